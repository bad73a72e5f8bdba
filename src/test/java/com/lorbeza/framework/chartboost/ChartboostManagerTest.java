/*
 * Tests ChartboostManager inside a Robolectric GameActivity, where a shadow replaces the manager's
 * engine callbacks. Each callback appends a short string to a shared list, and the tests compare
 * against that list. setUp clears the list and builds a fresh activity and manager. Each test
 * starts a session, asks for caching, then calls idle() so queued main-looper work runs before the
 * recorded callbacks are checked.
 */
package com.lorbeza.framework.chartboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.lorbeza.MainLooper.idle;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.lorbeza.engine.application.GameActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.lorbeza.HttpClientTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(HttpClientTestRunner.class)
@Config(shadows = ChartboostManagerTest.ShadowChartboostManager.class)
public class ChartboostManagerTest
{
    @Implements(ChartboostManager.class)
    public static class ShadowChartboostManager
    {
        /**
         * Static, so it is shared by every manager instance and test; setUp clears it because
         * entries are compared in order.
         */
        static final List<String> calls = new ArrayList<String>();
        /**
         * Keeps the image bytes from the last onGetInPlay so the test can inspect their header
         * afterwards.
         */
        static byte[] icon;

        @Implementation
        protected void onInterstitialClosed(boolean clicked) { calls.add("closed:" + clicked); }

        @Implementation
        protected void onDidCacheInterstitial(boolean result) { calls.add("cached:" + result); }

        @Implementation
        protected void onDidCacheInPlay(boolean result) { calls.add("inPlayCached:" + result); }

        @Implementation
        protected void onGetInPlay(byte[] image, String appName, String id) { icon = image; calls.add("inPlay:" + appName + ":" + id); }

        @Implementation
        protected void onGetInPlayVoid() { calls.add("inPlayVoid"); }
    }

    private ActivityController<GameActivity> m_controller;
    private ChartboostManager m_manager;

    @Before
    public void setUp()
    {
        ShadowChartboostManager.calls.clear();
        m_controller = Robolectric.buildActivity(GameActivity.class).setup();
        m_manager = new ChartboostManager(m_controller.get());
    }

    @After
    public void tearDown()
    {
        // Ends the SDK's session.
        m_controller.pause().stop().destroy();
    }

    /**
     * Takes the view most recently added to the activity's content frame as the interstitial that
     * is on screen.
     */
    private View shownAd()
    {
        ViewGroup content = (ViewGroup) m_controller.get().findViewById(android.R.id.content);
        return content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void requestBeforeTheSessionIsNotCached()
    {
        // The request comes before startSession, so once the looper idles it ends in a single
        // cached:false and nothing is held for the location.
        m_manager.cacheInterstitial("level");
        m_manager.startSession("app-1", "signature");
        idle();
        assertEquals("[cached:false]", ShadowChartboostManager.calls.toString());
        assertFalse(m_manager.hasCachedInterstitial("level"));
    }

    @Test
    public void interstitialCachesShowsAndClosesOrIsClicked()
    {
        m_manager.startSession("app-1", "signature");
        m_manager.cacheInterstitial("level");
        idle();
        assertTrue(m_manager.hasCachedInterstitial("level"));
        // Showing uses up the cached ad, so hasCachedInterstitial turns false right away.
        m_manager.showInterstitial("level");
        assertFalse(m_manager.hasCachedInterstitial("level"));
        m_manager.closeInterstitial();

        m_manager.cacheInterstitial("level");
        idle();
        m_manager.showInterstitial("level");
        // Clicking the shown view reports closed:true; the second showInterstitial finds nothing
        // cached and adds no entry, so the expected list holds exactly four entries.
        shownAd().performClick();
        m_manager.showInterstitial("level");
        assertEquals("[cached:true, closed:false, cached:true, closed:true]", ShadowChartboostManager.calls.toString());
    }

    @Test
    public void inPlayAdSendsItsIconAndNameOrVoid()
    {
        m_manager.startSession("app-1", "signature");
        // With nothing cached yet for the location, getInPlay answers with inPlayVoid, the first
        // entry.
        m_manager.getInPlay("menu");
        m_manager.cacheInPlay("menu");
        idle();
        m_manager.getInPlay("menu");
        m_manager.clickInPlay();
        // The in-play name is "In-play ad for " followed by the location, and the id is the
        // location itself; clickInPlay adds no entry.
        assertEquals("[inPlayVoid, inPlayCached:true, inPlay:In-play ad for menu:menu]", ShadowChartboostManager.calls.toString());
        // In a PNG file, bytes 1 to 3 spell "PNG" after a non-ASCII first byte, so this checks
        // that the icon is PNG-encoded.
        assertEquals("PNG", new String(ShadowChartboostManager.icon, 1, 3));
    }
}
