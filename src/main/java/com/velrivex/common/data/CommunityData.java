/*
 * Plain data holders for the embedded community pages, plus the JSON parsing that fills some of
 * them from server replies. OpusList checks the outer code and the inner data.status of an
 * opus-list reply, then turns each entry of data.result into a TYPE_POST OpusItem via
 * FeedPost.parse; OpusPageData wraps it and keeps just the posts. FeedPost.parse builds the author
 * card, hashtag topics, images, location, stats, like state, up to three preview comments via
 * Comment.parse, and share data. TopicInfo reads only data.result of a topic reply. The other
 * classes only hold fields.
 */
package com.velrivex.common.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
		/**
		 * Fixed so that a serialized copy stays readable after the class is rebuilt, as long as
		 * its fields stay compatible.
		 */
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

	/** 作品的评论：type "2" 为图片（表情）评论，列表里只显示文字评论；replyTo 为被回复的那条 */
	public static class Comment {
		public String id;
		public String userId;
		public String userName;
		public String avatarUrl;
		public String content;
		public String type;
		public Comment replyTo;

		/**
		 * Recursive: a reply's to_cmt_info is parsed the same way, so replyTo chains go as deep as
		 * the JSON nests; missing keys become empty strings through optString.
		 */
		static Comment parse(JSONObject o) {
			Comment c = new Comment();
			c.id = o.optString("cmt_id");
			c.userId = o.optString("user_id");
			c.userName = o.optString("nickname");
			c.avatarUrl = o.optString("avatar");
			c.content = o.optString("content");
			c.type = o.optString("type");
			JSONObject to = o.optJSONObject("to_cmt_info");
			if (to != null) {
				c.replyTo = parse(to);
			}
			return c;
		}
	}

	/** 作品带的前几条评论；hasMore 为 1 时还有更多 */
	public static class CommentList {
		public List<Comment> list = new ArrayList<Comment>();
		public int hasMore;
	}

	/** 作品的赞：state 1 为我已赞；users 为点赞的人 */
	public static class LikeInfo {
		public int state;
		public List<PostItem> users = new ArrayList<PostItem>();
	}

	/** 作品的计数 */
	public static class Stats {
		public int likeCount;
		/**
		 * Kept as text defaulting to "0", matching parse, which copies cmt_count as a string with
		 * the same fallback.
		 */
		public String commentCount = "0";
	}

	/** 作品的分享内容 */
	public static class ShareData {
		public String title;
		public String content;
		public String imageUrl;
		public String linkUrl;
		public String topicName;
		public String topicText;
	}

	/** 信息流里一项的发布人：userInfo 为头像昵称卡片，followState 为我对他的关注状态（follow、both、none） */
	public static class FeedBase {
		public String userId;
		public PostItem userInfo;
		public String followState;
	}

	/**
	 * 作品（秀）：信息流、话题页、个人页共用。mediaType "1" 为图片、"2" 为视频；mediaUrl 为封面（图片），
	 * images/thumbnails 为各张大图与缩略图；secret 为 1 时仅自己可见；activity 为作品所属的活动（id、title）。
	 */
	public static class FeedPost extends FeedBase {
		public String postId;
		public String content;
		public String tag;
		public String subtitle;
		public String templateId;
		public int displayType;
		public int secret;
		public int width;
		public int height;
		public String mediaType = "1";
		public String mediaUrl;
		public String videoPath;
		public List<String> images = new ArrayList<String>();
		public List<String> thumbnails = new ArrayList<String>();
		public List<Topic> topics = new ArrayList<Topic>();
		public LocationInfo location;
		public Topic activity;
		public ShareData share;
		public LikeInfo likeInfo = new LikeInfo();
		public Stats stats = new Stats();
		public CommentList comments = new CommentList();

		/** 作品接口的一项（art_id、user_info、stats、actions、reply、share_info、location_info …） */
		public static FeedPost parse(JSONObject o) {
			FeedPost p = new FeedPost();
			p.postId = o.optString("art_id");
			p.userId = o.optString("user_id");
			// A missing follow_state reads as "none".
			p.followState = o.optString("follow_state", "none");
			JSONObject u = o.optJSONObject("user_info");
			if (u != null) {
				p.userInfo = new PostItem();
				p.userInfo.userId = p.userId;
				p.userInfo.nickname = u.optString("nickname");
				p.userInfo.avatarUrl = u.optString("avatar");
				p.userInfo.gender = u.optString("sex");
				JSONObject idents = u.optJSONObject("user_idents");
				// master is the kol flag from user_idents, and 0 when user_idents is absent.
				p.userInfo.master = idents != null ? idents.optInt("kol") : 0;
			}
			String content = o.optString("content");
			p.content = content; // 话题带链接：卡片的 SpreadTextView 自己去掉标签，点话题走链接
			// Tags are stripped before matching so a topic wrapped in a link still counts; each
			// #text# pair becomes one topic whose id and title are the same trimmed text. Example:
			// "<a href='u'>#cats#</a> hi #dogs#" yields topics cats and dogs.
			Matcher m = Pattern.compile("#([^#]+)#").matcher(content.replaceAll("<[^>]*>", ""));
			while (m.find()) {
				Topic t = new Topic();
				t.id = m.group(1).trim();
				t.title = m.group(1).trim();
				// The untrimmed name is quoted so regex characters in it match literally, and the
				// search runs on the raw content, so only an <a href='...'>#name#</a> around it
				// gives a url. In the example, cats gets url u and dogs gets null.
				Matcher a = Pattern.compile("<a href=['\"]([^'\"]*)['\"]>#" + Pattern.quote(m.group(1)) + "#</a>").matcher(content);
				t.url = a.find() ? a.group(1) : null; // 话题标签点开的链接：文字里该话题的链接
				p.topics.add(t);
			}
			p.subtitle = o.optString("add_time");
			p.mediaUrl = o.optString("cover_img_url");
			p.width = o.optInt("cover_img_width");
			p.height = o.optInt("cover_img_height");
			// Defaults to "1" (image) when type is absent.
			p.mediaType = o.optString("type", "1"); // 2 为视频：video_url 为视频，封面是它的第一帧
			p.videoPath = o.optString("video_url");
			JSONArray imgs = o.optJSONArray("source_img_url");
			JSONArray thumbs = o.optJSONArray("img_url_640");
			for (int i = 0; imgs != null && i < imgs.length(); i++) {
				p.images.add(imgs.optString(i));
				// A thumbnail falls back to the full image when img_url_640 is missing or shorter,
				// so images and thumbnails always have equal length; only source_img_url decides
				// how many entries there are.
				p.thumbnails.add(thumbs != null && i < thumbs.length() ? thumbs.optString(i) : imgs.optString(i));
			}
			JSONObject loc = o.optJSONObject("location_info");
			if (loc != null) {
				p.location = new LocationInfo();
				p.location.name = loc.optString("loca_summary");
				p.location.address = loc.optString("loca_description");
				// Missing coordinates read as 0.
				p.location.latitude = loc.optDouble("latitude", 0);
				p.location.longitude = loc.optDouble("longitude", 0);
				// tag reuses the location name, so it stays null when there is no location_info.
				p.tag = p.location.name;
			}
			JSONObject stats = o.optJSONObject("stats");
			if (stats != null) {
				p.stats.likeCount = stats.optInt("like_count");
				p.stats.commentCount = stats.optString("cmt_count", "0");
			}
			JSONObject actions = o.optJSONObject("actions");
			// is_like from actions, or 0 when actions is missing.
			p.likeInfo.state = actions != null ? actions.optInt("is_like") : 0;
			JSONArray reply = o.optJSONArray("reply");
			// Stops once three text comments are kept; type "2" entries are skipped and don't
			// count, so more than three entries may be read.
			for (int i = 0; reply != null && i < reply.length() && p.comments.list.size() < 3; i++) {
				Comment c = Comment.parse(reply.optJSONObject(i));
				if (!"2".equals(c.type)) {
					p.comments.list.add(c);
				}
			}
			// hasMore is 1 whenever the array holds more entries than were kept, and skipped image
			// comments count too. Example: 2 replies with one of type "2" keeps 1, and 2 > 1 gives
			// hasMore 1.
			p.comments.hasMore = reply != null && reply.length() > p.comments.list.size() ? 1 : 0;
			JSONObject share = o.optJSONObject("share_info");
			if (share != null) {
				p.share = new ShareData();
				p.share.title = share.optString("other_title");
				p.share.content = share.optString("other_text");
				p.share.imageUrl = share.optString("share_img_url");
				p.share.linkUrl = share.optString("share_url");
				// The share topic is the first hashtag found, or "" when there is none; topicText
				// is the full content with its tags.
				p.share.topicName = p.topics.isEmpty() ? "" : p.topics.get(0).title;
				p.share.topicText = p.content;
			}
			return p;
		}
	}

	/** 作品的位置 */
	public static class LocationInfo {
		public double latitude;
		public double longitude;
		public String name;
		public String address;
	}

	public static class MediaItem {
	}

	public static class MemberInfo {
	}

	/** 某人的作品一页（user/opusList）：code 0 为成功，message 为出错时的提示；构造时交进应答的 JSON 文本 */
	public static class OpusPageData {
		public int code;
		public String message;
		public List<FeedPost> list = new ArrayList<FeedPost>();

		public OpusPageData(String json) {
			// Parsing is left to OpusList, whose code and message are copied; since OpusList only
			// makes TYPE_POST items, each item's post is set and is kept.
			OpusList page = new OpusList(json);
			code = page.code;
			message = page.message;
			for (OpusItem item : page.items) {
				list.add(item.post);
			}
		}
	}

	/** 评论页交回的作品最新状态 */
	public static class OpusCommentResult {
		public String postId;
		public List<Comment> comments = new ArrayList<Comment>();
		public int likeState;
		public String likeCount;
		public String commentCount;
	}

	/** 列表里的一项：type 1 为作品（post），其余种类各用自己的字段 */
	public static class OpusItem {
		public static final int TYPE_POST = 1;
		public int type;
		public String id;
		public FeedPost post;
		public TopicData article;
		public ActiveData active;
		public SoftTextData softText;
	}

	/**
	 * 作品列表接口的应答：code 0 为成功（message 为出错时的提示），items 为这一页，time 为这一页的时间戳。
	 * 构造时交进应答的 JSON 文本；空文本为一个空列表。
	 */
	public static class OpusList {
		public int code;
		public String message;
		public int time;
		public List<OpusItem> items = new ArrayList<OpusItem>();

		public OpusList(String json) {
			// Null or empty text leaves code at 0, message null and items empty.
			if (json == null || json.length() == 0) {
				return;
			}
			try {
				JSONObject root = new JSONObject(json);
				JSONObject data = root.optJSONObject("data");
				JSONObject status = data != null ? data.optJSONObject("status") : null;
				// An outer code other than 200, or a missing data.status, is reported with the
				// outer code (-1 when absent) and the outer message, and no items are read.
				if (root.optInt("code") != 200 || status == null) {
					code = root.optInt("code", -1);
					message = root.optString("message");
					return;
				}
				// Otherwise the inner status replaces them; for example, outer 200 with status
				// {code: 0, msg: ""} gives code 0.
				code = status.optInt("code");
				message = status.optString("msg");
				Object result = data.opt("result");
				// result may be the array itself or an object holding it under list; anything else
				// gives no items.
				JSONArray list = result instanceof JSONArray ? (JSONArray) result
						: result instanceof JSONObject ? ((JSONObject) result).optJSONArray("list") : null;
				// time exists only in the object form; the array form gives 0.
				time = result instanceof JSONObject ? ((JSONObject) result).optInt("time") : 0;
				for (int i = 0; list != null && i < list.length(); i++) {
					OpusItem item = new OpusItem();
					item.type = OpusItem.TYPE_POST;
					// getJSONObject throws on a non-object entry, which lands in the catch below:
					// code becomes -1, but items already added are kept.
					item.post = FeedPost.parse(list.getJSONObject(i));
					item.id = item.post.postId;
					items.add(item);
				}
			} catch (JSONException e) {
				code = -1;
				e.printStackTrace();
			}
		}
	}

	public static class PostDetail {
	}

	public static class PostResult {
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
		public int likeState;
		public List<Topic> topics;
	}

	/** 话题的介绍（topic/info）；构造时交进应答的 JSON 文本，空文本为没有介绍 */
	public static class TopicInfo {
		public String tag;
		public String summary;
		public int opusCount;

		public TopicInfo(String json) {
			if (json == null || json.length() == 0) {
				return;
			}
			try {
				// A missing data or result leaves tag and summary null and opusCount 0; a JSON
				// error is only logged, with the same outcome.
				JSONObject data = new JSONObject(json).optJSONObject("data");
				JSONObject result = data != null ? data.optJSONObject("result") : null;
				if (result != null) {
					tag = result.optString("tag");
					summary = result.optString("summary");
					opusCount = result.optInt("opus_count");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/** 添加话题页的两组话题：推荐的、参与过的 */
	public static class TopicLists {
		public ArrayList<String> recommendTopics = new ArrayList<String>();
		public ArrayList<String> joinedTopics = new ArrayList<String>();
	}

	/** 话题页去发布前存下的状态，回来时恢复 */
	public static class TopicSaveData {
		public TopicInfo topicInfo;
		public List<OpusItem> featuredOpusList;
		public List<OpusItem> newOpusList;
		public String tabTitle;
		public boolean featuredEmpty;
	}
}
