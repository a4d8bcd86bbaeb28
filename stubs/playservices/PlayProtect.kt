// Stand-in for Google Play services' Play Protect ("verify apps") setting, which no registry serves and which can't run here.
package playservices

import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * Keeps the on/off state itself and answers on the main thread, as Play services answers its callers.
 */
object PlayProtect {

    private const val VERIFY_APPS = "verify_apps"

    fun isVerifyAppsEnabled(context: Context, onResult: (Boolean) -> Unit) {
        val enabled = state(context).getBoolean(VERIFY_APPS, false)
        Handler(Looper.getMainLooper()).post { onResult(enabled) }
    }

    /**
     * Turns verify apps on, as a user accepting Play services' prompt does.
     */
    fun enableVerifyApps(context: Context, onResult: (Boolean) -> Unit) {
        state(context).edit().putBoolean(VERIFY_APPS, true).apply()
        Handler(Looper.getMainLooper()).post { onResult(true) }
    }

    private fun state(context: Context) = context.getSharedPreferences("play_protect", Context.MODE_PRIVATE)
}
