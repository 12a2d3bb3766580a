/*
 * Shows the coin-uniting screen and then hands off to PresentActivity. onCreate reads the present
 * list, the integration data and the top-menu flag from the intent extras. If the integration data
 * is already marked as united, it forwards straight to the present screen. Otherwise it shows the
 * iOS, Android and total coin counts. Tapping the button calls the unite endpoint, and on success
 * a dialog's OK button forwards the same extras to PresentActivity.
 */
package com.valvirio.dqxtools_core.title;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;

import java.util.ArrayList;

import main.ApiRequest;
import main.Data;
import main.GlobalData;
import main.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegrationActivity extends ActivityBase {
	/**
	 * 特典情報
	 */
	protected ArrayList<Data.PresentData> m_PresentList;
	/**
	 * 連携情報
	 */
	protected Data.IntegrationData m_IntegrationData;
	/**
	 * 特典画面からTopMenuに戻るかを判断するフラグ
	 */
	protected boolean m_IsTopMenu = false;

	static {
		ActivityBasea.a();
	}

	/**
	 * 画面の状態を設定する。
	 * 
	 */
	protected void createView() {

		//文言作成
		String desc = getString( R.string.integration002,
				Util.convertToNumberFormat( m_IntegrationData.m_iOSCoin ),
				Util.convertToNumberFormat( m_IntegrationData.m_AndroidCoin ),
				Util.convertToNumberFormat( m_IntegrationData.m_SumCoin ) );

		// This must run after setContentView, because findViewById looks the view up in the
		// inflated layout.
		TextView textView = (TextView)findViewById( R.id.TextViewDesc );
		textView.setText( desc );
	}

	/**
	 * 特典画面に遷移する
	 * 
	 */
	protected void changePresentActivity() {

		Intent intent = new Intent( this, PresentActivity.class );

		// NO_HISTORY keeps the present screen off the back stack once the user leaves it, and
		// finish() removes this screen, so Back returns to neither.
		intent.setFlags( Intent.FLAG_ACTIVITY_NO_HISTORY );
		// Both values are passed on under the same keys that PresentActivity reads in its own
		// onCreate.
		intent.putExtra( "present", m_PresentList );
		intent.putExtra( "isTopMenu", m_IsTopMenu );

		startActivityForResult( intent, 0 );
		finish();
	}

	/**
	 * コインを連携し、完了後に特典画面に遷移する
	 */
	public void onClickIntegration( View view ) {

		// A true return from setClicked( true ) ends the handler before any request is sent.
		if( setClicked( true ) ) return;

		m_Api.getHttps( "/purchase/unitecoin/", false, new ApiRequest.OnApiJsonResult() {
			public boolean onResult( int result, JSONObject json ) throws JSONException {

				// Only a zero result stores the JSON, refreshes the header and shows the dialog;
				// any other result returns true with no transition.
				if( result == 0 ) {
					//成功
					GlobalData.inst().setPurchaseJson( json );
					updateHeader();

					//ポップアップ
					String message = getString( R.string.integration100 );
					new RoxanneDialog.Builder( IntegrationActivity.this )
							.setMessage( message )
							.setEmotion( RoxanneDialog.Emotion.GUIDE )
							.setPositiveButton( R.string.dialog_ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick( DialogInterface arg0, int arg1 ) {
											// The transition waits for OK, so the success message
											// stays visible until the user dismisses it.
											changePresentActivity();
										}
									} )
							.show();
				}

				return true;
			}
		} );
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		// When RebootCheck() returns true, all of the setup below is skipped.
		if( RebootCheck() ) {
			return;
		}

		setBackEnabled( true );
		setDispHeaderGem( true );
		setSlideMenuEnabled( false );

		Bundle extras = getIntent().getExtras();
		if( extras != null ) {
			m_PresentList = (ArrayList<Data.PresentData>)extras.getSerializable( "present" );
			m_IntegrationData = (Data.IntegrationData)extras.getSerializable( "integration" );
			m_IsTopMenu = extras.getBoolean( "isTopMenu" );
		}

		// When coins are already united, no layout is inflated and the screen leaves immediately.
		if( m_IntegrationData.m_IsUnite ) {
			//連携済みの場合、特典に遷移
			changePresentActivity();
		} else {
			setContentView( R.layout.activity_integration );
			updateHeader();
			createView();
		}
	}
}
