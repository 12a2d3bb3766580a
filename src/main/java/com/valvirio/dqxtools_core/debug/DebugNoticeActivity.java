package com.valvirio.dqxtools_core.debug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.valvirio.dqxtools.GCMActivity;
import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;

import main.GCMUtil;

/**
 * Debug screen that posts a push notification as GCMIntentService does for a received message,
 * with the push extras typed in (type, webPcNo, newsNo, body).
 */
public class DebugNoticeActivity extends ActivityBase {

	static {
		ActivityBasea.a();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (RebootCheck()) return;

		setBackEnabled(true);

		setContentView(R.layout.activity_debug_notice);
	}

	public void onClickSend(View v) {
		// The extras have the names and string form of a received push.
		Intent intent = new Intent();
		intent.putExtra("type", getEditText(R.id.EditTextType));
		intent.putExtra("webPcNo", getEditText(R.id.EditTextWebPcNo));
		intent.putExtra("newsNo", getEditText(R.id.EditTextNewsNo));
		intent.putExtra("body", getEditText(R.id.EditTextBody));

		Intent activity = new Intent(this, GCMActivity.class);
		GCMUtil.setNotification(this, intent.getStringExtra("body"), intent, activity);
	}

	private String getEditText(int id) {
		return ((EditText)findViewById(id)).getText().toString();
	}
}
