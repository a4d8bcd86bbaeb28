/*
 * Hosts a WebView that opens a fixed start page and sends the address of each other page that
 * starts loading to MSPhishingCheckUtil, with this activity as its PhishingCheckListener. The
 * verdict comes back through the callbacks at the end. A phishing verdict or an error shows an
 * alert that cannot be cancelled, whose OK button steps the WebView back one page. The Back key
 * also walks the WebView history before falling back to the system default.
 */
package com.talrador.mobilesecurity.security

import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.talrador.mobilesecurity.MSPhishingCheckUtil
import com.talrador.mobilesecurity.PhishingCheckListener
import com.talrador.mobilesecurity.R

import kotlinx.android.synthetic.main.activity_anti_phishing.*

class AntiPhishingActivity : AppCompatActivity(), PhishingCheckListener {

    companion object {
        /**
         * Start page; it is the one address onPageStarted compares against, so it is never sent
         * for checking.
         */
        private const val PHISHING_LINKS_SITE_URL = "http://phishcheck.example/sandbag/pt_test.php"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_anti_phishing)

        // Load the initial web page in the webview
        secureWebView.loadUrl(PHISHING_LINKS_SITE_URL)

        secureWebView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                Log.d("AntiPhishingWebView", "Url is - $url")
                // Exact string comparison, so the start page with an added query or fragment is
                // checked like any other page; a null url becomes the text "null" and is checked
                // too.
                if (url.toString() != PHISHING_LINKS_SITE_URL) {
                    // A new checker is created for each page start, with this activity as the
                    // listener that receives its verdict.
                    val phishingCheck = MSPhishingCheckUtil(this@AntiPhishingActivity)
                    phishingCheck.checkUrl(url.toString())
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                Log.d("AntiPhishingWebView", "onPageFinished():Url is - $url")
            }

            // Returning false lets the WebView load each link itself instead of handing it to
            // another app, so every navigation passes through onPageStarted.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return false
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Check if the key event was the Back button and if there's history
        if (keyCode == KeyEvent.KEYCODE_BACK && secureWebView.canGoBack()) {
            secureWebView.goBack()
            return true
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior
        return super.onKeyDown(keyCode, event)
    }

    // Only a phishing verdict shows anything; for a safe url the page simply stays loaded.
    override fun onPhishincCheckComplete(isPhishingUrl: Boolean, url: String) {
        // Warn the user when the checked url is a phishing url
        if (isPhishingUrl) {
            val builder = AlertDialog.Builder(this);
            builder.setMessage(url)?.setTitle("It's a phishing url, don't click it!")
            builder.setPositiveButton("OK", DialogInterface.OnClickListener { dialogInterface, i ->
                if (secureWebView.canGoBack()) {
                    secureWebView.goBack()
                }
            })
            val dialog: AlertDialog? = builder.create()
            // Not cancelable, so the user must press OK, which steps back off the flagged page
            // when there is history; on the first page there is nothing to go back to and the page
            // stays.
            dialog?.setCancelable(false);
            dialog?.show();
        }
    }

    // Error without a message: the same blocking alert with a generic text.
    override fun onPhishingCheckError() {
        val builder = AlertDialog.Builder(this);
        builder.setMessage("Unknown error")?.setTitle("Warning!")
        builder.setPositiveButton("OK", DialogInterface.OnClickListener { dialogInterface, i ->
            if (secureWebView.canGoBack()) {
                secureWebView.goBack()
            }
        })
        val dialog: AlertDialog? = builder.create()
        dialog?.setCancelable(false);
        dialog?.show();
    }

    // Error with a message: logs it and shows it in the same blocking alert.
    override fun onPhishingCheckError(errMsg: String) {
        Log.d("AntiPhishingWebView", "onPhishingCheckError() - " + errMsg)
        val builder = AlertDialog.Builder(this);
        builder.setMessage(errMsg)?.setTitle("Warning!")
        builder.setPositiveButton("OK", DialogInterface.OnClickListener { dialogInterface, i ->
            if (secureWebView.canGoBack()) {
                secureWebView.goBack()
            }
        })
        val dialog: AlertDialog? = builder.create()
        dialog?.setCancelable(false);
        dialog?.show();
    }

}
