/*
 * Decides when to ask the player to rate the app and shows the dialog that asks. The answer and
 * the time of the last prompt are kept in the private "apprater" shared preferences.
 * tryToShowPopup first calls checkVersion, then reads the stored state. It shows the dialog
 * through showRateDialog only if no prompt was ever shown or the right delay has passed since the
 * last one. Each dialog button stores its own state. The rate button also stores the current
 * versionCode and opens the store page through StorePageManager.
 */
package com.lorbeza.framework.rateapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.lorbeza.engine.application.Application;
import com.lorbeza.engine.application.GameActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RateAppManager
{ 	
	/**
	 * Values stored under STATE_KEY. STATE_LATER is also the value read when nothing has been
	 * stored yet.
	 */
	private static final int STATE_LATER = 0;
	private static final int STATE_RATED = 1;
	private static final int STATE_CANCELED = 2;
	
	private static final String STATE_KEY = "rateState";
	private static final String LAST_PROMPT_KEY = "lastPrompt";
	private static final String RATED_VERSION_KEY = "ratedVersion";
	
	/**
	 * Delays are in days, not milliseconds. init replaces these defaults.
	 */
	private int mLaterReminderDelay = 7;
	private int mCancelReminderDelay = 30;
	
    private final GameActivity m_activity;

    public RateAppManager(GameActivity activity)
    {
        if(activity == null)
        {
            throw new NullPointerException();
        }

        m_activity = activity;
    }
    
    public void init(int laterReminderDelay, int cancelReminderDelay)
    {
    	Application.trace("Initialise RateAppManager. LaterReminderDelay: %d, CancelReminderDelay: %d", laterReminderDelay, cancelReminderDelay);
    	mLaterReminderDelay = laterReminderDelay;
    	mCancelReminderDelay = cancelReminderDelay;
    }
    
    final public void tryToShowPopup(final String title, final String rateBtn, final String laterBtn, final String cancelBtn)
    {    
    	// Runs before the state is read, so a "rated" answer given for an older versionCode is
    	// turned back into STATE_LATER and the prompt can appear again after an update.
    	checkVersion();
    	
    	Application.trace("Trying to show rating popup...");
    	
    	final SharedPreferences prefs = m_activity.getSharedPreferences("apprater", Context.MODE_PRIVATE);
    	int state = prefs.getInt(STATE_KEY, STATE_LATER);
    	
    	Application.trace("RateAppState: %d", state);
    	
    	if (state == STATE_RATED)
        {
    		Application.trace("Application was already rated by player. Canceling.");
            return;
        }
    	
        final SharedPreferences.Editor editor = prefs.edit();
        
        boolean showPopup = false;
        
        long lastPromptLaunch = prefs.getLong(LAST_PROMPT_KEY, 0L);
                 
        // 0 is the default for a missing key, so a player who has never been prompted sees the
        // popup on the first call.
        if (lastPromptLaunch == 0L)
        {
            showPopup = true;
        }
        else
        {    
        	Application.trace("Last rating promt was: %s", getFormattedDate(lastPromptLaunch));

        	// A player who canceled waits mCancelReminderDelay days; a player who chose "later"
        	// waits mLaterReminderDelay days.
        	int delayDays = (state == STATE_CANCELED) ? mCancelReminderDelay : mLaterReminderDelay;
        	
        	// The 24L keeps the product in long arithmetic. For example, 30 days gives
        	// 30*86,400,000 = 2,592,000,000 ms, which is larger than the int maximum. With the
        	// default 7-day delay, a prompt at time T is next due at T + 604,800,000 ms.
        	long nextPromptLaunch = lastPromptLaunch + (delayDays * 24L * 60 * 60 * 1000); 
        	
        	Application.trace("Next rating prompt scheduled: %s", getFormattedDate(nextPromptLaunch));
        	
            if (System.currentTimeMillis() >= nextPromptLaunch) 
            {
                showPopup = true;
            }        
        }
         
        if (showPopup)
        {
        	showRateDialog(editor, title, rateBtn, laterBtn, cancelBtn);
        }
        
        // Saves the LAST_PROMPT_KEY timestamp that showRateDialog put into the editor. When no
        // popup was shown, the editor holds no changes.
        editor.commit();
    }
    
	/**
	 * The editor is shared with the button handlers, which run later. Each handler therefore
	 * commits for itself, because the caller's commit has already happened by the time a button is
	 * pressed.
	 */
	public final void showRateDialog(final SharedPreferences.Editor editor, final String title, final String rateBtn, final String laterBtn, final String cancelBtn)
    {
    	Application.trace("Showing rating popup.");
    	
    	// The time is recorded when the dialog is shown, not when it is answered, so the next
    	// delay is counted from the moment of showing.
    	editor.putLong(LAST_PROMPT_KEY, System.currentTimeMillis());
    	
        final AlertDialog.Builder builder = new AlertDialog.Builder(m_activity);
        // Because the dialog is not cancelable, the back key cannot close it, and the stored state
        // changes only through a button.
        builder.setMessage(title)
                .setCancelable(false)
                .setPositiveButton(rateBtn, new DialogInterface.OnClickListener() 
                {                              
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) 
                    {
                        if (editor != null)
                        {
                            editor.putInt(STATE_KEY, STATE_RATED);
                        	// Remembered so that checkVersion can tell when a newer versionCode is
                        	// installed.
                        	editor.putInt(RATED_VERSION_KEY, getCurrentVersion());
                            editor.commit();
                        }
                        
                        StorePageManager.openStorePage(m_activity);
                        
                        dialog.dismiss();
                    }                  
                });
        
        // An empty label leaves the button out. A null label throws a NullPointerException.
        if (laterBtn.length() > 0)
        {
	        builder.setNeutralButton(laterBtn, new DialogInterface.OnClickListener() 
	        {                           
                @Override
                public void onClick(final DialogInterface dialog, final int id) 
                {      
                	if (editor != null)
                    {
                		editor.putInt(STATE_KEY, STATE_LATER);
                        editor.commit();                        
                    }
                	
                    dialog.dismiss();
                }           
	        });
        }
        
        if (cancelBtn.length() > 0)
        {
	        builder.setNegativeButton(cancelBtn, new DialogInterface.OnClickListener() 
	        {            
	            @Override
	            public void onClick(final DialogInterface dialog, final int id) 
	            {
	            	if (editor != null)
                    {
                		editor.putInt(STATE_KEY, STATE_CANCELED);
                        editor.commit();                        
                    }
	            	
	                dialog.dismiss();
	            }
	        });
        }
        
        // The builder is filled on the calling thread, but the dialog is created and shown on the
        // UI thread.
        m_activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
            	AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }
    
    private final String getFormattedDate(long timeInMs)
    {
    	// The formatted date is used only in trace output and is shown in the device's default
    	// time zone.
    	DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss.SSS");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMs);
        return formatter.format(calendar.getTime());
    }
    
    private final void checkVersion()
    {
    	SharedPreferences prefs = m_activity.getSharedPreferences("apprater", Context.MODE_PRIVATE);
    	
    	// Only if the player has already rated the application.
    	int currentState = prefs.getInt(STATE_KEY, STATE_LATER);
    	if (currentState == STATE_RATED)
    	{
    		int ratedVersion = prefs.getInt(RATED_VERSION_KEY, 0);
    		
    		// ... we check if the application version has changed.
        	if (getCurrentVersion() > ratedVersion)
        	{
        		// ... if the application version has been updated on the store, we 
        		// assume the player didn't actually rated this new version of the 
        		// application. So we reset the history to the default state. 
        		Application.trace("New version not already rated. Resetting rating history.");
        		
        		SharedPreferences.Editor editor = prefs.edit();
        		// Only the state is reset; LAST_PROMPT_KEY is kept. The "later" delay is therefore
        		// counted from the prompt the player rated. For example, a rating given 10 days
        		// ago with a 7-day delay lets the popup show on the next call.
        		editor.putInt(STATE_KEY, STATE_LATER);
        		editor.commit();
        	}
    	}   	
    }
    
    private final int getCurrentVersion()
    {
    	int currentVersion = 0;
        try
        {
        	// On NameNotFoundException the result stays 0. A 0 is never greater than a stored
        	// version, so it causes no reset.
        	currentVersion = m_activity.getPackageManager().getPackageInfo(m_activity.getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e) 
        {
            // ignored
        }
        return currentVersion;
    }
}
