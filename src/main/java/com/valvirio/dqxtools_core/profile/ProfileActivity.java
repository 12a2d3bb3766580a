/*
 * Shows the player's character profile and mercenary stats after two chained HTTPS requests.
 * onCreate hides the main view, opens the tutorial and calls getServerData. That method fetches
 * "/profile/mercenary/" into m_Mercenary and, only when that succeeds, fetches "/profile/top/"
 * into GlobalData. createView then fills the screen from both sources and reveals it.
 * Pull-to-refresh reruns the same chain. With profileMode 1, createView also opens the shop, and
 * the click handlers open other screens behind the setClicked guard.
 */
package com.valvirio.dqxtools_core.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.login.LoginCharaSelectActivityMenu;
import com.valvirio.dqxtools_core.shop.ShopActivity;

import lib.view.UrlImageView;

import main.ApiRequest;
import main.Data;
import main.GlobalData;
import main.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends ActivityBase {
	/**
	 * Mercenary data from the latest successful mercenary request; read by createView for exp,
	 * fame, gold and orb values.
	 */
	private Data.Mercenary m_Mercenary = new Data.Mercenary();
	/**
	 * Launch mode from the "profileMode" extra; 0 unless the launcher set it.
	 */
	private int m_Mode = 0;

	static {
		ActivityBasea.a();
	}

	/**
	 * Call only after both requests have succeeded, since it reads the profile stored in
	 * GlobalData and the data in m_Mercenary.
	 */
	void createView() {
		Data.CharacterDetail detail = GlobalData.inst().getMyCharaProfile().m_Detail;

		// キャラアイコンを保存
		GlobalData.inst().setCharaIconUrl(this, detail.m_IconUrl);

		// キャラアイコン
		UrlImageView iconImage = (UrlImageView)findViewById(R.id.urlImageView1);
		iconImage.setUrlImage(detail.m_IconUrl);

		// 名前
		((TextView)this.findViewById(R.id.textView1)).setText(detail.m_CharacterName);

		// ユニークID
		((TextView)findViewById(R.id.textView2)).setText(getString(R.string.profile051, detail.m_SmileUniqueNo));

		// 職業
		((TextView)findViewById(R.id.textView3)).setText(getString(R.string.profile052, detail.m_Job));

		// Lv
		((TextView)findViewById(R.id.textView4)).setText(getString(R.string.profile053, detail.m_Lv));

		// Login ステータス
		int loginStatusImageId = R.drawable.img_offline;
		// Status 4 and any unlisted value keep the offline image; for example, 0 leaves
		// img_offline in place.
		switch (detail.m_LoginStatus) {
			case 1: loginStatusImageId = R.drawable.img_online; break;
			case 2: loginStatusImageId = R.drawable.img_nondisplay; break;
			case 3: loginStatusImageId = R.drawable.img_nondisplay_2; break;
			case 4: loginStatusImageId = R.drawable.img_offline; break;
		}
		((ImageView)findViewById(R.id.ImageViewLoginStatus)).setImageResource(loginStatusImageId);
				
		// Training mode swaps the label and shows training points with the stamp unit instead of
		// exp with the point unit.
		if (m_Mercenary.m_IsTrainingMode == true) {
			// 訓練モード中
			// 名称
			((TextView)findViewById(R.id.textView7)).setText(R.string.profile004);

			// 経験値
			((TextView)findViewById(R.id.textView8)).setText(getString(R.string.value_stamp, Util.convertToNumberFormat(m_Mercenary.m_TrainingPoint)));
		} else {
			// 名称
			((TextView)findViewById(R.id.textView7)).setText(R.string.profile003);

			// 経験値
			((TextView)findViewById(R.id.textView8)).setText(getString(R.string.value_point, Util.convertToNumberFormat(m_Mercenary.m_Exp)));
		}

		// 名声
		((TextView)findViewById(R.id.textView10)).setText(getString(R.string.value_point, Util.convertToNumberFormat(m_Mercenary.m_Fame)));

		// ゴールド
		((TextView)findViewById(R.id.textView12)).setText(getString(R.string.value_gold, Util.convertToNumberFormat(m_Mercenary.m_Gold)));

		// オーブ経験値
		if (m_Mercenary.m_IsTatsujin == true) {
			// 達人の場合のみ表示される
			findViewById(R.id.LinearLayoutOrbExp).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.TextViewOrbExp)).setText(getString(R.string.value_point, Util.convertToNumberFormat(m_Mercenary.m_TatsujinExp)));
		} else {
			findViewById(R.id.LinearLayoutOrbExp).setVisibility(ActivityBasea.C);
		}

		// メイン
		findViewById(R.id.PullToRefreshView).setVisibility(View.VISIBLE);

		// createView runs after every successful refresh, so in mode 1 the shop is opened each
		// time the view is rebuilt.
		if (m_Mode == 1) {
			// ショップ表示
			Intent intent = new Intent(this, ShopActivity.class);

			startActivityForResult(intent, 0);
		}
	}

	/**
	 * The nesting sets the order: profile top is requested only from inside the mercenary success
	 * callback. A mercenary error therefore leaves the screen as it was, which on first load is
	 * still hidden.
	 */
	protected void getServerData(boolean isFooterView) {
		// 傭兵情報の取得に成功した場合のみプロフィールTopを取得する
		if (m_Api != null) {
			m_Api.getHttps("/profile/mercenary/", false, new ApiRequest.OnApiJsonResult() {
				@Override
				public boolean onResult(int errorCode, JSONObject json) throws JSONException {
					// 成否に関わらず戻るボタン有効
					setBackEnabled(true);

					if (errorCode == 0) {
						// 傭兵情報を保存
						m_Mercenary.setData(json);

						// Checked again inside the callback because the first check ran before the
						// request was sent.
						if (m_Api != null) {
							// プロフィールTop
							m_Api.getHttps("/profile/top/", false, new ApiRequest.OnApiJsonResult() {
								@Override
								public boolean onResult(int errorCode, JSONObject json) throws JSONException {
									if (errorCode == 0) {
										// プロフィールを保存
										GlobalData.inst().setMyCharaProfileTop(json);

										// 画面を作成
										createView();
									}
									return true;
								}
							});
						}
					}
					return true;
				}
			});
		}
	}

	/**
	 * キャラ選択ボタンを押したときのリスナ
	 */
	public void onClickCharaChange(View view) {
		// クリックを無効にする
		if (setClicked(true) == false) {
			Intent intent = new Intent(this, LoginCharaSelectActivityMenu.class);
			// CLEAR_TOP with SINGLE_TOP reuses an existing character select activity in the task
			// and removes the activities above it, instead of stacking a new copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * 詳細ボタンを押したときのリスナ
	 */
	public void onClickDetail(View view) {
		// クリックを無効にする
		if (setClicked(true) == false) {
			startActivityForResult(new Intent(this, ProfileDetailActivity.class), 0);
		}
	}

	/**
	 * 傭兵ボタンを押したときのリスナ
	 */
	public void onClickMercenary(View view) {
		// クリックを無効にする
		if (setClicked(true) == false) {
			startActivityForResult(new Intent(this, ProfileMercenaryActivity.class), 0);
		}
	}

	/**
	 * 生成
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// リブートチェック
		if (RebootCheck() == true) {
			return;
		}

		// スライドメニュー許可
		setSlideMenuEnabled(true);

		// getInt returns 0 when "profileMode" is absent, so the shop is opened only on an explicit
		// 1.
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			m_Mode = bundle.getInt("profileMode");
		}

		setContentView(R.layout.activity_profile);

		// メイン
		findViewById(R.id.PullToRefreshView).setVisibility(View.INVISIBLE);

		// チュートリアル
		openTutorial();

		// サーバ通信
		getServerData(true);
	}

	/**
	 * Refresh repeats the same two-request chain, passing false instead of the true used on
	 * create.
	 */
	protected void onPullToRefresh() {
		getServerData(false);
	}

	protected void onStart() {
		super.onStart();

		// リブートチェック
		if (isRebootCheck() == true) {
			return;
		}
	}
}
