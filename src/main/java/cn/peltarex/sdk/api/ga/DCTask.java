package cn.peltarex.sdk.api.ga;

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
	public static void complete(String taskId, int taskMode, String taskName, long time, boolean isComplete, boolean isFirst, String useData) {}
}
