/*
 * Returns the absolute path of the primary external storage root, as given by Environment.
 */
package com.velrivex.common.mqtt_v2.utils;

import android.os.Environment;

public class GlobalUtils {

	/**
	 * 获取SD卡根目录，聊天记录数据库和缓存文件都放在其下的 /XAlien/appdata 中
	 * @return SD卡根目录的绝对路径
	 */
	public static String getSdcardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
