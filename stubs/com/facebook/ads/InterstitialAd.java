/*
 * Stand-in for the Facebook Audience Network SDK (an ad service that no reachable registry serves
 * as a usable jar): only the members this project calls. Loads answer on the main looper.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/** Shown, it reports displayed and then dismissed: there is nothing to look at. */
public class InterstitialAd implements Ad {
    private final String m_placementId;
    private InterstitialAdListener m_listener;
    private boolean m_loaded;

    public InterstitialAd(Context context, String placementId) {
        m_placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        m_listener = listener;
    }

    @Override
    public void loadAd() {
        Log.d(AdSettings.TAG, "interstitial load: " + m_placementId);
        AdSettings.answerLoad(this, m_listener, () -> m_loaded = true);
    }

    public boolean show() {
        if (!m_loaded) {
            return false;
        }
        Log.d(AdSettings.TAG, "interstitial show: " + m_placementId);
        m_loaded = false;
        // Dismissed follows displayed at once; the SDK waits until the user closes it.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (m_listener != null) {
                m_listener.onInterstitialDisplayed(this);
                m_listener.onInterstitialDismissed(this);
            }
        });
        return true;
    }

    @Override
    public void destroy() {
        m_listener = null;
        m_loaded = false;
    }
}
