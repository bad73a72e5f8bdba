/*
 * Stand-in for the Tapjoy SDK (an ad service that no reachable registry serves): only the members
 * this project calls. Its answers come on the main looper.
 */
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Hashtable;

public final class Tapjoy {
    static final String TAG = "Tapjoy";

    private static boolean s_connected;
    private static TJViewListener s_viewListener;

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Connects with any non-empty SDK key; an empty one fails. */
    public static boolean connect(Context context, final String sdkKey, Hashtable<String, ?> connectFlags, final TJConnectListener listener) {
        Log.d(TAG, "connect: " + connectFlags);
        post(() -> {
            s_connected = sdkKey != null && !sdkKey.isEmpty();
            if (s_connected) {
                listener.onConnectSuccess();
            } else {
                listener.onConnectFailure();
            }
        });
        return true;
    }

    public static boolean isConnected() {
        return s_connected;
    }

    public static void setTapjoyViewListener(TJViewListener listener) {
        s_viewListener = listener;
    }

    static TJViewListener getViewListener() {
        return s_viewListener;
    }

    /**
     * Only logs. Tapjoy reports the action to its server.
     */
    public static void actionComplete(String actionId) {
        Log.d(TAG, "actionComplete: " + actionId);
    }

    public static void onActivityStart(Activity activity) {
        Log.d(TAG, "onActivityStart");
    }

    public static void onActivityStop(Activity activity) {
        Log.d(TAG, "onActivityStop");
    }

    public static void setUserID(String userId) {
        Log.d(TAG, "setUserID: " + userId);
    }
}
