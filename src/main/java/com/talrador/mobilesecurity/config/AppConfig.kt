/*
 * Holds the app's runtime configuration as one shared object obtained through getInstance. Many
 * read-only getters forward to the compile-time flags in ConfigValues. Server endpoint URLs are
 * built from the mobile server base address. A few mutable flags let development code simulate
 * root, certificate, update or login conditions. These mutable flags start at their defaults
 * whenever the instance is created.
 */
package com.talrador.mobilesecurity.config

import android.content.Context
import android.os.Build

import com.TalraDor.brandconfiguration.IDynamicBrandIngResourceRepo
import com.talrador.mobilesecurity.ui.SecureBrowserAC

import kotlin.jvm.JvmStatic

class AppConfig private constructor()
{
    /**
     * True when at least one of the lock, wipe or phishing-lock flags is set; with all three
     * ConfigValues flags false, it is false. It is re-read on every access.
     */
    val servicesRequired : Boolean
        get() {return ConfigValues.LOCK_SERVICE_REQUIRED || ConfigValues.WIPE_SERVICE_REQUIRED || ConfigValues.PHISHLOCK_SERVICE_REQUIRED}

    /**
     * Copied once when the instance is created, unlike the getter-based properties, which re-read
     * ConfigValues on every access.
     */
    val hasDeviceAdmin : Boolean = ConfigValues.HAS_DEVICE_ADMIN

    /**
     * Starts from ConfigValues but can be changed at runtime; a change lasts only as long as this
     * instance.
     */
    var parentalControlRequired: Boolean = ConfigValues.PARENTAL_CONTROL_REQUIRED

    val introNeeded: Boolean
        get() = ConfigValues.INTRO_NEEDED

    val rootDetectionAlertNeeded: Boolean
        get() = ConfigValues.ROOT_DETECTION_ALERT_NEEDED
    var phishingPagesItemRequired: Boolean = false


    var secureBrowserClass = SecureBrowserAC::class.java

    /**
     * Development switches, all false by default; of these, only devModeTestMandatoryUpdate is
     * read here, by uniqueOhamaAppID.
     */
    var devModeTestMandatoryUpdate: Boolean = false
    var deviceRootSimulated: Boolean = false
    var certificateFailureSimulated: Boolean = false
    var loginSkipped: Boolean = false
    var mandatoryUpdateSimulated: Boolean = false
    var rootDetectionSkipped: Boolean = false

    val prefillDeviceName = ConfigValues.PREFILL_DEVICE_NAME

    val brand : String
        get() = ConfigValues.BRAND_ID

    /**
     * Anyone can read it, but only AppConfig can write it.
     */
    var deveModeEnabled : Boolean = false
        private set

    // OHAMA
    private val testOhamaAppID: String = "{OHAMA-TEST-APP-ID}"

    companion object {

        const val PREVIOUS_HWID_VERSION: Int = 1
        const val CURRENT_HWID_VERSION: Int = 2

        private var mInstance : AppConfig? = null

        @JvmStatic
        fun getInstance() : AppConfig
        {
            // Created on the first call; later calls return the same object, so every caller
            // shares the mutable flags.
            if(mInstance == null)
            {
                mInstance = AppConfig()
            }

            return mInstance!!
        }
    }

    val dashBoardEnabled: Boolean
        get() {return ConfigValues.DASHBOARD_ENABLED}

    val showDMSNotification: Boolean
        get() { return ConfigValues.SHOW_DMS_NOTIFICATION }

    // Dynamic Brands
    val dynamycBrandEnabled: Boolean
        get() { return ConfigValues.DYNAMIC_BRAND_ENABLED }

    val footerLogoClickable: Boolean
        get() = ConfigValues.FOOTER_LOGO_CLICKABLE

    val bookmarksMenuHomeItemRequired: Boolean
        get() = ConfigValues.BOOMKARKS_MENU_HOME_ITEM_REQUIRED

    val bookmarksMenuInfoItemRequired: Boolean
        get() = ConfigValues.BOOMKARKS_MENU_INFO_ITEM_REQUIRED

    val bookmarksMenuShowIcons: Boolean
        get() = ConfigValues.BOOKMARKS_MENU_SHOW_ICONS


    val phishingPagesUrl: String
        get() = ConfigValues.PHISHING_PAGE_URL


    val showAppInfoScreenHeader: Boolean
        get() = ConfigValues.SHOW_HEADER_IN_APPINFO_SCREEN
    val showAppInfoScreenFooter: Boolean
        get() = ConfigValues.SHOW_FOOTER_IN_APPINFO_SCREEN

    /**
     * 24 × 60 × 60 = 86400 seconds, i.e. one day.
     */
    val updateCheckIntervalSecs: Int
        get() = 24 * 60 * 60 // seconds

    /**
     * 600 seconds, i.e. ten minutes.
     */
    val registrationCheckIntervalSecsBrowserResume: Int
        get() = 10 * 60 // seconds

    /**
     * Appends a path to mobileServerUrl; the PHP endpoints below end in '?' so a query string can
     * follow directly.
     */
    val updateCheckUrl: String
        get() = mobileServerUrl + "/update"

    val checkLicenseURL: String
        get() = mobileServerUrl + "/check_license.php?"

    val registrationURL: String
        get() = mobileServerUrl + "/register.php?"

    val getConfigURL: String
        get() = mobileServerUrl + "/get_config.php?"

    val setConfigURL: String
        get() = mobileServerUrl + "/set_config.php?"


    // A new map is built on every access
    val commonServerParameters: HashMap<String, String>
        get() {
            val params = HashMap<String, String>()
            params["phone_os"] = "ANDROID"
            // SDK_INT as a decimal string, e.g. API level 30 becomes "30".
            params["phone_version"] = "" + Build.VERSION.SDK_INT
            params["brand"] = brand
            return params
        }


    val uniqueOhamaAppID: String
        get(){
            // The test ID is returned only while devModeTestMandatoryUpdate is set;
            // otherwise the production ID.
            return if(devModeTestMandatoryUpdate) testOhamaAppID
            else "{OHAMA-PRODUCTION-APP-ID}"
        }

    /**
     * Builds a new repo on each call when dynamic branding is on; with DYNAMIC_BRAND_ENABLED
     * false, it returns null.
     */
    fun getDynamicBrandingResourceRepo(context: Context): IDynamicBrandIngResourceRepo?
    {
        if(dynamycBrandEnabled)
        {
            return GGABrandingResourceRepo(context)
        }

        return null
    }

    val eulaRequired: Boolean
        get() = ConfigValues.EULA_REQUIRED

    /**
     * Same value as brand, since both read BRAND_ID.
     */
    val phishingCheckBrand: String
        get() = ConfigValues.BRAND_ID
    /**
     * Matches the variant=mobile parameter that MSPhishingCheckUtil puts in its request.
     */
    val variant: String
        get() = "mobile"

    val showMemberShipId: Boolean
        get() {return ConfigValues.SHOW_MEMBERSHIP_ID}
    val membershipNumberSuffix: String
        get() = ConfigValues.MEMBERSHIP_SUFFIX


    val mobileServerUrl: String
        get() {
            return "https://mobile.vendor.example"
        }

    val mobileServerUsedForPhishingCheck: Boolean
        get() = ConfigValues.USE_MOBILE_SERVER_FOR_PHISHING_CHECK

    /**
     * With USE_MOBILE_SERVER_FOR_PHISHING_CHECK true, this returns the check_url.php endpoint on
     * the mobile server. Otherwise it returns the phishlock checkurl endpoint.
     */
    val phishLockCheckURL: String
        get() {
            if (mobileServerUsedForPhishingCheck) {
                return "https://mobile.vendor.example/check_url.php?"
            } else {
                return "https://phishlock.vendor.example/checkurl?"
            }
        }

    val phishLockCheckServerURLPrefix: String
        get() {
            return "https://phishlock.vendor.example"
        }

    // register failure testing -------------
    var registrationFailureGeneric2Advanced: Boolean = true
    //---------------------------------------
}
