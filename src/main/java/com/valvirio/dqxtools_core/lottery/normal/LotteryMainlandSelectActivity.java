/*
 * Lets the user pick a lottery shop region and returns it to the caller. The shop list is fetched
 * from the server, and each entry becomes a radio button tagged with a ContinentData holding its
 * name and index. The region passed in as "mainland" is pre-checked. Picking a different button
 * returns that region with RESULT_OK, while tapping the already checked one returns
 * RESULT_CANCELED.
 */
package com.valvirio.dqxtools_core.lottery.normal;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;

import lib.view.FlowerRadioButton;
import lib.view.FlowerRadioButtonBasic;
import lib.view.FlowerRadioGroup;

import main.ApiRequest;
import main.Data;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LotteryMainlandSelectActivity extends ActivityBase {

	// 大陸情報
	private Data.ContinentData m_ContinentData = null;

	static {
		ActivityBasea.a();
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// 再起動がかかる場合は、ここで終了
		if (RebootCheck()) return;
        setBackEnabled(true);
        setContentView(R.layout.activity_lottery_mainland_select);

		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			m_ContinentData = (Data.ContinentData) extras
					.getSerializable("mainland");
		}

		// Buttons are built only for status 0 with the list key present; any other result leaves
		// the group as laid out.
		m_Api.getHttps("/fukubiki/shoplist/", true, new ApiRequest.OnApiJsonResult() {
			public boolean onResult(int statusCode, JSONObject jsonroot) throws JSONException {
			    switch (statusCode) {
			    case 0:
			    	if(jsonroot.has("fukubikiShopListValueList")){
						final FlowerRadioGroup radioGroup = (FlowerRadioGroup) findViewById(R.id.FlowerRadioGroupMainland);
						// Clears existing buttons so the group holds only this response's entries.
						radioGroup.removeAllViews();
						JSONArray jsonArray = jsonroot.getJSONArray("fukubikiShopListValueList");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonLotteryData = jsonArray.getJSONObject(i);
							FlowerRadioButtonBasic newRadioButton = (FlowerRadioButtonBasic) getLayoutInflater().inflate(R.layout.layout_radio_button_basic, null);
							newRadioButton.setText(jsonLotteryData.optString("name"));
							radioGroup.addView(newRadioButton, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

							Data.ContinentData continentData = new Data.ContinentData();
							continentData.m_Name = jsonLotteryData.optString("name");
							continentData.m_Index = jsonLotteryData.optInt("index");
							newRadioButton.setTag(continentData);

							if (m_ContinentData != null){
								// Matching uses isEqual on the tagged data, so the button is found
								// by content and not by view identity.
								if(m_ContinentData.isEqual(continentData)){
									radioGroup.check(newRadioButton.getId());
								}
							}
						}
						Util.setStripeBackground(radioGroup);
						// Listeners are attached only after the loop, so the pre-check above does
						// not count as a user choice that would close the screen.
						setRadioGroupCallback();
			    	}
					break;
			    }
			    return false;
			}
		});
    }
    private void setRadioGroupCallback(){
    	final  FlowerRadioGroup radioGroup = (FlowerRadioGroup) findViewById(R.id.FlowerRadioGroupMainland);
    	radioGroup.setOnCheckedChangeListener(new FlowerRadioGroup.OnCheckedChangeListener() {
			@Override
    		public void onCheckedChanged(FlowerRadioGroup group, int checkedId ) {
				final FlowerRadioButtonBasic radioButton = (FlowerRadioButtonBasic)findViewById(checkedId);
	    		// The button's tag holds the region built in the loop, and that object is returned
	    		// under the same "mainland" key the screen reads on entry.
	    		m_ContinentData = (Data.ContinentData)radioButton.getTag();
				Intent data = new Intent();
				data.putExtra("mainland", m_ContinentData);
				setResult(RESULT_OK, data);
				finish();
    		}
    	});
    	radioGroup.setOnReselectedListener(new FlowerRadioGroup.OnReselectedListener() {
    		@Override
    		public void onReselected(FlowerRadioButton radioButton) {
				Intent data = new Intent();
				// Tapping the region that is already checked is treated as cancelling.
				setResult(RESULT_CANCELED, data);
				finish();
    		}
    	});
    }
}
