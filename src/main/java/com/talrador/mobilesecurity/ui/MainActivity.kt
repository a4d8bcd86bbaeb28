/*
 * Serves as the launch screen. On creation it may check for root by probing known su paths, then
 * sends a device with a stored member id straight to the Dashboard, and otherwise hosts the
 * registration fragment. As the RegistrationContract view it receives registration outcomes:
 * success moves on to the services screen or the dashboard, and failures are forwarded to the
 * fragment found by its tag.
 */
package com.talrador.mobilesecurity.ui

import android.content.Intent
import android.os.Bundle

import com.talrador.mobilesecurity.R
import com.talrador.mobilesecurity.android.Alerts
import com.talrador.mobilesecurity.android.PrefManager
import com.talrador.mobilesecurity.config.AppConfig
import com.talrador.mobilesecurity.framework.MSBaseActivity
import com.talrador.mobilesecurity.mdm.SelectServicesAC
import com.talrador.mobilesecurity.register.RegistrationContract
import com.talrador.mobilesecurity.register.ui.BaseRegistrationFragment
import com.talrador.mobilesecurity.register.ui.RegistrationFragment

import java.io.File

/**
 * The app's start: checks for root, then opens the dashboard of a registered device, or shows the
 * registration form.
 */
class MainActivity : MSBaseActivity(), RegistrationContract.View {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appConfig = AppConfig.getInstance()
        val pref = PrefManager.getInstance(this)
        if (!appConfig.rootDetectionSkipped) {
            // The device counts as rooted when the config simulates it or any listed su binary
            // exists. The result is saved to preferences even when no alert follows.
            pref.deviceRooted = appConfig.deviceRootSimulated || SU_PATHS.any { File(it).exists() }
            if (appConfig.rootDetectionAlertNeeded && pref.deviceRooted) {
                Alerts.showAlert(this, "This device is rooted: its security can't be guaranteed")
            }
        }
        // An empty member id means the device is not registered. finish() keeps this screen out of
        // the back stack behind the dashboard.
        if (pref.memberId.isNotEmpty()) {
            startActivity(Intent(this, Dashboard::class.java))
            finish()
        } else if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.baseContent, RegistrationFragment(), REGISTRATION_TAG).commit()
        }
    }

    /**
     * The fragment is looked up on each access; when none is found, the failure callbacks below do
     * nothing.
     */
    private val registrationFragment: BaseRegistrationFragment?
        get() = supportFragmentManager.findFragmentByTag(REGISTRATION_TAG) as BaseRegistrationFragment?

    override fun onRegistrationSuccess() {
        // The "registration" extra tells the next screen that it follows a fresh registration; its
        // value differs by destination.
        val intent = if (AppConfig.getInstance().servicesRequired) {
            Intent(this, SelectServicesAC::class.java).putExtra("registration", "registration")
        } else {
            Intent(this, Dashboard::class.java).putExtra("registration", "success")
        }
        startActivity(intent)
        finish()
    }

    override fun onRegistrationValidationFailed(reasonCode: Int) {
        registrationFragment?.onRegistrationValidationFailed(reasonCode)
    }

    override fun onRegistrationFailed(errorCode: Int) {
        registrationFragment?.onRegistrationFailed(errorCode)
    }

    override fun onRegistrationFailed(errorCode: Int, data: String) {
        registrationFragment?.onRegistrationFailed(errorCode, data)
    }

    /**
     * Network and certificate failures are turned into ordinary failures carrying the fragment's
     * own error codes.
     */
    override fun onNetworkconnectionFailed() = onRegistrationFailed(BaseRegistrationFragment.NETWORK_ERROR)

    override fun onCertificateInvalid() = onRegistrationFailed(BaseRegistrationFragment.CERTIFICATE_ERROR)

    companion object {
        private const val REGISTRATION_TAG = "registration"
        // Absolute paths checked for an su binary.
        private val SU_PATHS = listOf("/system/bin/su", "/system/xbin/su", "/system/sbin/su", "/su/bin/su",
            "/data/local/bin/su", "/data/local/xbin/su")
    }
}
