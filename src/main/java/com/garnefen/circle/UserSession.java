/*
 * Remembers the last user id the host handed over, cached in a static field and persisted in
 * private shared preferences, and holds feature switches set by the host. clearSession wipes the
 * login from Configure and saves the change.
 */
package com.garnefen.circle;

import android.content.Context;

/**
 * 嵌入版圈子的会话：登录信息本身在 Configure；这里记下宿主上次交来的用户，换用户时清除本地会话。
 */
public class UserSession {
	private static final String PREFS = "community_session";
	private static String lastUserId;
	/** 宿主打开的功能：发布按钮、美人相机入口（"1" 为打开）、简拼拼图 */
	public static String publishSwitch = "1";
	public static String beautyCameraSwitch = "0";
	public static boolean janeEnabled = false;

	public static String getPublishSwitch() {
		return publishSwitch;
	}

	public static String getBeautyCameraSwitch() {
		return beautyCameraSwitch;
	}

	public static boolean isJaneEnabled() {
		return janeEnabled;
	}

	public static String getLastUserId() {
		// Reads preferences only while the cached value is null; without a main context it returns
		// null.
		if (lastUserId == null && AppContext.mainContext != null) {
			lastUserId = AppContext.mainContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("last_user_id", null);
		}
		return lastUserId;
	}

	public static void setLastUserId(String userId) {
		lastUserId = userId;
		// apply writes asynchronously. The in-memory value is updated at once, even when there is
		// no context to persist it.
		if (AppContext.mainContext != null) {
			AppContext.mainContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("last_user_id", userId).apply();
		}
	}

	public static void clearSession(Context context) {
		Configure.clearLoginInfo();
		Configure.saveConfig(context);
	}
}
