/*
 * Shows one row per lottery result and lets the user pick a prize for every rank that offers more
 * than one, then returns the whole list to the caller. onCreate reads the list from the intent and
 * calls createView, which rebuilds the rows and refreshes the decide button. Tapping a row opens
 * SpLottery10SelectPrizeActivity for that result. onActivityResult writes the returned choice into
 * m_LotteryResultList and rebuilds the screen. The back button is disabled, so onClickDecide,
 * which sends the list back, is the way out of this screen.
 */
package com.valvirio.dqxtools_core.lottery.special10;

import android.annotation.SuppressLint;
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

import java.util.ArrayList;

import lib.view.UrlImageView;

import main.Util;
import main.Util.FontColor;

/**
 * 特別抽選賞品選択画面
 *
 */
public class SpLottery10PrizeListActivity extends ActivityBase {

	/** 結果リスト */
	private ArrayList<LotteryResult> m_LotteryResultList = null;

	/** 賞品選択画面 結果受け取り */
	private static final int REQUEST_CODE_SELECT_PRIZE = 1;

	static
	{
		ActivityBasea.a();
	}

	/**
	 * 賞品選択テーブル追加
	 */
	@SuppressLint("InflateParams")
	private void addTable (ViewGroup viewGroup, LotteryResult lotteryResult)
	{
		// Inflated without a parent; the row is attached to the table only at the end of this
		// method.
		View view = getLayoutInflater().inflate(R.layout.table_splottery10_prize_list, null);
		// The result is kept on the row so onClickPrize can tell which rank was tapped.
		view.setTag(lotteryResult);

		String itemName = "";
		String	iconUrl		= "";
		boolean isDefaultSelect = false;
		// With no selection yet, the row shows a placeholder name and the icon URL stays empty, so
		// the icon is hidden below.
		PrizeData selectedPrizeData = lotteryResult.getSelectedPrizseData();
		if (selectedPrizeData != null)
		{
			itemName = selectedPrizeData.getPrizeName();
			iconUrl = selectedPrizeData.m_IconUrl;
			// Yellow is used only when the selected prize's web item id equals the rank's default
			// id; a null default never highlights.
			String defaultWebItemId = Lottery.getSpDefaultPrize(lotteryResult.m_PrizeRank);
			if (defaultWebItemId != null)
			{
				isDefaultSelect = defaultWebItemId.equals(selectedPrizeData.m_WebItemId);
			}
		}
		else
		{
			itemName = getString(R.string.lottery343);
		}

		((TextView)view.findViewById(R.id.TextViewRank)).setText(Lottery.getRankName(lotteryResult.m_PrizeRank));
		UrlImageView urlImageView = (UrlImageView)view.findViewById(R.id.UrlImageView);
		// INVISIBLE rather than GONE keeps the icon's space, so rows without an icon still lay out
		// the same way.
		if (iconUrl.length() > 0)
		{
			urlImageView.setVisibility(View.VISIBLE);
			urlImageView.setUrlImage(iconUrl);
		}
		else
		{
			urlImageView.setVisibility(View.INVISIBLE);
		}
		((TextView)view.findViewById(R.id.TextViewName)).setText(itemName);
		if (isDefaultSelect)
		{
			Util.setFontColor((TextView)view.findViewById(R.id.TextViewName), FontColor.YELLOW);
		}
		// The camera is hidden by default and shown only further down, for single-prize rows whose
		// prize has photos.
		view.findViewById(R.id.ImageViewCamera).setVisibility(View.GONE);

		// 賞品が2つ以上あれば選択可
		if (lotteryResult.m_PrizeList.size() >= 2)
		{
			view.setEnabled(true);
			view.findViewById(R.id.LayoutArrow).setVisibility(View.VISIBLE);
			// The caution mark stays visible until a prize has been chosen for this rank.
			view.findViewById(R.id.ImageViewCaution).setVisibility(lotteryResult.isPrizeSlected() ? View.GONE:View.VISIBLE);
		}
		else
		{
			// A rank with one prize or none has nothing to choose between, so the row is disabled
			// and the arrow and caution mark are hidden.
			view.setEnabled(false);
			view.findViewById(R.id.ImageViewCaution).setVisibility(View.GONE);
			view.findViewById(R.id.LayoutArrow).setVisibility(View.GONE);

			if (selectedPrizeData != null && selectedPrizeData.hasPhoto())
			{
				view.findViewById(R.id.ImageViewCamera).setVisibility(View.VISIBLE);
				// The string resource ids serve only as tag keys; onClickCamera reads the same two
				// keys back.
				view.findViewById(R.id.ImageViewCamera).setTag(R.string.number_000, selectedPrizeData.m_HousingIconUrlList);
				view.findViewById(R.id.ImageViewCamera).setTag(R.string.number_001, selectedPrizeData.m_Web3dUrl);
			}
		}

		viewGroup.addView(view);
	}

	/**
	 * 画面生成
	 */
	private void createView ()
	{
		// With an empty list the table is hidden, and updateButton then finds no unselected
		// result, so decide stays enabled.
		if (m_LotteryResultList.size() > 0)
		{
			// 抽選ランクを表示
			ViewGroup viewGroup = (ViewGroup)findViewById(R.id.TableLayoutPrize);
			// createView runs again after every selection, so old rows must be cleared or each
			// rank would appear twice.
			viewGroup.removeAllViews();

			for (LotteryResult lotteryResult : m_LotteryResultList)
			{
				addTable(viewGroup, lotteryResult);
			}

			// Striping is applied after every row has been added, so the colours alternate across
			// the whole table.
			Util.setStripeBackground(viewGroup);
		}
		else
		{
			findViewById(R.id.TableLayoutPrize).setVisibility(ActivityBasea.C);
		}
		updateButton();
	}

	/**
	 * 選択された賞品をセット
	 * @param index
	 * @param selectedPrize
	 */
	private void setSelectPrize (int index, PrizeData selectedPrize)
	{
		// Results are matched by m_Index, not by list position; the first match wins, and an
		// unknown index changes nothing.
		for (LotteryResult lotteryResult : m_LotteryResultList)
		{
			if (lotteryResult.m_Index == index)
			{
				lotteryResult.setSelectPrize(selectedPrize.m_WebItemId);
				break;
			}
		}
	}

	/**
	 * ボタンの状態を更新
	 */
	private void updateButton ()
	{
		// Decide is enabled only when every result has m_SelectedPrizeIndex >= 0; for example,
		// indices 0, -1 and 2 leave it disabled.
		boolean isSelected = true;
		for (LotteryResult lotteryResult : m_LotteryResultList)
		{
			if (lotteryResult.m_SelectedPrizeIndex < 0)
			{
				isSelected = false;
			}
		}

		findViewById(R.id.ButtonDecide).setEnabled(isSelected);
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		Bundle bundle = null;
		// A cancelled or failed selection screen leaves the list and the rows unchanged.
		if (resultCode == RESULT_OK)
		{
			if (data != null)
			{
				bundle = data.getExtras();
			}

			// The selection screen returns the extras "index" and "prize"; the prize is applied
			// first and the rows are rebuilt afterwards.
			switch (requestCode)
			{
			// 選択
			case SpLottery10PrizeListActivity.REQUEST_CODE_SELECT_PRIZE:
				// 選択された賞品をセット
				setSelectPrize(bundle.getInt("index"), (PrizeData)bundle.getSerializable("prize"));
				// 画面生成
				createView();
				break;

			// それ以外
			default:
				break;
			}
		}
	}

	/**
	 * [イベント処理] 
	 * カメラのクリック処理
	 * @param view
	 */
	public void onClickCamera (View view)
	{
		// すぐクリック対策
		if (setClicked(true) == false)
		{
			// These tags were set in addTable only for single-prize rows with photos, the only
			// rows where the camera is visible.
			ArrayList<String> photoUrlList = (ArrayList<String>) view.getTag(R.string.number_000);
			String web3dUrl = (String)view.getTag(R.string.number_001);
			new PhotoDialog(this, photoUrlList, web3dUrl).show();
		}
	}
	
	/**
	 * [イベント処理] 
	 * 決定ボタンのクリック処理
	 * @param view
	 */
	public void onClickDecide (View view)
	{
		// すぐクリック対策
		if (setClicked(true) == false)
		{
			// 設定結果を返す
			Intent intent = new Intent();
			// The list, including the selections made on this screen, goes back under the same key
			// it arrived with.
			intent.putExtra("lotteryResultList", m_LotteryResultList);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * [イベント処理] 
	 * 賞品のクリック処理
	 * @param view
	 */
	public void onClickPrize (View view)
	{
		// すぐクリック対策
		if (setClicked(true) == false)
		{
			// 賞品選択画面へ
			LotteryResult lotteryResult = (LotteryResult)view.getTag();
			// A rank without a default is passed as an empty string, which the selection screen
			// matches against no prize.
			String		  defaultWebItemId = Lottery.getSpDefaultPrize(lotteryResult.m_PrizeRank);
			if(defaultWebItemId == null)
				defaultWebItemId = "";

			Intent intent = new Intent(this, SpLottery10SelectPrizeActivity.class);
			intent.putExtra("lotteryResult", lotteryResult);
			intent.putExtra("defaultWebItemId", defaultWebItemId);
			// The reply is handled in onActivityResult under this request code.
			startActivityForResult(intent, SpLottery10PrizeListActivity.REQUEST_CODE_SELECT_PRIZE);
		}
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
			// 戻るボタン禁止
			setBackButtonEnabled(false);

			// 画面表示
			setContentView(R.layout.activity_splottery10_prize_list);

			// 前画面から必要なデータを取得
			Bundle extras = getIntent().getExtras();
			if (extras != null)
			{
				// If there are no extras, the list stays null.
				m_LotteryResultList = (ArrayList<LotteryResult>)extras.getSerializable("lotteryResultList");
			}

			// 画面生成
			createView();
		}
	}
}
