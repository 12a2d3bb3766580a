// Stand-in for the in-app billing helper's product details (see IabHelper): the store's price list is not
// reached, so a product's price is the yen amount its id ends with.
package com.android.vending.billing.util;

public class SkuDetails {
	String m_Sku;

	public SkuDetails(String sku) { m_Sku = sku; }
	public String getSku() { return m_Sku; }
	/**
	 * Example: gems_120 gives ¥120, and an id with no trailing digits gives just ¥.
	 */
	public String getPrice() { return "¥" + m_Sku.replaceAll("^.*?([0-9]*)$", "$1"); }
}
