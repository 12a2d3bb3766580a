// Stand-in game server (see GameServer): the recipe books (craftsman recipes in recipeBook, alchemy pot
// recipes in alchemyRecipes, housing recipes in housingRecipes). Owned counts come from the storages.
package standin;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.GameServer.ApiError;

class RecipeApi {
	static void register(GameServer s) {
		JSONObject w = s.m_World, book = w.optJSONObject("recipeBook");

		s.on("/syokunin/daityuukoumoku/", r -> new JSONObject().put("daikoumokuList", book.getJSONArray("daikoumokuList")));
		s.on("/syokunin/syoukoumoku/{large}/{middle}/", r -> new JSONObject().put("syoukoumokuList",
				book.getJSONObject("syoukoumoku").optJSONArray(r.arg(0) + "/" + r.arg(1)) == null ? new JSONArray()
						: book.getJSONObject("syoukoumoku").getJSONArray(r.arg(0) + "/" + r.arg(1))));
		s.on("/syokunin/recipe/{large}/{middle}/{small}/", r -> {
			JSONArray list = book.getJSONObject("recipes").optJSONArray(r.arg(0) + "/" + r.arg(1) + "/" + r.arg(2)), out = new JSONArray();
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject rc = list.getJSONObject(i);
				out.put(new JSONObject().put("recipeNo", rc.getInt("recipeNo")).put("recipeName", rc.get("recipeName"))
						.put("createItemName", rc.getString("createItemName")).put("createWebItemNoHash", rc.get("createWebItemNoHash")));
			}
			return new JSONObject().put("recipeList", out);
		});
		s.on("/syokunin/recipedetail/{large}/{recipeNo}/{createWebItemNoHash}/", r -> {
			JSONObject c = GameServer.chara(r), rc = null, recipes = book.getJSONObject("recipes");
			for (Iterator<String> it = recipes.keys(); it.hasNext() && rc == null; ) {
				String key = it.next();
				if (key.startsWith(r.arg(0) + "/")) rc = GameServer.find(recipes.getJSONArray(key), "recipeNo", r.arg(1));
			}
			if (rc == null) throw new ApiError(4001);
			JSONArray out = new JSONArray(), ms = rc.getJSONArray("materials"), storages = c.getJSONArray("storages");
			for (int j = 0; j < ms.length(); j++) {
				String hash = ms.getJSONObject(j).getString("webItemNoHash");
				JSONArray list = new JSONArray();
				for (int i = 0; i < storages.length(); i++) {
					int have = StorageApi.count(storages.getJSONObject(i), hash);
					if (have > 0) list.put(new JSONObject().put("name", storages.getJSONObject(i).getString("storageName")).put("size", have));
				}
				out.put(material(s, ms.getJSONObject(j)).put("storageList", list));
			}
			return new JSONObject().put("necessaryMaterialList", out).put("renkinTargetParts", rc.getJSONArray("renkinTargetParts"))
					.put("syokuninLv", rc.getInt("syokuninLv")).put("recipeName", rc.isNull("recipeName") ? rc.getString("createItemName") : rc.getString("recipeName"))
					.put("iconUrl", s.file("item.png")).put("renkinDetail", rc.getString("renkinDetail")).put("createWebItemNoHash", rc.get("createWebItemNoHash"));
		});

		s.on("/recipe/renkingama/list/", r -> {
			JSONArray out = new JSONArray(), list = w.getJSONArray("alchemyRecipes");
			for (int i = 0; i < list.length(); i++) {
				JSONObject rc = list.getJSONObject(i);
				JSONArray sozai = new JSONArray();
				for (int j = 0; j < rc.getJSONArray("sozaiList").length(); j++) {
					JSONObject m = rc.getJSONArray("sozaiList").getJSONObject(j);
					sozai.put(material(s, new JSONObject().put("webItemNoHash", m.getString("webItemNoHash")).put("length", m.getInt("cnt"))));
				}
				out.put(new JSONObject().put("createWebItemNoHash", rc.getString("createWebItemNoHash"))
						.put("itemName", StorageApi.kind(s, rc.getString("createWebItemNoHash")).optString("itemName")).put("cnt", rc.getInt("cnt"))
						.put("createTime", rc.getInt("createTime")).put("iconUrl", s.file("item.png")).put("sozaiList", sozai));
			}
			return new JSONObject().put("infoList", out);
		});
		s.on("/recipe/housing/list/", r -> {
			JSONArray out = new JSONArray(), list = w.getJSONArray("housingRecipes");
			for (int i = 0; i < list.length(); i++) {
				JSONObject h = new JSONObject(list.getJSONObject(i).toString());
				h.remove("parts");
				out.put(h);
			}
			return new JSONObject().put("infoList", out);
		});
		s.on("/recipe/housing/detail/{houseNo}/{categoryNo}/", r -> {
			JSONObject h = GameServer.find(w.getJSONArray("housingRecipes"), "houseNo", r.arg(0));
			JSONArray parts = h == null ? null : h.getJSONObject("parts").optJSONArray(r.arg(1)), out = new JSONArray();
			for (int i = 0; parts != null && i < parts.length(); i++) {
				JSONObject p = parts.getJSONObject(i);
				JSONArray ms = new JSONArray();
				for (int j = 0; j < p.getJSONArray("materials").length(); j++) ms.put(material(s, p.getJSONArray("materials").getJSONObject(j)));
				out.put(new JSONObject().put("name", p.getString("name")).put("displayInfoList", p.getJSONArray("displayInfoList")).put("necessaryMaterialList", ms));
			}
			return new JSONObject().put("infoList", out);
		});
	}

	/** a material {webItemNoHash, length} with its name, icon and whether the market deals in it */
	static JSONObject material(GameServer s, JSONObject m) throws Exception {
		String hash = m.getString("webItemNoHash");
		return new JSONObject().put("webItemNoHash", hash).put("itemName", StorageApi.kind(s, hash).optString("itemName"))
				.put("iconUrl", s.file("item.png")).put("length", m.getInt("length"))
				.put("isBazaar", GameServer.find(s.m_World.getJSONObject("bazaar").getJSONArray("kinds"), "webItemId", hash) != null);
	}
}
