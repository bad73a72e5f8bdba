package com.lorbeza.framework.rateapp;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.lorbeza.engine.application.Application;
import com.lorbeza.engine.application.GameActivity;

public class StorePageManager
{
    /**
     * The market scheme is handled by the Play Store app; without a handler startActivity throws
     * ActivityNotFoundException, which is traced and dropped.
     */
    private static String linkBase = "market://details?id=";

    /**
     * Opens the application's page on the Google Play store.
     *
     * @param activity current activity
     */
    public static final void openStorePage(final GameActivity activity)
    {
        final String appPackage = activity.getPackageName();
        final String storeLink = linkBase + appPackage;
        Application.trace("Opening store page: %s", storeLink);

        final Intent goToStore = new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink));
        // NEW_TASK opens the store in its own task rather than stacking it on the game's.
        goToStore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    activity.startActivity(goToStore);
                }
                catch (ActivityNotFoundException e)
                {
                    Application.trace("No store app to open: %s", storeLink);
                }
            }
        });
    }
}
