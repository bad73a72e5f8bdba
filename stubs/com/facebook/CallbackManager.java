/*
 * Stand-in for the Facebook SDK (a sign-in service that no reachable registry serves as a usable
 * jar): only the members this project calls. Its screens are started for result on the activity
 * given, and their results come back through CallbackManager.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Routes a screen's activity result to the callback registered for its request code: an "error"
 * extra reaches onError, RESULT_OK onSuccess, anything else onCancel.
 */
public class CallbackManager {
    public static final String EXTRA_ERROR = "error";

    private final Map<Integer, Registration<?>> m_registrations = new HashMap<Integer, Registration<?>>();

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** Makes the success result out of the screen's result data. */
    public interface ResultFactory<RESULT> {
        RESULT create(Intent data);
    }

    private static final class Registration<RESULT> {
        final FacebookCallback<RESULT> callback;
        final ResultFactory<RESULT> factory;

        Registration(FacebookCallback<RESULT> callback, ResultFactory<RESULT> factory) {
            this.callback = callback;
            this.factory = factory;
        }

        void deliver(int resultCode, Intent data) {
            String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
            if (error != null) {
                callback.onError(new FacebookException(error));
            } else if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(factory.create(data));
            } else {
                callback.onCancel();
            }
        }
    }

    public <RESULT> void registerCallback(int requestCode, FacebookCallback<RESULT> callback, ResultFactory<RESULT> factory) {
        m_registrations.put(requestCode, new Registration<RESULT>(callback, factory));
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Registration<?> registration = m_registrations.get(requestCode);
        if (registration == null) {
            return false;
        }
        registration.deliver(resultCode, data);
        return true;
    }
}
