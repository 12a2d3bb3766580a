/*
 * Walks the user through a chain of single-choice screens, one screen per search parameter type,
 * with each screen being another instance of this activity. Each instance reads the master lists,
 * the current search parameters and a queue of types still to ask from its intent extras, then
 * takes the head of the queue as its own type. It lists that type's master entries as radio
 * buttons, with the current value checked. A click stores the choice in the search parameters,
 * then either opens the next instance with the rest of the queue or returns the parameters to the
 * caller. A child's result is passed straight upward, so the whole chain unwinds back to the first
 * caller.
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

import main.Util;

public class DressupSelectActivity extends ActivityBase {
	
	/**
	 * The parameter this screen edits, taken from the head of the incoming type list in onCreate.
	 */
	private Dressup.ParamType m_Type;
	private Dressup.MasterData m_MasterData = new Dressup.MasterData();
	private Dressup.SearchParam m_SearchParam = new Dressup.SearchParam();
	/**
	 * Types still to ask after this one; the list is handed whole to the next instance.
	 */
	private ArrayList<Dressup.ParamType> m_TypeList = new ArrayList<Dressup.ParamType>();
	
	/**
	 * The only request code that onActivityResult acts on, used when chaining to the next
	 * instance.
	 */
	private static final int REQUEST_CODE_SELECT = 1;
	
	static {
		ActivityBasea.a();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// When RebootCheck returns true, onCreate stops here, before any extras are read or the
		// layout is set.
		if (RebootCheck()) {
			return;
		}
		setSlideMenuEnabled(true);
		
		Bundle extras = getIntent().getExtras();
		m_MasterData = (Dressup.MasterData)extras.getSerializable("master");
		m_SearchParam = (Dressup.SearchParam)extras.getSerializable("search");
		m_TypeList = (ArrayList<Dressup.ParamType>)extras.getSerializable("typeList");
		// The type list must not be empty: for [RACE, SEX, SORT] this screen edits RACE, and
		// removing the head leaves [SEX, SORT] for the next screen.
		m_Type = m_TypeList.get(0);
		m_TypeList.remove(0);
		
        setContentView(R.layout.activity_dressup_select);
        
        createView();
    }
    
    /**
     * The ParamData is stored as the button's tag so onClickSelect can recover the choice from the
     * clicked view; the button is checked when its m_Id equals the current selection's id.
     */
    protected void addMenu(FlowerRadioGroup layout, Dressup.ParamData data, int startId) {
		FlowerRadioButtonBasic radio = (FlowerRadioButtonBasic)getLayoutInflater().inflate(R.layout.layout_radio_button_basic, null);
		radio.setTag(data);
		radio.setText(data.m_Name);
		layout.addView(radio, new FlowerRadioGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		if (data.m_Id == startId) {
			radio.setChecked(true);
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
		((TextView)findViewById(R.id.TextViewTitle)).setText(strName);
		
		// Each case pairs the master list for the type with the id of the value currently held in
		// the search parameters, so that value starts out checked.
		ArrayList<Dressup.ParamData> list = null;
		int startId = 0;
		
		switch (m_Type) {
		case RACE:
			list = m_MasterData.m_RaceList;
			startId = m_SearchParam.m_RaceType.m_Id;
			break;
		case SEX:
			list = m_MasterData.m_SexList;
			startId = m_SearchParam.m_SexType.m_Id;
			break;
		case TARGET:
			list = m_MasterData.m_TargetList;
			startId = m_SearchParam.m_TargetType.m_Id;
			break;
		case CATEGORY:
			list = m_MasterData.m_CategoryList;
			startId = m_SearchParam.m_CategoryType.m_Id;
			break;
		case SORT:
			list = m_MasterData.m_SortList;
			startId = m_SearchParam.m_SortType.m_Id;
			break;
		case EQUIPMENT:
			list = m_MasterData.m_EquipmentList;
			startId = m_SearchParam.m_EquipmentType.m_Id;
			break;
		default:
			break;
		}
		
		// All buttons go into one radio group, so only one of them can show as checked.
		FlowerRadioGroup layout = new FlowerRadioGroup(this);
		layoutTable.addView(layout);
		for (Dressup.ParamData p : list) {
			addMenu(layout, p, startId);
		}
		Util.setStripeBackground(layout);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);

    	// A cancelled child leaves this screen open, so the user can pick again at this step.
    	if (resultCode != RESULT_OK) {
    		return;
    	}
    	
    	Bundle extras = data.getExtras();

    	// The child returns the finished parameters, and they are forwarded unchanged to this
    	// screen's own caller.
    	switch (requestCode) {
    	case REQUEST_CODE_SELECT:
    		Dressup.SearchParam param = (Dressup.SearchParam)extras.getSerializable("search");
        	Intent intent = new Intent();
        	intent.putExtra("search", param);
    		setResult(RESULT_OK, intent);
    		finish();
    		break;
    	}
    }
       
    public void onClickSelect(View v) {
    	// When setClicked(true) returns true, the click is ignored.
    	if (setClicked(true)) {
    		return;
    	}
    	
    	Dressup.ParamData data = (Dressup.ParamData)v.getTag();

    	switch (m_Type) {
		case RACE:
			m_SearchParam.m_RaceType = data;
			break;
		case SEX:
			m_SearchParam.m_SexType = data;
			break;
		case TARGET:
			m_SearchParam.m_TargetType = data;
			break;
		case CATEGORY:
			m_SearchParam.m_CategoryType = data;
			break;
		case SORT:
			m_SearchParam.m_SortType = data;
			break;
		case EQUIPMENT:
			m_SearchParam.m_EquipmentType = data;
			break;
		default:
			break;
		}

    	// If types remain, the updated parameters go to a new instance and this screen waits for
    	// its result; after the last type, the parameters are returned directly.
    	if (m_TypeList.size() > 0) {
        	Intent intent = new Intent(this, DressupSelectActivity.class);
        	intent.putExtra("master", m_MasterData);
        	intent.putExtra("search", m_SearchParam);
        	intent.putExtra("typeList", m_TypeList);
        	startActivityForResult(intent, REQUEST_CODE_SELECT);
    	} else {
        	Intent intent = new Intent();
        	intent.putExtra("search", m_SearchParam);
    		setResult(RESULT_OK, intent);
    		finish();
    	}
    }
}
