/*
 * Drives a SimpleHorizontalListView under Robolectric with made-up touch events and a clock the
 * test moves, and checks its scrollOffset. The first two tests use ten 100 px items in a 360 px
 * wide list, so the content is 1000 px and the furthest offset is 1000 - 360 = 640. Flings and
 * spring-backs only move on when after() advances the clock and draws a frame, so offsets checked
 * once they settle must follow an after() call.
 */
package cn.garmevio.tianutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class SimpleHorizontalListViewTest {

	SimpleHorizontalListView list;
	Canvas canvas = new Canvas();

	/**
	 * Builds the event with down time 0, event time t, the given x, y fixed at 50 inside the 100
	 * px tall row, and no meta state.
	 */
	void touch(int action, long t, float x) {
		list.onTouchEvent(MotionEvent.obtain(0, t, action, x, 50, 0));
	}

	/** Lets time pass and draws a frame, which is where the list reads its scroller. */
	int after(long ms) {
		// The returned offset lets a test assert values in the middle of an animation, as well as
		// at its end.
		ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
		list.draw(canvas);
		return list.scrollOffset;
	}

	@Test
	public void flingStopsAtTheEndAndOverscrollSpringsBack() {
		list = new SimpleHorizontalListView(RuntimeEnvironment.getApplication());
		list.itemWidth = 100;
		list.itemHeight = 100;
		list.overscrollDistance = 50;
		list.touchSlop = 8;
		ArrayList<SimpleHorizontalListView.HorizontalListItem> items = new ArrayList<>();
		for (int i = 0; i < 10; i++) {
			SimpleHorizontalListView.HorizontalListItem item = new SimpleHorizontalListView.HorizontalListItem();
			item.itemId = i;
			items.add(item);
		}
		list.setList(items);
		list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 360, 100);

		// a quick swipe to the left flings towards the end and stops exactly at 10 * 100 - 360
		long t = 1000;
		touch(MotionEvent.ACTION_DOWN, t, 300);
		touch(MotionEvent.ACTION_MOVE, t + 10, 290);
		touch(MotionEvent.ACTION_MOVE, t + 40, 90);
		// The expected 200 equals 290 - 90: the first move crosses the 8 px slop, and the offset
		// follows the finger from there, not from the down point at 300.
		assertEquals(200, list.scrollOffset);
		// The swipe lifts 10 ms after the last move; after 2000 ms of clock the fling has stopped
		// at the 640 limit, not beyond it.
		touch(MotionEvent.ACTION_UP, t + 50, 0);
		after(2000);
		assertEquals(640, list.scrollOffset);

		// dragging past the end stops at the overscroll distance, then eases back to the end
		t += 5000;
		// Starting from 640, the 90 px dragged past the slop would give 730, but the offset stops
		// at 640 + 50 = 690.
		touch(MotionEvent.ACTION_DOWN, t, 100);
		touch(MotionEvent.ACTION_MOVE, t + 10, 90);
		touch(MotionEvent.ACTION_MOVE, t + 40, 0);
		assertEquals(690, list.scrollOffset);
		// After the lift the offset returns from 690 to 640: strictly between them after 100 ms,
		// and at 640 after 500 ms in all.
		touch(MotionEvent.ACTION_UP, t + 1000, 0);
		int mid = after(100);
		assertTrue("offset " + mid, mid > 640 && mid < 690);
		assertEquals(640, after(400));
	}

	@Test
	public void aDragTakenByTheParentReleasesTheItemAndSpringsBack() {
		final int[] released = {-1};
		list = new SimpleHorizontalListView(RuntimeEnvironment.getApplication()) {
			@Override protected void onItemReleased(int id) { released[0] = id; }
		};
		list.itemWidth = 100;
		list.itemHeight = 100;
		list.overscrollDistance = 50;
		list.touchSlop = 8;
		ArrayList<SimpleHorizontalListView.HorizontalListItem> items = new ArrayList<>();
		for (int i = 0; i < 10; i++) items.add(new SimpleHorizontalListView.HorizontalListItem());
		list.setList(items);
		list.layout(0, 0, 360, 100);

		// press item 1, drag right past the start, then the parent takes the gesture
		long t = 1000;
		// At offset 0 with 100 px items, x = 100 falls in the second slot, index 1, the id the
		// release callback must get; released starts at -1, so a missing callback fails.
		touch(MotionEvent.ACTION_DOWN, t, 100);
		touch(MotionEvent.ACTION_MOVE, t + 10, 110);
		touch(MotionEvent.ACTION_MOVE, t + 40, 200);
		// Dragging right from 0: 110 crosses the slop, and the remaining 90 px is cut to the 50 px
		// overscroll, giving -50.
		assertEquals(-50, list.scrollOffset);
		touch(MotionEvent.ACTION_CANCEL, t + 50, 200);
		assertEquals(1, released[0]);
		assertEquals(0, after(400));
	}

	@Test
	public void inAVerticalScrollViewTheListIsItemHeightTall() {
		list = new SimpleHorizontalListView(RuntimeEnvironment.getApplication());
		list.itemHeight = 100;
		ScrollView scroll = new ScrollView(RuntimeEnvironment.getApplication());
		scroll.addView(list);
		// ScrollView measures its child with an unspecified height, so the 800 px does not bound
		// the list and it must report its item height, 100.
		scroll.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		assertEquals(100, list.getMeasuredHeight());
	}
}
