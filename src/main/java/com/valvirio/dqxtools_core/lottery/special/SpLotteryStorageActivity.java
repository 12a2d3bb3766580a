/*
 * Lets the user choose which storage's special lottery tickets to use. The storage list is fetched
 * from "/fukubiki/sp/ticketlist/", and each entry becomes a radio button with its name and ticket
 * count. The storage passed in the "storage" extra is pre-checked. Checking another button returns
 * RESULT_OK with that storage, while tapping the already checked one returns RESULT_CANCELED. A
 * failed request or an empty list shows the no-storage text instead.
 */
package com.valvirio.dqxtools_core.lottery.special;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;

import lib.view.FlowerRadioButton;
import lib.view.FlowerRadioButtonSpLotteryTicket;
import lib.view.FlowerRadioGroup;

import main.ApiRequest;
import main.Data;
import main.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpLotteryStorageActivity extends ActivityBase {

	/**
	 * Starts as the caller's current choice and is replaced by the storage the user checks.
	 */
	private Data.SpLotteryStorageData m_Storage = null;

	static {
		ActivityBasea.a();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (RebootCheck()) {
			return;
		}

		setBackEnabled(true);

		setContentView(R.layout.activity_splottery_storage);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			m_Storage = (Data.SpLotteryStorageData) bundle.getSerializable("storage");
		}

		// The check listeners are only attached once this response is handled, after the buttons
		// exist.
		m_Api.getHttps("/fukubiki/sp/ticketlist/", false, new ApiRequest.OnApiJsonResult() {
			@Override
			public boolean onResult(int status, JSONObject json) {
				return onResultStorageList(status, json);
			}
		});
	}

	/**
	 * 抽選券の倉庫メニューを追加
	 */
	protected void addMenu(JSONObject storage, int index) {
		// Parses one storage entry and stores the result as the button's tag, which the check
		// listener later returns.
		FlowerRadioGroup group = (FlowerRadioGroup) findViewById(R.id.FlowerRadioGroupStorage);
		FlowerRadioButtonSpLotteryTicket radioButton = (FlowerRadioButtonSpLotteryTicket) getLayoutInflater().inflate(
		        R.layout.layout_radio_button_splottery_ticket, null);

		Data.SpLotteryStorageData storageData = new Data.SpLotteryStorageData();
		storageData.setData(storage);

		radioButton.setTag(storageData);
		radioButton.setText(storageData.m_StorageName);

		// 抽選券所持枚数
		String countName = getString(R.string.ticket050, Util.convertToNumberFormat(storageData.m_TicketCount));
		radioButton.setLotteryTicketCountText(countName);
		group.addView(radioButton, new FlowerRadioGroup.LayoutParams(FlowerRadioGroup.LayoutParams.FILL_PARENT,
		        FlowerRadioGroup.LayoutParams.WRAP_CONTENT));

		// This programmatic check runs before any listener is set, so it does not close the
		// screen.
		if (m_Storage != null && m_Storage.isEqual(storageData)) {
			group.check(radioButton.getId());
		}
	}

	boolean onResultStorageList(int status, JSONObject json) {
		// Stays 0 for a non-zero status, a missing "myFukubikiTicketListValue" key, or an
		// exception before the first button.
		int count = 0;

		if (status == 0) {
			try {
				if (json.has("myFukubikiTicketListValue")) {
					JSONArray array = json.getJSONArray("myFukubikiTicketListValue");
					for (int i = 0; i < array.length(); i++) {
						JSONObject ele = array.getJSONObject(i);
						addMenu(ele, i);
						count++;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Util.setStripeBackground((FlowerRadioGroup) findViewById(R.id.FlowerRadioGroupStorage));
		}

		// With no storages, the radio group is replaced by the no-storage text.
		if (count == 0) {
			findViewById(R.id.FlowerRadioGroupStorage).setVisibility(ActivityBasea.C);
			findViewById(R.id.TextViewNoStorage).setVisibility(View.VISIBLE);
		}

		FlowerRadioGroup group = (FlowerRadioGroup) findViewById(R.id.FlowerRadioGroupStorage);
		group.setOnCheckedChangeListener(new FlowerRadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(FlowerRadioGroup group, int checkedId) {
				// The checked button's tag holds the storage parsed in addMenu, and it is returned
				// to the caller.
				FlowerRadioButton button = (FlowerRadioButton) findViewById(checkedId);
				m_Storage = (Data.SpLotteryStorageData) button.getTag();
				Intent intent = new Intent();
				intent.putExtra("storage", m_Storage);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		group.setOnReselectedListener(new FlowerRadioGroup.OnReselectedListener() {
			@Override
			public void onReselected(FlowerRadioButton v) {
				Intent intent = new Intent();
				setResult(Activity.RESULT_CANCELED, intent);
				finish();
			}
		});

		return true;
	}
}
