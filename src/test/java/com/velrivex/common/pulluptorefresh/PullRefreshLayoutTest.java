/*
 * Checks that PullRefreshLayout calls its refresh listener only when a drag goes well past its
 * final offset, that it reports and clears the refreshing state, and that it ignores drags once
 * pull-down refresh is turned off. The drag helper replays a whole touch gesture on the laid-out
 * layout, and the listener's counter shows how many gestures counted as a refresh.
 */
package com.velrivex.common.pulluptorefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullRefreshLayoutTest {

	/**
	 * Sends DOWN, two MOVEs and UP, all stamped with the same time. The halfway move gives the
	 * layout a step to track before the end: with dy 300 the finger goes to y 250, then to y 400.
	 */
	private static void drag(PullRefreshLayout layout, float dy) {
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 100 + dy / 2, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 100 + dy, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100 + dy, 0));
	}

	@Test
	public void pullingPastTheSpinnerRefreshesAndShortPullsDoNot() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullRefreshLayout layout = new PullRefreshLayout(activity);
		layout.addView(new ListView(activity));
		activity.setContentView(layout);
		// The layout needs a size, and its ListView child laid out, before touches can move it.
		layout.measure(1000, 2000);
		layout.layout(0, 0, 1000, 2000);
		final int[] refreshed = new int[1];
		layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			public void onRefresh() {
				refreshed[0]++;
			}
		});
		// A drag of exactly the final offset is the short case and must not refresh. Three times
		// that distance refreshes once.
		drag(layout, layout.getFinalOffset());
		assertEquals(0, refreshed[0]);
		drag(layout, layout.getFinalOffset() * 3);
		assertEquals(1, refreshed[0]);
		assertTrue(layout.isRefreshing());
		// Refreshing stays on until it is cleared here, so the last drag starts from a layout that
		// is not refreshing.
		layout.setRefreshing(false);
		assertFalse(layout.isRefreshing());
		// With pull-down refresh off, the same long drag leaves the count at 1.
		layout.setNotPullDownRefresh(true);
		drag(layout, layout.getFinalOffset() * 3);
		assertEquals(1, refreshed[0]);
	}
}
