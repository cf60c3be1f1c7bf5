/*
 * Reports whether a string is null or has no characters.
 */
package com.velrivex.common.mqtt_v2.utils;

public class StrUtils {

    /**
     * 是否是空的字符串
     * @param str 字符串
     * @return true if is null or "", false otherwise
     */
	public static boolean isEnpty(String str){
		if (str == null || str == "" || str.equals("")) {
			return true;
		}else {
			return false;
		}
	}
	
}
