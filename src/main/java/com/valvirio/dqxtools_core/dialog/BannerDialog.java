/*
 * Banner carousel dialog: a ViewPager pages through at most five banner images, a row of dots
 * marks the current page, and a 100 ms timer both advances pages and holds off link taps. Page
 * changes, whether swiped or timed, reset the tick counter and redraw the dots. Dismissal stores
 * the current time when the toggle is on, stops the timer and clears the static alive flag set in
 * the constructor.
 */
package com.valvirio.dqxtools_core.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import lib.Sys;
import lib.view.UrlImageView;

import main.Data;

public class BannerDialog extends DialogBase implements DialogInterface.OnDismissListener {
	/**
	 * Adapter whose page count comes from getBannerNum, so entries beyond the first five in
	 * m_BannerList never get a page.
	 */
	public class CustomPagerAdapter extends PagerAdapter {
		private LayoutInflater m_Inflater = null;
		
		public CustomPagerAdapter(Context context) {
			m_Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return getBannerNum();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LinearLayout layoutBanner = (LinearLayout)m_Inflater.inflate(R.layout.layout_banner, null);
			final UrlImageView urlImageView = (UrlImageView)layoutBanner.findViewById(R.id.UrlImageViewBanner);
			
			// Each page shows the image at m_FileUrl; the link URL rides in the view's tag, and a
			// click handler is attached only when that URL is non-empty.
			if(m_BannerList != null) {	
				Data.BannerData banner = m_BannerList.get(position);
				if(banner != null) {
					urlImageView.setUrlImage(banner.m_FileUrl);
					urlImageView.setTag(banner.m_LinkUrl);
					if(banner.m_LinkUrl != null && banner.m_LinkUrl.length() != 0) {
						urlImageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									// Taps are ignored until m_LinkDisableTime has counted down
									// from 20 ticks of 100 ms, roughly two seconds after the timer
									// starts.
									if(m_LinkDisableTime <= 0) {
										String url = (String)v.getTag();
										Intent intent = new Intent();
										intent.setAction(Intent.ACTION_VIEW);
										intent.setData(Uri.parse(url));
										m_Activity.startActivity(intent);
									}
								} catch (Exception e) {
									// Any exception from parsing or starting the view intent is
									// only logged, so a bad link leaves the dialog open and
									// unchanged.
									Sys.LogDebug("DBG", "対象のリンク先がありません");
								}
							}
						});
					}
				}
			}
			
			container.addView(layoutBanner);
			
			return layoutBanner;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key object, so a page matches
			// only its own view.
			return view.equals(object);
		}
	}
	
	/**
	 * Mirrors the toggle's checked state and is read only in onDismiss.
	 */
	private boolean m_IsCheck = false;
	private Timer m_Timer = null;
	private Handler m_Handler = new Handler();
	/**
	 * Timer ticks since the last page change.
	 */
	private int m_ElapsedTime = 0;
	/**
	 * Remaining ticks before banner links respond; once it reaches 0 it stays there.
	 */
	private int m_LinkDisableTime = 20;
	private ActivityBase m_Activity = null;
	private List<Data.BannerData> m_BannerList = null;
	private ViewPager m_ViewPager = null;
	
	/**
	 * Static, so it is shared by every instance: true from construction until dismissal, and
	 * isAlive exposes it.
	 */
	static boolean m_IsAlive = false;
	public static boolean isAlive() {
		return m_IsAlive;
	}
	
	public BannerDialog(ActivityBase activity, List<Data.BannerData> bannerList) {
		super(activity);
		m_Activity = activity;
		m_BannerList = bannerList;

		m_IsAlive = true;
	}
	
	/**
	 * Rebuilds the dot row from scratch on each call, one ImageView per shown banner, with the on
	 * image at index selected; with 4 banners and selected 2, the third dot is on.
	 */
	private void setSelectedPage(int selected) {
		final int d2 = ActivityBasea.G;
		
		ViewGroup container = (ViewGroup) findViewById(R.id.LinearLayoutDot);
		container.removeAllViews();

		int bannerNum = getBannerNum();
		for(int i = 0; i < bannerNum; i++) {
			ImageView imageMarker = new ImageView(getContext());
			int imageResourceId = (i == selected) ? R.drawable.news_dot_on : R.drawable.news_dot;

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
			);
			// Left and top margins use ActivityBasea.G, right and bottom a fixed 5 pixels.
			layoutParams.setMargins(d2, d2, 5, 5);
			imageMarker.setImageResource(imageResourceId);

			container.addView(imageMarker, layoutParams);
		}
	}
	
	protected int getBannerNum() {
		int bannerNum = 0;
		if(m_BannerList != null) {
			// 5個を超えて存在していても表示は5つまで
			bannerNum = m_BannerList.size() <= 5 ? m_BannerList.size() : 5;
		}
		
		return bannerNum;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);

		this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		setOnDismissListener(this);

		this.setContentView(R.layout.dialog_banner);

		m_ViewPager = (ViewPager) findViewById(R.id.ViewPaper);
		PagerAdapter pagerAdapter = new CustomPagerAdapter(getContext());
		m_ViewPager.setAdapter(pagerAdapter);
		m_ViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// タイマーリセット
				m_ElapsedTime = 0;
				setSelectedPage(position);
			}
		});
		// The pager opens on page 0 without a swipe, so the first dot row is drawn here.
		setSelectedPage(0);
		
		findViewById(R.id.ToggleButtonCheck).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToggleButton toggleButton = (ToggleButton)v;
				m_IsCheck = toggleButton.isChecked();
			}
		});
		
		findViewById(R.id.ButtonDecide).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// タイマー開始
		if(m_Timer == null) {
			m_Timer = new Timer();
			// Timer runs its task on its own background thread, so each tick is posted to
			// m_Handler and the counters and pager are changed only on the thread that created the
			// Handler.
			m_Timer.scheduleAtFixedRate(new TimerTask() {
				public void run() {
					m_Handler.post(new Runnable() {
						public void run() {
							++m_ElapsedTime;
							if(m_LinkDisableTime > 0) {
								--m_LinkDisableTime;
							}
							// Pages advance once m_ElapsedTime exceeds ActivityBasea.R ticks and
							// wrap from the last shown banner to 0; with 5 banners, page 4 is
							// followed by page 0.
							if(m_ViewPager != null && m_ElapsedTime > ActivityBasea.R) {
								m_ElapsedTime = 0;
								
								int nextIndex = m_ViewPager.getCurrentItem() +1;
								if(nextIndex >= getBannerNum()) {
									nextIndex = 0;
								}
								m_ViewPager.setCurrentItem(nextIndex);
							}
						}
					});
				}
			}, 0, 100);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The timestamp is saved only when the toggle is on at dismissal; turning it off again
		// before closing saves nothing.
		if(m_IsCheck == true) {
			Sys.saveLongDataPrv("m_NoWatchCheckTime", System.currentTimeMillis());
		}
		
		// タイマー終了
		m_Timer.cancel();
		// Clearing the reference lets a later onCreate on this instance start a new timer.
		m_Timer = null;

		m_IsAlive = false;
	}
};
