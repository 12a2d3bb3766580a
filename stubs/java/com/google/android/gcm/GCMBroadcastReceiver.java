// Stand-in for the GCM client library's receiver: hands a push intent on to the app's GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// No wake lock, unlike the library.
		GCMRegistrar.send(context, new Intent(intent));
	}
}
