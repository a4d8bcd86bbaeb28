/*
 * Drives the dashboard's anti-phishing browser under Robolectric and checks the dialogs it raises.
 * browse opens the browser, confirms its first loaded page, hands page starts straight to the
 * WebViewClient and collects the dialogs shown once the checks come back. The last test calls the
 * check handler directly with malformed replies to make sure they are shown rather than crashing.
 */
package com.talrador.mobilesecurity

import android.app.Dialog
import android.os.Message
import android.webkit.WebView
import android.widget.TextView

import com.talrador.mobilesecurity.security.AntiPhishingActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class AntiPhishingTest : AppTestBase() {

    /** Opens [urls] in the anti-phishing browser of the dashboard, and gives the dialogs shown. */
    private fun browse(vararg urls: String, serverUp: Boolean = true): List<Dialog> {
        val dashboard = dashboard()
        click(dashboard, R.id.antiPhishing)
        val browser = next(dashboard)
        assertTrue(browser is AntiPhishingActivity)
        val webView = browser.findViewById<WebView>(R.id.secureWebView)
        // The browser loads this check page first; the test confirms it before feeding any URLs.
        assertEquals("http://phishcheck.example/sandbag/pt_test.php", shadowOf(webView).lastLoadedUrl)
        // Stopping the server before the pages start makes the checks fail at the network.
        if (!serverUp) server.stop()
        // onPageStarted is called by hand, since Robolectric's WebView loads nothing and would
        // never trigger the client.
        for (url in urls) shadowOf(webView).webViewClient.onPageStarted(webView, url, null)
        waitUntil { ShadowDialog.getShownDialogs().isNotEmpty() }
        // The wait only sees the first dialog. The short sleep and idle let later checks post
        // theirs too, so the counts below include them.
        Thread.sleep(300)
        idle()
        return ShadowDialog.getShownDialogs()
    }

    private fun Dialog.message() = findViewById<TextView>(android.R.id.message).text.toString()

    @Test
    fun phishingPageIsWarnedAndCleanPageIsNot() {
        val dialogs = browse("https://www.example.com/clean", "http://phish.example/login.html")
        assertEquals(1, dialogs.size)
        // Only the phishing URL is warned; its dialog shows the URL itself and cannot be
        // cancelled.
        assertEquals("http://phish.example/login.html", dialogs[0].message())
        assertFalse(shadowOf(dialogs[0]).isCancelable)
    }

    @Test
    fun unreachableServiceIsWarned() {
        val dialogs = browse("https://www.example.com/clean", serverUp = false)
        assertEquals("Network Error", dialogs.single().message())
        assertFalse(shadowOf(dialogs[0]).isCancelable)
    }

    @Test
    fun replyWithOnlyACodeOrNoCodeIsShownAndNoCrash() {
        val dashboard = dashboard()
        click(dashboard, R.id.antiPhishing)
        val check = MSPhishingCheckUtil(next(dashboard) as AntiPhishingActivity)
        // One reply holds only a code and the other no code. The expected messages are an empty
        // one and "Network Error", in that order.
        check.handleMessage(Message.obtain(check, 1001, "1"))
        check.handleMessage(Message.obtain(check, 1001, "<html>Bad Gateway</html>"))
        assertEquals(listOf("", "Network Error"), ShadowDialog.getShownDialogs().map { it.message() })
    }
}
