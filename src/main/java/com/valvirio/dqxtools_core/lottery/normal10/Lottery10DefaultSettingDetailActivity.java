/*
 * Lists the prizes of one rank as radio buttons and checks the one stored as this continent's
 * default. Choosing a prize, either by its radio or by the positive button of its photo dialog,
 * stores its web item id with Lottery.setDefaultPrize. It then saves GlobalData and finishes with
 * RESULT_OK. The clear button removes the default the same way. Tapping the already checked radio
 * finishes with RESULT_CANCELED, which makes the caller skip its rebuild.
 */
package com.valvirio.dqxtools_core.lottery.normal10;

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

import main.Data;
import main.GlobalData;
import main.Util;

/**
 * ランク単位で抽選のデフォルト賞品を設定するアクティビティです。
 *
 */
public class Lottery10DefaultSettingDetailActivity extends ActivityBase
{
	static
	{
		ActivityBasea.a();
	}

	// ===========================================================================
	// ボタン処理
	// ===========================================================================
	// ---------------------------------------------------------------------------
	/**
	 * クリアボタンを押した時に呼び出されます.
	 *
	 */
	public void onClickClear(View view)
	{
		if( setClicked(true) ) return;
		// Removes this continent's default for the rank and persists the change before returning
		// OK, so the caller's rebuild shows the cleared state.
		Lottery.clearDefaultPrize(m_ContinentData.m_Index, m_RankData.m_Rank);
		GlobalData.inst().saveDefaultPrizeData(this);

		Intent intent =  new Intent();
        setResult(RESULT_OK, intent);
		finish();
	}

	// ---------------------------------------------------------------------------
	/**
	 * 賞品を選択した時に呼び出されます.
	 *
	 */
	public void onSelectPrize(Lottery.PrizeData prizeData)
	{
		// Stores the prize's m_WebItemId as the default for the continent index and rank, persists
		// it, and returns OK.
		Lottery.setDefaultPrize(m_ContinentData.m_Index, m_RankData.m_Rank, prizeData.m_WebItemId);
		GlobalData.inst().saveDefaultPrizeData(this);

		Intent intent =  new Intent();
        setResult(RESULT_OK, intent);
		finish();
	}

	// ===========================================================================
	// 変数
	// ===========================================================================
	private Data.ContinentData		m_ContinentData = null;									// 大陸データ
	private Lottery.RankData		m_RankData = null;										// ランクデータ

	// ---------------------------------------------------------------------------
	/**
	 * 画面を生成します.
	 *
	 */
	@SuppressLint("InflateParams")
	private void createView()
	{
		// ----------------------------------------------------------
		// デフォルト賞品
		// ----------------------------------------------------------
		String prizeId = Lottery.getDefaultPrize(m_ContinentData, m_RankData.m_Rank);

		// ----------------------------------------------------------
		// タイトル
		// ----------------------------------------------------------
		((TextView) findViewById(R.id.TextViewTitle)).setText(getString(R.string.lottery273, Lottery.getRankName(m_RankData.m_Rank)));

		// ----------------------------------------------------------
		// 一覧
		// ----------------------------------------------------------
		FlowerRadioGroup prizeOptionGroup = (FlowerRadioGroup) findViewById(R.id.FlowerRadioGroupPrize);
		// The group is cleared before adding radios so a rebuild does not duplicate them.
		prizeOptionGroup.removeAllViews();
		for( final Lottery.PrizeData prize : m_RankData.m_PrizeList )
		{
			FlowerRadioButtonLotteryPrize radio = (FlowerRadioButtonLotteryPrize) getLayoutInflater().inflate(R.layout.layout_radio_button_lottery_prize, null);
			// The tag holds the prize so that onCheckedChanged can recover it from the checked
			// radio.
			radio.setTag(prize);
			radio.setPrizeData(prize);
			// The camera icon is shown only when the prize has a housing icon URL. Its dialog
			// receives the URL list, the prize name and the 3D URL, and its positive button
			// selects the prize directly without checking the radio.
			if( prize.m_HousingIconUrl.length() > 0 )
			{
				radio.findViewById(R.id.ImageViewCamera).setVisibility(View.VISIBLE);
				radio.findViewById(R.id.ImageViewCamera).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						// Stops here when setClicked(true) returns true.
						if( setClicked(true) ) return;
						new PhotoDialog(
								Lottery10DefaultSettingDetailActivity.this,
								prize.m_HousingIconUrlList,
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										// Only the positive button selects the prize; any other
										// button just closes the dialog.
										if( which == DialogInterface.BUTTON_POSITIVE )
										{
											onSelectPrize(prize);
										}
									}
								},
								prize.getPrizeName(),
								"",
								prize.m_Web3dUrl
								).show();
					}
				});
			}
			else
			{
				radio.findViewById(R.id.ImageViewCamera).setVisibility(View.GONE);
			}
			prizeOptionGroup.addView(radio, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			// ----------------------------------------------------------
			// デフォルト選択
			// ----------------------------------------------------------
			if( prizeId != null )
			{
				// The radio matching the stored default is pre-checked, and a null prizeId checks
				// none. This runs before setRadioGroupCallback installs the listener, so the
				// initial check does not select the prize and finish.
				if( prizeId.equals(prize.m_WebItemId) )
				{
					prizeOptionGroup.check(radio.getId());
				}
			}
		}
		Util.setStripeBackground(prizeOptionGroup);

		// ----------------------------------------------------------
		// クリアボタン
		// ----------------------------------------------------------
		if( prizeId != null )
		{
			// Clear is enabled only when a default exists for this rank.
			findViewById(R.id.ButtonClear).setEnabled(true);
		}
		else
		{
			findViewById(R.id.ButtonClear).setEnabled(false);
		}

		// ----------------------------------------------------------
		// ラジオボタン呼び出しを行う
		// ----------------------------------------------------------
		setRadioGroupCallback(prizeOptionGroup);
	}
	// ---------------------------------------------------------------------------
	/**
	 *   ラジオボタン呼び出しを設定する。
	 *
	 * @param container 管理クラス
	 */
	private void setRadioGroupCallback(FlowerRadioGroup container)
	{
		container.setOnCheckedChangeListener(new FlowerRadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(FlowerRadioGroup group, int checkedId)
			{
				// The checked id is used to find the radio and read its PrizeData tag. Checking
				// any radio therefore saves it as the default and closes the screen at once.
				FlowerRadioButtonLotteryPrize radio = (FlowerRadioButtonLotteryPrize) findViewById(checkedId);
				Lottery.PrizeData prize = (Lottery.PrizeData) radio.getTag();
				onSelectPrize(prize);
			} // onCheckedChanged
		} );

		// ---------------------------------------------------------------------------
		// 選択済ラジオボタンをタッチした時の処理
		// ---------------------------------------------------------------------------
		container.setOnReselectedListener(new FlowerRadioGroup.OnReselectedListener()
		{
			@Override
			public void onReselected(FlowerRadioButton radio)
			{
				// Tapping the radio that is already checked leaves the stored default unchanged
				// and returns RESULT_CANCELED.
				Intent intent =  new Intent();
		        setResult(RESULT_CANCELED, intent);
				finish();
			} // onReselected
		} );
	}

	// ---------------------------------------------------------------------------
    /**
     * 活動が開始されたときに呼び出されます。
     * @param		savedInstanceState		ステート情報
     */
	@Override
    public void onCreate( Bundle savedInstanceState )
    {
        // ----------------------------------------------------------
        // システム定義
        // ----------------------------------------------------------
		super.onCreate(savedInstanceState);

        // ----------------------------------------------------------
		// 画面再起動チェック
        // ----------------------------------------------------------
        if( RebootCheck() )
        {
            // When RebootCheck() is true, onCreate stops before the extras, the layout and
            // createView.
            return;
        }

        // ----------------------------------------------------------
        // 変数初期化
        // ----------------------------------------------------------
		setBackEnabled(true);

		// ----------------------------------------------------------
		// 入力データ
		// ----------------------------------------------------------
		Bundle bundle = getIntent().getExtras();
		// The continent and rank come from the "mainland" and "rankData" extras. Both are read by
		// createView and the select and clear handlers.
		if( bundle != null )
		{
			m_ContinentData = (Data.ContinentData) bundle.getSerializable("mainland");
			m_RankData = (Lottery.RankData) bundle.getSerializable("rankData");
		}

        // ----------------------------------------------------------
        // 画面定義
        // ----------------------------------------------------------
		setContentView(R.layout.activity_lottery10_default_setting_detail);

		// ----------------------------------------------------------
		// 画面生成
		// ----------------------------------------------------------
		createView();
    }
}
