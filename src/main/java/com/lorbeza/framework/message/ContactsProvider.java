/*
 * Loads contacts from the Android contacts content provider into a list of Contact records,
 * keeping either those with a phone number or those with an email, and returns contact photos as
 * byte arrays. A load call sets the mode and busy flags, then startLoading runs loadContacts
 * either on the caller's thread or on a new thread. loadContacts queries the matching cursor,
 * fillContactsWithCursor builds a fresh list from it, and the finished list replaces m_contacts.
 * Readers such as getContacts and getIndex see whichever list was published last.
 */
package com.lorbeza.framework.message;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.lorbeza.engine.application.Application;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ContactsProvider
{
	/**
	 * Each record holds one id and one name, plus only the field for the current load mode; the
	 * other field keeps its empty default.
	 */
	public class Contact
	{
		long	recordId;
		String	name;
		String	email;
		String	phone;

		Contact()
		{
			recordId	= 0;
			name		= "";
			email		= "";
			phone		= "";
		}
	}

	private static final int IMAGE_BUFFER_SIZE = 4*1024;

	/**
	 * These are column positions in the query projections. PHONE and EMAIL are both 2 because each
	 * query puts its own value third, and a single load reads only one of them.
	 */
	private static final int CURSOR_CONTACT_ID		= 0;
	private static final int CURSOR_CONTACT_NAME	= 1;
	private static final int CURSOR_CONTACT_PHONE	= 2;
	private static final int CURSOR_CONTACT_EMAIL	= 2;

	private final Context m_context;
	/**
	 * Declared volatile so that a list published by the loading thread becomes visible to other
	 * threads.
	 */
	private volatile List<Contact> m_contacts;

	/**
	 * Set by a load call and cleared once loadContacts finishes; while it is set, further load
	 * calls return without doing anything.
	 */
	private volatile boolean m_isBusy;
	private boolean m_phoneNumberMode;

	public ContactsProvider(final Context context)
	{
		if (context == null)
			throw new NullPointerException();

		m_context	= context;
		m_contacts	= new ArrayList<Contact>();
		m_isBusy	= false;

		m_phoneNumberMode = false;
	}

	private final ContentResolver getContentResolver()
	{
		return m_context.getContentResolver();
	}

	public final List<Contact> getContacts()
	{
		return m_contacts;
	}

	/**
	* Retrieve the contact photo given a record id.
	* 
	* @param recordId
	*            The record id of the contact.
	* 
	* @return byte[] The encoded image (byte array) or null if the contact has no image.
	*/
	public final byte[] getContactPhoto(final long recordId)
	{
		final Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, recordId);
		final InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), contactUri);

		// A contact without a photo yields no stream, in which case the method returns null.
		return (inputStream != null) ? convertToByteArray(inputStream) : null;
	}

	public final int getIndex(final long recordId)
	{
		int i;
		// Searches one snapshot of the list, so a swap during the search cannot mix entries from
		// two lists; returns -1 when no record has the id.
		final List<Contact> contacts = m_contacts;

	    for (i = 0; i < contacts.size(); ++i)
	    {
	    	if (contacts.get(i).recordId == recordId)
	    		return i;
	    }

	    return -1;
	}

	/**
	 * Load all contacts from the address book for email.
	 **/
	public final void loadContactsWithEmail(final boolean asynchronous)
	{
		if (!m_isBusy)
		{
			m_isBusy = true;
			m_phoneNumberMode = false;
			startLoading(asynchronous);
		}
	}

	/** 
	 * Load all contacts from the address book for SMS.
	 **/
	public final void loadContactsWithPhone(final boolean asynchronous)
	{
		if (!m_isBusy)
		{
			m_isBusy = true;
			m_phoneNumberMode = true;
			startLoading(asynchronous);
		}
	}

	private final void startLoading(final boolean asynchronous)
	{
	    if (asynchronous)
	    {
	    	// The load runs on a new thread; getContacts returns the previous list until it finishes.
	    	final Thread newThread = new Thread(null, loadContactsRunnable);
        	newThread.setPriority(Thread.NORM_PRIORITY);
        	newThread.start();
	    }
	    else
	    {
	    	loadContacts();
	    }
	}

	private final Runnable loadContactsRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			loadContacts();
		}
	};

	private final void loadContacts()
	{
		// A new list is filled and then published whole, so readers on other threads never see it
		// half filled; an exception during the query leaves the previous list.
		final List<Contact> contacts = new ArrayList<Contact>();

		// The load call set m_phoneNumberMode just before this, so it selects the query that
		// matches this load.
		final Cursor cursor = (m_phoneNumberMode) ? getContactsWithPhoneCursor() : getContactsWithEmailCursor();
		
		try
		{
			fillContactsWithCursor(cursor, contacts);
		}
		finally
		{
			cursor.close();
			m_contacts = contacts;
			m_isBusy = false;
		}
	}

	private final void fillContactsWithCursor(final Cursor cursor, final List<Contact> contacts)
	{
		try
		{
			if (cursor.moveToFirst())
			{
				// Rows arrive sorted by contact id, so a contact's rows sit next to each other and
				// this variable holds the id last added. For rows (5,e1), (5,e2), (7,empty),
				// (7,e3), the list gets 5 with e1 and 7 with e3, because the empty row is skipped
				// without updating lastContactId.
				long lastContactId = -1;

				do
				{
					// Skip repeated contact ids and rows whose phone number or email is empty.
					if ((cursor.getLong(CURSOR_CONTACT_ID) != lastContactId) && ((m_phoneNumberMode && (cursor.getString(CURSOR_CONTACT_PHONE).length() > 0)) || (!m_phoneNumberMode && (cursor.getString(CURSOR_CONTACT_EMAIL).length() > 0))))
					{
						Contact contact = new Contact();

						contact.recordId = cursor.getLong(CURSOR_CONTACT_ID);
						contact.name	 = cursor.getString(CURSOR_CONTACT_NAME);

						if (m_phoneNumberMode)
							contact.phone = cursor.getString(CURSOR_CONTACT_PHONE);
						else
							contact.email = cursor.getString(CURSOR_CONTACT_EMAIL);
						
						contacts.add(contact);

						lastContactId = contact.recordId;

						Application.trace("%s | %s | %s | %d", contact.name, contact.email, contact.phone, contact.recordId);
					}
				} 
				while (cursor.moveToNext());
			}
		}
		finally
		{
			cursor.close();
		}
	}

	private final Cursor getContactsWithEmailCursor()
	{
		final Uri		uri			= ContactsContract.CommonDataKinds.Email.CONTENT_URI;
		final String[]	projection	= { 
											ContactsContract.CommonDataKinds.Email.CONTACT_ID, // 0 CURSOR_CONTACT_ID
											ContactsContract.Contacts.DISPLAY_NAME, // 1 CURSOR_CONTACT_NAME
											ContactsContract.CommonDataKinds.Email.DATA1	// 2 CURSOR_CONTACT_EMAIL
										};
		// Sorting by ascending contact id keeps each contact's rows next to each other, which the
		// repeat check in fillContactsWithCursor relies on.
		final String	sortOrder	= ContactsContract.CommonDataKinds.Email.CONTACT_ID + " ASC";
		
		return getContentResolver().query(uri, projection, null, null, sortOrder);
	}

	private final Cursor getContactsWithPhoneCursor()
	{
		final Uri		uri			= ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		final String[]	projection	= { 
											ContactsContract.CommonDataKinds.Phone.CONTACT_ID, // 0 CURSOR_CONTACT_ID
											ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, // 1 CURSOR_CONTACT_NAME
											ContactsContract.CommonDataKinds.Phone.NUMBER	// 2 CURSOR_CONTACT_PHONE
										};
		// Uses the same ascending contact id order as the email query, for the same reason.
		final String	sortOrder	= ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " ASC";
		
		return getContentResolver().query(uri, projection, null, null, sortOrder);
	}

	private static final byte[] convertToByteArray(final InputStream inputStream)
	{
		// Each read fills at most 4096 bytes of the buffer; a 10000-byte photo needs at least
		// three reads, such as 4096, 4096 and 1808.
		final byte[] buffer = new byte[IMAGE_BUFFER_SIZE];
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try
		{
			int length;
			while (-1 != (length = inputStream.read(buffer)))
				baos.write(buffer, 0, length);
		}
	    catch (IOException e)
	    {
	    	// After a read error the bytes copied so far are still returned, so the result can be
	    	// a partial image.
	    	e.printStackTrace();
	    }
	    finally
	    {
	    	// The stream is closed in every case, and any failure to close it is ignored.
	    	try { inputStream.close(); } catch (IOException e) {}
	    }

	    return baos.toByteArray();
	}
}
