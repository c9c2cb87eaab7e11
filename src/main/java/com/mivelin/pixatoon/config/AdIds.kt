/*
 * One instance loads a Google interstitial at construction when given a context, adds Google
 * banners on demand and loads Facebook native ads for later fetching. The unit ids come from
 * companion fields read at each use, so they must be set before construction or loading.
 */
package com.mivelin.pixatoon.config

import android.app.Activity
import android.content.Context
import android.widget.LinearLayout
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAd
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.mivelin.pixatoon.cartoon.helper.AppConfig
import com.mivelin.pixatoon.listener.AdActionListener
import com.mivelin.pixatoon.listener.AdLoadListener

/**
 * The app's ad manager over the ad SDKs. showAd shows a loaded interstitial and calls the listener
 * when it closes, or calls the listener straight away when none is loaded.
 */
class AdIds @JvmOverloads constructor(context: Context?, private val listener: AdActionListener? = null) {
    private var interstitial: InterstitialAd? = null
    /**
     * The three pending fields keep the last showAd arguments until onAdClosed passes them on; a
     * second showAd before the close overwrites them.
     */
    private var pendingResult = 0
    private var pendingElement = ""
    private var pendingId = ""
    private var facebookNativeAd: NativeAd? = null
    private val googleNativeAds = ArrayList<Any>()

    init {
        // Without a context no interstitial exists, and showAd then calls the listener at once.
        if (context != null) {
            val ad = InterstitialAd(context)
            ad.setAdUnitId(interstitialId)
            ad.setAdListener(object : AdListener() {
                override fun onAdClosed() {
                    listener?.onAdAction(pendingResult, pendingElement, pendingId)
                }
            })
            ad.loadAd(AdRequest.Builder().build())
            interstitial = ad
        }
    }

    fun loadBanner(layout: LinearLayout) {
        // A new AdView every call, so calling twice on one layout adds two banners.
        val banner = AdView(layout.context)
        banner.setAdUnitId(bannerId)
        layout.addView(banner)
        banner.loadAd(AdRequest.Builder().build())
    }

    fun showAd(result: Int, element: String, id: String) {
        val ad = interstitial
        // An ad still loading counts as not loaded; the caller's action then runs at once without
        // an ad.
        if (ad != null && ad.isLoaded) {
            pendingResult = result
            pendingElement = element
            pendingId = id
            ad.show()
        } else {
            listener?.onAdAction(result, element, id)
        }
    }

    fun isAdEnabled(context: Context): Boolean = AppConfig.isNetworkAvailable(context)

    fun loadNativeAds(activity: Activity?, listener: AdLoadListener) {
        // A null activity returns without ever calling the listener.
        if (activity == null) return
        val ad = NativeAd(activity, nativeId)
        ad.setAdListener(object : com.facebook.ads.AdListener {
            override fun onAdLoaded(loaded: Ad?) {
                facebookNativeAd = ad
                listener.onAdLoaded(true, "facebook")
            }

            // Failures are ignored, so the listener hears only of a successful load.
            override fun onError(failed: Ad?, error: AdError?) {
            }

            override fun onAdClicked(clicked: Ad?) {
            }

            override fun onLoggingImpression(shown: Ad?) {
            }
        })
        ad.loadAd()
    }

    fun getFacebookNativeAd(): NativeAd? = facebookNativeAd

    fun getGoogleNativeAds(): List<Any> = googleNativeAds

    companion object {
        var fbBannerId = ""
        var fbInterstitialId = ""
        var bannerId = ""
        var interstitialId = ""
        var nativeId = ""
        var subscribeId = ""
    }
}
