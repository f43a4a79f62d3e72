package cn.peltarex.sdk.api.ga;

import com.edog.ELibrary;

/**
 * 新手任务统计接口
 */
public class DCNewbieTask {

    static {
        ELibrary.getLibrary().i1("MTA0");
    }

    /**
     * 新手步骤统计接口
     */
    public static void setStep(String step) {}
    /**
     * 新手任务完成接口
     */
    public static void complete() {}

}
