package com.talrador.mobilesecurity

/**
 * Receives Play Protect's "verify apps" state from MSVerifyAppCheckHelper.isVerifyAppCheckEnabled.
 */
interface VerifyAppCheckStatusListener {
    fun onVerifyAppCheckStatusError()
    fun onVerifyAppCheckStatusComplete(isEnabled: Boolean)
}

/**
 * Receives the outcome of MSVerifyAppCheckHelper.enableVerifyAppCheck.
 */
interface VerifyAppCheckEnableListener {
    fun onEnableVerifyAppCheckError()
    fun onEnableVerifyAppCheckComplete(isEnabled: Boolean)
}
