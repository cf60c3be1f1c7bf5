/*
 * Callback for the result of the login page: one method for success, one for cancel.
 */
package com.velrivex.common.login;

/**
 * 登录页的结果：登录成功 onLogin，用户取消 onCancel
 */
public interface OnLoginListener {

	void onLogin();

	void onCancel();
}
