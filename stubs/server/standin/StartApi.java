// Stand-in game server (see GameServer): start-up, sign-in page, login, account and gems.
package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.GameServer.ApiError;
import standin.GameServer.Raw;

class StartApi {
	static void register(GameServer s) {
		JSONObject w = s.m_World;

		s.on("/files/{name}", r -> new Raw(r.arg(0).endsWith(".png") ? "image/png" : r.arg(0).endsWith(".html") ? "text/html; charset=utf-8"
				: "application/octet-stream", Files.readAllBytes(Paths.get(GameServer.DIR + "files/" + r.arg(0)))));
		s.on("/system/version/", r -> new JSONObject(w.getJSONObject("version").toString()));
		s.on("/incentive/banner/", r -> new JSONObject().put("bannerResult2", banners(s)));
		s.on("/comics/", r -> {
			JSONArray out = new JSONArray(w.getJSONArray("comics").toString());
			for (int i = 0; i < out.length(); i++) out.getJSONObject(i).put("fileUrl", s.file(out.getJSONObject(i).getString("fileUrl")));
			return new JSONObject().put("result", out);
		});

		// sign-in page: a plain form; its answer is the secure-login page whose <pre> holds the login JSON, or on a wrong
		// ID, password or birth day this page again (?error=1), which says so
		s.on("/login/", r -> new Raw("text/html; charset=utf-8", ("<html><body>" + (r.param("error").isEmpty() ? "" : "<p>ID、パスワードまたは生年月日が正しくありません。</p>")
				+ "<form method=\"post\" action=\""
				+ s.url() + "/capi/login/securelogin/\">ID <input name=\"sqexid\"> パスワード <input type=\"password\" name=\"password\">"
				+ " 生年月日 <input name=\"birthYear\"><input name=\"birthMonth\"><input name=\"birthDay\">"
				+ " <input type=\"submit\" value=\"ログイン\"></form></body></html>").getBytes(StandardCharsets.UTF_8)));
		s.on("/login/securelogin/", r -> {
			JSONObject login = login(s, r.param("sqexid"), r.param("password"), r.param("birthYear") + "-" + r.param("birthMonth") + "-" + r.param("birthDay"));
			if (login.getInt("resultCode") != 0) return Raw.redirect(s.url() + "/capi/login/?error=1");
			return new Raw("text/html; charset=utf-8", ("<html><body><pre>" + login + "</pre></body></html>").getBytes(StandardCharsets.UTF_8));
		});
		s.on("/login/samplelogin/", r -> login(s, r.param("sqexid"), r.param("sqexpw"), null));

		s.on("/purchase/coin", r -> coin(account(r)));
		s.on("/purchase/coin/", r -> coin(account(r)));
		s.on("/purchase/", r -> coin(account(r)).put("productList", w.getJSONArray("products"))
				.put("isLimitedMode", account(r).optBoolean("isLimitedMode")).put("consumeRateList", rates(w)));
		s.on("/incentive/loginbonus/", r -> coin(account(r)).put("result", account(r).optJSONArray("presents"))
				.put("bannerResult", banners(s)).put("smartBeatFlg", false)
				.put("isUnite", integration(r).getBoolean("isUnite")).put("iosCoin", integration(r).getInt("iosCoin"))
				.put("androidCoin", account(r).getInt("coin")).put("sumCoin", account(r).getInt("coin") + integration(r).getInt("iosCoin")));
		s.on("/incentive/loginbonus/receiveAll/", r -> {
			JSONObject a = account(r);
			int received = 0;
			JSONArray presents = a.getJSONArray("presents");
			for (int i = 0; i < presents.length(); i++) received += presents.getJSONObject(i).optInt("coin");
			a.put("presents", new JSONArray()).put("coinFree", a.getInt("coinFree") + received);
			return coin(a).put("coinReceived", received);
		});
		s.on("/purchase/unitecoin/", r -> {
			JSONObject a = account(r), in = integration(r);
			if (!in.getBoolean("isUnite")) {
				a.put("coin", a.getInt("coin") + in.getInt("iosCoin"));
				in.put("isUnite", true).put("iosCoin", 0);
			}
			return coin(a);
		});
		s.on("/login/selectcharacter/{webPcNo}/", r -> {
			String[] session = s.m_Sessions.get(r.sessionId);
			if (session == null) throw new ApiError(100401);
			if (GameServer.find(account(r).getJSONArray("characters"), "webPcNo", r.arg(0)) == null) throw new ApiError(2014);
			session[1] = r.arg(0);
			return new JSONObject();
		});
		s.on("/login/logoutall/", r -> {
			String id = account(r).getString("id");
			s.m_Sessions.values().removeIf(v -> v[0].equals(id));
			return new JSONObject();
		});
		// 端末から消すキャラクターへの通知を止める (ログイン前にも呼ばれるので、パスのキャラクターで探す)
		s.on("/setting/pushallstop/{webPcNo}/", r -> {
			JSONObject c = ProfileApi.find(s, r.arg(0));
			if (c == null) throw new ApiError(2014);
			c.put("isPushAllStop", true);
			return new JSONObject();
		});
		s.on("/setting/logindevicehistory/", r -> new JSONObject().put("loginDeviceHistoryList", account(r).getJSONArray("loginHistory")));
	}

	/** the signed-in account, or the session-expired code */
	static JSONObject account(GameServer.Req r) throws ApiError {
		if (r.account == null) throw new ApiError(100401);
		return r.account;
	}

	/** the coins of the account's other platform, merged once by /purchase/unitecoin/ */
	static JSONObject integration(GameServer.Req r) throws Exception {
		return account(r).getJSONObject("integration");
	}

	static JSONObject coin(JSONObject account) throws Exception {
		return new JSONObject().put("coin", account.getInt("coin")).put("coinFree", account.getInt("coinFree"));
	}

	static JSONArray rates(JSONObject w) throws Exception {
		JSONArray out = new JSONArray();
		JSONObject rates = w.getJSONObject("rates");
		for (String name : rates.keySet()) out.put(new JSONObject().put("name", name).put("value", rates.getInt(name)));
		return out;
	}

	static JSONArray banners(GameServer s) throws Exception {
		JSONArray out = new JSONArray(s.m_World.getJSONArray("banners").toString());
		for (int i = 0; i < out.length(); i++) {
			JSONObject b = out.getJSONObject(i);
			b.put("fileUrl", s.file(b.getString("fileUrl")));
		}
		return out;
	}

	/** checks id, password and (for the page) birth date; answers the login JSON with a new session */
	static JSONObject login(GameServer s, String id, String password, String birth) throws Exception {
		JSONObject a = GameServer.find(s.m_World.getJSONArray("accounts"), "id", id);
		if (a == null || !a.getString("password").equals(password) || (birth != null && !a.getString("birth").equals(birth))) {
			return new JSONObject().put("resultCode", 1001);
		}
		JSONArray list = new JSONArray();
		JSONArray charas = a.getJSONArray("characters");
		for (int i = 0; i < charas.length(); i++) {
			JSONObject c = charas.getJSONObject(i);
			list.put(new JSONObject().put("characterName", c.getString("characterName")).put("iconUrl", s.file("chara.png"))
					.put("job", c.getString("job")).put("jobId", c.getInt("jobId")).put("lv", c.getInt("lv")).put("slotNo", i)
					.put("smileUniqueNo", c.getString("smileUniqueNo")).put("webPcNo", c.getString("webPcNo")));
		}
		return new JSONObject().put("resultCode", 0).put("cisuserid", a.getString("cisuserid")).put("sessionId", s.newSession(id))
				.put("accountType", a.getInt("accountType")).put("characterList", list);
	}
}
