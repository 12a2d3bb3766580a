/*
 * Shows the daily and weekly subjugation screen: it fetches the point totals, then the ticket
 * list, and rebuilds the accepted and offered ticket tables from the JSON response. getServerData
 * and getTobatsuList chain two HTTPS calls, and createView turns m_ResultCode and the response
 * into views. createView also leaves the clear flags and m_bHasDailyMobTicket in fields, which
 * onClickSelect later checks before opening the sending screen. A 22001 result shows a reload
 * panel with a countdown; the countdown is driven by a Timer whose ticks are posted back through
 * m_Handler.
 */
package com.valvirio.dqxtools_core.subjugation;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import lib.view.UrlImageView;

import main.ApiRequest;
import main.GlobalData;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @par 機　　能: 一日一討 - 討伐画面
 *
 */
public class DailyTobatsuActivity2 extends ActivityBase {
	/**
	* 定数
	*/
	// クエストステータス
	public static final int	TOBATSU_QUESTSTATUS_IDLE 		= 0;	// 未受注
	public static final int	TOBATSU_QUESTSTATUS_ACTIVE 		= 1;	// 受注中
	public static final int	TOBATSU_QUESTSTATUS_COMPLETED 	= 2;	// 受注済

	/**
	 * Compared with each continent's m_Type. Daily rows stay selectable, while addTable hides the
	 * arrow and disables the row for any other type.
	 */
	private static final int TOBATSU_TYPE_DAILY 	= 1;
	private static final int TOBATSU_TYPE_WEEKLY 	= 2;

	/**
	* データーメンバ
	*/
	/**
	* 受注可能な大陸情報
	*/
	final List<ContinentData> countryTobatsuDataList = new ArrayList<ContinentData>();
	/**
	* 受注済の大陸情報
	*/
	final List<ContinentData> acceptedTobatsuDataList = new ArrayList<ContinentData>();

	// レスポンスデータ
	private int m_dailyClearCount = 0;
	private int m_weeklyClearCount = 0;
	private int m_weeklyRealClearCount = 0;
	private boolean m_bDailyCleared = false;	// ゲーム内での一日一討終了判定
	/**
	 * The weekly and weekly-real flags together decide which name the weekly message uses and
	 * whether the point panel is shown.
	 */
	private boolean m_bWeeklyCleared = false;
	private boolean m_bWeeklyRealCleared = false;
	/**
	 * When true, a weekly-only clear is reported with m_FakeRendasiaName from the response instead
	 * of the fixed string.
	 */
	private boolean m_IsRealRendasiaOpened = false;
	private String m_FakeRendasiaName = "";

	/**
	 * 処理制御用
	 */
	private boolean m_bIsAlreadyFirstCheck = false;
	/**
	 * Set in createView when any accepted continent is of daily type; onClickSelect then accepts
	 * only rows whose m_IsAcceptedTicket is set.
	 */
	private boolean m_bHasDailyMobTicket = false;

	/**
	 * リザルトコード
	 */
	private int m_ResultCode = 0;
	/**
	 * 討伐ポイント情報
	 */
	TobatsuPointData m_TobatsuPointData = new TobatsuPointData();
	/**
	 * 初回アクセス判定
	 */
	private boolean m_firstAccess = true;

	/**
	 * 処理完了までの時間
	 */
	private int m_ExpireSeconds = 0;
	/**
	 * 制限時間用
	 */
	private Date m_StartTime = new Date();
	/**
	 * 時間表示更新用
	 */
	private Timer m_ExecTimer = null;
	/**
	 * Built while the activity is constructed, so it is tied to the main thread's looper; timer
	 * ticks posted through it run updateRemainTime on the thread that may touch views.
	 */
	private Handler m_Handler = new Handler();

	/**
	 * Set only by onClickReload and never cleared in this class. Once true, the countdown uses 3
	 * seconds and the time text is shown on every 22001 response.
	 */
	private boolean m_pressedReload = false;

	static {
		ActivityBasea.a();
	}

	/**
	 * Returns the seconds left until reload is allowed: m_ExpireSeconds minus the whole seconds
	 * elapsed since m_StartTime, clamped to 0.
	 */
	private int getRemainSecond(){
		if(m_pressedReload){
			// 通常リロードは3秒
			m_ExpireSeconds = 3;
		}
		int total = 0;
		// Example: with the 3-second limit, if 1 second has passed since m_StartTime, total
		// becomes 1 and 3-1=2 is returned. If 5 seconds have passed, the result is 0, and a clock
		// step backwards also counts as 0 elapsed.
		if(m_ExpireSeconds>0){
			total = (int)((new Date().getTime()-m_StartTime.getTime())/1000);
			if(total<0)
				total = 0;
			if(m_ExpireSeconds>total)
				total = m_ExpireSeconds - total;
			else
				total = 0;
		}
		return total;
	}
	private void updateRemainTime() {
		int total = getRemainSecond();
		// Only the seconds part is shown; with the 3-second limit total is 0 to 3, so ss equals
		// total.
		int ss = total%60;
		String text = getString(R.string.dailytobatsu034, ss);
		TextView textview = (TextView)findViewById(R.id.TextViewTime);
		textview.setText(text);
		if(total>0){
			// ボタンを無効化
			findViewById(R.id.ButtonReload).setEnabled(false);
		}else{
			// ボタンを有効化
			TextView text1 = (TextView)findViewById(R.id.TextViewReload1);
			text1.setText(getString(R.string.dailytobatsu032));
			findViewById(R.id.ButtonReload).setEnabled(true);
			findViewById(R.id.TextViewTime).setVisibility(View.INVISIBLE);
			// The timer is dropped once time runs out, so the next 22001 response in createView
			// can schedule a fresh one, since it only creates a timer when this field is null.
			if(m_ExecTimer!=null){
				m_ExecTimer.cancel();
				m_ExecTimer = null;
			}
		}
	}


	/**
	 * Passes bNoCount as true, so rows built through this overload never show the remaining-count
	 * column.
	 */
	protected void addTable(LinearLayout viewParent, ToBatsuData data,int type) {
		addTable(viewParent,data,true,type);
	}


	/**
	 * Inflates one ticket row, fills name, area and points from data, and appends it to
	 * viewParent; special monsters get the limit font colour on the title pair.
	 */
	protected void addTable(LinearLayout viewParent, ToBatsuData data, boolean bNoCount, int type) {
		// 最後に追加
		View tab = getLayoutInflater().inflate(R.layout.table_tobatsu, null);
		// onClickSelect casts the clicked view's tag back to ToBatsuData, so the row must carry
		// the very object it displays.
		tab.setTag(data);	// タグに討伐データーを持つ

		// タイトル行
		TextView TitleText = (TextView)tab.findViewById(R.id.TextViewTitle);
		TextView TitleTextValue = (TextView)tab.findViewById(R.id.TextViewTitleValue);

		TitleText.setText(data.m_MonsterName);
		TitleTextValue.setText(String.format(getString(R.string.dailytobatsu006), data.m_Count));
		if(data.m_IsSpecial){
			TitleText.setTextColor(getResources().getColor(R.color.font_main_limit));
			TitleTextValue.setTextColor(getResources().getColor(R.color.font_main_limit));
		}
		// 右上のアイコンは不要なので消す
		((UrlImageView)tab.findViewById(R.id.UrlImageViewContinentIcon)).setVisibility(View.GONE);

		// 出現ポイントのテキスト
		TextView AreaValueText = (TextView)tab.findViewById(R.id.TextViewAreaValue);
		AreaValueText.setText(data.m_Area);

		// 残り出現数の設定
		// 残り出現数の数値
		if(bNoCount){
			((TextView)tab.findViewById(R.id.TextViewCount)).setVisibility(View.GONE);
			((TextView)tab.findViewById(R.id.TextViewCountValue)).setVisibility(View.GONE);
		}else{
			((TextView)tab.findViewById(R.id.TextViewCount)).setVisibility(View.VISIBLE);
			TextView TextViewCountValue = (TextView)tab.findViewById(R.id.TextViewCountValue);
			TextViewCountValue.setVisibility(View.VISIBLE);
			// m_TotalCount fills the count column here, while m_Count is shown next to the title.
			TextViewCountValue.setText(String.format(getString(R.string.dailytobatsu006), data.m_TotalCount));
		}

		// ポイントの設定
		// ポイントの数値
		TextView TextViewPointValue = (TextView)tab.findViewById(R.id.TextViewPointValue);
		// Points are formatted through Util.convertToNumberFormat before being placed in the
		// dailytobatsu008 pattern.
		TextViewPointValue.setText(String.format(getString(R.string.dailytobatsu008), Util.convertToNumberFormat(data.m_Point)));

		// 日刊以外は矢印を非表示にする
		if(type!=TOBATSU_TYPE_DAILY){
			// 非表示
			tab.findViewById(R.id.ImageArrow).setVisibility(View.INVISIBLE);
			// 選択不可
			tab.setEnabled(false);
		}

		viewParent.addView(tab);
	}

	/**
	 * Rebuilds the whole screen from the tobatsulist response, using m_ResultCode to choose
	 * between the data view and the no-data view. setMode collects bit 1 when nothing is accepted
	 * and bit 4 when offered tickets exist.
	 */
	void createView(JSONObject json){
		// データなし判定
		boolean	bFirst = true;

		// 1: 受注済みなし / 4: 受注可能リストあり
		int setMode = 0;
		// MainView stays hidden during the rebuild and is shown again at the end, whichever branch
		// runs.
		findViewById(R.id.MainView).setVisibility(View.GONE);
		// Only result 0 parses the JSON; any other code goes straight to the no-data branch
		// because bFirst stays true.
		if(m_ResultCode==0){
			// データ有り
			findViewById(R.id.LinearLayoutReloadRoot).setVisibility(View.GONE);	// リロードは消す
			try{
				m_dailyClearCount = json.optInt("dailyClearCount",0);
				m_weeklyClearCount = json.optInt("weeklyClearCount",0);
				m_weeklyRealClearCount = json.optInt("weeklyRealClearCount",0);
				m_bDailyCleared = json.optBoolean("isTermDailyFlag",false);
				m_bWeeklyCleared = json.optBoolean("isTermWeeklyFlag",false);
				m_bWeeklyRealCleared = json.optBoolean("isTermWeeklyRealFlag",false);
				m_IsRealRendasiaOpened = json.optBoolean("isRealRendasia", false);
				m_FakeRendasiaName = json.optString("rendasiaName");

				// 受注可能な大陸
				final List<ContinentData> countryTobatsuDataList = new ArrayList<ContinentData>();
				// 進行中な大陸
				final List<ContinentData> acceptedTobatsuDataList = new ArrayList<ContinentData>();
				// Each entry becomes a ContinentData whose m_TobatuDataList and m_Type drive the
				// rows built below.
				JSONArray countryTobatsuJsonList = json.optJSONArray("countryTobatsuDataList");
				JSONArray acceptedTobatsuJsonList = json.optJSONArray("acceptedTobatsuDataList");
				// optJSONArray gives null when the key is missing, so a missing list is treated
				// as empty.
				if(countryTobatsuJsonList==null) countryTobatsuJsonList = new JSONArray();
				if(acceptedTobatsuJsonList==null) acceptedTobatsuJsonList = new JSONArray();
				// getJSONObject throws if an element is not an object. That jumps to the empty
				// catch with bFirst still true, so code 0 ends in the no-data view and
				// getErrorText returns its default message.
				for (int i = 0; i < countryTobatsuJsonList.length(); i++) {
				  JSONObject data = countryTobatsuJsonList.getJSONObject(i);
				  ContinentData continentData = new ContinentData();
				  continentData.setData(data);
				  countryTobatsuDataList.add(continentData);
				}
				for (int i = 0; i < acceptedTobatsuJsonList.length(); i++) {
				  JSONObject data = acceptedTobatsuJsonList.getJSONObject(i);
				  ContinentData continentData = new ContinentData();
				  continentData.setData(data);
				  acceptedTobatsuDataList.add(continentData);
				}



				LinearLayout rootAccepted = (LinearLayout)findViewById(R.id.LinearLayoutAcceptedTickets);//受注済みリストルート
				//表示ビューの追加
				{
					//受注済みのタイトル表示
					findViewById(R.id.TextViewTitleActiveOperation).setVisibility(View.VISIBLE);	// いったん出す

					boolean bVisibleAcceptedTitle = false;
					boolean bVisibleWeeklyNotation = false;
					//まずは初期化
					{
						//受注済みリストを空にする
						rootAccepted.removeAllViews();
						// Cleared before recounting, so a daily ticket from an earlier load does
						// not carry over.
						m_bHasDailyMobTicket = false;
						if(acceptedTobatsuDataList.size()!=0){
							for (int j = 0; j < acceptedTobatsuDataList.size(); j+=1) {
								// 大陸ごとのリストのレイアウト
								View tabMonsterList = getLayoutInflater().inflate(R.layout.table_accepted_tobatsu_list, null);
								LinearLayout joined_list = (LinearLayout)tabMonsterList.findViewById(R.id.LinearLayoutAcceptedTicket);

								// 受注済みチケット一覧
								List<ToBatsuData> m_TobatuDataList = acceptedTobatsuDataList.get(j).m_TobatuDataList;
								int msize = m_TobatuDataList.size();	// サイズ
								for(int i=0;i<msize;i+=1){
									addTable(joined_list,m_TobatuDataList.get(i),acceptedTobatsuDataList.get(j).m_Type);
									// 日刊チケット判定
									if(acceptedTobatsuDataList.get(j).m_Type==TOBATSU_TYPE_DAILY){
										// 日刊を持っている
										m_bHasDailyMobTicket = true;
										// The flag is set after addTable, but the row's tag holds
										// this same object, so onClickSelect still sees it.
										m_TobatuDataList.get(i).m_IsAcceptedTicket = true;
									}
								}
								//受注済みのチケットリストを登録
								rootAccepted.addView(tabMonsterList);
								//偶数行の色変え
								Util.setStripeBackground(joined_list);
								//受注済みのチケットリストを表示
								if(acceptedTobatsuDataList.size()!=0){
									findViewById(R.id.LinearLayoutAcceptedTickets).setVisibility(View.VISIBLE);
								}else{
									findViewById(R.id.LinearLayoutAcceptedTickets).setVisibility(View.GONE);
								}
								// タイトル初回のみ
								if(bVisibleAcceptedTitle==false){
									tabMonsterList.findViewById(R.id.TextViewActiveOperation).setVisibility(View.VISIBLE);
									bVisibleAcceptedTitle = true;
								}
								// The weekly note appears only on the first accepted block of
								// weekly type, even when several weekly blocks follow.
								if(bVisibleWeeklyNotation==false && acceptedTobatsuDataList.get(j).m_Type==TOBATSU_TYPE_WEEKLY){
									tabMonsterList.findViewById(R.id.TextViewWeeklyNotation).setVisibility(View.VISIBLE);
									bVisibleWeeklyNotation = true;
								}
							}
							rootAccepted.setVisibility(View.VISIBLE);
						}else{
							// Bit 1 marks that nothing is accepted; the message logic below uses
							// it.
							setMode |= 1;
						}
					}
					// フラグによりメッセージを変更する
					TextView textErrorText = (TextView)findViewById(R.id.TextViewErrorText);
					TextView textErrorText2 = (TextView)findViewById(R.id.TextViewErrorText2);
					boolean bDailyView = false;
					boolean bWeeklyView = false;
					String nameWeekly = "";
					{
						// The daily line and the weekly line are chosen separately, so both can be
						// shown at once.
						if(m_bDailyCleared==true){
							// 日刊クリア済み
							textErrorText.setText(R.string.dailytobatsu023);
							bDailyView = true;
						}

						// Both weekly flags give dailytobatsu075; the real flag alone gives
						// dailytobatsu074. The weekly flag alone uses the fake name when
						// isRealRendasia is true, otherwise dailytobatsu075.
						if(m_bWeeklyCleared==true && m_bWeeklyRealCleared==true){
							// 週刊クリア済み
							nameWeekly = getString(R.string.dailytobatsu075);
							bWeeklyView = true;
						}else if(m_bWeeklyRealCleared==true){
							// 週刊クリア済み
							nameWeekly = getString(R.string.dailytobatsu074);
							bWeeklyView = true;
						}else if(m_bWeeklyCleared==true){
							// 週刊クリア済み
							nameWeekly = m_IsRealRendasiaOpened ? m_FakeRendasiaName : getString(R.string.dailytobatsu075);
							bWeeklyView = true;
						}

						// Overrides the first message line only when nothing is accepted and no
						// daily or weekly clear flag is set. It never conflicts with the
						// daily-cleared text, because that case requires m_bDailyCleared to be
						// false.
						if((setMode&1)!=0 && m_bDailyCleared==false && m_bWeeklyCleared==false && m_bWeeklyRealCleared==false){
							// 受注済みなし・クリアなし
							textErrorText.setText(R.string.dailytobatsu020);
							bDailyView = true;
						}
					}
					if(bDailyView){
						textErrorText.setVisibility(View.VISIBLE);
					}else{
						textErrorText.setVisibility(View.GONE);
					}
					if(bWeeklyView){
						// The chosen weekly name is inserted into the dailytobatsu073 pattern.
						String tmp = String.format(getString(R.string.dailytobatsu073),nameWeekly);
						textErrorText2.setText(tmp);
						textErrorText2.setVisibility(View.VISIBLE);
					}else{
						textErrorText2.setVisibility(View.GONE);
					}

					//未受注のルートを取得する
					LinearLayout rootRegistedList = (LinearLayout)findViewById(R.id.LinearLayoutOfferedTicketLists);
					{
						//未受注リストを空にする
						rootRegistedList.removeAllViews();

						int listSize = countryTobatsuDataList.size();
						if(listSize!=0){
							// Bit 4 marks that offered tickets exist; it makes the point panel
							// visible further down.
							setMode |= 4;
						}
						//表示するリストの数だけループする
						for (int j = 0; j < listSize; j+=1) {
							// 大陸ごとのリストのレイアウト
							View tabMonsterList = getLayoutInflater().inflate(R.layout.table_offered_tobatsu_list, null);
							LinearLayout joined_list = (LinearLayout)tabMonsterList.findViewById(R.id.LinearLayoutOfferedTickets);

							// 受注可能チケット一覧
							List<ToBatsuData> m_TobatuDataList = countryTobatsuDataList.get(j).m_TobatuDataList;
							int msize = m_TobatuDataList.size();	// サイズ
							for(int i=0;i<msize;i+=1){
								addTable(joined_list,m_TobatuDataList.get(i),countryTobatsuDataList.get(j).m_Type);
							}
							// 追加する
							rootRegistedList.addView(tabMonsterList);
							//偶数行の色変え
							Util.setStripeBackground(joined_list);
							// マップ名
							((TextView)tabMonsterList.findViewById(R.id.TextViewContinentName)).setText(
									String.format(getString(R.string.dailytobatsu009), countryTobatsuDataList.get(j).m_ContinentName)
									);
							// 週刊のチケットかどうかを表示する
							if(countryTobatsuDataList.get(j).m_Type!=TOBATSU_TYPE_DAILY){
								// Unlike the accepted list, every non-daily offered block gets the
								// weekly note, not just the first.
								tabMonsterList.findViewById(R.id.TextViewWeeklyNotation).setVisibility(View.VISIBLE);
							}
						}
						if(listSize!=0){
							findViewById(R.id.LinearLayoutOfferedTicketLists).setVisibility(View.VISIBLE);
						}else{
							findViewById(R.id.LinearLayoutOfferedTicketLists).setVisibility(View.GONE);
						}
					}
				}
				// Reached only when every JSON element parsed, which is what keeps the no-data
				// branch from running.
				bFirst = false;
			}catch(JSONException e){

			}
			// 上限ポイントの表示
			((TextView)findViewById(R.id.TextViewLimitPoint)).setText(
					String.format(getString(R.string.dailytobatsu062), Util.convertToNumberFormat(m_TobatsuPointData.m_LimitPoint))
					);
			findViewById(R.id.TextViewLimitPoint).setVisibility(View.VISIBLE);

			// 合計討伐ポイントの表示
			int pointTotal = m_TobatsuPointData.m_TotalPoint;
			TextView pointValue = (TextView)findViewById(R.id.TextViewCurrentPointValue);
			pointValue.setText(String.format(getString(R.string.dailytobatsu031), Util.convertToNumberFormat(pointTotal)));
			// The int total is compared against the long limit. With the default limit of 0, any
			// total of 0 or more already shows the limit colour.
			if(pointTotal>=m_TobatsuPointData.m_LimitPoint){
				// 限界到達
				Util.setLimitFontColor(pointValue);
			}else{
				pointValue.setTextColor(getResources().getColor(R.color.font_main_enable));
			}
			// The point panel is shown when offers exist, daily is cleared, or both weekly flags
			// are set. Otherwise its visibility is left as it was, since this branch never hides
			// it.
			if((setMode&4)!=0 || m_bDailyCleared || (m_bWeeklyCleared&&m_bWeeklyRealCleared)){
				// ポイントを表示
				findViewById(R.id.LinearLayoutCurrentPoint).setVisibility(View.VISIBLE);
			}
			// 初回アクセスは解除
			m_bIsAlreadyFirstCheck = false;	// 2回目の時ははじか無いように
		}
		// True either for a non-zero result code or after a JSONException during parsing.
		if(bFirst){
			// データなし
			findViewById(R.id.LinearLayoutAcceptedTickets).setVisibility(View.GONE);
			findViewById(R.id.LinearLayoutOfferedTicketLists).setVisibility(View.GONE);
			findViewById(R.id.LinearLayoutCurrentPoint).setVisibility(View.GONE);

			// エラー処理
			TextView errorText = (TextView)findViewById(R.id.TextViewErrorText);
			LinearLayout rootReload = (LinearLayout)findViewById(R.id.LinearLayoutReloadRoot);
			// ERROR
			if(m_ResultCode==22001){
				// リロード待ち
				rootReload.setVisibility(View.VISIBLE);
				TextView text1 = (TextView)findViewById(R.id.TextViewReload1);
				// The disabled-button wording appears only after the first-check dialog was
				// accepted and the reload button has been pressed.
				if(m_bIsAlreadyFirstCheck==true && m_pressedReload){
					// ボタンはDisable
					text1.setText(getString(R.string.dailytobatsu033));
				}else{
					text1.setText(getString(R.string.dailytobatsu032));
				}
				if(m_pressedReload){
					// ボタンはdisableのためテキスト
					findViewById(R.id.TextViewTime).setVisibility(View.VISIBLE);
				}
				// 残り時間表示用タイマー
				m_StartTime = new Date();
				// m_StartTime is reset above on every 22001 response, but the timer is created
				// only if none is running; an active one just restarts its countdown from the new
				// start time.
				if(m_ExecTimer==null){
					m_ExecTimer = new Timer();
					TimerTask task = new TimerTask(){
						@Override
						public void run() {
							m_Handler.post(new Runnable(){
								@Override
								public void run() {
									updateRemainTime();
								}});
						}};
					// The first tick runs immediately, so the time text and button state update
					// without waiting a second.
					m_ExecTimer.schedule(task, 0, 1000);
				}
				errorText.setVisibility(View.GONE);
			}else{
				errorText.setVisibility(View.VISIBLE);
				// For 22002, 22003 and 106, and for a parse failure with code 0, the message comes
				// from getErrorText.
				errorText.setText(getErrorText(m_ResultCode));
				// エラーの場合は非表示
				rootReload.setVisibility(View.GONE);
			}
			// 週刊メッセージは非表示
			TextView errorText2 = (TextView)findViewById(R.id.TextViewErrorText2);
			errorText2.setVisibility(View.GONE);

			//現在の進行中のお題の表示をinvisibleにする
			findViewById(R.id.TextViewTitleActiveOperation).setVisibility(View.INVISIBLE);
		}
		findViewById(R.id.MainView).setVisibility(View.VISIBLE);
	}



	/**
	 * サーバーエラーコードに応じたテキストを取得
	 * @param code リザルトコード
	 */
	protected String getErrorText(int code) {
		String ret = "";
		switch(code){
		case 22001:
			// No text is shown for 22001 before the user has accepted the first-check dialog;
			// after that the warning is shown on every response.
			if(m_bIsAlreadyFirstCheck==false){
				// 初回はテキスト不要
				ret = "";
			}else{
				// ２回目以降は警告を出し続ける
				ret = getString(R.string.dailytobatsu021);
			}
			break;
		// 106 and 22003 share the same message string.
		case 106:
			ret = getString(R.string.dailytobatsu027);
			break;
		case 22002:
			ret = getString(R.string.dailytobatsu026);
			break;
		case 22003:
			ret = getString(R.string.dailytobatsu027);
			break;
		default:
			ret = getString(R.string.dailytobatsu020);
			break;
		}
		return ret;
	}

	/**
	 * サーバーデータを取得
	 */
	protected void getServerData(boolean reload){
		// サーバーから討伐ポイントを取得
		if(m_Api!=null){
			// The point request comes first; its callback stores the totals that createView later
			// shows and then triggers the list request.
			m_Api.getHttps("/tobatsu/point/",false,new ApiRequest.OnApiJsonResult() {
				@Override
				public boolean onResult(int result, JSONObject res) throws JSONException{
					// The ticket list is requested only when the point call returns 0; otherwise
					// the screen is not rebuilt.
					if(result==0){
						// ポイント情報を保存
						m_TobatsuPointData.setData(res);

						//  大陸リスト取得
						getTobatsuList();
					}
					return true;
				}});
		}
	}

	void getTobatsuList(){
		// サーバーから討伐リストを取得
		if(m_Api!=null){
			m_Api.getHttps("/tobatsu/tobatsulist/",false,new ApiRequest.OnApiJsonResult() {
				@Override
				public boolean onResult(int result, JSONObject res) throws JSONException{
					// Stored before branching because createView reads m_ResultCode rather than
					// taking the code as an argument.
					m_ResultCode = result;
					if(result==0){
						m_firstAccess = false;
						createView(res);
					}else if(result==22001){
						// リロードリミット待ち
						if(m_bIsAlreadyFirstCheck==false){
							// On the first 22001 result a guide dialog is shown instead of a view
							// rebuild. Pressing OK sets m_bIsAlreadyFirstCheck and fetches both
							// calls again.
							new RoxanneDialog.Builder(DailyTobatsuActivity2.this)
							.setEmotion(RoxanneDialog.Emotion.GUIDE)
							.setMessage(R.string.dailytobatsu029)
							.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// 一度でも再チャレンジを押す
									m_bIsAlreadyFirstCheck = true;
									// データを再取得
									getServerData(false);
								}}).show();
						}else{
							// Later 22001 results rebuild the view, which shows the reload panel
							// and starts the countdown.
							createView(res);
						}
						return false;
					}else if(result==22002 || result==22003 || result==106){
						// These codes rebuild the view to show their error text; any other
						// non-zero code leaves the screen as it was.
						createView(res);
					}
					return true;
				}});
		}
	}
	/**
	 * 処理結果リスナー
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 討伐チケットを選択したときのイベントハンドラ
	 * @param view クリックされたリスト部分のViewオブジェクト
	 */
	public void onClickSelect(View view) {
		// The handler proceeds only when setClicked(true) returns false.
		if(!setClicked(true)){
			final ToBatsuData tobatsu = (ToBatsuData)view.getTag();

			boolean bShowErrorMessage = false;
			int errorMessageId = 0;
			// A daily clear blocks every selection. Holding a daily ticket blocks any row not
			// marked m_IsAcceptedTicket, so only the accepted ticket can be reopened.
			if(m_bDailyCleared){
				// 日刊クリア済み
				bShowErrorMessage = true;
				errorMessageId = R.string.dailytobatsu059;
			}else if(m_bHasDailyMobTicket && !tobatsu.m_IsAcceptedTicket){
				// 日刊受注済みで、受注済みチケット以外を選択した場合
				bShowErrorMessage = true;
				errorMessageId = R.string.dailytobatsu051;
			}

			if(bShowErrorMessage==true){
				// エラーメッセージを表示
				new RoxanneDialog.Builder(this)
				.setEmotion(RoxanneDialog.Emotion.SAD)
				.setMessage(errorMessageId)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}}).show();
				return;
			}


			GlobalData.inst().m_MenuMode = 1;
			Intent intent;
			ToBatsuData data = (ToBatsuData)view.getTag();
			// 出撃画面へ遷移する。
			intent = new Intent(this,DailyTobatsuSendingTroopsActivity.class);
			// WebCount comes from the point response and InGameCount from the list response, so
			// both calls must have completed before a row can be clicked.
			intent.putExtra("WebCount",m_TobatsuPointData.m_TotalCount);
			intent.putExtra("InGameCount",m_dailyClearCount);	// ゲーム内の討伐回数
			intent.putExtra("IssueDate", data.m_IssueDate);
			intent.putExtra("QuestNo", data.m_QuestNo);
			intent.putExtra("CountrySize", data.m_CountrySize);
			if(data.m_QuestStatus==TOBATSU_QUESTSTATUS_IDLE){
				// 未受注
				intent.putExtra("AcceptedStatus", TOBATSU_QUESTSTATUS_IDLE);
			}else{
				// Every status other than idle, including TOBATSU_QUESTSTATUS_COMPLETED, is passed
				// on as active.
				intent.putExtra("AcceptedStatus", TOBATSU_QUESTSTATUS_ACTIVE);
			}
			startActivityForResult(intent,0);
		}
	}
	/**
	 * クリックリスナー
	 * @param view クリックされたリスト部分のViewオブジェクト
	 */
	public void onClickReload(View view) {

		if(!setClicked(true)){
			// ポイント再取得
			m_pressedReload = true;
			// Restarts the full chain: points first, then the list.
			getServerData(false);
		}
	}

	/**
	 * アクティビティ生成イベント
	 */
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		// All setup below runs only when RebootCheck returns false.
		super.onCreate( savedInstanceState );
		// 再起動チェック。再起動が必要なら"true"がかえってくるので、以降の処理は行わない。
		if(!this.RebootCheck()){
			// スライドメニュー/戻るを許可
			setSlideMenuEnabled(true);
			setBackEnabled(true);
			//はじめてこのアクティビティ開くやつ
			openTutorial();

			setContentView( R.layout.activity_daily_tobatsu2 );
			// Hidden until createView has built the content from the first response.
			findViewById(R.id.MainView).setVisibility(View.GONE);

			// Reset so the first 22001 response of this screen shows the guide dialog.
			m_bIsAlreadyFirstCheck = false;
			getServerData(false);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();

		// 再起動判定
		if(this.isRebootCheck()){
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		// 再起動判定
		if(this.isRebootCheck()){
		}
	}
}
