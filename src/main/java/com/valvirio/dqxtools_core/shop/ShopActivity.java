/*
 * Builds the gem shop by merging the server's product list with Google Play price data, then runs
 * each purchase through a monthly spending limit tied to the user's age bracket, the Play purchase
 * flow, a receipt upload and item consumption. onCreate fetches "/purchase/" into m_ProductList
 * and only then queries the store inventory for those ids. Each result sets its own flag, and
 * createView builds rows only once both m_IsGetSmile and m_IsGetGoogle are true. m_GoogleErrorNo
 * carries store setup failures from the inventory query into the view and the buy flow. A purchase
 * runs onClickBuy, then doBuyProduct, launchPurchaseFlow, mPurchaseFinishedListener,
 * purchaseGemReceipt and finally mConsumeFinishedListener.
 */
package com.valvirio.dqxtools_core.shop;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.android.vending.billing.util.SkuDetails;
import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.ErrorDialog;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;
import com.valvirio.dqxtools_core.login.LoginCharaSelectActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import lib.Sys;

import main.ApiRequest;
import main.BillingUtil;
import main.GlobalData;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopActivity extends ActivityBase {
	static {
		ActivityBasea.a();
	}
	public static final int PURCHASE_UNITEERROR = 11004;

	/**
	 * Filled in server order by setProductData, then given prices by setInventoryData; each m_Id
	 * is also the SKU sent to the store query.
	 */
	List<ProductData> m_ProductList = new ArrayList<ProductData>();
	/**
	 * Set once the server product data arrive; m_IsGetGoogle is set once the store inventory
	 * attempt ends, whether or not it succeeded.
	 */
	boolean m_IsGetSmile = false;
	boolean m_IsGetGoogle = false;
	/**
	 * True when Util.isLeftBillingProcess finds an earlier purchase still in progress in the
	 * inventory; createView then forces a return to character selection.
	 */
	boolean m_IsLeftBilling = false;
	/**
	 * Starts as OVER_20 when GlobalData already remembers that choice, which skips the age dialog;
	 * while NONE, isOverPurchaseLimit uses a limit of 0.
	 */
	AgeRange m_SelectAge = AgeRange.NONE;
	/**
	 * 0 means the store is usable; any other value is the code shown by ErrorDialog on a buy
	 * attempt, and it swaps the empty-list text for TextViewCaution.
	 */
	int m_GoogleErrorNo = 0;

	/**
	 * Googleの課金クラス
	 */
	IabHelper m_IabHelper = null;

	/**
	 * onActivityResult only forwards results that carry this code to m_IabHelper.
	 */
	static final int RC_REQUEST = 10001; // 購入時にGoogleProviderに渡すコード
	/**
	 * 15歳未満のジェム購入1ヶ月単位の上限額.
	 */
	static final int AMOUNT_LIMIT_UNDER_15 = 5000;
	/**
	 * 19歳以下のジェム購入1ヶ月単位の上限額.
	 */
	static final int AMOUNT_LIMIT_UNDER_19 = 20000;
	/**
	 * 表示タイプ
	 */
	boolean m_IsNewDisplayType = false;

	/**
	 * isOverPurchaseLimit maps UNDER_15 to 5000, UNDER_19 to 20000 and OVER_20 to no limit, while
	 * NONE keeps a limit of 0.
	 */
	enum AgeRange {
		NONE, UNDER_15, UNDER_19, OVER_20,
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// リブート画面が表示されている場合は制御しない
		if (RebootCheck()) {
			return;
		}

		setDispHeaderGem(true);
		setContentView(R.layout.activity_shop);

		// All three result areas stay hidden until createView decides which one to show.
		findViewById(R.id.TableLayout1).setVisibility(View.GONE);
		findViewById(R.id.TextViewNone).setVisibility(View.GONE);
		findViewById(R.id.TextViewCaution).setVisibility(View.GONE);

		if (GlobalData.inst().m_IsOver20) {
			m_SelectAge = AgeRange.OVER_20;
		}

		Util.setTextViewLink((TextView) findViewById(R.id.textViewWarning), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new CautionDialog(ShopActivity.this, R.layout.activity_caution_gem).show();
			}
		});
		Util.setTextViewLink((TextView) findViewById(R.id.textViewTokutei), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new CautionDialog(ShopActivity.this, R.layout.activity_caution_tokutei).show();
			}
		});
		Util.setTextViewLink((TextView) findViewById(R.id.textViewShikin), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new CautionDialog(ShopActivity.this, R.layout.activity_caution_shikin).show();
			}
		});

		openTutorial();

		// ショップ情報取得
		Util.updateGemInfo(this, null);

		// The store query starts inside this callback, so m_ProductList already holds the server
		// ids when they are used as SKUs; a nonzero errcode stops the whole load.
		m_Api.getHttps("/purchase/", false, new ApiRequest.OnApiJsonResult() {
			@Override
			public boolean onResult(int errcode, JSONObject resopnse) throws JSONException {
				if (errcode == 0) {
					setProductData(resopnse);
					// setProductData has already run updateView at this point, but nothing is
					// built yet, so clearing here means createView later finds zero valid rows.
					if (resopnse.optBoolean("isLimitedMode")) {
						// 制限モードのときは販売停止
						m_ProductList.clear();
						new ErrorDialog(ShopActivity.this, 100999).show();
					}
					// ストアから在庫情報取得
					requestGetInventory(new OnRequestGetInventory() {
						@Override
						public void onResult(IabResult result, Inventory inv) {
							// On failure, setInventoryData(null) still sets m_IsGetGoogle, so the
							// view is built without prices: every product fails isValid and the
							// nonzero error code shows TextViewCaution.
							if (result.isFailure()) {
								Sys.LogDebug("BILL", "情報取得エラー");
								m_GoogleErrorNo = 100996;
								setInventoryData(null);
							} else {
								setInventoryData(inv);
							}
						}
					});
				}
				return true;
			}
		});
	}

	interface OnRequestGetInventory {
		public void onResult(IabResult result, Inventory inv);
	}

	/**
	 * ストアから在庫情報取得
	 * 
	 * @param _listener
	 */
	void requestGetInventory(final OnRequestGetInventory _listener) {
		// With a null listener nothing happens and no helper is created.
		if (_listener != null) {
			// The error code is preset and cleared only when a Google account exists; without one
			// it stays set and no helper is created.
			m_GoogleErrorNo = 100997;
			// Googleアカウントがあるかチェックする
			if (BillingUtil.isHaveGoogleAccount(this)) {
				m_GoogleErrorNo = 0;
			}
			if (m_GoogleErrorNo == 0) {
				// Setup finishes asynchronously. On success the inventory is queried for the
				// product ids and the return skips the failure tail; a setup failure or an
				// exception from the query falls through, which records an error and hands the
				// listener a null inventory.
				m_IabHelper = BillingUtil.createHelper(this, new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {
						if (m_Api != null && result.isSuccess()) {
							m_Api.showWaitDialog();
							try {
								// ストアからのアイテム情報取得
								List<String> list = new ArrayList<String>();
								for (ProductData data : m_ProductList) {
									list.add(data.m_Id);
								}
								m_IabHelper.queryInventoryAsync(true, list, new IabHelper.QueryInventoryFinishedListener() {
									@Override
									public void onQueryInventoryFinished(IabResult result, Inventory inv) {
										_listener.onResult(result, inv);
										m_Api.closeWaitDialog();
									}
								});
								return;
							} catch (IllegalStateException e) {
								Sys.LogDebug("BILL", e.getMessage());
								m_Api.closeWaitDialog();
							} catch (NullPointerException e) {
								Sys.LogDebug("BILL", e.getMessage());
								m_Api.closeWaitDialog();
							}
						} else {
							// セットアップエラー
							Sys.LogDebug("BILL", "セットアップエラー");
						}
						m_GoogleErrorNo = 100996;
						_listener.onResult(result, null);
					}
				});
			} else {
				// The listener receives a made-up failure result, so callers treat a missing
				// account like any other store failure.
				_listener.onResult(new IabResult(-1008, "No google account."), null);
			}

		}
	}

	/**
	 * ショップ情報を設定
	 * 
	 * @param response
	 */
	protected void setProductData(JSONObject response) {
		// The display type is reset here and switched to the new style if any product has
		// valueFree > 0.
		m_IsGetSmile = true;
		m_IsNewDisplayType = false;

		// レート
		GlobalData.inst().setConsumeRate(response);

		// 商品一覧
		try {
			if (response.has("productList")) {
				JSONArray array = response.getJSONArray("productList");
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);

					ProductData data = new ProductData();
					// The name doubles as the store SKU. m_Num and m_Value are both read from
					// "value": m_Num drives the old layout, while m_Value plus m_ValueFree drives
					// the new one.
					data.m_Id = item.optString("name");
					data.m_Num = item.optInt("value");
					data.m_Value = item.optInt("value");
					data.m_ValueFree = item.optInt("valueFree");

					if (data.m_ValueFree > 0) {
						m_IsNewDisplayType = true;
					}
					m_ProductList.add(data);
				}
			}
		} catch (JSONException e) {
			// A malformed entry ends the loop; entries parsed before it are kept and updateView
			// still runs.
			e.printStackTrace();
		}

		// On the first load m_IsGetGoogle is still false, so this only refreshes the header.
		updateView();
	}

	/**
	 * Products without SKU details keep an empty m_Price, and isValid then drops them from the
	 * table.
	 */
	protected void setInventoryData(Inventory inv) {
		m_IsGetGoogle = true;
		if (inv != null) {
			for (ProductData data : m_ProductList) {
				SkuDetails mItemDetail = inv.getSkuDetails(data.m_Id);
				if (mItemDetail != null) {
					data.m_Price = mItemDetail.getPrice();
					data.m_SkuDetails = mItemDetail;
				}
			}
			// サーバー照会完了した状態で照会する
			m_IsLeftBilling = Util.isLeftBillingProcess(inv);

		}
		updateView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (isRebootCheck()) {
			return;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isRebootCheck()) {
			return;
		}
	}

	/**
	 * ビューの更新
	 */
	protected void updateView() {
		updateHeader();

		createView();
	}

	/**
	 * ビューの生成
	 */
	protected void createView() {
		// Also reached from setProductData before the store answers, and again after a
		// consumption; each pass rebuilds the table from scratch.
		if (m_IsGetSmile && m_IsGetGoogle) {
			setSlideMenuEnabled(true);
			setBackEnabled(true);

			// The dialog cannot be cancelled, and OK restarts at LoginCharaSelectActivity with
			// CLEAR_TOP, so no new purchase can begin over an unfinished one.
			if (m_IsLeftBilling) {
				new RoxanneDialog.Builder(this).setMessage(R.string.shop100).setCancelable(false).setEmotion(RoxanneDialog.Emotion.SAD).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// リブートさせる
						Intent intent = new Intent(ShopActivity.this, LoginCharaSelectActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}).show();
			}
			((TableLayout) findViewById(R.id.TableLayout1)).removeAllViews();

			// The count of valid rows decides which of the three areas becomes visible.
			int count = 0;
			for (ProductData data : m_ProductList) {
				if (data.isValid()) {
					addMenu(data);
					count++;
				}
			}

			// ストライプ処理を施す
			Util.setStripeBackground((TableLayout) findViewById(R.id.TableLayout1));

			if (count > 0) {
				findViewById(R.id.TableLayout1).setVisibility(View.VISIBLE);
				// The dialog appears only while no age is chosen and at least one row is shown.
				if (m_SelectAge == AgeRange.NONE) {
					// 年齢確認ダイアログ
					new AgeVerificationDialog(ShopActivity.this, new AgeVerificationDialog.OnDismissListener() {
						@Override
						public void onResult(int selectedRadio) {
							// Radio 1, 2 and 3 map to the three brackets; any other value leaves
							// NONE, so every purchase is refused because TotalAmount + price > 0.
							switch (selectedRadio) {
							case 1:
								m_SelectAge = AgeRange.UNDER_15;
								break;
							case 2:
								m_SelectAge = AgeRange.UNDER_19;
								break;
							case 3:
								m_SelectAge = AgeRange.OVER_20;
								break;
							default:
								m_SelectAge = AgeRange.NONE;
								break;
							}

							// Only OVER_20 is saved, so a younger bracket is asked for again each
							// time the activity is created.
							if (m_SelectAge == AgeRange.OVER_20) {
								GlobalData.inst().m_IsOver20 = true;
								Util.savePurchaseLimitData();
							}
						}
					}).show();
				}
			} else if (m_GoogleErrorNo == 0) {
				// TableLayout1の中には何も入れない
				findViewById(R.id.TextViewNone).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.TextViewCaution).setVisibility(View.VISIBLE);
			}
		}
	}

	protected void addMenu(final ProductData data) {
		int hiddenVisibility = ActivityBasea.C;
		TableLayout table = (TableLayout) findViewById(R.id.TableLayout1);

		View view;
		boolean isnew = true;
		// Util.getShopDisplayType() flips the server's choice. With no free gems and setting 0 the
		// old layout is used, while a nonzero setting gives the new one; with free gems it is the
		// reverse.
		if ((!m_IsNewDisplayType && Util.getShopDisplayType() == 0) || (m_IsNewDisplayType && Util.getShopDisplayType() != 0)) {
			isnew = false;
		}
		if (!isnew) {
			// 表示種類：旧型
			int price = convertInteger(data.m_Price);
			int omake = data.m_Num - price;
			// レイアウト
			view = getLayoutInflater().inflate(R.layout.table_shop_txtx, null);
			// 基本情報
			((TextView) view.findViewById(R.id.textView1)).setText("個数：" + Util.convertToNumberFormat(data.m_Num) + getString(R.string.unit_gem));
			((TextView) view.findViewById(R.id.textView2)).setText("価格：" + data.m_Price);
			// omake
			if (omake > 0) {
				((TextView) view.findViewById(R.id.textView3)).setText(Util.convertToNumberFormat(omake) + "ジェムお得!");
			} else {
				view.findViewById(R.id.textView3).setVisibility(hiddenVisibility);
			}
		} else {
			// 表示種類：新型
			// レイアウト
			view = getLayoutInflater().inflate(R.layout.table_shop_new_txtx, null);
			// 基本情報
			((TextView) view.findViewById(R.id.textView3)).setVisibility(hiddenVisibility);
			((TextView) view.findViewById(R.id.textViewTotalGem)).setText(Util.convertToNumberFormat(data.m_Value + data.m_ValueFree) + getString(R.string.unit_gem));
			((TextView) view.findViewById(R.id.textViewPrice)).setText(data.m_Price);
			// With value 1000 and valueFree 200, the row shows 1200 gems in total, and the note
			// lists 1000 plus 200 as the bonus.
			if (data.m_ValueFree > 0) {
				((TextView) view.findViewById(R.id.textViewOmakeCaution)).setText("※" + Util.convertToNumberFormat(data.m_Value) + getString(R.string.unit_gem) + "+" + Util.convertToNumberFormat(data.m_ValueFree) + getString(R.string.unit_gem) + "おまけ");
			} else {
				((TextView) view.findViewById(R.id.textViewOmakeCaution)).setVisibility(View.INVISIBLE);
			}
		}
		// 購入ボタン
		view.findViewById(R.id.ButtonBuy).setTag(data);
		// The buy button carries its ProductData as a tag, and onClickBuy reads it back from
		// there.
		table.addView(view);
	}

	public void onClickBuy(View view) {
		// A true result from setClicked ignores repeated taps; the confirm dialog's Cancel button
		// calls setClicked(false).
		if (setClicked(true)) {
			return;
		}

		final ProductData data = (ProductData) view.getTag();

		// The server checks the product id before any dialog appears; a nonzero errcode stops the
		// purchase.
		String url = "/purchase/isenable/" + data.m_Id + "/";
		m_Api.getHttps(url, false, new ApiRequest.OnApiJsonResult() {
			@Override
			public boolean onResult(int errcode, JSONObject resopnse) throws JSONException {
				if (errcode == 0) {
					doBuyProduct(data);
				}
				return true;
			}
		});

	}

	/**
	 * All non-digits are stripped, so "¥1,200" becomes 1200; a string with no digits leaves "",
	 * and Integer.parseInt then throws NumberFormatException.
	 */
	protected int convertInteger(String s) {
		s = s.replaceAll("[^0-9]", "");
		return Integer.parseInt(s);
	}

	/**
	 * Reaching the limit exactly is allowed: UNDER_15 with 3800 spent and a 1200 price gives 5000,
	 * which is not over, whereas 4000 spent gives 5200, which is over.
	 */
	protected boolean isOverPurchaseLimit(int price) {
		int limit = 0;
		switch (m_SelectAge) {
		case UNDER_15:
			limit = AMOUNT_LIMIT_UNDER_15;
			break;
		case UNDER_19:
			limit = AMOUNT_LIMIT_UNDER_19;
			break;
		case OVER_20:
			return false;
		default:
			break;
		}
		// 最終決済日を含む月度であれば、積算する
		if (GlobalData.inst().m_LastPurchaseTime > 0) {
			// Cutoff is the 1st of the current month, built from the current calendar; with no
			// recorded purchase time the stored total is used unchanged.
			Calendar now = Calendar.getInstance();
			now.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), 1);
			Date date = now.getTime();
			// A last purchase before the cutoff starts a new month: the total is reset to 0 and
			// the time moved to the cutoff, then both are saved.
			if (GlobalData.inst().m_LastPurchaseTime < date.getTime()) {
				// 前回購入が今月より前なら、リセット
				GlobalData.inst().m_TotalAmount = 0;
				GlobalData.inst().m_LastPurchaseTime = date.getTime();
				Util.savePurchaseLimitData();
			}
		}
		if (GlobalData.inst().m_TotalAmount + price > limit) {
			return true;
		}
		return false;
	}

	public void doBuyProduct(final ProductData data) {
		if (isOverPurchaseLimit(convertInteger(data.m_Price))) {
			// 上限額に到達したダイアログ
			int message = (m_SelectAge == AgeRange.UNDER_15) ? R.string.shop115 : R.string.shop116;
			new RoxanneDialog.Builder(this).setMessage(message).setLayoutID(R.layout.dialog_simple).setPositiveButton(R.string.dialog_yes, null).show();
		} else {
			// ダイアログ表示
			String message;
			// The quantity follows the server's display flag only, not the getShopDisplayType
			// toggle used by addMenu.
			if (!m_IsNewDisplayType) {
				message = getString(R.string.shop004, Util.convertToNumberFormat(data.m_Num), data.m_Price);
			} else {
				message = getString(R.string.shop004, Util.convertToNumberFormat(data.m_Value + data.m_ValueFree), data.m_Price);
			}

			// Rows reach here only if isValid passed, and m_Price is filled only together with
			// m_SkuDetails, so the SKU details exist.
			final String selectedSku = data.m_SkuDetails.getSku();

			new RoxanneDialog.Builder(this).setMessage(message).setCancelable(false).setPositiveButton(R.string.shop009, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					m_Api.getHttps("/purchase/prereceipt/", false, new ApiRequest.OnApiJsonResult() {
						public boolean onResult(int errcode, JSONObject resopnse) throws JSONException {
							if (errcode == 0) {
								// Posts the launch onto the current thread's message queue rather
								// than starting it inside the API callback.
								new Handler().post(new Runnable() {
									@Override
									public void run() {
										// ここから課金処理開始
										if (m_GoogleErrorNo == 0) {
											// 仕様としてはverifyDeveloperPayloadで処理する
											String payload = "";
											try {
												if (m_IabHelper != null) {
													// The result comes back through onActivityResult and
													// handleActivityResult to mPurchaseFinishedListener.
													m_IabHelper.launchPurchaseFlow(ShopActivity.this, selectedSku, RC_REQUEST, mPurchaseFinishedListener, payload);
												} else {
													new ErrorDialog(ShopActivity.this, 100996).show();
												}

											} catch (IllegalStateException e) {
												Sys.LogDebug("BILL", e.getMessage());
												new ErrorDialog(ShopActivity.this, 100996).show();
											}
										} else {
											// Shows the error code recorded during the inventory
											// phase.
											new ErrorDialog(ShopActivity.this, m_GoogleErrorNo).show();
										}
									}
								});
							}
							return true;
						}
					});
				}
			}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					setClicked(false);
				}
			}).show();

		}

	}

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
			Sys.LogDebug("BILL", "Purchase finished: " + result + ", purchase: " + purchase);

			if (result.isFailure()) {
				// 応答コード-1005の場合は専用のエラーを表示する
				if (result.getResponse() == -1005) {
					new ErrorDialog(ShopActivity.this, 100998).show();
				} else {
					purchaseError("purchasing: " + result);
				}
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				purchaseError("purchasing. Authenticity verification failed: " + result);
				return;
			}

			Sys.LogDebug("BILL", "Purchase successful.");

			// 上限額の更新 20才以上の場合は更新対象外
			if (m_SelectAge != AgeRange.OVER_20) {
				int amount = 0;
				// 金額計算
				for (ProductData data : m_ProductList) {
					if (data.m_SkuDetails != null && purchase.getSku().equals(data.m_SkuDetails.getSku())) {
						amount = convertInteger(data.m_Price);
						break;
					}
				}
				GlobalData.inst().m_TotalAmount += amount;
				GlobalData.inst().m_LastPurchaseTime = System.currentTimeMillis();
				// 登録
				Util.savePurchaseLimitData();
				Sys.LogDebug("BILL", "TotalAmount:" + GlobalData.inst().m_TotalAmount + "/ LastPurchaseTime:" + GlobalData.inst().m_LastPurchaseTime);
			}

			// サーバーにレシート情報を通知
			m_Api.purchaseGemReceipt(purchase, new ApiRequest.OnApiJsonResult() {
				@Override
				public boolean onResult(int errcode, JSONObject response) throws JSONException {
					if (errcode == 0) {
						// サーバーから受け取ったレスポンスデータを渡す
						GlobalData.inst().setPurchaseJson(response);
						// 端末にアイテムを消費するように通知
						m_IabHelper.consumeAsync(purchase, mConsumeFinishedListener);
						return true;
					}
					purchaseError("purchaseGemReceipt failed.");
					return false;
				}
			});
		}

	}; // コンシューマーを呼び出しするクラス準備

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Sys.LogDebug("BILL", "Consumption finished. Purchase: " + purchase + ", result: " + result);

			// On success the confirmation is shown and updateView refreshes the header and rows.
			if (result.isSuccess()) {
				Sys.LogDebug("BILL", "Consumption successful. Provisioning.");

				new RoxanneDialog.Builder(ShopActivity.this).setMessage(R.string.shop005).setPositiveButton(R.string.dialog_ok, null).setCancelable(false).show();

				updateView();
			} else {
				purchaseError("while consuming: " + result);
			}
			Sys.LogDebug("BILL", "End consumption flow.");
		}
	};

	// 購入時にペイロードを検証するメソッド
	boolean verifyDeveloperPayload(Purchase p) {
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results carrying RC_REQUEST, and only when the store had no error, reach IabHelper;
		// everything else goes to the base class.
		if (requestCode == RC_REQUEST && m_GoogleErrorNo == 0) {
			Sys.LogDebug("BILL", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
			if (m_IabHelper != null && m_IabHelper.handleActivityResult(requestCode, resultCode, data)) {
				Sys.LogDebug("BILL", "onActivityResult handled by IABUtil.");
				return;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Logs the message and shows it unchanged in a plain AlertDialog with one OK button.
	 */
	protected void complain(String message) {
		Sys.LogDebug("BILL", "Error:" + message);
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton(R.string.dialog_ok, null);
		bld.create().show();
	}

	protected void purchaseError(String message) {
		Sys.LogDebug("BILL", "Error:" + message);
		// After OK, the inventory is queried again, and a purchase found still in progress sends
		// the user back to character selection; a failed query only records the error code and
		// leaves the view unchanged.
		new RoxanneDialog.Builder(ShopActivity.this).setMessage(R.string.shop104).setCancelable(false).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 在庫情報取得
				requestGetInventory(new OnRequestGetInventory() {
					@Override
					public void onResult(IabResult result, Inventory inv) {
						if (result.isFailure()) {
							Sys.LogDebug("BILL", "情報取得エラー");
							m_GoogleErrorNo = 100996;
						} else {
							// サーバー照会完了した状態で照会する
							if (Util.isLeftBillingProcess(inv)) {
								// リブートさせる
								Intent intent = new Intent(ShopActivity.this, LoginCharaSelectActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
						}
					}
				});
			}
		}).show();
	}

	@Override
	protected void onDestroy() {
		// Releases the billing helper, which is null when setup never ran.
		BillingUtil.dispose(m_IabHelper);

		super.onDestroy();
	}

	/**
	 * Holds one product row: server id and quantities, plus the store's display price and SKU
	 * details once the inventory arrives.
	 */
	class ProductData {
		public String m_Id = "";
		public int m_Num = 0;
		public int m_Value = 0;
		public int m_ValueFree = 0;

		public String m_Price = "";
		public SkuDetails m_SkuDetails;

		public boolean isValid() {
			// A zero quantity, including a missing "value" that optInt reads as 0, or a product
			// the store gave no price hides the row.
			if (m_Num == 0 || m_Price.equals("")) {
				return false;
			}
			return true;
		}
	};

	@Override
	public void onDismiss(DialogInterface dialog) {
	}
}
