/*
 * Reads one string from the app's default SharedPreferences, returning defValue when the key is
 * missing.
 */
package com.velrivex.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * 应用默认的 SharedPreferences 读取
 */
public class SharedPreferencesUtils {

	public static String getPrefString(Context context, String key, String defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
	}
}
