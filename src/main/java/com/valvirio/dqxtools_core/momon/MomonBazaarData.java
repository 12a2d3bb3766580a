/*
 * Holds one bazaar house's listing as read from a JSON object. setData copies each field with the
 * opt getters, so a missing key gives an empty string, 0 or false instead of an exception, and it
 * always sets m_IconUrl to null. setTestData instead fills every field with fixed sample values.
 */
package com.valvirio.dqxtools_core.momon;

import org.json.JSONObject;

public class MomonBazaarData {
	String m_HouseName;
	String m_StageName;
	int m_AddressNum1;
	int m_AddressNum2;
	String m_WebPCNo;
	String m_IconUrl;
	String m_HouseAddressNo;
	String m_WelcomeTypeName;
	String m_Memo;
	boolean m_NoCharacter;
	boolean m_isMoved;
	
	
	//===================================================
	// データセット
	public void setData(JSONObject jsonObj){

		m_HouseName = jsonObj.optString("houseName");
		m_StageName = jsonObj.optString("stageName");
		// tyoumeName and banchiName are read as ints, and a value that cannot be read as a number
		// gives 0.
		m_AddressNum1 = jsonObj.optInt("tyoumeName");
		m_AddressNum2 = jsonObj.optInt("banchiName");
		
		m_WebPCNo = jsonObj.optString("webPcNo");
		m_IconUrl = null;
		m_HouseAddressNo = jsonObj.optString("houseAddressNo");
		m_WelcomeTypeName = jsonObj.optString("welcomeTypeName");
		m_Memo = jsonObj.optString("memo");
		m_NoCharacter = jsonObj.optBoolean("noCharacter");
		m_isMoved = jsonObj.optBoolean("isMoved");
	}
	
	//===================================================
	// テストデータ
	public void setTestData(){
		m_HouseName = "てすとさんの家";
		m_StageName = "オルフェア住居村マッシュルーム地区";
		m_AddressNum1 = 121;
		m_AddressNum2 = 5;
		
		m_WebPCNo = "123456789012";
		m_IconUrl = "http://faceicon.example/icon1/1234567890123.png";
		m_HouseAddressNo = "1234567890123";
		m_WelcomeTypeName = "素材中心";
		m_Memo = "test";
		m_NoCharacter = false;
		m_isMoved = false;
	}

}
