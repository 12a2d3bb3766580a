/*
 * Builds a seven-digit friend code from a numeric keypad and enables the decide button only when
 * exactly seven digits have been entered. On decide, it looks up the code on the server. If the
 * character is already a friend, it shows a notice; otherwise it shows the confirmation dialog,
 * which sends the request through FriendRequestDialog. The entered code is cleared after a
 * successful send and after errors 112 or 72002, so that code cannot be sent again.
 */
package com.valvirio.dqxtools_core.friendrequest;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.ErrorDialog;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;

import main.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendRequestCodeInputActivity extends ActivityBase {

	private final static int FRIEND_CODE_LENGTH = 7;

	private String m_FriendCode = "";

	static {
		ActivityBasea.a();
	}

    public void onClickClear(View v) {
		m_FriendCode = "";
		updateCodeView();
    }
	
    public void onClickDecide(View v) {
        // The lookup runs only when setClicked(true) returns false.
        if	(!setClicked(true)) {
        	m_Api.getHttpsCustom("/matching/friendcode/info/" + m_FriendCode, false, false,	new ApiRequest.OnApiJsonResult() {
        		@Override
        		public boolean onResult(int code, final JSONObject json) throws JSONException {
        			final FriendRequest.MatchingCharaData friendInfo = new FriendRequest.MatchingCharaData();
        			// friendInfo is filled before the result code is checked, so the error path
        			// for 72003 can use the character name.
        			friendInfo.setCodeData(json, String.valueOf(m_FriendCode));
        			
        			if (code	 == 0) {
        				boolean isFriend = json.optBoolean("isFriend"); // true:すでにフレンドになっていた
        				if (isFriend)
        				{
        					// はすでにお友達です。
        					String message = getString(R.string.FCODE_ERROR_ALREADY_FRIEND_DLG, friendInfo.m_CharacterName);
        			        new RoxanneDialog.Builder(FriendRequestCodeInputActivity.this)
        			        .setEmotion(RoxanneDialog.Emotion.SAD)
    			        	.setMessage(message)
    			        	.setPositiveButton(R.string.dialog_ok, null)
    			        	.show();        					
        				}
        				else
        				{
        					// 確認ダイアログ表示
                    		FriendRequest.dispConfirmDialog(FriendRequestCodeInputActivity.this,
    	                			friendInfo,
                    				// リクエストを送る
    	                			new DialogInterface.OnClickListener(){			    	            	
        	    	        		@Override
    	    	        			public void onClick(DialogInterface dialog, int which){
        	    	        			new FriendRequestDialog(FriendRequestCodeInputActivity.this, friendInfo, new FriendRequestDialog.OnFinishListener() {
        	    	        				@Override
        	    	        				public void onResult(boolean is_success, int error_code) 
        	    	        				{
	        	    	            			// A successful send clears the code so the same
	        	    	            			// request cannot be sent twice.
	        	    	            			if (is_success) {
	        	    	            				m_FriendCode = "";
	        	    	            			} 
	        	    	            			else {
		    	    	    		            	// Other error codes keep the digits so the user can
		    	    	    		            	// retry without typing them again.
		    	    	    		            	switch (error_code) {
			    	    	    		            	case 112:			// リクエスト数上限
			    	    	    		            	case 72002: 	// マッチング情報が期限切れでエラー場合
				    			    	            m_FriendCode = ""; // この場合はもう送れない
				    			    	        	break;
			    	    	    		        default:
			    	    	    		        	break;
		    	    	    		        	}
	    	    	    		        }
	        	    	    				
        	    	            			// The display is refreshed on every outcome, which
        	    	            			// also disables the decide button once the code has
        	    	            			// been cleared.
        	    	            			updateCodeView();
        	    	        			}
	    	            			}).show();
	    	            		}
	    	            	}, 
    		                // キャンセル
                			new DialogInterface.OnClickListener() {
       		                	@Override
       		                	public void onClick(DialogInterface dialog, int which){
       		            		}
                			}
    			    	);
        				}
        			} else {
        				switch (code) {
			                case 72003:
			                {
        						// For 72003, the error text is formatted with the character's name
        						// and stored through ErrorDialog.setText.
        						String text = String.format(ErrorDialog.getText(FriendRequestCodeInputActivity.this, code), friendInfo.m_CharacterName);
        						ErrorDialog.setText(text);
				                break;
			                }
        				}

        				// For 72002, the code is cleared only when the error dialog is dismissed.
        				if (code == 72002) {
        					ErrorDialog.setListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									m_FriendCode = "";
	        						updateCodeView();
								}
        					});
        				}
	  				}
        			return true;
        		}
        	});
        }
	}

    public void onClickNumber(View v) {
    	// Digits pressed after the seventh are ignored, and a view whose id matches no digit
    	// button returns without any change.
    	if (m_FriendCode.length() < FRIEND_CODE_LENGTH)
    	{
    		String numValue;
    		int id = v.getId();
    		
            if (id == R.id.button0)
    			numValue = "0";
    		else if (id == R.id.button1)
    			numValue = "1";
    		else if (id == R.id.button2)
    			numValue = "2";
    		else if (id == R.id.button3)
    			numValue = "3";
    		else if (id == R.id.button4)
    			numValue = "4";
    		else if (id == R.id.button5)
    			numValue = "5";
    		else if (id == R.id.button6)
    			numValue = "6";
    		else if (id == R.id.button7)
    			numValue = "7";
    		else if (id == R.id.button8)
    			numValue = "8";
    		else if (id == R.id.button9)
    			numValue = "9";
            else  
            	return;

    		// For example, "123" followed by the 4 button becomes "1234".
    		m_FriendCode += numValue;
    		updateCodeView();
    	}
    }	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		if (RebootCheck()) return;
		setSlideMenuEnabled(true);
		
		openTutorial();
		
		// レイアウト設定
		setContentView(R.layout.activity_friend_request_code_input);
	
		updateCodeView();
	}

	void updateCodeView() {
		((TextView)findViewById(R.id.TextViewCode)).setText(String.valueOf(m_FriendCode));
		// The decide button is enabled only at exactly seven digits, which onClickNumber never
		// lets the code exceed.
		if(m_FriendCode.length() == FRIEND_CODE_LENGTH) {
			findViewById(R.id.ButtonDecide).setEnabled(true);
		} else {
			findViewById(R.id.ButtonDecide).setEnabled(false);
		}
	}
}
