/*
 * Base for a single platform store that passes results to native code. The constructor allows only
 * one live instance, and destroy clears it so another can be created. Subclasses report results
 * through the protected on...Result methods. These post the matching native callback to the UI
 * thread, converting each outcome enum to its ordinal.
 */
package com.lorbeza.framework.store;

import android.os.Handler;

import com.lorbeza.engine.application.Application;
import com.lorbeza.engine.application.GameActivity;

public abstract class StoreBase
{
    protected final Handler m_handler;
    protected final GameActivity m_activity;
	protected static StoreBase s_instance = null;

    public StoreBase(GameActivity activity)
    {
	    // s_instance is cleared only by destroy, so a second store cannot be built until the first
	    // is destroyed.
	    if (s_instance != null)
		    throw new RuntimeException("Only one instance of com.lorbeza.engine.store.Store is allowed.");

	    s_instance = this;

        m_activity = activity;
        m_handler = Application.getHandler();
    }

	abstract public void refreshProductData(String[] productUids);
    protected void onRefreshProductDataResult(final Product[] products)
    {
		Application.runInUiThread(new Runnable() {
			public void run() {
				onRefreshProductData(products);
			}
		});
    }

	abstract public void buyProduct(String productId);
	/**
	 * Native code receives outcome.ordinal(), so the order of the Const.TransactionOutcome
	 * constants is part of the native contract.
	 */
	protected void onBuyProductResult(final String productId, final String transactionId, final String receiptData, final Const.TransactionOutcome outcome, final String[] pairedPlatformData)
	{
		Application.runInUiThread(new Runnable() {
			public void run() {
				onBuyProduct(productId, transactionId, receiptData, outcome.ordinal(), pairedPlatformData);
			}
		});
	}

	abstract public void finalizeTransaction(String transactionId);

	protected void onRestoreTransactionsResult(final Const.TransactionOutcome outcome)
	{
		Application.runInUiThread(new Runnable() {
			public void run() {
				onRestoreTransactions(outcome.ordinal());
			}
		});
	}

	abstract public void productsInitialized();


	public void destroy()
	{
		s_instance = null;
	}

    // JNI Callbacks

	private final native void onRefreshProductData(Product[] products);
	private final native void onBuyProduct(String productId, String transactionId, String receiptData, int outcome, String[] pairedPlatformData);
	private final native void onRestoreTransactions(int outcome);
}
