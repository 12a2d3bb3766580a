/*
 * Holds one menu entry: resource IDs for the item, its label, icon and short label, the activity
 * class it leads to, and a new-item flag with a version number. Both constructors start with
 * m_IsNew false; the shorter one leaves m_NewVersion at 0.
 */
package com.valvirio.dqxtools_core.menu;

class MenuListItem {

	//--------------------------------------------------------------------------------
	//メンバ変数 

	public int	m_ResourceID;		//メニューの I D 
	public int	m_TextID;			//ラベルのI D
	/**
	 * MenuDialog stores this class in GlobalData.m_SlideMenuItem when the entry is clicked.
	 */
	public Class<?> m_NextAct;           //遷移先Activity
	public int	m_IconID;
	public int m_ShortTextID;
	public boolean m_IsNew;
	public int	m_NewVersion;

	//--------------------------------------------------------------------------------
	//コンストラクタ
	MenuListItem( int resource, int text, Class<?> cls, int img, int shortName ) {
		m_ResourceID	= resource; 
		m_TextID = text; 
		m_NextAct = cls;       
		m_IconID = img;
		m_IsNew = false;
		m_NewVersion = 0;
		m_ShortTextID = shortName;
	} 
	MenuListItem( int resource, int text, Class<?> cls, int img , int shortName, int newVersion ) {
		m_ResourceID	= resource; 
		m_TextID = text; 
		m_NextAct = cls;       
		m_IconID = img;
		m_IsNew = false;
		m_NewVersion = newVersion;
		m_ShortTextID = shortName;
	} 
};
