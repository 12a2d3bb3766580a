/*
 * Fetches one page of housing entries for either the player's friends or team members, and lists
 * each entry as a tappable row that opens that player's bazaar list. onCreate reads the mode
 * extra, hides the main view and calls getServerData. The getServerData callback fills
 * m_MomonBazaarDataList and then calls createView, which rebuilds the rows through addTable.
 * m_Mode must be set before getServerData and createView run, because both branch on it. The list
 * is cleared before each request, so it holds only the latest page's entries, and each row carries
 * its entry as the view tag for onClickSelect.
 */
package com.valvirio.dqxtools_core.momon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;

import java.util.ArrayList;

import lib.view.UrlImageView;

import main.ApiRequest;
import main.GlobalData;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * もんばんPCリスト.
 */
public class MomonPCListActivity extends ActivityBase {
	/**
	 * Any value other than "friend" chooses the team-member URL, the title and the empty-list
	 * text.
	 */
	String m_Mode; // ビュー画面モード（friend: フレンドリスト、それ以外: チームメンバーリスト）
	/**
	 * Passed as the page segment of the request path, so page 0 in friend mode requests
	 * /housing/friends/0.
	 */
	int m_CurrentPage = 0; // 現在のページ数
	boolean m_IsLastPage = false; // 最終ページ判定

	ArrayList<MomonBazaarData> m_MomonBazaarDataList = new ArrayList<MomonBazaarData>(); // バザーデータリスト
	/**
	 * Appended after the momon111 text in the description, which is shown only when the list is
	 * non-empty.
	 */
	String m_LastUpdatedDate;

	static {
		ActivityBasea.a();
	}

	/**
	 * ビュー構築.
	 */
	private void createView() {
		// 画面を落としておく
		findViewById(R.id.MainView).setVisibility(View.INVISIBLE);

		int cnt = m_MomonBazaarDataList.size();

		// タイトル設定
		TextView title = (TextView) findViewById(R.id.TextViewTitle);

		if (m_Mode.equals("friend"))
			title.setText(String.format(getString(R.string.momon110), GlobalData
					.inst().getMyCharacterName()));
		else
			title.setText(String.format(getString(R.string.momon115), GlobalData
					.inst().getMyCharacterName()));

		TextView description = (TextView) findViewById(R.id.TextViewDescription);

		// リスト部分
		LinearLayout layout = (LinearLayout) findViewById(R.id.LinearLayoutPCTable);
		// エンプティ
		TextView empty = (TextView) findViewById(R.id.TextViewEmpty);

		// A non-empty list shows the description and rows and hides the empty text. An empty list,
		// including one left empty by a missing infoList, does the reverse and shows a
		// mode-specific message.
		if (cnt != 0) {
			description.setVisibility(View.VISIBLE);
			layout.setVisibility(View.VISIBLE);
			empty.setVisibility(View.GONE);

			// 説明文作成
			String s = getString(R.string.momon111) + m_LastUpdatedDate;
			description.setText(s);

			// テーブル追加
			layout.removeAllViews();
			for (int i = 0; i < cnt; i++) {
				MomonBazaarData d = m_MomonBazaarDataList.get(i);
				addTable(layout, d);
			}
			// Applied after every row is added, so the striping covers the final set of rows.
			Util.setStripeBackground(layout, 0, true);
		} else {
			description.setVisibility(View.GONE);
			layout.setVisibility(View.GONE);
			empty.setVisibility(View.VISIBLE);

			if (m_Mode.equals("friend"))
				empty.setText(getString(R.string.momon116));
			else
				empty.setText(getString(R.string.momon117));
		}

		// 画面表示
		findViewById(R.id.MainView).setVisibility(View.VISIBLE);
	}

	/**
	 * テーブルレイアウト追加.
	 * 
	 * @param layout
	 *            追加レイアウト
	 * @param data
	 *            表示データ
	 */
	private void addTable(LinearLayout layout, MomonBazaarData data) {
		View view = getLayoutInflater().inflate(R.layout.table_momon_pc_bazaar_data,
				null);
		// The tag carries the whole entry, so onClickSelect can read m_WebPCNo from the tapped
		// row.
		view.setTag(data);

		UrlImageView icon = (UrlImageView) view.findViewById(R.id.UrlImageViewIcon);
		icon.setUrlImage(data.m_IconUrl);

		TextView h_name = (TextView) view.findViewById(R.id.TextViewHouseName);
		h_name.setText(data.m_HouseName);

		TextView s_name = (TextView) view.findViewById(R.id.TextViewStageName);
		// The stage name and the two address numbers fill the momon072 format, in that order.
		s_name.setText(String.format(getString(R.string.momon072),
				data.m_StageName, data.m_AddressNum1, data.m_AddressNum2));

		TextView theme = (TextView) view.findViewById(R.id.TextViewTheme);
		theme.setText(String.format(getString(R.string.momon114),
				data.m_WelcomeTypeName));

		TextView memo = (TextView) view.findViewById(R.id.TextViewMemoFriend);
		Util.setMemoText(memo, data.m_Memo);

		layout.addView(view);
	}

	/**
	 * バザーサーバーデータ取得.
	 * 
	 * @param page
	 *            ページ指定 (0〜）
	 */
	private void getServerData(int page) {
		String url = null;
		if (m_Mode.equals("friend"))
			url = "/housing/friends/" + page;
		else
			url = "/housing/teammembers/" + page;

		// Cleared before the request, so the callback's additions form the list for this page
		// only.
		m_MomonBazaarDataList.clear();

		m_Api.getHttps(url, false, new ApiRequest.OnApiJsonResult() {
			@Override
			public boolean onResult(int code, JSONObject root) throws JSONException {
				switch (code) {
				case 0:
					JSONArray infoList = root.optJSONArray("infoList");
					// A missing infoList skips the loop and leaves the list empty, and createView
					// then shows the empty message.
					for (int i = 0; infoList != null && i < infoList.length(); i++) {
						MomonBazaarData d = new MomonBazaarData();
						d.setData(infoList.getJSONObject(i));
						m_MomonBazaarDataList.add(d);
					}
					createView();
					return true;

				// A non-zero code returns without building the view, so the main view stays hidden
				// as onCreate left it.
				default:
					return true;
				}
			}
		});
	}

	/**
	 * テーブル選択.
	 * 
	 * @param view
	 *            テーブル上View
	 */
	public void onClickSelect(View view) {
		// The action runs only when setClicked(true) returns false. The flag is reset after the
		// list activity starts, so later taps still work.
		if (!setClicked(true)) {
			// タグから情報取得
			MomonBazaarData data = (MomonBazaarData) view.getTag();
			// まずは対象プレイヤーID
			String selectedWebPcNo = data.m_WebPCNo;

			Intent intent = new Intent(this, MomonBazaarListActivity.class);
			// Opens the bazaar list in by_pc mode for the selected player's WebPCNo.
			intent.putExtra("mode", "by_pc");
			intent.putExtra("WebPCNo", selectedWebPcNo);
			startActivityForResult(intent, 0);

			setClicked(false);
		}
	}

	/* 標準オーバーライド */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When RebootCheck returns true, the rest of setup is skipped, including the layout and
		// the request.
		if (RebootCheck()) {
			return;
		}

		// スライドメニューの初期化
		setSlideMenuEnabled(true);

		// 戻るボタンを利用可能にする
		setBackEnabled(true);

		openTutorial();

		// インテントから飛んでくる情報を取得
		Bundle extras = getIntent().getExtras();
		m_Mode = extras.getString("mode");

		setContentView(R.layout.activity_momon_pc_list);

		// 画面を落としておく
		findViewById(R.id.MainView).setVisibility(View.GONE);

		// サーバーデータ取得（実画面構築もここ）
		getServerData(m_CurrentPage);
		return;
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
