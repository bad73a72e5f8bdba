/*
 * Stand-in for the Facebook Audience Network SDK (an ad service that no reachable registry serves
 * as a usable jar): only the members this project calls. Loads answer on the main looper.
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AdSettings {
    static final String TAG = "FacebookAds";

    private static String s_nextLoadError;

    public static void addTestDevice(String deviceId) {
        // Only logs; the SDK marks this device to receive test ads.
        Log.d(TAG, "addTestDevice: " + deviceId);
    }

    /** Test-only: the next load of any ad answers onError with this message. */
    public static synchronized void failNextLoad(String message) {
        s_nextLoadError = message;
    }

    /** Answers a load on the main looper: onError when a failure was asked for, else onLoaded then onAdLoaded. */
    static void answerLoad(final Ad ad, final AdListener listener, final Runnable onLoaded) {
        final String error;
        synchronized (AdSettings.class) {
            error = s_nextLoadError;
            s_nextLoadError = null;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) {
                Log.d(TAG, "load failed: " + error);
                if (listener != null) listener.onError(ad, new AdError(error));
                return;
            }
            onLoaded.run();
            if (listener != null) listener.onAdLoaded(ad);
        });
    }
}
