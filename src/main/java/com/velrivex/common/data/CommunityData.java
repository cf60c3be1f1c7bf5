package com.velrivex.common.data;

import java.io.Serializable;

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

	public static class ActiveData {
	}

	public static class CleanSummaryResult {
	}

	public static class Comment {
	}

	public static class FeedBase {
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

	public static class SoftTextData {
	}

	/** 话题：url 不为空时点它打开该网址 */
	public static class Topic {
		public String id;
		public String title;
		public String url;
	}

	public static class TopicData {
	}

	public static class TopicInfo {
	}

	public static class TopicLists {
	}

	public static class TopicSaveData {
	}
}
