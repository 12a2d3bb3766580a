// Stand-in for the GCM client library's registrar: no push service is reached. register() hands a new
// registration id to the app's GCMIntentService as the service's REGISTRATION intent would.
package com.google.android.gcm;

import java.util.UUID;

import android.content.Context;
import android.content.Intent;

public final class GCMRegistrar {
	static final String PREFS = "com.google.android.gcm";

	/**
	 * Checks nothing; the library throws UnsupportedOperationException when the device lacks the
	 * Google services framework or is below API level 8.
	 */
	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
		String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
		try {
			context.getPackageManager().getPermissionInfo(permission, 0);
		} catch (Exception e) {
			throw new IllegalStateException("Application does not define permission " + permission);
		}
	}

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("regId", "");
	}

	public static void register(Context context, String... senderIds) {
		send(context, new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra("registration_id", UUID.randomUUID().toString()));
	}

	public static void unregister(Context context) {
		send(context, new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra("unregistered", getRegistrationId(context)));
	}

	static void send(Context context, Intent intent) {
		context.startService(intent.setClassName(context, context.getPackageName() + ".GCMIntentService"));
	}
}
