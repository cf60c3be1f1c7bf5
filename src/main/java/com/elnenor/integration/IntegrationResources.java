/*
 * Re-exports the app's R animation, id and layout values under nested classes, so the integration
 * code refers to these constants rather than to R directly.
 */
package com.elnenor.integration;

import com.garnefen.circle.R;

/**
 * 积分页用到的资源，取应用 R 的同名值。
 */
public final class IntegrationResources
{
	public static final class Anim
	{
		public static final int anim_in_left = R.anim.anim_in_left;
		public static final int anim_out_right = R.anim.anim_out_right;
	}

	public static final class Id
	{
		public static final int container_integration = R.id.container_integration;
	}

	public static final class Layout
	{
		public static final int activity_other_integration = R.layout.activity_other_integration;
	}
}
