// Stand-in for Twitter's OAuth and REST endpoints that twitter4j calls (Twitter can't be reached here): it
// issues request and access tokens, shows an authorize page that leads back to the app's callback, and
// retweets statuses for the signed-in user, remembering what each user retweeted.
package standin;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import standin.GameServer.Raw;

class TwitterApi {
	static int s_Next = 1;
	/** request token → callback URL */
	static final Map<String, String> s_Callbacks = new HashMap<>();
	/** access token → (status id → retweet id) */
	static final Map<String, Map<Long, Long>> s_Retweets = new HashMap<>();

	static void register(GameServer s) {
		s.on("/oauth/request_token", r -> {
			String token = "rt" + (s_Next++);
			s_Callbacks.put(token, oauth(r, "oauth_callback"));
			return form("oauth_token=" + token + "&oauth_token_secret=s" + token + "&oauth_callback_confirmed=true");
		});
		s.on("/oauth/authorize", r -> {
			String token = r.param("oauth_token");
			String back = s_Callbacks.get(token) + "?oauth_token=" + token + "&oauth_verifier=v" + token;
			return new Raw("text/html; charset=utf-8", "<html><body><a href=\"" + back + "\">連携アプリを認証</a></body></html>");
		});
		s.on("/oauth/access_token", r -> {
			String token = oauth(r, "oauth_token");
			if (!s_Callbacks.containsKey(token) || !("v" + token).equals(oauth(r, "oauth_verifier"))) return error(401, 89, "Invalid or expired token.");
			String access = "at" + token;
			s_Retweets.putIfAbsent(access, new HashMap<>());
			return form("oauth_token=" + access + "&oauth_token_secret=s" + access + "&user_id=1&screen_name=player");
		});
		s.on("/1.1/statuses/retweet/{id}", r -> {
			Map<Long, Long> mine = s_Retweets.get(oauth(r, "oauth_token"));
			if (mine == null) return error(401, 89, "Invalid or expired token.");
			long id = Long.parseLong(r.arg(0).replace(".json", ""));
			if (mine.containsKey(id)) return error(403, 327, "You have already retweeted this Tweet.");
			mine.put(id, 1000000L + s_Next++);
			return status(mine.get(id), mine);
		});
		// Any id gives a status here, with empty text and the same fixed user, unlike Twitter,
		// which answers an unknown id with an error.
		s.on("/1.1/statuses/show/{id}", r -> {
			Map<Long, Long> mine = s_Retweets.get(oauth(r, "oauth_token"));
			if (mine == null) return error(401, 89, "Invalid or expired token.");
			return status(Long.parseLong(r.arg(0).replace(".json", "")), mine);
		});
	}

	/**
	 * Takes the value from the Authorization header without checking the OAuth signature or
	 * timestamp, unlike Twitter, which rejects a request whose signature does not verify.
	 */
	static String oauth(GameServer.Req r, String key) throws Exception {
		Matcher m = Pattern.compile(key + "=\"([^\"]*)\"").matcher(r.authorization == null ? "" : r.authorization);
		return m.find() ? URLDecoder.decode(m.group(1), "UTF-8") : r.param(key);
	}

	static Raw form(String body) {
		return new Raw("application/x-www-form-urlencoded", body);
	}

	static Raw status(long id, Map<Long, Long> mine) throws Exception {
		JSONObject o = new JSONObject().put("id", id).put("text", "").put("created_at", "Mon Dec 14 00:00:00 +0000 2026")
				.put("retweeted", mine.containsKey(id)).put("user", new JSONObject().put("id", 1).put("screen_name", "player"));
		if (mine.containsKey(id)) o.put("current_user_retweet", new JSONObject().put("id", mine.get(id)));
		return new Raw("application/json; charset=utf-8", o.toString());
	}

	static Raw error(int status, int code, String message) throws Exception {
		Raw raw = new Raw("application/json; charset=utf-8", new JSONObject().put("errors",
				new org.json.JSONArray().put(new JSONObject().put("code", code).put("message", message))).toString());
		raw.m_Status = status;
		return raw;
	}
}
