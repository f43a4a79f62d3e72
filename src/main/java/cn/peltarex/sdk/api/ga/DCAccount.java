package cn.peltarex.sdk.api.ga;

import com.edog.ELibrary;

/**
 * 帐号信息封装
 */
public class DCAccount {

	private String accountId;
	private String type;
	private String gender;
	private int age = -1;

	static {
		ELibrary.getLibrary().i1("OTg=");
	}

	public DCAccount() {
		super();
	}

	private DCAccount(String accountId, String type, String gender, int age){
		this.accountId = accountId;
		this.type = type;
		this.gender = gender;
		this.age = age;
	}

	/**
	 * 玩家登录接口
	 */
	public static void login(DCAccount dcAccount) {}

	/**
	 * 玩家登录接口
	 */
	public static void login(String accountId, String type, String gender, int age) {}

	public static DCAccountBuilder newBuilder() { return null; }

	public static class DCAccountBuilder {

		public String accountId = "";
		public String type = "";
		public String gender = "";
		public int age = -1;

		static {
			ELibrary.getLibrary().i1("OTc=");
		}

		private DCAccountBuilder(){

		}
		/**
		 * 账户ID
		 */
		public DCAccountBuilder setAccountId(String accountId) { return null; }
		/**
		 * 用户账号类型
		 */
		public DCAccountBuilder setType(String type) { return null; }
		/**
		 * 性别
		 */
		public DCAccountBuilder setGender(String gender) { return null; }
		/**
		 * 年龄信息
		 */
		public DCAccountBuilder setAge(int age) { return null; }

		public DCAccount build() { return null; }
	}

	/**
	 * 账号ID自定义属性，DC用_DES_AccountId表明
	 */
	public static final String DESelf_Event_Key_AccountId = "_DES_AccountId";
	/**
	 * 进入游戏登录时间，DC用_DES_LoginTime表明
	 */
	public static final String DESelf_Event_Key_LoginTime = "_DES_LoginTime";
}
