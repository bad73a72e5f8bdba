/*
 * Plays one video, from the app's assets or a file path, into a SurfaceView, and sizes the view to
 * the video by a scaling mode. The player is built once both an asset name and a surface exist,
 * and it prepares asynchronously. surfaceDestroyed and stop tear it down. m_currentState tracks
 * what the MediaPlayer has reached and m_targetState tracks what callers asked for, so a start()
 * before preparation only records the request. onPrepared, onMeasure and surfaceChanged each call
 * start() when playing is wanted, so playback begins when the last of preparation, layout and
 * surface sizing happens.
 */
package com.lorbeza.engine.application;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.FileInputStream;
import java.io.IOException;

public class VideoPlayerView extends SurfaceView implements SurfaceHolder.Callback, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
	/**
	 * Scaling modes read by onMeasure: STRETCH takes the size the layout offers, FILL scales by
	 * the larger ratio so the video covers the view, and FIT scales by the smaller ratio so all of
	 * it shows.
	 */
	private static final int VIDEO_SCALING_STRETCH = 0;
	private static final int VIDEO_SCALING_FILL = 1;
	private static final int VIDEO_SCALING_FIT = 2;

	/**
	 * ERROR, IDLE and PREPARING count as not playable in isInPlaybackState; every other state
	 * allows calls on the player.
	 */
	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_PLAYBACK_COMPLETED = 5;

	private String m_assetName;
	private boolean m_isLocalAsset;
	private SurfaceHolder m_surfaceHolder = null;
	private MediaPlayer m_mediaPlayer = null;
	private int m_videoWidth;
	private int m_videoHeight;
	private int m_surfaceWidth;
	private int m_surfaceHeight;
	/**
	 * Size chosen by the last onMeasure; surfaceChanged and onPrepared compare it with the surface
	 * size to tell whether layout has caught up.
	 */
	private int m_scaledWidth = 0;
	private int m_scaledHeight = 0;
	private int m_scalingMode;
	private boolean m_looped;
	private float m_volume = 1.0f;
	private int m_currentState;
	private int m_targetState;
	private MediaPlayer.OnCompletionListener m_onCompletionListener;
	private int m_duration;

	/** Constructor */
	public VideoPlayerView(Context context) {
		super(context);
		// Registers this view for surface lifecycle callbacks, which create and destroy the
		// player.
		getHolder().addCallback(this);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}

	/** Sets the asset to play. */
	public void setAssetName(String assetName, boolean isLocalAsset) {
		m_assetName = assetName;
		m_isLocalAsset = isLocalAsset;
		// Builds the player at once if the surface already exists; otherwise surfaceCreated does
		// it later.
		openVideo();
		invalidate();
	}

	/** Sets the volume at which the video will play. */
	public void setVolume(float volume) {
		m_volume = volume;
		if(m_mediaPlayer != null) {
			m_mediaPlayer.setVolume(volume, volume);
		}
	}

	/**
	 * Sets the scaling mode to use.
	 * Must be one of {@link #VIDEO_SCALING_STRETCH}, {@link #VIDEO_SCALING_FILL},
	 * {@link #VIDEO_SCALING_FIT} or undefined behaviour may occur.
	 */
	public void setScalingMode(int scalingMode) {
		m_scalingMode = scalingMode;
		// Relayout matters only once a surface and a video size exist, because onMeasure ignores
		// the mode before that.
		if(m_surfaceHolder != null && m_videoWidth != 0 && m_videoHeight != 0) {
			this.requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float widthRatio;
		float heightRatio;

		// Starts from the size the parent offers, or 0 when unconstrained; with STRETCH or an
		// unknown video size this is used unchanged.
		m_scaledWidth = getDefaultSize(0, widthMeasureSpec);
		m_scaledHeight = getDefaultSize(0, heightMeasureSpec);

		if(m_videoWidth != 0 && m_videoHeight != 0 && m_scalingMode != VIDEO_SCALING_STRETCH) {
			widthRatio = (float)m_scaledWidth / m_videoWidth;
			heightRatio = (float)m_scaledHeight / m_videoHeight;
			// Example, offered 1920x1080 for a 640x480 video: widthRatio is 3.0 and heightRatio
			// 2.25; FILL uses 3.0 and gives 1920x1440, while FIT uses 2.25 and gives 1440x1080.
			if(m_scalingMode == VIDEO_SCALING_FILL) {
				if(widthRatio > heightRatio) {
					m_scaledWidth = (int)(m_videoWidth * widthRatio);
					m_scaledHeight = (int)(m_videoHeight * widthRatio);
				} else {
					m_scaledWidth = (int)(m_videoWidth * heightRatio);
					m_scaledHeight = (int)(m_videoHeight * heightRatio);
				}
			} else if(m_scalingMode == VIDEO_SCALING_FIT) {
				if(heightRatio > widthRatio) {
					m_scaledWidth = (int)(m_videoWidth * widthRatio);
					m_scaledHeight = (int)(m_videoHeight * widthRatio);
				} else {
					m_scaledWidth = (int)(m_videoWidth * heightRatio);
					m_scaledHeight = (int)(m_videoHeight * heightRatio);
				}
			}
		}

		Application.trace("VideoPlayerView.onMesure(%d, %d)", m_scaledWidth, m_scaledHeight);

		this.setMeasuredDimension(m_scaledWidth, m_scaledHeight);

		/* If the video should already be playing, (re)start it. */
		if(m_videoWidth != 0 && m_videoHeight != 0 && m_targetState == STATE_PLAYING) {
			start();
		}
	}

	/** Sets if the video should be looped. */
	public void setLooped(boolean loop) {
		m_looped = loop;
		if(m_mediaPlayer != null) {
			m_mediaPlayer.setLooping(loop);
		}
	}

	/** (Re-)open the video file and (re)prepare for playing. */
	private void openVideo() {
		Application.trace("VideoPlayerView.openVideo()");
		// Runs only with an asset name, a surface and no existing player, so whichever of
		// setAssetName and surfaceCreated comes second builds it.
		if(m_assetName != null && m_surfaceHolder != null && m_mediaPlayer == null) {
			try {
				Application.trace("Loading video file: %s", m_assetName);

				/* Initializes the MediaPlayer */
				m_mediaPlayer = new MediaPlayer();
				m_mediaPlayer.setOnErrorListener(this);
				m_mediaPlayer.setOnPreparedListener(this);
				m_mediaPlayer.setOnVideoSizeChangedListener(this);
				// Clears the cached duration so getDuration asks the new player.
				m_duration = -1;
				m_mediaPlayer.setOnCompletionListener(this);
				if(m_isLocalAsset) {
					// Local assets are read from the package through a descriptor with an offset
					// and length; other names are opened as file system paths.
					AssetFileDescriptor afd = getContext().getAssets().openFd(m_assetName);
					// The descriptor is closed once the player has been given its data source, or
					// has refused it.
					try {
						m_mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					} finally {
						afd.close();
					}
				} else {
					FileInputStream fis = new FileInputStream(m_assetName);
					try {
						m_mediaPlayer.setDataSource(fis.getFD());
					} finally {
						try{fis.close();} catch(IOException ioe) {};
					}
				}
				// Settings made before the player existed, looping and volume, are applied here.
				m_mediaPlayer.setLooping(m_looped);
				m_mediaPlayer.setDisplay(m_surfaceHolder);
				m_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				m_mediaPlayer.setVolume(m_volume, m_volume);
				// Preparation finishes later in onPrepared; until then isInPlaybackState is false
				// and start only records the target.
				m_mediaPlayer.prepareAsync();

				m_currentState = STATE_PREPARING;
			} catch (IOException ioe) {
				// Failure to open the source marks both states as errors, so start, pause and seek
				// do nothing; m_mediaPlayer stays set until release.
				m_currentState = STATE_ERROR;
				m_targetState = STATE_ERROR;
			} catch (IllegalArgumentException iae) {
				m_currentState = STATE_ERROR;
				m_targetState = STATE_ERROR;
			}
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

		Application.trace("VideoPlayerView.onVideoSizeChanged(%d, %d)", width, height);

		// Reads the size from the player rather than the arguments; a zero size means no video
		// size is known yet, so no relayout is requested.
		m_videoWidth = mp.getVideoWidth();
		m_videoHeight = mp.getVideoHeight();

		if(m_videoWidth != 0 && m_videoHeight != 0) {
			this.requestLayout();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Application.trace("VideoPlayerView.onError(what=%x, extra=%x)", what, extra);
		// Returning false tells MediaPlayer the error was not handled, so it goes on to call
		// onCompletion.
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Application.trace("VideoPlayerView.onPrepared()");
		m_currentState = STATE_PREPARED;
		m_videoWidth = mp.getVideoWidth();
		m_videoHeight = mp.getVideoHeight();

		// When the surface differs from the scaled size in both dimensions, relayout is requested
		// and onMeasure starts playback; otherwise playback starts here if it was asked for.
		if(m_surfaceWidth != m_scaledWidth && m_surfaceHeight != m_scaledHeight) {
			requestLayout();
		} else {
			/*If the video should already be playing, start it. */
			if(m_videoWidth != 0 && m_videoHeight != 0 && m_targetState == STATE_PLAYING) {
				start();
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Application.trace("VideoPlayerView.onCompletion()");
		m_currentState = STATE_PLAYBACK_COMPLETED;
		// Setting the target as well keeps a later onMeasure from restarting the finished video.
		m_targetState = STATE_PLAYBACK_COMPLETED;
		if(m_onCompletionListener != null) {
			m_onCompletionListener.onCompletion(m_mediaPlayer);
		}
	}

	/** Sets the OnCompletionListener to receive events for video playback completion. */
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		m_onCompletionListener = listener;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		Application.trace("VideoPlayerView.surfaceChanged(%dx%d fmt=%d)", w, h, format);
		m_surfaceWidth = w;
		m_surfaceHeight = h;
		// Starts only when the surface already has the size onMeasure chose, so playback does not
		// begin at a size that is about to change.
		boolean isValidState = (m_targetState == STATE_PLAYING);
		boolean hasValidSize = (m_scaledWidth == w && m_scaledHeight == h);
		if(m_mediaPlayer != null && isValidState && hasValidSize) {
			start();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Application.trace("VideoPlayerView.surfaceCreated()");
		m_surfaceHolder = holder;
		openVideo();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Application.trace("VideoPlayerView.surfaceDestroyed()");
		// The player cannot outlive its display surface, so it is released; a new surface builds a
		// new player.
		m_surfaceHolder = null;
		release();
	}

	/** Release the video player's resources. */
	private void release() {
		Application.trace("VideoPlayerView.release()");
		if(m_mediaPlayer != null) {
			m_mediaPlayer.reset();
			m_mediaPlayer.release();
			m_mediaPlayer = null;
			// Both states return to IDLE, which drops any pending request to play.
			m_currentState = STATE_IDLE;
			m_targetState = STATE_IDLE;
		}
	}

	/** Start playing video */
	public void start() {
		if(isInPlaybackState()) {
			m_currentState = STATE_PLAYING;
			m_mediaPlayer.start();
		}
		// The target is recorded even when the player is not ready, so a later onPrepared,
		// onMeasure or surfaceChanged starts it.
		m_targetState = STATE_PLAYING;
	}

	/** Stop playing the video and release all its resources. */
	public void stop() {
		Application.trace("VideoPlayerView.stop()");
		if(isInPlaybackState()) {
			m_mediaPlayer.stop();
		}
		// Releases whether or not stop ran, so playing again needs setAssetName or a new surface
		// to build a player.
		release();
	}

	/** Pause the video. */
	public void pause() {
		Application.trace("VideoPlayerView.pause()");
		if(isInPlaybackState()) {
			// pause is called only on a running player, but the target is still set to paused so
			// the preparation callbacks do not start it.
			if(m_mediaPlayer.isPlaying()) {
				m_mediaPlayer.pause();
				m_currentState = STATE_PAUSED;
			}
		}
		m_targetState = STATE_PAUSED;
	}

	/** Resume playback. */
	public void resume() {
		Application.trace("VideoPlayerView.resume()");
		// Restarts only after a pause; in other states it just sets the target, which a later
		// callback acts on.
		if(m_currentState == STATE_PAUSED || m_targetState == STATE_PAUSED) {
			start();
		}
		m_targetState = STATE_PLAYING;
	}

	/** Returns the length of the video in milliseconds. */
	public int getDuration() {
		if(isInPlaybackState()) {
			// Only positive values are cached, so the player is asked again on the next call after
			// a 0 or negative result.
			if(m_duration > 0) {
				return m_duration;
			}
			m_duration = m_mediaPlayer.getDuration();
			return m_duration;
		}

		// Outside a playable state the duration is unknown, so the cache is cleared.
		m_duration = -1;
		return m_duration;
	}

	/** Returns the current playback position. */
	public int getCurrentPosition() {
		if(isInPlaybackState()) {
			return m_mediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	/** Seeks to a new position. */
	public void seekTo(int msec) {
		Application.trace("VideoPlayerView.seekTo: %d ms", msec);
		// Seeks made before preparation are dropped, not queued.
		if(isInPlaybackState()) {
			Application.trace("WARNING: MediaPlayer.seekTo is still buggy as of Android 4.2 and may cause unexpected results.");
			m_mediaPlayer.seekTo(msec);
		}
	}

	/** Returns whether the video player is currently playing something. */
	public boolean isPlaying() {
		return isInPlaybackState() && m_mediaPlayer.isPlaying();
	}

	/** Returns whether the video player is in a valid state. */
	private boolean isInPlaybackState() {
		// True once preparation has finished and no error or release has occurred, which includes
		// the paused and completed states.
		return (m_mediaPlayer != null &&
				m_currentState != STATE_ERROR &&
				m_currentState != STATE_IDLE &&
				m_currentState != STATE_PREPARING);
	}
}
