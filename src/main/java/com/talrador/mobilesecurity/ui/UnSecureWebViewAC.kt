package com.talrador.mobilesecurity.ui

import android.os.Bundle

import com.talrador.mobilesecurity.framework.MSBaseActivity

/**
 * A plain web page screen: opens the "url" extra.
 */
class UnSecureWebViewAC : MSBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showWebView().loadUrl(intent.getStringExtra("url").orEmpty())
    }
}
