package com.talrador.mobilesecurity.mdm

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

/**
 * The app's security services. While it runs, the services count as selected; the state is stored,
 * so it is known across restarts.
 */
class MyService : Service() {

    override fun onCreate() {
        super.onCreate()
        store(this).edit().putBoolean(RUNNING, true).apply()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    override fun onDestroy() {
        store(this).edit().putBoolean(RUNNING, false).apply()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        private const val RUNNING = "running"

        private fun store(context: Context) = context.getSharedPreferences("services", Context.MODE_PRIVATE)

        fun isRunning(context: Context): Boolean = store(context).getBoolean(RUNNING, false)
    }
}
