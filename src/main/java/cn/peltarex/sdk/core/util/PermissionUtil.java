package cn.peltarex.sdk.core.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.edog.ELibrary;

// PermissionUtil - permission checks and system helpers
public class PermissionUtil
{
    /**
     * Runs once on class initialization, before any helper here is called.
     */
    static
    {
        ELibrary.getLibrary().i1("ODk=");
    }

    public static int getSdkVersion()
    {
        return 0;
    }

    public static String getSystemProperty(String key)
    {
        return null;
    }

    public static boolean hasRoot(Context context)
    {
        return false;
    }

    /**
     * Returns true only if every listed permission is granted to this package. It stops at the
     * first one that is not.
     */
    public static boolean hasPermissions(Context context, String... permissions)
    {
        PackageManager pm = context.getPackageManager();
        // With no permissions passed the loop never runs and the result is true.
        for (int i = 0; i < permissions.length; i++)
        {
            // 0 is PackageManager.PERMISSION_GRANTED; any other value, such as PERMISSION_DENIED
            // (-1), counts as missing.
            if (pm.checkPermission(permissions[i], context.getPackageName()) != 0)
                return false;
        }
        return true;
    }

    public static byte[] convertBytes(byte[] bytes)
    {
        return null;
    }

    public static String readProperty(String key)
    {
        return null;
    }

    public static boolean isDebuggable(Context context)
    {
        return false;
    }

    public static String trimValue(String value)
    {
        return null;
    }
}
