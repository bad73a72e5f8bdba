/*
 * Stand-in for Google Play services (a sign-in and games service that no reachable registry
 * serves): only the members this project calls, answering on the main looper as the SDK would.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent m_intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        m_intent = intent;
    }

    public Intent getIntent() {
        return m_intent;
    }
}
