// Stand-in for the SmartBeat crash-reporting SDK: no report leaves the device; it only keeps its switch.
package com.smrtbeat;

import android.app.Activity;
import android.app.Application;

public class SmartBeat {
	static boolean s_Enabled;

	public static void initAndStartSession(Application app, String apiKey) {
		s_Enabled = true;
	}
	public static void enable() { s_Enabled = true; }
	public static void disable() { s_Enabled = false; }
	public static boolean isEnabled() { return s_Enabled; }
	public static void leaveBreadcrumbs(String breadcrumb) {
	}
	public static void notifyOnResume(Activity activity) {
	}
	public static void notifyOnPause(Activity activity) {
	}
}
