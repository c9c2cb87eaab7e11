/*
 * Runs the home screen, NotificationAct, against a test server started per test on a free port: it
 * must list the server's notifications in order, open each section, return to the dashboard on
 * back and log out only after confirming, and cope with ads on, an error status and no network.
 */
package com.mivelin.pixatoon

import android.net.ConnectivityManager
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.mivelin.pixatoon.cartoon.activity.NotificationAct
import com.mivelin.pixatoon.cartoon.helper.AppConfig
import com.mivelin.pixatoon.cartoon.helper.TaskCounter
import com.mivelin.pixatoon.cartoon.helper.UserSession
import com.photoseff.effects.R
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
import server.StandInServer

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * Each test gets its own server, and stop shuts it after the test.
     */
    private val server: StandInServer = AppHost.startServer()

    @After
    fun stop() = server.stop()

    /**
     * Consumes the next started intent and gives the last segment of its class name, or null when
     * nothing was started.
     */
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
        // Waits until the adapter has one row per notification; settle gives false after about ten
        // seconds.
        assertTrue(AppHost.settle { list.adapter?.count == expected.length() })
        for (i in 0 until expected.length()) {
            val row = list.adapter.getView(i, null, list)
            assertEquals(expected.getJSONObject(i).getString("title"), row.findViewById<TextView>(R.id.txt_title).text)
            assertEquals(expected.getJSONObject(i).getString("message"), row.findViewById<TextView>(R.id.txt_message).text)
        }
        mapOf(R.id.wallet to "WalletActivity", R.id.task to "BonusTask", R.id.group to "GroupActivity",
            R.id.history to "HistoryActivity").forEach { (id, screen) ->
            home.findViewById<View>(id).performClick()
            // opened consumes each intent, so every check sees only its own tap.
            assertEquals(screen, opened())
        }
        home.onBackPressed()
        assertEquals("DashboardActivity", opened())
        home.findViewById<View>(R.id.img_logout).performClick()
        // Declining must close the dialog and leave the session logged in.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnno).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(session.isLoggedIn())
        home.findViewById<View>(R.id.img_logout).performClick()
        // Confirming must clear the session, open login and finish home.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnyes).performClick()
        assertFalse(session.isLoggedIn())
        assertEquals("", session.getUserId())
        assertEquals("LoginActivity", opened())
        assertTrue(home.isFinishing)
    }

    @Test
    fun homeCopesWithAdsErrorStatusAndNoNetwork() {
        val app = RuntimeEnvironment.getApplication()
        UserSession(app).run { setLoggedIn(true); setUid("U1") }
        // With ads enabled the first open marks the ad shown, and the notifications load all the same.
        AppConfig.instance.adEnabled = true
        // adEnabled lives on the shared singleton, so finally switches it off even when an
        // assertion fails.
        try {
            val list = Robolectric.buildActivity(NotificationAct::class.java).setup().get().findViewById<ListView>(R.id.list_news)
            assertTrue(AppHost.settle { list.adapter != null })
            assertTrue(TaskCounter(app).isShown)
        } finally {
            AppConfig.instance.adEnabled = false
        }
        // The stand-in answers 404 under a path it does not serve: an error status has no body.
        System.setProperty("pixatoon.baseUrl", server.baseUrl() + "missing/")
        val home = Robolectric.buildActivity(NotificationAct::class.java).setup().get()
        assertTrue(AppHost.settle { !ShadowDialog.getLatestDialog().isShowing })
        // On an error status no adapter may be set.
        assertNull(home.findViewById<ListView>(R.id.list_news).adapter)
        // Offline, the taps that go through the ad manager open nothing.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val offline = Robolectric.buildActivity(NotificationAct::class.java).setup().get()
        for (id in listOf(R.id.wallet, R.id.task, R.id.group)) offline.findViewById<View>(id).performClick()
        // History is left out of these taps; none of the three may start anything.
        assertNull(opened())
    }
}
