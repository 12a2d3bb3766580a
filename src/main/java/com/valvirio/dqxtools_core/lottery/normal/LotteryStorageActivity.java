/*
 * Lets the user choose a lottery ticket storage and returns it to the caller as a
 * LotteryStorageData under "storage". The ticket storage list is requested once in onCreate;
 * onResultStorageList adds one radio button per storage through addMenu, pre-checks the storage
 * passed in, and then attaches listeners. Picking a storage returns RESULT_OK with it, tapping the
 * checked one returns RESULT_CANCELED, and an empty or failed result shows a no-storage message.
 */
package com.valvirio.dqxtools_core.lottery.normal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;

import lib.view.FlowerRadioButton;
import lib.view.FlowerRadioButtonLotteryTicket;
import lib.view.FlowerRadioGroup;

import main.ApiRequest;
import main.Data;
import main.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class LotteryStorageActivity extends ActivityBase
{
	// 選択された保管庫
	private Data.LotteryStorageData m_Storage = null;

	static
	{
		ActivityBasea.a();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (RebootCheck()) return;
		setBackEnabled(true);
		setContentView(R.layout.activity_lottery_storage);

		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			m_Storage = (Data.LotteryStorageData)extras.getSerializable("storage");
		}

		// APIコール
		m_Api.getHttps("/fukubiki/ticketlist/", false, new ApiRequest.OnApiJsonResult(){
			@Override
			public boolean onResult(final int returnCode, final JSONObject jsonroot)
			{
				return onResultStorageList(returnCode, jsonroot);
			}
		});
	}

	// 保管庫リストの表示
	boolean onResultStorageList(final int returnCode, final JSONObject jsonroot)
	{
		// Counts only the buttons actually added; if parsing fails partway, the earlier entries
		// stay and are counted.
		int storageCount = 0;
		switch (returnCode)
		{
		case 0:
			try
			{
				if (jsonroot.has("myFukubikiTicketListValue"))
				{
					JSONArray jStorageList = jsonroot.getJSONArray("myFukubikiTicketListValue");
					for (int i = 0; i < jStorageList.length(); i++)
					{
						JSONObject jStorage = jStorageList.getJSONObject(i);
						addMenu(jStorage, i);
						storageCount++;
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			Util.setStripeBackground((FlowerRadioGroup)findViewById(R.id.FlowerRadioGroupStorage));
		}

		// Reached with 0 for a non-zero return code, a missing key, an empty list, or a failure on
		// the first entry; the group then gets ActivityBasea.C and the no-storage text is shown.
		if (storageCount == 0)
		{
			findViewById(R.id.FlowerRadioGroupStorage).setVisibility(ActivityBasea.C);
			findViewById(R.id.TextViewNoStorage).setVisibility(View.VISIBLE);
		}

		// コールバック設定
		final FlowerRadioGroup radioGroup = (FlowerRadioGroup) findViewById(R.id.FlowerRadioGroupStorage);
		// Listeners are attached after the buttons and their pre-check, so the initial check does
		// not return a result.
		radioGroup.setOnCheckedChangeListener(new FlowerRadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(FlowerRadioGroup group, int checkedId ) {
				final FlowerRadioButton radioButton = (FlowerRadioButton)findViewById(checkedId);
				m_Storage = (Data.LotteryStorageData)radioButton.getTag();
				Intent data = new Intent();
				data.putExtra("storage", m_Storage);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		radioGroup.setOnReselectedListener(new FlowerRadioGroup.OnReselectedListener() {
			@Override
			public void onReselected(FlowerRadioButton radioButton) {
				Intent data = new Intent();
				setResult(RESULT_CANCELED, data);
				finish();
			}
		});
		// Reports the response as handled for every return code.
		return true;
	}

	//保管庫追加
	protected void addMenu(JSONObject jStorage, int index)
	{
		FlowerRadioGroup rg = (FlowerRadioGroup)findViewById(R.id.FlowerRadioGroupStorage);
		FlowerRadioButtonLotteryTicket newRadioButton = (FlowerRadioButtonLotteryTicket) getLayoutInflater().inflate(R.layout.layout_radio_button_lottery_ticket, null);
		Data.LotteryStorageData storageData = new Data.LotteryStorageData();
		// The storage fields, including the name and both ticket counts, come from this JSON
		// object.
		storageData.setData(jStorage);
		newRadioButton.setTag(storageData);
		newRadioButton.setText(storageData.m_StorageName);
		//保管庫に枚数セット
		String ticketStr = getString(R.string.ticket050, Util.convertToNumberFormat(storageData.m_TicketCount));
		// Main and sub ticket counts share one string template, each number formatted by
		// Util.convertToNumberFormat.
		String subTicketStr = getString(R.string.ticket050, Util.convertToNumberFormat(storageData.m_SubTicketCount));
		newRadioButton.setLotteryTicketCountText(ticketStr,subTicketStr);
		rg.addView(newRadioButton, new FlowerRadioGroup.LayoutParams(FlowerRadioGroup.LayoutParams.MATCH_PARENT, FlowerRadioGroup.LayoutParams.WRAP_CONTENT));
		if (m_Storage != null)
		{
			// The caller's storage is matched by content through isEqual, so a fresh object from
			// the server still gets pre-checked.
			if (m_Storage.isEqual(storageData))
			{
				rg.check(newRadioButton.getId());
			}
		}
	}
}
