/*
 * Holds one attachment-history entry and fills it from a server JSON object, reading the partner
 * from the sender fields for received entries or from the receiver fields for sent ones.
 */
package com.valvirio.dqxtools_core.post;

import org.json.JSONObject;

public class PostHistoryData {
	public long   m_WebPcNo;                 //< 相手のWebPcNo
    public String m_Name;                 //< キャラクター名
    public String m_SmileUniqueNo;       //< スマイルIDの表記
    public String m_FaceIconUrl;         //< 相手キャラのフェイスアイコン
    public String m_Date;                //< 日付
    public String m_Date2;                //< 日付2(受取日時)
    public String m_ItemName;            //< アイテム名
    public String m_ItemIconUrl;         //< アイテムアイコンのURL
    public int   m_StackCount;          //< アイテム数
    public int   m_Gold;                 //< 添付ゴールド

    public PostHistoryData() {
    }

    /**
     * mode picks which side is the partner, while the item and gold fields are read the same way
     * for both. Missing keys give 0 for numbers and an empty string for texts, and a JSON null
     * text comes back as "null". m_Date2 is set only in receive mode, and a mode outside the two
     * leaves all partner fields null.
     */
    public void setData(int mode,JSONObject playerList) {

    	switch(mode) {
    	case PostHistoryActivity.HISTORY_MODE_RECIEVE:
    		m_WebPcNo    = playerList.optLong("senderWebPcNo");
	        m_SmileUniqueNo   = playerList.optString("senderSmileUniqueNo");
	        m_Name        = playerList.optString("senderName");
	        m_FaceIconUrl = playerList.optString("senderIconUrl");
	        m_Date        = playerList.optString("sendDateStr");
	        m_Date2        = playerList.optString("receivedDateStr");
    		break;
    	case PostHistoryActivity.HISTORY_MODE_SEND:
    		m_WebPcNo    = playerList.optLong("receiverWebPcNo");
	        m_SmileUniqueNo   = playerList.optString("receiverSmileUniqueNo");
	        m_Name        = playerList.optString("receiverName");
	        m_FaceIconUrl = playerList.optString("receiverIconUrl");
	        m_Date        = playerList.optString("sendDateStr");
    		break;
    	}

        m_ItemName   = playerList.optString("itemName");
        m_ItemIconUrl= playerList.optString("itemIconUrl");
        m_StackCount = playerList.optInt("stackCount");
        m_Gold       = playerList.optInt("gold");
    }
}
