/*
 * Holds app-wide switches and enums that other code reads at run time: a development flag taken
 * once from a JVM system property, debug values that later code consumes, the enums naming help
 * screens and saved continent and storage kinds, and the push sender and project ids.
 */
package main;

import java.util.ArrayList;

//----------------------------------------------------------------
//定義
//----------------------------------------------------------------
public class Def
{
	// 開発モード(-Ddqxtools.dev=true で有効、通常はOFF)
	public static final boolean DEV_MODE = Boolean.getBoolean("dqxtools.dev");

	// デバッグ: 次回の課金チェックで消費する
	public static boolean BILL_GEM_CONSUME = false;
	/**
	 * Plain static flags with no synchronisation; their value lasts only as long as the process.
	 */
	public static boolean BILL_WAKU_CONSUME = false;

	// デバッグログイン
	public static ArrayList<Data.DebugAccount> DEBUG_ACCOUNT = new ArrayList<Data.DebugAccount>();
	/**
	 * Both start empty and are static, so whatever is set here is gone after a restart.
	 */
	public static String DEBUG_ID = "";
	public static String DEBUG_PASS = "";

	// デバッグ: 一度だけ通信結果を差し替えるJSON
	public static String DEBUG_JSON = null;

	// ヘルプ画面
	public enum HelpType {
		ADD_CHARACTER, SLIDE_MENU, GOLD_BANK, GENKI_CHARGE, LOTTERY_TICKET, LOTTERY_FIRST, SPLOTTERY_FIRST,
		SYOKUNIN_FIRST, SNS_FIRST, LOTTERY10_FIRST, ALCHEMY_POT_FIRST, SPLOTTERY10_FIRST
	}

	// 保存する大陸の種類
	public enum SaveContinentType {
		LOTTERY, MOMON
	}

	// 保存する保管場所の種類
	public enum SaveStorageType {
		CONSUME_GENKIDAMA, CONSUME_LOTTERY_TICKET, CONSUME_SPLOTTERY_TICKET, RECEIVE_ALCHEMY_POT,
		RECEIVE_BAZAAR_CANCEL, RECEIVE_BAZAAR_PURCHASE, RECEIVE_BINGO_TICKET, RECEIVE_GENKIDAMA,
		RECEIVE_HARVEST, RECEIVE_LOTTERY_PRIZE, RECEIVE_LOTTERY_TICKET, RECEIVE_LOTTERY_TICKET_FROM_TIP,
		RECEIVE_MOMON_BAZAAR_PURCHASE, RECEIVE_POST, RECEIVE_SPLOTTERY_TICKET
	}

	// PUSH送信者ID(仮の値)
	public static String getGcmSenderId()
	{
		return "000000000000";
	}

	// PUSHプロジェクトID(仮の値)
	public static String getGcmProjectId()
	{
		return "dqxtools-placeholder";
	}
}
