/*
 * Drives the game's audio focus handling through Robolectric's audio service and counts the two
 * static focus callbacks, which a shadow replaces with counters. Each test builds an activity and
 * requests focus through the manager. It then replays focus changes straight into the listener
 * that the service recorded. The counters are static, so setUp zeroes them before every test. The
 * tests expect native audio to pause on the first loss while focus is held, to resume only after
 * such a pause, and to do neither once focus has been released.
 */
package com.lorbeza.engine.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.lorbeza.MainLooper.idle;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.lorbeza.HttpClientTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

@RunWith(HttpClientTestRunner.class)
@Config(shadows = GameAudioManagerTest.ShadowGameAudioManager.class)
public class GameAudioManagerTest
{
    @Implements(GameAudioManager.class)
    public static class ShadowGameAudioManager
    {
        /**
         * Static because the replaced callbacks are static; they outlive each test, hence the
         * reset in setUp.
         */
        static int gained;
        static int lost;

        @Implementation
        protected static void onAudioFocusGained() { gained++; }

        @Implementation
        protected static void onAudioFocusLost() { lost++; }
    }

    private GameActivity m_activity;
    private ShadowAudioManager m_audio;

    @Before
    public void setUp()
    {
        ShadowGameAudioManager.gained = 0;
        ShadowGameAudioManager.lost = 0;
        m_activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        m_audio = shadowOf((AudioManager) m_activity.getSystemService(Context.AUDIO_SERVICE));
    }

    private void focusChange(int change)
    {
        // Calls the listener from the most recent focus request directly, then runs idle() so any
        // work it posts finishes before the asserts; after a release this is still the old
        // listener.
        m_audio.getLastAudioFocusRequest().listener.onAudioFocusChange(change);
        idle();
    }

    @Test
    public void lossWhileHeldPausesNativeAudioOnceAndGainResumesIt()
    {
        GameAudioManager manager = new GameAudioManager(m_activity);
        assertTrue(manager.requestAudioFocus());
        focusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focusChange(AudioManager.AUDIOFOCUS_LOSS);
        // Two losses in a row, transient then full, pause native audio only once.
        assertEquals(1, ShadowGameAudioManager.lost);
        assertEquals(0, ShadowGameAudioManager.gained);
        focusChange(AudioManager.AUDIOFOCUS_GAIN);
        focusChange(AudioManager.AUDIOFOCUS_GAIN);
        // The second gain finds nothing paused, so the resume is counted once too.
        assertEquals(1, ShadowGameAudioManager.gained);
    }

    @Test
    public void gainWithoutEarlierLossDoesNotResume()
    {
        GameAudioManager manager = new GameAudioManager(m_activity);
        manager.requestAudioFocus();
        // Gaining focus with no earlier pause must not resume native audio.
        focusChange(AudioManager.AUDIOFOCUS_GAIN);
        // A loss while focus is not held does not suspend either.
        assertTrue(manager.releaseAudioFocus());
        focusChange(AudioManager.AUDIOFOCUS_LOSS);
        focusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(0, ShadowGameAudioManager.lost);
        assertEquals(0, ShadowGameAudioManager.gained);
    }

    @Test
    public void releaseReportsFocusGoneAndMusicStateIsTheServices()
    {
        GameAudioManager manager = new GameAudioManager(m_activity);
        manager.requestAudioFocus();
        assertTrue(manager.releaseAudioFocus());
        // The answer mirrors the audio service's isMusicActive flag, not the manager's own focus
        // state.
        assertFalse(manager.isSystemMusicPlaying());
        m_audio.setIsMusicActive(true);
        assertTrue(manager.isSystemMusicPlaying());
    }
}
