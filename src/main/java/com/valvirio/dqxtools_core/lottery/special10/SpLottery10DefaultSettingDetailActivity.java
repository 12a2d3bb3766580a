/*
 * Lets the player pick or clear the default prize for one lottery rank. The RankData arrives as
 * the "rankData" intent extra, and each of its prizes becomes a radio button. The button matching
 * the stored default web item id starts checked. Choosing a prize, either from the radio group or
 * from the photo dialog's positive button, stores and saves that prize's web item id for the rank.
 * Clearing removes the rank's default. Both paths finish with RESULT_OK so the caller redraws;
 * tapping the already-checked button finishes with RESULT_CANCELED instead.
 */
package com.valvirio.dqxtools_core.lottery.special10;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.PhotoDialog;
import com.valvirio.dqxtools_core.lottery.Lottery;

import lib.view.FlowerRadioButton;
import lib.view.FlowerRadioButtonLotteryPrize;
import lib.view.FlowerRadioGroup;

import main.GlobalData;
import main.Util;

//------------------------------------------------------------------------------
// デフォルト設定　変更
//------------------------------------------------------------------------------

public class SpLottery10DefaultSettingDetailActivity extends ActivityBase {
    static {
        ActivityBasea.a();
    }

    /**
     * Taken from the intent extra in onCreate; createView reads its rank and prize list.
     */
    private Lottery.RankData m_RankData = null;

    /** 画面作成 */
    @SuppressLint("InflateParams")
    private void createView() {
        // デフォルト設定済みのアイテム番号を取得
        String defaultWebId = Lottery.getSpDefaultPrize(m_RankData.m_Rank);

        // タイトル
        ((TextView)findViewById(R.id.TextViewTitle)).setText(getString(R.string.lottery373, Lottery.getRankName(m_RankData.m_Rank)));

        // 景品選択
        FlowerRadioGroup radioGroup = (FlowerRadioGroup)findViewById(R.id.FlowerRadioGroupPrize);
        radioGroup.removeAllViews();
        for (final Lottery.PrizeData prizeData : m_RankData.m_PrizeList) {
            // ボタン
            FlowerRadioButtonLotteryPrize radioButton = (FlowerRadioButtonLotteryPrize)getLayoutInflater().inflate(R.layout.layout_radio_button_lottery_prize, null);
            // The tag holds the prize so the checked-change listener can recover it from the
            // button.
            radioButton.setTag(prizeData);
            radioButton.setPrizeData(prizeData);
            // The camera icon appears only when the prize has a housing icon URL. Its photo
            // dialog's positive button also selects the prize, which finishes this screen.
            if (prizeData.m_HousingIconUrl.length() > 0) {
                radioButton.findViewById(R.id.ImageViewCamera).setVisibility(View.VISIBLE);
                radioButton.findViewById(R.id.ImageViewCamera).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (setClicked(true)) {
                            // 連打抑止
                            return;
                        }

                        // モーダルダイアログ
                        new PhotoDialog(SpLottery10DefaultSettingDetailActivity.this, prizeData.m_HousingIconUrlList, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    // デフォルト景品を変更する
                                    onSelectPrize(prizeData);
                                }
                            }
                        }, prizeData.getPrizeName(), "", prizeData.m_Web3dUrl).show();
                    }
                });
            } else {
                radioButton.findViewById(R.id.ImageViewCamera).setVisibility(View.GONE);
            }
            radioGroup.addView(radioButton, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // 選択済み
            if ((defaultWebId != null) && defaultWebId.equals(prizeData.m_WebItemId)) {
                // The checked-change listener is not installed until setRadioGroupCallback runs
                // after this loop, so this initial check cannot reach onSelectPrize and close the
                // screen.
                radioGroup.check(radioButton.getId());
            }
        }

        Util.setStripeBackground(radioGroup);

        // クリアボタン
        if (defaultWebId != null) {
            // Clearing is offered only when a default exists for this rank.
            findViewById(R.id.ButtonClear).setEnabled(true);
        } else {
            findViewById(R.id.ButtonClear).setEnabled(false);
        }

        // コールバック設定
        setRadioGroupCallback(radioGroup);
    }

    /** コールバック設定 */
    private void setRadioGroupCallback(FlowerRadioGroup radioGroup) {
        // ボタンが変更されたとき
        radioGroup.setOnCheckedChangeListener(new FlowerRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(FlowerRadioGroup radioGroup, int buttonId) {
                // buttonId is looked up across the whole activity, and its tag is the PrizeData
                // set when the button was built.
                FlowerRadioButtonLotteryPrize prizeRadioButton = (FlowerRadioButtonLotteryPrize)findViewById(buttonId);
                Lottery.PrizeData prizeData = (Lottery.PrizeData)prizeRadioButton.getTag();

                // デフォルト景品を変更する
                onSelectPrize(prizeData);
            }
        });

        // 再選択時
        radioGroup.setOnReselectedListener(new FlowerRadioGroup.OnReselectedListener() {
            @Override
            public void onReselected(FlowerRadioButton button) {
                // 戻る
                Intent intent = new Intent();
                // Tapping the already-checked prize leaves the default unchanged and returns
                // RESULT_CANCELED, so the list screen is not rebuilt.
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
    }

    /** クリックイベント */
    public void onClickClear(View v) {
        // setClicked returning true means a click is already being handled, so repeated taps are
        // ignored.
        if (setClicked(true)) {
            // 連打抑止
            return;
        }

        // デフォルト設定を解除する
        Lottery.clearSpDefaultPrize(m_RankData.m_Rank);
        // The rank's default is removed in memory first and then saved through GlobalData.
        GlobalData.inst().saveSpDefaultPrizeData(this);

        // 前の画面へ戻る
        Intent intent = new Intent();
        // RESULT_OK makes the list screen rebuild and show the cleared rank.
        setResult(RESULT_OK, intent);
        finish();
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
            // With no extras, m_RankData stays null.
            m_RankData = (Lottery.RankData)bundle.getSerializable("rankData");
        }

        // データセット
        setContentView(R.layout.activity_splottery10_default_setting_detail);
        createView();
    }

    /** 景品を選択した際の処理 */
    public void onSelectPrize(Lottery.PrizeData prizeData) {
        // デフォルト設定を登録する
        Lottery.setSpDefaultPrize(m_RankData.m_Rank, prizeData.m_WebItemId);
        GlobalData.inst().saveSpDefaultPrizeData(this);

        // 前の画面へ戻る
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }
}
