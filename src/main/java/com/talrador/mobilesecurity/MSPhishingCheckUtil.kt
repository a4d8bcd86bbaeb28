package com.talrador.mobilesecurity

import android.os.Handler
import android.os.Message

import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.Reader
import java.io.StringWriter
import java.net.URL
import java.net.URLEncoder

/**
 * Handler() binds to the Looper of the thread that creates this object, so listener callbacks run
 * on that thread, not the worker.
 */
class MSPhishingCheckUtil(val mPhishingCheckListener: PhishingCheckListener) : Handler() {

    fun checkUrl(url: String) {
        // Encoded before the worker starts so the URL can sit inside the url= query parameter,
        // e.g. "a b&c" becomes "a+b%26c".
        var encodedUrl = URLEncoder.encode(url, "UTF-8")
        Thread(Runnable {
            // Code 1001 carries the raw reply back through the handler so handleMessage, not the
            // worker thread, calls the listener.
            obtainMessage(1001, performCheckUrl(encodedUrl)).sendToTarget()
        }).start()
    }

    private fun performCheckUrl(encodedUrl: String): String {
        var result: String = ""

        var phishLockCheckUrl = URL("https://phishlock.vendor.example/checkurl?url=" + encodedUrl +
                "&variant=mobile&toplevel=yes")

        try {
            val conn = phishLockCheckUrl.openConnection()
            result = convertStreamToString(BufferedInputStream(conn.getInputStream()))
        } catch(e: IOException) {
            // Maps any network failure to the same "<code> <text>" form handleMessage splits on,
            // with code 3.
            result = "3 ${e.message}" // 3 means error, 1 means phishing
        }
        return result
    }


    private fun convertStreamToString(istream: InputStream?): String {
        if (istream != null) {
            val writer: StringWriter = StringWriter()
            val buffer = CharArray(1024)
            // Only the input stream itself is closed once reading is done
            istream.use { stream ->
                val reader: Reader = BufferedReader(InputStreamReader(stream, "UTF-8"))
                var n: Int
                // read returns up to 1024 chars per pass and -1 at end of stream; only the n chars
                // read are copied.
                while (reader.read(buffer).also { n = it } != -1) {
                    writer.write(buffer, 0, n)
                }
            }

            return writer.toString()
        } else {
            return ""
        }
    }

    override fun handleMessage(msg: Message) {
        var result = msg.obj as String


        // An empty reply goes to the error callback with no message; otherwise code 3, or a reply
        // that starts with no number, is an error and any other code is a result, phishing only
        // when it is 1. A code without text gives an empty url.
        if (result.length > 0) {
            var resultSplit = result.split(" ")

            var resultCode = resultSplit[0].toIntOrNull() ?: 3

            if(resultCode != 3) {
                mPhishingCheckListener.onPhishincCheckComplete(resultCode == 1, resultSplit.getOrElse(1) { "" })
            }
            else {
                mPhishingCheckListener.onPhishingCheckError("Network Error")
            }

        } else {
            mPhishingCheckListener.onPhishingCheckError()
        }
    }

}
