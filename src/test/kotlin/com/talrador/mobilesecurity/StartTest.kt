/*
 * Checks under Robolectric where start-up leads: a fresh install keeps MainActivity open on the
 * registration form, a registered device finishes it and starts Dashboard, and a simulated root is
 * stored in preferences and shown as an alert dialog.
 */
package com.talrador.mobilesecurity

import com.talrador.mobilesecurity.config.AppConfig
import com.talrador.mobilesecurity.register.ui.RegistrationFragment
import com.talrador.mobilesecurity.ui.Dashboard
import com.talrador.mobilesecurity.ui.MainActivity

import androidx.fragment.app.FragmentActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog

class StartTest : AppTestBase() {

    @Test
    fun freshInstallShowsTheRegistrationForm() {
        val main = startApp() as FragmentActivity
        assertTrue(main is MainActivity)
        assertTrue(main.supportFragmentManager.fragments.any { it is RegistrationFragment })
        assertFalse(pref.deviceRooted)
        assertFalse(main.isFinishing)
    }

    @Test
    fun registeredDeviceGoesToTheDashboard() {
        registerDevice()
        val main = startApp()
        assertTrue(main.isFinishing)
        assertEquals(Dashboard::class.java.name, org.robolectric.Shadows.shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun rootedDeviceIsStoredAndAlerted() {
        AppConfig.getInstance().deviceRootSimulated = true
        try {
            startApp()
            assertTrue(pref.deviceRooted)
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        } finally {
            AppConfig.getInstance().deviceRootSimulated = false
        }
    }
}
