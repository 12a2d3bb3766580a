// Stand-in game server (see GameServer): the paths of the client's developer menu (not the lottery ones,
// see LotteryApi). Each changes the state the other routes read: gems, login bonus, feed rewards, login
// history, subjugation, alchemy pot, craftsman jobs; the bingo ticket charge and the clearing of book purchases,
// which no route here reads (the engine is not part of this build), are recorded in the character's world.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.GameServer.ApiError;

class DebugApi {
	static void register(GameServer s) {
		JSONObject w = s.m_World;

		// この stand-in のジェム数だけを書き換える
		s.on("/purchase/debugsetcoin/{paid}/{free}/", r -> {
			JSONObject a = StartApi.account(r);
			a.put("coin", r.argInt(0)).put("coinFree", r.argInt(1));
			return StartApi.coin(a);
		});
		s.on("/incentive/loginbonus/debugDelete/", r -> {
			StartApi.account(r).put("presents", new JSONArray(w.getJSONArray("loginBonus").toString()));
			return new JSONObject();
		});
		s.on("/news/reset/", r -> {
			JSONObject a = StartApi.account(r);
			a.remove("newsGems");
			a.remove("snsInstall");
			return new JSONObject();
		});
		s.on("/debug/delete/logindevicehistory/", r -> {
			StartApi.account(r).put("loginHistory", new JSONArray());
			return new JSONObject();
		});

		// ビンゴ券のチャージ(種類と数は開発メニューの送るまま)と本の購入の取り消しを、キャラクターに記録する
		s.on("/debug/payment/{webPcNo}/{type}/{count}/", r -> {
			JSONObject c = chara(s, r);
			if (!c.has("payments")) c.put("payments", new JSONArray());
			c.getJSONArray("payments").put(new JSONObject().put("type", r.argInt(1)).put("count", r.argInt(2)));
			return new JSONObject();
		});
		s.on("/debug/clearbooklicense/{webPcNo}/", r -> {
			chara(s, r).put("bookLicenses", new JSONArray());
			return new JSONObject();
		});

		s.on("/debug/tobatsu/timeback/{webPcNo}", r -> {
			TobatsuApi.newList(TobatsuApi.tobatsu(chara(s, r)), false);
			return new JSONObject();
		});
		s.on("/debug/tobatsu/allclear/{webPcNo}", r -> {
			TobatsuApi.allClear(TobatsuApi.tobatsu(chara(s, r)));
			return new JSONObject();
		});
		s.on("/debug/tobatsu/setpoint/{webPcNo}/{points}/{count}/{flag}/", r -> {
			TobatsuApi.tobatsu(chara(s, r)).put("totalPoint", r.argInt(1));
			return new JSONObject();
		});

		// 錬金釜: へろへろ(始められない) / げんき / 残り秒数 / 時短をもう一度使えるように
		s.on("/debug/renkingama/toherohero/{webPcNo}/", r -> {
			AlchemyApi.pot(chara(s, r)).put("conditionNo", 1).put("boostAt", System.currentTimeMillis());
			return new JSONObject();
		});
		s.on("/debug/renkingama/togenki/{webPcNo}/", r -> {
			AlchemyApi.pot(chara(s, r)).put("conditionNo", 0).remove("boostAt");
			return new JSONObject();
		});
		s.on("/debug/renkingama/updatefinish/{webPcNo}/{seconds}/", r -> {
			JSONObject p = AlchemyApi.pot(chara(s, r));
			if (p.getInt("status") != 1) throw new ApiError(74004);
			p.put("startTime", System.currentTimeMillis() + r.argInt(1) * 1000L - p.getInt("createTime") * 60000L);
			return new JSONObject();
		});
		s.on("/debug/renkingama/resetboost/{webPcNo}", r -> {
			AlchemyApi.pot(chara(s, r)).put("isExec", false);
			return new JSONObject();
		});

		// 職人: 依頼のコツ・レシピの習得と達成を切り替える
		s.on("/syokunin/flag/{jobNo}/{recipeNo}/{kotsu}/{recipe}/{complete}/", r -> {
			JSONObject m = GameServer.chara(r).optJSONObject("syokunin");
			if (m == null) throw new ApiError(21001);
			JSONArray jobs = w.getJSONArray("syokuninJobs");
			for (int i = 0; i < jobs.length(); i++) {
				JSONObject j = jobs.getJSONObject(i);
				if (j.getInt("jobNo") != r.argInt(0) || j.getInt("recipeNo") != r.argInt(1)) continue;
				flag(m, "kotsu", j.getInt("recipeNo"), r.argInt(2) == 1);
				flag(m, "recipes", j.getInt("recipeNo"), r.argInt(3) == 1);
				flag(m, "completed", j.getInt("index"), r.argInt(4) == 1);
				return new JSONObject();
			}
			throw new ApiError(21008);
		});
	}

	/** puts the number into the list under key, or takes it out */
	static void flag(JSONObject m, String key, int no, boolean on) throws Exception {
		if (!m.has(key)) m.put(key, new JSONArray());
		JSONArray list = m.getJSONArray(key);
		for (int k = list.length() - 1; k >= 0; k--) {
			if (list.getInt(k) == no) list.remove(k);
		}
		if (on) list.put(no);
	}

	/** the character the path names (one of the signed-in account's) */
	static JSONObject chara(GameServer s, GameServer.Req r) throws Exception {
		JSONObject c = GameServer.find(StartApi.account(r).getJSONArray("characters"), "webPcNo", r.arg(0));
		if (c == null) throw new ApiError(2001);
		return c;
	}
}
