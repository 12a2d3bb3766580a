// Stand-in game server (see GameServer): master data read at login into SysData (jobs, equipment parts,
// alchemy effects and target parts, continents, level range, market fees), kept as master in the world.
package standin;

import org.json.JSONObject;

class MasterApi {
	static void register(GameServer s) {
		s.on("/system/master/", r -> new JSONObject(s.m_World.getJSONObject("master").toString()));
	}
}
