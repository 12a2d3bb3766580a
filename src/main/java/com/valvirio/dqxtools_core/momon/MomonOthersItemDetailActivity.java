/*
 * Shows one entry from a list of bazaar items passed in by the caller, lets the user page through
 * that list, pick a quantity and a receiving storage, and buy the item. onCreate reads the list,
 * position and navigation context from the intent extras, then getItemDetail takes the current
 * entry and createView fills the detail, price, gold, storage and buy-button views. Quantity comes
 * back from MomonStackNumInputActivity and storage from the receipt-storage picker through
 * onActivityResult, and each updates the shown views in place. processBuy sends the purchase
 * request built from the current item, quantity and storage, and on success returns to
 * MomonBazaarListActivity with the context it was opened with.
 */
package com.valvirio.dqxtools_core.momon;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.dialog.ErrorDialog;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import lib.Sys;
import lib.view.FlowerButtonWithGem;
import lib.view.ReceiptStorageView;
import lib.view.UrlImageView;

import main.ApiRequest;
import main.Data;
import main.Data.StorageData;
import main.Def;
import main.GlobalData;
import main.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class MomonOthersItemDetailActivity extends ActivityBase {

	/**
	 * Request code for the quantity input screen, matched in onActivityResult to read back
	 * "stack_num".
	 */
	public final static int REQUEST_CODE_STACK_NUM_INPUT = 8888;
	public final static int REQUEST_CODE_STORAGE_SELECTION = 7777;

	/**
	 * -1 marks "not yet set": onCreate takes the "Index" extra only when no saved state supplied a
	 * position.
	 */
	int m_CurrentIndex = -1;
	/**
	 * Quantity to buy; starts at 1 and is reset to 0 whenever the user pages to another item.
	 */
	int m_CurrentStack = 1;
	ArrayList<MomonItemData> m_ItemDataList = null;
	MomonItemData m_ItemData = null;
	Data.ItemDetail m_ItemDetailData = null;

	String m_HouseAddressNo;
	String m_HouseName;

	int m_ContinentNo;
	int m_WelcomeTypeNo;
	String m_Mode;
	String m_WebPCNo;
	int m_HistoryNo;
	/**
	 * These stacks are not read here; they are only carried through and handed back to the list
	 * screen in by_continent mode.
	 */
	Stack<Integer> m_BackStack = new Stack<Integer>();
	Stack<Integer> m_NextStack = new Stack<Integer>();
	/**
	 * Receiving storage for the purchase, filled asynchronously by setStorageView or by the
	 * storage picker result; the buy dialog and processBuy read its name, id and index.
	 */
	StorageData m_Storage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (RebootCheck() == false) {
			// 再起動しない場合
			setSlideMenuEnabled(true);
			setBackEnabled(true);
			openTutorial();

			// レイアウト表示
			setContentView(R.layout.activity_momon_others_item_detail);
			// ビューを非表示
			findViewById(R.id.MainView).setVisibility(View.GONE);

			// パラメータ受け取り
			Bundle extras = getIntent().getExtras();
			// Saved state is read before the extras so a recreated activity keeps the page and
			// quantity the user had reached.
			if (savedInstanceState != null) {
				m_CurrentIndex = savedInstanceState.getInt("CurrentIndex");
				m_CurrentStack = savedInstanceState.getInt("CurrentStack");
			}
			if (m_CurrentIndex == -1) {
				m_CurrentIndex = extras.getInt("Index");
			}
			m_ItemDataList = (ArrayList<MomonItemData>) extras.getSerializable("ItemDataList");
			m_HouseAddressNo = extras.getString("HouseAddressNo");
			m_HouseName = extras.getString("HouseName");
			m_ContinentNo = extras.getInt("continent_no");
			m_WelcomeTypeNo = extras.getInt("welcome_type");
			m_Mode = extras.getString("mode");
			m_WebPCNo = extras.getString("WebPcNo");
			m_HistoryNo = extras.getInt("HistoryNo");

			// Arrays are pushed in order, so the first element ends at the bottom; backToItemList
			// uses toArray, which lists bottom to top, so the order survives the round trip.
			m_BackStack = new Stack<Integer>();
			m_NextStack = new Stack<Integer>();
			Object[] back_stack_list = (Object[]) extras.getSerializable("BackStack");
			Object[] next_stack_list = (Object[]) extras.getSerializable("NextStack");
			if (back_stack_list != null) {
				for (int i = 0; i < back_stack_list.length; i++) {
					m_BackStack.push((Integer) back_stack_list[i]);
				}
			}
			if (next_stack_list != null) {
				for (int i = 0; i < next_stack_list.length; i++) {
					m_NextStack.push((Integer) next_stack_list[i]);
				}
			}

			Sys.LogDebug("Back Stack(onCreate)", "Back = " + m_BackStack.toString());
			Sys.LogDebug("Next Stack(onCreate)", "Next = " + m_NextStack.toString());

			// 商品情報を取得
			getItemDetail();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Sys.LogDebug("onSaveInstanceState", "onSaveInstanceState()");
		outState.putInt("CurrentIndex", m_CurrentIndex);
		outState.putInt("CurrentStack", m_CurrentStack);
		outState.putSerializable("ItemDetailData", m_ItemDetailData);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Sys.LogDebug("onRestoreInstanceState", "onRestoreInstanceState()");
		m_CurrentIndex = savedInstanceState.getInt("CurrentIndex");
		m_CurrentStack = savedInstanceState.getInt("CurrentStack");
		m_ItemDetailData = (Data.ItemDetail) savedInstanceState.getSerializable("ItemDetailData");
	}

	@Override
	protected void onStart() {
		super.onStart();

		// 再起動フラグの確認
		if (isRebootCheck()) {
			return;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, leaving quantity and storage unchanged.
		if (resultCode == Activity.RESULT_OK) {
			Bundle extras = data.getExtras();
			switch (requestCode) {
			// Storage picker result: the chosen storage replaces m_Storage and is shown and saved
			// by setViewStorageData.
			case ReceiptStorageView.REQUEST_CODE_STORAGE:
				m_Storage = (StorageData) extras.getSerializable("storage");
				setViewStorageData(m_Storage);
				break;
			case REQUEST_CODE_STACK_NUM_INPUT:
				m_CurrentStack = extras.getInt("stack_num");
				updateStackNum();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * アイテム情報を画面に表示
	 */
	private void createView() {
		// 画面を作成
		findViewById(R.id.MainView).setVisibility(View.INVISIBLE);

		// 商品情報を作成
		LinearLayout items = (LinearLayout) findViewById(R.id.LinearLayoutItemDetail);
		setItemDetail(items);

		Util.setStripeBackground(items, 0, true);

		LinearLayout priceinfo = (LinearLayout) findViewById(R.id.LinearLayoutPriceInfo);
		// 価格情報を作成
		TextView notation = (TextView) findViewById(R.id.TextViewPriceNotation);

		// 現在のページを設定
		TextView page = (TextView) findViewById(R.id.TextViewPage);
		// Page label is 1-based, e.g. index 2 in a list of 5 items shows "3/5".
		page.setText((m_CurrentIndex + 1) + "/" + m_ItemDataList.size());
		// ページャボタンの無効化の振り分け
		if (m_CurrentIndex == 0) {
			findViewById(R.id.ButtonDecrease).setEnabled(false); // 1ページ目
		} else {
			findViewById(R.id.ButtonDecrease).setEnabled(true);
		}
		if (m_CurrentIndex == m_ItemDataList.size() - 1) {
			findViewById(R.id.ButtonIncrease).setEnabled(false); // 最終ページ
		} else {
			findViewById(R.id.ButtonIncrease).setEnabled(true);
		}

		// Price and stack rows are shown only for tradable items; otherwise the price layout is
		// hidden.
		if (m_ItemDetailData.m_IsNotTradable == false) {
			notation.setText(R.string.momon019);
			priceinfo.setVisibility(View.VISIBLE);
			setPriceDetail(priceinfo);
			Util.setStripeBackground(priceinfo, 0, true);
		} else {
			priceinfo.setVisibility(View.GONE);
		}

		// TextViewGoldをセット
		TextView goldvalue = (TextView) findViewById(R.id.TextViewGold);
		long gold = GlobalData.inst().getMyGold();
		goldvalue.setText(String.format(getString(R.string.value_gold), Util.convertToNumberFormat(gold)));

		setStorageView();

		updateBuyButton();

		// 画面を表示
		findViewById(R.id.MainView).setVisibility(View.VISIBLE);

	}

	/**
	 * Opens the quantity input screen with the current quantity as a long and the item detail; the
	 * answer arrives in onActivityResult.
	 */
	public void onClickSetStackNum(View v) {
		if (setClicked(true)) {
			return;
		}
		Intent intent = new Intent(MomonOthersItemDetailActivity.this, MomonStackNumInputActivity.class);
		intent.putExtra("value", (long) m_CurrentStack);
		intent.putExtra("itemDetail", m_ItemDetailData);
		startActivityForResult(intent, REQUEST_CODE_STACK_NUM_INPUT);

		// The click guard is released as soon as the screen is launched, not when its result
		// returns.
		setClicked(false);
		return;
	}

	public void onClickSearch(View v) {
		if (setClicked(true)) {
			return;
		}
		Util.startBazaarBuyActivityAndReturnMode(MomonOthersItemDetailActivity.this, m_ItemData.m_WebItemNoHash, 0, 1);
		setClicked(false);
	}

	public void onClickBuy(View v) {
		if (setClicked(true)) {
			return;
		}

		long gold = GlobalData.inst().getMyGold();
		// Affordability check, e.g. 3 units at 1,200G need at least 3,600G; when gold is short no
		// dialog opens and the click simply ends.
		if (gold >= m_CurrentStack * m_ItemData.m_Itemprice) {
			// Confirmation shows name, quantity, total price, the "bazaarPurchase" gem rate and
			// storage name; only the positive button calls processBuy.
			new RoxanneDialog.Builder(this).setEmotion(RoxanneDialog.Emotion.GUIDE)
					.setMessage(
							String.format(
									getString(R.string.momon082, m_ItemData.m_ItemName, Integer.valueOf(m_CurrentStack),
											Util.convertToNumberFormat(m_CurrentStack * m_ItemData.m_Itemprice),
											Integer.valueOf(GlobalData.inst().getConsumeRate("bazaarPurchase")),
											m_Storage.m_StorageName)))
					.setPositiveButton(R.string.momon080, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							processBuy();
						}
					}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		}
		setClicked(false);
	}

	/**
	 * アイテム詳細情報の取得
	 */
	private void getItemDetail() {
		// Detail comes from the list entry itself, with no network request; m_CurrentIndex must
		// already be within the list bounds.
		m_ItemData = m_ItemDataList.get(m_CurrentIndex);

		m_ItemDetailData = m_ItemData.m_ItemDetail;
		createView();
	}

	private void setItemDetail(LinearLayout items) {
		// Header row shows the 1-based position and item name with its icon hidden.
		View item = getLayoutInflater().inflate(R.layout.table_item_txst, null);

		// Clearing first keeps rows from piling up when paging calls this again.
		items.removeAllViews();
		((TextView) item.findViewById(R.id.textView1)).setText(Integer.toString(m_CurrentIndex + 1));
		((TextView) item.findViewById(R.id.textView2)).setText(m_ItemData.m_ItemName);
		((ImageView) item.findViewById(R.id.imageView1)).setVisibility(View.GONE);
		items.addView(item);

		// Second row holds the item icon loaded from its URL and the description text.
		View detail = getLayoutInflater().inflate(R.layout.table_momon_item_detail_imtxtx, null);
		((UrlImageView) detail.findViewById(R.id.urlImageItem)).setUrlImage(m_ItemDetailData.m_IconUrl);
		((TextView) detail.findViewById(R.id.textView2)).setText(m_ItemDetailData.m_ItemDetail);
		items.addView(detail);
	}

	private void setPriceDetail(LinearLayout pricelayout) {
		// These quantity and price rows exist only for tradable items, since createView calls this
		// only in that case.
		pricelayout.removeAllViews();

		View stack = getLayoutInflater().inflate(R.layout.table_momon_others_item_detail_stack, null);
		{
			ImageView caution = (ImageView) stack.findViewById(R.id.ImageViewCaution);
			// Caution icon flags an unusable quantity, such as the 0 set after paging.
			if (m_CurrentStack < 1) {
				caution.setVisibility(View.VISIBLE);
			} else {
				caution.setVisibility(View.GONE);
			}

			TextView view = (TextView) stack.findViewById(R.id.TextViewSelectedStackNum);
			view.setText(String.format(getString(R.string.momon014), m_CurrentStack));

			view = (TextView) stack.findViewById(R.id.TextViewStackNum);
			// Same format string is used for the selected quantity and the item's available count.
			view.setText(String.format(getString(R.string.momon014), m_ItemData.m_StackCount));
		}
		pricelayout.addView(stack);

		View price = getLayoutInflater().inflate(R.layout.table_momon_others_item_detail_price, null);
		{
			TextView view = (TextView) price.findViewById(R.id.TextViewPricePerUnit);
			view.setText(Util.convertToNumberFormat(m_ItemData.m_Itemprice) + "G");

			view = (TextView) price.findViewById(R.id.TextViewTotalPrice);
			// Total is unit price times quantity, e.g. 500 × 4 shows "2,000G".
			view.setText(Util.convertToNumberFormat(m_ItemData.m_Itemprice * m_CurrentStack) + "G");
		}
		pricelayout.addView(price);
	}

	/**
	 * Posting to a Handler defers the refresh until the current callback returns; used after the
	 * gold-shortage error to show the updated gold and recheck the button.
	 */
	void updatePrice() {

		// リソース更新後に画面表示更新
		Handler hand = new Handler();
		hand.post(new Runnable() {
			public void run() {

				// TextViewGoldをセット
				TextView goldvalue = (TextView) findViewById(R.id.TextViewGold);

				// 持ちゴールドを表示
				long gold = GlobalData.inst().getMyGold();
				// Unlike createView, this appends the unit_gold string instead of using the
				// value_gold format.
				goldvalue.setText(Util.convertToNumberFormat(gold) + getString(R.string.unit_gold));

				updateBuyButton();
			}
		});
	}

	void updateBuyButton() {
		FlowerButtonWithGem buybutton = (FlowerButtonWithGem) findViewById(R.id.ButtonBuy);
		buybutton.setText(getString(R.string.momon080));
		// Gem cost shown on the button uses the "momonPurchase" rate.
		buybutton.setConsumeGemText(GlobalData.inst().getConsumeRate("momonPurchase"));

		// Buying needs a positive quantity, so after paging the button stays off until a new
		// quantity is entered.
		if (m_CurrentStack > 0) {
			buybutton.setEnabled(true);
		} else {
			buybutton.setEnabled(false);
		}
	}

	public void processBuy() {
		// Path segments in order: house address, item unique number, quantity, unit price, storage
		// id, storage index; m_Storage must be set before this runs.
		String url = "/housing/bazaarpurchase" + "/" + m_HouseAddressNo + "/" + m_ItemData.m_ItemUniqueNo + "/"
				+ m_CurrentStack + "/" + m_ItemData.m_Itemprice + "/" + m_Storage.m_StorageId + "/"
				+ m_Storage.m_StorageIndex;
		m_Api.getHttps(url, false, new ApiRequest.OnApiJsonResult() {
			@Override
			public boolean onResult(int rc, JSONObject jsonResult) throws JSONException {
				// On success the purchase JSON is stored, the header refreshed, and dismissing the
				// completion dialog returns to the list.
				if (rc == 0) {
					// 購入
					GlobalData.inst().setPurchaseJson(jsonResult);
					updateHeader();
					new RoxanneDialog.Builder(MomonOthersItemDetailActivity.this)
							.setEmotion(RoxanneDialog.Emotion.GUIDE)
							.setMessage(
									String.format(getString(R.string.momon083, m_ItemData.m_ItemName,
											Integer.valueOf(m_CurrentStack), m_Storage.m_StorageName)))
							.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									backToItemList();
								}
							}).show();
				} else {
					switch (rc) {
					// Both codes use an error text formatted with the storage name in two places;
					// the dismiss listener does nothing.
					case 4013:
					case 7004:
						ErrorDialog.setText(String.format(ErrorDialog.getText(MomonOthersItemDetailActivity.this, rc),
								m_Storage.m_StorageName, m_Storage.m_StorageName));
						ErrorDialog.setListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface arg0) {
							}
						});
						break;
					// Gold shortage: the returned gold JSON updates the stored gold, then the gold
					// label and buy button are refreshed.
					case 12019: // ゴールド枯渇時
						GlobalData.inst().setMyGoldJson(jsonResult);
						updatePrice();

						break;
					// Gem shortage: gem info and header are refreshed and a shortage dialog shows
					// the required gem count; this is the only branch that returns false.
					case 11001:
						Util.updateGemInfo(MomonOthersItemDetailActivity.this, null);
						updateHeader();

						// ルビー枯渇エラーの場合
						int consumgem = GlobalData.inst().getConsumeRate("momonPurchase");

						String msg = String.format(ErrorDialog.getText(MomonOthersItemDetailActivity.this, rc),
								consumgem);
						RoxanneDialog.showShortageGem(MomonOthersItemDetailActivity.this, msg);
						return false;

					}
				}
				return true;
			}
		});
	}

	/**
	 * m_Mode must be non-null here, as equals is called on it.
	 */
	void backToItemList() {
		Intent intent = new Intent(MomonOthersItemDetailActivity.this, MomonBazaarListActivity.class);

		// 呼び出し元情報追加
		intent.putExtra("mode", m_Mode);
		// In by_continent mode the "mode" extra is replaced with "by_history_no_reload" and the
		// history number and both stacks are passed back.
		if (m_Mode.equals("by_continent")) {
			// 大陸指定の場合
			intent.putExtra("continent_no", m_ContinentNo);
			intent.putExtra("welcome_type", m_WelcomeTypeNo);

			intent.putExtra("HistoryNo", m_HistoryNo);
			intent.putExtra("BackStack", m_BackStack.toArray(new Integer[m_BackStack.size()]));
			intent.putExtra("NextStack", m_NextStack.toArray(new Integer[m_NextStack.size()]));
			intent.putExtra("mode", "by_history_no_reload");
		} else if (m_Mode.equals("by_bookmark")) {
			// ブックマーク指定の場合
			intent.putExtra("WebPCNo", m_WebPCNo);
			intent.putExtra("HouseAddressNo", m_HouseAddressNo);
		} else if (m_Mode.equals("by_pc")) {
			// PC指定の場合
			intent.putExtra("WebPCNo", m_WebPCNo);
		}
		// CLEAR_TOP clears any activities above an existing list screen in the task, including
		// this one, before the list receives the intent.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 0);
	}

	public void onClickIncrease(View v) {
		if (setClicked(true)) {
			return;
		}

		// カレントの数値更新
		m_CurrentIndex++;
		// Paging forward moves one entry and starts the quantity over at 0.
		int max = m_ItemDataList.size();
		if (m_CurrentIndex > max) {
			m_CurrentIndex = max;
		}

		m_CurrentStack = 0;

		// 商品情報を取得
		getItemDetail();
		setClicked(false);
		return;
	}

	public void onClickDecrease(View v) {
		if (setClicked(true)) {
			return;
		}

		// カレントの数値更新
		m_CurrentIndex--;
		// Paging back stops at the first entry, index 0.
		if (m_CurrentIndex < 0) {
			m_CurrentIndex = 0;
		}

		m_CurrentStack = 0;

		// 商品情報を取得
		getItemDetail();
		setClicked(false);
		return;
	}

	/**
	 * Updates only the quantity-related views instead of rebuilding the layout; the rows are
	 * absent for non-tradable items, hence the null checks.
	 */
	void updateStackNum() {

		// リソース更新後に画面表示更新
		Handler hand = new Handler();
		hand.post(new Runnable() {
			public void run() {
				TextView num = (TextView) findViewById(R.id.TextViewSelectedStackNum);
				TextView price = (TextView) findViewById(R.id.TextViewTotalPrice);
				ImageView caution = (ImageView) findViewById(R.id.ImageViewCaution);
				// Caution icon sits in the same inflated row as the quantity text, so it exists
				// whenever num does.
				if (num != null) {
					num.setText(String.format(getString(R.string.momon014), m_CurrentStack));
					if (m_CurrentStack > 0) {
						caution.setVisibility(View.GONE);
					} else {
						caution.setVisibility(View.VISIBLE);
					}
				}

				if (price != null) {
					price.setText(Util.convertToNumberFormat(m_ItemData.m_Itemprice * m_CurrentStack) + "G");
				}
				updateBuyButton();
			}
		});
	}

	/**
	 * Prefers the previously saved storage if it is in the list and accepts the bag type; if it is
	 * present but refuses the bag type, the other of ids 0 and 1 is tried instead, without
	 * checking the bag type again.
	 */
	StorageData choiceStorage(final List<StorageData> list, final StorageData orgStorage, final int bagTypeNo) {
		StorageData chosenStorage = null;

		// 前回選択したストレージが存在するかどうかの検索
		for (StorageData d : list) {
			if (d.isEqual(orgStorage)) {
				// 前回の保管場所が選択可能な場合
				if (d.isCanSet(bagTypeNo)) {
					chosenStorage = d;
				} else {
					// 選択不可の場合はもう一方の保管場所を使う
					if (d.m_StorageId == 0) {
						chosenStorage = findStorage(list, 1);
					} else if (d.m_StorageId == 1) {
						chosenStorage = findStorage(list, 0);
					}
				}
				break;
			}
		}

		// 該当する保管場所がない場合は郵便局
		if (chosenStorage == null) {
			chosenStorage = new StorageData();
			chosenStorage.setPostOffice();
		}
		return chosenStorage;
	}

	/**
	 * Returns the first entry with the given id, or null when none matches.
	 */
	StorageData findStorage(final List<StorageData> list, int storageId) {
		StorageData ret = null;
		for (StorageData d : list) {
			if (d.m_StorageId == storageId) {
				ret = d;
				break;
			}
		}
		return ret;
	}

	/**
	 * Storage list arrives asynchronously, so m_Storage stays unset until the callback runs; its
	 * rc is not checked.
	 */
	void setStorageView() {
		ReceiptStorageView view = (ReceiptStorageView) findViewById(R.id.ReceiptStorageView);
		final StorageData orgStorage = Sys.loadStorageDataPrv(Def.SaveStorageType.RECEIVE_MOMON_BAZAAR_PURCHASE);

		view.setBagType(m_ItemDetailData.m_BagTypeNo);
		Util.Storage.getStorageList(m_Api, new Util.Storage.OnGetStorageListListener() {

			@Override
			public void onGetStorageList(int rc, List<StorageData> list) {
				m_Storage = choiceStorage(list, orgStorage, m_ItemDetailData.m_BagTypeNo);
				setViewStorageData(m_Storage);
			}
		});
	}

	/**
	 * Does nothing before the view exists.
	 */
	protected void setViewStorageData(StorageData newStorage) {
		ReceiptStorageView view = (ReceiptStorageView) findViewById(R.id.ReceiptStorageView);
		if (view == null) {
			return;
		}
		final StorageData orgStorage = view.getStorage();
		// Type 3 storages are always shown but never saved; others are shown and saved only when
		// they differ from the current one, so later visits start with that choice.
		if (newStorage.m_Type == 3) {
			view.setStorage(newStorage);
		}
		// 保管場所に変更があった場合
		else if (!newStorage.isEqual(orgStorage)) {
			view.setStorage(newStorage);

			// 選択したストレージを保存
			Sys.saveStorageDataPrv(newStorage, Def.SaveStorageType.RECEIVE_MOMON_BAZAAR_PURCHASE);
		}
	}

	/**
	 * Returns null when the storage view is not in the layout.
	 */
	protected StorageData getViewStorageData() {
		ReceiptStorageView view = (ReceiptStorageView) findViewById(R.id.ReceiptStorageView);
		if (view != null) {
			return view.getStorage();
		} else {
			return null;
		}
	}
}
