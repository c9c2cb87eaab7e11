package com.mivelin.pixatoon

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StandInServer
import java.io.File

/**
 * The host's part of a run under Robolectric: the server stand-in on this machine, the main looper
 * pumped while the app works off the main thread, and started activities brought up as Android would.
 */
object AppHost {
    fun startServer(): StandInServer {
        val server = StandInServer(0)
        server.start()
        System.setProperty("pixatoon.baseUrl", server.baseUrl())
        System.setProperty("pixatoon.storeUrl", server.storeUrl())
        return server
    }

    /** Pumps the main looper until [done] holds or about ten seconds have passed. */
    fun settle(done: () -> Boolean = { false }): Boolean {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(50)
        }
        return done()
    }

    /** The next activity the app started, if any, without bringing it up. */
    fun nextIntent(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** Waits for the app to start a screen of its own and gives its class name; other intents are passed over. */
    fun started(): String? {
        var name: String? = null
        settle { name = nextIntent()?.component?.className; name != null }
        return name
    }

    /** Brings up the activity that [intent] names, as the system would. */
    fun <T : Activity> launch(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Waits for the app to start an activity and brings it up. */
    fun <T : Activity> follow(): T {
        var intent: Intent? = null
        check(settle { intent = nextIntent(); intent != null }) { "no activity was started" }
        return launch(intent!!)
    }

    fun screenshot(view: View, file: File) {
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
