/*
 * Stand-in for the Weibo SDK's WeiboMultiMessage (share service not served by Maven Central).
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
	public ImageObject imageObject;
	public WebpageObject mediaObject;
}
