/*
 * Lets the user choose how many items of one stack to act on, from zero up to the item's stack
 * count, and returns that count to the caller as the int extra "stack_num" with RESULT_OK. The
 * launching intent supplies the starting "value" and the "itemDetail". m_Value is the shared
 * state: the input view's change callback writes it, updateView shows it, and Decide reads it.
 * Each path that writes or returns the count keeps it within m_ValueMin..m_ValueMax.
 */
package com.valvirio.dqxtools_core.momon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;

import lib.view.NumInputView;

import main.Data;

public class MomonStackNumInputActivity extends ActivityBase implements NumInputView.OnValueChangedListener {

	/**
	 * Current count. It is seeded from the "value" extra and then kept in range by onCreate,
	 * onValueChanged and onClickDecide.
	 */
	long m_Value = 0;
	long m_ValueMin = 0;
	/**
	 * The upper bound is set from the item's stack count in onCreate. m_ValueMin is never changed
	 * here, so the range always starts at 0.
	 */
	long m_ValueMax = 0;

	Data.ItemDetail m_ItemDetail;

	static final int BAZAAR_STACK_DIGIT_MAX = 3;		// バザーアイテム個数入力の最大桁数

	static {
		ActivityBasea.a();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if( RebootCheck() ) {
			return;
		}

		// スライドメニューを有効に
		setSlideMenuEnabled(true);

		// バックキーを有効に
		setBackEnabled(true);

		// インテントから設定値を取得
		Bundle extras = getIntent().getExtras();

		m_Value = extras.getLong("value");
		m_ItemDetail = (Data.ItemDetail) extras.getSerializable("itemDetail");
		m_ValueMax = (long) m_ItemDetail.m_StackCount;


		setContentView(R.layout.activity_momon_stack_num_input);

		// 数値入力ビューのセットアップ
		NumInputView numInputView = (NumInputView) findViewById(R.id.numInputView1);
		numInputView.setOnValueChangedListener(this);
		numInputView.setValueRangeMin(0);
		numInputView.setValueDigitMax(BAZAAR_STACK_DIGIT_MAX);

		// 入力上下限値に合わせて入力値を補正
		m_Value = Math.min(Math.max(m_Value, m_ValueMin), m_ValueMax);

		// itemDetailがnullの場合「すべて」ボタンを無効化する
		if(m_ItemDetail == null){
			findViewById(R.id.ButtonAll).setEnabled(false);
		}

		// アイテム名設定
		TextView textView = (TextView) findViewById(R.id.TextViewItem);
		String itemName = m_ItemDetail.m_ItemName + " " + m_ItemDetail.m_StackCount + getString(R.string.unit_item);
		textView.setText(itemName);
		// 個数範囲テキスト設定
		textView = (TextView) findViewById(R.id.TextViewNumRange);
		String sizeRangeText = String.format(getString(R.string.momon077), m_ItemDetail.m_StackCount);
		textView.setText(sizeRangeText);

		updateView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if( isRebootCheck() ) {
			return;
		}
		else {
		}
	}

	// 値変更通知
	@Override
	public void onValueChanged(int newValue, int newSubValue){
		// When both parts are zero the count is cleared. Otherwise out-of-range input snaps to the
		// nearer bound, so 35 with a stack of 20 becomes 20.
		if(newValue == 0 && newSubValue == 0) {
			m_Value = 0;
		}
		else if(m_ValueMax < newValue) {
			m_Value = m_ValueMax;
		}
		else if(m_ValueMin > newValue) {
			m_Value = m_ValueMin;
		}
		else {
			m_Value = newValue;
		}
		updateView();
	}

	protected void updateView() {
		TextView textView;
		textView = (TextView) findViewById(R.id.TextViewStackNum);
		textView.setText("" + m_Value);
		// Decide is enabled only when the count is at least 1, so a zero count cannot be returned.
		if(1 <= m_Value){
			findViewById(R.id.ButtonDecide).setEnabled(true);
		}
		else{
			findViewById(R.id.ButtonDecide).setEnabled(false);
		}
	}

	// 「すべて」ボタン処理
	public void onClickBuyAll(View v) {
		// When setClicked(true) returns true the handler returns at once. Otherwise the flag is
		// released by setClicked(false) after the value is set.
		if(setClicked(true)){return;}

		NumInputView numInputView;
		numInputView = (NumInputView) findViewById(R.id.numInputView1);
		// This method never writes m_Value itself. The count reaches m_Value only through
		// onValueChanged.
		numInputView.setValue(m_ItemDetail.m_StackCount, true);

		setClicked(false);
	}

	// 「決定」ボタン処理
	public void onClickDecide(View v) {
		if(setClicked(true)){return;}

		// 数値補正
		long value = m_Value;
		// The count is clamped again before the int narrowing, so the returned "stack_num" always
		// lies within the bounds.
		value = (m_ValueMax < value) ? m_ValueMax : value;
		value = (m_ValueMin > value) ? m_ValueMin : value;

		// 変更された値を返し、画面を閉じる
		Intent intent = new Intent();
		intent.putExtra("stack_num", (int)value);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}


}
