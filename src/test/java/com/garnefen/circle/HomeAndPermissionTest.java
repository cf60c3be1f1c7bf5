/*
 * Checks two behaviours of the XAlien activity: the home-key broadcast writes the configuration to
 * config.xml so it can be read back, and requestPermission passes the permission's outcome to an
 * OnPermissionResult callback.
 */
package com.garnefen.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.velrivex.common.login.Pages;
import com.velrivex.common.permission.OnPermissionResult;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeAndPermissionTest {

	/** Home 键：保存配置（登录在重启后还在） */
	@Test
	public void homeKeySavesTheConfig() throws Exception {
		XAlien app = Pages.start();
		Configure.setNickname("回家");
		// ACTION_CLOSE_SYSTEM_DIALOGS with reason homekey is the broadcast Android sends on the
		// home key; idling lets the receiver run before the file is checked.
		app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		Pages.idle();
		File cfg = new File(app.getDir("config", 0), "config.xml");
		assertTrue(cfg.exists());
		// The nickname in memory is overwritten first, so the assertion proves the value came back
		// from the file.
		Configure.setNickname("");
		Configure.readConfig(app);
		assertEquals("回家", Configure.getNickname());
	}

	/** 权限：已授权直接允许，拒绝走 onDanied，授权走 onAllow */
	@Test
	public void permissionAnswersReachTheCaller() throws Exception {
		XAlien app = Pages.start();
		// A one-element array lets the anonymous callback record which branch ran.
		final String[] got = new String[1];
		OnPermissionResult r = new OnPermissionResult() {
			public void onAllow() {
				got[0] = "allow";
			}

			public void onDanied() {
				got[0] = "denied";
			}
		};
		// While CAMERA is not granted, the answer arrives through onRequestPermissionsResult,
		// called here by hand with the same request code both times.
		shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
		app.requestPermission(new String[]{Manifest.permission.CAMERA}, r);
		app.onRequestPermissionsResult(6, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
		assertEquals("denied", got[0]);
		app.requestPermission(new String[]{Manifest.permission.CAMERA}, r);
		app.onRequestPermissionsResult(6, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
		assertEquals("allow", got[0]);
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		// Once granted, the slot is cleared, and requestPermission alone must set it to allow,
		// with no result delivered.
		got[0] = null;
		app.requestPermission(new String[]{Manifest.permission.CAMERA}, r);
		assertEquals("allow", got[0]);
	}
}
