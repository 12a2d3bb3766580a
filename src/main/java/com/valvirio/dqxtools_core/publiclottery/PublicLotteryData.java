/*
 * Holds one /lottery/ response. setData copies the round fields with opt getters, so missing keys
 * become 0, an empty string or false. It then turns each rewardList entry into a RewardData
 * appended to m_RewardList.
 */
package com.valvirio.dqxtools_core.publiclottery;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublicLotteryData {

	public int m_EventStatus;
	public int m_RoundNo;
	public String m_EventName;
	public String m_EndSalePastTime;
	public String m_LotteryPastTime;
	public boolean m_HasLottery;

	public ArrayList<RewardData> m_RewardList = new ArrayList<PublicLotteryData.RewardData>();
	
	// RewardData.RewardRankName,Gold,ItemName,ItemNum
	// 賞品名、ゴールド、アイテム名、数量
	class RewardData
	{
		public String m_RewardRankName;
		public int m_Gold;
		public String m_ItemName;
		public int m_ItemNum;
		
		/**
		 * Reads one rewardList entry; a missing gold or itemNum gives 0, which the reward table
		 * treats as no gold or no item.
		 */
		public void setData( JSONObject json )
		{
			m_RewardRankName = json.optString("name");
			m_Gold = json.optInt("gold");
			m_ItemName = json.optString("itemName");
			m_ItemNum = json.optInt("itemNum");
		}
	}
	
	public void setData(JSONObject json)
	{
		
		m_EventStatus = json.optInt("eventStatus");
		m_RoundNo = json.optInt("roundNo");
		m_EventName = json.optString("name");
		m_EndSalePastTime = json.optString("endSalePastTime");
		m_LotteryPastTime = json.optString("lotteryPastTime");
		m_HasLottery = json.optBoolean("isHaveLottery");
		
		try{
			// getJSONArray throws when rewardList is absent; the catch prints the error and keeps
			// any rewards already appended, so the list may be partial or empty.
			JSONArray jsonResults = json.getJSONArray("rewardList");
			for(int i = 0 ; i < jsonResults.length() ; i++)
			{
				JSONObject jsonTalk = jsonResults.getJSONObject(i);
				RewardData data = new RewardData();
				data.setData( jsonTalk );
				m_RewardList.add(data);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
}
