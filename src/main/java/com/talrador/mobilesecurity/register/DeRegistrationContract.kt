/*
 * Pairs the logout screen with its presenter. start has the presenter register itself through
 * setPresenter. logout reports through onDeRegistrationSuccess, an onDeRegistrationFailed
 * overload, or the ServerView callbacks.
 */
package com.talrador.mobilesecurity.register

import com.talrador.mobilesecurity.network.ServerView

import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

interface DeRegistrationContract {

    interface View : ServerView {
        fun onDeRegistrationSuccess()
        fun onDeRegistrationFailed(errorCode: Int)
        fun onDeRegistrationFailed(errorCode: Int, data: String)
        fun setPresenter(presenter: Presenter)
    }

    interface Presenter {
        fun start()
        fun logout(configData: HashMap<String, String>, socketFactory: SSLSocketFactory, trustManager: X509TrustManager)
    }
}
