/*
 * Shows a device security status screen covering root, passcode, keyboard, Play Protect,
 * screenshot protection and server identity, each as a pass or warning icon with text. Root,
 * screenshot and server identity state are read from PrefManager and AppConfig once in onCreate.
 * Passcode, keyboard and Play Protect are rechecked on every onResume. Play Protect answers come
 * back through the VerifyAppCheck listener callbacks, which keep playProtectStatus and the switch
 * in step. Changing screenshot protection saves the preference and asks for a restart, and OK
 * finishes the screen with a need_app_restart result for the caller.
 */
package com.talrador.mobilesecurity.security

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager

import com.talrador.mobilesecurity.MSDeviceSecurityCheckHelper
import com.talrador.mobilesecurity.MSKeyboardCheckHelper
import com.talrador.mobilesecurity.MSVerifyAppCheckHelper
import com.talrador.mobilesecurity.R
import com.talrador.mobilesecurity.VerifyAppCheckEnableListener
import com.talrador.mobilesecurity.VerifyAppCheckStatusListener
import com.talrador.mobilesecurity.android.Alerts
import com.talrador.mobilesecurity.android.DialogPositiveClickListener
import com.talrador.mobilesecurity.android.PrefManager
import com.talrador.mobilesecurity.config.AppConfig
import com.talrador.mobilesecurity.core.MSAppCompatActivity

import kotlinx.android.synthetic.main.activity_device_security.*

class DeviceSecurityCheckActivity: MSAppCompatActivity(), VerifyAppCheckStatusListener,
    VerifyAppCheckEnableListener, DialogPositiveClickListener {

    private enum class PlayProtectStatus {
        DISABLED,
        ENABLING,
        ENABLED
    }

    // Full-string match on Build.DEVICE: "x_cheets" and "cheets_x" match, but plain "cheets" does
    // not, since each side needs at least one other character. Matching devices hide the passcode,
    // root and keyboard rows and skip their checks.
    private val ARC_DEVICE_PATTERN = Regex(".+_cheets|cheets_.+")

    // Mirrors the last Play Protect answer; it stays DISABLED until a callback reports otherwise,
    // and the switch listener decides by it.
    private var playProtectStatus = PlayProtectStatus.DISABLED

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_security)
        if (Build.DEVICE.matches(ARC_DEVICE_PATTERN)) {
            devicePasscodeCheck.visibility = View.GONE
            deviceRootCheck.visibility = View.GONE
            systemKeyboard.visibility = View.GONE
        }
        if(!Build.DEVICE.matches(ARC_DEVICE_PATTERN)) {
            imageRootStatus.visibility = View.VISIBLE
            // Root state comes from a stored preference, not from a check run on this screen.
            if (PrefManager.getInstance(this).deviceRooted) {
                textRootStatus.text = "Device is Jailbroken"
                imageRootStatus.setImageResource(R.drawable.ic_check_fail_warning)
            } else {
                textRootStatus.text = "Device is not Jailbroken"
                imageRootStatus.setImageResource(R.drawable.ic_check_pass)
            }
        }

        switchAppScan.setOnCheckedChangeListener { buttonView, isChecked ->
            if(playProtectStatus != PlayProtectStatus.ENABLED && isChecked) {
                buttonView.isChecked = false
                MSVerifyAppCheckHelper.enableVerifyAppCheck(this, this)
            }
            else {
                // Any other change is forced back to the stored status. Turning the switch off
                // while ENABLED sets it back on, which fires this listener once more and ends here
                // with no further change.
                buttonView.isChecked = playProtectStatus == PlayProtectStatus.ENABLED
            }
        }

        // The saved value is applied before the listener is attached, so restoring it does not
        // raise the restart dialog.
        switchScreenShotProtection.isChecked = PrefManager.getInstance(this).screenShotProtectionEnabled
        setScreenProtectionStatus(PrefManager.getInstance(this).screenShotProtectionEnabled)

        switchScreenShotProtection.setOnCheckedChangeListener { buttonView, isChecked ->
            PrefManager.getInstance(this).screenShotProtectionEnabled = switchScreenShotProtection.isChecked
            setScreenProtectionStatus(switchScreenShotProtection.isChecked)
            showDialog()
        }

        //Update MITM status
        if(AppConfig.getInstance().certificateFailureSimulated || !PrefManager.getInstance(this).mobileCertOk) {
            imageMitmStatus.setImageResource(R.drawable.ic_check_fail_warning)
            textMitmStatus.text = "Attempted to connect to a server with an invalid identity and cannot gaurantee a secure connection"
        } else{
            imageMitmStatus.setImageResource(R.drawable.ic_check_pass)
            textMitmStatus.text = "Connected to the trusted server"
        }
    }

    private fun showDialog() {
        // Passes this activity as the DialogPositiveClickListener, so pressing OK ends in
        // onPositiveClick.
        Alerts.showAlert(this, "App will restart to apply the settings",
                null, "Ok", null,
                null, this)
    }

    // Runs on each return to the screen, so passcode and keyboard changes made in system settings
    // show up. It ends by querying Play Protect, whose answer arrives through
    // onVerifyAppCheckStatusComplete or its error callback.
    override fun onResume() {
        super.onResume()
        if(!Build.DEVICE.matches(ARC_DEVICE_PATTERN)) {
            //Update Passcode status
            if (MSDeviceSecurityCheckHelper.isDeviceProtected(this)) {
                imagePasscodeStatus.setImageResource(R.drawable.ic_check_pass)
                textPasscodeStatus.text = "Device passcode is set"
            } else {
                imagePasscodeStatus.setImageResource(R.drawable.ic_check_fail_warning)
                textPasscodeStatus.text = "Device passcode not set"
            }

            //Update Keyboard status
            if (MSKeyboardCheckHelper.isSystemKeyboardInUse(this)) {
                imageIMEStatus.setImageResource(R.drawable.ic_check_pass)
                textIMEStatus.text = "System keyboard is being used"
            } else {
                imageIMEStatus.setImageResource(R.drawable.ic_check_fail_warning)
                textIMEStatus.text = "3rd party keyboard is used, click to change"
                // The click handler is attached only in the warning case; tapping the text opens
                // the system input method picker.
                textIMEStatus.setOnClickListener {
                    (applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE)
                            as InputMethodManager).showInputMethodPicker()
                }
            }
        }

        //Update Play protect status
        MSVerifyAppCheckHelper.isVerifyAppCheckEnabled(this, this)
    }

    private fun setScreenProtectionStatus(isEnabled: Boolean) {
        if(isEnabled){
            imageScreeShotProtectionStatus.setImageResource(R.drawable.ic_check_pass)
            switchScreenShotProtection.text = "Enabled, click to disable"
        }
        else{
            switchScreenShotProtection.text = "Disabled, click to enable"
            imageScreeShotProtectionStatus.setImageResource(R.drawable.ic_check_fail_warning)
        }
    }


    // On error the previous playProtectStatus and switch state are kept.
    override fun onVerifyAppCheckStatusError() {
        //Do nothing
    }

    override fun onVerifyAppCheckStatusComplete(isEnabled: Boolean) {
        // Status is set before the switch changes, so the switch listener fired by that change
        // sees the new status and leaves the switch as set here.
        playProtectStatus = if(isEnabled) {
            PlayProtectStatus.ENABLED
        }
        else {
            PlayProtectStatus.DISABLED
        }
        switchAppScan.isChecked = isEnabled
        if(isEnabled) {
            imagePlayProtectStatus.setImageResource(R.drawable.ic_check_pass)
            switchAppScan.text = "Enabled"
        }
        else {
            imagePlayProtectStatus.setImageResource(R.drawable.ic_check_fail_warning)
            switchAppScan.text = "Disabled, click to enable"
        }
    }

    override fun onEnableVerifyAppCheckError() {
    }

    // Same handling as the status query, applied to the result of an enable request started from
    // the switch.
    override fun onEnableVerifyAppCheckComplete(isEnabled: Boolean) {
        playProtectStatus = if(isEnabled) {
            PlayProtectStatus.ENABLED
        }
        else {
            PlayProtectStatus.DISABLED
        }
        switchAppScan.isChecked = isEnabled
        if(isEnabled) {
            imagePlayProtectStatus.setImageResource(R.drawable.ic_check_pass)
            switchAppScan.text = "Enabled"
        }
        else {
            imagePlayProtectStatus.setImageResource(R.drawable.ic_check_fail_warning)
            switchAppScan.text = "Disabled, click to enable"
        }
    }

    // Reports screen capture as allowed only while screenshot protection is off in preferences.
    override fun isScreenCaptureEnabled(): Boolean {
        Log.d("SCREEN_PROTECTION", "Screen protection is turned ${if(PrefManager.getInstance(this).screenShotProtectionEnabled) "on" else "off"}")
        return !PrefManager.getInstance(this).screenShotProtectionEnabled
    }

    // Ends the screen with RESULT_OK and need_app_restart set to true, for the caller to act on.
    override fun onPositiveClick() {
        val data = Intent()
        data.putExtra("need_app_restart", true)
        setResult(RESULT_OK, data);
        finish()
    }


}
