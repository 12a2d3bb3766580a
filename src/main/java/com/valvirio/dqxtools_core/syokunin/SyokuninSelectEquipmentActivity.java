/*
 * Lists the equipment the server reports as craftable for a job and hands the chosen entry back to
 * the caller. onCreate reads workmanId, jobNo, recipeNo and recipeName from the extras, hides the
 * main view and calls getServerData. getServerData clears the list, requests
 * "/syokunin/equiplist/<jobNo>/", keeps only entries whose m_IsCan is true, then calls createView
 * to rebuild the rows. Tapping a row returns its ItemData under "item" with RESULT_OK, and the
 * unselect button returns RESULT_UNSELECT. The bazaar button opens the equipment catalog; if that
 * catalog reports an equipped item, its storage fields are passed straight back to the caller.
 */
package com.valvirio.dqxtools_core.syokunin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;

import java.util.ArrayList;

import main.ApiRequest;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 装備選択
 */
public class SyokuninSelectEquipmentActivity extends ActivityBase {

	/**
	 * Result code sent by onClickUnselect, so the caller can tell clearing the choice apart from a
	 * selection (RESULT_OK) and from a cancel.
	 */
	public static final int RESULT_UNSELECT = 66666;
	/**
	 * Passed to startActivityForResult in onClickBazaar and compared in onActivityResult.
	 */
	private final static int REQUEST_CODE_CATALOG = 1;

	// 各種パラメータ
	private int m_WorkmanId;
	private int m_JobNo;
	private int m_RecipeNo;
	private String m_RecipeName;

	// アイテムリスト
	private ArrayList<Syokunin.ItemData> m_ItemList = new ArrayList<Syokunin.ItemData>();

	static {
		ActivityBasea.a();
	}

	/**
	 * 画面を作成
	 */
	void createView() {
		// The main view is hidden in onCreate, and this call shows it once the first server
		// response has been handled.
		findViewById(R.id.MainView).setVisibility(View.VISIBLE);

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.LinearLayoutItem);
		// Clears earlier rows so that a refresh rebuilds the list instead of appending to it.
		linearLayout.removeAllViews();
		if ( m_ItemList.size() > 0 ) {
			for( int i=0; i < m_ItemList.size(); ++i ) {
				Syokunin.ItemData itemData = m_ItemList.get(i);
				// Each row is labelled with its 1-based position, so index 2 shows "3". The index
				// stored as the row's tag is what onClickSelect reads back.
				View v = Syokunin.createItemView(this, itemData, "" + (i+1));
				// 選択用のタグ
				v.setTag(i);
				// 矢印は隠す
				v.findViewById(R.id.ImageArrow).setVisibility(View.INVISIBLE);
				// 鍵書きロックされているので無効にする
				if ( itemData.m_ItemData.m_IsLock ) {
					v.setEnabled(false);
				}
				// 生産条件を満たしていないので無効にする
				if ( !itemData.m_IsCan ) {
					v.setEnabled(false);
				}
				linearLayout.addView(v);
			}
			// Applies alternating backgrounds to the rows that were just added.
			Util.setStripeBackground(linearLayout, 0, true);
			linearLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.TextViewDescription).setVisibility(View.VISIBLE);
			findViewById(R.id.TextViewNone).setVisibility(View.GONE);
		} else {
			// With no items, the list and description are hidden and the "none" text is shown
			// instead.
			linearLayout.setVisibility(View.GONE);
			findViewById(R.id.TextViewDescription).setVisibility(View.GONE);
			findViewById(R.id.TextViewNone).setVisibility(View.VISIBLE);
		}
	}


	/**
	 * サーバから装備リストを取得する
	 */
	protected void getServerData() {
		// リストを初期化
		m_ItemList.clear();

		// サーバから装備スタックリストを取得
		m_Api.getHttps( "/syokunin/equiplist/" + m_JobNo + "/", false, new ApiRequest.OnApiJsonResult() {

			@Override
			public boolean onResult(int result, JSONObject json) throws JSONException {
				// Only result 0 is parsed. Any other result skips parsing but still reaches
				// createView, so a failed request shows the empty state.
				if ( result == 0 ) {
					// リストの作成
					JSONArray equipmentList = json.optJSONArray("equipmentList");
					// optJSONArray yields null when the key is missing or is not an array; the
					// list then stays empty.
					if ( equipmentList != null) {
						for( int i = 0; i < equipmentList.length(); ++i ) {
							JSONObject equipmentInfo = equipmentList.getJSONObject(i);

							JSONArray jsonArray = equipmentInfo.optJSONArray("equipmentValueList");
							if ( jsonArray != null) {
								for ( int v=0; v < jsonArray.length(); ++v ) {
									JSONObject json2 = jsonArray.optJSONObject(v);
									Syokunin.ItemData itemData = new Syokunin.ItemData();
									// Each entry in equipmentValueList, combined with its parent
									// equipment object, becomes one ItemData. An equipment entry
									// with three values can therefore yield up to three rows.
									itemData.setEquipmentData(equipmentInfo, json2);
									// 生産できる物全てがリストにあるわけではないので、生産可能であれば追加する
									if ( itemData.m_IsCan ) {
										m_ItemList.add(itemData);
									}
								}
							}
						}
					}
				}

				// 画面を作成
				createView();

				return true;
			}
		});
	}

	/**
	 * アクティヴィティ復帰
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Defaults to reloading. Only an equip result coming back from the catalog skips the
        // reload.
        boolean isRefresh = true;

		// The extras are read only when the catalog returned RESULT_OK for this request code; any
		// other return falls through to getServerData.
		if ( resultCode == RESULT_OK && requestCode == REQUEST_CODE_CATALOG ) {
			Bundle extras = data.getExtras();
			boolean isEquip = extras.getBoolean("isEquip");
			if ( isEquip ) {
				int storageId = extras.getInt("storageId");
				int storageIndex = extras.getInt("storageIndex");
				String itemUniqueNo = extras.getString("itemUniqueNo");

				// 結果を設定して終わり
				data = new Intent();
				data.putExtra("isEquip", true);
				data.putExtra("storageId", storageId);
				data.putExtra("storageIndex", storageIndex);
				data.putExtra("itemUniqueNo", itemUniqueNo);
				setResult(RESULT_OK, data);

				isRefresh = false;
			}
		}
		if ( isRefresh ) {
			getServerData();
		} else {
			// The screen finishes straight after setResult, so the equip result reaches the caller
			// without the list being reloaded.
			finish();
		}
	}

	/**
	 * バザーボタンを押したとき
	 * @param v
	 */
	public void onClickBazaar(View v) {
		Intent intent = new Intent(this, SyokuninEquipmentCatalogActivity.class);
		intent.putExtra("workmanId", m_WorkmanId);
		intent.putExtra("recipeNo", m_RecipeNo);
		intent.putExtra("recipeName", m_RecipeName);
		startActivityForResult( intent, REQUEST_CODE_CATALOG );
	}

	/**
	 * 決定ボタンを押したとき
	 * @param v
	 */
	public void onClickSelect(View v) {
        if ( setClicked( true )  ) {
        	return;
        }

		// The tag is the row index set in createView, and it indexes m_ItemList in the same order.
		int pos = (Integer) v.getTag();
		Intent intent = new Intent();
		intent.putExtra("item", m_ItemList.get(pos) );
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 選択を解除するボタンを押したとき
	 * @param v
	 */
	public void onClickUnselect(View v) {
        if ( setClicked( true )  ) {
        	return;
        }
		Intent intent = new Intent();
		// Ends the screen with the custom code and an Intent that has no extras.
		setResult(RESULT_UNSELECT, intent);
		finish();

	}


	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// When RebootCheck returns true, onCreate stops before reading extras or loading data.
		if ( RebootCheck() )		/* 再起動されるかの判定 */
		{
			return;
		}

		setSlideMenuEnabled(true);
		setBackEnabled(true);

		// 描画パラメータを取得
		Bundle extras = getIntent().getExtras();
		m_WorkmanId = extras.getInt("workmanId");
		m_JobNo = extras.getInt("jobNo");
		m_RecipeNo = extras.getInt("recipeNo");
		m_RecipeName = extras.getString("recipeName");

		setContentView(R.layout.activity_syokunin_select_equipment);

		// Kept hidden until createView runs after the server response.
		findViewById(R.id.MainView).setVisibility(View.GONE);

		getServerData();
	}

	@Override
	protected void onPullToRefresh() {
		// A pull-to-refresh reloads the list from the server.
		getServerData();
	}
}
