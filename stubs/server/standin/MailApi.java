// Stand-in game server (see GameServer): the post office. A character's mails are world "mails"
// [{slotno, mailboxtype, senderWebPcNo or senderName, title, dateStr, letterType, templateItemNo, word,
// item, gold, bazaarInfo, spTicketInfo}]; a part taken or deleted is removed, an empty mail is dropped.
// Other routes send mail with deliver (market sales: type 1 with bazaarInfo and gold).
package standin;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.GameServer.ApiError;
import standin.GameServer.Req;

class MailApi {
	// 受け取り箱に置ける数
	static final int MAIL_MAX = 30;
	static final int LATEST_MAX = 10;

	static void register(GameServer s) {
		JSONObject w = s.m_World;

		s.on("/postoffice/mailboxlist2/", r -> list(s, GameServer.chara(r), -1).put("separateInfoValueList", w.getJSONArray("mailTabs")));
		s.on("/postoffice/mailboxlist/1", r -> list(s, GameServer.chara(r), 1));
		s.on("/postoffice/maildetail2/{slotno}/", r -> {
			JSONObject m = mail(r), it = m.optJSONObject("item"), from = sender(s, m);
			return new JSONObject().put("webPcNo", from == null ? "" : from.getString("webPcNo")).put("characterName", senderName(s, m))
					.put("smileUniqueNo", from == null ? "" : from.getString("smileUniqueNo")).put("dateStr", m.getString("dateStr"))
					.put("word", m.has("word") ? m.get("word") : JSONObject.NULL)
					.put("itemName", it == null ? JSONObject.NULL : StorageApi.itemJson(s, it).get("itemName"))
					.put("itemStackCount", it == null ? 0 : it.getInt("itemStackCount"))
					.put("itemBagTypeNo", it == null ? 0 : StorageApi.kind(s, it.getString("webItemNoHash")).getInt("bagTypeNo"))
					.put("itemIconUrl", it == null ? JSONObject.NULL : s.file("item.png")).put("gold", m.optInt("gold"))
					.put("isEspecialType", especial(m)).put("letterType", m.optInt("letterType")).put("canLetterToBag", m.has("word"))
					.put("binsenImgUrl", binsen(s, m)).put("pictureLargeUrl", JSONObject.NULL);
		});
		s.on("/postoffice/doretrievemailbox/{slotno}/{letter}/{item}/{storageId}/{storageIndex}/{gold}/", r -> {
			JSONObject c = GameServer.chara(r), m = mail(r);
			if (r.arg(1).equals("1")) {
				if (!m.has("word")) throw new ApiError(4001);
				JSONObject letter = StorageApi.newItem(s, "h_letter", 1).put("itemName", senderName(s, m) + "の手紙")
						.put("mailData", new JSONObject().put("characterName", senderName(s, m)).put("dateStr", m.getString("dateStr"))
								.put("smileUniqueNo", sender(s, m) == null ? "" : sender(s, m).getString("smileUniqueNo"))
								.put("word", m.getString("word")).put("binsenImgUrl", binsen(s, m)).put("pictureLargeUrl", ""));
				// 手紙は手紙の保管場所へ
				StorageApi.put(s, c, StorageApi.LETTER_ID, 0, letter);
				m.remove("word");
			}
			if (r.arg(2).equals("1")) {
				if (!m.has("item") || especial(m)) throw new ApiError(4001);
				StorageApi.put(s, c, r.argInt(3), r.argInt(4), m.getJSONObject("item"));
				received(s, c, m, m.getJSONObject("item"), 0);
				m.remove("item");
			}
			if (r.arg(5).equals("1")) {
				if (m.optInt("gold") <= 0 || especial(m)) throw new ApiError(4001);
				c.put("gold", c.getInt("gold") + m.getInt("gold"));
				received(s, c, m, null, m.getInt("gold"));
				m.remove("gold");
			}
			dropIfEmpty(c, m);
			return StorageApi.gold(c);
		});
		s.on("/postoffice/delmailboxcontent/{slotno}/{letter}/{item}/{gold}/", r -> {
			JSONObject m = mail(r);
			String[] parts = { "word", "item", "gold" };
			for (int i = 0; i < parts.length; i++) {
				if (r.arg(i + 1).equals("1")) m.remove(parts[i]);
			}
			dropIfEmpty(GameServer.chara(r), m);
			return new JSONObject();
		});
		s.on("/postoffice/doretrievebazaargold/", r -> {
			JSONObject c = GameServer.chara(r);
			String[] hashes = r.param("uniqueNoHashs").split(",");
			int count = 0;
			long total = 0;
			for (String hash : hashes) {
				JSONObject m = byHash(c, "bazaarInfo", hash);
				if (m == null || m.optInt("gold") <= 0) continue;
				total += m.getInt("gold");
				c.put("gold", c.getInt("gold") + m.getInt("gold"));
				remove(c, m);
				count++;
			}
			return new JSONObject().put("saleTotalCnt", count).put("saleTotalGold", total).put("gold", c.getInt("gold"))
					.put("isAllSuccess", count == hashes.length);
		});
		s.on("/postoffice/doretrievespticket/", r -> {
			JSONObject c = GameServer.chara(r);
			String[] hashes = r.param("uniqueNoHashs").split(",");
			int count = 0, tickets = 0;
			for (String hash : hashes) {
				JSONObject m = byHash(c, "spTicketInfo", hash);
				if (m == null || !m.has("item")) continue;
				try {
					StorageApi.put(s, c, Integer.parseInt(r.param("itemstorageid")), Integer.parseInt(r.param("itemstorageindex")), m.getJSONObject("item"));
				} catch (ApiError e) {
					if (count == 0) throw e;
					break;
				}
				remove(c, m);
				count++;
				tickets += m.getJSONObject("item").getInt("itemStackCount");
			}
			return new JSONObject().put("retrieveCnt", tickets).put("isAllSuccess", count == hashes.length);
		});

		// 送る
		s.on("/postoffice/templatelist/", r -> {
			JSONArray list = new JSONArray(w.getJSONArray("stationery").toString());
			for (int i = 0; i < list.length(); i++) list.getJSONObject(i).put("binsenImgUrl", s.file(list.getJSONObject(i).getString("binsenImgUrl")));
			return new JSONObject().put("templateValueList", list);
		});
		s.on("/postoffice/tolist/", r -> toList(s, GameServer.chara(r), ProfileApi.list(GameServer.chara(r), "friends")));
		s.on("/postoffice/tolistteam/", r -> {
			JSONObject team = ProfileApi.team(s, GameServer.chara(r), false);
			return toList(s, GameServer.chara(r), team == null ? new JSONArray() : team.getJSONArray("members"));
		});
		s.on("/postoffice/tolistlatest/", r -> toList(s, GameServer.chara(r), GameServer.chara(r).getJSONArray("latestTo")));
		s.on("/postoffice/setmailbox/", r -> send(s, r));

		// 履歴
		s.on("/postoffice/attachrecvhist/", r -> new JSONObject().put("mailAttachHistValueList", GameServer.chara(r).getJSONArray("attachRecvHist")));
		s.on("/postoffice/attachsendhist/", r -> new JSONObject().put("mailAttachHistValueList", GameServer.chara(r).getJSONArray("attachSendHist")));
		s.on("/postoffice/sendmailhist/", r -> {
			JSONArray list = new JSONArray(), hist = GameServer.chara(r).getJSONArray("sendMailHist");
			for (int i = 0; i < hist.length(); i++) {
				JSONObject h = hist.getJSONObject(i);
				list.put(new JSONObject().put("seqNo", h.getInt("seqNo")).put("title", h.getString("title"))
						.put("smileUniqueNo", h.getString("smileUniqueNo")).put("itemIconUrl", s.file("item.png")));
			}
			return new JSONObject().put("sendMailHistValueList", list);
		});
		s.on("/postoffice/sendmailhistdetail/{seqNo}/", r -> {
			JSONObject c = GameServer.chara(r), h = GameServer.find(c.getJSONArray("sendMailHist"), "seqNo", r.arg(0));
			if (h == null) throw new ApiError(4001);
			return new JSONObject().put("characterName", c.getString("characterName")).put("smileUniqueNo", c.getString("smileUniqueNo"))
					.put("dateStr", h.getString("dateStr")).put("word", h.getString("word")).put("binsenImgUrl", binsen(s, h)).put("pictureLargeUrl", "");
		});
	}

	static String now() {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date());
	}

	/** puts a mail into c's mailbox with a new slot number and today's date */
	static void deliver(GameServer s, JSONObject c, JSONObject m) throws Exception {
		c.put("mails", ProfileApi.list(c, "mails").put(m.put("slotno", String.valueOf(StorageApi.seq(s))).put("dateStr", now())));
	}

	static JSONObject mail(Req r) throws Exception {
		JSONObject m = GameServer.find(GameServer.chara(r).getJSONArray("mails"), "slotno", r.arg(0));
		if (m == null) throw new ApiError(4001);
		return m;
	}

	static JSONObject byHash(JSONObject c, String info, String hash) throws Exception {
		JSONArray mails = c.getJSONArray("mails");
		for (int i = 0; i < mails.length(); i++) {
			JSONObject m = mails.getJSONObject(i);
			if (m.has(info) && m.getJSONObject(info).getString("uniqueNoHash").equals(hash)) return m;
		}
		return null;
	}

	static void remove(JSONObject c, JSONObject m) throws Exception {
		JSONArray mails = c.getJSONArray("mails");
		for (int i = 0; i < mails.length(); i++) {
			if (mails.getJSONObject(i) == m) {
				mails.remove(i);
				return;
			}
		}
	}

	static void dropIfEmpty(JSONObject c, JSONObject m) throws Exception {
		if (!m.has("word") && !m.has("item") && m.optInt("gold") <= 0) remove(c, m);
	}

	/** market sales and prizes are collected in the list, not in the letter */
	static boolean especial(JSONObject m) throws Exception {
		return m.has("bazaarInfo") || m.has("spTicketInfo");
	}

	static JSONObject sender(GameServer s, JSONObject m) throws Exception {
		return m.has("senderWebPcNo") ? ProfileApi.find(s, m.getString("senderWebPcNo")) : null;
	}

	static String senderName(GameServer s, JSONObject m) throws Exception {
		JSONObject from = sender(s, m);
		return from != null ? from.getString("characterName") : m.optString("senderName");
	}

	static String binsen(GameServer s, JSONObject m) throws Exception {
		JSONArray list = s.m_World.getJSONArray("stationery");
		JSONObject t = GameServer.find(list, "itemNo", m.optInt("templateItemNo", 1));
		return s.file((t == null ? list.getJSONObject(0) : t).getString("binsenImgUrl"));
	}

	/** the mailbox list (type -1: all types) with the totals of sales gold and prize tickets */
	static JSONObject list(GameServer s, JSONObject c, int type) throws Exception {
		JSONArray list = new JSONArray(), mails = c.getJSONArray("mails");
		long saleTotal = 0;
		int ticketTotal = 0;
		for (int i = 0; i < mails.length(); i++) {
			JSONObject m = mails.getJSONObject(i), it = m.optJSONObject("item");
			if (type >= 0 && m.getInt("mailboxtype") != type) continue;
			JSONObject o = new JSONObject().put("mailboxtype", m.getInt("mailboxtype")).put("slotno", m.getString("slotno"))
					.put("title", m.has("title") ? m.getString("title") : senderName(s, m) + "さんからの手紙").put("dateStr", m.getString("dateStr"))
					.put("itemIconUrl", it == null ? JSONObject.NULL : s.file("item.png"))
					.put("itemName", it == null ? JSONObject.NULL : StorageApi.itemJson(s, it).get("itemName"))
					.put("itemStackCount", it == null ? 0 : it.getInt("itemStackCount")).put("gold", m.optInt("gold") > 0 ? m.get("gold") : JSONObject.NULL);
			if (m.has("bazaarInfo")) {
				JSONObject b = new JSONObject(m.getJSONObject("bazaarInfo").toString());
				b.put("saleItemName", StorageApi.kind(s, b.getString("saleItemHash")).getString("itemName")).put("saleItemIconUrl", s.file("item.png"));
				o.put("bazaarInfo", b);
				saleTotal += m.optInt("gold");
			}
			if (m.has("spTicketInfo")) {
				JSONObject t = new JSONObject(m.getJSONObject("spTicketInfo").toString());
				t.put("sendItemName", StorageApi.itemJson(s, it).get("itemName")).put("sendItemIconUrl", s.file("item.png"))
						.put("sendItemStackCount", it.getInt("itemStackCount"));
				o.put("spTicketInfo", t);
				ticketTotal += it.getInt("itemStackCount");
			}
			list.put(o);
		}
		return new JSONObject().put("mailBoxListValueList", list).put("saleTotal", saleTotal).put("spTicketTotal", ticketTotal);
	}

	static JSONObject toList(GameServer s, JSONObject me, JSONArray ids) throws Exception {
		JSONArray list = new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			JSONObject c = ProfileApi.find(s, ids.getString(i));
			if (c == null || c == me) continue;
			list.put(new JSONObject().put("webPcNo", c.getString("webPcNo")).put("characterName", c.getString("characterName"))
					.put("smileUniqueNo", c.getString("smileUniqueNo")).put("iconUrl", s.file("chara.png")).put("job", c.getString("job"))
					.put("jobId", c.getInt("jobId")).put("lv", c.getInt("lv")).put("isSendValue", ProfileApi.list(c, "mails").length() >= MAIL_MAX ? 1 : 0));
		}
		return new JSONObject().put("toListValueList", list);
	}

	static void received(GameServer s, JSONObject c, JSONObject m, JSONObject it, int gold) throws Exception {
		JSONObject from = sender(s, m);
		c.getJSONArray("attachRecvHist").put(new JSONObject().put("senderWebPcNo", from == null ? 0 : Long.parseLong(from.getString("webPcNo")))
				.put("senderSmileUniqueNo", from == null ? "" : from.getString("smileUniqueNo")).put("senderName", senderName(s, m))
				.put("senderIconUrl", s.file("chara.png")).put("sendDateStr", m.getString("dateStr")).put("receivedDateStr", now())
				.put("itemName", it == null ? "" : StorageApi.itemJson(s, it).get("itemName")).put("itemIconUrl", s.file("item.png"))
				.put("stackCount", it == null ? 0 : it.getInt("itemStackCount")).put("gold", gold));
	}

	/** setmailbox: a letter to each recipient, the goods (items, gold) to the first one, each part a mail of its own */
	static JSONObject send(GameServer s, Req r) throws Exception {
		JSONObject me = GameServer.chara(r);
		JSONArray to = new JSONArray(), errors = new JSONArray();
		for (String id : r.param("towebpcno").split(",")) {
			if (id.isEmpty()) continue;
			JSONObject c = ProfileApi.find(s, id);
			if (c == null) errors.put(new JSONObject().put("isSendValue", 2));
			else to.put(c);
		}
		String word = r.param("letterword");
		JSONObject tpl = word.isEmpty() ? null : GameServer.find(s.m_World.getJSONArray("stationery"), "itemNo", r.param("lettertemplateitemno"));
		int gold = r.param("gold").isEmpty() ? 0 : Integer.parseInt(r.param("gold"));
		if (to.length() == 0) return new JSONObject().put("nowGold", me.getInt("gold")).put("errorList", errors);
		if (gold < 0 || gold + (tpl == null ? 0 : tpl.getInt("price") * to.length()) > me.getInt("gold")) throw new ApiError(4011);

		// 品物を抜き出す(失敗したら元に戻す)
		JSONArray parts = new JSONArray();
		String before = me.getJSONArray("storages").toString();
		try {
			String[] nos = r.param("itemuniquenos").split(","), counts = r.param("stackcounts").split(",");
			for (int i = 0; i < nos.length; i++) {
				if (!nos[i].isEmpty()) parts.put(new JSONObject().put("item", StorageApi.take(s, me, nos[i], Integer.parseInt(counts[i]))));
			}
			if (gold > 0) parts.put(new JSONObject().put("gold", gold));
			if (parts.length() > 0 && to.length() > 0 && ProfileApi.list(to.getJSONObject(0), "mails").length() + parts.length() > MAIL_MAX) throw new ApiError(4013);
		} catch (ApiError e) {
			me.put("storages", new JSONArray(before));
			throw e;
		}

		for (int i = 0; i < to.length(); i++) {
			JSONObject c = to.getJSONObject(i);
			if (ProfileApi.list(c, "mails").length() >= MAIL_MAX) {
				errors.put(new JSONObject().put("isSendValue", 1));
				continue;
			}
			JSONObject letter = new JSONObject().put("mailboxtype", 0).put("senderWebPcNo", me.getString("webPcNo")).put("letterType", 1);
			if (tpl != null) {
				letter.put("word", word).put("templateItemNo", tpl.getInt("itemNo"));
				me.put("gold", me.getInt("gold") - tpl.getInt("price"));
				JSONObject h = new JSONObject().put("seqNo", StorageApi.seq(s)).put("title", c.getString("characterName"))
						.put("smileUniqueNo", c.getString("smileUniqueNo")).put("word", word).put("templateItemNo", tpl.getInt("itemNo")).put("dateStr", now());
				me.getJSONArray("sendMailHist").put(h);
			}
			for (int p = 0; i == 0 && p < parts.length(); p++) {
				JSONObject part = parts.getJSONObject(p), it = part.optJSONObject("item");
				JSONObject m = p == 0 ? letter : new JSONObject().put("mailboxtype", 0).put("senderWebPcNo", me.getString("webPcNo")).put("letterType", 1);
				if (it != null) m.put("item", it);
				else {
					m.put("gold", part.getInt("gold"));
					me.put("gold", me.getInt("gold") - part.getInt("gold"));
				}
				deliver(s, c, m);
				me.getJSONArray("attachSendHist").put(new JSONObject().put("receiverWebPcNo", Long.parseLong(c.getString("webPcNo")))
						.put("receiverSmileUniqueNo", c.getString("smileUniqueNo")).put("receiverName", c.getString("characterName"))
						.put("receiverIconUrl", s.file("chara.png")).put("sendDateStr", now())
						.put("itemName", it == null ? "" : StorageApi.itemJson(s, it).get("itemName")).put("itemIconUrl", s.file("item.png"))
						.put("stackCount", it == null ? 0 : it.getInt("itemStackCount")).put("gold", it == null ? part.getInt("gold") : 0));
			}
			if (letter.has("word") && (i > 0 || parts.length() == 0)) deliver(s, c, letter);

			// 最近送った相手
			JSONArray latest = new JSONArray().put(c.getString("webPcNo")), old = me.getJSONArray("latestTo");
			for (int j = 0; j < old.length() && latest.length() < LATEST_MAX; j++) {
				if (!old.getString(j).equals(c.getString("webPcNo"))) latest.put(old.getString(j));
			}
			me.put("latestTo", latest);
		}
		return new JSONObject().put("nowGold", me.getInt("gold")).put("errorList", errors);
	}
}
