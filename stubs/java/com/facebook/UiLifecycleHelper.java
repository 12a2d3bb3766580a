// Stand-in for the Facebook SDK's lifecycle helper (sign-in and sharing service, not reachable here): it
// ties the screen's status callback to the active session.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
	Session.StatusCallback m_Callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		m_Callback = callback;
	}
	public void onCreate(Bundle savedInstanceState) {
		if (Session.s_Active == null) Session.s_Active = new Session();
		Session.s_Active.m_Callback = m_Callback;
	}
	public void onResume() {
	}
	public void onSaveInstanceState(Bundle outState) {
	}
	public void onPause() {
	}
	public void onDestroy() {
		if (Session.s_Active != null) Session.s_Active.m_Callback = null;
	}
	/**
	 * Ignores the result, whereas the SDK passes it on to the session and the dialog callback.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback callback) {
	}
	public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
	}
}
