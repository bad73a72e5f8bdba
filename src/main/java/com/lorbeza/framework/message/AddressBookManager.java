/*
 * Exposes the device address book as indexed records, each with a name, an id, and either a phone
 * number or an email, using a ContactsProvider that holds the loaded list. The READ_CONTACTS
 * permission is checked once, when the object is constructed. Calling setupForSMS or setupForEmail
 * picks the mode and starts a load. The record getters then read whatever list the provider
 * currently holds. Until a setup call has been made and a load has finished, that list is empty
 * and the count is zero.
 */
package com.lorbeza.framework.message;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lorbeza.engine.application.Application;

import java.util.List;

public class AddressBookManager
{
	/**
	 * The mode decides which provider load refreshAddressBook runs; with MODE_NONE a refresh only
	 * writes a trace message.
	 */
	private static final int MODE_NONE 	= 0;
	private static final int MODE_SMS 	= 1;
	private static final int MODE_EMAIL = 2;

	private final boolean 			m_hasReadContactsPermission;
	private final ContactsProvider 	m_contactsProvider;

	private int m_mode;

	public AddressBookManager(final Context context)
	{
		Application.trace("Create AddressBookManager.");

		if (context == null)
			throw new NullPointerException();

		final String readContactsPerm = "android.permission.READ_CONTACTS";

		final int permission = context.checkCallingOrSelfPermission(readContactsPerm);
		// The result is cached at construction, so this instance does not see a permission granted
		// later.
		m_hasReadContactsPermission = permission == PackageManager.PERMISSION_GRANTED;

		Application.trace("READ_CONTACTS permission: %s", m_hasReadContactsPermission?"granted":"denied");

		m_contactsProvider = new ContactsProvider(context);
		m_mode = MODE_NONE;
	}

	public final void setupForSMS(final boolean async)
	{
		Application.trace("Setup AddressBookManager for SMS/Phone.");

		// A repeat call in the same mode does nothing, so reloading requires calling
		// refreshAddressBook directly.
		if (m_mode != MODE_SMS)
		{
			m_mode = MODE_SMS;
			refreshAddressBook(async);
		}
	}

	public final void setupForEmail(final boolean async)
	{
		Application.trace("Setup AddressBookManager for Email.");

		if (m_mode != MODE_EMAIL)
		{
			m_mode = MODE_EMAIL;
			refreshAddressBook(async);
		}
	}

	public final void refreshAddressBook(final boolean async)
	{
		Application.trace("Refresh AddressBookManager cache.");

		// Without the permission, a release build skips loading, while a debug build throws from
		// inside hasPermission.
		if (hasPermission())
		{
			switch (m_mode)
			{
			case MODE_SMS:
				m_contactsProvider.loadContactsWithPhone(async);
				break;

			case MODE_EMAIL:
				m_contactsProvider.loadContactsWithEmail(async);
				break;

			default:
				Application.trace("AddressBook mode must be SMS or Email.");
				break;
			}
		}
	}

	protected final boolean hasPermission()
	{
		boolean hasPermission = false;

		// In debug builds a missing permission throws, so the manifest problem surfaces at once;
		// otherwise the method returns false and callers skip contact access.
		if (!m_hasReadContactsPermission)
		{
			if (Application.isDebug())
			{
				// Add this in your AndroidManifest to retrieve contacts
				final String msg = "You need to add this in your AndroidManifest to retrieve contacts: <uses-permission android:name=\"android.permission.READ_CONTACTS\" />";

				Application.trace(msg);
				throw new RuntimeException(msg);
			}
		}
		else
		{
			hasPermission = true;
		}

		return hasPermission;
	}

	private final List<ContactsProvider.Contact> getContacts()
	{
		return m_contactsProvider.getContacts();
	}

	//-------------------------------------------------------------------
	// android def external start

	public final int getRecordCount()
	{
		Application.trace("Request AddressBookManager record count.");
		// This is the size of the list held right now; while an asynchronous load is still
		// running, it is the size of the previous list.
		return getContacts().size();
	}

	public final String getName(final int index)
	{
		// The index must be between 0 and getRecordCount() minus one, otherwise List.get throws.
		return getContacts().get(index).name;
	}

	public final long getRecordID(final int index)
	{
		return getContacts().get(index).recordId;
	}

	private final int getIndex(final long recordId)
	{
		return m_contactsProvider.getIndex(recordId);
	}

	public final byte[] getImageDataForRecordId(final long recordId)	
	{
		// Delegates to the provider, which returns null when the contact has no photo.
		return m_contactsProvider.getContactPhoto(recordId);
	}

	public final String getEmailForRecord(final long recordId)
	{
		String email = "";

		// Looks the record up by id rather than by index, and an unknown id (index -1) gives the
		// empty string. Contacts loaded in SMS mode carry an empty email, so this also returns
		// empty in that mode.
		final int index = getIndex(recordId);
		if (index >= 0)
		{
			email = getContacts().get(index).email;
		}

		return email;
	}

	public final String getPhoneForRecord(final long recordId)
	{
		String phone = "";

		// Uses the same lookup as getEmailForRecord; contacts loaded in Email mode keep an empty
		// phone.
		final int index = getIndex(recordId);
		if (index >= 0)
		{
			phone = getContacts().get(index).phone;
		}

		return phone;
	}
	//-------------------------------------------------------------------
	// android def external end
}
