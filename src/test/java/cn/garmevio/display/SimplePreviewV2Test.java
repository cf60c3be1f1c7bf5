/*
 * Robolectric test of SimplePreviewV2, which lays a 200x100 bitmap out in a 400x400 view. It
 * checks that a still tap fires the click listener once, and that a drag moves the image by the
 * finger's travel without clicking. It then checks that after release the image eases back to its
 * starting position over later frames.
 */
package cn.garmevio.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class SimplePreviewV2Test {

	@Test
	public void tapClicksAndADraggedImageEasesBackToTheCentre() {
		SimplePreviewV2 view = new SimplePreviewV2(RuntimeEnvironment.getApplication());
		AtomicInteger clicks = new AtomicInteger();
		view.setOnClickListener(v -> clicks.incrementAndGet());
		view.setImage(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
		view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 400, 400);
		assertEquals(100f, view.image.x, 0.01f);
		assertEquals(1.95f, view.image.scaleX, 0.01f);

		// Down and up at the same point, 50 ms apart, count as a tap.
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 200, 0));
		view.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 200, 200, 0));
		assertEquals(1, clicks.get());

		view.onTouchEvent(MotionEvent.obtain(100, 100, MotionEvent.ACTION_DOWN, 200, 200, 0));
		// Moving the finger by (100, 60) moves image.x by the same 100.
		view.onTouchEvent(MotionEvent.obtain(100, 120, MotionEvent.ACTION_MOVE, 300, 260, 0));
		assertEquals(200f, view.image.x, 0.01f);
		// Releasing after a drag must not count as a click, so the count stays at 1.
		view.onTouchEvent(MotionEvent.obtain(100, 140, MotionEvent.ACTION_UP, 300, 260, 0));
		assertEquals(1, clicks.get());

		Canvas canvas = new Canvas();
		// The return follows frame time. 100 ms after release the image is part way back, and by
		// 500 ms it is back at x 100, y 150.
		ShadowSystemClock.advanceBy(Duration.ofMillis(100));
		view.draw(canvas);
		assertTrue("x " + view.image.x, view.image.x > 100 && view.image.x < 200);
		ShadowSystemClock.advanceBy(Duration.ofMillis(400));
		view.draw(canvas);
		assertEquals(100f, view.image.x, 0.01f);
		assertEquals(150f, view.image.y, 0.01f);
	}
}
