/*
 * Exercises the developer tools: the debug menu opened by holding BACK, server choice with the
 * debug login, the JSON override and break-JSON file rules, the JSON compression screen, the
 * /debug/ calls, and the lottery and craftsman debug dialogs. The static helpers turn AppHost and
 * ShadowDialog calls into taps and lookups, so each test reads as a series of user steps. Tests
 * under the dev configuration call dev() before they build a host, because the tools open only
 * when Def loads with the property set. shippedToolsStayShut runs in the default sandbox, where
 * Def loads without it.
 */
package com.valvirio.dqxtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;
import com.valvirio.dqxtools_core.debug.DebugBreakJsonActivity;
import com.valvirio.dqxtools_core.debug.DebugLoginActivity;
import com.valvirio.dqxtools_core.login.CharaSelectActivity;
import com.valvirio.dqxtools_core.menu.MenuActivity;
import com.valvirio.dqxtools_core.syokunin.SyokuninJobDetailActivity;
import com.valvirio.dqxtools_core.title.TitleActivity;

import main.Def;
import main.SysData;
import standin.GameServer;

/**
 * The developer tools. They open only with Def.DEV_MODE (-Ddqxtools.dev=true), read once when Def loads.
 * Robolectric keeps one sandbox (one class loader, so one Def) per configuration for the whole JVM; the tests
 * that need the tools run under a configuration of their own (the extra instrumented package "dqxtools.dev"
 * names no classes, it only keys that sandbox), where dev() sets the property just while Def loads.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugJobsTest {
	GameServer m_Server;

	@Before
	public void setUp() throws Exception {
		m_Server = GameServer.start(0);
	}

	@After
	public void tearDown() {
		m_Server.stop();
		// the overrides are static: none may answer for the next test of this sandbox
		Def.DEBUG_JSON = null;
		// The break-JSON rules read from a file live in this static list; clearing it ends them
		// for the next test.
		DebugBreakJsonActivity.JSON_DATA_LIST.clear();
	}

	/** loads Def with the developer setting on (in this sandbox only) */
	static void dev() {
		// The property must be in place before Def is first touched: reading DEV_MODE is what
		// loads Def, and the value is kept from then on.
		System.setProperty("dqxtools.dev", "true");
		try {
			// In a sandbox where Def was already loaded without the property this assert fails,
			// rather than letting the test run with the tools shut.
			assertTrue(Def.DEV_MODE);
		} finally {
			// Cleared in finally, so the rest of the JVM never sees the property, even when the
			// assert fails.
			System.clearProperty("dqxtools.dev");
		}
	}

	/** the user holds BACK down on the shown screen */
	static Activity longPressBack(AppHost host) {
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		host.top().dispatchKeyEvent(down);
		// A BACK down followed by a repeat that carries FLAG_LONG_PRESS is how a held key reaches
		// the screen; no up event is sent.
		host.top().dispatchKeyEvent(KeyEvent.changeTimeRepeat(down, SystemClock.uptimeMillis(), 1, KeyEvent.FLAG_LONG_PRESS));
		// settle() returns the screen that is on top once the long press has been handled.
		return host.settle();
	}

	/** with the developer setting on, signs in and opens the debug menu by holding BACK on the menu */
	static AppHost debugMenu() throws Exception {
		// dev() comes first, so Def is loaded with the tools on before any screen reads it.
		dev();
		AppHost host = new AppHost(false);
		host.toMenu();
		longPressBack(host);
		return host;
	}

	/** taps the row or button that shows text */
	static Activity tap(AppHost host, String text) {
		View v = host.find(text);
		while (!v.isClickable()) v = (View) v.getParent();
		host.click(v);
		host.close();
		return host.top();
	}

	/** opens the menu item shown with text on the menu tab (button1 basic, button2 premium) */
	static Activity menu(AppHost host, String tab, String text) {
		// tab is a view name, button1 or button2, which AppHost.click resolves.
		host.click(tab);
		return tap(host, text);
	}

	/** the texts of the shown screen and its dialogs */
	static String shown(AppHost host) {
		StringBuilder sb = new StringBuilder();
		AppHost.texts(host.top().getWindow().getDecorView(), sb);
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) AppHost.texts(d.getWindow().getDecorView(), sb);
		}
		return sb.toString();
	}

	/** the shown dialog of the given class */
	static Dialog dialog(String name) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Matched by simple class name and only while showing, so a dismissed or cancelled
			// dialog gives null.
			if (d.isShowing() && d.getClass().getSimpleName().equals(name)) return d;
		}
		return null;
	}

	static String toast() {
		// String.valueOf turns a missing toast into "null", so the equals checks fail on a
		// readable value.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	JSONObject account() throws Exception {
		return m_Server.m_World.getJSONArray("accounts").getJSONObject(0);
	}

	JSONObject chara() throws Exception {
		return account().getJSONArray("characters").getJSONObject(0);
	}

	/** as shipped (no property) neither the debug menu nor an in-screen debug dialog opens, and the server stays 0 */
	@Test
	public void shippedToolsStayShut() throws Exception {
		// The default sandbox never sets the property, so Def loaded there has DEV_MODE off.
		assertFalse(Def.DEV_MODE);
		AppHost host = new AppHost(false);
		host.toMenu();
		longPressBack(host);
		assertNull(dialog("DebugDialog"));
		menu(host, "button2", "福引");
		// The same long press that opens the debug menu under dev() must open nothing here, on the
		// menu and on the lottery screen alike.
		longPressBack(host);
		assertNull(dialog("DebugLotteryDialog"));
		assertEquals(0, SysData.m_ServerNo);
	}

	/** long press on BACK opens the debug menu; setting the gems changes the stand-in server's count only */
	@Test
	@Config(instrumentedPackages = "dqxtools.dev")
	public void debugMenuSetsGems() throws Exception {
		AppHost host = debugMenu();
		host.click("ジェム400/600");
		assertEquals("所持ジェム数を1000にしました", toast());
		// 400 paid plus 600 free is the 1000 in the toast; the change is made only on the server,
		// and nothing is added to IabHelper.OWNED.
		assertEquals(400, account().getInt("coin"));
		assertEquals(600, account().getInt("coinFree"));
		assertTrue(IabHelper.OWNED.getAllOwnedSkus().isEmpty());
		dialog("DebugDialog").cancel();
		menu(host, "button1", "キャラクター切り替え");
		// After the debug menu is cancelled, the character switch screen shows the new 1,000
		// total.
		assertTrue(shown(host).contains("| 1,000 | ジェム"));
	}

	/**
	 * Server choice restarts the app from the title; a server from 4 on signs in through the debug login
	 * (/login/samplelogin/).
	 */
	@Test
	@Config(instrumentedPackages = "dqxtools.dev")
	public void serverChoiceAndDebugLogin() throws Exception {
		dev();
		AppHost host = new AppHost(false);
		host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		host.click("ButtonStart");
		host.click("checkBox1");
		host.click("button1");
		host.close();
		longPressBack(host);
		Dialog debug = dialog("DebugDialog");
		host.click("サーバー4");
		// the menu stays over the screen below the new title
		debug.dismiss();
		// Choosing a server brings up a new TitleActivity while the debug menu still shows above
		// the screen below it.
		assertTrue(host.top() instanceof TitleActivity);
		host.click("ButtonStart");
		host.close();
		host.click("onClickAddChara");
		// From server 4 on, adding a character opens DebugLoginActivity instead of the normal
		// login.
		assertTrue(host.top() instanceof DebugLoginActivity);
		assertTrue(shown(host).contains("接続先：サーバー4"));
		((EditText) host.find("editText1")).setText("player1");
		((EditText) host.find("editText2")).setText("pass1234");
		// The typed user and password go to /login/samplelogin/, and the character list follows.
		host.click("onClickLogin");
		assertTrue(host.top() instanceof CharaSelectActivity);
		host.click("onClickSelect");
		host.close();
		assertTrue(shown(host).contains("| アリナ | AB123-456 |"));
	}

	/** the JSON screen's result code answers the next request in place of the server; a code that is no number is refused */
	@Test
	@Config(instrumentedPackages = "dqxtools.dev")
	public void jsonOverride() throws Exception {
		AppHost host = debugMenu();
		host.click("JSONデバッグ");
		assertTrue(host.top() instanceof DebugBreakJsonActivity);
		host.click("onClickTextEdit");
		((EditText) host.find("JSON_Result_Code")).setText("x");
		host.click("onClickOK");
		// A code that is not a number is refused on the spot and the screen stays, so the code can
		// be typed again.
		assertTrue(shown(host).contains("結果コードは数字で入力してください。"));
		host.click("OK");
		((EditText) host.find("JSON_Result_Code")).setText("11001");
		host.click("onClickOK");
		host.click("OK");
		// A numeric code is accepted, and the screen returns to the menu with the debug menu
		// closed.
		assertTrue(host.top() instanceof MenuActivity);
		assertNull(dialog("DebugDialog"));
		menu(host, "button1", "銀行");
		// The bank's request gets 11001 instead of the server's answer, and the screen shows the
		// gem shortage message for it.
		assertTrue(shown(host).contains("ジェムが足りません。"));
	}

	/** break-JSON rules read from a chosen file answer matching paths until cleared; without a file nothing is read */
	@Test
	@Config(instrumentedPackages = "dqxtools.dev")
	public void breakJsonFile() throws Exception {
		AppHost host = debugMenu();
		host.click("JSONデバッグ");
		host.click("ファイル");
		host.click("onClickOK");
		// With ファイル chosen but no file picked, OK reports that the file could not be read.
		assertTrue(shown(host).contains("ファイルを読み込めませんでした。"));
		host.click("OK");
		File rules = File.createTempFile("rules", ".txt");
		// a line cut short after its first value is passed over
		Files.write(rules.toPath(), "active=on\n\tactive=on x=/profile/gold/ y={\"resultCode\":0,\"gold\":777,\"safegold\":5}\n".getBytes("UTF-8"));
		Activity screen = host.click("onClickFileOpen");
		// the system's file picker answers with the chosen file
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Robolectric never runs the picker, so the result is delivered by hand with a file: URI.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(rules)));
		host.click("onClickOK");
		assertTrue(shown(host).contains("ファイルを読み込みました。"));
		host.click("OK");
		menu(host, "button1", "銀行");
		// The bank shows the values from the rule's answer, not the server's.
		assertTrue(shown(host).contains("| 777 | 5,777"));
		rules.delete();
		host.top().onBackPressed();
		host.settle();
		longPressBack(host);
		host.click("JSONデバッグ");
		// Clearing the file connection drops the rules, so the bank shows the server's own 120,000
		// again.
		host.click("onClickClearFileConnection");
		assertTrue(shown(host).contains("ファイル接続をクリアしました。"));
		host.click("OK");
		menu(host, "button1", "銀行");
		assertTrue(shown(host).contains("| 120,000 | 150,000"));
	}

	/** the lottery's debug dialog: a chosen rank is set on the server for the continent's next draw, the free draw comes back */
	@Test
	@Config(instrumentedPackages = "dqxtools.dev")
	public void lotteryDebugDialog() throws Exception {
		dev();
		// With no free draws left, the free-draw tool's effect shows as 0 becoming 1.
		chara().getJSONObject("fukubiki").put("freeCount", 0);
		AppHost host = new AppHost(false);
		host.toMenu();
		menu(host, "button2", "福引");
		host.click("onClickSelectMainland");
		tap(host, "ドワチャッカ");
		longPressBack(host);
		host.click("特賞");
		dialog("DebugLotteryDialog").cancel();
		host.settle();
		// After ドワチャッカ was chosen, 特賞 is stored on the server as 1 under key 2 of forceRank.
		assertEquals(1, chara().getJSONObject("fukubiki").getJSONObject("forceRank").getInt("2"));
		longPressBack(host);
		host.click("無料ふくびき：3回");
		assertEquals("無料ふくびき：ふっかつ", toast());
		assertEquals(1, chara().getJSONObject("fukubiki").getInt("freeCount"));
	}

	/** the craftsman job's debug dialog marks the job delivered; the guild's list shows it so */
	@Test
	@Config(instrumentedPackages = "dqxtools.dev")
	public void syokuninDebugDialog() throws Exception {
		dev();
		AppHost host = new AppHost(false);
		host.toMenu();
		menu(host, "button2", "職人ギルド");
		tap(host, "どうのつるぎの納品");
		assertTrue(host.top() instanceof SyokuninJobDetailActivity);
		longPressBack(host);
		// Picks the 納品済み state, and 設定 sends it to the server.
		host.click("納品済み");
		host.click("設定");
		assertEquals("設定に成功しました", toast());
		host.top().onBackPressed();
		host.settle();
		host.top().onBackPressed();
		host.settle();
		// Back at the menu the text is gone; only a fresh open of the guild loads the list again
		// and shows the job as delivered.
		assertFalse(shown(host).contains("この依頼はもう納品しました。"));
		menu(host, "button2", "職人ギルド");
		assertTrue(shown(host).contains("この依頼はもう納品しました。"));
	}

	/** the JSON compression screen: a row's button measures its request and shows the size of the answer's list */
	@Test
	@Config(instrumentedPackages = "dqxtools.dev")
	public void jsonCompressMeasures() throws Exception {
		AppHost host = debugMenu();
		host.click("JSON圧縮");
		// click returns the screen left on top, and its row tagged Support holds the measured
		// value.
		View row = host.click("サポートなかま読込").findViewById(R.id.LinearLayout1).findViewWithTag("Support");
		// The leading space belongs to the formatted value the screen shows.
		assertEquals(" 4.0", ((TextView) row.findViewById(R.id.textViewOptionValue1)).getText().toString());
	}

	/**
	 * the /debug/ calls change the server's state that the game screens read, or record the bingo ticket charge and
	 * the clearing of book purchases; a refused one shows the server's error
	 */
	@Test
	@Config(instrumentedPackages = "dqxtools.dev")
	public void debugCalls() throws Exception {
		AppHost host = debugMenu();
		host.click("錬金釜残り1秒");
		Dialog error = dialog("ErrorDialog");
		// This call answers through an ErrorDialog with its message, which is then closed through
		// the dialog's button1.
		assertEquals("錬金釜の状態が変わりました。", ((TextView) error.findViewById(R.id.textViewMessage)).getText().toString());
		host.click(AppHost.find(error.getWindow().getDecorView(), "button1"));
		host.click("討伐ポイント499,000");
		assertEquals("貯まっている討伐ポイントが499,000にセットされました。", toast());
		host.click("ビンゴ券チャージ");
		assertEquals("ビンゴ券チャージ ", toast());
		// The bingo charge is recorded as the first payment, with count 7.
		assertEquals(7, chara().getJSONArray("payments").getJSONObject(0).getInt("count"));
		host.click("本購入クリア");
		assertEquals("本購入をクリアしました", toast());
		assertEquals(0, chara().getJSONArray("bookLicenses").length());
		dialog("DebugDialog").cancel();
		menu(host, "button2", "討伐隊");
		// The raid screen reads the points the debug call set on the server.
		assertTrue(shown(host).contains("所持ポイント 499,000P"));
	}
}
