package cn.peltarex.sdk.core.util;

import android.content.Context;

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
        return null;
    }

    public static String getDeviceId(Context context)
    {
        return null;
    }

    private static String normalizeId(String id)
    {
        return null;
    }

    /**
     * Takes a device id and a list of account ids and returns a list; callers must handle null.
     */
    private static ArrayList filterIds(String deviceId, ArrayList accountIds)
    {
        return null;
    }

    public static String getSubscriberId()
    {
        return null;
    }

    public static String getSubscriberId(Context context)
    {
        return null;
    }

    public static String getSimSerial()
    {
        return null;
    }

    public static String getSimSerial(Context context)
    {
        return null;
    }

    public static String getNetworkOperator()
    {
        return null;
    }

    public static String getNetworkOperator(Context context)
    {
        return null;
    }

    public static String getAndroidId()
    {
        return null;
    }

    public static String getAndroidId(Context context)
    {
        return null;
    }

    public static String getBuildModel()
    {
        return null;
    }

    public static String getBuildBrand()
    {
        return null;
    }

    /**
     * Returns a plain boolean, so unlike the id getters it is never null.
     */
    public static boolean isEmulator()
    {
        return false;
    }
}
