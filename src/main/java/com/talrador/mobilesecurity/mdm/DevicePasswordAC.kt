/*
 * Opens the system screen for setting a new device password. When that screen returns, the
 * activity checks the lock screen itself rather than trusting the result code, and reports the
 * outcome to its caller.
 */
package com.talrador.mobilesecurity.mdm

import android.app.admin.DevicePolicyManager
import android.content.Intent
import android.os.Bundle

import com.talrador.mobilesecurity.MSDeviceSecurityCheckHelper
import com.talrador.mobilesecurity.core.MSAppCompatActivity

/**
 * Asks the user to set a device password; finishes with RESULT_OK once the device is secured,
 * RESULT_CANCELED otherwise.
 */
class DevicePasswordAC : MSAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Launched only on first creation. After a recreation the system screen is already open,
        // and launching it again would start a second request.
        if (savedInstanceState == null) {
            startActivityForResult(Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD), SET_PASSWORD_RESULT)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SET_PASSWORD_RESULT) {
            // The system screen's resultCode is ignored. For example, a user who sets a PIN and
            // then backs out still yields RESULT_OK, because isDeviceProtected is then true.
            setResult(if (MSDeviceSecurityCheckHelper.isDeviceProtected(this)) RESULT_OK else RESULT_CANCELED)
            finish()
        }
    }

    companion object {
        /**
         * Request code that ties onActivityResult back to the password request; results with other
         * codes are left alone.
         */
        const val SET_PASSWORD_RESULT = 51
    }
}
