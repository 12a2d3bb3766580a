// Stand-in for the in-app billing helper's inventory (see IabHelper).
package com.android.vending.billing.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
	Map<String, SkuDetails> m_SkuDetails = new HashMap<String, SkuDetails>();
	Map<String, Purchase> m_Purchases = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) { return m_SkuDetails.get(sku); }
	public Purchase getPurchase(String sku) { return m_Purchases.get(sku); }
	public List<String> getAllOwnedSkus() { return new ArrayList<String>(m_Purchases.keySet()); }
	/**
	 * Public here; the billing sample's addPurchase is package-private.
	 */
	public void addPurchase(Purchase p) { m_Purchases.put(p.getSku(), p); }
}
