/*
 * Stand-in for the WeChat open SDK's WXWebpageObject (share service not served by Maven Central).
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
