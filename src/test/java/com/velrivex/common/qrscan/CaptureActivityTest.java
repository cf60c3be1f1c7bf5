/*
 * Runs the scan flow end to end. A QR code is painted into a bitmap and handed to CameraManager as
 * the camera frame, and the scan page is opened with a callback that records the decoded text and
 * passes it to parseQRCode. The test then waits for the decoded text, waits for SearchPage to
 * appear, and checks that the scan page is gone.
 */
package com.velrivex.common.qrscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.SurfaceView;

import com.garnefen.circle.XAlien;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.velrivex.common.friendbytag.SearchPage;
import com.velrivex.common.login.Pages;
import com.zxing.camera.CameraManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	/** 扫一扫：摄像头看到的二维码被解出，扫描页关闭，XAlien 把文字交后台解析后打开它指向的页面。 */
	@Test
	public void scannedCodeOpensItsPage() throws Exception {
		// Gives every media source a 200 ms duration and no preparation delay, so a MediaPlayer
		// the page starts has media info to play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		XAlien app = Pages.start();
		BitMatrix code = new QRCodeWriter().encode("sns://open_wap?type=inner_app&pid=1280027", BarcodeFormat.QR_CODE, 240, 240);
		Bitmap frame = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		// Paints each cell of the 240×240 matrix as one black or white pixel, so the frame holds
		// the code at one pixel per cell.
		for (int y = 0; y < 240; y++) {
			for (int x = 0; x < 240; x++) {
				frame.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		CameraManager.setFrame(frame);
		final String[] decoded = new String[1];
		// The callback stores the text before passing it on, so the test can compare exactly what
		// the scanner decoded.
		app.openQRCodeScanPage(text -> app.parseQRCode(decoded[0] = text));
		Pages.idle();
		CaptureActivity page = Pages.page(app, CaptureActivity.class);
		assertNotNull(page);
		SurfaceView preview = Pages.find(page, SurfaceView.class);
		// Calls surfaceCreated by hand with the preview's own holder, which is what starts the
		// page's camera work here.
		page.surfaceCreated(preview.getHolder());
		Pages.until(() -> decoded[0] != null);
		assertEquals("sns://open_wap?type=inner_app&pid=1280027", decoded[0]);
		Pages.until(() -> Pages.page(app, SearchPage.class) != null);
		// The scan page must already be closed by the time the target page shows.
		assertNull(Pages.page(app, CaptureActivity.class));
	}
}
