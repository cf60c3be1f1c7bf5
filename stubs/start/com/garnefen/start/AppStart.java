/*
 * Runs the app under Robolectric: it picks the launcher activity or one named by the start
 * property, registers a fresh phone account through ServiceUtils when user_id=new, and idles the
 * main looper for start.seconds. It then draws the decor view to a PNG and writes Robolectric's
 * log to a .log beside it; the backend runs only for that span and is always stopped.
 */
package com.garnefen.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.garnefen.stub.Backend;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.framework.FrameworkHost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (not a test): Robolectric is the app's host here. It resolves the activity from the
 * manifest as Android would (the launcher intent, or CommunityActivity with extras), starts the
 * backend stand-in, lets the main looper run and writes what the screen shows (PNG) and the log.
 * Run through build/start.sh (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		String which = System.getProperty("start", "launcher");
		File out = new File(System.getProperty("start.out", "target/start"));
		out.mkdirs();
		Context ctx = RuntimeEnvironment.getApplication();
		Intent intent;
		if ("launcher".equals(which)) {
			intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		} else {
			intent = new Intent().setClassName(ctx.getPackageName(), "com.garnefen.circle." + which);
			for (String kv : System.getProperty("extras", "").split(",")) {
				int eq = kv.indexOf('=');
				if (eq > 0) putExtra(intent, kv.substring(0, eq).trim(), kv.substring(eq + 1));
			}
		}
		ResolveInfo info = ctx.getPackageManager().resolveActivity(intent, 0);
		String name = info.activityInfo.name;
		Class<?> cls;
		try {
			cls = Class.forName(name);
		} catch (ClassNotFoundException e) {
			System.out.println(name + " is not built yet; README's \"Left out of the build\" says what keeps it out:");
			String file = name.replace('.', '/') + ".java";
			for (String line : Files.readAllLines(new File("README.md").toPath(), StandardCharsets.UTF_8)) {
				if (line.startsWith("- `" + file + "`")) System.out.println(line);
			}
			return;
		}
		ShadowLog.stream = System.out;
		// the device is a phone: its external storage (the SD card the app saves to) is mounted
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		try {
			// the embedding app hands its host in before the community starts
			cls.getMethod("setFrameworkHost", FrameworkHost.class).invoke(null, new ExampleHost());
		} catch (NoSuchMethodException e) {
			// not the embedded community
		}
		Backend backend = Backend.start();
		try {
			if ("new".equals(intent.getStringExtra("user_id"))) {
				hostAccount(intent);
			}
			Activity activity = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.getLong("start.seconds", 5)));
			View root = activity.getWindow().getDecorView();
			int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
			Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bmp));
			try (FileOutputStream png = new FileOutputStream(new File(out, which + ".png"))) {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
			}
		} finally {
			try (PrintWriter log = new PrintWriter(new File(out, which + ".log"), "UTF-8")) {
				for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
					log.println("VDIWEA".charAt(Math.max(0, Math.min(5, item.type - 2))) + "/" + item.tag + ": " + item.msg);
					if (item.throwable != null) item.throwable.printStackTrace(log);
				}
			}
			backend.stop();
		}
		System.out.println("wrote " + new File(out, which + ".png") + " and " + which + ".log");
	}

	/**
	 * user_id=new: the embedding app's user, an account it made with the community's backend (here a
	 * phone account on the stand-in, its verify code read from the stand-in), handed in by id and tokens.
	 */
	private static void hostAccount(Intent intent) throws Exception {
		String phone = String.valueOf(13800000000L + System.currentTimeMillis() % 100000000L);
		ServiceUtils.getVerityCodeVerSns(new JSONObject().put("phone", phone));
		PageDataInfo.LoginInfo info = ServiceUtils.mobileRegisterVerSns(new JSONObject().put("reg_type", "mobile")
				.put("mobile", phone).put("verify_code", Backend.call("AccountRoutes", "verifyCode", phone)).put("pwd", "123456"));
		intent.putExtra("user_id", info.userId).putExtra("access_token", info.token).putExtra("refresh_token", info.refreshToken);
	}

	/** key=value is a string extra; key:int=1, key:bool=true and key:array=a|b give the other types. */
	private static void putExtra(Intent intent, String key, String value) {
		int colon = key.indexOf(':');
		String type = colon > 0 ? key.substring(colon + 1) : "";
		key = colon > 0 ? key.substring(0, colon) : key;
		if ("int".equals(type)) intent.putExtra(key, Integer.parseInt(value.trim()));
		else if ("bool".equals(type)) intent.putExtra(key, Boolean.parseBoolean(value.trim()));
		else if ("array".equals(type)) intent.putExtra(key, value.split("\\|"));
		else intent.putExtra(key, value);
	}
}
