/*
 * Models mercenary data read from JSON. ProfileData holds the character's identity, weapon icons
 * and status values, plus a ProfileCommon with the equipment map and several string lists.
 * setHireData and setSearchData each set the record's DataType, run the shared setCommonData, then
 * read the fields that only their kind has: employee number and remaining hire for a hire, gold
 * and comment for a search. setWeaponField fills a layout's weapon icon and name label from an
 * icon URL and an optional Data.Equipment. PeriodData pairs an hour with a magnification.
 */
package com.valvirio.dqxtools_core.mercenary;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import lib.view.UrlImageView;

import main.Data;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mercenary {

	public static class PeriodData implements Serializable {

		private static final long serialVersionUID = 1;

		public int		m_Hour;
		public int		m_Magnification;
	}
	public static class ProfileData implements Serializable {

		private static final long serialVersionUID = 1;

	public String		m_CharacterName;
		public String		m_IconUrl;
		public int			m_JobId;
		public int			m_Lv;
		public String		m_MercenaryNo;
		public String		m_WebPcNo;
		/**
		 * Starts as "" so setWeaponField, which calls equals on it, has a value to check.
		 * setCommonData replaces it from optString.
		 */
		public String		m_WeaponIconL = "";	
		public String		m_WeaponIconR = "";	
		public String		m_Race;
		public String		m_Gender;

		public int			m_Hp;
		public int			m_Mp;
		public int			m_Atk;
		public int			m_AtkLeft;
		public int			m_Def;
		public int			m_BodyDef;
		public int			m_AtkMagic;
		public int			m_DefMagic;
		public int			m_Speed;
		public int			m_Dex;
		public int			m_Stylish;
		public int			m_Heavy;
		public boolean		m_IsAtkLeft;


		public ProfileCommon m_ProfileCommon;

		public int		m_EmployeeNo;
		/**
		 * Package-private. Only setHireData and setSearchData set it.
		 */
		DataType		m_DataType;
		public int		m_HireRemain;
		public int		m_Gold;
		public String	m_Comment = "";

		protected void setCommonData( JSONObject profile ) throws JSONException {
			m_CharacterName = profile.optString("characterName");
			m_IconUrl = profile.optString("iconUrl");
			m_JobId = profile.optInt("jobId");
			m_Lv = profile.optInt("lv");
			m_MercenaryNo = profile.optString("mercenaryno");
			m_WebPcNo = profile.optString("webPcNo");
			m_WeaponIconL = profile.optString("weaponIconL");
			m_WeaponIconR = profile.optString("weaponIconR");
			m_Race = profile.optString("race");
			m_Gender = profile.optString("gender");

			// statusParam is optional. Without it the status fields keep their current values,
			// which are 0 on a new object.
			if (profile.has("statusParam")) {

				JSONObject status = profile.getJSONObject("statusParam");
				m_Hp = status.optInt("hp");
				m_Mp = status.optInt("mp");
				m_Atk = status.optInt("atk");
				m_AtkLeft = status.optInt("atk_left");
				m_Def = status.optInt("def");
				m_BodyDef = status.optInt("bodydef");
				m_AtkMagic = status.optInt("atkmagic");
				m_DefMagic = status.optInt("defmagic");
				m_Speed = status.optInt("speed");
				m_Dex = status.optInt("dex");
				m_Stylish = status.optInt("stylish");
				m_Heavy = status.optInt("heavy");
				m_IsAtkLeft = status.optBoolean("isAtkLeft");	
			}

			// A missing or non-object profileCommon makes getJSONObject throw, which stops parsing
			// after the fields above have already been set.
			JSONObject profileCommon = profile.getJSONObject("profileCommon");
			if ( profileCommon!=null ) {
				m_ProfileCommon = new ProfileCommon();
				m_ProfileCommon.setData( profileCommon );
			}
		}

		public void setHireData( JSONObject profile ) throws JSONException {

			m_DataType = DataType.Hired;
			// DataType is set even for a null profile; every other field is then left unchanged.
			if ( profile!=null ) {

				setCommonData(profile);
				m_EmployeeNo = profile.optInt("employeeno");
				m_HireRemain = profile.optInt("hireRemain");
			}
		}
		public void setSearchData( JSONObject profile ) throws JSONException {

			m_DataType = DataType.Searched;
			if ( profile!=null ) {
				
				setCommonData(profile);
				m_Gold = profile.optInt("gold");
				m_Comment = Util.getStringFromJSON( profile, "comment", "" );
			}
		}
	}

	public static class ProfileCommon implements Serializable {

		private static final long serialVersionUID = 1;
		/**
		 * Keyed by each equipment's m_Part, so a later entry for the same part replaces an earlier
		 * one.
		 */
		public HashMap<String, Data.Equipment>	m_EquipmentMap = new HashMap<String, Data.Equipment>();	
		public ArrayList<String>	m_JumonList = new ArrayList<String>();	
		public ArrayList<String>	m_OrbList = new ArrayList<String>();	
		public ArrayList<String>	m_RenkinList = new ArrayList<String>();	
		public ArrayList<String>	m_RenkinSummaryList = new ArrayList<String>();	
		public ArrayList<String>	m_SkillList = new ArrayList<String>();	
		public ArrayList<String>	m_TokugiList = new ArrayList<String>();	
		public 	String			m_Hissatsuwaza = "";
		public boolean				m_IsFriends = false;
		public boolean				m_IsTeamMembers = false;

		protected void parseList( JSONObject profileCommon, String key, ArrayList<String> list ) throws JSONException {

			// A missing or non-array key leaves the list as it is. An array replaces the whole
			// list; for example, ["a","b"] read over ["x"] gives ["a","b"].
			JSONArray array = profileCommon.optJSONArray( key );
			if ( array!=null ) {

				list.clear();
				for ( int i=0; i<array.length(); i++ ) {

					list.add( array.getString(i) );
				}
			}
		}

		public void setData( JSONObject profileCommon ) throws JSONException {

			if ( profileCommon!=null ) {
			
				// An explicit null equipmentList empties the map, while an absent key keeps the
				// map as it is.
				if ( profileCommon.has("equipmentList") ) {

					m_EquipmentMap.clear();
					if ( !profileCommon.isNull("equipmentList") ) {

						JSONArray equipList = profileCommon.getJSONArray("equipmentList");
						for ( int i=0; i<equipList.length(); i++ ) {
							JSONObject equip = equipList.getJSONObject(i);
							Data.Equipment e = new Data.Equipment();
							e.setData(equip);
							m_EquipmentMap.put( e.m_Part, e );
						}
					}
				}

				parseList( profileCommon, "jumonList", m_JumonList );	
				parseList( profileCommon, "orbList", m_OrbList );	
				parseList( profileCommon, "renkinList", m_RenkinList );	
				// The koukaSummaryList key fills m_RenkinSummaryList.
				parseList( profileCommon, "koukaSummaryList", m_RenkinSummaryList );	
				parseList( profileCommon, "skillList", m_SkillList );	
				parseList( profileCommon, "tokugiList", m_TokugiList );	

				m_IsFriends = profileCommon.optBoolean("isFriends");
				m_IsTeamMembers = profileCommon.optBoolean("isTeamMembers");
				// An explicit JSON null is stored as "".
				if ( profileCommon.isNull("hissatsuwaza") ) {
					m_Hissatsuwaza = "";
				} else {
					m_Hissatsuwaza = profileCommon.optString("hissatsuwaza");
				}
			}
		}
	}

	//--------------------------------------------------------------------------------
	//定数宣言 

	enum DataType {
		Hired,	
		Searched,
	}

	/**
	 * weaponIcon must not be null, because equals is called on it. The value "" or "null" hides
	 * the icon, and the icon is stretched with FIT_XY in every case.
	 */
	static void setWeaponField( View layout, int officialViewId, String weaponIcon, int fileNameLabel, Data.Equipment e ) {

		UrlImageView weaponView = ((UrlImageView)layout.findViewById(officialViewId));
		if ( weaponIcon.equals("") || weaponIcon.equals("null") ) {
			weaponView.setVisibility(View.INVISIBLE);
		} else {
			weaponView.setUrlImage( weaponIcon );  
		}
		weaponView.setScaleType(ImageView.ScaleType.FIT_XY);

		if ( e != null) {
			// Equipment with m_IsSet shows its name in parentheses in dark gray (0xFF404040).
			// Other equipment shows the plain name in the label's current color. With no equipment
			// the label is emptied.
			if ( e.m_IsSet ) {
				((TextView) layout.findViewById(fileNameLabel)).setText("(" + e.m_Name + ")");
				((TextView) layout.findViewById(fileNameLabel)).setTextColor(0xFF404040);
			} else {
						((TextView) layout.findViewById(fileNameLabel)).setText(
						e.m_Name);
			}
		} else {
			((TextView) layout.findViewById(fileNameLabel)).setText("");
		}
	}
}
