/*
 * Lets the user enter a reward price in steps of 100 through a NumInputView and returns it to the
 * caller as the "price" extra. Each value change is multiplied by TIP_UNIT and clamped between
 * m_ValueMin and m_ValueMax before updateView redraws the price. The decide button is enabled only
 * when the price is within the gold on hand and between m_ValueLeast and m_ValueMax. onClickDecide
 * clamps once more and finishes with RESULT_OK.
 */
package com.valvirio.dqxtools_core.boardinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;

import lib.view.NumInputView;

import main.GlobalData;
import main.Util;

//--------------------------------
// 掲示板ランキング 賞品価格入力
//--------------------------------
public class BoardRankingRewardPriceInputActivity extends ActivityBase implements NumInputView.OnValueChangedListener {

    static
    {
        ActivityBasea.a();
    }

    /**
     * With 3 digits, the input goes up to 999, which becomes 99900 before clamping to m_ValueMax.
     */
    final static int TIP_PRICE_DIGIT_MAX = 3;        // 賞品価格入力の桁数（Max）
    final static long TIP_UNIT = 100;                 // 賞品価格入力可能単位

    long m_Value = 0;
    long m_ValueMin = 0;
    /**
     * The lowest price the decide button accepts is 100, while m_ValueMin (0) is only the clamping
     * floor; a price of 0 is shown but cannot be confirmed.
     */
    long m_ValueLeast = TIP_UNIT;        // 最低価格
    /**
     * Highest price: 100 × 100 = 10000.
     */
    long m_ValueMax = TIP_UNIT * 100;    // 最高価格

    //--------------------------------
    // onCreate
    //--------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (RebootCheck()) return;

        setSlideMenuEnabled(true);
        setBackEnabled(true);

        setContentView(R.layout.activity_reward_price_input);
        NumInputView numInputView = (NumInputView)this.findViewById(R.id.numInputView1);
        numInputView.setOnValueChangedListener(this);
        numInputView.setValueRangeMin(0);
        numInputView.setValueDigitMax(TIP_PRICE_DIGIT_MAX);

        createView();
    }

    //--------------------------------
    // onStart
    //--------------------------------
    @Override
    protected void onStart() {
        super.onStart();
        if (isRebootCheck()) return;
    }

    //--------------------------------
    // onDestroy
    //--------------------------------
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //--------------------------------
    // 数値変化時
    //--------------------------------
    @Override
    public void onValueChanged(int intValue, int decValue) {

        // The input is in units of 100; for example, 25 becomes 2500, and 150 becomes 15000, which
        // is then clamped to 10000.
        int temp_value = (int)(intValue * TIP_UNIT);

        // Both parts equal to 0 gives exactly 0; otherwise the scaled value is clamped into
        // [m_ValueMin, m_ValueMax].
        if(temp_value == m_ValueMin && decValue == m_ValueMin)
        {
            m_Value = m_ValueMin;
        }
        else
        {
            if (m_ValueMax < temp_value)
            {
                m_Value = m_ValueMax;
            }
            else if (m_ValueMin > temp_value)
            {
                m_Value = m_ValueMin;
            }
            else
            {
                m_Value = temp_value;
            }
        }

        updateView();
    }

    //--------------------------------
    // 画面更新
    //--------------------------------
    void updateView() {

        // 価格
        TextView textview = (TextView)findViewById(R.id.TextViewPrice);
        textview.setText(String.format(getString(R.string.boardranking032), Util.convertToNumberFormat(m_Value)));

        // The gold check comes first, so an unaffordable price disables the button even if it is
        // in range.
        if (GlobalData.inst().getMyGold() < m_Value)
        {
            // 所持金をこえたので価格設定不可
            findViewById(R.id.ButtonDecide).setEnabled(false);
        }
        else if (m_ValueLeast <= m_Value && m_Value <= m_ValueMax)
        {
            // 最低価格と最高価格の範囲内なのでOK
            findViewById(R.id.ButtonDecide).setEnabled(true);
        }
        else
        {
            // 最低価格をしたまわりまたは、最高価格をこえたので設定不可
            findViewById(R.id.ButtonDecide).setEnabled(false);
        }
    }

    //--------------------------------
    // 画面作成
    //--------------------------------
    void createView() {

        // ゴールド所持
        int myGold = GlobalData.inst().getMyGold();
        TextView textview = (TextView)findViewById(R.id.TextViewGold);
        textview.setText(String.format(getString(R.string.boardranking031), Util.convertToNumberFormat(myGold)));

        // 価格
        Bundle extras = getIntent().getExtras();
        // The starting price comes from the caller's "price" extra and is not clamped here, so an
        // out-of-range value only disables the decide button.
        m_Value = extras.getInt("price");
        textview = (TextView)findViewById(R.id.TextViewPrice);
        textview.setText(String.format(getString(R.string.boardranking032), Util.convertToNumberFormat(m_Value)));

        if (myGold < m_Value)
        {
            // 所持金をこえたので価格設定不可
            findViewById(R.id.ButtonDecide).setEnabled(false);
        }
        else if (m_ValueLeast <= m_Value && m_Value <= m_ValueMax)
        {
            // 最低価格と最高価格の範囲内なのでOK
            findViewById(R.id.ButtonDecide).setEnabled(true);
        }
        else
        {
            // 最低価格をしたまわりまたは、最高価格をこえたので設定不可
            findViewById(R.id.ButtonDecide).setEnabled(false);
        }
    }

    //--------------------------------
    // 終了
    //--------------------------------
    public void onClickDecide(View v) {

        if (setClicked(true) == false){
            long temp_value;

            temp_value = m_Value;

            // Clamps again so the returned price stays within 0 to 10000 even if m_Value was set
            // outside that range at start.
            if(m_ValueMax < temp_value)
            {
                temp_value = m_ValueMax;
            }

            if(m_ValueMin > temp_value)
            {
                temp_value = m_ValueMin;
            }

            Intent data = new Intent();
            data.putExtra("price", (int)temp_value);
            setResult(RESULT_OK, data);

            finish();
        }
    }
}
