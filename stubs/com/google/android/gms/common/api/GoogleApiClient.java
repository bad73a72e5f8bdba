/*
 * Stand-in for Google Play services (a sign-in and games service that no reachable registry
 * serves): only the members this project calls, answering on the main looper as the SDK would.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private static final String TAG = "GooglePlayServices";
    private static Integer s_nextConnectError;

    private final Context m_context;
    private final List<ConnectionCallbacks> m_callbacks;
    private final List<OnConnectionFailedListener> m_failedListeners;
    private boolean m_connecting;
    private boolean m_connected;

    public interface ConnectionCallbacks {
        int CAUSE_SERVICE_DISCONNECTED = 1;
        int CAUSE_NETWORK_LOST = 2;

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context m_context;
        private final List<ConnectionCallbacks> m_callbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> m_failedListeners = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
            m_context = context;
        }

        /**
         * This and addScope only log their argument, unlike the real builder, which adds the API
         * or scope to what the client connects for.
         */
        public Builder addApi(Object api) {
            Log.d(TAG, "addApi: " + api);
            return this;
        }

        public Builder addScope(Object scope) {
            Log.d(TAG, "addScope: " + scope);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            m_callbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            m_failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(m_context, m_callbacks, m_failedListeners);
        }
    }

    private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks, List<OnConnectionFailedListener> failedListeners) {
        m_context = context;
        m_callbacks = callbacks;
        m_failedListeners = failedListeners;
    }

    /** Test-only: the next connect fails with this error code. */
    public static void failNextConnect(int errorCode) {
        s_nextConnectError = errorCode;
    }

    public Context getContext() {
        return m_context;
    }

    /**
     * No service is reached: the answer is posted to the main looper and succeeds unless
     * failNextConnect set an error code. That code is used once and then cleared, and onConnected
     * gets a null hint.
     */
    public void connect() {
        if (m_connected || m_connecting) {
            return;
        }
        Log.d(TAG, "connect");
        m_connecting = true;
        final Integer error = s_nextConnectError;
        s_nextConnectError = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                m_connecting = false;
                if (error == null) {
                    m_connected = true;
                    for (ConnectionCallbacks callbacks : m_callbacks) {
                        callbacks.onConnected(null);
                    }
                } else {
                    for (OnConnectionFailedListener listener : m_failedListeners) {
                        listener.onConnectionFailed(new ConnectionResult(error));
                    }
                }
            }
        });
    }

    public void disconnect() {
        Log.d(TAG, "disconnect");
        m_connecting = false;
        m_connected = false;
    }

    public boolean isConnected() {
        return m_connected;
    }

    public boolean isConnecting() {
        return m_connecting;
    }
}
