/*
 * Thin wrappers that record an event through EventTracker, putting an int value under "count" and
 * a long value under "duration".
 */
package cn.peltarex.sdk.core.stats;

import com.edog.ELibrary;

import java.util.Map;

public class Logger
{
    static
    {
        ELibrary.getLibrary().i1("Nzg=");
    }

    public static void log(String message)
    {
        logWithParams(message, null, null, null);
    }

    public static void log(String message, int value)
    {
        logWithParams(message, value, null, null);
    }

    public static void log(String message, long value)
    {
        logWithParams(message, null, value, null);
    }

    private static void logWithParams(String message, Integer intValue, Long longValue, Map params)
    {
        // Overloads are chosen by argument type: log(message, 5) records count 5, while
        // log(message, 5L) records duration 5.
        EventParams eventParams = new EventParams(params);
        if (intValue != null)
            eventParams.put("count", intValue);
        if (longValue != null)
            eventParams.put("duration", longValue);
        EventTracker.trackEvent(message, eventParams);
    }

    public static void logWithMap(String message, Map params)
    {
        logWithParams(message, null, null, params);
    }
}
