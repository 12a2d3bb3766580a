/*
 * Lists the tools from "/syokunin/tools/", keeping only value entries flagged isEquipment, and
 * returns the chosen ItemData to the caller under "item" with RESULT_OK. A selection can pass
 * through up to two confirmation dialogs before decideSyokuninTool sets the result and finishes:
 * one for a locked item, then one for an item that is new or last. The bazaar button opens
 * SyokuninToolCatalogActivity with the workmanId, and any return from that screen reloads the
 * list. Rows that fail m_IsCan are still listed here, but they are disabled.
 */
package com.valvirio.dqxtools_core.syokunin;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;

import java.util.ArrayList;

import main.ApiRequest;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 道具選択
 */
public class SyokuninSelectToolActivity extends ActivityBase {

	// 各種パラメータ
	int m_WorkmanId;
	int m_JobNo;

	/**
	 * Request code for the tool catalog. onActivityResult checks only this code and ignores the
	 * result code.
	 */
	private final static int REQUEST_CODE_CATALOG = 2;

	// アイテムリスト
	ArrayList<Syokunin.ItemData> m_ItemList = new ArrayList<Syokunin.ItemData>();

	static {
		ActivityBasea.a();
	}

	/**
	 * 画面を作成
	 */
	void createView() {
		// Makes visible the main view that onCreate hid until data arrived.
		findViewById(R.id.MainView).setVisibility(View.VISIBLE);

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.LinearLayoutItem);
		// Clears earlier rows so each reload rebuilds the list.
		linearLayout.removeAllViews();
		if ( m_ItemList.size() > 0 ) {
			for( int i=0; i < m_ItemList.size(); ++i ) {
				Syokunin.ItemData itemData = m_ItemList.get(i);
				// Rows are labelled from 1, and each row's index is stored as its tag for
				// onClickSelect.
				View v = Syokunin.createItemView(this, itemData, "" + (i+1));
				// 選択用のタグ
				v.setTag(i);
				// 矢印は隠す
				v.findViewById(R.id.ImageArrow).setVisibility(View.INVISIBLE);
				// 生産条件を満たしていないので無効にする
				if ( !itemData.m_IsCan ) {
					// The server filter here is isEquipment rather than m_IsCan, so rows that fail
					// the production condition do appear, but they cannot be tapped.
					v.setEnabled(false);
				}
				linearLayout.addView(v);
			}
			// Applies alternating backgrounds to the rebuilt rows.
			Util.setStripeBackground(linearLayout, 0, true);
			linearLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.TextViewDescription).setVisibility(View.VISIBLE);
			findViewById(R.id.TextViewNone).setVisibility(View.GONE);
		} else {
			// With no items, only the "none" text is shown.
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

		// サーバから装備(道具袋)リストを取得
		m_Api.getHttps( "/syokunin/tools/", false, new ApiRequest.OnApiJsonResult() {

			@Override
			public boolean onResult(int result, JSONObject json) throws JSONException {
				// A non-zero result skips parsing, and createView then shows the empty state.
				if ( result == 0 ) {
					// リストの作成
					JSONArray itemArray = json.optJSONArray("liveToolList");
					if ( itemArray != null) {
						for( int i = 0; i < itemArray.length(); ++i ) {
							JSONObject itemInfo = itemArray.getJSONObject(i);

							JSONArray jsonArray = itemInfo.optJSONArray("liveToolValueList");
							if ( jsonArray != null) {
								for ( int v=0; v < jsonArray.length(); ++v ) {
									JSONObject json2 = jsonArray.optJSONObject(v);
									// optBoolean yields false when the key is missing, so only
									// values explicitly flagged isEquipment become rows.
									if ( json2.optBoolean("isEquipment") ) {
										Syokunin.ItemData itemData = new Syokunin.ItemData();
										// Builds one ItemData from the parent tool object and this
										// value entry.
										itemData.setToolData(itemInfo, json2);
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

		if ( requestCode == REQUEST_CODE_CATALOG ) {
			// Reloads after the catalog closes whatever its result code, since the bazaar may have
			// changed the tools on hand.
			getServerData();
		}
	}

	/**
	 * バザーボタンを押したとき
	 * @param v
	 */
	public void onClickBazaar(View v) {
		Intent intent = new Intent(this, SyokuninToolCatalogActivity.class);
		intent.putExtra("workmanId", m_WorkmanId);
		startActivityForResult( intent, REQUEST_CODE_CATALOG );
	}

	/**
	 * 選んだときの処理
	 * @param itemData
	 */
	protected void doSelectSyokuninTool( final Syokunin.ItemData itemData ) {

		// m_IsNew is checked before m_IsLast, so an item that is both shows only the new-item
		// message. Cancelling either dialog leaves the screen open with nothing returned.
		if ( itemData.m_ItemData.m_IsNew ) {
			new RoxanneDialog.Builder(this)
			.setMessage(R.string.syokunin101)
			.setPositiveButton(R.string.syokunin111, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					decideSyokuninTool(itemData);
				}
			})
			.setNegativeButton(R.string.dialog_cancel, null)
			.show();
		} else if ( itemData.m_IsLast ) {
			new RoxanneDialog.Builder(this)
			.setMessage(R.string.syokunin109)
			.setPositiveButton(R.string.syokunin111, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					decideSyokuninTool(itemData);
				}
			})
			.setNegativeButton(R.string.dialog_cancel, null)
			.show();
		} else {
			// Items that are neither new nor last are returned without asking.
			decideSyokuninTool(itemData);
		}

	}

	/**
	 * 決定ボタンを押したとき
	 * @param v
	 */
	public void onClickSelect(View v) {
        if ( setClicked( true )  ) {
        	return;
        }

		// The tag holds the row index set in createView.
		int pos = (Integer) v.getTag();
		final Syokunin.ItemData itemData = m_ItemList.get(pos);
		// Locked items are confirmed first, and doSelectSyokuninTool may then ask a second
		// question. A locked new item therefore needs two confirmations.
		if ( itemData.m_ItemData.m_IsLock ) {
			new RoxanneDialog.Builder(this)
			.setMessage(R.string.syokunin110)
			.setPositiveButton(R.string.syokunin111, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					doSelectSyokuninTool(itemData);
				}
			})
			.setNegativeButton(R.string.dialog_cancel, null)
			.show();

		} else {
			doSelectSyokuninTool(itemData);
		}
	}

	/**
	 * 道具を決める処理
	 * @param itemData
	 */
	protected void decideSyokuninTool(Syokunin.ItemData itemData) {
		// Puts the chosen item in the result and closes the screen; every selection path ends
		// here.
		Intent intent = new Intent();
		intent.putExtra("item", itemData );
		setResult(RESULT_OK, intent);
		finish();
	}


	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// When RebootCheck returns true, onCreate stops before reading extras or requesting data.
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

		setContentView(R.layout.activity_syokunin_select_item);

		// Hidden until createView runs after the response.
		findViewById(R.id.MainView).setVisibility(View.GONE);

		// サーバから装備リストを取得する
		getServerData();
	}

	@Override
	protected void onPullToRefresh() {
		// A pull-to-refresh reloads the list.
		getServerData();
	}

}
