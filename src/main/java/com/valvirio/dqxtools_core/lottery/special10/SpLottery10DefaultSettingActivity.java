/*
 * Lists the ranks of a LandPrizeData taken from the "prizeData" intent extra, one row per rank
 * built by Lottery.createSpPrizeLayout. Tapping a row opens
 * SpLottery10DefaultSettingDetailActivity with that rank's data. When the detail screen returns
 * RESULT_OK, the list is rebuilt so the new default prize is shown.
 */
package com.valvirio.dqxtools_core.lottery.special10;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.lottery.Lottery;

import main.Util;

//------------------------------------------------------------------------------
// デフォルト設定　トップ
//------------------------------------------------------------------------------

public class SpLottery10DefaultSettingActivity extends ActivityBase {
    static {
        ActivityBasea.a();
    }

    /**
     * Ties the detail-screen request in onClickPrize to its result in onActivityResult.
     */
    private static final int REQUEST_CODE_DEFAULT_SETTING_DETAIL = 1;

    /**
     * Comes from the intent extra and stays null when the intent has no extras.
     */
    private Lottery.LandPrizeData m_LandPrizeData = null;

    /** 画面作成 */
    private void createView() {
        // タイトル
        ((TextView)findViewById(R.id.TextViewTitle)).setText(getString(R.string.lottery371));

        // テーブル
        ViewGroup tableLayout = (ViewGroup)findViewById(R.id.TableLayoutList);
        // Rows are cleared first because createView also runs again after each accepted detail
        // result.
        tableLayout.removeAllViews();
        for (Lottery.RankData rankData : m_LandPrizeData.m_RankList) {
            // The row's click listener forwards to onClickPrize, which reads the RankData tag from
            // the clicked view.
            View tableRow = Lottery.createSpPrizeLayout(this, rankData, true, true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickPrize(v);
                }
            });

            tableLayout.addView(tableRow);
        }

        Util.setStripeBackground(tableLayout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // OK
            switch (requestCode) {
            // Only RESULT_OK rebuilds the list; the detail screen returns RESULT_CANCELED when the
            // current prize is tapped again, and that changes nothing here.
            case REQUEST_CODE_DEFAULT_SETTING_DETAIL:
                // デフォルト商品変更
                createView();
                break;
            }
        }
    }

    /** クリックイベント */
    public void onClickPrize(View v) {
        // setClicked returning true means a click is already being handled, so only one detail
        // screen opens.
        if (setClicked(true)) {
            // 連打抑止
            return;
        }

        // ランク情報
        Lottery.RankData rankData = (Lottery.RankData)v.getTag();

        // ランクデータを渡しデフォルト商品設定を変更する
        Intent intent = new Intent(this, SpLottery10DefaultSettingDetailActivity.class);
        intent.putExtra("rankData", rankData);
        startActivityForResult(intent, REQUEST_CODE_DEFAULT_SETTING_DETAIL);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (RebootCheck()) {
            return;
        }

        // 戻るボタン有効
        setBackEnabled(true);

        // 前の画面から引き継ぎ
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            m_LandPrizeData = (Lottery.LandPrizeData)bundle.getSerializable("prizeData");
        }

        // データセット
        setContentView(R.layout.activity_splottery10_default_setting);
        createView();
    }
}
