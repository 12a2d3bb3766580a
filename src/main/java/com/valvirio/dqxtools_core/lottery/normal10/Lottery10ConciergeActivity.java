/*
 * Lets the user pick lottery prizes held by the concierge and send them to a chosen storage.
 * onCreate loads the saved receipt storage and calls getServerData. getServerData chains two
 * requests: the storage list, then the concierge prize list, which is asked for only if the first
 * succeeds. createView then draws the storage section and one checkable row per prize. The fields
 * m_ReceiptStorageData, m_PrizeList and m_TotalCount are shared by the drawing, the toggle handler
 * and the send request. Choosing another storage goes through StorageActivity and comes back in
 * onActivityResult, which saves and redraws.
 */
package com.valvirio.dqxtools_core.lottery.normal10;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.ErrorDialog;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;
import com.valvirio.dqxtools_core.storage.StorageActivity;

import java.util.ArrayList;
import java.util.List;

import lib.Sys;

import main.ApiRequest;
import main.Data;
import main.Def;
import main.Util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * コンシェルジュに預けた当選アイテムを選択して保管先へ送るアクティビティです。
 *
 */
public class Lottery10ConciergeActivity extends ActivityBase
{
	/**	保管先選択	*/
	private static final int REQUEST_CODE_STORAGE = 1;

	// ===========================================================================
	// 変数
	// ===========================================================================
	private Data.StorageData		m_ReceiptStorageData = null;		// 受け取る保管先データ
	/**
	 * The storages shown on screen. getServerData rebuilds it to hold only the entries matching
	 * the receipt storage, or the receipt storage alone as a fallback. After a storage selection
	 * it is replaced by the list that StorageActivity returns.
	 */
	private ArrayList<Data.StorageData>	m_DispStorageList =				// 画面に出す保管先リスト
			new ArrayList<Data.StorageData>();
	/**
	 * The totalCount from the last concierge fetch. onClickDecide sends it back unchanged as
	 * "totalcount", so after a pull-to-refresh the send uses the refreshed value.
	 */
	private long					m_TotalCount = 0;					// サーバーから取得した totalCount
	private List<PrizeData>			m_PrizeList =						// 当選アイテムデータ
			new ArrayList<PrizeData>();

	static
	{
		ActivityBasea.a();
	}

	// ===========================================================================
	// 内部クラス
	// ===========================================================================
	private class PrizeData
	{
		/**
		 * The server's index for this prize. onClickDecide joins these into the comma-separated
		 * "indices" parameter, so it is not the 1-based row number shown on screen.
		 */
		public int		m_Index = 0;
		public String	m_ItemName = "";
		public int		m_StackCount = 1;
		public boolean	m_IsCkeck = false;

		/**
		 * Copies one conciergeInfoValueList entry. optInt and optString give 0 or "" for a missing
		 * key, so a missing stackCount shows as 0 rather than the field default of 1. Every parsed
		 * prize starts checked, so the send button is enabled as soon as the list loads.
		 */
		public void setData(JSONObject jsonData)
		{
			m_Index = jsonData.optInt("index");
			m_ItemName = jsonData.optString("itemName");
			m_StackCount = jsonData.optInt("stackCount");
			m_IsCkeck = true;
		}
	}

	// ===========================================================================
	/**
	 * 画面を作成します.
	 *
	 */
	@SuppressLint("InflateParams")
	private void createView()
	{
		// ----------------------------------------------------------
		// 表示可能
		// ----------------------------------------------------------
		findViewById(R.id.PullToRefreshView).setVisibility(View.VISIBLE);

		// ----------------------------------------------------------
		// 受け取り倉庫
		// ----------------------------------------------------------
		updateReceiptStorage();

		// ----------------------------------------------------------
		// 当選一覧
		// ----------------------------------------------------------
		ViewGroup listLayout = (ViewGroup) findViewById(R.id.LinearLayoutPrizeList);
		// Clearing first makes a refresh replace the rows instead of appending a second copy.
		listLayout.removeAllViews();

		// The row number is the display position, starting at 1. For example, the third prize
		// shows "3" whatever its m_Index is.
		int index = 1;
		for( PrizeData prize : m_PrizeList )
		{
			View prizeView = getLayoutInflater().inflate(R.layout.table_lottery10_concierge_prize, null);

			((TextView) prizeView.findViewById(R.id.TextViewIndex)).setText(index + "");

			((TextView) prizeView.findViewById(R.id.TextViewName)).setText(
					prize.m_ItemName
					);

			// The stack count is followed by the unit_item string, e.g. a count of 3 becomes "3"
			// plus that unit text.
			String stack = "" + prize.m_StackCount + getString(R.string.unit_item);
			((TextView) prizeView.findViewById(R.id.TextViewStack)).setText(
					stack
					);

			((ToggleButton) prizeView.findViewById(R.id.ToggleCheck)).setChecked(prize.m_IsCkeck);
			// onClickCheck reads this tag back as PrizeData and looks up ToggleCheck inside the
			// clicked view. The view that handles the click must therefore be this frame, which
			// holds both the tag and the toggle.
			prizeView.findViewById(R.id.FrameLayoutCheck).setTag(prize);

			// ----------------------------------------------------------
			// 追加
			// ----------------------------------------------------------
			listLayout.addView(prizeView);

			index++;
		}
		// The stripe is applied after every row is added, so all rows are included.
		Util.setStripeBackground(listLayout);

		// ----------------------------------------------------------
		// 下部ボタン
		// ----------------------------------------------------------
		updateButton();
	}
	// ---------------------------------------------------------------------------
	/**
	 * Lottery10Top へ戻ります.
	 *
	 */
	private void returnLottery10Top()
	{
		// Returns RESULT_OK with an empty intent and no extras, on both the empty-list path and
		// the error-dismiss path.
		Intent intent =  new Intent();
        setResult(RESULT_OK, intent);
		finish();
	}
	// ---------------------------------------------------------------------------
	/**
	 * ボタンの表示状態を更新します.
	 *
	 */
	private void updateButton()
	{
		// ----------------------------------------------------------
		// 交換先
		// ----------------------------------------------------------
		String text = getString(R.string.lottery217, m_ReceiptStorageData.m_StorageName);
		((Button) findViewById(R.id.ButtonDecide)).setText(text);
		// The button is enabled only if at least one prize is checked, so an empty or fully
		// unchecked list leaves it disabled. Its label is rebuilt each time because it contains
		// the receipt storage name.
		boolean isEnable = false;
		for( PrizeData prize : m_PrizeList )
		{
			if( prize.m_IsCkeck )
			{
				isEnable = true;
				break;
			}
		}
		findViewById(R.id.ButtonDecide).setEnabled(isEnable);
	}
	// ---------------------------------------------------------------------------
	/**
	 * 保管先表示を更新します.
	 *
	 */
	@SuppressLint("InflateParams")
	private void updateReceiptStorage()
	{
		// ----------------------------------------------------------
		// 保存
		// ----------------------------------------------------------
		Sys.saveStorageDataPrv(m_ReceiptStorageData, Def.SaveStorageType.RECEIVE_LOTTERY_PRIZE);

		// ----------------------------------------------------------
		// 保管先一覧
		// ----------------------------------------------------------
		ViewGroup storageLayout = (ViewGroup) findViewById(R.id.LinearLayoutStorage);
		// Just above, the current receipt storage was saved under RECEIVE_LOTTERY_PRIZE, which is
		// what onCreate loads next time. Every redraw, including the one after a storage
		// selection, therefore persists the choice.
		storageLayout.removeAllViews();

		for( Data.StorageData data : m_DispStorageList )
		{
			View storageView = getLayoutInflater().inflate(R.layout.table_lottery10_concierge_storage, null);

			String name = data.m_StorageName;
			// Entries whose isDougu() is true get their name wrapped by the storage012 format
			// string.
			if( data.isDougu() )
			{
				name = getString(R.string.storage012, data.m_StorageName);
			}

			((TextView) storageView.findViewById(R.id.TextViewStorageName)).setText(name);

			// Usage is shown as used/max, e.g. "12/50", only when the max size is positive.
			// Otherwise the size text is blank.
			if( data.m_StorageMaxSize > 0 )
			{
				((TextView) storageView.findViewById(R.id.TextViewStorageSize)).setText(data.m_StorageUse + "/" + data.m_StorageMaxSize);
			}
			else
			{
				((TextView) storageView.findViewById(R.id.TextViewStorageSize)).setText("");
			}

			// ----------------------------------------------------------
			// 追加
			// ----------------------------------------------------------
			storageLayout.addView(storageView);
		}
	}
	// ---------------------------------------------------------------------------
	/**
	 * サーバーから情報を取得します.
	 *
	 */
	protected void getServerData()
	{
		// ----------------------------------------------------------
		// 保管先を取得する
		// ----------------------------------------------------------
		m_DispStorageList.clear();
		// The list is cleared before the request. If the storage request fails (result not 0), the
		// prize request never starts, and on first load the screen stays invisible.
		Util.Storage.getStorageList(m_Api, new Util.Storage.OnGetStorageListListener()
		{
			@Override
			public void onGetStorageList(int result, List<Data.StorageData> storageList)
			{
				// ----------------------------------------------------------
				// 結果
				// ----------------------------------------------------------
				if( result == 0 )
				{
					// ----------------------------------------------------------
					// 表示リスト生成
					// ----------------------------------------------------------
					for( Data.StorageData data : storageList )
					{
						// By default a storage is shown only when isEqual matches the current
						// receipt storage.
						boolean isEqual = m_ReceiptStorageData.isEqual(data);

						// When the receipt storage isDougu(), any isDougu() storage counts as a
						// match instead, so several entries can be shown.
						if( m_ReceiptStorageData.isDougu() )
						{
							// ----------------------------------------------------------
							// アイテム扱いにして比較
							// ----------------------------------------------------------
							isEqual = data.isDougu();
						}
						if( isEqual )
						{
							m_DispStorageList.add(data);
						}
					}

					// If nothing matched, the receipt storage itself is converted with
					// setPostOffice and becomes the only entry shown.
					if( m_DispStorageList.size() == 0 )
					{
						m_ReceiptStorageData.setPostOffice();
						m_DispStorageList.add(m_ReceiptStorageData);
					}

					// ----------------------------------------------------------
					// 次を実行
					// ----------------------------------------------------------
					m_Api.getHttps("/fukubiki/concierge/", false, new ApiRequest.OnApiJsonResult()
					{
						@Override
						public boolean onResult(int result, JSONObject jsonRoot)
						{
							// ----------------------------------------------------------
							// 結果
							// ----------------------------------------------------------
							if( result == 0 )
							{
								// ----------------------------------------------------------
								// 交換アイテム
								// ----------------------------------------------------------
								m_TotalCount = jsonRoot.optLong("totalCount");
								// The old prizes are dropped before parsing. A missing
								// conciergeInfoValueList leaves the list empty, which leads to
								// returning to the top screen.
								m_PrizeList.clear();
								JSONArray array = jsonRoot.optJSONArray("conciergeInfoValueList");
								if( array != null )
								{
									for( int index = 0; index < array.length(); ++index )
									{
										JSONObject jsonItem = array.optJSONObject(index);
										PrizeData prizeData = new PrizeData();
										prizeData.setData(jsonItem);
										m_PrizeList.add(prizeData);
									}
								}

								// If any prize is present, the screen is built. If none is
								// present, the activity finishes with RESULT_OK instead of showing
								// an empty list.
								if( m_PrizeList.size() > 0 )
								{
									// ----------------------------------------------------------
									// 画面生成
									// ----------------------------------------------------------
									createView();
								}
								else
								{
									// ----------------------------------------------------------
									// アイテムがない場合は何もせずに戻る
									// ----------------------------------------------------------
									returnLottery10Top();
									// This callback returns false only here, after finishing;
									// every other path, including failure results, returns true.
									return false;
								}
							}

							return true;
						}
					});
				}
			}
		});
	}
	// ---------------------------------------------------------------------------
	/**
	 * アクティビティ終了時に呼び出されます.
	 *
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// ----------------------------------------------------------
		// 処理実行
		// ----------------------------------------------------------
		super.onActivityResult(requestCode, resultCode, data);

		// ----------------------------------------------------------
		// 例外
		// ----------------------------------------------------------
		if( resultCode != RESULT_OK )
		{
			// A cancelled or failed selection keeps the current storage and the current display.
			return;
		}

		Bundle extras = null;
		if( data != null )
		{
			extras = data.getExtras();
		}

		switch( requestCode )
		{
			case REQUEST_CODE_STORAGE:
			{
				// ----------------------------------------------------------
				// 保管先選択画面
				// ----------------------------------------------------------
				m_ReceiptStorageData = (Data.StorageData) extras.getSerializable("storage");
				// The returned storage list replaces the filtered one outright.
				// updateReceiptStorage then both saves the new storage and redraws the section
				// from this list.
				m_DispStorageList = (ArrayList<Data.StorageData>) extras.getSerializable("storageList");

				// ----------------------------------------------------------
				// 表示更新
				// ----------------------------------------------------------
				updateReceiptStorage();
				// The decide button label includes the storage name, so it is refreshed as well.
				updateButton();
				break;
			}
		}
	}

	// ===========================================================================
	// ボタン処理
	// ===========================================================================

	// ---------------------------------------------------------------------------
	/**
	 * 「ONチェック」を押した時に呼び出されます.
	 *
	 */
	public void onClickCheck(View view)
	{
		// Flips the prize's flag, syncs its toggle to match, and recomputes whether any prize is
		// checked so the button can be enabled or disabled.
		PrizeData prize = (PrizeData) view.getTag();
		prize.m_IsCkeck = !prize.m_IsCkeck;
		((ToggleButton) view.findViewById(R.id.ToggleCheck)).setChecked(prize.m_IsCkeck);
		updateButton();
	}
	// ---------------------------------------------------------------------------
	/**
	 * 「アイテムを送る」を押した時に呼び出されます.
	 *
	 */
	public void onClickDecide(View view)
	{
		// Nothing is sent when setClicked(true) returns true.
		if( setClicked(true) ) return;

		String indices = "";
		for( PrizeData prize : m_PrizeList )
		{
			if( prize.m_IsCkeck )
			{
				// Checked indices are joined in list order with commas. For example, checked
				// prizes with m_Index 2 and 5 give "indices=2,5".
				if( indices.length() > 0 ) indices += ",";
				indices += "" + prize.m_Index;
			}
		}

		// The POST carries the indices, the totalCount from the last fetch, and the receipt
		// storage's id and index.
		m_Api.postHttps("/fukubiki/giftitems/", false, new ApiRequest.OnApiJsonResult()
		{
			@Override
			public boolean onResult(int result, JSONObject jsonRoot)
			{
				switch( result )
				{
					// On success, each sendItemListToStorage entry becomes one line of "name", an
					// ideographic space, the count and unit_item. Lines are joined with newlines,
					// so two items give two lines.
					case 0:
					{
						String items = "";
						JSONArray jsonItems = jsonRoot.optJSONArray("sendItemListToStorage");
						if( jsonItems != null )
						{
							for( int index = 0; index < jsonItems.length(); ++index )
							{
								JSONObject jsonItem = jsonItems.optJSONObject(index);
								if( items.length() > 0 ) items += "\n";
								items += jsonItem.optString("itemName") + "\u3000" + jsonItem.optInt("stackCount") + getString(R.string.unit_item);
							}
						}

						// When items were sent, the dialog's OK button reloads both lists through
						// getServerData. When none were listed, a different message is shown and
						// nothing is reloaded.
						if( items.length() > 0 )
						{
							String message = "";
							message = getString(R.string.lottery253, items, m_ReceiptStorageData.m_StorageName);
							new RoxanneDialog.Builder(Lottery10ConciergeActivity.this)
								.setMessage(message)
								.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										getServerData();
									}
								})
								.show();
						}
						else
						{
							String message = "";
							message = getString(R.string.lottery254, m_ReceiptStorageData.m_StorageName);
							new RoxanneDialog.Builder(Lottery10ConciergeActivity.this)
								.setMessage(message)
								.setPositiveButton(R.string.dialog_ok, null)
								.show();
						}
						break;
					}

					// For results 13012 and 13014, closing the error dialog returns to the top
					// screen. Other non-zero results are not handled here.
					case 13012:
					case 13014:
					{
						// エラーダイアログを閉じたら戻る
						ErrorDialog.setListener(new DialogInterface.OnDismissListener()
						{
							@Override
							public void onDismiss(DialogInterface dialog)
							{
								returnLottery10Top();
							}
						});
						break;
					}
				}

				return true;
			}
		},
		"indices=" + indices,
		"totalcount=" + m_TotalCount,
		"sendstorageid=" + m_ReceiptStorageData.m_StorageId,
		"sendstorageindex=" + m_ReceiptStorageData.m_StorageIndex
		);
	}
	// ---------------------------------------------------------------------------
	/**
	 * 「交換先選択」を押した時に呼び出されます.
	 *
	 */
	public void onClickSelectStorage(View view)
	{
		if( setClicked(true) ) return;

		// Opens StorageActivity in select mode, starting from the current receipt storage with
		// bagTypeFlags 3. The choice comes back in onActivityResult under REQUEST_CODE_STORAGE.
		Intent intent = new Intent(this, StorageActivity.class);
		intent.putExtra("mode", "select");
		intent.putExtra("type", "advanced");
		intent.putExtra("storage", m_ReceiptStorageData);
		intent.putExtra("bagTypeFlags", 3 );
		startActivityForResult(intent, REQUEST_CODE_STORAGE);
	}

	// ===========================================================================
	// オーバーライド
	// ===========================================================================

	// ---------------------------------------------------------------------------
	/**
	 * 活動開始時に呼び出されます.
	 *
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// ----------------------------------------------------------
		// システム定義
		// ----------------------------------------------------------
		super.onCreate(savedInstanceState);

		// ----------------------------------------------------------
		// 画面再起動チェック
		// ----------------------------------------------------------
		if( this.RebootCheck() )
		{
		 // When RebootCheck() is true, onCreate stops here, before the layout, the saved storage
		 // and the first fetch. Later, m_ReceiptStorageData is loaded before getServerData because
		 // its filtering reads it, and the list stays invisible until createView shows it.
		 return;
		}

		// ----------------------------------------------------------
		// 変数初期化
		// ----------------------------------------------------------
		setBackEnabled(true);

		// ----------------------------------------------------------
		// 画面定義
		// ----------------------------------------------------------
		setContentView(R.layout.activity_lottery10_concirge);

		// ----------------------------------------------------------
		// 初期値設定
		// ----------------------------------------------------------
		findViewById(R.id.PullToRefreshView).setVisibility(View.INVISIBLE);

		// ----------------------------------------------------------
		// 受け取る保管先データ
		// ----------------------------------------------------------
		m_ReceiptStorageData = Sys.loadStorageDataPrv(Def.SaveStorageType.RECEIVE_LOTTERY_PRIZE);

		// ----------------------------------------------------------
		// サーバーデータ取得
		// ----------------------------------------------------------
		getServerData();
	}

	// ---------------------------------------------------------------------------
	/**
	 * プルトゥリフレッシュ実行時に呼び出されます.
	 *
	 */
	@Override
	protected void onPullToRefresh()
	{
		// ----------------------------------------------------------
		// システム定義
		// ----------------------------------------------------------
		super.onPullToRefresh();

		// ----------------------------------------------------------
		// サーバーデータ取得
		// ----------------------------------------------------------
		getServerData();
	}
}
