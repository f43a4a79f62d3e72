/*
 * Records a player login as a "DESelf_Login" event through EventTracker, with account id, type,
 * gender and age taken either from a DCAccount or from four plain arguments. Both login overloads
 * end in the same event. The account id and login time go under the _DES_ keys declared at the end
 * of the class, and the login time is System.currentTimeMillis() at the moment of the call.
 */
package cn.peltarex.sdk.api.ga;

import cn.peltarex.sdk.core.stats.EventParams;
import cn.peltarex.sdk.core.stats.EventTracker;

import com.edog.ELibrary;

/**
 * 帐号信息封装
 */
public class DCAccount {

	private String accountId;
	private String type;
	private String gender;
	/**
	 * -1 stays when the public constructor is used, so logging such an instance sends age -1
	 * together with null strings.
	 */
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
	public static void login(DCAccount dcAccount) {
		// dcAccount must not be null, because each field is read from it. The login time is taken
		// here, not when the account was built.
		EventTracker.trackEvent("DESelf_Login", new EventParams().put(DESelf_Event_Key_AccountId, dcAccount.accountId)
				.put(DESelf_Event_Key_LoginTime, System.currentTimeMillis()).put("type", dcAccount.type)
				.put("gender", dcAccount.gender).put("age", dcAccount.age));
	}

	/**
	 * 玩家登录接口
	 */
	public static void login(String accountId, String type, String gender, int age) {
		login(new DCAccount(accountId, type, gender, age));
	}

	public static DCAccountBuilder newBuilder() { return new DCAccountBuilder(); }

	public static class DCAccountBuilder {

		/**
		 * Builder strings start empty, so a field that is never set is sent as an empty string
		 * rather than null.
		 */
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
		public DCAccountBuilder setAccountId(String accountId) { this.accountId = accountId; return this; }
		/**
		 * 用户账号类型
		 */
		public DCAccountBuilder setType(String type) { this.type = type; return this; }
		/**
		 * 性别
		 */
		public DCAccountBuilder setGender(String gender) { this.gender = gender; return this; }
		/**
		 * 年龄信息
		 */
		public DCAccountBuilder setAge(int age) { this.age = age; return this; }

		/**
		 * Each call returns a new DCAccount, so one builder can be changed and built again.
		 */
		public DCAccount build() { return new DCAccount(accountId, type, gender, age); }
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
