/*
 * Holds the records parsed from server JSON and handed between screens, each as a Serializable
 * nested class with public m_ fields. Most classes fill themselves through setData(JSONObject)
 * with opt* reads, so a missing key leaves 0, false or an empty string instead of throwing. Keys
 * treated as optional go through optStringNull and become null. The shared helpers turn JSON
 * arrays into lists and never return null. BazaarSelectData keeps its display labels in step with
 * its numeric ranges. StorageData defines the storage identity that its ticket and
 * GenkidamaStorageData subclasses reuse.
 */
package main;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import lib.Sys;

import org.json.JSONArray;
import org.json.JSONObject;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.syokunin.Syokunin;

/**
 * サーバーから受け取るデータや画面間で受け渡すデータの入れ物
 */
public class Data {

	// キーが無い、または null の場合は null を返す
	private static String optStringNull(JSONObject obj, String key) {
		// isNull is true both for a missing key and for an explicit JSON null, and either gives
		// null here. A plain optString would give a string in those cases, so callers can test for
		// null instead.
		return obj.isNull(key) ? null : obj.optString(key);
	}

	// 文字列の配列をリストにする
	private static ArrayList<String> toStringList(JSONArray array) {
		// A null array yields an empty list, so fields filled from it are never null. Each element
		// goes through optString, so entries that are not strings become their string form.
		ArrayList<String> list = new ArrayList<String>();
		if (array != null) {
			for (int i = 0; i < array.length(); ++i) {
				list.add(array.optString(i));
			}
		}
		return list;
	}

	// 錬金効果の配列をリストにする
	private static void setRenkinList(ArrayList<ItemRenkin> list, JSONArray array) {
		// Clears and refills the caller's own list rather than returning a new one, so the list
		// object held by ItemData or ItemDetail stays the same. A null array leaves it empty, and
		// entries that are not objects are skipped.
		list.clear();
		for (int i = 0; array != null && i < array.length(); ++i) {
			JSONObject renkin = array.optJSONObject(i);
			if (renkin != null) {
				ItemRenkin data = new ItemRenkin();
				data.m_Name = renkin.optString("name");
				data.m_NameType = renkin.optInt("nameType");
				data.m_Word = renkin.optString("word");
				data.m_IsParupunte = renkin.optBoolean("isParupunte");
				list.add(data);
			}
		}
	}

	// {"key","value"} の配列を [key, value] のリストにする
	private static ArrayList<String[]> toPairList(JSONArray array) {
		// Each element must be an object; other entries are skipped. A missing key or value
		// becomes an empty string in its pair, e.g. {"key":"A"} gives ["A", ""].
		ArrayList<String[]> list = new ArrayList<String[]>();
		if (array != null) {
			for (int i = 0; i < array.length(); ++i) {
				JSONObject obj = array.optJSONObject(i);
				if (obj != null) {
					list.add(new String[] { obj.optString("key"), obj.optString("value") });
				}
			}
		}
		return list;
	}

	private static boolean isSame(String a, String b) {
		// Null-safe equality: two nulls match, and a null never matches a non-null.
		return (a == null) ? (b == null) : a.equals(b);
	}

	//************************************************
	// バナー
	//************************************************
	public static class BannerData implements Serializable {
		private static final long serialVersionUID = 1L;
		public String m_FileUrl = "";
		public String m_LinkUrl = "";

		public BannerData() {
		}

		public void setData(JSONObject obj) {
			// Both URLs become empty strings when their keys are missing, the same as the field
			// defaults.
			m_FileUrl = obj.optString("fileUrl");
			m_LinkUrl = obj.optString("linkUrl");
		}
	}

	//************************************************
	// バザー検索条件
	//************************************************
	public static class BazaarSelectData implements Serializable {
		private static final long serialVersionUID = 1L;

		// 価格の上限なし
		private static final long PRICE_MAX = 9999999999L;

		// 検索条件ごとの有効/無効
		public static class SectionEnableData implements Serializable {
			private static final long serialVersionUID = 1L;
			/**
			 * Every flag starts false and is set only by checkEnableSection, one flag per
			 * search-condition section.
			 */
			public boolean m_bLargeCategory = false;
			public boolean m_bSmallCategory = false;
			public boolean m_bItem = false;
			public boolean m_bStack = false;
			public boolean m_bJob = false;
			public boolean m_bLevel = false;
			public boolean m_bStar = false;
			public boolean m_bRenkinNum = false;
			public boolean m_bRenkinNo = false;
			public boolean m_bRenkinValue = false;
			public boolean m_bRenkinNo2 = false;
			public boolean m_bRenkinValue2 = false;
			public boolean m_bPrice = false;
			public boolean m_bMaker = false;

			public SectionEnableData() {
			}
		}

		public boolean m_IsLock = false;			// 履歴のロック
		public int m_LargeCategoryNo;
		public String m_LargeCategoryName;
		public int m_SmallCategoryNo;
		public String m_SmallCategoryName;
		public boolean m_IsSmallCategory;
		/**
		 * Copied in by setCateoryData. checkEnableSection tests it against the values 2 to 5 to
		 * decide which sections apply.
		 */
		public int m_DetailMode;
		public int m_MaxStackCount;
		public String m_ItemName;
		/**
		 * Null means no specific item. It is reset together with m_ItemName whenever the category
		 * changes.
		 */
		public String m_WebItemId;
		public int m_StackMin;
		public int m_StackMax;
		public String m_StackName;
		public int m_JobNo;
		public String m_JobName;
		public int m_LvMin;
		public int m_LvMax;
		public int m_StarMin;
		public int m_StarMax;
		public String m_StarName;
		public int m_DiffMin;
		public int m_DiffMax;
		public String m_DiffMinName;
		public String m_DiffMaxName;
		public int m_RenkinMin;
		public int m_RenkinMax;
		public String m_RenkinNumName;
		public int m_RenkinNo;
		public String m_RenkinName;
		public int m_RenkinNumType;
		/**
		 * Starts at the chosen effect's m_MinNum when setRenkinData picks an effect.
		 */
		public float m_RenkinValue;
		public int m_RenkinNo2;
		public String m_RenkinName2;
		public int m_RenkinNumType2;
		public float m_RenkinValue2;
		/**
		 * setPrice keeps min <= max. The two name fields below are the matching display labels.
		 */
		public long m_PriceMin;
		public long m_PriceMax;
		public String m_PriceMinName;
		public String m_PriceMaxName;
		public String m_MakerName;
		public String m_MakerSmileUniqueNo;

		public BazaarSelectData() {
			// Runs init, so a new instance starts with every condition open and every label
			// filled.
			init();
		}

		// 全ての条件を「なんでも」に戻す
		public void init() {
			// Ranges are set through the setters rather than directly, so each range and its label
			// stay consistent. m_IsLock is not touched, so a locked history entry stays locked
			// after init.
			m_LargeCategoryNo = 0;
			m_LargeCategoryName = "未選択";
			m_SmallCategoryNo = 0;
			m_SmallCategoryName = "なんでも";
			m_IsSmallCategory = false;
			m_DetailMode = 0;
			m_MaxStackCount = 0;
			m_ItemName = "なんでも";
			m_WebItemId = null;
			m_JobNo = 0;
			m_JobName = "なんでも";
			// The level range starts at SysData's m_MinLv and m_MaxLv, read when init runs.
			m_LvMin = SysData.m_MinLv;
			m_LvMax = SysData.m_MaxLv;
			m_MakerName = null;
			m_MakerSmileUniqueNo = null;
			setStack(1, 99);
			setQuality(0, 3);
			setDifficultyData(1, 10);
			// Effect count 0 to 8 gives the "any" label, and clearRenkinData(1) then resets both
			// effect slots.
			setRenkinCount(0, 8);
			clearRenkinData(1);
			// The price starts fully open: 0 and PRICE_MAX produce the no-lower-limit and
			// no-upper-limit labels.
			setPrice(0, PRICE_MAX, true);
		}

		// カテゴリを設定。カテゴリが変わった場合はアイテム名を戻す
		public void setCateoryData(int largeNo, int smallNo, int detailMode, int maxStackCount,
				String largeName, String smallName, boolean isSmallCategory) {
			// Only a change in the large or small number resets the item. Going from (2,5) to
			// (2,6) clears the chosen item, while repeating (2,5) with another detail mode keeps
			// it. Detail mode, stack count and names are always overwritten.
			if (largeNo != m_LargeCategoryNo || smallNo != m_SmallCategoryNo) {
				m_ItemName = "なんでも";
				m_WebItemId = null;
			}
			m_LargeCategoryNo = largeNo;
			m_SmallCategoryNo = smallNo;
			m_DetailMode = detailMode;
			m_MaxStackCount = maxStackCount;
			m_LargeCategoryName = largeName;
			m_SmallCategoryName = smallName;
			m_IsSmallCategory = isSmallCategory;
		}

		// できのよさ(0～3)
		public void setQuality(int min, int max) {
			// Only the full range 0 to 3 counts as "any", and a max of 0 means "none". Equal ends
			// give the "only" label. Every other pair is labelled by its minimum alone, so (1,2)
			// and (1,3) both read ★1以上.
			m_StarMin = min;
			m_StarMax = max;
			if (min == 0 && max == 3) {
				m_StarName = "なんでも";
			}
			else if (max == 0) {
				m_StarName = "なし";
			}
			else if (min == max) {
				m_StarName = "★" + min + "のみ";
			}
			else {
				m_StarName = "★" + min + "以上";
			}
		}

		// 難易度(1～10 が ★0.5～★5)
		public void setDifficultyData(int min, int max) {
			// Values are half-stars: 1 shows ★0.5 and 10 shows ★5, so the default (1,10) labels
			// the full range.
			m_DiffMin = min;
			m_DiffMax = max;
			m_DiffMinName = getStarString(min) + " ～";
			m_DiffMaxName = "～ " + getStarString(max);
		}

		private static String getStarString(int value) {
			// Integer halving, plus ".5" for odd values: 7 gives ★3.5 and 4 gives ★2.
			return "★" + (value / 2) + ((value % 2 != 0) ? ".5" : "");
		}

		// 錬金効果の設定(no:1 or 2)
		public void setRenkinData(SysData.RenkinData data, int no) {
			// Any no other than 1 writes the second slot. The value starts at the effect's minimum
			// number.
			if (no == 1) {
				m_RenkinNo = data.m_Id;
				m_RenkinName = data.m_Name;
				m_RenkinNumType = data.m_NumType;
				m_RenkinValue = data.m_MinNum;
				// 効果１が「なんでも」なら効果２も戻す
				if (data.m_Id == 0) {
					clearRenkinData(2);
				}
			}
			else {
				m_RenkinNo2 = data.m_Id;
				m_RenkinName2 = data.m_Name;
				m_RenkinNumType2 = data.m_NumType;
				m_RenkinValue2 = data.m_MinNum;
			}
		}

		// 錬金効果数
		public void setRenkinCount(int min, int max) {
			// The max == 0 test comes first, so (0,0) is labelled "none" and clears both effects
			// rather than reading as "any". Otherwise min 0 is "any", equal ends give the "only"
			// label, and (2,8) gives ＋2以上.
			m_RenkinMin = min;
			m_RenkinMax = max;
			if (max == 0) {
				m_RenkinNumName = "なし";
				clearRenkinData(1);
			}
			else if (min == 0) {
				m_RenkinNumName = "なんでも";
			}
			else if (min == max) {
				m_RenkinNumName = "＋" + min + "のみ";
			}
			else {
				m_RenkinNumName = "＋" + min + "以上";
			}
		}

		// 錬金効果を no 番目以降クリア
		public void clearRenkinData(int no) {
			// A no of 1 or less also resets the first slot. The second slot is reset for every no,
			// so clearing slot 1 always clears slot 2 as well.
			if (no <= 1) {
				m_RenkinNo = 0;
				m_RenkinName = "なんでも";
				m_RenkinNumType = 0;
				m_RenkinValue = 0;
			}
			m_RenkinNo2 = 0;
			m_RenkinName2 = "なんでも";
			m_RenkinNumType2 = 0;
			m_RenkinValue2 = 0;
		}

		// 個数
		public void setStack(int min, int max) {
			m_StackMin = min;
			m_StackMax = max;
			// The label is built from both ends, e.g. (1,99) gives 1～99個.
			m_StackName = min + "～" + max + "個";
		}

		// 価格。isMin は下限を変更したかどうか(逆転したら反対側を合わせる)
		public void setPrice(long min, long max, boolean isMin) {
			// When the ends cross, the side just edited wins. Min 5000 with max 1000 and isMin
			// true sets both to 5000; with isMin false both become 1000.
			if (min > max) {
				if (isMin) {
					max = min;
				}
				else {
					min = max;
				}
			}
			m_PriceMin = min;
			m_PriceMax = max;
			// Zero or below shows no lower limit, and PRICE_MAX or above shows no upper limit.
			// Other values go through Util.convertToNumberFormat with a G suffix.
			m_PriceMinName = (min <= 0) ? "下限なし" : Util.convertToNumberFormat(min) + "G";
			m_PriceMaxName = (max >= PRICE_MAX) ? "上限なし" : Util.convertToNumberFormat(max) + "G";
		}

		// 選択中のカテゴリで使える条件
		public SectionEnableData checkEnableSection() {
			// Builds a fresh flag set on each call. With no large category (number 0), every
			// section except the large category is off. Detail mode 3 turns on job, level and
			// effect count.
			SectionEnableData data = new SectionEnableData();
			boolean isCategory = (m_LargeCategoryNo > 0);
			boolean isEquip = isCategory && (m_DetailMode == 3);

			data.m_bLargeCategory = true;
			data.m_bSmallCategory = isCategory && m_IsSmallCategory;
			data.m_bItem = isCategory && (m_DetailMode != 4);
			data.m_bStack = isCategory && (m_MaxStackCount > 1);
			data.m_bJob = isEquip;
			data.m_bLevel = isEquip;
			data.m_bStar = isCategory && (m_DetailMode >= 2 && m_DetailMode <= 5);
			data.m_bRenkinNum = isEquip;
			// The effect sections form a chain. Effect 1 needs an effect-count max above 0, and
			// its value needs an effect 1 chosen. Effect 2 needs that value section, and effect
			// 2's value needs an effect 2 chosen. A max of 0 turns off all four.
			data.m_bRenkinNo = isEquip && (m_RenkinMax > 0);
			data.m_bRenkinValue = data.m_bRenkinNo && (m_RenkinNo > 0);
			data.m_bRenkinNo2 = data.m_bRenkinValue;
			data.m_bRenkinValue2 = data.m_bRenkinNo2 && (m_RenkinNo2 > 0);
			data.m_bPrice = isCategory;
			data.m_bMaker = isCategory && (m_DetailMode == 2 || m_DetailMode == 3);
			return data;
		}

		// 同じ検索条件か(名前とロックは比べない)
		public boolean isEqual(BazaarSelectData data) {
			// A null argument gives false. Besides labels and lock, m_MaxStackCount,
			// m_IsSmallCategory and both effect number types are also left out. The item name and
			// the maker name are compared as conditions alongside their ids.
			return (data != null)
				&& m_LargeCategoryNo == data.m_LargeCategoryNo
				&& m_SmallCategoryNo == data.m_SmallCategoryNo
				&& m_DetailMode == data.m_DetailMode
				&& isSame(m_WebItemId, data.m_WebItemId)
				&& isSame(m_ItemName, data.m_ItemName)
				&& m_StackMin == data.m_StackMin && m_StackMax == data.m_StackMax
				&& m_JobNo == data.m_JobNo
				&& m_LvMin == data.m_LvMin && m_LvMax == data.m_LvMax
				&& m_StarMin == data.m_StarMin && m_StarMax == data.m_StarMax
				&& m_DiffMin == data.m_DiffMin && m_DiffMax == data.m_DiffMax
				&& m_RenkinMin == data.m_RenkinMin && m_RenkinMax == data.m_RenkinMax
				&& m_RenkinNo == data.m_RenkinNo && m_RenkinValue == data.m_RenkinValue
				&& m_RenkinNo2 == data.m_RenkinNo2 && m_RenkinValue2 == data.m_RenkinValue2
				&& m_PriceMin == data.m_PriceMin && m_PriceMax == data.m_PriceMax
				&& isSame(m_MakerName, data.m_MakerName)
				&& isSame(m_MakerSmileUniqueNo, data.m_MakerSmileUniqueNo);
		}
	}

	//************************************************
	// キャラクターのプロフィール
	//************************************************
	public static class CharaProfile implements Serializable {
		private static final long serialVersionUID = 1L;

		// ステータス
		public static class Param implements Serializable {
			private static final long serialVersionUID = 1L;
			public int m_hp;
			public int m_mp;
			public int m_atk;
			public int m_atk_left;
			public boolean m_isAtkLeft;
			public int m_def;
			public int m_bodydef;
			public int m_atkmagic;
			public int m_defmagic;
			public int m_power;
			public int m_speed;
			public int m_dex;
			public int m_charm;
			public int m_stylish;
			public int m_heavy;

			public Param() {
			}

			private void setData(JSONObject obj) {
				// Each missing key reads as 0 or false.
				m_hp = obj.optInt("hp");
				m_mp = obj.optInt("mp");
				m_atk = obj.optInt("atk");
				m_atk_left = obj.optInt("atk_left");
				m_isAtkLeft = obj.optBoolean("isAtkLeft");
				m_def = obj.optInt("def");
				m_bodydef = obj.optInt("bodydef");
				m_atkmagic = obj.optInt("atkmagic");
				m_defmagic = obj.optInt("defmagic");
				m_power = obj.optInt("power");
				m_speed = obj.optInt("speed");
				m_dex = obj.optInt("dex");
				m_charm = obj.optInt("charm");
				m_stylish = obj.optInt("stylish");
				m_heavy = obj.optInt("heavy");
			}
		}

		// システム情報
		public static class SystemData implements Serializable {
			private static final long serialVersionUID = 1L;
			public int m_totalPlayTime;		// 秒

			public SystemData() {
			}
		}

		/**
		 * m_Detail, m_Param and m_System always hold an object. m_Team stays null until a profile
		 * carrying teamDetail is parsed.
		 */
		public CharacterDetail m_Detail = new CharacterDetail();
		public Param m_Param = new Param();
		public SystemData m_System = new SystemData();
		public TeamDetail m_Team = null;
		public HashMap<String, Equipment> m_EquipmentMap = new HashMap<String, Equipment>();
		/**
		 * setCharacterDetail does not fill the friend and photo lists; they keep whatever callers
		 * put in them.
		 */
		public ArrayList<CharacterDetail> m_FriendList = new ArrayList<CharacterDetail>();
		public ArrayList<Photo> m_PhotoList = new ArrayList<Photo>();
		public int m_ChargeTime;
		public int m_PaidGemNum;
		public int m_FreeGemNum;
		public boolean m_IsFriends;
		public boolean m_IsTeamMembers;
		public boolean m_IsUpdateImagePrint;
		public boolean m_IsFuncOrb;
		public boolean m_IsFuncTraining;

		public CharaProfile() {
		}

		public void setCharacterDetail(JSONObject obj) {
			// Detail, status and system objects are replaced on each call, so values from an
			// earlier profile do not remain when keys are missing.
			m_Detail = new CharacterDetail();
			m_Detail.setData(obj);
			m_ChargeTime = obj.optInt("chargeTime");
			m_IsFriends = obj.optBoolean("isFriends");
			m_IsTeamMembers = obj.optBoolean("isTeamMembers");
			m_IsUpdateImagePrint = obj.optBoolean("isUpdateImagePrint");
			m_IsFuncOrb = obj.optBoolean("isFuncOrb");
			m_IsFuncTraining = obj.optBoolean("isFuncTraining");

			m_Param = new Param();
			JSONObject param = obj.optJSONObject("statusParam");
			if (param != null) {
				m_Param.setData(param);
			}

			m_System = new SystemData();
			JSONObject system = obj.optJSONObject("system");
			if (system != null) {
				// Only totalPlayTime is read from the system object. Without that object the play
				// time stays 0.
				m_System.m_totalPlayTime = system.optInt("totalPlayTime");
			}

			// 装備は部位をキーにする
			m_EquipmentMap.clear();
			JSONArray array = obj.optJSONArray("equipmentList");
			if (array != null) {
				for (int i = 0; i < array.length(); ++i) {
					JSONObject equip = array.optJSONObject(i);
					if (equip != null) {
						Equipment data = new Equipment();
						data.setData(equip);
						// Keyed by m_Part: two entries with the same part keep the later one, and
						// an entry with no part is stored under the empty string.
						m_EquipmentMap.put(data.m_Part, data);
					}
				}
			}

			// Reset first, so a profile without teamDetail clears a team left from an earlier
			// call.
			m_Team = null;
			JSONObject team = obj.optJSONObject("teamDetail");
			if (team != null) {
				m_Team = new TeamDetail();
				m_Team.setData(team);
			}
		}
	}

	//************************************************
	// キャラクター詳細
	//************************************************
	public static class CharacterDetail implements Serializable {
		private static final long serialVersionUID = 1L;
		public String m_WebPcNo = "";
		public String m_CharacterName = "";
		public String m_SmileUniqueNo = "";
		public String m_IconUrl = "";
		public String m_LargeUrl = "";
		public String m_Web3dUrl = "null";		// 無い場合は "null"
		public String m_ImgLastUpdateStr = "";
		public String m_Katagaki = "";
		public String m_Job = "";
		public int m_Lv;
		public String m_Race = "";
		public String m_Gender = "";
		public int m_Gold;
		public int m_SafeGold;
		public int m_LoginStatus;
		public String m_Stage = "";
		public String m_World = "";
		public String m_ContinentIconUrl = "";
		public boolean m_IsOwnFirm;
		public int m_WaterStatus;
		public boolean m_IsGardeningDeleted;
		public boolean m_IsGardeningFavorite;

		public CharacterDetail() {
		}

		public void setData(JSONObject obj) {
			// Every string falls back to empty when its key is missing, except web3dUrl, whose
			// fallback matches the field's default.
			m_WebPcNo = obj.optString("webPcNo");
			m_CharacterName = obj.optString("characterName");
			m_SmileUniqueNo = obj.optString("smileUniqueNo");
			m_IconUrl = obj.optString("iconUrl");
			m_LargeUrl = obj.optString("largeUrl");
			m_Web3dUrl = obj.optString("web3dUrl", "null");
			m_ImgLastUpdateStr = obj.optString("imgLastUpdateStr");
			m_Katagaki = obj.optString("katagaki");
			m_Job = obj.optString("job");
			m_Lv = obj.optInt("lv");
			m_Race = obj.optString("race");
			m_Gender = obj.optString("gender");
			m_Gold = obj.optInt("gold");
			m_SafeGold = obj.optInt("safegold");
			m_LoginStatus = obj.optInt("loginStatus");
			m_Stage = obj.optString("stageName");
			m_World = obj.optString("worldName");
			m_ContinentIconUrl = obj.optString("continentIconUrl");
			m_IsOwnFirm = obj.optBoolean("isOwnFirm");
			m_WaterStatus = obj.optInt("waterStatus");
			// The two gardening flags come from the isDeleted and isGardeningFavorite keys.
			m_IsGardeningDeleted = obj.optBoolean("isDeleted");
			m_IsGardeningFavorite = obj.optBoolean("isGardeningFavorite");
		}
	}

	//************************************************
	// 大陸
	//************************************************
	public static class ContinentData implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * -1 marks that no continent is set. isVaild also needs a non-empty name.
		 */
		public int m_Index = -1;
		public String m_Name = "";

		public ContinentData() {
		}

		// 大陸が設定されているか
		public boolean isVaild() {
			return m_Index >= 0 && m_Name != null && m_Name.length() > 0;
		}

		public boolean isEqual(ContinentData data) {
			// Only the index is compared, so entries with different names but the same index are
			// equal. A null argument gives false.
			return data != null && m_Index == data.m_Index;
		}
	}

	//************************************************
	// デバッグ用アカウント
	//************************************************
	public static class DebugAccount implements Serializable {
		private static final long serialVersionUID = 1L;
		public String m_Name = "";
		public String m_ID = "";
		public String m_Pass = "";

		public DebugAccount() {
		}
	}

	//************************************************
	// 10連福引のランクごとのデフォルト賞(大陸ごと)
	//************************************************
	public static class DefaultPrizeData implements Serializable {
		private static final long serialVersionUID = 1L;
		public int m_Index;		// 大陸
		/**
		 * Maps rank to prize id. A rank with no entry gives null from getDefaultPrize.
		 */
		private HashMap<Integer, String> m_PrizeMap = new HashMap<Integer, String>();

		public DefaultPrizeData() {
		}

		public DefaultPrizeData(int index) {
			m_Index = index;
		}

		// 未設定なら null
		public String getDefaultPrize(int rank) {
			return m_PrizeMap.get(rank);
		}

		public void setDefaultPrize(int rank, String prizeId) {
			// Replaces any prize already set for that rank.
			m_PrizeMap.put(rank, prizeId);
		}

		public void clear(int rank) {
			// Afterwards getDefaultPrize returns null for this rank. Removing a rank that was
			// never set changes nothing.
			m_PrizeMap.remove(rank);
		}
	}

	//************************************************
	// ドラパラニュース
	//************************************************
	public static class DoraparaNewsData implements Serializable {
		private static final long serialVersionUID = 1L;
		public int m_Sq;
		public String m_Title = "";
		public String m_Body = "";
		public String m_Thumbnail;
		public String m_CategoryIconUrl;
		public String m_OpenAt = "";		// yyyy-MM-dd kk:mm

		public DoraparaNewsData() {
		}

		public void setData(JSONObject obj) {
			m_Sq = obj.optInt("sq");
			m_Title = obj.optString("title");
			m_Body = obj.optString("body");
			// Thumbnail and category icon are null when missing or JSON null, so callers can check
			// them before loading an image.
			m_Thumbnail = optStringNull(obj, "thumbnail");
			m_CategoryIconUrl = optStringNull(obj, "categoryIconUrl");
			m_OpenAt = obj.optString("openAt");
		}
	}

	//************************************************
	// おしゃれ：色
	//************************************************
	public static class DressupColor implements Serializable {
		private static final long serialVersionUID = 1L;

		// 染料の保管場所と所持数
		public static class StorageData implements Serializable {
			private static final long serialVersionUID = 1L;
			public String m_Name = "";
			public int m_Num;

			public StorageData() {
			}
		}

		public String m_Name;			// 色が無い場合は null
		public String m_PartName;
		public String m_RgbLight;
		public String m_ItemNo;
		public String m_ItemName = "";
		public int m_ItemNeed;
		public ArrayList<StorageData> m_StorageList = new ArrayList<StorageData>();

		public DressupColor() {
		}

		private void setData(JSONObject obj) {
			// rgbLight and itemNo are also null when absent, while partName and itemName fall back
			// to empty strings.
			m_Name = optStringNull(obj, "name");
			m_PartName = obj.optString("partName");
			m_RgbLight = optStringNull(obj, "rgbLight");
			m_ItemNo = optStringNull(obj, "itemNo");
			m_ItemName = obj.optString("itemName");
			m_ItemNeed = obj.optInt("itemNeed");
			JSONArray array = obj.optJSONArray("storageList");
			if (array != null) {
				for (int i = 0; i < array.length(); ++i) {
					JSONObject storage = array.optJSONObject(i);
					if (storage != null) {
						StorageData data = new StorageData();
						data.m_Name = storage.optString("name");
						// The count comes from the size key.
						data.m_Num = storage.optInt("size");
						m_StorageList.add(data);
					}
				}
			}
		}

		// 全保管場所の所持数
		public int getTotalNum() {
			// Sums m_Num over all storages: counts 3 and 5 give 8, and an empty list gives 0.
			int total = 0;
			for (StorageData data : m_StorageList) {
				total += data.m_Num;
			}
			return total;
		}
	}

	//************************************************
	// おしゃれ：キャラクター
	//************************************************
	public static class DressupData implements Serializable {
		private static final long serialVersionUID = 1L;
		public String m_WebPcNo = "";
		public String m_PcName;
		public String m_SmileUniqueId;
		public String m_LargeUrl = "";
		public String m_Web3dUrl;
		public boolean m_IsEntry;
		public ArrayList<DressupEquipment> m_EquipmentList = new ArrayList<DressupEquipment>();
		public ArrayList<DressupColor> m_ColorList = new ArrayList<DressupColor>();

		public DressupData() {
		}

		public void setData(JSONObject obj) {
			m_WebPcNo = obj.optString("webPcNo");
			// pcName, smileUniqueNo and web3dUrl become null when absent. The smileUniqueNo key is
			// stored in m_SmileUniqueId.
			m_PcName = optStringNull(obj, "pcName");
			m_SmileUniqueId = optStringNull(obj, "smileUniqueNo");
			m_LargeUrl = obj.optString("largeUrl");
			m_Web3dUrl = optStringNull(obj, "web3dUrl");
			m_IsEntry = obj.optBoolean("isEntry");

			// Both lists are cleared before refilling, so parsing again replaces entries rather
			// than appending. Entries that are not objects are skipped.
			m_EquipmentList.clear();
			JSONArray array = obj.optJSONArray("equipmentList");
			if (array != null) {
				for (int i = 0; i < array.length(); ++i) {
					JSONObject equip = array.optJSONObject(i);
					if (equip != null) {
						DressupEquipment data = new DressupEquipment();
						data.setData(equip);
						m_EquipmentList.add(data);
					}
				}
			}

			m_ColorList.clear();
			array = obj.optJSONArray("colorList");
			if (array != null) {
				for (int i = 0; i < array.length(); ++i) {
					JSONObject color = array.optJSONObject(i);
					if (color != null) {
						DressupColor data = new DressupColor();
						data.setData(color);
						m_ColorList.add(data);
					}
				}
			}
		}
	}

	//************************************************
	// おしゃれ：装備
	//************************************************
	public static class DressupEquipment implements Serializable {
		private static final long serialVersionUID = 1L;
		public String m_Category = "";
		public String m_Name;
		public String m_ItemNo = "";
		public String m_IconUrl = "";
		public String m_DqxShopUrl;
		public boolean m_IsSet;
		public boolean m_IsDressUp;
		public boolean m_IsPrint;
		public boolean m_IsBazaar;
		/**
		 * Both color slots always hold an object. A slot with no JSON keeps a default DressupColor
		 * whose name is null.
		 */
		public DressupColor m_Color1 = new DressupColor();
		public DressupColor m_Color2 = new DressupColor();

		public DressupEquipment() {
		}

		private void setData(JSONObject obj) {
			m_Category = obj.optString("category");
			m_Name = optStringNull(obj, "name");
			m_ItemNo = obj.optString("itemNo");
			m_IconUrl = obj.optString("iconUrl");
			m_DqxShopUrl = optStringNull(obj, "dqxShopUrl");
			m_IsSet = obj.optBoolean("isSet");
			m_IsDressUp = obj.optBoolean("isDressUp");
			m_IsPrint = obj.optBoolean("isPrint");
			m_IsBazaar = obj.optBoolean("isBazaar");
			JSONObject color = obj.optJSONObject("color1");
			// A color is filled only when its object is present; otherwise the slot keeps its
			// earlier content.
			if (color != null) {
				m_Color1.setData(color);
			}
			color = obj.optJSONObject("color2");
			if (color != null) {
				m_Color2.setData(color);
			}
		}
	}

	//************************************************
	// 装備可能モンスター
	//************************************************
	public static class EquipMonsterData implements Serializable {
		private static final long serialVersionUID = 1L;
		public String m_MonsterName = "";
		public String m_IconUrl = "";

		public EquipMonsterData() {
		}
	}

	//************************************************
	// 装備品
	//************************************************
	public static class Equipment implements Serializable {
		private static final long serialVersionUID = 1L;
		public String m_Part = "";
		public String m_Name = "";
		public String m_ItemUniqueNo;
		public int m_Quality;
		public int m_QualityMax;
		public boolean m_IsSet;
		public boolean m_IsEquip;
		public boolean m_IsNew;

		public Equipment() {
		}

		public void setData(JSONObject obj) {
			// m_Part becomes the key in CharaProfile.m_EquipmentMap.
			m_Part = obj.optString("part");
			m_Name = obj.optString("name");
			// Unlike the other strings here, itemUniqueNo falls back to null when the key is
			// missing.
			m_ItemUniqueNo = obj.optString("itemUniqueNo", null);
			m_Quality = obj.optInt("quality");
			m_QualityMax = obj.optInt("qualityMax");
			m_IsSet = obj.optBoolean("isSet");
			m_IsEquip = obj.optBoolean("isEquip");
			m_IsNew = obj.optBoolean("isNew");
		}
	}

	//************************************************
	// Facebook のニュース
	//************************************************
	public static class FacebookNewsFeed implements Serializable {
		private static final long serialVersionUID = 1L;
		public String m_Id = "";
		public String m_Title = "";
		public String m_Author = "";
		public String m_Content = "";
		public String m_Alternate = "";
		public String m_Picture;
		public String m_Published = "";		// yyyy-MM-dd kk:mm
		public int m_Gem;
		public String m_GemPeriod = "";
		public boolean m_IsGemAlready;

		public FacebookNewsFeed() {
		}

		public void setData(JSONObject obj) {
			m_Id = obj.optString("id");
			m_Title = obj.optString("title");
			m_Author = obj.optString("author");
			m_Content = obj.optString("content");
			m_Alternate = obj.optString("alternate");
			// picture is null when missing; the other strings fall back to empty.
			m_Picture = optStringNull(obj, "picture");
			m_Published = obj.optString("published");
			m_Gem = obj.optInt("gem");
			m_GemPeriod = obj.optString("gemPeriod");
			m_IsGemAlready = obj.optBoolean("isGemAlready");
		}
	}

	//************************************************
	// 畑
	//************************************************
	public static class GardenData implements Serializable {
		private static final long serialVersionUID = 1L;
		public String m_StageName = "";
		public String m_TyoumeName = "";
		public String m_BanchiName = "";
		public String m_SeedName = "";
		public String m_SeedIconUrl = "";
		public int m_FlowerStatus;
		public String m_IconUrl = "";
		public String m_IconUrlKira = "";
		public int m_FlowerBonus;
		public String m_FlowerAngelsIconUrl = "";
		public int m_NormalWater;
		public int m_RareWater;
		public int m_BudWater;
		public boolean m_IsTodayNormalWarter;
		public boolean m_IsHaveHouse;
		public boolean m_IsOwnFirm;

		public GardenData() {
		}

		public void setData(JSONObject obj) {
			m_StageName = obj.optString("stageName");
			m_TyoumeName = obj.optString("tyoumeName");
			m_BanchiName = obj.optString("banchiName");
			m_SeedName = obj.optString("seedName");
			m_SeedIconUrl = obj.optString("seedIconUrl");
			m_FlowerStatus = obj.optInt("flowerStatus");
			m_IconUrl = obj.optString("iconUrl");
			m_IconUrlKira = obj.optString("iconUrlKira");
			m_FlowerBonus = obj.optInt("flowerBonus");
			m_FlowerAngelsIconUrl = obj.optString("flowerAngelsIconUrl");
			m_NormalWater = obj.optInt("normalWater");
			m_RareWater = obj.optInt("rareWater");
			m_BudWater = obj.optInt("budWater");
			m_IsTodayNormalWarter = obj.optBoolean("isTodayNormalWater");
			m_IsHaveHouse = obj.optBoolean("isHaveHouse");
			m_IsOwnFirm = obj.optBoolean("isOwnFirm");
		}

		// もうお世話されている(水やりの前に確認を出す)
		public boolean isDispWarning() {
			// True when any of the three water counts is above zero: budWater 1 alone still gives
			// true.
			return m_NormalWater > 0 || m_RareWater > 0 || m_BudWater > 0;
		}
	}

	//************************************************
	// 元気玉の保管場所
	//************************************************
	public static class GenkidamaStorageData extends StorageData {
		private static final long serialVersionUID = 1L;
		public int m_GenkidamaSCount;
		public int m_GenkidamaMCount;
		public int m_GenkidamaLCount;
		public int m_GenkidamaTCount;

		public GenkidamaStorageData() {
		}

		@Override
		public void setData(JSONObject obj) {
			// StorageData reads the storage fields first, then the four stack counts come from
			// their own keys.
			super.setData(obj);
			m_GenkidamaSCount = obj.optInt("gdSStackCount");
			m_GenkidamaMCount = obj.optInt("gdMStackCount");
			m_GenkidamaLCount = obj.optInt("gdLStackCount");
			m_GenkidamaTCount = obj.optInt("tgdStackCount");
		}

		public boolean isEqual(GenkidamaStorageData data) {
			// Identity follows StorageData.isEqual, so the stack counts are not compared.
			return super.isEqual(data);
		}
	}

	//************************************************
	// ジェムの統合
	//************************************************
	public static class IntegrationData implements Serializable {
		private static final long serialVersionUID = 1L;
		public int m_iOSCoin;
		public int m_AndroidCoin;
		public int m_SumCoin;
		public boolean m_IsUnite;

		public IntegrationData() {
		}

		public void setData(JSONObject obj) {
			// The per-platform counts and their sum come straight from the server; m_SumCoin is
			// not recomputed from the other two.
			m_iOSCoin = obj.optInt("iosCoin");
			m_AndroidCoin = obj.optInt("androidCoin");
			m_SumCoin = obj.optInt("sumCoin");
			m_IsUnite = obj.optBoolean("isUnite");
		}
	}

	//************************************************
	// アイテム(一覧の1行)
	//************************************************
	public static class ItemData implements Serializable {
		private static final long serialVersionUID = 1L;
		public String m_ItemUniqueNo = "";
		public String m_WebItemNoHash = "";
		public String m_ItemName = "";
		public String m_IconUrl = "";
		public int m_StackCount;
		public int m_ItemQuality;
		public int m_ItemQualityMax;
		public String m_KessyouNum;
		public String m_IraisyoWord;
		public String m_VariousStr;
		public String m_PartName;			// 装備部位(装備から作った場合のみ)
		public boolean m_IsLock;
		public boolean m_IsNotTradable;
		public boolean m_IsNotAttachable;
		public boolean m_IsEquip;
		public boolean m_IsEquipForMonster;
		public boolean m_IsNew;
		public boolean m_IsSendMail;		// 預かり小箱の手紙
		public int m_SendMailSeqNo;
		public long m_BazaarNo;
		public long m_BazaarItemNo;
		public int m_BazaarPrice;
		public long m_RemainingDate;		// 秒
		public String m_SellerPcName;
		public ArrayList<ItemRenkin> m_RenkinList = new ArrayList<ItemRenkin>();	// 錬金効果

		public ItemData() {
		}

		public void setData(JSONObject obj) {
			// The common fields come from setSimpleData, so both methods read the same keys.
			// setBazaarData builds on this method in turn.
			setSimpleData(obj);
			m_ItemQuality = obj.optInt("itemQuality");
			m_ItemQualityMax = obj.optInt("itemQualityMax");
			// These three strings are null when absent, so a row can hide each one separately.
			m_KessyouNum = optStringNull(obj, "kessyouNum");
			m_IraisyoWord = optStringNull(obj, "iraisyoWord");
			m_VariousStr = optStringNull(obj, "variousStr");
			m_IsLock = obj.optBoolean("isLock");
			m_IsNotTradable = obj.optBoolean("isNotTradable");
			m_IsNotAttachable = obj.optBoolean("isNotAttachable");
			m_IsEquip = obj.optBoolean("isEquip");
			m_IsEquipForMonster = obj.optBoolean("isEquipForMonster");
			m_IsNew = obj.optBoolean("isNew");

			// 錬金効果
			setRenkinList(m_RenkinList, obj.optJSONArray("renkinList"));
		}

		public void setSimpleData(JSONObject obj) {
			// Reads only identity, name, icon and stack count. The icon comes from the itemIconUrl
			// key and the count from itemStackCount.
			m_ItemUniqueNo = obj.optString("itemUniqueNo");
			m_WebItemNoHash = obj.optString("webItemNoHash");
			m_ItemName = obj.optString("itemName");
			m_IconUrl = obj.optString("itemIconUrl");
			m_StackCount = obj.optInt("itemStackCount");
		}

		public void setBazaarData(JSONObject obj) {
			// Full item data first, then the listing fields. Bazaar numbers and the remaining time
			// are read as long.
			setData(obj);
			m_BazaarNo = obj.optLong("bazaarNo");
			m_BazaarItemNo = obj.optLong("bazaarItemNo");
			m_BazaarPrice = obj.optInt("bazaarPrice");
			m_RemainingDate = obj.optLong("remainingDate");
			m_SellerPcName = optStringNull(obj, "sellerPcName");
		}

		// 装備品から作る
		public void setEquipData(Equipment equip, String partName) {
			// Fills only the fields an Equipment carries. Hash, icon, lock and trade flags and the
			// effect list keep their earlier values. The stack count is always 1.
			m_ItemUniqueNo = equip.m_ItemUniqueNo;
			m_ItemName = equip.m_Name;
			m_ItemQuality = equip.m_Quality;
			m_ItemQualityMax = equip.m_QualityMax;
			m_IsEquip = equip.m_IsEquip;
			m_IsNew = equip.m_IsNew;
			m_StackCount = 1;
			m_PartName = partName;
		}

		// この保管場所からバザーに出品できるか
		public boolean isCanSellBazaar(StorageData storage) {
			// Needs a tradable item and a storage that allows sending goods. A null storage gives
			// false.
			return !m_IsNotTradable && storage != null && storage.isUseSendGoods();
		}
	}

	//************************************************
	// アイテム詳細
	//************************************************
	public static class ItemDetail implements Serializable {
		private static final long serialVersionUID = 1L;

		// セット装備
		public static class ItemSetData implements Serializable {
			private static final long serialVersionUID = 1L;
			public String m_Name;
			/**
			 * Pairs come from toPairList, each as [key, value].
			 */
			public ArrayList<String[]> m_SetList = new ArrayList<String[]>();
			public ArrayList<String> m_SetTextList = new ArrayList<String>();

			public ItemSetData() {
			}
		}

		// 装備のパラメータ
		public static class Parameter implements Serializable {
			private static final long serialVersionUID = 1L;
			public int m_kougekiryoku;
			public int m_syubiryoku;
			public int m_maxhp;
			public int m_maxmp;
			public int m_osyaresa;
			public int m_subayasa;
			public int m_kiyousa;
			public int m_kougekimaryoku;
			public int m_kaifukumaryoku;
			public int m_omosa;
			public boolean m_isPrintAbsorbmp;
			public int m_absorbmp;
			public boolean m_isPrintTateguard;
			public int m_tateguard;

			public Parameter() {
			}

			private void setData(JSONObject obj) {
				m_kougekiryoku = obj.optInt("kougekiryoku");
				m_syubiryoku = obj.optInt("syubiryoku");
				m_maxhp = obj.optInt("maxhp");
				m_maxmp = obj.optInt("maxmp");
				m_osyaresa = obj.optInt("osyaresa");
				m_subayasa = obj.optInt("subayasa");
				m_kiyousa = obj.optInt("kiyousa");
				m_kougekimaryoku = obj.optInt("kougekimaryoku");
				m_kaifukumaryoku = obj.optInt("kaifukumaryoku");
				m_omosa = obj.optInt("omosa");
				m_isPrintAbsorbmp = obj.optBoolean("isPrintAbsorbmp");
				m_absorbmp = obj.optInt("absorbmp");
				m_isPrintTateguard = obj.optBoolean("isPrintTateguard");
				m_tateguard = obj.optInt("tateguard");
			}
		}

		public String m_WebItemId = "";
		public String m_ItemName = "";
		public String m_IconUrl = "";
		public String m_ItemDetail = "";
		public String m_ItemDetail2;
		public String m_ItemCategory = "";
		public String m_Rare = "";
		public int m_DetailMode;
		public int m_BagTypeNo;
		public int m_StackCount;
		public int m_Quality;
		public int m_QualityMax;
		public int m_Price;				// -1:バザーのみ 0:売れない
		public int m_Tradein;
		public String m_Lv;
		public String m_ProficiencyPoints;
		public String m_KessyouNum;
		public String m_AcceGouseiEnergy;
		public String m_AcceGouseiEnergyMax;
		public boolean m_IsLock;
		public boolean m_IsNotTradable;
		public boolean m_IsNotAttachable;
		public int m_StorageId;
		public int m_StorageIndex;
		public ArrayList<String> m_KisokoukaList = new ArrayList<String>();
		public ArrayList<ItemRenkin> m_RenkinList = new ArrayList<ItemRenkin>();
		public ArrayList<String> m_DekinoyosaList = new ArrayList<String>();
		public ArrayList<String> m_CookEffectList = new ArrayList<String>();
		public ArrayList<Integer> m_EquipmentJobIdList = new ArrayList<Integer>();
		public boolean m_IsAllEquipMercenaryMonster;
		/**
		 * Null means the server sent no monster list, while an empty list means it sent a list
		 * with no entries.
		 */
		public ArrayList<EquipMonsterData> m_EquipmentMonsterList;
		public ArrayList<String[]> m_HistoryList = new ArrayList<String[]>();
		public ItemSetData m_ItemSetData = new ItemSetData();
		/**
		 * Null unless the detail carries a parameter object. m_CustomStatusList and m_MailData
		 * follow the same rule.
		 */
		public Parameter m_Parameter;
		public ArrayList<String[]> m_CustomStatusList;
		public MailData m_MailData;

		public ItemDetail() {
		}

		public void setData(JSONObject obj) {
			// Each call replaces or clears every list and nested object, so nothing from a
			// previous item survives. The string and pair lists come back empty rather than null
			// when their arrays are missing.
			m_WebItemId = obj.optString("webItemId");
			m_ItemName = obj.optString("itemName");
			m_IconUrl = obj.optString("iconUrl");
			m_ItemDetail = obj.optString("itemDetail");
			m_ItemDetail2 = optStringNull(obj, "itemDetail2");
			m_ItemCategory = obj.optString("itemCategory");
			m_Rare = obj.optString("rare");
			m_DetailMode = obj.optInt("detailMode");
			m_BagTypeNo = obj.optInt("bagTypeNo");
			m_StackCount = obj.optInt("stackCount");
			m_Quality = obj.optInt("quality");
			m_QualityMax = obj.optInt("qualityMax");
			m_Price = obj.optInt("price");
			m_Tradein = obj.optInt("tradein");
			m_Lv = optStringNull(obj, "lv");
			m_ProficiencyPoints = optStringNull(obj, "proficiencyPoints");
			m_KessyouNum = optStringNull(obj, "kessyouNum");
			m_AcceGouseiEnergy = optStringNull(obj, "acceGouseiEnergy");
			m_AcceGouseiEnergyMax = optStringNull(obj, "acceGouseiEnergyMax");
			m_IsLock = obj.optBoolean("isLock");
			m_IsNotTradable = obj.optBoolean("isNotTradable");
			m_IsNotAttachable = obj.optBoolean("isNotAttachable");
			m_StorageId = obj.optInt("storageId");
			m_StorageIndex = obj.optInt("storageIndex");
			m_KisokoukaList = toStringList(obj.optJSONArray("kisokoukaList"));
			m_DekinoyosaList = toStringList(obj.optJSONArray("dekinoyosaList"));
			m_CookEffectList = toStringList(obj.optJSONArray("cookEffectList"));
			m_HistoryList = toPairList(obj.optJSONArray("historyList"));
			m_IsAllEquipMercenaryMonster = obj.optBoolean("isAllEquipMercenaryMonster");

			// 錬金効果
			setRenkinList(m_RenkinList, obj.optJSONArray("renkinList"));

			// 装備できる職業
			m_EquipmentJobIdList.clear();
			JSONArray array = obj.optJSONArray("equipmentJobIdList");
			if (array != null) {
				for (int i = 0; i < array.length(); ++i) {
					// Job ids are read with optInt, so a non-numeric entry becomes 0.
					m_EquipmentJobIdList.add(array.optInt(i));
				}
			}

			// 装備できるモンスター(無ければ null)
			m_EquipmentMonsterList = null;
			array = obj.optJSONArray("equipmentMonsterList");
			if (array != null) {
				// The list is created only when the array exists; entries that are not objects are
				// skipped.
				m_EquipmentMonsterList = new ArrayList<EquipMonsterData>();
				for (int i = 0; i < array.length(); ++i) {
					JSONObject monster = array.optJSONObject(i);
					if (monster != null) {
						EquipMonsterData data = new EquipMonsterData();
						data.m_MonsterName = monster.optString("monsterName");
						data.m_IconUrl = monster.optString("iconUrl");
						m_EquipmentMonsterList.add(data);
					}
				}
			}

			// セット装備
			m_ItemSetData = new ItemSetData();
			JSONObject set = obj.optJSONObject("itemSetData");
			if (set != null) {
				// m_ItemSetData is always a fresh object. Without itemSetData its name is null and
				// both lists are empty.
				m_ItemSetData.m_Name = optStringNull(set, "name");
				m_ItemSetData.m_SetList = toPairList(set.optJSONArray("setList"));
				m_ItemSetData.m_SetTextList = toStringList(set.optJSONArray("setTextList"));
			}

			// パラメータ(無ければ null)
			m_Parameter = null;
			JSONObject param = obj.optJSONObject("parameter");
			if (param != null) {
				m_Parameter = new Parameter();
				m_Parameter.setData(param);
			}

			m_CustomStatusList = null;
			array = obj.optJSONArray("customStatusList");
			if (array != null) {
				// Kept null when customStatusList is absent, unlike m_HistoryList, which is always
				// a list.
				m_CustomStatusList = toPairList(array);
			}

			// 受け取った手紙
			m_MailData = null;
			JSONObject mail = obj.optJSONObject("mailData");
			if (mail != null) {
				m_MailData = new MailData();
				m_MailData.setData(mail);
			}
		}

		// この保管場所からバザーに出品できるか
		public boolean isCanSellBazaar(StorageData storage) {
			// Same rule as ItemData.isCanSellBazaar, using this detail's trade flag.
			return !m_IsNotTradable && storage != null && storage.isUseSendGoods();
		}
	}

	//************************************************
	// アイテムの錬金効果
	//************************************************
	public static class ItemRenkin implements Serializable {
		private static final long serialVersionUID = 1L;
		public String m_Name = "";
		public int m_NameType;		// 0:錬金効果 1:合成効果
		public String m_Word = "";
		public boolean m_IsParupunte;

		public ItemRenkin() {
		}
	}

	//************************************************
	// ライブカメラ
	//************************************************
	public static class LiveCamData implements Serializable {
		private static final long serialVersionUID = 1L;
		public String m_WorldName = "";
		public String m_ZoneName = "";
		public String m_FileNameSmall = "";
		public String m_FileNameLarge = "";
		public int m_reload;

		public LiveCamData() {
		}
	}

	//************************************************
	// 福引券の保管場所
	//************************************************
	public static class LotteryStorageData extends StorageData {
		private static final long serialVersionUID = 1L;
		public int m_TicketCount;
		public int m_SubTicketCount;

		public LotteryStorageData() {
		}

		@Override
		public void setData(JSONObject obj) {
			// StorageData fields first, then the two ticket counts.
			super.setData(obj);
			m_TicketCount = obj.optInt("ticketCount");
			m_SubTicketCount = obj.optInt("subTicketCount");
		}

		public boolean isEqual(LotteryStorageData data) {
			// Ticket counts are not part of identity; StorageData.isEqual decides.
			return super.isEqual(data);
		}
	}

	//************************************************
	// 職業ごとのレベルと経験値
	//************************************************
	public static class LvExp implements Serializable {
		private static final long serialVersionUID = 1L;
		public int m_JobId;
		public int m_Lv;
		public int m_NextExp;
		public boolean m_IsCap;

		public LvExp() {
		}

		public void setData(JSONObject obj) {
			m_JobId = obj.optInt("jobId");
			m_Lv = obj.optInt("lv");
			m_NextExp = obj.optInt("nextExp");
			m_IsCap = obj.optBoolean("isCap");
		}
	}

	//************************************************
	// 手紙
	//************************************************
	public static class MailData implements Serializable {
		private static final long serialVersionUID = 1L;
		public String m_CharacterName = "";
		public String m_SmileUniqueNo = "";
		public String m_DateStr = "";
		public String m_Word = "";
		public String m_BinsenImgUrl = "";
		public String m_PictureLargeUrl = "";

		public MailData() {
		}

		public void setData(JSONObject obj) {
			// Every string falls back to empty when its key is missing.
			m_CharacterName = obj.optString("characterName");
			m_SmileUniqueNo = obj.optString("smileUniqueNo");
			m_DateStr = obj.optString("dateStr");
			m_Word = obj.optString("word");
			m_BinsenImgUrl = obj.optString("binsenImgUrl");
			m_PictureLargeUrl = obj.optString("pictureLargeUrl");
		}
	}

	//************************************************
	// サポート仲間(自分の傭兵情報)
	//************************************************
	public static class Mercenary implements Serializable {
		private static final long serialVersionUID = 1L;
		public String m_Job = "";
		public int m_Lv;
		public int m_Exp;
		public int m_NextExp;
		public boolean m_IsLvCap;
		public int m_Fame;
		public int m_Gold;
		public int m_TotalGold;
		public boolean m_IsTrainingMode;
		public int m_TrainingPoint;
		public boolean m_IsTatsujin;
		public int m_TatsujinExp;

		public Mercenary() {
		}

		public void setData(JSONObject obj) {
			m_Job = obj.optString("job");
			m_Lv = obj.optInt("lv");
			m_Exp = obj.optInt("exp");
			m_NextExp = obj.optInt("nextExp");
			m_IsLvCap = obj.optBoolean("isLvCap");
			m_Fame = obj.optInt("fame");
			m_Gold = obj.optInt("gold");
			m_TotalGold = obj.optInt("totalGold");
			m_IsTrainingMode = obj.optBoolean("isTrainingMode");
			m_TrainingPoint = obj.optInt("trainingPoint");
			m_IsTatsujin = obj.optBoolean("isTatsujin");
			m_TatsujinExp = obj.optInt("tatsujinExp");
		}
	}

	//************************************************
	// ニュース
	//************************************************
	public static class NewsData implements Serializable {
		private static final long serialVersionUID = 1L;
		public String m_newsNo = "";
		public String m_title = "";
		public String m_update = "";

		public NewsData() {
		}
	}

	//************************************************
	// オーブ
	//************************************************
	public static class Orb implements Serializable {
		private static final long serialVersionUID = 1L;

		// 宝珠
		public static class JewelData implements Serializable {
			private static final long serialVersionUID = 1L;
			public String m_SkillName = "";
			public String m_SkillNamePoint = "";
			public int m_Lv;

			public JewelData() {
			}
		}

		public String m_ElementName = "";
		public int m_Lv;
		public boolean m_IsLvMax;
		public int m_RemainExp;
		public ArrayList<JewelData> m_JewelList = new ArrayList<JewelData>();

		public Orb() {
		}

		public void setData(JSONObject obj) {
			m_ElementName = obj.optString("elementName");
			m_Lv = obj.optInt("lv");
			m_IsLvMax = obj.optBoolean("isLvMax");
			m_RemainExp = obj.optInt("remainExp");
			// The jewel list is cleared first, so parsing twice does not duplicate jewels.
			// Non-object entries are skipped.
			m_JewelList.clear();
			JSONArray array = obj.optJSONArray("jewelList");
			if (array != null) {
				for (int i = 0; i < array.length(); ++i) {
					JSONObject jewel = array.optJSONObject(i);
					if (jewel != null) {
						JewelData data = new JewelData();
						data.m_SkillName = jewel.optString("skillName");
						data.m_SkillNamePoint = jewel.optString("skillNamePoint");
						data.m_Lv = jewel.optInt("lv");
						m_JewelList.add(data);
					}
				}
			}
		}
	}

	//************************************************
	// 思い出アルバムの写真
	//************************************************
	public static class Photo implements Serializable {
		private static final long serialVersionUID = 1L;
		public String m_smallurl = "";
		public String m_largeurl = "";
		public String m_date = "";
		public String m_stagename = "";
		public String m_comment = "";

		public Photo() {
		}
	}

	//************************************************
	// 手紙に添付する品物かゴールド
	//************************************************
	public static class PostBaggageData implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Holds either an item with its storage, detail and count, or a gold amount. Each setter
		 * clears the other kind.
		 */
		public StorageData m_StorageData;
		public ItemData m_ItemData;
		public ItemDetail m_ItemDetail;
		public int m_StackCount;
		public int m_Gold;

		public PostBaggageData() {
		}

		public void setItemData(StorageData storage, ItemData item, ItemDetail detail, int stackCount) {
			// Gold is zeroed so an earlier gold choice does not travel with the item.
			m_StorageData = storage;
			m_ItemData = item;
			m_ItemDetail = detail;
			m_StackCount = stackCount;
			m_Gold = 0;
		}

		public void setGoldData(int gold) {
			// Clearing the item references is what makes isGoldData true afterwards.
			m_StorageData = null;
			m_ItemData = null;
			m_ItemDetail = null;
			m_StackCount = 0;
			m_Gold = gold;
		}

		public boolean isItemData() {
			// Both checks rest only on m_ItemData, so exactly one of them is true. setItemData
			// with a null item therefore reads as gold.
			return m_ItemData != null;
		}

		public boolean isGoldData() {
			return m_ItemData == null;
		}
	}

	//************************************************
	// プレゼント(ログインボーナス)
	//************************************************
	public static class PresentData implements Serializable {
		private static final long serialVersionUID = 1L;
		public String m_Text = "";
		public int m_Coin;

		public PresentData() {
		}

		public void setData(JSONObject obj) {
			m_Text = obj.optString("text");
			m_Coin = obj.optInt("coin");
		}
	}

	//************************************************
	// ログインしたキャラクターの保存データ
	//************************************************
	public static class SaveData implements Serializable {
		private static final long serialVersionUID = 1L;

		// 最近の手紙の宛先
		public static class SendToData implements Serializable {
			private static final long serialVersionUID = 1L;
			public String m_WebPcNo = "";
			public String m_CharacterName = "";
			public String m_IconUrl = "";
			public String m_SmileUniqueNo = "";

			public SendToData() {
			}
		}

		public String m_sqexID = "";
		public String m_cisUserID = "";
		public String m_sessionId = "";
		public String m_characterName = "";
		public String m_iconUrl = "";
		public String m_smileUniqueNo = "";
		public String m_webPcNo = "";
		public int m_serverType;
		public int m_push_mail;
		public int m_push_watering;
		public int m_push_farm;
		public int m_push_hiroba;
		public int m_push_momon;
		public int m_push_alchemy_pot;
		/**
		 * The recent addressees for letters, kept with the login data.
		 */
		public ArrayList<SendToData> m_SendToList = new ArrayList<SendToData>();
		public Syokunin.ItemData m_SyokuninItemData;

		public SaveData() {
		}

		// アカウントのID(無ければ cisUserID)
		public String getAccountID() {
			// A null or empty sqexID falls back to cisUserID, which may itself be empty.
			if (m_sqexID == null || m_sqexID.length() == 0) {
				return m_cisUserID;
			}
			return m_sqexID;
		}
	}

	//************************************************
	// 送った手紙(預かり小箱)
	//************************************************
	public static class SendMailData implements Serializable {
		private static final long serialVersionUID = 1L;
		public int m_SeqNo;
		public String m_Title = "";
		public String m_ItemIconUrl = "";
		public String m_SendSmileUniqueId = "";

		public SendMailData() {
		}

		public void setData(JSONObject obj) {
			m_SeqNo = obj.optInt("seqNo");
			m_Title = obj.optString("title");
			m_ItemIconUrl = obj.optString("itemIconUrl");
			// m_SendSmileUniqueId is read from the smileUniqueNo key.
			m_SendSmileUniqueId = obj.optString("smileUniqueNo");
		}
	}

	//************************************************
	// 10連特賞福引のランクごとのデフォルト賞
	//************************************************
	public static class SpDefaultPrizeData extends DefaultPrizeData {
		private static final long serialVersionUID = 1L;

		/**
		 * Adds nothing to DefaultPrizeData; it only gives the special lottery its own type.
		 */
		public SpDefaultPrizeData() {
		}
	}

	//************************************************
	// 特賞福引券の保管場所
	//************************************************
	public static class SpLotteryStorageData extends StorageData {
		private static final long serialVersionUID = 1L;
		public int m_TicketCount;

		public SpLotteryStorageData() {
		}

		@Override
		public void setData(JSONObject obj) {
			// StorageData fields first, then the ticket count.
			super.setData(obj);
			m_TicketCount = obj.optInt("ticketCount");
		}

		public boolean isEqual(SpLotteryStorageData data) {
			// The ticket count is not part of identity; StorageData.isEqual decides.
			return super.isEqual(data);
		}
	}

	//************************************************
	// 便せん
	//************************************************
	public static class StationeryData implements Serializable {
		private static final long serialVersionUID = 1L;
		public int m_ItemNo;
		public String m_ItemName = "";
		public String m_BinsenImgUrl = "";
		public int m_DbFlag;
		public int m_Price;

		public StationeryData() {
		}
	}

	//************************************************
	// 保管場所
	//************************************************
	public static class StorageData implements Serializable {
		private static final long serialVersionUID = 1L;

		// 種別
		private static final int TYPE_NONE = 0;			// 未設定
		private static final int TYPE_STORAGE = 1;		// 自分の保管場所
		private static final int TYPE_POST_OFFICE = 2;	// 郵便局
		private static final int TYPE_OTHER_POST = 3;	// 他のキャラクターの郵便局

		// 郵便局の保管場所ID
		private static final int POST_OFFICE_ID = 99;
		// どうぐぶくろの保管場所ID
		private static final int DOUGU_ID = 0;
		// けんぞく(ドール), 預かり小箱
		private static final int DOLL_ID = 100;
		private static final int SEND_MAIL_ID = 101;

		/**
		 * Stays TYPE_NONE until setData or one of the set methods runs.
		 */
		public int m_Type = TYPE_NONE;
		public int m_StorageId;
		public int m_StorageIndex;
		public String m_StorageName = "";
		public String m_WebPcNo = "";
		public int m_StorageMaxSize;
		public int m_StorageUse;
		public int m_BagTypeNoFlag;		// 入れられる bagTypeNo のビット(1 << bagTypeNo)
		public boolean m_bCanShare;
		public boolean m_HasOnlySimpleInfo;

		public StorageData() {
		}

		public void setData(JSONObject obj) {
			// A missing type key is read as TYPE_STORAGE, so server storage entries need not send
			// it.
			m_Type = obj.optInt("type", TYPE_STORAGE);
			m_StorageId = obj.optInt("storageId");
			m_StorageIndex = obj.optInt("storageIndex");
			m_StorageName = obj.optString("storageName");
			m_WebPcNo = obj.optString("webPcNo");
			m_StorageMaxSize = obj.optInt("storageMaxSize");
			m_StorageUse = obj.optInt("storageUse");
			m_BagTypeNoFlag = obj.optInt("bagTypeNoFlag");
			m_bCanShare = obj.optBoolean("canShare");
			m_HasOnlySimpleInfo = obj.optBoolean("hasOnlySimpleInfo");
		}

		// 同じ保管場所か
		public boolean isEqual(StorageData data) {
			// Another character's post office is matched by type and webPcNo. Every other pair is
			// matched by id and index only, with the type not compared. A post office (id 99,
			// index 0) equals any storage with id 99 and index 0.
			if (data == null) {
				return false;
			}
			if (m_Type == TYPE_OTHER_POST || data.m_Type == TYPE_OTHER_POST) {
				return m_Type == data.m_Type && isSame(m_WebPcNo, data.m_WebPcNo);
			}
			return m_StorageId == data.m_StorageId && m_StorageIndex == data.m_StorageIndex;
		}

		public boolean isPostOffice() {
			return m_Type == TYPE_POST_OFFICE;
		}

		public void setPostOffice() {
			// Resets every field to post office values. The flag -1 has every bit set, so isCanSet
			// accepts any bagTypeNo.
			m_Type = TYPE_POST_OFFICE;
			m_StorageId = POST_OFFICE_ID;
			m_StorageIndex = 0;
			m_StorageName = "郵便局";
			m_WebPcNo = "";
			m_StorageMaxSize = 0;
			m_StorageUse = 0;
			m_BagTypeNoFlag = -1;
			m_bCanShare = false;
			m_HasOnlySimpleInfo = false;
		}

		// 他のキャラクターの郵便局に届ける
		public void setOtherPostData(String name, String webPcNo) {
			// setPostOffice first clears the rest of the fields. Then type, name and webPcNo are
			// overridden, while the id stays at the post office id.
			setPostOffice();
			m_Type = TYPE_OTHER_POST;
			m_StorageName = name;
			m_WebPcNo = webPcNo;
		}

		public boolean isDougu() {
			// Needs both the own-storage type and id 0.
			return m_Type == TYPE_STORAGE && m_StorageId == DOUGU_ID;
		}

		public void setToolBag() {
			// Only type, id, index, name and flag are set; the other fields keep their values.
			// Flag 1 admits bagTypeNo 0 alone. The name is read through Sys.CONTEXT.
			m_Type = TYPE_STORAGE;
			m_StorageId = DOUGU_ID;
			m_StorageIndex = 0;
			m_StorageName = Sys.CONTEXT.getString(R.string.storage011);
			m_BagTypeNoFlag = 1;
		}

		// bagTypeNo のアイテムを入れられるか
		public boolean isCanSet(int bagTypeNo) {
			// The shift picks the bit, so bagTypeNo 3 tests 8. Java uses only the low five bits of
			// an int shift count, so values outside 0 to 31 wrap.
			return (m_BagTypeNoFlag & (1 << bagTypeNo)) != 0;
		}

		public boolean isCanDispByFlags(int flags) {
			// True when any bit of flags is also set in the storage's flag.
			return (m_BagTypeNoFlag & flags) != 0;
		}

		// 手紙に添付する品物を出せるか
		public boolean isUseSendGoods() {
			// Only own storages qualify, except ids 100 and 101. Post offices of either kind never
			// qualify.
			return m_Type == TYPE_STORAGE && m_StorageId != DOLL_ID && m_StorageId != SEND_MAIL_ID;
		}
	}

	//************************************************
	// チーム
	//************************************************
	public static class TeamDetail implements Serializable {
		private static final long serialVersionUID = 1L;
		public String m_TeamName = "";
		public String m_IconUrl = "";
		public String m_Slogn = "";
		public String m_ContinentName = "";
		public int m_Level;
		public boolean m_IsLvMax;
		public int m_Exp;
		public int m_NextExp;
		public String m_LeaderWebPcNo = "";

		public TeamDetail() {
		}

		public void setData(JSONObject obj) {
			m_TeamName = obj.optString("teamName");
			m_IconUrl = obj.optString("iconUrl");
			// m_Slogn reads the slogan key and m_Level the lv key.
			m_Slogn = obj.optString("slogan");
			m_ContinentName = obj.optString("continentName");
			m_Level = obj.optInt("lv");
			m_IsLvMax = obj.optBoolean("isLvMax");
			m_Exp = obj.optInt("exp");
			m_NextExp = obj.optInt("nextExp");
			m_LeaderWebPcNo = obj.optString("leaderWebPcNo");
		}
	}

	//************************************************
	// 手紙の宛先
	//************************************************
	public static class ToListData implements Serializable {
		private static final long serialVersionUID = 1L;
		public String m_WebPcNo = "";
		public String m_CharacterName = "";
		public String m_SmileUniqueNo = "";
		public String m_IconUrl = "";
		public String m_Job = "";
		public int m_JobId;
		public int m_Lv;
		public int m_IsSendValue;		// 1:今は受け取れない
		public int m_SortNo;

		public ToListData() {
		}
	}

	//************************************************
	// ツールのお知らせ
	//************************************************
	public static class ToolNewsData implements Serializable {
		private static final long serialVersionUID = 1L;
		public int m_Id;
		public String m_Title = "";
		public String m_Content = "";
		public String m_UpdateDate = "";

		public ToolNewsData() {
		}
	}

	//************************************************
	// 職業ごとの訓練ポイント
	//************************************************
	public static class TrainingPoint implements Serializable {
		private static final long serialVersionUID = 1L;
		public int m_JobId;
		public int m_TrainingPoints;
		public int m_NextPoints;
		public boolean m_IsTrainingPointCap;

		public TrainingPoint() {
		}

		public void setData(JSONObject obj) {
			m_JobId = obj.optInt("jobId");
			m_TrainingPoints = obj.optInt("trainingPoints");
			m_NextPoints = obj.optInt("nextPoints");
			m_IsTrainingPointCap = obj.optBoolean("isTrainingPointCap");
		}
	}

	//************************************************
	// Twitter のタイムライン
	//************************************************
	public static class TwitterTimeLine implements Serializable {
		private static final long serialVersionUID = 1L;
		public String m_Id = "";
		public String m_Text = "";
		public String m_CreateAt = "";		// yyyy-MM-dd kk:mm
		public String m_Picture;
		public String m_BiggerProfileImgageUrl = "";
		public String m_UserName = "";
		public String m_ScreenName = "";
		public int m_Gem;
		public String m_GemPeriod = "";
		public boolean m_IsGemAlready;

		public TwitterTimeLine() {
		}

		public void setData(JSONObject obj) {
			// User and screen names are not read here; setCommonData fills them for a whole
			// timeline. The two methods touch different fields, so their call order does not
			// matter.
			m_Id = obj.optString("id");
			m_Text = obj.optString("text");
			m_CreateAt = obj.optString("createdAt");
			// picture is null when missing. The profileImageUrl key goes to
			// m_BiggerProfileImgageUrl.
			m_Picture = optStringNull(obj, "picture");
			m_BiggerProfileImgageUrl = obj.optString("profileImageUrl");
			m_Gem = obj.optInt("gem");
			m_GemPeriod = obj.optString("gemPeriod");
			m_IsGemAlready = obj.optBoolean("isGemAlready");
		}

		// 全件共通のユーザー名
		public void setCommonData(String userName, String screenName) {
			m_UserName = userName;
			m_ScreenName = screenName;
		}
	}
}
