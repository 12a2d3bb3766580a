/*
 * Loads the player's subjugation point summary and then the subjugation quest list from the
 * server, and builds one screen from both. onCreate and pull-to-refresh call getServerData, which
 * requests the point data and, only on success, calls getTobatsuList. That method stores the
 * list's result code in m_ResultCode and, for a few codes, calls createView. createView either
 * parses the list into an "active quest" panel plus small-country, large-country and Lendersia
 * sections, or shows an error text. Tapping a row reaches onClickSelect, which checks the cleared
 * and ticket flags set by createView before it opens DailyTobatsuSendingTroopsActivity.
 */
package com.valvirio.dqxtools_core.subjugation;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;

import java.util.ArrayList;
import java.util.List;

import main.ApiRequest;
import main.GlobalData;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyTobatsuActivity extends ActivityBase {
	// 大陸データ一覧
	final List<ContinentData> countryTobatsuDataList = new ArrayList<ContinentData>();

	// 大陸データ一覧（現在選択中）
	final List<ContinentData> acceptedTobatsuDataList = new ArrayList<ContinentData>();

	/**
	 * Both counts come from the quest-list response and fall back to 0 when the key is absent;
	 * only the daily count is sent on, as the "InGameCount" extra.
	 */
	private int m_dailyClearCount = 0;
	private int m_weeklyClearCount = 0;

	/**
	 * Set from isTermDailyFlag and isTermWeeklyFlag; together they choose which active-quest
	 * panels appear, and the daily flag alone blocks every row tap in onClickSelect.
	 */
	private boolean m_bIsDailyCleared = false;
	private boolean m_bIsWeeklyCleared = false;
	
	/**
	 * Stays false until the first createView finishes; while false, code 22001 yields an empty
	 * error text and triggers the guide dialog. onCreate resets it so each new screen gets that
	 * first-time handling.
	 */
	private boolean m_bIsAlreadyFirstCheck = false;
	/**
	 * True when the accepted small or large country list holds a quest whose status is ACTIVE or
	 * COMPLETED; onClickSelect then lets only that accepted quest through.
	 */
	private boolean m_bHasDailyMobTicket = false;
	
	/**
	 * Written by getTobatsuList before it calls createView, because createView and getErrorText
	 * read it rather than taking the code as a parameter.
	 */
	private int m_ResultCode = 0;
	
	// 討伐ポイント情報
	TobatsuPointData m_TobatsuPointData = new TobatsuPointData();

	/**
	 * Compared with each quest's m_QuestStatus; ACTIVE and COMPLETED both count as accepted, and
	 * at launch IDLE maps to AcceptedStatus 0 and every other value maps to 1.
	 */
	public static final int TOBATSU_QUESTSTATUS_IDLE = 0;		//  発注されていない
	public static final int TOBATSU_QUESTSTATUS_ACTIVE = 1;	//  発注されている
	public static final int TOBATSU_QUESTSTATUS_COMPLETED = 2;	//  発注が完了している
	
	/**
	 * The accepted list is matched with indexOf, so any name that contains one of these words
	 * matches, while the country list is matched with equals, so the name has to match exactly.
	 */
	public static final String TOBATSU_CONTINENT_SMALL = "小国";
	public static final String TOBATSU_CONTINENT_LARGE = "大国";
	public static final String TOBATSU_CONTINENT_LENDERSIA = "偽のレンダーシア";
	
	// ID定義 コンテンツ状態情報
	public static final int TOBATSU_CONTENT_ACTIVE = 0; //  受注中
	/**
	 * These ids go to updateDisplayContentError, whose switch uses the literals 1 to 3;
	 * CONTENT_ACTIVE (0) has no case there and would change nothing.
	 */
	public static final int TOBATSU_CONTENT_SMALL = 1; // 小国
	public static final int TOBATSU_CONTENT_LARGE = 2; // 大国
	public static final int TOBATSU_CONTENT_LENDERSIA = 3; // 偽ﾚﾝﾀﾞｰｼｱ

	static {
		ActivityBasea.a();
	}

	/**
	 * When RebootCheck returns true, nothing past super.onCreate runs, so no layout is set and no
	 * request is sent. Otherwise the main view is hidden until createView reveals it, and the
	 * point-then-list request chain begins.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!RebootCheck()) {
			setSlideMenuEnabled(true);

			setBackEnabled(true);
	
			setContentView(R.layout.activity_daily_tobatsu);
	
			findViewById(R.id.MainView).setVisibility(View.GONE);
			
			m_bIsAlreadyFirstCheck = false;
			
			getServerData(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(isRebootCheck()){
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(isRebootCheck()){
		}
	}

	/**
	 * Reruns the whole chain, point data first, so the point totals and the list are refreshed
	 * together.
	 */
	@Override
	protected void onPullToRefresh() {
		getServerData(false);
	}

	/**
	 * The list is requested only from inside the point callback and only when result is 0, so
	 * createView never runs before m_TobatsuPointData has been filled from this round. If the
	 * point request fails, the screen is left as it was.
	 */
	protected void getServerData(boolean ticketOnly) {
		m_Api.getHttps("/tobatsu/point/", false, new ApiRequest.OnApiJsonResult() {
            @Override
            public boolean onResult(int result, JSONObject jsonResult) throws JSONException {
				if (result == 0) {
					m_TobatsuPointData.setData(jsonResult);
					getTobatsuList();
				}
				return true;
            }
        });
	}
	
	/**
	 * Codes 0, 22001, 22002, 22003 and ActivityBasea.z rebuild the view, and createView parses
	 * data only for 0. Any other code leaves the screen untouched, and for 22001 the callback
	 * returns false instead of true.
	 */
	void getTobatsuList(){
		m_Api.getHttps("/tobatsu/tobatsulist/", false, new ApiRequest.OnApiJsonResult() {
            @Override
            public boolean onResult(int result, JSONObject jsonResult) throws JSONException {
            	m_ResultCode = result;
            	
				if (result == 0) {
					createView(jsonResult);
				}else if(result == 22001){
					createView(jsonResult);
					return false;	// ここで処理を終了させる
				}else if(result == 22002 ||
						 result == 22003 ||
						 result == ActivityBasea.z){
					createView(jsonResult);
				}
            	
				return true;
            }
        });
	}

	/**
	 * Clears and rebuilds every dynamic part of the screen from one list response.
	 * isDisplayContent becomes true only when the code is 0 and parsing reaches the end without a
	 * JSONException; in every other case the error layout is shown instead.
	 */
	void createView(JSONObject jsonResult) {
		boolean isDisplayContent = false;
		boolean tobatsu_section1 = false;
		boolean tobatsu_section2 = false;
		boolean tobatsu_section3 = false;

		// The whole screen stays hidden while it is rebuilt and is shown again at the very end of
		// this method.
		findViewById(R.id.MainView).setVisibility(View.GONE);

		LinearLayout LinearLayoutActiveOperationDaily = (LinearLayout) findViewById(R.id.LinearLayoutActiveOperationDaily);
		LinearLayout LinearLayoutActiveOperationWeek = (LinearLayout) findViewById(R.id.LinearLayoutActiveOperationWeek);
		
		LinearLayout LinearLayoutSmallOperation = (LinearLayout) findViewById(R.id.LinearLayoutSmallOperation); // 小国
		LinearLayout LinearLayoutLargeOperation = (LinearLayout) findViewById(R.id.LinearLayoutLargeOperation); // 大国
		LinearLayout LinearLayoutLendersiaOperation = (LinearLayout) findViewById(R.id.LinearLayoutLendersiaOperation); // 偽ﾚﾝﾀﾞｰｼｱ

		// All five containers are emptied first, so a refresh replaces the rows instead of adding
		// a second copy of them.
		LinearLayoutActiveOperationDaily.removeAllViews();
		LinearLayoutActiveOperationWeek.removeAllViews();
		LinearLayoutSmallOperation.removeAllViews();
		LinearLayoutLargeOperation.removeAllViews();
		LinearLayoutLendersiaOperation.removeAllViews();

		if (m_ResultCode == 0) {
			try {
				m_dailyClearCount = jsonResult.optInt("dailyClearCount", 0);
				m_weeklyClearCount = jsonResult.optInt("weeklyClearCount", 0);

				m_bIsDailyCleared = jsonResult.optBoolean("isTermDailyFlag", false);
				m_bIsWeeklyCleared = jsonResult.optBoolean("isTermWeeklyFlag", false);

				// データ更新
				List<ContinentData> countryTobatsuDataListTmp = new ArrayList<ContinentData>();
				// Fresh local lists are built on every call, so nothing from an earlier response
				// is kept here.
				List<ContinentData> acceptedTobatsuDataListTmp = new ArrayList<ContinentData>();

				// countryTobatsuDataList
				JSONArray continentDataListCountryTobatsu = jsonResult.getJSONArray("countryTobatsuDataList");
				// getJSONArray throws when either key is missing, which skips the rest of the try
				// block and ends on the error display.
				JSONArray continentDataListAcceptTobatsu = jsonResult.getJSONArray("acceptedTobatsuDataList");

				for (int ii = 0; ii < continentDataListCountryTobatsu.length(); ++ii) {
					// 大陸単位のループ
					JSONObject continent = continentDataListCountryTobatsu.getJSONObject(ii);

					ContinentData continentData = new ContinentData();
					continentData.setData(continent);
					countryTobatsuDataListTmp.add(continentData);
				}

				for (int ii = 0; ii < continentDataListAcceptTobatsu.length(); ++ii) {
					// 大陸単位のループ
					JSONObject continent = continentDataListAcceptTobatsu.getJSONObject(ii);

					ContinentData continentData = new ContinentData();
					continentData.setData(continent);
					acceptedTobatsuDataListTmp.add(continentData);
				}
				
				// 現在選択されている国の情報を取り出す
				ToBatsuData activeDailyQuestData = null;
				ToBatsuData activeWeeklyQuestData = null;
				// A small- or large-country match becomes the daily quest and a Lendersia match
				// becomes the weekly quest; a name is checked for small or large first. If several
				// quests qualify, the last one in list order wins.
				for (ContinentData continentData : acceptedTobatsuDataListTmp){
					if(continentData.m_ContinentName.indexOf(TOBATSU_CONTINENT_SMALL) != -1 || continentData.m_ContinentName.indexOf(TOBATSU_CONTINENT_LARGE) != -1){
						for(ToBatsuData data : continentData.m_TobatuDataList){
							if (data.m_QuestStatus == TOBATSU_QUESTSTATUS_ACTIVE || data.m_QuestStatus == TOBATSU_QUESTSTATUS_COMPLETED) {
								activeDailyQuestData = data;
								// The flag is set on the same object that later becomes the tag of
								// the active daily row, so tapping that row passes the ticket
								// check in onClickSelect.
								activeDailyQuestData.m_IsAcceptedTicket = true;
							}
						}
					}else if(continentData.m_ContinentName.indexOf(TOBATSU_CONTINENT_LENDERSIA) != -1){
						for(ToBatsuData data : continentData.m_TobatuDataList){
							if (data.m_QuestStatus == TOBATSU_QUESTSTATUS_ACTIVE || data.m_QuestStatus == TOBATSU_QUESTSTATUS_COMPLETED) {
								activeWeeklyQuestData = data;
							}
						}
					}
				}
				
				// 次クエストの受注可能判断
				if(activeDailyQuestData != null){
					// For example, one accepted small-country quest with status 2 sets
					// activeDailyQuestData, so the ticket flag becomes true and tapping any other
					// row shows the "already chosen" dialog.
					m_bHasDailyMobTicket = true;
				}else{
					m_bHasDailyMobTicket = false;
				}
				
				// 受注中タブの表示
				findViewById(R.id.TextViewTitleActiveOperation).setVisibility(View.VISIBLE);
				
				// 終了状況と受注状況に応じて表示を切り替える
				if(m_bIsDailyCleared && m_bIsWeeklyCleared){
					// デイリーもウィークリーも終了済み
					LinearLayoutActiveOperationDaily.setVisibility(View.GONE);
					// This branch and the ones after it are tried in a fixed order: both cleared,
					// daily only cleared, weekly only cleared, nothing accepted, daily only,
					// weekly only, both. Each later branch therefore relies on the earlier ones
					// having failed.
					LinearLayoutActiveOperationWeek.setVisibility(View.GONE);
					findViewById(R.id.TextViewWeeklyNotation).setVisibility(View.GONE);
					
					findViewById(R.id.TextViewActiveOperation).setVisibility(View.GONE);
					findViewById(R.id.TextViewActiveOperationUpdating).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.TextViewActiveOperationUpdating)).setText(getString(R.string.dailytobatsu024));
					findViewById(R.id.TextViewActiveOperationUpdating2).setVisibility(View.GONE);
				}else if(m_bIsDailyCleared == true && m_bIsWeeklyCleared == false){
					// デイリーのみ終了済み
					findViewById(R.id.TextViewActiveOperation).setVisibility(View.GONE);
					findViewById(R.id.TextViewActiveOperationUpdating).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.TextViewActiveOperationUpdating)).setText(getString(R.string.dailytobatsu023));
					LinearLayoutActiveOperationDaily.setVisibility(View.GONE);
					
					// The daily side is closed, so the weekly table appears only when a weekly
					// quest is actually accepted.
					if (activeWeeklyQuestData == null) {
						findViewById(R.id.TextViewActiveOperationUpdating2).setVisibility(View.GONE);
						LinearLayoutActiveOperationWeek.setVisibility(View.GONE);
						findViewById(R.id.TextViewWeeklyNotation).setVisibility(View.GONE);
					}else{
						findViewById(R.id.TextViewActiveOperation).setVisibility(View.VISIBLE);
						((TextView)findViewById(R.id.TextViewActiveOperation)).setText(getString(R.string.dailytobatsu003));
						findViewById(R.id.TextViewActiveOperationUpdating2).setVisibility(View.GONE);
						LinearLayoutActiveOperationWeek.setVisibility(View.VISIBLE);
						findViewById(R.id.TextViewWeeklyNotation).setVisibility(View.VISIBLE);
						addTable(LinearLayoutActiveOperationWeek, activeWeeklyQuestData, true);
						Util.setStripeBackground(LinearLayoutActiveOperationWeek);
					}
				}else if(m_bIsDailyCleared == false && m_bIsWeeklyCleared == true){
					// ウィークリーのみ終了済み
					findViewById(R.id.TextViewActiveOperation).setVisibility(View.GONE);
					findViewById(R.id.TextViewActiveOperationUpdating2).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.TextViewActiveOperationUpdating2)).setText(getString(R.string.dailytobatsu025));
					LinearLayoutActiveOperationWeek.setVisibility(View.GONE);
					findViewById(R.id.TextViewWeeklyNotation).setVisibility(View.GONE);
					
					// The weekly side is closed, so the daily table appears only when a daily
					// quest is accepted.
					if(activeDailyQuestData == null){
						// デイリーのリストは無効化
						findViewById(R.id.TextViewActiveOperationUpdating).setVisibility(View.GONE);
						LinearLayoutActiveOperationDaily.setVisibility(View.GONE);
					}else{
						// デイリーのリストのみを有効化
						findViewById(R.id.TextViewActiveOperation).setVisibility(View.VISIBLE);
						((TextView)findViewById(R.id.TextViewActiveOperation)).setText(getString(R.string.dailytobatsu003));
						findViewById(R.id.TextViewActiveOperationUpdating).setVisibility(View.GONE);
						LinearLayoutActiveOperationDaily.setVisibility(View.VISIBLE);
						addTable(LinearLayoutActiveOperationDaily, activeDailyQuestData, true);
						Util.setStripeBackground(LinearLayoutActiveOperationDaily);
					}
				}else if(activeDailyQuestData == null && activeWeeklyQuestData == null){
					// デイリーもウィークリも無い場合は情報を表示
					findViewById(R.id.TextViewActiveOperationUpdating).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.TextViewActiveOperationUpdating)).setText(getString(R.string.dailytobatsu020));
					findViewById(R.id.TextViewActiveOperation).setVisibility(View.GONE);
					findViewById(R.id.TextViewActiveOperationUpdating2).setVisibility(View.GONE);
					LinearLayoutActiveOperationDaily.setVisibility(View.GONE);
					LinearLayoutActiveOperationWeek.setVisibility(View.GONE);
					findViewById(R.id.TextViewWeeklyNotation).setVisibility(View.GONE);
					findViewById(R.id.LinearLayoutCurrentPoint).setVisibility(View.GONE);
				}else if(activeWeeklyQuestData == null){	// デイリーのみ
					// デイリーのみの表示
					findViewById(R.id.TextViewActiveOperationUpdating2).setVisibility(View.GONE);
					LinearLayoutActiveOperationWeek.setVisibility(View.GONE);
					findViewById(R.id.TextViewWeeklyNotation).setVisibility(View.GONE);
					
					findViewById(R.id.TextViewActiveOperation).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.TextViewActiveOperation)).setText(getString(R.string.dailytobatsu003));
					findViewById(R.id.TextViewActiveOperationUpdating).setVisibility(View.GONE);
					LinearLayoutActiveOperationDaily.setVisibility(View.VISIBLE);
					addTable(LinearLayoutActiveOperationDaily, activeDailyQuestData, true);
					
					Util.setStripeBackground(LinearLayoutActiveOperationDaily);
				}else if(activeDailyQuestData == null){	// ウィークリーのみ
					// ウィークリーのみの表示
					LinearLayoutActiveOperationDaily.setVisibility(View.GONE);
					// Reaching this branch means activeWeeklyQuestData is non-null, because the
					// daily-only case came first.
					findViewById(R.id.TextViewActiveOperationUpdating).setVisibility(View.GONE);

					findViewById(R.id.TextViewActiveOperation).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.TextViewActiveOperation)).setText(getString(R.string.dailytobatsu003));
					findViewById(R.id.TextViewActiveOperationUpdating2).setVisibility(View.GONE);
					LinearLayoutActiveOperationWeek.setVisibility(View.VISIBLE);
					findViewById(R.id.TextViewWeeklyNotation).setVisibility(View.VISIBLE);
					addTable(LinearLayoutActiveOperationWeek, activeWeeklyQuestData, true);
					
					Util.setStripeBackground(LinearLayoutActiveOperationWeek);
				}else{
					// デイリーとウィークリーの両方を表示
					LinearLayoutActiveOperationDaily.setVisibility(View.VISIBLE);
					// Both quests are non-null here, so both tables get one row each.
					addTable(LinearLayoutActiveOperationDaily, activeDailyQuestData, true);
					LinearLayoutActiveOperationWeek.setVisibility(View.VISIBLE);
					findViewById(R.id.TextViewWeeklyNotation).setVisibility(View.VISIBLE);
					addTable(LinearLayoutActiveOperationWeek, activeWeeklyQuestData, true);
					
					findViewById(R.id.TextViewActiveOperation).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.TextViewActiveOperation)).setText(getString(R.string.dailytobatsu003));
					findViewById(R.id.TextViewActiveOperationUpdating).setVisibility(View.GONE);
					findViewById(R.id.TextViewActiveOperationUpdating2).setVisibility(View.GONE);
					
					// ストライプ表示
					Util.setStripeBackground(LinearLayoutActiveOperationDaily);
					Util.setStripeBackground(LinearLayoutActiveOperationWeek);
				}

				// The country list is scanned three times, once for each exact name, so the
				// sections always fill in the order small, large, Lendersia, whatever the JSON
				// order. A section counts as shown only if it got at least one row.
				for (ContinentData continentData : countryTobatsuDataListTmp) {
					int dataCount = continentData.m_TobatuDataList.size();
					if (continentData.m_ContinentName.equals(TOBATSU_CONTINENT_SMALL)) {
						// 小国
						if (dataCount > 0) {
							findViewById(R.id.TextViewTitleSmallOperation).setVisibility(View.VISIBLE);
							((TextView)findViewById(R.id.TextViewTitleSmallOperation)).setText(String.format(getString(R.string.dailytobatsu009), continentData.m_ContinentName));
							findViewById(R.id.TextViewSmallOperation).setVisibility(View.VISIBLE);
							((TextView)findViewById(R.id.TextViewSmallOperation)).setText(String.format(getString(R.string.dailytobatsu010), continentData.m_ContinentName));

							for (ToBatsuData data : continentData.m_TobatuDataList) {
								addTable(LinearLayoutSmallOperation, data);
								// The stripe call runs after each added row, so the last call
								// covers the finished list.
								Util.setStripeBackground(LinearLayoutSmallOperation);
							}
							tobatsu_section1 = true;
						}
						continue;
					}
				}

				for (ContinentData continentData : countryTobatsuDataListTmp) {
					int dataCount = continentData.m_TobatuDataList.size();
					if (continentData.m_ContinentName.equals(TOBATSU_CONTINENT_LARGE)) {
						// 大国
						if (dataCount > 0) {
							findViewById(R.id.TextViewTitleLargeOperation).setVisibility(View.VISIBLE);
							((TextView)findViewById(R.id.TextViewTitleLargeOperation)).setText(String.format(getString(R.string.dailytobatsu009), continentData.m_ContinentName));
							findViewById(R.id.TextViewLargeOperation).setVisibility(View.VISIBLE);
							((TextView)findViewById(R.id.TextViewLargeOperation)).setText(String.format(getString(R.string.dailytobatsu010), continentData.m_ContinentName));

							for (ToBatsuData data : continentData.m_TobatuDataList) {
								addTable(LinearLayoutLargeOperation, data);
								Util.setStripeBackground(LinearLayoutLargeOperation);
							}
							tobatsu_section2 = true;
						}
						continue;
					}
				}

				for (ContinentData continentData : countryTobatsuDataListTmp) {
					int dataCount = continentData.m_TobatuDataList.size();
					if (continentData.m_ContinentName.equals(TOBATSU_CONTINENT_LENDERSIA)) {
						// 偽のレンダーシア
						if (dataCount > 0) {
							findViewById(R.id.TextViewTitleLendersiaOperation).setVisibility(View.VISIBLE);
							((TextView)findViewById(R.id.TextViewTitleLendersiaOperation)).setText(String.format(getString(R.string.dailytobatsu009), continentData.m_ContinentName));
							findViewById(R.id.TextViewLendersiaOperation).setVisibility(View.VISIBLE);
							findViewById(R.id.TextViewWeeklyNotation2).setVisibility(View.VISIBLE);
							((TextView)findViewById(R.id.TextViewLendersiaOperation)).setText(String.format(getString(R.string.dailytobatsu010), continentData.m_ContinentName));

							//　標準解像度ならフォントを少し小さく
							boolean isStandard = Util.isStandardDisplay(getWindowManager());
							// setTextSize with a single argument uses scaled pixels, so the
							// smaller size still follows the user's font scale.
							if(isStandard){
								((TextView)findViewById(R.id.TextViewLendersiaOperation)).setTextSize(12);
							}
							
							for (ToBatsuData data : continentData.m_TobatuDataList) {
								addTable(LinearLayoutLendersiaOperation, data);
								Util.setStripeBackground(LinearLayoutLendersiaOperation);
							}
							tobatsu_section3 = true;
						}
						continue;
					}
				}
				
				// Each flag decides whether that section's top container is visible or set to
				// ActivityBasea.C, so a section with no rows is left out.
				updateDisplayContentError(TOBATSU_CONTENT_SMALL, tobatsu_section1);
				updateDisplayContentError(TOBATSU_CONTENT_LARGE, tobatsu_section2);
				updateDisplayContentError(TOBATSU_CONTENT_LENDERSIA, tobatsu_section3);

				// Reached only when every getJSONArray and getJSONObject call above has succeeded.
				isDisplayContent = true;
			} catch (JSONException e) {
			}

			// 討伐ポイント
			((TextView) findViewById(R.id.TextViewLimitPoint)).setText(String.format(getString(R.string.dailytobatsu062), Util.convertToNumberFormat(m_TobatsuPointData.m_LimitPoint)));
			// The limit text is set whenever the code is 0, even if parsing failed; in that case
			// the error block below hides it again.
			findViewById(R.id.TextViewLimitPoint).setVisibility(View.VISIBLE);

			// 所持ポイント
			int total = m_TobatsuPointData.m_TotalPoint;
			// Point values go through Util.convertToNumberFormat before they are put into the
			// format strings.
			TextView TextViewPoint = (TextView) findViewById(R.id.TextViewCurrentPointValue);
			TextViewPoint.setText(String.format(getString(R.string.dailytobatsu031), Util.convertToNumberFormat(total)));
			// For example, a total of 5000 with a limit of 5000 meets the condition and takes the
			// limit color, because the check is greater-or-equal.
			if (total >= m_TobatsuPointData.m_LimitPoint) {
				Util.setLimitFontColor(TextViewPoint);
			}else{
				TextViewPoint.setTextColor(getResources().getColor(R.color.font_main_enable));
			}

			// 表示コンテンツがある場合はポイント表示を行う
			if (tobatsu_section1 == true || tobatsu_section2 == true || tobatsu_section3 == true) {
				findViewById(R.id.LinearLayoutCurrentPoint).setVisibility(View.VISIBLE);
			}
		}

		// Covers both a non-zero result code and a parse that threw, and hides every section so
		// that only the error text remains.
		if (!isDisplayContent) {
			// 取得失敗時の表示
			LinearLayoutActiveOperationDaily.setVisibility(View.GONE);
			LinearLayoutActiveOperationWeek.setVisibility(View.GONE);
			findViewById(R.id.TextViewWeeklyNotation).setVisibility(View.GONE);
			findViewById(R.id.TextViewWeeklyNotation2).setVisibility(View.GONE);
			findViewById(R.id.LinearLayoutSmallOperationTop).setVisibility(View.GONE);
			findViewById(R.id.LinearLayoutLargeOperationTop).setVisibility(View.GONE);
			findViewById(R.id.LinearLayoutLendersiaOperationTop).setVisibility(View.GONE);

			findViewById(R.id.TextViewActiveOperation).setVisibility(View.GONE);
			findViewById(R.id.TextViewActiveOperationUpdating2).setVisibility(View.GONE);
			findViewById(R.id.TextViewLimitPoint).setVisibility(View.GONE);
			findViewById(R.id.LinearLayoutCurrentPoint).setVisibility(View.GONE);

			findViewById(R.id.TextViewActiveOperationUpdating).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.TextViewActiveOperationUpdating)).setText(getErrorText(m_ResultCode));

			// INVISIBLE keeps the title's space in the layout, unlike GONE, so the error text
			// below it does not move up.
			if (m_ResultCode == 22002 || m_ResultCode == 22003 || m_ResultCode == 106) {
				findViewById(R.id.TextViewTitleActiveOperation).setVisibility(View.INVISIBLE);
			}
			
			// 初回取得時のメッセージ表示
			if(m_bIsAlreadyFirstCheck == false && (m_ResultCode == 22001)){
				new RoxanneDialog.Builder(this)
						.setEmotion(RoxanneDialog.Emotion.GUIDE)
						.setMessage(R.string.dailytobatsu029)
						.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog,	int which) {
								getServerData(false);
							}
						}).show();
			}
		}
		
		// Set only after the whole rebuild, so getErrorText and the dialog check above still see
		// false during the first call.
		m_bIsAlreadyFirstCheck = true;

		findViewById(R.id.MainView).setVisibility(View.VISIBLE);
	}

	/**
	 * This overload always passes false, so the count columns are shown.
	 */
	protected void addTable(LinearLayout view, ToBatsuData data) {
		// Used for the three country sections, which show the total count column that the active
		// panels hide.
		addTable(view, data, false);
	}

	/**
	 * Inflates one row and stores the quest object as its tag, which is how onClickSelect finds
	 * the quest behind a tapped row. Special quests get the limit color on both the name and the
	 * count.
	 */
	protected void addTable(LinearLayout view, ToBatsuData data, boolean isActiveOperation) {
		View child = getLayoutInflater().inflate(R.layout.table_tobatsu, null);
		child.setTag(data);
		
		TextView TextViewTitle = (TextView) child.findViewById(R.id.TextViewTitle);
		TextView TextViewTitleValue = (TextView) child.findViewById(R.id.TextViewTitleValue);
		TextViewTitle.setText(data.m_MonsterName);
		// The same format string is used for m_Count here and for m_TotalCount in the count
		// column.
		TextViewTitleValue.setText(String.format(getString(R.string.dailytobatsu006), data.m_Count));
		if (data.m_IsSpecial == true) {
			TextViewTitle.setTextColor(getResources().getColor(R.color.font_main_limit));
			TextViewTitleValue.setTextColor(getResources().getColor(R.color.font_main_limit));
		}	
		((TextView) child.findViewById(R.id.TextViewAreaValue)).setText(data.m_Area);
		// 受注中以外に対して受注数を表示させる為に表示切替
		if (isActiveOperation == true) {
			((TextView) child.findViewById(R.id.TextViewCount)).setVisibility(View.GONE);
			((TextView) child.findViewById(R.id.TextViewCountValue)).setVisibility(View.GONE);
		}else{
			((TextView) child.findViewById(R.id.TextViewCount)).setVisibility(View.VISIBLE);
			((TextView) child.findViewById(R.id.TextViewCountValue)).setVisibility(View.VISIBLE);
			((TextView) child.findViewById(R.id.TextViewCountValue)).setText(String.format(getString(R.string.dailytobatsu006), data.m_TotalCount));
		}
		((TextView) child.findViewById(R.id.TextViewPointValue)).setText(String.format(getString(R.string.dailytobatsu008), Util.convertToNumberFormat(data.m_Point)));

		// 該当エリアの行は選択不可にする
		if (data.m_Area.contains(getString(R.string.continentAbb006))) {
			// A row whose area contains the continentAbb006 string loses its arrow and is
			// disabled, so it does not respond to taps.
			child.findViewById(R.id.ImageArrow).setVisibility(View.INVISIBLE);
			child.setEnabled(false);
		}

		view.addView(child);
	}

	/**
	 * Maps a list result code to the message shown in the error area. 106 shares its text with
	 * 22003, and any other code, 0 included, falls through to dailytobatsu020.
	 */
	protected String getErrorText(int code) {
		switch (code) {
			case 22001:
				// On the first check the empty text leaves the space to the guide dialog that
				// createView shows for this code.
				if(m_bIsAlreadyFirstCheck == false){
					return "";
				}
				return getString(R.string.dailytobatsu021);
			case 22002:
				return getString(R.string.dailytobatsu026);
			case 22003:
				return getString(R.string.dailytobatsu027);
			case 106:
				return getString(R.string.dailytobatsu027);
		}
		return getString(R.string.dailytobatsu020);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The body runs only when setClicked returns false. The daily-cleared check comes first and
	 * applies to every row, weekly rows included; after that the ticket check allows only the
	 * accepted daily quest while a ticket is held.
	 */
	public void onClickSelect(View view) {
		if(setClicked(true) != true){	// 連打防止
			ToBatsuData data = (ToBatsuData) view.getTag();
			
			if (m_bIsDailyCleared) {
				// デイリー終了済み
				new RoxanneDialog.Builder(this)
						.setEmotion(RoxanneDialog.Emotion.SAD)
						.setMessage(R.string.dailytobatsu059)
						.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog,	int which) {
							}
						}).show();
			}else{
				boolean isOk = true;
				
				// クエストの受注状態チェック
				if (m_bHasDailyMobTicket == true && data.m_IsAcceptedTicket == false){
					// 今日のデイリークエストを既に選択済み
					isOk = false;
					new RoxanneDialog.Builder(this)
							.setEmotion(RoxanneDialog.Emotion.SAD)
							.setMessage(R.string.dailytobatsu051)
							.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog,	int which) {
								}
							}).show();
				}

				if (isOk == true) {
					GlobalData.inst().m_MenuMode = 1;

					// The same tag as data above, read again; it is the ToBatsuData that addTable
					// attached to the row.
					ToBatsuData select = (ToBatsuData) view.getTag();

					Intent intent = new Intent(this, DailyTobatsuSendingTroopsActivity.class);
					// WebCount comes from the point response and InGameCount from the list
					// response, so both requests must have succeeded before any row exists to tap.
					intent.putExtra("WebCount", m_TobatsuPointData.m_TotalCount);
					intent.putExtra("InGameCount", m_dailyClearCount);
					intent.putExtra("IssueDate", select.m_IssueDate);
					intent.putExtra("QuestNo", select.m_QuestNo);
					intent.putExtra("CountrySize", select.m_CountrySize);

					// ACTIVE and COMPLETED both send 1, so the next screen does not see the
					// difference between them.
					if (select.m_QuestStatus == TOBATSU_QUESTSTATUS_IDLE) {
						intent.putExtra("AcceptedStatus", 0);
					} else {
						intent.putExtra("AcceptedStatus", 1);
					}

					startActivityForResult(intent, 0);
				}
			}
		}
	}

	/**
	 * contentId is matched against the literals 1 to 3, which equal the SMALL, LARGE and LENDERSIA
	 * constants; any other id does nothing.
	 */
	protected void updateDisplayContentError(int contentId, boolean isDisplayContent) {
		int hidden = ActivityBasea.C;
		switch (contentId) {
			case 1:// 小国
				findViewById(R.id.LinearLayoutSmallOperationTop).setVisibility(isDisplayContent == true ? View.VISIBLE : hidden);
				break;
			case 2:// 大国
				findViewById(R.id.LinearLayoutLargeOperationTop).setVisibility(isDisplayContent == true ? View.VISIBLE : hidden);
				break;
			case 3:// 偽のレンダーシア
				findViewById(R.id.LinearLayoutLendersiaOperationTop).setVisibility(isDisplayContent == true ? View.VISIBLE : hidden);
				break;
		}
	}
}
