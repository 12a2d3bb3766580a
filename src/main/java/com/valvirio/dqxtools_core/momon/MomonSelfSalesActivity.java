/*
 * Shows the bazaar sales history, with the buyer, date, item and count for each sale, plus a total
 * in gold. onCreate hides the main layout, clears the momon push notification and flag for the
 * current character, saves the data, and calls getServerData; pull-to-refresh calls getServerData
 * again. Each request resets the total and the list. Its callback stores the result code, parses
 * bazaarHistoryList into the nested MomonBazaarData class, reads amountPrice and then calls
 * createView. createView shows the list, an empty-history message, or an error text from
 * getErrorString.
 */
package com.valvirio.dqxtools_core.momon;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;

import java.util.ArrayList;
import java.util.List;

import lib.view.UrlImageView;

import main.ApiRequest;
import main.Data;
import main.GCMUtil;
import main.GlobalData;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * もんばん 売り上げ履歴.
 */
public class MomonSelfSalesActivity extends ActivityBase {
	/**
	 * Rows from the last response, cleared at the start of every request.
	 */
	private List<MomonBazaarData> m_MomonList = new ArrayList<MomonBazaarData>();
	/**
	 * Total read from amountPrice. It is reset to 0 for each request, so an error response leaves
	 * it at 0.
	 */
	private int m_AmountPrice = 0;
	/**
	 * Result code of the last response; both createView and getErrorString branch on it.
	 */
	private int m_ResultCode = 0;

	static {
		ActivityBasea.a();
	}

	/**
	 * テーブル追加.
	 * 
	 * @param table
	 *            追加テーブル
	 * @param data
	 *            データ
	 */
	@SuppressLint("InflateParams")
	void addCharaTable(TableLayout table, MomonBazaarData data) {
		View view = LayoutInflater.from(this).inflate(R.layout.table_momon_buy_person,
				null);
		view.setTag(data);
		// アイコン
		UrlImageView iconImageView = (UrlImageView) view
				.findViewById(R.id.urlImageView1);
		iconImageView.setUrlImage(data.m_IconUrl);
		// キャラクター名
		TextView name_textView = (TextView) view.findViewById(R.id.textViewName);
		// キャラクター名
		String sellerStr = data.m_PcName + "(" + data.m_SmileUniqueNo + ")";
		name_textView.setText(sellerStr);
		// 購入日
		TextView date_textView = (TextView) view.findViewById(R.id.textViewDate);
		date_textView.setText(data.m_DateStr);
		// アイテム名
		TextView item_textView = (TextView) view.findViewById(R.id.textViewItem);
		item_textView.setText(data.m_ItemName);
		// おかいあげ
		TextView price_textView = (TextView) view.findViewById(R.id.textViewOkaiage);
		String priceStr = String.format(getString(R.string.momon005),
				data.m_StackCount);
		price_textView.setText(priceStr);

		table.addView(view);
	}

	/**
	 * 画面作成.
	 */
	void createView() {
		int removeMode = ActivityBasea.C;
		// メイン表示
		findViewById(R.id.LinearLayoutMain).setVisibility(View.VISIBLE);

		// 履歴テーブル
		TableLayout table = (TableLayout) findViewById(R.id.TableLayoutHistory);
		// Cleared so that a refresh replaces the rows instead of appending to them.
		table.removeAllViews();

		// Code 0 with rows shows the total and the table. Code 0 with no rows shows momon007. Any
		// other code shows an error text.
		if (m_ResultCode == 0) {
			findViewById(R.id.TextViewTitle).setVisibility(View.VISIBLE);

			if (m_MomonList.size() > 0) {
				findViewById(R.id.LinearLayoutContents).setVisibility(View.VISIBLE);
				findViewById(R.id.TextViewCaution).setVisibility(removeMode);

				TextView amountTextView = (TextView) findViewById(R.id.TextViewAmount);
				// The total is shown as the formatted number followed by the gold unit text.
				amountTextView
						.setText(Util.convertToNumberFormat(m_AmountPrice)
								+ getString(R.string.unit_gold));

				for (MomonBazaarData data : m_MomonList) {
					addCharaTable(table, data);
				}

				// ストライプ追加
				Util.setStripeBackground(table);
			} else {
				// リストがない場合
				findViewById(R.id.LinearLayoutContents).setVisibility(removeMode);

				findViewById(R.id.TextViewCaution).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.TextViewCaution))
						.setText(R.string.momon007);
			}

		} else {
			findViewById(R.id.TextViewTitle).setVisibility(View.VISIBLE);

			findViewById(R.id.LinearLayoutContents).setVisibility(removeMode);

			findViewById(R.id.TextViewCaution).setVisibility(View.VISIBLE);

			// getErrorString maps 12001, 12003 and 12009 to momon008 and every other code to
			// momon007.
			String msg = getErrorString();
			((TextView) findViewById(R.id.TextViewCaution)).setText(msg);

			boolean shouldHideTitle = false;
			// 特定のエラーの時はタイトルを隠す
			switch (m_ResultCode) {
			case 12001:
			case 12003:
			case 12009:
				shouldHideTitle = true;
				break;
			}
			if (shouldHideTitle)
				// 非表示
				findViewById(R.id.TextViewTitle).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * エラーにあったエラーテキストを取得.
	 * 
	 * @return エラーにあったエラーテキスト取得
	 */
	String getErrorString() {
		String ret = "";
		switch (m_ResultCode) {

		case 12001:
		case 12003:
		case 12009:
			ret = getString(R.string.momon008);
			break;

		default:
			ret = getString(R.string.momon007);
			break;

		}
		return ret;
	}

	/**
	 * サーバーデータの取得
	 */
	protected void getServerData() {
		m_AmountPrice = 0;
		m_MomonList.clear();
		// The list and total are reset before sending, so an error response shows no rows from an
		// earlier load.
		m_Api.getHttps("/housing/bazaar/history/", false, new ApiRequest.OnApiJsonResult() {

			@Override
			public boolean onResult(int resultcode, JSONObject root)
					throws JSONException {
				// リザルトコードの格納
				m_ResultCode = resultcode;

				// Every code falls through to createView below, so the screen is built even on
				// errors.
				switch (resultcode) {
				case 0: {
					JSONArray list = root.optJSONArray("bazaarHistoryList");
					if (list != null) {
						for (int i = 0; i < list.length(); i++) {
							// optJSONObject lets entries that are not objects be skipped instead
							// of throwing.
							JSONObject s = list.optJSONObject(i);
							if (s != null) {
								MomonBazaarData mdata = new MomonBazaarData();
								mdata.setData(s);
								m_MomonList.add(mdata);
							}
						}
					}
					// A missing amountPrice gives 0.
					m_AmountPrice = root.optInt("amountPrice");
				}
					break;

				default:
					break;

				}

				// 画面作成
				createView();

				return true;
			}
		});
	}

	/**
	 * The history list in this activity uses this inner class, not the package-level class of the
	 * same name.
	 */
	class MomonBazaarData {
		public String m_SmileUniqueNo = "";
		public String m_ItemName = "";
		public String m_PcName = "";
		public String m_IconUrl = "";
		public String m_DateStr = "";

		public String m_webPcNo = "";

		public int m_Price = 0;
		public int m_StackCount = 0;

		public int m_ItemQuality = 0;
		public int m_RenkinCount = 0;

		public void setData(JSONObject root) {
			// A missing string field becomes null here, replacing the empty-string default. A
			// missing number becomes 0.
			m_SmileUniqueNo = root.optString("smileUniqueNo", null);
			m_ItemName = root.optString("itemName", null);
			m_PcName = root.optString("pcName", null);
			m_IconUrl = root.optString("iconUrl", null);
			m_DateStr = root.optString("dateStr", null);
			m_webPcNo = root.optString("webPcNo", null);
			m_Price = root.optInt("price", 0);

			// 在庫数
			m_StackCount = root.optInt("stackCount", 0);

			m_ItemQuality = root.optInt("itemQuality", 0);
			m_RenkinCount = root.optInt("renkinCount", 0);

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (RebootCheck()) {
			return;
		}

		// スライドメニューの初期化
		setSlideMenuEnabled(true);
		setBackEnabled(true);

		setContentView(R.layout.activity_momon_buy_history2);

		// とりあえず消しておく
		findViewById(R.id.LinearLayoutMain).setVisibility(View.INVISIBLE);

		// プッシュ通知を消す処理をする
		Data.SaveData data = GlobalData.inst().getData(GlobalData.inst().getMyWebPcNo());
		// The notification is cleared and the flag saved only when saved data exists for the
		// current character.
		if (data != null) {
			GCMUtil.clearPushOnSystem(this, 9);
			// 通知フラグを落とす
			data.m_push_momon = 0;
			GlobalData.inst().saveData(this, null);
		}

		getServerData();
	}

	@Override
	protected void onPullToRefresh() {
		// A refresh repeats the full request, which resets and rebuilds the list.
		getServerData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isRebootCheck()) {
			return;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// 戻るボタンを利用可能にする
		setBackEnabled(true);

		if (isRebootCheck()) {
			return;
		}
	}

}
