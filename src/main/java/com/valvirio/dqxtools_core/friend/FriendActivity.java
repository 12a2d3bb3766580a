/*
 * Shows the player's friends as a paged list loaded from the server, either the normal friend list
 * or, when the "displayType" extra is 1, the memo list. getServerData requests one page per
 * offset, appends the entries to m_FriendList and then calls createView, which adds only the rows
 * not yet on screen. Reaching the bottom of the scroll view asks for the next page, while the
 * first load and pull-to-refresh reset all paging state and start again. m_IsRequest keeps a
 * second page request from starting while one is pending. In "select" mode a tapped row returns
 * its identifiers to the caller; otherwise the row opens the profile detail screen.
 */
package com.valvirio.dqxtools_core.friend;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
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

import main.ApiRequest;
import main.Data;
import main.GlobalData;
import main.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendActivity extends ActivityBase{
	private String m_Mode = "";
	private int m_DisplayType = 0;

	private List <Data.CharacterDetail> m_FriendList = new ArrayList <Data.CharacterDetail> ();
	private int m_FriendCount = 0;
	private int m_ListLength = 0;
	private int m_Offset = 0;
	private boolean m_IsOffsetEnd = false;
	private boolean m_HasFriends = false;
	private String m_LastUpdate = "";
	private boolean m_IsRequest = false;

	static {
		ActivityBasea.a();
	}

	@SuppressLint("InflateParams")
	protected void addTable(ViewGroup vg,Data.CharacterDetail Data) {
		View childView = LayoutInflater.from(this).inflate(R.layout.table_friend_select, null);
		childView.setTag(Data);
		Util.setFriendCharaView(childView, Data,"");
		childView.setEnabled(true);
		vg.addView(childView);
	}

	@SuppressLint("InflateParams")
	protected void createView(final boolean isFirst) {
		// The list is shown based on the server's listLength, not on how many entries m_FriendList
		// holds.
		final boolean isList = m_ListLength > 0;

		if (m_DisplayType == 1) {
			if (m_HasFriends) {
				((TextView)findViewById(R.id.TextViewNone)).setText(R.string.friend058);							
			} else {
				((TextView)findViewById(R.id.TextViewNone)).setText(R.string.friend060);							
			}
		} else {
			((TextView)findViewById(R.id.TextViewNone)).setText(R.string.friend055);			
		}

		udpateTitleText();
		((TextView)findViewById(R.id.TextViewDesc)).setText(getString(R.string.friend061,m_LastUpdate));

		if (isList) {
			ViewGroup listLayout = (ViewGroup)findViewById(R.id.LinearLayoutList);
			if (isFirst) {
				// A first load or refresh rebuilds the list from an empty layout.
				listLayout.removeAllViews();
			} else {
				//フッター削除。最後削除前提。
				int nCount = listLayout.getChildCount();					
				if (nCount > 0) {
					listLayout.removeViewAt(nCount-1);					
				}
			}

			// This starts at the current child count, so after the footer is removed the child
			// count must equal the number of friend rows already shown. For example, with 20 rows
			// shown and 40 entries held, indexes 20 to 39 are added.
			for (int i=listLayout.getChildCount();i<m_FriendList.size();i++)
			{
				addTable(listLayout,m_FriendList.get(i));
			}
			// The footer row is shown only while more pages remain, so the next call can remove it
			// as the last child.
			if (!m_IsOffsetEnd) {
				//フッター
				View childView = LayoutInflater.from(this).inflate(R.layout.list_news_footer, null);
				listLayout.addView(childView);				
				((ExtScrollView)findViewById(R.id.PullToRefreshView)).setScrollBottomMargin(ActivityBasea.f);
			} else {
				((ExtScrollView)findViewById(R.id.PullToRefreshView)).setScrollBottomMargin(-1);

			}

			// The stripes are applied again after each append so the new rows alternate correctly
			// with the earlier ones.
			Util.setStripeBackground(listLayout);
		}
		findViewById(R.id.TextViewDesc).setVisibility(isList ? View.VISIBLE : ActivityBasea.C);
		findViewById(R.id.LinearLayoutList).setVisibility(isList ? View.VISIBLE : ActivityBasea.C);
		findViewById(R.id.TextViewNone).setVisibility(isList ? ActivityBasea.C : View.VISIBLE);
		findViewById(R.id.PullToRefreshView).setVisibility(View.VISIBLE);

		//初回の場合はスクロールさせる
		if (isFirst) {
			// The scroll is posted to the view so it runs after the newly added rows have been
			// queued for layout.
			final ScrollView view = (ScrollView)findViewById(R.id.PullToRefreshView);
			view.post(new Runnable() {                                                     
				public void run() {                         
					view.fullScroll(ActivityBasea.U);        
				}                   
			});                     
		}
	}

	/**
	 * Passing isFirst clears the list and paging counters and also clears m_IsRequest, so a
	 * refresh runs even while a page request is still pending.
	 */
	protected void getServerData(final boolean isFirst) {
		//リクエスト開始時にm_IsRequestをONにし、終了時にOFFにする。
		//isFirstの場合はm_IsRequestをOFFにして強制実行する
		if (isFirst) {
				m_FriendList.clear();
				m_FriendCount = 0;
				m_ListLength = 0;
				m_Offset = 0;
				m_IsOffsetEnd = false;
				m_LastUpdate = "";
				m_IsRequest = false;
		}

		// A request is sent only while more pages remain, none is pending and the API object
		// exists; otherwise scroll-to-bottom calls do nothing.
		if (!m_IsOffsetEnd && !m_IsRequest && m_Api != null) {
			String url;
				// The offset is a page index that advances by one per successful response, so the
				// third page requests offset 2.
				if (m_DisplayType == 1) {
					url = "/profile/friends/kakiokimemo/" + m_Offset + "/";								
				} else {
					url = "/profile/friends/1/" + m_Offset + "/";			
				}
					
			m_Api.getHttps(url, false, new ApiRequest.OnApiJsonResult() {
				@Override
				public boolean onResult(int code,JSONObject json) {
					if (code == 0) {

						// Each successful page overwrites the totals and the end flag with the
						// server's latest values.
						m_FriendCount = json.optInt("friendsCount");
						m_ListLength = json.optInt("listLength");
						m_IsOffsetEnd = json.optBoolean("isOffsetEnd");
						m_HasFriends = json.optBoolean("hasFriends");
						m_LastUpdate = Util.getStringFromJSON(json, "lastUpdate","");
						if (json.has("friendsValueList")) {
							JSONArray list = json.optJSONArray("friendsValueList");
							for (int i=0;i<list.length();i++) {
								JSONObject jsonDetail = list.optJSONObject(i);
								Data.CharacterDetail data = new Data.CharacterDetail();
								data.setData(jsonDetail);
								m_FriendList.add(data);
							}
						}
						// The offset advances only on code 0, so a failed page is requested again
						// with the same offset.
						m_Offset++;
					} else if (code == 2014) {
						// For code 2014 the callback returns false before clearing m_IsRequest, so
						// further page loads stay blocked until OK is pressed and reloads
						// everything from the start.
						new RoxanneDialog.Builder(FriendActivity.this)
						.setMessage(R.string.friend100)
						.setEmotion(RoxanneDialog.Emotion.SAD)
						.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								m_IsRequest = false;
								getServerData(true);
							}})
						.show();
						return false;
					}						
					
					// Any other nonzero code falls through to here with the list unchanged and
					// still redraws the view.
					m_IsRequest = false;									

					createView(isFirst);
					return true;
				}
			});
			// The request is marked pending after it is sent; the callback clears the flag.
			m_IsRequest = true;		
		}				
	}

	public void onClickSelect(View v) {
		// The tap is ignored when setClicked(true) returns true.
		if (setClicked(true)) return;

		Data.CharacterDetail Data = (Data.CharacterDetail)v.getTag();
		// Select mode hands back webPcNo, characterName and smileUniqueNo as an OK result and
		// closes the screen.
		if (m_Mode.equals("select")) {
			Intent data = new Intent();
			data.putExtra("webPcNo", Data.m_WebPcNo);
			data.putExtra("characterName", Data.m_CharacterName);
			data.putExtra("smileUniqueNo", Data.m_SmileUniqueNo);
			setResult(RESULT_OK, data);
			finish();
		} else {
			Intent intent = new Intent(this, ProfileDetailActivity.class);
			intent.putExtra("webPcNo",Data.m_WebPcNo);
			startActivityForResult(intent, 0);								
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (RebootCheck()) return;
		setSlideMenuEnabled(true);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {			
			// getString gives null when the extras lack "mode", which is why the default below is
			// needed before any equals call; a missing displayType reads as 0.
			m_Mode = extras.getString("mode");
			m_DisplayType = extras.getInt("displayType");
		}
		if (m_Mode == null) {
			m_Mode = "none";
		}

		setContentView(R.layout.activity_friend_select);


		if (m_DisplayType == 1) {
			((TextView)findViewById(R.id.TextViewCaption)).setText(R.string.editmemo001);
		}

		udpateTitleText();

		// The list stays hidden until the first createView makes it visible.
		findViewById(R.id.PullToRefreshView).setVisibility(View.INVISIBLE);
		((ExtScrollView)findViewById(R.id.PullToRefreshView)).setScrollToBottomListener(new ExtScrollView.ScrollToBottomListener() {
			@Override
			public void onScrollToBottom(ExtScrollView view) {
				Sys.LogDebug("scroll","bottom");
				getServerData(false);
			}
		});		

		openTutorial();
		getServerData(true);
	}

	@Override
	protected void onPullToRefresh() {
		getServerData(true);
	}
	
	protected void udpateTitleText(){
		TextView text = (TextView)findViewById(R.id.TextViewTitle);

		// The memo list and select mode show the same title, and only the plain list shows the
		// friend count.
		if (m_DisplayType == 1) {
			text.setText(getString(R.string.friend059,GlobalData.inst().getMyCharacterName()));
		} else if (m_Mode.equals("select")) {
			text.setText(getString(R.string.friend059,GlobalData.inst().getMyCharacterName()));
		} else {
			text.setText(getString(R.string.friend050,GlobalData.inst().getMyCharacterName(),m_FriendCount));
		}
	}
}
