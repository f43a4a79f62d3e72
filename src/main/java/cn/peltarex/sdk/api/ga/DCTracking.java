package cn.peltarex.sdk.api.ga;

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
    public static void setEffectPoint(String effectId, Map params) {}

}
