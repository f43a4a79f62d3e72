/*
 * Builds each analytics event as JSON and posts it to DbQueue as an INSERT, so recording never
 * touches the database on the caller's thread. The provider's map is copied first and the caller's
 * parameters second, so a caller key replaces a provider key of the same name.
 */
package cn.peltarex.sdk.core.stats;

import cn.peltarex.sdk.core.data.MapProvider;

import com.edog.ELibrary;

import org.json.JSONObject;

import java.util.HashMap;

public class EventTracker
{
    static
    {
        ELibrary.getLibrary().i1("Nzk=");
    }

    private static MapProvider mapProvider;

    /**
     * The provider's attributes are added to every event recorded from then on.
     */
    public static void setMapProvider(MapProvider provider)
    {
        mapProvider = provider;
    }

    public static void trackEvent(String eventName)
    {
        trackEvent(eventName, null);
    }

    /**
     * Keeps the event in the SDK's database until it is uploaded.
     */
    public static void trackEvent(String eventName, EventParams param)
    {
        HashMap params = new HashMap();
        if (mapProvider != null && mapProvider.getMap() != null)
            params.putAll(mapProvider.getMap());
        if (param != null)
            params.putAll(param.getMap());
        HashMap event = new HashMap();
        event.put("event", eventName);
        // The timestamp is taken when the event is recorded, not when it is uploaded.
        event.put("time", System.currentTimeMillis());
        event.put("params", new JSONObject(params));
        DbQueue.enqueue("INSERT INTO events (data) VALUES (?)", new Object[] {new JSONObject(event).toString()});
    }
}
