/*
 * Holds the presenter and creds handed in through the setters. login forwards the creds to the
 * presenter's register only once both are set. A failure with a code shows an alert with a
 * localized text for the two client-side codes, or a generic text with the number; a failure with
 * server text shows that text as it is.
 */
package com.talrador.mobilesecurity.register.ui

import androidx.fragment.app.Fragment

import com.talrador.mobilesecurity.R
import com.talrador.mobilesecurity.android.Alerts
import com.talrador.mobilesecurity.network.register.model.RegistrationCreds
import com.talrador.mobilesecurity.register.RegistrationContract

/**
 * A registration form: hands the creds to its presenter and tells the user why a registration
 * failed.
 */
open class BaseRegistrationFragment : Fragment() {

    private var presenter: RegistrationContract.Presenter? = null
    private var creds: RegistrationCreds? = null

    fun setPresenter(presenter: RegistrationContract.Presenter) {
        this.presenter = presenter
    }

    fun setCreds(creds: RegistrationCreds) {
        this.creds = creds
    }

    fun login() {
        // If either setter has not been called yet, this does nothing.
        creds?.let { presenter?.register(it) }
    }

    /**
     * The form marks the field that the reason names.
     */
    open fun onRegistrationValidationFailed(reasonCode: Int) {
    }

    /**
     * Must be called while the fragment is attached, since requireActivity throws otherwise.
     */
    open fun onRegistrationFailed(errorCode: Int) {
        Alerts.showAlert(requireActivity(), when (errorCode) {
            // For example, -100 shows the network-error string, -101 the certificate string, and 7
            // shows "Registration failed (7)".
            NETWORK_ERROR -> getString(R.string._RegistrationNetworkError_)
            CERTIFICATE_ERROR -> getString(R.string._CertificateInvalid_)
            else -> "Registration failed ($errorCode)"
        })
    }

    /**
     * The server's message is shown unchanged, with only the default OK button.
     */
    open fun onRegistrationFailed(errorCode: Int, data: String) {
        Alerts.showAlert(requireActivity(), data)
    }

    companion object {
        /**
         * Codes that the alert maps to fixed strings. MobileServer.errorCode gives -1 for a reply
         * without a code, which falls to the generic text.
         */
        const val NETWORK_ERROR = -100
        const val CERTIFICATE_ERROR = -101
    }
}
