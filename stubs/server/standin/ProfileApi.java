// Stand-in game server (see GameServer): profile, album, memos, friends, team, monster, mercenary record.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.GameServer.ApiError;
import standin.GameServer.Req;

class ProfileApi {
	// 一覧の1ページの人数
	static final int PAGE = 20;

	static void register(GameServer s) {
		s.on("/profile/top/", r -> profile(s, GameServer.chara(r), GameServer.chara(r)));
		s.on("/profile/album/", r -> {
			JSONArray list = new JSONArray(), album = GameServer.chara(r).optJSONArray("album");
			for (int i = 0; album != null && i < album.length(); i++) {
				list.put(copy(album.getJSONObject(i)).put("smallurl", s.file("chara.png")).put("largeurl", s.file("chara.png")));
			}
			return new JSONObject().put("photoList", list);
		});
		s.on("/profile/lvexp/", r -> new JSONObject().put("lvExpList", list(GameServer.chara(r), "lvExpList")));
		s.on("/profile/training/", r -> new JSONObject().put("trainingList", list(GameServer.chara(r), "trainingList")));
		s.on("/profile/orb/", r -> orb(GameServer.chara(r)));
		s.on("/profile/orb/{webPcNo}", r -> orb(other(s, r, 0)));
		// 画像の更新: 待っている依頼の数(world imageQueue)を答え、この依頼をその列に加える
		s.on("/profile/doupdateimage/1/", r -> {
			GameServer.chara(r).put("imgLastUpdateStr", MailApi.now());
			JSONObject q = s.m_World.getJSONObject("imageQueue"), o = copy(q);
			q.put("waitCount2D", q.getInt("waitCount2D") + 1).put("waitCount3D", q.getInt("waitCount3D") + 1);
			return o;
		});
		s.on("/monster/profile/", r -> {
			JSONObject m = GameServer.chara(r).optJSONObject("monster");
			if (m == null) throw new ApiError(7001);
			return copy(m).put("iconUrl", s.file("chara.png"));
		});

		// 覚書
		s.on("/profile/mykakiokimemo/", r -> new JSONObject().put("memoToFriend", GameServer.chara(r).optString("memoToFriend"))
				.put("memoToTeam", GameServer.chara(r).optString("memoToTeam")));
		s.on("/profile/kakiokimemo/", r -> {
			String text = r.param("loadingcomment");
			GameServer.chara(r).put(r.param("commenttype").equals("1") ? "memoToTeam" : "memoToFriend", text);
			return new JSONObject().put("comment", text);
		});

		// フレンド・チーム
		s.on("/profile/friends/1/", r -> friends(s, r, 0, false));
		s.on("/profile/friends/1/{offset}/", r -> friends(s, r, r.argInt(0), false));
		s.on("/profile/friends/kakiokimemo/{offset}/", r -> friends(s, r, r.argInt(0), true));
		s.on("/profile/teaminfo/", r -> new JSONObject().put("teamDetail", teamDetail(s, team(s, GameServer.chara(r), true))));
		s.on("/profile/teammembers/1/", r -> members(s, r, 0, false));
		s.on("/profile/teammembers/1/{offset}/", r -> members(s, r, r.argInt(0), false));
		s.on("/profile/teammembers/kakiokimemo/{offset}/", r -> members(s, r, r.argInt(0), true));
		s.on("/profile/teamquests/", r -> new JSONObject().put("questList", team(s, GameServer.chara(r), true).getJSONArray("quests")));

		// サポート仲間として雇われた記録
		s.on("/profile/mercenary/", r -> {
			JSONObject me = GameServer.chara(r), m = me.optJSONObject("mercenary");
			if (m == null) return new JSONObject().put("isRegistered", false);
			JSONObject out = copy(m);
			out.remove("hired");
			out.remove("nowadays");
			JSONArray list = new JSONArray(), hired = m.getJSONArray("hired");
			for (int i = 0; i < hired.length(); i++) {
				JSONObject h = hired.getJSONObject(i), c = find(s, h.getString("webPcNo"));
				list.put(copy(h).put("characterName", c.getString("characterName")).put("iconUrl", s.file("chara.png"))
						.put("job", c.getString("job")).put("lv", c.getInt("lv")).put("isFriends", isFriend(me, c)));
			}
			return out.put("hiredContractsList", list);
		});
		s.on("/profile/mercenary/nowadays", r -> {
			JSONObject me = GameServer.chara(r), m = me.optJSONObject("mercenary");
			JSONArray list = new JSONArray(), now = m == null ? new JSONArray() : m.getJSONArray("nowadays");
			for (int i = 0; i < now.length(); i++) {
				JSONObject h = now.getJSONObject(i), c = find(s, h.getString("webPcNo"));
				list.put(copy(h).put("characterName", c.getString("characterName")).put("iconUrl", s.file("chara.png"))
						.put("isFriends", isFriend(me, c)).put("isTeamMembers", isTeamMember(me, c)));
			}
			return new JSONObject().put("mercenaryNowadaysValueList", list);
		});
		s.on("/profile/mercenary/report/{webPcNo}", r -> {
			JSONObject m = GameServer.chara(r).optJSONObject("mercenary");
			for (String key : new String[] { "hired", "nowadays" }) {
				JSONArray list = m == null ? null : m.getJSONArray(key);
				for (int i = 0; list != null && i < list.length(); i++) {
					if (list.getJSONObject(i).getString("webPcNo").equals(r.arg(0))) list.getJSONObject(i).put("isReported", true);
				}
			}
			return new JSONObject();
		});

		// 最後に: 他の /profile/xxx/ より後で照合する
		s.on("/profile/", r -> profile(s, GameServer.chara(r), GameServer.chara(r)));
		s.on("/profile/{webPcNo}/", r -> profile(s, GameServer.chara(r), other(s, r, 0)));
	}

	/** a character of any account, or a player who is not playable here; null if none */
	static JSONObject find(GameServer s, String webPcNo) throws Exception {
		JSONArray accounts = s.m_World.getJSONArray("accounts");
		for (int i = 0; i < accounts.length(); i++) {
			JSONObject c = GameServer.find(accounts.getJSONObject(i).getJSONArray("characters"), "webPcNo", webPcNo);
			if (c != null) return c;
		}
		return GameServer.find(s.m_World.optJSONArray("players"), "webPcNo", webPcNo);
	}

	static JSONObject other(GameServer s, Req r, int arg) throws Exception {
		GameServer.chara(r);
		JSONObject c = find(s, r.arg(arg));
		if (c == null) throw new ApiError(2014);
		return c;
	}

	static JSONObject copy(JSONObject o) throws Exception {
		return new JSONObject(o.toString());
	}

	static JSONArray list(JSONObject c, String key) throws Exception {
		JSONArray a = c.optJSONArray(key);
		return a == null ? new JSONArray() : a;
	}

	/** the keys of Data.CharacterDetail */
	static JSONObject detail(GameServer s, JSONObject c) throws Exception {
		JSONObject o = new JSONObject();
		for (String key : new String[] { "webPcNo", "characterName", "smileUniqueNo", "job", "jobId", "lv", "race", "gender", "katagaki",
				"stageName", "worldName", "imgLastUpdateStr", "loginStatus", "isOwnFirm", "waterStatus" }) {
			if (c.has(key)) o.put(key, c.get(key));
		}
		return o.put("iconUrl", s.file("chara.png")).put("largeUrl", s.file("chara.png"));
	}

	static boolean isFriend(JSONObject me, JSONObject c) throws Exception {
		JSONArray ids = list(me, "friends");
		for (int i = 0; i < ids.length(); i++) {
			if (ids.getString(i).equals(c.getString("webPcNo"))) return true;
		}
		return false;
	}

	static boolean isTeamMember(JSONObject me, JSONObject c) throws Exception {
		return me.has("teamId") && me.opt("teamId").equals(c.opt("teamId"));
	}

	/** the profile of c as seen by me: own extras (gold, medals, charge) only for oneself */
	static JSONObject profile(GameServer s, JSONObject me, JSONObject c) throws Exception {
		boolean own = me == c;
		JSONObject o = detail(s, c);
		for (String key : new String[] { "statusParam", "tokugiNameList", "skillNameList", "spellList" }) {
			if (c.has(key)) o.put(key, c.get(key));
		}
		JSONArray equips = new JSONArray(), list = list(c, "equipmentList");
		for (int i = 0; i < list.length(); i++) {
			JSONObject e = copy(list.getJSONObject(i));
			equips.put(e.put("name", StorageApi.kind(s, e.getString("webItemNoHash")).getString("itemName")).put("isEquip", true));
		}
		o.put("equipmentList", equips);
		JSONObject team = team(s, c, false);
		if (team != null) o.put("teamDetail", teamDetail(s, team));
		JSONObject m = c.optJSONObject("monster");
		if (m != null) {
			JSONObject md = new JSONObject().put("monsterUniqueNoStr", m.getString("monsterUniqueNo")).put("iconUrl", s.file("chara.png"));
			for (String key : new String[] { "monsterLevel", "rebirthCount", "natsukiPoint", "isLvMax", "isNatukiMax", "isRebirthMax", "isForFreeJob", "nickName", "seikakuStr" }) {
				md.put(key, m.get(key));
			}
			o.put("MonstersData", md);
		}
		o.put("isFuncOrb", c.has("commonMasteryData")).put("isFuncTraining", c.has("trainingList")).put("web3dUrl", s.file("model3d.zip"));
		if (own) {
			o.put("gold", c.getInt("gold")).put("safegold", c.getInt("safegold")).put("chargeTime", c.optInt("chargeTime"))
					.put("tinyMedals", c.optInt("tinyMedals")).put("casinoCoin", c.optInt("casinoCoin"))
					.put("system", new JSONObject().put("totalPlayTime", c.optInt("totalPlayTime")))
					.put("memoToFriend", c.optString("memoToFriend")).put("memoToTeam", c.optString("memoToTeam")).put("isUpdateImagePrint", true);
		} else {
			o.put("isFriends", isFriend(me, c)).put("isTeamMembers", isTeamMember(me, c))
					.put("memoToFriend", isFriend(c, me) ? c.optString("memoToFriend") : "").put("memoToTeam", isTeamMember(me, c) ? c.optString("memoToTeam") : "");
		}
		return o;
	}

	static JSONObject orb(JSONObject c) throws Exception {
		return new JSONObject().put("commonMasteryData", c.has("commonMasteryData") ? c.get("commonMasteryData") : JSONObject.NULL);
	}

	/** the character's team, or null (needed: the code for "not in a team") */
	static JSONObject team(GameServer s, JSONObject c, boolean needed) throws Exception {
		JSONObject t = c.has("teamId") ? GameServer.find(s.m_World.optJSONArray("teams"), "teamId", c.get("teamId")) : null;
		if (t == null && needed) throw new ApiError(2015);
		return t;
	}

	static JSONObject teamDetail(GameServer s, JSONObject t) throws Exception {
		JSONObject o = new JSONObject().put("iconUrl", s.file("banner.png"));
		for (String key : new String[] { "teamName", "slogan", "continentName", "lv", "isLvMax", "exp", "nextExp", "leaderWebPcNo" }) {
			o.put(key, t.get(key));
		}
		return o;
	}

	/** one page of characters; memo: only those who wrote that memo */
	static JSONObject page(GameServer s, JSONArray ids, String exclude, int offset, String memo) throws Exception {
		JSONArray all = new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			JSONObject c = find(s, ids.getString(i));
			if (c == null || c.getString("webPcNo").equals(exclude) || (memo != null && c.optString(memo).isEmpty())) continue;
			all.put(detail(s, c));
		}
		JSONArray list = new JSONArray();
		for (int i = offset * PAGE; i < all.length() && i < (offset + 1) * PAGE; i++) list.put(all.get(i));
		return new JSONObject().put("friendsCount", all.length()).put("listLength", all.length())
				.put("isOffsetEnd", (offset + 1) * PAGE >= all.length()).put("lastUpdate", MailApi.now()).put("friendsValueList", list);
	}

	static JSONObject friends(GameServer s, Req r, int offset, boolean memo) throws Exception {
		JSONObject me = GameServer.chara(r);
		return page(s, list(me, "friends"), null, offset, memo ? "memoToFriend" : null).put("hasFriends", list(me, "friends").length() > 0);
	}

	static JSONObject members(GameServer s, Req r, int offset, boolean memo) throws Exception {
		JSONObject me = GameServer.chara(r), t = team(s, me, false);
		if (t == null) return new JSONObject().put("length", 0).put("listLength", 0).put("isOffsetEnd", true).put("friendsValueList", new JSONArray());
		JSONObject o = page(s, t.getJSONArray("members"), memo ? me.getString("webPcNo") : null, offset, memo ? "memoToTeam" : null);
		return o.put("leaderWebPcNo", t.getString("leaderWebPcNo")).put("length", t.getJSONArray("members").length()).put("lastUpdate", t.optString("lastUpdate"));
	}
}
