/*
 * Pairs the subscribe screen with its presenter. start has the presenter register itself through
 * setPresenter. subscribe reports through onSubscribeSuccess, an onSubscribeFailed overload, or
 * the ServerView callbacks.
 */
package com.talrador.mobilesecurity.register

import com.talrador.mobilesecurity.network.ServerView

import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

interface SubscribeContract {

    interface View : ServerView {
        fun onSubscribeSuccess()
        fun onSubscribeFailed(errorCode: Int)
        fun onSubscribeFailed(errorCode: Int, data: String)
        fun setPresenter(presenter: Presenter)
    }

    interface Presenter {
        fun start()
        fun subscribe(configData: HashMap<String, String>, socketFactory: SSLSocketFactory, trustManager: X509TrustManager)
    }
}
