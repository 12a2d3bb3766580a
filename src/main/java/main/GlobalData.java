/*
 * Keeps the process-wide state of the signed-in session in one lazily created singleton: session
 * and character, gold and gem counts, purchase-limit figures, menu position and per-screen caches.
 * init resets everything, then restores the persistent parts from private preferences: saved
 * characters, bazaar history and prize lists stored as Base64 of Java serialisation, plus the
 * purchase-limit values Util writes. clearPersonalData drops the caches tied to one character.
 * Push unread counters live only in preferences, under keys GCMUtil writes to directly.
 */
package main;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import android.content.Context;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import lib.Sys;

import com.valvirio.dqxtools_core.dressup.Dressup;
import com.valvirio.dqxtools_core.syokunin.Syokunin;

//----------------------------------------------------------------
//グローバルデータ(シングルトン)
//----------------------------------------------------------------
public class GlobalData
{
	/**
	 * Created on the first inst() call without locking, so that first call should come from one
	 * thread.
	 */
	private static GlobalData m_Inst = null;

	// 通信ヘッダに載せる値
	public static String m_ClientVersion = "";
	public static String m_registrationId = "";

	// 保存キー
	private static final String KEY_SAVE_DATA = "SaveDataList";
	private static final String KEY_BAZAAR_HISTORY = "BazaarHistory";
	private static final String KEY_DEFAULT_PRIZE = "DefaultPrizeList";
	private static final String KEY_SP_DEFAULT_PRIZE = "SpDefaultPrize";
	// PUSHの未読数
	private static final String KEY_STACK_NEWS = "PushStackNews";
	private static final String KEY_STACK_BOARD = "PushStackBoardInfo";
	private static final String KEY_STACK_BOOK = "PushStackBookInfo";
	/**
	 * The m_sqexID value is appended, giving one counter per value.
	 */
	private static final String KEY_STACK_DQNEWS = "PushStackDqNews_";	// + sqexId

	// プロセスが生きている間は非null
	public Object m_Memory;

	// 接続・キャラクター
	public String m_SessionID;
	public String m_WebPcNo;
	public Data.SaveData m_NowSaveData;
	public Data.SaveData m_SelectedSaveData;
	public ArrayList<Data.SaveData> m_SaveDataList;
	public Integer m_LogoutCode;
	public int m_MaxSlot;
	public int m_Bill;
	private Data.CharaProfile m_MyCharaProfile;
	private int m_MyGold;
	private int m_MySafeGold;
	private boolean m_IsGemKnown;
	/**
	 * Filled by setConsumeRate; a name absent from the last list reads as 0.
	 */
	private HashMap<String, Integer> m_ConsumeRate;

	// 課金上限
	public boolean m_IsOver20;
	public int m_TotalAmount;
	public long m_LastPurchaseTime;

	// 通信
	public boolean m_IsHttpConnectionClose;
	public boolean m_IsJsonCompressed;
	public int m_JsonCompress_Com;
	public long m_JsonCompress_Com_MaxTime;
	public long m_JsonCompress_Com_MinTime;
	public int m_JsonCompress_Decode;
	public long m_JsonCompress_Decode_MaxTime;
	public long m_JsonCompress_Decode_MinTime;
	public int m_JsonCompress_Base64;
	public long m_JsonCompress_Base64_MaxTime;
	public long m_JsonCompress_Base64_MinTime;
	public long m_JsonCompress_InputBytes;
	public long m_JsonCompress_OriginalBytes;

	// メニュー
	public int m_MenuMode;
	public int m_MenuTab;
	public int m_MenuPosition;
	public int m_FlickSize;
	public Class<?> m_SlideMenuItem;

	// 画面ごとの状態
	public List<Data.BazaarSelectData> m_BazaarHistory;
	public Data.BazaarSelectData m_BazaarSelect;
	public ArrayList<Data.DefaultPrizeData> m_DefaultPrizeList;
	public Data.SpDefaultPrizeData m_SpDefaultPrize;
	public ArrayList<Data.DressupData> m_DressupDataList;
	public ArrayList<Data.DressupData> m_DressupNiceHistoryDataList;
	public Dressup.SearchParam m_DressupSearchParam;
	public boolean m_IsDispDetail;
	public String m_LetterText;
	public int m_SelectStationery;
	public List<Data.PostBaggageData> m_PostBaggageList;
	public Data.LiveCamData m_LiveCamData;
	public List<Data.NewsData> m_NewsList;
	public List<Data.NewsData> m_NewNewsList;
	public ArrayList<Data.ToolNewsData> m_ToolNewsList;
	public int m_SelectedDqNews;
	public int m_MercenaryPeriod;
	public Syokunin.ItemData m_SyokuninTool;

	/**
	 * The constructor only resets fields; stored data is loaded only by a separate init call.
	 */
	public static GlobalData inst()
	{
		if (m_Inst == null) {
			m_Inst = new GlobalData();
		}
		return m_Inst;
	}

	private GlobalData()
	{
		reset();
	}

	// 全ての状態を初期値に
	private void reset()
	{
		m_Memory = null;
		m_SessionID = "";
		m_WebPcNo = null;
		m_NowSaveData = null;
		m_SelectedSaveData = null;
		m_SaveDataList = new ArrayList<Data.SaveData>();
		m_LogoutCode = null;
		// One slot until something larger is set.
		m_MaxSlot = 1;
		m_Bill = 0;
		m_MyCharaProfile = new Data.CharaProfile();
		m_MyGold = 0;
		m_MySafeGold = 0;
		m_IsGemKnown = false;
		m_ConsumeRate = new HashMap<String, Integer>();
		m_IsOver20 = false;
		m_TotalAmount = 0;
		m_LastPurchaseTime = 0;
		m_IsHttpConnectionClose = false;
		m_IsJsonCompressed = false;
		m_JsonCompress_Com = 0;
		m_JsonCompress_Com_MaxTime = 0;
		m_JsonCompress_Com_MinTime = 0;
		m_JsonCompress_Decode = 0;
		m_JsonCompress_Decode_MaxTime = 0;
		m_JsonCompress_Decode_MinTime = 0;
		m_JsonCompress_Base64 = 0;
		m_JsonCompress_Base64_MaxTime = 0;
		m_JsonCompress_Base64_MinTime = 0;
		m_JsonCompress_InputBytes = 0;
		m_JsonCompress_OriginalBytes = 0;
		m_MenuMode = 0;
		m_MenuTab = 0;
		m_MenuPosition = 0;
		m_FlickSize = 0;
		m_SlideMenuItem = null;
		m_BazaarHistory = new ArrayList<Data.BazaarSelectData>();
		m_DefaultPrizeList = new ArrayList<Data.DefaultPrizeData>();
		m_SpDefaultPrize = null;
		m_IsDispDetail = false;
		m_NewsList = new ArrayList<Data.NewsData>();
		m_NewNewsList = new ArrayList<Data.NewsData>();
		m_ToolNewsList = new ArrayList<Data.ToolNewsData>();
		m_SelectedDqNews = 0;
		m_MercenaryPeriod = 0;
		// Called last so the per-character caches get their defaults too; reset never touches
		// preferences.
		clearPersonalData();
	}

	// 起動時の初期化(保存データの読み込み)
	@SuppressWarnings("unchecked")
	public void init()
	{
		// A repeated init discards all unsaved in-memory state before reloading.
		reset();
		m_Memory = new Object();

		Object obj = loadObject(KEY_SAVE_DATA);
		// Each list keeps its empty default when its key is missing or unreadable.
		if (obj != null) m_SaveDataList = (ArrayList<Data.SaveData>)obj;
		obj = loadObject(KEY_BAZAAR_HISTORY);
		if (obj != null) m_BazaarHistory = (List<Data.BazaarSelectData>)obj;
		obj = loadObject(KEY_DEFAULT_PRIZE);
		if (obj != null) m_DefaultPrizeList = (ArrayList<Data.DefaultPrizeData>)obj;
		// Unlike the lists, this stays null when nothing is stored.
		m_SpDefaultPrize = (Data.SpDefaultPrizeData)loadObject(KEY_SP_DEFAULT_PRIZE);

		// Util.savePurchaseLimitData で保存したもの
		m_IsOver20 = Sys.loadDataPrv("IsOver20", false);
		m_TotalAmount = Sys.loadDataPrv("TotalAmount", 0);
		m_LastPurchaseTime = Sys.loadLongDataPrv("LastPurchaseTime", 0);
		m_IsDispDetail = Sys.loadDataPrv("m_IsDispDetail", false);
	}

	// キャラクター切り替え前にキャラクターごとのキャッシュを捨てる
	public void clearPersonalData()
	{
		m_BazaarSelect = null;
		m_DressupDataList = new ArrayList<Data.DressupData>();
		m_DressupNiceHistoryDataList = new ArrayList<Data.DressupData>();
		m_DressupSearchParam = new Dressup.SearchParam();
		m_LetterText = "";
		m_SelectStationery = 0;
		m_PostBaggageList = new ArrayList<Data.PostBaggageData>();
		m_LiveCamData = null;
		m_SyokuninTool = null;
	}

	//----------------------------------------------------------------
	//保存(シリアライズしてBase64文字列で保存)
	//----------------------------------------------------------------
	private static void saveObject(String key, Serializable obj)
	{
		try {
			// A null object stores a null string, which loadObject treats as not saved; when
			// serialising fails only a log is written and the previously stored value stays.
			Sys.saveDataPrv(key, obj == null ? null : Base64.encodeToString(Util.toBytes(obj), Base64.NO_WRAP));
		} catch (Exception e) {
			Sys.LogError("GlobalData", "save " + key + ": " + e);
		}
	}

	private static Object loadObject(String key)
	{
		String text = Sys.loadDataPrv(key, (String)null);
		if (text == null) return null;
		try {
			// Class changes that break deserialisation end in the catch and read as nothing saved.
			return Util.fromBytes(Base64.decode(text, Base64.NO_WRAP));
		} catch (Exception e) {
			// 読めない場合は未保存とみなす
			Sys.LogError("GlobalData", "load " + key + ": " + e);
			return null;
		}
	}

	// 保存キャラクターを保存(addOrNull は同じwebPcNoのものと入れ替えるか追加)
	public void saveData(Context c, Data.SaveData addOrNull)
	{
		if (addOrNull != null) {
			// Matching is by m_webPcNo, so an entry already in the list is replaced in place: with
			// [A, B], saving a new B' gives [A, B'].
			Data.SaveData old = getData(addOrNull.m_webPcNo);
			if (old != null) {
				m_SaveDataList.set(m_SaveDataList.indexOf(old), addOrNull);
			} else {
				m_SaveDataList.add(addOrNull);
			}
		}
		// The full list is written every time, also with addOrNull null, which is how callers
		// persist edits made to entries in place.
		saveObject(KEY_SAVE_DATA, m_SaveDataList);
	}

	public void remove(Context c, Data.SaveData chara)
	{
		// Looked up by m_webPcNo, not identity, so a copy of the stored entry also removes it.
		Data.SaveData data = getData(chara.m_webPcNo);
		if (data != null) {
			m_SaveDataList.remove(data);
		}
		saveData(c, null);
	}

	public Data.SaveData getData(String webPcNo)
	{
		// A null webPcNo never matches, even if a saved entry has a null id.
		if (webPcNo == null) return null;
		for (Data.SaveData data : m_SaveDataList) {
			if (webPcNo.equals(data.m_webPcNo)) return data;
		}
		return null;
	}

	public void setCharaIconUrl(Context c, String url)
	{
		// Only the current character is updated; nothing happens if m_WebPcNo is not in the saved
		// list.
		Data.SaveData data = getData(m_WebPcNo);
		if (data != null) {
			data.m_iconUrl = url;
			saveData(c, null);
		}
	}

	public void saveBazaarHistoryData(Context c)
	{
		// The field is typed List, so it needs the cast; the ArrayList reset puts there passes it.
		saveObject(KEY_BAZAAR_HISTORY, (Serializable)m_BazaarHistory);
	}

	public void saveDefaultPrizeData(Context c)
	{
		saveObject(KEY_DEFAULT_PRIZE, m_DefaultPrizeList);
	}

	public void saveSpDefaultPrizeData(Context c)
	{
		saveObject(KEY_SP_DEFAULT_PRIZE, m_SpDefaultPrize);
	}

	//----------------------------------------------------------------
	//現在のキャラクター
	//----------------------------------------------------------------
	public String getMyWebPcNo()
	{
		return m_WebPcNo;
	}

	public String getMyCharacterName()
	{
		// Empty string, not null, when no character is active.
		return m_NowSaveData != null ? m_NowSaveData.m_characterName : "";
	}

	public String getMySqexId()
	{
		return m_NowSaveData != null ? m_NowSaveData.m_sqexID : "";
	}

	public String getMySmileUniqueId()
	{
		return m_NowSaveData != null ? m_NowSaveData.m_smileUniqueNo : "";
	}

	// サポート窓口に渡すキー
	public String getSupportKey()
	{
		return getMySmileUniqueId();
	}

	public Data.CharaProfile getMyCharaProfile()
	{
		return m_MyCharaProfile;
	}

	// /profile/top/ の内容
	public void setMyCharaProfileTop(JSONObject json)
	{
		m_MyCharaProfile.setCharacterDetail(json);
	}

	public Data.Photo getPhoto(int i)
	{
		// Throws for an index outside the profile's photo list.
		return m_MyCharaProfile.m_PhotoList.get(i);
	}

	//----------------------------------------------------------------
	//ゴールド
	//----------------------------------------------------------------
	public int getMyGold()
	{
		return m_MyGold;
	}

	public void setMyGold(int gold)
	{
		m_MyGold = gold;
	}

	// gold と(あれば)safegold
	public void setMyGoldJson(JSONObject json)
	{
		// optInt keeps the current value when the key is missing, so a partial response does not
		// zero the gold.
		m_MyGold = json.optInt("gold", m_MyGold);
		setMySafeGoldJson(json);
	}

	// 銀行のゴールド(1000G単位)
	public int getSafeMyGold()
	{
		return m_MySafeGold;
	}

	public void setMySafeGold(int gold)
	{
		m_MySafeGold = gold;
	}

	public void setMySafeGoldJson(JSONObject json)
	{
		// Without "safegold" the bank amount stays unchanged.
		m_MySafeGold = json.optInt("safegold", m_MySafeGold);
	}

	//----------------------------------------------------------------
	//ジェム
	//----------------------------------------------------------------
	// coin(購入分)と coinFree(無料分)
	public void setPurchaseJson(JSONObject json)
	{
		// Gems count as known once either field has been seen; a missing one of the pair keeps its
		// previous value.
		if (json.has("coin") || json.has("coinFree")) {
			m_MyCharaProfile.m_PaidGemNum = json.optInt("coin", m_MyCharaProfile.m_PaidGemNum);
			m_MyCharaProfile.m_FreeGemNum = json.optInt("coinFree", m_MyCharaProfile.m_FreeGemNum);
			m_IsGemKnown = true;
		}
	}

	// 所持ジェム(不明なら負)
	public int getGemNum()
	{
		// -1 until setPurchaseJson has seen gem data, so isConsumeGem returns false for every cost
		// of 0 or more until then.
		if (!m_IsGemKnown) return -1;
		return m_MyCharaProfile.m_PaidGemNum + m_MyCharaProfile.m_FreeGemNum;
	}

	public boolean isConsumeGem(int cost)
	{
		return getGemNum() >= cost;
	}

	// /purchase/ の consumeRateList: [{name, value}]
	public void setConsumeRate(JSONObject json)
	{
		JSONArray list = json.optJSONArray("consumeRateList");
		if (list == null) return;
		// Cleared only when the list is present; a response without it keeps the old rates.
		m_ConsumeRate.clear();
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.optJSONObject(i);
			// Entries that are not objects are skipped, and a repeated name keeps the last value.
			if (o != null) m_ConsumeRate.put(o.optString("name"), o.optInt("value"));
		}
	}

	public int getConsumeRate(String key)
	{
		Integer rate = m_ConsumeRate.get(key);
		return rate != null ? rate : 0;
	}

	//----------------------------------------------------------------
	//ニュース
	//----------------------------------------------------------------
	public Data.NewsData getNewsData(int i)
	{
		return m_NewsList.get(i);
	}

	public Data.ToolNewsData getToolNewsData(int i)
	{
		return m_ToolNewsList.get(i);
	}

	//----------------------------------------------------------------
	//PUSHの未読数
	//----------------------------------------------------------------
	public static int getStackNews(Context c)
	{
		// A counter never written reads as 0.
		return Sys.loadDataPrv(KEY_STACK_NEWS, 0);
	}

	public static void pushClearNews(Context c)
	{
		Sys.saveDataPrv(KEY_STACK_NEWS, 0);
	}

	public static int getStackBoardInfo(Context c)
	{
		return Sys.loadDataPrv(KEY_STACK_BOARD, 0);
	}

	public static void pushClearBoardInfo(Context c)
	{
		Sys.saveDataPrv(KEY_STACK_BOARD, 0);
	}

	public static int getStackBookInfo(Context c)
	{
		return Sys.loadDataPrv(KEY_STACK_BOOK, 0);
	}

	public static void pushClearBookInfo(Context c)
	{
		Sys.saveDataPrv(KEY_STACK_BOOK, 0);
	}

	public static int getStackDqNews(Context c, String sqexId)
	{
		// Same key form GCMUtil uses for its type 7 counter.
		return Sys.loadDataPrv(KEY_STACK_DQNEWS + sqexId, 0);
	}

	public static void pushClearDqNews(Context c, String sqexId)
	{
		Sys.saveDataPrv(KEY_STACK_DQNEWS + sqexId, 0);
	}
}
