/*
 * Shows the character's mailbox as five tabs (all, normal, bazaar, ceremony prizes, other) and
 * lets the player collect bazaar sale gold and ceremony prizes in bulk. onCreate hides the screen,
 * clears the mail push notice, asks for the storage list and then the mailbox list. The mailbox
 * reply arrives in onResult, and setView rebuilds every tab through addTable, addTableBazaar and
 * addTableLottery before revealing the screen. While rows are built, the bazaar and lottery
 * helpers gather each entry's hash into comma-separated lists and set flags that setTab reads to
 * show the receive buttons. Both receive buttons confirm with a dialog, post those lists, and
 * refresh the mailbox on success.
 */
package com.valvirio.dqxtools_core.post;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.ErrorDialog;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import lib.Sys;
import lib.view.ReceiptStorageView;
import lib.view.UrlImageView;

import main.ApiRequest;
import main.Data;
import main.Def;
import main.GCMUtil;
import main.GlobalData;
import main.SysData;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is the callback for the mailbox list request made in getMailBoxListData; the
 * storage and receive requests use their own anonymous callbacks.
 */
public class PostRecvActivity extends ActivityBase implements ApiRequest.OnApiJsonResult {
	static {
		ActivityBasea.a();
	}
	static final int REQUEST_CODE_POST_HISTORY = 1;
	static final int REQUEST_CODE_POST_DETAIL = 1;

	/**
	 * NONE appears in neither switch of setTab, so the first setTab call, with m_BeforeTab still
	 * NONE, deselects nothing and only applies the new tab.
	 */
	enum TabSelect {
		ALL,		//全て
		NORMAL,		//通常便
		BAZAAR,		//バザー
		LOTTERY,	//式典
		OTHER,		//その他
		NONE
	}

	private ViewGroup m_GroupAll;
	private ViewGroup m_GroupNormal;
	private ViewGroup m_GroupBazaar;
	private ViewGroup m_GroupLottery;
	private ViewGroup m_GroupOther;

	private HorizontalScrollView m_PostTab;
	private ViewGroup.MarginLayoutParams m_PostTabParams;

	/**
	 * Stays null until the first bazaar row with a gold value is added; after that it holds
	 * URL-encoded hashes joined by commas, and getBazaarGold posts it as uniqueNoHashs.
	 */
	private String m_uniqueNoHashBazaar = null;					// バザー受け取り呼び出し用ユニークーハッシュ
	private String m_uniqueNoHashLottery = null;					// 式典賞品受け取り呼び出し用ユニークーハッシュ
	/**
	 * Set only for bazaar rows that carry gold, which are the rows whose hashes are collected, so
	 * the receive button it controls is never shown with an empty hash list.
	 */
	private boolean m_IsBazaarRecv = false;						// バザー通知があるか（後者タブ）
	/**
	 * Set for any bazaar entry with bazaarInfo, including plain rows, and decides only whether the
	 * bazaar list or its no-data text is shown.
	 */
	private boolean m_IsAllBazaarRecv = false;					// バザー通知があるか（全てのタブ）
	private boolean m_IsLotteryRecv = false;					// 式典賞品があるか

	/**
	 * Both totals are copied from the mailbox response in setView rather than summed from the
	 * rows, and the receive dialogs show them.
	 */
	private long m_totalSalesGold = 0;							// バザー取引合計売り上げ
	private int m_totalTicketCount = 0;							// 式典賞品合計数

	private TabSelect m_CurrentTab = TabSelect.ALL;
	/**
	 * Kept so setTab can undo the styling and visibility of the tab being left before applying the
	 * new one.
	 */
	private TabSelect m_BeforeTab = TabSelect.NONE;

	/**
	 * Hit test for the tab strip; the bottom edge is widened by 100 pixels so touches just below
	 * the strip still count as on it.
	 */
	private boolean isTouchTab(int x, int y) {
		View view = findViewById(R.id.ScrollPostTab);
	    return x >= view.getLeft() && x <= view.getRight() &&
	           y >= view.getTop() && y <= view.getBottom() + 100;
	}

	/**
	 * On each ACTION_DOWN the base class is told whether the touch started on the tab strip; every
	 * event, down or not, is still passed on to super.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			boolean isTouchTab = isTouchTab((int)event.getX() , (int)event.getY());
			setScrollTabTouched(isTouchTab);
			break;
		}

		return super.dispatchTouchEvent(event);
	}


	/**
	 * Builds one generic row and stores the JSON entry as the view's tag, which onClickSelect
	 * reads later to open the detail screen.
	 */
	@SuppressLint("InflateParams")
	void addTable(ViewGroup group, JSONObject li) {
		View view = LayoutInflater.from(this).inflate(R.layout.table_post_select, null);
		view.setTag(li);
		((TextView)view.findViewById(R.id.textView1)).setText(li.optString("title"));
		((TextView)view.findViewById(R.id.textView2)).setText(li.optString("dateStr"));
		String itemIconUrl = li.optString("itemIconUrl");
		// On Android, optString turns a JSON null into the text "null", so this check catches an
		// explicit null icon URL.
		if(!itemIconUrl.equals("null")) {
			((UrlImageView)view.findViewById(R.id.urlImageView1)).setUrlImage(itemIconUrl);
		} else {
			((UrlImageView)view.findViewById(R.id.urlImageView1)).setVisibility(ActivityBasea.C);
		}
		if(!li.optString("itemName", "null").equals("null")) {
			((TextView)view.findViewById(R.id.textView3)).setText(li.optString("itemName"));
			((TextView)view.findViewById(R.id.textView4)).setText(li.optString("itemStackCount") + getString(R.string.unit_item));
		}
		// A nonzero gold value overwrites the stack count that may have just been written to
		// textView4, so gold wins when both are present.
		if (li.optInt("gold",0) != 0 ) {
			((TextView)view.findViewById(R.id.textView4)).setText(Util.convertToNumberFormat(li.optInt("gold")) + getString(R.string.unit_gold));
		}
		group.addView(view);
	}

	/**
	 * Adds to the bazaar tab only; the same entry was already added to the all tab by setView. An
	 * entry without a non-null bazaarInfo object adds nothing here.
	 */
	@SuppressLint("InflateParams")
	void addTableBazaar(JSONObject jsonData) {
		LayoutInflater inflater = LayoutInflater.from(this);
		if (jsonData.has("bazaarInfo")) {
			// バザー情報をマージ
			JSONObject bazaarInfo = jsonData.optJSONObject("bazaarInfo");
			if (bazaarInfo != null) {
				m_IsAllBazaarRecv = true;
				// バザー通知なし
				if (jsonData.optString("gold").equals("null")) {
					View view = inflater.inflate(R.layout.table_post_select, null);
					view.setTag(jsonData);
					((TextView)view.findViewById(R.id.textView1)).setText(jsonData.optString("title"));
					((TextView)view.findViewById(R.id.textView2)).setText(jsonData.optString("dateStr"));
					String itemIconUrl = jsonData.optString("itemIconUrl");
					if(!itemIconUrl.equals("null")) {
						((UrlImageView)view.findViewById(R.id.urlImageView1)).setUrlImage(itemIconUrl);
					} else {
						((UrlImageView)view.findViewById(R.id.urlImageView1)).setVisibility(View.GONE);
					}
					if(!jsonData.optString("itemName", "null").equals("null")) {
						((TextView)view.findViewById(R.id.textView3)).setText(jsonData.optString("itemName"));
						((TextView)view.findViewById(R.id.textView4)).setText(jsonData.optString("itemStackCount") + getString(R.string.unit_item));
					}
					if (jsonData.optInt("gold",0) != 0 ) {
						((TextView)view.findViewById(R.id.textView4)).setText(Util.convertToNumberFormat(jsonData.optInt("gold")) + getString(R.string.unit_gold));
					}
					m_GroupBazaar.addView(view);
				} else {
					View view = inflater.inflate(R.layout.table_post_recv_bazaar_item, null);

					// 名前設定
					String buyerName = bazaarInfo.optString("buyerName");
					if(!buyerName.equals("null")) {
						TextView textviewName = ((TextView)view.findViewById(R.id.TextViewBuyerName));
						textviewName.setText(buyerName);
					}

					// Icon設定
					String itemIconUrl = bazaarInfo.optString("saleItemIconUrl");
					if(!itemIconUrl.equals("null")) {
						((UrlImageView)view.findViewById(R.id.urlImageView1)).setUrlImage(itemIconUrl);
					} else {
						((UrlImageView)view.findViewById(R.id.urlImageView1)).setVisibility(View.GONE);
					}

					String itemNowName = bazaarInfo.optString("saleItemName");
					if(!itemNowName.equals("null")) {
						TextView textviewName = ((TextView)view.findViewById(R.id.textViewItemNameLittle));
						textviewName.setText(itemNowName);
						textviewName = ((TextView)view.findViewById(R.id.textViewItemNameMore));
						textviewName.setText(itemNowName);
					}

					// The name length limit decides between the one-line and two-line layouts: for
					// a 9-character name, a standard display (limit 8) gets the "More" views,
					// while other displays (limit 10) get the "Little" views.
					boolean displaySize = Util.isStandardDisplay(getWindowManager());
					int displayMaxLen = 10;
					if (displaySize) {
						displayMaxLen = 8;
					}

					// Both count views get the same text because only one of the two pairs is left
					// visible below.
					String itemCount = getString(R.string.post148, Util.convertToNumberFormat(bazaarInfo.optInt("saleItemStackCount",0)));
					TextView textviewCount = ((TextView)view.findViewById(R.id.TextViewItemCountLittle));
					textviewCount.setText(itemCount);
					textviewCount = ((TextView)view.findViewById(R.id.TextViewItemCountMore));
					textviewCount.setText(itemCount);

					if (itemNowName.length() < displayMaxLen) {
						view.findViewById(R.id.textViewItemNameLittle).setVisibility(View.VISIBLE);
						view.findViewById(R.id.TextViewItemCountLittle).setVisibility(View.VISIBLE);
						view.findViewById(R.id.textViewItemNameMore).setVisibility(View.GONE);;
						view.findViewById(R.id.TextViewItemCountMore).setVisibility(View.GONE);;
					} else {
						view.findViewById(R.id.textViewItemNameLittle).setVisibility(View.GONE);;
						view.findViewById(R.id.TextViewItemCountLittle).setVisibility(View.GONE);;
						view.findViewById(R.id.textViewItemNameMore).setVisibility(View.VISIBLE);;
						view.findViewById(R.id.TextViewItemCountMore).setVisibility(View.VISIBLE);;
					}

					// SalesGold
					String salesGold = getString(R.string.post149, Util.convertToNumberFormat(jsonData.optInt("gold", 0)));
					TextView view2 = (TextView)view.findViewById(R.id.TextViewSalesGold);
					view2.setText(salesGold);

					// uniqueNoHashを連結
					if (m_uniqueNoHashBazaar == null) {
						m_uniqueNoHashBazaar = "";
						try {
							m_uniqueNoHashBazaar += URLEncoder.encode(bazaarInfo.optString("uniqueNoHash"), "UTF-8");
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
					} else {
						try {
							m_uniqueNoHashBazaar += "," + URLEncoder.encode(bazaarInfo.optString("uniqueNoHash"), "UTF-8");
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
					}
					m_GroupBazaar.addView(view);
					m_IsBazaarRecv = true;
				}
			}
		}
	}

	/**
	 * The row is inflated before the check but is added only when spTicketInfo is a non-null
	 * object, so entries without it leave no trace in the ceremony prize tab.
	 */
	@SuppressLint("InflateParams")
	void addTableLottery(JSONObject jsonData) {
		View view = LayoutInflater.from(this).inflate(R.layout.table_post_recv_lottery_item, null);
		if (jsonData.has("spTicketInfo")) {
			// 式典賞品情報をマージ
			JSONObject ticketInfo = jsonData.optJSONObject("spTicketInfo");
			if (ticketInfo != null) {
				// 主催者名
				String senderName = ticketInfo.optString("senderName");
				if(!senderName.equals("null")) {
					((TextView)view.findViewById(R.id.TextViewSenderName)).setText(senderName);
				}

				// Icon設定
				String itemIconUrl = ticketInfo.optString("sendItemIconUrl");
				if(!itemIconUrl.equals("null")) {
					((UrlImageView)view.findViewById(R.id.urlImageView1)).setUrlImage(itemIconUrl);
				} else {
					((UrlImageView)view.findViewById(R.id.urlImageView1)).setVisibility(View.GONE);
				}

				String itemNowName = ticketInfo.optString("sendItemName");
				if(!itemNowName.equals("null")) {
					((TextView)view.findViewById(R.id.textViewItemName)).setText(itemNowName);
				}

				// 入手数
				int sendCount = ticketInfo.optInt("sendItemStackCount",0);
				String itemCount = Util.convertToNumberFormat(sendCount)+ getString(R.string.unit_item);
				((TextView)view.findViewById(R.id.TextViewItemCount)).setText(itemCount);

				String sendDate = ticketInfo.optString("sendDateStr");
				((TextView)view.findViewById(R.id.TextViewReceiveDate)).setText(sendDate);

				// uniqueNoHashを連結
				if (m_uniqueNoHashLottery == null) {
					m_uniqueNoHashLottery = "";
					try {
						m_uniqueNoHashLottery += URLEncoder.encode(ticketInfo.optString("uniqueNoHash"), "UTF-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
				} else {
					try {
						m_uniqueNoHashLottery += "," + URLEncoder.encode(ticketInfo.optString("uniqueNoHash"), "UTF-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
				}
				m_GroupLottery.addView(view);
				// Set together with the hash list, so the ceremony prize receive button that
				// setTab shows always has at least one hash to send.
				m_IsLotteryRecv = true;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Everything below runs only when RebootCheck returns false; otherwise the layout is never
		// set and no request is made.
		if (RebootCheck() == false) {
			setSlideMenuEnabled(true);
			setContentView(R.layout.activity_post_recv);

			// 読み込み完了まで非表示
			findViewById(R.id.HeaderView).setVisibility(View.GONE);
			// Both views stay hidden until setView receives a mailbox list and makes them visible
			// again.
			findViewById(R.id.MainView).setVisibility(View.GONE);

			String CharacterName = GlobalData.inst().getMyCharacterName();
			// ヘッダーテキストの設定
			Util.setText(this, R.id.TextViewPostHeader, this.getString(R.string.post015, CharacterName));
			Util.setText(this, R.id.TextViewPostHeader2, this.getString(R.string.post070, CharacterName));
			// ストライプ背景
			Util.setStripeBackground((LinearLayout)findViewById(R.id.LinearLayoutHistoryRoot));

			// メール通知消す
			Data.SaveData data = GlobalData.inst().getData(GlobalData.inst().getMyWebPcNo());
			// Opening the mailbox clears the mail push notice (type 2) and resets the saved mail
			// counter, as the receive success paths also do.
			if (data != null) {
				GCMUtil.clearPushOnSystem(this, 2);
				data.m_push_mail = 0;
				GlobalData.inst().saveData(this, null);
			}

			m_PostTab = (HorizontalScrollView)findViewById(R.id.ScrollPostTab);
			// The tab strip's layout params are cached because setTab adds their left margin to
			// the bazaar scroll position.
			m_PostTabParams = (ViewGroup.MarginLayoutParams) m_PostTab.getLayoutParams();

			Data.StorageData storage = Sys.loadNoPostStorageDataPrv(Def.SaveStorageType.RECEIVE_SPLOTTERY_TICKET);
			// With nothing saved, a default StorageData is passed, so setTicketStorage will
			// usually find no exact match and falls back to the entry with storage id 0.
			if (storage == null) {
				storage = new Data.StorageData();
			}
			setTicketStorage(storage);

			// メールボックス一覧取得
			getMailBoxListData();
		}
	}
	/**
	 * A pull-to-refresh just repeats the mailbox request; setView clears the old rows itself.
	 */
	@Override
	protected void onPullToRefresh() {
		getMailBoxListData();
	}
	/**
	 * Receives the mailbox list reply. The result code is not checked: a reply without
	 * mailBoxListValueList still empties every group in setView but leaves visibility unchanged,
	 * so a first load stays hidden.
	 */
	@Override
	public boolean onResult(int result, JSONObject response) {
		setBackEnabled(true);
		try {
			setView(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (isRebootCheck()) {
		}
	}

	public void onClickTabAll(View view) {
		setTab(TabSelect.ALL);
	}
	public void onClickTabNormal(View view) {
		setTab(TabSelect.NORMAL);
	}
	public void onClickTabBazaar(View view) {
		setTab(TabSelect.BAZAAR);
	}
	public void onClickTabLottery(View view) {
		setTab(TabSelect.LOTTERY);
	}
	public void onClickTabOther(View view) {
		setTab(TabSelect.OTHER);
	}
	/**
	 * Mode 1 here and 2 in onClickSendHistory select what PostHistoryActivity shows; both use the
	 * same request code, so an OK result from either refreshes the mailbox.
	 */
	public void onClickRecieveHistory(View view) {
		if(setClicked(true)) {
	        return;
	    }

	    Intent intent = new Intent(PostRecvActivity.this, PostHistoryActivity.class);
        intent.putExtra("Mode", 1);
        PostRecvActivity.this.startActivityForResult(intent, REQUEST_CODE_POST_HISTORY);
	}
	public void onClickSendHistory(View view) {
		if(setClicked(true)) {
	        return;
	    }

	    Intent intent = new Intent(PostRecvActivity.this, PostHistoryActivity.class);
        intent.putExtra("Mode", 2);
        PostRecvActivity.this.startActivityForResult(intent, REQUEST_CODE_POST_HISTORY);
	}
	public void onClickBazaarRecv(View view) {
		if(setClicked(true)) {
	        return;
	    }
		// The total shown is the saleTotal from the last mailbox response; only the positive
		// button sends the request.
		String msg = getString(R.string.post145, Util.convertToNumberFormat(m_totalSalesGold));
		RoxanneDialog.Builder builder = new RoxanneDialog.Builder(this);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.post146, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				getBazaarGold();
			}
		});
		builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}
	/**
	 * The tag is the mailbox entry set in addTable, so only rows built that way can be opened;
	 * slotno and title are passed on to the detail screen.
	 */
	public void onClickSelect(View view) {
		if(setClicked(true)) {
	        return;
	    }

		//本文を取得しにいく
		JSONObject jsonData = (JSONObject)view.getTag();
		Intent intent = new Intent(PostRecvActivity.this, PostRecvDetailActivity.class);
		intent.putExtra("slotno", jsonData.optString("slotno"));
		intent.putExtra("title", jsonData.optString("title"));
		PostRecvActivity.this.startActivityForResult(intent, REQUEST_CODE_POST_DETAIL);
	}
	public void onClickLotteryRecv(View view) {
		if(setClicked(true)) {
	        return;
	    }
		// The storage named in the dialog is the one currently shown in the storage view; its name
		// is also passed on so an error message can mention it.
		Data.StorageData receiptStorage = getReceiptStorage();
		String msg = getString(R.string.post159, m_totalTicketCount, receiptStorage.m_StorageName);
		RoxanneDialog.Builder builder = new RoxanneDialog.Builder(this);
		builder.setEmotion(RoxanneDialog.Emotion.GUIDE);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.post146, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				getLotteryTicket(receiptStorage.m_StorageName);
			}
		});
		builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	/**
	 * Picks the storage to show in the receipt view: first the entry matching both the saved id
	 * and index, otherwise the first entry with storage id 0, otherwise the view is left
	 * unchanged. For example, if id 3 index 1 was saved but is missing from the list, the id-0
	 * entry is shown. Parse errors are printed and ignored.
	 */
	protected void setTicketStorage(Data.StorageData storage) {
		m_Api.postHttps("/profile/storagelist2/", false, new ApiRequest.OnApiJsonResult() {
			@Override
			public boolean onResult(int result, JSONObject response) throws JSONException {
				try {
		    		if (response.has("storageListValueList")) {
		    			JSONArray jsonArray = response.getJSONArray("storageListValueList");

		    			for (int i = 0; i < jsonArray.length(); i++) {
		    				JSONObject item = jsonArray.getJSONObject(i);
		    				if (item.optInt("storageId") == storage.m_StorageId && item.optInt("storageIndex") == storage.m_StorageIndex) {
		        				setStorageData(item);
		        				return true;
		    				}
		    			}
		    			for (int i = 0; i < jsonArray.length(); i++) {
		    				JSONObject item = jsonArray.getJSONObject(i);
		    				if (item.optInt("storageId") == 0) {
		        				setStorageData(item);
		        				return true;
		    				}
		    			}
		    			return true;
					}
		    	} catch (Exception e) {
		    		e.printStackTrace();
		    	}
		    	return true;
			}
		});
	}

	/**
	 * Returns the storage currently shown in the view, or null when the layout has no such view.
	 */
	protected Data.StorageData getReceiptStorage() {
		ReceiptStorageView view = (ReceiptStorageView)findViewById(R.id.ReceiptStorageView);
		if (view != null) {
			return view.getStorage();
		}
		return null;
	}

	void setStorageData(JSONObject jsonData) throws JSONException {
		Data.StorageData storage = new Data.StorageData();
		storage.setData(jsonData);
    	((ReceiptStorageView)findViewById(R.id.ReceiptStorageView)).setStorage(storage);
	}

	/**
	 * Posts the hash list gathered by addTableBazaar. Only result 0 is handled here; any other
	 * code gets no dialog from this callback.
	 */
	protected void getBazaarGold() {
		m_Api.postHttps("/postoffice/doretrievebazaargold/", false, new ApiRequest.OnApiJsonResult() {
			@Override
			public boolean onResult(int result, JSONObject response) throws JSONException {
				if (result == 0) {

					// A zero sale count means nothing was collected; after the sad dialog is
					// dismissed the mailbox is reloaded so stale rows go away.
					if (response.optLong("saleTotalCnt", 0) == 0) {
						RoxanneDialog.Builder builder = new RoxanneDialog.Builder(PostRecvActivity.this);
						builder.setEmotion(RoxanneDialog.Emotion.SAD);
						builder.setMessage(R.string.post153);
						builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								getMailBoxListData();
							}
						});
						builder.show();
					} else {
						String msg = "";
						// A missing isAllSuccess counts as true. The two messages take the same
						// three values: sale count, sale total and the gold figure from the
						// response.
						if	(response.optBoolean("isAllSuccess", true)) {
							msg = getString(R.string.post147,
								response.optLong("saleTotalCnt", 0),
								Util.convertToNumberFormat(response.optLong("saleTotalGold", 0)),
								Util.convertToNumberFormat(response.optLong("gold", 0))
							);
						} else {
							msg = getString(R.string.post154,
								response.optLong("saleTotalCnt", 0),
								Util.convertToNumberFormat(response.optLong("saleTotalGold", 0)),
								Util.convertToNumberFormat(response.optLong("gold", 0))
							);
						}
						RoxanneDialog.Builder builder = new RoxanneDialog.Builder(PostRecvActivity.this);
						builder.setMessage(msg);
						builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								// GCM通知情報削除
								Data.SaveData data = GlobalData.inst().getData(GlobalData.inst().getMyWebPcNo());
								if (data != null) {
									GCMUtil.clearPushOnSystem(PostRecvActivity.this, 2);
									data.m_push_mail = 0;
									GlobalData.inst().saveData(PostRecvActivity.this, null);
								}

								getMailBoxListData();
							}
						});
						builder.show();
					}
				}
				return true;
			}
		}, "uniqueNoHashs=" + m_uniqueNoHashBazaar);
	}
	/**
	 * The storage id and index are read from the saved preference when this is called, while
	 * storageName comes from the caller and is used only for error code 7004.
	 */
	protected void getLotteryTicket(final String storageName) {
		Data.StorageData ticketStorage = Sys.loadNoPostStorageDataPrv(Def.SaveStorageType.RECEIVE_SPLOTTERY_TICKET);
		m_Api.postHttps("/postoffice/doretrievespticket/", false, new ApiRequest.OnApiJsonResult() {
			@Override
			public boolean onResult(int result, JSONObject response) throws JSONException {
				if (result == 0) {
					// Same flow as getBazaarGold: zero retrieved gives a sad dialog and a reload;
					// otherwise a full or partial success message, then the push notice is cleared
					// and the mailbox reloaded.
					if (response.optLong("retrieveCnt", 0) == 0) {
						RoxanneDialog.Builder builder = new RoxanneDialog.Builder(PostRecvActivity.this);
						builder.setEmotion(RoxanneDialog.Emotion.SAD);
						builder.setMessage(R.string.post162);
						builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								getMailBoxListData();
							}
						});
						builder.show();
					} else {
						String msg = "";
						if	(response.optBoolean("isAllSuccess", true)) {
							msg = getString(R.string.post160,
								response.optInt("retrieveCnt", 0)
							);
						} else {
							msg = getString(R.string.post161,
								response.optInt("retrieveCnt", 0)
							);
						}
						RoxanneDialog.Builder builder = new RoxanneDialog.Builder(PostRecvActivity.this);
						builder.setMessage(msg);
						builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								// GCM通知情報削除
								Data.SaveData data = GlobalData.inst().getData(GlobalData.inst().getMyWebPcNo());
								if (data != null) {
									GCMUtil.clearPushOnSystem(PostRecvActivity.this, 2);
									data.m_push_mail = 0;
									GlobalData.inst().saveData(PostRecvActivity.this, null);
								}

								getMailBoxListData();
							}
						});
						builder.show();
					}
				}
				else if (result == 7004)
				{
					// エラーメッセージにストレージ名を埋め込む
					ErrorDialog.setText(String.format(ErrorDialog.getText(PostRecvActivity.this, result), storageName));
				}
				return true;
			}
		}, "itemstorageid=" + ticketStorage.m_StorageId, "itemstorageindex=" + ticketStorage.m_StorageIndex, "uniqueNoHashs=" + m_uniqueNoHashLottery);
	}

	/**
	 * Rebuilds every tab from one mailbox response. Groups, receive flags and the hash lists of the
	 * bulk receipts are cleared first so a pull-to-refresh does not duplicate rows or hashes.
	 */
	void setView(JSONObject response) throws JSONException {
		// 各リストをクリア
		m_GroupAll = (ViewGroup)findViewById(R.id.LinearLayoutAll);
		m_GroupAll.removeAllViews();
		m_GroupNormal = (ViewGroup)findViewById(R.id.LinearLayoutNormal);
		m_GroupNormal.removeAllViews();
		m_GroupBazaar = (ViewGroup)findViewById(R.id.TableLayoutBazaar);
		m_GroupBazaar.removeAllViews();
		m_GroupLottery = (ViewGroup)findViewById(R.id.TableLayoutLottery);
		m_GroupLottery.removeAllViews();
		m_GroupOther = (ViewGroup)findViewById(R.id.LinearLayoutOther);
		m_GroupOther.removeAllViews();

		// The flags and hash lists are reset here because addTableBazaar and addTableLottery only
		// ever set or append to them.
		m_IsBazaarRecv = false;
		m_IsLotteryRecv = false;
		m_IsAllBazaarRecv = false;
		m_uniqueNoHashBazaar = null;
		m_uniqueNoHashLottery = null;

		boolean exNormal = false;
		boolean exOther = false;
		boolean isNormalName = false;		//通常便のタブリスト名変更用
		boolean isBazaarName = false;		//バザー便のタブリスト名変更用
		boolean isOtherName = false;		//その他便のタブリスト名変更用
		boolean isLotteryName = false;		//式典賞品便のタブリスト名変更用

		// Each category may list several mailbox types; the first category naming a type sets that
		// tab's label. For example, {X, [0]} followed by {Y, [0,1]} labels the normal tab X and
		// the bazaar tab Y. Types 2 to 4 share the other tab.
		if (response.has("separateInfoValueList")) {
			// メールカテゴリ (便名）
			JSONArray jsonArray = response.getJSONArray("separateInfoValueList");
			for (int listIndex = 0; listIndex < jsonArray.length(); listIndex++) {
				JSONObject li2 = jsonArray.getJSONObject(listIndex);
				if (li2.has("mailBoxTypes")) {
					JSONArray jsonArray3 = li2.getJSONArray("mailBoxTypes");
					for (int index = 0; index < jsonArray3.length(); index++) {
						int temp1 = jsonArray3.getInt(index);
						switch (temp1) {
						case 0:
							// 通常便
							if (!isNormalName) {
								((TextView)findViewById(R.id.TextViewTabNormal)).setText(li2.optString("separateName"));
								isNormalName = true;
							}
							break;
						case 1:
							// bazaar便
							if (!isBazaarName) {
								((TextView)findViewById(R.id.TextViewTabBazaar)).setText(li2.optString("separateName"));
								isBazaarName = true;

							}
							break;
						case 2:
						case 3:
						case 4:
							// その他便
							if (!isOtherName) {
								((TextView)findViewById(R.id.TextViewTabOther)).setText(li2.optString("separateName"));
								isOtherName = true;
							}
							break;
						case 5:
							// 式典賞品
							if (!isLotteryName) {
								((TextView)findViewById(R.id.TextViewTabLottery)).setText(li2.optString("separateName"));
								isLotteryName = true;
							}
							break;
						}
					}
				}
			}
		}

		// メールリスト
		if (response.has("mailBoxListValueList")) {
			JSONArray jsonArray2 = response.getJSONArray("mailBoxListValueList");
			// exist depends only on the array length, so any non-empty list hides the all-tab
			// no-data text, even entries whose type matches no case below.
			boolean exist = false;
			if (jsonArray2.length() > 0) {
				exist = true;
			}
			for (int listIndex = 0; listIndex < jsonArray2.length(); listIndex++) {
				JSONObject li2 = jsonArray2.getJSONObject(listIndex);
				// Each of types 0 to 5 adds a row to the all tab plus one to its own tab; types 1
				// and 5 go through the specialised helpers, which set their own flags instead of
				// exNormal or exOther.
				int temp1 = li2.optInt("mailboxtype");
				switch (temp1) {
				case 0:
					// 通常便
					addTable(m_GroupAll, li2);
					addTable(m_GroupNormal, li2);
					exNormal = true;
					break;
				case 1:
					// bazaar便
					addTable(m_GroupAll, li2);
					addTableBazaar(li2);
					break;
				case 2:
				case 3:
				case 4:
					// その他便
					addTable(m_GroupAll, li2);
					addTable(m_GroupOther, li2);
					exOther = true;
					break;
				case 5:
					// 式典賞品
					addTable(m_GroupAll, li2);
					addTableLottery(li2);
					break;
				}
			}

			// 全てお知らせなし
			findViewById(R.id.textViewAllNoData).setVisibility(exist ? View.GONE : View.VISIBLE);
			m_GroupAll.setVisibility(exist ? View.VISIBLE : View.GONE);

			findViewById(R.id.textViewNormalNoData).setVisibility(exNormal ? View.GONE : View.VISIBLE);
			m_GroupNormal.setVisibility(exNormal ? View.VISIBLE : View.GONE);

			// バザーお知らせなし
			findViewById(R.id.textViewBazzarNoData).setVisibility(m_IsAllBazaarRecv ? View.GONE : View.VISIBLE);
			if (Util.isStandardDisplay(getWindowManager())) {
				TextView textView = (TextView) findViewById(R.id.TextViewBazzarDescription);
				textView.setTextSize(12);
			}
			findViewById(R.id.LayoutBazaarDescription).setVisibility(m_IsBazaarRecv ? View.VISIBLE : View.GONE);
			m_GroupBazaar.setVisibility(m_IsAllBazaarRecv ? View.VISIBLE : View.GONE);
			m_totalSalesGold = response.optLong("saleTotal", 0);
			((TextView)findViewById(R.id.TextViewTotalSalesGold)).setText(Util.convertToNumberFormat(m_totalSalesGold) + getString(R.string.unit_gold));

			// 式典賞品お知らせなし
			findViewById(R.id.textViewLotteryNoData).setVisibility(m_IsLotteryRecv? View.GONE : View.VISIBLE);
			findViewById(R.id.LayoutLotteryDescription).setVisibility(m_IsLotteryRecv ? View.VISIBLE : View.GONE);
			m_GroupLottery.setVisibility(m_IsLotteryRecv ? View.VISIBLE : View.GONE);
			m_totalTicketCount = response.optInt("spTicketTotal", 0);
			((TextView)findViewById(R.id.TextViewTotalTicketCount)).setText(Util.convertToNumberFormat(m_totalTicketCount) + getString(R.string.unit_item));

			// その他お知らせ
			findViewById(R.id.textViewOtherNoData).setVisibility(exOther ? View.GONE : View.VISIBLE);
			m_GroupOther.setVisibility(exOther ? View.VISIBLE : View.GONE);

			// ストライプ背景
			Util.setStripeBackground(m_GroupAll);
			Util.setStripeBackground(m_GroupNormal);
			Util.setStripeBackground(m_GroupBazaar);
			Util.setStripeBackground(m_GroupLottery);
			Util.setStripeBackground(m_GroupOther);

			// 現在のタブを反映
			setTab(m_CurrentTab);

			findViewById(R.id.ScrollPostTab).setVisibility(View.VISIBLE);
			findViewById(R.id.HeaderView).setVisibility(View.VISIBLE);
			findViewById(R.id.MainView).setVisibility(View.VISIBLE);
			// A pending notice type 2 is reset to 0 before the tutorial is opened.
			if (SysData.m_NoticeType == 2) {
				SysData.m_NoticeType = 0;
				openTutorial();
			} else {
				openTutorial();
			}
		}
	}

	/**
	 * The reply arrives in this activity's onResult, which rebuilds the screen; with no m_Api the
	 * call does nothing.
	 */
	void getMailBoxListData() {
		if (m_Api == null) {
			return;
		}
		m_Api.getHttps("/postoffice/mailboxlist2/", false, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK only refreshes for the history request code or stores a chosen storage; result
		// code 1 reloads the mailbox unless ErrorDialog reports a system error.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case REQUEST_CODE_POST_HISTORY:
				getMailBoxListData();
				break;
			case ReceiptStorageView.REQUEST_CODE_STORAGE:
				// 受け取りストレージ選択結果
				Data.StorageData storage = (Data.StorageData)data.getExtras().getSerializable("storage");
		    	((ReceiptStorageView)findViewById(R.id.ReceiptStorageView)).setStorage(storage);
		        // Saving the choice makes getLotteryTicket, and the next onCreate, use the same
		        // storage.
		        Sys.saveStorageDataPrv(storage, Def.SaveStorageType.RECEIVE_SPLOTTERY_TICKET);
				break;
			}
			break;
		case 1:
			if (!ErrorDialog.isSystemError(data)) {
				getMailBoxListData();
			}
			break;
		}
	}

	@SuppressLint("CutPasteId")
	public void setTab(TabSelect tab) {
		m_BeforeTab = m_CurrentTab;
		m_CurrentTab = tab;
		// 選択変更前のもの
		switch (m_BeforeTab) {
		case ALL:
			findViewById(R.id.ImageViewTabAll).setSelected(false);
			TextView textViewAll = (TextView)findViewById(R.id.TextViewTabAll);
			textViewAll.setTextColor(getResources().getColor(R.color.tab_inactive));
			textViewAll.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
			textViewAll.setPadding(0, getResources().getDimensionPixelSize(R.dimen.post_tab_top_padding), 0, 0);

			findViewById(R.id.LayoutAll).setVisibility(View.GONE);
			break;
		case NORMAL:
			findViewById(R.id.ImageViewTabNormal).setSelected(false);
			TextView textViewNOrmal = (TextView)findViewById(R.id.TextViewTabNormal);
			textViewNOrmal.setTextColor(getResources().getColor(R.color.tab_inactive));
			textViewNOrmal.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
			textViewNOrmal.setPadding(0, getResources().getDimensionPixelSize(R.dimen.post_tab_top_padding), 0, 0);

			findViewById(R.id.LayoutNormal).setVisibility(View.GONE);
			break;
		case BAZAAR:
			findViewById(R.id.ImageViewTabBazaar).setSelected(false);
			TextView textViewBazaaz = (TextView)findViewById(R.id.TextViewTabBazaar);
			textViewBazaaz.setTextColor(getResources().getColor(R.color.tab_inactive));
			textViewBazaaz.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
			textViewBazaaz.setPadding(0, getResources().getDimensionPixelSize(R.dimen.post_tab_top_padding), 0, 0);

			findViewById(R.id.LayoutBazzar).setVisibility(View.GONE);
			findViewById(R.id.Footer).setVisibility(View.GONE);
			findViewById(R.id.ButtonBazaarRecv).setVisibility(View.GONE);

			break;
		case LOTTERY:
			findViewById(R.id.ImageViewTabLottery).setSelected(false);
			TextView textViewLottery = (TextView)findViewById(R.id.TextViewTabLottery);
			textViewLottery.setTextColor(getResources().getColor(R.color.tab_inactive));
			textViewLottery.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
			textViewLottery.setPadding(0, getResources().getDimensionPixelSize(R.dimen.post_tab_top_padding), 0, 0);

			findViewById(R.id.LayoutLottery).setVisibility(View.GONE);
			findViewById(R.id.Footer).setVisibility(View.GONE);
			findViewById(R.id.ReceiptStorageView).setVisibility(View.GONE);
			findViewById(R.id.ButtonLotteryRecv).setVisibility(View.GONE);
			break;
		case OTHER:
			findViewById(R.id.ImageViewTabOther).setSelected(false);
			TextView textViewOther = (TextView)findViewById(R.id.TextViewTabOther);
			textViewOther.setTextColor(getResources().getColor(R.color.tab_inactive));
			textViewOther.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
			textViewOther.setPadding(0, getResources().getDimensionPixelSize(R.dimen.post_tab_top_padding), 0, 0);

			findViewById(R.id.LayoutOther).setVisibility(View.GONE);
			break;
		}

		//新しい選択
		switch (m_CurrentTab) {
		case ALL:
			findViewById(R.id.ImageViewTabAll).setSelected(true);
			TextView textViewAll = (TextView)findViewById(R.id.TextViewTabAll);
			textViewAll.setTextColor(getResources().getColor(R.color.tab_active));
			textViewAll.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
			textViewAll.setPadding(0, 0, 0, 0);
			findViewById(R.id.LayoutAll).setVisibility(View.VISIBLE);
			m_PostTab.fullScroll(View.FOCUS_LEFT);
			break;
		case NORMAL:
			findViewById(R.id.ImageViewTabNormal).setSelected(true);
			TextView textViewNOrmal = (TextView)findViewById(R.id.TextViewTabNormal);
			textViewNOrmal.setTextColor(getResources().getColor(R.color.tab_active));
			textViewNOrmal.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
			textViewNOrmal.setPadding(0, 0, 0, 0);
			findViewById(R.id.LayoutNormal).setVisibility(View.VISIBLE);
			m_PostTab.fullScroll(View.FOCUS_LEFT);
			break;
		case BAZAAR:
			findViewById(R.id.ImageViewTabBazaar).setSelected(true);
			TextView textViewBazaaz = (TextView)findViewById(R.id.TextViewTabBazaar);
			textViewBazaaz.setTextColor(getResources().getColor(R.color.tab_active));
			textViewBazaaz.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
			textViewBazaaz.setPadding(0, 0, 0, 0);
			findViewById(R.id.LayoutBazzar).setVisibility(View.VISIBLE);

			//画面サイズに応じてpostタブの表示位置を設定
			ImageView imageView = (ImageView)findViewById(R.id.ImageViewTabBazaar);
			if (Util.isStandardDisplay(getWindowManager())) {
				// Integer math on the tab image width: with width 300 and left margin 10, a
				// standard display scrolls to 300/3*2+10 = 210 and others to 300/2+10 = 160.
				// Before layout getWidth is 0, so only the margin applies.
				int lineWidth = imageView.getWidth() / 3 * 2;
				m_PostTab.smoothScrollTo(lineWidth + m_PostTabParams.leftMargin, 0);
			} else {
				m_PostTab.smoothScrollTo(imageView.getWidth() / 2 + m_PostTabParams.leftMargin, 0);
			}

			// The footer and receive button appear only when at least one bazaar row with gold
			// added a hash.
			findViewById(R.id.Footer).setVisibility(m_IsBazaarRecv ? View.VISIBLE : View.GONE);
			findViewById(R.id.ButtonBazaarRecv).setVisibility(m_IsBazaarRecv ? View.VISIBLE : View.GONE);
			break;
		case LOTTERY:
			findViewById(R.id.ImageViewTabLottery).setSelected(true);
			TextView textViewLottery = (TextView)findViewById(R.id.TextViewTabLottery);
			textViewLottery.setTextColor(getResources().getColor(R.color.tab_active));
			textViewLottery.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
			textViewLottery.setPadding(0, 0, 0, 0);
			findViewById(R.id.LayoutLottery).setVisibility(View.VISIBLE);
			findViewById(R.id.Footer).setVisibility(m_IsLotteryRecv ? View.VISIBLE : View.GONE);
			findViewById(R.id.ReceiptStorageView).setVisibility(m_IsLotteryRecv ? View.VISIBLE : View.GONE);
			findViewById(R.id.ButtonLotteryRecv).setVisibility(m_IsLotteryRecv ? View.VISIBLE : View.GONE);
			m_PostTab.fullScroll(View.FOCUS_RIGHT);
			break;
		case OTHER:
			findViewById(R.id.ImageViewTabOther).setSelected(true);
			TextView textViewOther = (TextView)findViewById(R.id.TextViewTabOther);
			textViewOther.setTextColor(getResources().getColor(R.color.tab_active));
			textViewOther.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
			textViewOther.setPadding(0, 0, 0, 0);
			findViewById(R.id.LayoutOther).setVisibility(View.VISIBLE);
			m_PostTab.fullScroll(View.FOCUS_RIGHT);
			break;
		}
		// コンテンツ切り替え時、リストの先頭を表示
		ScrollView scrollView = (ScrollView)findViewById(R.id.PullToRefreshView);
		scrollView.fullScroll(View.FOCUS_UP);
	}
}
