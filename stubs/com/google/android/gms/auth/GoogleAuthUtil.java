/*
 * Stand-in for Google Play services (a sign-in and games service that no reachable registry
 * serves): only the members this project calls, answering on the main looper as the SDK would.
 */
package com.google.android.gms.auth;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

public class GoogleAuthUtil {
    /** A fresh token for the account; an account is needed. */
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (accountName == null) {
            throw new GoogleAuthException("No account to get a token for");
        }
        Log.d("GooglePlayServices", "getToken: " + accountName + " " + scope);
        return UUID.randomUUID().toString();
    }
}
