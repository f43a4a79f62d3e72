package cn.peltarex.sdk.core.data;

import java.util.Map;

/**
 * Supplies extra attributes that are added to every event recorded after it is set.
 */
public interface MapProvider
{
    Map getMap();
}
