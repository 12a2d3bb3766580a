/*
 * Works as the menu for sending friend requests through code entry, code display or GPS search. It
 * loads the friend count and the maximum from the server to work out the number of free slots.
 * Each of the three actions is blocked while no slots remain. The data is fetched again on
 * pull-to-refresh and when a child screen returns resultCode 1 without a system error.
 */
package com.valvirio.dqxtools_core.friendrequest;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.ErrorDialog;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;

import main.ApiRequest;

import org.json.JSONObject;

public class FriendRequestActivity extends ActivityBase {

    private int m_FriendCount = 0;
	private int m_FriendRemainCount = 0;

	static {
		ActivityBasea.a();
	}
    
	/**
	 * The method returns false while slots remain; otherwise it shows a dialog and returns true.
	 * Because the remaining count is zero until the first response arrives, every action is
	 * blocked until then.
	 */
	private boolean isFullFriendNum()
	{
		if (m_FriendRemainCount > 0) {
			return false;
		}
		
		//リクエストフレンド満杯
		new RoxanneDialog.Builder(this)
			.setEmotion(RoxanneDialog.Emotion.SAD)
			.setMessage(R.string.FREQUEST_ERROR_FNUMBER_DLG)
			.setPositiveButton(R.string.dialog_ok, null)
			.show();
        
        return true;
	}	
	
	void createView() {
		String friendCountText = getString(R.string.FREQUEST_FRIEND_COUNT_TEXT,m_FriendCount,m_FriendRemainCount);
        ((TextView)findViewById(R.id.TextViewFriendInfo)).setText(friendCountText);			        

        findViewById(R.id.PullToRefreshView).setVisibility(View.VISIBLE);
	}
    
	protected void getServerData() {
		//情報取得
		m_FriendCount = 0;
		m_FriendRemainCount = 0;
		m_Api.getHttps("/matching/friendinfo/", false, new ApiRequest.OnApiJsonResult()
		{
			@Override
			public boolean onResult(int code,final JSONObject json) {
				if (code	 == 0) {
					m_FriendCount = json.optInt("friendCount");
					// For example, a friendCountMax of 50 and a friendCount of 48 leave 2 free
					// slots.
					m_FriendRemainCount = json.optInt("friendCountMax") - m_FriendCount;
			    }		
				
				// The view is redrawn on both success and failure.
				createView();
				return true;
			}
		});				
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if (resultCode == 1 && !ErrorDialog.isSystemError(data)) {
	         getServerData();
	    }
	}	
	
	public void onClickCodeInput(View v) {
		if (setClicked(true)) return;

		if (isFullFriendNum()) return;
		
		Intent intent = new Intent(FriendRequestActivity.this, FriendRequestCodeInputActivity.class);
		this.startActivityForResult(intent, 0);
	}
	
	public void onClickCodeOutput(View v) {
		if (setClicked(true)) return;

		if (isFullFriendNum()) return;

		Intent intent = new Intent(FriendRequestActivity.this, FriendRequestCodeOutputActivity.class);
		this.startActivityForResult(intent, 0);
	}
	
	public void onClickSearchGPS(View v) {
		if (setClicked(true)) return;

		if (isFullFriendNum()) return;

		Intent intent = new Intent(FriendRequestActivity.this, FriendRequestGPSActivity.class);
		this.startActivityForResult(intent, 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		if (RebootCheck()) return;
		setSlideMenuEnabled(true);
		
		openTutorial();
		
		// レイアウト設定
		setContentView(R.layout.activity_friend_request);

		findViewById(R.id.PullToRefreshView).setVisibility(View.INVISIBLE);
	
		// The first draw shows zero counts until the server responds.
		createView();
		getServerData();
	}
	
	@Override
	protected void onPullToRefresh() {
		getServerData();
	}	
}
