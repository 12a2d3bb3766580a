/*
 * Shows the player's craftsman profile, reward totals and job list from the server, or a reload
 * panel with a countdown when the job list cannot be shown yet. getServerData requests the profile
 * first and, on success, chains a second request for the job list. Both callbacks write into the
 * shared fields m_WorkmanData, m_JobList and m_JobResultCode, and createView then picks the panels
 * to show from those fields. For job state 21012, createView starts a one-second Timer whose ticks
 * post updateRemainTime to the main thread; that method cancels the timer once the time left
 * reaches zero. An OK result from the job detail screen triggers a full refetch.
 */
package com.valvirio.dqxtools_core.syokunin;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import lib.view.UrlImageView;

import main.ApiRequest;
import main.Def;
import main.GlobalData;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 職人画面
 */
public class SyokuninActivity extends ActivityBase {
	
	/** 依頼完了時の戻りコード：詳細 */
	private static final int REQUEST_CODE_DETAIL = 1;
	
	/** 依頼のランクコード */
	private static final int JOB_RANK_NORMAL = 1;
	/**
	 * In createView, jobs of this rank get a yellow title and special jobs an orange one, while
	 * normal jobs keep the default color. isCanDeliver is false for every special job.
	 */
	private static final int JOB_RANK_GORGEOUS = 2;
	private static final int JOB_RANK_SPECIAL = 3;
	
	/** 次回リロードまでの時間（S） */
	private int m_ExpireSeconds = 0;
	/** 次回リロードの開始時間 */
	private Date m_StartTime = new Date();
	/** 時間更新時のタイマ */
	private Timer m_ExecTimer = null;
	/** 時間更新時のハンドラ */
	private Handler m_Handler = new Handler();
	
	/** リロード初回フラグ */
	private boolean m_bIsAlreadyFirstCheck = false;
	/**
	 * リロードボタンを押したフラグ
	 * 
	 * 押した場合はリロードまでの残り時間を3秒として扱う
	 */
	private boolean m_pressedReload = false;
	
	/** 対象の職人情報 */
	private WorkmanData m_WorkmanData = new WorkmanData();
	
	/** 依頼リストのデータ */
	private ArrayList<JobData> m_JobList = new ArrayList<JobData>();
	
	/** 依頼リストの更新結果 */
	private int m_JobResultCode = 0;
	
	static {
		// Runs once when the class is loaded, before any instance is created.
		ActivityBasea.a();
	}

	/**
	 * 残り秒数の取得
	 *
	 * @return 残り秒数
	 */
	private int getRemainSecond() {
		
		// Only this assignment gives m_ExpireSeconds a positive value, so the result stays 0 until
		// reload has been pressed. After that, each countdown lasts 3 seconds from m_StartTime.
		if(m_pressedReload){
			m_ExpireSeconds = 3;
		}
		
		int remainSecond = 0;
		if (m_ExpireSeconds > 0) {
			Date now = new Date();
			// Whole seconds since m_StartTime, clamped to 0 if the clock has moved backwards.
			// Example: 1.8 s after the start, elapsed is 1 and the result is 3 - 1 = 2.
			int elapsedTime = (int) ((now.getTime() - m_StartTime.getTime()) / 1000);
			if (elapsedTime < 0) {
				elapsedTime = 0;
			}
			// Once elapsed reaches the expiry, the result stays 0.
			if (m_ExpireSeconds > elapsedTime) {
				remainSecond = m_ExpireSeconds - elapsedTime;
			}
		}
		return remainSecond;
	}

	/**
	 * リロードまで残り時間更新
	 */
	private void updateRemainTime() {
		int remainSecond = getRemainSecond();
		// The time text shows the remaining seconds modulo 60, so 2 seconds left is shown as 2.
		String text = getString(R.string.dailytobatsu034, (remainSecond % 60));
		((TextView) findViewById(R.id.TextViewTime)).setText(text);
		// The button stays disabled while time remains. At zero the label is restored, the time
		// text is hidden and the timer is cancelled and nulled, which stops the ticks and lets
		// createView schedule a new timer.
		if (remainSecond > 0) {
			findViewById(R.id.ButtonReload).setEnabled(false);
		} else {
			((TextView) findViewById(R.id.TextViewReload1)).setText(getString(R.string.dailytobatsu032));
			findViewById(R.id.ButtonReload).setEnabled(true);
			findViewById(R.id.TextViewTime).setVisibility(View.INVISIBLE);
			if (m_ExecTimer != null) {
				m_ExecTimer.cancel();
				m_ExecTimer = null;
			}
		}
	}

	/**
	 * テーブルを追加
	 * 
	 * @param parent 親テーブル
	 * @param name 項目名
	 * @param param 値
	 */
	protected void addTable(LinearLayout parent, String name, String param) {
		// The row is inflated without a parent and attached by addView below. It is disabled, so
		// it does not react as a control.
		View v = LayoutInflater.from(this).inflate(R.layout.table_profile_parameter, null);
		v.setEnabled(false);
		((TextView) v.findViewById(R.id.textView1)).setText(name);
		((TextView) v.findViewById(R.id.textView2)).setText(param);
		parent.addView(v);
	}

	/**
	 * 画面を作成
	 */
	void createView() {
		this.findViewById(R.id.MainView).setVisibility(View.VISIBLE);
		// m_IsWorkman becomes true only in WorkmanData.setData, so after a 21001 profile result
		// the fresh WorkmanData shows the not-a-craftsman panel and dialog.
		if (m_WorkmanData.m_IsWorkman) {
			this.findViewById(R.id.LinearLayoutInfo).setVisibility(View.VISIBLE);
			this.findViewById(R.id.LinearLayoutNotSyokunin).setVisibility(View.GONE);
			
			// For job state 21012, the profile and job list are replaced by the reload panel.
			if (m_JobResultCode == 21012) {
				//依頼更新中
				this.findViewById(R.id.TextViewJobListTitle).setVisibility(View.INVISIBLE);
				this.findViewById(R.id.LinearLayoutInfoGroup).setVisibility(View.GONE);
				((LinearLayout) this.findViewById(R.id.LinearLayoutReloadRoot)).setVisibility(View.VISIBLE);
				
				TextView tv = (TextView) this.findViewById(R.id.TextViewReload1);
				// The alternate label appears only after a previous check has happened and the
				// user has pressed reload; otherwise the default reload text is shown.
				if (m_bIsAlreadyFirstCheck && m_pressedReload) {
					tv.setText(getString(R.string.dailytobatsu033));
				} else {
					tv.setText(getString(R.string.dailytobatsu032));
				}
				
				if(m_pressedReload){
					this.findViewById(R.id.TextViewTime).setVisibility(View.VISIBLE);
				}
				
				//時間更新を開始
				m_StartTime = new Date();
				// At most one timer runs at a time. TimerTask runs on a background thread, so the
				// view update is posted through the Handler created with the activity; it first
				// runs immediately and then every 1000 ms.
				if (m_ExecTimer == null) {
					m_ExecTimer = new Timer();
					m_ExecTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							m_Handler.post(new Runnable() {
								@Override
								public void run() {
									updateRemainTime();
								}
							});
						}
					}, 0, 1 * 1000);
				}
				// Marks the first check as done, so a later non-retry 21012 result does not show
				// the update dialog again.
				m_bIsAlreadyFirstCheck = true;
			} else {
				this.findViewById(R.id.TextViewJobListTitle).setVisibility(View.VISIBLE);
				this.findViewById(R.id.LinearLayoutInfoGroup).setVisibility(View.VISIBLE);
				this.findViewById(R.id.LinearLayoutReloadRoot).setVisibility(View.GONE);
				
				String title = getString(R.string.syokunin001, GlobalData.inst().getMyCharacterName());
				((TextView) this.findViewById(R.id.TextViewProfileTitle)).setText(title);
				
				LinearLayout ll = (LinearLayout) this.findViewById(R.id.LinearLayoutProfile);
				ll.removeAllViews();
				// The next-level value is a string, so it can show the "---" fallback from setData
				// instead of a number.
				this.addTable(ll, m_WorkmanData.m_DispName, "Lv" + m_WorkmanData.m_Lv);
				this.addTable(ll, getString(R.string.syokunin010), Util.convertToNumberFormat(m_WorkmanData.m_Exp) + "P");
				this.addTable(ll, getString(R.string.syokunin011), Util.convertToNumberFormat(m_WorkmanData.m_NextExp) + "P");
				this.addTable(ll, getString(R.string.syokunin012), m_WorkmanData.m_Fame);
				Util.setStripeBackground(ll);
				
				ll = (LinearLayout) this.findViewById(R.id.LinearLayoutReward);
				ll.removeAllViews();
				this.addTable(ll, getString(R.string.syokunin010), Util.convertToNumberFormat(m_WorkmanData.m_RewardExp) + "P");
				this.addTable(ll, getString(R.string.syokunin013), Util.convertToNumberFormat(m_WorkmanData.m_RewardGold) + "G");
				Util.setStripeBackground(ll);
				
				// State 0 means the job list was parsed. Any other state reaching this point hides
				// the list and shows only the profile and rewards.
				if (m_JobResultCode == 0) {
					//正常に受け取った
					this.findViewById(R.id.TextViewDescription).setVisibility(View.VISIBLE);
					this.findViewById(R.id.LinearLayoutJobList).setVisibility(View.VISIBLE);
					this.findViewById(R.id.TextViewUpdating).setVisibility(View.GONE);
					
					ll = (LinearLayout) this.findViewById(R.id.LinearLayoutJobList);
					ll.removeAllViews();
					
					for (JobData data : m_JobList) {
						// Each row carries its JobData as its tag, and onClickSelect reads it back
						// from there.
						View v = getLayoutInflater().inflate(R.layout.table_syokunin_job, null);
						v.setTag(data);
						TextView tv = (TextView) v.findViewById(R.id.TextViewTitle); 
						tv.setText(data.m_JobName);
						switch (data.m_Rank) {
							case JOB_RANK_GORGEOUS:
								Util.setFontColor(tv, Util.FontColor.YELLOW);
								break;
								
							case JOB_RANK_SPECIAL:
								Util.setFontColor(tv, Util.FontColor.ORANGE);
								break;
						}
						UrlImageView iv = (UrlImageView) v.findViewById(R.id.UrlImageCategory);
						iv.setUrlImage(data.m_IconUrl);
						((TextView) v.findViewById(R.id.TextViewExp)).setText(Util.convertToNumberFormat(data.m_RewardExp) + "P");
						((TextView) v.findViewById(R.id.TextViewGold)).setText(Util.convertToNumberFormat(data.m_RewardGold) + "G");
						
						// Complete jobs and jobs that cannot be delivered get an overlay label.
						// Its text comes from getNotDeliverString, so both places use the same
						// reasons.
						if (data.m_IsComplete || data.isCanDeliver() == false) {
							TextView disable = (TextView) v.findViewById(R.id.TextViewDisable);
							disable.setText(getNotDeliverString(data));
							disable.setVisibility(View.VISIBLE);
						}
						ll.addView(v);
					}

					Util.setStripeBackground(ll, 0, true);
					
					// Resets the flag, so a later 21012 result from a non-retry fetch shows the
					// update dialog again.
					m_bIsAlreadyFirstCheck = false;
				} else {
					//更新中
					this.findViewById(R.id.TextViewDescription).setVisibility(View.GONE);
					this.findViewById(R.id.LinearLayoutJobList).setVisibility(View.GONE);
					this.findViewById(R.id.TextViewUpdating).setVisibility(View.VISIBLE);
					this.findViewById(R.id.LinearLayoutReloadRoot).setVisibility(View.GONE);
					
					// For any state other than 21015 and 21017, the updating text is hidden as
					// well, leaving only the profile and reward tables.
					switch (m_JobResultCode) {
						case 21015:
							((TextView) this.findViewById(R.id.TextViewUpdating)).setText(R.string.syokunin026);
							break;
							
						case 21017:
							((TextView) this.findViewById(R.id.TextViewUpdating)).setText(R.string.syokunin027);
							break;
							
						default:
							this.findViewById(R.id.TextViewUpdating).setVisibility(View.GONE);
							break;
					}
				}
				
			}
		} else {
			// Shown when the profile request returned state 21001, so no profile data was set.
			this.findViewById(R.id.LinearLayoutInfo).setVisibility(View.GONE);
			this.findViewById(R.id.LinearLayoutNotSyokunin).setVisibility(View.VISIBLE);
			
			final RoxanneDialog.Builder builder = new RoxanneDialog.Builder(this);
			builder.setEmotion(RoxanneDialog.Emotion.SAD);
			builder.setMessage(R.string.syokunin100);
			builder.setPositiveButton(R.string.dialog_ok, null);
			builder.show();
		}
	}
	
	/**
	 * ジョブ更新ダイアログの表示
	 */
	protected void dispJobUpdateDialog() {
		// Pressing OK sets the first-check flag and refetches with isRetry true. The 21012 branch
		// then skips the dialog and goes on to createView, which shows the reload panel.
		RoxanneDialog.Builder builder = new RoxanneDialog.Builder(this);
		builder.setEmotion(RoxanneDialog.Emotion.GUIDE);
		builder.setMessage(R.string.syokunin117);
		builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				m_bIsAlreadyFirstCheck = true;
				getServerData(true);
			}
		});
		builder.show();
	}

	/**
	 * 依頼を渡せない理由の取得
	 * 
	 * @param data 依頼データ
	 * @return 理由
	 */
	protected String getNotDeliverString(JobData data) {
		// The checks run in order and the first match decides the text. For example, a
		// special-rank job without its recipe shows syokunin095, not syokunin094. The method
		// returns an empty string when the job is deliverable and not complete.
		if (data.m_Rank == JOB_RANK_SPECIAL) {
			return getString(R.string.syokunin095);
		} else if (data.m_IsRecipe == false) {
			return getString(R.string.syokunin094);
		} else if (data.m_IsLv == false) {
			return getString(R.string.syokunin093);
		} else if (m_WorkmanData.m_IsLiveRenkin == false && data.m_IsKotsu == false) {
			return getString(R.string.syokunin092);
		} else if (data.m_IsComplete) {
			return getString(R.string.syokunin091);
		}
		return "";
	}
	
	/**
	 * データを取得
	 * 
	 * @param isRetry リトライ実行中か
	 */
	protected void getServerData(final boolean isRetry) {
		// The callback first replaces the workman data, clears the job list and resets the code,
		// so values from an earlier fetch never carry over.
		m_Api.getHttps("/syokunin/profile/", false, new ApiRequest.OnApiJsonResult() {
			@Override
			public boolean onResult(int state, JSONObject json) throws JSONException {
	        	boolean ret = true;
	        	m_WorkmanData = new WorkmanData();
	        	m_JobList.clear();
				m_JobResultCode = 0;
				
	        	// When the profile succeeds, the view is built only from the nested job-list
	        	// callback. For profile states other than 0 and 21001, createView is not called.
	        	if (state == 0) {
	        		m_WorkmanData.setData(json);
	        		if (m_Api != null) {
	        			//職人の依頼情報取得
	        			m_Api.getHttps("/syokunin/joblist/", false, new ApiRequest.OnApiJsonResult() {
							@Override
							public boolean onResult(int state, JSONObject json) throws JSONException {
					        	boolean ret = false;
					        	// The state is stored before the switch because createView chooses
					        	// its panels from it.
					        	m_JobResultCode = state;
					        	
					        	switch (state) {
					        		case 0:
					        			// If the array is missing, the list stays empty and
					        			// createView shows no job rows.
					        			JSONArray array = json.optJSONArray("syokuninGuildList");
					        			if (array != null) {
											for (int i = 0; i < array.length(); i++) {
												JSONObject obj = array.getJSONObject(i);
												JobData data = new JobData();
												data.setData(obj);
												m_JobList.add(data);
											}
					        			}
					        			break;
					        			
					        		case 21012:
					        			//依頼更新中
					        			if (isRetry == false) {
					        				if (m_bIsAlreadyFirstCheck == false) {
					        					dispJobUpdateDialog();
					        					return false;
					        				}
					        			}
					        			break;
					        		
					        		case 21015:
					        			//職人がスリープ
					        			break;
					        			
					        		case 21017:
					        			//休暇
					        			break;
										
									// Unrecognised states still reach createView, which hides both
									// the job list and the updating text for them.
									default:
										ret = true;
										break;
					        	}
					        	
	        					//画面表示
					        	createView();
					        	return ret;
							}
						});
	        		}
	        	} else if (state == 21001) {
	        		//職人未所持
        			createView();
	        		ret = false;
	        	}
	        	return ret;
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_CODE_DETAIL:
				// Both RESULT_OK and result code 1 count as a completed delivery. The main view
				// stays hidden until the refetch calls createView.
				switch (resultCode) {
					case RESULT_OK:
					case 1:
						this.findViewById(R.id.MainView).setVisibility(View.GONE);
						
						//渡したので再取得
						getServerData(false);
						break;
				}
				break;
		}
	}

	/**
	 * リロードボタンが押された時に呼び出されます
	 * 
	 * @param v ボタン
	 */
	public void onClickReload(View v) {
		// When setClicked(true) reports true, the handler returns early.
		if (setClicked(true)) {
			return;
		}
		//再取得
		m_pressedReload = true;
		getServerData(false);
	}
	
	/**
	 * 依頼を選択したときに呼び出されます
	 * 
	 * @param v ボタン
	 */
	public void onClickSelect(View v) {
		if (setClicked(true)) {
			return;
		}
		//詳細へ
		JobData data = (JobData) v.getTag();
		Intent intent = new Intent(this, SyokuninJobDetailActivity.class);
		intent.putExtra("workmanId", m_WorkmanData.m_WorkmanId);
		intent.putExtra("Index", data.m_Index);
		intent.putExtra("jobNo", data.m_JobNo);
		intent.putExtra("recipeNo", data.m_RecipeNo);
		intent.putExtra("webItemNoHash", data.m_WebItemNoHash);
		// The detail screen is told the job is deliverable only when isCanDeliver holds and the
		// job is not yet complete.
		intent.putExtra("isCanDeliver", data.isCanDeliver() && data.m_IsComplete == false);
		intent.putExtra("notDeliverText", getNotDeliverString(data));
		startActivityForResult(intent, REQUEST_CODE_DETAIL);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When RebootCheck returns true, setup stops before any layout is set.
		if (this.RebootCheck()) {
			return;
		}
		this.setSlideMenuEnabled(true);
		this.setBackEnabled(true);
		this.setContentView(R.layout.activity_syokunin);
		// The main view stays hidden until the first createView makes it visible.
		this.findViewById(R.id.MainView).setVisibility(View.GONE);
		this.openTutorial(Def.HelpType.SYOKUNIN_FIRST);
		
		// Reset so that the first 21012 result shows the update dialog.
		m_bIsAlreadyFirstCheck = false;
		getServerData(false);
	}
	
	/**
	 * 職人情報
	 */
	class WorkmanData {
		/** 職人情報を所有しているか */
		public boolean m_IsWorkman = false;
		
		/** 表示名 */
		public String m_DispName;
		/** 職人ID */
		public int m_WorkmanId;
		/** 現在のレベル */
		public int m_Lv;
		/** 現在の経験値 */
		public int m_Exp;
		/** 次のレベルの経験値 */
		public String m_NextExp;
		/** レベルが上限に達しているか */
		public boolean m_IsLvCap;
		/** 名声 */
		public String m_Fame;
		
		/** ライブ錬金フラグ */
		public boolean m_IsLiveRenkin;
		
		/** 報酬：経験値 */
		public int m_RewardExp;
		/** 報酬：ゴールド */
		public int m_RewardGold;
		
		/**
		 * 設定
		 * 
		 * @param json JSON
		 */
		public void setData(JSONObject json) {
			//対象職人情報取得

			m_IsWorkman = true;
			// With org.json's opt getters, a missing key gives "" for strings, 0 for ints and
			// false for booleans.
			m_DispName = json.optString("workmanDispName");
			m_WorkmanId = json.optInt("workmanId");
			m_Lv = json.optInt("workmanLv");
			m_Exp = json.optInt("workmanExp");
			// Util.getStringFromJSON is given "---" as its fallback for this key.
			m_NextExp = Util.getStringFromJSON(json, "workmanNextExp", "---");
			m_IsLvCap = json.optBoolean("workmanLvCap");
			m_Fame = json.optString("workmanFame");

			m_IsLiveRenkin = json.optBoolean("isLiveRenkin");

			// Without a reward object, both reward values keep their default of 0.
			JSONObject reward = json.optJSONObject("reward");
			if (reward != null) {
				m_RewardExp = reward.optInt("exp");
				m_RewardGold = reward.optInt("gold");				
			}
		}
	}
	
	/**
	 * 依頼データ
	 */
	class JobData {
		/** インデックス */
		public int m_Index;
		/** 名前 */
		public String m_JobName;
		/** アイテムNO */
		public String m_WebItemNoHash;
		/** アイコンURL */
		public String m_IconUrl;
		/** ジョブNo */
		public int m_JobNo;
		/** レシピNo */
		public int m_RecipeNo;
		/** レベル */
		public int m_Lv;
		/** ランク */
		public int m_Rank;
		/** レシピを持っているか */
		public boolean m_IsRecipe;
		/** 達成済みか */
		public boolean m_IsComplete;
		/** コツを持っているか */
		public boolean m_IsKotsu;
		/** 職人レベルを満たしているか */
		public boolean m_IsLv;
		/** 前段階の依頼を達成済みか */
		public boolean m_IsPreviousComplete;
		
		/** 報酬：経験値 */
		public int m_RewardExp;
		/** 報酬：ゴールド */
		public int m_RewardGold;
		
		/**
		 * 依頼を受けられるかを確認
		 *
		 * @return 受けられるか
		 */
		public boolean isCanDeliver() {
			// Reads the outer m_WorkmanData, so the result depends on the profile loaded in the
			// same fetch. Example: recipe and level met, live renkin off and no kotsu gives false.
			return (m_IsRecipe && m_IsLv && (m_WorkmanData.m_IsLiveRenkin || m_IsKotsu) && m_Rank != JOB_RANK_SPECIAL);
		}

		/**
		 * 設定
		 * 
		 * @param json JSON
		 */
		public void setData(JSONObject json) {
			// Keys missing from the entry leave "" for strings, 0 for numbers and false for flags,
			// according to the org.json opt getters.
			m_Index = json.optInt("index");
			m_JobName = json.optString("jobName");
			m_WebItemNoHash = json.optString("createWebItemNoHash");
			m_IconUrl = json.optString("iconUrl");
			m_JobNo = json.optInt("jobNo");
			m_RecipeNo = json.optInt("recipeNo");
			m_Lv = json.optInt("lv");
			m_Rank = json.optInt("rank");
			m_IsRecipe = json.optBoolean("isRecipe");
			m_IsComplete = json.optBoolean("isComplete");
			m_IsKotsu = json.optBoolean("isKotsu");
			m_IsLv = json.optBoolean("isLv");
			m_IsPreviousComplete = json.optBoolean("isPreviousComplete");
			
			JSONObject reward = json.optJSONObject("reward");
			if (reward != null) {
				m_RewardExp = reward.optInt("exp");
				m_RewardGold = reward.optInt("gold");				
			}
		}
	}
}
