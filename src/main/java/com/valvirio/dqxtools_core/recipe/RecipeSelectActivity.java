/*
 * Lets the user choose a crafting recipe in two steps, with one activity class serving both steps.
 * In "Category" mode it downloads the small categories under the large and middle categories of
 * the RecipeData passed in. Each row holds its own copy of that data with the small category set,
 * and tapping a row starts another instance in "Recipe" mode. That instance downloads the recipes
 * and fills each copy with name, number and item hash, and tapping one opens RecipeDetailActivity.
 * onActivityResult decides whether to close this screen as well and pass the result up.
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

public class RecipeSelectActivity extends ActivityBase {
	
	private static final int REQUEST_CODE_SELECT = 1;
	private static final int REQUEST_CODE_DETAIL = 2;
	
	/**
	 * Template copied for every row; never changed after onCreate.
	 */
	RecipeData m_Recipe;
	/**
	 * True only when the "mode" extra is exactly "Category"; any other mode builds the recipe
	 * list.
	 */
	boolean m_IsCategoryMode = false;

	protected void addTable(TableLayout table,String name,RecipeData data) {

		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.table_recipe_item, null);

		view.setTag(data);

		TextView name_view = (TextView) view.findViewById(R.id.TextViewName);
		name_view.setText(name);

		table.addView(view);
	}
	
	/**
	 * Runs from the API callback. In category mode it reads "syoukoumokuList", otherwise
	 * "recipeList"; a missing list leaves the table empty.
	 */
	protected void createView(JSONObject data) throws JSONException{
		
		setBackEnabled(true);
		
		TableLayout table = (TableLayout)findViewById(R.id.TableLayoutSelect);
		table.removeAllViews();

		if (m_IsCategoryMode){

			if (data.has("syoukoumokuList")){
				JSONArray list = data.getJSONArray("syoukoumokuList");

				for (int i=0;i<list.length();i++){

					JSONObject no = list.getJSONObject(i);
					String no_name = no.optString("syoukoumokuName");
					int no_code = no.optInt("syoukoumokuNo");
					
					// Each row gets its own deep copy, so setting one row's small category does
					// not change the template or the other rows.
					RecipeData recipe = (RecipeData)Util.deepCopy(m_Recipe);
					recipe.setSmallCategory(no_code, no_name);
					
					addTable(table,no_name,recipe);
				}
			}
			
		}else{
			
			if (data.has("recipeList")){
				JSONArray list = data.getJSONArray("recipeList");

				for (int i=0;i<list.length();i++){
					JSONObject no = list.getJSONObject(i);

					RecipeData recipe = (RecipeData)Util.deepCopy(m_Recipe);
					
					// isNull is true for a missing key or a JSON null. Such a recipe is named
					// after its created item and gets m_IsRenkin false; a recipe with a name gets
					// true.
					if (no.isNull("recipeName") == true){
						recipe.m_Name = no.optString("createItemName");
						recipe.m_IsRenkin = false;
					}else{
						recipe.m_Name = no.optString("recipeName");
						recipe.m_IsRenkin = true;
					}
					recipe.m_RecipeNo = no.optInt("recipeNo");
					recipe.m_CreateWebItemId = no.optString("createWebItemNoHash");
					
					addTable(table,recipe.m_Name,recipe);
				}
			}
		}
		
		Util.setStripeBackground(table);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any result code other than RESULT_OK changes nothing here.
		if(resultCode == RESULT_OK) {

			Bundle extras = data.getExtras();

			switch (requestCode){
				case REQUEST_CODE_SELECT:{

					// From a child select screen, only returnTop true makes this screen finish as
					// well.
					boolean return_top = extras.getBoolean("returnTop");
					if (return_top){
						Intent intent = new Intent();
						setResult(RESULT_OK,intent);
						finish();
					}else{
						//処理なし
					}
					break;
				}
				case REQUEST_CODE_DETAIL:{
		
					boolean return_top = extras.getBoolean("returnTop");
					// From the detail screen, returnKind decides whether to finish, and returnTop
					// is passed up unchanged so the parent can decide in turn.
					boolean set_param = extras.getBoolean("returnKind");
					if (set_param){
						Intent intent = new Intent();
						intent.putExtra("returnTop", return_top);
						setResult(RESULT_OK,intent);
						finish();
					}else{
						//処理なし
					}
					break;
				}
			}
				
		}
	}

	
	/**
	 * The tag is the RecipeData copy that createView stored on this row.
	 */
	public void onClickSelect(View v) {
		
		RecipeData recipe = (RecipeData)v.getTag();
		
		if (m_IsCategoryMode){

			Intent intent = new Intent(this,RecipeSelectActivity.class);
			intent.putExtra("mode", "Recipe");
			intent.putExtra("recipe",recipe);
			startActivityForResult(intent, REQUEST_CODE_SELECT);
			
		}else{
			
			Intent intent = new Intent(this,RecipeDetailActivity.class);
			intent.putExtra("recipe",recipe);
			startActivityForResult(intent, REQUEST_CODE_DETAIL);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (RebootCheck() == false){
			
			Bundle extras = getIntent().getExtras();
			m_Recipe = (RecipeData)extras.getSerializable("recipe");
			String mode = extras.getString("mode");

			m_IsCategoryMode = mode.equals("Category");

			setContentView(R.layout.activity_recipe_select);

			String url;
			String title;
			
			if (m_IsCategoryMode){
				
				title = "種類";
				// For example, large 2 and middle 5 give "/syokunin/syoukoumoku/2/5/".
				url = String.format("/syokunin/syoukoumoku/%d/%d/",m_Recipe.m_Large.m_No,m_Recipe.m_Middle.m_No);

			}else{
				
				title = "種類２";
				// The small category number comes from the copy set by the category screen, for
				// example "/syokunin/recipe/2/5/7/".
				url = String.format("/syokunin/recipe/%d/%d/%d/",m_Recipe.m_Large.m_No,m_Recipe.m_Middle.m_No,m_Recipe.m_Small.m_No);
			}
			
			TextView title_view = (TextView)findViewById(R.id.TextViewTitle);
			title_view.setText(title);

			m_Api.getHttps(url, true,new ApiRequest.OnApiJsonResult() {
				
				@Override
				public boolean onResult(int statusCode, JSONObject jsonObject) throws JSONException {

					// The table is filled only for status 0; the callback returns true either way.
					if (statusCode == 0){
						createView(jsonObject);
					}
					return true;
				}
			});
		}
	}
}
