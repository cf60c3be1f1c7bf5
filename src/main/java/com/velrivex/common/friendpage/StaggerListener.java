/*
 * Callback for the result of liking or unliking a post card or a topic card.
 */
package com.velrivex.common.friendpage;

import com.velrivex.common.data.CommunityData;

/**
 * 信息流卡片点赞结果：state 1 为已赞，0 为已取消（在发请求的后台线程上回调）
 */
public interface StaggerListener {
	void onPostLikeChanged(CommunityData.FeedPost post, int state);

	void onTopicLikeChanged(CommunityData.TopicData topic, int state);
}
