package com.talrador.mobilesecurity.android

import android.content.Context

import com.talrador.mobilesecurity.config.AppConfig

import java.util.UUID

/**
 * This device as the servers know it.
 */
class System private constructor(val context: Context) {

    /**
     * This device's id in the current hwid scheme: made once, then kept across calls, restarts and
     * logouts.
     */
    val newDeviceid: String
        get() {
            val store = context.getSharedPreferences("device", Context.MODE_PRIVATE)
            val key = "hwid_v" + AppConfig.CURRENT_HWID_VERSION
            return store.getString(key, null) ?: UUID.randomUUID().toString().also {
                store.edit().putString(key, it).apply()
            }
        }

    companion object {
        @JvmStatic
        fun getInstance(context: Context): System = System(context.applicationContext)
    }
}
