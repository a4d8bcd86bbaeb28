/*
 * Callback that Alerts.showAlert runs when the user taps an alert's positive button.
 */
package com.talrador.mobilesecurity.android

interface DialogPositiveClickListener {
    fun onPositiveClick()
}
