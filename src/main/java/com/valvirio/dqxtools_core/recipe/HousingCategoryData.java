/*
 * Serializable pair of a housing category number and display name; both fields are written only
 * through set(), and there is no validity flag.
 */
package com.valvirio.dqxtools_core.recipe;

import java.io.Serializable;

// 住居レシピカテゴリクラス
class HousingCategoryData implements Serializable {
	private static final long serialVersionUID = 1L;
	int m_No;           // 大項目Noか、中項目Noか、レシピNo
	String m_Name;      // カテゴリ表示用文字列(ラックゴラン)

	// コンストラクタ
	HousingCategoryData() {
	}

	// カテゴリNoと名称をセット
    public void set(int no, String name){
        m_No = no;
        m_Name = name;
    }
}
