/*
 * Posts the caller's link to Facebook and reports the outcome through the activity result.
 * onCreate reads the id and alternate extras, shows a spinner and builds a UiLifecycleHelper. The
 * first onResume shares at once if a session is already open, or otherwise starts a login. Later
 * resumes choose between sharing and closing. Sharing uses the native share dialog when it can be
 * presented, and falls back to a web feed dialog otherwise. The outcome handlers successFacebook,
 * closeFacebook and cancelFacebook each dismiss the spinner, set RESULT_OK with isOk and isAuthOk
 * flags, and finish.
 */
package com.valvirio.dqxtools_core.facebook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.LoginButton;
import com.facebook.widget.WebDialog;
import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;

import lib.Sys;

import main.Def;
import main.Util;

//-----------------------------------------
/**
* FACEBOOK投稿画面
*/
//-----------------------------------------
public class FacebookActivity extends ActivityBase {

	/** 初回表示 */
	private boolean					m_IsFirstDisplay = true;
	/** 認証済みかどうか */
	private boolean					m_IsAuthOk = false;
	/** ID */
	private String					m_Id;
	/** Alternate */
	private String					m_Alternate;

	/**
	 * Replaced on each createSpinner call and set to null by dismissSpinner, which every outcome
	 * handler and onDestroy call.
	 */
	private ProgressDialog			m_Spinner;								//スピナー用
	/**
	 * Created in onCreate and passed every lifecycle call plus onActivityResult, so the session
	 * and any pending native dialog call follow this activity's lifecycle.
	 */
	private UiLifecycleHelper		uiHelper;

	static {
		ActivityBasea.a();
	}

	//---------
	// 通信中スピナー表示＋戻るキークリック
	private void createSpinner( String message ) {
		// A spinner that is still showing is dismissed before its reference is replaced, so the
		// old dialog is not left on screen.
		if (m_Spinner != null && m_Spinner.isShowing()) {
			m_Spinner.dismiss();
		}
		m_Spinner = new ProgressDialog(this);
		m_Spinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_Spinner.setMessage(message);
		// A back-key cancel only hides the dialog; it does not finish the activity or stop the
		// Facebook flow.
		m_Spinner.setOnCancelListener( new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog){
				if (m_Spinner.isShowing()) {
					m_Spinner.dismiss();
				}
			}
		});
		m_Spinner.show();
	}
	//---------
	// スピナー破棄
	private void dismissSpinner() {
		// The reference is cleared only while the dialog is showing, so a spinner already hidden
		// by a back-key cancel keeps its reference.
		if (m_Spinner != null && m_Spinner.isShowing()) {
			m_Spinner.dismiss();
			m_Spinner = null;
		}
	}

	
	
	//-----------------------------------------------------------------------
	//  共有ダイアログ
	private void share(){
		// FacebookDialogクラスが存在する時は、そちらを使う。
		Session session = Session.getActiveSession();
		// Without an open session nothing is shared, and the activity finishes through
		// cancelFacebook(true).
		if ( session != null && session.isOpened() ) {
			if ( FacebookDialog.canPresentShareDialog(
					getApplicationContext(), 
					FacebookDialog.ShareDialogFeature.SHARE_DIALOG ) ) {
				try {
					FacebookDialog shareDialog = 
							new FacebookDialog.ShareDialogBuilder(this)
								.setLink(m_Alternate)
								.build();
					// The pending call is handed to uiHelper so that the native dialog's result,
					// delivered to onActivityResult, is matched back to this dialog.
					uiHelper.trackPendingDialogCall(shareDialog.present());
				} catch ( com.facebook.FacebookException e ) {
					showToast("Facebook Error!!!");
					cancelFacebook(true);
				}
			} else {	//FacebookDialogクラスがない場合はWebDialogを使う。
				// The web feed dialog is used when the native share dialog cannot be presented.
				publishFeedDialog();
			}
		} else {
			cancelFacebook(true);
		}
	}

	//---------
	// 投稿成功
	protected void successFacebook( String id ) {
		dismissSpinner();
		Intent intent = new Intent();
		intent.putExtra("isAuthOk",true);
		intent.putExtra("isOk",true);
		// The caller's id extra is returned unchanged, and createId carries the post id reported
		// by Facebook.
		intent.putExtra("id",m_Id);
		intent.putExtra("createId",id);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	//---------
	// 投稿閉じる
	protected void closeFacebook( boolean authOk ) {
		dismissSpinner();
		Intent intent = new Intent();
		intent.putExtra("isAuthOk",authOk);
		intent.putExtra("isOk",false);
		// closeFacebook and cancelFacebook differ only in isCancel. All three outcome handlers
		// return RESULT_OK, so callers must read isOk and isCancel rather than the result code.
		intent.putExtra("isCancel",false);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	//---------
	// 投稿キャンセル
	protected void cancelFacebook( boolean authOk ) {
		dismissSpinner();
		Intent intent = new Intent();
		intent.putExtra("isAuthOk",authOk);
		intent.putExtra("isOk",false);
		intent.putExtra("isCancel",true);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onActivityResult( final int requestCode, final int resultCode, final Intent extra ) {
		super.onActivityResult(requestCode, resultCode, extra);
		uiHelper.onActivityResult(
			requestCode, resultCode, extra, new FacebookDialog.Callback() {
				@Override
				public void onComplete( FacebookDialog.PendingCall pendingCall, Bundle data ) {
					// For a completed native dialog, a null or "cancel" gesture counts as a cancel
					// and any other gesture counts as a post. A dialog that did not report
					// completion closes with isAuthOk true.
					if ( FacebookDialog.getNativeDialogDidComplete(data) ) {
						// データあり
						if ( FacebookDialog.getNativeDialogCompletionGesture(data) ==null
						||   "cancel".equals(FacebookDialog.getNativeDialogCompletionGesture(data)) ) {
							//キャンセル
							showToast("Facebook Cancel!!!");
							cancelFacebook(true);
						} else {
							showToast("Facebook Success!!!");
							String id = FacebookDialog.getNativeDialogPostId(data);
							successFacebook(id);
						}
					} else {
						// データなし
						closeFacebook(true);
					}
				}

				@Override
				public void onError( FacebookDialog.PendingCall pendingCall, Exception error, Bundle data ) {
					// Native dialog errors close with isAuthOk false.
					showToast(error.getMessage());
					closeFacebook(false);
				}
			}
		);
	}

	//============================================
	// 標準関数
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		
		// Outside dev mode the release application id is set before the session helper is created
		// below.
		if ( Def.DEV_MODE == false ) {
			// 本番はリリースアプリID
			Settings.setApplicationId(Util.getReconstString(getString(R.string.app_id)));
		}
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// 全ての変数を初期化
		this.m_IsFirstDisplay = true;
		this.m_IsAuthOk = false;
		
		// The id and alternate extras are read here; alternate becomes the shared link in both the
		// native and web share paths.
		Bundle extras = getIntent().getExtras();
		m_Id = extras.getString("id");
		m_Alternate = extras.getString("alternate");
		
		// スピナー表示
		createSpinner(getString(R.string.doraquenews012));
		
		// The status callback only logs. The decision to share or close is made in onResume.
		uiHelper = new UiLifecycleHelper(
			this ,
			new Session.StatusCallback() {
				@Override
				public void call( Session session, SessionState state, Exception exception ) {
					Sys.LogDebug("facebook", "SessionState : " + state );
				}
			}
		);
		uiHelper.onCreate(savedInstanceState);

	}
	
	@Override
	public void onSaveInstanceState( Bundle outState ) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		uiHelper.onResume();
		// uiHelper.onResume runs before the reboot check, so the session helper is resumed even
		// when the rest of this method is skipped.
		if ( this.isRebootCheck() ) return;
		
		//最初の読み込み
		if ( this.m_IsFirstDisplay ) {
			this.m_IsFirstDisplay = false;
			
			Session session = Session.getActiveSession();
			if ( session != null && session.isOpened() ) {	//既にログイン済みの場合はそのまま共有させる。アカウント選択ダイアログを表示しない。
				//認証OK状態にする。
				m_IsAuthOk = true;
				//共有ダイアログを表示する。
				share();
			} else {
				//ログインを開始する。
				LoginButton loginButton = new LoginButton(this);
				loginButton.setPublishPermissions("publish_actions");
				loginButton.loginStart( findViewById(R.id.action_start_oauth) );
			}
		} else if ( m_IsAuthOk == false ) {		//アカウント選択ダイアログがキャンセルされた場合
			//セッションの確認
			Session session = Session.getActiveSession();
			if ( session != null && session.isOpened() ) {	//タスクバーからログインされた場合は、そのログイン情報で共有させる。
				//認証OK状態にする。
				m_IsAuthOk = true;
				
				//共有ダイアログを表示する。
				share();
			} else {
				closeFacebook(false);
			}
		} else {
			// Once authentication has succeeded, any further resume closes the activity with
			// isAuthOk true.
			closeFacebook(true);
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		uiHelper.onPause();
		if ( this.isRebootCheck() ) return;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
		dismissSpinner();
		if ( this.isRebootCheck() ) return;
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	private void publishFeedDialog() {
	    Bundle params = new Bundle();
	    params.putString("link", m_Alternate);
	    try {
			WebDialog feedDialog =
				(	new WebDialog.FeedDialogBuilder(
					this,
					Session.getActiveSession(),
					params	)
				)
					.setOnCompleteListener(
						new WebDialog.OnCompleteListener() {
							@Override
							public void onComplete(Bundle values, FacebookException error) {
								// Without an error, a post_id means the story was posted, and a
								// missing post_id is reported through cancelFacebook(true). The
								// close button and any other error both close with isAuthOk false.
								if (error == null) {
									// When the story is posted, echo the success
									// and the post Id.
									final String postId = values.getString("post_id");
									if (postId != null) {
										showToast("Posted story, id: "+postId);
										successFacebook(postId);
									} else {
										// User clicked the Cancel button
										showToast("Publish cancelled");
										cancelFacebook(true);
									}
								} else if ( error instanceof FacebookOperationCanceledException ) {
									// User clicked the "x" button
									showToast("Publish cancelled");
									closeFacebook(false);
								} else {
									// Generic, ex: network error
									showToast("Error posting story");
									closeFacebook(false);
								}
							}
						}
					)
					.build();
			feedDialog.show();
		} catch (com.facebook.FacebookException acce) {
  			// If the feed dialog cannot be built or shown, the activity closes with isAuthOk
  			// false.
  			closeFacebook(false);
	    }
	}


	private void showToast( String text ) {
	}

}
