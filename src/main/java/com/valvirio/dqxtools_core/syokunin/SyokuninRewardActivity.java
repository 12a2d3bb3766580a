/*
 * Shows the reward from one delivery. It reads a serialized DeliverResult from the launching
 * Intent under "result" and fills in the name with its star, the experience and gold for one
 * delivery, and the remaining totals. The side menu and back button are both disabled, so the
 * return button is the only way out; it reports RESULT_OK and closes the screen.
 */
package com.valvirio.dqxtools_core.syokunin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;

import main.Util;

@SuppressLint("DefaultLocale")
public class SyokuninRewardActivity extends ActivityBase {

	/**
	 * Set once in onCreate from the Intent extras; createView reads it, so it must be assigned
	 * before the view is built.
	 */
	private Syokunin.DeliverResult m_DeliverResult;

	static {
		ActivityBasea.a();
	}

	/**
	 * 画面を作成
	 */
	void createView() {
		// 名前と星
		TextView text = (TextView) findViewById(R.id.TextViewName);
		text.setText(m_DeliverResult.getNameWithStar());
		// 報酬（1回分）
		text = (TextView) findViewById(R.id.TextViewNowExp);
		// Amounts go through Util.convertToNumberFormat before the unit suffix is appended: P for
		// experience and G for gold.
		text.setText(Util.convertToNumberFormat(m_DeliverResult.m_RewardExp) +"P");
		text = (TextView) findViewById(R.id.TextViewNowGold);
		text.setText(Util.convertToNumberFormat(m_DeliverResult.m_RewardGold) + "G");
		// 報酬（合計）
		text = (TextView) findViewById(R.id.TextViewTotalExp);
		// The total section shows the remaining reward fields, not the per-delivery values shown
		// above.
		text.setText(Util.convertToNumberFormat(m_DeliverResult.m_RemainingRewardExp) + "P");
		text = (TextView) findViewById(R.id.TextViewTotalGold);
		text.setText(Util.convertToNumberFormat(m_DeliverResult.m_RemainingRewardGold) + "G");
	}

	/**
	 * 一覧に戻るボタンを押したとき
	 * @param v
	 */
	public void onClickReturnTop(View v) {
        // When setClicked(true) returns true, the handler stops before setting a result.
        if ( setClicked( true )  ) {
        	return;
        }

		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When RebootCheck returns true, onCreate ends before reading extras or setting the
		// layout, so m_DeliverResult stays unset.
		if ( RebootCheck() )		/* 再起動されるかの判定 */
		{
			return;
		}

		// サイドメニューを無効にする
		setSlideMenuEnabled(false);
		// 戻るボタンを無効にする
		setBackButtonEnabled(false);

		// 配達結果
		m_DeliverResult = (Syokunin.DeliverResult) getIntent().getExtras().getSerializable("result");

		setContentView(R.layout.activity_syokunin_reward);
		// Must run after setContentView, because createView looks up views in this layout.
		createView();
	}

}
