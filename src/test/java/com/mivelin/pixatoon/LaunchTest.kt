package com.mivelin.pixatoon

import android.app.Dialog
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import com.mivelin.pixatoon.activity.DashboardActivity
import com.mivelin.pixatoon.activity.Splash_Screen
import com.mivelin.pixatoon.config.AdIds
import com.photoseff.effects.R
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.StandInServer
import java.security.Permission

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    private lateinit var server: StandInServer
    private lateinit var splashScreen: Splash_Screen

    @Before
    fun setUp() {
        server = AppHost.startServer()
    }

    @After
    fun tearDown() = server.stop()

    /** Runs the splash until it starts an activity or shows a new dialog, and returns that. */
    private fun splash(): Any? {
        val before = ShadowDialog.getLatestDialog()
        splashScreen = Robolectric.buildActivity(Splash_Screen::class.java).setup().get()
        var shown: Any? = null
        AppHost.settle {
            shown = AppHost.nextIntent() ?: ShadowDialog.getLatestDialog()?.takeIf { it !== before && it.isShowing }
            shown != null
        }
        return shown
    }

    private fun Any?.isDashboard() = (this as? Intent)?.component?.className == DashboardActivity::class.java.name

    @Test
    fun splashStoresAdIdsAndOpensDashboard() {
        AdIds.fbBannerId = ""; AdIds.fbInterstitialId = ""; AdIds.bannerId = ""
        AdIds.interstitialId = ""; AdIds.nativeId = ""; AdIds.subscribeId = ""
        assertTrue(splash().isDashboard())
        val ids = JSONObject(javaClass.getResource("/server/standin-data.json")!!.readText())
            .getJSONObject("adIds").getJSONObject("com.photoseff.effects")
        assertEquals(
            listOf("fbBanner", "fbInterstial", "banner", "interstial", "native", "subscribe").map { ids.getString(it) },
            AdIds.run { listOf(fbBannerId, fbInterstitialId, bannerId, interstitialId, nativeId, subscribeId) })
    }

    @Test
    fun newerStoreVersionShowsUpdateDialog() {
        server.setStoreVersion("2.0")
        val dialog = splash() as Dialog
        dialog.findViewById<View>(R.id.btnyes).performClick()
        val market = AppHost.nextIntent()!!
        assertEquals(Intent.ACTION_VIEW, market.action)
        assertEquals("market://details?id=com.photoseff.effects", market.dataString)
        assertFalse(dialog.isShowing)
        // No ends the process with System.exit(0): a security manager stops the exit so the test JVM lives on.
        val no = splash() as Dialog
        System.setSecurityManager(object : SecurityManager() {
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
            override fun checkPermission(perm: Permission) {}
        })
        try {
            assertThrows(SecurityException::class.java) { no.findViewById<View>(R.id.btnno).performClick() }
        } finally {
            System.setSecurityManager(null)
        }
        assertTrue(splashScreen.isFinishing)
    }

    @Test
    fun stoppedServerFallsBackToDashboard() {
        server.stop()
        assertTrue(splash().isDashboard())
    }

    @Test
    fun offlineSplashOpensDashboard() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertTrue(splash().isDashboard())
    }

    @Test
    fun storeVersionComparedPartByPart() {
        for (fallback in listOf(false, true)) {
            // The stand-in answers 404 under a path it does not serve, so the ad-id request fails and the fallback check runs.
            if (fallback) System.setProperty("pixatoon.baseUrl", server.baseUrl() + "missing/")
            for ((store, update) in listOf("0.9" to false, "1.00" to false, "1.01" to true, "1.0.1" to true, "1.0.0" to false)) {
                server.setStoreVersion(store)
                val shown = splash()
                assertTrue("$store, fallback $fallback", if (update) shown is Dialog else shown.isDashboard())
            }
        }
    }
}
