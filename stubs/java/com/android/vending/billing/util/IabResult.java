// Stand-in for the in-app billing helper's result (see IabHelper).
package com.android.vending.billing.util;

public class IabResult {
	int m_Response;
	String m_Message;

	/**
	 * Keeps the message verbatim, whereas the billing sample's constructor appends the response's
	 * description.
	 */
	public IabResult(int response, String message) {
		m_Response = response;
		m_Message = message;
	}
	public int getResponse() { return m_Response; }
	public boolean isSuccess() { return m_Response == 0; }
	public boolean isFailure() { return !isSuccess(); }
	public String toString() { return "IabResult: " + m_Message + " (response: " + m_Response + ")"; }
}
