/*
 * Sends one "DESelf_Level" event per call, carrying the level id and type, the duration, the
 * finish and first-time flags, and the caller's extra data string.
 */
package cn.peltarex.sdk.api.ga;

import cn.peltarex.sdk.core.stats.EventParams;
import cn.peltarex.sdk.core.stats.EventTracker;

import com.edog.ELibrary;

/**
 * 关卡统计接口
 */
public class DCLevels {

    static {
        ELibrary.getLibrary().i1("MTAz");
    }

    /**
     * 统计关卡情况
     */
     public static void complete(String levelId, String levelType, long duration, boolean isFinish, boolean isFirst, String useData) {
         // duration is passed through in whatever unit the caller uses; nothing here converts or
         // checks it.
         EventTracker.trackEvent("DESelf_Level", new EventParams().put("levelId", levelId).put("levelType", levelType)
                 .put("duration", duration).put("isFinish", isFinish).put("isFirst", isFirst).put("useData", useData));
     }

}
