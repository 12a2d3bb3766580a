/*
 * Runs the lottery screens end to end: single, ten, special and special-ten draws, the 3D prize
 * view, the ten-draw concierge, the public lottery, and the cases of a gem shortage, a full bag
 * and a date outside the sales period. Robolectric neither plays the draw's movie nor runs its GL
 * thread, so playAnimation and drawBoard do the host's part. They fire the VideoView listeners,
 * swipe TouchView and call the board's renderer until the board takes a click. Tests fix the
 * outcome first by editing m_World, through forceRank or by weighting a single rank, and then
 * check stacks in one storage through count.
 */
package com.valvirio.dqxtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import org.json.JSONArray;
import org.json.JSONObject;

import com.smile.web3d.lib.SmileViewActivity;
import com.valvirio.dqxtools_core.dialog.ErrorDialog;
import com.valvirio.dqxtools_core.dialog.GetSpLotteryDialog;
import com.valvirio.dqxtools_core.lottery.normal.LotteryActivity;
import com.valvirio.dqxtools_core.lottery.normal.LotteryGetPrizeActivity;
import com.valvirio.dqxtools_core.lottery.normal.LotterySendFriendActivity;
import com.valvirio.dqxtools_core.lottery.normal10.Lottery10ConciergeActivity;
import com.valvirio.dqxtools_core.lottery.normal10.Lottery10GetPrizeResultActivity;
import com.valvirio.dqxtools_core.lottery.normal10.Lottery10PrizeListActivity;
import com.valvirio.dqxtools_core.lottery.special.SpLotteryActivity;
import com.valvirio.dqxtools_core.lottery.special.SpLotteryGetPrizeActivity;
import com.valvirio.dqxtools_core.lottery.special10.SpLottery10Activity;
import com.valvirio.dqxtools_core.menu.MenuActivity;
import com.valvirio.dqxtools_core.publiclottery.PublicLotteryMyTicketActivity;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class LotteryJobsTest {
	GameServer m_Server;
	AppHost m_Host = new AppHost(false);

	@Before
	public void setUp() throws Exception {
		m_Server = GameServer.start(0);
	}

	@After
	public void tearDown() {
		m_Server.stop();
	}

	/** opens a menu entry of the given tab (the row around the entry's text takes the click) */
	void menu(int tab, String name) throws Exception {
		// Always starts from the menu; tab 1 switches to button2, and any other value stays on the
		// first tab.
		m_Host.toMenu();
		if (tab == 1) m_Host.click("button2");
		tap(name);
		m_Host.close();
	}

	/** taps the row (the nearest clickable view) around the shown text */
	void tap(String text) {
		View v = m_Host.find(text);
		// The error names the last entry of the host's log, to show where the text was looked for.
		if (v == null) throw new AssertionError("no " + text + " on " + m_Host.m_Log.get(m_Host.m_Log.size() - 1));
		while (!v.isClickable()) v = (View) v.getParent();
		m_Host.click(v);
	}

	/**
	 * Depth-first search that visits children in order and includes the root, returning the first
	 * view of class c or null if there is none.
	 */
	static <T extends View> T child(View v, Class<T> c) {
		if (c.isInstance(v)) return c.cast(v);
		if (!(v instanceof ViewGroup)) return null;
		for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			T found = child(((ViewGroup) v).getChildAt(i), c);
			if (found != null) return found;
		}
		return null;
	}

	/**
	 * The host's part of the draw animation, which Robolectric does not run: the movie gets prepared, the user swipes
	 * down the board, the movie ends, and the GL thread draws the board's frames until its scenes end.
	 */
	void playAnimation() throws Exception {
		View root = m_Host.top().getWindow().getDecorView();
		VideoView video = child(root, VideoView.class);
		MediaPlayer mp = new MediaPlayer();
		// A screen without a movie has no VideoView, and then only the swipe and the board run.
		if (video != null) shadowOf(video).getOnPreparedListener().onPrepared(mp);
		View touch = m_Host.find("TouchView");
		long t = SystemClock.uptimeMillis();
		// A down at y 0 and a move to y 2000 on the same x make the swipe down the board.
		touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		touch.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 2000, 0));
		m_Host.settle();
		if (video != null) shadowOf(video).getOnCompletionListener().onCompletion(mp);
		m_Host.settle();
		drawBoard();
	}

	/** the GL thread draws the shown board's frames until its scenes end, then the user taps it */
	void drawBoard() throws Exception {
		View root = m_Host.top().getWindow().getDecorView(), touch = m_Host.find("TouchView");
		GLSurfaceView gl = child(root, GLSurfaceView.class);
		// The renderer is private in GLSurfaceView, so it is read by reflection from mRenderer.
		Field f = GLSurfaceView.class.getDeclaredField("mRenderer");
		f.setAccessible(true);
		GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) f.get(gl);
		// A proxy whose every method returns null lets the renderer run its logic without a GL
		// context.
		GL10 gl10 = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (p, m, a) -> null);
		renderer.onSurfaceCreated(gl10, null);
		renderer.onSurfaceChanged(gl10, 512, 512);
		// Draws a frame every 30 ms, settling in between, until the board sets a click listener on
		// TouchView or 15 seconds pass; the click below happens either way.
		for (long end = System.currentTimeMillis() + 15000; !touch.hasOnClickListeners() && System.currentTimeMillis() < end; ) {
			renderer.onDrawFrame(gl10);
			Thread.sleep(30);
			m_Host.settle();
		}
		m_Host.click(touch);
	}

	JSONObject chara() throws Exception {
		return m_Server.m_World.getJSONArray("accounts").getJSONObject(0).getJSONArray("characters").getJSONObject(0);
	}

	/** the stack count of an item kind in one of the character's storages */
	int count(int storage, String hash) throws Exception {
		// Counts only one storage; in these tests index 0 is the bag (どうぐぶくろ) and index 2 is 倉庫1.
		JSONArray items = chara().getJSONArray("storages").getJSONObject(storage).getJSONArray("items");
		int n = 0;
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).getString("webItemNoHash").equals(hash)) n += items.getJSONObject(i).getInt("itemStackCount");
		}
		return n;
	}

	/** continent, receipt storage and ticket storage chosen on a lottery screen, as the user picks them */
	void choose(String continent) {
		// null skips the continent, as the special draws have none to choose.
		if (continent != null) {
			m_Host.click("onClickSelectMainland");
			tap(continent);
		}
		// The receipt storage is picked on its own screen and confirmed with onClickDecide, while
		// the ticket storage is picked directly.
		m_Host.click("ReceiptStorageView");
		m_Host.close();
		tap("どうぐぶくろ");
		m_Host.click("onClickDecide");
		m_Host.click("onClickSelectTicketStorage");
		tap("どうぐぶくろ");
	}

	/** a single draw with the free draw; the animation runs to its end and the chosen prize lands in the bag */
	@Test
	public void singleDraw() throws Exception {
		// Fixes the rank of this test's draw, under key 1, at 7 so the prize is known in advance.
		chara().getJSONObject("fukubiki").put("forceRank", new JSONObject().put("1", 7));
		menu(1, "福引");
		choose("レンダーシア");
		assertEquals("どうぐぶくろ", ((TextView) m_Host.find("TextViewReceiptStorageName")).getText().toString());
		m_Host.click("onClickDecide");
		m_Host.click("引く");
		playAnimation();
		assertTrue(m_Host.top() instanceof LotteryGetPrizeActivity);
		tap("せいすい 3個");
		m_Host.click("OK");
		// After the prize is picked and confirmed, it shows together with its receipt storage.
		assertTrue(m_Host.find("せいすい 3個\n受け取り先：どうぐぶくろ") != null);
		m_Host.click("ButtonOk");
		assertTrue(m_Host.top() instanceof LotteryActivity);
		assertEquals(3, count(0, "h_seisui"));
		assertEquals(1, count(0, "h_fukubikiken"));
		// One fukubikiken stays in the bag, and that matches the count the screen shows.
		assertEquals("1", ((TextView) m_Host.find("TextViewTicketCount")).getText().toString());
		assertEquals(View.VISIBLE, m_Host.find("ButtonDecide").getVisibility());
	}

	/** the top prize gives a special ticket into the ticket's bag and shares the luck with the friends, who are listed */
	@Test
	public void singleDrawSpecialTicketAndHappyShare() throws Exception {
		// Rank 1 is the top prize, which brings the special ticket and the luck-sharing screen.
		chara().getJSONObject("fukubiki").put("forceRank", new JSONObject().put("1", 1));
		menu(1, "福引");
		choose("レンダーシア");
		m_Host.click("onClickDecide");
		m_Host.click("引く");
		playAnimation();
		drawBoard();	// the special ticket's scenes
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof GetSpLotteryDialog);
		// The expected message is built from the same resource, with the prize, the storages and a
		// count of 1.
		assertEquals(m_Host.top().getString(R.string.lottery134, "どうのつるぎ", "どうぐぶくろ", 1, "どうぐぶくろ"),
				((TextView) d.findViewById(R.id.TextViewMessage)).getText().toString());
		m_Host.click("ButtonOk");
		m_Host.click("OK");
		m_Host.click("OK");
		assertTrue(m_Host.top() instanceof LotterySendFriendActivity);
		assertTrue(m_Host.find("ブレイク") != null && m_Host.find("ミラ") != null);
		m_Host.click("onClickOk");
		assertTrue(m_Host.top() instanceof LotteryActivity);
		// The bag held 3 special tickets, and the top prize adds 1.
		assertEquals(3 + 1, count(0, "h_spfukubikiken"));
		assertEquals(1, count(0, "h_sword"));
	}

	/** a prize's photo offers its 3D model, which the 3D viewer shows */
	@Test
	public void prizeIn3D() throws Exception {
		menu(1, "10連福引");
		m_Host.click("onClickSelectMainland");
		tap("レンダーシア");
		m_Host.click("ImageViewCamera");
		m_Host.click("Button3d");
		assertTrue(m_Host.top() instanceof SmileViewActivity);
		// The zip handed to the 3D viewer must have the same length in bytes as the server's model
		// file.
		assertEquals(new File("stubs/server/files/model3d.zip").length(), m_Host.top().getIntent().getByteArrayExtra("zip_binary").length);
	}

	/** ten draws with a default prize set; what the full bag cannot take waits at the concierge, who sends a kept prize on */
	@Test
	public void tenDrawsAndConcierge() throws Exception {
		JSONObject bag = chara().getJSONArray("storages").getJSONObject(0);
		// Raises the stack of bag item 2 to 12 so the bag can pay for ten draws.
		bag.getJSONArray("items").getJSONObject(2).put("itemStackCount", 12);
		JSONArray ranks = m_Server.m_World.getJSONArray("fukubikiShops").getJSONObject(0).getJSONArray("ranks");
		// Only rank 7 keeps a weight of 1, so all ten draws land on rank 7.
		for (int i = 0; i < ranks.length(); i++) ranks.getJSONObject(i).put("weight", ranks.getJSONObject(i).getInt("rank") == 7 ? 1 : 0);
		menu(1, "10連福引");
		choose("レンダーシア");
		// The default setting applies せいすい 3個 from the 素材セット to every draw, and back returns with
		// it set.
		m_Host.click("onClickDefaultSetting");
		tap("素材セット");
		tap("せいすい 3個");
		m_Host.top().onBackPressed();
		m_Host.settle();
		m_Host.click("onClickDecide");
		m_Host.click("引く");
		playAnimation();
		// meanwhile the bag fills up in the game
		bag.put("storageMaxSize", 7);
		m_Host.click("ButtonOk");
		assertTrue(m_Host.top() instanceof Lottery10PrizeListActivity);
		// the first draw's prize changed from the default
		tap("せいすい 3個");
		// Switches the first draw's prize to どうのこうせき 5個, away from the default.
		tap("どうのこうせき 5個");
		m_Host.click("onClickDecide");
		m_Host.click("ButtonOk");
		// With the bag full, prizes are kept at the concierge.
		assertTrue(m_Host.find("おあずけの景品はコンシェルジュで受け取れます。") != null);
		m_Host.click("OK");
		assertTrue(m_Host.top() instanceof Lottery10GetPrizeResultActivity);
		m_Host.click("onClickOk");
		assertTrue(m_Host.top() instanceof Lottery10ConciergeActivity);
		// All ten prizes wait at the concierge.
		assertEquals(10, chara().getJSONObject("fukubiki").getJSONArray("concierge").length());
		// all but the first kept prize (the changed one) go to the storehouse
		m_Host.click("FrameLayoutCheck");
		m_Host.click("onClickSelectStorage");
		m_Host.close();
		tap("倉庫1");
		m_Host.click("onClickDecide");
		assertEquals("倉庫1で受け取る", ((TextView) m_Host.find("ButtonDecide")).getText().toString());
		m_Host.click("onClickDecide");
		StringBuilder sent = new StringBuilder();
		AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), sent);
		assertTrue(sent.toString(), sent.toString().contains("を倉庫1で受け取りました。"));
		// Nine せいすい 3個 reach storage 2, 27 in all, and only the changed どうのこうせき is still kept.
		assertEquals(9 * 3, count(2, "h_seisui"));
		assertEquals("h_kouseki", chara().getJSONObject("fukubiki").getJSONArray("concierge").getJSONObject(0).getString("webItemNoHash"));
		assertEquals(1, chara().getJSONObject("fukubiki").getJSONArray("concierge").length());
	}

	/** a gem shortage leaves each draw's buttons working: after the shop's offer is put aside the draw is asked again */
	@Test
	public void drawsStayOpenAfterGemShortage() throws Exception {
		// Free draws at 0 and enough tickets of both kinds, so gems are the only thing lacking.
		chara().getJSONObject("fukubiki").put("freeCount", 0);
		JSONArray bag = chara().getJSONArray("storages").getJSONObject(0).getJSONArray("items");
		bag.getJSONObject(2).put("itemStackCount", 12);
		bag.getJSONObject(4).put("itemStackCount", 12);
		m_Host.toMenu();
		for (String draw : new String[] { "福引", "10連福引", "スペシャル福引", "スペシャル福引10連" }) {
			// Backs out to the menu before each draw and stops as soon as MenuActivity is on top.
			while (!(m_Host.top() instanceof MenuActivity)) {
				m_Host.top().onBackPressed();
				m_Host.settle();
			}
			m_Host.click("button2");
			tap(draw);
			m_Host.close();
			choose(draw.startsWith("スペシャル") ? null : "レンダーシア");
			// Gems are emptied after the choices and right before the draw.
			m_Server.m_World.getJSONArray("accounts").getJSONObject(0).put("coin", 0).put("coinFree", 0);
			m_Host.click("onClickDecide");
			m_Host.click("引く");
			assertTrue(draw, m_Host.find("ジェムを買う") != null);
			m_Host.click("キャンセル");
			Dialog shortage = ShadowDialog.getLatestDialog();
			m_Host.click("onClickDecide");
			// A new dialog must show after decide is pressed again, so the shortage did not leave
			// the draw's button dead.
			assertTrue(draw, ShadowDialog.getLatestDialog() != shortage && ShadowDialog.getLatestDialog().isShowing());
			m_Host.click("キャンセル");
		}
	}

	/** a special draw; the animation runs to its end and the chosen prize lands in the bag */
	@Test
	public void specialDraw() throws Exception {
		// Fixes the special draw's rank at 9 under key 18; the test then takes its やくそう 5個.
		chara().getJSONObject("fukubiki").put("forceRank", new JSONObject().put("18", 9));
		menu(1, "スペシャル福引");
		choose(null);
		m_Host.click("onClickDecide");
		assertTrue(m_Host.find("5ジェムを使ってSP福引を引きますか？") != null);
		m_Host.click("引く");
		playAnimation();
		assertTrue(m_Host.top() instanceof SpLotteryGetPrizeActivity);
		tap("やくそう 5個");
		m_Host.click("OK");
		m_Host.click("ButtonOk");
		assertTrue(m_Host.top() instanceof SpLotteryActivity);
		// The 5 やくそう held plus the 5 won makes 10.
		assertEquals(5 + 5, count(0, "h_yakusou"));
		assertEquals(2, count(0, "h_spfukubikiken"));
	}

	/** ten special draws of small medals, which go to the character's medal count */
	@Test
	public void specialTenDraws() throws Exception {
		// Raises the stack of bag item 4 to 12 for the ten special draws.
		chara().getJSONArray("storages").getJSONObject(0).getJSONArray("items").getJSONObject(4).put("itemStackCount", 12);
		JSONArray ranks = m_Server.m_World.getJSONObject("fukubikiSp").getJSONArray("ranks");
		// Only rank 5 keeps a weight, so all ten draws give small medals.
		for (int i = 0; i < ranks.length(); i++) ranks.getJSONObject(i).put("weight", ranks.getJSONObject(i).getInt("rank") == 5 ? 1 : 0);
		menu(1, "スペシャル福引10連");
		choose(null);
		m_Host.click("onClickDecide");
		m_Host.click("引く");
		playAnimation();
		m_Host.click("ButtonOk");
		assertTrue(m_Host.find("ちいさなメダル 合計32枚") != null);
		m_Host.click("onClickOk");
		assertTrue(m_Host.top() instanceof SpLottery10Activity);
		// The medal count rises from 12 by 2 for each of the ten draws, which gives the 32 shown
		// in the summary.
		assertEquals(12 + 10 * 2, chara().getInt("tinyMedals"));
		assertEquals(2, count(0, "h_spfukubikiken"));
	}

	/** the event's rewards, then my tickets against the winning numbers */
	@Test
	public void publicLottery() throws Exception {
		menu(0, "みんなの宝くじ");
		assertTrue(m_Host.find("第12回 年末大抽選") != null && m_Host.find("1,000,000G") != null);
		m_Host.click("onClickMyTicket");
		m_Host.close();
		assertTrue(m_Host.top() instanceof PublicLotteryMyTicketActivity);
		assertTrue(m_Host.find("123456") != null && m_Host.find("1等") != null);
	}

	/** rules: a draw into a full bag is refused by the server (7004) and costs nothing; outside the sales period the public lottery says so (73001) */
	@Test
	public void fullBagAndOutsideSalesPeriod() throws Exception {
		// eventStatus 0 puts the public lottery outside its sales period.
		m_Server.m_World.getJSONObject("publicLottery").put("eventStatus", 0);
		menu(1, "福引");
		choose("レンダーシア");
		// The bag is shrunk after the choices are made, so only the draw itself meets the full
		// bag.
		chara().getJSONArray("storages").getJSONObject(0).put("storageMaxSize", 7);
		m_Host.click("onClickDecide");
		m_Host.click("引く");
		assertTrue(ShadowDialog.getLatestDialog() instanceof ErrorDialog && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(2, count(0, "h_fukubikiken"));
		// The refused draw costs nothing: 2 tickets and the free draw remain.
		assertEquals(1, chara().getJSONObject("fukubiki").getInt("freeCount"));
		m_Host.click("OK");
		m_Host.top().onBackPressed();
		m_Host.settle();
		// button1 is the basic tab, where the public lottery is listed.
		m_Host.click("button1");
		tap("みんなの宝くじ");
		m_Host.close();
		assertTrue(m_Host.find("ただいま受付期間外です。") != null);
		m_Host.click("onClickMyTicket");
		assertTrue(m_Host.top() instanceof PublicLotteryMyTicketActivity);
		// The my-tickets screen gives the same notice rather than saying that no tickets are held.
		assertTrue(m_Host.find("ただいま受付期間外です。") != null && m_Host.find("抽選券を持っていません。") == null);
	}
}
