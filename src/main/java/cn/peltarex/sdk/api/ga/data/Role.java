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
	protected int level = -1;

	static {
		ELibrary.getLibrary().i1("MTA2");
	}

	public Role() {
		super();
	}
	@Override
	public void writeTo(CodecOutput output) {

	}

	@Override
	public void readFrom(CodecInput input) {

	}

	public String getRoleId() {
		return null;
	}
	public String getRoleName() {
		return null;
	}
	public String getCareer() {
		return null;
	}
	public String getRace() {
		return null;
	}
	public String getGameSvr() {
		return null;
	}
	public int getLevel() {
		return 0;
	}
	public void setRoleId(String roleId) {

	}
	public void setRoleName(String roleName) {

	}

	public void setCareer(String career) {

	}

	public void setRace(String race) {

	}
	public void setGameSvr(String gameSvr) {

	}
	public void setLevel(int level) {

	}

}
