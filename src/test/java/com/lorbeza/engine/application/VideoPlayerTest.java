/*
 * Plays files through the video player on Robolectric's media player, checking each control call
 * against the player's recorded state and against the view that appears in the activity layout.
 * The media player is created only once the view's surface exists. The completion callback reaches
 * the static native hook only after main-looper work runs, and it carries the handle the player
 * was built with. A shadow records those handles, and setUp collects every created player for
 * inspection.
 */
package com.lorbeza.engine.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.lorbeza.MainLooper.idle;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(HttpClientTestRunner.class)
@Config(shadows = VideoPlayerTest.ShadowVideoPlayer.class)
public class VideoPlayerTest
{
    @Implements(VideoPlayer.class)
    public static class ShadowVideoPlayer
    {
        /**
         * Handles passed to the replaced static completion hook, cleared before each test.
         */
        static final List<Long> completions = new ArrayList<Long>();

        @Implementation
        protected static void onCompletion(long ptr) { completions.add(ptr); }
    }

    private GameActivity m_activity;
    private final List<MediaPlayer> m_players = new ArrayList<MediaPlayer>();

    @Before
    public void setUp()
    {
        ShadowVideoPlayer.completions.clear();
        m_activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The host's part: any file plays as a 640x480 video of one second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Sets each new player's video size by reflection and keeps the player so tests can
        // inspect its shadow.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", 640);
            ReflectionHelpers.setField(shadow, "videoHeight", 480);
            m_players.add(player);
        });
    }

    private VideoPlayerView viewInLayout()
    {
        // The player's view is looked up as a direct child of the first view inside the content
        // frame; null if none is there.
        ViewGroup root = (ViewGroup) m_activity.findViewById(android.R.id.content);
        ViewGroup layout = (ViewGroup) root.getChildAt(0);
        for (int i = 0; i < layout.getChildCount(); ++i) {
            View child = layout.getChildAt(i);
            if (child instanceof VideoPlayerView) return (VideoPlayerView) child;
        }
        return null;
    }

    @Test
    public void playsAVideoFileAndReportsCompletion() throws Exception
    {
        File file = File.createTempFile("intro", ".mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {0, 0, 0, 24});
        }

        VideoPlayer player = new VideoPlayer(m_activity, 42L);
        player.init(file.getPath(), false);
        player.play();
        VideoPlayerView view = viewInLayout();
        // play() adds the view but creates no media player yet.
        assertTrue(m_players.isEmpty());

        view.surfaceCreated(view.getHolder());
        idle();
        ShadowMediaPlayer media = shadowOf(m_players.get(0));
        assertEquals(ShadowMediaPlayer.State.STARTED, media.getState());

        player.pause();
        assertEquals(ShadowMediaPlayer.State.PAUSED, media.getState());
        player.resume();
        assertEquals(ShadowMediaPlayer.State.STARTED, media.getState());
        player.seek(500);
        idle();
        // After idle(), tell() reports the 500 ms seek position.
        assertEquals(500, player.tell());
        player.setLoop(true);
        assertTrue(m_players.get(0).isLooping());
        player.setVolume(0.25f);
        assertEquals(0.25f, media.getLeftVolume(), 0f);

        media.invokeCompletionListener();
        // Completion is posted, not delivered at once: nothing reaches the hook until idle() runs,
        // and then it gets the handle 42 from the constructor.
        assertTrue(ShadowVideoPlayer.completions.isEmpty());
        idle();
        assertEquals("[42]", ShadowVideoPlayer.completions.toString());

        player.stop();
        // Stopping releases the media player and detaches the view.
        assertEquals(ShadowMediaPlayer.State.END, media.getState());
        assertNull(view.getParent());
    }

    @Test
    public void fitScalingKeepsTheVideosShape() throws Exception
    {
        File file = File.createTempFile("fit", ".mp4");
        VideoPlayer player = new VideoPlayer(m_activity, 1L);
        player.init(file.getPath(), false);
        player.play();
        VideoPlayerView view = viewInLayout();
        view.surfaceCreated(view.getHolder());
        idle();

        // Worked case: a 640x480 video in a 1280x720 box is bound by height, and 720 × 640 / 480 =
        // 960, so in scaling mode 2 the view measures 960x720.
        player.setScalingMode(2);
        view.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        assertEquals("960x720", view.getMeasuredWidth() + "x" + view.getMeasuredHeight());
    }

    @Test
    public void aPathThatCannotBeOpenedLeavesTheViewInError()
    {
        VideoPlayer player = new VideoPlayer(m_activity, 2L);
        // A path that does not exist still creates one media player, but the position stays 0 and
        // the view never reports playing.
        player.init("/no/such/video.mp4", false);
        player.play();
        VideoPlayerView view = viewInLayout();
        view.surfaceCreated(view.getHolder());
        idle();
        assertTrue(m_players.size() == 1);
        assertEquals(0, player.tell());
        assertTrue(!view.isPlaying());
    }
}
