/*
 * Holds one entry of lotteryList: setData copies the group number and name, ticket number and
 * image URL with opt getters, so missing keys give 0 or an empty string.
 */
package com.valvirio.dqxtools_core.publiclottery;

import java.util.ArrayList;

import org.json.JSONObject;

public class PublicLotteryMyTicketData {
	
	//抽選券ごとの情報
	public int m_CategoryNo;
	//チケット画像のURL
	public String m_TicketUrl;
	
	public String m_CategoryName;
	
	public String m_No;
	
	public ArrayList<WinningNoData> m_WinningNoList;

	public void setData(JSONObject json)
	{
		m_CategoryNo = json.optInt("kumiNum");
		
		m_CategoryName = json.optString("kumiName");
		
		m_No = json.optString("num");
		
		m_TicketUrl = json.optString("img");
	}
}
