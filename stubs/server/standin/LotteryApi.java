// Stand-in game server (see GameServer): lotteries ("fukubiki"): single, ten-draw and special draws, prize
// tables, the concierge and the developer-only lottery paths. Prize tables are world "fukubikiShops"
// [{index, name, ranks}] and "fukubikiSp" {ranks}; a rank is {rank, prizeTitle, weight, spTickets, happyShare,
// prizes: [{webItemNoHash, itemName, stackCount, itemType, housingIconUrlList, web3dUrl}]}: a rank with spTickets
// puts that many special tickets into the storage the draw's tickets came from, and with happyShare shares the
// luck with the character's friends; photos and a 3D model are files of files/. Tickets are items in the
// character's storages (StorageApi). A character's lottery state is its "fukubiki" {freeCount, maxFreeCount, buff,
// pending / spPending (drawn rank until giftitem2), renzoku / spRenzoku {totalCount, ranks, spTickets, items}
// (until giftitems), concierge, conciergeTotal, forceRank}.
package standin;

import java.util.Iterator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.GameServer.ApiError;
import standin.GameServer.Req;

class LotteryApi {
	static final String SUB_TICKET = "h_fukubikihojoken";
	static final String SP_TICKET = "h_spfukubikiken";
	// 補助券5枚で福引券1枚
	static final int SUB_PER_TICKET = 5;
	static final int RENZOKU_COUNT = 10;
	// 郵便局の保管場所ID, 自動(バフ)・再抽選の大陸ID, 特賞福引の大陸ID(setfukubikirank)
	static final int POST_OFFICE_ID = 99;
	static final int AUTO = 99;
	static final int SP_CONTINENT = 18;
	// ちいさなメダル: 保管場所でなく所持枚数(tinyMedals)に入る
	static final int ITEMTYPE_SMALLMEDAL = 2;
	static final Random RANDOM = new Random();

	static void register(GameServer s) {
		JSONObject w = s.m_World;

		s.on("/fukubiki/ticketlist/", r -> ticketList(r, false));
		s.on("/fukubiki/sp/ticketlist/", r -> ticketList(r, true));
		s.on("/fukubiki/shoplist/", r -> {
			JSONArray list = new JSONArray(), shops = w.getJSONArray("fukubikiShops");
			for (int i = 0; i < shops.length(); i++) {
				list.put(new JSONObject().put("name", shops.getJSONObject(i).getString("name")).put("index", shops.getJSONObject(i).getInt("index")));
			}
			return new JSONObject().put("fukubikiShopListValueList", list);
		});
		s.on("/fukubiki/itemlist/{continent}/", r -> itemList(s, GameServer.chara(r), shop(s, r.argInt(0))));
		s.on("/fukubiki/sp/itemlist/", r -> itemList(s, GameServer.chara(r), w.getJSONObject("fukubikiSp")));
		s.on("/fukubiki/storageinfo/{questId}/{zero}/{storageId}/{storageIndex}/", r -> {
			JSONObject c = GameServer.chara(r);
			boolean space = hasSlot(c, r.argInt(2), r.argInt(3));
			return new JSONObject().put("isSpace", space).put("storageDataList", space ? new JSONArray() : lack(c, r.argInt(2), r.argInt(3)));
		});

		// 1回: 大陸(99 = バフの自動福引), 引換券の保管場所, 受取先
		s.on("/fukubiki/play2/{continent}/{tSid}/{tSidx}/{rSid}/{rSidx}", r -> play(s, r, false));
		s.on("/fukubiki/richplay/{continent}/{tSid}/{tSidx}/{rSid}/{rSidx}", r -> play(s, r, false));
		s.on("/fukubiki/sp/play2/{type}/{tSid}/{tSidx}/{rSid}/{rSidx}", r -> play(s, r, true));
		s.on("/fukubiki/giftitem2/{tSid}/{tSidx}/{rSid}/{rSidx}/{prizeIndex}", r -> giftItem(s, r, "pending"));
		s.on("/fukubiki/sp/giftitem2/{tSid}/{tSidx}/{rSid}/{rSidx}/{prizeIndex}", r -> giftItem(s, r, "spPending"));

		// 10連: 大陸(99 = 保留中の結果の再生), 引換券の保管場所, 受取先
		s.on("/fukubiki/renzokuplay/{continent}/{tSid}/{tSidx}/{rSid}/{rSidx}", r -> renzoku(s, r, false));
		s.on("/debug/renzokuplay/{continent}/{tSid}/{tSidx}/{rSid}/{rSidx}", r -> renzoku(s, r, false));
		s.on("/fukubiki/sp/renzokuplay/{type}/{tSid}/{tSidx}/{rSid}/{rSidx}", r -> renzoku(s, r, true));
		s.on("/debug/sp/renzokuplay/{type}/{tSid}/{tSidx}/{rSid}/{rSidx}", r -> renzoku(s, r, true));
		s.on("/fukubiki/setitems/", r -> setItems(r, "renzoku"));
		s.on("/fukubiki/sp/setitems/", r -> setItems(r, "spRenzoku"));
		s.on("/fukubiki/giftitems/", r -> giftItems(s, r));
		s.on("/fukubiki/concierge/", r -> {
			JSONObject f = fukubiki(GameServer.chara(r));
			return new JSONObject().put("totalCount", f.optLong("conciergeTotal")).put("conciergeInfoValueList", concierge(f));
		});

		// 開発用
		s.on("/fukubiki/setcount/{used}/", r -> {
			JSONObject f = fukubiki(GameServer.chara(r));
			f.put("freeCount", Math.max(0, f.optInt("maxFreeCount") - r.argInt(0)));
			return new JSONObject();
		});
		s.on("/fukubiki/setfukubikirank/{continent}/{rank}", r -> {
			JSONObject f = fukubiki(GameServer.chara(r));
			if (!f.has("forceRank")) f.put("forceRank", new JSONObject());
			f.getJSONObject("forceRank").put(r.arg(0), r.argInt(1));
			return new JSONObject();
		});
		s.on("/debug/clearrenzokuresult/", r -> {
			JSONObject f = fukubiki(GameServer.chara(r));
			f.remove("renzoku");
			f.remove("spRenzoku");
			return new JSONObject();
		});
	}

	static JSONObject fukubiki(JSONObject c) throws Exception {
		if (!c.has("fukubiki")) c.put("fukubiki", new JSONObject().put("freeCount", 0).put("maxFreeCount", 0).put("buff", false));
		return c.getJSONObject("fukubiki");
	}

	static JSONArray concierge(JSONObject f) throws Exception {
		if (!f.has("concierge")) f.put("concierge", new JSONArray());
		return f.getJSONArray("concierge");
	}

	/** a shop's prize table (13008 when the continent has none) */
	static JSONObject shop(GameServer s, int index) throws Exception {
		JSONObject t = GameServer.find(s.m_World.getJSONArray("fukubikiShops"), "index", index);
		if (t == null) throw new ApiError(13008);
		return t;
	}

	/** storages that can hold tickets, with their ticket counts, and the lottery flags */
	static JSONObject ticketList(Req r, boolean sp) throws Exception {
		JSONObject c = GameServer.chara(r), f = fukubiki(c);
		JSONArray list = new JSONArray(), storages = c.getJSONArray("storages");
		for (int i = 0; i < storages.length(); i++) {
			JSONObject st = storages.getJSONObject(i);
			if ((st.optInt("bagTypeNoFlag") & 1) == 0) continue;
			JSONObject o = StorageApi.storageJson(c, st).put("ticketCount", StorageApi.count(st, sp ? SP_TICKET : StorageApi.TICKET));
			list.put(sp ? o : o.put("subTicketCount", StorageApi.count(st, SUB_TICKET)));
		}
		return new JSONObject().put("myFukubikiTicketListValue", list).put("remaingFreeCount", f.optInt("freeCount"))
				.put("maxFreeCount", f.optInt("maxFreeCount")).put("isFukubikiBuff", f.optBoolean("buff"))
				.put("isRenzokuFukubiki", f.has("renzoku")).put("isRenzokuSpFukubiki", f.has("spRenzoku"))
				.put("isConcierge", concierge(f).length() > 0);
	}

	static JSONObject itemList(GameServer s, JSONObject c, JSONObject table) throws Exception {
		JSONArray list = new JSONArray(), ranks = table.getJSONArray("ranks");
		for (int i = 0; i < ranks.length(); i++) {
			JSONObject rank = ranks.getJSONObject(i);
			list.put(new JSONObject().put("rank", rank.getInt("rank")).put("prizeTitle", rank.getString("prizeTitle"))
					.put("fukubikiItemDetail", prizes(s, c, rank)));
		}
		return new JSONObject().put("fukubikiItemListValue", list);
	}

	/** a rank's prizes; index = position (the client picks by it) */
	static JSONArray prizes(GameServer s, JSONObject c, JSONObject rank) throws Exception {
		JSONArray out = new JSONArray(), prizes = rank.getJSONArray("prizes");
		for (int i = 0; i < prizes.length(); i++) {
			JSONObject p = prizes.getJSONObject(i);
			JSONObject o = new JSONObject().put("index", i).put("itemName", p.getString("itemName")).put("stackCount", p.getInt("stackCount"))
					.put("itemType", p.optInt("itemType")).put("webItemNoHash", p.getString("webItemNoHash")).put("iconUrl", s.file("item.png"))
					.put("nowStackCount", p.optInt("itemType") == ITEMTYPE_SMALLMEDAL ? c.optInt("tinyMedals") : 0);
			JSONArray photos = p.optJSONArray("housingIconUrlList"), urls = new JSONArray();
			for (int k = 0; photos != null && k < photos.length(); k++) urls.put(s.file(photos.getString(k)));
			if (photos != null) o.put("housingIconUrlList", urls);
			if (p.has("web3dUrl")) o.put("web3dUrl", s.file(p.getString("web3dUrl")));
			out.put(o);
		}
		return out;
	}

	/** one draw's result as the client reads it (no decoy balls) */
	static JSONObject result(GameServer s, JSONObject c, JSONObject rank) throws Exception {
		return new JSONObject().put("chanceFlag", 0).put("rankNo", rank.getInt("rank")).put("fake1st", 0).put("fake2nd", 0)
				.put("prizeTitle", rank.getString("prizeTitle")).put("playFukubikiValueList", prizes(s, c, rank));
	}

	/** a rank by weight, or the one the developer path set for this continent (used once) */
	static JSONObject draw(JSONObject table, JSONObject f, int continent) throws Exception {
		JSONArray ranks = table.getJSONArray("ranks");
		JSONObject force = f.optJSONObject("forceRank");
		if (force != null && force.has(String.valueOf(continent))) {
			JSONObject rank = GameServer.find(ranks, "rank", force.remove(String.valueOf(continent)));
			if (rank != null) return rank;
		}
		int total = 0;
		for (int i = 0; i < ranks.length(); i++) total += ranks.getJSONObject(i).getInt("weight");
		int x = RANDOM.nextInt(total);
		for (int i = 0; ; i++) {
			x -= ranks.getJSONObject(i).getInt("weight");
			if (x < 0) return ranks.getJSONObject(i);
		}
	}

	/** draws the storage's tickets allow (normal: tickets, and 5 sub tickets for one) */
	static int draws(JSONObject c, int id, int index, boolean sp) throws Exception {
		JSONObject st;
		try {
			st = StorageApi.storage(c, id, index);
		} catch (ApiError e) {
			return 0;
		}
		return sp ? StorageApi.count(st, SP_TICKET) : StorageApi.count(st, StorageApi.TICKET) + StorageApi.count(st, SUB_TICKET) / SUB_PER_TICKET;
	}

	static void useTickets(JSONObject c, int id, int index, boolean sp, int n) throws Exception {
		JSONObject st = StorageApi.storage(c, id, index);
		if (sp) {
			StorageApi.takeKind(st, SP_TICKET, n);
			return;
		}
		int t = Math.min(n, StorageApi.count(st, StorageApi.TICKET));
		StorageApi.takeKind(st, StorageApi.TICKET, t);
		StorageApi.takeKind(st, SUB_TICKET, (n - t) * SUB_PER_TICKET);
	}

	static String storageName(JSONObject c, int id, int index) throws Exception {
		return id == POST_OFFICE_ID ? "郵便局" : StorageApi.storage(c, id, index).getString("storageName");
	}

	/** a free slot in the receipt storage (post office: room in the mailbox) */
	static boolean hasSlot(JSONObject c, int id, int index) throws Exception {
		if (id == POST_OFFICE_ID) return c.getJSONArray("mails").length() < MailApi.MAIL_MAX;
		JSONObject st = StorageApi.storage(c, id, index);
		return st.getJSONArray("items").length() < st.getInt("storageMaxSize");
	}

	static JSONArray lack(JSONObject c, int id, int index) throws Exception {
		return new JSONArray().put(new JSONObject().put("name", storageName(c, id, index)).put("num", 1));
	}

	/** the storage-full answer with the space needed */
	static JSONObject full(JSONObject c, int id, int index) throws Exception {
		return new JSONObject().put("resultCode", 7004).put("storageDataValueList", lack(c, id, index));
	}

	/** the answer of a draw: results, the special tickets and happy share of spTickets(), gems */
	static JSONObject answer(JSONObject a, JSONObject o, JSONObject sp) throws Exception {
		for (Iterator<String> it = sp.keys(); it.hasNext(); ) {
			String key = it.next();
			o.put(key, sp.get(key));
		}
		return o.put("coin", a.getInt("coin")).put("coinFree", a.getInt("coinFree"));
	}

	/**
	 * the special tickets the drawn ranks give, put into the storage the tickets came from (none got when it has no
	 * room), and the character's friends who share the luck when a rank with happyShare gave them
	 */
	static JSONObject spTickets(GameServer s, JSONObject c, JSONArray ranks, int id, int index) throws Exception {
		int n = 0;
		boolean happy = false;
		for (int i = 0; i < ranks.length(); i++) {
			n += ranks.getJSONObject(i).optInt("spTickets");
			happy |= ranks.getJSONObject(i).optBoolean("happyShare");
		}
		JSONObject o = new JSONObject().put("canGetSPFukubiki", n > 0).put("spTicketCount", 0).put("isHappyShared", false).put("storageNameForSPTicket", "");
		if (n == 0) return o;
		try {
			StorageApi.put(s, c, id, index, StorageApi.newItem(s, SP_TICKET, n));
		} catch (ApiError e) {
			if (e.m_Code != 7004) throw e;
			return o;
		}
		JSONArray list = new JSONArray(), friends = ProfileApi.list(c, "friends");
		for (int i = 0; happy && i < friends.length(); i++) {
			JSONObject f = ProfileApi.find(s, friends.getString(i));
			if (f != null) list.put(new JSONObject().put("name", f.getString("characterName")).put("iconUrl", s.file("chara.png"))
					.put("smileUniqueNo", f.getString("smileUniqueNo")));
		}
		return o.put("spTicketCount", n).put("storageNameForSPTicket", storageName(c, id, index)).put("isHappyShared", list.length() > 0)
				.put("happyShareList", list);
	}

	/** single draw: a ticket (none on the buff's draw) and gems (none while free draws remain), the prize held until giftitem2 */
	static JSONObject play(GameServer s, Req r, boolean sp) throws Exception {
		JSONObject c = GameServer.chara(r), a = StartApi.account(r), f = fukubiki(c);
		boolean auto = r.argInt(0) == AUTO;
		if (auto && !f.optBoolean("buff")) throw new ApiError(13003);
		JSONObject table = sp ? s.m_World.getJSONObject("fukubikiSp") : auto ? s.m_World.getJSONArray("fukubikiShops").getJSONObject(0) : shop(s, r.argInt(0));
		int tSid = r.argInt(1), tSidx = r.argInt(2), rSid = r.argInt(3), rSidx = r.argInt(4);
		if (!auto && draws(c, tSid, tSidx, sp) < 1) throw new ApiError(13003);
		if (!hasSlot(c, rSid, rSidx)) return full(c, rSid, rSidx);
		boolean free = !sp && f.optInt("freeCount") > 0;
		if (auto) {
			f.put("buff", false);
		} else {
			if (free) f.put("freeCount", f.getInt("freeCount") - 1);
			else StorageApi.spendGems(a, s.m_World.getJSONObject("rates").getInt("fukubiki"));
			useTickets(c, tSid, tSidx, sp, 1);
		}
		JSONObject rank = draw(table, f, sp ? SP_CONTINENT : table.getInt("index"));
		f.put(sp ? "spPending" : "pending", rank);
		return answer(a, result(s, c, rank).put("storageName", storageName(c, rSid, rSidx)), spTickets(s, c, new JSONArray().put(rank), tSid, tSidx));
	}

	/** takes the held prize into the receipt storage */
	static JSONObject giftItem(GameServer s, Req r, String key) throws Exception {
		JSONObject c = GameServer.chara(r), f = fukubiki(c), rank = f.optJSONObject(key);
		int k = r.argInt(4);
		if (rank == null || k < 0 || k >= rank.getJSONArray("prizes").length()) throw new ApiError(13012);
		if (!deliver(s, c, r.argInt(2), r.argInt(3), rank.getJSONArray("prizes").getJSONObject(k))) return full(c, r.argInt(2), r.argInt(3));
		f.remove(key);
		return new JSONObject();
	}

	/** ten draws held until giftitems (99 or a held result: the held one again) */
	static JSONObject renzoku(GameServer s, Req r, boolean sp) throws Exception {
		JSONObject c = GameServer.chara(r), a = StartApi.account(r), f = fukubiki(c);
		String key = sp ? "spRenzoku" : "renzoku";
		if (f.has(sp ? "renzoku" : "spRenzoku")) throw new ApiError(13015);
		JSONObject held = f.optJSONObject(key);
		if (held == null) {
			if (r.argInt(0) == AUTO) throw new ApiError(13012);
			if (concierge(f).length() > 0) throw new ApiError(13013);
			JSONObject table = sp ? s.m_World.getJSONObject("fukubikiSp") : shop(s, r.argInt(0));
			int tSid = r.argInt(1), tSidx = r.argInt(2), rSid = r.argInt(3), rSidx = r.argInt(4);
			if (draws(c, tSid, tSidx, sp) < RENZOKU_COUNT) throw new ApiError(sp ? 13011 : 13003);
			if (!hasSlot(c, rSid, rSidx)) return full(c, rSid, rSidx);
			StorageApi.spendGems(a, s.m_World.getJSONObject("rates").getInt("fukubiki10"));
			useTickets(c, tSid, tSidx, sp, RENZOKU_COUNT);
			JSONArray ranks = new JSONArray();
			for (int i = 0; i < RENZOKU_COUNT; i++) ranks.put(draw(table, f, sp ? SP_CONTINENT : table.getInt("index")));
			held = new JSONObject().put("totalCount", StorageApi.seq(s)).put("ranks", ranks).put("spTickets", spTickets(s, c, ranks, tSid, tSidx));
			f.put(key, held);
		}
		JSONArray list = new JSONArray(), ranks = held.getJSONArray("ranks");
		for (int i = 0; i < ranks.length(); i++) list.put(result(s, c, ranks.getJSONObject(i)));
		return answer(a, new JSONObject().put("renzokuPlayValueList", list).put("totalCount", held.getLong("totalCount")),
				held.has("spTickets") ? held.getJSONObject("spTickets") : spTickets(s, c, new JSONArray(), 0, 0));
	}

	/** fixes the chosen prize of each held draw (-1: the first) */
	static JSONObject setItems(Req r, String key) throws Exception {
		JSONObject held = fukubiki(GameServer.chara(r)).optJSONObject(key);
		String[] indices = r.param("indices").split(",");
		if (held == null || !r.param("totalcount").equals(String.valueOf(held.get("totalCount"))) || indices.length != held.getJSONArray("ranks").length()) {
			throw new ApiError(13012);
		}
		JSONArray items = new JSONArray(), ranks = held.getJSONArray("ranks");
		for (int i = 0; i < ranks.length(); i++) {
			JSONArray prizes = ranks.getJSONObject(i).getJSONArray("prizes");
			int k = Integer.parseInt(indices[i].trim());
			items.put(prizes.getJSONObject(k < 0 || k >= prizes.length() ? 0 : k));
		}
		held.put("items", items);
		return new JSONObject().put("totalCount", held.getLong("totalCount"));
	}

	/** delivers the fixed ten-draw prizes (indices 99) or the chosen concierge items; what does not fit stays at the concierge */
	static JSONObject giftItems(GameServer s, Req r) throws Exception {
		JSONObject c = GameServer.chara(r), f = fukubiki(c);
		int id = Integer.parseInt(r.param("sendstorageid")), index = Integer.parseInt(r.param("sendstorageindex"));
		String name = storageName(c, id, index);
		JSONArray concierge = concierge(f), toStorage = new JSONArray(), toConcierge = new JSONArray();
		int medals = 0;
		if (r.param("indices").equals("99")) {
			String key = f.has("spRenzoku") ? "spRenzoku" : "renzoku";
			JSONObject held = f.optJSONObject(key);
			if (held == null || !held.has("items") || !r.param("totalcount").equals(String.valueOf(held.get("totalCount")))) throw new ApiError(13012);
			f.remove(key);
			JSONArray items = held.getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				JSONObject p = items.getJSONObject(i);
				if (deliver(s, c, id, index, p)) {
					toStorage.put(gift(s, p, name));
					if (p.optInt("itemType") == ITEMTYPE_SMALLMEDAL) medals += p.getInt("stackCount");
				} else {
					concierge.put(new JSONObject(p.toString()).put("index", StorageApi.seq(s)));
					toConcierge.put(gift(s, p, name));
					f.put("conciergeTotal", held.getLong("totalCount"));
				}
			}
		} else {
			if (!r.param("totalcount").equals(String.valueOf(f.optLong("conciergeTotal")))) throw new ApiError(13014);
			for (String k : r.param("indices").split(",")) {
				JSONObject p = GameServer.find(concierge, "index", k.trim());
				if (p == null || !deliver(s, c, id, index, p)) continue;
				toStorage.put(gift(s, p, name));
				if (p.optInt("itemType") == ITEMTYPE_SMALLMEDAL) medals += p.getInt("stackCount");
				for (int i = 0; i < concierge.length(); i++) {
					if (concierge.getJSONObject(i) == p) concierge.remove(i);
				}
			}
		}
		return new JSONObject().put("sendItemListToConcierge", toConcierge).put("sendItemListToStorage", toStorage).put("medalCount", medals)
				.put("sumMedalCount", c.optInt("tinyMedals")).put("medalIconUrl", s.file("item.png"));
	}

	static JSONObject gift(GameServer s, JSONObject p, String storageName) throws Exception {
		return new JSONObject().put("iconUrl", s.file("item.png")).put("itemName", p.getString("itemName")).put("sendStorageName", storageName)
				.put("stackCount", p.getInt("stackCount"));
	}

	/** puts a prize into the storage (post office: a mail; medals: the count held); false when it does not fit */
	static boolean deliver(GameServer s, JSONObject c, int id, int index, JSONObject p) throws Exception {
		int n = p.getInt("stackCount");
		if (p.optInt("itemType") == ITEMTYPE_SMALLMEDAL) {
			c.put("tinyMedals", c.optInt("tinyMedals") + n);
			return true;
		}
		if (id == POST_OFFICE_ID) {
			if (!hasSlot(c, id, index)) return false;
			MailApi.deliver(s, c, new JSONObject().put("mailboxtype", 2).put("title", "福引の景品").put("senderName", "福引所")
					.put("item", StorageApi.newItem(s, p.getString("webItemNoHash"), n)));
			return true;
		}
		try {
			StorageApi.put(s, c, id, index, StorageApi.newItem(s, p.getString("webItemNoHash"), n));
			return true;
		} catch (ApiError e) {
			if (e.m_Code != 7004) throw e;
			return false;
		}
	}
}
