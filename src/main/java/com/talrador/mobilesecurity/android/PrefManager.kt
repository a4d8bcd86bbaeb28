/*
 * Wraps one private SharedPreferences file, "ms_prefs", with typed properties. Each getter reads
 * its key with a default, and each setter writes through apply, so a new value is visible to later
 * reads at once while the disk write is deferred. getInstance builds a new wrapper on every call,
 * but all wrappers read and write the same file, so callers need no shared instance and no order
 * of calls. reset clears every key, so every getter then falls back to its default.
 */
package com.talrador.mobilesecurity.android

import android.content.Context

/**
 * The app's settings and what it keeps of the server's config, in SharedPreferences.
 */
class PrefManager private constructor(context: Context) {

    /**
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    private val pref = context.getSharedPreferences("ms_prefs", Context.MODE_PRIVATE)

    /**
     * The !! holds because a non-null default is given, so an unset brand id reads as the empty
     * string.
     */
    var dynamicBrandId: String
        get() = pref.getString("dynamic_brand_id", "")!!
        set(value) = pref.edit().putString("dynamic_brand_id", value).apply()

    var screenShotProtectionEnabled: Boolean
        get() = pref.getBoolean("screenshot_protection", false)
        set(value) = pref.edit().putBoolean("screenshot_protection", value).apply()

    /**
     * Zero means no config check has been recorded yet.
     */
    var lastGetConfigCheckTime: Long
        get() = pref.getLong("last_get_config_check_time", 0)
        set(value) = pref.edit().putLong("last_get_config_check_time", value).apply()

    var memberId: String
        get() = pref.getString("member_id", "")!!
        set(value) = pref.edit().putString("member_id", value).apply()

    var acUserAgent: String
        get() = pref.getString("ac_user_agent", "")!!
        set(value) = pref.edit().putString("ac_user_agent", value).apply()

    var deviceRooted: Boolean
        get() = pref.getBoolean("device_rooted", false)
        set(value) = pref.edit().putBoolean("device_rooted", value).apply()

    /**
     * False once the mobile server showed a certificate other than the one the app trusts.
     */
    var mobileCertOk: Boolean
        get() = pref.getBoolean("mobile_cert_ok", true)
        set(value) = pref.edit().putBoolean("mobile_cert_ok", value).apply()

    /**
     * Read-only here; it is written only through setAcUrl below and is empty until then.
     */
    val acUrl: String
        get() = pref.getString("ac_url", "")!!

    fun setAcUrl(url: String) = pref.edit().putString("ac_url", url).apply()

    // Menu and check flags from the server's config: the first three buttons show until the
    // config says otherwise, anti-phishing and logout only once it says so.
    val showBrowser: Boolean
        get() = pref.getBoolean("show_browser", true)
    val showEvault: Boolean
        get() = pref.getBoolean("show_evault", true)
    val showInfo: Boolean
        get() = pref.getBoolean("show_info", true)
    val showAntiPhishing: Boolean
        get() = pref.getBoolean("show_anti_phishing", false)
    val showLogout: Boolean
        get() = pref.getBoolean("show_logout", false)

    fun setShowBrowser(show: Boolean) = setFlag("show_browser", show)
    fun setShowEvault(show: Boolean) = setFlag("show_evault", show)
    fun setShowInfo(show: Boolean) = setFlag("show_info", show)
    fun setShowAntiPhishing(show: Boolean) = setFlag("show_anti_phishing", show)
    fun setShowLogout(show: Boolean) = setFlag("show_logout", show)
    fun setShowCopynPaste(show: Boolean) = setFlag("show_copy_n_paste", show)
    fun setShowSystemKeyboard(show: Boolean) = setFlag("show_system_keyboard", show)
    fun setShowPlayProtect(show: Boolean) = setFlag("show_play_protect", show)
    fun setShowRootDetection(show: Boolean) = setFlag("show_root_detection", show)
    fun setShowDevicePasscode(show: Boolean) = setFlag("show_device_passcode", show)

    /**
     * All ten flag setters write through this helper. Each call opens its own editor, so setting
     * several flags makes several separate applies.
     */
    private fun setFlag(key: String, value: Boolean) = pref.edit().putBoolean(key, value).apply()

    /**
     * Forgets everything: the app is as newly installed.
     */
    fun reset() = pref.edit().clear().apply()

    companion object {
        @JvmStatic
        fun getInstance(context: Context): PrefManager = PrefManager(context.applicationContext)
    }
}
