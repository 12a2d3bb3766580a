/*
 * Shows one monster's profile: basic info, status parameters, equipment, and three collapsible
 * lists of tokugi, skills and spells. onCreate hides MainView and requests "/monster/profile/"
 * through m_Api. When the error code is 0, MonsterDetailData.setData parses the JSON into the
 * shared m_Monster, and createView fills each table and reveals MainView. Each list section has
 * three views switched by a Detail state: Open shows the filled table, Close shows the ...Close
 * view, and None shows a placeholder when the list is empty. Tapping an enabled equipment row
 * opens ItemProfileActivity with the monster's equipped items, positioned at the tapped one.
 */
package com.valvirio.dqxtools_core.monster;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.item.ItemProfileActivity;

import java.util.ArrayList;
import java.util.HashMap;

import lib.view.UrlImageView;

import main.ApiRequest;
import main.Data;
import main.SysData;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonsterDetailActivity extends ActivityBase {

	/**
	 * Read from the "monsterUniqueNo" extra. It is null when the intent carries no extras.
	 */
	private String m_MonsterUniqueNo;
	/**
	 * This parsed profile is shared by the API callback and createView, and every view row is
	 * built from it.
	 */
	private MonsterDetailData m_Monster = new MonsterDetailData();

	static {
		ActivityBasea.a();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(RebootCheck()){return;}

		// スライドメニューを有効に
		setSlideMenuEnabled(true);

		// インテントからモンスター番号を取得
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			m_MonsterUniqueNo = extras.getString("monsterUniqueNo");
		}else{
			m_MonsterUniqueNo = null;
		}

		// MainView stays hidden until a successful response lets createView show it. Any non-zero
		// error code therefore leaves the data area hidden.
		setContentView(R.layout.activity_monster_detail);

		// 表示エリアを消す
		findViewById(R.id.MainView).setVisibility(View.GONE);

		// サーバーからデータ取得
		getServerData();
	}

	protected void getServerData() {
		// プロフィール情報取得
		m_Api.getHttps("/monster/profile/", false, new ApiRequest.OnApiJsonResult(){
			@Override
			public boolean onResult(int errorCode, JSONObject jsonObject) throws JSONException {
				// Only error code 0 parses and builds the view. Other codes leave m_Monster
				// untouched, and the callback returns true either way.
				if(errorCode == 0){
					m_Monster.setData(jsonObject);
					createView();
				}
				return true;
			}
		});
	}

	/**
	 * Holds one profile response. setData fills it in place, so the following apply when their
	 * keys are absent from a later response: status parameters, equipment and lists keep their
	 * earlier contents, while the opt-read scalars fall back to org.json defaults ("" / 0 /
	 * false).
	 */
	class MonsterDetailData {

		public String m_NickName;
		public String m_MonsterName;
		public int m_Level;
		public int m_RebirthCount;
		public int m_Hp;
		public int m_Mp;
		public int m_Atk;
		public int m_Def;
		public int m_AtkMagic;
		public int m_DefMagic;
		public int m_Speed;
		public int m_Dex;
		public int m_BodyDef;
		public int m_Stylish;
		public int m_Heavy;
		public int m_AtkLeft;

		public int m_NatsukiPoint;
		public String m_Seikaku;
		public String m_NextExp;
		public boolean m_IsLvMax;
		public boolean m_IsAtkLeft;
		public boolean m_IsNatukiMax;
		public boolean m_IsRebirthMax;
		public boolean m_IsForFreeJob;

		public String m_IconUrl;

		/**
		 * Keyed by equipment part (m_Part). A later entry with the same part replaces the earlier
		 * one.
		 */
		public HashMap<String, Data.Equipment> m_EquipmentMap = new HashMap<String, Data.Equipment>();
		public ArrayList<ListData> m_TokugiList = new ArrayList<ListData>();
		public ArrayList<ListData> m_SkillList = new ArrayList<ListData>();
		public ArrayList<String> m_JumonList = new ArrayList<String>();

		public void setData(JSONObject jsonObject) throws JSONException {
			if(jsonObject == null){return;}

			JSONArray array;
			JSONObject obj;

			m_NickName = jsonObject.optString("nickName");
			m_MonsterName = jsonObject.optString("monsterName");
			m_IconUrl = jsonObject.optString("iconUrl");
			m_Level = jsonObject.optInt("monsterLevel");
			m_RebirthCount = jsonObject.optInt("rebirthCount");
			m_NatsukiPoint = jsonObject.optInt("natsukiPoint");

			// "---" is passed as the fallback when "monsterNextExp" is missing. The result then
			// goes through Util.convertToNumberFormat before display.
			m_NextExp = Util.getStringFromJSON(jsonObject, "monsterNextExp", "---");
			m_NextExp = Util.convertToNumberFormat(m_NextExp);
			m_Seikaku = jsonObject.optString("seikakuStr");
			m_IsLvMax =  jsonObject.optBoolean("isLvMax");
			m_IsNatukiMax = jsonObject.optBoolean("isNatukiMax");
			m_IsRebirthMax = jsonObject.optBoolean("isRebirthMax");
			m_IsForFreeJob = jsonObject.optBoolean("isForFreeJob", false);

			// ステータスパラメータ取得
			if(jsonObject.has("statusParam")){
				JSONObject statusParam = jsonObject.getJSONObject("statusParam");
				m_Hp = statusParam.optInt("hp");
				m_Mp = statusParam.optInt("mp");
				m_Atk = statusParam.optInt("atk");
				m_AtkLeft = statusParam.optInt("atk_left");
				m_Def = statusParam.optInt("def");
				m_BodyDef = statusParam.optInt("bodydef");
				m_AtkMagic = statusParam.optInt("atkmagic");
				m_DefMagic = statusParam.optInt("defmagic");
				m_Speed = statusParam.optInt("speed");
				m_Dex = statusParam.optInt("dex");
				m_Stylish = statusParam.optInt("stylish");
				m_Heavy = statusParam.optInt("heavy");
				m_IsAtkLeft = statusParam.optBoolean("isAtkLeft");
			}

			// 装備品リストを解析
			if(jsonObject.has("equipmentList")){
				m_EquipmentMap.clear();
				if(!jsonObject.isNull("equipmentList")){
					array = jsonObject.getJSONArray("equipmentList");
					for(int i = 0; i < array.length(); i++){
						obj = array.getJSONObject(i);
						final Data.Equipment equip = new Data.Equipment();
						equip.setData(obj);
						m_EquipmentMap.put(equip.m_Part, equip);
					}
				}
			}

			// 特技リストを解析
			parseList(jsonObject, "tokugiList", m_TokugiList);

			// スキルリストを解析
			parseList(jsonObject, "skillList", m_SkillList);

			// 呪文リストを解析
			array = jsonObject.optJSONArray("spellList");
			// The spell list is replaced only when "spellList" is an array. Otherwise the previous
			// spells remain.
			if(array != null){
				m_JumonList.clear();
				for(int i = 0; i < array.length(); i++){
					String jumon = array.getString(i);
					m_JumonList.add(jumon);
				}
			}
		}

		/**
		 * The target list is replaced only when the field holds an array. Entries that are not
		 * objects are skipped. Each remaining entry becomes a ListData whose name is "typeName"
		 * and whose text joins its "skillList" strings with newlines, so ["A","B"] becomes "A\nB".
		 */
		protected void parseList(JSONObject jsonObject, String field, ArrayList<ListData> dstList) throws JSONException {

			JSONArray jsonArray;
			JSONObject jsonObj;
			jsonArray = jsonObject.optJSONArray(field);
			if(jsonArray == null) {
				return;
			}
			dstList.clear();
			for(int i = 0; i < jsonArray.length(); i++){
				jsonObj = jsonArray.optJSONObject(i);
				if(jsonObj == null){
					continue;
				}
				ListData listData = new ListData();
				listData.m_Name = jsonObj.optString("typeName");
				listData.m_Word = "";
				JSONArray jsonSkillList = jsonObj.optJSONArray("skillList");
				for(int j = 0; j < jsonSkillList.length(); j++){
					String word = jsonSkillList.optString(j);
					// The separator goes before every string except the first, so the joined text
					// never starts or ends with a newline.
					if(j >= 1){
						listData.m_Word += "\n";
					}
					listData.m_Word += word;
				}
				dstList.add(listData);
			}
		}

	}

	/**
	 * Display state of a list section, applied by setTokugiDetail, setSkillDetail and
	 * setSpellDetail.
	 */
	enum Detail {
		None,
		Open,
		Close
	}

	/**
	 * One list row. m_Name is the heading and m_Word is the newline-joined text.
	 */
	class ListData {
		public String m_Name;
		public String m_Word;
	}

	// 画面構築
	protected void createView(){
		// The parameter, equipment and list tables are emptied with removeAllViews before their
		// rows are added. Striping is applied to each table after all of its rows exist.
		ViewGroup viewGroup;
		TableLayout tableLayout;
		TextView textView;

		// 基本情報表示
		textView = (TextView) findViewById(R.id.TextViewBasicTitle);
		textView.setText(m_Monster.m_NickName);
		UrlImageView imageView = (UrlImageView) findViewById(R.id.urlImageViewFace);
		imageView.setUrlImage(m_Monster.m_IconUrl);

		viewGroup = (ViewGroup) findViewById(R.id.TableLayoutBasic);

		// The basic table gets four rows in fixed order: level, next exp, natsuki and seikaku.
		setViewLevel(viewGroup, m_Monster.m_MonsterName, m_Monster.m_Level, m_Monster.m_RebirthCount, m_Monster.m_IsLvMax, m_Monster.m_IsRebirthMax);
		setViewStatus(viewGroup, this.getString(R.string.monster022), this.getString(R.string.value_point, m_Monster.m_NextExp));
		setViewNatsuki(viewGroup, this.getString(R.string.monster023), m_Monster.m_NatsukiPoint+"", m_Monster.m_IsNatukiMax, m_Monster.m_IsForFreeJob);
		setViewStatus(viewGroup, this.getString(R.string.monster024), m_Monster.m_Seikaku);
		Util.setStripeBackground(viewGroup);

		// パラメータ表示
		tableLayout = (TableLayout)findViewById(R.id.TableLayoutParameter);
		tableLayout.removeAllViews();		// テーブル内容をクリア

		setViewParam(tableLayout, this.getString(R.string.mercenary012), m_Monster.m_Hp);
		setViewParam(tableLayout, this.getString(R.string.mercenary013), m_Monster.m_Mp);
		// パラメータセット
		if(m_Monster.m_IsAtkLeft){
			setViewParam(tableLayout, this.getString(R.string.mercenary036), m_Monster.m_Atk);
			setViewParam(tableLayout, this.getString(R.string.mercenary037), m_Monster.m_AtkLeft);
		}
		else{
			setViewParam(tableLayout, this.getString(R.string.mercenary014), m_Monster.m_Atk);
		}

		setViewParam(tableLayout, this.getString(R.string.mercenary015), m_Monster.m_BodyDef);
		setViewParam(tableLayout, this.getString(R.string.mercenary016), m_Monster.m_AtkMagic);
		setViewParam(tableLayout, this.getString(R.string.mercenary017), m_Monster.m_DefMagic);
		setViewParam(tableLayout, this.getString(R.string.mercenary030), m_Monster.m_Speed);
		setViewParam(tableLayout, this.getString(R.string.mercenary031), m_Monster.m_Dex);
		setViewParam(tableLayout, this.getString(R.string.mercenary032), m_Monster.m_Stylish);
		setViewParam(tableLayout, this.getString(R.string.mercenary033), m_Monster.m_Heavy);

		Util.setStripeBackground(tableLayout);

		//装備品リスト表示
		tableLayout = (TableLayout)findViewById(R.id.TableLayoutEquipment);
		tableLayout.removeAllViews();		// テーブル内容をクリア
		HashMap<String,Data.Equipment> equipmentMap = m_Monster.m_EquipmentMap;
		// Rows follow SysData.m_EquipOrderList order with one row per slot. A slot with no map
		// entry passes null and gets a name-only row.
		for(SysData.EquipOrder equipOrder : SysData.m_EquipOrderList) {
			setViewEquipment(tableLayout, equipOrder.m_Name, equipmentMap.get(equipOrder.m_Part));
		}
		Util.setStripeBackground(tableLayout);

		// 特技リスト表示
		tableLayout = (TableLayout)findViewById(R.id.TableLayoutTokugiOpen);
		tableLayout.removeAllViews();		// テーブル内容をクリア
		ArrayList<ListData> list = m_Monster.m_TokugiList;
		// An empty list leaves the table empty and selects None. A non-empty list starts collapsed
		// with Close.
		if(list.size()> 0){
			for(ListData data: list){
				addViewTokugiColumn(tableLayout, data.m_Name, data.m_Word);
			}
			Util.setStripeBackground(tableLayout);
			setTokugiDetail(Detail.Close);
		}else{
			setTokugiDetail(Detail.None);
		}

		// スキルリスト表示
		tableLayout = (TableLayout)findViewById(R.id.TableLayoutSkillOpen);
		tableLayout.removeAllViews();		// テーブル内容をクリア
		list = m_Monster.m_SkillList;
		if(list.size()> 0){
			for(ListData data: list){
				// Skill rows reuse the tokugi row builder, so the same font-size rules apply.
				addViewTokugiColumn(tableLayout, data.m_Name, data.m_Word);
			}
			Util.setStripeBackground(tableLayout);
			setSkillDetail(Detail.Close);
		}else{
			setSkillDetail(Detail.None);
		}

		// 呪文リスト表示
		tableLayout = (TableLayout)findViewById(R.id.TableLayoutSpellOpen);
		tableLayout.removeAllViews();		// テーブル内容をクリア
		ArrayList<String> jumonList = m_Monster.m_JumonList;
		if(jumonList.size()> 0){
			for(String data: jumonList){
				addViewSingleColumn(tableLayout, data);
			}
			Util.setStripeBackground(tableLayout);
			setSpellDetail(Detail.Close);
		}else{
			setSpellDetail(Detail.None);
		}

		// 表示エリアを回復
		findViewById(R.id.MainView).setVisibility(View.VISIBLE);

	}

	/**
	 * Exactly one of the three views gets View.VISIBLE, chosen by style. The other two get the
	 * value held in hidden.
	 */
	protected void setTokugiDetail(Detail style){
		int hidden = ActivityBasea.C;
		findViewById(R.id.TableLayoutTokugiOpen).setVisibility(style == Detail.Open ? View.VISIBLE : hidden);
		findViewById(R.id.TableLayoutTokugiClose).setVisibility(style == Detail.Close ? View.VISIBLE : hidden);
		findViewById(R.id.TextViewTokugiNone).setVisibility(style == Detail.None ? View.VISIBLE : hidden);
	}

	/**
	 * This is the same three-way switch as setTokugiDetail, applied to the skill views.
	 */
	protected void setSkillDetail(Detail style){
		int hidden = ActivityBasea.C;
		findViewById(R.id.TableLayoutSkillOpen).setVisibility(style == Detail.Open ? View.VISIBLE : hidden);
		findViewById(R.id.TableLayoutSkillClose).setVisibility(style == Detail.Close ? View.VISIBLE : hidden);
		findViewById(R.id.TextViewSkillNone).setVisibility(style == Detail.None ? View.VISIBLE : hidden);
	}

	/**
	 * This is the same three-way switch as setTokugiDetail, applied to the spell views.
	 */
	protected void setSpellDetail(Detail style){
		int hidden = ActivityBasea.C;
		findViewById(R.id.TableLayoutSpellOpen).setVisibility(style == Detail.Open ? View.VISIBLE : hidden);
		findViewById(R.id.TableLayoutSpellClose).setVisibility(style == Detail.Close ? View.VISIBLE : hidden);
		findViewById(R.id.TextViewSpellNone).setVisibility(style == Detail.None ? View.VISIBLE : hidden);
	}


	// レベル、レベル上限など表示
	@SuppressLint("InflateParams")
	void setViewLevel(ViewGroup tableLayout, String title, int level, int rebirthCount, boolean isLvMax, boolean isRebirthMax){
		final View view = getLayoutInflater().inflate(R.layout.table_profile_level, null);
		view.setEnabled(false);

		((TextView)view.findViewById(R.id.textView1)).setText(title);
		((TextView)view.findViewById(R.id.textView2)).setText(this.getString(R.string.monster021, level));
		// At the level limit the level text takes the limit color.
		if(isLvMax){
			Util.setLimitFontColor(((TextView)view.findViewById(R.id.textView2)));
		}
		// The rebirth suffix appears only for counts above 0, so 3 shows "＋3". A count of 0 hides
		// textView3 entirely.
		if(rebirthCount > 0){
			((TextView)view.findViewById(R.id.textView3)).setText("＋" + rebirthCount);
			if(isRebirthMax){
				Util.setLimitFontColor(((TextView)view.findViewById(R.id.textView3)));
			}
		}else{
			view.findViewById(R.id.textView3).setVisibility(View.GONE);
		}
		tableLayout.addView(view);
	}

	// なつき参考表示
	@SuppressLint("InflateParams")
	void setViewNatsuki(ViewGroup tableLayout, String title, String value, boolean isNatukiMax, boolean isForFreeJob){
		final View view = this.getLayoutInflater().inflate(R.layout.table_profile_parameter, null);
		view.setEnabled(false);

		((TextView)view.findViewById(R.id.textView1)).setText(title);
		((TextView)view.findViewById(R.id.textView2)).setText(value);
		// The limit color takes priority: when both flags are true, only the limit color is
		// applied.
		if(isNatukiMax){
			Util.setLimitFontColor(((TextView)view.findViewById(R.id.textView1)));
			Util.setLimitFontColor(((TextView)view.findViewById(R.id.textView2)));
		}
		else if(isForFreeJob){
			Util.setInterMidiateFontColor(((TextView)view.findViewById(R.id.textView1)));
			Util.setInterMidiateFontColor(((TextView)view.findViewById(R.id.textView2)));
		}
		tableLayout.addView(view);
	}

	// パラメータデータ追加
	@SuppressLint("InflateParams")
	void setViewParam(TableLayout tableLayout, String kind, int param) {
		final View view = this.getLayoutInflater().inflate(R.layout.table_profile_parameter, null);
		view.setEnabled(false);

		((TextView)view.findViewById(R.id.textView1)).setText(kind);
		((TextView)view.findViewById(R.id.textView2)).setText(""+param);
		view.setTag(kind);
		tableLayout.addView(view);
	}

	// ステータスデータ追加
	@SuppressLint("InflateParams")
	void setViewStatus(ViewGroup tableLayout, String kind, String value) {
		// Delegates with isLimit false, so the row keeps its default colors.
		setViewStatus(tableLayout, kind, value, false);
	}
	void setViewStatus(ViewGroup tableLayout, String kind, String value, boolean isLimit) {
		final View view = this.getLayoutInflater().inflate(R.layout.table_profile_parameter, null);
		view.setEnabled(false);

		((TextView)view.findViewById(R.id.textView1)).setText(kind);
		((TextView)view.findViewById(R.id.textView2)).setText(value);
		if(isLimit){
			Util.setLimitFontColor(((TextView)view.findViewById(R.id.textView1)));
			Util.setLimitFontColor(((TextView)view.findViewById(R.id.textView2)));
		}
		tableLayout.addView(view);
	}

	// 1列のみの行を追加
	@SuppressLint("InflateParams")
	void addViewSingleColumn(TableLayout tableLayout, String text){
		final View view = getLayoutInflater().inflate(R.layout.table_profile_single_column, null);
		((TextView)view.findViewById(R.id.textView1)).setText(text);
		tableLayout.addView(view);
	}

	@SuppressLint("InflateParams")
	void addViewTokugiColumn(TableLayout tableLayout, String title, String word){
		// The title and description font sizes shrink according to text length, and the thresholds
		// come from ActivityBasea fields. In each if/else chain the first matching branch wins,
		// and text that matches neither branch keeps the layout's size.
		final int detailWdthMax = ActivityBasea.N;

		final View view = getLayoutInflater().inflate(R.layout.table_profile_skill, null);

		((TextView)view.findViewById(R.id.textView1)).setText(title);
		((TextView)view.findViewById(R.id.textView2)).setText(word);

		// スキル名が長い場合、フォントサイズを縮小
		if(title.length() > ActivityBasea.H){
			((TextView)view.findViewById(R.id.textView1)).setTextSize(10);
		}
		else if(title.length() > ActivityBasea.C){
			((TextView)view.findViewById(R.id.textView1)).setTextSize(12);
		}

		// スキル説明が長い場合、フォントサイズを縮小
		int len = 0;
		// The description size depends on its longest line, not its total length, so
		// "abc\nabcdefgh" gives len 8.
		String[] wordArray = word.split("\n");
		for(int i = 0; i < wordArray.length; i ++){
			if(wordArray[i].length() > len){
				len = wordArray[i].length();
			}
		}
		// On a standard display the shrunk sizes are 8 or 10. On other displays they are 10 or 12.
		if(Util.isStandardDisplay(getWindowManager())) {
			if(len > detailWdthMax){
				((TextView)view.findViewById(R.id.textView2)).setTextSize(8);
			}else if(len > ActivityBasea.L){
				((TextView)view.findViewById(R.id.textView2)).setTextSize(10);
			}
		} else {
			if(len > detailWdthMax){
				((TextView)view.findViewById(R.id.textView2)).setTextSize(10);
			}else if(len > ActivityBasea.O){
				((TextView)view.findViewById(R.id.textView2)).setTextSize(12);
			}
		}

		tableLayout.addView(view);
	}

	// 装備品カラム追加
	@SuppressLint("InflateParams")
	void setViewEquipment(TableLayout tableLayout, String partName, Data.Equipment equipment) {
		final View view = getLayoutInflater().inflate(R.layout.table_profile_equipment, null);
		view.setEnabled(false);

		((TextView)view.findViewById(R.id.textView1)).setText(partName+"　");

		ImageView imageView = ((ImageView)view.findViewById(R.id.imageView1));
		imageView.setImageBitmap(null);

		// A null equipment or a name equal to the literal text "null" leaves the row showing only
		// the part name.
		if(equipment != null && !equipment.m_Name.equals("null")) {
			// An m_IsSet item is shown as gray text in parentheses and gets no tag, image or
			// arrow, so it stays untappable.
			if(equipment.m_IsSet){
				((TextView)view.findViewById(R.id.textView2)).setText("(" + equipment.m_Name + ")");
				((TextView)view.findViewById(R.id.textView2)).setTextColor(0xff404040);
			}
			else{
				((TextView)view.findViewById(R.id.textView2)).setText(equipment.m_Name);
				view.setTag(equipment);

				// The star image is chosen from the item's quality and its maximum quality.
				imageView.setImageResource(Util.getItemStarResoruceId(equipment.m_Quality, equipment.m_QualityMax));

				view.findViewById(R.id.ImageArrow).setVisibility(View.VISIBLE);
				view.setEnabled(true);
			}
		}

		tableLayout.addView(view);
	}


	// 装備品出力
	public void onClickEquipment(View v){
		// When setClicked(true) returns true, the tap is ignored.
		if(setClicked(true)) {return;}

		Data.Equipment equipment = (Data.Equipment) v.getTag();
		if(equipment != null){

			// The list gets one ItemData for each slot in m_EquipOrderList order that has an item
			// number other than null or "null". outPosition is the tapped part's index in this
			// filtered list and stays 0 if it is not found. For example, with slots A, B and C
			// where B has no item number, tapping C gives [A, C] and index 1.
			ArrayList<Data.ItemData> itemDataList = new ArrayList<Data.ItemData>();
			int outPosition = 0;
			// 装備中の装備リストを作成
			for(SysData.EquipOrder equipOrder : SysData.m_EquipOrderList) {
				Data.Equipment equip = m_Monster.m_EquipmentMap.get(equipOrder.m_Part);
				if(equip != null) {
					if(equip.m_ItemUniqueNo != null && !equip.m_ItemUniqueNo.equals("null")) {
						Data.ItemData itemData = new Data.ItemData();
						itemData.setEquipData(equip, equipOrder.m_Name);
						// The items are marked as monster equipment rather than the player's own
						// equipment before being handed to ItemProfileActivity.
						itemData.m_IsEquip = false;
						itemData.m_IsEquipForMonster = true;
						itemDataList.add(itemData);
						if(equipment.m_Part == equip.m_Part) {
							outPosition = itemDataList.size() - 1;
						}
					}
				}
			}
			// 画面を開く
			Intent intent = new Intent(this, ItemProfileActivity.class);
			intent.putExtra("itemList", itemDataList);
			intent.putExtra("itemIndex", outPosition);
			startActivityForResult(intent, 0);
		}
	}

	// 特技セクション開く
	public void onClickTokugiOpen(View v) {
		// The open and close handlers only switch the section's Detail state, because createView
		// has already filled the tables.
		setTokugiDetail(Detail.Open);
	}

	// 特技セクション閉じる
	public void onClickTokugiClose(View v) {
		setTokugiDetail(Detail.Close);
	}

	// スキルセクション開く
	public void onClickSkillOpen(View v) {
		setSkillDetail(Detail.Open);
	}

	// スキルセクション閉じる
	public void onClickSkillClose(View v) {
		setSkillDetail(Detail.Close);
	}

	// 呪文セクション開く
	public void onClickSpellOpen(View v) {
		setSpellDetail(Detail.Open);
	}

	// 呪文セクション閉じる
	public void onClickSpellClose(View v) {
		setSpellDetail(Detail.Close);
	}

}
