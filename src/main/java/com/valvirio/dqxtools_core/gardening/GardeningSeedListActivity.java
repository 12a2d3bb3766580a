/*
 * Lists each stored seed once for every storage location it sits in, loading the data from the
 * same "/housing/seedlist/" endpoint as the catalog. Picking a row asks for confirmation, then
 * sends a planting request built from the seed type, storage id and storage index; on success the
 * screen ends with RESULT_OK. Error 12006 registers a dismiss listener on ErrorDialog that reloads
 * the list. The catalog button opens GardeningSeedCatalogActivity, whose RESULT_OK is passed on
 * up, while other results either reload the list or end the screen, depending on the errorCode
 * extra.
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
import com.valvirio.dqxtools_core.dialog.ErrorDialog;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;

import java.util.ArrayList;

import lib.view.UrlImageView;

import main.ApiRequest;
import main.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class GardeningSeedListActivity extends ActivityBase
{
	private static final int REQUEST_CODE_CATALOG = 1;

	/**
	 * A flattened row: the seed fields are copied into one instance per storage record, so a seed
	 * held in two storages yields two rows that share name, icon and type.
	 */
	class SeedData
	{
		public String m_Name;		//種名
		public String m_WebItemNo;		//web  ITEM_NO
		public String m_IconUrl;		//アイコンURL
		public int m_SeedType;		//種ID

		int		m_Size;				//サイズ
		String m_StorageName;		//保管場所名
		int m_StorageId;		//保管場所ID
		int m_StorageIndex;		//保管インデックス
		/**
		 * From "isCan"; a missing key reads as false, and the row is then shown as disabled.
		 */
		boolean m_IsCan;		//植えることができるか


		public void setData( JSONObject jsonData,  JSONObject jsonStorage)
		{
			m_Name = jsonData.optString("name");
			m_WebItemNo = jsonData.optString("webItemNo");
			m_IconUrl = jsonData.optString("iconUrl");
			m_SeedType = jsonData.optInt("seedType");

			m_StorageName = jsonStorage.optString("name");
			m_StorageId = jsonStorage.optInt("storageId");
			m_StorageIndex = jsonStorage.optInt("storageIndex");
			m_IsCan = jsonStorage.optBoolean("isCan");
			m_Size = jsonStorage.optInt("size");
		}
	}

	private ArrayList<SeedData> m_SeedList = new ArrayList<SeedData>();
	
	/**
	 * index is the 1-based position passed in by createView and shown as the row number.
	 */
	@SuppressLint("InflateParams")
	protected void addTable(LinearLayout tableLayout, SeedData seedData, int index)
	{
		View view = getLayoutInflater().inflate(R.layout.table_gardening_seed, null);
		
		view.setTag(seedData);
        
		{
	        TextView t = (TextView)view.findViewById(R.id.TextViewIndex);
	        t.setText("" + index);
		}
		
		{
			UrlImageView imageView = (UrlImageView)view.findViewById(R.id.urlImageItem);
			imageView.setUrlImage(seedData.m_IconUrl);
		}

		TextView t= (TextView)view.findViewById(R.id.TextViewName);
        t.setText(seedData.m_Name);

        t= (TextView)view.findViewById(R.id.TextViewStack);
        t.setText(seedData.m_Size + getString(R.string.unit_item));

        t= (TextView)view.findViewById(R.id.TextViewStorage);
        t.setText(getString(R.string.syokunin065, seedData.m_StorageName));

        // Rows that cannot be planted show the gardening090 message with the storage name and have
        // their view marked disabled.
        if (!seedData.m_IsCan)
        {
        	t = (TextView)view.findViewById(R.id.TextViewDisable);
            t.setText(getString(R.string.gardening090, seedData.m_StorageName));
            t.setVisibility(View.VISIBLE);
            view.setEnabled(false);
        }

        tableLayout.addView(view);
	}

	protected void createView()
	{
		//画面設定
		findViewById(R.id.MainView).setVisibility(View.VISIBLE);

		LinearLayout tableLayout = (LinearLayout)findViewById(R.id.LinearLayoutSeedList);
		tableLayout.removeAllViews();
		// An empty list hides the table and shows TextViewNone instead; otherwise rows are
		// numbered from 1 in list order.
		if (m_SeedList.size() > 0)
		{
			int		index = 1;
			for(SeedData seedData : m_SeedList)
		    {
				addTable(tableLayout, seedData, index);
		    	index++;
		    }
			Util.setStripeBackground(tableLayout, 0, true);
			tableLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.TextViewNone).setVisibility(View.GONE);
		}
		else
		{
			tableLayout.setVisibility(View.GONE);
			findViewById(R.id.TextViewNone).setVisibility(View.VISIBLE);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			case REQUEST_CODE_CATALOG:
			{
				// A purchase in the catalog returns RESULT_OK, and this screen then also finishes
				// with RESULT_OK.
				if (resultCode == RESULT_OK)
				{
					Intent rdata = new Intent();
					setResult(RESULT_OK, rdata);

					finish();
				}
				else
				{
					// With no result Intent, the errorCode stays 0 and the list is reloaded; any
					// non-zero "errorCode" extra ends this screen with RESULT_OK instead.
					int errorCode = 0;
					if (data != null)
					{
						Bundle bundle = data.getExtras();
						errorCode = bundle.getInt("errorCode");
					}
					if (errorCode == 0)
					{
						requestGetSeedList();
					}
					else
					{
						Intent rdata = new Intent();
						setResult(RESULT_OK, rdata);

						finish();
					}
				}
				break;
			}
		}
	}

	public void onClickCatalog(View v)
	{
		if (!setClicked(true))
		{
			Intent intent = new Intent(this, GardeningSeedCatalogActivity.class);
			startActivityForResult(intent, REQUEST_CODE_CATALOG);
		}
	}
	
	@SuppressLint("DefaultLocale")
	public void onClickSelect(View v)
	{
		if (!setClicked(true))
		{
			final SeedData seedData = (SeedData)v.getTag();
			final Context context = GardeningSeedListActivity.this;

			String	message = context.getString(R.string.gardening140, seedData.m_Name);

			RoxanneDialog.Builder builder = new RoxanneDialog.Builder(context);
			builder.setMessage(message)
					.setPositiveButton(R.string.gardening141,
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int whichButton)
									{
										// Example: seedType 3, storageId 1 and storageIndex 0 give
										// "/housing/setgardening/3/1/0".
										String path = String.format("/housing/setgardening/%d/%d/%d", seedData.m_SeedType, seedData.m_StorageId, seedData.m_StorageIndex);
										m_Api.getHttps(path, false, new ApiRequest.OnApiJsonResult()
										{
											@Override
											public boolean onResult(int errorCode, JSONObject result)
											{
												switch(errorCode)
												{
												case 0:
													String message = getString(R.string.gardening146, seedData.m_Name);
													new RoxanneDialog.Builder(GardeningSeedListActivity.this)
															.setMessage(message)
															.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener()
															{
																public void onClick(DialogInterface dialog, int whichButton)
																{
																	Intent data = new Intent();
																	setResult(RESULT_OK, data);

																	finish();
																}
															}).show();
													break;
												// For 12006, the list is reloaded once the error
												// dialog is dismissed, refreshing the rows after the
												// failed request.
												case 12006:
													ErrorDialog.setListener(new DialogInterface.OnDismissListener()
													{
														@Override
														public void onDismiss(DialogInterface dialog)
														{
															requestGetSeedList();
														}
													});
													break;
												}

												// Returns true for every error code, including
												// success.
												return true;
											}
										});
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
        	setContentView(R.layout.activity_gardening_seedlist);
        	findViewById(R.id.MainView).setVisibility(View.GONE);

        	requestGetSeedList();
		}
	}

	/**
	 * Clears m_SeedList before checking the error code, so a failure shows the empty state. Seeds
	 * without a "storageList" array produce no rows, and a parse exception keeps the rows read so
	 * far.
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

								JSONArray storageList = seedInfo.optJSONArray("storageList");
								if (storageList != null)
								{
									for (int j = 0; j < storageList.length(); ++j)
									{
										JSONObject storageInfo = storageList.optJSONObject(j);
										if (storageInfo != null)
										{
											SeedData seedData = new SeedData();
											seedData.setData(seedInfo, storageInfo);
											m_SeedList.add(seedData);
										}
									}
								}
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
