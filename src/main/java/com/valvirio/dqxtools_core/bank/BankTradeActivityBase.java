/*
 * Shared base for the deposit and withdraw screens. It reads the gold on hand, the bank gold and
 * the gold per unit from the intent extras and shows them. NumInputView reports the chosen unit
 * count through onValueChanged. updateGoldView shows count times unit as the amount and enables
 * the decide button only for a positive count. Subclasses set the title and the picker maximum and
 * send the request. requestApiGold reloads both amounts with its own listener.
 */
package com.valvirio.dqxtools_core.bank;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;

import lib.view.NumInputView;

import main.ApiRequest;
import main.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class BankTradeActivityBase extends ActivityBase implements NumInputView.OnValueChangedListener {
	/**
	 * Pocket and bank are whole gold. m_GoldUnit is the chosen number of units, and
	 * m_Bank_Gold_Unit is gold per unit, used for the shown amount and the overflow cap.
	 */
	protected int m_GoldPocket = 0;
	protected int m_GoldBank = 0;
	protected int m_GoldUnit = 0;
	protected int m_Bank_Gold_Unit = ActivityBasea.Z;

	
	protected NumInputView getNumInputView() {
		return (NumInputView)findViewById(R.id.NumInputView);
	}

	
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(RebootCheck()) return;

		setBackEnabled(true);
		setContentView(R.layout.activity_bank_trade);			

		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			m_GoldPocket = bundle.getInt("gold");
			m_GoldBank = bundle.getInt("safegold");
			// Without a "bankgoldunit" extra, and BankActivity sends none, this becomes 1000; with
			// no extras at all, every field keeps its initial value.
			m_Bank_Gold_Unit = bundle.getInt("bankgoldunit", 1000);
		}
		// Runs before the listener is attached; m_GoldUnit is still 0, so the decide button starts
		// disabled.
		updateGoldView(false);

		getNumInputView().setOnValueChangedListener(this);

	}


	protected void requestApiGold() {
		Util.updateGoldInfo(this,  new ApiRequest.OnApiJsonResult() {		
			@Override public boolean onResult(int key , JSONObject json) throws JSONException {
				m_GoldPocket = json.optInt("gold",  0);
				// The bank figure arrives in thousands, as in BankActivity, so it is scaled to
				// whole gold here.
				m_GoldBank = json.optInt("safegold",  0) * 1000;
				updateGoldView(false);
				return true;
			}
		});
	}

	/**
	 * itemId carries the newly chosen count and value the count to fall back to. With 1000 per
	 * unit the cap is 999,999,999 / 1000 = 999, so 1000 is refused: the picker is reset to value
	 * without notifying and m_GoldUnit takes value.
	 */
	@Override public void onValueChanged(int itemId, int value) {
		// keep the previous value if the gold amount would exceed 999,999,999
		if (itemId > (999999999 / m_Bank_Gold_Unit)) {
			getNumInputView().setValue(value, false);
			itemId = value;
		}
		m_GoldUnit = itemId;
		updateGoldView(false);
	}


	protected void updateGoldView(boolean must_active) {
		TextView textViewPocket = (TextView)findViewById(R.id.TextViewPocket);
		TextView textViewBank = (TextView)findViewById(R.id.TextViewBank);
		textViewPocket.setText(Util.convertToNumberFormat(m_GoldPocket));
		textViewBank.setText(Util.convertToNumberFormat(m_GoldBank));

		TextView textViewWithdraw = (TextView)findViewById(R.id.TextViewWithdrawGold);
		Button buttonDecide = (Button)findViewById(R.id.ButtonDecide);
		textViewWithdraw.setText(Util.convertToNumberFormat(m_GoldUnit * m_Bank_Gold_Unit));

		// must_active forces the button on even at zero units; every call shown here passes false.
		if (must_active) {
			buttonDecide.setEnabled(true);
		} else {
			buttonDecide.setEnabled(0 < m_GoldUnit);
		}
	}
	

	static {
		ActivityBasea.a();
	}

}
