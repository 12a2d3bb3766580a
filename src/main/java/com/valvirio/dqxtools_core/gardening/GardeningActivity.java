/*
 * Shows one gardening plot and lets the user water, plant, harvest or reset it, or open the member
 * lists. The plot is the user's own when no webPcNo extra is passed, or another character's when
 * one is. onCreate reads the intent extras and hides the content. getServerData then fetches the
 * housing JSON into m_GardenData, and createView rebuilds every label, image, button and menu from
 * it, so the view can be redrawn any number of times. A watering tap goes through
 * onClickWateringCheck, onClickWatering and optional confirmation dialogs before doWatering calls
 * the API. The garden is then fetched again and a result message is chosen from the new flower
 * status.
 */
package com.valvirio.dqxtools_core.gardening;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.ErrorDialog;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;

import lib.Sys;
import lib.view.FlowerButtonWithGem;
import lib.view.FlowerButtonWithLeftArrow;
import lib.view.UrlImageView;

import main.ApiRequest;
import main.Data;
import main.GCMUtil;
import main.GlobalData;
import main.SysData;
import main.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ガーデニング画面
 */
public class GardeningActivity extends ActivityBase {
	//------------------------------------------------------------------------------------------------
	// 定数宣言
	//------------------------------------------------------------------------------------------------
	private final static int REQUEST_CODE_MEMBER = 1;
	/**
	 * Request codes passed to startActivityForResult; onActivityResult only scrolls after a member
	 * screen, but refetches the garden after the seed or harvest screens.
	 */
	private final static int REQUEST_CODE_SEED = 2;
	private final static int REQUEST_CODE_HARVEST = 3;
	/**
	 * Water types are sent as a path segment of the watering API and also select the texts and gem
	 * rates; the text lookups treat any value other than rare or bud as normal water.
	 */
	private static final int WATER_TYPE_RARE = 1;
	private static final int WATER_TYPE_BUD = 2;
	private static final int WATER_TYPE_NORMAL = 3;

	//------------------------------------------------------------------------------------------------
	// インスタンス宣言
	//------------------------------------------------------------------------------------------------
	private String m_Mode = "";
	/**
	 * Null means the user's own garden; a value selects another character's garden and switches
	 * API paths, gem-rate keys, texts and visible controls throughout this class.
	 */
	private String m_WebPcNo = null;
	private String m_CharacterName = null;
	/**
	 * Holds the latest server reply; it stays null until the first reply arrives, which is what
	 * onResume tests to decide whether to fetch.
	 */
	private Data.GardenData m_GardenData = null;

	/**
	 * Address parts taken from the intent extras; each non-null one replaces the matching server
	 * value when createView builds the address text.
	 */
	private String m_StageName = null;
	private String m_TyoumeName = null;
	private String m_BanchiName = null;

	/**
	 * Reset and set again by every getGardenStatusTextId call, then read by createView to hide the
	 * scarecrow image.
	 */
	private boolean m_IsNotHaveGarden = false;
	private boolean m_IsNotHaveHouse = false;

	static {
		ActivityBasea.a();
	}

// //////////////////////////////////////////////////////////////////////////////////////////////////
// protected メソッド
// //////////////////////////////////////////////////////////////////////////////////////////////////
	//-----------------------------------------------------------------------------------------------
	// メニュー追加
	//-----------------------------------------------------------------------------------------------
	void addMenu(TableLayout tl, String text, String mode) {
		// Each row carries its mode string as the view tag, which onClickSelect later forwards to
		// the member screen as the mode extra.
		View v = getLayoutInflater().inflate(R.layout.table_gardening_txtx, null);
		v.setTag(mode);
		((TextView) v.findViewById(R.id.textView1)).setText(text);
		tl.addView(v);
	}

	//-----------------------------------------------------------------------------------------------
	// 画面作成後の情報取得（完了後、一定の処理をさせる）
	//-----------------------------------------------------------------------------------------------
	protected interface OnCreateViewFinish{
		/**
		 * Called by createView once the whole view has been rebuilt, so doWatering can show its
		 * result message only after fresh data is on screen.
		 */
		public abstract void onFinishResult();
	}

	//-----------------------------------------------------------------------------------------------
	// ビューの作成
	//-----------------------------------------------------------------------------------------------
	void createView(final OnCreateViewFinish onCreateViewFinish) {
		// The content is hidden in onCreate until data arrives, so it is made visible here on
		// every rebuild.
		findViewById(R.id.PullToRefreshView).setVisibility(View.VISIBLE);
		openTutorial();
		{
			// For the own garden a fixed label is formatted in place of m_CharacterName.
			String name = getString(R.string.gardening060, m_WebPcNo == null ? "自分":  m_CharacterName);
			((TextView) findViewById(R.id.TextView01)).setText(name);
		}
		{
			// 住所表記
			String textHouseAdColon = "";

			// Extras win over server values: if the stageName extra is "X", X is shown even when
			// the server sent a different stage.
			String stageName = m_GardenData.m_StageName;
			if (null != m_StageName)    stageName = m_StageName;

			String tyoumeName = m_GardenData.m_TyoumeName;
			if (null != m_TyoumeName)   tyoumeName = m_TyoumeName;

			String banchiName = m_GardenData.m_BanchiName;
			if (null != m_BanchiName)   banchiName = m_BanchiName;

			// Two marker stage values pick the layout: "--" shows the no-house text plus the
			// caution line, and "---" shows the no-address text. Any other value is shown as the
			// stage, a newline, then tyoumeName and banchiName joined by a full-width space.
			if (stageName.equals("--")) {
				// マイハウス持ってない場合
				textHouseAdColon = getString(R.string.gardening071);
				((TextView) findViewById(R.id.TextViewCaution)).setText(R.string.gardening072);
				findViewById(R.id.TextViewCaution).setVisibility(View.VISIBLE);
			} else if (stageName.equals("---")) {
				// 住所が無い場合
				textHouseAdColon = getString(R.string.gardening070);
				findViewById(R.id.TextViewCaution).setVisibility(View.GONE);
			} else {
				textHouseAdColon = 	stageName + "\n" + tyoumeName
						+ "　" + banchiName;
				findViewById(R.id.TextViewCaution).setVisibility(View.GONE);
			}

			((TextView) findViewById(R.id.TextViewHouseAddress)).setText(textHouseAdColon);
		}


		// 種
		if (m_GardenData.m_SeedName.length() > 0) {
			// An empty seed name means nothing is planted, so the icon is hidden and a fixed text
			// replaces the name.
			findViewById(R.id.urlImageSeed).setVisibility(View.VISIBLE);
			((UrlImageView) findViewById(R.id.urlImageSeed)).setUrlImage(m_GardenData.m_SeedIconUrl);
			((TextView) findViewById(R.id.TextViewSeedName)).setText(m_GardenData.m_SeedName);
		} else {
			findViewById(R.id.urlImageSeed).setVisibility(View.GONE);
			((TextView) findViewById(R.id.TextViewSeedName)).setText(R.string.gardening062);
		}

		// Must run before the flag check below, because this call resets and sets
		// m_IsNotHaveGarden and m_IsNotHaveHouse. A result of 0, for a status with no text, leaves
		// the status label empty.
		int textID = getGardenStatusTextId();
		String text = "";
		if (textID > 0) {
			// m_CharacterName is passed as the format argument to whichever status string was
			// chosen.
			text = getString(textID, m_CharacterName);
		}
		if (m_WebPcNo == null) {
			int flowerStatus = m_GardenData.m_FlowerStatus;
		}
		((TextView) findViewById(R.id.TextViewGardenStatus)).setText(text);

		// Without a house, or without management rights, the scarecrow is made invisible and the
		// angel image is left as it was. Otherwise the angel appears only when m_FlowerBonus is
		// exactly 1.
		if ( m_IsNotHaveGarden || m_IsNotHaveHouse ) {
			// かかしは無い
			findViewById(R.id.urlImageKakashi).setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.urlImageKakashi).setVisibility(View.VISIBLE);
			{
				// isDispWarning selects the alternate scarecrow icon; the same flag switches the
				// status texts and triggers the warning before rare or bud watering.
				if (m_GardenData.isDispWarning()) {
					((UrlImageView) findViewById(R.id.urlImageKakashi)).setUrlImage(m_GardenData.m_IconUrlKira);
				} else {
					((UrlImageView) findViewById(R.id.urlImageKakashi)).setUrlImage(m_GardenData.m_IconUrl);
				}
			}
			// 天使
			if (m_GardenData.m_FlowerBonus == 1) {
				findViewById(R.id.urlImageAngel).setVisibility(View.VISIBLE);
				((UrlImageView) findViewById(R.id.urlImageAngel)).setUrlImage( m_GardenData.m_FlowerAngelsIconUrl);
			} else {
				findViewById(R.id.urlImageAngel).setVisibility(View.GONE);
			}
		}

		// ボタン
		findViewById(R.id.ButtonNormal).setVisibility(View.GONE);
		findViewById(R.id.ButtonRare).setVisibility(View.GONE);
		findViewById(R.id.ButtonBud).setVisibility(View.GONE);
		findViewById(R.id.ButtonPlant).setVisibility(View.GONE);
		findViewById(R.id.ButtonHarvest).setVisibility(View.GONE);
		findViewById(R.id.ButtonReset).setVisibility(View.GONE);
		findViewById(R.id.ButtonHistory).setVisibility(View.GONE);

		{ //水やり
			// Watering is offered only for statuses 1 to 6, and each button is enabled only while
			// its counter is 0. For example, m_RareWater 1 greys out the rare button but leaves
			// normal and bud usable.
			switch (m_GardenData.m_FlowerStatus) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
					findViewById(R.id.ButtonNormal).setVisibility(View.VISIBLE);
					findViewById(R.id.ButtonRare).setVisibility(View.VISIBLE);
					findViewById(R.id.ButtonBud).setVisibility(View.VISIBLE);
					findViewById(R.id.ButtonNormal).setEnabled(m_GardenData.m_NormalWater == 0);
					findViewById(R.id.ButtonRare).setEnabled(m_GardenData.m_RareWater == 0);
					findViewById(R.id.ButtonBud).setEnabled(m_GardenData.m_BudWater == 0);
					break;
			}
		}

		// 自分の畑のみ
		if (m_WebPcNo == null) {
			if (m_GardenData.m_IsOwnFirm) {
				// Status 0 or 9 allows planting, 8 allows harvesting and 7 allows resetting;
				// statuses 1 to 6 reveal none of these buttons.
				switch (m_GardenData.m_FlowerStatus) {
					case 0:
					case 9: // 枯れた
						findViewById(R.id.ButtonPlant).setVisibility(View.VISIBLE);
						break;
					case 8: // 収穫可能
						findViewById(R.id.ButtonHarvest).setVisibility(View.VISIBLE);
						break;
					case 7: // 萎れている
						findViewById(R.id.ButtonReset).setVisibility(View.VISIBLE);
						break;
				}
				findViewById(R.id.ButtonHistory).setVisibility(View.VISIBLE);

				//enable
				findViewById(R.id.ButtonHistory).setEnabled(m_GardenData.m_IsOwnFirm);
			}

			//メニュー
			TableLayout table = (TableLayout) findViewById(R.id.TableLayout1);
			// Rows are cleared first because createView runs again on every refresh and would
			// otherwise append duplicate menu entries.
			table.removeAllViews();
			addMenu(table, getString( R.string.gardening078), "favorite" );
			addMenu(table, getString( R.string.gardening073), "friend" );
			addMenu(table, getString( R.string.gardening074), "team" );

			// The neighbours row needs a house; the other three rows are always added.
			if (m_GardenData.m_IsHaveHouse) {
				// IsHouse
				addMenu(table, getString(R.string.gardening075), "neighbers" );
			}
			Util.setStripeBackground(table);
		} else {
			// Another character's garden swaps the own-garden block for the Home and Back buttons,
			// which onCreate had hidden.
			findViewById(R.id.ButtonHome).setVisibility(View.VISIBLE);
			findViewById(R.id.ButtonBack).setVisibility(View.VISIBLE);
			findViewById(R.id.LayoutOwn).setVisibility(View.GONE);
		}

		// The callback runs last, after every view reflects the new data.
		if (onCreateViewFinish != null) {
			onCreateViewFinish.onFinishResult();
		}
	}

	//-----------------------------------------------------------------------------------------------
	// 水やり処理実行
	//-----------------------------------------------------------------------------------------------
	protected void doWatering(final int type, final int value) {
		// The path carries the water type, and for another character also its webPcNo. For
		// example, rare water requests /housing/gardening/1/ on the own garden and
		// /housing/gardening/123/1/ for webPcNo 123.
		String api = m_WebPcNo == null ? "/housing/gardening/" + type + "/"
									   : "/housing/gardening/" + m_WebPcNo +  "/" + type + "/";

		m_Api.getHttps(api, false,  new ApiRequest.OnApiJsonResult() {
			@Override
			public boolean onResult(final int result, JSONObject json) {
				boolean removeProgress = false;
				// Only result 0 stores the response as purchase data and redraws the header, and
				// this happens before the switch below handles the message.
				if (result == 0) {
					// ジェムが消費される
					GlobalData.inst().setPurchaseJson(json);
					updateHeader();
				}
				// Result 0 falls through into 12004 and 12002, so all three refetch the garden and
				// then show a message. 11001 shows the gem-shortage dialog, and any other code
				// returns true.
				switch (result) {
					case 0 :
						// データを再読み込みする
					case 12004:
					case 12002:
					{
						getServerData(new OnCreateViewFinish() {
							@Override
							public void onFinishResult() {

								// This runs after getServerData has replaced m_GardenData, so the
								// own-garden text is picked from the status after watering. On
								// another garden only the water type matters, and 12002 and 12004
								// get fixed texts.
								int afterWatering ;
								if (result ==  0 ) {
									afterWatering = m_WebPcNo == null ? getAfterWateringTextId(type) 
																	  :
										(type == WATER_TYPE_RARE) ?  R.string.gardening125 :
										(type == WATER_TYPE_BUD)  ?  R.string.gardening126 :
																	 R.string.gardening128
										   ;
								} else{
									afterWatering = result == 12002 ? R.string.gardening131 : R.string.gardening107;
								}

								new RoxanneDialog.Builder(GardeningActivity.this)
										.setMessage(afterWatering)
										.setPositiveButton(R.string.dialog_ok, null).show();
							}
						});
						break;
					}
				    case 11001 :{
						// ジェム不足
						String errorMessage = String.format(ErrorDialog.getText( GardeningActivity.this, result), value);
						RoxanneDialog.showShortageGem(GardeningActivity.this, errorMessage);
				    }
					break;
				    default:
						removeProgress = true;
						break;
				}
				// Handled codes return false and unknown ones true; the boolean is handed back to
				// m_Api.
				return removeProgress;
			}
		});
	}

	//-----------------------------------------------------------------------------------------------
	// 水やり後のテキストを返す
	//-----------------------------------------------------------------------------------------------
	protected int getAfterWateringTextId(int type) {
		// Statuses 8 and 5 share a text through fall-through. Status 7 matches no case in any
		// branch, so 0 is returned for it.
		int titleId = 0;
		// Without management rights every water type yields gardening107, the same text doWatering
		// uses for result 12004.
		if (m_GardenData.m_IsOwnFirm) {
			if (type == WATER_TYPE_RARE) {
				switch (m_GardenData.m_FlowerStatus) {
					case 0:			titleId = R.string.gardening104; break;
					case 8:		// 収穫
					case 5:			titleId = R.string.gardening119; break;
					case 4:			titleId = R.string.gardening117; break;
					case 3:			titleId = R.string.gardening117; break;
					case 2:			titleId = R.string.gardening117; break;
					case 1:			titleId = R.string.gardening117; break;

					case 6:			titleId = R.string.gardening123; break;

					case 9:			titleId = R.string.gardening105; break; // 枯れた
				}
			} else if (type == WATER_TYPE_BUD) {
				switch (m_GardenData.m_FlowerStatus) {
					case 0:			titleId = R.string.gardening104; break;
					case 8:		// 収穫
					case 5:			titleId = R.string.gardening121; break;
					case 4:			titleId = R.string.gardening120; break;
					case 3:			titleId = R.string.gardening118; break;
					case 2:			titleId = R.string.gardening118; break;
					case 1:			titleId = R.string.gardening118; break;

					case 6:			titleId = R.string.gardening124; break;

					case 9:			titleId = R.string.gardening105; break; // 枯れた
				}
			} else {
				// 普通の水
				switch (m_GardenData.m_FlowerStatus) {
					case 0:			titleId = R.string.gardening104; break;
					case 8:		// 収穫
					case 5:
					case 4:
					case 3:
					case 2:
					case 1:			titleId = R.string.gardening130; break;

					case 6:			titleId = R.string.gardening129; break;

					case 9:			titleId = R.string.gardening105; break; // 枯れた
				}
			}
		} else {
			// 所有者が違う
			titleId = R.string.gardening107;
		}
		return titleId;
	}

	//-----------------------------------------------------------------------------------------------
	// 水やり前のテキストを返す
	//-----------------------------------------------------------------------------------------------
	protected int getBeforeWateringTextId(int type) {
		// A return of 0 marks a status where this water type cannot be used, and onClickWatering
		// then shows error 200013 instead of a confirmation. All three types allow statuses 1 to
		// 6, and 0, 7, 8 and 9 always give 0. Bud has its own texts for 4 and 5, rare only for 5.
		int titleId = 0;
		if (type == WATER_TYPE_RARE) {
			switch (m_GardenData.m_FlowerStatus) {
				case 1:			titleId = R.string.gardening111; break;
				case 2:			titleId = R.string.gardening111; break;
				case 3:			titleId = R.string.gardening111; break;
				case 4:			titleId = R.string.gardening111; break;

				case 6:			titleId = R.string.gardening111; break;
				case 5:			titleId = R.string.gardening113; break;

			}
		} else if (type == WATER_TYPE_BUD) {
			switch (m_GardenData.m_FlowerStatus) {
				case 1:			titleId = R.string.gardening112; break;
				case 2:			titleId = R.string.gardening112; break;
				case 3:			titleId = R.string.gardening112; break;

				case 6:			titleId = R.string.gardening112; break;
				case 4:			titleId = R.string.gardening114; break;
				case 5:			titleId = R.string.gardening115; break;
			}
		} else {
			 // 普通の水

			switch (m_GardenData.m_FlowerStatus) {
				case 1:			titleId = R.string.gardening127; break;
				case 2:			titleId = R.string.gardening127; break;
				case 3:			titleId = R.string.gardening127; break;
				case 4:			titleId = R.string.gardening127; break;
				case 5:			titleId = R.string.gardening127; break;
				case 6:			titleId = R.string.gardening127; break;
			}
		}
		return titleId;
	}

	//-----------------------------------------------------------------------------------------------
	// 消費ジェム数（レア）
	//-----------------------------------------------------------------------------------------------
	protected int getConsumeWateringRare() {
		// Another character's garden uses a separate rate key, so the same button can cost a
		// different number of gems there. onCreate writes these values onto the buttons once, and
		// each click reads them again.
		return m_WebPcNo == null ? GlobalData.inst().getConsumeRate("gardeningWater") :
								   GlobalData.inst().getConsumeRate("gardeningWaterFriends");
	}

	//-----------------------------------------------------------------------------------------------
	// 消費ジェム数（肥料）
	//-----------------------------------------------------------------------------------------------
	protected int getConsumeWateringBud() {
		return m_WebPcNo == null ? GlobalData.inst().getConsumeRate("gardeningFertilizer") :
								   GlobalData.inst().getConsumeRate("gardeningFertilizerFriends");
	}

	//-----------------------------------------------------------------------------------------------
	// 消費ジェム数（普通の水）
	//-----------------------------------------------------------------------------------------------
	protected int getConsumeWateringNormal() {
		return m_WebPcNo == null ? GlobalData.inst().getConsumeRate("gardeningNormalWater") :
								   GlobalData.inst().getConsumeRate("gardeningNormalWaterFriends");
	}

	//-----------------------------------------------------------------------------------------------
	// ガーデニング画面のテキスト
	//-----------------------------------------------------------------------------------------------
	protected int getGardenStatusTextId() {
		// Both flags are reset on every call, so a refetch that finds a house and rights clears
		// the state left by an earlier reply.
		int textID = 0;
		m_IsNotHaveGarden = false;
		m_IsNotHaveHouse = false;

		// The own-garden and other-garden branches mirror each other and differ only in string
		// ids; within each, isDispWarning picks the warning set. For example, own garden at status
		// 8 gives gardening028 with the warning and gardening008 without.
		if (m_WebPcNo == null) {
			// マイハウスを持っているか？
			if (m_GardenData.m_IsHaveHouse) {
				// 管理権があるか
				if (m_GardenData.m_IsOwnFirm) {
					if (m_GardenData.isDispWarning()) {
						switch (m_GardenData.m_FlowerStatus) {
							case 0:
								textID = R.string.gardening030;
								break;

							case 1: // 1段階目
								textID = R.string.gardening022;
								break;

							case 2: // 2段階目
								textID = R.string.gardening023;
								break;

							case 3: // 3段階目
								textID = R.string.gardening024;
								break;

							case 4: // 4段階目
								textID = R.string.gardening025;
								break;

							case 6:
								textID = R.string.gardening021;
								break;

							case 5:
								textID = R.string.gardening026;
								break;

							case 7: // 萎れている
								textID = R.string.gardening027;
								break;

							case 8: // 収穫可能
								textID = R.string.gardening028;
								break;

							case 9: // 枯れている
								textID = R.string.gardening029;
								break;
						}
					} else {
						switch (m_GardenData.m_FlowerStatus) {
							case 0:
								textID = R.string.gardening010;
								break;

							case 1: // 1段階目
								textID = R.string.gardening002;
								break;

							case 2: // 2段階目
								textID = R.string.gardening003;
								break;

							case 3: // 3段階目
								textID = R.string.gardening004;
								break;

							case 4: // 4段階目
								textID = R.string.gardening005;
								break;

							case 6:
								textID = R.string.gardening001;
								break;

							case 5:
								textID = R.string.gardening006;
								break;

							case 7: // 萎れている
								textID = R.string.gardening007;
								break;

							case 8: // 収穫可能
								textID = R.string.gardening008;
								break;

							case 9: // 枯れている
								textID = R.string.gardening009;
								break;
						}
					}
				} else {
					// A house without management rights sets the no-garden flag and text; no house
					// at all sets the no-house flag instead. Either flag hides the scarecrow in
					// createView.
					m_IsNotHaveGarden = true;
					textID = R.string.gardening041;
				}
			} else {
				m_IsNotHaveHouse = true;
				textID = R.string.gardening043;
			}

		} else {
			// マイハウスを持っているか？
			if (m_GardenData.m_IsHaveHouse) {
				// 管理権があるか
				if (m_GardenData.m_IsOwnFirm) {
					if (m_GardenData.isDispWarning()) {
						switch (m_GardenData.m_FlowerStatus) {
							case 0:
								textID = R.string.gardening040;
								break;

							case 1: // 1段階目
								textID = R.string.gardening032;
								break;

							case 2: // 2段階目
								textID = R.string.gardening033;
								break;

							case 3: // 3段階目
								textID = R.string.gardening034;
								break;

							case 4: // 4段階目
								textID = R.string.gardening035;
								break;

							case 6:
								textID = R.string.gardening031;
								break;

							case 5:
								textID = R.string.gardening036;
								break;

							case 7: // 萎れている
								textID = R.string.gardening037;
								break;

							case 8: // 収穫可能
								textID = R.string.gardening038;
								break;

							case 9: // 枯れている
								textID = R.string.gardening039;
								break;
						}
					} else {
						switch (m_GardenData.m_FlowerStatus) {
							case 0:
								textID = R.string.gardening020;
								break;

							case 1: // 1段階目
								textID = R.string.gardening012;
								break;

							case 2: // 2段階目
								textID = R.string.gardening013;
								break;

							case 3: // 3段階目
								textID = R.string.gardening014;
								break;

							case 4: // 4段階目
								textID = R.string.gardening015;
								break;

							case 6:
								textID = R.string.gardening011;
								break;

							case 5:
								textID = R.string.gardening016;
								break;

							case 7: // 萎れている
								textID = R.string.gardening017;
								break;

							case 8: // 収穫可能
								textID = R.string.gardening018;
								break;

							case 9: // 枯れている
								textID = R.string.gardening019;
								break;
						}
					}
				} else {
					m_IsNotHaveGarden = true;
					textID = R.string.gardening042;
				}
			} else {
				m_IsNotHaveHouse = true;
				textID = R.string.gardening044;
			}
		}

		return textID;
	}

	//-----------------------------------------------------------------------------------------------
	// サーバーからデータ取得
	//-----------------------------------------------------------------------------------------------
	protected void getServerData(final OnCreateViewFinish onCreateViewFinish) {
		// The own garden is fetched from /housing/, another character's from /housing/ followed by
		// its webPcNo and a slash.
		String api = m_WebPcNo == null ? "/housing/" : "/housing/" + m_WebPcNo + "/";
		// Without m_Api nothing is requested and no callback runs.
		if (null != m_Api) {
			m_Api.getHttps(api, false, new ApiRequest.OnApiJsonResult() {
				@Override
				public boolean onResult(int result, JSONObject object) {
					// m_GardenData is replaced before the result is checked. After any reply, even
					// an error, it is no longer null, so onResume will not fetch again by itself.
					m_GardenData = new Data.GardenData();
					if (result == 0) {
						m_GardenData.setData(object);
						createView(onCreateViewFinish);
					} else if (result == 12001) {
						createView(onCreateViewFinish);
						return false;
					}
					return true;
				}
			});
		}
	}

	//-----------------------------------------------------------------------------------------------
	// onActivityResult
	//-----------------------------------------------------------------------------------------------
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// RESULT_OK from a member screen only scrolls this view. After seeding or harvesting the
		// garden is refetched so the new state appears. A result code of 1 refetches unless the
		// intent marks a system error.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_MEMBER:
					ScrollView scrollView = (ScrollView) findViewById(R.id.PullToRefreshView);
					if (null != scrollView) {
						scrollView.fullScroll(ActivityBasea.U);
					}
					break;
				case REQUEST_CODE_HARVEST:
				case REQUEST_CODE_SEED:
					getServerData(null);
					break;
			}
		} else if (resultCode == 1) {
			// NO SystemError
			if (!ErrorDialog.isSystemError(intent)) {
				// サーバーからデータをとりなおす
				getServerData(null);
			}
		}
	}

// //////////////////////////////////////////////////////////////////////////////////////////////////
// public メソッド
// //////////////////////////////////////////////////////////////////////////////////////////////////
	//-----------------------------------------------------------------------------------------------
	// 戻る
	//-----------------------------------------------------------------------------------------------
	public void onClickBack(View v) {
		// Like every click handler here, it acts only when setClicked(true) returns false, the
		// multiple-click guard.
		if (!setClicked(true)) finish();
	}

	//-----------------------------------------------------------------------------------------------
	// 普通の水
	//-----------------------------------------------------------------------------------------------
	public void onClickNormal(View v) {
		// Each watering button passes its type and the gem cost read at click time into the shared
		// check path.
		onClickWateringCheck(WATER_TYPE_NORMAL, getConsumeWateringNormal());
	}

	//-----------------------------------------------------------------------------------------------
	// レア
	//-----------------------------------------------------------------------------------------------
	public void onClickRare(View v) {
		onClickWateringCheck(WATER_TYPE_RARE, getConsumeWateringRare());
	}

	//-----------------------------------------------------------------------------------------------
	// 肥料
	//-----------------------------------------------------------------------------------------------
	public void onClickBud(View v) {
		onClickWateringCheck(WATER_TYPE_BUD, getConsumeWateringBud());
	}

	//-----------------------------------------------------------------------------------------------
	// 水やり（ジェム確認・確認ダイアログ）
	//-----------------------------------------------------------------------------------------------
	protected void onClickWatering(final int type, final int value) {
		// ジェムがあるか確認
		int consumeGem = value;
		// Gems are checked before any confirmation; on a shortage, gardening106 is formatted with
		// the cost, so a cost of 5 appears in the message.
		if (!GlobalData.inst().isConsumeGem(consumeGem)) {
			// ジェムがないよ
		    RoxanneDialog.showShortageGem( this,
		    		getString(R.string.gardening106, consumeGem) );
		} else {
			// A text id of 0 means the current status forbids this water type.
			int textId = getBeforeWateringTextId(type);
			if (textId == 0) {
				// 水やりできない状態
				new ErrorDialog(this, 200013).show();
			}else{
				// After the user has opted out, the confirmation is skipped and the request is
				// sent at once.
				if (SysData.m_bOmitDialogForWatering) {
					doWatering(type, value);
				} else {
					String text = getString(textId, consumeGem);
					new RoxanneDialog.Builder(this)
							.setMessage(text)
							.setPositiveButton(R.string.gardening110, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface,
													int i) {
									// When this dialog, built with setOmitSentence(true), passes 1
									// as its second argument, the opt-out flag is stored and saved
									// with SysData.saveParam before watering.
									if (i == 1) {
										SysData.m_bOmitDialogForWatering = true;
										SysData.saveParam();
									}
									doWatering(type, value);
								}
							})
							.setNegativeButton(R.string.dialog_cancel, null)
							.setOmitSentence(true)
							.show();
				}
			}
		}
	}

	protected void onClickWateringCheck(final int type, final int value) {
		if (setClicked(true)) return;                // 多重クリック回避

		// Normal water and the other two types use different opt-out flags and warnings: normal
		// water warns when m_IsTodayNormalWarter is set, rare and bud warn when isDispWarning is
		// true. Every path ends in onClickWatering, which adds the gem check and its own
		// confirmation.
		if (type ==WATER_TYPE_NORMAL ) {
			if (SysData.m_bOmitDialogForWateringToday) {
				onClickWatering(type, value);
			} else {
				if (m_GardenData.m_IsTodayNormalWarter) {
                    new RoxanneDialog.Builder(this)
                            .setMessage(R.string.gardening149)
                            .setPositiveButton(R.string.gardening110, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface,
                                                    int i) {
                                    if (i == 1) {
                                        SysData.m_bOmitDialogForWateringToday = true;
                                        SysData.saveParam();
                                    }
                                    onClickWatering(type, value);
                                }
                            })
                            .setNegativeButton(R.string.dialog_cancel, null)
                            .setCancelable(false)
                            .setOmitSentence(true).show();
                } else {
                    onClickWatering(type, value);
                }
            }
        } else {
            if (SysData.m_bOmitDialogForWateringTwelve) {
                onClickWatering(type, value);
            } else {
					if (m_GardenData.isDispWarning() ) {
						new RoxanneDialog.Builder(this)
								.setMessage(R.string.gardening101)
								.setPositiveButton(R.string.gardening110, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface,
														int i) {
										if (i == 1) {
											// This opt-out is separate from the one for normal
											// water, so silencing one warning leaves the other
											// active.
											SysData.m_bOmitDialogForWateringTwelve = true;
											SysData.saveParam();
										}
										onClickWatering(type, value);
									}
								})
								.setNegativeButton(R.string.dialog_cancel, null)
								.setCancelable(false)
								.setOmitSentence(true).show();
					} else {
						onClickWatering(type, value);
					}
				}
			}
	}

	//-----------------------------------------------------------------------------------------------
	// 種を植える
	//-----------------------------------------------------------------------------------------------
	public void onClickPlant(View v) {
		// The seed list returns through REQUEST_CODE_SEED, so onActivityResult refetches after
		// planting.
		if (!setClicked(true)) {
			Intent intent = new Intent(this, GardeningSeedListActivity.class);
			startActivityForResult(intent, REQUEST_CODE_SEED);
		}
	}

	//-----------------------------------------------------------------------------------------------
	// 畑のリセット
	//-----------------------------------------------------------------------------------------------
	public void onClickReset(View v) {
		if (!setClicked(true)) {
			// The reset runs only after the user confirms. A success reply refetches once its
			// message is closed; a 12008 reply refetches when the error dialog is dismissed.
			new RoxanneDialog.Builder(this)
					.setMessage(R.string.gardening144)
					.setPositiveButton(R.string.gardening145, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							m_Api.getHttps("/housing/delgardening/", false, new ApiRequest.OnApiJsonResult() {
								@Override
								public boolean onResult(int result, JSONObject json)
										throws JSONException {
									if ( result == 0 ) {
										new RoxanneDialog.Builder(GardeningActivity.this)
												.setMessage(R.string.gardening148)
												.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														getServerData( null);
													}
												})
												.show();
									} else if ( result ==  12008) {
										// The refetch is tied to the dismissal of ErrorDialog's
										// dialog, so it waits for that dialog to close.
										ErrorDialog.setListener(new DialogInterface.OnDismissListener() {
											@Override
											public void onDismiss(DialogInterface dialogInterface) {
												getServerData( null);
											}
										});
									}
									// Every reply returns true, including 0 and 12008.
									return true;
								}
							});

						}
					})
					.setNegativeButton(R.string.dialog_cancel,null)
					.setCancelable(false)
					.show();
		}
	}

	//-----------------------------------------------------------------------------------------------
	// 収穫
	//-----------------------------------------------------------------------------------------------
	public void onClickHarvest(View v) {
		if (!setClicked(true)) {
			// Harvest returns through REQUEST_CODE_HARVEST and triggers the same refetch as
			// planting.
			Intent intent = new Intent(this, GardeningHarvestActivity.class);
			startActivityForResult(intent, REQUEST_CODE_HARVEST);
		}
	}

	//-----------------------------------------------------------------------------------------------
	// ホーム
	//-----------------------------------------------------------------------------------------------
	public void onClickHome(View v) {
		if (!setClicked(true)) {
			// ホームから押された時は、親Activtiyをfinish
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	//-----------------------------------------------------------------------------------------------
	// 履歴
	//-----------------------------------------------------------------------------------------------
	public void onClickHistory(View v) {
		if (!setClicked(true)) {
			Intent intent = new Intent(this, GardeningMemberActivity.class);
			intent.putExtra("mode", "history");
			// History always lists the user's own webPcNo from GlobalData, not m_WebPcNo.
			intent.putExtra("webPcNo", GlobalData.inst().getMyWebPcNo());
			startActivityForResult(intent, REQUEST_CODE_MEMBER);
		}
	}

	//-----------------------------------------------------------------------------------------------
	// メニュー選択
	//-----------------------------------------------------------------------------------------------
	public void onClickSelect(final View v) {
		if (!setClicked(true)) {
			// The mode comes from the tag set in addMenu, for example "team", and is sent with the
			// own webPcNo.
			String modeName = (String) v.getTag();
			Intent intent = new Intent(this, GardeningMemberActivity.class);
			intent.putExtra("mode", modeName);
			intent.putExtra("webPcNo", GlobalData.inst().getMyWebPcNo());
			startActivityForResult(intent, REQUEST_CODE_MEMBER);
		}
	}

// //////////////////////////////////////////////////////////////////////////////////////////////////
// methods
// //////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onResume() {
		super.onResume();

		// Notice type 3 is cleared and returns early, while 4 and 5 are cleared and fall through
		// to default. Every path fetches only while m_GardenData is still null, so resuming after
		// a load does not refetch.
		if (!isRebootCheck()) {
			switch(SysData.m_NoticeType){
				case 3:{
					SysData.m_NoticeType = 0;
					if (m_GardenData == null) {
						getServerData(null);
					}
					return;
				}
				case 4:
				case 5:
					SysData.m_NoticeType = 0;
				default:
					break;
			}

			// データ未取得時のみ取得する
			if (m_GardenData == null) {
				getServerData(null);
			}
		}
	}

	//-----------------------------------------------------------------------------------------------
	// 生成時
	//-----------------------------------------------------------------------------------------------
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!RebootCheck()) {

			// 戻るボタン使用可能
			setBackEnabled(true);

			// Every extra is optional and a missing one stays null; a null mode is replaced by an
			// empty string so the equals checks below cannot throw.
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				m_Mode = extras.getString("mode");
				m_WebPcNo = extras.getString("webPcNo");
				m_CharacterName = extras.getString("characterName");

				m_StageName = extras.getString("stageName");
				m_TyoumeName = extras.getString("tyoumeName");
				m_BanchiName = extras.getString("banchiName");
			}
			if (m_Mode == null) {
				m_Mode = "";
			}

			Sys.LogDebug("TRACE", "Mode:" + m_Mode);

			setContentView(R.layout.activity_gardening);

			updateHeader();
			// The watering buttons stay disabled and Home and Back hidden until createView sets
			// them from the server data.
			findViewById(R.id.ButtonNormal).setEnabled(false);
			findViewById(R.id.ButtonRare).setEnabled(false);
			findViewById(R.id.ButtonBud).setEnabled(false);
			findViewById(R.id.ButtonHome).setVisibility(View.GONE);
			findViewById(R.id.ButtonBack).setVisibility(View.GONE);

			((FlowerButtonWithGem) findViewById(R.id.ButtonNormal)).setConsumeGemText(getConsumeWateringNormal());
			((FlowerButtonWithGem) findViewById(R.id.ButtonRare)).setConsumeGemText(getConsumeWateringRare());
			((FlowerButtonWithGem) findViewById(R.id.ButtonBud)).setConsumeGemText(getConsumeWateringBud());

			// Each known mode gives the back button its own label; an empty or unknown mode leaves
			// titleId at 0 and the layout's label unchanged.
			int titleId = 0;

			if (m_Mode.equals("friend")) {
				titleId = R.string.gardening065;
			} else if (m_Mode.equals("team")) {
				titleId = R.string.gardening066;
			} else if (m_Mode.equals("neighbers")) {
				titleId = R.string.gardening067;
			} else if (m_Mode.equals("history")) {
				titleId = R.string.gardening068;
			} else if (m_Mode.equals("favorite")) {
				titleId = R.string.gardening079;
			}

			if (titleId > 0) {
				((FlowerButtonWithLeftArrow) findViewById(R.id.ButtonBack)).setText(getString(titleId));
			}

			// データ取得まで非表示
			findViewById(R.id.PullToRefreshView).setVisibility(View.GONE);

			// Opening the own garden calls clearPushOnSystem with 3, 4 and 5, zeroes
			// m_push_watering and saves, but only when saved data exists for the user. The gem
			// info is refreshed in either case.
			if (m_WebPcNo == null) {
				// 自分
				Data.SaveData data = GlobalData.inst().getData( GlobalData.inst().getMyWebPcNo());
				if (data != null) {
					GCMUtil.clearPushOnSystem( this, 3);
					GCMUtil.clearPushOnSystem( this, 4);
					GCMUtil.clearPushOnSystem( this, 5);

					data.m_push_watering = 0;
					GlobalData.inst().saveData( this, null);
				}

				Util.updateGemInfo( this, null);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (isRebootCheck()) {
		}
	}

	@Override
	protected void onPullToRefresh() {
		super.onPullToRefresh();
		// Pull-to-refresh always refetches, unlike onResume, which fetches only before the first
		// reply.
		getServerData(null);

	}

}
