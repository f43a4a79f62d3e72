/*
 * Robolectric tests of the device-information helpers: DeviceInfoMap.collect gathers ids, model,
 * SDK level, resolution and an emulator flag into one map. DeviceIds checks the telephony device
 * id and ANDROID_ID, and applies a permission check to the device id. SimInfo reads subscriber ids
 * across SIM slots, and small string helpers trim and join values. The ids helper writes both ids
 * into the shadowed system services that these classes read.
 */
package cn.peltarex.sdk.core.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.provider.Settings;
import android.telephony.MSimTelephonyManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void ids(String deviceId, String androidId) {
        // The device id goes to the shadow TelephonyManager and ANDROID_ID to secure settings, the
        // two sources DeviceIds reads.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(deviceId);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
    }

    @Test
    public void collectsDeviceInfo() {
        ids("356938035643809", "9f4bb58b498fb2dd");
        HashMap map = DeviceInfoMap.collect(app);
        assertEquals("356938035643809", map.get("deviceId"));
        assertEquals("9f4bb58b498fb2dd", map.get("androidId"));
        // uid must be 32 lowercase hex characters.
        assertTrue(((String) map.get("uid")).matches("[0-9a-f]{32}"));
        assertEquals(Build.MODEL, map.get("model"));
        // The expected 35 is the API level the test runs under.
        assertEquals(35, map.get("sdkVersion"));
        // The resolution is two integers joined by an asterisk.
        assertTrue(((String) map.get("resolution")).matches("\\d+\\*\\d+"));
        assertEquals(false, map.get("emulator"));
    }

    @Test
    public void idsMustBeValidAndPermitted() {
        // A padded all-zero device id and an ANDROID_ID of repeated ones are both rejected and
        // come back null.
        ids(" 000000000000000 ", "1111111111111111");
        assertNull(DeviceIds.getDeviceId(app));
        assertNull(DeviceIds.getAndroidId(app));
        // Surrounding spaces are trimmed from a valid device id.
        ids(" 356938035643809 ", "9f4bb58b498fb2dd");
        assertEquals("356938035643809", DeviceIds.getDeviceId(app));
        // With no requested permissions, the device id is withheld while ANDROID_ID is still
        // returned.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions = new String[0];
        assertNull(DeviceIds.getDeviceId(app));
        assertEquals("9f4bb58b498fb2dd", DeviceIds.getAndroidId(app));
    }

    @Test
    public void subscriberIdsKeepTheFilledSlotOfADualSim() {
        // This context serves a MSimTelephonyManager for "phone_msim" and a phone service whose
        // slot 0 has no subscriber, so only filled slots contribute ids.
        Context dualSim = new ContextWrapper(app) {
            @Override
            public Object getSystemService(String name) {
                if ("phone_msim".equals(name))
                    return new MSimTelephonyManager();
                return "phone".equals(name) ? new TelephonyManager(app) {
                    @Override
                    public String getSubscriberId(int slot) {
                        return slot == 0 ? null : "460029876543210";
                    }
                } : super.getSystemService(name);
            }
        };
        // The comparison uses a set, so the order and any duplicates in the returned list do not
        // matter.
        assertEquals(Set.of("460011234567890", "460029876543210"), new HashSet<>(SimInfo.collectSubscriberIds(dualSim)));
    }

    @Test
    public void emulatorTrimAndCombine() {
        assertFalse(DeviceIds.isEmulator());
        // A fingerprint starting with "generic" makes isEmulator return true.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:user/release-keys");
        assertTrue(DeviceIds.isEmulator());
        // A whitespace-only value trims to null, and combine skips empty or null parts instead of
        // adding a stray comma.
        assertNull(PermissionUtil.trimValue(" \n"));
        assertEquals("x", PermissionUtil.trimValue(" x "));
        assertEquals("a,b", StringUtil.combine("a", "b"));
        assertEquals("b", StringUtil.combine("", "b"));
        assertEquals("a", StringUtil.combine("a", null));
    }
}
