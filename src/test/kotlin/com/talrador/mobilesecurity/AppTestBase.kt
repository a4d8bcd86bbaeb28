package com.talrador.mobilesecurity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.talrador.mobilesecurity.android.PrefManager
import com.talrador.mobilesecurity.android.System

import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import vendor.VendorServer

/**
 * Runs the app as its users do, from its launcher activity, with the stand-in vendor server on
 * this machine.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {

    lateinit var server: VendorServer
    val app = RuntimeEnvironment.getApplication() as MobileSecurityApplication
    val pref: PrefManager get() = PrefManager.getInstance(app)
    val hwid: String get() = System.getInstance(app).newDeviceid

    @Before
    fun startServer() {
        server = VendorServer().start()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /** The manifest's launcher activity, started through the launcher intent. */
    fun startApp(): Activity = open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    /** A registered device: the server knows its hwid, and the app keeps its member id. */
    fun registerDevice(memberId: String = "M1001") {
        server.registrations[hwid] = memberId
        pref.memberId = memberId
    }

    /** The dashboard of a registered device, once the server's config is saved and shown. */
    fun dashboard(): Activity {
        registerDevice()
        val dashboard = next(startApp())
        waitUntil { pref.dynamicBrandId.isNotEmpty() }
        idle()
        return dashboard
    }

    @Suppress("UNCHECKED_CAST")
    fun open(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    /** Opens the screen that [from] started last. */
    fun next(from: Activity): Activity = open(shadowOf(from).nextStartedActivity!!)

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main thread until the work handed to other threads has come back. */
    fun waitUntil(condition: () -> Boolean) {
        val end = java.lang.System.currentTimeMillis() + 10000
        while (!condition()) {
            check(java.lang.System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            idle()
        }
    }

    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.ifEmpty { view.hint ?: "" }.toString()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
