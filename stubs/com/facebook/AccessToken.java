/*
 * Stand-in for the Facebook SDK (a sign-in service that no reachable registry serves as a usable
 * jar): only the members this project calls. Its screens are started for result on the activity
 * given, and their results come back through CallbackManager.
 */
package com.facebook;

import android.util.Log;

import java.util.Collections;
import java.util.Set;

public final class AccessToken {
    private static AccessToken s_current;

    private final String m_token;
    private final Set<String> m_permissions;

    public AccessToken(String token, Set<String> permissions) {
        m_token = token;
        m_permissions = Collections.unmodifiableSet(permissions);
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return s_current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken token) {
        s_current = token;
    }

    public static void refreshCurrentAccessTokenAsync() {
        // Only logs; the SDK refreshes the token from Facebook's servers.
        Log.d("Facebook", "refreshCurrentAccessTokenAsync: " + (getCurrentAccessToken() != null ? "token held" : "no token"));
    }

    public String getToken() {
        return m_token;
    }

    public Set<String> getPermissions() {
        return m_permissions;
    }
}
