package com.talrador.mobilesecurity.core

import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the app's screens: while capture is not enabled, the window is marked secure, so it
 * can't be captured in screenshots or shown on insecure displays.
 */
open class MSAppCompatActivity : AppCompatActivity() {

    open fun isScreenCaptureEnabled(): Boolean = true

    override fun onResume() {
        super.onResume()
        if (isScreenCaptureEnabled()) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }
}
