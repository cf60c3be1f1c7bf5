/*
 * Shared helpers for the circle tests. start and user log in fresh accounts through Pages, and me
 * and use save and restore the logged-in uid and token held in Configure. circle, join, thread and
 * floor create data through ServiceUtils as whoever is logged in at the time of the call. Screen
 * checks rely on await, which advances Robolectric's main looper and polls a Callable; click,
 * inList and all build on it to find and press views. name makes unique names from a counter
 * seeded from the clock.
 */
package com.velrivex.common.circle;

import com.garnefen.circle.Configure;
import com.garnefen.circle.XAlien;
import com.velrivex.common.login.Pages;
import com.velrivex.common.serverapi.ServiceUtils;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/** Helpers of the circle tests: the started app with a user logged in, and circles and threads made through the app's own calls. */
public class Circles {
	/**
	 * Counter behind name(): it starts at System.nanoTime() % 100000, which is 0 to 99999, and
	 * rises by one per call, so names never repeat within a run.
	 */
	private static int n = (int) (System.nanoTime() % 100000);

	/** Runs the main looper (its clock too: pages post with delays) until the value is there (not null, not false) and returns it. */
	public static <T> T await(Callable<T> c) throws Exception {
		// At most 500 rounds of 20 ms of looper time plus 20 ms of real sleep, about 10 s of real
		// time, before giving up; the sleep gives other threads time to deliver results.
		for (int i = 0; i < 500; i++) {
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			T v = c.call();
			// A value counts as ready when it is non-null and not Boolean.FALSE, so one helper can
			// wait for views and ids as well as for boolean conditions.
			if (v != null && !Boolean.FALSE.equals(v)) return v;
			Thread.sleep(20);
		}
		// The failure message carries a dump of the main window's view tree, showing what was on
		// screen when the wait ran out.
		throw new AssertionError("timed out" + dump(com.garnefen.circle.XAlien.main.getWindow().getDecorView(), ""));
	}

	/** Clicks the view or the nearest of its parents that takes clicks (list rows, grid items). */
	public static void click(android.view.View v) {
		// Climbs the parents until one has a click listener, so clicking a text inside a row
		// reaches the row's handler; Pages.idle then runs what the click posted.
		while (v != null && !v.hasOnClickListeners()) {
			v = v.getParent() instanceof android.view.View ? (android.view.View) v.getParent() : null;
		}
		v.performClick();
		Pages.idle();
	}

	/** A picture file as the photo picker and clip pages hand it on. */
	public static String picture() throws Exception {
		// Writes a 64x64 single-colour PNG to a temp file and returns its path, the form in which
		// the editor and reply pages take pictures.
		java.io.File f = java.io.File.createTempFile("pic", ".png");
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366cc);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
			b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getPath();
	}

	/** Waits for the text to be in the list's rows, scrolling up to the top and then down to find it; returns its view. */
	public static android.widget.TextView inList(final android.widget.ListView list, final String text) throws Exception {
		// row counts the polls: the first five scroll up by 10000 px to reach the top, and later
		// ones scroll down 200 px each, so the text is searched from the top downward.
		final int[] row = {0};
		return await(() -> {
			list.scrollListBy(row[0]++ < 5 ? -10000 : 200);
			Pages.idle();
			return Pages.text(list, text);
		});
	}

	/** The shown views of that class under v, in layout order. */
	public static <T> java.util.List<T> all(android.view.View v, Class<T> c) {
		// Walks depth-first and adds v before its children, so the result is in view-tree order; a
		// child of a hidden parent is never added, because its isShown is false as well.
		java.util.List<T> out = new java.util.ArrayList<>();
		if (c.isInstance(v) && v.isShown()) out.add(c.cast(v));
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) out.addAll(all(((android.view.ViewGroup) v).getChildAt(i), c));
		}
		return out;
	}

	/**
	 * Writes one line per view, indented one space per level, giving the class, a hidden mark, the
	 * size and any text.
	 */
	static String dump(android.view.View v, String ind) {
		StringBuilder sb = new StringBuilder("\n" + ind + v.getClass().getSimpleName() + (v.isShown() ? "" : " (hidden)") + " " + v.getWidth() + "x" + v.getHeight()
				+ (v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : ""));
		if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) sb.append(dump(((android.view.ViewGroup) v).getChildAt(i), ind + " "));
		return sb.toString();
	}

	/** A name not used before in this run. */
	public static String name(String prefix) {
		return prefix + (n++);
	}

	/** Starts the app and logs a new user in; returns the app. */
	public static XAlien start(String nickname) throws Exception {
		XAlien app = Pages.start();
		// Every call makes an account on a new phone number, so tests never share a user.
		Pages.account(Pages.newPhone(), "123456", nickname);
		return app;
	}

	/** Logs a new user in (the circles' second person); returns {uid, token} to switch back with use(). */
	public static String[] user(String nickname) throws Exception {
		// Returns the new account's uid and token through me(), so a test can save both before
		// switching users.
		Pages.account(Pages.newPhone(), "123456", nickname);
		return me();
	}

	public static String[] me() {
		return new String[]{Configure.getLoginUid(), Configure.getLoginToken()};
	}

	/**
	 * Sets both uid and token, so ServiceUtils calls and pages after this act as that account.
	 */
	public static void use(String[] who) {
		Configure.setLoginUid(who[0]);
		Configure.setLoginToken(who[1]);
	}

	/** A circle of the logged-in user (anyone may join, or only with a keeper's yes); returns its id. */
	public static int circle(String name, boolean check) throws Exception {
		return circle(name, check, "1");
	}

	/** The same in a category (quan/tags id; the hot threads show three per category). */
	public static int circle(String name, boolean check, String tag) throws Exception {
		// join_check is 1 when check is true and 2 otherwise; the summary is always name + 的简介,
		// which CircleDetailTest looks for on the info page. The result string is parsed as the
		// new circle's id, so a non-numeric result throws NumberFormatException.
		return Integer.parseInt(ServiceUtils.establishCircle(new JSONObject().put("name", name).put("qtag_id", tag)
				.put("quan_icon", "").put("join_check", check ? 1 : 2).put("summary", name + "的简介")).result);
	}

	public static void join(int quan) throws Exception {
		ServiceUtils.jionCircle(new JSONObject().put("quan_id", quan));
	}

	/** A thread posted by the logged-in user; returns its id. */
	public static int thread(int quan, String title) throws Exception {
		// The content is the title wrapped in a paragraph with no images, and thread_id is parsed
		// to an int in the same way as a circle id.
		return Integer.parseInt(ServiceUtils.postCreatePost(new JSONObject().put("quan_id", String.valueOf(quan)).put("title", title)
				.put("content", "<p>" + title + "的内容</p>").put("type", "1").put("imgs", new JSONArray())).thread_id);
	}

	/** A floor under a thread; returns its id. */
	public static int floor(int quan, int thread, String text) throws Exception {
		// Unlike thread(), the reply call's result is returned as it comes, with no parsing.
		return ServiceUtils.postCreateReplyPost(new JSONObject().put("quan_id", quan).put("thread_id", thread)
				.put("content", text).put("imgs", new JSONArray())).result;
	}
}
