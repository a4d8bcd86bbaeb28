package com.talrador.mobilesecurity.ui

import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import com.talrador.mobilesecurity.R
import com.talrador.mobilesecurity.framework.MSBaseActivity

/**
 * Shows a WebView in this screen's content area that opens its pages itself.
 */
fun MSBaseActivity.showWebView(): WebView {
    val webView = WebView(this)
    webView.webViewClient = WebViewClient()
    findViewById<FrameLayout>(R.id.baseContent).addView(webView)
    return webView
}
