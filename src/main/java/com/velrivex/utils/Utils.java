/*
 * Static helpers shared across the app: screen-size scaling against a 720x1280 design, the soft
 * keyboard, selectors and slide animations, blurred page backgrounds, files and images, version
 * and network queries, HTML for posts, and reflective method calls. init(Activity) should run
 * first. It stores the application Context in sContext and fills the screen fields. The
 * context-free helpers (noBottomBar, isWifi, get_machine_imei, clearWebCacheFolder) fall back to
 * defaults while sContext is null, and the screen getters fall back to the system display metrics.
 * The image helpers chain together: decodeFile samples and scaleBitmap trims, and the save methods
 * name files through createFileName.
 */
package com.velrivex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;

import com.velrivex.common.TextPicView.MixItem;

import org.json.JSONArray;
import org.json.JSONException;


import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import cn.garmevio.utils.JniUtils;

/**
 * 公用工具类：屏幕尺寸换算、软键盘、文件与图片、版本号、网络等。
 * 界面按 720 像素宽的设计稿来写，getRealPixel 把设计稿上的像素换算到当前屏幕。
 */
public class Utils {
	/** 设计稿的宽度 */
	public static int sRelativeScreenW = 720;
	/** 设计稿的高度 */
	public static int sRelativeScreenH = 1280;
	/**
	 * Holds the shorter display side once setMetrics has run, so it stays the portrait width; it
	 * is 0 until then.
	 */
	public static int sScreenW;
	public static int sScreenH;
	/**
	 * The defaults 1 and 160 stand only until setMetrics copies the real density values.
	 */
	public static float sDensity = 1;
	public static float sDensityDpi = 160;

	/**
	 * Set by init to the application Context; every helper that reads it treats null as meaning
	 * init has not run.
	 */
	private static Context sContext;

	/**
	 * 读取屏幕尺寸，保存应用的 Context，程序启动时调用一次
	 */
	public static void init(Activity activity) {
		sContext = activity.getApplicationContext();
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		setMetrics(dm);
	}

	/** init 时保存的应用 Context（启动器或圈子视图所在的界面都调用 init） */
	public static Context getAppContext() {
		return sContext;
	}

	/**
	 * Example: a landscape 1920x1080 display gives sScreenW 1080 and sScreenH 1920.
	 */
	private static void setMetrics(DisplayMetrics dm) {
		// 横屏时也按竖屏的宽高计算
		sScreenW = Math.min(dm.widthPixels, dm.heightPixels);
		sScreenH = Math.max(dm.widthPixels, dm.heightPixels);
		sDensity = dm.density;
		sDensityDpi = dm.densityDpi;
	}

	/**
	 * Fills the screen fields lazily from Resources.getSystem() when init has not run, so the
	 * getters do not return 0; values already set by init are never overwritten here.
	 */
	private static void checkMetrics() {
		if (sScreenW <= 0) {
			setMetrics(android.content.res.Resources.getSystem().getDisplayMetrics());
		}
	}

	public static int getScreenW() {
		checkMetrics();
		return sScreenW;
	}

	public static int getScreenH() {
		checkMetrics();
		return sScreenH;
	}

	/**
	 * 设计稿(720宽)上的像素换算成屏幕像素
	 */
	public static int getRealPixel(int px) {
		// The integer multiply comes first, then a float divide truncated toward zero: on a
		// 1080-wide screen, 100 becomes 150 and 7 becomes 10 (10.5 truncated).
		return (int) (px * getScreenW() / (float) sRelativeScreenW);
	}

	/**
	 * 同 getRealPixel，四舍五入
	 */
	public static int getRealPixel2(int px) {
		// Same scaling but rounded: 7 on a 1080-wide screen gives 11 instead of 10.
		return Math.round(px * getScreenW() / (float) sRelativeScreenW);
	}

	/**
	 * 设计稿(1280高)上的像素按屏幕高度换算
	 */
	public static int getRealPixel_h(int px) {
		// Scales against the height instead: on a 1920-high screen, 64 becomes 96.
		return (int) (px * getScreenH() / (float) sRelativeScreenH);
	}

	/**
	 * 沉浸式状态栏：状态栏与白色标题栏同色，图标用深色
	 */
	public static void applyStatusBar(Activity activity) {
		// The flag is needed for setStatusBarColor to take effect. The light-status-bar bit is
		// OR-ed in so that other system UI flags already on the decor view are kept.
		activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		activity.getWindow().setStatusBarColor(0xffffffff);
		View decor = activity.getWindow().getDecorView();
		decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
	}

	public static int getStatusBarHeight(Context context) {
		// Looks up the framework dimension by name and returns 0 when the platform does not define
		// it.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/**
	 * 虚拟按键栏的高度：屏幕实际高度减去可用高度
	 */
	public static int getVirtualBarHeigh(Context context) {
		// Only an Activity gives access to its Display, so any other context reports no bar.
		if (!(context instanceof Activity)) {
			return 0;
		}
		DisplayMetrics real = new DisplayMetrics();
		DisplayMetrics usable = new DisplayMetrics();
		android.view.Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		display.getRealMetrics(real);
		display.getMetrics(usable);
		// The real height includes the bar and the usable height does not; the result is clamped
		// so a negative difference reads as 0.
		return Math.max(0, real.heightPixels - usable.heightPixels);
	}

	/**
	 * 没有虚拟按键栏
	 */
	public static boolean noBottomBar() {
		Context context = sContext;
		// Without init there is no Context, so the answer defaults to no bar.
		if (context == null) {
			return true;
		}
		int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
		// Also true when the framework boolean is missing (id 0).
		return id <= 0 || !context.getResources().getBoolean(id);
	}

	/**
	 * 内存足够时才给列表多开一个图片加载器
	 */
	public static boolean isLoader() {
		// The threshold is a 128 MiB heap limit, as reported by the runtime.
		return Runtime.getRuntime().maxMemory() >= 128L * 1024 * 1024;
	}

	//---------------------------------- 软键盘 ----------------------------------

	public static void hideInput(Activity activity) {
		if (activity == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		if (view == null) {
			// With nothing focused, the decor view still supplies a window token to hide against.
			view = activity.getWindow().getDecorView();
		}
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void showInput(View view) {
		if (view == null) {
			return;
		}
		// requestFocus does nothing on a view that cannot take focus, so focusability is forced
		// first.
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	//---------------------------------- 界面 ----------------------------------

	public static void msgBox(Context context, String msg) {
		// A single OK button with a null listener, which just dismisses the dialog.
		new AlertDialog.Builder(context).setMessage(msg).setPositiveButton("确定", null).show();
	}

	public static StateListDrawable newSelector(Context context, int normal, int pressed) {
		return newSelector(context, context.getResources().getDrawable(normal),
				context.getResources().getDrawable(pressed));
	}

	public static StateListDrawable newSelector(Context context, Drawable normal, Drawable pressed) {
		return newSelector(context, normal, pressed, null, null);
	}

	/**
	 * 按下、获得焦点、不可用、普通四种状态的背景，传 null 的状态不设置
	 */
	public static StateListDrawable newSelector(Context context, Drawable normal, Drawable pressed, Drawable focused, Drawable unable) {
		// StateListDrawable uses the first state set that matches, so the order below matters. The
		// empty set matches every state and must stay last, or it would hide the others.
		StateListDrawable bg = new StateListDrawable();
		if (pressed != null) {
			// Pressed counts only while enabled, so a disabled view never shows its pressed image.
			bg.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);
		}
		if (focused != null) {
			bg.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, focused);
		}
		if (unable != null) {
			// A negative attribute means the state is absent, that is, disabled.
			bg.addState(new int[]{-android.R.attr.state_enabled}, unable);
		}
		if (normal != null) {
			bg.addState(new int[]{}, normal);
		}
		return bg;
	}

	public static ColorStateList createColorStateList(int normal, int pressed) {
		// Pressed and focused both map to the pressed colour. The empty last row is the fallback
		// normal colour, again because the first matching row wins.
		int[][] states = new int[][]{{android.R.attr.state_pressed}, {android.R.attr.state_focused}, {}};
		return new ColorStateList(states, new int[]{pressed, pressed, normal});
	}

	/**
	 * 页面从右边滑入
	 */
	public static TranslateAnimation doInAnimation() {
		// X moves from one own width to the right (1f) to the laid-out position (0f) over 300 ms;
		// Y stays put.
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		animation.setDuration(300);
		return animation;
	}

	/**
	 * 页面向右边滑出
	 */
	public static TranslateAnimation doOutAnimation() {
		// The reverse of doInAnimation: from the laid-out position to one own width to the right,
		// also over 300 ms.
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		animation.setDuration(300);
		return animation;
	}

	/**
	 * 在非UI线程里等待页面的进场动画结束（最多等3秒）
	 */
	public static void waitAnimation(View page) {
		// Polls every 20 ms and returns as soon as the view has no animation or it has ended,
		// after 3000 ms at most, or on interrupt. It sleeps, so calling it on the UI thread would
		// stall drawing.
		long start = System.currentTimeMillis();
		while (page != null && System.currentTimeMillis() - start < 3000) {
			Animation animation = page.getAnimation();
			if (animation == null || animation.hasEnded()) {
				break;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
	}

	/**
	 * 把 text 中所有的 keyword 标成高亮色
	 */
	public static SpannableString setHighLightText(String text, String keyword) {
		return setHighLightText(text, keyword, 0xff96a8d0, true);
	}

	public static SpannableString setHighLightText(String text, String keyword, int color, boolean ignoreCase) {
		if (text == null) {
			text = "";
		}
		// A null text is treated as empty, and an empty keyword returns the text with no spans.
		SpannableString ss = new SpannableString(text);
		if (TextUtils.isEmpty(keyword)) {
			return ss;
		}
		// Case is folded only on copies used for matching; spans are set on the original text.
		String src = ignoreCase ? text.toLowerCase() : text;
		String key = ignoreCase ? keyword.toLowerCase() : keyword;
		int index = src.indexOf(key);
		while (index >= 0) {
			ss.setSpan(new ForegroundColorSpan(color), index, index + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The search resumes after the end of each match, so matches never overlap: text
			// "aaaa" with key "aa" highlights 0–2 and 2–4.
			index = src.indexOf(key, index + key.length());
		}
		return ss;
	}

	/**
	 * 截取页面画面，磨砂模糊后盖一层颜色，作为弹出页的背景
	 */
	public static Bitmap takeFakeGlassScreenShot(View view, int color) {
		// An unmeasured view of zero size yields null, so callers must handle a missing
		// background.
		if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
			return null;
		}
		// 缩小到1/4再模糊，省内存
		float scale = 0.25f;
		// Example: a 1080x1920 view becomes a 270x480 bitmap; Math.max keeps each side at least 1.
		int w = Math.max(1, (int) (view.getWidth() * scale));
		int h = Math.max(1, (int) (view.getHeight() * scale));
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		// Scaling the canvas by the same factor lets the full-size view draw into the quarter-size
		// bitmap.
		canvas.scale(scale, scale);
		view.draw(canvas);
		JniUtils.glassBlur(bmp);
		// The blur runs in place first. drawColor then blends the colour over the blurred pixels,
		// so a translucent colour tints them rather than replacing them.
		new Canvas(bmp).drawColor(color);
		return bmp;
	}

	public static Bitmap getFakeGlassBgBitmap(Context context, int color) {
		if (context instanceof Activity) {
			return takeFakeGlassScreenShot(((Activity) context).getWindow().getDecorView(), color);
		}
		// Without an Activity there is nothing to capture, so a plain bitmap of the colour is
		// returned at the same quarter scale of the screen.
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, getScreenW() / 4), Math.max(1, getScreenH() / 4), Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		return bmp;
	}

	public static void shakePhone(long milliseconds, Context context) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// If there is no vibrator service, the call is skipped and no error is raised.
		if (vibrator != null) {
			vibrator.vibrate(milliseconds);
		}
	}

	//---------------------------------- 文件 ----------------------------------

	/**
	 * 存储卡根目录
	 */
	public static String getSdcardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static long getSdcardAvaiableSize() {
		// The number of bytes this process can write on external storage.
		return new File(getSdcardPath()).getUsableSpace();
	}

	public static void delDir(String path) throws IOException {
		File file = new File(path);
		// A missing path counts as already deleted.
		if (!file.exists()) {
			return;
		}
		// listFiles is null for a plain file, so files go straight to delete. Directories are
		// emptied depth-first because delete fails on a non-empty directory.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				delDir(f.getAbsolutePath());
			}
		}
		if (!file.delete()) {
			// The first failed delete throws and stops the walk, leaving the remaining entries in
			// place.
			throw new IOException("can not delete " + path);
		}
	}

	/**
	 * 清除网页资源缓存
	 */
	public static void clearWebCacheFolder() {
		try {
			// If the external folder fails to delete, the exception skips the private folder as
			// well.
			delDir(getSdcardPath() + "/XAlien/appdata/webcache");
			if (sContext != null) {
				// getDir creates the folder if it is absent, and delDir then removes it again.
				File dir = sContext.getDir("webcache", Context.MODE_PRIVATE);
				delDir(dir.getAbsolutePath());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通知媒体库扫描新文件，让它出现在相册里
	 */
	public static void fileScan(Context context, String path) {
		if (context == null || path == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(Uri.fromFile(new File(path)));
		context.sendBroadcast(intent);
	}

	public static String createFileName() {
		// Millisecond time plus a random suffix from 0 to 9999; two names collide only when both
		// parts match.
		return "IMG_" + System.currentTimeMillis() + "_" + (int) (Math.random() * 10000);
	}

	public static String createFileNameByUrl(String url) {
		// Returns the 32 hex characters of the MD5, so the same URL always maps to the same name;
		// a null URL gives null.
		return md5sum(url);
	}

	/**
	 * 从 content:// 或 file:// 地址取得图片文件的路径
	 */
	public static String getAbsoluteImagePath(Uri uri, Context context) {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = null;
		try {
			// Reads the DATA column of the first row. No row, a missing column or a provider error
			// all give null, and the cursor is closed in every case.
			cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return path;
	}

	//---------------------------------- 图片 ----------------------------------

	/**
	 * 按最长边不超过 maxSize 解码图片
	 */
	public static Bitmap decodeFile(String path, int maxSize) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// The first pass reads only the size and allocates no pixels.
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		// An unreadable file reports -1, so the loop is skipped; the second decode then returns
		// null, which scaleBitmap passes through.
		int size = Math.max(opt.outWidth, opt.outHeight);
		opt.inSampleSize = 1;
		// Doubles the sample size while the next halving would still be at least maxSize, so the
		// decode stays at or above maxSize. A 4000x3000 file with maxSize 1000 gets 4 (4000/8 =
		// 500 would be too small) and decodes to about 1000x750.
		while (maxSize > 0 && size / (opt.inSampleSize * 2) >= maxSize) {
			opt.inSampleSize *= 2;
		}
		opt.inJustDecodeBounds = false;
		// Power-of-two sampling rarely lands exactly on maxSize, so scaleBitmap trims whatever
		// overshoot is left.
		return scaleBitmap(BitmapFactory.decodeFile(path, opt), maxSize);
	}

	/**
	 * 等比缩放到最长边为 maxSize，本来就小的图原样返回
	 */
	public static Bitmap scaleBitmap(Bitmap bmp, int maxSize) {
		// A maxSize of 0 or below means no limit.
		if (bmp == null || maxSize <= 0) {
			return bmp;
		}
		int size = Math.max(bmp.getWidth(), bmp.getHeight());
		if (size <= maxSize) {
			return bmp;
		}
		// Example: 3000x1500 with maxSize 1000 gives a scale of 1/3 and a 1000x500 result.
		float scale = (float) maxSize / size;
		return Bitmap.createScaledBitmap(bmp, Math.max(1, (int) (bmp.getWidth() * scale)), Math.max(1, (int) (bmp.getHeight() * scale)), true);
	}

	/**
	 * 图片长宽比超过 16:9
	 */
	public static boolean IsLargePicture(String path) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		int min = Math.min(opt.outWidth, opt.outHeight);
		int max = Math.max(opt.outWidth, opt.outHeight);
		// Compares by cross-multiplying to avoid division. 1920x1080 is exactly 16:9 (17280 on
		// both sides) and returns false, while 2000x1080 returns true. An unreadable file has
		// sizes of -1, and the min > 0 check makes it false.
		return min > 0 && max * 9 > min * 16;
	}

	/**
	 * JPG 的 EXIF 方向换成旋转角度
	 */
	public static int getJpgRotation(String file) {
		try {
			int orientation = new ExifInterface(file).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Flipped and transposed orientations fall through to 0, as do a missing or unreadable
			// tag.
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
			}
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * 图片存到缓存目录，返回文件路径，失败返回 null
	 */
	public static String saveTempImage(Bitmap bmp) {
		return saveImage(bmp, getSdcardPath() + "/XAlien/appdata/cache");
	}

	/**
	 * 分享用的图片，存到分享临时目录
	 */
	public static String saveShareTempImage(Bitmap bmp) {
		return saveImage(bmp, getSdcardPath() + "/XAlien/appdata/cache/share");
	}

	private static String saveImage(Bitmap bmp, String dir) {
		if (bmp == null || bmp.isRecycled()) {
			return null;
		}
		// The mkdirs result is not checked; if the directory is still missing, opening the stream
		// fails and null is returned.
		new File(dir).mkdirs();
		String path = dir + "/" + createFileName() + ".jpg";
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path);
			// Always JPEG at quality 90, whatever the source; any transparency is lost.
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			return path;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	//---------------------------------- 应用与设备 ----------------------------------

	public static PackageInfo getAppPackageInfo(Context context, String packageName) {
		try {
			// A package that is not installed gives null instead of an exception.
			return context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static String getAppVersion(Context context) {
		PackageInfo info = getAppPackageInfo(context, context.getPackageName());
		return info != null ? info.versionName : null;
	}

	/**
	 * 版本号去掉后缀，如 1.7.2_beta 返回 1.7.2
	 */
	public static String getAppVersionNoSuffix(Context context) {
		String ver = context != null ? getAppVersion(context) : null;
		if (ver == null) {
			return "";
		}
		int end = 0;
		// Keeps the leading run of digits and dots: "beta1" gives "". A null context or an unknown
		// version also gives "".
		while (end < ver.length() && (Character.isDigit(ver.charAt(end)) || ver.charAt(end) == '.')) {
			end++;
		}
		return ver.substring(0, end);
	}

	/**
	 * 插件(页面代码)更新按主版本号区分
	 */
	public static String getAppVersionOfCodeUpdateMode(Context context) {
		// Returns exactly what getAppVersionNoSuffix returns, so the two always change together.
		return getAppVersionNoSuffix(context);
	}

	public static String get_machine_imei() {
		String imei = null;
		if (sContext != null) {
			try {
				TelephonyManager tm = (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
				// Any failure here, such as a missing service or a denied permission, is swallowed
				// and the secure Android ID is used instead. Without init the result is "".
				imei = tm.getDeviceId();
			} catch (Exception e) {
			}
			if (TextUtils.isEmpty(imei)) {
				imei = Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
		}
		return imei != null ? imei : "";
	}

	public static boolean hasNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service and no active network both count as offline.
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}

	public static boolean isWifi() {
		if (sContext == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		// Returns true only when the active network is connected and of TYPE_WIFI; it is false
		// before init.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	//---------------------------------- 字符串 ----------------------------------

	public static String md5sum(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] b = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte v : b) {
				// Masking gives the unsigned byte value, so each byte prints as exactly two
				// lowercase hex digits, 32 characters in all.
				sb.append(String.format("%02x", v & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Also reached when str is null, since getBytes throws inside the try.
			return null;
		}
	}

	public static ArrayList<String> arrayToList(String[] array) {
		ArrayList<String> list = new ArrayList<String>();
		// A null array yields an empty list that can be modified.
		if (array != null) {
			for (String s : array) {
				list.add(s);
			}
		}
		return list;
	}

	/**
	 * 逗号分隔的字符串拆成数组，空串返回空数组
	 */
	public static String[] splitStr(String str) {
		if (TextUtils.isEmpty(str)) {
			return new String[0];
		}
		// String.split drops trailing empty items but keeps inner ones: "a,,b," gives ["a", "",
		// "b"].
		return str.split(",");
	}

	/**
	 * 去掉换行
	 */
	public static String filteLineBreak(String str) {
		if (str == null) {
			return null;
		}
		// Strips every CR and LF, so "a\r\nb" becomes "ab".
		return str.replaceAll("[\\r\\n]", "");
	}

	/**
	 * Thirteen entries: index m is the sign after month m's cutoff. December after its cutoff
	 * reads index 12, which repeats the first name to wrap into the new year.
	 */
	private static final String[] XINGZUO = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
			"巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
	private static final int[] XINGZUO_DAY = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

	/**
	 * 生日(月、日)对应的星座
	 */
	public static String dateMatchXingzuo(int month, int day) {
		if (month < 1 || month > 12) {
			return "";
		}
		// Before the month's cutoff day, the earlier sign applies. Month 3 day 25 has cutoff
		// XINGZUO_DAY[2] = 21 and returns XINGZUO[3]; day 10 would return XINGZUO[2]. The day
		// itself is not range-checked.
		return day < XINGZUO_DAY[month - 1] ? XINGZUO[month - 1] : XINGZUO[month];
	}

	/**
	 * 帖子正文：文字分段，图片依次接在文字后面
	 */
	public static String getHtmlString2(String content, JSONArray imgs, ArrayList<?> imgSizes) throws JSONException {
		StringBuilder sb = new StringBuilder();
		// All text paragraphs come first, then every image in imgs order. Each image's position i
		// serves both as its size index and as its click index.
		appendText(sb, content);
		if (imgs != null) {
			for (int i = 0; i < imgs.length(); i++) {
				appendImage(sb, imgs.getString(i), imgSizes, i);
			}
		}
		return sb.toString();
	}

	/**
	 * 图文混排的帖子正文：type 0 是文字，type 1 是图片，图片按顺序取 imgs 里上传后的地址
	 */
	public static String getHtmlString3(List<MixItem> items, JSONArray imgs, ArrayList<?> imgSizes) throws JSONException {
		StringBuilder sb = new StringBuilder();
		int img = 0;
		if (items != null) {
			for (MixItem item : items) {
				// Any type other than 1 is treated as text.
				if (item.type == 1) {
					if (imgs != null && img < imgs.length()) {
						appendImage(sb, imgs.getString(img), imgSizes, img);
					}
					// Every image item is counted even when imgs has no URL for it, so later
					// images keep their own positions in imgs and imgSizes.
					img++;
				} else {
					appendText(sb, item.text);
				}
			}
		}
		return sb.toString();
	}

	private static void appendText(StringBuilder sb, String text) {
		if (TextUtils.isEmpty(text)) {
			return;
		}
		// Each line becomes its own escaped paragraph, empty lines included: "a\n\nb" gives three
		// p elements, and the middle one is empty.
		for (String line : text.split("\n")) {
			sb.append("<p>").append(TextUtils.htmlEncode(line)).append("</p>");
		}
	}

	/**
	 * imgSizes 里是图片的宽高（PageDataInfo.ImageRect 的 width、hight 字段），按字段名读取，
	 * 这样工具类不依赖接口数据类
	 */
	private static void appendImage(StringBuilder sb, String url, ArrayList<?> imgSizes, int index) {
		// The URL is HTML-escaped so that quotes in it do not end the src attribute.
		sb.append("<p><img src=\"").append(TextUtils.htmlEncode(url)).append("\"");
		Object rect = imgSizes != null && index < imgSizes.size() ? imgSizes.get(index) : null;
		if (rect != null) {
			try {
				// getField finds only public fields. A missing field, a non-int value or any other
				// failure just leaves width and height out.
				int w = rect.getClass().getField("width").getInt(rect);
				int h = rect.getClass().getField("hight").getInt(rect);
				sb.append(" width=\"").append(w).append("\" height=\"").append(h).append("\"");
			} catch (Exception e) {
			}
		}
		// The click handler passes the image index as a string to a page-side object named
		// clickOnAndroid, which must exist in the WebView for taps to do anything.
		sb.append(" onclick=\"window.clickOnAndroid.clickImage('").append(index).append("')\"/></p>");
	}

	/**
	 * 帖子正文套上服务端下发的样式和脚本，成为完整的网页
	 */
	public static String getFullHtmlData(String content, String css, String js) {
		StringBuilder sb = new StringBuilder();
		sb.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"/>");
		sb.append("<meta name=\"viewport\" content=\"width=device-width,initial-scale=1,user-scalable=no\"/>");
		// css and js are inserted without escaping. content is expected to be finished HTML, such
		// as the output of getHtmlString2 or getHtmlString3.
		if (!TextUtils.isEmpty(css)) {
			sb.append("<style>").append(css).append("</style>");
		}
		sb.append("</head><body>").append(content);
		// The script goes at the end of body, so it runs after the content above it has been
		// parsed.
		if (!TextUtils.isEmpty(js)) {
			sb.append("<script>").append(js).append("</script>");
		}
		sb.append("</body></html>");
		return sb.toString();
	}

	//---------------------------------- 反射 ----------------------------------

	/**
	 * 按方法名和参数调用对象的方法（页面之间传参用），找不到或出错返回 null
	 */
	public static Object callMethod(Object obj, String name, Object... params) {
		if (obj == null || name == null) {
			return null;
		}
		// A null varargs array is treated as no arguments.
		if (params == null) {
			params = new Object[0];
		}
		// Searches the object's own class first, then each superclass. getDeclaredMethods also
		// returns private methods, and a subclass method wins over one with the same signature
		// higher up.
		for (Class<?> cls = obj.getClass(); cls != null; cls = cls.getSuperclass()) {
			for (Method m : cls.getDeclaredMethods()) {
				// The first match is invoked. If two overloads both accept the arguments, which
				// one runs depends on the unspecified order of getDeclaredMethods.
				if (m.getName().equals(name) && argsMatch(m.getParameterTypes(), params)) {
					try {
						m.setAccessible(true);
						return m.invoke(obj, params);
					} catch (Exception e) {
						e.printStackTrace();
						// An exception thrown by the method itself also yields null, as does a
						// void method, so null alone does not show failure.
						return null;
					}
				}
			}
		}
		return null;
	}

	private static boolean argsMatch(Class<?>[] types, Object[] args) {
		if (types.length != args.length) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			// Primitive parameters are compared against their wrapper class, because arguments
			// arrive boxed. There is no widening, so an Integer does not match a long parameter.
			Class<?> t = wrap(types[i]);
			if (args[i] == null) {
				// null can fill only a reference parameter.
				if (types[i].isPrimitive()) {
					return false;
				}
			} else if (!t.isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}

	private static Class<?> wrap(Class<?> c) {
		if (!c.isPrimitive()) return c;
		if (c == int.class) return Integer.class;
		if (c == boolean.class) return Boolean.class;
		if (c == long.class) return Long.class;
		if (c == float.class) return Float.class;
		if (c == double.class) return Double.class;
		if (c == short.class) return Short.class;
		if (c == byte.class) return Byte.class;
		// Only char remains among the primitive parameter types.
		return Character.class;
	}

	/**
	 * 四舍五入保留 digits 位小数，例如 roundTo(16f / 9f, 2) 为 1.78f（新版页面比较宽高比时用）
	 */
	public static float roundTo(float value, int digits) {
		// Rounds the shortest decimal form that Float.toString prints, not the binary value, so
		// 2.345f gives 2.35 under HALF_UP.
		return new java.math.BigDecimal(Float.toString(value)).setScale(digits, java.math.RoundingMode.HALF_UP).floatValue();
	}

	/**
	 * 按比例缩放成一张新的、可在上面画的图（scale 为 1 即同样大小的可改写副本）
	 */
	public static Bitmap scaleBitmap(Bitmap bmp, double scale) {
		// Sizes are rounded and at least 1: scale 0.5 on a 101x50 bitmap gives 51x25. An int
		// second argument selects scaleBitmap(Bitmap, int) instead, which treats it as a maximum
		// side length.
		int w = Math.max(1, (int) Math.round(bmp.getWidth() * scale));
		int h = Math.max(1, (int) Math.round(bmp.getHeight() * scale));
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// A null source rect draws the whole bitmap, and the filter flag smooths the resampling.
		new android.graphics.Canvas(out).drawBitmap(bmp, null, new android.graphics.Rect(0, 0, w, h), new android.graphics.Paint(android.graphics.Paint.FILTER_BITMAP_FLAG));
		return out;
	}

	/**
	 * 网址是否指向 gif 动图
	 */
	public static boolean isGifUrl(String url) {
		// Case-insensitive and matches anywhere in the URL, so ".GIF?x=1" still counts.
		return url != null && url.toLowerCase().contains(".gif");
	}
}
