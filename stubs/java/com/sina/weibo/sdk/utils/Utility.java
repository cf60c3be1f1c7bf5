/*
 * Stand-in for the Weibo SDK's Utility (share service not served by Maven Central).
 */
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {
	public static String generateGUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
