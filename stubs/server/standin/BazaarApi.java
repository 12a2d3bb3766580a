// Stand-in game server (see GameServer): the market (market id 99). Its state is world bazaar: listings
// [{bazaarNo, bazaarItemNo, bazaarPrice, sellerWebPcNo, sellerPcName, expiresAt, item}], the categories and the
// kinds it deals in; items move through the storages (StorageApi) and the post office (MailApi).
package standin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.GameServer.ApiError;

class BazaarApi {
	static final long PERIOD = 3L * 24 * 60 * 60 * 1000;	// 出品期間

	static void register(GameServer s) {
		JSONObject w = s.m_World, b = w.optJSONObject("bazaar");

		s.on("/bazaar/largecategory/99/", r -> {
			JSONArray out = new JSONArray(), cats = b.getJSONArray("categories");
			for (int i = 0; i < cats.length(); i++) {
				JSONObject c = cats.getJSONObject(i);
				out.put(new JSONObject().put("largeCategoryId", c.getInt("largeCategoryId")).put("largeCategoryName", c.getString("largeCategoryName"))
						.put("entryCount", count(w, c.getInt("largeCategoryId"), 0, null)).put("isSmallCategory", c.has("smallCategories"))
						.put("detailMode", c.getInt("detailMode")).put("maxStackCount", c.getInt("maxStackCount")).put("smallCategoryId", 0));
			}
			return new JSONObject().put("largeCategoryValueList", out);
		});
		s.on("/bazaar/smallcategory/99/{large}/", r -> {
			JSONArray out = new JSONArray();
			JSONObject c = GameServer.find(b.getJSONArray("categories"), "largeCategoryId", r.arg(0));
			JSONArray smalls = c == null ? null : c.optJSONArray("smallCategories");
			for (int i = 0; smalls != null && i < smalls.length(); i++) {
				JSONObject sc = new JSONObject(smalls.getJSONObject(i).toString());
				out.put(sc.put("entryCount", count(w, r.argInt(0), sc.getInt("smallCategoryId"), null)).put("isSmallCategory", false));
			}
			return new JSONObject().put("smallCategoryValueList", out);
		});
		s.on("/bazaar/itemcount/99/{large}/{small}/", r -> {
			JSONArray out = new JSONArray(), kinds = b.getJSONArray("kinds");
			boolean equip = false;
			for (int i = 0; i < kinds.length(); i++) {
				JSONObject k = kinds.getJSONObject(i);
				if (k.getInt("largeCategoryId") != r.argInt(0) || (r.argInt(1) != 0 && k.getInt("smallCategoryId") != r.argInt(1))) continue;
				JSONObject kind = StorageApi.kind(s, k.getString("webItemId"));
				equip |= kind.optInt("detailMode") == 3;
				out.put(new JSONObject().put("itemName", kind.optString("itemName")).put("webItemId", k.getString("webItemId"))
						.put("entryCount", count(w, 0, 0, k.getString("webItemId")))
						.put("equipmentJobList", kind.optJSONArray("equipmentJobIdList") == null ? new JSONArray() : kind.getJSONArray("equipmentJobIdList"))
						.put("equipmentLv", k.optInt("equipmentLv")));
			}
			return new JSONObject().put("isPrintJobLvFilter", equip).put("itemCountValueList", out);
		});

		s.on("/bazaar/search/", r -> {
			GameServer.chara(r);
			long large = num(r.param("largecategoryid")), small = num(r.param("smallcategoryid")), job = num(r.param("job"));
			String hash = r.param("webitemid"), creator = r.param("creatorname");
			List<JSONObject> hits = new ArrayList<>();
			JSONArray list = b.getJSONArray("listings");
			for (int i = 0; i < list.length(); i++) {
				JSONObject l = list.getJSONObject(i), it = l.getJSONObject("item"), k = category(w, it.getString("webItemNoHash"));
				JSONObject kind = StorageApi.kind(s, it.getString("webItemNoHash"));
				int lv = k.optInt("equipmentLv"), stack = it.getInt("itemStackCount"), q = it.optInt("itemQuality");
				if (remaining(l) <= 0) continue;
				if (large != 0 && (k.optInt("largeCategoryId") != large || (small != 0 && k.optInt("smallCategoryId") != small))) continue;
				if (!hash.isEmpty() && !hash.equals("null") && !hash.equals(it.getString("webItemNoHash"))) continue;
				if (job != 0 && !String.valueOf(kind.optJSONArray("equipmentJobIdList")).matches(".*\\b" + job + "\\b.*")) continue;
				if (kind.optInt("detailMode") == 3 && (lv < num(r.param("levelmin")) || lv > num(r.param("levelmax")))) continue;
				if (stack < num(r.param("stackmin")) || stack > num(r.param("stackmax"))) continue;
				if (l.getLong("bazaarPrice") < num(r.param("pricemin")) || l.getLong("bazaarPrice") > num(r.param("pricemax"))) continue;
				if (q < num(r.param("qualitymin")) || q > num(r.param("qualitymax"))) continue;
				if (!creator.isEmpty() && !creator.equals("null") && !creator.equals(it.optString("creatorName"))) continue;
				hits.add(l);
			}
			hits.sort((x, y) -> Long.compare(x.optLong("bazaarPrice"), y.optLong("bazaarPrice")));
			JSONArray out = new JSONArray();
			for (JSONObject l : hits) out.put(listing(s, l));
			return new JSONObject().put("itemListValueList", out);
		});
		s.on("/bazaar/mybazaaritemlist/", r -> {
			String me = GameServer.chara(r).getString("webPcNo");
			JSONArray out = new JSONArray(), list = b.getJSONArray("listings");
			for (int i = 0; i < list.length(); i++) {
				if (list.getJSONObject(i).getString("sellerWebPcNo").equals(me)) out.put(listing(s, list.getJSONObject(i)));
			}
			return new JSONObject().put("myBazaaritemListValueList", out);
		});
		s.on("/bazaar/frame/", r -> {
			String me = GameServer.chara(r).getString("webPcNo");
			int entry = 0, expired = 0;
			JSONArray list = b.getJSONArray("listings");
			for (int i = 0; i < list.length(); i++) {
				JSONObject l = list.getJSONObject(i);
				if (!l.getString("sellerWebPcNo").equals(me)) continue;
				if (remaining(l) > 0) entry++; else expired++;
			}
			JSONObject f = b.getJSONObject("frame");
			return new JSONObject().put("bazaarMaxCount", f.getInt("bazaarMaxCount")).put("bazaarUsedCount", expired)
					.put("entryMaxCount", f.getInt("entryMaxCount")).put("entryUsedCount", entry);
		});

		// 出品: 手数料(ゴールド)とジェムを払い、品物は保管場所から出る
		s.on("/bazaar/setbazaaritem/99/{itemUniqueNo}/{storageId}/{storageIndex}/{stack}/{price}", r -> {
			JSONObject c = GameServer.chara(r), a = StartApi.account(r);
			JSONObject it = GameServer.find(StorageApi.storage(c, r.argInt(1), r.argInt(2)).getJSONArray("items"), "itemUniqueNo", r.arg(0));
			if (it == null || it.optBoolean("isNotTradable") || it.optBoolean("isLock")) throw new ApiError(7001);
			int fee = w.getJSONObject("master").getInt("bazaarEntryFee"), gems = w.getJSONObject("rates").getInt("bazaarSet");
			if (c.getInt("gold") < fee) return money(a, c).put("resultCode", 3012);
			if (!canSpend(a, gems)) return money(a, c).put("resultCode", 11001);
			JSONObject sold = StorageApi.take(s, c, r.arg(0), r.argInt(3));
			StorageApi.spendGems(a, gems);
			c.put("gold", c.getInt("gold") - fee);
			b.getJSONArray("listings").put(new JSONObject().put("bazaarNo", 99).put("bazaarItemNo", StorageApi.seq(s))
					.put("bazaarPrice", r.argInt(4)).put("sellerWebPcNo", c.getString("webPcNo")).put("sellerPcName", c.getString("characterName"))
					.put("expiresAt", System.currentTimeMillis() + PERIOD).put("item", sold));
			return money(a, c);
		});
		s.on("/bazaar/pricechange/{bazaarItemNo}/{price}", r -> {
			JSONObject c = GameServer.chara(r), a = StartApi.account(r);
			JSONObject l = GameServer.find(b.getJSONArray("listings"), "bazaarItemNo", r.arg(0));
			// 売れてしまった出品は 3015
			if (l == null || !l.getString("sellerWebPcNo").equals(c.getString("webPcNo"))) {
				return money(a, c).put("resultCode", l == null && b.getJSONObject("closed").optInt(r.arg(0)) == 3002 ? 3015 : 3006);
			}
			int fee = w.getJSONObject("master").getInt("bazaarEntryFee"), gems = w.getJSONObject("rates").getInt("bazaarSet");
			if (c.getInt("gold") < fee) return money(a, c).put("resultCode", 3012);
			if (!canSpend(a, gems)) return money(a, c).put("resultCode", 11001);
			StorageApi.spendGems(a, gems);
			c.put("gold", c.getInt("gold") - fee);
			l.put("bazaarPrice", r.argInt(1)).put("expiresAt", System.currentTimeMillis() + PERIOD);
			return money(a, c);
		});
		// 取り消し: 品物は選んだ保管場所へ、郵便局(99)なら受け取り箱へ
		s.on("/bazaar/delitem/{bazaarNo}/{bazaarItemNo}/{storageId}/{storageIndex}/", r -> {
			JSONObject c = GameServer.chara(r);
			JSONObject l = GameServer.find(b.getJSONArray("listings"), "bazaarItemNo", r.arg(1));
			if (l == null || !l.getString("sellerWebPcNo").equals(c.getString("webPcNo"))) throw new ApiError(3002);
			if (r.argInt(2) == 99) MailApi.deliver(s, c, new JSONObject().put("mailboxtype", 2).put("title", "バザーの出品取り消し").put("senderName", "バザー").put("item", l.getJSONObject("item")));
			else StorageApi.put(s, c, r.argInt(2), r.argInt(3), l.getJSONObject("item"));
			close(b, l, 3018);
			return new JSONObject();
		});

		s.on("/bazaar/dopurchasewithdraw/{bazaarNo}/{bazaarItemNo}/{webItemId}/{storageId}/{storageIndex}/{stack}/{price}/{existsMode}/",
				r -> purchase(s, r, r.arg(1), null, r.argInt(3), r.argInt(4), r.argInt(7)));
		s.on("/bazaar/dopurchaseotherwithdraw/{bazaarNo}/{bazaarItemNo}/{webItemId}/{destWebPcNo}/{stack}/{price}/{existsMode}/",
				r -> purchase(s, r, r.arg(1), r.arg(3), 0, 0, r.argInt(6)));
	}

	/** buys a listing into a storage of the buyer, the buyer's post office (99) or another character's post office (dest) */
	static JSONObject purchase(GameServer s, GameServer.Req r, String no, String dest, int storageId, int storageIndex, int existsMode) throws Exception {
		JSONObject w = s.m_World, b = w.getJSONObject("bazaar");
		JSONObject c = GameServer.chara(r), a = StartApi.account(r);
		JSONObject l = GameServer.find(b.getJSONArray("listings"), "bazaarItemNo", no);
		if (l == null || remaining(l) <= 0) return money(a, c).put("resultCode", b.getJSONObject("closed").optInt(no, 3002));
		JSONObject it = l.getJSONObject("item"), to = dest == null ? c : ProfileApi.find(s, dest);
		if (to == null) throw new ApiError(4013);
		int price = l.getInt("bazaarPrice"), gold = c.getInt("gold"), bank = c.getInt("safegold"), gems = w.getJSONObject("rates").getInt("bazaarPurchase");
		int draw = gold >= price ? 0 : (price - gold + 999) / 1000;
		if (draw > 0 && (existsMode == 0 || draw > bank)) return money(a, c).put("resultCode", 3017);
		if (!canSpend(a, gems)) return money(a, c).put("resultCode", 11001);
		if (dest == null && storageId != 99) StorageApi.put(s, c, storageId, storageIndex, it);
		else MailApi.deliver(s, to, new JSONObject().put("mailboxtype", 2).put("title", "バザーで買った品").put("senderName", "バザー").put("item", it));
		StorageApi.spendGems(a, gems);
		c.put("gold", gold + draw * 1000 - price).put("safegold", bank - draw);
		JSONObject seller = ProfileApi.find(s, l.getString("sellerWebPcNo"));
		if (seller != null) {
			int fee = (int)(w.getJSONObject("master").getLong("bazaarTransactionFee") * price / 100);
			MailApi.deliver(s, seller, new JSONObject().put("mailboxtype", 1).put("title", "バザーの売上").put("gold", price - fee)
					.put("bazaarInfo", new JSONObject().put("buyerName", c.getString("characterName")).put("saleItemHash", it.getString("webItemNoHash"))
							.put("saleItemStackCount", it.getInt("itemStackCount")).put("uniqueNoHash", "bz" + StorageApi.seq(s))));
		}
		close(b, l, 3002);
		return money(a, c);
	}

	/** the listing in its answer form (market form of an item) */
	static JSONObject listing(GameServer s, JSONObject l) throws Exception {
		return StorageApi.itemJson(s, l.getJSONObject("item")).put("bazaarNo", l.getInt("bazaarNo")).put("bazaarItemNo", l.getLong("bazaarItemNo"))
				.put("bazaarPrice", l.getInt("bazaarPrice")).put("remainingDate", remaining(l) / 1000).put("sellerPcName", l.getString("sellerPcName"));
	}

	/** the item of a listing by its unique number (for the item detail of a market item), or null */
	static JSONObject listedItem(JSONObject w, String itemUniqueNo) throws Exception {
		JSONArray list = w.getJSONObject("bazaar").getJSONArray("listings");
		for (int i = 0; i < list.length(); i++) {
			JSONObject it = list.getJSONObject(i).getJSONObject("item");
			if (it.getString("itemUniqueNo").equals(itemUniqueNo)) return it;
		}
		return null;
	}

	// milliseconds left; a seeded listing starts its period when first read
	static long remaining(JSONObject l) throws Exception {
		if (!l.has("expiresAt")) l.put("expiresAt", System.currentTimeMillis() + PERIOD);
		return Math.max(0, l.getLong("expiresAt") - System.currentTimeMillis());
	}

	static void close(JSONObject b, JSONObject l, int code) throws Exception {
		remove(b.getJSONArray("listings"), l);
		b.getJSONObject("closed").put(String.valueOf(l.getLong("bazaarItemNo")), code);
	}

	/** active listings in a category (large 0 = any) or of one item kind */
	static int count(JSONObject w, int large, int small, String hash) throws Exception {
		int n = 0;
		JSONArray list = w.getJSONObject("bazaar").getJSONArray("listings");
		for (int i = 0; i < list.length(); i++) {
			JSONObject l = list.getJSONObject(i), k = category(w, l.getJSONObject("item").getString("webItemNoHash"));
			if (remaining(l) <= 0 || (hash != null && !hash.equals(l.getJSONObject("item").getString("webItemNoHash")))) continue;
			if (large != 0 && (k.optInt("largeCategoryId") != large || (small != 0 && k.optInt("smallCategoryId") != small))) continue;
			n++;
		}
		return n;
	}

	static JSONObject category(JSONObject w, String hash) throws Exception {
		JSONObject k = GameServer.find(w.getJSONObject("bazaar").getJSONArray("kinds"), "webItemId", hash);
		return k == null ? new JSONObject() : k;
	}

	static long num(String v) {
		return v.isEmpty() || v.equals("null") ? 0 : Long.parseLong(v);
	}

	static void remove(JSONArray arr, JSONObject o) {
		for (int i = 0; i < arr.length(); i++) {
			if (arr.opt(i) == o) {
				arr.remove(i);
				return;
			}
		}
	}

	/** the gems are there to spend (StorageApi.spendGems spends them once nothing else can fail) */
	static boolean canSpend(JSONObject a, int gems) throws Exception {
		return a.getInt("coinFree") + a.getInt("coin") >= gems;
	}

	/** purchase JSON + gold JSON */
	static JSONObject money(JSONObject a, JSONObject c) throws Exception {
		return StartApi.coin(a).put("gold", c.getInt("gold")).put("safegold", c.getInt("safegold"));
	}
}
