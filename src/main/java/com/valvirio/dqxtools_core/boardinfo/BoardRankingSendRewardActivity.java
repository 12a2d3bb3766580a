/*
 * Lets the user set a reward amount for a ranked entry and, when a ticket can be obtained, a
 * storage destination, then submits both to the server. onCreate restores the saved destination,
 * reads LastPickUpDate, Rank, Name and CanObtainTicket from the intent, and createView fills the
 * labels, price and send button state. The price input and storage selection screens report back
 * through onActivityResult, which updates m_RewardPrice or m_Storage. Sending goes through a
 * confirmation dialog to showRewardResult, which builds the request path from these shared fields
 * and turns each result code into a dialog that leads back to the per-rank screen or the top
 * ranking screen.
 */
package com.valvirio.dqxtools_core.boardinfo;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.ErrorDialog;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;
import com.valvirio.dqxtools_core.storage.StorageActivity;

import lib.Sys;

import main.ApiRequest;
import main.Data;
import main.Def;
import main.GlobalData;
import main.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class BoardRankingSendRewardActivity extends ActivityBase
{
	/**
	 * Date and rank come from the intent extras and become the first two segments of the request
	 * path in showRewardResult.
	 */
	private int m_LastPickUpDate;
	private int m_Rank;
	private String m_Name;
	/**
	 * Chooses the label texts, whether the destination row is shown, whether storage is refreshed,
	 * and which path form showRewardResult sends.
	 */
	private boolean m_CanObtainTicket;
	/**
	 * Starts at 0, so the send button stays disabled until a price of at least 100 comes back from
	 * the price input screen.
	 */
	private int m_RewardPrice = 0;

	/**
	 * Current destination storage; every assignment through setStorage is also saved, so the next
	 * launch restores it in onCreate.
	 */
	Data.StorageData m_Storage = null;

	static
	{
		ActivityBasea.a();
	}

	void createView()
	{
		// The main view stays hidden while its contents are filled in and is made visible again at
		// the end of this method.
		ScrollView ScrollViewMain = (ScrollView) findViewById(R.id.MainView);
		ScrollViewMain.setVisibility(View.GONE);

		// 報酬額（ちょきん）
		TextView TextViewPrice = (TextView)findViewById(R.id.TextViewPrice);
		TextViewPrice.setText(String.format(getString(R.string.boardranking022), Util.convertToNumberFormat(m_RewardPrice)));

		// 受け取り先セル
		if (m_CanObtainTicket == false)
		{
			// Without a ticket there is nothing to deliver, so the destination row is hidden and
			// the alternate label texts are used.
			findViewById(R.id.tableRow2).setVisibility(View.GONE);
			((TextView) findViewById(R.id.textView2)).setText(getString(R.string.boardranking038));
			((TextView) findViewById(R.id.textView3)).setText(getString(R.string.boardranking039));
		}
		else
		{
			((TextView) findViewById(R.id.textView2)).setText(getString(R.string.boardranking020));
			((TextView) findViewById(R.id.textView3)).setText(getString(R.string.boardranking019));
		}
		//縞々背景
		Util.setStripeBackground((LinearLayout)findViewById(R.id.LinearLayoutTable), 0, true);

		// 先に引き出せるかチェック
		if (m_CanObtainTicket == true)
		{
			// Refreshes the chosen storage through the API and applies the returned data with
			// setStorage, which updates the label and saves it again.
			Util.updateStorage(m_Api, getReceiptStorage(), new Util.OnFoundResultListener()
			{
				@Override
				public void onFoundResult(main.Data.StorageData mStorageData)
				{
					setStorage(mStorageData);
				}
			});
		}

		// 報酬額が100未満なら送信ボタンは無効にしておく
		Button ButtonSendReward = (Button)findViewById(R.id.ButtonSendReward);
		// The same 100 threshold is applied in updatePrice: a price of 99 leaves the button
		// disabled, 100 enables it.
		if (m_RewardPrice >= 100)
		{
			ButtonSendReward.setEnabled(true);
		}
		else
		{
			ButtonSendReward.setEnabled(false);
		}

		ScrollViewMain.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		if (isRebootCheck())
			return;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// スーパークラスの呼び出し
		super.onCreate(savedInstanceState);
		
		// 再起動チェック
		if (RebootCheck() == true)
			return;

		setSlideMenuEnabled(true);
		setBackEnabled(true);
		setContentView(R.layout.activity_board_ranking_reward);
		
		// まずは非表示にするControl群
		findViewById(R.id.MainView).setVisibility(View.GONE);

		//預かりボックスを読み込む
		m_Storage = Sys.loadStorageDataPrv(Def.SaveStorageType.RECEIVE_LOTTERY_TICKET_FROM_TIP);
		// The saved storage is applied before the intent extras are read, so createView can use
		// m_Storage when it asks for a refresh.
		setStorage(m_Storage);

		// 表示に必要なデータを受け取る
		Bundle extras = getIntent().getExtras();
		// Without extras the fields keep their defaults: 0 for date and rank, null for the name
		// and false for the ticket flag.
		if(extras != null)
		{
			m_LastPickUpDate = extras.getInt("LastPickUpDate");
			m_Rank = extras.getInt("Rank");
			m_Name = extras.getString("Name");
			m_CanObtainTicket = extras.getBoolean("CanObtainTicket");
		}
		
		createView();
	}

	@Override
	public void onActivityResult(int request_code, int result_code, Intent data)
	{
		super.onActivityResult(request_code, result_code, data);
		// Cancelled returns are ignored, and data is only read once the result is RESULT_OK.
		if (result_code != RESULT_OK)
			return;

		Bundle extras = data.getExtras();
		switch(request_code)
		{
		default:
			break;
		// Request code 0 matches the price input screen, which returns the chosen amount under
		// "price".
		case 0:
		{
			m_RewardPrice = extras.getInt("price");
			updatePrice();
		}
		break;
		// Request code 32768 matches the one used by onClickChangeStrage, so this branch applies
		// the storage picked there.
		case 32768:
		{
			Data.StorageData storage = (Data.StorageData)extras.getSerializable("storage");
			setStorage(storage);
		}
		break;
		}
	}

	// 送り先を変更する
	public void onClickChangeStrage(View view)
	{
		if (setClicked(true) == true)
			return;
		
		Intent intent = new Intent(this, StorageActivity.class);

		// Opens the storage screen in select mode with the current storage passed in; the
		// selection comes back under request code 32768.
		intent.putExtra("mode", "select");
		intent.putExtra("type", "none");
		intent.putExtra("storage", m_Storage);
		intent.putExtra("bagTypeFlags", 1);
		intent.putExtra("caller", this.getClass().getSimpleName());

		startActivityForResult(intent, 32768);
	}
	
	// トップ１０画面へ戻る
	public void returnToTop10()
	{
		Intent board_ranking_main_activity_intent
			= new Intent(this, BoardRankingActivity.class);

		// FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing BoardRankingActivity in
		// the back stack, so it returns to that screen instead of stacking a new one.
		board_ranking_main_activity_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivityForResult(board_ranking_main_activity_intent, 0);
	}
	
	// 順位別ランキング画面へ直接戻る
	public void returnToRankingMedium()
	{
		// Result code 1 tells the calling screen that this screen was closed after a send or an
		// error rather than by going back.
		setResult(1); // 異常系かところてんの時の結果
		finish();
	}
	
	// 報酬数入力画面へ移動する
	public void onClickSetPrice(View view)
	{
		if (setClicked(true) == true)
			return;
		
		Intent board_ranking_priceinput_activity_intent
			= new Intent(this, BoardRankingRewardPriceInputActivity.class);

		board_ranking_priceinput_activity_intent.putExtra("price", m_RewardPrice);
		startActivityForResult(board_ranking_priceinput_activity_intent, 0);
	}

	// 報酬を送る
	public void onClickSendReward(View view)
	{
		if (setClicked(true) == true)
			return;
		
		// The send only happens after the user confirms a dialog showing the recipient name and
		// the formatted amount.
		new RoxanneDialog.Builder(this)
		.setEmotion(RoxanneDialog.Emotion.GUIDE)
		.setMessage(String.format(getString(R.string.boardranking025, m_Name, Util.convertToNumberFormat(m_RewardPrice) )))
		.setPositiveButton(R.string.boardranking018, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				showRewardResult();
			}
		})
		.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
			}
		})
		.show();
	}

	//預かりボックスの変更
	protected void setStorage(Data.StorageData storage)
	{
		((TextView) this.findViewById(R.id.TextViewStrage)).setText(storage.m_StorageName);
		// Expects a non-null storage, since its name is read for the label before it is stored and
		// saved.
		m_Storage = storage;
		Sys.saveStorageDataPrv(m_Storage, Def.SaveStorageType.RECEIVE_LOTTERY_TICKET_FROM_TIP);
	}

	protected Data.StorageData getReceiptStorage()
	{
		return m_Storage;
	}

	// リザルト
	public void showRewardResult()
	{
		String path = "";
		if (m_CanObtainTicket == true)
		{
			// For example, date 5, rank 3, storage id 7, index 2 and price 500 give
			// "/machikadobbs/tip/5/3/7/2/500/".
			path = "/machikadobbs/tip/" + m_LastPickUpDate + "/" + m_Rank + "/" + m_Storage.m_StorageId + "/" + m_Storage.m_StorageIndex + "/" + m_RewardPrice + "/";
		}
		else
		{
			// Without a ticket the storage segments are fixed, so date 5, rank 3 and price 500
			// give "/machikadobbs/tip/5/3/100/0/500/".
			path = "/machikadobbs/tip/" + m_LastPickUpDate + "/" + m_Rank + "/100/0/" + m_RewardPrice + "/";
		}

		m_Api.getHttps(path, false,
			new ApiRequest.OnApiJsonResult()
			{
				@Override
				public boolean onResult(int resultCode, JSONObject json)
						throws JSONException {
					switch (resultCode) {
					case 0:
						boolean isAbleToSendFukubikiKen = json
								.optBoolean("isAbleToSendFukubikiKen");
						// ちょきんの表示額を更新する
						GlobalData.inst().setMyGoldJson(json);
						updatePrice();
						String messages = String.format(
								getString(R.string.boardranking026, m_Name,
										Util.convertToNumberFormat(m_RewardPrice)));
						// The ticket message naming the destination storage is added only when the
						// server reports the ticket can be sent.
						if (isAbleToSendFukubikiKen) {
							messages += String.format(
									getString(R.string.boardranking037, m_Storage.m_StorageName));
						}
						new RoxanneDialog.Builder(
								BoardRankingSendRewardActivity.this)
								.setEmotion(RoxanneDialog.Emotion.GUIDE)
								.setMessage(messages)
								.setPositiveButton(R.string.dialog_ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												returnToRankingMedium();
											}
										}).show();
						break;
					case 23001: // 指定されたランク・報酬日付で、既に報酬を送っている
						ErrorDialog.setListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								returnToTop10();
							}
						});
						break;
					case 23003: // ミルドが無い
						// The server's gold data is stored and the price display is refreshed
						// without leaving the screen.
						GlobalData.inst().setMyGoldJson(json);
						updatePrice();
						break;
					case 23004: // 指定されたランクに報酬を送れるユーザーがいない（元カドユーザーだった等）
						ErrorDialog.setText( String.format(getString( R.string.code23004 ), m_Name ) );
						ErrorDialog.setListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								returnToRankingMedium();
							}
						});
						break;
					case 23006: // ランクに応じた報酬が、既に同じ順位の人に送っている額と異なる
						ErrorDialog.setListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								returnToTop10(); // ユーザが選択していた金額が同じに上書きされてしまっているので最初から設定してもらう
							}
						});
						break;
					case 7004:
					case 4013:
						ErrorDialog.setActivityName("BoardRankingSendRewardActivity");
						// Both codes 4013 and 7004 use the text for code 7004, with the storage
						// name filled in.
						ErrorDialog.setText(String.format(
								ErrorDialog.getText( BoardRankingSendRewardActivity.this, 7004 ),
								m_Storage.m_StorageName));
						break;
					default:
						if (resultCode == ActivityBasea.z) {
							ErrorDialog.setListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									returnToTop10();
								}
							});
						}
						break;
					}
					// Every result code returns true, including ones that fall through to default.
					return true;
				}
			});
	}
	
	/**
	 * Posts the refresh to the Looper of the calling thread instead of running it at once, then
	 * redraws the price and reapplies the 100 threshold to the send button.
	 */
	void updatePrice()
	{
		new Handler().post(new Runnable()
		{
			public void run()
			{
				// 報酬額（ちょきん）
				TextView TextViewPrice = (TextView)findViewById(R.id.TextViewPrice);
				TextViewPrice.setText(String.format(getString(R.string.boardranking022), Util.convertToNumberFormat(m_RewardPrice)));
						
				Button ButtonSendReward = (Button)findViewById(R.id.ButtonSendReward);
				if (m_RewardPrice >= 100)
				{
					ButtonSendReward.setEnabled(true);
				}
				else
				{
					ButtonSendReward.setEnabled(false);
				}
			}
		});
	}
}
