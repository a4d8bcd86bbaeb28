/*
 * Shows one plain text block in the base activity's content area. It holds the app name, the
 * installed versionName and, when the config asks for it, the stored member id followed by the
 * config's suffix. The header and footer bars are hidden by config flags before the text is added.
 */
package com.talrador.mobilesecurity.ui

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView

import com.talrador.mobilesecurity.R
import com.talrador.mobilesecurity.android.PrefManager
import com.talrador.mobilesecurity.config.AppConfig
import com.talrador.mobilesecurity.framework.MSBaseActivity

/**
 * The app's information: its version and, where the build shows it, the member id.
 */
class InformationAC : MSBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appConfig = AppConfig.getInstance()
        if (!appConfig.showAppInfoScreenHeader) hideHeader()
        if (!appConfig.showAppInfoScreenFooter) hideFooter()

        // Reads versionName from the app's own package; with versionName 1.4.0 this gives the app
        // name, a line break, then "Version 1.4.0".
        var info = getString(R.string.app_name) + "\nVersion " + packageManager.getPackageInfo(packageName, 0).versionName
        if (appConfig.showMemberShipId) {
            info += "\nMember ID: " + PrefManager.getInstance(this).memberId + appConfig.membershipNumberSuffix
        }
        val text = TextView(this)
        text.text = info
        // The padding is in raw pixels, not dp, so the gap varies with screen density.
        text.setPadding(32, 32, 32, 32)
        findViewById<FrameLayout>(R.id.baseContent).addView(text)
    }
}
