/*
 * Stand-in for AndPermission 1.x's Permission (not served by Maven Central): groups of
 * runtime permissions. The project names only the CAMERA group, asked for before it opens a camera.
 */
package com.yanzhenjie.permission;

import android.Manifest;

public final class Permission {
	public static final String[] CAMERA = { Manifest.permission.CAMERA };

	private Permission() {
	}
}
