/*
 * Lets the player collect bazaar sales gold from the mailbox in one request. onCreate hides
 * MainView and calls getServerData, whose GET response goes to createView; that shows a no-data
 * state or adds one row per mail carrying bazaarInfo and gold. addTable also appends each such
 * mail's URL-encoded uniqueNoHash to m_uniqueNoHash. onClickFinish confirms the total from
 * m_totalSalesGold, then getBazaarGold posts the joined hashes and shows the result. The fields
 * are set while rows are built and read later by the confirm and post steps, so those depend on
 * createView having run first.
 */
package com.valvirio.dqxtools_core.post;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import lib.view.UrlImageView;

import main.ApiRequest;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *	バザー売上ゴールド受取画面
 */
public class PostRecvBazaarGoldActivity extends ActivityBase {
	/** 受け取るメールのユニークNoハッシュ(カンマ区切り) */
	private String m_uniqueNoHash = null;
	/**
	 * Read from the response's saleTotal and shown both as the header total and in the confirm
	 * dialog.
	 */
	private long m_totalSalesGold = 0;
	/**
	 * Counts every mail in the list, including mails without bazaar data that get no row.
	 */
	private int m_mailCount = 0;

	static {
		ActivityBasea.a();
	}

	/** データ生成 */
	private void createView(JSONObject json) throws JSONException {
		final ViewGroup tableLayout = (ViewGroup) findViewById(R.id.TableLayoutBazaar);
		tableLayout.removeAllViews();
        if (json.has("mailBoxListValueList")) {
            JSONArray mailList = json.getJSONArray("mailBoxListValueList");
            m_mailCount = mailList.length();

            // An empty mail list and a zero saleTotal both lead to the no-data state: the notice
            // is shown, and the description, total, divider, button and table get ActivityBasea.C.
            if (m_mailCount == 0) {
        		findViewById(R.id.textViewNoData).setVisibility(View.VISIBLE);
        		findViewById(R.id.TextViewDescription).setVisibility(ActivityBasea.C);
        		findViewById(R.id.TotalGoldView).setVisibility(ActivityBasea.C);
        		findViewById(R.id.LineView).setVisibility(ActivityBasea.C);
        		findViewById(R.id.button1).setVisibility(ActivityBasea.C);
        		tableLayout.setVisibility(ActivityBasea.C);
            } else {
            	m_totalSalesGold = json.optLong("saleTotal",0);
        		((TextView) findViewById(R.id.TextViewTotalSalesGold)).setText(Util.convertToNumberFormat(m_totalSalesGold)+"G");
            	
				if (m_totalSalesGold != 0) {
					for (int i = 0; i < m_mailCount; i++) {
							JSONObject mailObj = mailList.getJSONObject(i);
							// Only mails with a bazaarInfo object and a non-null gold get a row;
							// addTable checks the same condition again.
							if (mailObj.optJSONObject("bazaarInfo") != null && mailObj.optString("gold").equals("null") == false) {
								/** テーブルに追加 */
								addTable(tableLayout, mailObj, i);
							}
					}
					// Striping runs after all rows are added so that it covers each of them.
					Util.setStripeBackground(tableLayout);
				} else {
            		findViewById(R.id.textViewNoData).setVisibility(View.VISIBLE);
            		findViewById(R.id.TextViewDescription).setVisibility(ActivityBasea.C);
            		findViewById(R.id.TotalGoldView).setVisibility(ActivityBasea.C);
            		findViewById(R.id.LineView).setVisibility(ActivityBasea.C);
            		findViewById(R.id.button1).setVisibility(ActivityBasea.C);
            		tableLayout.setVisibility(ActivityBasea.C);
				}
            }
			// MainView is made visible for both the data and the no-data state.
			final View rootView = findViewById(R.id.MainView);
			rootView.setVisibility(View.VISIBLE);
		}
	}

	@SuppressLint("InflateParams")
	/** テーブルに追加 */
	void addTable(ViewGroup tableLayout, JSONObject mailObj, int index) {
		View view = getLayoutInflater().inflate(R.layout.table_post_recv_bazaar_item, null);
		if (mailObj.has("bazaarInfo")) {
			JSONObject bazaarInfo = mailObj.optJSONObject("bazaarInfo");
			if (bazaarInfo != null && mailObj.optString("gold").equals("null") == false) {
				// 購入者の名前
				String buyerName = bazaarInfo.optString("buyerName");
				if (buyerName.equals("null") == false) {
					((TextView) view.findViewById(R.id.TextViewBuyerName)).setText(buyerName);
				}
				// アイテムのアイコン
				String itemIconUrl = bazaarInfo.optString("saleItemIconUrl");
				if (itemIconUrl.equals("null") == false) {
					((UrlImageView) view.findViewById(R.id.urlImageView1)).setUrlImage(itemIconUrl);
				} else {
					((UrlImageView) view.findViewById(R.id.urlImageView1)).setVisibility(ActivityBasea.C);
				}
				// アイテムの名前
				String itemName = bazaarInfo.optString("saleItemName");
				if (itemName.equals("null") == false) {
					((TextView) view.findViewById(R.id.textViewItemNameLittle)).setText(itemName);
					((TextView) view.findViewById(R.id.textViewItemNameMore)).setText(itemName);
				}
				// アイテムの個数
				int unusedLimit = ActivityBasea.R;
				// itemLimit is the name-length threshold used below, and a standard-size display
				// uses a different value for it.
				int itemLimit = ActivityBasea.G;
				if (Util.isStandardDisplay(this.getWindowManager())) {
					itemLimit = ActivityBasea.C;
				}
				String itemStackCountStr = getString(R.string.post148, Util.convertToNumberFormat(bazaarInfo.optInt("saleItemStackCount", 0)));
				((TextView) view.findViewById(R.id.TextViewItemCountLittle)).setText(itemStackCountStr);
				((TextView) view.findViewById(R.id.TextViewItemCountMore)).setText(itemStackCountStr);

				// Names shorter than itemLimit use the "Little" name and count views and longer
				// ones use the "More" pair; the other pair gets ActivityBasea.C.
				if (itemName.length() < itemLimit) {
					view.findViewById(R.id.textViewItemNameLittle).setVisibility(View.VISIBLE);
					view.findViewById(R.id.TextViewItemCountLittle).setVisibility(View.VISIBLE);
					view.findViewById(R.id.textViewItemNameMore).setVisibility(ActivityBasea.C);
					view.findViewById(R.id.TextViewItemCountMore).setVisibility(ActivityBasea.C);

				} else {
					view.findViewById(R.id.textViewItemNameLittle).setVisibility(ActivityBasea.C);
					view.findViewById(R.id.TextViewItemCountLittle).setVisibility(ActivityBasea.C);
					view.findViewById(R.id.textViewItemNameMore).setVisibility(View.VISIBLE);
					view.findViewById(R.id.TextViewItemCountMore).setVisibility(View.VISIBLE);
				}
				// 売上金額
				String salesGoldStr = getString(R.string.post149, Util.convertToNumberFormat(mailObj.optInt("gold", 0)));
				((TextView) view.findViewById(R.id.TextViewSalesGold)).setText(salesGoldStr);
				
				// ユニークNoハッシュをカンマ区切りで連結
				if (m_uniqueNoHash == null) {
					m_uniqueNoHash = "";
					try {
						m_uniqueNoHash += URLEncoder.encode(bazaarInfo.optString("uniqueNoHash"),"UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					try {
						m_uniqueNoHash += "," + URLEncoder.encode(bazaarInfo.optString("uniqueNoHash"),"UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				
				// The row is added under the same check as the hash, so the shown rows and the
				// joined hashes match one for one.
				tableLayout.addView(view);
			}
		}
	}
	
	/** 売上ゴールドを受け取る */
	protected void getBazaarGold() {
		// Posts the joined hashes as the form field uniqueNoHashs. On code 0 a saleTotalCnt of 0
		// gives the sad notice; otherwise isAllSuccess, true when absent, picks the full (post147)
		// or partial (post154) message with count, total sales gold and gold. Both dialogs set
		// RESULT_OK and finish on OK, and a non-zero code shows nothing here.
		m_Api.postHttps("/postoffice/doretrievebazaargold/", false, new ApiRequest.OnApiJsonResult() {
			@Override
			public boolean onResult(int err,JSONObject json) throws JSONException {
				if (err == 0) {
					if (json.optLong("saleTotalCnt",0) == 0){
						/** 受け取った件数が0だったとき */
						new RoxanneDialog.Builder(PostRecvBazaarGoldActivity.this)
						.setEmotion(RoxanneDialog.Emotion.SAD)
						.setMessage(R.string.post153)
						.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								setResult(RESULT_OK);
								finish();
							}
						})
						.show();
					} else {
						/** 通常時 */
						String str = "";
						if (json.optBoolean("isAllSuccess",true)) {
							str = getString(R.string.post147,
									json.optLong("saleTotalCnt",0),
									Util.convertToNumberFormat(json.optLong("saleTotalGold",0)),
									Util.convertToNumberFormat(json.optLong("gold",0)));
						} else {
							str = getString(R.string.post154,
									json.optLong("saleTotalCnt",0),
									Util.convertToNumberFormat(json.optLong("saleTotalGold",0)),
									Util.convertToNumberFormat(json.optLong("gold",0)));
						}
						
						new RoxanneDialog.Builder(PostRecvBazaarGoldActivity.this)
							.setMessage(str)
							.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									setResult(RESULT_OK);
									finish();
								}
							})
							.show();
					}
				}
				return true;
			}
		},"uniqueNoHashs=" + m_uniqueNoHash);
	}

	/** サーバからデータを取ってくる */
	protected void getServerData() {
        // Any exception from createView is caught and printed, so a bad response can leave the
        // screen partly built or still hidden.
        m_Api.getHttps("/postoffice/mailboxlist/1", false, new ApiRequest.OnApiJsonResult() {
			@Override
			public boolean onResult(int err,JSONObject json) {
				if (err == 0) {
					try {
						createView(json);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return true;
			}
		});
	}

	/** イベント：確定ボタンを押した */
	@SuppressLint("DefaultLocale")
	public void onClickFinish(View view) {
		// When setClicked(true) returns true, the tap is ignored.
		if (setClicked(true)) return;

		// The confirm dialog shows m_totalSalesGold, and only its positive button sends the
		// collect request.
		String str = getString(R.string.post145, Util.convertToNumberFormat(m_totalSalesGold));
		new RoxanneDialog.Builder(PostRecvBazaarGoldActivity.this)
		      .setMessage(str)
		      .setPositiveButton(R.string.post146, new DialogInterface.OnClickListener() {
		          @Override
		          public void onClick(DialogInterface dialog, int id) {
		        	  // 売上ゴールドを受け取る
		  			  getBazaarGold();
		          }
		      })
		      .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
		          @Override
		          public void onClick(DialogInterface dialog, int id) {
		          }
		      }).show();
	}

	/**********************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** 再起動チェック */
		if (RebootCheck()) {
			return;
		}

		// スライドメニュー無効
		setSlideMenuEnabled(false);
		// 画面
		setContentView(R.layout.activity_post_recv_bazzar_gold);

        // 背景非表示
        final View rootView = findViewById(R.id.MainView);
        // MainView stays GONE until createView makes it visible.
        rootView.setVisibility(View.GONE);

		/** サーバからデータを取得して表示する */
		getServerData();
	}

	@Override
	protected void onStart() {
		super.onStart();
	    /** 再起動チェック */
		if (isRebootCheck()){
			return;
		}
	}
}
