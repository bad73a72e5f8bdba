/*
 * startSetup binds the billing service, and the connection callback stores it only after
 * confirming in-app support. Every later service call goes through service(), which throws
 * IllegalStateException before that, after dispose, and after a disconnect. A purchase takes two
 * steps: launchPurchaseFlow records the request code and listener and opens the buy screen, and
 * the activity must then pass its result to handleActivityResult, which clears the listener,
 * parses the purchase and verifies it. queryInventoryAsync and both consumeAsync methods each
 * start a new thread for the blocking calls and post the listener call to the main looper through
 * Application.runInUiThread. Only one purchase can be pending at a time: a second launch
 * overwrites the first's code and listener.
 */
package com.lorbeza.framework.store.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.lorbeza.engine.application.Application;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

/**
 * Drives Google Play's in-app billing service (version 3) for managed "inapp" products. Service
 * calls that may block run off the UI thread. Listeners are called on the UI thread, except when
 * startSetup's bind is refused or launchPurchaseFlow fails at once: then on the caller's thread.
 */
public class IabHelper
{
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	/**
	 * Used both for a null binder and for a refused bind.
	 */
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * Negative codes mark failures that the helper itself detects, as opposed to codes the service
	 * returns.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_MISSING_TOKEN = -1007;

	public static final String SERVICE_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	public static final String SERVICE_PACKAGE = "com.android.vending";

	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";

	private final Context m_context;
	private final String m_publicKey;
	/**
	 * Off by default, and then logDebug drops every message.
	 */
	private boolean m_debugLog = false;
	private String m_debugTag = "IabHelper";

	/**
	 * Set only once the support check passes. It is null before setup, after dispose and after a
	 * disconnect.
	 */
	private IInAppBillingService m_service;
	/**
	 * Kept so that dispose can unbind. Null when the bind was refused or after dispose.
	 */
	private ServiceConnection m_serviceConnection;
	/**
	 * -1 until the first launch. It is not reset after a result, so a repeated result with the
	 * same code still returns true, with no listener to call.
	 */
	private int m_requestCode = -1;
	/**
	 * The listener of the pending purchase. handleActivityResult and dispose clear it.
	 */
	private OnIabPurchaseFinishedListener m_purchaseListener;

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener
	{
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	public IabHelper(Context context, String base64PublicKey)
	{
		// The application context, not the one passed in, is kept and used to bind, unbind and
		// read the package name.
		m_context = context.getApplicationContext();
		m_publicKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable, String tag)
	{
		m_debugLog = enable;
		m_debugTag = tag;
	}

	private void logDebug(String message)
	{
		if (m_debugLog)
		{
			Log.d(m_debugTag, message);
		}
	}

	/**
	 * Binds the billing service and checks that it supports in-app products; the listener hears a
	 * failure when no service can be bound.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		logDebug("Starting in-app billing setup.");
		m_serviceConnection = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder)
			{
				// asInterface returns null for a null binder, and that case is reported as billing
				// unavailable.
				IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
				if (service == null)
				{
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
					return;
				}
				try
				{
					// Blocking binder call, made in the connection callback on the main thread.
					// m_service stays null on any failure here, so service() keeps throwing.
					int response = service.isBillingSupported(API_VERSION, m_context.getPackageName(), ITEM_TYPE_INAPP);
					if (response != BILLING_RESPONSE_RESULT_OK)
					{
						listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
						return;
					}
				}
				catch (RemoteException e)
				{
					listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
					return;
				}
				m_service = service;
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				logDebug("Billing service disconnected.");
				// m_serviceConnection is kept, so dispose still unbinds; calls fail until setup is
				// run again.
				m_service = null;
			}
		};

		Intent serviceIntent = new Intent(SERVICE_ACTION);
		// Service intents must name their package: since Android 5.0, bindService rejects an
		// implicit service intent.
		serviceIntent.setPackage(SERVICE_PACKAGE);
		if (!m_context.bindService(serviceIntent, m_serviceConnection, Context.BIND_AUTO_CREATE))
		{
			// Cleared so that dispose does not unbind a connection that was never bound.
			m_serviceConnection = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	public void dispose()
	{
		logDebug("Disposing.");
		if (m_serviceConnection != null)
		{
			m_context.unbindService(m_serviceConnection);
			m_serviceConnection = null;
		}
		m_service = null;
		// Drops a pending purchase. If its result arrives later, handleActivityResult returns true
		// and calls no one.
		m_purchaseListener = null;
	}

	private IInAppBillingService service()
	{
		if (m_service == null)
		{
			throw new IllegalStateException("IAB helper is not set up.");
		}
		return m_service;
	}

	/**
	 * The service's answer for these product ids: RESPONSE_CODE and DETAILS_LIST.
	 */
	public Bundle querySkuDetails(String[] skus) throws RemoteException
	{
		Bundle query = new Bundle();
		// Bundle takes an ArrayList, hence the copy of the fixed-size Arrays.asList view.
		query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(Arrays.asList(skus)));
		// A blocking call on the caller's thread, unlike the async methods. service() throws
		// IllegalStateException here if setup has not succeeded.
		return service().getSkuDetails(API_VERSION, m_context.getPackageName(), ITEM_TYPE_INAPP, query);
	}

	/**
	 * Starts the service's buy screen for result; handleActivityResult then takes that request
	 * code's result.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
	{
		logDebug("Launching purchase flow for " + sku);
		try
		{
			Bundle buyIntentBundle = service().getBuyIntent(API_VERSION, m_context.getPackageName(), sku, ITEM_TYPE_INAPP, "");
			// Any code other than 0 is reported synchronously to the listener, and no request code
			// is recorded.
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK)
			{
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Recorded before the screen starts, so that handleActivityResult can match the result
			// when it comes back.
			m_requestCode = requestCode;
			m_purchaseListener = listener;
			// The result arrives at the activity's onActivityResult under requestCode, with no
			// fill-in data and no flags.
			activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		}
		catch (IntentSender.SendIntentException e)
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		}
		catch (RemoteException e)
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
		}
	}

	/**
	 * Takes the result of the buy screen started with launchPurchaseFlow's request code, and only
	 * that one: returns false for any other. The purchase reaches the listener only when its
	 * signature verifies against the public key.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A result for another request code is left for other handlers.
		if (requestCode != m_requestCode)
		{
			return false;
		}
		OnIabPurchaseFinishedListener listener = m_purchaseListener;
		// Cleared before any call, so a launch reaches its listener at most once.
		m_purchaseListener = null;
		if (listener == null)
		{
			return true;
		}
		if (data == null)
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}

		// A missing RESPONSE_CODE counts as 0. Example: RESULT_OK with no extras passes the check
		// at 632 and then fails at 634, with purchaseData null.
		int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");

		// RESULT_OK with code 0 goes on to verification. RESULT_OK with another code passes that
		// code on. RESULT_CANCELED becomes -1005, and any other resultCode becomes -1006.
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK)
		{
			if (purchaseData == null || signature == null)
			{
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "IAB returned null purchaseData or dataSignature"), null);
				return true;
			}
			try
			{
				// Parsed before verification so the failure message can name the sku. On failure
				// the unverified purchase is still handed over with the error result, so listeners
				// must check the result.
				Purchase purchase = new Purchase(purchaseData, signature);
				if (!verify(purchaseData, signature))
				{
					listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku()), purchase);
					return true;
				}
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
			}
			catch (JSONException e)
			{
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			}
		}
		else if (resultCode == Activity.RESULT_OK)
		{
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
		}
		else if (resultCode == Activity.RESULT_CANCELED)
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		}
		else
		{
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
		}
		return true;
	}

	/**
	 * Whether the signature is the public key's SHA1withRSA signature of the data.
	 */
	private boolean verify(String signedData, String signature)
	{
		try
		{
			// The key is decoded again on every call. Any exception, from a bad key or Base64 to a
			// missing algorithm, makes the result false and is only logged when debug logging is
			// on.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(m_publicKey, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(signedData.getBytes("UTF-8"));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		}
		catch (Exception e)
		{
			logDebug("Signature verification failed: " + e);
			return false;
		}
	}

	/**
	 * Lists the owned products whose purchases verify, off the UI thread.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				final Inventory inventory = new Inventory();
				// Stays a success unless a page fails or an exception occurs.
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				try
				{
					String continuationToken = null;
					do
					{
						// The first page is requested with a null token. Each following page uses
						// the token the previous page returned, until it is null or empty.
						Bundle owned = service().getPurchases(API_VERSION, m_context.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
						int response = owned.getInt("RESPONSE_CODE");
						if (response != BILLING_RESPONSE_RESULT_OK)
						{
							result = new IabResult(response, "Error refreshing inventory (querying owned items).");
							// Purchases from earlier pages stay in the inventory, even though the
							// result is an error.
							break;
						}
						ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
						// The two lists are paired by index. A purchase that fails verification is
						// skipped without changing the result.
						for (int i = 0; i < dataList.size(); ++i)
						{
							if (verify(dataList.get(i), signatureList.get(i)))
							{
								// The inventory is keyed by sku, so a later purchase of the same
								// sku replaces an earlier one.
								inventory.addPurchase(new Purchase(dataList.get(i), signatureList.get(i)));
							}
						}
						continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
					}
					while (continuationToken != null && continuationToken.length() > 0);
				}
				catch (RemoteException e)
				{
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				}
				catch (JSONException e)
				{
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				// A final copy, so the runnable posted below can capture it.
				final IabResult finalResult = result;
				Application.runInUiThread(new Runnable()
				{
					public void run()
					{
						listener.onQueryInventoryFinished(finalResult, inventory);
					}
				});
			}
		}).start();
	}

	private IabResult consume(Purchase purchase)
	{
		// A missing or empty token fails without calling the service.
		if (purchase.getToken() == null || purchase.getToken().length() == 0)
		{
			return new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
		}
		try
		{
			// A blocking call, made only from the consumeAsync worker threads.
			int response = service().consumePurchase(API_VERSION, m_context.getPackageName(), purchase.getToken());
			if (response != BILLING_RESPONSE_RESULT_OK)
			{
				return new IabResult(response, "Error consuming sku " + purchase.getSku());
			}
			return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
		}
		catch (RemoteException e)
		{
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
		}
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				final IabResult result = consume(purchase);
				Application.runInUiThread(new Runnable()
				{
					public void run()
					{
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}

	public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				final List<IabResult> results = new ArrayList<IabResult>();
				// Consumed one after another, with one result per purchase in the same order. A
				// failure does not stop the rest.
				for (Purchase purchase : purchases)
				{
					results.add(consume(purchase));
				}
				Application.runInUiThread(new Runnable()
				{
					public void run()
					{
						listener.onConsumeMultiFinished(purchases, results);
					}
				});
			}
		}).start();
	}
}
