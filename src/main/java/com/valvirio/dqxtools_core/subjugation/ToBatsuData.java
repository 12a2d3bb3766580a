/*
 * Holds one subjugation ticket parsed from a JSON object, together with the country size and issue
 * date that the caller supplies. createView renders it as a row and later marks it as accepted,
 * and onClickSelect forwards its quest fields to the sending screen.
 */
package com.valvirio.dqxtools_core.subjugation;

import org.json.JSONObject;

//討伐チケット1件分のデータ
public class ToBatsuData{

	public int m_TotalCount;
	public String m_Area;
	public String m_ContinentIconUrl;
	public String m_ContinentName;
	//受注済などのステータス
	public int m_QuestStatus;
	//モンスター王冠フラグ
	public boolean m_IsSpecial;
	//QuestNumber
	public int m_QuestNo;
	//モンスター王冠アイコンURL
	public String m_CrownUrl;
	//ポイント
	public int m_Point;
	//残り回数
	public int m_Count;
	//モンスター名
	public String m_MonsterName;

	//SendingTroopsActivityに送り直す必要のあるデータ
	public int m_CountrySize;
	public String m_IssueDate;	//発行日

	/**
	 * Set to true by createView only for rows in daily-type accepted continents.
	 */
	public boolean m_IsAcceptedTicket;	// 受注済みチケットかどうか

	/**
	 * Any missing key leaves 0, false or null. The accepted flag is reset on every call, so only
	 * createView can set it.
	 */
	public void setData(JSONObject json, int iCountrySize, String issueDate){
		m_QuestNo        = json.optInt("questNo", 0);
		m_Count          = json.optInt("count", 0);
		m_Point          = json.optInt("point", 0);

		m_TotalCount     = json.optInt("totalCount", 0);
		m_QuestStatus    = json.optInt("questStatus", 0);
		m_IsSpecial        = json.optBoolean("isSpecial", false);
		m_MonsterName    = json.optString("monsterName", null);
		m_ContinentIconUrl = json.optString("continentIconUrl", null);
		m_Area           = json.optString("area", null);
		m_CrownUrl       = json.optString("tobatsuCrownUrl", null);

		// These two values come from the caller rather than the ticket JSON and are passed on
		// unchanged as intent extras.
		m_CountrySize         = iCountrySize;
		m_IssueDate        = issueDate;
		m_IsAcceptedTicket = false;	// 初期化
	}
}
