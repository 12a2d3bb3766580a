/*
 * Runs the storage, bank, genki charge, mail and exchange screens from the menu, then checks both
 * the texts shown and the server's world. The helpers read that world directly: chara returns a
 * character of the first account, and count sums an item's stacks over all of that character's
 * storages. Results are therefore checked against stored data and not only the screen. The tests
 * rest on the same starting data. For example, the tool bag's three 元気玉S and five やくそう seen in
 * storageItemDetail are what genkiCharge, genkidamaToTickets and readMail add to or take from.
 */
package com.valvirio.dqxtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import standin.GameServer;

/** Jobs of storage, bank, genki charge, mail and ticket exchange, each from the menu against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StorageMailJobsTest {
	GameServer m_Server;
	AppHost m_Host = new AppHost(false);

	@Before
	public void setUp() throws Exception {
		m_Server = GameServer.start(0);
		m_Host.toMenu();
	}

	@After
	public void tearDown() {
		m_Server.stop();
	}

	/** clicks the shown text's nearest clickable view (menu rows, list rows, storage rows) */
	Activity tap(String text) {
		// Climbs from the view showing the text to the first ancestor with a click listener, since
		// rows take the click on the row rather than on its label. A missing text fails with the
		// host's last log entry, which shows where the app was.
		View v = m_Host.find(text);
		if (v == null) throw new AssertionError("no view " + text + " on " + m_Host.m_Log.get(m_Host.m_Log.size() - 1));
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		return m_Host.click(v);
	}

	String text(int id) {
		return ((TextView) m_Host.top().findViewById(id)).getText().toString();
	}

	JSONObject chara(int i) throws Exception {
		return m_Server.m_World.getJSONArray("accounts").getJSONObject(0).getJSONArray("characters").getJSONObject(i);
	}

	/**
	 * Adds up itemStackCount for every item whose webItemNoHash matches, across all storages of
	 * the character. For example, 3 in the tool bag and 2 in a warehouse give 5.
	 */
	int count(int chara, String hash) throws Exception {
		int n = 0;
		JSONArray storages = chara(chara).getJSONArray("storages");
		for (int i = 0; i < storages.length(); i++) {
			JSONArray items = storages.getJSONObject(i).getJSONArray("items");
			for (int j = 0; j < items.length(); j++) {
				if (items.getJSONObject(j).getString("webItemNoHash").equals(hash)) n += items.getJSONObject(j).getInt("itemStackCount");
			}
		}
		return n;
	}

	/** two small genki-dama from the charge time into the tool bag */
	@Test
	public void genkiCharge() throws Exception {
		tap("元気玉チャージ");
		m_Host.close();
		m_Host.click(m_Host.top().findViewById(R.id.ReceiptStorageView));
		tap("どうぐぶくろ");
		m_Host.click("ButtonDecide");
		View s = m_Host.top().findViewById(R.id.SpinBoxViewGenkidamaS);
		m_Host.click(s.findViewById(R.id.ButtonPlus));
		m_Host.click(s.findViewById(R.id.ButtonPlus));
		m_Host.click("onClickExchange");
		assertTrue(m_Host.find("元気チャージ2時間分を\n元気玉S：2個  \nに交換しますか？\n受け取り先：どうぐぶくろ") != null);
		m_Host.click("交換する");
		assertTrue(m_Host.find("元気チャージを\n元気玉S：2個  \nに交換しました。\n受け取り先：どうぐぶくろ") != null);
		m_Host.click("OK");
		// 5 is the tool bag's starting 3 plus the 2 exchanged. chargeTime drops from 40 to 38, one
		// per 元気玉S, matching the dialog's two hours.
		assertEquals(5, count(0, "h_gd_s"));
		assertEquals(38, chara(0).getInt("chargeTime"));
	}

	/** the folders, the tool bag's items, an item's details and the next item's */
	@Test
	public void storageItemDetail() throws Exception {
		tap("持ち物・預かり所");
		m_Host.close();
		assertTrue(m_Host.find("7/10") != null && m_Host.find("ドール") != null && m_Host.find("フレンドに送る") == null);
		// the doll's part and its details; the fish storage counts in 匹
		tap("ドール");
		tap("かわのぼうし");
		assertTrue(m_Host.find("革でできた帽子。") != null && m_Host.find("ReceiptStorageView") == null);
		// Each finish followed by settle steps back one screen: first from the part's detail, then
		// from the doll's list to the folders.
		m_Host.top().finish();
		m_Host.settle();
		m_Host.top().finish();
		m_Host.settle();
		tap("魚保管庫");
		assertTrue(m_Host.find("4匹") != null);
		m_Host.top().finish();
		m_Host.settle();
		tap("どうぐぶくろ");
		m_Host.close();
		tap("やくそう");
		m_Host.close();
		// The tool bag's やくそう shows 5, and onClickNext moves the detail to the bag's next item,
		// 元気玉S with 3.
		assertTrue(m_Host.find("HPを少し回復する。") != null && m_Host.find("5個") != null);
		m_Host.click("onClickNext");
		assertTrue(m_Host.find("元気玉S") != null && m_Host.find("3個") != null);
		// the equipment bag's detail rows show each item's alchemy effects
		m_Host.top().finish();
		m_Host.settle();
		m_Host.top().finish();
		m_Host.settle();
		tap("そうびぶくろ");
		m_Host.close();
		m_Host.click("onClickToggleDetail");
		assertTrue(m_Host.find("しゅび力＋3") != null);
	}

	/** depositing 5 units, then withdrawing: 99 keyed is held at the 35 units the bank holds */
	@Test
	public void bankDepositWithdraw() throws Exception {
		tap("銀行");
		m_Host.close();
		m_Host.click("onClickDeposit");
		m_Host.click("5");
		m_Host.click("ButtonDecide");
		m_Host.click("預ける");
		m_Host.click("OK");
		// Amounts are keyed in thousands. Keying 5 deposits 5,000G, so the pocket goes from
		// 120,000 to 115,000, and safegold, counted in those units, goes from 30 to 35.
		assertEquals("115,000", text(R.id.TextViewPocket));
		assertEquals(35, chara(0).getInt("safegold"));
		m_Host.click("onClickWithdraw");
		m_Host.click("9");
		m_Host.click("9");
		// Keying 9 twice asks for 99 thousand, but the field is held at the 35 thousand in the
		// bank. The pocket then reaches 115,000 + 35,000 = 150,000.
		assertEquals("35,000", text(R.id.TextViewWithdrawGold));
		m_Host.click("ButtonDecide");
		m_Host.click("引き出す");
		m_Host.click("OK");
		assertEquals("150,000", text(R.id.TextViewPocket));
		assertEquals("0", text(R.id.TextViewBank));
		assertEquals(0, chara(0).getInt("safegold"));
	}

	/** take a letter and its item, take gold, throw a letter away, reply from the history */
	@Test
	public void readMail() throws Exception {
		tap("受け取り箱");
		m_Host.close();
		tap("ブレイクさんからの手紙");
		m_Host.click("onClickTakeLetter");
		m_Host.click("受け取る");
		m_Host.click("OK");
		m_Host.click("onClickTakeContent");
		tap("どうぐぶくろ");
		m_Host.click("ButtonDecide");
		m_Host.click("OK");
		// the emptied mail is gone: the list shows again
		assertEquals(8, count(0, "h_yakusou"));
		// The taken letter itself becomes the first item of the storage found by storageId 3.
		assertEquals("h_letter", GameServer.find(chara(0).getJSONArray("storages"), "storageId", "3").getJSONArray("items").getJSONObject(0).getString("webItemNoHash"));
		assertEquals(null, m_Host.find("ブレイクさんからの手紙"));

		tap("500G");
		m_Host.click("onClickTakeContent");
		m_Host.click("OK");
		// The 120,000 starting gold plus the 500G mail gives 120500.
		assertEquals(120500, chara(0).getInt("gold"));
		tap("ミラさんからの手紙");
		m_Host.click("onClickDelete");
		m_Host.click("捨てる");
		m_Host.click("OK");
		assertEquals(3, chara(0).getJSONArray("mails").length());

		m_Host.click("onClickRecieveHistory");
		assertTrue(m_Host.find("やくそう") != null && m_Host.find("ブレイク") != null && m_Host.find("送付日：2026/12/13 08:30") != null);
		m_Host.click("onClickSelect");
		m_Host.click("返事を書く");
		assertTrue(m_Host.top() instanceof com.valvirio.dqxtools_core.post.PostSendActivity);
		assertTrue(m_Host.find("ブレイク") != null);
	}

	/** collecting the sales gold and the prize tickets */
	@Test
	public void collectSalesAndPrizes() throws Exception {
		tap("受け取り箱");
		m_Host.close();
		// the bazaar tab's body shows on its tab only
		assertEquals(null, m_Host.find("onClickBazaarRecv"));
		m_Host.click("onClickTabBazaar");
		m_Host.click("onClickBazaarRecv");
		m_Host.click("受け取る");
		m_Host.click("OK");
		// The sales add 1,800G to the 120,000 starting gold.
		assertEquals(121800, chara(0).getInt("gold"));
		m_Host.click("onClickTabLottery");
		m_Host.click("onClickLotteryRecv");
		m_Host.click("受け取る");
		// the tickets of the one prize mail, all received after the reload that followed the sales
		assertTrue(m_Host.find("交換券を2枚受け取りました。") != null);
		m_Host.click("OK");
		assertEquals(5, count(0, "h_spfukubikiken"));
	}

	/** the momon shop's purchase history */
	@Test
	public void momonHistory() throws Exception {
		tap("モーモンバザー");
		m_Host.close();
		assertTrue(m_Host.find("ひまわり") != null && m_Host.find("240G") != null && m_Host.find("2個") != null);
	}

	/** refusals: too few gems for the ticket exchange (the screen's own check), a full storage for the genki-dama (server 7004) */
	@Test
	public void exchangeErrors() throws Exception {
		JSONObject account = m_Server.m_World.getJSONArray("accounts").getJSONObject(0);
		// Two free gems and no paid ones are one short of the 3 the exchange needs. The screen
		// refuses before anything reaches the server, so the tickets stay at 2.
		account.put("coin", 0).put("coinFree", 2);
		m_Host.click("button2");
		tap("福引券の交換");
		m_Host.close();
		m_Host.click("onClickSelectTicketStorage");
		tap("どうぐぶくろ");
		m_Host.click("ButtonDecide");
		m_Host.click(m_Host.top().findViewById(R.id.SpinBoxViewGenkidamaS).findViewById(R.id.ButtonPlus));
		m_Host.click("onClickExchange");
		assertTrue(m_Host.find("交換にはジェムが3個必要です。") != null && m_Host.find("ジェムを買う") != null);
		m_Host.click("キャンセル");
		assertEquals(2, count(0, "h_fukubikiken"));
		m_Host.top().finish();
		m_Host.settle();

		// The third storage, which the refusal names 倉庫1, is shrunk to 2 slots so it cannot take
		// the 元気玉S. The server refuses, and chargeTime stays at its starting 40.
		chara(0).getJSONArray("storages").getJSONObject(2).put("storageMaxSize", 2);
		m_Host.click("button1");
		tap("元気玉チャージ");
		m_Host.close();
		m_Host.click(m_Host.top().findViewById(R.id.ReceiptStorageView));
		tap("倉庫1");
		m_Host.click("ButtonDecide");
		m_Host.click(m_Host.top().findViewById(R.id.SpinBoxViewGenkidamaS).findViewById(R.id.ButtonPlus));
		m_Host.click("onClickExchange");
		m_Host.click("交換する");
		assertTrue(m_Host.find("倉庫1に空きがありません。") != null);
		assertEquals(40, chara(0).getInt("chargeTime"));
	}

	/** genki-dama of the tool bag to lottery tickets */
	@Test
	public void genkidamaToTickets() throws Exception {
		m_Host.click("button2");
		tap("福引券の交換");
		m_Host.close();
		m_Host.click("onClickSelectGenkidamaStorage");
		tap("どうぐぶくろ");
		m_Host.click("onClickSelectTicketStorage");
		tap("どうぐぶくろ");
		m_Host.click("ButtonDecide");
		View s = m_Host.top().findViewById(R.id.SpinBoxViewGenkidamaS);
		m_Host.click(s.findViewById(R.id.ButtonPlus));
		m_Host.click("onClickExchange");
		m_Host.click("交換する");
		m_Host.click("OK");
		// One 元気玉S becomes one ticket: tickets go from 2 to 3, and 元気玉S from 3 to 2.
		assertEquals(3, count(0, "h_fukubikiken"));
		assertEquals(2, count(0, "h_gd_s"));
	}

	/** a letter on the second paper with the hammer and 1,000G to the account's second character, who reads it */
	@Test
	public void sendMail() throws Exception {
		tap("手紙を書く");
		m_Host.close();
		m_Host.click("onClickSelectBinsen");
		android.widget.Gallery g = (android.widget.Gallery) m_Host.top().findViewById(R.id.gallery1);
		g.setSelection(1);
		m_Host.settle();
		// one drawn frame: the papers' images load when drawn, and a paper still loading takes no tap
		android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888);
		m_Host.top().getWindow().getDecorView().draw(new android.graphics.Canvas(frame));
		m_Host.settle();
		// Position 1 picks the second paper, and the click is taken because the drawn frame has
		// loaded that paper's image.
		g.performItemClick(g.getSelectedView(), 1, 1);
		m_Host.settle();
		m_Host.click("onClickInput");
		((TextView) m_Host.top().findViewById(R.id.editText1)).setText("ハンマーを送ります。");
		m_Host.click("onClickOk");
		m_Host.click("onClickAddFriend");
		View row = m_Host.find("ブレイク");
		while (row.findViewById(R.id.checkBox1) == null) row = (View) row.getParent();
		// Climbs from the name to the row that holds the check box, since the check box is what
		// selects the recipient.
		m_Host.click(row.findViewById(R.id.checkBox1));
		m_Host.click("onClickOk");
		assertTrue(m_Host.find("ブレイク") != null && m_Host.find("今は受け取れません") == null);
		m_Host.click("onClickAddGoods");
		tap("どうぐぶくろ");
		assertTrue(AppHost.find((View) m_Host.find("見習いハンマー").getParent(), "TextViewDisable") == null);	// it can be attached
		tap("見習いハンマー");
		assertTrue(m_Host.find("添付する") != null);
		m_Host.click("onClickOption1");
		m_Host.click("onClickAddGold");
		m_Host.click("1");
		m_Host.click("0");
		m_Host.click("0");
		m_Host.click("0");
		m_Host.click("ButtonDecide");
		m_Host.click("onClickSend");
		assertTrue(m_Host.find("手紙と\n1,000Gと\n見習いハンマー 1個\nをブレイクさんに送りますか？") != null);
		m_Host.click("OK");
		assertTrue(m_Host.find("手紙と\nゴールドと\nアイテム\nを送りました。") != null);
		m_Host.click("OK");
		// Gold drops from 120,000 by the 1,000G attached and by 100 more, which this test expects
		// the sending to cost.
		assertEquals(119000 - 100, chara(0).getInt("gold"));

		// ブレイク reads it: the slot holds one character, so アリナ is taken off this device first
		m_Host.top().finish();
		m_Host.settle();
		tap("キャラクター切り替え");
		m_Host.close();
		m_Host.click("onDeleteChara");
		m_Host.click("はい");
		m_Host.click("ButtonStart");
		m_Host.close();
		m_Host.click("onClickAddChara");
		m_Host.signIn("player1", "pass1234", "1990", "4", "1");
		// rowClick reaches the select handler in ブレイク's row, not the first row's.
		rowClick("ブレイク", "onClickSelect");
		m_Host.close();
		m_Host.click("onClickSelectLogin");
		m_Host.close();
		tap("受け取り箱");
		m_Host.close();
		assertTrue(m_Host.find("1,000G") != null);
		tap("見習いハンマー");
		assertTrue(m_Host.find("見習いハンマー") != null && m_Host.find("1個") != null);
		// The typed words are kept as the second mail of the account's second character.
		assertEquals("ハンマーを送ります。", chara(1).getJSONArray("mails").getJSONObject(1).getString("word"));
	}

	/** clicks the view with that handler in the row that shows text */
	Activity rowClick(String text, String handler) {
		// Climbs from the text to the first ancestor that contains a view with the handler, then
		// clicks that view, so a row's button is reached from any text in the row.
		View row = m_Host.find(text);
		while (AppHost.find(row, handler) == null) row = (View) row.getParent();
		return m_Host.click(AppHost.find(row, handler));
	}
}
