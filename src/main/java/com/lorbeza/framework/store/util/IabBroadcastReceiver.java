/*
 * Calls its listener's receivedBroadcast for each broadcast it is registered for, whatever the
 * intent holds. With a null listener, every broadcast is ignored.
 */
package com.lorbeza.framework.store.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the Play Store's purchases-updated broadcast on to its listener.
 */
public class IabBroadcastReceiver extends BroadcastReceiver
{
	public interface IabBroadcastListener
	{
		void receivedBroadcast();
	}

	private final IabBroadcastListener m_listener;

	public IabBroadcastReceiver(IabBroadcastListener listener)
	{
		m_listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (m_listener != null)
		{
			m_listener.receivedBroadcast();
		}
	}
}
