/*
 * Edits fashion search conditions received from the caller as "master" and "search" extras.
 * createView lists five rows (race, sex, target, category, sort), each tagged with its ParamType
 * and showing the current choice. A tap opens DressupSelectActivity, and its returned SearchParam
 * replaces the current one and redraws the rows. The search button confirms and then returns the
 * SearchParam to the caller with RESULT_OK.
 */
package com.valvirio.dqxtools_core.dressup;

import android.app.Activity;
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

import main.Util;

//--------------------------------------------------
// おしゃれ検索条件選択
//--------------------------------------------------
public class DressupSearchActivity extends ActivityBase {
	/**
	 * The only request code, used for returns from DressupSelectActivity.
	 */
	private static final int REQUEST_CODE_SELECT = 1;

	// 外部入力
	private Dressup.MasterData m_MasterData = new Dressup.MasterData();	// マスタデータ
	private Dressup.SearchParam m_SearchParam = new Dressup.SearchParam();	// 検索パラメータ

	static {
		ActivityBasea.a();
	}

	// Activityライフサイクル
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if( super.RebootCheck() ){
			return;
		}

		// セットアップ
		super.setBackEnabled( true );

		// 受け取ったパラメータを設定
	    Intent intent = getIntent();
	    Bundle extras = intent.getExtras();
	    // Both extras are required: the starting values of the fields are replaced here, and
	    // createView reads every member of m_SearchParam.
	    m_MasterData = (Dressup.MasterData) extras.getSerializable("master");
	    m_SearchParam = (Dressup.SearchParam) extras.getSerializable("search");

		// レイアウト設定
	    setContentView(R.layout.activity_dressup_search);

	    createView();
	}

	// 各画面からの戻り
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// エラーの場合、引数チェック
		if( resultCode != Activity.RESULT_OK ){
			return;
		}

	    Bundle extras = data.getExtras();

	    switch (requestCode) {
	    case REQUEST_CODE_SELECT:
	    	// 選択画面からの戻り
			Dressup.SearchParam searchParam = (Dressup.SearchParam)extras.getSerializable("search");
			// The returned object replaces the whole SearchParam, and m_Offset is reset to 0 so an
			// offset from the earlier conditions is not carried into a new search.
			m_SearchParam = searchParam;
			m_SearchParam.m_Offset = 0;
			createView();
	    	break;
	    }
	}

	// 操作
	public void onClickSelect( View v ) {

		if( setClicked( true ) ){
			return;
		}

		// The tag is cast to ParamType, matching the tag that addMenu puts on each row.
		Dressup.ParamType type = (Dressup.ParamType)v.getTag();

		ArrayList<Dressup.ParamType> typeList = new ArrayList<Dressup.ParamType>();
		// The RACE row opens the select screen with all five condition types, and any other row
		// opens only its own type.
		if( type == Dressup.ParamType.RACE ){
			typeList.add(Dressup.ParamType.RACE);
			typeList.add(Dressup.ParamType.SEX);
			typeList.add(Dressup.ParamType.TARGET);
			typeList.add(Dressup.ParamType.CATEGORY);
			typeList.add(Dressup.ParamType.SORT);
		} else {
			typeList.add(type);
		}

	    Intent intent = new Intent(this, DressupSelectActivity.class);
	    intent.putExtra("master", m_MasterData);
	    intent.putExtra("search", m_SearchParam);
	    intent.putExtra("typeList", typeList);

	    // 次の画面を起動
	    startActivityForResult(intent, REQUEST_CODE_SELECT);
	}

	public void onClickSearch( View v ) {

		if( setClicked( true ) ){
			return;
		}

		// 確認
		RoxanneDialog.Builder builder = new RoxanneDialog.Builder( this );
		builder.setMessage( R.string.dress113 )
		.setPositiveButton( R.string.dress114, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
		    	// The current SearchParam is returned only after the player confirms; cancelling
		    	// leaves the screen open.
		    	Intent intent = new Intent();
		    	intent.putExtra("search", m_SearchParam);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		})
		.setNegativeButton( R.string.dialog_cancel, null  )
		.show();
	}

	void createView() {

		TableLayout linearLayout = (TableLayout)findViewById( R.id.TableLayoutSearchList );
		// Rows are cleared first because createView runs again after each selection.
		linearLayout.removeAllViews();

		// 各項目リストアップ
		addMenu( linearLayout, Dressup.ParamType.RACE, m_SearchParam.m_RaceType.m_Name );
		addMenu( linearLayout, Dressup.ParamType.SEX, m_SearchParam.m_SexType.m_Name );
		addMenu( linearLayout, Dressup.ParamType.TARGET, m_SearchParam.m_TargetType.m_Name );
		addMenu( linearLayout, Dressup.ParamType.CATEGORY, m_SearchParam.m_CategoryType.m_Name );
		addMenu( linearLayout, Dressup.ParamType.SORT, m_SearchParam.m_SortType.m_Name );

		// 表の背景設定
		Util.setStripeBackground( linearLayout );

	}

	protected void addMenu( ViewGroup layout, Dressup.ParamType type, String str ) {
		// LayoutInflaterを作成
		LayoutInflater inflater = LayoutInflater.from(this);

		// 項目を作成
		View view = inflater.inflate(R.layout.table_bazaar_search, null);
		// The row title comes from the string resource that Dressup.getSearchTitleStringId picks
		// for the type.
		String title = getString( Dressup.getSearchTitleStringId(type) );
		((TextView)view.findViewById( R.id.textView1 )).setText( title );
		((TextView)view.findViewById( R.id.textView2 )).setText( str );
		view.setTag(type);
		layout.addView(view);

	}

}
