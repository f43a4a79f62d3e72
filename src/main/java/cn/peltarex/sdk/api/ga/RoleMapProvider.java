/*
 * MapProvider that builds a new map on each call from the current values of one DCRole, under
 * DCRole's _DES_ role id, game server and role level keys.
 */
package cn.peltarex.sdk.api.ga;

import cn.peltarex.sdk.core.data.MapProvider;

import com.edog.ELibrary;

import java.util.HashMap;
import java.util.Map;

class RoleMapProvider implements MapProvider {

	private final DCRole role;

	static {
		ELibrary.getLibrary().i1("MTEy");
	}

	RoleMapProvider(DCRole role) {
		this.role = role;
	}

	@Override
	public Map getMap() {
		HashMap map = new HashMap();
		map.put(DCRole.DESelf_Event_Key_RoleId, role.getRoleId());
		map.put(DCRole.DESelf_Event_Key_GameServer, role.getGameSvr());
		// level is autoboxed to Integer, and a role whose level was never set gives -1.
		map.put(DCRole.DESelf_Event_Key_RoleLevel, role.getLevel());
		return map;
	}

}
