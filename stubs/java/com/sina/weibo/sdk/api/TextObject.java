/*
 * Stand-in for the Weibo SDK's TextObject (share service not served by Maven Central).
 */
package com.sina.weibo.sdk.api;

public class TextObject {
	public String text;
}
