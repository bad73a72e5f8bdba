/*
 * Robolectric tests of GameActivity's public behaviour: the order in which listeners hear
 * lifecycle events, routing of results by request code, the layout params given to placed views,
 * and relaying a touch to onTouchEvent. Each test builds its own activity.
 */
package com.lorbeza.engine.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.lorbeza.HttpClientTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(HttpClientTestRunner.class)
public class GameActivityTest
{
    @Test
    public void lifecycleEventsReachEveryListener()
    {
        final List<String> events = new ArrayList<String>();
        // Listeners are added after create(), so onCreate is not recorded.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).create();
        for (final String name : new String[] {"a", "b"}) {
            controller.get().addActivityStateListener(new IActivityStateListener() {
                public void onStart() { events.add(name + ":start"); }
                public void onRestart() { events.add(name + ":restart"); }
                public void onResume() { events.add(name + ":resume"); }
                public void onPause() { events.add(name + ":pause"); }
                public void onStop() { events.add(name + ":stop"); }
                public void onDestroy() { events.add(name + ":destroy"); }
            });
        }
        // restart() drives onRestart and then onStart, which is why the expected string shows
        // start a second time after restart.
        controller.start().resume().pause().stop().restart().destroy();
        // For each event, a hears it before b, which is their registration order.
        assertEquals("[a:start, b:start, a:resume, b:resume, a:pause, b:pause, a:stop, b:stop, "
                + "a:restart, b:restart, a:start, b:start, a:destroy, b:destroy]", events.toString());
    }

    @Test
    public void activityResultGoesToItsRequestCodeOnly()
    {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        final List<String> results = new ArrayList<String>();
        activity.addActivityResultCallback(5, new IActivityResultCallback() {
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Activity.RESULT_OK is -1, hence the "-1" in the expected string.
                results.add("five:" + requestCode + ":" + resultCode + ":" + data.getAction());
            }
        });
        activity.addActivityResultCallback(6, new IActivityResultCallback() {
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                results.add("six:" + requestCode);
            }
        });
        activity.onActivityResult(5, Activity.RESULT_OK, new Intent("done"));
        // Code 7 has no callback, so nothing is recorded and the null Intent reaches no callback.
        activity.onActivityResult(7, Activity.RESULT_OK, null);
        activity.removeActivityResultCallback(5);
        // The callback for 5 was removed, so "again" is never recorded.
        activity.onActivityResult(5, Activity.RESULT_OK, new Intent("again"));
        assertEquals("[five:5:-1:done]", results.toString());
    }

    @Test
    public void subViewsLandWhereTheyArePlaced()
    {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        View placed = new View(activity);
        View centered = new View(activity);
        View full = new View(activity);

        activity.addView(placed, 10, 20, 300, 200);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) placed.getLayoutParams();
        assertEquals("10,20,300,200", params.leftMargin + "," + params.topMargin + "," + params.width + "," + params.height);
        activity.moveView(placed, 5, 6, 7, 8);
        params = (FrameLayout.LayoutParams) placed.getLayoutParams();
        assertEquals("5,6,7,8", params.leftMargin + "," + params.topMargin + "," + params.width + "," + params.height);

        // -1 is MATCH_PARENT for both width and height.
        activity.addCenteredView(centered, -1, -1);
        params = (FrameLayout.LayoutParams) centered.getLayoutParams();
        assertEquals(Gravity.CENTER, params.gravity);
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, params.width);

        activity.addView(full);
        // Views added by either method share one parent, the root layout.
        assertSame(placed.getParent(), full.getParent());
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, full.getLayoutParams().height);

        activity.removeView(placed);
        assertNull(placed.getParent());
    }

    /**
     * Records each touch and returns true, so a relayed event counts as consumed.
     */
    public static class TouchActivity extends GameActivity
    {
        final List<MotionEvent> touches = new ArrayList<MotionEvent>();

        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            touches.add(event);
            return true;
        }
    }

    @Test
    public void touchOnRelayedViewReachesTheActivity()
    {
        TouchActivity activity = Robolectric.buildActivity(TouchActivity.class).setup().get();
        View view = new View(activity);
        activity.addView(view);
        activity.enableTouchRelay(view);
        long now = SystemClock.uptimeMillis();
        // The listener returns the activity's true, so dispatchTouchEvent does too. The event is a
        // single ACTION_DOWN at (3, 4) with meta state 0.
        assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 3, 4, 0)));
        assertEquals(1, activity.touches.size());
    }
}
