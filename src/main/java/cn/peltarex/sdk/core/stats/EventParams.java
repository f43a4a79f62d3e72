/*
 * Holds an event's named parameters. put chains, and the map constructor copies the given map,
 * with null giving an empty one.
 */
package cn.peltarex.sdk.core.stats;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameters of one event, by name.
 */
public class EventParams
{
    private final HashMap<String, Object> values = new HashMap<>();

    public EventParams()
    {
    }

    public EventParams(Map map)
    {
        if (map != null)
            values.putAll(map);
    }

    public EventParams put(String key, Object value)
    {
        values.put(key, value);
        return this;
    }

    public Map<String, Object> getMap()
    {
        // Returns the live map, so later put calls show through it.
        return values;
    }
}
