/*
 * Drives WalletActivity under Robolectric against the server that AppHost starts, logging a uid
 * into UserSession before each launch. The tests check the loaded balance, the empty-amount toast,
 * the reply dialog of each recharge and the balance reloaded after it, and where back presses and
 * an unknown uid lead.
 */
package com.mivelin.pixatoon

import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.mivelin.pixatoon.cartoon.activity.LoginActivity
import com.mivelin.pixatoon.cartoon.activity.NotificationAct
import com.mivelin.pixatoon.cartoon.activity.WalletActivity
import com.mivelin.pixatoon.cartoon.helper.UserSession
import com.photoseff.effects.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WalletTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh server with its seeded
     * balances, which stop closes afterwards.
     */
    private val server = AppHost.startServer()
    private val session = UserSession(RuntimeEnvironment.getApplication())

    @After
    fun stop() = server.stop()

    private fun open(uid: String): WalletActivity {
        session.setLoggedIn(true)
        session.setUid(uid)
        return Robolectric.buildActivity(WalletActivity::class.java).setup().get()
    }

    private fun WalletActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Recharges [amount], checks the reply shown, presses OK and returns the reloaded balance. */
    private fun WalletActivity.recharge(amount: String, reply: String): String {
        // Keeping the dialog shown before the click lets settle wait for a new one instead of
        // reading the reply of an earlier recharge.
        val before = ShadowDialog.getLatestDialog()
        findViewById<TextView>(R.id.edt_amount).text = amount
        findViewById<TextView>(R.id.btn_recahrge).performClick()
        var d: Dialog? = null
        assertTrue(AppHost.settle { d = ShadowDialog.getLatestDialog(); d != before && d?.findViewById<TextView>(R.id.responcetext) != null })
        assertEquals(reply, d!!.findViewById<TextView>(R.id.responcetext).text.toString())
        findViewById<TextView>(R.id.txt_bal).text = "" // so the reload after OK can be seen
        d!!.findViewById<TextView>(R.id.btnconfirm).performClick()
        assertTrue(AppHost.settle { text(R.id.txt_bal) != "" })
        return text(R.id.txt_bal)
    }

    @Test
    fun walletShowsBalanceAndRecharges() {
        val a = open("U1")
        assertTrue(AppHost.settle { a.text(R.id.txt_bal) == "100" })
        assertTrue(a.text(R.id.edt_instruction).startsWith("Recharge any amount up to your balance"))
        a.findViewById<TextView>(R.id.btn_recahrge).performClick()
        assertEquals("Enter Amount", ShadowToast.getTextOfLatestToast())
        // 30 taken from 100 leaves 70; the request for 500 then exceeds that 70 and is refused, so
        // the reloaded balance stays 70.
        assertEquals("70", a.recharge("30", "Recharge request of 30 submitted"))
        assertEquals("70", a.recharge("500", "Insufficient balance"))
    }

    @Test
    fun walletBackLeadsToNotificationsAndUnknownUserSignsOut() {
        val a = open("U1")
        a.findViewById<View>(R.id.img_back).performClick()
        assertEquals(NotificationAct::class.java.name, AppHost.started())
        open("U1").onBackPressed()
        assertEquals(NotificationAct::class.java.name, AppHost.started())
        // The uid 01 is expected to match no user, so the activity should sign out, clear the
        // stored uid and open LoginActivity.
        open("01")
        assertEquals(LoginActivity::class.java.name, AppHost.started())
        assertEquals("", session.getUserId())
    }
}
