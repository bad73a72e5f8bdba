/*
 * Stand-in for the Tapjoy SDK (an ad service that no reachable registry serves): only the members
 * this project calls. Its answers come on the main looper.
 */
package com.tapjoy;

import android.content.Context;
import android.util.Log;

/**
 * Content is ready once requested while connected; shown, it opens and closes its view (there is
 * nothing to look at) and is then no longer ready.
 */
public class TJPlacement {
    private static final int VIEW_TYPE_FULLSCREEN = 1;

    private final String m_name;
    private final TJPlacementListener m_listener;
    private boolean m_contentReady;

    public TJPlacement(Context context, String name, TJPlacementListener listener) {
        m_name = name;
        m_listener = listener;
    }

    public String getName() {
        return m_name;
    }

    public void requestContent() {
        Log.d(Tapjoy.TAG, "requestContent: " + m_name);
        Tapjoy.post(() -> {
            if (!Tapjoy.isConnected()) {
                m_listener.onRequestFailure(this, new TJError(-1, "Tapjoy is not connected"));
                return;
            }
            m_listener.onRequestSuccess(this);
            // Ready follows success at once. Tapjoy signals it only after content loads.
            m_contentReady = true;
            m_listener.onContentReady(this);
        });
    }

    public boolean isContentReady() {
        return m_contentReady;
    }

    public void showContent() {
        Log.d(Tapjoy.TAG, "showContent: " + m_name);
        if (!m_contentReady) {
            return;
        }
        m_contentReady = false;
        Tapjoy.post(() -> {
            m_listener.onContentShow(this);
            TJViewListener viewListener = Tapjoy.getViewListener();
            if (viewListener != null) {
                viewListener.onViewWillOpen(VIEW_TYPE_FULLSCREEN);
                viewListener.onViewDidOpen(VIEW_TYPE_FULLSCREEN);
                viewListener.onViewWillClose(VIEW_TYPE_FULLSCREEN);
                viewListener.onViewDidClose(VIEW_TYPE_FULLSCREEN);
            }
            m_listener.onContentDismiss(this);
        });
    }
}
