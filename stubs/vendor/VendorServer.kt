// Stand-in for the vendor's mobile server and phishing-check server; it serves this machine only (127.0.0.1:443).
package vendor

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/**
 * One HTTPS server for both host names (mobile.vendor.example and phishlock.vendor.example),
 * routed by path only. Members come from stubs/members.json, the phishing list from
 * stubs/phishing_urls.txt (both read on each request); registrations and subscriptions live in memory.
 * Paths are relative to the project folder.
 */
class VendorServer(private val keystore: String = "stubs/vendor.p12") {
    /** hwid -> member_id of the devices registered since this server was made. */
    val registrations: MutableMap<String, String> = ConcurrentHashMap()

    /** member_id -> brand, filled by the subscribe call (/set_config.php). */
    private val subscriptions: MutableMap<String, String> = ConcurrentHashMap()

    private var server: HttpsServer? = null

    /** Binds 127.0.0.1:443 with the certificate in [keystore] (PKCS12, password "changeit"). */
    fun start(): VendorServer {
        if (server != null) return this
        val password = "changeit".toCharArray()
        // Loaded through a stream of our own, never through KeyStore's class.
        val store = KeyStore.getInstance("PKCS12")
        FileInputStream(File(keystore)).use { store.load(it, password) }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        kmf.init(store, password)
        val ssl = SSLContext.getInstance("TLS")
        ssl.init(kmf.keyManagers, null, null)

        val s = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0)
        s.setHttpsConfigurator(HttpsConfigurator(ssl))
        s.createContext("/") { exchange -> handle(exchange) }
        s.start()
        server = s
        return this
    }

    /** Stops at once and frees the port. */
    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(ex: HttpExchange) {
        try {
            val q = query(ex.requestURI.rawQuery)
            val path = ex.requestURI.path ?: ""
            when {
                path == "/register.php" -> sendJson(ex, register(q))
                path == "/get_config.php" -> sendJson(ex, getConfig(q))
                path == "/set_config.php" -> sendJson(ex, subscribe(q))
                path.startsWith("/acx/") && path.length > "/acx/".length ->
                    send(ex, 200, "text/plain", "brand=${q["brand"] ?: ""}\nmember_id=${q["member_id"] ?: ""}\n")
                path == "/checkurl" -> {
                    val url = q["url"] ?: ""
                    send(ex, 200, "text/plain", (if (url in phishingUrls()) "1 " else "0 ") + url)
                }
                else -> send(ex, 404, "text/plain", "Not found")
            }
        } catch (e: Exception) {
            try { send(ex, 500, "text/plain", e.toString()) } catch (ignored: Exception) { }
        } finally {
            ex.close()
        }
    }

    private fun register(q: Map<String, String>): JSONObject {
        val hwid = q["hwid"] ?: ""
        if (q["action"] == "deregister") {
            return if (registrations.remove(hwid) != null) ok() else fail(3, "Device is not registered")
        }
        val email = q["email"] ?: ""
        val code = q["membership_number"] ?: ""
        val member = members().firstOrNull {
            it.optString("email").equals(email, ignoreCase = true) && it.optString("code") == code
        } ?: return fail(2, "Email address or membership code is wrong")
        val memberId = member.getString("member_id")
        registrations[hwid] = memberId
        return ok().put("member_id", memberId)
    }

    private fun getConfig(q: Map<String, String>): JSONObject {
        val memberId = registrations[q["hwid"] ?: ""] ?: return fail(3, "No licence for this device")
        val member = members().firstOrNull { it.optString("member_id") == memberId }
            ?: return fail(3, "No licence for this device")
        val brand = member.getString("brand")
        return ok()
            .put("brand", brand)
            .put("member_id", memberId)
            .put("first_name", member.getJSONObject("config"))
            .put("config_url", "https://mobile.vendor.example/acx/${brand}.acx")
    }

    private fun subscribe(q: Map<String, String>): JSONObject {
        val memberId = q["member_id"] ?: ""
        if (members().none { it.optString("member_id") == memberId }) return fail(4, "Unknown member")
        subscriptions[memberId] = q["brand"] ?: ""
        return ok()
    }

    private fun members(): List<JSONObject> {
        val array = JSONArray(File("stubs/members.json").readText(Charsets.UTF_8))
        return (0 until array.length()).map { array.getJSONObject(it) }
    }

    private fun phishingUrls(): Set<String> =
        File("stubs/phishing_urls.txt").readLines(Charsets.UTF_8).map { it.trim() }.filter { it.isNotEmpty() }.toSet()

    private fun ok(): JSONObject = JSONObject().put("result", "ok")

    private fun fail(code: Int, message: String): JSONObject =
        JSONObject().put("result", "error").put("code", code).put("message", message)

    private fun query(raw: String?): Map<String, String> {
        val params = HashMap<String, String>()
        for (pair in (raw ?: "").split("&")) {
            if (pair.isEmpty()) continue
            val i = pair.indexOf('=')
            if (i < 0) {
                params[decode(pair)] = ""
            } else {
                params[decode(pair.substring(0, i))] = decode(pair.substring(i + 1))
            }
        }
        return params
    }

    private fun decode(s: String): String = URLDecoder.decode(s, "UTF-8")

    private fun sendJson(ex: HttpExchange, body: JSONObject) = send(ex, 200, "application/json", body.toString())

    private fun send(ex: HttpExchange, status: Int, type: String, body: String) {
        val bytes = body.toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}
