/*
 * Opens the device's email or SMS composer with prefilled recipients, subject and body by starting
 * Android intents. The constructor queries PackageManager once to learn whether any activity
 * handles plain-text email, HTML email and SMS, and it picks the recipient separator. After that,
 * each show method does nothing when its matching capability is false. Composer activities are
 * started through runOnUiThread, so the show methods may be called from a thread other than the UI
 * thread.
 */
package com.lorbeza.framework.message;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.Html;

import com.lorbeza.engine.application.Application;
import com.lorbeza.engine.application.GameActivity;

import java.util.List;

public class MessageManager
{
	private final GameActivity	m_activity;
	private boolean				m_isEmailCapable;
	private boolean				m_isHtmlEmailCapable;
		  	
	private boolean	m_isSmsCapable;
	/**
	 * Joins SMS recipients in the smsto URI and in trace output; it is chosen once, from the
	 * device manufacturer.
	 */
	private char	m_contactSeparator;
  
	public MessageManager(final GameActivity activity)
	{
		Application.trace("MessageManager.<ctor>()");
	  	
		if (activity == null)
			throw new NullPointerException();
	
		m_activity = activity;
		// Capabilities are checked only here, so this instance does not see an app installed
		// later.
		m_contactSeparator = getContactSeparator();
		checkSmsCapability();
		checkEmailCapability();
	}

	//--------------------------------------------------------------
	// android def external start
	public final void showEmailComposer(
		final	String[] 	recipients,
		final 	String 		subj,
		final 	String 		body,
		final 	boolean 	isHTML)
	{
		// check if composer is requested for html and a html composer is available.
		// or if the device is at least email capable
		if ((isHTML && m_isHtmlEmailCapable) || (m_isEmailCapable && !isHTML))
		{
			// The joined string is only written to the trace; the intent receives the recipients
			// array itself.
			final String joinedRecipients = formatRecipients(recipients);
	
			Application.trace("Show email composer: \n" +
				"        recipients:" + joinedRecipients + "\n" +
				"        subj:" + subj + "\n" +
				"        body:" + body);

			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

			emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subj);

			if (isHTML)
			{
				emailIntent.setType("text/html");
				// Html.fromHtml turns the markup into styled text so that a mail app able to
				// handle HTML can display it.
				emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
			}
			else
			{
				emailIntent.setType("text/plain");
				emailIntent.putExtra(Intent.EXTRA_TEXT, body);
			}
			
			emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Starting the activity on the UI thread lets this method be called from any thread;
			// the intent is final so the Runnable can capture it.
			m_activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					m_activity.startActivity(emailIntent);
				}
			});
		}
	}
  
	public final void showSMSComposer(final String[] recipients, final String body)
	{
		if (m_isSmsCapable)
		{
			final String joinedRecipients = formatRecipients(recipients);
	  		
			Application.trace("Show SMS composer\n"
				+ "        recipients:" + joinedRecipients + "\n" 
				+ "        body:" + body); 
			 
			// Recipients are placed in the URI: {"123","456"} gives smsto:123;456 with the
			// semicolon separator, or smsto:123,456 with the comma.
			Uri uri = Uri.parse("smsto:" + joinedRecipients);
		  
			final Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW, uri);
		  
			smsIntent.putExtra("sms_body", body); 
			smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			m_activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					m_activity.startActivity(smsIntent);
				}
			});
		}
	}
    	
	public final boolean isSmsCapable()
	{
		Application.trace("Check if device is SMS capable: " + m_isSmsCapable);
		return m_isSmsCapable;
	}
  
	public final boolean isEmailCapable(final boolean html)
	{
		Application.trace("Check if device is Email capable: " + m_isEmailCapable + " | HTML Email Capable: " + m_isHtmlEmailCapable);
		
		// True selects the HTML result and false the plain-text result, the same pair that
		// showEmailComposer checks.
		if (html)
			return m_isHtmlEmailCapable;
		
		return m_isEmailCapable;
	}	  
	// android def external end
	//--------------------------------------------------------------
  
	//--------------------------------------------------------------
	// helper functions start
	private final String formatRecipients(final String[] recipients)
	{
		String joinedRecipients = "";
  	
		// The separator goes only between entries: {a,b,c} gives a;b;c, a single entry gives
		// itself, and an empty array gives the empty string. A null array throws
		// NullPointerException when its length is read.
		for (int i = 0; i < recipients.length; i++)
		{
			if (i > 0)
				joinedRecipients += m_contactSeparator;
			
			joinedRecipients += recipients[i];
		}
		
		return joinedRecipients;
	}
	  
	private final void checkSmsCapability()
	{
		final PackageManager manager		= m_activity.getPackageManager(); 
		// SMS counts as available when at least one activity resolves an ACTION_SENDTO intent with
		// a smsto URI.
		final Intent smsIntent				= new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("smsto:000000"));
		final List<ResolveInfo> activities	= manager.queryIntentActivities(smsIntent, 0);
		
		m_isSmsCapable = activities.size() > 0;
	}
	
	private final void checkEmailCapability()
	{
		// check capability for text email
		final PackageManager pm = m_activity.getPackageManager();		
		Intent emailIntent		= new Intent(android.content.Intent.ACTION_SEND);
		
		emailIntent.putExtra(Intent.EXTRA_EMAIL, "test@mail.com");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
		emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		emailIntent.setType("text/plain");

		// check if option exists
		final List<ResolveInfo> activities = pm.queryIntentActivities(emailIntent, 0);
		// This result is stored before the type changes, because the same intent is reused for the
		// HTML query below.
		m_isEmailCapable = activities.size() > 0;	  

		// check capability for html email

		emailIntent.setType("text/html");
		
		final List<ResolveInfo> html_activities = pm.queryIntentActivities(emailIntent, 0);
		m_isHtmlEmailCapable = html_activities.size() > 0;
	}
	
	private final char getContactSeparator()
	{
		// The comparison ignores case; a match gives a comma, and any other manufacturer gets a
		// semicolon.
		final boolean isSamsung = Build.MANUFACTURER.compareToIgnoreCase("samsung") == 0;		
		return isSamsung ? ',' : ';';
	}
	// helper functions end
	//--------------------------------------------------------------
  
}
