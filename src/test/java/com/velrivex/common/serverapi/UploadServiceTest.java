/*
 * Uploads a small file through each upload path of a freshly logged-in account, fetches the
 * returned URL and compares the bytes served with those sent. The photo test also watches standard
 * error for a date parse failure, and the thread test calls the upload handler directly and reads
 * the addresses it stores in its message.
 */
package com.velrivex.common.serverapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import android.os.Handler;
import android.os.Looper;

import com.velrivex.common.login.Pages;
import com.velrivex.common.richtextview.UploadPhotosThreadHandler;
import com.velrivex.common.mypage.ReqData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The upload calls of ServiceUtils against the backend stand-in: stored, then served back by URL. */
@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {
	/**
	 * The bytes are only compared after the round trip, never decoded.
	 */
	private final byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
	private File file;

	@Before
	public void loggedIn() throws Exception {
		Pages.start();
		Pages.account(Pages.newPhone(), "pw1234", "传图");
		file = File.createTempFile("photo", ".png");
		Files.write(file.toPath(), png);
	}

	private byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void iconUploadWithTheImToken() throws Exception {
		assertArrayEquals(png, fetch(ReqData.uploadImgVerRuixin(file.getPath())));
	}

	@Test
	public void photoUploadToTheOssBucket() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Standard error is captured so a logged ParseException can be found; finally puts it back
		// for later tests.
		System.setErr(new PrintStream(log, true));
		try {
			assertArrayEquals(png, fetch(ServiceUtils.uploadPhotoToAliyun(file.getPath()).portfolioUrl));
		} finally {
			System.setErr(err);
		}
		assertFalse(log.toString(), log.toString().contains("ParseException"));  // the token's expiry is read as it is given
	}

	/** 发帖传图的线程：每张图传完，地址按图的顺序交回给界面 */
	@Test
	public void photosThreadHandsBackEachAddress() throws Exception {
		UploadPhotosThreadHandler.UploadPhotosMsg params = new UploadPhotosThreadHandler.UploadPhotosMsg();
		// The photo list is set by reflection on the message object.
		Field photos = params.getClass().getDeclaredField("photos");
		photos.setAccessible(true);
		photos.set(params, new String[]{file.getPath()});
		Handler ui = new Handler(Looper.getMainLooper());
		// handleMessage is called directly, and the url field is read right after, so the test
		// relies on it being filled before the call returns.
		new UploadPhotosThreadHandler(Looper.getMainLooper(), null, ui).handleMessage(ui.obtainMessage(UploadPhotosThreadHandler.MSG_UPLOAD_PHOTOS, params));
		String[] url = Pages.field(params, "url");
		assertArrayEquals(png, fetch(url[0]));
	}
}
