/*
 * Fetches login history entries from the server and lists each entry's device name and login date,
 * or shows a no-list message when there are none. onCreate hides MainView and calls getServerData.
 * Its API callback fills m_LoginHistoryDataList from the JSON reply and then calls createView,
 * which adds one inflated row per entry through addTable and makes MainView visible again. The
 * list is the state shared by the callback and the view builder.
 */
package com.valvirio.dqxtools_core.config;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;

import java.util.ArrayList;

import main.ApiRequest;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginHistoryActivity extends ActivityBase {

	/**
	 * One history row; optString leaves a field as an empty string when its key is missing from
	 * the entry.
	 */
	private static class LoginHistoryData {
		String m_DeviceName;
		String m_Date;
	
		public void setData(JSONObject json) {
			m_DeviceName = json.optString("deviceName");
			m_Date = json.optString("loginDate");
		}
	}
	
	ArrayList<LoginHistoryData> m_LoginHistoryDataList = new ArrayList<LoginHistoryData>();


	private void createView(){
		findViewById(R.id.MainView).setVisibility(View.GONE);

		LinearLayout table = (LinearLayout)findViewById(R.id.LinearLayoutHistoryTable);
		TextView TextViewNoList = (TextView)findViewById(R.id.TextViewNoList);

		if ( m_LoginHistoryDataList.size() > 0){
			table.setVisibility(View.VISIBLE);
			TextViewNoList.setVisibility(View.GONE);
			for(int i=0;i<m_LoginHistoryDataList.size();i++){
				addTable(table,m_LoginHistoryDataList.get(i));
			}
		}else{
			table.setVisibility(View.GONE);
			TextViewNoList.setVisibility(View.VISIBLE);
		}

		Util.setStripeBackground(table, 0, true);

		findViewById(R.id.MainView).setVisibility(View.VISIBLE);
	}
	
	private void getServerData(){
		// Clearing first keeps a repeated fetch from appending the same entries twice.
		m_LoginHistoryDataList.clear();
		
		/*
		 * settingapi	/setting/logindevicehistory/	ログイン履歴一覧取得
		 */
		m_Api.getHttps("/setting/logindevicehistory/", false, new ApiRequest.OnApiJsonResult(){
			@Override
			public boolean onResult(int resultCode, JSONObject json_data)
					throws JSONException {
				// On a non-zero result code createView is not called, so MainView stays hidden.
				// With code 0 and no list array, createView still runs and shows the no-list
				// message.
				if (resultCode == 0)
				{
					JSONArray jsonallcharalist = json_data.optJSONArray("loginDeviceHistoryList");
					if (jsonallcharalist!=null){
						for( int show=0; show < jsonallcharalist.length(); show++ ){
							JSONObject jsonclubdata = jsonallcharalist.getJSONObject(show);
							
							LoginHistoryData data = new LoginHistoryData();
							data.setData(jsonclubdata);

							m_LoginHistoryDataList.add(data);
						}
					}
					createView();
				}
				return true;
			}
		});
	}

	@SuppressWarnings("deprecation")
	protected void addTable(LinearLayout table,LoginHistoryData card){
		LayoutInflater inflater = getLayoutInflater();
		// Inflated with no parent and then added to the table, one view per entry; config042 and
		// config043 are format strings that take the device name and the date.
		View view = inflater.inflate(R.layout.table_login_history, null);

		((TextView)view.findViewById(R.id.TextViewDeviceName)).setText(String.format(getString(R.string.config042),card.m_DeviceName));
		((TextView)view.findViewById(R.id.TextViewDate)).setText(String.format(getString(R.string.config043),card.m_Date));

		table.addView(view);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if( RebootCheck() ){
			return;
		}else{
		
		setSlideMenuEnabled(true);
		setBackEnabled(true);

		openTutorial();
		
		setContentView(R.layout.activity_login_history);
		
		findViewById(R.id.MainView).setVisibility(View.GONE);
	
		getServerData();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	protected void onStart() {
		super.onStart();
		
		if( isRebootCheck() ){
		}
		
	}
	

}
