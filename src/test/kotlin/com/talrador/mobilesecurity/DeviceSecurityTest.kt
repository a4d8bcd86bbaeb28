/*
 * Checks the device security screen opened from the dashboard: its passcode, root, keyboard and
 * server-trust status lines, the app scan switch and screenshot protection. Device state is set
 * through Robolectric shadows and AppConfig before the screen opens, since the screen reads it on
 * creation. The last test follows the restart request and checks FLAG_SECURE on screens opened
 * afterwards.
 */
package com.talrador.mobilesecurity

import android.app.Activity
import android.app.KeyguardManager
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.provider.Settings
import android.view.WindowManager
import android.widget.TextView

import com.talrador.mobilesecurity.config.AppConfig
import com.talrador.mobilesecurity.security.DeviceSecurityCheckActivity
import com.talrador.mobilesecurity.ui.InformationAC

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class DeviceSecurityTest : AppTestBase() {

    /**
     * prepare runs after the dashboard's own setup and before the screen opens, so any preference
     * it sets is in place when the screen reads it.
     */
    private fun securityScreen(prepare: () -> Unit = {}): Activity {
        val dashboard = dashboard()
        prepare()
        click(dashboard, R.id.deviceSecurityCheck)
        return next(dashboard).also { assertTrue(it is DeviceSecurityCheckActivity) }
    }

    /** Makes the default input method one of a system app, or of a third-party one. */
    private fun useKeyboard(system: Boolean) {
        // Installs a package and points DEFAULT_INPUT_METHOD at one of its components. FLAG_SYSTEM
        // decides whether the screen calls it a system keyboard.
        val info = PackageInfo()
        info.packageName = "com.example.keyboard"
        info.applicationInfo = ApplicationInfo()
        info.applicationInfo!!.packageName = info.packageName
        info.applicationInfo!!.flags = if (system) ApplicationInfo.FLAG_SYSTEM else 0
        shadowOf(app.packageManager).installPackage(info)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD, "com.example.keyboard/.Keyboard")
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun isSecure(activity: Activity) =
        activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0

    @Test
    fun showsTheDevicesSecurityAndEnablesPlayProtect() {
        // Root simulation lives in the AppConfig singleton, so the finally block resets it even if
        // opening the screen fails.
        AppConfig.getInstance().deviceRootSimulated = true
        val screen = try {
            shadowOf(app.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(true)
            useKeyboard(system = true)
            securityScreen()
        } finally {
            AppConfig.getInstance().deviceRootSimulated = false
        }
        assertEquals("Device passcode is set", screen.text(R.id.textPasscodeStatus))
        assertEquals("Device is Jailbroken", screen.text(R.id.textRootStatus))
        assertEquals("System keyboard is being used", screen.text(R.id.textIMEStatus))
        // After the dashboard's successful connection the server is reported as trusted.
        assertEquals("Connected to the trusted server", screen.text(R.id.textMitmStatus))
        // idle lets the app scan state arrive before the switch text is read.
        idle()
        assertEquals("Disabled, click to enable", screen.text(R.id.switchAppScan))
        click(screen, R.id.switchAppScan)
        assertEquals("Enabled", screen.text(R.id.switchAppScan))
    }

    @Test
    fun untrustedServerMissingPasscodeAndThirdPartyKeyboardAreWarned() {
        useKeyboard(system = false)
        // mobileCertOk set to false is what the screen reports as an untrusted server.
        val screen = securityScreen { pref.mobileCertOk = false }
        assertEquals("Device passcode not set", screen.text(R.id.textPasscodeStatus))
        assertEquals("Device is not Jailbroken", screen.text(R.id.textRootStatus))
        assertEquals("3rd party keyboard is used, click to change", screen.text(R.id.textIMEStatus))
        assertTrue(screen.text(R.id.textMitmStatus).startsWith("Attempted to connect to a server with an invalid identity"))
    }

    @Test
    fun screenshotProtectionIsSavedAndAppliesToTheNextScreen() {
        val screen = securityScreen()
        assertFalse(isSecure(screen))
        click(screen, R.id.switchScreenShotProtection)
        assertTrue(pref.screenShotProtectionEnabled)
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        // The setting is saved at the click. Confirming the restart dialog finishes the screen
        // with need_app_restart set in its result for the caller.
        assertEquals("App will restart to apply the settings", shadowOf(alert).message)
        alert.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(screen.isFinishing)
        assertTrue(shadowOf(screen).resultIntent.getBooleanExtra("need_app_restart", false))

        // Screens read the preference when created, so only those opened after a change follow it:
        // protected while it is on, unprotected once it is off.
        assertTrue(isSecure(open(Intent(app, InformationAC::class.java))))
        pref.screenShotProtectionEnabled = false
        assertFalse(isSecure(open(Intent(app, InformationAC::class.java))))
    }
}
