/*
 * Reads the product id, title, description and price from one JSON object. optString turns an
 * absent field into an empty string, so only JSON that does not parse throws JSONException.
 */
package com.lorbeza.framework.store.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the billing service's DETAILS_LIST gives them in JSON.
 */
public class SkuDetails
{
	private final String m_sku;
	private final String m_title;
	private final String m_description;
	private final String m_price;

	public SkuDetails(String jsonSkuDetails) throws JSONException
	{
		JSONObject o = new JSONObject(jsonSkuDetails);
		m_sku = o.optString("productId");
		m_title = o.optString("title");
		m_description = o.optString("description");
		m_price = o.optString("price");
	}

	public String getSku() { return m_sku; }

	public String getTitle() { return m_title; }

	public String getDescription() { return m_description; }

	public String getPrice() { return m_price; }
}
