package cn.peltarex.sdk.core.util;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.peltarex.sdk.core.DCAgent;

import com.edog.ELibrary;

import java.util.ArrayList;

// DeviceIds - collects device identification information
public class DeviceIds
{
    /**
     * Runs once on class initialization, before any id getter.
     */
    static
    {
        ELibrary.getLibrary().i1("ODg=");
    }

    /**
     * Each getter comes in two forms, with and without a Context. Every one may return null, so
     * callers must check the result.
     */
    public static String getDeviceId()
    {
        return getDeviceId(DCAgent.getContext());
    }

    /**
     * The phone's own id followed by the other valid ids its SIM slots report, comma separated.
     */
    public static String getDeviceId(Context context)
    {
        try
        {
            ArrayList ids = filterIds(normalizeId(telephony(context, true).getDeviceId()), new ArrayList(SimInfo.collectIds(context)));
            String all = null;
            for (int i = 0; ids != null && i < ids.size(); i++)
                all = StringUtil.combine(all, (String) ids.get(i));
            return all;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * The trimmed id; null when it is blank or one character repeated, such as an emulator's
     * "000000000000000".
     */
    private static String normalizeId(String id)
    {
        id = PermissionUtil.trimValue(id);
        return id == null || id.matches("(.)\\1*") ? null : id;
    }

    /**
     * Takes a device id and a list of account ids and returns a list; callers must handle null.
     * The device id comes first, then each other valid id once; null when none is left.
     */
    private static ArrayList filterIds(String deviceId, ArrayList accountIds)
    {
        ArrayList ids = new ArrayList();
        if (deviceId != null)
            ids.add(deviceId);
        for (Object accountId : accountIds)
        {
            String id = normalizeId((String) accountId);
            if (id != null && !ids.contains(id))
                ids.add(id);
        }
        return ids.isEmpty() ? null : ids;
    }

    /**
     * The telephony manager, or null when there is no context or the ids need READ_PHONE_STATE and
     * the app lacks it.
     */
    private static TelephonyManager telephony(Context context, boolean phoneState)
    {
        if (context == null || (phoneState && !PermissionUtil.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)))
            return null;
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getSubscriberId()
    {
        return getSubscriberId(DCAgent.getContext());
    }

    public static String getSubscriberId(Context context)
    {
        try
        {
            return normalizeId(telephony(context, true).getSubscriberId());
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static String getSimSerial()
    {
        return getSimSerial(DCAgent.getContext());
    }

    public static String getSimSerial(Context context)
    {
        try
        {
            return normalizeId(telephony(context, true).getSimSerialNumber());
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static String getNetworkOperator()
    {
        return getNetworkOperator(DCAgent.getContext());
    }

    public static String getNetworkOperator(Context context)
    {
        TelephonyManager manager = telephony(context, false);
        return manager == null ? null : PermissionUtil.trimValue(manager.getNetworkOperator());
    }

    public static String getAndroidId()
    {
        return getAndroidId(DCAgent.getContext());
    }

    public static String getAndroidId(Context context)
    {
        return context == null ? null : normalizeId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public static String getBuildModel()
    {
        return Build.MODEL;
    }

    public static String getBuildBrand()
    {
        return Build.BRAND;
    }

    /**
     * Returns a plain boolean, so unlike the id getters it is never null.
     * Stock emulator images have a generic fingerprint, an sdk model name or goldfish/ranchu hardware.
     */
    public static boolean isEmulator()
    {
        return Build.FINGERPRINT.startsWith("generic") || Build.MODEL.toLowerCase().contains("sdk")
                || Build.HARDWARE.matches("goldfish|ranchu");
    }
}
