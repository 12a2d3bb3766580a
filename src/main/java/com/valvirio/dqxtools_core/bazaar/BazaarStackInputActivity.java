/*
 * Collects a stack count for an item within a min–max range passed in the launching intent. It
 * then returns the count to the caller, chains to BazaarPriceInputActivity for a price when a
 * bazaar number is set, or forwards the count to PostSendActivity in the send_goods_ready mode.
 * onCreate reads the extras and sets the mode flags, onValueChanged and updateView keep m_Value
 * and the display in step, and onClickDecide chooses the next step. onActivityResult finishes this
 * screen once a chained screen returns, so the chain unwinds back to the original caller.
 */
package com.valvirio.dqxtools_core.bazaar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.post.PostSendActivity;

import lib.view.NumInputView;

import main.Data;
import main.GlobalData;
import main.Util;

public class BazaarStackInputActivity extends ActivityBase implements
		NumInputView.OnValueChangedListener {
	/**
	 * Request code for the price screen; its OK result is merged with the stack count and returned
	 * to the caller.
	 */
	private static final int REQUEST_CODE_PRICE = 1;
	/**
	 * Current count shown on screen; onClickDecide clamps it into the range from m_ValueMin to
	 * m_ValueMax before using it.
	 */
	private int m_Value = 0;
	private int m_ValueMin = 0;
	private int m_ValueMax = 0;
	/**
	 * Above zero, deciding asks for a price next; zero or an absent extra returns the count alone.
	 */
	private int m_BazaarNo = 0;
	
	private Data.StorageData m_Storage = null;
	private Data.ItemData m_Item = null;
	private Data.ItemDetail m_ItemDetail = null;

	private String m_Mode = "";
	/**
	 * Set only by the send_goods_ready mode; it makes nextSendGoods open the post screen instead
	 * of returning a result.
	 */
	private boolean m_IsForcePostTop = false;
	private boolean m_IsDirect = false;

	public static final  int REQUEST_CODE_POST_STORAGE_ITEM = 2;
	/**
	 * 商品送信
	 */
	private void nextSendGoods(){
		// Default path: hand the count back to the caller, which continues the send itself.
		if(!m_IsForcePostTop){
			Intent intent = new Intent();
			intent.putExtra("stackCount", m_Value);
			setResult(Activity.RESULT_OK, intent);
	        finish();
	
		}else{
			// Forced path: open the post screen with storage, item and count; onActivityResult
			// finishes this screen when that screen comes back.
			Intent intent = new Intent(this, PostSendActivity.class);
			intent.putExtra("mode", "send_storage");
			intent.putExtra("storage", m_Storage);
			intent.putExtra("itemDetail", m_ItemDetail);
			intent.putExtra("item", m_Item);
			intent.putExtra("stackCount", m_Value);
			this.startActivityForResult(intent, REQUEST_CODE_POST_STORAGE_ITEM);
			
		}
	
	
	}
	
	/**
	 * モードに合わせて表示を変更
	 * 
	 * @param mode
	 */
	private void setCaption(String mode) {
		// Premium-style modes set menu mode 1 and show the gem header, and the others set 0 and
		// hide it; an unmatched mode such as "none" changes nothing.
		if (mode.equals("bazaar_purchase")) {
			// バザー大見出し
			Util.setText(this, R.id.TextViewCaption, R.string.menu081);
			GlobalData.inst().m_MenuMode = 1;
			Util.setStyle(this, R.id.TextViewCaption, R.style.CaptionPremium);
			super.setDispHeaderGem(true);
		} else if (mode.equals("bazaar_sell")) {
			Util.setText(this, R.id.TextViewCaption, R.string.menu082);
			GlobalData.inst().m_MenuMode = 1;
			Util.setStyle(this, R.id.TextViewCaption, R.style.CaptionPremium);
			super.setDispHeaderGem(true);
		} else if (mode.equals("bazaar_search")) {
			Util.setText(this, R.id.TextViewCaption, R.string.menu030);
			GlobalData.inst().m_MenuMode = 0;
			Util.setStyle(this, R.id.TextViewCaption, R.style.CaptionNormal);
			super.setDispHeaderGem(false);
		} else if (mode.equals("premium")) {
			GlobalData.inst().m_MenuMode = 1;
			Util.setStyle(this, R.id.TextViewCaption, R.style.CaptionPremium);
			super.setDispHeaderGem(true);
		} else if (mode.equals("basic")) {
			GlobalData.inst().m_MenuMode = 0;
			Util.setStyle(this, R.id.TextViewCaption, R.style.CaptionNormal);
			super.setDispHeaderGem(false);
		}  else if (mode.equals("send_goods")) {
			Util.setText(this, R.id.TextViewCaption, R.string.post031);
			GlobalData.inst().m_MenuMode = 0;
			Util.setStyle(this, R.id.TextViewCaption, R.style.CaptionNormal);
			super.setDispHeaderGem(false);
		}
	}

	/**
	 * アクティビティ呼び出し後に戻ってきた際に呼び出されます
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The returned extras are only read on an OK result.
		if (resultCode == Activity.RESULT_OK) {
			Bundle extras = intent.getExtras();
			switch (requestCode) {
			case REQUEST_CODE_PRICE:
				// The price is returned together with the current count, e.g. price 500 and count
				// 3 give extras price=500 and stackCount=3.
				int price = extras.getInt("price");
				Intent i = new Intent();
				i.putExtra("price", price);
				i.putExtra("stackCount", m_Value);
				setResult(Activity.RESULT_OK, i);
		        finish();
		        break;
			}
		}
		// Checked outside the OK test, so the post screen returning with any result also closes
		// this one.
		switch (requestCode) {
		case REQUEST_CODE_POST_STORAGE_ITEM:
			finish();
			break;

		}
	}

	public void onClickDecide(View v) {
		// Clamp before use: with a range of 1 to 10, a value of 12 becomes 10 and 0 becomes 1.
		if( m_ValueMax < m_Value)
			m_Value = m_ValueMax;
		if( m_ValueMin > m_Value)
			m_Value = m_ValueMin;
		
		int tmpValue = m_Value;
		// Direct and forced-post flows skip the early return below and go straight to sending.
		if(m_IsDirect || m_IsForcePostTop){
			setClicked(true);
			nextSendGoods();
			return;
		}
		
		// When setClicked(true) reports true, the click is dropped.
		if (setClicked(true)) {
			return;
		}
		
		if( m_Mode.equals("send_goods")) {
			nextSendGoods();
			
		} else {
			if( m_BazaarNo > 0 ) {
				Intent intent = new Intent(this, BazaarPriceInputActivity.class);
				// The price screen gets a long range from 0 to 999999999 and starts at 0.
				intent.putExtra("value", 0l );
				intent.putExtra("min", 0l );
				intent.putExtra("max", 999999999l );
				intent.putExtra("bazaarNo", m_BazaarNo);
				intent.putExtra("itemDetail", m_ItemDetail);
				intent.putExtra("stackCount", m_Value);
	
		        this.startActivityForResult(intent, REQUEST_CODE_PRICE);

			} else {
				Intent i = new Intent();
				i.putExtra("stackCount", tmpValue);
				setResult(Activity.RESULT_OK, i);
				finish();
			}
		}
	}

	public void onClickMaxStack(View v) {
		// Jumps to the maximum through the same path as a user edit, so m_Value and the labels
		// update together.
		onValueChanged(m_ValueMax, m_Value);
	}

	/**
	 * アクティビティ生成
	 * @param savedInstanceState アクティビティの状態
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if( RebootCheck() ) {
			return;
		}

		setSlideMenuEnabled(true);
		super.setBackEnabled(true);

		// 渡された情報を得る
		Bundle extras = getIntent().getExtras();
		// Missing int extras read as 0, so an unset max gives a range of 0 to 0.
		m_Value = extras.getInt("value");
		m_ValueMin = extras.getInt("min");
		m_ValueMax = extras.getInt("max");
		m_BazaarNo = extras.getInt("bazaarNo");
		m_ItemDetail = (Data.ItemDetail)extras.getSerializable("itemDetail");
		m_Mode = extras.getString("mode");
		// A null mode becomes "none" so later equals calls don't throw and setCaption leaves the
		// header untouched.
		if( m_Mode == null ) {
			m_Mode = "none";
			
		} else if( m_Mode.equals("send_goods_ready") ) {
			m_IsForcePostTop = true;
			m_Mode = "send_goods";
			m_Storage = (Data.StorageData)extras.getSerializable("storage");
			m_Item = (Data.ItemData)extras.getSerializable("item");
		} 
		m_IsDirect = extras.getBoolean("isUseDirect");
		
		setContentView(R.layout.activity_bazaar_stack_input);
		setCaption(m_Mode);
		
		// イベントのセット
		NumInputView input = (NumInputView) findViewById(R.id.numInputView1);
		input.setOnValueChangedListener(this);
		input.setValueRangeMin(m_ValueMin);
		input.setValueRangeMax(m_ValueMax);
		((TextView) findViewById(R.id.TextViewItem)).setText(m_ItemDetail.m_ItemName);
		((TextView) findViewById(R.id.textView2)).setText(m_ValueMin
				+ "～" + m_ValueMax);
		
		// In send_goods mode one label is hidden, and the caption and button switch to the post
		// strings.
		if( m_Mode.equals("send_goods") ) {
			((TextView) findViewById(R.id.TextView01)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.TextView10)).setText(getString(R.string.post035));
			((Button) findViewById(R.id.ButtonDecide)).setText(getString(R.string.post036));
			
		}
		
		updateView();
		
		// Direct use only decides automatically when exactly one item can be chosen (max 1);
		// otherwise the flag is cleared and the user picks the count normally.
		if( m_IsDirect ) {
			if( m_ValueMax == 1 ) {
				m_IsDirect = true;
				onClickDecide(null);
			} else {
				m_IsDirect = false;
			}
		}
	}

	/**
	 * 開始
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		if( isRebootCheck() ) {
			return;
		}
	}

	/**
	 * 値が変更された際に呼び出されます。
	 */
	@Override
	public void onValueChanged(int newValue, int oldValue) {
		m_Value = newValue;
		updateView();

	}

	/**
	 * 表示更新
	 */
	protected void updateView() {
		((TextView) findViewById(R.id.textView1)).setText(m_Value + "");
		// Decide is disabled at zero, so with a range starting at 0 the user must raise the count
		// first.
		findViewById(R.id.ButtonDecide).setEnabled( m_Value > 0);
	}
}
