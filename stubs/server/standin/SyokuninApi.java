// Stand-in game server (see GameServer): craftsman jobs. The character's craftsman state is its syokunin
// in the world (the recipes it has and the knacks it knows are recipeNos in its recipes and kotsu), the jobs
// are syokuninJobs, tool kinds syokuninTools; tools, equipment and materials are items in the storages (StorageApi).
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.GameServer.ApiError;

class SyokuninApi {
	static final int MAX_LV = 10;
	static final int EXP_PER_LV = 500;	// 次のレベルまで: レベル×500

	static void register(GameServer s) {
		JSONObject w = s.m_World;

		s.on("/syokunin/profile/", r -> {
			JSONObject m = workman(GameServer.chara(r));
			int lv = m.getInt("workmanLv");
			return new JSONObject().put("workmanDispName", m.getString("workmanDispName")).put("workmanId", m.getInt("workmanId"))
					.put("workmanLv", lv).put("workmanExp", m.getInt("workmanExp")).put("workmanNextExp", lv >= MAX_LV ? "---" : String.valueOf(lv * EXP_PER_LV))
					.put("workmanLvCap", lv >= MAX_LV).put("workmanFame", m.getString("workmanFame")).put("isLiveRenkin", m.getBoolean("isLiveRenkin"))
					.put("reward", new JSONObject().put("exp", m.getInt("rewardExp")).put("gold", m.getInt("rewardGold")));
		});
		s.on("/syokunin/joblist/", r -> {
			JSONObject m = workman(GameServer.chara(r));
			JSONArray out = new JSONArray(), jobs = w.getJSONArray("syokuninJobs");
			for (int i = 0; i < jobs.length(); i++) {
				JSONObject j = jobs.getJSONObject(i);
				if (j.getInt("workmanId") != m.getInt("workmanId")) continue;
				out.put(new JSONObject().put("index", j.getInt("index")).put("jobName", j.getString("jobName"))
						.put("createWebItemNoHash", j.getString("createWebItemNoHash")).put("iconUrl", s.file("item.png")).put("jobNo", j.getInt("jobNo"))
						.put("recipeNo", j.getInt("recipeNo")).put("lv", j.getInt("lv")).put("rank", j.getInt("rank")).put("isRecipe", has(m, "recipes", j.getInt("recipeNo")))
						.put("isComplete", done(m, j.getInt("index"))).put("isKotsu", has(m, "kotsu", j.getInt("recipeNo"))).put("isLv", m.getInt("workmanLv") >= j.getInt("lv"))
						.put("isPreviousComplete", open(w, m, j)).put("reward", j.getJSONObject("reward")));
			}
			return new JSONObject().put("syokuninGuildList", out);
		});
		s.on("/syokunin/jobdetail/{index}/{createWebItemNoHash}/", r -> {
			JSONObject c = GameServer.chara(r), j = job(w, workman(c), r.argInt(0));
			if (j == null) throw new ApiError(21008);
			JSONArray out = new JSONArray(), ms = j.getJSONArray("materials"), storages = c.getJSONArray("storages");
			for (int k = 0; k < ms.length(); k++) {
				JSONObject m = ms.getJSONObject(k);
				JSONArray list = new JSONArray();
				for (int i = 0; i < storages.length(); i++) {
					JSONObject st = storages.getJSONObject(i);
					int have = StorageApi.count(st, m.getString("webItemNoHash"));
					if (have > 0) list.put(new JSONObject().put("name", st.getString("storageName")).put("storageId", st.getInt("storageId"))
							.put("storageIndex", st.getInt("storageIndex")).put("isCan", true).put("size", have));
				}
				out.put(RecipeApi.material(s, m).put("shopPrice", m.getLong("shopPrice")).put("storageList", list));
			}
			return new JSONObject().put("jobDetail", j.getString("jobDetail")).put("isEquipmentForRenkin", j.getBoolean("isEquipmentForRenkin"))
					.put("equipmentName", j.has("equipmentWebItemNoHash") ? StorageApi.kind(s, j.getString("equipmentWebItemNoHash")).getString("itemName") : "")
					.put("equipmentPrice", j.optLong("equipmentPrice")).put("recipeDetail", new JSONObject().put("recipeName", j.getString("jobName"))
							.put("iconUrl", s.file("item.png")).put("renkinTargetParts", j.optJSONArray("renkinTargetParts") == null ? new JSONArray() : j.getJSONArray("renkinTargetParts"))
							.put("necessaryMaterialList", out));
		});
		// 依頼に使える装備品 (保管場所ごと)
		s.on("/syokunin/equiplist/{jobNo}/", r -> {
			JSONObject c = GameServer.chara(r), j = GameServer.find(w.getJSONArray("syokuninJobs"), "jobNo", r.arg(0));
			JSONArray out = new JSONArray(), storages = c.getJSONArray("storages");
			for (int i = 0; j != null && j.getBoolean("isEquipmentForRenkin") && i < storages.length(); i++) {
				JSONObject st = storages.getJSONObject(i);
				JSONArray items = st.getJSONArray("items"), list = new JSONArray();
				for (int k = 0; k < items.length(); k++) {
					JSONObject it = items.getJSONObject(k);
					if (it.getString("webItemNoHash").equals(j.getString("equipmentWebItemNoHash"))) list.put(StorageApi.itemJson(s, it)
							.put("storageId", st.getInt("storageId")).put("storageIndex", st.getInt("storageIndex")).put("isCan", !it.optBoolean("isLock")));
				}
				if (list.length() > 0) out.put(group(st).put("equipmentValueList", list));
			}
			return new JSONObject().put("equipmentList", out);
		});
		// 持っている職人道具 (保管場所ごと)
		s.on("/syokunin/tools/", r -> {
			JSONObject c = GameServer.chara(r), m = workman(c);
			JSONArray out = new JSONArray(), storages = c.getJSONArray("storages");
			for (int i = 0; i < storages.length(); i++) {
				JSONObject st = storages.getJSONObject(i);
				JSONArray items = st.getJSONArray("items"), list = new JSONArray();
				for (int k = 0; k < items.length(); k++) {
					JSONObject it = items.getJSONObject(k), t = GameServer.find(w.getJSONArray("syokuninTools"), "webItemNoHash", it.getString("webItemNoHash"));
					if (t == null) continue;
					int left = it.optInt("durability");
					list.put(StorageApi.itemJson(s, it).put("storageId", st.getInt("storageId")).put("storageIndex", st.getInt("storageIndex"))
							.put("isEquipment", t.getInt("workmanId") == m.getInt("workmanId")).put("isCan", left > 0).put("isLast", left == 1));
				}
				if (list.length() > 0) out.put(group(st).put("liveToolValueList", list));
			}
			return new JSONObject().put("liveToolList", out);
		});
		s.on("/syokunin/tools/{workmanId}/", r -> {
			JSONObject m = workman(GameServer.chara(r));
			JSONArray out = new JSONArray(), tools = w.getJSONArray("syokuninTools");
			for (int i = 0; i < tools.length(); i++) {
				JSONObject t = tools.getJSONObject(i);
				if (t.getInt("workmanId") != r.argInt(0)) continue;
				out.put(new JSONObject().put("isUsable", t.optInt("lv", 1) <= m.getInt("workmanLv")).put("webItemNoHash", t.getString("webItemNoHash"))
						.put("name", StorageApi.kind(s, t.getString("webItemNoHash")).optString("itemName")).put("iconUrl", s.file("item.png")));
			}
			return new JSONObject().put("liveToolDataList", out);
		});
		s.on("/syokunin/targetparts/{workmanId}/{recipeNo}/", r -> {
			JSONArray out = new JSONArray(), list = w.getJSONArray("syokuninTargetParts");
			for (int i = 0; i < list.length(); i++) {
				JSONObject p = list.getJSONObject(i);
				if (p.getInt("workmanId") == r.argInt(0) && p.getInt("recipeNo") == r.argInt(1)) out.put(new JSONObject().put("part", p.getString("part"))
						.put("largeCategoryId", p.getInt("largeCategoryId")).put("smallCategoryId", p.getInt("smallCategoryId")));
			}
			return new JSONObject().put("renkinTargetPartsList", out);
		});

		// 納品: ジェムを払い、道具を使い、装備品と素材を出し (99 = お店で買う)、報酬の経験値とゴールドを受け取る
		s.on("/syokunin/deliver/", r -> {
			JSONObject c = GameServer.chara(r), a = StartApi.account(r), m = workman(c), j = job(w, m, (int)BazaarApi.num(r.param("index")));
			if (j == null || done(m, j.getInt("index")) || !open(w, m, j) || m.getInt("workmanLv") < j.getInt("lv")) throw new ApiError(21008);
			if (!has(m, "recipes", j.getInt("recipeNo")) || !m.getBoolean("isLiveRenkin") && !has(m, "kotsu", j.getInt("recipeNo"))) throw new ApiError(21008);
			String[] eqNos = r.param("equipnos").split(","), eqIds = r.param("equipstorageids").split(","), eqIdx = r.param("equipstorageindexs").split(",");
			// 道具
			JSONObject tool = eqNos.length < 2 ? null
					: GameServer.find(StorageApi.storage(c, Integer.parseInt(eqIds[1]), Integer.parseInt(eqIdx[1])).getJSONArray("items"), "itemUniqueNo", eqNos[1]);
			JSONObject t = tool == null ? null : GameServer.find(w.getJSONArray("syokuninTools"), "webItemNoHash", tool.getString("webItemNoHash"));
			if (t == null || t.getInt("workmanId") != m.getInt("workmanId") || tool.optInt("durability") <= 0) throw new ApiError(21010);
			// 装備品
			long cost = 0;
			JSONObject eqSt = null, eq = null;
			if (j.getBoolean("isEquipmentForRenkin")) {
				if (eqIds[0].equals("99")) {
					cost += j.getLong("equipmentPrice");
				} else {
					eqSt = StorageApi.storage(c, Integer.parseInt(eqIds[0]), Integer.parseInt(eqIdx[0]));
					eq = GameServer.find(eqSt.getJSONArray("items"), "itemUniqueNo", eqNos[0]);
					if (eq == null || eq.optBoolean("isLock") || !eq.getString("webItemNoHash").equals(j.getString("equipmentWebItemNoHash"))) throw new ApiError(21013);
				}
			}
			// 素材
			String[] nos = r.param("materialnos").split(","), ids = r.param("materialstorageids").split(","),
					idx = r.param("materialstorageindexs").split(","), counts = r.param("stackcounts").split(",");
			JSONArray ms = j.getJSONArray("materials");
			for (int i = 0; i < nos.length && !nos[i].isEmpty(); i++) {
				if (GameServer.find(ms, "webItemNoHash", nos[i]) == null) throw new ApiError(21008);
			}
			for (int k = 0; k < ms.length(); k++) {
				JSONObject mt = ms.getJSONObject(k);
				int need = mt.getInt("length");
				for (int i = 0; i < nos.length; i++) {
					if (!nos[i].equals(mt.getString("webItemNoHash"))) continue;
					int n = Integer.parseInt(counts[i]);
					if (ids[i].equals("99")) {
						if (mt.getLong("shopPrice") == 0) throw new ApiError(21008);
						cost += mt.getLong("shopPrice") * n;
					} else {
						if (StorageApi.count(StorageApi.storage(c, Integer.parseInt(ids[i]), Integer.parseInt(idx[i])), nos[i]) < n) throw new ApiError(21008);
					}
					need -= n;
				}
				if (need > 0) throw new ApiError(21008);
			}
			// 代金: 足りない分は銀行から (1000G単位)
			int gold = c.getInt("gold"), bank = c.getInt("safegold");
			int draw = gold >= cost ? 0 : (int)((cost - gold + 999) / 1000), gems = w.getJSONObject("rates").getInt("syokunin");
			if (draw > bank) return BazaarApi.money(a, c).put("resultCode", 21021);
			if (!BazaarApi.canSpend(a, gems)) return StartApi.coin(a).put("resultCode", 11001);
			StorageApi.spendGems(a, gems);
			for (int i = 0; i < nos.length && !nos[i].isEmpty(); i++) {
				if (!ids[i].equals("99")) StorageApi.takeKind(StorageApi.storage(c, Integer.parseInt(ids[i]), Integer.parseInt(idx[i])), nos[i], Integer.parseInt(counts[i]));
			}
			if (eq != null) BazaarApi.remove(eqSt.getJSONArray("items"), eq);
			tool.put("durability", tool.getInt("durability") - 1);
			JSONObject reward = j.getJSONObject("reward");
			int exp = Math.min(reward.getInt("exp"), m.getInt("rewardExp")), got = Math.min(reward.getInt("gold"), m.getInt("rewardGold"));
			m.put("rewardExp", m.getInt("rewardExp") - exp).put("rewardGold", m.getInt("rewardGold") - got).put("workmanExp", m.getInt("workmanExp") + exp);
			while (m.getInt("workmanLv") < MAX_LV && m.getInt("workmanExp") >= m.getInt("workmanLv") * EXP_PER_LV) m.put("workmanLv", m.getInt("workmanLv") + 1);
			m.getJSONArray("completed").put(j.getInt("index"));
			c.put("gold", (int)(gold + draw * 1000L - cost + got)).put("safegold", bank - draw);
			return BazaarApi.money(a, c).put("reward", new JSONObject().put("exp", exp).put("gold", got))
					.put("remainingReward", new JSONObject().put("exp", m.getInt("rewardExp")).put("gold", m.getInt("rewardGold")))
					.put("itemName", StorageApi.kind(s, j.getString("createWebItemNoHash")).optString("itemName"))
					.put("itemQuality", Math.max(1, tool.optInt("itemQuality"))).put("itemQualityMax", 3);
		});
	}

	/** the character's craftsman state; 21001 when it has none */
	static JSONObject workman(JSONObject c) throws Exception {
		JSONObject m = c.optJSONObject("syokunin");
		if (m == null) throw new ApiError(21001);
		return m;
	}

	static JSONObject job(JSONObject w, JSONObject m, int index) throws Exception {
		JSONObject j = GameServer.find(w.getJSONArray("syokuninJobs"), "index", index);
		return j != null && j.getInt("workmanId") == m.getInt("workmanId") ? j : null;
	}

	static boolean done(JSONObject m, int index) throws Exception {
		JSONArray list = m.getJSONArray("completed");
		for (int i = 0; i < list.length(); i++) {
			if (list.getInt(i) == index) return true;
		}
		return false;
	}

	/** whether the recipe numbers under key (recipes, kotsu) hold the recipe */
	static boolean has(JSONObject m, String key, int no) throws Exception {
		JSONArray list = m.optJSONArray(key);
		for (int i = 0; list != null && i < list.length(); i++) {
			if (list.getInt(i) == no) return true;
		}
		return false;
	}

	// the workman's first job is open, each later one once the one before it is done
	static boolean open(JSONObject w, JSONObject m, JSONObject j) throws Exception {
		JSONObject prev = null;
		JSONArray jobs = w.getJSONArray("syokuninJobs");
		for (int i = 0; i < jobs.length() && jobs.getJSONObject(i) != j; i++) {
			if (jobs.getJSONObject(i).getInt("workmanId") == m.getInt("workmanId")) prev = jobs.getJSONObject(i);
		}
		return prev == null || done(m, prev.getInt("index"));
	}

	static JSONObject group(JSONObject st) throws Exception {
		return new JSONObject().put("storageId", st.getInt("storageId")).put("storageIndex", st.getInt("storageIndex")).put("storageName", st.getString("storageName"));
	}
}
