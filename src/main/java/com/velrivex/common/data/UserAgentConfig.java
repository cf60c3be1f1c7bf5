/*
 * Holds, in static fields shared across the process, values the host app adds to web UserAgents.
 * restoreConfig resets the five agent keys together and leaves appVersion untouched.
 */
package com.velrivex.common.data;

/**
 * 宿主应用给网页的 UserAgent 附加信息：appVersion 为宿主的版本号，agentKey* 为其他附加字段。
 */
public class UserAgentConfig {
	public static String appVersion = "";
	public static String agentKeyA = "";
	public static String agentKeyB = "";
	public static String agentKeyC = "";
	public static String agentKeyD = "";
	public static String agentKeyE = "";

	public static void restoreConfig(String a, String b, String c, String d, String e) {
		agentKeyA = a;
		agentKeyB = b;
		agentKeyC = c;
		agentKeyD = d;
		agentKeyE = e;
	}
}
