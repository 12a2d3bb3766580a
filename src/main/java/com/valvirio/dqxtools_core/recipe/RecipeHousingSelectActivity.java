/*
 * Lets the user pick a housing recipe in two steps, with the same activity class serving both
 * steps. In "Decoration" mode it lists the outside and inside categories of the RecipeHousingData
 * passed in. Tapping a category starts another instance in "Parts" mode, which downloads that
 * category's items and turns each one into a RecipeHousingDetailData row that opens
 * RecipeHousingDetailActivity. onActivityResult passes results back up the stack, so one result
 * from the detail screen can close both instances in turn.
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

import main.ApiRequest;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecipeHousingSelectActivity extends ActivityBase {
	
	/**
	 * Chosen once in onCreate from the "mode" extra; it decides which rows the screen builds and
	 * what a tap on a row launches.
	 */
	private enum SelectMode {
		SELECT_DECORATION,
		SELECT_PARTS,
	};

	private static final int REQUEST_CODE_SELECT = 1;
	private static final int REQUEST_CODE_DETAIL = 2;

	private RecipeHousingData m_Recipe = null;
	private SelectMode m_SelectMode = SelectMode.SELECT_DECORATION;
	private int m_HouseNo;
	/**
	 * Set only in Parts mode and used only to build the detail request URL.
	 */
	private int m_CategoryNo;
	private String m_CategoryName = null;

	/**
	 * Stores the house number, category number and name as keyed tags on the row. onClickSelect
	 * reads them back with the same resource-ID keys, so the two methods must agree on those keys.
	 * Android only accepts resource IDs as keys for keyed tags.
	 */
	protected void addTableDecoration(TableLayout table,int no,String name) {

		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.table_recipe_item, null);

		view.setTag(R.string.number_000, m_HouseNo);
		view.setTag(R.string.number_001, no);
		view.setTag(R.string.number_002, name);

		TextView name_view = (TextView) view.findViewById(R.id.TextViewName);
		name_view.setText(name);

		table.addView(view);
	}

	/**
	 * Builds one part row from one "infoList" entry. Each "displayInfoList" entry adds a colour
	 * and each "necessaryMaterialList" entry adds a material, in array order. The opt getters
	 * return "" or 0 or false for missing keys. getJSONArray throws if the key holds something
	 * other than an array.
	 */
	protected void addTableParts(TableLayout table,JSONObject data) throws JSONException {

		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.table_recipe_item, null);

		RecipeHousingDetailData recipe = new RecipeHousingDetailData(data.optString("name"),m_CategoryName);
		
		if (data.has("displayInfoList")){
			JSONArray info_list = data.getJSONArray("displayInfoList");
			
			for (int i=0;i<info_list.length();i++){
				
				JSONObject info = info_list.getJSONObject(i);

				recipe.setDisplayList(info.optString("colorName"),info.optString("rgb"),null);
			}
		}

		if (data.has("necessaryMaterialList")){
			JSONArray info_list = data.getJSONArray("necessaryMaterialList");
			
			for (int i=0;i<info_list.length();i++){
				
				JSONObject info = info_list.getJSONObject(i);

				recipe.setSozaiList(info.optString("webItemNoHash"),info.optString("itemName"),info.optString("iconUrl"),info.optInt("length"),info.optBoolean("isBazaar"));

			}
		}
		
		// The detail object is stored as the row's plain tag, which onClickSelect in Parts mode
		// casts back to RecipeHousingDetailData.
		view.setTag(recipe);

		TextView name_view = (TextView) view.findViewById(R.id.TextViewName);
		name_view.setText(data.optString("name"));

		table.addView(view);
	}

	/**
	 * Fills two sections, outside categories into the first table and inside categories into the
	 * second. Each section's description is the recipe027 format string with that section's title
	 * inserted.
	 */
	protected void createDecorationView(){
		
		setBackEnabled(true);
		
		TextView title1_view = (TextView)findViewById(R.id.TextViewTitle1);
		title1_view.setText(getString(R.string.recipe025));
		findViewById(R.id.TextViewTitle1).setVisibility(View.VISIBLE);

		TextView description_view = (TextView)findViewById(R.id.TextViewDescription1);
		description_view.setText(getString(R.string.recipe027,getString(R.string.recipe025)));
		findViewById(R.id.TextViewDescription1).setVisibility(View.VISIBLE);

		title1_view = (TextView)findViewById(R.id.TextViewTitle2);
		title1_view.setText(getString(R.string.recipe026));
		findViewById(R.id.TextViewTitle2).setVisibility(View.VISIBLE);

		description_view = (TextView)findViewById(R.id.TextViewDescription2);
		description_view.setText(getString(R.string.recipe027,getString(R.string.recipe026)));
		findViewById(R.id.TextViewDescription2).setVisibility(View.VISIBLE);

		TableLayout table = (TableLayout)findViewById(R.id.TableLayoutSelect1);
		table.removeAllViews();

		TableLayout table2 = (TableLayout)findViewById(R.id.TableLayoutSelect2);
		table2.removeAllViews();

		// The rows are built from a deep copy of m_Recipe, so nothing done with the copy reaches
		// the field.
		RecipeHousingData no = (RecipeHousingData)Util.deepCopy(m_Recipe);
		
		for (int i=0;i<no.m_outside.size();i++){

			addTableDecoration(table,no.m_outside.get(i).m_No,no.m_outside.get(i).m_Name);
		}

		for (int i=0;i<no.m_inside.size();i++){

			addTableDecoration(table2,no.m_inside.get(i).m_No,no.m_inside.get(i).m_Name);
		}
		
		// Only this mode shows the second table; the Parts view fills only the first one.
		table2.setVisibility(View.VISIBLE);

		Util.setStripeBackground(table);
		Util.setStripeBackground(table2);

		// MainView is hidden in onCreate and shown only once the tables are filled.
		findViewById(R.id.MainView).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Runs inside the API callback. It reuses the first title and table for the category name and
	 * one row per "infoList" entry, and an absent "infoList" leaves the table empty.
	 */
	protected void createPartsView(JSONObject data) throws JSONException{

		setBackEnabled(true);
		
		TextView title_view = (TextView)findViewById(R.id.TextViewTitle1);
		title_view.setText(m_CategoryName);
		findViewById(R.id.TextViewTitle1).setVisibility(View.VISIBLE);

		TableLayout table = (TableLayout)findViewById(R.id.TableLayoutSelect1);
		table.removeAllViews();

		if (data.has("infoList")){
			JSONArray array = data.getJSONArray("infoList");

			for (int i=0;i<array.length();i++){
				JSONObject info = array.getJSONObject(i);

				addTableParts(table,info);
			}
		}

		Util.setStripeBackground(table);

		findViewById(R.id.MainView).setVisibility(View.VISIBLE);
	}

	/**
	 * requestCode is not checked; only the "mode" extra decides. "Kit" or "Decoration" is
	 * relabelled "Kit2" or "Decoration2" and passed on with returnTop false. "Kit2" finishes with
	 * an empty result, so a "Kit" result closes the Parts instance first and then the Decoration
	 * instance.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(resultCode == RESULT_OK) {
			
			Bundle extras = data.getExtras();
			String mode = extras.getString("mode");
			
			if (mode.equals("Kit")){
				
				Intent intent = new Intent();
				intent.putExtra("returnTop", false);
				intent.putExtra("mode", "Kit2");
				setResult(RESULT_OK,intent);
				finish();
				
			}else if (mode.equals("Decoration")){
				
				Intent intent = new Intent();
				intent.putExtra("returnTop", false);
				intent.putExtra("mode", "Decoration2");
				setResult(RESULT_OK,intent);
				finish();

			}else if (mode.equals("Kit2")){
				Intent intent = new Intent();
				setResult(RESULT_OK,intent);
				finish();
			}
		}
	}
	
	/**
	 * Row tap handler. The tag casts only hold for rows built by the add method that matches the
	 * current mode.
	 */
	public void onClickSelect(View v) {

		switch (m_SelectMode){
			case SELECT_DECORATION:{

				// Starts a new instance of this same class in Parts mode, carrying the tapped
				// row's house number, category number and name.
				Intent intent = new Intent(this,RecipeHousingSelectActivity.class);
				intent.putExtra("mode", "Parts");
				intent.putExtra("houseNo", (Integer)v.getTag(R.string.number_000));
				intent.putExtra("categoryNo", (Integer)v.getTag(R.string.number_001));
				intent.putExtra("categoryName", (String)v.getTag(R.string.number_002));
				startActivityForResult(intent, REQUEST_CODE_SELECT);
				
				break;
			}
			case SELECT_PARTS:{
				
				Intent intent = new Intent(this,RecipeHousingDetailActivity.class);
				intent.putExtra("recipe",(RecipeHousingDetailData)v.getTag());
				startActivityForResult(intent, REQUEST_CODE_DETAIL);
				
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Screen setup runs only when RebootCheck returns false.
		if (RebootCheck() == false){
			
			setContentView(R.layout.activity_recipe_housing_select);
			// Stays hidden until a create method has filled the tables, which in Parts mode
			// happens after the request returns.
			findViewById(R.id.MainView).setVisibility(View.GONE);

			Bundle extras = getIntent().getExtras();
			m_Recipe = (RecipeHousingData)extras.getSerializable("recipe");
			
			String mode = extras.getString("mode");
			
			if (mode.equals("Decoration")){
				
				m_SelectMode = SelectMode.SELECT_DECORATION;
				m_HouseNo = m_Recipe.m_houseNo;

				createDecorationView();

			}else if (mode.equals("Parts")){
				
				m_SelectMode = SelectMode.SELECT_PARTS;
				
				m_HouseNo = extras.getInt("houseNo");
				m_CategoryNo = extras.getInt("categoryNo");
				m_CategoryName = extras.getString("categoryName");

				// For example, house 3 and category 12 give "/recipe/housing/detail/3/12/".
				String url = String.format("/recipe/housing/detail/%d/%d/",m_HouseNo,m_CategoryNo);
				
				m_Api.getHttps(url, false,new ApiRequest.OnApiJsonResult() {
					

					@Override
					public boolean onResult(int statusCode, JSONObject jsonObject) throws JSONException {
						
						// Rows are built only for status 0; any other status leaves MainView
						// hidden.
						if (statusCode == 0){
							createPartsView(jsonObject);
						}
						return true;
					}
				});
			}
		}
	}
}
