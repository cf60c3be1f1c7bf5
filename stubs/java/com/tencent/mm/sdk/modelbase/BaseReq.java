/*
 * Stand-in for the WeChat open SDK's BaseReq (sign-in/share service not served by Maven Central).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
}
