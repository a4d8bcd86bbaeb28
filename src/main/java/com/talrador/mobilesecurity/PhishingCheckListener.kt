package com.talrador.mobilesecurity

/**
 * Receives the verdict of MSPhishingCheckUtil, on the thread that created the util.
 */
interface PhishingCheckListener {
    fun onPhishincCheckComplete(isPhishingUrl: Boolean, url: String)
    fun onPhishingCheckError()
    fun onPhishingCheckError(errMsg: String)
}
