/*
 * Tracks whether the game holds Android audio focus for the music stream and passes focus loss and
 * regain on to native code. requestAudioFocus and releaseAudioFocus update the m_hasAudioFocus and
 * m_isSuspended flags, which the focus listener also changes when the system reports a transition.
 * A loss is reported only while focus is held, and a regain is reported only after such a loss has
 * marked the manager suspended. As a result, a loss and a gain cannot each reach native code twice
 * in a row.
 */
package com.lorbeza.engine.application;

import android.content.Context;
import android.media.AudioManager;

public class GameAudioManager
{
    private GameActivity            m_activity;
    /**
     * Set by a granted request or a focus gain. Cleared by a loss, by a granted abandon, or when
     * the audio service is missing.
     */
    private boolean                 m_hasAudioFocus;
    /**
     * True between a reported loss and the next gain, so only a gain that follows a loss calls
     * native code. Request and release both clear it.
     */
    private boolean                 m_isSuspended;
    private AudioManager.OnAudioFocusChangeListener  m_focusListener;
    
    //------------------------------------------------------------------------
    public GameAudioManager(GameActivity p_activity)
    {
        m_activity = p_activity;
        m_hasAudioFocus = false;
        m_isSuspended = false;
        // The listener may be called off the UI thread, so the native loss and resume callbacks are
        // posted to the UI thread.
        m_focusListener = new AudioManager.OnAudioFocusChangeListener()
        {
            @Override
            public void onAudioFocusChange(int focusChange)
            {
                switch(focusChange)
                {
                case AudioManager.AUDIOFOCUS_GAIN:
                    m_hasAudioFocus = true;
                    
                    // A gain while not suspended, such as the first gain after requestAudioFocus,
                    // only sets the flag and makes no native call.
                    if (m_isSuspended)
                    {
                        m_isSuspended = false;
                        Application.runInUiThread(new Runnable() {
                            public void run() {
                                onAudioFocusGained();
                            }
                        });
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // The focus check merges repeated loss notifications into one native
                    // onAudioFocusLost call, for example a transient loss followed by a permanent
                    // one. A duckable loss is treated the same as a full loss.
                    if (m_hasAudioFocus)
                    {
                        m_hasAudioFocus = false;
                        m_isSuspended = true;
                        Application.runInUiThread(new Runnable() {
                            public void run() {
                                onAudioFocusLost();
                            }
                        });
                    }
                    break;
                default:
                    // Keep current state
                    break;
                }
            }
        };
    }
    
	//------------------------------------------------------------------------
	public final boolean isSystemMusicPlaying()
	{
	    AudioManager audioMgr = (AudioManager)m_activity.getSystemService(Context.AUDIO_SERVICE);
	    return audioMgr.isMusicActive();
	}
    
    //------------------------------------------------------------------------
    public static native void  onAudioFocusGained();
    
    //------------------------------------------------------------------------
    public static native void  onAudioFocusLost();

    //------------------------------------------------------------------------
	public final boolean requestAudioFocus()
	{
        AudioManager audioMgr = (AudioManager)m_activity.getSystemService(Context.AUDIO_SERVICE);
        
        if (audioMgr == null)
        {
            Application.trace("requestAudioFocus: AudioService not accessible");
            m_hasAudioFocus = false;
        }
        else
        {
            // Requests lasting focus (AUDIOFOCUS_GAIN) on the music stream, using the same
            // listener that releaseAudioFocus later abandons.
            int result = audioMgr.requestAudioFocus(
                    m_focusListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            
            // Keep previous enabled state if it was
            m_hasAudioFocus = m_hasAudioFocus || (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
            // Clearing the suspended mark here means a gain arriving after this request does not
            // also call onAudioFocusGained.
            m_isSuspended = false;
            Application.trace("Request Audio Focus = %b", m_hasAudioFocus);
        }
        
        // Returns true whenever focus is held after the call. If focus was already held and this
        // request is denied, the result is still true.
        return m_hasAudioFocus;
	}

	//------------------------------------------------------------------------
	public final boolean releaseAudioFocus()
	{
	    AudioManager audioMgr = (AudioManager)m_activity.getSystemService(Context.AUDIO_SERVICE);
        
        if (audioMgr == null)
        {
            Application.trace("releaseAudioFocus: AudioService not accessible");
            m_hasAudioFocus = false;
            return false;
        }
        else
        {
            // Abandoning with the same listener object is what ties this release to the earlier
            // request.
            int result = audioMgr.abandonAudioFocus(m_focusListener);
            // Focus counts as released only when the abandon is granted. Any other result leaves
            // the flag true, and the method returns false.
            m_hasAudioFocus = (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
            m_isSuspended = false;
            Application.trace("Release Audio Focus = %b", m_hasAudioFocus);
        }
	    
	    // Returns true on a successful release, which is the inverse of the flag.
	    return !m_hasAudioFocus;
	}
}
