/*
 * Runs the ten-draw special lottery screen: the user picks a ticket storage and a receipt storage,
 * and the decide button is enabled only when both are set and at least AVAILABLE_TICKET_COUNT
 * tickets are held. A draw goes onClickDecide → doLottery (server draw) → setupLotteryAnimation
 * (video plus GL scenes) → onGotoPrizeSelect → optional prize list screen → sendPrizeConfirmed →
 * sendGiftItems → the result screen → finalizeGetPrize, which refreshes the status. Every server
 * step runs inside the previous step's API callback, so the order is fixed by the callbacks.
 * m_LotteryResultList and m_LotteryTotalCount carry each draw's results and the server's running
 * count from one request to the next. m_ButtonEnabled together with setClicked keeps taps out
 * while a request or the animation is in progress.
 */
package com.valvirio.dqxtools_core.lottery.special10;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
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
import com.valvirio.dqxtools_core.debug.DebugSpLottery10Dialog;
import com.valvirio.dqxtools_core.dialog.ErrorDialog;
import com.valvirio.dqxtools_core.dialog.HelpDialog;
import com.valvirio.dqxtools_core.dialog.HelpDialog.OnAfterDisListener;
import com.valvirio.dqxtools_core.dialog.PhotoDialog;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog.Emotion;
import com.valvirio.dqxtools_core.lottery.GLLotteryRenderer;
import com.valvirio.dqxtools_core.lottery.Lottery;
import com.valvirio.dqxtools_core.lottery.Lottery.GiftItemData;
import com.valvirio.dqxtools_core.lottery.Lottery.LandPrizeData;
import com.valvirio.dqxtools_core.lottery.Lottery.LotteryResult;
import com.valvirio.dqxtools_core.lottery.Lottery.MedalData;
import com.valvirio.dqxtools_core.lottery.Lottery.PrizeData;
import com.valvirio.dqxtools_core.lottery.SceneData;
import com.valvirio.dqxtools_core.lottery.normal10.lottery10_change;
import com.valvirio.dqxtools_core.lottery.special.SpLotteryStorageActivity;

import java.util.ArrayList;
import java.util.List;

import lib.Sys;
import lib.view.FlowerButtonWithGem;
import lib.view.ReceiptStorageView;

import main.ApiRequest.OnApiJsonResult;
import main.Data.ContinentData;
import main.Data.SpLotteryStorageData;
import main.Data.StorageData;
import main.Def;
import main.Def.HelpType;
import main.Def.SaveStorageType;
import main.GlobalData;
import main.SysData;
import main.Util;
import main.Util.FontColor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in the fields below and is shared by the server callbacks, the animation
 * listeners and onActivityResult, all of which run on the main thread.
 */
public class SpLottery10Activity extends ActivityBase
{
	// 利用可能な交換券枚数
	public static final int AVAILABLE_TICKET_COUNT = 10;
	// 使用する武具チケット
	public static final int ITEMTYPE_USE_ARMOR = 1;
	// 使用する小さなメダル
	public static final int ITEMTYPE_SMALLMEDAL = 2;
	// 使用する大切な物
	public static final int ITEMTYPE_IMPORTANT = 3;
	
	// インテント
	private final static int REQUEST_CODE_TICKET = 1;
	/**
	 * Every request code is matched in onActivityResult, in the same switch as
	 * ReceiptStorageView.REQUEST_CODE_STORAGE. The values must therefore differ from each other
	 * and from that constant.
	 */
	private final static int REQUEST_CODE_PRIZE_LIST = 8;
	private final static int REQUEST_CODE_CHECK_PRIZE = 5;
	private final static int REQUEST_CODE_GET_PRIZE_RESULT = 4;
	private final static int REQUEST_CODE_CONCIERGE = 7;
	private final static int REQUEST_CODE_DEFAULT_SETTING = 9;

	// 交換券ストレージ
	private int m_TicketCount = 0;
	/**
	 * Stays null while no ticket storage is chosen, and setTicketStorageName hides post-office
	 * picks. While it is null, updateDecideButton keeps the button disabled and sendPrizeConfirmed
	 * sends nothing.
	 */
	private SpLotteryStorageData m_TicketStorageData = null;
	// 受け取りストレージ
	private StorageData m_ReceiptStorageData = null;

	// 大陸データ
	private ContinentData m_ContinentData = null;

	// ランドの景品マスタ
	private LandPrizeData m_LandPrizeData = new LandPrizeData();
	/**
	 * Holds the last itemlist response. setContinent fetches only while this is null, so a later
	 * rebuild, for example after the default setting screen, reuses it without a request.
	 */
	private JSONObject m_JSONPrizeData = null;

	// ハンドラ
	private Handler m_Handler = new Handler();

	// 抽選演出中フラグ
	private boolean m_SkippableSection = false;

	// ボタン有効フラグ
	private boolean m_ButtonEnabled = true;
	
	// 音再生
	private MediaPlayer m_SkipSoundPlayer = null;
	
	// 連続ガチャ
	private boolean m_IsReplay = false;
	
	// トータルカウント
	private long m_LotteryTotalCount = 0;
	
	// 抽選結果	
	private ArrayList<LotteryResult> m_LotteryResultList = new ArrayList<LotteryResult>();
	
	// デバッグ用
	public int m_DebugRank = 0;
	/**
	 * In DEV_MODE a nonzero value sends the draw to the debug endpoint instead of the normal one.
	 */
	public int m_DebugRichplay = 0;
	private GLLotteryRenderer m_GLLotteryRenderer = null;
	/**
	 * Set by the video's prepared listener. Until it is set, the swipe listener ignores touches,
	 * so the garapon video cannot start before it can play.
	 */
	private boolean m_VideoPrepared = false;
	/**
	 * Reset before each video start. It lets startBallDropAnimation run once per start even when
	 * both the completion and the error listener fire.
	 */
	private boolean m_VideoCompletion = false;
	/**
	 * Y position of the last ACTION_DOWN on the touch view, used to measure how far the swipe has
	 * travelled.
	 */
	private float m_SlideBeginY = 0;
	
	/////////////////////////////////////////////////////////////
	// 抽選結果の表示を消す（抽選ルーレット）
	private void clearLotteryContent()
	{
		((LinearLayout)findViewById(R.id.ContentsView)).removeAllViews();
		((FrameLayout)findViewById(R.id.LotteryView)).setVisibility(View.GONE);
	}

	//////////////////////////////////////////////////////////////////////
	// 抽選を行う(ルーレットを回す)
	private void doLottery(final int cost, final boolean replay)
	{
		// Short form used by replays and by the plain confirm button. The omit-dialog preference
		// is never written from here.
		doLottery(cost, replay, false);
	}
	
	//////////////////////////////////////////////////////////////////////
	// 抽選を行う(ルーレットを回す)
	private void doLottery(final int cost, final boolean replay, boolean omitDialog)
	{
		// view固める
		setViewControlEnabled(false);

		// リプレイフラグ
		m_IsReplay = replay;

		// 抽選を行う(ルーレットを回す)
		final StorageData receiptStorage = getReceiptStorage();

		// indices生成
		int indices = 0;
		// A replay sends 99 as the first path segment and a fresh draw sends 0. sendPrizeConfirmed
		// applies the same rule to its continentid parameter, so the two requests agree.
		if(m_IsReplay)
		{
			indices = 99;
		}
		
		// ダイアログを表示しないフラグ
		if(!m_IsReplay && !SysData.m_bOmitDialogForFukubiki && omitDialog)
		{
			// The preference is saved only on a fresh draw the user confirmed with the omit
			// option, and only if it was not already set. onClickDecide then skips the
			// confirmation dialog next time.
			SysData.m_bOmitDialogForFukubiki = true;
			SysData.saveParam();
		}
		
		// スキップフラグ
		boolean isSkip = ((ToggleButton)findViewById(R.id.ToggleButtonSkip)).isChecked();
		
		// api作成
		final String api;
		if(Def.DEV_MODE && m_DebugRichplay != 0)
		{
			api = "/debug/sp/renzokuplay";
		}
		else
		{
			api = "/fukubiki/sp/renzokuplay";
		}
		// The path is the endpoint, then indices, ticket storage id and index, then receipt
		// storage id and index. Both m_TicketStorageData and receiptStorage are dereferenced, so
		// both must be non-null when this runs.
		final String parameter = api + 
				"/" + indices + 
				"/" + m_TicketStorageData.m_StorageId + 
				"/" + m_TicketStorageData.m_StorageIndex +
				"/" + receiptStorage.m_StorageId +
				"/" + receiptStorage.m_StorageIndex;

		// 送信
		if(m_Api != null)
		{
			// Controls were locked at the start of this method, and each error branch below
			// unlocks them. On success they stay locked until the prize flow ends in
			// startGetPrizeResultActivity or finalizeGetPrize.
			m_Api.getHttps(parameter, false, new OnApiJsonResult()
			{
				@Override
				public boolean onResult(int ret, JSONObject result) throws JSONException
				{
					// The value handed back to the API helper is true for success and for unlisted
					// codes, and false for the codes handled with their own dialog.
					boolean bret = false;
					
					switch(ret)
					{
						// 成功
						case 0:
							// The list is cleared first so nothing from an earlier draw remains.
							// Each result is built with its position i, in server order.
							m_LotteryResultList.clear();
							if(result.has("renzokuPlayValueList"))
							{
								JSONArray renzokuPlayValueList = result.getJSONArray("renzokuPlayValueList");
								for(int i = 0; i < renzokuPlayValueList.length(); i ++)
								{
									JSONObject renzokuPlayValue = renzokuPlayValueList.getJSONObject(i);
									LotteryResult lotteryResult = new LotteryResult();
									lotteryResult.setData(i, renzokuPlayValue);
									
									m_LotteryResultList.add(lotteryResult);
								}
							}

							// Caches the receipt storage in use for this draw. sendGiftItems later
							// sends its id and index, and it is kept across instance state saves.
							m_ReceiptStorageData = getReceiptStorage();
							// The server's totalCount goes back unchanged as the totalcount
							// parameter of setitems, which replaces it with its own value before
							// giftitems.
							m_LotteryTotalCount = result.optLong("totalCount");
							// Default selections are set before the animation starts, so the rank
							// dialog and the prize list screen already see chosen prizes. Results
							// with a single prize are preselected here as well.
							setDefaultSelectablePrize();
							setupLotteryAnimation(m_IsReplay, isSkip);
							GlobalData.inst().setPurchaseJson(result);
							updateHeader();
							bret = true;
							break;

						// Both codes show the same space-shortage dialog. It is built with 4013
						// and formatted with the receipt storage name and the needed-space text
						// read from storageDataValueList.
						case 4013:
						case 7004:
						{
							String spaceMessage = Lottery.getNecessarySpaceText(SpLottery10Activity.this, result, "storageDataValueList");
							ErrorDialog.setActivityName("LotteryStart");
							ErrorDialog.setText(String.format(ErrorDialog.getText(SpLottery10Activity.this, ret), receiptStorage.m_StorageName, spaceMessage));
							new ErrorDialog(SpLottery10Activity.this, 4013).show();
							setViewControlEnabled(true);
							break;
						}
						
						// The gem cost of this draw is formatted into the error text. For a replay
						// the cost is 0.
						case 11001:
						{
							String msg = String.format(ErrorDialog.getText(SpLottery10Activity.this, ret), cost);
							RoxanneDialog.showShortageGem(SpLottery10Activity.this, msg);
							setViewControlEnabled(true);
							break;
						}
						
						case 13011:
							new ErrorDialog(SpLottery10Activity.this, 13011).show();
							setViewControlEnabled(true);
							break;
							
						// Controls stay locked here. The concierge screen's result in
						// onActivityResult either calls finalizeGetPrize, which unlocks them, or
						// finishes the activity.
						case 13013:
							onGotoConciergeActivity();
							break;
							
						// Same message and expression as the isRenzokuFukubiki case in
						// updateStatus. The OK button only closes the dialog.
						case 13015:
						{
							new RoxanneDialog.Builder(SpLottery10Activity.this).setEmotion(Emotion.SAD).setMessage(R.string.lottery379).setPositiveButton(R.string.dialog_ok, new OnClickListener() { public void onClick(DialogInterface dialog, int which) {} }).show();
							setViewControlEnabled(true);
							break;
						}
						
						// その他のエラー
						default:
							setViewControlEnabled(true);
							// Any other failure unlocks the controls and reloads the ticket list
							// and storage, except for code 106.
							if(ret != 106)
							{
								updateStatus(false);
							}
							bret = true;
							break;
					}
					
					return bret;
				}
			});
		}
	}

	//////////////////////////////////////////////////////////////////////
	// プルダウンリフレッシュを終了させる
	private void finalizeGetPrize()
	{
		// プルダウンリフレッシュを終了させる
		final ScrollView view = (ScrollView)findViewById(R.id.PullToRefreshView);
		// The scroll to the top and the unlock are posted so they run after any pending layout.
		// updateStatus starts at once, without waiting for them.
		if(view != null)
		{
			view.post(new Runnable()
			{
				@Override
				public void run()
				{
					view.fullScroll(ScrollView.FOCUS_UP);
					setViewControlEnabled(true);
				}
			});
		}
		
		updateStatus(false);
	}
	
	/////////////////////////////////////////////////////////////
	// ボール画像の取得
	private int getBallResource(Integer rank)
	{
		// Rank 1 uses the special ball. Any other rank n looks up "sp_ball_(n-1)_s", so rank 3
		// gives sp_ball_2_s. getIdentifier returns 0 when no drawable has that name.
		int ballIndex = rank - 1;
		if(ballIndex == 0)
		{
			return R.drawable.sp_ball_special_s;
		}

		int resource = getResources().getIdentifier("sp_ball_" + ballIndex + "_s", "drawable", getPackageName());
		return resource;
	}

	/////////////////////////////////////////////////////////////
	// getRankList
	private List<Integer> getPrizeRankList(int mode)
	{
		// Mode 0 returns the real rank of each result in list order. A positive mode returns the
		// fake rank where one is set and the real rank otherwise: a result with m_Fake1st 1 and
		// rank 5 gives 1, and one with m_Fake1st 0 and rank 5 gives 5.
		List<Integer> rankList = new ArrayList<Integer>();
		for(LotteryResult result : m_LotteryResultList)
		{
			int rank = 0;
			if(mode > 0)
			{
				rank = result.m_Fake1st;
			}
			if(rank == 0)
			{
				rank = result.m_PrizeRank;
			}
			rankList.add(rank);
		}
		
		return rankList;
	}

	/////////////////////////////////////////////////////////////
	// check
	private boolean isHaveFakeResult()
	{
		// One fake result is enough to switch setupLotteryAnimation to the three-scene drop,
		// change and drop2 sequence.
		for(LotteryResult result : m_LotteryResultList)
		{
			if(result.m_Fake1st > 0)
			{
				return true;
			}
		}
		
		return false;
	}

	/////////////////////////////////////////////////////////////
	// check
	private boolean isHaveNoSkipRank()
	{
		for(LotteryResult result : m_LotteryResultList)
		{
			// Ranks 1 to 4 count as must-watch. When any result has one, setupLotteryAnimation
			// plays the animation even with skip turned on.
			if(result.m_PrizeRank <= 4)
			{
				return true;
			}
		}
		
		return false;
	}

	/////////////////////////////////////////////////////////////
	// check
	private boolean isSelectablePrize()
	{
		// True when at least one result has two or more prizes to choose from. The next step then
		// goes through the prize list screen and the prize confirmation dialog.
		for(LotteryResult result : m_LotteryResultList)
		{
			if(result.m_PrizeList.size() >= 2)
			{
				return true;
			}
		}
		
		return false;
	}

	// 商品選択
	private void onClickSelectablePrize(JSONArray fukubikiItemDetail, int rank)
	{
		// Proceeds only when setClicked(true) returns false and the controls are unlocked. The
		// detail JSON is passed as a string, and an empty string stands for a null detail or a
		// missing default.
		if(!setClicked(true) && m_ButtonEnabled)
		{
			String prizeListString = "";
			if(fukubikiItemDetail != null)
			{
				prizeListString = fukubikiItemDetail.toString();
			}
			Intent intent = new Intent(this, SpLottery10GetPrizeActivity.class);
			String defaultWebItemId = Lottery.getSpDefaultPrize(rank);
			if(defaultWebItemId == null)
			{
				defaultWebItemId = "";
			}
			intent.putExtra("prizelist", prizeListString);
			intent.putExtra("rankname", Lottery.getRankName(rank));
			intent.putExtra("mode", "confirm");
			intent.putExtra("defaultWebItemId", defaultWebItemId);
			startActivityForResult(intent, REQUEST_CODE_CHECK_PRIZE);
		}
	}
	
	// コンシェルジュ誘導
	private void onGotoConciergeActivity()
	{
		// The dialog has only a positive button, and the concierge screen's result comes back
		// through REQUEST_CODE_CONCIERGE.
		new RoxanneDialog.Builder(this).setMessage(R.string.lottery351).setPositiveButton(R.string.lottery352, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface arg0, int arg1)
			{
				Intent intent = new Intent(SpLottery10Activity.this, SpLottery10ConciergeActivity.class);
				startActivityForResult(intent, REQUEST_CODE_CONCIERGE);
			}
		}).show();
	}

	////////////////////////////////////////////////////////////////////////
	// 商品選択画面(ルーレット後)
	private void onGotoPrizeSelect(boolean isProductionSkip)
	{
		// アニメーションビューを消す
		clearLotteryContent();

		// バックキー有効
		setBackButtonEnabled(true);

		// スキップ可能フラグを落とす
		m_SkippableSection = false;
		
		// 再度押さないようにする
		setClicked(true);
		
		// スキップ音
		if(isProductionSkip)
		{
			// The skip sound plays only in normal ringer mode. The player is kept in a field so
			// stopSkipSound can release it at the next animation or in onDestroy.
			AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			if(am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
			{
				m_SkipSoundPlayer = MediaPlayer.create(this, R.raw.se_15_9);
				m_SkipSoundPlayer.start();
			}
		}
		
		// The OK button of the rank dialog picks the next step. With a selectable prize, the prize
		// list screen opens and its result continues in onActivityResult through
		// sendPrizeConfirmed; otherwise the selection is sent at once.
		new SpLottery10RankDialog(this, m_LotteryResultList, new OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if(isSelectablePrize())
				{
					startPrizeListActivity();
				}
				else
				{
					sendPrizeConfirmed();
				}
			}
		}).show();
	}
	
	//////////////////////////////////////////////////////////////////////
	// 景品をゲット
	private void sendGiftItems()
	{
		// The parameters after the listener are the form fields: a fixed indices=99, the
		// totalCount from setitems, and the receipt storage cached in doLottery.
		m_Api.postHttps("/fukubiki/giftitems/", false, new OnApiJsonResult() 
		{
			@Override
			public boolean onResult(int resultCode, JSONObject object)
			{
				boolean bret = true;
				switch(resultCode)
				{
					
					case 0:
					{
						// Items the server sends to the concierge go into keepItemList and items
						// sent to storage go into sendItemList. Both lists and the medal data go
						// to the result screen.
						final ArrayList<GiftItemData> keepItemList = new ArrayList<GiftItemData>();
						final ArrayList<GiftItemData> sendItemList = new ArrayList<GiftItemData>();
						final MedalData medalData = new MedalData();
						medalData.setData(object);
						
						JSONArray listToConcierge = object.optJSONArray("sendItemListToConcierge");
						if(listToConcierge != null)
						{
							for(int i = 0; i < listToConcierge.length(); i ++)
							{
								JSONObject json = listToConcierge.optJSONObject(i);
								GiftItemData gift = new GiftItemData();
								gift.setData(json);
								keepItemList.add(gift);
							}
						}
			
						JSONArray listToStorage = object.optJSONArray("sendItemListToStorage");
						if(listToStorage != null)
						{
							for(int i = 0; i < listToStorage.length(); i ++)
							{
								JSONObject json = listToStorage.optJSONObject(i);
								GiftItemData gift = new GiftItemData();
								gift.setData(json);
								sendItemList.add(gift);
							}
						}
						
						// When any item was held back for the concierge, the lottery324 notice
						// must be closed before the result screen opens. Otherwise the screen
						// opens at once.
						if(keepItemList.size() > 0)
						{
							new RoxanneDialog.Builder(SpLottery10Activity.this).setMessage(R.string.lottery324).setPositiveButton(R.string.dialog_ok, new OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									startGetPrizeResultActivity(keepItemList, sendItemList, medalData);
								}
							}).show();
						}
						else
						{
							startGetPrizeResultActivity(keepItemList, sendItemList, medalData);
						}
						break;
					}
						
					// Only a dismiss listener is attached here, so finalizeGetPrize runs when an
					// error dialog closes. No dialog is created in this method, and the return
					// value stays true.
					case 13012:
					case 13014:
						ErrorDialog.setListener(new OnDismissListener()
						{
							public void onDismiss(DialogInterface dialog)
							{
								finalizeGetPrize();
							}
						});
						break;
				}
				return bret;
			}
		}, 
		"indices=99",
		"totalcount=" + m_LotteryTotalCount,
		"sendstorageid=" + m_ReceiptStorageData.m_StorageId,
		"sendstorageindex=" + m_ReceiptStorageData.m_StorageIndex);
	}
	
	//////////////////////////////////////////////////////////////////////
	// OnClickListenerの設定  商品セット
	private void sendPrizeConfirmed()
	{
		// Without a ticket storage nothing is sent. The controls are unlocked and the button is
		// re-evaluated, which leaves it disabled.
		if(m_TicketStorageData != null)
		{
			// Ranks and selected indexes are joined with commas in list order, so position k of
			// each string belongs to the same ball. For example, rank 2 with index 3 and rank 7
			// with index 0 give ranks=2,7 and indices=3,0.
			String rankString = "";	// ランク番号
			String indexString = "";	// 景品の場所
			for(LotteryResult result : m_LotteryResultList)
			{
				if(rankString.length() > 0)
				{
					rankString += ",";
					indexString += ",";
				}
				rankString += result.m_PrizeRank;
				indexString += result.m_SelectedPrizeIndex;
			}
			
			// indices生成
			int indices = 0;
			if(m_IsReplay)
			{
				indices = 99;
			}
			
			// 送信
			m_Api.postHttps("/fukubiki/sp/setitems/", false, new OnApiJsonResult() 
			{
				@Override
				public boolean onResult(int resultCode, JSONObject object)
				{
					boolean bret = true;
					switch(resultCode)
					{
						case 0:
							// The count returned here replaces the draw's count and is what
							// sendGiftItems sends.
							m_LotteryTotalCount = object.optLong("totalCount");
							// When the user had a choice, SpLottery10PrizeDialog is shown first
							// and giftitems is sent only from its button. Otherwise giftitems is
							// sent at once.
							if(isSelectablePrize())
							{
								new SpLottery10PrizeDialog(SpLottery10Activity.this, m_LotteryResultList, false, new OnClickListener()
								{
			
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										sendGiftItems();
									}
								}).show();
							}
							else
							{
								sendGiftItems();
							}
							break;
			
						// Only 13012 gets the finalizeGetPrize dismiss hook here. sendGiftItems
						// also accepts 13014.
						case 13012:
							ErrorDialog.setListener(new OnDismissListener()
							{
								public void onDismiss(DialogInterface dialog)
								{
									finalizeGetPrize();
								}
							});
							break;
					}
					
					return bret;
				}
			}, 
			"totalcount=" + m_LotteryTotalCount,
			"continentid=" + indices,
			"ranks=" + rankString,
			"indices=" + indexString,
			"storageid=" + m_TicketStorageData.m_StorageId,
			"storageindex=" + m_TicketStorageData.m_StorageIndex);
		}
		else
		{
			// view戻す
			setViewControlEnabled(true);
			
			updateDecideButton();
		}
	}
	
	//////////////////////////////////////////////////////////////////////
	// ボールテクスチャの設定
	private void setBallTexture(SceneData data, List<Integer> prizeRankList, List<Integer> fake1stList)
	{
		// ボールレイヤーテーブル
		final String[][] ballLayerTable = new String[10][];
		// One row per ball slot, 0 to 9. Element 0 is the layer whose texture is replaced, 1 is
		// its shadow, 2 and 3 are the kira_l pair and 4 and 5 are the kira_s pair, which are
		// hidden by rank below.
		ballLayerTable[0] = new String[]{"ball_common_0", "ball_shadow_0", "kira_l_0", "kira_l_0_1", "kira_s_0", "kira_s_0_1"};
		ballLayerTable[1] = new String[]{"ball_common_1", "ball_shadow_1", "kira_l_1", "kira_l_1_1", "kira_s_1", "kira_s_1_1"};
		ballLayerTable[2] = new String[]{"ball_common_2", "ball_shadow_2", "kira_l_2", "kira_l_2_1", "kira_s_2", "kira_s_2_1"};
		ballLayerTable[3] = new String[]{"ball_common_3", "ball_shadow_3", "kira_l_3", "kira_l_3_1", "kira_s_3", "kira_s_3_1"};
		ballLayerTable[4] = new String[]{"ball_common_4", "ball_shadow_4", "kira_l_4", "kira_l_4_1", "kira_s_4", "kira_s_4_1"};
		ballLayerTable[5] = new String[]{"ball_common_5", "ball_shadow_5", "kira_l_5", "kira_l_5_1", "kira_s_5", "kira_s_5_1"};
		ballLayerTable[6] = new String[]{"ball_common_6", "ball_shadow_6", "kira_l_6", "kira_l_6_1", "kira_s_6", "kira_s_6_1"};
		ballLayerTable[7] = new String[]{"ball_common_7", "ball_shadow_7", "kira_l_7", "kira_l_7_1", "kira_s_7", "kira_s_7_1"};
		ballLayerTable[8] = new String[]{"ball_common_8", "ball_shadow_8", "kira_l_8", "kira_l_8_1", "kira_s_8", "kira_s_8_1"};
		ballLayerTable[9] = new String[]{"ball_common_9", "ball_shadow_9", "kira_l_9", "kira_l_9_1", "kira_s_9", "kira_s_9_1"};
		
		// ボールレイヤーテーブル
		final String[][] ballLayerTable10 = new String[10][];
		// Alternate ball layers per slot, used only when a fake result is shown: this table when
		// the shown rank equals the real one, ballLayerTable20 when they differ.
		ballLayerTable10[0] = new String[]{"ball_common_10", "ball_shadow_10"};
		ballLayerTable10[1] = new String[]{"ball_common_11", "ball_shadow_11"};
		ballLayerTable10[2] = new String[]{"ball_common_12", "ball_shadow_12"};
		ballLayerTable10[3] = new String[]{"ball_common_13", "ball_shadow_13"};
		ballLayerTable10[4] = new String[]{"ball_common_14", "ball_shadow_14"};
		ballLayerTable10[5] = new String[]{"ball_common_15", "ball_shadow_15"};
		ballLayerTable10[6] = new String[]{"ball_common_16", "ball_shadow_16"};
		ballLayerTable10[7] = new String[]{"ball_common_17", "ball_shadow_17"};
		ballLayerTable10[8] = new String[]{"ball_common_18", "ball_shadow_18"};
		ballLayerTable10[9] = new String[]{"ball_common_19", "ball_shadow_19"};
		
		// ボールレイヤーテーブル
		final String[][] ballLayerTable20 = new String[10][];
		ballLayerTable20[0] = new String[]{"ball_common_20", "ball_shadow_20"};
		ballLayerTable20[1] = new String[]{"ball_common_21", "ball_shadow_21"};
		ballLayerTable20[2] = new String[]{"ball_common_22", "ball_shadow_22"};
		ballLayerTable20[3] = new String[]{"ball_common_23", "ball_shadow_23"};
		ballLayerTable20[4] = new String[]{"ball_common_24", "ball_shadow_24"};
		ballLayerTable20[5] = new String[]{"ball_common_25", "ball_shadow_25"};
		ballLayerTable20[6] = new String[]{"ball_common_26", "ball_shadow_26"};
		ballLayerTable20[7] = new String[]{"ball_common_27", "ball_shadow_27"};
		ballLayerTable20[8] = new String[]{"ball_common_28", "ball_shadow_28"};
		ballLayerTable20[9] = new String[]{"ball_common_29", "ball_shadow_29"};
		
		// One slot per result. The tables have 10 rows, so a list longer than 10 would run past
		// them.
		for(int i = 0; i < prizeRankList.size(); i ++)
		{
			boolean normal = true;
			int resource = 0;
			// Without a fake list, every alternate ball layer in both tables is hidden. The same
			// names are added again on each pass of the loop.
			if(fake1stList == null)
			{
				// 差し替え用ボールを全て非表示
				for(String[] layerNames : ballLayerTable10)
				{
					for(String layerName : layerNames)
					{
						data.addHideLayer(layerName);
					}
				}
				for(String[] layerNames : ballLayerTable20)
				{
					for(String layerName : layerNames)
					{
						data.addHideLayer(layerName);
					}
				}
			}
			else
			{
				// The texture comes from the fake rank. If it differs from the real rank, the ball
				// goes in the ballLayerTable20 slot and the normal ball stays, showing the real
				// rank. If they are equal, the ballLayerTable10 slot shows it and every normal
				// layer of that slot is hidden.
				resource = getBallResource(fake1stList.get(i));
				if(prizeRankList.get(i) != fake1stList.get(i))
				{
					// ballLayerTable20側にフェイクのボールを表示
					for(String layerName : ballLayerTable10[i])
					{
						data.addHideLayer(layerName);
					}
					data.addReplaceTexture(ballLayerTable20[i][0], resource);

				}
				else
				{
					// 通常ボール非表示
					normal = false;

					// ballLayerTable10側にボールを表示
					for(String layerName : ballLayerTable20[i])
					{
						data.addHideLayer(layerName);
					}
					data.addReplaceTexture(ballLayerTable10[i][0], resource);
				}
			}

			if(normal)
			{
				// 通常ボール
				resource = getBallResource(prizeRankList.get(i));
				data.addReplaceTexture(ballLayerTable[i][0], resource);
				
				// ランクに応じてキラキラを切り替える
				int index = prizeRankList.get(i) - 1;
				// index is rank minus 1. Ranks 1 to 4 hide the kira_s pair, ranks 5 to 7 hide the
				// kira_l pair, and rank 8 and above hide both. For example, rank 6 gives index 5
				// and hides elements 2 and 3.
				if(index <= 3)
				{
					data.addHideLayer(ballLayerTable[i][4]);
					data.addHideLayer(ballLayerTable[i][5]);
				}
				else if(index <= 6)
				{
					data.addHideLayer(ballLayerTable[i][2]);
					data.addHideLayer(ballLayerTable[i][3]);
				}
				else
				{
					data.addHideLayer(ballLayerTable[i][2]);
					data.addHideLayer(ballLayerTable[i][3]);
					data.addHideLayer(ballLayerTable[i][4]);
					data.addHideLayer(ballLayerTable[i][5]);
				}
			}
			else
			{
				for(String layerName : ballLayerTable[i])
				{
					data.addHideLayer(layerName);
				}
			}
		}
	}

	/////////////////////////////////////////////////////////////
	// DefaultSelectablePrize
	private void setDefaultSelectablePrize()
	{
		// Each selection starts at -1. With two or more prizes, the prize whose web item id
		// matches the saved default for that rank is selected, and -1 stays when nothing matches.
		// A single prize is always selected, and an empty list stays at -1.
		for(LotteryResult result : m_LotteryResultList)
		{
			result.m_SelectedPrizeIndex = -1;
			if(result.m_PrizeList.size() >= 2)
			{
				String defaultWebItemId = Lottery.getSpDefaultPrize(result.m_PrizeRank);
				if(defaultWebItemId != null)
				{
					// 指定景品を選択状態にする
					for(PrizeData prize : result.m_PrizeList)
					{
						if(defaultWebItemId.equals(prize.m_WebItemId))
						{
							result.m_SelectedPrizeIndex = prize.m_Index;
						}
					}
				}
			}
			else
			{
				if(result.m_PrizeList.size() > 0)
				{
					result.m_SelectedPrizeIndex = result.m_PrizeList.get(0).m_Index;
				}
			}
		}
	}

	// setViewControlEnabled
	private void setViewControlEnabled(boolean enabled)
	{
		// m_ButtonEnabled is checked by the click handlers, and the slide menu follows the same
		// state.
		m_ButtonEnabled = enabled;
		setSlideMenuEnabled(enabled);
	}
	
	//////////////////////////////////////////////////////////////////////
	// 抽選ルーレットを行う(抽選ルーレット画面への切り替え)
	private void setupLotteryAnimation(boolean replay, boolean skip)
	{
		// バックキー無効
		setBackButtonEnabled(false);
		
		// Captures the replay flag before the skip branch below can set replay to true. It
		// controls only imageView1 in startGaraponAnimation.
		final boolean isFukubiki = replay;

		// スキップ音を止める
		stopSkipSound();

		// スキップON？
		if(skip)
		{
			// 演出必須の賞がなければ即座に景品選択へ進む
			if(!isHaveNoSkipRank())
			{
				// Skip is on and no result needs the animation, so it goes straight to the rank
				// dialog with the skip sound.
				onGotoPrizeSelect(skip);
				return;
			}
			else
			{
				// Skip is on, but a rank 1 to 4 result forces the animation. It starts directly at
				// the video, as a replay does, and the skip sound will not play.
				skip = false;
				replay = true;
			}
		}
		
		// スキップ可能
		m_SkippableSection = true;
		
		// 抽選用の画面を出す
		final FrameLayout layout = (FrameLayout)findViewById(R.id.LotteryView);
		// A half-transparent black overlay whose touch listener consumes every event, so nothing
		// underneath can be tapped during the animation.
		layout.setBackgroundColor(0x80000000);
		layout.setVisibility(View.VISIBLE);
		layout.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});
		
		final FrameLayout touchView = (FrameLayout)findViewById(R.id.TouchView);
		final GLSurfaceView glView = new GLSurfaceView(this);
		final VideoView video = new VideoView(this);
		WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		int w = d.getWidth();
		int h = d.getHeight();

		// The view size is the shorter screen side capped at 512, minus two 20-pixel margins. A
		// 1080x1920 screen gives 472, and a 480x800 screen gives 440.
		final int size = Math.min(w, h);
		final int viewSize = Math.min(size, 512) - 20 - 20;
		final LinearLayout contents = (LinearLayout)findViewById(R.id.ContentsView);

		// The video is muted unless the ringer is in normal mode. Preparation also unlocks the
		// swipe gesture.
		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer mp)
			{
				// 消音設定
				AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
				if(am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL)
				{
					mp.setVolume(0, 0);
				}

				// 準備完了
				m_VideoPrepared = true;
			}
		});
		
		// Completion and error both continue to the ball drop. The error listener removes itself
		// and returns true, which marks the error as handled so MediaPlayer does not also call the
		// completion listener.
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			public void onCompletion(MediaPlayer mp)
			{
				startBallDropAnimation(contents, glView, video, mp);
			}
		});
		
		video.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				mp.setOnErrorListener(null);
				startBallDropAnimation(contents, glView, video, mp);
				return true;
			}
		});

		// The video is added at 1 pixel high so it takes no space until startGaraponAnimation
		// gives it full size and starts it.
		video.setVideoURI(Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.gacha_sp10));
		contents.addView(video);
		if(video.getLayoutParams() != null)
		{
			video.getLayoutParams().height = 1;
		}
		

		ArrayList<SceneData> scenes = new ArrayList<SceneData>();

		// シーンデータ生成
		final List<Integer> prizeRankList = getPrizeRankList(0);	// 景品ランク
		SceneData scene = null;

		// 準備シーン
		scene = new sp_lottery10_guide(this);
		// The guide loops until startGaraponAnimation calls nextScene, so the renderer waits there
		// while the user is asked to swipe.
		scene.m_Loop = true;
		scenes.add(scene);

		if(isHaveFakeResult())
		{
			List<Integer> fake1stList = getPrizeRankList(1);	// 偽りの1等賞
			
			// フェイクの結果で落下
			scene = new sp_lottery10_drop(this);
			// The fake drop and the change scene are both built with the fake ranks as the shown
			// ranks, and all alternate ball layers hidden.
			setBallTexture(scene, fake1stList, null);
			scenes.add(scene);
			
			// 入れ替え演出
			scene = new lottery10_change(this);
			setBallTexture(scene, fake1stList, null);
			scenes.add(scene);
			
			// 本当の結果で落下
			scene = new sp_lottery10_drop2(this);
			// Only the final drop gets both lists, so its balls switch from fake to real as worked
			// out in setBallTexture.
			setBallTexture(scene, prizeRankList, fake1stList);
			scenes.add(scene);
		}
		else
		{
			// 結果シーン
			scene = new sp_lottery10_drop(this);
			setBallTexture(scene, prizeRankList, null);
			scenes.add(scene);
		}
		
		// 効果音の読み込み
		for(SceneData sceneData : scenes)
		{
			for(SceneData.SoundTiming timing : sceneData.m_SoundTimings)
			{
				if(timing.resId == -1)
				{
					try
					{
						timing.player = MediaPlayer.create(this, timing.resId);
					}
					catch(IllegalStateException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					timing.id = sceneData.m_SoundPool.load(this, timing.resId, 0);
				}
			}
		}
		
		m_GLLotteryRenderer = new GLLotteryRenderer(this, scenes);
		final boolean isProductionSkip = skip;
		// When the last scene ends, one tap releases every scene's players and pools and moves on
		// to the rank dialog, and the ten rank names are shown. Both steps are posted to
		// m_Handler, which was created with the activity on the main thread.
		m_GLLotteryRenderer.setOnSequenceFinishedListener(new GLLotteryRenderer.OnSequenceFinishedListener()
		{
			@Override
			public void onSequenceFinished()
			{
				touchView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						for(SceneData sceneData : scenes)
						{
							for(SceneData.SoundTiming timing : sceneData.m_SoundTimings)
							{
								if(timing.player != null)
								{
									timing.player.stop();
									timing.player.reset();
									timing.player.release();
									timing.player = null;
								}
							}
							if(sceneData.m_SoundPool != null)
							{
								sceneData.m_SoundPool.release();
								sceneData.m_SoundPool = null;
							}
						}
						
						// The click listener removes itself before posting, so a second tap cannot
						// open a second rank dialog.
						touchView.setOnClickListener(null);
						m_Handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								onGotoPrizeSelect(isProductionSkip);
							}
						});
					}
				});
				
				m_Handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// The message reads rank names at positions 0 to 9, so it needs at least
						// ten results. The names are real ranks, not fake ones.
						List<Integer> rankList = getPrizeRankList(0);	// 景品ランク
						
						// メッセージ表示
						findViewById(R.id.MessageView).setVisibility(View.VISIBLE);
						TextView textView = (TextView)findViewById(R.id.TextViewLotteryMessage);
						textView.setText(getString(R.string.lottery305, 
								Lottery.getRankName(rankList.get(0)),
								Lottery.getRankName(rankList.get(1)),
								Lottery.getRankName(rankList.get(2)),
								Lottery.getRankName(rankList.get(3)),
								Lottery.getRankName(rankList.get(4)),
								Lottery.getRankName(rankList.get(5)),
								Lottery.getRankName(rankList.get(6)),
								Lottery.getRankName(rankList.get(7)),
								Lottery.getRankName(rankList.get(8)),
								Lottery.getRankName(rankList.get(9))
								));
						
						if(Util.isStandardDisplay(getWindowManager()))
						{
							textView.setTextSize(14);
						}
					}
				});
			}
		});
		
		glView.setRenderer(m_GLLotteryRenderer);
		// Touches are ignored until the video is prepared. ACTION_DOWN records the start point,
		// and a downward move of more than 35% of the GL view's height starts the video; a
		// 472-pixel view needs more than 165.2 pixels.
		touchView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(!m_VideoPrepared)
				{
					return false;
				}
				
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					m_SlideBeginY = event.getY();
				}
				
				if(event.getAction() == MotionEvent.ACTION_MOVE)
				{
					float threshold = glView.getHeight() *0.35f; 
					if(event.getY() - m_SlideBeginY > threshold)
					{
						startGaraponAnimation(touchView, glView, video, viewSize, isFukubiki);
						// startGaraponAnimation has already removed this listener, so the swipe
						// cannot fire twice.
						return false;
					}
				}
				
				return true;
			}
		});

		// The GL view is added after the video in the same container, as a centred square of
		// viewSize.
		LinearLayout.LayoutParams sparam = new LinearLayout.LayoutParams(viewSize, viewSize);
		sparam.gravity = Gravity.CENTER;
		((LinearLayout)findViewById(R.id.ContentsView)).addView(glView, sparam);
		
		findViewById(R.id.MessageView).setVisibility(View.VISIBLE);
		TextView textView = (TextView)findViewById(R.id.TextViewLotteryMessage);
		textView.setText(getString(R.string.lottery304));
		if(Util.isStandardDisplay(getWindowManager()))
		{
			textView.setTextSize(16);
		}
		// imageView1 starts hidden and is shown only for original replays in
		// startGaraponAnimation.
		findViewById(R.id.imageView1).setVisibility(View.GONE);

		// リプレイまたはスキップONの場合
		if(replay)
		{
			// Replays, and skips forced to animate, go straight to the video with no swipe.
			startGaraponAnimation(touchView, glView, video, viewSize, isFukubiki);
		}
		else
		{
			// A fresh draw plays the looping guide and waits for the swipe.
			m_GLLotteryRenderer.play();
		}
	}

	/////////////////////////////////////////////////////////////
	// アニメーションの開始
	private void startBallDropAnimation(final LinearLayout contents, final GLSurfaceView glView, final VideoView video, final MediaPlayer mp)
	{
		// Runs once per video start. The removal, the player release and the renderer restart are
		// posted so they happen on the main thread after the current MediaPlayer callback returns.
		if(!m_VideoCompletion)
		{
			m_VideoCompletion = true;
			m_Handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					contents.removeView(video);
					if(mp != null)
					{
						mp.release();
					}
					glView.setVisibility(View.VISIBLE);
					// The renderer resumes at the scene after the guide, because
					// startGaraponAnimation already advanced it.
					m_GLLotteryRenderer.play();
				}
			});
		}
	}

	/////////////////////////////////////////////////////////////
	// アニメーションの開始
	private void startGaraponAnimation(FrameLayout touchView, GLSurfaceView glView, VideoView video, int viewSize, boolean isFukubiki)
	{
		// Order matters: the touch listener is removed, the renderer leaves the guide and pauses,
		// the GL view is swapped for the video, and m_VideoCompletion is reset before start so the
		// ball drop can run once.
		touchView.setOnTouchListener(null);
		m_GLLotteryRenderer.nextScene();
		m_GLLotteryRenderer.pause();
		glView.setVisibility(View.GONE);
		video.setVisibility(View.VISIBLE);
		findViewById(R.id.imageView1).setVisibility(isFukubiki ? View.VISIBLE : View.GONE);
		m_VideoCompletion = false;
		video.start();
		if(video.getLayoutParams() != null)
		{
			video.getLayoutParams().width = viewSize;
			video.getLayoutParams().height = viewSize;
		}
		// The swipe hint is made invisible rather than gone, so the layout keeps its place while
		// the video plays.
		findViewById(R.id.MessageView).setVisibility(View.INVISIBLE);
	}
	
	//////////////////////////////////////////////////////////////////////
	// 登録結果画面に遷移
	private void startGetPrizeResultActivity(
			final ArrayList<GiftItemData> keepItemList,
			final ArrayList<GiftItemData> sendItemList,
			final MedalData medalData)
	{
		// view戻す
		setViewControlEnabled(true);

		// 遷移
		Intent intent = new Intent(SpLottery10Activity.this, SpLottery10GetPrizeResultActivity.class);
		intent.putExtra("keepItemList", keepItemList);
		intent.putExtra("sendItemList", sendItemList);
		intent.putExtra("prizeStorage", m_ReceiptStorageData);
		intent.putExtra("medalData", medalData);
		startActivityForResult(intent, REQUEST_CODE_GET_PRIZE_RESULT);
		
	}

	/////////////////////////////////////////////////////////////
	// 商品選択画面に遷移
	private void startPrizeListActivity()
	{
		Intent intent = new Intent(this, SpLottery10PrizeListActivity.class);
		// The result list is sent as a Serializable. onActivityResult replaces m_LotteryResultList
		// with the list that comes back, selections included.
		intent.putExtra("continentData", m_ContinentData);
		intent.putExtra("lotteryResultList", m_LotteryResultList);
		startActivityForResult(intent, REQUEST_CODE_PRIZE_LIST);
	}
	
	// 音を止める
	private void stopSkipSound()
	{
		// Safe to call at any time: the player is released and the field cleared, so a second call
		// does nothing.
		if(m_SkipSoundPlayer != null)
		{
			m_SkipSoundPlayer.stop();
			m_SkipSoundPlayer.reset();
			m_SkipSoundPlayer.release();
			m_SkipSoundPlayer = null;
		}
	}
	
	//////////////////////////////////////////////////////////////////////
	// updateDecideButton
	private void updateDecideButton()
	{
		// 交換券のストレージが登録されている
		boolean enable = (m_TicketStorageData != null);

		// 受け取りストレージが登録されている
		if(getReceiptStorage() == null)
		{
			enable = false;
		}
		
		// 交換券が足りている
		if(m_TicketCount < AVAILABLE_TICKET_COUNT)
		{
			enable = false;
		}

		FlowerButtonWithGem button = (FlowerButtonWithGem)findViewById(R.id.ButtonDecide);
		button.setConsumeGemText(GlobalData.inst().getConsumeRate("fukubiki10"));
		button.setEnabled(enable);
	}
	
	//////////////////////////////////////////////////////
	// updatePrizeList
	@SuppressLint("InflateParams")
	private void updatePrizeList(JSONObject json)
	{
		// Adds the default-setting header row and a rule, then one row per prize rank. It never
		// clears the table, so callers clear it first, as setContinent does.
		TableLayout table = (TableLayout)findViewById(R.id.TableLayoutGiftList);
		View v = getLayoutInflater().inflate(R.layout.table_splottery10_default_setting, null);
		v.setBackgroundResource(Util.getStripteBackgroundResource_WhiteTop());
		table.addView(v);
		View hr = getLayoutInflater().inflate(R.layout.table_common_hr, null);
		table.addView(hr);
		
		if(json.has("fukubikiItemListValue"))
		{
			View.OnClickListener listener = new View.OnClickListener()
			{
				public void onClick(View v)
				{
					try
					{
						JSONObject json = (JSONObject)v.getTag();
						JSONArray fukubikiItemDetail = json.getJSONArray("fukubikiItemDetail");
						int rank = json.optInt("rank");
						onClickSelectablePrize(fukubikiItemDetail, rank);
					}
					catch(JSONException e)
					{
						e.printStackTrace();
					}
				}
			};
			
			try
			{
				JSONArray fukubikiItemListValue = json.getJSONArray("fukubikiItemListValue");
				for(int i = 0; i < fukubikiItemListValue.length(); i ++)
				{
					JSONObject value = fukubikiItemListValue.getJSONObject(i);

					JSONArray fukubikiItemDetail = value.getJSONArray("fukubikiItemDetail");
					int rank = value.optInt("rank");
					String prizeTitle = value.optString("prizeTitle");

					// 複数の景品の場合
					boolean isOneOf = false;
					// A rank with more than one item detail becomes a tappable row that opens the
					// confirm-mode prize screen, and it shows the arrow instead of the camera.
					if(fukubikiItemDetail.length() > 1)
					{
						isOneOf =  true;
					}

					// The camera icon depends only on the first item detail's first housing icon
					// URL. A literal "null" string counts as no icon, and a row without an icon
					// keeps its space with INVISIBLE.
					JSONArray housingIconUrlList = fukubikiItemDetail.getJSONObject(0).optJSONArray("housingIconUrlList");
					String iconUrlString = null;
					if(housingIconUrlList != null && housingIconUrlList.length() > 0)
					{
						iconUrlString = housingIconUrlList.getString(0);
					}
					String web3dUrl = value.optString("web3dUrl");
					boolean camera = false;
					if(iconUrlString != null && !iconUrlString.equals("null"))
					{
						camera = true;
					}

					// 表示
					final View gift = getLayoutInflater().inflate(R.layout.table_lottery_gift, null);

					// アイコン表示
					ImageView icon = (ImageView)gift.findViewById(R.id.ImageViewBall);
					icon.setImageResource(Lottery.getRankImageResource(rank, true));

					// ランク名
					TextView rankName = (TextView)gift.findViewById(R.id.TextViewGiftRank);
					rankName.setText(Lottery.getRankName(rank));

					// デフォルト商品
					PrizeData defaultPrize = m_LandPrizeData.m_RankList.get(i).getSpDefaultPrize();
					if(defaultPrize != null)
					{
						Util.setFontColor((TextView)gift.findViewById(R.id.TextViewGiftName), FontColor.YELLOW);
						prizeTitle = defaultPrize.getPrizeName();
					}
					TextView giftName = (TextView)gift.findViewById(R.id.TextViewGiftName);
					giftName.setText(prizeTitle);
					
					// isOneOf
					gift.findViewById(R.id.LayoutArrow).setVisibility(isOneOf ? View.VISIBLE : View.GONE);
					gift.findViewById(R.id.ImageViewCamera).setVisibility(isOneOf ? View.GONE : (camera ? View.VISIBLE : View.INVISIBLE));
					if(camera)
					{
						gift.findViewById(R.id.ImageViewCamera).setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								// The tap collects every URL in the housing icon list, skipping
								// none, and opens PhotoDialog with them and the web3d URL.
								if(!setClicked(true))
								{
									ArrayList<String> webImageUrlList = new ArrayList<String>();
									if(housingIconUrlList != null)
									{
										for(int i = 0; i < housingIconUrlList.length(); i ++)
										{
											webImageUrlList.add(housingIconUrlList.optString(i));
										}
									}
									
									PhotoDialog dialog = new PhotoDialog(SpLottery10Activity.this, webImageUrlList, web3dUrl);
									dialog.show();
								}
							}
						});
					}
					// The row's JSON is stored as its tag because one shared listener serves all
					// rows and reads fukubikiItemDetail and rank back from the tapped view.
					gift.setTag(value);
					
					if(isOneOf)
					{
						gift.setOnClickListener(listener);
					}
					
					table.addView(gift);
				}
				
				// 一覧をタグに保持
				table.setTag(fukubikiItemListValue);
				
				// 背景色設定
				Util.setStripeBackground(table, 2);
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	//////////////////////////////////////////////////////////////////
	// updateStatus
	private void updateStatus(boolean isInitialize)
	{
		// The ticket list request and the receipt storage refresh below start together. Neither
		// waits for the other.
		m_Api.getHttps("/fukubiki/sp/ticketlist/", false, new OnApiJsonResult()
		{
			@Override
			public boolean onResult(int resultCode, JSONObject object)
			{
				boolean bret = true;
				
				switch(resultCode)
				{
					case 0:
						// 交換券ストレージを更新する
						SpLotteryStorageData selectData = null;
						
						// On first load, the entry equal to the saved ticket storage wins and
						// stops the loop. Otherwise the last entry with id 0 and index 0 is used.
						// If neither exists, setTicketStorage(null) hides the ticket rows and
						// zeroes the count.
						if(isInitialize)
						{
							StorageData savedStorage = Sys.loadStorageDataPrv(SaveStorageType.CONSUME_SPLOTTERY_TICKET);
							try
							{
								if(object.has("myFukubikiTicketListValue"))
								{
									JSONArray ticketList = object.getJSONArray("myFukubikiTicketListValue");
									for(int i = 0; i < ticketList.length(); i ++)
									{
										JSONObject json = ticketList.getJSONObject(i);
										SpLotteryStorageData data = new SpLotteryStorageData();
										data.setData(json);
										
										if(data.isEqual(savedStorage))
										{
											selectData = data;
											break;
										}
										else if(data.m_StorageId == 0 && data.m_StorageIndex == 0)
										{
											selectData = data;
										}
									}
								}
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
							
							setTicketStorage(selectData);
						}
						else
						{
							// On refresh, only the entry matching the current ticket storage is
							// applied. If none matches, the old storage and count remain.
							try
							{
								if(object.has("myFukubikiTicketListValue"))
								{
									JSONArray ticketList = object.getJSONArray("myFukubikiTicketListValue");
									for(int i = 0; i < ticketList.length(); i ++)
									{
										JSONObject json = ticketList.getJSONObject(i);
										SpLotteryStorageData data = new SpLotteryStorageData();
										data.setData(json);
										
										if(m_TicketStorageData.isEqual(data))
										{
											setTicketStorage(data);
											break;
										}
									}
								}
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
						}
						
						// A concierge redirect takes priority. Otherwise the two replay flags are
						// checked separately, so both dialogs can appear, and the special one
						// resumes the draw with doLottery(0, true).
						boolean isConcierge = object.optBoolean("isConcierge");
						if(isConcierge)
						{
							onGotoConciergeActivity();
						}
						else
						{
							// リプレイの可能性あり
							boolean isRenzokuFukubiki = object.optBoolean("isRenzokuFukubiki");
							if(isRenzokuFukubiki)
							{
								new RoxanneDialog.Builder(SpLottery10Activity.this).setEmotion(Emotion.SAD).setMessage(R.string.lottery379).setPositiveButton(R.string.dialog_ok, null).show();
							}
							
							// リプレイの可能性あり
							boolean isRenzokuSpFukubiki = object.optBoolean("isRenzokuSpFukubiki");
							if(isRenzokuSpFukubiki)
							{
								new RoxanneDialog.Builder(SpLottery10Activity.this).setMessage(R.string.lottery350).setPositiveButton(R.string.dialog_ok, new OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										doLottery(0, true);
									}
								}).show();
							}
						}
						break;
						
					default:
						break;
				}
				return bret;
			}
		});
		
		// The current receipt storage is looked up again on the server, and the result is shown
		// through setGiftStorage, which also saves it.
		Util.updateStorage(m_Api, getReceiptStorage(), new Util.OnFoundResultListener()
		{
			@Override
			public void onFoundResult(StorageData storageData)
			{
				setGiftStorage(storageData);
			}
		});
	}

	//////////////////////////////////////////////////////////////////////
	// 保存された受け取り先を取得
	protected StorageData getReceiptStorage()
	{
		ReceiptStorageView view = (ReceiptStorageView)findViewById(R.id.ReceiptStorageView);
		StorageData storage = (view != null) ? view.getStorage() : null;
		return storage;
	}
	
	////////////////////////////////////////////////////////////////////////
	// onActivityResult (startActivityForResultでの戻り値)
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Extras are read only on RESULT_OK. With no data intent, bundle stays null and the cases
		// below would dereference it.
		if(resultCode == RESULT_OK)
		{
			Bundle bundle = null;
			if(data != null)
			{
				bundle = data.getExtras();
			}
			
			switch(requestCode)
			{
				case REQUEST_CODE_TICKET:
					{
						SpLotteryStorageData storage = (SpLotteryStorageData)bundle.getSerializable("storage");
						setTicketStorage(storage);
						
						// メダル・券引き換え先を保存する(メモリのみ)
						Sys.saveStorageDataPrv(storage, SaveStorageType.CONSUME_SPLOTTERY_TICKET);
						break;
					}

				case REQUEST_CODE_PRIZE_LIST:
					{
						// The prize list screen returns the whole result list with the user's
						// selections, and it replaces the current list before sending.
						m_LotteryResultList = (ArrayList<LotteryResult>)bundle.getSerializable("lotteryResultList");
						sendPrizeConfirmed();
						break;
					}

				// The storage picker's result carries the chosen receipt storage.
				case ReceiptStorageView.REQUEST_CODE_STORAGE:
					{
						StorageData storage = (StorageData)bundle.getSerializable("storage");
						setGiftStorage(storage);
						break;
					}
			}
			// The button is re-evaluated after every OK result, whatever screen returned it.
			updateDecideButton();
		}
		
		// This switch runs whatever the result code. Result and concierge screens continue on OK
		// and finish the activity otherwise. The default setting screen always rebuilds the prize
		// table from the cached JSON, so the new defaults show.
		switch(requestCode)
		{
			case REQUEST_CODE_GET_PRIZE_RESULT:
			case REQUEST_CODE_CONCIERGE:
				if(resultCode == RESULT_OK)
				{
					finalizeGetPrize();
				}
				else
				{
					finish();
				}
				break;
				
			case REQUEST_CODE_DEFAULT_SETTING:
				// 景品再セット
				setContinent();
				break;
		}
	}

	//////////////////////////////////////////////////////////////////////
	// ButtonDecideのクリック処理
	public void onClickDecide(View v)
	{
		// Ignored while controls are locked or when setClicked(true) returns true.
		if(!m_ButtonEnabled || setClicked(true))
		{
			return;
		}
		
		// チケット状況を確認してから抽選を行う
		m_Api.getHttps("/fukubiki/sp/ticketlist/", false, new OnApiJsonResult()
		{
			@Override
			public boolean onResult(int resultCode, JSONObject object)
			{
				if(resultCode == 0)
				{
					// リプレイの可能性あり
					boolean isRenzokuFukubiki = object.optBoolean("isRenzokuFukubiki");
					boolean isRenzokuSpFukubiki = object.optBoolean("isRenzokuSpFukubiki");
					boolean isConcierge = object.optBoolean("isConcierge");

					if(isRenzokuSpFukubiki)
					{
						new RoxanneDialog.Builder(SpLottery10Activity.this).setMessage(R.string.lottery350).setPositiveButton(R.string.dialog_ok, new OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								doLottery(0, true);
							}
						}).show();
					}
					else if(isRenzokuFukubiki)
					{
						new RoxanneDialog.Builder(SpLottery10Activity.this).setEmotion(Emotion.SAD).setMessage(R.string.lottery379).setPositiveButton(R.string.dialog_ok, null).show();
					}
					else if(isConcierge)
					{
						onGotoConciergeActivity();
					}
					else
					{
						final int cost = GlobalData.inst().getConsumeRate("fukubiki10");
						
						// 十連抽選ボタン
						if(m_TicketCount < AVAILABLE_TICKET_COUNT)
						{
							// Reached only when the server shows no pending state and fewer than
							// AVAILABLE_TICKET_COUNT tickets are held. The same dialog is used for
							// server code 13011 in doLottery.
							new ErrorDialog(SpLottery10Activity.this, 13011).show();
						}
						else
						{
							if(!GlobalData.inst().isConsumeGem(cost))
							{
								String msg = getString(R.string.lottery357, cost);
								RoxanneDialog.showShortageGem(SpLottery10Activity.this, msg);
							}
							else
							{
								// Once the omit preference is set, the draw starts at once with
								// the current cost.
								if(SysData.m_bOmitDialogForFukubiki)
								{
									doLottery(cost, false);
								}
								else
								{
									String msg = getString(R.string.lottery355, cost);
									new RoxanneDialog.Builder(SpLottery10Activity.this).setMessage(msg).setPositiveButton(R.string.lottery356, new OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											if(which == 1)
											{
												doLottery(cost, false, true);
											}
											else
											{
												doLottery(cost, false);
											}
										}
									}).setNegativeButton(R.string.dialog_cancel, null).show();
								}
							}
						}
					}
				}

				return true;
			}
		});
	}
	
	//////////////////////////////////////////////////////////////////////
	// デフォルト商品設定
	public void onClickDefaultSetting(View v)
	{
		if(m_ButtonEnabled && !setClicked(true))
		{
			Intent intent = new Intent(SpLottery10Activity.this, SpLottery10DefaultSettingActivity.class);
			intent.putExtra("prizeData", m_LandPrizeData);
			startActivityForResult(intent, REQUEST_CODE_DEFAULT_SETTING);
		}
	}
	
	//////////////////////////////////////////////////////////////////////
	// onClickSelectStorage
	public void onClickSelectTicketStorage(View v)
	{
		if(!setClicked(true))
		{
			Intent intent = new Intent(this, SpLotteryStorageActivity.class);
			intent.putExtra("storage", m_TicketStorageData);
			startActivityForResult(intent, REQUEST_CODE_TICKET);
		}
	}
	
	//////////////////////////////////////////////////////////////////////
	// onCreate
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// When RebootCheck returns true, setup stops here, before the layout is set.
		super.onCreate(savedInstanceState);

		// 再起動チェック
		if(RebootCheck())
		{
			return;
		}

		setBackEnabled(true);
		setContentView(R.layout.activity_splottery10);
		
		// ステータス情報を更新する
		Util.updateGemInfo(this, null);

		// 画面サイズを参照して小さい画面の場合、いくつかのテキストサイズを小さくする。
		if(Util.isStandardDisplay(getWindowManager()))
		{
			((TextView)findViewById(R.id.TextViewTitleLotteryTicket)).setTextSize(12);
			((FlowerButtonWithGem)findViewById(R.id.ButtonDecide)).setTextSize(12);
		}

		// 券選択開始
		StorageData storage = Sys.loadStorageDataPrv(SaveStorageType.CONSUME_SPLOTTERY_TICKET);
		// Only the saved ticket storage's name is shown now. The matching entry and its count
		// arrive later from updateStatus(true).
		setTicketStorageName(storage);
		
		// 保存された受け取り先を取得
		storage = Sys.loadStorageDataPrv(SaveStorageType.RECEIVE_LOTTERY_PRIZE);
		// A missing saved receipt storage becomes the post office inside setGiftStorage.
		setGiftStorage(storage);
		
		// 景品をセットする
		setContinent();

		// ヘルプ表示
		if(!HelpDialog.isAlreadyDisp(HelpType.SPLOTTERY10_FIRST))
		{
			new HelpDialog(this, HelpType.SPLOTTERY10_FIRST, new OnAfterDisListener(){ public void onResult(int remain, int total)
			{
				// ヘルプ表示後にボタンの状態を更新する．
				updateDecideButton();
				
				// ステータス更新
				updateStatus(true);
			}}).show();
		}
		else
		{
			updateDecideButton();
			
			// ステータス更新
			updateStatus(true);
		}
	}

	//////////////////////////////////////////////////////////////////////
	// onDestroy
	@Override
	protected void onDestroy()
	{
		// Releases the skip sound player if it is still held.
		stopSkipSound();
		
		super.onDestroy();
	}

	//////////////////////////////////////////////////////////////////////
	// onKeyLongPress
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event)
	{
		// In DEV_MODE a long press of the back key opens the debug dialog and re-evaluates the
		// button when it closes. m_IsExit and the click guard are reset so the long press does not
		// count as a back press.
		if(Def.DEV_MODE)
		{
			switch(event.getKeyCode())
			{
				case KeyEvent.KEYCODE_BACK:
				{
					DebugSpLottery10Dialog debugDialog = new DebugSpLottery10Dialog(this);
					debugDialog.setOnDismissListener(new OnDismissListener()
					{
						@Override
						public void onDismiss(DialogInterface dialog)
						{
							updateDecideButton();
						}
					});
					debugDialog.show();
					m_IsExit = false;
					setClicked(false);
					return false;
				}
			}
		}
		return super.onKeyLongPress(keyCode, event);
	}
	
	//////////////////////////////////////////////////////////////////////
	// onPause
	@Override
	protected void onPause()
	{
		// Leaving during the animation tears down its views. m_SkippableSection stays set, so
		// onResume goes straight to the rank dialog.
		if(m_SkippableSection)
		{
			clearLotteryContent();
		}
		
		super.onPause();
	}
	
	//////////////////////////////////////////////////////////////////////
	// onPull2Refresh(LoopView)
	@Override
	protected void onPullToRefresh() 
	{
		// Pull to refresh reloads the ticket list and receipt storage without the first-load
		// selection rule.
		super.onPullToRefresh();
		updateStatus(false);
	}

	//////////////////////////////////////////////////////////////////////
	// onRestoreInstanceState
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		// The cached receipt storage is restored before the base class, so sendGiftItems still has
		// it after a recreation.
		m_ReceiptStorageData = (StorageData) savedInstanceState.getSerializable("ReceiptStorageData");
		
		super.onRestoreInstanceState(savedInstanceState);
	}

	//////////////////////////////////////////////////////////////////////
	// onResume
	@Override
	protected void onResume()
	{
		super.onResume();

		if(m_SkippableSection)
		{
			onGotoPrizeSelect(false);
		}
	}

	//////////////////////////////////////////////////////////////////////
	// onSaveInstanceState
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saves the receipt storage cached in doLottery for onRestoreInstanceState.
		outState.putSerializable("ReceiptStorageData", m_ReceiptStorageData);
	}

	//////////////////////////////////////////////////////////////////////
	// 景品をセットする
	@SuppressLint("InflateParams")
	protected void setContinent()
	{
		// 景品テーブルをリセット
		TableLayout table = (TableLayout)findViewById(R.id.TableLayoutGiftList);
		// The table is always cleared, then rebuilt from the cache or from a new fetch. On code
		// 13008 the callback returns false and skips its button update.
		table.removeAllViews();
		
		if(m_JSONPrizeData == null)
		{
			m_LandPrizeData.clear();
			
			// 景品リストを取得
			m_Api.getHttps("/fukubiki/sp/itemlist/", false, new OnApiJsonResult()
			{
				@Override
				public boolean onResult(int resultCode, JSONObject object) throws JSONException
				{
					boolean bret = true;
					
					switch(resultCode)
					{
						// 成功
						case 0:
						{
							m_JSONPrizeData = object;
							m_LandPrizeData.setData(object);
							updatePrizeList(object);
							break;
						}
						
						case 13008:
						{
							bret = false;
							break;
						}
					}
					if(bret)
					{
						updateDecideButton();
					}
					return bret;
				}
			});
		}
		else
		{
			updatePrizeList(m_JSONPrizeData);
		}
		// Runs at once, before any async itemlist response. The success callback updates the
		// button again.
		updateDecideButton();
	}
	
	//////////////////////////////////////////////////////////////////////
	// ビューのセット
	protected void setGiftStorage(StorageData storage)
	{
		// No storage becomes the post office. A tool storage is shown under the storage011 name
		// with id and index set to 0. The result is saved and the button re-checked.
		if(storage == null)
		{
			storage = new StorageData();
			storage.setPostOffice();
		}
		
		// 受け取りストレージが道具の場合は表示を調整する．
		if(storage.isDougu())
		{
			storage.m_StorageName = getString(R.string.storage011);
			storage.m_StorageId = 0;
			storage.m_StorageIndex = 0;
		}
		
		// 受け取り先を表示する．
		((ReceiptStorageView)findViewById(R.id.ReceiptStorageView)).setStorage(storage);

		// ストレージ名等保存
		Sys.saveStorageDataPrv(storage, SaveStorageType.RECEIVE_LOTTERY_PRIZE);
		
		updateDecideButton();
	}

	///////////////////////////////////////////////////
	// 交換券ストレージを更新する
	protected void setTicketStorage(SpLotteryStorageData storage)
	{
		// テキスト更新
		setTicketStorageName(storage);
		
		// 枚数表示
		int ticketCount = 0;
		// A null storage counts as 0 tickets. The storage and count are stored together, so
		// updateDecideButton sees both.
		if(storage != null)
		{
			ticketCount = storage.m_TicketCount;
		}
		((TextView)findViewById(R.id.TextViewTicketCount)).setText(Util.convertToNumberFormat(ticketCount));
		if(Util.isStandardDisplay(getWindowManager()))
		{
			((TextView)findViewById(R.id.TextViewTicketStorageMessage)).setTextSize(14);
			((TextView)findViewById(R.id.TextViewTicketText)).setTextSize(14);
		}
		
		// 交換券ストレージ保存(メモリのみ)
		m_TicketStorageData = storage;
		
		// 交換券枚数更新
		m_TicketCount = ticketCount;
		
		updateDecideButton();
	}
		
	/////////////////////////////////////////////////////
	// 交換券ストレージを設定
	protected void setTicketStorageName(StorageData storage)
	{
		// A post-office storage is treated as no ticket storage: it shows the lottery112
		// placeholder name and hides the count rows and messages.
		if(storage != null && storage.isPostOffice())
		{
			storage = null;
		}

		// 交換券のストレージ名を更新
		String storageName = (String)getText(R.string.lottery112);
		if(storage != null)
		{
			storageName = storage.m_StorageName;
		}
		TextView ticketStorageMessage = (TextView)findViewById(R.id.TextViewTicketStorageMessage);
		ticketStorageMessage.setVisibility(storage != null ? View.VISIBLE : View.GONE);
		ticketStorageMessage.setText(getString(R.string.lottery115, storageName));
		findViewById(R.id.tableRow4).setVisibility(storage != null ? View.VISIBLE : View.GONE);
		findViewById(R.id.tableRow2).setVisibility(storage != null ? View.VISIBLE : View.GONE);
		findViewById(R.id.TextViewTicketText).setVisibility(storage == null ? View.GONE : View.VISIBLE);
		((TextView)findViewById(R.id.TextViewTicketStorage)).setText(storageName);
	}
}
