// Stand-in for the game's server and its account sign-in page (neither can be had here): a small HTTPS
// server on this machine only. It keeps its world in memory, seeded from stubs/server/world.json, and
// computes each answer from that state and the request. Routes are registered by the *Api classes beside it.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class GameServer {
	static final String DIR = "stubs/server/";

	/** a route's handler: answers the JSON body (resultCode 0 is added when absent) */
	public interface Route {
		Object handle(Req req) throws Exception;
	}

	/** one request: its path parts that matched a {wildcard}, its form or query values and its session */
	public static class Req {
		public String method;
		public String path;
		public List<String> args = new ArrayList<>();
		public Map<String, String> params = new HashMap<>();
		public JSONObject account;
		public JSONObject chara;
		public String sessionId;
		public String authorization;

		public String arg(int i) { return args.get(i); }
		public int argInt(int i) { return Integer.parseInt(args.get(i)); }
		public String param(String key) { String v = params.get(key); return v == null ? "" : v; }
	}

	/** an error answer: the client reads resultCode */
	public static class ApiError extends Exception {
		public final int m_Code;
		public ApiError(int code) { super("resultCode " + code); m_Code = code; }
	}

	/** an answer that is not JSON (pages, images, archives) */
	public static class Raw {
		public final String m_Type;
		public final byte[] m_Body;
		public int m_Status = 200;
		public String m_Location;
		public Raw(String type, byte[] body) { m_Type = type; m_Body = body; }
		public Raw(String type, String body) { this(type, body.getBytes(StandardCharsets.UTF_8)); }
		/** sends the browser on to url (303: it asks for the page with GET) */
		public static Raw redirect(String url) { Raw r = new Raw("text/html; charset=utf-8", ""); r.m_Status = 303; r.m_Location = url; return r; }
	}

	final List<String[]> m_Patterns = new ArrayList<>();
	final List<Route> m_Routes = new ArrayList<>();
	public final JSONObject m_World;
	/** sessionId → [accountId, webPcNo of the chosen character] */
	public final Map<String, String[]> m_Sessions = new HashMap<>();
	HttpsServer m_Server;

	public GameServer() throws Exception {
		m_World = new JSONObject(new String(Files.readAllBytes(Paths.get(DIR + "world.json")), StandardCharsets.UTF_8));
		StartApi.register(this);
		TwitterApi.register(this);
		MailApi.register(this);
		StorageApi.register(this);
		ProfileApi.register(this);
		LotteryApi.register(this);
		PublicLotteryApi.register(this);
		AlchemyApi.register(this);
		RecipeApi.register(this);
		SyokuninApi.register(this);
		BazaarApi.register(this);
		MasterApi.register(this);
		GardenApi.register(this);
		SocialApi.register(this);
		MercenaryApi.register(this);
		TobatsuApi.register(this);
		DebugApi.register(this);
	}

	/** the port of the first start: later starts in the same JVM take it again, as the app keeps its server table */
	static int s_Port;

	/** starts on 127.0.0.1 (port 0 = a free one, or the one taken before) and points the app's server table at it */
	public static GameServer start(int port) throws Exception {
		if (port == 0) port = s_Port;
		GameServer s = new GameServer();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(DIR + "standin-key.p12")) {
			ks.load(in, "standin".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "standin".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		s.m_Server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.m_Server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		s.m_Server.createContext("/", s::serve);
		s.m_Server.start();
		s_Port = s.m_Server.getAddress().getPort();
		System.setProperty("dqxtools.server", s.url());
		// twitter4j's own configuration: its REST and OAuth base URLs point at this server too
		System.setProperty("twitter4j.restBaseURL", s.url() + "/1.1/");
		System.setProperty("twitter4j.oauth.requestTokenURL", s.url() + "/oauth/request_token");
		System.setProperty("twitter4j.oauth.authorizationURL", s.url() + "/oauth/authorize");
		System.setProperty("twitter4j.oauth.accessTokenURL", s.url() + "/oauth/access_token");
		return s;
	}

	public String url() {
		return "https://127.0.0.1:" + m_Server.getAddress().getPort();
	}

	public void stop() {
		m_Server.stop(0);
	}

	/** registers a route; a path part written {x} matches any one part */
	public void on(String pattern, Route route) {
		m_Patterns.add(pattern.split("/", -1));
		m_Routes.add(route);
	}

	void serve(HttpExchange ex) {
		try {
			Req req = new Req();
			req.method = ex.getRequestMethod();
			req.path = ex.getRequestURI().getRawPath().replaceFirst("^/(capi|sc/gameRequest)(?=/)", "");
			parseForm(ex.getRequestURI().getRawQuery(), req.params);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			ex.getRequestBody().transferTo(body);
			parseForm(body.toString(StandardCharsets.UTF_8), req.params);
			req.authorization = ex.getRequestHeaders().getFirst("Authorization");
			req.sessionId = ex.getRequestHeaders().getFirst("X-Smile-3DS-SESSIONID");
			String[] session = req.sessionId == null ? null : m_Sessions.get(req.sessionId);
			if (session != null) {
				req.account = find(m_World.getJSONArray("accounts"), "id", session[0]);
				if (session[1] != null) req.chara = find(req.account.getJSONArray("characters"), "webPcNo", session[1]);
			}
			Object out;
			try {
				Route route = match(req);
				out = route == null ? new JSONObject().put("resultCode", 100404) : route.handle(req);
			} catch (ApiError e) {
				out = new JSONObject().put("resultCode", e.m_Code);
			}
			Raw raw = out instanceof Raw ? (Raw) out
					: new Raw("application/json; charset=utf-8", ok((JSONObject) out).toString().getBytes(StandardCharsets.UTF_8));
			ex.getResponseHeaders().set("Content-Type", raw.m_Type);
			if (raw.m_Location != null) ex.getResponseHeaders().set("Location", raw.m_Location);
			// one request a connection: the JDK server can lose a request sent on a kept-alive TLS connection
			ex.getResponseHeaders().set("Connection", "close");
			ex.sendResponseHeaders(raw.m_Status, raw.m_Body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(raw.m_Body);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try { ex.sendResponseHeaders(500, -1); } catch (Exception ignored) { }
		} finally {
			ex.close();
		}
	}

	Route match(Req req) {
		String[] parts = req.path.split("/", -1);
		for (int i = 0; i < m_Patterns.size(); i++) {
			String[] p = m_Patterns.get(i);
			if (p.length != parts.length) continue;
			List<String> args = new ArrayList<>();
			boolean hit = true;
			for (int j = 0; j < p.length && hit; j++) {
				if (p[j].startsWith("{")) args.add(decode(parts[j]));
				else hit = p[j].equals(parts[j]);
			}
			if (hit) {
				req.args = args;
				return m_Routes.get(i);
			}
		}
		return null;
	}

	static void parseForm(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) into.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	static JSONObject ok(JSONObject o) throws Exception {
		if (!o.has("resultCode")) o.put("resultCode", 0);
		return o;
	}

	/** the element of arr whose key has that value (compared as text), or null */
	public static JSONObject find(JSONArray arr, String key, Object value) {
		for (int i = 0; arr != null && i < arr.length(); i++) {
			JSONObject o = arr.optJSONObject(i);
			if (o != null && String.valueOf(value).equals(o.optString(key))) return o;
		}
		return null;
	}

	/** the signed-in account and chosen character, or the session-expired code */
	public static JSONObject chara(Req req) throws ApiError {
		if (req.chara == null) throw new ApiError(100401);
		return req.chara;
	}

	public String newSession(String accountId) {
		String id = UUID.randomUUID().toString();
		m_Sessions.put(id, new String[] { accountId, null });
		return id;
	}

	/** a URL of this server for a file it serves */
	public String file(String name) {
		return url() + "/files/" + name;
	}
}
