/*
 * Shows the list of share members passed in as "happyShareList", one row each with icon, character
 * name and unique number, plus a count line. When the list is empty, the member list is hidden and
 * a fallback text view is shown instead. The OK button closes the screen with RESULT_OK and no
 * data.
 */
package com.valvirio.dqxtools_core.lottery.normal;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.lottery.Lottery;

import java.util.ArrayList;
import java.util.Iterator;

import lib.view.UrlImageView;

import main.Util;

public class LotterySendFriendActivity extends ActivityBase {
	private ArrayList<Lottery.HappyShareMember> m_HappyShareList = null;

	static {
		ActivityBasea.a();
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// 再起動がかかる場合は、ここで終了
		if (RebootCheck()) return;
        setBackEnabled(true);

		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			// The extra is cast straight to the member list type; createView depends on this field
			// being set.
			m_HappyShareList = (ArrayList<Lottery.HappyShareMember>)extras.getSerializable("happyShareList");
		}
		setBackButtonEnabled(false);
		setSlideMenuEnabled(false);
        setContentView(R.layout.activity_lottery_friend);
        // The count shows 0 until createView replaces it with the real size.
        setFriendCount(0);
        createView();
    }
    // テーブルの追加
    @SuppressLint("InflateParams")
    void addTable(ViewGroup viewGroup, Lottery.HappyShareMember happyShare){
    	// Each view lookup is null-checked so a row layout without that view still gets added.
    	View view = this.getLayoutInflater().inflate(R.layout.table_lottery_friend, null);
    	UrlImageView imageView = (UrlImageView)view.findViewById(R.id.urlImageViewFace);
    	if(imageView != null){
			imageView.setUrlImage(happyShare.m_IconUrl);
    	}
    	TextView tvName = (TextView)view.findViewById(R.id.TextViewName);
    	if(tvName != null){
    		tvName.setText(happyShare.m_CharacterName);
    	}
    	TextView tvUniqNo = (TextView)view.findViewById(R.id.TextViewId);
    	if(tvUniqNo != null){
    		tvUniqNo.setText(happyShare.m_SmileUniqueNo);
    	}
    	viewGroup.addView(view);
    }
    // 画面表示の作成
    void createView(){
    	int tableVisibility = ActivityBasea.C;
    	int listSize = m_HappyShareList.size();
    	boolean existHappyShare = (listSize > 0) ? true : false;
    	View tableLayout = findViewById(R.id.LinearLayout1);
    	// Exactly one of the list and the fallback text gets VISIBLE; the other gets
    	// ActivityBasea.C.
    	int flag = (existHappyShare) ? View.VISIBLE : tableVisibility;
    	int flagInv = (existHappyShare == false) ? View.VISIBLE : tableVisibility;
		tableLayout.setVisibility(flag);
		tableLayout = findViewById(R.id.textView2);
		tableLayout.setVisibility(flagInv);
		setFriendCount(listSize);
    	if(existHappyShare){
			ViewGroup viewGroup = (ViewGroup)findViewById(R.id.LinearLayout1);
	    	// Clears old rows so calling createView again does not duplicate members.
	    	viewGroup.removeAllViews();
	    	Iterator<Lottery.HappyShareMember> iterator = m_HappyShareList.iterator();
	    	Lottery.HappyShareMember happyShare = null;
	    	while(iterator.hasNext()){
	    		happyShare = iterator.next();
	    		// テーブルを作成
	    		addTable(viewGroup, happyShare);
	    	}
			// Stripes are applied once all rows exist.
			Util.setStripeBackground(viewGroup);
    	}
    }
    // OKボタンのイベントを処理
    public void onClickOk(View v){
    	// Ignores the tap when setClicked(true) returns true, before any result is set.
    	if(setClicked(true))return;
		Intent data = new Intent();
		setResult(RESULT_OK, data);
		finish();
	}
    // フレンド数をセット
    void setFriendCount(int count){
    	TextView textView = (TextView)findViewById(R.id.textView1);
    	textView.setText(getString(R.string.lottery130, count));
    }
}
