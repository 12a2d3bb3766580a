/*
 * Lists tool news from the server and marks with a NEW image each entry updated after the user's
 * previous visit. onCreate handles the previous-visit time the same way as the news list, but
 * under its own storage key, and empties GlobalData.m_ToolNewsList. onScroll requests
 * m_Api.getToolNews. After the first successful response it appends every entry in m_ToolNewsList
 * and sets m_LastNews, so at most one successful batch is loaded; failed responses allow a retry.
 * Update times are date strings, parsed in Asia/Tokyo time. Tapping a row opens
 * ToolNewsDetailActivity with the entry's Id.
 */
package com.valvirio.dqxtools_core.news;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import lib.Sys;

import main.ApiRequest;
import main.Data;
import main.GlobalData;

public class ToolNewsActivity extends ActivityBase {
	boolean m_bMenu = true;	// メニューの有効時のみチュートリアル画面を表示
	ListItemArrayAdapter m_adapter;
	/**
	 * Previous-visit threshold in milliseconds; rows with a computed time at or below it hide the
	 * NEW mark.
	 */
	private long m_SavedDate;

	static {
		ActivityBasea.a();
	}
	
	/*-------------------------------------------------------------------------*//**
		作成直後の処理
		@param  Bundle savedInstanceState    生成時の状態データ
	*//*--------------------------------------------------------------------------*/
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (RebootCheck()) return;
		
		m_bMenu = true;
		// Intentのデータを取得
		final Intent intent = getIntent();
		if (intent != null) {
			m_bMenu = intent.getBooleanExtra("menu", true);
		}
		//  DQXツール共通
		setSlideMenuEnabled(m_bMenu);
		// メニューから飛んできた場合のみチュートリアルを開く
		if (m_bMenu) {
			openTutorial();
		}
		setContentView(R.layout.activity_tool_news);
		
		// NEWフラグ状態取得
		m_SavedDate = Sys.loadLongDataPrv("SavedLatestToolNewsDate", 0);
		if (m_SavedDate == 0) {
			// First visit: the threshold becomes seven days ago (604800000 ms, which still fits in
			// an int).
			m_SavedDate = System.currentTimeMillis() - (1000 * 60 * 60 * 24 * 7);
		}
		// Read before saving, so this visit uses the old value. The stored now + 32400000 matches
		// the 32400000 added to each row time in getView, so the offset cancels in the comparison.
		Sys.saveLongDataPrv("SavedLatestToolNewsDate", (System.currentTimeMillis() + 32400000L));
		
		ListView listView = (ListView)findViewById(R.id.listView1);
		m_adapter = new ListItemArrayAdapter(listView, this);
		
		// お知らせのリストをクリア
		GlobalData.inst().m_ToolNewsList.clear();
	}

	/*-------------------------------------------------------------------------*//**
		画面消滅直前の処理
	*//*--------------------------------------------------------------------------*/
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	/*-------------------------------------------------------------------------*//**
		復帰時の処理
	*//*--------------------------------------------------------------------------*/
	@Override
	protected void onResume() {
		super.onResume();
		if (isRebootCheck()) return;
	}
	
	/*-------------------------------------------------------------------------*//**
		用件ごとに呼び出されるメソッド.
		表示状態にしたくない場合などにオーバーライドする.
	*//*--------------------------------------------------------------------------*/
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/*-------------------------------------------------------------------------*//**
		リスト・アダプター
	*//*--------------------------------------------------------------------------*/
	class ListItemArrayAdapter extends ArrayAdapter<ListItem>
	implements AdapterView.OnItemClickListener,AbsListView.OnScrollListener {
		Context m_context;
		ListView m_listView;
		/**
		 * Set after the first successful response; onScroll then sends no more requests.
		 */
		Boolean m_LastNews = false;

		View m_view;

		public ListItemArrayAdapter(ListView listView, Context context) {
			super(context, 0, new ArrayList<ListItem>());
			m_context = context;
			m_listView = listView;
			
			// フッター用のビューを生成
			m_view = getLayoutInflater().inflate(R.layout.list_tool_news_footer, null);
			// With no rows, totalItemCount is 0 and last is -1, so the first onScroll call
			// satisfies the condition and starts the load.
			m_listView.setAdapter(this); 
			m_listView.setOnItemClickListener(this);
			m_listView.setOnScrollListener(this);
		}

		/*-------------------------------------------------------------------------*//**
		 getView
		 @param position    ポジション
		 @param convertView コンバートビュー
		 @param parent      アダプタービュー
		 @return ビュー
		*//*--------------------------------------------------------------------------*/
		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ListItem item = getItem(position);
			if (convertView == null)
			{
				convertView = LayoutInflater.from(getContext()).inflate(item.m_layoutId, null);
			}
			if (item != null)
			{
				((TextView)convertView.findViewById(R.id.textView1)).setText(item.m_news.m_Title); // ツールお知らせタイトル

				// タイトルと、更新日時による、NEW 判定
				{
					// NEW 判定用に更新時間を取得
					long time = 0;
					{
						// お知らせ更新日時
						TextView textView2 = (TextView)convertView.findViewById(R.id.textView2);
						// The update string is expected as "yyyy/MM/dd HH:mm:ss" in Tokyo time.
						SimpleDateFormat dateTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
						dateTime.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
						try {
							String update = item.m_news.m_UpdateDate;
							Date date = dateTime.parse(update);
							time = date.getTime();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The label drops seconds from the parsed time.
						SimpleDateFormat dateTime2 = new SimpleDateFormat("yyyy/MM/dd HH:mm");
						dateTime2.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
						textView2.setText(dateTime2.format(new Date(time)));
						
						// Same offset as the saved threshold, which keeps both sides of the NEW
						// comparison shifted equally.
						time += 32400000;
					}
					// NEW チェック
					{
						ImageView newMarkImageView = (ImageView)convertView.findViewById(R.id.imageView1);
						Sys.LogDebug("getView()", "pos = " + position + ", m_SavedDate = " + m_SavedDate + ", time = " + time);
						if (m_SavedDate >= time) {
							newMarkImageView.setVisibility(ActivityBasea.C);
						} else {
							newMarkImageView.setVisibility(View.VISIBLE);
						}
					}
				}
				
				// The tag comes from GlobalData by position; onItemClick reads it to get the Id.
				convertView.setTag(GlobalData.inst().getToolNewsData(position));
			}
			
			return convertView;
		}

		/*-------------------------------------------------------------------------*//**
		 クリック時のイベント取得処理
		 @param parent    アダプタービュー
		 @param v         ビュー
		 @param position  ポジション
		 @param id        ID
		*//*--------------------------------------------------------------------------*/
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// 二重押し禁止
			if (setClicked(true)) return;
			
			Data.ToolNewsData newsData = (Data.ToolNewsData)v.getTag();

			if (newsData != null) {
				Intent intent = new Intent(ToolNewsActivity.this, ToolNewsDetailActivity.class);
				// The detail screen receives the entry under the key "Id".
				intent.putExtra("Id", newsData.m_Id);
				intent.putExtra("menu", m_bMenu);
	    		startActivityForResult(intent, 0);
			} else {
				String message = getString(R.string.no_data);
	    		new RoxanneDialog.Builder(ToolNewsActivity.this)
	    		.setMessage(message)
	    		.setEmotion(RoxanneDialog.Emotion.SAD)
	    		.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

		  			public void onClick(DialogInterface dialog, int which) {
				    	ToolNewsActivity.this.finish();
		  			}
	    		}).show();
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// With a footer-free list, last is totalItemCount - 1. A list of 5 rows showing rows 0
			// to 4 gives 4 <= 5, which meets the request condition.
			int last = totalItemCount - 1;
			if ((last <= (firstVisibleItem + visibleItemCount)) &&
				(!m_Api.isLoading()) &&
				(!m_LastNews)) {
				
				// ツールお知らせ取得要求を送る
				m_Api.getToolNews(last, new ApiRequest.OnApiResult() {

					@Override
					public void onResult(int result_code) {
						// Back is re-enabled for every response. A failed response leaves
						// m_LastNews false, so the next scroll can retry.
						setBackEnabled(true);
						if (result_code == 0) {
							for (Data.ToolNewsData plus : GlobalData.inst().m_ToolNewsList) {
								ListItemArrayAdapter.this.add(new ListItem(R.layout.list_tool_news, plus));
							}
							// Set after one successful batch whatever its size, even an empty one,
							// so later scrolling sends no further requests.
							m_LastNews = true;
							return;
						}
					}
				});

			}
		}
	}

	/*-------------------------------------------------------------------------*//**
		リストに表示するデータ
	*//*--------------------------------------------------------------------------*/
	class ListItem{
		/**
		 * Layout inflated for this row in getView.
		 */
		public int m_layoutId = 0;
		public Data.ToolNewsData m_news;

		public ListItem(int id, Data.ToolNewsData news){
			m_layoutId = id;
			m_news = news;
		}
	}
}
