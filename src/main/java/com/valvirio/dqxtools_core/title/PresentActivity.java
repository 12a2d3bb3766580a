/*
 * Lists the pending presents and claims them all with one request before moving to MenuActivity.
 * onCreate reads the present list and the top-menu flag from the intent extras and goes straight
 * to the menu when the list is null or empty. Otherwise createView builds one striped table row
 * per present. Tapping the take button calls the receive-all endpoint, and on success a dialog
 * reports the received count. Its OK button then calls changeMenuActivity, which chooses the
 * intent flags from m_IsTopMenu.
 */
package com.valvirio.dqxtools_core.title;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;
import com.valvirio.dqxtools_core.menu.MenuActivity;

import java.util.ArrayList;

import main.ApiRequest;
import main.Data;
import main.GlobalData;
import main.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class PresentActivity extends ActivityBase {
	/**
	 * 特典情報
	 */
	protected ArrayList<Data.PresentData> m_PresentList;
	/**
	 * 特典画面からTopMenuに戻るかを判断するフラグ
	 */
	protected boolean m_IsTopMenu = false;

	static {
		ActivityBasea.a();
	}

	/**
	 * Inflates one row layout per present, fills the text and the coin label, and appends the row
	 * to the given table.
	 */
	protected void addTable( TableLayout tableLayout, Data.PresentData data ) {

		//テーブル作成
		LayoutInflater inflater = getLayoutInflater();
		View tableRow = inflater.inflate( R.layout.table_present_item, null );

		//各種情報設定
		TextView textView = (TextView)tableRow.findViewById( R.id.textView1 );
		textView.setText( data.m_Text );

		textView = (TextView)tableRow.findViewById( R.id.textView2 );
		// The label is the coin count joined to a fixed suffix, so an m_Coin of 50 shows as
		// "50ジェムプレゼント".
		textView.setText( data.m_Coin + "ジェムプレゼント" );

		tableLayout.addView( tableRow );
	}

	/**
	 * 画面の状態を設定する。
	 * 
	 */
	protected void createView() {

		TableLayout tableLayout = (TableLayout)findViewById( R.id.TableLayout1 );
		// Earlier rows are cleared first, so calling createView again rebuilds the table instead
		// of duplicating it.
		tableLayout.removeAllViews();
		
		for( Data.PresentData data : m_PresentList ) {
			addTable( tableLayout, data );
		}
		
		//奇数偶数の背景設定
		Util.setStripeBackground( tableLayout );
	}

	/**
	 * メニュー画面に遷移する
	 * 
	 */
	protected void changeMenuActivity() {
		Intent intent = new Intent( this, MenuActivity.class );
		// When m_IsTopMenu is false, CLEAR_TOP with SINGLE_TOP reuses an existing MenuActivity in
		// the task and drops the screens above it. When it is true, the intent carries neither
		// flag.
		if( !m_IsTopMenu ) {
			intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
			intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
		}
		startActivityForResult( intent, 0 );
		finish();
	}

	/**
	 * 特典を一括で受け取り、完了後にメニュー画面に遷移する
	 */
	public void onClickTake( View view ) {

		// A true return from setClicked( true ) ends the handler before any request is sent.
		if( setClicked( true ) ) return;

		m_Api.getHttps( "/incentive/loginbonus/receiveAll/", false, new ApiRequest.OnApiJsonResult() {
			public boolean onResult( int result, JSONObject json ) throws JSONException {

				if( result == 0 ) {
					//成功
					GlobalData.inst().setPurchaseJson( json );
					updateHeader();

					//ポップアップ
					String message;
					RoxanneDialog.Emotion emotion;
					// optInt yields 0 when the key is absent, so a missing count takes the SAD
					// branch; a count of 120 fills present105 with 120 and uses GUIDE.
					int coinReceived = json.optInt( "coinReceived" );
					if( coinReceived > 0 ) {
						message = getString( R.string.present105, coinReceived );
						emotion = RoxanneDialog.Emotion.GUIDE;
					} else {
						message = getString( R.string.present106 );
						emotion = RoxanneDialog.Emotion.SAD;
					}
					new RoxanneDialog.Builder( PresentActivity.this )
							.setMessage( message )
							.setEmotion( emotion )
							.setPositiveButton( R.string.dialog_ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick( DialogInterface arg0, int arg1 ) {
											changeMenuActivity();
										}
									} )
							.show();
				}

				// True is returned for every result, whether or not a dialog was shown.
				return true;
			}
		} );
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		if( RebootCheck() ) {
			return;
		}

		setBackEnabled( true );
		setDispHeaderGem( true );
		setSlideMenuEnabled( false );

		Bundle extras = getIntent().getExtras();
		if( extras != null ) {
			m_PresentList = (ArrayList<Data.PresentData>)extras.getSerializable( "present" );
			m_IsTopMenu = extras.getBoolean( "isTopMenu" );
		}

		//特典情報が無い場合はメニューに遷移
		if( m_PresentList == null || m_PresentList.size() == 0 ) {
			// The return stops createView from iterating a null or empty list.
			changeMenuActivity();
			return;
		}

		setContentView( R.layout.activity_present );
		updateHeader();
		createView();

	}
}
