/*
 * Serializable record of one item parsed from a JSON object. setData copies eight fields with opt*
 * getters, so a missing key leaves "", 0 or false instead of throwing.
 */
package com.valvirio.dqxtools_core.momon;

import java.io.Serializable;

import main.Data;

import org.json.JSONObject;

public class MomonItemData implements Serializable {
	private static final long serialVersionUID = 1L;
	/** アイテムNoのハッシュ */
	public String m_WebItemNoHash;
	/** アイテム固有No */
	public String m_ItemUniqueNo;
	/** アイテム名称 */
	public String m_ItemName;
	/** スタック数 */
	public int m_StackCount;
	/** アイコンのURL */
	public String m_IconUrl;
	public boolean m_IsEntries;
	/** 値段 */
	public int m_Itemprice;
	/** 登録日時の文字列 */
	public String m_EntryDateStr;

	/**
	 * Not touched by setData, so it stays null until assigned elsewhere.
	 */
	public Data.ItemDetail m_ItemDetail = null;

	/**
	 * JSONからデータを設定する
	 */
	public void setData(JSONObject jsonObj )
	{
		this.m_WebItemNoHash = jsonObj.optString("webItemNoHash");
		this.m_ItemUniqueNo = jsonObj.optString("itemUniqueNo");
		this.m_ItemName = jsonObj.optString("itemName");
		this.m_StackCount = jsonObj.optInt("stackcount");
		this.m_IconUrl = jsonObj.optString("iconUrl");
		this.m_IsEntries = jsonObj.optBoolean("isEntries");
		this.m_Itemprice = jsonObj.optInt("itemprice");
		this.m_EntryDateStr = jsonObj.optString("entryDateStr");
	}
}
