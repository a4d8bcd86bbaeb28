package com.talrador.mobilesecurity

import android.app.KeyguardManager
import android.content.Context

object MSDeviceSecurityCheckHelper {

    /**
     * True when the lock screen is secured by a PIN, pattern or password.
     */
    fun isDeviceProtected(context: Context): Boolean =
        (context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).isDeviceSecure
}
