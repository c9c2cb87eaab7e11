package com.mivelin.pixatoon

import android.app.Activity
import android.content.Intent
import com.mivelin.pixatoon.activity.Splash_Screen
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The start: the server stand-in on this machine, then the app from its launcher activity, followed
 * from screen to screen until it settles. Prints the screen shown and saves a screenshot.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val server = AppHost.startServer()
        System.getProperty("storeVersion")?.let(server::setStoreVersion)
        if (System.getProperty("server") == "stopped") server.stop()
        var shown: Activity = Robolectric.buildActivity(Splash_Screen::class.java).setup().get()
        var next: Intent? = null
        // Screens the app opens itself are brought up in turn; other intents (store, share) are left.
        while (AppHost.settle { next = AppHost.nextIntent(); next?.component != null }) {
            shown = AppHost.launch(next!!)
        }
        val file = File(System.getProperty("screenshot", "target/screenshot.png"))
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        AppHost.screenshot((dialog?.window ?: shown.window).decorView, file)
        println("Screen shown: ${shown.javaClass.name}" + if (dialog != null) ", with a dialog open" else "")
        println("Screenshot: ${file.absolutePath}")
        server.stop()
    }
}
