package cn.peltarex.sdk.core.util;

import android.content.Context;

import com.edog.ELibrary;

import java.util.HashMap;

// DeviceInfoMap - collects device information into a map
public class DeviceInfoMap
{
    /**
     * Runs once on class initialization, before collect can be called.
     */
    static
    {
        ELibrary.getLibrary().i1("ODY=");
    }

    /**
     * Callers must handle a null return.
     */
    public static HashMap collect(Context context)
    {
        return null;
    }

    private static boolean isValid(int code)
    {
        return false;
    }
}
