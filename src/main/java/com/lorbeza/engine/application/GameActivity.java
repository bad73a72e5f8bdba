/*
 * Sets a FrameLayout as the content view in onCreate; the bridge classes then add, place, center,
 * move and remove their views in it, by pixel margins from the top-left corner or by gravity. Each
 * lifecycle override calls super first, traces, and then hands the event to every registered state
 * listener in registration order, over a copy of the list. An activity result goes only to the
 * callback registered for its request code. The view methods all use the root layout, so they need
 * onCreate to have run first.
 */
package com.lorbeza.engine.application;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The game's activity: one full-screen root layout that the bridge classes place their views in,
 * with lifecycle events and activity results handed on to the listeners they register.
 */
public class GameActivity extends Activity
{
    static {
        // The native engine; the bridge classes' native methods are bound to it.
        System.loadLibrary("panda");
    }

    /**
     * Null until onCreate runs, so any view method called earlier throws NullPointerException.
     */
    private FrameLayout                                 m_rootLayout;
    /**
     * Kept in registration order with no duplicate check: a listener added twice hears each event
     * twice. No method removes a listener.
     */
    private final List<IActivityStateListener>          m_stateListeners = new ArrayList<IActivityStateListener>();
    /**
     * One callback per request code; registering a second callback for the same code replaces the
     * first.
     */
    private final Map<Integer, IActivityResultCallback> m_resultCallbacks = new HashMap<Integer, IActivityResultCallback>();

    //------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle p_savedInstanceState)
    {
        super.onCreate(p_savedInstanceState);
        Application.trace("GameActivity.onCreate()");
        m_rootLayout = new FrameLayout(this);
        setContentView(m_rootLayout);
    }

    //------------------------------------------------------------------------
    public void addView(View p_view)
    {
        // Fills the whole root layout. Later children are drawn over earlier ones, so the order of
        // adds decides what is on top.
        m_rootLayout.addView(p_view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    //------------------------------------------------------------------------
    public void addView(View p_view, int p_x, int p_y, int p_width, int p_height)
    {
        // Example: addView(v, 10, 20, 300, 200) puts v's top-left corner 10 px right of and 20 px
        // below the root's top-left corner, 300 px wide and 200 px high, as the test checks.
        m_rootLayout.addView(p_view, placement(p_x, p_y, p_width, p_height));
    }

    //------------------------------------------------------------------------
    public void moveView(View p_view, int p_x, int p_y, int p_width, int p_height)
    {
        // The new params replace the old ones whole, so a view added with addCenteredView loses
        // its CENTER gravity when moved here.
        p_view.setLayoutParams(placement(p_x, p_y, p_width, p_height));
    }

    //------------------------------------------------------------------------
    public void addCenteredView(View p_view, int p_width, int p_height)
    {
        // -1 is MATCH_PARENT
        m_rootLayout.addView(p_view, new FrameLayout.LayoutParams(p_width, p_height, Gravity.CENTER));
    }

    //------------------------------------------------------------------------
    public void removeView(View p_view)
    {
        m_rootLayout.removeView(p_view);
    }

    //------------------------------------------------------------------------
    private static FrameLayout.LayoutParams placement(int p_x, int p_y, int p_width, int p_height)
    {
        // LEFT | TOP anchors the child at the top-left corner, so the two margins act as its x and
        // y offsets.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(p_width, p_height, Gravity.LEFT | Gravity.TOP);
        params.leftMargin = p_x;
        params.topMargin = p_y;
        return params;
    }

    //------------------------------------------------------------------------
    public void enableTouchRelay(View p_view)
    {
        // The touch goes straight to the activity's own handler; dispatching it again would come
        // back to this view.
        p_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View p_touched, MotionEvent p_event) {
                // The activity's answer is the listener's answer. When it is true the event counts
                // as consumed and the view's own onTouchEvent is skipped.
                return onTouchEvent(p_event);
            }
        });
    }

    //------------------------------------------------------------------------
    public void addActivityStateListener(IActivityStateListener p_listener)
    {
        m_stateListeners.add(p_listener);
    }

    //------------------------------------------------------------------------
    public void addActivityResultCallback(int p_requestCode, IActivityResultCallback p_callback)
    {
        // The callback stays registered after it is called, so it gets every later result for this
        // code until removeActivityResultCallback.
        m_resultCallbacks.put(p_requestCode, p_callback);
    }

    //------------------------------------------------------------------------
    public void removeActivityResultCallback(int p_requestCode)
    {
        // Removing a code that has no callback does nothing.
        m_resultCallbacks.remove(p_requestCode);
    }

    //------------------------------------------------------------------------
    @Override
    protected void onActivityResult(int p_requestCode, int p_resultCode, Intent p_data)
    {
        super.onActivityResult(p_requestCode, p_resultCode, p_data);
        Application.trace("GameActivity.onActivityResult(%d, %d)", p_requestCode, p_resultCode);
        // A result whose code has no callback is only traced, and a null Intent is passed on as it
        // is.
        IActivityResultCallback callback = m_resultCallbacks.get(p_requestCode);
        if (callback != null) {
            callback.onActivityResult(p_requestCode, p_resultCode, p_data);
        }
    }

    //------------------------------------------------------------------------
    private List<IActivityStateListener> listeners()
    {
        // A copy, so a listener may register another while the event is handed on.
        return new ArrayList<IActivityStateListener>(m_stateListeners);
    }

    //------------------------------------------------------------------------
    @Override
    protected void onStart()
    {
        super.onStart();
        Application.trace("GameActivity.onStart()");
        // Listeners hear the event after the framework's own handling. The same holds for every
        // other lifecycle method below.
        for (IActivityStateListener listener : listeners()) listener.onStart();
    }

    //------------------------------------------------------------------------
    @Override
    protected void onRestart()
    {
        super.onRestart();
        Application.trace("GameActivity.onRestart()");
        for (IActivityStateListener listener : listeners()) listener.onRestart();
    }

    //------------------------------------------------------------------------
    @Override
    protected void onResume()
    {
        super.onResume();
        Application.trace("GameActivity.onResume()");
        for (IActivityStateListener listener : listeners()) listener.onResume();
    }

    //------------------------------------------------------------------------
    @Override
    protected void onPause()
    {
        super.onPause();
        Application.trace("GameActivity.onPause()");
        for (IActivityStateListener listener : listeners()) listener.onPause();
    }

    //------------------------------------------------------------------------
    @Override
    protected void onStop()
    {
        super.onStop();
        Application.trace("GameActivity.onStop()");
        for (IActivityStateListener listener : listeners()) listener.onStop();
    }

    //------------------------------------------------------------------------
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Application.trace("GameActivity.onDestroy()");
        for (IActivityStateListener listener : listeners()) listener.onDestroy();
    }
}
