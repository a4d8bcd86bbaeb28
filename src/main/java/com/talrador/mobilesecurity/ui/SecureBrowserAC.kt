package com.talrador.mobilesecurity.ui

import android.os.Bundle

import com.talrador.mobilesecurity.R
import com.talrador.mobilesecurity.android.PrefManager
import com.talrador.mobilesecurity.framework.MSBaseActivity

/**
 * The secure browser: opens the start URL of the config, with the config's suffix on its user agent.
 */
class SecureBrowserAC : MSBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pref = PrefManager.getInstance(this)
        val webView = showWebView()
        if (pref.acUserAgent.isNotEmpty()) {
            webView.settings.userAgentString = webView.settings.userAgentString + " " + pref.acUserAgent
        }
        webView.loadUrl(pref.acUrl.ifEmpty { getString(R.string._DefaultBrowserUrl_) })
    }
}
