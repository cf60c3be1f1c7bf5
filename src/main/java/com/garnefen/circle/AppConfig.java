/*
 * Process-wide static settings that the host fills in: keys, the link prefix, page keys, app type,
 * and theme and night colors. applyTheme reads themeColor on each call, so it must be set before
 * views are themed. The restore methods reassign groups of fields at once.
 */
package com.garnefen.circle;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
	/** 宿主的主题色（0 为没有，页面用圈子本身的配色）与主题色上的文字颜色 */
	public static int themeColor = 0;
	public static int themeTextColor = 0xffffffff;
	/** 宿主的夜间模式：页面换成夜间的背景色与文字颜色 */
	public static boolean nightMode = false;
	public static int nightBgColor = 0xff1e1e24;
	public static int nightTextColor = 0xffb4b4be;

	/** 按主题色着色：图标加滤色，文字换颜色，其他换背景；没有主题色时不变 */
	public static void applyTheme(View view) {
		if (themeColor == 0 || view == null) {
			return;
		}
		// ImageView is tested first; Button and EditText, being TextViews, get the text color, and
		// any other view has its background replaced.
		if (view instanceof ImageView) {
			((ImageView) view).setColorFilter(themeColor);
		} else if (view instanceof TextView) {
			((TextView) view).setTextColor(themeColor);
		} else {
			view.setBackgroundColor(themeColor);
		}
	}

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

	/**
	 * Although it shares its name with the three-argument overload, this one sets only pageKeyD
	 * and pageKeyE.
	 */
	public static void restoreConfig(String d, String e) {
		pageKeyD = d;
		pageKeyE = e;
	}
}
