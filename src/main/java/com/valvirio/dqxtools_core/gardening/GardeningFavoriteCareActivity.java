/*
 * Lets the user spend gems to water or fertilize the gardens of bookmarked characters in one
 * request. onCreate reads the mode and the favorite list JSON from the intent extras.
 * setFavoriteView keeps only the entries whose waterStatus reaches the mode's threshold, and
 * builds one row per kept entry while filling m_WebPcNoList and m_FavoriteNum. onClickWatering
 * charges the per-character rate times m_FavoriteNum: it checks the gem balance, asks for
 * confirmation, posts the joined webPcNo list to the server and reports successes or failures
 * before finishing with RESULT_OK.
 */
package com.valvirio.dqxtools_core.gardening;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;

import java.util.ArrayList;
import java.util.List;

import lib.view.FlowerButtonWithWatering;
import lib.view.UrlImageView;

import main.ApiRequest;
import main.Data;
import main.GlobalData;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// おきにいりのお世話
public class GardeningFavoriteCareActivity extends ActivityBase {

	/**
	 * Expected to be "normal", "rare" or "bud", which choose the rate key, row threshold, button
	 * icon and server mode number; any other value, including "none" when the extra is missing,
	 * matches no branch, so no rows are shown and the cost is zero.
	 */
	private String			m_Mode = "";
	/**
	 * Taken from "infoList" in the "favoritelist" extra; stays null when the extras are absent,
	 * the key is missing or parsing fails.
	 */
	private JSONArray		m_FavoriteList = null;
	/**
	 * Count of rows actually shown, set only when at least one entry qualifies; it multiplies the
	 * per-character rate and is compared with the failList length.
	 */
	private int				m_FavoriteNum = 0;
	/**
	 * webPcNo of each shown row in display order, later joined with commas for the request.
	 */
	private List<String>	m_WebPcNoList = new ArrayList<String>();

	static {
		ActivityBasea.a();
	}
	
	@SuppressLint("InflateParams")
	protected void addTable(ViewGroup root, JSONObject json) {
		// This CharacterDetail is used only for the two icon visibility checks below and is not
		// kept after the method returns.
		Data.CharacterDetail character = new Data.CharacterDetail();
		character.m_CharacterName = json.optString("characterName");
		character.m_WebPcNo = json.optString("webPcNo");
		character.m_IsOwnFirm = json.optBoolean("isOwnFirm", false);
		character.m_WaterStatus = json.optInt("waterStatus");
		
		// Inflated with no parent and attached to root by addView at the end of the method.
		View table_layout = LayoutInflater.from(this).inflate(R.layout.table_gardening_favorite_care, null);
		UrlImageView image = (UrlImageView)table_layout.findViewById(R.id.urlImageViewFace);
		image.setUrlImage(json.optString("iconUrl"));

		// INVISIBLE rather than GONE keeps the icon's space, so rows with and without the icon
		// keep the same layout.
		if (character.m_IsOwnFirm) {
			table_layout.findViewById(R.id.ImageViewFirm).setVisibility(View.VISIBLE);
		} else {
			table_layout.findViewById(R.id.ImageViewFirm).setVisibility(View.INVISIBLE);
		}
		// Any positive waterStatus shows the watering icon.
		if (character.m_WaterStatus > 0) {
			table_layout.findViewById(R.id.ImageViewWatering).setVisibility(View.VISIBLE);
		} else {
			table_layout.findViewById(R.id.ImageViewWatering).setVisibility(View.INVISIBLE);
		}
		
		TextView tv;
		tv = (TextView)table_layout.findViewById(R.id.textViewName);
		tv.setText(json.optString("characterName"));
		tv = (TextView)table_layout.findViewById(R.id.textViewId);
		tv.setText(getString(R.string.friend051, json.optString("smileUniqueNo")));
		
		root.addView(table_layout);
	}
	
	public void onClickWatering(View view) {

		String message_gentle = "";
		int particular_watering_num = 0;
		if (m_Mode.equals("normal")) {
			message_gentle = getString(R.string.gardening169);
			// 必要なドラゴンはーとを取得
			particular_watering_num = GlobalData.inst().getConsumeRate("gardeningNormalWaterFriends");
		} else if (m_Mode.equals("rare")) {
			message_gentle = getString(R.string.gardening097);
			// 必要なドラゴンはーとを取得
			particular_watering_num = GlobalData.inst().getConsumeRate("gardeningWaterFriends");
		} else if (m_Mode.equals("bud")) {
			message_gentle = getString(R.string.gardening098);
			// 必要なドラゴンはーとを取得
			particular_watering_num = GlobalData.inst().getConsumeRate("gardeningFertilizerFriends");
		}

		// Total cost is rate × shown rows, e.g. rate 5 with 3 rows checks 15; on shortage the
		// dialog shows that total and the method returns before any confirmation.
		if (GlobalData.inst().isConsumeGem(particular_watering_num * m_FavoriteNum) == false) {
			// ドラゴンはーとが不足していた場合はダイアログを出す
			String error_message = getString(R.string.gardening106, particular_watering_num * m_FavoriteNum);
			RoxanneDialog.showShortageGem(this, error_message);
			return;
		}

		// The message carries the per-character rate, while setGemText below shows the total.
		String confom_message = getString(R.string.gardening165, message_gentle, particular_watering_num);
		new RoxanneDialog.Builder(this)
		.setLayoutID(R.layout.dialog_roxanne_with_gem)
		.setMessage(confom_message)
		.setGemText(particular_watering_num * m_FavoriteNum)
		.setPositiveButton(R.string.gardening110, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// Server mode numbers: normal 3, rare 1, bud 2; an unknown mode sends 0.
				int mode = 0;
				if (m_Mode.equals("normal")) {
					mode = 3;
				} else if (m_Mode.equals("rare")) {
					mode = 1;
				} else if (m_Mode.equals("bud")) {
					mode = 2;
				}

				// web_pc_no_list を生成
				String web_pc_no_list = "";
				// Joins e.g. ["a","b","c"] into "a,b,c"; an empty list gives "".
				int web_pc_no_size = m_WebPcNoList.size();
				for (int ii = 0; ii < web_pc_no_size; ii++) {
					if (ii == 0) {
						web_pc_no_list = m_WebPcNoList.get(ii);
					} else {
						web_pc_no_list += "," + m_WebPcNoList.get(ii);
					}
				}

				m_Api.postHttps("/housing/bookmarkgardening/",  false, new ApiRequest.OnApiJsonResult() {
					@Override
					public boolean onResult(int result, JSONObject json) throws JSONException {
						try {
							String effect_name = "";
							int dragon_heart_num = 0;
							// The effect name and rate are looked up again here for the result
							// message.
							if (m_Mode.equals("normal")) {
								effect_name = getString(R.string.gardening169);
								// 必要なドラゴンはーとを取得
								dragon_heart_num = GlobalData.inst().getConsumeRate("gardeningNormalWaterFriends");
							} else if (m_Mode.equals("rare")) {
								effect_name = getString(R.string.gardening097);
								// 必要なドラゴンはーとを取得
								dragon_heart_num = GlobalData.inst().getConsumeRate("gardeningWaterFriends");
							} else if (m_Mode.equals("bud")) {
								effect_name = getString(R.string.gardening098);
								// 必要なドラゴンはーとを取得
								dragon_heart_num = GlobalData.inst().getConsumeRate("gardeningFertilizerFriends");
							}

							// 0 is success and 11001 is a gem shortage; any other result gets no
							// dialog from this callback.
							if (result == 0) {

								// failList キーを安全に取得
								JSONArray fail_list = null;
								// failList is optional; without it the failure count stays 0 and
								// every target counts as a success.
								if (json.has("failList")) {
									fail_list = json.getJSONArray("failList");
								}

								int fail_list_size = 0;
								if (fail_list != null) {
									fail_list_size = fail_list.length();
									// Only when every target failed: a sad dialog, no purchase
									// record, and the activity still finishes with RESULT_OK.
									if (fail_list_size == m_FavoriteNum) {
										// 全員失敗した場合
										new RoxanneDialog.Builder(GardeningFavoriteCareActivity.this)
										.setEmotion(RoxanneDialog.Emotion.SAD)
										.setMessage(R.string.gardening163)
										.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface arg0, int arg1) {
												setResult(RESULT_OK);
												finish();
											}
										}).show();
										return true;
									}
								}

								// 購入情報の記録
								GlobalData.inst().setPurchaseJson(json);

								// Cost and count use successes only, e.g. rate 5, 4 targets and 1
								// failure give 15 and 3.
								String message = getString(R.string.gardening157, effect_name, dragon_heart_num * (m_FavoriteNum - fail_list_size), m_FavoriteNum - fail_list_size);
								new RoxanneDialog.Builder(GardeningFavoriteCareActivity.this)
								.setMessage(message)
								.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0, int arg1) {
										// updateHeader runs on this success path but not on the
										// all-failed path.
										updateHeader();
										setResult(RESULT_OK);
										finish();
									}
								}).show();

							} else if (result == 11001) {
								// On shortage the activity stays open and the dialog shows the
								// full total for all targets.
								String error_message = getString(R.string.gardening106, dragon_heart_num * m_FavoriteNum);
								RoxanneDialog.showShortageGem(GardeningFavoriteCareActivity.this, error_message);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return true;
					}
				}, "mode=" + mode, "webpcnos=" + web_pc_no_list);
			}
		})
		.setNegativeButton(R.string.dialog_cancel, null)
		.show();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When RebootCheck returns true, the method returns before any layout is set.
		if (RebootCheck()) {return;}

	    setBackEnabled(true);

	    // 引数からモード取得
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			try {
				m_Mode = extras.getString("mode");
				// JSON解析
				String favorite_list = extras.getString("favoritelist");
				JSONObject json = new JSONObject(favorite_list);
				if (json.has("infoList")) {
					m_FavoriteList = json.getJSONArray("infoList");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (m_Mode == null) {
			m_Mode = "none";
		}

		// コンテントビューを設定
		setContentView(R.layout.activity_gardening_favorite_care);

		// 表示制御
		findViewById(R.id.MainView).setVisibility(View.GONE);
		findViewById(R.id.textViewMessage).setVisibility(View.GONE);
		findViewById(R.id.LinearLayout1).setVisibility(View.GONE);
		findViewById(R.id.textViewNone).setVisibility(View.GONE);
		findViewById(R.id.ButtonWatering).setEnabled(false);
		
		// 表示更新
		setFavoriteView();

	}

	@Override
	protected void onStart() {
		super.onStart();
		if (isRebootCheck()) {}
	}
	
	protected void setFavoriteView() {
		ViewGroup root_layout = (ViewGroup)findViewById(R.id.LinearLayout1);
		// Only the row views are cleared; m_WebPcNoList keeps its entries and is appended to
		// below.
		root_layout.removeAllViews();

		int favorite_count = 0;
		JSONObject favorite_info;
		int list_size = m_FavoriteList.length();
		for (int ii = 0; ii < list_size; ii++) {
			try {
				boolean addflag = false;
				favorite_info = m_FavoriteList.getJSONObject(ii);
				int water_status = favorite_info.optInt("waterStatus");
				// Thresholds: normal needs waterStatus ≥ 4, rare ≥ 5, bud ≥ 6, e.g. status 5
				// qualifies for normal and rare but not bud.
				if (m_Mode.equals("normal")) {
					if (water_status >= 4) {
						addflag = true;
					}
				} else if (m_Mode.equals("rare")) {
					if (water_status >= 5) {
						addflag = true;
					}
				} else if (m_Mode.equals("bud")) {
					if (water_status >= 6) {
						addflag = true;
					}
				}
				if (addflag) {
					m_WebPcNoList.add(favorite_info.optString("webPcNo"));
					addTable(root_layout, favorite_info);
					favorite_count++;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		if (favorite_count > 0) {

			Util.setStripeBackground(root_layout);

			findViewById(R.id.Footer).setVisibility(View.VISIBLE);
			root_layout.setVisibility(View.VISIBLE);

			// メッセージの設定
			TextView tv = (TextView)findViewById(R.id.textViewMessage);
			String message = "";
			// ボタンの設定
			FlowerButtonWithWatering btn = (FlowerButtonWithWatering)findViewById(R.id.ButtonWatering);

			if (m_Mode.equals("normal")) {
				message = getString(R.string.gardening169);
				tv.setText(getString(R.string.gardening099, message));
				btn.setImageResourceId(R.drawable.btn_icon_watering);
			} else if (m_Mode.equals("rare")) {
				message = getString(R.string.gardening097);
				tv.setText(getString(R.string.gardening099, message));
				btn.setImageResourceId(R.drawable.btn_icon_watering_rare);
			} else if (m_Mode.equals("bud")) {
				message = getString(R.string.gardening098);
				tv.setText(getString(R.string.gardening099, message));
				btn.setImageResourceId(R.drawable.btn_icon_watering_bud);
			}

			// スタンダードサイズのとき文字サイズを小さくする
			if (Util.isStandardDisplay(getWindowManager())) {
				tv.setTextSize(12.0f);
			}
			tv.setVisibility(View.VISIBLE);

			btn.setEnabled(true);

			m_FavoriteNum = favorite_count;


		} else {
			// 対象者０の場合
			String message = getString(R.string.gardening094);
			TextView tv = (TextView)findViewById(R.id.textViewNone);
			tv.setText(message);
			findViewById(R.id.textViewNone).setVisibility(View.VISIBLE);
		}

		// MainView is shown in both the populated and the empty case.
		findViewById(R.id.MainView).setVisibility(View.VISIBLE);

	}

}
