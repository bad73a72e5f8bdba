/*
 * Holds the public data of one store item: its id, text, price strings and billing type.
 */
package com.lorbeza.framework.store;

public class Product
{
	public static enum BillingType
	{
		MANAGED,
		UNMANAGED,
		SUBSCRIPTION
	}
	
	public String m_uid;
	public String	m_name;
	public String m_description;
	public double m_cost;
	public String m_formattedCost;
	public String m_productUrl;
	public BillingType m_billingType;
}
