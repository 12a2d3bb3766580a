/*
 * Serializable alchemy-pot recipe that the detail screen receives as its "recipe" extra. It holds
 * the result item's hash, name, count, creation time and icon, plus a material list grown by
 * setSozaiList.
 */
package com.valvirio.dqxtools_core.recipe;

import java.io.Serializable;
import java.util.ArrayList;

public class RecipeAlchemyPotData implements Serializable
{
    private static final long serialVersionUID = 1L;

    String m_WebItemNoHash;
    String m_name;
    ArrayList<AlchemyPotSozaiData> m_sozai;
    int    m_Cnt;
    int    m_CreateTime;
    String m_IconUrl;

    RecipeAlchemyPotData(String wbHash, String name, int cnt, int time, String iconUrl)
    {
        m_WebItemNoHash = wbHash;
        m_name = name;
        m_Cnt = cnt;
        // Integer division by 60 drops the remainder, so 150 becomes 2, which the detail screen
        // shows with the 時間 suffix.
        m_CreateTime = time / 60;
        m_IconUrl = iconUrl;
        m_sozai = new ArrayList<AlchemyPotSozaiData>();
    }

    public void setSozaiList(String wanhItemNo, String itemName, String iconUrl, int cnt, boolean isBazaar)
    {
        AlchemyPotSozaiData sozaiData = new AlchemyPotSozaiData();
        sozaiData.set(wanhItemNo, itemName, iconUrl, cnt, isBazaar);
        m_sozai.add(sozaiData);
    }
}
