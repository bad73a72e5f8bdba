/*
 * Drives a VideoPlayerView on behalf of a native object whose handle it keeps, forwarding playback
 * controls to the view and reporting playback completion back to native code. init() creates and
 * configures the view and must precede every other call, since each one dereferences m_view.
 * play() attaches the view to the owner before starting it, and stop() detaches it. flush() drops
 * the view reference.
 */
package com.lorbeza.engine.application;

import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;

public class VideoPlayer {

	private GameActivity m_owner;
	/**
	 * Native handle passed back unchanged when playback completes.
	 */
	private long m_nativePtr;
	private VideoPlayerView m_view;

	public VideoPlayer(GameActivity owner, long nativePtr) {

		if (owner == null) {

			throw new NullPointerException();
		}

		m_owner = owner;
		m_nativePtr = nativePtr;
	}

	public void init( String path, boolean onStorage ) {

		m_view = new VideoPlayerView( m_owner );// creation

		m_view.setZOrderMediaOverlay( true );

		m_view.setOnCompletionListener( new MediaCb() );
		m_owner.enableTouchRelay( m_view );
		m_view.setAssetName(path, onStorage);

	}

	public void flush() {

		// Null m_view for the GC
		m_view = null;
	}

	private static native void onCompletion(long ptr);

	public void play() {

		// The view must be attached before start; the owner centers it at MATCH_PARENT size.
		m_owner.addCenteredView( m_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
		m_view.start();
	}

	public void stop() {

	
		m_view.stop();
		m_owner.removeView( m_view );
	}

	public void pause() {

		m_view.pause();
	}

	public void resume() {

		m_view.resume();
	}

	public void seek( int pos ) {

		m_view.seekTo( pos );
	}

	public int tell() {

		return m_view.getCurrentPosition();
	}

	public void setLoop( boolean loop ) {

		m_view.setLooped( loop );
	}

	public void setVolume( float vol ) {

		m_view.setVolume( vol );
	}
	
	public void setScalingMode( int scalingMode ) {

		m_view.setScalingMode( scalingMode );
	}

	private class MediaCb implements MediaPlayer.OnCompletionListener {

		@Override
		public void onCompletion( MediaPlayer mp ) {

			// The native completion call is posted through Application.runInUiThread instead of
			// running on the listener's thread.
			Application.runInUiThread( new Runnable() {

				@Override
				public void run() {

					VideoPlayer.onCompletion( m_nativePtr );
				}
			} );
		}
	}

	public void onPauseGameLoop() {

		// Hides the view instead of removing it, so resuming only needs to show it again.
		m_view.setVisibility( View.INVISIBLE );
	}

	public void onResumeGameLoop() {

		m_view.setVisibility( View.VISIBLE );
	}

}
