/*
 * Serializable record of one house: its number and two ordered lists of outside and inside
 * categories. RecipeHousingActivity.addTable fills it, and it travels to the next screen as an
 * Intent extra.
 */
package com.valvirio.dqxtools_core.recipe;

import java.io.Serializable;
import java.util.ArrayList;

public class RecipeHousingData implements Serializable {
	private static final long serialVersionUID = 1L;
	int m_houseNo;									// const ハウス番号
    ArrayList<HousingCategoryData> m_outside;       // const 外装
    ArrayList<HousingCategoryData> m_inside;        // const 内装
    /**
     * Both lists start empty, so a house with no categories still has non-null lists.
     */
    RecipeHousingData(int houseNo) {
    	m_houseNo = houseNo;
        m_outside = new ArrayList<>();
        m_inside = new ArrayList<>();
    }
    /**
     * Each call appends a new entry; repeated category numbers are not merged.
     */
    public void setInsideCategory(int categoryNo, String text) {
    	HousingCategoryData set = new HousingCategoryData();
    	set.set(categoryNo, text);
    	m_inside.add(set);
    }
    public void setOutsideCategory(int categoryNo, String text) {
    	HousingCategoryData set = new HousingCategoryData();
    	set.set(categoryNo, text);
    	m_outside.add(set);
    }
}
