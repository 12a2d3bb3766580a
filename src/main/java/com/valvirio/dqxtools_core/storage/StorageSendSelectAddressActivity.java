/*
 * Shows a screen for picking who to send to, either friends or team members depending on the
 * "mode" extra, and returns the chosen character to the caller. onCreate hides the main view and
 * starts the API request; onResult parses the reply into a list and setView fills the screen.
 * Tapping a row asks for confirmation in a dialog. On confirm, the pick is recorded in the saved
 * send-to history and the activity finishes with RESULT_OK, carrying the "webPcNo" and
 * "characterName" extras.
 */
package com.valvirio.dqxtools_core.storage;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;

import java.util.ArrayList;
import java.util.List;

import lib.view.UrlImageView;

import main.ApiRequest;
import main.Data;
import main.GlobalData;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StorageSendSelectAddressActivity extends ActivityBase implements ApiRequest.OnApiJsonResult {

	/**
	 * Holds "friend" for friend recipients; any other value, including empty, means team
	 * recipients.
	 */
	private String m_Mode = "";		//画面の表示モード
	static { ActivityBasea.a(); }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if( RebootCheck() ) return;
		setSlideMenuEnabled(true);

		//引数の取得
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			m_Mode = extras.getString("mode");
		}
		// getString yields null when the key is absent, and the later equals calls on m_Mode would
		// then throw.
		if (m_Mode == null) {
			m_Mode = "";
		}
		
		setContentView(R.layout.activity_storage_sendto_select);
		// Stays hidden until a successful API result reaches setView, so a failed request leaves
		// the screen content invisible.
		findViewById(R.id.MainView).setVisibility(View.GONE);
		
		//宛先情報取得
		getListData();
	}
	@Override
	protected void onStart() {
		super.onStart();
		if( isRebootCheck() ) return;		
	}

	/**
	 * 宛先データの取得
	 */
	void getListData() {
		String url;
		if (m_Mode.equals("friend")) {
			//フレンド宛先
			url = "/postoffice/tolist/";
		} else {
			//チーム宛先
			url = "/postoffice/tolistteam/";
		}
		// The reply arrives through onResult, since this activity is passed as the callback.
		m_Api.getHttps(url,false,this);		
	}
	
	//APIからの戻り値
	@Override
	public boolean onResult(int resultCode, JSONObject result) {
		setBackEnabled(true);

		try {
			// Any non-zero code is ignored, and the main view stays hidden.
			if( resultCode == 0 ) {
				List<Data.ToListData> list = new ArrayList<Data.ToListData>();
				int sendno = 0;
				if (m_Mode.equals("friend")) {
					//フレンド宛先
					addSendToList(list, result);
					sendno = list.size();
				} else {
					//チーム宛先　件数から1件分を差し引く
					addSendToList(list, result);
					sendno = list.size();
					// For teams, one entry is not counted, so a team list holding a single entry
					// gives sendno 0 and shows the "no recipients" message.
					if( sendno > 0 )  --sendno;
				}
				setView(list, sendno);
			}
		} catch( Exception e ) {
			// JSON errors are only printed, and true is still returned.
			e.printStackTrace();
		}
		
		return true;
	}

	/**
	 * APIから取得した宛先をリストに追加
	 * 
	 * @param list
	 * @param result
	 * @throws JSONException
	 */
	void addSendToList(List<Data.ToListData> list, JSONObject result) throws JSONException {
		// The list is cleared first, so the result holds only this reply's entries.
		list.clear();
		//検索結果追加
		if (result.has("toListValueList")) {
			JSONArray array = result.getJSONArray("toListValueList");
			
			for (int i=0; i<array.length(); i++) {
				JSONObject parts = array.getJSONObject(i);
				Data.ToListData data = new Data.ToListData();
				data.m_CharacterName = parts.optString("characterName");
				data.m_IconUrl = parts.optString("iconUrl");
				data.m_IsSendValue = parts.optInt("isSendValue");
				data.m_Job = parts.optString("job");
				data.m_JobId = parts.optInt("jobId");
				data.m_Lv = parts.optInt("lv");
				data.m_SmileUniqueNo = parts.optString("smileUniqueNo");
				data.m_WebPcNo = parts.optString("webPcNo");
				// The index records the order in which the API returned the entries.
				data.m_SortNo = i;		//APIの結果の並び順を保持する
				//リストに追加
				list.add(data);
			}
		}
	}
	
	/**
	 * テーブル１つ分の追加
	 * 
	 * @param layout
	 * @param data
	 */
	@SuppressLint("InflateParams")
	void addTable(ViewGroup layout, Data.ToListData data) {
		//テーブルレイアウト読み込み
		View view = LayoutInflater.from(this).inflate(R.layout.table_storage_sendto_select, null);
		//宛先データの保存
		view.setTag(data);
		//画像
		UrlImageView imageView = (UrlImageView)view.findViewById(R.id.urlImageView1);
		// The row's tag holds the entry, which onClickSelect reads back to know which character
		// was picked.
		imageView.setUrlImage(data.m_IconUrl);
		//名前
		((TextView)view.findViewById(R.id.textView1)).setText(data.m_CharacterName);
		//ID
		((TextView)view.findViewById(R.id.textView2)).setText( getString(R.string.post051, data.m_SmileUniqueNo) );
		//職業
		((TextView)view.findViewById(R.id.textView3)).setText( getString(R.string.post052, data.m_Job) );
		//Lv
		String levellabel;
		// A level of 0 shows the post054 text in place of a number.
		if (data.m_Lv == 0) {
			levellabel = getString(R.string.post054);		//Lvが0の場合
		} else {
			levellabel = Integer.toString(data.m_Lv);
		}
		((TextView)view.findViewById(R.id.textView4)).setText( getString(R.string.post053, levellabel) );
		
		layout.addView(view);

		//すでに送付済みのキャラクターは無効化
		if (data.m_IsSendValue == 1) {
			// Rows already sent to (isSendValue 1) are disabled and show the textView5 label.
			view.setEnabled(false);
			((TextView)view.findViewById(R.id.textView5)).setVisibility(View.VISIBLE);
		} else {
			((TextView)view.findViewById(R.id.textView5)).setVisibility(View.GONE);
		}
	}
	
	/**
	 * 画面の表示
	 */
	void setView(List<Data.ToListData> list, int sendno) {
		// sendno is what decides this, not the list size, so for teams a single entry still counts
		// as empty.
		boolean friendsExist = (sendno > 0);
		
		//画面内容を表示する
		findViewById(R.id.MainView).setVisibility(View.VISIBLE);
		//フレンドの有無（非表示側の値は ActivityBasea.C を使う）
		findViewById(R.id.TextViewNoFriends).setVisibility(friendsExist ? ActivityBasea.C:View.VISIBLE);
		findViewById(R.id.LinearLayoutFriends).setVisibility(friendsExist ? View.VISIBLE:ActivityBasea.C);
		//タイトル
		TextView textViewTitle = (TextView)findViewById(R.id.TextViewTitle);
		if (m_Mode.equals("friend")) {
			//フレンド宛先
			textViewTitle.setText(getString(R.string.storage055, GlobalData.inst().getMyCharacterName()));
		} else {
			//チーム宛先
			textViewTitle.setText(getString(R.string.storage056));
		}

		//宛先一覧を表示する
		if( friendsExist ) {
			//宛先一覧を取得
			ViewGroup layoutFriends = (ViewGroup)findViewById(R.id.LinearLayoutFriends);
			// The container is cleared before rows are added, so a repeated call does not
			// duplicate rows.
			layoutFriends.removeAllViews();
			String myId = GlobalData.inst().getMyWebPcNo();
			//表示する
			for( Data.ToListData data : list ) {
				//自分自身は表示しない
				if (data.m_WebPcNo.equals(myId)) continue;
				addTable( layoutFriends, data );
			}
			//縞々にする
			Util.setStripeBackground(layoutFriends);
		} else {
			//宛先がない場合の表示
			if (m_Mode.equals("friend")) {
				//フレンド宛先
				((TextView)findViewById(R.id.TextViewNoFriends)).setText(R.string.storage057);
			} else {
				// For teams, with sendno 0: one entry gives storage058 and none gives storage059.
				if (list.size() > 0) {
					//宛先データはあるが送付できる相手がいない
					((TextView)findViewById(R.id.TextViewNoFriends)).setText(R.string.storage058);
				} else {
					//宛先データがない
					((TextView)findViewById(R.id.TextViewNoFriends)).setText(R.string.storage059);
				}
			}
		}
		
	}
	
	//検索結果が選択された
	public void onClickSelect(final View view) {
		// Returns early when setClicked reports true, before any dialog is built.
		if( setClicked(true) ) return;
		final Data.ToListData data = (Data.ToListData)view.getTag();
		
		String message = getString(R.string.storage060, data.m_CharacterName);
		RoxanneDialog.Builder dialog = new RoxanneDialog.Builder(this);
		dialog.setMessage(message);
		dialog.setPositiveButton(R.string.storage061, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//送付相手の履歴に追加
				addSendToHistory(data);

				//相手のWebPCNOを返す
				Intent intent = new Intent();
				intent.putExtra("webPcNo", data.m_WebPcNo);
				intent.putExtra("characterName", data.m_CharacterName);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		// Cancel has no listener, so it only closes the dialog and leaves the activity open.
		dialog.setNegativeButton(R.string.dialog_cancel, null);
		dialog.show();
	}
	//履歴へ追加
	protected void addSendToHistory(Data.ToListData data) {
		Data.SaveData savedata = GlobalData.inst().m_NowSaveData;
		if( savedata != null ) {
			if( savedata.m_SendToList != null ) {
				//最大3件のアイテム保持
				for( Data.SaveData.SendToData data1 : savedata.m_SendToList ) {
					if( data1.m_WebPcNo.equals( data.m_WebPcNo ) ) {
						// The break right after the removal ends the loop before the changed list
						// is iterated again.
						savedata.m_SendToList.remove(data1);
						break;
					};
				}
				if( savedata.m_SendToList.size() >= 3 ) {
					// Index 0 is the oldest entry, because new entries are always appended.
					savedata.m_SendToList.remove(0);
				}
			} else {
				savedata.m_SendToList = new ArrayList<Data.SaveData.SendToData>();
			}
			//追加
			Data.SaveData.SendToData data1 = new Data.SaveData.SendToData();
			data1.m_CharacterName = data.m_CharacterName;
			data1.m_IconUrl = data.m_IconUrl;
			data1.m_SmileUniqueNo = data.m_SmileUniqueNo;
			data1.m_WebPcNo = data.m_WebPcNo;
			savedata.m_SendToList.add(data1);
			
			// Stores the updated history right away.
			GlobalData.inst().saveData(this, null);
		}
	}
	
}
