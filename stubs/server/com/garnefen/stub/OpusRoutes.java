package com.garnefen.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Backend stand-in: the newer opus pages' routes (MyPageApi of the embedded community): a topic's
 * introduction (topic/info) and its shows (topic/opusList), the recommended shows (feed/recommend), from
 * ShowRoutes' shows; requests to see private shows (opus/applyPrivate). The shows are answered in ShowRoutes' shape plus follow_state (the asker's follow
 * of the poster: follow, both, none).
 */
public class OpusRoutes implements Backend.Area {
	/** who asked to see private shows */
	static final Set<String> privateAsks = new LinkedHashSet<>();

	@Override
	public void register(Backend b) {
		b.r("topic/info", q -> {
			String tag = q.need("tag").replace("#", "").trim();
			List<ShowRoutes.Show> all = ShowRoutes.list(s -> ShowRoutes.topics(s.content).contains(tag));
			Set<String> people = new LinkedHashSet<>();
			for (ShowRoutes.Show s : all) people.add(s.userId);
			String summary = all.isEmpty() ? "" : people.size() + "人参与，" + all.size() + "个作品";
			return new JSONObject().put("tag", tag).put("summary", summary).put("opus_count", all.size());
		});
		// type 1: the newest; type 2: featured = the shows someone liked or commented on; both newest
		// first, a page of page_size after last_id
		b.r("topic/opusList", q -> {
			Store.User me = q.userOrNull();
			String tag = q.need("tag").replace("#", "").trim();
			boolean featured = q.num("type", 1) == 2;
			List<ShowRoutes.Show> all = ShowRoutes.list(s -> ShowRoutes.topics(s.content).contains(tag)
					&& (!featured || !s.likes.isEmpty() || ShowRoutes.cmtCount(s) > 0));
			return followStates(me, ShowRoutes.byId(q, all, me));
		});
		// the recommended shows (发现更多): most liked and commented first; page from 1; time = when page 1
		// was answered (seconds), handed back on later pages so shows posted since don't shift them
		b.r("feed/recommend", q -> {
			Store.User me = q.userOrNull();
			int time = q.num("time", 0);
			int now = time > 0 ? time : (int) (System.currentTimeMillis() / 1000);
			List<ShowRoutes.Show> all = ShowRoutes.list(s -> s.addTime / 1000 <= now);
			all.sort(Comparator.comparingInt((ShowRoutes.Show s) -> s.likes.size() + ShowRoutes.cmtCount(s)).reversed());
			return new JSONObject().put("list", followStates(me, ShowRoutes.byPage(q, all, me))).put("time", now);
		});
		// a request to see someone's private shows (MyPageApi.requestPrivateAccess names no one): the asker is kept
		b.r("opus/applyPrivate", q -> {
			Store.User me = q.user();
			if (!privateAsks.add(me.id)) throw new Backend.Fail(10002, "已经申请过了");
			return new Backend.Msg("申请已发送", null);
		});
	}

	static String followState(Store.User me, String userId) {
		String state = me == null ? "none" : MineRoutes.followState(me.id, userId);
		return "fans".equals(state) ? "none" : state;
	}

	/** Adds to each show of a page the asker's follow state of its poster. */
	static JSONArray followStates(Store.User me, JSONArray page) throws JSONException {
		for (int i = 0; i < page.length(); i++) page.getJSONObject(i).put("follow_state", followState(me, page.getJSONObject(i).getString("user_id")));
		return page;
	}
}
