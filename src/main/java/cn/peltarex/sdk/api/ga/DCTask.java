/*
 * Sends one "DESelf_Task" event per task outcome, carrying the task id, mode, name, time,
 * completion and first-time flags, and extra data.
 */
package cn.peltarex.sdk.api.ga;

import cn.peltarex.sdk.core.stats.EventParams;
import cn.peltarex.sdk.core.stats.EventTracker;

import com.edog.ELibrary;

public class DCTask {

	/**
	 * 任务执行一次模式
	 */
	public static final int TaskMode_OnlyOnce = 0;

	/**
	 * 任务循环模式
	 */
	public static final int TaskMode_Loop = 1;

	static {
		ELibrary.getLibrary().i1("MTA4");
	}

	/**
	 * 任务统计接口。整体流程中任务系统的完成情况统计
	 */
	public static void complete(String taskId, int taskMode, String taskName, long time, boolean isComplete, boolean isFirst, String useData) {
		// TaskMode_OnlyOnce and TaskMode_Loop give 0 and 1 for taskMode, but any int passes
		// through unchecked.
		EventTracker.trackEvent("DESelf_Task", new EventParams().put("taskId", taskId).put("taskMode", taskMode)
				.put("taskName", taskName).put("time", time).put("isComplete", isComplete).put("isFirst", isFirst)
				.put("useData", useData));
	}
}
