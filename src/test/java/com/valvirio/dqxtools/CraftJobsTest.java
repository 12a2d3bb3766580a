/*
 * Drives the crafting screens end to end through AppHost against a GameServer started for each
 * test: the alchemy pot's start, cancel, gem boost and take-out, the three recipe books, and the
 * craftsman guild's deliveries and catalogs. Each test either edits m_World before opening a
 * screen to set up its case, or reads m_World afterwards to check what the server recorded.
 * screen() joins the visible texts of the top screen and its showing dialogs, so assertions can
 * look for a run of texts in view order. count() and gems() read the server's state rather than
 * the screen.
 */
package com.valvirio.dqxtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import standin.GameServer;

/** The alchemy pot, the recipe books and the craftsman guild jobs. */
@RunWith(RobolectricTestRunner.class)
public class CraftJobsTest {
	GameServer m_Server;
	AppHost m_Host;

	@Before
	public void setUp() throws Exception {
		m_Server = GameServer.start(0);
		// The host is built only after the server is running.
		m_Host = new AppHost(false);
	}

	@After
	public void tearDown() {
		m_Server.stop();
	}

	/** clicks the menu row that shows text and closes the help that shows over the screen */
	void menu(String text) {
		// The text usually sits in a label inside the row, so the loop climbs parents until it
		// reaches the view that holds the click listener.
		View v = m_Host.find(text);
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		m_Host.click(v);
		m_Host.close();
	}

	void clicks(String... keys) {
		// Each key is whatever AppHost.click accepts, such as a handler name like onClickSelect, a
		// view name or a shown text; the clicks run in the given order.
		for (String k : keys) m_Host.click(k);
	}

	/** the texts of the shown screen and its dialogs */
	String screen() {
		StringBuilder sb = new StringBuilder();
		AppHost.texts(m_Host.top().getWindow().getDecorView(), sb);
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// ShadowDialog keeps dismissed dialogs in its list, so isShowing filters out those no
			// longer on screen.
			if (d.isShowing()) AppHost.texts(d.getWindow().getDecorView(), sb);
		}
		return sb.toString();
	}

	JSONObject account() throws Exception {
		return m_Server.m_World.getJSONArray("accounts").getJSONObject(0);
	}

	JSONObject chara() throws Exception {
		return account().getJSONArray("characters").getJSONObject(0);
	}

	int gems() throws Exception {
		// Sums paid coin and free coinFree; the boost and delivery tests compare this total before
		// and after.
		return account().getInt("coin") + account().getInt("coinFree");
	}

	/** how many of a kind the character holds in all storages */
	int count(String hash) throws Exception {
		int n = 0;
		JSONArray storages = chara().getJSONArray("storages");
		for (int i = 0; i < storages.length(); i++) {
			JSONArray items = storages.getJSONObject(i).getJSONArray("items");
			for (int k = 0; k < items.length(); k++) {
				// Stacks of the same hash are added across every storage and every slot, so a kind
				// split over several places still counts once in total.
				if (items.getJSONObject(k).getString("webItemNoHash").equals(hash)) n += items.getJSONObject(k).getInt("itemStackCount");
			}
		}
		return n;
	}

	/** the pot's movie plays to its end */
	void movieEnds() {
		// The movie is a VideoView child of ContentsView; Robolectric never plays it, so its
		// completion listener is fired by hand.
		ViewGroup g = (ViewGroup) m_Host.top().findViewById(R.id.ContentsView);
		for (int i = 0; i < g.getChildCount(); i++) {
			if (g.getChildAt(i) instanceof VideoView) shadowOf((VideoView) g.getChildAt(i)).getOnCompletionListener().onCompletion(null);
		}
		m_Host.settle();
	}

	/** menu → alchemy pot → the first recipe (上やくそう from 3 やくそう) with the materials set automatically */
	void startAlchemy() throws Exception {
		m_Host.toMenu();
		menu("錬金釜");
		// Selects the first recipe, lets AutoSet place the materials, alchemizes, confirms, and
		// then the close below dismisses what is left on screen.
		clicks("onClickSelect", "onClickAutoSet", "onClickAlchemize", "錬金する", "OK");
		m_Host.close();
	}

	@Test
	public void alchemyStarts() throws Exception {
		startAlchemy();
		assertTrue(screen(), screen().contains("錬金中のアイテム | 上やくそう | 1個 | 受け取り先 | どうぐぶくろ | 上やくそう | 1個 | 60分"));
		assertEquals(1, chara().getJSONObject("alchemyPot").getInt("status"));
		// Starting takes 3 of the 5 やくそう held, which leaves 2, and the pot's status becomes 1.
		assertEquals(2, count("h_yakusou"));
	}

	@Test
	public void alchemyCancelReturnsMaterials() throws Exception {
		startAlchemy();
		clicks("onClickCancel", "onClickCancel");
		assertTrue(screen(), screen().contains("素材は元の場所に戻ります。"));
		clicks("錬金をやめる", "OK");
		m_Host.close();
		assertTrue(screen(), screen().contains("錬金するアイテムを選んでください。"));
		// All materials are back: the 2 left after starting plus the 3 returned makes 5.
		assertEquals(5, count("h_yakusou"));
	}

	@Test
	public void alchemyBoostWithGems() throws Exception {
		startAlchemy();
		int before = gems();
		// The boost cost of 3 matches a one-hour recipe at 3 gems an hour.
		assertTrue(screen(), screen().contains("ジェムを使うと錬金をすぐに完了できます。 | ブーストについて | すぐに完了する | 3"));
		clicks("onClickBoost");
		assertTrue(screen(), screen().contains("（1時間あたり3ジェム） 3ジェムを使います。"));
		clicks("すぐに完了する");
		// One movie plays after the boost and a second after ButtonOk and OK, so movieEnds runs
		// twice.
		movieEnds();
		clicks("ButtonOk", "OK");
		movieEnds();
		assertTrue(screen(), screen().contains("錬金釜の調子がわるいため錬金できません。"));
		clicks("OK");
		assertTrue(screen(), screen().contains("錬金釜は空いていますが、調子がわるいため錬金できません。"));
		assertTrue(screen(), m_Host.find("TextViewCanNotAlchemize") != null && screen().contains("錬金釜の調子がわるいため錬金できません。"));
		assertTrue(screen(), !screen().contains("錬金中のアイテム") && m_Host.find("ButtonBoost") == null);	// the emptied pot
		// Exactly the 3 gems shown are spent, and one 上やくそう lands in the storages.
		assertEquals(before - 3, gems());
		assertEquals(1, count("h_jouyakusou"));
	}

	@Test
	public void alchemyBoostWithoutGems() throws Exception {
		startAlchemy();
		// 2 free gems is one short of the 3 that the boost costs.
		account().put("coin", 0).put("coinFree", 2);
		clicks("onClickBoost", "すぐに完了する");
		assertTrue(screen(), screen().contains("ジェムが足りません。（必要なジェム：3）"));
		// A refused boost leaves the pot at status 1 and yields nothing.
		assertEquals(1, chara().getJSONObject("alchemyPot").getInt("status"));
		assertEquals(0, count("h_jouyakusou"));
	}

	@Test
	public void alchemyTakeOutWhenDone() throws Exception {
		startAlchemy();
		JSONObject pot = chara().getJSONObject("alchemyPot");
		// Moving startTime back by two hours (2 * 3600000 ms) makes the one-hour recipe finished
		// without any waiting.
		pot.put("startTime", pot.getLong("startTime") - 2 * 3600000L);	// an hour and more passes
		// Leaving the pot and opening it again makes the screen load the changed state.
		m_Host.top().onBackPressed();
		m_Host.settle();
		menu("錬金釜");
		assertTrue(screen(), screen().contains("錬金が完了しました") && !screen().contains("完了まで"));
		clicks("onClickTakeOut", "取り出す");
		assertTrue(screen(), screen().contains("上やくそうを1個、どうぐぶくろに入れました。"));
		clicks("OK");
		assertTrue(screen(), screen().contains("錬金するアイテムを選んでください。") && !screen().contains("取り出す"));
		// The status is 2 after the take-out, where it is 1 while the pot is working.
		assertEquals(2, pot.getInt("status"));
		assertEquals(1, count("h_jouyakusou"));
	}

	@Test
	public void craftRecipeBook() throws Exception {
		m_Host.toMenu();
		menu("職人レシピ");
		// The book must open with its mark image built from R.drawable.recipe_icon_buki.
		assertEquals(R.drawable.recipe_icon_buki, shadowOf(((ImageView) m_Host.find("ImageViewMark")).getDrawable()).getCreatedFromResId());
		clicks("onClickSelect", "onClickSelect");
		assertTrue(screen(), screen().contains("どうのつるぎ | Lv1で作成可能"));
		// Two selections reach the どうのつるぎ entry, which lists its level and the 20 held in 倉庫1.
		assertTrue(screen(), screen().contains("倉庫1 | 20個"));
	}

	@Test
	public void alchemyPotRecipeBook() throws Exception {
		m_Host.toMenu();
		menu("錬金釜レシピ");
		clicks("onClickSelect");
		// The texts come joined by " | " in view order, so this whole run must appear in exactly
		// this order.
		assertTrue(screen(), screen().contains("かかる時間 | 1時間 | どうぐぶくろ | 5個 | 5個 | やくそう | 3個"));
	}

	@Test
	public void housingRecipeBook() throws Exception {
		m_Host.toMenu();
		menu("ハウジングレシピ");
		clicks("onClickSelect", "onClickSelect", "onClickSelect");
		assertTrue(screen(), screen().contains("どうのこうせき | 4個"));
		assertTrue(screen(), screen().contains("木の屋根"));
	}

	/** premium menu → craftsman guild → the job in row (0-based) */
	void openJob(int row) throws Exception {
		m_Host.toMenu();
		// button2 is the menu's premium tab.
		m_Host.click("button2");
		menu("職人ギルド");
		// The job rows are siblings of the first onClickSelect view, so row indexes that view's
		// parent's children.
		ViewGroup list = (ViewGroup) m_Host.find("onClickSelect").getParent();
		m_Host.click(list.getChildAt(row));
	}

	@Test
	public void guildJobDelivered() throws Exception {
		openJob(0);
		int before = gems();
		// a job without equipment shows no equipment section; the gem button says what it does
		assertTrue(screen(), m_Host.find("onClickSelectEquipment") == null && screen().contains("納品する | 2"));
		// Picks the tool, lets AutoSet place the materials, then delivers and confirms; the two
		// OKs close the result dialogs.
		clicks("onClickSelectTool", "onClickSelect", "onClickAutoSet", "onClickDeliver", "納品する", "OK", "OK");
		assertTrue(screen(), screen().contains("どうのつるぎ★ | 300P | 500G | 2,700P | 9,500G"));
		clicks("onClickReturnTop");
		assertTrue(screen(), screen().contains("この依頼はもう納品しました。"));
		assertTrue(screen(), screen().contains("職人経験値 | 300P"));
		// Delivery costs the 2 gems shown on its button, uses 3 of the 20 どうのこうせき so 17 are left,
		// and adds 500G to the starting 120,000.
		assertEquals(before - 2, gems());
		assertEquals(17, count("h_kouseki"));
		assertEquals(120500, chara().getInt("gold"));
	}

	@Test
	public void guildJobWithEquipment() throws Exception {
		// Puts 1 on the completed list before the guild list loads; the second row's job is then
		// opened from that state.
		chara().getJSONObject("syokunin").getJSONArray("completed").put(1);
		chara().getJSONArray("storages").getJSONObject(1).getJSONArray("items")
				.put(new JSONObject("{itemUniqueNo:i900,webItemNoHash:h_sword,itemStackCount:1,itemQuality:1,itemQualityMax:3}"));
		openJob(1);
		clicks("onClickSelectTool", "onClickSelect", "onClickSelectEquipment", "onClickSelect", "onClickAutoSet", "onClickDeliver");
		assertTrue(screen(), screen().contains("見習いハンマーとどうのつるぎを使ってどうのつるぎの鍛え直しの依頼を納品しますか？"));
		clicks("納品する");
		assertTrue(screen(), screen().contains("どうのつるぎ★に仕上げて納品しました！"));
		clicks("OK", "OK", "onClickReturnTop");
		// The sword is used up and a せいすい arrives, and experience now reads 600P against 300P
		// after the single delivery.
		assertEquals(0, count("h_sword"));
		assertEquals(1, count("h_seisui"));
		assertTrue(screen(), screen().contains("職人経験値 | 600P"));
	}

	@Test
	public void guildCatalogs() throws Exception {
		chara().getJSONObject("syokunin").getJSONArray("completed").put(1);
		openJob(1);
		clicks("onClickSelectTool", "onClickBazaar");
		assertEquals("SyokuninToolCatalogActivity", m_Host.top().getClass().getSimpleName());
		assertTrue(screen(), screen().contains("見習いハンマー"));
		assertTrue(screen(), !screen().contains("銅のハンマー"));	// a Lv3 tool
		// Two backs leave the catalog and then the tool selection, which returns to the job detail
		// where the equipment button is.
		m_Host.top().onBackPressed();
		m_Host.settle();
		m_Host.top().onBackPressed();
		m_Host.settle();
		clicks("onClickSelectEquipment", "onClickBazaar");
		assertEquals("SyokuninEquipmentCatalogActivity", m_Host.top().getClass().getSimpleName());
		assertTrue(screen(), screen().contains("片手剣"));
		assertTrue(screen(), screen().contains("どうのつるぎの鍛え直しで作れる装備"));
	}

	/** without the first job's recipe or the second's knack the list gives the reason on each */
	@Test
	public void guildJobsNeedRecipeAndKnack() throws Exception {
		// Cuts the character's recipes and kotsu lists down so that the first job lacks its recipe
		// and the second its knack.
		chara().getJSONObject("syokunin").put("recipes", new JSONArray("[102]")).put("kotsu", new JSONArray("[101]"));
		m_Host.toMenu();
		m_Host.click("button2");
		menu("職人ギルド");
		// the reload button shows only while the list is renewed
		assertEquals(null, m_Host.find("onClickReload"));
		// The reasons are compared through getString, so the checks follow the resource texts.
		assertTrue(screen(), screen().contains(m_Host.top().getString(R.string.syokunin094)));
		assertTrue(screen(), screen().contains(m_Host.top().getString(R.string.syokunin092)));
		// the job's detail gives its reason too, from the first look
		m_Host.click(((ViewGroup) m_Host.find("onClickSelect").getParent()).getChildAt(0));
		assertTrue(screen(), screen().contains(m_Host.top().getString(R.string.syokunin094)));
	}

	@Test
	public void guildJobNeedsGems() throws Exception {
		// Empties every gem source, including the integration's iosCoin.
		account().put("coin", 0).put("coinFree", 0).getJSONObject("integration").put("iosCoin", 0);
		account().getJSONArray("presents").getJSONObject(0).put("coin", 1);	// 1 gem after the login gift
		openJob(0);
		clicks("onClickSelectTool", "onClickSelect", "onClickAutoSet", "onClickDeliver");
		// 1 gem against the 2 needed: the delivery is refused and all 20 materials stay.
		assertTrue(screen(), screen().contains("ジェムが足りません。 （必要なジェム：2）"));
		assertEquals(20, count("h_kouseki"));
	}
}
