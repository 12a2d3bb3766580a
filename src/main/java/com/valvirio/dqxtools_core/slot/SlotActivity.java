/*
 * Hosts the slot screen by launching AppActivity in "slot" mode for a result, then sends the user
 * onward based on the "reqView" extra that comes back. On create it loads the user's data into
 * GlobalData and checks free space; if space is short it shows an error dialog and starts the slot
 * once the dialog is dismissed. Leaving the slot clears SysData.m_bOpenSlot and re-fetches
 * /purchase/coin/, storing the response only when statusCode is 0. It then opens MenuActivity
 * (profileMode 2) or ProfileActivity (profileMode 1), ends the JNI side and finishes this
 * activity.
 */
package com.valvirio.dqxtools_core.slot;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.smile.interfacejni.InterfaceJni;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.ErrorDialog;
import com.valvirio.dqxtools_core.menu.MenuActivity;
import com.valvirio.dqxtools_core.profile.ProfileActivity;

import main.ApiRequest;
import main.GlobalData;
import main.SysData;
import main.Util;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class SlotActivity extends ActivityBase {

	static {
		ActivityBasea.a();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When RebootCheck reports a restart, onCreate stops here, so no user data is loaded and
		// the slot is not launched.
		if(RebootCheck()) {	// 再起動されたので以降の処理はしない
			return;
		}

	    // GlobalDataにユーザーデータを保持
		GlobalData.inst().getData(GlobalData.inst().getMyWebPcNo());

		// 空き容量判定
		if(!Util.isEnoughForCocos(this)) {
			// Low space does not block the slot, because dismissing this dialog still calls
			// start().
			ErrorDialog errordialog = new ErrorDialog(SlotActivity.this,1000000);
			ErrorDialog.setListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					start();
				}
			});
			errordialog.show();
		} else {
			start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A null result Intent, like any reqView other than GemShop or start, leads back to the
		// menu.
		if(data == null) {
			changeProfileActivity();
		} else {
			Bundle bundle = data.getExtras();
			// The default of "" keeps the equals checks below from ever running on null when the
			// result has no extras.
			String str = "";
			if (bundle != null)
				str = bundle.getString("reqView", "");
			if (str.equals("endCocos")) {
				changeProfileActivity();
			} else if(str.equals("GemShop")) {
				gotoGemShop();
			} else if( str.equals("start") ){
				// "start" launches the slot screen again, and its result comes back here once
				// more.
				start();
			} else {
				changeProfileActivity();
			}
		}
	}

	protected void start() {
		// スロット画面を起動
		SysData.m_bOpenSlot = true;
		Intent intent = new Intent(SlotActivity.this, AppActivity.class);
		// These flags reuse an existing AppActivity instead of stacking another copy, and request
		// code 0 routes its result to onActivityResult.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("mode", "slot");
		startActivityForResult(intent, 0);
	}

	protected void changeProfileActivity() {
		// ユーザ情報を強制更新
		SysData.m_bOpenSlot = false;
		m_Api.getHttps("/purchase/coin/", false, new ApiRequest.OnApiJsonResult() {
			@Override
			public boolean onResult(int statusCode, JSONObject response)throws JSONException {
				if(statusCode == 0) {
					// Httpsアクセスに成功したら反映しておく
					GlobalData.inst().setPurchaseJson(response);
				}
				// This is called whatever the status is, so a failed fetch still navigates, using
				// the purchase data already held.
				doChangeProfileActivity();
				return true;
			}
		});
	}

	protected void doChangeProfileActivity() {
		Intent intent = new Intent(this, MenuActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("profileMode", 2);
		startActivity(intent);
		// The JNI side is ended after the menu is started, and finish() removes this activity so
		// that back navigation does not return here.
		InterfaceJni.endExcute();
		finish();
	}

	public void gotoGemShop() {
		// 最新のデータを取得してみる
		// ユーザ情報を強制更新
		SysData.m_bOpenSlot = false;
		m_Api.getHttps("/purchase/coin/", false, new ApiRequest.OnApiJsonResult() {
			@Override
			public boolean onResult(int statusCode, JSONObject response)throws JSONException {
				if(statusCode == 0) {
					// Httpsアクセスに成功したら反映しておく
					GlobalData.inst().setPurchaseJson(response);
				}
				// As in changeProfileActivity, navigation goes ahead even when the fetch fails.
				doGotoGemShop();
				return true;
			}
		});
	}

	public void doGotoGemShop() {
		Intent intent = new Intent(this, ProfileActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("profileMode", 1);
		startActivity(intent);
		InterfaceJni.endExcute();
		finish();
	}

}
