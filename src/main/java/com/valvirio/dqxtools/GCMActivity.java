/*
 * Shows a placeholder text view, initialises Sys, passes the notification's intent extras to
 * GCMUtil.setupNoticeData, and then starts MainActivity and finishes itself.
 */
package com.valvirio.dqxtools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.valvirio.dqxtools_core.ActivityBasea;

import lib.Sys;

import main.GCMUtil;

public class GCMActivity extends Activity {

    static
    {
    	ActivityBasea.a();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// ダミー画面
    	{
			TextView tv = new TextView(this);
			tv.setText("起動");
			setContentView(tv);
    	}
    	
    	// 共通処理
    	Sys.init(this);
    	
    	// 通知データを読む
    	{
            Intent intent = getIntent();
            Bundle bun = intent.getExtras();
            GCMUtil.setupNoticeData(bun);
    	}

    	{
            Intent intent = new Intent().setClass(this, MainActivity.class);
            // These flags clear activities above an existing MainActivity and reuse it rather than
            // stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
            		| Intent.FLAG_ACTIVITY_SINGLE_TOP
            		| Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
    	}
    }
}
