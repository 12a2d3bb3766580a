/*
 * Shows the player's mercenary profile: onCreate hides the content and calls getServerData, whose
 * callback stores the profile in m_Mercenary and m_MercenaryResult and then calls getHistoryData.
 * Only that second callback calls setView, so the screen is drawn once both the profile and the
 * recent-mercenary list have arrived. setView fills three tables: profile parameters, current
 * contracts read straight from JSON, and recent history from m_MercenaryList. Row and
 * report-button tags hold either a JSONObject or a MercenaryData, and each click handler casts the
 * tag back to open a detail screen or send a report. A pull to refresh reruns the whole chain.
 */
package com.valvirio.dqxtools_core.profile;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;

import java.util.ArrayList;

import lib.view.UrlImageView;

import main.ApiRequest;
import main.Data;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * プロフィール表示画面(傭兵団)
 */
public class ProfileMercenaryActivity extends ActivityBase {
	
	/**
	 * One entry of the recent-mercenary history, built from one element of
	 * mercenaryNowadaysValueList and used as the tag of a history row and its report button.
	 */
	private static class MercenaryData {
		boolean  m_IsReported;		// 通報済みか
		String   m_Name;			// 仲間の名前
		String	 m_HiredDateStr;	// 契約した日付
		String   m_IconUrl;			// 仲間のアイコンURL
		String	 m_WebPcNo;			// 傭兵の仲間PCユニークNo
		boolean  m_IsFriends;		// フレンド済みか
		boolean  m_IsTeamMembers;	// チームメンバーか
		
		/**
		 * Copies fields by key with the opt getters, so a missing key leaves an empty string or
		 * false instead of throwing.
		 */
		public void setData(JSONObject json) {
			m_WebPcNo = json.optString("webPcNo");
			m_Name = json.optString("characterName");
			m_IconUrl = json.optString("iconUrl");
			m_IsReported = json.optBoolean("isReported");
			m_IsFriends = json.optBoolean("isFriends");
			m_IsTeamMembers = json.optBoolean("isTeamMembers");
			m_HiredDateStr = json.optString("hiredDateStr");
		}
	}
	
	/** JSONオブジェクト */
	JSONObject m_MercenaryResult;
	/** 傭兵オブジェクト */
	private Data.Mercenary m_Mercenary = new Data.Mercenary();
	
	/** 傭兵の部分的な情報リスト */
	ArrayList<MercenaryData> m_MercenaryList = new ArrayList<MercenaryData>();
	
	/**
	 * 最近の傭兵一覧を取得
	 */
	protected void getHistoryData() {
		
		// Without an API object no request is made, the list is left as it is and setView is never
		// reached.
		if(m_Api == null) {
			return;
		}
		
		// Cleared before each request so a refresh replaces the history instead of appending to
		// it; the list stays empty if the request then fails.
		m_MercenaryList.clear();
		
		m_Api.getHttps("/profile/mercenary/nowadays", false, new ApiRequest.OnApiJsonResult() {
			@Override
			public boolean onResult(int statusCode, JSONObject json) throws JSONException {
				// Only a status code of zero fills the list and draws the screen; any other code
				// leaves the view hidden on first load, or showing the previous data after a
				// refresh.
				if( statusCode == 0 ) {
					JSONArray arrayfriendIdList = json.optJSONArray("mercenaryNowadaysValueList");
					for(int cnt = 0; cnt < arrayfriendIdList.length(); cnt++) {
						JSONObject jsonFriend = arrayfriendIdList.getJSONObject(cnt);
						MercenaryData data = new MercenaryData();
						data.setData(jsonFriend);
						m_MercenaryList.add(data);
					}
					
					// Draws with the profile JSON saved by getServerData, because setView needs
					// both that JSON and the freshly filled m_MercenaryList.
					setView(m_MercenaryResult);
					return true;
				}
				return true;
			}
		});
	}
	
	@Override
	protected void onPullToRefresh() {
		// Reloads both requests; the history is rebuilt by getHistoryData inside the profile
		// callback.
		getServerData();
	}
	
	/**
	 * サーバーより傭兵の情報を取得
	 */
	protected void getServerData() {
		String szPageUrl = "/profile/mercenary/";
		m_Api.getHttps(szPageUrl, false, new ApiRequest.OnApiJsonResult() {
			@Override
			public boolean onResult(int statusCode, JSONObject json) throws JSONException {
				// Called before the status check, so it also runs when the request fails.
				setBackEnabled(true);
				if( statusCode == 0 ) {
					// m_Mercenary feeds the parameter table and m_MercenaryResult the registration
					// and contract data; both must be set before getHistoryData leads to setView.
					m_Mercenary.setData(json);
					m_MercenaryResult = json;
					getHistoryData();
				}
				return true;
			}
		});
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When RebootCheck returns true the rest of setup is skipped, so no layout is set and no
		// request is made.
		if( RebootCheck() ) {
			return;
		}
		setSlideMenuEnabled( true );
		setContentView(R.layout.activity_profile_mercenary);
		// Kept invisible until setView has filled every table, so empty or half-built lists are
		// not shown.
		findViewById(R.id.PullToRefreshView).setVisibility( View.INVISIBLE );
		getServerData();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		if( isRebootCheck() ) {
			return;
		}
	}
	
	/**
	 * Same as the four-argument form with the normal font color.
	 */
	protected void setViewParam(View viewTop, String szLabel, String szvalue) {
		setViewParam(viewTop, szLabel, szvalue, false);
	}
	
	/**
	 * Appends one label/value row to TableLayout1 under viewTop; the row is tagged with its label
	 * and set disabled.
	 */
	@SuppressLint("InflateParams")
	protected void setViewParam(View viewTop, String szLabel, String szvalue, boolean bRedFont) {
		TableLayout  layout = (TableLayout)viewTop.findViewById(R.id.TableLayout1);
		View v = LayoutInflater.from(this).inflate(R.layout.table_profile_parameter, null);
		( (TextView)v.findViewById(R.id.textView1) ).setText(szLabel);
		( (TextView)v.findViewById(R.id.textView2) ).setText(szvalue);
		
		// When bRedFont is true both label and value get Util.setLimitFontColor; setView passes
		// m_IsLvCap here for the job and level row.
		if(bRedFont) {
			Util.setLimitFontColor( (TextView)v.findViewById(R.id.textView1) );
			Util.setLimitFontColor( (TextView)v.findViewById(R.id.textView2) );
		}
		
		v.setTag(szLabel);
		v.setEnabled(false);
		layout.addView(v);
	}
	
	/**
	 * Viewに情報をセット
	 * @param json JSONオブジェクト
	 */
	protected void setView(JSONObject json) {
		
		View viewTop = findViewById(R.id.PullToRefreshView);
		
		// At the level cap the next-experience value becomes "---" instead of a formatted number,
		// and that string is used in the next-experience row below.
		String szNextExp = Util.convertToNumberFormat(m_Mercenary.m_NextExp);
		if(m_Mercenary.m_IsLvCap) {
			szNextExp = "---";
		}
		
		TableLayout  layout = (TableLayout)findViewById(R.id.TableLayout1);
		// Cleared first so a refresh rebuilds the parameter rows instead of duplicating them.
		layout.removeAllViews();
		
		setViewParam(viewTop, getString(R.string.hire010, m_Mercenary.m_Job), getString(R.string.hire011,  Integer.toString(m_Mercenary.m_Lv) ), m_Mercenary.m_IsLvCap);
		
		// Training mode shows the training point row in place of the experience row, so exactly
		// one of the two appears.
		if(m_Mercenary.m_IsTrainingMode) {
			setViewParam(viewTop, getString(R.string.hire013),  getString(R.string.value_stamp, Util.convertToNumberFormat(m_Mercenary.m_TrainingPoint)) );
		}
		else {
			setViewParam(viewTop, getString(R.string.hire012),  getString(R.string.value_point, Util.convertToNumberFormat(m_Mercenary.m_Exp)) );
		}
		
		setViewParam(viewTop, getString(R.string.hire014),  getString(R.string.value_point, Util.convertToNumberFormat(m_Mercenary.m_Fame)) );
		setViewParam(viewTop, getString(R.string.hire015),  getString(R.string.value_gold, Util.convertToNumberFormat(m_Mercenary.m_Gold)) );
		
		// The row for m_TatsujinExp is added only when m_IsTatsujin is true.
		if(m_Mercenary.m_IsTatsujin) {
			setViewParam(viewTop, getString(R.string.hire016),  getString(R.string.value_point,  Util.convertToNumberFormat(m_Mercenary.m_TatsujinExp)) );
		}
		
		setViewParam(viewTop, getString(R.string.hire017),  getString(R.string.value_point, szNextExp) );
		setViewParam(viewTop, getString(R.string.hire018),  getString(R.string.value_gold, Util.convertToNumberFormat(m_Mercenary.m_TotalGold)) );
		
		// Applied after every row is added so the stripes follow the final row order.
		Util.setStripeBackground((TableLayout) findViewById(R.id.TableLayout1));
		
		// A missing isRegistered key reads as false, which shows the not-registered message and
		// hides the party list.
		boolean bIsRegistered = json.optBoolean("isRegistered");
		if(bIsRegistered) {
			findViewById(R.id.TextViewNotRegistered).setVisibility( bIsRegistered ? View.GONE : View.VISIBLE );
			findViewById(R.id.LinearLayoutPartyList).setVisibility( bIsRegistered ? View.VISIBLE : View.GONE );
			
			// 公開モード
			Util.setText(this, R.id.TextViewOpenMode, getString(R.string.hire006, json.optString("openModeString")));
			
			// 傭兵仲間一覧
			ViewGroup layoutMercenary = (ViewGroup)findViewById(R.id.TableLayout2);
			layoutMercenary.removeAllViews();
			boolean bShowTable = false;
			// Without hiredContractsList, or with an empty one, bShowTable stays false and
			// TextViewNone is shown instead of the table; a list of two contracts gives two rows
			// and hides TextViewNone.
			if( json.has("hiredContractsList") ) {
				JSONArray  arrayList = json.optJSONArray("hiredContractsList");
				bShowTable = arrayList.length() > 0;
				
				for(int cnt = 0; cnt < arrayList.length(); cnt++) {
					final JSONObject jsonFriend = arrayList.optJSONObject(cnt);
					addTable(layoutMercenary, jsonFriend);
				}
				Util.setStripeBackground(layoutMercenary);
			}
			layoutMercenary.setVisibility(bShowTable ? View.VISIBLE : View.GONE);
			findViewById(R.id.TextViewNone).setVisibility( bShowTable ? View.GONE : View.VISIBLE );
		}
		else {
			findViewById(R.id.TextViewNotRegistered).setVisibility( View.VISIBLE );
			findViewById(R.id.LinearLayoutPartyList).setVisibility( View.GONE );
		}
		
		{
			// The history section is drawn from m_MercenaryList whatever the registration state,
			// with TextViewNoHistory shown when the list is empty.
			TableLayout layoutHistory = (TableLayout)findViewById(R.id.TableLayoutHistory);
			layoutHistory.removeAllViews();
			TextView historyTextViewNone = (TextView) findViewById(R.id.TextViewNoHistory);
			
			int iHistoryCount = m_MercenaryList.size();
			if(iHistoryCount > 0) {
				layoutHistory.setVisibility(View.VISIBLE);
				historyTextViewNone.setVisibility( View.GONE );
				for(int idx = 0; idx < iHistoryCount; idx++) {
					MercenaryData data = m_MercenaryList.get(idx);
					addHistoryTable(layoutHistory, data);
				}
				Util.setStripeBackground(layoutHistory);
			}
			else {
				layoutHistory.setVisibility(View.GONE);
				historyTextViewNone.setVisibility( View.VISIBLE );
			}
		}
		
		// Revealed last, once all three tables are built.
		findViewById(R.id.PullToRefreshView).setVisibility( View.VISIBLE );
	}
	
	@SuppressLint("InflateParams")
	protected void addTable(ViewGroup root, JSONObject param) {
		// Builds one current-contract row; the JSON object becomes the tag of the row and of the
		// report button, so onClickSelect and onClickReport can read webPcNo and characterName
		// back from it.
		View v = LayoutInflater.from(this).inflate(R.layout.table_profile_mercenary, null);
		v.setTag(param);
		
		if( param.optBoolean("isFriends") ) {
			// フレンド済みの場合
			( (ImageView)v.findViewById(R.id.imageView3) ).setVisibility(View.VISIBLE);
		}
		else {
			// フレンド未登録の場合
			( (ImageView)v.findViewById(R.id.imageView3) ).setVisibility(View.GONE);
		}
		
		// 仲間のアイコン
		( (UrlImageView)v.findViewById(R.id.urlImageViewFace) ).setUrlImage( param.optString("iconUrl") );
		
		( (TextView)v.findViewById(R.id.textView1) ).setText( param.optString("characterName") );		// 仲間の名前
		( (TextView)v.findViewById(R.id.textView3) ).setText( getString(R.string.hire021, param.optString("job")) );	// 仲間の職業
		
		// A level of zero, including a missing lv key, shows the hire019 string, hides the arrow
		// and disables the row; a level of 35 shows "35" with the arrow and an enabled row.
		int iLv = param.optInt("lv");
		String szLv = (iLv == 0) ? getString(R.string.hire019) : Integer.toString(iLv);
		
		( (TextView)v.findViewById(R.id.textView4) ).setText( getString(R.string.hire022, szLv) );		// 仲間のレベル
		
		v.findViewById(R.id.ImageArrow).setVisibility(iLv > 0 ? View.VISIBLE : View.INVISIBLE);
		v.setEnabled( iLv > 0 );	// 無効で押せなくする
		
		Button btnReport = ( (Button)v.findViewById(R.id.ButtonReport) );
		// The report button is shown only for characters not yet reported, and only then gets the
		// tag that onClickReport reads.
		if( !param.optBoolean("isReported") ) {
			// 仲間通報ボタン
			btnReport.setVisibility( View.VISIBLE );
			btnReport.setTag(param);
		}
		else {
			btnReport.setVisibility( View.GONE );
		}
		
		root.addView(v);
	}
	
	@SuppressLint("InflateParams")
	protected void addHistoryTable(ViewGroup root, MercenaryData data) {
		
		// Follows the same steps as addTable for a history entry, but the tag is the MercenaryData
		// object, so the matching handlers are onClickHistory and onClickReportOnHistory, and the
		// row shows the hire date instead of job and level.
		View v = LayoutInflater.from(this).inflate(R.layout.table_profile_mercenary_history, null);
		
		v.setTag(data);
		
		// フレンド申請済み表示
		if( data.m_IsFriends ) {
			// フレンド済みの場合
			( (ImageView)v.findViewById(R.id.imageView3) ).setVisibility(View.VISIBLE);
		}
		else {
			// フレンド未登録の場合
			( (ImageView)v.findViewById(R.id.imageView3) ).setVisibility(View.GONE);
		}
		
		( (UrlImageView)v.findViewById(R.id.urlImageViewFace) ).setUrlImage( data.m_IconUrl );
		( (TextView)v.findViewById(R.id.textView1) ).setText( data.m_Name );	// 仲間の名前
		( (TextView)v.findViewById(R.id.TextViewDate) ).setText( String.format(getString(R.string.hire028), data.m_HiredDateStr) );	// 契約した日付
		
		Button btnReport = ( (Button)v.findViewById(R.id.ButtonReport) );
		if( !data.m_IsReported ) {
			// 仲間通報ボタン
			btnReport.setVisibility( View.VISIBLE );
			btnReport.setTag(data);
		}
		else {
			btnReport.setVisibility( View.GONE );
		}
		
		root.addView(v);
	}
	
	public void onClickReport(View v) {
		// When setClicked(true) returns true the tap is ignored.
		if( setClicked(true) ) {
			return;
		}
		
		// Report buttons from addTable carry the JSONObject tag; a button without a tag does
		// nothing here.
		final JSONObject param = (JSONObject)v.getTag();
		if(param != null) {
			// Captured as final before the dialog so the positive-button listener can pass it to
			// processReport later.
			final String web_pc_no = param.optString("webPcNo");
			
			new RoxanneDialog.Builder(this)
			.setEmotion(RoxanneDialog.Emotion.GUIDE)
			.setMessage(String.format(getString(R.string.hire023), param.optString("characterName")))
			.setPositiveButton(R.string.hire024, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 通報する処理
					processReport(web_pc_no);
				}
			})
			.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.show();
		}
	}
	
	public void onClickReportOnHistory(View v) {
		if( setClicked(true) ) {
			return;
		}
		
		// Expects the MercenaryData tag set by addHistoryTable; the report is sent with its
		// m_WebPcNo.
		final MercenaryData param = (MercenaryData)v.getTag();
		if(param != null) {
			new RoxanneDialog.Builder(this)
			.setEmotion(RoxanneDialog.Emotion.GUIDE)
			.setMessage(String.format(getString(R.string.hire023), param.m_Name))
			.setPositiveButton(R.string.hire024, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 通報する処理
					processReport(param.m_WebPcNo);
				}
			})
			.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.show();
		}
	}
	
	public void processReport(String szWebPCNo) {
		
		// The reported character is addressed by appending its number to the path.
		String szPageUrl = "/profile/mercenary/report/" + szWebPCNo;
		{
			m_Api.getHttps(szPageUrl, false, new ApiRequest.OnApiJsonResult() {
				@Override
				public boolean onResult(int statusCode, JSONObject json) throws JSONException {
					// Only a zero status shows the confirmation; its OK button closes this screen,
					// so the lists are not redrawn after a report.
					if( statusCode == 0 ) {
						
						new RoxanneDialog.Builder(ProfileMercenaryActivity.this)
						.setEmotion(RoxanneDialog.Emotion.GUIDE)
						.setMessage(getString(R.string.hire025))
						.setPositiveButton( R.string.dialog_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ProfileMercenaryActivity.this.finish();
							}
						})
						.show();
					}
					return true;
				}
			});
		}
	}
	
	public void onClickSelect(View v) {
		if( setClicked(true) ) {
			return;
		}
		
		// Rows from addTable carry a JSONObject; rows with level zero are disabled by addTable.
		final JSONObject param = (JSONObject)v.getTag();
		Intent intent = new Intent(this, ProfileDetailActivity.class);
		intent.putExtra("webPcNo", param.optString("webPcNo"));
		// ProfileDetailActivity receives the character through the webPcNo extra, started with
		// request code 0.
		startActivityForResult(intent, 0);
	}
	
	/**
	 * 履歴情報が押された時
	 */
	public void onClickHistory(View v) {
		if( setClicked(true) ) {
			return;
		}
		
		// Rows from addHistoryTable carry MercenaryData, so the same detail screen is opened with
		// m_WebPcNo.
		MercenaryData param = (MercenaryData)v.getTag();
		Intent intent = new Intent(this, ProfileDetailActivity.class);
		intent.putExtra("webPcNo", param.m_WebPcNo);
		startActivityForResult(intent, 0);
	}
}
