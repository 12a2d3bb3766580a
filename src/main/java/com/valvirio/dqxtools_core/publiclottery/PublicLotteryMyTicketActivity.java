/*
 * Shows the user's tickets and the winning numbers for the current round. onCreate hides the main
 * view and requests /lottery/my/. On success the callback reads the round fields, fills the ticket
 * and winning lists, sets up the ViewPager with a fixed-duration scroller, the adapter and touch
 * handling, then calls createView. Code 73001 instead calls createView for a reduced layout that
 * records BACK_AFTER_ERROR as the back result. Paging state lives in focused_id: createView, the
 * back and next buttons and the page listener update it before updateGuide redraws the page
 * counter and arrows on a posted runnable.
 */
package com.valvirio.dqxtools_core.publiclottery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;

import java.lang.reflect.Field;
import java.util.ArrayList;

import lib.view.UrlImageView;

import main.ApiRequest;
import main.BitmapMake;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicLotteryMyTicketActivity extends ActivityBase {

	//所持している抽選券
	ArrayList <PublicLotteryMyTicketData> m_TicketList;
	//当選番号
	ArrayList <WinningNoData> m_WinningNoList;
	
	//ResultCode用変数
	int m_resultCode = 0;
	
	String m_EventName;
	int m_RoundNo;
	String m_EndSalePastTime;
	String m_LotteryPastTime;
	/**
	 * Returned through setBackResult on code 73001; PublicLotteryActivity.onActivityResult
	 * finishes itself when it receives this value.
	 */
	public static final int BACK_AFTER_ERROR = 7777;
	
	private ViewPager m_ViewPager;
	
	/**
	 * Index of the ticket shown in the pager, or -1 when there are no tickets; updateGuide uses it
	 * for the page number and for which arrows are enabled.
	 */
	int focused_id = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(RebootCheck())
			return;
		
		setSlideMenuEnabled(false);
		setBackEnabled(true);
		openTutorial();
		setContentView(R.layout.activity_lottery_ticket_holder);

		findViewById(R.id.MainView).setVisibility(View.GONE);

		getServerData();

	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if(isRebootCheck())
			return;
	}

	//
	//
	// 以下サーバーとの通信など。
	//
	//
	//
	private void getServerData()
	{
		// Both lists are recreated before the request, so getTicketNum returns 0 until a
		// successful response fills them.
		m_TicketList = new ArrayList <PublicLotteryMyTicketData>();
		m_WinningNoList = new ArrayList <WinningNoData>();
		
		m_Api.getHttps("/lottery/my/", false, new ApiRequest.OnApiJsonResult() {
			@Override
			public boolean onResult(int resultCode, JSONObject resultJson) throws JSONException {

				m_resultCode = resultCode;
				
				if(resultCode == 0){
					m_RoundNo=resultJson.optInt("roundNo");
					m_EventName=resultJson.optString("name");
					m_EndSalePastTime=resultJson.optString("endSalePastTime");
					m_LotteryPastTime=resultJson.optString("lotteryPastTime");
					
					//抽選券・当選番号ともに存在しない(null)ことがあるので確認してから読む
					if( resultJson.has( "lotteryList" ) && !resultJson.isNull( "lotteryList" ) ){
						JSONArray jsonTicketList = resultJson.getJSONArray("lotteryList");
						for(int i = 0 ; i < jsonTicketList.length() ; i++)
						{
							JSONObject jsonTalk = jsonTicketList.getJSONObject(i);
							PublicLotteryMyTicketData data = new PublicLotteryMyTicketData();
							data.setData( jsonTalk );
							m_TicketList.add(data);
						}
					} 
					if( resultJson.has( "winningList" ) && !resultJson.isNull( "winningList" ) ){
						JSONArray jsonResults = resultJson.getJSONArray("winningList");
						for(int i = 0 ; i < jsonResults.length() ; i++)
						{
							JSONObject jsonTalk = jsonResults.getJSONObject(i);
							WinningNoData data = new WinningNoData();
							data.setData( jsonTalk );
							m_WinningNoList.add(data);
						}
					}
					m_ViewPager = (ViewPager) findViewById(R.id.ViewPaper);
					
					// ViewPagerのページ送りのスクロール時間を固定する(内部のmScrollerを差し替え)
					try{
					    Scroller scroller = new Scroller(m_ViewPager.getContext(), new LinearInterpolator()) {
							@Override
							public void startScroll(int startX, int startY, int dx, int dy) {
					            super.startScroll(startX, startY, dx, dy, 300);
					        }
					        @Override
					        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
					            super.startScroll(startX, startY, dx, dy, 300);
					        }
					    };
					    Field scrollerField = m_ViewPager.getClass().getDeclaredField("mScroller");
					    scrollerField.setAccessible(true);
					    scrollerField.set(m_ViewPager, scroller);
					}catch(Exception e){
						e.printStackTrace();
					}
					
					CustomPagerAdapter adapter = new CustomPagerAdapter(PublicLotteryMyTicketActivity.this);
					m_ViewPager.setAdapter(adapter);
					
					// スライドメニューの邪魔をしない（タッチ時に親viewに横スクロールのリクエストを出さないようにする）
					m_ViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageScrollStateChanged(int arg0) {
							// On settling, the pager's current item is already the target page, so
							// focused_id and the guide follow swipes as well as button taps.
							if( arg0 == android.support.v4.view.ViewPager.SCROLL_STATE_SETTLING)
							{
								focused_id = m_ViewPager.getCurrentItem();
								updateGuide();
							}
						}

						@Override
						public void onPageScrolled(int arg0, float arg1, int arg2) {
							//画像スライダーの部分を触ったらそれより上にある親Viewのスライドを封じる
							m_ViewPager.getParent().requestDisallowInterceptTouchEvent(true);
						}

						@Override
						public void onPageSelected(int arg0) {
						}
					});

					//タッチ中は親Viewにタッチイベントを横取りさせない
					m_ViewPager.setOnTouchListener( new View.OnTouchListener() {
							// Returning false leaves the event to the ViewPager itself, so swiping
							// still works after the parent is told not to intercept.
							public boolean onTouch(View v, MotionEvent event) {
					                v.getParent().requestDisallowInterceptTouchEvent(true);
					                return false;
							}
					});

					createView();
					
				}
				//受付期間外だった場合
				else if(resultCode == 73001){
					createView();
					return false;
				}

				return true;
			}
		});
	}
	
	//
	//
	//以下表示など
	//
	//
	private void createView() {
		
		// Code 73001 records BACK_AFTER_ERROR for the caller and hides the results, tickets and
		// guide; the success path clears m_BackResult so no error is passed back.
		if(m_resultCode == 73001){
			setBackResult(PublicLotteryMyTicketActivity.BACK_AFTER_ERROR);
			
			// 抽選結果（Title)
			findViewById(R.id.TextViewLotteryTitle).setVisibility(View.INVISIBLE);
			
			// （ 受付期間外 ）
			findViewById(R.id.TextViewNotation).setVisibility( View.VISIBLE);
			
			// 当選結果
			findViewById(R.id.LinearLayoutTable).setVisibility( View.GONE);
			
			// 抽選券
			findViewById(R.id.RelativeLayoutTicket).setVisibility( View.GONE);
			
			// ガイド
			findViewById(R.id.LinearLayoutGuide).setVisibility(View.GONE);

		}else{
			
			m_BackResult = null;
			
			// 抽選結果（Title)
			TextView titleTextView = (TextView) findViewById(R.id.TextViewLotteryTitle);
			titleTextView.setText( String.format( getString(R.string.lotteryticket003) , m_RoundNo , m_EventName ) );
			titleTextView.setVisibility(View.VISIBLE);
			// （ 受付期間外 ）
			findViewById(R.id.TextViewNotation).setVisibility( View.GONE);
			
			// 当選結果
			LinearLayout tableLayout = (LinearLayout) findViewById(R.id.LinearLayoutTable);
			tableLayout.setVisibility( View.VISIBLE);
			addHeader(tableLayout);
			
			//当選番号（まだない場合は案内を表示）
    		if( m_WinningNoList.size() == 0 ){
    			addNotation( tableLayout );
    		}
    		else{
    			for(int i = 0; i < m_WinningNoList.size(); i++) {
    				addTable(tableLayout , m_WinningNoList.get(i));
    			}
    		}
			// 縞模様の背景
			Util.setStripeBackground(tableLayout);
			
			// 抽選券
			findViewById(R.id.RelativeLayoutTicket).setVisibility( View.VISIBLE);
			
	    	//画面サイズを取得
			Display display = getWindowManager().getDefaultDisplay();
			DisplayMetrics outMetrics = new DisplayMetrics();
			display.getMetrics(outMetrics);
			int nWidth = outMetrics.widthPixels;
			float nOneDpi = outMetrics.density;
	    	
			ViewPager _viewPager = (ViewPager) findViewById(R.id.ViewPaper);
	    		
	  		ViewGroup.LayoutParams params = _viewPager.getLayoutParams();
			// 画面幅に合わせ、抽選券画像の比率(474:212)で高さを決める
	        params.width = nWidth;
	        // Height follows the 474:212 ticket ratio plus 5 dp; at 1080 px wide and density 3
	        // this is (int)(15 + 212 × 1080 / 474) = (int)(15 + 483.04) = 498.
	        params.height = (int) ( 5 * nOneDpi + 212.0f * params.width / 474.0f );
			_viewPager.setLayoutParams(params);
			
			TextView _txt_nosel = (TextView) findViewById(R.id.TextViewNoTicket);
			if( m_TicketList.size() == 0 ){	//抽選券なしの場合
				// With -1, updateGuide hides the page counter and keeps both arrows disabled.
				focused_id = -1;	//抽選券なしの状態にするため、本来ありえない値を代入
				_txt_nosel.setVisibility(View.VISIBLE);
			}else{
				focused_id = 0;	//先頭の抽選券
				_txt_nosel.setVisibility(View.GONE);
			}	

			// ガイド表示
			findViewById(R.id.LinearLayoutGuide).setVisibility(View.VISIBLE);

			// ガイドのボタン表示の処理
			updateGuide();
			
		}
		
		findViewById(R.id.MainView).setVisibility(View.VISIBLE);;

	}
	
	//当選結果表のタイトルを追加
	protected void addHeader( LinearLayout tableLayout)
	{
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.table_public_lottery_title, null);
		TextView textView = (TextView)view.findViewById(R.id.TextViewTableTitle);
		textView.setText(R.string.lotteryticket015);
		tableLayout.addView(view);
	}
	
	//当選番号がまだない場合の案内
	protected void addNotation( LinearLayout tableLayout)
	{
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.table_public_lottery_before_result, null);
		TextView textView = (TextView)view.findViewById(R.id.TextViewTableNotation);
		textView.setText( String.format( getString(R.string.lotteryticket020) , m_LotteryPastTime ) );
		tableLayout.addView(view);
	}
	
	//リスト表示用（テーブル追加）

	//当選内容
	protected void addTable( LinearLayout tableLayout , WinningNoData ResultNo_Data )
	{
		
		// レイアウトリソースを読み込み
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.table_public_lottery_result, null);

		// 等級名
		TextView rateTextView = (TextView)view.findViewById(R.id.TextViewRankName);
		rateTextView.setText(ResultNo_Data.m_RewardRankName);

		// 組名、なければ文言
		TextView categoryTextView = (TextView)view.findViewById(R.id.TextViewCategory);
		if( ResultNo_Data.m_CategoryNumString != "null" ){
			categoryTextView.setText( ResultNo_Data.m_CategoryNumString );
		}
		else if( ResultNo_Data.m_Word != "null" ){
			categoryTextView.setText( ResultNo_Data.m_Word );
		}
			
		// 番号(6桁未満は先頭を空白で埋める)
		TextView numTextView = (TextView)view.findViewById(R.id.TextViewNum);
		// Padded to six characters with leading spaces, so 42 becomes four spaces followed by 42;
		// values of six or more characters are left unchanged.
		String numtxt=""+ResultNo_Data.m_Num;	// 文字列に変換
		
		int len = numtxt.length();
		if ( len < 6 ){
			int loopNum = 6 - len;
			
			for ( ; loopNum > 0 ; loopNum--)
			{
				numtxt = " " + numtxt;
			}
		}
		
		numTextView.setText( numtxt);

		tableLayout.addView(view);
		
	}
	
	// 現在のチケット数を取得する
	protected int getTicketNum()
	{
		if( m_TicketList != null )
			return m_TicketList.size();
		return 0;
	}

	// 戻るボタン処理
	public void onClickBack(View v){
		if( setClicked( true ) )
			return;
		
		// Clamped at 0, so Back on the first ticket stays there.
		focused_id = m_ViewPager.getCurrentItem() - 1;
		if( focused_id < 0)
			focused_id = 0;
		m_ViewPager.setCurrentItem(focused_id , true);	//trueでアニメーションが付く
		updateGuide();
	}

	// 次ボタン処理
	public void onClickNext(View v){ 
		if( setClicked( true ) )
			return;
		
		// Steps from the pager's current item rather than from focused_id, so it starts from
		// wherever a swipe left the pager.
		focused_id = m_ViewPager.getCurrentItem() + 1;
		if( focused_id >= getTicketNum() )	//最大数を超えないチェック
			focused_id = getTicketNum();
		m_ViewPager.setCurrentItem(focused_id , true);	//trueでアニメーションが付く
		updateGuide();
	}
	
	// ガイド更新 UI更新が必要なときに呼ぶこと
	public void updateGuide(){	
		// 実行
		Handler h = new Handler();
		h.post(new Runnable(){
			@Override
			public void run(){

				// ページ数表示の処理
				TextView tv = (TextView) findViewById(R.id.TextViewGuidePage);
				if( m_TicketList.size() == 0 ){
					tv.setVisibility(View.INVISIBLE);
				}
				else{
					String s_From_Res = getString( R.string.lotteryticket021 );
					// Shows a 1-based position, so focused_id 0 with 3 tickets is passed as 1 and
					// 3.
					String txt = String.format( s_From_Res , (focused_id + 1) , m_TicketList.size() );
					tv.setText( txt );
					tv.setVisibility(View.VISIBLE);
				}

				// 戻るボタン(ImageView)
				ImageView btnPrev = (ImageView) findViewById(R.id.ButtonGuideBack);
				// 次ボタン(ImageView)
				ImageView btnNext = (ImageView) findViewById(R.id.ButtonGuideNext);
				
				btnPrev.setEnabled(false);
				btnNext.setEnabled(false);
				
				// Back is enabled past the first ticket; Next needs a real index (not -1) with at
				// least one ticket after it, so with 3 tickets it is enabled only at indexes 0 and
				// 1.
				if( focused_id > 0 )
					btnPrev.setEnabled(true);
				
				if( focused_id != -1 ){
					if( focused_id + 1 < m_TicketList.size() )
						btnNext.setEnabled(true);
				}

				setClicked(false);
				
				return;
			}
		});
	}
	

	
	//抽選券スライダー関連処理
	// PagerAdapterのサブクラス、カスタマイズするpublicでインナークラスを作成
	@SuppressLint("InflateParams")
	public class CustomPagerAdapter extends PagerAdapter {

		public CustomPagerAdapter(Context context) {
		}

		@Override
		public int getCount() {
			// One page per ticket; with no tickets the pager is empty and createView shows
			// TextViewNoTicket instead.
			return getTicketNum(); 
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the inflated page view itself as the key, so a page matches
			// its key only when they are the same view.
			return view.equals(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			LayoutInflater inflater = getLayoutInflater();
			View view = inflater.inflate(R.layout.lottery_ticket_image, null);

			final UrlImageView urlImageView1 = (UrlImageView) view.findViewById(R.id.urlImageView1);
			// position indexes m_TicketList directly, which stays in range because getCount
			// returns that list's size.
			final PublicLotteryMyTicketData data = m_TicketList.get(position);

			BitmapMake bitmapMake = new BitmapMake();
			// The bitmap arrives through a callback; a null bitmap leaves the page without a
			// composed ticket image.
			bitmapMake.getBitmap(data.m_TicketUrl, new BitmapMake.OnGetBitmapResult() {
				@Override
				public void onResult(Bitmap bitmap) {

					if (bitmap == null) return;

					try {

						//画面サイズを取得
						Display display = getWindowManager().getDefaultDisplay();
						DisplayMetrics outMetrics = new DisplayMetrics();
						display.getMetrics(outMetrics);
						int nWidth = outMetrics.widthPixels;
						// A 20 dp margin in pixels, taken off the width passed to the ticket
						// renderer and used again in the height calculation.
						int nMergin = (int)( 20 * outMetrics.density );	// 20dp

						// 抽選券画像を作成
						String upperText = String.format( getString(R.string.lotteryticket016) , m_RoundNo );
						Bitmap outputBitmap = BitmapMake.getLotteryTicketBitmap(PublicLotteryMyTicketActivity.this, bitmap,
								upperText, m_EventName, data.m_CategoryName, data.m_No , String.format( getString(R.string.lotteryticket017) , m_LotteryPastTime) , nWidth - nMergin );

						// 画像を配置
						urlImageView1.setImageBitmap(outputBitmap);

						int h=bitmap.getHeight();
						int w=bitmap.getWidth();
						ViewGroup.LayoutParams params = urlImageView1.getLayoutParams();
						params.width = nWidth;
						// 元画像の比率に合わせた高さ
						params.height = ((params.width - nMergin) * h) / w;
						
						urlImageView1.setLayoutParams(params);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});

			container.addView(view);

			// Started right after the asynchronous bitmap request is made, so the callback may
			// replace the image later.
			urlImageView1.startLodingAnimation();

			return view;
		}

	}
	
}
