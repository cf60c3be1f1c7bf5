/*
 * Stand-in for the zxing decoding helper (com.zxing.decoding), not served by Maven Central: reads
 * the camera stand-in's frames and decodes them with zxing core (the real package); a result goes
 * to CaptureActivity.handleDecode, and without one it looks again a moment later.
 */
package com.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.velrivex.common.qrscan.CaptureActivity;
import com.zxing.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

public class CaptureActivityHandler extends Handler {
	private static final long RETRY_MS = 200;
	private final CaptureActivity mActivity;
	private final MultiFormatReader mReader = new MultiFormatReader();
	private boolean mRunning = true;

	private final Runnable mDecode = new Runnable() {
		@Override
		public void run() {
			if (!mRunning) {
				return;
			}
			Bitmap frame = CameraManager.get() != null ? CameraManager.get().getFrame() : null;
			Result result = frame != null ? decode(frame) : null;
			if (result != null) {
				mRunning = false;
				mActivity.handleDecode(result, frame);
			} else {
				postDelayed(this, RETRY_MS);
			}
		}
	};

	public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		super(Looper.getMainLooper());
		mActivity = activity;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		mReader.setHints(hints);
		post(mDecode);
	}

	private Result decode(Bitmap frame) {
		int w = frame.getWidth(), h = frame.getHeight();
		int[] pixels = new int[w * h];
		frame.getPixels(pixels, 0, w, 0, 0, w, h);
		try {
			return mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
		} catch (ReaderException e) {
			return null;
		} finally {
			mReader.reset();
		}
	}

	/**
	 * Only stops this retry loop; the helper's version also stops the camera preview and waits for
	 * its decode thread to end.
	 */
	public void quitSynchronously() {
		mRunning = false;
		removeCallbacks(mDecode);
	}
}
