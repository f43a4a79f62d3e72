/*
 * Custom-event calls that go straight to Logger without building EventParams: a bare id, an id
 * with a map, or an id with a count or a duration.
 */
package cn.peltarex.sdk.api.ga;

import cn.peltarex.sdk.core.stats.Logger;

import com.edog.ELibrary;

import java.util.Map;

/**
 * 事件统计接口
 */
public class DCEvent {

    static {
        ELibrary.getLibrary().i1("MTAw");
    }

    /**
     * 自定义事件
     */
    public static void onEvent(String eventId) {
        Logger.log(eventId);
    }

    /**
     * 自定义事件+属性组合
     */
    public static void onEvent(String eventId, Map paramsMap) {
        Logger.logWithMap(eventId, paramsMap);
    }

    /**
     * 自定义事件+行为计数
     */
    public static void onEventCount(String eventId, int count) {
        // The int argument selects Logger.log(String, int), while onEventDuration passes a long
        // and reaches a different overload. Changing a parameter type would silently switch which
        // overload is called.
        Logger.log(eventId, count);
    }

    /**
     * 自定义事件+行为时长
     */
    public static void onEventDuration(String eventId, long durationMilliseconds) {
        Logger.log(eventId, durationMilliseconds);
    }

}
