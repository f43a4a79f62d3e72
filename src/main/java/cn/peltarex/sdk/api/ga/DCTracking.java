/*
 * Sends a "DESelf_Tracking" event built from the caller's map, with the effect id added to it.
 */
package cn.peltarex.sdk.api.ga;

import cn.peltarex.sdk.core.stats.EventParams;
import cn.peltarex.sdk.core.stats.EventTracker;

import com.edog.ELibrary;

import java.util.Map;

/**
 * 溯源统计接口
 */
public class DCTracking {

    static {
        ELibrary.getLibrary().i1("MTA5");
    }

    /**
     * 溯源统计接口
     */
    public static void setEffectPoint(String effectId, Map params) {
        EventTracker.trackEvent("DESelf_Tracking", new EventParams(params).put("effectId", effectId));
    }

}
