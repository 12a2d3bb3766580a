package com.valvirio.dqxtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.Purchase;
import com.google.android.gcm.GCMBaseIntentService;
import com.valvirio.dqxtools_core.ActivityBase;
import com.valvirio.dqxtools_core.HintActivity;
import com.valvirio.dqxtools_core.bank.BankActivity;
import com.valvirio.dqxtools_core.config.ConfigActivity;
import com.valvirio.dqxtools_core.config.ConfigNotificationActivity;
import com.valvirio.dqxtools_core.config.CreditActivity;
import com.valvirio.dqxtools_core.config.GuidelineActivity;
import com.valvirio.dqxtools_core.config.LoginHistoryActivity;
import com.valvirio.dqxtools_core.login.LoginActivity;
import com.valvirio.dqxtools_core.login.LoginCharaSelectActivity;
import com.valvirio.dqxtools_core.login.LoginCharaSelectActivityMenu;
import com.valvirio.dqxtools_core.menu.MenuActivity;
import com.valvirio.dqxtools_core.news.NewsActivity;
import com.valvirio.dqxtools_core.news.NewsDetailActivity;
import com.valvirio.dqxtools_core.news.ToolNewsActivity;
import com.valvirio.dqxtools_core.news.ToolNewsDetailActivity;
import com.valvirio.dqxtools_core.shop.ShopActivity;
import com.valvirio.dqxtools_core.title.TitleActivity;
import com.valvirio.dqxtools_core.title.UserPolicyActivity;

import lib.view.UrlImageView;
import main.GlobalData;
import main.SysData;

import org.cocos2dx.cpp.AppActivity;

import standin.GameServer;

/** Jobs of the start, the accounts, the sign-in, the menu, the settings and the shop. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	GameServer m_Server;
	AppHost m_Host = new AppHost(false);

	@Before
	public void setUp() throws Exception {
		m_Server = GameServer.start(0);
		// the device's store account, which the billing screens look for
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("player@example.com", "com.google"));
	}

	@After
	public void tearDown() {
		m_Server.stop();
		// the store's purchases end with the test
		for (String sku : IabHelper.OWNED.getAllOwnedSkus()) new IabHelper(null, "").consumeAsync(IabHelper.OWNED.getPurchase(sku), (p, r) -> { });
	}

	JSONObject account() throws Exception {
		return m_Server.m_World.getJSONArray("accounts").getJSONObject(0);
	}

	Activity title() {
		return m_Host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	/** launcher → title → terms → character list → one character added through the sign-in page */
	Activity addCharacter() throws Exception {
		title();
		m_Host.click("ButtonStart");
		m_Host.click("checkBox1");
		m_Host.click("button1");
		m_Host.close();
		m_Host.click("onClickAddChara");
		m_Host.signIn("player1", "pass1234", "1990", "4", "1");
		return m_Host.click("onClickSelect");
	}

	/** clicks the row (the nearest clickable view: a menu row, a list row) that shows text */
	Activity menu(String text) {
		View v = m_Host.find(text);
		while (!v.isClickable()) v = (View) v.getParent();
		return m_Host.click(v);
	}

	/** closes the shown screen as BACK does */
	Activity back() {
		m_Host.top().finish();
		return m_Host.settle();
	}

	/** the outside app's intent (browser, store) a click starts, after its request if any: not followed here */
	Intent browse(View v) throws Exception {
		v.performClick();
		Intent i = null;
		for (int n = 0; n < 100 && i == null; n++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			i = shadowOf(m_Host.top()).getNextStartedActivity();
			if (i == null) TimeUnit.MILLISECONDS.sleep(50);
		}
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		return i;
	}

	// version check (update badge) and the title's banners, which open their links
	@Test
	public void titleChecksVersionAndShowsBanners() throws Exception {
		// a fresh process: the title's five-minute version-check timer is unset
		Field last = ActivityBase.class.getDeclaredField("m_LastAppVerCheckTime");
		last.setAccessible(true);
		last.setLong(null, 0);
		Activity a = title();
		assertTrue(a instanceof TitleActivity);
		assertEquals(1, ((ViewPager) a.findViewById(R.id.ViewPaper)).getAdapter().getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.TextViewUpdateBadge).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ButtonStart).getVisibility());
		assertFalse(((UrlImageView) m_Host.find("UrlImageViewBanner")).isLoading());
		assertEquals("https://127.0.0.1/", browse(m_Host.find("UrlImageViewBanner")).getDataString());
	}

	// notices from the title
	@Test
	public void titleNewsOpensNotice() throws Exception {
		title();
		Activity a = m_Host.click("onClickNews");
		assertTrue(a instanceof NewsActivity);
		assertNotNull(m_Host.find("メンテナンスのお知らせ"));
		assertNotNull(m_Host.find("2026/12/14 09:00"));
		ListView list = (ListView) a.findViewById(R.id.listView1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(m_Host.settle() instanceof NewsDetailActivity);
		assertNotNull(m_Host.find("12月15日 6:00～12:00 にメンテナンスを行います。"));
	}

	// the app's update news; reading it clears the title's badge
	@Test
	public void updateNewsClearsBadge() throws Exception {
		title();
		Activity a = m_Host.click("onClickUpdateInfo");
		assertTrue(a instanceof ToolNewsActivity);
		ListView list = (ListView) a.findViewById(R.id.listView1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(m_Host.settle() instanceof ToolNewsDetailActivity);
		assertNotNull(m_Host.find("いくつかの不具合を直しました。"));
		back();
		a = back();
		assertTrue(a instanceof TitleActivity);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.TextViewUpdateBadge).getVisibility());
	}

	// the offline book viewer opens the engine without a login and comes back to the title
	@Test
	public void offlineBookViewer() throws Exception {
		title();
		assertTrue(m_Host.click("onClickBookViewerOffline") instanceof AppActivity);
		assertTrue(m_Host.click("bookViewerOffline: endCocos") instanceof TitleActivity);
	}

	// the terms must be accepted before the character list
	@Test
	public void termsMustBeAccepted() throws Exception {
		title();
		Activity a = m_Host.click("ButtonStart");
		assertTrue(a instanceof UserPolicyActivity);
		assertFalse(a.findViewById(R.id.button1).isEnabled());
		m_Host.click("checkBox1");
		assertTrue(m_Host.click("button1") instanceof LoginCharaSelectActivity);
		assertTrue(SysData.m_bUserPolicy2);
	}

	// a character added through the sign-in page is saved and listed; a wrong password adds none and the page says so
	@Test
	public void addCharacterThroughSignIn() throws Exception {
		title();
		m_Host.click("ButtonStart");
		m_Host.click("checkBox1");
		m_Host.click("button1");
		m_Host.close();
		m_Host.click("onClickAddChara");
		Activity a = m_Host.signIn("player1", "wrong", "1990", "4", "1");
		assertTrue(a instanceof LoginActivity);
		assertTrue(m_Host.m_Page.contains("ID、パスワードまたは生年月日が正しくありません。"));
		assertNull(m_Host.find("OK"));
		a = m_Host.signIn("player1", "pass1234", "1990", "4", "1");
		assertNotNull(m_Host.find("ブレイク"));
		a = m_Host.click("onClickSelect");
		assertTrue(a instanceof LoginCharaSelectActivity);
		assertEquals(1, GlobalData.inst().m_SaveDataList.size());
		assertNotNull(m_Host.find("アリナ"));
	}

	// with the slots full, adding offers the slot purchase; the store answers unpaid so the limit stays
	@Test
	public void slotPurchaseEndsUnpaid() throws Exception {
		addCharacter();
		m_Host.close();
		m_Host.click("onClickAddChara");
		assertNotNull(m_Host.find("特定商取引法に基づく表記"));
		Activity a = m_Host.click("はい");
		assertTrue(a instanceof LoginCharaSelectActivity);
		assertNull(m_Host.find("キャラクターの登録枠を増やしました。"));
		assertEquals(1, GlobalData.inst().m_MaxSlot);
		m_Host.click("onClickAddChara");
		assertNotNull(m_Host.find("はい"));
		assertEquals(1, GlobalData.inst().m_SaveDataList.size());
	}

	// deleting the saved character stops its notifications and goes back to the title with none saved
	@Test
	public void deleteSavedCharacter() throws Exception {
		addCharacter();
		m_Host.close();
		m_Host.click("onDeleteChara");
		assertTrue(m_Host.click("はい") instanceof TitleActivity);
		assertEquals(0, GlobalData.inst().m_SaveDataList.size());
		assertTrue(account().getJSONArray("characters").getJSONObject(0).getBoolean("isPushAllStop"));
	}

	// log in with the character (account gems shown), merge the coins, take the gifts
	@Test
	public void loginMergesCoinsAndTakesGifts() throws Exception {
		Activity a = m_Host.toMenu();
		assertTrue(a instanceof MenuActivity);
		assertTrue(m_Host.m_Log.stream().anyMatch(s -> s.contains("LoginCharaSelectActivity: | アカウント1 | 150 |")));
		assertTrue(m_Host.m_Log.stream().anyMatch(s -> s.contains("IntegrationActivity") && s.contains("iOS：30個 Android：100個 合計：130個")));
		assertTrue(m_Host.m_Log.stream().anyMatch(s -> s.contains("5ジェムプレゼント")));
		JSONObject acc = account();
		assertTrue(acc.getJSONObject("integration").getBoolean("isUnite"));
		assertEquals(130, acc.getInt("coin"));
		assertEquals(55, acc.getInt("coinFree"));
		assertEquals(0, acc.getJSONArray("presents").length());
		assertEquals(185, GlobalData.inst().getGemNum());
	}

	// an expired session (100401) leads to the sign-in page and the screen works again after it
	@Test
	public void reloginAfterSessionExpiry() throws Exception {
		m_Host.toMenu();
		menu("設定");
		m_Server.m_Sessions.clear();
		m_Host.click("onClickLoginHistory");
		assertNotNull(m_Host.find("ログインの有効期限が切れました。もう一度ログインしてください。"));
		assertTrue(m_Host.click("OK") instanceof LoginActivity);
		assertTrue(m_Host.signIn("player1", "pass1234", "1990", "4", "1") instanceof LoginHistoryActivity);
		assertEquals(1, m_Server.m_Sessions.size());
		back();
		m_Host.click("onClickLoginHistory");
		assertNotNull(m_Host.find("日時：2026/12/13 21:00"));
	}

	// a pushed notice becomes a notification; opening it starts the app and shows the notice
	@Test
	public void pushNotificationOpensNotice() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		Intent push = new Intent(GCMBaseIntentService.ACTION_RECEIVE).putExtra("body", "メンテナンスのお知らせ").putExtra("type", "1").putExtra("newsNo", "101");
		Robolectric.buildService(GCMIntentService.class, push).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < 100 && shadowOf(nm).getAllNotifications().isEmpty(); i++) {
			TimeUnit.MILLISECONDS.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		Activity a = m_Host.start(shadowOf(n.contentIntent).getSavedIntent());
		assertTrue(a instanceof NewsDetailActivity);
		assertNotNull(m_Host.find("12月15日 6:00～12:00 にメンテナンスを行います。"));
	}

	// with the slot purchase owned (the test's own purchase) a second character is added and chosen from the menu
	@Test
	public void switchCharacterFromMenu() throws Exception {
		IabHelper.OWNED.addPurchase(new Purchase("character_unlock", "{}", ""));
		m_Host.toMenu();
		assertEquals(10, GlobalData.inst().m_MaxSlot);
		assertTrue(menu("キャラクター切り替え") instanceof LoginCharaSelectActivityMenu);
		m_Host.close();
		m_Host.click("onClickAddChara");
		m_Host.signIn("player1", "pass1234", "1990", "4", "1");
		assertTrue(menu("ブレイク") instanceof LoginCharaSelectActivity);
		m_Host.close();
		assertEquals(2, GlobalData.inst().m_SaveDataList.size());
		assertTrue(menu("ブレイク") instanceof MenuActivity);
		assertEquals("CD789-012", ((TextView) m_Host.top().findViewById(R.id.textView2)).getText().toString());
		assertEquals("1002", m_Server.m_Sessions.get(GlobalData.inst().m_SessionID)[1]);
	}

	// settings: the number of notifications kept, login history, credits, guidelines, terms
	@Test
	public void settingsScreens() throws Exception {
		m_Host.toMenu();
		assertTrue(menu("設定") instanceof ConfigActivity);
		View reset = (View) m_Host.find("確認ダイアログの表示設定を元に戻す").getParent();
		assertEquals("元に戻す", ((TextView) reset.findViewById(R.id.ButtonClear)).getText().toString());
		assertTrue(m_Host.click("onClickNotification") instanceof ConfigNotificationActivity);
		m_Host.click("onClickNumberOfNotification");
		assertTrue(menu("1件") instanceof ConfigNotificationActivity);
		assertNotNull(m_Host.find("1件"));
		m_Host.click("onClickNumberOfNotification");
		assertTrue(menu("10件") instanceof ConfigNotificationActivity);
		assertEquals(10, SysData.m_NumberOfNotification);
		back();
		assertTrue(m_Host.click("onClickLoginHistory") instanceof LoginHistoryActivity);
		assertNotNull(m_Host.find("日時：2026/12/13 21:00"));
		back();
		assertTrue(m_Host.click("onClickCredit") instanceof CreditActivity);
		assertEquals("クレジット", ((TextView) m_Host.top().findViewById(R.id.TextViewCaption)).getText().toString());
		back();
		assertTrue(m_Host.click("onClickGuideline") instanceof GuidelineActivity);
		back();
		assertTrue(m_Host.click("onClickUserPolicy") instanceof CreditActivity);
		assertEquals("利用規約", ((TextView) m_Host.top().findViewById(R.id.TextViewCaption)).getText().toString());
	}

	// log out ends the account's sessions and shows the result on the character list
	@Test
	public void logoutEndsSessions() throws Exception {
		m_Host.toMenu();
		menu("ログアウト");
		Activity a = m_Host.click("onClickLogout");
		assertTrue(a instanceof LoginCharaSelectActivity);
		assertNotNull(m_Host.find("ログアウトしました。"));
		assertEquals(0, m_Server.m_Sessions.size());
	}

	// hints; the support page gets the character's data; the menu's banners open their pages
	@Test
	public void hintsSupportAndBanners() throws Exception {
		m_Host.toMenu();
		assertTrue(menu("ヒント") instanceof HintActivity);
		back();
		View support = m_Host.find("お問い合わせ");
		while (!support.isClickable()) support = (View) support.getParent();
		Intent i = browse(support);
		assertTrue(new String(i.getByteArrayExtra("com.android.browser.post_data")).startsWith("huid=1001&"));
		assertEquals("http://www.publisher.example/smart/market/", browse(m_Host.find("imageMarket")).getDataString());
		assertTrue(browse(m_Host.find("imageDq")).getDataString().contains("dqportal"));
		assertEquals("market://details?id=com.ganganonline.ganganonline.a", browse(m_Host.find("imageGangan")).getDataString());
	}

	// the shop lists the products with the store's prices; a purchase ends unpaid
	@Test
	public void shopPurchaseEndsUnpaid() throws Exception {
		m_Host.toMenu();
		assertTrue(menu("ジェムを買う") instanceof ShopActivity);
		m_Host.close();
		m_Host.click("ButtonOver20");
		assertNotNull(m_Host.find("¥120"));
		m_Host.click("ButtonBuy");
		assertNotNull(m_Host.find("ジェム10個を¥120で購入しますか？"));
		m_Host.click("購入する");
		assertNotNull(m_Host.find("購入をキャンセルしました。"));
		assertTrue(IabHelper.OWNED.getAllOwnedSkus().isEmpty());
		assertEquals(130, account().getInt("coin"));
	}

	// an account in limited mode gets no sales
	@Test
	public void limitedModeStopsSales() throws Exception {
		m_Host.toMenu();
		account().put("isLimitedMode", true);
		menu("ジェムを買う");
		assertNotNull(m_Host.find("ただいまジェムの販売を停止しています。"));
		assertNotNull(m_Host.find("購入できる商品はありません。"));
		assertNull(m_Host.find("ButtonBuy"));
	}

	// without gems a special draw offers the gem purchase, which leads to the shop
	@Test
	public void gemShortageLeadsToShop() throws Exception {
		account().put("coin", 0).put("coinFree", 0).getJSONArray("presents").getJSONObject(0).put("coin", 0);
		account().getJSONObject("integration").put("iosCoin", 0);
		m_Host.toMenu();
		m_Host.click("button2");
		menu("スペシャル福引");
		m_Host.click("ReceiptStorageView");
		m_Host.close();
		menu("どうぐぶくろ");
		m_Host.click("onClickDecide");
		m_Host.click("onClickSelectTicketStorage");
		menu("どうぐぶくろ");
		m_Host.click("onClickDecide");
		assertNotNull(m_Host.find("ジェムが足りません。\n（必要なジェム：5）"));
		assertTrue(m_Host.click("ジェムを買う") instanceof ShopActivity);
	}

	// the menu: two tabs, the remembered tab, and the slide menu opening a screen through the menu
	@Test
	public void menuTabsAndSlideMenu() throws Exception {
		Activity a = m_Host.toMenu();
		m_Host.click("button2");
		assertEquals(View.VISIBLE, a.findViewById(R.id.scrollView2).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.scrollView1).getVisibility());
		assertEquals(1, GlobalData.inst().m_MenuTab);
		m_Host.click("button1");
		menu("ヒント");
		m_Host.top().onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// the chosen screen calls the server: the character list under the menu is not resumed on the way, so the session holds
		Activity bank = menu("銀行");
		assertTrue(bank instanceof BankActivity);
		assertEquals("30,000", ((TextView) bank.findViewById(R.id.TextViewBank)).getText().toString());
		assertNull(GlobalData.inst().m_SlideMenuItem);
	}
}
