/*
 * Fills a continent record and its list of ToBatsuData entries from a JSON object. Each entry's
 * setData receives the continent's country size and issue date.
 */
package com.valvirio.dqxtools_core.subjugation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContinentData {
	public String 			m_ContinentName;	///< 大陸名
	public int 				m_CountrySize;		///< 国の数
	public int 				m_Type;				///< 種別
	public String 			m_IssueDate;		///< 発行日時
	public List<ToBatsuData> m_TobatuDataList = new ArrayList<ToBatsuData>();
	
	/**
	 * JSONからデータを設定
	 */
	public void setData(JSONObject result) {
		try {
			m_ContinentName = result.optString("continentName", null);
			// The key read is "countySize"; when it is missing, the value is -1.
			m_CountrySize = result.optInt("countySize", -1);
			// Defaults to 1 when "type" is absent.
			m_Type = result.optInt("type", 1);
			m_IssueDate = result.optString("issuedDate", null);
			
			// Cleared first, so a call without "tobatsuList" leaves the list empty.
			m_TobatuDataList.clear();
			if( result.has("tobatsuList") ) {
				JSONArray datas = result.optJSONArray("tobatsuList");
				if( datas != null ) {
					for (int i=0; i<datas.length(); i++) {
						JSONObject map_data = datas.getJSONObject(i);
						ToBatsuData item = new ToBatsuData();
						item.setData(map_data, m_CountrySize, m_IssueDate);
						m_TobatuDataList.add(item);
					}
				}
			}
		} catch (JSONException e) {
			// When an element is not an object, the partly built list is discarded, while the
			// scalar fields keep the values already set.
			m_TobatuDataList.clear();
		}
	}
}
