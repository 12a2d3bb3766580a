/*
 * Entry activity that closes at once when its task is only brought to the front; otherwise it
 * calls setData, starts the core MainActivity in a new task with this class's name in the "class"
 * extra, and finishes.
 */
package com.valvirio.dqxtools;

import android.content.Intent;
import android.os.Bundle;

import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;

public class MainActivity extends ActivityBase {

    static
    {
    	ActivityBasea.a();
    }
    /**
     * 起動
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// 前面に戻された場合は終了
        int flag = getIntent().getFlags();
        // When the launcher brings an existing task forward, this check keeps the core activity
        // from starting a second time.
        if ((flag & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)
        {
        	finish();
        	return;
        }
        
        setData();

        // コア側のMainActivityを起動する
        {
            Intent intent = new Intent(this, com.valvirio.dqxtools_core.MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The "class" extra tells the core activity which launcher class started it.
            intent.putExtra("class", MainActivity.class.getName());
        	startActivityForResult(intent, 0);
            finish();
        }
    }

    /**
     * 終了呼び出し
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	// Any request or result code closes this activity.
    	finish();
    }

	/**
	 * データセット
	 */
    public void setData() {
    	// なにもしない
    }
}
