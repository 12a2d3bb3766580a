// Stand-in game server (see GameServer): the alchemy pot. Its state is the character's alchemyPot in the
// world; the recipes are alchemyRecipes; materials and results move through the storages (StorageApi).
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.GameServer.ApiError;

class AlchemyApi {
	static final String[] CONDITION = { "ふつう", "ややわるい", "わるい" };
	static final String[] SPEED = { "ふつう", "ややおそい", "おそい" };
	static final long RECOVER = 24L * 60 * 60 * 1000;	// 時短のあと釜の調子が戻るまで

	static void register(GameServer s) {
		JSONObject w = s.m_World;

		s.on("/renkingama/status", r -> {
			JSONObject c = GameServer.chara(r), p = pot(c);
			int cond = p.getInt("conditionNo");
			JSONObject o = new JSONObject().put("status", p.getInt("status")).put("conditionNo", cond).put("conditionStr", CONDITION[cond])
					.put("speedStr", SPEED[cond]).put("iconUrl", s.file("item.png")).put("prevExecTime", p.getLong("prevExecTime"))
					.put("isEnable", p.getBoolean("isEnable")).put("isExec", p.getBoolean("isExec"));
			if (p.getInt("status") != 2) {
				JSONObject rc = recipe(w, p.getString("createWebItemNoHash")), k = StorageApi.kind(s, p.getString("createWebItemNoHash"));
				o.put("itemName", k.optString("itemName")).put("itemDetail", k.optString("itemDetail")).put("itemIconUrl", s.file("item.png"))
						.put("itemCnt", rc.getInt("cnt")).put("remainMinutes", remain(p)).put("cnt", boostGems(w, p))
						.put("sozaiList", materials(s, c, rc));
			}
			return o;
		});
		s.on("/recipe/renkingama/listforcreate", r -> {
			JSONObject c = GameServer.chara(r);
			JSONArray out = new JSONArray(), list = w.getJSONArray("alchemyRecipes");
			for (int i = 0; i < list.length(); i++) {
				JSONObject rc = list.getJSONObject(i), k = StorageApi.kind(s, rc.getString("createWebItemNoHash"));
				JSONArray sozai = materials(s, c, rc);
				boolean can = true;
				for (int j = 0; j < sozai.length(); j++) can &= StorageApi.total(c, sozai.getJSONObject(j).getString("webItemNoHash")) >= sozai.getJSONObject(j).getInt("cnt");
				out.put(new JSONObject().put("createWebItemNoHash", rc.getString("createWebItemNoHash")).put("itemName", k.optString("itemName"))
						.put("itemDetail", k.optString("itemDetail")).put("cnt", rc.getInt("cnt")).put("createTime", rc.getInt("createTime"))
						.put("iconUrl", s.file("item.png")).put("canCreate", can).put("sozaiList", sozai));
			}
			return new JSONObject().put("infoList", out);
		});

		// 錬金開始: 素材は指定の保管場所から出る
		s.on("/renkingama/create", r -> {
			JSONObject c = GameServer.chara(r), p = pot(c), rc = recipe(w, r.param("createWebItemNoHash"));
			if (rc == null) throw new ApiError(74005);
			if (p.getInt("status") != 2 || p.getInt("conditionNo") == 1) throw new ApiError(74002);
			String[] hashes = r.param("sozaiWebItemNoHashs").split(","), ids = r.param("useStorageIds").split(","),
					indexes = r.param("useStorageIndexes").split(","), counts = r.param("useCounts").split(",");
			JSONArray sozai = rc.getJSONArray("sozaiList"), used = new JSONArray();
			for (int j = 0; j < sozai.length(); j++) {
				int need = sozai.getJSONObject(j).getInt("cnt");
				for (int i = 0; i < hashes.length; i++) {
					if (hashes[i].equals(sozai.getJSONObject(j).getString("webItemNoHash"))) need -= Integer.parseInt(counts[i]);
				}
				if (need != 0) throw new ApiError(7007);
			}
			for (int i = 0; i < hashes.length; i++) {
				if (StorageApi.count(StorageApi.storage(c, Integer.parseInt(ids[i]), Integer.parseInt(indexes[i])), hashes[i]) < Integer.parseInt(counts[i])) throw new ApiError(7007);
				used.put(new JSONObject().put("webItemNoHash", hashes[i]).put("storageId", Integer.parseInt(ids[i]))
						.put("storageIndex", Integer.parseInt(indexes[i])).put("count", Integer.parseInt(counts[i])));
			}
			for (int i = 0; i < used.length(); i++) {
				JSONObject u = used.getJSONObject(i);
				StorageApi.takeKind(StorageApi.storage(c, u.getInt("storageId"), u.getInt("storageIndex")), u.getString("webItemNoHash"), u.getInt("count"));
			}
			long now = System.currentTimeMillis();
			p.put("status", 1).put("createWebItemNoHash", rc.getString("createWebItemNoHash")).put("createTime", rc.getInt("createTime"))
					.put("startTime", now).put("prevExecTime", now).put("used", used);
			return new JSONObject();
		});
		// 時短: ジェムを払ってすぐに完了し、品物は受け取り先へ。釜の調子はしばらく悪くなる
		s.on("/renkingama/boost", r -> {
			JSONObject c = GameServer.chara(r), a = StartApi.account(r), p = pot(c);
			check(p, r.param("prevExecTime"), 1);
			if (!p.getBoolean("isEnable") || p.getBoolean("isExec")) throw new ApiError(74006);
			JSONObject made = StorageApi.newItem(s, p.getString("createWebItemNoHash"), recipe(w, p.getString("createWebItemNoHash")).getInt("cnt"));
			if (!BazaarApi.canSpend(a, boostGems(w, p))) return StartApi.coin(a).put("resultCode", 11001);
			StorageApi.put(s, c, (int)BazaarApi.num(r.param("sendStorageId")), (int)BazaarApi.num(r.param("sendStorageIndex")), made);
			StorageApi.spendGems(a, boostGems(w, p));
			p.put("status", 2).put("isExec", true).put("conditionNo", 1).put("boostAt", System.currentTimeMillis());
			return StartApi.coin(a);
		});
		s.on("/renkingama/getitem/{storageId}/{storageIndex}/{prevExecTime}", r -> {
			JSONObject c = GameServer.chara(r), p = pot(c);
			check(p, r.arg(2), 3);
			JSONObject made = StorageApi.newItem(s, p.getString("createWebItemNoHash"), recipe(w, p.getString("createWebItemNoHash")).getInt("cnt"));
			StorageApi.put(s, c, r.argInt(0), r.argInt(1), made);
			p.put("status", 2);
			return new JSONObject();
		});
		// やめる: 素材は元の保管場所へ戻る
		s.on("/renkingama/cancel/{prevExecTime}", r -> {
			JSONObject c = GameServer.chara(r), p = pot(c);
			check(p, r.arg(0), 1);
			JSONArray used = p.getJSONArray("used");
			String before = c.getJSONArray("storages").toString();
			try {
				for (int i = 0; i < used.length(); i++) {
					JSONObject u = used.getJSONObject(i);
					StorageApi.put(s, c, u.getInt("storageId"), u.getInt("storageIndex"), StorageApi.newItem(s, u.getString("webItemNoHash"), u.getInt("count")));
				}
			} catch (ApiError e) {
				c.put("storages", new JSONArray(before));
				throw e;
			}
			p.put("status", 2);
			return new JSONObject();
		});
	}

	/** the character's pot, brought up to date (finished work, condition back after a boost); 115 when it has none */
	static JSONObject pot(JSONObject c) throws Exception {
		JSONObject p = c.optJSONObject("alchemyPot");
		if (p == null) throw new ApiError(115);
		if (p.getInt("status") == 1 && System.currentTimeMillis() >= p.getLong("startTime") + p.getInt("createTime") * 60000L) p.put("status", 3);
		if (p.has("boostAt") && System.currentTimeMillis() - p.getLong("boostAt") > RECOVER) {
			p.put("conditionNo", 0).put("isExec", false).remove("boostAt");
		}
		return p;
	}

	/** 74001 when the token is not the current work's, 74003/74004 when the pot is not in that status */
	static void check(JSONObject p, String prevExecTime, int status) throws Exception {
		if (p.getInt("status") != status) throw new ApiError(p.getInt("status") == 1 ? 74003 : 74004);
		if (!prevExecTime.equals(String.valueOf(p.getLong("prevExecTime")))) throw new ApiError(74001);
	}

	// whole minutes left, rounded down (the client shows minutes under an hour as this + 1)
	static int remain(JSONObject p) throws Exception {
		if (p.getInt("status") != 1) return 0;
		return (int)Math.max(0, (p.getLong("startTime") + p.getInt("createTime") * 60000L - System.currentTimeMillis()) / 60000);
	}

	// gems for a boost: the rate per remaining hour
	static int boostGems(JSONObject w, JSONObject p) throws Exception {
		return w.getJSONObject("rates").getInt("rBoost") * Math.max(1, (remain(p) + 59) / 60);
	}

	static JSONObject recipe(JSONObject w, String hash) throws Exception {
		return GameServer.find(w.getJSONArray("alchemyRecipes"), "createWebItemNoHash", hash);
	}

	/** Material JSON of a recipe, with the storages that hold each material */
	static JSONArray materials(GameServer s, JSONObject c, JSONObject rc) throws Exception {
		JSONArray out = new JSONArray(), sozai = rc.getJSONArray("sozaiList"), storages = c.getJSONArray("storages");
		for (int j = 0; j < sozai.length(); j++) {
			JSONObject m = sozai.getJSONObject(j);
			JSONArray list = new JSONArray();
			for (int i = 0; i < storages.length(); i++) {
				JSONObject st = storages.getJSONObject(i);
				int have = StorageApi.count(st, m.getString("webItemNoHash"));
				if (have > 0) list.put(new JSONObject().put("storageId", st.getInt("storageId")).put("storageIndex", st.getInt("storageIndex"))
						.put("haveCnt", have).put("storageName", st.getString("storageName")).put("canUse", true));
			}
			out.put(new JSONObject().put("webItemNoHash", m.getString("webItemNoHash")).put("itemName", StorageApi.kind(s, m.getString("webItemNoHash")).optString("itemName"))
					.put("iconUrl", s.file("item.png")).put("cnt", m.getInt("cnt")).put("length", m.getInt("cnt")).put("isBazaar", m.optBoolean("isBazaar"))
					.put("storageList", list));
		}
		return out;
	}
}
