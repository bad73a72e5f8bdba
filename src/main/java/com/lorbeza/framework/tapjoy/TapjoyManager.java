/*
 * Connects the Tapjoy SDK and reports results to native code through static native callbacks. init
 * starts an asynchronous connect. Only a success sets the connected state that pause, resume,
 * cachePlacement and showPlacement check first. Placements are requested by name and kept in a map
 * with a ready flag that onContentReady sets. showPlacement plays one only when that flag and the
 * SDK both report content. m_placementOpened links showPlacement to the view listener, so
 * onPlacementClosed fires only for views this class opened.
 */
package com.lorbeza.framework.tapjoy;

import com.lorbeza.engine.application.Application;
import com.lorbeza.engine.application.GameActivity;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJViewListener;
import com.tapjoy.Tapjoy;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class TapjoyManager implements TJPlacementListener
{
	private final GameActivity m_gameActivity;
	/**
	 * Keyed by placement name; a new request for the same name replaces the earlier element.
	 */
	private Map<String, TapjoyPlacementElement> m_placementElements;
	private boolean	m_isConnected;
	private boolean m_placementOpened;

	private class TapjoyPlacementElement
	{
		public boolean isReady = false;
		public TJPlacement placement = null;
	}

	public TapjoyManager(GameActivity gameActivity)
	{
		Application.trace("Create TapJoyManager");

		if (gameActivity == null)
		{
			throw new NullPointerException();
		}

		m_gameActivity	 = gameActivity;
		m_placementOpened = false;
		m_isConnected	 = false;
		m_placementElements = new HashMap<String,TapjoyPlacementElement>();
	}

	public final void init(String sdkKey , boolean isGooglePlayServices)
	{
		Application.trace("TapJoyManager.init()");

		Hashtable<String, Object> connectParams = new Hashtable<String, Object>();

		// The option is sent as a string, the inverse of isGooglePlayServices: true sends "false"
		// and false sends "true".
		if(isGooglePlayServices)
		{
			connectParams.put("TJC_OPTION_DISABLE_ADVERTISING_ID_CHECK", "false");
		}
		else
		{
			connectParams.put("TJC_OPTION_DISABLE_ADVERTISING_ID_CHECK", "true");
		}

		// The listener runs asynchronously; until success arrives, m_isConnected stays false, so
		// caching or showing reports failure.
		Tapjoy.connect(m_gameActivity.getApplicationContext(), sdkKey, connectParams, new TJConnectListener() {
			@Override
			public void onConnectSuccess()
			{
				Application.trace("TapJoy: the connect call succeeded.");

				// Update status
				m_isConnected = true;

				// Notify the sdk wrapper
				onConnection(true);

				// Finish optional listener setup
				onConnectionSuccess();
			}

			@Override
			public void onConnectFailure()
			{
				Application.trace("TapJoy: the connect call failed.");
				onConnection(false);
			}
		});
	}

	public void onConnectionSuccess() {
		Tapjoy.setTapjoyViewListener(new TJViewListener() {
			@Override
			public void onViewWillOpen(int viewType) {}
			@Override
			public void onViewWillClose(int viewType) {}
			@Override
			public void onViewDidOpen(int viewType) {}

			@Override
			public void onViewDidClose(int viewType) 
			{
				// Only views opened through showPlacement reach onPlacementClosed. Exceptions from
				// the native call are swallowed, so the flag is still reset.
				if( m_placementOpened )
				{
					try
					{
						onPlacementClosed();
					} catch (Exception e) {}

					m_placementOpened = false;
				}
			}
		});
	}

	public final void actionComplete(String actionID)
	{
		Application.trace("TapjoyManager.actionComplete(%s)", actionID);
		Tapjoy.actionComplete(actionID);
	}

	public final void onPause()
	{
		// Lifecycle calls go to the SDK only after a successful connect; before that they do
		// nothing.
		if (m_isConnected)
		{
			Application.trace("Pausing Tapjoy");
			Tapjoy.onActivityStop(m_gameActivity);
		}
	}

	public final void onResume()
	{
		if (m_isConnected)
		{
			Application.trace("Resuming Tapjoy");
			Tapjoy.onActivityStart(m_gameActivity);
		}
	}

	public final boolean isConnected()
	{
		return	m_isConnected;
	}
	
	public final void setUserId(String userId)
	{
		Application.trace("TapJoyManager.setUserId(%s)", userId);
		Tapjoy.setUserID(userId);
	}

	//////////////////////////////
	/////     PLACEMENT
	//////////////////////////////

	public final void cachePlacement(String placementName)
	{
		// Without a connection, failure is reported at once and the map is left unchanged.
		if (!m_isConnected)
		{
			onPlacementCached(placementName, false);
		}
		else
		{
			preloadContent(placementName);
		}
	}

	/////////  PLACEMENT   //////////
	public void preloadContent(String placementName)
	{
		Application.trace("Requesting placement = "+placementName);
		TapjoyPlacementElement placementElement = new TapjoyPlacementElement();

		// Stored before requestContent so that onContentReady can find the element by the
		// placement's name.
		m_placementElements.put(placementName, placementElement);

		placementElement.placement = new TJPlacement(m_gameActivity, placementName, this);
		placementElement.placement.requestContent();
	}

	@Override
	public void onRequestSuccess(TJPlacement placement) 
	{
	}

	@Override
	public void onRequestFailure(TJPlacement placement, TJError error) 
	{
	}

	@Override
	public void onContentReady(TJPlacement placement)
	{
		String placementName = placement.getName();
		TapjoyPlacementElement placementElement = m_placementElements.get(placementName);

		// Content for a name with no element in the map is reported as not cached.
		if (placementElement != null)
		{
			placementElement.isReady = true;
			onPlacementCached(placementName, true);
		}
		else
		{
			onPlacementCached(placementName, false);
		}
	}

	@Override
	public void onContentShow(TJPlacement placement) 
	{
	}

	@Override
	public void onContentDismiss(TJPlacement placement) 
	{
	}

	@Override
	public void onPurchaseRequest(TJPlacement placement,TJActionRequest request, String productId) 
	{
	}

	@Override
	public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) 
	{
	}

	public final void showPlacement(String placementName)
	{
		Application.trace("Showing Tapjoy interstitial...");

		if (!m_isConnected)
		{
			Application.trace("Not connected.");
			onPlacementError();
		}
		else
		{
			TapjoyPlacementElement placementElement = m_placementElements.get(placementName);

			// Any failed check sends an error. For example, after a show clears isReady, a second
			// show fails until the placement is cached again.
			if( placementElement == null || !placementElement.isReady || placementElement.placement == null || ! placementElement.placement.isContentReady() )
			{
				Application.trace("No interstitial in cache.");
				onPlacementError();
			}
			else
			{
				onPlacementWillShow();
				
				// Set before showContent so the view listener's close callback sees it.
				m_placementOpened = true;
				placementElement.placement.showContent();
				// Cleared so each cached placement can be shown only once.
				placementElement.isReady = false;
			}
		}
	}

	/////////   EVENTS   /////////
	public static final native void onConnection(boolean isConnected);
	
	/**
	 * Placement events go to native code; showPlacement sends the error, will-show and, through
	 * the view listener, closed events.
	 */
	public static final native void onPlacementError();
	public static final native void onPlacementWillShow();
	public static final native void onPlacementClosed();
	public static final native void onPlacementCached(String placementName, boolean isCached);
}
