// Stand-in for the Facebook SDK (sign-in and sharing service, not reachable here).
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
