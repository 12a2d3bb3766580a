/*
 * Runs the bazaar search-condition screen. It builds a table of condition rows from a
 * Data.BazaarSelectData, and each row's caption is also its tag. A click on a row opens a dialog
 * or a child activity for that condition. The result comes back through onActivityResult or a
 * dialog listener and changes m_Select, and onResume or onDismiss then rebuilds the table with
 * setView. Searching saves the current conditions to a capped history list and hands them to the
 * result screen. The static setItemTable fills one listing row for other screens in the package.
 */
package com.valvirio.dqxtools_core.bazaar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.LvSelectDialog;
import com.valvirio.dqxtools_core.dialog.StackSelectDialog;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import lib.Sys;

import main.Data;
import main.GlobalData;
import main.SysData;
import main.Util;

public class BazaarActivity extends ActivityBase {
	static {
		ActivityBasea.a();
	}
	private static final int REQUEST_CODE_SELECT		= 1;	//条件選択
	private static final int REQUEST_CODE_NAME			= 2;	//名前選択
	private static final int REQUEST_CODE_RENKIN_VALUE	= 3;	//錬金効果
	private static final int REQUEST_CODE_RENKIN_VALUE2	= 4;	//錬金効果
	private static final int REQUEST_CODE_HISTORY		= 5;	//履歴
	private static final int REQUEST_CODE_PRICE_MIN		= 6;	//下限価格
	private static final int REQUEST_CODE_PRICE_MAX		= 7;	//上限価格

	/**
	 * Sent as the "subMode" extra so that BazaarPriceInputActivity is told whether it is editing
	 * the lower or the upper price.
	 */
	public static final String MODE_PRICE_MIN	= "mode_price_min"; // 下限価格
	public static final String MODE_PRICE_MAX	= "mode_price_max"; // 上限価格

	/**
	 * True when m_Select came from GlobalData rather than from the intent. In that case onPause
	 * writes the edited conditions back to GlobalData. Conditions passed in through the "select"
	 * extra are never stored globally.
	 */
	private boolean m_IsRestore = false;
	private String		m_Mode		= "";//モード

	private Data.BazaarSelectData m_Select = null;//選択データ

	//出品アイテムの行を設定
	static void setItemTable( View view, Data.ItemData data, int index ) {
		// Without Sys.CONTEXT no resources can be read, so the row is left untouched.
		if( Sys.CONTEXT == null ) {
			return;
		}
		Resources res = Sys.CONTEXT.getResources();
		// The zero-based index is stored as the row tag, while the visible number is one-based:
		// index 0 is shown as "1".
		view.setTag( Integer.valueOf(index) );
		Util.setItemImage( view.findViewById(R.id.ImageItem), data );
		((TextView)view.findViewById(R.id.TextViewIndex)).setText( ""+(index+1) );
		((TextView)view.findViewById(R.id.TextViewName)).setText( data.m_ItemName );

		//価格（複数個の場合は単価も表示）
		int stackCount = data.m_StackCount;
		// For more than one item the label reads as unit price x count = total, using
		// Util.calcUnitPrice; a single item shows only the total.
		int price = data.m_BazaarPrice;
		int unitPrice = Util.calcUnitPrice( price, stackCount );
		if( stackCount > 1 ) {
			((TextView)view.findViewById(R.id.TextViewPrice)).setText( Util.convertToNumberFormat(unitPrice)+"G x "+stackCount+"個 = "+Util.convertToNumberFormat(price)+"G" );
		}
		else {
			((TextView)view.findViewById(R.id.TextViewPrice)).setText( Util.convertToNumberFormat(price)+"G" );
		}

		int starResId = Util.getItemStarResoruceId( data.m_ItemQuality, data.m_ItemQualityMax );
		((ImageView)view.findViewById(R.id.ImageViewStar)).setImageResource( starResId );

		if( data.m_KessyouNum != null ) {
			((TextView)view.findViewById(R.id.TextViewKessyou)).setText( res.getString(R.string.bazaar076, data.m_KessyouNum) );
		}
		else {
			// When there is no kessyou value, both the text and its separator line get
			// ActivityBasea.C, so the row does not keep an empty cell.
			view.findViewById(R.id.TextViewKessyou).setVisibility( ActivityBasea.C );
			view.findViewById(R.id.ImageViewLine3).setVisibility( ActivityBasea.C );
		}

		//残り時間（時:分）
		((TextView)view.findViewById(R.id.TextViewTime)).setText( String.format("%02d:%02d", Long.valueOf(data.m_RemainingDate / 60L / 60L), Long.valueOf(data.m_RemainingDate / 60L % 60L)) );

		// A null or empty iraisyo word hides the field instead of showing a blank.
		if( data.m_IraisyoWord != null && data.m_IraisyoWord.length() != 0 ) {
			((TextView)view.findViewById(R.id.TextViewIraisyo)).setText( data.m_IraisyoWord );
		}
		else {
			((TextView)view.findViewById(R.id.TextViewIraisyo)).setVisibility( ActivityBasea.C );
		}
		Util.setItemRenkinEffect( view, data );
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When RebootCheck() reports true, setup stops before the layout is set, so nothing else
		// in onCreate runs.
		if ( RebootCheck() ) {
			return;
		}
		
		//引数の取得
		Bundle extras = getIntent().getExtras();
		if( extras != null ) {
			m_Mode	 = extras.getString( "mode" );
			this.m_Select = (Data.BazaarSelectData)extras.getSerializable( "select" );
		}
		// A missing "mode" extra becomes "none", so the later m_Mode.equals calls never run on
		// null.
		if( m_Mode == null ) {
			m_Mode = "none";
		}
		//選択データ
		if( this.m_Select == null ) {
			// Fallback order is intent extra, then the shared GlobalData selection, then a fresh
			// default. The flag is set even when the global value is null, so a newly built
			// default is still stored back on pause.
			this.m_Select = GlobalData.inst().m_BazaarSelect;
			this.m_IsRestore = true;
		}
		if( this.m_Select == null ) {
			this.m_Select = new Data.BazaarSelectData();
		}

		setContentView(R.layout.activity_bazaar);
		setCaptionBackground();
		//購入モードの場合
		if( this.m_Mode.equals("bazaar_purchase") ) {
			Util.setText( this, R.id.TextViewCaption, R.string.menu081 );
			Util.updateGemInfo( this, null );
		}

		//ヘルプ
		openTutorial();
	}

	@Override
	protected void onStart() {
		super.onStart();

		if( isRebootCheck() ) {
			return;
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// SysData.m_RenkinDataList is a static field, and statics are not part of the instance
		// state. The list is written into the bundle here and read back in onRestoreInstanceState.
		outState.putSerializable("RenkinDataList", (Serializable)SysData.m_RenkinDataList);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		SysData.m_RenkinDataList = (List) savedInstanceState.getSerializable("RenkinDataList");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if( isRebootCheck() ) {
			return;
		}

		// Android delivers onActivityResult before onResume, so this rebuild shows whatever a
		// child activity just changed.
		setView();
	}
	@Override
	protected void onPause() {
		super.onPause();

		if( this.m_IsRestore ) {
			GlobalData.inst().m_BazaarSelect = this.m_Select;
		}
	}
	//セットされたデータでテーブルを構築
	void setView() {
		setBackEnabled(true);

		updateHeader();
		// checkEnableSection decides which rows are editable. Disabled rows are still added, with
		// "---" and isEnable false, so the layout stays stable.
		Data.BazaarSelectData.SectionEnableData enable = this.m_Select.checkEnableSection();

		//個数が無効な場合は、個数(1-99)を強制設定
		if( !enable.m_bStack ) {
			// With the count condition disabled, the stack range is forced to 1–99, so a range
			// left over from an earlier category does not limit the search.
			this.m_Select.setStack( 1, 99 );
		}

	
		TableLayout table = (TableLayout)findViewById(R.id.TableLayout1);
		// The table is rebuilt from scratch on every call. Without this clear, each resume or
		// dialog dismissal would append duplicate rows.
		table.removeAllViews();
		if( enable.m_bLargeCategory ) {
			addMenu( table, "種類", this.m_Select.m_LargeCategoryName, true );
			if( this.m_Select.m_LargeCategoryNo > 0 ) {
				if( enable.m_bSmallCategory ) {
					addMenu( table, "種類２", this.m_Select.m_SmallCategoryName, true );
				}
				else {
					addMenu( table, "種類２", "---", false );
				}
			}
		}
		else {
			addMenu( table, "種類", "---", false );
		}

		// Detail mode 4 shows only the difficulty range and price rows. The other modes show the
		// item name, then: mode 3 adds job, level, quality, alchemy and maker; mode 2 adds quality
		// and maker; mode 5 adds quality.
		if( this.m_Select.m_DetailMode == 4 ) {
			addMenu( table, "難易度最低", this.m_Select.m_DiffMinName, true );
			addMenu( table, "難易度最高", this.m_Select.m_DiffMaxName, true );
			addMenu( table, "下限価格", this.m_Select.m_PriceMinName, true );
			addMenu( table, "上限価格", this.m_Select.m_PriceMaxName, true );
		}
		else {
			if( enable.m_bItem ) {
				addMenu( table, "アイテム名", this.m_Select.m_ItemName, true );
			}
			else {
				addMenu( table, "アイテム名", "---", false );
			}
			if( enable.m_bStack ) {
				addMenu( table, "個数", this.m_Select.m_StackName, true );
			}
	
			if( this.m_Select.m_DetailMode == 3 ) {
				if( enable.m_bJob ) {
					addMenu( table, "装備可能職業", this.m_Select.m_JobName, true );
				}
				else {
					addMenu( table, "装備可能職業", "---", false );
				}
				if( enable.m_bLevel ) {
					// The level range is shown as min～max, for example 1～99, and is edited through
					// LvSelectDialog.
					addMenu( table, "装備レベル", this.m_Select.m_LvMin+"～"+this.m_Select.m_LvMax, true );
				}
				else {
					addMenu( table, "装備レベル", "---", false );
				}
			}
			if( (this.m_Select.m_DetailMode == 3) ||
					(this.m_Select.m_DetailMode == 2)||
					(this.m_Select.m_DetailMode == 5)){
				if( enable.m_bStar ) {
					addMenu( table, "できのよさ", this.m_Select.m_StarName, true );
				}
				else {
					addMenu( table, "できのよさ", "---", false );
				}
			}
			if( this.m_Select.m_DetailMode == 3 ) {
				if( enable.m_bRenkinNum ) {
					addMenu( table, "錬金効果数", this.m_Select.m_RenkinNumName, true );
				}
				else {
					addMenu( table, "錬金効果数", "---", false );
				}
				if( enable.m_bRenkinNo ) {
					addMenu( table, "錬金効果１", this.m_Select.m_RenkinName, true );
				}
				else {
					addMenu( table, "錬金効果１", "---", false );
				}
				if( enable.m_bRenkinValue ) {
					String value = Util.getRenkinValueString(this.m_Select.m_RenkinNumType, this.m_Select.m_RenkinValue, true);
					addMenu( table, "効果の合計値１", value+"以上", true );
				}
				else {
					addMenu( table, "効果の合計値１", "---", false );
				}
				if( enable.m_bRenkinNo2 ) {
					if( enable.m_bRenkinNo2 ) {
						addMenu( table, "錬金効果２", this.m_Select.m_RenkinName2, true );
					}
					else {
						addMenu( table, "錬金効果２", "---", false );
					}
					if( enable.m_bRenkinValue2 ) {
						String value = Util.getRenkinValueString(this.m_Select.m_RenkinNumType2, this.m_Select.m_RenkinValue2, true);
						addMenu( table, "効果の合計値２", value+"以上", true );
					}
					else {
						addMenu( table, "効果の合計値２", "---", false );
					}
				}
			}
			if( enable.m_bPrice ) {
				addMenu( table, "下限価格", this.m_Select.m_PriceMinName, true );
				addMenu( table, "上限価格", this.m_Select.m_PriceMaxName, true );
			}
			if( this.m_Select.m_DetailMode == 3 ||
					this.m_Select.m_DetailMode == 2) {
				if( enable.m_bMaker ) {
					if( this.m_Select.m_MakerName != null ){
						// A chosen maker is shown with its unique number in parentheses; null
						// means any maker.
						addMenu( table, "作った人の名前", this.m_Select.m_MakerName+"("+this.m_Select.m_MakerSmileUniqueNo+")", true );
					}
					else{
					addMenu( table, "作った人の名前", "だれでもOK", true );
					}
				}
				else {
					addMenu( table, "作った人の名前", "---", false );
				}
			}
		}
		Util.setStripeBackground( (TableLayout)findViewById(R.id.TableLayout1) );

		// Search and Clear are both enabled only once a large category number above zero is
		// chosen, matching the caution shown on the category row.
		if( this.m_Select.m_LargeCategoryNo > 0 ) {
			Button button = (Button)findViewById(R.id.ButtonSearch);
			button.setEnabled( true );
		}
		else {
			Button button = (Button)findViewById(R.id.ButtonSearch);
			button.setEnabled( false );
		}

		if( this.m_Select.m_LargeCategoryNo > 0 ) {
			Button button = (Button)findViewById(R.id.ButtonClear);
			button.setEnabled( true );
		}
		else {
			Button button = (Button)findViewById(R.id.ButtonClear);
			button.setEnabled( false );
		}
	}
	/**
	 * The history is kept at no more than 32 entries. A matching entry is taken out first, and its
	 * lock flag is carried over to the new copy. If the list is still full, the first unlocked
	 * entry is dropped. If every entry is locked, the search is not recorded and nothing is saved.
	 */
	protected void addSearchHistory( Data.BazaarSelectData data ) {
		List<Data.BazaarSelectData> list = GlobalData.inst().m_BazaarHistory;

		//同一のものがあったら消去
		boolean isLock = false;
		for( Data.BazaarSelectData obj : list ) {
			if( data.isEqual(obj) ) {
				isLock = obj.m_IsLock;
				// The break straight after remove leaves the for-each before its iterator advances
				// again, avoiding a ConcurrentModificationException.
				list.remove( obj );
				break;
			}
		}

		//最大超えてたらロックなしのものを消す
		if( list.size() >= 32 ) {
			for( Data.BazaarSelectData obj : list ) {
				if( obj.m_IsLock == false ) {
					list.remove( obj );
					break;
				}
			}
		}

		//まだ最大超えてたらなにもしない
		if( list.size() >= 32 ) {
			;
		}
		else {
			// A deep copy is stored, so later edits to m_Select do not change the saved history
			// entry.
			Data.BazaarSelectData newData = (Data.BazaarSelectData)Util.deepCopy( data );
			newData.m_IsLock = isLock;
			list.add( newData );

			//保存
			GlobalData.inst().saveBazaarHistoryData( this );
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if( resultCode == Activity.RESULT_OK ) {
			Bundle extras = data.getExtras();
			switch( requestCode ) {
			case REQUEST_CODE_NAME:
			case REQUEST_CODE_SELECT:
				// Both the name picker and the generic selector return a whole new selection
				// object, which replaces the current one.
				this.m_Select = (Data.BazaarSelectData)extras.getSerializable( "select" );
				break;
			case REQUEST_CODE_RENKIN_VALUE:
				m_Select.m_RenkinValue = extras.getFloat( "value" );
				break;
			case REQUEST_CODE_RENKIN_VALUE2:
				m_Select.m_RenkinValue2 = extras.getFloat( "value" );
				break;
			case REQUEST_CODE_HISTORY:
				this.m_Select = (Data.BazaarSelectData)extras.getSerializable( "select" );
				// A history entry with a max stack count of 0 is treated as unset. The max becomes
				// 99 for detail mode 1 and 1 otherwise. Then the prices are reset, the category is
				// re-applied, alchemy slot data is cleared, and the stack range is set to 1..max.
				if( m_Select.m_MaxStackCount == 0 ) {//最大個数が未設定の場合は補正
					//扱える最大個数
					if( m_Select.m_DetailMode == 1 ) {
						m_Select.m_MaxStackCount = 99;
					}
					else{
						m_Select.m_MaxStackCount = 1;
					}
					m_Select.m_PriceMin		= 0;//価格をリセット
					m_Select.m_PriceMax		= 9999999999l;
					m_Select.setCateoryData( m_Select.m_LargeCategoryNo, m_Select.m_SmallCategoryNo, m_Select.m_DetailMode, m_Select.m_MaxStackCount, m_Select.m_LargeCategoryName, m_Select.m_SmallCategoryName, m_Select.m_IsSmallCategory );
					m_Select.setPrice( m_Select.m_PriceMin, m_Select.m_PriceMax, true );
					m_Select.clearRenkinData( 2 );
					m_Select.setStack(1, m_Select.m_MaxStackCount);
				}
				break;
			case REQUEST_CODE_PRICE_MIN:
				// Each price result changes only its own bound and keeps the other one. A missing
				// "price" extra reads as 0.
				m_Select.setPrice( extras.getLong( "price", 0 ), m_Select.m_PriceMax, true );
				break;
			case REQUEST_CODE_PRICE_MAX:
				m_Select.setPrice( m_Select.m_PriceMin, extras.getLong( "price", 0 ), false );
				break;
			}
		}
	}
	@Override
	public void onDismiss( DialogInterface dialog ) {
		// LvSelectDialog and StackSelectDialog both register this activity as their dismiss
		// listener. Their listeners change m_Select directly, and this rebuilds the table
		// afterwards.
		setView();
	}

	//メニュー追加
	public void addMenu( ViewGroup parent, String caption, String value, boolean isEnable ) {
		LayoutInflater inf = LayoutInflater.from(this);
		// The view is inflated without a parent and added to the table later, in the last step.
		View menu = inf.inflate( R.layout.table_bazaar_search, null );

		TextView text = (TextView)menu.findViewById( R.id.textView1 );
		TextView text2 = (TextView)menu.findViewById( R.id.textView2 );
		text.setText( caption );
		text2.setText( value );
		// The caption is the tag that onClickSelect switches on, so captions here must match the
		// strings tested there.
		menu.setTag( caption );
		// Disabled rows get greyed text and a hidden arrow. INVISIBLE keeps the arrow's space, so
		// the columns stay aligned.
		if( isEnable == false ) {
			Util.setDisableFontColor( text );
			Util.setDisableFontColor( text2 );
            menu.findViewById(R.id.ImageArrow).setVisibility(View.INVISIBLE);
		}
		//種類が未選択の場合は注意メッセージを表示
		if(caption.equals("種類") && this.m_Select.m_LargeCategoryNo == 0) {
			menu.findViewById(R.id.ImageViewCautionMessage).setVisibility(View.VISIBLE);
		}

		menu.setEnabled( isEnable );
		parent.addView( menu );
	}

	//クリック：初期に戻す
	public void onClickClear( View v ) {
		this.m_Select.init();
		setView();
	}

	//クリック：検索履歴
	public void onClickHistory( View v ) {
		// When setClicked(true) reports true, the handler returns without acting.
		if( setClicked( true ) ) {return;}
		{
			Intent intent = new Intent( this, BazaarHistoryActivity.class );
			intent.putExtra( "mode", this.m_Mode );
			startActivityForResult( intent, REQUEST_CODE_HISTORY );
		}
	}
	//クリック：商品検索
	@SuppressLint("DefaultLocale")
	public void onClickSearch( View v ) {
		if( setClicked( true ) ) {return;}
		{
			// The conditions are recorded in history before the result screen opens. That screen's
			// result, under request code 0, is not handled in onActivityResult.
			addSearchHistory( this.m_Select );

			Intent intent = new Intent( this, BazaarSearchResultActivity.class );
			intent.putExtra( "mode", this.m_Mode );
			intent.putExtra( "select", this.m_Select );
			startActivityForResult( intent, 0 );
		}
	}
	//クリック：選択メニュー
	public void onClickSelect( View v ) {
		if( setClicked( true ) ) {return;}

		String tag = (String)v.getTag();
		if( tag.equals("装備レベル") ) {
			// Choices up to SysData.m_MaxLv are allowed; onResult writes both bounds straight into
			// m_Select.
			Dialog dlg = new LvSelectDialog( this, this.m_Select.m_LvMin, this.m_Select.m_LvMax, SysData.m_MaxLv, new LvSelectDialog.OnDecideListener(){
				@Override
				public void onResult( int min, int max ) {
					m_Select.m_LvMin = min;
					m_Select.m_LvMax = max;
				}
				
			});
			dlg.setOnDismissListener( this );
			dlg.show();
		}
		else if( tag.equals("個数") ) {
			// Stack counts are limited to 99 and applied through setStack.
			Dialog dlg = new StackSelectDialog( this, this.m_Select.m_StackMin, this.m_Select.m_StackMax, 99, new StackSelectDialog.OnDecideListener(){
				@Override
				public void onResult( int min, int max ) {
					m_Select.setStack( min, max );
				}
				
			});
			dlg.setOnDismissListener( this );
			dlg.show();
		}
		else if( tag.equals("効果の合計値１") ) {
			// The allowed range comes from the alchemy entry for the chosen effect number. The
			// value screen gets its current value plus min and max, and returns a float under
			// "value".
			SysData.RenkinData data = SysData.getRenkinData( m_Select.m_RenkinNo );
			Intent intent = new Intent( this, BazaarRenkinValueActivity.class );
			intent.putExtra( "renkinNo", this.m_Select.m_RenkinNo );
			intent.putExtra( "value", this.m_Select.m_RenkinValue );
			intent.putExtra( "min", data.m_MinNum );
			intent.putExtra( "max", data.m_MaxNum );
			intent.putExtra( "mode", this.m_Mode );
			startActivityForResult( intent, REQUEST_CODE_RENKIN_VALUE );
		}
		else if( tag.equals("効果の合計値２") ) {
			SysData.RenkinData data = SysData.getRenkinData( m_Select.m_RenkinNo2 );
			Intent intent = new Intent( this, BazaarRenkinValueActivity.class );
			intent.putExtra( "renkinNo", this.m_Select.m_RenkinNo2 );
			intent.putExtra( "value", this.m_Select.m_RenkinValue2 );
			intent.putExtra( "min", data.m_MinNum );
			intent.putExtra( "max", data.m_MaxNum );
			intent.putExtra( "mode", this.m_Mode );
			startActivityForResult( intent, REQUEST_CODE_RENKIN_VALUE2 );
		}
		else if( tag.equals("下限価格") ) {
			Intent intent = new Intent( this, BazaarPriceInputActivity.class );
			intent.putExtra( "value", m_Select.m_PriceMin );
			// Both price screens limit input to 1 through 999999999 and start from the current
			// bound.
			intent.putExtra( "min", 1L );
			intent.putExtra( "max", 999999999L );
			intent.putExtra( "mode", m_Mode );
			intent.putExtra( "subMode", MODE_PRICE_MIN );
			startActivityForResult( intent,REQUEST_CODE_PRICE_MIN );
		}
		else if( tag.equals("上限価格") ) {
			Intent intent = new Intent( this, BazaarPriceInputActivity.class );
			intent.putExtra( "value", m_Select.m_PriceMax );
			intent.putExtra( "min", 1L );
			intent.putExtra( "max", 999999999L );
			intent.putExtra( "mode", m_Mode );
			intent.putExtra( "subMode", MODE_PRICE_MAX );
			startActivityForResult( intent,REQUEST_CODE_PRICE_MAX );
		}
		else if( tag.equals("作った人の名前") ) {
			Intent intent = new Intent( this, BazaarUserSelectActivity.class );
			intent.putExtra( "select", this.m_Select );
			intent.putExtra( "mode", this.m_Mode );
			startActivityForResult( intent,REQUEST_CODE_NAME );
		}
		else {
			// Any other caption, such as the category or item name rows, opens the generic
			// selector with the caption as both type and name. It returns a full selection under
			// REQUEST_CODE_SELECT.
			Intent intent = new Intent( this, BazaarSelectActivity.class );
			intent.putExtra( "type", (String)v.getTag() );
			intent.putExtra( "name", (String)v.getTag() );
			intent.putExtra( "select", this.m_Select );
			intent.putExtra( "mode", this.m_Mode );
			startActivityForResult( intent,REQUEST_CODE_SELECT );
		}
	}
}
