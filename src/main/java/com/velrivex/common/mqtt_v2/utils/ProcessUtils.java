/*
 * Checks whether a name matches a running process or an activity at the top or base of a task,
 * using ActivityManager.
 */
package com.velrivex.common.mqtt_v2.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ProcessUtils {

	/**
	 * 判断进程(或界面)是否在运行
	 * @param context 上下文
	 * @param name 进程名，或Activity的完整类名
	 * @return 有同名进程，或任务栈里有该Activity时返回true
	 */
	public static boolean isProcessRunning(Context context, String name) {
		// Null input gives false rather than throwing.
		if (context == null || name == null) {
			return false;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return false;
		}
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				if (name.equals(info.processName)) {
					return true;
				}
			}
		}
		// Looks at up to 100 tasks and compares full class names only, so a short name never
		// matches.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
		if (tasks != null) {
			for (ActivityManager.RunningTaskInfo task : tasks) {
				if ((task.topActivity != null && name.equals(task.topActivity.getClassName()))
						|| (task.baseActivity != null && name.equals(task.baseActivity.getClassName()))) {
					return true;
				}
			}
		}
		return false;
	}
}
