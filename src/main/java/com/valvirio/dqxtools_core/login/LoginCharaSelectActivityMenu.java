/*
 * Character-selection variant that turns off the bonus check before the base resume, then rebuilds
 * the view unless isRebootCheck() returns true.
 */
package com.valvirio.dqxtools_core.login;

import com.valvirio.dqxtools_core.ActivityBasea;

public class LoginCharaSelectActivityMenu extends LoginCharaSelectActivityBase {

	static {
		ActivityBasea.a();
	}

	@Override
	protected void onResume() {
		m_IsBonusCheckEnable = false;
    	super.onResume();
        if ( isRebootCheck() == false ) {
            createView();
        }
	}

}
