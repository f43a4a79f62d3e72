/*
 * Gathers one snapshot of device facts into a map for the DESelf_DeviceInfo event: ids, build and
 * screen details, root and debug flags, and carrier data. The values come from DeviceIds,
 * DeviceProps, PermissionUtil and OperatorInfo, and many may be null when unavailable. Subscriber,
 * SIM and operator fields are added only when the SIM is ready.
 */
package cn.peltarex.sdk.core.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.edog.ELibrary;

import java.math.BigInteger;
import java.util.HashMap;

// DeviceInfoMap - collects device information into a map
public class DeviceInfoMap
{
    static
    {
        ELibrary.getLibrary().i1("ODY=");
    }

    public static HashMap collect(Context context)
    {
        if (context == null)
            return null;
        HashMap map = new HashMap();
        String deviceId = DeviceIds.getDeviceId(context);
        String androidId = DeviceIds.getAndroidId(context);
        map.put("deviceId", deviceId);
        map.put("androidId", androidId);
        // uid is the MD5 of the combined ids, written as 32 hex digits. With deviceId A and
        // androidId B, the text "A,B" is hashed; with only one id, that id alone is hashed, and
        // with neither there is no uid.
        String key = StringUtil.combine(deviceId, androidId);
        if (key != null)
            map.put("uid", String.format("%032x", new BigInteger(1, PermissionUtil.convertBytes(key.getBytes()))));
        map.put("model", DeviceIds.getBuildModel());
        map.put("brand", DeviceIds.getBuildBrand());
        map.put("emulator", DeviceIds.isEmulator());
        map.put("osVersion", DeviceProps.getVersion());
        map.put("sdkVersion", PermissionUtil.getSdkVersion());
        map.put("resolution", DeviceProps.getProperty(context));
        map.put("cpuAbi", PermissionUtil.getSystemProperty("ro.product.cpu.abi"));
        map.put("root", PermissionUtil.hasRoot(context));
        map.put("debuggable", PermissionUtil.isDebuggable(context));
        map.put("networkOperator", DeviceIds.getNetworkOperator(context));
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null && isValid(manager.getSimState()))
        {
            map.put("operatorCode", OperatorInfo.getOperatorCode(context));
            map.put("operatorName", OperatorInfo.getOperatorName(context));
            map.put("subscriberId", DeviceIds.getSubscriberId(context));
            map.put("simSerial", DeviceIds.getSimSerial(context));
        }
        return map;
    }

    /**
     * SIM details are read only from a SIM in the ready state.
     */
    private static boolean isValid(int code)
    {
        return code == TelephonyManager.SIM_STATE_READY;
    }
}
