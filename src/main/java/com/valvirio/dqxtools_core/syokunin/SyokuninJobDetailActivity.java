/*
 * Runs the detail screen for one crafting job. It loads the recipe and its required materials from
 * the server. The user picks a tool, optional equipment, and how many of each material to take
 * from each storage, and then the delivery is posted. Material state lives in m_MaterialList,
 * whose StorageData use counts are changed by spin boxes, auto-set and clear; each change is
 * followed by onUpdateMaterialView and onUpdateDeliverButton to resync limits, colours and the
 * deliver button. On create, the tool comes from GlobalData memory, from saved data, or from
 * nowhere; the first two are rechecked through /item/detail/ before getServerData builds the view.
 * Delivery goes through a gem check, optional purchase and gold dialogs, and doDeliver, whose
 * success path refreshes the tool, shows reward dialogs and opens the reward screen, after which
 * this screen finishes with RESULT_OK.
 */
package com.valvirio.dqxtools_core.syokunin;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.debug.DebugSyokuninDialog;
import com.valvirio.dqxtools_core.dialog.ErrorDialog;
import com.valvirio.dqxtools_core.dialog.GuildSuccessDialog;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;
import com.valvirio.dqxtools_core.shop.CautionDialog;
import com.valvirio.dqxtools_core.title.TitleActivity;

import java.util.ArrayList;
import java.util.List;

import lib.view.FlowerButtonWithGem;
import lib.view.SpinBoxView;
import lib.view.UrlImageView;

import main.ApiRequest;
import main.Data;
import main.Def;
import main.GlobalData;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyokuninJobDetailActivity extends ActivityBase {

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; REQUEST_CODE_BAZAAR
	 * is acted on whatever the result code, the others only on RESULT_OK.
	 */
	private static final int REQUEST_CODE_BAZAAR	= 1;
	private static final int REQUEST_CODE_TOOL		= 2;
	private static final int REQUEST_CODE_EQUIPMENT	= 3;
	private static final int REQUEST_CODE_RESULT	= 4;

	// 素材の所持ステータス
	private static final int MATERIAL_STATUS_ENOUGH 			= 0;	// 十分な数がある
	private static final int MATERIAL_STATUS_SHOP_SHORTAGE		= 1;	// たりない分はショップで購入できる
	private static final int MATERIAL_STATUS_BAZAAR_SHORTAGE	= 2;	// たりない分はバザーで買わないといけない

	// 装備品の数ステータス
	private static final int EQUIPMENT_STATUS_ENOUGH = 0;			// 装備品が足りている
	private static final int EQUIPMENT_STATUS_SHOP_SHORTAGE	= 1;	// 装備品が足りない

	/**
	 * Passed to the tool and equipment pickers and the debug dialog, and used in the equipment
	 * list URL.
	 */
	private int m_JobNo;
	private int m_RecipeNo;
	private String m_RecipeName;
	private String m_RecipeDescription;
	private String m_RecipeIconUrl;

	/**
	 * Filled from the job detail response; when equipment must be bought, this name and price are
	 * listed and added to the total in the purchase dialog, and the name is shown in the
	 * confirmation when no owned equipment is chosen.
	 */
	private String m_RequiredEquipmentName;
	private long m_RequiredEquipmentPrice;

// -------- カスタムクラス --------
	private List<MaterialData> m_MaterialList = new ArrayList<MaterialData>();		// 必要素材リスト
	/**
	 * Kept in step with GlobalData.m_SyokuninTool and the saved data; delivery is refused while it
	 * is null, and the tool error responses clear it in all three places.
	 */
	private Syokunin.ItemData m_ToolData = null;									// 選択した道具
	private Syokunin.ItemData m_EquipmentData = null;								// 選択した装備品
	/**
	 * False until addMaterialTable runs the silent auto-set once; reset on return from the bazaar
	 * so the reloaded materials are auto-filled again.
	 */
	private boolean m_FirstAccess = false;

// -------- 渡されたデータ --------
	private int m_WorkmanId;
	private boolean m_IsNeedEquipment;
	/**
	 * Job index from the intent; it appears in the job detail URL and as the deliver request's
	 * index parameter.
	 */
	private int m_Index;

// -------- 渡された追加データ --------
	private String m_WebItemNoHash;
	/**
	 * When false, material sufficiency is forced false so the deliver button stays disabled, the
	 * auto-set button is disabled, and the footer shows m_NotDeliverText.
	 */
	private boolean m_IsCanDeliver;
	private String m_NotDeliverText;

	static {
		ActivityBasea.a();
	}

///////////////////////////////////////////////////////////////////////
//
//  リスナー
//
///////////////////////////////////////////////////////////////////////

	/**
	 * バザー検索ボタン
	 * @param view
	 */
	public void onClickSearch(View view)
	{
		if( setClicked( true ) ) return;

		// The tag is the MaterialData set on the bazaar icon in addMaterialTable; confirming opens
		// the bazaar buy screen for one of this item, and returning from it reloads the job in
		// onActivityResult.
		final MaterialData materialData = (MaterialData)view.getTag();
		new RoxanneDialog.Builder( this )
			.setMessage( getString( R.string.syokunin112, materialData.m_ItemName ) )
			.setPositiveButton( R.string.syokunin114,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick( DialogInterface dialog, int which )
					{
						Util.startBazaarBuyActivityAndReturnMode( SyokuninJobDetailActivity.this, materialData.m_WebItemId, 1, REQUEST_CODE_BAZAAR );
					}
				} )
			.setNegativeButton( R.string.dialog_cancel, null )
			.show();
	}

	/**
	 * バザーの検索ボタン（簡易）
	 * @param view
	 */
	public void onClickSearchFromSimple(View view)
	{
		if( setClicked( true ) ) return;

		// Same flow as onClickSearch, with the MaterialData taken from the bazaar icon tag set in
		// addSimpleMaterialTable.
		final MaterialData materialData = (MaterialData)view.getTag();
		new RoxanneDialog.Builder( this )
			.setMessage( getString( R.string.syokunin112, materialData.m_ItemName ) )
			.setPositiveButton( R.string.syokunin114,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick( DialogInterface dialog, int which )
					{
						Util.startBazaarBuyActivityAndReturnMode( SyokuninJobDetailActivity.this, materialData.m_WebItemId, 1, REQUEST_CODE_BAZAAR );
					}
				} )
			.setNegativeButton( R.string.dialog_cancel, null )
			.show();
	}

	/**
	 * 自動セットボタン
	 * @param view
	 */
	public void onClickAutoSet(View view)
	{
		if( setClicked( true ) ) return;

		// With isDialog true a shortage dialog may appear; the click state is released right
		// after, since no other screen is opened.
		autoSetMaterial( true );

		setClicked( false );
	}

	/**
	 * 素材クリアボタン
	 */
	public void onClickClear(View view)
	{
		// The tag is the material's web item id set on the clear button in addMaterialTable; every
		// storage of that material drops to zero use, and the redraw lets the spin box maxima grow
		// back to full stock.
		String webItemNo = (String) view.getTag();
		for( MaterialData materialData : m_MaterialList )
		{
			if( materialData.m_WebItemId.equals( webItemNo ) )
			{
				List<StorageData> storageList = materialData.m_StorageList;
				for( StorageData storageData : storageList )
				{
					storageData.m_UseCount = 0;
				}
			}
		}

		onUpdateMaterialView( webItemNo );
		onUpdateDeliverButton();
	}

	/**
	 * 道具・装備品選択ボタン
	 * @param view
	 */
	public void onClickSelect(View view)
	{
		if( setClicked( true ) ) return;

		// The tag is "tool" or "equipment", set on the selection rows in the two section update
		// methods; any tag other than "tool" opens the equipment picker.
		String validKey = (String) view.getTag();
		if( validKey.equals("tool") )
		{
			Intent intent = new Intent( this, SyokuninSelectToolActivity.class );
			intent.putExtra( "workmanId", m_WorkmanId );
			intent.putExtra( "jobNo", m_JobNo );
			startActivityForResult( intent, REQUEST_CODE_TOOL );
		}
		else
		{
			Intent intent = new Intent( this, SyokuninSelectEquipmentActivity.class );
			intent.putExtra( "workmanId", m_WorkmanId );
			intent.putExtra( "jobNo", m_JobNo );
			intent.putExtra( "recipeNo", m_RecipeNo );
			intent.putExtra( "recipeName", m_RecipeName );

			startActivityForResult( intent, REQUEST_CODE_EQUIPMENT );
		}
	}

	/**
	 * （上部）道具選択ボタン
	 * @param view
	 */
	public void onClickSelectTool(View view)
	{
		if( setClicked( true ) ) return;

		Intent intent = new Intent( this, SyokuninSelectToolActivity.class );
		intent.putExtra( "workmanId", m_WorkmanId );
		intent.putExtra( "jobNo", m_JobNo );
		startActivityForResult( intent, REQUEST_CODE_TOOL );
	}

	/**
	 * （上部）装備品選択ボタン
	 * @param view
	 */
	public void onClickSelectEquipment(View view)
	{
		if( setClicked( true ) ) return;

		Intent intent = new Intent( this, SyokuninSelectEquipmentActivity.class );

		intent.putExtra( "workmanId", m_WorkmanId );
		intent.putExtra( "jobNo", m_JobNo );
		intent.putExtra( "recipeNo", m_RecipeNo );
		intent.putExtra( "recipeName", m_RecipeName );
		startActivityForResult( intent, REQUEST_CODE_EQUIPMENT );
	}

	/**
	 * 作業場へ向かうボタン
	 * @param view
	 */
	public void onClickDeliver(View view)
	{
		if( m_ToolData == null ) 		return;	// ツールを選択していないなら弾く
		if( setClicked( true ) ) 		return;

		// ジェム所持数検査
		int cost = GlobalData.inst().getConsumeRate( "syokunin" );
		// cost is the gem rate for this feature, the same figure shown on the deliver button in
		// onCreate, and it is passed through every later dialog into the confirmation message.
		if( !GlobalData.inst().isConsumeGem( cost ) )
		{
			RoxanneDialog.showShortageGem(this, getString( R.string.syokunin163, cost ) );
			return;
		}

		// アイテムの不足
		int materialStatus = checkMaterialPosessionStatus();
		int equipmentStatus = checkEquipmentPosessionStatus();
		// With all materials assigned, the flow goes straight to the final confirmation unless
		// equipment is required but not chosen. Any shop shortage of materials or equipment goes
		// through the purchase dialog first. Example: materials covered but no equipment chosen
		// for a recipe that needs it leads to the purchase dialog listing the equipment price.
		if( materialStatus == MATERIAL_STATUS_ENOUGH )	// 素材は足りてる
		{
			if( equipmentStatus == EQUIPMENT_STATUS_SHOP_SHORTAGE )	// 装備品はショップで買う
			{
				showPurchaseConfirmationDialog( cost );
			}
			else	// 確認も不要なので
			{
				showConfirmationDialog( cost );
			}
		}
		else
		{
			// 素材か装備品をショップで買う場合のみ購入確認へ進む
			if( materialStatus == MATERIAL_STATUS_SHOP_SHORTAGE || equipmentStatus == EQUIPMENT_STATUS_SHOP_SHORTAGE )
			{
				showPurchaseConfirmationDialog( cost );
			}
		}
	}

	/**
	 * 確認ダイアログ
	 * @param cost
	 */
	protected void showConfirmationDialog(final int cost)
	{
		// 確認して閉じる
		String msg;
		// When equipment is needed, the message names the chosen equipment, or the required
		// equipment name if it will be bought instead.
		if( m_IsNeedEquipment )
		{
			String equipmentName = ( m_EquipmentData != null ) ? m_EquipmentData.m_ItemData.m_ItemName : m_RequiredEquipmentName;
			msg = getString( R.string.syokunin104, m_ToolData.m_ItemData.m_ItemName, m_RecipeName, equipmentName, cost );
		}
		else
		{
			msg = getString( R.string.syokunin103, m_ToolData.m_ItemData.m_ItemName, m_RecipeName, cost );
		}
		new RoxanneDialog.Builder(this)
			.setMessage( msg )
			.setPositiveButton( R.string.syokunin120,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doDeliver();
					}
				})
			.setNegativeButton( R.string.dialog_cancel, null )
			.show();
	}

	/**
	 * 課金してしまうかもダイアログ
	 * @param cost
	 */
	protected void showPurchaseConfirmationDialog(final int cost)
	{
		// The format string takes the item list, the total price and the current gold. Example:
		// equipment at 500 plus 3 missing of a material at 20 gives two list lines and a total of
		// 560.
		String text = getString( R.string.syokunin121 );
		String itemList = "";
		long price = 0;

		// 装備品
		if( checkEquipmentPosessionStatus() == EQUIPMENT_STATUS_SHOP_SHORTAGE )
		{
			itemList += ( m_RequiredEquipmentName + "\n" );
			price += m_RequiredEquipmentPrice;
		}

		// 素材
		for( MaterialData materialData : m_MaterialList )
		{
			// m_TotalUseNum is the sum last written by onUpdateMaterialView for this material.
			int shortNum = materialData.m_NeedNum - materialData.m_TotalUseNum;
			if( shortNum != 0 )
			{
				itemList += ( materialData.m_ItemName + "　" + shortNum + getString( R.string.unit_item ) + "\n" );
				price += ( materialData.m_Price * shortNum );
			}
		}

		// Gold and total are captured when the dialog is built; OK compares them, and a shortfall
		// leads to the bank withdrawal dialog before the final confirmation.
		final long current_gold = GlobalData.inst().getMyGold();
		final long total_price_result = price;
		text = String.format( text, itemList, Util.convertToNumberFormat(price), Util.convertToNumberFormat( current_gold ) );

		new RoxanneDialog.Builder( this )
			.setMessage( text )
			.setPositiveButton( R.string.dialog_ok,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if( current_gold < total_price_result )
						{
							// お金が足りないとき
							showBankWithdrawDialog( total_price_result - current_gold, cost );
						}
						else
						{
							// 足りてるとき
							showConfirmationDialog( cost );
						}
					}
				}).show();
	}

	/**
	 * 銀行に送金してくれよ系ダイアログ
	 * @param cost
	 */
	protected void showBankWithdrawDialog(long diff, final int cost)
	{
		// 到達点がキリの良い数字になるように調整
		long added = ( 1 + ( diff / 1000 ) ) * 1000;

		// added rounds the shortfall up to the next multiple of 1000 and adds a full step on an
		// exact multiple: diff 2500 gives 3000, and diff 3000 gives 4000. OK only moves on to the
		// final confirmation.
		new RoxanneDialog.Builder( this )
		.setMessage( String.format( getString( R.string.syokunin122 ), Util.convertToNumberFormat( added ) ) )
		.setPositiveButton( R.string.dialog_ok,
			new DialogInterface.OnClickListener()
			{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				showConfirmationDialog( cost );
			}
		}).show();
	}

	/**
	 * 予定の場所へ向かい、作業をするよ
	 */
	protected void doDeliver()
	{
		// 装備品のデータ作成
		String equipNos, equipStorageIds, equipStorageIndexs;
		// When equipment is required but not chosen, the equipment slot is sent as item 0 with 99
		// in both storage fields; otherwise it holds the chosen equipment, or zeros when the
		// recipe needs none. The tool is appended after a comma, so each equip list has two
		// entries, e.g. "0,T" for a recipe without equipment.
		if( m_IsNeedEquipment && checkEquipmentPosessionStatus() == EQUIPMENT_STATUS_SHOP_SHORTAGE )	// ショップで買う
		{
			equipNos 		 = "0";
			equipStorageIds  = "99";
			equipStorageIndexs = "99";
		}
		else	// 自分のアイテムでいいでしょ
		{
			equipNos = 			(m_IsNeedEquipment? m_EquipmentData.m_ItemData.m_ItemUniqueNo : 0) + "";
			equipStorageIds  =  (m_IsNeedEquipment? m_EquipmentData.m_StorageId : 0) + "";
			equipStorageIndexs = (m_IsNeedEquipment? m_EquipmentData.m_StorageIndex : 0) + "";
		}

		// 道具のデータ作成
		equipNos = 			    equipNos + 		   "," + m_ToolData.m_ItemData.m_ItemUniqueNo;
		equipStorageIds = 	    equipStorageIds +  "," + m_ToolData.m_StorageId;
		equipStorageIndexs = 	equipStorageIndexs + "," + m_ToolData.m_StorageIndex;

		// 素材データ作成
		String materialNos = "", materialStorageIds = "", materialStorageIndexs = "", stackCounts = "";	// 要求フォーマットがstringなのでこれで
		// Each storage with a positive use count adds one entry to the four parallel lists (item
		// id, storage id, index, count), so they stay the same length; the separator is added once
		// materialNos is non-empty. Example: 2 from storage A and 1 from B for item X give
		// materialnos "X,X" and stackcounts "2,1".
		for( MaterialData materialData : m_MaterialList )
		{
			int useCnt = 0;
			for( StorageData storageData : materialData.m_StorageList)
			{
				int cnt = storageData.m_UseCount;
				if( cnt > 0 )
				{
					String kugiri = "";
					if( materialNos.length() > 0 )
					{
						kugiri = ",";
					}

					materialNos = materialNos + kugiri + materialData.m_WebItemId;
					materialStorageIds = materialStorageIds + kugiri + storageData.m_StorageId;
					materialStorageIndexs = materialStorageIndexs + kugiri + storageData.m_StorageIndex;
					stackCounts = stackCounts + kugiri + cnt;
					useCnt += cnt;
				}
			}

			// ショップ購入
			int needNum = materialData.m_NeedNum - useCnt;
			// The remaining need of a shop item is appended as one extra entry with 99 in both
			// storage fields and the missing count; bazaar items never get such an entry.
			if( materialData.m_IsShopItem && ( needNum > 0 ) )
			{
				String kugiri = "";
				if( !materialNos.isEmpty() )
				{
					kugiri = ",";
				}

				materialNos = materialNos + kugiri + materialData.m_WebItemId;
				materialStorageIds = materialStorageIds + kugiri + "99";
				materialStorageIndexs = materialStorageIndexs + kugiri + "99";
				stackCounts = stackCounts + kugiri + needNum;
			}
		}

		// On success the purchase JSON, header, gold and bank gold are updated, and
		// updateUsedSyokuninTool carries the flow on; the error cases reset whichever selection
		// the code refers to and redraw.
		m_Api.postHttps( "/syokunin/deliver/", false,
			new ApiRequest.OnApiJsonResult()
			{
				public boolean onResult( int errorCode, JSONObject json ) throws JSONException
				{
					switch (errorCode)
					{
					case 0:
						GlobalData.inst().setPurchaseJson(json);
						updateHeader();

						// 職人の使用情報を取得して、通信終了後に結果発表して次の画面へ飛ぶ
						Syokunin.DeliverResult result = new Syokunin.DeliverResult();
						result.setData( json );

						// 所持Goldの更新
						GlobalData.inst().setMyGold( result.m_Gold );
						updateMyGold( result.m_Gold );
						GlobalData.inst().setMySafeGold( result.m_SafeGold );

						//--------------------------------------------------------------------------

						updateUsedSyokuninTool( result );		// 使用した職人の道具情報を取得して保存・表示
						break;

					// Codes 21010 and 21016 are handled alike: the tool name fills the error text,
					// and the tool is cleared in memory, in GlobalData and in saved data before
					// the tool section and button are redrawn.
					case 21010:
						// 所持アイテム情報の齟齬
						ErrorDialog.setText(
								String.format(
										ErrorDialog.getText(SyokuninJobDetailActivity.this, errorCode), m_ToolData.m_ItemData.m_ItemName));
						m_ToolData = null;
						GlobalData.inst().m_SyokuninTool = null;
						GlobalData.inst().getData(GlobalData.inst().m_WebPcNo).m_SyokuninItemData = new Syokunin.ItemData();
						GlobalData.inst().saveData(SyokuninJobDetailActivity.this, null);
						onUpdateSelectToolSection();
						onUpdateDeliverButton();
						break;

					// These codes drop only the equipment choice; the tool stays selected.
					case 21013:
					case 21014:
						// 所持装備品数情報の齟齬
						ErrorDialog.setText(
								String.format(
										ErrorDialog.getText(SyokuninJobDetailActivity.this, errorCode)));
						m_EquipmentData = null;
						onUpdateSelectEquipmentSection();
						onUpdateDeliverButton();
						break;

					case 21016:
						// 所持アイテム情報の齟齬
						ErrorDialog.setText(
								String.format(
										ErrorDialog.getText(SyokuninJobDetailActivity.this, errorCode), m_ToolData.m_ItemData.m_ItemName));
						m_ToolData = null;
						GlobalData.inst().m_SyokuninTool = null;
						GlobalData.inst().getData(GlobalData.inst().m_WebPcNo).m_SyokuninItemData = new Syokunin.ItemData();
						GlobalData.inst().saveData(SyokuninJobDetailActivity.this, null);
						onUpdateSelectToolSection();
						onUpdateDeliverButton();
						break;

					// Gold and bank gold from the response are stored first so the error text
					// shows the bank gold just written.
					case 21021:
						// 所持Goldを更新して、預かりGoldを含めたエラーを表示する
						Syokunin.DeliverResult result1 = new Syokunin.DeliverResult();
						result1.setData( json );

						// 所持Goldの更新
						GlobalData.inst().setMyGold( result1.m_Gold );
						updateMyGold( result1.m_Gold );

						// 預かりGoldの更新
						GlobalData.inst().setMySafeGold( result1.m_SafeGold );

						//--------------------------------------------------------------------------

						ErrorDialog.setText(
								String.format(
										ErrorDialog.getText(SyokuninJobDetailActivity.this, errorCode), Util.convertToNumberFormat(GlobalData.inst().getSafeMyGold())));
						break;

						// This case shows its own dialog whose OK reloads the job, and returns
						// false where the other cases fall through to return true.
						case 21008:
							// 所持アイテム情報の齟齬
							new RoxanneDialog.Builder(SyokuninJobDetailActivity.this)
							.setMessage( R.string.syokunin108 )
							.setEmotion( RoxanneDialog.Emotion.SAD )
							.setPositiveButton( R.string.dialog_ok ,
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick( DialogInterface dialog, int which )
										{
											getServerData( false );
										}
									} )
							.show();
							return false;
						}

						return true;
					}
				}
			,
			// Param
			"index=" + m_Index,
			"equipnos=" + equipNos,
			"equipstorageids=" + equipStorageIds,
			"equipstorageindexs=" + equipStorageIndexs,
			"materialnos=" + materialNos,
			"materialstorageids=" + materialStorageIds,
			"materialstorageindexs=" + materialStorageIndexs,
			"stackcounts=" + stackCounts
			);
		}

	/**
	 * サーバーから依頼の詳細を取得して、表示を作成する。
	 */
	@SuppressLint("DefaultLocale") protected void getServerData( final boolean dataLoad )
	{
		// The list is cleared before the request, so it is empty until the response arrives;
		// createView then runs after any response, errors included, and builds from whatever was
		// parsed.
		m_MaterialList.clear();

		String url = String.format( "/syokunin/jobdetail/%d/%s/", m_Index, m_WebItemNoHash );
		if( m_Api == null )
		{
			return;
		}

		m_Api.getHttps( url, false,
		new ApiRequest.OnApiJsonResult()
		{
			public boolean onResult(int errorCode, JSONObject json) throws JSONException
			{
				if( errorCode == 0 )
				{
					// Missing keys fall back to defaults (false, 0), so a response without
					// isEquipmentForRenkin hides the equipment section.
					m_RecipeDescription = json.optString("jobDetail");
					m_IsNeedEquipment = json.optBoolean("isEquipmentForRenkin");
					m_RequiredEquipmentName = json.optString("equipmentName");
					m_RequiredEquipmentPrice = json.optLong("equipmentPrice");
					JSONObject recipeJson = json.optJSONObject("recipeDetail");
					if( recipeJson != null )
					{
						m_RecipeName = recipeJson.optString("recipeName");
						m_RecipeIconUrl = recipeJson.optString("iconUrl");
						// パーツリスト
						JSONArray rentrinTargetPartsJson = recipeJson.optJSONArray("renkinTargetParts");
						if( rentrinTargetPartsJson != null )
						{
							for( int i = 0; i < rentrinTargetPartsJson.length(); ++i )
							{
							}
						}

						// 素材リスト
						JSONArray materialsJson = recipeJson.optJSONArray("necessaryMaterialList");
						if( materialsJson != null )
						{
							for( int i = 0; i < materialsJson.length(); ++i )
							{
								JSONObject materialJson = materialsJson.getJSONObject(i);
								MaterialData data = new MaterialData();
								data.setData( materialJson );
								m_MaterialList.add( data );
							}
						}
					}
				}

				//--------------------------------------------------------------------------
				createView();
				return true;
			}
		} );
	}

	/**
	 * 表示作成
	 */
	void createView()
	{
		// 表示開始
		findViewById( R.id.MainView ).setVisibility( View.VISIBLE );

		// 名前
		TextView textView = (TextView)findViewById(R.id.TextViewJobName);
		textView.setText(m_RecipeName);

		// 説明
		textView = (TextView)findViewById(R.id.TextViewDesc);
		textView.setText( m_RecipeDescription );

		// アイコン
		UrlImageView iconView = (UrlImageView)findViewById(R.id.UrlImageCategory);
		iconView.setUrlImage( m_RecipeIconUrl );

		// 素材不足
		if( !isHaveMaterial() )
		{
			// Shown when some non-shop material cannot be covered by the stock held in usable
			// storages, judged by isHaveMaterial.
			findViewById(R.id.LinearLayoutSozaiCaution).setVisibility( View.VISIBLE );
		}
		else
		{
			findViewById(R.id.LinearLayoutSozaiCaution).setVisibility( ActivityBasea.C );
		}

		// The simple table is rebuilt from scratch on each load, colouring each material by its
		// stock.
		LinearLayout layout2 = (LinearLayout) findViewById(R.id.LinearLayoutSimpleMaterial);
		layout2.removeAllViews();
		for( MaterialData data : m_MaterialList )
		{
			addSimpleMaterialTable( layout2, data );
		}

		// 装備品選択
		if( m_IsNeedEquipment )
		{
			((TextView)findViewById( R.id.TextViewSelectTitle )).setText( R.string.syokunin032 );
		}
		else
		{
			((TextView)findViewById( R.id.TextViewSelectTitle )).setText( R.string.syokunin031 );
		}

		// 各セクションの描画更新
		onUpdateSelectToolSection();
		onUpdateSelectEquipmentSection();

		// 素材リスト
		LinearLayout layout = (LinearLayout) findViewById(R.id.LinearLayoutMaterial);
		layout.removeAllViews();
		for( MaterialData data : m_MaterialList )
		{
			// Each row must be added before onUpdateMaterialView, which finds it by tag through
			// getMaterialInfoView; the first row that has storages also triggers the one-time
			// auto-set inside addMaterialTable.
			addMaterialTable( layout, data );
			onUpdateMaterialView( data.m_WebItemId );
		}

		// フッタボタンの文言更新
		findViewById( R.id.Footer ).setVisibility( View.VISIBLE );
		onUpdateDeliverButton();

		View footerView = findViewById( R.id.Footer );
		if( footerView != null )
		{
			// The disable text is kept invisible here and made visible with its message in
			// onWindowFocusChanged, once the footer height is known.
			if( !m_IsCanDeliver )
			{
				footerView.findViewById( R.id.TextViewDisable ).setVisibility( View.INVISIBLE );
			}
			else
			{
				footerView.findViewById( R.id.TextViewDisable ).setVisibility( ActivityBasea.C );
			}
		}
	}

	/**
	 * 更新・作成ボタンの表示更新
	 */
	protected void onUpdateDeliverButton()
	{
		// 出発ボタン更新
		boolean isEnoughMaterial, isSelectEquipment;
		// The button is enabled only when delivery is allowed, each non-shop material's use count
		// equals its need exactly, isSelectEquipment reports a tool, and no non-shop material is
		// short in usable storages. Example: need 4 with 5 assigned fails isEnoughMaterial.
		isEnoughMaterial = m_IsCanDeliver ? isEnoughMaterial() : false;
		isSelectEquipment = isSelectEquipment();

		FlowerButtonWithGem deliverButton = (FlowerButtonWithGem)findViewById( R.id.ButtonDeliver );

		TextView textViewShopNotation = (TextView) findViewById( R.id.TextViewShopNotation );
		boolean isShortage = ( checkMaterialPosessionStatus() == MATERIAL_STATUS_BAZAAR_SHORTAGE );

		if( !isEnoughMaterial || !isSelectEquipment || isShortage  )
		{
			textViewShopNotation.setVisibility( View.GONE );
			deliverButton.setEnabled( false );
		}
		else
		{
			// 所持Goldを表示
			textViewShopNotation.setVisibility( View.VISIBLE );
			textViewShopNotation.setText( String.format(
				getString( R.string.syokunin119 ),
				Util.convertToNumberFormat( GlobalData.inst().getMyGold() ) ) );
			deliverButton.setEnabled( true );
		}

		//自動ボタンの表示更新
		boolean autoButtonEnable = m_IsCanDeliver;
		Button autoButton = (Button)findViewById( R.id.ButtonAuto );
		autoButton.setEnabled( autoButtonEnable );
	}

	/**
	 * アクティビティからの返り値
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		super.onActivityResult(requestCode, resultCode, data);

		// 結果を受け取る場合

		if( resultCode == RESULT_OK )
		{
			// Extras are read only for RESULT_OK; each request code expects its own keys.
			Bundle addData = data.getExtras();

			switch( requestCode )
			{
			case REQUEST_CODE_TOOL:
				// The chosen tool is also written to GlobalData, from which onCreate takes its
				// starting tool.
				m_ToolData = (Syokunin.ItemData) addData.getSerializable("item");
				GlobalData.inst().m_SyokuninTool = m_ToolData;		// 選択時にGlobalに保存
				onUpdateSelectToolSection();
				onUpdateDeliverButton();
				break;

			case REQUEST_CODE_EQUIPMENT:
				// 選択装備品の変更の可能性
				boolean isEquip = addData.getBoolean("isEquip");
				// isEquip means the picked item must be fetched again through getNewEquipList by
				// storage id, index and unique number; otherwise the returned item is used as is.
				if( isEquip )	// 別の装備品セットのもの
				{
					getNewEquipList( addData.getInt("storageId"),  addData.getInt("storageIndex"), addData.getString("itemUniqueNo") );
				}
				else			// 表示中の装備品リストのみ
				{
					m_EquipmentData = (Syokunin.ItemData) addData.getSerializable("item");
					// 各セクションの描画更新
					onUpdateSelectEquipmentSection();
					onUpdateDeliverButton();
				}
				break;

			case REQUEST_CODE_RESULT:
				// 結果画面から戻ったら呼び出し元へ戻る
				setResult( RESULT_OK, new Intent() );
				finish();
				break;
			}

		}
		else if( resultCode == 66666 )
		{
			// Result code 66666 from a picker clears the equipment choice.
			m_EquipmentData = null;
			onUpdateSelectEquipmentSection();
			onUpdateDeliverButton();
		}

		// Checked apart from the result code, so even backing out of the bazaar reloads the job
		// and re-runs the silent auto-set.
		if( requestCode == REQUEST_CODE_BAZAAR )
		{
			// バザーから戻ってきたらサーバーデータの再取得
			m_FirstAccess = false;
			getServerData(false);
		}
	}

	/**
	 * 指定の装備品情報を取得する
	 * @param storageId
	 * @param storageIndex
	 * @param itemUniqueNo
	 */
	protected void getNewEquipList( final int storageId, final int storageIndex, final String itemUniqueNo )
	{
		// Scans every group's equipmentValueList for this job and selects the first entry whose
		// storage id, storage index and unique number all match the values from the picker; it
		// returns on the first match.
		m_Api.getHttps( "/syokunin/equiplist/" + m_JobNo + "/", false,
		new ApiRequest.OnApiJsonResult()
		{
			public boolean onResult(int errorCode, JSONObject json) throws JSONException
			{
				if( errorCode == 0 )
				{
					JSONArray groupList = json.optJSONArray("equipmentList");
					if( groupList != null )
					{
						for( int areaCnt = 0; areaCnt < groupList.length(); ++areaCnt )
						{
							// パーツ
							JSONObject parts = groupList.getJSONObject(areaCnt);
							JSONArray equipItemList = parts.optJSONArray("equipmentValueList");
							if( equipItemList != null )
							{
								// 装備品
								for( int i = 0; i < equipItemList.length(); ++i )
								{
									JSONObject equipItemJson = equipItemList.optJSONObject(i);

									Syokunin.ItemData data = new Syokunin.ItemData();
									data.setEquipmentData( parts, equipItemJson );	// 生きてる装備品を取得

									if( ( data.m_StorageId == storageId ) && ( data.m_StorageIndex == storageIndex ) && ( data.m_ItemData.m_ItemUniqueNo.equals( itemUniqueNo ) ) )
									{
										m_EquipmentData = data;
										// 各セクションの描画更新
										onUpdateSelectEquipmentSection();
										onUpdateDeliverButton();
										return true;
									}
								}
							}
						}
					}
				}
				// Reached on an error code or when nothing matches, so the section falls back to
				// the empty selection row.
				m_EquipmentData = null;
				// 各セクションの描画更新
				onUpdateSelectEquipmentSection();
				onUpdateDeliverButton();
				return true;
			}
		} );
	}

	/**
	 * 道具選択セクションの描画更新
	 */
	protected void onUpdateSelectToolSection()
	{
		// つかう道具
		LinearLayout layout = (LinearLayout) findViewById( R.id.LinearLayoutSelectTool );
		layout.removeAllViews();

		View view;
		// A chosen tool is drawn and a clone saved for m_WebPcNo so the next visit can restore it;
		// without saved data a dialog offers a return to the title screen with
		// FLAG_ACTIVITY_CLEAR_TOP.
		if( m_ToolData != null )
		{
			view = Syokunin.createItemView( this, m_ToolData, "" );

			/* 次回アクセス時に選択中の道具を初期値とするための保存処理 */
			Data.SaveData data = GlobalData.inst().getData(GlobalData.inst().m_WebPcNo);
			if(data != null)
			{
				if( data.m_SyokuninItemData == null )
				{
					data.m_SyokuninItemData = new Syokunin.ItemData();
				}

				data.m_SyokuninItemData = (Syokunin.ItemData) m_ToolData.clone();
				GlobalData.inst().saveData(this,null);
			}
			else
			{
				String ErrorMsg = getString(R.string.no_data);
				new RoxanneDialog.Builder(this)
					.setMessage( ErrorMsg )
					.setEmotion( RoxanneDialog.Emotion.SAD )
					.setPositiveButton( R.string.dialog_ok,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								// トップ画面に戻る
								Intent intent = new Intent( SyokuninJobDetailActivity.this, TitleActivity.class );
								intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
								startActivityForResult( intent, 0 );
							}
						}
					).show();
			}

		}
		else
		{
			view = getLayoutInflater().inflate(R.layout.table_syokunin_select, null);
		}
		// The "tool" tag is read back by onClickSelect.
		view.setTag("tool");
		layout.addView( view );

		// background
		Util.setStripeBackground( layout );
	}

	/**
	 * Shows the equipment row only when the recipe needs equipment, with the chosen item or an
	 * empty selection row tagged "equipment" for onClickSelect.
	 */
	protected void onUpdateSelectEquipmentSection()
	{
		// つかう装備品
		if( m_IsNeedEquipment )
		{
			findViewById( R.id.LayoutSelectEquipment ).setVisibility( View.VISIBLE );
			LinearLayout layout = (LinearLayout) findViewById( R.id.LinearLayoutSelectEquipment );
			layout.removeAllViews();

			View view;
			if( m_EquipmentData != null )
			{
				view = Syokunin.createItemView( this, m_EquipmentData, "" );
			}
			else
			{
				view = getLayoutInflater().inflate( R.layout.table_syokunin_select, null );
			}
			view.setTag("equipment");
			layout.addView( view );

			// background
			Util.setStripeBackground( layout );
		}
		else
		{
			findViewById( R.id.LayoutSelectEquipment ).setVisibility( ActivityBasea.C );
		}
	}

	/**
	 * 素材のview
	 * @param layout
	 * @param data
	 */
	protected void addMaterialTable( LinearLayout layout, MaterialData data )
	{
		// Builds one material row tagged with its web item id; the use count text starts at 0 and
		// is corrected by the onUpdateMaterialView call that createView makes right after.
		LayoutInflater inflater = LayoutInflater.from(this);
		final MaterialData materialData = data;
		View view = inflater.inflate(R.layout.table_syokunin_material, null);

		view.setTag( data.m_WebItemId );

		// アイコン
		UrlImageView iconView = (UrlImageView)view.findViewById(R.id.UrlImageItem);
		iconView.setUrlImage( data.m_IconUrl );

		// 名前
		TextView textView = (TextView)view.findViewById(R.id.TextViewName);
		textView.setText( data.m_ItemName );

		// 現在の使用数
		textView = (TextView)view.findViewById(R.id.TextViewUseCount);
		textView.setText( Util.convertToNumberFormat( 0L ) + getString( R.string.unit_item ) );

		// 必要数
		textView = (TextView)view.findViewById(R.id.TextViewNeedCount);
		textView.setText( Util.convertToNumberFormat( data.m_NeedNum ) + getString( R.string.unit_item ) );

		// アイコンイメージ
		ImageView bazaarIcon = (ImageView)view.findViewById(R.id.ImageViewBazaar);
		ImageView shopIcon = (ImageView)view.findViewById(R.id.ImageViewShop);
		// Only bazaar materials get a tagged bazaar icon, which onClickSearch reads.
		if( data.m_IsShopItem )
		{
			bazaarIcon.setVisibility( View.GONE );
			shopIcon.setVisibility( View.VISIBLE );
		}
		else
		{
			bazaarIcon.setVisibility( View.VISIBLE );
			shopIcon.setVisibility( View.GONE );
			bazaarIcon.setTag( data );
		}

		// クリアボタン
		View clearButton = view.findViewById(R.id.ButtonClear);
		clearButton.setTag( data.m_WebItemId );

		// ストレージテーブル
		TableLayout storageLayout = (TableLayout)view.findViewById(R.id.TableLayoutStorage);
		for( final StorageData storageData : data.m_StorageList )
		{
			View tableView = inflater.inflate(R.layout.table_syokunin_material_storage, null);

			// 場所の名前
			textView = (TextView)tableView.findViewById(R.id.TextViewName);
			textView.setText( storageData.m_Name );

			// 場所の所持数
			textView = (TextView)tableView.findViewById(R.id.TextViewNum);
			textView.setText( Util.convertToNumberFormat( storageData.m_Num ) + getString( R.string.unit_item ) );

			// 所持数
			SpinBoxView spinBoxView = (SpinBoxView)tableView.findViewById(R.id.SpinBoxViewCount);
			// The spin box carries its StorageData so onUpdateMaterialView can map rows back; a
			// change writes the use count and redraws the whole material, which also recomputes
			// the maxima of the other storages.
			spinBoxView.setTag( storageData );
			spinBoxView.setFormatText( "%1$d" + getString( R.string.unit_item ) );
			spinBoxView.setOnValueChangedListener(
				new SpinBoxView.OnValueChangedListener()
				{
					@Override
					public void onValueChanged( View view, int newValue, int diffValue )
					{
						storageData.m_UseCount = newValue;
						onUpdateMaterialView( materialData.m_WebItemId );
						onUpdateDeliverButton();
					}
				} );

			// インベントリが開いてないときの処理
			if( !storageData.m_IsCan )
			{
				// Unusable storages keep their row but hide the spin box; onUpdateMaterialView
				// also caps them at 0.
				Util.setDisableFontColor( (TextView)tableView.findViewById(R.id.TextViewName) );
				spinBoxView.setVisibility( View.INVISIBLE );
				tableView.findViewById(R.id.TextViewDeliminater).setVisibility( View.INVISIBLE );
			}

			// 最初のアクセス時は自動セットを行う
			if( !m_FirstAccess )
			{
				// Runs once per load, before this row is added; it fills use counts for all
				// materials, and each row's display catches up when createView calls
				// onUpdateMaterialView.
				autoSetMaterial( false );
				m_FirstAccess = true;
			}

			// 追加
			storageLayout.addView( tableView );
		}

		// ストレージが0のとき
		if( data.m_StorageList.size() == 0 )
		{
			// With no storages, only the empty notice stays visible; otherwise that notice is
			// hidden.
			view.findViewById(R.id.LayoutStorageInfo).setVisibility( View.GONE );
		}
		else
		{
			view.findViewById(R.id.TextViewNone).setVisibility( View.GONE );
		}

		// 全体を一列に
		layout.addView( view );
	}

	/**
	 * 選択された素材を入力する。足りないものがあるなら警告BOX表示。
	 */
	private void autoSetMaterial( boolean isDialog )
	{
		// チェック必要
		int bazaarStatus = MATERIAL_STATUS_ENOUGH;
		// Both flags start at MATERIAL_STATUS_ENOUGH (0), and the OR below only ever changes them
		// to the shortage value.
		int shopStatus = MATERIAL_STATUS_ENOUGH;

		for( MaterialData data : m_MaterialList )
		{
			// remain is the need minus what is already assigned, so pressing auto-set again only
			// tops up. Example: need 5, usable storage A holding 3 and B holding 4, none used: A
			// takes 3 leaving 2, B takes 2 leaving 0, and the loop stops.
			int remain = data.m_NeedNum;
			for( StorageData storage : data.m_StorageList )
			{
				remain += ( 0 - storage.m_UseCount );
			}

			if( remain > 0 )
			{
				// 使用する
				for( StorageData storage : data.m_StorageList )
				{
					// 置ける状態なら使う
					if( storage.m_IsCan )
					{
						int able = storage.m_Num - storage.m_UseCount;
						if( able >= remain )
						{
							// これだけで足りる
							storage.m_UseCount += remain;
							remain = 0;
							break;
						}
						else
						{
							// これだけでは不足
							storage.m_UseCount += able;
							remain -= able;
						}
					}
				}

				onUpdateMaterialView( data.m_WebItemId );
			}

			// 素材が足らない場合、購入できるか。購入できないなら警告にする
			if( remain > 0 && !data.m_IsShopItem )
			{
				// Leftover need on a non-shop item marks a bazaar shortage, on a shop item a shop
				// shortage.
				bazaarStatus |= MATERIAL_STATUS_BAZAAR_SHORTAGE;
			}
			else if( remain > 0 && data.m_IsShopItem )
			{
				shopStatus |= MATERIAL_STATUS_SHOP_SHORTAGE;
			}
		}
		// ダイアログ表示
		if( ( bazaarStatus != MATERIAL_STATUS_ENOUGH || shopStatus != MATERIAL_STATUS_ENOUGH ) && isDialog )
		{
			// The bazaar message takes priority when both shortages exist; on first load isDialog
			// is false and no dialog appears.
			String message = (bazaarStatus != MATERIAL_STATUS_ENOUGH)? getString(R.string.syokunin102) : getString(R.string.syokunin118);
			new RoxanneDialog.Builder(this)
				.setEmotion( RoxanneDialog.Emotion.SAD )
				.setMessage( message )
				.setPositiveButton( R.string.dialog_ok, null )
				.show();
		}
		onUpdateDeliverButton();
	}

	/**
	 * 素材の表示更新
	 * @param id
	 */
	protected void onUpdateMaterialView( String id )
	{
		// Sums the use counts of the material with this id into m_TotalUseNum; if no material
		// matches, both counts stay 0.
		int useNum = 0;
		int needNum = 0;
		MaterialData materialData = null;

		for( MaterialData data : m_MaterialList )
		{
			if( data.m_WebItemId.equals( id ) )
			{
				materialData = data;
				needNum = data.m_NeedNum;
				for( StorageData storage : data.m_StorageList )
				{
					useNum += storage.m_UseCount;
				}

				data.m_TotalUseNum = useNum;
				break;
			}
		}
		int remain = needNum - useNum;

		//--------------------------------------------------------------------------

		View materialView = getMaterialInfoView( id );
		if( materialView != null )
		{
			TextView textView = (TextView)materialView.findViewById(R.id.TextViewUseCount);
			textView.setText( Util.convertToNumberFormat( useNum ) + getString( R.string.unit_item ) );
			// The crimson notice replaces the count when usable stock cannot cover the need;
			// yellow marks an exact match, black any other count.
			if( !isHaveMaterialAtUnit( materialData  ) )
			{
				// 足りないアラート
				textView.setText( R.string.syokunin161 );
				Util.setFontColor( textView, Util.FontColor.CRIMSON );
			}
			else if( useNum == needNum )
			{
				// 完璧だよ
				Util.setFontColor( textView, Util.FontColor.YELLOW );
			}
			else
			{
				Util.setFontColor( textView, Util.FontColor.BLACK );
			}

			TableLayout layout = (TableLayout) materialView.findViewById(R.id.TableLayoutStorage);
			int storageNum = layout.getChildCount();
			for( int j = 0; j < storageNum; ++j )
			{
				View tableView = layout.getChildAt(j);
				SpinBoxView spinBoxView = (SpinBoxView) tableView.findViewById(R.id.SpinBoxViewCount);
				StorageData sData = (StorageData)spinBoxView.getTag();

				// 値を初期化
				spinBoxView.setValue( sData.m_UseCount );
				if( sData.m_IsCan )
				{
					// A usable spin box may rise by the unassigned remainder but not past its
					// stock. Example: need 5, A holds 3 using 1, B holds 4 using 2, remain 2: A's
					// max is 1+2=3, B's is 2+2=4, both within stock.
					int newMax = sData.m_UseCount + remain;
					if( newMax > sData.m_Num )
					{
						newMax = sData.m_Num;
					}
					spinBoxView.setValueRangeMax( newMax );
				}
				else
				{
					spinBoxView.setValueRangeMax( 0 );
				}
			}
		}
	}

	/**
	 * 指定の素材のViewを取得
	 * @param id
	 */
	protected View getMaterialInfoView( String id )
	{
		// Returns the first material row whose tag equals id, or null when no such row has been
		// added yet.
		LinearLayout layout = (LinearLayout) findViewById( R.id.LinearLayoutMaterial );
		int linearCnt = layout.getChildCount();
		for( int i = 0; i < linearCnt; ++i )
		{
			View view = layout.getChildAt(i);
			if( id.equals( (String)view.getTag() ) )
			{
				return view;
			}
		}

		return null;
	}

	/**
	 * 予定の場所へ出発できるかどうか取得する
	 * @return
	 */
	protected boolean isEnoughMaterial()
	{
		// 素材の個数が揃ってるかどうかもチェック
		for( MaterialData data : m_MaterialList )
		{
			// need minus all use counts must be exactly zero for non-shop items, so
			// over-assignment fails too; shop items pass whatever their count.
			int need = data.m_NeedNum;
			for( StorageData storageData : data.m_StorageList )
			{
				need += ( 0 - storageData.m_UseCount );
			}

			if( need != 0 )
			{
				// 不足してるけどショップアイテムなら良い
				if( data.m_IsShopItem )
				{
					continue;
				}
				return false;
			}
		}

		return true;
	}

	/**
	 *  予定の場所へ出発できるかどうか取得する
	 *  ただし、購入を要する素材に関しては「足りてるカウント」する
	 * @return
	 */
	protected boolean isHaveMaterial()
	{
		// 素材の個数が揃ってるかどうかもチェック
		for( MaterialData data : m_MaterialList )
		{
			// Compares stock held in usable storages, not use counts, and skips shop items.
			// Example: need 5 with 3 held in a usable storage and 4 in an unusable one leaves 2,
			// so false.
			int need = data.m_NeedNum;
			if( data.m_IsShopItem )
			{
				// ショップアイテムなので所持カウントせずに
				continue;
			}

			// バザーで購入しないといけないアイテムなので所持カウント
			for( StorageData storageData : data.m_StorageList )
			{
				// 空インベントリの所持数は計算しない
				if( storageData.m_IsCan )
				{
					need += ( 0 - storageData.m_Num );
				}
			}

			if( need > 0 )
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * The same stock test as isHaveMaterial for one material, without the shop item exemption.
	 */
	protected boolean isHaveMaterialAtUnit( MaterialData pData )
	{
		// 素材の個数が揃ってるかどうかもチェック
		int need = pData.m_NeedNum;
		for( StorageData storageData : pData.m_StorageList )
		{
			// 空インベントリの所持数は計算しない
			if( storageData.m_IsCan )
			{
				need += ( 0 - storageData.m_Num );
			}
		}

		if( need > 0 )
		{
			return false;
		}

		return true;
	}

	/**
	 * 道具を選択したかどうか取得する
	 * @return
	 */
	protected boolean isSelectEquipment()
	{
		// True when a tool is chosen; onUpdateDeliverButton uses it as the tool requirement.
		if( m_ToolData != null )
		{
			return true;
		}

		return false;
	}

	/**
	 * 装備品の所持ステータスを見る
	 * @return
	 */
	protected int checkEquipmentPosessionStatus()
	{
		// Missing required equipment counts as a shop shortage; doDeliver then sends the equipment
		// as a purchase.
		if( m_IsNeedEquipment && ( m_EquipmentData == null ) )
		{
			return EQUIPMENT_STATUS_SHOP_SHORTAGE;
		}

		return EQUIPMENT_STATUS_ENOUGH;
	}

	/**
	 * 素材の所持ステータスを見る
	 * @return
	 */
	protected int checkMaterialPosessionStatus()
	{
		// Counts use counts in usable storages only; the first non-shop material with need left
		// returns BAZAAR_SHORTAGE at once, otherwise any short shop material yields SHOP_SHORTAGE.
		int shopFlag = MATERIAL_STATUS_ENOUGH;

		for( MaterialData data : m_MaterialList )
		{
			int need = data.m_NeedNum;
			for( StorageData storageData : data.m_StorageList )
			{
				if( storageData.m_IsCan )
				{
					need += ( 0 - storageData.m_UseCount );
				}
			}

			// バザーでは買えない素材があるなら、それが最優先
			if( need > 0 && !data.m_IsShopItem )
			{
				return MATERIAL_STATUS_BAZAAR_SHORTAGE;
			}
			// ショップアイテムが足りなければショップ購入フラグを立てる
			else if( need > 0 )
			{
				shopFlag = MATERIAL_STATUS_SHOP_SHORTAGE;
			}
		}

		return shopFlag;
	}

	/**
	 * 簡易素材のview
	 * @param layout
	 * @param data
	 */
	protected void addSimpleMaterialTable( LinearLayout layout, MaterialData data )
	{
		// A compact row with name, need and source icon, coloured crimson when usable stock cannot
		// cover the need.
		View view = getLayoutInflater().inflate(R.layout.table_syokunin_simple_material, null);

		// 名前
		TextView textView1 = (TextView)view.findViewById(R.id.TextViewName);
		textView1.setText( data.m_ItemName );

		// 必要数
		TextView textView2 = (TextView)view.findViewById(R.id.TextViewNeedCount);
		textView2.setText( Util.convertToNumberFormat( data.m_NeedNum ) + getString( R.string.unit_item ) );

		// アイコンイメージ
		ImageView bazaarIcon = (ImageView)view.findViewById(R.id.ImageViewBazaar);
		ImageView shopIcon = (ImageView)view.findViewById(R.id.ImageViewShop);
		if( data.m_IsShopItem )
		{
			bazaarIcon.setVisibility( ActivityBasea.C );
			shopIcon.setVisibility( View.VISIBLE );
		}
		else
		{
			bazaarIcon.setVisibility( View.VISIBLE );
			shopIcon.setVisibility( ActivityBasea.C );
			bazaarIcon.setTag( data );
		}

		if( !isHaveMaterialAtUnit( data  ) )
		{
			// 足りないアラート
			Util.setFontColor( textView1, Util.FontColor.CRIMSON );
			Util.setFontColor( textView2, Util.FontColor.CRIMSON );
		}
		else
		{
			// 足りてる
			Util.setFontColor( textView1, Util.FontColor.BLACK );
			Util.setFontColor( textView2, Util.FontColor.BLACK );
		}

		layout.addView( view );
	}

	/**
	 * 「所持する道具」から、指定道具を探すメソッド
	 * @param retDataJson
	 * @param itemData
	 */
	protected Syokunin.ItemData getSameItem( JSONObject retDataJson, Syokunin.ItemData itemData )
	{
		// Walks every group in liveToolList, builds each tool with setToolData, and returns the
		// first one whose unique number, storage id and storage index all match, or null.
		JSONArray toolGroupList = retDataJson.optJSONArray("liveToolList");
		if( toolGroupList != null )
		{
			for( int i = 0; i < toolGroupList.length(); ++i )
			{
				JSONObject groupJson = toolGroupList.optJSONObject(i);
				JSONArray toolList = groupJson.optJSONArray("liveToolValueList");
				if( toolList != null )
				{
					for( int k = 0; k < toolList.length(); ++k )
					{
						JSONObject json = toolList.optJSONObject(k);
						Syokunin.ItemData data = new Syokunin.ItemData();
						data.setToolData(groupJson, json);
						if( data.m_ItemData.m_ItemUniqueNo.equals( itemData.m_ItemData.m_ItemUniqueNo )
								&& (data.m_StorageId == itemData.m_StorageId) && (data.m_StorageIndex == itemData.m_StorageIndex) )
						{
							return data;
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * 「所持する道具」から、指定道具を探すメソッド
	 * @param retDataJson
	 * @param itemData
	 */
	protected Syokunin.ItemData getSameItemBySaveData( JSONObject retDataJson, Syokunin.ItemData itemData )
	{
		// Matches in the same way as getSameItem.
		JSONArray toolGroupList = retDataJson.optJSONArray("liveToolList");
		if( toolGroupList != null )
		{
			for( int i = 0; i < toolGroupList.length(); ++i )
			{
				JSONObject groupJson = toolGroupList.optJSONObject(i);
				JSONArray toolList = groupJson.optJSONArray("liveToolValueList");
				if( toolList != null )
				{
					for( int k = 0; k < toolList.length(); ++k )
					{
						JSONObject json = toolList.optJSONObject(k);
						Syokunin.ItemData data = new Syokunin.ItemData();
						data.setToolData(groupJson, json);
						if( data.m_ItemData.m_ItemUniqueNo.equals( itemData.m_ItemData.m_ItemUniqueNo )
								&& (data.m_StorageId == itemData.m_StorageId) && (data.m_StorageIndex == itemData.m_StorageIndex) )
						{
							return data;
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * 使用した道具の最新情報を取得してデータベースに保存し、成功ダイアログを表示する
	 * @param result
	 */
	protected void updateUsedSyokuninTool( final Syokunin.DeliverResult result )
	{
		if( m_Api == null )
		{
			return;
		}

		// 職人の道具タブの情報を取得
		GlobalData.inst().m_SyokuninTool = null;	// 道具Globalのクリア
		// The global tool is cleared before the request; on success the used tool is looked up
		// again with getSameItem so the stored copy is current, becoming null if it is no longer
		// listed. The success dialog follows whatever the error code.
		m_Api.getHttps( "/syokunin/tools/", false,
				new ApiRequest.OnApiJsonResult()
				{
					public boolean onResult(int errorCode, JSONObject json) throws JSONException
					{
						if( errorCode == 0 )
						{
							// 道具をアクティビティ間で参照するためにGlobalに保存
							m_ToolData = getSameItem( json, m_ToolData );
							GlobalData.inst().m_SyokuninTool = m_ToolData;

							Data.SaveData data = GlobalData.inst().getData( GlobalData.inst().m_WebPcNo );
							// Saved data gets an empty ItemData when the tool is gone, otherwise a
							// clone of it.
							data.m_SyokuninItemData = new Syokunin.ItemData();
							if(m_ToolData != null)
							{
								data.m_SyokuninItemData = (Syokunin.ItemData) m_ToolData.clone();
							}
							GlobalData.inst().saveData(SyokuninJobDetailActivity.this, null);
						}

						// 成功ダイアログを表示
						doDeliverSuccess( result );

						return false;
					}
				} );
	}

	/**
	 * 納品成功ダイアログ表示
	 * @param result
	 */
	protected void doDeliverSuccess( final Syokunin.DeliverResult result )
	{
		// Chains the success dialog, then a dialog with the experience and gold rewards, then the
		// reward screen.
		new GuildSuccessDialog( this, m_RecipeIconUrl, result.getNameWithStar(), m_IsNeedEquipment ,
			new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// 報酬の表示：経験値、Gold
					String text = getString( R.string.syokunin106,
							Util.convertToNumberFormat( result.m_RewardExp ),
							Util.convertToNumberFormat( result.m_RewardGold ) );
					new RoxanneDialog.Builder(SyokuninJobDetailActivity.this)
					.setMessage( text )
					.setPositiveButton( R.string.dialog_ok,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// 結果画面に移動
								Intent addIntent = new Intent( SyokuninJobDetailActivity.this, SyokuninRewardActivity.class );
								addIntent.putExtra( "result", result );
								// When the reward screen returns RESULT_OK, onActivityResult
								// finishes this screen with RESULT_OK as well.
								startActivityForResult( addIntent, REQUEST_CODE_RESULT );
							}
						}).show();
				}
			}).show();
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event)
	{
		// Only in DEV_MODE does a long back press open the debug dialog for this job and recipe
		// and reset m_IsExit and the click state; other keys and release builds go to the base
		// class.
		if (Def.DEV_MODE)
		{
			switch (event.getKeyCode())
			{
			case KeyEvent.KEYCODE_BACK:
	            // デバッグメニュー表示
	            final Dialog dialog = new DebugSyokuninDialog(this, m_JobNo, m_RecipeNo);
	            dialog.setOnDismissListener(
	            	new DialogInterface.OnDismissListener()
	            	{
						@Override
						public void onDismiss(DialogInterface arg)
						{
						}
	            	});
	            dialog.show();
	    		m_IsExit = false;
	    		setClicked(false);
	    		return false;
			}
		}

		// それ以外のキーの処理は親に任せる
		return super.onKeyLongPress(keyCode, event);
	}

	@Override public void onWindowFocusChanged (boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		LinearLayout titleLayout = (LinearLayout) findViewById(R.id.LinearLayoutFooterAll);
		FrameLayout layout = (FrameLayout) findViewById(R.id.Footer);
		TextView textView = (TextView) layout.findViewById(R.id.TextViewDisable);

		// Runs once layout has sizes, so the disable text can take m_NotDeliverText and be sized
		// to the footer's full height.
		if( !m_IsCanDeliver )
		{
			textView.setVisibility( View.INVISIBLE );
			textView.setText( m_NotDeliverText );
			textView.setHeight( titleLayout.getHeight() );
			textView.setVisibility( View.VISIBLE );
		}
	}

	void updateMyGold( final int gold )
	{
		// A Handler made with the default constructor posts to the current thread's Looper, so the
		// label changes after the running callback returns.
		new Handler().post( new Runnable()
		{
			@Override
			public void run()
			{
				TextView textViewShopNotation = (TextView) findViewById( R.id.TextViewShopNotation );
				textViewShopNotation.setText(  String.format(
					getString( R.string.syokunin119 ),
					Util.convertToNumberFormat( gold ) ) );
			}

		} );
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		if( isRebootCheck() )
		{
			return;
		}
	}

	@Override
	@SuppressLint("DefaultLocale") public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// 画面外部からの復帰だったら処理しない
		if( RebootCheck() )
		{
			return;
		}

		// 画面表示指定
		setSlideMenuEnabled( true );
		setBackEnabled( true );

// -------- 受け取るデータ --------
		Bundle bundle = getIntent().getExtras();
		// Every value comes from intent extras; m_Index and m_WebItemNoHash together identify the
		// job in the detail URL.
		m_WorkmanId = bundle.getInt("workmanId");
		m_Index = bundle.getInt("Index");

		m_JobNo = bundle.getInt("jobNo");
		m_RecipeNo = bundle.getInt("recipeNo");

		m_WebItemNoHash = bundle.getString("webItemNoHash");
		m_IsCanDeliver = bundle.getBoolean( "isCanDeliver" );
		m_NotDeliverText = bundle.getString( "notDeliverText" );

		// Taking the tool from GlobalData first lets a tool chosen earlier in this session win
		// over the saved one.
		m_ToolData = GlobalData.inst().m_SyokuninTool;

		setContentView( R.layout.activity_syokunin_job_detail );

		// Content stays hidden until createView reveals it after the server response.
		findViewById( R.id.MainView ).setVisibility( View.GONE );
		findViewById( R.id.Footer ).setVisibility( View.GONE );

		findViewById( R.id.LinearLayoutSozaiCaution ).setVisibility( View.GONE );

		((FlowerButtonWithGem)findViewById( R.id.ButtonDeliver )).setConsumeGemText( GlobalData.inst().getConsumeRate( "syokunin" ) );

		// 注意事項 ダイアログ表示
		Util.setTextViewLink( (TextView)findViewById( R.id.TextViewWarning ), new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				CautionDialog dialog = new CautionDialog( SyokuninJobDetailActivity.this, R.layout.activity_caution_syokunin );
				dialog.show();
			}
		} );

		// 職人道具を保存データから取り出す
		Data.SaveData data = GlobalData.inst().getData(GlobalData.inst().m_WebPcNo);

		// Three start paths: a tool in memory, no saved tool (load the job directly), or a saved
		// tool to verify first.
		if(m_ToolData != null)
		{
			// Globalに道具データが既にある場合
			dataFromRamData();
		}
		else if(GlobalData.inst().m_SaveDataList.size() == 0 || data == null || data.m_SyokuninItemData == null)
		{
			// DBにも道具データがない場合
			getServerData( true );
		}
		else
		{
			// DBに保存されている道具データ
			dataFromSavedData();
		}
	}

	/**
	 * Globalから道具を持ってきて更新うんぬんする
	 */
	protected void dataFromRamData()
	{
		// Checks the in-memory tool with /item/detail/; it is kept and saved only if the item is
		// unlocked and still at the same storage id and index, otherwise it is cleared in memory,
		// GlobalData and saved data. The job then loads, unless there is no saved data, in which
		// case the title screen dialog appears instead.
		m_Api.getHttps( "/item/detail/" + m_ToolData.m_ItemData.m_ItemUniqueNo + "/", false,
				new ApiRequest.OnApiJsonResult()
				{
					public boolean onResult(int errorCode, JSONObject json) throws JSONException
					{
						boolean isChanged = false;

						final Data.SaveData data = GlobalData.inst().getData(GlobalData.inst().m_WebPcNo);
						if(data == null)
						{
							// データベースエラーダイアログ
							String ErrorMsg = getString(R.string.no_data);
							new RoxanneDialog.Builder(SyokuninJobDetailActivity.this)
								.setMessage( ErrorMsg )
								.setEmotion( RoxanneDialog.Emotion.SAD )
								.setPositiveButton( R.string.dialog_ok,
									new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int which)
										{
											// トップ画面に戻る
											Intent intent = new Intent( SyokuninJobDetailActivity.this, TitleActivity.class );
											intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
											startActivityForResult( intent, 0 );
										}
									}
								).show();
						}
						else
						{
							Data.ItemDetail itemData = new Data.ItemDetail();
							if( errorCode == 0 )
							{
								itemData.setData( json );

								// もし、ロックがされている、またはストレージ位置が移行されていたらアウト
								if( !itemData.m_IsLock &&
										( itemData.m_StorageId == m_ToolData.m_StorageId ) &&
										( itemData.m_StorageIndex == m_ToolData.m_StorageIndex ) )
								{
									// 道具の情報が変わっていなければアップデート
									GlobalData.inst().m_SyokuninTool = m_ToolData;

									if( data.m_SyokuninItemData == null )
									{
										data.m_SyokuninItemData = new Syokunin.ItemData();
									}

									if( !m_ToolData.m_ItemData.m_ItemUniqueNo.equals( "" ) )
									{
										data.m_SyokuninItemData = (Syokunin.ItemData) m_ToolData.clone();
										GlobalData.inst().saveData(SyokuninJobDetailActivity.this, null);
										isChanged = true;
									}

								}
							}

							if( !isChanged )
							{
								//削除と同期
								m_ToolData = null;
								GlobalData.inst().m_SyokuninTool = null;
								data.m_SyokuninItemData = new Syokunin.ItemData();
								GlobalData.inst().saveData(SyokuninJobDetailActivity.this, null);
							}

							getServerData( true );
						}

						return false;
					}
				} );
	}

	/**
	 * データベースの道具情報から作成
	 */
	protected void dataFromSavedData()
	{
		final Data.SaveData data = GlobalData.inst().getData(GlobalData.inst().m_WebPcNo);
		if(data == null)
		{
			// データベースエラーダイアログ

			String ErrorMsg = getString(R.string.no_data);
			new RoxanneDialog.Builder(this)
				.setMessage( ErrorMsg )
				.setEmotion( RoxanneDialog.Emotion.SAD )
				.setPositiveButton( R.string.dialog_ok,
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							// トップ画面に戻る
							Intent intent = new Intent( SyokuninJobDetailActivity.this, TitleActivity.class );
							intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
							startActivityForResult( intent, 0 );
						}
					}
				).show();
		}
		else
		{
			// データベースから生きてるデータに変換する
			m_Api.getHttps( "/item/detail/" + data.m_SyokuninItemData.m_ItemData.m_ItemUniqueNo + "/", false,
				new ApiRequest.OnApiJsonResult()
				{
					public boolean onResult(int errorCode, JSONObject json) throws JSONException
					{
						boolean isChanged = false;

						Data.ItemDetail itemData = new Data.ItemDetail();
						if( errorCode == 0 )
						{
							itemData.setData( json );

							Syokunin.ItemData serverItemData = data.m_SyokuninItemData;

							// Same unlocked and same-storage test as dataFromRamData, but against
							// the saved tool; a match makes a clone the current and global tool
							// without rewriting saved data.
							if( !itemData.m_IsLock && ( serverItemData != null ) &&
									( itemData.m_StorageId == serverItemData.m_StorageId ) &&
									( itemData.m_StorageIndex == serverItemData.m_StorageIndex ) )
							{
								m_ToolData = (Syokunin.ItemData) serverItemData.clone();
								GlobalData.inst().m_SyokuninTool = m_ToolData;

								isChanged = true;
							}
						}


						if( !isChanged )
						{
							//削除と同期
							m_ToolData = null;
							GlobalData.inst().m_SyokuninTool = null;
							data.m_SyokuninItemData = new Syokunin.ItemData();
							GlobalData.inst().saveData(SyokuninJobDetailActivity.this, null);
						}

						getServerData( true );
						return false;
					}
				} );
		}
	}

	// 素材
	class MaterialData
	{
		long m_Price = 0;
		String m_ItemName;
		String m_WebItemId;
		String m_IconUrl;
		int m_NeedNum;
		int m_TotalUseNum;

		boolean m_IsShopItem;
		List<StorageData> m_StorageList = new ArrayList<StorageData>();

		public void setData( JSONObject json )
		{
			m_ItemName = json.optString("itemName");
			m_WebItemId = json.optString("webItemNoHash");
			m_IconUrl = json.optString("iconUrl");
			// The required count comes from the "length" key.
			m_NeedNum = json.optInt("length");
			m_Price = json.optLong( "shopPrice" );
			// A nonzero shopPrice marks a shop item; 0, or a missing key, which optLong turns into
			// 0, marks a bazaar item.
			if( m_Price == 0 )
			{
				m_IsShopItem = false;
			}
			else
			{
				m_IsShopItem = true;
			}


			// A null storageList or non-object entries are skipped, which can leave an empty list;
			// addMaterialTable then hides the storage block.
			if( !json.isNull("storageList") )
			{
				JSONArray jsonArray = json.optJSONArray("storageList");
				if( jsonArray != null )
				{
					for( int i = 0; i < jsonArray.length(); ++i )
					{
						JSONObject storageJson = jsonArray.optJSONObject(i);
						if( storageJson != null )
						{
							StorageData data = new StorageData();
							data.setData( storageJson );
							m_StorageList.add( data );
						}
					}
				}
			}
		}
	}

	// 素材の場所
	class StorageData
	{
		int m_StorageId;
		int m_StorageIndex;
		int m_Num;
		int m_UseCount;
		String m_Name;
		boolean m_IsCan;

		public void setData( JSONObject json )
		{
			m_Name = json.optString("name");
			m_StorageId = json.optInt("storageId");
			m_StorageIndex = json.optInt("storageIndex");
			// Storages with m_IsCan false are listed but excluded from stock counts, auto-set and
			// spin box range.
			m_IsCan = json.optBoolean("isCan");
			m_Num = json.optInt("size");
			// The use count starts at 0 on each load; autoSetMaterial and the spin boxes fill it.
			m_UseCount = 0;
		}
	}
}
