/*
 * Holds the parsed login reply: user ID, session ID, account type, and one CharaData for each
 * entry of characterList. setData overwrites the fields and replaces the list on each call, so one
 * object can be reused across logins, and Serializable lets it travel as an Intent extra.
 */
package com.valvirio.dqxtools_core.login;

import java.io.Serializable;
import java.util.ArrayList;

import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginData implements Serializable {

    private static final long serialVersionUID = 1L;

    public static class CharaData implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * The opt getters give empty strings and 0 for missing keys instead of throwing.
         */
        public void setData(JSONObject data) {
            m_CharacterName = data.optString("characterName");
            m_IconUrl = data.optString("iconUrl");
            m_Job = data.optString("job");
            m_JobId = data.optInt("jobId");
            m_Lv = data.optInt("lv");
            m_SlotNo = data.optInt("slotNo");
            m_SmileUniqueNo = data.optString("smileUniqueNo");
            m_WebPcNo = data.optString("webPcNo");
        }
        
        public String m_CharacterName;
        public String m_IconUrl;
        public String m_Job;
        public int m_JobId;
        public int m_Lv;
        public int m_SlotNo;
        public String m_SmileUniqueNo;
        public String m_WebPcNo;
    }
    
    /**
     * Only type 1 counts; a reply without accountType leaves 0, which is not an account of this
     * type.
     */
    public boolean isSQEXAccount(){
    	return m_AccountType == 1;
    }
    
    public void setData(JSONObject data) throws JSONException	{
        m_CisUserID = Util.getStringFromJSON( data, "cisuserid", "" );
        m_SessionID = Util.getStringFromJSON( data, "sessionId", "" );
        m_AccountType =( data.optInt("accountType") );

        // Cleared even when characterList is absent, so such a reply leaves the list empty.
        m_CharaList.clear();

        if ( data.has("characterList") ) {
            // getJSONArray and getJSONObject throw JSONException on a wrongly typed list or entry;
            // the entries added before that point stay in the list.
            JSONArray characterList = data.getJSONArray("characterList");	

            for (int ii = 0; ii < characterList.length(); ii++) 	{
                JSONObject characterData = characterList.getJSONObject(ii);
                CharaData chara = new CharaData();
                chara.setData(characterData);
                m_CharaList.add(chara);
            }
        }
    }

    public String m_CisUserID = "";
    public String m_SessionID = "";
    public int m_AccountType = 0;
    public ArrayList<CharaData> m_CharaList;

    public LoginData() {
        m_CharaList = new ArrayList<CharaData>();	
    }
}
