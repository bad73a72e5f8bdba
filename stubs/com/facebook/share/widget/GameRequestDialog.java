/*
 * Stand-in for the Facebook SDK (a sign-in service that no reachable registry serves as a usable
 * jar): only the members this project calls. Its screens are started for result on the activity
 * given, and their results come back through CallbackManager.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog {
    public static final int REQUEST_CODE = 64210;
    public static final String ACTION_GAME_REQUEST = "com.facebook.GAME_REQUEST";

    private final Activity m_activity;

    public static final class Result {
    }

    public GameRequestDialog(Activity activity) {
        m_activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        // Ignores the data; the SDK takes the request id from it.
        callbackManager.registerCallback(REQUEST_CODE, callback, data -> new Result());
    }

    public void show(GameRequestContent content) {
        Log.d("Facebook", "game request: " + content);
        m_activity.startActivityForResult(new Intent(ACTION_GAME_REQUEST).putExtra("content", content.toString()), REQUEST_CODE);
    }
}
