/*
 * Serializable pair of a category number and display name, with a validity flag that stays false
 * until set() stores both values and turns it on.
 */
package com.valvirio.dqxtools_core.recipe;

import java.io.Serializable;

// レシピカテゴリクラス
class CategoryData implements Serializable {
	private static final long serialVersionUID = 1L;
	int m_No;           // 大項目Noか、中項目Noか、レシピNo
	String m_Name;      // カテゴリ表示用文字列(ラックゴラン)
	boolean m_IsValid;  // データが有効な状態か否か

	// コンストラクタ
	CategoryData() {
		m_IsValid = false;
	}

	// 有効な説明の設定
	public void set(int no, String name){
		m_No = no;
		m_Name = name;
		m_IsValid = true;
	}
}
