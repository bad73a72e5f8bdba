/*
 * Drives RateAppManager's rating prompt on a Robolectric GameActivity. It moves the shadow system
 * clock forward between tries, and a new latest AlertDialog counts as a shown prompt. The tests
 * check when the prompt returns after a neutral or negative press, that the positive button opens
 * the store listing and stops the prompt until the versionCode rises, and that opening the store
 * page without a store app does not throw.
 */
package com.lorbeza.framework.rateapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static com.lorbeza.MainLooper.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.lorbeza.engine.application.GameActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.lorbeza.HttpClientTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(HttpClientTestRunner.class)
public class RateAppManagerTest
{
    private GameActivity m_activity;
    private RateAppManager m_manager;

    @Before
    public void setUp()
    {
        m_activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        m_manager = new RateAppManager(m_activity);
        // With init(7, 30) the tests expect a neutral press to hold the prompt back for 6 days but
        // not 8, and a negative press to hold it back for 29 days but not 31.
        m_manager.init(7, 30);
    }

    /** Tries the prompt after some days and returns the dialog shown, or the one shown before. */
    private AlertDialog tryAfterDays(int days, String later, String cancel)
    {
        ShadowSystemClock.advanceBy(Duration.ofDays(days));
        m_manager.tryToShowPopup("Rate Panda?", "Rate", later, cancel);
        idle();
        // getLatestAlertDialog keeps returning the last dialog ever shown, so getting the same
        // object back means this try showed nothing new.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button)
    {
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void promptComesBackAfterTheLaterOrCancelDelay()
    {
        AlertDialog first = tryAfterDays(0, "Later", "Never");
        press(first, AlertDialog.BUTTON_NEUTRAL);
        assertSame(first, tryAfterDays(6, "Later", "Never"));
        AlertDialog second = tryAfterDays(2, "Later", "Never");
        assertNotSame(first, second);

        press(second, AlertDialog.BUTTON_NEGATIVE);
        assertSame(second, tryAfterDays(29, "Later", "Never"));
        assertNotSame(second, tryAfterDays(2, "Later", "Never"));
    }

    @Test
    public void ratingOpensTheStoreAndStopsThePromptUntilANewVersion()
    {
        AlertDialog dialog = tryAfterDays(0, "", "");
        // Empty later and cancel labels leave only the positive button visible.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(m_activity).getNextStartedActivity();
        assertEquals("market://details?id=com.lorbeza.panda", store.getDataString());
        // Only the NEW_TASK bit is compared, so other flags on the intent do not affect the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        assertSame(dialog, tryAfterDays(400, "", ""));
        // Raising the installed versionCode to 2 lets the prompt show again at once, with no
        // further days passed.
        shadowOf(m_activity.getPackageManager()).getInternalMutablePackageInfo(m_activity.getPackageName()).versionCode = 2;
        assertNotSame(dialog, tryAfterDays(0, "", ""));
    }

    @Test
    public void aDeviceWithoutAStoreAppKeepsTheGameRunning()
    {
        // checkActivities(true) makes startActivity throw when nothing resolves the intent. The
        // test has no assertion and passes as long as neither openStorePage nor the work idle()
        // runs lets an exception escape.
        shadowOf(m_activity.getApplication()).checkActivities(true);
        StorePageManager.openStorePage(m_activity);
        idle();
    }
}
