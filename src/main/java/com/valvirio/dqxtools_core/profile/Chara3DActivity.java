/*
 * Shows a loading screen while fetching a 3D scene archive as bytes, then passes it to the Smile
 * viewer activity. onCreate reads the archive URL from the "web3durl" extra, and a worker thread
 * checks the ResManager cache first, falling back to an HTTPS POST whose result is cached with a
 * lifetime of 180. On success the viewer is started with the bytes and this activity finishes. On
 * failure a Handler bound to the UI thread hides the progress bar and shows an error dialog.
 */
package com.valvirio.dqxtools_core.profile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.smile.web3d.lib.SmileLoader;
import com.smile.web3d.lib.SmileViewActivity;
import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.ErrorDialog;

import lib.ResManager;
import lib.net.HttpsConnect;

/**
 * ３Ｄキャラ画面Activity
 */
public class Chara3DActivity extends ActivityBase {
	/**
	 * Archive bytes, written by the worker thread; null until loaded, or when both the cache and
	 * the network return nothing.
	 */
	private byte[] m_Bin;
	/**
	 * Scene URL from the launching intent; stays null if the intent carries no extras.
	 */
	String m_web3durl = null;

	static {
		ActivityBasea.a();
	}
	
	/**
	 * 生成
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// リブートチェック
		if (RebootCheck() == true) {
			return;
		}
		
		// スライドメニュー無効
		setSlideMenuEnabled(false);

		// バックボタン無効
		setBackEnabled(false);

		SmileLoader.SetResources(getResources());
		setContentView(R.layout.activity_chara_3d);

		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			m_web3durl = bundle.getString("web3durl");
		}
		
		// Created in onCreate so it is bound to the UI thread, letting the worker post view
		// changes back to it.
		final Handler lHandler = new Handler();
		
		boolean fnet = true;
		if(fnet == false){
			m_Bin = SmileLoader.loadStaticResource("a0000C_t.zip");
		}else {
			new Thread(new Runnable() {
				public void run() {
					m_Bin = ResManager.inst().getBinary(m_web3durl);
					
					if( m_Bin == null ) {
						HttpsConnect cl = new HttpsConnect( m_web3durl );
						m_Bin = cl.getBinary( "POST" );
						if( m_Bin != null ) {
							// Only a successful download is cached, so a failed request is retried
							// on the next open.
							ResManager.inst().setBinary( m_web3durl, m_Bin, 180L );
						}
					} else {
						try {
							// キャッシュから読み込んだ場合は少し待つ
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}


					if (m_Bin != null) {
						// シーン再生
						Intent intent = new Intent().setClass(Chara3DActivity.this, SmileViewActivity.class);
						intent.putExtra("zip_binary", m_Bin);
						// NO_HISTORY keeps the viewer out of the back stack once the user leaves
						// it.
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

						startActivity(intent);
						// Finishing here means returning from the viewer does not come back to
						// this loading screen.
						finish();
					} else {
						// エラー処理
						lHandler.post(new Runnable() {
							public void run() {
								findViewById(R.id.progressBar1).setVisibility(View.GONE);
								ErrorDialog dialog = new ErrorDialog(Chara3DActivity.this, "codexx", true);
								dialog.show();
							}
						});
					}
				}
			}).start();			
		}
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// リブートチェック
		if (isRebootCheck() == true) {
			return;
		}

		// Back is disabled again each time the window regains focus.
		if (hasFocus == true) {
			// バックボタン無効
			setBackEnabled(false);
		}
	}
}
