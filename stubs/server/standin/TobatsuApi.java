// Stand-in game server (see GameServer): daily subjugation. A character's "tobatsu" holds its points, clear
// counts and flags, the issue date of its list and the continents with their tickets (questStatus 0 open,
// 1 under way, 2 done); a sortie uses one of a ticket's count and earns its points. World "tobatsu": limits.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.GameServer.ApiError;

class TobatsuApi {
	static final int DAILY = 1;

	static void register(GameServer s) {
		JSONObject w = s.m_World;

		s.on("/tobatsu/point/", r -> {
			JSONObject t = tobatsu(GameServer.chara(r));
			return new JSONObject().put("totalPoint", t.getInt("totalPoint")).put("totalCount", t.getInt("totalCount"))
					.put("limitPoint", w.getJSONObject("tobatsu").getLong("limitPoint"));
		});
		s.on("/tobatsu/tobatsulist/", r -> {
			JSONObject t = tobatsu(GameServer.chara(r)), o = new JSONObject();
			for (String key : new String[] { "dailyClearCount", "weeklyClearCount", "weeklyRealClearCount", "isTermDailyFlag", "isTermWeeklyFlag", "isTermWeeklyRealFlag" }) {
				o.put(key, t.get(key));
			}
			return o.put("isRealRendasia", w.getJSONObject("tobatsu").getBoolean("isRealRendasia")).put("rendasiaName", w.getJSONObject("tobatsu").getString("rendasiaName"))
					.put("countryTobatsuDataList", continents(s, t, false)).put("acceptedTobatsuDataList", continents(s, t, true));
		});
		s.on("/tobatsu/sortie/", r -> {
			JSONObject t = tobatsu(GameServer.chara(r)), found = null, continent = null;
			JSONArray list = t.getJSONArray("continents");
			for (int i = 0; i < list.length(); i++) {
				JSONObject c = list.getJSONObject(i), q = GameServer.find(c.getJSONArray("tobatsuList"), "questNo", r.param("questNo"));
				if (q != null && String.valueOf(c.getInt("countySize")).equals(r.param("countrySize"))) {
					found = q;
					continent = c;
				}
			}
			if (found == null) throw new ApiError(22005);
			if (!t.getString("issuedDate").equals(r.param("issuedDate"))) throw new ApiError(22009);
			if (found.getInt("questStatus") == 2 || found.getInt("count") <= 0 || continent.getInt("type") == DAILY && t.getBoolean("isTermDailyFlag")) throw new ApiError(22004);
			// 受注中の別の券があれば使えない
			for (int i = 0; i < list.length(); i++) {
				JSONArray qs = list.getJSONObject(i).getJSONArray("tobatsuList");
				for (int j = 0; j < qs.length(); j++) {
					if (qs.getJSONObject(j) != found && qs.getJSONObject(j).getInt("questStatus") == 1) throw new ApiError(22010);
				}
			}
			found.put("count", found.getInt("count") - 1).put("questStatus", found.getInt("count") == 0 ? 2 : 1);
			t.put("totalPoint", (int) Math.min(w.getJSONObject("tobatsu").getLong("limitPoint"), t.getLong("totalPoint") + found.getInt("point")))
					.put("totalCount", t.getInt("totalCount") + 1);
			if (found.getInt("questStatus") == 2 && continent.getInt("type") == DAILY) {
				t.put("dailyClearCount", t.getInt("dailyClearCount") + 1).put("isTermDailyFlag", true);
			} else if (found.getInt("questStatus") == 2) {
				t.put("weeklyClearCount", t.getInt("weeklyClearCount") + 1).put("isTermWeeklyFlag", true);
			}
			return new JSONObject();
		});
	}

	/** the character's subjugation (22001 when no list was issued yet) */
	static JSONObject tobatsu(JSONObject c) throws Exception {
		JSONObject t = c.optJSONObject("tobatsu");
		if (t == null) throw new ApiError(22001);
		return t;
	}

	/** the continents with open tickets, or with tickets under way or done (accepted) */
	static JSONArray continents(GameServer s, JSONObject t, boolean accepted) throws Exception {
		JSONArray out = new JSONArray(), list = t.getJSONArray("continents");
		for (int i = 0; i < list.length(); i++) {
			JSONObject c = list.getJSONObject(i);
			JSONArray tickets = new JSONArray(), qs = c.getJSONArray("tobatsuList");
			for (int j = 0; j < qs.length(); j++) {
				JSONObject q = qs.getJSONObject(j);
				if ((q.getInt("questStatus") != 0) != accepted) continue;
				tickets.put(ProfileApi.copy(q).put("continentIconUrl", s.file("item.png")).put("tobatsuCrownUrl", s.file("item.png")));
			}
			if (tickets.length() > 0) {
				out.put(new JSONObject().put("continentName", c.getString("continentName")).put("countySize", c.getInt("countySize"))
						.put("type", c.getInt("type")).put("issuedDate", t.getString("issuedDate")).put("tobatsuList", tickets));
			}
		}
		return out;
	}

	/** a new day: a new issue date, every daily ticket open again and the daily clear undone (weekly with all) */
	static void newList(JSONObject t, boolean weekly) throws Exception {
		JSONArray list = t.getJSONArray("continents");
		for (int i = 0; i < list.length(); i++) {
			JSONObject c = list.getJSONObject(i);
			if (c.getInt("type") != DAILY && !weekly) continue;
			JSONArray qs = c.getJSONArray("tobatsuList");
			for (int j = 0; j < qs.length(); j++) qs.getJSONObject(j).put("questStatus", 0).put("count", qs.getJSONObject(j).getInt("maxCount"));
		}
		t.put("issuedDate", GardenApi.now()).put("isTermDailyFlag", false).put("dailyClearCount", 0);
		if (weekly) t.put("isTermWeeklyFlag", false).put("isTermWeeklyRealFlag", false).put("weeklyClearCount", 0).put("weeklyRealClearCount", 0);
	}

	/** every ticket done and every clear flag set */
	static void allClear(JSONObject t) throws Exception {
		JSONArray list = t.getJSONArray("continents");
		for (int i = 0; i < list.length(); i++) {
			JSONArray qs = list.getJSONObject(i).getJSONArray("tobatsuList");
			for (int j = 0; j < qs.length(); j++) qs.getJSONObject(j).put("questStatus", 2).put("count", 0);
		}
		t.put("isTermDailyFlag", true).put("isTermWeeklyFlag", true).put("isTermWeeklyRealFlag", true);
	}
}
