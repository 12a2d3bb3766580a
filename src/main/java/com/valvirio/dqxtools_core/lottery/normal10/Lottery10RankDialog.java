/*
 * Shows the results of a lottery draw in a dialog that has no title bar and a transparent window
 * background. Each result becomes one line: its rank name, a full-width space, then its prize
 * title. A positive special-ticket count switches to a second layout and fills in an extra line
 * with that count. The OK button dismisses the dialog and then forwards a BUTTON_POSITIVE click to
 * the caller's listener.
 */
package com.valvirio.dqxtools_core.lottery.normal10;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.DialogBase;
import com.valvirio.dqxtools_core.lottery.Lottery;
import com.valvirio.dqxtools_core.lottery.Lottery.LotteryResult;

import java.util.List;

public class Lottery10RankDialog extends DialogBase {

	private DialogInterface.OnClickListener m_OnClickListener = null;
	private List<LotteryResult> m_RankList = null;
	/**
	 * A value above zero selects the special layout and the extra count line. Zero or below uses
	 * the plain layout.
	 */
	private int m_SpTicketNum = 0;

	static {
		ActivityBasea.a();
	}

	public Lottery10RankDialog(Context activity, List<LotteryResult> rankList, int spTicketNum, DialogInterface.OnClickListener onClick) {
		super(activity);
		m_RankList = rankList;
		m_SpTicketNum = spTicketNum;
		m_OnClickListener = onClick;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(m_SpTicketNum > 0 ? R.layout.dialog_ranklist_sp : R.layout.dialog_ranklist);

		String rankText = "";

		for (LotteryResult lotteryResult : m_RankList) {
			if (rankText.length() > 0) {
				rankText += "\n";
			}
			rankText += Lottery.getRankName(lotteryResult.m_PrizeRank) + "　" + lotteryResult.m_PrizeTitle;
		}

		TextView resultTextView = (TextView) findViewById(R.id.TextViewResult);
		resultTextView.setText(rankText);

		if (m_SpTicketNum > 0) {
			TextView resultAddTextView = (TextView) findViewById(R.id.TextViewResultAdd);
			// findViewById returns null when the inflated layout has no such view, and the extra
			// line is then skipped.
			if (resultAddTextView != null) {
				resultAddTextView.setText(getContext().getResources().getString(R.string.lottery263, m_SpTicketNum));
			}
		}

		findViewById(R.id.ButtonOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog is dismissed before the callback runs, so the listener already sees
				// it closed.
				dismiss();
				if (m_OnClickListener != null) {
					m_OnClickListener.onClick(Lottery10RankDialog.this, DialogInterface.BUTTON_POSITIVE);
				}
			}
		});

		// The back key cannot close the dialog, so the user's way out is the OK button and its
		// callback.
		setCancelable(false);
	}
}
