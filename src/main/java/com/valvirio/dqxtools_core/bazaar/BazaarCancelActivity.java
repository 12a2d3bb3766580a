/*
 * Lists the user's current bazaar listings fetched from the server and opens the item profile
 * screen in "bazaar_cancel" mode for the one tapped. onCreate hides the list, description and none
 * views, then getServerData clears m_ItemList and sends the request. onResult fills m_ItemList
 * from the JSON array, and createView rebuilds the rows. Pull to refresh, an OK result from the
 * profile screen, or a RESULT_FIRST_USER result that is not a system error each repeat that fetch.
 */
package com.valvirio.dqxtools_core.bazaar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.ErrorDialog;
import com.valvirio.dqxtools_core.item.ItemProfileActivity;

import java.util.ArrayList;

import main.ApiRequest;
import main.Data;
import main.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class BazaarCancelActivity extends ActivityBase implements ApiRequest.OnApiJsonResult {
	/**
	 * Request code for startActivityForResult, so onActivityResult can recognise the return from
	 * the item profile screen.
	 */
	private static final int REQUEST_CODE_ITEM = 1;

	/**
	 * Listings in response order; createView hands each position to BazaarActivity.setItemTable,
	 * and onClickSelect reads a row's tag back as an index into this list.
	 */
	private ArrayList<Data.ItemData> m_ItemList = new ArrayList<Data.ItemData>();

	static {
		ActivityBasea.a();
	}

	/**
	 * Inflates one result row, lets BazaarActivity.setItemTable fill it from data and its
	 * position, and appends it to root.
	 */
	void addMenu(ViewGroup root,Data.ItemData data,int index){
		int resid=R.layout.table_bazaar_result;
		View liv = getLayoutInflater().inflate(resid, null);
		BazaarActivity.setItemTable(liv, data, index);
		root.addView(liv);
	}

	void createView()throws Exception {
		int hidden = ActivityBasea.C;
		ViewGroup root = (ViewGroup)findViewById(R.id.LinearLayout1);
		// Old rows are cleared first so a refresh does not leave the previous rows above the new
		// ones.
		root.removeAllViews();

		int index=0;
		if(m_ItemList.size()>0){
			for(final Data.ItemData data : m_ItemList){
				addMenu(root,data,index);
				index++;
			}
			Util.setStripeBackground(root);
			root.setVisibility(View.VISIBLE);
			findViewById(R.id.TextViewDescription).setVisibility(View.VISIBLE);
			findViewById(R.id.TextViewNone).setVisibility(hidden);
		}else{
			findViewById(R.id.LinearLayout1).setVisibility(hidden);
			findViewById(R.id.TextViewDescription).setVisibility(hidden);
			findViewById(R.id.TextViewNone).setVisibility(View.VISIBLE);
		}
	}

	/*===============================================================================
	# サーバー通信
	===============================================================================*/
	//Serverから受信開始
	protected void getServerData() {
		// Cleared before the request because onResult appends to the list rather than replacing
		// it.
		m_ItemList.clear();
		String url = "/bazaar/mybazaaritemlist/";
		// The response comes back through onResult, since this activity is passed as the listener.
		m_Api.getHttps(url,false,this);
	}
	//レスポンス処理
	@Override
	public boolean onResult(int req_code, JSONObject jsonCmd) {
		setBackEnabled(true);
		try{
			// A response without this key leaves the list empty, so createView shows the none
			// message.
			if(jsonCmd.has("myBazaaritemListValueList")){
				JSONArray  array = jsonCmd.getJSONArray("myBazaaritemListValueList");
				int nCount = array.length();
				for(int n=0; n<nCount; n++){
					JSONObject obj = array.getJSONObject(n);
					Data.ItemData data = new Data.ItemData();
					data.setBazaarData(obj);
  					m_ItemList.add(data);
				}
			}
			createView();
		}catch(Exception e){
			e.printStackTrace();
		}
		return true;
	}

	/*===============================================================================
	# アクティビティ基本
	===============================================================================*/
 	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(RebootCheck()){return;}
		setSlideMenuEnabled(true);
 		setContentView(R.layout.activity_bazaar_cancel);

 		// All three areas start hidden, so nothing shows until the first response chooses between
 		// the list and the none message.
 		findViewById(R.id.LinearLayout1).setVisibility(View.GONE);
 		findViewById(R.id.TextViewDescription).setVisibility(View.GONE);
 		findViewById(R.id.TextViewNone).setVisibility(View.GONE);

		openTutorial();
 		getServerData();
	}
 	// プル更新のイベント　※pull to refresh 用
 	@Override
 	protected void onPullToRefresh() {
 		super.onPullToRefresh();	// 基底クラスの処理を呼ぶ
 		getServerData();
 	}
	//タッチイベント
	public void onClickSelect(View v) {
		if(setClicked(true))return;
		int index = (Integer)v.getTag();
		Intent intent = new Intent(BazaarCancelActivity.this, ItemProfileActivity.class);
		intent.putExtra("mode", "bazaar_cancel");
		// The whole list goes along with the index, so the profile screen receives every listing,
		// not just the tapped one.
		intent.putExtra("itemList",m_ItemList);
		intent.putExtra("itemIndex",index);
		startActivityForResult(intent,REQUEST_CODE_ITEM);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(resultCode==RESULT_OK){
		switch(requestCode){
		case REQUEST_CODE_ITEM:
			getServerData();
			return;
		}
		}else
		if(resultCode==RESULT_FIRST_USER){
			// A system error ends here without a refetch; any other first-user result reloads the
			// listings.
			if(ErrorDialog.isSystemError(data))return;
			getServerData();
		}
	}
}
