/*
 * Fetches a top-ten ranking of board articles from the server and shows each one as an inflated
 * row with a rank ribbon, poster name, like count, reward mark, title and thumbnail. onCreate,
 * pull-to-refresh and a return from a child screen with RELOAD_NEEDED set all call getArticleData.
 * That method rebuilds m_ArticleList and, only on a zero result code, calls createView to redraw
 * the rows. m_ArticleList is shared state: row order must match list order, because
 * onWindowFocusChanged indexes the list by child position. Tapping a row opens a detail screen
 * with the period start, the rank and the list size.
 */
package com.valvirio.dqxtools_core.boardinfo;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;

import java.util.ArrayList;

import lib.view.UrlImageView;

import main.ApiRequest;
import main.GCMUtil;
import main.GlobalData;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoardRankingActivity extends ActivityBase implements UrlImageView.UrlImageViewCallBack {
	private ViewTreeObserver.OnPreDrawListener m_GlobalLayoutListener;
	/**
	 * Read in onActivityResult; while true, a child screen that ends with result code 0 triggers a
	 * refetch.
	 */
	public static boolean RELOAD_NEEDED = false;

	ArrayList<ArticleData> m_ArticleList;
	/**
	 * Start and end labels of the ranking period, filled from startDateStr and endDateStr and
	 * inserted into the title and description.
	 */
	String m_term1;
	String m_term2;
	/**
	 * Period start from the response's startDate, 0 when the key is absent, forwarded to the
	 * detail screen.
	 */
	int m_StartDate;
	private int m_DummyImage_Height = -1;

	static {
		ActivityBasea.a();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (RebootCheck() == false) {

			this.setSlideMenuEnabled(true);
			this.setBackEnabled(true);

			openTutorial();

			setContentView(R.layout.activity_board_ranking);
			// MainView stays hidden until createView has filled the rows, so nothing half-built
			// shows while the request is pending.
			findViewById(R.id.MainView).setVisibility(View.GONE);

			// Clear pending board notifications
			GCMUtil.clearPushOnSystem(this, 10);
			GlobalData.pushClearBoardInfo(this);

			getArticleData();
		}
	}

	protected void onDestroy() {
		super.onDestroy();

	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// With no articles there are no rows to size.
		if (m_ArticleList.size() == 0) {
			return;
		}

		// Size the black overlay of deleted articles once widths are known
		LinearLayout v = (LinearLayout) findViewById(R.id.LinearLayoutArticles);
		// Child i is taken as the row for m_ArticleList.get(i), which holds because createView
		// adds one row per article in list order. The overlay gets a height of 169/300 of its
		// width; for example, 300 px wide gives 169 px tall.
		for (int i = 0; i < v.getChildCount(); i++) {
			if (m_ArticleList.get(i).m_IsDeleted) {
				View article = v.getChildAt(i);
				ImageView blackBack = (ImageView)article.findViewById(R.id.BlackBack);
				int width = blackBack.getWidth();
				ViewGroup.LayoutParams p = blackBack.getLayoutParams();
				p.height = width*169/300;
				blackBack.setLayoutParams(p);
				article.findViewById(R.id.BlackBack).setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onLoadFinished(UrlImageView view, Bitmap bitmap) {
		// Scale the view height to keep the bitmap's aspect ratio
		int w_org = bitmap.getWidth();
		int h_org = bitmap.getHeight();
		int w_cur = view.getWidth();
		ViewGroup.LayoutParams p = view.getLayoutParams();
		// Keeps the bitmap's ratio at the view's current width; a 400x300 bitmap in a 200 px wide
		// view gives 300*200/400 = 150. Multiplying before dividing keeps integer precision.
		p.height = (h_org*w_cur)/w_org;
		view.setLayoutParams(p);
	}

	/**
	 * Ranks 1 to 10 each get their own drawable; any other rank hides the ribbon with INVISIBLE,
	 * so it still takes its layout space.
	 */
	private void setRibonImage(ImageView iv, int rank) {
		Resources res = getResources();
		switch (rank) {
			case 1:
				iv.setImageDrawable(res.getDrawable(R.drawable.bulletin_board_top_icon_01));
				break;
			case 2:
				iv.setImageDrawable(res.getDrawable(R.drawable.bulletin_board_top_icon_02));
				break;
			case 3:
				iv.setImageDrawable(res.getDrawable(R.drawable.bulletin_board_top_icon_03));
				break;
			case 4:
				iv.setImageDrawable(res.getDrawable(R.drawable.bulletin_board_top_icon_04));
				break;
			case 5:
				iv.setImageDrawable(res.getDrawable(R.drawable.bulletin_board_top_icon_05));
				break;
			case 6:
				iv.setImageDrawable(res.getDrawable(R.drawable.bulletin_board_top_icon_06));
				break;
			case 7:
				iv.setImageDrawable(res.getDrawable(R.drawable.bulletin_board_top_icon_07));
				break;
			case 8:
				iv.setImageDrawable(res.getDrawable(R.drawable.bulletin_board_top_icon_08));
				break;
			case 9:
				iv.setImageDrawable(res.getDrawable(R.drawable.bulletin_board_top_icon_09));
				break;
			case 10:
				iv.setImageDrawable(res.getDrawable(R.drawable.bulletin_board_top_icon_10));
				break;
			default:
				iv.setVisibility(View.INVISIBLE);
				break;
		}
	}

	protected void addArticleTable(LinearLayout ll, ArticleData ad)
	{

		View v = getLayoutInflater().inflate(R.layout.table_board_ranking, null);
		// The tag carries the article to onClickArticle, which reads its rank from it.
		v.setTag(ad);

		TextView tv;

		tv = (TextView) v.findViewById(R.id.TextViewPlayerName);
		if (ad.m_Name != null) {
			tv.setText(String.format(getString(R.string.boardranking008), ad.m_Name));
			// On displays that Util.isStandardDisplay accepts, each filled text drops to size 12.
			if (Util.isStandardDisplay(getWindowManager())) {
				tv.setTextSize(12);
			}
		} else {
			tv.setText("");
		}
		tv = (TextView) v.findViewById(R.id.TextViewNumLike);
		// -1 marks a missing like count and leaves the text blank.
		if (ad.m_GoodCount != -1) {
			tv.setText(String.format(getString(R.string.boardranking006),	Util.convertToNumberFormat(ad.m_GoodCount)));
			if (Util.isStandardDisplay(getWindowManager())) {
				tv.setTextSize(12);
			}
		} else {
			tv.setText("");
		}
		tv = (TextView) v.findViewById(R.id.TextViewReward);
		if (ad.m_GaveReward) {
			tv.setVisibility(View.VISIBLE);
			if (Util.isStandardDisplay(getWindowManager())) {
				tv.setTextSize(12);
			}
		} else {
			tv.setVisibility(View.INVISIBLE);
		}

		tv = (TextView) v.findViewById(R.id.TextViewArticleTitle);
		if (ad.m_Title != null) {
			tv.setText(ad.m_Title);
			if (Util.isStandardDisplay(getWindowManager())) {
				tv.setTextSize(12);
			}
		} else {
			tv.setText("");
		}
		UrlImageView uiv = (UrlImageView) v.findViewById(R.id.UrlImagePhoto);
		if (ad.m_ThumbnailUrl != null) {
			uiv.setUrlImage(ad.m_ThumbnailUrl);
			// The listener is registered only when there is a URL, so onLoadFinished resizes only
			// rows that load a thumbnail.
			uiv.setOnLoadFinishedListener(this);
		}
		setRibonImage((ImageView) v.findViewById(R.id.ImageViewRibon), ad.m_Rank);

		// Deleted rows show the disabled label, hide the line, arrow and photo, and take no
		// clicks. Their BlackBack is left as laid out and made visible later in
		// onWindowFocusChanged, while live rows hide it.
		if(ad.m_IsDeleted == true){
			v.findViewById(R.id.TextViewDisable).setVisibility(View.VISIBLE);
			v.findViewById(R.id.ImageViewLine).setVisibility(View.INVISIBLE);
			v.findViewById(R.id.ImageArrow).setVisibility(View.INVISIBLE);
			v.findViewById(R.id.UrlImagePhoto).setVisibility(View.INVISIBLE);
			v.setClickable(false);
		} else {
			v.findViewById(R.id.TextViewDisable).setVisibility(View.INVISIBLE);
			v.findViewById(R.id.ImageViewLine).setVisibility(View.VISIBLE);
			v.findViewById(R.id.ImageArrow).setVisibility(View.VISIBLE);
			v.findViewById(R.id.UrlImagePhoto).setVisibility(View.VISIBLE);
			v.findViewById(R.id.BlackBack).setVisibility(View.INVISIBLE);
			v.setClickable(true);
		}

		ll.addView(v);
	}

	void createView(){

		LinearLayout ll_articles = (LinearLayout) findViewById(R.id.LinearLayoutArticles);
		findViewById(R.id.MainView).setVisibility(View.GONE);
		// Removing the old rows first keeps a reload from stacking a second set.
		ll_articles.removeAllViews();

		TextView tv = (TextView) findViewById(R.id.TextViewTitle);
		tv.setText(String.format(getString(R.string.boardranking003), m_term1, m_term2));

		tv = (TextView) findViewById(R.id.TextViewDescription);
		tv.setText(String.format(getString(R.string.boardranking004), m_term1, m_term2));

		tv = (TextView) findViewById(R.id.TextViewCaution);
		tv.getPaint().setUnderlineText(true);

		if (m_ArticleList.size() > 0) {

			for (int i=0; i<m_ArticleList.size(); i++) {
				ArticleData ad = m_ArticleList.get(i);
				addArticleTable(ll_articles, ad);
			}
			// Stripes are applied once all rows exist.
			Util.setStripeBackground(ll_articles, 0, true);

			LinearLayout v_no_article = (LinearLayout) findViewById(R.id.LinearLayoutArticles);
			v_no_article.setVisibility(View.VISIBLE);

		} else {
			LinearLayout v_no_article = (LinearLayout) findViewById(R.id.LinearLayoutArticles);
			// With no articles the row container is removed from layout, leaving only the title,
			// description and caution.
			v_no_article.setVisibility(View.GONE);

		}
		findViewById(R.id.MainView).setVisibility(View.VISIBLE);
	}

	public void getArticleData() {
		// A fresh list is set before the request, so until the reply arrives onWindowFocusChanged
		// sees it empty and skips. A nonzero code leaves the list empty while the old rows stay on
		// screen.
		m_ArticleList = new ArrayList<ArticleData>();
		m_Api.getHttps("/machikadobbs/top10/", false, new ApiRequest.OnApiJsonResult() {
			@Override
			public boolean onResult(int code, JSONObject json) throws JSONException {
				if (code == 0) {
					JSONArray list = json.getJSONArray("pictTop10ValueList");
					m_term1 = json.optString("startDateStr");
					m_term2 = json.optString("endDateStr");
					m_StartDate = json.optInt("startDate");
					if (list != null) {
						for (int i=0; i<list.length();i++) {
							JSONObject art_data = list.getJSONObject(i);
							ArticleData ad = new ArticleData();
							ad.setData(art_data);
							m_ArticleList.add(ad);
						}
					}
					// createView runs only on code 0.
					createView();
				}

				return true;
			}
		});
	}

	public void onClickArticle(View v) {
		// Returns at once when setClicked(true) reports true, so a repeated tap does not open a
		// second screen.
		if (setClicked(true) == true) return;

		ArticleData ad = (ArticleData)v.getTag();
		Intent i;
		i = new Intent(this, BoardRankingMediumActivity.class);
		i.putExtra("StartDate", m_StartDate);
		i.putExtra("Rank", ad.m_Rank);
		// The list size tells the detail screen how many ranks exist.
		i.putExtra("Size", m_ArticleList.size());

		this.startActivityForResult(i, 0);
	}

	//Caution
	public void onClickCaution(View v) {
		if (setClicked(true) == true) return;

		Intent i;
		i = new Intent(this, BoardInfoDescriptionActivity.class);
		this.startActivityForResult(i, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// 0 is Activity.RESULT_CANCELED, so the reload runs only when the child ends with that
		// code and the flag is set.
		if(resultCode == 0){
			if(RELOAD_NEEDED){
				getArticleData();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (isRebootCheck()) return;
	}

	@Override
	protected void onPullToRefresh() {
		super.onPullToRefresh();

		// Refetches through the same path as onCreate, replacing the list and redrawing on
		// success.
		getArticleData();
	}

}
