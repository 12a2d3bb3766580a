// Stand-in game server (see GameServer): fashion contest, friend matching (codes and places), picture board,
// news and feeds, live camera and the shop's checks. Their state: world "osyare" (entries), "matching" (codes),
// "board" (articles), "news", "liveCam"; a character's "osyareNice", "osyareSuperNice", "friends", "gps",
// "gpsRequests"; an account's "newsGems" (feed items paid for) and "snsInstall".
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.GameServer.ApiError;
import standin.GameServer.Req;

class SocialApi {
	// 位置でマッチングする範囲(度)と時間
	static final double GPS_RANGE = 0.01;
	static final long GPS_MILLIS = 10 * 60 * 1000L;
	static final Random RANDOM = new Random();

	static void register(GameServer s) {
		JSONObject w = s.m_World;

		// おしゃれコンテスト
		s.on("/osyare/master/", r -> {
			JSONObject o = w.getJSONObject("osyare"), out = new JSONObject();
			for (String key : new String[] { "isEvent", "raceTypeList", "sexTypeList", "categoryList", "sortList" }) out.put(key, o.get(key));
			return out;
		});
		s.on("/osyare/search/largecategory/", r -> {
			JSONArray out = new JSONArray(), larges = w.getJSONObject("osyare").getJSONArray("largeCategories");
			for (int i = 0; i < larges.length(); i++) {
				JSONObject l = larges.getJSONObject(i);
				out.put(new JSONObject().put("largeCategoryId", l.getInt("largeCategoryId")).put("largeCategoryName", l.getString("largeCategoryName"))
						.put("smallCategoryId", l.optInt("smallCategoryId")));
			}
			return new JSONObject().put("largeCategoryValueList", out);
		});
		s.on("/osyare/search/smallcategory/{largeId}/", r -> {
			JSONObject l = GameServer.find(w.getJSONObject("osyare").getJSONArray("largeCategories"), "largeCategoryId", r.arg(0));
			JSONArray out = new JSONArray(), smalls = l == null ? new JSONArray() : l.getJSONArray("smallCategories");
			for (int i = 0; i < smalls.length(); i++) {
				out.put(new JSONObject().put("smallCategoryId", smalls.getJSONObject(i).getInt("smallCategoryId"))
						.put("smallCategoryName", smalls.getJSONObject(i).getString("smallCategoryName")));
			}
			return new JSONObject().put("smallCategoryValueList", out);
		});
		s.on("/osyare/search/itemcategory/{smallId}/", r -> {
			JSONArray out = new JSONArray(), larges = w.getJSONObject("osyare").getJSONArray("largeCategories");
			for (int i = 0; i < larges.length(); i++) {
				JSONObject small = GameServer.find(larges.getJSONObject(i).getJSONArray("smallCategories"), "smallCategoryId", r.arg(0));
				JSONArray items = small == null ? new JSONArray() : small.getJSONArray("items");
				for (int j = 0; j < items.length(); j++) {
					out.put(new JSONObject().put("webItemNoHash", items.getString(j)).put("name", StorageApi.kind(s, items.getString(j)).getString("itemName")));
				}
			}
			return new JSONObject().put("itemCategoryValueList", out);
		});
		s.on("/osyare/list/{category}/{race}/{sex}/{target}/{sort}/{count}/{offset}/", r -> osyareList(s, r, null));
		s.on("/osyare/list/{category}/{race}/{sex}/{target}/{sort}/{count}/{offset}/{worn}/", r -> osyareList(s, r, r.arg(7)));
		s.on("/osyare/nice/{webPcNo}/", r -> nice(s, r, "nice", "osyareNice"));
		s.on("/osyare/supernice/{webPcNo}/", r -> nice(s, r, "superNice", "osyareSuperNice"));
		s.on("/osyare/nicehistory/", r -> {
			JSONObject me = GameServer.chara(r);
			JSONArray out = new JSONArray();
			List<String> seen = new ArrayList<>();
			for (String key : new String[] { "osyareSuperNice", "osyareNice" }) {
				JSONArray ids = ProfileApi.list(me, key);
				for (int i = ids.length() - 1; i >= 0; i--) {
					if (seen.contains(ids.getString(i))) continue;
					seen.add(ids.getString(i));
					out.put(dressup(s, ProfileApi.find(s, ids.getString(i))));
				}
			}
			if (out.length() == 0) throw new ApiError(30007);
			return new JSONObject().put("osyareList", out);
		});
		s.on("/osyare/entry/", r -> {
			JSONObject me = GameServer.chara(r), o = dressup(s, me);
			boolean can = ProfileApi.list(me, "equipmentList").length() > 0;
			o.put("isEntry", can).put("categoryList", w.getJSONObject("osyare").getJSONArray("entryCategoryList"))
					.put("isEntryAlready", entry(s, me) != null);
			if (!can) o.put("disableText", "そうびを身につけていないため登録できません。");
			return o;
		});
		s.on("/osyare/entry/success/{categoryId}/", r -> {
			JSONObject me = GameServer.chara(r);
			if (ProfileApi.list(me, "equipmentList").length() == 0
					|| GameServer.find(w.getJSONObject("osyare").getJSONArray("entryCategoryList"), "categoryNo", r.arg(0)) == null) throw new ApiError(30001);
			if (entry(s, me) != null) throw new ApiError(30002);
			w.getJSONObject("osyare").getJSONArray("entries").put(new JSONObject().put("webPcNo", me.getString("webPcNo"))
					.put("categoryNo", r.argInt(0)).put("entryDate", GardenApi.now()).put("nice", 0).put("superNice", 0));
			return new JSONObject();
		});
		s.on("/osyare/myentry/", r -> {
			JSONObject me = GameServer.chara(r), e = entry(s, me);
			if (e == null) throw new ApiError(30003);
			JSONObject cat = GameServer.find(w.getJSONObject("osyare").getJSONArray("entryCategoryList"), "categoryNo", e.getInt("categoryNo"));
			return dressup(s, me).put("superNice", e.getInt("superNice")).put("nice", e.getInt("nice")).put("entryDate", e.getString("entryDate"))
					.put("category", cat.getString("categoryName"));
		});
		s.on("/osyare/entry/cancel/", r -> {
			JSONObject me = GameServer.chara(r);
			JSONArray entries = w.getJSONObject("osyare").getJSONArray("entries");
			for (int i = 0; i < entries.length(); i++) {
				if (entries.getJSONObject(i).getString("webPcNo").equals(me.getString("webPcNo"))) {
					entries.remove(i);
					return new JSONObject();
				}
			}
			throw new ApiError(30003);
		});

		// フレンドマッチング(フレンドコード)
		s.on("/matching/friendinfo/", r -> new JSONObject().put("friendCount", ProfileApi.list(GameServer.chara(r), "friends").length())
				.put("friendCountMax", w.getJSONObject("matching").getInt("friendCountMax")));
		s.on("/matching/friendcode/", r -> {
			JSONObject me = GameServer.chara(r), codes = w.getJSONObject("matching").getJSONObject("codes");
			// 前のコードは使えなくなる
			JSONArray keys = codes.names();
			for (int i = 0; keys != null && i < keys.length(); i++) {
				if (codes.getJSONObject(keys.getString(i)).getString("webPcNo").equals(me.getString("webPcNo"))) codes.remove(keys.getString(i));
			}
			// 入力画面は7桁まで
			String code;
			do {
				code = String.valueOf(1000000 + RANDOM.nextInt(9000000));
			} while (codes.has(code));
			int seconds = w.getJSONObject("matching").getInt("codeSeconds");
			codes.put(code, new JSONObject().put("webPcNo", me.getString("webPcNo")).put("expires", System.currentTimeMillis() + seconds * 1000L)
					.put("requests", new JSONArray()));
			return new JSONObject().put("friendCode", code).put("expireSeconds", seconds);
		});
		s.on("/matching/friendcode/list/{myCode}", r -> {
			JSONObject code = myCode(s, r, r.arg(0));
			JSONArray list = new JSONArray(), ids = code.getJSONArray("requests");
			for (int i = 0; i < ids.length(); i++) list.put(summary(s, ProfileApi.find(s, ids.getString(i))));
			return new JSONObject().put("friendCodeList", list);
		});
		s.on("/matching/friendcode/success/{myCode}/{webPcNo}/", r -> {
			JSONObject me = GameServer.chara(r), code = myCode(s, r, r.arg(0)), c = ProfileApi.find(s, r.arg(1));
			if (c == null) throw new ApiError(72003);
			int i = GardenApi.indexOf(code.getJSONArray("requests"), r.arg(1));
			// 相手がまだ申し込んでいなければ待ち
			if (i >= 0) {
				code.getJSONArray("requests").remove(i);
				befriend(me, c);
			}
			return new JSONObject().put("characterName", c.getString("characterName")).put("isSuccess", i >= 0);
		});
		s.on("/matching/friendcode/info/{code}", r -> {
			JSONObject me = GameServer.chara(r), c = ProfileApi.find(s, code(s, r.arg(0)).getString("webPcNo"));
			return summary(s, c).put("isFriend", ProfileApi.isFriend(me, c));
		});
		s.on("/matching/friendcode/send/{code}", r -> {
			JSONObject me = GameServer.chara(r), code = code(s, r.arg(0)), c = ProfileApi.find(s, code.getString("webPcNo"));
			if (c == me) throw new ApiError(72003);
			JSONArray requests = code.getJSONArray("requests");
			boolean friends = ProfileApi.isFriend(me, c);
			if (!friends && GardenApi.indexOf(requests, me.getString("webPcNo")) < 0) requests.put(me.getString("webPcNo"));
			return new JSONObject().put("isSuccess", friends);
		});
		s.on("/matching/friendcode/cancel/{code}", r -> {
			JSONObject me = GameServer.chara(r), code = w.getJSONObject("matching").getJSONObject("codes").optJSONObject(r.arg(0));
			int i = code == null ? -1 : GardenApi.indexOf(code.getJSONArray("requests"), me.getString("webPcNo"));
			if (i >= 0) code.getJSONArray("requests").remove(i);
			return new JSONObject();
		});

		// フレンドマッチング(位置)
		s.on("/matching/gps/", r -> {
			JSONObject me = GameServer.chara(r);
			double lat = Double.parseDouble(r.param("latitude")), lon = Double.parseDouble(r.param("longitude"));
			me.put("gps", new JSONObject().put("latitude", lat).put("longitude", lon).put("time", System.currentTimeMillis()));
			JSONArray list = new JSONArray();
			for (JSONObject c : GardenApi.all(s)) {
				JSONObject g = c.optJSONObject("gps");
				if (c == me || g == null || ProfileApi.isFriend(me, c) || System.currentTimeMillis() - g.getLong("time") > GPS_MILLIS) continue;
				if (Math.abs(g.getDouble("latitude") - lat) <= GPS_RANGE && Math.abs(g.getDouble("longitude") - lon) <= GPS_RANGE) list.put(summary(s, c));
			}
			return new JSONObject().put("gpsList", list);
		});
		s.on("/matching/gps/send/{webPcNo}", r -> {
			JSONObject me = GameServer.chara(r), c = ProfileApi.find(s, r.arg(0));
			if (c == null || c == me) throw new ApiError(72003);
			JSONArray mine = ProfileApi.list(me, "gpsRequests"), theirs = ProfileApi.list(c, "gpsRequests");
			// 両方から申し込めばフレンド
			if (!ProfileApi.isFriend(me, c) && GardenApi.indexOf(theirs, me.getString("webPcNo")) >= 0) {
				theirs.remove(GardenApi.indexOf(theirs, me.getString("webPcNo")));
				befriend(me, c);
			} else if (!ProfileApi.isFriend(me, c) && GardenApi.indexOf(mine, c.getString("webPcNo")) < 0) {
				me.put("gpsRequests", mine.put(c.getString("webPcNo")));
			}
			return new JSONObject().put("isSuccess", ProfileApi.isFriend(me, c));
		});

		// 街角掲示板
		s.on("/machikadobbs/oshirase/", r -> {
			JSONObject me = GameServer.chara(r);
			JSONArray out = new JSONArray(), days = w.getJSONObject("board").getJSONArray("oshirase");
			for (int i = 0; i < days.length(); i++) {
				JSONObject d = days.getJSONObject(i);
				JSONArray list = new JSONArray(), articles = d.getJSONArray("articles");
				for (int j = 0; j < articles.length(); j++) list.put(article(s, me, articles.getJSONObject(j), d));
				out.put(new JSONObject().put("publishDate", d.getInt("publishDate")).put("publishDateStr", d.getString("publishDateStr")).put("picturePostcardList", list));
			}
			return new JSONObject().put("oshiraseHirobaList", out);
		});
		s.on("/machikadobbs/good/1/{publishDate}/{rank}/", r -> {
			JSONObject d = GameServer.find(w.getJSONObject("board").getJSONArray("oshirase"), "publishDate", r.arg(0));
			return good(GameServer.chara(r), d == null ? null : GameServer.find(d.getJSONArray("articles"), "rank", r.arg(1)));
		});
		s.on("/machikadobbs/top10/", r -> {
			JSONObject me = GameServer.chara(r), t = w.getJSONObject("board").getJSONObject("top10");
			JSONArray list = new JSONArray(), articles = t.getJSONArray("articles");
			for (int i = 0; i < articles.length(); i++) list.put(article(s, me, articles.getJSONObject(i), null));
			return new JSONObject().put("pictTop10ValueList", list).put("startDateStr", t.getString("startDateStr"))
					.put("endDateStr", t.getString("endDateStr")).put("startDate", t.getInt("startDate"));
		});
		s.on("/machikadobbs/top10detail/{startDate}/{rank}/", r -> {
			JSONObject t = w.getJSONObject("board").getJSONObject("top10");
			if (t.getInt("startDate") != Integer.parseInt(r.arg(0))) throw new ApiError(23001);
			JSONObject a = GameServer.find(t.getJSONArray("articles"), "rank", r.arg(1));
			if (a == null) throw new ApiError(23006);
			return article(s, GameServer.chara(r), a, null);
		});
		s.on("/machikadobbs/good/2/{lastPickUpDate}/{rank}/", r -> good(GameServer.chara(r), top10(s, r.arg(0), r.arg(1))));
		s.on("/machikadobbs/tip/{lastPickUpDate}/{rank}/{storageId}/{storageIndex}/{gold}/", r -> {
			JSONObject me = GameServer.chara(r), a = top10(s, r.arg(0), r.arg(1));
			if (a == null) throw new ApiError(23006);
			JSONArray tips = ProfileApi.list(a, "tipBy");
			if (GardenApi.indexOf(tips, me.getString("webPcNo")) >= 0) throw new ApiError(23001);
			JSONObject to = a.has("webPcNo") ? ProfileApi.find(s, a.getString("webPcNo")) : null;
			if (to == null) throw new ApiError(23004);
			int gold = Integer.parseInt(r.arg(4));
			if (gold <= 0 || gold > me.getInt("gold")) return StorageApi.gold(me).put("resultCode", 23003);
			// 福引券はお礼として自分の保管場所へ(保管場所 100 は券なし)
			boolean ticket = a.optBoolean("isFukubikiKen") && r.argInt(2) != 100;
			if (ticket) GardenApi.receive(s, me, r.argInt(2), r.argInt(3), StorageApi.newItem(s, StorageApi.TICKET, 1), "掲示板のお礼");
			me.put("gold", me.getInt("gold") - gold);
			to.put("gold", to.getInt("gold") + gold);
			a.put("tipBy", tips.put(me.getString("webPcNo")));
			return StorageApi.gold(me).put("isAbleToSendFukubikiKen", ticket);
		});
		s.on("/machikadobbs/fukubiki/", r -> {
			GameServer.chara(r);
			JSONArray list = w.getJSONObject("board").getJSONArray("fukubikiQuests");
			if (list.length() == 0) throw new ApiError(23002);
			return new JSONObject().put("fukubikiQuestValueList", list);
		});

		// ニュース
		s.on("/news/list/{offset}/", r -> {
			JSONArray out = new JSONArray(), list = w.getJSONObject("news").getJSONArray("list");
			for (int i = r.argInt(0); i < list.length() && i < r.argInt(0) + 20; i++) {
				JSONObject n = list.getJSONObject(i);
				out.put(new JSONObject().put("newsNo", n.getString("newsNo")).put("title", n.getString("title")).put("update", n.getString("update")));
			}
			return new JSONObject().put("newsList", out);
		});
		s.on("/news/detail/{newsNo}/", r -> {
			JSONObject n = GameServer.find(w.getJSONObject("news").getJSONArray("list"), "newsNo", r.arg(0));
			if (n == null) throw new ApiError(2001);
			return new JSONObject().put("title", n.getString("title")).put("word", n.getString("word"));
		});
		s.on("/news/toolnews/{offset}/", r -> {
			JSONArray out = new JSONArray(), list = w.getJSONObject("news").getJSONArray("toolNews");
			for (int i = Math.max(0, r.argInt(0)); i < list.length() && i < r.argInt(0) + 20; i++) out.put(list.get(i));
			return new JSONObject().put("toolNewsList", out);
		});
		s.on("/news/master/", r -> {
			JSONObject a = StartApi.account(r), installed = installs(a);
			return new JSONObject().put("newsList", w.getJSONObject("news").getJSONArray("master"))
					.put("isFacebookInstall", installed.optBoolean("1")).put("isTwitterInstall", installed.optBoolean("2"));
		});
		s.on("/news/dq/", r -> {
			JSONArray out = new JSONArray(), list = w.getJSONObject("news").getJSONArray("dq");
			for (int i = 0; i < list.length(); i++) {
				JSONObject n = ProfileApi.copy(list.getJSONObject(i));
				out.put(n.put("categoryIconUrl", s.file(n.getString("categoryIconUrl"))));
			}
			return new JSONObject().put("newsList", out);
		});
		s.on("/news/facebook/{target}/", r -> feed(s, r, 1, "facebook"));
		s.on("/news/twitter/{target}/", r -> feed(s, r, 2, "twitter").put("userName", w.getJSONObject("news").getString("userName"))
				.put("screenName", w.getJSONObject("news").getString("screenName")));
		s.on("/news/post/{type}/{postId}/{createdId}/", r -> {
			JSONObject a = StartApi.account(r);
			String name = r.arg(0).equals("1") ? "facebook" : r.arg(0).equals("2") ? "twitter" : null;
			JSONObject item = name == null ? null : GameServer.find(w.getJSONObject("news").getJSONArray(name), "id", r.arg(1));
			int add = 0;
			// 報酬は記事ごとに一度だけ(共有できなかったときの "null" は報酬なし)
			if (item != null && !r.arg(2).equals("null") && !received(a, r.arg(0), item)) {
				add = item.optInt("gem");
				a.put("newsGems", ProfileApi.list(a, "newsGems").put(r.arg(0) + ":" + item.getString("id")));
				a.put("coinFree", a.getInt("coinFree") + add);
			}
			return StartApi.coin(a).put("addGem", add);
		});
		s.on("/news/install/{type}/", r -> {
			JSONObject a = StartApi.account(r), installed = installs(a);
			int add = 0;
			if (!installed.optBoolean(r.arg(0))) {
				add = w.getJSONObject("news").getInt("installGem");
				installed.put(r.arg(0), true);
				a.put("coinFree", a.getInt("coinFree") + add);
			}
			return StartApi.coin(a).put("addGem", add);
		});
		s.on("/feedback/send", r -> new JSONObject());
		// 冒険者の広場(ブラウザで開くページ): その人のページ
		s.on("/redirect/tohiroba/", r -> new JSONObject().put("url", s.url() + "/hiroba/" + GameServer.chara(r).getString("webPcNo") + "/"));
		s.on("/redirect/tohiroba/timeline/", r -> new JSONObject().put("url", s.url() + "/hiroba/" + GameServer.chara(r).getString("webPcNo") + "/timeline/"));
		s.on("/livecam/", r -> liveCam(s));
		s.on("/livecam/detail/", r -> liveCam(s));

		// ショップ: 購入できる商品か / 購入の前 / 購入レシート
		s.on("/purchase/isenable/{sku}/", r -> {
			StartApi.account(r);
			if (GameServer.find(w.getJSONArray("products"), "name", r.arg(0)) == null) throw new ApiError(2001);
			return new JSONObject();
		});
		s.on("/purchase/prereceipt/", r -> {
			StartApi.account(r);
			return new JSONObject();
		});
		// ストアの署名鍵はここにないので、どのレシートも確かめられず受け付けない
		s.on("/purchase/receipt/", r -> {
			StartApi.account(r);
			throw new ApiError(100996);
		});
	}

	static JSONObject osyareList(GameServer s, Req r, String worn) throws Exception {
		JSONObject me = GameServer.chara(r), o = s.m_World.getJSONObject("osyare");
		JSONObject race = GameServer.find(o.getJSONArray("raceTypeList"), "raceId", r.arg(1)), sex = GameServer.find(o.getJSONArray("sexTypeList"), "sexId", r.arg(2));
		List<JSONObject> hits = new ArrayList<>();
		JSONArray entries = o.getJSONArray("entries");
		for (int i = 0; i < entries.length(); i++) {
			JSONObject e = entries.getJSONObject(i), c = ProfileApi.find(s, e.getString("webPcNo"));
			if (r.argInt(0) != 0 && e.getInt("categoryNo") != r.argInt(0)) continue;
			if (r.argInt(1) != 0 && (race == null || !race.getString("raceName").equals(c.optString("race")))) continue;
			if (r.argInt(2) != 0 && (sex == null || !sex.getString("sexName").equals(c.optString("gender")))) continue;
			if (r.argInt(3) == 1 && !ProfileApi.isFriend(me, c) || r.argInt(3) == 2 && !ProfileApi.isTeamMember(me, c)) continue;
			if (worn != null && GameServer.find(ProfileApi.list(c, "equipmentList"), "webItemNoHash", worn) == null) continue;
			hits.add(e);
		}
		// 並べ替え: 2 いいね！の多い順、ほかは新しい順
		if (r.argInt(4) == 2) hits.sort((a, b) -> (b.optInt("nice") + b.optInt("superNice")) - (a.optInt("nice") + a.optInt("superNice")));
		else hits.sort((a, b) -> b.optString("entryDate").compareTo(a.optString("entryDate")));
		JSONArray out = new JSONArray();
		for (int i = r.argInt(6); i < hits.size() && i < r.argInt(6) + r.argInt(5); i++) {
			out.put(dressup(s, ProfileApi.find(s, hits.get(i).getString("webPcNo"))));
		}
		return new JSONObject().put("osyareList", out);
	}

	/** the keys of Data.DressupData: c and what c wears */
	static JSONObject dressup(GameServer s, JSONObject c) throws Exception {
		JSONArray equips = new JSONArray(), list = ProfileApi.list(c, "equipmentList");
		for (int i = 0; i < list.length(); i++) {
			JSONObject e = list.getJSONObject(i);
			equips.put(new JSONObject().put("category", e.getString("part"))
					.put("name", StorageApi.kind(s, e.getString("webItemNoHash")).getString("itemName")).put("itemNo", e.getString("webItemNoHash"))
					.put("iconUrl", s.file("item.png")).put("isDressUp", true).put("isPrint", true));
		}
		return new JSONObject().put("webPcNo", c.getString("webPcNo")).put("pcName", c.getString("characterName"))
				.put("smileUniqueNo", c.getString("smileUniqueNo")).put("largeUrl", s.file("chara.png")).put("web3dUrl", s.file("model3d.zip"))
				.put("isEntry", entry(s, c) != null).put("equipmentList", equips);
	}

	static JSONObject entry(GameServer s, JSONObject c) throws Exception {
		return GameServer.find(s.m_World.getJSONObject("osyare").getJSONArray("entries"), "webPcNo", c.getString("webPcNo"));
	}

	/** likes an entry once per character: counts on the entry, the target in my history */
	static JSONObject nice(GameServer s, Req r, String count, String history) throws Exception {
		JSONObject me = GameServer.chara(r), c = ProfileApi.find(s, r.arg(0)), e = c == null ? null : entry(s, c);
		if (e == null) throw new ApiError(30003);
		JSONArray mine = ProfileApi.list(me, history);
		// 30004 の文言は名前を取る(ステキだけが名前を入れる)、スーパーステキは名前のない 30005
		if (c == me || GardenApi.indexOf(mine, c.getString("webPcNo")) >= 0) throw new ApiError(count.equals("nice") ? 30004 : 30005);
		me.put(history, mine.put(c.getString("webPcNo")));
		e.put(count, e.getInt(count) + 1);
		return new JSONObject();
	}

	/** a friend code still in time (72002 when unknown or expired) */
	static JSONObject code(GameServer s, String code) throws Exception {
		JSONObject o = s.m_World.getJSONObject("matching").getJSONObject("codes").optJSONObject(code);
		if (o == null || o.getLong("expires") < System.currentTimeMillis()) throw new ApiError(72002);
		return o;
	}

	static JSONObject myCode(GameServer s, Req r, String code) throws Exception {
		JSONObject o = code(s, code);
		if (!o.getString("webPcNo").equals(GameServer.chara(r).getString("webPcNo"))) throw new ApiError(72002);
		return o;
	}

	static JSONObject summary(GameServer s, JSONObject c) throws Exception {
		return new JSONObject().put("characterName", c.getString("characterName")).put("iconUrl", s.file("chara.png"))
				.put("smileUniqueNo", c.getString("smileUniqueNo")).put("webPcNo", c.getString("webPcNo"));
	}

	static void befriend(JSONObject a, JSONObject b) throws Exception {
		if (!ProfileApi.isFriend(a, b)) a.put("friends", ProfileApi.list(a, "friends").put(b.getString("webPcNo")));
		if (!ProfileApi.isFriend(b, a)) b.put("friends", ProfileApi.list(b, "friends").put(a.getString("webPcNo")));
	}

	/** the keys of ArticleData; day is the notice board day of the article (null: top 10) */
	static JSONObject article(GameServer s, JSONObject me, JSONObject a, JSONObject day) throws Exception {
		JSONObject o = new JSONObject().put("isDelete", false).put("contributor", a.getString("contributor")).put("rank", a.getInt("rank"))
				.put("title", a.getString("title")).put("goodCount", a.getLong("goodCount"))
				.put("isGood", GardenApi.indexOf(ProfileApi.list(a, "goodBy"), me.getString("webPcNo")) >= 0)
				.put("isTip", GardenApi.indexOf(ProfileApi.list(a, "tipBy"), me.getString("webPcNo")) >= 0)
				.put("thumbnailUrl", s.file("chara.png")).put("originalImgUrl", s.file("chara.png")).put("convertImgUrl", s.file("banner.png"))
				.put("isFukubikiKen", a.optBoolean("isFukubikiKen")).put("lastPickUpDate", a.optInt("lastPickUpDate"));
		if (day != null) o.put("publishDate", day.getInt("publishDate")).put("publishDateStr", day.getString("publishDateStr"));
		else o.put("publishDate", a.optInt("publishDate")).put("publishDateStr", a.optString("publishDateStr"));
		return o;
	}

	static JSONObject good(JSONObject me, JSONObject a) throws Exception {
		if (a == null) throw new ApiError(23006);
		JSONArray by = ProfileApi.list(a, "goodBy");
		if (GardenApi.indexOf(by, me.getString("webPcNo")) >= 0) throw new ApiError(23005);
		a.put("goodBy", by.put(me.getString("webPcNo"))).put("goodCount", a.getLong("goodCount") + 1);
		return new JSONObject().put("goodCount", a.getLong("goodCount"));
	}

	static JSONObject top10(GameServer s, String lastPickUpDate, String rank) throws Exception {
		JSONObject a = GameServer.find(s.m_World.getJSONObject("board").getJSONObject("top10").getJSONArray("articles"), "rank", rank);
		return a != null && String.valueOf(a.optInt("lastPickUpDate")).equals(lastPickUpDate) ? a : null;
	}

	/** a feed of type 1 (facebook) or 2 (twitter): "gem" lists only items whose reward is still to be had */
	static JSONObject feed(GameServer s, Req r, int type, String name) throws Exception {
		JSONObject a = StartApi.account(r);
		JSONArray out = new JSONArray(), list = s.m_World.getJSONObject("news").getJSONArray(name);
		for (int i = 0; i < list.length(); i++) {
			JSONObject n = ProfileApi.copy(list.getJSONObject(i));
			boolean got = received(a, String.valueOf(type), n);
			if (r.arg(0).equals("gem") && (got || n.optInt("gem") == 0)) continue;
			if (n.has("picture")) n.put("picture", s.file(n.getString("picture")));
			if (n.has("alternate")) n.put("alternate", s.file(n.getString("alternate")));
			if (type == 2) n.put("profileImageUrl", s.file("chara.png"));
			out.put(n.put("isGemAlready", got));
		}
		return new JSONObject().put("newsList", out);
	}

	static boolean received(JSONObject a, String type, JSONObject item) throws Exception {
		return GardenApi.indexOf(ProfileApi.list(a, "newsGems"), type + ":" + item.getString("id")) >= 0;
	}

	static JSONObject installs(JSONObject a) throws Exception {
		if (!a.has("snsInstall")) a.put("snsInstall", new JSONObject());
		return a.getJSONObject("snsInstall");
	}

	static JSONObject liveCam(GameServer s) throws Exception {
		JSONObject cam = s.m_World.getJSONObject("liveCam");
		return new JSONObject().put("reload", cam.getInt("reload")).put("fileNameSmall", s.file("banner.png")).put("fileNameLarge", s.file("banner.png"))
				.put("zoneName", cam.getString("zoneName")).put("worldName", cam.getString("worldName"));
	}
}
