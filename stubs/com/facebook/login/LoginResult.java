/*
 * Stand-in for the Facebook SDK (a sign-in service that no reachable registry serves as a usable
 * jar): only the members this project calls. Its screens are started for result on the activity
 * given, and their results come back through CallbackManager.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken m_accessToken;

    public LoginResult(AccessToken accessToken) {
        m_accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return m_accessToken;
    }
}
