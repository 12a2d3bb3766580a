/*
 * Shows the prize list that a lottery draw returned and lets the user claim one item into a
 * storage. onCreate reads the intent extras into fields, including the prize list as a JSON
 * string. It then calls setRankName to fill the title and message, and setPrizeList to build one
 * table row per prize. Tapping a row, or accepting from the photo dialog, leads to
 * onPrizeSelected. That method confirms through GetPrizeDialog and sends the claim request; a zero
 * result code closes the activity with RESULT_OK. In "confirm" mode rows are not clickable, only
 * photos can be viewed, and the back key is turned back on.
 */
package com.valvirio.dqxtools_core.lottery.special10;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.ErrorDialog;
import com.valvirio.dqxtools_core.dialog.GetPrizeDialog;
import com.valvirio.dqxtools_core.dialog.PhotoDialog;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;
import com.valvirio.dqxtools_core.lottery.Lottery;

import java.util.ArrayList;

import lib.view.UrlImageView;

import main.ApiRequest;
import main.Data;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * プレゼント抽選10[プレゼント受け取り]アクティビティ
 */
public class SpLottery10GetPrizeActivity extends ActivityBase {
	//******************************************************************************
	// メンバ変数
	//******************************************************************************
	// 景品リスト
	private JSONArray m_PrizeList = null;
	// 景品リスト受け取り用保管庫
	private Data.StorageData m_TicketStorageData = null;	// チケットがあった保管庫
	/**
	 * A claim needs both storages; onPrizeSelected returns before showing any dialog if either one
	 * is null.
	 */
	private Data.StorageData m_PrizeStorageData = null;	// 景品を入れる保管庫
	// プレゼント名
	private String m_RankName = "";
	// 動作モード
	private String m_Mode = "get";
	/**
	 * Any mode string other than "confirm", including the default "get", behaves as claim mode
	 * throughout this class.
	 */
	private boolean isConfirm() { return m_Mode.equals("confirm"); }	// プレゼント確認モードかどうか
	
	// デフォルト
	private String m_DefaultWebItemId = "";

	static {
		ActivityBasea.a();
	}

	//******************************************************************************
	// メソッド
	//******************************************************************************
	/**
	 * プレゼントリスト表示
	 */
	private void setPrizeList( JSONArray prizeList ){
		// Existing rows are cleared first, so a second call rebuilds the table rather than
		// appending to it.
		TableLayout table = (TableLayout)this.findViewById( R.id.TableLayoutPrize );
		table.removeAllViews();

		// A null list returns here, so the message visibility and the back key setup at the end of
		// this method are also skipped.
		if( prizeList == null ) return;

		// テーブルにレコードを追加
		boolean isSelectable = (prizeList.length() > 1);
		// Copied into a final local so the click listeners below capture the mode as it was when
		// the rows were built.
		final boolean isConfirm = isConfirm();
		try{
			for( int i = 0; i < prizeList.length(); i++ ){
				JSONObject jItem = prizeList.getJSONObject( i );
				final String itemName = jItem.optString("itemName");
				final String iconUrl = jItem.optString("iconUrl");
				final int stackCount = jItem.optInt("stackCount");
				final JSONArray jURL = jItem.optJSONArray("housingIconUrlList");
				String housingIconUrl = null;
				// Only the first housing icon URL decides whether the camera button shows; the
				// whole list goes to the photo dialog.
				if( jURL != null && jURL.length() > 0 ) housingIconUrl = jURL.getString(0);
				final String prizeName = Lottery.getPrizeName( itemName, stackCount );
				final String undisplayedIconUrl = "null";
				// A literal "null" string counts as no icon, so both ["null"] and [] hide the
				// camera button.
				final boolean hasIcon = ((housingIconUrl != null) && !housingIconUrl.equals(undisplayedIconUrl));

				final String web3dUrl = jItem.optString("web3dUrl");

				// プレゼント
				View rowGift = getLayoutInflater().inflate( R.layout.table_lottery_prize, null );

				// アイテムIDを取得
				String webItemNoHash = jItem.optString("webItemNoHash");

				UrlImageView ivPrize = (UrlImageView)rowGift.findViewById( R.id.UrlImageView );
				TextView tvPrizeName = (TextView)rowGift.findViewById( R.id.TextViewPrizeName );
				View ivCamera = rowGift.findViewById( R.id.ImageViewCamera );
				ivPrize.setUrlImage( iconUrl );
				tvPrizeName.setText( prizeName );

				// デフォルトアイテムだったら色を変える
				if (webItemNoHash.equals(m_DefaultWebItemId)) {
					Util.setFontColor(tvPrizeName, Util.FontColor.YELLOW);
				}

				// INVISIBLE keeps the button's space in the row, so rows with and without photos
				// line up the same.
				ivCamera.setVisibility( hasIcon? View.VISIBLE: View.INVISIBLE );

				if( hasIcon ){
					ivCamera.setOnClickListener( new View.OnClickListener() {
						@Override
						public void onClick( View view ) {
							// Each click handler here runs its body only when setClicked(true)
							// returns false.
							if( !setClicked( true )) {
								ArrayList<String> urls = new ArrayList<String>();
								if (jURL != null) {
									for (int j = 0; j < jURL.length(); j++) {
										urls.add(jURL.optString(j));
									}
								}
								// In confirm mode the photo dialog gets no claim listener and only
								// shows the images.
								if (isConfirm) {
									// プレゼント確認モードだったら閉じるだけ
									PhotoDialog dialog = new PhotoDialog(SpLottery10GetPrizeActivity.this, urls, web3dUrl);
									dialog.show();
								} else {
									DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
										@Override
										public void onClick( DialogInterface dialog, int which ) {
											if( which == DialogInterface.BUTTON_POSITIVE ){
												// The row's tag is its JSON item, set below, so the
												// positive button claims the prize whose photo was
												// shown.
												JSONObject record = (JSONObject)rowGift.getTag();
												onPrizeSelected( record );
											}
										}
									};

									// Fallback destination name used when no prize storage was
									// passed in.
									String desttext = "テスト倉庫";
									if( m_PrizeStorageData != null ) desttext = m_PrizeStorageData.m_StorageName;

									PhotoDialog dialog = new PhotoDialog( SpLottery10GetPrizeActivity.this, urls, onClick /*listener*/,
											prizeName, desttext/*destName*/, web3dUrl );
									dialog.show();
								}
							}
						}
					} );
				}

				// The tag must be set because both listeners read the item back from the view.
				rowGift.setTag( jItem );
				if( !isConfirm ) {
					rowGift.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (!setClicked(true)) {
								// With more than one prize each tap asks for confirmation first;
								// with exactly one, a tap claims it at once.
								if (isSelectable) {
									// 複数からランダムで選ばれた場合は、どれを選ぶか選択
									final JSONObject jItem = (JSONObject) view.getTag();
									String prizeNameSelected = Lottery.getPrizeName(jItem.optString("itemName"), jItem.optInt("stackCount"));
									String message = getString(R.string.lottery101, prizeNameSelected);
									RoxanneDialog.Builder b = new RoxanneDialog.Builder(SpLottery10GetPrizeActivity.this);
									b.setMessage(message)
											.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													onPrizeSelected(jItem);
												}
											})
											.setNegativeButton(R.string.dialog_cancel, null)
											.show();
								} else {
									// １つの場合はそれを選択
									try {
										// With a single prize, index 0 is the only row, so this is
										// the item that was tapped.
										JSONObject jItem = m_PrizeList.getJSONObject(0);
										onPrizeSelected(jItem);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}
					});
				}

				table.addView( rowGift );
			}

			// 背景色設定
			Util.setStripeBackground( table );
		}catch( JSONException e ){
			e.printStackTrace();
		}

		// 説明文
		TextView tv = (TextView)findViewById( R.id.TextViewMessage );
		// The claim message is hidden in confirm mode, where nothing can be claimed.
		tv.setVisibility( isConfirm()? View.GONE: View.VISIBLE );

		// プレゼント確認モードだったら戻るキー有効
		if( isConfirm ) setBackButtonEnabled( true );
	}

	/**
	 * ランク名を表示
	 */
	private void setRankName( String rankname ){
		// Reads the list size, so m_PrizeList has to be set before this runs; onCreate calls it
		// after parsing the extras.
		boolean isSelectable = (m_PrizeList.length() > 1);
		boolean isConfirm = isConfirm();

		String destName = "テスト倉庫";
		if( m_PrizeStorageData != null ) destName = m_PrizeStorageData.m_StorageName;
		((TextView)findViewById(R.id.TextViewMessage)).setText(getString(isSelectable? R.string.lottery061: R.string.lottery060, rankname, destName));

		// Confirm mode wins first, then the count decides; for example three prizes in get mode
		// use lottery065 and one prize uses lottery066.
		int titleStringId = isConfirm? R.string.lottery064: isSelectable? R.string.lottery065: R.string.lottery066;
		((TextView)findViewById(R.id.TextViewTitlePrize)).setText( getString( titleStringId, rankname ) );
	}

	//******************************************************************************
	// イベントハンドラ
	//******************************************************************************
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		if( RebootCheck() ) return;

		// 戻るキーを無効にする
		setBackButtonEnabled( false );

		// The back key was just disabled; only setPrizeList turns it on again, and only in confirm
		// mode.
		setContentView( R.layout.activity_lottery_get_prize );
		
		TextView tvCaption = (TextView)this.findViewById( R.id.TextViewCaption );
		tvCaption.setText( R.string.menu08e );

		Bundle data = this.getIntent().getExtras();
		if( data != null ){
			try{
				String prizeListJson = data.getString( "prizelist" );
				// A malformed JSON string throws here, so the extras after it are not read and
				// those fields keep their defaults.
				m_PrizeList = new JSONArray( prizeListJson );
				m_TicketStorageData = (Data.StorageData)data.getSerializable( "ticketStorage" );
				m_PrizeStorageData = (Data.StorageData)data.getSerializable( "prizeStorage" );
				m_RankName = data.getString( "rankname" );
				m_Mode = data.getString( "mode" );
				m_DefaultWebItemId = data.getString( "defaultWebItemId" );
				// A missing "mode" extra falls back to claim mode.
				if( m_Mode == null ) m_Mode = "get";
			}catch( JSONException e ){
				e.printStackTrace();
			}
		}

		// ランク名を表示
		setRankName( m_RankName );

		// プレゼントリストを表示
		setPrizeList( m_PrizeList );
	}

	/**
	 * プレゼントを選択
	 */
	public void onPrizeSelected( JSONObject record ){
		// The prize's index is sent as the last path segment of the claim URL.
		final int      nIndex     = record.optInt( "index" );
		final String   strItemName = record.optString( "itemName" );
		final String   strIconUrl = record.optString("iconUrl");
		final int      iStackCount = record.optInt( "stackCount" );
		final int      itemType    = record.optInt( "itemType" );
		final int      nNowStackCount = record.optInt( "nowStackCount" );
		String prizeName;
		// For itemType 2 the name also shows the total after claiming; stackCount 5 with
		// nowStackCount 10 formats 15 into lottery135.
		if ( itemType == 2 ) {
			prizeName = getString( R.string.lottery135,
					Lottery.getPrizeName2( strItemName, iStackCount ) , Util.convertToNumberFormat( iStackCount+nNowStackCount ) );
		} else {
			prizeName    = Lottery.getPrizeName( strItemName, iStackCount );
		}
		if(( m_TicketStorageData == null )|| ( m_PrizeStorageData == null )) return;

		final String storageName = m_PrizeStorageData.m_StorageName;
		// For itemType 2 no storage name is passed to the dialog.
		String prizeStorageName = (itemType == 2) ? null : storageName;
		final int ticketStorageId = m_TicketStorageData.m_StorageId;
		final int ticketStorageIndex = m_TicketStorageData.m_StorageIndex;
		// For an isDougu storage, 0 is sent for both id and index instead of the storage's own
		// values.
		final int prizeStorageId = (m_PrizeStorageData.isDougu())? 0: m_PrizeStorageData.m_StorageId;
		final int prizeStorageIndex = (m_PrizeStorageData.isDougu())? 0: m_PrizeStorageData.m_StorageIndex;

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface dialog, int which ) {
				// 選択された景品を返す
				String url = "/fukubiki/sp/giftitem2/" +ticketStorageId+ "/" +ticketStorageIndex+ "/" +prizeStorageId+ "/" +prizeStorageIndex+ "/"+nIndex;

				m_Api.getHttps( url, false, new ApiRequest
						.OnApiJsonResult() {
					@Override
					public boolean onResult(int resultcode, JSONObject result) throws JSONException {
						switch (resultcode) {
							case 0:
								// Code 0 means the claim succeeded; the caller receives RESULT_OK
								// and this screen closes.
								setResult( Activity.RESULT_OK );
								finish();
								break;

							// ストレージがいっぱい
							case 4013: case 7004:
								// 空きスペースのテキストを取得
								String spacetext = Lottery.getNecessarySpaceText( SpLottery10GetPrizeActivity.this, result, "storageDataValueList" );

								// エラーダイアログに埋め込み
								String message = ErrorDialog.getText( SpLottery10GetPrizeActivity.this, resultcode );
								// Fills the error text's slots in order: storage name, prize name,
								// then the space-needed text; other codes leave the error text as
								// it is.
								message = String.format( message, storageName, prizeName, spacetext );
								ErrorDialog.setText( message );
								break;
						}
						return true;
					}
				});
			}
		};

		GetPrizeDialog dialog = new GetPrizeDialog(
				this,
				strIconUrl,
				m_RankName,
				prizeName,
				prizeStorageName,		// 保管庫指定
				true,
				listener );

		dialog.show();
	}
}
