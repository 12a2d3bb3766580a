/*
 * Runs a WebView login page and reads the server's reply through a JavaScript bridge. createView
 * loads the login URL with cookies and cache cleared; when a relogin character is given, the URL
 * comes from that character's server. After each page finishes loading, FlowerWebViewClient hands
 * the page text to WebViewLogger.log, which parses a JSON reply into m_LoginData. In "login" mode
 * a successful reply opens CharaSelectActivity, and returning from it rebuilds the view; in
 * "relogin" mode reloginCheck matches the saved character and selects it again through m_Api.
 * Bridge calls arrive off the UI thread, so UI work in them is posted through m_Handler.
 */
package com.valvirio.dqxtools_core.login;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.debug.DebugLoginActivity;
import com.valvirio.dqxtools_core.dialog.ErrorDialog;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;
import com.valvirio.dqxtools_core.title.TitleActivity;

import lib.Sys;

import main.ApiRequest;
import main.Data;
import main.Def;
import main.GlobalData;
import main.SysData;
import main.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends ActivityBase {

	/**
	 * Bridge object that page scripts reach as window.webViewLogger; its methods receive strings
	 * pushed in by the javascript: URLs loaded in FlowerWebViewClient.
	 */
	class WebViewLogger {

		public void getid(String id) {
			Sys.LogDebug("LOGIN","getId = " + id);
			// A null or empty field value keeps the ID captured earlier, so reading a blank form
			// on a later page does not wipe it.
			if (id!=null && id.length() > 0){
				m_SqexID = id;
			}
		}

		/**
		 * Receives either a page's full HTML or, on the secure-login page, the text of its pre
		 * element; only text that parses with result code 0 updates the login data.
		 */
		public void log(final String result) {
			Sys.LogDebug("JSON", "login = " + result);

			// Text containing "Temporarily" past its first character is treated as the server-busy
			// page and reported as error 101001.
			if (result.indexOf("Temporarily") > 0) {
				// Posted because dialogs must be created on the UI thread, not the bridge thread.
				m_Handler.post(new Runnable() {
					@Override
					public void run() {
						new ErrorDialog(LoginActivity.this, 101001).show();	// 混み合ってるぜゴルァ
					}
				});
			} else {

				try {
					// Any JSONException raised while reading the reply lands in the catch branch
					// below, which treats the text as an ordinary page and only toggles the token
					// box.
					final int resultCode = Util.getResultCode(result);

					if (resultCode == 0) {

						m_LoginData.setData(new JSONObject(result));

						// アカウント種別が 1 で無ければユーザーIDは保存しない( ワンタイムユーザー等 )
						if (!m_LoginData.isSQEXAccount()) {
							m_SqexID = "";
						}

						// reloginCheck shows dialogs and starts activities, so it is posted to the
						// UI thread.
						if (m_Mode.equals("relogin")) {
							m_Handler.post(new Runnable() {
								@Override
								public void run() {
									reloginCheck();
								}
							});
						} else {
							// The ID and the parsed data travel as extras, which is why LoginData
							// and CharaData are Serializable; the result of this activity comes
							// back to onActivityResult, which rebuilds the login view.
							Intent intent = new Intent(LoginActivity.this,
									CharaSelectActivity.class);
							intent.putExtra("sqexID", m_SqexID);
							intent.putExtra("loginData", m_LoginData);
							startActivityForResult(intent, 0);
						}

					} else {
						// Non-zero result codes go to m_Api's error handling instead of continuing
						// the login.
						m_Api.callError(resultCode);
					}

				} catch (JSONException e) {

					m_Handler.post(new Runnable() {
						@Override
						public void run() {
							// The one-time-password area is shown only when the page contains
							// TOKEN_DISP_TAG past its first character; any other non-JSON page
							// hides it.
							View tokenBox = findViewById(R.id.LinearLayoutToken);
							if ( tokenBox != null ){
								if( result.indexOf(TOKEN_DISP_TAG) > 0 ){
									tokenBox.setVisibility(View.VISIBLE);
								}else{
									tokenBox.setVisibility(ActivityBasea.C);
								}
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Reads the ID field as each page starts, sends every finished page to WebViewLogger.log,
	 * fills in the ID for a relogin, and for the secure-login reply sends only its pre block.
	 */
	class FlowerWebViewClient extends WebViewClient {

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any certificate error cancels the load instead of proceeding.
			handler.cancel();
		}

		@Override
		public void onPageStarted (WebView view, String url, Bitmap favicon)	//ページを読み始めた最初の時
		{
			view.loadUrl("javascript:window.webViewLogger.getid(document.forms[0].sqexid.value);");
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			
			Sys.LogDebug("webURL",url);

			//ページ読み終わった時

			findViewById(R.id.progressBar1).setVisibility(ActivityBasea.C);
			// Each finished page replaces the progress bar with the WebView.
			findViewById(R.id.webView1).setVisibility(View.VISIBLE);

            // Every page's HTML goes to log(), which decides from the content whether it is a JSON
            // reply, the busy page or a form page.
            view.loadUrl("javascript:window.webViewLogger.log(document.documentElement.innerHTML);");

				// JSONObject.quote turns the saved ID into a quoted, escaped JavaScript string
				// literal, so characters in the ID cannot break the injected script.
				if (m_Mode.equals("relogin") && m_ReloginChara != null) {
					view.loadUrl("javascript:document.forms[0].sqexid.value=" + JSONObject.quote(m_ReloginChara.m_sqexID) + ";");
				}

			// On the secure-login endpoint the reply sits inside a pre element; that text alone is
			// passed to log() for parsing, and the WebView is hidden so the raw reply is not
			// displayed.
			if (url.indexOf("capi/login/securelogin/") > 0) {
				view.loadUrl("javascript:window.webViewLogger.log(document.getElementsByTagName('pre')[0].innerHTML);");
				WebView web = (WebView) findViewById(R.id.webView1);
				web.setVisibility(View.INVISIBLE);
			}
		}
	}

	static {
		ActivityBasea.a();
	}

	/**
	 * Marker that, found in a non-JSON page, turns on the token input area.
	 */
	private static final String TOKEN_DISP_TAG = "<div id=\"dragon_quest_x_otp_app_enable\"></div>";
	
	private Handler m_Handler;
	/**
	 * ID captured from the login form; blanked after login for accounts other than type 1, then
	 * passed to character selection or copied into the relogin character.
	 */
	private String m_SqexID;
	private LoginData m_LoginData;
	/**
	 * "login" or "relogin", taken from the mode extra; onCreate defaults it to "login".
	 */
	private String m_Mode;
	/**
	 * Character being logged back in, from the chara extra; null for a normal login.
	 */
	private Data.SaveData m_ReloginChara;

	public LoginActivity() {
		m_Handler = new Handler();
		m_SqexID = "";
		m_LoginData = new LoginData();
	}

	/**
	 * Builds the whole screen on each call, both from onCreate and after returning from another
	 * activity.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	private void createView() {
		
		String url = SysData.m_login;
		
		// Switches the server selection only long enough to read the login URL for the relogin
		// character's server type, then restores the previous server number so SysData's global
		// selection is unchanged.
		if ( m_ReloginChara != null ){
			// 再ログインサーバ選択
			int savedSvNo = SysData.m_ServerNo;
			SysData.selectServer(m_ReloginChara.m_serverType);
			url = SysData.m_login;
			SysData.selectServer(savedSvNo);
		}
		
        setContentView(R.layout.activity_login);
        
        // Removing cookies and clearing the cache means each load of the login page starts without
        // an earlier session.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        if (cookieManager != null) {
            cookieManager.removeAllCookie();
        }
        
        WebView web = (WebView) findViewById( R.id.webView1 );
        web.clearCache(true);
        WebSettings settings = web.getSettings();
        settings.setJavaScriptEnabled( true );
        // The name must match window.webViewLogger in the injected scripts.
        web.addJavascriptInterface(new WebViewLogger(), "webViewLogger");
        web.setWebViewClient(new FlowerWebViewClient());
        web.loadUrl(url);

        TextView loginUrlTxt = (TextView)findViewById( R.id.TextViewTokenTutorial );
        loginUrlTxt.getPaint().setUnderlineText(true);
        loginUrlTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!setClicked(true)) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("http://www.vendor.example/account/otp/token.html"));
					startActivity(intent);
				}
			}
		});
        
        TextView birthdayForgetTxt = (TextView)findViewById( R.id.TextViewBirthdayForget );
        birthdayForgetTxt.getPaint().setUnderlineText(true);
        birthdayForgetTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!setClicked(true)) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("http://support.vendor.example/faqarticle.php?kid=70118&id=7901&la=0"));
					startActivity(intent);
				}
			}
		});
        
        
        // The token area starts hidden; log() shows it only for pages carrying TOKEN_DISP_TAG.
        findViewById( R.id.LinearLayoutToken ).setVisibility(View.GONE);
	}

	/**
	 * Selects the character again with the new session and requests master data without waiting on
	 * its result; the activity finishes only when the character details load with code 0, so any
	 * failure leaves it open.
	 */
	private void relogin(Data.SaveData chara) {
		m_Api.selectCharacter(chara, true, new ApiRequest.OnApiResult() {

			@Override
			public void onResult(int errorCode) {
				if (errorCode == 0 && m_Api != null) {
					// マスターデータ更新
					m_Api.getMaster(new ApiRequest.OnApiResult() {

						@Override
						public void onResult(int errorCode) {
						}
					});

					m_Api.getCharacterDetail(new ApiRequest.OnApiResult() {

						@Override
						public void onResult(int errorCode) {
							if (errorCode == 0) {
								finish();
							}
						}
					}, false);
				}
			}
		});
	}

	/**
	 * Looks for the relogin character's webPcNo among the characters in the fresh reply. If it is
	 * found and some user ID exists, the new IDs and session are copied into the saved character,
	 * GlobalData is saved and relogin runs; with neither ID it returns to the title screen. A
	 * missing character brings up a dialog that restarts this screen with the same extras, and a
	 * null relogin character brings up one that finishes with RESULT_OK.
	 */
	private void reloginCheck() {

		if (m_ReloginChara != null) {
			boolean isFound = false;
			for (LoginData.CharaData chara : m_LoginData.m_CharaList) {
				if (chara.m_WebPcNo.equals(m_ReloginChara.m_webPcNo)) {
				    isFound = true;
					Data.SaveData saveChara = GlobalData.inst().getData(m_ReloginChara.m_webPcNo);
					if ( m_SqexID.equals("") && m_LoginData.m_CisUserID.equals("") ){
						// 引数のIDが無い
						// => タイトルからもう一度チャレンジして下さい
				    	Intent i = new Intent(LoginActivity.this, TitleActivity.class);
				    	i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				        LoginActivity.this.startActivity(i);
				    	finish();
				    }else{
				    	saveChara.m_sqexID = m_SqexID;
				    	saveChara.m_cisUserID = m_LoginData.m_CisUserID;
				    	saveChara.m_sessionId = m_LoginData.m_SessionID;
						GlobalData.inst().saveData(LoginActivity.this, null);
						relogin(saveChara);
					}
					// Stops at the first character whose webPcNo matches.
					break;
				}
			}
			if (!isFound) {
                // 現在ログイン中のキャラがログイン対象に見つからない
				new RoxanneDialog.Builder(this).setEmotion(RoxanneDialog.Emotion.SAD).setMessage(getString(R.string.login100, m_ReloginChara.m_characterName)).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						LoginActivity.this.finish();
						Intent i = new Intent(LoginActivity.this, LoginActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | 
								Intent.FLAG_ACTIVITY_CLEAR_TOP);
						i.putExtra("mode", m_Mode);
						i.putExtra("chara", m_ReloginChara);
						LoginActivity.this.startActivity(i);
					}
				}).show();
			}

		} else {
			new RoxanneDialog.Builder(this).setEmotion(RoxanneDialog.Emotion.SAD).setMessage(getString(R.string.login107)).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					LoginActivity.this.setResult(RESULT_OK );
					LoginActivity.this.finish();
				}
			}).show();
		}
	}

	/**
	 * Every return, whether from character selection or the debug login and whatever its result,
	 * rebuilds the screen, so the login page reloads with cookies cleared.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		createView();
	}

	/**
	 * Opens the token app through its URL scheme; if nothing handles it, startActivity throws and
	 * the store page is tried instead, and if that also fails the click lock is released so the
	 * button works again.
	 */
	public void onClickSoftwareToken(View v) {

          if (!setClicked(true)) {
        	  try {
        		  Intent intent = new Intent();
                  intent.setAction(Intent.ACTION_VIEW);
                  intent.setData(Uri.parse("sqextoken://appviewotp"));
                  startActivity(intent);
			} catch (Exception e) {
				  Sys.LogDebug("DBG", "対象のアプリがありません");
				  Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.valvirio_software_token"));
                  try {
                	  startActivity(intent);
    			} catch (Exception e2) {
    				setClicked(false);
    				e.printStackTrace();
			  }
			}
          }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if ( RebootCheck() == false ) {
		    setBackEnabled(true);
            setSlideMenuEnabled(false);
		    m_IsBonusCheckEnable = false;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                m_Mode = extras.getString("mode");
                m_ReloginChara = (Data.SaveData) extras.getSerializable("chara");
            }

            if (m_Mode == null) {
                m_Mode = "login";
            }
            
			// ログイン画面
			createView();
            
        }
	}

	/**
	 * The clients are detached and the WebView destroyed before the base class tears down.
	 */
	@Override
	protected void onDestroy() {
		WebView web = (WebView) findViewById( R.id.webView1 );
		if( web != null ){
			web.stopLoading();
			web.setWebViewClient(null);
			web.setWebChromeClient(null);
			web.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Acts only when Sys.isDebug() is true: server numbers 4 and above open DebugLoginActivity
	 * without keeping it in history, and lower numbers get the form filled with the debug account
	 * and a fixed birth date.
	 */
	@Override
	public void onDismiss(DialogInterface arg0) {
		if ( Sys.isDebug() ){
			Toast.makeText( this,"接続先：" + SysData.m_ServerName, Toast.LENGTH_LONG ).show();
			
			if( SysData.m_ServerNo >= 4 ){
				Intent intent = new Intent(LoginActivity.this, DebugLoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.putExtra("mode", m_Mode);
				startActivityForResult(intent, 0);
			} else {
				WebView web = (WebView) findViewById( R.id.webView1 );
		        web.loadUrl("javascript:document.forms[0].sqexid.value='" + Def.DEBUG_ID + "';");
		        web.loadUrl("javascript:document.forms[0].password.value='" + Def.DEBUG_PASS + "';");
		        web.loadUrl("javascript:document.forms[0].birthYear.value='1900';");
		        web.loadUrl("javascript:document.forms[0].birthMonth.value='1';");
		        web.loadUrl("javascript:document.forms[0].birthDay.value='1';");
			}
		}
	}

    @Override
    protected void onResume()
    {
        super.onResume();
        if ( isRebootCheck() == false ) { // タイトルフラグチェック
        }
    }

    /**
     * Parses a JSON string into m_LoginData, replacing its character list; malformed text throws
     * JSONException.
     */
    void setCharaData(String key) throws JSONException {
		JSONObject json = new JSONObject(key);

		m_LoginData.setData(json);
	}
    
}
