package com.mivelin.pixatoon

import android.app.Activity
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.google.gson.JsonParser
import com.mivelin.pixatoon.cartoon.activity.GroupActivity
import com.mivelin.pixatoon.cartoon.activity.HistoryActivity
import com.mivelin.pixatoon.cartoon.activity.LoginActivity
import com.mivelin.pixatoon.cartoon.activity.NotificationAct
import com.mivelin.pixatoon.cartoon.activity.WalletActivity
import com.mivelin.pixatoon.cartoon.helper.UserSession
import com.photoseff.effects.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import com.sun.net.httpserver.HttpServer
import androidx.appcompat.app.AppCompatActivity
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class TeamHistoryTest {
    private val server = AppHost.startServer()
    private val session = UserSession(RuntimeEnvironment.getApplication())

    @After
    fun stop() = server.stop()

    private fun post(path: String, body: String, type: String = "application/json"): String {
        val c = URL(server.baseUrl() + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", type)
        c.outputStream.use { it.write(body.toByteArray()) }
        return c.inputStream.bufferedReader().readText()
    }

    /** Registers a user with the seed user's code and returns the new uid. */
    private fun register(name: String, mobile: String): String {
        val form = "refcode=PIXA01&name=$name&password=pw1234&imei=1&mobile=$mobile&alterkey=k&pkg=p"
        return JsonParser.parseString(post("register", form, "application/x-www-form-urlencoded"))
            .asJsonObject["uid"].asString
    }

    private fun <T : Activity> open(type: Class<T>, uid: String): T {
        session.setLoggedIn(true)
        session.setUid(uid)
        return Robolectric.buildActivity(type).setup().get()
    }

    /** Waits for [listId] to show [rows] rows and returns each row's texts. */
    private fun rows(a: Activity, listId: Int, rows: Int, vararg ids: Int): List<List<String>> {
        val list = a.findViewById<ListView>(listId)
        assertTrue(AppHost.settle { list.adapter?.count == rows && list.childCount == rows })
        return (0 until rows).map { i -> ids.map { list.getChildAt(i).findViewById<TextView>(it).text.toString() } }
    }

    @Test
    fun historyListsRecharges() {
        post("recharge", """{"uid":"U1","enamt":"10"}""")
        post("recharge", """{"uid":"U1","enamt":"25"}""")
        val a = open(HistoryActivity::class.java, "U1")
        val rows = rows(a, R.id.list_his, 2, R.id.txt_amount, R.id.txt_status)
        assertEquals(listOf(listOf("10", "Pending"), listOf("25", "Pending")), rows)
    }

    @Test
    fun teamListsReferredUsers() {
        register("Asha", "9111111111")
        register("Ravi", "9222222222")
        val a = open(GroupActivity::class.java, "U1")
        val rows = rows(a, R.id.list_group, 2, R.id.txt_name, R.id.txt_mobile)
        assertEquals(listOf(listOf("Asha", "9111111111"), listOf("Ravi", "9222222222")), rows)
        // A recreated view loads the team again and shows it once.
        val fragments = (a as AppCompatActivity).supportFragmentManager
        val team = fragments.fragments.first()
        fragments.beginTransaction().detach(team).commitNow()
        fragments.beginTransaction().attach(team).commitNow()
        assertEquals(rows, rows(a, R.id.list_group, 2, R.id.txt_name, R.id.txt_mobile))
    }

    @Test
    fun newUserSeesEmptyViews() {
        val uid = register("Neha", "9333333333")
        for ((type, listId) in listOf(HistoryActivity::class.java to R.id.list_his, GroupActivity::class.java to R.id.list_group)) {
            val a = open(type, uid)
            val empty = a.findViewById<View>(R.id.li_empty)
            assertTrue(AppHost.settle { empty.visibility == View.VISIBLE })
            assertEquals(View.GONE, a.findViewById<View>(listId).visibility)
        }
    }

    @Test
    fun unknownUserSignsOut() {
        for (type in listOf(HistoryActivity::class.java, GroupActivity::class.java)) {
            open(type, "01")
            assertEquals(LoginActivity::class.java.name, AppHost.started())
            assertEquals("", session.getUserId())
        }
    }

    private val fragmentScreens = listOf(HistoryActivity::class.java, GroupActivity::class.java, WalletActivity::class.java)

    @Test
    fun errorStatusLeavesScreensOpen() {
        // The stand-in answers 404 under a path it does not serve: an error status has no body.
        System.setProperty("pixatoon.baseUrl", server.baseUrl() + "missing/")
        for (type in fragmentScreens) {
            val a = open(type, "U1")
            assertTrue(type.simpleName, AppHost.settle { !ShadowDialog.getLatestDialog().isShowing })
            assertFalse(a.isFinishing)
        }
    }

    @Test
    fun signOutReplyAfterLeavingIsIgnored() {
        val left = CountDownLatch(1)
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        http.createContext("/") {
            left.await()
            it.sendResponseHeaders(200, 0)
            it.responseBody.use { body -> body.write("""{"ex":"01"}""".toByteArray()) }
        }
        http.start()
        System.setProperty("pixatoon.baseUrl", "http://localhost:${http.address.port}/")
        session.setUid("U1")
        for (type in fragmentScreens) Robolectric.buildActivity(type).setup().pause().stop().destroy()
        left.countDown()
        assertTrue(AppHost.settle { ShadowDialog.getShownDialogs().none { it.isShowing } })
        http.stop(0)
    }

    @Test
    fun titleAndBackLeadToNotifications() {
        for ((type, title) in listOf(HistoryActivity::class.java to "History", GroupActivity::class.java to "Team")) {
            val a = open(type, "U1")
            assertEquals(title, a.findViewById<TextView>(R.id.tv_name).text.toString())
            a.findViewById<View>(R.id.img_back).performClick()
            assertEquals(NotificationAct::class.java.name, AppHost.started())
            open(type, "U1").onBackPressed()
            assertEquals(NotificationAct::class.java.name, AppHost.started())
        }
    }
}
