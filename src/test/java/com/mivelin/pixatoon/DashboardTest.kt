/*
 * Drives the dashboard under Robolectric: its buttons must start the main, login, album, market
 * and share intents, back must ask before closing, rate must toast when no app can view the market
 * link, share text must carry the referral code only when logged in, and refusing either
 * permission must finish it.
 */
package com.mivelin.pixatoon

import android.Manifest
import android.content.Intent
import android.view.View
import com.mivelin.pixatoon.activity.CloneAlbumActivity
import com.mivelin.pixatoon.activity.DashboardActivity
import com.mivelin.pixatoon.activity.MainActivity
import com.mivelin.pixatoon.cartoon.activity.LoginActivity
import com.mivelin.pixatoon.cartoon.helper.UserSession
import com.photoseff.effects.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    private val app = RuntimeEnvironment.getApplication()

    private val perms = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    private fun dashboard() = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()

    /**
     * Clicks, runs the main looper once, since the condition holds at once, and returns the next
     * started intent, or null.
     */
    private fun DashboardActivity.tap(id: Int): Intent? {
        findViewById<View>(id).performClick()
        AppHost.settle { true }
        return AppHost.nextIntent()
    }

    @Test
    fun buttonsReachTheirScreens() {
        val a = dashboard()
        // Creating the dashboard must request permissions with request code 2.
        assertEquals(2, shadowOf(a).lastRequestedPermission.requestCode)
        for ((id, screen) in listOf(R.id.rl_start to MainActivity::class, R.id.txt_more to LoginActivity::class,
                R.id.rl_album to CloneAlbumActivity::class)) {
            assertEquals(screen.java.name, a.tap(id)!!.component!!.className)
        }
        val market = a.tap(R.id.rl_rate_us)!!
        assertEquals(Intent.ACTION_VIEW, market.action)
        assertEquals("market://details?id=com.photoseff.effects", market.dataString)
        val share = a.tap(R.id.txt_share)!!
        assertEquals(Intent.ACTION_SEND to "text/plain", share.action to share.type)
        // Back opens a dialog: stay must close it and keep the screen, exit must finish it.
        a.onBackPressed()
        val stay = ShadowDialog.getLatestDialog()
        stay.findViewById<View>(R.id.btn_stay).performClick()
        assertFalse(stay.isShowing || a.isFinishing)
        a.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_exit).performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun rateToastsWithoutMarketApp() {
        shadowOf(app).grantPermissions(*perms)
        // Makes starting an intent that no activity resolves throw ActivityNotFoundException, so
        // nothing is recorded and the dashboard must toast instead.
        shadowOf(app).checkActivities(true)
        assertEquals(null, dashboard().tap(R.id.rl_rate_us))
        // The expected text begins with a space.
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shareCarriesReferralCodeOnlyWhenSignedIn() {
        // Builds a new dashboard on each call and reads the shared text.
        fun shared() = dashboard().tap(R.id.txt_share)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(shared().startsWith(" I Just Love this App:"))
        UserSession(app).run { setLoggedIn(true); setRefCode("PIXA01") }
        assertTrue(shared().startsWith("Here is my referal code, PIXA01 I Just Love this App:"))
    }

    @Test
    fun refusedPermissionClosesDashboard() {
        val a = dashboard()
        // 0 is PERMISSION_GRANTED and -1 PERMISSION_DENIED; a denial in either slot must finish
        // the screen.
        a.onRequestPermissionsResult(2, perms, intArrayOf(0, 0))
        assertFalse(a.isFinishing)
        a.onRequestPermissionsResult(2, perms, intArrayOf(0, -1))
        assertTrue(a.isFinishing)
        dashboard().apply { onRequestPermissionsResult(2, perms, intArrayOf(-1, 0)) }.let { assertTrue(it.isFinishing) }
    }
}
