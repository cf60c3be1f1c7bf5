/*
 * Checks each requested permission first and reports success at once when none is missing.
 * Otherwise, inside XAlien or a CommunityActivity with a page navigator, it routes the request
 * through AppContext and maps the two-way result onto the listener. Any other context gets a
 * system request followed by an immediate failure callback.
 */
package com.velrivex.common.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.yanzhenjie.permission.PermissionListener;
import com.garnefen.circle.AppContext;
import com.garnefen.circle.CommunityActivity;
import com.garnefen.circle.XAlien;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 申请权限（监听器是 AndPermission 的形式）：已有全部权限时直接 onSucceed；
 * 经 AppContext.requestPermission（XAlien 里交给 XAlien.requestPermission，嵌入版圈子里由圈子视图）向系统申请，结果回到监听器；
 * 其他 Activity 收不到申请结果，申请后按未授权回调 onFailed（用户授权后再次操作即可）。
 */
public class PermissionHelper {
	public static final int REQUEST_CODE = 100;

	public static void request(Context context, final String[] permissions, final PermissionListener listener) {
		final List<String> denied = new ArrayList<String>();
		for (String p : permissions) {
			if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
				denied.add(p);
			}
		}
		if (denied.isEmpty()) {
			// Success reports the full requested list, while both failure paths report only the
			// permissions missing at the start.
			listener.onSucceed(REQUEST_CODE, Arrays.asList(permissions));
		} else if (context instanceof XAlien || (context instanceof CommunityActivity && AppContext.pageNavigator != null)) {
			OnPermissionResult result = new OnPermissionResult() {
				@Override
				public void onAllow() {
					listener.onSucceed(REQUEST_CODE, Arrays.asList(permissions));
				}

				@Override
				public void onDanied() {
					listener.onFailed(REQUEST_CODE, denied);
				}
			};
			AppContext.requestPermission(permissions, result); // 嵌入版圈子里结果经 CommunityActivity 交回圈子视图
		} else {
			// onFailed runs right after asking, before the user answers. A context that is not an
			// Activity only gets the failure.
			if (context instanceof Activity) {
				((Activity) context).requestPermissions(denied.toArray(new String[denied.size()]), REQUEST_CODE);
			}
			listener.onFailed(REQUEST_CODE, denied);
		}
	}
}
