/*
 * Shows the bazaar search history held in GlobalData and returns the tapped entry to the caller.
 * onCreate reads the "mode" extra, sets the caption and menu mode through setCaption, then
 * createView builds one row per Data.BazaarSelectData entry. Each row's lock toggle edits the
 * shared entry in place and sets m_IsModify. onPause writes the history back through
 * saveBazaarHistoryData only when that flag is set. Selecting a row finishes with RESULT_OK and
 * the entry under "select".
 */
package com.valvirio.dqxtools_core.bazaar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;

import java.util.List;

import main.Data;
import main.GlobalData;
import main.Util;

public class BazaarHistoryActivity extends ActivityBase {
	/**
	 * Stays empty when no extras arrive, and the empty string matches no branch in setCaption.
	 */
	private String m_Mode="";
	/**
	 * Set by onClickLock and cleared after the save in onPause.
	 */
	boolean m_IsModify;

	static {
		ActivityBasea.a();
	}

	/*===============================================================================
	# 画面処理
	===============================================================================*/
	private void setCaption(String mode){
		//通常orプレミアムモードのスタイル・アイコン
		if(mode.equals("bazaar_purchase")){
			// Each known mode sets GlobalData's m_MenuMode to 1 with the premium style and header
			// gem shown, or to 0 with the normal style and gem hidden. Only the three bazaar modes
			// also replace the caption text, and an unknown mode changes nothing.
			Util.setText(this,R.id.TextViewCaption,R.string.menu081);
			GlobalData.inst().m_MenuMode = 1;
			Util.setStyle(this, R.id.TextViewCaption, R.style.CaptionPremium);
			setDispHeaderGem(true);
		}else
		if(mode.equals("bazaar_sell")){
			Util.setText(this,R.id.TextViewCaption,R.string.menu082);
			GlobalData.inst().m_MenuMode = 1;
			Util.setStyle(this, R.id.TextViewCaption, R.style.CaptionPremium);
			setDispHeaderGem(true);
		}else
		if(mode.equals("bazaar_search")){
			Util.setText(this,R.id.TextViewCaption,R.string.menu030);
			GlobalData.inst().m_MenuMode = 0;
			Util.setStyle(this, R.id.TextViewCaption, R.style.CaptionNormal);
			setDispHeaderGem(false);
		}else
		if(mode.equals("premium")){
			GlobalData.inst().m_MenuMode = 1;
			Util.setStyle(this, R.id.TextViewCaption, R.style.CaptionPremium);
			setDispHeaderGem(true);
		}else
		if(mode.equals("basic")){
			GlobalData.inst().m_MenuMode = 0;
			Util.setStyle(this, R.id.TextViewCaption, R.style.CaptionNormal);
			setDispHeaderGem(false);
		}
	}

	//コンポーネント生成
	protected void addTable(ViewGroup root,final Data.BazaarSelectData data,int index){
		int resid=R.layout.table_bazaar_history;
		View liv = getLayoutInflater().inflate(resid, null);
		// The row is tagged with its entry so onClickSelect can return it directly.
		liv.setTag(data);

		((TextView)liv.findViewById(R.id.TextViewIndex)).setText(""+index);
		//種類1
		if(data.m_IsSmallCategory==false){
			((TextView)liv.findViewById(R.id.TextViewName2)).setText("種類");
			((TextView)liv.findViewById(R.id.TextViewValue2)).setText(data.m_LargeCategoryName);
		}else{
			((TextView)liv.findViewById(R.id.TextViewName2)).setText("種類２");
			((TextView)liv.findViewById(R.id.TextViewValue2)).setText(data.m_SmallCategoryName);
		}
		//難易度表示の場合
		if(data.m_DetailMode==4){
			((TextView)liv.findViewById(R.id.TextViewName3)).setText("難易度");
			// Strips any "～" from both bound names before joining them with a single one, so a
			// name such as "A～" paired with "B" shows as "A～B", not "A～～B".
			String text = data.m_DiffMinName.replace("～","")+"～"+data.m_DiffMaxName.replace("～","");
			((TextView)liv.findViewById(R.id.TextViewValue3)).setText(text);
			// Difficulty mode uses the third line for the range and hides the fourth line
			// entirely.
			liv.findViewById(R.id.LinearLayout4).setVisibility(View.GONE);
		}else{
			((TextView)liv.findViewById(R.id.TextViewName3)).setText("アイテム名");
			((TextView)liv.findViewById(R.id.TextViewValue3)).setText(data.m_ItemName);
			//できのよさ表示可能の場合
			switch(data.m_DetailMode){
			// Only detail modes 2, 3 and 5 show the quality line; every other non-difficulty mode
			// hides it.
			case 2:
			case 3:
			case 5:
				((TextView)liv.findViewById(R.id.TextViewName4)).setText("できのよさ");
				((TextView)liv.findViewById(R.id.TextViewValue4)).setText(data.m_StarName);
				break;
			default:
				liv.findViewById(R.id.LinearLayout4).setVisibility(View.GONE);
				break;
			}
		}

		ToggleButton button = (ToggleButton)liv.findViewById(R.id.ToggleButtonLock);
		button.setChecked(data.m_IsLock);
		// The same entry object is tagged on the button, so onClickLock changes the shared history
		// item itself.
		button.setTag(data);

		root.addView(liv);
	}
	//表示内容作成
	protected void createView() {
		int hidden = ActivityBasea.C;
		List<Data.BazaarSelectData> history = GlobalData.inst().m_BazaarHistory;
		ViewGroup root = (ViewGroup)findViewById(R.id.LinearLayoutHistory);
		root.removeAllViews();

		int count=history.size();
		if(count>0){
			// Rows are drawn from the end of the list back to the start, so the last entry gets
			// index 1. With three entries, rows 1, 2 and 3 show entries 2, 1 and 0.
			for(int n=1;count>0;count--,n++){
				addTable(root,history.get(count-1),n);
			}
			Util.setStripeBackground(root);
			root.setVisibility(View.VISIBLE);
			findViewById(R.id.TextViewNone).setVisibility(hidden);
		}else{
			root.setVisibility(hidden);
			findViewById(R.id.TextViewNone).setVisibility(View.VISIBLE);
		}
	}

	//イベント
	public  void onClickSelect(View v){
		if(setClicked(true))return;
		Data.BazaarSelectData data = (Data.BazaarSelectData)v.getTag();
		Intent intent = new Intent();
		intent.putExtra("select", data);
		setResult(RESULT_OK, intent);
		finish();
	}
	public  void onClickLock(View v){
		ToggleButton button = (ToggleButton)v.findViewById(R.id.ToggleButtonLock);
		// Inverts the button's checked state, then copies the result into the tagged entry.
		button.setChecked(button.isChecked()?false:true);
		Data.BazaarSelectData data = (Data.BazaarSelectData)button.getTag();
		data.m_IsLock = button.isChecked();
		// Flags the change so onPause persists it.
		m_IsModify = true;
	}
	/*===============================================================================
	# アクティビティ基本
	===============================================================================*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(RebootCheck()){return;}
		setSlideMenuEnabled(true);
		m_IsModify = false;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			m_Mode = extras.getString("mode");
		}
		setContentView(R.layout.activity_bazaar_history);
		updateHeader();
		setCaption(m_Mode);
		createView();
	}
	@Override
	protected void onPause() {
		// Saving on pause, and only after a change, turns all lock toggles made on this screen
		// into a single write.
		if(m_IsModify){
			GlobalData.inst().saveBazaarHistoryData(this);
			m_IsModify=false;
		}
		super.onPause();
	}
}
