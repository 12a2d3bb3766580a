/*
 * Lists the prizes of one lottery result and returns the chosen one to the caller. onCreate reads
 * the result and the default web item id from the intent, sets the title and message from the
 * rank, then builds one row per prize. Tapping a row, or pressing OK in a prize's photo dialog,
 * goes through onPrizeSelected, which returns the result's index and the prize and closes the
 * screen. The default prize is shown in yellow.
 */
package com.valvirio.dqxtools_core.lottery.special10;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.PhotoDialog;
import com.valvirio.dqxtools_core.lottery.Lottery;
import com.valvirio.dqxtools_core.lottery.Lottery.LotteryResult;
import com.valvirio.dqxtools_core.lottery.Lottery.PrizeData;

import java.util.List;

import lib.view.UrlImageView;

import main.Util;
import main.Util.FontColor;

/**
 * 賞品選択画面
 *
 */
public class SpLottery10SelectPrizeActivity extends ActivityBase
{
	/** ランク別結果 */
	private LotteryResult	m_LotteryResult		= null;
	/** デフォルト選択された賞品のWEBアイテムID */
	private String			m_DefaultWebItemId	= "";

	static
	{
		ActivityBasea.a();
	}

	/**
	 * 賞品選択
	 * @param prizeData
	 */
	private void onPrizeSelected (PrizeData prizeData)
	{
		// The caller matches this index against m_Index in its own list to find which rank to
		// update.
		Intent intent = new Intent();
		intent.putExtra("index", m_LotteryResult.m_Index);
		// The prize goes back as a serializable extra; the caller reads it with getSerializable.
		intent.putExtra("prize", prizeData);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 賞品リスト設定
	 * @param prizeList
	 */
	@SuppressLint("InflateParams")
	private void setPrizeList (List<PrizeData> prizeList)
	{
		// 表示クリア
		ViewGroup viewGroup = (ViewGroup)findViewById(R.id.TableLayoutPrize);
		// Existing rows are cleared so the list is never shown twice.
		viewGroup.removeAllViews();

		// 賞品選択押したときの処理
		OnClickListener onClickListener = new OnClickListener(){
			@Override public void onClick (View v)
			{
				// すぐクリック対策
				if (setClicked(true) == false)
				{
					PrizeData prizeData = (PrizeData)v.getTag();

					// OK押す
					onPrizeSelected(prizeData);
				}
			}
		};

		// 賞品ごとのボタン
		for (final PrizeData prizeData : prizeList)
		{
			View view = getLayoutInflater().inflate(R.layout.table_lottery_prize, null);
			view.setTag(prizeData);

			UrlImageView        imageView	= (UrlImageView)view.findViewById(R.id.UrlImageView);
			TextView            textView	= (TextView)view.findViewById(R.id.TextViewPrizeName);
			View                cameraView	= view.findViewById(R.id.ImageViewCamera);

			imageView.setUrlImage(prizeData.m_IconUrl);
			// Computed once and also used as the photo dialog's title.
			final String prizeNameWithNum = Lottery.getPrizeName(prizeData.m_ItemName, prizeData.m_StackCount);
			textView.setText(prizeNameWithNum);
			// m_DefaultWebItemId is never null after onCreate, and an empty id marks no prize as
			// default unless a prize's own id is empty.
			if (prizeData.m_WebItemId.equals(m_DefaultWebItemId))
			{
				Util.setFontColor(textView, FontColor.YELLOW);
			}

			if (prizeData.hasPhoto())
			{
				// 写真ありなら、カメラ表示
				cameraView.setVisibility(View.VISIBLE);
				// The camera has its own listener, so tapping it opens the photos instead of
				// selecting the prize straight away.
				cameraView.setOnClickListener(new OnClickListener(){
					@Override public void onClick (View v)
					{
						if (setClicked(true) == false)
						{
							// 写真ダイアログ
							PhotoDialog photoDialog = new PhotoDialog(SpLottery10SelectPrizeActivity.this,
								prizeData.m_HousingIconUrlList,
								new DialogInterface.OnClickListener(){
									@Override public void onClick (DialogInterface dialog, int which)
									{
										// Only the dialog's positive button selects the prize; any
										// other button leaves the user on this screen.
										if (which == DialogInterface.BUTTON_POSITIVE)
										{
											// OK押す
											onPrizeSelected(prizeData);
										}
									}},
								prizeNameWithNum, "", prizeData.m_Web3dUrl);
							photoDialog.show();
						}
					}});
			}
			else
			{
				// INVISIBLE keeps the camera's space so names line up across rows.
				cameraView.setVisibility(View.INVISIBLE);
			}

			view.setOnClickListener(onClickListener);

			viewGroup.addView(view);
		}

		// 色付け
		Util.setStripeBackground(viewGroup);
	}

	/**
	 * ランク名設定
	 * @param prizeRank
	 */
	private void setRankName (int prizeRank)
	{
		String rankName			= Lottery.getRankName(prizeRank);
		// The rank name is inserted as a format argument into both the title string and the
		// message string.
		String titlePrizeText	= getString(R.string.lottery065, rankName);;

		// タイトル
		TextView titleTextView = (TextView)findViewById(R.id.TextViewTitlePrize);
		titleTextView.setText(titlePrizeText);

		String messageText = getString(R.string.lottery345, rankName);

		// メッセージ
		TextView messageTextView = (TextView)findViewById(R.id.TextViewMessage);
		messageTextView.setText(messageText);
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// 再起動チェック
		if (RebootCheck() == false)
		{
			// 画面表示
			setContentView(R.layout.activity_lottery_get_prize);
			// キャプション設定
			((TextView)findViewById(R.id.TextViewCaption)).setText(R.string.menu08e);

			// 前画面から必要なデータを取得
			Bundle extras = getIntent().getExtras();
			if (extras != null)
			{
				m_LotteryResult		 = (LotteryResult)extras.getSerializable("lotteryResult");
				m_DefaultWebItemId = extras.getString("defaultWebItemId");
			}
			// An intent without this extra gives null here, which is replaced so the comparisons
			// in setPrizeList have a non-null id.
			if (m_DefaultWebItemId == null) m_DefaultWebItemId = "";

			// ランク名表示
			setRankName(m_LotteryResult.m_PrizeRank);

			// 賞品リスト設定
			setPrizeList(m_LotteryResult.m_PrizeList);
		}
	}
}
