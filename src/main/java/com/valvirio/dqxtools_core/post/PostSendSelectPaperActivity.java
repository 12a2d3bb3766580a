/*
 * Shows the stationery entries from PostSendActivity.m_StationeryList in a Gallery and returns the
 * one the user taps. A single adapter object supplies the gallery views and also acts as the click
 * and selection listener. Selecting an item shows its name, and clicking a loaded image stores its
 * position in PostSendActivity.m_SelectStationery before finishing with RESULT_OK.
 */
package com.valvirio.dqxtools_core.post;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;

import java.util.ArrayList;

import lib.view.UrlImageView;

import main.Data.StationeryData;

public class PostSendSelectPaperActivity extends ActivityBase {

	GalleryItemArrayAdapter m_adapter;

	static {
		ActivityBasea.a();
	}

	/**
	 * Serves as the gallery's adapter, its item-click listener and its item-selected listener.
	 * setView registers it in all three roles.
	 */
	class GalleryItemArrayAdapter extends ArrayAdapter<GalleryItem> implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
		Context m_context = null;

		static {
			ActivityBasea.a();
		}

		public GalleryItemArrayAdapter(Context context){
			super(context, 0, new ArrayList<GalleryItem>());
			m_context = context;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GalleryItem item = getItem(position);
			// A recycled view is reused as is. This works because setView gives every item the
			// same layout.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(item.m_layoutId, null);
            }
			UrlImageView urlImageView = (UrlImageView)convertView.findViewById(R.id.urlImageView1);
			urlImageView.setOffLoadAnime();
			// binsen_000 is shown while the stationery image downloads.
			urlImageView.setLoadingResource(R.drawable.binsen_000);
			urlImageView.setUrlImage(item.m_data.m_BinsenImgUrl);

			return convertView;
		}

		@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			UrlImageView urlImageView = (UrlImageView)view.findViewById(R.id.urlImageView1);
			// The loading resource is switched to kara before the loading check, so the change
			// applies even when the click is ignored.
			urlImageView.setLoadingResource(R.drawable.kara);
			// ロード状態ならば、クリックさせない
			if(urlImageView.isLoading()) return;
			// クリック時の処理
			if(setClicked(true)) return;

			// The position equals the index in m_StationeryList because setView adds the items in
			// that list's order.
			PostSendActivity.m_SelectStationery = position;
			Intent intent = new Intent();
			setResult(Activity.RESULT_OK, intent);
			finish();
	    }
		@Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			GalleryItem item = getItem(position);
			// textView2 is looked up in the activity's layout, not in the gallery item view.
			TextView titleTextView = (TextView)findViewById(R.id.textView2);
			titleTextView.setText(item.m_data.m_ItemName);
	    }
		@Override public void onNothingSelected(AdapterView<?> parent) {}



	}
	/**
	 * Pairs the layout to inflate with the stationery entry it shows.
	 */
	class GalleryItem {
		public int m_layoutId = 0;
		public StationeryData m_data;
		public GalleryItem(int layoutId, StationeryData data){
			m_layoutId = layoutId;
			m_data = data;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(isRebootCheck()) return;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// リブートチェック
		if(RebootCheck()){
			return;
		}

		// スライドメニューの有効化
		setSlideMenuEnabled(false);
		setBackEnabled(true);

		setContentView(R.layout.activity_post_send_tmpselect);

		// Viewを設定
		setView();
	}

	void setView(){

		// ギャラリーに便箋を設定する
        m_adapter = new GalleryItemArrayAdapter(this);
		Gallery gallery = (Gallery)findViewById(R.id.gallery1);
		gallery.setAdapter(m_adapter);
		gallery.setOnItemClickListener(m_adapter);
		gallery.setOnItemSelectedListener(m_adapter);

		// Items are added after the adapter is attached, and each add refreshes the gallery.
		for(StationeryData data : PostSendActivity.m_StationeryList){
			m_adapter.add(new GalleryItem(R.layout.gallery_photo, data));
		}
	}
}
