/*
 * Shows the equipment of one storage entry as a table of parts and lets the user open an equipped
 * part's details. onCreate reads the mode, caption and StorageData from the intent, then
 * requestGetItemList fetches /profile/doll/<index>/. onResultItemList turns dollPartList into
 * m_EquipList, and setView draws one row per part in SysData.m_EquipOrderList order. Tapping an
 * equipped row builds an ItemData list in that same part order and opens ItemProfileActivity at
 * the tapped position. When that screen returns RESULT_OK, onActivityResult passes the chosen
 * item, its detail, the stack count and the storage back to this screen's caller and finishes.
 */
package com.valvirio.dqxtools_core.storage;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.item.ItemProfileActivity;

import java.util.ArrayList;

import main.ApiRequest;
import main.Data;
import main.SysData;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StorageDollActivity extends ActivityBase {

	/**
	 * Defaults to "none" in onCreate when the caller gives no mode; it is forwarded unchanged to
	 * ItemProfileActivity.
	 */
	private String 		m_Mode = "";
	private String 		m_Type = "";
	private String 		m_Caller = "";
	private String 		m_Caption = "";
	/**
	 * Stays null when the caller passes no storage; requestGetItemList then sends nothing and the
	 * table is never drawn.
	 */
	private Data.StorageData	m_Storage = null;
	/**
	 * Rebuilt on every successful response, one entry per element of dollPartList, in server
	 * order.
	 */
	private ArrayList<Data.Equipment>	m_EquipList = new ArrayList<Data.Equipment>();
	private final static int REQUEST_CODE_DOLL = 1;
	private final static int REQUEST_CODE_GOODS = 1;

	static {
		ActivityBasea.a();
	}

	//------------------------------------------------------------
	// 遷移先からの戻り処理
	//------------------------------------------------------------
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code leaves this screen open and returns nothing to the caller.
		if (resultCode == RESULT_OK) {
		    Bundle extras = data.getExtras();
		    switch (requestCode) {
		    case REQUEST_CODE_DOLL:
		    	//----------------------------------------------------------------
		    	// 「武器/防具」
		    	//----------------------------------------------------------------
		    	{
			    	Data.ItemData item = (Data.ItemData)extras.getSerializable("item");	//アイテム情報
			    	Data.ItemDetail itemDetail = (Data.ItemDetail)extras.getSerializable("itemDetail");	//アイテム情報
			    	int stackCount = extras.getInt("stackCount");	//スタック数
			    	int itemIndex = extras.getInt("itemIndex");		//アイテムインデックス

					//返値をセットしてアクティビティを返る
					Intent intent=new Intent();
					intent.putExtra("item", item);
					intent.putExtra("itemDetail", itemDetail);
					intent.putExtra("stackCount", stackCount);
					// The storage is added to the result so the caller knows which storage the
					// item came from.
					intent.putExtra("storage", m_Storage);
					setResult(resultCode, intent);
					finish();
		    	}
				break;
		    }
		}
	}

	//------------------------------------------------------------
	// 装備情報クリック
	//------------------------------------------------------------
	public void onClickEquipment(View view) {
		// When setClicked(true) reports true, the tap is ignored.
		if (setClicked(true)) return;
		Data.Equipment equip = (Data.Equipment)view.getTag();
		// setViewEquipment tags only rows that hold an item, so a null tag means an empty part.
		if (equip == null) return;

		// Position in itemList that the profile screen opens first; it stays 0 if the tapped part
		// is not found.
		int nTag = 0;

		//武器/防具の配列を作成
		ArrayList<Data.ItemData> itemList = new ArrayList<Data.ItemData>();
		// Parts are walked in display order, but empty parts are skipped, so the index counts only
		// equipped parts. For example, with parts A, B and C where B is empty, tapping C gives
		// nTag 1.
		for (SysData.EquipOrder equipOrder : SysData.m_EquipOrderList) {
			for (Data.Equipment obj : m_EquipList) {
				if (obj == null) continue;
				// The literal string "null" from the server is treated like a missing item, the
				// same as a real null.
				if (!obj.m_Part.equals(equipOrder.m_Part)) continue;
				//何も装備していない場合は追加しない
				if (obj.m_ItemUniqueNo != null && !obj.m_ItemUniqueNo.equals("null")) {
					//１つの装備を配列に置き換える
					Data.ItemData itemData = new Data.ItemData();
					itemData.setEquipData(obj, equipOrder.m_Name);
					itemData.m_IsEquip = obj.m_IsEquip;
					itemData.m_IsNew = obj.m_IsNew;

					//選択されている装備かチェック
					if (equip.m_Part == obj.m_Part) {
						//選択位置は、配列サイズ＝そのindex（この後リスト追加するので）
						nTag = itemList.size();
					}

					//リストに追加
					itemList.add(itemData);
				}
				// Only the first m_EquipList entry for each part is looked at, whether or not it
				// holds an item.
				break;
			}
		}

		//アイテム情報に遷移
		Intent intent = new Intent(this, ItemProfileActivity.class);
		intent.putExtra("mode", m_Mode);
		intent.putExtra("itemList", itemList);
		intent.putExtra("itemIndex", nTag);
		intent.putExtra("storage", m_Storage);
		if (m_Mode.equals("send_goods")) {
		}
		// The result arrives in onActivityResult under REQUEST_CODE_DOLL.
		startActivityForResult(intent, REQUEST_CODE_DOLL);
	}

	//------------------------------------------------------------
	// Activityの初期化、画面項目の初期セット
	//------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When RebootCheck reports true, setup stops before any layout is set.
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
		}
		// Only the mode gets a default; the caption and storage may still be null here.
		if (m_Mode == null) m_Mode = "none";

		setContentView(R.layout.activity_storage_doll);

		//キャプションセット
		((TextView) findViewById(R.id.TextViewCaption)).setText(m_Caption);
		setCaptionBackground();

		//アイテム一覧を取得
		requestGetItemList();
	}

	//------------------------------------------------------------
	// アイテム情報Get
	//------------------------------------------------------------
	protected void requestGetItemList() {
		if (m_Storage == null) return;
		String suffix = String.format("/profile/doll/" + m_Storage.m_StorageIndex + "/");
		m_Api.getHttps(suffix, false, new ApiRequest.OnApiJsonResult() {
			@Override
			public boolean onResult(int nResultNo, JSONObject jsonObj) throws JSONException {
				// On a nonzero result nothing is parsed and the table stays as it was.
				if (nResultNo == 0) {
					onResultItemList(nResultNo, jsonObj);
				}
				return true;
			}
		});
	}

	//------------------------------------------------------------
	// 基本アイテム情報一覧GetのJSONリザルト
	//------------------------------------------------------------
	boolean onResultItemList(int nResultNo, JSONObject jsonObj) {
		try {
			if (nResultNo == 0) {
				//アイテム情報取得成功
				m_EquipList.clear();
				// Without dollPartList the list stays cleared, so setView draws every part as
				// empty.
				if (jsonObj.has("dollPartList")) {
					JSONArray listValueList = jsonObj.getJSONArray("dollPartList");
					for (int i = 0; i < listValueList.length(); i++) {
						JSONObject obj = listValueList.getJSONObject(i);
						Data.Equipment equipment = new Data.Equipment();
						equipment.setData(obj);
						m_EquipList.add(equipment);
					}
					((TextView) findViewById(R.id.TextViewTitle)).setText(jsonObj.getString("name"));
				}
			}
			//画面更新
			setView();
		} catch(Exception e) {
			// Entries parsed before the failure remain in m_EquipList, and setView is skipped.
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

	/**
	 * Unlike onClickEquipment, this draws a row for every entry that matches a part, so duplicate
	 * parts give duplicate rows. A part with no entry gets one disabled, empty row.
	 */
	protected void setView() {
		TableLayout layout1 = (TableLayout)findViewById(R.id.TableLayout1);
		layout1.removeAllViews();

		for (SysData.EquipOrder equipOrder : SysData.m_EquipOrderList) {
			boolean found = false;
			for (Data.Equipment obj : m_EquipList) {
				if (obj.m_Part.equals(equipOrder.m_Part)) {
					setViewEquipment(layout1, equipOrder.m_Name, obj);
					found = true;
				}
			}
			if (!found) {
				setViewEquipment(layout1, equipOrder.m_Name, null);
			}
		}
		// The stripes are applied only after all rows exist, so alternation follows the final row
		// order.
		Util.setStripeBackground((TableLayout)findViewById(R.id.TableLayout1));
	}

	//------------------------------------------------------------
	// 装備情報を画面に設定
	//------------------------------------------------------------
	void setViewEquipment(TableLayout layout, String pos, Data.Equipment equip) {
        View view = LayoutInflater.from(this).inflate(R.layout.table_profile_equipment, null);
		((TextView)view.findViewById(R.id.textView1)).setText(pos + "　");

        ImageView imageView = (ImageView)view.findViewById(R.id.imageView1);
		imageView.setImageBitmap(null);

		if (equip != null) {
			//何かを装備している場合
			if (equip.m_IsSet == true) {
				((TextView)view.findViewById(R.id.textView2)).setText("(" + equip.m_Name + ")");
				((TextView)view.findViewById(R.id.textView2)).setTextColor(0xFF404040);
			}
			if (equip.m_ItemUniqueNo.equals("null") == false) {
				((TextView)view.findViewById(R.id.textView2)).setText(equip.m_Name);
				// This tag is what onClickEquipment reads back; rows without it are disabled
				// below.
				view.setTag(equip);		//装備情報をセット

				//星マークの画像を設定
				imageView.setImageResource(Util.getItemStarResoruceId(equip.m_Quality, equip.m_QualityMax));

				// The arrow appears only on rows that can be tapped.
				view.findViewById(R.id.ImageArrow).setVisibility(View.VISIBLE);
			} else {
				view.setEnabled(false);
            }
        } else {
			//何も装備していない場合
			view.setEnabled(false);
        }
		layout.addView(view);
    }
}
