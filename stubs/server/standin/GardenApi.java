// Stand-in game server (see GameServer): gardening at the house (care, planting, harvest, bookmarks, history).
// A character's field is its "garden" {stageName, tyoume, banchi, houseName, isHaveHouse, isOwnFirm, seedType,
// flowerStatus (0 empty, 1-4 growing, 8 ripe, 9 withered), normalWater, rareWater, budWater, rarity, bonus,
// history}, its bookmarks "gardenBookmarks" [webPcNo]; seed kinds are world "garden".seeds. Normal water grows
// the flower one stage.
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.GameServer.ApiError;
import standin.GameServer.Req;

class GardenApi {
	// 世話の種類(クライアントの WATER_TYPE_*)
	static final int RARE = 1;
	static final int BUD = 2;
	static final int NORMAL = 3;
	static final String[] CARE_KEYS = { null, "rareWater", "budWater", "normalWater" };
	static final String[] RATE_KEYS = { null, "gardeningWater", "gardeningFertilizer", "gardeningNormalWater" };
	static final String[] CARE_TEXT = { null, "レアな水をあげました。", "つぼみの肥料をあげました。", "水をあげました。" };

	static void register(GameServer s) {
		s.on("/housing/", r -> garden(s, GameServer.chara(r)));
		s.on("/housing/gardening/{type}/", r -> care(s, r, GameServer.chara(r), r.argInt(0)));
		s.on("/housing/gardening/{webPcNo}/{type}/", r -> care(s, r, other(s, r, 0), r.argInt(1)));
		s.on("/housing/seedlist/", r -> {
			JSONObject c = GameServer.chara(r);
			JSONArray list = new JSONArray(), seeds = s.m_World.getJSONObject("garden").getJSONArray("seeds");
			for (int i = 0; i < seeds.length(); i++) {
				JSONObject seed = seeds.getJSONObject(i), kind = StorageApi.kind(s, seed.getString("webItemNo"));
				JSONArray storages = new JSONArray(), mine = c.getJSONArray("storages");
				for (int j = 0; j < mine.length(); j++) {
					JSONObject st = mine.getJSONObject(j);
					int n = StorageApi.count(st, seed.getString("webItemNo"));
					if (n > 0) storages.put(new JSONObject().put("name", st.getString("storageName")).put("storageId", st.getInt("storageId"))
							.put("storageIndex", st.getInt("storageIndex")).put("size", n).put("isCan", true));
				}
				list.put(new JSONObject().put("name", kind.getString("itemName")).put("webItemNo", seed.getString("webItemNo"))
						.put("iconUrl", s.file("item.png")).put("seedType", seed.getInt("seedType")).put("price", seed.getInt("price"))
						.put("storageList", storages));
			}
			return new JSONObject().put("seedList", list);
		});
		// gold/ の方を先に照合する
		s.on("/housing/setgardening/gold/{seedType}/", r -> {
			JSONObject c = GameServer.chara(r), g = plantable(c), seed = seed(s, r.argInt(0));
			// ゴールド不足
			if (c.getInt("gold") < seed.getInt("price")) throw new ApiError(12019);
			c.put("gold", c.getInt("gold") - seed.getInt("price"));
			plant(g, seed);
			return StorageApi.gold(c);
		});
		s.on("/housing/setgardening/{seedType}/{storageId}/{storageIndex}", r -> {
			JSONObject c = GameServer.chara(r), g = plantable(c), seed = seed(s, r.argInt(0));
			StorageApi.takeKind(StorageApi.storage(c, r.argInt(1), r.argInt(2)), seed.getString("webItemNo"), 1);
			plant(g, seed);
			return new JSONObject();
		});
		s.on("/housing/harvestcheck/", r -> {
			JSONObject g = ripe(GameServer.chara(r)), seed = seed(s, g.getInt("seedType")), kind = StorageApi.kind(s, seed.getString("harvest"));
			return new JSONObject()
					.put("flowerList", new JSONArray().put(new JSONObject().put("name", seed.getString("flower")).put("count", 1).put("rarity", g.optInt("rarity"))))
					.put("harvestList", new JSONArray().put(new JSONObject().put("name", kind.getString("itemName")).put("webItemNo", seed.getString("harvest"))
							.put("iconUrl", s.file("item.png")).put("rarity", g.optInt("rarity")).put("count", harvestCount(g))));
		});
		s.on("/housing/harvest/{storageId}/{storageIndex}/", r -> {
			JSONObject c = GameServer.chara(r), g = ripe(c), seed = seed(s, g.getInt("seedType"));
			// 保管場所がいっぱいなら 7004、それ以外は作物を入れて畑を空に
			receive(s, c, r.argInt(0), r.argInt(1), StorageApi.newItem(s, seed.getString("harvest"), harvestCount(g)), "畑の収穫");
			int bonus = g.optInt("bonus");
			clear(g);
			return new JSONObject().put("flowerBonus", bonus);
		});
		s.on("/housing/delgardening/", r -> {
			JSONObject g = own(GameServer.chara(r));
			// 片付けるのは萎れた花だけ
			if (g.getInt("flowerStatus") != 7 && g.getInt("flowerStatus") != 9) throw new ApiError(12008);
			clear(g);
			return new JSONObject();
		});

		s.on("/housing/neighbers2/", r -> {
			JSONObject me = GameServer.chara(r), mine = own(me);
			JSONArray list = new JSONArray();
			for (JSONObject c : all(s)) {
				JSONObject g = c.optJSONObject("garden");
				if (c == me || g == null || !g.getString("stageName").equals(mine.getString("stageName")) || g.getInt("tyoume") != mine.getInt("tyoume")) continue;
				list.put(member(s, c).put("houseName", g.getString("houseName")).put("stageName", g.getString("stageName"))
						.put("tyoume", g.getInt("tyoume")).put("banchi", g.getInt("banchi")).put("isDeleted", false));
			}
			return new JSONObject().put("result", list);
		});
		s.on("/housing/history/", r -> {
			JSONArray list = new JSONArray(), history = own(GameServer.chara(r)).getJSONArray("history");
			for (int i = history.length() - 1; i >= 0; i--) {
				JSONObject h = history.getJSONObject(i);
				list.put(member(s, ProfileApi.find(s, h.getString("webPcNo"))).put("dateStr", h.getString("dateStr")).put("text", h.getString("text")));
			}
			return new JSONObject().put("result", list);
		});
		s.on("/housing/getgardenbookmark/", r -> {
			JSONArray list = new JSONArray(), marks = bookmarks(GameServer.chara(r));
			for (int i = 0; i < marks.length(); i++) list.put(member(s, ProfileApi.find(s, marks.getString(i))));
			return new JSONObject().put("infoList", list);
		});
		s.on("/housing/addgardenbookmark/{webPcNo}/", r -> {
			JSONObject me = GameServer.chara(r), c = ProfileApi.find(s, r.arg(0));
			if (c == null) throw new ApiError(12001);
			JSONArray marks = bookmarks(me);
			// 畑がない / 自分 / 登録済み / 上限
			if (c.optJSONObject("garden") == null) throw new ApiError(12029);
			if (c == me) throw new ApiError(12031);
			if (indexOf(marks, r.arg(0)) >= 0) throw new ApiError(12034);
			if (marks.length() >= s.m_World.getJSONObject("garden").getInt("bookmarkMax")) throw new ApiError(12030);
			marks.put(r.arg(0));
			return new JSONObject();
		});
		s.on("/housing/deletegardenbookmark/{webPcNo}/", r -> {
			JSONArray marks = bookmarks(GameServer.chara(r));
			int i = indexOf(marks, r.arg(0));
			if (i < 0) throw new ApiError(12033);
			marks.remove(i);
			return new JSONObject();
		});
		s.on("/housing/bookmarkgardening/", r -> {
			JSONObject me = GameServer.chara(r), a = StartApi.account(r);
			int type = Integer.parseInt(r.param("mode"));
			if (type < RARE || type > NORMAL) throw new ApiError(12002);
			JSONArray fail = new JSONArray();
			List<JSONObject> done = new ArrayList<>();
			for (String no : r.param("webpcnos").split(",")) {
				JSONObject c = no.isEmpty() ? null : ProfileApi.find(s, no);
				JSONObject g = c == null ? null : c.optJSONObject("garden");
				if (g == null || !canCare(g, type)) fail.put(no);
				else done.add(c);
			}
			// 世話できた畑の分だけジェムを使う
			StorageApi.spendGems(a, done.size() * s.m_World.getJSONObject("rates").getInt(RATE_KEYS[type] + "Friends"));
			for (JSONObject c : done) doCare(c.getJSONObject("garden"), me, type);
			return StartApi.coin(a).put("failList", fail);
		});
		// 家のお店(モンスターバザール)で売れた記録: "momonHistory" [{webPcNo 買った人, webItemNoHash, price, stackCount, dateStr}]
		s.on("/housing/bazaar/history/", r -> {
			JSONObject me = GameServer.chara(r), g = me.optJSONObject("garden");
			if (g == null || !g.getBoolean("isHaveHouse")) throw new ApiError(12001);
			JSONArray list = new JSONArray(), sales = ProfileApi.list(me, "momonHistory");
			int amount = 0;
			for (int i = 0; i < sales.length(); i++) {
				JSONObject h = sales.getJSONObject(i), c = ProfileApi.find(s, h.getString("webPcNo"));
				list.put(ProfileApi.copy(h).put("pcName", c.getString("characterName")).put("smileUniqueNo", c.getString("smileUniqueNo"))
						.put("itemName", StorageApi.kind(s, h.getString("webItemNoHash")).getString("itemName")).put("iconUrl", s.file("item.png")));
				amount += h.getInt("price");
			}
			return new JSONObject().put("bazaarHistoryList", list).put("amountPrice", amount);
		});
		// 最後に: ほかの /housing/xxx/ より後で照合する
		s.on("/housing/{webPcNo}/", r -> garden(s, other(s, r, 0)));
	}

	/** GardenData of c's field (12001 when c has none) */
	static JSONObject garden(GameServer s, JSONObject c) throws Exception {
		JSONObject g = c.optJSONObject("garden");
		if (g == null) throw new ApiError(12001);
		JSONObject o = new JSONObject().put("stageName", g.getString("stageName")).put("tyoumeName", g.getInt("tyoume") + "丁目")
				.put("banchiName", g.getInt("banchi") + "番地").put("flowerStatus", g.getInt("flowerStatus"))
				.put("iconUrl", s.file("chara.png")).put("iconUrlKira", s.file("chara.png")).put("flowerBonus", g.optInt("bonus"))
				.put("normalWater", g.getInt("normalWater")).put("rareWater", g.getInt("rareWater")).put("budWater", g.getInt("budWater"))
				.put("isTodayNormalWater", g.getInt("normalWater") > 0).put("isHaveHouse", g.getBoolean("isHaveHouse")).put("isOwnFirm", g.getBoolean("isOwnFirm"));
		if (g.getInt("seedType") > 0) {
			o.put("seedName", StorageApi.kind(s, seed(s, g.getInt("seedType")).getString("webItemNo")).getString("itemName")).put("seedIconUrl", s.file("item.png"));
		}
		if (g.optInt("bonus") > 0) o.put("flowerAngelsIconUrl", s.file("chara.png"));
		return o;
	}

	/** waters or fertilises c's field for the signed-in character; gems by the rates (own or friends') */
	static JSONObject care(GameServer s, Req r, JSONObject c, int type) throws Exception {
		JSONObject me = GameServer.chara(r), a = StartApi.account(r), g = c.optJSONObject("garden");
		if (g == null) throw new ApiError(12001);
		if (type < RARE || type > NORMAL || !growing(g)) throw new ApiError(12004);
		if (g.getInt(CARE_KEYS[type]) > 0) throw new ApiError(12002);
		StorageApi.spendGems(a, s.m_World.getJSONObject("rates").getInt(RATE_KEYS[type] + (c == me ? "" : "Friends")));
		doCare(g, me, type);
		return StartApi.coin(a);
	}

	static void doCare(JSONObject g, JSONObject by, int type) throws Exception {
		g.put(CARE_KEYS[type], g.getInt(CARE_KEYS[type]) + 1);
		if (type == RARE) g.put("rarity", Math.min(g.optInt("rarity") + 1, 3));
		if (type == BUD) g.put("bonus", 1);
		g.getJSONArray("history").put(new JSONObject().put("webPcNo", by.getString("webPcNo")).put("dateStr", now()).put("text", CARE_TEXT[type]));
		if (type == NORMAL) {
			// 水で一段育つ: 4段目の次は収穫できる花。世話の回数はその段で数えなおす
			g.put("flowerStatus", g.getInt("flowerStatus") >= 4 ? 8 : g.getInt("flowerStatus") + 1)
					.put("normalWater", 0).put("rareWater", 0).put("budWater", 0);
		}
	}

	static boolean growing(JSONObject g) throws Exception {
		return g.getInt("flowerStatus") >= 1 && g.getInt("flowerStatus") <= 6;
	}

	static boolean canCare(JSONObject g, int type) throws Exception {
		return growing(g) && g.getInt(CARE_KEYS[type]) == 0;
	}

	/** waterStatus of the member lists: 4 normal water still possible, 5 also rare, 6 also bud, 1 growing, 0 none */
	static int waterStatus(JSONObject g) throws Exception {
		if (g == null || !growing(g)) return 0;
		if (!canCare(g, NORMAL)) return 1;
		return !canCare(g, RARE) ? 4 : !canCare(g, BUD) ? 5 : 6;
	}

	static JSONObject member(GameServer s, JSONObject c) throws Exception {
		JSONObject g = c.optJSONObject("garden");
		return new JSONObject().put("webPcNo", c.getString("webPcNo")).put("characterName", c.getString("characterName"))
				.put("iconUrl", s.file("chara.png")).put("smileUniqueNo", c.getString("smileUniqueNo"))
				.put("isOwnFirm", g != null && g.getBoolean("isOwnFirm")).put("waterStatus", waterStatus(g));
	}

	/** puts an item into a storage, or into the post office (99) as a mail */
	static void receive(GameServer s, JSONObject c, int id, int index, JSONObject item, String title) throws Exception {
		if (id == LotteryApi.POST_OFFICE_ID) MailApi.deliver(s, c, new JSONObject().put("mailboxtype", 2).put("title", title).put("senderName", title).put("item", item));
		else StorageApi.put(s, c, id, index, item);
	}

	static void plant(JSONObject g, JSONObject seed) throws Exception {
		clear(g);
		g.put("seedType", seed.getInt("seedType")).put("flowerStatus", 1);
	}

	static void clear(JSONObject g) throws Exception {
		g.put("seedType", 0).put("flowerStatus", 0).put("normalWater", 0).put("rareWater", 0).put("budWater", 0).put("rarity", 0).put("bonus", 0);
	}

	static int harvestCount(JSONObject g) throws Exception {
		return 1 + g.optInt("bonus");
	}

	/** the own field with the right to manage it (12001 without one) */
	static JSONObject own(JSONObject c) throws Exception {
		JSONObject g = c.optJSONObject("garden");
		if (g == null || !g.getBoolean("isOwnFirm")) throw new ApiError(12001);
		return g;
	}

	static JSONObject plantable(JSONObject c) throws Exception {
		JSONObject g = own(c);
		if (g.getInt("flowerStatus") != 0 && g.getInt("flowerStatus") != 9) throw new ApiError(12006);
		return g;
	}

	static JSONObject ripe(JSONObject c) throws Exception {
		JSONObject g = own(c);
		if (g.getInt("flowerStatus") != 8) throw new ApiError(12007);
		return g;
	}

	static JSONObject seed(GameServer s, int seedType) throws Exception {
		JSONObject seed = GameServer.find(s.m_World.getJSONObject("garden").getJSONArray("seeds"), "seedType", seedType);
		if (seed == null) throw new ApiError(12006);
		return seed;
	}

	static JSONObject other(GameServer s, Req r, int arg) throws Exception {
		GameServer.chara(r);
		JSONObject c = ProfileApi.find(s, r.arg(arg));
		if (c == null) throw new ApiError(12001);
		return c;
	}

	static JSONArray bookmarks(JSONObject c) throws Exception {
		if (!c.has("gardenBookmarks")) c.put("gardenBookmarks", new JSONArray());
		return c.getJSONArray("gardenBookmarks");
	}

	static int indexOf(JSONArray a, String value) throws Exception {
		for (int i = 0; i < a.length(); i++) {
			if (a.getString(i).equals(value)) return i;
		}
		return -1;
	}

	/** every character of every account and the players who are not playable here */
	static List<JSONObject> all(GameServer s) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		JSONArray accounts = s.m_World.getJSONArray("accounts");
		for (int i = 0; i < accounts.length(); i++) {
			JSONArray charas = accounts.getJSONObject(i).getJSONArray("characters");
			for (int j = 0; j < charas.length(); j++) out.add(charas.getJSONObject(j));
		}
		JSONArray players = s.m_World.optJSONArray("players");
		for (int i = 0; players != null && i < players.length(); i++) out.add(players.getJSONObject(i));
		return out;
	}

	static String now() {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date());
	}
}
