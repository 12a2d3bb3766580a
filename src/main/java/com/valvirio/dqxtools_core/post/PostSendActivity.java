/*
 * Composes and sends in-game mail: a letter on a chosen stationery template, optionally with items
 * and gold as baggage, to one or more recipients. onCreate loads the stationery templates and then
 * runs a chain of three recipient-list requests (friend list, then team list, then latest list),
 * each started from the previous one's callback, before it resolves an optional reply target.
 * Buttons open child activities for results; onActivityResult changes the recipient or baggage
 * state, and updateView redraws the screen from it. The letter text, stationery index and baggage
 * list live in static fields and GlobalData, are saved in onPause and are restored in onCreate.
 * Sending goes through sendMail when there is no baggage and sendBaggage when there is; both post
 * to setmailbox and then reset with initPostSend and restartPostSend.
 */
package com.valvirio.dqxtools_core.post;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.bazaar.BazaarStackInputActivity;
import com.valvirio.dqxtools_core.dialog.ErrorDialog;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog.Emotion;
import com.valvirio.dqxtools_core.menu.MenuActivity;
import com.valvirio.dqxtools_core.storage.StorageActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lib.view.UrlImageView;

import main.ApiRequest.OnApiJsonResult;
import main.BitmapMake;
import main.Data;
import main.GlobalData;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for writing and sending mail. Recipient lists and templates are static, so every instance
 * of this screen shares them.
 */
public class PostSendActivity extends ActivityBase
{
	static {
		ActivityBasea.a();
	}

	/**
	 * Filled by TemplatelistClass on each successful templatelist response and indexed by
	 * m_SelectStationery.
	 */
	public static List< Data.StationeryData > m_StationeryList = new ArrayList< Data.StationeryData >();		//レター設定データ用
	/**
	 * Restored from GlobalData in onCreate and saved back in onPause. An empty text hides the
	 * letter preview hint and, with no baggage, keeps Send disabled.
	 */
	public static String m_LetterText = "";			//手紙本文
	/**
	 * Request codes matched in onActivityResult. The stationery and letter-text results do nothing
	 * there; the new values show when onRestart and onResume redraw the screen.
	 */
	private static final int REQUEST_CODE_LETTER_TEXT = 1;
	private static final int REQUEST_CODE_STATIONARY = 2;
	private static final int REQUEST_CODE_SENDTO = 3;
	private static final int REQUEST_CODE_GOODS = 4;
	private static final int REQUEST_CODE_GOLD = 5;
	private static final int REQUEST_CODE_STACK_COUNT = 6;
	/**
	 * Index into m_StationeryList. createView, onClickSend and sendBaggage all call get() with it.
	 */
	public static int m_SelectStationery = 0;						//選択中の便箋
	/**
	 * Once the baggage list holds this many entries (5), the add-item and add-gold buttons are
	 * hidden.
	 */
	private static final int SEND_BAGGAGE_NUM_MAX	= 5;
	/**
	 * "send_storage" when opened from storage with an item. In that mode restartPostSend returns
	 * to storage instead of reloading this screen.
	 */
	private String m_Mode = ""; // 動作モード
	/**
	 * Friend, team and latest recipient lists. addSendToList rebuilds each one, and findSendToData
	 * searches them in that order.
	 */
	public static List<Data.ToListData> m_FriendListData = new ArrayList<Data.ToListData>(); // フレンドの宛先一覧
	public static List<Data.ToListData> m_TeamListData = new ArrayList<Data.ToListData>(); // チームの宛先一覧
	public static List<Data.ToListData> m_LatestListData = new ArrayList<Data.ToListData>(); // 最近の宛先一覧
	/**
	 * Chosen recipients. Passed out as the "sendTo" extra, and replaced as a whole by the list
	 * returned for REQUEST_CODE_SENDTO.
	 */
	public ArrayList<Data.ToListData> m_SendToList = new ArrayList<Data.ToListData>(); // 送信先
	/**
	 * WebPcNo taken from the "reply" extra. It is reset to null once it has been resolved against
	 * the loaded lists.
	 */
	public String m_Reply = null; // 返信先のWebPcNo
	private List< Data.PostBaggageData > m_SendBaggageList = new ArrayList< Data.PostBaggageData >();
	/**
	 * Name of the first recipient, set in onClickSend when baggage is sent. Used in the
	 * confirmation and failure messages and in the text for error 4013.
	 */
	private String m_SendCharacterName = "";
	/**
	 * Unique number of the item whose stack count is being edited. Set in onClickTakeGoods and
	 * matched when REQUEST_CODE_STACK_COUNT returns.
	 */
	private String m_TargetItemUniqueNo = "";

	// ============================================================
	// 初期化

	public PostSendActivity(){
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// When RebootCheck() returns true, the rest of setup is skipped.
		if(RebootCheck()){ return; }

		//レターＩＤ初期化
		setSlideMenuEnabled(true);
		// Restores the draft letter and stationery choice kept in GlobalData from an earlier
		// visit.
		m_SelectStationery = GlobalData.inst().m_SelectStationery;
		m_LetterText = GlobalData.inst().m_LetterText;
		// The recipient lists are emptied so that findSendToData only sees data loaded by this
		// screen's own requests.
		m_SendBaggageList.clear();
		m_LatestListData.clear();
		m_FriendListData.clear();
		m_TeamListData.clear();

		Bundle extras = this.getIntent().getExtras();
		if(extras != null){
			m_Mode = extras.getString("mode");
			// An extras bundle with no "mode" becomes "none", so the later m_Mode.equals calls
			// never run on null.
			if(m_Mode == null){ m_Mode = "none"; }

			// From storage the item, its detail, its storage and a stack count arrive as extras. A
			// count of 0 or less adds no baggage.
			if(m_Mode.equals("send_storage")){
				Data.StorageData sd = (Data.StorageData)extras.getSerializable("storage");
				Data.ItemData id = (Data.ItemData)extras.getSerializable("item");
				Data.ItemDetail idd = (Data.ItemDetail)extras.getSerializable("itemDetail");
				int count = extras.getInt("stackCount");
				if(count > 0){
					Data.PostBaggageData postBaggageData = new Data.PostBaggageData();
					postBaggageData.setItemData(sd,id,idd,count);
					m_SendBaggageList.add(postBaggageData);
				}
			}
			// The reply target is read in every mode, not only in send_storage.
			m_Reply = extras.getString("reply");
		}

		// Covers the case where the intent has no extras at all.
		if(m_Mode == null){ m_Mode = "none"; }

		setContentView(R.layout.activity_post_send);
		openTutorial();

		//継承の場合
		if( m_Reply == null && m_SendBaggageList.size() == 0){
			m_SendBaggageList = GlobalData.inst().m_PostBaggageList;
		}

		// The callback clears and refills m_StationeryList, then draws the letter with createView.
		m_Api.getHttps("/postoffice/templatelist/", false, new TemplatelistClass());
		// This callback runs after the whole friend→team→latest chain succeeds, or with the first
		// failing result code. Codes 0 and 4028 both go on to resolve the reply target.
		updateSendToList(new OnApiJsonResult() {
			@Override
			public boolean onResult(int apiResultCode, JSONObject object)
					throws JSONException {
				if (apiResultCode == 0 || apiResultCode == 4028){
					if(m_Reply != null){
						final Data.ToListData toData = findSendToData(m_Reply);
						if(toData!=null){
							// A matching recipient with m_IsSendValue 1 is not added. Dialog
							// post112 names the recipient, and pressing OK closes this screen.
							if(toData.m_IsSendValue == 1){
								new RoxanneDialog.Builder(PostSendActivity.this)
								.setEmotion(Emotion.SAD)
								.setMessage(getString(R.string.post112, toData.m_CharacterName))
								.setCancelable(false)
								.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								}).show();
								
							}
							else
							{
								// Otherwise the reply target becomes the only preselected
								// recipient.
								m_SendToList.add(toData);
							}
						} else {
							// The reply target is in none of the three lists: dialog post113 is
							// shown and OK closes the screen.
							new RoxanneDialog.Builder(PostSendActivity.this)
							.setEmotion(Emotion.SAD)
							.setMessage(getString(R.string.post113))
							.setCancelable(false)
							.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							}).show();
						}
						// Set to null so the reply is resolved only once. updateView then shows
						// the recipient that was added, if any.
						m_Reply = null;
						updateView();
					}
					// The callback returns false for 4028 and true for 0.
					return apiResultCode != 4028;
				}
				return true;
			}
		});
		
	}

	/**
	 * Linear search through friends, then team, then latest; the first match wins. For example, a
	 * WebPcNo present in both the friend list and the latest list returns the friend entry.
	 * Returns null when no list has it.
	 */
	final Data.ToListData findSendToData(String webPcNo)
	{
		for (Data.ToListData tld : m_FriendListData)
		{
			if (tld.m_WebPcNo.equals(webPcNo))
			return tld;
		}
		for (Data.ToListData tld : m_TeamListData)
		{
			if (tld.m_WebPcNo.equals(webPcNo))
			return tld;
		}
		for (Data.ToListData tld : m_LatestListData)
		{
			if (tld.m_WebPcNo.equals(webPcNo))
			return tld;
		}
		return null;
	}
	
	/**
	 * Result handler for the templatelist request, used by both onCreate and onRestart.
	 */
	public class TemplatelistClass implements OnApiJsonResult{
		/**
		 * optString and optInt fill in "" or 0 for missing keys, so a partial entry is still
		 * added.
		 */
		public void addData(JSONObject jsonData){
			Data.StationeryData data = new Data.StationeryData();
			data.m_BinsenImgUrl = jsonData.optString("binsenImgUrl");
			data.m_DbFlag = jsonData.optInt("dbFlag");
			data.m_ItemName = jsonData.optString("itemName");
			data.m_ItemNo = jsonData.optInt("itemNo");
			data.m_Price  = jsonData.optInt("price");
			m_StationeryList.add( data );
		}

		@Override
		public boolean onResult(int apiResultCode, JSONObject object)throws JSONException {
			// The back action is enabled again whatever the result code is.
			setBackEnabled(true);
			if( apiResultCode == 0 )
			{
				// The list is cleared only on success, so a failed request keeps whatever
				// templates were loaded before.
				m_StationeryList.clear();

				if( object.has("templateValueList") )
				{
					JSONArray jsonArray = object.getJSONArray("templateValueList");
					for( int i = 0 ; i < jsonArray.length() ; ++i ){
						JSONObject jo = jsonArray.getJSONObject(i);
						addData(jo);
					}
				}

				createView();
			}
			return true;
		}
	}
	/**
	 * Clears the target list and rebuilds it from toListValueList; a response without that key
	 * leaves the list empty. Each entry's m_SortNo is its position plus index: for the friend list
	 * index is 1, so the third entry (i = 2) gets 3.
	 */
	void addSendToList( List<Data.ToListData> list, int result, JSONObject object, int index) throws JSONException  {
		list.clear();
		// 受信を反映する。
		if( object.has("toListValueList") ){
			JSONArray jsonArray = object.getJSONArray("toListValueList");
			for( int i = 0 ; i < jsonArray.length() ; ++i )   {
				JSONObject json  = jsonArray.getJSONObject(i);
				Data.ToListData data = new Data.ToListData();
				data.m_CharacterName = json.optString("characterName");
				data.m_IconUrl = json.optString("iconUrl");
				data.m_IsSendValue = json.optInt("isSendValue");
				data.m_Job = json.optString("job");
				data.m_JobId = json.optInt("jobId");
				data.m_Lv = json.optInt("lv");
				data.m_SmileUniqueNo = json.optString("smileUniqueNo");
				data.m_WebPcNo = json.optString("webPcNo");
				data.m_SortNo = i + index;
				list.add( data );
			}
		}
	}

	// ============================================================
	// メール送信
	
	// 保管庫へ戻る
	public void backToStorage() {
		// Tells the menu to show StorageActivity and restarts MenuActivity.
		// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing MenuActivity in the
		// task.
		GlobalData gd = GlobalData.inst();
		gd.m_SlideMenuItem = StorageActivity.class;
		Intent intent = new Intent(this, MenuActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	// ============================================================

	@Override
	protected void onRestart()
	{
		super.onRestart();

		if( isRebootCheck() ) return;
		// When templates are already loaded, only the letter preview is redrawn. Otherwise they
		// are fetched, and the callback draws the preview.
		if( m_StationeryList.size() != 0 )
			createView();
		else
			m_Api.getHttps("/postoffice/templatelist/",	false, new TemplatelistClass());
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if(isRebootCheck()){	return; }

		// Redraws recipients, baggage and button states each time the screen returns to the
		// foreground.
		updateView();
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		if( isRebootCheck() ) return;
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Saves the draft to GlobalData. The baggage list is handed over by reference, which makes
		// both fields point at one list.
		GlobalData.inst().m_LetterText = m_LetterText;
		GlobalData.inst().m_SelectStationery = m_SelectStationery;
		GlobalData.inst().m_PostBaggageList = m_SendBaggageList;
	}

	// ============================================================
	// 表示更新
	
	void getFriendList(final OnApiJsonResult onResume)
	{
		// Despite its name, this method requests the team list (tolistteam) into m_TeamListData.
		// On success it continues to getLatestList; on failure it hands the result straight to the
		// final callback. When m_Api is null, nothing is requested and the final callback is never
		// called.
		if (m_Api != null)
		{
			m_Api.getHttps("/postoffice/tolistteam/", false, new OnApiJsonResult() {
				@Override
				public boolean onResult(int apiResultCode, JSONObject object) throws JSONException
				{
					if (apiResultCode == 0 )
					{
						addSendToList(m_TeamListData, apiResultCode, object, ActivityBasea.Z);
						getLatestList(onResume);
						return true;
					}
					return onResume.onResult(apiResultCode, object);
				}
			});
		}
	}
	
	void getLatestList(final OnApiJsonResult onResume)
	{
		if (m_Api != null)
		{
			// Last step of the chain. The final callback gets this request's result code whether
			// it succeeded or failed.
			m_Api.getHttps("/postoffice/tolistlatest/", false, new OnApiJsonResult() {
				@Override
				public boolean onResult(int apiResultCode, JSONObject object) throws JSONException
				{
					if (apiResultCode == 0 )
					{
						addSendToList(m_LatestListData, apiResultCode, object, ActivityBasea.Z);
					}
					return onResume.onResult(apiResultCode, object);
				}
			});
		}
	}

	/**
	 * First step of the chain: it loads the friend list with sort offset 1, then calls
	 * getFriendList. Any failure stops the chain and goes straight to onResume.
	 */
	void updateSendToList(final OnApiJsonResult onResume) {
		m_Api.getHttps("/postoffice/tolist/", false, new OnApiJsonResult() {
			@Override
			public boolean onResult(int apiResultCode, JSONObject object)
					throws JSONException {
				if (apiResultCode == 0 ) {
					addSendToList(m_FriendListData, apiResultCode, object, 1 );
					getFriendList(onResume);
					return true;
				} else {
					return onResume.onResult(apiResultCode, object);
				}
			}
		});
	}

	@SuppressLint("InflateParams")
	void addCharaTable( TableLayout table, final Data.ToListData data )
	{
		LayoutInflater inflater = LayoutInflater.from( this );

		// A separator row goes in before every row except the first, so N recipients produce N-1
		// separators.
		if(table.getChildCount() > 0){
			table.addView( inflater.inflate( R.layout.table_post_li, null ) );
		}

		View view = inflater.inflate( R.layout.table_sendto_select, null );

		{
			UrlImageView iv = (UrlImageView)view.findViewById( R.id.urlImageView1 );
			iv.setUrlImage(data.m_IconUrl);
		}
		//	名前
		{
			TextView tv = (TextView)view.findViewById( R.id.textView1 );
			tv.setText( data.m_CharacterName );
		}
		//	スマイルID
		{
			TextView tv = (TextView)view.findViewById( R.id.textView2 );
			tv.setText(getString(R.string.post051, data.m_SmileUniqueNo));
		}
		//	職業
		{
			TextView tv = (TextView)view.findViewById( R.id.textView3 );
			tv.setText(getString(R.string.post052, data.m_Job));
		}
		//	レベル
		{
			String lv = null;
			// A level of 0 is shown as the post054 text instead of the number.
			if (data.m_Lv == 0)
				lv = getString(R.string.post054);
			else
				lv = Integer.toString(data.m_Lv);
			TextView tv = (TextView)view.findViewById( R.id.textView4 );
			tv.setText(getString(R.string.post053, lv));
		}
		//	チェックボックス
		{
			View cb = view.findViewById( R.id.checkBox1 );
			cb.setVisibility(ActivityBasea.C);
		}
		//	削除
		{
			View im = view.findViewById( R.id.ImageViewDelete );
			// The delete icon carries the recipient as its tag, and onClickDeleteChara reads it
			// back.
			im.setTag(data);
		}

		table.addView( view );
	}


	void updateView()
	{
		final TableLayout tl = (TableLayout)findViewById(R.id.TableLayout2);
		// The recipient table is rebuilt from scratch on each call.
		tl.removeAllViews();
		
		if (m_SendToList.size() > 0)
		{
			for (Data.ToListData data : m_SendToList)
			{
				addCharaTable(tl, data);
			}
			tl.setVisibility(View.VISIBLE);
			findViewById(R.id.TextViewSendToGuide).setVisibility(View.GONE);
		}
		else
		{
			tl.setVisibility(View.GONE);
			findViewById(R.id.TextViewSendToGuide).setVisibility(View.VISIBLE);
		}
		
		// Up to 10 recipients are allowed without baggage and only 1 with baggage. Example: one
		// recipient plus an item gives 1 < 1, which is false, so all three add buttons are
		// disabled.
		int maxDrop = 10;
		if( m_SendBaggageList.size() > 0 ){
			maxDrop = 1;
		}
		findViewById(R.id.ButtonAddHistory).setEnabled(m_SendToList.size()<maxDrop);
		findViewById(R.id.ButtonAddFriend).setEnabled(m_SendToList.size()<maxDrop);
		findViewById(R.id.ButtonAddTeam).setEnabled(m_SendToList.size()<maxDrop);

		updateBaggageView();
	}

	@SuppressLint("InflateParams")
	void updateBaggageView()
	{
		// Set when a gold entry is drawn; it then disables the add-gold button so that only one
		// gold entry exists.
		boolean bagageChara = false;
		// With more than one recipient the whole baggage section is hidden.
		if( m_SendToList.size() > 1 ){
			findViewById(R.id.SectionNimotu).setVisibility(View.GONE);
		}else{
			findViewById(R.id.SectionNimotu).setVisibility(View.VISIBLE);

			//	一つしかない前提です。
			if( m_SendBaggageList.size() > 0 ){
				((TableLayout)findViewById(R.id.TableLayoutNimotu)).setVisibility(View.VISIBLE);
				TableLayout tl = (TableLayout)findViewById(R.id.TableLayoutNimotu);
				tl.removeAllViews();
				LayoutInflater inflater = LayoutInflater.from( this );

				for (Data.PostBaggageData data : m_SendBaggageList)
				{
					if( data.isItemData() ){
						View view = inflater.inflate( R.layout.table_post_item_send, null );
						view.setTag(data);

						//	削除
						{
							View im = view.findViewById( R.id.ImageViewDelete );
							im.setTag(data);
						}
						//	アイテムアイコン
						{
							UrlImageView iv = (UrlImageView)view.findViewById( R.id.urlImageView1 );
							iv.setUrlImage(data.m_ItemData.m_IconUrl);
						}
						//	アイテム名
						{
							TextView tv = (TextView)view.findViewById( R.id.textViewName );
							tv.setText(data.m_ItemData.m_ItemName);
						}
						//	アイテム数
						{
							TextView tv = (TextView)view.findViewById( R.id.textViewStack );
							tv.setText(data.m_StackCount+getString(R.string.unit_item));
						}
						//	保管庫
						{
							TextView tv = (TextView)view.findViewById( R.id.textViewStorage );
							tv.setText(data.m_StorageData.m_StorageName);
						}
						tl.addView( view );
					}

					else if( data.isGoldData() ){
						bagageChara = true;
						View view = inflater.inflate( R.layout.table_post_gold_send, null );
						view.setTag(data);

						//	削除
						{
							View im = view.findViewById( R.id.ImageViewDelete );
							im.setTag(data);
						}

						//	ゴールド
						{
							TextView tv = (TextView)view.findViewById( R.id.textView1 );
							tv.setText(Util.convertToNumberFormat(data.m_Gold)+getString(R.string.unit_gold));
						}
						tl.addView( view );
					}
				}
				
				// Applies striped backgrounds to the rows just added.
				Util.setStripeBackground(tl);
			}else{
				((TableLayout)findViewById(R.id.TableLayoutNimotu)).setVisibility(View.GONE);
			}

			// Below 5 entries both add buttons are shown. Example: 4 items and no gold shows both
			// buttons, with add-gold enabled.
			if( m_SendBaggageList.size() < SEND_BAGGAGE_NUM_MAX ){
				findViewById(R.id.ButtonAddItem).setVisibility(View.VISIBLE);
				findViewById(R.id.ButtonAddGold).setVisibility(View.VISIBLE);
				findViewById(R.id.ButtonAddGold).setEnabled(bagageChara == false);
			}else{
				findViewById(R.id.ButtonAddItem).setVisibility(View.GONE);
				findViewById(R.id.ButtonAddGold).setVisibility(View.GONE);
			}
		}

		// Send is enabled only when there is at least one recipient and either some baggage or a
		// non-empty letter text.
		findViewById(R.id.ButtonSend).setEnabled(false);
		if( m_SendToList.size() > 0 ){
			if( m_SendBaggageList.size() > 0 ){
				findViewById(R.id.ButtonSend).setEnabled(true);
			}else if( m_LetterText.length() > 0 ){
				findViewById(R.id.ButtonSend).setEnabled(true);
			}
		}
	}

	// ============================================================
	// 画面表示処理
	
	void createView()
	{
		// Without templates the preview is skipped, but the empty-letter hints below are still
		// updated.
		if( m_StationeryList.size() != 0 ){
			//レターを生成
			Data.StationeryData bd = m_StationeryList.get(m_SelectStationery);
			BitmapMake bitmapMake = new BitmapMake();
			// The stationery image loads asynchronously. A null bitmap leaves the preview
			// unchanged.
			bitmapMake.getBitmap(bd.m_BinsenImgUrl, new BitmapMake.OnGetBitmapResult() {
				@Override
				public void onResult(Bitmap bitmap) {
					if(bitmap != null){
						try {
						    ImageView iv = (ImageView)findViewById(R.id.textView_mail);
						    if(iv != null){
								int width = iv.getWidth();
								// Draws the letter text onto the stationery at the ImageView's
								// current width.
								Bitmap letterBitmap = BitmapMake.getBinsenn(bitmap, null, m_LetterText, "", width);
								((ImageView)findViewById(R.id.textView_mail)).setImageBitmap(letterBitmap);
								int bmpWidth = letterBitmap.getWidth();
								int bmpHeight = letterBitmap.getHeight();
								ViewGroup.LayoutParams layout = iv.getLayoutParams();
									// Scales the view height to keep the image's aspect ratio.
									// Example: a 600×900 bitmap in a view 300 wide gives a height
									// of 900*300/600 = 450.
									layout.height = bmpHeight * width / bmpWidth;
									iv.setLayoutParams(layout);
						    }
						} catch(Exception e) {
						  // Any exception while drawing is printed and ignored, which leaves the
						  // previous preview in place.
						  e.printStackTrace();
						}
					}
				}
			});
		}
		// The caution image and the "nashi" text are visible only while the letter text is empty.
		int visibility = m_LetterText.length()>0 ? View.INVISIBLE : View.VISIBLE;
		findViewById(R.id.ImageViewCautionMessage).setVisibility(visibility);
		findViewById(R.id.textView_nashi).setVisibility(visibility);
 	}
	 
	// ============================================================
	// 各種処理
	
	public void onDeleteGoods(View view)
	{
		// When setClicked(true) returns true, the tap is ignored. The same guard starts every
		// click handler here.
		if( setClicked(true) )
			return;
		final Data.PostBaggageData pbd = (Data.PostBaggageData)view.getTag();

		// Only item entries are handled here; for a gold entry the method returns without showing
		// a dialog.
		if( pbd.isItemData() )
		{
			String text = getString(R.string.post127, pbd.m_ItemData.m_ItemName);
			new RoxanneDialog.Builder( this )
				.setEmotion(Emotion.GUIDE)
				.setMessage( text )
				.setPositiveButton( R.string.dialog_ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick( DialogInterface dialog, int which )
					{
						//	該当アイテムを取り除く。
						for (Data.PostBaggageData scd : m_SendBaggageList)
						{
							if (scd.isItemData()){
								// Removes the first entry with the same item unique number. The
								// break is needed because continuing a for-each loop after
								// remove() would throw ConcurrentModificationException.
								if( pbd.m_ItemData.m_ItemUniqueNo.equals(scd.m_ItemData.m_ItemUniqueNo) ){
									m_SendBaggageList.remove(scd);
									break;
								}
							}
						}
						updateView();
					}
				} )
				.setNegativeButton( R.string.dialog_cancel, null )
				.show();
		}else
			return;
	}

	public void onDeleteGold(View view)
	{
		if( setClicked(true) )
			return;
		final Data.PostBaggageData pbd = (Data.PostBaggageData)view.getTag();

		if( pbd.isGoldData() )
		{
			// The gold amount is formatted by Util.convertToNumberFormat for the confirmation
			// text.
			String text = getString(R.string.post128, Util.convertToNumberFormat(pbd.m_Gold));

			new RoxanneDialog.Builder( this )
				.setEmotion(Emotion.GUIDE)
				.setMessage( text )
				.setPositiveButton( R.string.dialog_ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick( DialogInterface dialog, int which )
					{
						//	ゴールドを取り除く。
						for (Data.PostBaggageData pd : m_SendBaggageList)
						{
							// Removes the first gold entry. onActivityResult keeps at most one per
							// list.
							if (pd.isGoldData()){
								m_SendBaggageList.remove(pd);
								break;
							}
						}
						updateView();
					}
				} )
				.setNegativeButton( R.string.dialog_cancel, null )
				.show();
		}else
			return;
	}

	public void onClickDeleteChara( View view )
	{
		if( setClicked(true) )
			return;
		final Data.ToListData chara = (Data.ToListData)view.getTag();
		final String msg = getString(R.string.post114, chara.m_CharacterName);

		new RoxanneDialog.Builder( this )
			.setEmotion(Emotion.GUIDE)
			.setMessage( msg )
			.setPositiveButton( R.string.dialog_ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick( DialogInterface dialog, int which )
				{
					//	該当Toを取り除く。
					for (Data.ToListData toData : m_SendToList)
					{
						// Recipients are matched by m_SmileUniqueNo rather than by object
						// identity, and only the first match is removed.
						if (toData.m_SmileUniqueNo.equals(chara.m_SmileUniqueNo)){
							m_SendToList.remove(toData);
							break;
						}
					}
					updateView();
				}
			} )
			.setNegativeButton( R.string.dialog_cancel, null )
			.show();
		
	}
	
	public void onClickSelectBinsen( View view )
	{
		if( setClicked(true) )
			return;
		// The result is ignored in onActivityResult. The new choice is shown when the screen
		// redraws.
		Intent intent = new Intent( this, PostSendSelectPaperActivity.class );
		startActivityForResult(intent,REQUEST_CODE_STATIONARY);
	}

	
	public void onClickInput( View view )
	{
		if( setClicked(true) )
			return;
		// As with stationery, the text result is not read in onActivityResult. The saved text
		// shows through onRestart's createView.
		Intent intent = new Intent( this, PostSendWriteTextActivity.class );
		startActivityForResult(intent,REQUEST_CODE_LETTER_TEXT);
	}

	public void onClickAddFriend( View view )
	{
		if( setClicked(true) )
			return;
		Intent intent = new Intent( this, PostSendSelectAddressActivity.class );
		// With baggage the "one_" mode is used, matching updateView's limit of one recipient when
		// baggage is present.
		if( m_SendBaggageList.size() > 0 ){
			intent.putExtra("mode","one_friend");
		}else	{
			intent.putExtra("mode","friend");
		}
		// The current selection is passed out and comes back, changed, as the REQUEST_CODE_SENDTO
		// result.
		intent.putExtra("sendTo", m_SendToList);
		startActivityForResult(intent, REQUEST_CODE_SENDTO);
	}

	public void onClickAddTeam( View view )
	{
		if( setClicked(true) )
			return;
		Intent intent = new Intent(this, PostSendSelectAddressActivity.class );
		if( m_SendBaggageList.size() > 0 ){
			intent.putExtra("mode","one_team");
		}else{
			intent.putExtra("mode","team");
		}
		intent.putExtra("sendTo", m_SendToList);
		startActivityForResult(intent, REQUEST_CODE_SENDTO);
	}

	public void onClickAddHistory( View view )
	{
		if( setClicked(true) )
			return;
		Intent intent = new Intent(this, PostSendSelectAddressActivity.class );
		if( m_SendBaggageList.size() > 0 ){
			intent.putExtra("mode","one_history");
		}else{
			intent.putExtra("mode","history");
		}
		intent.putExtra("sendTo", m_SendToList);
		startActivityForResult(intent, REQUEST_CODE_SENDTO);
	}

	public void onClickAddGoods( View view ){
		if( setClicked(true) )
			return;
		// Unique numbers of items already in the baggage are passed as invalidItemList.
		ArrayList<String> l = new ArrayList<String>();
		for(Data.PostBaggageData data : m_SendBaggageList){
			if( data.isItemData() ){
				l.add( data.m_ItemData.m_ItemUniqueNo );
			}
		}

		Intent intent = new Intent(this, StorageActivity.class);
		intent.putExtra("mode", "send_goods");
		intent.putExtra("invalidItemList", l);
		startActivityForResult(intent, REQUEST_CODE_GOODS);
	}

	
	public void onClickTakeGoods(View view)
	{
		if( setClicked(true) )
			return;
		final Data.PostBaggageData needed = (Data.PostBaggageData)view.getTag();

		// Remembers which item is being edited. The input is given the current count, a minimum of
		// 1 and the item's full stack count as its maximum.
		m_TargetItemUniqueNo = needed.m_ItemData.m_ItemUniqueNo;
		Intent intent= new Intent(this, BazaarStackInputActivity.class);
		intent.putExtra("mode", "send_goods");
		intent.putExtra("value",needed.m_StackCount);	
		intent.putExtra("min",1);
		intent.putExtra("max",needed.m_ItemDetail.m_StackCount);
		intent.putExtra("bazaarNo",0);
		intent.putExtra("itemDetail", needed.m_ItemDetail);	
		startActivityForResult(intent, REQUEST_CODE_STACK_COUNT);
	}


	public void onClickAddGold(View view){
		if( setClicked(true) )
			return;

		// Gold info is refreshed first. The add-gold screen opens only when that request returns
		// 0.
		Util.updateGoldInfo(this, new OnApiJsonResult() {
			@Override
			public boolean onResult(int apiResultCode, JSONObject json)
					throws JSONException {
				if (apiResultCode == 0) {
					Intent intent = new Intent(PostSendActivity.this, PostSendAddGoldActivity.class);
					startActivityForResult(intent, REQUEST_CODE_GOLD);
				}
				return true;
			}
		});
	}

	public void onClickTakeGold(View view){
		// Editing the gold uses the same flow; the result replaces the existing amount in
		// onActivityResult.
		onClickAddGold(view);
	}

	public void onClickSend( View view )
	{
		if( setClicked(true) )
			return;
		((Button)findViewById( R.id.ButtonSend )).setEnabled(false);

		//送信可能か判定

		//必要ゴールド確認
		Data.StationeryData data = m_StationeryList.get(m_SelectStationery);
		// If the gold on hand is below the selected stationery's price, ErrorDialog 4011 is shown
		// and nothing is sent.
		int gold = GlobalData.inst().getMyGold();
		if( gold < data.m_Price ){
			//ゴールドが足りない場合
			ErrorDialog dialog = new ErrorDialog(this,4011);
			dialog.show();
			return;
		}

		if( m_SendBaggageList.size() > 0 ){
			// Baggage goes only to the first recipient, whose name is kept for the dialogs.
			m_SendCharacterName =  m_SendToList.get(0).m_CharacterName;
		}

		if( m_SendBaggageList.size() > 0 ){
			sendBaggage();
		}else{
			sendMail();
		}
	}

	public void sendMail(){
		// The recipient lists are reloaded first, so each recipient is checked against fresh data
		// before anything is posted.
		updateSendToList(new OnApiJsonResult() {
			@Override
			public boolean onResult(int apiResultCode, JSONObject object)
					throws JSONException {
				if (apiResultCode == 0 || apiResultCode == 4028) {
					boolean missingMember = false;
					boolean surelySending = false;
					// The Iterator's remove() lets recipients be dropped during the loop without
					// ConcurrentModificationException.
					for (Iterator<Data.ToListData> iterator = m_SendToList.iterator(); iterator.hasNext();) {
						final Data.ToListData data = iterator.next();
						final Data.ToListData knownData = findSendToData(data.m_WebPcNo);
						// A recipient missing from every list is dropped. One whose current entry
						// has m_IsSendValue 1 is dropped too.
						if (knownData == null) {
							missingMember = true;
							iterator.remove();
						} else if (knownData.m_IsSendValue == 1) {
							surelySending = true;
							iterator.remove();
						}
					}
					// A missing recipient takes priority over a recipient with m_IsSendValue 1.
					// Either way nothing is posted, and OK redraws with the reduced list.
					if (missingMember) {
						new RoxanneDialog.Builder(PostSendActivity.this)
								.setEmotion(Emotion.SAD)
								.setMessage(R.string.post113)
								.setCancelable(false)
								.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										updateView();
									}
								}).show();
					} else if (surelySending) {
						String msg = "";
						if(m_SendBaggageList.size() > 0){
							msg = getString(R.string.post112, m_SendCharacterName);
						} else{
							msg = getString(R.string.post113);
						}
						new RoxanneDialog.Builder(PostSendActivity.this)
								.setEmotion(Emotion.SAD)
								.setMessage(msg)
								.setCancelable(false)
								.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										updateView();
									}
								}).show();
					} else {
						// Builds a comma-terminated list. Example: recipients "11" and "22" give
						// "11,22,".
						String towebnopcno = "";
						for (Data.ToListData data : m_SendToList) {
							towebnopcno += data.m_WebPcNo + ",";
						}

						String letterword = "";
						try {
							// The letter is URL-encoded as UTF-8. If the encoding fails,
							// letterword stays "".
							letterword = URLEncoder.encode(m_LetterText, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						
						Data.StationeryData data = m_StationeryList.get(m_SelectStationery);
						
						m_Api.postHttps("/postoffice/setmailbox/",
								false, new OnApiJsonResult() {
									@Override
									public boolean onResult(int apiResultCode,
											JSONObject object)
													throws JSONException {
										if (apiResultCode == 0){
											// Stores the gold left after sending, then clears the
											// state before the success dialog.
											GlobalData.inst().setMyGold(object.getInt("nowGold"));

											initPostSend();

											new RoxanneDialog.Builder(PostSendActivity.this)
											.setMessage(R.string.post104)
											.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													restartPostSend();
												}
											}).setCancelable(false).show();
										} else {
											// Any other result code only redraws the screen; the
											// draft is kept.
											updateView();
										}
										return true;
									}
								}, "towebpcno=" + towebnopcno,
								"lettertemplateitemno=" + data.m_ItemNo,
								"letterword=" + letterword);
					}
					return true;
				} else {
					((Button)findViewById( R.id.ButtonSend )).setEnabled(true);
				}
				// Reached only when the list reload failed; Send was re-enabled just above.
				return false;
			}
		});
	}
	
	protected void updateErrorMessage( int errorCode )
	{
		// Only code 4013 gets custom text, made by formatting the error text with
		// m_SendCharacterName.
		switch ( errorCode) {
		case 4013:
			ErrorDialog.setText(String.format(ErrorDialog.getText(this, errorCode),m_SendCharacterName));
		}
	}

	public void sendBaggage(){
		//荷物送信

		String letterword = "";
		String letterTemplateItemNo = "";
		String message = "";
		//	レター
		if( m_LetterText.length() > 0 ){
			Data.StationeryData data = m_StationeryList.get(m_SelectStationery);
			letterTemplateItemNo = ""+data.m_ItemNo;
			try {
				letterword = URLEncoder.encode(m_LetterText, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// message lists the contents for the confirmation dialog, joined with "と\n".
			message += "手紙";
		}


		//ゴールド
		String gold = "";
		// Only the first gold entry is used.
		for( Data.PostBaggageData data : m_SendBaggageList ){
			if(data.isGoldData()){
				gold = ""+data.m_Gold;
				if(message.length() > 0){	message += "と\n"; }
				message += Util.convertToNumberFormat(data.m_Gold)+getString(R.string.unit_gold);
				break;
			}
		}

		//アイテム
		String itemUniqueNos = "";
		String stackCounts = "";
		// Builds two parallel comma-separated lists. Example: item A ×3 and item B ×1 give
		// itemuniquenos "A,B" and stackcounts "3,1".
		for( Data.PostBaggageData data : m_SendBaggageList ){
			if(data.isItemData()){
				if(itemUniqueNos.length() > 0){ itemUniqueNos += ","; }
				if(stackCounts.length() > 0){ stackCounts += ","; }
				itemUniqueNos += data.m_ItemData.m_ItemUniqueNo;
				stackCounts += data.m_StackCount;

				if(message.length() > 0){	message += "と\n"; }
				message += data.m_ItemData.m_ItemName+" "+data.m_StackCount+getString(R.string.unit_item);
			}
		}

		// Final copies so the dialog and request callbacks can use them.
		final String postGold = gold;
		final String postItemUniqueNos = itemUniqueNos;
		final String postStackCounts = stackCounts;
		final String postLetterWord = letterword;
		final String postLetterTemplateItemNo = letterTemplateItemNo;

		// Nothing is posted until the user confirms the contents and the recipient.
		new RoxanneDialog.Builder(this)
		.setMessage(getString(R.string.post121, message, m_SendCharacterName))
		.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the first recipient's WebPcNo is posted.
				m_Api.postHttps("/postoffice/setmailbox/",
						false, new OnApiJsonResult() {
							@Override
							public boolean onResult(int apiResultCode,
									JSONObject object)
											throws JSONException {
								if (apiResultCode == 0){
									GlobalData.inst().setMyGold(object.getInt("nowGold"));

									boolean isCharacterListError = false;
									boolean isSendValueError = false;
									boolean isOtherError = false;
									// Even with result 0, a non-empty errorList means the send
									// failed. Only the first entry's isSendValue is read: 1 shows
									// post112, 2 or 3 shows post113, and any other value shows
									// post137.
									if( object.has("errorList"))
									{
										JSONArray array = object.getJSONArray("errorList");
										if( array.length() > 0){
											isCharacterListError = true;
											JSONObject json = array.getJSONObject(0);
											switch( json.optInt("isSendValue")){
											case 1:
												isSendValueError = true;
												break;
											case 2:
											case 3:
												isOtherError = true;
												break;
											}
										}
									}
									if( isCharacterListError){
										//	送信失敗
										String message;
										{
											if( isSendValueError ){
												message = getString(R.string.post112, m_SendCharacterName);
											}
											else if( isOtherError ){
												message = getString(R.string.post113);
											}
											else {
												message = getString(R.string.post137);
											}
										}
										// Recipients are cleared before restartPostSend reloads
										// the screen.
										m_SendToList.clear();
										new RoxanneDialog.Builder(PostSendActivity.this)
										.setEmotion(Emotion.SAD)
										.setMessage(message)
										.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												restartPostSend();
											}
										}).setCancelable(false).show();
									}
									else
									{
										// The success text names the letter, gold and items from
										// which of the posted fields were non-empty.
										initPostSend();

										//	送信成功
										String message = "";
										if( postLetterWord.length() > 0){
											message += "手紙";
										}
										//ゴールド
										if( postGold.length() > 0 ){
											if(message.length() > 0){ message += "と\n"; }
											message += "ゴールド";
										}
										if( postItemUniqueNos.length() > 0){
											if(message.length() > 0){	message += "と\n"; }
											message += "アイテム";
										}

										new RoxanneDialog.Builder(PostSendActivity.this)
										.setMessage(getString(R.string.post122, message))
										.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												restartPostSend();
											}
										}).setCancelable(false).show();
									}
								}else{
									// On a non-zero code the error text is adjusted, the baggage
									// is dropped and the view is redrawn.
									updateErrorMessage(apiResultCode);
									m_SendBaggageList.clear();
									updateView();
								}
								return true;
							}
						}, "towebpcno=" + m_SendToList.get(0).m_WebPcNo,
						"lettertemplateitemno=" + postLetterTemplateItemNo,
						"letterword=" + postLetterWord,
						"itemuniquenos=" + postItemUniqueNos,
						"stackcounts=" + postStackCounts,
						"gold=" + postGold);
			}
		}).setCancelable(false).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((Button)findViewById( R.id.ButtonSend )).setEnabled(true);
			}
		}).show();
	}

	/**
	 * Also empties GlobalData's baggage list, since it is the same object as m_SendBaggageList.
	 */
	protected void initPostSend(){
		m_SendBaggageList.clear();
		m_SendToList.clear();
		m_FriendListData.clear();
		m_TeamListData.clear();
		m_LatestListData.clear();
	}
	
	public void restartPostSend()
	{
		// From storage the user goes back to storage. Otherwise the recipient lists are reloaded
		// and the view is redrawn on 0.
		if ( m_Mode.equals("send_storage") ) {
			backToStorage();
		} else {
			updateSendToList(new OnApiJsonResult() {
				@Override
				public boolean onResult(int apiResultCode, final JSONObject object)
						throws JSONException {
					if (apiResultCode == 0 ) {
						updateView();
					} else if (apiResultCode == 4028) {
						return false;
					}
					return true;
				}
			});
		}
	}

	@Override
	protected void onActivityResult( int reqCode, int resCode, Intent data )
	{
		super.onActivityResult(reqCode, resCode, data);

		// Cancelled or failed child results change nothing.
		if( resCode != RESULT_OK )
			 return;
		switch(reqCode)
		{
		case REQUEST_CODE_STATIONARY:
			break;
		case REQUEST_CODE_LETTER_TEXT:
			break;
		case REQUEST_CODE_SENDTO:
			// The returned list replaces the current selection entirely.
			m_SendToList = (ArrayList<Data.ToListData>)data.getExtras().getSerializable("sendTo");
			break;
		case REQUEST_CODE_GOODS:
		{
			Bundle extras = data.getExtras();
			Data.StorageData sd = (Data.StorageData)extras.getSerializable("storage");
			Data.ItemData id = (Data.ItemData)extras.getSerializable("item");
			Data.ItemDetail idd = (Data.ItemDetail)extras.getSerializable("itemDetail");
			int count = extras.getInt("stackCount");
			// Same rule as in onCreate: a count of 0 or less adds no item.
			if(count > 0){
				Data.PostBaggageData postBaggageData = new Data.PostBaggageData();
				postBaggageData.setItemData(sd,id,idd,count);
				m_SendBaggageList.add(postBaggageData);
			}

			updateView();
			break;
		}
		case REQUEST_CODE_GOLD:
		{
			//	ゴールドだけは一つしかない
			int gold = data.getExtras().getInt("gold",0);
			if(gold > 0){
				//	既にあれば更新し、なければ追加する。
				boolean exist = false;
				for( Data.PostBaggageData pb : m_SendBaggageList){
					if( pb.isGoldData()){
						pb.m_Gold = gold;
						exist = true;
						break;
					}
				}
				if( exist == false ){
					Data.PostBaggageData postBaggageData = new Data.PostBaggageData();
					postBaggageData.setGoldData(gold);
					m_SendBaggageList.add(postBaggageData);
				}
			}
			updateView();
			break;
		}
		case REQUEST_CODE_STACK_COUNT:
		{
			Bundle extras = data.getExtras();
			for( Data.PostBaggageData pb : m_SendBaggageList){
				if( pb.isItemData()){
					if( pb.m_ItemData.m_ItemUniqueNo.equals(m_TargetItemUniqueNo)){
						// Updates the item remembered in onClickTakeGoods. A missing "stackCount"
						// extra sets the count to 0.
						pb.m_StackCount = extras.getInt("stackCount",0);
						break;
					}
				}
			}
			updateView();
			break;
		}
		default:
			break;
		}
	}
}
