/*
 * Stand-in for the Facebook Audience Network SDK (an ad service that no reachable registry serves
 * as a usable jar): only the members this project calls. Loads answer on the main looper.
 */
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
