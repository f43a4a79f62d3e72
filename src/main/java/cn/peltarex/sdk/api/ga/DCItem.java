/*
 * Item statistics: get and use each send one EventTracker event, "DESelf_ItemGet" or
 * "DESelf_ItemUse", with the item fields under fixed keys.
 */
package cn.peltarex.sdk.api.ga;

import cn.peltarex.sdk.core.stats.EventParams;
import cn.peltarex.sdk.core.stats.EventTracker;

import com.edog.ELibrary;

/**
 * 物品统计接口
 */
public class DCItem {

    static {
        ELibrary.getLibrary().i1("MTAy");
    }

    /**
     * 获得道具接口。游戏中道具产出统计
     */
    public static void get(String tid, String itemType, int itemCount, long time, String type, String from, String value) {
        // tid is sent under the key itemId, the same key that use() sends its itemId under. time
        // is whatever the caller passes; no clock is read here.
        EventTracker.trackEvent("DESelf_ItemGet", new EventParams().put("itemId", tid).put("itemType", itemType)
                .put("itemCount", itemCount).put("time", time).put("type", type).put("from", from).put("value", value));
    }

    /**
     * 道具使用接口
     */
    public static void use(String itemId, String itemType, int itemCount, String level, String value) {
        EventTracker.trackEvent("DESelf_ItemUse", new EventParams().put("itemId", itemId).put("itemType", itemType)
                .put("itemCount", itemCount).put("level", level).put("value", value));
    }

}
