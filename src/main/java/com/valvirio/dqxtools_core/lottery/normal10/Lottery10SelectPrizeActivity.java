/*
 * Lets the user pick one prize from a single lottery result passed in the launching intent. The
 * rank name fills the title and message. One table row is built per prize with its icon, its name
 * and, when it has photos, a camera icon. The row whose web item id equals the supplied default is
 * drawn in yellow. Tapping a row, or confirming inside the photo dialog, returns RESULT_OK with
 * the result's index and the chosen prize, then closes the screen. Every click first goes through
 * setClicked(true), and is dropped when that returns true.
 */
package com.valvirio.dqxtools_core.lottery.normal10;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.valvirio.dqxtools_core.lottery.Lottery.LotteryResult;
import com.valvirio.dqxtools_core.lottery.Lottery.PrizeData;

import java.util.List;

import lib.view.UrlImageView;

import main.Util;

public class Lottery10SelectPrizeActivity extends ActivityBase {

	/**
	 * Comes from the "lotteryResult" extra. Both setup methods and the returned "index" read it.
	 */
	private LotteryResult m_LotteryResult = null;
	private String m_DefaultWebItemId = "";

	static {
		ActivityBasea.a();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When RebootCheck reports true, layout and data setup are skipped entirely.
		if (RebootCheck()) {
			return;
		}

		setContentView(R.layout.activity_lottery_get_prize);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			m_LotteryResult = (LotteryResult) bundle.getSerializable("lotteryResult");
			m_DefaultWebItemId = bundle.getString("defaultWebItemId");
		}

		// Bundle.getString gives null for an absent key. It is normalised to an empty string here.
		if (m_DefaultWebItemId == null) {
			m_DefaultWebItemId = "";
		}

		// Both calls read the result taken from the extras above.
		setRankName(m_LotteryResult.m_PrizeRank);
		setPrizeList(m_LotteryResult.m_PrizeList);
	}

	@SuppressLint("InflateParams")
	private void setPrizeList(List<PrizeData> prizeList) {

		ViewGroup prizeTable = (ViewGroup) findViewById(R.id.TableLayoutPrize);
		// Clearing first keeps rows from piling up if the table is rebuilt.
		prizeTable.removeAllViews();

		// A single listener is shared by every row. It finds its prize through the tag each row
		// receives below.
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A true return means a click is already being handled, so repeated taps cannot
				// select twice.
				if (setClicked(true)) {
					return;
				}

				PrizeData prize = (PrizeData) v.getTag();
				onPrizeSelected(prize);
			}
		};
		for (final PrizeData prize : prizeList) {
			View giftView = getLayoutInflater().inflate(R.layout.table_lottery_prize, null);
			giftView.setTag(prize);

			UrlImageView iconImageView = (UrlImageView) giftView.findViewById(R.id.UrlImageView);
			TextView prizeNameTextView = (TextView) giftView.findViewById(R.id.TextViewPrizeName);
			View mCameraIcon = giftView.findViewById(R.id.ImageViewCamera);

			iconImageView.setUrlImage(prize.m_IconUrl);

			// The displayed name combines item name and stack count, and the photo dialog reuses
			// it as its caption.
			final String prizeName = Lottery.getPrizeName(prize.m_ItemName, prize.m_StackCount);

			prizeNameTextView.setText(prizeName);

			// Highlights the prize whose web item id matches the default id passed by the caller.
			if (prize.m_WebItemId.equals(m_DefaultWebItemId)) {
				Util.setFontColor(prizeNameTextView, Util.FontColor.YELLOW);
			}

			if (prize.hasPhoto()) {
				mCameraIcon.setVisibility(View.VISIBLE);

				// The camera icon opens the photo dialog with this prize's housing images and 3D
				// URL. Its positive button selects the same prize as tapping the row.
				mCameraIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (setClicked(true)) {
							return;
						}

						PhotoDialog dialog = new PhotoDialog(Lottery10SelectPrizeActivity.this, prize.m_HousingIconUrlList, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {
									onPrizeSelected(prize);
								}
							}
						}, prizeName, "", prize.m_Web3dUrl);
						dialog.show();
					}
				});
			} else {

				// 必ず配置
				mCameraIcon.setVisibility(View.INVISIBLE);
			}
			giftView.setOnClickListener(onClickListener);
			prizeTable.addView(giftView);
		}

		Util.setStripeBackground(prizeTable);
	}

	/**
	 * The same rank name is formatted into two string resources, one for the title and one for the
	 * message.
	 */
	private void setRankName(int rank) {
		String rankName = Lottery.getRankName(rank);
		String titleFormat = getString(R.string.lottery065, rankName);
		TextView titleTextView = (TextView) findViewById(R.id.TextViewTitlePrize);
		titleTextView.setText(titleFormat);

		String message = getString(R.string.lottery245, rankName);
		TextView messageTextView = (TextView) findViewById(R.id.TextViewMessage);
		messageTextView.setText(message);
	}

	/**
	 * Sends the chosen prize back to the caller together with the lottery result's own index, so
	 * the caller can tell which result the pick belongs to. The screen then finishes.
	 */
	private void onPrizeSelected(final PrizeData prizeData) {

		final Intent result = new Intent();
		result.putExtra("index", m_LotteryResult.m_Index);
		result.putExtra("prize", prizeData);
		setResult(Activity.RESULT_OK, result);
		finish();
	}
}
