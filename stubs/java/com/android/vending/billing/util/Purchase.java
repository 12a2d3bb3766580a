// Stand-in for the in-app billing helper's purchase record (see IabHelper).
package com.android.vending.billing.util;

public class Purchase {
	String m_Sku;
	String m_OriginalJson;
	String m_Signature;

	/**
	 * The SKU is passed in directly here, whereas the library parses it from the JSON.
	 */
	public Purchase(String sku, String originalJson, String signature) {
		m_Sku = sku;
		m_OriginalJson = originalJson;
		m_Signature = signature;
	}
	public String getSku() { return m_Sku; }
	public String getOriginalJson() { return m_OriginalJson; }
	public String getSignature() { return m_Signature; }
}
