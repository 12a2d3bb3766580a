/*
 * Shows the outcome of claiming lottery prizes, in a section for kept-back items and a section for
 * sent items, both tied to the prize storage. onCreate reads the two lists and the storage from
 * the extras and hides MainView; createView then fills the sections and reveals it. OK closes with
 * RESULT_OK, or, when kept items exist, first opens Lottery10ConciergeActivity and later passes
 * its result code back.
 */
package com.valvirio.dqxtools_core.lottery.normal10;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.lottery.Lottery;

import java.util.ArrayList;

import lib.view.UrlImageView;

import main.Data;
import main.Util;

/**
 * フクビキの景品受け取り結果画面
 *
 */
public class Lottery10GetPrizeResultActivity extends ActivityBase{
	/**
	 * Request code matched in onActivityResult to recognise the return from the concierge screen.
	 */
	private static final int REQUEST_CODE_CONCIERGE = 1;
	
	private Data.StorageData m_PrizeStorageData = null;
	/**
	 * createView and onClickOk both call size() on the two lists, so the extras must supply them.
	 */
	private ArrayList<Lottery.GiftItemData> m_KeepItemList = null;
	private ArrayList<Lottery.GiftItemData> m_SendItemList = null;
	
	//--------------------------------------
	//結果テーブル追加
	//--------------------------------------
	@SuppressLint("InflateParams")
	private void addTable(ViewGroup vg, Lottery.GiftItemData giftItem){
		View col = getLayoutInflater().inflate(R.layout.table_lottery10_prize, null);
		//テーブルにセットする情報を取得
		UrlImageView uiv = (UrlImageView)col.findViewById(R.id.UrlImageView);
		uiv.setUrlImage(giftItem.m_IconUrl);
		//景品名
		String prizeName = giftItem.m_ItemName + "　" + giftItem.m_StackCount + getString(R.string.unit_item);
		TextView tvPrizeName = (TextView)col.findViewById(R.id.TextViewPrizeName);
		tvPrizeName.setText(prizeName);
		vg.addView(col);
	}
	
	//--------------------------------------
	//結果の表示
	//--------------------------------------
	private void createView(){
		final int gone = View.GONE;
		//タイトル部表示
		View vMain = findViewById(R.id.MainView);
		// MainView is revealed only after onCreate hid it, so the user never sees an empty layout.
		vMain.setVisibility(View.VISIBLE);
		//おあずけ品があるか
		if(m_KeepItemList.size() > 0){
			findViewById(R.id.LinearLayoutKeep).setVisibility(View.VISIBLE);
			//倉庫名
			TextView tvDescKeep = (TextView)findViewById(R.id.TextViewDescKeep);
			tvDescKeep.setText(getString(R.string.lottery221, m_PrizeStorageData.m_StorageName));
			//テーブル部を作成
			ViewGroup vgKeep = (ViewGroup)findViewById(R.id.TableLayoutKeep);
			// Cleared before filling, so calling createView again does not duplicate rows.
			vgKeep.removeAllViews();
			//テーブルにセット
			for(Lottery.GiftItemData giftItem : m_KeepItemList){
				addTable(vgKeep, giftItem);
			}
			Util.setStripeBackground(vgKeep);
		}else{
			// An empty section is GONE and takes no space.
			findViewById(R.id.LinearLayoutKeep).setVisibility(gone);
		}
		//送付品があるか
		if(m_SendItemList.size() > 0){
			findViewById(R.id.LinearLayoutSend).setVisibility(View.VISIBLE);
			//倉庫名
			TextView tvDescSend= (TextView)findViewById(R.id.TextViewDescSend);
			tvDescSend.setText(getString(R.string.lottery223, m_PrizeStorageData.m_StorageName));
			//テーブル部を作成
			ViewGroup vgSend = (ViewGroup)findViewById(R.id.TableLayoutSend);
			vgSend.removeAllViews();
			//テーブルにセット
			for(Lottery.GiftItemData giftItem : m_SendItemList){
				addTable(vgSend, giftItem);
			}
			Util.setStripeBackground(vgSend);
		}else{
			findViewById(R.id.LinearLayoutSend).setVisibility(gone);
		}

	
	}
	//--------------------------------------
	//overrides
	//--------------------------------------
	//再生成処理
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//サスペンドからの復帰時、アプリ再起動
		if(RebootCheck() == true) return;
		setBackButtonEnabled(false);
		//画面作成
		setContentView(R.layout.activity_lottery10_get_prize_result);
		// Kept hidden until createView has filled in the results.
		findViewById(R.id.MainView).setVisibility(View.INVISIBLE);
		//Intentからデータ取得
		Bundle extra = getIntent().getExtras();
		if(extra != null){
			m_KeepItemList = (ArrayList<Lottery.GiftItemData>)extra.getSerializable("keepItemList");
			m_SendItemList = (ArrayList<Lottery.GiftItemData>)extra.getSerializable("sendItemList");
			m_PrizeStorageData = (Data.StorageData)extra.getSerializable("prizeStorage");
		}
		//結果の表示
		createView();
	}

	//処理結果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
			//おあずけ品申請の結果
			case REQUEST_CODE_CONCIERGE:
				// 戻って来たらそのままフクビキ結果
				setResult(resultCode, new Intent());
				this.finish();
				break;
		}
	}

	//OKボタンが押された
	public void onClickOk(View v){
		if(setClicked(true) == true) return ;
		//おあずけ品がある場合、コンシェルジュ申請画面へ
		if(m_KeepItemList.size() > 0){
			startActivityForResult(new Intent(this, Lottery10ConciergeActivity.class), REQUEST_CODE_CONCIERGE);
		}
		else{
			setResult(RESULT_OK, new Intent());
			this.finish();
		}
	}
}
