/*
 * Runs a hub around the book viewer: onCreate starts AppActivity in "bookViewer" mode with
 * startActivityForResult, and onActivityResult reads the returned "reqView" extra to pick the next
 * step. That step is either the menu, the gem shop (both after refreshing coin data), a fresh
 * viewer launch, or an external URL. m_currentMode records that an external URL was launched, so a
 * return with no data reopens the viewer instead of leaving. SysData.m_bOpenBookViewer is set true
 * by startBookViewer and false by every path that leaves the viewer.
 */
package com.valvirio.dqxtools_core.bookviewer;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.smile.interfacejni.InterfaceJni;
import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;
import com.valvirio.dqxtools_core.dialog.ErrorDialog;
import com.valvirio.dqxtools_core.dialog.RoxanneDialog;
import com.valvirio.dqxtools_core.menu.MenuActivity;
import com.valvirio.dqxtools_core.profile.ProfileActivity;

import lib.Sys;

import main.ApiRequest;
import main.GCMUtil;
import main.GlobalData;
import main.SysData;
import main.Util;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * カフェ共通サービス：ブックビューアーアクティビティ
 */
public class BookViewerActivity extends ActivityBase {

    /**
     * Holds "callSchemeBack" only between gotoUrlScheme and the next onActivityResult, and ""
     * otherwise; null before onCreate sets it.
     */
    private String m_currentMode;

    static {
        ActivityBasea.a();
    }

    /**
     * スプラッシュからそのままプロフィールへの遷移
     */
    protected void changeProfileActivity() {
        // Cleared before the coin request starts, so it is already false while the request is in
        // flight.
        SysData.m_bOpenBookViewer = false;

        // 次画面の前に最新のコイン枚数を獲得しに行く
        m_Api.getHttps("/purchase/coin/", false, new ApiRequest.OnApiJsonResult() {

            @SuppressWarnings("synthetic-access")
            @Override
            public boolean onResult(int responseCode, JSONObject json) throws JSONException {
                // The purchase data is stored only on code 0. Any other code keeps the previous
                // data, and navigation still proceeds, so a failed fetch never blocks leaving the
                // viewer.
                if (responseCode == 0) {
                    GlobalData.inst().setPurchaseJson(json);
                }

                doChangeProfileActivity();
                return true;
            }
        });
    }

    /**
     * スプラッシュからそのままプロフィールへの遷移
     */
    protected void doChangeProfileActivity() {
        // The target is MenuActivity, not ProfileActivity; profileMode 2 is passed for it to read.
        Intent intent = new Intent(BookViewerActivity.this, MenuActivity.class);

        // With CLEAR_TOP and SINGLE_TOP, an existing MenuActivity in the task has the activities
        // above it removed and receives this intent through onNewIntent instead of being
        // recreated.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("profileMode", 2);
        startActivity(intent);

        InterfaceJni.endExcute();

        finish();
    }

    /**
     * スプラッシュからそのままジェム屋に遷移（cocos2d:x連携用）
     */
    public void doGotoGemShop() {
        // Same flow as doChangeProfileActivity, but it opens ProfileActivity with profileMode 1.
        Intent intent = new Intent(BookViewerActivity.this, ProfileActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("profileMode", 1);
        startActivity(intent);

        InterfaceJni.endExcute();

        finish();
    }

    /**
     * スプラッシュからそのままジェム屋に遷移(cocos2d:x連携用)
     */
    public void gotoGemShop() {
        // Mirrors changeProfileActivity; only the final step differs (doGotoGemShop).
        SysData.m_bOpenBookViewer = false;

        // 次画面の前に最新のコイン枚数を獲得しに行く
        m_Api.getHttps("/purchase/coin/", false, new ApiRequest.OnApiJsonResult() {

            @SuppressWarnings("synthetic-access")
            @Override
            public boolean onResult(int responseCode, JSONObject json) throws JSONException {
                if (responseCode == 0) {
                    GlobalData.inst().setPurchaseJson(json);
                }

                doGotoGemShop();
                return true;
            }
        });
    }

    /**
     * スキーム経由で指定Urlへ遷移させる
     * 
     * @param dstUrl
     */
    public void gotoUrlScheme(String dstUrl) {
        SysData.m_bOpenBookViewer = false;

        // Set before any launch, so that when the opened app returns without data,
        // onActivityResult reopens the viewer instead of going to the menu.
        m_currentMode = "callSchemeBack";

        try {
            // Only URLs containing this marker check the hard-coded package first; getPackageInfo
            // throws NameNotFoundException when it is absent, which leads to the store page below.
            if (dstUrl.indexOf("com-access-sqgo") != -1) {
                PackageInfo packageInfo = getPackageManager().getPackageInfo("com.ganganonline.ganganonline.a", PackageManager.GET_META_DATA);
                if (packageInfo != null) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(dstUrl));
                    startActivityForResult(intent, 0);
                }
            } else {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(dstUrl));
                startActivityForResult(intent, 0);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // アプリがインストールされていない場合、playへ遷移
            Sys.LogDebug("DBG", "対象のアプリがありません");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ganganonline.ganganonline.a"));

            try {
                startActivityForResult(intent, 0);
            } catch (Exception e2) {
                startBookViewer();
            }
        } catch (ActivityNotFoundException e) {
            // Reached when no installed app handles dstUrl; the viewer is reopened so the user is
            // not left on an empty screen.
            startBookViewer();
        }
    }

    /**
     * アクティビティが終了して戻ってきた時に呼び出されるコールバック
     * 
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result with no intent is routed by mode. Right after gotoUrlScheme the mode is
        // "callSchemeBack", so it is cleared and the viewer restarts. Otherwise it is treated as
        // leaving the viewer.
        if (data == null) {
            if (m_currentMode != null && m_currentMode.equals("callSchemeBack")) {
                m_currentMode = "";
                startBookViewer();
            } else {
                changeProfileActivity();
            }
        } else {
            Bundle bundle = data.getExtras();
            String callReq = "";

            // Any returned intent cancels a pending scheme return, whatever it requests.
            m_currentMode = "";

            if (bundle != null) {
                // Missing extras or a missing key leave callReq as "", which falls to the final
                // else and goes to the menu.
                callReq = bundle.getString("reqView", "");
            }

            if (callReq.equals("endCocos")) {
                changeProfileActivity();
            } else if (callReq.equals("GemShop")) {
                gotoGemShop();
            } else if (callReq.equals("startBookViewer")) {
                startBookViewer();
            } else if (callReq.equals("callUrlScheme")) {
                // bundle is non-null here because callReq can only equal "callUrlScheme" when it
                // was read from the bundle.
                String reqUrl = bundle.getString("reqUrl");

                gotoUrlScheme(reqUrl);
            } else {
                changeProfileActivity();
            }
        }
    }

    /**
     * アクティビティが作成された時に呼び出されるコールバック
     * 
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // アプリケーションの再起動が必要な場合はここで処理中断。
        if (!RebootCheck()) {
            GCMUtil.clearPushOnSystem(this, ActivityBasea.P);
            GlobalData.pushClearBookInfo(this);

            m_currentMode = "";

            // Both branches end in startBookViewer; when the check fails, the viewer starts only
            // after ErrorDialog code 1000000 is dismissed. The listener is set through the static
            // ErrorDialog.setListener, not on this instance.
            if (!Util.isEnoughForCocos(this)) {
                ErrorDialog errorDialog = new ErrorDialog(this, 1000000);
                ErrorDialog.setListener(new DialogInterface.OnDismissListener() {
                    @SuppressWarnings("synthetic-access")
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        startBookViewer();
                    }
                });
                errorDialog.show();
            } else {
                startBookViewer();
            }
        }
    }

    /**
     * ビュワーを開始する
     */
    protected void startBookViewer() {
        // Set before the launch attempt, so it stays true even if the launch throws and the dialog
        // below is shown.
        SysData.m_bOpenBookViewer = true;
        try {
            Intent intent = new Intent(BookViewerActivity.this, AppActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("mode", "bookViewer");
            // Request code 0 is shared by every launch in this class; onActivityResult ignores
            // requestCode and routes only on the returned extras.
            startActivityForResult(intent, 0);
        } catch (NullPointerException e) {
            // On a NullPointerException during launch, a sad dialog with the no_data text is
            // shown; OK opens MenuActivity with CLEAR_TOP, and this activity is not finished.
            new RoxanneDialog.Builder(this).setMessage(getString(R.string.no_data))
                    .setEmotion(RoxanneDialog.Emotion.SAD)
                    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(BookViewerActivity.this, MenuActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivityForResult(intent, 0);
                        }
                    }).show();
        }
    }
}
