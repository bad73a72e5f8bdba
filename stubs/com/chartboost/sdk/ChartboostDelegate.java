/*
 * Stand-in for the Chartboost SDK (an ad service that no reachable registry serves): only the
 * members this project calls. Requests answer the delegate on the main looper.
 */
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

public abstract class ChartboostDelegate {
    public boolean shouldRequestInterstitial(String location) { return true; }

    public boolean shouldDisplayInterstitial(String location) { return true; }

    public void didCacheInterstitial(String location) { }

    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) { }

    public void didDismissInterstitial(String location) { }

    public void didCloseInterstitial(String location) { }

    public void didClickInterstitial(String location) { }

    public void didFailToRecordClick(String uri, CBError.CBClickError error) { }

    public void didCacheInPlay(String location) { }

    public void didFailToLoadInPlay(String location, CBError.CBImpressionError error) { }
}
