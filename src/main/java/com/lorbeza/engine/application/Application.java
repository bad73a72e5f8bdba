package com.lorbeza.engine.application;

import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * The game's android.app.Application: a trace log, the main-looper handler and the debug flag
 * shared by every bridge class.
 */
public class Application extends android.app.Application
{
    private static final String TAG = "Lorbeza";

    /**
     * Set only in onCreate; null before that, so isDebug then answers false.
     */
    private static Application  s_instance;
    private static Handler      s_handler;

    //------------------------------------------------------------------------
    @Override
    public void onCreate()
    {
        super.onCreate();
        s_instance = this;
    }

    //------------------------------------------------------------------------
    public static void trace(String format, Object... args)
    {
        // A message with no arguments is logged as it is, so a '%' in it needs no escaping.
        Log.d(TAG, args.length == 0 ? format : String.format(format, args));
    }

    //------------------------------------------------------------------------
    public static synchronized Handler getHandler()
    {
        // Rebuilt when the main looper is no longer the one it was made for, so posts always reach
        // the current main looper.
        if (s_handler == null || s_handler.getLooper() != Looper.getMainLooper()) {
            s_handler = new Handler(Looper.getMainLooper());
        }
        return s_handler;
    }

    //------------------------------------------------------------------------
    public static void runInUiThread(Runnable runnable)
    {
        // Always posted, even from the UI thread, so the runnable runs after the caller returns.
        getHandler().post(runnable);
    }

    //------------------------------------------------------------------------
    public static boolean isDebug()
    {
        // False before onCreate has run, whatever the build.
        return s_instance != null
            && (s_instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
