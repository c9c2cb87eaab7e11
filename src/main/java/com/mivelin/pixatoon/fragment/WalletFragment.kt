/*
 * Implements a wallet screen that shows the user's balance, sends recharge requests and fills one
 * native ad slot from either Facebook or AdMob. onCreateView binds the views and starts ad loading
 * through AdIds, with a listener that sends each loaded ad to populateNativeAd or showGoogleAd.
 * When the network is up it also fetches the balance through requestRemuneration. The recharge
 * button stores the typed text in the shared `amount` field and calls requestRecharge. A 200 reply
 * puts the server text in `message`, showRechargeDialog shows it, and confirming the dialog
 * fetches the balance again.
 */
package com.mivelin.pixatoon.fragment

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast
import com.mivelin.pixatoon.listener.AdLoadListener
import com.mivelin.pixatoon.cartoon.activity.LoginActivity
import com.mivelin.pixatoon.cartoon.helper.AppConfig
import com.mivelin.pixatoon.cartoon.helper.TaskCounter
import com.mivelin.pixatoon.cartoon.helper.UserSession
import com.mivelin.pixatoon.cartoon.model.RechargeRequest
import com.mivelin.pixatoon.cartoon.model.RechargeResponce
import com.mivelin.pixatoon.cartoon.model.RemunerationResponce
import com.mivelin.pixatoon.cartoon.model.TaskRequest
import com.mivelin.pixatoon.config.AdIds
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import com.facebook.ads.AdChoicesView
import com.facebook.ads.AdIconView
import com.facebook.ads.NativeAd
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.kaopiz.kprogresshud.KProgressHUD
import com.photoseff.effects.R

/**
 * The lateinit view and session fields are assigned only in onCreateView, so the network callbacks
 * and ad methods rely on that having run first; reading one earlier throws
 * UninitializedPropertyAccessException.
 */
class WalletFragment : BaseApiFragment() {
    private val arrayList: ArrayList<Any?> = ArrayList()
    /**
     * Stays null until onCreateView creates it, which is why both ad display methods check it
     * before use.
     */
    private var adLoader: AdIds? = null
    private lateinit var adListener: AdLoadListener
    private var admobAd: UnifiedNativeAd? = null
    private lateinit var amountInput: EditText
    private lateinit var instructionText: TextView
    private lateinit var rechargeButton: Button
    private lateinit var balanceText: TextView
    private lateinit var amountText: TextView
    private lateinit var userSession: UserSession
    /**
     * Written by the recharge button's click handler and read by requestRecharge, so it holds the
     * text that was in the field at the moment of the click.
     */
    private  var amount: String? = null
    /**
     * Set in requestRecharge's 200 branch just before showRechargeDialog reads it, so the dialog
     * always shows the latest reply.
     */
    private var message: String? = null
    private lateinit var nativeAdContainer: LinearLayout
    /**
     * Holds the Facebook ad currently on screen so that onDestroyView can destroy it.
     */
    private var nativeAd: NativeAd? = null
    private var cache: HashMap<*, *>? = null

    /**
     * Assigns each asset view of the AdMob template to the ad view, then fills it from the ad. A
     * missing optional asset is hidden with INVISIBLE so the layout keeps its space, except the
     * icon, which uses GONE and collapses. The headline is set with no null check.
     */
    private fun populateAdView(nativeAd: UnifiedNativeAd, unifiedNativeAdView: UnifiedNativeAdView) {
        // The cast throws ClassCastException if the layout's ad_media view is not an AdMob
        // MediaView.
        val mediaView = unifiedNativeAdView.findViewById<View>(R.id.ad_media) as MediaView
        unifiedNativeAdView.mediaView = mediaView
        unifiedNativeAdView.headlineView = unifiedNativeAdView.findViewById(R.id.ad_headline)
        unifiedNativeAdView.bodyView = unifiedNativeAdView.findViewById(R.id.ad_body)
        unifiedNativeAdView.callToActionView = unifiedNativeAdView.findViewById(R.id.ad_call_to_action)
        unifiedNativeAdView.iconView = unifiedNativeAdView.findViewById(R.id.ad_app_icon)
        unifiedNativeAdView.priceView = unifiedNativeAdView.findViewById(R.id.ad_price)
        unifiedNativeAdView.starRatingView = unifiedNativeAdView.findViewById(R.id.ad_stars)
        unifiedNativeAdView.storeView = unifiedNativeAdView.findViewById(R.id.ad_store)
        unifiedNativeAdView.advertiserView = unifiedNativeAdView.findViewById(R.id.ad_advertiser)
        (unifiedNativeAdView.headlineView as TextView).text = nativeAd.headline
        if (nativeAd.body == null) {
            unifiedNativeAdView.bodyView.visibility = View.INVISIBLE
        } else {
            unifiedNativeAdView.bodyView.visibility = View.VISIBLE
            (unifiedNativeAdView.bodyView as TextView).text = nativeAd.body
        }
        if (nativeAd.callToAction == null) {
            unifiedNativeAdView.callToActionView.visibility = View.INVISIBLE
        } else {
            unifiedNativeAdView.callToActionView.visibility = View.VISIBLE
            (unifiedNativeAdView.callToActionView as Button).text = nativeAd.callToAction
        }
        if (nativeAd.icon == null) {
            unifiedNativeAdView.iconView.visibility = View.GONE
        } else {
            (unifiedNativeAdView.iconView as ImageView).setImageDrawable(nativeAd.icon.drawable)
            unifiedNativeAdView.iconView.visibility = View.VISIBLE
        }
        if (nativeAd.price == null) {
            unifiedNativeAdView.priceView.visibility = View.INVISIBLE
        } else {
            unifiedNativeAdView.priceView.visibility = View.VISIBLE
            (unifiedNativeAdView.priceView as TextView).text = nativeAd.price
        }
        if (nativeAd.store == null) {
            unifiedNativeAdView.storeView.visibility = View.INVISIBLE
        } else {
            unifiedNativeAdView.storeView.visibility = View.VISIBLE
            (unifiedNativeAdView.storeView as TextView).text = nativeAd.store
        }
        if (nativeAd.starRating == null) {
            unifiedNativeAdView.starRatingView.visibility = View.INVISIBLE
        } else {
            (unifiedNativeAdView.starRatingView as RatingBar).rating = nativeAd.starRating.toFloat()
            unifiedNativeAdView.starRatingView.visibility = View.VISIBLE
        }
        if (nativeAd.advertiser == null) {
            unifiedNativeAdView.advertiserView.visibility = View.INVISIBLE
        } else {
            (unifiedNativeAdView.advertiserView as TextView).text = nativeAd.advertiser
            unifiedNativeAdView.advertiserView.visibility = View.VISIBLE
        }
        // Comes after every asset view is assigned and filled, so the ad view is bound with its
        // full set of views.
        unifiedNativeAdView.setNativeAd(nativeAd)
        val videoController = nativeAd.videoController
        // Lifecycle callbacks are attached only when the ad carries video; for image ads the
        // controller is left alone.
        if (videoController.hasVideoContent()) {
            videoController.setVideoLifecycleCallbacks(object : VideoController.VideoLifecycleCallbacks() {
                override fun onVideoEnd() {
                    super.onVideoEnd()
                }
            })
        }
    }

    /**
     * Shows the loader's Facebook ad. It inflates ad_unit into the ad container, adds the
     * AdChoices view and fills the title, body, social context, call to action and sponsored
     * label. It then registers the ad view for clicks. Nothing happens if the loader is missing or
     * has no Facebook ad.
     */
    private fun populateNativeAd(frag:View) {
        if (adLoader != null && adLoader!!.getFacebookNativeAd() != null) {
            nativeAd = adLoader!!.getFacebookNativeAd()
            nativeAdContainer = frag.findViewById<View>(R.id.native_ad_container) as LinearLayout // Initialize the nativeAdContainer variable
            val inflater = LayoutInflater.from(activity)
            // Inflate the ad unit layout and put it into the ad container
            val adView = inflater.inflate(R.layout.ad_unit, nativeAdContainer, false) as LinearLayout
            // Clears whatever the container held, such as an AdMob ad or an earlier Facebook ad,
            // so only this ad shows.
            nativeAdContainer.removeAllViews()
            nativeAdContainer.addView(adView)

            val adChoicesContainer = frag.findViewById<View>(R.id.ad_choices_container) as LinearLayout
            val adChoicesView = AdChoicesView(activity, nativeAd, true)
            // Index 0 puts the AdChoices view before any other children of its container.
            adChoicesContainer.addView(adChoicesView, 0)

            val nativeAdIcon = adView.findViewById<View>(R.id.native_ad_icon) as AdIconView
            val nativeAdTitle = adView.findViewById<View>(R.id.native_ad_title) as TextView
            val nativeAdMedia = adView.findViewById<View>(R.id.native_ad_media) as com.facebook.ads.MediaView
            val nativeAdSocialContext = adView.findViewById<View>(R.id.native_ad_social_context) as TextView
            val nativeAdBody = adView.findViewById<View>(R.id.native_ad_body) as TextView
            val sponsoredLabel = adView.findViewById<View>(R.id.native_ad_sponsored_label) as TextView
            val nativeAdCallToAction = adView.findViewById<View>(R.id.native_ad_call_to_action) as Button


            // The title view shows the advertiser name, not a separate headline.
            nativeAdTitle.text = nativeAd!!.getAdvertiserName()
            nativeAdBody.text = nativeAd!!.getAdBodyText()
            nativeAdSocialContext.text = nativeAd!!.getAdSocialContext()
            // Hidden with INVISIBLE rather than GONE, so the button keeps its place in the layout
            // when the ad has no call to action.
            nativeAdCallToAction.visibility = if (nativeAd!!.hasCallToAction()) View.VISIBLE else View.INVISIBLE
            nativeAdCallToAction.text = nativeAd!!.getAdCallToAction()
            sponsoredLabel.text = nativeAd!!.getSponsoredTranslation()



            // Only the title and the call-to-action button are passed as clickable views; the
            // media and icon views are passed separately to the registration call.
            val clickableViews: MutableList<View> = ArrayList()
            clickableViews.add(nativeAdTitle)
            clickableViews.add(nativeAdCallToAction)
            nativeAd!!.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews)
        }


    }

    /**
     * Sends the user id and the entered amount to the recharge endpoint while a non-dismissable
     * spinner is shown. On HTTP 200 it stores the reply message and opens the result dialog. Any
     * other status only closes the spinner, with no message to the user.
     */
    private fun requestRecharge() {
        val progressHud = KProgressHUD.create(requireContext())
        progressHud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
        progressHud.a(false)
        progressHud.a(2)
        progressHud.b(resources.getColor(R.color.background))
        progressHud.a(0.5f)
        // Shown before the call is queued and dismissed first thing in both callbacks, so it never
        // outlives the request.
        progressHud.show()
        val createService = apiService() //it's a api intreface
        val rechargeRequest = RechargeRequest() //it's a model class which is used to send request body
        rechargeRequest.setuId(userSession.getUserId())
        rechargeRequest.setEnamt(amount)
        createService.recharge(rechargeRequest).enqueue(object : Callback<RechargeResponce> {
            override fun onResponse(call: Call<RechargeResponce>, response: Response<RechargeResponce>) {
                progressHud.dismiss()
                if (response.code() == 200) {
                    message = response.body()!!.getMsg()
                    showRechargeDialog()
                }
            }

            override fun onFailure(call: Call<RechargeResponce>, th: Throwable) {
                // Only a failure whose text is exactly "java.net.SocketException: Network is
                // unreachable", compared ignoring case, gets a toast; a timeout or any other error
                // only closes the spinner. The isAdded check keeps requireContext from throwing
                // when the fragment has been detached.
                call.cancel()
                progressHud.dismiss()
                if (isAdded && th.toString().equals("java.net.SocketException: Network is unreachable", true)) {
                    Toast.makeText(requireContext(), "NetWork is unrechable", Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    /**
     * Asks the server for the user's current balance. The `ex` field of the reply chooses the
     * path: null means a normal reply, and "01" in any case ends the session. On a normal 200
     * reply whose success flag is "true" in any case, the balance and instruction texts are
     * updated.
     */
    private fun requestRemuneration() {
        val progressHud = KProgressHUD.create(requireContext())
        progressHud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
        progressHud.a(false)
        progressHud.b(resources.getColor(R.color.background))
        progressHud.a(2)
        progressHud.a(0.5f)
        progressHud.show()
        val createService = apiService() //it's a api intreface
        val taskRequest = TaskRequest() //it's a model class which is used to send request body
        taskRequest.setuid(userSession.getUserId())
        createService.remuneration(taskRequest).enqueue(object : Callback<RemunerationResponce> {
            override fun onResponse(call: Call<RemunerationResponce>, response: Response<RemunerationResponce>) {
                progressHud.dismiss()
                // A missing body, as with an error status, takes this branch and fails the 200 check.
                if (response.body()?.getEx() == null) {
                    // Any exception thrown while reading the reply is caught and dropped, so the
                    // screen keeps its previous values.
                    try {
                        if (response.code() == 200) {
                            val responce = response.body()!!
                            val success = responce.getSuces()
                            if (success.equals("true", true)) {
                                balanceText.setText(response.body()!!.getEnCrnt())
                                instructionText.setText(response.body()!!.getMsg())
                            } else if (success.equals("false", true)) {
                            }
                        }
                    } catch (e: Exception) {
                    }
                } else if (response.body()!!.getEx().equals("01", true) && isAdded) {
                    // The server marked the session as ended, so the stored session is cleared and
                    // the login screen opened. The isAdded check ensures an activity is there to
                    // start it from. Any other non-null `ex` value does nothing.
                    userSession.clearSession()
                    val intent = Intent(activity, LoginActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                    // Closes the hosting activity so Back cannot return to the wallet without
                    // logging in again.
                    activity!!.finish()
                }
            }

            override fun onFailure(call: Call<RemunerationResponce>, th: Throwable) {
                call.cancel()
                progressHud.dismiss()
                if (isAdded && th.toString().equals("java.net.SocketException: Network is unreachable", true)) {
                    Toast.makeText(requireContext(), "NetWork is Unrechable", Toast.LENGTH_LONG).show()
                }
            }
        })
    }


    /**
     * Clears the amount field and shows the server's reply in a dialog that cannot be cancelled,
     * so only its button closes it. The button dismisses the dialog and fetches the balance again,
     * so the wallet shows the amount after the recharge.
     */
    private fun showRechargeDialog() {
        amountInput.setText("")
        val builder: AlertDialog.Builder
        val dialog: AlertDialog
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.recharge_dialog, null)
        val cancel = dialogView.findViewById<View>(R.id.btnconfirm) as Button
        val mResponceMessage = dialogView.findViewById<View>(R.id.responcetext) as TextView
        builder = AlertDialog.Builder(activity)
        builder.setView(dialogView)
        builder.setCancelable(false)
        dialog = builder.create()
        // A transparent window background lets the dialog layout's own background and shape show
        // instead of the default frame.
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.show()
        mResponceMessage.text = message
        cancel.setOnClickListener {
            dialog.dismiss()
            requestRemuneration()
        }
    }


    /**
     * Frees both ad objects and clears the cache together with the view; admobAd and nativeAd may
     * be null when no ad of that kind was shown.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // The ads shown go with the view; onCreateView loads new ones.
        admobAd?.destroy()
        nativeAd?.destroy()
        clearCache()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val fragmentview = inflater.inflate(R.layout.fragment_wallet, container, false)


        // the usersession
        userSession = UserSession(requireContext())
        val taskCounter: TaskCounter = TaskCounter(requireContext())
        val progressDialog = ProgressDialog(activity)
        // A new loader is made each time the view is created, so ads are requested again after the
        // view is rebuilt.
        adLoader = AdIds(activity)



        amountInput = fragmentview.findViewById(R.id.edt_amount)
        instructionText = fragmentview.findViewById(R.id.edt_instruction)
        rechargeButton = fragmentview.findViewById(R.id.btn_recahrge)
        balanceText = fragmentview.findViewById(R.id.txt_bal)
        amountText = fragmentview.findViewById(R.id.txt_amount)



        AppConfig.applyFont(balanceText, requireContext())
        AppConfig.applyFont(amountText, requireContext())
        AppConfig.applyFont(instructionText, requireContext())
        AppConfig.applyFont(amountInput, requireContext())
        AppConfig.applyFont(rechargeButton, requireContext())


        // Ad container and AdMob ad views
        nativeAdContainer = fragmentview.findViewById(R.id.native_ad_container)


        // Ad load listener
        adListener = object : AdLoadListener {
            // The type string alone picks the network: "facebook" or "google", compared
            // case-sensitively. Any other value, or null, shows nothing, and isFacebook is not
            // used.
            override fun onAdLoaded(isFacebook: Boolean, type: String?) {
                if (type.equals("facebook")) populateNativeAd(fragmentview) else if (type.equals("google")) showGoogleAd(fragmentview)
            }
        }

        // Load ads either from Facebook or AdMob
        adLoader!!.loadNativeAds(activity, adListener)



        // The balance is fetched once when the view opens, and only when the network is up and
        // AppConfig does not report loading as blocked.
        if (AppConfig.isNetworkAvailable(requireContext())) {
            if (isAdded()) {
                val s = activity
            }

            // for updating the balance in the wallet on opening the wallet fragment
            if (!AppConfig.isLoadingBlocked()) requestRemuneration()
        } else Toast.makeText(activity, "No internet Connection", Toast.LENGTH_SHORT).show()


        // Recharge with the entered amount
        rechargeButton.setOnClickListener(View.OnClickListener {
            // The raw field text is used without trimming, so "50" sends a recharge, "" shows
            // "Enter Amount", and "  " passes the length check.
            amount = amountInput.getText().toString()
            if (amount != null && amount!!.length > 0) {
                if (AppConfig.isNetworkAvailable(requireContext())) {
                    // Requests go out only while AppConfig does not report loading as blocked;
                    // otherwise the click does nothing, with no message shown.
                    if (!AppConfig.isLoadingBlocked()) requestRecharge()
                } else Toast.makeText(activity, "No internet Connection", Toast.LENGTH_SHORT).show()
            } else Toast.makeText(activity, "Enter Amount", Toast.LENGTH_SHORT).show()
        })
        return fragmentview
    }

    /**
     * Shows only the first Google ad in the loader's list; any ad shown before is destroyed
     * before the reference is replaced.
     */
    fun showGoogleAd(frag:View) {
        if (adLoader != null && adLoader!!.getGoogleNativeAds().size > 0) {
            if (admobAd != null) {
                admobAd!!.destroy()
            }
            // Only the first entry is used, and the cast throws if the loader holds any other kind
            // of object there.
            admobAd = adLoader!!.getGoogleNativeAds()[0] as UnifiedNativeAd

            // Inflated with no parent, so the view gets the container's default layout parameters
            // when it is added below.
            val adView = layoutInflater.inflate(R.layout.ad_unified_admob, null) as UnifiedNativeAdView
            populateAdView(admobAd!!, adView)
            nativeAdContainer.removeAllViews()

            nativeAdContainer.addView(adView)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Empties the cache map when one is present; a null cache makes this a no-op. It is called
     * from onDestroyView.
     */
    override fun clearCache()
    {
        if(cache!=null)
        {
            cache!!.clear()
        }
    }

}
