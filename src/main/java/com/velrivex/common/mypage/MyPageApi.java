/*
 * Wraps ServiceUtils calls in static methods. The like and unlike calls build a one-key JSON body
 * with params() and turn the ResultMessage into an ApiResult with result(). The list calls send
 * the caller's JSON to a fixed path and parse the returned text into CommunityData models. A null
 * from the service layer is passed on as null, except in getTopicInfo.
 */
package com.velrivex.common.mypage;

import com.velrivex.common.circle.ApiModels;
import com.velrivex.common.circle.CircleInfo;
import com.velrivex.common.data.CommunityData;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;

import org.json.JSONObject;

/**
 * 新版页面（话题页、个人作品页、信息流的作品卡片）的接口：与 ServiceUtils 同一套请求（user_id、access_token 自动带上）。
 * 赞作品、赞帖子用 ServiceUtils 已有的接口；话题的介绍与作品列表为 topic/info、topic/opusList，推荐的作品为 feed/recommend，
 * 某人的作品为 article/myTimeline。
 */
public class MyPageApi {

	/** 赞作品（article/like）；没有应答为 null */
	public static ApiModels.ApiResult like(String userId, String postId) {
		return result(ServiceUtils.postLikeOpus(params("art_id", postId)));
	}

	/** 取消赞作品（article/dislike） */
	public static ApiModels.ApiResult unlike(String userId, String postId) {
		return result(ServiceUtils.postDisLikeOpus(params("art_id", postId)));
	}

	/** 赞圈子帖子（quanThread/incrThreadLike） */
	public static ApiModels.ApiResult likeThread(String userId, String threadId) {
		return result(ServiceUtils.incrThreadLike(params("thread_id", threadId)));
	}

	/** 取消赞圈子帖子（quanThread/decrThreadLike） */
	public static ApiModels.ApiResult cancelLikeThread(String userId, String threadId) {
		return result(ServiceUtils.decrThreadLike(params("thread_id", threadId)));
	}

	/** 话题的介绍（tag）；请求失败时为没有介绍的 TopicInfo */
	public static CommunityData.TopicInfo getTopicInfo(JSONObject params) {
		// The response text is handed to TopicInfo even when it is null, so this method never
		// returns null itself.
		return new CommunityData.TopicInfo(ServiceUtils.getServiceJSON("/public/index.php?r=topic/info", params, "GET"));
	}

	/** 话题下的作品（tag；type 1 最新、2 精选；last_id 为上一页最后一项）；请求失败为 null */
	public static CommunityData.OpusList getTopicOpusList(JSONObject params) {
		String json = ServiceUtils.getServiceJSON("/public/index.php?r=topic/opusList", params, "GET");
		// An OpusList is built only from a non-null response; paging depends on the type and
		// last_id the caller put in params.
		return json == null ? null : new CommunityData.OpusList(json);
	}

	/** 推荐的作品（page 从 1 起；time 为第一页应答的 time，翻页时带上；mp 为推荐的种类）；请求失败为 null */
	public static CommunityData.OpusList getRecommendList(JSONObject params) {
		String json = ServiceUtils.getServiceJSON("/public/index.php?r=feed/recommend", params, "GET");
		return json == null ? null : new CommunityData.OpusList(json);
	}

	/** 某人的作品（article/myTimeline）：lastId 为上一页最后一件的 id，"0" 为第一页；请求失败为 null */
	public static CommunityData.OpusPageData getUserOpusList(String userId, String lastId) {
		JSONObject params = params("art_user_id", userId);
		try {
			params.put("last_id", lastId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String json = ServiceUtils.getServiceJSON("/public/index.php?r=article/myTimeline", params, "GET");
		return json == null ? null : new CommunityData.OpusPageData(json);
	}

	/** 申请查看私密作品（opus/applyPrivate）；没有应答为 null */
	public static ApiModels.ApiResult requestPrivateAccess() {
		String json = ServiceUtils.getServiceJSON("/public/index.php?r=opus/applyPrivate", new JSONObject(), "POST");
		if (json == null) {
			return null;
		}
		ApiModels.ApiResult result = new ApiModels.ApiResult();
		try {
			// Reads data.status.code and msg, and a missing code becomes -1. If that path is
			// absent, the result keeps its default fields and is still returned.
			JSONObject status = new JSONObject(json).getJSONObject("data").getJSONObject("status");
			result.code = status.optInt("code", -1);
			result.message = status.optString("msg");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Builds the one-field request body used by the like calls. If put fails, the error is logged
	 * and the empty object is returned.
	 */
	static JSONObject params(String key, String value) {
		JSONObject o = new JSONObject();
		try {
			o.put(key, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return o;
	}

	/**
	 * Copies only code and message. A null response stays null, so callers can tell no answer
	 * apart from an error code.
	 */
	public static ApiModels.ApiResult result(PageDataInfo.ResultMessage r) {
		if (r == null) {
			return null;
		}
		ApiModels.ApiResult result = new ApiModels.ApiResult();
		result.code = r.code;
		result.message = r.msg;
		return result;
	}

	/**
	 * Does the same conversion for circle responses, whose text field is named message rather than
	 * msg.
	 */
	static ApiModels.ApiResult result(CircleInfo.YONSuccessInfo r) {
		if (r == null) {
			return null;
		}
		ApiModels.ApiResult result = new ApiModels.ApiResult();
		result.code = r.code;
		result.message = r.message;
		return result;
	}
}
