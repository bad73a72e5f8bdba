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
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/** The share screen's result gives the post id in its "postId" extra. */
public class ShareDialog {
    public static final int REQUEST_CODE = 64207;
    public static final String ACTION_SHARE = "com.facebook.SHARE";

    private final Activity m_activity;

    public ShareDialog(Activity activity) {
        m_activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, callback, data -> new Sharer.Result(data == null ? null : data.getStringExtra("postId")));
    }

    public void show(ShareLinkContent content) {
        Log.d("Facebook", "share: " + content);
        m_activity.startActivityForResult(new Intent(ACTION_SHARE).putExtra("content", content.toString()), REQUEST_CODE);
    }
}
