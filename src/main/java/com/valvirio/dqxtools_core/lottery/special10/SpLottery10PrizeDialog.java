/*
 * Modal dialog that lists lottery results, one line per rank, showing the selected prize's name or
 * else the rank title. The special flag chooses between two layouts. The back key cannot close it,
 * and OK dismisses it before calling the listener with BUTTON_POSITIVE.
 */
package com.valvirio.dqxtools_core.lottery.special10;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.DialogBase;
import com.valvirio.dqxtools_core.lottery.Lottery;

import java.util.List;

import main.Util;

/**
 * プレゼント抽選10[ランクリストダイアログ]
 */
public class SpLottery10PrizeDialog extends DialogBase {
	//******************************************************************************
	// メンバー変数
	//******************************************************************************
	private DialogInterface.OnClickListener	m_OnClickListener = null;
	private List< Lottery.LotteryResult > m_RankList = null;
	/**
	 * Chooses the prize-list layout when true and the rank-list layout when false.
	 */
	private Boolean m_IsSpecial = false;

	static {
		ActivityBasea.a();
	}

	//******************************************************************************
	// コンストラクタ
	//******************************************************************************
	public SpLottery10PrizeDialog( Context context, List< Lottery.LotteryResult > list, boolean isSpecial, DialogInterface.OnClickListener listener )
	{
		super( context );
		m_RankList = list;
		m_IsSpecial = isSpecial;
		m_OnClickListener = listener;
	}

	//******************************************************************************
	// イベントハンドラ
	//******************************************************************************
	@Override
    public void onCreate( Bundle savedInstanceState )
	{
        super.onCreate( savedInstanceState );
		// The window feature has to be requested before setContentView, or Android rejects it.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		// A transparent window background lets only the layout's own background show.
		getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
		setContentView( m_IsSpecial ? R.layout.dialog_prizelist_sp10 : R.layout.dialog_ranklist_sp10 );

		// 景品リストの設定
		String strResult = "";
		for ( Lottery.LotteryResult r : m_RankList ) {
			if( strResult.length() > 0) strResult += "\n";
			Lottery.PrizeData prizseData = r.getSelectedPrizseData();
			// A result with no selected prize shows its rank title instead.
			if( prizseData != null ){
				strResult += Lottery.getRankName( r.m_PrizeRank ) + "　" + prizseData.getPrizeName();
			} else {
				strResult += Lottery.getRankName( r.m_PrizeRank ) + "　" + r.m_PrizeTitle;
			}
		}
		((TextView)findViewById( R.id.TextViewResult ) ).setText( strResult );

		// 表示倍率が標準の場合、テキストサイズを下げる
		if( Util.isStandardDisplay( getWindow().getWindowManager() )){
			((TextView)findViewById( R.id.TextViewResult ) ).setTextSize( 14 );
		}

		((TextView)findViewById( R.id.TextViewMessage ) ).setText( R.string.lottery365 );

		// OKボタンが押された
		findViewById( R.id.ButtonOk ).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View view ) {
				// ダイアログを閉じる
				dismiss();

				// コールバック
				if( m_OnClickListener != null ) m_OnClickListener.onClick( SpLottery10PrizeDialog.this, DialogInterface.BUTTON_POSITIVE );
			}
		});

		setCancelable( false );	// BackKeyでダイアログを抜けるのを禁止
	}
}
