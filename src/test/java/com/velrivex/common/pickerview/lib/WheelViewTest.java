/*
 * Checks that dragging a non-cyclic month wheel down by one row selects the previous item: the
 * wheel holds 1–12 with a 月 suffix, starts at index 11 and should end on index 10.
 */
package com.velrivex.common.pickerview.lib;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.velrivex.common.pickerview.adapter.NumericWheelAdapter;
import com.velrivex.common.pickerview.listener.OnItemSelectedListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

	@Test
	public void draggingDownOneRowSelectsThePreviousMonth() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		WheelView wheel = new WheelView(activity);
		activity.setContentView(wheel);
		wheel.setAdapter(new NumericWheelAdapter(1, 12, "月"));
		wheel.setCyclic(false);
		wheel.setCurrentItem(11);
		final int[] selected = {-1};
		wheel.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(int index) {
				selected[0] = index;
			}
		});
		// Measure specs of 0 are UNSPECIFIED, so the wheel picks its own height; the test then
		// takes a fifth of it as one row.
		wheel.measure(0, 0);
		float row = wheel.getMeasuredHeight() / 5f;
		long t = SystemClock.uptimeMillis();
		// Down, move and up share one timestamp, so the drag covers exactly one row at once; y 300
		// is simply a point inside the wheel.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 300 + row, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 300 + row, 0));
		// Index 10 holds the eleventh value, so the label is "11月"; dragging down moves toward
		// lower values.
		assertEquals(10, selected[0]);
		assertEquals("11月", wheel.getAdapter().getItem(wheel.getCurrentItem()));
	}
}
