package com.valvirio.dqxtools_core.livecamera;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;

import lib.view.UrlImageView;

import main.ApiRequest;
import main.Data;
import main.GlobalData;
import main.Util;

//# <div lang="ja">LiveCameraアクティビティです</div>
//# <div lang="en">LiveCameraActivity</div>
public class LiveCameraActivity extends ActivityBase
{

	/**
	 * Null until the first successful live camera fetch; onDestroy resets it to null, which makes
	 * the pending refresh runnable stop rescheduling itself.
	 */
	Handler execHandler = null;

	static{ActivityBasea.a();}


	public void onClickImage( View v )
	{
		// ロード中なら無視
		if( ((UrlImageView)findViewById(R.id.urlImageView1)).isLoading() )
		{
			return;
		}

		// setClicked(true) returns true when a click is already being handled, so repeated taps
		// cannot open the detail screen twice.
		if( setClicked(true) )
		{
			return;
		}

		Intent intent = new Intent(this, LiveCameraDetailActivity.class);
		startActivityForResult(intent, 0);
	}

	//# <div lang="ja">作成時呼び出し</div>
	//# <div lang="en">On creation</div>
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		if( RebootCheck() ){return;};
		
		setSlideMenuEnabled( true );

		openTutorial();
		//# <div lang="ja">画面設定</div>
		//# <div lang="en">Screen settings</div>
		setContentView(R.layout.activity_livecamera);

		UrlImageView urlImageView = (UrlImageView)findViewById(R.id.urlImageView1);
		urlImageView.setOffLoadAnime();
		//# <div lang="ja">無駄なロードアニメを表示しないように</div>
		//# <div lang="en">Prevents unnecessary animation loading</div>
	}

	//# <div lang="ja">アクティビティが破棄されたときに呼び出されます。</div>
	//# <div lang="en">The activity is called when it is discarded</div>
	@Override
	protected void onDestroy() {
		super.onDestroy();
		execHandler = null;
	}

	//# <div	lang="ja">アクティビティが表示されたときに呼び出されます。</div>
	//# <div lang="en">The activity is called when it is displayed</div>
	@Override
	protected void onStart() {
		super.onStart();
		if( isRebootCheck() ){return;}

		m_Api.getLiveCam(
			new ApiRequest.OnApiResult()
			{
				@Override
				public void onResult(int resultCode)
				{
					if( resultCode == 0)
					{
						setView();
						// m_reload is in seconds; a value of 30 becomes a 30000 ms refresh
						// interval.
						setViewExec( GlobalData.inst().m_LiveCamData.m_reload * 1000 );
					}
				}
			});
	}

	void setView()
	{
		// ライブカメラ詳細データ取得
		m_Api.getLiveCamDetail(
				new ApiRequest.OnApiResult() {

					@Override
					public void onResult(int resultCode) {
						// Back is enabled whatever the result, so a failed detail fetch still
						// leaves the screen closable.
						setBackEnabled( true );

						if( resultCode == 0 )
						{
							Data.LiveCamData data = GlobalData.inst().m_LiveCamData;

							UrlImageView image = (UrlImageView)findViewById(R.id.urlImageView1);
							image.setOffLoadAnime();
							//# <div lang="ja">無駄なロードアニメを表示しないように</div>
							//# <div lang="en">Prevents unnecessary animation loading</div>
							image.setCacheTime( 0 );
							//# <div lang="ja">キャッシュはしない</div>
							//# <div lang="en">Do not cache</div>
							image.setUrlImage(data.m_FileNameSmall, false);
							
							Util.setText( LiveCameraActivity.this, R.id.TextViewZoneName, data.m_ZoneName );
							Util.setText( LiveCameraActivity.this, R.id.TextViewWorldName, data.m_WorldName );
						}
					}
				});
	}

	void setViewExec( final int time )
	{
		// Only the first call creates the handler and starts the loop; later onStart calls find it
		// non-null and start no second refresh loop.
		if( execHandler == null )
		{
			execHandler = new Handler();
			execHandler.postDelayed(
					new Runnable() {

						@Override
						public void run() {
						//# <div lang="ja">次実行</div>
						//# <div lang="en">Run Next</div>
							if( execHandler != null ){setView(); execHandler.postDelayed(this, time); }
						}}
					, time );
		}
	}
}
