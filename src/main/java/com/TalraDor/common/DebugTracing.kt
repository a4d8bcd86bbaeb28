/*
 * Writes debug-level log lines through the one shared instance that getInstance hands out.
 */
package com.TalraDor.common

import android.util.Log

class DebugTracing private constructor() {

    fun SBLog(tag: String, message: String) {
        Log.d(tag, message)
    }

    companion object {
        private val instance = DebugTracing()

        @JvmStatic
        fun getInstance(): DebugTracing = instance
    }
}
