/*
 * Dialog that lists each lottery result as one line of rank name and prize. The constructor stores
 * the results, the special flag and a listener. onCreate picks the layout by the flag, builds the
 * text, and wires the OK button, the only way to close the dialog because cancelling is turned
 * off.
 */
package com.valvirio.dqxtools_core.lottery.normal10;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.dialog.DialogBase;
import com.valvirio.dqxtools_core.lottery.Lottery;

import java.util.List;

/**
 * フクビキの当選品を表示するためのダイアログ
 */
public class Lottery10PrizeDialog extends DialogBase {
	
	private List<Lottery.LotteryResult> m_RankList = null;
	/**
	 * Chooses between the dialog_prizelist_sp and dialog_ranklist layouts.
	 */
	private Boolean m_IsSpecial = false;
	private DialogInterface.OnClickListener m_OnClickListener = null;
	
	public Lottery10PrizeDialog(Context context, List<Lottery.LotteryResult> rankList, boolean isSpecial, DialogInterface.OnClickListener listener) {
		super(context);
		m_RankList = rankList;
		m_IsSpecial = isSpecial;
		m_OnClickListener = listener;
	}

	//--------------------------------------
	//overrides
	//--------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		//ダイアログのレイアウト
		setContentView(m_IsSpecial ? R.layout.dialog_prizelist_sp : R.layout.dialog_ranklist);
		//景品リスト作成
		String msg = "";
		for(Lottery.LotteryResult result : m_RankList){
			// A newline goes before every entry except the first.
			if(msg.length() > 0){
				msg += "\n";
			}
			//景品が選択されているか
			Lottery.PrizeData prizeData = result.getSelectedPrizseData();
			// A selected prize gives the rank name, a full-width space and the prize name;
			// otherwise m_PrizeTitle follows the rank name.
			if(prizeData != null){
				msg += Lottery.getRankName(result.m_PrizeRank) + "　" + prizeData.getPrizeName();
				
			}else {
				msg += Lottery.getRankName(result.m_PrizeRank) + "　" + result.m_PrizeTitle;
			}
		}
		//景品表示
		TextView tvResult = (TextView)findViewById(R.id.TextViewResult);
		tvResult.setText(msg);
		//説明文
		TextView tvMessage = (TextView)findViewById(R.id.TextViewMessage);
		tvMessage.setText(R.string.lottery265);
		//OKボタン
		View btn = findViewById(R.id.ButtonOk);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the listener runs, and the listener always
				// receives BUTTON_POSITIVE.
				Lottery10PrizeDialog.this.dismiss();
				if(m_OnClickListener != null){
					m_OnClickListener.onClick(Lottery10PrizeDialog.this, DialogInterface.BUTTON_POSITIVE);
				}
			}
		});
		// Back and outside taps cannot close it, so OK is the only exit.
		setCancelable(false);
	}
}
