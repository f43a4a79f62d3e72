package cn.peltarex.sdk.core.util;

import com.edog.ELibrary;

// StringUtil - utility functions for string handling
public class StringUtil
{
    /**
     * Runs once on class initialization, before combine can be called.
     */
    static
    {
        ELibrary.getLibrary().i1("OTE=");
    }

    public static String combine(String first, String second)
    {
        return null;
    }
}
