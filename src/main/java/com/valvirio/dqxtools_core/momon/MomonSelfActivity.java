/*
 * Shows the player's own bazaar listings, fetches an item detail for each, and opens either the
 * sales history or a selected item's detail screen. getServerData requests the listing, stores the
 * result code, adds a MomonItemData for each entry and starts one getItemDetailData request per
 * entry. createView is called directly for an empty list or for codes 12001 and 12009; otherwise
 * the last detail callback calls it. A failed detail removes its item from m_MomonItemList, so
 * addTable sees only items with m_ItemDetail set. onClickSelect passes the whole list and the
 * tapped row's index to the detail screen.
 */
package com.valvirio.dqxtools_core.momon;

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

import java.util.ArrayList;

import lib.view.UrlImageView;

import main.ApiRequest;
import main.Data;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * もんばん自分画面.
 */
public class MomonSelfActivity extends ActivityBase {
	/**
	 * Result code of the listing request. createView treats 12001 and 12009 as failure and shows
	 * the momon043 notice instead of the table.
	 */
	int m_Result;

	/**
	 * Items from the listing. Rows are indexed by their position in this list, and the same list
	 * is passed to the detail screen.
	 */
	ArrayList<MomonItemData> m_MomonItemList = new ArrayList<MomonItemData>();
	ArrayList<Data.ItemDetail> m_MomonItemDetailList = new ArrayList<Data.ItemDetail>();
	/**
	 * Counts detail responses that have arrived, successful or not. It is compared with the list
	 * length to decide when the screen can be built.
	 */
	int m_LoadedItemCount = 0; // ロードされたアイテム詳細数

	static {
		ActivityBasea.a();
	}

	/**
	 * ビュー構築.
	 */
	private void createView() {
		// とりあえずメインをおとしておく
		findViewById(R.id.MainView).setVisibility(View.INVISIBLE);

		LinearLayout view = (LinearLayout) findViewById(R.id.LinearLayoutItemTable);
		// Cleared before rebuilding so that rows are not duplicated.
		view.removeAllViews();

		// ノーテーション
		TextView notation = (TextView) findViewById(R.id.TextViewNotation);
		// 01文言
		TextView TextView01 = (TextView) findViewById(R.id.TextView01);
		// BUTTON1
		Button button1 = (Button) findViewById(R.id.button1);

		// リクエスト失敗のパターンの場合
		if (m_Result == 12001 || m_Result == 12009) {
			// The failure branch makes the main view visible and returns early, skipping the
			// table.
			notation.setText(R.string.momon043);
			notation.setVisibility(View.VISIBLE);
			view.setVisibility(View.INVISIBLE);			
			TextView01.setVisibility(View.GONE);
			button1.setVisibility(View.INVISIBLE);
			findViewById(R.id.MainView).setVisibility(View.VISIBLE);
			return;
		}

		// 成功時の場合

		if (m_MomonItemList.size() != 0) {

			// 表示にする
			notation.setVisibility(View.GONE);
			view.setVisibility(View.VISIBLE);
			TextView01.setVisibility(View.VISIBLE);
			button1.setVisibility(View.VISIBLE);

			// アイテムぶんだけテーブル追加
			for (int i = 0; i < m_MomonItemList.size(); i++) {
				// Row indices follow the list positions after failed items were removed, so they
				// match the list that onClickSelect passes on.
				addTable(view, i, m_MomonItemList.get(i));
			}
			Util.setStripeBackground(view, 0, true);
		} else {
			// An empty listing shows the momon042 notice and still keeps button1 visible.
			notation.setText(R.string.momon042);
			notation.setVisibility(View.VISIBLE);
			TextView01.setVisibility(View.GONE);
			view.setVisibility(View.INVISIBLE);
			button1.setVisibility(View.VISIBLE);
		}

		// やっと落としてた画面を上げる
		findViewById(R.id.MainView).setVisibility(View.VISIBLE);
	}

	/**
	 * サーバーデータ取得.
	 * 
	 * @param data
	 *            対象データ
	 * @param cnt
	 *            アイテムリストサイズ（比較用）
	 */
	private void getItemDetailData(final MomonItemData data, final int cnt) {
		// With no API object, no request is made and no response is counted for this item.
		if (m_Api == null) {
			// APIが無い場合は何もしない
			return;
		}

		// The item's unique number forms the detail path, /item/detail/ followed by the number and
		// a slash.
		String url = "/item/detail/" + data.m_ItemUniqueNo
				+ "/";

		m_Api.getHttps(url, false, new ApiRequest.OnApiJsonResult() {
			@Override
			public boolean onResult(int code, JSONObject root) throws JSONException {
				switch (code) {
				case 0:
					// 取得成功
					Data.ItemDetail d = new Data.ItemDetail();
					d.setData(root);

					// The detail is stored on the item itself, and addTable later reads its
					// tradability flag from there.
					data.m_ItemDetail = d;
					break;

				default:
					// Removes this item from the list, so the rows built later leave it out and
					// the items after it move up one position.
					m_MomonItemList.remove(data);
					break;
				}

				// The view is built only when the number of detail responses equals the list
				// length. A failed detail still counts, and its item is left out of the list.
				m_LoadedItemCount++;

				// cnt is the listing length passed when the requests started. With 3 items and one
				// failure, the third callback builds a view of 2 rows.
				if (m_LoadedItemCount == cnt) {
					// アイテム詳細データが揃ったので画面構築
					createView();
				}

				return true;
			}
		});

	}

	/**
	 * サーバーデータ取得.
	 */
	private void getServerData() {
		// Cleared before the request, so only the new listing's items are shown.
		m_MomonItemList.clear();

		String url = "/housing/mybazaarlist/";

		m_Api.getHttps(url, false, new ApiRequest.OnApiJsonResult() {
			@Override
			public boolean onResult(int result, JSONObject root) throws JSONException {
				// リザルトを記憶
				m_Result = result;

				switch (result) {
				// アイテム存在 / 在庫なし
				case 0: {
					JSONArray infoList = root.optJSONArray("infoList");
					for (int i = 0; i < infoList.length(); i++) {
						JSONObject data = infoList.getJSONObject(i);
						MomonItemData d = new MomonItemData();
						d.setData(data);
						m_MomonItemList.add(d);

						// Each detail request gets the total entry count, so every callback
						// compares its tally with the same number.
						getItemDetailData(d, infoList.length());
					}

					// 詳細取得が無いのでここで画面構築
					if (infoList.length() == 0) {
						// With no entries, no detail callback will arrive, so the view has to be
						// built here.
						createView();
					}
				}
					break;

				case 12001:
				case 12009:
					// 画面描写
					createView();
					// These codes return false, unlike the other paths, which return true; the
					// view is built before returning.
					return false;
				}
				return true;
			}
		});

	}

	/**
	 * カスタムテーブル追加.
	 * 
	 * @param layout
	 *            追加先レイアウト
	 * @param index
	 *            番地
	 * @param data
	 *            データ
	 */
	protected void addTable(LinearLayout layout, int index, MomonItemData data) {
		View view = getLayoutInflater().inflate(R.layout.table_item_list_momon, null);
		// The tag holds the row's list position, which onClickSelect passes to the detail screen
		// as Index.
		view.setTag(Integer.valueOf(index));

		// テーブル表示データ
		TextView TextViewIndex = (TextView) view.findViewById(R.id.TextViewIndex);
		// Displayed numbers start at 1, so the row at position 0 shows 1.
		TextViewIndex.setText(Integer.toString(index + 1));
		UrlImageView urlImageItem = (UrlImageView) view.findViewById(R.id.urlImageItem);
		urlImageItem.setUrlImage(data.m_IconUrl);
		TextView TextViewItemName = (TextView) view.findViewById(R.id.TextViewName);
		TextViewItemName.setText(data.m_ItemName);

		TextView TextView1 = (TextView) view.findViewById(R.id.TextView1);
		TextView TextView2 = (TextView) view.findViewById(R.id.TextView2);

		// A listed item shows its price and stock count on two lines. An unlisted item shows only
		// the stock count and hides the second line.
		if (data.m_IsEntries) {
			String s = Util.convertToNumberFormat(data.m_Itemprice) + "G";
			TextView1.setText(s);

			String s2 = String.format(getString(R.string.momon015),
					data.m_StackCount);
			TextView2.setText(s2);
			TextView2.setVisibility(View.VISIBLE);
		} else {
			String s = String.format(getString(R.string.momon014), data.m_StackCount);
			TextView1.setText(s);
			TextView2.setVisibility(View.INVISIBLE);
		}

		// Requires m_ItemDetail to be set. createView runs for a non-empty list only after every
		// detail response has arrived, and an item whose detail failed is no longer listed.
		if (data.m_ItemDetail.m_IsNotTradable) {
			TextView TextViewDisable = (TextView) view
					.findViewById(R.id.TextViewDisable);
			TextViewDisable.setVisibility(View.VISIBLE);
			ImageView ImageArrow = (ImageView) view.findViewById(R.id.ImageArrow);
			ImageArrow.setVisibility(View.INVISIBLE);
		}

		layout.addView(view);
	}

	/**
	 * 売り上げボタン.
	 * 
	 * @param view
	 *            View
	 */
	public void onClickSales(View view) {
		if (!setClicked(true)) {
			Intent intent = new Intent(this, MomonSelfSalesActivity.class);
			startActivityForResult(intent, 0);
		}
	}

	/* ボタン関係 */

	public void onClickSelect(View view) {
		if (!setClicked(true)) {
			Intent intent = new Intent(this, MomonItemDetailActivity.class);
			intent.putExtra("Index", ((Integer) view.getTag()).intValue());
			// The whole list is sent along with the tapped index.
			intent.putExtra("ItemDataList", m_MomonItemList);
			startActivityForResult(intent, 0);
		}
	}

	/* 標準オーバーライド */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (RebootCheck()) {
			return;
		}

		// スライドメニューの初期化
		setSlideMenuEnabled(true);

		// 戻るボタンを利用可能にする
		setBackEnabled(true);

		openTutorial();
		setContentView(R.layout.activity_momon_self);

		// とりあえず消しておく
		findViewById(R.id.MainView).setVisibility(View.GONE);

		// The main view stays hidden until createView runs from a response callback.
		getServerData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (isRebootCheck()) {
			return;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
