/*
 * Reads one day's JSON into a publish date and an ArticleData list from picturePostcardList,
 * copying the day's date onto each article.
 */
package com.valvirio.dqxtools_core.boardinfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyArticleList
{
	String m_PublishDateStr;
	int m_PublishDate;
	ArrayList<ArticleData> m_Articles;
	
	public void setData(JSONObject json)
	{
		try
		{
			m_PublishDateStr = json.optString("publishDateStr");
			m_PublishDate = json.optInt("publishDate");
			// A missing array throws here, so m_Articles stays null; a failing item leaves a
			// partial list.
			JSONArray articles = json.getJSONArray("picturePostcardList");
			m_Articles = new ArrayList<ArticleData>();
			for (int i=0; i < articles.length(); ++i)
			{
				JSONObject article = articles.getJSONObject(i);
				ArticleData data = new ArticleData();
				data.setData(article);
				data.m_PublishDateStr = m_PublishDateStr;
				data.m_PublishDate = m_PublishDate;
				m_Articles.add(data);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
