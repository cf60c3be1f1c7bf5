/*
 * Checks the gif path end to end: bytes are written to a cache file, GifLoader decodes them, and
 * the tests inspect the frames, GifView's draw thread, clearing and measuring. The shared load
 * helper makes the asynchronous loader blocking by sleeping and idling the main looper until
 * onFinish has stored a result.
 */
package com.velrivex.common.gifview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.garnefen.circle.R;

@RunWith(RobolectricTestRunner.class)
public class GifLoaderTest {

	/** 2x1 两帧 gif：红蓝、蓝红，每帧 100ms */
	private static final int[] GIF = {'G', 'I', 'F', '8', '9', 'a', 2, 0, 1, 0, 0x80, 0, 0, 0xff, 0, 0, 0, 0, 0xff,
			0x21, 0xf9, 4, 0, 10, 0, 0, 0, 0x2c, 0, 0, 0, 0, 2, 0, 1, 0, 0, 2, 2, 0x44, 0x0a, 0,
			0x21, 0xf9, 4, 0, 10, 0, 0, 0, 0x2c, 0, 0, 0, 0, 2, 0, 1, 0, 0, 2, 2, 0x0c, 0x0a, 0, 0x3b};
	/** 200x100 一帧 gif，全红 */
	private static final int[] WIDE_GIF = {'G', 'I', 'F', '8', '9', 'a', 200, 0, 100, 0, 0x80, 0, 0, 0xff, 0, 0, 0, 0, 0xff,
			0x2c, 0, 0, 0, 0, 200, 0, 100, 0, 0, 2, 1, 0x2c, 0, 0x3b};

	private GifResource load() throws Exception {
		return load(GIF);
	}

	/**
	 * Each int goes through write(int), which keeps only the low eight bits, so each table entry
	 * becomes one byte of the file.
	 */
	private GifResource load(int[] gif) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "t.gif");
		FileOutputStream out = new FileOutputStream(f);
		for (int b : gif) out.write(b);
		out.close();
		final GifResource[] done = new GifResource[1];
		new GifLoader().loadGif(f.getPath(), GifDecoder.DATA_TYPE_BITMAP, new GifLoader.GifLoaderListener() {
			public void onFirstFrame(GifResource gifRes) {
			}

			public void onFinish(GifResource gifRes) {
				done[0] = gifRes;
			}
		});
		// Polls at most 100 times at 20 ms, about two seconds; if onFinish never runs, null is
		// returned and the caller fails when it reads the result.
		for (int i = 0; i < 100 && done[0] == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return done[0];
	}

	@Test
	public void decodesEveryFrameOfAFile() throws Exception {
		GifResource gif = load();
		assertEquals(2, gif.frames.size());
		assertEquals(2, gif.width);
		// Pixels are ARGB ints, 0xffff0000 opaque red and 0xff0000ff opaque blue, so the two
		// frames must come out in file order.
		assertEquals(0xffff0000, gif.frames.get(0).getImage().getPixel(0, 0));
		assertEquals(0xff0000ff, gif.frames.get(1).getImage().getPixel(0, 0));
		assertEquals(100, gif.frames.get(1).delay);
	}

	/** Stop then play while the old draw thread still sleeps out its frame: one thread draws on. */
	@Test
	public void stopAndPlayKeepOneDrawThread() throws Exception {
		GifView view = new GifView(RuntimeEnvironment.getApplication());
		view.setGifResource(load());
		view.play();
		view.stop();
		view.play();
		Thread.sleep(300);
		view.play();
		int drawing = 0;
		// Counts every stack frame of the draw runnable across all live threads; one running draw
		// thread gives exactly one.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement e : stack)
				if (e.getClassName().endsWith("GifView$DrawRunnable")) drawing++;
		view.clear();
		assertEquals(1, drawing);
	}

	/** A gif cleared before its first frame arrives stays cleared. */
	@Test
	public void clearedGifStaysClearedWhenItsLoadEnds() throws Exception {
		GifView view = new GifView(RuntimeEnvironment.getApplication());
		view.setImageResource(R.raw.smiley_gif);
		// Clears right after setImageResource has started loading the raw gif; the sleep and idle
		// then let that load end, which must not bring the resource back.
		view.setGifResource(null);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(view.getGifResource());
	}

	/** One side wrap_content, the other match_parent, in a parent that gives at most so much. */
	@Test
	public void wrapSideFollowsMatchParentSideInAtMostParent() throws Exception {
		GifView view = new GifView(RuntimeEnvironment.getApplication());
		view.setGifResource(load(WIDE_GIF));
		view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		// Height is match_parent and takes the 300 offered; width wraps at the 2:1 ratio, 300 *
		// 200 / 100 = 600, within the 1000 limit.
		view.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST));
		assertEquals(600, view.getMeasuredWidth());
		assertEquals(300, view.getMeasuredHeight());
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Now width takes 500 and height follows, 500 * 100 / 200 = 250, below the 300 limit.
		view.measure(MeasureSpec.makeMeasureSpec(500, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST));
		assertEquals(500, view.getMeasuredWidth());
		assertEquals(250, view.getMeasuredHeight());
		view.clear();
	}
}
