/*
 * Shows the character's gold on hand and in the bank, and opens the withdraw and deposit screens.
 * Util.updateGoldInfo fetches the amounts with this activity as the listener. Key 0 of onResult
 * stores the JSON in GlobalData, fills the three totals, enables the trade buttons and caches both
 * amounts. The trade screens receive these cached amounts as extras. A new fetch runs after any
 * return from them and on pull-to-refresh. RebootCheck ends setup early before anything else runs.
 */
package com.valvirio.dqxtools_core.bank;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;

import main.ApiRequest;
import main.Def;
import main.GlobalData;
import main.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class BankActivity extends ActivityBase implements ApiRequest.OnApiJsonResult {

	/**
	 * Both codes go to startActivityForResult, but onActivityResult ignores them and refetches for
	 * either one.
	 */
	private final static int REQUEST_CODE_WITHDRAW = 1;
	private final static int REQUEST_CODE_DEPOSIT = 2;

	/**
	 * These hold the last amounts from onResult in whole gold, with the bank value already
	 * multiplied by 1000; they are sent as extras to the trade screens.
	 */
	protected int m_GoldPocket = 0;
	protected int m_GoldBank = 0;

	
	@Override public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(RebootCheck()) return;

		setBackEnabled(true);
		setContentView(R.layout.activity_bank);		
		openTutorial(Def.HelpType.GOLD_BANK);

		Util.setText(this,  R.id.TextViewBankHeader,  getString(R.string.bank050,  GlobalData.inst().getMyCharacterName()));

		requestApiGold();
	}


	private void onClickTrade(Class<?> clsType ,int reqCode) {
		if (setClicked(true)) return;
		Intent intent = new Intent(this,  clsType);
		// BankTradeActivityBase.onCreate reads these under the same keys; no "bankgoldunit" extra
		// is sent, so the trade screen falls back to 1000 gold per unit.
		intent.putExtra("gold",  m_GoldPocket);
		intent.putExtra("safegold",  m_GoldBank);
		startActivityForResult(intent,  reqCode);
	}

	public void onClickWithdraw(View v) {
		onClickTrade(BankWithdrawActivity.class, REQUEST_CODE_WITHDRAW);
	}

	public void onClickDeposit(View v) {
		onClickTrade(BankDepositActivity.class, REQUEST_CODE_DEPOSIT);
	}


	/**
	 * Refreshes on every return, whatever reqCode or resCode is, so a cancelled trade refetches as
	 * well.
	 */
	@Override protected void onActivityResult(int reqCode,  int resCode,  Intent data) {
		requestApiGold();
	}

	@Override protected void onPullToRefresh() {
		super.onPullToRefresh();
		requestApiGold();
	}

	
	private void requestApiGold() {
		Util.updateGoldInfo(this,  this);
	}

	
	@Override public boolean onResult(int key, JSONObject json) throws JSONException {
		switch (key) {
		case 0:
			GlobalData.inst().setMyGoldJson(json);

			TextView textViewPocketAndBank = (TextView)findViewById(R.id.TextViewPocketAndBank);
			TextView textViewPocket = (TextView)findViewById(R.id.TextViewPocket);
			TextView textViewBank = (TextView)findViewById(R.id.TextViewBank);
			Button buttonWithdraw = (Button)findViewById(R.id.ButtonWithdraw);
			Button buttonDeposit = (Button)findViewById(R.id.ButtonDeposit);

			int gold = json.optInt("gold",  0);
			// bank balance is reported in units of 1000 gold
			int safeGold = json.optInt("safegold",  0) * 1000;

			textViewPocketAndBank.setText(Util.convertToNumberFormat(gold + safeGold));
			textViewPocket.setText(Util.convertToNumberFormat(gold));
			textViewBank.setText(Util.convertToNumberFormat(safeGold));

			// Trades move whole units of 1000 gold: safegold 3 gives 3000 and enables withdraw,
			// while 999 gold on hand disables deposit.
			buttonWithdraw.setEnabled(safeGold >= 1000);
			buttonDeposit.setEnabled(gold >= 1000);

			m_GoldPocket = gold;
			m_GoldBank = safeGold;

			break;
		}
		return true;
	}
	
	
	static {
		ActivityBasea.a();
	}
}
