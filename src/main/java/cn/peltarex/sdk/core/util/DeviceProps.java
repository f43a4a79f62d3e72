/*
 * Reads screen, system-setting and OS version values. A value set with setProperty replaces the
 * measured screen size for every later getProperty call.
 */
package cn.peltarex.sdk.core.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.edog.ELibrary;

// DeviceProps - device properties reader
public class DeviceProps
{
    static
    {
        ELibrary.getLibrary().i1("ODc=");
    }

    private static String property;

    public static int getIntProperty(Context context, String name, String defaultValue)
    {
        // The default is parsed with Integer.parseInt before the lookup, so a non-numeric default
        // throws NumberFormatException even when the setting exists.
        return Settings.System.getInt(context.getContentResolver(), name, Integer.parseInt(defaultValue));
    }

    public static String getProperty(Context context)
    {
        return getProperty(context, null);
    }

    /**
     * The screen size as width*height in pixels, unless the app set its own value with setProperty.
     */
    public static String getProperty(Context context, String defaultValue)
    {
        if (isEnabled())
            return property;
        if (context == null)
            return defaultValue;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For example, a display of 1080 by 1920 pixels gives "1080*1920".
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    public static void setProperty(String value)
    {
        // Setting null returns to the measured size, since isEnabled only checks for a non-null
        // value.
        property = value;
    }

    public static boolean isEnabled()
    {
        return property != null;
    }

    public static String getVersion()
    {
        return Build.VERSION.RELEASE;
    }
}
