/*
 * Holds crafting item data for the crafting screens: ItemData wraps a Data.ItemData with its
 * storage location, DeliverResult holds the parsed response of a delivery, and createItemView
 * turns an ItemData into a list row. Both setters of ItemData go through setData, which replaces
 * the inner Data.ItemData before any extra field is added.
 */
package com.valvirio.dqxtools_core.syokunin;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.Serializable;

import lib.view.UrlImageView;

import main.Data;
import main.Util;

import org.json.JSONObject;

import com.valvirio.dqxtools.R;

/**
 * 職人: 道具・装備品のデータと納品結果、その表示
 */
public class Syokunin {

	/**
	 * 道具・装備品(保管場所つき)
	 */
	public static class ItemData implements Serializable, Cloneable {

		private static final long serialVersionUID = 1;

		/**
		 * This object is replaced as a whole by setData, not filled in place, so holding a
		 * reference to it across a setData call leaves the old data.
		 */
		public Data.ItemData	m_ItemData = new Data.ItemData();
		public int				m_StorageId;
		public int				m_StorageIndex;
		public boolean			m_IsCan;		// この職人で使えるか
		public boolean			m_IsLast;		// 最後の1回

		public ItemData() {
		}

		// 装備品: 部位のJSONとアイテムのJSON
		public void setEquipmentData(JSONObject parts, JSONObject item) {
			// setData has to run first, because it creates a new Data.ItemData. A part name
			// written before it would be lost.
			setData(item);
			m_ItemData.m_PartName = parts.optString("part");
		}

		// 道具: 道具グループのJSONとアイテムのJSON
		public void setToolData(JSONObject group, JSONObject item) {
			setData(item);
			// Only the tool path sets m_IsLast; the equipment path leaves it as it was, which is
			// false on a new object.
			m_IsLast = item.optBoolean("isLast");
		}

		void setData(JSONObject item) {
			// Making a new Data.ItemData here means a clone that shares the old instance does not
			// change the original when it is filled again.
			m_ItemData = new Data.ItemData();
			m_ItemData.setData(item);
			m_StorageId = item.optInt("storageId");
			m_StorageIndex = item.optInt("storageIndex");
			m_IsCan = item.optBoolean("isCan");
		}

		@Override
		public Object clone() {
			try {
				// Object.clone gives a shallow copy, so the clone and the original share one
				// m_ItemData until either calls setData. Since the class implements Cloneable the
				// catch branch is not reached, so null is not returned in practice.
				return super.clone();
			} catch (CloneNotSupportedException e) {
				return null;
			}
		}
	}

	/**
	 * 納品結果(/syokunin/deliver/)
	 */
	public static class DeliverResult implements Serializable {

		private static final long serialVersionUID = 1;

		public String	m_ItemName = "";
		public int		m_ItemQuality;
		public int		m_Gold;
		public int		m_SafeGold;
		public int		m_RewardExp;
		public int		m_RewardGold;
		public int		m_RemainingRewardExp;
		public int		m_RemainingRewardGold;

		public DeliverResult() {
		}

		public void setData(JSONObject json) {
			// opt* reads give "" or 0 when a key is missing, so a partial response still fills
			// every field.
			m_ItemName = json.optString("itemName");
			m_ItemQuality = json.optInt("itemQuality");
			m_Gold = json.optInt("gold");
			m_SafeGold = json.optInt("safegold");
			JSONObject reward = json.optJSONObject("reward");
			// A missing "reward" or "remainingReward" object leaves those fields unchanged, which
			// is 0 on a new object.
			if (reward != null) {
				m_RewardExp = reward.optInt("exp");
				m_RewardGold = reward.optInt("gold");
			}
			JSONObject remaining = json.optJSONObject("remainingReward");
			if (remaining != null) {
				m_RemainingRewardExp = remaining.optInt("exp");
				m_RemainingRewardGold = remaining.optInt("gold");
			}
		}

		// 名前 + できのよさの★
		public String getNameWithStar() {
			StringBuilder sb = new StringBuilder(m_ItemName);
			// One star is added per quality level: quality 3 gives name + "★★★". Quality 0 or less
			// gives the bare name.
			for (int i = 0; i < m_ItemQuality; i++) {
				sb.append("★");
			}
			return sb.toString();
		}
	}

	/**
	 * 道具・装備品の行を作る
	 * @param a アクティビティ
	 * @param item 道具・装備品
	 * @param index 番号の表示("" なら番号なし)
	 */
	public static View createItemView(Activity a, ItemData item, String index) {
		// Inflated with no parent; the caller decides where the row is attached.
		View view = a.getLayoutInflater().inflate(R.layout.table_item_list_momon, null);
		Data.ItemData data = item.m_ItemData;

		((TextView) view.findViewById(R.id.TextViewIndex)).setText(index);
		((UrlImageView) view.findViewById(R.id.urlImageItem)).setUrlImage(data.m_IconUrl);
		((TextView) view.findViewById(R.id.TextViewName)).setText(data.m_ItemName);
		((ImageView) view.findViewById(R.id.ImageViewStar)).setImageResource(
				Util.getItemStarResoruceId(data.m_ItemQuality, data.m_ItemQualityMax));
		// 部位(装備品)または使える回数などの文字列
		TextView text = (TextView) view.findViewById(R.id.TextView1);
		// A non-empty part name is shown for equipment; if the part name is null or empty,
		// m_VariousStr is shown instead.
		text.setText(data.m_PartName != null && data.m_PartName.length() > 0 ? data.m_PartName : data.m_VariousStr);
		view.findViewById(R.id.TextView2).setVisibility(View.GONE);
		view.findViewById(R.id.TextViewDisable).setVisibility(View.GONE);
		return view;
	}
}
