/*
 * Shows the items on sale in one player's bazaar house, fetched from the server by a mode passed
 * in the intent: a continent and welcome-type search, a bookmarked house, a player, or a page from
 * the search history. getServerData builds the request path from m_Mode, stores the house fields
 * from the reply and starts one detail request per item. createView builds the page once every
 * detail reply has arrived, or at once when the house has no items. Back and next buttons walk two
 * stacks of history numbers, which are handed to the detail screen and restored on return in
 * reload mode.
 */
package com.valvirio.dqxtools_core.momon;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;

import java.util.ArrayList;
import java.util.Stack;

import lib.Sys;
import lib.view.UrlImageView;

import main.ApiRequest;
import main.Data;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MomonBazaarListActivity extends ActivityBase {

	static { ActivityBasea.a(); }
	
	// モード"by_continent"用
	int m_ContinentNo;
	/**
	 * Used only in the by_continent path and passed on to the detail screen; restored from the
	 * extras in reload mode.
	 */
	int m_WelcomeTypeNo;

	// モード"お気に入りから " 詳細画面にも使用
	String m_HouseAddressNo;
	/**
	 * Both are replaced from every successful reply, so after a fetch they hold the house actually
	 * shown.
	 */
	String m_WebPCNo;
	
	// 状態
	String m_Mode;
	
	// 履歴
	int m_HistoryNo;
	/**
	 * Back holds the history numbers of earlier pages, and next holds pages left by going back;
	 * the numbers come from the server's historyNo field.
	 */
	Stack<Integer> m_BackStack = new Stack<Integer>();
	Stack<Integer> m_NextStack = new Stack<Integer>();

	// 検索結果
	boolean m_Bookmarked;
	String m_HouseName;
	String m_StageName;
	int m_HouseAddressNum1;
	int m_HouseAddressNum2;
	/**
	 * Cleared before each fetch; a failed detail request removes its item, so after createView a
	 * row's index matches its position here.
	 */
	ArrayList<MomonItemData> m_MomonItemList = new ArrayList<MomonItemData>();
	ArrayList<Data.ItemDetail> m_MomonItemDetailList = new ArrayList<Data.ItemDetail>();
	/**
	 * Counts detail replies, failed ones included, and is reset each time getItemDetailData issues
	 * a request, so reaching the item count depends on every request of a batch being issued
	 * before any reply arrives.
	 */
	int m_LoadedItemCount = 0;


	//=======================================================
	// 画面の作成
	protected void addTable(LinearLayout table, int idx, MomonItemData data){
		final View view = getLayoutInflater().inflate(R.layout.table_item_list_momon, null);
		// onClickSelect reads this position back as an Integer and sends it as "Index"; the label
		// shows it counting from 1.
		view.setTag(idx);
		((TextView)view.findViewById(R.id.TextViewIndex)).setText(Integer.toString(idx+1));
		((UrlImageView)view.findViewById(R.id.urlImageItem)).setUrlImage(data.m_IconUrl);
		((TextView)view.findViewById(R.id.TextViewName)).setText(data.m_ItemName);
		final ImageView starImage = ((ImageView)view.findViewById(R.id.ImageViewStar));
		// Relies on m_ItemDetail having been filled by the detail reply, which is why createView
		// waits for all of the replies.
		starImage.setImageResource(Util.getItemStarResoruceId(data.m_ItemDetail.m_Quality, data.m_ItemDetail.m_QualityMax));
		starImage.setVisibility(View.VISIBLE);
		
		// A listed item shows its price and count; otherwise only the count shows and TextView2 is
		// made INVISIBLE, so it keeps its space in the row.
		if(data.m_IsEntries){
			((TextView)view.findViewById(R.id.TextView1)).setText(Util.convertToNumberFormat(data.m_Itemprice)  + "G");
			((TextView)view.findViewById(R.id.TextView2)).setText(String.format(getString(R.string.momon015), data.m_StackCount));
			((TextView)view.findViewById(R.id.TextView2)).setVisibility(View.VISIBLE);
		}
		else{
			((TextView)view.findViewById(R.id.TextView1)).setText(String.format(getString(R.string.momon014), data.m_StackCount));
			((TextView)view.findViewById(R.id.TextView2)).setVisibility(View.INVISIBLE);
		}
		
		// Each row is freshly inflated, so no state from an earlier row carries over and no else
		// branch is needed.
		if(data.m_ItemDetail.m_IsNotTradable){
			((TextView)view.findViewById(R.id.TextViewDisable)).setVisibility(View.VISIBLE);
			view.findViewById(R.id.ImageArrow).setVisibility(View.INVISIBLE);
		}


		table.addView(view);
	}
	
	//=======================================================
	// アイテムの詳細データを取得
	private void getItemDetailData(final MomonItemData momon_item_data, final int length){
		m_LoadedItemCount = 0;
		// Without m_Api no request is sent and the counter never reaches length, so the page is
		// not built.
		if( null != m_Api){
			// Example: with three items where the second fails, the counter still reaches 3 and
			// createView shows two rows, with the third item now at index 1.
			m_Api.getHttps("/item/detail/"+momon_item_data.m_ItemUniqueNo+"/", false, new ApiRequest.OnApiJsonResult() {
				@Override
				public boolean onResult(int errorCode, JSONObject jsonObj) throws JSONException {
					if(errorCode == 0){
						Data.ItemDetail itemDetail = new Data.ItemDetail();
						itemDetail.setData(jsonObj);
						momon_item_data.m_ItemDetail = itemDetail;
					}
					else {
						// A failed detail still counts, and its item is left out of the list.
						m_MomonItemList.remove(momon_item_data);
					}
						
					m_LoadedItemCount++;
					// If the item list is empty, no detail request is made and getServerData
					// builds the page itself.
					if(m_LoadedItemCount == length){	// 全アイテムの詳細が揃ったら画面作成
						createView();
					}
					return true;
				}
			});
		}
	}
	
	
	//=======================================================
	// 房屋検索結果のサーバーからの取得
	private void getServerData(){
		// The three history modes are one-shot: each builds its path and then switches m_Mode back
		// to by_continent, so createView shows the arrow buttons; any mode not matched below
		// leaves url empty.
		String url = "";
		
		if(m_Mode.equals("by_continent")){
			url = "/housing/bazaarlist/" + m_ContinentNo + "/" + m_WelcomeTypeNo;
		}
		else if (m_Mode.equals("by_bookmark")){
			url = "/housing/bazaarlistforbookmark/" + m_WebPCNo + "/"+ m_HouseAddressNo;
		}
		else if(m_Mode.equals("by_pc")){
			url = "/housing/bazaarlist/" + m_WebPCNo + "/";
		}
		else if(m_Mode.equals("by_history_no_back")){	// 「←ボタン」
			// createView disables the back button while this stack is empty, so a button press
			// never reaches this pop with nothing to pop.
			int HistoryNo = m_BackStack.pop();
			Sys.LogDebug("Back Stack", "Back = " + m_BackStack.toString());
			url = "/housing/momonbazaarhistory/" + HistoryNo + "/";
			m_Mode = "by_continent";
		}
		else if(m_Mode.equals("by_history_no_next")){		// 「→ボタン」
			int HistoryNo = m_NextStack.pop();
			Sys.LogDebug("Next Stack","Next = " + m_NextStack.toString());
			url = "/housing/momonbazaarhistory/" + HistoryNo + "/";
			m_Mode = "by_continent";
		}
		else if(m_Mode.equals("by_history_no_reload")){	// 「更新」
			url = "/housing/momonbazaarhistory/" + m_HistoryNo + "/";
			m_Mode = "by_continent";
		}
		
		//検索データのクリア
		m_MomonItemList.clear();

		
		m_Api.getHttps(url,false,new ApiRequest.OnApiJsonResult() {
			@Override
			public boolean onResult(int errorCode, JSONObject jsonObj) throws JSONException {
				if(errorCode == 0){
					JSONArray houseList = jsonObj.optJSONArray("infoList");
					m_HouseAddressNo = jsonObj.optString("houseAddressNo");
					m_HouseName = jsonObj.optString("houseName");
					m_StageName = jsonObj.optString("stageName");
					m_HouseAddressNum1 = jsonObj.optInt("tyoumeName");
					m_HouseAddressNum2 = jsonObj.optInt("banchiName");
					// A missing webPcNo becomes "0" once converted to text.
					Long longPC = jsonObj.optLong("webPcNo",0);
					m_WebPCNo = longPC.toString();
					m_Bookmarked = jsonObj.optBoolean("isBookmark");
					// This becomes the current page, which onClickBack or onClickNext pushes on
					// the next move.
					m_HistoryNo = jsonObj.optInt("historyNo");
					
					for(int i = 0; i < houseList.length(); i++){
						JSONObject obj = houseList.getJSONObject(i);
						MomonItemData item = new MomonItemData();
						item.setData(obj);
						m_MomonItemList.add(item);
						
						// Every detail request gets the full count from this reply, not the list
						// size, which shrinks as details fail.
						getItemDetailData(item,houseList.length());
					}
					// No detail request runs for an empty list, so the page is built here.
					if(houseList.length() == 0){
						createView();
					}
					return true;
				}
				return true;
			}
		});
	}
	
	//=======================================================
	// ページ作成
	private void createView(){
		// Hidden while the rows and texts are rebuilt, and shown again at the end.
		findViewById(R.id.MainView).setVisibility(View.INVISIBLE);
		
		final LinearLayout table = (LinearLayout)findViewById(R.id.LinearLayoutItemTable);
		table.removeAllViews();

		((TextView)findViewById(R.id.TextViewTitle)).setText(m_HouseName);
		((TextView)findViewById(R.id.TextViewAddress)).setText(
				String.format(getString(R.string.momon072), m_StageName, m_HouseAddressNum1, m_HouseAddressNum2));

		for(int i = 0; i < m_MomonItemList.size(); i++){
			addTable(table, i, m_MomonItemList.get(i));
		}
		Util.setStripeBackground(table,0,true);
		
		// 「←ボタン」「→ボタン」
		Button BackButton = (Button)findViewById(R.id.ButtonBack);
		Button NextButton = (Button)findViewById(R.id.ButtonNext);
		// History modes were already switched to by_continent by getServerData, so only
		// by_bookmark and by_pc hide the arrows.
		if(m_Mode.equals("by_continent")){													// by_continent以外の場合は非表示
			BackButton.setVisibility(View.VISIBLE);
			NextButton.setVisibility(View.VISIBLE);
			if(m_BackStack.empty()){ BackButton.setEnabled(false); }						// 「←」は履歴"ない"で無効
			else{ BackButton.setEnabled(true);}
			// With an empty next stack, a press runs a fresh by_continent search instead of a
			// history fetch.
			NextButton.setEnabled(true);													// 「→」は更新毎に常時ON
		}
		else{
			BackButton.setVisibility(View.GONE);
			NextButton.setVisibility(View.GONE);
		}

		// お気に入りに出来るかどうか
		final Button AddToFavorite = (Button)findViewById(R.id.ButtonBookmark);
		// Follows the server's isBookmark flag; a successful add does not disable the button until
		// a later fetch.
		if(m_Bookmarked){
			AddToFavorite.setEnabled(false);
		}
		else{
			AddToFavorite.setEnabled(true);
		}

		findViewById(R.id.MainView).setVisibility(View.VISIBLE);

	}
	
	//=======================================================
	// お気に入りに追加する
	public void onClickAddToFavorite(View view) {
		// Proceeds only when setClicked(true) returns false, and setClicked(false) runs right
		// after the request is sent, not when the reply comes.
		if(!setClicked(true)){

			if(null != m_Api){
				// The three trailing strings carry the add operation, the player number and the
				// house address.
				m_Api.postHttps("/housing/changemomonbookmark/", false, new ApiRequest.OnApiJsonResult() {
					@Override
					public boolean onResult(int errorCode, JSONObject jsonObj) throws JSONException {
						// On error 12010 the dialog offers to open the bookmark screen in
						// "replace" mode with this house's address, name and player number; any
						// other error shows nothing here.
						if(errorCode == 0){
							showAddFavoriteSuccessDialog();
						}
						else if (errorCode == 12010){
							// お気に入りの登録数が上限の場合、入れ替えを促すダイアログを表示
							new RoxanneDialog.Builder(MomonBazaarListActivity.this).setEmotion(RoxanneDialog.Emotion.GUIDE)
							.setMessage(R.string.momon086)
							.setPositiveButton(R.string.momon087, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									//「入れ替える」
									Intent intent = new Intent(MomonBazaarListActivity.this, MomonBookmarkActivity.class);
									intent.putExtra("mode", "replace");
									intent.putExtra("houseAddressNo",m_HouseAddressNo);
									intent.putExtra("houseName", m_HouseName);
									intent.putExtra("WebPcNo", m_WebPCNo);
									startActivityForResult(intent,0);
								}
							}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
							return false;
						}
						
						return true;
					}					
				},"operation=add","webpcno=" + m_WebPCNo,"houseAddressNo=" + m_HouseAddressNo);
			}
			
			setClicked(false);
		}

	}

	//=============================================================
	// 「お気に入りに追加しました」ダイアログを表示
	public void showAddFavoriteSuccessDialog(){
		new RoxanneDialog.Builder(this).setEmotion(RoxanneDialog.Emotion.GUIDE)
		.setMessage(getString(R.string.momon085, m_HouseName))
		.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();		
		
	}
	
	
	//=======================================================
	// アイテムの選択
	public void onClickSelect(View view) {
		if(!setClicked(true)){

			Intent intent = new Intent(MomonBazaarListActivity.this, MomonOthersItemDetailActivity.class);
			// This is the position set as the tag in addTable, and the whole item list goes along
			// with it under "ItemDataList".
			int idx = (Integer)view.getTag();
			
			intent.putExtra("Index",idx);
			
			intent.putExtra("mode",m_Mode);
			intent.putExtra("ItemDataList",m_MomonItemList);
			intent.putExtra("HouseAddressNo",m_HouseAddressNo);
			intent.putExtra("HouseName",m_HouseName);
			
			// by_continentモードから
			intent.putExtra("continent_no",m_ContinentNo);
			intent.putExtra("welcome_type",m_WelcomeTypeNo);
			
			// お気に入りモード、検索以下は共通
			intent.putExtra("WebPcNo",m_WebPCNo);
			
			// 履歴検索から
			intent.putExtra("HistoryNo",m_HistoryNo);
			// Stack.toArray lists entries from bottom to top, and onCreate in reload mode pushes
			// them back in that order, so both stacks come back unchanged.
			intent.putExtra("BackStack", m_BackStack.toArray(new Integer[m_BackStack.size()]));
			intent.putExtra("NextStack", m_NextStack.toArray(new Integer[m_NextStack.size()]));
			
			startActivityForResult(intent,0);
		}
	}
	
	//=======================================================
	// ←
	public void onClickBack(View view){
		if(!setClicked(true)){

			// Example: on page H2, reached from H1 by next, back holds H1; pressing back pushes H2
			// onto next, and getServerData pops H1 and fetches it.
			m_NextStack.push(m_HistoryNo);
			Sys.LogDebug("Next Stack","Next = " + m_NextStack.toString()); 
			m_Mode = "by_history_no_back";	
			getServerData();
			setClicked(false);
		}
	}
	
	//=======================================================
	// →
	public void onClickNext(View view){
		if(!setClicked(true)){

			// Continuing the example, next from H1 pushes H1 onto back and, since next holds H2,
			// fetches H2; with next empty it runs a new search whose reply brings a new history
			// number.
			m_BackStack.push(m_HistoryNo);
			Sys.LogDebug("Back Stack","Back = " + m_BackStack.toString());
			if(m_NextStack.empty()){
				m_Mode = "by_continent";
			}
			else{
				m_Mode = "by_history_no_next";
			}
			getServerData();
			setClicked(false);
		}
	}
		
	//=======================================================
	// OnCreate
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(!RebootCheck()){
			setSlideMenuEnabled(true);
			setBackEnabled(true);
			
			//チュートリアルを開く
			openTutorial();
			
			setContentView(R.layout.activity_momon_bazaar_list);
			findViewById(R.id.MainView).setVisibility(View.GONE);

			final Bundle bundle = getIntent().getExtras();
			m_Mode = bundle.getString("mode");
			
			// Each mode reads only the extras its request path needs, and the reload mode also
			// rebuilds both stacks.
			if(m_Mode.equals("by_continent")){							//地域検索
				m_ContinentNo = bundle.getInt("continent_no");
				m_WelcomeTypeNo = bundle.getInt("welcome_type");
			}
			else if(m_Mode.equals("by_bookmark")){						//お気に入り検索
				m_WebPCNo = bundle.getString("WebPCNo");
				m_HouseAddressNo = bundle.getString("HouseAddressNo");
			}
			else if(m_Mode.equals("by_pc")){							//一部のリロード「更新」ボタン用
				m_WebPCNo = bundle.getString("WebPCNo");
			}
			else if(m_Mode.equals("by_history_no_reload")){				//プレイヤーお店詳細からの「戻る」の場合
				m_ContinentNo = bundle.getInt("continent_no");
				m_WelcomeTypeNo = bundle.getInt("welcome_type");
				m_WebPCNo = bundle.getString("WebPCNo");				// お気に入りモード、検索以下は共通
				
				m_HistoryNo = bundle.getInt("HistoryNo");
				m_BackStack = new Stack<Integer>();
				m_NextStack = new Stack<Integer>();
				
				// A missing extra gives null and leaves that stack empty.
				Object[] bstack = (Object[])bundle.getSerializable("BackStack");
				Object[] nstack = (Object[])bundle.getSerializable("NextStack");
				if(bstack != null){
					for(int i = 0; i < bstack.length; i++){
						m_BackStack.push((Integer)bstack[i]);
					}
				}
				if(nstack != null){
					for(int i = 0; i < nstack.length; i++){
						m_NextStack.push((Integer)nstack[i]);
					}
				}
				
				Sys.LogDebug("Back Stack(onCreate)","Back = " + m_BackStack.toString());
				Sys.LogDebug("Next Stack(onCreate)","Next = " + m_NextStack.toString());
			}
			
			if(!m_Mode.equals("by_history_no_reload")){
				// setSize(10) followed by clear leaves both stacks empty, and later pushes can
				// still grow them past ten.
				m_BackStack.setSize(10);	//10個で十分
				m_BackStack.clear();
				m_NextStack.setSize(10);
				m_NextStack.clear();
			}
			
			// The first fetch; MainView stays GONE until createView shows it.
			getServerData();			
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		if(isRebootCheck()){
		}
	}
	
	@Override
	protected void onDestroy() {		
		super.onDestroy();
	}



}
