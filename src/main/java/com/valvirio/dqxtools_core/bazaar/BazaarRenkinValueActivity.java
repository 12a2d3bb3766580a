/*
 * A numeric keypad screen for entering one renkin effect value within a minimum and maximum passed
 * in the launching Intent. onCreate formats the minimum, the maximum and the starting value as
 * strings with Util.getRenkinValueString. It then decides from the formatted minimum whether
 * decimal input is allowed and how many fractional digits to accept, and builds the view. The
 * digit and clear buttons edit the m_Number string and updateView redraws it. onClickOk parses the
 * string, clamps it into the range and returns it as the "value" extra with RESULT_OK.
 */
package com.valvirio.dqxtools_core.bazaar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;

import main.SysData;
import main.Util;

public class BazaarRenkinValueActivity extends ActivityBase {
	/**
	 * True until the first key press after opening or clearing, so that press discards the shown
	 * value and editing restarts from "0".
	 */
	boolean m_IsFirst = true;
	String m_Number = "";
	String m_NumberMin = "";
	String m_NumberMax = "";
	SysData.RenkinData m_RenkinData = null;
	int m_Type = 0;
	/**
	 * Upper bound on the characters getPointDigitNum may count in m_Number before onClickNumber
	 * ignores further keys.
	 */
	int m_DigitLimit = 0;
	float m_ValueMin = 0;
	float m_ValueMax = 0;

	static {
		ActivityBasea.a();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (RebootCheck()) {
			return;
		}
	    setSlideMenuEnabled(true);
	    setBackEnabled(true);
	    setContentView(R.layout.activity_bazaar_value_input);

		Bundle extras = getIntent().getExtras();	//渡されたIntentを取得
		int renkinNo = extras.getInt("renkinNo");
		m_ValueMin = extras.getFloat("min");
		m_ValueMax = extras.getFloat("max");
		float value = extras.getFloat("value");

		m_RenkinData = SysData.getRenkinData(renkinNo);
		m_NumberMin = Util.getRenkinValueString(m_RenkinData.m_NumType, m_ValueMin, false);
		m_NumberMax = Util.getRenkinValueString(m_RenkinData.m_NumType, m_ValueMax, false);
		
		{
			// A formatted minimum without a point selects integer mode, in which createView hides
			// the point key; otherwise the fraction limit comes from the minimum's own digits.
			if (m_NumberMin.indexOf(".") < 0) {
				m_Type = 0;
				m_DigitLimit = 1;
			}
			else {
				m_Type = 1;
				m_DigitLimit = getPointDigitNum(m_NumberMin);	//小数点以下の桁数
			}
		}
		{
			m_Number = Util.getRenkinValueString(m_RenkinData.m_NumType, value, false);
		}
		
		createView();
	}

	@Override
	protected void onStart() {
		super.onStart();
	    if (isRebootCheck()) {
	    	return;
	    }
	}

	/**
	 * Counts the characters, minus one if a point is present, so "12.5" gives 3; null gives 0.
	 */
	protected int getDigitNum(String value)
	{
		int ret;
		
		if (value == null) {
			return 0;
		}
		
		{
			ret = value.length();
			if (value.indexOf(".") >= 0)
				ret--;
		}
		return ret;
	}
	/**
	 * Counts the characters after the first occurrence of ActivityBasea.Y; null, or a string that
	 * never contains it, gives 0.
	 */
	protected int getPointDigitNum(String value)
	{
		int i;
		int end;
		int ret;
		boolean bFound;
		
		ret = 0;
		if (value == null) {
			return ret;
		}
		
		{
			bFound = false;
			end = value.length();
			for (i = 0; i < end; i++) {
				if (value.charAt(i) == ActivityBasea.Y) {
					bFound = true;
				}
				else if (bFound) {
					ret++;
				}
			}
		}
		return ret;
	}

	/**
	 * Shows the formatted minimum again and re-arms m_IsFirst, so the next key replaces it.
	 */
	public void onClickClear(View view) {
		m_Number = m_NumberMin;
		m_IsFirst = true;
		updateView();
	}
	public void onClickNumber(View view) {
		String add = "";
		
		if (m_IsFirst) {
			m_Number = "0";
			m_IsFirst = false;
		}
		
		// This check runs before the key is identified, so once the limit is reached every key,
		// the point included, is ignored.
		if (getPointDigitNum(m_Number) >= m_DigitLimit) {
			return;
		}
		
		switch (view.getId()) {
		case R.id.button0:				add = "0";		break;
		case R.id.button1:				add = "1";		break;
		case R.id.button2:				add = "2";		break;
		case R.id.button3:				add = "3";		break;
		case R.id.button4:				add = "4";		break;
		case R.id.button5:				add = "5";		break;
		case R.id.button6:				add = "6";		break;
		case R.id.button7:				add = "7";		break;
		case R.id.button8:				add = "8";		break;
		case R.id.button9:				add = "9";		break;
		// button10 is the point key; it appends a point at most once and adds no digit.
		case R.id.button10:
			{
				if (m_Number.indexOf(".") >= 0) {
					return;
				}
				m_Number += ".";
				add = "";
			}
			break;
		default: return;
		}

		if (add.length() > 0) {
			// A lone "0" is replaced by the first non-zero digit and extra zeros are dropped, so
			// pressing "0" then "7" gives "7", not "07".
			if (m_Number.equals("0")) {
				if (!add.equals("0")) {
					m_Number = add;
				}
			}
			else {
				m_Number += add;
			}
		}

		float value;
		value = 0.0f;
		if (m_Number.length() > 0) {
			value = Float.valueOf(m_Number);
		}
		// Typing past the upper bound snaps the text to the formatted maximum; the lower bound is
		// only applied in onClickOk.
		if (m_ValueMax < value) {
			m_Number = m_NumberMax;
		}

		updateView();
	}

	protected void createView(){
		{
			TextView text = (TextView)findViewById(R.id.TextView01);
			text.setText("効果の合計値");
		}
		{
			TextView text = (TextView)findViewById(R.id.TextView02);
			text.setText(m_RenkinData.m_Name);
		}
		{
			TextView text = (TextView)findViewById(R.id.TextView04);
			String numMin = Util.getRenkinValueString(m_RenkinData.m_NumType, m_ValueMin, true);
			String numMax = Util.getRenkinValueString(m_RenkinData.m_NumType, m_ValueMax, true);
			text.setText("入力可能範囲：" + numMin + "～" + numMax);
		}
		{
			if (m_Type == 0) {
				Button button = (Button)findViewById(R.id.button10);
				button.setVisibility(View.INVISIBLE);
			}
		}

		updateView();
	}
	
	protected void updateView(){
		if (m_RenkinData != null) {
			TextView text = (TextView)findViewById(R.id.TextView03);
			String numStr;
			
			numStr = " " + m_Number + " ";	//両端に空白を付けて表示する
			numStr = Util.getRenkinValueStringFromString(m_RenkinData.m_NumType, numStr, true);
			text.setText(numStr);
		}
	}

	//決定ボタン
	public void onClickOk(View view) {
		// When setClicked(true) returns true the tap is ignored.
		if (setClicked(true)) {
			return;
		}
		
		float value;
		value = 0.0f;
		if (m_Number.length() > 0) {
			value = Float.valueOf(m_Number);
		}
		// Clamps into the range, e.g. with a range of 1 to 10 an empty entry parses as 0 and is
		// returned as 1.
		if (m_ValueMax < value) {
			value = m_ValueMax;
		}
		if (m_ValueMin > value) {
			value = m_ValueMin;
		}
		
		Intent intent = new Intent();
		//呼び出し元に送る値をセット
		intent.putExtra("value", value);
		//結果の設定
		setResult(RESULT_OK, intent);
		finish();
	}
	
}
