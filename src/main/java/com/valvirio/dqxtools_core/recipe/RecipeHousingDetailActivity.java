/*
 * Detail screen for one housing recipe, which arrives as the Serializable extra "recipe".
 * getServerData rebuilds m_MaterialList from the recipe's materials and posts their hashes to
 * "/item/storage/". On success createView merges the returned storage places into the matching
 * materials and draws the colour swatches and the material table. The three return buttons hand a
 * mode string back to the caller and finish. The bazaar icon asks for confirmation, then starts a
 * bazaar search with REQUEST_CODE_BAZAAR; when that returns, onActivityResult fetches again.
 * m_MaterialList is the state shared by these steps and is rebuilt on every fetch.
 */
package com.valvirio.dqxtools_core.recipe;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;

import java.util.ArrayList;
import java.util.List;

import lib.view.FlowerButtonWithLeftArrow;

import main.ApiRequest;
import main.GlobalData;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecipeHousingDetailActivity extends ActivityBase {
	private RecipeHousingDetailData		m_Recipe;			// レシピ
	private List<MaterialData>			m_MaterialList;		// 必要素材

	private static final int REQUEST_CODE_BAZAAR = 1;		/* おでかけはしご		*/

	static {
		ActivityBasea.a();
	}

	/**
	 * One required material with its need, storage places and total held; a new instance is made
	 * on each fetch, so totals never carry over.
	 */
	class MaterialData {
		String			m_WebItemId;					// WebAPIアイテムナンバーHash
		String			m_ItemName;						// アイテム名
		int				m_NeedNum;						// 必要個数
		/**
		 * Sum of the "size" values merged in createView, e.g. places holding 3 and 5 give 8; it
		 * stays 0 when nothing matches.
		 */
		int				m_TotalNum;						// 自城入手可能最大値
		boolean			m_IsBazaar;						// はしご朱肉するか
		List<StorageData>	m_StorageList = new ArrayList<>();	// 自城の保管場所情報
	}

	class StorageData {
		String		m_Name;								// 場所名称
		int			m_Num;								// 個数
	}

	/**
	 * 文字列「rgb」を数値に変換します
	 * @param rgb カラー文字列
	 * @return カラーコード
	 */
	private int getColor(String rgb) {
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse, e.g.
		// "#FF0000" parses but "red1" does not.
		return Color.parseColor(rgb);
	}

	/**
	 * テーブル一行追加
	 * @param table 追加するテーブル
	 * @param data 素材情報
	 */
	@SuppressLint("InflateParams")
	protected void addMaterialTable(TableLayout table, MaterialData data) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View add_view = inflater.inflate(R.layout.table_recipe_detail_material, null);

		((TextView)add_view.findViewById(R.id.TextViewName)).setText(data.m_ItemName);
		((TextView)add_view.findViewById(R.id.TextViewNeed)).setText(Util.convertToNumberFormat(data.m_NeedNum) + getString(R.string.unit_item));
		((TextView)add_view.findViewById(R.id.TextViewHave)).setText(Util.convertToNumberFormat(data.m_TotalNum) + getString(R.string.unit_item));
		// The tag is set only for bazaar materials, because onClickSearch reads the material from
		// it; INVISIBLE still keeps the icon's space in the row.
		if (data.m_IsBazaar)	add_view.findViewById(R.id.ImageViewBazaar).setTag(data);
		else					add_view.findViewById(R.id.ImageViewBazaar).setVisibility(View.INVISIBLE);
		LinearLayout l = (LinearLayout)add_view.findViewById(R.id.LinearLayoutStorage);
		for (StorageData storage : data.m_StorageList) {
			l.addView(inflater.inflate(R.layout.table_recipe_detail_storage_line, null));
			// 在庫ビュー
			View add_s_view = inflater.inflate(R.layout.table_recipe_detail_storage, null);
			((TextView)add_s_view.findViewById(R.id.TextViewName)).setText(storage.m_Name);
			((TextView)add_s_view.findViewById(R.id.TextViewNum)).setText(Util.convertToNumberFormat(storage.m_Num) + getString(R.string.unit_item));
			l.addView(add_s_view);
		}
		if (data.m_StorageList.size() > 0)	l.addView(inflater.inflate(R.layout.table_recipe_detail_storage_line, null));

		table.addView(add_view);
	}

	/**
	 * ビュー作成
	 * @param json サーバーから取得したJSON
	 * @throws JSONException
	 */
	@SuppressLint("InflateParams")
	protected void createView(JSONObject json) throws JSONException {
		setBackEnabled(true);
		// 自城の素材ごとの在庫位置情報を取得して m_MaterialList を更新
		if (json.has("itemList")) {
			// optJSONArray returns null when the value is not an array, which the null check below
			// handles.
			JSONArray storages = json.optJSONArray("itemList");
			if (storages != null) {
				for (int i=0; i<storages.length(); i++) {
					JSONObject storage =  storages.getJSONObject(i);
					for (int j=0; j<m_MaterialList.size(); j++) {
						// Matching is by hash string; a material with a null hash never matches,
						// because equals(null) is false.
						if (storage.optString("webItemNoHash").equals(m_MaterialList.get(j).m_WebItemId)) {
							JSONArray sList = storage.optJSONArray("storageList");
							if (sList != null) {
								for (int k=0; k<sList.length(); k++) {
									JSONObject st = sList.optJSONObject(k);
									StorageData add = new StorageData();
									add.m_Name = st.optString("name");
									add.m_Num = st.optInt("size");
									// Sizes add up across places, e.g. sizes 2 and 4 give a total
									// of 6.
									m_MaterialList.get(j).m_TotalNum += add.m_Num;
									m_MaterialList.get(j).m_StorageList.add(add);
								}
							}
							// Only the first material with a matching hash receives the places; a
							// repeated item entry in "itemList" adds its counts again.
							break;
						}
					}
				}
			}
		}

		LayoutInflater inflater = LayoutInflater.from(this);
		
		// 色表記部分の作成
		if (m_Recipe.m_display.size() > 0) {
			// 色テンプレートではない
			if (m_Recipe.m_display.size() > 1) {
				((TextView)findViewById(R.id.TextViewColorDescription)).setText(getString(R.string.recipe033));
				// 色表示部の作成
				for (int i=0; i<m_Recipe.m_display.size(); i++) {
					// Only indices 0 to 4 have a swatch, so a sixth colour or later is not drawn.
					switch(i) {
					case 0:
						((FrameLayout)findViewById(R.id.FrameLayoutColor1)).setBackgroundColor(getColor(m_Recipe.m_display.get(i).m_RGB));
						((FrameLayout)findViewById(R.id.LayoutColor1)).setVisibility(View.VISIBLE);
						break;
					case 1:
						((FrameLayout)findViewById(R.id.FrameLayoutColor2)).setBackgroundColor(getColor(m_Recipe.m_display.get(i).m_RGB));
						((FrameLayout)findViewById(R.id.LayoutColor2)).setVisibility(View.VISIBLE);
						break;
					case 2:
						((FrameLayout)findViewById(R.id.FrameLayoutColor3)).setBackgroundColor(getColor(m_Recipe.m_display.get(i).m_RGB));
						((FrameLayout)findViewById(R.id.LayoutColor3)).setVisibility(View.VISIBLE);
						break;
					case 3:
						((FrameLayout)findViewById(R.id.FrameLayoutColor4)).setBackgroundColor(getColor(m_Recipe.m_display.get(i).m_RGB));
						((FrameLayout)findViewById(R.id.LayoutColor4)).setVisibility(View.VISIBLE);
						break;
					case 4:
						((FrameLayout)findViewById(R.id.FrameLayoutColor5)).setBackgroundColor(getColor(m_Recipe.m_display.get(i).m_RGB));
						((FrameLayout)findViewById(R.id.LayoutColor5)).setVisibility(View.VISIBLE);
						break;
					}
				}
				// The swatch row is shown only in the multi-colour branch.
				findViewById(R.id.LinearLayoutColor).setVisibility(View.VISIBLE);
			}
			else {
				((TextView)findViewById(R.id.TextViewColorDescription)).setText(getString(R.string.recipe034));
			}
		}
		else {
			((TextView)findViewById(R.id.TextViewColorDescription)).setText(getString(R.string.recipe034));
		}
		
		// 必要アイテム・その所持数などの表示
		if (m_MaterialList.size() > 0) {
			TableLayout tableAll = (TableLayout)findViewById(R.id.TableLayoutMaterial);
			// Clearing lets a fetch after returning from the bazaar rebuild the table without
			// duplicating rows.
			tableAll.removeAllViews();
			tableAll.addView(inflater.inflate(R.layout.table_recipe_detail_material_header, null));
			// 素材テーブル作成
			for (MaterialData data : m_MaterialList) {
				addMaterialTable(tableAll, data);
			}

			Util.setStripeBackground(tableAll);											// 背景をセットする

			// The separator is inserted at index 1, between the header and the first material row,
			// after striping has been applied.
			tableAll.addView(inflater.inflate(R.layout.table_common_hr, null), 1);
			((TextView)findViewById(R.id.TextViewNoMaterial)).setVisibility(View.GONE);
		}
		else {
			((TableLayout)findViewById(R.id.TableLayoutMaterial)).setVisibility(View.GONE);		// 素材情報を隠す
			((TextView)findViewById(R.id.TextViewDescription)).setVisibility(View.GONE);		// きほん要素を隠す
		}

		// 本体を表示
		View viewMain = findViewById(R.id.MainView);
		viewMain.setVisibility(View.VISIBLE);
	}

	/*
	 * サーバーから自城の倉庫情報を取得します
	 */
	@SuppressLint("DefaultLocale")
	protected void getServerData() {
		// 必要アイテムのリストを作成する
		m_MaterialList.clear();

		// Each non-null hash is followed by a comma, e.g. "a1,b2,"; it stays empty when no
		// material has a hash.
		String hash_list = "";
		for (int i=0; i<m_Recipe.m_sozai.size(); i++) {
			MaterialData data = new MaterialData();
			data.m_ItemName = m_Recipe.m_sozai.get(i).m_ItemName;
			data.m_NeedNum = m_Recipe.m_sozai.get(i).m_Cnt;
			data.m_WebItemId = m_Recipe.m_sozai.get(i).m_WebItemNoHash;
			data.m_IsBazaar = m_Recipe.m_sozai.get(i).m_IsBazaar;
			data.m_TotalNum = 0;
			if (data.m_WebItemId != null)		hash_list += data.m_WebItemId + ",";
			m_MaterialList.add(data);
		}
		// 自城サーバーからそれぞれの素材の情報を取得する
		m_Api.postHttps("/item/storage/", false, new ApiRequest.OnApiJsonResult() {
			@Override
			public boolean onResult(int status, JSONObject json)
					throws JSONException {
				// A non-zero status leaves the main view hidden, and any exception from createView
				// is printed rather than passed to the caller.
				if (status == 0) {
					try {
						createView(json);
					}
					catch(Exception e) {
						e.printStackTrace();
					}
				}
				return true;
			}
		}, "webItemNoHash="+hash_list);
	}

	/**
	 * ビューから帰ってきた
	 * @param requestCode リクエストコード
	 * @param resultCode 結果
	 * @param data Intentの情報
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode) {
		// resultCode is not checked, so the menu mode and header are reset and the data is fetched
		// again even when the search was cancelled.
		case REQUEST_CODE_BAZAAR:
			// おでかけはしごから戻ってきた
	        GlobalData.inst().m_MenuMode = 0;
			// Undoes the header and menu mode set in onClickSearch before refetching.
			setDispHeaderGem(false);
			getServerData();		// 倉庫情報・素材リストを再取得
			break;
		}
	}
	
	/**
	 * 新装飾品の素材ボタンが押された
	 * @param view
	 */
	public void onClickReturnDecoration(View view) {
		if (setClicked(true))		return;	// クリック禁止

		Intent intent = new Intent();
		// The caller receives returnTop=false together with the chosen mode; the kit and parts
		// buttons send "Kit" and "Parts" in the same way.
		intent.putExtra("returnTop", false);
		intent.putExtra("mode", "Decoration");
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * キットの素材ボタンが押された
	 * @param view
	 */
	public void onClickReturnKit(View view) {
		if (setClicked(true))		return;	// クリック禁止

		Intent intent = new Intent();
		intent.putExtra("returnTop", false);
		intent.putExtra("mode", "Kit");
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * パーツから作成ボタンが押された
	 * @param view
	 */
	public void onClickReturnParts(View view) {
		if (setClicked(true))		return;	// クリック禁止

		Intent intent = new Intent();
		intent.putExtra("returnTop", false);
		intent.putExtra("mode", "Parts");
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 素材のはしご朱肉ボタンが押された
	 */
	@SuppressLint("DefaultLocale")
	public void onClickSearch(View view) {
		if (setClicked(true))		return;	// クリック禁止

		//アイテムを自動で出かけはしごで検索にかける
		final MaterialData material = (MaterialData)view.getTag();

		// Cancel only closes the dialog; the positive button sets menu mode 1, shows the header
		// gem and starts the bazaar search.
		new RoxanneDialog.Builder(this)
			.setMessage(getString(R.string.recipe100, material.m_ItemName))
			.setPositiveButton(R.string.recipe101, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					GlobalData.inst().m_MenuMode = 1;
					setDispHeaderGem(true);
					// The material's web hash identifies the item, and REQUEST_CODE_BAZAAR routes
					// the return to onActivityResult.
					Util.startBazaarBuyActivityAndReturnMode(RecipeHousingDetailActivity.this, material.m_WebItemId, 1, REQUEST_CODE_BAZAAR);
				}
			})
			.setNegativeButton(R.string.dialog_cancel, null)
			.show();
	}

	/*
	 * 画面作成
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (RebootCheck())		return;

		setSlideMenuEnabled(true);

		// 選択したボタンの情報を取得
		Bundle bundle = getIntent().getExtras();
		// The recipe must be supplied as the "recipe" extra; getServerData and createView both
		// read it.
		m_Recipe = (RecipeHousingDetailData)bundle.getSerializable("recipe");
		// The list must exist before getServerData clears and refills it.
		m_MaterialList = new ArrayList<>();

        setContentView(R.layout.activity_recipe_housing_detail);
		findViewById(R.id.MainView).setVisibility(View.GONE);							// 一旦隠す

		((TextView)findViewById(R.id.TextViewTitle)).setText(m_Recipe.m_name);			// タイトル

		((FlowerButtonWithLeftArrow)findViewById(R.id.ButtonReturnKit)).setText(getString(R.string.recipe031, getString(R.string.recipe028)));
		((FlowerButtonWithLeftArrow)findViewById(R.id.ButtonReturnDecoration)).setText(getString(R.string.recipe031, getString(R.string.recipe029)));
		((FlowerButtonWithLeftArrow)findViewById(R.id.ButtonReturnParts)).setText(getString(R.string.recipe031, getString(R.string.recipe030)));

		// サーバーから倉庫データを取得
		getServerData();
	}
}
