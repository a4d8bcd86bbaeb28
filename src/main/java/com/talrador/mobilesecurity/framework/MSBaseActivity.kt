package com.talrador.mobilesecurity.framework

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.talrador.mobilesecurity.R
import com.talrador.mobilesecurity.android.PrefManager
import com.talrador.mobilesecurity.config.AppConfig
import com.talrador.mobilesecurity.core.MSAppCompatActivity
import com.talrador.mobilesecurity.ui.DashboardFooterFragment
import com.talrador.mobilesecurity.ui.DashboardHeaderFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import java.net.URL

/*
* You have to register a new activity by extending this class. All new activity must extend this class.
* This class adds the header and footer bars to all the new activity that extend this class; they can hide them.
* */
open class MSBaseActivity : MSAppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the transactions below, because it provides the header and
        // footer containers they add into.
        setContentView(R.layout.activity_base)

        // The brand colour reads dynamicBrandId saved by saveConfigData, so a brand fetched while
        // this activity runs only colours activities created later.
        val appConfig = AppConfig.getInstance()
        if (appConfig.dynamycBrandEnabled)
            setStatusBarColour()

        // On recreation the fragment manager restores fragments by tag, so looking up
        // "header_frag" first keeps a second header from being stacked over the restored one.
        var toolbarfragment = supportFragmentManager.findFragmentByTag("header_frag")
        //if the fragment does not exist, add it to fragment manager.
        if (toolbarfragment == null) {
            Log.d("FRAGMENT", "Frag is null, createing a new instance")
            toolbarfragment = DashboardHeaderFragment()
            // commitAllowingStateLoss still commits after state has been saved, but that
            // transaction is then not kept in the saved state.
            supportFragmentManager.beginTransaction().add(R.id.topHeaderFragmentLayout, toolbarfragment, "header_frag").commitAllowingStateLoss()
        } else {
            Log.d("FRAGMENT", "Frag is null, replacing a new instance")
            supportFragmentManager.beginTransaction().replace(R.id.topHeaderFragmentLayout, toolbarfragment, "header_frag").commitAllowingStateLoss()
        }

        // The variable is reused, so from here it refers to the footer, not the header.
        toolbarfragment = supportFragmentManager.findFragmentByTag("footer_frag")
        if (toolbarfragment == null) {
            Log.d("FRAGMENT", "Frag is null, createing a new instance")
            toolbarfragment = DashboardFooterFragment()
            supportFragmentManager.beginTransaction().add(R.id.footerFragmentLayout, toolbarfragment, "footer_frag").commitAllowingStateLoss()
        } else {
            Log.d("FRAGMENT", "Frag is null, replacing a new instance")
            supportFragmentManager.beginTransaction().replace(R.id.footerFragmentLayout, toolbarfragment, "footer_frag").commitAllowingStateLoss()
        }
    }

    /**
     * Capture is allowed only while screenshot protection is off. The preference is read on every
     * call, so a change applies the next time this is checked.
     */
    override fun isScreenCaptureEnabled(): Boolean {
        Log.d("SCREEN_PROTECTION", "Screen protection is turned " + if (PrefManager.getInstance(this).screenShotProtectionEnabled) "on" else "off")
        return !PrefManager.getInstance(this).screenShotProtectionEnabled
    }

    fun hideHeader() {
        // This throws if the container is not a FrameLayout. Only the container is hidden; the
        // header fragment stays added.
        val header = findViewById<FrameLayout>(R.id.topHeaderFragmentLayout)
        header.visibility = View.GONE
    }

    fun hideFooter() {
        val footer = findViewById<FrameLayout>(R.id.footerFragmentLayout)
        footer.visibility = View.GONE
    }

    /**
     * <h1>Set colour of StatusBar</h1>
     *
     *
     * This method set the StatusBar colour according to the brand.
     */
    private fun setStatusBarColour() {
        // Android status bar color getting changed to the color defined in dynamic colour values xml.
        val dynamicStatusBarcolourStr = "colorPrimaryDark_" + PrefManager.getInstance(this).dynamicBrandId
        // getIdentifier returns 0 when nothing matches. For brand id 7 this looks up
        // "colorPrimaryDark_7".
        var colourResourceId = resources.getIdentifier(dynamicStatusBarcolourStr, "color", "com.TalraDor.Mobile")
        // If colour value does not exists with brand name, it will get colourResourceId as 0.
        if (colourResourceId == 0) {
            // Assigning default colour to the variable.
            colourResourceId = resources.getIdentifier("colorPrimaryDark", "color", "com.TalraDor.Mobile")
        }
        // Without clearing translucency and enabling system bar backgrounds, the colour set below
        // is not drawn.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // Window.statusBarColor exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(this, colourResourceId)
        }
    }

    /**
     * <h1>Download and save Config File.</h1>
     * This method will start a coroutine thread.
     *
     * @param acUrl contain acxUrl for downloading ACX File.
     */
    private fun downloadACXConfig(acUrl: String) {
        //  Convert string to URL object.

        val url_ACX = URL(acUrl)
        //  Using GlobalScope.async to Create new thread for downloading ACX Config file.
        val deferred = GlobalScope.async { url_ACX.saveToInternalStorage(this@MSBaseActivity) }

        //  Using GlobalScope.launch(Dispatchers.Main) to call a suspend block in coroutineScope
        GlobalScope.launch(Dispatchers.Main) {
            //  Wait for the result of downloading ACX file.
            deferred.await()
        }
    }

    /**
     * <h1>Process URL and add data as query parameters.</h1>
     * This method append extra data in query parameter of acxUrl.
     *
     * @param configDataMap contain data received from server such as brand id, Domain name, Config_url.
     */
    private fun getACXUrlWithQueryParameters(acxUrl: String, configDataMap: HashMap<String, String>): String {
        //  Url for downloading ACX Config File
        var url = "$acxUrl?"

        // A missing key is written as the text "null". Example: brand 7, member 42 on API 30 gives
        // "?brand=7&member_id=42&os_type=ANDROID&os_version=30&app_version=1.4.0".
        url += "brand=" + configDataMap["brand"].toString() + "&member_id=" + configDataMap["member_id"].toString()
        url += "&os_type=ANDROID"
        url += "&os_version=" + Build.VERSION.SDK_INT.toString()
        // The app version is fixed text, not read from package info.
        url += "&app_version=1.4.0"

        return url
    }

    /**
     * <h1>Download ACX Config file.</h1>
     * This method process json data from server send back from get_config module in server.
     * After processing json data from server, we are save them as sharedPreferences.
     * After that we start another coroutine thread for downloading ACX File.
     *
     * @param configDataMap contain data received from server such as brand id, Domain name, Config_url.
     */
    fun saveConfigData(configDataMap: HashMap<String, String>) {
        // Saving the brand to the shared preference so that we can reuse it without getting it from the backend server
        val pref = PrefManager.getInstance(this@MSBaseActivity)
        //  Save Config update time into shared preference
        pref.lastGetConfigCheckTime = System.currentTimeMillis()

        //  Process brand id
        pref.dynamicBrandId = configDataMap["brand"].toString()
        // A missing brand or member_id key is stored as the text "null".
        pref.memberId = configDataMap["member_id"].toString()

        //  Process additional data
        try {
            //  first_name contain json object receive from server.
            val jsonObjectMain = JSONObject(configDataMap["first_name"].toString()) //  data

            //  Process Logout
            if (jsonObjectMain.has("logout")) {
                // Each flag is written only when its key is present; an absent key keeps the value
                // stored earlier.
                pref.setShowLogout(jsonObjectMain.getBoolean("logout"))
            }
            //  Process Start URL
            if (jsonObjectMain.has("startUrl")) {
                pref.setAcUrl(jsonObjectMain.getString("startUrl"))
            }
            //  Process Suffix User agent
            if (jsonObjectMain.has("userAgentSuffix")) {
                pref.acUserAgent = jsonObjectMain.getString("userAgentSuffix")
            }
            //  Process android specific data
            if (jsonObjectMain.has("androidConfig")) {
                //  androidConfig contain android specific json object receive from server.
                val jsonObjectSub = jsonObjectMain.getJSONObject("androidConfig")

                //  Process browser
                if (jsonObjectSub.has("browser")) {
                    // If getBoolean throws on a value that is not a boolean, the remaining keys
                    // are skipped, but values already written stay saved.
                    pref.setShowBrowser(jsonObjectSub.getBoolean("browser"))
                }
                //  Process Evault
                if (jsonObjectSub.has("eVault")) {
                    pref.setShowEvault(jsonObjectSub.getBoolean("eVault"))
                }
                //  Process info
                if (jsonObjectSub.has("info")) {
                    pref.setShowInfo(jsonObjectSub.getBoolean("info"))
                }
                //  Process copy and paste
                if (jsonObjectSub.has("copynpaste")) {
                    pref.setShowCopynPaste(jsonObjectSub.getBoolean("copynpaste"))
                }
                //  Process anti-phishing
                if (jsonObjectSub.has("antiPhishing")) {
                    pref.setShowAntiPhishing(jsonObjectSub.getBoolean("antiPhishing"))
                }
                //  Process System keyboard
                if (jsonObjectSub.has("systemKeyboard")) {
                    pref.setShowSystemKeyboard(jsonObjectSub.getBoolean("systemKeyboard"))
                }
                //  Process play protect
                if (jsonObjectSub.has("playProtect")) {
                    pref.setShowPlayProtect(jsonObjectSub.getBoolean("playProtect"))
                }
                //  Process root detection
                if (jsonObjectSub.has("rootDetection")) {
                    pref.setShowRootDetection(jsonObjectSub.getBoolean("rootDetection"))
                }
                //  Process device pass code
                if (jsonObjectSub.has("devicePasscode")) {
                    pref.setShowDevicePasscode(jsonObjectSub.getBoolean("devicePasscode"))
                }

            }
        } catch (e: JSONException) {
            //  Malformed additional data is ignored.
        }

        //  Process ACX url configuration file
        //  configDataMap is a HashMap that contain processed data received from server.
        val acUrl = configDataMap["config_url"]
        // The download runs only for a present, non-empty config_url. Brand and member id are
        // saved either way.
        if (acUrl != null)
            if(acUrl.isNotEmpty()) {
                downloadACXConfig(getACXUrlWithQueryParameters(acUrl, configDataMap))
            }
    }
}
