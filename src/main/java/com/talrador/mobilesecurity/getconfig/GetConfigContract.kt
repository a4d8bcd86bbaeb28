/*
 * Pairs the config screen with the presenter that fetches the config. Calling start has the
 * presenter register itself through setPresenter. getConfig then reports each fetch through
 * onConfigReceived, an onConfigFailed overload, onCheckLicenseFailed, or the ServerView callbacks.
 */
package com.talrador.mobilesecurity.getconfig

import com.talrador.mobilesecurity.network.ServerView

import java.util.HashMap
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

interface GetConfigContract {

    interface View : ServerView {
        fun onConfigReceived(configDataMap: HashMap<String, String>)
        fun onConfigFailed(errorCode: Int)
        fun onConfigFailed(errorCode: Int, data: String)
        fun setPresenter(presenter: Presenter)
        fun onCheckLicenseFailed()
    }

    interface Presenter {
        fun start()
        fun getConfig(socketFactory: SSLSocketFactory, trustManager: X509TrustManager)
    }
}
