/*
 * Shows a news screen with up to three tabs (a Facebook feed, a Twitter timeline and a Dorapara
 * news list) and grants gems for sharing posts. onCreate hides the tab buttons and the list, then
 * getMasterDataFromServer learns which tabs are active, picks a starting tab through
 * updateNewsButton and calls getServerData, whose callback runs setListData and then createView to
 * rebuild the rows through addTable and setNewsView. Tapping a Facebook or Twitter row opens a
 * confirm dialog and starts the share activity. onActivityResult reads that result and calls
 * getGemForShare, whose dialogs lead on to checkInitialInstall and a reload. The fields
 * m_CurrentNews, m_TargetKiji and m_ScrollPosition, shared by all these steps, decide which URL is
 * fetched, which list is drawn and where the scroll view is put back.
 */
package com.valvirio.dqxtools_core.dqnews;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;
import com.valvirio.dqxtools_core.facebook.FacebookActivity;
import com.valvirio.dqxtools_core.twitter.TwitterActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lib.Sys;
import lib.view.UrlImageView;

import main.ApiRequest;
import main.Data;
import main.GCMUtil;
import main.GlobalData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each server call is made through the inherited m_Api. Every callback calls setBackEnabled(true)
 * first, and it acts on the body only when ret is 0.
 */
public class DqNewsActivity  extends ActivityBase {
	/**
	 * Filter segment placed in the Facebook and Twitter news URLs: "all" lists every post, "gem"
	 * lists only posts that carry a bonus.
	 */
	private final static String TARTGETKIJI_ALL = "all";
	private final static String TARTGETKIJI_GEM = "gem";
	/**
	 * Request codes passed to startActivityForResult so that onActivityResult can tell which child
	 * activity returned. A NORMAL result is ignored.
	 */
	private static final int REQUESTCODE_NORMAL  = 0;
	private static final int REQUESTCODE_FACEBOOK = 1;
	private static final int REQUESTCODE_TWITTER  = 2;

	/**
	 * Share types. The same values also serve as tab ids in m_CurrentNews and
	 * GlobalData.m_SelectedDqNews, as the "type" in the master data and as the type segment of the
	 * post URL.
	 */
	private static final int SHARETYPE_FACEBOOK = 1;
	private static final int SHARETYPE_TWITTER  = 2;
	private static final int SHARETYPE_DORAPARANEWS = 3;


 
	/**
	 * Static, so the list belongs to the class rather than to one activity instance. onClickSelect
	 * passes only an index into this list to the detail activity.
	 */
	public static ArrayList<Data.DoraparaNewsData> m_DoraparaNewsList = new ArrayList<Data.DoraparaNewsData>();
	private ArrayList<Data.FacebookNewsFeed>       m_FacebookNewsFeedList = new ArrayList<Data.FacebookNewsFeed>();
	private ArrayList<Data.TwitterTimeLine>        m_TwitterTimeLineList  = new ArrayList<Data.TwitterTimeLine>();

	/**
	 * Current tab: 1, 2 or 3 to match the SHARETYPE values once a tab is chosen. It is 0 after
	 * onCreate and 4 for a moment while the master data is applied, and createView draws nothing
	 * for either.
	 */
	private int     m_CurrentNews;
	private String  m_TargetKiji;
	/**
	 * Index of the tapped row in the list of the current tab. It is found by matching ids and read
	 * again inside the dialog's OK handler.
	 */
	private int     m_SelectedNewsIndex;
	/**
	 * True when the tapped post still has an unclaimed gem amount above 0. It is set on each row
	 * tap and decides whether getGemForShare calls the server and whether checkInitialInstall
	 * reloads.
	 */
	private boolean m_IsGemOK=false;
	private boolean m_IsAuthOk=false;
	private boolean m_IsPublishOk=false;
	/**
	 * Set from the Twitter result's "isAlreadyReTweet". It counts as a success and picks the
	 * "already retweeted" messages.
	 */
	private boolean m_IsAlreadyRePublish=false;
	private boolean m_IsGemAlready=false;
	/**
	 * Saved before leaving for a child activity, restored by each createViewFor method, and reset
	 * to 0 on a tab switch or a filter toggle.
	 */
	private int     m_ScrollPosition=0;


	/**
	 * Per-tab active flags from the master data. They gate which tab backgrounds updateNewsButton
	 * changes and which tab opens first. A type that is missing from the data leaves its flag
	 * false.
	 */
	private boolean m_IsActiveFacebook = false;
	private boolean m_IsActiveTwitter  = false;
	private boolean m_IsActiveDoraparaNews = false;

	/**
	 * Whether the install reward for each service has already been given. checkInitialInstall asks
	 * the server for the reward only while the flag is false.
	 */
	private boolean m_IsFacebookInstall = false;
	private boolean m_IsTwitterInstall  = false;

	static {
		// Runs once when the class is first initialized, before any instance is created.
		ActivityBasea.a();
	}


	/// 画面生成
	@Override
	public void onCreate(Bundle savedInstanceState){
		// The early return after the reboot check skips all layout and network setup.
		super.onCreate(savedInstanceState);

		if( RebootCheck()== true ){ return ; }


		setSlideMenuEnabled(true);
		
		/// 画面遷移情報で初期表示画面を切り替える
		m_TargetKiji = TARTGETKIJI_ALL;
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			// The "bonusView" extra makes the first Facebook or Twitter fetch use the "gem"
			// filter. The Dorapara URL ignores the filter.
			boolean isBonus = extras.getBoolean("bonusView");			if(isBonus == true ){
				m_TargetKiji = TARTGETKIJI_GEM;
			}
		}

		// The layout must be set before updateHeader and updateNewsButton, since both look up
		// views in it.
		setContentView(R.layout.activity_dqnews);

		setDispHeaderGem(true);
		
		updateHeader();
		// Mode 0 falls to the default case, which hides all three tab buttons until the master
		// data says which are active.
		updateNewsButton(0);
		
		/// ここでPush通知をクリアする

		findViewById(R.id.PullToRefreshView).setVisibility(View.INVISIBLE);
		// Clears this screen's push notices on the device and in the global data before anything
		// is shown.
		GCMUtil.clearPushOnSystem(this,7);
		GlobalData.pushClearDqNews(this,GlobalData.inst().getMySqexId());
		
		// The tutorial dialogs and the master fetch start together. The list stays invisible until
		// a createViewFor method shows it.
		openRoxanneTutorial();
		
		// マスターデータ取得
		getMasterDataFromServer();

	}
	
	/**
	 * 画面が表示される場合に呼び出される
	 */
	@Override
	protected void onStart() {
		super.onStart();

		// Only the base start-up and the reboot check run here, and no work follows the check.
		if( isRebootCheck()== true ){ return ; }
	}

	/**
	 * バックグラウンドに移行する場合に呼び出される
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if( isRebootCheck()== true ){ return ; }

	}

	/// 取得データをリスト化したものを元に画面を生成する
	void createView() {
		// Cases 1 to 3 match SHARETYPE_FACEBOOK, SHARETYPE_TWITTER and SHARETYPE_DORAPARANEWS. Any
		// other value draws nothing.
		switch (m_CurrentNews) {
		case 1:	createViewForFacebook();	break;
		case 2:	createViewForTwitter();		break;
		case 3:	createViewForDoraparaNews();break;
		}		
	}
	
	//--------------------------------------------------------------------------------------------------
	/// 取得したニュース情報をリストに設定
	void setListData(JSONObject body) throws JSONException {

		// Each branch clears its list before parsing, so a body without "newsList" leaves the list
		// empty and createView shows the empty message.
		switch (m_CurrentNews) {
		case 1:
			m_FacebookNewsFeedList.clear();

			JSONArray newsFeedList = body.optJSONArray("newsList");
			if(newsFeedList != null){
				int size = newsFeedList.length();
				for (int i = 0; i < size; i++) {
					JSONObject data = newsFeedList.getJSONObject(i);
					Data.FacebookNewsFeed facebookNewsFeed = new Data.FacebookNewsFeed();
					facebookNewsFeed.setData(data);
					m_FacebookNewsFeedList.add(facebookNewsFeed);
				}
			}
			
			break;
		case 2:
			m_TwitterTimeLineList.clear();

			// optString returns an empty string when a key is missing. The user and screen names
			// sit at the top level of the body and are copied onto every timeline item.
			String userName   = body.optString("userName");
			String screenName = body.optString("screenName");

			JSONArray twitterTimeLineList = body.optJSONArray("newsList");
			if(twitterTimeLineList != null){
				int size = twitterTimeLineList.length();
				for (int i = 0; i < size; i++) {
					JSONObject data = twitterTimeLineList.getJSONObject(i);
					Data.TwitterTimeLine twitterTimeLine = new Data.TwitterTimeLine();
					twitterTimeLine.setData(data);
					twitterTimeLine.setCommonData(userName,screenName);
					m_TwitterTimeLineList.add(twitterTimeLine);
				}
			}
			break;
		case 3:
			m_DoraparaNewsList.clear();

			JSONArray doraparaNewsList = body.optJSONArray("newsList");
			if(doraparaNewsList != null){
				int size = doraparaNewsList.length();
				for (int i = 0; i < size; i++) {
					JSONObject data                   = doraparaNewsList.getJSONObject(i);
					Data.DoraparaNewsData doraparaNew = new Data.DoraparaNewsData();
					doraparaNew.setData(data);
					m_DoraparaNewsList.add(doraparaNew);
				}
			}
			
			break;
		}
	}
	
	//--------------------------------------------------------------------------------------------------
	/// マスター情報を設定
	void setMasterListData(JSONObject body) throws JSONException {

		// Each entry sets the active flag of one tab by its "type". An entry whose type is missing
		// reads as 0 and changes no flag, and a later entry with the same type overwrites an
		// earlier one.
		JSONArray nessarNews = body.optJSONArray("newsList");
		if(nessarNews != null){
			int size = nessarNews.length();
			for (int i = 0; i < size; i++) {
				JSONObject data = nessarNews.getJSONObject(i);
				
				switch(data.optInt("type")){
				case SHARETYPE_FACEBOOK      : m_IsActiveFacebook      = data.optBoolean("isActive");break;
				case SHARETYPE_TWITTER       : m_IsActiveTwitter       = data.optBoolean("isActive");break;
				case SHARETYPE_DORAPARANEWS  : m_IsActiveDoraparaNews  = data.optBoolean("isActive");break;
				}
			}
		}

		// optBoolean gives false when the key is missing, which lets checkInitialInstall ask for
		// the install reward.
		m_IsFacebookInstall = body.optBoolean("isFacebookInstall");
		m_IsTwitterInstall  = body.optBoolean("isTwitterInstall");

	}
	
	//--------------------------------------------------------------------------------------------------
	// ドラパラニュースリストの生成
	void addTable(ViewGroup parent ,Data.DoraparaNewsData newsData) {
		// Each row gets its data object as the tag so that tap handlers can read it back from the
		// view. The three overloads differ only in the layout inflated and the setNewsView called.
		View table = LayoutInflater.from(this).inflate(R.layout.table_dqnews_doraparanews_select, null);

		table.setTag(newsData);
		setNewsView(table,newsData);

		table.setEnabled(true);

		parent.addView(table);
	}


	//--------------------------------------------------------------------------------------------------
	/// Facebookリストの生成
	void addTable(ViewGroup parent ,Data.FacebookNewsFeed newsData) {
		View table = LayoutInflater.from(this).inflate(R.layout.table_dqnews_facebooktimeline_select, null);

		table.setTag(newsData);
		setNewsView(table,newsData);

		table.setEnabled(true);

		parent.addView(table);
	}

	//--------------------------------------------------------------------------------------------------
	/// Twitterリストの生成
	void addTable(ViewGroup parent ,Data.TwitterTimeLine newsData) {
		View table = LayoutInflater.from(this).inflate(R.layout.table_dqnews_twittertimeline_select, null);

		table.setTag(newsData);
		setNewsView(table,newsData);

		table.setEnabled(true);

		parent.addView(table);
	}

	
	//--------------------------------------------------------------------------------------------------
	/// リクエストリザルト
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		
		// Only RESULT_OK results are handled. A cancelled or failed child activity leaves every
		// flag as it was.
		if (resultCode == Activity.RESULT_OK) {
			switch(requestCode){
			case REQUESTCODE_NORMAL:  break;

			case REQUESTCODE_FACEBOOK:
				   // A post counts as done only when "isOk" is true. Auth success without a post
				   // shows the failure dialog, unless the user cancelled.
				   m_IsAuthOk=data.getBooleanExtra("isAuthOk", false);
				   m_IsPublishOk=data.getBooleanExtra("isOk", false);
				   boolean isFacebookCancel = data.getBooleanExtra("isCancel", false);
				   
					String facebookId        = data.getStringExtra("id");
					String createId          = data.getStringExtra("createId");


				   if(m_IsPublishOk == true ){
					   /// ここでGemを取得
					   showToast("投稿成功　ID:" + facebookId );

					   // getGemForShare claims the reward only when m_IsGemOK was set at the row
					   // tap. Otherwise it shows a plain success message.
					   getGemForShare(SHARETYPE_FACEBOOK,facebookId,createId);
				   }
				   else
				   {
					   // 中止　もしくはタイムアウト
					   if(m_IsAuthOk == true && isFacebookCancel == false){
						   /// 投稿できなかった旨を表示する
						   notPublishedSns(SHARETYPE_FACEBOOK,null);
					   }

				   }


				break;
			case REQUESTCODE_TWITTER:
				   // For Twitter either a fresh retweet or an existing one leads to
				   // getGemForShare. The second case changes the message wording.
				   m_IsAuthOk=data.getBooleanExtra("isAuthOk", false);
				   m_IsPublishOk=data.getBooleanExtra("isTweetOk", false);

					String TwitterId  = data.getStringExtra("id");
					createId          = data.getStringExtra("createId");

					
					m_IsAlreadyRePublish = data.getBooleanExtra("isAlreadyReTweet",false);
					
				   if(m_IsPublishOk == true ||m_IsAlreadyRePublish ==true ){
					   /// ここでGemを取得
					   showToast("リツイート成功　ID:" + TwitterId);

					   getGemForShare(SHARETYPE_TWITTER,TwitterId,createId);
				   }
				   else
				   {
					   // 中止　もしくはタイムアウト
					   if(m_IsAuthOk == true){
						   /// 原因によるメッセージ切り替え
						   notPublishedSns(SHARETYPE_TWITTER,data.getStringExtra("twitterApiComment"));
					   }
				   }

				break;
			}
		}
	}

	/// トースト表示（現在は何も表示しない）
	private void showToast(String messeage)
	{
	}

	//--------------------------------------------------------------------------------------------------
	/// 英雄譚アイコン（ドラパラニュースへの遷移処理）
	public void onClickDoraparanews(View view){
		// Tapping the tab that is already selected does nothing, so the current list and scroll
		// position stay.
		if(m_CurrentNews == 3 )
		{
			/// 現在選択されているので何もしない
			return ;
		}
		// When setClicked(true) reports true the handler returns at once, before the tab or the
		// filter changes.
		if( setClicked(true) ){ return ; }

		updateNewsButton(3);

		m_TargetKiji = TARTGETKIJI_ALL;
		m_ScrollPosition = 0;

		/// ここで表示されているものをクリアする処理の呼び出し
		getServerData(true);
	}
	
	//--------------------------------------------------------------------------------------------------
	//--------------------------------------------------------------------------------------------------
	/// ドラパラニュース画面関係処理
	//--------------------------------------------------------------------------------------------------
	/// 英雄譚表示処理
	private void createViewForDoraparaNews() {
		// Rebuilds the Dorapara rows from m_DoraparaNewsList, or shows the empty message when it
		// is empty. Unlike the Facebook and Twitter builders it leaves the toggle button text
		// alone, since updateNewsButton hides the toggle row for this tab.
		int hideMode = ActivityBasea.C;

		boolean isBool;

		isBool = (m_DoraparaNewsList.size() > 0) ? true:false;
							  
		TextView tx = (TextView)findViewById(R.id.textView2);	
		if ( isBool == true  ){
			
			ViewGroup parent = (ViewGroup) findViewById(R.id.LinearLayout1);
			// Old rows are removed first. Without this every reload would add a second copy of the
			// list.
			parent.removeAllViews();


			for(Data.DoraparaNewsData p : m_DoraparaNewsList ){
				
				addTable(parent,p);

			}
			
			parent.setVisibility(View.VISIBLE);
			tx.setVisibility(hideMode);
		}else{
			LinearLayout layout = (LinearLayout)findViewById(R.id.LinearLayout1);
			
			layout.setVisibility(hideMode);			

			tx.setText(R.string.doraquenews008);
			tx.setVisibility( View.VISIBLE);
		}

		/// ここでスクロールポジションの復帰を行う
		findViewById(R.id.PullToRefreshView).scrollTo(0, m_ScrollPosition);

		// The list becomes visible only after the scroll is put back, so a reload shows no jump.
		findViewById(R.id.PullToRefreshView).setVisibility(View.VISIBLE);

	}

	public void onClickSelect(View view){
		// The Dorapara rows use this handler. Taps on it in other tabs are ignored.
		if(m_CurrentNews == 3)
		{
			/// ドラパラ以外では発動させない
			if( setClicked(true) ){ return ; }

			Intent intent = new Intent(this, DqNewsDoraparaNewsDetailActivity.class);
			
			Data.DoraparaNewsData selectedData = (Data.DoraparaNewsData)view.getTag();


			// Finds the tapped item's position by its m_Sq. If nothing matches, the index from the
			// previous tap stays.
			for(int i=0;i<m_DoraparaNewsList.size();i++){
				if( m_DoraparaNewsList.get(i).m_Sq == selectedData.m_Sq ){
					m_SelectedNewsIndex = i;
					break;
				}
			}
			
			/// ここでスクロールポジションの保存を行う
			m_ScrollPosition = findViewById(R.id.PullToRefreshView).getScrollY();

			intent.putExtra("currentNewsNumber",m_SelectedNewsIndex);
			// REQUESTCODE_NORMAL results are ignored in onActivityResult, so coming back changes
			// no share flags.
			startActivityForResult( intent, REQUESTCODE_NORMAL );

		}
	}

	//--------------------------------------------------------------------------------------------------
	/// 切り替えボタンタッチ対応処理
	public void onClickToggle(View view){
		if( setClicked(true) ){ return ; }

		// Flips the filter, for example "all" becomes "gem" and the next URL becomes
		// "/news/twitter/gem/".
		if(m_TargetKiji.equals(TARTGETKIJI_ALL)){
			m_TargetKiji = TARTGETKIJI_GEM;//ボーナス有りのみ表示に切り替え
		}else{
			m_TargetKiji = TARTGETKIJI_ALL;//全部表示に切り替え
		}
		/// ここで表示されているものをクリアする処理の呼び出し
		findViewById(R.id.PullToRefreshView).setVisibility(View.INVISIBLE);
		// Scrolling resets to the top, and the list stays invisible until the reload's createView
		// shows it again.
		m_ScrollPosition = 0;

		getServerData(true);
	}

	/// マスターデータを取得する
	protected void getMasterDataFromServer()
	{
		// Fetches which tabs are active and the install flags, then chooses the first tab and
		// loads its news.
		m_Api.getHttps("/news/master/",false,new ApiRequest.OnApiJsonResult() {
			
			@Override
			public boolean onResult(int ret, JSONObject body) throws JSONException {
				setBackEnabled(true);
				if(ret == 0)
				{
					/// ここでマスタデータをセットする
					setMasterListData(body);

					/// ここでボタンの表示形態を初期化する
					updateNewsButton(4);

					/// ここで最初にアクティブなSNSを設定する
					if(GlobalData.inst().m_SelectedDqNews == 2 && m_IsActiveTwitter == true) updateNewsButton(SHARETYPE_TWITTER);
					else if(GlobalData.inst().m_SelectedDqNews == 1 && m_IsActiveFacebook == true) updateNewsButton(SHARETYPE_FACEBOOK);
					else if(GlobalData.inst().m_SelectedDqNews == 3 && m_IsActiveDoraparaNews == true) updateNewsButton(SHARETYPE_DORAPARANEWS);
					else if(m_IsActiveTwitter == true) updateNewsButton(SHARETYPE_TWITTER);
					else if(m_IsActiveFacebook == true) updateNewsButton(SHARETYPE_FACEBOOK);
					else updateNewsButton(SHARETYPE_DORAPARANEWS);

					/// ここでサーバから情報を取得する
					getServerData(true);

				}
				return true;
			}
		});
	}

	/// 引数のSNS連携アップデートでSNS通信に行く		
	public void onClickTwitterTimeLine(View view)
	{
		// Same pattern as the Dorapara tab: ignore a repeated tap, switch tabs, reset the filter
		// and the scroll, then reload.
		if(m_CurrentNews == 2 )
		{
			/// 現在選択されているので何もしない
			return ;
		}

		if( setClicked(true) ){ return ; }
		
		updateNewsButton(2);
		m_TargetKiji = TARTGETKIJI_ALL; //全部表示に切り替え
		m_ScrollPosition = 0;

		/// ここで表示されているものをクリアする処理の呼び出し
		getServerData(true);
	}

	
	/// 引数のSNS連携アップデートでSNS通信に行く		
	public void onClickFacebookTimeLine(View view)
	{
		if(m_CurrentNews == 1 )
		{
			/// 現在選択されているので何もしない
			return ;
		}

		if( setClicked(true) ){ return ; }
		
		updateNewsButton(1);
		m_TargetKiji = TARTGETKIJI_ALL; //全部表示に切り替え
		m_ScrollPosition = 0;

		/// ここで表示されているものをクリアする処理の呼び出し
		getServerData(true);
	}
	
	/**
	 * Builds the URL from the current tab and the filter. Tab 1 with "gem" gives
	 * "/news/facebook/gem/", and tab 3 or any other value gives "/news/dq/".
	 */
	protected void getServerData(boolean isBackEnable)
	{
		String apiUrl = "/news/dq/";

		switch(m_CurrentNews)
		{
			case SHARETYPE_FACEBOOK:                         apiUrl = "/news/facebook/" + m_TargetKiji + "/";break;
			case SHARETYPE_TWITTER :                       apiUrl = "/news/twitter/"  + m_TargetKiji + "/"; break;
			default:           break;

		}

		m_Api.getHttps(apiUrl,false,new ApiRequest.OnApiJsonResult() {
			
			@Override
			public boolean onResult(int ret, JSONObject body) throws JSONException {
				setBackEnabled(true);
				if(ret == 0)
				{
					/// ここでサーバから情報を取得した後に行うべき処理を記述
					setListData(body);
					// createView runs right after setListData, so the rows always match the
					// freshly parsed list.
					createView();
				}
				return true;
			}
		});
	}
	
	//--------------------------------------------------------------------------------------------------
	/// Facebook画面関係処理
	//--------------------------------------------------------------------------------------------------
	/// Facebook表示処理
	private void createViewForFacebook(){

		// Same flow as the Dorapara builder, plus the toggle button text and the title, which
		// follow m_TargetKiji.
		int hideMode = ActivityBasea.C;

		boolean isBool;
		
		isBool = (m_FacebookNewsFeedList.size() > 0) ? true:false;
							  
		TextView tx = (TextView)findViewById(R.id.textView2);	
		if ( isBool == true  ){
			
			ViewGroup parent = (ViewGroup) findViewById(R.id.LinearLayout1);
			parent.removeAllViews();


			for(Data.FacebookNewsFeed p : m_FacebookNewsFeedList ){
				addTable(parent,p);
			}
			

			parent.setVisibility(View.VISIBLE);
			tx.setVisibility(hideMode);
		}else{
			LinearLayout layout = (LinearLayout)findViewById(R.id.LinearLayout1);
			layout.setVisibility(hideMode);			

			tx.setText(R.string.doraquenews008);
			tx.setVisibility( View.VISIBLE);
		}
		
		//　トグルボタン表示形態更新
		Button btn = (Button)findViewById(R.id.ButtonToggleDraqueNews);
		
		TextView tvTitleNews = (TextView)findViewById(R.id.textCurrentNews);
		// With the "all" filter the button offers the other filter and the title names the full
		// list. The strings swap for "gem".
		if ( m_TargetKiji.equals(TARTGETKIJI_ALL) )
		{
			/// ボタンの文字を切り替える処理
			btn.setText( getString( R.string.doraquenews006 ) );
			tvTitleNews.setText( getString( R.string.doraquenews003 ) );

		}
		else
		{
			btn.setText( getString( R.string.doraquenews005 ) );
			tvTitleNews.setText( getString( R.string.doraquenews004 ) );

		}


		/// ここでスクロールポジションの復帰を行う
		findViewById(R.id.PullToRefreshView).scrollTo(0, m_ScrollPosition);

		findViewById(R.id.PullToRefreshView).setVisibility(View.VISIBLE);
	}


	public void onClickFacebook(View view){

		if( setClicked(true) ){ return ; }

		// Recovers the data from the row's tag. The search below then turns it into the index that
		// the dialog's OK handler reads again.
		Data.FacebookNewsFeed selectedData = (Data.FacebookNewsFeed)view.getTag();


		for(int i=0;i<m_FacebookNewsFeedList.size();i++){
			if( m_FacebookNewsFeedList.get(i).m_Id == selectedData.m_Id ){
				m_SelectedNewsIndex = i;
				break;
			}
		}
		
		// The gem is offered only when it has not been claimed and its amount is above 0. For
		// example, a post with 5 gems that is still unclaimed gives true, and one with 0 gems
		// gives false.
		if(selectedData.m_IsGemAlready==false && selectedData.m_Gem>0)m_IsGemOK = true;
		else m_IsGemOK = false;

		String messeage = "";

		if( m_IsGemOK == true ) messeage=getString(R.string.doraquenews057);
		else                       messeage=getString(R.string.doraquenews031);


		new RoxanneDialog.Builder(this).
		setMessage(messeage).
		setPositiveButton(R.string.doraquenews010, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
				Intent intent = new Intent(DqNewsActivity.this, FacebookActivity.class);
				Data.FacebookNewsFeed selectedData = m_FacebookNewsFeedList.get(m_SelectedNewsIndex);


				// Clears the share flags before launching, so that onActivityResult reads only
				// this attempt's result.
				m_IsAuthOk          = false;
				m_IsPublishOk       = false;
				m_IsAlreadyRePublish= false;
				m_IsGemAlready      = selectedData.m_IsGemAlready;
				
				/// ここでスクロールポジションの保存を行う
				m_ScrollPosition = findViewById(R.id.PullToRefreshView).getScrollY();


				intent.putExtra("id",selectedData.m_Id);
				intent.putExtra("author", selectedData.m_Author);
				intent.putExtra("title", selectedData.m_Title);
				intent.putExtra("message", selectedData.m_Content);
				intent.putExtra("alternate", selectedData.m_Alternate);
				intent.putExtra("published", selectedData.m_Published);
				intent.putExtra("picture", selectedData.m_Picture);
				// All of the post's fields go to the share activity, which returns its result
				// under REQUESTCODE_FACEBOOK.
				startActivityForResult(intent, REQUESTCODE_FACEBOOK);
			}
		}).
		setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
			}
		}).
		show();

	}

	//--------------------------------------------------------------------------------------------------
	/// TwitterTimeLine所作関係処理
	//--------------------------------------------------------------------------------------------------
	/// TwitterTimeLine表示処理
	private void createViewForTwitter(){

		// Twitter version of the list builder. Empty-list handling, toggle text and scroll restore
		// work the same way as for Facebook.
		int hideMode = ActivityBasea.C;

		boolean isBool;
		
		isBool = (m_TwitterTimeLineList.size() > 0) ? true:false;
							  
		TextView tx = (TextView)findViewById(R.id.textView2);	
		if ( isBool == true  ){
			
			ViewGroup parent = (ViewGroup) findViewById(R.id.LinearLayout1);
			parent.removeAllViews();


			for(Data.TwitterTimeLine p : m_TwitterTimeLineList ){
				addTable(parent,p);
			}
			

			parent.setVisibility(View.VISIBLE);
			tx.setVisibility(hideMode);
		}else{
			LinearLayout layout = (LinearLayout)findViewById(R.id.LinearLayout1);
			layout.setVisibility(hideMode);			

			tx.setText(R.string.doraquenews008);
			tx.setVisibility( View.VISIBLE);
		}
		
		//　トグルボタン表示形態更新
		Button btn = (Button)findViewById(R.id.ButtonToggleDraqueNews);
		
		TextView tvTitleNews = (TextView)findViewById(R.id.textCurrentNews);
		if ( m_TargetKiji.equals(TARTGETKIJI_ALL) )
		{
			/// ボタンの文字を切り替える処理
			btn.setText( getString( R.string.doraquenews006 ) );
			tvTitleNews.setText( getString( R.string.doraquenews003 ) );

		}
		else
		{
			btn.setText( getString( R.string.doraquenews005 ) );
			tvTitleNews.setText( getString( R.string.doraquenews004 ) );

		}

		/// ここでスクロールポジションの復帰を行う
		findViewById(R.id.PullToRefreshView).scrollTo(0, m_ScrollPosition);

		findViewById(R.id.PullToRefreshView).setVisibility(View.VISIBLE);

	}


	public void onClickTwitter(View view){
		if( setClicked(true) ){ return; }

		// Same selection flow as Facebook. Only the id is passed to the Twitter activity, and the
		// dialog strings differ.
		Data.TwitterTimeLine selectedData = (Data.TwitterTimeLine)view.getTag();


		for(int i=0;i<m_TwitterTimeLineList.size();i++){
			if( m_TwitterTimeLineList.get(i).m_Id == selectedData.m_Id ){
				m_SelectedNewsIndex = i;
				break;
			}
		}


		String messeage = "";
		// Unclaimed and above 0 means a reward is possible. This value decides later whether
		// getGemForShare calls the server.
		if( selectedData.m_IsGemAlready==false && selectedData.m_Gem > 0 )m_IsGemOK = true;
		else m_IsGemOK = false;

		if( m_IsGemOK == true ) messeage = getString(R.string.doraquenews056);
		else                       messeage=getString(R.string.doraquenews030);


		new RoxanneDialog.Builder(this).
		setMessage(messeage).
		setPositiveButton(R.string.doraquenews009, new DialogInterface.OnClickListener(){

			public void onClick(DialogInterface dialog, int which){
				Intent intent = new Intent(DqNewsActivity.this, TwitterActivity.class);
				Data.TwitterTimeLine selectedData = m_TwitterTimeLineList.get(m_SelectedNewsIndex);

				
				m_IsAuthOk          = false;
				m_IsPublishOk       = false;
				m_IsAlreadyRePublish= false;
				m_IsGemAlready      = selectedData.m_IsGemAlready;
				
				/// ここでスクロールポジションの保存を行う
				m_ScrollPosition = findViewById(R.id.PullToRefreshView).getScrollY();


				intent.putExtra("id",selectedData.m_Id);


				// The result comes back under REQUESTCODE_TWITTER with "isTweetOk" and
				// "isAlreadyReTweet".
				startActivityForResult(intent, REQUESTCODE_TWITTER);
			}
		}).
		setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
			}
		}).
		show();	
	}

	//--------------------------------------------------------------------------------------------------
	// ドラパラニュースリストセレクションテーブルの中身の設定
	//--------------------------------------------------------------------------------------------------
	void setNewsView(View view ,Data.DoraparaNewsData newsData){
		
		// The category icon is shown only when the URL is non-null and not the literal string
		// "null". The row data is also set as the icon's tag.
		if( newsData.m_CategoryIconUrl != null &&
			!newsData.m_CategoryIconUrl.equals("null"))
		{
			((UrlImageView)view.findViewById(R.id.urlImageViewCategory)).setUrlImage(newsData.m_CategoryIconUrl);
			((UrlImageView)view.findViewById(R.id.urlImageViewCategory)).setTag(newsData);
			((UrlImageView)view.findViewById(R.id.urlImageViewCategory)).setVisibility(View.VISIBLE);
		}
		else
		{
			((UrlImageView)view.findViewById(R.id.urlImageViewCategory)).setVisibility(ActivityBasea.C);
		}

		try {
			// "kk" parses hours 1 to 24. The time is read in the device's default time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm");
			Date d               = new Date();
			long newsTime        = sdf.parse(newsData.m_OpenAt).getTime();
			long nowTime         = System.currentTimeMillis();

			if(nowTime > newsTime){
				// 60*60*1000*24 is 86,400,000 ms, which fits in an int. A post opened 3 hours ago
				// shows the "new" icon, a post 25 hours old or in the future does not, and a
				// ParseException leaves the icon as the layout sets it.
				if(nowTime - newsTime <= 60*60*1000*24){
					((ImageView)view.findViewById(R.id.ImageViewNewIcon)).setVisibility(View.VISIBLE);
				}
			}
			
		} catch (ParseException e) {
			
		}
		
		((TextView)view.findViewById(R.id.TextViewOpenAt)).setText(newsData.m_OpenAt);
		((TextView)view.findViewById(R.id.TextViewOpenAt)).setTag(newsData);

		((TextView)view.findViewById(R.id.TextViewTiTle)).setText(newsData.m_Title);
		((TextView)view.findViewById(R.id.TextViewTiTle)).setTag(newsData);

		((LinearLayout)view.findViewById(R.id.LinearLayoutFrame)).setTag(newsData);

	}
	
	//--------------------------------------------------------------------------------------------------
	// ツムリス関係処理
	//--------------------------------------------------------------------------------------------------
	/// Facebookリストセレクションテーブルの中身の設定
	//--------------------------------------------------------------------------------------------------
	void setNewsView(View view ,Data.FacebookNewsFeed newsData){


		// 写真
		if( newsData.m_Picture != null &&
			!newsData.m_Picture.equals("null"))
		{
			((UrlImageView)view.findViewById(R.id.urlImageViewPicture)).setUrlImage(newsData.m_Picture);
			((UrlImageView)view.findViewById(R.id.urlImageViewPicture)).setVisibility(View.VISIBLE);
		}
		else
		{
			((UrlImageView)view.findViewById(R.id.urlImageViewPicture)).setVisibility(ActivityBasea.C);
		}


		((TextView)view.findViewById(R.id.TextViewAuthorName)).setText(newsData.m_Author);


		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm");
			Date d               = new Date();
			long newsTime        = sdf.parse(newsData.m_Published).getTime();
			long nowTime         = System.currentTimeMillis();

			if(nowTime > newsTime){
				if(nowTime - newsTime <= 60*60*1000*24){
					((ImageView)view.findViewById(R.id.ImageViewNewIcon)).setVisibility(View.VISIBLE);
				}
			}
			
		} catch (ParseException e) {
			
		}
		
		((TextView)view.findViewById(R.id.TextViewOpenAt)).setText(newsData.m_Published);

		// The title view is hidden when the title is null, empty or the string "null".
		if(newsData.m_Title != null &&
		   newsData.m_Title.equals("") == false &&
		   newsData.m_Title.equals("null") == false)
		{
			((TextView)view.findViewById(R.id.TextViewTitle)).setText(newsData.m_Title);
		}
		else
		{
			((TextView)view.findViewById(R.id.TextViewTitle)).setVisibility(ActivityBasea.C);
		}

		((TextView)view.findViewById(R.id.TextViewWrapUp)).setText(newsData.m_Content);

		/// ここで獲得GemとGem獲得済みの有無に応じて表示を切り替える
		TextView obtainedGemInfoText = (TextView)view.findViewById(R.id.TextViewAddGemInfo);
		TextView obtainedGemPeriodInfoText = (TextView)view.findViewById(R.id.TextViewPeriod);
		ImageView gemIndicateImage = (ImageView)view.findViewById(R.id.ImageViewGemInfo);;

		// Three states: unclaimed with an amount shows the amount and the period, already claimed
		// shows the claimed text and the period, and any other case hides both texts and the gem
		// image.
		if(newsData.m_IsGemAlready == false && newsData.m_Gem > 0){
			// GEMをまだ獲得していない場合
			obtainedGemInfoText.setVisibility(View.VISIBLE);
			// The amount is formatted into the string resource, with four spaces appended as
			// padding before the period text.
			obtainedGemInfoText.setText(getString(R.string.facebook002,newsData.m_Gem) + "    ");
			
			obtainedGemPeriodInfoText.setVisibility(View.VISIBLE);
			obtainedGemPeriodInfoText.setText(getString(R.string.facebook004,newsData.m_GemPeriod));
		}
		else if(newsData.m_IsGemAlready== true)
		{
			// GEMを取得済みの場合
			obtainedGemInfoText.setVisibility(View.VISIBLE);
			obtainedGemInfoText.setText(getString(R.string.facebook003));			
			
			obtainedGemPeriodInfoText.setVisibility(View.VISIBLE);
			obtainedGemPeriodInfoText.setText(getString(R.string.facebook004,newsData.m_GemPeriod));
		}
		else
		{
			obtainedGemInfoText.setVisibility(ActivityBasea.C);
			obtainedGemPeriodInfoText.setVisibility(ActivityBasea.C);
			gemIndicateImage.setVisibility(ActivityBasea.C);
		}
		
		((Button)view.findViewById(R.id.ButtonFacebook)).setTag(newsData);

		// Runs after the plain text was set above and replaces it with the linked version of the
		// same content.
		setUrlLink((TextView)view.findViewById(R.id.TextViewWrapUp), newsData.m_Content);
		
	}


	//--------------------------------------------------------------------------------------------------
	/// TwitterTimeLineリストセレクションテーブルの中身の設定
	//--------------------------------------------------------------------------------------------------
	void setNewsView(View view ,Data.TwitterTimeLine newsData){


		// Unlike the Facebook row, only null hides the picture. A literal "null" string is passed
		// on as a URL.
		if(newsData.m_Picture != null)((UrlImageView)view.findViewById(R.id.urlImageViewPicture)).setUrlImage(newsData.m_Picture);
		else ((UrlImageView)view.findViewById(R.id.urlImageViewPicture)).setVisibility(ActivityBasea.C);

		((UrlImageView)view.findViewById(R.id.urlImageViewThumbnail)).setUrlImage(newsData.m_BiggerProfileImgageUrl);
		((TextView)view.findViewById(R.id.TextViewUserName)).setText(newsData.m_UserName);
		((TextView)view.findViewById(R.id.TextViewScreenName)).setText("@" + newsData.m_ScreenName);
	
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm");
			Date d               = new Date();
			long newsTime        = sdf.parse(newsData.m_CreateAt).getTime();
			long nowTime         = System.currentTimeMillis();

			if(nowTime > newsTime){
				if(nowTime - newsTime <= 60*60*1000*24){
					((ImageView)view.findViewById(R.id.ImageViewNewIcon)).setVisibility(View.VISIBLE);
				}
			}
			
		} catch (ParseException e) {
			
		}
		
		((TextView)view.findViewById(R.id.TextViewOpenAt)).setText(newsData.m_CreateAt);


		((TextView)view.findViewById(R.id.TextViewWrapUp)).setText(newsData.m_Text);

		/// ここで獲得GemとGem獲得済みの有無に応じて表示を切り替える
		TextView obtainedGemInfoText = (TextView)view.findViewById(R.id.TextViewAddGemInfo);
		TextView obtainedGemPeriodInfoText = (TextView)view.findViewById(R.id.TextViewPeriod);
		ImageView gemIndicateImage = (ImageView)view.findViewById(R.id.ImageViewGemInfo);;

		// Same three-state gem display as the Facebook row, using the same string resources.
		if(newsData.m_IsGemAlready==false && newsData.m_Gem>0)
		{
			// GEMをまだ獲得していない場合
			obtainedGemInfoText.setVisibility(View.VISIBLE);
			obtainedGemInfoText.setText(getString(R.string.facebook002,newsData.m_Gem) + "    ");
			obtainedGemPeriodInfoText.setVisibility(View.VISIBLE);
			obtainedGemPeriodInfoText.setText(getString(R.string.facebook004,newsData.m_GemPeriod));
		}
		else if(newsData.m_IsGemAlready==true){
			// GEMを取得済みの場合
			obtainedGemInfoText.setVisibility(View.VISIBLE);
			obtainedGemInfoText.setText(getString(R.string.facebook003));
			obtainedGemPeriodInfoText.setVisibility(View.VISIBLE);
			obtainedGemPeriodInfoText.setText(getString(R.string.facebook004,newsData.m_GemPeriod));
		}
		else{
			obtainedGemInfoText.setVisibility(ActivityBasea.C);
			obtainedGemPeriodInfoText.setVisibility(ActivityBasea.C);
			gemIndicateImage.setVisibility(ActivityBasea.C);
		}
		
		((Button)view.findViewById(R.id.ButtonTwitter)).setTag(newsData);

		setUrlLink((TextView)view.findViewById(R.id.TextViewWrapUp), newsData.m_Text);
		
		
	}



	/**
	 * A URL span whose click delegates to URLSpan, which opens the URL through a view intent for
	 * the link.
	 */
	public class MyUrlSpan extends URLSpan {

		
		String sLinkStr = "";
		
		public MyUrlSpan(String url) {
			super(url);
		}

		@Override
		public void onClick(View widget) {
			super.onClick(widget);
		}
	}

	/// 本文中のURLをリンクにする
	private void setUrlLink(TextView view, String text) {

        // Matches an http or https scheme followed by URL characters. The match stops at a space
        // or any character outside the set.
        String urlReg = "(https?://)[\\w\\.\\-/:\\#\\?\\=\\&\\;\\%\\~\\+]+";

        Pattern p = Pattern.compile(urlReg);
        Matcher m = p.matcher(text);

        SpannableString linkableText = new SpannableString(text);

        while(m.find()) {
            linkableText.setSpan(new MyUrlSpan(m.group()),
            		             m.start(1),
            		             m.start(1) + m.group().length(),
                    ActivityBasea.U);
        }

        view.setText(linkableText, TextView.BufferType.SPANNABLE);
        // Without LinkMovementMethod the spans would be drawn but taps would not reach them.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }


	//--------------------------------------------------------------------------------------------------
	/// ニュース切り替えボタンの表示更新
	protected void updateNewsButton(int new_mode ){
		// Sets the current tab before any view changes, so that later fetches and createView use
		// the new mode.
		m_CurrentNews = new_mode;


		Button toFacebook = (Button)findViewById(R.id.ButtonToFacebookTimeLine);
		Button toTwitter = (Button)findViewById(R.id.ButtonToTwitterTimeLine);
		Button toDoraPara = (Button)findViewById(R.id.ButtonToDoraparanews);

		switch(new_mode){
			case SHARETYPE_FACEBOOK     :
				// Only active tabs get a new background. Inactive tab buttons keep whatever state
				// they had.
				if( m_IsActiveFacebook == true  )    toFacebook.setBackgroundResource(R.drawable.news_tab_fb_on);
				if( m_IsActiveTwitter  == true  )    toTwitter.setBackgroundResource(R.drawable.news_tab_tw);	
				if( m_IsActiveDoraparaNews == true ) toDoraPara.setBackgroundResource(R.drawable.news_tab_dp);	

				((LinearLayout)findViewById(R.id.LinearLayoutToggleSelection)).setVisibility(View.VISIBLE);
				// Saved globally, so that the next master fetch reopens this tab when it is still
				// active.
				GlobalData.inst().m_SelectedDqNews = new_mode;
				break;

			case SHARETYPE_TWITTER      :
				if( m_IsActiveFacebook == true  ) toFacebook.setBackgroundResource(R.drawable.news_tab_fb);
				if( m_IsActiveTwitter  == true  ) toTwitter.setBackgroundResource(R.drawable.news_tab_tw_on);
				if( m_IsActiveDoraparaNews == true ) toDoraPara.setBackgroundResource(R.drawable.news_tab_dp);	

				((LinearLayout)findViewById(R.id.LinearLayoutToggleSelection)).setVisibility(View.VISIBLE);
				GlobalData.inst().m_SelectedDqNews = new_mode;
				break;

			case SHARETYPE_DORAPARANEWS :
				if( m_IsActiveFacebook == true  )    toFacebook.setBackgroundResource(R.drawable.news_tab_fb);
				if( m_IsActiveTwitter  == true  )    toTwitter.setBackgroundResource(R.drawable.news_tab_tw);	
				if( m_IsActiveDoraparaNews == true ) toDoraPara.setBackgroundResource(R.drawable.news_tab_dp_on);	

				((LinearLayout)findViewById(R.id.LinearLayoutToggleSelection)).setVisibility(ActivityBasea.C);
				GlobalData.inst().m_SelectedDqNews = new_mode;
				break;

			// Mode 4 is used only while the master data is applied. It shows each active button
			// with its "on" background before the real tab is chosen.
			case 4          :
				if( m_IsActiveFacebook == true  )   {	toFacebook.setVisibility(View.VISIBLE);  toFacebook.setBackgroundResource(R.drawable.news_tab_fb_on);}
				if( m_IsActiveTwitter  == true  )   {	toTwitter.setVisibility(View.VISIBLE);  toTwitter.setBackgroundResource(R.drawable.news_tab_tw_on);}
				if( m_IsActiveDoraparaNews == true ){   toDoraPara.setVisibility(View.VISIBLE);toDoraPara.setBackgroundResource(R.drawable.news_tab_dp_on);}
				break;

			// Any other mode, such as 0 from onCreate, sets all three tab buttons to the
			// ActivityBasea.C visibility.
			default         :
				toFacebook.setVisibility(ActivityBasea.C);
				toTwitter.setVisibility(ActivityBasea.C);
				toDoraPara.setVisibility(ActivityBasea.C);

				break;
		}
	}

	protected int getShareType(int shareType)
	{
		// Maps the three known types to themselves and any other value to SHARETYPE_DORAPARANEWS.
		// For example 2 gives 2, and 5 gives 3.
		int type = SHARETYPE_DORAPARANEWS;

		switch(shareType)
		{
			case SHARETYPE_FACEBOOK     :type = SHARETYPE_FACEBOOK;	break;
			case SHARETYPE_TWITTER      :type = SHARETYPE_TWITTER;	break;
			case SHARETYPE_DORAPARANEWS :type = SHARETYPE_DORAPARANEWS;	break;
			
		}

		return type;

	}

	protected void getGemForShare(int shareType,String id,String createId)
	{
		if(m_IsGemOK)
		{

			// For example a Twitter share with id "x" and createId "y" gives "/news/post/2/x/y/".
			String apiUrl = "/news/post/" + getShareType(shareType) + "/" + id + "/" + createId + "/";
			

			m_Api.getHttps(apiUrl,false,new ApiRequest.OnApiJsonResult() {
				
				@Override
				public boolean onResult(int ret, JSONObject body) throws JSONException {
					setBackEnabled(true);
					if(ret == 0)
					{
						/// ここで更新されたGem情報をセットする
						updateGem(body.optInt("coin"),body.optInt("coinFree"));
						/// 獲得Gemに応じてメッセージを切り替える
						int addGem = body.optInt("addGem");
						// The total shown is paid plus free, for example coin 10 and coinFree 5
						// give 15.
						int gemBc = body.optInt("coin") + body.optInt("coinFree");
						if(addGem > 0){
							String messeage = "";
							// The message text depends on the share type. For a type other than
							// Facebook or Twitter it stays an empty string.
							if(shareType==SHARETYPE_FACEBOOK){
								messeage = getString(R.string.doraquenews039,addGem,gemBc);
							}
							else if(shareType==SHARETYPE_TWITTER){
								messeage = (m_IsAlreadyRePublish==true) ? 
											getString(R.string.doraquenews050,addGem,gemBc) : 
											getString(R.string.doraquenews038,addGem,gemBc);
							}
							new RoxanneDialog.Builder(DqNewsActivity.this).
							setMessage(messeage).
							setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int which){
									// Every OK path leads on to checkInitialInstall, which may
									// grant the install reward and reload the list.
									checkInitialInstall();
								}
							}).
							show();
						}
						else{
							
							String messeage ="";
							if(shareType == SHARETYPE_FACEBOOK){
								messeage = getString(R.string.doraquenews037);
							}
							else if(shareType ==SHARETYPE_TWITTER){
								messeage = m_IsAlreadyRePublish ?  
										getString(R.string.doraquenews052): 
										getString(R.string.doraquenews036);
							}
							new RoxanneDialog.Builder(DqNewsActivity.this).
							setMessage(messeage).
							setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int which){
									checkInitialInstall();
								}
							}).
							show();
						}
					}
					return true;
				}
			});
		}
		else
		{
			// With no gem available no server call is made. The message alone tells success, and
			// for an existing retweet it depends on whether the gem was already claimed.
			String messeage = "";
			if(shareType == SHARETYPE_FACEBOOK){
				messeage = getString(R.string.doraquenews037);
			}
			else if(shareType ==SHARETYPE_TWITTER){
				if(m_IsAlreadyRePublish == true ){
					messeage = m_IsGemAlready ? getString(R.string.doraquenews052):getString(R.string.doraquenews054); 
				}else{
					messeage = getString(R.string.doraquenews036);
				}
			}
			new RoxanneDialog.Builder(this).
			setMessage(messeage).
			setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
					checkInitialInstall();
				}
			}).
			show();

		}
	}
	
	protected void checkInitialInstall(){
	
		// Acts only for tabs 1 and 2. The Dorapara tab needs no install reward or reload here.
		switch(m_CurrentNews){
		case 1:
			if(m_IsFacebookInstall == false ){
				// Asks for the Facebook install reward. The flag is set true only when gems were
				// actually added, and the list reloads either way.
				m_Api.getHttps("/news/install/1/",false,new ApiRequest.OnApiJsonResult() {
					
					@Override
					public boolean onResult(int ret, JSONObject body) throws JSONException {
						setBackEnabled(true);
						if(ret == 0)
						{
							/// ここで更新されたGem情報をセットする
							updateGem(body.optInt("coin"),body.optInt("coinFree"));
							/// 獲得Gemに応じてメッセージを切り替える
							int addgem = body.optInt("addGem");
							int gemBc  = body.optInt("coin") + body.optInt("coinFree");
							if(addgem > 0){
								/// アラートを表示する

								String facebookMessage = getString(R.string.doraquenews033,addgem,gemBc);

								m_IsFacebookInstall = true;

								new RoxanneDialog.Builder(DqNewsActivity.this).
								setMessage(facebookMessage).
								setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dialog, int which){
										getServerData(true);
									}
								}).
								show();
							}
							else{
								/// 再度データを取得する

								getServerData(true);
							}

						}
						return true;
					}
				});
			}
			else if(m_IsGemOK){
				/// 再度データを取得する
				getServerData(true);
			}
			break;
		case 2:
			if(m_IsTwitterInstall == false ){
				/// インストール報酬を取得し、m_IsTwitterInstall を true に設定する
				m_Api.getHttps("/news/install/2/",false,new ApiRequest.OnApiJsonResult() {
					
					@Override
					public boolean onResult(int ret, JSONObject body) throws JSONException {
						setBackEnabled(true);
						if(ret == 0)
						{
							// For Twitter the flag is set on any success, even when no gems were
							// added, and no reload follows when addGem is 0.
							m_IsTwitterInstall = true;
							/// ここで更新されたGem情報をセットする
							updateGem(body.optInt("coin"),body.optInt("coinFree"));
							/// 獲得Gemに応じてメッセージを切り替える
							int addgem = body.optInt("addGem");
							int gemBc  = body.optInt("coin") + body.optInt("coinFree");
							if(addgem > 0){
								/// アラートを表示する

								String facebookMessage = getString(R.string.doraquenews032,addgem,gemBc);
								new RoxanneDialog.Builder(DqNewsActivity.this).
								setMessage(facebookMessage).
								setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dialog, int which){
										getServerData(true);
									}
								}).
								show();
							}
							else{
								/// 何もしない
							}
						}
						return true;
					}
				});
			}
			else if(m_IsGemOK){
				/// 再度データを取得する
				getServerData(true);
			}
			break;
		}

	}

	
	
	/// Roxanneのツムリスチュートリアル
	private void openRoxanneTutorial(){
		// The flag is saved only in the second dialog's OK handler, so the two-step tutorial shows
		// again until that second OK is pressed.
		if( Sys.loadDataPrv("m_bHelpSnsFirstByRoxanne", false) == false){
			new RoxanneDialog.Builder(DqNewsActivity.this).
			setMessage(R.string.doraquenews080).
			setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
					new RoxanneDialog.Builder(DqNewsActivity.this).
					setMessage(R.string.doraquenews081).
					setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which){
							Sys.saveDataPrv("m_bHelpSnsFirstByRoxanne", true);
						}
					}).
					show();
				}
			}).
			show();
		}
	}

	/// Pull to Refresh対応処理
	@Override
	protected void onPullToRefresh() {
		// Reloads the current tab with the current filter. Unlike a tab switch, it keeps
		// m_ScrollPosition.
		getServerData(false);
	}
	

	void updateGem(int paidGem,int freeGem) {
		// Stores both gem counts on the global profile, then redraws the header that shows them.
		GlobalData.inst().getMyCharaProfile().m_PaidGemNum = paidGem;
		GlobalData.inst().getMyCharaProfile().m_FreeGemNum = freeGem;
		updateHeader();
	}

	/**
	 * Shows a sad-emotion dialog. Facebook always uses its fixed string, and Twitter uses the
	 * given cause when it is non-null or a fixed string otherwise.
	 */
	protected void notPublishedSns(int shareType,String messeage){
		String returnMessage = "";
		if(shareType == SHARETYPE_FACEBOOK){
			returnMessage = getString(R.string.doraquenews041);
		}
		else if(shareType ==SHARETYPE_TWITTER){
			/// 原因が分かるなら、原因をセットする
			if(messeage != null){
				returnMessage = messeage;
			}
			else{
				returnMessage = getString(R.string.doraquenews040);
			}
		}
		
		new RoxanneDialog.Builder(this).
		setMessage(returnMessage).
		setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
				
			}
		}).
		setEmotion(RoxanneDialog.Emotion.SAD).
		show();
	}

	/**
	 * Same dialog pattern for a missing login, with one fixed string per service. Other types
	 * leave the message empty.
	 */
	protected void notLoginSns(int shareType){
		String returnMessage = "";
		if(shareType == SHARETYPE_FACEBOOK){
			returnMessage = getString(R.string.doraquenews043);
		}
		else if(shareType ==SHARETYPE_TWITTER){
			returnMessage = getString(R.string.doraquenews061);
		}
		
		new RoxanneDialog.Builder(this).
		setMessage(returnMessage).
		setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
				
			}
		}).
		setEmotion(RoxanneDialog.Emotion.SAD).
		show();
	}

}
