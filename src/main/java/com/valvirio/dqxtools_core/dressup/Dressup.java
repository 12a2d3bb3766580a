/*
 * Builds the data model and views for a dress-up bulletin board. MasterData fills its
 * search-option lists from server JSON through setData and setEquipData. SearchParam.setDefault
 * then takes the first entry of each list, so both fill methods must run first. setCharaView fills
 * a character card from a Data.DressupData and delegates the equipment rows to setEquipmentInfo.
 * startChara3DActivity opens the 3D viewer for a given URL.
 */
package com.valvirio.dqxtools_core.dressup;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.profile.Chara3DActivity;

import java.io.Serializable;
import java.util.ArrayList;

import lib.Sys;
import lib.view.UrlImageView;

import main.Data;
import main.Util;

import org.json.JSONArray;
import org.json.JSONObject;

/** DqXおしゃれ掲示板用 定義/データ */
public class Dressup {

	/**
	 * 検索条件のタイプ
	 */
	public enum ParamType {
		RACE,		// 種族
		SEX,		// 性別
		TARGET,		// 探す場所
		CATEGORY,	// 種類
		SORT,		// 並べ替え
		EQUIPMENT	// オシャレ装備
	}

	/**
	 * 検索条件のタイトル文字列IDを取得
	 * @return タイトルの文字列ID
	 */
	public static int getSearchTitleStringId( ParamType type ) {
		// Starts at 0 so that a type with no case would return 0, but every current constant has a
		// case.
		int titleId = 0;
		switch( type ) {
		case RACE:		titleId = R.string.dress045;break;
		case SEX:		titleId = R.string.dress046;break;
		case TARGET:	titleId = R.string.dress047;break;
		case CATEGORY:	titleId = R.string.dress048;break;
		case SORT:		titleId = R.string.dress049;break;
		case EQUIPMENT:	titleId = R.string.dress050;break;
		}
		return titleId;
	}

	/**
	 * キャラクター画像[UrlImageView.urlImageView1]と装備一覧[LinearSimpleInfo]を設定
	 */
	public static void setCharaView( View v, LayoutInflater inflater, Data.DressupData data ) {

		// キャラクター画像
		UrlImageView urlImageView = (UrlImageView)v.findViewById( R.id.urlImageView1 );
		urlImageView.setCacheTime(180);
		urlImageView.setUrlImage( data.m_LargeUrl );
		// 装備一覧
		setEquipmentInfo( (LinearLayout)v.findViewById( R.id.LinearSimpleInfo ), inflater, data );

		// キャラクター情報
		if( data.m_PcName != null && data.m_SmileUniqueId != null ){
			// 名前、キャラID
			TextView tv = (TextView)v.findViewById( R.id.TextViewName );
			// Name and character ID are shown only when both are non-null; if either is missing,
			// both are hidden.
			tv.setText( data.m_PcName );
			tv = (TextView)v.findViewById( R.id.TextViewCharaId );
			tv.setText( data.m_SmileUniqueId );
		} else {
			// INVISIBLE rather than GONE keeps the space of the hidden texts, so the card layout
			// does not shift.
			v.findViewById( R.id.TextViewName ).setVisibility(View.INVISIBLE);
			v.findViewById( R.id.TextViewCharaId ).setVisibility(View.INVISIBLE);
		}

		// 3Dボタン
		Button btn = (Button)v.findViewById( R.id.Button3D );
		// The tag is set even when the URL is null, so the button never keeps a URL from earlier
		// data if the same view is filled again.
		btn.setTag( data.m_Web3dUrl );
		if( data.m_Web3dUrl != null ) {
			btn.setEnabled( true );
			btn.setVisibility( View.VISIBLE );
		} else {
			btn.setEnabled( false );
			// GONE removes the disabled button from the layout entirely instead of leaving an
			// empty gap.
			btn.setVisibility( View.GONE );
		}
	}

	/**
	 * [LinearSimpleInfo]に装備一覧を設定
	 */
	@SuppressLint("InflateParams")
	private static void setEquipmentInfo( LinearLayout linear, LayoutInflater inflater, Data.DressupData data ) {
		// Without a context no resources can be read, so the method returns and leaves the
		// layout's existing rows unchanged.
		if( Sys.CONTEXT == null )
			return;
		Resources res = Sys.CONTEXT.getResources();

		// Local description of one body part: its category ID, whether a color line is shown and
		// whether a hide/print label is shown.
		class PartData {
			public String	m_PartId;		// 部位ID
			public boolean	m_IsDispColor;	// カラーの表示を行うか
			public boolean	m_IsDispHide;	// 非表示表示を行うか
			PartData( String id, boolean isColor, boolean isHide ) {
				m_PartId = id;
				m_IsDispColor = isColor;
				m_IsDispHide = isHide;
			}
		}
		// 部位表示順
		PartData[] partList = {
			new PartData( "equipmenthandr", true, false ),	// 右手
			new PartData( "equipmenthandl", true, false ),	// 左手
			new PartData( "accessorface"  , true, true  ),	// 顔
			new PartData( "equipmenthead" , true, true  ),	// 頭
			new PartData( "equipmentchest", true, false ),	// 胴
			new PartData( "equipmentfeet" , true, false ),	// 足
			new PartData( "equipmentarm"  , true, false ),	// 腕
			new PartData( "equipmentlegs" , true, false ),	// 脚
		};

		// Clearing first means repeated calls replace the rows instead of appending; the loop then
		// adds exactly one row per entry of partList, in array order.
		linear.removeAllViews();
		for( PartData part : partList ) {
			// 初期化
			View v = inflater.inflate( R.layout.table_dressup_info, null );
			UrlImageView urlImageView = (UrlImageView)v.findViewById( R.id.urlImageView );
			// The icon stays hidden unless equipment with a name is found for this part.
			urlImageView.setVisibility( View.INVISIBLE );

			// 非表示の対応
			if( part.m_IsDispHide == false ) {
				// Parts without a hide label lose the label completely (GONE), while face and head
				// keep its space (INVISIBLE) until a matching item makes it visible.
				v.findViewById( R.id.TextViewHide ).setVisibility( View.GONE );
			} else {
				v.findViewById( R.id.TextViewHide ).setVisibility( View.INVISIBLE );
			}

			// 部位のデータ取得
			Data.DressupEquipment equipData = null;
			// Linear search by category; the first match wins and later duplicates are ignored; a
			// part with no match keeps equipData null.
			for( Data.DressupEquipment equip : data.m_EquipmentList ) {
				if( part.m_PartId.equals( equip.m_Category ) ) {
					equipData = equip;
					break;
				}
			}

			// 表示初期化
			String dispName = res.getString( R.string.dress014 );
			// Default for an empty slot: the dress014 text in gray.
			Util.FontColor fontColor = Util.FontColor.GRAY;			// 表示色は灰色

			if( equipData != null && equipData.m_Name != null ) {
				// アイコン表示
				urlImageView.setUrlImage( equipData.m_IconUrl );
				urlImageView.setLoadingScaleType( ImageView.ScaleType.FIT_CENTER );
				urlImageView.setVisibility( View.VISIBLE );

				// 名前表示
				dispName = equipData.m_Name;
				// A set item is wrapped in parentheses and gray; the dress-up check runs
				// afterwards and overrides the color. For example, an item that is both set and
				// dress-up shows as "(name)" in yellow.
				if( equipData.m_IsSet ) {	// セット品の場合
					dispName = "(" + dispName + ")";
					fontColor = Util.FontColor.GRAY;
				}
				if( equipData.m_IsDressUp ) {		// オシャレ装備の場合
					fontColor = Util.FontColor.YELLOW;
				}

				// 非表示の対応
				if( part.m_IsDispHide ) {
					v.findViewById( R.id.TextViewHide ).setVisibility( View.VISIBLE );
					// m_IsPrint chooses between the dress018 and dress019 texts for face and head.
					if( equipData.m_IsPrint ) {
						((TextView)v.findViewById( R.id.TextViewHide )).setText( R.string.dress018 );
					} else {
						((TextView)v.findViewById( R.id.TextViewHide )).setText( R.string.dress019 );
					}
				}
			}
			((TextView)v.findViewById( R.id.TextViewName )).setText( dispName );
			// Only GRAY or YELLOW are assigned above, so in practice the color is always applied.
			if( fontColor != Util.FontColor.NONE ) {
				Util.setFontColor( (TextView)v.findViewById( R.id.TextViewName ), fontColor );
			}

			// 色表示
			if( part.m_IsDispColor ) {
				// Joins the two color names: both present gives "A/B", one present gives just that
				// name, and none leaves the string empty, which hides the color line below.
				String colName = "";
				if( equipData != null ) {
					if( equipData.m_Color1.m_Name != null ) colName = equipData.m_Color1.m_Name;
					if( equipData.m_Color2.m_Name != null ) {
						if( equipData.m_Color1.m_Name != null ) colName += "/"; 
						colName += equipData.m_Color2.m_Name;
					}
				}
				if( colName.length() > 0 ) {
					((TextView)v.findViewById( R.id.TextViewColor )).setText( colName );
				} else {
					v.findViewById( R.id.TextViewColor ).setVisibility( View.GONE );
				}
			} else {
				v.findViewById( R.id.TextViewColor ).setVisibility( View.GONE );
			}

			// 最後の部位はラインなし
			if( part.m_PartId.equals("equipmentlegs") ) {
				v.findViewById( R.id.ImageViewLine ).setVisibility( View.GONE );
			}

			// 表示に設定
			linear.addView( v );
		}
	}

	/** 3Dビューの起動 */
	public static void startChara3DActivity( ActivityBase activity, String web3dUrl, int requestCode ) {
		Intent intent = new Intent( activity, Chara3DActivity.class );
		// NO_HISTORY keeps the 3D screen out of the back stack once the user leaves it.
		intent.setFlags( Intent.FLAG_ACTIVITY_NO_HISTORY );
		// The URL travels to Chara3DActivity under the extra key "web3durl".
		intent.putExtra( "web3durl", web3dUrl );
		// The caller's requestCode comes back in its activity result and identifies the return
		// from the 3D screen.
		activity.startActivityForResult( intent, requestCode );
	}

	/** 各種パラメータ */
	public static class ParamData implements Serializable {
		/**
		 * Fixed version ID for Java serialization of search options.
		 */
		private static final long serialVersionUID = 1L;

		public int		m_Id = 0;			// ID
		public String	m_Name = "";		// 名前
		public int		m_Id2 = 0;			// 第2ID
		public String	m_WebItemNo = "";	// ウェブアイテム番号
		/**
		 * Null by default; setData and setEquipData never fill it.
		 */
		public ArrayList<ParamData> m_CategoryList = null;									// カテゴリーリスト
		/**
		 * The no-argument form yields an empty entry with ID 0 and name "", used as the not-found
		 * result and as the placeholder for missing lists.
		 */
		ParamData(){}
		ParamData( int id, String name ) { m_Id = id; m_Name = name; }
		public void setId2( int id2 ) { m_Id2 = id2; }
		public void setWebItemNo( String itemNo ) { m_WebItemNo = itemNo; }
	}

	/** マスターデータ */
	public static class MasterData implements Serializable {
		private static final long serialVersionUID = 1L;

		public boolean	m_IsEvent;			// イベント期間かどうかのフラグ
		public ArrayList<ParamData> m_RaceList = new ArrayList<ParamData>();				// 種族リスト
		public ArrayList<ParamData> m_SexList = new ArrayList<ParamData>();					// 性別リスト
		public ArrayList<ParamData> m_TargetList = new ArrayList<ParamData>();				// 探す場所リスト
		public ArrayList<ParamData> m_CategoryList = new ArrayList<ParamData>();			// カテゴリーリスト
		public ArrayList<ParamData> m_SortList = new ArrayList<ParamData>();				// 並べ替えリスト
		public ArrayList<ParamData> m_EquipmentList = new ArrayList<ParamData>();			// おしゃれ装備リスト

		/**
		 * カテゴリータイプ取得
		 */
		public ParamData getCategoryType( int id ) {
			// Returns the matching list entry itself; if none matches, a new empty ParamData is
			// returned, never null and not added to the list. The five lookups below follow the
			// same pattern.
			for( ParamData data : m_CategoryList ) {
				if( data.m_Id == id ) {
					return data;
				}
			}
			return new ParamData();	// どれも当てはまらなければ空データ
		}

		/**
		 * おしゃれ装備タイプ取得
		 */
		public ParamData getEquipmentType( int id ) {
			for( ParamData data : m_EquipmentList ) {
				if( data.m_Id == id ) {
					return data;
				}
			}
			return new ParamData();	// どれも当てはまらなければ空データ
		}

		/**
		 * 種族タイプ取得
		 */
		public ParamData getRaceType( int id ) {
			for( ParamData data : m_RaceList ) {
				if( data.m_Id == id ) {
					return data;
				}
			}
			return new ParamData();	// どれも当てはまらなければ空データ
		}

		/**
		 * 性別タイプ取得
		 */
		public ParamData getSexType( int id ) {
			for( ParamData data : m_SexList ) {
				if( data.m_Id == id ) {
					return data;
				}
			}
			return new ParamData();	// どれも当てはまらなければ空データ
		}

		/**
		 * 並べ替えタイプ取得
		 */
		public ParamData getSortType( int id ) {
			for( ParamData data : m_SortList ) {
				if( data.m_Id == id ) {
					return data;
				}
			}
			return new ParamData();	// どれも当てはまらなければ空データ
		}

		/**
		 * 探す場所タイプ取得
		 */
		public ParamData getTargetType( int id ) {
			for( ParamData data : m_TargetList ) {
				if( data.m_Id == id ) {
					return data;
				}
			}
			return new ParamData();	// どれも当てはまらなければ空データ
		}

		/** [マスターデータ]をセット */
		public void setData( JSONObject result ) {
			// optBoolean gives false when "isEvent" is missing.
			m_IsEvent = result.optBoolean("isEvent");

			// 種族リスト
			m_RaceList.clear();
			// If the array is missing, one empty placeholder is added so the list is not empty for
			// setDefault; a present but empty array leaves the list empty.
			JSONArray tmp = result.optJSONArray( "raceTypeList" );
			if( tmp != null ) {
				for( int j=0; j<tmp.length(); j++ ) {
					JSONObject obj = tmp.optJSONObject( j );
					ParamData param = new ParamData();
					// Missing keys become 0 and "" through optInt and optString.
					param.m_Id = obj.optInt( "raceId" );
					param.m_Name = obj.optString( "raceName" );
					m_RaceList.add( param );
				}
			} else {
				m_RaceList.add( new ParamData() );
			}
			// 性別リスト
			m_SexList.clear();
			tmp = result.optJSONArray( "sexTypeList" );
			if( tmp != null ) {
				for( int j=0; j<tmp.length(); j++ ) {
					JSONObject obj = tmp.optJSONObject( j );
					ParamData param = new ParamData();
					param.m_Id = obj.optInt( "sexId" );
					param.m_Name = obj.optString( "sexName" );
					m_SexList.add( param );
				}
			} else {
				m_SexList.add( new ParamData() );
			}
			// 探す場所リスト
			m_TargetList.clear();
			// The search-target list is fixed here rather than read from JSON, with IDs 0, 1 and
			// 2.
			m_TargetList.add( new ParamData(0,"だれでも") );
			m_TargetList.add( new ParamData(1,"フレンドから") );
			m_TargetList.add( new ParamData(2,"チームメンバーから") );
			// カテゴリーリスト
			m_CategoryList.clear();
			tmp = result.optJSONArray( "categoryList" );
			if( tmp != null ) {
				for( int j=0; j<tmp.length(); j++ ) {
					JSONObject obj = tmp.optJSONObject( j );
					ParamData param = new ParamData();
					param.m_Id = obj.optInt( "categoryNo" );
					param.m_Name = obj.optString( "categoryName" );
					m_CategoryList.add( param );
				}
			} else {
				m_CategoryList.add( new ParamData() );
			}
			// 並べ替えリスト
			m_SortList.clear();
			tmp = result.optJSONArray( "sortList" );
			if( tmp != null ) {
				for( int j=0; j<tmp.length(); j++ ) {
					JSONObject obj = tmp.optJSONObject( j );
					ParamData param = new ParamData();
					param.m_Id = obj.optInt( "sortId" );
					param.m_Name = obj.optString( "sortName" );
					m_SortList.add( param );
				}
			} else {
				m_SortList.add( new ParamData() );
			}
		}

		/**
		 * [おしゃれ装備データ]をセット
		 */
		public void setEquipData( JSONObject result ) {
			m_EquipmentList.clear();
			// Same pattern as setData, reading "largeCategoryValueList" into the equipment list.
			JSONArray tmp = result.optJSONArray( "largeCategoryValueList" );
			if( tmp != null ) {
				for( int j=0; j<tmp.length(); j++ ) {
					JSONObject obj = tmp.optJSONObject( j );
					ParamData param = new ParamData();
					param.m_Id = obj.optInt( "largeCategoryId" );
					param.m_Name = obj.optString( "largeCategoryName" );
					// m_Id2 stores the small-category ID next to the large-category ID in m_Id.
					param.m_Id2 = obj.optInt( "smallCategoryId" );
					m_EquipmentList.add( param );
				}
			} else {
				m_EquipmentList.add( new ParamData() );
			}
		}
	}

	/** 検索条件 */
	public static class SearchParam implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * Start position of the next page request; setDefault resets it to 0.
		 */
		public int			m_Offset = 0;		// 検索開始位置
		/**
		 * Set when a page reaches the end of the results; setDefault clears it.
		 */
		public boolean		m_IsEndList = false;	// ページ終端フラグ
		/**
		 * Each type starts as an empty ParamData until setDefault replaces it with a MasterData
		 * entry.
		 */
		public ParamData	m_RaceType = new ParamData();			// 種族タイプ
		public ParamData	m_SexType = new ParamData();			// 性別タイプ
		public ParamData	m_TargetType = new ParamData();			// 探す場所タイプ
		public ParamData	m_CategoryType = new ParamData();		// カテゴリータイプ
		public ParamData	m_SortType = new ParamData();			// 並べ替えタイプ
		public ParamData	m_EquipmentType = new ParamData();		// おしゃれ装備タイプ

		/** 初期値に設定 */
		public void setDefault( MasterData masterData ) {
			m_Offset = 0;
			m_IsEndList = false;
			// get(0) throws on an empty list, so each list needs at least one entry. setData and
			// setEquipData leave one when the JSON array is missing, but a present, empty array
			// leaves the list empty.
			m_RaceType = masterData.m_RaceList.get( 0 );
			m_SexType = masterData.m_SexList.get( 0 );
			m_TargetType = masterData.m_TargetList.get( 0 );
			m_CategoryType = masterData.m_CategoryList.get( 0 );
			m_SortType = masterData.m_SortList.get( 0 );
			m_EquipmentType = masterData.m_EquipmentList.get( 0 );
		}
	}
}
