/*
 * Shows the usable tools for one workman so the user can look each one up in the bazaar.
 * getServerData requests "/syokunin/tools/<workmanId>/" and keeps entries with isUsable true.
 * createView then adds one row per tool, showing its icon and name, and stores the ToolData as the
 * tag of the row's bazaar image. Tapping that image asks for confirmation and then opens the
 * bazaar buy screen through Util with the tool's webItemNoHash. onActivityResult only calls super,
 * so returning from the bazaar does not reload the list.
 */
package com.valvirio.dqxtools_core.syokunin;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;

import java.util.ArrayList;

import lib.view.UrlImageView;

import main.ApiRequest;
import main.Util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  道具バザー
 */
public class SyokuninToolCatalogActivity extends ActivityBase {    
	// ワークマンID
	private int m_WorkmanId = 0;

	private final static int REQUEST_CODE_BAZAAR = 1;

	/**
	 * Cleared at the start of each getServerData call and filled from the response before
	 * createView reads it.
	 */
	private ArrayList<ToolData> m_ToolList = new ArrayList<ToolData>();

	static {
		ActivityBasea.a();
	}

	/**
	 * テーブルを追加
	 */
	protected void addTable(LinearLayout linearLayout, ToolData toolData ) {
		// Each tool gets its own inflated row.
		View view = getLayoutInflater().inflate( R.layout.table_syokunin_toolinfo, null );
		UrlImageView urlImageView = (UrlImageView) view.findViewById(R.id.urlImageItem);
		urlImageView.setUrlImage(toolData.m_IconUrl);

		TextView textView = (TextView) view.findViewById(R.id.TextViewName);
		textView.setText(toolData.m_Name);

		// onClickSearch casts the clicked view's tag back to ToolData, so the tag carries the
		// tool's name and item hash to the click handler.
		view.findViewById(R.id.ImageViewBazaar).setTag(toolData);

		linearLayout.addView(view);
	}

	/**
	 * 画面を作成
	 */
	protected void createView() {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.LinearLayoutList);
		// Removes old rows so a reload does not duplicate entries.
		linearLayout.removeAllViews();

		for( ToolData toolData : m_ToolList ) {
			addTable( linearLayout, toolData );
		}

		// Applies alternating backgrounds after every row has been added.
		Util.setStripeBackground(linearLayout);
	}

	/**
	 * サーバから情報を取得する
	 */
	protected void getServerData() {

		m_ToolList.clear();

		// 道具リストを取得
		m_Api.getHttps("/syokunin/tools/" + m_WorkmanId + "/", false, new ApiRequest.OnApiJsonResult() {

			@Override
			public boolean onResult(int result, JSONObject json) {
				// Only result 0 fills the list. Any other result still calls createView, which
				// leaves the list empty.
				if ( result == 0 ) {
					JSONArray toolList = json.optJSONArray("liveToolDataList");
					if ( toolList != null ) {
						for( int i=0; i < toolList.length(); ++i ) {
							JSONObject toolJson = toolList.optJSONObject(i);
							// optBoolean yields false for a missing key, so only tools explicitly
							// marked isUsable are kept.
							if ( toolJson.optBoolean("isUsable") ) {
								ToolData toolData = new ToolData();
								toolData.setData(toolJson);
								m_ToolList.add(toolData);
							}
						}
					}
				}

				// 画面作成
				createView();
				return true;
			}
		});

	}

	/**
	 * アクティヴィティ復帰
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
	}

	/**
	 * 検索ボタンを押したとき
	 * @param v
	 */
	public void onClickSearch(View v) {
		// Stops here when setClicked(true) returns true.
		if ( setClicked(true) ) return;

		// The tag was set in addTable on the bazaar image.
		final ToolData toolData = (ToolData) v.getTag();

		// ポップアップでバザーの種類を聞く
		new RoxanneDialog.Builder(this)
		.setMessage(getString(R.string.syokunin112, toolData.m_Name))
		.setPositiveButton(R.string.syokunin114, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Opens the bazaar buy screen only after the user confirms, using the item hash
				// read from the tool's JSON.
				Util.startBazaarBuyActivityAndReturnMode(SyokuninToolCatalogActivity.this, toolData.m_WebItemNo,1,1);
			}
		})
		.setNegativeButton(R.string.dialog_cancel, null)
		.show();
	}


	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		if ( RebootCheck() )		/* 再起動されるかの判定 */
		{
			return;
		}
		
		setBackEnabled(true);

		// ワークマンIDを取得
		m_WorkmanId = getIntent().getExtras().getInt("workmanId");
		
		setContentView(R.layout.activity_syokunin_tool_catalog);
		// Loads the data after the layout is set, because createView looks up LinearLayoutList in
		// it.
		getServerData();
	}

	/**
	 * Holds one tool row's display and lookup data, copied from a single entry of
	 * liveToolDataList.
	 */
	class ToolData {
		public String m_Name;
		public String m_WebItemNo;
		public String m_IconUrl;

		/**
		 * Each field comes from optString, so a missing key does not throw.
		 */
		public void setData( JSONObject json ) {
			m_Name = json.optString("name");
			m_WebItemNo = json.optString("webItemNoHash");
			m_IconUrl = json.optString("iconUrl");
		}
	}
}
