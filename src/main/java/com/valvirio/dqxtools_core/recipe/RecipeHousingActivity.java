/*
 * Shows a list of housing entries loaded from the server path "/recipe/housing/list/" and opens a
 * selection screen for the one tapped. onCreate hides the main view, sets the title and
 * description, then starts the request; a status of 0 in the callback leads to createView.
 * createView clears the table and calls addTable once per "infoList" entry. Each row carries a
 * RecipeHousingData tag built from its category arrays, and onClickSelect reads that tag back to
 * start RecipeHousingSelectActivity in "Decoration" mode, expecting a result.
 */
package com.valvirio.dqxtools_core.recipe;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;

import main.ApiRequest;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecipeHousingActivity extends ActivityBase {
	private static final int REQUEST_CODE_SELECT = 1;		/* アイテム選択画面		*/

	static {
		ActivityBasea.a();
	}
	
	/**
	 * テーブル一行追加
	 * @param table 追加するテーブル
	 * @param houseobj オブジェクトの情報(JSON)
	 */
	protected void addTable(TableLayout table, JSONObject houseobj) throws JSONException {
		View add_view = LayoutInflater.from(this).inflate(R.layout.table_recipe_item, null);
		// optInt yields 0 when "houseNo" is missing, so such a row still gets a data object with
		// house number 0.
		RecipeHousingData data = new RecipeHousingData(houseobj.optInt("houseNo"));
		// 外装カテゴリ
		if (houseobj.has("partsCategoryOutsideList")) {
			// getJSONArray throws JSONException if the value is not an array, and that exception
			// leaves addTable and createView.
			JSONArray outside = houseobj.getJSONArray("partsCategoryOutsideList");
			for (int j=0; j<outside.length(); j++) {
				JSONObject out = outside.getJSONObject(j);
				// Categories are appended in array order and duplicates are kept; a missing
				// "categoryName" becomes an empty string.
				data.setOutsideCategory(out.optInt("categoryNo"), out.optString("categoryName"));
			}
		}
		// 内装カテゴリ
		if (houseobj.has("partsCategoryInsideList")) {
			JSONArray inside = houseobj.getJSONArray("partsCategoryInsideList");
			for (int j=0; j<inside.length(); j++) {
				JSONObject in = inside.getJSONObject(j);
				data.setInsideCategory(in.optInt("categoryNo"), in.optString("categoryName"));
			}
		}

		// The tag is the only link between a row and its data; onClickSelect reads it back from
		// the clicked view.
		add_view.setTag(data);

		((TextView)add_view.findViewById(R.id.TextViewName)).setText(houseobj.optString("houseName"));
		table.addView(add_view);
	}
	
	/**
	 * ビュー作成
	 * @param json サーバーから取得したJSON
	 * @throws JSONException 
	 */
	protected void createView(JSONObject json) throws JSONException {
		setBackEnabled(true);
		// テーブル作成
		TableLayout tableAll = (TableLayout)findViewById(R.id.TableLayoutSelect);
		// Clearing first means a second call rebuilds the list instead of appending duplicate
		// rows.
		tableAll.removeAllViews();
		// Without "infoList" the table stays empty, but the main view is still made visible below.
		if (json.has("infoList")) {
			JSONArray info = json.getJSONArray("infoList");
			for (int i=0; i<info.length(); i++) {
				addTable(tableAll, info.getJSONObject(i));
			}
		}
		
		// Runs after every row has been added, so the stripes cover the whole list.
		Util.setStripeBackground(tableAll);											// 背景をセットする
		
		// 本体を表示
		View viewMain = findViewById(R.id.MainView);
		viewMain.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 選択ボタンが押下された
	 * @param view
	 */
	public void onClickSelect(View view) {
		// If setClicked reports true, the handler returns without opening anything.
		if (setClicked(true))		return;	// クリック禁止
		
		RecipeHousingData data = (RecipeHousingData)view.getTag();
		
		// 選択画面に遷移
		Intent intent = new Intent(this, RecipeHousingSelectActivity.class);
		intent.putExtra("mode", "Decoration");
		// The row's RecipeHousingData goes through the Intent as a Serializable extra.
		intent.putExtra("recipe", data);
		startActivityForResult(intent, REQUEST_CODE_SELECT);
	}
	
	/*
	 * 画面作成
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When RebootCheck returns true, onCreate stops before any layout is set or any request is
		// made.
		if (RebootCheck())		return;
        setContentView(R.layout.activity_recipe_housing);
        
        // The body stays hidden until createView has filled the table.
        findViewById(R.id.MainView).setVisibility(View.GONE);							// 一旦隠す
		((TextView)findViewById(R.id.TextViewTitle)).setText(getString(R.string.recipe024));
		findViewById(R.id.TextViewTitle).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.TextViewDescription)).setText(getString(R.string.recipe027, getString(R.string.recipe024)));
		findViewById(R.id.TextViewDescription).setVisibility(View.VISIBLE);

		// ビュー情報取得
		m_Api.getHttps("/recipe/housing/list/", true, new ApiRequest.OnApiJsonResult() {
			@Override
			public boolean onResult(int status, JSONObject json) throws JSONException {
				// 取得成功
				if (status == 0) {
					// Any status other than 0 leaves the main view hidden.
					createView(json);
				}
				// The callback returns true for every status.
				return true;
			}
		});
	}
}
