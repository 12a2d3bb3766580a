/*
 * Runs the OAuth browser login for TwitterActivity. The first onResume wipes any stored token,
 * fetches a request token in the background using the callback URL from resources, and opens the
 * authorization URL in a browser. The redirect to that callback arrives in onNewIntent, where its
 * verifier is exchanged for an access token that TwitterUtils stores. Every outcome returns
 * RESULT_OK with an empty Intent, so the caller can only tell success by whether a token is now
 * stored.
 */
package com.valvirio.dqxtools_core.twitter;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterOAuthActivity extends ActivityBase {

	private Twitter mTwitter;
	/**
	 * Set by startAuthorize's background task; onNewIntent needs it to exchange the verifier.
	 */
	private RequestToken mRequestToken;
	private String mCallbackURL;
	
	private final int HANDLER_MESSAGE_ON = 1;
	private Handler m_Handler;

	/**
	 * m_StartAuth keeps later onResume calls from restarting the login. m_CompleteAuth, set once a
	 * verifier arrives, keeps onResume from scheduling the give-up timer.
	 */
	private boolean m_StartAuth = false;
	private boolean m_CompleteAuth = false;
	
	private void showToast(String text) {
	}

	private void clearDerayFunc() {
		if (m_Handler != null) {
			if (m_Handler.hasMessages(HANDLER_MESSAGE_ON)) {
				m_Handler.removeMessages(HANDLER_MESSAGE_ON, this);
				m_Handler.removeCallbacks(delayFunc, this);
				m_Handler = null;
			}
		}
	}
	
	private void failOAuth() {
		Intent data = new Intent();
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Replaces any pending run with a fresh one after the given delay, using a Handler created on
	 * first use, so delayFunc runs on the thread that made the handler.
	 */
	private void setDelayFunc(int time) {		
		if (m_Handler == null) {
			m_Handler = new Handler();	
		}
			
		if(m_Handler.hasMessages(HANDLER_MESSAGE_ON)) {
			m_Handler.removeMessages(HANDLER_MESSAGE_ON, this);
			m_Handler.removeCallbacks(delayFunc, this);
		}
			
		m_Handler.postDelayed(delayFunc, time);
		
		m_Handler.obtainMessage(HANDLER_MESSAGE_ON, this); 
	}	
	
	private void startAuthorize() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String _URL = null;
				try {
					mRequestToken = mTwitter.getOAuthRequestToken(mCallbackURL);
					_URL = mRequestToken.getAuthorizationURL();
				} catch (TwitterException e) {
					e.printStackTrace();
				}
				return _URL;
			}
			
			@Override
			protected void onPostExecute(String url) {
				if (url != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} else {
					//失敗
					failOAuth();
				}
			}
		}.execute();
	}
	
	private void successOAuth(AccessToken token) {
		TwitterUtils.storeAccessToken(TwitterOAuthActivity.this, token);
		Intent data = new Intent();
		setResult(RESULT_OK, data);

		finish();
	}
	
	/**
	 * Finishes only while no token is stored, so if it fires after successOAuth has stored one,
	 * nothing happens.
	 */
	private final Runnable delayFunc = new Runnable() {
		@Override
		public void run() {
			if (!TwitterUtils.hasAccessToken(TwitterOAuthActivity.this)) {
				Intent data = new Intent();
				setResult(RESULT_OK, data);

				finish();
			}
		}
	};

	
	/* (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		m_StartAuth = false;
		m_CompleteAuth = false;
	}
	
	/* (非 Javadoc)
	 * @see android.app.Activity#onNewIntent(android.content.Intent)
	 */
	@Override
	public void onNewIntent(Intent intent) {
		// Accepts only data that starts with mCallbackURL. mCallbackURL is null until the first
		// onResume, so earlier intents are ignored.
		if (intent != null && intent.getData() != null && mCallbackURL != null && intent.getData().toString().startsWith(mCallbackURL)) {
			String verifier = intent.getData().getQueryParameter("oauth_verifier");

			// A redirect with no oauth_verifier query parameter ends the login with no token
			// stored.
			if (verifier == null || verifier.equals(null)) {
				failOAuth();
				return;
			}


	        //Application Login
	        m_CompleteAuth = true;
	        
	        clearDerayFunc();

			new AsyncTask<String, Void, AccessToken>() {					

				@Override
				protected AccessToken doInBackground(String... params) {
					AccessToken token = null;
					try {
						clearDerayFunc();
						token = mTwitter.getOAuthAccessToken(mRequestToken, params[0]);
					} catch (TwitterException e) {
						e.printStackTrace();
					}
					return token;
				}
				
				@Override
				protected void onPostExecute(AccessToken result) {
					if (result != null) {
						showToast("認証成功！");
						successOAuth(result);
					} else {
						showToast("認証失敗。。。");
						failOAuth();
					}
				}
			}.execute(verifier);
		}
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (!isRebootCheck()) {
			//Twitter App Login
			if (!m_StartAuth) {
				m_StartAuth = true;
	        	mCallbackURL = getString(R.string.twitter_callback_url);
				//認証前に、アプリトークンを消去する。
				mTwitter = TwitterUtils.getTwitterInstance(this);
				// Clearing both the in-memory and the stored token keeps hasAccessToken false
				// until successOAuth. A cancelled login therefore reads as a failure in
				// TwitterActivity.
				mTwitter.setOAuthAccessToken(null);
				TwitterUtils.storeAccessToken(TwitterOAuthActivity.this, null);
	        	//認証飛ぶ
	        	startAuthorize();
			}
			else {
				// Coming back without a verifier, for example after leaving the browser, waits 500
				// ms and then gives up through delayFunc.
				if (!m_CompleteAuth) {
					//トークンが無い場合は遅延して終了する
					setDelayFunc(500);
				}
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (isRebootCheck()) {
			return;
		}
	}

}
