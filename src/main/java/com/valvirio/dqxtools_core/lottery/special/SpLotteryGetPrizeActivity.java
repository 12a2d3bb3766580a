/*
 * Shows the prize or prizes won in a special lottery and lets the user claim one into a storage.
 * The intent supplies a JSON prize list, the ticket and prize storages, a rank name and a mode.
 * The mode defaults to "get"; in "confirm" it only displays. With more than one prize, a tapped
 * row asks for confirmation first. With exactly one, a tap takes entry 0 directly. The claim shows
 * a GetPrizeDialog, whose callback calls the gift API. A 0 status closes the screen with
 * RESULT_OK, while 4013 and 7004 build an error text naming the storage, the prize and the space
 * needed.
 */
package com.valvirio.dqxtools_core.lottery.special;

import android.app.Activity;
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

public class SpLotteryGetPrizeActivity extends ActivityBase {
	/**
	 * Each element is a JSON object read through keys such as itemName, iconUrl, stackCount,
	 * housingIconUrlList, web3dUrl, index, itemType and nowStackCount.
	 */
	private org.json.JSONArray m_PrizeList = null;
	private Data.StorageData m_TicketStorageData = null;
	/**
	 * Its name appears in the messages and dialogs. A claim needs both storages to be non-null.
	 */
	private Data.StorageData m_PrizeStorageData = null;
	private String m_RankName = "";
	/**
	 * Only the exact value "confirm" switches to view-only behaviour. Any other value acts as a
	 * claim.
	 */
	private String m_Mode = "get";

	static {
		ActivityBasea.a();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (RebootCheck()) {
			return;
		}

		// Back stays disabled during a claim. setPrizeList turns it on again only in confirm mode.
		setBackButtonEnabled(false);
		setContentView(R.layout.activity_lottery_get_prize);

		TextView titleTextView = (TextView) findViewById(R.id.TextViewCaption);
		titleTextView.setText(R.string.menu086);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// If parsing the list throws, the trace is printed and the storages, rank name and
			// mode after it are not read. The mode then keeps "get".
			try {
				String buf = bundle.getString("prizelist");
				m_PrizeList = new org.json.JSONArray(buf);

				m_TicketStorageData = (Data.StorageData) bundle.getSerializable("ticketStorage");
				m_PrizeStorageData = (Data.StorageData) bundle.getSerializable("prizeStorage");
				m_RankName = bundle.getString("rankname");
				m_Mode = bundle.getString("mode");
				if (m_Mode == null) {
					m_Mode = "get";
				}
			} catch (org.json.JSONException e) {
				e.printStackTrace();
			}
		}

		// Both calls read m_PrizeList and the mode parsed above.
		setRankName(m_RankName);
		setPrizeList(m_PrizeList);
	}

	private boolean isConfirm() {
		return m_Mode.equals("confirm");
	}

	private void setPrizeList(org.json.JSONArray prizeList) {
		final TableLayout prizeTable = (TableLayout) findViewById(R.id.TableLayoutPrize);
		prizeTable.removeAllViews();

		// A null list leaves the table empty. The message visibility and the back button are then
		// left unchanged.
		if (prizeList == null) {
			return;
		}

		// For example, three prizes make the tap ask for confirmation of the tapped one. One prize
		// makes a tap claim entry 0 immediately.
		final boolean isSelectable = (prizeList.length() > 1);
		final boolean isConfirm = isConfirm();
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (setClicked(true)) {
					return;
				}

				if (isSelectable) {
					// 景品選択
					final JSONObject jItem = (JSONObject) v.getTag();
					String itemName = jItem.optString("itemName");
					int stackCount = jItem.optInt("stackCount");
					String prize = Lottery.getPrizeName(itemName, stackCount);
					String rank = getString(R.string.lottery101, prize);
					new RoxanneDialog.Builder(SpLotteryGetPrizeActivity.this)
					        .setMessage(rank)
					        .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
						        @Override
						        public void onClick(DialogInterface dialog, int which) {
							        onPrizeSelected(jItem);
						        }
					        })
					        .setNegativeButton(R.string.dialog_cancel, null).show();
				} else {
					try {
						// 景品確認
						JSONObject jItem = m_PrizeList.getJSONObject(0);
						onPrizeSelected(jItem);
					} catch (org.json.JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
		};
		try {
			for (int i = 0; i < prizeList.length(); i++) {
				final JSONObject jItem = prizeList.getJSONObject(i);
				final String itemName = jItem.optString("itemName");
				final String iconUrl = jItem.optString("iconUrl");
				final int stackCount = jItem.optInt("stackCount");
				final JSONArray housingIconUrls = jItem.optJSONArray("housingIconUrlList");
				// Only the first housing image URL is taken here, and only to decide whether a
				// camera icon is shown.
				final String housingIconUrl = (housingIconUrls != null && housingIconUrls.length() > 0) ? housingIconUrls.getString(0) : null;
				final String prizeName = Lottery.getPrizeName(itemName, stackCount);
				// org.json returns a JSON null array entry from getString as the text "null". That
				// text is therefore treated as having no photo.
				final boolean hasPhoto = housingIconUrl != null && !housingIconUrl.equals("null");
				final String web3dUrl = jItem.optString("web3dUrl");

				final View rowGift = getLayoutInflater().inflate(R.layout.table_lottery_prize, null);

				UrlImageView iconImageView = (UrlImageView) rowGift.findViewById(R.id.UrlImageView);
				TextView prizeNameTextView = (TextView) rowGift.findViewById(R.id.TextViewPrizeName);
				View mCameraIcon = rowGift.findViewById(R.id.ImageViewCamera);

				iconImageView.setUrlImage(iconUrl);

				prizeNameTextView.setText(prizeName);
				// INVISIBLE keeps the icon's space, so names line up whether or not a row has
				// photos.
				mCameraIcon.setVisibility(hasPhoto ? View.VISIBLE : View.INVISIBLE);
				if (hasPhoto) {
					mCameraIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (setClicked(true)) {
								return;
							}

							// Every housing URL goes to the photo dialog. optString yields an
							// empty string for an entry it cannot read.
							ArrayList<String> urls = new ArrayList<String>();
							if (housingIconUrls != null) {
								for (int j = 0; j < housingIconUrls.length(); j++) {
									urls.add(housingIconUrls.optString(j));
								}
							}

							// 「確認」の場合はその場で３Dを開くことができる
							if (isConfirm) {
								new PhotoDialog(SpLotteryGetPrizeActivity.this, urls, web3dUrl).show();
							} else {
								// In claim mode, the dialog's positive button claims this row's
								// prize through the tag. A fixed name stands in when no prize
								// storage was given.
								new PhotoDialog(SpLotteryGetPrizeActivity.this, urls, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (which == DialogInterface.BUTTON_POSITIVE) {
											JSONObject jItem = (JSONObject) rowGift.getTag();
											onPrizeSelected(jItem);
										}
									}
								}, prizeName, m_PrizeStorageData != null ? m_PrizeStorageData.m_StorageName : "テスト倉庫",
								        web3dUrl).show();
							}
						}
					});
				}
				// The shared row listener and the photo callback read this tag when clicked.
				rowGift.setTag(jItem);
				// In confirm mode rows get no click listener, so only the camera icon reacts.
				if (!isConfirm) {
					rowGift.setOnClickListener(onClickListener);
				}
				prizeTable.addView(rowGift);
			}

			Util.setStripeBackground(prizeTable);
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}

		TextView messageTextView = (TextView) findViewById(R.id.TextViewMessage);
		// The claim instructions are hidden in confirm mode.
		messageTextView.setVisibility(isConfirm() ? View.GONE : View.VISIBLE);
		if (isConfirm) {

			// 確認の場合は「戻る」を押せる様にする
			setBackButtonEnabled(true);
		}
	}

	private void setRankName(String rank) {
		// The message is lottery061 for several prizes and lottery060 for one, filled with rank
		// and storage name. The title is lottery064 in confirm mode, and otherwise lottery065 or
		// lottery066 by the same prize count.
		final boolean isSelectable = (m_PrizeList.length() > 1);
		boolean isConfirm = isConfirm();
		final String storage = (m_PrizeStorageData != null) ? m_PrizeStorageData.m_StorageName : ("テスト倉庫");
		String message = getString(isSelectable ? R.string.lottery061 : R.string.lottery060, rank, storage);
		TextView messageTextView = (TextView) findViewById(R.id.TextViewMessage);
		messageTextView.setText(message);

		int titleFormat = isConfirm ? (R.string.lottery064) : (isSelectable ? R.string.lottery065 : R.string.lottery066);
		TextView titleTextView = (TextView) findViewById(R.id.TextViewTitlePrize);
		titleTextView.setText(getString(titleFormat, rank));
	}

	/**
	 * Builds the display name, then opens the claim dialog. Nothing happens unless both storages
	 * were supplied.
	 */
	public void onPrizeSelected(final JSONObject jItem) {
		final int index = jItem.optInt("index");
		final String itemName = jItem.optString("itemName");
		final String iconUrl = jItem.optString("iconUrl");
		final int stackCount = jItem.optInt("stackCount");
		final int itemType = jItem.optInt("itemType");
		final int nowStackCount = jItem.optInt("nowStackCount");

		String name = "";
		// For itemType 2 the name shows the count after the claim. For example, stackCount 5 and
		// nowStackCount 20 display 25, and the storage name is left out of the dialog.
		if (itemType == 2) {
			name = getString(R.string.lottery135, Lottery.getPrizeName2(itemName, stackCount),
			        Util.convertToNumberFormat(stackCount + nowStackCount));
		} else {
			name = Lottery.getPrizeName(itemName, stackCount);
		}

		if (m_TicketStorageData != null && m_PrizeStorageData != null) {
			final String storageName = m_PrizeStorageData.m_StorageName;
			final String prizeName = name;
			final String storageNameForDialog = itemType == 2 ? null : storageName;
			// A dougu storage sends 0 for both id and index. For example, ticket storage 3/1 and
			// prize index 7 give "/fukubiki/sp/giftitem2/3/1/0/0/7".
			final int prizeStorageId = m_PrizeStorageData.isDougu() ? 0 : m_PrizeStorageData.m_StorageId;
			final int prizeStorageIndex = m_PrizeStorageData.isDougu() ? 0 : m_PrizeStorageData.m_StorageIndex;

			// 景品受取
			final String url = "/fukubiki/sp/giftitem2/" + m_TicketStorageData.m_StorageId + "/" + m_TicketStorageData.m_StorageIndex
			        + "/" + prizeStorageId + "/" + prizeStorageIndex + "/" + index;

			new GetPrizeDialog(this, iconUrl, m_RankName, name, storageNameForDialog, true, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					m_Api.getHttps(url, false, new ApiRequest.OnApiJsonResult() {
						@Override
						public boolean onResult(int result, org.json.JSONObject json) throws org.json.JSONException {
							switch (result) {
							// Status 0 means the claim succeeded, so the caller receives
							// RESULT_OK.
							case 0:
								setResult(Activity.RESULT_OK);
								finish();
								break;

							case 4013:
							case 7004:
								// These two statuses format the error text with storage name,
								// prize name and the needed-space text taken from
								// "storageDataValueList", in that order. Other statuses get no
								// handling here.
								String necessarySpaceText = Lottery.getNecessarySpaceText(SpLotteryGetPrizeActivity.this, json,
								        "storageDataValueList");
								String errorText = String.format(ErrorDialog.getText(SpLotteryGetPrizeActivity.this, result), storageName,
								        prizeName, necessarySpaceText);
								ErrorDialog.setText(errorText);
								break;
							}
							return true;
						}
					});
				}
			}).show();
		}
	}
}
