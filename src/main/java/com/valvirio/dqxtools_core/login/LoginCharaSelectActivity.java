/*
 * Prepares a character-selection screen on each resume: it turns off the banner and bonus check
 * and clears the global session ID before the base class resumes, then marks the top menu and
 * rebuilds the view.
 */
package com.valvirio.dqxtools_core.login;

import com.valvirio.dqxtools_core.ActivityBasea;

import main.GlobalData;
import main.SysData;

public class LoginCharaSelectActivity extends LoginCharaSelectActivityBase {

    static {
        ActivityBasea.a();
    }

    @Override
    protected void onResume() {
        m_IsDispBanner = false;
        m_IsBonusCheckEnable = false;
        
        if ( isRebootCheck() == false ) {	// 強制リロード対応によるセッションＩＤ消去
        	GlobalData.inst().m_SessionID = "";
	    }
        
    	super.onResume();
        if ( isRebootCheck() == false ) {
    		m_IsTopMenu = true;
    		// Both branches call createView; the only difference is that a pending auto-login
    		// number is cleared.
    		if( SysData.m_AutoLoginWebPcNo != null ){
    			SysData.m_AutoLoginWebPcNo = null;
    			createView();
    		}else{
    			createView();
    		}
        }
    }

}
