/*
 * Fetches the team quest list once on creation and builds one table row per quest. The table,
 * caution text and empty text all start hidden. After the rows are built, the table and caution
 * are shown if at least one row was added; otherwise the empty text is shown. Each row's colours
 * come from the quest's counters, carry-over flag, status text and extra data.
 */
package com.valvirio.dqxtools_core.team;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;

import main.ApiRequest;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamQuestActivity extends ActivityBase {
	static { ActivityBasea.a(); }

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ( !RebootCheck() ) {
			setSlideMenuEnabled(true);
			
			setContentView(R.layout.activity_team_quest);
			findViewById(R.id.TableLayout1).setVisibility(View.GONE);
			findViewById(R.id.TextViewCaution).setVisibility(View.GONE);
			findViewById(R.id.TextViewNone).setVisibility(View.GONE);
			// The first argument is false and the second true; the request is made once per
			// creation.
			getServerData(false, true);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		if ( isRebootCheck() ) {
			return;
		}
	}
	
	/**
	 * count tracks rows actually added; if a JSONException stops the loop, the rows added so far
	 * stay, and count still decides which views are shown.
	 */
	@SuppressLint("InflateParams") void createView(JSONObject responseJson) {
		int count = 0;
		try {
			if ( responseJson.has("questList")) {
				TableLayout table = (TableLayout)findViewById(R.id.TableLayout1);
				JSONArray questList = responseJson.getJSONArray("questList");
				for (int i = 0; i < questList.length(); i++) {
					JSONObject jparam = questList.getJSONObject(i);
					int minutesLeft = jparam.optInt("minutesLeft");
					// Clamped to zero so the hour value below cannot go negative.
					if ( minutesLeft < 0 ) { minutesLeft = 0; }
					
					View view = getLayoutInflater().inflate(R.layout.table_team_quest, null);
					final TextView title = (TextView)view.findViewById(R.id.textViewTitle);
					final TextView desc = (TextView)view.findViewById(R.id.textViewDesc);
					final TextView targetNum = (TextView)view.findViewById(R.id.textViewTargetNum);
					final TextView point = (TextView)view.findViewById(R.id.textViewTeamExp);
					final TextView status = (TextView)view.findViewById(R.id.textViewStatus);
					
					title.setText(jparam.optString("titleName"));
					desc.setText(jparam.optString("setumei"));
					// The quest counter and clear counter are joined by a slash, with the unit
					// text added directly after, e.g. 3, 5 and the unit give "3/5" plus the unit.
					targetNum.setText(jparam.optInt("questCounter") + "/" + jparam.optInt("clearCounter")
							+ jparam.optString("counterUnit"));
					point.setText(getString(R.string.value_point, Util.convertToNumberFormat(jparam.optInt("teamExp"))));

					if ( jparam.optBoolean("isCarriedOver") ) {
						Util.setFontColor(point, Util.FontColor.ORANGE);
					}

					String statusName = jparam.optString("statusText");
					// Three fixed server status texts keep their text and get their own styling;
					// any other status is replaced by a remaining-time text.
					if ( statusName.equals("報告済み") ) {
						Util.setFontColor(status, Util.FontColor.BLUE);
						view.findViewById(R.id.textViewStatus).setBackgroundResource(R.drawable.teamquest_bg1);
					} else if ( statusName.equals("達成") ) {
						Util.setFontColor(status, Util.FontColor.YELLOW);
						view.findViewById(R.id.textViewStatus).setBackgroundResource(R.drawable.teamquest_bg2);
					} else if ( statusName.equals("期限切れ") ) {
						// Expired: the server text is shown as it is
					} else {
						// At or above ActivityBasea.e minutes, whole hours are shown, e.g. 150
						// minutes gives 2; below it, team006 is shown.
						if ( minutesLeft >= ActivityBasea.e ) {
							statusName = getString(R.string.team010, minutesLeft/60);
						} else {
							statusName = getString(R.string.team006);
						}
					}
					status.setText(statusName);

					if ( jparam.optInt("questCounter") == jparam.optInt("clearCounter") ) {
						
						Util.setLimitFontColor(targetNum);
					}
					// getJSONObject throws if "extraData" is not an object, which ends the loop
					// through the catch below.
					if ( jparam.has("extraData") && jparam.getJSONObject("extraData").optInt("textcolor") == 2 ) {
						Util.setLimitFontColor(title);
					}
					
					table.addView(view);
					count++;
				}
				Util.setStripeBackground(table);
			}
		} catch ( JSONException e ) {
			e.printStackTrace();
		}
		if ( count > 0 ) {
			findViewById(R.id.TableLayout1).setVisibility(View.VISIBLE);
			findViewById(R.id.TextViewCaution).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.TextViewNone).setVisibility(View.VISIBLE);
		}
	}
	
	
	protected void getServerData(Boolean isBack, final Boolean isFirst) {
		m_Api.getHttps("/profile/teamquests/", false, new ApiRequest.OnApiJsonResult() {
			public boolean onResult(int statusCode, JSONObject responseJson) throws JSONException {
				// On a non-zero status nothing is drawn, so all three views stay hidden, and back
				// is enabled only on success.
				if ( statusCode == 0 ) {
					setBackEnabled(true);
					createView(responseJson);
				}
				return true;
			}
		});
	}
	
}
