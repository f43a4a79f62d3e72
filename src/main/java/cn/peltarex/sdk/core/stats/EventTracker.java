package cn.peltarex.sdk.core.stats;

import com.edog.ELibrary;

/**
 * Static entry points for named events, with or without an EventParams payload.
 */
public class EventTracker
{
    /**
     * Runs once on class initialization, before the first trackEvent call.
     */
    static
    {
        ELibrary.getLibrary().i1("Nzk=");
    }

    public static void trackEvent(String eventName)
    {
    }

    public static void trackEvent(String eventName, EventParams param)
    {
    }
}
