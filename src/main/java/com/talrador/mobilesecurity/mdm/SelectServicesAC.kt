/*
 * Lets the user choose whether the protection services run. onStart sets the checkbox from app
 * config and routes both buttons to onClick. With the box ticked, Start either opens
 * DevicePasswordAC directly, when config says device admin is already handled, or first asks the
 * system to grant device admin. onActivityResult chains the steps: granted admin leads to the
 * password screen, and a successful password starts MyService and opens Dashboard. With the box
 * unticked, or when admin is refused, a confirmation dialog can stop MyService and close the
 * screen, while Uninstall drops the admin and opens the system delete screen.
 */
package com.talrador.mobilesecurity.mdm

import android.app.Activity
import android.app.AlertDialog
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox

import com.TalraDor.common.DebugTracing
import com.talrador.mobilesecurity.R
import com.talrador.mobilesecurity.android.PrefManager
import com.talrador.mobilesecurity.framework.MobileSecurityAppConfig
import com.talrador.mobilesecurity.core.MSAppCompatActivity
import com.talrador.mobilesecurity.ui.Dashboard

class SelectServicesAC : MSAppCompatActivity(), View.OnClickListener {
    /**
     * Holds the "registration" extra from the launching intent. Only whether it is null matters: a
     * non-null value makes the Dashboard intent carry registration=success.
     */
    var registrationIntent: String? = null

    var debugTracing = DebugTracing.getInstance()
    var appConfig = MobileSecurityAppConfig.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registrationIntent = intent.getStringExtra("registration")
        setContentView(R.layout.select_services_ac)
        if (savedInstanceState == null) {
            debugTracing.SBLog("lifecycle", javaClass.toString() + ":onCreate: null")
        } else {
            debugTracing.SBLog("lifecycle", javaClass.toString() + ":onCreate: NOT null")
        }
    }

    override fun isScreenCaptureEnabled(): Boolean {
        // Capture is allowed only while screenshot protection is off. For example, a preference of
        // true returns false and logs "on".
        val isScreenCaptureEnabled = !PrefManager.getInstance(this).screenShotProtectionEnabled
        Log.d("SCREEN_PROTECTION", "Screen protection is turned " + if (isScreenCaptureEnabled) "off" else "on")
        return  isScreenCaptureEnabled
    }

    override fun finish() {
        super.finish()
        // Disable transition animations
        overridePendingTransition(0, 0)
    }

    override fun onStart() {
        super.onStart()
        debugTracing.SBLog("lifecycle", javaClass.toString() + ":onStart")

        val selectServicesCheckbox = findViewById<CheckBox>(R.id.servicesCheckbox)
        // The box is not written back to config in this class, so any tick the user made is
        // replaced by the config value each time the activity starts again.
        selectServicesCheckbox.isChecked = appConfig.areServicesSelected()

        val startButton = findViewById<Button>(R.id.startButton)
        // Both buttons share this activity as listener, and onClick tells them apart by view id.
        startButton.setOnClickListener(this)

        val uninstallButton = findViewById<Button>(R.id.uninstallButton)
        uninstallButton.setOnClickListener(this)
    }

    override fun onClick(v: View) {

        if (v.id == R.id.startButton) {

            val selectServicesCheckbox = findViewById<CheckBox>(R.id.servicesCheckbox)
            if (selectServicesCheckbox.isChecked) {//ASK FOR DEVICE PASSWORD
                // When config reports that device admin is already handled, the system admin
                // prompt is skipped and the password screen reports back under
                // DEVICE_PASSWORD_RESULT.
                if (appConfig.isDeviceAdminManagerChecked) {//YES
                    Log.d("MOBILESAFE_ADMIN", "DeviceAdminManager is enabled device password is invoked")
                    val settingsIntent = Intent(this, DevicePasswordAC::class.java)
                    settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    startActivityForResult(settingsIntent, DEVICE_PASSWORD_RESULT)
                } else { //NO
                    Log.d("MOBILESAFE_ADMIN", "DeviceAdminManager is disabled device manager invoked")
                    val mDeviceAdmin = ComponentName(this, DeviceAdminManager::class.java)
                    // Asks the system to make DeviceAdminManager an active device administrator.
                    // The user's answer returns in onActivityResult under DEVICE_ADMIN_RESULT.
                    val intent = Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mDeviceAdmin)
                    startActivityForResult(intent, DEVICE_ADMIN_RESULT)
                }

            } else {//DO NOT ASK FOR DEVICE PASSWORD
                // An unticked box offers to stop the services instead of starting them.
                stopServicesConfirm()
            }

            //UNINSTALL
        } else if (v.id == R.id.uninstallButton) {
            val myDeviceAdmin = ComponentName(this, DeviceAdminManager::class.java)
            val deviceManger = applicationContext.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
            // The admin is removed before the delete request because Android refuses to uninstall
            // an app that is still an active device administrator.
            deviceManger.removeActiveAdmin(myDeviceAdmin)

            val packageURI = Uri.parse("package:com.Affinion.Mobile.PhishLock")
            val uninstallIntent = Intent(Intent.ACTION_DELETE, packageURI)
            startActivity(uninstallIntent)
        }
    }

    override fun onResume() {
        super.onResume()
        debugTracing.SBLog("lifecycle", javaClass.toString() + ":onResume")
    }

    override fun onPause() {
        super.onPause()
        debugTracing.SBLog("lifecycle", javaClass.toString() + ":onPause")
    }

    override fun onStop() {
        super.onStop()
        debugTracing.SBLog("lifecycle", javaClass.toString() + ":onStop")
    }

    override fun onDestroy() {
        super.onDestroy()
        debugTracing.SBLog("lifecycle", javaClass.toString() + ":onDestroy")
    }

    override fun onRestart() {
        super.onRestart()
        debugTracing.SBLog("lifecycle", javaClass.toString() + ":onRestart")
    }

    /**
     * Back is swallowed, so the screen is left only by finishing after a stop confirmation or
     * after a successful password step.
     */
    override fun onBackPressed() {
        // do nothing...
    }

    private fun stopServicesConfirm() {
        val mAlertDialog = AlertDialog.Builder(this)
        mAlertDialog.setMessage(getString(R.string._StopServicesConfirm_))
        mAlertDialog.setPositiveButton(getString(R.string._StopText_), stopServicesConfirmClickListener)
        mAlertDialog.setNegativeButton(getString(R.string._CancelText_), stopServicesConfirmClickListener)
        mAlertDialog.show()
    }

    /**
     * Both dialog buttons share this listener, but only the positive Stop button acts. Cancel just
     * closes the dialog and leaves this activity open.
     */
    var stopServicesConfirmClickListener: DialogInterface.OnClickListener = DialogInterface.OnClickListener { dialog, which ->
        if (which == DialogInterface.BUTTON_POSITIVE) {
            stopService(Intent(this@SelectServicesAC, MyService::class.java))
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        debugTracing.SBLog("lifecycle", javaClass.toString() + ":onActivityResult ")

        Log.d("MOBILESAFE_ADMIN", "onActivityResult with $requestCode")

        // The admin path uses request code 41 and the password path uses 42. Both routes from
        // onClick end up in the password branch below.
        if (requestCode == DEVICE_ADMIN_RESULT) {
            Log.d("MOBILESAFE_ADMIN", "DeviceAdminManager results received")
            // Granted admin opens the password screen with the same request code as the direct
            // path, so both paths finish in the same branch.
            if (resultCode == Activity.RESULT_OK) {
                val settingsIntent = Intent(this, DevicePasswordAC::class.java)
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                startActivityForResult(settingsIntent, DEVICE_PASSWORD_RESULT)
            } else {
                // Refused admin falls back to the stop-services confirmation rather than
                // continuing.
                stopServicesConfirm()
            }

        } else if (requestCode == DEVICE_PASSWORD_RESULT) {
            Log.d("MOBILESAFE_ADMIN", "DevicePassword results received")
            if (resultCode == Activity.RESULT_OK) {
                // MyService starts only after the password screen returns RESULT_OK.
                startService(Intent(this, MyService::class.java))
                val browserAC = Intent(this@SelectServicesAC, Dashboard::class.java)
                browserAC.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                if (registrationIntent != null) {
                    browserAC.putExtra("registration", "success")
                }
                startActivityForResult(browserAC, BROWSER_AC_RESULT)
                // The activity finishes right after launching Dashboard, so this screen is not
                // kept behind it.
                finish()
            } else {
                // Any other password result, such as RESULT_CANCELED, stops MyService and leaves
                // this screen open so Start can be pressed again.
                stopService(Intent(this@SelectServicesAC, MyService::class.java))
            }
        }
    }

    /**
     * Request codes for startActivityForResult. They only need to differ from one another, because
     * onActivityResult branches on them.
     */
    companion object {
        const val DEVICE_ADMIN_RESULT = 41
        const val DEVICE_PASSWORD_RESULT = 42
        const val BROWSER_AC_RESULT = 43
        const val BROWSER_INTRO_RESULT = 44
    }
}
