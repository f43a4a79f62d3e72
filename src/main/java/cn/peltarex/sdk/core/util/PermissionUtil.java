package cn.peltarex.sdk.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.edog.ELibrary;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;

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
        return Build.VERSION.SDK_INT;
    }

    /**
     * Reads a system property through the hidden android.os.SystemProperties; null when it is
     * unset or cannot be read.
     */
    public static String getSystemProperty(String key)
    {
        try
        {
            return trimValue((String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key));
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * A build signed with test keys, or an su binary in the system folders, counts as rooted.
     */
    public static boolean hasRoot(Context context)
    {
        return (Build.TAGS != null && Build.TAGS.contains("test-keys")) || new File("/system/bin/su").exists()
                || new File("/system/xbin/su").exists();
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
            // Any value other than PERMISSION_GRANTED, such as PERMISSION_DENIED (-1), counts as
            // missing.
            if (pm.checkPermission(permissions[i], context.getPackageName()) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * The MD5 digest of the bytes.
     */
    public static byte[] convertBytes(byte[] bytes)
    {
        try
        {
            return MessageDigest.getInstance("MD5").digest(bytes);
        }
        catch (NoSuchAlgorithmException e)
        {
            return null;
        }
    }

    /**
     * Reads a property from the system's build.prop file; null when absent.
     */
    public static String readProperty(String key)
    {
        try (FileInputStream in = new FileInputStream("/system/build.prop"))
        {
            Properties properties = new Properties();
            properties.load(in);
            return trimValue(properties.getProperty(key));
        }
        catch (IOException e)
        {
            return null;
        }
    }

    public static boolean isDebuggable(Context context)
    {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * The value without surrounding blanks; null for null or a blank value.
     */
    public static String trimValue(String value)
    {
        if (value == null)
            return null;
        value = value.trim();
        return value.isEmpty() ? null : value;
    }
}
