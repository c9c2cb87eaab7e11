// Stand-in for the Facebook Audience Network SDK interface InterstitialAdListener: no ad is ever displayed.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
