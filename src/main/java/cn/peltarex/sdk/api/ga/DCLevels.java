package cn.peltarex.sdk.api.ga;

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
     public static void complete(String levelId, String levelType, long duration, boolean isFinish, boolean isFirst, String useData) {}

}
