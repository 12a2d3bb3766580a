/*
 * Shows one alchemy-pot recipe and lets the user choose how many of each material to take from
 * each storage before sending a create request. The item and the pot state arrive as intent extras
 * in onCreate. createView builds one inflated table per material and tags it with the material
 * hash, so later updates find it through getMaterialInfoView. The chosen amounts live in the
 * shared StorageInfo objects: spin boxes, auto-fill and clear all write m_Count, then
 * onUpdateMaterialView redraws totals and spin limits, and onUpdateAlchemizeButton re-evaluates
 * the create button. Returning from the bazaar refetches the recipe list and rebuilds the screen,
 * and processAlchemize posts the chosen amounts.
 */
package com.valvirio.dqxtools_core.alchemypot;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.alchemypot.MaterialItemData.StorageInfo;
import com.valvirio.dqxtools_core.dialog.ErrorDialog;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;

import java.util.List;

import lib.view.SpinBoxView;
import lib.view.UrlImageView;

import main.ApiRequest;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlchemyPotDetailActivity extends ActivityBase
{
	/**
	 * Request code checked in onActivityResult; when it comes back, the recipe data is fetched
	 * again and the screen rebuilt.
	 */
	private static final int REQUEST_CODE_BAZAAR = 1;

	/**
	 * Recipe being prepared; getAlchemizableData replaces it with a fresh copy whose name matches,
	 * so StorageInfo objects held by older views are only replaced once createView rebuilds the
	 * tables.
	 */
	private AlchemizableItemData	m_AlchemizingItem;
	/**
	 * Pot state from the PotHealth extra; createView maps 0, 1 and 2 to time text colours and
	 * leaves other values alone.
	 */
	private int m_PotHealth;

	static
	{
		ActivityBasea.a();
	}

	/**
	 * Fills each material's shortfall from its usable storages in list order, topping each one up
	 * to its owned amount. Example: need 10 with 2 already assigned leaves 8; storage A owns 5
	 * with 2 assigned, so it takes 3 more and 5 are left; storage B owns 9 with 0 assigned, so it
	 * takes 5. With setMessage true, a sad dialog appears if any material is still short.
	 */
	private void autoSetMaterial( boolean setMessage )
	{
		// 必要素材のうち足りない項目があるか
		boolean enoughFlag = true;
		for( MaterialItemData data : m_AlchemizingItem.m_MaterialList )
		{
			// The shortfall starts as the need minus every assigned count, invalid storages
			// included, since their m_Count also enters the sum.
			int enoughnum = data.m_NeedNum;
			// 使用数を減算する
			for( StorageInfo info : data.m_StorageInfoList )
			{
				enoughnum -= info.m_Count;
			}

			// Materials that are already covered keep their assignments unchanged.
			if( enoughnum <= 0 )
			{
				continue;
			}

			// 足りない数を倉庫から減らしていく
			for( StorageInfo info : data.m_StorageInfoList )
			{
				// Storages marked unusable are never drawn from.
				if( !info.m_Valid )
				{
					continue;
				}
				// Room left in this storage is what it owns minus what is already assigned.
				int use_num = info.m_PosessedNum - info.m_Count;
				if( use_num >= enoughnum )
				{
					// これだけで足りる場合はこの処理は終わり
					info.m_Count += enoughnum;
					enoughnum = 0;
					break;
				}
				else
				{
					// 全部消費して次の倉庫でまた同じ処理をする
					info.m_Count += use_num;
					enoughnum -= use_num;
				}
			}

			// 表示を更新する
			onUpdateMaterialView( data.m_WebItemNoHash );

			// Still short after every usable storage, so the message is remembered, but the other
			// materials are still filled.
			if( enoughnum > 0 )
			{
				enoughFlag = false;
			}
		}

		if( !enoughFlag && setMessage )
		{
			// メッセージを表示
			String message = getString( R.string.syokunin102 );
			RoxanneDialog.Builder dialog = new RoxanneDialog.Builder( this );
			dialog.setEmotion( RoxanneDialog.Emotion.SAD );
			dialog.setMessage( message );
			dialog.setPositiveButton( R.string.dialog_ok, null );
			dialog.show();
		}

		// 錬金ﾎﾞﾀﾝの更新
		onUpdateAlchemizeButton();
	}

	/**
	 * Fills the screen from m_AlchemizingItem and can be called again, because the material list
	 * is cleared first. The main view is made visible only at the end, after every table, count
	 * and button state is set.
	 */
	private void createView()
	{
		// 全体表示
		View main_view = findViewById( R.id.MainView );
		main_view.setVisibility( ActivityBasea.C );
		
		// アイテムの名前
		TextView textview = (TextView)findViewById( R.id.TextViewItemName );
		String item_name = String.format( getString(  R.string.alchemy031 ), m_AlchemizingItem.m_Position, m_AlchemizingItem.m_Name );
		textview.setText( item_name );

		// カテゴリ
		UrlImageView urlimage = (UrlImageView)findViewById( R.id.UrlImageCategory );
		urlimage.setUrlImage( m_AlchemizingItem.m_ImageUrl );

		// 錬金対象アイテムの説明
		TextView desc_textview = (TextView)findViewById( R.id.TextViewDesc );
		desc_textview.setText( m_AlchemizingItem.m_ItemDetail );

		// アイテムの個数
		TextView num_textview = (TextView)findViewById( R.id.TextViewItemNum );
		String num_name = String.format( getString(  R.string.alchemy019 ), m_AlchemizingItem.m_Num );
		num_textview.setText( num_name );

		// 時間表示
		TextView time_textview = (TextView)findViewById( R.id.TextViewTime );
		String time = String.format( getString( R.string.alchemy021 ), m_AlchemizingItem.m_TotalTimeStr  );
		time_textview.setText( time );
		// 大釜の状態で時間の色をかえる
		switch( m_PotHealth )
		{
		// Pot state 0 keeps the time text black, 1 turns it orange and 2 uses the limit colour;
		// any other value leaves the colour as it was.
		case 0:
			Util.setFontColor( time_textview, Util.FontColor.BLACK );
			break;
		case 1:
			Util.setFontColor( time_textview, Util.FontColor.ORANGE );
			break;
		case 2:
			Util.setLimitFontColor( time_textview );
			break;
		default:
			break;
		}

		// 素材の一覧
		LinearLayout material_layout = (LinearLayout)findViewById( R.id.LinearLayoutMaterial );
		// Drops tables from an earlier build, so a rebuild from getAlchemizableData shows each
		// material once.
		material_layout.removeAllViews();
		for( MaterialItemData data : m_AlchemizingItem.m_MaterialList )
		{
			// 表示に追加する
			addMaterialTable( material_layout, data );
			// 表示を更新する
			onUpdateMaterialView( data.m_WebItemNoHash );
		}

		// フッターを表示
		View footer_view = findViewById( R.id.Footer );
		footer_view.setVisibility( View.VISIBLE );

		onUpdateAlchemizeButton();

		main_view.setVisibility( View.VISIBLE );// 表示開始

	}

	/**
	 * Fetches the recipe list, swaps in the entry whose name equals the current item's, then
	 * rebuilds the screen. With no API object nothing happens. If no entry matches, the old item
	 * stays; if several match, the last one wins. A non-zero result code leaves the screen
	 * untouched.
	 */
	private void getAlchemizableData()
	{
		if( m_Api == null )
		{
			return;
		}

		m_Api.getHttps( "/recipe/renkingama/listforcreate", false, new ApiRequest.OnApiJsonResult()
		{
			@Override
			public boolean onResult(int resultCode,JSONObject obj) throws JSONException
			{
				if (resultCode==0)// 成功
				{
					// 錬金ﾚｼﾋﾟ一覧から錬金対象のアイテムを探す
					JSONArray infoList = obj.getJSONArray("infoList");

					for (int i=0;i<infoList.length();i++)
					{
						JSONObject data = infoList.getJSONObject(i);
						AlchemizableItemData alchemyPotData = new AlchemizableItemData();
						alchemyPotData.setData( data );
						// Entries are matched by display name, not by hash.
						if( alchemyPotData.m_Name.equals( m_AlchemizingItem.m_Name ) )
						{
							// 材料などを更新する
							int item_time = alchemyPotData.m_TotalTime / 60;  
							if (item_time==0)// 分
							{
								alchemyPotData.m_TotalTimeStr = alchemyPotData.m_TotalTime + getString(R.string.unit_minutes);
							}
							else// 時間
							{
								alchemyPotData.m_TotalTimeStr = item_time + getString(R.string.unit_hours);
							}
							m_AlchemizingItem = alchemyPotData;
						}
					}
					// 一覧を表示
					createView();
					return true;
				}
				return true;
			}
		});
	}

	/**
	 * Returns to the alchemy pot screen; FLAG_ACTIVITY_CLEAR_TOP makes Android drop the activities
	 * above an existing instance of that screen in the task, this one included, instead of
	 * stacking a new copy.
	 */
	private void returnAlchemyTop()
	{
		Intent intent = new Intent( this, AlchemyPotActivity.class );
		// 以降の戻るは無視して、錬金釜の画面に飛ぶ
		intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
		startActivityForResult( intent, 0 );
	}

	/**
	 * 素材View追加
	 * @param layout
	 * @param material
	 */
	protected void addMaterialTable( LinearLayout layout, final MaterialItemData material )
	{
		// Inflates one material table without a parent, then adds one storage row per StorageInfo.
		LayoutInflater inflater = LayoutInflater.from( this );
		View table_view = inflater.inflate( R.layout.table_alchemy_pot_material, null );
		// getMaterialInfoView returns the first child whose tag equals the hash, so this tag is
		// how later redraws find this table.
		table_view.setTag( material.m_WebItemNoHash );
		
		// 画像
		UrlImageView urlimageview = (UrlImageView)table_view.findViewById( R.id.UrlImageItem );
		urlimageview.setUrlImage( material.m_ImageUrl );
		
		// 名前
		TextView textview = (TextView)table_view.findViewById( R.id.TextViewName );
		textview.setText( material.m_Name );
		
		// 使用個数
		textview = (TextView)table_view.findViewById( R.id.TextViewUseCount );
		// The used count starts at zero here; onUpdateMaterialView replaces it with the real
		// total.
		textview.setText( Util.convertToNumberFormat(0L) + getString(R.string.unit_item) );
		
		// 必要個数
		textview = (TextView)table_view.findViewById( R.id.TextViewNeedCount );
		textview.setText( Util.convertToNumberFormat(material.m_NeedNum) + getString(R.string.unit_item) );
		
		// 取引所
		ImageView bazaar_imageview = (ImageView)table_view.findViewById( R.id.ImageViewBazaar );
		if( material.m_CanBuyAtBazaar )
		{
			// The whole material object is the tag, and onClickSearch reads it back when the icon
			// is tapped.
			bazaar_imageview.setTag( material );
		}
		else
		{
			// INVISIBLE keeps the icon's layout space, unlike GONE.
			bazaar_imageview.setVisibility( View.INVISIBLE );
		}
		
		// クリアボタン
		View button = table_view.findViewById( R.id.ButtonClear );
		// onClickClear reads this hash to know which material to zero.
		button.setTag( material.m_WebItemNoHash );
		
		// 保管
		TableLayout storage_table_layout = (TableLayout)table_view.findViewById( R.id.TableLayoutStorage );
		for( final StorageInfo storage : material.m_StorageInfoList )
		{
			View storage_view = inflater.inflate( R.layout.table_alchemy_pot_material_storage, null );

			// [ 保管先の名前
			textview = (TextView)storage_view.findViewById( R.id.TextViewName );
			textview.setText( storage.m_Name );

			// [ 保管先の数
			textview = (TextView)storage_view.findViewById( R.id.TextViewNum );
			textview.setText( Util.convertToNumberFormat( storage.m_PosessedNum ) + getString(R.string.unit_item) );

			// SpinBoxﾋﾞｭｰ
			SpinBoxView spinBoxView = (SpinBoxView)storage_view.findViewById( R.id.SpinBoxViewCount );
			// onUpdateMaterialView reads the StorageInfo back from this tag to set the spin value
			// and its maximum.
			spinBoxView.setTag( storage );
			spinBoxView.setFormatText( "%1$d" + getString( R.string.unit_item ) );
			spinBoxView.setOnValueChangedListener(new SpinBoxView.OnValueChangedListener()
			{
				@Override
				public void onValueChanged(View spinBoxView, int value, int maxValue)
				{
					// Writes the spin value straight into the shared StorageInfo, then redraws
					// this material's totals and limits and re-evaluates the create button.
					storage.m_Count = value;
					// 合計個数を表示する
					onUpdateMaterialView( material.m_WebItemNoHash );
					onUpdateAlchemizeButton();
				}
			});

			// Unusable storages still show their owned amount but have no spin box;
			// onUpdateMaterialView also caps their maximum at 0.
			if( !storage.m_Valid )
			{
				Util.setDisableFontColor( (TextView)storage_view.findViewById( R.id.TextViewName ) );
				// ﾎﾞﾀﾝを非表示、
				spinBoxView.setVisibility( View.INVISIBLE );
				// 区切り線を非表示にする
				TextView line_textview = (TextView)storage_view.findViewById( R.id.TextViewDeliminater );
				line_textview.setVisibility( View.INVISIBLE );
			}

			// テーブルに追加
			autoSetMaterial( false);
			// The auto-fill just above runs for the whole item once per storage row, before this
			// table is attached, so its redraw cannot reach this table yet; createView redraws it
			// right after adding it.
			storage_table_layout.addView( storage_view );
		}

		// 保管先無しの場合はレイアウトごと消すのと文言を表示する
		if( material.m_StorageInfoList.size() == 0 )
		{
			// 保管情報なしの場合はリスト項目ごと見せない
			View storage_view = table_view.findViewById( R.id.LayoutStorageInfo );
			// With no storages, the whole storage block leaves the layout; otherwise only the text
			// saying there are none is removed.
			storage_view.setVisibility( View.GONE );
		}
		else
		{
			// 保管情報ありの場合は保管情報なし文字を削る
			TextView textview_none = (TextView)table_view.findViewById( R.id.TextViewNone );
			textview_none.setVisibility( View.GONE );
		}
		
		layout.addView( table_view );
	}
	
	/**
	 * Looks for a material table among the children of the material list by its hash tag; returns
	 * null when none matches, for example while a table is still being built and not yet added.
	 */
	protected View getMaterialInfoView( String webitemno )
	{
		LinearLayout layout = (LinearLayout)findViewById( R.id.LinearLayoutMaterial );
		int length = layout.getChildCount();
		for( int i = 0 ; i < length ; i++ )
		{
			View view = layout.getChildAt( i );
			String tag = (String)view.getTag();
			if( webitemno.equals( tag ) )
			{
				return view;
			}
		}
		return null;
	}
	
	/**
	 * Compares the need with the amounts owned in usable storages, not the assigned counts; true
	 * when every material could be covered. Example: need 10 with usable storages owning 4 and 7
	 * leaves -1, so that material passes.
	 */
	protected boolean hasEnoughMaterial()
	{
		// 所持素材と必要素材を比較
		for( MaterialItemData data : m_AlchemizingItem.m_MaterialList )
		{
			int haveCount = 0;
			int need_num = data.m_NeedNum;
			for( StorageInfo info : data.m_StorageInfoList )
			{
				if( info.m_Valid )
				{
					haveCount = info.m_PosessedNum;
					need_num -= haveCount;
				}
			}

			if( need_num > 0 )
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * この素材を必要数使用しているかどうか判定
	 * @param material
	 */
	protected boolean isHaveMaterialAtUnit( MaterialItemData material )
	{
		// Sums the assigned counts of usable storages only; it returns true once they reach the
		// need, so assigning more than the need still counts as enough.
		int neednum = material.m_NeedNum;	// 必要数
		for( StorageInfo info : material.m_StorageInfoList )
		{
			if( info.m_Valid )
			{
				neednum -= info.m_Count;
			}
		}
		
		return neednum <= 0;
		
	}

	/**
	 * 取引所から戻ってきたときの処理
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		// Other request codes only reach the base class.
		super.onActivityResult( requestCode, resultCode, data );
		switch( requestCode )
		{
		// Back from the bazaar: fetch the recipe list again and rebuild the screen from the fresh
		// data.
		case REQUEST_CODE_BAZAAR:
			// テーブル一覧の取得
			getAlchemizableData();
			break;
		}
	}
	
//---------------------------------------------------------------------------------------------
// 主にﾎﾞﾀﾝから呼ばれるもの  
//---------------------------------------------------------------------------------------------

	/**
	 * 錬金実行ボタン
	 * @param view
	 */
	public void onClickAlchemize( View view )
	{
		// A true result from setClicked(true) ends the handler before any dialog is built.
		if( setClicked(true) )
		{
			return;
		}

		// 錬金内容の確認ダイアログを出す
		RoxanneDialog.Builder dialog = new RoxanneDialog.Builder( this );
		dialog.setEmotion( RoxanneDialog.Emotion.GUIDE );
		
		// Confirmation text built from the name, the count and the time string passed in the
		// intent or set by getAlchemizableData.
		String item_name = String.format( getString(  R.string.alchemy032 ),
				m_AlchemizingItem.m_Name,	// つくるアイﾞﾃﾑの名前
				m_AlchemizingItem.m_Num, 	// つくるアイﾞﾃﾑの数
				m_AlchemizingItem.m_TotalTimeStr 		// 合計ﾀｲﾑ
				);

		// ダイアログテキストの決定
		String dialog_text = item_name;

		dialog.setMessage( dialog_text );

		// Only the positive button sends the create request; cancel just closes the dialog.
		dialog.setPositiveButton( R.string.alchemy030, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// 錬金実行処理
				processAlchemize();
			}
		});
			
		dialog.setNegativeButton( R.string.dialog_cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		dialog.show();

	}

	/**
	 * 自動設定
	 * @param view
	 */
	public void onClickAutoSet( View view )
	{
		if( setClicked(true) )
		{
			return;
		}

		// Passing true shows the sad dialog if any material is still short after filling.
		autoSetMaterial( true );

		setClicked(false);
	}

	/**
	 * ｸﾘｱ
	 * @param view
	 */
	public void onClickClear( View view )
	{
		// The clear button's tag is the material hash set in addMaterialTable; every storage of
		// that material, usable or not, goes back to 0.
		String webitemno = (String)view.getTag();
		// この素材の使用個数を全部0にする
		for( MaterialItemData data : m_AlchemizingItem.m_MaterialList )
		{
			if( data.m_WebItemNoHash.equals( webitemno ) )
			{
				for( StorageInfo info : data.m_StorageInfoList )
				{
					info.m_Count = 0;
				}
			}
		}

		// 表示を更新する
		onUpdateMaterialView( webitemno );
		// 錬金ﾎﾞﾀﾝの更新
		onUpdateAlchemizeButton();
	}

	/**
	 * 取引所で検索
	 * @param view
	 */
	public void onClickSearch( final View view )
	{
		if( setClicked(true) )
		{
			return;
		}

		// The tag holds the whole MaterialItemData, and addMaterialTable sets it only for
		// materials that can be bought at the bazaar.
		final MaterialItemData material = (MaterialItemData)view.getTag();
		String message = getString( R.string.syokunin112, material.m_Name );
		RoxanneDialog.Builder builder = new RoxanneDialog.Builder( this );
		builder.setMessage( message );
		builder.setPositiveButton( R.string.syokunin114, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Util.startBazaarBuyActivityAndReturnMode( AlchemyPotDetailActivity.this, material.m_WebItemNoHash, 1, 1 );
			}
		});
		builder.setNegativeButton( R.string.dialog_cancel, null );
		builder.show();

	}


	
//---------------------------------------------------------------------------------------------
// データの更新系  
//---------------------------------------------------------------------------------------------

	/**
	 * 錬金ボタンと自動設定ボタンの更新
	 */
	protected void onUpdateAlchemizeButton()
	{
		// Create is enabled only when every material's assigned total equals its need exactly, so
		// assigning too many disables it as well; the auto-fill button is always enabled.
		Button button = (Button)findViewById( R.id.ButtonAlchemize );
		button.setEnabled( usedEnoughMaterial() );

		button = (Button)findViewById( R.id.ButtonAuto );
		button.setEnabled( true );
	}

	/**
	 * 使用数から保管場所のSpincountの表示を更新する
	 */
	protected void onUpdateMaterialView( String webitemno )
	{
		// Redraws one material: its used total and text colour, then each spin box's value and
		// maximum; the total includes invalid storages.
		int use_count = 0;
		int need_count = 0;
		MaterialItemData itemmaterial = null;
		for( MaterialItemData material : m_AlchemizingItem.m_MaterialList )
		{
			if( !material.m_WebItemNoHash.equals( webitemno ) )
			{
				continue;
			}
			itemmaterial = material;
			need_count = material.m_NeedNum;
			for( StorageInfo info : material.m_StorageInfoList )
			{
				use_count += info.m_Count;
			}
			break;
		}

		// Amount still missing, which is negative when too many are assigned.
		int remove_num_total = need_count - use_count;
		
		// その材料のViewを取得する
		View view = getMaterialInfoView( webitemno );
		if( view == null)
		{
			return;
		}

		TextView textview = (TextView)view.findViewById( R.id.TextViewUseCount );
		// 使った個数
		String num_name = Util.convertToNumberFormat( use_count ) + getString( R.string.unit_item );
		textview.setText( num_name );

		// かかった個数によってフォントの色変える
		if( !isHaveMaterialAtUnit( itemmaterial ) )
		{
			// Short of the need on usable storages: the count text is replaced by a message string
			// in crimson; an exact match shows yellow, and anything above the need stays black.
			textview.setText( R.string.syokunin161 );
			Util.setFontColor( textview, Util.FontColor.CRIMSON );	// 赤色にする
		}
		else if( use_count ==  need_count )
		{
			Util.setFontColor( textview, Util.FontColor.YELLOW );
		}
		else
		{
			Util.setFontColor( textview, Util.FontColor.BLACK );
		}

		// 保管のテーブルを取得し
		TableLayout material_layout = (TableLayout)view.findViewById( R.id.TableLayoutStorage );
		int info_count = material_layout.getChildCount();
		// 倉庫の数表示する
		for( int i = 0 ; i < info_count ; i++ )
		{
			View tableview = material_layout.getChildAt( i );
			SpinBoxView spincountview = (SpinBoxView)tableview.findViewById( R.id.SpinBoxViewCount );
			StorageInfo info = (StorageInfo)spincountview.getTag(); 
			// Spin values are re-synced from m_Count, so changes made by auto-fill or clear show
			// up here.
			spincountview.setValue( info.m_Count );
			if( info.m_Valid  )
			{
				// 残りの必要個数は＊個
				int remain_count = info.m_Count + remove_num_total;
				if( remain_count > info.m_PosessedNum)
				{
					remain_count = info.m_PosessedNum;
				}
				// セット
				spincountview.setValueRangeMax( remain_count );
			}
			else
			{
				// Unusable storages can never be raised above 0.
				spincountview.setValueRangeMax( 0 );
			}
		}
	}

//---------------------------------------------------------------------------------------------
// サーバとの通信系  
//---------------------------------------------------------------------------------------------

	public void processAlchemize()
	{
		// Builds four parallel comma-separated lists with one entry per storage whose count is not
		// zero, so a material's hash repeats when several storages supply it. Example: storages
		// giving 3 and 2 of one material yield counts "3,2" and that hash listed twice.
		String webitemno_str = "";
		String storageid_str = "";
		String storageindex_str = "";
		String count_str = "";

		// 選択している素材の一覧を作成する
		for( MaterialItemData data : m_AlchemizingItem.m_MaterialList )
		{
			for( StorageInfo info : data.m_StorageInfoList )
			{
				if( info.m_Count != 0 )
				{
					webitemno_str += data.m_WebItemNoHash + ",";
					storageid_str += info.m_StorageId + ",";
					storageindex_str += info.m_StorageIndex + ",";
					count_str += info.m_Count + ",";
				}
			}
		}

		// Drops the trailing comma from each list; a list with no entries stays an empty string.
		if( webitemno_str.length() > 0 )
		{
			String tmp = webitemno_str.substring( 0, webitemno_str.length() - 1 );
			webitemno_str = tmp;
		}
		if( storageid_str.length() > 0 )
		{
			String tmp = storageid_str.substring( 0, storageid_str.length() - 1 );
			storageid_str = tmp;
		}
		if( storageindex_str.length() > 0 )
		{
			String tmp = storageindex_str.substring( 0, storageindex_str.length() - 1 );
			storageindex_str = tmp;
		}
		if( count_str.length() > 0 )
		{
			String tmp = count_str.substring( 0, count_str.length() - 1 );
			count_str = tmp;
		}
		
		// Sends the created item's hash and the four lists as arguments; the callback returns true
		// on every path.
		m_Api.postHttps( "/renkingama/create", false, new ApiRequest.OnApiJsonResult()
		{
			@Override
			public boolean onResult( int resultCode,JSONObject obj ) throws JSONException
			{
				if( resultCode==0 )// 成功
				{
					// 錬金釜の画面へReturnする
					RoxanneDialog.Builder dialog = new RoxanneDialog.Builder( AlchemyPotDetailActivity.this );
					// On success, a guide dialog confirms the name, count and time, and its OK
					// button returns to the pot screen with the activities above it cleared.
					dialog.setEmotion( RoxanneDialog.Emotion.GUIDE );
					String message = String.format(
							getString(R.string.alchemy033),
							m_AlchemizingItem.m_Name,	// つくるアイﾞﾃﾑの名前
							m_AlchemizingItem.m_Num,		// つくるアイﾞﾃﾑの個数
							m_AlchemizingItem.m_TotalTimeStr		// つくるアイﾞﾃﾑの合計ﾀｲﾑ
							);
					dialog.setMessage( message );

					dialog.setPositiveButton( R.string.dialog_ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick( DialogInterface dialog, int which)
						{
							// 錬金釜の画面へ戻る
							Intent intent = new Intent( AlchemyPotDetailActivity.this, AlchemyPotActivity.class );
							// 以降の戻るは無視して、錬金釜の画面に飛ぶ
							intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
							startActivityForResult( intent, 0 );
						}
					});
					dialog.show();
				}
				else if( resultCode == 7007 )
				{
					// For this code and the three below, a dismiss listener calling
					// returnAlchemyTop is registered with ErrorDialog; other non-zero codes
					// register nothing.
					ErrorDialog.setListener(new DialogInterface.OnDismissListener()
					{
						public void onDismiss(DialogInterface dialog)
						{
							returnAlchemyTop();
						}
					});
				}
				else if( resultCode == 74005
					|| resultCode == 74003
					|| resultCode == 74002
					)
				{
					// エラーダイアログを閉じたら錬金釜の画面へ戻る
					ErrorDialog.setListener(new DialogInterface.OnDismissListener()
					{
						public void onDismiss(DialogInterface dialog)
						{
							returnAlchemyTop();
						}
					});
				}
				return true;
			}
		}, "createWebItemNoHash=" + m_AlchemizingItem.m_WebItemNoHash,
		"sozaiWebItemNoHashs=" + webitemno_str,
		"useStorageIds=" + storageid_str,
		"useStorageIndexes=" + storageindex_str,
		"useCounts=" + count_str );
	}
	
	/**
	 * Needs an exact match: each material's assigned counts across all storages must add up to its
	 * need. Example: need 5 with 3 and 2 assigned passes, while 3 and 3 leaves -1 and fails. An
	 * item with no materials passes.
	 */
	protected boolean usedEnoughMaterial()
	{
		int needCount = 0;

		List<MaterialItemData> list = m_AlchemizingItem.m_MaterialList;
		for( MaterialItemData material : list )
		{
			needCount = material.m_NeedNum;
			for( StorageInfo info : material.m_StorageInfoList )
			{
				needCount -= info.m_Count;
			}
			if( needCount != 0 )
			{
				return false;
			}
		}
		
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// When RebootCheck returns true, the layout is never set and nothing else runs.
		if( RebootCheck() )
		{
			return;
		}
		
		setSlideMenuEnabled( true );
		setBackEnabled( true );
		setContentView( R.layout.activity_alchemy_pot_detail );
		
		// まだ非表示
		findViewById( R.id.MainView ).setVisibility( View.GONE );

		// データ取得
		Bundle  bundle    = getIntent().getExtras();
		// The extras carry the serialized item under ItemData and the pot state under PotHealth;
		// without extras both fields keep their defaults.
		if( bundle != null )
		{
			m_AlchemizingItem = (AlchemizableItemData)bundle.getSerializable( "ItemData" );
			m_PotHealth = bundle.getInt( "PotHealth" );
		}

		// Builds the screen from the item passed in; a fresh copy is fetched only after returning
		// from the bazaar.
		createView();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		if (isRebootCheck())
		{
			return;
		}

	}
}
