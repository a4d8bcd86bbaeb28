package com.TalraDor.appConfiguration

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context

import com.talrador.mobilesecurity.mdm.DeviceAdminManager
import com.talrador.mobilesecurity.mdm.MyService

/**
 * App-specific settings that each app of the library gives by extending this class.
 */
abstract class AppConfigBase {

    abstract fun uniqueOhamaAppID(): String
    abstract fun isEulaRequired(): Boolean
    abstract fun isRooted(): Boolean
    abstract fun membershipNumberSuffix(): String
    abstract fun phishingCheckBrand(): String?
    abstract fun useMobileServerForPhishingCheck(): Boolean
    abstract fun phishingPagesUrl(): String?
    abstract fun getBrand(): String?
    abstract fun bookmarksMenuHomeItemRequired(): Boolean
    abstract fun homeBookmarkUrl(): String
    abstract fun helpPageUrl(): String

    val isDevModeTestMandatoryUpdate: Boolean
        get() = devMode

    fun testOhamaAppID(): String = "{OHAMA-TEST-APP-ID}"

    /**
     * The stored choice of services: true while MyService runs.
     */
    fun areServicesSelected(): Boolean = MyService.isRunning(appContext)

    /**
     * True while this app's device admin is active.
     */
    val isDeviceAdminManagerChecked: Boolean
        get() = (appContext.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager)
            .isAdminActive(ComponentName(appContext, DeviceAdminManager::class.java))

    companion object {
        var devMode: Boolean = false

        /**
         * The application's context, handed in when the app starts.
         */
        lateinit var appContext: Context
    }
}
