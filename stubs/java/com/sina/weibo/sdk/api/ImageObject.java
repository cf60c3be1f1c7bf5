/*
 * Stand-in for the Weibo SDK's ImageObject (share service not served by Maven Central).
 */
package com.sina.weibo.sdk.api;

public class ImageObject {
	public String imagePath;
}
