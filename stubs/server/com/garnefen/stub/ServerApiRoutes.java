package com.garnefen.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Backend stand-in, server API area (issue 5): posting a thread to a circle (quanThread/create), the
 * call ServiceUtils.postCreatePost makes. The circles area, once written, answers this route itself
 * (it then owns the threads) and this file goes.
 */
public class ServerApiRoutes implements Backend.Area {
	/** Threads posted: thread_id → {quan_id, user_id, title, content, type, imgs}. */
	static final Map<String, JSONObject> threads = new LinkedHashMap<>();
	private static int nextId = 1;

	@Override
	public void register(Backend b) {
		b.r("quanThread/create", q -> {
			Store.User me = q.user();
			String quan = q.need("quan_id");
			String content = q.str("content");
			JSONArray imgs = q.param.optJSONArray("imgs");
			if (content.trim().isEmpty() && (imgs == null || imgs.length() == 0)) {
				throw new Backend.Fail(10001, "缺少参数: content");
			}
			String id = String.valueOf(nextId++);
			threads.put(id, new JSONObject().put("quan_id", quan).put("user_id", me.id).put("title", q.str("title"))
					.put("content", content).put("type", q.str("type")).put("imgs", imgs != null ? imgs : new JSONArray()));
			return new JSONObject().put("thread_id", id);
		});
	}

	/** The content of a posted thread, or null (for tests, through Backend.call). */
	public static String threadContent(String threadId) {
		JSONObject t = threads.get(threadId);
		return t == null ? null : t.optString("content");
	}
}
