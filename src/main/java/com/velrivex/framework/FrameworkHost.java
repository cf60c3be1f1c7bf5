/*
 * Mirrors FrameworkListener's callbacks with a leading Context, minus onFinish, onIndex and
 * onTagSelected, plus onSpecialPage. The host receives only what the screen chooses to forward, so
 * one of these methods may not be called even when the matching listener event fires.
 */
package com.velrivex.framework;

import android.content.Context;

import com.velrivex.common.data.CommunityData;

import java.util.HashMap;

/**
 * 嵌入圈子的宿主应用实现它，在打开 CommunityActivity 之前通过 CommunityActivity.setFrameworkHost 交进来；
 * 圈子的事件（FrameworkListener）由 CommunityActivity 转交到这里，context 为该界面。
 */
public interface FrameworkHost {

	void onPageOpen(Context context, PageInfo info);

	void onBack(Context context);

	void onPageClose(Context context, PageInfo info);

	void onStateChanged(Context context, boolean isExceptionOpen);

	void onDataReady(Context context, HashMap<String, Object> resultMap);

	void onDataUpdated(Context context, HashMap<String, Object> resultMap);

	void onMetric(Context context, int ctrlId, int optId);

	void onItemChanged(Context context, int action, CommunityData.ItemInfo itemInfo);

	void onTag(Context context, String tag);

	void onUrlLoaded(Context context, String url);

	void onUrlChanged(Context context, String url);

	void onPostChanged(Context context, CommunityData.PostItem postItem);

	/** 圈子链接要打开的页面由宿主自己处理（如重置密码） */
	void onSpecialPage(Context context);
}
