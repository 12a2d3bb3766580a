/*
 * Shows the materials, owned stock, item details, usable jobs and target parts for one recipe, and
 * lets the user open a bazaar search for a material. onCreate reads the RecipeData extra and calls
 * getServerData, which fetches the recipe detail and fills m_MaterialList, the target-part flags
 * and the text fields. When the response names a created item, it then fetches that item into
 * m_ItemDetail before createView builds every table from these fields. Returning from the bazaar
 * runs getServerData again, and the return buttons finish with extras telling the caller where to
 * go.
 */
package com.valvirio.dqxtools_core.recipe;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;

import java.util.ArrayList;
import java.util.List;

import lib.view.UrlImageView;

import main.ApiRequest;
import main.Data;
import main.GlobalData;
import main.SysData;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 製法
public class RecipeDetailActivity extends ActivityBase
{
	private static final int REQUEST_CODE_BAZAAR = 1;

	static {
		ActivityBasea.a();
	}

	// 所持情報
	class StorageData {
		String m_Name;				// 所持場所名
		int m_Num;					// 所持数
	}

	// 素材情報
	class MaterialData {
		String m_ItemName;			// 素材名
		String m_WebItemId;			// 素材のWeb側ID
		int m_NeedNum;				// 必要数
		int m_TotalNum;				// 総所持数
		/**
		 * Per-location breakdown of stock; m_TotalNum holds the sum of these counts.
		 */
		List<StorageData> m_StorageList;	// 内訳リスト
		MaterialData() {
			m_StorageList = new ArrayList<StorageData>();
		}
	}

	private List<MaterialData> m_MaterialList;
	private Data.ItemDetail m_ItemDetail;
	private RecipeData m_Recipe;
	private int m_SyokuninLv;
	private String m_IconUrl;
	private String m_RecipeName;
	/**
	 * True only when the detail response had renkinTargetParts and SysData has part names;
	 * createView then shows the target-parts table.
	 */
	private Boolean m_TargetParts;
	/**
	 * Parallel to SysData.m_RenkinTargetPartsList: index j is true when the server listed the name
	 * found at index j.
	 */
	private List<Boolean> m_TargetPartsList;
	private String m_RenkinDetail;

	// 素材の在庫情報をテーブルに設定
	protected void addMaterialTable(TableLayout table, MaterialData mData)
	{
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.table_recipe_detail_material, null);

		((TextView)layout.findViewById(R.id.TextViewName)).setText(mData.m_ItemName);
		((TextView)layout.findViewById(R.id.TextViewNeed)).setText(Util.convertToNumberFormat(mData.m_NeedNum) + getString(R.string.unit_item));
		((TextView)layout.findViewById(R.id.TextViewHave)).setText(Util.convertToNumberFormat(mData.m_TotalNum) + getString(R.string.unit_item));

		// バザーボタン
		{
			View buttonBazaar = layout.findViewById(R.id.ImageViewBazaar);
			// onClickSearch reads this tag back, so the bazaar button must keep the MaterialData.
			buttonBazaar.setTag(mData);
		}

		// 内訳テーブルを追加
		LinearLayout storageLayout = (LinearLayout)(layout.findViewById(R.id.LinearLayoutStorage));
		for (StorageData sData : mData.m_StorageList) {
			// A separator goes before each storage row and one more after the last, so n rows get
			// n+1 lines and an empty list gets none.
			storageLayout.addView(inflater.inflate(R.layout.table_recipe_detail_storage_line, null));

			View storage = inflater.inflate(R.layout.table_recipe_detail_storage, null);
			((TextView)storage.findViewById(R.id.TextViewName)).setText(sData.m_Name);				// 所持場所名
			((TextView)storage.findViewById(R.id.TextViewNum)).setText(Util.convertToNumberFormat(sData.m_Num) + getString(R.string.unit_item));	// 所持数

			storageLayout.addView(storage);
		}
		// 最後にラインを追加
		if (mData.m_StorageList.size() > 0) {
			storageLayout.addView(inflater.inflate(R.layout.table_recipe_detail_storage_line, null));
		}

		table.addView(layout);
	}

	// アイテム名をテーブルに追加
	void addTableItemName(LinearLayout parent, String itemName, int syokuninLv)
	{
		View layout = LayoutInflater.from(this).inflate(R.layout.table_recipe_detail_tximg, null);

		((TextView)layout.findViewById(R.id.TextViewName)).setText(itemName);//アイテム名

		((TextView)layout.findViewById(R.id.TextViewSyokuninLv)).setText("Lv" + syokuninLv + "で作成可能");	// 必要職人Lv

		parent.addView(layout);
	}

	// アイテム画像、テキスト、テキストのテーブルを追加
	void addTableImTxTx(LinearLayout parent, String text1, String text2)
	{
		View layout = LayoutInflater.from(this).inflate(R.layout.table_recipe_detail_imtxtx, null);

		((UrlImageView)layout.findViewById(R.id.urlImageItem)).setUrlImage(m_IconUrl);
		((TextView)layout.findViewById(R.id.textView1)).setText(text1 + ":　");
		((TextView)layout.findViewById(R.id.textView2)).setText(text2);

		parent.addView(layout);
	}

	// テキスト、テキストのテーブル追加
	void addTableTxTx(LinearLayout parent, String text1, String text2)
	{
		View layout = LayoutInflater.from(this).inflate(R.layout.table_recipe_detail_txtx, null);

		((TextView)layout.findViewById(R.id.textView1)).setText(text1);
		((TextView)layout.findViewById(R.id.textView2)).setText("" + text2);

		parent.addView(layout);
	}

	protected void createView(JSONObject data) throws JSONException
	{
		setBackEnabled(true);

		findViewById(R.id.MainView).setVisibility(View.VISIBLE);

		LayoutInflater inflater = LayoutInflater.from(this);

		// アイテムの基本情報
		LinearLayout item = (LinearLayout)findViewById(R.id.LinearLayoutItem);
		// Each table is cleared before it is refilled, because getServerData runs again after a
		// bazaar visit.
		item.removeAllViews();
		// 各アイテムの情報をセットする
		setItemBasic(item, m_ItemDetail);

		// 素材情報を追加
		TableLayout table = (TableLayout)findViewById(R.id.TableLayoutMaterial);
		table.removeAllViews();
		table.addView(inflater.inflate(R.layout.table_recipe_detail_material_header, null));
		for (MaterialData mData : m_MaterialList) {
			addMaterialTable(table, mData);
		}
		Util.setStripeBackground(table);
		View hr = inflater.inflate(R.layout.table_common_hr, null);
		// Added after setStripeBackground has run, so the striping pass does not include this
		// divider.
		table.addView(hr, 1);	// ヘッダの直下に配置

		// The job table appears only when the item lists equip jobs; setViewJob draws jobs outside
		// that list in the disabled font color.
		if (m_ItemDetail.m_EquipmentJobIdList.size() > 0) {
			// JOBテーブル
			TableLayout jobTable = (TableLayout)findViewById(R.id.TableLayoutJob);
			jobTable.removeAllViews();
			// Jobs split into two columns, rounding half up. With 5 jobs this gives 3 rows pairing
			// indexes (0,3), (1,4) and (2,none), and the missing right cell is passed as null.
			int job_data_num = (SysData.m_JobDataList.size()+1)/2;
			for (int i = 0; i < job_data_num; i++) {
				SysData.JobData left  = (i < SysData.m_JobDataList.size()) ? SysData.m_JobDataList.get(i) : null;
				SysData.JobData right = (i + job_data_num < SysData.m_JobDataList.size()) ? SysData.m_JobDataList.get(i + job_data_num) : null;
				setViewJob(jobTable, left, right);
			}
			Util.setStripeBackground(jobTable);
			findViewById(R.id.TextViewJob).setVisibility(View.VISIBLE);
			findViewById(R.id.TableLayoutJob).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.TextViewJob).setVisibility(View.GONE);
			findViewById(R.id.TableLayoutJob).setVisibility(View.GONE);
		}

		// 分類へボタン
		findViewById(R.id.ButtonReturnKind).setEnabled(m_Recipe.m_Small.m_IsValid);

		if (m_TargetParts == true) {
			// 対象の部位テーブル
			TableLayout targetTable = (TableLayout)findViewById(R.id.TableLayoutTargetParts);
			targetTable.removeAllViews();
			// Uses the same two-column split as the jobs. Each name's flag comes from
			// m_TargetPartsList at the same index, and a missing right cell gets null with false.
			int target_data_num = (SysData.m_RenkinTargetPartsList.size()+1)/2;
			for (int i = 0; i < target_data_num; i++) {
				String left  = (i < SysData.m_RenkinTargetPartsList.size()) ? SysData.m_RenkinTargetPartsList.get(i) : null;
				Boolean left_tmp  = (i < SysData.m_RenkinTargetPartsList.size()) ? m_TargetPartsList.get(i) : false;
				String right = (i + target_data_num < SysData.m_RenkinTargetPartsList.size()) ? SysData.m_RenkinTargetPartsList.get(i + target_data_num) : null;
				Boolean right_tmp = (i + target_data_num < SysData.m_RenkinTargetPartsList.size()) ? m_TargetPartsList.get(i + target_data_num) : false;
				setViewTargetParts(targetTable, left, left_tmp, right, right_tmp);
			}
			Util.setStripeBackground(targetTable);
			findViewById(R.id.TextViewTargetParts).setVisibility(View.VISIBLE);
			findViewById(R.id.TableLayoutTargetParts).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.TextViewTargetParts).setVisibility(View.GONE);
			findViewById(R.id.TableLayoutTargetParts).setVisibility(View.GONE);
		}

	}

	// サーバーからレシピの詳細情報を取得
	@SuppressLint("DefaultLocale")
	protected void getServerData()
	{
		// Cleared before the request, so a reload does not append materials to the previous list.
		m_MaterialList.clear();

		// The path holds the large category number, the recipe number and the created item id.
		String uri = String.format("/syokunin/recipedetail/%d/%d/%s/",
				m_Recipe.m_Large.m_No, m_Recipe.m_RecipeNo, m_Recipe.m_CreateWebItemId);
		m_Api.getHttps(uri, false, new ApiRequest.OnApiJsonResult() {
			@Override
			public boolean onResult(int result, JSONObject data) throws JSONException
			{
				if (result == 0) {
					JSONArray materialList = data.optJSONArray("necessaryMaterialList");
					if (materialList != null) {
						for (int i = 0; i < materialList.length(); ++i) {
							JSONObject json = materialList.getJSONObject(i);
							MaterialData mData = new MaterialData();
							mData.m_ItemName = json.optString("itemName");
							mData.m_WebItemId = json.optString("webItemNoHash");	// アイテムのWeb側ID
							mData.m_NeedNum = json.optInt("length");	// 必要数
							mData.m_TotalNum = 0;					// 素材の所持数を加算
							// isNull is true for a missing key as well as for JSON null, so a
							// material without a breakdown keeps m_TotalNum at 0.
							if (!json.isNull("storageList")) {
								JSONArray storageList = json.getJSONArray("storageList");	// 内訳
								for (int j = 0; j < storageList.length(); ++j) {
									JSONObject strage = storageList.getJSONObject(j);
									StorageData sData = new StorageData();
									sData.m_Name = strage.optString("name");
									sData.m_Num = strage.optInt("size");
									// Total stock is the sum over locations: sizes 3 and 5 give
									// m_TotalNum 8.
									mData.m_TotalNum += sData.m_Num;
									mData.m_StorageList.add(sData);
								}
							}
							m_MaterialList.add(mData);
						}
					}

					// Flags are reset on each response, so a reload without target parts hides the
					// table.
					m_TargetParts = false;
					m_TargetPartsList.clear();
					JSONArray targetpartsList = data.optJSONArray("renkinTargetParts");
					if (targetpartsList != null && SysData.m_RenkinTargetPartsList.size() > 0) {
						m_TargetParts = true;
						// Every part starts false, then each name from the server marks the
						// matching positions. With known parts A, B, C and a response of [B], the
						// flags become false, true, false; unknown names are ignored.
						for (int i = 0; i < SysData.m_RenkinTargetPartsList.size(); i++)
							m_TargetPartsList.add(false);
						for (int i = 0; i < targetpartsList.length(); i++) {
							String tmp = targetpartsList.optString(i);
							for (int j = 0; j < SysData.m_RenkinTargetPartsList.size(); j++) {
								if (SysData.m_RenkinTargetPartsList.get(j).equals(tmp))
									m_TargetPartsList.set(j, true);
							}
						}
					}

					m_SyokuninLv = data.optInt("syokuninLv");
					m_RecipeName = data.optString("recipeName");
					m_IconUrl = data.optString("iconUrl");
					m_RenkinDetail = data.optString("renkinDetail");

					// アイテムとして取得できないか再度チェック
					String webItemId = Util.getStringFromJSON(data, "createWebItemNoHash");

					// When the response names a created item, a second request loads it into
					// m_ItemDetail before the view is built. Otherwise createView runs with
					// m_ItemDetail left as it was.
					if (webItemId != null) {
						String uri = String.format("/item/simple/%s/", webItemId);
						m_Api.getHttps(uri, false, new ApiRequest.OnApiJsonResult() {
							@Override
							public boolean onResult(int result, JSONObject data) throws JSONException
							{
								if (result == 0) {
									m_ItemDetail.setData(data);
									// The view is redrawn only after both requests succeed; if the
									// item request fails, nothing is redrawn.
									createView(data);
								}
								return true;
							}
						});
					} else {
						createView(null);
					}
				}
				return true;
			}
		});
	}

	/**
	 * True when the job's id appears in the item's equip list; a null job gives false.
	 */
	protected boolean isCanEquip(SysData.JobData parame)
	{
		if (parame != null) {
			for (Integer jobId : m_ItemDetail.m_EquipmentJobIdList) {
				if (parame.m_JobId == jobId) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_CODE_BAZAAR:
			// Undoes the menu mode and gem header that onClickSearch set before opening the
			// bazaar, then refetches so the material stock is read again.
			GlobalData.inst().m_MenuMode = 0;
			setDispHeaderGem(false);
			getServerData();
			break;
		}
	}

	/**
	 * The three return handlers differ only in the returnTop and returnKind flags sent back with
	 * RESULT_OK: (false, true) here, (false, false) in onClickReturnKind2 and (true, true) in
	 * onClickReturnTop. The caller decides where to go from these flags.
	 */
	public void onClickReturnKind(View view)
	{
		if (setClicked(true))
			return;

		Intent intent = new Intent();
		intent.putExtra("returnTop", false);
		intent.putExtra("returnKind", true);
		setResult(RESULT_OK, intent);
		finish();
	}

	public void onClickReturnKind2(View view)
	{
		if (setClicked(true))
			return;

		Intent intent = new Intent();
		intent.putExtra("returnTop", false);
		intent.putExtra("returnKind", false);
		setResult(RESULT_OK, intent);
		finish();
	}

	public void onClickReturnTop(View view)
	{
		if (setClicked(true))
			return;

		Intent intent = new Intent();
		intent.putExtra("returnTop", true);
		intent.putExtra("returnKind", true);
		setResult(RESULT_OK, intent);

		finish();
	}

	// バザー検索ボタン押下
	@SuppressLint("DefaultLocale")
	public void onClickSearch(View view)
	{
		if (setClicked(true))
			return;

		// Declared final so the dialog's click listener can use it after this method returns.
		final MaterialData data = (MaterialData)view.getTag();

		RoxanneDialog.Builder builder = new RoxanneDialog.Builder(this);
		builder.setMessage(getString(R.string.recipe100, data.m_ItemName))
			.setPositiveButton(R.string.recipe101, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton)
				{
					// バザーを表示
					GlobalData.inst().m_MenuMode = 1;
					setDispHeaderGem(true);
					Util.startBazaarBuyActivityAndReturnMode(RecipeDetailActivity.this, data.m_WebItemId, 1, 1);
				}})
			.setNegativeButton(R.string.dialog_cancel, null)
			.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (RebootCheck())
			return;

		setSlideMenuEnabled(true);
		// getExtras() must be non-null and hold a RecipeData under "recipe", or this line fails.
		m_Recipe = (RecipeData)getIntent().getExtras().getSerializable("recipe");
		m_MaterialList = new ArrayList<MaterialData>();
		m_ItemDetail = new Data.ItemDetail();

		m_TargetPartsList = new ArrayList<Boolean>();
		m_TargetParts = false;

		setContentView(R.layout.activity_recipe_detail);
		findViewById(R.id.MainView).setVisibility(View.GONE);

		// The lists above are created before this call because the response handler fills them.
		getServerData();
	}

	// 各アイテムの情報（共通部分）を表示する
	protected void setItemBasic(LinearLayout parent, Data.ItemDetail item)
	{
		// 錬金かで切り替え
		if (m_Recipe.m_IsRenkin) {
			addTableItemName(parent, m_RecipeName, m_SyokuninLv);
			addTableImTxTx(parent, "説明", m_RenkinDetail);
		} else {
			addTableItemName(parent, m_RecipeName, m_SyokuninLv);
			addTableImTxTx(parent, "説明", m_ItemDetail.m_ItemDetail);
			addTableTxTx(parent, "カテゴリ", m_ItemDetail.m_ItemCategory);
			addTableTxTx(parent, "レア度", m_ItemDetail.m_Rare);
			// A buy price of -1 is shown as bazaar only, 0 as "---", and any other value is
			// formatted with a G suffix.
			if (m_ItemDetail.m_Price == -1) {
				addTableTxTx(parent, "買い値", "バザーのみ");
			} else if (m_ItemDetail.m_Price == 0) {
				addTableTxTx(parent, "買い値", "---");
			} else {
				addTableTxTx(parent, "買い値", Util.convertToNumberFormat(m_ItemDetail.m_Price) + "G");
			}
			// A trade-in value of zero or less is shown as not sellable.
			if (m_ItemDetail.m_Tradein > 0) {
				addTableTxTx(parent, "売り値", Util.convertToNumberFormat(m_ItemDetail.m_Tradein) + "G");
			} else {
				addTableTxTx(parent, "売り値", "売れない");
			}

			// 装備可能レベル
			if (m_ItemDetail.m_EquipmentJobIdList.size() > 0) {
				addTableTxTx(parent, "装備可能レベル", "" + m_ItemDetail.m_Lv);
			}
		}
		Util.setStripeBackground(parent);
	}

	// JOB各ボタンを設定
	protected void setViewJob(TableLayout parent, SysData.JobData parame1, SysData.JobData parame2)
	{
		// One row holds two jobs. A null side is made INVISIBLE rather than GONE, so it still
		// takes up space and the other cell keeps its column.
		View layout = LayoutInflater.from(this).inflate(R.layout.table_item_job_txtx, null);

		TextView text1 = (TextView)layout.findViewById(R.id.textView1);
		if (parame1 != null) {
			text1.setText(parame1.m_JobName);
			if (isCanEquip(parame1) == false) {
				Util.setDisableFontColor(text1);
			}
		} else {
			text1.setVisibility(View.INVISIBLE);
		}

		TextView text2 = (TextView)layout.findViewById(R.id.textView2);
		if (parame2 != null) {
			text2.setText(parame2.m_JobName);
			if (isCanEquip(parame2) == false) {
				Util.setDisableFontColor(text2);
			}
		} else {
			text2.setVisibility(View.INVISIBLE);
		}

		parent.addView(layout);
	}

	// 対象の部位の各ボタンを設定
	protected void setViewTargetParts(TableLayout parent, String name1, Boolean enable1, String name2, Boolean enable2)
	{
		// Reuses the job row layout. A null or empty name hides that cell, and a false flag draws
		// the name in the disabled font color.
		View layout = LayoutInflater.from(this).inflate(R.layout.table_item_job_txtx, null);

		TextView text1 = (TextView)layout.findViewById(R.id.textView1);
		if (name1 != null && !name1.isEmpty()) {
			text1.setText(name1);
			if (enable1 == false) {
				Util.setDisableFontColor(text1);
			}
		} else {
			text1.setVisibility(View.INVISIBLE);
		}

		TextView text2 = (TextView)layout.findViewById(R.id.textView2);
		if (name2 != null && !name2.isEmpty()) {
			text2.setText(name2);
			if (enable2 == false) {
				Util.setDisableFontColor(text2);
			}
		} else {
			text2.setVisibility(View.INVISIBLE);
		}

		parent.addView(layout);
	}

}
