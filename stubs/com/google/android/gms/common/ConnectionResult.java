/*
 * Stand-in for Google Play services (a sign-in and games service that no reachable registry
 * serves): only the members this project calls, answering on the main looper as the SDK would.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int RESOLUTION_REQUIRED = 6;

    /** The action of the screen a resolution starts. */
    public static final String ACTION_RESOLUTION = "com.google.android.gms.common.RESOLVE";

    private final int m_errorCode;

    public ConnectionResult(int errorCode) {
        m_errorCode = errorCode;
    }

    public int getErrorCode() {
        return m_errorCode;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        Log.d("GooglePlayServices", "startResolutionForResult: " + requestCode);
        // Starts an intent here; the SDK sends the result's PendingIntent via
        // startIntentSenderForResult.
        activity.startActivityForResult(new Intent(ACTION_RESOLUTION).putExtra("errorCode", m_errorCode), requestCode);
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + m_errorCode + "}";
    }
}
