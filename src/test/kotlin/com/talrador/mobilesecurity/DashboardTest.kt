/*
 * Checks the dashboard of a registered device. The tests cover its header, footer and menu
 * fragments, the menu buttons the server's config allows, the brand file written to app storage,
 * and the screens opened by the secure browser, eVault and info buttons. Each one starts from the
 * launcher activity through AppTestBase with the vendor server running. One test checks how the
 * branding repository picks resources by brand id.
 */
package com.talrador.mobilesecurity

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout

import androidx.fragment.app.FragmentActivity

import com.talrador.mobilesecurity.config.AppConfig
import com.talrador.mobilesecurity.config.GGABrandingResourceRepo
import com.talrador.mobilesecurity.ui.DashboardFooterFragment
import com.talrador.mobilesecurity.ui.DashboardHeaderFragment
import com.talrador.mobilesecurity.ui.InformationAC
import com.talrador.mobilesecurity.ui.SecureBrowserAC
import com.talrador.mobilesecurity.ui.TalradorDashboardMenuFragment
import com.talrador.mobilesecurity.ui.UnSecureWebViewAC

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

import java.io.File

class DashboardTest : AppTestBase() {

    /**
     * showWebView adds its WebView as the first child of baseContent, so index 0 finds it.
     */
    private fun webViewOf(activity: Activity) = activity.findViewById<FrameLayout>(R.id.baseContent).getChildAt(0) as WebView

    @Test
    fun dashboardShowsBarsMenuAndTheServersConfig() {
        val dashboard = dashboard() as FragmentActivity
        val fragments = dashboard.supportFragmentManager.fragments
        assertTrue(fragments.any { it is DashboardHeaderFragment })
        assertTrue(fragments.any { it is DashboardFooterFragment })
        assertTrue(fragments.any { it is TalradorDashboardMenuFragment })
        // The brand id and member id come from the server's config, saved while dashboard()
        // waited.
        assertEquals("talrador", pref.dynamicBrandId)
        assertEquals("M1001", pref.memberId)
        for (button in listOf(R.id.secureBrowser, R.id.eVault, R.id.info, R.id.antiPhishing, R.id.logout)) {
            assertEquals(View.VISIBLE, dashboard.findViewById<View>(button).visibility)
        }
        // The file is named after the brand id and written off the main thread. The test waits
        // until it is non-empty before reading it.
        val acx = File(dashboard.filesDir, "talrador.acx")
        waitUntil { acx.exists() && acx.length() > 0 }
        assertEquals("brand=talrador\nmember_id=M1001\n", acx.readText())
    }

    @Test
    fun menuFollowsTheSavedFlags() {
        // For member M1002 the server's config is expected to hide eVault, anti-phishing and
        // logout while the secure browser stays.
        registerDevice("M1002")
        val dashboard = next(startApp())
        // Both ids are awaited because the config arrives and is saved off the main thread.
        waitUntil { pref.memberId == "M1002" && pref.dynamicBrandId.isNotEmpty() }
        idle()
        assertEquals(View.GONE, dashboard.findViewById<View>(R.id.eVault).visibility)
        assertEquals(View.GONE, dashboard.findViewById<View>(R.id.antiPhishing).visibility)
        assertEquals(View.GONE, dashboard.findViewById<View>(R.id.logout).visibility)
        assertEquals(View.VISIBLE, dashboard.findViewById<View>(R.id.secureBrowser).visibility)
    }

    @Test
    fun secureBrowserOpensTheStartUrlWithTheUserAgentSuffix() {
        val dashboard = dashboard()
        click(dashboard, R.id.secureBrowser)
        val browser = next(dashboard)
        assertTrue(browser is SecureBrowserAC)
        val webView = webViewOf(browser)
        // SecureBrowserAC appends the config's user agent suffix after a space, so the string ends
        // with it.
        assertEquals("https://www.example.com/start", shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.userAgentString.endsWith(" TalradorSecure/1.0"))
    }

    @Test
    fun eVaultOpensTheSecureCloudOfThisDevice() {
        val dashboard = dashboard()
        click(dashboard, R.id.eVault)
        val vault = next(dashboard)
        assertTrue(vault is UnSecureWebViewAC)
        // The eVault URL carries this device's hwid and the brand id as query parameters.
        assertEquals("https://mobile.vendor.example/secure_cloud.php?hwid=$hwid&brand=talrador",
            shadowOf(webViewOf(vault)).lastLoadedUrl)
    }

    @Test
    fun informationShowsVersionAndMemberId() {
        val dashboard = dashboard()
        click(dashboard, R.id.info)
        val info = next(dashboard)
        assertTrue(info is InformationAC)
        val text = texts(info.window.decorView).joinToString("\n")
        assertTrue(text, text.contains("Version 1.4.0") && text.contains("Member ID: M1001"))
        // The info screen hides both bars, as its config flags ask.
        assertEquals(View.GONE, info.findViewById<View>(R.id.topHeaderFragmentLayout).visibility)
        assertEquals(View.GONE, info.findViewById<View>(R.id.footerFragmentLayout).visibility)
    }

    @Test
    fun brandResourcesPreferTheBrandsOwn() {
        // No dynamic branding repository is given here, so the fragments fall back to defaults.
        // The repository is then built directly; it reads dynamicBrandId on each call, so changing
        // the preference changes the next answer.
        assertNull(AppConfig.getInstance().getDynamicBrandingResourceRepo(app))
        val repo = GGABrandingResourceRepo(app)
        pref.dynamicBrandId = "talrador"
        assertEquals(R.color.ms_dashboard_header_background_color_talrador, repo.getDashboardHeaderBackgroundResId())
        // The talrador brand has its own header colour but no border of its own, so the default
        // border comes back. The unknown brand "other" gets the default colour.
        assertEquals(R.drawable.border, repo.getDashboardHeaderBorderResId())
        pref.dynamicBrandId = "other"
        assertEquals(R.color.ms_dashboard_header_background_color, repo.getDashboardHeaderBackgroundResId())
    }
}
