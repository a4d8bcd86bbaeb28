/*
 * Checks the services screen reached after registration. With the box checked, it asks for device
 * admin, then for a device password through DevicePasswordAC, and on success starts MyService and
 * opens the dashboard. An unchecked box, a declined admin or a failed password leads to stopping
 * the service. Results are delivered by hand with receiveResult, since no system screen answers
 * under Robolectric. Further tests check that the checkbox mirrors whether the service exists and
 * that uninstall removes the admin.
 */
package com.talrador.mobilesecurity

import android.app.Activity
import android.app.AlertDialog
import android.app.KeyguardManager
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Intent
import android.widget.CheckBox

import com.talrador.mobilesecurity.mdm.DeviceAdminManager
import com.talrador.mobilesecurity.mdm.DevicePasswordAC
import com.talrador.mobilesecurity.mdm.MyService
import com.talrador.mobilesecurity.mdm.SelectServicesAC
import com.talrador.mobilesecurity.ui.Dashboard

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class SelectServicesTest : AppTestBase() {

    /**
     * The device admin component the screen asks the policy manager to activate.
     */
    private val admin = ComponentName(app, DeviceAdminManager::class.java)
    private val policyManager = app.getSystemService(DevicePolicyManager::class.java)

    private fun selectServices(checked: Boolean): Activity {
        // The "registration" extra is the one MainActivity sends after a successful registration.
        val screen = open(Intent(app, SelectServicesAC::class.java).putExtra("registration", "registration"))
        screen.findViewById<CheckBox>(R.id.servicesCheckbox).isChecked = checked
        click(screen, R.id.startButton)
        return screen
    }

    /** Answers the screen that [activity] started for a result. */
    private fun answer(activity: Activity, resultCode: Int): Intent {
        // Takes the intent the screen started for a result and delivers the given result code back
        // to the screen, as the system would.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(request, resultCode, null)
        idle()
        return request
    }

    private fun stopServicesDialogStops(screen: Activity) {
        // The stop dialog's positive button stops MyService and finishes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(MyService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun adminAndPasswordStartTheServicesAndTheDashboard() {
        val screen = selectServices(checked = true)
        // The admin is marked active before the OK result arrives, so the screen finds it granted.
        shadowOf(policyManager).setActiveAdmin(admin)
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, answer(screen, Activity.RESULT_OK).action)

        val passwordScreen = next(screen)
        // The device is marked secure before the password result arrives, so DevicePasswordAC
        // passes RESULT_OK on to its caller.
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(true)
        assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, answer(passwordScreen, Activity.RESULT_OK).action)
        assertEquals(Activity.RESULT_OK, shadowOf(passwordScreen).resultCode)

        // The password screen's result reaches the services screen only through this manual
        // receiveResult, as the two are separate activity instances here.
        shadowOf(screen).receiveResult(Intent(app, DevicePasswordAC::class.java), Activity.RESULT_OK, null)
        assertEquals(MyService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        val dashboard = shadowOf(screen).nextStartedActivity
        assertEquals(Dashboard::class.java.name, dashboard.component!!.className)
        assertEquals("success", dashboard.getStringExtra("registration"))

        // The checkbox follows whether MyService exists: checked while it is created, unchecked
        // after it is destroyed.
        val service = Robolectric.buildService(MyService::class.java).create()
        assertTrue(open(Intent(app, SelectServicesAC::class.java)).findViewById<CheckBox>(R.id.servicesCheckbox).isChecked)
        service.destroy()
        assertFalse(open(Intent(app, SelectServicesAC::class.java)).findViewById<CheckBox>(R.id.servicesCheckbox).isChecked)
    }

    @Test
    fun uncheckedBoxOffersToStopTheServices() {
        stopServicesDialogStops(selectServices(checked = false))
    }

    @Test
    fun declinedAdminOffersToStopTheServices() {
        val screen = selectServices(checked = true)
        answer(screen, Activity.RESULT_CANCELED)
        stopServicesDialogStops(screen)
    }

    @Test
    fun activeAdminGoesStraightToThePasswordAndAFailedOneStopsTheServices() {
        // With the admin already active, the screen skips the admin request and opens
        // DevicePasswordAC directly.
        shadowOf(policyManager).setActiveAdmin(admin)
        val screen = selectServices(checked = true)
        val passwordScreen = next(screen)
        assertTrue(passwordScreen is DevicePasswordAC)
        answer(passwordScreen, Activity.RESULT_CANCELED)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(passwordScreen).resultCode)
        assertTrue(passwordScreen.isFinishing)

        // A cancelled password stops the service but leaves the services screen open, unlike the
        // stop dialog.
        shadowOf(screen).receiveResult(Intent(app, DevicePasswordAC::class.java), Activity.RESULT_CANCELED, null)
        assertEquals(MyService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertFalse(screen.isFinishing)
    }

    @Test
    fun uninstallRemovesTheAdminAndAsksForTheUninstallScreen() {
        shadowOf(policyManager).setActiveAdmin(admin)
        val screen = open(Intent(app, SelectServicesAC::class.java))
        // The admin is deactivated before the uninstall screen is requested, since Android will
        // not uninstall an app while it is an active device admin.
        click(screen, R.id.uninstallButton)
        assertFalse(policyManager.isAdminActive(admin))
        assertEquals(Intent.ACTION_DELETE, shadowOf(screen).nextStartedActivity.action)
    }
}
