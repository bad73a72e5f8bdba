/*
 * Stand-in for the Facebook SDK (a sign-in service that no reachable registry serves as a usable
 * jar): only the members this project calls. Its screens are started for result on the activity
 * given, and their results come back through CallbackManager.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/** A successful login makes a fresh token with the permissions already granted and those asked for. */
public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";

    private static LoginManager s_instance;

    private List<String> m_asked = new ArrayList<String>();

    public static synchronized LoginManager getInstance() {
        if (s_instance == null) {
            s_instance = new LoginManager();
        }
        return s_instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, callback, data -> {
            // The token grants every permission asked plus those already held; in the SDK the user
            // may decline some.
            Set<String> permissions = new HashSet<String>(m_asked);
            AccessToken current = AccessToken.getCurrentAccessToken();
            if (current != null) {
                permissions.addAll(current.getPermissions());
            }
            AccessToken token = new AccessToken(UUID.randomUUID().toString(), permissions);
            AccessToken.setCurrentAccessToken(token);
            Log.d("Facebook", "login granted: " + permissions);
            return new LoginResult();
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions, "read");
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions, "publish");
    }

    private void logIn(Activity activity, Collection<String> permissions, String kind) {
        Log.d("Facebook", "login asks " + kind + " permissions: " + permissions);
        m_asked = new ArrayList<String>(permissions);
        activity.startActivityForResult(new Intent(ACTION_LOGIN)
                .putStringArrayListExtra("permissions", new ArrayList<String>(permissions)), REQUEST_CODE);
    }

    public void logOut() {
        Log.d("Facebook", "logOut");
        AccessToken.setCurrentAccessToken(null);
    }
}
