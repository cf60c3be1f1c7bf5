/*
 * Full-screen page that shows a camera preview for QR scanning, with a viewfinder overlay, a top
 * bar with back and hidden number-password buttons, and a flashlight toggle. The constructor
 * initialises CameraManager, builds the views and calls onResume itself, which registers for
 * surface callbacks; surfaceCreated then opens the camera and creates the CaptureActivityHandler.
 * handleDecode gives sound and vibration feedback, passes non-empty text to the registered
 * listener and closes the page in every case. onClose turns off the flashlight, stops the preview,
 * closes the driver and shuts down the inactivity timer. The context passed in must be an
 * Activity, because it is cast to one here and in initBeepSound.
 */
package com.velrivex.common.qrscan;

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

import com.velrivex.common.statistics.TongjiModeInfo;
import com.velrivex.ctrls.IconButton;
import com.velrivex.ctrls.ImageButton;
import com.velrivex.framework.BasePage;
import com.velrivex.utils.Utils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.garnefen.circle.R;
import com.garnefen.circle.AppContext;
import com.garnefen.circle.XAlien;
import com.zxing.camera.CameraManager;
import com.zxing.decoding.CaptureActivityHandler;
import com.zxing.decoding.InactivityTimer;
import com.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

public class CaptureActivity extends BasePage implements SurfaceHolder.Callback{

	private static final long VIBRATE_DURATION = 200L;
	private static final float BEEP_VOLUME = 0.10f;

	private CameraManager mCameraManager;
	/**
	 * Created once the camera driver opens and set back to null by onPause; getHandler returns it,
	 * so it stays null while the camera is unavailable.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * Set true in surfaceCreated and false in surfaceDestroyed; onResume uses it to choose between
	 * opening the camera right away and waiting for the callback.
	 */
	private boolean hasSurface;
	/**
	 * Both are reset to null in onResume and passed to the handler when it is built.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	/**
	 * Set in onResume: playBeep is false unless the ringer is in normal mode, and vibrate is
	 * always true afterwards.
	 */
	private boolean playBeep;
	private boolean vibrate;

	private SurfaceView surfaceView;
	private ImageButton mCancelScanButton;
	private ImageButton mFlashrightBtn;
	private RelativeLayout mRelaLayout;
	private RelativeLayout mTopBar;
	private RelativeLayout mBtmBar;
	private FrameLayout mFrameLayout;
	private OnHandleDecodeResultListener mHandleDecodeResultListener;

	private IconButton mNumberPassword;
	public static final String PID_QRCODEPAGE="8220041";
	public static final String MID_QRCODEPAGE="822OT02001";

	/**
	 * Initialised as a field, so it already exists when initLayout attaches it in the constructor.
	 * Identifies the clicked view by reference against the three buttons.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if(v == mCancelScanButton){
				AppContext.close(CaptureActivity.this);
			}else if(v == mNumberPassword){
				// Opens the code-entry page and then closes this page.
				XAlien.main.openInputCodePage();
				AppContext.close(CaptureActivity.this);
			}else if(v == mFlashrightBtn){
				// Toggles from the tracked flag rather than from the camera, so the flag must
				// match the real torch state; the open and close helpers change it only on
				// success.
				if(FlashLightOpen){
					closeFlashLight();
				}else{
					openFlashLight();
				}
			}
		}
	};
	
	/**
	 * Tracks the torch state; only openFlashLight and closeFlashLight change it.
	 */
	private boolean FlashLightOpen = false;

	public CaptureActivity(Context context) {
		super(context);

		// CameraManager must be initialised before initCamera calls CameraManager.get, which
		// happens when the surface is created.
		CameraManager.init(AppContext.activity());
		hasSurface = false;
		inactivityTimer = new InactivityTimer((Activity)context);
		
		initLayout(context);
		// Called here so that the surface callback is registered and the beep player is prepared
		// before the page is shown.
		onResume();
		
		// Attaches the page and module ids above to this page's statistics info.
		TongjiModeInfo info = new TongjiModeInfo();
		info.pid=PID_QRCODEPAGE;
		info.mid=MID_QRCODEPAGE;
		this.setTongJiInfo(info);
	}
	private void initLayout(Context context){
		// 主视图
		RelativeLayout.LayoutParams rlLM = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		// The frame layout stacks its children in order: camera preview, viewfinder overlay, the
		// bar overlay and finally the hint text on top.
		mFrameLayout = new FrameLayout(context);
		mFrameLayout.setLayoutParams(rlLM);
		this.addView(mFrameLayout);
		
		FrameLayout.LayoutParams frlLL = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		frlLL.gravity = Gravity.CENTER;
		
		surfaceView = new SurfaceView(context);
		mFrameLayout.addView(surfaceView,frlLL);
		
		// ViewfinderView覆盖层
		FrameLayout.LayoutParams frlLa = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		viewfinderView= new ViewfinderView(context, null);
		mFrameLayout.addView(viewfinderView,frlLa);
		
		// 覆盖层
		FrameLayout.LayoutParams frlLM = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		frlLM.gravity = Gravity.CENTER;
		
		mRelaLayout = new RelativeLayout(context);
		mFrameLayout.addView(mRelaLayout, frlLM);
		
		// 顶部菜单栏
		RelativeLayout.LayoutParams topBarParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,Utils.getRealPixel2(100));
		topBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mTopBar=new RelativeLayout(context);
		mTopBar.setBackgroundResource(R.drawable.framework_top_bar_bg);
		mRelaLayout.addView(mTopBar, topBarParams);

		// 关闭按钮
		RelativeLayout.LayoutParams closeBtnParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		closeBtnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		closeBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);
		
		mCancelScanButton = new ImageButton(context);
		mCancelScanButton.setButtonImage(R.drawable.framework_back_normal, R.drawable.framework_back_hover);
		mCancelScanButton.setOnClickListener(mOnClickListener);
		mTopBar.addView(mCancelScanButton, closeBtnParams);

		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		TextView text = new TextView(context);
		text.setText("二维码");
		text.setTextColor(0xFF434343);
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

		mTopBar.addView(text, textParams);

		// 数字密码
		RelativeLayout.LayoutParams numberParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		numberParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		numberParams.addRule(RelativeLayout.CENTER_VERTICAL);
		numberParams.rightMargin=Utils.getRealPixel2(30);
		
		mNumberPassword=new IconButton(context);
		mNumberPassword.setText("数字密码");
		mNumberPassword.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		mNumberPassword.setTextColor(0xFF555555);
		mNumberPassword.setOnTouchTextColor(0xFFAAAAAA, 0xFF555555);
		mNumberPassword.setOnClickListener(mOnClickListener);
		// Hidden at build time, so this button can only be clicked if something makes it visible.
		mNumberPassword.setVisibility(View.GONE);
		mTopBar.addView(mNumberPassword,numberParams);

		// 底部菜单栏
		RelativeLayout.LayoutParams btmBarParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,Utils.getRealPixel2(160));
		btmBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mBtmBar=new RelativeLayout(context);
		mBtmBar.setId(R.id.qrscan_btmbar);
		// Semi-transparent background, so the preview stays visible behind the flashlight button.
		mBtmBar.setBackgroundColor(0x88000000);
		mRelaLayout.addView(mBtmBar, btmBarParams);

		// 手电筒开关
		RelativeLayout.LayoutParams turnLightBtnParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		turnLightBtnParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		turnLightBtnParams.topMargin=Utils.getRealPixel2(34);
		
		mFlashrightBtn=new ImageButton(context);
		mFlashrightBtn.setId(R.id.qrscan_flashright);
		mFlashrightBtn.setButtonImage(R.drawable.framework_flashlight_open_normal,R.drawable.framework_flashlight_open_hover);
		mFlashrightBtn.setOnClickListener(mOnClickListener);
		mBtmBar.addView(mFlashrightBtn,turnLightBtnParams);
		
		RelativeLayout.LayoutParams rectParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 1);
		rectParams.addRule(RelativeLayout.ABOVE, RelativeLayout.ALIGN_PARENT_TOP);
		
		View rect = new View(context);
		rect.setBackgroundColor(0xFF000000);
		
		mRelaLayout.addView(rect, rectParams);
		
		FrameLayout.LayoutParams msgParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		msgParams.gravity = Gravity.CENTER_HORIZONTAL;
		// Scaled by Utils.getRealPixel2 like the bar heights, so the hint keeps its place relative
		// to them across screen sizes.
		msgParams.topMargin=Utils.getRealPixel2(820);

		TextView msg = new TextView(context);
		msg.setText("将取景框对准二维码，即可扫描。");
		msg.setTextColor(0xFFAAAAAA);
		msg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

		mFrameLayout.addView(msg, msgParams);
	}
	
	private void openFlashLight(){
		if(mCameraManager!=null){
			// The torch flag and icon change only when CameraManager reports success; with no
			// camera manager yet, the click does nothing.
			if(mCameraManager.openFlashLight()){
				FlashLightOpen = true;
				// Swaps the icon to the close state so the button shows the action the next tap
				// will take.
				mFlashrightBtn.setButtonImage(R.drawable.framework_flashlight_close_normal,R.drawable.framework_flashlight_close_hover);
			}
		}
	}
	private void closeFlashLight(){
		if(mCameraManager!=null){
			// Same pattern as openFlashLight: on success it clears the flag and restores the open
			// icon.
			if(mCameraManager.closeFlashLight()){
				FlashLightOpen = false;
				mFlashrightBtn.setButtonImage(R.drawable.framework_flashlight_open_normal,R.drawable.framework_flashlight_open_hover);
			}
		}
	}

	@Override
	public void onResume() {
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// When the surface already exists the camera opens at once; otherwise this page registers
		// for callbacks and surfaceCreated opens it later.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		// Any ringer mode other than normal, such as silent or vibrate, turns the beep off for
		// this session.
		AudioManager audioService = (AudioManager) getContext().getSystemService(getContext().AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		// Must run after playBeep is set, because the player is only created when beeping is on.
		initBeepSound();
		vibrate = true;

	}

	@Override
	public void onPause() {

		if (handler != null) {
			// Stops the decoding handler before the driver is closed, and clears the field so the
			// next initCamera builds a fresh handler.
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	/**
	 * A valid barcode has been found, so give an indication of success and show
	 * the results.
	 * 
	 * @param result
	 *            The contents of the barcode.
	 * @param barcode
	 *            The bitmap of the decoded barcode.
	 */
	public void handleDecode(Result result, Bitmap barcode) {
		// Tells the inactivity timer that a scan happened before any feedback is given.
		inactivityTimer.onActivity();		
		playBeepSoundAndVibrate();
		String resultString = result.getText();
		
		// An empty result shows a failure toast and the listener is not called; the page closes
		// after either branch.
		if (resultString.equals("")) {
			Toast.makeText(getContext(), "Scan failed!", Toast.LENGTH_SHORT).show();
		} else {	
			if(mHandleDecodeResultListener!=null)				
				mHandleDecodeResultListener.onHandleDecodeResult(resultString);
		}
		
		AppContext.close(CaptureActivity.this);
	}
	
	public void setOnHandleDecodeResultListener(OnHandleDecodeResultListener l){
		mHandleDecodeResultListener = l;
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			mCameraManager = CameraManager.get();
			// A failed open ends the method early and no handler is created, so getHandler keeps
			// returning null.
			mCameraManager.openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		// Builds the handler only if none exists, so calling this twice does not create a second
		// one.
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats,
					characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard makes the camera open only once per surface lifetime; surfaceDestroyed resets
		// the flag.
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

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	private void initBeepSound() {
		// Creates the player once; later calls keep the existing one.
		if (playBeep && mediaPlayer == null) {
			((Activity)getContext()).setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				// The descriptor is closed right after setDataSource has been given its range.
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// If loading fails the player is dropped, so playBeepSoundAndVibrate gives only
				// vibration.
				mediaPlayer = null;
			}
		}
	}

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getContext().getSystemService(getContext().VIBRATOR_SERVICE);
			// Vibrates for VIBRATE_DURATION, which is 200 ms.
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinds after each play so that the next start plays the beep from the beginning.
			mediaPlayer.seekTo(0);
		}
	};

	@Override
    public boolean onBack(){
    	return false;
    }
	
	/**
	 * Receives the decoded text; it is only called for non-empty results.
	 */
	public interface OnHandleDecodeResultListener {
		public void onHandleDecodeResult(String result);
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
		// The flashlight is turned off while the camera manager is still open, before the preview
		// is stopped and the driver closed.
		closeFlashLight();		
		if(mCameraManager!=null){
			mCameraManager.stopPreview();
			mCameraManager.closeDriver();
		}		
		// Stops the inactivity timer that the constructor created.
		inactivityTimer.shutdown();
		if(viewfinderView!=null){
			viewfinderView.clear();
		}
	}
	@Override
	public void onRestore() {
	}
}
