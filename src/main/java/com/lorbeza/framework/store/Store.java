/*
 * Connects the game's store interface to Google Play in-app billing through IabHelper. The
 * constructor starts the helper setup, which runs asynchronously. Every billing call checks the
 * static m_helperSetup flag and fails or does nothing until that setup succeeds. Every owned
 * product is consumed as soon as it is found, after a purchase, on a refresh, or on a
 * purchases-updated broadcast. Only after consumption is a purchase reported through
 * StoreBase.onBuyProductResult. Product queries run in batches, and their results go through
 * onRefreshProductDataResult.
 */
package com.lorbeza.framework.store;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lorbeza.engine.application.Application;
import com.lorbeza.engine.application.GameActivity;
import com.lorbeza.engine.application.IActivityResultCallback;
import com.lorbeza.framework.store.util.IabBroadcastReceiver;
import com.lorbeza.framework.store.util.IabHelper;
import com.lorbeza.framework.store.util.IabResult;
import com.lorbeza.framework.store.util.Inventory;
import com.lorbeza.framework.store.util.Purchase;
import com.lorbeza.framework.store.util.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

public class Store extends StoreBase implements IActivityResultCallback
{
	/**
	 * The same code is used to register for activity results, to launch the purchase flow and to
	 * pass results back to the helper.
	 */
	private static final int RC_REQUEST = 10001;
	/**
	 * Static, so it is reset in the constructor and in destroy. It becomes true only inside a
	 * successful setup callback.
	 */
	private static       boolean m_helperSetup = false;

	/**
	 * Hides StoreBase's field of the same name. getKey reads this copy.
	 */
	private GameActivity m_activity = null;
	/**
	 * Static and set to null by destroy. The setup callback checks for null to detect that the
	 * store was destroyed during setup.
	 */
	private static IabHelper mHelper = null;

	/**
	 * The last product id passed to buyProduct. A new call overwrites it, so only one purchase is
	 * tracked at a time.
	 */
	private String m_productId = "";
	
	private IabBroadcastReceiver m_broadcastReceiver = null;

	public Store(GameActivity activity)
	{
		super(activity);

		Application.trace("Creating GoogleStore");
		m_helperSetup = false;

		m_activity = activity;
		m_activity.addActivityResultCallback(RC_REQUEST, this);

		Application.trace("Creating IAB helper.");
		// getKey needs m_activity, so the assignment above must come first. If the manifest has no
		// key, getKey throws and construction stops here.
		mHelper = new IabHelper(m_activity, getKey());
		mHelper.enableDebugLogging(Application.isDebug(), "LorbezaSDK/GoogleStoreHelper");

		Application.trace("Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			public void onIabSetupFinished(IabResult result)
			{
				Application.trace("Setup finished.");
				if (!result.isSuccess())
				{
					// Oh noes, there was a problem.
					Application.trace("Problem setting up in-app billing: " + result);
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null)
				{
					Application.trace("We have been disposed of");
					return;
				}

				// The receiver is registered only after a successful setup, so destroy unregisters
				// it only when it exists.
				m_broadcastReceiver = new IabBroadcastReceiver(new IabBroadcastReceiver.IabBroadcastListener()
				{
					@Override
					public void receivedBroadcast()
					{
						consumeOwnedProduct();
					}
				});
				IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
				m_activity.registerReceiver(m_broadcastReceiver, broadcastFilter);

				Application.trace("Setup successful.");
				m_helperSetup = true;
			}
		});
	}
	
	@Override
	public void destroy()
	{
		Application.trace("destroy()");

		if (m_broadcastReceiver != null)
		{
			m_activity.unregisterReceiver(m_broadcastReceiver);
			m_broadcastReceiver = null;
		}

		if (mHelper != null)
		{
			mHelper.dispose();
			mHelper = null;
		}
		m_helperSetup = false;

		super.destroy();
	}


	@Override
	public void refreshProductData(final String[] productUids)
	{
		Application.trace("Refreshing product list.");

		// Starts an asynchronous consume of owned items. It does not delay the product query
		// below.
		consumeOwnedProduct();

		ArrayList<Product> products = new ArrayList<Product>();

		if (isHelperSetup())
		{
			for (int i = 0; i < productUids.length; i++)
			{
				Application.trace("ProductUid :" + productUids[i]);
			}

			try {
				int parsedCount = 0;

				// Queries at most 20 ids per call. For example, 45 ids are sent as batches of 20,
				// 20 and 5.
				while (parsedCount < productUids.length)
				{
					int nbToParse = productUids.length - parsedCount;
					if (nbToParse > 20)
						nbToParse = 20;

					String[] subProductsUids = Arrays.copyOfRange(productUids, parsedCount, parsedCount + nbToParse);
					Bundle querySkus = mHelper.querySkuDetails(subProductsUids);

					// A batch with a non-zero response code adds no products at all.
					if (querySkus.getInt("RESPONSE_CODE") == 0)
					{
						List detailsList = querySkus.getStringArrayList("DETAILS_LIST");

						for (int i = 0; i < subProductsUids.length; i++)
						{
							Product product = new Product();
							product.m_uid = subProductsUids[i];
							product.m_name = "";
							product.m_description = "";
							product.m_cost = -1;
							product.m_formattedCost = "";
							product.m_billingType = Product.BillingType.MANAGED;

							// Details are matched to ids by position, not by SKU. Ids beyond the
							// returned list keep the empty placeholder values.
							if (i < detailsList.size())
							{
								try
								{
									SkuDetails d = new SkuDetails((String) detailsList.get(i));
									product.m_uid = d.getSku();
									product.m_name = d.getTitle();
									product.m_description = d.getDescription();
									// Only the formatted price is filled in. m_cost stays -1 on
									// every path here.
									product.m_formattedCost = d.getPrice();
									product.m_billingType = Product.BillingType.MANAGED;
								} catch (JSONException e)
								{
									Application.trace("Json Parsing error when parsing SkuDetails : " + e.toString());
								}
							}
							products.add(product);
						}
					}

					parsedCount += nbToParse;
				}
			}
			catch (Exception e)
			{
				// An exception skips the remaining batches, but products already built are still
				// reported.
				Application.trace("Exception while refreshing products : " + e.getLocalizedMessage());
			}
		}

		// Always reports a result. The array is empty when the helper is not set up.
		onRefreshProductDataResult(products.toArray(new Product[products.size()]));
	}

	@Override
	public void buyProduct(final String productId)
	{
		m_productId = productId;
		Application.trace("Buying: " + m_productId);

		if (!isHelperSetup())
		{
			// Fails at once, without contacting Play, while setup has not succeeded.
			onBuyProductResult(m_productId,"","",Const.TransactionOutcome.FAILEDTOBUY, new String[0]);
		}
		else
		{
			// The outcome reaches mPurchaseFinishedListener after onActivityResult passes the
			// activity result to the helper.
			mHelper.launchPurchaseFlow(m_activity, productId, RC_REQUEST, mPurchaseFinishedListener);
		}
	}

	@Override
	public void finalizeTransaction(String transactionId) { }

	@Override
	public void productsInitialized()
	{
		consumeOwnedProduct();
	}

	private boolean isHelperSetup()
	{
		if (!m_helperSetup)
			Application.trace("Google Store Helper was not successfully setup. Operation canceled");

		return m_helperSetup;
	}
	
	private void consumeOwnedProduct()
	{
		Application.trace("Let's get an inventory of stuff we own and consume it.");
		if (isHelperSetup())
		{
			// Let's get an inventory of stuff we own and consume it.
			Application.runInUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// The inventory query is started on the UI thread.
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			});
		}

	}
	
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
	{
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory)
		{
			Application.trace("Query inventory finished.");

			if (result.isFailure())
			{
				// We ignore if we failed to query inventory.
				Application.trace("Failed to query inventory: " + result);
			}
			else
			{
				Application.trace("Query inventory was successful. Consume all owned product.");

				List<Purchase> purchases = new ArrayList<Purchase>();
				// Every owned SKU is consumed. Each one is then reported as bought through
				// mConsumeFinishedListener, which also delivers purchases left from earlier
				// sessions.
				for (String productId : inventory.getAllOwnedSkus())
				{
					Application.trace("We have " + productId + ". Adding it to consume list.");
					purchases.add(inventory.getPurchase(productId));
				}
				if (purchases.size() > 0)
				{
					Application.trace("Consuming list of " + purchases.size() + " products.");
					mHelper.consumeAsync(purchases, mConsumeMultiFinishedListener);
				}
			}
		}
	};
	
	
	
	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			Application.trace("Purchase finished. " + result + ", purchase: " + purchase);

			if (result.isFailure())
			{
				// Handle error
				Application.trace("Error purchasing: " + result);
				// Reports the id stored by buyProduct rather than reading from purchase.
				onBuyProductResult(m_productId,"","",Const.TransactionOutcome.FAILEDTOBUY, new String[0]);
			}
			else
			{
				Application.trace("Purchase successful");

				Application.trace("Purchase is " + purchase.getSku() + ". Starting " + purchase.getSku() + " consumption.");
				// The product is reported as bought only after consumption succeeds.
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}

		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
	{
		public void onConsumeFinished(Purchase purchase, IabResult result)
		{
			Application.trace("Consumption finished. " + result + ", purchase: " + purchase);

			if (result.isSuccess())
			{
				// Successfully consumed, provision the product
				Application.trace("Consumption successful. Provisioning.");
				// Key/value pairs in a flat array: each even index holds a name and the next index
				// holds its value.
				String[] pairedPlatformData = new String[]{"signedData", purchase.getOriginalJson(), "signature", purchase.getSignature()};
				// An empty token is replaced by "na".
				String token = purchase.getToken().length() > 0 ? purchase.getToken() : "na";
				onBuyProductResult(purchase.getSku(),purchase.getOrderId(), token, Const.TransactionOutcome.PRODUCTBOUGHT, pairedPlatformData);
			}
			else
			{
				// Handle error
				Application.trace("Error while consuming: " + result);
				onBuyProductResult(purchase.getSku(),"","",Const.TransactionOutcome.FAILEDTOBUY, new String[0]);
			}
			Application.trace("End consumption flow.");
		}
	};

	// Callback when all consumptions are over
	IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener()
	{
		public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results)
		{
			Application.trace("Consumption Multi finished for " + purchases.size()  + " products.");

			// The results are paired with the purchases by index.
			for (int i= 0; i < purchases.size(); ++i)
			{
				Purchase purchase = purchases.get(i);
				IabResult result = results.get(i);
				mConsumeFinishedListener.onConsumeFinished(purchase, result);
			}
		}
	};

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Application.trace("onActivityResult(" + RC_REQUEST + "," + resultCode + "," + data);
		if (!isHelperSetup())
		{
			Application.trace("Unhandled because helper has not yet been setup.");
		}
		else
		{
			// Pass on the activity result to the helper for handling
			if (mHelper.handleActivityResult(RC_REQUEST, resultCode, data))
			{
				Application.trace(" handled by com.lorbeza.engine.store.google.GoogleStore.");
			}
		}
    }

	/**
	 * Get the Public key from the meta-data of the Android Manifest.
	 */
	public String getKey()
	{
		String key = null;

		try
		{
			ApplicationInfo ai = m_activity.getPackageManager().getApplicationInfo(m_activity.getPackageName(), PackageManager.GET_META_DATA);
			// Any failure, including a missing meta-data bundle, is caught and traced, and key
			// stays null.
			key =  ai.metaData.getString("com.lorbeza.framework.store.google.KEY");
		}
		catch (Exception e)
		{
			Application.trace("Failed to get public key from meta-data : " + e.getMessage());
		}

		if (key == null)
		{
			throw new RuntimeException("Cannot find Google Play Key in the manifest.");
		}

		return key;
	}

}
