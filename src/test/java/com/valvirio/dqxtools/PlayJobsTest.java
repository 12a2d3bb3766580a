/*
 * Drives the app's gardening, daily subjugation, board, fashion contest and engine screens under
 * Robolectric against a local GameServer. Views are found by their text or id name through
 * AppHost, then tapped. Each test checks both what is shown and the server's JSON world. setUp
 * starts a new server for each test and tearDown stops it, and JUnit builds a new instance, and so
 * a new AppHost, per test. The helpers menu, tap, tapIn and back move between screens, and screen,
 * shows and on read the result. account, chara and mira return live objects of the world, so edits
 * made to them before a request change what the server answers.
 */
package com.valvirio.dqxtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Gallery;

import standin.GameServer;

/**
 * Jobs of gardening, daily subjugation, picture board, fashion contest and the screens around the
 * engine (its stand-in opens and returns).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayJobsTest {
	/**
	 * Started anew in setUp for every test; its m_World is the JSON state the server answers from
	 * and the assertions read.
	 */
	GameServer m_Server;
	AppHost m_Host = new AppHost(false);

	@Before
	public void setUp() throws Exception {
		m_Server = GameServer.start(0);
	}

	@After
	public void tearDown() {
		// Stopping here means the next test's start call gets a new server rather than one
		// carrying this test's edits.
		m_Server.stop();
	}

	/** signs in and opens the menu item with the given text on the given tab */
	void menu(int tab, String item) throws Exception {
		// Always starts from the menu, so callers need no prior screen; tab 1 is reached by
		// clicking button2, and any other tab value stays on the tab shown first.
		m_Host.toMenu();
		if (tab == 1) m_Host.click("button2");
		tap(item);
		m_Host.close();
	}

	/** taps a view as the user does: a row takes the tap on its text */
	void tap(String key) {
		View v = m_Host.find(key);
		// The message carries every text on screen, so a missing or misspelt label shows at once
		// what was there instead.
		if (v == null) throw new AssertionError("no view " + key + " in " + screen());
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
		// The climb stops at the first ancestor with a click listener, or at the root once the
		// parent is no longer a View, so a label inside a clickable row sends the click to the
		// row.
		m_Host.click(v);
	}

	/** taps the view with the id name in the row that shows the text */
	void tapIn(String row, String id) {
		View v = m_Host.find(row);
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		// The climb above has no root check, so some ancestor of the text must hold a click
		// listener; the id is then searched only inside that row, which picks the favourite icon
		// of the named friend rather than of another row.
		m_Host.click(AppHost.find(v, id));
	}

	void back() {
		// Down then up, as a hardware key sends them; settle then lets the resulting finish or
		// dismissal take effect before the next lookup.
		m_Host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		m_Host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		m_Host.settle();
	}

	/** the texts of the shown screen and its dialogs */
	String screen() {
		StringBuilder sb = new StringBuilder();
		// Texts are appended in window order: the top activity first, then each dialog.
		AppHost.texts(m_Host.top().getWindow().getDecorView(), sb);
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// The shown-dialog list can hold dialogs that are no longer showing, so isShowing
			// filters them out, and a dialog without a window has no decor view to read.
			if (d.isShowing() && d.getWindow() != null) AppHost.texts(d.getWindow().getDecorView(), sb);
		}
		return sb.toString();
	}

	void shows(String text) {
		// A substring match over all collected texts, so a longer label that contains text also
		// passes.
		assertTrue(text + " not in " + screen(), screen().contains(text));
	}

	void on(String screen) {
		// Compares the simple class name only, so screens are named without their package.
		assertEquals(screen, m_Host.top().getClass().getSimpleName());
	}

	JSONObject account() throws Exception {
		// org.json's getJSONObject returns the stored object, so a put on it changes what the
		// server answers next.
		return m_Server.m_World.getJSONArray("accounts").getJSONObject(0);
	}

	JSONObject chara() throws Exception {
		return account().getJSONArray("characters").getJSONObject(0);
	}

	JSONObject mira() throws Exception {
		return m_Server.m_World.getJSONArray("players").getJSONObject(0);
	}

	// watering, harvesting and planting one's own garden
	@Test
	public void myGarden() throws Exception {
		menu(1, "畑の水やり");
		shows("畑はくきが伸びています");
		tap("ButtonNormal");
		tap("水やりする");
		shows("水をあげました。すくすく育っています。");
		tap("OK");
		tap("ButtonNormal");
		tap("水やりする");
		tap("OK");
		shows("畑は収穫できます");
		tap("収穫する");
		on("GardeningHarvestActivity");
		tap("onClickHarvest");
		tap("収穫する");
		shows("を収穫して郵便局に入れました。");
		tap("OK");
		shows("畑はなにも植えられていません");
		tap("植える");
		on("GardeningSeedListActivity");
		assertTrue(m_Host.find("TextViewDisable") == null);	// every seed can be planted
		tap("ひまわりのタネ");
		tap("植える");
		tap("OK");
		shows("畑は芽が出ています");
		// The harvest is delivered as mail, so the newest mail, at the end of the array, must
		// carry its title.
		JSONArray mails = chara().getJSONArray("mails");
		assertEquals("畑の収穫", mails.getJSONObject(mails.length() - 1).getString("title"));
		// After planting the sunflower seed the field reads as sprouted and flowerStatus holds 1.
		assertEquals(1, chara().getJSONObject("garden").getInt("flowerStatus"));
	}

	// only a withered field is reset
	@Test
	public void gardenReset() throws Exception {
		// Set before the menu opens, so the garden screen loads 7 and shows the withered state
		// that offers the reset.
		chara().getJSONObject("garden").put("flowerStatus", 7);
		menu(1, "畑の水やり");
		shows("畑はしおれています");
		// The first tap opens a confirm dialog whose button has the same label; the second tap
		// confirms.
		tap("リセットする");
		tap("リセットする");
		tap("OK");
		shows("畑はなにも植えられていません");
		assertEquals(0, chara().getJSONObject("garden").getInt("seedType"));
	}

	// rare water needs gems
	@Test
	public void gardenWithoutGems() throws Exception {
		// menu is not used because the world must be edited between signing in and opening the
		// garden.
		m_Host.toMenu();
		// 1 paid plus 0 free gives 1 gem, fewer than the 2 the rare watering costs in
		// othersGardens.
		account().put("coin", 1).put("coinFree", 0);
		chara().getJSONObject("garden").put("budWater", 1);
		m_Host.click("button2");
		tap("畑の水やり");
		m_Host.close();
		shows("畑はくきが伸びています。お世話されています");
		tap("ButtonRare");
		shows("この畑はもうお世話されています。");
		tap("水やりする");
		shows("ジェムが足りません。");
		// The refusal leaves rareWater at 0.
		assertEquals(0, chara().getJSONObject("garden").getInt("rareWater"));
	}

	// watering others' gardens, one by one and the bookmarked ones with rare water
	@Test
	public void othersGardens() throws Exception {
		menu(1, "畑の水やり");
		// Paid plus free gems before any watering, the base for the final check.
		int gems = account().getInt("coin") + account().getInt("coinFree");
		tap("お気に入り");
		tap("ミラ");
		shows("ミラの畑");
		shows("ミラの畑は葉が育っています");
		tap("ButtonNormal");
		shows("1ジェムを使います。");
		tap("水やりする");
		shows("水やりをしました。");
		tap("OK");
		shows("ミラの畑はくきが伸びています");
		assertNotNull(m_Host.find("お気に入り"));
		tap("ButtonBack");
		on("GardeningMemberActivity");
		tap("ButtonRare");
		on("GardeningFavoriteCareActivity");
		tap("ButtonWatering");
		tap("水やりする");
		shows("レアな水やりで2ジェムを使い、1人の畑に水やりをしました。");
		assertEquals(1, mira().getJSONObject("garden").getInt("rareWater"));
		// 1 gem for the normal watering of ミラ plus 2 for the rare one leaves gems − 3.
		assertEquals(gems - 3, account().getInt("coin") + account().getInt("coinFree"));
	}

	// bookmarks from the friend list
	@Test
	public void gardenBookmarks() throws Exception {
		menu(1, "畑の水やり");
		tap("フレンド");
		// the footer's watering buttons are for the bookmarks only
		assertNull(m_Host.find("ButtonNormal"));
		// ブレイク is not bookmarked yet, so the icon adds him; ミラ is, so the same icon removes her.
		tapIn("ブレイク", "ImageViewFavorite");
		shows("お気に入りに登録しました。");
		tap("OK");
		tapIn("ミラ", "ImageViewFavorite");
		tap("OK");
		shows("お気に入りから外しました。");
		// Only ブレイク's number remains, stored as a string.
		assertEquals("[\"1002\"]", chara().getJSONArray("gardenBookmarks").toString());
	}

	// a daily subjugation ticket is sent out and its points added
	@Test
	public void dailyTobatsu() throws Exception {
		menu(1, "討伐隊");
		shows("所持ポイント 1,200P");
		shows("受注している討伐はありません。");
		tap("スライム");
		on("DailyTobatsuSendingTroopsActivity");
		shows("未受注");
		tap("出撃する");
		shows("スライムを討伐しました！");
		tap("OK");
		on("DailyTobatsuActivity2");
		// the reload button belongs to the wait for a list, not to the shown list
		assertNull(m_Host.find("onClickReload"));
		back();
		tap("討伐隊");
		// 1,200P before and 1,500P after: the subjugation added 300 points.
		shows("所持ポイント 1,500P");
		// the daily subjugation is over for today
		tap("ドラキー");
		shows("今日のデイリー討伐は終了しました。");
	}

	// a ticket of a list that was issued again is refused by the server
	@Test
	public void tobatsuListReissued() throws Exception {
		menu(1, "討伐隊");
		tap("スライム");
		// Changed after the list was shown but before the ticket is sent, so the server judges the
		// ticket against a list issued later.
		chara().getJSONObject("tobatsu").put("issuedDate", "2026/12/15 06:00");
		tap("出撃する");
		shows("討伐リストが古くなっています。");
		// The refusal keeps totalPoint at the 1,200 shown before.
		assertEquals(1200, chara().getJSONObject("tobatsu").getInt("totalPoint"));
	}

	// the board ranking's article gets a like and a reward
	@Test
	public void boardTop10() throws Exception {
		menu(0, "掲示板ランキング");
		tap("夕焼けの港");
		on("BoardRankingMediumActivity");
		shows("この記事に報酬を送ることができます。");
		tap("ButtonLike");
		tap("いいね！");
		tap("OK");
		shows("いいね！ 41");
		tap("ButtonReward");
		// no tip below 100G
		assertFalse(m_Host.find("ButtonSendReward").isEnabled());
		// The price pad: a tap on 5 then 決定 yields the 500G checked below.
		tap("onClickSetPrice");
		tap("5");
		tap("決定");
		shows("500G");
		tap("ButtonSendReward");
		tap("送る");
		shows("ミラさんに500Gの報酬を送りました。 お礼の福引券を郵便局に受け取りました。");
		assertEquals(119500, chara().getInt("gold"));
	}

	// the street board's notices get a like; the caution page opens
	@Test
	public void boardNotices() throws Exception {
		menu(0, "まちかど掲示板");
		tap("ButtonGood");
		tap("いいね！");
		shows("ミラさんの記事に「いいね！」しました。");
		tap("OK");
		// The like is counted on the first article of the first notice list in the world.
		assertEquals(13, m_Server.m_World.getJSONObject("board").getJSONArray("oshirase").getJSONObject(0).getJSONArray("articles").getJSONObject(0).getInt("goodCount"));
		tap("onClickCaution");
		on("BoardInfoDescriptionActivity");
	}

	// browsing the fashion contest: an equipment filter, an entry's detail, a vote and the vote history
	@Test
	public void dressup() throws Exception {
		menu(0, "おしゃれさんを見る");
		// an equipment filter through the nested lists, then cleared again
		tap("onClickSelectEquipment");
		tap("頭");
		tap("ぼうし");
		tap("かわのぼうし");
		shows("装備 | かわのぼうし");
		tap("onClickSelectEquipment");
		tap("すべて");
		shows("装備 | すべて");
		tap("検索する");
		// Gallery items are clicked through performItemClick rather than a view listener, so tap
		// cannot reach them; settle then lets the detail screen start.
		Gallery g = (Gallery) m_Host.top().findViewById(R.id.gallery1);
		g.performItemClick(g.getChildAt(0), 0, 0);
		m_Host.settle();
		on("DressupDetailActivity");
		// ミラ's hat in its part's row
		StringBuilder parts = new StringBuilder();
		AppHost.texts(m_Host.top().findViewById(R.id.LinearSimpleInfo), parts);
		assertTrue(parts.toString(), parts.toString().contains("かわのぼうし"));
		// The first ステキ opens a confirm dialog with the same label; the second confirms.
		tap("ステキ");
		tap("ステキ");
		shows("ミラさんのコーディネートに「ステキ」しました。");
		tap("OK");
		back();
		tap("ステキの履歴");
		on("DressupNiceHistoryActivity");
		// The history holds exactly the one entry voted for above.
		assertEquals(1, ((Gallery) m_Host.top().findViewById(R.id.gallery1)).getCount());
	}

	// entering the fashion contest and withdrawing the entry
	@Test
	public void dressupEntry() throws Exception {
		menu(0, "おしゃれさんに応募");
		tap("登録する");
		// As with withdrawing below, the first tap opens a dialog with the same label and the
		// second confirms.
		tap("登録する");
		shows("コーディネートを登録しました。");
		tap("OK");
		tap("登録の確認");
		on("DressupMyselfActivity");
		shows("ステキ 0");
		shows("どうのつるぎ");
		tap("取り消す");
		tap("取り消す");
		shows("コーディネートの登録を取り消しました。");
		// 1001, the number the profile tests use for the signed-in character, must no longer
		// appear among the entries.
		assertFalse(m_Server.m_World.getJSONObject("osyare").getJSONArray("entries").toString().contains("\"1001\""));
	}

	/** the device has room for the engine's data */
	void room() {
		// registerStats takes block count, free blocks and available blocks for the files dir;
		// without this call engineWithoutRoom shows the low-space warning.
		ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100000, 100000, 100000);
	}

	// the engine's way to the gem shop
	@Test
	public void monsterRanch() throws Exception {
		room();
		menu(1, "モンスター牧場");
		on("AppActivity");
		// The engine's calls appear as views whose text names the call, so tap drives them like
		// buttons.
		tap("monsterRanch: GemShop");
		on("ShopActivity");
	}

	// the engine starts again, then closes back to the menu
	@Test
	public void bingo() throws Exception {
		room();
		menu(1, "カジノ");
		tap("bingo: start");
		on("AppActivity");
		tap("bingo: endCocos");
		on("MenuActivity");
	}

	/** the link the book viewer opened in another app, which comes back with nothing */
	String outside() {
		// m_Outside grows with every intent sent out, so the last element is the one the latest
		// call opened.
		Intent link = m_Host.m_Outside.get(m_Host.m_Outside.size() - 1);
		// RESULT_CANCELED with no data is what the app sees when the other app comes back with
		// nothing.
		shadowOf(m_Host.top()).receiveResult(link, Activity.RESULT_CANCELED, null);
		m_Host.settle();
		return link.getDataString();
	}

	// the engine starts again, opens a web page and the comics app (its store page, as it is not installed),
	// comes back after each, then closes back to the menu
	@Test
	public void bookViewer() throws Exception {
		room();
		menu(1, "本棚");
		tap("bookViewer: startBookViewer");
		on("AppActivity");
		tap("bookViewer: callUrlScheme " + m_Server.file("news.html"));
		assertEquals(m_Server.file("news.html"), outside());
		tap("bookViewer: callUrlScheme com-access-sqgo://open");
		// The comics app is not installed, so the link sent out is a store details page instead.
		assertTrue(outside().startsWith("market://details?id="));
		// After each return the engine screen must still be on top.
		on("AppActivity");
		tap("bookViewer: endCocos");
		on("MenuActivity");
	}

	// without room for the engine's data the user is told so, then the engine opens
	@Test
	public void engineWithoutRoom() throws Exception {
		menu(1, "モンスター牧場");
		// Without room() the files dir has no registered stats, so the warning comes first and
		// dismissing it lets the engine open.
		shows("端末の空き容量が足りません。正しく動かないことがあります。");
		tap("OK");
		on("AppActivity");
	}
}
