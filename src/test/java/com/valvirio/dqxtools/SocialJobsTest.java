/*
 * Each test starts a GameServer, brings the app to the menu, then taps through one social screen
 * and checks both what the screen shows and what the server's world JSON holds afterwards. The
 * test plays the other player's part by editing that world directly (a request under a friend
 * code, a nearby player's position) and then settles the host until the app's polling shows the
 * change. The helpers tap, sees and chara come from ProfileJobsTest. Intents meant for the browser
 * are read from m_Host.m_Outside instead of being followed, except in the retweet test, which
 * fetches the page and feeds its return link back to the app.
 */
package com.valvirio.dqxtools;

import static com.valvirio.dqxtools.ProfileJobsTest.chara;
import static com.valvirio.dqxtools.ProfileJobsTest.sees;
import static com.valvirio.dqxtools.ProfileJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.valvirio.dqxtools_core.friendrequest.FriendRequestCodeOutputActivity;
import com.valvirio.dqxtools_core.livecamera.LiveCameraActivity;
import com.valvirio.dqxtools_core.livecamera.LiveCameraDetailActivity;
import com.valvirio.dqxtools_core.photo.PhotoDetailActivity;
import com.valvirio.dqxtools_core.photo.PhotoDetailBrowseActivity;
import com.valvirio.dqxtools_core.twitter.TwitterOAuthActivity;

import standin.GameServer;

/** Jobs of the live camera, album, portal, friend requests and SNS news. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {
	GameServer m_Server;
	AppHost m_Host = new AppHost(false);

	@Before
	public void setUp() throws Exception {
		m_Server = GameServer.start(0);
		// Runs before every test, so each test starts on the menu screen.
		m_Host.toMenu();
	}

	@After
	public void tearDown() {
		m_Server.stop();
	}

	/** follows the app until text shows (a screen that polls the server) */
	void waitFor(String text) {
		// Settles the host at most 40 times; if the text still has not appeared, the following
		// sees check decides the outcome.
		for (int i = 0; i < 40 && m_Host.find(text) == null; i++) m_Host.settle();
		sees(m_Host, text);
	}

	/** another player, near and not yet a friend, who already asked the character to be friends */
	JSONObject nearbyPlayer(String field) throws Exception {
		// Character 2002 gets a list under the given field holding "1001", the test's own
		// character, so it shows up as having already asked; the caller can add more fields to the
		// returned object, such as gps.
		JSONObject luka = chara(m_Server, "2002");
		luka.put(field, new JSONArray().put("1001"));
		return luka;
	}

	/** the live camera shows the zone and world the server names, and its picture opens the detail */
	@Test
	public void liveCamera() throws Exception {
		tap(m_Host, "ライブカメラ");
		sees(m_Host, "港町");
		sees(m_Host, "サーバー1");
		// a tap while the picture still loads does nothing and leaves later taps working
		tap(m_Host, "urlImageView1");
		assertTrue(m_Host.top() instanceof LiveCameraActivity);
		m_Host.draw();
		tap(m_Host, "urlImageView1");
		assertTrue(m_Host.top() instanceof LiveCameraDetailActivity);
		sees(m_Host, "港町（サーバー1）");
	}

	@Test
	public void albumEnlargeAndSave() throws Exception {
		// the device's SD card
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers the storage directory with 1000 blocks, 500 of them free and 500 available, so
		// the save finds a mounted card with space on it.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
		tap(m_Host, "アルバム");
		m_Host.draw();
		assertTrue(m_Host.click("onClickSelect") instanceof PhotoDetailActivity);
		sees(m_Host, "はじめての冒険");
		m_Host.draw();
		assertTrue(m_Host.click("onClickImage") instanceof PhotoDetailBrowseActivity);
		m_Host.top().finish();
		m_Host.settle();
		assertTrue(m_Host.find("保存する") != null);
		m_Host.click("onClickSave");
		File dir = new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getString(R.string.app_name));
		// Exactly one file should be in the folder named after the app.
		assertEquals(1, dir.listFiles().length);
		sees(m_Host, "写真を保存しました。\n" + dir + File.separator);
	}

	@Test
	public void portalOpensInTheBrowser() throws Exception {
		tap(m_Host, "冒険者の広場");
		Intent browser = m_Host.m_Outside.get(0);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(m_Server.url() + "/hiroba/1001/", browser.getDataString());
	}

	@Test
	public void friendRequestToMyCode() throws Exception {
		tap(m_Host, "フレンド申請");
		m_Host.click("onClickCodeOutput");
		assertTrue(m_Host.top() instanceof FriendRequestCodeOutputActivity);
		String code = ((TextView) m_Host.find("TextViewCode")).getText().toString();
		// The code the screen shows must be exactly seven characters long.
		assertEquals(7, code.length());
		// ルカ enters the code on their device
		m_Server.m_World.getJSONObject("matching").getJSONObject("codes").getJSONObject(code).getJSONArray("requests").put("2002");
		waitFor("ルカ");
		m_Host.click("onClickSelect");
		m_Host.click("フレンドになる");
		sees(m_Host, "ルカさんとフレンドになりました。");
		assertTrue(friendsOf("1001").toString().contains("2002"));
		// the screen goes on listing those who enter the code later
		m_Host.click("OK");
		// A second entry after the first friendship shows that the screen keeps polling.
		m_Server.m_World.getJSONObject("matching").getJSONObject("codes").getJSONObject(code).getJSONArray("requests").put("2003");
		waitFor("ソラ");
		m_Host.top().onBackPressed();
		m_Host.settle();
	}

	JSONArray friendsOf(String webPcNo) throws Exception {
		return chara(m_Server, webPcNo).getJSONArray("friends");
	}

	@Test
	public void friendRequestByCode() throws Exception {
		// Code 7654321 belongs to 2002 and expires 600000 ms (ten minutes) from now.
		m_Server.m_World.getJSONObject("matching").getJSONObject("codes").put("7654321",
				new JSONObject().put("webPcNo", "2002").put("expires", System.currentTimeMillis() + 600000).put("requests", new JSONArray()));
		tap(m_Host, "フレンド申請");
		m_Host.click("onClickCodeInput");
		// Eight keys are pressed, but the check then looks for the seven-digit code, so the last
		// "0" must not extend it.
		for (char c : "76543210".toCharArray()) m_Host.click("button" + c);
		sees(m_Host, "7654321");
		m_Host.click("onClickDecide");
		m_Host.click("フレンドになる");
		JSONArray requests = m_Server.m_World.getJSONObject("matching").getJSONObject("codes").getJSONObject("7654321").getJSONArray("requests");
		// The request reaches the server asynchronously, so the host is settled until the list
		// fills, at most 40 times.
		for (int i = 0; i < 40 && requests.length() == 0; i++) m_Host.settle();
		assertEquals("1001", requests.getString(0));
	}

	@Test
	public void friendCodeOfAFriend() throws Exception {
		// The code belongs to 2001, whom the world already lists as a friend, so no request is
		// expected.
		m_Server.m_World.getJSONObject("matching").getJSONObject("codes").put("1234567",
				new JSONObject().put("webPcNo", "2001").put("expires", System.currentTimeMillis() + 600000).put("requests", new JSONArray()));
		tap(m_Host, "フレンド申請");
		m_Host.click("onClickCodeInput");
		for (char c : "1234567".toCharArray()) m_Host.click("button" + c);
		m_Host.click("onClickDecide");
		sees(m_Host, "ミラさんはすでにフレンドです。");
	}

	@Test
	public void friendRequestNearby() throws Exception {
		// Location permissions and an enabled GPS provider are needed before the search can
		// receive a fix.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The stored position is 0.0004° north and 0.0003° west of the device's fix below, roughly
		// 50 m apart, and is stamped with the current time.
		nearbyPlayer("gpsRequests").put("gps", new JSONObject().put("latitude", 35.6581).put("longitude", 139.7017).put("time", System.currentTimeMillis()));
		tap(m_Host, "フレンド申請");
		m_Host.click("onClickSearchGPS");
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(35.6585);
		here.setLongitude(139.7020);
		here.setAccuracy(10);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(here);
		waitFor("ルカ");
		m_Host.click("onClickSelect");
		m_Host.click("フレンドになる");
		waitFor("ルカさんとフレンドになりました。");
		assertTrue(friendsOf("1001").toString().contains("2002"));
	}

	@Test
	public void shareOnFacebookForGems() throws Exception {
		JSONObject account = m_Server.m_World.getJSONArray("accounts").getJSONObject(0);
		// The free-gem count before sharing; the share should add exactly 5.
		int gems = account.getInt("coinFree");
		tap(m_Host, "公式ニュース");
		// the tutorial's two pages
		m_Host.click("OK");
		m_Host.click("OK");
		m_Host.click("onClickFacebookTimeLine");
		sees(m_Host, "冬のイベント");
		sees(m_Host, "すべての記事");
		sees(m_Host, "ジェムがもらえる記事を見る");
		// The trailing spaces are part of the text as the screen shows it.
		sees(m_Host, "5ジェムもらえます    ");
		m_Host.click("onClickFacebook");
		m_Host.click("シェアする");
		// the Facebook sign-in screen shows over the app and closes
		m_Host.m_Stack.get(m_Host.m_Stack.size() - 1).pause().resume();
		m_Host.settle();
		assertEquals(gems + 5, account.getInt("coinFree"));
		// The total in the message is the paid coins plus the old free gems plus the 5 just
		// gained.
		sees(m_Host, "シェアしました。\n5ジェムを獲得しました。（所持ジェム：" + (account.getInt("coin") + gems + 5) + "）");
	}

	@Test
	public void retweetForGems() throws Exception {
		JSONObject account = m_Server.m_World.getJSONArray("accounts").getJSONObject(0);
		int gems = account.getInt("coinFree");
		tap(m_Host, "公式ニュース");
		// the tutorial's two pages
		m_Host.click("OK");
		m_Host.click("OK");
		m_Host.click("onClickTwitterTimeLine");
		sees(m_Host, "冬のイベントが始まりました。");
		m_Host.click("onClickTwitter");
		m_Host.click("ツイートする");
		// the browser: the sign-in page's link leads back to the app
		String page = AppHost.fetch(m_Host.m_Outside.get(0).getDataString(), null);
		Matcher back = Pattern.compile("href=\"([^\"]*)\"").matcher(page);
		assertTrue(back.find());
		// CLEAR_TOP and SINGLE_TOP deliver the link to TwitterOAuthActivity the way a browser
		// returning to the app would.
		m_Host.start(new Intent(Intent.ACTION_VIEW, Uri.parse(back.group(1))).setClass(RuntimeEnvironment.getApplication(), TwitterOAuthActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
		// A retweet is worth 3 free gems.
		assertEquals(gems + 3, account.getInt("coinFree"));
		sees(m_Host, "ツイートしました。\n3ジェムを獲得しました。（所持ジェム：" + (account.getInt("coin") + gems + 3) + "）");
	}
}
