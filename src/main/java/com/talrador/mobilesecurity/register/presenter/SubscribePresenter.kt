/*
 * Posts to setConfigURL with the common parameters plus member_id, brand and hwid, each taken from
 * configData where present. An ok reply calls onSubscribeSuccess, and any other reply reaches an
 * onSubscribeFailed overload through MobileServer.refuse.
 */
package com.talrador.mobilesecurity.register.presenter

import com.talrador.mobilesecurity.android.System
import com.talrador.mobilesecurity.config.AppConfig
import com.talrador.mobilesecurity.network.MobileServer
import com.talrador.mobilesecurity.register.SubscribeContract

import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

/**
 * Sends the member and brand of the config back to the mobile server's subscribe call.
 */
class SubscribePresenter(
    private val view: SubscribeContract.View,
    private val appConfig: AppConfig,
    private val system: System
) : SubscribeContract.Presenter {

    override fun start() = view.setPresenter(this)

    override fun subscribe(configData: HashMap<String, String>, socketFactory: SSLSocketFactory, trustManager: X509TrustManager) {
        val params = appConfig.commonServerParameters
        // A missing member_id is sent as an empty value rather than left out.
        params["member_id"] = configData["member_id"].orEmpty()
        // Brand and hwid fall back to appConfig.brand and the current device id. For example, a
        // map holding only member_id sends both fallbacks.
        params["brand"] = configData["brand"] ?: appConfig.brand
        params["hwid"] = configData["hwid"] ?: system.newDeviceid
        MobileServer.request(appConfig.setConfigURL, params, socketFactory, view) { reply ->
            if (MobileServer.isOk(reply)) {
                view.onSubscribeSuccess()
            } else {
                MobileServer.refuse(reply, { view.onSubscribeFailed(it) }, { code, message -> view.onSubscribeFailed(code, message) })
            }
        }
    }
}
