/*
 * Loads the notification list from the server through Retrofit and, when the network check passes,
 * sets up a banner and the ad listener that routes the bottom bar's wallet, task and team taps to
 * their screens. onCreate starts the request before it binds newsList, and the response callback
 * later fills notifications and sets the list adapter. A response whose ex equals "01" and the
 * logout dialog's yes button both clear sessionManager and restart at LoginActivity. The history
 * tap opens its screen directly, and back goes to DashboardActivity.
 */
package com.mivelin.pixatoon.cartoon.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.mivelin.pixatoon.activity.DashboardActivity
import com.mivelin.pixatoon.adapter.NotificationAdapter
import com.mivelin.pixatoon.config.AdIds
import com.mivelin.pixatoon.api.ApiInterface
import com.mivelin.pixatoon.cartoon.helper.AppConfig
import com.mivelin.pixatoon.cartoon.helper.TaskCounter
import com.mivelin.pixatoon.cartoon.helper.UserSession
import com.mivelin.pixatoon.cartoon.model.NotiResponce
import com.mivelin.pixatoon.listener.AdActionListener
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import com.facebook.ads.AdSettings
import com.facebook.ads.InterstitialAd
import com.google.android.gms.ads.AdView
import com.kaopiz.kprogresshud.KProgressHUD
import com.photoseff.effects.R

/**
 * Shows the notification list and a bottom bar; wallet, task and team taps go through adManager's
 * showAd callback.
 */
class NotificationAct : AppCompatActivity() {
    /**
     * Backing list handed to NotificationAdapter; it is cleared and refilled on each successful
     * response.
     */
    private val notifications = ArrayList<NotiResponce>()
    private lateinit var newsList: ListView


    private lateinit var adsContainer : LinearLayout

    /**
     * Set in onCreate; cleared on an "01" response and on logout confirm.
     */
    private lateinit var sessionManager: UserSession

    /**
     * Its isShown flag is set to true in onCreate only when it was false and ads are enabled.
     */
    private lateinit var adHelper: TaskCounter

    lateinit var adView: AdView
    /**
     * Null until the network check in onCreate passes; it is set at most once per onCreate.
     */
    var adManager : AdIds? = null

    /**
     * Starts the progress display, enqueues getNotifications and handles the outcome
     * asynchronously; onCreate calls it once, and only when the network is available.
     */
    private fun loadNotifications() {
        val progressDialog = KProgressHUD.create(this@NotificationAct)
        progressDialog.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
        progressDialog.setCancellable(false)
        progressDialog.b(resources.getColor(R.color.background))
        progressDialog.a(2)
        progressDialog.a(0.5f)
        progressDialog.c()

        val apiInterface = createApiInterface()
        val call = apiInterface.getNotifications()

        // Both callbacks call progressDialog.a() first, whatever the outcome.
        call.enqueue(object : Callback<NotiResponce> {
            override fun onResponse(call: Call<NotiResponce>, response: Response<NotiResponce>) {
                progressDialog.a()
                // A missing body, as with an error status, leaves the list as it was.
                val result = response.body() ?: return
                // A null ex is the success path; a non-null ex other than "01" (ignoring case) is
                // dropped with no message.
                if (result.ex == null) {
                    try {
                        if (response.code() ==200) {
                            notifications.clear()
                            // Each pass appends one NotiResponce that holds the whole received
                            // list and rebuilds the adapter, so three received items give three
                            // entries in notifications, and the adapter from the last pass stays.
                            // A null notificationlists throws here after notifications was already
                            // cleared, and the catch below swallows it; an empty list leaves
                            // notifications empty and sets no adapter.
                            for (i in result.notificationlists!!.indices) {
                                val news = NotiResponce()
                                news.notificationlists = result.notificationlists!!
                                notifications.add(news)
                                val myAdapter = NotificationAdapter(
                                    this@NotificationAct, R.layout.row_notification,
                                    notifications
                                )
                                newsList.adapter = myAdapter
                            }
                        }
                    } catch (ignored: Exception) {

                    }
                } else {
                    if (result.ex.equals("01", true)) {
                        Toast.makeText(
                            this@NotificationAct, "Something went wrong", Toast.LENGTH_SHORT
                        ).show()
                        // Clears the session, then opens LoginActivity with CLEAR_TOP and NEW_TASK
                        // and finishes, the same steps as the logout dialog's yes button.
                        sessionManager.clearSession()
                        val intent = Intent(this@NotificationAct, LoginActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                        finish()
                    }
                }
            }

            override fun onFailure(call: Call<NotiResponce>, t: Throwable) {
                progressDialog.a()
                call.cancel()
                // Only a failure whose string form matches this exact text, ignoring case, gets a
                // toast; every other failure ends silently after the call is cancelled.
                if (t.toString().equals(
                        "java.net.SocketException: Network is unreachable", true
                    )
                ) {
                    Toast.makeText(this@NotificationAct, "Network is Unrechable", Toast.LENGTH_LONG)
                        .show()
                }
            }
        })
    }

    /**
     * Builds a fresh Retrofit client on each call, with AppConfig's base URL and a Gson converter,
     * and returns the ApiInterface proxy; loadNotifications calls it once per request.
     */
    fun createApiInterface(): ApiInterface {
        val retrofit = Retrofit.Builder()
            .baseUrl(AppConfig.getBaseUrl())
            .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
            .build()
        return retrofit.create(ApiInterface::class.java)

    }

    /**
     * Opens DashboardActivity without calling super or finish, so this activity stays on the back
     * stack under the dashboard; the back image bound at the end of onCreate takes the same path.
     */
    override fun onBackPressed() {

        val dashboard = Intent(this, DashboardActivity::class.java)
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        startActivity(dashboard)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news)
        UserSession(this)
        AdSettings.addTestDevice(getString(R.string.test_device))
        adView = AdView(this)
        adView.setAdUnitId(AdIds.bannerId)
        AdSettings.addTestDevice(getString(R.string.test_device))
        InterstitialAd(this, AdIds.fbInterstitialId)
        adHelper = TaskCounter(this)
        // Set here, before the request whose response may call clearSession.
        sessionManager = UserSession(this)
        // The banner is placed through R.id.li_ads below, not through this field.
        adsContainer = findViewById(R.id.li_ads)

        // Without a network, no request is sent and neither the banner nor adManager is created,
        // but the taps, the logout dialog and the back button below are still bound.
        if (AppConfig.isNetworkAvailable(this)) {
            // With ads enabled, the ad is marked shown once. Notifications load either way.
            if (adHelper.isShown) {
            } else {
                if(AppConfig.instance.adEnabled){
                    adHelper.isShown = true
                }


            }
            loadNotifications()

            // Each branch matches a target ignoring case and starts one screen with the fade
            // transition; a target with no branch starts nothing. The taps below pass "wallet",
            // "task" and "team" to showAd.
            val adListener: AdActionListener = object : AdActionListener {
                override fun onAdAction(adPosition: Int, target: String, targetPart: String) {
                    when {
                        target.equals("task", true) -> {
                            val intent = Intent(this@NotificationAct, BonusTask::class.java)
                            startActivity(intent)
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                        }
                        target.equals("wallet", true) -> {
                            val intent = Intent(this@NotificationAct, WalletActivity::class.java)
                            startActivity(intent)
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                        }
                        target.equals("history", true) -> {
                            val intent = Intent(this@NotificationAct, HistoryActivity::class.java)
                            startActivity(intent)
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                        }
                        target.equals("team", true) -> {
                            val intent = Intent(this@NotificationAct, GroupActivity::class.java)
                            startActivity(intent)
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                        }
                    }
                }

            }

            // adManager receives this listener; the bottom-bar taps reach it through showAd.
            adManager = AdIds(this,adListener)

            // The banner goes into the li_ads container, looked up by id.
            adManager!!.loadBanner(findViewById(R.id.li_ads))

        }
        else{
            Toast.makeText(this,"no internet conncetion",Toast.LENGTH_SHORT).show()
        }



        // These three taps call adManager, which is set only when the network check above passed;
        // without it they do nothing.
        val lWallet = findViewById<LinearLayout>(R.id.wallet)
        lWallet.setOnClickListener {  adManager?.showAd(0,"wallet","0")}

        val lTask = findViewById<LinearLayout>(R.id.task)
        lTask.setOnClickListener {adManager?.showAd(0,"task","0")}

        val lgroup = findViewById<LinearLayout>(R.id.group)
        lgroup.setOnClickListener {adManager?.showAd(0,"team","0")}

        val lHistory= findViewById<LinearLayout>(R.id.history)
        // History opens directly, without showAd, so it works even when adManager is null.
        lHistory.setOnClickListener {
            val intent = Intent(this, HistoryActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }

        val imgLogout = findViewById<ImageView>(R.id.img_logout)
        // Inflates and builds a new confirm dialog on every tap.
        imgLogout.setOnClickListener {
            val dialogView: View = layoutInflater.inflate(R.layout.logout_dialog, null)
            val noButton = dialogView.findViewById<Button>(R.id.btnno)
            val yesButton = dialogView.findViewById<Button>(R.id.btnyes)

            val alert = AlertDialog.Builder(this@NotificationAct)
            alert.setView(dialogView)
            // Not cancellable, so back or an outside tap cannot close it; only the two buttons
            // act.
            alert.setCancelable(false)
            val dialog = alert.create()
            // The transparent window background leaves only the inflated layout's own drawing
            // visible.
            dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
            dialog.show()


            // No just dismisses the dialog and keeps the user here.
            noButton.setOnClickListener(DismissDialogListener(dialog))
            // Yes clears the session, opens LoginActivity with CLEAR_TOP and NEW_TASK, and
            // finishes this activity.
            yesButton.setOnClickListener {
                sessionManager.clearSession()
                val intent = Intent(this@NotificationAct, LoginActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                finish()
            }
        }
        val back= findViewById<ImageView>(R.id.img_back)
        back.setOnClickListener { onBackPressed() }
        // Bound last, yet before any response callback can use it, since Retrofit on Android posts
        // those callbacks to the main thread, where they run only after onCreate returns.
        newsList = findViewById(R.id.list_news)

    }
}
