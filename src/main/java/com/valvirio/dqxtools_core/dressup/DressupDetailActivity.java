/*
 * Shows one outfit at a time from a list of character outfits passed in by the launching screen,
 * with back and next paging by index. For the selected entry it fills the character view, an
 * equipment table and a dye-colour table, then asks the server how many of each dye item the user
 * holds and redraws the colour table when the reply arrives. Dialogs let the user open a shop
 * page, go to the bazaar for an item, or send a "nice" or "super nice" for the character. Click
 * handlers go ahead only when setClicked(true) returns false.
 */
package com.valvirio.dqxtools_core.dressup;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.ErrorDialog;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;
import com.valvirio.dqxtools_core.menu.MenuActivity;

import java.util.ArrayList;

import main.ApiRequest;
import main.Data;
import main.GlobalData;
import main.SysData;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DressupDetailActivity extends ActivityBase {

	/** バザー画面のリクエストコード */
	private static final int REQUEST_CODE_BAZAAR = 1;
	/**
	 * Request code passed with the 3D view launch; onActivityResult takes no action for it.
	 */
	private static final int REQUEST_CODE_3D = 2;

	/**
	 * Outfit list read from the intent extras in onCreate; every paging and button handler indexes
	 * it with m_Select.
	 */
	private ArrayList<Data.DressupData> m_DressupDataList = null;
	/**
	 * Zero-based index of the shown entry, kept between 0 and m_CharNum - 1 by the back and next
	 * handlers.
	 */
	private int m_Select = 0;
	/**
	 * Cached size of m_DressupDataList, set once in onCreate, used for the page label and the
	 * upper clamp in onClickNext.
	 */
	private int m_CharNum = 0;

	static {
		ActivityBasea.a();
	}

	/**
	 * Linear search of SysData.m_EquipOrderList; the first entry whose m_Part equals key gives the
	 * display name, and an unmatched key gives an empty label.
	 */
	private String getCategory(String key){
		String s = "";
		for (SysData.EquipOrder eo : SysData.m_EquipOrderList) {
			if (eo.m_Part.equals(key)) {
				s = eo.m_Name;
				break;
			}
		}
		return s;
	}

	/**
	 * Color.parseColor throws IllegalArgumentException on a string it cannot parse, so callers
	 * pass only non-null codes.
	 */
	private int getColor(String colorcode) {
		return Color.parseColor(colorcode);
	}

	private void gotoBazaar(String name, String itemNo) {
		// Final copy so the anonymous click listener can capture the item number.
		final String baginItemno = itemNo;
		String dialogMessage = getString(R.string.dress100, name);
		new RoxanneDialog.Builder(this).setMessage(dialogMessage)
				.setPositiveButton(R.string.dress101, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Util.startBazaarBuyActivityAndReturnMode(DressupDetailActivity.this, baginItemno,
								1, 1);
					}
				}).setNegativeButton(R.string.dialog_cancel, null).show();
	}

	private void setColorHeader(LinearLayout areaLayout) {
		LayoutInflater inflater = this.getLayoutInflater();
		View colorLayout = inflater.inflate(R.layout.table_dressup_color_header, null);
		areaLayout.addView(colorLayout);
	}

	/**
	 * カラーの情報をセットする
	 */
	private void setColorInfo(LinearLayout areaLayout, Data.DressupColor colorData) {

		LayoutInflater inflater = this.getLayoutInflater();
		View colorLayout = inflater.inflate(R.layout.table_dressup_color, null);

		TextView content = (TextView) colorLayout.findViewById(R.id.TextViewColorName);
		content.setText(colorData.m_Name);
		content = (TextView) colorLayout.findViewById(R.id.TextViewName);
		content.setText(colorData.m_ItemName);
		content = (TextView) colorLayout.findViewById(R.id.TextViewNeedNum);
		content.setText(Util.convertToNumberFormat(colorData.m_ItemNeed) + getString(R.string.unit_item));
		content = (TextView) colorLayout.findViewById(R.id.TextViewHaveNume);
		content.setText(Util.convertToNumberFormat(colorData.getTotalNum()) + getString(R.string.unit_item));

		// カラー
		if (colorData.m_RgbLight != null)
			colorLayout.findViewById(R.id.FrameLayoutColorL).setBackgroundColor(getColor(colorData.m_RgbLight));
		else
			colorLayout.findViewById(R.id.FrameLayoutColorL).setVisibility(View.INVISIBLE);

		// バザー
		View imageView = colorLayout.findViewById(R.id.ImageViewBazaar);
		// The colour data is stored on the button so onClickSearchColor can read its item number
		// back from the view tag.
		imageView.setTag(colorData);

		// ストレージ
		LinearLayout storageLayout = (LinearLayout) colorLayout.findViewById(R.id.LinearLayoutColor);
		LayoutInflater inflater2 = LayoutInflater.from(this);
		// Draws a separator line before each storage entry and adds one closing line after the
		// loop, so two entries give line, entry, line, entry, line.
		for (Data.DressupColor.StorageData data : colorData.m_StorageList) {
			storageLayout.addView(inflater2.inflate(R.layout.table_dressup_detail_storage_line, null));
			View v = inflater2.inflate(R.layout.table_dressup_detail_storage, null);
			TextView text = (TextView) v.findViewById(R.id.TextViewName);
			text.setText(data.m_Name);
			text = (TextView) v.findViewById(R.id.TextViewNum);
			text.setText(Util.convertToNumberFormat(data.m_Num) + getString(R.string.unit_item));

			storageLayout.addView(v);
		}
		// Adds the closing separator only when at least one entry was drawn, so an empty storage
		// list adds nothing.
		if (colorData.m_StorageList.size() > 0)
			storageLayout.addView(inflater2.inflate(R.layout.table_dressup_detail_storage_line, null));

		areaLayout.addView(colorLayout);

	}

	/**
	 * Draws the page synchronously, then starts the storage request, whose reply redraws only the
	 * colour section.
	 */
	private void setDetail() {

		// ビューにセットして、所持しているアイテムの情報を補完する。
		setView(m_Select);

		// Guard needed because setHaveFlower calls get(m_Select) and would throw on an empty list;
		// setView has already shown the no-data dialog in that case.
		if (m_DressupDataList.size() != 0)
			setHaveFlower(m_Select);

	}

	private void setEquipmentInfo(TableLayout areaLayout, Data.DressupEquipment equipmentData) {
		int hiddenVisibility = ActivityBasea.C;

		LayoutInflater inflater = this.getLayoutInflater();
		View equipmentLayout = inflater.inflate(R.layout.table_dressup_equipment, null);

		String category = getCategory(equipmentData.m_Category);
		TextView categoryView = (TextView) equipmentLayout.findViewById(R.id.TextViewCategory);
		categoryView.setText(category);
		TextView nameView = (TextView) equipmentLayout.findViewById(R.id.TextViewName);
		nameView.setText(equipmentData.m_Name);

		ImageView img = (ImageView) equipmentLayout.findViewById(R.id.ImageViewBazaar);
		// The equipment row stores its data as the button tag for onClickSearch. A shop URL takes
		// priority and swaps the icon. Without one, a non-bazaar item hides the button with
		// INVISIBLE, which keeps its space in the row.
		if (img != null) {
			img.setTag(equipmentData);
			if (equipmentData.m_DqxShopUrl != null) {
				img.setImageResource(R.drawable.btn_dqx_shop);
			} else if (!equipmentData.m_IsBazaar) {
				img.setVisibility(View.INVISIBLE);
			}
		}

		// A null part name hides the whole first colour block. Inside the block, a null RGB hides
		// only the swatch and a null colour name shows "--".
		if (equipmentData.m_Color1.m_PartName != null) {
			TextView content = (TextView) equipmentLayout.findViewById(R.id.TextViewC1PartName);
			content.setText(equipmentData.m_Color1.m_PartName);
			if (equipmentData.m_Color1.m_RgbLight != null)
				equipmentLayout.findViewById(R.id.FrameLayoutColorL1).setBackgroundColor(
						getColor(equipmentData.m_Color1.m_RgbLight));
			else
				equipmentLayout.findViewById(R.id.FrameLayoutColorL1).setVisibility(View.INVISIBLE);
			if (equipmentData.m_Color1.m_Name != null)
				((TextView) equipmentLayout.findViewById(R.id.TextViewC1Name)).setText(equipmentData.m_Color1.m_Name);
			else
				((TextView) equipmentLayout.findViewById(R.id.TextViewC1Name)).setText("--");
		} else {
			equipmentLayout.findViewById(R.id.LinearLayoutColor1).setVisibility(hiddenVisibility);
		}

		// Same rules as the first colour block, applied to the second colour.
		if (equipmentData.m_Color2.m_PartName != null) {
			TextView content = (TextView) equipmentLayout.findViewById(R.id.TextViewC2PartName);
			content.setText(equipmentData.m_Color2.m_PartName);
			if (equipmentData.m_Color2.m_RgbLight != null)
				equipmentLayout.findViewById(R.id.FrameLayoutColorL2).setBackgroundColor(
						getColor(equipmentData.m_Color2.m_RgbLight));
			else
				equipmentLayout.findViewById(R.id.FrameLayoutColorL2).setVisibility(View.INVISIBLE);
			if (equipmentData.m_Color2.m_Name != null)
				((TextView) equipmentLayout.findViewById(R.id.TextViewC2Name)).setText(equipmentData.m_Color2.m_Name);
			else
				((TextView) equipmentLayout.findViewById(R.id.TextViewC2Name)).setText("--");
		} else {
			equipmentLayout.findViewById(R.id.LinearLayoutColor2).setVisibility(hiddenVisibility);
		}

		areaLayout.addView(equipmentLayout);
	}

	private void setPage(int pageNo) {
		// Converts the zero-based index to a 1-based label, e.g. index 2 of 5 entries shows "3/5".
		String s = (pageNo + 1) + "/" + m_CharNum;
		TextView pageTextView = (TextView) findViewById(R.id.TextViewGuidePage);
		pageTextView.setText(s);
	}

	private void setView(int Select) {
		int hiddenVisibility = ActivityBasea.C;
		if (m_DressupDataList.size() != 0) {
			Data.DressupData data = m_DressupDataList.get(Select);
			LayoutInflater inflater = LayoutInflater.from(this);
			LinearLayout charaLayout = (LinearLayout) findViewById(R.id.LayoutCharaView);
			Dressup.setCharaView(charaLayout, inflater, data);
			// いいねButton
			if (data.m_IsEntry) {
				findViewById(R.id.ButtonNice).setVisibility(View.VISIBLE);
				findViewById(R.id.ButtonSuperNice).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.ButtonNice).setVisibility(hiddenVisibility);
				findViewById(R.id.ButtonSuperNice).setVisibility(hiddenVisibility);
			}

			setViewEquipmentInfo(data);
			setViewColorInfo(data);
			setPage(m_Select);
		} else {
			// データ数が0の場合は、メニューに返す
			String dialogMessage = getString(R.string.no_data);
			// With no entries there is nothing to page through, so OK returns to the menu with
			// FLAG_ACTIVITY_CLEAR_TOP.
			new RoxanneDialog.Builder(this).setMessage(dialogMessage).setEmotion(RoxanneDialog.Emotion.SAD)
					.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(DressupDetailActivity.this, MenuActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivityForResult(intent, 0);
						}
					}).show();
		}
	}

	private void setViewColorInfo(Data.DressupData data) {
		int hiddenVisibility = ActivityBasea.C;
		LinearLayout areaLayout = (LinearLayout) findViewById(R.id.LinearLayoutColor);
		// Clears the previous entry's rows first so paging does not append to them; stripes are
		// applied only after every row is added.
		areaLayout.removeAllViews();
		if (data.m_ColorList.size() > 0) {
			setColorHeader(areaLayout);
			for (Data.DressupColor colorData : data.m_ColorList) {
				setColorInfo(areaLayout, colorData);
			}
			// 偶数行をストライプにする
			Util.setStripeBackground(areaLayout);
			findViewById(R.id.TextViewColorTitle).setVisibility(View.VISIBLE);
			areaLayout.setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.TextViewColorTitle).setVisibility(hiddenVisibility);
			areaLayout.setVisibility(hiddenVisibility);
		}
	}

	private void setViewEquipmentInfo(Data.DressupData data) {
		int hiddenVisibility = ActivityBasea.C;
		TableLayout areaLayout = (TableLayout) findViewById(R.id.TableLayoutEquipment);
		// Rebuilt from scratch on each call for the same reason as the colour section; with no
		// equipment, the title and table are hidden together.
		areaLayout.removeAllViews();
		if (data.m_EquipmentList.size() > 0) {
			for (Data.DressupEquipment dressupData : data.m_EquipmentList) {
				setEquipmentInfo(areaLayout, dressupData);
			}

			// 偶数行をストライプにする
			Util.setStripeBackground(areaLayout);

			findViewById(R.id.TextViewEquipmentTitle).setVisibility(View.VISIBLE);
			areaLayout.setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.TextViewEquipmentTitle).setVisibility(hiddenVisibility);
			areaLayout.setVisibility(hiddenVisibility);
		}
	}

	/**
	 * いいね！登録を行う
	 *
	 * @param dressupData
	 *            対象キャラクターデータ
	 */
	protected void doNice(final Data.DressupData dressupData) {

		// The character's m_WebPcNo is formatted into the request path. Success shows a
		// confirmation naming the character.
		String path = String.format("/osyare/nice/%s/", dressupData.m_WebPcNo);
		m_Api.getHttps(path, false, new ApiRequest.OnApiJsonResult() {
			@Override
			public boolean onResult(int return_code, JSONObject jsonobject) throws JSONException {
				if (return_code == 0) {
					// 成功
					new RoxanneDialog.Builder(DressupDetailActivity.this)
							.setMessage(getString(R.string.dress117, dressupData.m_PcName))
							.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
				} else if (return_code == 30004) {
					// エラーメッセージにキャラクター名を埋め込む
					ErrorDialog.setText(String.format(ErrorDialog.getText(DressupDetailActivity.this, return_code),
							dressupData.m_PcName));
				}
				return true;
			}
		});
	}

	/**
	 * すごいいいね！登録を行う
	 *
	 * @param dressupData
	 *            対象キャラクターデータ
	 */
	protected void doSuperNice(final Data.DressupData dressupData) {

		// Same flow as doNice against the super-nice path, but with no special handling for any
		// error code.
		String path = String.format("/osyare/supernice/%s/", dressupData.m_WebPcNo);
		m_Api.getHttps(path, false, new ApiRequest.OnApiJsonResult() {
			@Override
			public boolean onResult(int return_code, JSONObject jsonobject) throws JSONException {
				if (return_code == 0) {
					// 成功
					new RoxanneDialog.Builder(DressupDetailActivity.this)
							.setMessage(getString(R.string.dress120, dressupData.m_PcName))
							.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
				}
				return true;
			}
		});
	}

	/**
	 * キャラクターデータを取得する
	 *
	 * @param Select
	 *            選択キャラクター
	 */
	protected void getCharData(int Select) {
		// A clamped move that lands on the same index, such as back on the first entry, only
		// releases the click lock and skips redrawing.
		if (m_Select != Select) {
			m_Select = Select;
			setDetail();
		} else {
			setClicked(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case REQUEST_CODE_BAZAAR:
			// BAZAARリクエストコード
			GlobalData.inst().m_MenuMode = 0;
			setHaveFlower(m_Select);
			break;
		default:
			break;
		}
	}

	public void onClick3D(View v) {
		// The tag on the pressed view is read as a String and passed on to start the 3D view.
		if (!setClicked(true)) {
			Dressup.startChara3DActivity(this, (String) v.getTag(), REQUEST_CODE_3D);
		}
	}

	public void onClickBack(View v) {
		if (!setClicked(true)) {
			int Select = m_Select - 1;
			// Clamps at the first entry; getCharData then sees no change and only releases the
			// click lock.
			if (Select < 0) {
				Select = 0;
			}
			getCharData(Select);
		}
	}

	public void onClickNext(View v) {
		if (!setClicked(true)) {
			int Select = m_Select + 1;
			// Clamps at the last entry, e.g. with 4 entries the index stays at 3.
			if (Select >= m_CharNum) {
				Select = m_CharNum - 1;
			}
			getCharData(Select);
		}
	}

	public void onClickNice(View v) {
		if (!setClicked(true)) {
			final Data.DressupData dressupData = m_DressupDataList.get(m_Select);
			new RoxanneDialog.Builder(this).setMessage(getString(R.string.dress115, dressupData.m_PcName))
					.setPositiveButton(R.string.dress116, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							doNice(dressupData);
						}
					}).setNegativeButton(R.string.dialog_cancel, null).show();
		}
	}

	public void onClickSearch(View v) {
		if (!setClicked(true)) {
			// The tag was set in setEquipmentInfo. A shop URL opens an ACTION_VIEW intent after
			// confirmation; otherwise a bazaar item goes to the bazaar dialog, and anything else
			// does nothing.
			final Data.DressupEquipment data = (Data.DressupEquipment) v.getTag();
			final String url = data.m_DqxShopUrl;
			if (url != null) {
				String dialogMessage = getString(R.string.dress102, data.m_Name);
				new RoxanneDialog.Builder(this).setMessage(dialogMessage)
						.setPositiveButton(R.string.dress103, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();
								intent.setAction(android.content.Intent.ACTION_VIEW);
								intent.setData(Uri.parse(url));
								startActivity(intent);
							}
						}).setNegativeButton(R.string.dialog_cancel, null).show();
			} else if (data.m_IsBazaar) {
				gotoBazaar(data.m_Name, data.m_ItemNo);
			}
		}
	}

	public void onClickSearchColor(View v) {
		if (!setClicked(true)) {
			Data.DressupColor colorData = (Data.DressupColor) v.getTag();
			gotoBazaar(colorData.m_ItemName, colorData.m_ItemNo);
		}
	}

	public void onClickSuperNice(View v) {
		if (!setClicked(true)) {
			final Data.DressupData dressupData = m_DressupDataList.get(m_Select);
			new RoxanneDialog.Builder(this).setMessage(getString(R.string.dress118, dressupData.m_PcName))
					.setPositiveButton(R.string.dress119, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							doSuperNice(dressupData);
						}
					}).setNegativeButton(R.string.dialog_cancel, null).show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// When RebootCheck() returns true, onCreate returns before setting the layout or reading
		// the extras.
		if (RebootCheck()) {
			// 再起動チェック
			return;

		} else {
			setBackEnabled(true);
			Bundle extras = getIntent().getExtras();
			// Expects an int "select" and a serializable ArrayList "dressupList" in the intent
			// extras; m_CharNum is computed from that list once, here.
			m_Select = extras.getInt("select");
			m_DressupDataList = (ArrayList<Data.DressupData>) extras.getSerializable("dressupList");
			m_CharNum = m_DressupDataList.size();
			setContentView(R.layout.activity_dressup_detail);
			setDetail();
		}
	}

	protected void setFlowerNum(Data.DressupData DD, JSONObject item, String itemNo) {
		// Only the first colour whose m_ItemNo matches gets the entries, then the loop stops. A
		// missing storageList leaves that colour's list as cleared by setHaveFlowerView.
		for (Data.DressupColor color : DD.m_ColorList) {
			if (!itemNo.equals(color.m_ItemNo))
				continue;
			JSONArray storageList = item.optJSONArray("storageList");
			if (storageList != null) {
				for (int k = 0; k < storageList.length(); k++) {
					JSONObject storage = storageList.optJSONObject(k);
					Data.DressupColor.StorageData data = new Data.DressupColor.StorageData();
					data.m_Name = storage.optString("name");
					// Each storage entry is read with optString and optInt, so a missing "name" or
					// "size" key does not throw.
					data.m_Num = storage.optInt("size");
					color.m_StorageList.add(data);
				}
			}
			break;
		}
	}

	/**
	 * カラーに必要なアイテムの所持情報を取得する
	 *
	 * @param Select
	 *            選択キャラクター
	 */
	protected void setHaveFlower(int Select) {
		// Builds a comma-separated list of the non-null item numbers, each followed by a comma,
		// e.g. items A and B give "A,B," and send "webItemNoHash=A,B,".
		String webItemNoHashs = "";
		// Captured here so the reply updates the entry that was selected when the request was
		// sent, even if the user has paged since.
		final Data.DressupData DDList = m_DressupDataList.get(Select);
		for (Data.DressupColor color : DDList.m_ColorList) {
			if (color.m_ItemNo != null) {
				webItemNoHashs += color.m_ItemNo + ",";
			}
		}

		m_Api.postHttps("/item/storage/", false, new ApiRequest.OnApiJsonResult() {
			@Override
			public boolean onResult(int return_code, JSONObject jsonobject) throws JSONException {
				// Back navigation is re-enabled whatever the return code. A JSON or other
				// exception while filling the view is printed and dropped.
				setBackEnabled(true);
				if (return_code == 0) {
					// 成功
					try {
						setHaveFlowerView(DDList, jsonobject);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return true;
			}
		}, "webItemNoHash=" + webItemNoHashs);
	}

	/**
	 * アイテムの所持情報をビューにセットする
	 *
	 * @param data
	 *            キャラクターデータ
	 * @param jsonObj
	 *            所持情報
	 */
	protected void setHaveFlowerView(Data.DressupData data, JSONObject jsonObj) throws JSONException {
		// Clears every colour's storage first, so a repeat call (for example after the bazaar)
		// does not double the entries and colours absent from the reply show no storage.
		for (Data.DressupColor color : data.m_ColorList) {
			color.m_StorageList.clear();
		}
		if (jsonObj.has("itemList")) {
			JSONArray list = jsonObj.getJSONArray("itemList");
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				// Each returned item is matched to colours by its "webItemNoHash", the same value
				// sent in the request; the colour table is redrawn once at the end.
				String part = item.optString("webItemNoHash");
				setFlowerNum(data, item, part);
			}
		}
		setViewColorInfo(data);
	}
}
