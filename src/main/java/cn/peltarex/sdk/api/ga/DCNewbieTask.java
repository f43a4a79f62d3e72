/*
 * Tracks the newbie flow with two EventTracker events: one for each step reached and one for
 * completion.
 */
package cn.peltarex.sdk.api.ga;

import cn.peltarex.sdk.core.stats.EventParams;
import cn.peltarex.sdk.core.stats.EventTracker;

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
    public static void setStep(String step) {
        EventTracker.trackEvent("DESelf_NewbieStep", new EventParams().put("step", step));
    }
    /**
     * 新手任务完成接口
     */
    public static void complete() {
        // complete sends only the event name, with no EventParams.
        EventTracker.trackEvent("DESelf_NewbieComplete");
    }

}
