/*
 * Dialog that lists each lottery result as its rank name and prize title, one result per line. The
 * caller supplies the list and an optional listener through the constructor, and onCreate builds
 * the text from them. OK dismisses the dialog and then reports BUTTON_POSITIVE to that listener.
 * The dialog cannot be cancelled, so OK is how the user closes it.
 */
package com.valvirio.dqxtools_core.lottery.special10;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.DialogBase;
import com.valvirio.dqxtools_core.lottery.Lottery;
import com.valvirio.dqxtools_core.lottery.Lottery.LotteryResult;

import java.util.List;

import main.Util;

/**
 * 特別抽選ランク別賞品表示ダイアログ
 *
 */
public class SpLottery10RankDialog extends DialogBase
{
	/** ランクリスト */
	private List<LotteryResult>				m_RankList				= null;
	/** OKボタンクリック処理 */
	private DialogInterface.OnClickListener	m_OnClickListener		= null;

	static
	{
		ActivityBasea.a();
	}

	/**
	 * コンストラクタ
	 * @param context		コンテキスト情報
	 * @param rankList		ランクリスト
	 * @param onClickListener	OKボタンを押したときの処理
	 */
	public SpLottery10RankDialog(Context context, List<LotteryResult> rankList, DialogInterface.OnClickListener onClickListener)
	{
		super(context);
		// The list is stored, not copied here, and read only when onCreate builds the text.
		m_RankList			= rankList;
		m_OnClickListener	= onClickListener;
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Dialog#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// タイトルなし、背景透過
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A ColorDrawable of 0 is fully transparent, so only the layout's own background shows.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));

		setContentView(R.layout.dialog_ranklist_sp10);

		// ランク別賞品表示
		String text = "";
		for (LotteryResult lotteryResult : m_RankList)
		{
			// A newline goes only between entries, so there is no trailing line break, and an
			// empty list shows empty text.
			if (text.length() > 0)
			{
				text += "\n";
			}
			// Rank and title are separated by a full-width space.
			text += Lottery.getRankName(lotteryResult.m_PrizeRank)+"　"+lotteryResult.m_PrizeTitle;
		}
		((TextView)findViewById(R.id.TextViewResult)).setText(text);

		// 標準ディスプレイではフォントサイズを下げる
		if (Util.isStandardDisplay(getWindow().getWindowManager()))
		{
			((TextView)findViewById(R.id.TextViewResult)).setTextSize(12);
		}

		findViewById(R.id.ButtonOk).setOnClickListener(new View.OnClickListener(){
			@Override public void onClick (View v)
			{
				// 閉じて
				SpLottery10RankDialog.this.dismiss();
				// 外でOKボタンを押したときの処理
				if (m_OnClickListener != null)
				{
					// The dialog is dismissed before the callback runs; a null listener simply
					// skips it.
					m_OnClickListener.onClick(SpLottery10RankDialog.this, DialogInterface.BUTTON_POSITIVE);
				}
			}});

		// キャンセルさせない
		setCancelable(false);
	}
}
