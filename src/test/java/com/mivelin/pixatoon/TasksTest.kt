package com.mivelin.pixatoon

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import com.mivelin.pixatoon.cartoon.activity.BonusTask
import com.mivelin.pixatoon.cartoon.activity.NotificationAct
import com.mivelin.pixatoon.cartoon.helper.AppConfig
import com.mivelin.pixatoon.cartoon.helper.TaskCounter
import com.mivelin.pixatoon.cartoon.helper.UserSession
import com.photoseff.effects.R
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.StandInServer
import java.net.InetAddress
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class TasksTest {
    private val server: StandInServer = AppHost.startServer()

    @After
    fun stop() = server.stop()

    private fun signIn(uid: String) = UserSession(RuntimeEnvironment.getApplication()).run {
        setLoggedIn(true)
        setUid(uid)
        setRefCode("PIXA01")
        setMobile("9000000000")
    }

    @Test
    fun tasksLoadWithStatusAndOpenTheirScreens() {
        signIn("U1")
        val screen = Robolectric.buildActivity(BonusTask::class.java).setup().get()
        val tasks = JSONObject(javaClass.getResource("/server/standin-data.json")!!.readText()).getJSONArray("tasks")
        val grid = screen.findViewById<GridView>(R.id.bonus_task_data)
        assertTrue(AppHost.settle { grid.adapter?.count == tasks.length() })
        val icons = mapOf("true" to R.drawable.donea, "false" to R.drawable.pending, "reject" to R.drawable.reject)
        val rows = (0 until tasks.length()).map { grid.adapter.getView(it, null, grid) }
        for (i in rows.indices) {
            val task = tasks.getJSONObject(i)
            assertEquals(task.getString("taskName"), rows[i].findViewById<TextView>(R.id.title).text)
            assertEquals(icons[task.getString("isDone")],
                shadowOf(rows[i].findViewById<ImageView>(R.id.img_status).drawable).createdFromResId)
        }
        fun find(test: (JSONObject) -> Boolean) = (0 until tasks.length()).first { test(tasks.getJSONObject(it)) }
        val performable = listOf(
            find { it.getString("isPerform") == "1" && it.getString("adsTask") != "Impression" },
            find { it.getString("isPerform") == "1" && it.getString("adType") == "FB" },
            find { it.getString("isPerform") == "1" && it.getString("adType") == "ADMob" })
        for (i in performable) {
            rows[i].findViewById<View>(R.id.card).performClick()
            var intent = AppHost.nextIntent()
            // Only Impression tasks wait for the interstitial's error callback.
            assertEquals(i == performable[0], intent != null)
            if (intent == null) AppHost.settle { intent = AppHost.nextIntent(); intent != null }
            // A failed ad load closes its spinner.
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
            val task = AppHost.launch<Activity>(intent!!)
            assertEquals("ElevationAct$i", task.javaClass.simpleName)
            assertEquals(tasks.getJSONObject(i).getString("taskName"), task.findViewById<TextView>(R.id.txt_task_name).text)
            task.findViewById<View>(R.id.btn_open).performClick()
            val view = AppHost.nextIntent()!!
            assertEquals(Intent.ACTION_VIEW, view.action)
            assertEquals(tasks.getJSONObject(i).getString("url"), view.dataString)
        }
        rows[find { it.getString("isPerform") == "0" }].findViewById<View>(R.id.card).performClick()
        assertEquals("Please perform one by one task", ShadowToast.getTextOfLatestToast())
        assertEquals(null, AppHost.nextIntent())
        // The bar's back view, like Back, opens the home screen once.
        (screen.findViewById<View>(R.id.titel_web_news).parent as ViewGroup).getChildAt(0).performClick()
        assertEquals(NotificationAct::class.java.name, AppHost.nextIntent()!!.component!!.className)
        assertNull(AppHost.nextIntent())
        screen.onBackPressed()
        assertEquals(NotificationAct::class.java.name, AppHost.nextIntent()!!.component!!.className)
    }

    @Test
    fun taskRequestCarriesTheUser() {
        signIn("U9")
        val grid = Robolectric.buildActivity(BonusTask::class.java).setup().get().findViewById<GridView>(R.id.bonus_task_data)
        assertTrue(AppHost.settle { !ShadowDialog.getLatestDialog().isShowing })
        assertEquals(0, grid.adapter?.count ?: 0)
        signIn("U1")
        TaskCounter(RuntimeEnvironment.getApplication()).storeKey("K1")
        var sent = ""
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        http.createContext("/") {
            sent = it.requestHeaders.getFirst("precise") + " " + String(it.requestBody.readAllBytes())
            it.sendResponseHeaders(200, 2)
            it.responseBody.write("{}".toByteArray())
            it.close()
        }
        http.start()
        System.setProperty("pixatoon.baseUrl", "http://localhost:${http.address.port}/")
        Robolectric.buildActivity(BonusTask::class.java).setup()
        AppHost.settle { sent.isNotEmpty() }
        http.stop(0)
        val (precise, form) = sent.split(" ")
        assertEquals(AppConfig.createSignature("9000000000", "pixatoon-signing-key"), precise)
        assertEquals(setOf("uid=U1", "alterkey=K1"), (form.split("&") - "").toSet())
    }
}
