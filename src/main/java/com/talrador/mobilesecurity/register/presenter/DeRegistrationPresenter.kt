/*
 * Sends a deregister action to the registration URL with the common parameters and a hwid. An ok
 * reply calls onDeRegistrationSuccess, and any other reply reaches an onDeRegistrationFailed
 * overload through MobileServer.refuse. Network and certificate failures go to the view's
 * ServerView callbacks instead.
 */
package com.talrador.mobilesecurity.register.presenter

import com.talrador.mobilesecurity.android.System
import com.talrador.mobilesecurity.config.AppConfig
import com.talrador.mobilesecurity.network.MobileServer
import com.talrador.mobilesecurity.register.DeRegistrationContract

import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

/**
 * Has the mobile server drop this device's registration.
 */
class DeRegistrationPresenter(
    private val view: DeRegistrationContract.View,
    private val appConfig: AppConfig,
    private val system: System
) : DeRegistrationContract.Presenter {

    override fun start() = view.setPresenter(this)

    override fun logout(configData: HashMap<String, String>, socketFactory: SSLSocketFactory, trustManager: X509TrustManager) {
        val params = appConfig.commonServerParameters
        // RegistrationStyle2Presenter posts to the same registrationURL without an action key;
        // here the action is set to deregister.
        params["action"] = "deregister"
        // A hwid in configData wins, and the current device id is used only when the map has none.
        params["hwid"] = configData["hwid"] ?: system.newDeviceid
        MobileServer.request(appConfig.registrationURL, params, socketFactory, view) { reply ->
            if (MobileServer.isOk(reply)) {
                view.onDeRegistrationSuccess()
            } else {
                MobileServer.refuse(reply, { view.onDeRegistrationFailed(it) }, { code, message -> view.onDeRegistrationFailed(code, message) })
            }
        }
    }
}
