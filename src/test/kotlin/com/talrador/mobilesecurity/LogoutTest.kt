/*
 * Checks the dashboard's logout chain. A progress dialog shows while the server is asked, then one
 * of three things follows: the registration form again for a deregistered device, the data
 * monitoring page for a device the server no longer knows, or an alert when the server can't be
 * reached or trusted. logout waits for the chain to start its next screen and returns that intent
 * unopened.
 */
package com.talrador.mobilesecurity

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent

import androidx.fragment.app.FragmentActivity

import com.TalraDor.common.PartnerServices
import com.talrador.mobilesecurity.register.ui.RegistrationFragment
import com.talrador.mobilesecurity.ui.MainActivity
import com.talrador.mobilesecurity.ui.UnSecureWebViewAC

import vendor.VendorServer

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

class LogoutTest : AppTestBase() {

    /** Presses logout on [dashboard] and gives the screen that the chain opens. */
    private fun logout(dashboard: Activity): Intent {
        click(dashboard, R.id.logout)
        assertTrue(ShadowDialog.getLatestDialog() is ProgressDialog)
        // Logout finishes off the main thread. peek leaves the intent in place, so
        // nextStartedActivity can then take it.
        waitUntil { shadowOf(dashboard).peekNextStartedActivity() != null }
        return shadowOf(dashboard).nextStartedActivity
    }

    @Test
    fun logoutDeregistersAndShowsTheRegistrationFormAgain() {
        val next = logout(dashboard())
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // NEW_TASK with CLEAR_TASK drops the dashboard, so Back cannot return to it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags)
        assertFalse(server.registrations.containsKey(hwid))
        assertEquals("", pref.memberId)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        val main = open(next) as FragmentActivity
        assertTrue(main.supportFragmentManager.fragments.any { it is RegistrationFragment })
    }

    @Test
    fun deviceWithoutLicenceGetsTheDataMonitoringPage() {
        val dashboard = dashboard()
        // Clearing the server's registrations makes this device unknown to it, which leads to the
        // data monitoring page instead of the form.
        server.registrations.clear()
        val next = logout(dashboard)
        assertEquals(UnSecureWebViewAC::class.java.name, next.component!!.className)
        val page = "http://dms.vendor.example/pages/data_monitoring.html"
        assertEquals(page, next.getStringExtra("url"))
        // The member id is added as a form-encoded query parameter, so "M 1" becomes "M+1".
        assertEquals("$page?member_id=M+1", PartnerServices().dataMonitoringURLFromConfig(hashMapOf("member_id" to "M 1")))
    }

    @Test
    fun unreachableOrUntrustedServerIsAlertedAndTheProgressGoes() {
        val dashboard = dashboard()
        server.stop()
        // Each round presses logout and waits until the latest dialog is no longer the progress
        // dialog. It then checks the alert text and that no progress dialog is still showing.
        val alerted = { message: Int ->
            click(dashboard, R.id.logout)
            waitUntil { ShadowAlertDialog.getLatestAlertDialog() !is ProgressDialog }
            assertEquals(app.getString(message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
            assertFalse(ShadowDialog.getShownDialogs().any { it is ProgressDialog && it.isShowing })
        }
        alerted(R.string._RegistrationNetworkError_)
        // The server is restarted with another keystore whose certificate the app does not accept,
        // so this round gives the certificate error.
        server = VendorServer("src/test/resources/other.p12").start()
        alerted(R.string._CertificateInvalid_)
        // The failed logouts leave the stored member id unchanged.
        assertEquals("M1001", pref.memberId)
    }
}
