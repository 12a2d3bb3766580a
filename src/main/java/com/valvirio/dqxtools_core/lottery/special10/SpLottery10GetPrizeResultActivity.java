/*
 * Shows the result of a claim in three sections: items in the keep list, items in the send list,
 * and any medal reward, all read from serializable intent extras. onCreate hides MainView, loads
 * the extras and calls createView, which shows only the sections that have content. If the keep
 * list has items, the OK button opens the concierge activity and later finishes with that
 * activity's result code. Otherwise it finishes at once with RESULT_OK.
 */
package com.valvirio.dqxtools_core.lottery.special10;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.lottery.Lottery;

import java.util.ArrayList;

import lib.view.UrlImageView;

import main.Data;
import main.Util;

/**
 * プレゼント抽選10[プレゼント受け取り結果]アクティビティ
 */
public class SpLottery10GetPrizeResultActivity extends ActivityBase {
	//******************************************************************************
	// メンバ変数
	//******************************************************************************
	private Data.StorageData			m_PrizeStorageData = null;
	/**
	 * A non-empty keep list makes the OK button open the concierge activity.
	 */
	private ArrayList< Lottery.GiftItemData >	m_KeepItemList = null;
	private ArrayList< Lottery.GiftItemData >	m_SendItemList = null;
	/**
	 * The medal section is shown only when m_MedalCount is above zero.
	 */
	private Lottery.MedalData		m_MedalData = null;

	/**
	 * The request code that onActivityResult matches when the concierge activity returns.
	 */
	private static final int REQUEST_CODE_CONCIERGE		= 1;

	static {
		ActivityBasea.a();
	}

	//******************************************************************************
	// メソッド
	//******************************************************************************
	@SuppressLint( "InflateParams" )
	private	void addTable( ViewGroup tl, Lottery.GiftItemData data )
	{
		View vTable = getLayoutInflater().inflate( R.layout.table_lottery10_prize, null );
		UrlImageView ivItem = (UrlImageView)vTable.findViewById( R.id.UrlImageView );
		ivItem.setUrlImage( data.m_IconUrl );

		// Row text is the name, a full-width space, the count and the unit string; for example a
		// name with count 3 reads name, space, "3", unit.
		String itemInfo = data.m_ItemName+ "　" +data.m_StackCount+getString( R.string.unit_item );
		TextView tv = (TextView)vTable.findViewById( R.id.TextViewPrizeName );
		tv.setText( itemInfo );

		tl.addView( vTable );
	}
	private	void createView()
	{
		// 該当なしの欄に設定する表示状態
		int hiddenVisibility = ActivityBasea.C;

		// The view stays hidden from onCreate until every section has been filled.
		findViewById( R.id.MainView ).setVisibility( View.VISIBLE );

		// All four extras must be present here; an empty list only hides its section.
		if( m_KeepItemList.size() > 0 ){
			findViewById( R.id.LinearLayoutKeep ).setVisibility( View.VISIBLE );
			TextView tv = (TextView)findViewById( R.id.TextViewDescKeep );
			tv.setText( getString( R.string.lottery321, m_PrizeStorageData.m_StorageName ));

			ViewGroup tl = (ViewGroup)findViewById( R.id.TableLayoutKeep );
			tl.removeAllViews();
			for( Lottery.GiftItemData data: m_KeepItemList ){
				addTable( tl, data );
			}
			// Stripes are applied after all rows are added, so they alternate across the whole
			// table.
			Util.setStripeBackground( tl );
		}else{
			findViewById( R.id.LinearLayoutKeep ).setVisibility( hiddenVisibility );
		}

		if( m_SendItemList.size() > 0 ){
			findViewById( R.id.LinearLayoutSend ).setVisibility( View.VISIBLE );
			TextView tv = (TextView)findViewById( R.id.TextViewDescSend );
			tv.setText( getString( R.string.lottery323, m_PrizeStorageData.m_StorageName ));

			ViewGroup tl = (ViewGroup)findViewById( R.id.TableLayoutSend );
			tl.removeAllViews();
			for( Lottery.GiftItemData data: m_SendItemList ){
				addTable( tl, data );
			}
			Util.setStripeBackground( tl );
		}else{
			findViewById( R.id.LinearLayoutSend ).setVisibility( hiddenVisibility );
		}

		if( m_MedalData.m_MedalCount > 0 ){
			findViewById( R.id.LinearLayoutMedal ).setVisibility( View.VISIBLE );
			TextView tv = (TextView)findViewById( R.id.TextViewDescMedal );
			// The description shows the summed medal count, while the row below shows
			// m_MedalCount.
			tv.setText( getString( R.string.lottery378, m_MedalData.m_SumMedalCount ));

			UrlImageView iv = (UrlImageView)findViewById( R.id.UrlImageViewMedal );
			iv.setUrlImage( m_MedalData.m_MedalIconUrl );

			String itemInfo = getString( R.string.value_ticket, m_MedalData.m_MedalCount );
			tv = (TextView)findViewById( R.id.TextViewPrizeNameMedal );
			tv.setText( itemInfo );
		}else{
			findViewById( R.id.LinearLayoutMedal ).setVisibility( hiddenVisibility );
		}
	}

	//******************************************************************************
	// イベントハンドラ
	//******************************************************************************
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		if( RebootCheck() ) return;

		// 戻るキーを無効にする
		setBackButtonEnabled( false );

		setContentView( R.layout.activity_splottery10_get_prize_result );
		// Kept invisible until createView has set up each section.
		findViewById( R.id.MainView ).setVisibility( View.INVISIBLE );

		Bundle data = this.getIntent().getExtras();
		if( data != null ){
			m_KeepItemList = (ArrayList< Lottery.GiftItemData >)data.getSerializable( "keepItemList" );
			m_SendItemList = (ArrayList< Lottery.GiftItemData >)data.getSerializable( "sendItemList" );
			m_PrizeStorageData = (Data.StorageData)data.getSerializable( "prizeStorage" );
			m_MedalData = (Lottery.MedalData)data.getSerializable( "medalData" );
		}

		createView();
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );

		switch( requestCode ){
			// Whatever result code the concierge returns, including cancel, is passed up, and this
			// activity then finishes.
			case REQUEST_CODE_CONCIERGE:	// 景品引き出し
				// 終了
				setResult( resultCode , new Intent( ));
				finish();
				break;
		}
	}

	/**
	 * OKボタンが押された
	 */
	public void onClickOk( View view ) {
		// Ignores repeat taps while a click is already in progress.
		if( setClicked( true ) ) return;

		if( m_KeepItemList.size() > 0 ){
			// コンシェルジュに持ち帰る景品がある時はコンシェルジュアクティビティを起動
			Intent intent = new Intent( this, SpLottery10ConciergeActivity.class );
			startActivityForResult( intent, REQUEST_CODE_CONCIERGE );
		}else{
			// 表示するものがない時は終了
			setResult( Activity.RESULT_OK, new Intent( ));
			finish();
		}
	}
}
