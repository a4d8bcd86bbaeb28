package com.talrador.mobilesecurity

import android.content.Context

import playservices.PlayProtect

/**
 * Play Protect's "verify apps" setting, which Google Play services keeps; the answers come back on
 * the main thread.
 */
object MSVerifyAppCheckHelper {

    fun isVerifyAppCheckEnabled(context: Context, listener: VerifyAppCheckStatusListener) {
        PlayProtect.isVerifyAppsEnabled(context) { listener.onVerifyAppCheckStatusComplete(it) }
    }

    fun enableVerifyAppCheck(context: Context, listener: VerifyAppCheckEnableListener) {
        PlayProtect.enableVerifyApps(context) { listener.onEnableVerifyAppCheckComplete(it) }
    }
}
