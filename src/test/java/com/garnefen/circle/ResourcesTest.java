/*
 * Loads resources and a dialog under Robolectric to show that the app's packaged values resolve.
 * The first test covers integer ids read as strings, plain strings, placeholder and selector
 * drawables, a colour list, an animation drawable and two XML animations. The second test covers
 * the texts and buttons of the dialog that DlgFactory.CreateDlg1 builds.
 */
package com.garnefen.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.garmevio.dlg.DlgFactory;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void valuesPlaceholdersAndAnimsLoad() {
		Resources r = RuntimeEnvironment.getApplication().getResources();
		// 统计编号由 TongJi.add_using_count_id 以 getString 读出；访客权限条目与所管动作同号
		assertEquals("1280001", r.getString(R.integer.启动app));
		assertEquals(r.getString(R.integer.圈子首页_创建圈子), r.getString(R.string.创建圈子));
		assertEquals("立即参与", r.getString(R.string.activity_immediately_join));
		// The square launcher placeholder must report an intrinsic width of 24.
		assertEquals(24, r.getDrawable(R.drawable.ic_launcher_square).getIntrinsicWidth());
		// Setting the pressed state must switch the zan selector to a different drawable from its
		// normal one.
		StateListDrawable zan = (StateListDrawable) r.getDrawable(R.drawable.opus_new_zan_selector);
		Drawable normal = zan.getCurrent();
		zan.setState(new int[] {android.R.attr.state_pressed});
		assertNotSame(normal, zan.getCurrent());
		// textview_selector2 sits under drawable but is a colour list, so it is read with
		// getColorStateList, and pressed must differ from the default colour.
		ColorStateList text = r.getColorStateList(R.drawable.textview_selector2);
		assertNotEquals(text.getDefaultColor(), text.getColorForState(new int[] {android.R.attr.state_pressed}, 0));
		// The chat sound animation must have three frames.
		assertEquals(3, ((AnimationDrawable) r.getDrawable(R.drawable.chat_sound_anim_l)).getNumberOfFrames());
		assertTrue(AnimationUtils.loadAnimation(RuntimeEnvironment.getApplication(), R.anim.rotating) instanceof RotateAnimation);
		assertTrue(AnimationUtils.loadAnimation(RuntimeEnvironment.getApplication(), R.anim.animated_slide_bottom_in) instanceof TranslateAnimation);
	}

	@Test
	public void marketDialogShowsItsStrings() {
		// A bare Activity is enough as the dialog's context, and getLatestDialog returns the one
		// just built.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DlgFactory.CreateDlg1(activity);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("提示", shadowOf(dialog).getTitle().toString());
		assertEquals("当前版本已不可用，请到应用市场更新", shadowOf(dialog).getMessage().toString());
		assertEquals("去更新", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("退出", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
	}
}
