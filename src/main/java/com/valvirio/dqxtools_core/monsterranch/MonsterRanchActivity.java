/*
 * Runs the monster ranch screen by starting the cocos-based AppActivity in "monsterRanch" mode
 * and, when it returns, routing the user on according to the result. onCreate clears the farm push
 * state for the current profile and then calls start(), either directly or after an ErrorDialog is
 * dismissed. start() sets SysData.m_bOpenFarm to true and launches AppActivity for a result.
 * onActivityResult reads the "reqView" extra to choose the profile menu, the gem shop or a
 * relaunch. Both exit paths clear m_bOpenFarm, refresh the purchase JSON from "/purchase/coin/",
 * and only then open their target and finish this activity.
 */
package com.valvirio.dqxtools_core.monsterranch;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.smile.interfacejni.InterfaceJni;
import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.ErrorDialog;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;
import com.valvirio.dqxtools_core.menu.MenuActivity;
import com.valvirio.dqxtools_core.profile.ProfileActivity;

import main.ApiRequest;
import main.Data;
import main.GCMUtil;
import main.GlobalData;
import main.SysData;
import main.Util;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class MonsterRanchActivity extends ActivityBase {

	static {
		ActivityBasea.a();
	}

	/*-------------------------------------------------------------------------*//**
		画面遷移処理
	*//*--------------------------------------------------------------------------*/
	protected void changeProfileActivity()
	{
		// Marks the farm as closed before leaving; start() is the only place in this class that
		// sets it back to true.
		SysData.m_bOpenFarm = false;
		
		// Navigation happens inside the callback whatever result_code is, so a failed request
		// still leaves the screen. GlobalData's purchase JSON is only replaced when result_code is
		// 0.
		m_Api.getHttps("/purchase/coin/", false, new ApiRequest.OnApiJsonResult() {
			@Override
			public boolean onResult(int result_code, JSONObject jsonObject) throws JSONException {
				if (result_code == 0) {
					GlobalData.inst().setPurchaseJson(jsonObject);
				}
				
				// プロフィール選択画面へ戻る
				doChangeProfileActivity();

				return true;
			}
		});
	}

	protected void doChangeProfileActivity()
	{
		Intent intent = new Intent(MonsterRanchActivity.this, MenuActivity.class);
		// CLEAR_TOP together with SINGLE_TOP reuses an existing MenuActivity in the task and drops
		// the activities above it, instead of stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		// This path sends profileMode 2; doGotoGemShop sends 1 to ProfileActivity. The receiving
		// screen decides what each value opens.
		intent.putExtra("profileMode", 2);
		
		startActivity(intent);

		// endExcute is called after the next screen is started and before finish(), in the same
		// order in both exit paths.
		InterfaceJni.endExcute();
		finish();
	}
	
	/*-------------------------------------------------------------------------*//**
	 ジェムショップへの画面遷移処理
*//*--------------------------------------------------------------------------*/
	public void doGotoGemShop()
	{
	    //----------------------------------------
	    // ジェムショップ画面へ遷移
	    //----------------------------------------
	    // モンスター牧場終了して、ジェムショップ画面を開く

		Intent intent = new Intent(MonsterRanchActivity.this, ProfileActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		intent.putExtra("profileMode", 1);
		startActivity(intent);

		InterfaceJni.endExcute();
		finish();

	}

	/*-------------------------------------------------------------------------*//**
	 ジェムショップへの画面遷移処理
*//*--------------------------------------------------------------------------*/
	public void gotoGemShop()
	{
		// Mirrors changeProfileActivity. The flag is cleared and the coin data refreshed first, so
		// the gem shop opens only once the request has answered.
		SysData.m_bOpenFarm = false;

		m_Api.getHttps("/purchase/coin/", false, new ApiRequest.OnApiJsonResult() {
			@Override
			public boolean onResult(int result_code, JSONObject jsonObject) throws JSONException {
				if (result_code == 0) {
					GlobalData.inst().setPurchaseJson(jsonObject);
				}

				doGotoGemShop();

				return true;
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A result with no Intent is handled like "endCocos" and returns to the profile menu.
		if(data == null){
			changeProfileActivity();
		}else{
			Bundle extra = data.getExtras();
			// Starts as "" so that equals() is safe when there are no extras. A Bundle without a
			// "reqView" key gives "" as well.
			String reqView = "";
			if(extra != null){
				reqView = extra.getString("reqView", "");  // 遷移先の画面
			}
			// Routing: "endCocos" goes to the profile menu, "GemShop" to the gem shop, and "start"
			// relaunches AppActivity through start(). Any other value, including the "" default,
			// falls through to the profile menu.
			if(reqView.equals("endCocos")){
				changeProfileActivity();
			}else if(reqView.equals("GemShop")){
				gotoGemShop();
			}
			else if(reqView.equals("start")){
				start();
			}
			// 想定外の遷移先だった場合
			else{
				changeProfileActivity();
			}
		}
	}
	
	/*-------------------------------------------------------------------------*//**
		作成直後の処理
		@param  Bundle savedInstanceState    生成時の状態データ
	*//*--------------------------------------------------------------------------*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (RebootCheck()) return;
		
		// Is null when no saved profile matches the current web PC number; clearing the farm push
		// is then skipped entirely.
		final Data.SaveData profileData = GlobalData.inst().getData(GlobalData.inst().getMyWebPcNo());
		if (profileData != null) {
			GCMUtil.clearPushOnSystem(this, 6);
			profileData.m_push_farm = 0;
			// The zeroed m_push_farm is persisted right away, after the system push of type 6 has
			// been cleared.
			GlobalData.inst().saveData(this, null);
		}
		
		// The ErrorDialog is only a warning: its dismiss listener still calls start(), so the
		// ranch opens in both branches. The listener is set through a static ErrorDialog method,
		// not on dlg.
		if (!Util.isEnoughForCocos(this)) {
			ErrorDialog dlg = new ErrorDialog(this, 1000000);
			ErrorDialog.setListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					start();
				}
			});
			dlg.show();
		} else {
			start();
		}
	}
	
	protected void start() {

		// Set before the launch, so the flag is already true while AppActivity runs.
		SysData.m_bOpenFarm = true;
		
		try {
			Intent intent = new Intent(MonsterRanchActivity.this, AppActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
			intent.putExtra("mode", "monsterRanch");
			// Request code 0. The result comes back in onActivityResult, which does not check the
			// code.
			startActivityForResult(intent, 0);
		} catch (NullPointerException e) {
			new RoxanneDialog.Builder(this)
					.setMessage(getString(R.string.no_data))
					.setEmotion(RoxanneDialog.Emotion.SAD)
					.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(MonsterRanchActivity.this, MenuActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					    	// Opens the menu for a result, but this activity is not finished here.
					    	startActivityForResult(intent, 0);
						}
					}).show();
		}
	}
}
