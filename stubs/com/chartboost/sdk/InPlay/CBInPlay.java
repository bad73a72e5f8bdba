/*
 * Stand-in for the Chartboost SDK (an ad service that no reachable registry serves): only the
 * members this project calls. Requests answer the delegate on the main looper.
 */
package com.chartboost.sdk.InPlay;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

/** An in-play ad for a location; its icon is a small plain placeholder. */
public final class CBInPlay {
    private static final Map<String, Queue<CBInPlay>> s_cache = new HashMap<String, Queue<CBInPlay>>();

    private final String m_location;

    private CBInPlay(String location) {
        m_location = location;
    }

    public static void cacheInPlay(final String location) {
        Log.d("Chartboost", "cacheInPlay: " + location);
        final boolean started = Chartboost.isSessionStarted();
        new Handler(Looper.getMainLooper()).post(() -> {
            ChartboostDelegate delegate = Chartboost.getDelegate();
            if (!started) {
                if (delegate != null) delegate.didFailToLoadInPlay(location, CBError.CBImpressionError.SESSION_NOT_STARTED);
                return;
            }
            synchronized (s_cache) {
                Queue<CBInPlay> queue = s_cache.get(location);
                if (queue == null) {
                    queue = new ArrayDeque<CBInPlay>();
                    s_cache.put(location, queue);
                }
                queue.add(new CBInPlay(location));
            }
            if (delegate != null) delegate.didCacheInPlay(location);
        });
    }

    /** A cached in-play ad for the location, taken out of the cache; null when none is cached. */
    public static CBInPlay getInPlay(String location) {
        synchronized (s_cache) {
            Queue<CBInPlay> queue = s_cache.get(location);
            return queue == null ? null : queue.poll();
        }
    }

    public void show() {
        Log.d("Chartboost", "in-play show: " + m_location);
    }

    public void click() {
        Log.d("Chartboost", "in-play click: " + m_location);
    }

    public Bitmap getAppIcon() {
        Bitmap icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.rgb(240, 160, 32));
        return icon;
    }

    public String getAppName() {
        return "In-play ad for " + m_location;
    }
}
