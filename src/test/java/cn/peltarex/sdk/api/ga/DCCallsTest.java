/*
 * Tests the ga API calls under Robolectric, reading results back from StatsTest.kept() as JSON
 * rows with "event" and "params". They check that builder fields reach the login and create-role
 * params, that DCRole.enable adds role fields only to events recorded before disable, and that the
 * JS interface parses map params, with bad JSON giving empty params. They also check that every
 * public DCEventJsInterface method carries @JavascriptInterface and that a role written by writeTo
 * reads back through Role.readFrom.
 */
package cn.peltarex.sdk.api.ga;

import static org.junit.Assert.*;

import cn.peltarex.codec.CodecInput;
import cn.peltarex.codec.CodecOutput;
import cn.peltarex.sdk.api.ga.data.Role;
import cn.peltarex.sdk.core.DCAgent;
import cn.peltarex.sdk.core.stats.StatsTest;

import android.webkit.JavascriptInterface;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DCCallsTest {
    /**
     * Shared role. createRole's first argument overrides its game server: built with "s9", created
     * with "s2", the create-role event carries _DES_Gamesvr "s2".
     */
    private final DCRole role = DCRole.newBuilder().setRoleId("r1").setRoleName("Ann").setCareer("mage").setRace("elf")
            .setGameServer("s9").setLevel(7).build();

    @Before
    public void start() {
        // Runs before each test. The tests read results only from StatsTest.kept(), never from any
        // server.
        DCAgent.init(RuntimeEnvironment.getApplication(), "a", "c", "http://127.0.0.1:1/stats", 60000);
    }

    /** The params of the latest kept event of that name. */
    private static JSONObject last(String event) throws Exception {
        // Scans from the end so the newest matching row wins; if none matches, the AssertionError
        // lists every row.
        List<String> rows = StatsTest.kept();
        for (int i = rows.size() - 1; i >= 0; i--) {
            JSONObject e = new JSONObject(rows.get(i));
            if (e.getString("event").equals(event))
                return e.getJSONObject("params");
        }
        throw new AssertionError(event + " not kept: " + rows);
    }

    @Test
    public void buildersCarryEveryField() throws Exception {
        DCAccount.login(DCAccount.newBuilder().setAccountId("p1").setType("qq").setGender("f").setAge(30).build());
        DCRole.createRole("s2", role);
        JSONObject login = last("DESelf_Login");
        // Fields are joined into one string so that one assertion shows all four; age 30 reads
        // back as "30".
        assertEquals("p1 qq f 30", login.get("_DES_AccountId") + " " + login.get("type") + " " + login.get("gender") + " " + login.get("age"));
        JSONObject created = last("DESelf_CreateRole");
        assertEquals("r1 Ann mage elf s2 7", created.get("_DES_RoleId") + " " + created.get("roleName") + " " + created.get("career")
                + " " + created.get("race") + " " + created.get("_DES_Gamesvr") + " " + created.get("_DES_RoleLevel"));
    }

    @Test
    public void roleAttributesOnLaterEventsUntilDisabled() throws Exception {
        DCEvent.onEvent("before");
        DCRole.enable(role);
        DCItem.use("sword", "weapon", 1, "3", "x");
        DCRole.disable();
        DCEvent.onEvent("after");
        // Events recorded before enable and after disable carry no role fields.
        assertFalse(last("before").has("_DES_RoleId"));
        JSONObject during = last("DESelf_ItemUse");
        // The item-use event takes the enabled role's id, server "s9" and level 7.
        assertEquals("r1 s9 7", during.get("_DES_RoleId") + " " + during.get("_DES_Gamesvr") + " " + during.get("_DES_RoleLevel"));
        assertFalse(last("after").has("_DES_RoleId"));
    }

    @Test
    public void jsParamsAndRoleCodec() throws Exception {
        DCEventJsInterface js = new DCEventJsInterface(RuntimeEnvironment.getApplication());
        js.onEventWithMap("js", "{\"k\":\"v\",\"n\":2}");
        js.onEventWithMap("bad", "not json");
        assertEquals("v 2", last("js").get("k") + " " + last("js").get("n"));
        assertEquals(0, last("bad").length());
        // Uses reflection to check that no public method lacks the annotation a page needs to
        // reach it.
        for (Method m : DCEventJsInterface.class.getDeclaredMethods())
            if (Modifier.isPublic(m.getModifiers()))
                assertNotNull(m + " not reachable from a page", m.getAnnotation(JavascriptInterface.class));

        // Round-trips the role through the codec and compares all six fields.
        CodecOutput out = new CodecOutput();
        role.writeTo(out);
        Role copy = new Role();
        copy.readFrom(new CodecInput(out.toByteArray()));
        assertEquals("r1 Ann mage elf s9 7", copy.getRoleId() + " " + copy.getRoleName() + " " + copy.getCareer() + " "
                + copy.getRace() + " " + copy.getGameSvr() + " " + copy.getLevel());
    }
}
