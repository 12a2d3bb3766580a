/*
 * Drives a three-level equipment choice, where each level is another instance of this activity:
 * equipment type, then small category, then item. The "search_type" extra selects the level. With
 * no extra, the master equipment list is shown directly. With "small" or "item", the entries are
 * fetched over HTTPS into m_SearchParam.m_EquipmentType.m_CategoryList before the view is built. A
 * click stores the chosen ParamData as the equipment type. It then either returns the parameters
 * or opens the next level, depending on which of m_Id, m_Id2 and m_WebItemNo are still unset.
 * m_SearchDisplayParam carries the selection shown earlier, so a deeper level can pre-check the
 * entry that matches it, and child results are forwarded upward.
 */
package com.valvirio.dqxtools_core.dressup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;

import java.util.ArrayList;

import lib.view.FlowerRadioButtonBasic;
import lib.view.FlowerRadioGroup;

import main.ApiRequest;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DressupSelectEquipActivity extends ActivityBase {
	private Dressup.ParamType m_Type;
	private Dressup.MasterData m_MasterData = new Dressup.MasterData();
	private Dressup.SearchParam m_SearchParam = new Dressup.SearchParam();
	/**
	 * Holds the equipment entry chosen on an earlier pass; it is only replaced when the user picks
	 * a different parent, so the deeper levels can re-check the old choice.
	 */
	private Dressup.SearchParam m_SearchDisplayParam = new Dressup.SearchParam();
	/**
	 * Null for the top level, "small" for small categories, "item" for items.
	 */
	private String m_SearchType = null;
	
	private static final int REQUEST_SMALL_CATEGORY_SELECT = 1;
	private static final int REQUEST_ITEM_SELECT = 2;
	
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
		
		Bundle extras = getIntent().getExtras();
		m_MasterData = (Dressup.MasterData)extras.getSerializable("master");
		m_SearchParam = (Dressup.SearchParam)extras.getSerializable("search");
		m_SearchDisplayParam = (Dressup.SearchParam)extras.getSerializable("search_display");
		m_Type = Dressup.ParamType.EQUIPMENT;
		
        setContentView(R.layout.activity_dressup_select);
        
		// Hidden until createView fills it, so a level waiting on the network shows no stale list.
		findViewById(R.id.scrollView1).setVisibility(View.GONE);

        m_SearchType = extras.getString("search_type");
        if (m_SearchType != null) {
	    	if (m_SearchType.equals("small")) {
		        getSmallCategoryData();
	    	} else if (m_SearchType.equals("item")) {
		        getItemData();
	    	}
        } else {
            createView();
        }
    }
    
    protected void addMenu(FlowerRadioGroup layout, Dressup.ParamData data, int startId, String webItemNo) {
		FlowerRadioButtonBasic radio = (FlowerRadioButtonBasic)getLayoutInflater().inflate(R.layout.layout_radio_button_basic, null);
		radio.setTag(data);
		radio.setText(data.m_Name);
		layout.addView(radio, new FlowerRadioGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		if (m_SearchType == null) {
			if (data.m_Id == startId) {
				radio.setChecked(true);
			}
		} else if (m_SearchType.equals("small")) {
			// The check defaults to the current m_Id2, but if the parent equipment matches the
			// displayed one, the displayed small category wins. For example, search m_Id 3 and
			// display m_Id 3 with m_Id2 7 checks the entry whose m_Id2 is 7.
			int chkId = startId;
			
			if (m_SearchParam.m_EquipmentType.m_Id == m_SearchDisplayParam.m_EquipmentType.m_Id) {
				chkId = m_SearchDisplayParam.m_EquipmentType.m_Id2;
			}
			
			if (data.m_Id2 == chkId) {
				radio.setChecked(true);
			}
		} else if (m_SearchType.equals("item")) {
			// The same rule applies one level down: when the small category matches the displayed
			// one, the displayed web item number decides which item is checked.
			String chkWebItemNo = webItemNo;

			if (m_SearchParam.m_EquipmentType.m_Id2 == m_SearchDisplayParam.m_EquipmentType.m_Id2) {
				chkWebItemNo = m_SearchDisplayParam.m_EquipmentType.m_WebItemNo;
			}
			
			if (data.m_WebItemNo.equals(chkWebItemNo)) {
				radio.setChecked(true);
			}
		}

		radio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickSelect(v);
			}
		});
    }
    
    protected void createView() {
    	TableLayout layoutTable = (TableLayout)findViewById(R.id.TableLayoutSelect);
    	layoutTable.removeAllViews();

   		String strName = getString(Dressup.getSearchTitleStringId(m_Type));
		// Deeper levels are titled with the name of the entry picked one level up.
		if (m_SearchType == null) {
			((TextView)findViewById(R.id.TextViewTitle)).setText(strName);
		} else {
			strName = m_SearchParam.m_EquipmentType.m_Name;
			((TextView)findViewById(R.id.TextViewTitle)).setText(strName);
		}
		
		ArrayList<Dressup.ParamData> list = null;
		int startId = 0;
		String webItemNo = null;
		
		if (m_SearchType == null) {
			list = m_MasterData.m_EquipmentList;
			startId = m_SearchParam.m_EquipmentType.m_Id;
		} else if (m_SearchType.equals("small")) {
			// At both deeper levels, the list is the one that the network callback stored on the
			// current equipment entry.
			list = m_SearchParam.m_EquipmentType.m_CategoryList;
			startId = m_SearchParam.m_EquipmentType.m_Id2;
		} else if (m_SearchType.equals("item")) {
			list = m_SearchParam.m_EquipmentType.m_CategoryList;
			startId = m_SearchParam.m_EquipmentType.m_Id2;
			webItemNo = m_SearchParam.m_EquipmentType.m_WebItemNo;
		}
		
		FlowerRadioGroup layout = new FlowerRadioGroup(this);
		layoutTable.addView(layout);
		for (Dressup.ParamData p : list) {
			addMenu(layout, p, startId, webItemNo);
		}
		Util.setStripeBackground(layout);
		
		findViewById(R.id.scrollView1).setVisibility(View.VISIBLE);
    }
    
	/**
	 * The request path carries the equipment m_Id. A nonzero result skips createView, so the list
	 * stays hidden.
	 */
	protected void getSmallCategoryData() {
		String strReq = String.format("/osyare/search/smallcategory/%d/", m_SearchParam.m_EquipmentType.m_Id);
		m_Api.getHttps(strReq, false, new ApiRequest.OnApiJsonResult() {
			@Override
			public boolean onResult(int result, JSONObject json) throws JSONException {
				if (result != 0) {
					return true;
				}
				
				// アイテム種別一覧
				JSONArray list = json.optJSONArray("smallCategoryValueList");
				// The list is reused and cleared, or created when null, so a repeated fetch never
				// appends to old entries.
				if (m_SearchParam.m_EquipmentType.m_CategoryList == null) {
					m_SearchParam.m_EquipmentType.m_CategoryList = new ArrayList<Dressup.ParamData>();
				} else {
					m_SearchParam.m_EquipmentType.m_CategoryList.clear();
				}
				if (list != null) {
					for (int i = 0; i < list.length(); i++) {
						JSONObject o = list.optJSONObject(i);
						Dressup.ParamData data = new Dressup.ParamData();
						// Each small category keeps its parent's m_Id and takes smallCategoryId as
						// m_Id2, so a click on it reaches the "item" branch of onClickSelect.
						data.m_Id = m_SearchParam.m_EquipmentType.m_Id;
						data.m_Id2 = o.optInt("smallCategoryId");
						data.m_Name = o.optString("smallCategoryName");
						m_SearchParam.m_EquipmentType.m_CategoryList.add(data);
					}
				}
				
				createView();
				
				return true;
			}
		});
	}
    
	protected void getItemData() {
		// The request path carries the small category m_Id2.
		String strReq = String.format("/osyare/search/itemcategory/%d/", m_SearchParam.m_EquipmentType.m_Id2);
		m_Api.getHttps(strReq, false, new ApiRequest.OnApiJsonResult() {
			@Override
			public boolean onResult(int result, JSONObject json) throws JSONException {
				if (result != 0) {
					return true;
				}
				
				// アイテム種別一覧
				JSONArray list = json.optJSONArray("itemCategoryValueList");
				if (m_SearchParam.m_EquipmentType.m_CategoryList == null) {
					m_SearchParam.m_EquipmentType.m_CategoryList = new ArrayList<Dressup.ParamData>();
				}else {
					m_SearchParam.m_EquipmentType.m_CategoryList.clear();
				}
				if (list != null) {
					for (int i = 0; i < list.length(); i++) {
						JSONObject o = list.optJSONObject(i);
						Dressup.ParamData data = new Dressup.ParamData();						
						// Items copy both parent ids and take webItemNoHash as m_WebItemNo, so a
						// click on an item with a non-empty hash takes the final, returning
						// branch.
						data.m_Id = m_SearchParam.m_EquipmentType.m_Id;
						data.m_Id2 = m_SearchParam.m_EquipmentType.m_Id2;
						data.m_WebItemNo = o.optString("webItemNoHash");
						data.m_Name = o.optString("name");
						m_SearchParam.m_EquipmentType.m_CategoryList.add(data);
					}
				}
				
				createView();
				
				return true;
			}
		});
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);

    	if (resultCode != RESULT_OK) {
    		return;
    	}
    	
    	Bundle extras = data.getExtras();

    	switch (requestCode) {
    	// Both deeper levels are started with REQUEST_ITEM_SELECT, so this case forwards either
    	// level's final parameters to this screen's own caller.
    	case REQUEST_ITEM_SELECT:
    		Dressup.SearchParam param = (Dressup.SearchParam)extras.getSerializable("search");
        	Intent intent = new Intent();
        	intent.putExtra("search", param);
    		setResult(RESULT_OK, intent);
    		finish();
    		break;
    	}
    }
    
    public void onClickSelect(View v) {
    	if (setClicked(true)) {
    		return;
    	}

    	Dressup.ParamData data = (Dressup.ParamData)v.getTag();
		m_SearchParam.m_EquipmentType = data;
		
		// The level is chosen from the fields the entry has set: m_Id 0 returns at once, m_Id2 0
		// opens the small-category level, an empty m_WebItemNo opens the item level, and anything
		// else is a final item.
		if (data.m_Id == 0) {
        	Intent intent = new Intent();
        	intent.putExtra("search", m_SearchParam);
    		setResult(RESULT_OK, intent);
    		finish();
		} else if (data.m_Id2 == 0) {
        	Intent intent = new Intent(this, DressupSelectEquipActivity.class);
        	intent.putExtra("master", m_MasterData);
        	intent.putExtra("search", m_SearchParam);

    		// m_EquipmentType was just set to data, so this compares the new choice with the
    		// displayed one. A different equipment type replaces the display entry, dropping the
    		// deeper choice that belonged to the old type.
    		if (m_SearchParam.m_EquipmentType.m_Id != m_SearchDisplayParam.m_EquipmentType.m_Id) {
            	m_SearchDisplayParam.m_EquipmentType = data;
        	}

        	intent.putExtra("search_display", m_SearchDisplayParam);
        	intent.putExtra("search_type", "small");
        	startActivityForResult(intent, REQUEST_ITEM_SELECT);
    	} else if (data.m_WebItemNo.equals("")) {
        	Intent intent = new Intent(this, DressupSelectEquipActivity.class);
        	intent.putExtra("master", m_MasterData);
        	intent.putExtra("search", m_SearchParam);
        	
    		// Likewise, a different small category replaces the display entry, so the previous
    		// item is no longer pre-checked.
    		if (m_SearchParam.m_EquipmentType.m_Id2 != m_SearchDisplayParam.m_EquipmentType.m_Id2) {
            	m_SearchDisplayParam.m_EquipmentType = data;
        	}

        	intent.putExtra("search_display", m_SearchDisplayParam);
        	intent.putExtra("search_type", "item");
        	startActivityForResult(intent, REQUEST_ITEM_SELECT);
    	} else {
        	Intent intent = new Intent();
        	intent.putExtra("search", m_SearchParam);
    		setResult(RESULT_OK, intent);
    		finish();
    	}
    }
}
