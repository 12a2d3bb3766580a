/*
 * Holds one craftable item entry built from a server JSON object, including its required materials
 * parsed into MaterialItemData.
 */
package com.valvirio.dqxtools_core.alchemypot;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlchemizableItemData implements Serializable {
	private static final long serialVersionUID = 1L;

	public String m_WebItemNoHash = "";
	public String m_Name = "";
	public String m_ItemDetail = "";
	public int m_Num = -1;
	public int m_TotalTime = -1;
	public String m_TotalTimeStr = "";
	public String m_ImageUrl = "";
	public boolean m_CanCreate = true;
	
	public int m_Position = -1;
	public String m_LeftTime = "";

	ArrayList<MaterialItemData> m_MaterialList = new ArrayList<MaterialItemData>();
	
	/**
	 * Missing keys give empty strings, 0 or false, so m_CanCreate becomes false unless canCreate
	 * is present. m_TotalTimeStr, m_Position and m_LeftTime are not set here.
	 */
	public void setData(JSONObject obj) {
		m_WebItemNoHash = obj.optString("createWebItemNoHash");
		m_Name = obj.optString("itemName");
		m_ItemDetail = obj.optString("itemDetail");
		m_Num = obj.optInt("cnt");
		m_TotalTime = obj.optInt("createTime");
		m_ImageUrl = obj.optString("iconUrl");
		m_CanCreate = obj.optBoolean("canCreate");
		
		// 素材データの解析
		try {
			// A missing sozaiList throws and is caught, leaving the list as it was. Entries are
			// appended, so a second call adds them again.
			JSONArray array = obj.getJSONArray("sozaiList");
			if (array != null) {
				int count = array.length();
				for (int i=0; i<count; ++i) {
					JSONObject mat = array.getJSONObject(i);
					MaterialItemData data = new MaterialItemData();
					data.setData(mat);
					m_MaterialList.add(data);
				}
			}
		}
		catch (JSONException e) {
		}
	}
}
