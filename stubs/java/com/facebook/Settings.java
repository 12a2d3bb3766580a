// Stand-in for the Facebook SDK (sign-in and sharing service, not reachable here).
package com.facebook;

public final class Settings {
	static String s_ApplicationId;

	public static void setApplicationId(String applicationId) {
		s_ApplicationId = applicationId;
	}
}
