/*
 * Lets the user pick one part of a bazaar search filter (large or small category, item name, job,
 * quality, difficulty range, renkin effect or renkin count) and returns the updated
 * Data.BazaarSelectData to the caller. onCreate reads the "type" extra and installs one SelectBase
 * subclass in m_SelectClass. List types backed by JSON ask m_Api for data and build their rows in
 * onResult; fixed lists build their rows at once. Row taps reach onClickSelect, which hands off to
 * the current handler. The handler either finishes with RESULT_OK and a "select" extra, or opens
 * another instance of this activity for the next level and passes that child's result back up
 * through onActivityResult. The item-name list also shares job and level narrowing state with the
 * two narrowing dialogs.
 */
package com.valvirio.dqxtools_core.bazaar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.NarrowingRadioGroupDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import lib.view.FlowerButtonWithTriangle;

import main.ApiRequest;
import main.Data;
import main.GlobalData;
import main.SysData;
import main.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class BazaarSelectActivity extends ActivityBase {
	
	static {		
	       // Runs once when the class is loaded, before any instance is created.
	       ActivityBasea.a( );
	   	}

	/**
	 * Request codes given to startActivityForResult; onActivityResult uses them to decide whether
	 * to only store the returned selection or to pass it further up and close.
	 */
	private static final int REQUEST_CODE_SMALLCATEGORY	= 1;
	private static final int REQUEST_CODE_ITEM			= 2;
	private static final int REQUEST_CODE_NARROWING		= 3;		//!< 絞込み
	
	/**
	 * Copied from the "mode" extra in onCreate; setCaption uses it, and it is passed on to each
	 * child screen and into most result intents.
	 */
	private String m_Mode="";
	
	
	/**
	 * Handler for the current list type, chosen once in onCreate; the activity's click callbacks
	 * and the API callbacks go to it. It stays null if onCreate returns early or the type extra
	 * matches none of the known values.
	 */
	SelectBase m_SelectClass=null;
	
	/**
	 * Selection being built: received from the caller in onCreate, changed by the active handler
	 * and sent back whole as the "select" extra.
	 */
	Data.BazaarSelectData m_Select=null;
	
	
    /**
     * Writes GlobalData's m_MenuMode, the caption style and the header gem visibility: 1, premium
     * style and gem shown for the purchase, sell and "premium" modes; 0, normal style and no gem
     * for "bazaar_search" and "basic". "premium" and "basic" keep the existing caption text, and
     * any other mode changes nothing. mode must not be null, because equals is called on it.
     */
    private void setCaption(String mode){
		if (mode.equals("bazaar_purchase")){
    		Util.setText(this, R.id.TextViewCaption, R.string.menu081);
    		GlobalData.inst().m_MenuMode = 1;
    		Util.setStyle(this, R.id.TextViewCaption, R.style.CaptionPremium);
    		setDispHeaderGem(true);
    	}else if(mode.equals("bazaar_sell")){
			Util.setText(this, R.id.TextViewCaption, R.string.menu082);
    		GlobalData.inst().m_MenuMode = 1;
    		Util.setStyle(this, R.id.TextViewCaption, R.style.CaptionPremium);
    		setDispHeaderGem(true);
		}else if (mode.equals("bazaar_search")){
			Util.setText(this, R.id.TextViewCaption, R.string.menu030);
			GlobalData.inst().m_MenuMode = 0;
    		Util.setStyle(this, R.id.TextViewCaption, R.style.CaptionNormal);
    		setDispHeaderGem(false);
		}else if(mode.equals("premium")){
    		GlobalData.inst().m_MenuMode = 1;
    		Util.setStyle(this, R.id.TextViewCaption, R.style.CaptionPremium);
    		setDispHeaderGem(true);
    	}else if (mode.equals("basic")){
    		GlobalData.inst().m_MenuMode = 0;
    		Util.setStyle(this, R.id.TextViewCaption, R.style.CaptionNormal);
    		setDispHeaderGem(false);
		}
    }
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled child leaves this screen open and m_Select unchanged.
		if (resultCode == RESULT_OK)
		{
			// With RESULT_OK the child always sets a data intent carrying "select", so data is
			// expected to be non-null here.
			Bundle bundle = data.getExtras();
			
			switch(requestCode)
			{
				// A narrowing result only replaces the local selection, and the screen stays open.
				case REQUEST_CODE_NARROWING:
					m_Select = (Data.BazaarSelectData) bundle.getSerializable("select");
				break;
				
				// A child category or item screen has completed the choice. This level copies the
				// child's selection to its own caller and closes too, so a chain of screens
				// unwinds one level at a time. Only "select" is passed on here, not "mode".
				case REQUEST_CODE_SMALLCATEGORY:
				case REQUEST_CODE_ITEM:
					{
						m_Select = (Data.BazaarSelectData) bundle.getSerializable("select");
						
						Intent backdata = new Intent();
				        backdata.putExtra("select",m_Select);
				        setResult(RESULT_OK,backdata);
				        
				        finish();
					}
					break;
				default:
					break;
			}
		}
	}
	

	
	
    /**
     * Top-level category list loaded from the largecategory endpoint. Each row carries its JSON
     * object as the view tag, so onClickSelect can read the ids back.
     */
    public class LargeCategoryClass extends SelectBase
    {
    	void setMenu(JSONObject obj){
    		TableLayout table;
    		table = (TableLayout) findViewById(R.id.TableLayout1);

    		// レイアウトの設定
    		View layout;
    		layout = getLayoutInflater().inflate(R.layout.table_bazaar_txtxtx, null);

    		// 大カテゴリ情報を埋め込む
    		layout.setTag(obj);

    		((TextView)layout.findViewById(R.id.textView1)).setText(obj.optString("largeCategoryName"));
    		((TextView)layout.findViewById(R.id.textView2)).setText(obj.optInt("entryCount") + "品");
    		
    		// カスタムボタン画像を消しておく
    		layout.findViewById(R.id.ImageArrow).setVisibility(View.INVISIBLE);
    		
    		// A missing entryCount reads as 0, so such rows are greyed and disabled like empty
    		// ones. The arrow is shown only on enabled rows that have sub-categories.
    		if(obj.optInt("entryCount") <= 0){
    			Util.setDisableFontColor((TextView)layout.findViewById(R.id.textView1));
    			Util.setDisableFontColor((TextView)layout.findViewById(R.id.textView2));
    			layout.setEnabled(false);
    		}
    		else if(obj.optBoolean("isSmallCategory")){
    			// 「>」ボタンを配置する
    			layout.findViewById(R.id.ImageArrow).setVisibility(View.VISIBLE);
    		}
    		
    		

    		table.addView(layout);
    	}
        /**
         * Rebuilds the table from "largeCategoryValueList"; a response without that key gives an
         * empty table. getJSONArray and getJSONObject throw on wrong types, and onResult catches
         * and prints that.
         */
        void setView(JSONObject json) throws Exception{

    		// メイン画面のコンテナすべてを削除
    		TableLayout table;
    		table = (TableLayout) findViewById(R.id.TableLayout1);
    		table.removeAllViews();

    		
    		if( json.has("largeCategoryValueList")){
        		
        		// アイテムリストを取得
        		JSONArray itemlist = json.getJSONArray("largeCategoryValueList");
        		
        		for (int i = 0; i < itemlist.length(); i++) {
        			JSONObject obj = itemlist.getJSONObject(i);		//!< 取得したアイテム一覧
        			
        			
        			setMenu(obj);
        		}
        	}

			Util.setStripeBackground((TableLayout) findViewById(R.id.TableLayout1));
    	}
    	
		/**
		 * Ignores the result code and renders whatever JSON arrived. Back is re-enabled before
		 * rendering, so the user can leave even if setView throws.
		 */
		@Override
		public boolean onResult(int code,JSONObject json) {
			
			setBackEnabled(true);
			
			try{
				setView(json);
	    	} catch (Exception e) {
					e.printStackTrace();
			}
			
			return true;
		}
		
		@Override
		public void onClickSelect(View view) {
			JSONObject obj = (JSONObject) view.getTag();
			
			// largeCategoryName is passed for both name arguments, and the ids, detailMode and
			// maxStackCount come from the row. Example: a row with no sub-categories and
			// detailMode 4 ends the flow here; detailMode 2 opens the item-name list; a row with
			// isSmallCategory true opens the 種類２ list.
			m_Select.setCateoryData(obj.optInt("largeCategoryId"), obj.optInt("smallCategoryId"), obj.optInt("detailMode")
					, obj.optInt("maxStackCount"), obj.optString("largeCategoryName"), obj.optString("largeCategoryName"), obj.optBoolean("isSmallCategory"));
			// 詳細なカテゴリが存在する場合、種類２を開く
			if(false == obj.optBoolean("isSmallCategory"))
			{
				// 詳細モードが4の場合は、そのまま返す。
				if( m_Select.m_DetailMode == 4){
					// 呼び出し元に返す
					Intent backdata = new Intent();
					backdata.putExtra("select",m_Select);
					backdata.putExtra("mode",m_Mode);
			        setResult(RESULT_OK,backdata);
			        
			        finish();
				}
				else{
					// アイテム品名一覧を開く
			        Intent intent=new Intent(BazaarSelectActivity.this,BazaarSelectActivity.class);
			        // The child's onCreate matches this type string and creates an ItemNameClass.
			        // Its result comes back under REQUEST_CODE_ITEM and is passed straight up.
			        intent.putExtra("type", "アイテム名");
			        intent.putExtra("name", "アイテム名");
			        intent.putExtra("select", m_Select);
			        intent.putExtra("mode",m_Mode);
			        startActivityForResult(intent, REQUEST_CODE_ITEM);
				}
			}
			else
			{
				Intent intent=new Intent(BazaarSelectActivity.this,BazaarSelectActivity.class);
		        // The child's onCreate creates a SmallCategoryClass and requests the
		        // sub-categories of the large category just stored in m_Select.
		        intent.putExtra("type", "種類２");
		        intent.putExtra("name", "種類２");
		        intent.putExtra("select", m_Select);
		        intent.putExtra("mode",m_Mode);
		        startActivityForResult(intent, REQUEST_CODE_SMALLCATEGORY);
			}
		}    
    }
    
    /**
     * Sub-category list for the chosen large category, with an optional summary "all" row added
     * first.
     */
    public class SmallCategoryClass extends SelectBase
    {
    	void addTable(JSONObject obj){
    		TableLayout table;
    		table =(TableLayout) findViewById(R.id.TableLayout1);

    		// レイアウトの設定
    		View layout;
    		layout = getLayoutInflater().inflate(R.layout.table_bazaar_txtxtx, null);

    		// 小カテゴリ情報を埋め込む
    		layout.setTag(obj);

    		((TextView)layout.findViewById(R.id.textView1)).setText(obj.optString("smallCategoryName"));
    		((TextView)layout.findViewById(R.id.textView2)).setText(obj.optInt("entryCount") + "品");
    		layout.findViewById(R.id.ImageArrow).setVisibility(View.INVISIBLE);

    		// Same rule as the large list: a count of 0 or less disables the row, and the arrow
    		// appears only on enabled rows that have sub-categories.
    		if (obj.optInt("entryCount",0) <= 0){
    			Util.setDisableFontColor((TextView)layout.findViewById(R.id.textView1));
    			Util.setDisableFontColor((TextView)layout.findViewById(R.id.textView2));
    			layout.setEnabled(false);
    		}
    		else if (obj.optBoolean("isSmallCategory",false)){
    			//「>」ボタンを配置する
    			layout.findViewById(R.id.ImageArrow).setVisibility(View.VISIBLE);
    		}
    		
    		table.addView(layout);
    	}
        void setView(JSONObject json) throws Exception {
        	
    		TableLayout table;
    		table = (TableLayout) findViewById(R.id.TableLayout1);
        	
        	// Clearing first keeps a repeated response from stacking a second copy of the rows.
        	table.removeAllViews();
        	
    		if( json.has("smallCategoryValueList")){
    			
    			// 大カテゴリ6以外は「全部」の項目を追加する
    			if( m_Select.m_LargeCategoryNo != 6 ){
	    			// 最初の項目に「全て」を挿入する
	    			int AllCount = 0;
	        		JSONArray itemlist = json.getJSONArray("smallCategoryValueList");
	    			for (int i = 0; i < itemlist.length(); i++) {
	    				JSONObject obj = itemlist.getJSONObject(i);		//!< 取得したアイテム一覧
	    				AllCount += obj.optInt("entryCount");
	    			}
	    			JSONObject obj;
	    			// Summary row built from the total of every sub-category's entryCount, with
	    			// smallCategoryId 0 and the large category name followed by 全部. Example:
	    			// sub-categories with 3, 0 and 5 entries give an 8-entry row. If the total is
	    			// 0, addTable disables this row like any empty one. It is added only when the
	    			// large category number is not 6.
	    			obj =   new JSONObject(
	    					"{" +
	    							"\"detailMode\":"+m_Select.m_DetailMode+"," +
	    							"\"entryCount\":"+AllCount+"," +
	    							"\"smallCategoryId\":0," +
	    							"\"smallCategoryName\":\""+m_Select.m_LargeCategoryName+"全部"+"\"" +
	    							"}");
	    			addTable(obj);
    			}
    			
        		
        		// アイテムリストを取得
        		JSONArray itemlist = json.getJSONArray("smallCategoryValueList");
        		
        		for (int i = 0; i < itemlist.length(); i++) {
        			JSONObject obj = itemlist.getJSONObject(i);		//!< 取得したアイテム一覧
        			addTable(obj);
        		}
        	}

			Util.setStripeBackground((TableLayout) findViewById(R.id.TableLayout1));
    	}
    	
		@Override
		public boolean onResult(int code,JSONObject json) {
			// Only result code 0 renders the rows and re-enables back. Any other code leaves the
			// table as it was, and true is still returned.
			if(code == 0)
        	{
				setBackEnabled(true);
				
				try {
					setView(json);
	        	} catch (Exception e) {
						e.printStackTrace();
				}
			}

			return true;
		}
		@Override
		public void onClickSelect(View view) {
			JSONObject obj = (JSONObject) view.getTag();
			
			// Keeps the large category number and name already held in m_Select and records the
			// tapped sub-category. maxStackCount defaults to 1 when missing, and the final flag is
			// always true on this path.
			m_Select.setCateoryData(m_Select.m_LargeCategoryNo, obj.optInt("smallCategoryId"), obj.optInt("detailMode")
					, obj.optInt("maxStackCount",1), m_Select.m_LargeCategoryName, obj.optString("smallCategoryName"),true);
			// 全て（0）を選択した場合は、ここで返す
			if( (obj.optInt("smallCategoryId") == 0) || m_Select.m_DetailMode == 4)
			{
				// 呼び出し元に返す
		        Intent backdata = new Intent();
		        // Reached for the summary row (id 0) or when detailMode is 4; any other row opens
		        // the item-name list instead.
		        backdata.putExtra("select",m_Select);
		        backdata.putExtra("mode",m_Mode);
		        setResult(RESULT_OK,backdata);
		        
		        finish();
			}
			else
			{
				Intent intent=new Intent(BazaarSelectActivity.this,BazaarSelectActivity.class);
		        intent.putExtra("type", "アイテム名");
		        intent.putExtra("name", "アイテム名");
		        intent.putExtra("select", m_Select);
		        intent.putExtra("mode",m_Mode);
		        startActivityForResult(intent, REQUEST_CODE_ITEM);
			}
		}
    }
    
    /**
     * Item list for the chosen category, with job and level narrowing. The response is kept in
     * m_ItemJSON, so a narrowing change can redraw the list without a new request.
     */
    public class ItemNameClass extends SelectBase
    {
    	void addTable(TableLayout table,JSONObject obj){
    		// レイアウトの設定
    		View layout;
    		layout = getLayoutInflater().inflate(R.layout.table_bazaar_txtxtx, null);

    		// アイテム情報を埋め込む
    		layout.setTag(obj);

    		((TextView)layout.findViewById(R.id.textView1)).setText(obj.optString("itemName"));
    		// A count of zero or a missing count shows an empty count cell instead of "0品". Unlike
    		// the category lists, the row stays enabled.
    		if(	obj.optInt("entryCount") > 0)
    		{
    			((TextView)layout.findViewById(R.id.textView2)).setText(obj.optInt("entryCount") + "品");
    			
    		}
    		else
    		{
    			((TextView)layout.findViewById(R.id.textView2)).setText("");
    		}
    		layout.findViewById(R.id.ImageArrow).setVisibility(View.INVISIBLE);

    		table.addView(layout);	
    	}
    	
    	/**
    	 * Adds a job to m_JobList at most once per number, and only if SysData.m_JobDataList has a
    	 * job with that id; unknown ids are dropped without notice. Number 0 is always skipped,
    	 * because the default entry already holds it.
    	 */
    	void addJobList(int no)
    	{
    		boolean bRet = true;

			// 既に存在する場合は何もしない
			for (NarrowingData data : m_JobList)
			{
				if (data.m_ItemNo == no)
				{
					bRet = false;
					break;
				}
			}
			
			if (bRet)
			{
				String name = null;

				for (SysData.JobData data : SysData.m_JobDataList)
				{
					if (data.m_JobId == no)
					{
						name = data.m_JobName;
						break;
					}
				}

				if (name != null)
				{
					NarrowingData data = new NarrowingData();
					data.m_ItemNo = no;
					data.m_ItemName = SysData.getJobData(no).m_JobName;

					m_JobList.add(data);
				}
			}
    	}
    	
    	/**
    	 * Adds a level labelled "Lv" plus the number, at most once per number. A missing
    	 * equipmentLv reads as 0 and is skipped, because the default すべて entry already holds
    	 * number 0.
    	 */
    	void addLevelList(int no)
    	{
    		boolean bRet = true;

			// 既に存在する場合は何もしない
			for (NarrowingData data : m_LevelList)
			{
				if (data.m_ItemNo == no)
				{
					bRet = false;
					break;
				}
			}
			
			if (bRet)
			{
				NarrowingData data = new NarrowingData();
				data.m_ItemNo = no;
				data.m_ItemName = "Lv" + no;

				m_LevelList.add(data);
			}
    	}
    	
        /**
         * Draws from m_ItemJSON, so onResult must have stored it before onSelectNarrowing calls
         * this. The narrowing buttons appear when isPrintJobLvFilter is true. The job and level
         * option lists are built once, then the table is filled according to which of the job and
         * level filters are 0, meaning no filter.
         */
        void createView() throws Exception
        {
        	JSONObject json = m_ItemJSON;
    		
    		
    		// 絞り込みメニューがある場合のみボタンを表示
        	if(json.has("isPrintJobLvFilter")){
	    		if( json.optBoolean("isPrintJobLvFilter")){
	    			((LinearLayout)findViewById(R.id.ButtonLayout)).setVisibility(View.VISIBLE);
	    			// 標準サイズの画面ではボタンの文字サイズと幅を変更する。
	    			if( Util.isStandardDisplay(getWindowManager()) ){
	    				FlowerButtonWithTriangle btn = (FlowerButtonWithTriangle)findViewById(R.id.ButtonJob);
	    				FlowerButtonWithTriangle btn2 = (FlowerButtonWithTriangle)findViewById(R.id.ButtonLevel);
	    				btn.setTextSize(9);
	    				ViewGroup.MarginLayoutParams pram;
	    				pram = (ViewGroup.MarginLayoutParams)btn.getLayoutParams();
	    				pram.width = getResources().getDimensionPixelSize( R.dimen.bazaar_select_button_size );
	    				
	    				btn.setLayoutParams(pram);
	    				
	    				btn2.setTextSize(9);
	    				pram = (ViewGroup.MarginLayoutParams)btn2.getLayoutParams();
	    				pram.width = getResources().getDimensionPixelSize( R.dimen.bazaar_select_button_size );
	    				
	    				btn2.setLayoutParams(pram);
	    			}
	    			((FlowerButtonWithTriangle)findViewById(R.id.ButtonJob)).setStyleBold();
	    			((FlowerButtonWithTriangle)findViewById(R.id.ButtonLevel)).setStyleBold();
	    			
	    			// A null or 0 job shows the default label with the triangle. A chosen job
	    			// shows its name through bazaar032 and hides the triangle.
	    			if (m_SelectJobData == null)
	    			{
	    				((FlowerButtonWithTriangle) findViewById(R.id.ButtonJob)).setText(getString(R.string.bazaar030));
	    				((FlowerButtonWithTriangle) findViewById(R.id.ButtonJob)).setImageVisible(View.VISIBLE);
	    			}
	    			else if (m_SelectJobData.m_ItemNo == 0)
	    			{
	    				((FlowerButtonWithTriangle) findViewById(R.id.ButtonJob)).setText(getString(R.string.bazaar030));
	    				((FlowerButtonWithTriangle) findViewById(R.id.ButtonJob)).setImageVisible(View.VISIBLE);
	    			}
	    			else
	    			{
	    				((FlowerButtonWithTriangle) findViewById(R.id.ButtonJob)).setText(getString(R.string.bazaar032, m_SelectJobData.m_ItemName));
	    				((FlowerButtonWithTriangle) findViewById(R.id.ButtonJob)).setImageVisible(View.GONE);
	    			}
	    			
	    			// The level button follows the same rule, showing the level number through
	    			// bazaar033.
	    			if (m_SelectLevelData == null)
	    			{
	    				((FlowerButtonWithTriangle) findViewById(R.id.ButtonLevel)).setText(getString(R.string.bazaar031));
	    				((FlowerButtonWithTriangle) findViewById(R.id.ButtonLevel)).setImageVisible(View.VISIBLE);
	    			}
	    			else if (m_SelectLevelData.m_ItemNo == 0)
	    			{
	    				((FlowerButtonWithTriangle) findViewById(R.id.ButtonLevel)).setText(getString(R.string.bazaar031));
	    				((FlowerButtonWithTriangle) findViewById(R.id.ButtonLevel)).setImageVisible(View.VISIBLE);
	    			}
	    			else
	    			{
	    				((FlowerButtonWithTriangle) findViewById(R.id.ButtonLevel)).setText(getString(R.string.bazaar033, m_SelectLevelData.m_ItemNo));
	    				((FlowerButtonWithTriangle) findViewById(R.id.ButtonLevel)).setImageVisible(View.GONE);
	    			}
	    		}
        	}
    		

    		
    		// Stays true unless a row is added. It is also true when the response has no
    		// itemCountValueList, which makes the no-data text show.
    		boolean bNoData = true;

    		// メイン画面のコンテナすべてを削除
    		TableLayout table;
    		table = (TableLayout) findViewById(R.id.TableLayout1);
    		table.removeAllViews();

    		if( json.has("itemCountValueList"))
    		{
        		// アイテムリストを取得
        		JSONArray itemlist = json.getJSONArray("itemCountValueList");
        		
        		// Shared default entry whose number 0 means no filter. The same instance fills
        		// both empty selections and heads both option lists.
        		NarrowingData defData = new NarrowingData();
        		defData.m_ItemName = "すべて";
        		defData.m_ItemNo = 0;

        		if (m_SelectJobData == null)
        		{
        			m_SelectJobData = defData;
        		}
        		if (m_SelectLevelData == null)
        		{
        			m_SelectLevelData = defData;
        		}
        		
        		// 職業分の絞り込みリストが存在しない場合は作成※一度作成したら変更しない
        		if (m_JobList.size() == 0)
        		{
        			// Runs only while the list is empty, so the job options reflect the level
        			// filter in effect at the first draw and are not rebuilt after later
        			// narrowing.
        			m_JobList.clear();

        			m_JobList.add(defData);
        			
        			for (int i = 0; i < itemlist.length(); i++)
            		{
            			JSONObject obj = itemlist.getJSONObject(i);		//!< 取得したアイテム一覧

            			JSONArray objj = obj.getJSONArray("equipmentJobList");
            			
            			for( int b = 0; b < objj.length(); ++b)
            			{
            				// Each job number is parsed from the element's string form, so 3 and
            				// "3" both work. A non-numeric element throws NumberFormatException,
            				// which onResult or onSelectNarrowing catches.
            				int no = new Integer(objj.get(b).toString());
            				
            				// With a level already chosen, only the jobs of items at that level
            				// are offered.
            				if (m_SelectLevelData.m_ItemNo == 0)
            				{
            					addJobList(no);
            				}
            				else
            				{
            					if (obj.optInt("equipmentLv") == m_SelectLevelData.m_ItemNo)
            					{
            						addJobList(no);
            					}
            				}
            			}
            		}

        			// Ascending by number, so the 0 default comes before any positive id.
        			Collections.sort(m_JobList, new NarrowingComparator());
        		}
        		
        		// レベル分の絞り込みリストが存在しない場合は作成※一度作成したら変更しない
        		if (m_LevelList.size() == 0)
        		{
        			m_LevelList.clear();

        			m_LevelList.add(defData);
        			
        			for (int i = 0; i < itemlist.length(); i++)
            		{
            			JSONObject obj = itemlist.getJSONObject(i);		//!< 取得したアイテム一覧

            			// With a job chosen, only the levels of items that job can equip are
            			// offered; otherwise every item's level is offered.
            			if (m_SelectJobData.m_ItemNo != 0)
            			{
	        				JSONArray objj = obj.getJSONArray("equipmentJobList");
	        				
	            			for( int b = 0; b < objj.length(); ++b)
	            			{
	            				int no = new Integer(objj.get(b).toString());
	            				
	            				if (no == m_SelectJobData.m_ItemNo)
	            				{
	            					addLevelList(obj.optInt("equipmentLv"));
	            					break;
	            				}
	            			}
            			}
            			else
            			{
            				addLevelList(obj.optInt("equipmentLv"));
            			}
            		}

        			// Levels sort ascending, with the 0 default first. Example: levels 30, 1 and
        			// 30 give すべて, Lv1, Lv30.
        			Collections.sort(m_LevelList, new NarrowingComparator());
        		}
        		
        		// ＬＶ、職業共に全てが選択されている場合は、そのまま表示する
        		if (m_SelectJobData.m_ItemNo == 0 && m_SelectLevelData.m_ItemNo == 0)
        		{
        			JSONObject obj;
        			obj =   new JSONObject(
        					"{" +
        					"\"webItemId\":\"\"," +
        					"\"itemName\":\""+"なんでも"+"\"," +
            				"\"entryCount\":"+ "0" + "\"" +
        					"}");

            		addTable(table,obj);

        			// Neither filter is set, so every item is listed after the leading row.
        			for (int i = 0; i < itemlist.length(); i++)
            		{
            			JSONObject obj2 = itemlist.getJSONObject(i);		//!< 取得したアイテム一覧
	        			addTable(table,obj2);
            		}
        			bNoData = false;
        		}
        		else if (m_SelectJobData.m_ItemNo != 0 && m_SelectLevelData.m_ItemNo == 0)
        		{
        			// Job filter only: an item is kept when its equipmentJobList contains the
        			// chosen job.
        			for (int i = 0; i < itemlist.length(); i++)
            		{
            			JSONObject obj = itemlist.getJSONObject(i);		//!< 取得したアイテム一覧

            			boolean bResult = false;

            			JSONArray objj = obj.getJSONArray("equipmentJobList");
            			
            			for( int b = 0; b < objj.length(); ++b)
            			{
            				// optInt compares as numbers, so string elements that parse as ints
            				// match too.
            				if (objj.optInt(b) == m_SelectJobData.m_ItemNo)
            				{
            					bResult = true;
            					break;
            				}
            			}

            			// 選択した職業のフィルターに合致するものだけ表示
            			if (bResult)
            			{
    	        			addTable(table,obj);
    	        			bNoData = false;
            			}
            		}
        		}
        		else if (m_SelectJobData.m_ItemNo == 0 && m_SelectLevelData.m_ItemNo != 0)
        		{
        			// Level filter only: an item is kept when its equipmentLv equals the chosen
        			// level.
        			for (int i = 0; i < itemlist.length(); i++)
            		{
            			JSONObject obj = itemlist.getJSONObject(i);		//!< 取得したアイテム一覧

            			// 選択したレベルのフィルターに合致するものだけ表示
            			if (obj.optInt("equipmentLv") == m_SelectLevelData.m_ItemNo)
            			{
        	    			addTable(table,obj);
        	    			bNoData = false;
            			}
            		}
        		}
        		else
        		{
        			// Both filters set: an item must have the chosen level and also list the
        			// chosen job.
        			for (int i = 0; i < itemlist.length(); i++)
            		{
            			JSONObject obj = itemlist.getJSONObject(i);		//!< 取得したアイテム一覧

            			// 選択したレベルのフィルターに合致するものだけ表示
            			if (obj.optInt("equipmentLv") == m_SelectLevelData.m_ItemNo)
            			{
	            			boolean bResult = false;
	            			
	            			JSONArray objj = obj.getJSONArray("equipmentJobList");
	            			
	            			for( int b = 0; b < objj.length(); ++b)
	            			{
	            				if (objj.optInt(b) == m_SelectJobData.m_ItemNo)
	            				{
	            					bResult = true;
	            					break;
	            				}
	            			}
	            			
	            			// 選択した職業のフィルターに合致するものだけ表示
	            			if (bResult)
	            			{
		            			addTable(table,obj);
	        	    			bNoData = false;
	            			}
            			}
            		}
        		}
    		}
    		
    		// 一覧に候補が存在しない場合は無い旨を伝える
    		if (bNoData)
    		{
    			// Swaps the table for the no-data text, so an empty filter result never shows a
    			// blank table.
    			findViewById(R.id.TextViewNoData).setVisibility(View.VISIBLE);
    			findViewById(R.id.TableLayout1).setVisibility(View.GONE);
    		}
    		else
    		{
    			findViewById(R.id.TextViewNoData).setVisibility(View.GONE);
    			findViewById(R.id.TableLayout1).setVisibility(View.VISIBLE);
    		}

    		Util.setStripeBackground(table);
    		
    		// Final copy so the anonymous listener can reach the table.
    		final TableLayout t = table;

    		// リフレッシュされた時に動くようにして初期位置に移動させる。
    		table.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						// Fires on global layout passes after it is registered. When a webItemId
						// was chosen before, it scrolls so that the first row whose itemName
						// equals m_ItemName sits below the caption. Example: a row with top 240
						// and a caption 60 tall scrolls to y = 300.
						@Override
						public void onGlobalLayout() {

							//選択位置まで移動
							if(m_Select.m_WebItemId != null && m_Select.m_WebItemId.length() > 0){
								ScrollView scrollView=(ScrollView) findViewById(R.id.scrollView1);
								View caption = findViewById(R.id.TextView01);

								int count = t.getChildCount();
								
								for( int i=0;i<count;i++)
								{
									View v=t.getChildAt(i);
									
									// 名称が一致する場所までスクロールして移動
									if( ((JSONObject) v.getTag()).optString("itemName").equals(m_Select.m_ItemName)){
										scrollView.smoothScrollTo( 0, caption.getHeight() + v.getTop());
										break;
									}
								}
							}
						}
					});
    	}
    	
		@Override
		public boolean onResult( int code, JSONObject json ) {
			
			setBackEnabled(true);
			
			try
			{
				// Stored before drawing, so later narrowing redraws reuse the same response.
				m_ItemJSON = json;
				createView();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return true;
		}
		
		// 絞込みを変更した時
		public void onSelectNarrowing()
		{
			try
			{
				createView();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		@Override
		public void onClickSelect(View view) {
			JSONObject obj = (JSONObject) view.getTag();
			// Records both the name and the web id. A list opened later with this selection uses
			// the name to scroll back to this row.
			m_Select.m_ItemName = obj.optString("itemName");
			m_Select.m_WebItemId = obj.optString("webItemId");
			
			// 呼び出し元に返す
	        Intent backdata = new Intent();
	        backdata.putExtra("select",m_Select);
	        backdata.putExtra("mode",m_Mode);
	        setResult(RESULT_OK,backdata);
	        finish();
		}
    }
    
    /**
     * Fixed job list from SysData.m_JobDataList, preceded by a なんでも entry with id 0; it needs no
     * request.
     */
    public class JobClass extends SelectBase
    {
    	void setView(){
    		TableLayout table;

    		// メイン画面のコンテナすべてを削除
    		table = (TableLayout) findViewById(R.id.TableLayout1);
    		table.removeAllViews();
    		
    		int n = 0;
    		SysData.JobData addData = new SysData.JobData();
    		addData.m_JobId = 0;
    		addData.m_JobName = "なんでも";
    		// The n index is passed along but setMenu does not read it.
    		setMenu(addData, n++);

    		for( SysData.JobData data : SysData.m_JobDataList){
    			setMenu(data,n++);
			}

          	Util.setStripeBackground((TableLayout) findViewById(R.id.TableLayout1));
    	}
    	void setMenu(SysData.JobData data,int n){
    		TableLayout table;
    		table = (TableLayout) findViewById(R.id.TableLayout1);

    		// レイアウトの設定
    		View layout;
    		layout = getLayoutInflater().inflate(R.layout.table_bazaar_tx, null);

    		// アイテム情報を埋め込む
    		layout.setTag(data);
    		((TextView)layout.findViewById(R.id.textView1)).setText(data.m_JobName);
    		table.addView(layout);
    	}
    	
		@Override
		public void onResult(int code) {

			// The code is ignored, and the rows are rebuilt from SysData.
			setBackEnabled(true);
			
			setView();

		}
		
		@Override
		public void onClickSelect(View view) {
			
	        // 呼び出し元に返す
	        SysData.JobData obj = (SysData.JobData) view.getTag();
	        // Id 0 from the なんでも row is stored like any other job.
	        m_Select.m_JobNo = obj.m_JobId;
	        m_Select.m_JobName = obj.m_JobName;

	        Intent backdata = new Intent();
	        backdata.putExtra("select",m_Select);
	        backdata.putExtra("mode",m_Mode);
	        setResult(RESULT_OK,backdata);
	        finish();
		}
    }
    
    /**
     * Fixed quality list. Each row's tag holds the (min, max) pair that is later given to
     * setQuality.
     */
    public class DekiClass extends SelectBase
    {
    	class DekiObj{
    		public int min;
    		public int max;
    		public int img;
    	}
    	
    	void setMenu(int min,int max, int icon,String str){
    		DekiObj obj = new DekiObj();
    		obj.min=min;
    		obj.max=max;
    		obj.img = icon;
    		
    		TableLayout table;
    		table = (TableLayout) findViewById(R.id.TableLayout1);

    		// レイアウトの設定
    		View layout;
    		// Icon 0 selects the layout with no image, used for the なんでも row.
    		if( icon == 0){
    			layout = getLayoutInflater().inflate(R.layout.table_bazaar_deki_nandemo, null);
    		}
    		else{
    			layout = getLayoutInflater().inflate(R.layout.table_bazaar_deki, null);
    		}

    		// アイテム情報を埋め込む
    		layout.setTag(obj);

    		((TextView)layout.findViewById(R.id.textView1)).setText(str);
    		if( icon != 0){
    			// ★を配置する
    			((ImageView)layout.findViewById(R.id.imageView1)).setImageResource(icon);
    		}

    		table.addView(layout);
    	}
    	
        public void setView(){
        	
        	setBackEnabled(true);
        	
    		TableLayout table;

    		// メイン画面のコンテナすべてを削除
    		table = (TableLayout) findViewById(R.id.TableLayout1);
    		table.removeAllViews();

    		// メニュー設定
    		int icon = 0;
    		// Rows as (min, max): なんでも is 0–3, the のみ rows fix one value, the 以上 rows run up to 3,
    		// and なし is 0–0. Example: tapping the second star01 row calls setQuality(1, 3).
    		setMenu( 0,3,icon,"なんでも");
    		icon = R.drawable.star01;
    		setMenu( 1,1,icon,"のみ");
    		setMenu( 1,3,icon,"以上");
    		icon = R.drawable.star02;
    		setMenu( 2,2,icon,"のみ");
    		setMenu( 2,3,icon,"以上");
    		icon = R.drawable.star03;
    		setMenu( 3,3,icon,"のみ");
    		setMenu( 0,0,R.drawable.star00,"なし");

          	Util.setStripeBackground((TableLayout) findViewById(R.id.TableLayout1));
    	}
    	
		@Override
		public void onResult(int code) {
			
			setView();

		}
		
		@Override
		public void onClickSelect(View view) {
			
	        // 呼び出し元に返す
	        DekiObj obj = (DekiObj) view.getTag();
	        // The row's min and max are applied as they are; the pair is not checked against the
	        // current selection.
	        m_Select.setQuality(obj.min,obj.max);

	        Intent backdata = new Intent();
	        backdata.putExtra("select",m_Select);
	        backdata.putExtra("mode",m_Mode);
	        setResult(RESULT_OK,backdata);
	        finish();
		}
    }
    
    /**
     * Fixed list of minimum difficulty values 1 to 10. Each step matches half a star in the row's
     * label text.
     */
    public class NanidoMinClass extends SelectBase
    {
    	class DekiObj{
    		public String name;
    		public int value;
    		public int img;
    	}
    	
    	void setMenu(String name,int value, int icon,int n){
    		DekiObj obj = new DekiObj();
    		obj.value = value;
    		obj.img = icon;
    		obj.name = name;
    		
    		TableLayout table;
    		table = (TableLayout) findViewById(R.id.TableLayout1);

    		// レイアウトの設定
    		View layout;
    		layout = getLayoutInflater().inflate(R.layout.table_bazaar_imgtx, null);

    		// アイテム情報を埋め込む
    		layout.setTag(obj);

    		((TextView)layout.findViewById(R.id.textView1)).setText("～");
    		// ★を配置する
    		((ImageView)layout.findViewById(R.id.imageView1)).setImageResource(icon);

    		table.addView(layout);
    	}
    	
        public void setView(){
        	
        	setBackEnabled(true);
        	
    		TableLayout table;

    		// メイン画面のコンテナすべてを削除
    		table = (TableLayout) findViewById(R.id.TableLayout1);
    		table.removeAllViews();

    		// メニュー設定
    		int n = 0;
    		
    		// The name text is stored in the tag, but every row shows only "～" beside its star
    		// image.
    		setMenu("★0.5 ～",1,R.drawable.star05,n++);
    		setMenu("★1 ～",2,R.drawable.star10,n++);
    		setMenu("★1.5 ～",3,R.drawable.star15,n++);
    		setMenu("★2 ～",4,R.drawable.star20,n++);
    		setMenu("★2.5 ～",5,R.drawable.star25,n++);
    		setMenu("★3 ～",6,R.drawable.star30,n++);
    		setMenu("★3.5 ～",7,R.drawable.star35,n++);
    		setMenu("★4 ～",8,R.drawable.star40,n++);
    		setMenu("★4.5 ～",9,R.drawable.star45,n++);
    		setMenu("★5 ～",10,R.drawable.star50,n++);

          	Util.setStripeBackground((TableLayout) findViewById(R.id.TableLayout1));
    	}
    	
		@Override
		public void onResult(int code) {
			
			setView();

		}
		
		@Override
		public void onClickSelect(View view) {
			
	        // 呼び出し元に返す
	        DekiObj obj = (DekiObj) view.getTag();
	        
	        // Raises the max to the chosen min when it would fall below it, keeping min <= max.
	        // Example: with m_DiffMax 4, picking 6 gives setDifficultyData(6, 6); with m_DiffMax 8
	        // it gives (6, 8).
	        int max = m_Select.m_DiffMax;
	        if( m_Select.m_DiffMax < obj.value) max = obj.value;
	        m_Select.setDifficultyData(obj.value,max);

	        Intent backdata = new Intent();
	        backdata.putExtra("select",m_Select);
	        backdata.putExtra("mode",m_Mode);
	        setResult(RESULT_OK,backdata);
	        finish();
		}
    }
    
    /**
     * Fixed list of maximum difficulty values, using the same 1–10 scale as the minimum list.
     */
    public class NanidoMaxClass extends SelectBase
    {
    	class DekiObj{
    		public String name;
    		public int value;
    		public int img;
    	}
    	
    	void setMenu(String name,int value, int icon,int n){
    		DekiObj obj = new DekiObj();
    		obj.value = value;
    		obj.img = icon;
    		obj.name = name;
    		
    		TableLayout table;
    		table = (TableLayout) findViewById(R.id.TableLayout1);

    		// レイアウトの設定
    		View layout;
    		layout = getLayoutInflater().inflate(R.layout.table_bazaar_tximg, null);

    		// アイテム情報を埋め込む
    		layout.setTag(obj);

    		((TextView)layout.findViewById(R.id.textView1)).setText("～");
    		// ★を配置する
    		((ImageView)layout.findViewById(R.id.imageView1)).setImageResource(icon);

    		table.addView(layout);
    	}
    	
        public void setView(){
        	
        	setBackEnabled(true);
        	
    		TableLayout table;

    		// メイン画面のコンテナすべてを削除
    		table = (TableLayout) findViewById(R.id.TableLayout1);
    		table.removeAllViews();

    		// メニュー設定
    		int n = 0;
    		
    		setMenu("～ ★0.5",1,R.drawable.star05,n++);
    		setMenu("～ ★1",2,R.drawable.star10,n++);
    		setMenu("～ ★1.5",3,R.drawable.star15,n++);
    		setMenu("～ ★2",4,R.drawable.star20,n++);
    		setMenu("～ ★2.5",5,R.drawable.star25,n++);
    		setMenu("～ ★3",6,R.drawable.star30,n++);
    		setMenu("～ ★3.5",7,R.drawable.star35,n++);
    		setMenu("～ ★4",8,R.drawable.star40,n++);
    		setMenu("～ ★4.5",9,R.drawable.star45,n++);
    		setMenu("～ ★5",10,R.drawable.star50,n++);

          	Util.setStripeBackground((TableLayout) findViewById(R.id.TableLayout1));
    	}
    	
		@Override
		public void onResult(int code) {
			
			setView();

		}
		
		@Override
		public void onClickSelect(View view) {
			
	        // 呼び出し元に返す
	        DekiObj obj = (DekiObj) view.getTag();
	        
	        // Lowers the min when it exceeds the chosen max. Example: with m_DiffMin 7, picking 5
	        // gives (5, 5); with m_DiffMin 2 it gives (2, 5).
	        int min = m_Select.m_DiffMin;
	        if( m_Select.m_DiffMin > obj.value ) min = obj.value;
	        m_Select.setDifficultyData(min,obj.value);

	        Intent backdata = new Intent();
	        backdata.putExtra("select",m_Select);
	        backdata.putExtra("mode",m_Mode);
	        setResult(RESULT_OK,backdata);
	        finish();
		}
    }
    
    /**
     * Renkin effect list filtered by the current category's equipment flag. The pick is stored
     * into slot m_setNo.
     */
    public class RenkinClass extends SelectBase
    {
    	/**
    	 * Set to 1 or 2 by onCreate; it is 0 until selectSetNo runs.
    	 */
    	public int m_setNo=0;
    	
    	void setMenu(SysData.RenkinData data,int n){
    		TableLayout table;
    		table = (TableLayout) findViewById(R.id.TableLayout1);

    		// レイアウトの設定
			View layout;
			layout = getLayoutInflater().inflate(R.layout.table_bazaar_tx, null);

			// アイテム情報を埋め込む
			layout.setTag(data);
			((TextView)layout.findViewById(R.id.textView1)).setText(data.m_Name);
			table.addView(layout);
    	}

		@Override
		public void onResult(int code) {
			
			setView();

		}
		
		void selectSetNo(int n){
			m_setNo = n;
		}
		
        public void setView(){
        	setBackEnabled(true);
    		TableLayout table;

    		// メイン画面のコンテナすべてを削除
    		table = (TableLayout) findViewById(R.id.TableLayout1);
    		table.removeAllViews();
    		
    		int flag=0;
    		// Bit flag for the current large and small category. An effect is listed when its
    		// m_EquipmentFlag shares any bit with it. Example: flag 0b0101 keeps an effect with
    		// 0b0100 and drops one with 0b0010. A flag of 0 leaves only the なんでも row.
    		flag = SysData.getRenkinEquipmentFlag( m_Select.m_LargeCategoryNo ,m_Select.m_SmallCategoryNo);
    		
    		int n = 0;
    		SysData.RenkinData addData = new SysData.RenkinData();
    		addData.m_Id = 0;
    		addData.m_Name = "なんでも";
    		setMenu(addData,n++);

    		for( SysData.RenkinData data : SysData.m_RenkinDataList){
    			//	装備対象が一致するものだけ表示
    			if( (data.m_EquipmentFlag & flag) != 0){
    				setMenu(data,n++);
    			}
			}

          	Util.setStripeBackground((TableLayout) findViewById(R.id.TableLayout1));
    	}
    	@Override
		public void onClickSelect(View view) {
			
	        // 呼び出し元に返す
	        SysData.RenkinData obj = (SysData.RenkinData) view.getTag();
	        // m_setNo is read only here, so setting it after setView in onCreate is enough.
	        m_Select.setRenkinData(obj,m_setNo);

	        Intent backdata = new Intent();
	        backdata.putExtra("select",m_Select);
	        backdata.putExtra("mode",m_Mode);
	        setResult(RESULT_OK,backdata);
	        finish();
		}
    }

    /**
     * Fixed list of renkin effect counts. Each row's tag holds the (min, max) pair given to
     * setRenkinCount.
     */
    public class RenkinNumClass extends SelectBase
    {
    	class DataObj{
    		public int min;
    		public int max;
    	}
    	
    	void setMenu(String str,int min, int max){
    		DataObj obj = new DataObj();
    		obj.min=min;
    		obj.max=max;
    		
    		TableLayout table;
    		table = (TableLayout) findViewById(R.id.TableLayout1);

    		// レイアウトの設定
    		View layout;
    		layout = getLayoutInflater().inflate(R.layout.table_bazaar_renkin, null);

    		// アイテム情報を埋め込む
    		layout.setTag(obj);

    		((TextView)layout.findViewById(R.id.textView1)).setText(str);

    		table.addView(layout);
    	}
    	
        public void setView(){
        	
        	setBackEnabled(true);
        	
    		TableLayout table;

    		// メイン画面のコンテナすべてを削除
    		table = (TableLayout) findViewById(R.id.TableLayout1);
    		table.removeAllViews();

    		// メニュー設定
    		setMenu("なんでも",0,8);
    		// Rows carry (min, max) counts: なんでも is 0–8, the のみ rows fix one count, the 以上 rows
    		// run up to 8, and なし is 0–0.
    		setMenu("＋1のみ",1,1);
    		setMenu("＋1以上",1,8);
    		setMenu("＋2のみ",2,2);
    		setMenu("＋2以上",2,8);
    		setMenu("＋3のみ",3,8);
    		
    		setMenu("なし",0,0);

          	Util.setStripeBackground((TableLayout) findViewById(R.id.TableLayout1));
    	}
    	
		@Override
		public void onResult(int code) {
			
			setView();

		}
		
		@Override
		public void onClickSelect(View view) {
			
	        // 呼び出し元に返す
	        DataObj obj = (DataObj) view.getTag();
	        // The row's pair is stored as it is and then returned to the caller.
	        m_Select.setRenkinCount(obj.min,obj.max);

	        Intent backdata = new Intent();
	        backdata.putExtra("select",m_Select);
	        backdata.putExtra("mode",m_Mode);
	        setResult(RESULT_OK,backdata);
	        finish();
		}
    }
    
    /**
     * Empty default for every callback, so each list type overrides only what it uses. The same
     * object is passed to m_Api as both the JSON listener and the plain result listener.
     */
    public class SelectBase implements ApiRequest.OnApiJsonResult,ApiRequest.OnApiResult
    {

    	public void onClickJob(View view) {
			
    	}
    	
    	public void onClickLevel(View view) {
			
    	}
    	
    	// 絞込みを変更した時
    	public void onSelectNarrowing()
    	{
    	}
    	
		@Override
		public boolean onResult(int code, JSONObject obj)
		{
			return true;
		}

		@Override
		public void onResult(int code) {
		
		}
		
		public void onClickSelect(View view) {
			
		}
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Stops setup early when RebootCheck returns true, which leaves m_SelectClass null.
        if( RebootCheck() ) return;
        
        setSlideMenuEnabled(true);
        
        setContentView(R.layout.activity_bazaar_select);
        
        // Reads the name, type, select and mode extras; type and mode must be present, because
        // equals is called on both. name becomes the list title.
        Bundle extra = getIntent().getExtras();
        String name = extra.getString("name");
        String type = extra.getString("type");
        m_Select=(Data.BazaarSelectData) extra.getSerializable("select");
        m_Mode= extra.getString("mode");
        
        ((TextView)findViewById(R.id.TextView01)).setText(name);
        setCaption(m_Mode);
        
    	if( type.equals("種類")){
    		m_SelectClass = new LargeCategoryClass();
    		// JSON-backed lists send a request and draw in the handler's onResult. Example: large
    		// category 3 and small category 7 give /bazaar/itemcount/99/3/7/.
    		m_Api.getBazaarItemList(String.format("/bazaar/largecategory/%d/"
					,99),m_SelectClass);
    	}
    	else if( type.equals("種類２")){
    		m_SelectClass = new SmallCategoryClass();
    		m_Api.getBazaarItemList(String.format("/bazaar/smallcategory/%d/"+"%d/"
					,99,m_Select.m_LargeCategoryNo),m_SelectClass);
    	}
    	else if( type.equals("アイテム名")){
    		m_SelectClass = new ItemNameClass();
    		m_Api.getBazaarItemList(String.format("/bazaar/itemcount/%d/"+"%d/"+"%d/"
					,99,m_Select.m_LargeCategoryNo,m_Select.m_SmallCategoryNo),m_SelectClass);
    	}
    	else if( type.equals("装備可能職業")){
    		// Fixed lists are drawn at once, with no request.
    		JobClass menu = new JobClass();
    		menu.setView();
    		m_SelectClass = menu;
    	}
    	else if( type.equals("できのよさ")){
    		DekiClass menu = new DekiClass();
    		menu.setView();
    		m_SelectClass = menu;
    	}
    	else if( type.equals("難易度最低")){
    		NanidoMinClass menu = new NanidoMinClass();
    		menu.setView();
    		m_SelectClass = menu;
    	}
    	else if( type.equals("難易度最高")){
    		NanidoMaxClass menu = new NanidoMaxClass();
    		menu.setView();
    		m_SelectClass = menu;
    	}
    	else if( type.equals("錬金効果数")){
    		RenkinNumClass menu = new RenkinNumClass();
    		menu.setView();
    		m_SelectClass = menu;
    	}
    	else if( type.equals("錬金効果１")){
    		// setView does not read m_setNo, so choosing the slot after the rows are built is
    		// enough.
    		RenkinClass menu = new RenkinClass();
    		menu.setView();
    		menu.selectSetNo(1);
    		m_SelectClass = menu;
    	}
    	else if( type.equals("錬金効果２")){
    		RenkinClass menu = new RenkinClass();
    		menu.setView();
    		menu.selectSetNo(2);
    		m_SelectClass = menu;
    	}

        
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
        if( isRebootCheck() ) return;
        
    }
    
    public void onClickJob(View view){
    	
    	// Every click handler here first passes the setClicked(true) check. The narrowing dialogs
    	// call setClicked(false) after a choice.
    	if(setClicked(true)) return;
    	
    	m_SelectClass.onClickJob(view);
    }
	
	/**
	 * Opens a radio dialog over m_JobList with the current job preselected, or index 0 when none
	 * matches. It depends on createView having built m_JobList and set m_SelectJobData, which
	 * happens only after a response with itemCountValueList.
	 */
	public void onClickJobNarrowing(View view)
	{
		if (setClicked(true))
		{
			return;
		}
		
		int index = 0;
		
		// 現在設定されているものを選択する
		for (int i = 0; i < m_JobList.size(); ++i)
		{
			if (m_JobList.get(i).m_ItemNo == m_SelectJobData.m_ItemNo)
			{
				index = i;
				break;
			}
		};
		
		// Labels are rebuilt on each opening so they match m_JobList entry for entry, and the
		// dialog's index maps straight back to it.
		m_JobItems.clear();

		for (NarrowingData data : m_JobList)
		{
			m_JobItems.add(data.m_ItemName);
		}

		NarrowingRadioGroupDialog dialog = new NarrowingRadioGroupDialog(this
				, NarrowingRadioGroupDialog.NarrowingType.JOB
				, index, m_JobItems, new NarrowingRadioGroupDialog.OnDecideListener()
		{
			@Override
			public void onResult(int index)
			{
				m_SelectJobData = null;
				// Replaces the job filter and redraws through onSelectNarrowing. The option lists
				// are not rebuilt, because createView fills them only while they are empty.
				m_SelectJobData = m_JobList.get(index);

				// データを更新
				m_SelectClass.onSelectNarrowing();
				
				setClicked(false);
			}
		});

		// The activity is the dismiss listener, so a dialog closed without a choice is handled
		// there rather than in onResult.
		dialog.setOnDismissListener(this);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
    
    public void onClickLevel(View view){
    	
    	if (setClicked(true)) return;
    	
    	m_SelectClass.onClickLevel(view);
    }

    /**
     * Level counterpart of onClickJobNarrowing, with the same precondition on m_LevelList and
     * m_SelectLevelData.
     */
    public void onClickLevelNarrowing(View view)
    {
    	if (setClicked(true))
    	{
    		return;
    	}
    	
    	int index = 0;
		
		// 現在設定されているものを選択する
		for (int i = 0; i < m_LevelList.size(); ++i)
		{
			if (m_LevelList.get(i).m_ItemNo == m_SelectLevelData.m_ItemNo)
			{
				index = i;
				break;
			}
		};
		
		m_LevelItems.clear();

		for (NarrowingData data : m_LevelList)
		{
			m_LevelItems.add(data.m_ItemName);
		}

		NarrowingRadioGroupDialog dialog = new NarrowingRadioGroupDialog(this
				, NarrowingRadioGroupDialog.NarrowingType.LEVEL
				, index, m_LevelItems, new NarrowingRadioGroupDialog.OnDecideListener()
		{
			@Override
			public void onResult(int index)
			{
				m_SelectLevelData = null;
				// Replaces the level filter and redraws. The job option list keeps the contents
				// from its first build.
				m_SelectLevelData = m_LevelList.get(index);

				// データを更新
				m_SelectClass.onSelectNarrowing();

				setClicked(false);
			}
		});

		dialog.setOnDismissListener(this);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

    }

    
    public void onClickSelect(View view){
    	
    	if(setClicked(true)) return;

    	// Rows carry handler-specific tags, so only the current handler can interpret the tapped
    	// view.
    	m_SelectClass.onClickSelect(view);
    }

    
    // 絞込み項目
    class NarrowingData
    {
    	/**
    	 * Label shown in the narrowing dialog: すべて, a job name or "Lv" plus a number.
    	 */
    	String m_ItemName;		//!< 項目名
    	/**
    	 * Job id or level value; 0 marks the default "no filter" entry.
    	 */
    	int m_ItemNo;			//!< 項目固有番号
    }
    
    /**
     * Sorts ascending by m_ItemNo using comparisons rather than subtraction, so extreme values
     * cannot overflow. Equal numbers return 0, and Collections.sort keeps their existing order.
     */
    class NarrowingComparator implements Comparator<NarrowingData>
    {
		@Override
		public int compare(NarrowingData arg0, NarrowingData arg1)
		{
			int no0 = arg0.m_ItemNo;
			int no1 = arg1.m_ItemNo;
			
			if (no0 > no1)
			{
				return 1;
			}
			else if (no0 == no1)
			{
				return 0;
			}
			else
			{
				return -1;
			}
		}
    }
    
    /**
     * Null until the first createView that finds itemCountValueList; after that it is the shared
     * default or a dialog choice.
     */
    private NarrowingData m_SelectJobData = null;		//!< 選択している職業フィルター
    private NarrowingData m_SelectLevelData = null;		//!< 選択しているレベルフィルター

    /**
     * Label lists given to the dialogs, refilled from m_JobList and m_LevelList each time a dialog
     * opens.
     */
    private ArrayList<String> m_JobItems = new ArrayList<String>();
	private ArrayList<String> m_LevelItems = new ArrayList<String>();
	
	/**
	 * Option lists built once per screen, sorted, with the default entry first.
	 */
	private ArrayList<NarrowingData> m_JobList = new ArrayList<NarrowingData>();
	private ArrayList<NarrowingData> m_LevelList = new ArrayList<NarrowingData>();
	
	/**
	 * Last item-list response; createView reads it on every redraw.
	 */
	private JSONObject m_ItemJSON = null;
}
