/*
 * Stand-in for the Facebook Audience Network SDK (an ad service that no reachable registry serves
 * as a usable jar): only the members this project calls. Loads answer on the main looper.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

/** A banner: a plain placeholder of one colour, shown once loaded. */
public class AdView extends View implements Ad {
    private final String m_placementId;
    private AdListener m_listener;

    /**
     * adSize is ignored here; the SDK sizes the banner by it.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        m_placementId = placementId;
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdListener(AdListener listener) {
        m_listener = listener;
    }

    @Override
    public void loadAd() {
        Log.d(AdSettings.TAG, "banner load: " + m_placementId);
        AdSettings.answerLoad(this, m_listener, () -> setBackgroundColor(Color.rgb(59, 89, 152)));
    }

    @Override
    public void destroy() {
        Log.d(AdSettings.TAG, "banner destroy: " + m_placementId);
        m_listener = null;
    }
}
