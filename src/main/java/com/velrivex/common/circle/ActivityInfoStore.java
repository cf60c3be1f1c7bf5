/*
 * A lazily created, process-wide store of loaded activity details, keyed by topic id. Each load
 * appends an entry, so the history for an id grows and its last entry is the newest. All access
 * goes through synchronized methods on the single instance.
 */
package com.velrivex.common.circle;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 载入过的活动详情，按活动（话题）id 记下，每次载入加一条：同一活动的最后一条是最新的。
 */
public class ActivityInfoStore {
	private static ActivityInfoStore instance;
	private final HashMap<Integer, ArrayList<Entry>> lists = new HashMap<Integer, ArrayList<Entry>>();

	/** 一次载入的活动详情 */
	public static class Entry {
		public final ApiModels.ActivityInfo info;

		public Entry(ApiModels.ActivityInfo info) {
			this.info = info;
		}
	}

	public static synchronized ActivityInfoStore getInstance() {
		if (instance == null) {
			instance = new ActivityInfoStore();
		}
		return instance;
	}

	/** 记下载入的活动详情 */
	public synchronized void add(int topicId, ApiModels.ActivityInfo info) {
		// The first add for an id creates its list and later adds append to it. Nothing here
		// replaces or removes an entry.
		ArrayList<Entry> list = lists.get(topicId);
		if (list == null) {
			list = new ArrayList<Entry>();
			lists.put(topicId, list);
		}
		list.add(new Entry(info));
	}

	/** 该活动载入过的详情，没有为 null */
	public synchronized ArrayList<Entry> getList(int topicId) {
		// Returns the map's own list, so a caller holding it sees later adds for the same id.
		return lists.get(topicId);
	}
}
