/*
 * Lets the user choose an amount of gold to attach to a mail. The number input's maximum is the
 * gold currently held, and every change is clamped to 999,999,999 and shown beside that total. The
 * decide button is enabled only for a positive amount and returns it as the "gold" extra with
 * RESULT_OK.
 */
package com.valvirio.dqxtools_core.post;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;

import lib.view.NumInputView;

import main.GlobalData;
import main.Util;

// 送信箱 ゴールド追加画面
public class PostSendAddGoldActivity extends ActivityBase implements NumInputView.OnValueChangedListener
{
	static {
		ActivityBasea.a();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		if ( RebootCheck() )
			return;
		
		setBackEnabled(true);
		
		setContentView(R.layout.activity_post_send_gold);
		
		NumInputView numInputView = getNumInputView(); 
		numInputView.setOnValueChangedListener(this);
		((Button) findViewById(R.id.ButtonDecide)).setEnabled(false);
		
		m_GoldPocket = GlobalData.inst().getMyGold();
		numInputView.setValueRangeMax(m_GoldPocket);

		updateGoldView(false);
	}
	
	/**
	 * Gold held, read once in onCreate; it is also the input's maximum.
	 */
	protected int m_GoldPocket = 0;
	/**
	 * Amount chosen, kept in step with the input by onValueChanged.
	 */
	protected int m_GoldUnit = 0;
	
	protected NumInputView getNumInputView()
	{
		return (NumInputView) findViewById(R.id.NumInputView);
	}

	@Override
	public void onValueChanged(int newValue, int oldValue) 
	{
		// A value above 999,999,999 is put back to the previous value, so typing 1,000,000,000
		// after 100,000,000 leaves 100,000,000.
		if (newValue > 999999999) {
			getNumInputView().setValue(oldValue, false); newValue = oldValue;
		}
		
		m_GoldUnit = newValue;
		updateGoldView(false);
	}

	/**
	 * With isResult false, decide is enabled only for a positive amount; every call in this file
	 * passes false.
	 */
	protected void updateGoldView(boolean isResult)
	{
		((TextView) findViewById(R.id.TextViewPocket)).setText(Util.convertToNumberFormat(m_GoldPocket));

		TextView textViewWithdrawGold = (TextView) findViewById(R.id.TextViewWithdrawGold);
		Button buttonDecide = (Button) findViewById(R.id.ButtonDecide);
		
		textViewWithdrawGold.setText(Util.convertToNumberFormat(m_GoldUnit));
		if ( !isResult )
			buttonDecide.setEnabled(m_GoldUnit > 0);
		else
			buttonDecide.setEnabled(true);
	}
	
	public void onClickDecide(View v) 
	{
		if ( !setClicked(true) )
		{
			Intent data = new Intent();
			// The caller reads the amount from the "gold" extra.
			data.putExtra("gold", m_GoldUnit);
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}
}
