/*
 * Test helpers that boot the launcher activity under Robolectric against Backend, run the main
 * looper, find shown views by class or exact text, read private fields by reflection and create
 * logged-in accounts through ServiceUtils. A test usually calls start(), then account() to
 * register and log in, then opens pages and polls with until() while find, page, text and field
 * inspect the view tree. Background requests hand their answers to the main looper, so a check
 * after a tap only sees them once idle() or until() has run it. account() ends logged in as the
 * new user, and as() switches the saved login between accounts made earlier.
 */
package com.velrivex.common.login;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garnefen.circle.Configure;
import com.garnefen.circle.UserPermissionManager;
import com.garnefen.circle.XAlien;
import com.garnefen.stub.Backend;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the login/my page tests: the app under Robolectric, its pages and the stand-in backend. */
public class Pages {
	/**
	 * Seeded from the clock so that separate runs start from different phone numbers; newPhone
	 * moves it on by one on each call.
	 */
	private static int nextPhone = (int) (System.nanoTime() % 1000000);

	/** Starts the launcher activity as the app starts (logged out unless a login is saved). */
	public static XAlien start() throws Exception {
		// The backend is started before the activity so that requests fired during activity setup
		// get answers.
		Backend.start();
		XAlien app = Robolectric.buildActivity(XAlien.class).setup().get();
		// Runs the work the activity posted to the main looper during setup, so the first page is
		// in place when start returns.
		idle();
		return app;
	}

	public static void idle() {
		// Robolectric's main looper runs only when told to; this runs every task due now without
		// moving its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (background requests post their answers there). */
	public static void until(Callable<Boolean> c) throws Exception {
		// Up to 400 rounds of 20 ms looper time plus 20 ms real sleep, so about 8 s of looper time
		// and at least 8 s of wall time pass before it gives up.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // lets layout passes (frames) run too
			if (Boolean.TRUE.equals(c.call())) return;
			// Real sleep gives worker threads time, since the looper's clock does not advance for
			// them.
			Thread.sleep(20);
		}
		// One last check; on failure the message carries the latest toast text so the app's last
		// report shows in the test output.
		assertTrue("timed out (last toast: " + toast() + ")", c.call());
	}

	/** The shown view of that class (a page is a view), or null. */
	public static <T> T find(View v, Class<T> c) {
		// A match must also be shown, so a page of the right class hidden behind another is
		// skipped.
		if (c.isInstance(v) && v.isShown()) return c.cast(v);
		if (v instanceof ViewGroup) {
			// Children are walked from last to first, so the topmost (last added) match wins, for
			// example a page pushed over another of the same class.
			for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
				T t = find(((ViewGroup) v).getChildAt(i), c);
				if (t != null) return t;
			}
		}
		return null;
	}

	public static <T> T page(XAlien app, Class<T> c) {
		// Searches from the activity window's decor view only, so it never finds views in popup
		// windows or dialogs, which have their own windows.
		return find(app.getWindow().getDecorView(), c);
	}

	/** The shown TextView whose text is exactly this. */
	public static TextView text(View v, String s) {
		// contentEquals compares against any CharSequence, so styled text matches too; unlike
		// find, children are searched first to last, so the earliest match in layout order wins.
		if (v instanceof TextView && s.contentEquals(((TextView) v).getText()) && v.isShown()) return (TextView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = text(((ViewGroup) v).getChildAt(i), s);
				if (t != null) return t;
			}
		}
		return null;
	}

	/** A shown TextView holding a bare 10-digit number (a Unix time printed as it came), or null. */
	public static TextView rawTime(View v) {
		// The pattern must cover the whole text, so "1234567890" matches while "1234567890 s" or
		// an 11-digit number does not.
		if (v instanceof TextView && ((TextView) v).getText().toString().matches("\\d{10}") && v.isShown()) return (TextView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = rawTime(((ViewGroup) v).getChildAt(i));
				if (t != null) return t;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(Object o, String name) throws Exception {
		// Walks up the class chain because getDeclaredField only sees fields declared in that
		// exact class, not inherited ones.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				// Lifts private access so tests can read view fields the page classes do not
				// expose.
				f.setAccessible(true);
				// The cast is unchecked: a wrong type argument fails only where the caller uses
				// the value, with a ClassCastException.
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
				// 父类里找
			}
		}
		// Reached only when no class in the chain declares the name.
		throw new NoSuchFieldException(name);
	}

	/** The text of the latest toast (the app's toasts carry their text in a view). */
	public static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// Null when no toast has been shown yet.
		if (t == null) return null;
		// A toast built from plain text has no custom view and the shadow holds its text;
		// otherwise the text is gathered from the toast's own view.
		if (t.getView() == null) return ShadowToast.getTextOfLatestToast();
		StringBuilder sb = new StringBuilder();
		texts(t.getView(), sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		// Texts are joined with no separator in depth-first order, so a title "A" and a message
		// "B" give "AB"; buttons count too, being TextViews.
		if (v instanceof TextView) sb.append(((TextView) v).getText());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
		}
	}

	public static String newPhone() {
		// The offset stays below 100000000 in size, so the result always has 11 digits; for
		// example nextPhone 123456 gives "13900123456".
		return String.valueOf(13900000000L + (nextPhone++ % 100000000));
	}

	/** The verify code the stand-in made for the mobile (sent nowhere but its log). */
	public static String code(String phone) {
		// Reads the code straight from the backend's AccountRoutes, so no message delivery is
		// involved; the phone-binding test polls this until it returns non-null.
		return (String) Backend.call("AccountRoutes", "verifyCode", phone);
	}

	/** Registers an account through the app's own calls, with nickname, sex and tags, and logs it in (uid, token, refresh token, phone). */
	public static String[] account(String phone, String pwd, String nickname) throws Exception {
		// Asking for a code first makes the backend create the one that registration then checks.
		ServiceUtils.getVerityCodeVerSns(new JSONObject().put("phone", phone));
		PageDataInfo.LoginInfo info = ServiceUtils.mobileRegisterVerSns(new JSONObject().put("reg_type", "mobile")
				.put("mobile", phone).put("verify_code", code(phone)).put("pwd", pwd));
		// The order uid, token, refresh token, phone is what as() reads by index.
		String[] user = {info.userId, info.token, info.refreshToken, phone};
		// The profile and tag calls that follow run as the saved login, so as() has to come first.
		as(user);
		ServiceUtils.reqEditUserInfo(new JSONObject().put("nickname", nickname).put("sex", "女"));
		PageDataInfo.RegisterPageTagInfoNew tags = ServiceUtils.getRegisterTagListnew(new JSONObject());
		// Takes the first offered tag from each list; an empty list from the backend would throw
		// IndexOutOfBoundsException here.
		ServiceUtils.addTagsNew(new JSONObject().put("like", tags.mIlike.get(0).utag_id).put("im", tags.mIam.get(0).utag_id));
		// The nickname is saved in Configure as well as sent to the server.
		Configure.setNickname(nickname);
		return user;
	}

	/** Makes the app logged in as this account, with its permissions (as a login does). */
	public static void as(String[] user) {
		Configure.setLoginUid(user[0]);
		Configure.setLoginToken(user[1]);
		Configure.setRefreshToken(user[2]);
		Configure.setLoginPhoneNum(user[3]);
		Configure.setLoginTarget("login");
		// Runs after the login fields are set, so the permission list is fetched for this user
		// rather than the previous one.
		UserPermissionManager.getPermissionList();
	}
}
