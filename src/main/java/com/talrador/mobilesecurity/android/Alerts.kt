package com.talrador.mobilesecurity.android

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog

/**
 * Alerts and the one progress dialog that the app shows at a time.
 */
object Alerts {

    private var progress: ProgressDialog? = null

    fun showAlert(activity: Activity, message: String) {
        showAlert(activity, message, null, "OK", null, null, null)
    }

    /**
     * Buttons whose text is null are left out; the positive one calls the listener.
     */
    fun showAlert(activity: Activity, message: String, title: String?, positiveText: String?,
                  negativeText: String?, neutralText: String?, listener: DialogPositiveClickListener?) {
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setTitle(title)
            .setPositiveButton(positiveText) { _, _ -> listener?.onPositiveClick() }
            .setNegativeButton(negativeText, null)
            .setNeutralButton(neutralText, null)
            .show()
    }

    fun showProgress(activity: Activity, message: String) {
        hideProgress()
        progress = ProgressDialog.show(activity, null, message, true, false)
    }

    fun hideProgress() {
        progress?.dismiss()
        progress = null
    }
}
