/*
 * Stand-in for the WeChat open SDK's WXImageObject (share service not served by Maven Central).
 */
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	public String imagePath;
}
