/*
 * Collects the brand's build-time switches as compile-time constants in a companion object, read
 * mostly through AppConfig's getters. Because const values are inlined where they are used,
 * changing one takes effect only after the code that reads it is recompiled.
 */
package com.talrador.mobilesecurity.config

import android.content.Context

class ConfigValues {

    companion object {
        const val BRAND_ID = "talrador"

        const val DEBUG_SHOW_UNENCRYPTED_TEXT = false;
        const val DEBUG_SHOW_SCRAMBLED_TEXT = false;

        // EULA Page needed ?
        const val EULA_REQUIRED = false
        const val DASHBOARD_ENABLED = true
        const val INTRO_NEEDED = true
        const val ROOT_DETECTION_ALERT_NEEDED = true

        const val PREFILL_DEVICE_NAME = false

        // Membership ID
        const val SHOW_MEMBERSHIP_ID = true

        const val MEMBERSHIP_SUFFIX = ""
        const val PARENTAL_CONTROL_REQUIRED = false

        const val UNIQUE_OHAMA_APPID = "{OHAMA-PRODUCTION-APP-ID}"


        /**
         * True, so AppConfig.phishLockCheckURL points at the mobile server's endpoint.
         */
        const val USE_MOBILE_SERVER_FOR_PHISHING_CHECK = true

        const val LOCK_SERVICE_REQUIRED = false
        const val WIPE_SERVICE_REQUIRED = false
        /**
         * All three are false, so AppConfig.servicesRequired evaluates to false.
         */
        const val PHISHLOCK_SERVICE_REQUIRED = false

        const val USE_IMEI = true

        const val HAS_DEVICE_ADMIN = false


        const val SHOW_REGISTRATION_FAILURE_GENERIC_ADVANCED_MESSAGE = true

        // Dynamic Brands
        const val DYNAMIC_BRAND_ENABLED = false

        const val INTRO_STORED_IN_PREF = false

        const val FOOTER_LOGO_CLICKABLE = false
        const val BOOMKARKS_MENU_HOME_ITEM_REQUIRED = false
        const val BOOKMARKS_MENU_SHOW_ICONS = false
        const val BOOMKARKS_MENU_INFO_ITEM_REQUIRED = false

        const val SHOW_DMS_NOTIFICATION = false

        const val SHOW_HEADER_IN_APPINFO_SCREEN = false
        const val SHOW_FOOTER_IN_APPINFO_SCREEN = false

        const val PHISHING_PAGE_URL = "http://dms.vendor.example/pages/phishing.html"

        /**
         * Declared without a type, so its type is inferred as Nothing? and it can only ever hold
         * null.
         */
        val IME_SETUP_CLASS = null

        fun setIMEDynamicBrand(context: Context, brand : String)
        {
        }

    }
}
