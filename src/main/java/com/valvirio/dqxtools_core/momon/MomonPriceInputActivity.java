/*
 * Lets the user enter a bazaar price for an item through a NumInputView and returns it to the
 * caller as the int extra "price". The starting value comes from the "value" extra and is clamped
 * into m_ValueMin..m_ValueMax. Each input change calls onValueChanged, which clamps the value
 * again and calls updateView to refresh the shown price and whether the decide button is enabled.
 * onClickDecide clamps once more before finishing with RESULT_OK.
 */
package com.valvirio.dqxtools_core.momon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;

import lib.view.NumInputView;

import main.Data;
import main.Util;

/**
 * もんばん価格入力.
 */
public class MomonPriceInputActivity extends ActivityBase implements
		NumInputView.OnValueChangedListener {
	/** 価格入力ケタ数. */
	static final int BAZAAR_PRICE_DIGIT_MAX = 10;

	long m_Value = 0;
	long m_ValueMin = 0;
	/**
	 * The upper bound used by every clamp. With a minimum of 0, a typed value of 1200000000
	 * becomes 999999999.
	 */
	long m_ValueMax = 999999999;
	int m_StackCount = 0;

	Data.ItemDetail m_ItemDetail; // アイテム詳細

	static {
		ActivityBasea.a();
	}

	/**
	 * 展開されたNumInputViewからのコールバック.
	 */
	@Override
	public void onValueChanged(int value, int valuePoint) {
		// A zero value with a zero valuePoint sets the price to 0 before any range check. Other
		// values are clamped, so a value above m_ValueMax becomes m_ValueMax.
		if (value == 0 && valuePoint == 0) {
			m_Value = 0;
		} else if (m_ValueMax < value) {
			m_Value = m_ValueMax;
		} else if (m_ValueMin > value) {
			m_Value = m_ValueMin;
		} else {
			m_Value = value;
		}
		updateView();
	}

	/**
	 * ビュー更新.
	 */
	protected void updateView() {
		TextView tvPrice = (TextView) findViewById(R.id.TextViewPrice);
		tvPrice.setText(Util.convertToNumberFormat(m_Value));

		// 価格１Gより下の場合のみ決定ボタンをオフにする
		if (m_Value < 1) {
			findViewById(R.id.ButtonDecide).setEnabled(false);
		} else {
			findViewById(R.id.ButtonDecide).setEnabled(true);
		}
	}

	/**
	 * 決定.
	 * 
	 * @param view
	 *            View
	 */
	public void onClickDecide(View view) {
		if (!setClicked(true)) {
			long price = m_Value;

			// 入力値が最大値、最小値を超えていたら補正する
			if (m_ValueMax < price) {
				price = m_ValueMax;
			}
			if (m_ValueMin > price) {
				price = m_ValueMin;
			}
			Intent intent = new Intent();
			intent.putExtra("price", (int) price);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * バザー検索.
	 * 
	 * @param view
	 *            View
	 */
	public void onClickSearch(View view) {
		if (!setClicked(true)) {
			// Opens bazaar search results for the current item detail, with the bazaar071 text.
			Util.startBazaarSearchResultActivity(this, m_ItemDetail,
					getString(R.string.bazaar071), 0);
		}
	}

	/* 標準オーバーライド */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (RebootCheck()) {
			return;
		}

		// スライドメニューの初期化
		setSlideMenuEnabled(true);

		// 戻るボタンを利用可能にする
		setBackEnabled(true);

		// インテントから飛んでくる情報を取得
		Bundle extras = getIntent().getExtras();
		m_Value = extras.getLong("value");
		m_StackCount = extras.getInt("stackCount");
		m_ItemDetail = (Data.ItemDetail) extras.getSerializable("itemDetail");

		setContentView(R.layout.activity_momon_price_input);

		NumInputView numInputView = (NumInputView) findViewById(R.id.numInputView1);
		numInputView.setOnValueChangedListener(this);
		numInputView.setValueRangeMin(0);
		numInputView.setValueDigitMax(BAZAAR_PRICE_DIGIT_MAX);

		// Clamps the incoming value, so a negative extra becomes 0 and one above 999999999 becomes
		// 999999999.
		m_Value = Math.min(Math.max(m_Value, m_ValueMin), m_ValueMax);

		// Without an item detail, the all button is disabled.
		if (m_ItemDetail == null) {
			View btn = findViewById(R.id.ButtonAll);
			btn.setEnabled(false);
		}

		// 対象アイテム表示
		TextView textViewItemInfo = (TextView) findViewById(R.id.TextViewItem);
		// A null item detail leaves only the stack count and unit text after the leading space.
		String itemName = m_ItemDetail != null ? m_ItemDetail.m_ItemName : "";
		String s = itemName + " " + m_StackCount
				+ getString(R.string.unit_item);
		textViewItemInfo.setText(s);

		// Called after the clamp, so the first display and the button state match the starting
		// value.
		updateView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (isRebootCheck()) {
			return;
		}
	}

}
