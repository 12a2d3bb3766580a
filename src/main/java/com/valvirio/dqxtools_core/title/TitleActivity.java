/*
 * Runs the title screen, which the app shows first. On resume, unless a reboot check is pending,
 * it re-enables Start and refreshes the news badge. It then checks server version info, throttled
 * to once per five minutes; that check can override API URLs, set the tool-news badge and offer a
 * store update before any pending push or deep-link notice is routed. It also loads up to five
 * banners into a ViewPager that a timer advances on its own. The button handlers stop that timer
 * and open other screens, and Start goes through the terms screen until SysData.m_bUserPolicy2 is
 * set.
 */
package com.valvirio.dqxtools_core.title;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;
import com.valvirio.dqxtools_core.login.LoginCharaSelectActivity;
import com.valvirio.dqxtools_core.news.NewsActivity;
import com.valvirio.dqxtools_core.news.NewsDetailActivity;
import com.valvirio.dqxtools_core.news.ToolNewsActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import lib.Sys;
import lib.view.UrlImageView;

import main.ApiRequest;
import main.Data;
import main.GCMUtil;
import main.GlobalData;
import main.SysData;
import main.Util;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TitleActivity extends ActivityBase {
    /**
     * Builds one banner page per index up to getBannerNum(), reading the enclosing activity's
     * m_BannerList directly, so the list must be filled before the adapter is attached.
     */
    public class CustomPagerAdapter extends PagerAdapter {
        private LayoutInflater m_Inflater;

        public CustomPagerAdapter(Context context) {
            m_Inflater = null;
            m_Inflater = (LayoutInflater) context
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public void destroyItem(ViewGroup p_container, int p_position, Object p_object) {
            ((ViewPager) p_container).removeView((View) p_object);
        }

        @Override
        public int getCount() {
            return getBannerNum();
        }

        @SuppressLint("InflateParams")
        @Override
        public Object instantiateItem(ViewGroup p_container, int p_position) {
            // Inflated with no parent and added to the container by hand below; the returned view
            // itself is the page key that isViewFromObject compares.
            LinearLayout t_view = (LinearLayout) m_Inflater.inflate(R.layout.layout_banner, null);
            UrlImageView t_image = (UrlImageView) t_view.findViewById(R.id.UrlImageViewBanner);

            if (m_BannerList != null && m_BannerList.size() > 0) {
                Data.BannerData t_data = m_BannerList.get(p_position);
                if (t_data != null) {
                    t_image.setUrlImage(t_data.m_FileUrl, true);
                    // The link URL travels as the view's tag, so the click listener reads it back
                    // from whichever view was tapped.
                    t_image.setTag(t_data.m_LinkUrl);

                    // Banners whose link is null or empty get no listener and only display the
                    // image.
                    if (t_data.m_LinkUrl != null && t_data.m_LinkUrl.length() != 0) {
                        t_image.setOnClickListener(new View.OnClickListener() {
                           public void onClick(View p_v){
                            try {

                                String t_url = (String)p_v.getTag();
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(t_url));
                                startActivity(intent);
                            } catch (Exception e) {
                                Sys.LogDebug("DBG", "対象のリンク先がありません");
                            }
                           }
                           });
                    }
                }
            }

            p_container.addView(t_view);

            return t_view;
        }

        @Override
        public boolean isViewFromObject(View p_v, Object p_obj) {
            // instantiateItem returns the page view itself as the key, so equality with the view
            // identifies the page.
            return p_v.equals(p_obj);
        }
    }

    /**
     * True while the store-update dialog is up; checkAppVersion then skips the server query so a
     * second dialog is not stacked on the first.
     */
    private boolean m_IsShowVersionDialog = false;
    /**
     * Created in onCreate; getBannerData clears and refills it, and only the first five entries
     * are ever shown.
     */
    private List<Data.BannerData> m_BannerList;
    /**
     * Non-null only while the auto-advance timer runs; stopTimer cancels it and nulls it so
     * getBannerData can start a fresh one.
     */
    private Timer m_Timer = null;
    /**
     * Created on the main thread, so timer ticks posted through it update views on the UI thread.
     */
    private Handler m_Handler = new Handler();
    private ViewPager m_ViewPager;
    /**
     * Counts 100 ms ticks since the last page change; every page selection resets it, so a manual
     * swipe restarts the wait.
     */
    private int m_ElapsedTime = 0;
    /**
     * Server news timestamp plus nine hours, compared with the saved last-shown tool-news time to
     * decide whether the update badge shows.
     */
    private long m_LatestInfoMillTime = 0;

    /**
     * Hides Start, then takes one of two paths. If no check has run yet, or at least 300000 ms
     * have passed, and no update dialog is up, it queries /system/version/. Otherwise it reuses
     * the cached timestamp. Example: last check 10:00:00 and now 10:04:59 takes the cached path.
     * Both paths set the update badge and end in checkNoticeExecMode, except when the update
     * dialog opens; then the dialog's buttons decide what runs next.
     */
    private void checkAppVersion() {

        findViewById(R.id.ButtonStart).setVisibility(View.INVISIBLE);

        long t_NowTime = System.currentTimeMillis();
        // 前回チェックから5分以上経過していて、更新ダイアログ表示中でない場合のみサーバーに問い合わせる。
        if((m_LastAppVerCheckTime <= 0 || t_NowTime - m_LastAppVerCheckTime >= 1000 * 60 * 5) &&
            m_IsShowVersionDialog == false) {

            // バージョン情報の点検：APIをたたいてバージョン情報をゲット
            int t_ServerNo = getCurrentServerNo();
            m_Api.getHttpUrl(t_ServerNo, "/system/version/", "", true, false, false, true, new ApiRequest.OnApiJsonResult() {
                @Override
                public boolean onResult(int p_Result, JSONObject p_RootJson)
                        throws JSONException {
                    if( p_Result == 0 ){
                        // Each override is reset to an empty string below when the server sends
                        // the text "null".
                        SysData.m_http_override        = p_RootJson.optString("hirobaApiUrl");
                        SysData.m_https_override       = p_RootJson.optString("happyApiUrl");
                        SysData.m_https_farm_override  = p_RootJson.optString("farmApiUrl");
                        SysData.m_https_casino_override = p_RootJson.optString("casinoApiUrl");
                        
                        if( SysData.m_http_override.equals("null") )
                        {
                            SysData.m_http_override = "";
                        }
                        if( SysData.m_https_override.equals("null") )
                        {
                            SysData.m_https_override = "";
                        }
                        if( SysData.m_https_farm_override.equals("null") )
                        {
                            SysData.m_https_farm_override = "";
                        }
                        if( SysData.m_https_casino_override.equals("null") )
                        {
                            SysData.m_https_casino_override = "";
                        }

                        // 前回チェック時間を現在に更新
                        m_LastAppVerCheckTime = t_NowTime;

                        // optBoolean gives false when the key is absent, which turns the feature
                        // off.
                        boolean t_IsSmartParmissionOn = p_RootJson.optBoolean("smartBeatFlg");
                        Util.setSmartBeatEnable(t_IsSmartParmissionOn);

                        // 9時間分を加算.
                        m_LatestInfoMillTime = (p_RootJson.optLong("latestInfoMillTime") + 1000*60*60*9);

                        // 前回見た記事の時間とセーブされた過去の時間とを比較.
                        {
                            final long t_last_shown_tool_news_time = Sys.loadLongDataPrv("SavedLatestToolNewsDate", 0);

                            // Saved so the throttled path can restore the badge without a request.
                            Sys.saveLongDataPrv("latestInfoMillTime", m_LatestInfoMillTime);

                            // The badge update is posted to the current thread's looper and runs
                            // after this callback returns.
                            Handler handler = new Handler();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(m_LatestInfoMillTime > t_last_shown_tool_news_time){
                                        findViewById(R.id.TextViewUpdateBadge).setVisibility(View.VISIBLE);
                                    }
                                    else{
                                        findViewById(R.id.TextViewUpdateBadge).setVisibility(View.INVISIBLE);
                                    }
                                }
                            });
                        }

                        // ストアバージョンの更新情報があるか確認
                        try {
                            PackageInfo t_PackageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
                            String t_CurrentAppVersion = t_PackageInfo.versionName;
                            String t_StoreAppVersion = p_RootJson.optString("storeAvailableVersion");
                            // Compares versions as integers, e.g. "1.2.3" gives 10203 and "1.10.0"
                            // gives 11000, so the store build wins there.
                            int t_CurrentScore = convertVersionStr2Int(t_CurrentAppVersion);
                            int t_StoreScore = convertVersionStr2Int(t_StoreAppVersion);
                            if( t_StoreScore > t_CurrentScore ){
                                // 現在のバージョンよりストアのバージョンが新しい場合、更新販促ダイアログ表示.
                                new RoxanneDialog.Builder(TitleActivity.this)
                                .setMessage(R.string.title101)
                                .setCancelable(false)
                                .setPositiveButton(R.string.title102, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface p_dialog, int p_which) {
                                        m_IsShowVersionDialog = false;
                                        // プレイストアで開く.
                                        Util.startMyGooglePlay(TitleActivity.this);
                                    }
                                })
                                .setNegativeButton(R.string.title103, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface p_dialog, int p_which) {
                                        m_IsShowVersionDialog = false;
                                        checkNoticeExecMode();
                                    }
                                }).show();
                                m_IsShowVersionDialog = true;
                                // Returning here skips checkNoticeExecMode. The negative button
                                // runs it later, while the positive button leaves for the store
                                // without handling the notice.
                                return false;
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            // If the package lookup fails, the update prompt is skipped and notice
                            // handling goes on.
                            e.printStackTrace();
                        }
                    }
                    // Also reached on an error result, so the screen still becomes usable when the
                    // version API fails.
                    checkNoticeExecMode();
                    return false;
                }
            });
        } else {
            // Throttled path: reuses the last saved timestamp, or 0 if none was saved, in which
            // case the badge stays hidden against a default last-shown time of 0.
            m_LatestInfoMillTime = Sys.loadLongDataPrv("latestInfoMillTime", 0);

            // 前回見た記事の時間とセーブされた過去の時間とを比較.
            {
                final long t_last_shown_tool_news_time = Sys.loadLongDataPrv("SavedLatestToolNewsDate", 0);

                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(m_LatestInfoMillTime > t_last_shown_tool_news_time){
                            findViewById(R.id.TextViewUpdateBadge).setVisibility(View.VISIBLE);
                        }
                        else{
                            findViewById(R.id.TextViewUpdateBadge).setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
            checkNoticeExecMode();
        }
    }

    // ディープリンクかPUSHで開いた場合の処理
    private void checkNoticeExecMode() {
        findViewById(R.id.ButtonStart).setVisibility(View.INVISIBLE);
        if( SysData.m_GcmOpen ){
            SysData.m_GcmOpen = false;
            SysData.loadParam();
            // Type 1 opens a news detail. The listed group auto-logs into the notice's WebPC only
            // if GlobalData knows that number, and otherwise falls back to a normal start. Type 7
            // uses GlobalData's stored WebPcNo. Types 10 and 15 just open character select, and
            // any other type clears every push.
            switch (SysData.m_NoticeType) {
                case 1:
                {
                    // GCMクリア
                    GCMUtil.clearPushOnSystem( this, SysData.m_NoticeType );
                    Intent intent = new Intent(this, NewsDetailActivity.class);
                    intent.putExtra("newsNo", SysData.m_NoticeNewsNo);
                    intent.putExtra("menu", false);
                    startActivityForResult(intent, RESULT_CANCELED);
                }
                break;
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 8:
                case 9:
                case 11:
                case 12:
                case 14:
                case 16:
                {
                	// WebPCデータがあるかチェック
                	if (GlobalData.inst().getData(SysData.m_NoticeWebPcNo) != null) {
	                	// 自動ログインフラグON/WebPCNoの設定
	                	SysData.m_AutoLoginWebPcNo = SysData.m_NoticeWebPcNo;
	                    // The type is reset to 0 before clearPushOnSystem runs, so that call
	                    // receives 0 here; case 7 does the same.
	                    SysData.m_NoticeType = 0;

	                    // GCMクリア
	                    GCMUtil.clearPushOnSystem( this, SysData.m_NoticeType );
	                    
	                    Intent t_CharaIntent = new Intent(
	                            TitleActivity.this,
	                            LoginCharaSelectActivity.class);
	                    startActivityForResult(t_CharaIntent, RESULT_CANCELED);
                	} else {
                		// WebPCデータがないので通常起動
                        SysData.m_NoticeType = 0;
                	}
                }
                break;
                case 7:
                {
                	// 自動ログインフラグON/WebPCNoの設定
                	if (GlobalData.inst().m_WebPcNo != null) {
                		// When GlobalData has no WebPcNo, any earlier auto-login value in SysData
                		// is left unchanged.
                		SysData.m_AutoLoginWebPcNo = GlobalData.inst().m_WebPcNo;
                	}
                 	
                    SysData.m_NoticeType = 0;

                    // GCMクリア
                    GCMUtil.clearPushOnSystem( this, SysData.m_NoticeType );

                    Intent t_CharaIntent = new Intent(
                            TitleActivity.this,
                            LoginCharaSelectActivity.class);
                    startActivityForResult(t_CharaIntent, RESULT_CANCELED);
                }
                break;
                case 10:
                {
                    // GCMクリア
                    GCMUtil.clearPushOnSystem( this, SysData.m_NoticeType );
                    
                    Intent t_CharaIntent = new Intent(
                            TitleActivity.this,
                            LoginCharaSelectActivity.class);
                    startActivityForResult(t_CharaIntent, RESULT_CANCELED);
                }
                break;
                case 15:
                {
                    // GCMクリア
                    GCMUtil.clearPushOnSystem( this, SysData.m_NoticeType );

                    Intent t_CharaIntent = new Intent(
                            TitleActivity.this,
                            LoginCharaSelectActivity.class);
                    startActivityForResult(t_CharaIntent, RESULT_CANCELED);
                }
                break;
                default:
                    SysData.m_NoticeType = 0;
                    // どのようなタイプの通知が来たとしても全ての通知をクリア.
                    GCMUtil.clearAllPushOnSystem(this);

                    break;
            }

            // Cleared after routing so a later resume cannot reuse this notice's targets.
            SysData.m_NoticeNewsNo = null;
            SysData.m_NoticeWebPcNo = null;
        } else {
            // Normal launch: any leftover notice type is dropped.
            SysData.m_NoticeType  = 0;
        }
        // Runs on every path, including after another activity has been started.
        findViewById(R.id.ButtonStart).setVisibility(View.VISIBLE);
        findViewById(R.id.ButtonStart).setEnabled(true);
    }


    private void checkTitleState(){
        checkAppVersion();
    }

    /**
     * Treats "a.b.c" as base-100 digits, giving a*10000 + b*100 + c; "2.0.1" gives 20001. Null,
     * empty or one- and two-part strings score 0. Because the split limit is 3, a fourth part
     * stays inside the third piece, for example "3.4", and parseInt then throws
     * NumberFormatException.
     */
    private int convertVersionStr2Int(String p_str) {
        int t_score = 0;
        if(p_str != null && p_str.length() > 0) {
            String[] t_list = p_str.split("\\.", 3);
            if (t_list.length == 3) {
                for(int t_i=0; t_i<3; t_i++){
                    // 00でもなんでも桁独立で扱う
                    t_score = t_score * 100 + Integer.parseInt(t_list[t_i]);
                }
            }
        }
        return t_score;
    }

    static{ActivityBasea.a();}

    /**
     * Rebuilds the page indicator from scratch: one dot per banner, filled for p_position and
     * plain for the rest.
     */
    private void setSelectedPage(int p_position)
    {
        int t_margin =  ActivityBasea.G;

        ViewGroup t_viewGroup = (ViewGroup)findViewById(R.id.LinearLayoutDot);
        // Clearing first keeps the dot count equal to getBannerNum() across repeated calls.
        t_viewGroup.removeAllViews();
        int t_max = getBannerNum();
        for(int t_i = 0; t_i < t_max; t_i++)
        {
            ImageView t_imageView = new ImageView(this);
            int t_selected = t_i == p_position?1:2;
            int t_resId = t_selected == 1?R.drawable.news_dot_on:R.drawable.news_dot;
            LinearLayout.LayoutParams t_param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                                              LinearLayout.LayoutParams.WRAP_CONTENT);
            t_param.setMargins(t_margin, t_margin, 5, 5);
            t_imageView.setImageResource(t_resId);
            t_viewGroup.addView(t_imageView, t_param);
        }
    }

    /**
     * Calling it again after a cancel finds null and does nothing.
     */
    private void stopTimer() {
        if(m_Timer != null) {
            m_Timer.cancel();
            m_Timer = null;
        }
    }

    /**
     * Clears the list, then fetches /incentive/banner/. On success it keeps at most five
     * bannerResult2 entries, installs a fixed-speed scroller, a new adapter, a page listener and
     * the dots, and starts the auto-advance timer if none is running. On an error result the list
     * stays empty and the pager is left untouched.
     */
    protected void getBannerData() {
        int t_serverNo = getCurrentServerNo();
        m_BannerList.clear();
        m_Api.getHttpUrl(t_serverNo, "/incentive/banner/",
                "",
                true, false, false, true, new ApiRequest.OnApiJsonResult() {
                    @Override
                    public boolean onResult(int p_Result, JSONObject p_RootJson) throws JSONException
                    {
                        if( p_Result == 0 )
                        {
                            if(p_RootJson.has("bannerResult2") == true){
                                JSONArray t_newsList = p_RootJson.getJSONArray("bannerResult2");
                                // Caps the pages, e.g. eight entries from the server give five.
                                int t_count = Math.min(t_newsList.length(), 5);
                                if(t_count > 0) {
                                    for(int i=0; i<t_count; i++) {
                                        JSONObject t_json = t_newsList.getJSONObject(i);
                                        Data.BannerData t_data = new Data.BannerData();
                                        t_data.setData(t_json);
                                        m_BannerList.add(t_data);
                                    }
                                }
                            }

                            m_ViewPager = (ViewPager)findViewById(R.id.ViewPaper);

                            try {
                                // Replaces ViewPager's private mScroller through reflection; if
                                // that fails, the exception is logged and the default scroll speed
                                // stays.
                                Field t_ScrollerField = m_ViewPager.getClass().getDeclaredField("mScroller");
                                t_ScrollerField.setAccessible(true);
                                Scroller t_Scroller = new Scroller(m_ViewPager.getContext(), new LinearInterpolator()){

                                    //スクロール速度の変更(ミリ秒)
                                    private final int DURATION=300;
                                    @Override
                                    public void startScroll(int startX, int startY, int dx, int dy) {
                                        // Both overloads force 300 ms with linear easing, whatever
                                        // duration the pager asks for.
                                        super.startScroll(startX, startY, dx, dy, DURATION);
                                    }
                                    @Override
                                    public void startScroll(int startX, int startY, int dx, int dy,int duration){
                                        super.startScroll(startX, startY, dx, dy, DURATION);
                                    }
                                };
                                t_ScrollerField.set(m_ViewPager, t_Scroller);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            CustomPagerAdapter t_Adapter = new CustomPagerAdapter(TitleActivity.this);
                            m_ViewPager.setAdapter(t_Adapter);

                            m_ViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                // ページが選択された
                                @Override
                                public void onPageSelected(int p_pos) {
                                    // Resetting here makes auto-advance wait the full interval
                                    // after a manual swipe.
                                    m_ElapsedTime = 0;
                                    setSelectedPage(p_pos);
                                }

                                // ページのスクロールが変化中
                                @Override
                                public void onPageScrolled(int arg0, float arg1, int arg2) {}

                                // ページのスクロール状態が変わった
                                // arg0:ViewPager.SCROLL_STATE_IDLE  スクロールが止まった
                                // arg0:ViewPager.SCROLL_STATE_DRAGGING ドラッグ中
                                // arg0:ViewPager.SCROLL_STATE_SETTLING ドラッグ終了後、指を離した後
                                @Override
                                public void onPageScrollStateChanged(int arg0) {}
                            });
                            setSelectedPage(0);

                            // Prevents a second timer when one is still running; onPause normally
                            // clears it first.
                            if(m_Timer == null) {
                                m_Timer = new Timer();
                                // Ticks every 100 ms starting now; the work is posted to m_Handler
                                // so the pager is only touched on the main thread.
                                m_Timer.scheduleAtFixedRate(new TimerTask(){
                                    @Override
                                    public void run(){
                                        m_Handler.post(new Runnable(){
                                            @Override
                                            public void run() {
                                                m_ElapsedTime++;
                                                // Advances once the count passes 20, i.e. on the
                                                // 21st tick, about 2.1 s. After onPause has nulled
                                                // m_ViewPager, ticks still posted do nothing.
                                                if( m_ViewPager != null && m_ElapsedTime>20 ) // 2sec.
                                                {
                                                    m_ElapsedTime = 0;
                                                    int next = m_ViewPager.getCurrentItem()+1;
                                                    // Wraps from the last page to the first, e.g. with
                                                    // three banners page 2 goes to 0.
                                                    if (next >= getBannerNum()) next = 0;
                                                    m_ViewPager.setCurrentItem( next, true );
                                                }
                                            }
                                        });
                                    }
                                }, 0, 100);
                            }
                        }
                        return false;
                    }

                });
    }

    /**
     * Same five-item cap as getBannerData; 0 when onCreate has not built the list.
     */
    protected int getBannerNum(){
        return m_BannerList != null ? Math.min(m_BannerList.size(), 5) : 0;
    }

    /**
     * Debug builds use the saved server number, 1 if none is saved; other builds always use 0.
     */
    protected int getCurrentServerNo() {
        return Sys.isDebug() ? Sys.loadDataPrv("m_ServerNo", 1) : 0;
    }

    public void onClickBookViewerOffline(View p_v){
        // Proceeds only when setClicked(true) returns false, and stops the banner timer before
        // leaving.
        if( !setClicked( true ) ) {
            stopTimer();
            // ブックヴューアオフライン版を開始する
            SysData.m_bOpenBookViewerOffline = true;
            Intent t_intent = new Intent(this, AppActivity.class);
            t_intent.putExtra("mode", "bookViewerOffline");
            startActivityForResult(t_intent, RESULT_CANCELED);
        }
    }

    public void onClickNews(View p_v){
        if( !setClicked( true ) ) {
            stopTimer();
            Intent t_intent = new Intent(this, NewsActivity.class);
            t_intent.putExtra("menu", false);
            startActivityForResult(t_intent, RESULT_CANCELED);
        }
    }

    public void onClickStart( View p_v ) {
        if( !setClicked( true ) ) {
            // Disabled at once; onResume enables it again on return.
            findViewById(R.id.ButtonStart).setEnabled(false);
            SysData.loadParam();
            if (SysData.m_bUserPolicy2 == false) {
                // 利用規約未同意.利用規約画面へ
                stopTimer();
                Intent t_Intent = new Intent(this, UserPolicyActivity.class);
                // NO_HISTORY keeps the terms screen out of the back stack; once the user agrees,
                // it opens character select itself.
                t_Intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivityForResult(t_Intent, RESULT_CANCELED);
            } else {
                stopTimer();
                // 利用規約同意済み。キャラクタ選択画面へ
                Intent t_CharaIntent = new Intent(this, LoginCharaSelectActivity.class);
                startActivityForResult(t_CharaIntent, RESULT_CANCELED);
            }
        }
    }
    public void onClickUpdateInfo(View p_v){
        if( !setClicked( true ) ) {
            stopTimer();
            Intent t_intent = new Intent(this, ToolNewsActivity.class);
            t_intent.putExtra("menu", false);
            startActivityForResult(t_intent, RESULT_CANCELED);
        }
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When RebootCheck() is true, all setup is skipped and m_BannerList stays null, which
        // getBannerNum treats as zero banners.
        if(RebootCheck()){
            Sys.LogDebug("DBG", "onCreate");
            return;
        }

        setSlideMenuEnabled(false);

        setBackEnabled(true);

        m_LastBonusCheckTime = 0; // 前回のBOXチェックからの時間をリセット
        m_LastBannerTime = 0;
        m_BannerList = new ArrayList<Data.BannerData>();

        setContentView(R.layout.activity_title);

        // Fallback text shown if the package lookup fails.
        String t_version = "0.0.0";
        try {
            PackageInfo t_PackageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            t_version = t_PackageInfo.versionName;
        } catch (Exception e) {}
        TextView t = (TextView)findViewById(R.id.TextViewVersion);
        t.setText(getString(R.string.title001, t_version));
	}
	
    // 戻るキーで終了確認ダイアログを表示する
    @Override
    public boolean onKeyDown( int p_KeyCode, KeyEvent p_Event ) {
    	boolean t_bRet = false;
    	// Back is consumed and returns false while back is disabled, an API call is loading or a
    	// click is pending. Otherwise it sets the click flag, disables Start and shows a confirm
    	// dialog that cannot be cancelled. Other keys go to super.
    	switch( p_Event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				if((m_bBackEnable == false) || (m_Api.isLoading() == true) || (m_bClick == true)) {
					break;
				}
				m_bClick = true;
				findViewById( R.id.ButtonStart ).setEnabled(false);
				new RoxanneDialog.Builder(this)
				.setMessage(getString(R.string.title100))
				.setCancelable(false)
				.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface p_dialog, int p_which) {
						// Sets m_IsExit and finishes only after the dialog's click handling has
						// returned.
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								m_IsExit = true;
								finish();
							}
						});
					}
				})
				.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface p_dialog, int which) {
						findViewById( R.id.ButtonStart ).setEnabled(true);
						// Clears the click flag so the buttons and the back key work again.
						setClicked(false);
					}
				}).show();
				break;
			default:
				t_bRet = super.onKeyDown(p_KeyCode, p_Event);
				break;
		}
		return t_bRet;
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopTimer();
        if(m_ViewPager != null)
        {
            // Nulling the pager makes any tick already posted skip scrolling; getBannerData looks
            // it up again on resume.
            m_ViewPager = null;
        }
    }

    @Override
    protected void onResume() {
        if( SysData.m_bOpenBookViewerOffline ) {
            // ブックヴューアが実行中の時フラグを戻す
            SysData.m_bOpenBookViewerOffline = false;
        }
        m_IsBonusCheckEnable = false;
        super.onResume();
        // 再起動処理中の場合は何もしない.
        boolean t_isReboot = isRebootCheck();
        if(t_isReboot) {
            return;
        }

        findViewById( R.id.ButtonStart ).setVisibility(View.VISIBLE); // 表示ON
        findViewById( R.id.ButtonStart ).setEnabled(true); // 有効化

        // The badge shows the stacked news count and hides at 0.
        int news = GlobalData.getStackNews(this);
        TextView textView = (TextView) findViewById(R.id.TextViewNewsBadge);
        if(textView != null) {
            if(news > 0){
                textView.setText("" + news);
                textView.setVisibility(View.VISIBLE);
            }
            else{
                textView.setVisibility(View.INVISIBLE);
            }
        }

        // Both calls start async requests, so their responses may arrive in either order.
        checkTitleState();
        getBannerData();
    }

}
