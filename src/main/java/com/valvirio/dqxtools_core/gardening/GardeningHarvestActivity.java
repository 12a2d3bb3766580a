/*
 * Shows what the garden will yield and lets the user collect it into a chosen storage. onCreate
 * restores the last saved storage, then getServerData clears both lists and fetches the harvest
 * check. The response is parsed into m_CropList, with flowers merged by name, and into
 * m_HarvestList, both sorted by rarity, highest first, and createView then renders them.
 * onClickHarvest confirms with a joined item summary, requests the harvest into the selected
 * storage's id and index, and finishes with RESULT_OK after the result dialogs. Every setStorage
 * call, from onCreate, the storage refresh or onActivityResult, both updates the
 * ReceiptStorageView and saves the choice through Sys.
 */
package com.valvirio.dqxtools_core.gardening;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.ErrorDialog;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lib.Sys;
import lib.view.ReceiptStorageView;
import lib.view.UrlImageView;

import main.ApiRequest;
import main.Data;
import main.Def;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GardeningHarvestActivity extends ActivityBase {

	/**
	 * Both lists are filled by getServerData and read by createView and onClickHarvest.
	 */
	List<CropData> m_CropList = new ArrayList<CropData>();
	List<HarvestData> m_HarvestList = new ArrayList<HarvestData>();

	static {
		ActivityBasea.a();
	}

	/**
	 * One entry per distinct flower name; m_Count holds the sum of every server entry with that
	 * name.
	 */
	class CropData {
		String m_Name;
		int m_Count;
		int m_Rarity;

		public void setData(JSONObject obj) {
			m_Name = obj.optString("name");
			m_Count = obj.optInt("count");
			m_Rarity = obj.optInt("rarity");
		}
	}
	
	class HarvestData {
		String m_Name;
		String m_WebItemNo;
		String m_IconUrl;
		int m_Rarity;
		int m_Count;
		
		public void setData(JSONObject obj) {
			m_Name = obj.optString("name");
			m_WebItemNo = obj.optString("webItemNo");
			m_IconUrl = obj.optString("iconUrl");
			m_Rarity = obj.optInt("rarity");
			m_Count = obj.optInt("count");
		}
	}
	
	/**
	 * Only the crop list decides the branch, so an empty harvest list still shows the screen; no
	 * crops shows ErrorDialog 12007 and leaves MainView and Footer hidden.
	 */
	protected void createView() {
		
		if (m_CropList.size() > 0) {
			
			findViewById(R.id.MainView).setVisibility(View.VISIBLE);
			findViewById(R.id.Footer).setVisibility(View.VISIBLE);
			
			// 花を設定する
			LinearLayout list_layout;
			list_layout = (LinearLayout)findViewById(R.id.LinearLayoutCrop);
			list_layout.removeAllViews();
			
			for (CropData crop : m_CropList) {
				View crop_layout = getLayoutInflater().inflate(R.layout.table_gardening_crop, null);
				TextView tv;
				
				tv = (TextView)crop_layout.findViewById(R.id.TextViewName);
				tv.setText(crop.m_Name);

				tv = (TextView)crop_layout.findViewById(R.id.TextViewStack);
				// Count followed by the unit string, e.g. 3 becomes "3" plus unit_item.
				tv.setText(String.valueOf(crop.m_Count) + getString(R.string.unit_item));
				
				list_layout.addView(crop_layout);
			}

			Util.setStripeBackground(list_layout);

			// 収穫品を設定する
			list_layout = (LinearLayout)findViewById(R.id.LinearLayoutHarvest);
			list_layout.removeAllViews();
			
			for (HarvestData harvest : m_HarvestList) {
				View harvest_layout = getLayoutInflater().inflate(R.layout.table_gardening_harvest, null);
				
				UrlImageView item_image = (UrlImageView)harvest_layout.findViewById(R.id.urlImageItem);
				item_image.setUrlImage(harvest.m_IconUrl);
				
				TextView tv;

				tv = (TextView)harvest_layout.findViewById(R.id.TextViewName);
				tv.setText(harvest.m_Name);

				tv = (TextView)harvest_layout.findViewById(R.id.TextViewStack);
				tv.setText(String.valueOf(harvest.m_Count) + getString(R.string.unit_item));

				list_layout.addView(harvest_layout);
			}

			Util.setStripeBackground(list_layout);

			
		} else {	// 収穫できるものがなかった場合

			ErrorDialog dialog = new ErrorDialog(this, 12007);
			dialog.show();

		}
	}

	/**
	 * 受取先のストレージを取得する
	 */
	protected Data.StorageData getReceiptStorage() {
		// Returns null when the layout has no ReceiptStorageView; onClickHarvest then does
		// nothing.
		ReceiptStorageView receptstorage = (ReceiptStorageView)findViewById(R.id.ReceiptStorageView);
		if (receptstorage != null) {
			return receptstorage.getStorage();
		}
		return null;
	}

	void getServerData() {
		
		// Cleared first so that another call doesn't add duplicate rows.
		m_CropList.clear();
		m_HarvestList.clear();

		m_Api.getHttps("/housing/harvestcheck/", false, new ApiRequest.OnApiJsonResult() {
			
			@Override
			public boolean onResult(int result, JSONObject json) throws JSONException {
				
				// A nonzero result builds no view, so the screen stays hidden.
				if (result == 0) {

					CropData crop_data = null;
					HarvestData harvest_data = null;
					
					JSONArray flower_list = json.optJSONArray("flowerList");
					if (flower_list != null) {
						for (int ii = 0; ii < flower_list.length(); ii++) {
							JSONObject flower_info = flower_list.getJSONObject(ii);
							
							String name = flower_info.optString("name");
							boolean find_crop = false;
							// Merge by name, e.g. entries "A" count 2 and "A" count 3 give one row
							// with 5, which keeps the rarity of the first "A".
							for (CropData crop : m_CropList) {
								if (crop.m_Name.equals(name)) {
									find_crop = true;
									int count = flower_info.optInt("count");
									crop.m_Count += count;
								}
								
							}

							if (find_crop == false) {
								crop_data = new CropData();
								crop_data.setData(flower_info);
								m_CropList.add(crop_data);
							}
						}
						
						// Descending rarity, e.g. rarity 3 before 1; Collections.sort is stable,
						// so equal rarities keep server order.
						Collections.sort(m_CropList, new Comparator<CropData>() {

							@Override
							public int compare(CropData lhs, CropData rhs) {
								return  rhs.m_Rarity - lhs.m_Rarity;
							}
							
						});
					}
					
					JSONArray harvest_list = json.optJSONArray("harvestList");
					if (harvest_list != null) {
						for (int ii = 0; ii < harvest_list.length(); ii++) {
							JSONObject harvest_info = harvest_list.getJSONObject(ii);
							
							harvest_data = new HarvestData();
							harvest_data.setData(harvest_info);
							m_HarvestList.add(harvest_data);
							
						}
						
						// sort
						Collections.sort(m_HarvestList, new Comparator<HarvestData>() {

							@Override
							public int compare(HarvestData a, HarvestData b) {
								return b.m_Rarity - a.m_Rarity;
							}
						});
					}

					createView();
				}
				return true;
			}
		});

		
		// Started right after the harvest check request; the storage it finds goes to setStorage,
		// which also saves it.
		Util.updateStorage(m_Api, getReceiptStorage(), new Util.OnFoundResultListener() {

			@Override
			public void onFoundResult(Data.StorageData storage) {
				setStorage(storage);
			}
		});		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			Bundle extras = data.getExtras();

			switch (requestCode) {
			// 1 << 15 is 32768, the request code whose result carries the chosen storage under
			// "storage".
			case (1 << 15):
				// お受けとり先更新
				setStorage((Data.StorageData) extras.getSerializable("storage"));
				break;
			default:
				break;
			}
		}
	}
	
	@SuppressLint("DefaultLocale")
	public void onClickHarvest(View v) {
		// Proceeds only when setClicked(true) returns false.
		if (setClicked(true) == false) {

			final Data.StorageData storage = getReceiptStorage();
			if (storage != null) {

				String message0 = "";
				for (HarvestData harvest : m_HarvestList) {
					// Items are joined with "と\n", e.g. A×2 and B×1 give "A2" unit "と\nB1" unit.
					if (message0.length() != 0) {
						message0 += "と\n";
					}
					message0 += harvest.m_Name + harvest.m_Count + getString(R.string.unit_item);
				}

				String message = getString(R.string.gardening142, message0);
				// Final copy so that the nested result callback can put the same summary in the
				// success message.
				final String harvest_text = message0;

				new RoxanneDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(R.string.gardening143, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {
						
						// Storage id and index go into the path, e.g. id 3 and index 0 give
						// "/housing/harvest/3/0/".
						String url = String.format("/housing/harvest/%d/%d/", storage.m_StorageId, storage.m_StorageIndex);
						// 収穫処理を実行
						m_Api.getHttps(url, false, new ApiRequest.OnApiJsonResult() {

							@Override
							public boolean onResult(int result, final JSONObject harvest_json) throws JSONException {
								
								if (result == 0) {
									String message;
									message = getString(R.string.gardening147, harvest_text, storage.m_StorageName);

									new RoxanneDialog.Builder(GardeningHarvestActivity.this)
									.setMessage(message)
									.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface arg0, int arg1) {
											// flowerBonus 1 adds a bonus dialog first; both paths
											// finish with RESULT_OK and an empty intent.
											if (harvest_json.optInt("flowerBonus") == 1) {
												String bonus_message = getString(R.string.gardening152);
												new RoxanneDialog.Builder(GardeningHarvestActivity.this)
												.setMessage(bonus_message)
												.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

													@Override
													public void onClick(DialogInterface dialog, int which) {
														Intent intent = new Intent();
														setResult(RESULT_OK, intent);
														finish();														
													}
												}).show();	
											} else {
												Intent intent = new Intent();
												setResult(RESULT_OK, intent);
												finish();	
											}
											
										}
									}).show();	
									
								} else {

									// For 7004 and 4013 the error text template is formatted with
									// the storage name; other codes get no extra handling here.
									switch (result) {
									case 7004:
									case 4013:
										// エラー文言に受取先の名前を埋め込む
										ErrorDialog.setText(String.format(ErrorDialog.getText(GardeningHarvestActivity.this, result), storage.m_StorageName));
										break;
									}
								}
								return true;
							}
						});
					}
				})
				.setNegativeButton(R.string.dialog_cancel, null)
				.show();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (RebootCheck()) {return;}
		
		setBackEnabled(true);

		setContentView(R.layout.activity_gardening_harvest);
		
		// Both stay hidden until createView finds crops.
		findViewById(R.id.MainView).setVisibility(View.GONE);
		findViewById(R.id.Footer).setVisibility(View.GONE);

		// 前回選択したストレージの表示
		Data.StorageData storage;
		// Restored before getServerData so that getReceiptStorage in the storage refresh sees the
		// saved choice.
		storage = Sys.loadStorageDataPrv(Def.SaveStorageType.RECEIVE_HARVEST);
		setStorage(storage);
		
		getServerData();
	}

	protected void setStorage(Data.StorageData storage) {
		ReceiptStorageView receptstorage = (ReceiptStorageView)findViewById(R.id.ReceiptStorageView);
		receptstorage.setStorage(storage);
		Sys.saveStorageDataPrv(storage, Def.SaveStorageType.RECEIVE_HARVEST);
	}
}
