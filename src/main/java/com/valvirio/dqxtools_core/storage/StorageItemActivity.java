/*
 * Lists the items of one storage for browsing or for picking one. onCreate reads the mode, type,
 * caller, caption, storage and a list of unique numbers the user may not pick, adjusts the mode,
 * and hides the list until data arrives. requestGetItemList chooses one of three endpoints from
 * the storage id and m_HasOnlySimpleInfo. Each result handler refills m_ItemList and calls
 * setViewItem, which redraws the rows through addTable. Tapping a row opens ItemProfileActivity
 * with the whole list and that row's index. The request code chosen at that point decides in
 * onActivityResult whether the chosen item is returned to the caller or the list is reloaded.
 */
package com.valvirio.dqxtools_core.storage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.item.ItemProfileActivity;

import java.util.ArrayList;

import lib.Sys;

import main.ApiRequest;
import main.Data;
import main.GlobalData;
import main.Util;

import org.json.JSONArray;
import org.json.JSONObject;

//========================================================================================
//	保管庫アイテム選択画面
//========================================================================================
public class StorageItemActivity extends ActivityBase {

	/**
	 * Compared against "bazaar_sell", "send_goods", "select", "storage_select" and
	 * "select_purchase"; onCreate sets it to "none" when it is absent.
	 */
	private String 		m_Mode = "";
	/**
	 * Used only when passed to Storage.checkStorageIsFree in onClickDecide, together with
	 * m_Caller.
	 */
	private String 		m_Type = "";
	private String 		m_Caller = "";
	private String 		m_Caption = "";
	private Data.StorageData	m_Storage = null;
	/**
	 * A row's position in this list is both its view tag and the itemIndex sent to
	 * ItemProfileActivity.
	 */
	private ArrayList<Data.ItemData> m_ItemList = new ArrayList<Data.ItemData>();
	/**
	 * Null when the caller passes none; isInvalidItem then returns false for every item.
	 */
	private ArrayList<String>	 m_InvalidItemList = null;	//選択不可能なユニークNo
	private final static int REQUEST_CODE_ITEM = 1;
	private final static int REQUEST_CODE_GOODS = 2;
	private final static int REQUEST_CODE_RECEIVED_LETTER = 3;	//預かり手紙

	static {
		ActivityBasea.a();
	}

	//------------------------------------------------------------
	// 選択不可能なユニークNo
	//------------------------------------------------------------
	private boolean isInvalidItem(String itemUniqueNo) {
		// A linear scan by equals, so duplicates in the list make no difference.
		if (m_InvalidItemList == null) return false;
		for (String uniqueNo : m_InvalidItemList) {
			if (itemUniqueNo.equals(uniqueNo)) return true;
		}
		return false;
	}

	//------------------------------------------------------------
	// Tableを追加
	//------------------------------------------------------------
	@SuppressLint("InflateParams")
	protected void addTable(LinearLayout layout, Data.ItemData item, int nIndex) {
		View view;
		// The flag is global, so every storage list shares it. The detail layout also fills the
		// icon, star, comment, alchemy effect and race/gender text; the light layout shows only
		// the index, name and stack.
		if (GlobalData.inst().m_IsDispDetail) {
			//詳細表示モード
			view = getLayoutInflater().inflate(R.layout.table_storage_item, null);

			//アイコン画像
            Util.setItemImage(view.findViewById(R.id.ImageItem), item);

			//星マークの画像の設定
			int resid = Util.getItemStarResoruceId(item.m_ItemQuality, item.m_ItemQualityMax);
			((ImageView)view.findViewById(R.id.ImageViewStar)).setImageResource(resid);

			//アイテム一言コメントの設定
			if (item.m_IraisyoWord == null || item.m_IraisyoWord.length() == 0)
				((TextView)view.findViewById(R.id.TextViewIraisyo)).setVisibility(ActivityBasea.C);
			else
				((TextView)view.findViewById(R.id.TextViewIraisyo)).setText(item.m_IraisyoWord);

			//錬金エフェクトの表示
			Util.setItemRenkinEffect(view, item);

			//種族/性別の表示
			if (item.m_VariousStr == null || item.m_VariousStr.length() == 0)
				((TextView)view.findViewById(R.id.TextViewVariousStr)).setVisibility(ActivityBasea.C);
			else
			{
				((TextView)view.findViewById(R.id.TextViewVariousStr)).setText(item.m_VariousStr);
				((TextView)view.findViewById(R.id.TextViewVariousStr)).setVisibility(View.VISIBLE);
			}
		} else {
			//軽量表示モード
			view = getLayoutInflater().inflate(R.layout.table_storage_item_light, null);
		}
		((TextView)view.findViewById(R.id.TextViewIndex)).setText("" + (nIndex+1));
		//アイテム正式名の表示
		((TextView)view.findViewById(R.id.TextViewName)).setText(item.m_ItemName);

		//スタック数の文字列セット
		String strStack = "" + item.m_StackCount;
		// The stack text is the count plus a unit string: storage id 2 uses unit_fish, and every
		// other storage uses unit_item. For example, a stack of 5 becomes "5" followed by the
		// chosen unit.
		if (m_Storage != null
				&& m_Storage.m_StorageId == 2)
		{
			//魚保管庫の場合
			strStack += getString(R.string.unit_fish);
		} else {

			strStack += getString(R.string.unit_item);
		}
		((TextView)view.findViewById(R.id.TextViewStack)).setText(strStack);
		// In bazaar_sell mode the disable label keeps its text from the layout and is shown only
		// when isCanSellBazaar returns false.
		if (m_Mode.equals("bazaar_sell"))
		{
			//他国へ委託販売不能の場合
			if (!item.isCanSellBazaar(m_Storage))
				view.findViewById(R.id.TextViewDisable).setVisibility(View.VISIBLE);

		} else
		if (m_Mode.equals("send_goods"))
		{
			// The checks run in order (locked, not attachable, already-attached conflict), so only
			// the first matching reason is shown. The row still accepts taps.
			if (item.m_IsLock)
			{
				//ロック状態の場合
				((TextView)view.findViewById(R.id.TextViewDisable)).setText(getString(R.string.post136));
				view.findViewById(R.id.TextViewDisable).setVisibility(View.VISIBLE);
			} else
			if (item.m_IsNotAttachable)
			{
				//添付不可能の場合
				((TextView)view.findViewById(R.id.TextViewDisable)).setText(getString(R.string.post135));
				view.findViewById(R.id.TextViewDisable).setVisibility(View.VISIBLE);
			} else
			if (isInvalidItem(item.m_ItemUniqueNo))
			{
				//手紙に別のアイテム、ゴールドが添付済みの場合
				((TextView)view.findViewById(R.id.TextViewDisable)).setText(getString(R.string.post134));
				view.findViewById(R.id.TextViewDisable).setVisibility(View.VISIBLE);
			}
		}
		// onClickSelect reads this index back to open the profile at this item.
		view.setTag(nIndex);
		layout.addView(view);
	}

	//------------------------------------------------------------
	// 遷移先からの戻り処理
	//------------------------------------------------------------
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so even the received-letter list is reloaded only on OK.
		if (resultCode == RESULT_OK) {
		    Bundle extras = data.getExtras();
		    switch (requestCode) {
		    case REQUEST_CODE_ITEM:
		    	//----------------------------------------------------------------
		    	// アイテム表示
		    	//----------------------------------------------------------------
		    	{
			    	Data.ItemData item = (Data.ItemData)extras.getSerializable("item");	//アイテム情報
			    	Data.ItemDetail itemDetail = (Data.ItemDetail)extras.getSerializable("itemDetail");	//アイテム情報
			    	int stackCount = extras.getInt("stackCount");	//スタック数
			    	// The price is forwarded only on this path; Bundle.getInt gives 0 when the key
			    	// is absent.
			    	int price = extras.getInt("price");	//オークション出品価格

					//返値をセットしてアクティビティを返る
					Intent intent=new Intent();
					intent.putExtra("storage", m_Storage);
					intent.putExtra("item", item);
					intent.putExtra("itemDetail", itemDetail);
					intent.putExtra("stackCount", stackCount);
					intent.putExtra("price", price);
					setResult(resultCode, intent);
					finish();
		    	}
				break;
		    // Same hand-back as the item path, but without a price.
		    case REQUEST_CODE_GOODS:
		    	//----------------------------------------------------------------
		    	// 手紙処理へ遷移
		    	//----------------------------------------------------------------
		    	{
			    	Data.ItemData item = (Data.ItemData)extras.getSerializable("item");	//アイテム情報
			    	Data.ItemDetail itemDetail = (Data.ItemDetail)extras.getSerializable("itemDetail");	//アイテム詳細
			    	int stackCount = extras.getInt("stackCount");	//スタック数

					//返値をセットしてアクティビティを返る
					Intent intent=new Intent();
					intent.putExtra("item", item);
					intent.putExtra("itemDetail", itemDetail);
					intent.putExtra("stackCount", stackCount);
					intent.putExtra("storage", m_Storage);
					setResult(resultCode, intent);
					finish();
		    	}
				break;
		    // The screen is not finished here; the list is fetched again and redrawn in place.
		    case REQUEST_CODE_RECEIVED_LETTER:
		    	//----------------------------------------------------------------
		    	// 預かり手紙を受け取ったので再表示
		    	//----------------------------------------------------------------
				requestGetItemList();
				break;
		    }
		}
	}

	//------------------------------------------------------------
	// アイテムクリック
	//------------------------------------------------------------
	public void onClickSelect(View view) {
		if (setClicked(true)) return;
		// The tag is the row position set by addTable.
		int nTag = (Integer)view.getTag();
		Intent intent = new Intent(this, ItemProfileActivity.class);
		intent.putExtra("mode", m_Mode);
		intent.putExtra("storage", m_Storage);
		intent.putExtra("itemList", m_ItemList);
		intent.putExtra("itemIndex", nTag);
		intent.putExtra("invalidItemList", m_InvalidItemList);
		// send_goods always uses REQUEST_CODE_GOODS. Otherwise storage id 3 uses
		// REQUEST_CODE_RECEIVED_LETTER and every other storage uses REQUEST_CODE_ITEM. m_Storage
		// is dereferenced only on the non-send_goods path.
		startActivityForResult(intent,
				m_Mode.equals("send_goods")
				? REQUEST_CODE_GOODS
				: ((m_Storage.m_StorageId == 3)
						? REQUEST_CODE_RECEIVED_LETTER
						: REQUEST_CODE_ITEM));
	}

	//------------------------------------------------------------
	// 詳細ボタンクリック
	//------------------------------------------------------------
	public void onClickToggleDetail(View view) {
		if (setClicked(true)) return;
		//詳細の表示／非表示の切り替え
		ToggleButton button = (ToggleButton)view;
		// The flag is kept globally and saved, and onCreate restores the toggle from it on the
		// next visit.
		GlobalData.inst().m_IsDispDetail = button.isChecked();
		Sys.saveDataPrv("m_IsDispDetail", GlobalData.inst().m_IsDispDetail);
		// The redraw is queued on the current thread's looper and runs after this click returns.
		// setViewItem then calls setClicked(false), which re-enables taps.
		new Handler().post(new Runnable(){
			@Override
			public void run() {
				setViewItem();
			}
		});
	}


	//------------------------------------------------------------
	// 保管ボタンクリック
	//------------------------------------------------------------
	public void onClickDecide(View view) {
		if (setClicked(true)) return;

		//保管庫選択の場合
		Storage.checkStorageIsFree(this, m_Type, m_Caller, m_Storage, new Storage.OnSuccessListener() {
			@Override
			public void onResult(Data.StorageData storage) {
				//返値をセットしてアクティビティを返る
				Intent intent=new Intent();
				intent.putExtra("storage", m_Storage);
				setResult(RESULT_OK, intent);
				finish();
			}		
		});
	}

	//------------------------------------------------------------
	// Activityの初期化、画面項目の初期セット
	//------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (RebootCheck()) return;
		setBackEnabled(true);

		//引数取得
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			m_Mode = extras.getString("mode");
			m_Type = extras.getString("type");
			m_Caller = extras.getString("caller");
			m_Caption = extras.getString("caption");
			m_Storage = (Data.StorageData)extras.getSerializable("storage");
			// Unchecked cast; null when the caller sent no list.
			m_InvalidItemList = (ArrayList<String>)extras.getSerializable("invalidItemList");
		}
		if (m_Mode == null) m_Mode = "none";
		// For storage id 101 outside send_goods the mode becomes "none", so no disable labels or
		// select footer appear.
		if (m_Storage != null
				&& m_Storage.m_StorageId == 101
				&& m_Mode.equals("send_goods") == false)
		{
			//預かり手紙アイテムの場合はメモ表示のみ
			m_Mode = "none";
		}
		setContentView(R.layout.activity_storage_item);

		//項目クリア
		findViewById(R.id.LinearLayout1).setVisibility(View.GONE);
		findViewById(R.id.TextViewNone).setVisibility(View.GONE);
		findViewById(R.id.Footer).setVisibility(View.GONE);

		//キャプションセット
		((TextView) findViewById(R.id.TextViewCaption)).setText(m_Caption);
		setCaptionBackground();

		//詳細状態を復元
		((ToggleButton)findViewById(R.id.ToggleButtonDetail)).setChecked(GlobalData.inst().m_IsDispDetail);

		//保管庫表示
		setViewStorage();

		// In the three select modes the footer appears only when m_BagTypeNoFlag is nonzero.
		// m_Storage must be non-null here.
		if (m_Mode.equals("select") || m_Mode.equals("storage_select") || m_Mode.equals("select_purchase")) {
			//選択モードの場合、保管庫表示
			if (m_Storage.m_BagTypeNoFlag != 0)
			{
				//バッグの場合のみ表示
				((TextView)findViewById(R.id.TextViewTitle)).setText(m_Storage.m_StorageName);
				findViewById(R.id.Footer).setVisibility(View.VISIBLE);
			}
		} else if (m_Mode.equals("send_goods")) {
			//品物発送の場合
			Util.setText(this, R.id.TextViewCaption, R.string.post037);
		}

		//アイテム一覧を取得
		requestGetItemList();
	}

	//------------------------------------------------------------
	// アイテム情報Get
	//------------------------------------------------------------
	protected void requestGetItemList() {
		// With no storage nothing is fetched, so both the list and the empty-state text stay
		// hidden.
		if (m_Storage == null) return;
		// Id 101 reads the sent-mail history. Other storages use the simple or full item list path
		// built from the storage id and index.
		if (m_Storage.m_StorageId == 101) {
			// -------------------------------------------
			// 預かり小箱内アイテム
			// -------------------------------------------
			String suffix = "/postoffice/sendmailhist/";
			m_Api.getHttps(suffix, false, new ApiRequest.OnApiJsonResult() {
				@Override
				public boolean onResult(int nResultNo, JSONObject jsonObj) {
					// Each handler also runs on a nonzero result, which clears the list and shows
					// the empty state.
					return onResultSendMailList(nResultNo, jsonObj);
				}
			});
		} else
		if (m_Storage.m_HasOnlySimpleInfo) {
			//アイテム情報が高速リスト版の場合
			String suffix = "/profile/simpleitemlist/" + m_Storage.m_StorageId + "/"
					+ m_Storage.m_StorageIndex + "/";
			m_Api.getHttps(suffix, false, new ApiRequest.OnApiJsonResult() {
				@Override
				public boolean onResult(int nResultNo, JSONObject jsonObj) {
					return onResultSimpleItemList(nResultNo, jsonObj);
				}
			});
		} else {
			//アイテム情報が通常版の場合
			String suffix = "/profile/itemlist/" + m_Storage.m_StorageId + "/"
					+ m_Storage.m_StorageIndex + "/";
			m_Api.getHttps(suffix, false, new ApiRequest.OnApiJsonResult() {
				@Override
				public boolean onResult(int nResultNo, JSONObject jsonObj) {
					return onResultItemList(nResultNo, jsonObj);
				}
			});
		}
	}

	//------------------------------------------------------------
	// アイテム情報一覧GetのJSONリザルト
	//------------------------------------------------------------
	boolean onResultItemList(int nResultNo, JSONObject jsonObj) {
		//アイテム情報をクリア
		m_ItemList.clear();
		// The list is cleared before the result check, so a failed request leaves an empty list.
		try {
			if (nResultNo == 0) {
				//アイテム情報取得成功
				if (jsonObj.has("itemBasicListValueList")) {
					JSONArray listValueList = jsonObj.getJSONArray("itemBasicListValueList");
					for (int i = 0; i < listValueList.length(); i++) {
						JSONObject obj = listValueList.getJSONObject(i);
						Data.ItemData item = new Data.ItemData();
						item.setData(obj);
						m_ItemList.add(item);
					}
				}
			}
			//画面更新
			setViewItem();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	//------------------------------------------------------------
	// 預かり小箱内アイテムGetのJSONリザルト
	//------------------------------------------------------------
	boolean onResultSendMailList(int nResultNo, JSONObject jsonObj) {
		//アイテム情報をクリア
		m_ItemList.clear();
		try {
			if (nResultNo == 0) {
				//アイテム情報取得成功
				if (jsonObj.has("sendMailHistValueList")) {
					JSONArray listValueList = jsonObj.getJSONArray("sendMailHistValueList");
					for (int i = 0; i < listValueList.length(); i++) {
						JSONObject obj = listValueList.getJSONObject(i);
						Data.SendMailData sendMail = new Data.SendMailData();
						sendMail.setData(obj);

						//アイテムオブジェクトに変換
						Data.ItemData item = new Data.ItemData();
						item.m_IconUrl = sendMail.m_ItemIconUrl;
						// Each sent letter becomes a one-count pseudo-item. Its name is the title
						// plus a fixed suffix, and its unique number is the send unique id.
						// Because it is marked not attachable, send_goods mode labels it post135
						// unless it is locked.
						item.m_ItemName = sendMail.m_Title + "への手紙";
						item.m_StackCount = 1;
						item.m_IsNotAttachable = true;
						item.m_IsNotTradable = true;
						item.m_ItemUniqueNo = sendMail.m_SendSmileUniqueId;
						item.m_SendMailSeqNo = sendMail.m_SeqNo;
						// m_IsSendMail and m_SendMailSeqNo mark the entry as a letter for
						// ItemProfileActivity.
						item.m_IsSendMail = true;
						m_ItemList.add(item);
					}
				}
			}
			//画面更新
			setViewItem();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return true;
	}


	//------------------------------------------------------------
	// 簡易アイテム情報一覧GetのJSONリザルト
	//------------------------------------------------------------
	boolean onResultSimpleItemList(int nResultNo, JSONObject jsonObj) {
		//アイテム情報をクリア
		m_ItemList.clear();
		try {
			if (nResultNo == 0) {
				//アイテム情報取得成功
				if (jsonObj.has("simpleItemListValueList")) {
					JSONArray listValueList = jsonObj.getJSONArray("simpleItemListValueList");
					for (int i = 0; i < listValueList.length(); i++) {
						JSONObject obj = listValueList.getJSONObject(i);
						Data.ItemData item = new Data.ItemData();
						// setSimpleData fills the item from the lighter simple-list JSON instead
						// of setData.
						item.setSimpleData(obj);
						m_ItemList.add(item);
					}
				}
			}
			//画面更新
			setViewItem();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isRebootCheck()) return;	//再起動チェック

	}

	@Override
	protected void onStart() {
		super.onStart();
		if (isRebootCheck()) return;	//再起動チェック

	}
	
	//セットビュー
	protected void setViewStorage() {
		// With no storage the list is cleared so no stale rows remain from a previous draw.
		if (m_Storage != null) {
			//名称欄を更新
			((TextView) findViewById(R.id.TextViewTitle)).setText(m_Storage.m_StorageName);
		} else {
			m_ItemList.clear();
		}
	}

	//アイテムのセットビュー
	protected void setViewItem() {
		LinearLayout layout = (LinearLayout)this.findViewById(R.id.LinearLayout1);
		// Old rows are removed only when the new list is non-empty; otherwise the whole layout is
		// hidden.
		if (m_ItemList.size() > 0) {
			layout.removeAllViews();
			int nIndex = 0;
			for (Data.ItemData item : m_ItemList) {
				addTable(layout, item, nIndex);
				nIndex++;
			}
			// The stripes are applied once all rows are added, so alternation follows the final
			// row order.
			Util.setStripeBackground(layout, 0, true);

			layout.setVisibility(View.VISIBLE);
		} else {
			layout.setVisibility(View.GONE);
			findViewById(R.id.TextViewNone).setVisibility(View.VISIBLE);
		}
		// Every redraw releases the click guard, including the one set by the detail toggle.
		setClicked(false);
	}

}
