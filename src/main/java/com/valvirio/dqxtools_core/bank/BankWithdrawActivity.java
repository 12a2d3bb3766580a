/*
 * Withdraw screen built on BankTradeActivityBase. It limits the unit picker to whole thousands in
 * the bank and asks for confirmation. It then sends the chosen unit count to the withdraw path,
 * and a key 0 result shows a completion dialog. Pressing OK there finishes the screen, and
 * BankActivity refetches the gold when it regains control.
 */
package com.valvirio.dqxtools_core.bank;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;

import main.ApiRequest;
import main.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class BankWithdrawActivity extends BankTradeActivityBase implements ApiRequest.OnApiJsonResult {

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(RebootCheck()) return;

		TextView textViewTitle = (TextView)findViewById(R.id.TextViewTitle);
		TextView textViewDescription = (TextView)findViewById(R.id.TextViewDescription);

		textViewTitle.setText(R.string.bank056);
		textViewDescription.setText(getString(R.string.bank001,  Util.convertToNumberFormat(1000L)));

		// m_GoldBank is already in whole gold, so 7000 banked allows up to 7 units; 0 banked makes
		// the maximum 0.
		int maxUnit = m_GoldBank / 1000;
		getNumInputView().setValueRangeMax(maxUnit);
	}

	
	/**
	 * The click flag stays set while the dialog is open, and only Cancel clears it. Confirming
	 * sends m_GoldUnit as a count of thousands, so 7 shows as 7,000 in the message and ends the
	 * path with /7.
	 */
	public void onClickDecide(final View view) {
		if (setClicked(true)) return;
        String msg = String.format(getString(R.string.bank100), Util.convertToNumberFormat(m_GoldUnit * 1000));
    	new RoxanneDialog.Builder(BankWithdrawActivity.this)
    		.setMessage(msg)
    		.setPositiveButton(R.string.bank058, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    				String path = String.format("/profile/drawgoldfrombank/%s", m_GoldUnit);
    				m_Api.getHttps(path,  false,  BankWithdrawActivity.this);
    			}
    		})
    		.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int id) {
					setClicked(false);
				}
			})
    		.show();
	}

	/**
	 * The dialog cannot be cancelled, so OK is the only way out; it finishes the screen and
	 * returns to BankActivity, which refetches. Other keys are ignored but still return true.
	 */
	@Override public boolean onResult(int key , JSONObject json) throws JSONException {
		switch (key) {
		case 0:
	        String msg = String.format(getString(R.string.bank102), Util.convertToNumberFormat(m_GoldUnit * 1000));
	    	new RoxanneDialog.Builder(BankWithdrawActivity.this)
	    		.setMessage(msg)
	    		.setCancelable(false)
	    		.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				})
	    		.show();
			break;
		}
		return true;
	}
	
	
	static {
		ActivityBasea.a();
	}

}
