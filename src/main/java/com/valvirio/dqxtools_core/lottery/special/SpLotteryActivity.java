/*
 * Runs a special lottery screen: the user picks a ticket storage and a prize storage, draws
 * through the server, watches a ball-draw animation and then claims the prize. onCreate restores
 * the saved storages, loads the prize table and calls updateStatus, which refreshes the ticket
 * count from the server. onClickDecide checks tickets and gems, then doLottery posts the draw. Its
 * result feeds setupLotteryAnimation, which builds a scene list for GLLotteryRenderer plus a video
 * and chains renderer, video and touch callbacks. When the sequence ends, onGotoPrizeSelect either
 * claims a single prize directly or opens SpLotteryGetPrizeActivity for a choice. m_ButtonEnabled
 * and m_SkippableSection gate user input across these stages.
 */
package com.valvirio.dqxtools_core.lottery.special;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.debug.DebugSpLotteryDialog;
import com.valvirio.dqxtools_core.dialog.ErrorDialog;
import com.valvirio.dqxtools_core.dialog.GetPrizeDialog;
import com.valvirio.dqxtools_core.dialog.HelpDialog;
import com.valvirio.dqxtools_core.dialog.PhotoDialog;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;
import com.valvirio.dqxtools_core.lottery.GLLotteryRenderer;
import com.valvirio.dqxtools_core.lottery.Lottery;
import com.valvirio.dqxtools_core.lottery.SceneData;
import com.valvirio.dqxtools_core.lottery.normal.lottery_change;
import com.valvirio.dqxtools_core.lottery.normal.lottery_change01;
import com.valvirio.dqxtools_core.lottery.normal.lottery_change02;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import lib.Sys;
import lib.view.FlowerButtonWithGem;
import lib.view.ReceiptStorageView;

import main.ApiRequest;
import main.Data;
import main.Def;
import main.GlobalData;
import main.SysData;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the chosen ticket storage, ticket count and drawn-prize state in fields that the server
 * callbacks and UI handlers read and write on the main thread.
 */
public class SpLotteryActivity extends ActivityBase {

	/**
	 * Request codes matched in onActivityResult; REQUEST_CODE_CHECK_PRIZE results have no case
	 * there, so only RESULT_OK still refreshes the button.
	 */
	private static final int REQUEST_CODE_TICKET = 1;
	private static final int REQUEST_CODE_GET_PRIZE = 4;
	private static final int REQUEST_CODE_CHECK_PRIZE = 5;//選択可能な景品の確認用

	/**
	 * Compared against the prize JSON "itemType"; only ITEMTYPE_SMALLMEDAL changes the claim
	 * dialog's text and hides its storage name.
	 */
	public static final int ITEMTYPE_USE_ARMOR = 1; //武装系
	public static final int ITEMTYPE_SMALLMEDAL = 2; //ミニメダル（所持数と合わせて表示）
	public static final int ITEMTYPE_IMPORTANT = 3; //大事なもの

	/**
	 * Mirrors m_TicketStorageData.m_TicketCount and is 0 when no ticket storage is set;
	 * updateDecideButton and onClickDecide need it to be at least 1.
	 */
	private int m_TicketCount = 0;
	private Data.SpLotteryStorageData m_TicketStorageData = null;
	/**
	 * Receipt storage captured at draw time, with its name from the server reply; the prize claim
	 * uses it even if the view's storage changes later.
	 */
	private Data.StorageData m_ReceiptStorageData = null;

	private Handler m_Handler = new Handler();
	/**
	 * True from the start of the draw animation until onGotoPrizeSelect; onPause and onResume use
	 * it to cut the animation short and jump to prize selection.
	 */
	private boolean m_SkippableSection = false;
	/**
	 * False while a draw is in progress, set through setViewControlEnabled; onClickDecide and
	 * onClickSelectablePrize return early while it is false.
	 */
	private boolean m_ButtonEnabled = true;
	/**
	 * Plays the skip sound in onGotoPrizeSelect and is released by stopSkipSound before the next
	 * animation and in onDestroy.
	 */
	private MediaPlayer m_SkipSoundPlayer = null;

	/**
	 * Set only through the dev-mode debug dialog; doLottery reads them in place of the server's
	 * fake ranks and change pattern when Def.DEV_MODE is on and the value is above 0.
	 */
	public int m_DebugRank = 0;
	public int m_DebugFake = 0;

	static {
		ActivityBasea.a();
	}

	/*******************************************************************************
	データ更新
	*******************************************************************************/
	private void updateDecideButton()//ボタンの見た目、有効無効状態の制御（「きめた！」ボタン用）
	{
		// The decide button needs all three: a ticket storage, a receipt storage in the view, and
		// at least one ticket. A missing one leaves it disabled even while the gem cost label is
		// updated.
		boolean bEnable = (m_TicketStorageData != null);
		bEnable = bEnable && (getReceiptStorage() != null);
		bEnable = bEnable && (m_TicketCount >= 1);
		FlowerButtonWithGem button = (FlowerButtonWithGem) findViewById(R.id.ButtonDecide);
		button.setConsumeGemText(GlobalData.inst().getConsumeRate("fukubiki"));
		button.setEnabled(bEnable);
	}
	/**
	 * isFirst true picks the ticket storage from the server list by matching the saved one; false
	 * only refreshes the storage already held. Both paths can offer an automatic draw, and the
	 * receipt storage is refreshed in parallel.
	 */
	private void updateStatus(final boolean isFirst)//サーバーから最新データを取得して更新
	{
		String uri = "/fukubiki/sp/ticketlist/";
		Sys.LogDebug("", "!!!updateStatus start");
		m_Api.getHttps(uri, false, new ApiRequest.OnApiJsonResult() {
			public boolean onResult(int resCode, JSONObject data) {
				switch (resCode) {
				case 0:
					JSONArray list;
					if (isFirst) {
						Data.StorageData allokeyStorageData = Sys.loadStorageDataPrv(Def.SaveStorageType.CONSUME_SPLOTTERY_TICKET);
						Data.SpLotteryStorageData allokeyStorage = null;
						try {
							if (data.has("myFukubikiTicketListValue"))
							{
								list = data.getJSONArray("myFukubikiTicketListValue");
								for (int i = 0; i < list.length(); i++) {
									JSONObject elem = list.getJSONObject(i);
									Data.SpLotteryStorageData tmp = new Data.SpLotteryStorageData();
									tmp.setData(elem);
									// A match with the saved storage wins and stops the search.
									// Otherwise the last entry with storage id 0 and index 0 is
									// kept as the fallback, and null if there is none.
									if (tmp.isEqual(allokeyStorageData)) {
										allokeyStorage = tmp;
										break;
									}
									if (tmp.m_StorageId == 0
											&& tmp.m_StorageIndex == 0)
										allokeyStorage = tmp;

								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Called even when nothing matched, so a null here clears the ticket
						// display and count and disables the decide button.
						setTicketStorage(allokeyStorage);
					} else {
						try {
							if (data.has("myFukubikiTicketListValue"))
							{
								list = data.getJSONArray("myFukubikiTicketListValue");
								for (int i = 0; i < list.length(); i++) {
									JSONObject elem = list.getJSONObject(i);
									Data.SpLotteryStorageData tmp = new Data.SpLotteryStorageData();
									tmp.setData(elem);
									// Replaces the held storage only when the server still lists
									// it; if it is gone, the old count stays on screen.
									if (m_TicketStorageData.isEqual(tmp)) {
										setTicketStorage(tmp);
										break;
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// A server buff flag offers a free draw: OK runs doLottery with cost 0 and
					// direct true, which uses type 99 in the URL and jumps straight to the garapon
					// video.
					if (data.optBoolean("isFukubikiBuff")) {
						RoxanneDialog.Builder builder = new RoxanneDialog.Builder(SpLotteryActivity.this)
								.setMessage(R.string.lottery121)
								.setPositiveButton(R.string.dialog_ok, new android.content.DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										doLottery(0, true);//自動実行
									}
								});
						builder.show();
					}
					break;
				}
				return true;
			}
		});
		// Runs at the same time as the ticket request. Its callback goes through setGiftStorage,
		// so the post-office default and renaming rules apply and the choice is saved again.
		Util.updateStorage(m_Api, getReceiptStorage(), new Util.OnFoundResultListener() {
			public void onFoundResult(Data.StorageData data) {
				setGiftStorage(data);
			}
		});
	}
	/*******************************************************************************
	保管場所やデータセット
	*******************************************************************************/
	protected Data.StorageData getReceiptStorage()//景品の受け取り先
	{
		// Returns null when the layout has no ReceiptStorageView; updateDecideButton treats that
		// as a reason to disable drawing.
		ReceiptStorageView storageView = (ReceiptStorageView) findViewById(R.id.ReceiptStorageView);
		return (storageView != null) ? storageView.getStorage() : null;
	}
	protected void setGiftStorage(Data.StorageData storage)//景品の受け取り先を設定
	{
		// A null storage, such as nothing saved yet, falls back to the post office, so the view
		// always receives a storage.
		if (null == storage) {
			storage = new Data.StorageData();
			storage.setPostOffice();
		}
		// A dougu storage is stored under a fixed label with id 0 and index 0, so the draw and
		// claim URLs carry 0/0 for it.
		if (storage.isDougu()) {
			storage.m_StorageName = getString(R.string.storage011);
			storage.m_StorageId = 0;
			storage.m_StorageIndex = 0;
		}

		ReceiptStorageView storageView = (ReceiptStorageView) findViewById(R.id.ReceiptStorageView);
		storageView.setStorage(storage);

		Sys.saveStorageDataPrv(storage, Def.SaveStorageType.RECEIVE_LOTTERY_PRIZE);

		updateDecideButton();
	}
	protected void setTicketStorageName(Data.StorageData storage)//チケットの保管場所名更新
	{
		// The post office is not a valid ticket storage here and is shown as if no storage were
		// selected.
		if (storage != null && storage.isPostOffice()) {
			storage = null;
		}

		String storageName = (String) this.getText(R.string.lottery112);
		if (storage != null) {
			storageName = storage.m_StorageName;
		}
		TextView tv = (TextView) findViewById(R.id.TextViewTicketStorageMessage);
		// With no storage, the message and both table rows use ActivityBasea.C for visibility
		// while the plain ticket text shows; with a storage, the reverse.
		tv.setVisibility((storage != null) ? View.VISIBLE : ActivityBasea.C);
		tv.setText(getString(R.string.lottery115, storageName));
		findViewById(R.id.tableRow4).setVisibility((storage != null) ? View.VISIBLE : ActivityBasea.C);
		findViewById(R.id.tableRow2).setVisibility((storage != null) ? View.VISIBLE : ActivityBasea.C);
		findViewById(R.id.TextViewTicketText).setVisibility((storage == null) ? ActivityBasea.C : View.VISIBLE);

		((TextView) findViewById(R.id.TextViewTicketStorage)).setText(storageName);
	}
	protected void setTicketStorage(Data.SpLotteryStorageData storage)//チケットの保管場所更新
	{
		setTicketStorageName(storage);

		TextView tv = (TextView) findViewById(R.id.TextViewTicketCount);
		// The count shown and m_TicketCount both come from storage.m_TicketCount, and both are 0
		// when storage is null.
		tv.setText(Util.convertToNumberFormat((storage != null) ? storage.m_TicketCount : 0));
		if (Util.isStandardDisplay(getWindowManager())) {
			tv = (TextView) findViewById(R.id.TextViewTicketStorageMessage);
			tv.setTextSize(14.0f);
			tv = (TextView) findViewById(R.id.TextViewTicketText);
			tv.setTextSize(14.0f);
		}

		m_TicketStorageData = storage;
		m_TicketCount = (storage != null) ? storage.m_TicketCount : 0;
		// Saves even a null storage, so the next updateStatus(true) has no saved match and falls
		// back to the 0/0 entry.
		Sys.saveStorageDataPrv(storage, Def.SaveStorageType.CONSUME_SPLOTTERY_TICKET);
		updateDecideButton();
	}
	//景品リスト
	protected void setContinent()//景品リスト（サーバーから取得して表示）
	{
		TableLayout tableGift = (TableLayout) findViewById(R.id.TableLayoutGiftList);
		// Clears old rows right away; new rows arrive only when the request succeeds.
		tableGift.removeAllViews();

		m_Api.getHttps("/fukubiki/sp/itemlist/", false, new ApiRequest.OnApiJsonResult() {
			public boolean onResult(int resCode, JSONObject data) throws JSONException {
				switch (resCode) {
				case 0:
					if (data.has("fukubikiItemListValue")) {
						TableLayout tableGift = (TableLayout) findViewById(R.id.TableLayoutGiftList);
						final View.OnClickListener onClickSelectable = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									JSONObject obj = (JSONObject) v.getTag();
									JSONArray fukubikiItemDetail = obj.getJSONArray("fukubikiItemDetail");
									int rank = obj.optInt("rank");
									onClickSelectablePrize(fukubikiItemDetail, rank);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						};

						JSONArray list = data.getJSONArray("fukubikiItemListValue");
						for (int index = 0; index < list.length(); index++) {
							JSONObject elem = list.getJSONObject(index);
							JSONArray prizelist = elem.getJSONArray("fukubikiItemDetail");

							int rank = elem.optInt("rank");
							String prizeTitle = elem.optString("prizeTitle");

							// A rank with more than one prize shows an arrow and becomes tappable
							// to browse its choices. A single-prize rank instead may show a camera
							// icon for its housing photos.
							boolean useArrow = (prizelist.length() > 1);

							String housingIcon = null;
							// Reads housing icons only from the first prize of the rank. The
							// literal text "null" counts as no icon, so such rows get an invisible
							// camera rather than a clickable one.
							JSONArray housingIconPrizelist = prizelist.getJSONObject(0).optJSONArray("housingIconUrlList");
							if (housingIconPrizelist != null && housingIconPrizelist.length() > 0) {
								housingIcon = housingIconPrizelist.getString(0);
							}
							if (housingIcon != null && housingIcon.equals("null")) {
								housingIcon = null;
							}
							boolean isHousing = (housingIcon != null);
							final String web3dUrl = elem.optString("web3dUrl");
							final JSONArray finalHousingIconList = housingIconPrizelist;

							View row = getLayoutInflater().inflate(R.layout.table_lottery_gift, null);

							ImageView imageView = (ImageView) row.findViewById(R.id.ImageViewBall);
							imageView.setImageResource(Lottery.getRankImageResource(rank, true));

							TextView textView = (TextView) row.findViewById(R.id.TextViewGiftRank);
							textView.setText(Lottery.getRankName(rank));

							textView = (TextView) row.findViewById(R.id.TextViewGiftName);
							textView.setText(prizeTitle);

							row.findViewById(R.id.LayoutArrow).setVisibility(useArrow ? View.VISIBLE : View.GONE);
							// Arrow rows hide the camera entirely (GONE). Single-prize rows keep
							// its space and make it visible only for housing prizes, so the
							// columns stay aligned.
							row.findViewById(R.id.ImageViewCamera).setVisibility(!useArrow ? (isHousing ? View.VISIBLE : View.INVISIBLE) : View.GONE);
							if (isHousing == true) {
								row.findViewById(R.id.ImageViewCamera).setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										// setClicked(true) is called on each of these handlers
										// before acting; the action runs only when it returns
										// false.
										if (!setClicked(true)) {
											ArrayList<String> wk = new ArrayList<String>();
											if (finalHousingIconList != null) {
												for (int i = 0; i < finalHousingIconList.length(); i++) {
													wk.add(finalHousingIconList.optString(i));
												}
											}
											new PhotoDialog(SpLotteryActivity.this, wk, web3dUrl).show();
										}
									}
								});
							}
							// The row's tag holds its JSON element, which onClickSelectable reads
							// back to get the prize details and rank.
							row.setTag(elem);
							if (useArrow) {
								row.setOnClickListener(onClickSelectable);
							}
							tableGift.addView(row);
						}
						tableGift.setTag(list);
						Util.setStripeBackground(tableGift, 0);
					}
					break;
				// Result 13008 returns false without refreshing the button; every other code
				// returns true after updateDecideButton.
				case 13008:
					return false;
				}
				updateDecideButton();
				return true;
			}
		});
		// Runs before the request completes, so the button reflects the current storages while the
		// list loads.
		updateDecideButton();
	}

	/*******************************************************************************
	セレクタブル商品取得
	*******************************************************************************/
	private void onClickSelectablePrize(JSONArray prizelist, int rank)//セレクタブル商品をタップ
	{
		if (setClicked(true)) {
			return;
		}
		if (m_ButtonEnabled == false) {
			return;
		}

		// A null list becomes an empty string in the extra; the confirm mode opens the prize
		// screen without ticket or receipt storages.
		String text = (prizelist != null) ? prizelist.toString() : "";

		Intent intent = new Intent(this, SpLotteryGetPrizeActivity.class);
		intent.putExtra("prizelist", text);
		intent.putExtra("rankname", Lottery.getRankName(rank));
		intent.putExtra("mode", "confirm");
		startActivityForResult(intent, REQUEST_CODE_CHECK_PRIZE);
	}
	private void onGetPrize()//景品受け取り後の更新
	{
		// Scrolls the pull-to-refresh view once layout has run, then reloads the ticket list to
		// show the reduced count.
		ScrollView scrollView = (ScrollView) findViewById(R.id.PullToRefreshView);
		if (scrollView != null) {
			final ScrollView finalScrollView = scrollView;
			scrollView.post(new Runnable() {
				public void run() {
					finalScrollView.fullScroll(ActivityBasea.U);
				}
			});
		}

		updateStatus(false);
	}
	/*******************************************************************************
	くじを引く
	*******************************************************************************/
	private void clearLotteryContent()//animationのViewを消す
	{
		// Removes the video and GL views and hides the overlay. setViewControlEnabled(true) lets
		// the user draw again.
		LinearLayout contents = (LinearLayout) findViewById(R.id.ContentsView);
		contents.removeAllViews();

		FrameLayout layoutLottery = (FrameLayout) findViewById(R.id.LotteryView);
		layoutLottery.setVisibility(View.GONE);

		setViewControlEnabled(true);
	}
	private void doLottery(final int consumeRate, final boolean direct)
	{
		doLottery(consumeRate, direct, false);
	}
	/**
	 * stillRank1Selectable true saves the flag that lets onClickDecide skip its confirmation
	 * dialog next time; this happens only for a paid draw whose flag is not yet set.
	 */
	private void doLottery(final int consumeRate, final boolean direct, final boolean stillRank1Selectable)
	{
		// Returns before disabling controls, so a missing ticket storage leaves the screen usable.
		// The receipt storage below is read without a null check; the decide path reaches here
		// only when it is enabled.
		if (m_TicketStorageData == null) {
			return;
		}
		setViewControlEnabled(false);

		final Data.StorageData storage = getReceiptStorage();
		long storageId = storage.m_StorageId;
		int storageIndex = storage.m_StorageIndex;

		final int fukubikiType = (direct == true) ? 99 : 0;

		if (!direct && !SysData.m_bOmitDialogForSpecialFukubiki && stillRank1Selectable) {
			SysData.m_bOmitDialogForSpecialFukubiki = true;
			SysData.saveParam();
		}

		final ToggleButton checkBoxSkip = (ToggleButton) findViewById(R.id.ToggleButtonSkip);
		// Read now, not when the reply arrives, so toggling skip during the request has no effect
		// on this draw.
		final boolean isRank1SkipEnabled = checkBoxSkip.isChecked();


		// Example path for a normal draw from ticket storage 5/2 into prize storage 3/1:
		// /fukubiki/sp/play2/0/5/2/3/1.
		String uri = "/fukubiki/sp/play2/";
		uri += fukubikiType + "/";
		uri += m_TicketStorageData.m_StorageId + "/";
		uri += m_TicketStorageData.m_StorageIndex + "/";
		uri += storageId + "/";
		uri += storageIndex;



		if (m_Api != null) {
			m_Api.getHttps(uri, false, new ApiRequest.OnApiJsonResult() {
				public boolean onResult(int resCode, JSONObject data) throws JSONException {
					boolean isSuccess = true;
					switch (resCode) {
					case 0:
						int chanceFlag = data.optInt("chanceFlag");
						int rank = data.optInt("rankNo");

						// In dev mode with a debug rank, the fake ranks are derived from it. For
						// example, rank 3 gives fake1st 5 and fake2nd 4, rank 8 gives 10 and 0,
						// and rank 9 or more gives 0 and 0.
						int fake1st = (Def.DEV_MODE && (m_DebugRank > 0)) ? ((m_DebugRank < 9) ? Math.min(m_DebugRank + 2, 10) : 0) : data.optInt("fake1st");
						int fake2nd = (Def.DEV_MODE && (m_DebugRank > 0)) ? ((m_DebugRank < 8) ? Math.min(m_DebugRank + 1, 9) : 0) : data.optInt("fake2nd");

						String prizeTitle = data.optString("prizeTitle");
						JSONArray prizelist = data.getJSONArray("playFukubikiValueList");
						String storageName = data.optString("storageName");
						int changedRank = Def.DEV_MODE && (m_DebugFake > 0) ? m_DebugFake : 0;
						// Captures the receipt storage and names it from the server before the
						// animation, because the claim and prize activity use this copy.
						m_ReceiptStorageData = getReceiptStorage();
						m_ReceiptStorageData.m_StorageName = storageName;
						setupLotteryAnimation(chanceFlag, fake1st, fake2nd, rank, prizeTitle, prizelist, direct, isRank1SkipEnabled, changedRank);

						// 購入結果をGlobalDataに反映
						GlobalData.inst().setPurchaseJson(data);

						updateHeader();
						break;
					case 4013:
					case 7004:
						// Out-of-space codes format the error text with the receipt storage name
						// and the needed-space text from the reply; controls are re-enabled below.
						String strSpace = Lottery.getNecessarySpaceText(SpLotteryActivity.this, data, "storageDataValueList");
						ErrorDialog.setActivityName("SpLotteryStart");
						ErrorDialog.setText(String.format(ErrorDialog.getText(SpLotteryActivity.this, resCode), storage.m_StorageName, strSpace));
						break;

					// Gem shortage shows the dialog with the cost, re-enables controls and returns
					// false, skipping the common re-enable below.
					case 11001:
						RoxanneDialog.showShortageGem(SpLotteryActivity.this
								, String.format(ErrorDialog.getText(SpLotteryActivity.this, resCode), consumeRate));
						setViewControlEnabled(true);
						return false;

					default:
						break;
					}
					if (resCode != 0) {
						setViewControlEnabled(true);
					}
					return isSuccess;
				}
			});
		}
	}
	/**
	 * Ends the animation stage and leads to claiming. showConfirm true plays the skip sound in
	 * normal ringer mode and asks before opening the selection screen; false opens it directly.
	 */
	private void onGotoPrizeSelect(boolean showConfirm, final String prizeTitle)//抽選結果の景品受け取りへ進む
	{
		clearLotteryContent();
		setBackButtonEnabled(true);
		m_SkippableSection = false;
		setClicked(true);

		if (showConfirm == true) {
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
				m_SkipSoundPlayer = MediaPlayer.create(this, R.raw.se_15_9);
				m_SkipSoundPlayer.start();
			}
		}
		String prizelistJson = (m_PrizeList != null ? this.m_PrizeList.toString() : "");
		// A null list counts as a single prize and goes to the else branch, which reads
		// m_PrizeList index 0.
		boolean useArrow = (m_PrizeList != null ? (m_PrizeList.length() > 1) : false);
		if (useArrow) {
			//景品を選択する
			if (showConfirm) {
				final String rankName = Lottery.getRankName(m_PrizeRank);
				final String prizelist = prizelistJson;
				new GetPrizeDialog(this,
						rankName,
						SpLotteryActivity.this.getString(R.string.lottery122, rankName, prizeTitle),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startGetPrizeActivity(prizelist);
							}
						}).show();
			} else {
				startGetPrizeActivity(prizelistJson);
			}

		} else {
			//景品が１つだけの場合
			try {
				JSONObject itemPrize = m_PrizeList.getJSONObject(0);
				final int itemIndex = itemPrize.optInt("index");
				final String prizeName = itemPrize.optString("itemName");
				final String iconUrl = itemPrize.optString("iconUrl");
				int stackNum = itemPrize.optInt("stackCount");
				final int prizeType = itemPrize.optInt("itemType");
				int nowStackNum = itemPrize.optInt("nowStackCount");
				// For small medals the label adds the amount won to the amount held, for example 3
				// won with 10 held shows 13. Other types use the plain prize name and count.
				final String itemName = (prizeType == ITEMTYPE_SMALLMEDAL) ? getString(R.string.lottery135, Lottery.getPrizeName2(prizeName, stackNum), Util.convertToNumberFormat(stackNum + nowStackNum)) : Lottery.getPrizeName(prizeName, stackNum);
				final Data.StorageData storageTmp = m_ReceiptStorageData;
				final String storageName = storageTmp.m_StorageName;
				// The claim path carries the ticket storage, the receipt storage captured at draw
				// time and the chosen item index, in that order.
				final String url = "/fukubiki/sp/giftitem2/" + m_TicketStorageData.m_StorageId + "/" + m_TicketStorageData.m_StorageIndex + "/" + storageTmp.m_StorageId + "/" + storageTmp.m_StorageIndex + "/" + itemIndex;
				GetPrizeDialog dialog = new GetPrizeDialog(this,
						iconUrl,
						Lottery.getRankName(m_PrizeRank),
						itemName,
						(prizeType == ITEMTYPE_SMALLMEDAL) ? null : storageName,
						true,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								m_Api.getHttps(url, false, new ApiRequest.OnApiJsonResult() {
									public boolean onResult(int resCode, JSONObject data) throws JSONException {
										switch (resCode) {
										case 0:
											onGetPrize();
											break;
										case 4013:
										case 7004:
											{//受け取り先の空きがない場合
												// Out-of-space text names the storage, the item and
												// the needed space; a successful claim scrolls and
												// reloads the ticket status.
												String strSpace = Lottery.getNecessarySpaceText(SpLotteryActivity.this, data, "storageDataValueList");
												ErrorDialog.setText(String.format(ErrorDialog.getText(SpLotteryActivity.this, resCode), storageName, itemName, strSpace));
											}
											break;
										}
										return true;
									}
								});
							}
						});
				dialog.show();

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}
	private int m_PrizeRank = 0;
	private JSONArray m_PrizeList = null;
	private boolean m_VideoPrepared = false;
	private boolean m_VideoCompletion = false;
	private float m_SlideBeginY = 0;
	private GLLotteryRenderer m_GLLotteryRenderer = null;
	/**
	 * rank1 is the real rank; fake1st and fake2nd are shown first when above 0. firstSkip starts
	 * at the garapon video instead of the guide, and skippable comes from the skip toggle.
	 * changed_rank 1 to 3 forces a change effect, and 0 picks one at random.
	 */
	private void setupLotteryAnimation(final int center_rank, final int fake1st, final int fake2nd, final int rank1, String prizeTitle, JSONArray prizelist, boolean firstSkip, boolean skippable, final int changed_rank)
	{
		setBackButtonEnabled(false);
		int rank;
		boolean isFukubiki = firstSkip;
		m_PrizeRank = rank = rank1;
		m_PrizeList = prizelist;

		stopSkipSound();

		//上位ランクはスキップ指定でも演出を行う
		if (skippable == true) {
			if (rank <= 4) {
				skippable = false;
				firstSkip = true;
			} else {
				onGotoPrizeSelect(skippable, prizeTitle);
				return;
			}
		}

		m_SkippableSection = true;

		final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.LotteryView);
		frameLayout.setBackgroundColor(0x80000000);
		frameLayout.setVisibility(View.VISIBLE);

		// Consumes every touch on the overlay so the screen below cannot be used during the
		// animation.
		frameLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		final FrameLayout touchLayout = (FrameLayout) findViewById(R.id.TouchView);

		final GLSurfaceView glView = new GLSurfaceView(SpLotteryActivity.this);
		final VideoView videoView = new VideoView(this);

		final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		// The square size is the smaller screen side capped at 512, minus 40 px of margin. For
		// example, 1080x1920 gives 472, and 480x800 gives 440.
		int displaySize = Math.min(Math.min(display.getWidth(), display.getHeight()), 512);
		final int luckyCardVideoSize = displaySize - 20 - 20;

		final LinearLayout contents = (LinearLayout) findViewById(R.id.ContentsView);

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer flapPlayer) {
				AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				// Outside normal ringer mode the video plays muted. Marking it prepared is what
				// lets the swipe gesture work.
				if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
					flapPlayer.setVolume(0, 0);
				}
				m_VideoPrepared = true;
			}
		});

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				startBallDropAnimation(contents, glView, videoView, mp);
			}
		});

		// An error takes the same path as completion, so a failed video still starts the ball
		// drop. Clearing the listener prevents repeated calls.
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mp.setOnErrorListener(null);
				startBallDropAnimation(contents, glView, videoView, mp);
				return true;
			}
		});

		videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.gacha_sp));

		contents.addView(videoView);

		// Keeps the video one pixel high until startGaraponAnimation enlarges it, so it is loaded
		// but not visible.
		if (videoView.getLayoutParams() != null) {
			videoView.getLayoutParams().height = 1;
		}

		final ArrayList<SceneData> scenes = new ArrayList<SceneData>();

		//ガイド
		SceneData sceneData = new sp_lottery_guide(this);
		sceneData.m_Loop = true;
		scenes.add(sceneData);
		int[] rankList;
		// The fakes come before the real rank. For example, fake1st 5, fake2nd 4 and rank 3 give
		// [5, 4, 3], and fake2nd 0 gives [5, 3].
		if (fake1st > 0 && fake2nd > 0) rankList = new int[]{fake1st, fake2nd, rank};
		else if (fake1st > 0) rankList = new int[]{fake1st, rank};
		else if (fake2nd > 0) rankList = new int[]{fake2nd, rank};
		else rankList = new int[]{rank};

		int count = rankList.length;
		for (int n = 0; n < count; n++) {
			int r = rankList[n];
			rank = r;

			boolean repeatFlag = (n == 0);
			boolean lastFlag = (n == count - 1);

			// Ball 0 is rank 1 and uses the special drawables. Other balls are looked up by name,
			// so rank 4 uses sp_ball_3 and sp_rank_3.
			int ballNo = rank - 1;
			final int ballImage;
			if (ballNo == 0) ballImage = R.drawable.sp_ball_special;
			else ballImage = getResources().getIdentifier("sp_ball_" + ballNo, "drawable", getPackageName());

			final int rankImage;
			if (ballNo == 0) rankImage = R.drawable.sp_rank_special;
			else rankImage = getResources().getIdentifier("sp_rank_" + ballNo, "drawable", getPackageName());

			//２回目以降はガラポンから
			if (!repeatFlag) {
				sceneData = new sp_lottery_gara(this);
				scenes.add(sceneData);
			}
			// Balls 0 to 2 (ranks 1 to 3) use the s12 drop. Only the last rank gets a rank scene,
			// and every earlier one gets a change effect. Tracing [5, 4, 3] gives guide, drop,
			// change, gara, drop, change, gara, drop_s12, rank_s12.
			if (ballNo < 3) {
				sceneData = new sp_lottery_drop_s12(this);
			} else {
				sceneData = new sp_lottery_drop(this);
			}
			sceneData.m_BallResourceId = ballImage;
			scenes.add(sceneData);

			if (lastFlag) {
				if (ballNo == 0) {
					sceneData = new sp_lottery_rank_s(this);
				} else {
					if (ballNo < 3) {
						sceneData = new sp_lottery_rank_s12(this);
					} else {
						sceneData = new sp_lottery_rank(this);
					}
				}
			} else {
				if (changed_rank > 0) {
					if (changed_rank == 1) {
						sceneData = new lottery_change(this);
					}
					if (changed_rank == 2) {
						sceneData = new lottery_change01(this);
					}
					if (changed_rank == 3) {
						sceneData = new lottery_change02(this);
					}
				} else {
					//演出パターンをランダムに選択
					float bairitu = new Random().nextFloat();
					if (bairitu < 0.4f) {
						sceneData = new lottery_change(this);
					} else if (bairitu < 0.6f) {
						sceneData = new lottery_change01(this);
					} else {
						sceneData = new lottery_change02(this);
					}
				}
			}
			sceneData.m_BallResourceId = ballImage;
			sceneData.m_RankResourceId = rankImage;
			scenes.add(sceneData);
		}
		int[] resSoundRankIds = new int[]{
				R.raw.tokutou_ex, R.raw.tokutou_ex, R.raw.tokutou_ex,
				R.raw._3tou_ex, R.raw._3tou_ex, R.raw._3tou_ex, R.raw._3tou_ex,
				R.raw._7tou_ex, R.raw._7tou_ex, R.raw._7tou_ex
		};
		int[] resSoundDropIds = new int[]{
				R.raw.se_06_0, R.raw.se_07_1, R.raw.se_08_2, R.raw.se_09_3, R.raw.se_10_4, R.raw.se_11_5, R.raw.se_12_6, R.raw.se_13_7, R.raw.se_14_8, R.raw.se_15_9
		};
		// Placeholder sound ids are filled from the real rank for every scene, fakes included. For
		// example, rank 5 (index 4) gives se_10_4 for drop timings (-1, MediaPlayer) and _3tou_ex
		// for rank timings (-2, SoundPool). Ranks must be 1 to 10 for these 10-entry arrays.
		for (Iterator<SceneData> i = scenes.iterator(); i.hasNext(); ) {
			SceneData scene = i.next();
			for (SceneData.SoundTiming st : scene.m_SoundTimings) {
				if (st.resId == -1) {
					st.resId = resSoundDropIds[m_PrizeRank - 1];
					try {
						st.player = MediaPlayer.create(this, st.resId);
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
				} else {
					if (st.resId == -2) {
						st.resId = resSoundRankIds[m_PrizeRank - 1];
					}
					st.id = scene.m_SoundPool.load(this, st.resId, 0);
				}
			}
		}
		final GLLotteryRenderer renderer = new GLLotteryRenderer(this, scenes);
		m_GLLotteryRenderer = renderer;
		final boolean skippable_ = skippable;
		// When the last scene ends, the result message appears and the next tap releases every
		// player and sound pool, then moves to prize selection with the skip setting as
		// showConfirm.
		renderer.setOnSequenceFinishedListener(new GLLotteryRenderer.OnSequenceFinishedListener() {
			public void onSequenceFinished() {
				touchLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Iterator<SceneData> i = scenes.iterator();
						for (; i.hasNext(); ) {
							SceneData scene = i.next();
							for (SceneData.SoundTiming st : scene.m_SoundTimings) {
								if (st.player != null) {
									st.player.stop();
									st.player.reset();
									st.player.release();
									st.player = null;
								}
							}
							if (scene.m_SoundPool != null) {
								scene.m_SoundPool.release();
								scene.m_SoundPool = null;
							}
						}
						touchLayout.setOnClickListener(null);
						m_Handler.post(new Runnable() {
							public void run() {
								onGotoPrizeSelect(skippable_, prizeTitle);
							}
						});
					}
				});
				m_Handler.post(new Runnable() {
					public void run() {
						findViewById(R.id.MessageView).setVisibility(View.VISIBLE);

						TextView textView = (TextView) findViewById(R.id.TextViewLotteryMessage);
						textView.setText(getString(R.string.lottery123, Lottery.getRankName(m_PrizeRank), prizeTitle));
					}
				});
			}
		});
		glView.setRenderer(renderer);

		// Touches are ignored until the video is prepared. Afterwards a downward drag longer than
		// 35% of the GL view height starts the garapon; for a 472 px view that is about 165 px.
		touchLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (m_VideoPrepared == false) {
					return false;
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					m_SlideBeginY = event.getY();
				}
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					float width = glView.getHeight() * 0.35f;
					//一定量下にスライドしたらガラポン開始
					if ((event.getY() - m_SlideBeginY) > width) {
						startGaraponAnimation(touchLayout, glView, videoView, luckyCardVideoSize, isFukubiki);
						return false;
					}
				}
				return true;
			}
		});

		//ガラポン開始
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(luckyCardVideoSize, luckyCardVideoSize);
		params.gravity = Gravity.CENTER;
		((LinearLayout) findViewById(R.id.ContentsView)).addView(glView, params);
		findViewById(R.id.MessageView).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.TextViewLotteryMessage)).setText(getString(R.string.lottery124));

		findViewById(R.id.imageView1).setVisibility(View.GONE);

		// firstSkip jumps to the video at once; otherwise the renderer plays the looping guide and
		// waits for the swipe.
		if (firstSkip) {
			startGaraponAnimation(touchLayout, glView, videoView, luckyCardVideoSize, isFukubiki);
		} else {
			renderer.play();
		}
	}
	private void startBallDropAnimation(final LinearLayout contents, final GLSurfaceView glView, final VideoView videoView, final MediaPlayer mp)
	{
		// Runs once per video play even if completion and error both fire. startGaraponAnimation
		// clears the flag before each play.
		if (m_VideoCompletion == false) {
			m_VideoCompletion = true;
			m_Handler.post(new Runnable() {
				public void run() {
					contents.removeView(videoView);
					if (mp != null) {
						mp.release();
					}
					glView.setVisibility(View.VISIBLE);
					m_GLLotteryRenderer.play();
				}
			});
		}
	}
	/**
	 * Removes the swipe listener, advances the renderer past the guide and pauses it, then swaps
	 * the GL view for the full-size video. The renderer resumes in startBallDropAnimation.
	 */
	private void startGaraponAnimation(FrameLayout touchLayout, GLSurfaceView glSurfaceView, VideoView videoView, int luckyCardVideoSize, boolean isFukubiki)
	{
		touchLayout.setOnTouchListener(null);
		m_GLLotteryRenderer.nextScene();
		m_GLLotteryRenderer.pause();
		glSurfaceView.setVisibility(View.GONE);
		videoView.setVisibility(View.VISIBLE);
		findViewById(R.id.imageView1).setVisibility(isFukubiki ? View.VISIBLE : View.GONE);
		m_VideoCompletion = false;
		videoView.start();
		if (videoView.getLayoutParams() != null) {
			videoView.getLayoutParams().width = luckyCardVideoSize;
			videoView.getLayoutParams().height = luckyCardVideoSize;
		}
		findViewById(R.id.MessageView).setVisibility(View.INVISIBLE);
	}
	private void startGetPrizeActivity(String prizelist)//SpLotteryGetPrizeActivityに飛ぶ
	{
		Intent intent = new Intent(this, SpLotteryGetPrizeActivity.class);
		intent.putExtra("prizelist", prizelist);
		// Passes the ticket storage and the draw-time receipt storage so the next screen can claim
		// the chosen prize; success returns to onGetPrize.
		intent.putExtra("ticketStorage", m_TicketStorageData);
		intent.putExtra("prizeStorage", m_ReceiptStorageData);
		intent.putExtra("rankname", Lottery.getRankName(m_PrizeRank));
		startActivityForResult(intent, REQUEST_CODE_GET_PRIZE);

	}
	private void stopSkipSound()//スキップ音を停止
	{
		if (m_SkipSoundPlayer != null) {
			m_SkipSoundPlayer.stop();
			m_SkipSoundPlayer.reset();
			m_SkipSoundPlayer.release();
			m_SkipSoundPlayer = null;
		}
	}
	/*******************************************************************************
	Activity状態通知
	*******************************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState)//はじめ
	{
		super.onCreate(savedInstanceState);
		// When RebootCheck returns true, setup stops before the layout is set.
		if (RebootCheck()) {
			return;
		}
		setBackEnabled(true);
		setContentView(R.layout.activity_splottery);

		Util.updateGemInfo(this, null);

		if (Util.isStandardDisplay(getWindowManager())) {
			TextView tv = (TextView) findViewById(R.id.TextViewTitleLotteryTicket);
			tv.setTextSize(12.0f);
		}

		// Shows the saved ticket storage name before the server answers; updateStatus(true) later
		// fills in the count.
		Data.StorageData ticketStorage = Sys.loadStorageDataPrv(Def.SaveStorageType.CONSUME_SPLOTTERY_TICKET);

		setTicketStorageName(ticketStorage);
		setGiftStorage(Sys.loadStorageDataPrv(Def.SaveStorageType.RECEIVE_LOTTERY_PRIZE));
		setContinent();

		// On first visit the help dialog is shown, and the status refresh waits until it closes.
		if (!HelpDialog.isAlreadyDisp(Def.HelpType.SPLOTTERY_FIRST))
		{
			new HelpDialog(this, Def.HelpType.SPLOTTERY_FIRST, new HelpDialog.OnAfterDisListener() {
				@Override
				public void onResult(int cancel, int page) {
					updateDecideButton();
					updateStatus(true);
				}
			}).show();
		} else {
			updateDecideButton();
			updateStatus(true);
		}
	}

	@Override
	protected void onPause() {
		// Leaving mid-animation removes the animation views; onResume then jumps to prize
		// selection without the confirm dialog and with an empty title, so the drawn prize is
		// still claimed.
		if (m_SkippableSection) {
			clearLotteryContent();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (m_SkippableSection) {
			onGotoPrizeSelect(false, "");
		}
	}
	@Override
	protected void onPullToRefresh() {
		super.onPullToRefresh();
		updateStatus(false);
	}
	@Override
	protected void onDestroy()
	{
		stopSkipSound();
		super.onDestroy();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the draw-time receipt storage across recreation, since claims after a restore
		// still need it. Restore sets it before super runs.
		outState.putSerializable("ReceiptStorageData", m_ReceiptStorageData);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		m_ReceiptStorageData = (Data.StorageData) savedInstanceState.getSerializable("ReceiptStorageData");
		super.onRestoreInstanceState(savedInstanceState);
	}
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		// Only in dev mode, a long press on back opens the debug dialog. A debug rank above 0 is
		// sent to the server before the status is refreshed.
		if (Def.DEV_MODE) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				Dialog debugDialog = new DebugSpLotteryDialog(this);
				debugDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (m_DebugRank > 0) {
							//デバッグ用ランク設定
							String url = "/fukubiki/setfukubikirank/" + "18" + "/" + m_DebugRank;
							m_Api.getHttps(url, false, new ApiRequest.OnApiJsonResult()
							{
								@Override
								public boolean onResult(int resCode, JSONObject data) throws JSONException
								{
									switch (resCode)
									{
										case 0:
											updateDecideButton();
											updateStatus(false);
											return true;
									}
									return false;
								}
							});
						} else {
							updateDecideButton();
						}
					}
				});
				debugDialog.show();

				m_IsExit = false;
				setClicked(false);
				return false;
			}
		}
		return super.onKeyLongPress(keyCode, event);
	}
	/*******************************************************************************
	ボタン処理
	*******************************************************************************/
	public void onClickSelectTicketStorage(View view)//チケットの保管場所を選択
	{
		if (setClicked(true)) {
			return;
		}
		Intent intent = new Intent(this, SpLotteryStorageActivity.class);
		intent.putExtra("storage", m_TicketStorageData);
		startActivityForResult(intent, REQUEST_CODE_TICKET);
	}
	public void onClickDecide(View view)//「きめた」をクリック
	{
		if (setClicked(true)) {
			return;
		}
		// Re-reads the ticket list first, so a pending buff is offered as a free draw instead of a
		// paid one.
		if (!m_ButtonEnabled) {
			return;
		}
		String uri = "/fukubiki/sp/ticketlist/";
		m_Api.getHttps(uri, false, new ApiRequest.OnApiJsonResult() {
			public boolean onResult(int resCode, JSONObject data) {
				switch (resCode) {
				case 0:
					if (data.optBoolean("isFukubikiBuff")) {
						RoxanneDialog.Builder builder = new RoxanneDialog.Builder(SpLotteryActivity.this)
								.setMessage(R.string.lottery121)
								.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										doLottery(0, true);
									}
								});
						builder.show();
					} else {
						if (m_TicketCount < 1) {
							new ErrorDialog(SpLotteryActivity.this, 13003).show();
						} else {
							final int consumeRate = GlobalData.inst().getConsumeRate("fukubiki");
							// Checks gem cost before the server call; shortage shows a dialog and
							// does not draw. With the omit flag set, the draw starts without
							// confirmation.
							if (!GlobalData.inst().isConsumeGem(consumeRate)) {
								String message = SpLotteryActivity.this.getString(R.string.lottery125, consumeRate);
								RoxanneDialog.showShortageGem(SpLotteryActivity.this
										, message);
							} else if (SysData.m_bOmitDialogForSpecialFukubiki) {
								doLottery(consumeRate, false);

							} else {
								String message = getString(R.string.lottery118, consumeRate);
								if (SysData.m_bOmitDialogForSpecialFukubiki) {
								}
								new RoxanneDialog.Builder(SpLotteryActivity.this)
										.setMessage(message)
										.setPositiveButton(R.string.lottery143, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												// which equal to 1 passes stillRank1Selectable,
												// which saves the omit flag inside doLottery; any
												// other value draws without saving it.
												if (which == 1) {
													doLottery(consumeRate, false, true);
												} else {
													doLottery(consumeRate, false);
												}
											}
										})
										.setNegativeButton(R.string.dialog_cancel, null)
										.show();
							}
						}
					}
					break;
				}
				return true;
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// Only RESULT_OK is handled, and it assumes the returned intent carries extras for the
		// storage cases.
		if (resultCode == Activity.RESULT_OK) {
			Bundle extras = (intent != null) ? intent.getExtras() : null;
			switch (requestCode) {
			case REQUEST_CODE_TICKET://チケットの保管場所取得
				setTicketStorage((Data.SpLotteryStorageData) extras.getSerializable("storage"));
				break;

			case REQUEST_CODE_GET_PRIZE://景品受け取り
				onGetPrize();
				break;

			case ReceiptStorageView.REQUEST_CODE_STORAGE://受け取り先の保管場所取得
				setGiftStorage((Data.StorageData) extras.getSerializable("storage"));
				break;
			}
			updateDecideButton();
		}
	}
	/*******************************************************************************
	コントロールOnOff
	*******************************************************************************/
	private void setViewControlEnabled(boolean enabled)//操作可否の切り替え
	{
		// Besides the draw and prize-row gate, this also switches the slide menu, so both stay
		// locked for the whole draw.
		m_ButtonEnabled = enabled;
		setSlideMenuEnabled(enabled);
	}
}
