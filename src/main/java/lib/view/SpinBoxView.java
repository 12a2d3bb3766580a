/*
 * A compound widget that shows an integer between a minus and a plus button and keeps the value
 * inside a min/max range. The constructor inflates the layout into this LinearLayout and routes
 * both buttons to onClick, which reads the step from the clicked button's tag. Every setter stores
 * its field and calls updateView, which clamps the value, renders the text, enables or disables
 * the buttons and recolours the text through updateTextColor. In the setter path the listener
 * fires only when clamping changed the value. onClick suppresses that notification and reports the
 * click itself.
 */
package lib.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBasea;

/*============================================================================*/
/*!
	数値入力ビュー

*/
/*============================================================================*/
public class SpinBoxView extends LinearLayout
implements View.OnClickListener {

	/*==========================================================================*/
	/*! 内部定義 */
	/*==========================================================================*/
	public static interface OnValueChangedListener {

		/**
		 * newValue is always the clamped value; oldValue is whatever m_Value held just before the
		 * step or the clamp.
		 */
		public void onValueChanged(View sender, int newValue, int oldValue);

	}

	/*==========================================================================*/
	/*! メンバ変数 */
	/*==========================================================================*/
	private int m_Value = 0;
	/**
	 * With the default minimum of 0, negative values passed to setValue are raised to 0.
	 */
	private int m_ValueMin = 0;
	/**
	 * The range is effectively unbounded upward until setValueRangeMax is called.
	 */
	private int m_ValueMax = Integer.MAX_VALUE;
	private OnValueChangedListener m_OnValueChangedListener = null;
	private String m_FormatText = null;

	static {
		ActivityBasea.a();
	}

	/*==========================================================================*/
	/*! コンストラクタ */
	/*==========================================================================*/
	public SpinBoxView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = LayoutInflater.from(context);
		// Passing this as root attaches the layout's children directly to this view, so
		// ButtonMinus, ButtonPlus and TextView must exist in that layout.
		View view = inflater.inflate(R.layout.layout_spinbox, this);

		// The layout editor skips the listener wiring and the first render, which need runtime
		// resources.
		if (!isInEditMode()) {
			view.findViewById(R.id.ButtonMinus).setOnClickListener(this);
			view.findViewById(R.id.ButtonPlus).setOnClickListener(this);

			updateView();
		}
	}

	/*==========================================================================*/
	/*! イベントリスナのインタフェース
	 *
	 */
	/*==========================================================================*/
	@Override
	public void onClick(View view) {
		// The tag must be an integer string such as "-1" or "1"; otherwise Integer.valueOf throws,
		// and a missing tag gives a NullPointerException.
		int delta = Integer.valueOf(view.getTag().toString());
		int oldValue = m_Value;
		m_Value += delta;

		// Passing false suppresses updateView's notice, so each click reports exactly once below.
		// For example, with value 9, max 10 and tag "5", the value becomes 14, is clamped to 10,
		// and the listener gets (10, 9).
		updateView(false);

		if (m_OnValueChangedListener != null) {
			m_OnValueChangedListener.onValueChanged(this, m_Value, oldValue);
		}
	}

	/*==========================================================================*/
	/*! 数値書式の設定
	 *
	 * @param   formatText  文字列書式
	 */
	/*==========================================================================*/
	public void setFormatText(String formatText) {
		m_FormatText = formatText;
		updateView();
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
	 * @param   value   値
	 */
	/*==========================================================================*/
	public void setValue(int value) {
		// Here the listener fires only if clamping alters the given value, and oldValue is the
		// requested number. For example, setValue(15) with max 10 reports (10, 15).
		m_Value = value;
		updateView();
	}

	/*==========================================================================*/
	/*! 値の範囲の最大規制値を設定する
	 *
	 * @param   rangeMax    値の範囲の最大規制値
	 */
	/*==========================================================================*/
	public void setValueRangeMax(int rangeMax) {
		// Lowering the max re-clamps the current value and may notify the listener.
		m_ValueMax = rangeMax;
		updateView();
	}

	/*==========================================================================*/
	/*! 値の範囲の最小規制値を設定する
	 *
	 * @param   rangeMin    値の範囲の最小規制値
	 */
	/*==========================================================================*/
	public void setValueRangeMin(int rangeMin) {
		// If min exceeds max, the clamp in updateView yields min; for example, min 5 and max 3
		// give 5.
		m_ValueMin = rangeMin;
		updateView();
	}

	/*==========================================================================*/
	/*! テキストの色を更新する
	 *
	 */
	/*==========================================================================*/
	protected void updateTextColor() {
		TextView textView = (TextView)findViewById(R.id.TextView);

		// Disabled wins over limit. For example, max 0 with value 0 gets the disable colours, not
		// the limit colours.
		boolean disable = m_ValueMax <= 0;
		boolean limit = m_Value >= m_ValueMax;
		Resources resources = getResources();
		int textColor = resources.getColor(
			disable ? R.color.font_main_disable
			: limit ? R.color.font_main_limit_dark
			: R.color.font_main_enable
			);
		int shadowColor = resources.getColor(
			disable ? R.color.font_main_disable_shadow
			: limit ? R.color.font_main_limit_dark_shadow
			: R.color.font_main_enable_shadow
			);
		textView.setTextColor(textColor);
		textView.setShadowLayer(1.0f, 0.0f, 1.0f, shadowColor);
	}

	/*==========================================================================*/
	/*! 表示を更新する
	 *
	 */
	/*==========================================================================*/
	protected void updateView() {
		updateView(true);
	}

	/*==========================================================================*/
	/*! 表示を更新する
	 *
	 * 値が範囲で補正された場合はリスナを呼び出す
	 */
	/*==========================================================================*/
	protected void updateView(boolean withNotify) {
		int oldValue = m_Value;
		// Clamp to [min, max]; for example, min 0, max 10 and value -3 become 0.
		m_Value = Math.max(m_ValueMin, Math.min(m_ValueMax, m_Value));

		TextView textView = (TextView)findViewById(R.id.TextView);
		// The format must accept one int argument, for example "x%d" giving "x3"; a mismatched
		// format throws IllegalFormatException.
		String valueText = (m_FormatText != null)
			? String.format(m_FormatText, m_Value) : Integer.toString(m_Value);
		textView.setText(valueText);
		((Button)findViewById(R.id.ButtonMinus)).setEnabled(m_Value > m_ValueMin);
		((Button)findViewById(R.id.ButtonPlus)).setEnabled(m_Value < m_ValueMax);
		updateTextColor();

		// The value is compared after clamping, so an in-range value never notifies.
		if (withNotify && m_OnValueChangedListener != null &&
			m_Value != oldValue) {
			m_OnValueChangedListener.onValueChanged(this, m_Value, oldValue);
		}
	}

}
