/*
 * Stand-in for the Facebook SDK (a sign-in service that no reachable registry serves as a usable
 * jar): only the members this project calls. Its screens are started for result on the activity
 * given, and their results come back through CallbackManager.
 */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    /**
     * Logs only; the SDK sends the event.
     */
    public static void activateApp(Context context) {
        Log.d("Facebook", "activateApp");
    }

    public static void activateApp(Context context, String applicationId) {
        Log.d("Facebook", "activateApp: " + applicationId);
    }

    public static void deactivateApp(Context context) {
        Log.d("Facebook", "deactivateApp");
    }
}
