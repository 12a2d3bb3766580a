/*
 * Shows a list of alchemy pot entries fetched from the server and opens a detail screen for the
 * one tapped. onCreate hides MainView and requests /recipe/renkingama/list/. On a zero result,
 * createView rebuilds the table with one row per infoList entry and only then reveals MainView.
 * addTable turns each entry, with its material list, into a RecipeAlchemyPotData stored as the
 * row's tag, which onClickSelect later reads and sends on as the "recipe" extra.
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

// 錬金釜一覧画面
public class RecipeAlchemyPotSelectActivity extends ActivityBase
{
	/**
	 * Request code passed when the detail activity is launched for a result.
	 */
	private static final int REQUEST_CODE_SELECT = 1;

	static {
		ActivityBasea.a();
	}

	// テーブルに１つ追加
	protected void addTable(TableLayout parent, JSONObject data) throws JSONException
	{
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.table_recipe_alchemy_pot_item, null);

		RecipeAlchemyPotData pot = new RecipeAlchemyPotData(
				data.optString("createWebItemNoHash"),
				data.optString("itemName"),
				data.optInt("cnt"),
				data.optInt("createTime"),
				data.optString("iconUrl")
				);
		// Materials are optional. When the key holds a non-array value, getJSONArray throws
		// JSONException and addTable passes it up to createView's caller.
		if (data.has("sozaiList")) {
			JSONArray sozaiList = data.getJSONArray("sozaiList");
			for (int i = 0; i < sozaiList.length(); ++i) {
				JSONObject sozai = sozaiList.getJSONObject(i);
				pot.setSozaiList(
						sozai.optString("webItemNoHash"),
						sozai.optString("itemName"),
						sozai.optString("iconUrl"),
						sozai.optInt("length"),
						sozai.optBoolean("isBazaar")
						);
			}
		}

		// onClickSelect casts the clicked view's tag to RecipeAlchemyPotData, so the view it
		// receives must carry this tag.
		layout.setTag(pot);

		((TextView)layout.findViewById(R.id.TextViewName)).setText(data.optString("itemName"));	// 作成名称
		((TextView)layout.findViewById(R.id.TextViewCount)).setText(data.optInt("cnt") + "個");	// 作成数

		parent.addView(layout);
	}

	protected void createView(JSONObject data) throws JSONException
	{
		setBackEnabled(true);

		TableLayout table = (TableLayout)findViewById(R.id.TableLayoutSelect);
		// Clearing first keeps a repeated call from appending rows after earlier ones.
		table.removeAllViews();

		if (data.has("infoList")) {
			JSONArray infoList = data.getJSONArray("infoList");
			for (int i = 0; i < infoList.length(); ++i) {
				addTable(table, infoList.getJSONObject(i));
			}
		}

		Util.setStripeBackground(table);

		findViewById(R.id.MainView).setVisibility(View.VISIBLE);
	}

	public void onClickSelect(View view)
	{
		// The tap is ignored whenever setClicked(true) returns true.
		if (setClicked(true))
			return;

		RecipeAlchemyPotData data = (RecipeAlchemyPotData)view.getTag();

		Intent intent = new Intent(this, RecipeAlchemyPotDetailActivity.class);
		intent.putExtra("recipe", data);
		this.startActivityForResult(intent, REQUEST_CODE_SELECT);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (RebootCheck())
			return;

		setContentView(R.layout.activity_recipe_alchemy_pot_select);

		// Stays hidden until createView fills the table, so a failed request leaves the screen
		// blank.
		findViewById(R.id.MainView).setVisibility(View.GONE);

		// 錬金釜一覧情報取得
		m_Api.getHttps("/recipe/renkingama/list/", true, new ApiRequest.OnApiJsonResult() {
			public boolean onResult(int result, JSONObject data) throws JSONException
			{
				if (result == 0) {
					createView(data);
				}
				return true;
			}
		});
	}
}
