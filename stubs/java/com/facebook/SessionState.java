// Stand-in for the Facebook SDK (sign-in and sharing service, not reachable here).
package com.facebook;

/**
 * The SDK defines more states than these.
 */
public enum SessionState {
	CREATED, OPENED, CLOSED
}
