/*
 * Provides a static test for null or empty strings.
 */
package com.gardenix.common.mqtt_v2.utils;

/**
 *
 *数据的一些简单的处理类
 */
public class StrUtils {
	/**
	 * 判断一个字符串是否为空或者为空字符串
	 */
	public static  boolean isEnpty(String str) {
		return str == null || str == ""|| str.equals("");
	}
}
