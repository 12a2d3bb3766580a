/*
 * Lists the names of the items passed in by the caller and returns the one tapped. onCreate reads
 * a title string ("type") and the item list from the intent extras. createView shows the title and
 * one tagged row per item. onClickSelect sends back the same type together with the tapped item
 * under RESULT_OK, then finishes.
 */
package com.valvirio.dqxtools_core.mercenary;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;

import java.util.ArrayList;

import main.Util;

// 一覧から項目を選ぶ画面

public class MercenarySelectActivity extends ActivityBase {

	/**
	 * Stays null if the intent carries no extras, and createView iterates it directly.
	 */
	private ArrayList<MercenaryActivity.SelectItem> m_SelectList = null;	// データ受け取り
	/**
	 * Shown as the title and echoed back unchanged in the result under "type".
	 */
	private String m_Type = "";
	
	static { ActivityBasea.a(); }
	
	//=============================================================================================
	// テーブルを作成、追加する
	protected void addTable(ViewGroup group, final  MercenaryActivity.SelectItem data){
		final View view = LayoutInflater.from(this).inflate(R.layout.table_mercenary_select,null);
		// onClickSelect casts the clicked view's tag back to this item.
		view.setTag(data);	
		((TextView)view.findViewById(R.id.TextView1)).setText(data.m_Name);
		group.addView(view);
	}
	
		
	//=============================================================================================
	// 画面作成
	protected void createView(){
		setBackEnabled(true);
		updateHeader();

		((TextView)findViewById(R.id.TextViewTitle)).setText(m_Type);
		
		final TableLayout table = (TableLayout)findViewById(R.id.TableLayoutSelect);
		// Clearing first keeps a repeated createView from duplicating rows.
		table.removeAllViews();
		for(MercenaryActivity.SelectItem data: m_SelectList){
			addTable(table, data);
		}
		Util.setStripeBackground(table);
	}
	
	
	//=============================================================================================
	// 項目を選ぶ
	public void onClickSelect(View v){
		final MercenaryActivity.SelectItem data = (MercenaryActivity.SelectItem)v.getTag();
		
		final Intent intent = new Intent();
		intent.putExtra("type",m_Type);
		intent.putExtra("item",data);
		// A tap returns at once with no confirmation, whereas a back press leaves the default
		// RESULT_CANCELED.
		setResult(RESULT_OK, intent );	// 選択した項目を、起動したアクティビティーに返す
		finish();
	}
	
	
	//=============================================================================================
	// OnCreate
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(!RebootCheck()){
			// インテントのデータ取得
			final Bundle bundle = getIntent().getExtras();
			// Without extras, m_Type stays an empty string and m_SelectList stays null.
			if( null != bundle){
				m_Type = bundle.getString("type");
				m_SelectList = (ArrayList<MercenaryActivity.SelectItem>)bundle.getSerializable("list");
			}
			
			setContentView(R.layout.activity_mercenary_select);

			createView();
		}
	}

}
