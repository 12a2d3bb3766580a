/*
 * Fetches the seed list from "/housing/seedlist/" and shows it as two tables: seeds with a price
 * above zero go in the shop table, and seeds with price 0 go in the owned table. Each server entry
 * becomes a SeedData with its own list of storage records, and the owned count is summed from
 * those records. The buy button asks for confirmation, then posts a gold-planting request; on
 * success the screen ends with RESULT_OK. The search button opens the bazaar, and any result that
 * arrives under REQUEST_CODE_BAZAAR reloads the whole list.
 */
package com.valvirio.dqxtools_core.gardening;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;

import java.util.ArrayList;

import lib.view.UrlImageView;

import main.ApiRequest;
import main.GlobalData;
import main.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class GardeningSeedCatalogActivity extends ActivityBase
{
	/**
	 * onActivityResult reloads the seed list when a result arrives with this request code,
	 * whatever the result code is.
	 */
	private static final int REQUEST_CODE_BAZAAR = 1;

	/**
	 * One seed entry from the server response, holding every storage record for that seed in
	 * m_StorageList.
	 */
	class SeedData
	{
		public String m_Name;		//種名
		public String m_WebItemNo;		//web  ITEM_NO
		public String m_IconUrl;		//アイコンURL
		public int m_SeedType;		//種ID
		/**
		 * A missing "price" key reads as 0, so such an entry is treated as owned and never shown
		 * in the shop table.
		 */
		public int m_Price;		//価格（0の場合は所持）

		/**
		 * One storage record; only m_Size is read by the tables, where it is summed into the owned
		 * count.
		 */
		class StorageData
		{
			String m_Name;		//保管場所名
			int m_StorageId;		//保管場所ID
			int m_StorageIndex;		//保管インデックス
			int m_Size;

			public void setData(JSONObject jsonObject)
			{
				m_Name = jsonObject.optString("name");
				m_StorageId = jsonObject.optInt("storageId");
				m_StorageIndex = jsonObject.optInt("storageIndex");
				m_Size = jsonObject.optInt("size");
			}
		}
		public ArrayList< StorageData> m_StorageList = new ArrayList< StorageData>();

		/**
		 * A missing or non-array "storageList" leaves m_StorageList empty, and the owned count
		 * then shows 0; any element that is not an object is skipped.
		 */
		public void setData(JSONObject data)
		{
			m_Name = data.optString("name");
			m_WebItemNo = data.optString("webItemNo");
			m_IconUrl = data.optString("iconUrl");
			m_SeedType = data.optInt("seedType");
			m_Price = data.optInt("price", 0);

			JSONArray storageList = data.optJSONArray("storageList");
			if (storageList != null)
			{
				for (int i = 0; i < storageList.length(); ++i)
				{
					JSONObject storage = storageList.optJSONObject(i);

					if (storage != null)
					{
						StorageData storageData = new StorageData();
						storageData.setData(storage);
						m_StorageList.add(storageData);

					}
				}
			}
		}
	}

	private ArrayList<SeedData> m_SeedList = new ArrayList<SeedData>();
	
	/**
	 * Adds a row only when the price is exactly 0, so a negative price appears in neither table.
	 */
	@SuppressLint("InflateParams")
	protected void addTable(LinearLayout tableLayout, final SeedData seedData)
	{
		if (seedData.m_Price == 0)
		{
			View view = getLayoutInflater().inflate(R.layout.table_gardening_seedinfo, null);
			
			view.setTag(seedData);
	        
			UrlImageView imageView = (UrlImageView)view.findViewById(R.id.urlImageItem);
			imageView.setUrlImage(seedData.m_IconUrl);

	        TextView t= (TextView)view.findViewById(R.id.TextViewName);
	        t.setText(seedData.m_Name);

	        // The owned count is the sum of sizes over all storage records, e.g. sizes 3 and 5
	        // give "所持数：8個".
	        int have = 0;
	        for (SeedData.StorageData storageData : seedData.m_StorageList)
	        {
	        	have += storageData.m_Size;
	        }

	        t= (TextView)view.findViewById(R.id.TextViewHave);
	        t.setText("所持数：" + have + "個");

	        // onClickSearch casts v.getTag() to SeedData, so the view passed to it must carry the
	        // row's entry.
	        view.findViewById(R.id.ImageViewBazaar).setTag(seedData);

	        tableLayout.addView(view);
		}
	}

	/**
	 * Mirror of addTable for the shop layout; only entries with a positive price are added, and
	 * the price is shown with the gold unit.
	 */
	@SuppressLint("InflateParams")
	protected void addTableShop(LinearLayout tableLayout, final SeedData seedData)
	{
		if (seedData.m_Price > 0)
		{
			View view = getLayoutInflater().inflate(R.layout.table_gardening_shop_seedinfo, null);
			
			view.setTag(seedData);
	        
			UrlImageView imageView = (UrlImageView)view.findViewById(R.id.urlImageItem);
			imageView.setUrlImage(seedData.m_IconUrl);

	        TextView t= (TextView)view.findViewById(R.id.TextViewName);
	        t.setText(seedData.m_Name);

	        int have = 0;
	        for (SeedData.StorageData storageData : seedData.m_StorageList)
	        {
	        	have += storageData.m_Size;
	        }

	        t= (TextView)view.findViewById(R.id.TextViewHave);
	        t.setText("所持数：" + have + "個");

	        t= (TextView)view.findViewById(R.id.TextViewPrice);
	        t.setText(seedData.m_Price + getString(R.string.unit_gold));

	        // onClickBuy reads the SeedData from this tag.
	        view.findViewById(R.id.ImageViewShop).setTag(seedData);

	        tableLayout.addView(view);
		}
	}

	/**
	 * Both tables loop over the full m_SeedList, and the add methods filter by price;
	 * removeAllViews runs first so that a reload replaces rows instead of appending them.
	 */
	protected void createView()
	{
		//Gold表示更新
		Util.updateGoldInfo(this, null);

		//画面設定
		findViewById(R.id.MainView).setVisibility(View.VISIBLE);

		{
			LinearLayout tableLayout = (LinearLayout)findViewById(R.id.LinearLayoutShopSeedList);
			tableLayout.removeAllViews();
			for(SeedData seedData : m_SeedList)
		    {
				addTableShop(tableLayout, seedData);
		    }
			Util.setStripeBackground(tableLayout);
		}

		{
			LinearLayout tableLayout = (LinearLayout)findViewById(R.id.LinearLayoutSeedList);
			tableLayout.removeAllViews();
			for(SeedData seedData : m_SeedList)
		    {
				addTable(tableLayout, seedData);
		    }
			Util.setStripeBackground(tableLayout);
		}
	}
	/**
	 * Any return under REQUEST_CODE_BAZAAR triggers a full reload, because holdings may have
	 * changed in the bazaar.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			case REQUEST_CODE_BAZAAR:
				requestGetSeedList();
				break;
		}
	}

	public void onClickSelect(View v)
	{
		if (!setClicked(true))
		{
		}
	}
	
	/**
	 * The confirmation shows the seed name, its price and the current gold, each formatted through
	 * convertToNumberFormat.
	 */
	@SuppressLint("DefaultLocale")
	public void onClickBuy(View v)
	{
		if (!setClicked(true))
		{
			final SeedData seedData = (SeedData)v.getTag();
			final Context context = GardeningSeedCatalogActivity.this;

			String	message = context.getString(R.string.gardening150, seedData.m_Name, Util.convertToNumberFormat(seedData.m_Price), Util.convertToNumberFormat(GlobalData.inst().getMyGold()));

			RoxanneDialog.Builder builder = new RoxanneDialog.Builder(context);
			builder.setMessage(message)
					.setPositiveButton(R.string.gardening093,
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int whichButton)
									{
										// The path is built from the seed type, e.g. seedType 12
										// gives "/housing/setgardening/gold/12/".
										String path = String.format("/housing/setgardening/gold/%d/", seedData.m_SeedType);
										m_Api.getHttps(path, false, new ApiRequest.OnApiJsonResult()
										{
											@Override
											public boolean onResult(int errorCode, JSONObject result)
											{
												// The callback returns false only on errorCode 0,
												// after queuing the success dialog; every other code
												// returns true.
												boolean dispCommonErrorMessage = true;
												switch(errorCode)
												{
												case 0:
													String message = getString(R.string.gardening151, seedData.m_Name);
													new RoxanneDialog.Builder(GardeningSeedCatalogActivity.this)
															.setMessage(message)
															.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener()
															{
																public void onClick(DialogInterface dialog, int whichButton)
																{
																	// Returning RESULT_OK lets GardeningSeedListActivity
																	// finish in turn, closing both screens after a
																	// purchase.
																	Intent data = new Intent();
																	setResult(RESULT_OK, data);

																	finish();
																}
															}).show();

													dispCommonErrorMessage = false;
													break;
												}

												return dispCommonErrorMessage;
											}
										});
									}
								}
					)
					.setNegativeButton(R.string.dialog_cancel, null)
					.show();
		}
	}

	public void onClickSearch(View v)
	{
		if (!setClicked(true))
		{
			final SeedData seedData = (SeedData)v.getTag();
			final Context context = GardeningSeedCatalogActivity.this;

			String	message = context.getString(R.string.recipe100, seedData.m_Name);

			RoxanneDialog.Builder builder = new RoxanneDialog.Builder(context);
			builder.setMessage(message)
					.setPositiveButton(R.string.recipe101,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int whichButton)
							{
								// The item is identified by m_WebItemNo; the refresh afterwards
								// happens in onActivityResult.
								Util.startBazaarBuyActivityAndReturnMode( GardeningSeedCatalogActivity.this, seedData.m_WebItemNo, 1, 1);
							}
						}
					)
					.setNegativeButton(R.string.dialog_cancel, null)
					.show();
		}
	}

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if( !RebootCheck() )
        {
        	setBackEnabled(true);
        	setContentView(R.layout.activity_gardening_seedcatalog);
        	// MainView stays hidden until the first response reaches createView.
        	findViewById(R.id.MainView).setVisibility(View.GONE);

        	requestGetSeedList();
		}
	}

	
	@Override
	protected void onResume()
	{
		super.onResume();
		if( this.isRebootCheck() )
		{
			
		}
	}
	
	/**
	 * The list is cleared before the error code is checked, so a non-zero code renders both tables
	 * empty. A parse exception keeps the entries read so far, and createView still runs.
	 */
	protected void requestGetSeedList()
	{
		String path = "/housing/seedlist/";
		m_Api.getHttps(path, false, new ApiRequest.OnApiJsonResult()
		{
			@Override
			public boolean onResult(int errorCode, JSONObject result)
			{
				m_SeedList.clear();

				switch (errorCode)
				{
					case 0:
						try
						{
							JSONArray seedList = result.getJSONArray("seedList");
							for (int i = 0; i < seedList.length(); ++i)
							{
								JSONObject seedInfo = seedList.getJSONObject(i);

								SeedData seedData = new SeedData();
								seedData.setData(seedInfo);

								m_SeedList.add(seedData);
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					break;
				}

				createView();

				return true;
			}
		});
	}

}
