package com.talrador.mobilesecurity.network

import android.os.Handler
import android.os.Looper

import org.json.JSONException
import org.json.JSONObject

import java.io.IOException
import java.net.URL
import java.net.URLEncoder
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLException
import javax.net.ssl.SSLSocketFactory

/**
 * The callbacks that every view of a mobile-server call has.
 */
interface ServerView {
    fun onNetworkconnectionFailed()
    fun onCertificateInvalid()
}

/**
 * Calls to the mobile server. Each runs off the main thread; its outcome comes back on the main
 * thread. The server answers with a JSON object whose "result" is "ok", or "error" with a "code"
 * and a "message".
 */
object MobileServer {

    /** The error code of the server's answer for a device that has no licence. */
    const val LICENSE_FAILED = 3

    fun request(url: String, params: Map<String, String>, socketFactory: SSLSocketFactory,
                view: ServerView, onReply: (JSONObject) -> Unit) {
        val query = params.entries.joinToString("&") {
            URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8")
        }
        Thread {
            val outcome: () -> Unit = try {
                val connection = URL(url + query).openConnection() as HttpsURLConnection
                connection.sslSocketFactory = socketFactory
                val reply = parse(connection.inputStream.bufferedReader().use { it.readText() })
                ({ onReply(reply) })
            } catch (e: SSLException) {
                ({ view.onCertificateInvalid() })
            } catch (e: IOException) {
                ({ view.onNetworkconnectionFailed() })
            }
            Handler(Looper.getMainLooper()).post(outcome)
        }.start()
    }

    fun isOk(reply: JSONObject) = reply.optString("result") == "ok"

    fun errorCode(reply: JSONObject) = reply.optInt("code", -1)

    /**
     * Hands the server's refusal to [failed], or to [failedWithMessage] where the server said why.
     */
    fun refuse(reply: JSONObject, failed: (Int) -> Unit, failedWithMessage: (Int, String) -> Unit) {
        val message = reply.optString("message")
        if (message.isEmpty()) failed(errorCode(reply)) else failedWithMessage(errorCode(reply), message)
    }

    // A reply that is no JSON object counts as an error without code.
    private fun parse(text: String) = try {
        JSONObject(text)
    } catch (e: JSONException) {
        JSONObject()
    }
}
