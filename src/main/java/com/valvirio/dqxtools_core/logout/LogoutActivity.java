/*
 * Logs the user out of every session through the API and then returns to the character selection
 * screen. onCreate returns early when RebootCheck reports true, so the layout is set up only
 * otherwise. A logout tap goes through setClicked to block repeats, sends the request, and then
 * navigates from the result callback.
 */
package com.valvirio.dqxtools_core.logout;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.login.LoginCharaSelectActivity;

import java.util.ArrayList;

import main.ApiRequest;
import main.Data;
import main.GlobalData;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutActivity  extends ActivityBase {

	protected boolean				m_IsTopMenu				= false;
	protected ArrayList<Data.PresentData>	m_PresentList;
	protected Data.IntegrationData		m_IntegrationData;

	// クラスの初期化処理
	static {
		ActivityBasea.a();
	}
			
	/**
	 * 
	 * コンストラクタ
	 * 
	 */
	public LogoutActivity() {
	}
	
	/**
	 * 
	 * 表示系の生成処理はこの中で。
	 * 
	 */	
	protected void createView() {

	}
	
	//View v <= このやり取りが必要な場合はメソッドの引数が必要
	public void onClickLogout(View v) {

		// The request is sent only when setClicked(true) returns false, so later taps while this
		// is pending do nothing.
		if(!setClicked(true)){

			m_Api.getHttps("/login/logoutall/",
			false,
			new ApiRequest.OnApiJsonResult() {
				@Override
				public boolean onResult(final int result,final JSONObject content) throws JSONException{
					// The result code is stored and navigation follows whatever the code is, so
					// the user leaves this screen even when the request fails.
					GlobalData.inst().m_LogoutCode = result;
					returnLoginCharaSelectActivity();				
					return false;
				}
			});
		}
	}	
	
	
	/**
	 * 
	 * onCreate
	 * 
	 */	
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 再起動チェック
		if(RebootCheck()) return;
		
		setBackEnabled(true);
		
		setContentView(R.layout.activity_logout);

		
		//*************************************************************************************************
		//
		// 最後に
		//
		//*************************************************************************************************
		
		// 表示系のパーツの生成
		createView();
	}
	
	/**
	 * [キャラクター選択画面]へ遷移
	 */
	protected void returnLoginCharaSelectActivity() {
		Intent intent = new Intent(this, LoginCharaSelectActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// CLEAR_TOP with SINGLE_TOP reuses an existing character selection screen and removes the
		// activities above it; finish then closes this screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();

	}

	
}
