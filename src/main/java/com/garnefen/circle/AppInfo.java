/*
 * Holds the new-version flag and creates storage directories: root/cache always, plus
 * root/user/<uid> while logged in; mkdirs leaves existing folders untouched.
 */
package com.garnefen.circle;

import com.velrivex.utils.Utils;

import java.io.File;

/**
 * 应用状态：是否有新版本（检查更新时设置，设置页显示红点），
 * checkAPPStatus 在启动和登录后准备应用的存储目录（当前用户的目录随登录的用户变化）。
 */
public class AppInfo {
	public static boolean hasAppUpdate = false;

	public static void checkAPPStatus() {
		String root = Utils.getSdcardPath() + "/XAlien/appdata";
		new File(root + "/cache").mkdirs();
		if (Configure.isLogin()) {
			new File(root + "/user/" + Configure.getLoginUid()).mkdirs();
		}
	}
}
