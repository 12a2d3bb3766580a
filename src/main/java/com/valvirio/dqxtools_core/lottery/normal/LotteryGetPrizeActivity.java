/*
 * Shows the prizes won for one lottery rank and lets the user claim one into a storage, or only
 * view them when the mode extra is "confirm". onCreate copies the intent extras into fields, then
 * setRankName and setPrizeList build the screen from those fields. A click on a prize row or in
 * the photo dialog leads to onPrizeSelected, which opens a claim dialog; confirming it sends the
 * gift request and closes the screen with RESULT_OK on success.
 */
package com.valvirio.dqxtools_core.lottery.normal;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.ErrorDialog;
import com.valvirio.dqxtools_core.dialog.GetPrizeDialog;
import com.valvirio.dqxtools_core.dialog.GetSpLotteryDialog;
import com.valvirio.dqxtools_core.dialog.PhotoDialog;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;
import com.valvirio.dqxtools_core.lottery.Lottery;

import java.util.ArrayList;

import lib.view.UrlImageView;

import main.ApiRequest;
import main.Data;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LotteryGetPrizeActivity extends ActivityBase
{
	/**
	 * Prize entries parsed from the "prizelist" extra; each is a JSON object carrying itemName,
	 * stackCount, iconUrl, index and optional housingIconUrlList and web3dUrl.
	 */
	private JSONArray m_PrizeList = null;
	private Data.StorageData m_TicketStorageData = null;
	private Data.StorageData m_PrizeStorageData = null;
	private String m_RankName = "";
	/**
	 * "get" allows claiming a prize; "confirm" only displays the list.
	 */
	private String m_Mode = "get";
	private boolean m_CanGetSPFukubiki = false;
	private String m_SpTicketStorageName = "";
	private int m_SpTicketCount = 0;

	static
	{
		ActivityBasea.a();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Stops setup when RebootCheck reports true, leaving the layout unset.
		if (RebootCheck()) return;
		setBackButtonEnabled(false);
		setContentView(R.layout.activity_lottery_get_prize);
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			try
			{
				String values = extras.getString("prizelist");
				m_PrizeList = new JSONArray(values);
				m_TicketStorageData = (Data.StorageData)extras.getSerializable("ticketStorage");
				m_PrizeStorageData = (Data.StorageData)extras.getSerializable("prizeStorage");
				m_RankName = extras.getString("rankname");

				m_Mode = extras.getString("mode");
				// A missing "mode" extra falls back to claim mode, so isConfirm never calls equals
				// on null.
				if (m_Mode == null) m_Mode = "get";

				m_CanGetSPFukubiki = extras.getBoolean("cangetspf");
				m_SpTicketStorageName = extras.getString("spticketStorageName");
				m_SpTicketCount = extras.getInt("spticketcount");
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		// Runs before setPrizeList; it reads m_PrizeList and m_PrizeStorageData, so the extras
		// must already be copied into the fields.
		setRankName(m_RankName);
		setPrizeList(m_PrizeList);
	}

	// 確認表示時はtrue
	private boolean isConfirm()
	{
		return m_Mode.equals("confirm");
	}

	// 景品一覧を表示
	@SuppressLint("InflateParams")
	private void setPrizeList(JSONArray prizeList)
	{
		TableLayout table = (TableLayout)findViewById(R.id.TableLayoutPrize);
		table.removeAllViews();
		// Leaves an empty table when the prize list could not be read.
		if (prizeList == null) return;

		// With one prize there is nothing to choose, so the row click skips the confirmation
		// dialog.
		final boolean isSelectable = (prizeList.length() > 1);
		final boolean isConfirm = isConfirm();

		final View.OnClickListener defaultCallback = new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				// Ignores the tap when setClicked(true) returns true.
				if (setClicked(true)) return;
				if (isSelectable)
				{
					// 複数個選択時は選択項目のダイアログを表示
					final JSONObject jItem = (JSONObject)v.getTag();
					String itemname = Lottery.getPrizeName(jItem.optString("itemName"), jItem.optInt("stackCount"));
					String message = getString(R.string.lottery101, itemname);
					new RoxanneDialog.Builder(LotteryGetPrizeActivity.this)
					.setMessage(message)
					.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							onPrizeSelected(jItem);
						}
					})
					.setNegativeButton(R.string.dialog_cancel, null)
					.show();
				}
				else
				{
					// 単品選択時はおまかせとみなす
					try
					{
						// The single entry is item 0 of the list; onPrizeSelected still shows its
						// own claim dialog.
						JSONObject jItem = m_PrizeList.getJSONObject(0);
						onPrizeSelected(jItem);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
		};

		try
		{
			for (int prize = 0; prize < prizeList.length(); prize++)
			{
				JSONObject jItem = prizeList.getJSONObject(prize);

				String item = jItem.optString("itemName");
				String iconUrl = jItem.optString("iconUrl");
				int stackCount = jItem.optInt("stackCount");
				final JSONArray housingIconUrls = jItem.optJSONArray("housingIconUrlList");
				String housingIcon = null;
				if (housingIconUrls != null && housingIconUrls.length() > 0)
				{
					// Only the first housing URL decides whether the camera icon is shown; the
					// photo dialog later shows them all.
					housingIcon = housingIconUrls.getString(0);
				}
				final String name = Lottery.getPrizeName(item, stackCount);
				final String url3d = jItem.optString("web3dUrl");
				// The literal text "null" is also treated as no photo, because a JSON null read as
				// a string comes back as "null".
				final boolean isPhoto = (housingIcon != null && !housingIcon.equals("null"));

				final View forLambda = getLayoutInflater().inflate(R.layout.table_lottery_prize, null);
				UrlImageView imageView = (UrlImageView)forLambda.findViewById(R.id.UrlImageView);
				TextView textView = (TextView)forLambda.findViewById(R.id.TextViewPrizeName);
				View camera = forLambda.findViewById(R.id.ImageViewCamera);
				imageView.setUrlImage(iconUrl);
				textView.setText(name);
				// INVISIBLE rather than GONE keeps the icon's space so row layouts stay aligned.
				camera.setVisibility(isPhoto ? View.VISIBLE : View.INVISIBLE);
				if (isPhoto)
				{
					camera.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v)
						{
							if (setClicked(true)) return;

							// 写真リストを取得
							ArrayList<String> photoList = new ArrayList<String>();
							if (housingIconUrls != null)
							{
								for (int i = 0; i < housingIconUrls.length(); i++)
								{
									photoList.add(housingIconUrls.optString(i));
								}
							}

							// 写真を表示(確認表示時は簡易表示・取得時は選択用ダイアログで表示)
							if (isConfirm)
							{
								new PhotoDialog(LotteryGetPrizeActivity.this, photoList, url3d).show();
							}
							else
							{
								// In claim mode the photo dialog doubles as a chooser: its
								// positive button claims the row's prize, read from the row tag
								// set further down before the row is added.
								new PhotoDialog(LotteryGetPrizeActivity.this, photoList, new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										if (which == DialogInterface.BUTTON_POSITIVE)
										{
											JSONObject jItem = (JSONObject)forLambda.getTag();
											onPrizeSelected(jItem);
										}
									}
								}, name, (m_PrizeStorageData != null ? m_PrizeStorageData.m_StorageName : "\u30c6\u30b9\u30c8\u5009\u5eab"), url3d).show();
							}
						}
					});
				}
				forLambda.setTag(jItem);
				// Confirm mode attaches no row listener, so rows cannot be claimed.
				if (!isConfirm) forLambda.setOnClickListener(defaultCallback);

				table.addView(forLambda);
			}
			// Applied after all rows are added so the stripes cover every row.
			Util.setStripeBackground(table);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		TextView textMessage = (TextView)findViewById(R.id.TextViewMessage);
		textMessage.setVisibility(isConfirm() ? View.GONE : View.VISIBLE);

		if (isConfirm)
		{
			// onCreate turned the back button off; only the view-only screen turns it back on.
			setBackButtonEnabled(true);
		}
	}

	// あたり種類を表示
	private void setRankName(String rankName)
	{
		boolean hasChoose = (m_PrizeList.length() > 1);
		boolean isConfirm = isConfirm();
		// When no prize storage was passed, a fixed fallback name is shown.
		String storageName = (m_PrizeStorageData != null ? m_PrizeStorageData.m_StorageName : "\u30c6\u30b9\u30c8\u5009\u5eab");

		// メッセージ表示
		TextView textMessage = (TextView)findViewById(R.id.TextViewMessage);
		// The message template takes the rank name and storage name, and its wording depends on
		// whether there is a choice.
		textMessage.setText(getString((hasChoose ? R.string.lottery061 : R.string.lottery060), rankName, storageName));

		// タイトル表示
		int resTitle = 0;
		// Title priority: confirm mode first, then several prizes, then a single prize.
		if (isConfirm) resTitle = R.string.lottery064;
		else if (hasChoose) resTitle = R.string.lottery065;
		else resTitle = R.string.lottery066;

		TextView textTitle = (TextView)findViewById(R.id.TextViewTitlePrize);
		textTitle.setText(getString(resTitle, rankName));
	}

	// 景品選択時
	public void onPrizeSelected(JSONObject jItem)
	{
		String item = jItem.optString("itemName");
		final int index = jItem.optInt("index");
		int stackCount = jItem.optInt("stackCount");
		final String iconUrl = jItem.optString("iconUrl");
		final String name = Lottery.getPrizeName(item, stackCount);

		// Without both storages no request can be built, so the selection is dropped silently.
		if (m_TicketStorageData == null) return;
		if (m_PrizeStorageData == null) return;

		final String storage = m_PrizeStorageData.m_StorageName;
		final String spStorageName = m_SpTicketStorageName;

		// API
		final String url = "/fukubiki/giftitem2";
		String param = "";
		param += "/"+m_TicketStorageData.m_StorageId;			//引数1：チケット保管庫ID
		param += "/"+m_TicketStorageData.m_StorageIndex;		//引数2：チケット保管庫INDEX
		param += "/"+m_PrizeStorageData.m_StorageId;			//引数3：受け取り保管庫ID
		param += "/"+m_PrizeStorageData.m_StorageIndex;			//引数4：受け取り保管庫INDEX
		param += "/"+index;										//引数5：GetItem番号
		// For example, ticket storage 3 at index 0, prize storage 5 at index 1 and prize index 2
		// give "/fukubiki/giftitem2/3/0/5/1/2".
		final String request = url + param;

		DialogInterface.OnClickListener callback = new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The request is sent only when the claim dialog calls this listener.
				m_Api.getHttps(request, false, new ApiRequest.OnApiJsonResult() {
					@Override public boolean onResult(final int returnCode, final JSONObject jsonroot) throws JSONException
					{
						switch (returnCode)
						{
						case 0:
							// On success the caller gets RESULT_OK and this screen closes.
							setResult(RESULT_OK);
							finish();
							break;
						case 7004:
						case 4013:
							String space = Lottery.getNecessarySpaceText(LotteryGetPrizeActivity.this, jsonroot, "storageDataValueList");
							// Both codes fill the error text with the storage name, the prize name
							// and the space the server says is needed; other codes are left to the
							// API layer.
							ErrorDialog.setText(String.format(ErrorDialog.getText(LotteryGetPrizeActivity.this, returnCode), storage, name, space));
							break;
						}
						return true;
					}
				});
			}
		};

		// The SP dialog is used only when SP lottery is allowed and at least one SP ticket is
		// held; otherwise the plain dialog still receives the flag.
		if (m_CanGetSPFukubiki && (m_SpTicketCount > 0))
		{
			// SP福引が受け取れる場合はダイアログを変更する
			new GetSpLotteryDialog(this, iconUrl, m_RankName, name, storage, spStorageName, m_SpTicketCount, callback).show();
		}
		else
		{
			new GetPrizeDialog(this, iconUrl, m_RankName, name, storage, m_CanGetSPFukubiki, callback).show();
		}
	}
}
