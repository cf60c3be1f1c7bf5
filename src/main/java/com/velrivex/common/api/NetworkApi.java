/*
 * Wraps server routes for the embedded circle pages. request() sends each call through
 * ServiceUtils, unwraps the envelope and returns data.result, and small mappers turn the JSON into
 * ApiModels and CommunityData objects. Lists come back null on any failure and empty when the
 * server sends an empty array. Activity details are also cached in ActivityInfoStore, and a
 * successful follow is broadcast as an event.
 */
package com.velrivex.common.api;

import com.velrivex.common.circle.ActivityInfoStore;
import com.velrivex.common.circle.ApiModels;
import com.velrivex.common.circle.CircleInfo;
import com.velrivex.common.data.CommunityData;
import com.velrivex.common.mypage.MyPageApi;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.garnefen.circle.Configure;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新版页面（嵌入版圈子）的接口：与 ServiceUtils 同一套请求信封（user_id、access_token 自动带上），
 * 应答 {code:200, data:{status:{code,msg}, result}}；请求失败或 status.code 不为 0 时返回 null。
 */
public class NetworkApi {

	/** 发请求，返回 data.result（没有时为空对象），失败为 null */
	static Object request(String route, JSONObject params, String method) {
		return request(route, params, method, null);
	}

	/** 同上；status 不为 null 时填上服务器应答的状态（code、msg），请求不通时 code 为 -1 */
	static Object request(String route, JSONObject params, String method, ApiModels.ApiResult status) {
		try {
			// The route goes into the r query parameter of a single endpoint; null params are sent
			// as an empty object.
			String json = ServiceUtils.getServiceJSON("/public/index.php?r=" + route, params != null ? params : new JSONObject(), method);
			if (json == null) {
				return null;
			}
			JSONObject root = new JSONObject(json);
			// Only an outer code of 200 counts as a reply. Otherwise the status is never read, so
			// a status object passed in keeps its earlier values.
			if (root.optInt("code") != 200) {
				return null;
			}
			JSONObject data = root.optJSONObject("data");
			if (status != null && data != null && data.optJSONObject("status") != null) {
				// Filled before the success check, so callers see the server's refusal code and
				// message even when this returns null. A status without a numeric code reads -1.
				status.code = data.optJSONObject("status").optInt("code", -1);
				status.message = data.optJSONObject("status").optString("msg");
			}
			// Success requires data.status.code to be exactly 0; for example,
			// {code:200,data:{status:{code:1}}} returns null.
			if (data == null || data.optJSONObject("status") == null || data.optJSONObject("status").optInt("code", -1) != 0) {
				return null;
			}
			Object result = data.opt("result");
			// A missing or JSON-null result becomes an empty object, so a route that expects an
			// array fails the caller's instanceof check and gives null.
			return result != null && result != JSONObject.NULL ? result : new JSONObject();
		} catch (Exception e) {
			// Malformed JSON and network errors also end as null.
			e.printStackTrace();
			return null;
		}
	}

	static CommunityData.Topic topic(JSONObject o) {
		CommunityData.Topic t = new CommunityData.Topic();
		t.id = o.optString("id");
		t.title = o.optString("title");
		t.url = o.optString("url");
		return t;
	}

	/**
	 * Accepts items as objects or as bare strings: ["a",{"title":"b"}] gives ["a","b"], and a null
	 * array gives an empty list.
	 */
	static ArrayList<String> titles(JSONArray a) {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			list.add(o != null ? o.optString("title") : a.optString(i));
		}
		return list;
	}

	/** 活动（作品征集）：列表的一项与详情共用 */
	static ApiModels.ActivityInfo activity(JSONObject o) {
		ApiModels.ActivityInfo a = new ApiModels.ActivityInfo();
		a.topicId = o.optString("topic_id");
		a.topicTitle = o.optString("topic_title");
		a.title = o.optString("title");
		a.content = o.optString("content");
		a.coverUrl = o.optString("cover_url");
		a.userId = o.optString("user_id");
		a.nickname = o.optString("nickname");
		a.sex = o.optString("sex");
		a.avatarUrl = o.optString("avatar");
		a.isMaster = o.optInt("kol");
		a.circleId = o.optString("quan_id");
		a.circleName = o.optString("quan_name");
		a.likeCount = o.optString("like_count");
		a.opusCount = o.optString("opus_count");
		a.timeText = o.optString("time_text");
		a.endText = o.optString("end_text");
		a.status = o.optInt("status");
		a.joinType = o.optInt("join_type");
		a.joinUrl = o.optString("join_url");
		a.joinButtonText = o.optString("join_text");
		return a;
	}

	/** 圈子里的活动（quan_id、page、page_size） */
	public static List<ApiModels.ActivityInfo> getActivityList(JSONObject params) {
		Object r = request("activity/list", params, "GET");
		// A result that is not an array, including the empty-object fallback, gives null.
		if (!(r instanceof JSONArray)) {
			return null;
		}
		List<ApiModels.ActivityInfo> list = new ArrayList<ApiModels.ActivityInfo>();
		for (int i = 0; i < ((JSONArray) r).length(); i++) {
			list.add(activity(((JSONArray) r).optJSONObject(i)));
		}
		return list;
	}

	/** 活动详情（topic_id）：服务器拒绝时 result 带着它的 code、message，请求不通为 null */
	public static ApiModels.ActivityInfo getActivityDetail(JSONObject params) {
		ApiModels.ApiResult status = new ApiModels.ApiResult();
		Object r = request("activity/detail", params, "GET", status);
		// Returns null only when there was no result and the status code is -1. A refusal with any
		// other code still returns an ActivityInfo with empty fields, carrying the server's code
		// and message in result.
		if (r == null && status.code == -1) {
			return null;
		}
		ApiModels.ActivityInfo a = r instanceof JSONObject ? activity((JSONObject) r) : new ApiModels.ActivityInfo();
		a.result = status;
		if (r instanceof JSONObject) {
			JSONObject o = (JSONObject) r;
			a.summary = o.optString("summary");
			a.cssUrl = o.optString("css_url");
			a.shareLogoUrl = o.optString("share_logo_url");
			a.maxCoverHeight = o.optInt("max_cover_height");
			// follow_state becomes "none" when it is absent.
			a.followState = o.optString("follow_state", "none");
			a.circleIconUrl = o.optString("quan_icon");
			a.joinState = o.optInt("join_state");
			a.updateRequired = o.optString("update_required");
			a.webUrl = o.optString("web_url");
			a.requiredApp = o.optInt("required_app");
			a.requestUrl = o.optString("request_url");
			a.tabCount = o.optInt("tab_count");
			JSONArray imgs = o.optJSONArray("images");
			// The images array is sized to the JSON array, or to zero when that array is absent,
			// so the loop never touches a null array.
			a.images = new String[imgs != null ? imgs.length() : 0];
			for (int i = 0; i < a.images.length; i++) {
				a.images[i] = imgs.optString(i);
			}
			a.opusList = posts(o.optJSONArray("opus_list"));
			JSONObject s = o.optJSONObject("share_info");
			a.shareInfo = new ApiModels.ShareInfo();
			if (s != null) {
				// shareInfo is always non-null; its fields, including an id copied from topic_id,
				// are set only when share_info exists.
				a.shareInfo.id = a.topicId;
				a.shareInfo.title = s.optString("title");
				a.shareInfo.content = s.optString("content");
				a.shareInfo.text = s.optString("text");
				a.shareInfo.url = s.optString("url");
				a.shareInfo.imageUrl = s.optString("image_url");
				a.shareInfo.topic = s.optString("topic");
			}
			// Only accepted details whose topic id is all digits are cached, keyed by that id as
			// an int.
			if (a.result.code == 0 && a.topicId.matches("\\d+")) {
				ActivityInfoStore.getInstance().add(Integer.parseInt(a.topicId), a);
			}
		}
		return a;
	}

	/** 圈子主页（quan_id、user_id、page、page_size）：圈子信息、我在圈子群聊里的情况、一页帖子；失败为 null */
	public static ApiModels.CircleDetailResult getCircleDetail(JSONObject params) {
		CircleInfo.CircleInfoAndList list = ServiceUtils.getCircleInfoAndList(params);
		if (list == null) {
			return null;
		}
		ApiModels.CircleDetailResult r = new ApiModels.CircleDetailResult();
		// code and resultCode both take the same server code.
		r.code = list.code;
		r.resultCode = list.code;
		r.message = list.msg;
		r.memberInfo = list.mChatInfo;
		r.notes = list.threadInfos;
		CircleInfo.CirclePageInfo p = list.circleInfo;
		if (p != null) {
			ApiModels.CircleInfo c = new ApiModels.CircleInfo();
			c.circleType = p.identity;
			c.circleName = p.circleName;
			c.articleNum = p.thread_count;
			c.memberNum = p.user_count;
			// summary is never null. The creator fields keep their defaults when no creator info
			// comes back.
			c.summary = p.summary != null ? p.summary : "";
			if (p.createrInfo != null) {
				c.creator.name = p.createrInfo.name;
				c.creator.avatarUrl = p.createrInfo.img_url;
			}
			c.creatorId = p.user_id;
			c.joinState = p.join_quan_status;
			c.coverUrl = p.cover_img_url;
			c.iconUrl = p.circle_img_path;
			c.shopFlag = p.hasShop;
			c.tabVisible = 1;
			r.circleInfo = c;
		}
		return r;
	}

	/** 活动的作品（topic_id、type 3 精选 / 1 最新、page、page_size），失败为 null */
	public static List<CommunityData.FeedPost> getActivityOpus(JSONObject params) {
		Object r = request("activity/opusList", params, "GET");
		return r instanceof JSONArray ? posts((JSONArray) r) : null;
	}

	/**
	 * A null array gives an empty list, so the opusList of an activity detail is never null.
	 */
	static List<CommunityData.FeedPost> posts(JSONArray a) {
		List<CommunityData.FeedPost> list = new ArrayList<CommunityData.FeedPost>();
		for (int i = 0; a != null && i < a.length(); i++) {
			list.add(CommunityData.FeedPost.parse(a.optJSONObject(i)));
		}
		return list;
	}

	/** 关注（Friend/Follow）：成功时告诉各页面（ADD_FOLLOW） */
	public static ApiModels.ApiResult follow(String userId) {
		// The follow is made as the login uid. The event fires only on code 0, so pages are not
		// updated after a failed follow.
		ApiModels.ApiResult result = MyPageApi.result(ReqData.reqAddFollow(Configure.getLoginUid(), userId));
		if (result != null && result.code == 0) {
			Event.sendEvent(EventId.ADD_FOLLOW, "follow", userId);
		}
		return result;
	}

	/** 加好友（friend_id）：这里的好友即关注的人，同 follow */
	public static ApiModels.ApiResult addFriend(JSONObject params) {
		// A missing friend_id becomes an empty string and is sent as such.
		return follow(params.optString("friend_id"));
	}

	/** 按关键字搜话题（key_word、page、page_size） */
	public static ArrayList<CommunityData.Topic> searchTopics(JSONObject params) {
		// Sent as POST, unlike the other list routes here.
		Object r = request("topic/search", params, "POST");
		if (!(r instanceof JSONArray)) {
			return null;
		}
		ArrayList<CommunityData.Topic> list = new ArrayList<CommunityData.Topic>();
		for (int i = 0; i < ((JSONArray) r).length(); i++) {
			list.add(topic(((JSONArray) r).optJSONObject(i)));
		}
		return list;
	}

	/** 推荐的话题与自己参与过的话题 */
	public static CommunityData.TopicLists getTopicLists(JSONObject params) {
		Object r = request("topic/lists", params, "GET");
		if (!(r instanceof JSONObject)) {
			return null;
		}
		CommunityData.TopicLists lists = new CommunityData.TopicLists();
		// Both lists are empty, not null, when their keys are absent.
		lists.recommendTopics = titles(((JSONObject) r).optJSONArray("recommend"));
		lists.joinedTopics = titles(((JSONObject) r).optJSONArray("joined"));
		return lists;
	}
}
