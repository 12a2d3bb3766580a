// Stand-in game server (see GameServer): the public lottery. The event is world "publicLottery" {eventStatus
// (0 outside the sales period, 1 on sale, 2 sales ended, 3 results out), roundNo, name, endSalePastTime,
// lotteryPastTime, rewardList, winningList}; a character's tickets are its "publicLotteryTickets" [{kumiNum, kumiName, num}].
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.GameServer.ApiError;

class PublicLotteryApi {
	static final int EVENT_STATUS_IDOL = 0;
	static final int EVENT_STATUS_EXCHANGE = 3;

	static void register(GameServer s) {
		s.on("/lottery/", r -> {
			JSONObject c = GameServer.chara(r), e = event(s);
			return head(e).put("eventStatus", e.getInt("eventStatus")).put("isHaveLottery", c.optJSONArray("publicLotteryTickets") != null
					&& c.getJSONArray("publicLotteryTickets").length() > 0).put("rewardList", e.getJSONArray("rewardList"));
		});
		s.on("/lottery/my/", r -> {
			JSONObject c = GameServer.chara(r), e = event(s), o = head(e);
			JSONArray tickets = c.optJSONArray("publicLotteryTickets"), list = new JSONArray();
			for (int i = 0; tickets != null && i < tickets.length(); i++) {
				list.put(new JSONObject(tickets.getJSONObject(i).toString()).put("img", s.file("item.png")));
			}
			// 券も当選番号もなければキーごと無し
			if (list.length() > 0) o.put("lotteryList", list);
			if (e.getInt("eventStatus") == EVENT_STATUS_EXCHANGE) o.put("winningList", e.getJSONArray("winningList"));
			return o;
		});
	}

	/** the event, or 73001 outside the sales period */
	static JSONObject event(GameServer s) throws Exception {
		JSONObject e = s.m_World.getJSONObject("publicLottery");
		if (e.getInt("eventStatus") == EVENT_STATUS_IDOL) throw new ApiError(73001);
		return e;
	}

	static JSONObject head(JSONObject e) throws Exception {
		return new JSONObject().put("roundNo", e.getInt("roundNo")).put("name", e.getString("name"))
				.put("endSalePastTime", e.getString("endSalePastTime")).put("lotteryPastTime", e.getString("lotteryPastTime"));
	}
}
