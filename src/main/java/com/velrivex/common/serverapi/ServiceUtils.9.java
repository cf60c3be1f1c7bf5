package com.velrivex.common.serverapi;

import android.text.TextUtils;
import android.util.Log;
import com.velrivex.common.circle.CircleInfo;
import com.velrivex.utils.JSONQuery;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceUtils {
	/**
	 * Each endpoint is a pair: index 0 is the path and index 1 is the HTTP method passed to
	 * getServiceJSON.
	 */
	private static final String[] URL_CANCEL_CIRCLE_MANAGER_WIFI = {
			"/public/index.php?r=quan/cancelManager",
			"GET" };
	private static final String[] URL_REMOVE_CIRCLE_MEMBER_WIFI = {
			"/public/index.php?r=quan/getOut",
			"GET" };
	private static final String[] URL_GET_CIRCLE_CHECK_MEMBER_LIST_WIFI = {
			"/public/index.php?r=quan/MemAuditList",
			"GET" };
	private static final String[] URL_POST_MEMBER_UNPASS_WIFI = {
			"/public/index.php?r=quan/MemberUnPass",
			"POST" };
	private static final String[] URL_POST_MEMBER_PASS_WIFI={"/public/index.php?r=quan/MemberPass","POST"};
	private static final String[] URL_POSTS_DETAIL_WIFI = {
			"/public/index.php?r=quanThread/details",
			"GET" };
	private static final String[] URL_GET_MAIN_AND_REPLAY_INFO_WIFI={"/public/index.php?r=quanThread/detailPages","GET"};
	/**
	 * Returns "0" when data.status.code is 0, and data.status.msg for codes 10001 to 10004. It
	 * returns null for an empty response, a top-level code other than 200, or any other status
	 * code.
	 */
	private static String decodeSetCircle(String result) {
		String msg = null;
		if (!TextUtils.isEmpty(result)) {
			JSONQuery jq = new JSONQuery(result);
			int code = jq.getInt("code");
			if (code == 200) {
				int statusCode = jq.getInt("data.status.code");
				if (statusCode == 0) {
					msg = "0";
				} else if (statusCode == 10001 || statusCode == 10002
						|| statusCode == 10003 || statusCode == 10004) {
					msg = jq.getString("data.status.msg");
				}
			}
		}
		return msg;
	}

	/**
	 * 
	 * @param paramsJson
	 * @return 0 取消成功 ，其他：对应错误码内容（提示内容）
	 */
	public static String cancelCircleManager(JSONObject paramsJson) {
		// Besides "0" and a message, the result can be null for an empty response or a status
		// outside 0 and 10001 to 10004.
		String url = URL_CANCEL_CIRCLE_MANAGER_WIFI[0];
		String result = ServiceUtils.getServiceJSON(url, paramsJson,
				URL_CANCEL_CIRCLE_MANAGER_WIFI[1]);
		return decodeCancelCircle(result);
	}

	/**
	 * Follows the same rule as decodeSetCircle: "0" on success, the server message for 10001 to
	 * 10004, and null otherwise.
	 */
	private static String decodeCancelCircle(String result) {
		String msg = null;
		if (!TextUtils.isEmpty(result)) {
			JSONQuery jq = new JSONQuery(result);
			int code = jq.getInt("code");
			if (code == 200) {
				int statusCode = jq.getInt("data.status.code");
				if (statusCode == 0) {
					msg = "0";
				} else if (statusCode == 10001 || statusCode == 10002
						|| statusCode == 10003 || statusCode == 10004) {
					msg = jq.getString("data.status.msg");
				}
			}
		}
		return msg;
	}

	/**
	 * 
	 * @param paramsJson
	 * @return 0 删除成功 ，其他：对应错误码内容（提示内容）
	 */
	public static String removeCircleManager(JSONObject paramsJson) {
		String url = URL_REMOVE_CIRCLE_MEMBER_WIFI[0];
		String result = ServiceUtils.getServiceJSON(url, paramsJson,
				URL_REMOVE_CIRCLE_MEMBER_WIFI[1]);
		Log.e("removeManager", result);
		return decodeRemoveCircle(result);
	}

	/**
	 * Follows the same rule as decodeCancelCircle, so callers must handle null as well as "0" and
	 * a message.
	 */
	private static String decodeRemoveCircle(String result) {
		String msg = null;
		if (!TextUtils.isEmpty(result)) {
			JSONQuery jq = new JSONQuery(result);
			int code = jq.getInt("code");
			if (code == 200) {
				int statusCode = jq.getInt("data.status.code");
				if (statusCode == 0) {
					msg = "0";
				} else if (statusCode == 10001 || statusCode == 10002
						|| statusCode == 10003 || statusCode == 10004) {
					msg = jq.getString("data.status.msg");
				}
			}
		}
		return msg;
	}

	/**
	 * 获取圈子审核成员列表
	 * 
	 * @param paramsJson
	 */
	public static List<CircleInfo.CircleMemberInfo> getCircleCheckMember(
			JSONObject paramsJson) {
		String url = URL_GET_CIRCLE_CHECK_MEMBER_LIST_WIFI[0];
		String result = ServiceUtils.getServiceJSON(url, paramsJson,
				URL_GET_CIRCLE_CHECK_MEMBER_LIST_WIFI[1]);
		return decodeCheckMembers(result);
	}

	/**
	 * Returns null unless code is 200 and data.result is present. An empty result array gives an
	 * empty list, not null. The list is created before the array is parsed, so a JSONException
	 * part way through returns the members read so far.
	 */
	private static List<CircleInfo.CircleMemberInfo> decodeCheckMembers(
			String result) {
		List<CircleInfo.CircleMemberInfo> infos = null;
		if (result != null && !TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// code
				if (jsonObject.has("code")) {
					if (jsonObject.getInt("code") == 200) {
						// data
						if (jsonObject.has("data")
								&& !TextUtils.isEmpty(jsonObject
										.getString("data"))) {
							JSONObject jsonObject1 = new JSONObject(
									jsonObject.getString("data"));
							// result
							if (jsonObject1.has("result")
									&& !TextUtils.isEmpty(jsonObject1
											.getString("result"))) {
								// Created only after code 200 and a non-empty result are
								// confirmed. Up to this point a null return means the response
								// carried no member list.
								infos = new ArrayList<CircleInfo.CircleMemberInfo>();
								JSONArray circleJsonArray = new JSONArray(
										jsonObject1.getString("result"));
								JSONObject circleJson = null;
								int arrayLen = circleJsonArray.length();
								CircleInfo.CircleMemberInfo info = null;
								for (int i = 0; i < arrayLen; i++) {
									circleJson = (JSONObject) circleJsonArray
											.opt(i);
									info = new CircleInfo.CircleMemberInfo();
									// The entry is added before its fields are read, so a member
									// with missing keys stays in the list with default values.
									infos.add(info);
									if (circleJson.has("user_id")) {
										info.id = circleJson.getInt("user_id");
									}
									if (circleJson.has("user_name")) {
										info.name = circleJson
												.getString("user_name");
									}
									if (circleJson.has("avatar")) {
										info.img_url = circleJson
												.getString("avatar");
									}
									if (circleJson.has("add_time")) {
										info.add_time = circleJson
												.getString("add_time");
									}
									if (circleJson.has("reason")) {
										info.apply_reason = circleJson
												.getString("reason");
									}
									if (circleJson.has("quan_id")) {
										info.circle_id = circleJson
												.getString("quan_id");
									}
									if (circleJson.has("sex")) {
										info.user_sex = circleJson
												.getString("sex");
									}
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return infos;
	}

	/**
	 * 圈子成员审核不通过接口
	 * 
	 * @param paramsJson
	 */
	public static CircleInfo.YONSuccessInfo memberUnpass(JSONObject paramsJson) {
		String url = URL_POST_MEMBER_UNPASS_WIFI[0];
		String result = ServiceUtils.getServiceJSON(url, paramsJson,
				URL_POST_MEMBER_UNPASS_WIFI[1]);
		return decodeYonResultInfo(result);
	}

	/**
	 * Uses the same decoder as memberUnpass, so the pass and unpass results are read the same way.
	 */
	public static CircleInfo.YONSuccessInfo memberPass(JSONObject paramsJson) {
		String url=URL_POST_MEMBER_PASS_WIFI[0];
		String result=getServiceJSON(url, paramsJson, URL_POST_MEMBER_PASS_WIFI[1]);
		return decodeYonResultInfo(result);
	}

	public static CircleInfo.CircleTopicInfo getPostsDetailInfo(
			JSONObject paramsJson) {
		String url = URL_POSTS_DETAIL_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_POSTS_DETAIL_WIFI[1]);
		return decodePostsDetailData(result);
	}
	/**
	 * Returns null when the response is empty, fails to parse at the top level, has no code 200 or
	 * has no data. Once data is present an info object is always returned, even if result is
	 * missing, so a caller may get one with only code set. A JSONException after that point keeps
	 * the fields read so far and still returns the partly filled object.
	 */
	private static CircleInfo.CircleTopicInfo decodePostsDetailData(
			String result) {
		CircleInfo.CircleTopicInfo info = null;
		if (result != null && !TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// code
				if (jsonObject.has("code")) {
					if (jsonObject.getInt("code") == 200) {
						// data
						if (jsonObject.has("data")
								&& !TextUtils.isEmpty(jsonObject
										.getString("data"))) {
							// From here on a non-null info is returned, so a null result means
							// only that the response itself was unusable.
							info = new CircleInfo.CircleTopicInfo();
							JSONObject dataObject = new JSONObject(
									jsonObject.getString("data"));
							// status
							if (dataObject.has("status")) {
								JSONObject statusJson = new JSONObject(
										dataObject.getString("status"));
								if (statusJson.has("code")) {
									info.code = statusJson.getInt("code");
								}
							}
							// result
							if (dataObject.has("result")
									&& !TextUtils.isEmpty(dataObject
											.getString("result"))) {
								JSONObject resultJson = new JSONObject(
										dataObject.getString("result"));
								// thread_id
								if (resultJson.has("thread_id")) {
									info.topic_id = resultJson
											.getString("thread_id");
									// post_id is taken from thread_id, so both hold the same
									// value.
									info.post_id = info.topic_id;
								}
								// css
								if (resultJson.has("css"))
									info.htmlCss = resultJson.getString("css");
								// quan_id
								if (resultJson.has("quan_id"))
									info.quan_id = resultJson
											.getString("quan_id");
								// quan_icon
								if (resultJson.has("quan_icon"))
									info.quan_icon = resultJson
											.getString("quan_icon");
								// user_id
								if (resultJson.has("user_id"))
									info.user_id = resultJson.getInt("user_id");
								// status
								if (resultJson.has("status"))
									info.status = resultJson.getString("status");
								// add_time
								if (resultJson.has("add_time"))
									info.topic_relese_time = resultJson
											.getString("add_time");
								// post_count
								if (resultJson.has("post_count"))
									info.post_count = resultJson
											.getString("post_count");
								// like_count
								if (resultJson.has("like_count"))
									info.topic_praise_num = resultJson
											.getString("like_count");
								// title
								if (resultJson.has("title"))
									info.topic_title = resultJson
											.getString("title");
								// is_top
								if (resultJson.has("is_top")) {
									String isTop = resultJson
											.getString("is_top");
									// Only the string "1" sets is_top. Any other value leaves it
									// at its default.
									if ("1".equals(isTop)) {
										info.is_top = true;
									}
								}
								// content
								if (resultJson.has("content")) {
									info.topic_content = resultJson
											.getString("content");
								}
								if (resultJson.has("summary")) {
								}
								// quan_name
								if (resultJson.has("quan_name")) {
									info.quan_name = resultJson
											.getString("quan_name");
								}
								// share
								if (resultJson.has("share")) {
									JSONObject shareJson = new JSONObject(
											resultJson.getString("share"));
									// thread_detail
									if (shareJson.has("thread_detail")) {
										info.thread_detail = shareJson
												.getString("thread_detail");
									}
									// one_thread
									if (shareJson.has("one_thread")) {
										info.one_thread = shareJson
												.getString("one_thread");
									}
								}
								// custom_data
								if (resultJson.has("custom_data")
										&& !TextUtils.isEmpty(resultJson
												.getString("custom_data"))) {
									// Unlike the nested objects read through new
									// JSONObject(getString(...)), getJSONObject needs custom_data
									// to be a JSON object. A JSON text stored as a string throws
									// here.
									JSONObject customJson = resultJson
											.getJSONObject("custom_data");
									// 内容图片
									if (customJson.has("img_info")
											&& !TextUtils.isEmpty(customJson
													.getString("img_info"))) {
										JSONObject imgUrlJson = new JSONObject(
												customJson
														.getString("img_info"));
										if (imgUrlJson.has("data")) {
											JSONArray imgDatas = new JSONArray(
													imgUrlJson
															.getString("data"));
											JSONObject imgData = null;
											CircleInfo.CircleImageInfo data = null;
											info.content_img_data = new ArrayList<CircleInfo.CircleImageInfo>();
											for (int j = 0; j < imgDatas
													.length(); j++) {
												imgData = (JSONObject) imgDatas
														.opt(j);
												data = new CircleInfo.CircleImageInfo();
												// The entry is added before size440 is checked, so
												// an image without size440 stays in the list with no
												// url and default width and height.
												info.content_img_data
														.add(data);
												// The url_nocdn of the size440 variant becomes the
												// image url, with its width and height.
												if (imgData.has("size440")) {
													JSONObject size440Object = new JSONObject(
															imgData.getString("size440"));
													if (size440Object
															.has("url_nocdn")) {
														data.url = size440Object
																.getString("url_nocdn");
													}
													if (size440Object
															.has("width")) {
														data.width = size440Object
																.getInt("width");
													}
													if (size440Object
															.has("height")) {
														data.height = size440Object
																.getInt("height");
													}
												}
											}
										}
										if (imgUrlJson.has("count")) {
										}
									}
									// 内容图片来源
									if (customJson.has("img_source")) {
										JSONArray imgsourceJson = new JSONArray(
												customJson
														.getString("img_source"));
										// imgSource is set only for a non-empty array. An empty or
										// absent array leaves it unset.
										if (imgsourceJson != null
												&& imgsourceJson.length() > 0) {
											info.imgSource = new String[imgsourceJson
													.length()];
											for (int k = 0; k < imgsourceJson
													.length(); k++) {
												info.imgSource[k] = imgsourceJson
														.optString(k);
											}
										}
									}
								}
								// 发帖人信息
								if (resultJson.has("userinfo")
										&& !TextUtils.isEmpty(resultJson
												.getString("userinfo"))) {
									JSONObject userJson = new JSONObject(
											resultJson.getString("userinfo"));
									// avatar
									if (userJson.has("avatar"))
										info.topic_user_img_url = userJson
												.getString("avatar");
									// nickname
									if (userJson.has("nickname"))
										info.topic_nickname = userJson
												.getString("nickname");
									// level
									if (userJson.has("level"))
										info.level = userJson.getString("level");
									// sex
									if (userJson.has("sex"))
										info.sex = userJson.getString("sex");
								}
								// actions
								if (resultJson.has("actions")) {
									JSONObject actionsObject = new JSONObject(
											resultJson.getString("actions"));
									if (actionsObject.has("is_like")) {
										info.is_like = actionsObject
												.getString("is_like");
									}
									if (actionsObject.has("can_top")) {
										int canTop = actionsObject
												.getInt("can_top");
										// Only 1 sets the flag. Here and for is_collect, 0 or any
										// other number leaves the default.
										if (canTop == 1) {
											info.can_top = true;
										}
									}
									if (actionsObject.has("is_collect")) {
										int collect = actionsObject
												.getInt("is_collect");
										if (collect == 1) {
											info.is_collect = true;
										}
									}
									if(actionsObject.has("is_del")){
										info.is_del=actionsObject.getInt("is_del");
									}
								}
								// share_info
								if (resultJson.has("share_info")) {
									// Both holders are created whenever share_info exists, even if
									// thread_detail or one_thread is absent, so their fields may
									// stay unset.
									info.tDInfo = new CircleInfo.ThreadDetailInfo();
									info.oTInfo = new CircleInfo.OneThreadInfo();
									JSONObject shareJson = new JSONObject(
											resultJson.getString("share_info"));
									// thread_detail
									if (shareJson.has("thread_detail")) {
										JSONObject tdJson = new JSONObject(
												shareJson.getString("thread_detail"));
										// type
										if (tdJson.has("type")) {
											info.tDInfo.td_type = tdJson
													.getString("type");
										}
										// title
										if (tdJson.has("title")) {
											info.tDInfo.td_title = tdJson
													.getString("title");
										}
										// content
										if (tdJson.has("content")) {
											info.tDInfo.td_content = tdJson
													.getString("content");
										}
										// share_url
										if (tdJson.has("share_url")) {
											info.tDInfo.td_share_url = tdJson
													.getString("share_url");
										}
										// share_img_url
										if (tdJson.has("share_img_url")) {
											info.tDInfo.td_share_img_url = tdJson
													.getString("share_img_url");
										}
										// other_title
										if (tdJson.has("other_title")) {
											info.tDInfo.td_other_title = tdJson
													.getString("other_title");
										}
										// other_text
										if (tdJson.has("other_text")) {
											info.tDInfo.td_other_text = tdJson
													.getString("other_text");
										}
									}
									// one_thread
									if (shareJson.has("one_thread")) {
										JSONObject otJson = new JSONObject(
												shareJson.getString("one_thread"));
										// type
										if (otJson.has("type")) {
											info.oTInfo.ot_type = otJson
													.getString("type");
										}
										// title
										if (otJson.has("title")) {
											info.oTInfo.ot_title = otJson
													.getString("title");
										}
										// content
										if (otJson.has("content")) {
											info.oTInfo.ot_content = otJson
													.getString("content");
										}
										// share_url
										if (otJson.has("share_url")) {
											info.oTInfo.ot_share_url = otJson
													.getString("share_url");
										}
										// share_img_url
										if (otJson.has("share_img_url")) {
											info.oTInfo.ot_share_img_url = otJson
													.getString("share_img_url");
										}
										// other_title
										if (otJson.has("other_title")) {
											info.oTInfo.ot_other_title = otJson
													.getString("other_title");
										}
										// other_text
										if (otJson.has("other_text")) {
											info.oTInfo.ot_other_text = otJson
													.getString("other_text");
										}
									}
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return info;
	}
	public static CircleInfo.MainAndReplayThread getMainAndReplay(JSONObject paramsJson) {
		String url=URL_GET_MAIN_AND_REPLAY_INFO_WIFI[0];
		String result=getServiceJSON(url, paramsJson, URL_GET_MAIN_AND_REPLAY_INFO_WIFI[1]);

		return decodeMainAndReplayData(result);
	}
}
