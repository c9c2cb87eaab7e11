package com.mivelin.pixatoon

import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.mivelin.pixatoon.cartoon.activity.NotificationAct
import com.mivelin.pixatoon.cartoon.helper.UserSession
import com.photoseff.effects.R
import org.json.JSONObject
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
import server.StandInServer

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val server: StandInServer = AppHost.startServer()

    @After
    fun stop() = server.stop()

    private fun opened() = AppHost.nextIntent()?.component?.shortClassName?.substringAfterLast('.')

    @Test
    fun homeListsNotificationsAndReachesEveryScreen() {
        val session = UserSession(RuntimeEnvironment.getApplication())
        session.setLoggedIn(true)
        session.setUid("U1")
        session.setRefCode("PIXA01")
        session.setMobile("9000000000")
        val home = Robolectric.buildActivity(NotificationAct::class.java).setup().get()
        val expected = JSONObject(javaClass.getResource("/server/standin-data.json")!!.readText())
            .getJSONArray("notifications")
        val list = home.findViewById<ListView>(R.id.list_news)
        assertTrue(AppHost.settle { list.adapter?.count == expected.length() })
        for (i in 0 until expected.length()) {
            val row = list.adapter.getView(i, null, list)
            assertEquals(expected.getJSONObject(i).getString("title"), row.findViewById<TextView>(R.id.txt_title).text)
            assertEquals(expected.getJSONObject(i).getString("message"), row.findViewById<TextView>(R.id.txt_message).text)
        }
        mapOf(R.id.wallet to "WalletActivity", R.id.task to "BonusTask", R.id.group to "GroupActivity",
            R.id.history to "HistoryActivity").forEach { (id, screen) ->
            home.findViewById<View>(id).performClick()
            assertEquals(screen, opened())
        }
        home.onBackPressed()
        assertEquals("DashboardActivity", opened())
        home.findViewById<View>(R.id.img_logout).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnno).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(session.isLoggedIn())
        home.findViewById<View>(R.id.img_logout).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnyes).performClick()
        assertFalse(session.isLoggedIn())
        assertEquals("", session.getUserId())
        assertEquals("LoginActivity", opened())
        assertTrue(home.isFinishing)
    }
}
