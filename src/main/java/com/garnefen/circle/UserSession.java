package com.garnefen.circle;

import android.content.Context;

/**
 * 嵌入版圈子的会话：登录信息本身在 Configure；这里记下宿主上次交来的用户，换用户时清除本地会话。
 */
public class UserSession {
	private static final String PREFS = "community_session";
	private static String lastUserId;

	public static String getLastUserId() {
		if (lastUserId == null && AppContext.mainContext != null) {
			lastUserId = AppContext.mainContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("last_user_id", null);
		}
		return lastUserId;
	}

	public static void setLastUserId(String userId) {
		lastUserId = userId;
		if (AppContext.mainContext != null) {
			AppContext.mainContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("last_user_id", userId).apply();
		}
	}

	public static void clearSession(Context context) {
		Configure.clearLoginInfo();
		Configure.saveConfig(context);
	}
}
