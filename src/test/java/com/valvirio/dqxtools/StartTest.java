/*
 * Checks that starting MainActivity ends on TitleActivity, against a GameServer that setUp starts
 * and tearDown stops around the test.
 */
package com.valvirio.dqxtools;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;

import com.valvirio.dqxtools_core.title.TitleActivity;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	GameServer m_Server;

	@Before
	public void setUp() throws Exception {
		m_Server = GameServer.start(0);
	}

	@After
	public void tearDown() {
		m_Server.stop();
	}

	@Test
	public void launcherReachesTitle() {
		AppHost host = new AppHost(false);
		// The check is on the activity that start returns, so MainActivity must hand over to the
		// title screen while it starts.
		assertTrue(host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)) instanceof TitleActivity);
	}
}
