/*
 * Stand-in for the Weibo SDK's WbConnectErrorMessage (sign-in service not served by Maven Central).
 */
package com.sina.weibo.sdk.auth;

public class WbConnectErrorMessage {
	private final String errorMessage;

	public WbConnectErrorMessage(String errorCode, String errorMessage) {
		// Joins the code into the message; the SDK keeps the two apart.
		this.errorMessage = errorCode + ": " + errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
