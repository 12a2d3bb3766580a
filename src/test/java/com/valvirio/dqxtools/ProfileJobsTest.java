/*
 * Drives the profile, 3D view, mercenary record, memo, friend, team and tavern screens against a
 * local GameServer, checking both the shown views and the server's JSON world. setUp starts a new
 * server for each test and signs in to the menu. The static helpers take the host and server as
 * arguments. tap and sees report the host's last m_Log entry when a view is missing. chara finds a
 * character by webPcNo, so tests can edit the world before a screen loads it or read back what a
 * request changed.
 */
package com.valvirio.dqxtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.widget.EditText;

import com.valvirio.dqxtools_core.editmemo.EditMemoActivity;
import com.valvirio.dqxtools_core.friend.FriendActivity;
import com.valvirio.dqxtools_core.mercenary.MercenaryActivity;
import com.valvirio.dqxtools_core.mercenary.MercenaryChangeActivity;
import com.valvirio.dqxtools_core.mercenary.MercenaryDetailActivity;
import com.valvirio.dqxtools_core.mercenary.MercenaryResultActivity;
import com.valvirio.dqxtools_core.monster.MonsterDetailActivity;
import com.valvirio.dqxtools_core.profile.ProfileDetailActivity;
import com.valvirio.dqxtools_core.profile.ProfileEditMemoActivity;
import com.valvirio.dqxtools_core.profile.ProfileMercenaryActivity;
import com.valvirio.dqxtools_core.team.TeamQuestActivity;
import com.smile.web3d.lib.SmileViewActivity;

import standin.GameServer;

/** Jobs of the profile, 3D view, mercenary record, memos, friends, team and mercenaries. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
	GameServer m_Server;
	AppHost m_Host = new AppHost(false);

	@Before
	public void setUp() throws Exception {
		m_Server = GameServer.start(0);
		// Every test therefore begins on the menu, already signed in.
		m_Host.toMenu();
	}

	@After
	public void tearDown() {
		m_Server.stop();
	}

	/** taps the row (or button) showing text and closes the help that opens over the next screen */
	static void tap(AppHost host, String text) {
		View v = host.find(text);
		assertNotNull(text + " not on " + host.m_Log.get(host.m_Log.size() - 1), v);
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		// The climb above has no root check, so the text must sit inside something clickable.
		host.click(v);
		host.close();
	}

	static void sees(AppHost host, String text) {
		// Only checks presence; unlike tap it clicks nothing and closes nothing.
		assertNotNull(text + " not on " + host.m_Log.get(host.m_Log.size() - 1), host.find(text));
	}

	/** a character or player of the stand-in's world */
	static JSONObject chara(GameServer s, String webPcNo) throws Exception {
		JSONObject c = GameServer.find(s.m_World.getJSONArray("accounts").getJSONObject(0).getJSONArray("characters"), "webPcNo", webPcNo);
		// Falls back to the other players; the result is null when neither holds the number.
		return c != null ? c : GameServer.find(s.m_World.getJSONArray("players"), "webPcNo", webPcNo);
	}

	@Test
	public void myProfileAndItsDetails() throws Exception {
		tap(m_Host, "プロフィール");
		sees(m_Host, "ID：AB123-456");
		sees(m_Host, "経験値");
		// click returns the activity then on top, so instanceof shows where the tap led.
		assertTrue(m_Host.click("onClickDetail") instanceof ProfileDetailActivity);
		sees(m_Host, "スラお");
		sees(m_Host, "ちいさなメダル");
		sees(m_Host, "カジノコイン");
		// only a worn item's row offers its details
		assertNotNull(AppHost.find((View) m_Host.find("右手　").getParent(), "ImageArrow"));
		assertNull(AppHost.find((View) m_Host.find("左手　").getParent(), "ImageArrow"));
		m_Host.click("onClickJobsOpen");
		sees(m_Host, "12000 P");
		m_Host.click("onClickOrbOpen");
		sees(m_Host, "TableLayoutOrb");
		m_Host.click("onClickTrainingOpen");
		sees(m_Host, "TableLayoutTraining");
		assertTrue(m_Host.click("onClickMonster") instanceof MonsterDetailActivity);
		sees(m_Host, "スライム");
		// Finishing the monster screen and settling returns to the detail screen for the renewal
		// request.
		m_Host.top().finish();
		m_Host.settle();
		String before = chara(m_Server, "1001").getString("imgLastUpdateStr");
		m_Host.click("onClickRenewal");
		sees(m_Host, "画像の更新を受け付けました。\n順番待ち：2D 3件、3D 12件");
		m_Host.click("OK");
		// The dialog reported 12 waiting for 3D, and the world then counts 13.
		assertEquals(13, m_Server.m_World.getJSONObject("imageQueue").getInt("waitCount3D"));
		String after = chara(m_Server, "1001").getString("imgLastUpdateStr");
		// The renewal must change the stamp, and the screen must show the new one.
		assertFalse(before.equals(after));
		sees(m_Host, "更新日時：" + after);
	}

	@Test
	public void characterIn3D() throws Exception {
		tap(m_Host, "プロフィール");
		m_Host.click("onClickDetail");
		m_Host.click("onClick3D");
		assertTrue(m_Host.top() instanceof SmileViewActivity);
		byte[] zip = m_Host.top().getIntent().getByteArrayExtra("zip_binary");
		// The intent must carry the whole served file: its byte length equals the file's length on
		// disk.
		assertEquals(new java.io.File("stubs/server/files/model3d.zip").length(), zip.length);
		// back on the profile (restarted) the 3D button works again
		m_Host.top().finish();
		// settle returns the new top activity, here the restarted profile.
		assertTrue(m_Host.settle().findViewById(R.id.button1).isEnabled());
	}

	@Test
	public void whoHiredMeAndReport() throws Exception {
		tap(m_Host, "プロフィール");
		assertTrue(m_Host.click("onClickMercenary") instanceof ProfileMercenaryActivity);
		sees(m_Host, "ミラ");
		assertTrue(m_Host.click("onClickSelect") instanceof ProfileDetailActivity);
		sees(m_Host, "旅の僧侶");
		m_Host.top().finish();
		m_Host.settle();
		m_Host.click("onClickReport");
		m_Host.click("通報する");
		sees(m_Host, "通報しました。");
		m_Host.click("OK");
		// The report marks the first hire in the character's own mercenary record.
		assertTrue(chara(m_Server, "1001").getJSONObject("mercenary").getJSONArray("nowadays").getJSONObject(0).getBoolean("isReported"));
	}

	@Test
	public void memoToFriendsAndTheirs() throws Exception {
		tap(m_Host, "メモ");
		assertTrue(m_Host.click("onClickEditMemoFriend") instanceof ProfileEditMemoActivity);
		((EditText) m_Host.find("EditTextMemo")).setText("週末は釣り");
		// The memo typed into EditTextMemo is saved on decide and is then shown on the memo screen
		// and stored in the world.
		m_Host.click("onClickDecide");
		m_Host.click("OK");
		assertTrue(m_Host.top() instanceof EditMemoActivity);
		sees(m_Host, "週末は釣り");
		assertEquals("週末は釣り", chara(m_Server, "1001").getString("memoToFriend"));
		assertTrue(m_Host.click("onClickMemoFriend") instanceof FriendActivity);
		// ブレイク, whom the plain friend list shows, is absent from the list opened from the memo
		// screen.
		assertNull(m_Host.find("ブレイク"));
		tap(m_Host, "ミラ");
		assertTrue(m_Host.top() instanceof ProfileDetailActivity);
	}

	@Test
	public void memoIsCutToFortyHalfWidths() throws Exception {
		tap(m_Host, "メモ");
		m_Host.click("onClickEditMemoTeam");
		((EditText) m_Host.find("EditTextMemo")).setText("あいうえおかきくけこさしすせそたちつてとなにぬねの");
		m_Host.click("onClickDecide");
		m_Host.click("OK");
		// 25 full-width characters go in and 20 are kept, 40 half-width units when each counts as
		// two.
		assertEquals("あいうえおかきくけこさしすせそたちつてと", chara(m_Server, "1001").getString("memoToTeam"));
	}

	@Test
	public void friendsAndAFriendsProfile() throws Exception {
		tap(m_Host, "フレンド");
		sees(m_Host, "ブレイク");
		tap(m_Host, "ミラ");
		assertTrue(m_Host.top() instanceof ProfileDetailActivity);
		sees(m_Host, "旅の僧侶");
		JSONObject mira = chara(m_Server, "2001");
		sees(m_Host, "更新日時：" + mira.getString("imgLastUpdateStr"));
		// Concatenating with "" turns the int into the string the screen shows.
		sees(m_Host, "" + mira.getJSONObject("statusParam").getInt("defmagic"));
	}

	@Test
	public void teamMembersAndQuests() throws Exception {
		tap(m_Host, "チーム");
		sees(m_Host, "星のなかま");
		assertTrue(m_Host.click("onClickQuest") instanceof TeamQuestActivity);
		sees(m_Host, "みんなで素材集め");
		m_Host.top().finish();
		m_Host.settle();
		tap(m_Host, "ミラ");
		assertTrue(m_Host.top() instanceof ProfileDetailActivity);
	}

	@Test
	public void teamWhenInNone() throws Exception {
		// Removing teamId before the team screen loads makes the server answer as for a character
		// without a team.
		chara(m_Server, "1001").remove("teamId");
		tap(m_Host, "チーム");
		sees(m_Host, "チームに所属していません。");
	}

	@Test
	public void hireAndFireAMercenary() throws Exception {
		m_Host.click("button2");
		tap(m_Host, "酒場");
		assertTrue(m_Host.top() instanceof MercenaryActivity);
		assertTrue(m_Host.click("onClickSearch") instanceof MercenaryResultActivity);
		tap(m_Host, "ルカ");
		assertTrue(m_Host.top() instanceof MercenaryDetailActivity);
		int gold = chara(m_Server, "1001").getInt("gold");
		m_Host.click("onClickHire");
		// The dialog states the price for one hour, 1,000G, and the fee of 5 gems.
		sees(m_Host, "ルカを1時間、1,000Gで雇いますか？\n手数料：ジェム5個");
		m_Host.click("はい");
		m_Host.click("OK");
		assertTrue(m_Host.top() instanceof MercenaryActivity);
		JSONArray hired = chara(m_Server, "1001").getJSONArray("hiredMercenaries");
		// The new hire takes the first entry, and the gold check only requires that some gold was
		// spent.
		assertEquals("M2002", hired.getJSONObject(0).getString("mercenaryno"));
		assertTrue(chara(m_Server, "1001").getInt("gold") < gold);
		sees(m_Host, "ルカ");
		tap(m_Host, "ルカ");
		m_Host.click("onClickFire");
		m_Host.click("はい");
		m_Host.click("OK");
		assertEquals(0, chara(m_Server, "1001").getJSONArray("hiredMercenaries").length());
	}

	/** a mercenary who left the tavern after the search: the detail says so in place of the profile, and hiring is off */
	@Test
	public void mercenaryGoneAfterTheSearch() throws Exception {
		m_Host.click("button2");
		tap(m_Host, "酒場");
		m_Host.click("onClickSearch");
		// Changed after the search, so the result list still shows ルカ but the detail request
		// fails.
		chara(m_Server, "2002").getJSONObject("mercenary").put("isRegistered", false);
		tap(m_Host, "ルカ");
		sees(m_Host, "サポート仲間の情報を取得できませんでした。");
		assertFalse(m_Host.find("ButtonHire").isEnabled());
	}

	@Test
	public void limitedModeHiresNoOne() throws Exception {
		m_Server.m_World.getJSONArray("accounts").getJSONObject(0).put("isLimitedMode", true);
		// One hire ending 3,600,000 ms, one hour, from now is still live, yet the limited-mode
		// tavern must neither list ルカ nor allow a search.
		chara(m_Server, "1001").put("hiredMercenaries", new JSONArray().put(new JSONObject().put("employeeno", 1).put("mercenaryno", "M2002")
				.put("until", System.currentTimeMillis() + 3600000L)));
		m_Host.click("button2");
		tap(m_Host, "酒場");
		sees(m_Host, m_Host.top().getString(R.string.mercenary115));
		assertFalse(m_Host.find("onClickSearch").isEnabled());
		assertNull(m_Host.find("ルカ"));
	}

	@Test
	public void hireWithoutEnoughGold() throws Exception {
		chara(m_Server, "1001").put("gold", 0);
		m_Host.click("button2");
		tap(m_Host, "酒場");
		m_Host.click("onClickSearch");
		tap(m_Host, "ルカ");
		m_Host.click("onClickHire");
		m_Host.click("はい");
		sees(m_Host, "ゴールドが足りないため、この仲間は雇えません。");
		// The refusal leaves the hire list empty.
		assertEquals(0, chara(m_Server, "1001").getJSONArray("hiredMercenaries").length());
	}

	@Test
	public void changeAMercenaryWhenSlotsAreFull() throws Exception {
		JSONArray hired = new JSONArray();
		String[] nos = { "M1002", "M2001", "M2003" };
		// employeeno 1 to 3 fill every slot, each ending an hour from now, so a fourth hire must
		// go through the change screen.
		for (int i = 0; i < 3; i++) hired.put(new JSONObject().put("employeeno", i + 1).put("mercenaryno", nos[i]).put("until", System.currentTimeMillis() + 3600000L));
		chara(m_Server, "1001").put("hiredMercenaries", hired);
		m_Host.click("button2");
		tap(m_Host, "酒場");
		m_Host.click("onClickSearch");
		tap(m_Host, "ルカ");
		m_Host.click("onClickHire");
		m_Host.click("はい");
		assertTrue(m_Host.top() instanceof MercenaryChangeActivity);
		// Chooses the hire to replace; the assertion below expects slot 3, filled with M2003
		// above, to be the one changed.
		tap(m_Host, "ソラ");
		m_Host.click("はい");
		m_Host.click("はい");
		m_Host.click("OK");
		// The slot is found by its integer employeeno, and it must now hold ルカ's M2002.
		JSONObject slot3 = GameServer.find(chara(m_Server, "1001").getJSONArray("hiredMercenaries"), "employeeno", 3);
		assertEquals("M2002", slot3.getString("mercenaryno"));
	}
}
