package com.garnefen.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in: the embedded community's newer routes (NetworkApi of the newer pages):
 * topics (topic/search, topic/lists).
 */
public class CommunityRoutes implements Backend.Area {
	/** topic title → topic {id, title, url} */
	static final Map<String, JSONObject> topics = new LinkedHashMap<>();
	/** user id → titles of the topics the user posted under */
	static final Map<String, List<String>> usedTopics = new LinkedHashMap<>();

	@Override
	public void register(Backend b) {
		b.r("topic/search", q -> {
			q.user();
			String key = q.str("key_word");
			List<JSONObject> hits = new ArrayList<>();
			for (JSONObject t : topics.values()) {
				if (!key.isEmpty() && t.getString("title").contains(key)) hits.add(t);
			}
			JSONArray out = new JSONArray();
			for (JSONObject t : q.page(hits, 10)) out.put(t);
			return out;
		});
		b.r("topic/lists", q -> {
			Store.User me = q.user();
			JSONArray recommend = new JSONArray(), joined = new JSONArray();
			List<String> titles = new ArrayList<>(topics.keySet());
			for (int i = titles.size() - 1; i >= 0 && recommend.length() < 20; i--) recommend.put(topics.get(titles.get(i)));
			for (String t : usedTopics.getOrDefault(me.id, new ArrayList<>())) joined.put(topics.get(t));
			return new JSONObject().put("recommend", recommend).put("joined", joined);
		});
	}
}
