/*
 * Shows one live camera image full screen and keeps it current. onCreate fetches the camera
 * details, draws them and starts a self-rescheduling chain through setViewExec that refetches
 * every m_reload seconds. A one-second Timer counts m_waitTime down on screen and shows or hides a
 * clock. Both stop through onDestroy, which nulls execHandler and cancels the timer.
 */
package com.valvirio.dqxtools_core.livecamera;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import lib.Sys;
import lib.view.UrlImageView;

import main.ApiRequest;
import main.Data;
import main.GlobalData;

//# <div	lang="ja">LiveCameraアクティビティです</div>
//# <div lang="en">LiveCameraActivity</div>
public class LiveCameraDetailActivity extends ActivityBase
{

	private Handler execHandler = new Handler();
	private boolean m_bRun = false;
	private Timer m_timer = null;
	/**
	 * Seconds left until the next refresh as shown on screen; each fetch result resets it and each
	 * timer tick lowers it, stopping at zero.
	 */
	private int m_waitTime = 0;

	/**
	 * The TimerTask runs on the Timer's own thread, so its view updates are posted through this
	 * handler, which belongs to the thread that built the activity.
	 */
	private Handler handler = new Handler();	

	static{ActivityBasea.a();}


	public void onClickImage( View v )
	{
	}

	//# <div lang="ja">作成時呼び出し</div>
	//# <div lang="en">On creation</div>
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		if( RebootCheck() ){return;};
		
		//# <div lang="ja">タイトルバーを消す</div>
		//# <div lang="en">Delete the title bar</div>
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setSlideMenuEnabled( false );

		//# <div lang="ja">画面設定</div>
		//# <div lang="en">Screen settings</div>
		setContentView(R.layout.activity_livecamera_detail);

		m_Api.getLiveCamDetail(
				new ApiRequest.OnApiResult() {

					@Override
					public void onResult(int resultCode) {
						setBackEnabled( true );

						if( resultCode == 0 )
						{
							setView();
						//# <div lang="ja">更新時間の設定</div>
						//# <div lang="en">Set update time</div>
							m_waitTime = GlobalData.inst().m_LiveCamData.m_reload;
							// The reload value is in seconds, so a reload of 30 gives a 30000 ms
							// delay; bStop true keeps this call from starting a second chain if
							// one already runs.
							setViewExec( GlobalData.inst().m_LiveCamData.m_reload * 1000, true );
						}
					}
				});
		
		if(m_timer == null){
			m_timer = new Timer();
			m_timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					handler.post( new Runnable() {
						@SuppressLint("SimpleDateFormat")
						public void run() {
							// 更新処理を記述する。
							((TextView)findViewById(R.id.TextView03)).setText("次の更新まで" + m_waitTime + "秒");
							if( m_waitTime > 0 ) {
								m_waitTime --;
							}
							// The clock shows only when the saved m_changeLive value is 0; with
							// nothing saved the default 1 hides it.
							if(Sys.loadDataPrv("m_changeLive", 1) == 0){
								((TextView)findViewById(R.id.TextView01)).setVisibility(View.VISIBLE);
								//現在の時間を取得
								Date date = new Date();
								//表示のフォーマットを指定
								SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
								((TextView)findViewById(R.id.TextView01)).setText(sdf.format(date));
							}else{
								((TextView)findViewById(R.id.TextView01)).setVisibility(View.INVISIBLE);
							}
						}
					});
				}
			}, 0, 1000);	
		}
	}

	//# <div lang="ja">アクティビティが破棄されたときに呼び出されます。</div>
	//# <div lang="en">The activity is called when it is discarded</div>
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Each scheduled run and each fetch callback checks execHandler for null, so clearing it
		// ends the refresh chain at its next step.
		execHandler = null;
		if(m_timer != null){
			m_timer.cancel();
		}
		m_timer = null;
	}

	//# <div lang="ja">アクティビティが表示されたときに呼び出されます。</div>
	//# <div lang="en">The activity is called when it is displayed</div>
	@Override
	protected void onStart() {
		super.onStart();
		if( isRebootCheck() ){return;}
	}

	void setView()
	{
		Data.LiveCamData data = GlobalData.inst().m_LiveCamData;

		UrlImageView image = (UrlImageView)findViewById(R.id.urlImageView1);
		image.setCacheTime( 0 );
		//# <div lang="ja">キャッシュはしない</div>
		//# <div lang="en">Do not cache</div>
		image.setUrlImage(data.m_FileNameLarge, false);

		String zone_record_no = getString(R.string.livecamera002,  data.m_ZoneName,data.m_WorldName);
		TextView textView = (TextView)findViewById(R.id.TextView02);
		textView.setText( zone_record_no );
	}

	/**
	 * Posts one delayed fetch after time milliseconds. With bStop true it does nothing once m_bRun
	 * is set; with bStop false it always posts, which is how each fetch result schedules the next.
	 */
	void setViewExec( final int time, boolean bStop )
	{
		if(!bStop || !m_bRun)
		{
			m_bRun = true;
			execHandler.postDelayed(
					new Runnable() {

						@Override
						public void run() {
							if( execHandler != null && m_Api != null ){
									m_Api.getLiveCamDetail(
										new ApiRequest.OnApiResult() {

											@Override
											public void onResult(int resultCode) {
												if( resultCode == 0 && execHandler != null )
												{
													setView();
													//# <div lang="ja">次実行</div>
													//# <div lang="en">Run Next</div>
													setViewExec( GlobalData.inst().m_LiveCamData.m_reload * 1000, false );
													m_waitTime = GlobalData.inst().m_LiveCamData.m_reload;
												}
												else if( execHandler != null )
												{
													// A failed fetch retries after the same delay and
													// restarts the countdown from it, so 30000 ms shows
													// 30 seconds again.
													setViewExec( time, false );
													m_waitTime = time / 1000;
												}
											}
										});
							}
																								}
						}, time);
		}
	}
}
