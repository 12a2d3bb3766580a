/*
 * Checks the core request, storage, preference and server-selection rules on their own, outside
 * any game flow. Each test gets a freshly started GameServer in setUp and stops it in tearDown, so
 * edits a test makes to m_World never reach another test. The request test drives a real
 * MainActivity through m_Host and must call settle() before the callbacks' codes can be read,
 * while the Sys tests need Sys.init on a live activity before any save or load.
 */
package com.valvirio.dqxtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;

import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.dialog.ErrorDialog;

import lib.Sys;
import main.ApiRequest;
import main.Data;
import main.Def;
import main.SysData;
import standin.GameServer;

/** The rules of package main and lib.Sys that every job rests on. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {
	/**
	 * Started anew before each test; its m_World JSON is the state that requests answer from.
	 */
	GameServer m_Server;
	/**
	 * JUnit builds a new CoreTest for every test method, so each test also gets its own host.
	 */
	AppHost m_Host = new AppHost(false);

	@Before
	public void setUp() throws Exception {
		m_Server = GameServer.start(0);
	}

	@After
	public void tearDown() {
		m_Server.stop();
	}

	/** a result code (or an error status's HTTP code) reaches the caller; the standard error dialog shows only when the caller asks for it */
	@Test
	public void apiRequestResultAndErrorDialog() {
		ActivityBase screen = (ActivityBase) m_Host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		ApiRequest api = new ApiRequest(screen);
		// -1 marks a callback that never ran, so a missing answer fails the equals checks instead
		// of passing as 0.
		final int[] codes = { -1, -1 };
		// Returning true asks for the standard error dialog, but a result of 0 is no error, so
		// none appears.
		api.getHttps("/system/version/", false, (code, json) -> { codes[0] = code; return true; });
		// Returning false keeps the dialog away even though this route answers with the error code
		// 100404.
		api.getHttps("/mail/nothing/", false, (code, json) -> { codes[1] = code; return false; });
		// Lets the pending requests and their callbacks complete before the codes are checked.
		m_Host.settle();
		assertEquals(0, codes[0]);
		assertEquals(100404, codes[1]);
		assertFalse(ShadowDialog.getLatestDialog() instanceof ErrorDialog);

		api.getHttps("/profile/", false, (code, json) -> { codes[0] = code; return true; });
		m_Host.settle();
		assertEquals(100401, codes[0]);
		// This is the same error path as above, but the callback returns true, so this time the
		// ErrorDialog is shown.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ErrorDialog);

		// an error status without a body keeps its HTTP code
		m_Server.m_World.remove("news");
		// With the news entry removed from m_World, this route fails without a body, and the
		// expected 100500 still carries the 500 status.
		api.getHttps("/news/list/0/", false, (code, json) -> { codes[1] = code; return false; });
		m_Host.settle();
		assertEquals(100500, codes[1]);
	}

	/** a storage parses a full answer, and a partial one falls back to an own storage with no flags */
	@Test
	public void storageDataParsesFullAndPartialAnswers() throws Exception {
		Data.StorageData full = new Data.StorageData();
		full.setData(new JSONObject("{\"type\":3,\"storageId\":99,\"storageIndex\":0,\"storageName\":\"郵便局\",\"webPcNo\":\"1002\","
				+ "\"storageMaxSize\":40,\"storageUse\":3,\"bagTypeNoFlag\":6,\"canShare\":true}"));
		// With bagTypeNoFlag 6, index 2 may be set and index 0 may not.
		assertEquals("1002", full.m_WebPcNo);
		assertTrue(full.isCanSet(2));
		assertFalse(full.isCanSet(0));
		assertFalse(full.isUseSendGoods());

		Data.StorageData partial = new Data.StorageData();
		partial.setData(new JSONObject("{\"storageId\":1,\"storageIndex\":2}"));
		// With no type, name or flags in the answer, the defaults turn send-goods use on and allow
		// no index.
		assertTrue(partial.isUseSendGoods());
		assertFalse(partial.isCanSet(0));
		// Both answers parse without error, yet isEqual still tells the two storages apart.
		assertFalse(partial.isEqual(full));
	}

	/** typed private preferences come back as saved, a saved storage too, and a missing one is the post office */
	@Test
	public void sysPreferencesRoundTrip() {
		Sys.init(Robolectric.buildActivity(ActivityBase.class).setup().get());
		Sys.saveDataPrv("s", "text");
		Sys.saveDataPrv("b", true);
		Sys.saveDataPrv("i", 7);
		// 1L << 40 does not fit in an int, so this checks that the long variant keeps the high
		// bits.
		Sys.saveLongDataPrv("l", 1L << 40);
		assertEquals("text", Sys.loadDataPrv("s", ""));
		assertTrue(Sys.loadDataPrv("b", false));
		assertEquals(7, Sys.loadDataPrv("i", 0));
		assertEquals(1L << 40, Sys.loadLongDataPrv("l", 0));

		// Nothing is saved under RECEIVE_POST yet in this test's preferences, so the load falls
		// back to the post office.
		assertTrue(Sys.loadStorageDataPrv(Def.SaveStorageType.RECEIVE_POST).isPostOffice());
		Data.StorageData bag = new Data.StorageData();
		bag.m_Type = 1;
		bag.m_StorageId = 1;
		bag.m_StorageIndex = 2;
		Sys.saveStorageDataPrv(bag, Def.SaveStorageType.RECEIVE_POST);
		assertTrue(bag.isEqual(Sys.loadStorageDataPrv(Def.SaveStorageType.RECEIVE_POST)));
	}

	/** the server table comes from the one setting, and a release build always takes server 0 */
	@Test
	public void serverSelection() {
		Sys.init(Robolectric.buildActivity(ActivityBase.class).setup().get());
		// Asks for server 5 in the stored setting that loadParam reads.
		Sys.saveDataPrv("m_ServerNo", 5);
		SysData.loadParam();
		// Without the developer setting the stored 5 is ignored and server 0 is taken.
		assertEquals(0, SysData.m_ServerNo);
		// Server 0's addresses are built from the running GameServer's url() with /capi and
		// /capi/login/ appended.
		assertEquals(m_Server.url() + "/capi", SysData.m_https);
		assertEquals(m_Server.url() + "/capi/login/", SysData.m_login);
	}
}
