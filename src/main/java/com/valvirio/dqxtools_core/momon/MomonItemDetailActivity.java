/*
 * Shows one entry from a list of items passed in the launching Intent, lets the user page through
 * the list and pick a unit price, and lists, reprices or withdraws the entry on a bazaar through
 * server calls. onCreate reads the list and start index from the Intent extras; saved state can
 * supply the index and price instead. getItemDetail then picks the current entry, and createView
 * rebuilds the detail rows, price rows and buttons. The price comes back from
 * MomonPriceInputActivity through onActivityResult, and updatePrice patches the shown values in
 * place. Confirmed actions run processCancel, processChangePrice or processMomonBazaar, which on
 * success return to MomonSelfActivity.
 */
package com.valvirio.dqxtools_core.momon;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;

import java.util.ArrayList;

import lib.Sys;
import lib.view.FlowerButtonWithGem;
import lib.view.UrlImageView;

import main.ApiRequest;
import main.Data;
import main.GlobalData;
import main.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class MomonItemDetailActivity extends ActivityBase
{
	/**
	 * Index into m_ItemDataList of the entry on screen; -1 means not yet known, so onCreate takes
	 * the Intent's "Index" extra only when saved state did not supply one.
	 */
	int m_CurrentIndex = -1;
	/**
	 * Read from the Intent extra "ItemDataList" on every create rather than from saved state, so
	 * only the index and price need saving.
	 */
	ArrayList<MomonItemData> m_ItemDataList = null;
	/**
	 * Set together with m_ItemDetailData in getItemDetail; the rendering and dialog code reads
	 * both.
	 */
	MomonItemData m_ItemData = null;
	Data.ItemDetail m_ItemDetailData = null;

	/**
	 * Unit price in G chosen for the current entry; paging resets it to 0, and any value below 1
	 * shows the caution icon and disables the sell and change-price buttons.
	 */
	long m_CurrentPrice = 0;

	static
	{
		// Runs ActivityBasea.a() once, when the class is first initialized, before any instance is
		// created.
		ActivityBasea.a();
	}

	/**
	 * Needs m_ItemData and m_ItemDetailData already set, so it is reached through getItemDetail;
	 * MainView is hidden while rows are rebuilt and shown again at the end.
	 */
	private void createView()
	{
		// ///////////////////////////////////////////////////////////
		// アイテム詳細表示
		// ///////////////////////////////////////////////////////////

		// 組み立てが終わるまで不可視に。
		findViewById(R.id.MainView).setVisibility(View.INVISIBLE);

		LinearLayout itemDetailLayout = (LinearLayout) findViewById(R.id.LinearLayoutItemDetail);
		setItemDetail(itemDetailLayout);
		Util.setStripeBackground(itemDetailLayout, 0, true);

		LinearLayout priceLayout = (LinearLayout) findViewById(R.id.LinearLayoutSellPrice);
		TextView priceNotationView = (TextView) findViewById(R.id.TextViewPriceNotation);

		TextView pageView = (TextView) findViewById(R.id.TextViewPage);
		// The page label is 1-based: index 2 in a list of 5 shows "3/5".
		pageView.setText((m_CurrentIndex + 1) + "/" + m_ItemDataList.size());

		// The first entry disables the decrease button and the last disables the increase one; a
		// one-item list disables both.
		if (m_CurrentIndex == 0) {
			findViewById(R.id.ButtonDecrease).setEnabled(false);
		} else {
			findViewById(R.id.ButtonDecrease).setEnabled(true);
		}

		if (m_CurrentIndex == (m_ItemDataList.size() - 1)) {
			findViewById(R.id.ButtonIncrease).setEnabled(false);
		} else {
			findViewById(R.id.ButtonIncrease).setEnabled(true);
		}

		// Button state depends on m_CurrentPrice and the tradable flag, both already set by this
		// point.
		updateSellButton();

		// Tradable items get the price and sales rows; non-tradable ones hide them and show the
		// not-tradable text.
		if (!m_ItemDetailData.m_IsNotTradable) {
			priceNotationView.setText(R.string.momon019);
			priceLayout.setVisibility(View.VISIBLE);
			setPriceDetail(priceLayout);
			Util.setStripeBackground(priceLayout, 0, true);
			findViewById(R.id.TextViewNotTradable).setVisibility(View.GONE);
		} else {
			priceNotationView.setText(R.string.momon044);
			priceLayout.setVisibility(View.GONE);
			findViewById(R.id.TextViewNotTradable).setVisibility(View.VISIBLE);
		}

		findViewById(R.id.MainView).setVisibility(View.VISIBLE);
	}

	/** 現在表示しているアイテムデータの取り込み
	 */
	private void getItemDetail()
	{
		// m_CurrentIndex must lie within the list here, because ArrayList.get throws for any index
		// outside it.
		m_ItemData = m_ItemDataList.get(m_CurrentIndex);
		m_ItemDetailData = m_ItemData.m_ItemDetail;
		createView();
	}

	/**
	 * Empties the layout and appends two inflated rows: a header with the position, name and icon
	 * view, then a row with the URL image and description text.
	 */
	private void setItemDetail(LinearLayout layout)
	{
		// ==========================================================================================
		// アイテム選択エリア
		// ==========================================================================================

		LayoutInflater layoutInflater = this.getLayoutInflater();
		/*
		 * アイテム・アイコン・数選択
		 */
		View itemView = layoutInflater.inflate(R.layout.table_item_txst, null);

		// レイアウトという壺の中身をいったん取り出して、また新しく入れなおす作戦。
		layout.removeAllViews();

		// アイテムの表示
		TextView itemCountView = (TextView)itemView.findViewById(R.id.textView1);
		// Shows the 1-based position in the list, not a count of items.
		itemCountView .setText(Integer.toString(m_CurrentIndex + 1));

		TextView itemNameView = (TextView) itemView.findViewById(R.id.textView2);
		itemNameView .setText(m_ItemData.m_ItemName);

		ImageView itemIconView = (ImageView) itemView.findViewById(R.id.imageView1);
		itemIconView.setVisibility(ActivityBasea.C);

		/*
		 * アイテム・説明
		 */
		layout.addView(itemView);
		View detailView = layoutInflater.inflate(R.layout.table_momon_item_detail_imtxtx, null);

		UrlImageView urlImageView = (UrlImageView) detailView.findViewById(R.id.urlImageItem);
		urlImageView.setUrlImage(m_ItemDetailData.m_IconUrl);

		TextView itemDetailView = (TextView) detailView.findViewById(R.id.textView2);
		itemDetailView.setText(m_ItemDetailData.m_ItemDetail);

		layout.addView(detailView);
	}

	/**
	 * Empties the layout and appends a unit-price row and a sales row; runs only for tradable
	 * items, from createView.
	 */
	private void setPriceDetail(LinearLayout layout)
	{
		// ==========================================================================================
		// 値段選択
		// ==========================================================================================
		LayoutInflater layoutInflater = this.getLayoutInflater();
		layout.removeAllViews();

		/*
		 * 価格（単価）
		 */
		View priceView = layoutInflater.inflate(R.layout.table_momon_item_detail_price, null);
		ImageView cautionView = (ImageView)priceView.findViewById(R.id.ImageViewCaution);
		// A price of 0 (or below) shows the caution icon; 1G or more hides it, the same threshold
		// updatePrice uses.
		if(m_CurrentPrice < 1){
			cautionView.setVisibility(View.VISIBLE);
		}else {
			cautionView.setVisibility(ActivityBasea.C);
		}

		TextView priceTextView = (TextView) priceView.findViewById(R.id.TextViewPrice);
		priceTextView.setText(Util.convertToNumberFormat(m_CurrentPrice) + "G");

		layout.addView(priceView);

		// サブアイテム保持個数　及び　総額
		View salesView = layoutInflater.inflate(R.layout.table_momon_item_detail_sales, null);

		TextView keyNumView = (TextView) salesView.findViewById(R.id.TextViewNumKey);
		keyNumView.setText(getString(R.string.momon025));

		TextView valNumView = (TextView) salesView.findViewById(R.id.TextViewNumValue);
		// The stack count is formatted through the momon014 string rather than printed raw.
		valNumView.setText(String.format(getString(R.string.momon014), m_ItemData.m_StackCount));

		TextView keyTotalPriceView = (TextView) salesView.findViewById(R.id.TextViewTotalPriceKey);
		keyTotalPriceView.setText(getString(R.string.momon026));

		TextView valTotalPriceView = (TextView) salesView.findViewById(R.id.TextViewTotalPriceValue);
		// Total is stack count times unit price; for example 12 items at 350G passes 4200 to
		// Util.convertToNumberFormat, and "G" is appended.
		valTotalPriceView.setText(Util.convertToNumberFormat(m_ItemData.m_StackCount
				* m_CurrentPrice) + "G");

		layout.addView(salesView);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		Sys.LogDebug("onRestoreInstanceState", "onRestoreInstanceState()");
		// Android calls this after onCreate, so the view is already built from the values onCreate
		// read; m_ItemDetailData set here is replaced on the next getItemDetail.
		m_CurrentIndex = savedInstanceState.getInt("CurrentIndex");
		m_CurrentPrice = savedInstanceState.getLong("CurrentPrice");
		m_ItemDetailData = (Data.ItemDetail) savedInstanceState.getSerializable("ItemDetailData");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);

		// Only request code 0, the price input, is handled; a cancelled result leaves the price
		// unchanged.
		if (resultCode == RESULT_OK) {
			Bundle bundle = intent.getExtras();
			switch (requestCode) {
			case 0:
				// The "price" extra is read as an int and widened into the long field.
				m_CurrentPrice = bundle.getInt("price");
				updatePrice();
				break;
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		Sys.LogDebug("onSaveInstanceState", "onSaveInstanceState()");
		// Saving index, price and detail lets a recreated activity reopen the same entry with the
		// same pending price.
		savedInstanceState.putInt("CurrentIndex", m_CurrentIndex);
		savedInstanceState.putLong("CurrentPrice", m_CurrentPrice);
		savedInstanceState.putSerializable("ItemDetailData", m_ItemDetailData);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		if (isRebootCheck()) {
			return;
		}
	}

	/** ビュー生成時に呼ばれる。
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// When RebootCheck() reports true, setup stops here, before any layout or field is set.
		if (RebootCheck()) {
			return;
		}
		// ベースビューの設定
		setSlideMenuEnabled(true);
		setBackEnabled(true);
		openTutorial();
		setContentView(R.layout.activity_momon_item_detail);

		// MainView stays GONE until createView has built the rows and made it visible.
		findViewById(R.id.MainView).setVisibility(View.GONE);

		Bundle bundle = getIntent().getExtras();

		// Saved values take priority over the Intent, because m_CurrentIndex is then no longer the
		// -1 that triggers the Intent lookup.
		if (savedInstanceState != null) {
			m_CurrentIndex = savedInstanceState.getInt("CurrentIndex");
			m_CurrentPrice = savedInstanceState.getLong("CurrentPrice");
		}

		if (m_CurrentIndex == -1) {
			m_CurrentIndex = bundle.getInt("Index");
		}
		m_ItemDataList = (ArrayList<MomonItemData>) bundle.getSerializable("ItemDataList");

		// 現在のアイテム詳細を取り出して、そこらへんの準備
		getItemDetail();
	}

	public void onClickCancel(View v)
	{
		// A true result from setClicked(true) means another tap is being handled, so this one is
		// dropped; each handler that gets past this guard calls setClicked(false) before
		// returning.
		if (setClicked(true) == true) {
			return;
		}
		new RoxanneDialog.Builder(this)
				.setEmotion(RoxanneDialog.Emotion.GUIDE)
				.setMessage(
						String.format(getString(R.string.momon034,
								m_ItemData.m_ItemName, m_ItemData.m_StackCount)))
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						processCancel();
					}
				})
				.setNegativeButton(R.string.dialog_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
							}
						})
				.show();
		// show() does not wait for an answer, so the guard is released as soon as the dialog
		// appears; only the positive button goes on to processCancel.
		setClicked(false);
	}

	public void onClickChangePrice(View v)
	{
		if (setClicked(true) == true) {
			return;
		}
		// The confirmation shows the name, stack count, current price and the "bazaarSet" consume
		// rate before processChangePrice is run.
		new RoxanneDialog.Builder(this)
				.setEmotion(RoxanneDialog.Emotion.GUIDE)
				.setMessage(
						String.format(getString(R.string.momon036,
								m_ItemData.m_ItemName, m_ItemData.m_StackCount,
								Util.convertToNumberFormat(m_CurrentPrice),
								GlobalData.inst().getConsumeRate("bazaarSet"))))
				.setPositiveButton(R.string.momon037, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						processChangePrice();
					}
				})
				.setNegativeButton(R.string.dialog_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
							}
						})
				.show();
		setClicked(false);
	}

	public void onClickDecrease(View v)
	{
		if (setClicked(true) == true) {
			return;
		}
		// Index is clamped at 0, and the price is reset so a price chosen for one entry never
		// carries over to another.
		m_CurrentIndex--;
		if (m_CurrentIndex < 0) {
			m_CurrentIndex = 0;
		}
		m_CurrentPrice = 0;
		getItemDetail();
		setClicked(false);
	}

	public void onClickIncrease(View v)
	{
		if (setClicked(true) == true) {
			return;
		}
		m_CurrentIndex++;

		int itemNum = m_ItemDataList.size();

		if (m_CurrentIndex > itemNum) {
			m_CurrentIndex = itemNum;
		}
		// As in onClickDecrease, the pending price returns to 0 before the next entry is drawn.
		m_CurrentPrice = 0;
		getItemDetail();
		setClicked(false);
	}

	public void onClickSearch(View v)
	{
		if (setClicked(true) == true) {
			return;
		}
		// Opens the bazaar buy screen for this entry's m_WebItemNoHash, with the two numeric
		// arguments passed as they stand.
		Util.startBazaarBuyActivityAndReturnMode(this, m_ItemData.m_WebItemNoHash, 0, 1);
		setClicked(false);
	}

	public void onClickSell(View v)
	{
		if (setClicked(true) == true) {
			return;
		}
		new RoxanneDialog.Builder(this)
				.setEmotion(RoxanneDialog.Emotion.GUIDE)
				.setMessage(
						String.format(getString(R.string.momon030,
								m_ItemData.m_ItemName, m_ItemData.m_StackCount,
								Util.convertToNumberFormat(m_CurrentPrice),
								GlobalData.inst().getConsumeRate("bazaarSet"))))
				.setPositiveButton(R.string.momon021, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						processMomonBazaar();
					}
				})
				.setNegativeButton(R.string.dialog_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
							}
						})
				.show();
		setClicked(false);
	}

	public void onClickSetPrice(View v)
	{
		if (setClicked(true) == true) {
			return;
		}
		// Sends the current price, stack count and detail to the input screen; request code 0
		// matches the case handled in onActivityResult.
		Intent intent = new Intent(this, MomonPriceInputActivity.class);
		intent.putExtra("value", m_CurrentPrice);
		intent.putExtra("stackCount", m_ItemData.m_StackCount);
		intent.putExtra("itemDetail", m_ItemDetailData);
		startActivityForResult(intent, 0);
		setClicked(false);
	}

	// ==========================================================================================
	// //
	// サーバ通信
	// //
	// ==========================================================================================

	public void processCancel()
	{
		// The path ends in the entry's m_ItemUniqueNo; only result 0 shows the confirmation, other
		// results show nothing here, and onResult returns true either way.
		m_Api.getHttps("/housing/bazaarcancel/" + m_ItemDataList.get(m_CurrentIndex).m_ItemUniqueNo,
				false,
				new ApiRequest.OnApiJsonResult() {
					@Override
					public boolean onResult(int result, JSONObject json) throws JSONException
					{
						if (result == 0) {
							new RoxanneDialog.Builder(MomonItemDetailActivity.this)
									.setEmotion(RoxanneDialog.Emotion.GUIDE)
									.setMessage(
											String.format(getString(R.string.momon035,
													m_ItemData.m_ItemName, m_ItemData.m_StackCount)))
									.setPositiveButton(R.string.dialog_ok,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which)
												{
													Intent intent = new Intent(MomonItemDetailActivity.this,
															MomonSelfActivity.class);
													// FLAG_ACTIVITY_CLEAR_TOP finishes the activities
													// above an existing MomonSelfActivity in the task,
													// this one included, instead of stacking a new copy.
													intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
													startActivityForResult(intent, 0);
												}
											})
									.show();
						}
						return true;
					}
				});
	}

	public void processChangePrice()
	{

		// Sends the unique number and the pending price, with a trailing slash; on result 0 the
		// reply JSON is stored through setPurchaseJson and the header is redrawn before the
		// confirmation appears.
		m_Api.getHttps("/housing/bazaarupdate/" + m_ItemData.m_ItemUniqueNo
				+ "/" + m_CurrentPrice + "/", false,
				new ApiRequest.OnApiJsonResult() {
					@Override
					public boolean onResult(int result, JSONObject json) throws JSONException
					{
						if (result == 0) {
							GlobalData.inst().setPurchaseJson(json);
							updateHeader();
							new RoxanneDialog.Builder(MomonItemDetailActivity.this)
									.setEmotion(RoxanneDialog.Emotion.GUIDE)
									.setMessage(
											String.format(getString(R.string.momon038,
													m_ItemData.m_ItemName, m_ItemData.m_StackCount)))
									.setPositiveButton(R.string.dialog_ok,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which)
												{
													Intent intent = new Intent(MomonItemDetailActivity.this,
															MomonSelfActivity.class);
													intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
													startActivityForResult(intent, 0);
												}
											})
									.show();
						} else
							switch (result) {
							// 11001 shows the gem-shortage dialog using the "momonPriceChange"
							// rate and returns false; any other nonzero code falls through to
							// return true.
							case 11001: // Gem不足
								int consumGem = GlobalData.inst().getConsumeRate("momonPriceChange");
								String errStrGemPriceChange = String.format(
										getString(R.string.momon040), consumGem);
								RoxanneDialog.showShortageGem(MomonItemDetailActivity.this,
										errStrGemPriceChange);
								return false;
							default:
								break;
							}
						return true;
					}
				});
	}

	public void processMomonBazaar()
	{
		// Lists the entry at the pending price; success follows the same store-JSON,
		// redraw-header, confirm-then-return path as processChangePrice.
		m_Api.getHttps("/housing/bazaaradd/" + m_ItemDataList.get(m_CurrentIndex).m_ItemUniqueNo
				+ "/" + m_CurrentPrice, false,
				new ApiRequest.OnApiJsonResult() {
					@Override
					public boolean onResult(int result, JSONObject json) throws JSONException
					{						
						if (result == 0) {
							GlobalData.inst().setPurchaseJson(json);
							updateHeader();
							new RoxanneDialog.Builder(MomonItemDetailActivity.this)
									.setEmotion(RoxanneDialog.Emotion.GUIDE)
									.setMessage(
											String.format(getString(R.string.momon031,
													m_ItemData.m_ItemName, m_ItemData.m_StackCount)))
									.setPositiveButton(R.string.dialog_ok,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which)
												{
													Intent intent = new Intent(MomonItemDetailActivity.this,
															MomonSelfActivity.class);
													intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
													startActivityForResult(intent, 0);
												}
											})
									.show();
						} else
							switch (result) {
							case 11001: // Gem不足

								// Gem情報とヘッダの表示更新
								Util.updateGemInfo(MomonItemDetailActivity.this, null);
								updateHeader();

								int consumGem = GlobalData.inst().getConsumeRate("momonSet");
								String errStrGemPriceChange = String.format(
										getString(R.string.momon039), consumGem);
								RoxanneDialog.showShortageGem(MomonItemDetailActivity.this,
										errStrGemPriceChange);
								return false;
							default:
								break;
							}
						return true;
					}
				});
	}

	void updatePrice()
	{
		// Handler() binds to the calling thread's looper, so the update runs after the current
		// callback returns rather than inside it.
		new Handler().post(new Runnable() {
			@Override
			public void run()
			{
				// 数値すげかえ
				TextView priceView = (TextView) findViewById(R.id.TextViewPrice);
				TextView totalPriceView = (TextView) findViewById(R.id.TextViewTotalPriceValue);
				ImageView cautionImage  = (ImageView) findViewById(R.id.ImageViewCaution);

				// These views are null only while setPriceDetail has never filled the price
				// layout, and then the text update is skipped.
				if(priceView != null){
					priceView.setText(Util.convertToNumberFormat(m_CurrentPrice) + "G");
					if(m_CurrentPrice >= 1){
						cautionImage.setVisibility(ActivityBasea.C);
					}else{
						cautionImage.setVisibility(View.VISIBLE);
					}
				}

				if(totalPriceView != null) totalPriceView.setText(Util.convertToNumberFormat(
						m_ItemData.m_StackCount
						* m_CurrentPrice)
						+ "G");
				// Button state must follow the new price, because enabling sell or change-price
				// needs at least 1G.
				updateSellButton();
			}
		});
	}

	/**
	 * Chooses one of three button sets: none for a non-tradable item, cancel and change-price for
	 * an entry already listed, or sell alone for an entry not yet listed.
	 */
	void updateSellButton()
	{
		FlowerButtonWithGem sellButton = (FlowerButtonWithGem) findViewById(R.id.ButtonSell);
		sellButton.setText(getString(R.string.momon021));
		sellButton.setConsumeGemText(GlobalData.inst().getConsumeRate("momonSet"));

		Button cancelButton = (Button) findViewById(R.id.ButtonCancelBazaar);

		FlowerButtonWithGem changePriceButton = (FlowerButtonWithGem) findViewById(R.id.ButtonChangePrice);
		changePriceButton.setText(getString(R.string.momon033));
		changePriceButton.setConsumeGemText(GlobalData.inst().getConsumeRate("momonPriceChange"));

		// モモンバザーの商品にできない場合、ここのボタンは表示しない。
		if (m_ItemDetailData.m_IsNotTradable == true) {
			sellButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			changePriceButton.setVisibility(View.GONE);
		} else
			// バザーにあるとき
			if (m_ItemDataList.get(m_CurrentIndex).m_IsEntries
					&& !m_ItemDetailData.m_IsNotTradable) {
				sellButton.setVisibility(View.GONE);
				cancelButton.setVisibility(View.VISIBLE);
				changePriceButton.setVisibility(View.VISIBLE);
				// 1G以上の時
				if (m_CurrentPrice >= 1) {
					changePriceButton.setEnabled(true);
				} else {
					changePriceButton.setEnabled(false);
				}
				// バザーにないとき
			} else {
				// For an unlisted entry only sell is shown, so a price of 0 leaves sell disabled
				// and 1 enables it.
				sellButton.setVisibility(View.VISIBLE);
				cancelButton.setVisibility(View.GONE);
				changePriceButton.setVisibility(View.GONE);
				// 1G以上の時
				if (m_CurrentPrice >= 1) {
					sellButton.setEnabled(true);
				} else
				// 0Gなら無効
				{
					sellButton.setEnabled(false);
				}
			}
	}

}
