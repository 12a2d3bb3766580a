/*
 * Receives GCM callbacks. Both error callbacks log and report through one shared Requester with
 * the "PSH" tag and code 0. A message's "body" text goes to GCMUtil.setNotification with an intent
 * for GCMActivity, and a new registration id is stored in GlobalData.
 */
package com.valvirio.dqxtools;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.valvirio.dqxtools_core.ActivityBasea;

import lib.Sys;

import main.Def;
import main.GCMUtil;
import main.GlobalData;

public class GCMIntentService extends GCMBaseIntentService{

    /**
     * One requester per service instance serves both error callbacks.
     */
    private GCMUtil.Requester m_Requester = new GCMUtil.Requester();
    static
    {
    	ActivityBasea.a();
    }

    public GCMIntentService() {
        // The base class takes the sender id that registration and message delivery use.
        super(Def.getGcmSenderId());
    }

    @Override
    public void onError(Context context, String errorId) {
    	// コンソール出力
    	Sys.LogWarning("GCM.err:", "onError: " + errorId);

    	// エラー送信
    	m_Requester.sendError(this, "PSH", 0, "onError:" + errorId);

    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        // メッセージオブジェクト受け取る
        String msg = intent.getStringExtra("body");

    	// コンソール出力
		Sys.LogWarning("message:", msg);

		// 共通処理
		Intent activity = new Intent(this, GCMActivity.class);
		// The received intent goes along with the GCMActivity intent, so its extras are available
		// to GCMUtil when building the notification.
		GCMUtil.setNotification(this, msg, intent, activity);
    }

    @Override
    public boolean onRecoverableError(Context context, String errorId) {
    	// コンソール出力
    	Sys.LogWarning("GCM.err:", "onRecoverableError: " + errorId);

    	// エラー送信
    	m_Requester.sendError(this, "PSH", 0, "onRecoverableError:" + errorId);

        // Whether to retry is left to the base class.
        return super.onRecoverableError(context, errorId);
    }

    @Override
    public void onRegistered(Context context, String registrationId) {
    	// コンソール出力
    	Sys.LogWarning("registration id:", registrationId);

    	// ID保存
    	GlobalData.m_registrationId = registrationId;
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        // noop
    }
}
