package com.talrador.mobilesecurity

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.provider.Settings

object MSKeyboardCheckHelper {

    /**
     * True when the default input method belongs to a system app; false for a third-party one,
     * or when none can be found.
     */
    fun isSystemKeyboardInUse(context: Context): Boolean {
        val imeId = Settings.Secure.getString(context.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD)
            ?: return false
        return try {
            val info = context.packageManager.getApplicationInfo(imeId.substringBefore('/'), 0)
            info.flags and ApplicationInfo.FLAG_SYSTEM != 0
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
