/*
 * Lets the user pick letter recipients from one of three shared lists held by PostSendActivity
 * (recent history, friends or team), chosen by the "mode" extra, starting from the selection
 * passed in as "sendTo". onCreate reads the extras and sets the limit, then createView sorts the
 * chosen list by character name and adds one checkbox row per entry through addTable. onCheck
 * keeps m_SendToList in step with the checkboxes, and CheckBoxRun locks the unchecked rows once
 * the limit is reached. onClickOk orders the selection by m_SortNo and returns it as the activity
 * result.
 */
package com.valvirio.dqxtools_core.post;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import lib.view.UrlImageView;

import main.Data.ToListData;
import main.GlobalData;
import main.Util;

public class PostSendSelectAddressActivity extends ActivityBase {

	/**
	 * The working selection. It is filled only from the "sendTo" extra, changed by onCheck and
	 * returned by onClickOk.
	 */
	ArrayList<ToListData> m_SendToList;
	String m_Mode = "";
	/**
	 * The maximum number of recipients. onCreate replaces it with 1 for the three "one_" modes.
	 */
	int m_LimitSender = ActivityBasea.G;

	static {
		ActivityBasea.a();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(isRebootCheck()) return;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// リブートチェック
		if(RebootCheck()){
			return;
		}

		// スライドメニューの有効化
		setSlideMenuEnabled(true);
		setBackEnabled(true);

		// Intent引数を受け取る
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			m_Mode = extras.getString("mode");
			m_SendToList = (ArrayList<ToListData>) extras.getSerializable("sendTo");
		}
		// nullエラー対策
		if(m_Mode == null){
			m_Mode = "";
		}
		// 一人にのみ送信可能な設定
		if(m_Mode.equals("one_friend") || m_Mode.equals("one_team") || m_Mode.equals("one_history")){
			m_LimitSender = 1;
		}

		setContentView(R.layout.activity_post_sendto_select);

		// Viewを設定
		createView();
	}

	void createView(){

		List<ToListData> list;
		int size;
		// Any mode other than history or friend, including the empty string, falls through to the
		// team list.
		if(m_Mode.equals("history") || m_Mode.equals("one_history")){
			list = PostSendActivity.m_LatestListData;
			size = list.size();
		} else if(m_Mode.equals("friend") || m_Mode.equals("one_friend")) {
			list = PostSendActivity.m_FriendListData;
			size = list.size();
		} else {
			list = PostSendActivity.m_TeamListData;
			// For the team list, one entry is left out of the count. With 2 entries, size is 1, so
			// no sort happens. With 1 entry, size is 0 and the empty message is shown.
			if(list.size() > 0) size = list.size()-1;
			else size = list.size();
		}

		// Collections.sort reorders the shared static list in place, so PostSendActivity sees the
		// name order too.
		if(size > 1){
			// キャラクター名順にソート
			Collections.sort(list, new Comparator<ToListData>() {
				@Override
				public int compare(ToListData obj1, ToListData obj2) {
					return Util.compareString(obj1.m_CharacterName, obj2.m_CharacterName);
				}
			});
		}
		boolean existMember = (size > 0) ? true : false;

		// 宛名がない場合の表示切替
		findViewById(R.id.TextViewNoFriends).setVisibility((existMember) ? View.GONE : View.VISIBLE);
		findViewById(R.id.LinearLayout1).setVisibility((existMember) ? View.VISIBLE : View.GONE);
		findViewById(R.id.Footer).setVisibility((existMember) ? View.VISIBLE : View.GONE);

		// 宛名リスト
		ViewGroup frame = (ViewGroup) findViewById(R.id.LinearLayout1);
		frame.removeAllViews();

		// 自分のwebPcNoを取得して除外
		String webPcNo = GlobalData.inst().getMyWebPcNo();
		// Rows are matched and skipped by m_WebPcNo, so the user's own character never gets a row.
		for(ToListData data : list){
			if(data.m_WebPcNo.equals(webPcNo)) continue;

			// 宛名を追加
			addTable(frame, data);
		}
		// 背景を設定する
		Util.setStripeBackground(frame, 0, true);

		// タイトル情報を設定
		TextView caption = (TextView)findViewById(R.id.TextViewCaption);
		// Shows the selected count against the limit. onCheck repeats this after every change.
		caption.setText(getString(R.string.post050, m_SendToList.size(), m_LimitSender));

		// モードに応じてタイトルと空表示の文言を設定
		TextView title = (TextView)findViewById(R.id.TextViewTitle);
		if(m_Mode.equals("history") || m_Mode.equals("one_history")){
			title.setText(getString(R.string.post060, GlobalData.inst().getMyCharacterName()));
			((TextView)findViewById(R.id.TextViewNoFriends)).setText(R.string.post061);
		} else if(m_Mode.equals("friend") || m_Mode.equals("one_friend")){
			title.setText(getString(R.string.post055, GlobalData.inst().getMyCharacterName()));
			((TextView)findViewById(R.id.TextViewNoFriends)).setText(R.string.post057);
		} else {
			title.setText(getString(R.string.post056));
			// Team mode picks between two empty messages. A team list with exactly one entry gives
			// post058, and an empty list gives post059.
			if(list.size() > 0){
				((TextView)findViewById(R.id.TextViewNoFriends)).setText(R.string.post058);
			} else {
				((TextView)findViewById(R.id.TextViewNoFriends)).setText(R.string.post059);
			}
		}

		// Applies the limit to the rows just built, so a selection passed in that is already full
		// opens with the other rows locked.
		CheckBoxRun();
	}

	/**
	 * Inflates one recipient row, fills in its text and icon, and tags the checkbox with data so
	 * that onCheck can get the entry back.
	 */
	@SuppressLint("InflateParams") void addTable(ViewGroup frame, ToListData data){

		// Inflateを作成
		LayoutInflater inflater = LayoutInflater.from(this);
		View convertView = inflater.inflate(R.layout.table_sendto_select, null);

		// ゲームアイコン
		UrlImageView iconImage = (UrlImageView)convertView.findViewById(R.id.urlImageView1);
		iconImage.setUrlImage(data.m_IconUrl);

		// キャラクター名の設定
		((TextView)convertView.findViewById(R.id.textView1)).setText(data.m_CharacterName);
		((TextView)convertView.findViewById(R.id.textView2)).setText(getString(R.string.post051, data.m_SmileUniqueNo));
		((TextView)convertView.findViewById(R.id.textView3)).setText(getString(R.string.post052, data.m_Job));
		// A level of 0 is shown with the post054 text instead of the number.
		String lv = (data.m_Lv == 0) ? getString(R.string.post054) : Integer.toString(data.m_Lv);
		((TextView)convertView.findViewById(R.id.textView4)).setText(getString(R.string.post053, lv));

		// 削除ボタンを非表示
		convertView.findViewById(R.id.ImageViewDelete).setVisibility(View.GONE);

		// チェックボックスにデータを紐付け
		convertView.findViewById(R.id.checkBox1).setTag(data);

		// Viewを追加
		frame.addView(convertView);

		// 選択済みの宛名にはチェックを付ける
		for(ToListData data_element : m_SendToList){
			// A row is pre-checked when its m_WebPcNo matches any entry in the incoming selection.
			if(data_element.m_WebPcNo.equals(data.m_WebPcNo)){
				((CheckBox)convertView.findViewById(R.id.checkBox1)).setChecked(true);
			}
		}

		// Rows with m_IsSendValue 1 are disabled as a whole view. CheckBoxRun tests
		// view.isEnabled(), so these rows stay locked in both of its branches.
		if(data.m_IsSendValue == 1){
			convertView.setEnabled(false);
			((CheckBox)convertView.findViewById(R.id.checkBox1)).setVisibility(View.INVISIBLE);
			((CheckBox)convertView.findViewById(R.id.checkBox1)).setEnabled(false);
			((TextView)convertView.findViewById(R.id.TextViewDisable)).setVisibility(View.VISIBLE);
		} else {
			((TextView)convertView.findViewById(R.id.TextViewDisable)).setVisibility(View.GONE);
		}


	}

	public void onCheck(View view){
		ToListData data = (ToListData) view.getTag();
		CheckBox checkBox = (CheckBox)view;
		if(checkBox.isChecked()){
			// A new entry is added only while the selection is below the limit.
			if(m_SendToList.size() < m_LimitSender){
				// 登録
				m_SendToList.add(data);
			}

		} else {
			// 元リストから消す
			for(Iterator<ToListData> ite = m_SendToList.iterator(); ite.hasNext();){
				ToListData data_element = ite.next();
				// Removes only the first entry with the same m_WebPcNo, then stops.
				if(data_element.m_WebPcNo.equals(data.m_WebPcNo)){
					ite.remove();
					break;
				}
			}
		}
		// 表記更新
		TextView caption = (TextView)findViewById(R.id.TextViewCaption);
		caption.setText(getString(R.string.post050, m_SendToList.size(), m_LimitSender));

		// ユーザー人数が一定を超えると選択できなくする
		CheckBoxRun();
	}


	/**
	 * Recomputes every row's checkbox state from the selection size. This is why onCheck calls it
	 * after each change and createView calls it once after the rows are built.
	 */
	public void CheckBoxRun(){
		final int txColor = getResources().getColor(R.color.font_main_enable);
		final int txDisableColor = getResources().getColor(R.color.font_main_disable);
		ViewGroup frame = (ViewGroup)findViewById(R.id.LinearLayout1);
		int count = frame.getChildCount();
		if(m_SendToList.size() >= m_LimitSender){
			for(int loop=0; loop<count; loop++){
				View view = frame.getChildAt(loop);
				// At the limit, every enabled row that is not checked gets a grey name and a
				// hidden, disabled checkbox. With a limit of 1, checking one row hides all other
				// boxes, and unchecking it restores them in the else branch.
				if(!((CheckBox)view.findViewById(R.id.checkBox1)).isChecked() && view.isEnabled()){
					((TextView)view.findViewById(R.id.textView1)).setTextColor(txDisableColor);
					((CheckBox)view.findViewById(R.id.checkBox1)).setEnabled(false);
					((CheckBox)view.findViewById(R.id.checkBox1)).setVisibility(View.GONE);
				}
			}
		} else {
			for(int loop=0; loop<count; loop++){
				View view = frame.getChildAt(loop);
				if(view.isEnabled()){
					((TextView)view.findViewById(R.id.textView1)).setTextColor(txColor);
					((CheckBox)view.findViewById(R.id.checkBox1)).setEnabled(true);
					((CheckBox)view.findViewById(R.id.checkBox1)).setVisibility(View.VISIBLE);
				}
			}
		}
	}

	public void onClickOk(View view){
		// ボタンの起動チェック
		if(setClicked(true)) return;

		// 元リストから並び順を取得する
		for(ToListData data_0 : PostSendActivity.m_TeamListData){
			for(ToListData data_1 : m_SendToList){
				if(data_1.m_WebPcNo.equals(data_0.m_WebPcNo)){
					data_1.m_SortNo = data_0.m_SortNo;
					break;
				}
			}
		}
		for(ToListData data_0 : PostSendActivity.m_FriendListData){
			for(ToListData data_1 : m_SendToList){
				if(data_1.m_WebPcNo.equals(data_0.m_WebPcNo)){
					data_1.m_SortNo = data_0.m_SortNo;
					break;
				}
			}
		}

		Collections.sort(m_SendToList, new Comparator<ToListData>() {
			@Override
			public int compare(ToListData obj1, ToListData obj2) {
				// Sorts in ascending m_SortNo order.
				return obj1.m_SortNo - obj2.m_SortNo;
			}
		});

		// 選択した宛名を返す
		Intent intent = new Intent();
		// Returned under the same "sendTo" key that onCreate reads.
		intent.putExtra("sendTo", m_SendToList);
		// リザルトを設定
        setResult(Activity.RESULT_OK, intent);

		// アクティビティ終了
		finish();
	}

}
