/*
 * Exercises the in-game web browser against the activity layout and Robolectric's WebView, with a
 * shadow recording the navigation and close callbacks. Opening, placing, refreshing and closing
 * are posted to the main looper, so each check follows idle(). Navigation is reported both through
 * getUrl and through the callback. After close, navigate and refresh are expected to do nothing,
 * and a later open shows one view again.
 */
package com.lorbeza.engine.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.lorbeza.MainLooper.idle;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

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
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(HttpClientTestRunner.class)
@Config(shadows = WebBrowserTest.ShadowWebBrowser.class)
public class WebBrowserTest
{
    @Implements(WebBrowser.class)
    public static class ShadowWebBrowser
    {
        /**
         * URLs passed to onNavigate and the onClose count, both static and reset in setUp.
         */
        static final List<String> navigations = new ArrayList<String>();
        static int closed;

        @Implementation
        protected void onNavigate(String url) { navigations.add(url); }

        @Implementation
        protected void onClose() { closed++; }
    }

    private GameActivity m_activity;

    @Before
    public void setUp()
    {
        ShadowWebBrowser.navigations.clear();
        ShadowWebBrowser.closed = 0;
        m_activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    private ViewGroup layout()
    {
        // The layout is the first child of the content frame; the browser's WebView is added
        // inside it.
        return (ViewGroup) ((ViewGroup) m_activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void opensNavigatesMovesRefreshesAndCloses()
    {
        WebBrowser browser = new WebBrowser(m_activity);
        browser.open(10, 20, 300, 200, true);
        // open() is posted, so the view appears only after idle().
        assertEquals(0, layout().getChildCount());
        idle();
        WebView view = (WebView) layout().getChildAt(0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        // The left and top margins carry x and y; the width and height carry the size.
        assertEquals("10,20,300,200", params.leftMargin + "," + params.topMargin + "," + params.width + "," + params.height);

        browser.navigate("http://127.0.0.1/news");
        idle();
        ShadowWebView shadow = shadowOf(view);
        assertEquals("http://127.0.0.1/news", shadow.getLastLoadedUrl());
        assertEquals("http://127.0.0.1/news", browser.getUrl());
        assertEquals("[http://127.0.0.1/news]", ShadowWebBrowser.navigations.toString());

        browser.setPlacement(1, 2, 3, 4);
        // Placement and refresh both land after one idle(), and the reload runs once.
        browser.refresh();
        idle();
        params = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals("1,2,3,4", params.leftMargin + "," + params.topMargin + "," + params.width + "," + params.height);
        assertEquals(1, shadow.getReloadInvocations());

        browser.close();
        idle();
        assertFalse(browser.isOpen());
        assertNull(view.getParent());

        browser.navigate("http://127.0.0.1/later");
        browser.refresh();
        idle();
        // Once closed, navigate and refresh change nothing: there is still one navigation and no
        // view in the layout.
        assertEquals(1, ShadowWebBrowser.navigations.size());
        assertEquals(0, layout().getChildCount());

        browser.open(0, 0, 100, 100, false);
        browser.close();
        // Open, close and open queued together leave an open browser with exactly one view after
        // idle().
        browser.open(0, 0, 100, 100, false);
        idle();
        assertTrue(browser.isOpen());
        assertEquals(1, layout().getChildCount());
    }

    @Test
    public void aFollowedLinkLoadsInTheSameView()
    {
        WebBrowser browser = new WebBrowser(m_activity);
        browser.open(0, 0, 100, 100, false);
        idle();
        WebView view = (WebView) layout().getChildAt(0);
        // The client claims the followed link by returning true and loads it into the same view at
        // once; getUrl and the callback catch up after idle().
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://127.0.0.1/next"));
        assertEquals("http://127.0.0.1/next", shadowOf(view).getLastLoadedUrl());
        idle();
        assertEquals("http://127.0.0.1/next", browser.getUrl());
        assertEquals("[http://127.0.0.1/next]", ShadowWebBrowser.navigations.toString());
    }

    @Test
    public void backKeyOnTheOpenPageClosesItAndTellsTheEngine()
    {
        WebBrowser browser = new WebBrowser(m_activity);
        browser.open(0, 0, 100, 100, false);
        idle();
        WebView view = (WebView) layout().getChildAt(0);
        // Robolectric's WebView passes no key on to the view's key listener, as the real one does
        // through View's dispatch, so the listener is taken from the view.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(view, "mListenerInfo"), "mOnKeyListener");
        // Keys other than back are not consumed.
        assertFalse(keys.onKey(view, KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER)));
        // Back is consumed on key down, but only the key up closes the browser.
        assertTrue(keys.onKey(view, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(0, ShadowWebBrowser.closed);
        assertTrue(keys.onKey(view, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        idle();
        // The close after the back key detaches the view and calls onClose once.
        assertFalse(browser.isOpen());
        assertNull(view.getParent());
        assertEquals(1, ShadowWebBrowser.closed);
    }
}
