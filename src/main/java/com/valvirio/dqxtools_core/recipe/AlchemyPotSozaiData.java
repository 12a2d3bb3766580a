/*
 * Serializable holder for one material of an alchemy-pot recipe: its item hash, name, required
 * count, icon URL and bazaar flag, all written together by set().
 */
package com.valvirio.dqxtools_core.recipe;

import java.io.Serializable;

// 錬金釜の素材データクラス
class AlchemyPotSozaiData implements Serializable {
	private static final long serialVersionUID = 1L;
	String m_WebItemNoHash;
	String m_ItemName;     // アイテム名
	int m_Cnt;               // 必要数
	String m_IconUrl;      // アイコンURL
	boolean m_IsBazaar;    // アイテムが出店中であるか否か

	// コンストラクタ
	AlchemyPotSozaiData() {
		m_WebItemNoHash = null;
		m_ItemName = null;
		m_IconUrl = null;
		m_IsBazaar = true;
	};

	// 設定
	public void set(String wanhItemNo, String itemName, String iconUrl, int cnt, boolean isBazaar){
		m_WebItemNoHash = wanhItemNo;
		m_ItemName = itemName;
		m_IconUrl = iconUrl;
		m_Cnt = cnt;
		m_IsBazaar = isBazaar;
	};
}
