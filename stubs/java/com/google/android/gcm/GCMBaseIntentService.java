// Stand-in for the GCM client library's base service: dispatches the REGISTRATION and RECEIVE intents
// that reach the app's service to its callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	protected abstract void onMessage(Context context, Intent intent);
	protected abstract void onError(Context context, String errorId);
	protected abstract void onRegistered(Context context, String registrationId);
	protected abstract void onUnregistered(Context context, String registrationId);

	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		if (ACTION_RECEIVE.equals(intent.getAction())) {
			onMessage(context, intent);
			return;
		}
		String regId = intent.getStringExtra("registration_id");
		String unregistered = intent.getStringExtra("unregistered");
		String error = intent.getStringExtra("error");
		if (regId != null) {
			context.getSharedPreferences(GCMRegistrar.PREFS, Context.MODE_PRIVATE).edit().putString("regId", regId).commit();
			onRegistered(context, regId);
		} else if (unregistered != null) {
			context.getSharedPreferences(GCMRegistrar.PREFS, Context.MODE_PRIVATE).edit().remove("regId").commit();
			onUnregistered(context, unregistered);
		} else if (error != null) {
			// For SERVICE_NOT_AVAILABLE this stub calls onError when onRecoverableError returns
			// true, with no retry; the library instead schedules a retry with backoff then and
			// does not call onError.
			if (!"SERVICE_NOT_AVAILABLE".equals(error) || onRecoverableError(context, error)) onError(context, error);
		}
	}
}
