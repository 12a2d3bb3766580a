/*
 * Runs at app launch. It initialises global state, installs a crash handler, checks the resource
 * cache and registers for GCM push messages. If a Google account is present, it queries Google
 * Play billing before opening TitleActivity. Control leaves through nextActivity from one of three
 * places: directly in onCreate when there is no Google account, from the setup listener when setup
 * or the query fails, or from m_GotInventoryListener. The helper is created in onCreate, marked
 * ready by the setup listener, used by onActivityResult and released in onDestroy.
 */
package com.valvirio.dqxtools_core;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.widget.Toast;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.google.android.gcm.GCMRegistrar;
import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.title.TitleActivity;

import lib.ResManager;
import lib.Sys;

import main.BillingUtil;
import main.Data;
import main.Def;
import main.GCMUtil;
import main.GlobalData;
import main.SysData;
import main.Util;

//----------------------------------------------------------------------------
/**
 *
 * メインアクティビティ。
 *
 */
public class MainActivity extends ActivityBase
{
	/**
	 * IAB用
	 */
	static final int RC_REQUEST = 10001;

	/** trueならGoogle */
	boolean m_bGoogle = false;
	/** Google課金ヘルパー */
	IabHelper m_IabHelper;
	/** Google課金ヘルパーを設定したか */
	boolean m_IabHelperSetuped = false;
	/** GCM登録用 */
	GCMUtil.Requester m_Requester = new GCMUtil.Requester();

	static {
		ActivityBasea.a();
	}

	//----------------------------------------------------------------------------
	/**
	 *
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// Results are processed only while m_bGoogle is true; otherwise neither the helper nor
		// super.onActivityResult sees them.
		if( m_bGoogle ) {
			Sys.LogDebug( "BILL", "onActivityResult(" + requestCode + "," + resultCode + "," + data );
			boolean handled = false;
			try {
				if( m_IabHelperSetuped ) {
					handled = m_IabHelper.handleActivityResult(requestCode, resultCode, data);
				}
			}
			catch( IllegalStateException ise ) {
				handled = false;
			}
			if(!handled) {
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				Sys.LogDebug( "BILL", "onActivityResult handled by IABUtil." );
			}
		}
	}

	//----------------------------------------------------------------------------
	/**
	 * 次のActivityに飛ばす
	 */
	private void nextActivity() {
		// Starts TitleActivity as a launcher-style main intent, then finishes this activity so it
		// does not stay in the back stack.
		final Intent intent = new Intent(this, TitleActivity.class);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setAction(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		startActivityForResult(intent, 0);
		finish();
    }

	//----------------------------------------------------------------------------
	/**
	 * 項目：課金状態を取得完了
	 */
	IabHelper.QueryInventoryFinishedListener m_GotInventoryListener
	= new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			int men = ActivityBasea.G;
        	if (result.isFailure()) {
        		Sys.LogDebug("BILL", "情報取得エラー");
        	} else {
        		boolean uriri = false;

        		Purchase ops1 =  inventory.getPurchase("character_unlock");
        		if( ops1 != null && verifyDeveloperPayload(ops1) ) {
        			uriri = true;
        		}
        		SysData.loadParam();
        		// A saved local maximum already equal to men also keeps the unlock when no
        		// purchase is returned. The local value is only ever raised here: for example, a
        		// local value of 1 plus a purchase becomes men and is saved.
        		if( uriri || (SysData.m_MaxSlotLocal == men) ) {
        			Sys.LogDebug( "BILL", "キャラ開放" );
        			GlobalData.inst().m_MaxSlot = men;
        			if( SysData.m_MaxSlotLocal < men ) {
        				SysData.m_MaxSlotLocal = men;
        				SysData.saveParam();
        			}
        		}
        		else {
        			Sys.LogDebug( "BILL", "通常" );
        			// Without the unlock only one slot is allowed. If more than one save entry
        			// exists, the list is cleared and only its first entry is passed to saveData.
        			GlobalData.inst().m_MaxSlot = 1;
        			if (GlobalData.inst().m_SaveDataList != null) {
        				if (GlobalData.inst().m_SaveDataList.size() > 1) {
        					Data.SaveData data = (Data.SaveData) GlobalData.inst().m_SaveDataList.get(0);
        					GlobalData.inst().m_SaveDataList.clear();
        					GlobalData.inst().saveData(MainActivity.this, data);
        				}
        			}
        		}

        		// m_Bill is set only when the query succeeded; on failure the slot values are left
        		// untouched.
        		GlobalData.inst().m_Bill = 1;
        	}
        	// Runs on both outcomes, so a failed query still moves on to the title screen.
        	nextActivity();
        }
    };

	//----------------------------------------------------------------------------
	/**
	 * 項目：開発ペイロードの検証
	 *
	 * @param p 対象
	 * @return 常にtrue
	 */
	boolean verifyDeveloperPayload(Purchase p) {
		return true;
    }

	//----------------------------------------------------------------------------
	/*
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		Sys.init(this);
		GlobalData.inst().init();
		Util.startupSmartBeat();
		Util.cocosFlagInit();

		super.onCreate(savedInstanceState);

		// Keeps the previous default handler so the new one can hand the crash to it after setting
		// SysData.m_Exception and moving the task to the back.
		final Thread.UncaughtExceptionHandler sDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler(){
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				SysData.m_Exception = true;
				moveTaskToBack(true);
				sDefaultHandler.uncaughtException(thread, e);
			}
		});

		m_IsExit = false;

        // フリックサイズ取得
        setFlickSize();

        Bundle bundle = getIntent().getExtras();
		if( bundle != null ) {
			Sys.saveDataPrv("MainClass", bundle.getString("class") );
		}

		// Without a usable resource cache the app shows a message and finishes before any push or
		// billing setup.
		if( ResManager.inst().isCache() == false ) {
			Sys.LogWarning("DBG", "Disk FreeSize Short.");
			Toast.makeText(this, getString(R.string.system001), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		System.setProperty("https.cipherSuites", "TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA");
		System.setProperty("https.protocols", "TLSv1.2,TLSv1.1");

		// バージョン取得
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
			GlobalData.m_ClientVersion = info.versionName;
		} catch (Exception e) {}

		// GCM
		try {
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
		} catch( IllegalStateException ile ) {
			m_Requester.sendError( this, "PSH", 0, ile.getMessage() );
		}

		String registrationId = GCMRegistrar.getRegistrationId(this);
		String preProjectId = Sys.loadDataPrv("GCM_PROJECT_ID", "");
		String nowProjectId = Def.getGcmProjectId();
		// The ID is tied to the project it was obtained for. For example, the empty stored project
		// ID on a first run never matches, so a new registration is requested and the current
		// project ID is saved.
		if( ! nowProjectId.equals( preProjectId ) ) {
			registrationId = ""; // 前のプロジェクトIDと違う場合、強制的にIDを無効にする。
		}
		if (registrationId.equals("")) {
			GCMRegistrar.register(this, Def.getGcmSenderId());
			Sys.saveDataPrv("GCM_PROJECT_ID", nowProjectId );
		} else {
			Sys.LogVerbose("GCM", "Already registered");
			GlobalData.m_registrationId = registrationId;
		}

		// 課金系

		m_bGoogle = BillingUtil.isHaveGoogleAccount(this);

		if( m_bGoogle ) {
			m_IabHelper = BillingUtil.createHelper(this, new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					boolean furoku_update = false;

					// Setup also counts as failed if the activity is already finishing.
					if( result.isSuccess() == false || isFinishing() ) {
						Sys.LogDebug("BILL", "セットアップエラー" );
					}
					else {
						m_IabHelperSetuped = true;
						try {
							// From here the inventory listener drives the move to the next screen;
							// furoku_update records that the query was started.
							m_IabHelper.queryInventoryAsync(m_GotInventoryListener);
							furoku_update = true;
						}
						catch( IllegalStateException ise ) {
							Sys.LogDebug("BILL", ise.getMessage() );
						} catch (NullPointerException npe) {
							Sys.LogDebug("BILL", npe.getMessage() );
						}
					}
					// On any failure billing is marked unavailable and the app goes straight to
					// the title screen.
					if( furoku_update == false ) {
						m_bGoogle = false;
						nextActivity();
					}
				}
			});
		}
		else {
			nextActivity();
		}


		// Runs even after nextActivity has been called, because finish does not end onCreate.
		Util.initValidCharList();
		Sys.LogDebug("SYS", "起動");

    }

	//----------------------------------------------------------------------------
	/*
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		return true;
	}

	//----------------------------------------------------------------------------
	/*
	 * @see android.app.Activity#onDestroy()
	 */
	public void onDestroy() {
		BillingUtil.dispose( m_IabHelper );
		super.onDestroy();
	}
}
