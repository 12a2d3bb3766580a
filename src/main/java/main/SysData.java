/*
 * Holds static settings, server address strings, launch state from push taps and master data
 * lists. The static initialiser builds the server URLs for server 0 from the dqxtools.server
 * system property. loadParam and saveParam store the settings in private preferences under keys
 * equal to the field names, and the master lookups scan their lists one by one. Everything is
 * static, so values last for the process and nothing is synchronised.
 */
package main;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lib.Sys;

//----------------------------------------------------------------
//システムデータ(設定、接続先、マスターデータ)
//----------------------------------------------------------------
public class SysData
{
	//----------------------------------------------------------------
	//接続先
	//----------------------------------------------------------------
	public static int m_ServerNo = 0;
	public static String m_ServerName = "";
	public static String m_http = "";
	public static String m_https = "";
	public static String m_login = "";
	// /system/version/ で受け取る上書き(空 = なし)
	public static String m_http_override = "";
	public static String m_https_override = "";
	public static String m_https_farm_override = "";
	public static String m_https_casino_override = "";

	//----------------------------------------------------------------
	//保存する設定
	//----------------------------------------------------------------
	public static boolean m_bUserPolicy2 = false;
	public static boolean m_bIsSdCardSave = false;
	/**
	 * updatePush keeps this many of the newest notifications.
	 */
	public static int m_NumberOfNotification = 5;
	public static int m_MaxSlotLocal = 1;				// 購入済みなら10
	public static boolean m_bHelpView1 = false;
	public static boolean m_bHelpView2 = false;
	public static boolean m_bHelpGoldBank = false;
	public static boolean m_bHelpGenkiCharge = false;
	public static boolean m_bHelpLotteryTicket = false;
	public static boolean m_bHelpLotteryFirst = false;
	public static boolean m_bHelpSpLotteryFirst = false;
	public static boolean m_bHelpSyokuninFirst = false;
	public static boolean m_bHelpSnsFirst = false;
	public static boolean m_bHelpLottery10First = false;
	public static boolean m_bHelpAlchemyPotFirst = false;
	public static boolean m_bHelpSpLottery10First = false;
	public static boolean m_bOmitDialogForFukubiki = false;
	public static boolean m_bOmitDialogForSpecialFukubiki = false;
	public static boolean m_bOmitDialogForWatering = false;
	public static boolean m_bOmitDialogForWateringToday = false;
	public static boolean m_bOmitDialogForWateringTwelve = false;

	//----------------------------------------------------------------
	//起動時の状態
	//----------------------------------------------------------------
	public static boolean m_Exception = false;
	/**
	 * Set by GCMUtil.setupNoticeData together with the three notice fields below when a push tap
	 * opens the app.
	 */
	public static boolean m_GcmOpen = false;
	/**
	 * 0 when the push had no numeric type.
	 */
	public static int m_NoticeType = 0;
	public static String m_NoticeWebPcNo = null;
	public static String m_NoticeNewsNo = null;
	public static String m_AutoLoginWebPcNo = null;
	public static boolean m_bOpenBingo = false;
	public static boolean m_bOpenBookViewer = false;
	public static boolean m_bOpenBookViewerOffline = false;
	public static boolean m_bOpenFarm = false;
	public static boolean m_bOpenSlot = false;

	//----------------------------------------------------------------
	//マスターデータ(ApiRequest.getMaster)
	//----------------------------------------------------------------
	public static ArrayList<JobData> m_JobDataList = new ArrayList<JobData>();
	public static ArrayList<EquipOrder> m_EquipOrderList = new ArrayList<EquipOrder>();
	public static List<RenkinData> m_RenkinDataList = new ArrayList<RenkinData>();
	public static ArrayList<String> m_RenkinTargetPartsList = new ArrayList<String>();
	public static ArrayList<Data.ContinentData> m_ContinentDataList = new ArrayList<Data.ContinentData>();
	public static int m_MinLv = 1;
	public static int m_MaxLv = 1;
	public static int m_BazaarEntryFee = 0;
	public static long m_BazaarTransactionFee = 0;

	// 職業
	public static class JobData implements Serializable {
		/**
		 * A fixed serialVersionUID keeps instances serialised earlier readable as long as the
		 * fields stay compatible.
		 */
		private static final long serialVersionUID = 1L;
		public int m_JobId;
		public String m_JobName = "";
		public String m_JobShortName = "";

		public JobData() {
		}
	}

	// 装備部位の並び
	public static class EquipOrder implements Serializable {
		private static final long serialVersionUID = 1L;
		public String m_Part = "";
		public String m_Name = "";

		public EquipOrder() {
		}
	}

	// 錬金効果
	public static class RenkinData implements Serializable {
		private static final long serialVersionUID = 1L;
		public int m_Id;
		public String m_Name = "";
		public int m_NumType;
		public float m_MinNum;
		public float m_MaxNum;
		public int m_EquipmentFlag;

		public RenkinData() {
		}
	}

	static {
		// Runs on the class's first use, so the URLs carry their suffixes even before loadParam;
		// with the property unset they are bare paths such as "/capi".
		selectServer(m_ServerNo);
	}

	//----------------------------------------------------------------
	//接続先の選択
	//  ゲームサーバーのルートURLはシステムプロパティ dqxtools.server
	//  (未設定なら空で、通信はエラーになる)
	//----------------------------------------------------------------
	public static void selectServer(int no)
	{
		// Read on every call, so a property set later takes effect at the next selectServer.
		String root = System.getProperty("dqxtools.server", "");
		m_ServerNo = no;
		m_ServerName = "サーバー" + no;
		// With root R the results are R/capi, R/sc/gameRequest and R/capi/login/.
		m_https = root + "/capi";
		m_http = root + "/sc/gameRequest";
		m_login = root + "/capi/login/";
	}

	//----------------------------------------------------------------
	//設定の読み書き(キーはフィールド名)
	//----------------------------------------------------------------
	public static void loadParam()
	{
		// Only when Sys.isDebug() is true is the stored number used, defaulting to 1; otherwise
		// server 0 is chosen, while saveParam still stores whatever m_ServerNo holds.
		selectServer(Sys.isDebug() ? Sys.loadDataPrv("m_ServerNo", 1) : 0);
		m_bUserPolicy2 = Sys.loadDataPrv("m_bUserPolicy2", false);
		m_bIsSdCardSave = Sys.loadDataPrv("m_bIsSdCardSave", false);
		// These defaults match the field initialisers, because a missing key yields them.
		m_NumberOfNotification = Sys.loadDataPrv("m_NumberOfNotification", 5);
		m_MaxSlotLocal = Sys.loadDataPrv("m_MaxSlotLocal", 1);
		m_bHelpView1 = Sys.loadDataPrv("m_bHelpView1", false);
		m_bHelpView2 = Sys.loadDataPrv("m_bHelpView2", false);
		m_bHelpGoldBank = Sys.loadDataPrv("m_bHelpGoldBank", false);
		m_bHelpGenkiCharge = Sys.loadDataPrv("m_bHelpGenkiCharge", false);
		m_bHelpLotteryTicket = Sys.loadDataPrv("m_bHelpLotteryTicket", false);
		m_bHelpLotteryFirst = Sys.loadDataPrv("m_bHelpLotteryFirst", false);
		m_bHelpSpLotteryFirst = Sys.loadDataPrv("m_bHelpSpLotteryFirst", false);
		m_bHelpSyokuninFirst = Sys.loadDataPrv("m_bHelpSyokuninFirst", false);
		m_bHelpSnsFirst = Sys.loadDataPrv("m_bHelpSnsFirst", false);
		m_bHelpLottery10First = Sys.loadDataPrv("m_bHelpLottery10First", false);
		m_bHelpAlchemyPotFirst = Sys.loadDataPrv("m_bHelpAlchemyPotFirst", false);
		m_bHelpSpLottery10First = Sys.loadDataPrv("m_bHelpSpLottery10First", false);
		m_bOmitDialogForFukubiki = Sys.loadDataPrv("m_bOmitDialogForFukubiki", false);
		m_bOmitDialogForSpecialFukubiki = Sys.loadDataPrv("m_bOmitDialogForSpecialFukubiki", false);
		m_bOmitDialogForWatering = Sys.loadDataPrv("m_bOmitDialogForWatering", false);
		m_bOmitDialogForWateringToday = Sys.loadDataPrv("m_bOmitDialogForWateringToday", false);
		m_bOmitDialogForWateringTwelve = Sys.loadDataPrv("m_bOmitDialogForWateringTwelve", false);
	}

	public static void saveParam()
	{
		// Every setting is written on each call; the key strings must stay identical to those in
		// loadParam.
		Sys.saveDataPrv("m_ServerNo", m_ServerNo);
		Sys.saveDataPrv("m_bUserPolicy2", m_bUserPolicy2);
		Sys.saveDataPrv("m_bIsSdCardSave", m_bIsSdCardSave);
		Sys.saveDataPrv("m_NumberOfNotification", m_NumberOfNotification);
		Sys.saveDataPrv("m_MaxSlotLocal", m_MaxSlotLocal);
		Sys.saveDataPrv("m_bHelpView1", m_bHelpView1);
		Sys.saveDataPrv("m_bHelpView2", m_bHelpView2);
		Sys.saveDataPrv("m_bHelpGoldBank", m_bHelpGoldBank);
		Sys.saveDataPrv("m_bHelpGenkiCharge", m_bHelpGenkiCharge);
		Sys.saveDataPrv("m_bHelpLotteryTicket", m_bHelpLotteryTicket);
		Sys.saveDataPrv("m_bHelpLotteryFirst", m_bHelpLotteryFirst);
		Sys.saveDataPrv("m_bHelpSpLotteryFirst", m_bHelpSpLotteryFirst);
		Sys.saveDataPrv("m_bHelpSyokuninFirst", m_bHelpSyokuninFirst);
		Sys.saveDataPrv("m_bHelpSnsFirst", m_bHelpSnsFirst);
		Sys.saveDataPrv("m_bHelpLottery10First", m_bHelpLottery10First);
		Sys.saveDataPrv("m_bHelpAlchemyPotFirst", m_bHelpAlchemyPotFirst);
		Sys.saveDataPrv("m_bHelpSpLottery10First", m_bHelpSpLottery10First);
		Sys.saveDataPrv("m_bOmitDialogForFukubiki", m_bOmitDialogForFukubiki);
		Sys.saveDataPrv("m_bOmitDialogForSpecialFukubiki", m_bOmitDialogForSpecialFukubiki);
		Sys.saveDataPrv("m_bOmitDialogForWatering", m_bOmitDialogForWatering);
		Sys.saveDataPrv("m_bOmitDialogForWateringToday", m_bOmitDialogForWateringToday);
		Sys.saveDataPrv("m_bOmitDialogForWateringTwelve", m_bOmitDialogForWateringTwelve);
	}

	// 確認ダイアログ省略の一括設定
	public static void uptateOmitDialog(boolean b)
	{
		// Changes only the five omit flags but saves all settings.
		m_bOmitDialogForFukubiki = b;
		m_bOmitDialogForSpecialFukubiki = b;
		m_bOmitDialogForWatering = b;
		m_bOmitDialogForWateringToday = b;
		m_bOmitDialogForWateringTwelve = b;
		saveParam();
	}

	//----------------------------------------------------------------
	//マスター検索
	//----------------------------------------------------------------
	public static JobData getJobData(int jobId)
	{
		// null when the id is absent, as before the master data has been filled.
		for (JobData data : m_JobDataList) {
			if (data.m_JobId == jobId) return data;
		}
		return null;
	}

	public static RenkinData getRenkinData(int id)
	{
		for (RenkinData data : m_RenkinDataList) {
			if (data.m_Id == id) return data;
		}
		return null;
	}

	// バザーの小カテゴリ(装備の種類)ごとのビット。RenkinData.m_EquipmentFlag と同じ並び
	public static int getRenkinEquipmentFlag(int large, int small)
	{
		// small is masked to 0..31 so the shift stays inside an int: small 3 gives 8, while small
		// 33 is masked to 1 and gives 2.
		return 1 << (small & 31);
	}
}
