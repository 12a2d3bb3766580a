/*
 * Holds the lottery data model and its helpers: LotteryResult, LandPrizeData, RankData, PrizeData
 * and the smaller records are filled from server JSON through their setData methods, with
 * LandPrizeData building RankData entries and each RankData building its PrizeData entries. Static
 * helpers map rank numbers to localized names and ball images, add stack counts to prize names,
 * and inflate one table row view per rank. Per-continent default prize choices live in
 * GlobalData's m_DefaultPrizeList and the special-rank choice in m_SpDefaultPrize. RankData reads
 * these through getDefaultPrize and getSpDefaultPrize, and setDefaultPrize and setSpDefaultPrize
 * create the stored entry on first use.
 */
package com.valvirio.dqxtools_core.lottery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.PhotoDialog;

import java.io.Serializable;
import java.util.ArrayList;

import lib.Sys;

import main.Data;
import main.GlobalData;
import main.Util;

import org.json.JSONArray;
import org.json.JSONObject;

//------------------------------------------------
// 福引関連
//------------------------------------------------
public class Lottery {

	// 製品版で福引師のスキップをしないランク.
	public static final int PRODUCTION_NO_SKIP_RANK = 4;
	
	//************************************************
	// 福引結果
	//************************************************
	public static class LotteryResult implements Serializable
	{
		//シリアライズで使用するためのID
		private static final long serialVersionUID = 1L;

		/**
		 * Position of this result, as passed to setData by the caller.
		 */
		public int m_Index = 0;
		public int m_ChanceFlag = 0;
		public int m_Fake1st = 0;
		public int m_PrizeRank = 0;
		public String m_PrizeTitle = "";	// 賞タイトル
		public ArrayList<PrizeData> m_PrizeList = new ArrayList<PrizeData>();
		public int m_SelectedPrizeIndex = -1;
		
		public LotteryResult()
		{
			
		}

		/**
		 * Overwrites every field from one result object; missing numeric keys become 0 through
		 * optInt, and the selection is reset to -1 on each call.
		 */
		public void setData(int index, JSONObject jsonObj)
		{	
			m_Index = index;
			m_ChanceFlag = jsonObj.optInt("chanceFlag");
			m_Fake1st = jsonObj.optInt("fake1st");
			m_PrizeRank = jsonObj.optInt("rankNo");
			m_PrizeTitle = jsonObj.optString("prizeTitle");
			m_SelectedPrizeIndex = -1;
			
			// The list is cleared before refilling, so calling setData again on the same object
			// replaces the prizes instead of adding to them.
			m_PrizeList.clear();
			final JSONArray jsonArray = jsonObj.optJSONArray("playFukubikiValueList");
			// A missing or non-array playFukubikiValueList leaves the prize list empty.
			if (jsonArray != null)
			{
				for (int i = 0; i < jsonArray.length(); i++)
				{
					final JSONObject addItem = jsonArray.optJSONObject(i);
					final PrizeData addPrize = new PrizeData();
					
					addPrize.setData(addItem);
					m_PrizeList.add(addPrize);
				}
			}
		}
		
		/**
		 * Stores the m_Index field of the first prize whose web item id matches; when nothing
		 * matches, the previous selection stays. webItemId must be non-null because equals is
		 * called on it.
		 */
		public void setSelectPrize(String webItemId)
		{
			for (PrizeData prizeData : m_PrizeList)
			{
				if (webItemId.equals(prizeData.m_WebItemId))
				{
					m_SelectedPrizeIndex = prizeData.m_Index;
					break;
				}
			}
		}
		
		public boolean isPrizeSlected()
		{
			return (m_SelectedPrizeIndex >= 0);
		}
		
		/**
		 * Reads the list at position m_SelectedPrizeIndex, so it returns null while the selection
		 * is still -1.
		 */
		public final PrizeData getSelectedPrizseData()
		{
			PrizeData result = null;
			
			if (m_SelectedPrizeIndex >= 0)
			{
				result = m_PrizeList.get(m_SelectedPrizeIndex);
			}
			return result;
		}

	}
	
	
	//************************************************
	// ランク賞タイトルデータ.
	//************************************************
	public static class RankData implements Serializable
	{
		//シリアライズで使用するためのID
		private static final long serialVersionUID = 1L;
		
		public int m_Rank = 0;
		public String m_PrizeTitle = "";
		public ArrayList<PrizeData> m_PrizeList = new ArrayList<PrizeData>();
		
		public RankData()
		{
			
		}
		
		/**
		 * This method does not clear m_PrizeList first, so calling it twice on the same object
		 * appends the prizes a second time.
		 */
		public void setData(JSONObject jsonObj)
		{
			m_Rank = jsonObj.optInt("rank");
			m_PrizeTitle = jsonObj.optString("prizeTitle");
			
			final JSONArray jsonArray = jsonObj.optJSONArray("fukubikiItemDetail");
			if (jsonArray != null)
			{
				for (int i = 0; i < jsonArray.length(); i++)
				{
					final JSONObject addItem = jsonArray.optJSONObject(i);
					final PrizeData addPrize = new PrizeData();
					
					addPrize.setData(addItem);
					m_PrizeList.add(addPrize);
				}
			}
		}
		
		/**
		 * A rank is selectable only with two or more prizes; a single fixed prize or an empty list
		 * is not.
		 */
		public boolean isSelectablePrize()
		{
			return (m_PrizeList.size() > 1);
		}
		
		/**
		 * True only for a single-prize rank whose prize has a non-empty housing icon URL, so ranks
		 * with a choice never report a photo.
		 */
		public boolean hasPhoto()
		{
			return (m_PrizeList.size() == 1 && m_PrizeList.get(0).hasPhoto());
		}
		
		// 大陸ごとに設定されたデフォルトの賞を返す.
		public final PrizeData getDefaultPrize(Data.ContinentData continentData)
		{
			PrizeData result = null;
			if (continentData != null)
			{
				// Fetches the stored web item id for this continent and rank, then returns the
				// prize in this rank with that id. The result is null when there is no stored id
				// or when that id is no longer in the list.
				String defaultId = Lottery.getDefaultPrize(continentData, m_Rank);
				
				if (defaultId != null)
				{
					for (PrizeData prizeData : m_PrizeList)
					{
						if (defaultId.equals(prizeData.m_WebItemId))
						{
							result = prizeData;
							break;
						}
					}
				}
			}
			return result;
		}
		
		// こちらは特等専用処理
		public final PrizeData getSpDefaultPrize()
		{
			PrizeData result = null;
			
			// Special-rank defaults are held in one global record, not per continent, so only the
			// rank is needed for the lookup.
			final String defaultId = Lottery.getSpDefaultPrize(m_Rank);
			if (defaultId != null)
			{
				for (PrizeData prizeData : m_PrizeList)
				{
					if (defaultId.equals(prizeData.m_WebItemId))
					{
						result = prizeData;
						break;
					}
				}
			}
			return result;
		}
		
		/**
		 * Returns the first prize's housing icon URL only when the rank has exactly one prize;
		 * otherwise the result is an empty string.
		 */
		public final String getPhotoUrl()
		{
			String result = "";
			
			if (m_PrizeList.size() == 1)
			{
				result = m_PrizeList.get(0).m_HousingIconUrl;
			}
			return result;
		}
		
		public final String getRankName()
		{
			return Lottery.getRankName(m_Rank);
		}
	}
	
	//************************************************
	// 賞データ.
	//************************************************
	public static class PrizeData implements Serializable
	{
		//シリアライズで使用するためのID
		private static final long serialVersionUID = 1L;
		
		public String m_HousingIconUrl = "";
		public ArrayList<String> m_HousingIconUrlList = new ArrayList<String>();		// 複数の場合
		public String m_IconUrl = "";
		public int m_Index = 0;
		public String m_ItemName = "";				// 賞タイトル
		public int m_ItemType = 0;
		public int m_NowStackCount = 0;
		public int m_StackCount = 0;
		public String m_WebItemId = "";
		public String m_Web3dUrl = "";
		
		public PrizeData()
		{
			
		}
		
		public void setData(JSONObject jsonObj)
		{
			// Starts from the single housingIconUrl value. When a housingIconUrlList array is
			// present, its entries are appended and the first one replaces that single URL, so
			// hasPhoto and getPhotoUrl see the list's first image.
			this.m_HousingIconUrl = Util.getStringFromJSON(jsonObj, "housingIconUrl", "");
			// 複数画像を持てるようにする
			if (jsonObj.has("housingIconUrlList"))
			{
				JSONArray imgList = jsonObj.optJSONArray("housingIconUrlList");
				if (imgList != null)
				{
					for (int i = 0; i < imgList.length(); i++)
					{
						String imgUrl = imgList.opt(i).toString();
						this.m_HousingIconUrlList.add(imgUrl);
					}
					if (this.m_HousingIconUrlList.size() > 0)
						this.m_HousingIconUrl = this.m_HousingIconUrlList.get(0);
				}
			}
			this.m_IconUrl = Util.getStringFromJSON(jsonObj, "iconUrl", "");
			this.m_Index = jsonObj.optInt("index");
			this.m_ItemName = Util.getStringFromJSON(jsonObj, "itemName", "");
			this.m_ItemType = jsonObj.optInt("itemType");
			this.m_NowStackCount = jsonObj.optInt("nowStackCount");
			this.m_StackCount = jsonObj.optInt("stackCount");
			// The id used for selection matching and for stored default prizes comes from the
			// webItemNoHash key.
			this.m_WebItemId = Util.getStringFromJSON(jsonObj, "webItemNoHash", "");
			this.m_Web3dUrl = Util.getStringFromJSON(jsonObj, "web3dUrl", "");
		}
		
		public boolean hasPhoto()
		{
			return (m_HousingIconUrl.length() > 0);
		}
		
		/**
		 * Adds the stack count and unit to the item name through Lottery.getPrizeName when more
		 * than one item is stacked.
		 */
		public final String getPrizeName()
		{
			return Lottery.getPrizeName(m_ItemName, m_StackCount);
		}
		
	}
	
	//************************************************
	// 幸せのおすそわけメンバーデータ.
	//************************************************
	public static class HappyShareMember implements Serializable
	{
		//シリアライズで使用するためのID
		private static final long serialVersionUID = 1L;
		
		public String m_CharacterName;
		public String m_IconUrl;
		public String m_SmileUniqueNo;
		
		/**
		 * optString yields an empty string for any missing key, so no field is left null after
		 * this call.
		 */
		public void setHappyShareData(JSONObject jsonObj)
		{
			this.m_CharacterName = jsonObj.optString("name");
			this.m_IconUrl = jsonObj.optString("iconUrl");
			this.m_SmileUniqueNo = jsonObj.optString("smileUniqueNo");
		}
	}
	
	//************************************************
	// 贈り物アイテムデータ
	//************************************************
	public static class GiftItemData implements Serializable
	{
		//シリアライズで使用するためのID
		private static final long serialVersionUID = 1L;
		
		public String m_IconUrl = "";
		public String m_ItemName = "";
		public String m_SendStorageName = "";
		public int m_StackCount = 1;
		
		/**
		 * m_StackCount starts at 1, but a JSON object without stackCount sets it to 0 because
		 * optInt defaults to 0.
		 */
		public void setData(JSONObject jsonObj)
		{
			m_IconUrl = jsonObj.optString("iconUrl");
			m_ItemName = jsonObj.optString("itemName");
			m_SendStorageName = jsonObj.optString("sendStorageName");
			m_StackCount = jsonObj.optInt("stackCount");
		}
	}
	
	//************************************************
	// 地方福引メダルデータ.
	//************************************************
	public static class MedalData implements Serializable
	{
		//シリアライズで使用するためのID
		private static final long serialVersionUID = 1L;

		/** 総数 */
		public int m_MedalCount = 0;
		
		public int m_SumMedalCount = 0;
		
		/** メダル画像URL */
		public String m_MedalIconUrl = "";
		
		public MedalData()
		{
		}
		
		public void setData(JSONObject jsonObj)
		{
			m_MedalCount = jsonObj.optInt("medalCount");
			m_SumMedalCount = jsonObj.optInt("sumMedalCount");
			m_MedalIconUrl = jsonObj.optString("medalIconUrl");
		}
	}
	
	//************************************************
	// 地方福引データ.
	//************************************************
	public static class LandPrizeData implements Serializable
	{
		//シリアライズで使用するためのID
		private static final long serialVersionUID = 1L;

		public ArrayList<RankData> m_RankList = new ArrayList<RankData>();
		
		public LandPrizeData()
		{
			
		}
		
		/**
		 * Appends one RankData per array element in order without clearing first; call clear()
		 * before reloading the same object.
		 */
		public void setData(JSONObject jsonObj)
		{
			JSONArray jsonArray = jsonObj.optJSONArray("fukubikiItemListValue");
			if (jsonArray != null)
			{
				for (int i = 0; i < jsonArray.length(); i++)
				{
					JSONObject addItem = jsonArray.optJSONObject(i);
					RankData addRank = new RankData();
					
					addRank.setData(addItem);
					m_RankList.add(addRank);
				}
			}
		}
		
		// 選択式の賞を含んでいるか
		public boolean hasSelectablePrize()
		{
			// Stops at the first rank holding two or more prizes.
			boolean result = false;
			
			for (RankData rankData : this.m_RankList)
			{
				if (rankData.isSelectablePrize())
				{
					result = true;
					break;
				}
			}
			return result;
		}
		
		public void clear()
		{
			m_RankList.clear();
		}
	}
	
	//-----------------------------------------
	// 賞選択一覧の作成
	//-----------------------------------------
	/**
	 * @param act ActivityBase
	 * @param rankData ランクデータ
	 * @param isSp 特等かどうか
	 * @param isMyFolder マイフォルダからの福引かどうか.
	 * @param onClickListener 賞が複数ある場合に賞選択一覧にセットするOnClickListener
	 */
	@SuppressLint("InflateParams")
	public static View createPrizeLayout(final ActivityBase act,
										final RankData rankData,
										final boolean isSp,
										final Data.ContinentData continentData,
										boolean isMyFolder,
										final View.OnClickListener onClickListener)
	{
		// Inflated with a null parent. The row's tag holds the RankData so that the click listener
		// supplied by the caller can tell which rank was tapped.
		final View layoutView = act.getLayoutInflater().inflate(R.layout.table_lottery_gift, null);
		final View.OnClickListener retListener = onClickListener;

		layoutView.setTag(rankData);
		((ImageView)layoutView.findViewById(R.id.ImageViewBall)).setImageResource(getRankImageResource(rankData.m_Rank, isSp));
		((TextView)layoutView.findViewById(R.id.TextViewGiftRank)).setText(rankData.getRankName());

		// 賞名の表示
		final TextView textView = (TextView)layoutView.findViewById(R.id.TextViewGiftName);
		// The rank title is shown unless this continent has a stored default that is still in the
		// rank's list; in that case the prize name, with its count, is shown in yellow.
		String prizeName = rankData.m_PrizeTitle;
		if (continentData != null)
		{
			final PrizeData defaultPrizeData = rankData.getDefaultPrize(continentData);
			if (defaultPrizeData != null)
			{
				// デフォルトの賞が選択された場合
				Util.setFontColor(textView, Util.FontColor.YELLOW);
				prizeName = defaultPrizeData.getPrizeName();
			}
		}
		textView.setText(prizeName);
		
		// 写真付きの賞の場合、カメラを表示.
		if (isMyFolder && rankData.hasPhoto())
		{
			// The camera icon appears only in my-folder mode for single-prize ranks with a photo.
			// Tapping it opens PhotoDialog with the first prize's image list and 3D URL, but only
			// when act.setClicked(true) returns false.
			layoutView.findViewById(R.id.ImageViewCamera).setVisibility(View.VISIBLE);
			layoutView.findViewById(R.id.ImageViewCamera).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!act.setClicked(true)){
						(new PhotoDialog(act, rankData.m_PrizeList.get(0).m_HousingIconUrlList, rankData.m_PrizeList.get(0).m_Web3dUrl)).show();
					}
				}
			});
		}
		else
			layoutView.findViewById(R.id.ImageViewCamera).setVisibility(View.GONE);
		
		// The whole row gets the caller's listener and the arrow only when there are two or more
		// prizes to choose from; otherwise the arrow is hidden and no listener is set.
		if (rankData.m_PrizeList.size() >= 2)
		{
			// 賞が複数あるので選択肢の画面表示可能.
			layoutView.findViewById(R.id.LayoutArrow).setVisibility(View.VISIBLE);
			layoutView.setOnClickListener(retListener);
		}
		else
		{
			layoutView.findViewById(R.id.LayoutArrow).setVisibility(View.GONE);
		}
		return layoutView;
	}
	
	/**
	 * @param act ActivityBase
	 * @param rankData ランクデータ
	 * @param isSp 特等かどうか
	 * @param isMyFolder マイフォルダからの福引かどうか.
	 * @param onClickListener 賞が複数ある場合に賞選択一覧にセットするOnClickListener
	 */
	@SuppressLint("InflateParams")
	public static View createSpPrizeLayout(final ActivityBase act,
										final RankData rankData,
										final boolean isSp,
										boolean isMyFolder,
										final View.OnClickListener onClickListener)
	{
		// Builds the same row as createPrizeLayout, except that the highlighted default comes from
		// the global special-rank setting, so no continent is needed.
		final View layoutView = act.getLayoutInflater().inflate(R.layout.table_lottery_gift, null);
		final View.OnClickListener retListener = onClickListener;

		layoutView.setTag(rankData);
		((ImageView)layoutView.findViewById(R.id.ImageViewBall)).setImageResource(getRankImageResource(rankData.m_Rank, isSp));
		((TextView)layoutView.findViewById(R.id.TextViewGiftRank)).setText(rankData.getRankName());

		// 賞名の表示
		final TextView textView = (TextView)layoutView.findViewById(R.id.TextViewGiftName);
		String prizeName = rankData.m_PrizeTitle;
		final PrizeData defaultPrizeData = rankData.getSpDefaultPrize();
		if (defaultPrizeData != null)
		{
			// デフォルトの賞が選択された場合
			Util.setFontColor(textView, Util.FontColor.YELLOW);
			prizeName = defaultPrizeData.getPrizeName();
		}
		
		textView.setText(prizeName);
		
		// 写真付きの賞の場合、カメラを表示.
		if (isMyFolder && rankData.hasPhoto() )
		{
			layoutView.findViewById(R.id.ImageViewCamera).setVisibility(View.VISIBLE);
			layoutView.findViewById(R.id.ImageViewCamera).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!act.setClicked(true)){
						(new PhotoDialog(act, rankData.m_PrizeList.get(0).m_HousingIconUrlList, rankData.m_PrizeList.get(0).m_Web3dUrl)).show();
					}
				}
			});
		}
		else
			layoutView.findViewById(R.id.ImageViewCamera).setVisibility(View.GONE);
		
		if (rankData.m_PrizeList.size() >= 2)
		{
			// 賞が複数あるので選択肢の画面表示可能.
			layoutView.findViewById(R.id.LayoutArrow).setVisibility(View.VISIBLE);
			layoutView.setOnClickListener(retListener);
		}
		else
		{
			layoutView.findViewById(R.id.LayoutArrow).setVisibility(View.GONE);
		}
		return layoutView;
	}
	
	//-----------------------------------------
	// ランクに対応する名称を取得.
	//-----------------------------------------
	public static String getRankName(int rankNo)
	{
		// Returns an empty string when Sys.CONTEXT is null. Ranks map to index rankNo-1, so rank 1
		// reads lottery_rank_0 and rank 10 reads lottery_rank_9. A rank of 0, or above 10, throws
		// ArrayIndexOutOfBoundsException.
		String result = "";
		
		if (Sys.CONTEXT != null)
		{
			Resources r = Sys.CONTEXT.getResources();
			
			// ランク最大値
			final int MAX_RANK = ActivityBasea.G;
			
			// 景品ランクと名称を定義
			assert(1 <= rankNo && rankNo <= MAX_RANK);
			final int[] sNameId = {
				R.string.lottery_rank_0,
				R.string.lottery_rank_1,
				R.string.lottery_rank_2,
				R.string.lottery_rank_3,
				R.string.lottery_rank_4,
				R.string.lottery_rank_5,
				R.string.lottery_rank_6,
				R.string.lottery_rank_7,
				R.string.lottery_rank_8,
				R.string.lottery_rank_9,
			};
			
			result = r.getString(sNameId[rankNo-1]);
		}
		
		return result;
	}
	
	//-----------------------------------------
	// ランクに対応する画像の取得 1等〜返礼
	//-----------------------------------------
	public static int getRankImageResource(int rankNo, boolean isSpecial)
	{
		// Chooses the special or the normal ball set, then indexes it at rankNo-1 as getRankName
		// does; for example, rank 1 gives icon_ball_special, or icon_sp_ball_special when
		// isSpecial is true. Unlike getRankName, this needs no context.
		int result = 0;

		// ランク最大値
		final int MAX_RANK = ActivityBasea.G;

		// 特殊景品の画像を取得する
		assert(1 <= rankNo && rankNo <= MAX_RANK);
		if(isSpecial){
			final int[] sRankToResId = {
				R.drawable.icon_sp_ball_special,
				R.drawable.icon_sp_ball_1,
				R.drawable.icon_sp_ball_2,
				R.drawable.icon_sp_ball_3,
				R.drawable.icon_sp_ball_4,
				R.drawable.icon_sp_ball_5,
				R.drawable.icon_sp_ball_6,
				R.drawable.icon_sp_ball_7,
				R.drawable.icon_sp_ball_8,
				R.drawable.icon_sp_ball_9,
			};
			result = sRankToResId[rankNo-1];
		}
		else {
			final int[] sRankToResId = {
				R.drawable.icon_ball_special,
				R.drawable.icon_ball_1,
				R.drawable.icon_ball_2,
				R.drawable.icon_ball_3,
				R.drawable.icon_ball_4,
				R.drawable.icon_ball_5,
				R.drawable.icon_ball_6,
				R.drawable.icon_ball_7,
				R.drawable.icon_ball_8,
				R.drawable.icon_ball_9,
			};
			result = sRankToResId[rankNo-1];
		}
		return result;
	}
	
	//-----------------------------------------
	// 賞名を取得
	//-----------------------------------------
	public static String getPrizeName(String prizeName, int stackCount)
	{
		// Appends a space, the count and the item unit only when stackCount is above 1. For
		// example, with a name of "Herb" and a count of 3, the result is "Herb 3" followed by the
		// unit string. A count of 0 or 1, or a null context, returns the name unchanged.
		String result = prizeName;
		
		if (Sys.CONTEXT != null)
		{
			final Resources r = Sys.CONTEXT.getResources();
            result += (stackCount > 1 ? " " + stackCount + r.getString(R.string.unit_lottery_item) : "");
		}
		return result;
	}
	
	//-----------------------------------------
	// 賞名2(枚数単位)を取得
	//-----------------------------------------
	public static String getPrizeName2(String prizeName, int stackCount)
	{
		// Same rule as getPrizeName, but the count is followed by the ticket unit string instead
		// of the item unit.
		String result = prizeName;
		
		if (Sys.CONTEXT != null)
		{
			final Resources r = Sys.CONTEXT.getResources();
            result += (stackCount > 1 ? " " + stackCount + r.getString(R.string.unit_ticket) : "");
		}
		return result;
	}
	
	public static String getNecessarySpaceText(Activity act, JSONObject parse, String key)
	{
		// Concatenates one lottery109-formatted line per entry, using that entry's name and num
		// values; a missing key gives an empty string.
		String result = "";
		JSONArray necessInfoList = parse.optJSONArray(key);
		if (necessInfoList != null)
		{
			for (int i = 0; i < necessInfoList.length(); i++)
			{
				JSONObject info = necessInfoList.optJSONObject(i);
				result += act.getString(R.string.lottery109, info.optString("name"), info.optInt("num"));
			}
		}
		return result;
	}
	
	//-----------------------------------------
	// デフォルトの賞データを取得
	//-----------------------------------------
	protected static Data.DefaultPrizeData getDefaultPrizeData(int continentIndex)
	{
		// Returns the first stored entry whose m_Index equals the continent index, or null when
		// none matches.
		Data.DefaultPrizeData result = null;
		
		for (Data.DefaultPrizeData defaultData : GlobalData.inst().m_DefaultPrizeList)
		{
			if (defaultData.m_Index != continentIndex) { continue; }
			
			result = defaultData;
			break;
		}
		return result;
	}
	
	public static String getDefaultPrize(Data.ContinentData continentData, int rank)
	{
		String result = null;
		
		if (continentData != null)
		{
			Data.DefaultPrizeData targetData = Lottery.getDefaultPrizeData(continentData.m_Index);
			if (targetData != null)
			{
				result = targetData.getDefaultPrize(rank);
			}
		}
		return result;
	}
	
	/**
	 * Updates the existing entry for this continent index, or creates one and appends it to the
	 * global list, so that later getDefaultPrizeData calls find it.
	 */
	public static void setDefaultPrize(int index, int rank, String prizeId)
	{
		Data.DefaultPrizeData target = getDefaultPrizeData(index);
		if (target != null)
		{
			target.setDefaultPrize(rank, prizeId);
		}
		else
		{
			target = new Data.DefaultPrizeData(index);
			target.setDefaultPrize(rank, prizeId);
			GlobalData.inst().m_DefaultPrizeList.add(target);
		}
	}
	
	public static void clearDefaultPrize(int index, int rank)
	{
		// Does nothing when no entry exists yet for this continent index.
		Data.DefaultPrizeData target = getDefaultPrizeData(index);
		
		if (target != null)
		{
			target.clear(rank);
		}
	}
	
	public static String getSpDefaultPrize(int rank)
	{
		// Returns null until setSpDefaultPrize has created the global special-rank record.
		String result = null;
		
		Data.SpDefaultPrizeData target = GlobalData.inst().m_SpDefaultPrize;
		if (target != null)
		{
			result = target.getDefaultPrize(rank);
		}
		return result;
	}
	
	public static void setSpDefaultPrize(int rank, String prizeId)
	{
		// Creates the global special-rank record on first use, then stores the prize id for the
		// rank.
		if (GlobalData.inst().m_SpDefaultPrize != null)
		{
			GlobalData.inst().m_SpDefaultPrize.setDefaultPrize(rank, prizeId);
		}
		else
		{
			GlobalData.inst().m_SpDefaultPrize = new Data.SpDefaultPrizeData();
			GlobalData.inst().m_SpDefaultPrize.setDefaultPrize(rank, prizeId);
		}
	}
	
	public static void clearSpDefaultPrize(int rank)
	{
		// Does nothing while the global special-rank record has not been created.
		Data.SpDefaultPrizeData target = GlobalData.inst().m_SpDefaultPrize;
		
		if (target != null)
		{
			target.clear(rank);
		}
	}
	
	public Lottery()
	{
		
	}
}
