/*
 * Shows one continent's lottery ranks as rows, built from the continent and prize data passed in
 * the intent. Tapping a rank opens the detail screen with the continent and that rank's data. When
 * the detail screen returns RESULT_OK, createView rebuilds the list so the changed default prize
 * shows.
 */
package com.valvirio.dqxtools_core.lottery.normal10;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.lottery.Lottery;

import main.Data;
import main.Util;

/**
 * 抽選デフォルト設定を行う大陸単位のアクティビティです。
 *
 */
public class Lottery10DefaultSettingActivity extends ActivityBase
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
	 * 賞品を押した時に呼び出されます.
	 *
	 */
	public void onClickPrize(View view)
	{
		// Stops here when setClicked(true) returns true. Otherwise the clicked view's tag is cast
		// to Lottery.RankData and sent with the continent to the detail screen.
		if( setClicked(true) ) return;
		Lottery.RankData rankData = (Lottery.RankData) view.getTag();
		Intent intent = new Intent(this, Lottery10DefaultSettingDetailActivity.class);
		intent.putExtra("mainland", m_ContinentData);
		intent.putExtra("rankData", rankData);
		startActivityForResult(intent, REQUEST_CODE_DEFAULT_SETTING_DETAIL);
	}

	// ---------------------------------------------------------------------------
	/**
	 * アクティビティ終了時に呼び出されます.
	 *
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// ----------------------------------------------------------
		// 処理実行
		// ----------------------------------------------------------
		super.onActivityResult(requestCode, resultCode, data);

		// ----------------------------------------------------------
		// 例外
		// ----------------------------------------------------------
		if( resultCode != RESULT_OK )
		{
			return;
		}

		// Only RESULT_OK rebuilds the list. The detail screen returns OK after a clear or a
		// selection, and RESULT_CANCELED when an already checked prize is tapped again.
		switch( requestCode )
		{
			case REQUEST_CODE_DEFAULT_SETTING_DETAIL:
			{
				createView();
				break;
			}
		}
	}

	/**
	 * Request code for the detail screen, plus the continent and its prize data read from the
	 * "mainland" and "prizeData" extras in onCreate.
	 */
	private static final int		REQUEST_CODE_DEFAULT_SETTING_DETAIL = 1;				// デフォルト設定詳細
	private Data.ContinentData		m_ContinentData = null;									// 大陸データ
	private Lottery.LandPrizeData	m_LandPrizeData = null;									// 賞品データ

	// ---------------------------------------------------------------------------
	/**
	 * 画面を生成します.
	 *
	 */
	private void createView()
	{
		// ----------------------------------------------------------
		// タイトル
		// ----------------------------------------------------------
		((TextView) findViewById(R.id.TextViewTitle)).setText(getString(R.string.lottery271, m_ContinentData.m_Name));

		// ----------------------------------------------------------
		// 一覧
		// ----------------------------------------------------------
		ViewGroup layout = (ViewGroup) findViewById(R.id.TableLayoutList);
		// The rows are cleared first because createView runs again after each OK detail result.
		layout.removeAllViews();
		for( Lottery.RankData rankData : m_LandPrizeData.m_RankList )
		{
			// Each rank row gets a listener that forwards the tapped view to onClickPrize.
			View rankView = Lottery.createPrizeLayout(this, rankData, false, m_ContinentData, true,
					new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								onClickPrize(view);
							}
						}
					);
			layout.addView(rankView);
		}

		Util.setStripeBackground(layout);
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
		// Both fields are filled only when the intent carries extras; the title and list then read
		// them in createView.
		if( bundle != null )
		{
			m_ContinentData = (Data.ContinentData) bundle.getSerializable("mainland");
			m_LandPrizeData = (Lottery.LandPrizeData) bundle.getSerializable("prizeData");
		}

        // ----------------------------------------------------------
        // 画面定義
        // ----------------------------------------------------------
		setContentView(R.layout.activity_lottery10_default_setting);

		// ----------------------------------------------------------
		// 画面生成
		// ----------------------------------------------------------
		createView();
    }
}
