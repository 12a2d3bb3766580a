/*
 * Shows the character selection screen with characters grouped by account, and handles selecting,
 * adding and deleting characters along with in-app billing. onResume rebuilds m_AccountList from
 * the global save list and sets up the billing helper, whose inventory query sets the slot limit.
 * createView lays out one card per account and starts the gem requests; each gem reply leads to a
 * present request, and both update the matching card until checkAllGetAccountData shows the banner
 * once. Selecting a character waits on two flag-tracked requests, then on three more, before it
 * opens IntegrationActivity.
 */
package com.valvirio.dqxtools_core.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabHelper.OnConsumeFinishedListener;
import com.android.vending.billing.util.IabHelper.OnIabSetupFinishedListener;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.debug.DebugLoginActivity;
import com.valvirio.dqxtools_core.dialog.BannerDialog;
import com.valvirio.dqxtools_core.dialog.ErrorDialog;
import com.valvirio.dqxtools_core.dialog.HelpDialog;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog.Emotion;
import com.valvirio.dqxtools_core.shop.CautionDialog;
import com.valvirio.dqxtools_core.title.IntegrationActivity;
import com.valvirio.dqxtools_core.title.TitleActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lib.Sys;
import lib.view.UrlImageView;

import main.ApiRequest;
import main.ApiRequest.OnApiJsonResult;
import main.ApiRequest.OnApiResult;
import main.BillingUtil;
import main.Data;
import main.Data.BannerData;
import main.Data.SaveData;
import main.Def;
import main.Def.HelpType;
import main.GCMUtil;
import main.GlobalData;
import main.SysData;
import main.Util;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public abstract class LoginCharaSelectActivityBase extends ActivityBase {
	/**
	 * Zero means billing may be used. onResume sets it to zero only when a Google account exists,
	 * and a failed helper setup sets it non-zero again. onActivityResult and the slot purchase
	 * both skip billing while it is non-zero.
	 */
	protected int m_GoogleErrorNo = 0;	// 分岐用のエラーNo Google関連は最初に判断して対応する事
	/**
	 * Set from each successful inventory query. Together with a non-null m_Inventory it makes
	 * afterSelectLogin offer purchaseGem before the profile is fetched.
	 */
	protected boolean m_IsLeftBilling = false;
	/**
	 * Cleared at the start of every inventory reply, so after a failed query it stays null and
	 * purchaseGem is never offered.
	 */
	protected Inventory m_Inventory = null;
	/**
	 * Guards against a double selection: selectLogin only proceeds while this is false.
	 * createView, regaining window focus and cancelling the pending-gem dialog set it back to
	 * false.
	 */
	protected boolean m_bNext = false;
	/**
	 * Never assigned in this class; it is forwarded to IntegrationActivity as the "isTopMenu"
	 * extra.
	 */
	protected boolean m_IsTopMenu = false;
	/**
	 * Latches once the banner check has run, so checkAllGetAccountData shows the banner at most
	 * once per activity instance.
	 */
	protected boolean m_IsDispBanner = false;
	/**
	 * Completion flags for the master and purchase-rate requests that selectLogin starts.
	 * afterSelectLogin acts only when both are true, whichever reply arrives last.
	 */
	protected boolean m_IsGetMaster = false;
	protected boolean m_IsGetPurchase = false;
	/**
	 * Completion flags for the three requests in getCharacterProfile. They are reset to false when
	 * it starts, and afterGetCharacterProfile needs all three set.
	 */
	protected boolean m_IsGetGem = false;
	protected boolean m_IsGetGold = false;
	protected boolean m_IsGetProfile = false;
	/**
	 * True while an inventory query is in flight. The slot purchase flow is not launched while it
	 * is set.
	 */
	protected boolean m_QueryLock = false;
	// In-app Billing
	protected IabHelper m_IabHelper;
	/**
	 * Banners from the most recent successful login-bonus reply. When several accounts answer, the
	 * last one to reply wins.
	 */
	private ArrayList<BannerData> m_BannerList;
	/**
	 * One entry per distinct account ID, in the order the accounts first appear in the global save
	 * list.
	 */
	private List<AccountData> m_AccountList = new ArrayList<AccountData>();

	static {
		ActivityBasea.a();
	}

	/**
	 * Per-account state. It holds the account's saves, the next save to try for the gem request,
	 * and the fetched results. A null result code means that request has not answered yet, which
	 * checkAllGetAccountData relies on.
	 */
	class AccountData {
		public String m_AccountID = "";
		public int m_GemNum = 0;
		/**
		 * Index into m_SaveList of the next save to try. collectSQEXAccountData sets it to 1 after
		 * requesting with save 0, and each failed gem reply advances it by one.
		 */
		public int m_ReqNo = 0;
		public List<Data.SaveData> m_SaveList = new ArrayList<Data.SaveData>();
		public ArrayList<Data.PresentData> m_PresentList = new ArrayList<Data.PresentData>();
		public Data.IntegrationData m_IntegrationData = new Data.IntegrationData();
		public Integer m_GemResultCode = null;
		public Integer m_PresentResultCode = null;
	}

	/**
	 * Adds one row per save. The row is tagged with its SaveData so onClickSelectLogin can read
	 * it. The arrow icon is tagged with the row so onDeleteChara can reach the SaveData through
	 * two getTag calls.
	 */
	@SuppressLint("InflateParams")
	void addCharaTable(TableLayout table, Data.SaveData data) {

		View row = LayoutInflater.from(this).inflate(R.layout.table_login_chara_select, null);
		row.setTag(data);

		UrlImageView iconImage = (UrlImageView)row.findViewById(R.id.urlImageView1);
		iconImage.setUrlImage(data.m_iconUrl);

		// キャラ名
		TextView tv = (TextView) row.findViewById(R.id.textView1);
		tv.setText(data.m_characterName);

		// スマイルNo
		tv = (TextView) row.findViewById(R.id.textView2);
		tv.setText(data.m_smileUniqueNo);

		 // ニュース
		TextView tv3 = (TextView) row.findViewById(R.id.textView3);
		// The badge sums the save's push counters and its stored news count. For example, 2 mails,
		// 1 farm and 0 elsewhere shows "3". At zero the badge is made INVISIBLE, so the row keeps
		// its layout space.
		int count = data.m_push_mail + data.m_push_watering + data.m_push_farm + GlobalData.getStackDqNews(this, data.m_sqexID) + data.m_push_hiroba + data.m_push_momon + data.m_push_alchemy_pot;
		if (count > 0) {
			tv3.setText("" + count);
		} else {
			tv3.setVisibility(View.INVISIBLE);
		}

		// ＞＞＞アイコンにタグセット
		ImageView imageView = (ImageView) row.findViewById(R.id.imageView1);
		imageView.setTag(row);

		table.addView(row);
	}

	/**
	 * Each of the three profile callbacks calls this, and only a call that finds all flags set and
	 * a current save proceeds. If the save's account is missing from m_AccountList, nothing
	 * happens and the screen stays. Billing is disposed and personal data cleared before
	 * IntegrationActivity starts with that account's presents and integration data.
	 */
	protected void afterGetCharacterProfile() {
		if (m_IsGetGem && m_IsGetGold && m_IsGetProfile && GlobalData.inst().m_NowSaveData != null) {
			String id = GlobalData.inst().m_NowSaveData.getAccountID();
			AccountData acData = getAccountData(id);
			if (acData != null) {
				BillingUtil.dispose(m_IabHelper);
				GlobalData.inst().clearPersonalData();
				Intent intent = new Intent(this, IntegrationActivity.class);
				// NO_HISTORY keeps the integration screen off the back stack once the user leaves
				// it.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.putExtra("present", acData.m_PresentList);
				intent.putExtra("integration", acData.m_IntegrationData);
				intent.putExtra("isTopMenu", m_IsTopMenu);
				startActivityForResult(intent, 0);
			}
		}
	}

	/**
	 * Runs from both selectLogin callbacks and continues only after both have succeeded. If a gem
	 * purchase was left unapplied, the user is asked to finish it first. Cancelling only clears
	 * m_bNext so another character can be chosen; it does not go on to the profile fetch.
	 */
	void afterSelectLogin() {
		if (m_IsGetMaster && m_IsGetPurchase) {
			if (m_IsLeftBilling && m_Inventory != null) {
				String szMessF = getString(R.string.shop102);
				String szMess = String.format(szMessF, GlobalData.inst().getMyCharacterName());
				new RoxanneDialog.Builder(this).setMessage(szMess).setCancelable(false).setPositiveButton(R.string.dialog_ok, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						purchaseGem();
					}
				}).setNegativeButton(R.string.dialog_cancel, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						m_bNext = false;
					}
				}).show();
			} else {
				getCharacterProfile();
			}
		}
	}

	/**
	 * Waits until every account has answered. Each account needs a gem result code, and if that
	 * code is 0 it also needs a present result code. An account whose gem request failed on every
	 * save needs no present result. For example, account A with gem 0 and present pending keeps
	 * the banner back, while account B with a gem error does not.
	 */
	protected void checkAllGetAccountData() {
		boolean bAllGet = true;
		if (!m_IsDispBanner) {
			for (AccountData acData : m_AccountList) {
				if (acData.m_GemResultCode == null) {
					// 未取得がある場合
					bAllGet = false;
					break;
				} else if (acData.m_GemResultCode == 0 && acData.m_PresentResultCode == null) {
					// ジェムが成功しているのにプレゼントが未取得
					bAllGet = false;
					break;
				}
			}
			if (bAllGet) {
				if(!m_IsActive) {
					m_IsActive = true;
				}
				dispBannerDialog(m_BannerList);
				m_IsDispBanner = true;
			}
		}
	}

	/**
	 * Sends one gem request per account, using only its first save. m_ReqNo is set to 1 so that a
	 * failed reply retries with the second save.
	 */
	protected void collectSQEXAccountData() {
		// 各アカウントの先頭キャラからガチャ石とプレゼントを取得する。
		for (AccountData acData : m_AccountList) {
			for (Data.SaveData data : acData.m_SaveList) {
				getAccountGem(acData.m_AccountID, data);
				acData.m_ReqNo = 1;
				break;				// 1Saveのみ
			}
		}
	}

	/**
	 * Logs the message and shows it in a plain dialog with an OK button. The consume listener uses
	 * it to report failures.
	 */
	protected void complain(String message) {
		Sys.LogDebug("BILL", "Error:" + message);
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton(R.string.dialog_ok, null);
		bld.create().show();
	}

	/**
	 * Groups the global save list by account ID and skips saves whose ID is null. Within an
	 * account, a save whose m_webPcNo is already listed is not added again. For example, saves
	 * (A,1), (B,2), (A,1), (A,3) give A:[1,3] and B:[2].
	 */
	protected void createSQEXAccountData() {
		m_AccountList.clear();
		for (Data.SaveData data : GlobalData.inst().m_SaveDataList) {
			String id = data.getAccountID();
			if (id != null) {
				AccountData acData = getAccountData(id);
				boolean exist = false;
				if (acData != null) {
					// 既にデータがある場合はそこに追加
					for (Data.SaveData saveData : acData.m_SaveList) {
						if (saveData.m_webPcNo.equals(data.m_webPcNo)) {
							exist = true;
							break;
						}
					}
					if (!exist) {
						acData.m_SaveList.add(data);
					}
				} else {
					// 無い場合は新しく追加
					AccountData newData = new AccountData();
					newData.m_AccountID = id;
					newData.m_SaveList.add(data);
					m_AccountList.add(newData);
				}
			}
		}
	}

	/**
	 * The gem requests start before the views are built. Their callbacks find the cards by their
	 * account-ID tag, so the cards must exist by the time the replies arrive.
	 */
	void createView() {
		m_bNext = false;

		collectSQEXAccountData();

		setContentView(R.layout.activity_login_chara_select);
		LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayoutAccount);
		ll.removeAllViews();
		
		// キャラが1人もいないときはlayoutを差し替える
		if (GlobalData.inst().m_SaveDataList.size() == 0) {
			View ac = LayoutInflater.from(this).inflate(R.layout.layout_login_acoount_null, null);
			ll.addView(ac);
		} else {
			LayoutInflater inflater = LayoutInflater.from(this);
			int No = 1;
			for (AccountData acData : m_AccountList) {
				View ac = inflater.inflate(R.layout.layout_login_account, null);
				// updateAccountGem and updateAccountPresent find this card through this account-ID
				// tag.
				ac.setTag(acData.m_AccountID);
				// The gem unit stays hidden and the present icon removed until the replies for
				// this account arrive.
				ac.findViewById(R.id.textUnitGem).setVisibility(View.INVISIBLE);
				ac.findViewById(R.id.imageViewPresent).setVisibility(View.GONE);
				String szWindowTitleF = getString(R.string.login055);
				// Cards are numbered from 1 in account order, so the second account's title is
				// login055 formatted with 2.
				String szWindowTitle = String.format(szWindowTitleF, No++);
				TextView tv = (TextView) ac.findViewById(R.id.textViewTitle);
				tv.setText(szWindowTitle);
				if (Util.isStandardDisplay(getWindowManager())) {
					TextView textView = (TextView) ac.findViewById(R.id.textViewTitle);
					textView.setTextSize(14);
				}
				ll.addView(ac);
				TableLayout table = (TableLayout) ac.findViewById(R.id.TableLayout1);
				for (Data.SaveData data : acData.m_SaveList) {
					addCharaTable(table, data);
				}
				// Striping is applied once, after all the rows are in the table.
				Util.setStripeBackground(table);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results for the purchase request code go to the billing helper, and only while
		// billing is usable. Everything else, including unhandled purchase results, falls through
		// to the superclass.
		if (requestCode == RC_REQUEST && m_GoogleErrorNo == 0) {
			Sys.LogDebug("BILL", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
			// Pass on the activity result to the helper for handling
			if (m_IabHelper != null && m_IabHelper.handleActivityResult(requestCode, resultCode, data)) {
				Sys.LogDebug("BILL", "onActivityResult handled by IABUtil.");
				return;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shows the banner at most once per day, where a day starts at 06:00, and no more than once an
	 * hour. At 05:30 the cutoff is 06:00 of the previous day; at 07:00 it is 06:00 today. The
	 * banner is allowed only if the stored m_NoWatchCheckTime is earlier than the cutoff; the
	 * default of 0 always allows it.
	 */
	protected void dispBannerDialog(ArrayList<BannerData> bannerList) {
		// バナーダイアログのチェック
		boolean bCanShow = false;
		if (!BannerDialog.isAlive()) {
			if (bannerList != null && bannerList.size() > 0) {
				// 今日の朝6時をすぎているかチェック
				long now = Sys.loadLongDataPrv("m_NoWatchCheckTime", 0);
				Calendar calCheck = Calendar.getInstance();
				if (calCheck.get(Calendar.HOUR_OF_DAY) < 6) {
					calCheck.add(Calendar.DATE, -1);
				}
				calCheck.set(Calendar.HOUR_OF_DAY, 6);
				calCheck.set(Calendar.MINUTE, 0);
				calCheck.set(Calendar.SECOND, 0);
				calCheck.set(Calendar.MILLISECOND, 0);

				if (now < calCheck.getTime().getTime()) {
					bCanShow = true;
				}
			}
			if (bCanShow) {
				// 最低でも1時間間隔で出現させる
				long nowTime = System.currentTimeMillis();
				// 1000 * 60 * 60 is 3,600,000 ms, one hour. A non-positive m_LastBannerTime means
				// no banner has been shown yet, so the interval check is skipped.
				if (m_LastBannerTime <= 0 || nowTime - m_LastBannerTime >= 1000 * 60 * 60) {
					m_LastBannerTime = nowTime;
					new BannerDialog(this, bannerList).show();
				}
			}
		}
	}

	/**
	 * Linear search by exact ID; returns null when no account matches.
	 */
	protected AccountData getAccountData(String accoutID) {
		AccountData ret = null;
		for (AccountData data : m_AccountList) {
			if (data.m_AccountID.equals(accoutID)) {
				ret = data;
				break;
			}
		}
		return ret;
	}

	/**
	 * Fetches the coin balance with the given save's session. On success it sums paid and free
	 * gems (for example 120 + 30 shows 150), updates the card and asks for presents with the same
	 * save. On failure it retries with the account's next save, and once every save has failed it
	 * reports the last code with -1, which shows "????".
	 */
	protected void getAccountGem(final String accountID, final SaveData data) {
		if (m_Api != null) {
			m_Api.getHttpUrl(data.m_serverType, "/purchase/coin", data.m_sessionId, true, false, false, false, new OnApiJsonResult() {
				@SuppressWarnings("unchecked")
				@Override
				public boolean onResult(int code, JSONObject json) throws JSONException {
					if (code == 0) {
						int paidGem = json.getInt("coin"), freeGem = json.getInt("coinFree");
						int gemNum = paidGem + freeGem;
						// ガチャ石表示更新
						updateAccountGem(accountID, code, gemNum);
						// プレゼント確認
						getAccountPresent(accountID, data);
					} else {
						// 取得失敗時は次のキャラクタで取得
						int nResult = code;
						AccountData acData = null;
						// Inside this loop, data is an AccountData and shadows the SaveData
						// parameter.
						for (AccountData data : m_AccountList) {
							if (data.m_AccountID.equals(accountID)) {
								acData = data;
								break;
							}
						}
						if (acData != null) {
							if (acData.m_ReqNo < acData.m_SaveList.size()) {
								// 未取得キャラクタがある場合は継続して取得
								getAccountGem(acData.m_AccountID, acData.m_SaveList.get(acData.m_ReqNo));
								// The index advances after the retry is sent, so the next failure
								// moves on to the save after it.
								acData.m_ReqNo++;
							} else {
								updateAccountGem(accountID, nResult, -1);
							}
						}
					}
					return false;
				}
			});
		}
	}

	/**
	 * Records the check time and then requests the login bonus. On success the banners replace
	 * m_BannerList, the account's present list is replaced, and the integration data is filled
	 * from the same JSON. updateAccountPresent always runs, even on failure, so the all-accounts
	 * check can still complete.
	 */
	protected void getAccountPresent(final String accountID, final SaveData data) {
		if (m_Api != null) {
			m_LastBonusCheckTime = System.currentTimeMillis();
			m_Api.getHttpUrl(data.m_serverType, "/incentive/loginbonus/", data.m_sessionId, true, false, false, true, new OnApiJsonResult() {
				@SuppressWarnings("unchecked")
				@Override
				public boolean onResult(int code, JSONObject json) throws JSONException {
					boolean bExist = false;
					if (code == 0) {
						ArrayList<BannerData> bannerList = getBannerData(json);
						ArrayList<Data.PresentData> plist = getPresentData(json);

						m_BannerList = bannerList;

						AccountData acData = getAccountData(accountID);
						if (acData != null) {
							acData.m_PresentList.clear();
							acData.m_PresentList = plist;
							acData.m_IntegrationData.setData(json);
						}
						if (plist.size() > 0) {
							bExist = true;
						} else {
							bExist = false;
						}
					}
					updateAccountPresent(accountID, code, bExist);
					return bExist;
				}
			});
		}
	}

	/**
	 * Starts the coin, gold and profile-top requests together. Each success sets its flag and
	 * calls afterGetCharacterProfile. A failed request leaves its flag false, so the screen does
	 * not move on.
	 */
	protected void getCharacterProfile() {
		m_IsGetGem = false;
		m_IsGetGold = false;
		m_IsGetProfile = false;
		if (m_Api != null) {
			m_Api.getHttps("/purchase/coin/", false, new OnApiJsonResult() {
				@SuppressWarnings("unchecked")
				@Override
				public boolean onResult(int code, JSONObject json) throws JSONException {
					if (code == 0) {
						GlobalData.inst().setPurchaseJson(json);
						m_IsGetGem = true;
						afterGetCharacterProfile();
					}
					return true;
				}
			});
			Util.updateGoldInfo(this, new ApiRequest.OnApiJsonResult() {
				@Override
				public boolean onResult(int result, JSONObject json) throws JSONException {
					if (result == 0) {
						m_IsGetGold = true;
						afterGetCharacterProfile();
					}
					return true;
				}
			});
			if (m_Api != null) {
				m_Api.getHttps("/profile/top/", false, new OnApiJsonResult() {
					@SuppressWarnings("unchecked")
					@Override
					public boolean onResult(int code, JSONObject json) throws JSONException {
						if (code == 0) {
							GlobalData.inst().setMyCharaProfileTop(json);
							m_IsGetProfile = true;
							afterGetCharacterProfile();
						}
						return true;
					}
				});
			}
		}
	}

	/**
	 * Runs only when setClicked(true) returns false. When the save count has reached m_MaxSlot, a
	 * limit of 10 or more shows a "full" message; a lower limit offers the slot purchase with a
	 * link to the legal notice. Below the limit it opens the login screen instead.
	 */
	public void onClickAddChara(View v) {
		if (!setClicked(true)) {
			// 現状の最大枠に制限
			if (GlobalData.inst().m_SaveDataList.size() >= GlobalData.inst().m_MaxSlot) {
				if (GlobalData.inst().m_MaxSlot >= 10) {
					// 10以上の場合は購入案内は行わない
					new RoxanneDialog.Builder(this).setEmotion(Emotion.SAD).setMessage(R.string.ippai).setCancelable(true).show().setCanceledOnTouchOutside(true);
				} else {
					// 購入確認ダイアログを作成
					View customView = this.getLayoutInflater().inflate(R.layout.activity_tokutei, null);
					TextView tv = (TextView) customView.findViewById(R.id.textView2);
					tv.getPaint().setUnderlineText(true);
					tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 特定商取引法への案内
							CautionDialog dlg = new CautionDialog(LoginCharaSelectActivityBase.this, R.layout.activity_caution_tokutei);
							dlg.show();
						}
					});
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setView(customView).setCancelable(false).setPositiveButton(R.string.dialog_yes, new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Posted so the purchase starts after the dialog's click handling has
							// returned. setClicked(false) below therefore runs before the purchase
							// does.
							new Handler().post(new Runnable() {
								@Override
								public void run() {
									// 購入処理
									if (m_GoogleErrorNo != 0 || m_IabHelper == null) {
										// A missing helper is reported through ErrorDialog, the
										// same as a setup error.
										if (m_IabHelper == null) {
											// Google画面に入っていけない状態の場合失敗扱い
											m_GoogleErrorNo = 100996;
										}
										new ErrorDialog(LoginCharaSelectActivityBase.this, m_GoogleErrorNo).show();
									} else {
										// While the inventory query is still running the tap is
										// dropped without any message.
										if (!m_QueryLock) {
											m_IabHelper.launchPurchaseFlow(LoginCharaSelectActivityBase.this, "character_unlock", RC_REQUEST, mPurchaseFinishedListener, "");
										}
									}
								}
							});
							setClicked(false);
						}
					}).setNegativeButton(R.string.dialog_no, new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							setClicked(false);
						}
					}).show();
				}
			} else {
				// ログイン画面に移動
				Intent intent;
				// Server numbers below 4 use the normal login screen; any other number opens the
				// debug login screen.
				if (SysData.m_ServerNo < 4) {
					intent = new Intent(LoginCharaSelectActivityBase.this, LoginActivity.class);
				} else {
					intent = new Intent(LoginCharaSelectActivityBase.this, DebugLoginActivity.class);
				}
				intent.putExtra("mode", "login");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 0);
				// The helper is disposed here, and onResume creates a new one when this screen
				// comes back.
				BillingUtil.dispose(m_IabHelper);
			}
		}
	}

	public void onClickSelectLogin(View v) {
		if (!setClicked(true)) {
			// ログイン
			SaveData data = (SaveData) v.getTag();
			selectLogin(data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only when RebootCheck returns false are the menu and back settings applied and a list
		// layout installed. createView later replaces that layout.
		if (!RebootCheck()) {
			setSlideMenuEnabled(false);
			setBackEnabled(true);
			setContentView(R.layout.activity_listview);
		}
	}

	/**
	 * After confirmation, asks the server to stop all pushes for the character. Whatever code
	 * comes back, local pushes and the save are then removed and the app returns to TitleActivity,
	 * clearing the activities above it.
	 */
	public void onDeleteChara(View v) {
		if (!setClicked(true)) {
			View root = (View) v.getTag();
			final SaveData data = (SaveData) root.getTag();
			String szMess = getString(R.string.login102, data.m_characterName);
			new RoxanneDialog.Builder(this).setMessage(szMess).setCancelable(false).setPositiveButton(R.string.dialog_yes, new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					m_Api.getHttps(String.format("/setting/pushallstop/%s/", data.m_webPcNo), false, new OnApiJsonResult() {
						@SuppressWarnings("unchecked")
						@Override
						public boolean onResult(int code, JSONObject json) throws JSONException {
							GCMUtil.clearPushByCharacter(LoginCharaSelectActivityBase.this, data.m_webPcNo); // 端末側からPush削除
							GlobalData.inst().remove(LoginCharaSelectActivityBase.this, data); // セーブデータから削除
							// TOPに戻る
							new Handler().post(new Runnable() {
								@Override
								public void run() {
									Intent intent = new Intent(LoginCharaSelectActivityBase.this, TitleActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
								}
							});
							return true;
						}
					});
				}
			}).setNegativeButton(R.string.dialog_no, null).show();
		}
	}

	@Override
	protected void onDestroy() {
		BillingUtil.dispose(m_IabHelper);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!isRebootCheck()) {
			// Rebuilds the account list on every resume. Billing is then assumed unusable until a
			// Google account is found.
			createSQEXAccountData();

			// 初期化
			m_GoogleErrorNo = 100997;
			if (BillingUtil.isHaveGoogleAccount(this)) {
				m_GoogleErrorNo = 0;
			}
			if (m_GoogleErrorNo == 0) {
				m_IabHelper = BillingUtil.createHelper(this, new OnIabSetupFinishedListener() {
					// セットアップ完了
					@Override
					public void onIabSetupFinished(IabResult result) {
						if (result.isSuccess()) {
							try {
								// アイテムチェック
								m_QueryLock = true;
								m_IabHelper.queryInventoryAsync(mGotInventoryListener);
								// Returning here skips the error code below. Every other path,
								// including a query that throws, marks billing as unusable.
								return;
							} catch (IllegalStateException e) {
								Sys.LogDebug("BILL", e.getMessage());
							} catch (NullPointerException e) {
								Sys.LogDebug("BILL", e.getMessage());
							}
						} else {
							Sys.LogDebug("BILL", "セットアップエラー");
						}
						m_GoogleErrorNo = 100996;
					}
				});
			}

			if (GlobalData.inst().m_LogoutCode != null) {
				// ログアウトコードを持っているなら表示
				int code = GlobalData.inst().m_LogoutCode;
				// The code is cleared before the dialog appears, so the logout result is shown
				// only once. Code 0 gets the normal message and any other code the sad one.
				GlobalData.inst().m_LogoutCode = null;
				if (code == 0) {
					new RoxanneDialog.Builder(this).setMessage(R.string.logout100).setEmotion(Emotion.GUIDE).setPositiveButton(R.string.dialog_ok, null).show();
				} else {
					new RoxanneDialog.Builder(this).setMessage(R.string.logout101).setEmotion(Emotion.SAD).setPositiveButton(R.string.dialog_ok, null).show();
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		setBackEnabled(true);
		if (!isRebootCheck()) {
			// The add-character help is shown only if HelpDialog reports it has not been displayed
			// before.
			if (!HelpDialog.isAlreadyDisp(HelpType.ADD_CHARACTER)) {
				new HelpDialog(this, HelpType.ADD_CHARACTER).show();
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Regaining focus, for example after a dialog closes or another screen returns, allows
			// another character to be selected.
			m_bNext = false;
		}
	}

	/**
	 * Takes the first gem SKU in the inventory and sends its receipt to the server. After the
	 * server accepts it, the purchase is consumed: success shows the finish dialog, and failure or
	 * an exception shows the retry dialog. With no gem SKU or no purchase record, it goes straight
	 * to the finish dialog.
	 */
	protected void purchaseGem() {
		List<String> gemSkuList = Util.getAllGemSkuList(m_Inventory);
		if (gemSkuList.size() > 0) {
			String purchageSku = gemSkuList.get(0);
			final Purchase purchase = m_Inventory.getPurchase(purchageSku);
			if (purchase != null) {
				m_Api.purchaseGemReceipt(purchase, new OnApiJsonResult() {
					@Override
					public boolean onResult(int result, JSONObject json) throws JSONException {
						if (result == 0) {
							m_Api.showWaitDialog();
							try {
								m_IabHelper.consumeAsync(purchase, new OnConsumeFinishedListener() {
									@Override
									public void onConsumeFinished(Purchase purchase, IabResult result) {
										if (m_Api != null) {
										}
										m_Api.closeWaitDialog();
										if (result.isSuccess()) {
											purchaseGemFinish();
										} else {
											purchaseGemError();
										}
									}
								});
							} catch (Exception e) {
								Sys.LogDebug("BILL", e.getMessage());
								if (m_Api != null) {
									m_Api.closeWaitDialog();
								}
								purchaseGemError();
							}
						}
						return true;
					}
				});
				return;
			}
		}
		purchaseGemFinish();
	}

	/**
	 * Offers a retry through purchaseGem, or skipping ahead to the profile fetch.
	 */
	protected void purchaseGemError() {
		new RoxanneDialog.Builder(this).setMessage(R.string.shop117).setEmotion(Emotion.SAD).setCancelable(false).setPositiveButton(R.string.shop118, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				purchaseGem();
			}
		}).setNegativeButton(R.string.shop119, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getCharacterProfile();
			}
		}).show();
	}

	/**
	 * Either way, the flow then continues to getCharacterProfile.
	 */
	protected void purchaseGemFinish() {
		new RoxanneDialog.Builder(this).setMessage(R.string.shop103).setCancelable(false).setPositiveButton(R.string.dialog_ok, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getCharacterProfile();
			}
		}).show();
	}

	protected void roxanne(String mess) {
		new RoxanneDialog.Builder(this).setMessage(mess).setPositiveButton(R.string.dialog_ok, null).show();
	}

	/**
	 * Stores the chosen save globally and selects the character. On success the two flags are
	 * reset and the master and purchase-rate requests run in parallel. If the selection fails,
	 * m_bNext stays true until focus returns or createView runs.
	 */
	void selectLogin(SaveData data) {
		if (!m_bNext) {
			m_bNext = true;
			GlobalData.inst().m_SelectedSaveData = data;
			m_Api.selectCharacter(data, true, new OnApiResult() {
				// キャラ選択後
				@Override
				public void onResult(int result) {
					if (result == 0) {
						m_IsGetMaster = false;
						m_IsGetPurchase = false;
						if (m_Api != null) {
							m_Api.getMaster(new ApiRequest.OnApiResult() {
								@Override
								public void onResult(int result) {
									if (result == 0) {
										m_IsGetMaster = true;
										afterSelectLogin();
									}
								}
							});
							if (m_Api != null) {
								m_Api.getHttps("/purchase/", false, new OnApiJsonResult() {
									@SuppressWarnings("unchecked")
									@Override
									public boolean onResult(int result, JSONObject json) throws JSONException {
										if (result == 0) {
											GlobalData.inst().setConsumeRate(json);
											m_IsGetPurchase = true;
											afterSelectLogin();
										}
										return true;
									}
								});
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Records the result code first, so the completion check sees this account as answered even if
	 * no card is found. A negative gemNum shows "????" and hides the unit label.
	 */
	protected void updateAccountGem(String accountID, int error, int gemNum) {
		AccountData acData = getAccountData(accountID);
		if (acData != null) {
			acData.m_GemResultCode = error;
		}
		LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayoutAccount);
		for (int i = 0; i < ll.getChildCount(); i++) {
			View ac = ll.getChildAt(i);
			String accId = (String) ac.getTag();
			if (accId != null && accId.equals(accountID)) {
				TextView tv = (TextView) ac.findViewById(R.id.textGem);
				if (tv != null) {
					if (gemNum >= 0) {
						// 0以上の場合のみ表示
						tv.setText(Util.convertToNumberFormat(gemNum));
						ac.findViewById(R.id.textUnitGem).setVisibility(View.VISIBLE);
					} else {
						tv.setText("????");
						ac.findViewById(R.id.textUnitGem).setVisibility(View.INVISIBLE);
					}
				}
			}
		}
		checkAllGetAccountData();
	}

	/**
	 * Records the present result code, then shows or removes the present icon on the first card
	 * whose tag matches.
	 */
	protected void updateAccountPresent(String accountID, int error, boolean bExist) {
		AccountData acData = getAccountData(accountID);
		if (acData != null) {
			acData.m_PresentResultCode = error;
		}
		LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayoutAccount);
		for (int i = 0; i < ll.getChildCount(); i++) {
			View ac = ll.getChildAt(i);
			String accId = (String) ac.getTag();
			if (accId != null && accId.equals(accountID)) {
				if (bExist) {
					ac.findViewById(R.id.imageViewPresent).setVisibility(View.VISIBLE);
				} else {
					ac.findViewById(R.id.imageViewPresent).setVisibility(View.GONE);
				}
				break;
			}
		}
		checkAllGetAccountData();
	}

	// In-app Billing
	protected static final int RC_REQUEST = 10001;
	// 在庫照会完了時に呼ばれる
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			m_Inventory = null;
			m_QueryLock = false;
			if (result.isFailure()) {
				Sys.LogDebug("BILL", "情報取得エラー");
			} else {
				m_Inventory = inventory;
				boolean bWaku = false;
				Purchase purchase = inventory.getPurchase("character_unlock");
				if (purchase != null && verifyDeveloperPayload(purchase)) {
					bWaku = true;
				}
				// 購入済みか、ローカルの枠が最大の場合は枠を最大にする
				if (bWaku || SysData.m_MaxSlotLocal == 10) {
					Sys.LogDebug("BILL", "キャラ追加");
					GlobalData.inst().m_MaxSlot = 10;
				} else {
					Sys.LogDebug("BILL", "通常");
					GlobalData.inst().m_MaxSlot = 1;
				}
				// 宝石未投入チェック
				m_IsLeftBilling = Util.isLeftBillingProcess(inventory);
				if (m_IsLeftBilling) {
					new RoxanneDialog.Builder(LoginCharaSelectActivityBase.this).setMessage(R.string.shop101).setCancelable(false).setPositiveButton(R.string.dialog_ok, null).show();
				}
				if (Sys.isDebug()) {
					List<String> ownedSkus = inventory.getAllOwnedSkus();
					for (String sku : ownedSkus) {
						if (sku.equals("character_unlock")) {
							if (Def.BILL_WAKU_CONSUME) {
								m_IabHelper.consumeAsync(inventory.getPurchase(sku), mConsumeFinishedListener);
							}
						} else {
							if (Def.BILL_GEM_CONSUME) {
								Sys.LogDebug("BILL", "ジェム:" + sku);
								Sys.Msg("デバッグでジェム情報をクリアしました。");
								m_IabHelper.consumeAsync(inventory.getPurchase(sku), mConsumeFinishedListener);
							}
						}
					}
					// フラグを落とす
					Def.BILL_WAKU_CONSUME = false;
					Def.BILL_GEM_CONSUME = false;
				}
			}
		}
	};

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// Read before the result checks, so that value is used as the new limit.
			int nCharacterSlot = ActivityBasea.G;
			Sys.LogDebug("BILL", "Purchase finished: " + result + ", purchase: " + purchase);
			if (result.isFailure()) {
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				return;
			}
			Sys.LogDebug("BILL", "Purchase successful.");
			if (purchase.getSku().equals("character_unlock")) {
				// アイテム成功
				roxanne(getString(R.string.login104));
				GlobalData.inst().m_MaxSlot = nCharacterSlot;
				// The saved local limit only ever grows. It is written only when the new value is
				// larger.
				if (SysData.m_MaxSlotLocal < nCharacterSlot) {
					SysData.m_MaxSlotLocal = nCharacterSlot;
					SysData.saveParam();
				}
			} else {
				// err.
				Sys.LogDebug("BILL", "Purchase err.");
			}
		}
	};

	boolean verifyDeveloperPayload(Purchase p) {
		return true;
	}

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Sys.LogDebug("BILL", "Consumption finished. Purchase: " + purchase + ", result: " + result);

			if (result.isSuccess()) {
				Sys.LogDebug("BILL", "Consumption successful. Provisioning.");
			} else {
				complain("Error while consuming: " + result);
			}

			Sys.LogDebug("BILL", "End consumption flow.");
		}
	};
}
