/*
 * Shows a horizontal gallery of the outfits that received a "nice", with back and next buttons and
 * a tap that opens DressupDetailActivity. onCreate first takes the cached list from GlobalData,
 * then requests "/osyare/nicehistory/". The reply rebuilds that same list, stores it back in
 * GlobalData and calls createView, which makes a new adapter with one GalleryItem per entry.
 * m_CharNum tracks the list size and bounds the next button, and an empty list shows TextViewNone
 * and makes both guide buttons unclickable.
 */
package com.valvirio.dqxtools_core.dressup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;

import java.util.ArrayList;

import lib.view.UrlImageView;

import main.ApiRequest;
import main.Data;
import main.GlobalData;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//--------------------------------------------------
// ステキ履歴Activity
//--------------------------------------------------
public class DressupNiceHistoryActivity extends ActivityBase {
	/**
	 * The only request code used. onActivityResult just calls super, so coming back from the
	 * detail screen changes nothing here.
	 */
	private static final int REQUEST_CODE_DETAIL = 2;

	// 掲載リスト作業用
	private int m_CharNum = 0;
	/**
	 * The adapter also serves as the gallery's click and selection listener, and a new one is made
	 * on every createView.
	 */
	private GalleryItemArrayAdapter m_Adapter;

	// サーバーデータ
	private ArrayList<Data.DressupData> m_DressupNiceHistoryDataList = new ArrayList<Data.DressupData>();

	static {
		ActivityBasea.a();
	}

	// Activityライフサイクル
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if( super.RebootCheck() ){
			return;
		}

		// スライドメニューの無効化
		super.setSlideMenuEnabled(false);
		// The back action is enabled here, and the reply handler enables it again on every result.
		super.setBackEnabled(true);

		// 保持している履歴を使う
		m_DressupNiceHistoryDataList = GlobalData.inst().m_DressupNiceHistoryDataList;
		// m_CharNum comes from the cached list until the server reply replaces it, and onClickNext
		// clamps to it.
		m_CharNum = m_DressupNiceHistoryDataList.size();

		// レイアウト設定
		setContentView(R.layout.activity_dressup_nice_history);

		// 標準解像度の場合テキストサイズを調整
		if (Util.isStandardDisplay(getWindowManager()) ) {
			TextView titleText = (TextView)findViewById(R.id.TextViewTitle);
			// The title is shrunk to 12 on standard-resolution displays.
			titleText.setTextSize(12);
		}

        // 画面パーツの非表示化
        findViewById(R.id.MainView).setVisibility(View.GONE);

		// データを取得
		getDressListData();

	}

	// 各画面からの戻り
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 操作
	public void onClickBack( View v ) {
		if( setClicked( true ) ){
			return;
		}

		// 左に戻す
		Gallery gallery = (Gallery)findViewById( R.id.gallery1 );
		int pos = gallery.getSelectedItemPosition();
		pos--;
		// The position is clamped at 0, so pressing back on the first item keeps it selected.
		if( pos < 0 ){
			pos = 0;
		}

		gallery.setSelection( pos, true );

		// The click flag is reset right away, because this handler opens no other screen.
		setClicked(false);
	}

	public void onClickNext( View v ) {
		if( setClicked( true ) ){
			return;
		}

		// 右に送る
		Gallery gallery = (Gallery)findViewById( R.id.gallery1 );
		int pos = gallery.getSelectedItemPosition();
		pos++;

		// The position is clamped to the last index. With 4 items and index 3 selected, pos
		// becomes 4 and is clamped back to 3.
		if( pos > m_CharNum - 1 ){
			pos = m_CharNum - 1;
		}

		gallery.setSelection( pos, true );

		setClicked(false);

	}

	void createView() {
        // 画面パーツの表示
        findViewById(R.id.MainView).setVisibility(View.VISIBLE);
	    findViewById(R.id.TextViewTitle).setVisibility(View.VISIBLE);

	    // ギャラリーの要素の作成
	    // アダプターのセットアップ
	    m_Adapter = new GalleryItemArrayAdapter(this);

	    // ギャラリーの設定
	    Gallery gallery = (Gallery)findViewById(R.id.gallery1);
	    gallery.setAdapter(m_Adapter);
	    gallery.setOnItemClickListener( m_Adapter );
	    gallery.setOnItemSelectedListener( m_Adapter );

	    if( m_DressupNiceHistoryDataList.size() > 0 ) {
		    // 履歴を加える
		    for( Data.DressupData data : m_DressupNiceHistoryDataList ){
		    	m_Adapter.add(new GalleryItem(R.layout.gallery_character, data));
		    }

			// あれば機能をON
			findViewById(R.id.TextViewNone).setVisibility(View.GONE);
			// The guide buttons are clickable only while at least one history entry exists.
			findViewById(R.id.ButtonGuideBack).setClickable(true);
		    findViewById(R.id.ButtonGuideNext).setClickable(true);
	    } else {
	    	// なければ機能をOFF

		    findViewById(R.id.TextViewNone).setVisibility(View.VISIBLE);
		    findViewById(R.id.ButtonGuideBack).setClickable(false);
		    findViewById(R.id.ButtonGuideNext).setClickable(false);
	    }
	}

	@SuppressLint("DefaultLocale")
	void getDressListData() {
		// 履歴データ取得
		String request = String.format("/osyare/nicehistory/");

		m_Api.getHttps(request, false, new ApiRequest.OnApiJsonResult() {

			public boolean onResult(int resultCode, JSONObject data) throws JSONException {

				// Back is re-enabled whatever the result code.
				setBackEnabled(true);

				if (resultCode == 0) {
					setDressupDataList(data);
				} else if( resultCode == 30007 ) {
					// Code 30007 empties the list and shows the empty-state view. This is the only
					// path where onResult returns false.
					m_DressupNiceHistoryDataList.clear();
			    	m_CharNum = 0;

					// データ作成
					createView();
			    	return false;
			    }
				return true;
			}
		});

	}

	// おしゃれリストの作成
	void setDressupDataList(JSONObject data) throws JSONException {
		// The field may be the very list object held in GlobalData, so clear() also empties that
		// shared list before it is refilled.
		m_DressupNiceHistoryDataList.clear();
    	m_CharNum = 0;

		// おしゃれList作成
		JSONArray osyareList = data.optJSONArray( "osyareList" );
		if( osyareList != null ){
			// m_CharNum is set from the array length. getJSONObject throws JSONException for a
			// non-object element, and that exception leaves through onResult's throws clause.
			m_CharNum = osyareList.length();
			for( int i = 0; i < m_CharNum; i++ ){
				JSONObject jsonData = osyareList.getJSONObject(i);

				// おしゃれデータを作成
				Data.DressupData dressupData = new Data.DressupData();
				dressupData.setData(jsonData);
				m_DressupNiceHistoryDataList.add( dressupData );
			}
		}

	    // GlobalDataに登録
	    GlobalData.inst().m_DressupNiceHistoryDataList = m_DressupNiceHistoryDataList;

		// データ作成
		createView();
	}


	// ギャラリーとアダプターをくっつける要素のクラス
	class GalleryItem {
		// レイアウトID
		public int m_LayoutId = 0;
		/**
		 * May be null; getView then leaves the recycled or newly inflated layout unchanged.
		 */
		public Data.DressupData m_Data;

		public GalleryItem(int layoutId, Data.DressupData data) {
			m_LayoutId = layoutId;
			m_Data = data;
		}
	}

	// ギャラリーのアイテムを表示するためのアダプター
	class GalleryItemArrayAdapter extends ArrayAdapter<GalleryItem> implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
		// コンテキスト
		Context m_Context;

		public GalleryItemArrayAdapter(Context context) {
			// Resource id 0 is passed because getView inflates each item's own m_LayoutId itself.
			super(context, 0, new ArrayList<GalleryItem>());
			m_Context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// アイテムを取得
			GalleryItem item = getItem(position);

			// コンバートビューがなかったらレイアウトを生成
			if (convertView == null) {
				// A layout is inflated only when the gallery has no view to reuse, so a reused
				// view keeps the layout it was built with.
				convertView = LayoutInflater.from(getContext())
						.inflate(item.m_LayoutId, null);
			}

			if( item.m_Data != null ){
				// 画像を設定
				UrlImageView imageView = (UrlImageView) convertView.findViewById(R.id.UrlImageViewChara);
				if (imageView != null) {
					imageView.setOffLoadAnime();
					imageView.setLoadingResource(R.drawable.character_loading);
					// The large image URL is loaded with the character_loading drawable shown
					// while it loads.
					imageView.setUrlImage( item.m_Data.m_LargeUrl, true );
				}

				// エントリーしていなければランダム表示
				ImageView randomView = (ImageView) convertView.findViewById(R.id.ImageViewRandom);
				if (randomView != null) {
					// The random marker is visible only for entries whose m_IsEntry is false.
					randomView.setVisibility( item.m_Data.m_IsEntry ? View.GONE : View.VISIBLE );
				}

			}

			return convertView;
		}

        public void onItemClick( AdapterView< ? > parent, View v, int position, long id )
        {
        	UrlImageView image = ((UrlImageView)v.findViewById(R.id.UrlImageViewChara));
        	// The loading drawable is switched before the loading check, so it changes even when
        	// the tap is then ignored.
        	image.setLoadingResource( R.drawable.kara );

        	// A tap on an image that is still loading is ignored and does not set the click flag.
        	if( image.isLoading() ){
        		return;
        	}

        	if( setClicked( true ) ){
        		return;
        	}

    	    Intent intent = new Intent(DressupNiceHistoryActivity.this, DressupDetailActivity.class);

    	    // The whole list and the tapped position are passed, so the detail screen gets every
    	    // entry together with the selected index.
    	    intent.putExtra("dressupList", m_DressupNiceHistoryDataList );

    	    intent.putExtra("select", position);

    	    startActivityForResult(intent, REQUEST_CODE_DETAIL);
        }

        /**
         * Selection changes need no action; the method exists to satisfy OnItemSelectedListener.
         */
        public void onItemSelected( AdapterView< ? > parent, View v, int position, long id ) {
        }

        public void onNothingSelected( AdapterView< ? > parent )
        {
        }



	}

}
