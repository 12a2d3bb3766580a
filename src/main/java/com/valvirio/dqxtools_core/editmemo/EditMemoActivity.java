/*
 * Loads the user's memo for friends and memo for team from the profile API and shows them, then
 * lets the user open an editor for either memo or open the friend or team list in memo-viewing
 * mode. The two memo strings are kept in fields so they can be passed to ProfileEditMemoActivity,
 * and the edited text that comes back is written into both the field and its TextView. The layout
 * is set only inside the API callback after a successful fetch, so the memo views exist only after
 * that point.
 */
package com.valvirio.dqxtools_core.editmemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.friend.FriendActivity;
import com.valvirio.dqxtools_core.profile.ProfileEditMemoActivity;
import com.valvirio.dqxtools_core.team.TeamActivity;

import main.ApiRequest;
import main.Util;

import org.json.JSONException;
import org.json.JSONObject;

//---------------------
/**
*  メモ入力画面
*/
//---------------------
public class EditMemoActivity extends ActivityBase {

	//---------------------------------------------------
	// 定数
	//---------------------------------------------------
	// IntentID 
	private static final int REQUEST_CODE_EDIT_MEMO = 1;
	/**
	 * Used for both viewing launches. onActivityResult has no case for it, so results from the
	 * friend and team screens fall to the default branch and change nothing.
	 */
	private static final int REQUEST_CODE_WATCH_MEMO = 2;

	//---------------------------------------------------
	// 変数
	//---------------------------------------------------
	private String				m_MemoFriend = "";
	/**
	 * Both memos start empty and stay empty if the response lacks a key, since the JSON reads
	 * below default to an empty string.
	 */
	private String				m_MemoTeam = "";

	static {
		ActivityBasea.a();
	}

	//=======================================================
	//ACTIVITY標準関数
	/**
	*  Activity初期化処理
	*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 親クラス初期化
		super.onCreate(savedInstanceState);
		// リブートチェック
		if ( this.RebootCheck() == true ) return;
		//スライドメニュー有効設定
		setSlideMenuEnabled(true);
		
		// Api設定
		String url = String.format("/profile/mykakiokimemo/");
		// Caching is turned off for this request, so the memos are fetched again each time the
		// screen is created.
		m_Api.getHttps(
			url,
			false ,	//キャッシュフラグ
			new ApiRequest.OnApiJsonResult() {
				@Override
				public boolean onResult(int error, JSONObject json) throws JSONException {
					// 戻るボタン有効化
					setBackEnabled(true);
					// On a nonzero error the callback returns before setContentView, so the memo
					// layout and its buttons are never shown.
					if ( error == 0 ) {
						m_MemoFriend = Util.getStringFromJSON(json, "memoToFriend", "");
						m_MemoTeam = Util.getStringFromJSON(json, "memoToTeam", "");
					} else {
						return true;
					}
					// The layout is set here, after the data arrives; the findViewById calls below
					// and in onActivityResult depend on this having run.
					setContentView(R.layout.activity_edit_memo);
					Util.setMemoText((TextView) findViewById(R.id.TextViewMemoFriend), m_MemoFriend);
					Util.setMemoText((TextView) findViewById(R.id.TextViewMemoTeam), m_MemoTeam);
					findViewById(R.id.LinearLayoutMemo).setVisibility(View.VISIBLE);
					return true;
				}
			}
		);
	}

	/**
	*  Activityリターンハンドリング
	*  @param requestCode リクエスト時のID 
	*  @param  resultCode OK/CANCELの格納
	*  @param  extra リターンIntent返値
	*/
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent extra ) {
		super.onActivityResult(requestCode, resultCode, extra);
		// 保存OKが返ってきていればメモを反映
		if ( resultCode == Activity.RESULT_OK ) {
			switch ( requestCode ) {
				case REQUEST_CODE_EDIT_MEMO:
					// Type 0 selects the friend memo and any other value selects the team memo,
					// matching the type extra sent by the two edit handlers. For example,
					// onClickEditMemoTeam sends 1, so the else branch updates m_MemoTeam.
					Bundle extras = extra.getExtras();
					int type = extras.getInt("type");
					String memo = extras.getString("memo");
					if ( type == 0 ) {
						m_MemoFriend = memo;
						Util.setMemoText((TextView) findViewById(R.id.TextViewMemoFriend), memo);
					} else {
						m_MemoTeam = memo;
						Util.setMemoText((TextView) findViewById(R.id.TextViewMemoTeam), memo);
					}
					// API使わない
					m_Api.clearCache("/profile/");
					break;
				default:
				break;
			}
		}
	}

	/**
	*  メモ編集押下時
	*  @param view 押下したボタン
	*/
	public void onClickEditMemoFriend( View view ) {
		// Proceeds only when setClicked(true) returns false. Every click handler here uses the
		// same guard before launching a screen.
		if ( setClicked(true) == false ) {
			// メモ編集画面呼び出し
			Intent app = new Intent(this,ProfileEditMemoActivity.class);
			// Type 0 marks the friend memo, and onActivityResult uses it to pick which field and
			// TextView to update.
			app.putExtra("type",0);
			app.putExtra("memo",m_MemoFriend);
			startActivityForResult(app, REQUEST_CODE_EDIT_MEMO);
		}
	}

	/**
	*  メモ編集押下時
	*  @param view 押下したボタン
	*/
	public void onClickEditMemoTeam( View view ) {
		if ( setClicked(true) == false ) {
			// メモ編集画面呼び出し
			Intent app = new Intent(this,ProfileEditMemoActivity.class);
			app.putExtra("type",1);
			app.putExtra("memo",m_MemoTeam);
			startActivityForResult(app, REQUEST_CODE_EDIT_MEMO);
		}
	}
	
	/**
	*  メモ閲覧押下時
	*  @param view 押下したボタン
	*/
	public void onClickMemoFriend( View view ) {
		if ( setClicked(true) == false ) {
			// フレンド画面呼び出し
			Intent app = new Intent(this,FriendActivity.class);
			// A displayType of 1 is sent to both FriendActivity and TeamActivity for the
			// memo-viewing launches.
			app.putExtra("displayType",1);
			startActivityForResult(app, REQUEST_CODE_WATCH_MEMO);
		}
	}
	
	/**
	*  メモ閲覧押下時
	*  @param view 押下したボタン
	*/
	public void onClickMemoTeam( View view ) {
		if ( setClicked(true) == false ) {
			// チーム画面呼び出し
			Intent app = new Intent(this,TeamActivity.class);
			app.putExtra("displayType",1);
			startActivityForResult(app, REQUEST_CODE_WATCH_MEMO);
		}
	}
	

}
