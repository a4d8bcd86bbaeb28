/*
 * Gives fixed, app-specific answers to the settings hooks declared by AppConfigBase, such as the
 * brand, the phishing-check options and the bookmark and help URLs. The two URL hooks read the
 * same string resource through appContext. One shared instance is created lazily by getInstance,
 * which also sets AppConfigBase out of dev mode.
 */
package com.talrador.mobilesecurity.framework

import com.TalraDor.appConfiguration.AppConfigBase
import com.talrador.mobilesecurity.R

/**
 * this class is used for keeping app specific information
 * like app icon, main landing url etc defined in this class
 */

class MobileSecurityAppConfig : AppConfigBase() {

    override fun uniqueOhamaAppID(): String {
        // When isDevModeTestMandatoryUpdate is set, the ID comes from testOhamaAppID instead of
        // the fixed literal.
        return if (isDevModeTestMandatoryUpdate) {
            testOhamaAppID()
        } else {
            "{00000000-0000-0000-0000-000000000000}"
        }
    }

    override fun isEulaRequired(): Boolean {
        return false
    }

    override fun isRooted(): Boolean {
        return true
    }

    override fun membershipNumberSuffix(): String {
        return ""
    }

    override fun phishingCheckBrand(): String? {
        return "talrador"
    }

    /**
     * <h1>useMobileServerForPhishingCheck for talrador</h1>
     *
     * @return true
     */
    override fun useMobileServerForPhishingCheck(): Boolean {
        return true
    }

    override fun phishingPagesUrl(): String? {
        return "http://dms.example/phishing/phishing.html"
    }

    //This is the brand id of the app.
    override fun getBrand(): String? {
        return "talrador"
    }

    override fun bookmarksMenuHomeItemRequired(): Boolean {
        return true
    }

    override fun homeBookmarkUrl(): String {
        // Uses the same resource as helpPageUrl, so the home bookmark and the help page resolve to
        // one URL.
        return appContext.getString(R.string._DefaultBrowserUrl_)
    }

    override fun helpPageUrl(): String {
        return appContext.getString(R.string._DefaultBrowserUrl_)
    }

    companion object {
        private var instance: MobileSecurityAppConfig? = null
        fun getInstance(): MobileSecurityAppConfig {
            // devMode is set to false only when the instance is first built. Later calls return
            // the cached instance and leave devMode unchanged.
            if (instance == null) {
                instance = MobileSecurityAppConfig()
                AppConfigBase.devMode = false
            }
            return instance!!
        }
    }
}
