/*
 * Shares one interstitial across the process, built with the first context passed and the
 * interstitial id current then; later contexts and id changes have no effect.
 */
package com.mivelin.pixatoon.interstitial

import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.mivelin.pixatoon.config.AdIds

/**
 * One Google interstitial, created and loaded on first use.
 */
object InterstitialHelper {
    private var interstitial: InterstitialAd? = null

    private fun interstitialFor(context: Context): InterstitialAd {
        val existing = interstitial
        if (existing != null) return existing
        val ad = InterstitialAd(context)
        ad.setAdUnitId(AdIds.interstitialId)
        ad.loadAd(AdRequest.Builder().build())
        interstitial = ad
        return ad
    }

    /**
     * The first call creates the ad and starts its load, so it answers false then.
     */
    fun isInterstitialReady(ctx: Context): Boolean = interstitialFor(ctx).isLoaded

    fun showInterstitial(ctx: Context) {
        interstitialFor(ctx).show()
    }
}
