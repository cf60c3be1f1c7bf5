package com.garnefen.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.ToIntFunction;

/**
 * Backend stand-in, "my page" area: follows and fans (Friend/*), visitors (UserVisitor/*), coins
 * (Credit/*), the default album (UserDefaultAlbum/*), the blacklist (User/BlockList, AtBlock,
 * UnBlock), feedback (complain/suggest), the my-page answer (UiMine/Index), the user's permissions
 * (User/RoleResource), the home page setting (UserOption/SetDefHome) and the market page's app list. Everything is made by the
 * app's calls; the counts and states also go into the profile answers (Store.profileParts).
 */
public class MineRoutes implements Backend.Area {
	/** Who each user follows, in the order followed. */
	static final Map<String, Set<String>> follows = new HashMap<>();
	/** How many fans each user had when they last opened their fans list ("new fans" are the rest). */
	static final Map<String, Integer> fansSeen = new HashMap<>();
	/** Visits, oldest first: {visitor, target, time ms}. */
	static final List<String[]> visits = new ArrayList<>();
	/** Whom each user has blocked. */
	static final Map<String, Set<String>> blocks = new HashMap<>();
	/** Each user's default album: image URLs, newest first. */
	static final Map<String, List<String>> albums = new HashMap<>();
	/** Coin records of each user: receive_id → {notice_content, credit_value, is_get, add_time}. */
	static final Map<String, Map<String, JSONObject>> credits = new HashMap<>();
	/** Feedback the app sent: "user_id: content". */
	static final List<String> suggestions = new ArrayList<>();
	/** Apps the market page recommends: {id, class-id, name, thumb, downloadurl, info}. */
	static final List<String[]> recommended = new ArrayList<>();
	/** Counts other areas keep ("article": shows of a user, "quan": circles of a user); 0 while an area adds none. */
	public static final Map<String, ToIntFunction<String>> counters = new HashMap<>();
	/** Coins a day's first visit earns. */
	static final int DAILY_COINS = 5;
	private static int nextReceiveId = 1;

	@Override
	public void register(Backend b) {
		Store.profileParts.add((viewer, u, out) -> {
			out.put("fans_num", String.valueOf(fans(u.id).size())).put("friend_num", String.valueOf(set(follows, u.id).size()))
					.put("new_fans_num", String.valueOf(newFans(u.id))).put("my_show_num", count("article", u.id))
					.put("my_quan_num", count("quan", u.id)).put("user_level", level(u.id))
					.put("credit", credit(u.id)).put("imgs", new JSONArray(album(u.id))).put("img_shows", new JSONArray(album(u.id)))
					.put("state_with_me", new JSONObject().put("im_shield_state", viewer != null && blocked(viewer.id, u.id) ? 1 : 0));
			if (viewer != null && viewer != u) out.put("follow_state", followState(viewer.id, u.id));
		});

		b.r("Friend/Follow", q -> {
			Store.User me = q.user();
			Store.User f = other(q.need("friend_id"));
			if (f == me) throw new Backend.Fail(10001, "不能关注自己");
			if (blocked(f.id, me.id)) throw new Backend.Fail(10012, "对方已把你拉黑，不能关注");
			if (blocked(me.id, f.id)) throw new Backend.Fail(10012, "你已把对方拉黑，不能关注");
			if (!set(follows, me.id).add(f.id)) throw new Backend.Fail(10013, "已经关注过了");
			return new Backend.Msg("关注成功", followState(me.id, f.id));
		});
		b.r("Friend/UnFollow", q -> {
			Store.User me = q.user();
			Store.User f = other(q.need("friend_id"));
			if (!set(follows, me.id).remove(f.id)) throw new Backend.Fail(10014, "还没有关注");
			return new Backend.Msg("已取消关注", followState(me.id, f.id));
		});
		b.r("Friend/RmFan", q -> {
			Store.User me = q.user();
			Store.User fan = other(q.need("fan_id"));
			if (!set(follows, fan.id).remove(me.id)) throw new Backend.Fail(10014, "TA不是你的粉丝");
			return new Backend.Msg("已移除该粉丝", null);
		});
		b.r("Friend/FollowStateUI", q -> {
			Store.User me = q.user();
			String state = followState(me.id, other(q.need("f_user_id")).id);
			return stateUi(state);
		});
		b.r("Friend/GetFriendsNum", q -> String.valueOf(set(follows, who(q).id).size()));
		b.r("Friend/GetFansNum", q -> String.valueOf(fans(who(q).id).size()));
		b.r("Friend/GetFriendList", q -> {
			Store.User me = q.user();
			return people(new ArrayList<>(set(follows, who(q).id)), q, me);
		});
		b.r("Friend/GetFanList", q -> {
			Store.User me = q.user();
			Store.User of = who(q);
			List<String> fans = fans(of.id);
			if (of == me) fansSeen.put(me.id, fans.size());
			return people(fans, q, me);
		});

		b.r("UserVisitor/VisitorAct", q -> {
			Store.User me = q.user();
			Store.User t = other(q.need("target_user_id"));
			if (t != me) visits.add(new String[] {me.id, t.id, String.valueOf(System.currentTimeMillis())});
			return "true";
		});
		b.r("UserVisitor/VisitStat", q -> {
			Store.User me = q.user();
			String today = day(System.currentTimeMillis());
			int all = 0, now = 0;
			for (String[] v : visits) {
				if (!v[1].equals(me.id)) continue;
				all++;
				if (day(Long.parseLong(v[2])).equals(today)) now++;
			}
			return new JSONObject().put("today", String.valueOf(now)).put("all", String.valueOf(all));
		});
		b.r("UserVisitor/VisitsDetail", q -> visitors(q.user(), q.num("page", 1), q.num("page_size", 20)));
		b.r("UserVisitor/MasterDetail", q -> { // someone's page: looking at it is a visit
			Store.User me = q.user();
			Store.User t = other(q.need("target_user_id"));
			if (t != me) visits.add(new String[] {me.id, t.id, String.valueOf(System.currentTimeMillis())});
			JSONObject info = AccountRoutes.profile(me, t);
			info.put("user_icon", t.icon()).put("is_popup", 0).put("co_like_tags", new JSONArray());
			JSONObject ui = stateUi(followState(me.id, t.id));
			return new JSONObject().put("user_info_reform", info).put("ui_info", ui)
					.put("art_info", new JSONArray()).put("quan_info", new JSONArray());
		});

		b.r("Credit/QueryCredit", q -> {
			Store.User me = q.user();
			records(me.id);
			return credit(me.id);
		});
		b.r("Credit/CreditList", q -> {
			Store.User me = q.user();
			List<JSONObject> list = new ArrayList<>(records(me.id).values());
			java.util.Collections.reverse(list);
			JSONArray out = new JSONArray();
			int page = Math.max(1, q.num("page", 1)), size = Math.max(1, q.num("page_size", 20));
			for (int i = (page - 1) * size; i < list.size() && i < page * size; i++) out.put(list.get(i));
			return out;
		});
		b.r("Credit/GetCredit", q -> {
			Store.User me = q.user();
			JSONObject r = records(me.id).get(q.need("rid"));
			if (r == null) throw new Backend.Fail(10015, "没有这条记录");
			if ("1".equals(r.getString("is_get"))) throw new Backend.Fail(10016, "已经领取过了");
			r.put("is_get", "1");
			return new Backend.Msg("领取成功，+" + r.getString("credit_value") + " CC币", null);
		});

		b.r("UserDefaultAlbum/Imgs", q -> new JSONArray(album(who(q).id)));
		b.r("UserDefaultAlbum/AddImg", q -> {
			Store.User me = q.user();
			String url = q.need("img_url");
			album(me.id).add(0, url);
			return new Backend.Msg("添加成功", url);
		});
		b.r("UserDefaultAlbum/DelImg", q -> {
			Store.User me = q.user();
			if (!album(me.id).remove(q.need("img_url"))) throw new Backend.Fail(10015, "没有这张图片");
			return new Backend.Msg("删除成功", null);
		});

		b.r("User/AtBlock", q -> {
			Store.User me = q.user();
			Store.User t = other(q.need("tuid"));
			if (t == me) throw new Backend.Fail(10001, "不能拉黑自己");
			if (!set(blocks, me.id).add(t.id)) throw new Backend.Fail(10013, "已经在黑名单里了");
			set(follows, t.id).remove(me.id);
			set(follows, me.id).remove(t.id);
			return new Backend.Msg("已加入黑名单", null);
		});
		b.r("User/UnBlock", q -> {
			Store.User me = q.user();
			if (!set(blocks, me.id).remove(other(q.need("tuid")).id)) throw new Backend.Fail(10014, "不在黑名单里");
			return new Backend.Msg("已解除黑名单", null);
		});
		b.r("User/BlockList", q -> {
			JSONArray out = new JSONArray();
			for (String id : set(blocks, q.user().id)) {
				Store.User u = Store.byId(id);
				out.put(new JSONObject().put("user_id", u.id).put("nickname", u.nickname()).put("sex", u.info.optString("sex"))
						.put("user_icon", u.icon()).put("location_name", u.info.optString("location_name"))
						.put("signature", u.info.optString("signature")));
			}
			return new JSONObject().put("imshield", out);
		});

		b.r("complain/suggest", q -> {
			Store.User me = q.user();
			String content = q.str("content").trim();
			if (content.isEmpty()) throw new Backend.Fail(10001, "反馈内容不能为空");
			suggestions.add(me.id + ": " + content);
			Backend.log("反馈 " + me.id + ": " + content);
			return new Backend.Msg("感谢你的反馈", null);
		});
		b.r("User/RoleResource", q -> { // a filled profile (nickname and sex) may do everything ("*")
			Store.User me = q.user();
			boolean filled = me.nickname().length() > 0 && me.info.optString("sex").length() > 0;
			return new JSONObject().put("resource_auth", new JSONObject().put("rule", filled ? "*" : "").put("resource_auth_list", new JSONArray()));
		});
		b.r("UserOption/SetDefHome", q -> {
			Store.User me = q.user();
			String page = q.need("page");
			if (!page.equals("1") && !page.equals("2")) throw new Backend.Fail(10001, "没有这个首页");
			me.info.put("defhome", page);
			return new Backend.Msg("设置成功", null);
		});
		b.r("UiMine/Index", q -> uiMine(q.user()));
		b.path("/MobileAPI/Recommend/app_list.php", q -> { // the market page's recommended apps (none unless added)
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<apps>\n");
			for (String[] a : recommended) {
				xml.append("<item id=\"").append(a[0]).append("\"><class-id>").append(a[1]).append("</class-id><name>").append(a[2])
						.append("</name><thumb>").append(a[3]).append("</thumb><downloadurl>").append(a[4]).append("</downloadurl><info>")
						.append(a[5]).append("</info></item>\n");
			}
			return Backend.Raw.text("text/xml", xml.append("</apps>\n").toString());
		});
	}

	/** Whether a has blocked b (the chat area may ask too). */
	public static boolean blocked(String a, String b) {
		return set(blocks, a).contains(b);
	}

	/** Whether either of a and b has blocked the other: then neither may follow, comment on or chat with the other. */
	public static boolean blockedEither(String a, String b) {
		return blocked(a, b) || blocked(b, a);
	}

	/** "both", "follow" (a follows b), "fans" (b follows a) or "none". */
	static String followState(String a, String b) {
		boolean ab = set(follows, a).contains(b), ba = set(follows, b).contains(a);
		return ab && ba ? "both" : ab ? "follow" : ba ? "fans" : "none";
	}

	private static JSONObject stateUi(String state) throws JSONException {
		String text = "both".equals(state) ? "互相关注" : "follow".equals(state) ? "已关注" : "关注";
		String fansText = "both".equals(state) ? "互相关注" : "加关注";
		return new JSONObject().put("follow_state", state)
				.put("follow_state_detail", new JSONObject().put("state", state).put("state_text", text)
						.put("destate", "follow".equals(state) || "both".equals(state) ? "unfollow" : "follow")
						.put("destate_text", "follow".equals(state) || "both".equals(state) ? "取消关注" : "关注")
						.put("state_seq", state).put("explain", ""))
				.put("ui", new JSONObject().put("text", text).put("text2", fansText));
	}

	/** The user whose list is asked for: user_id of the request (the logged-in user when absent). */
	private static Store.User who(Backend.Req q) {
		Store.User me = q.user();
		String id = q.str("user_id");
		return id.isEmpty() ? me : other(id);
	}

	static Store.User other(String id) {
		Store.User u = Store.byId(id);
		if (u == null) throw new Backend.Fail(10005, "用户不存在");
		return u;
	}

	static Set<String> set(Map<String, Set<String>> m, String id) {
		return m.computeIfAbsent(id, k -> new LinkedHashSet<>());
	}

	/** Fans of a user, newest first. */
	static List<String> fans(String id) {
		List<String> out = new ArrayList<>();
		for (Map.Entry<String, Set<String>> e : follows.entrySet()) {
			if (e.getValue().contains(id)) out.add(0, e.getKey());
		}
		return out;
	}

	private static int newFans(String id) {
		return Math.max(0, fans(id).size() - fansSeen.getOrDefault(id, 0));
	}

	private static int count(String what, String id) {
		ToIntFunction<String> f = counters.get(what);
		return f == null ? 0 : f.applyAsInt(id);
	}

	private static List<String> album(String id) {
		return albums.computeIfAbsent(id, k -> new ArrayList<>());
	}

	/** A page of users (page, page_size) with the viewer's follow state of each. */
	private static JSONArray people(List<String> ids, Backend.Req q, Store.User viewer) throws JSONException {
		JSONArray out = new JSONArray();
		int page = Math.max(1, q.num("page", 1)), size = Math.max(1, q.num("page_size", 20));
		for (int i = (page - 1) * size; i < ids.size() && i < page * size; i++) {
			Store.User u = Store.byId(ids.get(i));
			String state = followState(viewer.id, u.id);
			out.put(new JSONObject().put("user_id", u.id).put("avatar", u.icon()).put("nickname", u.nickname())
					.put("signature", u.info.optString("signature")).put("sex", u.info.optString("sex"))
					.put("user_level", Integer.parseInt(level(u.id))).put("follow_state", state)
					.put("ui", stateUi(state).getJSONObject("ui")));
		}
		return out;
	}

	private static String day(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
	}

	/** Visitors of a user, newest first, one row per visitor and day, grouped by day. */
	private static JSONArray visitors(Store.User me, int page, int size) throws JSONException {
		List<String[]> rows = new ArrayList<>();
		Set<String> seen = new LinkedHashSet<>();
		for (int i = visits.size() - 1; i >= 0; i--) {
			String[] v = visits.get(i);
			if (v[1].equals(me.id) && seen.add(v[0] + "@" + day(Long.parseLong(v[2])))) rows.add(v);
		}
		Map<String, JSONArray> byDay = new LinkedHashMap<>();
		String today = day(System.currentTimeMillis());
		page = Math.max(1, page);
		size = Math.max(1, size);
		for (int i = (page - 1) * size; i < rows.size() && i < page * size; i++) {
			String[] v = rows.get(i);
			long t = Long.parseLong(v[2]);
			Store.User u = Store.byId(v[0]);
			String title = day(t).equals(today) ? "今天" : day(t);
			byDay.computeIfAbsent(title, k -> new JSONArray()).put(new JSONObject().put("guid", u.id).put("tl", day(t))
					.put("nickname", u.nickname()).put("signature", u.info.optString("signature")).put("sex", u.info.optString("sex"))
					.put("user_level", level(u.id)).put("avatar", u.icon()).put("user_idents", new JSONObject().put("kol", 0))
					.put("time_str", new SimpleDateFormat("HH:mm").format(new Date(t))));
		}
		JSONArray out = new JSONArray();
		for (Map.Entry<String, JSONArray> e : byDay.entrySet()) {
			out.put(new JSONObject().put("date_title", e.getKey()).put("visitor_list", e.getValue()));
		}
		return out;
	}

	/** A user's coin records; a day's first look at them (or at the my page) adds that day's record, to be received. */
	private static Map<String, JSONObject> records(String id) throws JSONException {
		Map<String, JSONObject> m = credits.computeIfAbsent(id, k -> new LinkedHashMap<>());
		String today = day(System.currentTimeMillis());
		for (JSONObject r : m.values()) {
			if (r.getString("add_time").startsWith(today)) return m;
		}
		String rid = String.valueOf(nextReceiveId++);
		m.put(rid, new JSONObject().put("user_id", id).put("receive_id", rid).put("act_id", "daily").put("operator_id", "0")
				.put("credit_value", String.valueOf(DAILY_COINS)).put("notice_content", "每日登录奖励")
				.put("is_get", "0").put("add_time", today + " 00:00:00"));
		return m;
	}

	private static int received(String id) throws JSONException {
		int sum = 0;
		for (JSONObject r : credits.getOrDefault(id, new LinkedHashMap<>()).values()) {
			if ("1".equals(r.getString("is_get"))) sum += Integer.parseInt(r.getString("credit_value"));
		}
		return sum;
	}

	/** Level 1, then one more for every 50 coins received, at most 6. */
	private static String level(String id) throws JSONException {
		return String.valueOf(Math.min(6, 1 + received(id) / 50));
	}

	private static JSONObject credit(String id) throws JSONException {
		String total = String.valueOf(received(id));
		return new JSONObject().put("user_id", id).put("useable_credit", total).put("total_credit", total)
				.put("cc_level", level(id)).put("update_time", day(System.currentTimeMillis()))
				.put("card_e_url", Backend.url("/public/index.php?r=WebView/CCCardExplain"))
				.put("coin_e_url", Backend.url("/public/index.php?r=WebView/CCCoinExplain"));
	}

	private static JSONObject element(String text) throws JSONException {
		return new JSONObject().put("widget", new JSONObject().put("type", "text").put("text", text).put("icon", ""))
				.put("intent", new JSONObject().put("target_type", "").put("target_address", "").put("use_api", ""));
	}

	/** The my-page answer: the user's info, photos, counts, coins and the page's entries. */
	private static JSONObject uiMine(Store.User u) throws JSONException {
		records(u.id);
		JSONObject info = AccountRoutes.profile(u, u);
		info.put("signature_placeholder", "写一句话介绍自己");
		List<String> album = album(u.id);
		JSONObject data = new JSONObject().put("userinfo", info)
				.put("photo", new JSONObject().put("avatar", u.icon()).put("album", new JSONArray(album))
						.put("album_mixed", new JSONArray(album)))
				.put("article", new JSONObject().put("num", count("article", u.id)))
				.put("friend", new JSONObject().put("fans_statval", String.valueOf(fans(u.id).size()))
						.put("friend_statval", String.valueOf(set(follows, u.id).size())).put("newfans_statval", newFans(u.id)))
				.put("criedit", credit(u.id));
		JSONObject element = new JSONObject().put("editUser", element("编辑资料")).put("atricle", element("我的秀"))
				.put("follow", element("关注")).put("fans", element("粉丝")).put("mineFav", element("我的收藏"))
				.put("minePost", element("我的发言")).put("mineQuan", element("我的圈子")).put("mineCredit", element("CC币和等级"))
				.put("setting", element("设置")).put("share", element("推荐好友")).put("support", element("鼓励在一起"));
		JSONObject share = element("推荐好友").put("element", new JSONObject());
		String[][] targets = {{"weixinO", "朋友圈"}, {"weixinF", "微信好友"}, {"sina", "微博"}, {"qq", "QQ好友"}, {"qzone", "QQ空间"}};
		for (String[] t : targets) {
			share.getJSONObject("element").put(t[0], element(t[1]).put("extra", new JSONObject().put("title", "在一起")
					.put("text", u.nickname() + "邀请你来在一起").put("link", Backend.url("/share/" + u.id))));
		}
		element.put("sharePage", share);
		return new JSONObject().put("mine", new JSONObject().put("data", data).put("element", element));
	}
}
