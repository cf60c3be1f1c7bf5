/*
 * Scans QR codes on a page with a camera preview under a viewfinder overlay, a top bar (back and a
 * hidden numeric-code button) and a bottom bar with a flashlight toggle. The constructor
 * initialises the shared CameraManager, builds the layout and calls onResume. onResume opens the
 * camera at once if the surface exists, or waits for surfaceCreated. Opening the camera creates a
 * CaptureActivityHandler, exposed through getHandler. handleDecode takes a decoded result: it
 * beeps and vibrates, hands non-empty text to the registered listener and closes the page. onClose
 * turns off the flashlight, releases the camera and shuts the inactivity timer.
 */
package com.gardenix.common.qrscan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.garnefen.circle.R;
import com.garnefen.circle.XAlien;
import com.gardenix.common.statistics.TongjiModeInfo;
import com.gardenix.ctrls.IconButton;
import com.gardenix.ctrls.ImageButton;
import com.gardenix.framework.BasePage;
import com.gardenix.utils.Utils;
import com.zxing.camera.CameraManager;
import com.zxing.decoding.CaptureActivityHandler;
import com.zxing.decoding.InactivityTimer;
import com.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

public class CaptureActivity extends BasePage implements SurfaceHolder.Callback {
	/**
	 * Both identifiers go into the statistics record that the constructor attaches to the page.
	 */
	public final static String PID_QRCODEPAGE = "8220041";
	public final static String MID_QRCODEPAGE = "822OT02001";
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	/**
	 * Applied to both the left and right channels of the beep player.
	 */
	private static final float BEEP_VOLUME = 0.10f;
	private boolean vibrate;
	private static final long VIBRATE_DURATION = 200L;
	/**
	 * Created by initCamera once the camera opens and cleared by onPause, so getHandler returns
	 * null until the surface is ready.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView; 		//扫描区域
	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed; it decides whether onResume opens the
	 * camera now or waits for the surface callback.
	 */
	private boolean hasSurface;
	/**
	 * Reset to null on every onResume and passed unchanged to a newly created handler.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private OnHandleDecodeResultListener mHandleDecodeResultListener;
	
	private FrameLayout mFrameLayout;
	private SurfaceView surfaceView;
	private RelativeLayout mRelaLayout;
	private RelativeLayout mTopBar;
	private ImageButton mCancelScanButton;
	private IconButton mNumberPassword;
	private RelativeLayout mBtmBar;
	private ImageButton mFlashrightBtn;
	
	private CameraManager mCameraManager;
	
	/**
	 * Back closes the page. The numeric-code button opens the input page first and then closes
	 * this one. The flashlight button toggles based on the recorded state.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mCancelScanButton) {
				XAlien.main.closePopupPage(CaptureActivity.this);
			} else if (v == mNumberPassword) {
				XAlien.main.openInputCodePage();
				XAlien.main.closePopupPage(CaptureActivity.this);
			} else if (v == mFlashrightBtn) {
				if (FlashLightOpen) {
					closeFlashLight();
				} else {
					openFlashLight();
				}
			}
		}
	};

	/**
	 * The context must be an Activity, since it is cast for the InactivityTimer. CameraManager is
	 * initialised before onResume, which may call initCamera and CameraManager.get.
	 */
	public CaptureActivity(Context context) {
		super(context);
		//初始化 CameraManager
		CameraManager.init(XAlien.main);
		hasSurface = false;
		inactivityTimer = new InactivityTimer((Activity)context);
		
		initLayout(context);
		
		// Called here directly so the camera starts, or waits for its surface, as soon as the page
		// is built.
		onResume();
		
		//统计代码
		TongjiModeInfo mInfo = new TongjiModeInfo();
		mInfo.pid = PID_QRCODEPAGE;
		mInfo.mid = MID_QRCODEPAGE;
		setTongJiInfo(mInfo);
	}
	
	/**
	 * The frame stacks, bottom to top: the preview surface, the viewfinder, the layer holding both
	 * bars, and the hint text.
	 */
	private void initLayout(Context context) {
		RelativeLayout.LayoutParams params;
		
		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mFrameLayout = new FrameLayout(context);
		mFrameLayout.setLayoutParams(params);
		addView(mFrameLayout);
		
		
		FrameLayout.LayoutParams fparams;
		fparams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		fparams.gravity = Gravity.CENTER;
		surfaceView = new SurfaceView(context);
		mFrameLayout.addView(surfaceView, fparams);
		
		fparams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		viewfinderView = new ViewfinderView(context, null);
		mFrameLayout.addView(viewfinderView, fparams);
		
		fparams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		fparams.gravity = Gravity.CENTER;
		mRelaLayout = new RelativeLayout(context);
		mFrameLayout.addView(mRelaLayout, fparams);
		
		RelativeLayout.LayoutParams rparams;
		rparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(100));
		rparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mTopBar = new RelativeLayout(context);
		mTopBar.setBackgroundResource(R.drawable.framework_top_bar_bg);
		mRelaLayout.addView(mTopBar, rparams);
		
		rparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rparams.addRule(RelativeLayout.CENTER_VERTICAL);
		mCancelScanButton = new ImageButton(context);
		mCancelScanButton.setButtonImage(R.drawable.framework_back_normal, R.drawable.framework_back_hover);
		mCancelScanButton.setOnClickListener(mOnClickListener);
		mTopBar.addView(mCancelScanButton, rparams);
		
		rparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rparams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		TextView text = new TextView(context);
		text.setText("二维码");
		text.setTextColor(0xff434343);
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		mTopBar.addView(text, rparams);
		
		rparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rparams.addRule(RelativeLayout.CENTER_VERTICAL);
		rparams.rightMargin = Utils.getRealPixel2(30);
		
		mNumberPassword = new IconButton(context);
		mNumberPassword.setText("数字密码");
		mNumberPassword.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		mNumberPassword.setTextColor(0xff555555);
		mNumberPassword.setOnTouchTextColor(0xffaaaaaa, 0xff555555);
		mNumberPassword.setOnClickListener(mOnClickListener);
		mNumberPassword.setVisibility(View.GONE);
		mTopBar.addView(mNumberPassword, rparams);
		
		rparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRealPixel2(160));
		rparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mBtmBar = new RelativeLayout(context);
		// This id is what the divider line below refers to with its ABOVE rule.
		mBtmBar.setId(10);
		mBtmBar.setBackgroundColor(0x88000000);
		mRelaLayout.addView(mBtmBar, rparams);
		
		rparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rparams.topMargin = Utils.getRealPixel2(34);
		mFlashrightBtn = new ImageButton(context);
		mFlashrightBtn.setId(1);
		mFlashrightBtn.setButtonImage(R.drawable.framework_flashlight_open_normal, R.drawable.framework_flashlight_open_hover);
		mFlashrightBtn.setOnClickListener(mOnClickListener);
		mBtmBar.addView(mFlashrightBtn, rparams);
		
		// A one-pixel black divider placed just above the bottom bar (id 10).
		rparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		rparams.addRule(RelativeLayout.ABOVE, 10);
		View line = new View(context);
		line.setBackgroundColor(0xff000000);
		mRelaLayout.addView(line, rparams);
		
		fparams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fparams.gravity = Gravity.CENTER_HORIZONTAL;
		// The hint sits 1120 - 300 = 820 design units from the top, scaled by Utils.getRealPixel2.
		fparams.topMargin = Utils.getRealPixel2(1120 - 300);
		
		TextView msg = new TextView(context);
		msg.setText("将取景框对准二维码，即可扫描。");
		msg.setTextColor(0xffaaaaaa);
		msg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		mFrameLayout.addView(msg, fparams);
	}
	
	/**
	 * Flipped only when CameraManager reports success, so the button icon follows the actual lamp
	 * state.
	 */
	private boolean FlashLightOpen = false;
	
	private void openFlashLight() {
		// Before the camera has opened, mCameraManager is null and the tap does nothing.
		if (mCameraManager != null && mCameraManager.openFlashLight()) {
			FlashLightOpen = true;
			mFlashrightBtn.setButtonImage(R.drawable.framework_flashlight_close_normal, R.drawable.framework_flashlight_close_hover);
		}
	}
	
	private void closeFlashLight() {
		if (mCameraManager != null && mCameraManager.closeFlashLight()) {
			FlashLightOpen = false;
			mFlashrightBtn.setButtonImage(R.drawable.framework_flashlight_open_normal, R.drawable.framework_flashlight_open_hover);
		}
	}
	
	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}
	
	/**
	 * 视图刷新
	 */
	@Override
	public void onResume() {
		
		SurfaceHolder surfaceHolder = surfaceView.getHolder(); //SurfaceHolder是SurfaceView的控制接口
		// With a surface already present the camera opens now; otherwise this page registers as
		// the holder's callback, and surfaceCreated opens it later.
		if (hasSurface) {
            initCamera(surfaceHolder);  
		}
		else {  
            //重新设置回调监听，准备重新初始化相机  
            surfaceHolder.addCallback(this);  
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        } 
		
		//重置标志
		decodeFormats = null; 
		characterSet = null;
		//重置铃声标志
		playBeep = true;   
		// The beep plays only in normal ringer mode; silent and vibrate modes turn it off, while
		// vibration is always re-enabled below.
		AudioManager audioService = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);  
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {  
			playBeep = false;  
		}
		
		//初始化音频播放控制对象
		//以便扫描成功后播放声音提醒
		initBeepSound();
		//重置震动标志
		vibrate = true;
	}

	//关闭摄像头
	@Override
	public void onPause() {
		// Decoding is stopped synchronously before the camera driver closes, and the handler is
		// dropped so the next initCamera builds a fresh one.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	/** 
     * 处理扫描结果 
     */  
	public void handleDecode(Result result, Bitmap barcode) {
		// Empty text shows a failure toast and skips the listener; in both cases the page then
		// closes itself.
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		String resultString = result.getText();
		if (resultString.equals("")) {
			
			Toast.makeText(getContext(), "Scan failed!", Toast.LENGTH_SHORT).show();
		}else {
			if (mHandleDecodeResultListener != null) {
				mHandleDecodeResultListener.onHandleDecodeResult(resultString);
			}
			
		}
		XAlien.main.closePopupPage(this);
	}
	
	public interface OnHandleDecodeResultListener {
		public void onHandleDecodeResult(String result);
	}
	
	public void setOnHandleDecodeResultListener(OnHandleDecodeResultListener l) {
		mHandleDecodeResultListener = l;
	}
	
	/** 
     * 初始化camera 
     */  
	private void initCamera(SurfaceHolder surfaceHolder) {
		// An IO or runtime failure while opening returns early, leaving handler unset so no
		// decoding starts, although mCameraManager has already been assigned.
		try {
			mCameraManager = CameraManager.get();
			mCameraManager.openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		
		// An existing handler is kept, so only the first successful open after onPause creates
		// one.
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard keeps a repeated creation callback from opening the camera twice.
		if (!hasSurface) {  
	         hasSurface = true;  
	         initCamera(holder);  
	     }  
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;  
	}
	
	public ViewfinderView getViewfinderView() {
	    return viewfinderView;  
	}
	
	@Override
	public Handler getHandler() {
	    return handler;  
	}
	
	private void initBeepSound() {
		// The player is built once, on the music stream, and the page's volume keys are pointed at
		// that stream. A failed prepare leaves mediaPlayer null, and the beep is then skipped.
		if (playBeep && mediaPlayer == null) {
			// 使用音乐流播放提示音
			((Activity) getContext()).setVolumeControlStream(AudioManager.STREAM_MUSIC);  
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);  
            mediaPlayer.setOnCompletionListener(beepListener);
            
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());  
	            // The descriptor is closed once setDataSource has taken it.
	            file.close();  
	            mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
	            mediaPlayer.prepare();  
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}
	
	/** 
     * 播放声音和震动 
     */  
	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {  
			mediaPlayer.start();  
		}  
		// Vibration does not depend on ringer mode, since onResume always sets vibrate to true.
		if (vibrate) {  
			Vibrator vibrator = (Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE);  
			vibrator.vibrate(VIBRATE_DURATION);  
		} 
	}
	
	/**
	 * Rewinds after each play so the next start plays the beep from its beginning.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {  
			mediaPlayer.seekTo(0);  
		} 
	};
	
	@Override
	public boolean onBack() {
		return false;
	}
	
	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		return false;
	}
	
	@Override
	public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	@Override
	public boolean onActivityKeyUp(int keyCode, KeyEvent event) {
		return false;
	}
	
	@Override
	public void onClose() {
		super.onClose();
		// The flashlight is switched off first because closeFlashLight goes through the still-open
		// camera manager.
		closeFlashLight();
		if (mCameraManager != null) {
			mCameraManager.stopPreview();
			mCameraManager.closeDriver();
		}
		inactivityTimer.shutdown();
		// Releases the viewfinder's contents once the camera has stopped.
		if(viewfinderView != null) {
			viewfinderView.clear();
		}
	}

	@Override
	public void onRestore() {
		
	}
}
