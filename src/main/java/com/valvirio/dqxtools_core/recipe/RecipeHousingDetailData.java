/*
 * Serializable detail of one housing recipe: its name, category name, a list of colour entries and
 * a list of material entries. RecipeHousingDetailActivity reads these to build its screen and to
 * decide which item hashes to request from the server.
 */
package com.valvirio.dqxtools_core.recipe;

import java.io.Serializable;
import java.util.ArrayList;

public class RecipeHousingDetailData implements Serializable {
	private static final long serialVersionUID = 1L;
	String 								m_name;							// const 名前
    String 								m_categoryName;                 // const カテゴリ名
    ArrayList<HousingDisplayData> 		m_display;                      // const 色設定
    ArrayList<HousingSozaiData> 		m_sozai;                        // const 素材リスト
    
    RecipeHousingDetailData(String name, String category) {
        m_name = name;
        m_categoryName = category;
        m_display = new ArrayList<>();
        m_sozai = new ArrayList<>();
    }
    
    public void setDisplayList(String name, String rgb, String color) {
    	// Entries with an empty rgb are dropped, so m_display counts only coloured entries; the
    	// detail screen shows swatches only when this count exceeds one.
    	if (!rgb.equals("")) {
        	HousingDisplayData add = new HousingDisplayData();
        	add.set(name, rgb, color);
        	m_display.add(add);
    	}
    }
    
    /**
     * Each material is appended in call order, and that order becomes the row order of the
     * material table.
     */
    public void setSozaiList(String itemName, String itemNo, String webItemNoHash, int cnt, boolean isBazaar) {
    	HousingSozaiData add = new HousingSozaiData();
    	add.set(itemName, itemNo, webItemNoHash, cnt, isBazaar);
    	m_sozai.add(add);
    }
}
