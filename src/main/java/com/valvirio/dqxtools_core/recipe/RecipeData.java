/*
 * Serializable recipe record that activities pass through an Intent extra and read back with
 * getSerializable. Its three setters forward an id and name to the large, middle and small
 * CategoryData.
 */
package com.valvirio.dqxtools_core.recipe;

import java.io.Serializable;

// レシピデータ
public class RecipeData implements Serializable
{
	private static final long serialVersionUID = 1L;
	String m_Name;						// 作成アイテム名
	int m_RecipeNo;						// レシピNo
	String m_CreateWebItemId;			// 作成アイテムWeb側Id
	CategoryData m_Large;				// カテゴリ：大分類
	CategoryData m_Middle;				// カテゴリ：中分類
	CategoryData m_Small;				// カテゴリ：小分類
	boolean m_IsRenkin;					// 錬金か

	/**
	 * The constructor creates all three categories, so the setters never act on null.
	 */
	RecipeData()
	{
		m_Large = new CategoryData();
		m_Middle = new CategoryData();
		m_Small = new CategoryData();
	}

	// 大カテゴリを設定
	public void setLargeCategory(int id, String name)
	{
		m_Large.set(id, name);
	}

	// 中カテゴリを設定
	public void setMiddleCategory(int id, String name)
	{
		m_Middle.set(id, name);
	}

	// 小カテゴリを設定
	public void setSmallCategory(int id, String name)
	{
		m_Small.set(id, name);
	}
}
