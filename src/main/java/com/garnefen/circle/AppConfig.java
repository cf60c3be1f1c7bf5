package com.garnefen.circle;

/**
 * 嵌入版圈子的配置：宿主在打开 CommunityActivity 之前按需设置；界面被回收重建时由 SavedState 恢复。
 * appType 为宿主应用：1 圈子本身，2 美人相机，3 简拼，4、5 其他合作应用。
 */
public class AppConfig {
	/** 意图参数名：宿主上次登录的用户，与本地保存的相同时先清除本地会话 */
	public static final String lastUserKey = "last_user_id";
	/** 意图参数名：发布模式（只发布 pvgPaths 给的作品，没有时关闭） */
	public static final String pvgModeKey = "pvgMode";

	public static String appKey = "";
	public static String appSecret = "";
	/** 圈子链接的前缀，换成 sns 后交给 Link 解析 */
	public static String schemeUrl = "circle20160324";
	public static String pageKeyA = "";
	public static String pageKeyB = "";
	public static String pageKeyC = "";
	public static String pageKeyD = "";
	public static String pageKeyE = "";

	public static int appType = 1;

	public static void restoreConfig(String key, String secret, String scheme) {
		appKey = key;
		appSecret = secret;
		schemeUrl = scheme;
	}

	public static void restorePageKeys(String a, String b, String c) {
		pageKeyA = a;
		pageKeyB = b;
		pageKeyC = c;
	}

	public static void restoreConfig(String d, String e) {
		pageKeyD = d;
		pageKeyE = e;
	}
}
