/*
 * Builder chain: with() wraps an activity, request() fixes the permissions,
 * setOnPermissionResult() attaches the callback, and ask() checks and requests. The callback must
 * be set before ask(), which may call onAllow at once. The same request object must then receive
 * the activity's onRequestPermissionsResult, which is matched against the code ask() stored.
 */
package com.velrivex.common.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;

/**
 * 运行时权限：PermissionUtil.with(activity).request(权限...).setOnPermissionResult(回调).ask(请求码)，
 * activity 的 onRequestPermissionsResult 里把结果交给返回的 PermissionRequestObject。
 */
public class PermissionUtil {

	public static PermissionObject with(Activity activity) {
		return new PermissionObject(activity);
	}

	public static class PermissionObject {
		private Activity mActivity;

		PermissionObject(Activity activity) {
			mActivity = activity;
		}

		public boolean has(String permission) {
			// Below API 23 permissions are granted at install time, so every check passes.
			return Build.VERSION.SDK_INT < 23
					|| mActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
		}

		public PermissionRequestObject request(String... permissions) {
			return new PermissionRequestObject(this, permissions);
		}
	}

	public static class PermissionRequestObject {
		private PermissionObject mOwner;
		private String[] mPermissions;
		private OnPermissionResult mResult;
		/**
		 * Stays -1 until ask() runs, so no result can match before that.
		 */
		private int mRequestCode = -1;

		PermissionRequestObject(PermissionObject owner, String[] permissions) {
			mOwner = owner;
			mPermissions = permissions;
		}

		public PermissionRequestObject setOnPermissionResult(OnPermissionResult result) {
			mResult = result;
			return this;
		}

		/**
		 * 已经全部有权限时直接回调 onAllow，否则向系统申请还没有的权限
		 */
		public PermissionRequestObject ask(int requestCode) {
			mRequestCode = requestCode;
			ArrayList<String> need = new ArrayList<String>();
			for (String p : mPermissions) {
				if (!mOwner.has(p)) {
					need.add(p);
				}
			}
			if (need.isEmpty()) {
				if (mResult != null) {
					mResult.onAllow();
				}
			} else {
				mOwner.mActivity.requestPermissions(need.toArray(new String[need.size()]), requestCode);
			}
			return this;
		}

		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			if (requestCode != mRequestCode || mResult == null) {
				return;
			}
			// An empty grantResults, as from a cancelled request, counts as denied, and any single
			// entry that is not granted also makes the result denied.
			boolean allowed = grantResults != null && grantResults.length > 0;
			if (grantResults != null) {
				for (int r : grantResults) {
					if (r != PackageManager.PERMISSION_GRANTED) {
						allowed = false;
					}
				}
			}
			if (allowed) {
				mResult.onAllow();
			} else {
				mResult.onDanied();
			}
		}
	}
}
