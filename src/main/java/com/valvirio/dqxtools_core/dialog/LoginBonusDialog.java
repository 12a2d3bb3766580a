/*
 * Shows a login bonus notice on a transparent, untitled window, and tracks in one static flag
 * whether an instance exists. The constructor sets the flag and onDismiss clears it, so isAlive
 * reports true from construction until a dismissal. With isCharaSelect true, the dialog shows a
 * fixed message and a single OK button that only closes it. Otherwise the decide button closes it
 * and opens LoginCharaSelectActivity, and the cancel button only closes it.
 */
package com.valvirio.dqxtools_core.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.login.LoginCharaSelectActivity;

/**
 * ログインボーナス表示ダイアログです。
 *
 */
public class LoginBonusDialog extends DialogBase implements DialogInterface.OnDismissListener {

	// ------------------------------------------------------------------------
	// 内部変数
	// ------------------------------------------------------------------------
	
	/** Activity */
	ActivityBase m_Activity;
	
	/** キャラ選択Activity時の呼び出し判定 */
	boolean m_IsCharaSelect;
	
	/** ダイアログインスタンス存在判定 */
	static boolean m_IsAlive = false;

	static {
		ActivityBasea.a();
	}
	

	// ------------------------------------------------------------------------
	// コンストラクター・デストラクター
	// ------------------------------------------------------------------------
	
	public LoginBonusDialog(ActivityBase activity, boolean isCharaSelect) {
		super(activity);
		m_Activity = activity;
		m_IsCharaSelect = isCharaSelect;
		
		// Set here rather than in onCreate, so isAlive is true from construction onward. The field
		// is static, so every instance shares it and any dismissal clears it for all.
		m_IsAlive = true;
	}

	
	// ------------------------------------------------------------------------
	// 呼び出し可能関数
	// ------------------------------------------------------------------------

	/** ダイアログインスタンス存在判定を取得 */
	public static boolean isAlive() {
		return m_IsAlive;
	}
	
	
	// ------------------------------------------------------------------------
	// イベントハンドラー
	// ------------------------------------------------------------------------
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_login_bonus);
        
        // ダイアログの背景を透明に設定
		Window win = this.getWindow();
		win.setBackgroundDrawable(new ColorDrawable(0));
        
        // ボタンイベント設定
		if (m_IsCharaSelect) {
			((TextView)findViewById(R.id.textView1)).setText(R.string.present101);
			((Button)findViewById(R.id.buttonDecide)).setText(R.string.dialog_ok);
			((Button)findViewById(R.id.buttonDecide)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LoginBonusDialog.this.dismiss();
				}
			});
			// GONE hides the cancel button and frees its space, leaving OK as the only button.
			findViewById(R.id.buttonCancel).setVisibility(View.GONE);
		}
		else {
		    ((Button)findViewById(R.id.buttonDecide)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closing also clears the alive flag through onDismiss.
					LoginBonusDialog.this.dismiss();
					
					// キャラクター選択画面へ遷移
					Intent intent = new Intent(m_Activity, LoginCharaSelectActivity.class);
					// setFlags replaces all flags and addFlags then ORs CLEAR_TOP in, so the
					// intent carries both.
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					m_Activity.startActivity(intent);
				}
			});
		    ((Button)findViewById(R.id.buttonCancel)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LoginBonusDialog.this.dismiss();
				}
			});
		}
		
	    // イベントリスナー登録
	    this.setOnDismissListener(this);
	}
	
	/** ダイアログが閉じられた時の処理 */
	public void onDismiss(DialogInterface dialog) {
		// Cleared on every dismissal, whichever button or path closed the dialog.
		m_IsAlive = false;
	}

}
