/*
 * Shows a borderless, transparent-background notice with an image loaded from a URL and a message
 * built from the monster name. The constructor only stores the inputs and onCreate builds the
 * view. The back key cannot close it, so it closes through its OK button, which dismisses it and
 * then reports BUTTON_POSITIVE to the optional listener with this dialog as the DialogInterface.
 */
package com.valvirio.dqxtools_core.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBasea;

import lib.view.UrlImageView;

public class TobatsuSuccessDialog extends DialogBase {

	private String m_ImageUrl = null;
	private String m_MonsterName = null;
	/**
	 * Optional; when null, OK only closes the dialog.
	 */
	private DialogInterface.OnClickListener m_OnClickListener = null;

	static {
		ActivityBasea.a();
	}

	public TobatsuSuccessDialog(Context context, String imageUrl, String monsterName, DialogInterface.OnClickListener listener) {
		super(context);
		m_ImageUrl = imageUrl;
		m_MonsterName = monsterName;
		m_OnClickListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		//ダイアログタイトル非表示
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		//------------------------------------------------
		// 透過
		//------------------------------------------------
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		//setContentViewをつけないとレイアウトが読み込まれない
		setContentView(R.layout.dialog_tobatsu_success);

		//----------------------------------------
		// 画像設定
		//----------------------------------------
		UrlImageView urlImageView = (UrlImageView)findViewById(R.id.UrlImageView);
		urlImageView.setUrlImage(m_ImageUrl);

		//----------------------------------------
		// メッセージ
		//----------------------------------------
		String msg = getContext().getString(R.string.dailytobatsu055, m_MonsterName);
		TextView textView = (TextView)findViewById(R.id.TextViewMessage);
		// The text is the dailytobatsu055 string resource with the monster name filled in as its
		// format argument.
		textView.setText(msg);

		//----------------------------------------
		// OKボタン
		//----------------------------------------
		Button buttonOk = (Button)findViewById(R.id.ButtonOk);
		buttonOk.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismiss runs before the callback, so anything the listener opens appears
					// after this dialog is gone.
					dismiss();
					if( m_OnClickListener != null ) {
						// BUTTON_POSITIVE lets a listener shared with standard dialogs treat this
						// as the OK case.
						m_OnClickListener.onClick(TobatsuSuccessDialog.this, DialogInterface.BUTTON_POSITIVE);
					}
				}
			}
		);

		//----------------------------------------
		// バックキーキャンセル
		//----------------------------------------
		setCancelable(false);
	}
}
