// Stand-in game server (see GameServer): storages and items, gold and bank, genki charge and ticket exchange.
// A character's storages are world "storages" [{storageId, storageIndex, storageName, storageMaxSize,
// bagTypeNoFlag, items: [{itemUniqueNo, webItemNoHash, itemStackCount, ...}]}]; names, icons and details
// of an item come from its kind in world "itemKinds", its alchemy effects from its own renkinList [{name,
// nameType, word, isParupunte}] (lists and details). Other routes move items with put/take below.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.GameServer.ApiError;

class StorageApi {
	// 受け取った手紙の保管場所ID
	static final int LETTER_ID = 3;
	// 預かり小箱(送った手紙)の保管場所ID
	static final int SEND_MAIL_ID = 101;
	static final int SEND_MAIL_MAX = 20;
	// 元気玉の種類: chargetime2 と genkidamalist のキーの頭, itemKinds のハッシュ
	static final String[] GENKI_KEYS = { "gdS", "gdM", "gdL", "tgd", "mmt" };
	static final String[] GENKI_HASHES = { "h_gd_s", "h_gd_m", "h_gd_l", "h_gd_t", "h_gd_mt" };
	static final String TICKET = "h_fukubikiken";

	static void register(GameServer s) {
		JSONObject w = s.m_World;

		s.on("/profile/storagelist2/", r -> {
			JSONObject c = GameServer.chara(r);
			JSONArray list = new JSONArray(), storages = c.getJSONArray("storages");
			for (int i = 0; i < storages.length(); i++) list.put(storageJson(c, storages.getJSONObject(i)));
			list.put(new JSONObject().put("storageId", SEND_MAIL_ID).put("storageIndex", 0).put("storageName", "預かり小箱")
					.put("webPcNo", c.getString("webPcNo")).put("storageMaxSize", SEND_MAIL_MAX).put("storageUse", c.getJSONArray("sendMailHist").length()));
			return new JSONObject().put("storageListValueList", list);
		});
		s.on("/profile/itemlist/{storageId}/{storageIndex}/", r -> new JSONObject().put("itemBasicListValueList", items(s, r)));
		s.on("/profile/simpleitemlist/{storageId}/{storageIndex}/", r -> new JSONObject().put("simpleItemListValueList", items(s, r)));
		s.on("/profile/doll/{storageIndex}/", r -> {
			JSONObject doll = storage(GameServer.chara(r), 100, r.argInt(0)).getJSONObject("doll");
			return new JSONObject().put("name", doll.getString("name")).put("dollPartList", doll.getJSONArray("dollPartList"));
		});

		s.on("/item/detail/{itemUniqueNo}/", r -> {
			JSONObject c = GameServer.chara(r);
			JSONArray storages = c.getJSONArray("storages");
			for (int i = 0; i < storages.length(); i++) {
				JSONObject st = storages.getJSONObject(i), it = GameServer.find(st.getJSONArray("items"), "itemUniqueNo", r.arg(0));
				if (it != null) return detail(s, it).put("storageId", st.getInt("storageId")).put("storageIndex", st.getInt("storageIndex"));
			}
			JSONObject it = GameServer.find(c.optJSONArray("equipmentList"), "itemUniqueNo", r.arg(0));
			// ドールに着せた品
			for (int i = 0; it == null && i < storages.length(); i++) {
				JSONObject doll = storages.getJSONObject(i).optJSONObject("doll");
				if (doll != null) it = GameServer.find(doll.getJSONArray("dollPartList"), "itemUniqueNo", r.arg(0));
			}
			// バザーに出している品
			if (it == null && BazaarApi.listedItem(w, r.arg(0)) != null) return detail(s, BazaarApi.listedItem(w, r.arg(0)));
			if (it == null) throw new ApiError(7001);
			return detail(s, new JSONObject(it.toString()).put("itemStackCount", 1).put("itemQuality", it.optInt("quality")).put("itemQualityMax", it.optInt("qualityMax")));
		});
		s.on("/item/simple/{webItemNoHash}/", r -> detail(s, new JSONObject().put("webItemNoHash", kind(s, r.arg(0)).getString("webItemNoHash"))));
		s.on("/item/deletereceivemail/{itemUniqueNo}/", r -> {
			JSONObject c = GameServer.chara(r);
			JSONArray storages = c.getJSONArray("storages");
			for (int i = 0; i < storages.length(); i++) {
				JSONObject it = GameServer.find(storages.getJSONObject(i).getJSONArray("items"), "itemUniqueNo", r.arg(0));
				if (it != null && it.has("mailData")) {
					take(s, c, r.arg(0), 1);
					return new JSONObject();
				}
			}
			throw new ApiError(7001);
		});
		s.on("/item/storage/", r -> {
			JSONObject c = GameServer.chara(r);
			JSONArray out = new JSONArray(), storages = c.getJSONArray("storages");
			for (String hash : r.param("webItemNoHash").split(",")) {
				if (hash.isEmpty()) continue;
				JSONArray list = new JSONArray();
				for (int i = 0; i < storages.length(); i++) {
					int n = count(storages.getJSONObject(i), hash);
					if (n > 0) list.put(new JSONObject().put("name", storages.getJSONObject(i).getString("storageName")).put("size", n));
				}
				out.put(new JSONObject().put("webItemNoHash", hash).put("storageList", list));
			}
			return new JSONObject().put("itemList", out);
		});

		// ゴールドと銀行(銀行は 1000G 単位)
		s.on("/profile/gold/", r -> gold(GameServer.chara(r)));
		s.on("/profile/depositgoldtobank/{units}", r -> {
			JSONObject c = GameServer.chara(r);
			int units = r.argInt(0);
			if (units <= 0 || units * 1000 > c.getInt("gold")) throw new ApiError(4011);
			c.put("gold", c.getInt("gold") - units * 1000).put("safegold", c.getInt("safegold") + units);
			return gold(c);
		});
		s.on("/profile/drawgoldfrombank/{units}", r -> {
			JSONObject c = GameServer.chara(r);
			int units = r.argInt(0);
			if (units <= 0 || units > c.getInt("safegold")) throw new ApiError(4011);
			c.put("gold", c.getInt("gold") + units * 1000).put("safegold", c.getInt("safegold") - units);
			return gold(c);
		});

		// 元気チャージ(時間)と元気玉
		s.on("/genki/chargetime2/", r -> {
			JSONObject c = GameServer.chara(r), g = w.getJSONObject("genki");
			JSONObject o = new JSONObject().put("chargeTime", c.optInt("chargeTime")).put("isLimitedMode", g.getBoolean("isLimitedMode"))
					.put("isTraining", c.optBoolean("isTraining"));
			for (String key : GENKI_KEYS) o.put(key + "ChargeTime", g.getInt(key + "ChargeTime"));
			return o;
		});
		s.on("/genki/genkidamalist/", r -> {
			JSONObject c = GameServer.chara(r), g = w.getJSONObject("genki");
			JSONArray list = new JSONArray(), storages = c.getJSONArray("storages");
			for (int i = 0; i < storages.length(); i++) {
				JSONObject st = storages.getJSONObject(i), o = storageJson(c, st);
				int total = 0;
				for (int k = 0; k < GENKI_KEYS.length; k++) {
					int n = count(st, GENKI_HASHES[k]);
					o.put(GENKI_KEYS[k] + "StackCount", n);
					total += n;
				}
				if (total > 0) list.put(o);
			}
			JSONObject o = new JSONObject().put("myGenkidamaListValue", list);
			for (String key : new String[] { "maxStackCount", "exchangeSizeS", "exchangeSizeM", "exchangeSizeL", "exchangeTokkun", "maxStackCountFukubikiken" }) {
				o.put(key, g.getInt(key));
			}
			return o;
		});
		s.on("/genki/genkidama3/", r -> {
			JSONObject c = GameServer.chara(r), g = w.getJSONObject("genki");
			String[] params = { "stackcountsizes", "stackcountsizem", "stackcountsizel", "stackcounttokkun", "stackcountmetal" };
			int need = 0;
			int[] n = new int[params.length];
			for (int k = 0; k < params.length; k++) {
				n[k] = r.param(params[k]).isEmpty() ? 0 : Integer.parseInt(r.param(params[k]));
				need += n[k] * g.getInt(GENKI_KEYS[k] + "ChargeTime");
				if (n[k] > 0 && total(c, GENKI_HASHES[k]) + n[k] > g.getInt("maxStackCount")) throw new ApiError(4013);
			}
			// チャージが足りない(画面が時間で上限を決めるので古い画面からだけ届く): この画面が扱うのは 4013/7004
			if (need > c.optInt("chargeTime")) throw new ApiError(4013);
			String before = c.getJSONArray("storages").toString();
			try {
				for (int k = 0; k < params.length; k++) {
					if (n[k] > 0) put(s, c, Integer.parseInt(r.param("storageid")), Integer.parseInt(r.param("storageindex")), newItem(s, GENKI_HASHES[k], n[k]));
				}
			} catch (ApiError e) {
				c.put("storages", new JSONArray(before));
				throw e;
			}
			c.put("chargeTime", c.optInt("chargeTime") - need);
			return new JSONObject();
		});
		s.on("/genki/fukubikiken2/{S}/{M}/{L}/{T}/{srcId}/{srcIndex}/{dstId}/{dstIndex}", r -> {
			JSONObject c = GameServer.chara(r), g = w.getJSONObject("genki"), a = StartApi.account(r);
			String[] sizes = { "exchangeSizeS", "exchangeSizeM", "exchangeSizeL", "exchangeTokkun" };
			int tickets = 0;
			for (int k = 0; k < sizes.length; k++) tickets += r.argInt(k) * g.getInt(sizes[k]);
			if (tickets <= 0) throw new ApiError(7001);
			if (total(c, TICKET) + tickets > g.getInt("maxStackCountFukubikiken")) throw new ApiError(4013);
			String before = c.getJSONArray("storages").toString();
			try {
				JSONObject src = storage(c, r.argInt(4), r.argInt(5));
				for (int k = 0; k < sizes.length; k++) takeKind(src, GENKI_HASHES[k], r.argInt(k));
				put(s, c, r.argInt(6), r.argInt(7), newItem(s, TICKET, tickets));
				spendGems(a, w.getJSONObject("rates").getInt("genkidama"));
			} catch (ApiError e) {
				c.put("storages", new JSONArray(before));
				throw e;
			}
			return StartApi.coin(a);
		});
		s.on("/genki/setchargetime/{hours}/", r -> {
			GameServer.chara(r).put("chargeTime", r.argInt(0));
			return new JSONObject();
		});
	}

	/** a new number for items, mails and histories */
	static int seq(GameServer s) throws Exception {
		int n = s.m_World.getInt("seq") + 1;
		s.m_World.put("seq", n);
		return n;
	}

	static JSONObject kind(GameServer s, String hash) throws Exception {
		JSONObject k = GameServer.find(s.m_World.getJSONArray("itemKinds"), "webItemNoHash", hash);
		if (k == null) throw new ApiError(7001);
		return k;
	}

	static JSONObject gold(JSONObject c) throws Exception {
		return new JSONObject().put("gold", c.getInt("gold")).put("safegold", c.getInt("safegold"));
	}

	/** spends free gems first, then paid ones; 11001 when short */
	static void spendGems(JSONObject account, int n) throws Exception {
		int free = account.getInt("coinFree"), paid = account.getInt("coin");
		if (free + paid < n) throw new ApiError(11001);
		int fromFree = Math.min(free, n);
		account.put("coinFree", free - fromFree).put("coin", paid - (n - fromFree));
	}

	static JSONObject storage(JSONObject c, int id, int index) throws Exception {
		JSONArray storages = c.getJSONArray("storages");
		for (int i = 0; i < storages.length(); i++) {
			JSONObject st = storages.getJSONObject(i);
			if (st.getInt("storageId") == id && st.getInt("storageIndex") == index) return st;
		}
		throw new ApiError(7004);
	}

	static JSONObject storageJson(JSONObject c, JSONObject st) throws Exception {
		JSONObject o = new JSONObject().put("type", 1).put("webPcNo", c.getString("webPcNo")).put("storageUse", st.getJSONArray("items").length());
		for (String key : new String[] { "storageId", "storageIndex", "storageName", "storageMaxSize", "bagTypeNoFlag", "canShare", "hasOnlySimpleInfo" }) {
			if (st.has(key)) o.put(key, st.get(key));
		}
		return o;
	}

	static JSONArray items(GameServer s, GameServer.Req r) throws Exception {
		JSONArray out = new JSONArray(), items = storage(GameServer.chara(r), r.argInt(0), r.argInt(1)).getJSONArray("items");
		for (int i = 0; i < items.length(); i++) out.put(itemJson(s, items.getJSONObject(i)));
		return out;
	}

	/** the keys of Data.ItemData */
	static JSONObject itemJson(GameServer s, JSONObject it) throws Exception {
		JSONObject o = new JSONObject(it.toString());
		o.remove("mailData");
		if (!o.has("itemName")) o.put("itemName", kind(s, it.getString("webItemNoHash")).getString("itemName"));
		return o.put("itemIconUrl", s.file("item.png"));
	}

	/** the keys of Data.ItemDetail: the kind's details and this item's own values */
	static JSONObject detail(GameServer s, JSONObject it) throws Exception {
		JSONObject o = new JSONObject(kind(s, it.getString("webItemNoHash")).toString());
		o.remove("stackMax");
		o.put("webItemId", it.getString("webItemNoHash")).put("iconUrl", s.file("item.png")).put("stackCount", it.optInt("itemStackCount"))
				.put("quality", it.optInt("itemQuality")).put("qualityMax", it.optInt("itemQualityMax"))
				.put("isLock", it.optBoolean("isLock")).put("isNotTradable", it.optBoolean("isNotTradable")).put("isNotAttachable", it.optBoolean("isNotAttachable"));
		if (it.has("itemName")) o.put("itemName", it.getString("itemName"));
		if (it.has("mailData")) o.put("mailData", it.getJSONObject("mailData"));
		if (it.has("renkinList")) o.put("renkinList", it.getJSONArray("renkinList"));
		return o;
	}

	static JSONObject newItem(GameServer s, String hash, int count) throws Exception {
		return new JSONObject().put("itemUniqueNo", "i" + seq(s)).put("webItemNoHash", hash).put("itemStackCount", count);
	}

	/** puts an item into a storage: onto a stack of its kind if it fits, else into a free slot (7004 when none) */
	static void put(GameServer s, JSONObject c, int id, int index, JSONObject item) throws Exception {
		JSONObject st = storage(c, id, index);
		JSONArray items = st.getJSONArray("items");
		String hash = item.getString("webItemNoHash");
		int max = kind(s, hash).optInt("stackMax", 1), n = item.getInt("itemStackCount");
		for (int i = 0; i < items.length(); i++) {
			JSONObject o = items.getJSONObject(i);
			if (max > 1 && o.getString("webItemNoHash").equals(hash) && o.getInt("itemStackCount") + n <= max) {
				o.put("itemStackCount", o.getInt("itemStackCount") + n);
				return;
			}
		}
		if (items.length() >= st.getInt("storageMaxSize")) throw new ApiError(7004);
		items.put(item);
	}

	/** takes count of an item out of the character's storages and answers the part taken (7001 when not there) */
	static JSONObject take(GameServer s, JSONObject c, String itemUniqueNo, int count) throws Exception {
		JSONArray storages = c.getJSONArray("storages");
		for (int i = 0; i < storages.length(); i++) {
			JSONArray items = storages.getJSONObject(i).getJSONArray("items");
			for (int j = 0; j < items.length(); j++) {
				JSONObject it = items.getJSONObject(j);
				if (!it.getString("itemUniqueNo").equals(itemUniqueNo)) continue;
				int n = it.getInt("itemStackCount");
				if (count <= 0 || count > n) throw new ApiError(7001);
				if (count == n) {
					items.remove(j);
					return it;
				}
				it.put("itemStackCount", n - count);
				return new JSONObject(it.toString()).put("itemUniqueNo", "i" + seq(s)).put("itemStackCount", count);
			}
		}
		throw new ApiError(7001);
	}

	/** takes count items of a kind out of one storage (7001 when short) */
	static void takeKind(JSONObject st, String hash, int count) throws Exception {
		if (count > count(st, hash)) throw new ApiError(7001);
		JSONArray items = st.getJSONArray("items");
		for (int j = items.length() - 1; j >= 0 && count > 0; j--) {
			JSONObject it = items.getJSONObject(j);
			if (!it.getString("webItemNoHash").equals(hash)) continue;
			int n = it.getInt("itemStackCount"), t = Math.min(n, count);
			if (t == n) items.remove(j);
			else it.put("itemStackCount", n - t);
			count -= t;
		}
	}

	static int count(JSONObject st, String hash) throws Exception {
		int n = 0;
		JSONArray items = st.getJSONArray("items");
		for (int j = 0; j < items.length(); j++) {
			if (items.getJSONObject(j).getString("webItemNoHash").equals(hash)) n += items.getJSONObject(j).getInt("itemStackCount");
		}
		return n;
	}

	static int total(JSONObject c, String hash) throws Exception {
		int n = 0;
		JSONArray storages = c.getJSONArray("storages");
		for (int i = 0; i < storages.length(); i++) n += count(storages.getJSONObject(i), hash);
		return n;
	}
}
