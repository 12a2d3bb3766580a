/*
 * Shows an age-choice dialog with three buttons and reports the chosen button to the caller's
 * listener once the dialog closes. onCreate wires each button to its handler and registers the
 * dialog as its own dismiss listener. Each handler stores a code in m_ResultIndex before calling
 * dismiss(), so onDismiss passes that code on. The two younger-age handlers also open a follow-up
 * notice on the activity; that notice cannot be cancelled, and its negative button finishes the
 * activity.
 */
package com.valvirio.dqxtools_core.shop;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.DialogBase;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;

//---------------------------------------------------------------------------
// 年齢認証ダイアログ
//---------------------------------------------------------------------------
public class AgeVerificationDialog extends DialogBase implements DialogInterface.OnDismissListener
{

	//---------------------------------------------------------------------------
	// OnDismissListener
	//---------------------------------------------------------------------------
	public interface OnDismissListener
    {
    	/**
    	 * Receives m_ResultIndex when the dialog closes: 1, 2 or 3 from the buttons, or 0 if it
    	 * closed without a handler setting a code.
    	 */
    	public void onResult(int result);
    }

	//---------------------------------------------------------------------------
    // メンバ変数
	//---------------------------------------------------------------------------
	private ActivityBase				m_Activity;
	/**
	 * Optional callback; when it is null, onDismiss drops the result.
	 */
	private AgeVerificationDialog.OnDismissListener m_OnDismissListener = null;
	private int							m_ResultIndex = 0;			// 0:none 1:ButtonUnder15 2:ButtonUnder19 3:ButtonOver20

	/**
	 * Runs once when the class is loaded, before any instance is built.
	 */
	static
	{
		ActivityBasea.a();
	}

	//---------------------------------------------------------------------------
    // コンストラクタ
	//---------------------------------------------------------------------------
	public AgeVerificationDialog(ActivityBase activity, OnDismissListener listener)
	{
		super(activity);
		m_Activity = activity;

		m_OnDismissListener = listener;
	}

	//---------------------------------------------------------------------------
	// Under15ボタン
	//---------------------------------------------------------------------------
	public void onClickUnder15(View v)
	{
		// When setClicked(true) returns true, the tap is ignored: no code is stored and the dialog
		// stays open.
		if (m_Activity.setClicked(true)) return;
		m_ResultIndex = 1;
		// The code is set first so that the onDismiss fired here reports 1 before the notice
		// appears.
		dismiss();

		//---------------------------------------------------------------------------
		// Under15向け警告ダイアログを表示
		//---------------------------------------------------------------------------
		RoxanneDialog.Builder builder = new RoxanneDialog.Builder(m_Activity);
		// The notice is built on the activity because this dialog has just been dismissed. Only
		// the negative button carries code, and that code finishes the activity. The notice is not
		// cancelable, so it closes only through one of its buttons.
		builder.setMessage(R.string.shop110)
			   .setLayoutID(R.layout.dialog_simple)
			   .setPositiveButton(R.string.shop112, null)
			   .setNegativeButton(R.string.shop114, new DialogInterface.OnClickListener() {
			   		@Override
			   		public void onClick(DialogInterface dialog, int which) {
                    	m_Activity.finish();
			   		}
			   })
			   .setCancelable(false).show();
	}

	//---------------------------------------------------------------------------
	//	Under19ボタン
	//---------------------------------------------------------------------------
	public void onClickUnder19(View v)
	{
		if (m_Activity.setClicked(true)) return;
		// Same flow as onClickUnder15, but it stores 2 and uses the shop111 message and shop113
		// positive label.
		m_ResultIndex = 2;
		dismiss();

		//---------------------------------------------------------------------------
		// Under19向け警告ダイアログを表示
		//---------------------------------------------------------------------------
		RoxanneDialog.Builder builder = new RoxanneDialog.Builder(m_Activity);
		builder.setMessage(R.string.shop111)
			   .setLayoutID(R.layout.dialog_simple)
			   .setPositiveButton(R.string.shop113, null)
			   .setNegativeButton(R.string.shop114, new DialogInterface.OnClickListener() {
			   		@Override
			   		public void onClick(DialogInterface dialog, int which) {
                    	m_Activity.finish();
			   		}
			   })
			   .setCancelable(false).show();
	}

	//---------------------------------------------------------------------------
	// Over20ボタン
	//---------------------------------------------------------------------------
	public void onClickOver20(View v)
	{
		if (m_Activity.setClicked(true)) return;
		// Stores 3 and closes without a follow-up notice, so the listener alone decides what
		// happens next.
		m_ResultIndex = 3;
		dismiss();
	}

	//---------------------------------------------------------------------------
    // ダイアログの作成
	//---------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setCanceledOnTouchOutside(true);
		this.setContentView(R.layout.dialog_age_verification);
		// A ColorDrawable of 0 is fully transparent, so only the layout's own background is
		// visible.
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		//---------------------------------------------------------------------------
		// ボタンクリック設定
		//---------------------------------------------------------------------------
		findViewById(R.id.ButtonUnder15).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {onClickUnder15(v);}
		});
		findViewById(R.id.ButtonUnder19).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {onClickUnder19(v);}
		});
		findViewById(R.id.ButtonOver20).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {onClickOver20(v);}
		});

		//---------------------------------------------------------------------------
		// キャンセルは無効
		//---------------------------------------------------------------------------
		setCancelable(false);

		//---------------------------------------------------------------------------
		// 閉じられた時の動作を登録
		//---------------------------------------------------------------------------
		setOnDismissListener(this);
	}

	//---------------------------------------------------------------------------
	// onDismiss
	//---------------------------------------------------------------------------
	@Override
	public void onDismiss(DialogInterface arg0)
	{
		// Runs for every dismissal, including those started by the three handlers.
		if (m_OnDismissListener != null)
			m_OnDismissListener.onResult(m_ResultIndex);
	}
}
