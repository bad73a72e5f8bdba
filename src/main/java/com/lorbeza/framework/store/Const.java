package com.lorbeza.framework.store;

/**
 * Store constants shared with native code.
 */
public class Const
{
	/**
	 * The native side receives the ordinal, so the order must match it.
	 */
	public static enum TransactionOutcome
	{
		/**
		 * PRODUCTBOUGHT is sent as 0 and FAILEDTOBUY as 1.
		 */
		PRODUCTBOUGHT,
		FAILEDTOBUY
	}
}
