/*
 * Checks the registration form on the launcher screen against the vendor server. A good email and
 * code pair registers and opens the dashboard, and empty fields get field errors. A refused pair,
 * an unreachable server and a server with another certificate each end in an alert. failedMessage
 * waits for the progress bar to hide and then reads the latest alert. The last test checks that
 * typed text survives activity recreation.
 */
package com.talrador.mobilesecurity

import android.app.Activity
import android.view.View
import android.widget.EditText

import com.talrador.mobilesecurity.ui.Dashboard
import com.talrador.mobilesecurity.ui.MainActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

import vendor.VendorServer

class RegistrationTest : AppTestBase() {

    private fun verify(main: Activity, email: String, code: String) {
        main.findViewById<EditText>(R.id.editLoginEmailAddress).setText(email)
        main.findViewById<EditText>(R.id.editLoginConfimrationCode).setText(code)
        click(main, R.id.buttonVerifyIdentity)
    }

    /** Verifies a pair that the server refuses or can't take, and gives the alert's message. */
    private fun failedMessage(email: String, code: String): String {
        val main = startApp()
        verify(main, email, code)
        // The progress bar is hidden once the server's answer has been handled, so GONE marks the
        // end of the attempt.
        waitUntil { main.findViewById<View>(R.id.progressBar).visibility == View.GONE }
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
    }

    @Test
    fun memberPairRegistersAndOpensTheDashboard() {
        val main = startApp()
        // The email padded with spaces still registers, so the spaces around it do not stop a
        // match.
        verify(main, " alice@example.com ", "123456")
        waitUntil { shadowOf(main).peekNextStartedActivity() != null }
        val dashboard = shadowOf(main).nextStartedActivity
        assertEquals(Dashboard::class.java.name, dashboard.component!!.className)
        assertEquals("success", dashboard.getStringExtra("registration"))
        // The server now maps this hwid to M1001, and the app has saved the same id.
        assertEquals("M1001", server.registrations[hwid])
        assertEquals("M1001", pref.memberId)
    }

    @Test
    fun emptyFieldsAreMarked() {
        val main = startApp()
        // An empty email, then a code of only a space, each count as empty. No request starts: the
        // progress bar stays hidden and no screen opens.
        verify(main, "", "123456")
        assertEquals(app.getString(R.string._EmailAddressEmpty_), main.findViewById<EditText>(R.id.editLoginEmailAddress).error)
        verify(main, "alice@example.com", " ")
        assertEquals(app.getString(R.string._MembershipNumberEmpty_), main.findViewById<EditText>(R.id.editLoginConfimrationCode).error)
        assertEquals(View.GONE, main.findViewById<View>(R.id.progressBar).visibility)
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun wrongPairIsRefused() {
        // 654321 is not the code paired with this email on the server, so the pair is refused and
        // nothing is registered.
        assertEquals("Email address or membership code is wrong", failedMessage("alice@example.com", "654321"))
        assertFalse(server.registrations.containsKey(hwid))
    }

    @Test
    fun unreachableServerGivesTheNetworkError() {
        server.stop()
        assertEquals(app.getString(R.string._RegistrationNetworkError_), failedMessage("alice@example.com", "123456"))
    }

    @Test
    fun serverWithAnotherCertificateIsNotTrusted() {
        server.stop()
        server = VendorServer("src/test/resources/other.p12").start()
        assertEquals("The server's identity could not be verified", failedMessage("alice@example.com", "123456"))
        // A failed certificate check is stored as mobileCertOk false, the flag the security screen
        // reads.
        assertFalse(pref.mobileCertOk)
        assertFalse(server.registrations.containsKey(hwid))
    }

    @Test
    fun typedTextIsKeptOverRecreation() {
        // recreate goes through saved state. MainActivity adds no second fragment, and the
        // restored form keeps its EditText contents.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().findViewById<EditText>(R.id.editLoginEmailAddress).setText("bob@example.com")
        controller.get().findViewById<EditText>(R.id.editLoginConfimrationCode).setText("654")
        val recreated = controller.recreate().get()
        assertEquals("bob@example.com", recreated.findViewById<EditText>(R.id.editLoginEmailAddress).text.toString())
        assertEquals("654", recreated.findViewById<EditText>(R.id.editLoginConfimrationCode).text.toString())
    }
}
