package com.velrivex.common.circle;

import com.velrivex.common.data.CommunityData;

import java.util.ArrayList;
import java.util.List;

/**
 * 新版接口（NetworkApi / MyPageApi）的请求与应答数据：圈子详情、帖子、发帖、活动、评论。
 * code/resultCode 为 0 表示成功，message 是服务器给的提示。
 */
public class ApiModels {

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
		public String summary = "";
		public Creator creator = new Creator();
		public String creatorId;
		public String joinState;
		public String coverUrl;
		public String iconUrl;
		public int shopFlag;
		public int tabVisible;
	}

	/** 圈子帖子列表的一项 */
	public static class NoteItem {
		public String itemId;
		public String circleId;
		public String authorId;
		public String nickname;
		public String avatarUrl;
		public String gender;
		public String createTime;
		public String content;
		public String praiseCount;
		public String commentCount;
		public String shareCount;
		public String viewCount;
		public List<String> images;
	}

	public static class CircleDetailResult extends ApiResult {
		public CircleInfo circleInfo;
		public CommunityData.MemberInfo memberInfo;
		public List<NoteItem> notes;
	}

	public static class Photo {
		public String url;
	}

	public static class Photos {
		public List<Photo> items = new ArrayList<Photo>();
	}

	/** 正在发送（或已发送）的帖子：发送状态 sendState 0 发送中、其它为结果 */
	public static class ThreadPost {
		public String postId;
		public String circleId;
		public String authorId;
		public String content;
		public String tag;
		public List<String> imagePaths;
		public Photos photos;
		public int showPhotos;
		public int sendState;
		public int progress;
		public long totalBytes;
		public long sentBytes;
		public String resultText;
		public int showImageFlag;
		public int releaseFlag;
		public int firstInCircle;
		public int cancelFlag;
		public int visible;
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
	}

	public static class Comment {
		public String userId;
		public String userName;
		public String content;
		public Comment replyTo;
	}
}
