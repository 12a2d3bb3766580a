/*
 * Shows the player's team details and a paged list of team members fetched from the server.
 * getServerData loads the team details and then calls getTeamMemberData(true), which resets all
 * paging state and requests the first page. Scrolling to the bottom calls getTeamMemberData(false)
 * for each later page. Every page response is appended to m_MemberList and redrawn by createView,
 * which adds only the rows not yet on screen. m_IsRequest allows one page request at a time, and
 * m_IsOffsetEnd stops paging. Tapping a member either returns its identifiers to the caller in
 * "select" mode or opens its profile.
 */
package com.valvirio.dqxtools_core.team;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;
import com.valvirio.dqxtools_core.profile.ProfileDetailActivity;

import java.util.ArrayList;
import java.util.List;

import lib.Sys;
import lib.view.ExtScrollView;
import lib.view.UrlImageView;

import main.ApiRequest;
import main.Data;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamActivity extends ActivityBase {
	static { ActivityBasea.a(); }

	
	/**
	 * Read from the "mode" extra; "select" makes member taps return a result and hides the team
	 * info block.
	 */
	private String 				m_Mode = "";
	/**
	 * Read from the "displayType" extra; 1 changes the caption, switches the member endpoint and
	 * hides the team info block.
	 */
	private int					m_DisplayType = 0;

	
	/**
	 * Stays null while loading or when the player has no team; createView then shows the
	 * not-belong text instead of the team.
	 */
	private Data.TeamDetail		m_TeamDetail = null;

	
	/**
	 * Holds every member from all pages fetched since the last reset, in order; createView relies
	 * on index i here matching the i-th row already in the list view.
	 */
	private List<Data.CharacterDetail> m_MemberList = new ArrayList<Data.CharacterDetail>();
	/**
	 * Values from 48 to 52 are overwritten by each successful page response.
	 */
	private int m_MemberCount = 0;
	private int m_ListLength = 0;
	/**
	 * Page index placed in the request URL; it goes up by one per successful page, so it counts
	 * pages rather than members.
	 */
	private int m_Offset = 0;
	private boolean m_IsOffsetEnd = false;
	private String m_LastUpdate = "";
	
	/**
	 * True while a page request is waiting for its response, so repeated scroll events do not
	 * issue duplicate requests.
	 */
	private boolean m_IsRequest = false;
	
	
	@Override
	protected void onPullToRefresh() {
		// A refresh reloads the team details, which in turn resets member paging to the first
		// page.
		getServerData();
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ( !RebootCheck() ) {
			setSlideMenuEnabled(true);
			
			Bundle extras = getIntent().getExtras();
			if ( extras != null ) {
				m_Mode = extras.getString("mode");
				m_DisplayType = extras.getInt("displayType");
			}
			// Extras without a "mode" key give null, which is replaced because createView and
			// onClickSelect call equals on m_Mode.
			if ( m_Mode == null ) { m_Mode = "none"; }
			
			
			setContentView(R.layout.activity_team);
			
			if ( m_DisplayType == 1 ) {
				((TextView)findViewById(R.id.TextViewCaption)).setText(R.string.editmemo001);
			}
			
			
			// Kept hidden until createView has filled it; createView makes it visible at its end.
			findViewById(R.id.PullToRefreshView).setVisibility(View.INVISIBLE);
			// Load the next page of members when the list is scrolled to the bottom
			((ExtScrollView)findViewById(R.id.PullToRefreshView)).setScrollToBottomListener(new ExtScrollView.ScrollToBottomListener(){
				public void onScrollToBottom(ExtScrollView scrollView) {
					Sys.LogDebug("scroll", "bottom");
					getTeamMemberData(false);
				}
			});
			
			
			openTutorial();
			
			
			getServerData();
		}
	}

	
	/**
	 * With isFirst true the member list is rebuilt from scratch; with false only members beyond
	 * the current row count are appended.
	 */
	@SuppressLint("InflateParams") private void createView(final boolean isFirst) {
		
		if ( m_TeamDetail != null ) {
			findViewById(R.id.LinearLayoutTeam).setVisibility(View.VISIBLE);
			findViewById(R.id.TextViewNotBelong).setVisibility(View.GONE);
			// Team info is shown only outside select mode and in the normal display type
			boolean isStatusEnabled = m_Mode.equals("select") ? false : true;
			isStatusEnabled &= m_DisplayType == 0;

			if ( isStatusEnabled ) {
				findViewById(R.id.LinearLayoutTeamInfo).setVisibility(View.VISIBLE);
				
				Util.setText(this, R.id.TextViewTeamHeader, m_TeamDetail.m_TeamName);
				((UrlImageView)findViewById(R.id.urlImageView1)).setUrlImage(m_TeamDetail.m_IconUrl, false);
				((TextView)findViewById(R.id.TextViewSlogn)).setText(Util.convertBoxString(m_TeamDetail.m_Slogn, 32, 4));
				
				TableLayout table = (TableLayout)findViewById(R.id.TableLayoutTeam);
				table.removeAllViews();
				
				addParam(table, getString(R.string.team051), m_TeamDetail.m_ContinentName, false);
				addParam(table, getString(R.string.team052), getString(R.string.team055, m_TeamDetail.m_Level), m_TeamDetail.m_IsLvMax);
				addParam(table, getString(R.string.team053), getString(R.string.value_point, Util.convertToNumberFormat(m_TeamDetail.m_Exp)), false);
				addParam(table, getString(R.string.team054), getString(R.string.value_point, Util.convertToNumberFormat(m_TeamDetail.m_NextExp)), false);
				
				Util.setStripeBackground(table);
			} else {
				findViewById(R.id.LinearLayoutTeamInfo).setVisibility(View.GONE);
			}
			
			
			TextView title = (TextView)findViewById(R.id.TextViewTitle);
			if ( isStatusEnabled ) {
				title.setText(getString(R.string.team050, m_MemberCount));
			} else {
				title.setText(getString(R.string.team062));
			}
			
			((TextView)findViewById(R.id.TextViewDesc)).setText(getString(R.string.team064, m_LastUpdate));
			
			// m_ListLength comes from the latest page response; when it is 0 the list and its
			// caption are hidden and the "none" text is shown.
			final boolean isExist = m_ListLength > 0;
			if ( isExist ) {
				ViewGroup linear = (ViewGroup)findViewById(R.id.LinearLayoutList);
				if ( isFirst ) {
					linear.removeAllViews();
				} else {
					// Remove the loading footer before appending the next page
					int count = linear.getChildCount();
					if ( count > 0 ) {
						linear.removeViewAt(count-1);
					}
				}
				
				
				// Example: after page one there are 20 rows, the footer having been removed above,
				// and m_MemberList holds 40, so members 20 to 39 are added.
				int count = linear.getChildCount();
				for (int i = count; i < m_MemberList.size(); i++) {
					addMember(linear, m_MemberList.get(i), m_TeamDetail.m_LeaderWebPcNo);
				}
				
				
				// The footer row is present only while more pages remain, and it is removed again
				// before the next append.
				if ( !m_IsOffsetEnd ) {
					linear.addView(LayoutInflater.from(this).inflate(R.layout.list_news_footer, null));
					((ExtScrollView)findViewById(R.id.PullToRefreshView)).setScrollBottomMargin(80);
				} else {
					((ExtScrollView)findViewById(R.id.PullToRefreshView)).setScrollBottomMargin(-1);
				}

				
				Util.setStripeBackground(linear);
			}
			findViewById(R.id.TextViewDesc).setVisibility( isExist ? View.VISIBLE : View.GONE);
			findViewById(R.id.LinearLayoutList).setVisibility( isExist ? View.VISIBLE : View.GONE);
			findViewById(R.id.TextViewNone).setVisibility( isExist ? View.GONE : View.VISIBLE);
		} else {
			findViewById(R.id.LinearLayoutTeam).setVisibility(View.GONE);
			findViewById(R.id.TextViewNotBelong).setVisibility(View.VISIBLE);
		}
		findViewById(R.id.PullToRefreshView).setVisibility(View.VISIBLE);
		
		
		// post runs the scroll after the current UI work, so the newly added rows are in place
		// first.
		if ( isFirst ) {
			final ScrollView view = (ScrollView)findViewById(R.id.PullToRefreshView);
			view.post(
				new Runnable(){
					public void run(){
						view.fullScroll(ActivityBasea.U);
					}
				}
			);
		}
	}

	/**
	 * The tag carries the member data so that onClickSelect can read it back from the tapped view.
	 */
	@SuppressLint("InflateParams") void addMember(ViewGroup linear, Data.CharacterDetail memberData, String leaderId) {
		View chara = LayoutInflater.from(this).inflate(R.layout.table_friend_select, null);
		chara.setTag(memberData);
		Util.setFriendCharaView(chara, memberData, leaderId);
		chara.setEnabled(true);
		linear.addView(chara);
	}
	
	/**
	 * When isLv is true, both cells get the limit font colour; only the level row passes
	 * m_TeamDetail.m_IsLvMax.
	 */
	@SuppressLint("InflateParams")
	void addParam(TableLayout table, String name, String value, boolean isLv) {
		View view = LayoutInflater.from(this).inflate(R.layout.table_team_param, null);
		view.setEnabled(false);
		
		final TextView text1 = (TextView)view.findViewById(R.id.textView1);
		final TextView text2 = (TextView)view.findViewById(R.id.textView2);
		text1.setText(name);
		text2.setText(value);

		if ( isLv ) {
			Util.setLimitFontColor(text1);
			Util.setLimitFontColor(text2);
		}
		
		table.addView(view);
	}
	
	
	protected void getServerData() {
		// Cleared first so that a response without "teamDetail" leaves the activity in the no-team
		// state.
		m_TeamDetail = null;
		m_Api.getHttps("/profile/teaminfo/", false, new ApiRequest.OnApiJsonResult() {
			public boolean onResult(int statusCode, JSONObject responseJson) throws JSONException {
				boolean result = true;
				if ( statusCode == 0 ) {
					
					JSONObject detail = responseJson.optJSONObject("teamDetail");
					if ( detail != null ) {
						m_TeamDetail = new Data.TeamDetail();
						m_TeamDetail.setData(detail);
					}
					getTeamMemberData(true);
				} else {
					// Not a member of any team
					if ( statusCode == 2015 ) {
						
						m_TeamDetail = null;
						createView(true);
						result = false;
					}
				}
				return result;
			}
		});
	}

	protected void getTeamMemberData(final boolean isFirst) {
		// A reset also clears m_IsRequest, so a refresh proceeds even if an earlier page request
		// is still pending.
		if ( isFirst ) {
			m_MemberList.clear();
			m_MemberCount = 0;
			m_ListLength = 0;
			m_Offset = 0;
			m_IsOffsetEnd = false;
			m_LastUpdate = "";
			m_IsRequest = false;
		}
		// Nothing is requested without a team, after the last page, or while a request is pending.
		if ( m_TeamDetail != null && !m_IsOffsetEnd && !m_IsRequest ) {
			String url = "";
			// Example: the third page in normal display is requested as
			// "/profile/teammembers/1/2/".
			if ( m_DisplayType == 1 ) {
				url = "/profile/teammembers/kakiokimemo/" + m_Offset + "/";
			} else {
				url = "/profile/teammembers/1/" + m_Offset + "/";
			}
			// If m_Api is null, nothing is sent and m_IsRequest stays false.
			if ( m_Api != null ) {
				m_Api.getHttps(url, false, new ApiRequest.OnApiJsonResult() {
					public boolean onResult(int statusCode, JSONObject responseJson) throws JSONException {
						boolean result = true;
						if ( statusCode == 0 ) {
							m_MemberCount = responseJson.optInt("friendsCount");
							m_ListLength = responseJson.optInt("listLength");
							m_IsOffsetEnd = responseJson.optBoolean("isOffsetEnd");
							m_LastUpdate = Util.getStringFromJSON(responseJson, "lastUpdate", "");

							if ( responseJson.has("friendsValueList") ) {
								JSONArray memberList = responseJson.optJSONArray("friendsValueList");
								for (int i = 0 ; i < memberList.length(); i++) {
									JSONObject member = memberList.optJSONObject(i);
									Data.CharacterDetail memberDetail = new Data.CharacterDetail();
									memberDetail.setData(member);
									m_MemberList.add(memberDetail);
								}
							}

							// The offset advances only after a page has been stored successfully.
							m_Offset++;
						} else if ( statusCode == 2016 ) {
							// The member list changed on the server; reload from the first page
							result = false;
							new RoxanneDialog.Builder(TeamActivity.this).setMessage(R.string.friend100).setEmotion(RoxanneDialog.Emotion.SAD).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int which) {
									// Cleared before the reload so that the reload's guard does
									// not block it.
									m_IsRequest = false;
									getTeamMemberData(true);
								}
							}).show();
							return result;
						}

						// Any status other than 2016, including errors, ends the request and
						// redraws with whatever state is stored.
						m_IsRequest = false;
						createView(isFirst);
						result = true;
						return result;
					}
				});
				m_IsRequest = true;
			}
		}
	}

	
	public void onClickSelect(View v) {
		if (!setClicked(true)) {
			// The tag was set in addMember, so the view must be a member row.
			Data.CharacterDetail characterDetail = (Data.CharacterDetail)v.getTag();
			if (m_Mode.equals("select")) {
				// In select mode the member's webPcNo, character name and smileUniqueNo are
				// returned to the caller with RESULT_OK.
				Intent i = new Intent();
				i.putExtra("webPcNo", characterDetail.m_WebPcNo);
				i.putExtra("characterName", characterDetail.m_CharacterName);
				i.putExtra("smileUniqueNo", characterDetail.m_SmileUniqueNo);
				setResult(RESULT_OK, i);
				finish();
			} else {
				Intent i = new Intent(this, ProfileDetailActivity.class);
				i.putExtra("webPcNo", characterDetail.m_WebPcNo);
				startActivityForResult(i, 0);
			}
		}
	}
	public void onClickQuest(View v) {
		if ( !setClicked(true) ) {
			Intent i = new Intent(this, TeamQuestActivity.class);
			startActivityForResult(i, 0);
		}
	}
	
	void setTeamMemo() {
		TextView title = (TextView)findViewById(R.id.textView1);
		title.setText(getString(R.string.team062));
	}

}
