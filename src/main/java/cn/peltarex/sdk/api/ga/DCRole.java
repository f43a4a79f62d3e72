/*
 * Reports role events, creation and level-up, to EventTracker, and controls which role fields
 * EventTracker gets from its map provider. DCRole extends Role, so it shares Role's fields and
 * codec methods. The full constructor is private, so a role is filled either through DCRoleBuilder
 * or through Role's setters on a new DCRole(). enable installs a RoleMapProvider over the given
 * role, and disable swaps in an EmptyMapProvider.
 */
package cn.peltarex.sdk.api.ga;

import cn.peltarex.sdk.api.ga.data.Role;

import cn.peltarex.sdk.core.stats.EventParams;
import cn.peltarex.sdk.core.stats.EventTracker;

import com.edog.ELibrary;

/**
 * 角色统计接口
 */
public class DCRole extends Role{

	static {
		ELibrary.getLibrary().i1("MTA3");
	}

	/**
	 * Leaves Role's defaults in place: empty strings and level -1.
	 */
	public DCRole() {
		super();
	}

	private DCRole(String roleId, String gameSvr, String roleName, String career, String race, int level) {
		this.roleId = roleId;
		this.gameSvr = gameSvr;
		this.roleName = roleName;
		this.career = career;
		this.race = race;
		this.level = level;
	}

	/**
	 * 创建角色接口
	 */
	public static void createRole(String gameSvr, DCRole role) {
		// The server value comes from the gameSvr argument, not from role.gameSvr, so a value set
		// with setGameServer is not used by this event.
		EventTracker.trackEvent("DESelf_CreateRole", new EventParams().put(DESelf_Event_Key_RoleId, role.roleId)
				.put(DESelf_Event_Key_GameServer, gameSvr).put(DESelf_Event_Key_RoleLevel, role.level)
				.put("roleName", role.roleName).put("career", role.career).put("race", role.race));
	}

	public static DCRoleBuilder newBuilder() { return new DCRoleBuilder(); }

	/**
	 * 角色升级接口
	 */
	public static void levelUp(String roleId, int oldLevel, int newLevel, long timestamp) {
		// Unlike createRole, no server key is sent here. The old and new levels go under plain
		// keys instead of _DES_RoleLevel, and the caller supplies the timestamp.
		EventTracker.trackEvent("DESelf_RoleLevelUp", new EventParams().put(DESelf_Event_Key_RoleId, roleId)
				.put("oldLevel", oldLevel).put("newLevel", newLevel).put("timestamp", timestamp));
	}

	/**
	 * 禁用角色统计接口
	 */
	public static void disable() {
		// Replaces the provider rather than clearing it. EmptyMapProvider returns a new empty
		// HashMap on every call, so no role keys are supplied.
		EventTracker.setMapProvider(new EmptyMapProvider());
	}

	/**
	 * 启用角色统计接口
	 */
	public static void enable(DCRole role) {
		// RoleMapProvider keeps a reference to role and reads it on each getMap call, so later
		// changes made through Role's setters show up in later maps. A null role fails only when
		// getMap runs.
		EventTracker.setMapProvider(new RoleMapProvider(role));
	}


	public static class DCRoleBuilder {

		public String roleId = ""; //角色ID
		public String roleName = ""; //角色名
		public String career = "";//角色职业

		public String race = "";
		public String gameSvr = "";

		/**
		 * -1 is the same unset-level default that Role uses.
		 */
		public int level = -1;

		static {
			ELibrary.getLibrary().i1("MTA1");
		}

		private DCRoleBuilder(){

		}

		public DCRoleBuilder setRoleId(String roleId) { this.roleId = roleId; return this; }

		public DCRoleBuilder setRoleName(String roleName) { this.roleName = roleName; return this; }

		public DCRoleBuilder setCareer(String career) { this.career = career; return this; }

		public DCRoleBuilder setRace(String race) { this.race = race; return this; }

		public DCRoleBuilder setGameServer(String gameSvr) { this.gameSvr = gameSvr; return this; }

		public DCRoleBuilder setLevel(int level) { this.level = level; return this; }

		/**
		 * The arguments follow the private constructor's order, roleId, gameSvr, roleName, career,
		 * race, level, not the order of the fields above. Several Strings sit side by side, so a
		 * swap would still compile.
		 */
		public DCRole build() { return new DCRole(roleId, gameSvr, roleName, career, race, level); }
	}

	/**
	 * 角色ID自定义属性，DC用_DES_RoleId表明
	 */
	public static final String DESelf_Event_Key_RoleId = "_DES_RoleId";
	/**
	 * 进入游戏创建/登录的服务器，DC用_DES_Gamesvr表明。
	 */
	public static final String DESelf_Event_Key_GameServer = "_DES_Gamesvr";
	/**
	 * 进入游戏创建/登录的角色等级信息，DC用_DES_RoleLevel表明
	 */
	public static final String DESelf_Event_Key_RoleLevel = "_DES_RoleLevel";
}
