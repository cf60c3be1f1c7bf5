package com.velrivex.common.friendbytag;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.garnefen.circle.XAlien;
import com.velrivex.common.login.Pages;
import com.velrivex.framework.Event;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/** Helpers of the people tests: users made through the app's calls, pages opened as the app opens them. */
public class People {
	/** Registers a user through the app's calls (with the first tags offered) and stays logged in as them. */
	public static String[] user(String nickname) throws Exception {
		return Pages.account(Pages.newPhone(), "pw1234", nickname);
	}

	/** Loads a page by its id and pops it up, as the app does. */
	public static IPage open(XAlien app, int id) {
		IPage page = PageLoader.loadPage(id, app);
		app.popupPage(page);
		return page;
	}

	/** The device's GPS fix (lat, lon), reported again every second while set. */
	private static double[] fix;

	/**
	 * Runs the main looper, its clock moving (animations end), until the condition holds. Frames come only
	 * with the clock (the never-ending "searching" animations would otherwise keep one idle going).
	 */
	public static void until(Callable<Boolean> c) throws Exception {
		ShadowChoreographer.setPaused(true);
		for (int i = 0; i < 1000; i++) {
			if (fix != null && i % 10 == 0) report();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (Boolean.TRUE.equals(c.call())) return;
			Thread.sleep(20);
		}
		assertTrue("timed out", c.call());
	}

	/** The device: location permission given and its GPS at lat, lon (WGS-84), reported while until() runs. */
	public static void gps(double lat, double lon) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		fix = new double[]{lat, lon};
		report();
	}

	private static void report() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(fix[0]);
		l.setLongitude(fix[1]);
		l.setAccuracy(5);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(l);
	}

	/** The page of that class once it shows (a page popped up with a slide shows when the slide starts). */
	public static <T> T shown(XAlien app, Class<T> c) throws Exception {
		until(() -> Pages.page(app, c) != null);
		return Pages.page(app, c);
	}

	/** Whether a listener of this page (an inner class of it) is still on the app's event bus. */
	public static boolean listening(Object page) throws Exception {
		Field bus = Event.class.getDeclaredField("sEventListeners");
		bus.setAccessible(true);
		for (Object l : new ArrayList<>((List<?>) bus.get(null))) {
			for (Field f : l.getClass().getDeclaredFields()) {
				f.setAccessible(true);
				if (f.getName().startsWith("this$") && f.get(l) == page) return true;
			}
		}
		return false;
	}

	/** The row (child of the list) that shows this text, or null. */
	public static View row(ViewGroup list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (Pages.text(list.getChildAt(i), text) != null) return list.getChildAt(i);
		}
		return null;
	}
}
