/*
 * Shows CustomAlertDialog in a plain activity and drives it the way a user would. find locates a
 * button by its text in the dialog window's views. The tests check that the positive button runs
 * its listener and dismisses the dialog, and that one back press, down then up, reaches the back
 * listener exactly once.
 */
package com.velrivex.ctrls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CustomAlertDialogTest {

	/**
	 * Depth-first search from v for the first TextView whose text equals text. It returns null
	 * when none matches, so a missing label makes the click throw a NullPointerException.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	@Test
	public void positiveButtonRunsItsActionAndCloses() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CustomAlertDialog dialog = new CustomAlertDialog(activity);
		dialog.setText("提示", "确定删除吗？");
		final int[] clicked = new int[1];
		dialog.setPositiveButton("删除", new View.OnClickListener() {
			public void onClick(View v) {
				clicked[0]++;
			}
		});
		dialog.show();
		// The latest dialog Robolectric saw shown is the one CustomAlertDialog built.
		Dialog shown = ShadowDialog.getLatestDialog();
		find(shown.getWindow().getDecorView(), "删除").performClick();
		assertEquals(1, clicked[0]);
		assertFalse(shown.isShowing());
	}

	@Test
	public void oneBackPressCallsOnBackOnce() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CustomAlertDialog dialog = new CustomAlertDialog(activity);
		dialog.setText("提示", "更新下载失败，是否重试？");
		final int[] backs = new int[1];
		dialog.setonBackKeyListener(new CustomAlertDialog.onBackKeyListener() {
			public void onBack() {
				backs[0]++;
			}
		});
		dialog.show();
		Dialog shown = ShadowDialog.getLatestDialog();
		// A full press is two key events. The count of 1 shows the listener is not called for both
		// the down and the up.
		shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, backs[0]);
	}
}
