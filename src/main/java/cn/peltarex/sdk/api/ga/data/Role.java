/*
 * Plain role record, holding ids, names, career, race, server and level, that serializes itself
 * through the CodecStruct writeTo and readFrom pair. Each field has a fixed numeric tag from 0 to
 * 5, used by both methods, and readFrom passes each field's current value along with its tag.
 */
package cn.peltarex.sdk.api.ga.data;

import cn.peltarex.codec.CodecInput;
import cn.peltarex.codec.CodecOutput;
import cn.peltarex.codec.CodecStruct;

import com.edog.ELibrary;

public class Role extends CodecStruct implements Cloneable {
	protected String roleId = "";//角色ID
	protected String roleName = ""; //角色名
	protected String career = "";//角色职业
	protected String race = "";
	protected String gameSvr = "";
	/**
	 * -1 marks a level that was never set; the strings start empty rather than null.
	 */
	protected int level = -1;

	static {
		ELibrary.getLibrary().i1("MTA2");
	}

	public Role() {
		super();
	}
	@Override
	public void writeTo(CodecOutput output) {
		// These tags and the ones in readFrom must stay paired. Renumbering one side makes the
		// other side read a value into the wrong field.
		output.write(roleId, 0);
		output.write(roleName, 1);
		output.write(career, 2);
		output.write(race, 3);
		output.write(gameSvr, 4);
		output.write(level, 5);
	}

	@Override
	public void readFrom(CodecInput input) {
		roleId = input.read(roleId, 0);
		roleName = input.read(roleName, 1);
		career = input.read(career, 2);
		race = input.read(race, 3);
		gameSvr = input.read(gameSvr, 4);
		level = input.read(level, 5);
	}

	public String getRoleId() {
		return roleId;
	}
	public String getRoleName() {
		return roleName;
	}
	public String getCareer() {
		return career;
	}
	public String getRace() {
		return race;
	}
	public String getGameSvr() {
		return gameSvr;
	}
	public int getLevel() {
		return level;
	}
	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}
	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setCareer(String career) {
		this.career = career;
	}

	public void setRace(String race) {
		this.race = race;
	}
	public void setGameSvr(String gameSvr) {
		this.gameSvr = gameSvr;
	}
	public void setLevel(int level) {
		this.level = level;
	}

}
