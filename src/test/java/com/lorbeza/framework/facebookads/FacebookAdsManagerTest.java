/*
 * Tests FacebookAdsManager's banner, interstitial and native ads under Robolectric. A shadow
 * records engine callbacks as "status:message" strings or as one pipe-joined native-ad string.
 * AdSettings.failNextLoad and NativeAd.setNextContent set up the outcome of the next load. idle()
 * runs posted work so that load callbacks arrive before the assertions.
 */
package com.lorbeza.framework.facebookads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static com.lorbeza.MainLooper.idle;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.lorbeza.engine.application.GameActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.lorbeza.HttpClientTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@RunWith(HttpClientTestRunner.class)
@Config(shadows = FacebookAdsManagerTest.ShadowFacebookAdsManager.class)
public class FacebookAdsManagerTest
{
    @Implements(FacebookAdsManager.class)
    public static class ShadowFacebookAdsManager
    {
        static final List<String> calls = new ArrayList<String>();

        /**
         * Every status callback lands here; in these tests the message is empty except on errors.
         */
        @Implementation
        protected void callback(int status, String message) { calls.add(status + ":" + message); }

        @Implementation
        protected void nativeAdLoaded(String title, String socialContext, String callToAction, String body, String coverImageUrl, int coverHeight, int coverWidth, String iconUrl, int iconHeight, int iconWidth, double rating)
        {
            calls.add("native:" + title + "|" + socialContext + "|" + callToAction + "|" + body + "|" + coverImageUrl + "|"
                    + coverHeight + "|" + coverWidth + "|" + iconUrl + "|" + iconHeight + "|" + iconWidth + "|" + rating);
        }

        @Implementation
        protected void nativeAdError(String error) { calls.add("nativeError:" + error); }
    }

    private ActivityController<GameActivity> m_controller;
    private FacebookAdsManager m_manager;

    @Before
    public void setUp()
    {
        ShadowFacebookAdsManager.calls.clear();
        m_controller = Robolectric.buildActivity(GameActivity.class).setup();
        m_manager = new FacebookAdsManager(m_controller.get());
    }

    @Test
    public void bannerLoadsHiddenShowsAlignedAndGoesOnDestroy()
    {
        m_manager.configure(true, "test-device");
        m_manager.prepareBanner("banner-1");
        // The test finds the manager's layout as the first child of the content frame, with the
        // banner container first inside it.
        ViewGroup layout = (ViewGroup) ((ViewGroup) m_controller.get().findViewById(android.R.id.content)).getChildAt(0);
        RelativeLayout container = (RelativeLayout) layout.getChildAt(0);
        // The container stays hidden after prepareBanner until showBanner is called.
        assertEquals(View.GONE, container.getVisibility());
        idle();
        // Once the load runs, status 0 with an empty message is the only entry.
        assertEquals("[0:]", ShadowFacebookAdsManager.calls.toString());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getChildAt(0).getLayoutParams();
        // The banner view inside the container is pinned to the parent's bottom edge.
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        m_manager.showBanner();
        assertEquals(View.VISIBLE, container.getVisibility());

        m_controller.pause().stop().destroy();
        // Destroying the activity detaches the container from its parent.
        assertNull(container.getParent());
    }

    @Test
    public void interstitialLoadsAndShowsAndErrorsReachTheEngine()
    {
        m_manager.prepareInterstitial("inter-1");
        idle();
        m_manager.showInterstitial();
        idle();
        // Keeps the first interstitial before the next prepareInterstitial replaces it, so it can
        // be checked afterwards.
        Object shown = ReflectionHelpers.getField(m_manager, "m_interstitialAd");
        AdSettings.failNextLoad("No fill");
        m_manager.prepareInterstitial("inter-2");
        idle();
        // The first interstitial's prepare, show and idles yield 2, 3 and 4 in that order; the
        // scripted failure of the second load yields 6 with its message.
        assertEquals("[2:, 3:, 4:, 6:No fill]", ShadowFacebookAdsManager.calls.toString());
        // Destroyed, the replaced ad lets go of its listener.
        assertNull(ReflectionHelpers.getField(shown, "m_listener"));
    }

    @Test
    public void nativeAdLoadsItsFieldsAndReportsAClick()
    {
        // Scripts the next native ad with a title, a call to action, a cover image sized 300 by
        // 150 and a 4.5 rating; the other fields are null.
        NativeAd.setNextContent("Panda Run", null, "Play", null, new NativeAd.Image("http://127.0.0.1/cover.png", 300, 150), null, new NativeAd.Rating(4.5));
        m_manager.loadNativeAd("native-1");
        idle();
        m_manager.showNativeAd();
        m_manager.clickNativeAd();
        idle();
        // Null strings arrive as empty, the cover's 150 is sent before its 300, the absent icon's
        // sizes read 0, and showNativeAd with clickNativeAd adds a single 5.
        assertEquals("[native:Panda Run||Play||http://127.0.0.1/cover.png|150|300||0|0|4.5, 5:]", ShadowFacebookAdsManager.calls.toString());

        AdSettings.failNextLoad("Broken");
        m_manager.loadNativeAd("native-2");
        idle();
        // A failed native load goes to nativeAdError with the scripted message as the third entry.
        assertEquals("nativeError:Broken", ShadowFacebookAdsManager.calls.get(2));
    }
}
