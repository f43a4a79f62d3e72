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

    /**
     * Joins two values with a comma; an empty or null side gives the other one alone.
     */
    public static String combine(String first, String second)
    {
        if (first == null || first.isEmpty())
            return second;
        return second == null || second.isEmpty() ? first : first + "," + second;
    }
}
