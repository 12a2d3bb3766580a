/*
 * Shows the mercenaries passed in by the caller as rows and returns the one the user confirms as a
 * replacement for the hired character. onCreate reads the list and the hired name from the intent
 * extras, and createView then builds one row per profile through addMercenaryTable, tagging each
 * row with its profile. onClickSelectChara reads that tag and asks for confirmation in a dialog.
 * On yes it sets RESULT_OK with the profile's employee number under "slot" and finishes.
 */
package com.valvirio.dqxtools_core.mercenary;

import android.content.DialogInterface;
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
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;

import java.util.ArrayList;

import lib.view.UrlImageView;

import main.SysData;
import main.Util;

// 傭兵から新しい傭兵に変更する画面
public class MercenaryChangeActivity extends ActivityBase {
	
	/**
	 * Filled in onCreate from the "mercenaryList" extra, and createView iterates it, so it must be
	 * set before createView runs.
	 */
	private ArrayList<Mercenary.ProfileData > m_MercenaryList = null;
	/**
	 * Name of the character being replaced, used in both the description text and the confirmation
	 * message.
	 */
	private String m_HiredCharacterName = "";
	
	static { ActivityBasea.a(); }
	
	//=============================================================================================
	// テーブルを作成、追加する
	protected void addMercenaryTable(ViewGroup group, final Mercenary.ProfileData data){
		// Each call inflates a fresh row without a parent and adds it to group below, so
		// createView builds one new row per profile every time it runs.
		final View tableView = LayoutInflater.from(this).inflate(R.layout.table_mercenary_chara,null);
		// onClickSelectChara casts the clicked view's tag back to this profile.
		tableView.setTag(data);
		final String jobName = SysData.getJobData(data.m_JobId).m_JobShortName;
		((UrlImageView)tableView.findViewById(R.id.UrlImageViewFace)).setUrlImage(data.m_IconUrl);
		((TextView)tableView.findViewById(R.id.TextViewName)).setText(data.m_CharacterName);
		((TextView)tableView.findViewById(R.id.TextViewJob)).setText(jobName+"　Lv:"+data.m_Lv);
		// 残り時間を設定
		final int remain = data.m_HireRemain/60;
		// Integer division splits the time: with m_HireRemain of 5430, remain is 90, which passes
		// 1 and 30 to the format string; any remainder under 60 in m_HireRemain is dropped.
		final String strRemain = getString(R.string.mercenary060, remain/60,remain%60);
		((TextView)tableView.findViewById(R.id.TextViewRemain)).setText(strRemain);

		tableView.findViewById(R.id.ImageViewClose).setVisibility(ActivityBasea.C);
		
		group.addView(tableView);
		
		// 武器はアイコンと名前だけ
		Mercenary.setWeaponField(tableView,R.id.UrlImageViewWeaponR,data.m_WeaponIconR,R.id.TextViewWeaponR, data.m_ProfileCommon.m_EquipmentMap.get("equipmenthandr"));
		// Map.get returns null when the profile has no entry under that key, and that null is
		// passed on as it is.
		Mercenary.setWeaponField(tableView,R.id.UrlImageViewWeaponL,data.m_WeaponIconL,R.id.TextViewWeaponL, data.m_ProfileCommon.m_EquipmentMap.get("equipmenthandl"));
	}
	
		
	//=============================================================================================
	// 画面作成
	protected void createView(){
		
		setBackEnabled(true);
		updateHeader();
		
		Util.setText(this,R.id.TextViewDescription,  getString(R.string.mercenary006, m_HiredCharacterName));
		
		final TableLayout table = (TableLayout)findViewById(R.id.TableLayoutMercenary);
		// Clearing first means a repeated createView rebuilds the rows instead of adding a second
		// copy.
		table.removeAllViews();
		// With an empty list no rows are added and the stripe background is not applied.
		if(m_MercenaryList.size() > 0){
			for(Mercenary.ProfileData data: m_MercenaryList){// 傭兵データがある場合だけ表示
				addMercenaryTable(table, data);
			}
			Util.setStripeBackground(table);
		}
	}
	
	
	
	//=============================================================================================
	// テーブル
	public void onClickSelectChara(View v){
		final Mercenary.ProfileData data = (Mercenary.ProfileData)v.getTag();
		final String message = getString(R.string.mercenary106, data.m_CharacterName, m_HiredCharacterName);
		
		// Cancel passes a null listener, so it only closes the dialog and the screen stays open
		// with no result set.
		new RoxanneDialog.Builder(this)
		.setMessage(message)
		.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
		// Only the employee number goes back, not the whole profile.
		setResult(RESULT_OK, new Intent().putExtra("slot",data.m_EmployeeNo) );		// 選択したキャラクターを、起動したアクティビティーに返す
		finish();
			}
		})
		.setNegativeButton(R.string.dialog_cancel, null)		
		.show();
	}
	
	
	//=============================================================================================
	// OnCreate
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Extras are read and the screen is built only when RebootCheck returns false; otherwise
		// onCreate sets no layout.
		if(!RebootCheck()){
			// インテントのデータ取得
			final Bundle bundle = getIntent().getExtras();
			// リストデータを取得
			m_MercenaryList = (ArrayList<Mercenary.ProfileData >)bundle.getSerializable("mercenaryList");
			m_HiredCharacterName = bundle.getString("name");
					
			setContentView(R.layout.activity_mercenary_change);
			createView();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(isRebootCheck()){
		}
	}

}
