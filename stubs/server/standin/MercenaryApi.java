// Stand-in game server (see GameServer): hiring support companions. A companion is any character or player
// whose "mercenary" record isRegistered (its mercenaryno, weaponType, comment, gold = price per period unit);
// the hirer keeps "hiredMercenaries" [{employeeno, mercenaryno, until}], the hired one sees the hirer in its
// record's "nowadays" and "hired" (read by ProfileApi). Periods and weapon kinds: world "mercenaryMaster";
// the master's isLimitedMode is the account's "isLimitedMode" (in limited mode the app offers no hiring).
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.GameServer.ApiError;

class MercenaryApi {
	// 雇える枠の数
	static final int SLOTS = 3;
	// 武器・職業の「なんでも」
	static final int ANY_WEAPON = 99;

	static void register(GameServer s) {
		JSONObject w = s.m_World;

		s.on("/mercenary/master/", r -> new JSONObject(w.getJSONObject("mercenaryMaster").toString()).put("isLimitedMode", StartApi.account(r).optBoolean("isLimitedMode"))
				.put("nowLv", GameServer.chara(r).getInt("lv")));
		s.on("/mercenary/", r -> {
			JSONObject me = GameServer.chara(r);
			JSONArray list = new JSONArray(), hired = hired(s, me);
			for (int i = 0; i < hired.length(); i++) {
				JSONObject h = hired.getJSONObject(i);
				list.put(profile(s, me, byNo(s, h.getString("mercenaryno"))).put("employeeno", h.getInt("employeeno"))
						.put("hireRemain", (int) ((h.getLong("until") - System.currentTimeMillis()) / 1000)));
			}
			return new JSONObject().put("list", list);
		});
		// target: 1 だれでも 2 フレンド 3 チームメンバー; job 0 と weaponType 99 はなんでも
		s.on("/mercenary/list/{target}/{lvMin}/{lvMax}/{job}/{weaponType}", r -> {
			JSONObject me = GameServer.chara(r);
			JSONArray list = new JSONArray(), hired = hired(s, me);
			for (JSONObject c : GardenApi.all(s)) {
				JSONObject m = c.optJSONObject("mercenary");
				if (c == me || m == null || !m.optBoolean("isRegistered") || GameServer.find(hired, "mercenaryno", m.getString("mercenaryno")) != null) continue;
				if (r.argInt(0) == 2 && !ProfileApi.isFriend(me, c) || r.argInt(0) == 3 && !ProfileApi.isTeamMember(me, c)) continue;
				if (c.getInt("lv") < r.argInt(1) || c.getInt("lv") > r.argInt(2)) continue;
				if (r.argInt(3) != 0 && c.getInt("jobId") != r.argInt(3)) continue;
				if (r.argInt(4) != 0 && r.argInt(4) != ANY_WEAPON && m.optInt("weaponType") != r.argInt(4)) continue;
				list.put(profile(s, me, c).put("gold", m.getInt("gold")).put("comment", m.optString("comment")));
			}
			return new JSONObject().put("list", list);
		});
		s.on("/mercenary/profile/{mercenaryNo}/{form}/", r -> {
			JSONObject me = GameServer.chara(r), c = byNo(s, r.arg(0));
			if (c == null || c == me) throw new ApiError(10003);
			JSONObject o = profile(s, me, c), m = c.getJSONObject("mercenary");
			if (r.argInt(1) == 0) return o.put("gold", m.getInt("gold")).put("comment", m.optString("comment"));
			JSONObject h = GameServer.find(hired(s, me), "mercenaryno", r.arg(0));
			if (h == null) throw new ApiError(15002);
			return o.put("employeeno", h.getInt("employeeno")).put("hireRemain", (int) ((h.getLong("until") - System.currentTimeMillis()) / 1000));
		});
		s.on("/mercenary/dohire/{employeeNo}/{mercenaryNo}/{hours}/{replace}/", r -> {
			JSONObject me = GameServer.chara(r), a = StartApi.account(r), c = byNo(s, r.arg(1));
			int slot = r.argInt(0);
			JSONObject period = GameServer.find(w.getJSONObject("mercenaryMaster").getJSONArray("periodList"), "hour", r.arg(2));
			if (c == null || c == me || period == null || slot < 1 || slot > SLOTS) throw new ApiError(10003);
			JSONArray hired = hired(s, me);
			JSONObject old = GameServer.find(hired, "employeeno", slot), same = GameServer.find(hired, "mercenaryno", r.arg(1));
			if (same != null && same != old) throw new ApiError(15005);
			// 空き枠に雇うつもりが埋まっていた / 入れ替えるつもりの仲間がもういない
			if (r.argInt(3) == 0 && old != null) throw new ApiError(15005);
			if (r.argInt(3) == 1 && old == null) throw new ApiError(15002);
			JSONObject m = c.getJSONObject("mercenary");
			// フレンドは無料、チームメンバーは半額
			long price = ProfileApi.isFriend(me, c) ? 0 : (long) m.getInt("gold") * period.getInt("magnification") / (ProfileApi.isTeamMember(me, c) ? 2 : 1);
			int gems = w.getJSONObject("rates").getInt("mercenary");
			if (a.getInt("coin") + a.getInt("coinFree") < gems) throw new ApiError(11001);
			if (me.getInt("gold") < price) throw new ApiError(15001);
			StorageApi.spendGems(a, gems);
			me.put("gold", me.getInt("gold") - price);
			if (old != null) fire(s, me, old);
			hired.put(new JSONObject().put("employeeno", slot).put("mercenaryno", r.arg(1))
					.put("until", System.currentTimeMillis() + period.getInt("hour") * 3600000L));
			m.put("totalGold", m.optLong("totalGold") + price);
			m.getJSONArray("nowadays").put(new JSONObject().put("webPcNo", me.getString("webPcNo")).put("hiredDateStr", GardenApi.now()).put("isReported", false));
			if (GameServer.find(m.getJSONArray("hired"), "webPcNo", me.getString("webPcNo")) == null) {
				m.getJSONArray("hired").put(new JSONObject().put("webPcNo", me.getString("webPcNo")).put("isReported", false));
			}
			return StorageApi.gold(me).put("coin", a.getInt("coin")).put("coinFree", a.getInt("coinFree"));
		});
		s.on("/mercenary/dofire/{employeeNo}/{mercenaryNo}/", r -> {
			JSONObject me = GameServer.chara(r), h = GameServer.find(hired(s, me), "employeeno", r.arg(0));
			if (h == null || !h.getString("mercenaryno").equals(r.arg(1))) throw new ApiError(15002);
			fire(s, me, h);
			return new JSONObject();
		});
	}

	/** the hirer's contracts still running (ended ones are let go) */
	static JSONArray hired(GameServer s, JSONObject me) throws Exception {
		if (!me.has("hiredMercenaries")) me.put("hiredMercenaries", new JSONArray());
		JSONArray hired = me.getJSONArray("hiredMercenaries");
		for (int i = hired.length() - 1; i >= 0; i--) {
			if (hired.getJSONObject(i).getLong("until") <= System.currentTimeMillis()) fire(s, me, hired.getJSONObject(i));
		}
		return hired;
	}

	static void fire(GameServer s, JSONObject me, JSONObject h) throws Exception {
		JSONArray hired = me.getJSONArray("hiredMercenaries");
		for (int i = 0; i < hired.length(); i++) {
			if (hired.getJSONObject(i) == h) hired.remove(i);
		}
		JSONObject c = byNo(s, h.getString("mercenaryno"));
		JSONArray now = c == null ? new JSONArray() : c.getJSONObject("mercenary").getJSONArray("nowadays");
		for (int i = now.length() - 1; i >= 0; i--) {
			if (now.getJSONObject(i).getString("webPcNo").equals(me.getString("webPcNo"))) now.remove(i);
		}
	}

	static JSONObject byNo(GameServer s, String mercenaryNo) throws Exception {
		for (JSONObject c : GardenApi.all(s)) {
			JSONObject m = c.optJSONObject("mercenary");
			if (m != null && m.optBoolean("isRegistered") && mercenaryNo.equals(m.optString("mercenaryno"))) return c;
		}
		return null;
	}

	/** the keys of Mercenary.ProfileData (common part) and its profileCommon, c as seen by me */
	static JSONObject profile(GameServer s, JSONObject me, JSONObject c) throws Exception {
		if (c == null) throw new ApiError(15002);
		JSONArray equips = new JSONArray(), list = ProfileApi.list(c, "equipmentList");
		String right = "null", left = "null";
		for (int i = 0; i < list.length(); i++) {
			JSONObject e = ProfileApi.copy(list.getJSONObject(i));
			if (e.getString("part").equals("equipmenthandr")) right = s.file("item.png");
			if (e.getString("part").equals("equipmenthandl")) left = s.file("item.png");
			equips.put(e.put("name", StorageApi.kind(s, e.getString("webItemNoHash")).getString("itemName")).put("isEquip", true));
		}
		JSONObject common = new JSONObject().put("equipmentList", equips).put("jumonList", keys(c, "spellList")).put("orbList", new JSONArray())
				.put("renkinList", new JSONArray()).put("koukaSummaryList", new JSONArray()).put("skillList", keys(c, "skillNameList"))
				.put("tokugiList", keys(c, "tokugiNameList")).put("isFriends", ProfileApi.isFriend(me, c)).put("isTeamMembers", ProfileApi.isTeamMember(me, c))
				.put("hissatsuwaza", c.getJSONObject("mercenary").optString("hissatsuwaza"));
		return new JSONObject().put("characterName", c.getString("characterName")).put("iconUrl", s.file("chara.png")).put("jobId", c.getInt("jobId"))
				.put("lv", c.getInt("lv")).put("mercenaryno", c.getJSONObject("mercenary").getString("mercenaryno")).put("webPcNo", c.getString("webPcNo"))
				.put("weaponIconR", right).put("weaponIconL", left).put("race", c.optString("race"))
				.put("gender", c.optString("gender")).put("statusParam", c.optJSONObject("statusParam") == null ? new JSONObject() : c.getJSONObject("statusParam"))
				.put("profileCommon", common);
	}

	/** the names ("key") of a profile list */
	static JSONArray keys(JSONObject c, String key) throws Exception {
		JSONArray out = new JSONArray(), list = ProfileApi.list(c, key);
		for (int i = 0; i < list.length(); i++) out.put(list.getJSONObject(i).getString("key"));
		return out;
	}
}
