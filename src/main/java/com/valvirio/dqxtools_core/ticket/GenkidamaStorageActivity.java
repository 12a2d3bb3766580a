/*
 * Shows the user's genkidama storages as a radio list and hands the chosen one back to the calling
 * activity. onCreate reads an optional preselected storage from the "storage" extra and requests
 * the list over HTTPS. The callback onResultStorageList then builds one button per accepted entry
 * through addMenu, checking the one equal to the preselection. Choosing a different button returns
 * it as the "storage" result with RESULT_OK, while tapping the checked one again returns
 * RESULT_CANCELED; either way the screen closes.
 */
package com.valvirio.dqxtools_core.ticket;

import android.content.Intent;
import android.os.Bundle;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;

import lib.view.FlowerRadioButton;
import lib.view.FlowerRadioButtonGenkidama;
import lib.view.FlowerRadioGroup;

import main.ApiRequest;
import main.Data;
import main.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class GenkidamaStorageActivity extends ActivityBase
{
	/**
	 * Preselected storage from the launch intent, compared in addMenu to decide which button
	 * starts checked; it is overwritten with the chosen entry before the result is sent.
	 */
	private Data.GenkidamaStorageData m_Storage = null;

	static
	{
		ActivityBasea.a();
	}

	/**
	 * Parses one list entry and adds it as a button unless its storage id equals ActivityBasea.y;
	 * returns true only when a button was added, so the caller can count the shown entries. _Index
	 * is not read.
	 */
	protected boolean addMenu(JSONObject _Data,int _Index)
	{
		boolean Result = false;
		Data.GenkidamaStorageData NewData = new Data.GenkidamaStorageData();
		NewData.setData(_Data);
		if(NewData.m_StorageId != ActivityBasea.y)
		{
			Result = true;
			FlowerRadioGroup FlowerRadioGroup = (FlowerRadioGroup)findViewById(R.id.FlowerRadioGroupStorage);
			FlowerRadioButtonGenkidama FlowerRadioButtonGenkidama = (FlowerRadioButtonGenkidama)getLayoutInflater().inflate(R.layout.layout_radio_button_genkidama, null);
			FlowerRadioButtonGenkidama.setTag(NewData);
			FlowerRadioButtonGenkidama.setText(NewData.m_StorageName);
			FlowerRadioButtonGenkidama.setGenkidamaCountText(this.getString(R.string.genki060,NewData.m_GenkidamaSCount),
															 this.getString(R.string.genki060,NewData.m_GenkidamaMCount),
															 this.getString(R.string.genki060,NewData.m_GenkidamaLCount),
															 this.getString(R.string.genki060,NewData.m_GenkidamaTCount));
			// match_parent width, wrap_content height
			FlowerRadioGroup.LayoutParams LayoutParams = new FlowerRadioGroup.LayoutParams(-1,-2);
			FlowerRadioGroup.addView(FlowerRadioButtonGenkidama, LayoutParams);
			// With no preselection (no extras), every button starts unchecked.
			if (this.m_Storage != null)
			{
				if (m_Storage.isEqual(NewData) == true)
				{
					FlowerRadioGroup.check(FlowerRadioButtonGenkidama.getId());
				}
			}
		}
		return Result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Setup runs only when RebootCheck returns false.
		if(RebootCheck() == false)
		{
			this.setBackEnabled(true);
			this.setContentView(R.layout.activity_genkidama_storage);
			Bundle Bundle = this.getIntent().getExtras();
			if (null != Bundle)
			{
				this.m_Storage = (Data.GenkidamaStorageData)Bundle.getSerializable("storage");
			}
			this.openTutorial();
			this.m_Api.getHttps("/genki/genkidamalist/", false, new ApiRequest.OnApiJsonResult()
			{
				@Override
				public boolean onResult(int _StatusCode, JSONObject _Result)
				{
					return onResultStorageList(_StatusCode,_Result);
				}
			});
		}
	}

	boolean onResultStorageList(int _StatusCode, JSONObject _Result)
	{
		int ValidCount = 0;
		// Only status 0 parses the list; any other status leaves the count at zero, so the empty
		// message is shown.
		if(_StatusCode == 0)
		{
			try
			{
				if(_Result.has("myGenkidamaListValue"))
				{
					JSONArray ListArray = _Result.getJSONArray("myGenkidamaListValue");
					for(int i=0; i<ListArray.length(); i++)
					{
						if(this.addMenu(ListArray.getJSONObject(i),i) == true)
						{
							ValidCount++;
						}
					}
				}
			}
			catch (Exception e)
			{
				// If parsing fails midway, the buttons already added stay and are counted.
				e.printStackTrace();
			}
			Util.setStripeBackground((FlowerRadioGroup)findViewById(R.id.FlowerRadioGroupStorage));
		}
		// With zero valid entries, the group gets visibility ActivityBasea.C and the no-storage
		// text is made visible (0 is View.VISIBLE).
		if(ValidCount == 0)
		{
			this.findViewById(R.id.FlowerRadioGroupStorage).setVisibility(ActivityBasea.C);
			this.findViewById(R.id.TextViewNoStorage).setVisibility(0);
		}

		// The listeners are attached only after every button exists, so the check() that addMenu
		// makes for the preselection runs before this selection handler is set.
		FlowerRadioGroup FlowerRadioGroup = (FlowerRadioGroup)this.findViewById(R.id.FlowerRadioGroupStorage);
		FlowerRadioGroup.setOnCheckedChangeListener(new FlowerRadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(FlowerRadioGroup group, int checkedId)
			{
				FlowerRadioButton RadioButton = (FlowerRadioButton)findViewById(checkedId);
				m_Storage = (Data.GenkidamaStorageData)RadioButton.getTag();
				Intent IntentResult = new Intent();
			    IntentResult.putExtra("storage", m_Storage);
			    setResult(RESULT_OK,IntentResult);
			    finish();
			};
		});
		// Tapping the already checked button closes with RESULT_CANCELED and no storage extra.
		FlowerRadioGroup.setOnReselectedListener(new FlowerRadioGroup.OnReselectedListener()
		{
			@Override
			public void onReselected(FlowerRadioButton r)
			{
				Intent IntentResult = new Intent();
			    setResult(RESULT_CANCELED,IntentResult);
			    finish();
			}
		});
		return true;
	}
}
