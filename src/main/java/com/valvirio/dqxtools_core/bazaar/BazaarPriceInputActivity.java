/*
 * Lets the user type a bazaar price into a NumInputView and returns it kept within the min and max
 * passed in the intent. The "mode_price_min" and "mode_price_max" sub-modes edit a search bound:
 * they hide the unit price and item views, return a long, and turn the search button into "no
 * lower bound" (0) or "no upper bound" (9999999999). Any other sub-mode shows the item and unit
 * price, returns an int, and the search button opens search results for m_ItemDetail.
 * onValueChanged clamps each typed value, and updateView redraws the price.
 */
package com.valvirio.dqxtools_core.bazaar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;

import lib.view.NumInputView;

import main.Data;
import main.GlobalData;
import main.Util;

public class BazaarPriceInputActivity extends ActivityBase implements NumInputView.OnValueChangedListener {
	/**
	 * Digit limit for the NumInputView. Ten digits reach 9999999999, which is beyond the int
	 * range.
	 */
	final static int  BAZAAR_PRICE_DIGIT_MAX = 10;

	/**
	 * Current price; held as a long so ten-digit bound values fit.
	 */
	long  m_Value = 0;
	long  m_ValueMin = 0;
	long  m_ValueMax = 0;
	/**
	 * Items in the stack. At 0 the unit price shows as 0, and the bound sub-modes force it to 0.
	 */
	int m_StackCount = 0;
	String  m_Mode = "";
	String  m_SubMode = "";
	Data.ItemDetail m_ItemDetail;
	/**
	 * When true, onCreate swaps the caption, labels and decide button text for the price-reset
	 * strings.
	 */
	boolean m_resetPriceMode = false;

	static {
		ActivityBasea.a();
	}

	/*===============================================================================
	# 画面処理
	===============================================================================*/
	private void setCaption(String mode){
		//通常orプレミアムモードのスタイル・アイコン
		if(mode.equals("bazaar_purchase")){
			// Same mapping as the history screen: each mode sets m_MenuMode, the caption style and
			// the header gem, and an unknown mode changes nothing.
			Util.setText(this,R.id.TextViewCaption,R.string.menu081);
			GlobalData.inst().m_MenuMode = 1;
			Util.setStyle(this, R.id.TextViewCaption, R.style.CaptionPremium);
			setDispHeaderGem(true);
		}else
		if(mode.equals("bazaar_sell")){
			Util.setText(this,R.id.TextViewCaption,R.string.menu082);
			GlobalData.inst().m_MenuMode = 1;
			Util.setStyle(this, R.id.TextViewCaption, R.style.CaptionPremium);
			setDispHeaderGem(true);
		}else
		if(mode.equals("bazaar_search")){
			Util.setText(this,R.id.TextViewCaption,R.string.menu030);
			GlobalData.inst().m_MenuMode = 0;
			Util.setStyle(this, R.id.TextViewCaption, R.style.CaptionNormal);
			setDispHeaderGem(false);
		}else
		if(mode.equals("premium")){
			GlobalData.inst().m_MenuMode = 1;
			Util.setStyle(this, R.id.TextViewCaption, R.style.CaptionPremium);
			setDispHeaderGem(true);
		}else
		if(mode.equals("basic")){
			GlobalData.inst().m_MenuMode = 0;
			Util.setStyle(this, R.id.TextViewCaption, R.style.CaptionNormal);
			setDispHeaderGem(false);
		}
	}
	//表示情報を更新
	protected void updateView(){
		//値段更新
		((TextView)findViewById(R.id.TextViewPrice)).setText(Util.convertToNumberFormat(m_Value));
		//スタック数がある場合のみ単価を計算
		int unitPrice = 0;
		// The unit price is computed only when a stack count is known; otherwise 0 is shown.
		if(m_StackCount>0){
			// m_Value is narrowed to int before the unit-price calculation.
			unitPrice = Util.calcUnitPrice((int)m_Value, m_StackCount);
		}
		((TextView)findViewById(R.id.TextViewUnitPrice)).setText(Util.convertToNumberFormat(unitPrice));
		findViewById(R.id.ButtonDecide).setEnabled(true);
	}

	//イベントONVALUECHANGED
	@Override
	public void onValueChanged(int value,int length) {
		// A value of 0 with length 0 means the input was emptied; this resets to 0 without
		// applying the minimum.
		if(value==0 && length==0){
			m_Value = 0;//リセット
		}else
		if(m_ValueMax < value){	//最大値を超えた
			m_Value = m_ValueMax;
		}else
		if(m_ValueMin > value){	//最小値に満たない
			m_Value = m_ValueMin;
		}else{
			m_Value = value;
		}
		updateView();
	}
	//イベント
	public	void onClickDecide(View v) {
		if(setClicked(true))return;
		// Clamped again because an emptied input leaves m_Value at 0 even when the minimum is
		// higher.
		long value = m_Value;
		if(m_ValueMax<value)value=m_ValueMax;
		if(m_ValueMin>value)value=m_ValueMin;

		// The bound modes return "price" as a long and the other modes as an int, so the caller
		// must read the matching type.
		if(m_SubMode.equals("mode_price_min")||m_SubMode.equals("mode_price_max")){
			Intent intent = new Intent();
			intent.putExtra("price", value);
			setResult(RESULT_OK, intent);
			finish();
		}else{
			Intent intent = new Intent();
			intent.putExtra("price", (int)value);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	//下限なし・上限なしのイベント
	public	void onClickSearch(View v) {
		if(setClicked(true))return;
		if(m_SubMode.equals("mode_price_min")){
			Intent intent = new Intent();
			intent.putExtra("price", 0l);
			setResult(RESULT_OK, intent);
			finish();
		}else
		if(m_SubMode.equals("mode_price_max")){
			Intent intent = new Intent();
			intent.putExtra("price", 9999999999l);
			setResult(RESULT_OK, intent);
			finish();
		}else{
			// Outside the bound modes this opens search results; onCreate disables the button when
			// m_ItemDetail is null.
			Util.startBazaarSearchResultActivity(this,m_ItemDetail,getString(R.string.bazaar071),0);
		}
	}

	/*===============================================================================
	# アクティビティ基本
	===============================================================================*/
	@SuppressWarnings("unused")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(RebootCheck()){return;}
		setSlideMenuEnabled(true);
		setBackEnabled(true);
		Bundle extras = getIntent().getExtras();
		// Missing long and int extras read as 0. A missing subMode becomes "none" below, which
		// selects the item-price layout.
		m_Value       = extras.getLong("value");
		m_ValueMin    = extras.getLong("min");
		m_ValueMax    = extras.getLong("max");
		m_ItemDetail  = (Data.ItemDetail)extras.getSerializable("itemDetail");
		m_StackCount  = extras.getInt("stackCount");
		m_Mode        = extras.getString("mode");
		m_SubMode     = extras.getString("subMode");
		m_resetPriceMode = extras.getBoolean("resetPriceMode");
		if(m_SubMode==null)m_SubMode="none";

		setContentView(R.layout.activity_bazaar_price_input);
		setCaption(m_Mode);

		if(m_resetPriceMode){
			((TextView)findViewById(R.id.TextViewCaption)).setText(R.string.bazaar144);
			((TextView)findViewById(R.id.TextView01)).setText(R.string.bazaar146);
			((TextView)findViewById(R.id.TextView10)).setText(R.string.bazaar148);
			((TextView)findViewById(R.id.ButtonDecide)).setText(R.string.bazaar147);
		}

		NumInputView view = (NumInputView)findViewById(R.id.numInputView1);
		view.setOnValueChangedListener(this);	//値変更イベント登録
		view.setValueRangeMin(0);	//最小値
		view.setValueDigitMax(BAZAAR_PRICE_DIGIT_MAX);
		// Clamps the starting value into [min, max]. Math.min is applied last, so if min exceeds
		// max, the max wins.
		m_Value = Math.min(Math.max(m_Value,m_ValueMin),m_ValueMax);

		if(m_ItemDetail==null){
			findViewById(R.id.ButtonSearch).setEnabled(false);
		}
		//表示更新
		if(m_SubMode.equals("mode_price_min")||m_SubMode.equals("mode_price_max")){
			m_StackCount = 0;
			((LinearLayout)findViewById(R.id.LinearLayoutUnitPrice)).setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.LinearLayoutBazaarItem)).setVisibility(View.GONE);
			((TextView)findViewById(R.id.TextViewContinent)).setVisibility(View.GONE);
			((TextView)findViewById(R.id.TextViewUnitPrice)).setVisibility(View.GONE);
			// Re-enabled in the bound modes even when m_ItemDetail is null, because the button
			// then returns a bound instead of searching.
			findViewById(R.id.ButtonSearch).setEnabled(true);
			((TextView)findViewById(R.id.TextViewPriceInputComment)).setVisibility(View.VISIBLE);
			//下限・上限の文言
			if(m_SubMode.equals("mode_price_min")){
				((TextView)findViewById(R.id.TextView01)).setText("下限価格設定");
				((TextView)findViewById(R.id.TextViewPriceInputComment)).setText("下限価格を入力してください");
				((Button)findViewById(R.id.ButtonSearch)).setText("下限なし");
			}else{
				((TextView)findViewById(R.id.TextView01)).setText("上限価格設定");
				((TextView)findViewById(R.id.TextViewPriceInputComment)).setText("上限価格を入力してください");
				((Button)findViewById(R.id.ButtonSearch)).setText("上限なし");
			}
			((Button)findViewById(R.id.ButtonDecide)).setText("決定");
			if(m_Value==0)m_Value=0;
			if(m_Value>m_ValueMax)m_Value=999999999l;
		}else{
			if(m_ItemDetail!=null){
				((TextView)findViewById(R.id.TextViewItem)).setText(m_ItemDetail.m_ItemName+" "+m_StackCount+getString(R.string.unit_item));
			}
			((TextView)findViewById(R.id.TextViewContinent)).setVisibility(View.GONE);
		}
		updateView();
	}
	@Override
	protected void onStart() {
		super.onStart();
		if(isRebootCheck()){
		}
	}
}
