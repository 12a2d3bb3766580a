/*
 * Debug login screen that posts an ID and password to the sample login endpoint and uses the reply
 * in one of two ways, chosen by the "mode" extra read in onCreate. In "relogin" mode it updates
 * the current save data's session for the matching character and closes. Otherwise it opens
 * CharaSelectActivity, and onActivityResult closes this screen whatever comes back. onDismiss
 * refreshes the shown server name and, in "login" mode with a server number below 4, opens
 * LoginActivity.
 */
package com.valvirio.dqxtools_core.debug;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.login.CharaSelectActivity;
import com.valvirio.dqxtools_core.login.LoginActivity;
import com.valvirio.dqxtools_core.login.LoginData;

import lib.Sys;

import main.ApiRequest;
import main.Data;
import main.GlobalData;
import main.SysData;

import org.json.JSONException;
import org.json.JSONObject;

public class DebugLoginActivity extends ActivityBase {
    boolean m_bNext = false;
	String m_Mode = "";
	
	/* (非 Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Ignores the request and result codes, so returning from CharaSelectActivity or
		// LoginActivity always closes this screen.
		finish();
	}

	public void onClickLogin(View view) {

		final String sqexid = ((EditText)findViewById(R.id.editText1)).getText().toString();
		final String sqexpw = ((EditText)findViewById(R.id.editText2)).getText().toString(); 
		
	    // The otp parameter is sent empty.
	    m_Api.postHttps("/login/samplelogin/", false, new ApiRequest.OnApiJsonResult(){
			@Override
			public boolean onResult(int resultCode, JSONObject json) throws JSONException {
				Sys.LogDebug("Happy","Login code = "+resultCode);
				
				if ( resultCode == 0)
				{
					LoginData logindata = new LoginData();
					logindata.setData(json);

					// Relogin copies the new IDs into the save whose m_webPcNo matches a returned
					// character, persists it and finishes; when no character matches, the screen
					// stays open.
					if ( m_Mode.equals("relogin") )
					{
						Data.SaveData save = GlobalData.inst().m_NowSaveData;

						for( LoginData.CharaData data : logindata.m_CharaList ){
							if ( data.m_WebPcNo.equals(save.m_webPcNo) ){
								save.m_sqexID = sqexid;
								save.m_cisUserID = logindata.m_CisUserID;
								save.m_sessionId = logindata.m_SessionID;

								GlobalData.inst().saveData(DebugLoginActivity.this, null);
								
								GlobalData.inst().m_SessionID = logindata.m_SessionID;
								finish();
							}
						}
					}else{
						Intent intent = new Intent(DebugLoginActivity.this, CharaSelectActivity.class);
						intent.putExtra("sqexID", sqexid);
						intent.putExtra("loginData", logindata);
						startActivityForResult(intent, 0);
					}
				}
				return true;
			}
		},
		"sqexid="+sqexid,
		"sqexpw="+sqexpw,
		"otp=");
    			
	}

	public void onClickLogin2(View view) {
		
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setSlideMenuEnabled(false);
		setBackEnabled(true);
		
		Bundle extras = getIntent().getExtras();
		// m_Mode decides both what onClickLogin does with a successful reply and whether onDismiss
		// opens LoginActivity.
		m_Mode = extras.getString("mode");

		setContentView(R.layout.activity_debug_login);

		((TextView)findViewById(R.id.TextView01)).setText("接続先："+SysData.m_ServerName);
		((TextView)findViewById(R.id.textView3)).setText("接続先："+SysData.m_ServerName);
		((TextView)findViewById(R.id.textView3)).setTypeface( Typeface.create("Droid Sans",Typeface.NORMAL) );
		
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		((TextView)findViewById(R.id.textView3)).setText("接続先："+SysData.m_ServerName);
		Toast.makeText(this, "接続先："+SysData.m_ServerName, Toast.LENGTH_LONG).show();

		// NO_HISTORY keeps LoginActivity off the back stack; its result, like any other, finishes
		// this screen through onActivityResult.
		if ( SysData.m_ServerNo < 4 && m_Mode.equals("login") ){
			// ログインモードではログイン画面を開く
			Intent intent = new Intent(this, LoginActivity.class);

			intent.putExtra("mode", m_Mode);

			// 履歴に残さない
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			
			startActivityForResult(intent, 0);
		}

	}

}
