/*
 * Notification count picker that lists one radio button each for 1, 5 and 10 and checks the one
 * equal to SysData.m_NumberOfNotification. On a tap it stores the chosen count in SysData and
 * private storage, calls GCMUtil.updatePush, returns RESULT_OK and finishes. Each button's view id
 * is its count, which is how onClickSelect learns the choice.
 */
package com.valvirio.dqxtools_core.config;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TableLayout;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;

import lib.Sys;
import lib.view.FlowerRadioButtonBasic;
import lib.view.FlowerRadioGroup;

import main.GCMUtil;
import main.SysData;
import main.Util;

public class ConfigNotificationSelectActivity extends ActivityBase {

	/** 
	 * @brief			Selectable notification counts
	 */
	private static final int NOTIFICATION_NUMBER_INDEX_1 = 1;
	private static final int NOTIFICATION_NUMBER_INDEX_2 = 5;
	private static final int NOTIFICATION_NUMBER_INDEX_3 = 10;

	static {
		ActivityBasea.a();
	}

	/*---------------------------------------------------------------------*//**
	 * @brief			onCreate
	 * 
	 *//*----------------------------------------------------------------------*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (RebootCheck()) return;

		setSlideMenuEnabled(true);

		setContentView(R.layout.activity_config_notification_select);

		createView();
	}

	/**
	 * @brief				Adds a radio button
	 * @param groupView		Radio group
	 * @param count			Notification count
	 * 
	 */
	protected void addMenu(FlowerRadioGroup groupView, int count) {
		FlowerRadioButtonBasic rb = (FlowerRadioButtonBasic)getLayoutInflater().inflate(R.layout.layout_radio_button_basic, null);
		// The id doubles as the value: tapping the 5 option gives v.getId() == 5 in onClickSelect.
		rb.setId(count);
		// The caption comes from the config027 format string with the count as its argument.
		rb.setText(getString(R.string.config027, count));

		groupView.addView(rb, new FlowerRadioGroup.LayoutParams(FlowerRadioGroup.LayoutParams.MATCH_PARENT, FlowerRadioGroup.LayoutParams.WRAP_CONTENT));
		if (count == SysData.m_NumberOfNotification) rb.setChecked(true);
		rb.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				onClickSelect(v);
			}
		});
	}

	/*---------------------------------------------------------------------*//**
	 * @brief			Builds the selection list
	 * 
	 *//*----------------------------------------------------------------------*/
	protected void createView() {

		TableLayout table = (TableLayout) findViewById(R.id.TableLayoutSelect);
		// Cleared first so calling createView again does not add a second group.
		table.removeAllViews();

		FlowerRadioGroup groupView = new FlowerRadioGroup(this);
		table.addView(groupView);

		addMenu(groupView, NOTIFICATION_NUMBER_INDEX_1);
		addMenu(groupView, NOTIFICATION_NUMBER_INDEX_2);
		addMenu(groupView, NOTIFICATION_NUMBER_INDEX_3);

		Util.setStripeBackground(groupView);
	}

	/*---------------------------------------------------------------------*//**
	 * @brief				Selection
	 * @param v				Selected View
	 * 
	 *//*----------------------------------------------------------------------*/
	public void onClickSelect(View v) {
		if (setClicked(true) == true) return;	// already clicked

		// The in-memory value is set first, before it is stored and before GCMUtil.updatePush
		// runs.
		SysData.m_NumberOfNotification = v.getId();
		Sys.saveDataPrv("m_NumberOfNotification", SysData.m_NumberOfNotification);

		GCMUtil.updatePush(v.getContext());

		setResult(RESULT_OK, new Intent());
		finish();
	}
}
