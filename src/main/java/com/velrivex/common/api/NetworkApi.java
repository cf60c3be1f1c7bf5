package com.velrivex.common.api;

import com.velrivex.common.circle.ApiModels;
import com.velrivex.common.data.CommunityData;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;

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
		try {
			String json = ServiceUtils.getServiceJSON("/public/index.php?r=" + route, params != null ? params : new JSONObject(), method);
			if (json == null) {
				return null;
			}
			JSONObject root = new JSONObject(json);
			if (root.optInt("code") != 200) {
				return null;
			}
			JSONObject data = root.optJSONObject("data");
			if (data == null || data.optJSONObject("status") == null || data.optJSONObject("status").optInt("code", -1) != 0) {
				return null;
			}
			Object result = data.opt("result");
			return result != null && result != JSONObject.NULL ? result : new JSONObject();
		} catch (Exception e) {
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
		if (!(r instanceof JSONArray)) {
			return null;
		}
		List<ApiModels.ActivityInfo> list = new ArrayList<ApiModels.ActivityInfo>();
		for (int i = 0; i < ((JSONArray) r).length(); i++) {
			list.add(activity(((JSONArray) r).optJSONObject(i)));
		}
		return list;
	}

	/** 关注（Friend/Follow）：成功时告诉各页面（ADD_FOLLOW） */
	public static ApiModels.ApiResult follow(String userId) {
		ApiModels.ApiResult result = null;
		try {
			PageDataInfo.ResultMessage r = ServiceUtils.toAddCare(new JSONObject().put("f_user_id", userId));
			if (r != null) {
				result = new ApiModels.ApiResult();
				result.code = r.code;
				result.message = r.msg;
				if (r.code == 0) {
					Event.sendEvent(EventId.ADD_FOLLOW, "follow", userId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 按关键字搜话题（key_word、page、page_size） */
	public static ArrayList<CommunityData.Topic> searchTopics(JSONObject params) {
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
		lists.recommendTopics = titles(((JSONObject) r).optJSONArray("recommend"));
		lists.joinedTopics = titles(((JSONObject) r).optJSONArray("joined"));
		return lists;
	}
}
