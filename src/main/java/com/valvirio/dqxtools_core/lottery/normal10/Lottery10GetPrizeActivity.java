/*
 * Lets the player pick the prize for one won rank and then claim it from the server. onCreate
 * reads the rank, the ticket and prize storages, the mode and the SP-ticket details from the
 * Intent extras. setRankName then fills the headings, and setPrizeList builds one row per prize. A
 * row tap leads to onPrizeSelected, after a RoxanneDialog confirmation when the rank has several
 * prizes; so does the positive button of a prize's photo dialog. onPrizeSelected shows a
 * confirmation dialog and, once confirmed, sends the claim request. In "confirm" mode the rows
 * only display the prizes, and the back button is enabled instead.
 */
package com.valvirio.dqxtools_core.lottery.normal10;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.dialog.ErrorDialog;
import com.valvirio.dqxtools_core.dialog.GetPrizeDialog;
import com.valvirio.dqxtools_core.dialog.GetSpLotteryDialog;
import com.valvirio.dqxtools_core.dialog.PhotoDialog;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;
import com.valvirio.dqxtools_core.lottery.Lottery;

import java.util.ArrayList;

import lib.view.UrlImageView;

import main.ApiRequest;
import main.Data;
import main.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 景品選択画面
 */
public class Lottery10GetPrizeActivity extends ActivityBase{
	/**
	 * Rank being claimed, from the "rankData" extra; onCreate reads its rank name and prize list
	 * without a null check, so the extra must be present.
	 */
	private Lottery.RankData m_RankData = null;
	/**
	 * Storage the ticket is taken from; onPrizeSelected does nothing unless both this and
	 * m_PrizeStorageData are set.
	 */
	private Data.StorageData m_TicketStorageData = null;
	/**
	 * Storage the prize goes to; when it is absent, the texts show the fixed fallback label
	 * instead of its name.
	 */
	private Data.StorageData m_PrizeStorageData = null;
	/**
	 * "get" makes the rows selectable, while "confirm" makes the list read-only.
	 */
	private String m_Mode = "get";
	/**
	 * Only when this is true and m_SpTicketCount is above zero does onPrizeSelected use the
	 * SP-ticket variant of the confirmation dialog.
	 */
	private boolean m_CanGetSPFukubiki = false;
	private String m_SpTicketStorageName = "";
	private int m_SpTicketCount = 0;
	/**
	 * Web item id of the rank's default prize, whose row name is drawn yellow; it is kept non-null
	 * by onCreate.
	 */
	private String m_DefaultWebItemId = "";
	//確認モードか
	private boolean isConfirm(){
		return m_Mode.equals("confirm");
	}
	//--------------------------------------
	//景品のリストを作成
	//--------------------------------------
	@SuppressLint("InflateParams")
	private void setPrizeList(final ArrayList<Lottery.PrizeData> prizeList){
		// The table is cleared first, so rebuilding the list does not leave duplicate rows.
		TableLayout tl = (TableLayout)findViewById(R.id.TableLayoutPrize);
		tl.removeAllViews();
		//複数の景品があるか
		final boolean isSelectable = (prizeList.size() > 1);
		//確認モードか
		final boolean isConfirm = isConfirm();
		//リスナ
		View.OnClickListener clickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The tap is ignored whenever setClicked(true) returns true.
				if(setClicked(true) == true) return;
				//複数追加されているか
				if(isSelectable){
					// Each row's tag holds its PrizeData, set in the loop below before the row is
					// added.
					final Lottery.PrizeData prizeData = (Lottery.PrizeData)v.getTag();
					//ロキサーヌのダイアログで確認
					String msg = getString(R.string.lottery101, prizeData.getPrizeName());
					new RoxanneDialog.Builder(Lottery10GetPrizeActivity.this)
					.setMessage(msg)
					.setPositiveButton(R.string.dialog_ok,
							new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								onPrizeSelected(prizeData);
							}
						})
						.setNegativeButton(R.string.dialog_cancel, null)
						.show();	
				}
				else{
					// With a single prize there is no RoxanneDialog, and that prize goes straight
					// to onPrizeSelected, which still shows its own confirmation.
					onPrizeSelected(prizeList.get(0));
				}
		    }
		};
		//景品のリストを表示
		for(final Lottery.PrizeData prize : m_RankData.m_PrizeList){
			View col = getLayoutInflater().inflate(R.layout.table_lottery_prize, null);
			//テーブルにセットする情報を取得
			UrlImageView uiv = (UrlImageView)col.findViewById(R.id.UrlImageView);
			TextView tvPrizeName = (TextView)col.findViewById(R.id.TextViewPrizeName);
			View ivCamera =	col.findViewById(R.id.ImageViewCamera);
			//表示する
			uiv.setUrlImage(prize.m_IconUrl);
			tvPrizeName.setText(prize.getPrizeName());
			//デフォルトの景品があれば黄色にしておく
			if(prize.m_WebItemId.equals(m_DefaultWebItemId)){
				Util.setFontColor(tvPrizeName,Util.FontColor.YELLOW);
			}
			// INVISIBLE rather than GONE keeps the camera's layout space, so rows with and without
			// photos keep the same shape.
			ivCamera.setVisibility(prize.hasPhoto() ? View.VISIBLE : View.INVISIBLE);
			//カメラが押されたら写真の画像のダイアログを表示
			if(prize.hasPhoto()){
				ivCamera.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if(setClicked(true) == true) return;
						// In confirm mode the photo dialog only displays; otherwise its positive
						// button selects this prize through onPrizeSelected.
						if(isConfirm){
							//ダイアログのリスナなし
							new PhotoDialog(Lottery10GetPrizeActivity.this, prize.m_HousingIconUrlList, prize.m_Web3dUrl).show();
						}
						else{
							//ダイアログにリスナを登録
							new PhotoDialog(Lottery10GetPrizeActivity.this, prize.m_HousingIconUrlList
								, new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if(which == DialogInterface.BUTTON_POSITIVE){
											onPrizeSelected(prize);
										}
									}
								}, prize.getPrizeName(), (m_PrizeStorageData != null ? m_PrizeStorageData.m_StorageName : "テスト倉庫"), prize.m_Web3dUrl
							).show();
						}
					}
				});				
			}
			//TAGにデータを入れる
			col.setTag(prize);
			//クリックされたら景品選択
			if(isConfirm == false){
				// Rows respond to taps only outside confirm mode.
				col.setOnClickListener(clickListener);
			}
			tl.addView(col);
		}
		//背景設定
		Util.setStripeBackground(tl);
		//景品決定メッセージ
		TextView tvMessage = (TextView)findViewById(R.id.TextViewMessage);
		// The decision message is hidden in confirm mode, because nothing is decided there.
		tvMessage.setVisibility(isConfirm() ? View.GONE : View.VISIBLE);
		//確認モードなら戻るボタン有効
		if(isConfirm){
			// In confirm mode the back button is the way out, since rows cannot be picked.
			setBackButtonEnabled(true);
		}
		
	}
	//--------------------------------------
	//ランク名設定
	//--------------------------------------
	private void setRankName(String rankName){
		//テーブルを発行して選択する場合のメッセージと変える
		boolean isSelectable = (m_RankData.m_PrizeList.size() > 1);
		//確認モードか
		boolean isConfirm = isConfirm();
		// Fixed label used when no prize storage was passed in the extras.
		String storageName = (m_PrizeStorageData != null ? m_PrizeStorageData.m_StorageName : "テスト倉庫");
		//決定メッセージ
		TextView tvMessage = (TextView)findViewById(R.id.TextViewMessage);
		// With one prize the message uses lottery060, and with several it uses lottery061; both
		// are formatted with the rank name and the storage name.
		tvMessage.setText(getString((isSelectable ? R.string.lottery061 : R.string.lottery060), rankName, storageName));
		//景品タイトル
		int resPrizeTitle = (isConfirm ? R.string.lottery064 : (isSelectable ? R.string.lottery065 : R.string.lottery066));
		TextView tvPrizeTitle = (TextView)findViewById(R.id.TextViewTitlePrize);
		// Confirm mode always uses lottery064; otherwise several prizes give lottery065 and one
		// gives lottery066.
		tvPrizeTitle.setText(getString(resPrizeTitle, rankName));
	}

	
	//--------------------------------------
	//overrides
	//--------------------------------------
	@Override
	//再生成処理
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//サスペンドからの復帰時、アプリ再起動
		if(RebootCheck() == true) return;
	
		//画面作成
		setBackButtonEnabled(false);
		// The layout is set only after RebootCheck passes, and the back button stays disabled
		// unless setPrizeList re-enables it in confirm mode.
		setContentView(R.layout.activity_lottery_get_prize);
		TextView tvCaption = (TextView)findViewById(R.id.TextViewCaption);
		tvCaption.setText(R.string.menu088);
		//Intentからデータ取得
		Bundle extra = getIntent().getExtras();
		if(extra != null){
			m_RankData = (Lottery.RankData)extra.getSerializable("rankData");
			m_TicketStorageData = (Data.StorageData)extra.getSerializable("ticketStorage");
			m_PrizeStorageData = (Data.StorageData)extra.getSerializable("prizeStorage");
			// Bundle.getString returns null for a missing key, which is why mode and default id
			// are reset below.
			m_Mode = extra.getString("mode");
			m_CanGetSPFukubiki = extra.getBoolean("cangetspf");
			m_SpTicketStorageName = extra.getString("spticketStorageName");
			m_SpTicketCount = extra.getInt("spticketcount");
			m_DefaultWebItemId = extra.getString("defaultWebItemId");
		}
		//未設定ならデフォルト値
		if(m_Mode == null) m_Mode = "get";
		// Kept non-null so the default-prize comparison in setPrizeList has a string to compare.
		if(m_DefaultWebItemId == null) m_DefaultWebItemId = "";
		//ランク名
		setRankName(m_RankData.getRankName());
		//景品のリストを作成
		setPrizeList(m_RankData.m_PrizeList);
	}

	//景品選択時の処理
	public void onPrizeSelected(Lottery.PrizeData prize){
		// Without both storages no claim can be built, so selection silently does nothing.
		if(m_TicketStorageData == null || m_PrizeStorageData == null) return;
		//倉庫名を控えておく
		final String storageName = m_PrizeStorageData.m_StorageName;
		// The values are copied into finals for the listeners, and the path appends ticket storage
		// id and index, prize storage id and index, and prize index; e.g. 1, 2, 3, 0, 5 give
		// "/fukubiki/giftitem2/1/2/3/0/5".
		final String sgtName = m_SpTicketStorageName;
		//景品の受け取りリクエスト
		final String url = "/fukubiki/giftitem2/" + m_TicketStorageData.m_StorageId + "/" + m_TicketStorageData.m_StorageIndex
				 + "/" + m_PrizeStorageData.m_StorageId + "/" + m_PrizeStorageData.m_StorageIndex
				 + "/" + prize.m_Index;
		//景品選択の確認ダイアログを表示
		//SPフクビキ券を受け取れる場合、確認ダイアログが違う。
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener(){
			// Runs on the dialog's confirm button and calls m_Api.getHttps with the built path.
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// サーバーに登録リクエスト
				m_Api.getHttps(url, false, new ApiRequest.OnApiJsonResult() {
					@Override
					public boolean onResult(int resultCode, JSONObject json) throws JSONException {
						boolean isSuccess = true;
						//エラーコード別対応
						switch (resultCode) {
							//受け取り成功
						case 0:
							// On code 0 the caller receives RESULT_OK and this screen closes.
							setResult(RESULT_OK);
							finish();
							break;

							//容量が足りない場合。
						case 4013:
						case 7004:
							// For the two capacity codes, the code's error template is formatted
							// with the storage name, the prize name and the space text read from
							// "storageDataValueList", then handed to ErrorDialog.setText; the
							// screen stays open.
							String space = Lottery.getNecessarySpaceText(Lottery10GetPrizeActivity.this, json, "storageDataValueList");
							String message = String.format(ErrorDialog.getText(Lottery10GetPrizeActivity.this, resultCode), storageName	, prize.getPrizeName(), space);
							ErrorDialog.setText(message);
							isSuccess = true;
							break;
							//その他は見過ごす
						default:
							// Any other code gets no handling here.
							isSuccess = true;
							break;
						}
						return isSuccess;
					}
				});
				
			}
		};
		// Both conditions are needed; e.g. a true flag with a count of 0 falls through to
		// GetPrizeDialog, which still receives the flag.
		if(m_CanGetSPFukubiki == true && m_SpTicketCount > 0){
			new GetSpLotteryDialog(this, prize.m_IconUrl, m_RankData.getRankName(), prize.getPrizeName(), storageName
					, sgtName, m_SpTicketCount, onClickListener).show();
		}else{
			new GetPrizeDialog(this, prize.m_IconUrl, m_RankData.getRankName(), prize.getPrizeName(), storageName
					, m_CanGetSPFukubiki, onClickListener).show();
		}
	}

}
