/*
 * Stand-in for the Chartboost SDK (an ad service that no reachable registry serves): only the
 * members this project calls. Requests answer the delegate on the main looper.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

/**
 * A session runs from startWithAppId to onDestroy. A shown interstitial is a plain placeholder
 * over the activity: a click on it reports the click and dismisses it, back closes it.
 */
public final class Chartboost {
    static final String TAG = "Chartboost";

    private static Activity s_activity;
    private static ChartboostDelegate s_delegate;
    private static final Set<String> s_cachedInterstitials = new HashSet<String>();
    private static String s_openLocation;
    private static View s_openView;

    /**
     * Only logs the app id and keeps the activity. appSignature is ignored and nothing reaches
     * Chartboost's servers, so any id starts a session, unlike the real SDK, which authenticates
     * the app.
     */
    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        Log.d(TAG, "startWithAppId: " + appId);
        s_activity = activity;
    }

    public static void setDelegate(ChartboostDelegate delegate) {
        s_delegate = delegate;
    }

    public static ChartboostDelegate getDelegate() {
        return s_delegate;
    }

    public static boolean isSessionStarted() {
        return s_activity != null;
    }

    public static void onCreate(Activity activity) { Log.d(TAG, "onCreate"); }

    public static void onStart(Activity activity) { Log.d(TAG, "onStart"); }

    public static void onResume(Activity activity) { Log.d(TAG, "onResume"); }

    public static void onPause(Activity activity) { Log.d(TAG, "onPause"); }

    public static void onStop(Activity activity) { Log.d(TAG, "onStop"); }

    public static void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy");
        if (activity == s_activity) {
            s_activity = null;
            s_delegate = null;
            s_cachedInterstitials.clear();
            s_openView = null;
        }
    }

    /**
     * No ad is fetched: once a session has started, a cache request succeeds unless the delegate
     * declines it. NO_AD_FOUND and the network failures of the real SDK never occur here.
     */
    public static void cacheInterstitial(final String location) {
        Log.d(TAG, "cacheInterstitial: " + location);
        final boolean started = isSessionStarted();
        new Handler(Looper.getMainLooper()).post(() -> {
            ChartboostDelegate delegate = s_delegate;
            if (!started) {
                if (delegate != null) delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.SESSION_NOT_STARTED);
            } else if (delegate == null || delegate.shouldRequestInterstitial(location)) {
                s_cachedInterstitials.add(location);
                if (delegate != null) delegate.didCacheInterstitial(location);
            }
        });
    }

    public static boolean hasInterstitial(String location) {
        return s_cachedInterstitials.contains(location);
    }

    public static void showInterstitial(final String location) {
        Log.d(TAG, "showInterstitial: " + location);
        if (!hasInterstitial(location) || s_openView != null
                || (s_delegate != null && !s_delegate.shouldDisplayInterstitial(location))) {
            return;
        }
        s_cachedInterstitials.remove(location);
        TextView view = new TextView(s_activity);
        view.setText("Ad");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(32, 96, 160));
        view.setOnClickListener(clicked -> {
            ChartboostDelegate delegate = s_delegate;
            if (delegate != null) delegate.didClickInterstitial(location);
            close(false);
        });
        s_openLocation = location;
        s_openView = view;
        s_activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Closes an open interstitial; says whether there was one. */
    public static boolean onBackPressed() {
        return close(true);
    }

    private static boolean close(boolean reportClose) {
        View view = s_openView;
        if (view == null) {
            return false;
        }
        s_openView = null;
        ((ViewGroup) view.getParent()).removeView(view);
        ChartboostDelegate delegate = s_delegate;
        if (delegate != null) {
            delegate.didDismissInterstitial(s_openLocation);
            if (reportClose) delegate.didCloseInterstitial(s_openLocation);
        }
        return true;
    }
}
