/*
 * Pairs a registration form with its presenter; unlike the other contracts, it has no start or
 * setPresenter. Empty creds come back through onRegistrationValidationFailed with one of the codes
 * below, and no request is sent.
 */
package com.talrador.mobilesecurity.register

import com.talrador.mobilesecurity.network.ServerView
import com.talrador.mobilesecurity.network.register.model.RegistrationCreds

interface RegistrationContract {

    interface View : ServerView {
        fun onRegistrationSuccess()
        fun onRegistrationValidationFailed(reasonCode: Int)
        fun onRegistrationFailed(errorCode: Int)
        fun onRegistrationFailed(errorCode: Int, data: String)
    }

    interface Presenter {
        fun register(creds: RegistrationCreds)
    }

    companion object {
        /** Validation reasons: the email address or the membership code is empty. */
        const val EMAIL_EMPTY = 1
        const val MEMBERSHIP_CODE_EMPTY = 11
    }
}
