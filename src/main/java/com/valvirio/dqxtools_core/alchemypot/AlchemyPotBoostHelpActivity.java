/*
 * Shows the alchemy pot help layout with the slide menu and back navigation enabled, and opens the
 * tutorial.
 */
package com.valvirio.dqxtools_core.alchemypot;

import android.os.Bundle;

import com.valvirio.dqxtools.R;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.ActivityBasea;

public class AlchemyPotBoostHelpActivity  extends ActivityBase {
	static {
		ActivityBasea.a();
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);

		// When RebootCheck returns true, setup stops here and no menus or layout are set.
		if( RebootCheck() == true ) return;

		setSlideMenuEnabled(true);
		setBackEnabled(true);
		openTutorial();

		setContentView(R.layout.activity_alchemy_pot_help);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		if( isRebootCheck() ) return;
	}
}
