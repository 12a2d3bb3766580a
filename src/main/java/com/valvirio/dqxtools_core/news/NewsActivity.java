/*
 * Shows a paged list of server news and marks with a NEW image each item that is newer than the
 * user's previous visit. onCreate reads the previous visit time from private storage (defaulting
 * to seven days ago), stores a new one, builds the adapter, clears news pushes and empties
 * GlobalData.m_NewsList. The adapter's onScroll asks m_Api.getNews for the next page when the end
 * of the list comes into view. It appends GlobalData.m_NewNewsList until an empty page sets
 * m_LastNews and removes the footer; pull-to-refresh resets that state. Tapping a row opens
 * NewsDetailActivity with the row's news number. The two GlobalData lists are carried across
 * recreation through the instance-state Bundle.
 */
package com.valvirio.dqxtools_core.news;

import android.annotation.SuppressLint;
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

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import lib.Sys;

import main.ApiRequest;
import main.Data;
import main.GCMUtil;
import main.GlobalData;

public class NewsActivity extends ActivityBase {
	/**
	 * Also forwarded to NewsDetailActivity as the "menu" extra.
	 */
	boolean m_bMenu = true;	// メニューの有効時のみチュートリアル画面を表示
	ListItemArrayAdapter m_adapter;
	/**
	 * Previous-visit threshold in milliseconds. getView shows the NEW mark only for rows whose
	 * computed time is greater than this value.
	 */
	private long m_SavedDate;

	static {
		ActivityBasea.a();
	}
	
	/*-------------------------------------------------------------------------*//**
		作成直後の処理
		@param  Bundle savedInstanceState    生成時の状態データ
	*//*--------------------------------------------------------------------------*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (RebootCheck()) return;
		
		m_bMenu = true;
		// Intentのデータを取得
		final Intent intent = getIntent();
		if (intent != null) {
			// Defaults to true when the extra is absent.
			m_bMenu = intent.getBooleanExtra("menu", true);
		}
		//  DQXツール共通
		setSlideMenuEnabled(m_bMenu);
		// メニューから飛んできた場合のみチュートリアルを開く
		if (m_bMenu) {
			openTutorial();
		}
		setContentView(R.layout.activity_news);
		
		// NEWフラグ状態取得
		m_SavedDate = Sys.loadLongDataPrv("SavedLatestNewsDate", 0);
		if (m_SavedDate == 0) {
			// First visit: the threshold becomes seven days ago. 1000*60*60*24*7 = 604800000 ms
			// still fits in an int, so the int product does not overflow.
			m_SavedDate = System.currentTimeMillis() - (1000 * 60 * 60 * 24 * 7);
		}
		// Stored after the old value has been read, so this visit still compares against the
		// previous one. The saved value is now + 32400000. getView adds that same 32400000 (plus
		// its other constants) to each item time, so the offset cancels in the next visit's
		// comparison.
		Sys.saveLongDataPrv("SavedLatestNewsDate", (System.currentTimeMillis() + 32400000L));
		
		ListView listView = (ListView)findViewById(R.id.listView1);
		// The constructor attaches the footer, the adapter and both listeners to the list.
		m_adapter = new ListItemArrayAdapter(listView, this);
		
		// お知らせのプッシュ通知をクリア
		GCMUtil.clearPushOnSystem(this, 1);
		GlobalData.pushClearNews(this);

		// お知らせのリストをクリア
		GlobalData.inst().m_NewsList.clear();
	}

	/*-------------------------------------------------------------------------*//**
		画面消滅直前の処理
	*//*--------------------------------------------------------------------------*/
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	protected void onPullToRefresh() {
		super.onPullToRefresh();
		// Empties the rows and restores paging, so onScroll can request the first page again.
		m_adapter.clear();
		if (m_adapter.m_LastNews) {
			m_adapter.m_LastNews = false;
			m_adapter.m_listView.addFooterView(m_adapter.m_view);
		}
	}

	/*-------------------------------------------------------------------------*//**
		onSaveInstanceStateで保存した状態を復元する際に必要な処理を定義する
		@param savedInstanceState コールバックメッソドに渡された状態
	*//*--------------------------------------------------------------------------*/
	@SuppressWarnings("unchecked")
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// サーバーから受け取ったデータを取得
		GlobalData.inst().m_NewsList = (List<Data.NewsData>) savedInstanceState.getSerializable("NewsList");
		GlobalData.inst().m_NewNewsList = (List<Data.NewsData>) savedInstanceState.getSerializable("NewNewsList");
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
		現在のActivityの状態を保存
		@param outState セーブインスタンスの状態
	*//*--------------------------------------------------------------------------*/
	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// サーバーから受け取ったデータを退避(シリアライズをimplementしていなければ、エラーになる)
		outState.putSerializable("NewsList", (Serializable)GlobalData.inst().m_NewsList);
		outState.putSerializable("NewNewsList", (Serializable)GlobalData.inst().m_NewNewsList);

		super.onSaveInstanceState(outState);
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
		 * Becomes true once a page comes back empty; onScroll then stops requesting.
		 */
		Boolean m_LastNews = false;

		View m_view;

		public ListItemArrayAdapter(ListView listView, Context context) {
			super(context, 0, new ArrayList<ListItem>());
			m_context = context;
			m_listView = listView;
			
			// m_listViewへfooterを設定
			m_view = getLayoutInflater().inflate(R.layout.list_news_footer, null);
			// The footer is added before setAdapter, because ListView on older Android versions
			// only accepts footers before an adapter is set.
			m_listView.addFooterView(m_view);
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
		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ListItem item = getItem(position);
			if (convertView == null)
			{
				// Inflated only when no recycled view is given. Every row here uses
				// R.layout.list_news, so a recycled view always has the expected layout.
				convertView = LayoutInflater.from(getContext()).inflate(item.m_layoutId, null);
			}
			((TextView)convertView.findViewById(R.id.textView1)).setText(item.m_news.m_title); // お知らせタイトル

			// お知らせ更新日時
			TextView textView2 = (TextView)convertView.findViewById(R.id.textView2);
			SimpleDateFormat dateTime = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			dateTime.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
			String str = item.m_news.m_update;
			// m_update is a string of seconds; Long.parseLong throws NumberFormatException on
			// non-digits. For "100" the result is 100000 + 946652400000 + 32400000 + 1000 =
			// 946684901000.
			long serverTime = ((Long.parseLong(str)) * 1000);
			long serverTimeSec = (946652400000L + 32400000L + 1000); // [+1000:微調整]
			long time =  serverTime + serverTimeSec;
			textView2.setText(dateTime.format(new Date(time)));

			ImageView newMarkImageView = (ImageView)convertView.findViewById(R.id.imageView1);
			// Rows at or before the saved threshold hide the NEW mark; only later rows show it.
			if (m_SavedDate >= time) {
				newMarkImageView.setVisibility(ActivityBasea.C);
			} else {
				newMarkImageView.setVisibility(View.VISIBLE);
			}

			// The tag comes from GlobalData by position, not from item. onItemClick reads this tag
			// to get the news number.
			convertView.setTag(GlobalData.inst().getNewsData(position));
			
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
			
			Data.NewsData newsData = (Data.NewsData)v.getTag();

			// With no tag data, a no-data dialog is shown and its OK button closes the list.
			if (newsData != null) {
				Intent intent = new Intent(NewsActivity.this, NewsDetailActivity.class);
				intent.putExtra("newsNo", newsData.m_newsNo);
				intent.putExtra("menu", m_bMenu);
	    		startActivityForResult(intent, 0);
			} else {
				String message = getString(R.string.no_data);
	    		new RoxanneDialog.Builder(NewsActivity.this)
	    		.setMessage(message)
	    		.setEmotion(RoxanneDialog.Emotion.SAD)
	    		.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

		  			public void onClick(DialogInterface dialog, int which) {
				    	NewsActivity.this.finish();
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

			// totalItemCount includes the footer. With only the footer shown, last is 0, so the
			// condition holds and a first page is requested with 0. With 10 rows plus the footer,
			// last is 10; showing rows 3 to 10 (first 3, visible 8) gives 10 <= 11, which loads
			// more.
			int last = totalItemCount - 1;
			if ((last <= (firstVisibleItem + visibleItemCount)) &&
				(!m_Api.isLoading()) &&
				(!m_LastNews)) {

				// お知らせ取得要求を送る
				m_Api.getNews(last, new ApiRequest.OnApiResult() {

							@Override
							public void onResult(int result_code) {
								// Back is enabled again for every response, successful or not.
								setBackEnabled(true);
								if (result_code == 0) {
									// An empty page means the end has been reached. Failed
									// responses change nothing, so a later scroll retries.
									if (GlobalData.inst().m_NewNewsList.size() == 0) {
										m_LastNews = true;
										// 最後まで取得した場合にフッター表示を消す
										m_listView.removeFooterView(m_view);
									} else {
										for (Data.NewsData plus : GlobalData.inst().m_NewNewsList) {
											ListItemArrayAdapter.this.add(new ListItem(R.layout.list_news, plus));
										}
									}
									// listViewを再描画する
									m_listView.invalidateViews();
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
		public Data.NewsData m_news;

		public ListItem(int id, Data.NewsData news){
			m_layoutId = id;
			m_news = news;
		}
	}
}
