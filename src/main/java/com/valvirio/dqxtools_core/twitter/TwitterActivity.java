/*
 * Retweets one status, whose id arrives as the launching Intent's "id" extra, and returns the
 * outcome to the caller with setResult and the extras isAuthOk, isTweetOk, isAlreadyReTweet, id,
 * createId and twitterApiComment. Each onResume runs updateStatus, a small state machine on
 * mStatus. With a stored token it calls doTweet; otherwise doAuth starts TwitterOAuthActivity and
 * the next onResume looks for a token again. doTweet retweets on an AsyncTask whose onPostExecute
 * ends in successTweet or failTweet, or in one more doAuth the first time the account error comes
 * back.
 */
package com.valvirio.dqxtools_core.twitter;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;

import java.io.IOException;
import java.net.MalformedURLException;

import main.ApiRequest;
import main.Data;
import main.GlobalData;

import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.TwitterException;

/**
 * Twitter をRT
 */
public class TwitterActivity extends ActivityBase {
	//
	private int mStatus;
	private Twitter mTwitter;
	
	private twitter4j.Status m_ReturnStatus;
	private String m_Id;

	private ProgressDialog m_Spinner;
	
	private final int OAUTH_STATUS_NORMAL = 0;
	private final int OAUTH_STATUS_DOOAUTH = 1;
	private final int OAUTH_STATUS_TOKEN_OK = 5;
	private final int OAUTH_STATUS_TOKEN_NG = 6;
	
	private final int TWITTER_COMMON_ERRORCODE = 999;
	private final int TWITTER_LINK_ERRORCODE = 67;
	private final int TWITTER_ACCOUNT_ERRORCODE = 89;

	
	/**
	 * Sent as createId by failTweet, and replaced by the current user's retweet id only when
	 * showStatus finds the status already retweeted.
	 */
	private String m_CreatedId = "99999999";
	
	private boolean m_IsRetweetAlready = false;
	
	private int m_TwitterApiErrorCode = TWITTER_COMMON_ERRORCODE;
	private String m_TwitterApiErrorMessage = "error:999";

	/**
	 * コンストラクタ
	 */
	public TwitterActivity() {
		// Allows a single re-authorisation after TWITTER_ACCOUNT_ERRORCODE. tweet's onPostExecute
		// clears this flag before calling doAuth, so a second such error ends in failTweet.
		m_IsFirstOAuthError = true;
	}
	
	/**
	 * OAuth開始
	 */
	private void doAuth() {
		// The next onResume, after TwitterOAuthActivity finishes, reads this state and picks
		// doTweet or failAuth depending on whether a token was stored.
		mStatus = OAUTH_STATUS_DOOAUTH;

		startActivity(new Intent(TwitterActivity.this, TwitterOAuthActivity.class));
	}

	/**
	 * Tweet開始
	 */
	private void doTweet() {
		// Set before the async work starts, so onResume calls while the retweet runs fall into the
		// no-op case of updateStatus and never start a second retweet.
		mStatus = OAUTH_STATUS_TOKEN_OK;

		//スピナーを表示
		m_Spinner = new ProgressDialog(this);
		m_Spinner.requestWindowFeature(Window.FEATURE_NO_TITLE);		//タイトルを非表示
		m_Spinner.setMessage(getString(R.string.doraquenews011));
		m_Spinner.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (m_Spinner.isShowing()) {
					m_Spinner.dismiss();
				}
			}
		});
		m_Spinner.show();

		
		//非同期で Tweet
		try {
			mTwitter = TwitterUtils.getTwitterInstance(TwitterActivity.this);

			tweet();
		} catch(MalformedURLException e) {
			e.printStackTrace();
			m_TwitterApiErrorCode = TWITTER_LINK_ERRORCODE;		//リンクエラーを設定
			failTweet();
		} catch(IOException e) {
			e.printStackTrace();
			m_TwitterApiErrorCode = TWITTER_LINK_ERRORCODE;		//リンクエラーを設定
			failTweet();
		}
	}

	/**
	 * Auth の失敗
	 */
	private void failAuth() {
		
		if (m_Spinner != null) {
			if (m_Spinner.isShowing()) {
				m_Spinner.dismiss();
			}
		}

		Intent data = new Intent();
		data.putExtra("isAuthOk", false);
		data.putExtra("isTweetOk", false);

		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Tweet の失敗
	 */
	private void failTweet() {
		if (m_Spinner != null) {
			if (m_Spinner.isShowing()) {
				m_Spinner.dismiss();
			}
		}
		// isAuthOk is true because a token existed. twitterApiComment is built from
		// m_TwitterApiErrorCode, and building it may also post an error report.
		Intent data = new Intent();
		data.putExtra("isAuthOk", true);
		data.putExtra("isTweetOk", false);
		data.putExtra("isAlreadyReTweet", m_IsRetweetAlready);
		data.putExtra("id", m_Id);
		data.putExtra("createId", m_CreatedId);
		data.putExtra("twitterApiComment", getStringErrorCode(m_TwitterApiErrorCode));
		
		setResult(RESULT_OK, data);
		finish();

	}
	
	/**
	 * Builds the code suffix shown after the message. 231 gets a single newline and no padding:
	 * "\nエラーコード:DQT-000-231TT". 999, the default code, and any negative code call postTwitterError
	 * and return the fixed 999 suffix. Other codes are compared with ActivityBasea.G, M and Z in
	 * turn, which adds two, one or no zeros; a code matching none of them returns "".
	 */
	private String getErrorCodeString(int errorCode) {
		String result = "";
		
		if (errorCode == 231) {
			result = "\nエラーコード:DQT-000-" + errorCode + "TT";
		}
		else if ((errorCode < 0) || (errorCode == TWITTER_COMMON_ERRORCODE)) {		//エラーコードが正しくない場合は通信エラーとする
			//サーバーへエラーを送信
			postTwitterError();
			
			result = "\n\nエラーコード:DQT-000-999TT";
		}
		else {
			if (errorCode < ActivityBasea.G) {
				result = "\n\nエラーコード:DQT-000-00" + errorCode + "TT";
			}
			else if (errorCode < ActivityBasea.M) {
				result = "\n\nエラーコード:DQT-000-0" + errorCode + "TT";
			}
			else if (errorCode < ActivityBasea.Z) {
				result = "\n\nエラーコード:DQT-000-" + errorCode + "TT";
			}
		}
		
		return result;
	}
	
	/**
	 * Maps an API error code, or the local link code 67, to a string resource and appends
	 * getErrorCodeString's suffix. 32 and 135 share a message. Unlisted codes, 999 included, fall
	 * through to doraquenews060; for example, 89 gives doraquenews102 plus its padded code.
	 */
	private String getStringErrorCode(int errorCode) {
		String result = "";
		
		switch (errorCode) {
		case 32: {
			result = getString(R.string.doraquenews100) + getErrorCodeString(errorCode);
			break;
		}
		case 64: {
			result = getString(R.string.doraquenews101) + getErrorCodeString(errorCode);
			break;
		}
		case 88: {
			result = getString(R.string.doraquenews110) + getErrorCodeString(errorCode);
			break;
		}
		case TWITTER_ACCOUNT_ERRORCODE: {
			result = getString(R.string.doraquenews102) + getErrorCodeString(errorCode);
			break;
		}
		case 99: {
			result = getString(R.string.doraquenews103) + getErrorCodeString(errorCode);
			break;
		}
		case 185: {
			result = getString(R.string.doraquenews063) + getErrorCodeString(errorCode);
			break;
		}
		case 215: {
			result = getString(R.string.doraquenews104) + getErrorCodeString(errorCode);
			break;
		}
		case TWITTER_LINK_ERRORCODE: {
			result = getString(R.string.doraquenews111) + getErrorCodeString(errorCode);
			break;
		}
			
		case 130: {
			result = getString(R.string.doraquenews112) + getErrorCodeString(errorCode);
			break;
		}
		case 131: {
			result = getString(R.string.doraquenews113) + getErrorCodeString(errorCode);
			break;
		}
			
		case 187: {
			result = getString(R.string.doraquenews064) + getErrorCodeString(errorCode);
			break;
		}
		case 188: {
			result = getString(R.string.doraquenews065) + getErrorCodeString(errorCode);
			break;
		}			
		
		case 135: {
			result = getString(R.string.doraquenews100) + getErrorCodeString(errorCode);

			break;
		}
			
		case 226: {
			result = getString(R.string.doraquenews066) + getErrorCodeString(errorCode);
			break;
		}

		case 231: {
			result = getString(R.string.doraquenews105) + getErrorCodeString(errorCode);
			break;
		}
	
		case 190: {
			result = getString(R.string.doraquenews068) + getErrorCodeString(errorCode);
			break;
		}
			
		case 179: {
			result = getString(R.string.doraquenews067) + getErrorCodeString(errorCode);
			break;
		}
		default: {
			result = getString(R.string.doraquenews060) + getErrorCodeString(errorCode);		//その他
			break;
		}
		}
		return result;
	}
	
	/**
	 * エラーをポストする
	 */
	private void postTwitterError() {
    	String webPcNo = "";
    	// Joins every saved m_webPcNo with commas. A comma is added whenever text already exists,
    	// so empty entries still leave separators: "A", "", "B" gives "A,,B".
    	for (Data.SaveData saveData : GlobalData.inst().m_SaveDataList) {
			if (webPcNo.length() > 0) {
		    	webPcNo += ",";
			}

    		if (saveData.m_webPcNo.length() > 0) {
    	    	webPcNo += saveData.m_webPcNo;
			}
		}

    	m_Api.postHttps("/feedback/send", false, new ApiRequest.OnApiJsonResult() {
			public boolean onResult(int status, JSONObject jobject) throws JSONException {
				return false;
			}
		}, "label=TW", "webpcno=" + webPcNo, "errorcode=" + m_TwitterApiErrorCode, "message=" + m_TwitterApiErrorMessage);
	}

	/**
	 * Tweet の成功
	 */
	private void successTweet() {
		if (m_Spinner != null) {
			if (m_Spinner.isShowing()) {
				m_Spinner.dismiss();
			}
		}
		
		Intent data = new Intent();
		data.putExtra("isAuthOk", true);
		data.putExtra("isTweetOk", true);
		data.putExtra("id", m_Id);
		data.putExtra("isAlreadyReTweet", m_IsRetweetAlready);
		data.putExtra("createId", Long.toString(m_ReturnStatus.getId()));

		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Tweet
	 * @throws IOException 
	 * @throws MalformedURLException 
	 */
	private void tweet() throws MalformedURLException, IOException {
		//非同期で走らせる
		new AsyncTask<String, Void, Boolean>() {
			
			@Override
			protected Boolean doInBackground(String... params) {
				try {
					// RT を試す
					m_ReturnStatus = mTwitter.retweetStatus(Long.parseLong(m_Id));
					return true;
				} catch(TwitterException ex) {
					// The retweet failed, so fetch the original status to see whether this user
					// already retweeted it. If that also fails, its code and message become what
					// failTweet shows and what postTwitterError sends.
					try {
						// RT 済みの ID を取得する
						m_ReturnStatus = mTwitter.showStatus(Long.parseLong(m_Id));
					} catch(TwitterException ex2) {
						m_TwitterApiErrorCode = ex2.getErrorCode();
						m_TwitterApiErrorMessage = "statusCode:" + ex2.getStatusCode() + " msg:" +ex2.getErrorMessage();
						return false;
					}

					// An already-retweeted status still returns false, which gives failTweet with
					// isAlreadyReTweet true and the existing retweet's id. m_TwitterApiErrorCode
					// stays unchanged, 999 on a first attempt.
					if (m_ReturnStatus.isRetweeted()) {
						m_IsRetweetAlready = true;
						m_CreatedId = Long.toString(m_ReturnStatus.getCurrentUserRetweetId());
					}
				}
				return false;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					successTweet();
				}
				else {
					//アカウントがおかしい場合、再取得する
					if ((m_TwitterApiErrorCode == TWITTER_ACCOUNT_ERRORCODE) && m_IsFirstOAuthError) {
						m_IsFirstOAuthError = false;
						doAuth();
						
					}
					else {
						failTweet();
					}
				}
			}
		}.execute();
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getExtras() must be non-null, so the launcher has to pass the "id" extra.
		m_Id =  getIntent().getExtras().getString("id");

		mStatus = OAUTH_STATUS_NORMAL;

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * ステータスの更新
	 */
	private void updateStatus() {
			switch (mStatus) {
		  		case OAUTH_STATUS_NORMAL:
					if (TwitterUtils.hasAccessToken(TwitterActivity.this)) {
						doTweet();
					} else {
						doAuth();
				    }
				    break;
		  		// TwitterOAuthActivity clears the stored token before authorising, so a token
		  		// found here means the new login succeeded.
		  		case OAUTH_STATUS_DOOAUTH:
					if (TwitterUtils.hasAccessToken(TwitterActivity.this)) {
				    	doTweet();
				    } else {
				    	failAuth();
				    }
				    break;
		  		case OAUTH_STATUS_TOKEN_OK:
					//何もしない
					break;
				case OAUTH_STATUS_TOKEN_NG:
					failAuth();
					break;
				default:
					//nothing
			}
	}
	
	/* (非 Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (!isRebootCheck()) {
			updateStatus();
		}
	}

	private boolean m_IsFirstOAuthError;

}
