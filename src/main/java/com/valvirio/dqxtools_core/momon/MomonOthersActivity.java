/*
 * Shows the screen that lists themes for the saved continent and opens the other screens reached
 * from it. onCreate loads the continent saved under the MOMON type, and createView either shows
 * the continent picker row or calls getThemeData. getThemeData fills m_ThemeDataList from the
 * bazaar-count API and posts updateThemeView, which rebuilds the theme table from that list. A
 * continent chosen in MomonContinentSelectActivity comes back through onActivityResult; a valid
 * one is saved under the same MOMON type and the themes are fetched again.
 */
package com.valvirio.dqxtools_core.momon;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;

import java.util.ArrayList;

import lib.Sys;

import main.ApiRequest;
import main.Data;
import main.Def;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 他カテゴリ画面
public class MomonOthersActivity extends ActivityBase
{
	/**
	 * Only the continent picker is started with this code; every other launch here passes 0, so
	 * only that result replaces m_ContinentData.
	 */
	private static final int REQUEST_CODE_CONTINENT = 2;

	static {
		ActivityBasea.a();
	}

	// テーマデータ
	private class ThemeData
	{
		public String m_Name;
		public int m_WelcomeTypeNo;
		public int m_Count;

		public void setData( JSONObject json )
		{
			// optInt and optString fall back to defaults for missing keys, so a row without "cnt"
			// gets a count of 0 and is later drawn disabled.
			m_WelcomeTypeNo = json.optInt( "welcomeTypeNo" );
			m_Name = json.optString( "name" );
			m_Count = json.optInt( "cnt" );
		}
	};

	// 選択中の大陸
	private Data.ContinentData m_ContinentData = null;

	// テーマデータリスト
	private ArrayList<ThemeData> m_ThemeDataList = new ArrayList<>();

	//---------------------------------------------------------------------------
	// 画面生成メイン
	//---------------------------------------------------------------------------
	private void createView()
	{
		findViewById( R.id.MainView ).setVisibility( View.VISIBLE );
		LinearLayout layoutSelectContinent = (LinearLayout)findViewById( R.id.LinearLayoutSelectContinent );
		// With no valid continent no request is made, and the theme table only gets its stripe
		// background until a continent is picked.
		if( !m_ContinentData.isVaild() ) {
			// 大陸未設定
			layoutSelectContinent.setVisibility( View.VISIBLE );
			LinearLayout layout = (LinearLayout)findViewById( R.id.LinearLayoutThemeTable );
			Util.setStripeBackground( layout, 0, true );
		} else {
			// テーマ一覧取得
			getThemeData();
		}
		LinearLayout layout = (LinearLayout)findViewById( R.id.LinearLayoutPCCategoryTable );
		Util.setStripeBackground( layout, 0, true );
		findViewById( R.id.MainView ).setVisibility( View.VISIBLE );
	}

	//---------------------------------------------------------------------------
	// テーマデータ取得
	//---------------------------------------------------------------------------
	public void getThemeData()
	{
		// The list is cleared before the request, so a failed call (err != 0) leaves it empty but
		// does not redraw, and the rows already on screen stay.
		m_ThemeDataList.clear();
		// The continent's m_Index is appended to the path, so index 3 requests
		// "/housing/bazaarcnt/3".
		m_Api.getHttps( "/housing/bazaarcnt/" + m_ContinentData.m_Index, false,
			new ApiRequest.OnApiJsonResult() {
				@Override
				public boolean onResult( int err, JSONObject json ) throws JSONException {
					// 取得結果
					if( err == 0 ) {
						// API成功
						JSONArray infoListJson = json.optJSONArray( "infoList" );
						// A success response without "infoList" yields no rows.
						for( int i = 0;infoListJson != null && i < infoListJson.length();++i ) {
							// ThemeDataList 追加
							JSONObject themeJson = infoListJson.getJSONObject( i );
							ThemeData themeData = new ThemeData();
							themeData.setData( themeJson );
							m_ThemeDataList.add( themeData );
						}
						// A Handler built with no arguments binds to the calling thread's Looper,
						// so updateThemeView runs on that thread after onResult has returned.
						Handler handler = new Handler();
						handler.post( new Runnable() {
							@Override
							public void run() {
								// テーマ一覧更新
								updateThemeView();
							}
						} );
					}
					// true is returned whether or not err is 0.
					return true;
				}
			}
		);
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );

		// Any RESULT_OK reaches the check below, so returning OK from a screen launched with code
		// 0 also re-saves the continent and fetches the themes again when the continent is valid.
		if( resultCode == RESULT_OK ) {
			Bundle bundle = ( data != null ? data.getExtras() : null );
			switch( requestCode ) {
			case REQUEST_CODE_CONTINENT:
				m_ContinentData = (Data.ContinentData)bundle.getSerializable( "mainland" );
				break;
			}
			if( m_ContinentData.isVaild() ) {
				// 大陸保存
				Sys.saveContinentDataPrv( m_ContinentData, Def.SaveContinentType.MOMON );
				// テーマ一覧取得
				getThemeData();
			}
		}
	}

	/********************************************************************************/
	// 各種イベント処理
	/********************************************************************************/
	//---------------------------------------------------------------------------
	// イベント：ゲストお気に入り
	//---------------------------------------------------------------------------
	public void onClickFavorites( View view )
	{
		// When setClicked(true) reports true the handler returns without launching anything;
		// otherwise setClicked(false) is called once startActivityForResult returns.
		if( setClicked( true ) ) {
			return;
		}
		startActivityForResult( new Intent( this, MomonBookmarkActivity.class ), 0 );
		setClicked( false );
	}

	//---------------------------------------------------------------------------
	// イベント：フレンド選択画面
	//---------------------------------------------------------------------------
	public void onClickFriends( View view )
	{
		if( setClicked( true ) ) {
			return;
		}
		Intent intent = new Intent( this, MomonPCListActivity.class );
		intent.putExtra( "mode", "friend" );
		startActivityForResult( intent, 0 );
		setClicked( false );
	}

	//---------------------------------------------------------------------------
	// イベント：大陸選択
	//---------------------------------------------------------------------------
	public void onClickSelectContinent( View view ) {
		if( setClicked( true ) ) {
			return;
		}
		Intent intent = new Intent( this, MomonContinentSelectActivity.class );
		intent.putExtra( "mode", "select" );
		// The current continent is passed as "mainland", the same key onActivityResult reads back.
		intent.putExtra( "mainland", m_ContinentData );
		startActivityForResult( intent, REQUEST_CODE_CONTINENT );
		setClicked( false );
	}

	//---------------------------------------------------------------------------
	// イベント：チームメンバー
	//---------------------------------------------------------------------------
	public void onClickTeamMembers( View view ) {
		if( setClicked( true ) ) {
			return;
		}
		Intent intent = new Intent( this, MomonPCListActivity.class );
		intent.putExtra( "mode", "team" );
		startActivityForResult( intent, 0 );
		setClicked( false );
	}

	//---------------------------------------------------------------------------
	// イベント：テーマクリック
	//---------------------------------------------------------------------------
	public void onClickTheme( View view )
	{
		if( setClicked( true ) ) {
			return;
		}
		// テーマクリック処理
		ThemeData tagData = (ThemeData)view.getTag();
		Intent intent = new Intent( this, MomonBazaarListActivity.class );
		// The bazaar list is opened for the current continent's index and the clicked theme's
		// welcome type number.
		intent.putExtra( "mode", "by_continent" );
		intent.putExtra( "continent_no", m_ContinentData.m_Index );
		intent.putExtra( "welcome_type", tagData.m_WelcomeTypeNo );
		startActivityForResult( intent, 0 );
		setClicked( false );
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// When RebootCheck reports true, none of the screen setup below runs.
		if( RebootCheck() ) {
			return;
		}

		// スライドメニュー有効範囲設定
		setSlideMenuEnabled( true );

		// Back可能
		setBackEnabled( true );

		// チュートリアルチェック
		openTutorial();

		// 画面構築
		setContentView( R.layout.activity_momon_others );
		// MainView stays hidden until createView makes it visible.
		findViewById( R.id.MainView ).setVisibility( View.GONE );
		// Loads from the same MOMON slot that onActivityResult saves to, so a picked continent is
		// restored on the next launch.
		m_ContinentData = Sys.loadContinentDataPrv( Def.SaveContinentType.MOMON );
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
		if( isRebootCheck() ) {
			return;
		}
	}

	/********************************************************************************/
	// テーマ一覧更新
	/********************************************************************************/
	public void updateThemeView()
	{
		LinearLayout layoutThemes = (LinearLayout)findViewById( R.id.LinearLayoutThemeTable );
		// The table is rebuilt from scratch on each call, so repeated fetches do not add duplicate
		// rows.
		layoutThemes.removeAllViews();

		// 大陸ボタン
		View layout = getLayoutInflater().inflate( R.layout.table_theme_continent, null );
		TextView textViewContinentName = (TextView)layout.findViewById( R.id.TextViewContinentName );
		textViewContinentName.setText( m_ContinentData.m_Name );
		layoutThemes.addView( layout );

		// テーマボタン
		for( int i = 0;i < m_ThemeDataList.size();++i ) {
			View table = getLayoutInflater().inflate( R.layout.table_theme_element, null );
			// Each row keeps its ThemeData as its tag so that onClickTheme can read the welcome
			// type.
			table.setTag( m_ThemeDataList.get( i ) );
			TextView textTitle = (TextView)table.findViewById( R.id.TextViewThemeName );
			textTitle.setText( m_ThemeDataList.get( i ).m_Name );
			TextView textNum = (TextView)table.findViewById( R.id.TextViewNum );
			ImageView imageViewArrow = (ImageView)table.findViewById( R.id.ImageViewArrow );
			int cnt = m_ThemeDataList.get( i ).m_Count;
			// The count is formatted into the momon068 string resource, so that string must take
			// one integer argument.
			textNum.setText( String.format( getString( R.string.momon068 ), cnt ) );
			Resources res = getResources();
			// A theme with no entries, for example cnt 0, gets a hidden arrow (INVISIBLE keeps its
			// space), greyed text and a disabled row. A disabled view does not deliver taps.
			if( cnt == 0 ) {
				imageViewArrow.setVisibility( View.INVISIBLE );
				textTitle.setTextColor( res.getColor( R.color.font_main_disable ) );
				textNum.setTextColor( res.getColor( R.color.font_main_disable ) );
				table.setEnabled( false );
			} else {
				imageViewArrow.setVisibility( View.VISIBLE );
				textTitle.setTextColor( res.getColor( R.color.font_main_enable ) );
				textNum.setTextColor( res.getColor( R.color.font_main_enable ) );
				table.setEnabled( true );
			}
			layoutThemes.addView( table );
		}
		// Striping is applied after every row is added, because removeAllViews dropped the earlier
		// rows and their backgrounds.
		Util.setStripeBackground( layoutThemes, 0, true );
	}
}
