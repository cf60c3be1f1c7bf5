/*
 * Two-way outcome of a permission request, used by PermissionUtil and PermissionHelper.
 */
package com.velrivex.common.permission;

/**
 * 申请权限的结果：全部允许走 onAllow，有任何一个被拒绝走 onDanied
 */
public interface OnPermissionResult {

	void onAllow();

	void onDanied();
}
