package com.garnefen.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Backend stand-in, accounts area: verify codes (sent nowhere: the code the server made is written
 * to its log and kept in {@link #codes}), registration, login by password or by a third-party
 * sign-in, tokens, passwords, the user's profile and bound mobile.
 */
public class AccountRoutes implements Backend.Area {
	/** Codes sent, by purpose and mobile ("reg:138…", "find:…", "bind:…"). */
	static final Map<String, String> codes = new HashMap<>();
	/** Where the last code for a mobile went (any purpose). */
	static final Map<String, String> lastCode = new HashMap<>();

	@Override
	public void register(Backend b) {
		b.r("MessageVerify/SendPhoneVerifyCode", q -> {
			String phone = q.need("phone");
			if (Store.byMobile(null, phone) != null) throw new Backend.Fail(10010, "这个号码已经注册过了\\n你可以选择直接登录");
			return send("reg", phone);
		});
		b.r("OAuth/Register", q -> {
			String mobile = q.need("mobile");
			String pwd = q.need("pwd");
			if (Store.byMobile(null, mobile) != null) throw new Backend.Fail(10007, "这个号码已经注册过了");
			check("reg", mobile, q.need("verify_code"));
			Store.User u = Store.newUser();
			u.mobile = mobile;
			u.password = pwd;
			Store.issueToken(u);
			Backend.log("注册 " + u.id + " " + mobile);
			return loginResult(u, true);
		});
		b.r("OAuth/Login", q -> {
			String name = q.need("username");
			String pwd = q.need("password");
			Store.User u = Store.byMobile(null, name);
			if (u == null && "name".equals(q.str("type"))) u = Store.byId(name);
			if (u == null) throw new Backend.Fail(10005, "账号不存在");
			if (!u.password.equals(pwd)) throw new Backend.Fail(10006, "密码错误");
			Store.issueToken(u);
			return loginResult(u, false);
		});
		b.r("OAuth/RefreshToken", q -> {
			String refresh = q.need("refresh_token");
			Store.User u = Store.byId(q.str("user_id"));
			if (u == null || !refresh.equals(u.refreshToken)) throw Backend.Fail.top(216, "请重新登录");
			Store.issueToken(u);
			return new JSONObject().put("access_token", u.token).put("expire_time", String.valueOf(u.expire))
					.put("refresh_token", u.refreshToken);
		});
		b.r("MessageVerify/SendFindVerifyCode", q -> {
			String phone = q.need("phone");
			if (Store.byMobile(null, phone) == null) throw new Backend.Fail(10011, "该手机号还没有注册");
			return send("find", phone);
		});
		b.r("OAuth/find", q -> {
			String mobile = q.need("mobile");
			String pwd = q.need("password");
			Store.User u = Store.byMobile(null, mobile);
			if (u == null) throw new Backend.Fail(10011, "该手机号还没有注册");
			check("find", mobile, q.need("verify_code"));
			u.password = pwd;
			u.token = u.refreshToken = null; // 重新登录
			return null;
		});
		b.r("OAuth/ChangePasswd", q -> {
			Store.User u = q.user();
			String now = q.need("n_pwd");
			if (!u.password.equals(q.str("c_pwd"))) throw new Backend.Fail(10006, "原密码错误");
			u.password = now;
			return null;
		});
		b.r("User/LoginUserInfo", q -> profile(q.user(), q.user()));
		b.r("User/UserInfoById", q -> {
			Store.User viewer = q.userOrNull();
			Store.User u = Store.byId(q.str("user_id"));
			if (u == null) throw new Backend.Fail(10005, "用户不存在");
			return profile(viewer, u);
		});
		b.r("User/EditUserInfo", q -> {
			Store.User u = q.user();
			for (java.util.Iterator<String> it = q.param.keys(); it.hasNext(); ) {
				String k = it.next();
				if (k.equals("user_id") || k.equals("access_token") || k.equals("is_optimize")) continue;
				String v = q.str(k);
				if (k.equals("nickname") && v.trim().isEmpty()) throw new Backend.Fail(10001, "昵称不能为空");
				if (k.equals("location_id")) {
					String name = CommonRoutes.locationName(v);
					if (name == null) throw new Backend.Fail(10001, "没有这个地区");
					u.info.put("location_name", name);
				}
				u.info.put(k.equals("user_icon") ? "avatar" : k, v);
			}
			return null;
		});
		b.r("MessageVerify/SendBindMobileVerifyCode", q -> {
			Store.User u = q.user();
			String mobile = q.need("mobile");
			Store.User other = Store.byMobile(null, mobile);
			if (other != null && other != u) {
				throw new Backend.Fail(10010, "该手机号已注册").attach("req_after_popup_msg", "该手机号已注册，\\n是否退出当前账号，用该手机号登录？");
			}
			return send("bind", mobile);
		});
		b.r("User/BindMobile", q -> {
			Store.User u = q.user();
			String mobile = q.need("mobile");
			String pwd = q.need("password");
			Store.User other = Store.byMobile(null, mobile);
			if (other != null && other != u) throw new Backend.Fail(10010, "该手机号已注册");
			check("bind", mobile, q.need("verify_code"));
			u.mobile = mobile;
			u.password = pwd;
			return new Backend.Msg("绑定成功", null);
		});
		b.r("TPOAuth/WeiXinLogin", q -> thirdPartyLogin(q, "weixin"));
		b.r("TPOAuth/QQLogin", q -> thirdPartyLogin(q, "qq"));
		b.r("TPOAuth/SinaLogin", q -> thirdPartyLogin(q, "sina"));
	}

	/** The last verify code the server made for a mobile (tests read it; the log holds it too). */
	public static String verifyCode(String mobile) {
		return lastCode.get(mobile);
	}

	/** Makes a user's access token expired, as time would (tests of the app's token refresh). */
	public static void expireToken(String userId) {
		Store.byId(userId).expire = System.currentTimeMillis() / 1000 - 1;
	}

	private static Object send(String purpose, String mobile) {
		if (!mobile.matches("\\d{5,15}")) throw new Backend.Fail(10002, "手机号码格式不正确");
		String code = Store.randomDigits(6);
		codes.put(purpose + ":" + mobile, code);
		lastCode.put(mobile, code);
		Backend.log("验证码 " + purpose + " " + mobile + ": " + code);
		return new Backend.Msg("验证码发送成功", null);
	}

	private static void check(String purpose, String mobile, String code) {
		if (!code.equals(codes.get(purpose + ":" + mobile))) throw new Backend.Fail(10008, "验证码错误");
		codes.remove(purpose + ":" + mobile);
	}

	/** Logs in the account bound to the sign-in's open id, making one on its first sign-in. */
	private static Object thirdPartyLogin(Backend.Req q, String platform) throws JSONException {
		String openId = q.str("openid");
		if (openId.isEmpty()) {
			openId = q.need("code"); // 微信: the sign-in stand-in's code stands for the WeChat account
		} else {
			q.need("access_token"); // QQ, 微博: the open id with the sign-in's token
		}
		Store.User u = null;
		for (Store.User x : Store.users.values()) {
			if (openId.equals(x.thirdParty.get(platform))) u = x;
		}
		boolean first = u == null;
		if (first) {
			u = Store.newUser();
			u.thirdParty.put(platform, openId);
			Backend.log("第三方注册 " + platform + " " + openId + " -> " + u.id);
		}
		Store.issueToken(u);
		return loginResult(u, first);
	}

	/** The login answer: the shapes both the password login's and the third-party login's decoders read. */
	static JSONObject loginResult(Store.User u, boolean first) throws JSONException {
		JSONObject info = new JSONObject(u.info.toString());
		info.put("user_id", u.id).put("is_first_login", first ? 1 : 0).put("user_idents", new JSONObject().put("kol", 0));
		flags(u);
		JSONObject tp = new JSONObject();
		for (String p : new String[] {"qq", "weixin_open", "sina"}) {
			tp.put("is_bind_" + p, u.thirdParty.containsKey(p.replace("_open", "")) ? "1" : "0");
		}
		JSONObject bind = new JSONObject().put("tp", tp)
				.put("mobile", new JSONObject().put("login_mobile", u.mobile).put("zone_num", u.zoneNum));
		String sig = u.token.substring(0, 16);
		JSONObject tencent = new JSONObject().put("sig", sig).put("appid", "0").put("acctype", "0").put("appid3rd", "0")
				.put("user_info", info).put("bind_state", bind);
		JSONObject auth = new JSONObject().put("rule", "").put("resource_auth_list", new JSONArray());
		JSONObject sub = new JSONObject().put("tencent_token", tencent).put("tencent", tencent.toString())
				.put("sig", sig).put("appid", "0").put("acctype", "0").put("appid3rd", "0")
				.put("user_info", info).put("user_flags", u.flags).put("bind_state", bind)
				.put("options", new JSONObject().put("defhome", u.info.optString("defhome", "")))
				.put("resource_auth", auth);
		return new JSONObject().put("user_id", u.id).put("access_token", u.token)
				.put("expire_time", String.valueOf(u.expire)).put("refresh_token", u.refreshToken).put("sub", sub);
	}

	/** Brings the user's flags up to date: p_flag (nickname and sex filled), m_flag (mobile bound); t_flag is the tags area's. */
	static JSONObject flags(Store.User u) throws JSONException {
		boolean filled = u.info.optString("nickname").length() > 0 && u.info.optString("sex").length() > 0;
		u.flags.put("p_flag", filled ? "1" : "0");
		if (!u.flags.has("t_flag")) u.flags.put("t_flag", "0");
		u.flags.put("m_flag", u.mobile.isEmpty() ? "0" : "1");
		if (!u.flags.has("add_tag_popup_flag")) u.flags.put("add_tag_popup_flag", "0");
		return u.flags;
	}

	/** A user's profile as User/LoginUserInfo and User/UserInfoById answer it, with the other areas' parts. */
	static JSONObject profile(Store.User viewer, Store.User u) throws JSONException {
		JSONObject out = new JSONObject(u.info.toString());
		out.put("user_id", u.id).put("user_name", u.id).put("avatar", u.icon()).put("mobile", u.mobile).put("zone_num", u.zoneNum)
				.put("user_idents", new JSONObject().put("kol", 0));
		for (Store.ProfilePart part : Store.profileParts) part.add(viewer, u, out);
		return out;
	}
}
