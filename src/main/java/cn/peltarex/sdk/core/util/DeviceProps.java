package cn.peltarex.sdk.core.util;

import android.content.Context;

import com.edog.ELibrary;

// DeviceProps - device properties reader
public class DeviceProps
{
    /**
     * Runs once on class initialization, before any property accessor.
     */
    static
    {
        ELibrary.getLibrary().i1("ODc=");
    }

    /**
     * Takes the default as a String even though the result is an int.
     */
    public static int getIntProperty(Context context, String name, String defaultValue)
    {
        return 0;
    }

    /**
     * Two overloads: with and without a caller-supplied default value. Callers must handle a null
     * result from either.
     */
    public static String getProperty(Context context)
    {
        return null;
    }

    public static String getProperty(Context context, String defaultValue)
    {
        return null;
    }

    public static void setProperty(String value)
    {
    }

    public static boolean isEnabled()
    {
        return false;
    }

    public static String getVersion()
    {
        return null;
    }
}
