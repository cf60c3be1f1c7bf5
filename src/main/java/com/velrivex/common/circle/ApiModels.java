/*
 * Plain public-field holders for server replies and requests, with no behaviour of their own.
 * CircleDetailResult extends the nested ApiResult, which adds resultCode beside the code and
 * message of the package-level ApiResult. ActivityInfo carries that status in a field instead.
 * Both codes start at -1, so a status reads as failed until a reply sets it. ShareInfo is reused
 * inside ThreadDetail and ActivityInfo.
 */
package com.velrivex.common.circle;

import com.velrivex.common.data.CommunityData;
import com.velrivex.common.serverapi.PageDataInfo;

import java.util.List;

/**
 * 新版接口（NetworkApi / MyPageApi）的请求与应答数据：圈子详情、帖子、发帖、活动、评论。
 * code/resultCode 为 0 表示成功，message 是服务器给的提示。
 */
public class ApiModels {

	/**
	 * This class has the same simple name as the package-level class it extends, so inside
	 * ApiModels the bare name ApiResult means this nested one.
	 */
	public static class ApiResult extends com.velrivex.common.circle.ApiResult {
		public int resultCode = -1;
	}

	/** 分享用的信息 */
	public static class ShareInfo {
		public String id;
		public String title;
		public String content;
		public String text;
		public String url;
		public String imageUrl;
		public String topic;
		public String subtopic;
	}

	public static class Creator {
		public String name;
		public String avatarUrl;
	}

	public static class CircleInfo {
		public int circleType;
		public String circleName;
		public int articleNum;
		public String memberNum;
		/**
		 * summary and creator start non-null, so they can be read before a reply fills them.
		 */
		public String summary = "";
		public Creator creator = new Creator();
		public String creatorId;
		public String joinState;
		public String coverUrl;
		public String iconUrl;
		public int shopFlag;
		public int tabVisible;
	}

	/** 圈子主页：圈子信息、我在圈子群聊里的情况、一页帖子 */
	public static class CircleDetailResult extends ApiResult {
		public CircleInfo circleInfo;
		public PageDataInfo.CircleChatInfo memberInfo;
		/**
		 * Fully qualified because ApiModels declares its own CircleInfo. The notes use the post
		 * type of the package-level CircleInfo class.
		 */
		public List<com.velrivex.common.circle.CircleInfo.CircleNoteInfo> notes;
	}

	public static class ThreadDetail {
		public String countText;
		public ShareInfo detail;
	}

	/** 发布时带上的话题 */
	public static class PublishInfo {
		public String topicId;
		public String topicName;
	}

	/** 裁剪后的图片/动图：kind 1 为 gif */
	public static class ClipItem {
		public String path;
		public String thumb;
		public String originalPath;
		public int kind;
	}

	public static class ActivityInfo {
		/**
		 * ActivityInfo holds its status in this field instead of extending ApiResult, so success
		 * is read as result.code or result.resultCode.
		 */
		public ApiResult result;
		public String topicId;
		public String topicTitle;
		public String title;
		public String content;
		public String cssUrl;
		public String shareLogoUrl;
		public ShareInfo shareInfo;
		public String coverUrl;
		public int maxCoverHeight;
		public String userId;
		public String nickname;
		public String sex;
		public String avatarUrl;
		public int isMaster;
		public String followState;
		public String circleId;
		public String circleName;
		public String circleIconUrl;
		public String likeCount;
		public String opusCount;
		public String timeText;
		public String endText;
		public int status;
		public int joinType;
		public int joinState;
		public String joinUrl;
		public String joinButtonText;
		public String updateRequired;
		public String[] images;
		public List<CommunityData.FeedPost> opusList;
		/** 活动简介 */
		public String summary;
		/** 活动的网页 */
		public String webUrl;
		/** 参加活动要用的应用（2 简拼、3 美人相机、4 印象、5 图片合成器，其他不限） */
		public int requiredApp;
		/** 点“立即参与”时要访问一次的统计地址 */
		public String requestUrl;
		/** 精选作品的数目：没有时只显示“最新” */
		public int tabCount;
	}
}
