/*
 * MapProvider that returns a fresh empty HashMap on each call. DCRole.disable installs it so that
 * no role fields are supplied.
 */
package cn.peltarex.sdk.api.ga;

import cn.peltarex.sdk.core.data.MapProvider;

import com.edog.ELibrary;

import java.util.HashMap;
import java.util.Map;

class EmptyMapProvider implements MapProvider {

	static {
		ELibrary.getLibrary().i1("MTEx");
	}

	EmptyMapProvider() {

	}
	@Override
	public Map getMap() {
		return new HashMap();
	}
}
