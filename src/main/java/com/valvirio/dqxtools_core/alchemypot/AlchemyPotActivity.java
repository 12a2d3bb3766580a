/*
 * Shows the state of a pot fetched from a server and lets the user take out finished work, open
 * the cancel or start screens, or boost a running job. onCreate and pull-to-refresh call
 * getServerData, which fills m_Pot and, depending on m_AlchemisingStatus, either builds
 * m_AlchemizingItem or first fetches the item list into m_ItemList. Every successful path ends in
 * createView, which picks the active, idle or done layout. A boost runs onClickBoost,
 * processBoost, then playMovie with m_MovieMode set, and the video's end or error leads to
 * showBoostResult, a second movie and showBadHealthDialog, which reloads the status.
 * m_SkippableSection marks the time a movie is on screen, so onPause can tear it down and onResume
 * can jump straight to the follow-up dialog.
 */
package com.valvirio.dqxtools_core.alchemypot;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.AlchemizingBoostSuccessDialog;
import com.valvirio.dqxtools_core.dialog.ErrorDialog;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;

import java.util.ArrayList;

import lib.Sys;
import lib.view.FlowerButtonWithGem;
import lib.view.ReceiptStorageView;
import lib.view.UrlImageView;

import main.ApiRequest;
import main.Data;
import main.Def;
import main.GlobalData;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlchemyPotActivity extends ActivityBase {

	/**
	 * Replaced with a new object on each successful status reply; all view builders and click
	 * handlers read it, so they assume getServerData has succeeded at least once.
	 */
	private AlchemyPotData m_Pot;

	/**
	 * Items that can be queued, filled by getAlchemizableData only when the pot is idle and
	 * m_Health is not 1; createIdleView numbers them from 1.
	 */
	ArrayList<AlchemizableItemData> m_ItemList;

	/**
	 * Built from m_Pot fields only for status 1 and 3; for status 2 it keeps whatever the previous
	 * reply left.
	 */
	AlchemizableItemData	m_AlchemizingItem;

	/**
	 * Result code of the latest status request; createView draws the pot only for 0 and shows the
	 * error text for 115.
	 */
	private int	 m_ResultCode = 0;
	
	/**
	 * True from playMovie until showBoostResult or showBadHealthDialog runs; onPause and onResume
	 * use it to cut a movie short and go straight to its follow-up dialog.
	 */
	private boolean	m_SkippableSection = false;

	private boolean m_VideoPrepared = false;

	/**
	 * Guards onCompletion so its follow-up runs once per movie; reset to false by playMovie just
	 * before start and by clearMovieContent.
	 */
	private boolean m_VideoCompletion = false;
	
	private boolean m_ButtonEnabled = true;
	
	/**
	 * Values for m_MovieMode, where 0 means no movie. The mode picks both the video resource and
	 * which dialog follows it.
	 */
	private final int MOVIE_MODE_BOOST = 1;
	private final int MOVIE_MODE_BAD_HEALTH = 2;

	/**
	 * Set just before each playMovie call and reset to 0 only by the OK button in
	 * showBadHealthDialog.
	 */
	private int m_MovieMode = 0;

	static {
		ActivityBasea.a();
	}

	/**
	 * Fills the layout for a pot that is working: status row 2, item name, count and remaining
	 * time, the cancel button (disabled when m_Health is 1) and, when m_Pot.m_BoostActivated, the
	 * gem header and a boost button that is enabled only if m_CanUseBoost. Needs m_AlchemizingItem
	 * set by getServerData.
	 */
	private void createActiveView() {
		findViewById(R.id.TextViewPotStatus1).setVisibility(View.GONE);
		findViewById(R.id.LinearLayoutPotStatus2).setVisibility(View.VISIBLE);
		findViewById(R.id.TextViewPotStatus3).setVisibility(View.GONE);

		TextView txtItemName = (TextView) findViewById(R.id.TextViewItemName2);
		txtItemName.setText(m_AlchemizingItem.m_Name);

		TextView txtItemNum = (TextView) findViewById(R.id.TextViewItemNum2);
		txtItemNum.setText(m_AlchemizingItem.m_Num + getString(R.string.unit_item));
		
		TextView txtRemainTime = (TextView) findViewById(R.id.TextViewRemainTime);
		txtRemainTime.setText(m_AlchemizingItem.m_LeftTime);
		// smaller text on standard displays
		if(Util.isStandardDisplay(getWindowManager())){
			txtItemName.setTextSize(13f);
			txtItemNum.setTextSize(13f);
			txtRemainTime.setTextSize(13f);
		}

		findViewById(R.id.TextViewCanNotCancel).setVisibility(View.VISIBLE);
		Button button = (Button) findViewById(R.id.ButtonCancel);
		button.setVisibility(View.VISIBLE);
		// The same health value 1 also hides the item list in createIdleView.
		if (m_Pot.m_Health == 1) {
			button.setEnabled(false);
		}
		else {
			button.setEnabled(true);
		}

		((LinearLayout) findViewById(R.id.LinearLayoutItemListRoot)).setVisibility(
				View.GONE);

		((TextView) findViewById(R.id.TextViewTitleOnProgress)).setText(
				getString(R.string.alchemy013));

		setAlchemizingItemTable();
		setStorageButton();

		// The boost footer replaces the take-out button here; createDoneView does the reverse.
		if (m_Pot.m_BoostActivated) {
			findViewById(R.id.HeaderGem).setVisibility(View.VISIBLE);
			setDispHeaderGem(true);
			updateHeader();

			findViewById(R.id.Footer).setVisibility(View.VISIBLE);
			findViewById(R.id.LinearLayoutBoostNote).setVisibility(View.VISIBLE);
			findViewById(R.id.ButtonBoost).setVisibility(View.VISIBLE);
			findViewById(R.id.ButtonTakeOut).setVisibility(View.GONE);

			TextView text = (TextView) findViewById(R.id.TextViewBoostNote);
			FlowerButtonWithGem btn = (FlowerButtonWithGem) findViewById(R.id.ButtonBoost);
			btn.setConsumeGemText(m_Pot.m_RequiredGem);

			if (m_Pot.m_CanUseBoost) {
				text.setText(getString(R.string.alchemy036));
				btn.setEnabled(true);
			}
			else {
				text.setText(getString(R.string.alchemy042));
				btn.setEnabled(false);
			}
		}
		else {
			findViewById(R.id.HeaderGem).setVisibility(View.GONE);
			setDispHeaderGem(false);

			findViewById(R.id.Footer).setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the layout for finished work that has not been taken out: only status row 3, the item
	 * table and the take-out button in the footer; cancel, boost and the gem header are hidden.
	 */
	private void createDoneView() {
		findViewById(R.id.HeaderGem).setVisibility(View.GONE);
		setDispHeaderGem(false);

		findViewById(R.id.TextViewPotStatus1).setVisibility(View.GONE);
		findViewById(R.id.LinearLayoutPotStatus2).setVisibility(View.GONE);
		findViewById(R.id.TextViewPotStatus3).setVisibility(View.VISIBLE);

		findViewById(R.id.TextViewCanNotCancel).setVisibility(View.GONE);
		findViewById(R.id.ButtonCancel).setVisibility(View.GONE);

		((LinearLayout) findViewById(R.id.LinearLayoutItemListRoot)).setVisibility(
				View.GONE);

		((TextView) findViewById(R.id.TextViewTitleOnProgress)).setText(
				String.format(getString(R.string.alchemy021),
						getString(R.string.alchemy020)));

		setAlchemizingItemTable();
		setStorageButton();

		findViewById(R.id.Footer).setVisibility(View.VISIBLE);
		findViewById(R.id.LinearLayoutBoostNote).setVisibility(View.GONE);
		findViewById(R.id.ButtonBoost).setVisibility(View.GONE);
		findViewById(R.id.ButtonTakeOut).setVisibility(View.VISIBLE);
	}

	/**
	 * Fills the layout for an idle pot. With m_Health other than 1 it clears and rebuilds the item
	 * rows from m_ItemList, numbering them from 1, then stripes them; with 1 it hides the list and
	 * shows the other notice instead. The current item panel is hidden and MainView loses its
	 * padding.
	 */
	private void createIdleView() {
		findViewById(R.id.HeaderGem).setVisibility(View.GONE);
		setDispHeaderGem(false);

		findViewById(R.id.LinearLayoutPotStatus2).setVisibility(View.GONE);
		findViewById(R.id.TextViewPotStatus3).setVisibility(View.GONE);

		findViewById(R.id.TextViewCanNotCancel).setVisibility(View.GONE);
		findViewById(R.id.ButtonCancel).setVisibility(View.GONE);

		TextView txtPotStatus1 = (TextView) findViewById(R.id.TextViewPotStatus1);
		txtPotStatus1.setVisibility(View.VISIBLE);

		if (m_Pot.m_Health == 1) {
			txtPotStatus1.setText(getString(R.string.alchemy002));
		}
		else {
			txtPotStatus1.setText(getString(R.string.alchemy047));
		}
		// smaller text on standard displays
		if(Util.isStandardDisplay(getWindowManager())){
			txtPotStatus1.setTextSize(13f);
		}
		

		((LinearLayout) findViewById(R.id.LinearLayoutItemListRoot)).setVisibility(
				View.VISIBLE);

		LinearLayout layListContent =
				(LinearLayout) findViewById(R.id.LinearLayoutItemList);

		TextView text1 = (TextView) findViewById(R.id.textView2);
		TextView text2 = (TextView) findViewById(R.id.TextViewCanNotAlchemize);

		if (m_Pot.m_Health != 1) {
			layListContent.setVisibility(View.VISIBLE);
			text1.setVisibility(View.VISIBLE);
			text2.setVisibility(View.GONE);

			// Cleared first so a refresh does not append a second copy of the rows.
			layListContent.removeAllViews();
			for (int i = 0; i < m_ItemList.size(); i++) {
				addAlchemizableItemTable(layListContent, m_ItemList.get(i),
						i + 1
						);
			}

			Util.setStripeBackground(layListContent, 0, true);
		}
		else {
			layListContent.setVisibility(View.GONE);
			text1.setVisibility(View.GONE);
			text2.setVisibility(View.VISIBLE);
		}

		((LinearLayout) findViewById(R.id.LinearLayoutItemInfoRoot)).setVisibility(
				View.GONE);

		((LinearLayout) findViewById(R.id.MainView)).setPadding(0, 0, 0, 0);
	}

	/**
	 * Shared final step of every status reply. First sets the main, footer and error views to
	 * ActivityBasea.C, then, only when m_ResultCode is 0, picks title color, tutorial and
	 * sub-layout from m_Pot and shows MainView; code 115 shows only the error text, and other
	 * codes leave the views as set above.
	 */
	private void createView() {
		int display = ActivityBasea.C;

		findViewById(R.id.MainView).setVisibility(display);
		findViewById(R.id.Footer).setVisibility(display);

		findViewById(R.id.TextViewError).setVisibility(display);

		if (m_ResultCode == 0) {
			TextView text = (TextView) findViewById(R.id.TextViewTitle);
			// The red title and the ALCHEMY_POT_FIRST tutorial both go with a working pot that has
			// boost activated; every other case gets green and the default tutorial.
			if (m_Pot.m_BoostActivated && m_Pot.m_AlchemisingStatus == 1) {
				text.setBackgroundDrawable(
						getResources().getDrawable(R.drawable.ttl_red_bg));
			}
			else {
				text.setBackgroundDrawable(
						getResources().getDrawable(R.drawable.ttl_green_bg));
			}

			if (m_Pot.m_BoostActivated && m_Pot.m_AlchemisingStatus == 1) {
				openTutorial(Def.HelpType.ALCHEMY_POT_FIRST);
			}
			else {
				openTutorial();
			}

			((UrlImageView) findViewById(R.id.UrlImagePot)).setUrlImage(
					m_Pot.m_ImageUrl);

			// Statuses outside 1 to 3 build no sub-layout but still get the health and speed text.
			switch(m_Pot.m_AlchemisingStatus) {
			case 1:		// 接続済み、調合中
				createActiveView();
				break;
			case 2:		// 接続済み、調合待ち行列
				createIdleView();
				break;
			case 3:		// 接続済み、仕上がっているが取り出していない
				createDoneView();
				break;
			}

			setPotHealthText();
			setPotSpeedText();

			findViewById(R.id.MainView).setVisibility(View.VISIBLE);
		}
		else if (m_ResultCode == 115) {
			findViewById(R.id.TextViewError).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Loads the list of items the pot can take and then draws the idle view; on a non-zero result
	 * nothing is drawn. Skips the request when m_Api is null.
	 */
	private void getAlchemizableData() {
		if (m_Api != null) {
			m_Api.getHttps("/recipe/renkingama/listforcreate", false, new ApiRequest.OnApiJsonResult() {
				@Override
				public boolean onResult(int resultCode, JSONObject jsObjData)
						throws JSONException {
					if (resultCode == 0) {
						JSONArray jsArrayList = jsObjData.getJSONArray("infoList");
						m_ItemList = new ArrayList<AlchemizableItemData>();

						for (int i=0; i<jsArrayList.length(); ++i) {
							JSONObject jsObj = jsArrayList.getJSONObject(i);

							AlchemizableItemData data = new AlchemizableItemData();
							data.setData(jsObj);

							// Total time is shown in whole hours once it reaches 60, truncating:
							// 150 gives 150 / 60 = 2 hours, while 45 gives 0 and falls back to 45
							// minutes.
							int aryTime = data.m_TotalTime / 60;
							if (aryTime != 0) {
								data.m_TotalTimeStr = 
										aryTime + getString(R.string.unit_hours);
							}
							else {
								data.m_TotalTimeStr = 
										data.m_TotalTime + getString(R.string.unit_minutes);
							}

							m_ItemList.add(data);
						}

						// Drawn only after the whole list is parsed, since createIdleView reads
						// m_ItemList.
						createView();
					}

					return true;
				}
			});
		}
	}

	/**
	 * Fetches the pot status and stores the result code. Status 1 and 3 copy the item fields from
	 * m_Pot into m_AlchemizingItem and draw; status 2 draws at once when m_Health is 1 and
	 * otherwise waits for getAlchemizableData; a failing code draws straight away so createView
	 * can show the error.
	 */
	private void getServerData() {
		m_Api.getHttps("/renkingama/status", false, new ApiRequest.OnApiJsonResult() {
			@Override
			public boolean onResult(int resultCode, JSONObject jsObjData) throws JSONException {
				m_ResultCode = resultCode;

				if (resultCode == 0) {
					m_Pot = new AlchemyPotData();
					m_Pot.setData(jsObjData);

					switch (m_Pot.m_AlchemisingStatus) {
					case 1:	// 接続済み、調合中
						m_AlchemizingItem = new AlchemizableItemData();
						m_AlchemizingItem.m_Name = m_Pot.m_ItemName;
						m_AlchemizingItem.m_ItemDetail = m_Pot.m_ItemDetail;
						m_AlchemizingItem.m_ImageUrl = m_Pot.m_ItemIconUrl;
						m_AlchemizingItem.m_Num = m_Pot.m_ItemCount;

						// Rounds the remaining time up to whole hours: 125 gives (125 + 59) / 60 =
						// 3 hours. Under one rounded hour it shows minutes instead, adding one: 45
						// gives leftHours 1, then 45 % 60 + 1 = 46 minutes.
						int leftHours = (m_Pot.m_RemainTime + 60 - 1) / 60;
						if (leftHours == 1) {
							int leftMin = (m_Pot.m_RemainTime % 60) + 1;
							m_AlchemizingItem.m_LeftTime = leftMin + getString(R.string.unit_minutes);
						}
						else {
							m_AlchemizingItem.m_LeftTime = leftHours + getString(R.string.unit_hours);
						}

						createView();
						break;
					case 2:	// 接続済み、調合待ち行列
						if (m_Pot.m_Health == 1) {
							createView();
						}
						else {
							getAlchemizableData();
						}
						break;
					case 3:	// 接続済み、仕上がっているが取り出していない
						m_AlchemizingItem = new AlchemizableItemData();
						m_AlchemizingItem.m_Name = m_Pot.m_ItemName;
						m_AlchemizingItem.m_ItemDetail = m_Pot.m_ItemDetail;
						m_AlchemizingItem.m_ImageUrl = m_Pot.m_ItemIconUrl;
						m_AlchemizingItem.m_Num = m_Pot.m_ItemCount;

						createView();
						break;
					}
				}
				else {
					createView();
				}

				return true;
			}
		});
	}

	/**
	 * Shows the current item's name, count and icon; used by both the active and done views.
	 */
	private void setAlchemizingItemTable() {
		((LinearLayout) findViewById(R.id.LinearLayoutItemInfoRoot)).setVisibility(
				View.VISIBLE);

		((TextView) findViewById(R.id.TextViewItemName)).setText(
				String.format(getString(R.string.alchemy017),
						m_AlchemizingItem.m_Name));

		((TextView) findViewById(R.id.TextViewItemNum)).setText(
				String.format(getString(R.string.alchemy019),
						m_AlchemizingItem.m_Num));

		((UrlImageView) findViewById(R.id.UrlImageItemIcon)).setUrlImage(
				m_AlchemizingItem.m_ImageUrl);
	}

	/**
	 * Health values 0, 1 and 2 each get their own text and color; any other value leaves the view
	 * unchanged.
	 */
	private void setPotHealthText() {
		TextView txtPotHealth = (TextView) findViewById(R.id.TextViewPotHealth);
		switch(m_Pot.m_Health) {
		case 0:
			txtPotHealth.setText(getString(R.string.alchemy006));
			Util.setFontColor(txtPotHealth, Util.FontColor.BLACK);
			break;
		case 1:
			txtPotHealth.setText(getString(R.string.alchemy007));
			Util.setFontColor(txtPotHealth, Util.FontColor.ORANGE);
			break;
		case 2:
			txtPotHealth.setText(getString(R.string.alchemy005));
			Util.setLimitFontColor(txtPotHealth);
			break;
		}
	}

	private void setPotSpeedText() {
		TextView txtPotSpeed = (TextView) findViewById(R.id.TextViewPotSpeed);
		txtPotSpeed.setText(m_Pot.m_SpeedText);

		// The color is chosen by matching the server's speed text against localized strings, so a
		// text that matches none keeps the previous color.
		if (m_Pot.m_SpeedText.equals(getString(R.string.alchemy008))) {
			Util.setLimitFontColor(txtPotSpeed);
		}
		else if (m_Pot.m_SpeedText.equals(getString(R.string.alchemy006))) {
			Util.setFontColor(txtPotSpeed, Util.FontColor.BLACK);
		}
		else if (m_Pot.m_SpeedText.equals(getString(R.string.alchemy009))) {
			Util.setFontColor(txtPotSpeed, Util.FontColor.ORANGE);
		}
	}

	/**
	 * Shows the last saved receive storage, defaulting to the tool bag when its type is 0, then
	 * asks Util.updateStorage to check it and replaces it with whatever the callback returns.
	 * Every setStorage call also saves the choice.
	 */
	private void setStorageButton() {
		Data.StorageData storageData = Sys.loadNoPostStorageDataPrv(
				Def.SaveStorageType.RECEIVE_ALCHEMY_POT);
		if (storageData.m_Type == 0) {
			storageData.setToolBag();
		}

		setStorage(storageData);
		
		Util.updateStorage(m_Api,
				getReceiptStorage(),
				new Util.OnFoundResultListener() {
			@Override
			public void onFoundResult(Data.StorageData storage) {
				setStorage(storage);
			}
		});

	}

	/**
	 * Records the flag and forwards it to setSlideMenuEnabled, which here only stores it in
	 * m_bSlideMenuEnabled.
	 */
	private void setViewControlEnabled(boolean enabled) {
		m_ButtonEnabled = enabled;
		
		setSlideMenuEnabled(enabled);
	}

	/**
	 * Runs after the boost movie ends or fails. Clears the movie and the skippable flag, then
	 * shows the success dialog; its click shows a message with item, count and storage name, and
	 * the OK there starts the second movie in MOVIE_MODE_BAD_HEALTH.
	 */
	private void showBoostResult() {
		clearMovieContent();
		m_SkippableSection = false;

		new AlchemizingBoostSuccessDialog(
				this,
				m_Pot.m_ItemIconUrl,
				m_Pot.m_ItemName,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Read at click time, so the message names the storage shown at that
						// moment.
						final Data.StorageData storageData = getReceiptStorage();
						
						String strMessage;
						strMessage = getString(R.string.alchemy046,
								m_Pot.m_ItemName,
								m_Pot.m_ItemCount,
								storageData.m_StorageName);
						
						RoxanneDialog.Builder builder = 
								new RoxanneDialog.Builder(AlchemyPotActivity.this)
						.setMessage(strMessage)
						.setPositiveButton(R.string.dialog_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										m_MovieMode = MOVIE_MODE_BAD_HEALTH;
										playMovie();
									}
								});
						
						builder.show();
					}
				})
				.show();
	}

	/**
	 * Inflates one row for an item and tags it with itemData, so onClickSelect can read the item
	 * back from the clicked view. cnt is the 1-based position shown in the row and stored in
	 * m_Position. The time text follows the same color rule as setPotSpeedText.
	 */
	protected void addAlchemizableItemTable(
			LinearLayout root,
			AlchemizableItemData itemData,
			int cnt) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(
						R.layout.table_alchemizable_item, null);

		itemData.m_Position = cnt;
		layout.setTag(itemData);

		((TextView) layout.findViewById(R.id.TextViewIndex)).setText("" + cnt);
		((TextView) layout.findViewById(R.id.TextViewName)).setText(itemData.m_Name);
		((TextView) layout.findViewById(R.id.TextViewStack)).setText(
				String.format(getString(R.string.alchemy019),
						itemData.m_Num));

		TextView timeText = (TextView) layout.findViewById(R.id.TextViewTime);
		timeText.setText(
				String.format(getString(R.string.alchemy034),
						itemData.m_TotalTimeStr));
		if (m_Pot.m_SpeedText.equals(getString(R.string.alchemy008))) {
			Util.setLimitFontColor(timeText);
		}
		else if (m_Pot.m_SpeedText.equals(getString(R.string.alchemy006))) {
			Util.setFontColor(timeText, Util.FontColor.BLACK);
		}
		else if (m_Pot.m_SpeedText.equals(getString(R.string.alchemy009))) {
			Util.setFontColor(timeText, Util.FontColor.ORANGE);
		}

		Util.setItemImage(layout, itemData.m_ImageUrl);

		root.addView(layout);
	}

	/**
	 * Removes the video from ContentsView, hides the movie overlay and resets the video flags and
	 * controls. It leaves m_SkippableSection as it is; the two follow-up methods clear it
	 * themselves.
	 */
	public void clearMovieContent() {
		LinearLayout layoutContents =
				(LinearLayout) findViewById(R.id.ContentsView);
		layoutContents.removeAllViews();

		FrameLayout movieLayout = (FrameLayout) findViewById(R.id.BoostMovie);
		movieLayout.setVisibility(View.GONE);

		m_VideoPrepared = false;
		m_VideoCompletion = false;
		m_ButtonEnabled = true;
		
		setViewControlEnabled(true);
	}

	/**
	 * Returns the storage chosen in the ReceiptStorageView, or null when the layout has no such
	 * view.
	 */
	protected Data.StorageData getReceiptStorage() {
		ReceiptStorageView view =
				(ReceiptStorageView) findViewById(R.id.ReceiptStorageView);
		if (view != null) {
			return view.getStorage();
		}
		else {
			return null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled results are ignored, so the extras are read only for RESULT_OK.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			switch (requestCode) {
			// The storage picker's result carries a serialized "storage" extra. Other
			// codes are ignored here.
			case ReceiptStorageView.REQUEST_CODE_STORAGE:
				setStorage((Data.StorageData) bundle.getSerializable("storage"));
				break;
			}
		}
	}

	/**
	 * Asks for confirmation showing the item, count, the "rBoost" consume rate and the gem cost;
	 * only the positive button starts processBoost. Nothing happens when setClicked(true) returns
	 * true.
	 */
	public void onClickBoost(View view) {
		if (setClicked(true)) return;

		new RoxanneDialog.Builder(this)
		.setEmotion(RoxanneDialog.Emotion.GUIDE)
		.setMessage(
				String.format(
						getString(R.string.alchemy038),
						m_AlchemizingItem.m_Name,
						m_AlchemizingItem.m_Num,
						GlobalData.inst().getConsumeRate("rBoost"),
						m_Pot.m_RequiredGem)
				)
		.setPositiveButton(R.string.alchemy037,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				processBoost();
			}
		})
		.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		})
		.show();
	}

	/**
	 * Opens the cancel screen with m_Pot as the "PotData" extra, using request code 0, which
	 * onActivityResult does not handle.
	 */
	public void onClickCancel(View view) {
		if (setClicked(true)) return;

		Intent intent = new Intent(this, AlchemyPotCancelActivity.class);
		intent.putExtra("PotData", m_Pot);
		startActivityForResult(intent, 0);
	}

	/**
	 * Acts only for a working pot with boost activated; otherwise the tap does nothing.
	 */
	public void onClickHelp(View view) {
		if (m_Pot.m_BoostActivated && m_Pot.m_AlchemisingStatus == 1) {
			startActivityForResult(
					new Intent(this, AlchemyPotBoostHelpActivity.class),
					0);
		}
	}

	/**
	 * Works only on a view tagged by addAlchemizableItemTable, since the tag is cast to
	 * AlchemizableItemData and passed on as "ItemData" together with the pot's health.
	 */
	public void onClickSelect(View view) {
		if (setClicked(true)) return;

		Intent intent = new Intent(this, AlchemyPotDetailActivity.class);

		AlchemizableItemData itemData = (AlchemizableItemData) view.getTag();
		intent.putExtra("PotHealth", m_Pot.m_Health);
		intent.putExtra("ItemData", itemData);

		startActivityForResult(intent, 0);
	}

	/**
	 * Confirms taking out the finished item; the positive button runs processTakeOut.
	 */
	public void onClickTakeOut(View view) {
		if (setClicked(true)) return;

		new RoxanneDialog.Builder(this)
		.setEmotion(RoxanneDialog.Emotion.GUIDE)
		.setMessage(
				String.format(
						getString(R.string.alchemy024),
						m_AlchemizingItem.m_Name,
						m_AlchemizingItem.m_Num)
				)
		.setPositiveButton(R.string.alchemy023,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				processTakeOut();
			}
		})
		.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		})
		.show();
	}

	/**
	 * The layout is built only when RebootCheck returns false. MainView stays hidden until
	 * createView shows it after the status reply arrives.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (RebootCheck()) {
			return;
		}

		setSlideMenuEnabled(true);
		setBackEnabled(true);

		setContentView(R.layout.activity_alchemy_pot);

		findViewById(R.id.MainView).setVisibility(View.GONE);

		getServerData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Tearing the movie down here means paused playback is not resumed; onResume instead jumps to
	 * the dialog that would follow it.
	 */
	@Override
	protected void onPause() {
		if (m_SkippableSection) {
			clearMovieContent();
		}

		super.onPause();
	}

	/**
	 * Reloads the status after the base refresh; the dismiss listeners in processBoost and
	 * processTakeOut also land here.
	 */
	@Override
	protected void onPullToRefresh() {
		super.onPullToRefresh();
		
		getServerData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		if (isRebootCheck()) return;

		// m_SkippableSection is still true after onPause, because clearMovieContent does not reset
		// it, so the follow-up dialog for the current mode is shown.
		if (m_SkippableSection) {
			if (m_MovieMode == MOVIE_MODE_BOOST) {
				showBoostResult();
			}
			else if (m_MovieMode == MOVIE_MODE_BAD_HEALTH){
				showBadHealthDialog();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (isRebootCheck()) return;
	}

	/**
	 * Plays the movie for m_MovieMode over a dimmed overlay while back, slide menu and controls
	 * are off. When it completes or fails, the matching follow-up method runs; the completion path
	 * also removes the view and releases the player.
	 */
	public void playMovie() {
		setBackButtonEnabled(false);
		setViewControlEnabled(false);

		m_SkippableSection = true;

		FrameLayout viewMovie =
			(FrameLayout) findViewById(R.id.BoostMovie);
		viewMovie.setBackgroundColor(0x80000000);
		viewMovie.setVisibility(View.VISIBLE);

		// Returning true consumes every touch on the overlay, so views beneath it get none while
		// the movie plays.
		viewMovie.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		});

		FrameLayout touchLayout = (FrameLayout) findViewById(R.id.TouchView);

		final VideoView video = new VideoView(this);

		Display defaultDisplay =
				((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int w = defaultDisplay.getWidth();
		int h = defaultDisplay.getHeight();
		// The square side is the shorter screen edge, capped at 512, minus 20 on each side: a 1080
		// x 1920 screen gives 512 - 40 = 472, a 480 x 800 one gives 480 - 40 = 440.
		int buttonSize = Math.min(Math.min(w, h), 512);

		// leave a margin on both sides
		int videoSize = buttonSize - 20 - 20;

		final LinearLayout contents =
				(LinearLayout) findViewById(R.id.ContentsView);

		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				m_VideoPrepared = true;
			}
		});

		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(final MediaPlayer player) {
				if (m_VideoCompletion == true) return;
				m_VideoCompletion = true;

				// The cleanup is posted rather than run inside the media callback, and the player
				// is released only after the view is removed.
				Handler handler = new Handler();
				handler.post(new Runnable() {
					@Override
					public void run() {
						contents.removeView(video);
						if (player != null) {
							player.release();
						}

						if (m_MovieMode == MOVIE_MODE_BOOST) {
							showBoostResult();
						}
						else if (m_MovieMode == MOVIE_MODE_BAD_HEALTH){
							showBadHealthDialog();
						}
					}
				});
			}
		});

		video.setOnErrorListener(
				new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						// Dropping the listener keeps a second error from running the follow-up
						// again; returning true marks the error handled, so the completion
						// listener is not called as well.
						mp.setOnErrorListener(null);

						if (m_MovieMode == MOVIE_MODE_BOOST) {
							showBoostResult();
						}
						else if (m_MovieMode == MOVIE_MODE_BAD_HEALTH){
							showBadHealthDialog();
						}

						return true;
					}
				});

		// Any mode other than MOVIE_MODE_BOOST uses the second video.
		int movieRawId = 0;
		if (m_MovieMode == MOVIE_MODE_BOOST) {
			movieRawId = R.raw.mcst_boost;
		}
		else {
			movieRawId = R.raw.mcst_can_create_norm;
		}
		video.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + movieRawId));

		contents.addView(video);

		// The view is added at height 1 and only gets its square size after start(); the layout
		// params may be null, hence the checks.
		if (video.getLayoutParams() != null) {
			video.getLayoutParams().height = 1;
		}

		video.setVisibility(View.VISIBLE);

		m_VideoCompletion = false;
		video.start();

		if (video.getLayoutParams() != null) {
			video.getLayoutParams().width = videoSize;
			video.getLayoutParams().height = videoSize;
		}
	}

	/**
	 * Posts the boost with the receive storage, the pot's previous exec time and the gem cost. On
	 * 0 it stores the purchase data, refreshes the header and plays the boost movie; 7004 sets a
	 * storage message for ErrorDialog; 11001 refreshes the header and shows the gem shortage
	 * dialog; the listed 7400x codes make the error dialog refresh the status when dismissed.
	 */
	public void processBoost() {
		final Data.StorageData storageData = getReceiptStorage();

		m_Api.postHttps("/renkingama/boost", false, new ApiRequest.OnApiJsonResult() {
			@Override
			public boolean onResult(int resultCode, JSONObject jsObjData) throws JSONException {
				if (resultCode == 0) {
					GlobalData.inst().setPurchaseJson(jsObjData);
					updateHeader();

					// The mode is set before playMovie because it picks the video resource and the
					// follow-up.
					m_MovieMode = MOVIE_MODE_BOOST;
					playMovie();
				}
				else if (resultCode == 7004) {
					String strInt = String.format(
							getString(R.string.alchemy050),
							storageData.m_StorageName,
							storageData.m_StorageName);

					ErrorDialog.setRoxanneText(true, false, strInt);
				}
				else if (resultCode == 11001) {
					GlobalData.inst().setPurchaseJson(jsObjData);
					updateHeader();

					String strInt = String.format(
							ErrorDialog.getText(AlchemyPotActivity.this, resultCode),
							m_Pot.m_RequiredGem);

					RoxanneDialog.showShortageGem(AlchemyPotActivity.this, strInt);
					// This branch alone returns false; every other path returns true.
					return false;
				}
				else if (resultCode == 74001
						|| resultCode == 74002
						|| resultCode == 74004
						|| resultCode == 74005
						|| resultCode == 74006
						|| resultCode == 74007) {
					DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							onPullToRefresh();
						}
					};

					ErrorDialog.setListener(listener);
				}

				return true;
			}
		},
		"sendStorageId=" + storageData.m_StorageId,
		"sendStorageIndex=" + storageData.m_StorageIndex,
		"prevExecTime=" + m_Pot.m_PrevExcecTime,
		"gem=" + m_Pot.m_RequiredGem);
	}

	/**
	 * Takes out the finished item into the chosen storage, encoding storage id, index and
	 * m_PrevExcecTime in the path. Success shows a message and reloads the status on OK; 7004 sets
	 * a message naming storage and item; the listed 7400x codes refresh on dismiss.
	 */
	public void processTakeOut() {
		final Data.StorageData storageData = getReceiptStorage();

		m_Api.getHttps(
				"/renkingama/getitem/" + storageData.m_StorageId + "/" + storageData.m_StorageIndex
				+ "/" + m_Pot.m_PrevExcecTime,
				false,
				new ApiRequest.OnApiJsonResult() {
					@Override
					public boolean onResult(int resultCode, JSONObject jsObjData)
							throws JSONException {
						if (resultCode == 0) {
							new RoxanneDialog.Builder(AlchemyPotActivity.this)
							.setEmotion(RoxanneDialog.Emotion.GUIDE)
							.setMessage(
									String.format(
											getString(R.string.alchemy025),
											m_AlchemizingItem.m_Name,
											m_AlchemizingItem.m_Num,
											getReceiptStorage().m_StorageName)
									)
							.setPositiveButton(R.string.dialog_ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											getServerData();
										}
									}
									)
									.show();
						}
						else if (resultCode == 7004) {
							String strInt = String.format(
									ErrorDialog.getText(AlchemyPotActivity.this, resultCode),
									getReceiptStorage().m_StorageName,
									m_AlchemizingItem.m_Name,
									m_AlchemizingItem.m_Num);

							ErrorDialog.setRoxanneText(true, false, strInt);
						}
						else if (resultCode == 74005
								|| resultCode == 74001
								|| resultCode == 74003
								|| resultCode == 74004)
						{
							DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									onPullToRefresh();
								}
							};
							
							ErrorDialog.setListener(listener);
						}

						return true;
					}
				});
	}

	/**
	 * Only stores the flag; nothing else is done here.
	 */
	@Override
	public void setSlideMenuEnabled(boolean mBSlideMenuEnabled) {
		m_bSlideMenuEnabled = mBSlideMenuEnabled;
	}

	/**
	 * Shows the storage and saves it under RECEIVE_ALCHEMY_POT, so setStorageButton picks it up
	 * next time.
	 */
	protected void setStorage(Data.StorageData storage) {
		((ReceiptStorageView) findViewById(R.id.ReceiptStorageView)).setStorage(storage);
		Sys.saveStorageDataPrv(storage, Def.SaveStorageType.RECEIVE_ALCHEMY_POT);
	}

	/**
	 * Last step of the boost flow: clears the movie and the skippable flag, then on OK resets
	 * m_MovieMode, re-enables back and reloads the status.
	 */
	public void showBadHealthDialog() {
		clearMovieContent();

		m_SkippableSection = false;

		String strMessage = getString(R.string.alchemy049);

		RoxanneDialog.Builder builder = 
				new RoxanneDialog.Builder(AlchemyPotActivity.this)
		.setMessage(strMessage)
		.setPositiveButton(R.string.dialog_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cleanup
						m_MovieMode = 0;

						setBackButtonEnabled(true);
						
						getServerData();
					}
				});

		builder.show();
	}
}
