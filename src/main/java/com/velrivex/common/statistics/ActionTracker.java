/*
 * Counts a click by statistics id with TongJi and reports it, with the page id, to
 * AppContext.reportMetric; the one-argument form passes page id 0.
 */
package com.velrivex.common.statistics;

import com.garnefen.circle.AppContext;
import com.garnefen.circle.TongJi;

/**
 * 新版页面的点击统计：按统计id（字符串或整数资源）计数，嵌入版圈子里同时报告给宿主（onMetric）。
 */
public class ActionTracker {

	public static void track(int ctrlId) {
		track(ctrlId, 0);
	}

	/** @param pageId 所在页面的统计id */
	public static void track(int ctrlId, int pageId) {
		TongJi.add_using_count_id(ctrlId);
		AppContext.reportMetric(ctrlId, pageId);
	}
}
