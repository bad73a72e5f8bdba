/*
 * Parses the JSON once in the constructor and keeps the raw JSON and signature along with the
 * order id, product id and token taken from it. JSON that does not parse throws JSONException.
 */
package com.lorbeza.framework.store.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it: its JSON and the signature over that JSON.
 */
public class Purchase
{
	private final String m_originalJson;
	private final String m_signature;
	private final String m_orderId;
	private final String m_sku;
	private final String m_token;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException
	{
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		m_originalJson = jsonPurchaseInfo;
		m_signature = signature;
		m_orderId = o.optString("orderId");
		m_sku = o.optString("productId");
		// Reads "token" first and "purchaseToken" second. If neither key exists, optString makes
		// the token empty, and consume rejects an empty token as missing.
		m_token = o.optString("token", o.optString("purchaseToken"));
	}

	public String getOrderId() { return m_orderId; }

	public String getSku() { return m_sku; }

	public String getToken() { return m_token; }

	public String getOriginalJson() { return m_originalJson; }

	public String getSignature() { return m_signature; }

	@Override
	public String toString()
	{
		return "Purchase:" + m_originalJson;
	}
}
