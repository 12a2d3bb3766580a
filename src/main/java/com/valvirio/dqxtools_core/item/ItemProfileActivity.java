/*
 * Shows one item's details from a list the caller passes in, and lets the user step through that
 * list and act on the shown item in the way the launch mode allows. onCreate reads the mode,
 * storage and list, then calls getServerData, which fetches item detail or sent-mail detail over
 * HTTPS. On success, createView rebuilds the screen: a mode-specific footer, then either a letter
 * image or the detail tables built by the set*View helpers from the shared m_Item and
 * m_ItemDetail. Footer and option buttons lead to bazaar purchase, cancel, sell, receiving goods,
 * letter deletion, or finishing with a result Intent for the caller.
 */
package com.valvirio.dqxtools_core.item;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.bazaar.BazaarSellActivity;
import com.valvirio.dqxtools_core.bazaar.BazaarStackInputActivity;
import com.valvirio.dqxtools_core.dialog.ErrorDialog;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog.Emotion;
import com.valvirio.dqxtools_core.menu.MenuActivity;
import com.valvirio.dqxtools_core.post.PostSendActivity;
import com.valvirio.dqxtools_core.storage.StorageActivity;

import java.util.ArrayList;
import java.util.List;

import lib.Sys;
import lib.view.FlowerButtonWithGem;
import lib.view.ReceiptStorageView;
import lib.view.UrlImageView;

import main.ApiRequest.OnApiJsonResult;
import main.BitmapMake;
import main.Data.EquipMonsterData;
import main.Data.Equipment;
import main.Data.ItemData;
import main.Data.ItemDetail;
import main.Data.ItemRenkin;
import main.Data.MailData;
import main.Data.StorageData;
import main.Def;
import main.GlobalData;
import main.SysData;
import main.SysData.JobData;
import main.Util;
import main.Util.FontColor;
import main.Util.Storage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * m_ItemList, m_ItemIndex, m_Item and m_ItemDetail are the state every builder and click handler
 * reads, so a new index must load a matching m_ItemDetail before createView runs.
 */
public class ItemProfileActivity extends ActivityBase {
	/**
	 * Request codes for startActivityForResult; onActivityResult acts on SEARCH, GOODS,
	 * BAZAAR_STORAGE_ITEM, POST_STORAGE_ITEM and ReceiptStorageView.REQUEST_CODE_STORAGE.
	 */
	public static final int REQUEST_CODE_SEARCH = 1;
	public static final int REQUEST_CODE_CANCEL_SEARCH = 2;
	public static final int REQUEST_CODE_GOODS = 3;
	public static final int REQUEST_CODE_BAZAAR_STORAGE_ITEM = 4;
	public static final int REQUEST_CODE_POST_STORAGE_ITEM = 5;
	public static final int REQUEST_CODE_RESET_PRICE = 6;
	/**
	 * Launch mode from the "mode" extra; the code compares it with "bazaar_purchase",
	 * "bazaar_sell", "bazaar_cancel", "bazaar_search", "bazaar_survey", "select_item",
	 * "send_goods", "normal" and "post_item", and onCreate falls back to "none" when the extra is
	 * missing.
	 */
	private String m_Mode = "";
	/**
	 * Storage the list came from; it picks the letter and send-mail paths in onCreate and
	 * getServerData, the fish count label, and the endpoint in getItemData.
	 */
	private StorageData m_Storage = null;
	private ArrayList<ItemData> m_ItemList = null;
	/**
	 * Starts at -1 so the first getItemData call, which skips the fetch when the index is
	 * unchanged, always loads something.
	 */
	private int m_ItemIndex = -1;
	private ItemData m_Item = null;
	private ItemDetail m_ItemDetail = null;
	/**
	 * Unique numbers that disable the receive button in "send_goods" mode; null means none are
	 * excluded.
	 */
	private ArrayList<String> m_InvalidItemList = null;
	private String m_ButtonText = "";
	/**
	 * Chooses the dialog shown after a purchase succeeds: 1 and 2 return to the top (2 also asks
	 * to equip), any other value offers to stay or return.
	 */
	private int m_ReturnMode = 0;

	/**
	 * Each flag marks one letter bitmap as ready; makeLetter draws only once both are true,
	 * whichever download finishes last.
	 */
	private boolean m_IsLoadedBinsen = false;
	private boolean m_IsLoadedPicture = false;
	private Bitmap m_BinsenBmp = null;
	private Bitmap m_PictureBmp = null;

	/**
	 * Set in onCreate when the storage id is 3; it switches option button 1 to letter deletion.
	 */
	private boolean m_IsReceivedLetter = false;

	// フッターなし
	private boolean m_DisableFooter = false;

	static {
		ActivityBasea.a();
	}

	/**
	 * Linear scan of m_InvalidItemList by string equality; a null list means no item is invalid.
	 */
	private boolean isInvalidItem(String itemUniqueNo) {
		if(m_InvalidItemList != null) {
			for(String invalidItemUniqueNo : m_InvalidItemList) {
				if(itemUniqueNo.equals(invalidItemUniqueNo)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Builds the purchase confirmation; when gold is short it also shows the amount to top up,
	 * rounded up to whole thousands, and passes existsMode 1 instead of 0 to doPurchaseWithDraw.
	 */
	private void progressPurchase() {
		String message;

		if(GlobalData.inst().getMyGold() < m_Item.m_BazaarPrice) {
			// Example: price 12,500 with 10,000 gold gives 2,500 / 1000 = 2.5, ceil to 3, times
			// 1000, so 3,000 is shown.
			long charge = (long) ((Math.ceil((double) (m_Item.m_BazaarPrice - GlobalData.inst().getMyGold()) / 1000)) * 1000);
			message = getString(
					R.string.bazaar102, m_ItemDetail.m_ItemName,
					m_ItemDetail.m_StackCount, Util.convertToNumberFormat(m_Item.m_BazaarPrice),
					GlobalData.inst().getConsumeRate("bazaarPurchase"), Util.convertToNumberFormat(charge));

			new RoxanneDialog.Builder(this)
					.setMessage(message)
					.setPositiveButton(
							R.string.bazaar133,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									doPurchaseWithDraw(1);
								}
							}).setNegativeButton(R.string.dialog_cancel, null)
					.show();
		} else {
			message = getString(
					R.string.bazaar100, m_ItemDetail.m_ItemName, m_ItemDetail.m_StackCount,
					Util.convertToNumberFormat(m_Item.m_BazaarPrice), GlobalData.inst().getConsumeRate("bazaarPurchase"));
			new RoxanneDialog.Builder(this)
					.setMessage(message)
					.setPositiveButton(
							R.string.bazaar132,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									doPurchaseWithDraw(0);
								}
							}).setNegativeButton(R.string.dialog_cancel, null)
					.show();
		}
	}

	// ---------------------------------------------
	// 基礎ステータス
	// ---------------------------------------------
	private void setBacisView() {
		// Row label is the part name, or the 1-based position when there is none, so index 0 shows
		// "1".
		String wPartName;
		if(m_Item.m_PartName == null) {
			wPartName = "" + (m_ItemIndex + 1);
		} else {
			wPartName = m_Item.m_PartName;
		}
		TableLayout wTableLayout;

		// Rows are cleared first because createView runs again on every page change and the table
		// would otherwise keep old rows.
		wTableLayout = (TableLayout) findViewById(R.id.TableLayoutBasic);
		wTableLayout.removeAllViews();

		// アイテム名
		addTableItemName(wTableLayout,
				wPartName, m_ItemDetail.m_ItemName,
				m_ItemDetail.m_Quality, m_ItemDetail.m_QualityMax);

		// 説明
		addTableItemDetail(wTableLayout,
				"説明", m_ItemDetail.m_ItemDetail);

		// カテゴリ
		addTableTxTx(wTableLayout, getString(R.string.item001),
				m_ItemDetail.m_ItemCategory);

		// レア
		addTableTxTx(wTableLayout, getString(R.string.item002),
				m_ItemDetail.m_Rare);

		// 売却 (-1:売却不可→バザーのみ, 0:売れないアイテム)
		if (m_ItemDetail.m_Price == -1) {
			// 売却不可
			addTableTxTx(wTableLayout,
					getString(R.string.item003), "バザーのみ");
		}
		else if (m_ItemDetail.m_Price == 0) {
			// 売れないアイテム
			addTableTxTx(wTableLayout,
					getString(R.string.item003), "---");
		}
		else {
			// 売却可能
			addTableTxTx(wTableLayout,
					getString(R.string.item003),
					getString(R.string.value_gold, Util.convertToNumberFormat(m_ItemDetail.m_Price)));
		}

		// 神殿引取額
		if (m_ItemDetail.m_Tradein > 0) {
			// Trade-in value of zero or less shows the fixed text instead of a gold amount.
			addTableTxTx(
					wTableLayout,
					getString(R.string.item004),
					getString(R.string.value_gold,
							Util.convertToNumberFormat(m_ItemDetail.m_Tradein)));
		}
		else {
			addTableTxTx(wTableLayout, getString(R.string.item004), "売れない");
		}

		// Lv
		if (m_ItemDetail.m_Lv != null && !m_ItemDetail.m_Lv.equals("0")) {
			// A Lv of "0" is treated like a missing level and the row is left out.
			addTableTxTx(wTableLayout, getString(R.string.item005),
					m_ItemDetail.m_Lv);
		}

		// 習熟ポイント
		if (m_ItemDetail.m_ProficiencyPoints != null) {
			// The third argument colours the value when proficiency is exactly the string "100".
			addTableTxTx(wTableLayout, getString(R.string.item006),
					m_ItemDetail.m_ProficiencyPoints,
					m_ItemDetail.m_ProficiencyPoints.equals("100"));
		}

		// 結晶Lv
		if (m_ItemDetail.m_KessyouNum != null) {
			addTableTxTx(wTableLayout, getString(R.string.item007),
					m_ItemDetail.m_KessyouNum);
		}

		// 錬金エネルギー
		if (m_ItemDetail.m_AcceGouseiEnergyMax != null) {
			// Shown as current over maximum, for example "3/5"; the row appears only when the
			// maximum is non-null.
			String wGouseiEnergy = m_ItemDetail.m_AcceGouseiEnergy + "/" + m_ItemDetail.m_AcceGouseiEnergyMax;
			addTableTxTx(wTableLayout, getString(R.string.item008),
					wGouseiEnergy);
		}

		// 所持数
		String wStackCount;
		// Storage id 2 uses the value_fish format string for the count; every other storage, or
		// none, uses value_item.
		if ((m_Storage != null) && (m_Storage.m_StorageId == 2)) {
			wStackCount = getString(R.string.value_fish,
					Util.convertToNumberFormat(m_ItemDetail.m_StackCount));
		} else {
			wStackCount = getString(R.string.value_item,
					Util.convertToNumberFormat(m_ItemDetail.m_StackCount));
		}
		addTableTxTx(wTableLayout, getString(R.string.item010),
				wStackCount);

		// 出品もと(出品アイテムの場合)
		if (m_Item.m_SellerPcName != null) {
			addTableTxTx(wTableLayout, getString(R.string.item011),
					m_Item.m_SellerPcName);
		}

		// 依頼内容
		if ((m_ItemDetail.m_ItemDetail2 != null)
				&& (m_ItemDetail.m_ItemDetail2.length() > 0)) {
			// Request text is added only when non-null and non-empty, using the larger iraisho row
			// layout.
			addIraiNaiyo(wTableLayout, getString(R.string.item012),
					m_ItemDetail.m_ItemDetail2);
		}

		// Striping is applied after all rows are added so alternate backgrounds follow the final
		// row order.
		Util.setStripeBackground(wTableLayout);

		// 表示する
		findViewById(R.id.TextViewTitle).setVisibility(View.VISIBLE);
		findViewById(R.id.TableLayoutBasic).setVisibility(View.VISIBLE);
	}

	// ---------------------------------------------
	// 料理効果
	// ---------------------------------------------
	private void setCookEffectView() {
		TableLayout wTableLayout;
		// With an empty list the section keeps the GONE visibility createView gave it.
		if (m_ItemDetail.m_CookEffectList.size() > 0) {
			wTableLayout = (TableLayout) findViewById(R.id.TableLayoutCook);
			wTableLayout.removeAllViews();

			for (String wCook : m_ItemDetail.m_CookEffectList) {
				setCookEffect(wTableLayout, wCook);
			}

			Util.setStripeBackground(wTableLayout);

			// 表示する
			findViewById(R.id.TextViewCook).setVisibility(View.VISIBLE);
			wTableLayout.setVisibility(View.VISIBLE);
		}
	}

	// ---------------------------------------------
	// 効果
	// ---------------------------------------------
	private void setEffectView() {
		TableLayout wTableLayout;

		// Effects are shown only for detail modes 2 and 3; other modes leave the heading and table
		// hidden.
		if ((m_ItemDetail.m_DetailMode == 3)
				|| (m_ItemDetail.m_DetailMode == 2)) {
			findViewById(R.id.TextViewEffect).setVisibility(View.VISIBLE);

			wTableLayout = (TableLayout) findViewById(R.id.TableLayoutEffect);
			wTableLayout.removeAllViews();

			// 基礎効果
			for (String wKisoKouka : m_ItemDetail.m_KisokoukaList) {
				setViewEffect(wTableLayout, "基礎効果", wKisoKouka, false);
			}

			// 錬金効果
			for (ItemRenkin itemRenkin : m_ItemDetail.m_RenkinList) {
				// A non-empty name from the data is used as the row label as-is; otherwise
				// m_NameType 0 and 1 select the fixed labels, and any other type falls back to the
				// (empty or null) name.
				if(itemRenkin.m_Name != null && !itemRenkin.m_Name.equals("")) {
					setViewEffect(wTableLayout, itemRenkin.m_Name, itemRenkin.m_Word, itemRenkin.m_IsParupunte);
				}
				else {
					if(itemRenkin.m_NameType == 0) {
						setViewEffect(wTableLayout, "錬金効果", itemRenkin.m_Word, itemRenkin.m_IsParupunte);
					}
					else if(itemRenkin.m_NameType == 1) {
						setViewEffect(wTableLayout, "合成効果", itemRenkin.m_Word, itemRenkin.m_IsParupunte);
					}
					else {
						setViewEffect(wTableLayout, itemRenkin.m_Name, itemRenkin.m_Word, itemRenkin.m_IsParupunte);
					}
				}
			}

			// できのよさ
			for (String wDekinoyosa : m_ItemDetail.m_DekinoyosaList) {
				setViewEffect(wTableLayout, "できのよさ", wDekinoyosa, false);
			}

			Util.setStripeBackground(wTableLayout);

			// When all three lists are empty the table is swapped for the "none" text so the
			// heading never stands alone.
			if (m_ItemDetail.m_KisokoukaList.size()
					+ m_ItemDetail.m_RenkinList.size()
					+ m_ItemDetail.m_DekinoyosaList.size() == 0) {
				findViewById(R.id.TableLayoutEffect).setVisibility(View.GONE);
				findViewById(R.id.TextViewEffectNone).setVisibility(View.VISIBLE);
			}
			else {
				findViewById(R.id.TableLayoutEffect).setVisibility(View.VISIBLE);
				findViewById(R.id.TextViewEffectNone).setVisibility(View.GONE);
			}
		}
	}

	// ---------------------------------------------
	// 装備可能職業
	// ---------------------------------------------
	private void setEquipmentJobView() {
		TableLayout wTableLayout;
		// An empty job id list leaves the section hidden; otherwise every job in SysData is listed
		// and isCanEquip greys out the ones not in the list.
		if (m_ItemDetail.m_EquipmentJobIdList.size() > 0) {
			wTableLayout = (TableLayout) findViewById(R.id.TableLayoutEquipmentJob);
			wTableLayout.removeAllViews();

			// Jobs fill two columns top to bottom: left is wIndex, right is wIndex + wLoopCount.
			// With 7 jobs wLoopCount is 4, giving rows (0,4), (1,5), (2,6), (3,none).
			int wLoopCount = (SysData.m_JobDataList.size() + 1) / 2;
			for (int wIndex = 0; wIndex < wLoopCount; wIndex++) {
				JobData wJobData1 = null;
				if (wIndex < SysData.m_JobDataList.size()) {
					wJobData1 = SysData.m_JobDataList.get(wIndex);
				}

				JobData wJobData2 = null;
				if ((wIndex + wLoopCount) < SysData.m_JobDataList.size()) {
					wJobData2 = SysData.m_JobDataList.get(wIndex + wLoopCount);
				}

				setViewJob(wTableLayout, wJobData1, wJobData2);
			}

			Util.setStripeBackground(wTableLayout);

			// 表示する
			findViewById(R.id.TextViewEquipmentJob).setVisibility(View.VISIBLE);
			findViewById(R.id.TableLayoutEquipmentJob).setVisibility(View.VISIBLE);
		}
	}

	// ---------------------------------------------
	// 装備可能モンスター
	// ---------------------------------------------
	private void setEquipmentMonsterView() {
		TableLayout wTableLayout;

		// Only detail mode 3 shows this section, and only when the item is equippable by all
		// monsters or carries a monster list.
		if ((m_ItemDetail.m_DetailMode == 3)
				&& (m_ItemDetail.m_IsAllEquipMercenaryMonster || m_ItemDetail.m_EquipmentMonsterList != null)) {

			// 全モンスターに装備可
			if (m_ItemDetail.m_IsAllEquipMercenaryMonster){
				findViewById(R.id.TextViewEquipmentMonster).setVisibility(View.VISIBLE);
				findViewById(R.id.TableLayoutEquipmentMonster).setVisibility(ActivityBasea.C);
				TextView wTextViewMonsterComment = (TextView) findViewById(R.id.TextViewMonsterComment);
				wTextViewMonsterComment.setText(R.string.item064);
				wTextViewMonsterComment.setVisibility(View.VISIBLE);
				return;
			}

			EquipMonsterData wMonsterData1;
			EquipMonsterData wMonsterData2;
			int wLoopCount;

			if (m_ItemDetail.m_EquipmentMonsterList.size() > 0) {
				wTableLayout = (TableLayout) findViewById(R.id.TableLayoutEquipmentMonster);
				wTableLayout.removeAllViews();

				// Unlike the job table, monsters fill rows left to right: row wIndex holds
				// 2*wIndex and 2*wIndex+1. With 5 monsters wLoopCount is 3, giving (0,1), (2,3),
				// (4,none).
				wLoopCount = (m_ItemDetail.m_EquipmentMonsterList.size() + 1) / 2;

				for (int wIndex = 0; wIndex < wLoopCount; wIndex++) {
					if (wIndex * 2 < m_ItemDetail.m_EquipmentMonsterList.size()) {
						wMonsterData1 = m_ItemDetail.m_EquipmentMonsterList.get(wIndex * 2);
					}
					else {
						wMonsterData1 = null;
					}

					if ((wIndex * 2) + 1 < m_ItemDetail.m_EquipmentMonsterList.size()) {
						wMonsterData2 = m_ItemDetail.m_EquipmentMonsterList.get((wIndex * 2) + 1);
					}
					else {
						wMonsterData2 = null;
					}

					setViewMonster(wTableLayout, wMonsterData1, wMonsterData2);
				}

				Util.setStripeBackground(wTableLayout);
				// 表示する
				findViewById(R.id.TextViewEquipmentMonster).setVisibility(View.VISIBLE);
				findViewById(R.id.TableLayoutEquipmentMonster).setVisibility(View.VISIBLE);
				findViewById(R.id.TextViewMonsterComment).setVisibility(ActivityBasea.C);
			}
			else {
				findViewById(R.id.TextViewEquipmentMonster).setVisibility(View.VISIBLE);
				findViewById(R.id.TableLayoutEquipmentMonster).setVisibility(ActivityBasea.C);
				findViewById(R.id.TextViewMonsterComment).setVisibility(View.VISIBLE);
			}
		}
	}

	// ---------------------------------------------
	// 履歴
	// ---------------------------------------------
	private void setHistoryView() {
		TableLayout wTableLayout;
		// History is shown for detail modes 2, 3 and 5; each entry is a two-string array, label
		// then value.
		if ((m_ItemDetail.m_DetailMode == 3)
				|| (m_ItemDetail.m_DetailMode == 2)
				|| (m_ItemDetail.m_DetailMode == 5)) {

			findViewById(R.id.TextViewHistory).setVisibility(View.VISIBLE);

			wTableLayout = (TableLayout) findViewById(R.id.TableLayoutHistory);
			wTableLayout.removeAllViews();

			// 履歴
			for (String[] wHistory : m_ItemDetail.m_HistoryList) {
				setViewRekishi(wTableLayout, wHistory[0], wHistory[1]);
			}

			Util.setStripeBackground(wTableLayout);

			// 履歴が無い場合
			if(m_ItemDetail.m_HistoryList.size() == 0) {
				findViewById(R.id.TableLayoutHistory).setVisibility(ActivityBasea.C);
				findViewById(R.id.TextViewHistoryNone).setVisibility(View.VISIBLE);
			}
			else {
				findViewById(R.id.TableLayoutHistory).setVisibility(View.VISIBLE);
				findViewById(R.id.TextViewHistoryNone).setVisibility(ActivityBasea.C);
			}
		}
	}

	// ---------------------------------------------
	// セット品
	// ---------------------------------------------
	private void setItemSetData() {
		// Set-item data is read only in detail mode 3, and m_ItemSetData must then be non-null.
		if(m_ItemDetail.m_DetailMode == 3) {
			findViewById(R.id.TextViewItemSetDataTitle).setVisibility(View.VISIBLE);

			if (m_ItemDetail.m_ItemSetData.m_Name != null) {
				((TextView) findViewById(R.id.TextViewItemSetData)).setText(m_ItemDetail.m_ItemSetData.m_Name);
				findViewById(R.id.TextViewItemSetData).setVisibility(View.VISIBLE);
				findViewById(R.id.ImageViewItemSetDataLine).setVisibility(View.VISIBLE);
			}

			//スキル
			if(m_ItemDetail.m_ItemSetData.m_SetList.size() != 0) {
				// Joins the first string of each set entry with newlines and no trailing newline;
				// entries "A" and "B" become "A\nB".
				String wText = "";
				for(int wIndex = 0; wIndex < m_ItemDetail.m_ItemSetData.m_SetList.size(); wIndex++) {
					String[] wSetItem = m_ItemDetail.m_ItemSetData.m_SetList.get(wIndex);
					wText += wSetItem[0];

					if(wIndex < m_ItemDetail.m_ItemSetData.m_SetList.size() - 1) {
						wText += "\n";
					}
				}
				setViewSkill(getString(R.string.item058), wText);
			}
			else {
				// An empty list still adds a row, with the item059 placeholder text as its value.
				setViewSkill(getString(R.string.item058), getString(R.string.item059));
			}

			//セット効果発動
			if(m_ItemDetail.m_ItemSetData.m_SetTextList.size() != 0) {
				String wText = "";
				for(int wIndex = 0; wIndex < m_ItemDetail.m_ItemSetData.m_SetTextList.size(); wIndex++) {
					wText += m_ItemDetail.m_ItemSetData.m_SetTextList.get(wIndex);

					if(wIndex < m_ItemDetail.m_ItemSetData.m_SetTextList.size() - 1) {
						wText += "\n";
					}
				}
				setViewSkill(getString(R.string.item060), wText);
			}
			else {
				setViewSkill(getString(R.string.item060), getString(R.string.item061));
			}

			// Both rows are added through setViewSkill straight into TableLayoutItemSetData, which
			// is striped and shown only after both exist.
			Util.setStripeBackground((TableLayout) findViewById(R.id.TableLayoutItemSetData));
			findViewById( R.id.TableLayoutItemSetData ).setVisibility(View.VISIBLE);
		}
	}

	// ---------------------------------------------
	// 手紙表示
	// ---------------------------------------------
	private void setLetterView(MailData mailData) {
		// Shows a received letter: the header line combines sender name, m_SmileUniqueNo and date,
		// and the image is drawn by makeLetter once the paper and optional picture bitmaps arrive.
		String charaName = mailData.m_CharacterName;
		String title = charaName + "の手紙";
		final String word = mailData.m_Word;

		final String date = charaName + "　(" + mailData.m_SmileUniqueNo + ")　" + mailData.m_DateStr;
		final String binsenUrl = mailData.m_BinsenImgUrl;
		final String pictureUrl = mailData.m_PictureLargeUrl;

		((TextView) findViewById(R.id.TextViewLetterTitle)).setText(title);
		// INVISIBLE rather than GONE keeps the view's width measurable, which makeLetter reads to
		// size the composed bitmap.
		findViewById(R.id.ImageViewLetter).setVisibility(View.INVISIBLE);

		// Empty text skips both downloads, so makeLetter never runs and the wait and letter images
		// are removed.
		if(word.length() == 0) {
			// テキスト無し
			findViewById(R.id.ImageViewWait).setVisibility(View.GONE);
			findViewById(R.id.ImageViewLetter).setVisibility(View.GONE);
		}
		else {
			// The picture flag is reset before either request starts; with no picture URL it is
			// set true at once, so the paper download alone can trigger makeLetter.
			m_IsLoadedPicture = false;
			if(pictureUrl.length() > 0) {
				// 絵あり
				BitmapMake bitmapMake = new BitmapMake();
				bitmapMake.getBitmap(pictureUrl, new BitmapMake.OnGetBitmapResult() {
					@Override
					public void onResult(Bitmap bmp) {
						m_IsLoadedPicture = true;
						m_PictureBmp = bmp;

						makeLetter(word, date);
					}
				});
			}
			else {
				// 絵無し
				m_IsLoadedPicture = true;
			}

			// Reset just before the paper request so makeLetter cannot draw with a stale flag from
			// an earlier letter.
			m_IsLoadedBinsen = false;

			BitmapMake bitmapMake = new BitmapMake();
			bitmapMake.getBitmap(binsenUrl, new BitmapMake.OnGetBitmapResult() {
				@Override
				public void onResult(Bitmap bmp) {
					m_IsLoadedBinsen = true;
					m_BinsenBmp = bmp;

					makeLetter(word, date);
				}
			});
		}

		findViewById(R.id.LinearLayoutLetter).setVisibility(View.VISIBLE);
	}

	// ---------------------------------------------
	// パラメータ
	// ---------------------------------------------
	private void setParameterView() {
		// Cleared unconditionally, but the heading and table are made visible only when there is a
		// parameter block or a custom status list.
		TableLayout wTableLayout = (TableLayout) findViewById(R.id.TableLayoutParameter);
		wTableLayout.removeAllViews();

		if(m_ItemDetail.m_Parameter != null) {
			// パラメータ設定
			addParamTxTx(wTableLayout, "こうげき力", m_ItemDetail.m_Parameter.m_kougekiryoku);
			addParamTxTx(wTableLayout, "しゅび力", m_ItemDetail.m_Parameter.m_syubiryoku);
			addParamTxTx(wTableLayout, "さいだいHP", m_ItemDetail.m_Parameter.m_maxhp);
			addParamTxTx(wTableLayout, "さいだいMP", m_ItemDetail.m_Parameter.m_maxmp);
			addParamTxTx(wTableLayout, "おしゃれさ", m_ItemDetail.m_Parameter.m_osyaresa);
			addParamTxTx(wTableLayout, "すばやさ", m_ItemDetail.m_Parameter.m_subayasa);
			addParamTxTx(wTableLayout, "きようさ", m_ItemDetail.m_Parameter.m_kiyousa);
			addParamTxTx(wTableLayout, "こうげき魔力", m_ItemDetail.m_Parameter.m_kougekimaryoku);
			addParamTxTx(wTableLayout, "かいふく魔力", m_ItemDetail.m_Parameter.m_kaifukumaryoku);
			addParamTxTx(wTableLayout, "おもさ", m_ItemDetail.m_Parameter.m_omosa);

			// MP吸収・盾ガード
			if(m_ItemDetail.m_Parameter.m_isPrintAbsorbmp) {
				// MP absorb and shield guard rows appear only when their print flags are set and
				// are shown as "+N%", for example "+5%".
				addParamTxTx(wTableLayout, "MP吸収率", "+" + m_ItemDetail.m_Parameter.m_absorbmp + "%");
			}
			if(m_ItemDetail.m_Parameter.m_isPrintTateguard) {
				addParamTxTx(wTableLayout, "盾ガード率", "+" + m_ItemDetail.m_Parameter.m_tateguard + "%");
			}
		}

		if(m_ItemDetail.m_CustomStatusList != null) {
			// Each custom status is a two-string array, label then value, added after the fixed
			// parameter rows.
			for(String[] status : m_ItemDetail.m_CustomStatusList) {
				addParamTxTx(wTableLayout, status[0], status[1]);
			}
		}

		if(m_ItemDetail.m_Parameter != null || m_ItemDetail.m_CustomStatusList != null) {
			Util.setStripeBackground(wTableLayout);

			// 表示する
			findViewById(R.id.TextViewParameter).setVisibility(View.VISIBLE);
			findViewById(R.id.TableLayoutParameter).setVisibility(View.VISIBLE);
		}
	}

	// ---------------------------------------------
	// 送信した手紙表示
	// ---------------------------------------------
	private void setSendMailView(MailData mailData) {
		// Same flow as setLetterView, but for a letter this user sent: the header uses the user's
		// own character name and the title is the list item's name.
		String charaName = GlobalData.inst().getMyCharacterName();
		String title = m_Item.m_ItemName;
		final String word = mailData.m_Word;

		final String date = charaName + "　(" + mailData.m_SmileUniqueNo + ")　" + mailData.m_DateStr;
		final String binsenUrl = mailData.m_BinsenImgUrl;
		final String pictureUrl = mailData.m_PictureLargeUrl;

		((TextView) findViewById(R.id.TextViewLetterTitle)).setText(title);
		// Kept INVISIBLE so its laid-out width is still available to makeLetter.
		findViewById(R.id.ImageViewLetter).setVisibility(View.INVISIBLE);

		if(word.length() == 0) {
			// テキスト無し
			findViewById(R.id.ImageViewWait).setVisibility(View.GONE);
			findViewById(R.id.ImageViewLetter).setVisibility(View.GONE);
		}
		else {
			// The two callbacks may complete in any order; each sets its own flag and calls
			// makeLetter, which draws only after both are set.
			m_IsLoadedPicture = false;
			if(pictureUrl.length() > 0) {
				// 絵あり
				BitmapMake bitmapMake = new BitmapMake();
				bitmapMake.getBitmap(pictureUrl, new BitmapMake.OnGetBitmapResult() {
					@Override
					public void onResult(Bitmap bmp) {
						m_IsLoadedPicture = true;
						m_PictureBmp = bmp;

						makeLetter(word, date);
					}
				});
			}
			else {
				// 絵無し
				m_IsLoadedPicture = true;
			}

			m_IsLoadedBinsen = false;

			BitmapMake bitmapMake = new BitmapMake();
			bitmapMake.getBitmap(binsenUrl, new BitmapMake.OnGetBitmapResult() {
				@Override
				public void onResult(Bitmap bmp) {
					m_IsLoadedBinsen = true;
					m_BinsenBmp = bmp;

					makeLetter(word, date);
				}
			});
		}

		findViewById(R.id.LinearLayoutLetter).setVisibility(View.VISIBLE);
	}

	// ---------------------------------------------
	// 画面に反映
	// ---------------------------------------------
	@SuppressLint("InflateParams") void addIraiNaiyo(TableLayout layout, String name,
			String txt) {
		// Inflated with a null parent, so the row gets no layout params from the table until
		// addView supplies them.
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View newRow = layoutInflater.inflate(
				R.layout.table_item_iraisho_detail, null);

		TextView nameView = (TextView) newRow.findViewById(R.id.textView1);
		nameView.setText(name);

		TextView txtView = (TextView) newRow.findViewById(R.id.textView2);
		txtView.setText("" + txt);

		newRow.setTag(name);
		layout.addView(newRow);
	}

	/**
	 * Integer overload turns the value into a string and delegates, so every parameter row uses
	 * the same layout.
	 */
	void addParamTxTx(TableLayout layout, String name, int param) {
		addParamTxTx(layout, name, param + "");
	}

	@SuppressLint("InflateParams") void addParamTxTx(TableLayout layout, String name,
			String param) {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View newRow = layoutInflater.inflate(R.layout.table_item_parameter, null);

		TextView nameView = (TextView) newRow.findViewById(R.id.textView1);
		nameView.setText(name);

		TextView txtView = (TextView) newRow.findViewById(R.id.textView2);
		txtView.setText("" + param);

		newRow.setTag(name);
		layout.addView(newRow);
	}

	@SuppressLint("InflateParams") void addTableItemDetail(TableLayout layout, String name,
			String txt) {
		// In "bazaar_cancel" mode the description row uses a different layout; both layouts must
		// contain ImageItem, textView1 and textView2.
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View newRow;

		if(m_Mode.equals("bazaar_cancel")) {
			// 出品キャンセル
			newRow = layoutInflater.inflate(R.layout.table_item_bazaar_cancel, null);
		}
		else {
			newRow = layoutInflater.inflate(R.layout.table_item_imtxtx, null);
		}
		// The item image comes from m_ItemDetail rather than from the arguments, so m_ItemDetail
		// must be set before this runs.
		Util.setItemImage(newRow.findViewById(R.id.ImageItem), m_ItemDetail);

		TextView nameView = (TextView) newRow.findViewById(R.id.textView1);
		nameView.setText(name + ":　");

		TextView txtView = (TextView) newRow.findViewById(R.id.textView2);
		txtView.setText(txt);

		newRow.setTag(name);
		layout.addView(newRow);
	}

	/**
	 * itemInitial and itemQuality receive m_Quality and m_QualityMax, which
	 * Util.getItemStarResoruceId maps to a star image resource.
	 */
	@SuppressLint("InflateParams") void addTableItemName(TableLayout layout, String name,
			String txt, int itemInitial, int itemQuality) {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View newRow = layoutInflater.inflate(R.layout.table_item_txst, null);

		TextView nameView = (TextView) newRow.findViewById(R.id.textView1);
		nameView.setText(name);

		TextView txtView = (TextView) newRow.findViewById(R.id.textView2);
		txtView.setText(txt);

		int resId = Util.getItemStarResoruceId(itemInitial, itemQuality);

		ImageView starImageView = (ImageView) newRow.findViewById(R.id.imageView1);
		starImageView.setImageBitmap(null);
		starImageView.setImageResource(resId);

		// Unlike the other rows, this one is tagged with the item name instead of the label.
		newRow.setTag(txt);
		layout.addView(newRow);
	}

	/**
	 * Plain label/value row with no highlight.
	 */
	void addTableTxTx(TableLayout layout, String name, String txt) {
		addTableTxTx(layout, name, txt, false);
	}

	@SuppressLint("InflateParams") void addTableTxTx(TableLayout layout, String name,
			String txt, boolean isPurple) {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View newRow = layoutInflater.inflate(R.layout.table_item_txtx, null);

		TextView nameView = (TextView) newRow.findViewById(R.id.textView1);
		nameView.setText(name);

		TextView txtView = (TextView) newRow.findViewById(R.id.textView2);
		txtView.setText("" + txt);

		newRow.setTag(name);

		// Only the proficiency row passes true, when its value is "100", to apply
		// Util.setLimitFontColor.
		if(isPurple) {
			Util.setLimitFontColor((TextView) newRow.findViewById(R.id.textView2));
		}

		layout.addView(newRow);
	}

	/**
	 * Picks the receive storage: the entry matching the saved cursor if it accepts bagType; if
	 * not, storage id 0 swaps to id 1 and id 1 to id 0. Anything else that finds nothing falls
	 * back to a new post-office StorageData, so the result is never null.
	 */
	StorageData choiceStorage(List<StorageData> storages, StorageData cursorStorage, int bagType) {
		StorageData result = null;

		// The loop stops at the first match; a match with another id that cannot take the bag
		// leaves result null and leads to the post-office fallback.
		for(StorageData wStorageData : storages) {
			if(wStorageData.isEqual(cursorStorage)) {
				if(wStorageData.isCanSet(bagType)) {
					result = wStorageData;
				}
				else {
					if(wStorageData.m_StorageId == 0) {
						result = findStorage(storages, 1);
					}
					else if(wStorageData.m_StorageId == 1) {
						result = findStorage(storages, 0);
					}
				}
				break;
			}
		}

		if(result == null) {
			result = new StorageData();
			result.setPostOffice();
		}

		return result;
	}

	/**
	 * Rebuilds the whole detail screen from m_Mode, m_Item and m_ItemDetail; it is called after
	 * each successful fetch, in post_item mode, and after onClickPremium changes the mode.
	 */
	@SuppressLint("InflateParams") void createView() {
		View addView;
		// Replaces the activity_listview layout set in onCreate, which also drops any footer added
		// by an earlier call.
		setContentView(R.layout.activity_item_profile);

		// キャプション背景設定
		setCaptionBackground();

		if(m_Mode.equals("bazaar_sell")) {
			// 売却画面
			((TextView) findViewById(R.id.TextViewTitle)).setText(R.string.bazaar065);
		}

		// フッター
		LinearLayout footerLayout = (LinearLayout) findViewById(R.id.LinearLayoutFooter);
		// Each bazaar mode inflates its own footer into LinearLayoutFooter; the later branches
		// reuse ButtonOption1 and ButtonOption2 from the main layout instead.
		if(m_Mode.equals("bazaar_purchase")) {
			// バザー購入
			addView = LayoutInflater.from(this).inflate(R.layout.footer_item_bazaar_purchase, null);

			((FlowerButtonWithGem)addView.findViewById(R.id.ButtonPurchase)).setConsumeGemText(GlobalData.inst().getConsumeRate("bazaarPurchase"));

			footerLayout.addView(addView);
		}else if(m_Mode.equals("bazaar_sell")) {
			// 売却
			addView = LayoutInflater.from(this).inflate(R.layout.footer_item_bazaar_sell, null);

			// 全ストレージの共通の出品可否
			if(m_ItemDetail.isCanSellBazaar(m_Storage) == false) {
				addView.findViewById(R.id.ButtonSell).setEnabled(false);
				addView.findViewById(R.id.ButtonSearch).setEnabled(false);
				addView.findViewById(R.id.TextViewDisable).setVisibility(View.VISIBLE);
			}
			else {
				addView.findViewById(R.id.ButtonSell).setEnabled(true);
				addView.findViewById(R.id.ButtonSearch).setEnabled(true);
				addView.findViewById(R.id.TextViewDisable).setVisibility(View.GONE);
			}
			footerLayout.addView(addView);
		}else if(m_Mode.equals("bazaar_cancel")) {
			// バザー出品キャンセル
			addView = LayoutInflater.from(this).inflate(R.layout.footer_item_bazaar_cancel, null);
			addView.findViewById(R.id.ButtonResetPrice).setEnabled(true);
			addView.findViewById(R.id.ButtonResetPrice).setVisibility(View.VISIBLE);
			footerLayout.addView(addView);
		}else if(m_Mode.equals("bazaar_search")) {
			// バザー検索
			addView = LayoutInflater.from(this).inflate(R.layout.footer_item_bazaar_search, null);
			footerLayout.addView(addView);
		}else if(m_Mode.equals("bazaar_survey")) {
			// バザー調査
			addView = LayoutInflater.from(this).inflate(R.layout.footer_item_bazaar_survey, null);
			// The back-to-sell button keeps its layout text when no buttonText extra was given.
			if(m_ButtonText != null) {
				((Button) addView.findViewById(R.id.ButtonBackSell)).setText(m_ButtonText);
			}
			footerLayout.addView(addView);
		}
		else if(m_Mode.equals("select_item")) {
			// 場所選択
			addView = LayoutInflater.from(this).inflate(R.layout.footer_item_select, null);
			((Button) addView.findViewById(R.id.ButtonSelect)).setText(m_ButtonText);

			// A locked item cannot be selected; the disable text keeps its layout wording.
			if(m_ItemDetail.m_IsLock) {
				addView.findViewById(R.id.ButtonSelect).setEnabled(false);
				addView.findViewById(R.id.TextViewDisable).setVisibility(View.VISIBLE);
			}
			footerLayout.addView(addView);
		}
		else if(m_Mode.equals("send_goods")) {
			// アイテム受け取り(郵便局)
			if(m_ItemDetail.m_StackCount == 1) {
				((Button) findViewById(R.id.ButtonOption1)).setText(R.string.post039);
			}
			else {
				((Button) findViewById(R.id.ButtonOption1)).setText(R.string.post040);
			}

			// Lock or not-attachable is checked before the invalid list, so a locked item shows
			// post139 even if it is also invalid.
			if (m_ItemDetail.m_IsLock || m_ItemDetail.m_IsNotAttachable) {
				// ロック中または添付不可
				findViewById(R.id.ButtonOption1).setEnabled(false);
				findViewById(R.id.TextViewDisable).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.TextViewDisable)).setText(R.string.post139);
			}
			else if (isInvalidItem(m_Item.m_ItemUniqueNo)) {
				// 無効なアイテム
				findViewById(R.id.ButtonOption1).setEnabled(false);
				findViewById(R.id.TextViewDisable).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.TextViewDisable)).setText(R.string.post140);
			}
			else {
				findViewById(R.id.ButtonOption1).setEnabled(true);
				findViewById(R.id.TextViewDisable).setVisibility(View.GONE);
			}
			findViewById(R.id.ButtonOption1).setVisibility(View.VISIBLE);
		}
		else if (m_IsReceivedLetter) {
			// 届け物置き場（手紙）
			if(m_ItemDetail.m_IsLock) {
				((Button) findViewById(R.id.ButtonOption1)).setEnabled(false);
			}
			else {
				((Button) findViewById(R.id.ButtonOption1)).setEnabled(true);
			}
			((Button) findViewById(R.id.ButtonOption1)).setText(getString(R.string.item067));
			((Button) findViewById(R.id.ButtonOption1)).setVisibility(View.VISIBLE);
		}
		else if (m_Mode.equals("normal") && (m_Storage != null && m_Storage.isUseSendGoods())) {
			// 持ち物表示
			if (m_ItemDetail.m_IsLock || (!m_ItemDetail.isCanSellBazaar(m_Storage))) {
				// ロック中 or 出品不可
				findViewById(R.id.ButtonOption1).setEnabled(false);
			}
			else {
				findViewById(R.id.ButtonOption1).setEnabled(true);
			}
			((Button) findViewById(R.id.ButtonOption1)).setText(getString(R.string.item070));
			((Button) findViewById(R.id.ButtonOption1)).setVisibility(View.VISIBLE);

			if (m_ItemDetail.m_IsLock || m_ItemDetail.m_IsNotAttachable) {
				// ロック中または添付不可
				findViewById(R.id.ButtonOption2).setEnabled(false);
			}
			else {
				findViewById(R.id.ButtonOption2).setEnabled(true);
			}
			((Button) findViewById(R.id.ButtonOption2)).setText(getString(R.string.item071));
			((Button) findViewById(R.id.ButtonOption2)).setVisibility(View.VISIBLE);
		}

		// Gold and price are filled only for items with a bazaar price above zero.
		if(m_Item.m_BazaarPrice > 0) {
			// 所持ゴールド
			updateGold();

			// 価格
			((TextView) findViewById(R.id.TextViewPrice)).setText(Util
					.convertToNumberFormat(m_Item.m_BazaarPrice) + "G");
		}

		// ストレージ表示
		setStorageView();

		// In post_item mode m_ItemList is null and m_DisableFooter is true, so this branch, the
		// only code here that reads the list, is skipped.
		if(m_DisableFooter == false) {
			// 戻るボタン
			findViewById(R.id.ButtonGuideBack).setEnabled(m_ItemIndex > 0);
			// 次へボタン
			findViewById(R.id.ButtonGuideNext).setEnabled(m_ItemIndex < (m_ItemList.size() - 1));
			// ページ表示
			((TextView) findViewById(R.id.TextViewGuidePage)).setText((m_ItemIndex + 1) + "/" + m_ItemList.size());
		}
		else {
			FrameLayout wFooter = (FrameLayout) findViewById(R.id.Footer);
			wFooter.setVisibility(View.GONE);
		}

		// 一度非表示にする
		findViewById(R.id.TextViewTitle).setVisibility(View.GONE);
		findViewById(R.id.TableLayoutBasic).setVisibility(View.GONE);
		findViewById(R.id.TextViewCook).setVisibility(View.GONE);
		findViewById(R.id.TableLayoutCook).setVisibility(View.GONE);
		findViewById(R.id.TextViewEffect).setVisibility(View.GONE);
		findViewById(R.id.TableLayoutEffect).setVisibility(View.GONE);
		findViewById(R.id.TextViewEffectNone).setVisibility(View.GONE);
		findViewById(R.id.TextViewParameter).setVisibility(View.GONE);
		findViewById(R.id.TableLayoutParameter).setVisibility(View.GONE);
		findViewById(R.id.TextViewItemSetDataTitle).setVisibility(View.GONE);
		findViewById(R.id.TextViewItemSetData).setVisibility(View.GONE);
		findViewById(R.id.ImageViewItemSetDataLine).setVisibility(View.GONE);
		findViewById(R.id.TableLayoutItemSetData).setVisibility(View.GONE);
		findViewById(R.id.TextViewEquipmentJob).setVisibility(View.GONE);
		findViewById(R.id.TableLayoutEquipmentJob).setVisibility(View.GONE);
		findViewById(R.id.TextViewEquipmentMonster).setVisibility(View.GONE);
		findViewById(R.id.TableLayoutEquipmentMonster).setVisibility(View.GONE);
		findViewById(R.id.TextViewMonsterComment).setVisibility(View.GONE);
		findViewById(R.id.TextViewHistory).setVisibility(View.GONE);
		findViewById(R.id.TableLayoutHistory).setVisibility(View.GONE);
		findViewById(R.id.TextViewHistoryNone).setVisibility(View.GONE);
		findViewById(R.id.LinearLayoutLetter).setVisibility(View.GONE);

		// Sent-mail items take priority, then any item whose detail carries mail data; only plain
		// items get the detail tables.
		if (m_Item.m_IsSendMail) {
			// 送信履歴として詳細を取得
			setSendMailView(m_ItemDetail.m_MailData);
		}
		else if (m_ItemDetail.m_MailData != null) {
			// 手紙一覧の個別手紙
			setLetterView(m_ItemDetail.m_MailData);
		}
		else {
			setBacisView();
			setCookEffectView();
			setEffectView();
			setParameterView();
			setItemSetData();
			setEquipmentJobView();
			setEquipmentMonsterView();
			setHistoryView();
		}
	}

	protected void deleteLetter() {
		// Deletes the received letter on the server; code 0 and code 7001 both show a dialog whose
		// OK sets RESULT_OK and finishes.
		m_Api.getHttps("/item/deletereceivemail/" + m_Item.m_ItemUniqueNo + "/", false, new OnApiJsonResult() {
			@Override
			public boolean onResult(int resultCode, JSONObject json) throws JSONException {
				if(resultCode == 0) {
					String message = getString(R.string.item066, m_ItemDetail.m_ItemName);
					new RoxanneDialog.Builder(ItemProfileActivity.this)
							.setMessage(message)
							.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent();
									setResult(Activity.RESULT_OK, intent);
									finish();
								}
							})
							.show();
				} else if(resultCode == 7001) {
					String message = getString(R.string.item076);
					new RoxanneDialog.Builder(ItemProfileActivity.this)
							.setMessage(message)
							.setEmotion(Emotion.SAD)
							.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent();
									setResult(Activity.RESULT_OK, intent);
									finish();
								}
							})
							.show();
					// Code 7001 returns false while every other code returns true from the
					// callback.
					return false;
				}

				return true;
			}
		});
	}

	protected void doCancelPurchase() {
		// Uses the storage currently shown in the ReceiptStorageView; with no such view nothing is
		// requested.
		final StorageData storage = getViewStorageData();

		if(storage != null) {
			// Path is bazaar number, item number, storage id and storage index, each followed by a
			// slash.
			String url = "/bazaar/delitem/" + m_Item.m_BazaarNo + "/" + m_Item.m_BazaarItemNo + "/" + storage.m_StorageId + "/" + storage.m_StorageIndex + "/";

			m_Api.getHttps(url, false, new OnApiJsonResult() {
				@Override
				public boolean onResult(int resultCode, JSONObject json) {
					if (resultCode == 0) {
						String message = String.format(getString(R.string.bazaar117), m_ItemDetail.m_ItemName, storage.m_StorageName);
						new RoxanneDialog.Builder(ItemProfileActivity.this)
								.setMessage(message)
								.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent();
										// returnTop false tells the caller to stay on its own
										// screen rather than go to the top.
										intent.putExtra("returnTop", false);
										setResult(Activity.RESULT_OK, intent);
										finish();
									}
								})
								.show();
					}
					else {
						// Codes 4013 and 7004 fill ErrorDialog's message with the storage and item
						// names; other failure codes are not handled here.
						switch (resultCode) {
							case 4013:
							case 7004:
								ErrorDialog.setActivityName("BazaarCancel");
								ErrorDialog.setText(String.format(ErrorDialog.getText(ItemProfileActivity.this, resultCode),
										storage.m_StorageName, m_ItemDetail.m_ItemName));
								break;
						}
					}

					return true;
				}
			});
		}
	}

	/**
	 * existsMode comes from progressPurchase: 0 when gold covers the price, 1 when it does not.
	 */
	@SuppressLint("DefaultLocale")
	protected void doPurchaseWithDraw(final int existsMode) {
		final StorageData storage = getViewStorageData();
		if(storage != null) {
			String url = "";
			// Storage type 3 uses the other-character endpoint keyed by m_WebPcNo; every other
			// type passes storage id and index. Both also send item id, stack count, price and
			// existsMode.
			if(storage.m_Type == 3) {
				url = String.format("/bazaar/dopurchaseotherwithdraw/%d/%d/%s/%s/%d/%d/%d/", m_Item.m_BazaarNo, m_Item.m_BazaarItemNo, m_ItemDetail.m_WebItemId, storage.m_WebPcNo, m_ItemDetail.m_StackCount, m_Item.m_BazaarPrice, existsMode);
			}
			else {
				url = String.format("/bazaar/dopurchasewithdraw/%d/%d/%s/%d/%d/%d/%d/%d/", m_Item.m_BazaarNo, m_Item.m_BazaarItemNo, m_ItemDetail.m_WebItemId, storage.m_StorageId, storage.m_StorageIndex, m_ItemDetail.m_StackCount, m_Item.m_BazaarPrice, existsMode);
			}

			m_Api.getHttps(url, false, new OnApiJsonResult() {
				@Override
				public boolean onResult(int resultCode, JSONObject json) {
					if (resultCode == 0) {
						// Purchase, gold and safe-gold state are refreshed from the response
						// before any dialog, so header and gold text are already current.
						GlobalData.inst().setPurchaseJson(json);
						GlobalData.inst().setMyGoldJson(json);
						GlobalData.inst().setMySafeGoldJson(json);
						updateHeader();
						updateGold();

						if (m_ReturnMode == 1) {
							String message = String.format(getString(R.string.bazaar135), m_ItemDetail.m_ItemName, storage.m_StorageName);
							new RoxanneDialog.Builder(ItemProfileActivity.this)
									.setMessage(message)
									.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											Intent intent = new Intent();
											intent.putExtra("returnTop", true);
											intent.putExtra("isEquip", false);
											setResult(Activity.RESULT_OK, intent);
											finish();
										}
									})
									.show();
						}
						else if (m_ReturnMode == 2) {
							String message = String.format(getString(R.string.bazaar134), m_ItemDetail.m_ItemName, storage.m_StorageName);
							new RoxanneDialog.Builder(ItemProfileActivity.this)
									.setMessage(message)
									.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// Storage is read again from the view at click time
											// and sent back with the item's unique number so the
											// caller can equip it.
											StorageData storage = getViewStorageData();
											int storageId = storage.m_StorageId;
											int storageIndex = storage.m_StorageIndex;
											String itemUniqueNo = m_Item.m_ItemUniqueNo;
											Intent intent = new Intent();
											intent.putExtra("returnTop", true);
											intent.putExtra("isEquip", true);
											intent.putExtra("storageId", storageId);
											intent.putExtra("storageIndex", storageIndex);
											intent.putExtra("itemUniqueNo", itemUniqueNo);
											setResult(Activity.RESULT_OK, intent);
											finish();
										}
									})
									.show();
						} else {
							// Default return mode: yes stays on the caller's list (returnTop
							// false), the negative button returns to top.
							String message = String.format(getString(R.string.bazaar101), m_ItemDetail.m_ItemName, storage.m_StorageName);
							new RoxanneDialog.Builder(ItemProfileActivity.this)
									.setMessage(message)
									.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											Intent intent = new Intent();
											intent.putExtra("returnTop", false);
											setResult(Activity.RESULT_OK, intent);
											finish();
										}
									}).setNegativeButton(R.string.bazaar123, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											Intent intent = new Intent();
											intent.putExtra("returnTop", true);
											setResult(Activity.RESULT_OK, intent);
											finish();
										}
									}).show();
						}
					} else {
						// Failure codes 3002, 3018, 3017 and 11001 show their own dialog and
						// return false; 4013 and 7004 fill ErrorDialog and fall through to return
						// true.
						switch (resultCode) {
							case 4013:
							case 7004:
								ErrorDialog.setActivityName("BazaarPurchase");
								ErrorDialog.setText(String.format(ErrorDialog.getText(ItemProfileActivity.this, resultCode), storage.m_StorageName));
								break;
							case 3002:
								String text = getString(R.string.bazaar137);
								new RoxanneDialog.Builder(ItemProfileActivity.this).setEmotion(RoxanneDialog.Emotion.SAD)
										.setMessage(text).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
											}
										}).show();

								// Gold state is refreshed even on failure, since the response
								// still carries the current balances.
								GlobalData.inst().setPurchaseJson(json);
								GlobalData.inst().setMyGoldJson(json);
								GlobalData.inst().setMySafeGoldJson(json);
								updateHeader();
								updateGold();
								return false;
							case 3018:
								text = getString(R.string.bazaar138);
								new RoxanneDialog.Builder(ItemProfileActivity.this).setEmotion(RoxanneDialog.Emotion.SAD)
										.setMessage(text).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
											}
										}).show();

								GlobalData.inst().setPurchaseJson(json);
								GlobalData.inst().setMyGoldJson(json);
								GlobalData.inst().setMySafeGoldJson(json);
								updateHeader();
								updateGold();
								return false;
							case 3017:
								// Safe gold is read before building the message and shown times
								// 1000, so a stored 25 appears as 25,000.
								GlobalData.inst().setMySafeGoldJson(json);
								text = getString(R.string.bazaar136, Util.convertToNumberFormat(GlobalData.inst().getSafeMyGold() * 1000));
								new RoxanneDialog.Builder(ItemProfileActivity.this).setEmotion(RoxanneDialog.Emotion.SAD)
										.setMessage(text).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
											}
										}).show();

								GlobalData.inst().setPurchaseJson(json);
								GlobalData.inst().setMyGoldJson(json);
								updateHeader();
								updateGold();
								return false;
							case 11001:
								// ジェム不足
								text = String.format(ErrorDialog.getText(ItemProfileActivity.this, resultCode), GlobalData.inst().getConsumeRate("bazaarPurchase"));
								RoxanneDialog.showShortageGem(ItemProfileActivity.this, text);
								return false;
						}
					}

					return true;
				}
			});
		}
	}

	/**
	 * Returns the first storage with the given id, or null when none has it.
	 */
	StorageData findStorage(List<StorageData> storages, int id) {
		for(StorageData wStorageData : storages) {
			if(wStorageData.m_StorageId == id) {
				return wStorageData;
			}
		}

		return null;
	}

	/**
	 * Loads detail for list position itemIndex, then rebuilds the view; on the same index it only
	 * re-enables input.
	 */
	protected void getItemData(int itemIndex) {
		if (m_ItemIndex == itemIndex) {
			// データ更新済みの場合
			setBackEnabled(true);
			setClicked(false);
		}
		else {
			// データ取得
			final int prevItemIndex = m_ItemIndex;
			final ItemData prevItem = m_Item;
			m_ItemIndex = itemIndex;

			// An empty list shows a no-data dialog whose OK opens MenuActivity with
			// FLAG_ACTIVITY_CLEAR_TOP.
			if (m_ItemList.size() == 0) {
				// アイテム一覧無しの場合
				String message = getString(R.string.no_data);
				new RoxanneDialog.Builder(ItemProfileActivity.this)
						.setMessage(message)
						.setEmotion(Emotion.SAD)
						.setPositiveButton(R.string.dialog_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// メニューへ戻る
										Intent intent = new Intent(ItemProfileActivity.this, MenuActivity.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivityForResult(intent, 0);
									}
								}).show();
			}
			else {
				m_Item = m_ItemList.get(itemIndex);

				// With a storage, simple-info storages use the simple endpoint keyed by
				// m_WebItemNoHash; all other cases use the detail endpoint keyed by
				// m_ItemUniqueNo.
				if(m_Storage != null) {
					// 保存場所指定取得
					if(m_Storage.m_HasOnlySimpleInfo) {
						// 簡易データのみ
						m_Api.getHttps("/item/simple/" + m_Item.m_WebItemNoHash + "/", false, new OnApiJsonResult() {
							@Override
							public boolean onResult(int resultCode, JSONObject json) throws JSONException {
								setBackEnabled(true);
								setClicked(false);

								// A fresh ItemDetail replaces the old one only on success. On
								// failure the previous index and item are put back to match the
								// screen still on display.
								if(resultCode == 0) {
									m_ItemDetail = new ItemDetail();
									m_ItemDetail.setData(json);
									// The stack count is copied from the list entry into the fresh
									// detail after setData.
									m_ItemDetail.m_StackCount = m_Item.m_StackCount;

									createView();
								}
								else {
									m_ItemIndex = prevItemIndex;
									m_Item = prevItem;
								}

								return true;
							}
						});
					}
					else {
						m_Api.getHttps("/item/detail/" + m_Item.m_ItemUniqueNo + "/", false, new OnApiJsonResult() {
							@Override
							public boolean onResult(int resultCode, JSONObject json) throws JSONException {
								setBackEnabled(true);
								setClicked(false);

								if(resultCode == 0) {
									m_ItemDetail = new ItemDetail();
									m_ItemDetail.setData(json);

									createView();
								}
								else {
									m_ItemIndex = prevItemIndex;
									m_Item = prevItem;
								}

								return true;
							}
						});
					}
				}
				else {
					// 持ち物取得
					m_Api.getHttps("/item/detail/" + m_Item.m_ItemUniqueNo + "/", false, new OnApiJsonResult() {
						@Override
						public boolean onResult(int resultCode, JSONObject json) throws JSONException {
							setBackEnabled(true);
							setClicked(false);

							if(resultCode == 0) {
								m_ItemDetail = new ItemDetail();
								m_ItemDetail.setData(json);

								createView();
							}
							else {
								m_ItemIndex = prevItemIndex;
								m_Item = prevItem;
							}

							return true;
						}
					});
				}
			}
		}
	}

	/**
	 * Same flow as getItemData, but fetches sent-mail history detail keyed by m_SendMailSeqNo.
	 */
	protected void getSendMailData(int itemIndex) {
		if(m_ItemIndex == itemIndex) {
			// データ更新済みの場合
			setBackEnabled(true);
			setClicked(false);
		}
		else {
			// データ取得
			final int prevItemIndex = m_ItemIndex;
			final ItemData prevItem = m_Item;
			m_ItemIndex = itemIndex;

			if (m_ItemList.size() == 0) {
				// アイテム一覧無しの場合
				String message = getString(R.string.no_data);
				new RoxanneDialog.Builder(ItemProfileActivity.this)
						.setMessage(message)
						.setEmotion(Emotion.SAD)
						.setPositiveButton(R.string.dialog_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// メニューへ戻る
										Intent intent = new Intent(ItemProfileActivity.this, MenuActivity.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivityForResult(intent, 0);
									}
								}).show();
			}
			else {
				m_Item = m_ItemList.get(itemIndex);

				// 送信履歴詳細取得
				m_Api.getHttps("/postoffice/sendmailhistdetail/" + m_Item.m_SendMailSeqNo + "/", false, new OnApiJsonResult() {
					@Override
					public boolean onResult(int resultCode, JSONObject json) throws JSONException {
						setBackEnabled(true);
						setClicked(false);

						// The mail data is filled only on success. createView then takes the
						// m_IsSendMail or mail branch, depending on the item. On failure the
						// previous index and item are put back to match the screen still on display.
						if (resultCode == 0) {
							m_ItemDetail = new ItemDetail();
							// The detail holds only mail data; its other fields keep whatever new
							// ItemDetail() sets.
							m_ItemDetail.m_MailData = new MailData();
							m_ItemDetail.m_MailData.setData(json);

							createView();
						}
						else {
							m_ItemIndex = prevItemIndex;
							m_Item = prevItem;
						}

						return true;
					}
				});
			}
		}
	}

	/**
	 * Storage id equal to ActivityBasea.q loads sent-mail detail; every other case, including no
	 * storage, loads item detail.
	 */
	protected void getServerData(int itemIndex) {
		if(m_Storage != null && m_Storage.m_StorageId == ActivityBasea.q) {
			getSendMailData(itemIndex);
		}
		else {
			getItemData(itemIndex);
		}
	}

	/**
	 * Returns null when the current layout has no ReceiptStorageView, and callers then skip their
	 * request.
	 */
	protected StorageData getViewStorageData() {
		StorageData retValue = null;
		ReceiptStorageView view = (ReceiptStorageView) findViewById(R.id.ReceiptStorageView);
		if(view != null) {
			retValue = view.getStorage();
		}

		return retValue;
	}

	/**
	 * True when the job's id is in the item's equipment job list; a null job, for an empty table
	 * cell, is never equippable.
	 */
	protected boolean isCanEquip(JobData jobData) {
		if(jobData != null) {
			for(Integer jobId : m_ItemDetail.m_EquipmentJobIdList) {
				if(jobData.m_JobId == jobId) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Draws only after both the paper and picture flags are set, so it runs once per letter
	 * whichever callback comes last.
	 */
	protected void makeLetter(String word, String date) {
		if(m_IsLoadedBinsen && m_IsLoadedPicture) {
			try {
				ImageView wImageView = (ImageView) findViewById(R.id.ImageViewLetter);

				if(wImageView != null) {
					// The composed bitmap is made at the image view's current width, which is why
					// the letter setters keep the view INVISIBLE and not GONE.
					int width = wImageView.getWidth();
					Bitmap movViewBmp = BitmapMake.getBinsenn(m_BinsenBmp, m_PictureBmp, word, date, width);

					((ImageView) findViewById(R.id.ImageViewLetter)).setImageBitmap(movViewBmp);

					int resizeWidth = movViewBmp.getWidth();
					int resizeHeight = movViewBmp.getHeight();

					ViewGroup.LayoutParams param = wImageView
							.getLayoutParams();
					// Height keeps the bitmap's aspect ratio: width 600 with a 300×400 bitmap
					// gives 600 × 400 / 300 = 800.
					param.height = width * resizeHeight / resizeWidth;

					wImageView.setLayoutParams(param);
				}

				findViewById(R.id.ImageViewLetter).setVisibility(View.VISIBLE);
				findViewById(R.id.ImageViewWait).setVisibility(ActivityBasea.C);

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Both bitmaps are released after drawing, whether or not it succeeded.
			m_BinsenBmp = null;
			m_PictureBmp = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK) {
			// Extras are read only for RESULT_OK; the REQUEST_CODE_GOODS case needs them to carry
			// the chosen stackCount.
			Bundle extras = data.getExtras();
			switch(requestCode) {
			case REQUEST_CODE_SEARCH:
				// フリマ価格検索
				startBazaarSellActivity(false);
				break;
			case REQUEST_CODE_GOODS:
				// 受け取り
				Intent intent = new Intent();
				// Receiving goods hands the item, detail, storage and chosen count back to the
				// caller and finishes.
				intent.putExtra("itemDetail", m_ItemDetail);
				intent.putExtra("stackCount", extras.getInt("stackCount", 0));
				intent.putExtra("item", m_Item);
				intent.putExtra("storage", m_Storage);
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;
			case REQUEST_CODE_BAZAAR_STORAGE_ITEM:
				startActivity(new Intent(this, StorageActivity.class));
				finish();
				break;
			case REQUEST_CODE_POST_STORAGE_ITEM:
				startActivity(new Intent(this, StorageActivity.class));

				finish();
				break;
			// The storage picker's result goes through setViewStorageData, which may also save it
			// as the new default.
			case ReceiptStorageView.REQUEST_CODE_STORAGE:
				// 保管場所選択
				setViewStorageData((StorageData) extras.getSerializable("storage"));
				break;
			}
		}
		else if(resultCode == RESULT_CANCELED) {
			updateGold();
		}
	}

	/**
	 * Moves one back, clamped at 0; at index 0 getServerData sees the same index and only
	 * re-enables input.
	 */
	public void onClickBack(View view) {
		// 戻るボタン
		if(setClicked(true) == false) {
			setBackEnabled(false);

			int gotoIndex = (m_ItemIndex - 1);
			if(gotoIndex < 0) {
				gotoIndex = 0;
			}

			getServerData(gotoIndex);
		}
	}

	public void onClickBackSell(View view) {
		if(setClicked(true) == false) {
			Intent intent = new Intent();
			intent.putExtra("returnTop", true);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	public void onClickCancel(View v) {
		if(setClicked(true) == false) {
			// Confirmation shows the name and stack count; the request runs only after the
			// positive button.
			String message = getString(R.string.bazaar116, m_ItemDetail.m_ItemName, m_ItemDetail.m_StackCount);
			new RoxanneDialog.Builder(ItemProfileActivity.this)
					.setMessage(message)
					.setPositiveButton(R.string.bazaar118, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							doCancelPurchase();
						}
					}).setNegativeButton(R.string.dialog_cancel, null)
					.show();
		}
	}

	public void onClickEquipment(View v) {
		Equipment equipment = (Equipment) v.getTag();
	}

	/**
	 * Moves one forward, clamped to the last index; with 3 items at index 2 it reloads nothing.
	 */
	public void onClickNext(View view) {
		// 次へボタン
		if(setClicked(true) == false) {
			setBackEnabled(false);

			int gotoIndex = (m_ItemIndex + 1);
			if(gotoIndex >= m_ItemList.size()) {
				gotoIndex = m_ItemList.size() - 1;
			}

			getServerData(gotoIndex);
		}
	}

	/**
	 * Branches in the same order as createView's option-button setup, so each tap matches the
	 * label on the button.
	 */
	public void onClickOption1(View v) {
		if(setClicked(true) == false) {
			if (m_Mode.equals("send_goods")) {
				// アイテム受け取り(郵便局)
				if (m_ItemDetail.m_StackCount == 1) {
					Intent intent = new Intent(this, PostSendActivity.class);
					intent.putExtra("mode", "send_storage");
					intent.putExtra("storage", m_Storage);
					intent.putExtra("itemDetail", m_ItemDetail);
					intent.putExtra("item", m_Item);
					intent.putExtra("stackCount", 1);
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					Intent intent = new Intent(this, BazaarStackInputActivity.class);
					intent.putExtra("mode", m_Mode);
					intent.putExtra("value", 1);
					intent.putExtra("min", 1);
					intent.putExtra("max", m_ItemDetail.m_StackCount);
					intent.putExtra("bazaarNo", 0);
					intent.putExtra("itemDetail", m_ItemDetail);
					intent.putExtra("isUseDirect", true);
					startActivityForResult(intent, REQUEST_CODE_GOODS);
				}
			} else if (m_IsReceivedLetter) {
				// 届いた手紙の削除
				String message = getString(R.string.item065, m_ItemDetail.m_ItemName);
				new RoxanneDialog.Builder(ItemProfileActivity.this)
						.setEmotion(Emotion.GUIDE).setMessage(message)
						.setPositiveButton(R.string.item068, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								deleteLetter();
							}
						}).setNegativeButton(R.string.item069, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								setClicked(false);
							}
						}).show();
			} else if (m_Mode.equals("normal")) {
				// 持ち物画面
				String message = getString(R.string.item072, m_ItemDetail.m_ItemName);
				new RoxanneDialog.Builder(ItemProfileActivity.this)
						.setEmotion(Emotion.GUIDE).setMessage(message)
						.setPositiveButton(R.string.item074, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// m_MenuMode is set to 1 before opening the sell screen in normal
								// mode.
								GlobalData.inst().m_MenuMode = 1;
								Intent intent = new Intent(ItemProfileActivity.this, BazaarSellActivity.class);
								intent.putExtra("mode", "normal");
								intent.putExtra("storage", m_Storage);
								intent.putExtra("item", m_Item);
								intent.putExtra("itemIndex", m_ItemIndex);
								intent.putExtra("itemDetail", m_ItemDetail);
								startActivityForResult(intent, 0);
							}
						}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								setClicked(false);
							}
						}).show();
			}
		}
	}

	public void onClickOption2(View v) {
		if(setClicked(true) == false) {
			if (m_Mode.equals("normal")) {
				// 持ち物画面
				String message = getString(R.string.item073, m_ItemDetail.m_ItemName);
				new RoxanneDialog.Builder(ItemProfileActivity.this)
						.setEmotion(Emotion.GUIDE).setMessage(message)
						.setPositiveButton(R.string.item075, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(ItemProfileActivity.this, BazaarStackInputActivity.class);
								intent.putExtra("mode", "send_goods_ready");
								intent.putExtra("value", 1);
								intent.putExtra("min", 1);
								intent.putExtra("max", m_ItemDetail.m_StackCount);
								intent.putExtra("bazaarNo", 0);
								intent.putExtra("itemDetail", m_ItemDetail);
								intent.putExtra("storage", m_Storage);
								intent.putExtra("item", m_Item);
								intent.putExtra("itemIndex", m_ItemIndex);
								intent.putExtra("isUseDirect", true);
								startActivityForResult(intent, REQUEST_CODE_GOODS);
							}
						}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								setClicked(false);
							}
						}).show();
			}
		}
	}

	/**
	 * Switches a search result into purchase mode: after confirmation it enables the gem header,
	 * updates gem info and rebuilds the view with the purchase footer.
	 */
	public void onClickPremium(View v) {
		if(setClicked(true) == false) {
			String message = String.format(getString(R.string.bazaar121), m_ItemDetail.m_ItemName);
			new RoxanneDialog.Builder(ItemProfileActivity.this).setMessage(message)
					.setPositiveButton(R.string.bazaar122, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							m_Mode = "bazaar_purchase";
							GlobalData.inst().m_MenuMode = 1;

							setDispHeaderGem(true);
							Util.updateGemInfo(ItemProfileActivity.this, null);

							createView();
						};
					}).setNegativeButton(R.string.dialog_cancel, null).show();
		}
	}

	// 購入
	public void onClickPurchase(View view) {
		if(setClicked(true) == false) {
			// The gem cost for a purchase is checked before any gold check or confirmation dialog.
			int requireGem = GlobalData.inst().getConsumeRate("bazaarPurchase");
			if(GlobalData.inst().isConsumeGem(requireGem) == false) {
				String message = String.format(getString(R.string.bazaar119), requireGem);
				RoxanneDialog.showShortageGem(ItemProfileActivity.this, message);
				return;
			}

			progressPurchase();
		}
	}

	// 価格再設定
	public void onClickResetPrice(View v) {
		if(setClicked(true) == false) {
			// m_MenuMode is set to 1 before opening the sell screen in reset-price mode.
			GlobalData.inst().m_MenuMode = 1;

			startBazaarSellActivity(true);
		}
	}

	// 売却するフリマ価格を探す
	public void onClickSearch(View v) {
		if(setClicked(true) == false) {
			// Opens search results for this item with REQUEST_CODE_SEARCH; an OK result continues
			// to the sell screen.
			Util.startBazaarSearchResultActivity(
					ItemProfileActivity.this,
					m_ItemDetail,
					getString(R.string.bazaar051),
					REQUEST_CODE_SEARCH);
		}
	}

	// キャンセル出品を探す
	public void onClickSearchCancel(View v) {
		if(setClicked(true) == false) {
			Util.startBazaarSearchResultActivity(
					ItemProfileActivity.this,
					m_ItemDetail,
					getString(R.string.bazaar078),
					REQUEST_CODE_CANCEL_SEARCH);
		}
	}

	/**
	 * Returns the shown item, its detail, storage and index to the caller as RESULT_OK.
	 */
	public void onClickSelect(View view) {
		if(setClicked(true) == false) {
			Intent intent = new Intent();
			intent.putExtra("storage", m_Storage);
			intent.putExtra("item", m_Item);
			intent.putExtra("itemDetail", m_ItemDetail);
			intent.putExtra("itemIndex", m_ItemIndex);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	public void onClickSell(View view) {
		if(setClicked(true) == false) {
			startBazaarSellActivity(false);
		}
	}

	public void onClickTest(View view) {
	}

	/**
	 * Reads the launch extras, then either builds the view from data passed in (post_item) or
	 * fetches the item at the starting index.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(RebootCheck() == false) {
			setSlideMenuEnabled(true);

			Bundle extras = getIntent().getExtras();
			int itemIndex = 0;

			if (extras != null) {
				m_Mode = extras.getString("mode");
				if (m_Mode == null) {
					m_Mode = "none";
				}

				// post_item passes the item and detail directly and has no list, so the page
				// footer is turned off.
				if (m_Mode.equals("post_item")) {
					m_Storage = (StorageData) extras.getSerializable("storage");
					m_Item = (ItemData) extras.getSerializable("item");
					m_ItemDetail = (ItemDetail) extras.getSerializable("itemDetail");
					m_DisableFooter = true;
				}
				else {
					m_Storage = (StorageData) extras.getSerializable("storage");
					// Unchecked casts: the caller must put an ArrayList of ItemData and an
					// ArrayList of String under these keys.
					m_ItemList = (ArrayList<ItemData>) extras.getSerializable("itemList");
					itemIndex = extras.getInt("itemIndex");
					m_InvalidItemList = (ArrayList<String>) extras.getSerializable("invalidItemList");
					m_ButtonText = extras.getString("buttonText");
					m_ReturnMode = extras.getInt("returnMode");

				}
			}

			Sys.LogDebug("Dbg", "Mode=" + m_Mode);
			// Storage id 3 is treated as the received-letter box, which changes option button 1 in
			// createView and onClickOption1.
			if(m_Storage != null && m_Storage.m_StorageId == 3) {
				// 手紙表示
				m_IsReceivedLetter = true;
			}

			if(m_Mode == null) {
				m_Mode = "none";
			}

			setContentView(R.layout.activity_listview);

			if(m_Mode.equals("post_item")) {
				// 直接データを渡されている場合
				createView();
			}
			else {
				// アイテム一覧から取得
				getServerData(itemIndex);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(isRebootCheck()) {

		}
	}

	/**
	 * One row for each cooking effect string, with no tag and no highlight.
	 */
	@SuppressLint("InflateParams") void setCookEffect(TableLayout wTableLayout, String wCookText) {
		LayoutInflater wLayoutInflater = LayoutInflater.from(this);
		View newRow = wLayoutInflater.inflate(R.layout.table_item_cook, null);

		TextView wTextCook = (TextView) newRow.findViewById(R.id.textView1);

		wTextCook.setText(wCookText);

		wTableLayout.addView(newRow);
	}

	/**
	 * Loads the last saved receive storage for purchase or cancel, fetches the storage list, and
	 * lets choiceStorage pick a valid one for this item's bag type.
	 */
	void setStorageView() {
		ReceiptStorageView view = (ReceiptStorageView) findViewById(R.id.ReceiptStorageView);
		if(view != null) {
			StorageData cursorStorage;
			if(m_Mode.equals("bazaar_purchase")) {
				// バザー購入
				cursorStorage = Sys.loadStorageDataPrv(Def.SaveStorageType.RECEIVE_BAZAAR_PURCHASE);
			}
			else {
				// バザー出品キャンセル
				cursorStorage = Sys.loadStorageDataPrv(Def.SaveStorageType.RECEIVE_BAZAAR_CANCEL);
			}

			// The bag type is set on the view before the list arrives, so the picker can limit
			// choices to storages that accept it.
			view.setBagType(m_ItemDetail.m_BagTypeNo);
			final StorageData orgStorage = cursorStorage;

			Storage.getStorageList(m_Api, new Storage.OnGetStorageListListener() {
				@Override
				public void onGetStorageList(int result, List<StorageData> storages) {
					// The listener's result code is not checked; choiceStorage's fallback still
					// gives a storage when nothing matches.
					StorageData setStorage = choiceStorage(storages, orgStorage, m_ItemDetail.m_BagTypeNo);

					// 保管場所設定
					setViewStorageData(setStorage);
				}
			});
		}
	}

	/**
	 * Effect row; parupunte effects show their value text in purple.
	 */
	@SuppressLint("InflateParams") void setViewEffect(TableLayout wTableLayout, String wText1,
			String wText2, boolean isParupunte) {
		LayoutInflater wLayoutInflater = LayoutInflater.from(this);
		View newRow = wLayoutInflater.inflate(R.layout.table_item_effect, null);

		TextView wTextText1 = (TextView) newRow.findViewById(R.id.textView1);
		wTextText1.setText(wText1);

		TextView wTextText2 = (TextView) newRow.findViewById(R.id.textView2);
		wTextText2.setText(wText2);

		if(isParupunte) {
			Util.setFontColor((TextView)newRow.findViewById(R.id.textView2), FontColor.PURPLE);
		}

		newRow.setTag(wText1);
		wTableLayout.addView(newRow);
	}

	/**
	 * Two-column job row; a null job hides its cell but keeps its space so the columns stay
	 * aligned.
	 */
	@SuppressLint("InflateParams") protected void setViewJob(TableLayout wTableLayout, JobData jobData1,
			JobData jobData2) {
		LayoutInflater wLayoutInflater = LayoutInflater.from(this);
		View newRow = wLayoutInflater.inflate(R.layout.table_item_job_txtx, null);

		//左側
		TextView wText1 = (TextView) newRow.findViewById(R.id.textView1);

		if(jobData1 != null) {
			wText1.setText(jobData1.m_JobName);
			if(isCanEquip(jobData1) == false) {
				Util.setDisableFontColor(wText1);
			}
		}
		else {
			wText1.setVisibility(View.INVISIBLE);
		}

		//右側
		TextView wText2 = (TextView) newRow.findViewById(R.id.textView2);

		if(jobData2 != null) {
			wText2.setText(jobData2.m_JobName);
			if(isCanEquip(jobData2) == false) {
				Util.setDisableFontColor(wText2);
			}
		}
		else {
			wText2.setVisibility(View.INVISIBLE);
		}

		wTableLayout.addView(newRow);
	}

	/**
	 * Two-cell monster row; an empty cell is sized to ActivityBasea.O for both icon and text
	 * height before being hidden, so a lone last monster keeps the row height.
	 */
	@SuppressLint("InflateParams") protected void setViewMonster(TableLayout wTableLayout, EquipMonsterData wMonsterData1, EquipMonsterData wMonsterData2) {
		View newRow;
		int wMonsterIconSize = ActivityBasea.O;
		LayoutInflater wLayoutInflater = LayoutInflater.from(this);
		newRow = wLayoutInflater.inflate(R.layout.table_item_equip_monster, null);

		//左側
		TextView wText1 = (TextView) newRow.findViewById(R.id.textView1);
		UrlImageView wMonsterIcon1 = (UrlImageView) newRow.findViewById(R.id.urlImageItem1);

		if (wMonsterData1 != null) {
			wMonsterIcon1.setUrlImage(wMonsterData1.m_IconUrl);
			wText1.setText(wMonsterData1.m_MonsterName);
		} else {
			wMonsterIcon1.setLayoutParams(new LinearLayout.LayoutParams(wMonsterIconSize, wMonsterIconSize));
			wText1.setHeight(wMonsterIconSize);
			wMonsterIcon1.setVisibility(View.INVISIBLE);
			wText1.setVisibility(View.INVISIBLE);
		}

		//右側
		TextView wText2 = (TextView) newRow.findViewById(R.id.textView2);
		UrlImageView wMonsterIcon2 = (UrlImageView) newRow.findViewById(R.id.urlImageItem2);

		if(wMonsterData2 != null) {
			wMonsterIcon2.setUrlImage(wMonsterData2.m_IconUrl);
			wText2.setText(wMonsterData2.m_MonsterName);
		}
		else {
			wMonsterIcon2.setLayoutParams(new LinearLayout.LayoutParams(wMonsterIconSize, wMonsterIconSize));
			wText2.setHeight(wMonsterIconSize);
			wMonsterIcon2.setVisibility(View.INVISIBLE);
			wText2.setVisibility(View.INVISIBLE);
		}

		wTableLayout.addView(newRow);
	}

	/**
	 * History row with a label and a value; the value is concatenated with "" before display.
	 */
	@SuppressLint("InflateParams") void setViewRekishi(TableLayout wTableLayout, String wText1,
			String wText2) {
		LayoutInflater wLayoutInflater = LayoutInflater.from(this);
		View newRow = wLayoutInflater.inflate(R.layout.table_item_rekishi, null);

		TextView wTextText1 = (TextView) newRow.findViewById(R.id.textView1);
		wTextText1.setText(wText1);

		TextView wTextText2 = (TextView) newRow.findViewById(R.id.textView2);
		wTextText2.setText(wText2 + "");

		newRow.setTag(wText1);

		wTableLayout.addView(newRow);
	}

	/**
	 * Always adds to TableLayoutItemSetData, not to a table passed in like the other row helpers.
	 */
	@SuppressLint("InflateParams") void setViewSkill(String wText1, String wText2) {
		TableLayout wTableLayout = (TableLayout) findViewById(R.id.TableLayoutItemSetData);

		LayoutInflater wLayoutInflater = LayoutInflater.from(this);
		View newRow = wLayoutInflater.inflate(R.layout.table_profile_skill, null);

		TextView wTextText1 = (TextView) newRow.findViewById(R.id.textView1);
		wTextText1.setText(wText1);

		TextView wTextText2 = (TextView) newRow.findViewById(R.id.textView2);
		wTextText2.setText(wText2);

		wTableLayout.addView(newRow);
	}

	/**
	 * Sets the chosen storage on the view, and saves it as the default only when it differs from
	 * the one shown and the mode is purchase or cancel.
	 */
	protected void setViewStorageData(StorageData storage) {
		ReceiptStorageView view = (ReceiptStorageView) findViewById(R.id.ReceiptStorageView);
		if(view != null) {
			StorageData focusData = view.getStorage();
			// Type 3 storages are shown but never saved, so the next visit does not start on one.
			if(storage.m_Type == 3) {
				// この種別は記憶しない
				view.setStorage(storage);
			}
			else if(storage.isEqual(focusData) == false) {
				view.setStorage(storage);
				if(m_Mode.equals("bazaar_purchase")) {
					// バザー購入
					Sys.saveStorageDataPrv(storage, Def.SaveStorageType.RECEIVE_BAZAAR_PURCHASE);
				}
				else if(m_Mode.equals("bazaar_cancel")) {
					// バザー出品キャンセル
					Sys.saveStorageDataPrv(storage, Def.SaveStorageType.RECEIVE_BAZAAR_CANCEL);
				}
			}
		}
	}

	/**
	 * Reset mode launches with REQUEST_CODE_RESET_PRICE and normal selling with request code 0;
	 * both pass the shown item, detail, storage and index.
	 */
	protected void startBazaarSellActivity(boolean isResetMode) {
		Intent intent = new Intent(this, BazaarSellActivity.class);
		intent.putExtra("storage", m_Storage);
		intent.putExtra("item", m_Item);
		intent.putExtra("itemIndex", m_ItemIndex);
		intent.putExtra("itemDetail", m_ItemDetail);
		intent.putExtra("resetPriceMode", isResetMode);
		if (isResetMode == false) {
			startActivityForResult(intent, 0);
		}
		else {
			startActivityForResult(intent, REQUEST_CODE_RESET_PRICE);
		}
	}

	/**
	 * Skips the update when the current layout has no gold text view; gold is read from GlobalData
	 * each time.
	 */
	void updateGold() {
		TextView view = (TextView) findViewById(R.id.TextViewGold);
		if(view != null) {
			long gold = GlobalData.inst().getMyGold();
			view.setText(Util.convertToNumberFormat(gold) + "G");
		}
	}
}
