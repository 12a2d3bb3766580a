/*
 * Base activity for this app's screens. onCreate creates the ApiRequest and resets the back and
 * click flags. The lifecycle methods finish the activity whenever the static exit flag is set or
 * global memory is gone. Touch dispatch turns a long rightward drag into the slide menu dialog.
 * The click flag, set through setClicked, also disables back, so a tap and a back press cannot
 * both run. onContentChanged pads the main view for the footer and wraps PullToRefreshView in a
 * pull-to-refresh frame, which stops refreshing when the API wait dialog is dismissed.
 */
package com.valvirio.dqxtools_core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshFrameLayout;
import com.smrtbeat.SmartBeat;
import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.debug.DebugDialog;
import com.valvirio.dqxtools_core.dialog.HelpDialog;
import com.valvirio.dqxtools_core.dialog.LoginBonusDialog;
import com.valvirio.dqxtools_core.menu.MenuDialog;
import com.valvirio.dqxtools_core.shop.ShopActivity;

import java.util.ArrayList;
import java.util.Calendar;

import lib.Sys;

import main.ApiRequest;
import main.Data;
import main.Def;
import main.GlobalData;
import main.SysData;
import main.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnDismissListener with an empty onDismiss; it is passed as the dismiss listener of
 * the debug dialog.
 */
public class ActivityBase extends Activity implements DialogInterface.OnDismissListener
{
	// アクティビティ終了指示フラグ.
	public static boolean m_IsExit = false;

	/**
	 * Created in onCreate and set to null in onDestroy; the back key is ignored while it reports
	 * isLoading.
	 */
	public ApiRequest		m_Api;

	// 新しいIntent.
	protected Intent m_NewIntent = null;

	// スライドメニュー有効フラグ.
	protected boolean m_bSlideMenuEnabled = true;

	// スライドメニュー表示中フラグ.
	protected boolean m_bSlideMenuOpened = false;

	// Scroll Tab Touched.
	protected boolean m_bScrollTabTouched = false;

	// バックボタン有効フラグ.
	protected boolean m_bBackButtonEnable = false;

	// Back Enable.
	protected boolean m_bBackEnable = false;

	// クリックフラグ.
	protected boolean m_bClick = false;

	// ヘッダの小槌を表示.
	protected boolean m_bHeaderGem = false;

	// アクティブフラグ.
	protected static boolean m_IsActive = false;

	// ボーナスチェック有効フラグ.
	protected boolean m_IsBonusCheckEnable = false;

	// ボーナスチェック用タイマー.
	protected static long m_LastBonusCheckTime = 0;
	/**
	 * Static, so these timestamps are shared by every instance of this class and its subclasses;
	 * clearLastAccessTime sets them to 0 so the next throttled check runs at once.
	 */
	protected static long m_LastBannerTime = 0;
	protected static long m_LastAppVerCheckTime = 0;

	// スライドメニューレスポンス用.
	private float					m_LastTouchX;
	/**
	 * Set on each ACTION_MOVE and compared with m_LastTouchX from ACTION_DOWN to detect a slide.
	 */
	private float					m_CurrentX;
	/**
	 * Once true, dispatchTouchEvent consumes every later event of the gesture until the next
	 * ACTION_DOWN resets it.
	 */
	private boolean					m_DetectedSlide;
	// フリックキャンセル用.
	private float					m_PrevY;
	/**
	 * Total vertical travel since ACTION_DOWN, summed as absolute steps, so moving down and back
	 * up still adds up.
	 */
	private float					m_AbsoluteMovementY;

	// バック時のリザルト.
	protected Integer m_BackResult = null; 

	// 引っ張って更新用フレーム.
	private PullToRefreshFrameLayout m_PullToRefreshFrameLayout = null;

	/**
	 * Hook for subclasses, called by the refresh listener set up in onContentChanged.
	 */
	protected void onPullToRefresh() {}
	/**
	 * Also runs whenever the API wait dialog is dismissed, so the refresh indicator stops when a
	 * request's wait dialog goes away.
	 */
	protected void onPullToRefreshComplete() {
		if (m_PullToRefreshFrameLayout != null) {
			m_PullToRefreshFrameLayout.onRefreshComplete();
		}
	}

	/**
	 * Regaining focus clears the click flag, and through setClicked this also enables back again.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus == true) {
			setClicked(false);
		}
	}

	/**
	 * Takes at most 5 banners and rotates their order by day of month. Example: with 3 banners on
	 * day 7, offset is 7 % 3 = 1, so the order is 1, 2, 0. A missing key gives an empty list; a
	 * JSON error returns the banners parsed so far.
	 */
	protected ArrayList<Data.BannerData> getBannerData(JSONObject json){
		ArrayList<Data.BannerData> bannerDatas = new ArrayList<Data.BannerData>();
		try {
			if (json.has("bannerResult")) {
				JSONArray bannersJson = json.getJSONArray("bannerResult");
				
				// 最大5つだけにして、日付を起点に順に見ていく.
				int len = Math.min(bannersJson.length(), 5); 
				if (len > 0) {
					Calendar calendar = Calendar.getInstance();
					int seed = calendar.get(Calendar.DAY_OF_MONTH);
					
					int offset = seed % len;
					for (int i=0; i < len; ++i) {
						JSONObject banner = bannersJson.getJSONObject((i+offset) % len);
						Data.BannerData bannerData = new Data.BannerData();
						bannerData.setData(banner);
						bannerDatas.add(bannerData);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		return bannerDatas;
	}

	/**
	 * Converts every entry of "result"; a missing key gives an empty list, and a malformed entry
	 * stops parsing with the earlier entries kept.
	 */
	public ArrayList<Data.PresentData> getPresentData(JSONObject json){
		ArrayList<Data.PresentData> presentDatas = new ArrayList<Data.PresentData>();

		try {
			if (json.has("result")) {
				JSONArray presentsJson = json.getJSONArray("result");
				for (int i=0; i < presentsJson.length(); ++i) {
					JSONObject present = presentsJson.getJSONObject(i);
					Data.PresentData presentData = new Data.PresentData();
					presentData.setData(present);
					presentDatas.add(presentData);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		return presentDatas;
	}

	/**
	 * Shows nothing when num is 0 or less, or when a bonus dialog already exists.
	 */
	protected void dispBonusDialog(int num, boolean isGift) {
		if (num > 0) {
			if (LoginBonusDialog.isAlive() == false) {	// 1つの画面上に1つの表示のみ.
				new LoginBonusDialog(this, isGift).show();
			}
		}
	}

	// ショップ画面を開く.
	private static final int REQUEST_CODE_SHOP = 9999;
	/**
	 * Opens the shop with request code 9999; its result comes back through onActivityResult.
	 */
	public void onClickAddGem(View v)
	{
		Intent intent = new Intent(this, ShopActivity.class);

		startActivityForResult(intent, REQUEST_CODE_SHOP);
	}

	/*
	 *	Setter.
	 */

	// スライドメニュー有効フラグ.
	public void setSlideMenuEnabled(boolean isEnabled)
	{
		m_bSlideMenuEnabled = isEnabled;
	}

	/**
	 * The flick size is a third of the display width. Example: 1080 px gives 360, so a slide needs
	 * more than 360 px of horizontal travel, and vertical travel over 180 blocks it.
	 */
	public void setFlickSize() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		GlobalData.inst().m_FlickSize = display.getWidth() / 3;
	}

	// Scroll Tab Touched.
    public void setScrollTabTouched(boolean isTouched)
	{
		m_bScrollTabTouched = isTouched;
	}

    /**
     * Returns the previous flag. Any m_bBackEnable value set earlier is overwritten here, so true
     * disables back and false enables it.
     */
    public boolean setClicked(boolean flg){
    	boolean bRet = m_bClick;
    	m_bClick = flg;
    	
    	// クリックされたらバック禁止にする(二重防止).
		setBackEnabled(!m_bClick);

		return bRet;
    }

	/**
	 * True only when global memory has been released.
	 */
	public boolean isRebootCheck(){
		if (GlobalData.inst().m_Memory == null) {
			return true;
		}
		return false;
	}

	/**
	 * Returns false when memory and client version are both present, or when the debug exception
	 * flag is set. Otherwise it relaunches the stored main class on top of the task. If no main
	 * class is stored or it cannot be loaded, it sets the exit flag and finishes. A true result
	 * means the caller should stop its own setup.
	 */
	public boolean RebootCheck(){
		if (GlobalData.inst().m_Memory != null && GlobalData.m_ClientVersion.length() != 0) {
			return false;
		}

		// デバッグ例外判定.
		if (SysData.m_Exception == true) {
			return false;
		}

		Sys.LogError("DBG", "RebootCheck: " + this.getClass().getName());

		// リブート.
		String main_class = Sys.loadDataPrv( "MainClass", null );
		Class<?> cls = null;
		if (main_class != null){
			try {
				cls = Class.forName( main_class );
			} catch (ClassNotFoundException e1) {
				main_class = null;
				cls = null;
			}
		}
		if ( main_class == null ){
			m_IsExit = true;
			finish();
		}else{
			Intent intent = new Intent( this, cls );
			intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK );
			this.startActivity(intent);
		}
		return true;
	}
	
	/**
	 * Also persists 0 for the no-watch check time.
	 */
	public void clearLastAccessTime() {
		m_LastAppVerCheckTime = 0;
		m_LastBonusCheckTime = 0;
		m_LastBannerTime = 0;
		Sys.saveLongDataPrv("m_NoWatchCheckTime", 0);
	}

	/**
	 * スライド操作を検出したらメニューを開き、タッチイベントを消費する.
	 */
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only DOWN and MOVE are tracked; UP and other actions fall through to the slide check
		// below.
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			m_DetectedSlide = false;
			m_LastTouchX	= event.getX();
			m_PrevY			= event.getY();
			// フリックキャンセル用.
			m_AbsoluteMovementY = 0;
			break;

		case MotionEvent.ACTION_MOVE:
			m_CurrentX = event.getX();
			// フリックキャンセル用.
			m_AbsoluteMovementY += Math.abs( m_PrevY - event.getY() );
			m_PrevY = event.getY();

			// フリックキャンセル用.
			if(m_AbsoluteMovementY > ( GlobalData.inst().m_FlickSize / 2 )) {
				break;
			}

			// Example: with a flick size of 360, a drag from x=100 to x=470 gives 370 > 360, which
			// opens the menu if it is enabled and no scroll tab is touched.
			if(m_CurrentX - m_LastTouchX > GlobalData.inst().m_FlickSize && m_bSlideMenuEnabled && m_bScrollTabTouched == false) {
				m_DetectedSlide = true;
				showMenuDialog(this);
			}
			break;
		}

		if(m_DetectedSlide) {
			return true;
			// 処理終了した対象には true を返す。もうメインの方はイベントが破棄された事を知っておく。
		}

		// An IllegalArgumentException from the normal dispatch is swallowed, and false is
		// returned.
		boolean result = false;
		try {
			result = super.dispatchTouchEvent(event);
		}
		catch(IllegalArgumentException e) {
			// 無視する.
		}
		
		return result;
	}

	/**
	 * スライドメニューを表示する.
	 * @param context
	 */
	private void showMenuDialog(Context context) {
		// Prevents a second menu; both the hide listener and the dismiss listener clear this flag.
		if(m_bSlideMenuOpened == true) {
			return;
		}
		m_bSlideMenuOpened = true;

		// Marks a click in progress, which also blocks back while the menu opens.
		setClicked(true);

		Dialog dialog;
		dialog = new MenuDialog(this);

		((MenuDialog)dialog).setOnHideListener( new MenuDialog.OnHideListener(){
			public void onHide() {
				ActivityBase.this.m_bSlideMenuOpened = false;
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	    	public void onDismiss(DialogInterface dialog) {
				m_bSlideMenuOpened = false;
	    	}
	    });

		// Transparent background, anchored at the top left of the screen.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		WindowManager.LayoutParams winParams = dialog.getWindow().getAttributes();
		winParams.gravity = Gravity.LEFT|Gravity.TOP;
		dialog.getWindow().setAttributes(winParams);
		dialog.show();

		// これでダイアログは画像サイズになり、背景は透明に近いものになる。
		// これは画像以外のところをタッチしたときも検出する仕組みになるはずだ。
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/*
	 *	アクティビティの作成.
	 *	@param	savedInstanceState	イベントハンドラ用.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
		Sys.init(this);

		super.onCreate(savedInstanceState);

		// Back stays disabled until onResume or a window focus gain clears the click flag.
		setClicked(true);

		Sys.LogInfo("DBG", "onCreate: " + this.getClass().getName());

		// スマートビートが有効ならActivity毎にログに埋め込み.
		if (SmartBeat.isEnabled()) {
			SmartBeat.leaveBreadcrumbs(this.getClass().getSimpleName());
		}

		// Stored so getIntent returns it; onNewIntent replaces it later.
		m_NewIntent = super.getIntent();

		// APIリクエスト.
		m_Api = new ApiRequest( this );

		// バックボタン有効.
		m_bBackButtonEnable = true;

		// バック無効.
		m_bBackEnable = false;

		// バックのリザルトを設定.
		m_BackResult = null;
		
		// アクティブフラグ.
		m_IsActive = true;
		
		// ボーナスチェック有効フラグ.
		m_IsBonusCheckEnable = true;


		// ヘッダの小槌を非表示.
		m_bHeaderGem = false;
		// Menu mode 1 shows the gem header; setCaptionBackground also uses this mode to choose a
		// red caption.
		if(GlobalData.inst().m_MenuMode == 1) {
			m_bHeaderGem = true;
		}

		// タイトルバー表示無効
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Returning null means no managed dialogs are created by id.
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		return null;
	}

	// On Dismiss
	public void onDismiss(DialogInterface dialog) {}

	/*
	 *	ログインボーナスのチェック.
	 */
	protected void checkLoginBonus() {

		// アクティブフラグ確認.
		if (m_IsActive == true) return;

		// ボーナスチェック有効フラグ確認.
		if (m_IsBonusCheckEnable == false) return;

		// アクティブフラグ
		m_IsActive = true;

		// 1時間以内の連続チェックはしない.
		long curTime = System.currentTimeMillis();
		// Throttles the check to once an hour. Example: last check at 10:00, now 10:30, so it is
		// skipped. The timestamp is recorded before the request is sent.
		if (m_LastBonusCheckTime > 0 && (curTime - m_LastBonusCheckTime) < (1000 * 60 * 60)) {
			// Do Nothing.
		}else{
			m_LastBonusCheckTime = curTime;
	
			// With no session the timestamp is already set, so no retry happens for an hour.
			if (GlobalData.inst().m_SessionID.equals("") != false) {
				return; // ログインしていないときは何もしない.
			}
	
			// 1.ログインボーナスチェック.
			m_Api.getHttps("/incentive/loginbonus/", false, new ApiRequest.OnApiJsonResult() {
				public boolean onResult(int error, JSONObject json) {
					// On an error the timestamp is reset to 0 so the next resume retries; on
					// success the bonus dialog appears only if presents were returned.
					if (error == 0){
						ArrayList<Data.PresentData> presentDatas = getPresentData(json);
						dispBonusDialog(presentDatas.size(), false);
	
						boolean smartBeat = json.optBoolean("smartBeatFlg");
						Util.setSmartBeatEnable(smartBeat);
					}else{
						ActivityBase.m_LastBonusCheckTime = 0;
					}
					return false;
				}
			});
			// Gem and gold refreshes are issued at once, without waiting for the bonus response.
			Util.updateGemInfo(this, null);
			Util.updateGoldInfo(this, null);
		}
	}

	/*
	 *	キーが押下された.
	 *	@param keyCode	キーコード.
	 *	@param event	イベント.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		// Only the first event of a held key is handled here; repeats go straight to the default
		// handling.
		if (event.getRepeatCount() == 0) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// Back is swallowed while the button or back is disabled, a request is loading, or
				// a click is in progress.
				if (!m_bBackButtonEnable || !m_bBackEnable || m_Api.isLoading() || m_bClick){
					return result;
				}
				// Marks a click so a second back cannot fire; the optional back result is set
				// before the default handling finishes the activity.
				m_bClick = true;
				if (m_BackResult != null) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("backResult", m_BackResult);
					intent.putExtras(bundle);
					setResult(RESULT_CANCELED, intent);
				}
				break;

			// The menu key opens the slide menu when it is enabled and returns false without
			// calling the default handler.
			case KeyEvent.KEYCODE_MENU:
				if(m_bSlideMenuEnabled) {
					showMenuDialog(this);
				}
				return result;
			}
		}
		result = super.onKeyDown(keyCode,  event);
		return result;
	}

	/*
	 *	キーが離された.
	 *	@param keyCode	キーコード.
	 *	@param event	イベント.
	 *	@retval true	イベントをハンドルした.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		switch( event.getKeyCode() )
			{
			// A cancelled back press clears the click flag so the next back press is accepted.
			case KeyEvent.KEYCODE_BACK:
				if ( event.isCanceled() ){
					m_bClick = false;
				}
				break;
			}
		// 例外検出対策
		boolean result = true;
		// An IllegalStateException from the default handling is caught; for back the activity is
		// finished directly, and true is still returned.
		try {
			result = super.onKeyUp( keyCode,  event );
		} catch ( IllegalStateException e ) {
			e.printStackTrace();
			if ( event.getKeyCode() == KeyEvent.KEYCODE_BACK ){
				finish();
			}
		}
		
		return result;
	}

	/*
	 *	戻るキーが長押しされた.
	 *	@param keyCode	キーコード.
	 *	@param event	イベント.
	 *	@retval true	イベントをハンドルした.
	 */
	Dialog dlg = null;
	/**
	 * In dev mode a long back press opens the debug dialog and clears the exit and click flags;
	 * dlg is kept so onActivityResult can dismiss it.
	 */
	public boolean onKeyLongPress(int keyCode, KeyEvent event)
	{
		boolean result = false;
		if ( Def.DEV_MODE ){
			switch( event.getKeyCode() ){
			case KeyEvent.KEYCODE_BACK:
				dlg = new DebugDialog( this );
				dlg.setOnDismissListener( this );
				dlg.show();
				m_IsExit = false;
				setClicked(false);
				return result;
			}
		}
		result = super.onKeyLongPress( keyCode, event );
		return result;
	}

	/*
	 *	コンテンツが変化された.
	 */
	@Override
	public void onContentChanged()
	{
		// ヘッダ情報を更新
		updateHeader();

		// The footer consumes all touches on it, and on each layout pass the main view's bottom
		// padding is set to the footer height unless the footer's visibility equals
		// ActivityBasea.C.
		final View footer = findViewById(R.id.Footer);
		if (footer != null){
			footer.setBackgroundResource(R.drawable.float_bg);
			footer.setOnTouchListener(
					new View.OnTouchListener()
					{
						public boolean onTouch(View v, MotionEvent event){
							return true;
						}
					}
				);
			// レイアウトが決まったら.
			ViewTreeObserver vto = footer.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
				public void onGlobalLayout() {
					View view = findViewById(R.id.MainView);
					if (view != null && footer.getVisibility() != ActivityBasea.C){
						view.setPadding( 0, 0, 0, footer.getHeight() );
					}
				}
			});
		}

		// スワイプ更新処理.
		final View refreshView = findViewById(R.id.PullToRefreshView);
		// Replaces the view with a PullToRefreshFrameLayout at the same child index and with the
		// same layout params, then puts the original view inside it.
		if (refreshView != null) {
			final ViewGroup parent = (ViewGroup)refreshView.getParent();
			int parentIndex = 0;
			for (int i = 0; i < parent.getChildCount(); ++i){
				if (parent.getChildAt(i).equals(refreshView)){
					parentIndex = i;
					break;
				}
			}
			PullToRefreshFrameLayout f = new PullToRefreshFrameLayout(this);

			parent.removeView(refreshView);
			parent.addView(f, parentIndex, refreshView.getLayoutParams());
			f.addView(refreshView);
			// Resets the new frame to its idle state before a listener is attached.
			f.onRefreshComplete();
			f.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<FrameLayout>() {
				public void onRefresh(PullToRefreshBase<FrameLayout> refreshView) {
					ActivityBase.this.onPullToRefresh();
				}
			});
			m_PullToRefreshFrameLayout = f;
			m_Api.setOnWaitDialogDismissListener(new ApiRequest.OnWaitDialogDismissListener() {
				public void onWaitDialogDismiss() {
					ActivityBase.this.onPullToRefreshComplete();
				}
			});
		}
	}

	/*
	 *	新しいIntentを受け取った.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		// The default getIntent is overridden, so the new intent has to be stored here to be seen.
		super.onNewIntent(intent);
		m_NewIntent = intent;
	}

	/*
	 *	レジューム.
	 */
	@Override
	protected void onResume()
	{
		Sys.LogInfo("DBG", "onResume: " + this.getClass().getName());

		super.onResume();

		// レジュームイベントが来たことをスマートビートに通知.
		SmartBeat.notifyOnResume(this);

		// スマートビートが有効ならActivity毎にログに埋め込み.
		if (SmartBeat.isEnabled()) {
			SmartBeat.leaveBreadcrumbs("R");
		}

		// Clearing the click flag also enables back. With the exit flag set or memory gone the
		// activity finishes; otherwise the header is refreshed and a bonus check may run.
		setClicked(false);
		if (m_IsExit || GlobalData.inst().m_Memory == null) {
			Sys.LogError("DBG", "onResume Memory Free Finish.");
			finish();
		} else {
			// ヘッダ情報を更新
			updateHeader();
			checkLoginBonus();
		}
	}

	/*
	 *	ポーズ.
	 */
	@Override
	protected void onPause()
	{
		Sys.LogInfo("DBG", "onPause: " + this.getClass().getName());

		super.onPause();

		// ポーズイベントが来たことをスマートビートに通知.
		if (SmartBeat.isEnabled()) {
			SmartBeat.leaveBreadcrumbs("P");
		}

		SmartBeat.notifyOnPause(this);
	}

	/*
	 *	停止.
	 */
	@Override
	protected void onStop()
	{
		Sys.LogInfo("DBG", "onStop: " + this.getClass().getName());
		super.onStop();
		// 終了指示があれば破棄させる.
		if (m_IsExit){
			finish();
		}
	}

	/*
	 *	アクティビティの開放.
	 */
	@Override
	protected void onDestroy()
	{
		Sys.LogInfo("DBG", "onDestroy: " + this.getClass().getName());
		super.onDestroy();

		// Any later use of m_Api after this point would meet null.
		m_Api.onDestroy();
		m_Api = null;
	}

	protected void onRestart(){
		Sys.LogInfo("DBG", "onRestart: " + this.getClass().getName());
		super.onRestart();
	}

	/*
	 *	開始.
	 */
	@Override
	protected void onStart()
	{
	    super.onStart();
	}

	/*
	 *	情報の復元.
	 *	@param savedInstanceState	保存情報.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
	    super.onRestoreInstanceState(savedInstanceState);
	}

	/*
	 *	情報の保存.
	 *	@param outState	保存情報.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
	    super.onSaveInstanceState(outState);
	}

	@Override
	public void onUserLeaveHint() {
		Sys.LogInfo("DBG", "onUserLeaveHint: " + this.getClass().getName());
		// Clearing the static active flag allows checkLoginBonus to run on the next resume.
		m_IsActive = false;
		super.onUserLeaveHint();
	}

	/*
	 *	チュートリアルを表示.
	 */
	public void openTutorial()
	{
		openTutorial(Def.HelpType.SLIDE_MENU);
	}

	/*
	 *	指定種別のチュートリアルを未表示なら表示.
	 *	@param type ヘルプ種別.
	 */
	public void openTutorial(Def.HelpType type)
	{
		// Shows the help only if that type has not been displayed yet.
		if (!HelpDialog.isAlreadyDisp(type)) {
			new HelpDialog(this, type).show();
		}
	}

	/*
	 *	バックボタン有効無効設定.
	 *	@param isEnable true 有効, false 無効.
	 */
	public void setBackButtonEnabled(boolean isEnable)
	{
		m_bBackButtonEnable = isEnable;
	}

	/*
	 *	バック有効無効設定.
	 *	@param isEnable true 有効, false 無効.
	 */
	public void setBackEnabled(boolean isEnable)
	{
		m_bBackEnable = isEnable;
	}

	/*
	 *	バック時のリザルトを設定.
	 *	@param result リザルト.
	 */
	protected void setBackResult(int result)
	{
		m_BackResult = result;
	}

	public Intent getIntent() {
        return m_NewIntent;
    }

	/*
	 *	ヘッダの情報を更新.
	 */
	public void updateHeader() {
		// A negative gem count is shown as "????"; the header is hidden using ActivityBasea.C.
		View headerView = findViewById(R.id.HeaderGem);
		if (headerView != null) {
			if (m_bHeaderGem){
				int gemNum = GlobalData.inst().getGemNum();
				if (gemNum >= 0 ){
					TextView textView = (TextView)headerView.findViewById(R.id.textGem);
					textView.setText(Util.convertToNumberFormat(gemNum));
				}else{
					TextView textView = (TextView)headerView.findViewById(R.id.textGem);
					textView.setText("????");
				}
				headerView.setVisibility(View.VISIBLE);
			}else {
				headerView.setVisibility(ActivityBasea.C);
			}
		}
	}

	/*
	 *	ヘッダの小槌の表示を設定.
	 */
	public void setDispHeaderGem(boolean isDisp) {
		m_bHeaderGem = isDisp;
	}

	/*
	 *	キャプションの背景に布を設定.
	 */
	protected void setCaptionBackground() {
		View captionView = findViewById(R.id.TextViewCaption);
		if (captionView != null) {
			// Red caption background in menu mode 1, green in any other mode.
			if(GlobalData.inst().m_MenuMode == 1) {
				captionView.setBackgroundResource(R.drawable.ttl_red_bg);
			} else {
				captionView.setBackgroundResource(R.drawable.ttl_green_bg);
			}
		}
	}

	/*
	 *	Native実装.
	 */
	static {
		ActivityBasea.a();
	}

    /**
     * Result code from the debug screen; in dev mode it dismisses the stored debug dialog.
     */
    public static final int RESULT_CODE_CLOSE_DEBUG_DIALOG = 8888;
    
    /*
	 *	アクティビティが再表示された時に呼ばれる関数.
	 *	@param requestCode リクエストコード
	 *	@param resultCode 結果
	 *	@param data データ
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Sys.LogInfo("DBG", "onActivityResult: " + this.getClass().getName());

		// For cancelled children, logs the backResult extra that onKeyDown attaches when
		// setBackResult was used.
		if (resultCode == RESULT_CANCELED) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					Sys.LogInfo("DBG", "backResult: " + bundle.getInt("backResult"));
				}
			}
		}

    	super.onActivityResult(requestCode, resultCode, data);

    	// Finishes without returning, so the debug-dialog check below still runs.
    	if(m_IsExit || GlobalData.inst().m_Memory == null) {
			Sys.LogError("DBG", "onActivityResult Memory Free Finish.");
			finish();
    	}

    	if (Def.DEV_MODE && resultCode == RESULT_CODE_CLOSE_DEBUG_DIALOG) {
			if(dlg != null) {
				dlg.dismiss();
				dlg = null;
			}
		}
	}
}
