package cn.peltarex.sdk.core.stats;

import com.edog.ELibrary;

import java.util.Map;

/**
 * Static logging entry points with overloads for an int, a long or a map of values.
 */
public class Logger
{
    /**
     * Runs once on class initialization, before any log call.
     */
    static
    {
        ELibrary.getLibrary().i1("Nzg=");
    }

    public static void log(String message)
    {
    }

    public static void log(String message, int value)
    {
    }

    public static void log(String message, long value)
    {
    }

    /**
     * Takes boxed Integer and Long so that null can mean "no value given".
     */
    private static void logWithParams(String message, Integer intValue, Long longValue, Map params)
    {
    }

    public static void logWithMap(String message, Map params)
    {
    }
}
