/*
 * Two static checks: a system-property probe for MIUI and an AppOps query for the overlay
 * permission.
 */
package com.velrivex.socketiochat;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

import java.lang.reflect.Method;

/**
 * MIUI 的悬浮窗权限：MIUI 另有一道"显示悬浮窗"开关，关着时收起后的悬浮按钮显示不出来。
 */
public class CheakMIUIUtil {

	/**
	 * 系统是否 MIUI（有 ro.miui.ui.version.name 属性）
	 */
	public static boolean isMIUI() {
		try {
			// SystemProperties is hidden from the SDK, so it is reached by reflection, and any
			// failure reports false.
			Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
			String name = (String) get.invoke(null, "ro.miui.ui.version.name", "");
			return name != null && name.length() > 0;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 本应用是否被允许显示悬浮窗（AppOps 的 SYSTEM_ALERT_WINDOW）
	 */
	public static boolean isAlertPermission(Context context) {
		AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), context.getPackageName());
		// Only MODE_ALLOWED counts; default, ignored and errored modes all report false.
		return mode == AppOpsManager.MODE_ALLOWED;
	}
}
