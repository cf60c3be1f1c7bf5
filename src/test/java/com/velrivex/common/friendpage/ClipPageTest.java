/*
 * Drives the clip page, loaded by id, twice on one started app. The first run writes an 80x60 JPEG
 * into the app's files dir and passes its path to setData. It registers a listener that copies the
 * reported path, width and height into a three-slot array, clicks next, and decodes the returned
 * file to check that its size matches what was reported and that the page has closed. The second
 * run reopens the page on the same picture and checks that back is held until the popup is
 * confirmed.
 */
package com.velrivex.common.friendpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.garnefen.circle.XAlien;
import com.velrivex.common.login.Pages;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** 裁剪页（1280186，编辑头像等页这样打开它）：下一步把裁好的图存成文件交回；返回时确认取消就关掉 */
@RunWith(RobolectricTestRunner.class)
public class ClipPageTest {

	@Test
	public void nextHandsBackTheClippedPictureAndBackCancels() throws Exception {
		XAlien app = Pages.start();
		File pic = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.jpg");
		Bitmap bmp = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xffcc3366);
		try (FileOutputStream out = new FileOutputStream(pic)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The three slots receive path, width and height as strings so the lambda can write them.
		// If the listener never fires they stay null, and decoding a null path makes the size
		// checks fail.
		String[] clipped = new String[3];
		IPage page = PageLoader.loadPage(1280186, app);
		app.popupPage(page, true);
		page.callMethod("setData", pic.getPath());
		page.callMethod("setOnClipCompleteListener", (OpusImageClipPage.OnClipCompleteListener) (path, w, h) -> {
			clipped[0] = path;
			clipped[1] = String.valueOf(w);
			clipped[2] = String.valueOf(h);
		});
		// Both setData and the listener must be in place before next is clicked, because the click
		// is what reports the result.
		Pages.idle();
		((View) Pages.field(page, "btnNext")).performClick();
		Pages.idle();
		Bitmap saved = BitmapFactory.decodeFile(clipped[0]);
		// Width and height are compared as strings because that is how the listener stored them,
		// so any mismatch between the reported size and the saved file's real size fails here.
		assertEquals(clipped[1], String.valueOf(saved.getWidth()));
		assertEquals(clipped[2], String.valueOf(saved.getHeight()));
		assertNull(Pages.page(app, OpusImageClipPage.class));

		IPage again = PageLoader.loadPage(1280186, app);
		app.popupPage(again, true);
		again.callMethod("setData", pic.getPath());
		Pages.idle();
		// onBack returning true means the page kept the back press. The page closes only after the
		// confirm text in the latest popup window is clicked.
		assertTrue(again.onBack());
		Pages.text(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "确定").performClick();
		Pages.idle();
		assertNull(Pages.page(app, OpusImageClipPage.class));
	}
}
