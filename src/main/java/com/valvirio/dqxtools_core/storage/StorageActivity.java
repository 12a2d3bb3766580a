/*
 * Shows the player's storage folders from "/profile/storagelist2/", either as tappable rows in
 * normal mode or as radio buttons when the mode is "select", "storage_select" or
 * "select_purchase". onCreate reads the mode, type, caller, preselected storage, bag flags and
 * invalid item list from the intent, picks a layout and calls getServerData. onResultStorageList
 * filters the reply into m_StorageList, reconciles m_Storage against it and hands off to
 * createView, which fills the own, shared, けんぞく and history tables before updateButton sets the
 * buttons. Taps either finish at once or open StorageItemActivity or StorageDollActivity for a
 * result. Results are passed back to the caller with the storage and the list from
 * getStorageDetailList. m_Storage is the selection shared by every step, and it is saved and
 * restored with the instance state.
 */
package com.valvirio.dqxtools_core.storage;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.bazaar.BazaarCancelActivity;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;
import com.valvirio.dqxtools_core.post.PostRecvActivity;

import java.util.ArrayList;
import java.util.List;

import lib.Sys;
import lib.view.FlowerRadioButton;
import lib.view.FlowerRadioButtonChara;
import lib.view.FlowerRadioButtonStorage;
import lib.view.FlowerRadioGroup;

import main.ApiRequest;
import main.Data.ItemData;
import main.Data.ItemDetail;
import main.Data.SaveData.SendToData;
import main.Data.StorageData;
import main.GlobalData;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * フォルダリスト
 */
public class StorageActivity extends ActivityBase
{
	// リクエストコード
	private static final int REQUEST_CODE_ITEMLIST   = 1;
	/**
	 * Used for the friend and team address pickers; the result becomes an other-post StorageData
	 * for the caller.
	 */
	private static final int REQUEST_CODE_OTHER      = 2;
	/**
	 * Used in "send_goods" mode for both child screens, so onActivityResult handles their replies
	 * the same way.
	 */
	private static final int REQUEST_CODE_GOODS      = 3;
	/**
	 * The result for this code is ignored, so this screen stays open after the けんぞく screen
	 * returns.
	 */
	private static final int REQUEST_CODE_DOLL       = 4;

	// インテント情報
	private String				m_Mode = "";
	private String				m_Type = "";
	private String				m_Caller = "";
	/**
	 * The current selection. onResultStorageList swaps it for the matching freshly fetched entry,
	 * and it survives recreation through the instance state.
	 */
	private StorageData 		m_Storage = null;
	private	ArrayList<StorageData>
								m_StorageList = new ArrayList<StorageData>();
	/**
	 * -1 turns off the bag-type filter in onResultStorageList; "bazaar_sell" mode overrides it
	 * with a fixed value.
	 */
	private int					m_BagTypeFlags = -1;

	// 選択モードかどうか
	private boolean				m_IsModeRadio = false;

	//受け取り不可能アイテムリスト
	private ArrayList<String> m_InvalidItemList = null;

	/**
	 * Runs once when the class is first initialised, before any instance is created.
	 */
	static
	{
		ActivityBasea.a();
	}

	/**
	 * Builds one radio row for a send-history entry. Its tag is a StorageData made with
	 * setOtherPostData, so onClickRadioSelect and the buttons treat it like any storage, and the
	 * row starts checked when it equals the current m_Storage.
	 */
	@SuppressLint("InflateParams")
	protected void addCharaTable(TableLayout layout, SendToData data)
	{
		//テーブル作成
		FlowerRadioButtonChara cell
		= (FlowerRadioButtonChara) getLayoutInflater().inflate(
				R.layout.layout_radio_button_chara, null);

		//値の準備
		StorageData	data2 = new StorageData();
		data2.setOtherPostData(data.m_CharacterName, data.m_WebPcNo);
		cell.setTag(data2);
		cell.setUrlImage(data.m_IconUrl);
		cell.setText(data.m_CharacterName);
		// The view id comes from the history entry's m_SmileUniqueNo and not from a layout
		// resource.
		cell.setId(data.m_SmileUniqueNo);
		layout.addView(cell, new FlowerRadioGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		//選択状態の変更
		if(data2.isEqual(m_Storage))
		{
			cell.setChecked(true);
		}
	}

	/**
	 * テーブルにアイテムを追加
	 * 選択モードかどうかで振り分け
	 */
	protected void addTable(TableLayout layout, StorageData data)
	{
		// Normal mode adds tappable rows; the selection modes add radio buttons whose clicks go to
		// onClickRadioSelect.
		if(m_IsModeRadio)
		{
			addTableRadio(layout, data);
		}
		else
		{
			addTableDirect(layout, data);
		}
	}

	/**
	 * テーブルにアイテムを追加
	 */
	@SuppressLint("InflateParams")
	protected void addTableDirect(TableLayout layout, StorageData data)
	{
		//テーブル作成
		View cell
		  = getLayoutInflater().inflate(R.layout.table_storage_txtxtx, null);
		// The tag carries the StorageData that onClickSelect reads back when the row is tapped.
		cell.setTag(data);

		//値の準備
		String	name = data.m_StorageName;
		// In "advanced" type, tool storages are labelled through storage012. This matches
		// getStorageDetailList, which groups every tool storage together for that type.
		if (m_Type.equals("advanced") && data.isDougu()) {
			name = getString(R.string.storage012, data.m_StorageName);
		}

		//値の設定
		TextView view = (TextView)cell.findViewById(R.id.TextViewStorageName);
		view.setText(name);

		// A positive maximum shows usage, for example 12 used of 50 gives "12/50". A zero maximum
		// blanks the text and hides the arrow; INVISIBLE still keeps its space in the row.
		if(data.m_StorageMaxSize > 0)
		{
			String size = data.m_StorageUse + "/" + data.m_StorageMaxSize;
			view = (TextView)cell.findViewById(R.id.TextViewStorageSize);
			view.setText(size);
		}
		else
		{
			view = (TextView)cell.findViewById(R.id.TextViewStorageSize);
			view.setText("");
			cell.findViewById(R.id.ImageArrow).setVisibility(View.INVISIBLE);
		}

		//テーブルに登録
		layout.addView(cell);
	}

	/**
	 * テーブルにアイテムを追加(けんぞく用)
	 */
	@SuppressLint("InflateParams")
	protected void addTableDoll(TableLayout layout, StorageData data)
	{
		//テーブル作成
		View cell
		  = getLayoutInflater().inflate(R.layout.table_storage_txtxtx, null);
		cell.setTag(data);

		//値の設定
		TextView view = (TextView)cell.findViewById(R.id.TextViewStorageName);
		view.setText(data.m_StorageName);

		// Rows in the けんぞく table show no count in either branch; only the arrow's visibility
		// depends on the maximum size.
		if(data.m_StorageMaxSize > 0)
		{
			String size = "";
			view = (TextView)cell.findViewById(R.id.TextViewStorageSize);
			view.setText(size);
		}
		else
		{
			view = (TextView)cell.findViewById(R.id.TextViewStorageSize);
			view.setText("");
			cell.findViewById(R.id.ImageArrow).setVisibility(View.INVISIBLE);
		}

		//テーブルに登録
		layout.addView(cell);
	}

	/**
	 * テーブルにアイテムを追加(選択モード用)
	 */
	@SuppressLint("InflateParams")
	protected void addTableRadio(TableLayout layout, StorageData data)
	{
		//テーブル作成
		FlowerRadioButtonStorage cell
		 = (FlowerRadioButtonStorage)getLayoutInflater()
						.inflate(R.layout.layout_radio_button_storage, null);
		cell.setTag(data);
		// Uses the same labelling rule as addTableDirect, so the row text matches in both modes.
		String	name = data.m_StorageName;
		if (m_Type.equals("advanced") && data.isDougu()) {
			name = getString(R.string.storage012, data.m_StorageName);
		}
		cell.setText(name);

		// A storage with 3 of 20 used shows "3/20"; with a maximum of 0 the size text is left
		// empty.
		if(data.m_StorageMaxSize > 0)
		{
			String size = data.m_StorageUse + "/" +
						  data.m_StorageMaxSize;
			cell.setStorageSizeText(size);
		}
		else
		{
			cell.setStorageSizeText("");
		}

		//テーブルに登録
		layout.addView(cell, new FlowerRadioGroup.LayoutParams(
						LayoutParams.MATCH_PARENT, 
						LayoutParams.WRAP_CONTENT));
		//選択状態の変更
		if(data.isEqual(m_Storage))
		{
			cell.setChecked(true);
		}
	}

	/**
	 * 指定のストレージアイテムが押されたときに、所有者フォルダアイテムを表示
	 */
	protected void changeStorageItemList(StorageData data)
	{
		// キャプション取得
		TextView m_TextViewCaption = (TextView)findViewById(R.id.TextViewCaption);
		// The caption text is forwarded so that the child screen can show the same heading.
		String caption = m_TextViewCaption.getText().toString();
		Intent intent;
		// An entry whose id equals ActivityBasea.M opens StorageDollActivity; every other entry
		// opens StorageItemActivity.
		if(data.m_StorageId == ActivityBasea.M)
		{
			// StorageDollActivityへ切り替え
			intent = new Intent(this, StorageDollActivity.class);
			intent.putExtra("mode", m_Mode);
			intent.putExtra("type", m_Type);
			intent.putExtra("caller", m_Caller);
			intent.putExtra("caption", caption);
			intent.putExtra("storage", data);
			// "send_goods" uses REQUEST_CODE_GOODS for both targets, so the reply takes the goods
			// branch of onActivityResult.
			if(m_Mode.equals("send_goods"))
			{
				startActivityForResult(intent, REQUEST_CODE_GOODS);
			}
			else
			{
				startActivityForResult(intent, REQUEST_CODE_DOLL);
			}
		}
		else
		{
			// StorageItemActivityへ切り替え
			intent = new Intent(this, StorageItemActivity.class);
			intent.putExtra("mode", m_Mode);
			intent.putExtra("type", m_Type);
			intent.putExtra("caller", m_Caller);
			intent.putExtra("caption", caption);
			intent.putExtra("storage", data);
			// Only the item list gets the invalid item list that the caller passed in.
			intent.putExtra("invalidItemList", m_InvalidItemList);
			if(m_Mode.equals("send_goods"))
			{
				startActivityForResult(intent, REQUEST_CODE_GOODS);
			}
			else
			{
				startActivityForResult(intent, REQUEST_CODE_ITEMLIST);
			}
		}
	}

	/**
	 * チェックのクリア 
	 */
	protected void clearCheckGroup(int id)
	{
		// Every child is cast to FlowerRadioButton, so the table must hold only radio rows. A
		// missing table id simply does nothing.
		TableLayout view = (TableLayout)findViewById(id);
		if(view != null)
		{
			int childCount = view.getChildCount();
			for(int i = 0; i < childCount; i++)
			{
				FlowerRadioButton	radio = (FlowerRadioButton)view.getChildAt(i);
				if(radio != null)
				{
					radio.setChecked(false);
				}
			}
		}
	}

	/**
	 * 画面を構築する
	 */
	protected void createView(List<StorageData>	storageList, boolean bShare)
	{
		// The list area is hidden in onCreate and only shown here, once the first reply has been
		// handled.
		findViewById(R.id.PullToRefreshView).setVisibility(View.VISIBLE);

		//表示切替
		findViewById(R.id.TableLayoutOwn).setVisibility(ActivityBasea.C);
		findViewById(R.id.TextViewShareTitle).setVisibility(ActivityBasea.C);
		findViewById(R.id.TableLayoutShare).setVisibility(ActivityBasea.C);
		findViewById(R.id.TextViewCaution).setVisibility(ActivityBasea.C);
		findViewById(R.id.TextViewNone).setVisibility(ActivityBasea.C);

		// 選択モードでない場合、けんぞくフォルダ枠を切り替える
		if (!m_IsModeRadio) {
			findViewById(R.id.LinearLayoutDoll).setVisibility(ActivityBasea.C);
		}

		//ヘッダ
		String formatted;
		// Puts the player's own character name into the storage008 header format.
		formatted = String.format(getString(R.string.storage008), GlobalData.inst().getMyCharacterName());
		TextView TextViewOwn = (TextView)findViewById(R.id.TextViewOwnTitle);
		TextViewOwn.setText(formatted);

		//リスト
		boolean bDispDoll=false;
		if(storageList.size() > 0)
		{
			//所有者フォルダ
			TableLayout layout = (TableLayout)findViewById(R.id.TableLayoutOwn);
			// Rows are cleared before rebuilding, so pull-to-refresh does not add duplicate rows.
			layout.removeAllViews();
			// 選択モードでない場合は、けんぞくフォルダを振り分ける
			if (!m_IsModeRadio) {
				//けんぞくフォルダ
				TableLayout layoutDoll = (TableLayout)findViewById(R.id.TableLayoutDoll);
				layoutDoll.removeAllViews();
				//所有者フォルダ
				for(StorageData data : storageList)
				{
					//けんぞくフォルダ判定
					if(data.m_StorageId == ActivityBasea.M && !m_Mode.equals("send_goods"))
					{
						bDispDoll=true;
						addTableDoll(layoutDoll, data);
					}
					else
					if(!data.m_bCanShare)
					{
						// Shareable entries are left out here and added to the shared table below,
						// so each entry shows up in only one of the two.
						addTable(layout, data);
					}
				}
				//けんぞくフォルダ
				if(bDispDoll)
				{
					// The けんぞく section becomes visible only if at least one entry went into it.
					Util.setStripeBackground(layoutDoll);
					layoutDoll.setVisibility(View.VISIBLE);
					((LinearLayout)findViewById(R.id.LinearLayoutDoll)).setVisibility(View.VISIBLE);
				}
			}
			else
			{
				//所有者フォルダ
				for(StorageData data : storageList)
				{
					// Selection modes have no けんぞく table, so every non-shareable entry, including
					// the post office, goes to the own table.
					if(!data.m_bCanShare)
					{
						addTable(layout, data);
					}
				}
			}
			// Stripes are applied after every row has been added, so the alternation covers the
			// whole table.
			Util.setStripeBackground(layout);
			layout.setVisibility(View.VISIBLE);

			//共有フォルダ
			if(bShare)
			{
				// bShare is true only when onResultStorageList found at least one shareable entry.
				TableLayout layout2 = (TableLayout)findViewById(R.id.TableLayoutShare);
				layout2.removeAllViews();
				for(StorageData data : storageList)
				{
					if(data.m_bCanShare)
					{
						addTable(layout2, data);
					}
				}
				Util.setStripeBackground(layout2);
				layout2.setVisibility(View.VISIBLE);
				findViewById(R.id.TextViewShareTitle).setVisibility(View.VISIBLE);

				// The caution text appears in every mode except "normal".
				if(!m_Mode.equals("normal"))
				{
					findViewById(R.id.TextViewCaution).setVisibility(View.VISIBLE);
				}
			}

			//送付物購入の場合、送付先履歴のリストを更新する。
			if(this.m_Mode.equals("select_purchase"))
			{
				// Only "select_purchase" shows past send destinations, read from the current save
				// data.
				findViewById(R.id.LinearLayoutOther).setVisibility(View.VISIBLE);
	
				TableLayout	histLayout = (TableLayout)findViewById(R.id.TableLayoutHistory);
				histLayout.removeAllViews();
				ArrayList<SendToData> sendToList = null;
				// A missing save data or send list leaves sendToList null, and the history table
				// then takes the ActivityBasea.C branch.
				if(GlobalData.inst().m_NowSaveData != null)
				{
					sendToList = GlobalData.inst().m_NowSaveData.m_SendToList;
				}
				if(sendToList != null && sendToList.size() > 0)
				{
					for(SendToData data : sendToList)
					{
						addCharaTable(histLayout, data);
					}
					Util.setStripeBackground(histLayout);
					histLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					histLayout.setVisibility(ActivityBasea.C);
				}
			}
		}
		else
		{
			// 一つも取得できなかった場合
			findViewById(R.id.TextViewNone).setVisibility(View.VISIBLE);
		}

		// Runs even when the list is empty, so the buttons always match the current m_Storage.
		updateButton();
	}

	/**
	 * 金庫詳細確認
	 */
	protected void doStoragDetail(final StorageData storage) {
		if(m_Mode.equals("bazaar_sell"))
		{
			// In "bazaar_sell" mode the bazaar frame counts are fetched first, and the item list
			// opens only if both capacity checks pass.
			m_Api.getHttps("/bazaar/frame/", false, new ApiRequest.OnApiJsonResult()
			{
				@Override
				public boolean onResult(int errNo, JSONObject json) throws JSONException
				{
					// do/while(false) lets an API error break out and skip every check. onResult
					// returns true in every case.
					do
					{
						if(errNo != 0)
						{
							break;
						}

						// optInt returns 0 for a missing key, so missing counts are treated as
						// zero in the checks below.
						int	bazaarMaxCount = json.optInt("bazaarMaxCount");
						int	bazaarUsedCount = json.optInt("bazaarUsedCount");
						int	entryMaxCount = json.optInt("entryMaxCount");
						int	entryUsedCount = json.optInt("entryUsedCount");
						// 出品最大数チェック
						if(entryUsedCount >= entryMaxCount)
						{
							// Reached when entryUsedCount >= entryMaxCount, for example 10 of 10
							// listings; the positive button opens the bazaar cancel screen.
							RoxanneDialog.Builder dialog = new RoxanneDialog.Builder(StorageActivity.this);
							dialog.setMessage(R.string.bazaar126)
								  .setPositiveButton(R.string.bazaar130, new DialogInterface.OnClickListener()
								   {
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											Intent intent = new Intent(StorageActivity.this, BazaarCancelActivity.class);
											startActivity(intent);
										}
									})
									.setNegativeButton(R.string.bazaar129, null)
									.setCancelable(false)
									.setEmotion(RoxanneDialog.Emotion.SAD)
									.show();

						}else
						// 預かり所空きチェック
						if(entryUsedCount >= bazaarMaxCount - bazaarUsedCount)
						{
							// Reached when the listings fill the remaining space. With
							// bazaarMaxCount 20 and bazaarUsedCount 15 there are 5 free, so
							// entryUsedCount 5 triggers this dialog; the positive button opens the
							// post receive screen.
							RoxanneDialog.Builder dialog = new RoxanneDialog.Builder(StorageActivity.this);
							dialog.setMessage(R.string.bazaar127)
								  .setPositiveButton(R.string.bazaar128, new DialogInterface.OnClickListener()
								   {
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											Intent intent = new Intent(StorageActivity.this, PostRecvActivity.class);
											startActivity(intent);
										}
									})
									.setNegativeButton(R.string.bazaar129, null)
									.setCancelable(false)
									.setEmotion(RoxanneDialog.Emotion.SAD)
									.show();

						}else
						{
							// Both checks passed, so the storage's item list opens.
							changeStorageItemList(storage);
						}
					}while(false);
					return true;
				}
			});
		}
		else
		{
			changeStorageItemList(storage);
		}
	}

	/**
	 * 現在の情報を戻して終了
	 */
	protected void finishActivity(StorageData storage)
	{
		// 現在の金庫リストを取得
		ArrayList<StorageData>	detailList = getStorageDetailList(storage);

		// 現在の情報を元画面に戻す
		Intent intent = new Intent();
		// The caller gets both the chosen storage and its related storage list; see
		// getStorageDetailList.
		intent.putExtra("storage", storage);
		intent.putExtra("storageList", detailList);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * ストレージ情報の取得
	 */
	protected void getServerData()
	{
		// Without an API object no request is made and the list stays hidden; otherwise the reply
		// goes to onResultStorageList.
		if(m_Api!=null)m_Api.getHttps("/profile/storagelist2/", false, new ApiRequest.OnApiJsonResult(){
			@Override
			public boolean onResult(int errNo, JSONObject json)
			{
				return onResultStorageList(errNo, json);
			}
		});
	}

	/**
	 * 指定の金庫と、所属する詳細金庫リストを返す
	 */
	ArrayList<StorageData> getStorageDetailList(StorageData selectStorage)
	{
		// For "advanced" type, a tool selection collects every tool entry; for example, with A and
		// B as tools and C not, selecting A gives [A, B] and selecting C gives [C]. Any other type
		// returns just the selection itself, even if it is not in m_StorageList.
		ArrayList<StorageData>	detailList = new ArrayList<StorageData>();

		if(m_Type.equals("advanced"))
		{
			for(StorageData data : m_StorageList)
			{
				// まず、一致するものを探す
				boolean isRegi = selectStorage.isEqual(data);

				// 道具の場合は、道具の金庫すべてを対象にする
				if (selectStorage.isDougu()) {
					isRegi = data.isDougu();
				}
				if (isRegi) {
					detailList.add(data);
				}
			}
		}
		else
		{
			detailList.add(selectStorage);
		}

		return detailList;
	}

	/**
	 * ActivityResult
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only RESULT_OK is handled; any other result leaves this screen open.
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK)
		{
			Bundle	extras = data.getExtras();
			switch(requestCode)
			{
			case REQUEST_CODE_ITEMLIST:
				{
					// アイテムリスト
					ItemData disp_item = (ItemData)extras.getSerializable("item");
					ItemDetail disp_detail = (ItemDetail)extras.getSerializable("itemDetail");
					// The stack count and price are read from the child's extras and passed on
					// unchanged.
					int stackCount = extras.getInt("stackCount");
					int price = extras.getInt("price");

					// 現在の金庫リストを取得
					ArrayList<StorageData>	detailList = getStorageDetailList(m_Storage);

					// 現在の情報を元画面に戻す
					Intent intent = new Intent();
					// The child's item result is forwarded together with m_Storage and its detail
					// list, so the caller gets everything in a single result.
					intent.putExtra("storage", m_Storage);
					intent.putExtra("storageList", detailList);
					intent.putExtra("item", disp_item);
					intent.putExtra("itemDetail", disp_detail);
					intent.putExtra("stackCount", stackCount);
					intent.putExtra("price", price);
					setResult(resultCode, intent);
					finish();
				}
				break;
			case REQUEST_CODE_GOODS:
				{
					// 商品リスト
					ItemDetail disp_detail = (ItemDetail)extras.getSerializable("itemDetail");
					ItemData disp_item = (ItemData)extras.getSerializable("item");
					int stackCount = extras.getInt("stackCount");

					// 現在の金庫リストを取得
					ArrayList<StorageData>	detailList = getStorageDetailList(m_Storage);

					// 現在の情報を元画面に戻す
					Intent intent = new Intent();
					intent.putExtra("storage", m_Storage);
					intent.putExtra("storageList", detailList);
					intent.putExtra("item", disp_item);
					intent.putExtra("itemDetail", disp_detail);
					intent.putExtra("stackCount", stackCount);
					setResult(resultCode, intent);
					finish();
				}
				break;
			case REQUEST_CODE_DOLL:
				break;
			case REQUEST_CODE_OTHER:
				// The address picker returns a web PC number and a character name, which become an
				// other-post StorageData; no storage list is sent back.
				String webPcNo = extras.getString("webPcNo");
				String characterName = extras.getString("characterName");

				StorageData data2 = new StorageData();
				data2.setOtherPostData(characterName, webPcNo);

				// 結果を親画面に返す
				Intent intent = new Intent();
				intent.putExtra("storage", data2);
				setResult(resultCode, intent);
				finish();
				break;
			default:
			}
		}
	}

	/**
	 * 決定ボタン
	 */
	public void onClickDecide(View view)
	{
		if(!setClicked(true))
		{
			// The activity finishes only from the success listener, with the storage that the
			// check supplies.
			Storage.checkStorageIsFree(this, m_Type, m_Caller, m_Storage, new
					 Storage.OnSuccessListener()
			 {
				 @Override
				 public void onResult(StorageData storage)
				 {
					 // 現在の情報を元画面に戻す
					 finishActivity(storage);
				 }
			 });
		}
	}

	/**
	 * 詳細を見るボタンが押されたとき
	 */
	public void onClickDetail(View view)
	{
		if(!setClicked(true))
		{
			// Uses the radio selection; updateButton disables this button when no storage is
			// selected or the maximum size is 0.
			doStoragDetail(m_Storage);
		}
	}

	/**
	 * 選択ボタン
	 */
	public void onClickRadioSelect(View view)
	{
		if(!setClicked(true))
		{
			// The row's tag holds its StorageData; see the add methods.
			StorageData data = (StorageData)view.getTag();

			//チェックを一旦すべて外す
			clearCheckGroup(R.id.TableLayoutOwn);
			// All three tables are cleared because the radio rows span several separate tables.
			clearCheckGroup(R.id.TableLayoutHistory);
			clearCheckGroup(R.id.TableLayoutShare);

			//選択しているものは、再チェックをいれる
			FlowerRadioButton radio = (FlowerRadioButton)view;
			radio.setChecked(true);
			m_Storage = data;

			//ボタンの活性変更
			updateButton();
			// setClicked(false) is called again here only, so further radio taps keep working.
			setClicked(false);
		}
	}

	/**
	 * アイテム選択（モードがノーマル時）
	 */
	public void onClickSelect(View view)
	{
		if(!setClicked(true))
		{
			// In normal mode the tapped row's tag becomes the selection.
			m_Storage = (StorageData)view.getTag();

			// 金庫数が０なら、そのまま次の画面に行く
			if(m_Storage.m_StorageMaxSize == 0)
			{
				// A storage with a maximum size of 0 has no item list, so it is returned to the
				// caller at once.
				finishActivity(m_Storage);
			}
			else
			{
				// 金庫の詳細確認
				doStoragDetail(m_Storage);
			}
		}
	}

	/**
	 * 送付物仲間選択ボタン
	 */
	public void onClickSelectFriend(View view)
	{
		if(!setClicked(true))
		{
			// The mode string tells the address picker which list to show; the result arrives
			// under REQUEST_CODE_OTHER.
			String mode = "friend";

			Intent	intent = new Intent(StorageActivity.this, StorageSendSelectAddressActivity.class);
			intent.putExtra("mode",  mode);
			startActivityForResult(intent, REQUEST_CODE_OTHER);
		}
	}

	/**
	 * 送付物クエストチーム選択
	 */
	public void onClickSelectTeam(View view)
	{
		if(!setClicked(true))
		{
			String mode = "team";

			Intent	intent = new Intent(StorageActivity.this, StorageSendSelectAddressActivity.class);
			intent.putExtra("mode",  mode);
			startActivityForResult(intent, REQUEST_CODE_OTHER);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// When RebootCheck is true, setup stops here and no layout is set.
		if(RebootCheck() == true)
		{
			return;
		}
		setBackEnabled(true);

		do
		{
			// インテント情報を取得
			Bundle extras = getIntent().getExtras();
			if(extras != null)
			{
				// Any key missing from the extras gives null here, which the defaults below
				// replace with "none".
				m_Mode = extras.getString("mode");
				m_Type = extras.getString("type");
				m_Caller = extras.getString("caller");
				m_Storage = (StorageData)extras.getSerializable("storage");
				m_BagTypeFlags = extras.getInt("bagTypeFlags", -1);
				// An unchecked cast; the list is only forwarded to StorageItemActivity.
				m_InvalidItemList = (ArrayList<String>)extras.getSerializable("invalidItemList");
			}

			// 未指定の場合の初期値
			if(m_Mode == null)
			{
				// The "none" defaults let later equals calls on these strings run without a null
				// check.
				m_Mode = "none";
			}
			if(m_Type == null)
			{
				m_Type = "none";
			}
			if(m_Caller == null)
			{
				m_Caller = "none";
			}

			Sys.LogDebug("Trace", "StorageActivity mode=" + m_Mode + ", type=" + m_Type + ", caller=" + m_Caller);

			// 選択モードかどうか
			if(m_Mode.equals("select") || m_Mode.equals("storage_select") || m_Mode.equals("select_purchase"))
			{
				// These three modes use the radio layout and the decide and detail buttons.
				m_IsModeRadio = true;
			}
			else
			{
				m_IsModeRadio = false;
			}

			// 選択モード用か、ノーマルモード用か
			if(m_IsModeRadio)
			{
				setContentView(R.layout.activity_storage_radio);
				// 8 is View.GONE; the other-destination area stays hidden until createView shows
				// it for "select_purchase".
				findViewById(R.id.LinearLayoutOther).setVisibility(8);
			}
			else
			{
				setContentView(R.layout.activity_storage);
				findViewById(R.id.TextViewDescription).setVisibility(8);
			}

			//キャプションのセット
			setCaptionBackground();
			//一旦非表示にする
			findViewById(R.id.PullToRefreshView).setVisibility(View.GONE);
			// Each mode sets its own caption. "bazaar_sell" also narrows the bag types, which
			// replaces any flags from the intent.
			if(m_Mode.equals("bazaar_sell"))
			{
				Util.setText(this, R.id.TextViewCaption, R.string.menu082);
				findViewById(R.id.TextViewDescription).setVisibility(View.VISIBLE);

				// 表示するバッグ種別を絞る
				m_BagTypeFlags = 3;

				// 宝石数情報更新
				Util.updateGemInfo(this, null);
			}
			else if(m_Mode.equals("send_goods"))
			{
				// 商品送付の場合
				Util.setText(this, R.id.TextViewCaption, R.string.post037);

				//メニューモード切替
				GlobalData.inst().m_MenuMode = 0;
				// Both "send_goods" and "normal" reset the menu mode and hide the gem header.
				Util.setStyle(this, R.id.TextViewCaption, R.style.CaptionNormal);
				setDispHeaderGem(false);
			}
			else if(m_Mode.equals("normal"))
			{
				//メニューモード切替
				GlobalData.inst().m_MenuMode = 0;
				Util.setStyle(this, R.id.TextViewCaption, R.style.CaptionNormal);
				setDispHeaderGem(false);
			}

			//初回チュートリアルオープン判定
			openTutorial();

			//サーバーデータの取得
			getServerData();
		}
		while(false);
	}

	/**
	 * 画面を引っ張って更新
	 */
	@Override
	protected void onPullToRefresh()
	{
		// 親クラスのonPullToRefreshを呼ぶ
		super.onPullToRefresh();

		// サーバーデータを再取得
		getServerData();
	}

	/**
	 * onRestoreInstanceState
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the selection saved in onSaveInstanceState.
		m_Storage = (StorageData)savedInstanceState.getSerializable("Storage");
	}

	/**
	 * ストレージ取得API実行後の処理
	 */
	boolean onResultStorageList(int errNo, JSONObject json)
	{
		// The list is cleared first, so a failed request leaves it empty and createView shows the
		// "none" text.
		m_StorageList.clear();

		if(errNo==0)
		{
			try 
			{
				do
				{
					// 金庫リスト取得
					if(json.has("storageListValueList"))
					{
						// 金庫リスト作成
						JSONArray storageList = json.getJSONArray("storageListValueList");
						// An entry is kept only if it passes the bag flags (-1 keeps all) and, in
						// "send_goods" mode, isUseSendGoods.
						for(int i = 0; i < storageList.length(); i++)
						{
							JSONObject storageJsonData = storageList.getJSONObject(i);
							StorageData	storageData = new StorageData();
							storageData.setData(storageJsonData);

							// 表示できるものかチェックする
							if((m_BagTypeFlags < 0 || storageData.isCanDispByFlags(m_BagTypeFlags))
							 &&(!m_Mode.equals("send_goods") || storageData.isUseSendGoods()))
							{
								//表示可能
								m_StorageList.add(storageData);
							}
						}
					}
					// 選択モードの場合は、郵便局を追加する
					if ((m_Mode.equals("select"))
					||  (m_Mode.equals("select_purchase"))
					) {
						// 郵便局をリストに追加
						StorageData postOffice = new StorageData();
						// The post office is added for "select" and "select_purchase", but not for
						// "storage_select".
						postOffice.setPostOffice();
						m_StorageList.add(postOffice);
					}
				}
				while(false);
			}
			catch (Exception e)
			{
				// Entries parsed before an exception stay in the list, and the view is still built
				// from them.
				e.printStackTrace();
			}
		}

		// One pass finds whether any entry can be shared and replaces m_Storage with the matching
		// fresh entry, so the buttons and results use current data.
		boolean bShare = false;
		boolean	isCorrect = false;
		for(StorageData storage : m_StorageList)
		{
			if(storage.isEqual(m_Storage))
			{
				isCorrect = true;
				m_Storage = storage;
			}
			if(storage.m_bCanShare)
			{
				bShare = true;
			}
		}
		// An unmatched selection is cleared unless its m_Type is 3; such a selection is kept even
		// though no listed entry matches it.
		if(isCorrect == false && m_Storage != null && !(m_Storage.m_Type == 3))
		{
			m_Storage = null;
		}

		//ストレージ画面リスト表示
		createView(m_StorageList, bShare);

		// Always returns true, whatever errNo was.
		return true;
	}

	/**
	 * onSaveInstanceState
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		// Only the selection is saved; the list itself is fetched again.
		savedInstanceState.putSerializable("Storage", m_Storage);
	}

	/**
	 * ボタンの活性チェック
	 */
	protected void updateButton()
	{
		// Only the selection modes have these buttons. Decide needs a non-zero m_BagTypeNoFlag,
		// Detail needs a non-zero maximum size, and both are disabled when nothing is selected.
		if(m_IsModeRadio)
		{
			if(m_Storage != null)
			{
				if(m_Storage.m_BagTypeNoFlag == 0)
				{
					findViewById(R.id.ButtonDecide).setEnabled(false);
				}
				else
				{
					findViewById(R.id.ButtonDecide).setEnabled(true);
				}

				if(m_Storage.m_StorageMaxSize == 0)
				{
					findViewById(R.id.ButtonDetail).setEnabled(false);
				}
				else
				{
					findViewById(R.id.ButtonDetail).setEnabled(true);
				}
			}
			else
			{
				findViewById(R.id.ButtonDecide).setEnabled(false);
				findViewById(R.id.ButtonDetail).setEnabled(false);
			}
		}
	}
}
