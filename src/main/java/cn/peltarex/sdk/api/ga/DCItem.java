package cn.peltarex.sdk.api.ga;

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
    public static void get(String tid, String itemType, int itemCount, long time, String type, String from, String value) {}

    /**
     * 道具使用接口
     */
    public static void use(String itemId, String itemType, int itemCount, String level, String value) {}

}
