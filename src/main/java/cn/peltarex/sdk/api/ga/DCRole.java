package cn.peltarex.sdk.api.ga;

import cn.peltarex.sdk.api.ga.data.Role;

import com.edog.ELibrary;

/**
 * 角色统计接口
 */
public class DCRole extends Role{

	static {
		ELibrary.getLibrary().i1("MTA3");
	}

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
	public static void createRole(String gameSvr, DCRole role) {}

	public static DCRoleBuilder newBuilder() { return null; }

	/**
	 * 角色升级接口
	 */
	public static void levelUp(String roleId, int oldLevel, int newLevel, long timestamp) {}

	/**
	 * 禁用角色统计接口
	 */
	public static void disable() {}

	/**
	 * 启用角色统计接口
	 */
	public static void enable(DCRole role) {}


	public static class DCRoleBuilder {

		public String roleId = ""; //角色ID
		public String roleName = ""; //角色名
		public String career = "";//角色职业

		public String race = "";
		public String gameSvr = "";

		public int level = -1;

		static {
			ELibrary.getLibrary().i1("MTA1");
		}

		private DCRoleBuilder(){

		}

		public DCRoleBuilder setRoleId(String roleId) { return null; }

		public DCRoleBuilder setRoleName(String roleName) { return null; }

		public DCRoleBuilder setCareer(String career) { return null; }

		public DCRoleBuilder setRace(String race) { return null; }

		public DCRoleBuilder setGameServer(String gameSvr) { return null; }

		public DCRoleBuilder setLevel(int level) { return null; }

		public DCRole build() { return null; }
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
