/*
 * Starts a GameServer on the port from the dqxtools.port system property (0 when it is unset),
 * runs the app from the launcher through a printing AppHost, and stops the server once the app
 * waits.
 */
package com.valvirio.dqxtools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;

import standin.GameServer;

/**
 * The app's start under Robolectric (README: start command): starts the stand-in game server, opens the
 * launcher and prints each screen that opens until one waits for the user.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		GameServer server = GameServer.start(Integer.getInteger("dqxtools.port", 0));
		new AppHost(true).start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		server.stop();
	}
}
