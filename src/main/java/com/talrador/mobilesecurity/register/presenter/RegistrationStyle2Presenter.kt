/*
 * Sends the email, suffixed membership number and device hwid to the registration URL, over a
 * socket factory that trusts only the shipped certificate. Refusals reach the view through
 * MobileServer.refuse, and network or certificate failures reach its ServerView callbacks.
 */
package com.talrador.mobilesecurity.register.presenter

import com.talrador.mobilesecurity.android.PrefManager
import com.talrador.mobilesecurity.android.System
import com.talrador.mobilesecurity.config.AppConfig
import com.talrador.mobilesecurity.network.MobileServer
import com.talrador.mobilesecurity.network.SBTrustManager
import com.talrador.mobilesecurity.network.register.model.RegistrationCreds
import com.talrador.mobilesecurity.register.RegistrationContract

/**
 * Registers this device with the mobile server under a member's email address and membership code.
 */
class RegistrationStyle2Presenter(
    private val view: RegistrationContract.View,
    private val appConfig: AppConfig,
    private val system: System
) : RegistrationContract.Presenter {

    override fun register(creds: RegistrationCreds) {
        // The email is checked first, so creds with both fields empty report only EMAIL_EMPTY;
        // neither case sends a request.
        when {
            creds.email.isEmpty() -> view.onRegistrationValidationFailed(RegistrationContract.EMAIL_EMPTY)
            creds.membershipCode.isEmpty() -> view.onRegistrationValidationFailed(RegistrationContract.MEMBERSHIP_CODE_EMPTY)
            else -> {
                val params = appConfig.commonServerParameters
                params["hwid"] = system.newDeviceid
                params["email"] = creds.email
                // For example, code 12345 with suffix "-X" is sent as 12345-X.
                params["membership_number"] = creds.membershipCode + appConfig.membershipNumberSuffix
                // Each call builds a new trust manager, which reads the mobileCert asset again and
                // records its check in mobileCertOk.
                val trustManager = SBTrustManager(system.context, "mobileCert")
                MobileServer.request(appConfig.registrationURL, params, trustManager.sslSocketFactory!!, view) { reply ->
                    if (MobileServer.isOk(reply)) {
                        // Stored before onRegistrationSuccess, so the view already sees the new
                        // member id when it is called.
                        PrefManager.getInstance(system.context).memberId = reply.getString("member_id")
                        view.onRegistrationSuccess()
                    } else {
                        MobileServer.refuse(reply, { view.onRegistrationFailed(it) }, { code, message -> view.onRegistrationFailed(code, message) })
                    }
                }
            }
        }
    }
}
