package com.mivelin.pixatoon.listener

/**
 * Called by AdIds.loadNativeAds when a native ad has loaded; type names the network.
 */
interface AdLoadListener {
    fun onAdLoaded(isFacebook: Boolean, type: String?)
}
