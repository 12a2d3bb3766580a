/*
 * Lists the equipment parts that a given recipe can target for a given craftsman, and lets the
 * player search the bazaar for one. onCreate reads workmanId, recipeNo and recipeName from the
 * starting intent. getServerData then loads the parts into m_TargetList, and createView renders
 * one row per part. Confirming the search dialog opens the bazaar buy screen filtered to the
 * part's categories. An equip result from that screen is passed back to this screen's caller, and
 * this screen then finishes.
 */
package com.valvirio.dqxtools_core.syokunin;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;

import java.util.ArrayList;

import main.ApiRequest;
import main.Data;
import main.SysData;
import main.Util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 錬金対象カタログ画面
 */
public class SyokuninEquipmentCatalogActivity extends ActivityBase {
	
	/** 戻りコード：バザーで装備設定 */
	private static final int REQUEST_CODE_BAZAAR = 1;
	
	/** 職人ID */
	private int m_WorkmanId = 0;
	/** レシピNo */
	private int m_RecipeNo = 0;
	
	/** レシピ名 */
	private String m_RecipeName;
	
	/** 対象リスト */
	private ArrayList<TargetData> m_TargetList = new ArrayList<TargetData>();
	
	static {
		// Runs once when the class is loaded, before any instance is created.
		ActivityBasea.a();
	}

	/**
	 * テーブルを追加
	 * 
	 * @param parent 親テーブル
	 * @param data データ
	 */
	@SuppressLint("InflateParams")
	protected void addTable(LinearLayout parent, TargetData data) {
		View v = getLayoutInflater().inflate(R.layout.table_syokunin_renkin_target, null);
		((TextView)v.findViewById(R.id.TextViewName)).setText(data.m_Name);
		// The part is stored as the tag of the bazaar image view, and onClickSearch reads it back
		// with v.getTag().
		v.findViewById(R.id.ImageViewBazaar).setTag(data);
		parent.addView(v);
	}

	/**
	 * 画面を構築
	 */
	protected void createView() {
		LinearLayout ll = (LinearLayout) this.findViewById(R.id.LinearLayoutList);
		// Removing the old rows first means each call replaces the list rather than appending to
		// it.
		ll.removeAllViews();
		for (TargetData data : m_TargetList) {
			addTable(ll, data);
		}
		Util.setStripeBackground(ll);
	}
	
	/**
	 * データを取得
	 */
	@SuppressLint("DefaultLocale")
	protected void getServerData() {
		// Clearing before the request keeps repeated fetches from stacking entries. Example:
		// workmanId 12 and recipeNo 5 give "/syokunin/targetparts/12/5/".
		m_TargetList.clear();
		String url = String.format("/syokunin/targetparts/%d/%d/", m_WorkmanId, m_RecipeNo);
		m_Api.getHttps(url, false, new ApiRequest.OnApiJsonResult() {
			@Override
			public boolean onResult(int state, JSONObject json) {
	        	boolean ret = true;
	        	
	        	// A non-zero state still reaches createView, which then shows an empty list.
	        	if (state == 0) {
					JSONArray array = json.optJSONArray("renkinTargetPartsList");
					if (array != null) {
						JSONObject obj;
						for (int i = 0; i < array.length(); i++) {
							obj = array.optJSONObject(i);
							TargetData data = new TargetData();
							data.setData(obj);
							m_TargetList.add(data);
						}
					}
	        	}
	        	
	        	//画面表示
	        	createView();
	        	return ret;
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, and the extras are read only in that case.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			
			switch (requestCode) {
				case REQUEST_CODE_BAZAAR:
					boolean isEquip = bundle.getBoolean("isEquip");
					// Only an equip result is forwarded: the same four extras go back to the
					// caller with RESULT_OK, and this screen finishes. When isEquip is false, the
					// screen stays open.
					if (isEquip) {
						int storageId = bundle.getInt("storageId");
						int storageIndex = bundle.getInt("storageIndex");
						String uniqueNo = bundle.getString("itemUniqueNo");
						
						//親Activityにも返す
						Intent intent = new Intent();
						intent.putExtra("isEquip", true);
						intent.putExtra("storageId", storageId);
						intent.putExtra("storageIndex", storageIndex);
						intent.putExtra("itemUniqueNo", uniqueNo);
						setResult(RESULT_OK, intent);
						finish();
					}
					break;
			}
		}
	}
	
	/**
	 * 検索ボタンが押された時に呼び出されます
	 * 
	 * @param v ボタン
	 */
	@SuppressLint("DefaultLocale")
	public void onClickSearch(View v) {
		if (setClicked(true)) {
			return;
		}
		
		//選択したのを取得
		final TargetData target = (TargetData) v.getTag();
		
		//装備検索
		RoxanneDialog.Builder builder = new RoxanneDialog.Builder(this);
		builder.setMessage(getString(R.string.syokunin113, m_RecipeName, target.m_Name));
		builder.setPositiveButton(R.string.syokunin114, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The search uses the part's large and small category, the full level range from
				// SysData, one to three stars and zero renkin, plus fixed detail, stack and launch
				// values.
				Data.BazaarSelectData selectData = new Data.BazaarSelectData();
				selectData.init();
				selectData.m_WebItemId = null;
		    	selectData.m_LargeCategoryNo = target.m_LargeCategoryId;
		    	selectData.m_SmallCategoryNo = target.m_SmallCategoryId;
		    	selectData.m_LvMin = SysData.m_MinLv;
		    	selectData.m_LvMax = SysData.m_MaxLv;
		    	selectData.m_StarMax = 3;
		    	selectData.m_StarMin = 1;
		    	selectData.m_RenkinMax = 0;
		    	selectData.m_RenkinMin = 0;
		    	selectData.m_DetailMode = 3;
		    	selectData.m_MaxStackCount = 1;
		    	
		    	Util.startBazaarBuyActivityDirect(SyokuninEquipmentCatalogActivity.this, selectData, REQUEST_CODE_BAZAAR, 2);
			}
		});
		builder.setNegativeButton(R.string.dialog_cancel, null);
		builder.show();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When RebootCheck returns true, setup stops before the extras are read or the layout is
		// set.
		if (this.RebootCheck()) {
			return;
		}
		this.setBackEnabled(true);
		
		Bundle bundle = getIntent().getExtras();
		// These extras are required. The recipe name is used in the description text and in the
		// search dialog message.
		m_WorkmanId = bundle.getInt("workmanId");
		m_RecipeNo = bundle.getInt("recipeNo");
		m_RecipeName = bundle.getString("recipeName");
		
		this.setContentView(R.layout.activity_syokunin_equipment_catalog);
		
		((TextView) this.findViewById(R.id.TextViewDescription)).setText(getString(R.string.syokunin073, m_RecipeName));
		
		getServerData();
	}
	
	/**
	 * 錬金対象パーツ
	 */
	class TargetData {
		/** パーツ名 */
		public String m_Name;
		/** 大分類No */
		public int m_LargeCategoryId;
		/** 小分類No */
		public int m_SmallCategoryId;

		/**
		 * 設定
		 * 
		 * @param json JSON
		 */
		public void setData(JSONObject json) {
			// Missing keys give an empty name and 0 for both category ids.
			m_Name = json.optString("part");
			m_LargeCategoryId = json.optInt("largeCategoryId");
			m_SmallCategoryId = json.optInt("smallCategoryId");
		}
	}
}
