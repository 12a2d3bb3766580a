/*
 * Holds the state of one alchemy pot parsed from a server JSON object: the item being made,
 * remaining minutes and material list. It is Serializable so it can travel between activities as
 * an intent extra.
 */
package com.valvirio.dqxtools_core.alchemypot;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlchemyPotData implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Compared with m_Health, which is read from conditionNo.
	 */
	public static final int HEALTH_NORMAL = 0;
	public static final int HEALTH_BAD = 1;
	public static final int HEALTH_FINE = 2;
	public static final int SPEED_FAST = 0;
	public static final int SPEED_NORMAL = 1;
	public static final int SPEED_SLOW = 2;

	/**
	 * Values expected in m_AlchemisingStatus, which is read from status.
	 */
	public static final int STATUS_ACTIVE = 1;
	public static final int STATUS_IDLE = 2;
	public static final int STATUS_DONE = 3;
	public int m_AlchemisingStatus = -1;

	public int m_Health = -1;
	public String m_SpeedText = "";
	public String m_Condition = "";
	public String m_ItemName = "";
	public String m_ItemDetail = "";
	public String m_ItemIconUrl = "";
	public int m_ItemCount = 0;
	public int m_RemainTime = -1;
	public long m_PrevExcecTime = -1;
	public boolean m_BoostActivated = false;
	public boolean m_CanUseBoost = false;
	public int m_RequiredGem = -1;
	
	/**
	 * Unlike the other strings this starts as null, but setData always assigns it, using empty
	 * text when iconUrl is missing.
	 */
	public String m_ImageUrl;

	ArrayList<MaterialItemData> m_MaterialList = new ArrayList<MaterialItemData>();
	
	/**
	 * Missing keys overwrite the -1 defaults with 0. m_CanUseBoost is true unless isExec is
	 * present and true.
	 */
	public void setData(JSONObject obj) {
		// パラメータの解析
		m_AlchemisingStatus = obj.optInt("status");
		m_Health = obj.optInt("conditionNo");
		m_Condition = obj.optString("conditionStr");
		m_SpeedText = obj.optString("speedStr");
		m_ImageUrl = obj.optString("iconUrl");
		
		m_ItemName = obj.optString("itemName");
		m_ItemDetail = obj.optString("itemDetail");
		m_ItemIconUrl = obj.optString("itemIconUrl");
		m_ItemCount = obj.optInt("itemCnt");
		m_RemainTime = obj.optInt("remainMinutes");
		m_PrevExcecTime = obj.optLong("prevExecTime");
		m_BoostActivated = obj.optBoolean("isEnable");
		m_CanUseBoost = !obj.optBoolean("isExec");
		m_RequiredGem = obj.optInt("cnt");
		
		// 素材データの解析
		try {
			// A missing sozaiList is caught and leaves the list unchanged. Materials are appended,
			// so calling setData again duplicates them.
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
		catch (Exception e) {
		}
	}
}
