package com.talrador.mobilesecurity

import org.junit.Test

/**
 * The app's start (not one of the tests): runs the manifest's launcher activity under Robolectric,
 * with the stand-in vendor server, and prints what the screen shows.
 * Run it with: mvn test -Dtest=AppStart
 */
class AppStart : AppTestBase() {

    @Test
    fun start() {
        val screen = startApp()
        idle()
        println("Screen: " + screen.javaClass.name)
        texts(screen.window.decorView).forEach { println("  $it") }
    }
}
