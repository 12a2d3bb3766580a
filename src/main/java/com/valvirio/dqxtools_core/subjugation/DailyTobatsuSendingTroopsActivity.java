/*
 * Finds one subjugation ticket by quest number and issue date in the server's ticket lists and
 * shows it together with the web and in-game counts passed in by the launching screen. The sortie
 * button is enabled only for a found ticket with remaining count. A successful POST shows
 * TobatsuSuccessDialog, and closing that dialog returns RESULT_OK. m_ToBatsuData is the state
 * shared by the lookup, the view and the sortie.
 */
package com.valvirio.dqxtools_core.subjugation;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.TobatsuSuccessDialog;

import java.net.URLEncoder;

import lib.view.UrlImageView;

import main.ApiRequest;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sortie screen of one subjugation ticket (quest "QuestNo" of the list issued at "IssueDate").
 * Shows the ticket from /tobatsu/tobatsulist/ and the subjugation counts given by the list screen;
 * the sortie (POST /tobatsu/sortie/) ends with TobatsuSuccessDialog and closes the screen.
 */
public class DailyTobatsuSendingTroopsActivity extends ActivityBase {

	private int m_WebCount;			// Webでの討伐回数
	private int m_InGameCount;		// ゲーム内の討伐回数
	private String m_IssueDate;		// 発行日
	/**
	 * Matched against each ticket's m_QuestNo and sent as questNo in the sortie POST.
	 */
	private int m_QuestNo;
	/**
	 * Only passed through as countrySize in the sortie POST.
	 */
	private int m_CountrySize;
	private int m_AcceptedStatus;	// 0: 未受注 1: 受注中

	/**
	 * Stays null when no ticket in either list matches; createView then shows the "none" text and
	 * disables the sortie button.
	 */
	private ToBatsuData m_ToBatsuData = null;

	static {
		ActivityBasea.a();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (RebootCheck()) {
			return;
		}

		setSlideMenuEnabled(true);
		setBackEnabled(true);

		// The intent must carry extras. Missing int keys read as 0, and a missing IssueDate reads
		// as null.
		Bundle extras = getIntent().getExtras();
		m_WebCount = extras.getInt("WebCount");
		m_InGameCount = extras.getInt("InGameCount");
		m_IssueDate = extras.getString("IssueDate");
		m_QuestNo = extras.getInt("QuestNo");
		m_CountrySize = extras.getInt("CountrySize");
		m_AcceptedStatus = extras.getInt("AcceptedStatus");

		setContentView(R.layout.activity_daily_tobatsu_sending_troops);

		// Hidden until the ticket is found in the list.
		findViewById(R.id.MainView).setVisibility(View.GONE);

		getServerData();
	}

	/**
	 * Looks the ticket up in both lists of /tobatsu/tobatsulist/ by quest number and issue date.
	 */
	private void getServerData() {
		m_Api.getHttps("/tobatsu/tobatsulist/", false, new ApiRequest.OnApiJsonResult() {
			@Override
			public boolean onResult(int result, JSONObject json) throws JSONException {
				if (result != 0) {
					return true;
				}

				// Cleared before the search so that a ticket from an earlier response cannot
				// survive one in which it is missing.
				m_ToBatsuData = null;
				findTicket(json.optJSONArray("countryTobatsuDataList"));
				// The accepted list is searched after the country list and findTicket keeps the
				// last match, so a ticket present in both ends up as the accepted entry.
				findTicket(json.optJSONArray("acceptedTobatsuDataList"));
				createView();
				return true;
			}
		});
	}

	private void findTicket(JSONArray continents) throws JSONException {
		if (continents == null) {
			return;
		}
		for (int i = 0; i < continents.length(); i++) {
			ContinentData continentData = new ContinentData();
			continentData.setData(continents.getJSONObject(i));
			for (ToBatsuData data : continentData.m_TobatuDataList) {
				// The loop does not stop at a match; a later match overwrites an earlier one. A
				// null m_IssueDate never matches, which leaves m_ToBatsuData null.
				if (data.m_QuestNo == m_QuestNo && m_IssueDate != null && m_IssueDate.equals(data.m_IssueDate)) {
					m_ToBatsuData = data;
				}
			}
		}
	}

	private void createView() {
		((TextView)findViewById(R.id.TextViewWebCount)).setText(getString(R.string.tobatsu_sending_web_count, m_WebCount));
		((TextView)findViewById(R.id.TextViewInGameCount)).setText(getString(R.string.tobatsu_sending_game_count, m_InGameCount));

		Button button = (Button)findViewById(R.id.ButtonSortie);
		// The two counts above are shown whether or not the ticket was found; the fields below are
		// filled only when it was.
		if (m_ToBatsuData != null) {
			((UrlImageView)findViewById(R.id.UrlImageViewContinent)).setUrlImage(m_ToBatsuData.m_ContinentIconUrl);
			((TextView)findViewById(R.id.TextViewMonsterName)).setText(m_ToBatsuData.m_MonsterName);
			((TextView)findViewById(R.id.TextViewArea)).setText(m_ToBatsuData.m_Area);
			((TextView)findViewById(R.id.TextViewPoint)).setText(
					getString(R.string.dailytobatsu008, Util.convertToNumberFormat(m_ToBatsuData.m_Point)));
			((TextView)findViewById(R.id.TextViewCount)).setText(
					getString(R.string.tobatsu_sending_count, m_ToBatsuData.m_Count, m_ToBatsuData.m_TotalCount));
			((TextView)findViewById(R.id.TextViewStatus)).setText(
					(m_AcceptedStatus == 0) ? R.string.tobatsu_sending_idle : R.string.tobatsu_sending_accepted);
			// No sortie left for this ticket
			button.setEnabled(m_ToBatsuData.m_Count > 0);
		} else {
			// The ticket is gone (e.g. a new list was issued)
			((TextView)findViewById(R.id.TextViewMonsterName)).setText(R.string.tobatsu_sending_none);
			button.setEnabled(false);
		}

		findViewById(R.id.MainView).setVisibility(View.VISIBLE);
	}

	/**
	 * Sortie button
	 */
	public void onClickSortie(View view) {
		if (setClicked(true)) {
			return;
		}

		String issueDate = "";
		try {
			// The issue date is percent-encoded for the form body. If encoding throws, issueDate
			// stays "".
			issueDate = URLEncoder.encode(m_IssueDate, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			// UTF-8 is always there
		}

		// The three trailing strings are the form fields questNo, issuedDate and countrySize.
		// m_ToBatsuData is non-null here because the button is enabled only when a ticket was
		// found.
		m_Api.postHttps("/tobatsu/sortie/", false, new ApiRequest.OnApiJsonResult() {
			@Override
			public boolean onResult(int result, JSONObject json) throws JSONException {
				if (result != 0) {
					return true;
				}

				// The dialog shows the crown image and monster name of the ticket. RESULT_OK and
				// finish happen only when its button is pressed, and a failed POST leaves the
				// screen open.
				new TobatsuSuccessDialog(DailyTobatsuSendingTroopsActivity.this,
						m_ToBatsuData.m_CrownUrl, m_ToBatsuData.m_MonsterName,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								setResult(RESULT_OK);
								finish();
							}
						}).show();
				return true;
			}
		}, "questNo=" + m_QuestNo, "issuedDate=" + issueDate, "countrySize=" + m_CountrySize);
	}
}
