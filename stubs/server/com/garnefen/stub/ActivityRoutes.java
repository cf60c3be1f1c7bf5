package com.garnefen.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Backend stand-in: activities (作品征集, the embedded community's NetworkApi activity calls):
 * a circle's activities (activity/list), one activity (activity/detail) and its shows
 * (activity/opusList: type 3 featured = liked or commented, most liked first; type 1 newest).
 * An activity's shows are ShowRoutes' shows whose text names its topic (#title#); its counts, tabs
 * and state are computed from them and from its end time. Activities are made by the operators
 * (no route): add(...) makes one (tests call it through Backend.call).
 */
public class ActivityRoutes implements Backend.Area {
	static class Activity {
		int id;
		String ownerId, title, content, summary, joinUrl = "";
		Integer quanId;
		long start, end;
	}

	static final Map<Integer, Activity> activities = new LinkedHashMap<>();
	private static int nextId = 901;

	/** Makes an activity of ownerId (in circle quanId, or none) running from now for days days; its id. */
	public static String add(String ownerId, Integer quanId, String title, String content, String summary, Integer days) {
		Activity a = new Activity();
		a.id = nextId++;
		a.ownerId = ownerId;
		a.quanId = quanId;
		a.title = title;
		a.content = content;
		a.summary = summary;
		a.start = System.currentTimeMillis();
		a.end = a.start + days * 24L * 3600 * 1000;
		activities.put(a.id, a);
		return String.valueOf(a.id);
	}

	/** Gives an activity a join link (a partner app's page that 立即参与 opens instead of publishing). */
	public static void joinUrl(String id, String url) {
		activities.get(Integer.valueOf(id)).joinUrl = url;
	}

	@Override
	public void register(Backend b) {
		b.r("activity/list", q -> {
			int quan = q.num("quan_id", 0);
			List<Activity> all = new ArrayList<>();
			for (Activity a : activities.values()) if (a.quanId != null && a.quanId == quan) all.add(0, a);
			JSONArray out = new JSONArray();
			for (Activity a : q.page(all, 10)) out.put(brief(a));
			return out;
		});
		b.r("activity/detail", q -> {
			Store.User me = q.userOrNull();
			Activity a = activities.get(CircleRoutes.toInt(q.need("topic_id")));
			if (a == null) throw new Backend.Fail(1, "活动不存在");
			JSONObject o = brief(a);
			List<ShowRoutes.Show> hot = shows(a, true);
			o.put("summary", a.summary).put("css_url", "").put("share_logo_url", "").put("max_cover_height", 0)
					.put("follow_state", OpusRoutes.followState(me, a.ownerId)).put("quan_icon", "")
					.put("join_state", running(a) ? 1 : 0).put("update_required", "0").put("required_app", 0)
					.put("request_url", "").put("web_url", Backend.url("/activity/" + a.id))
					.put("tab_count", hot.size()).put("images", new JSONArray())
					.put("opus_list", ShowRoutes.byPage(q, shows(a, false), me))
					.put("share_info", new JSONObject().put("title", a.title).put("content", a.summary)
							.put("text", ShowRoutes.plain(a.content)).put("url", Backend.url("/activity/" + a.id))
							.put("image_url", o.getString("cover_url")).put("topic", a.title));
			return o;
		});
		b.r("activity/opusList", q -> {
			Store.User me = q.userOrNull();
			Activity a = activities.get(CircleRoutes.toInt(q.need("topic_id")));
			if (a == null) throw new Backend.Fail(1, "活动不存在");
			return OpusRoutes.followStates(me, ShowRoutes.byPage(q, shows(a, q.num("type", 1) == 3), me));
		});
	}

	/** The activity's shows: all, newest first, or the featured ones (liked or commented), most liked first. */
	static List<ShowRoutes.Show> shows(Activity a, boolean featured) {
		List<ShowRoutes.Show> all = ShowRoutes.list(s -> ShowRoutes.topics(s.content).contains(a.title)
				&& (!featured || !s.likes.isEmpty() || ShowRoutes.cmtCount(s) > 0));
		if (featured) all.sort((x, y) -> y.likes.size() - x.likes.size());
		return all;
	}

	static boolean running(Activity a) {
		return System.currentTimeMillis() < a.end;
	}

	/** What a list item and the detail share (NetworkApi.activity). */
	static JSONObject brief(Activity a) throws JSONException {
		Store.User owner = Store.byId(a.ownerId);
		List<ShowRoutes.Show> all = shows(a, false);
		int likes = 0;
		for (ShowRoutes.Show s : all) likes += s.likes.size();
		CircleRoutes.Circle c = a.quanId != null ? CircleRoutes.circles.get(a.quanId) : null;
		SimpleDateFormat day = new SimpleDateFormat("MM月dd日", Locale.CHINA);
		return new JSONObject().put("topic_id", String.valueOf(a.id)).put("topic_title", a.title).put("title", a.title)
				.put("content", a.content).put("cover_url", Backend.url("/show/img/activity" + a.id + ".png"))
				.put("user_id", a.ownerId).put("nickname", owner != null ? owner.nickname() : "")
				.put("sex", owner != null ? owner.info.optString("sex", "女") : "女")
				.put("avatar", owner != null ? owner.icon() : "").put("kol", 0)
				.put("quan_id", c != null ? String.valueOf(c.id) : "").put("quan_name", c != null ? c.name : "")
				.put("like_count", String.valueOf(likes)).put("opus_count", String.valueOf(all.size()))
				.put("time_text", day.format(new Date(a.start)) + " - " + day.format(new Date(a.end)))
				.put("end_text", running(a) ? "" : "活动已结束").put("status", running(a) ? 1 : 2)
				.put("join_type", 1).put("join_url", a.joinUrl).put("join_text", running(a) ? "立即参与" : "");
	}
}
