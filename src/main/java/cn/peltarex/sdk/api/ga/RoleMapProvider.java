package cn.peltarex.sdk.api.ga;

import cn.peltarex.sdk.core.data.MapProvider;

import com.edog.ELibrary;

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
		return null;
	}

}
