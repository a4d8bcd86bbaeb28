package com.talrador.mobilesecurity.framework

import android.content.Context

import java.io.File
import java.io.IOException
import java.net.URL

/**
 * Downloads this URL and saves the body in the app's internal storage, named after the last part
 * of the URL's path; returns the saved file, or null when the download failed.
 */
fun URL.saveToInternalStorage(context: Context): File? {
    val file = File(context.filesDir, File(path).name)
    return try {
        openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
        file
    } catch (e: IOException) {
        null
    }
}
