/*
 * Callbacks from a community view to its hosting screen, covering page navigation, login state,
 * user data, statistics, item and post changes, tab switches, topics and URLs. onFinish takes
 * varargs so each mode can pass its own results, and receivers read the args by position.
 */
package com.velrivex.framework;

import com.velrivex.common.data.CommunityData;

import java.util.HashMap;

/**
 * 圈子视图（AppContext）向所在界面报告的事件；界面再决定转交给宿主（FrameworkHost）与否。
 */
public interface FrameworkListener {

	/** 圈子要关闭自己；发布模式下 args[0] 为发布结果（Boolean） */
	void onFinish(Object... args);

	void onPageOpen(PageInfo obj);

	/** 返回键已无页面可退 */
	void onBack();

	void onPageClose(PageInfo obj);

	/** 登录状态出错（isExceptionOpen 为 true）或恢复 */
	void onStateChanged(boolean isExceptionOpen);

	/** 登录用户的信息已取到 */
	void onDataReady(HashMap<String, Object> resultMap);

	/** 登录用户的信息有改动 */
	void onDataUpdated(HashMap<String, Object> resultMap);

	/** 统计：ctrlId 为控件的统计id，optId 为所在页面的统计id（没有时为0） */
	void onMetric(int ctrlId, int optId);

	/** 作品被点赞、评论或删除 */
	void onItemChanged(int action, CommunityData.ItemInfo itemInfo);

	/** 切换到第 index 个标签页 */
	void onIndex(int index);

	/** 打开话题 */
	void onTag(String tag);

	/** 发布时选中话题 */
	void onTagSelected(String tag);

	/** 打开网页 */
	void onUrlLoaded(String url);

	/** 页面里的链接跳转 */
	void onUrlChanged(String url);

	/** 发布作品的进度有变化 */
	void onPostChanged(CommunityData.PostItem postItem);
}
