/*
 * Tests the achievement service wrapper against the games client and Robolectric's activity
 * results. A shadow records each callback that reaches the base class. Sign-in starts with
 * authenticatePlayer and completes on idle(); a connection that needs a resolution starts an
 * activity for result and reports only when that result comes back. Updates made before sign-in
 * are dropped, and loaded achievements come back as one JSON string. The achievements screen opens
 * only while connected, and a reset reports a single failure, either at once or after a background
 * attempt.
 */
package com.lorbeza.framework.achievement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.lorbeza.MainLooper.idle;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.achievement.Achievements;
import com.lorbeza.HttpClientTestRunner;
import com.lorbeza.MainLooper;
import com.lorbeza.engine.application.GameActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@RunWith(HttpClientTestRunner.class)
@Config(shadows = AchievementTest.ShadowAchievementBase.class)
public class AchievementTest
{
    @Implements(AchievementBase.class)
    public static class ShadowAchievementBase
    {
        /**
         * A synchronized list, since the last test polls it while a reset may still be reporting.
         */
        static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

        @Implementation
        protected void onAuthentificationComplete(boolean authResult, String error) { calls.add("auth:" + authResult); }

        @Implementation
        protected void onAchievementUpdated(String requestKey, boolean success) { calls.add("updated:" + requestKey + ":" + success); }

        @Implementation
        protected void onAchievementLoaded(boolean success, String data) { calls.add("loaded:" + data); }
    }

    private GameActivity m_activity;
    private Achievement m_achievement;

    @Before
    public void setUp()
    {
        ShadowAchievementBase.calls.clear();
        m_activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        m_achievement = new Achievement(m_activity);
    }

    private void signIn()
    {
        m_achievement.authenticatePlayer();
        idle();
    }

    @Test
    public void authenticationSucceedsFailsOrGoesThroughResolution()
    {
        // A connect failing with code 7 reports auth:false after idle().
        GoogleApiClient.failNextConnect(7);
        signIn();
        assertEquals("[auth:false]", ShadowAchievementBase.calls.toString());

        GoogleApiClient.failNextConnect(ConnectionResult.SIGN_IN_REQUIRED);
        signIn();
        // SIGN_IN_REQUIRED starts the resolution activity with the auth request code and reports
        // nothing until its result comes back; RESULT_OK then completes sign-in.
        ShadowActivity.IntentForResult resolution = shadowOf(m_activity).getNextStartedActivityForResult();
        assertEquals(Achievement.GPACHIEVEMENT_ACTIVITY_AUTH_REQUEST_CODE, resolution.requestCode);
        assertEquals("[auth:false]", ShadowAchievementBase.calls.toString());
        shadowOf(m_activity).receiveResult(resolution.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals("[auth:false, auth:true]", ShadowAchievementBase.calls.toString());
        assertTrue(m_achievement.isConnectedToSystem());

        // Asking again while connected reports success at once, before any idle().
        m_achievement.authenticatePlayer();
        assertEquals("[auth:false, auth:true, auth:true]", ShadowAchievementBase.calls.toString());
    }

    @Test
    public void updatesAreStoredWhenSignedInAndLoadedAsJson()
    {
        // Made before sign-in, so it never appears in the loaded list.
        m_achievement.updateAchievement("dropped", 0, 1, 1);
        signIn();
        m_achievement.updateAchievement("first-win", 0, 1, 1);
        m_achievement.updateAchievement("ten-wins", 2, 3, 10);
        idle();
        m_achievement.loadAchievements();
        idle();
        // The last recorded call is the loaded JSON; each entry carries every field, with title
        // and description null here.
        String loaded = ShadowAchievementBase.calls.get(ShadowAchievementBase.calls.size() - 1);
        assertFalse(loaded.contains("dropped"));
        assertTrue(loaded, loaded.contains("{\"id\":\"first-win\",\"title\":null,\"description\":null,\"isIncremental\":false,"
                + "\"currentSteps\":1,\"totalSteps\":1,\"isHidden\":false,\"isUnlocked\":true}"));
        assertTrue(loaded, loaded.contains("{\"id\":\"ten-wins\",\"title\":null,\"description\":null,\"isIncremental\":true,"
                + "\"currentSteps\":3,\"totalSteps\":3,\"isHidden\":false,\"isUnlocked\":false}"));
    }

    @Test
    public void achievementsScreenOpensOnlyWhenConnectedAndCanSignOut()
    {
        m_achievement.showAchievements();
        // Before sign-in, no activity is started.
        assertNull(shadowOf(m_activity).getNextStartedActivityForResult());
        signIn();
        m_achievement.showAchievements();
        ShadowActivity.IntentForResult screen = shadowOf(m_activity).getNextStartedActivityForResult();
        assertEquals(Achievements.ACTION_SHOW_ACHIEVEMENTS, screen.intent.getAction());
        // A reconnect-required result from the screen drops the connection and reports auth:false.
        shadowOf(m_activity).receiveResult(screen.intent, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
        assertFalse(m_achievement.isConnectedToSystem());
        assertEquals("[auth:true, auth:false]", ShadowAchievementBase.calls.toString());
    }

    @Test
    public void resetBeforeSignInFailsAtOnce()
    {
        m_achievement.resetAchievements("reset-0");
        // Without a connection the reset fails synchronously and reports its request key.
        assertEquals("[updated:reset-0:false]", ShadowAchievementBase.calls.toString());
    }

    @Test
    public void resetReportsItsFailureOnceWhenTheServerCannotBeReached()
    {
        // Adds an account of type com.google on the device before sign-in.
        shadowOf(AccountManager.get(m_activity)).addAccount(new Account("player@example.com", "com.google"));
        signIn();
        ShadowAchievementBase.calls.clear();
        m_achievement.resetAchievements("reset-1");
        // Waits for the first report, then sleeps and idles again so that a second report would
        // show up in the list.
        MainLooper.idleUntil(() -> !ShadowAchievementBase.calls.isEmpty());
        try { Thread.sleep(200); } catch (InterruptedException e) { }
        idle();
        assertEquals("[updated:reset-1:false]", ShadowAchievementBase.calls.toString());
    }
}
