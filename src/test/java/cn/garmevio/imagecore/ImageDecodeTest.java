/*
 * Robolectric tests for this package's image decoding and for JniUtils.glassBlur. A raw FASTBMP
 * file is read through Utils.DecodeFile with both bounds-only and sampled options. A JPEG is
 * decoded through Utils.DecodeFinalImage to a requested size. A hard black-to-white edge is
 * blurred in place.
 */
package cn.garmevio.imagecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import cn.garmevio.utils.JniUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageDecodeTest {

	@Test
	public void fastBmpIsReadWithItsSampleSize() throws Exception {
		int[] px = {0xff000001, 0xff000002, 0xff000003, 0xff000004, 0xff000005, 0xff000006, 0xff000007, 0xff000008};
		// File layout: an 8-byte magic, two little-endian ints, then one ARGB int per pixel, 16
		// header bytes in all. The assertions read the first int as height 2 and the second as
		// width 4.
		ByteBuffer b = ByteBuffer.allocate(16 + 4 * px.length).order(ByteOrder.LITTLE_ENDIAN);
		b.put("FASTBMP\0".getBytes()).putInt(2).putInt(4);
		for (int p : px) b.putInt(p);
		File f = File.createTempFile("img", ".fbmp");
		try (FileOutputStream out = new FileOutputStream(f)) { out.write(b.array()); }

		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		// A bounds-only read, as with BitmapFactory: only outWidth and outHeight are filled.
		Utils.DecodeFile(f.getPath(), bounds);
		assertEquals(4, bounds.outWidth);
		assertEquals(2, bounds.outHeight);

		BitmapFactory.Options half = new BitmapFactory.Options();
		half.inSampleSize = 2;
		// Sample size 2 keeps every second pixel, so 4x2 becomes 2x1. It takes columns 0 and 2 of
		// the first row, whose values are 1 and 3.
		Bitmap bmp = Utils.DecodeFile(f.getPath(), half);
		assertEquals(2, bmp.getWidth());
		assertEquals(1, bmp.getHeight());
		assertEquals(0xff000001, bmp.getPixel(0, 0));
		assertEquals(0xff000003, bmp.getPixel(1, 0));
	}

	@Test
	public void largeJpgIsDecodedSampledToTheAskedSize() throws Exception {
		Bitmap src = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		src.eraseColor(Color.RED);
		File f = File.createTempFile("img", ".jpg");
		try (FileOutputStream out = new FileOutputStream(f)) { src.compress(Bitmap.CompressFormat.JPEG, 90, out); }

		// A 40x20 image asked into 20x20 keeps its 2:1 shape, giving 20x10, and the result must be
		// mutable.
		Bitmap bmp = Utils.DecodeFinalImage(RuntimeEnvironment.getApplication(), f.getPath(), 20, 20);
		assertEquals(20, bmp.getWidth());
		assertEquals(10, bmp.getHeight());
		assertTrue(bmp.isMutable());
	}

	@Test
	public void glassBlurSoftensAnEdgeInPlace() {
		Bitmap bmp = Bitmap.createBitmap(45, 45, Bitmap.Config.ARGB_8888);
		// Columns 0 to 21 are black and 22 to 44 are white, so the edge lies between 21 and 22.
		for (int y = 0; y < 45; y++)
			for (int x = 0; x < 45; x++)
				bmp.setPixel(x, y, x < 22 ? Color.BLACK : Color.WHITE);

		// glassBlur must return the same bitmap it was given, changed in place. The edge column
		// turns grey while the outermost columns stay pure black and white.
		assertEquals(bmp, JniUtils.glassBlur(bmp));
		int edge = Color.red(bmp.getPixel(22, 20));
		assertTrue("edge " + edge, edge > 0x40 && edge < 0xc0);
		assertEquals(Color.BLACK, bmp.getPixel(0, 20));
		assertEquals(Color.WHITE, bmp.getPixel(44, 20));
	}
}
