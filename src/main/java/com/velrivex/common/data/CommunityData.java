package com.velrivex.common.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 嵌入版圈子（CommunityActivity / AppContext）与新版页面用到的数据。
 */
public class CommunityData {

	/** 宿主交来的登录信息；restored 为 true 表示本地会话已清除（换了用户） */
	public static class SessionRequest {
		public String userId;
		public String accessToken;
		public String refreshToken;
		public boolean restored;
	}

	/** 界面被系统回收前保存的配置与会话，重建时恢复 */
	public static class SavedState implements Serializable {
		private static final long serialVersionUID = 1L;
		public String appKey;
		public String appSecret;
		public String schemeUrl;
		public String pageKeyA;
		public String pageKeyB;
		public String pageKeyC;
		public String pageKeyD;
		public String pageKeyE;
		public String agentKeyA;
		public String agentKeyB;
		public String agentKeyC;
		public String agentKeyD;
		public String agentKeyE;
		public String userId;
		public String accessToken;
		public String refreshToken;
	}

	/** 报告给宿主的作品改动：onItemChanged 的 action 为 ITEM_* 之一 */
	public static class ItemInfo {
		public static final int ITEM_LIKE = 1;
		public static final int ITEM_COMMENT = 2;
		public static final int ITEM_DELETE = 3;
		public String id;
		public String userId;

		public ItemInfo(String id, String userId) {
			this.id = id;
			this.userId = userId;
		}
	}

	/** 发帖（作品）的人 */
	public static class PostItem {
		public String userId;
		public String nickname;
		public String avatarUrl;
		public String gender;
		public int master;
	}

	/** 信息流里的活动 */
	public static class ActiveData extends FeedBase {
		public String activityId;
		public String activityName;
		public String title;
		public String coverUrl;
		public String likeCount;
		public String articleCount;
	}

	public static class CleanSummaryResult {
	}

	public static class Comment {
	}

	/** 信息流里一项的发布人：userInfo 为头像昵称卡片，followState 为我对他的关注状态（follow、both、none） */
	public static class FeedBase {
		public String userId;
		public PostItem userInfo;
		public String followState;
	}

	public static class FeedPost {
	}

	public static class LocationInfo {
	}

	public static class MediaItem {
	}

	public static class MemberInfo {
	}

	public static class OpusCommentResult {
	}

	public static class OpusItem {
	}

	public static class OpusList {
	}

	public static class PostDetail {
	}

	public static class PostResult {
	}

	public static class SmileyGroup {
	}

	public static class SmileyPage {
	}

	/** 信息流里的图文链接：点开 url */
	public static class SoftTextData extends FeedBase {
		public String title;
		public String imageUrl;
		public String url;
	}

	/** 话题：url 不为空时点它打开该网址 */
	public static class Topic {
		public String id;
		public String title;
		public String url;
	}

	/** 信息流里的圈子帖子：coverType "empty" 为没有图，只显示正文 */
	public static class TopicData extends FeedBase {
		public String threadId;
		public String title;
		public String content;
		public String imageUrl;
		public String coverType;
		public String viewCount;
		public List<Topic> topics;
	}

	public static class TopicInfo {
	}

	/** 添加话题页的两组话题：推荐的、参与过的 */
	public static class TopicLists {
		public ArrayList<String> recommendTopics = new ArrayList<String>();
		public ArrayList<String> joinedTopics = new ArrayList<String>();
	}

	public static class TopicSaveData {
	}
}
