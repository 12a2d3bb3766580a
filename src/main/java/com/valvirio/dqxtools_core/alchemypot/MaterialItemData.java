/*
 * Holds one recipe material parsed from a JSON object, with one StorageInfo per storage place
 * giving the amount owned there, whether it may be used, and an m_Count chosen by the user that
 * starts at zero.
 */
package com.valvirio.dqxtools_core.alchemypot;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 錬金釜の素材
 */
public class MaterialItemData implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String	m_WebItemNoHash;
	public String	m_Name;
	public String	m_ImageUrl;
	public int		m_NeedNum;		// 必要個数
	public boolean 	m_CanBuyAtBazaar;	// 探すボタンを表示するかどうか
	
	/**
	 * Package-private; the detail activity reads it and changes the contained counts directly.
	 */
	ArrayList<StorageInfo>	m_StorageInfoList;
	
	public MaterialItemData()
	{
		m_WebItemNoHash = "";
		m_Name = "";
		m_ImageUrl = "";
		m_NeedNum = -1;
		m_CanBuyAtBazaar = true;
		m_StorageInfoList = new ArrayList<StorageInfo>(); 
	}
	
	public void setData( JSONObject obj )
	{
		// opt getters do not throw: a missing key yields an empty string, 0 or false, so an absent
		// isBazaar hides the search icon.
		m_WebItemNoHash = obj.optString("webItemNoHash");
		m_Name = obj.optString("itemName");
		m_ImageUrl = obj.optString("iconUrl");
		m_NeedNum = obj.optInt("cnt");	//  素材に使用するアイテムの数
		m_CanBuyAtBazaar = obj.optBoolean("isBazaar");		//  取引所で購入可能かどうか
		
		// 保管を解析
		try
		{
			// getJSONArray throws when storageList is missing or not an array; the catch leaves
			// the list empty, or holding the entries parsed before a bad element.
			JSONArray storageInfoList = obj.getJSONArray("storageList");
			if(storageInfoList != null)
			{
				for (int i=0;i<storageInfoList.length();i++)
				{
					JSONObject storageInfo = storageInfoList.getJSONObject(i);
					StorageInfo info = new StorageInfo();
					info.setData( storageInfo );
					m_StorageInfoList.add( info );
				}
			}
		}
		catch (JSONException e)
		{
			// 無視して続行
		}
	}
	
	/**
	 * Inner, non-static class, so each instance keeps a reference to its MaterialItemData, which
	 * is serialized along with it.
	 */
	public class StorageInfo implements Serializable
	{
		private static final long serialVersionUID = 1L;
		int	m_StorageId;						// 保管場所のID
		int m_StorageIndex;						// 保管の番号
		int m_PosessedNum;						// 所持数
		String	m_Name;
		boolean	m_Valid;						// 素材に使用できるかどうか
		int		m_Count;
		
		public StorageInfo()
		{	
			m_StorageId = -1;
			m_StorageIndex = -1;
			m_PosessedNum = -1;
			m_Name = "";
			m_Valid = true;
			m_Count = 0;
		}
		
		public void setData( JSONObject obj )
		{
			m_StorageId = obj.optInt("storageId");	
			m_StorageIndex = obj.optInt("storageIndex");
			m_PosessedNum = obj.optInt("haveCnt");
			m_Name = obj.optString( "storageName" );	// 名前
			// A missing canUse parses as false, unlike the constructor default of true.
			m_Valid = obj.optBoolean( "canUse" );		// 素材に使用できるかどうか
			m_Count = 0;
		}
	}
}
