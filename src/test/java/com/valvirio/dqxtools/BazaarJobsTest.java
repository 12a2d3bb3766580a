/*
 * Walks the bazaar screens through an AppHost as a user would, against a GameServer started fresh
 * for each test, and checks both the screens' texts and the server's JSON world. Tests edit
 * m_World directly, before or during a flow, to set up cases such as a named seller, an empty
 * bank, an expired offer or a full storage; the app sees each change on its next request. Every
 * flow reaches the menu through toMenu and a premium-tab entry, then uses row, type and screen to
 * drive and read the UI.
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

import com.valvirio.dqxtools_core.bazaar.BazaarCancelActivity;
import com.valvirio.dqxtools_core.bazaar.BazaarSearchResultActivity;
import com.valvirio.dqxtools_core.storage.StorageActivity;

import standin.GameServer;

/** Bazaar search and buy, listing an item, cancelling a listing or changing its price */
@RunWith(RobolectricTestRunner.class)
public class BazaarJobsTest {
	/**
	 * Started in setUp and stopped in tearDown, so no test sees another's edits to the world.
	 */
	GameServer m_Server;
	/**
	 * Doesn't print; screen() reads its log instead.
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

	JSONObject me() throws Exception {
		// Used as the signed-in character: the tests check its gold, bank and mails.
		return m_Server.m_World.getJSONArray("accounts").getJSONObject(0).getJSONArray("characters").getJSONObject(0);
	}

	JSONArray listings() throws Exception {
		return m_Server.m_World.getJSONObject("bazaar").getJSONArray("listings");
	}

	JSONObject listing(long no) throws Exception {
		// Listings are matched by bazaarItemNo given as a string; the tests' assertNull relies on
		// a null when none matches.
		return GameServer.find(listings(), "bazaarItemNo", String.valueOf(no));
	}

	/** the character's mail that carries an item of the kind, or null */
	JSONObject mailWith(JSONObject chara, String hash) throws Exception {
		JSONArray mails = chara.getJSONArray("mails");
		for (int i = 0; i < mails.length(); i++) {
			JSONObject it = mails.getJSONObject(i).optJSONObject("item");
			// Mails without an item are skipped through optJSONObject.
			if (it != null && it.getString("webItemNoHash").equals(hash)) return mails.getJSONObject(i);
		}
		return null;
	}

	/** from the menu's premium tab, opens the entry with text */
	void premium(String text) throws Exception {
		m_Host.toMenu();
		// button2 opens the premium tab, whose rows carry the entry texts.
		m_Host.click("button2");
		row(text);
		// Dismisses the dialog the entry's screen shows first.
		m_Host.close();
	}

	/** clicks the table row (or menu row) around the shown text */
	void row(String text) {
		View v = m_Host.find(text);
		assertNotNull(text, v);
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		m_Host.click(v);
	}

	/** types a number on the shown number pad */
	void type(String digits) {
		// Clears first so the pad holds only the typed digits; each digit key's id name is
		// ButtonNum followed by the digit.
		m_Host.click("ButtonNumClear");
		for (char c : digits.toCharArray()) m_Host.click("ButtonNum" + c);
	}

	/** the texts of the shown screen and its dialogs */
	String screen() {
		// Clearing m_Reported forces report to log the current screen again, so the last log entry
		// reflects it now.
		m_Host.m_Reported = null;
		m_Host.report();
		return m_Host.m_Log.get(m_Host.m_Log.size() - 1);
	}

	/** search the market for the given kind of goods (category 道具) and list the offers */
	void searchGoods(String small, String item) {
		row("種類");
		row("道具");
		// Asserts that the category's empty-result message isn't shown before narrowing the
		// search.
		assertNull(m_Host.find("条件に合うアイテムはありません。"));
		row(small);
		if (item != null) row(item);
		m_Host.click("onClickSearch");
	}

	@Test
	public void searchAndBuy() throws Exception {
		// the seller has had no mail yet
		listing(7001).put("sellerWebPcNo", "2002").put("sellerPcName", "ルカ");
		// Seller 2002 is set so that the proceeds can be checked in that player's mail afterwards.
		premium("購入");
		searchGoods("消費アイテム", "やくそう");
		// A unit price of 12G times 10 pieces gives the 120G total shown in the row.
		assertTrue(screen(), screen().contains("12G x 10個 = 120G"));
		row("やくそう");
		m_Host.click("onClickPurchase");
		m_Host.click("購入する");
		assertTrue(screen(), screen().contains("やくそうを購入し、郵便局に送りました。 検索結果に戻りますか？"));
		// Answering yes returns to the result list, which no longer holds the bought offer.
		assertTrue(m_Host.click("はい") instanceof BazaarSearchResultActivity);
		assertFalse(screen(), screen().contains("やくそう"));
		assertNull(listing(7001));
		// Gold falls by exactly the 120G price.
		assertEquals(120000 - 120, me().getInt("gold"));
		assertNotNull(mailWith(me(), "h_yakusou"));
		// The seller's mail carries 120G less 6G, that is 5% of the price kept back.
		assertEquals(120 - 6, GameServer.find(m_Server.m_World.getJSONArray("players"), "webPcNo", "2002").getJSONArray("mails").getJSONObject(0).getInt("gold"));
	}

	/** short of gold the price is drawn from the bank; an offer sold meanwhile is refused */
	@Test
	public void buyWithBankGoldAndSoldOut() throws Exception {
		// 50 gold is under the 120G price, so the purchase needs a bank withdrawal.
		me().put("gold", 50);
		premium("購入");
		searchGoods("道具全部", null);
		row("やくそう");
		me().put("safegold", 0);	// the bank emptied meanwhile: refused with the balance of the answer
		m_Host.click("onClickPurchase");
		// The confirmation announces a 1,000G withdrawal, but the server's bank now holds 0, so
		// the buy is refused and the answer's balance is shown.
		assertTrue(screen(), screen().contains("銀行から1,000Gを引き出します。"));
		m_Host.click("購入する");
		assertTrue(screen(), screen().contains("銀行の残高：0G"));
		m_Host.click("OK");
		// With 30 in the bank the retry goes through.
		me().put("safegold", 30);
		m_Host.click("onClickPurchase");
		m_Host.click("購入する");
		m_Host.click("はい");
		// 50 on hand plus 1,000 withdrawn minus the 120G price leaves 930.
		assertEquals(50 + 1000 - 120, me().getInt("gold"));
		assertEquals(29, me().getInt("safegold"));

		row("どうのこうせき");
		// Expiring offer 7002 after its row was opened makes the server answer that it has sold.
		listing(7002).put("expiresAt", 0);
		m_Host.click("onClickPurchase");
		m_Host.click("購入する");
		assertTrue(screen(), screen().contains("このアイテムはすでに売れてしまいました。"));
		// The refused buy leaves gold at 930, the value after the first purchase.
		assertEquals(930, me().getInt("gold"));
	}

	@Test
	public void listItemForSale() throws Exception {
		premium("出品");
		row("どうぐぶくろ");
		row("やくそう");
		m_Host.click("onClickSearch");
		// The price look-up shows both the item's total and the market section.
		assertTrue(screen(), screen().contains("12G x 10個 = 120G") && screen().contains("出品中の相場"));
		m_Host.top().onBackPressed();
		// onBackPressed is called directly rather than through click, so settle has to follow.
		m_Host.settle();
		m_Host.click("onClickSell");
		row("個数");
		type("3");
		m_Host.click("onClickDecide");
		row("出品価格");
		type("500");
		m_Host.click("onClickDecide");
		// A 500G price leaves 475G after 5% (25G), and the listing fee shows as -100G.
		assertTrue(screen(), screen().contains("500 | 475G | 出品手数料 | -100G"));
		m_Host.click("onClickSell");
		m_Host.click("出品する");
		m_Host.click("OK");
		// After the final OK the app is back on the storage screen.
		assertTrue(m_Host.top() instanceof StorageActivity);
		JSONObject l = listings().getJSONObject(listings().length() - 1);
		assertEquals(500, l.getInt("bazaarPrice"));
		assertEquals(3, l.getJSONObject("item").getInt("itemStackCount"));
		// Only the 100G fee leaves the character's gold.
		assertEquals(120000 - 100, me().getInt("gold"));

		m_Host.top().onBackPressed();
		m_Host.settle();
		row("出品の取り下げ");
		m_Host.close();
		// 500G over 3 pieces shows as 167G each, 166.67 rounded.
		assertTrue(screen(), screen().contains("やくそう | 167G x 3個 = 500G"));
	}

	/** no price: selling stays off; gold below the entry fee: the fee is refused before the server */
	@Test
	public void sellNeedsPriceAndFee() throws Exception {
		me().put("gold", 50);
		premium("出品");
		row("どうぐぶくろ");
		row("やくそう");
		m_Host.click("onClickSell");
		// With no price set the sell button is disabled and a caution image shows.
		assertFalse(m_Host.find("ButtonSell").isEnabled());
		assertNotNull(m_Host.find("ImageViewCaution"));
		row("出品価格");
		type("500");
		m_Host.click("onClickDecide");
		assertTrue(m_Host.find("ButtonSell").isEnabled());
		assertNull(m_Host.find("ImageViewCaution"));
		assertNull(m_Host.find("LinearLayoutCurrentPrice"));	// a first listing has no current price
		m_Host.click("onClickSell");
		// 50 gold is under the 100G fee, so the app refuses without a request.
		assertTrue(screen(), screen().contains("出品手数料のゴールドが足りません。"));
		// The assertion expects the listings to stay at the four the world holds.
		assertEquals(4, listings().length());
	}

	/** an untradable item: its row and its detail say it can't be listed, and the detail's listing and price look-up are off */
	@Test
	public void untradableItemIsNotListed() throws Exception {
		// Marks the first item of the first storage untradable before the flow reads it.
		me().getJSONArray("storages").getJSONObject(0).getJSONArray("items").getJSONObject(0).put("isNotTradable", true);
		premium("出品");
		row("どうぐぶくろ");
		assertTrue(screen(), screen().contains("出品できないアイテムです。 | 1 | やくそう"));
		row("やくそう");
		assertTrue(screen(), screen().contains("このアイテムはバザーに出品できません。"));
		assertFalse(m_Host.find("ButtonSell").isEnabled() || m_Host.find("ButtonSearch").isEnabled());
	}

	@Test
	public void cancelAndChangePrice() throws Exception {
		// All three listings are put under seller 1001 so that they show in the cancel list.
		listing(7001).put("sellerWebPcNo", "1001").put("sellerPcName", "アリナ");
		listing(7002).put("sellerWebPcNo", "1001").put("sellerPcName", "アリナ");
		listing(7003).put("sellerWebPcNo", "1001").put("sellerPcName", "アリナ");
		premium("出品の取り下げ");
		assertTrue(screen(), screen().contains("こうげき力＋2"));	// the sword's alchemy effect in its row
		row("やくそう");
		m_Host.click("onClickCancel");
		m_Host.click("取り消す");
		assertTrue(screen(), screen().contains("やくそうの出品を取り消し、郵便局に戻しました。"));
		assertTrue(m_Host.click("OK") instanceof BazaarCancelActivity);
		assertFalse(screen(), screen().contains("やくそう"));
		assertTrue(screen(), screen().contains("出品中のアイテムを選んでください。"));
		assertNull(listing(7001));
		// The cancelled item comes back as a mail.
		assertNotNull(mailWith(me(), "h_yakusou"));

		row("どうのこうせき");
		m_Host.click("onClickResetPrice");
		// Unlike a first listing, the re-price screen shows the current price.
		assertNotNull(m_Host.find("LinearLayoutCurrentPrice"));
		row("新しい価格");
		type("900");
		m_Host.click("onClickDecide");
		m_Host.click("onClickSell");
		m_Host.click("再出品する");
		// A second confirmation appears because the offer was just listed, and the same button
		// text confirms it.
		assertTrue(screen(), screen().contains("出品したばかりですが、価格を変更しますか？"));
		m_Host.click("再出品する");
		m_Host.click("OK");
		assertTrue(m_Host.top() instanceof BazaarCancelActivity);
		// 900G over 5 pieces is 180G each.
		assertTrue(screen(), screen().contains("どうのこうせき | 180G x 5個 = 900G"));
		assertEquals(900, listing(7002).getInt("bazaarPrice"));
		// Re-pricing charged the 100G fee.
		assertEquals(120000 - 100, me().getInt("gold"));
	}

	/** taking a listing back into a storage filled meanwhile is refused with the storage's name */
	@Test
	public void cancelIntoFullStorage() throws Exception {
		listing(7001).put("sellerWebPcNo", "1001").put("sellerPcName", "アリナ");
		premium("出品の取り下げ");
		row("やくそう");
		// Opens the picker for the storage the item goes back to.
		m_Host.click("ReceiptStorageView");
		row("倉庫1");
		m_Host.click("onClickDecide");
		assertTrue(screen(), screen().contains("受け取り先 | 倉庫1"));
		// Storage 4 is shrunk to 2 slots after the choice, so the target is full when the cancel
		// is sent.
		GameServer.find(me().getJSONArray("storages"), "storageId", "4").put("storageMaxSize", 2);
		m_Host.click("onClickCancel");
		m_Host.click("取り消す");
		assertTrue(screen(), screen().contains("倉庫1に空きがないため、やくそうを戻せません。"));
		// The refused cancel leaves listing 7001 in place.
		assertNotNull(listing(7001));
	}
}
