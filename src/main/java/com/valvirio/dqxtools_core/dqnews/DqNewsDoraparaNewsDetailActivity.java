/*
 * Shows one entry of the news list held statically in DqNewsActivity.m_DoraparaNewsList, chosen by
 * the currentNewsNumber extra, and steps backward or forward through it. updateView fills
 * thumbnail, category icon, date, title and a body whose http/https URLs become tappable links,
 * plus a New icon for entries opened within the last 24 hours. setClicked acts as a latch:
 * navigation proceeds only when setClicked(true) returns false, and a successful render calls
 * setClicked(false). An index past the end hides the detail and shows a dialog whose OK finishes
 * the activity.
 */
package com.valvirio.dqxtools_core.dqnews;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lib.view.UrlImageView;

import main.Data;

public class DqNewsDoraparaNewsDetailActivity extends ActivityBase {

	/**
	 * Index into the shared list; stays 0 when no extras arrive.
	 */
	private int m_CurrentNewsNumber;

	static {
		ActivityBasea.a();
	}

	public void onClickBack(View v) {
		// Stops at index 0; the latch also drops taps while a previous render has not released it.
		if ( m_CurrentNewsNumber > 0 && !setClicked(true) ) {
			m_CurrentNewsNumber--;
			updateView(m_CurrentNewsNumber);
		}
	}

	public void onClickNext(View v) {
		// Upper bound is the last index; an empty list blocks forward moves.
		if ( m_CurrentNewsNumber < DqNewsActivity.m_DoraparaNewsList.size() - 1 && !setClicked(true) ) {
			m_CurrentNewsNumber++;
			updateView(m_CurrentNewsNumber);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		//多重起動時のチェック
		if(RebootCheck()) {
			return;
		}

		//戻るキーを有効化
		setBackEnabled(true);
		
		//xmlでレイアウトを設定しています。
		setContentView(R.layout.activity_dqnews_doraparanews_detail);
		
    	Bundle extras = getIntent().getExtras();
    	if (extras != null) {
    		// The slide menu is on unless the caller passes menu=false.
    		setSlideMenuEnabled(extras.getBoolean("menu", true));
    		m_CurrentNewsNumber = extras.getInt("currentNewsNumber", 0);
    	}

		updateView(m_CurrentNewsNumber);
	}

	/**
	 * Link span that defers to URLSpan's click handling, which opens the stored URL.
	 */
	public class MyUrlSpan extends URLSpan {
		public MyUrlSpan(String url) {
			super(url);
		};

		String sLinkStr		= "";

		@Override
		public void onClick(View v) {
			super.onClick(v);
		}
	}

	protected void updateView(int currentNewsNumber) {
		// The index must be below the list's current size, read at render time; otherwise the else
		// branch ends the screen.
		if ( currentNewsNumber < DqNewsActivity.m_DoraparaNewsList.size() ) {
			Data.DoraparaNewsData data = DqNewsActivity.m_DoraparaNewsList.get(currentNewsNumber);
			findViewById(R.id.scrollView1).scrollTo(
				0,
				0
			);

			// Hidden first so that a parse failure or an older date leaves no icon.
			findViewById(R.id.ImageViewNewIcon).setVisibility(View.INVISIBLE);

			// Image fields may hold the text "null" as well as a real null; either hides the view
			// with GONE so it takes no space.
			if (data.m_Thumbnail != null && !data.m_Thumbnail.equals("null")) {
				((UrlImageView)findViewById(R.id.urlImageViewThumbnail)).setUrlImage(data.m_Thumbnail);
				((UrlImageView)findViewById(R.id.urlImageViewThumbnail)).setVisibility(View.VISIBLE);
			}
			else {
				((UrlImageView)findViewById(R.id.urlImageViewThumbnail)).setVisibility(View.GONE);
			}

			if (data.m_CategoryIconUrl != null && !data.m_CategoryIconUrl.equals("null")) {
				((UrlImageView)findViewById(R.id.urlImageViewCategory)).setUrlImage(data.m_CategoryIconUrl);
				((UrlImageView)findViewById(R.id.urlImageViewCategory)).setVisibility(View.VISIBLE);
			}
			else {
				((UrlImageView)findViewById(R.id.urlImageViewCategory)).setVisibility(View.GONE);
			}

			// 1日以内に投稿されたものはNewアイコン表示
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm");
				Date currentDate = new Date();
				long lastUpdateDate = sdf.parse(data.m_OpenAt).getTime();
				// New means opened in the past and at most 86,400,000 ms (24 h) ago; e.g. opened
				// 23 h ago shows the icon, while 25 h ago or a future time does not.
				if (currentDate.getTime() > lastUpdateDate && ((currentDate.getTime() - lastUpdateDate) > 1 * 24 * 60 * 60 * 1000) == false) {
					findViewById(R.id.ImageViewNewIcon).setVisibility(View.VISIBLE);
				}
			}
			catch (ParseException e) {
			}

			((TextView)findViewById(R.id.TextViewOpenAt)).setText(data.m_OpenAt);
			((TextView)findViewById(R.id.TextViewTiTle)).setText(data.m_Title);

			// ボディにリンクURLを設定
			final TextView textView = (TextView)findViewById(R.id.textViewBody);
			final String baseUrlReg 		= "(https?://)[\\w\\.\\-/:\\#\\?\\=\\&\\;\\%\\~\\+]+";
			final Pattern pattern 			= Pattern.compile(baseUrlReg);
			final Matcher matcher 			= pattern.matcher(data.m_Body);
			SpannableString sp 				= new SpannableString(data.m_Body);

			while (matcher.find()) {
				// Group 1 starts where the whole match starts, so start(1) plus the full match
				// length spans the entire URL.
				sp.setSpan(
					new MyUrlSpan(matcher.group()),
					matcher.start(1),
					matcher.start(1) + matcher.group().length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
				);
			}
			textView.setText(sp, TextView.BufferType.SPANNABLE);
			// LinkMovementMethod makes the spans respond to taps.
			textView.setMovementMethod(LinkMovementMethod.getInstance());

			((ScrollView)findViewById(R.id.scrollView1)).setVisibility(View.VISIBLE);

			// Releases the click latch taken by onClickBack or onClickNext.
			setClicked(false);
		}
		else {
			// The detail is hidden before the dialog so stale content does not show behind it.
			findViewById(R.id.LinearDetail).setVisibility(View.INVISIBLE);
			new RoxanneDialog.Builder(this)
				.setEmotion(RoxanneDialog.Emotion.SAD)
				.setMessage(getString(R.string.old_data)) 
				.setPositiveButton(R.string.dialog_ok,new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.show();
		}
	}
}
