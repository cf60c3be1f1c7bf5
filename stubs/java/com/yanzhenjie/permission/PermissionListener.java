/*
 * Stand-in for AndPermission 1.x's PermissionListener (not served by Maven Central): the answer
 * to a permission request.
 */
package com.yanzhenjie.permission;

import android.support.annotation.NonNull;

import java.util.List;

public interface PermissionListener {
	void onSucceed(int requestCode, @NonNull List<String> grantPermissions);

	void onFailed(int requestCode, @NonNull List<String> deniedPermissions);
}
