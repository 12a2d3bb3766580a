/*
 * Lets the user pick one continent from SysData.m_ContinentDataList in a radio list and hands it
 * back to the caller. When a "mainland" extra is passed, the button matching it through isEqual
 * starts checked. Choosing a different button returns that continent as the "mainland" extra with
 * RESULT_OK, while tapping the already-checked button returns RESULT_CANCELED. Both paths finish
 * the activity at once.
 */
package com.valvirio.dqxtools_core.momon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;

import lib.view.FlowerRadioButton;
import lib.view.FlowerRadioButtonBasic;
import lib.view.FlowerRadioGroup;

import main.Data;
import main.SysData;
import main.Util;

public class MomonContinentSelectActivity extends ActivityBase {

	/**
	 * Holds the caller's current continent, then the chosen one; when no extra was passed it is
	 * null and no button starts checked.
	 */
	private Data.ContinentData	m_ContinentData = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(this.RebootCheck() == false)
		{
			this.setBackEnabled(true);

			this.setContentView(R.layout.activity_lottery_mainland_select);

			{
				Bundle extras = getIntent().getExtras();
				if(extras != null)
					{
					m_ContinentData = (Data.ContinentData)extras.getSerializable("mainland");
				}
			}

			FlowerRadioGroup radioCntGroup = (FlowerRadioGroup)findViewById(R.id.FlowerRadioGroupMainland);
			radioCntGroup.removeAllViews();

			for (int lpc = 0; lpc < SysData.m_ContinentDataList.size(); lpc++) {
				Data.ContinentData contData = SysData.m_ContinentDataList.get(lpc);
				FlowerRadioButtonBasic radioButton = (FlowerRadioButtonBasic) getLayoutInflater().inflate(R.layout.layout_radio_button_basic, null);
				radioButton.setText(contData.m_Name);
				radioCntGroup.addView(radioButton, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				radioButton.setTag(contData);
				if ((m_ContinentData != null) && m_ContinentData.isEqual(contData)) {
					radioCntGroup.check(radioButton.getId());
				}
			}
			Util.setStripeBackground(radioCntGroup);
			// The listener is attached only after the preselecting check() calls, so preselection
			// does not itself return a result and finish.
			setRadioGroupCallback();
		}
	}

	private void setRadioGroupCallback() {
		FlowerRadioGroup radioCntGroup = (FlowerRadioGroup)findViewById(R.id.FlowerRadioGroupMainland);
		radioCntGroup.setOnCheckedChangeListener(new FlowerRadioGroup.OnCheckedChangeListener()
			{
				public void onCheckedChanged(FlowerRadioGroup group, int checkedId)
				{
					// The checked button's tag is the ContinentData set while the list was built.
					FlowerRadioButtonBasic radioButton = (FlowerRadioButtonBasic) findViewById(checkedId);
					m_ContinentData = (Data.ContinentData)radioButton.getTag();

					Intent intent = new Intent();
					intent.putExtra("mainland", m_ContinentData);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
			);

		radioCntGroup.setOnReselectedListener(new FlowerRadioGroup.OnReselectedListener()
		{
			public void onReselected(FlowerRadioButton button) {
				Intent intent = new Intent();
				setResult(Activity.RESULT_CANCELED, intent);
				finish();
			}
		});
	}

}
