/*
 * Inflates a keypad whose direct children are rows of keys, makes this view the click listener of
 * every key, and keeps an int value that the keys edit digit by digit. onClick builds the new
 * value in a long, caps it at the maximum and reports the new and old value; setValue clamps into
 * the full range. The range setters re-clamp the current value without telling the listener, while
 * the digit limit only affects later typing.
 */
package lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBasea;

/*============================================================================*/
/*!
	数値入力ビュー (テンキー)

	The value is shown by the host screen; this view only holds it and reports changes.
*/
/*============================================================================*/
public class NumInputView extends LinearLayout
implements View.OnClickListener {

	/*==========================================================================*/
	/*! 内部定義 */
	/*==========================================================================*/
	public static interface OnValueChangedListener {

		public void onValueChanged(int newValue, int oldValue);

	}

	/*==========================================================================*/
	/*! メンバ変数 */
	/*==========================================================================*/
	private int m_Value = 0;
	/**
	 * Only setValue enforces the minimum; typed values can fall below it.
	 */
	private int m_ValueMin = 0;
	private int m_ValueMax = Integer.MAX_VALUE;
	/**
	 * Largest number of digits typing can reach; a value already this long ignores further digit
	 * keys.
	 */
	private int m_ValueDigitMax = 10;
	private OnValueChangedListener m_OnValueChangedListener = null;

	static {
		ActivityBasea.a();
	}

	/*==========================================================================*/
	/*! コンストラクタ */
	/*==========================================================================*/
	public NumInputView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.view_num_input, this);

		// Keys are left unwired in the layout editor preview.
		if (!isInEditMode()) {
			setOnClickListenerAll(this);
		}
	}

	/*==========================================================================*/
	/*! キーのクリック
	 *
	 * Digit keys carry their digit as tag; the clear key sets 0, the back key drops the last digit.
	 */
	/*==========================================================================*/
	@Override
	public void onClick(View view) {
		// A long keeps value * 10 + digit from overflowing before the cap below; e.g. with max
		// 999, value 500 and key 7 give 5007, stored as 999.
		long value = m_Value;
		int id = view.getId();
		if (id == R.id.ButtonNumClear) {
			value = 0;
		} else if (id == R.id.ButtonNumBack) {
			// Integer division drops the last digit: 123 becomes 12, and a single digit becomes 0.
			value = value / 10;
		} else {
			// A digit beyond the digit limit is ignored.
			if (Long.toString(value).length() >= m_ValueDigitMax && value != 0) {
				// Example with a limit of 3: 123 already has three digits and stops here, while a
				// lone 0 passes because value != 0 is required.
				return;
			}
			// The key's tag must parse as an integer; value 12 with tag "3" gives 123.
			value = value * 10 + Integer.valueOf(view.getTag().toString());
		}

		// A typed value may lie below the minimum (a cleared field is 0); the screens check it on decide.
		int oldValue = m_Value;
		// Only the maximum applies here; the listener hears every key press, even one that leaves
		// the value unchanged, such as clear at 0.
		m_Value = (int) Math.min(value, m_ValueMax);
		if (m_OnValueChangedListener != null) {
			m_OnValueChangedListener.onValueChanged(m_Value, oldValue);
		}
	}

	/*==========================================================================*/
	/*! イベントリスナの設定
	 *
	 * @param   listener    リスナ
	 */
	/*==========================================================================*/
	public void setOnValueChangedListener(OnValueChangedListener listener) {
		m_OnValueChangedListener = listener;
	}

	/*==========================================================================*/
	/*! 値を設定する
	 *
	 * @param   value   値 (clamped into the range)
	 * @param   notify  true: the listener gets the new and the previous value
	 */
	/*==========================================================================*/
	public void setValue(int value, boolean notify) {
		int oldValue = m_Value;
		// Example: with range 1..99, setValue(150) stores 99 and setValue(0) stores 1; if min
		// exceeds max, the result is min.
		m_Value = Math.max(m_ValueMin, Math.min(m_ValueMax, value));

		// Notifies even when the clamped value equals the old one.
		if (notify && m_OnValueChangedListener != null) {
			m_OnValueChangedListener.onValueChanged(m_Value, oldValue);
		}
	}

	/*==========================================================================*/
	/*! 値の範囲の最小規制値を設定する
	 *
	 * @param   rangeMin    値の範囲の最小規制値
	 */
	/*==========================================================================*/
	public void setValueRangeMin(int rangeMin) {
		m_ValueMin = rangeMin;
		// Re-clamps the current value without notifying the listener.
		setValue(m_Value, false);
	}

	/*==========================================================================*/
	/*! 値の範囲の最大規制値を設定する
	 *
	 * @param   rangeMax    値の範囲の最大規制値
	 */
	/*==========================================================================*/
	public void setValueRangeMax(int rangeMax) {
		m_ValueMax = rangeMax;
		setValue(m_Value, false);
	}

	/*==========================================================================*/
	/*! 入力できる桁数を設定する
	 *
	 * @param   digitMax    桁数
	 */
	/*==========================================================================*/
	public void setValueDigitMax(int digitMax) {
		// Not applied to the current value: a longer value stays, and only further digit keys are
		// ignored.
		m_ValueDigitMax = digitMax;
	}

	/*==========================================================================*/
	/*! 全キーにリスナを設定する
	 *
	 */
	/*==========================================================================*/
	private void setOnClickListenerAll(View.OnClickListener listener) {
		for (int i = 0; i < getChildCount(); i++) {
			// Each direct child is cast to ViewGroup, so the layout must hold only key rows; every
			// view in a row, clear and back included, gets the listener.
			ViewGroup row = (ViewGroup) getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				row.getChildAt(j).setOnClickListener(listener);
			}
		}
	}

}
