/*
 * Keeps accounts, their access and refresh tokens and the upload tokens in static in-memory maps,
 * with helpers for new ids, random hex and digits, and the app's date strings; byToken throws
 * coded failures (205 expired, 216 unknown) that the routes pass on.
 */
package com.garnefen.stub;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The backend stand-in's shared state (part of the stand-in server, see Backend): accounts and their
 * tokens, in memory, seeded with nothing. Every area reads users from here; each area keeps its own
 * things (circles, shows, ...) in its own class. Routes run one at a time (the server has one
 * thread), so no locking is needed.
 */
public class Store {
	/** One account. Profile fields are kept under the names the app sends and reads (nickname, sex, ...). */
	public static class User {
		public final String id;
		public String mobile = "", zoneNum = "86", password = "";
		/** Third-party sign-ins bound to this account: "weixin"/"qq"/"sina" → the open id. */
		public final Map<String, String> thirdParty = new LinkedHashMap<>();
		public final JSONObject info = new JSONObject();
		/** user_flags of the login answer: p_flag (profile filled), t_flag (tags chosen; set by the tags area), m_flag, add_tag_popup_flag. */
		public final JSONObject flags = new JSONObject();
		public String token, refreshToken;
		public long expire;

		User(String id) {
			this.id = id;
		}

		public String nickname() {
			return info.optString("nickname", "");
		}

		public String icon() {
			return info.optString("avatar", "");
		}
	}

	/** Adds fields of other areas (counts, states) to a user's profile answer: (viewer or null, user, answer). */
	public interface ProfilePart {
		void add(User viewer, User user, JSONObject out) throws JSONException;
	}

	public static final Map<String, User> users = new LinkedHashMap<>();
	public static final List<ProfilePart> profileParts = new ArrayList<>();
	/** Token lifetime in seconds. */
	public static long tokenSeconds = 7 * 24 * 3600;
	private static final SecureRandom random = new SecureRandom();
	private static int nextId = 100001;

	/** IM/upload tokens of common/getImToken (UploadRoutes): access_token → {user id, identify, access_key, expire, file_name}. */
	public static final Map<String, String[]> imTokens = new LinkedHashMap<>();

	/** The user id of a valid (unexpired) IM token, or null. */
	public static String imTokenUser(String accessToken) {
		String[] t = imTokens.get(accessToken);
		return t == null || Long.parseLong(t[3]) < System.currentTimeMillis() / 1000 ? null : t[0];
	}

	public static User newUser() {
		User u = new User(String.valueOf(nextId++));
		users.put(u.id, u);
		return u;
	}

	public static User byId(String id) {
		return users.get(id);
	}

	public static User byMobile(String zone, String mobile) {
		for (User u : users.values()) {
			if (u.mobile.equals(mobile) && (zone == null || zone.isEmpty() || u.zoneNum.equals(zone))) return u;
		}
		return null;
	}

	/** The user of an access token; 205 when it has expired, 216 when it is unknown. */
	public static User byToken(String token) {
		for (User u : users.values()) {
			if (token != null && !token.isEmpty() && token.equals(u.token)) {
				if (u.expire < System.currentTimeMillis() / 1000) throw Backend.Fail.top(205, "token 过期");
				return u;
			}
		}
		throw Backend.Fail.top(216, "请重新登录");
	}

	/** Gives the user a new access token and refresh token. */
	public static void issueToken(User u) {
		u.token = randomHex(16);
		u.refreshToken = randomHex(16);
		u.expire = System.currentTimeMillis() / 1000 + tokenSeconds;
	}

	public static String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x));
		return sb.toString();
	}

	/** When (ms), as the app shows it: 刚刚, N分钟前, N小时前, then the date. */
	public static String ago(long ms) {
		long s = (System.currentTimeMillis() - ms) / 1000;
		if (s < 60) return "刚刚";
		if (s < 3600) return (s / 60) + "分钟前";
		if (s < 24 * 3600) return (s / 3600) + "小时前";
		return new SimpleDateFormat("MM-dd").format(new Date(ms));
	}

	/** The day (ms), as the app shows a date: yyyy-MM-dd. */
	public static String day(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
	}

	/** A number of the given digits, for verify codes. */
	public static String randomDigits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
		return sb.toString();
	}
}
