/*
 * Copies one winning-number entry of a JSON response into public fields. A number that arrives as
 * the text "null" becomes dashes, and any other number is left-padded with spaces to six
 * characters.
 */
package com.valvirio.dqxtools_core.publiclottery;

import org.json.JSONObject;

//当選番号クラス
public class WinningNoData {
  public String m_RewardRankName;
  public int    m_CategoryNum;
  public String m_CategoryNumString;
  public String m_Num;
  public String m_Word;

  public void setData(JSONObject jsonObj) {
  	m_RewardRankName = jsonObj.optString("name");
  	m_CategoryNum = jsonObj.optInt("kumiNum");
  	m_CategoryNumString = jsonObj.optString("resultKumiName");
  	m_Num = jsonObj.optString("num");
  	if ("null".equals(m_Num)){
  		m_Num = "----------";
  	}
  	else {
  		// Pads from the current length up to 6, so "123" gains three leading spaces, and a number
  		// of six or more characters is left as is.
  		for (int i = m_Num.length() ; i < 6 ; i++) {
  			m_Num = " " + m_Num;
  		}
  	}
  	m_Word = jsonObj.optString("word");
  }
}
