/*
 * Stand-in for the Facebook Audience Network SDK (an ad service that no reachable registry serves
 * as a usable jar): only the members this project calls. Loads answer on the main looper.
 */
package com.facebook.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.UUID;

/**
 * A loaded native ad listens for the impression and click broadcasts that carry its id. Its text
 * and images are what a test gave the next ad through setNextContent, null otherwise.
 */
public class NativeAd implements Ad {
    private static final String IMPRESSION = "com.facebook.ads.native.impression:";
    private static final String CLICK = "com.facebook.ads.native.click:";

    private static NativeAd s_nextContent;

    private final Context m_context;
    private final String m_placementId;
    private final String m_id = UUID.randomUUID().toString();
    private AdListener m_listener;
    private BroadcastReceiver m_receiver;
    private String m_title;
    private String m_socialContext;
    private String m_callToAction;
    private String m_body;
    private Image m_coverImage;
    private Image m_icon;
    private Rating m_starRating;

    public static class Image {
        private final String m_url;
        private final int m_width;
        private final int m_height;

        public Image(String url, int width, int height) {
            m_url = url;
            m_width = width;
            m_height = height;
        }

        public String getUrl() { return m_url; }

        public int getWidth() { return m_width; }

        public int getHeight() { return m_height; }
    }

    public static class Rating {
        private final double m_value;

        public Rating(double value) {
            m_value = value;
        }

        public double getValue() { return m_value; }
    }

    public NativeAd(Context context, String placementId) {
        m_context = context;
        m_placementId = placementId;
    }

    /** Test-only: what the next native ad to load holds. */
    public static synchronized void setNextContent(String title, String socialContext, String callToAction, String body, Image coverImage, Image icon, Rating starRating) {
        NativeAd content = new NativeAd(null, null);
        content.m_title = title;
        content.m_socialContext = socialContext;
        content.m_callToAction = callToAction;
        content.m_body = body;
        content.m_coverImage = coverImage;
        content.m_icon = icon;
        content.m_starRating = starRating;
        s_nextContent = content;
    }

    public void setAdListener(AdListener listener) {
        m_listener = listener;
    }

    @Override
    public void loadAd() {
        Log.d(AdSettings.TAG, "native ad load: " + m_placementId);
        AdSettings.answerLoad(this, m_listener, this::loaded);
    }

    /**
     * The loaded ad copies the content set through setNextContent and clears it, so only the next
     * ad to load gets it; with none set, every getter gives null, whereas the real SDK fills them
     * from the ad it fetched.
     */
    private void loaded() {
        synchronized (NativeAd.class) {
            if (s_nextContent != null) {
                m_title = s_nextContent.m_title;
                m_socialContext = s_nextContent.m_socialContext;
                m_callToAction = s_nextContent.m_callToAction;
                m_body = s_nextContent.m_body;
                m_coverImage = s_nextContent.m_coverImage;
                m_icon = s_nextContent.m_icon;
                m_starRating = s_nextContent.m_starRating;
                s_nextContent = null;
            }
        }
        // Clicks and impressions arrive as local broadcasts whose action ends in this ad's id,
        // unlike the real SDK, which tracks them on the view given to registerViewForInteraction;
        // an impression is only logged.
        m_receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().startsWith(CLICK)) {
                    Log.d(AdSettings.TAG, "native ad click: " + m_id);
                    if (m_listener != null) m_listener.onAdClicked(NativeAd.this);
                } else {
                    Log.d(AdSettings.TAG, "native ad impression: " + m_id);
                }
            }
        };
        IntentFilter filter = new IntentFilter(IMPRESSION + m_id);
        filter.addAction(CLICK + m_id);
        LocalBroadcastManager.getInstance(m_context).registerReceiver(m_receiver, filter);
    }

    public String getId() { return m_id; }

    public String getAdTitle() { return m_title; }

    public String getAdSocialContext() { return m_socialContext; }

    public String getAdCallToAction() { return m_callToAction; }

    public String getAdBody() { return m_body; }

    public Image getAdCoverImage() { return m_coverImage; }

    public Image getAdIcon() { return m_icon; }

    public Rating getAdStarRating() { return m_starRating; }

    @Override
    public void destroy() {
        if (m_receiver != null) {
            LocalBroadcastManager.getInstance(m_context).unregisterReceiver(m_receiver);
            m_receiver = null;
        }
        m_listener = null;
    }
}
