/*
 * Shows a grid of bonus tasks fetched from a server and sends the user to a task screen when a row
 * is tapped. On create it sets up a banner, the views and the session helpers. If the network is
 * up and loading isn't blocked, it posts a signed request whose JSON reply fills taskList and
 * rebuilds the grid adapter. TaskAdapter binds each HistoryModel to a row with a status icon. A
 * tap on a performable row copies that row's fields into AppConfig, then either shows an
 * interstitial from one of two ad networks or opens the ElevationAct class numbered by the row
 * position, and the ad paths open that same class once the ad closes or fails.
 */
package com.mivelin.pixatoon.cartoon.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.CountDownTimer
import android.preference.PreferenceManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.GridLayoutAnimationController
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.mivelin.pixatoon.cartoon.helper.AppConfig
import com.mivelin.pixatoon.cartoon.helper.TaskCounter
import com.mivelin.pixatoon.cartoon.helper.UserSession
import com.mivelin.pixatoon.cartoon.model.HistoryModel
import com.mivelin.pixatoon.config.AdIds
import com.mivelin.pixatoon.toast.ToastHelper
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSettings
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.google.android.gms.ads.AdRequest
import com.kaopiz.kprogresshud.KProgressHUD
import com.photoseff.effects.R

import org.json.JSONException
import org.json.JSONObject

@Suppress("NAME_SHADOWING", "DEPRECATION", "PrivatePropertyName")
class BonusTask : androidx.appcompat.app.AppCompatActivity() {
    /**
     * Created on first use by findViewCached; maps view ids to the views already looked up.
     */
    private var viewCache: HashMap<Int, View>? = null
    /**
     * Builds the signature, then, if the network is available, posts the user id and stored key to
     * the task-list endpoint and turns the JSON reply into HistoryModel rows. The progress HUD is
     * dismissed in both the success and the error listener. taskList is only appended to here,
     * never cleared.
     */
    private fun loadTasks(context: Context) {
        val pDialog = KProgressHUD.a(this)
        pDialog.a(KProgressHUD.Style.SPIN_INDETERMINATE)
        pDialog.a(false)
        pDialog.b(resources.getColor(R.color.background))
        pDialog.a(2)
        pDialog.a(0.5f)
        pDialog.c()
        // The signature is computed before the request is built so getHeaders can read it when
        // Volley sends the request; user must already be set, as onCreate does before calling
        // here.
        signature = AppConfig.createSignature(user!!.getUserKey(), K())
        if (AppConfig.isNetworkAvailable(context)) {
            val stringRequest = object : com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, AppConfig.getBaseUrl() + AppConfig.getTaskListEndpoint(), com.android.volley.Response.Listener<String> { response ->
                if (pDialog.b()) pDialog.a()
                Log.d("Response", response)
                try {
                    val jsonObject = JSONObject(response)
                    // appSize is read before the list, so a reply without it throws JSONException
                    // and no task is added, since the catch sits outside the loop.
                    AppConfig.setAppSize(jsonObject.getString("appSize"))
                    val jArrayCompanion = jsonObject.getJSONArray("taskList")
                    if (jArrayCompanion != null) {
                        for (j in 0 until jArrayCompanion.length()) {
                            val Action = jArrayCompanion.getJSONObject(j)
                            // Every field is read with getString, so an entry lacking any key
                            // throws and stops parsing at that entry, while earlier entries stay
                            // in taskList. The JSON key adType fills adsType.
                            val images = HistoryModel()
                            images.adsTask = Action.getString("adsTask")
                            images.levelNo = Action.getString("levelNo")
                            images.seconds = Action.getString("seconds")
                            images.taskOn = Action.getString("taskOn")
                            images.taskName = Action.getString("taskName")
                            images.url = Action.getString("url")
                            images.isDone = Action.getString("isDone")
                            images.adsType= Action.getString("adType")
                            images.taskString = Action.getString("taskString")
                            images.isPerform = Action.getString("isPerform")
                            taskList.add(images)
                            // the grid is rebuilt after every parsed task
                            adapter = TaskAdapter(context, taskList)
                            gridView!!.invalidateViews()
                            gridView!!.adapter = adapter
                            adapter!!.notifyDataSetChanged()
                            // GridLayoutAnimationController takes the column and row delays as
                            // fractions of the animation length, so here each cell starts 0.2 of
                            // the fade-in later than its neighbour.
                            gridView!!.layoutAnimation = GridLayoutAnimationController(AnimationUtils.loadAnimation(context, R.anim.fade_in),0.2f, 0.2f)
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            },
                    com.android.volley.Response.ErrorListener { error ->
                        if (pDialog!!.b()) pDialog.a()
                        Log.d("Error.Response", error.toString())

                    }) {
                // Sent as the POST form body: the user id and the key held by TaskCounter.
                override fun getParams(): Map<String, String> {
                    val params = HashMap<String, String>()
                    params["uid"] = user!!.getUserId()
                    params["alterkey"] = keyStore!!.getStoredKey()
                    return params
                }

                // The signature travels in the precise header; a signature that is still null is
                // sent as the text "null" by Kotlin's toString.
                override fun getHeaders(): Map<String, String> {
                    val params = HashMap<String, String>()
                    params["precise"] = signature.toString()
                    return params
                }
            }
            // DefaultRetryPolicy gets an initial timeout of 0 ms, one retry and a backoff
            // multiplier of 1.0.
            stringRequest.setRetryPolicy(com.android.volley.DefaultRetryPolicy(0, 1, 1.0f))
            // A new queue is made for each call and is stopped by its own finished listener once
            // this request completes.
            com.android.volley.toolbox.Volley.newRequestQueue(context).apply { addRequestFinishedListener<String> { stop() } }.add(stringRequest)
        }
    }

    external fun K(): String

    private var titleText: TextView? = null

    /**
     * Header value for the task request, set at the start of loadTasks.
     */
    var signature: String? = null
    private var user: UserSession? = null
    private var keyStore: TaskCounter? = null
    var adapter: TaskAdapter? = null
    /**
     * Created in TaskAdapter.getView on the first bind and then shared by every row's tap.
     */
    var fbInterstitial: InterstitialAd? = null
    private var adsHelper: AdIds? = null
    var adMobInterstitial: com.google.android.gms.ads.InterstitialAd? = null
/**
 * Click handler for the back button in the layout; it has the same body as onBackPressed.
 */
fun back( view : View) {
    super.onBackPressed()
    val intent = Intent(this@BonusTask, NotificationAct::class.java)
    startActivity(intent)
    overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    finish()
}
    /**
     * Shows a HUD and loads the AdMob interstitial for the tapped row, showing it from onAdLoaded.
     */
    private fun loadAdMob(index: Int) {
        val pDialog = KProgressHUD.a(this)
        pDialog.a(KProgressHUD.Style.SPIN_INDETERMINATE)
        pDialog.a(false)
        pDialog.b(resources.getColor(R.color.background))
        pDialog.a(2)
        pDialog.a(0.5f)
        pDialog.c()

        //set the listener for the interstitial ad
        adMobInterstitial!!.setAdListener(object : com.google.android.gms.ads.AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                if (pDialog.b()) pDialog.a()
                if (adMobInterstitial!!.isLoaded) {
                    adMobInterstitial!!.show()
                }
            }

            override fun onAdFailedToLoad(i: Int) {
                super.onAdFailedToLoad(i)
                if (pDialog.b()) pDialog.a()
                val intent = Intent()
                // The target class name comes from the row index, e.g. index 0 gives
                // ElevationAct0. The same activity also opens when the ad closes.
                intent.setClassName(packageName, "com.mivelin.pixatoon.cartoon.activity.ElevationAct$index")
                startActivity(intent)
            }

            override fun onAdClosed() {
                super.onAdClosed()
                val intent = Intent()
                intent.setClassName(packageName, "com.mivelin.pixatoon.cartoon.activity.ElevationAct$index")
                startActivity(intent)
            }
        })

        //create the add request and load it into the interstitial
        adMobInterstitial!!.loadAd(AdRequest.Builder().addTestDevice(resources.getString(R.string.test_device)).build())
    }

    /**
     * Facebook counterpart of loadAdMob: it shows the ad once loaded and opens ElevationAct
     * followed by the index on dismissal or on error.
     */
    private fun loadFb(index: Int) {
        val hud = KProgressHUD.a(this)
        hud.a(KProgressHUD.Style.SPIN_INDETERMINATE)
        hud.a(false)
        hud.b(resources.getColor(R.color.background))
        hud.a(2)
        hud.a(0.5f)
        hud.c()
        // One object serves every callback, and each of them dismisses the HUD, so the HUD closes
        // at whichever callback comes first.
        fbInterstitial!!.setAdListener(object : AdListener, InterstitialAdListener {
            override fun onLoggingImpression(ad: Ad?) {
                if (hud.b()) hud.a()
            }

            override fun onAdLoaded(ad: Ad?) {
                // Interstitial ad is loaded and ready to be displayed
                if (hud.b()) hud.a()
                Log.e("onAdLoaded", ad.toString())
                if (fbInterstitial!!.isAdLoaded) {
                    fbInterstitial!!.show()
                    // Show the ad
                }
            }

            override fun onInterstitialDisplayed(ad: Ad?) {
                // Interstitial ad displayed callback
                if (hud.b()) hud.a()
            }

            override fun onAdClicked(ad: Ad?) {
                if (hud.b()) hud.a()
            }

            override fun onInterstitialDismissed(ad: Ad?) {
                // Interstitial dismissed callback
                if (hud.b()) hud.a()
                val intent = Intent()
                intent.setClassName(packageName, "com.mivelin.pixatoon.cartoon.activity.ElevationAct$index")
                startActivity(intent)
            }

            override fun onError(ad: Ad?, adError: AdError?) {
                if (hud.b()) hud.a()
                Log.e("onError", adError!!.errorMessage)
                val intent = Intent()
                intent.setClassName(packageName, "com.mivelin.pixatoon.cartoon.activity.ElevationAct$index")
                startActivity(intent)
            }
        })
        // Load ad into memory
        fbInterstitial!!.loadAd()
    }

    var gridView: GridView? = null
    private var dataFoundText: TextView? = null
    private var pointsText: TextView? = null
    private var preferences: SharedPreferences? = null
    private var state: Int = 0
    private var countDownTimer: CountDownTimer? = null
    val taskList = ArrayList<HistoryModel>()

    /**
     * Uses findViewById only when the cache has no view for the id. A null lookup is stored as
     * well, and because the check treats null as absent, that id is searched again on the next
     * call.
     */
    fun findViewCached(i: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var v: View? = viewCache!![i]
        if (v == null) {
            v = findViewById(i)
            viewCache!![i] = v
        }
        return v
    }

    /**
     * Returns to NotificationAct with a fade transition and finishes this activity.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val intent = Intent(this@BonusTask, NotificationAct::class.java)
        startActivity(intent)
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        finish()
    }


    /**
     * The views and session helpers must be assigned before loadTasks, which dereferences user,
     * keyStore and gridView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_task)
        AdSettings.addTestDevice(resources.getString(R.string.test_device))
        adsHelper= AdIds(this)
        // The banner container is fetched through findViewCached, so its id stays cached for later
        // lookups.
        adsHelper!!.loadBanner(findViewCached(R.id.li_ads) as LinearLayout)
        InterstitialAd(this, AdIds.fbInterstitialId)

        gridView = findViewById(R.id.bonus_task_data) as GridView
        dataFoundText = findViewById(R.id.data_found) as TextView
        pointsText = findViewById(R.id.point) as TextView
        titleText = findViewById(R.id.titel_web_news) as TextView
        preferences = PreferenceManager.getDefaultSharedPreferences(this)
        val editor = preferences!!.edit()
        titleText!!.setText(R.string.app_name)
        user = UserSession(this)
        keyStore = TaskCounter(this)
        // Tasks load only when the network is up and AppConfig isn't blocking loads; otherwise the
        // grid stays empty.
        if (AppConfig.isNetworkAvailable(this)&&!AppConfig.isLoadingBlocked()) {
            loadTasks(this)
        }
    }

    /**
     * When state is 1, the running countdown is cancelled and a toast says the time was not
     * completed.
     */
    override fun onResume() {
        super.onResume()
        if (state == 1) {
            countDownTimer!!.cancel()
            Toast.makeText(this@BonusTask, "Time not completed!! ", Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        /**
         * Loads the native library behind the external function K when the class is first
         * initialised, before any call to K.
         */
        init {System.loadLibrary("native-lib") }
    }

    /**
     * Binds taskList to grid rows. getItem and getItemId both return the position, not the model.
     */
    inner class TaskAdapter(val context: Context, val cartList: ArrayList<HistoryModel>) : BaseAdapter() {
        private var titleView: TextView? = null
        private var card: RelativeLayout? = null
        private var statusIcon: ImageView? = null
        override fun getCount(): Int {
            return cartList.size
        }

        override fun getItem(i: Int): Any {
            return i
        }

        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup): View {
            // A fresh row is inflated on every call, with convertView ignored, so titleView, card
            // and statusIcon always point at the row being bound.
            @SuppressLint("ViewHolder") val rowView = LayoutInflater.from(context).inflate(R.layout.bonus_task_item, null, true)
            // The shared interstitials are made on the first bind only; every tap loads ads on
            // those same objects.
            if (fbInterstitial == null) {
                fbInterstitial = InterstitialAd(context, AdIds.fbInterstitialId)
                adMobInterstitial = com.google.android.gms.ads.InterstitialAd(context)
                adMobInterstitial!!.setAdUnitId(AdIds.interstitialId)
            }
            titleView = rowView.findViewById(R.id.title) as TextView
            statusIcon = rowView.findViewById(R.id.img_status) as ImageView
            card = rowView.findViewById(R.id.card) as RelativeLayout


            // isDone is matched case-insensitively against three values; any other value leaves
            // the icon the layout gives.
            if (cartList[position].isDone.equals("true", true)) {
                statusIcon!!.setImageResource(R.drawable.donea)
            } else if (cartList[position].isDone.equals("false", true)) {
                statusIcon!!.setImageResource(R.drawable.pending)
            } else if (cartList[position].isDone.equals("reject", true)) {
                statusIcon!!.setImageResource(R.drawable.reject)
            }
            titleView!!.text = cartList[position].taskName
            card!!.setOnClickListener(object : View.OnClickListener {


                override fun onClick(v: View) {
                    // Only rows whose isPerform is "1" go ahead; any other row shows a toast
                    // asking for tasks in order.
                    if(cartList[position].isPerform.equals("1",true)) {
                        // All fields go into AppConfig first, because the branch below reads
                        // adsTask and adsType back from there.
                        AppConfig.setSeconds(cartList[position].seconds.toString())
                        AppConfig.setUrl(cartList[position].url)
                        AppConfig.setTaskName(cartList[position].taskName)
                        AppConfig.setTaskOn(cartList[position].taskOn)
                        AppConfig.setAdsTask(cartList[position].adsTask)
                        AppConfig.setLevelNo(cartList[position].levelNo.toString())
                        AppConfig.setTaskString(cartList[position].taskString)
                        AppConfig.setAdsType(cartList[position].adsType)
                        // Only an adsTask of "Impression" shows an ad. The network match is
                        // case-sensitive, so an adsType such as "fb" or "AdMob" shows no ad and
                        // opens no screen.
                        if (AppConfig.getAdsTask().equals("Impression", true)) {
                            if (AppConfig.getAdsType().equals("FB")) {
                                loadFb(position)
                            } else if (AppConfig.getAdsType().equals("ADMob")) {
                                loadAdMob(position)
                            }
                        } else {
                            // Tasks without an ad open the numbered class directly; for example,
                            // row 2 opens ElevationAct2.
                            val intent = Intent()
                            intent.setClassName(packageName, "com.mivelin.pixatoon.cartoon.activity.ElevationAct$position")
                            startActivity(intent)
                        }
                    }else{
                        ToastHelper.makeText(context, "Please perform one by one task").show()

                    }
                }
            }

            )
            return rowView
        }
    }
}
