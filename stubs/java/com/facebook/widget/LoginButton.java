// Stand-in for the Facebook SDK's login button (sign-in service, not reachable here): starting the login
// opens the active session as a signed-in user would.
package com.facebook.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

public class LoginButton extends Button {
	public LoginButton(Context context) {
		super(context);
	}
	/**
	 * Ignored; the SDK requests these at login.
	 */
	public void setPublishPermissions(String... permissions) {
	}
	public void loginStart(View view) {
		Session.openActiveSession();
	}
}
