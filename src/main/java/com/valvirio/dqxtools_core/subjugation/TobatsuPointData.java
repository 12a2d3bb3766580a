/*
 * Holds the point totals from the point endpoint. The constructor zeroes every field, and setData
 * overwrites all three values, using 0 for any missing key.
 */
package com.valvirio.dqxtools_core.subjugation;

import org.json.JSONObject;

//討伐ポイント情報
public class TobatsuPointData {
	/**
	 * 合計ポイント
	 */
	public int m_TotalPoint;
	/**
	 * 合計数
	 */
	public int m_TotalCount;
	/**
	 * 限界ポイント
	 */
	public long m_LimitPoint;

	public TobatsuPointData(){
		m_TotalPoint = 0;
		m_TotalCount = 0;
		m_LimitPoint = 0L;
	}
	/**
	 * Each missing key yields 0, as optInt and optLong do without an explicit default.
	 */
	public void setData(JSONObject json){
		m_TotalPoint = json.optInt("totalPoint");
		m_TotalCount = json.optInt("totalCount");
		m_LimitPoint = json.optLong("limitPoint");
	}
}
