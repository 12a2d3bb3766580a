/*
 * Shows the stored notification count in the screen's text view and opens a select screen when its
 * row is tapped. onCreate sets up the layout and fills in the text through createView. When the
 * select screen returns RESULT_OK, createView runs again and rereads
 * SysData.m_NumberOfNotification, so the new value shows only if the select screen stored it
 * there.
 */
package com.valvirio.dqxtools_core.config;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;

import main.SysData;

/**
 * Notification settings: shows how many notifications stay in the status bar and opens
 * ConfigNotificationSelectActivity to change it.
 */
public class ConfigNotificationActivity extends ActivityBase {

	static {
		// This empty call only makes ActivityBasea load together with this class.
		ActivityBasea.a();
	}

	/*---------------------------------------------------------------------*//**
	 * @brief			onCreate
	 * 
	 *//*----------------------------------------------------------------------*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When RebootCheck reports true, setup stops here and no content view is set.
		if (RebootCheck()) return;

		setSlideMenuEnabled(true);
		setBackEnabled(true);

		// The layout must be set before createView runs, because createView looks up its text view
		// by id.
		setContentView(R.layout.activity_config_notification);

		createView();
	}

	/*---------------------------------------------------------------------*//**
	 * @brief			Shows the current setting
	 * 
	 *//*----------------------------------------------------------------------*/
	protected void createView() {
		((TextView)findViewById(R.id.TextViewNumberOfNotification)).setText(
				getString(R.string.config027, SysData.m_NumberOfNotification));
	}

	/*---------------------------------------------------------------------*//**
	 * @brief			Notification count row
	 * 
	 *//*----------------------------------------------------------------------*/
	public void onClickNumberOfNotification(View v) {
		// Keeps a second tap from opening the select screen twice.
		if (setClicked(true) == true) return;	// already clicked

		Intent intent = new Intent(this, ConfigNotificationSelectActivity.class);
		// Uses request code 0, which onActivityResult does not check.
		startActivityForResult(intent, 0);
	}

	/*---------------------------------------------------------------------*//**
	 * @brief			The select screen saved a new count (RESULT_OK)
	 * 
	 *//*----------------------------------------------------------------------*/
	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			createView();
		}
	}
}
