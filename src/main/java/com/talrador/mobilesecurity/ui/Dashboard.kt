/*
 * On creation, shows the application's dashboard fragment at once unless restoring, then starts a
 * config fetch through GetConfigPresenter over a socket factory that trusts only the shipped
 * certificate. A received config is saved through saveConfigData, and the fragment is replaced
 * again so it reads the new data. Every failure callback is empty, so the screen stays as it was.
 */
package com.talrador.mobilesecurity.ui

import android.os.Bundle

import com.talrador.mobilesecurity.MobileSecurityBaseApplication
import com.talrador.mobilesecurity.R
import com.talrador.mobilesecurity.android.System
import com.talrador.mobilesecurity.config.AppConfig
import com.talrador.mobilesecurity.framework.MSBaseActivity
import com.talrador.mobilesecurity.getconfig.GetConfigContract
import com.talrador.mobilesecurity.getconfig.presenter.GetConfigPresenter
import com.talrador.mobilesecurity.network.SBTrustManager

/**
 * Shows the application's dashboard fragment, and refreshes it with the config that the mobile
 * server gives; a failed fetch leaves the menu as last saved.
 */
class Dashboard : MSBaseActivity(), GetConfigContract.View {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a recreation the fragment manager restores the fragment itself, so adding it again
        // is skipped.
        if (savedInstanceState == null) showMenu()
        val trustManager = SBTrustManager(this, "mobileCert")
        GetConfigPresenter(this, AppConfig.getInstance(), System.getInstance(this)).apply {
            start()
            // The fetch runs on every onCreate, recreations included.
            getConfig(trustManager.sslSocketFactory!!, trustManager)
        }
    }

    private fun showMenu() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.baseContent, (application as MobileSecurityBaseApplication).getDashboardFragment())
            .commitAllowingStateLoss()
    }

    override fun onConfigReceived(configDataMap: HashMap<String, String>) {
        saveConfigData(configDataMap)
        // The reply is posted to the main thread and can arrive after the activity is destroyed.
        // The data is still saved, but no fragment transaction is started.
        if (!isDestroyed) showMenu()
    }

    override fun onConfigFailed(errorCode: Int) {
    }

    override fun onConfigFailed(errorCode: Int, data: String) {
    }

    override fun setPresenter(presenter: GetConfigContract.Presenter) {
    }

    override fun onNetworkconnectionFailed() {
    }

    override fun onCheckLicenseFailed() {
    }

    override fun onCertificateInvalid() {
    }
}
