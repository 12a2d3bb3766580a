/*
 * Fetches the fukubiki quest list from the server and shows each quest as an inflated table row.
 * Both onCreate and pull-to-refresh call getMachikadoData. On success it empties
 * m_FukubikiQuestList, setFukubikiData appends the parsed quests, and createView rebuilds the
 * layout from that list. On result 23002, dismissing the error dialog starts the request again.
 */
package com.valvirio.dqxtools_core.boardinfo;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.ErrorDialog;

import java.util.ArrayList;

import main.ApiRequest;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailyMachikadoActivity extends ActivityBase {
	/**
	 * Every field is read with optString, so a missing key gives an empty string rather than an
	 * exception.
	 */
	private class FukubikiQuest {
		public String m_Title;
		public String m_Npc;
		public String m_TypeName;
		public String m_Type;
		public String m_Value;

		public void setData(JSONObject questValue) {
			m_Title = questValue.optString("title");
			m_Npc = questValue.optString("npc");
			m_TypeName = questValue.optString("typeName");
			m_Type = questValue.optString("type");
			m_Value = questValue.optString("value");
		}
	}

	ArrayList<FukubikiQuest> m_FukubikiQuestList = new ArrayList<FukubikiQuest>();

	static {
		ActivityBasea.a();
	}

	protected void addFukubikiQuestTable(LinearLayout layout,
			FukubikiQuest fukubikiQuest) {
		LayoutInflater inflater = getLayoutInflater();
		View child = inflater.inflate(R.layout.table_quest_info, null);

		TextView TextViewAreaName;
		TextViewAreaName = (TextView) child
				.findViewById(R.id.TextViewAreaName);
		TextViewAreaName.setText(fukubikiQuest.m_Title);

		// Each of the four text views drops to size 13 when Util.isStandardDisplay reports true;
		// otherwise it keeps the layout's size.
		if (Util.isStandardDisplay(getWindowManager())) {
			TextViewAreaName.setTextSize(13);
		}

		TextView TextViewNpcName;
		TextViewNpcName = (TextView) child
				.findViewById(R.id.TextViewNpcName);
		TextViewNpcName.setText(String.format(getString(R.string.machikado010), fukubikiQuest.m_Npc));

		if (Util.isStandardDisplay(getWindowManager())) {
			TextViewNpcName.setTextSize(13);
		}

		TextView TextViewJob;
		TextViewJob = (TextView) child.findViewById(R.id.TextViewJob);
		TextViewJob.setText(String.format(getString(R.string.machikado004), fukubikiQuest.m_TypeName,
				fukubikiQuest.m_Type));

		if (Util.isStandardDisplay(getWindowManager())) {
			TextViewJob.setTextSize(13);
		}

		TextView TextViewValue;
		TextViewValue = (TextView) child.findViewById(R.id.TextViewValue);
		
		if (Util.isStandardDisplay(getWindowManager())) {
			TextViewValue.setTextSize(13);
		}
		
		// A JSON null read through optString arrives as text ending in "null", so such values show
		// a single space instead of formatted text.
		if (fukubikiQuest.m_Value.endsWith("null") == true)
		{
			TextViewValue.setText(" ");
		}
		else
		{
			TextViewValue.setText(String.format(getString(R.string.machikado005), fukubikiQuest.m_Value));
		}

		layout.addView(child);
	}

	void createView() {
		final int VISIBILITY = ActivityBasea.C;
		LinearLayout LinearLayoutQuestInfo;
		LinearLayoutQuestInfo = (LinearLayout) findViewById(R.id.LinearLayoutQuestInfo);

		LinearLayoutQuestInfo.setVisibility(VISIBILITY);
		// Old rows are cleared first, so a refresh replaces the table instead of appending
		// duplicates.
		LinearLayoutQuestInfo.removeAllViews();

		if (m_FukubikiQuestList.size() > 0) {
			for (int i = 0; i < m_FukubikiQuestList.size(); ++i) {
				addFukubikiQuestTable(LinearLayoutQuestInfo,
						m_FukubikiQuestList.get(i));
			}

			// Stripes are applied only after all rows have been added, so each row gets its
			// alternating background.
			Util.setStripeBackground(LinearLayoutQuestInfo);

			LinearLayoutQuestInfo.setVisibility(View.VISIBLE);
		} else {
			LinearLayoutQuestInfo.setVisibility(VISIBILITY);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// スーパークラスの呼び出し
		super.onCreate(savedInstanceState);
		
		// 再起動チェック
		if (RebootCheck() == true)
			return;
		
		setSlideMenuEnabled(true);
		setBackEnabled(true);

		setContentView(R.layout.activity_daily_machikado);

		// まずは非表示にするControl群
		findViewById(R.id.LinearLayoutQuestInfo).setVisibility(View.GONE);

		getMachikadoData();
	}

	@Override
	protected void onPullToRefresh() {
		super.onPullToRefresh();
		getMachikadoData();
	}

	public void getMachikadoData() {
		String path = "/machikadobbs/fukubiki/";
		m_Api.getHttps(path, false, new ApiRequest.OnApiJsonResult() {
			@Override
			public boolean onResult(int resultCode, JSONObject json)
					throws JSONException {
				switch(resultCode)
				{
				case 0:
					// The list is cleared before parsing, so each successful refresh replaces the
					// previous quests.
					m_FukubikiQuestList.clear();
					setFukubikiData(json);
					createView();
					break;

				case 23002://大当たりデータなし
					ErrorDialog.setListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// 再取得する
							getMachikadoData();
						}
					});
					break;
				default:
					break;
				}

				return true;
			}
		});
	}

	public void setFukubikiData(JSONObject json) {
		// A parse error stops the loop, and quests added before it stay in the list.
		try {
			JSONArray fukubikiQuestValueList = json
					.getJSONArray("fukubikiQuestValueList");
			for (int i = 0; i < fukubikiQuestValueList.length(); ++i) {
				JSONObject questValue = fukubikiQuestValueList.getJSONObject(i);
				FukubikiQuest data = new FukubikiQuest();
				data.setData(questValue);
				m_FukubikiQuestList.add(data);
			}
		} catch (Exception e) {
			return;
		}
	}
}
