/*
 * Builds the request from appConfig's common parameters plus this device's hwid and sends it
 * through MobileServer, whose reply reaches the lambda on the main thread. An ok reply becomes a
 * flat map for onConfigReceived. A licence refusal goes to onCheckLicenseFailed, and any other
 * refusal goes to one of the onConfigFailed overloads. Network and certificate failures bypass the
 * lambda and reach the view's ServerView callbacks directly.
 */
package com.talrador.mobilesecurity.getconfig.presenter

import com.talrador.mobilesecurity.android.System
import com.talrador.mobilesecurity.config.AppConfig
import com.talrador.mobilesecurity.getconfig.GetConfigContract
import com.talrador.mobilesecurity.network.MobileServer

import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

/**
 * Fetches this device's config from the mobile server: every field of the reply as text, nested
 * JSON (first_name) as its JSON text.
 */
class GetConfigPresenter(
    private val view: GetConfigContract.View,
    private val appConfig: AppConfig,
    private val system: System
) : GetConfigContract.Presenter {

    override fun start() = view.setPresenter(this)

    override fun getConfig(socketFactory: SSLSocketFactory, trustManager: X509TrustManager) {
        val params = appConfig.commonServerParameters
        // Assigned after the common parameters are read, so it replaces any hwid key already in
        // the map.
        params["hwid"] = system.newDeviceid
        MobileServer.request(appConfig.getConfigURL, params, socketFactory, view) { reply ->
            when {
                MobileServer.isOk(reply) -> {
                    val config = HashMap<String, String>()
                    // result is dropped because it is "ok" in this branch. For example,
                    // {"result":"ok","brand":"b","n":5} yields brand→"b" and n→"5".
                    reply.keys().forEach { if (it != "result") config[it] = reply.get(it).toString() }
                    view.onConfigReceived(config)
                }
                // Checked before the generic refusal, so code 3 never reaches onConfigFailed.
                MobileServer.errorCode(reply) == MobileServer.LICENSE_FAILED -> view.onCheckLicenseFailed()
                else -> MobileServer.refuse(reply, { view.onConfigFailed(it) }, { code, message -> view.onConfigFailed(code, message) })
            }
        }
    }
}
