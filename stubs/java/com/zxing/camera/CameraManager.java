/*
 * Stand-in for the zxing camera helper (com.zxing.camera), not served by Maven Central. The camera
 * is a device: this one hands the decoder the picture it is given (setFrame, or the run's
 * system property camera.frame, a picture file) as its preview frame. Written from CaptureActivity.
 */
package com.zxing.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraManager {
	private static CameraManager sInstance;
	private static Bitmap sFrame;
	private boolean mOpen;
	private boolean mFlash;

	public static void init(Context context) {
		if (sInstance == null) {
			sInstance = new CameraManager();
		}
	}

	public static CameraManager get() {
		return sInstance;
	}

	/** The picture the camera sees from now on. */
	public static void setFrame(Bitmap frame) {
		sFrame = frame;
	}

	/**
	 * Opens no camera and ignores the holder, so it never throws; the helper opens the device
	 * camera here.
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		mOpen = true;
	}

	public void closeDriver() {
		mOpen = false;
		mFlash = false;
	}

	public void stopPreview() {
	}

	public boolean openFlashLight() {
		mFlash = mOpen;
		return mFlash;
	}

	public boolean closeFlashLight() {
		boolean was = mFlash;
		mFlash = false;
		return was;
	}

	/** The current preview frame, or null while the camera is closed or sees nothing. */
	public Bitmap getFrame() {
		if (!mOpen) {
			return null;
		}
		if (sFrame == null && System.getProperty("camera.frame") != null) {
			sFrame = BitmapFactory.decodeFile(System.getProperty("camera.frame"));
		}
		return sFrame;
	}
}
