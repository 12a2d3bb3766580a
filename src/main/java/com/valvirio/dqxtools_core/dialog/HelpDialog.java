/*
 * Shows a one-image help screen chosen by a help type, and records in SysData that the help for
 * that type has been seen. The constructors store the type and an optional listener. onCreate maps
 * the type to a drawable and shows it on a transparent, untitled window, which closes on a tap of
 * the image or a touch outside. onDismiss sets and saves the matching SysData flag only when
 * isAlreadyDisp reports it unset, then calls the listener with (0, 0), except for a help type
 * outside the handled cases.
 */
package com.valvirio.dqxtools_core.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBasea;

import main.Def;
import main.SysData;

/**
 * ヘルプダイアログです。
 *
 */
public class HelpDialog extends DialogBase implements DialogInterface.OnDismissListener {
	
	// ------------------------------------------------------------------------
	// 内部変数
	// ------------------------------------------------------------------------
	
	/** Activity */
	Activity m_Activity;
	
	/** ヘルプタイプ */
	Def.HelpType m_HelpType;
	
	/** ダイアログを閉じた時に呼ばれるリスナー */
	public interface OnAfterDisListener {
		/**
		 * This class only calls it with 0 for both fid and errCode.
		 */
		public void onResult(int fid, int errCode);
	}
	/**
	 * Stays null when built with the two-argument constructor, and onDismiss then calls nothing.
	 */
	OnAfterDisListener m_OnAfterDisListener = null;

	static {
		ActivityBasea.a();
	}

	
	// ------------------------------------------------------------------------
	// コンストラクター・デストラクター
	// ------------------------------------------------------------------------
	
	/**
	 * ヘルプダイアログのコンストラクター
	 * @param activity 呼び出し元 Activity
	 * @param helpType ヘルプタイプ
	 */
	public HelpDialog(Activity activity, Def.HelpType helpType) {
		super(activity);
		m_Activity = activity;
		m_HelpType = helpType;
		m_OnAfterDisListener = null;
	}

	/**
	 * ヘルプダイアログのコンストラクター
	 * @param activity 呼び出し元 Activity
	 * @param helpType ヘルプタイプ
	 * @param listener 閉じた時に呼ばれるリスナー
	 */
	public HelpDialog(Activity activity, Def.HelpType helpType, OnAfterDisListener listener) {
		super(activity);
		m_Activity = activity;
		m_HelpType = helpType;
		m_OnAfterDisListener = listener;
	}

	
	// ------------------------------------------------------------------------
	// スタティック関数
	// ------------------------------------------------------------------------

	/**
	 * 表示済みの確認を行います
	 * @param htype ヘルプタイプ
	 * @return true: 表示済み / false: 表示されていない
	 */
	public static boolean isAlreadyDisp(Def.HelpType htype)
	{
		// Starts false, so a help type with no case below reports as not yet shown.
		boolean bHelp = false;
		switch (htype) {
		case ADD_CHARACTER:
			bHelp = SysData.m_bHelpView1;
			break;
		case SLIDE_MENU:
			bHelp = SysData.m_bHelpView2;
			break;
		case GOLD_BANK:
			bHelp = SysData.m_bHelpGoldBank;
			break;
		case GENKI_CHARGE:
			bHelp = SysData.m_bHelpGenkiCharge;
			break;
		case LOTTERY_TICKET:
			bHelp = SysData.m_bHelpLotteryTicket;
			break;
		case LOTTERY_FIRST:
			bHelp = SysData.m_bHelpLotteryFirst;
			break;
		case SPLOTTERY_FIRST:
			bHelp = SysData.m_bHelpSpLotteryFirst;
			break;
		case SYOKUNIN_FIRST:
			bHelp = SysData.m_bHelpSyokuninFirst;
			break;
		case SNS_FIRST:
			bHelp = SysData.m_bHelpSnsFirst;
			break;
		case LOTTERY10_FIRST:
			bHelp = SysData.m_bHelpLottery10First;
			break;
		case ALCHEMY_POT_FIRST:
			bHelp = SysData.m_bHelpAlchemyPotFirst;
			break;
		case SPLOTTERY10_FIRST:
			bHelp = SysData.m_bHelpSpLottery10First;
			break;
		}
		
		return bHelp;
	}
	
	
	// ------------------------------------------------------------------------
	// イベントハンドラー
	// ------------------------------------------------------------------------
	
	/**
	 * 生成
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// 画面表示設定
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this call comes
		// first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A touch outside also dismisses, which runs onDismiss just as a tap on the image does.
		this.setCanceledOnTouchOutside(true);
		this.setContentView(R.layout.dialog_help);
		
		// Stays 0 for a type with no case, and the check below then leaves the image view
		// unchanged.
		int imgid = 0;
		switch (m_HelpType) {
		case ADD_CHARACTER:
			imgid = R.drawable.help_1;
			break;
		case SLIDE_MENU:
			imgid = R.drawable.help_2;
			break;
		case GOLD_BANK:
			imgid = R.drawable.help_gold;
			break;
		case GENKI_CHARGE:
			imgid = R.drawable.help_genkicharge;
			break;
		case LOTTERY_TICKET:
			imgid = R.drawable.help_lottery;
			break;
		case LOTTERY_FIRST:
			imgid = R.drawable.help_lottery_ticket;
			break;
		case SPLOTTERY_FIRST:
			imgid = R.drawable.help_sp_lottery_ticket;
			break;
		case SYOKUNIN_FIRST:
			imgid = R.drawable.help_guild;
			break;
		case SNS_FIRST:
			imgid = R.drawable.help_sns;
			break;
		case LOTTERY10_FIRST:
			imgid = R.drawable.help_lottery10;
			break;
		case ALCHEMY_POT_FIRST:
			imgid = R.drawable.help_alchemy_pot;
			break;
		case SPLOTTERY10_FIRST:
			imgid = R.drawable.help_sp_lottery10;
			break;
		}
		
		if (imgid > 0) {
			((ImageView)this.findViewById(R.id.imageView1)).setImageResource(imgid);
		}

		// ImageViewクリックでダイアログを閉じる
		this.findViewById(R.id.imageView1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing runs onDismiss, which records the flag and calls the listener.
				dismiss();
			}
		});
		
        // ダイアログの背景を透明に設定
		Window win = this.getWindow();
		// A ColorDrawable of 0 is fully transparent, so only the help image is visible.
		win.setBackgroundDrawable(new ColorDrawable(0));
        
        // イベントリスナー登録
        this.setOnDismissListener(this);
	}
	
	/** ダイアログが閉じられた時の処理 */
	public void onDismiss(DialogInterface dialog) {
		// Only the first dismissal for a type writes a flag and saves it; later dismissals go
		// straight to the listener.
		if (!isAlreadyDisp(m_HelpType)) {
			switch (m_HelpType) {
			case ADD_CHARACTER:
				SysData.m_bHelpView1 = true;
				break;
			case SLIDE_MENU:
				SysData.m_bHelpView2 = true;
				break;
			case GOLD_BANK:
				SysData.m_bHelpGoldBank = true;
				break;
			case GENKI_CHARGE:
				SysData.m_bHelpGenkiCharge = true;
				break;
			case LOTTERY_TICKET:
				SysData.m_bHelpLotteryTicket = true;
				break;
			case LOTTERY_FIRST:
				SysData.m_bHelpLotteryFirst = true;
				break;
			case SPLOTTERY_FIRST:
				SysData.m_bHelpSpLotteryFirst = true;
				break;
			case SYOKUNIN_FIRST:
				SysData.m_bHelpSyokuninFirst = true;
				break;
			case SNS_FIRST:
				SysData.m_bHelpSnsFirst = true;
				break;
			case LOTTERY10_FIRST:
				SysData.m_bHelpLottery10First = true;
				break;
			case ALCHEMY_POT_FIRST:
				SysData.m_bHelpAlchemyPotFirst = true;
				break;
			case SPLOTTERY10_FIRST:
				SysData.m_bHelpSpLottery10First = true;
				break;
			default:
				// A type with no flag returns here, so neither saveParam nor the listener runs.
				return;
			}
			// Runs once, after whichever flag the switch set.
			SysData.saveParam();
		}
		
		// Reached both on a first view and on any later one.
		if (m_OnAfterDisListener != null) {
			m_OnAfterDisListener.onResult(0, 0);
		}
	}
}
