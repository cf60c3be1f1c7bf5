/*
 * Robolectric test of the update prompt against the Backend test server. It registers a 9.9.0
 * release with two notes through the CommonRoutes route and starts the app with Pages.start. After
 * running the main looper, it waits for a shown dialog and checks that the dialog holds a note and
 * the skip button. The finally block clears the release, so later tests start with no pending
 * update.
 */
package com.garnefen.circle;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.garnefen.stub.Backend;
import com.velrivex.common.login.Pages;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** 检查更新：启动2秒后问服务器，有新版本就弹出更新框，显示版本号和更新内容 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

	private static View updateDialog() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			View v = d.getWindow().getDecorView();
			// A dialog qualifies only while it is showing and only if it contains the version
			// label, "V" followed by the release number.
			if (d.isShowing() && Pages.text(v, "V9.9.0") != null) return v;
		}
		return null;
	}

	@Test
	public void startShowsTheServersNewRelease() throws Exception {
		Backend.start();
		Backend.call("CommonRoutes", "release", "9.9.0", Backend.url("/files/circle-9.9.0.apk"), 1,
				Arrays.asList("修复了一些问题", "新增圈子群聊"));
		try {
			XAlien app = Pages.start();
			// Idling the main looper for 3 seconds lets the delayed check run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			Pages.until(() -> updateDialog() != null);
			View dialog = updateDialog();
			assertNotNull(Pages.text(dialog, "修复了一些问题"));
			assertNotNull(Pages.text(dialog, "跳过"));
		} finally {
			Backend.call("CommonRoutes", "release", null, null, 0, null);
		}
	}
}
