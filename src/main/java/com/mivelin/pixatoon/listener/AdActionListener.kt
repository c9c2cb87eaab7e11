package com.mivelin.pixatoon.listener

/**
 * Called by AdIds.showAd once the interstitial is closed or when none is shown.
 */
interface AdActionListener {
    fun onAdAction(result: Int, element: String, id: String)
}
