/*
 * Swaps TapjoyManager's static callbacks for a Robolectric shadow that records each call as a
 * string. It then drives init, cachePlacement and showPlacement and checks the recorded order. One
 * test follows a connected manager through a cache, a show and a second show; the other calls show
 * and cache before an init that reports no connection.
 */
package com.lorbeza.framework.tapjoy;

import static org.junit.Assert.assertEquals;
import static com.lorbeza.MainLooper.idle;

import android.os.Looper;

import com.lorbeza.engine.application.GameActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.lorbeza.HttpClientTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(HttpClientTestRunner.class)
@Config(shadows = TapjoyManagerTest.ShadowTapjoyManager.class)
public class TapjoyManagerTest
{
    @Implements(TapjoyManager.class)
    public static class ShadowTapjoyManager
    {
        /**
         * Static, so nothing resets it between tests by itself; setUp clears it.
         */
        static final List<String> calls = new ArrayList<String>();

        @Implementation
        protected static void onConnection(boolean isConnected) { calls.add("connected:" + isConnected); }

        @Implementation
        protected static void onPlacementError() { calls.add("error"); }

        @Implementation
        protected static void onPlacementWillShow() { calls.add("willShow"); }

        @Implementation
        protected static void onPlacementClosed() { calls.add("closed"); }

        @Implementation
        protected static void onPlacementCached(String placementName, boolean isCached) { calls.add("cached:" + placementName + ":" + isCached); }
    }

    private TapjoyManager m_manager;

    @Before
    public void setUp()
    {
        ShadowTapjoyManager.calls.clear();
        m_manager = new TapjoyManager(Robolectric.buildActivity(GameActivity.class).setup().get());
    }

    @Test
    public void placementCachesShowsAndClosesOnce()
    {
        m_manager.init("sdk-key", true);
        idle();
        m_manager.cachePlacement("offerwall");
        idle();
        m_manager.showPlacement("offerwall");
        idle();
        m_manager.showPlacement("offerwall");
        idle();
        // The first show reports willShow and then closed with no user action. A second show of
        // the same placement gets only error, so one cache serves one show.
        assertEquals("[connected:true, cached:offerwall:true, willShow, closed, error]", ShadowTapjoyManager.calls.toString());
    }

    @Test
    public void withoutAConnectionNothingIsCachedOrShown()
    {
        m_manager.showPlacement("offerwall");
        m_manager.cachePlacement("offerwall");
        m_manager.init("", false);
        idle();
        // Before init, show reports error and cache reports not cached, in call order, ahead of
        // init's own connected:false.
        assertEquals("[error, cached:offerwall:false, connected:false]", ShadowTapjoyManager.calls.toString());
    }
}
