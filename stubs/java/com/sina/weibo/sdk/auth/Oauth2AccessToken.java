/*
 * Stand-in for the Weibo SDK's Oauth2AccessToken (sign-in service not served by Maven Central):
 * the account (uid) and token a sign-in hands over, valid until its expiry time.
 */
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
	private final String uid;
	private final String token;
	private final long expiresTime;

	public Oauth2AccessToken(String uid, String token, long expiresInSeconds) {
		this.uid = uid;
		this.token = token;
		this.expiresTime = System.currentTimeMillis() + expiresInSeconds * 1000L;
	}

	public String getUid() {
		return uid;
	}

	public String getToken() {
		return token;
	}

	public boolean isSessionValid() {
		return token != null && token.length() > 0 && System.currentTimeMillis() < expiresTime;
	}

	@Override
	public String toString() {
		return "uid: " + uid + ", access_token: " + token + ", expires_in: " + expiresTime;
	}
}
