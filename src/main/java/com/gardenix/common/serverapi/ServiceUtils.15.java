/*
 * Calls the server endpoints and turns their JSON replies into the app's data objects. Each
 * endpoint is a two-element array holding the URL and the HTTP method. Each public method passes
 * both, with the caller's parameter object, to getServiceJSON and hands the reply text to a
 * matching decoder. The decoders expect one envelope: a top-level "code" that must be 200, then a
 * "data" value whose "status" and/or "result" carry the payload. Most decoders return null when
 * the reply is empty, the code isn't 200, a needed key is missing or parsing throws, so callers
 * must null-check; toVisitUser returns false instead.
 */
package com.gardenix.common.serverapi;

import android.text.TextUtils;
import android.util.Log;
import com.gardenix.common.meetpage.foodieData;
import com.gardenix.common.serverapi.PageDataInfo.CreatePost;
import com.gardenix.common.serverapi.PageDataInfo.FollowDetail;
import com.gardenix.common.serverapi.PageDataInfo.HomePageTagData;
import com.gardenix.common.serverapi.PageDataInfo.RegisterPageTagData;
import com.gardenix.common.serverapi.PageDataInfo.RegisterPageTagInfo;
import com.gardenix.common.serverapi.PageDataInfo.ResultMessage;
import com.gardenix.common.serverapi.PageDataInfo.UserTag;
import com.gardenix.common.serverapi.PageDataInfo.VisitSum;
import com.gardenix.common.serverapi.PageDataInfo.VisitorList;
import com.gardenix.utils.JSONQuery;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取服务端数据接口,解析传入的数据
 *
 */
public class ServiceUtils {
	/** Request Service Url */
	/***-----Add User Tags------**/
	private static final String[] URL_ADD_TAGS_WIFI = {
			"https://api.service.example/prod/public/index.php?r=User/BulkAddUserTag","GET"};

	/***-----GET Home Page Tag List------**/
	private static final String[] URL_GET_HOME_TAGS_WIFI = {
			"https://api.service.example/prod/public/index.php?r=UserTags/GetTagsOnHome","GET"};
	/***-----GET Register Tag List------**/
	private static final String[] URL_GET_REGISTER_TAG_LIST_WIFI = {
			"https://api.service.example/prod/public/index.php?r=UserTags/GetTagsOnReg","GET"};
	/***-----请求修改密码------**/
	private static final String[] URL_REQ_CHANGE_PWD_WIFI = {
			"https://api.service.example/prod/public/index.php?r=OAuth/ChangePasswd", "POST"
	};
	/***-----获取作品评论数------**/
	private static final String[] URL_GET_OPUS_CMT_COUNT_WIFI = {
			"https://api.service.example/prod/public/index.php?r=articleCmt/stat", "GET"
	};
	/***-----创建文章------**/
	private static final String[] URL_CREATE_POST_WIFI = {
			"https://api.service.example/prod/public/index.php?r=quanThread/create", "POST"
	};

	/***-----删除文章------**/
	private static final String[] URL_DELETE_POST_WIFI = {
			"https://api.service.example/prod/public/index.php?r=quanThread/destroy", "POST"
	};

	/***-----回复文章------**/
	private static final String[] URL_CREATE_REPLY_POST_WIFI = {
			"https://api.service.example/prod/public/index.php?r=quanThread/createPost", "POST"
	};

	/***-----拜访用户------**/
	private final static String[] URL_TO_VISIT_USER_WIFI = {
			"https://api.service.example/prod/public/index.php?r=UserVisitor/VisitorAct", "GET"
	} ;

	/***-----获取访问总数------**/
	private final static String[] URL_GET_VISIT_SUM_WIFI = {
			"https://api.service.example/prod/public/index.php?r=UserVisitor/VisitStat", "GET"
	};

	/***-----获取访问列表信息------**/
	private final static String[] URL_GET_VISITOR_LIST_WIFI = {
			"https://api.service.example/prod/public/index.php?r=UserVisitor/VisitsDetail", "GET"
	};

	/**
	 * 根据标签查询用户数据信息接口
	 *
	 * @param result
	 * @return
	 */
	private static ArrayList<foodieData> docodeUserDataByTag(String result) {
		// list stays null unless the reply reaches data.result, so a 200 reply without that key
		// also yields null rather than an empty list.
		ArrayList<foodieData> list = null;
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject mJsonObject = new JSONObject(result);
				if (mJsonObject.has("code")) {
					int resultCode = mJsonObject.getInt("code");
					if (resultCode == 200) {
						if (mJsonObject.has("data")) {
							// getString coerces a nested object to its JSON text, so this works
							// whether data arrives as an object or as a string holding JSON; the
							// text is then parsed again.
							String mDataJsonStr = mJsonObject.getString("data");
							if (!TextUtils.isEmpty(mDataJsonStr)) {
								JSONObject mDataJson = new JSONObject(mDataJsonStr);
								if (mDataJson.has("result")) {
									// An empty result array gives an empty, non-null list.
									list = new ArrayList<foodieData>();
									JSONArray mResultArray = mDataJson.getJSONArray("result");
									int len = mResultArray.length();
									for (int i = 0; i < len; i++) {
										// Each array element maps to one foodieData, added before
										// its fields are read; optJSONObject yields null for a
										// non-object element, the has call below then throws, and
										// the catch turns that into a null result for the whole
										// call.
										foodieData data = new foodieData();
										list.add(data);
										JSONObject dataJSONObject = mResultArray.optJSONObject(i);
										if (dataJSONObject.has("uid")) {
											data.userId = dataJSONObject.getString("uid");
										}
										if (dataJSONObject.has("nickname")) {
											data.username = dataJSONObject.getString("nickname");
										}
										if (dataJSONObject.has("sex")) {
											data.sex = dataJSONObject.getString("sex");
										}
										if (dataJSONObject.has("signature")) {
											data.sign = dataJSONObject.getString("signature");
										}
										// Both nickname and username write data.username; when
										// both keys exist, username wins because it is read
										// second.
										if (dataJSONObject.has("username")) {
											data.username = dataJSONObject.getString("username");
										}
										if (dataJSONObject.has("user_level")) {
											data.level = dataJSONObject.getString("user_level");
										}
										if (dataJSONObject.has("location_name")) {
											data.location_name  = dataJSONObject.getString("location_name");
										}
										if (dataJSONObject.has("is_popup")) {
											data.is_popup = dataJSONObject.getString("is_popup");
										}
										if (dataJSONObject.has("follow_state")) {
											// follow and both set attention_state true, fans and
											// none set it false; any other value is still stored
											// in follow_state but leaves attention_state
											// untouched.
											String status = dataJSONObject.getString("follow_state");
											data.follow_state = status;
											if ("follow".equals(status)) {
												data.attention_state = true;
											}
											if ("both".equals(status)) {
												data.attention_state = true;
											}
											if ("fans".equals(status)) {
												data.attention_state = false;
											}
											if ("none".equals(status)) {
												data.attention_state = false;
											}
										}

										if (dataJSONObject.has("ui")) {
											// The cast throws if ui isn't an object, and a ui
											// object without text makes getString throw; either
											// way the catch returns null.
											JSONObject jsonObject = (JSONObject) dataJSONObject.get("ui");
											data.text = jsonObject.getString("text");
										}
										if (dataJSONObject.has("img_show")) {
											JSONArray mImgArray = dataJSONObject.getJSONArray("img_show");
											int imgLen = mImgArray.length();
											// The array is sized to img_show's length, so an empty
											// img_show gives a zero-length imagedata rather than
											// null.
											data.imagedata = new String[imgLen];
											for (int j = 0; j< imgLen; j++) {
												data.imagedata[j] = mImgArray.optString(j);
											}
										}

										if (dataJSONObject.has("follow_state_detail")) {
											// All six keys are read with getString, which throws
											// when any is missing, so a partial
											// follow_state_detail makes the whole call return
											// null.
											JSONObject mFollowOBJ = dataJSONObject.getJSONObject("follow_state_detail");
											data.follow_state_detail = new FollowDetail();
											data.follow_state_detail.state_text = mFollowOBJ.getString("state_text");
											data.follow_state_detail.destate_text = mFollowOBJ.getString("destate_text");
											data.follow_state_detail.state_seq = mFollowOBJ.getString("state_seq");
											data.follow_state_detail.state = mFollowOBJ.getString("state");
											data.follow_state_detail.destate = mFollowOBJ.getString("destate");
											data.follow_state_detail.explain = mFollowOBJ.getString("explain");
										}

										if (dataJSONObject.has("tags")) {
											JSONArray mTagsArray = dataJSONObject.getJSONArray("tags");
											data.tags = new ArrayList<UserTag>();
											int tagsLen = mTagsArray.length();
											for (int j = 0; j < tagsLen; j++) {
												// Unlike the user fields, id and tag_name are not
												// guarded by has, so a tag missing either one fails
												// the whole list.
												JSONObject tagJSONObject = mTagsArray.optJSONObject(j);
												UserTag userTag = new UserTag();
												userTag.tagId = tagJSONObject.getString("id");
												userTag.tagName = tagJSONObject.getString("tag_name");
												data.tags.add(userTag);
											}
										}
									}
								}

							}
						}
					}

				}
			} catch (Exception e) {
				// Any parse or cast failure anywhere in the reply returns null, never a partial
				// list.
				e.printStackTrace();
				return null;
			}
		}else {
			// An empty or null reply returns null before any parsing.
			return null;
		}
		try {
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 添加标签
	 * @param paramsJson
	 * @return
	 */
	public static ResultMessage addTags(JSONObject paramsJson) {
		ResultMessage message = new ResultMessage();
		// Slot 0 of the endpoint pair is the URL and slot 1 the HTTP method string passed along
		// with the parameters.
		String url = URL_ADD_TAGS_WIFI[0];
		String result = getServiceJSON(url, paramsJson ,URL_ADD_TAGS_WIFI[1]);
		Log.d("cgfstag", "result--->"+result);
		// The result is null when the reply is empty, the code isn't 200, data has no result, or
		// parsing fails.
		message = docodeAddTagsResult(result);
		return message;
	}

	private static ResultMessage docodeAddTagsResult(String result){
		// Unlike docodeUserDataByTag, an empty reply is not handled separately; it falls through
		// and returns the still-null message.
		ResultMessage message = null;
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject mJsonObject = new JSONObject(result);
				if (mJsonObject.has("code")) {
					int code = mJsonObject.getInt("code");
					if (code == 200) {
						if (mJsonObject.has("data")) {
							String mDataJsonStr = mJsonObject.getString("data");
							if (!TextUtils.isEmpty(mDataJsonStr)) {
								JSONObject mDataJson = new JSONObject(mDataJsonStr);
								if (mDataJson.has("result")) {
									message = new ResultMessage();
									// getInt coerces a numeric string such as "1" to 1 and throws
									// on non-numeric text, which the catch turns into null.
									message.result = mDataJson.getInt("result");
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return message;
	}

	/**
	 * 获取首页标签
	 * @param paramsJson
	 * @return
	 */
	public static ArrayList<HomePageTagData> getHomePageTagsService(JSONObject paramsJson) {
		String url = URL_GET_HOME_TAGS_WIFI[0];
		String result = getServiceJSON(url, paramsJson ,URL_GET_HOME_TAGS_WIFI[1]);
		// Returns null on an empty or failed reply, and an empty list when data.result is an empty
		// array.
		return docodeHomePageTagsResult(result);
	}

	private static ArrayList<HomePageTagData> docodeHomePageTagsResult(String result){
		ArrayList<HomePageTagData> list = null;
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject mJsonObject = new JSONObject(result);
				if (mJsonObject.has("code")) {
					int code = mJsonObject.getInt("code");
					if (code == 200) {
						if (mJsonObject.has("data")) {
							String mDataJsonStr = mJsonObject.getString("data");
							if (!TextUtils.isEmpty(mDataJsonStr)) {
								JSONObject mDataJson = new JSONObject(mDataJsonStr);
								if (mDataJson.has("result")) {
									// Each array element becomes one HomePageTagData; utag_id,
									// name and tag_img are each optional, so a missing key leaves
									// that field unset instead of failing.
									list = new ArrayList<HomePageTagData>();
									JSONArray resultJSONArray = mDataJson.getJSONArray("result");
									int len = resultJSONArray.length();
									for (int i = 0; i < len; i++) {
										JSONObject tagJSONObject = resultJSONArray.optJSONObject(i);
										HomePageTagData tagData = new HomePageTagData();
										list.add(tagData);
										if (tagJSONObject.has("utag_id")) {
											tagData.tagId = tagJSONObject.getString("utag_id");
										}
										if (tagJSONObject.has("name")) {
											tagData.tagName = tagJSONObject.getString("name");
										}
										if (tagJSONObject.has("tag_img")) {
											tagData.tag_img = tagJSONObject.getString("tag_img");
										}
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}else {
			return null;
		}
		try {
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Get RegisterTag List
	 * @param paramsJson
	 * @return
	 */
	public static RegisterPageTagInfo getRegisterTagList(JSONObject paramsJson) {
		String url = URL_GET_REGISTER_TAG_LIST_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_REGISTER_TAG_LIST_WIFI[1]);
		Log.d("cgfstag", "result--->"+result);
		return decodeResisterTagList(result);
	}

	/**
	 * Reads the reply through JSONQuery dotted paths instead of nested JSONObject calls. The outer
	 * code must be 200, and the inner data.status.code must be 0 before the title, selection rule
	 * and tags are read; otherwise the returned object carries only code and msg.
	 */
	private static RegisterPageTagInfo decodeResisterTagList(String result) {
		RegisterPageTagInfo mList = null;
		if (!TextUtils.isEmpty(result)) {
			mList = null;
			JSONQuery jsonQuery = new JSONQuery(result);
			int code = jsonQuery.getInt("code");
			if (code == 200) {
				mList = new RegisterPageTagInfo();
				mList.code = jsonQuery.getInt("data.status.code");
				mList.msg = jsonQuery.getString("data.status.msg");
				if (mList.code == 0) {
					mList.title = jsonQuery.getString("data.result.ui.title");
					mList.select = jsonQuery.getInt("data.result.ui.rules.select");
					JSONQuery[] tagsJsonQuery = jsonQuery.getJSONQueryArray("data.result.tags");
					mList.RegisterTags = new ArrayList<RegisterPageTagData>();
					for (JSONQuery itemJsonQuery : tagsJsonQuery) {
						RegisterPageTagData tagData = new RegisterPageTagData();
						mList.RegisterTags.add(tagData);
						tagData.name = itemJsonQuery.getString("name");
						tagData.utag_id = itemJsonQuery.getString("utag_id");
						tagData.style_id = itemJsonQuery.getString("utag_id");
						tagData.tag_img = itemJsonQuery.getString("tag_img");
						tagData.style_id = itemJsonQuery.getString("style.id");
						String text_color = itemJsonQuery.getString("style.text_color");
						// The first character is dropped and the rest parsed as base 16 through
						// Long, so an eight-digit ARGB value above the int range still parses:
						// "#80FF0000" gives 2164195328, and intValue keeps the low 32 bits,
						// -2130771968. No catch surrounds this, so the NumberFormatException from
						// a malformed color leaves the method.
						tagData.text_color = (int) Long.valueOf(text_color.substring(1),16).intValue();
						String border_color = itemJsonQuery.getString("style.border_color");
						tagData.border_color = (int) Long.valueOf(border_color.substring(1),16).intValue();
						String fill_color = itemJsonQuery.getString("style.fill_color");
						tagData.fill_color = (int) Long.valueOf(fill_color.substring(1),16).intValue();
					}
				}
			}
		}
		return mList;
	}

	/**
	 * 请求修改密码
	 * @param paramsJson
	 * @return
	 */
	public static ResultMessage reqChangePassword(JSONObject paramsJson){
		String url = URL_REQ_CHANGE_PWD_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_REQ_CHANGE_PWD_WIFI[1]);
		return decodeChangePasswordRes(result);
	}

	private static ResultMessage decodeChangePasswordRes(String result) {
		// Returns null for an empty reply, a non-200 code, missing or empty data, or a JSON error;
		// otherwise it returns a message, whose code and msg stay at their defaults when data has
		// no status.
		if (null != result && !TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
					// data and then status are each turned to text and parsed again, so either may
					// arrive as an object or as a JSON string.
					if (jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))) {
						JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
						ResultMessage message = new ResultMessage();
						if (jsonObject1.has("status") && !TextUtils.isEmpty(jsonObject1.getString("status"))) {
							JSONObject statusObject = new JSONObject(jsonObject1.getString("status"));
							if (statusObject.has("code")) {
								message.code = statusObject.getInt("code");
							}
							if (statusObject.has("msg")) {
								message.msg = statusObject.getString("msg");
							}
						}
						return message;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Returns the comment count from data.result.count as text, or null when the reply is empty,
	 * isn't 200, lacks any level of that path, or fails to parse.
	 */
	public static String getOpusCmtCount(JSONObject paramsJson) {
		String url = URL_GET_OPUS_CMT_COUNT_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_OPUS_CMT_COUNT_WIFI[1]);
		return decodeOpusCmtCountRes(result);
	}

	private static String decodeOpusCmtCountRes(String result) {
		if (null != result && !TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
					if (jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))) {
						JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
						if (jsonObject1.has("result") && !TextUtils.isEmpty(jsonObject1.getString("result"))) {
							JSONObject jsonObject2 = new JSONObject(jsonObject1.getString("result"));
							if (jsonObject2.has("count")) {
								// getString coerces a numeric count, so 12 comes back as "12".
								return jsonObject2.getString("count");
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * create user post
	 *
	 * @param paramsJson
	 * @return result of json
	 */
	public static CreatePost postCreatePost(JSONObject paramsJson) {
		String url = URL_CREATE_POST_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_CREATE_POST_WIFI[1]);
		return decodeCreatePostResult(result);
	}

	/**
	 * Decode the create post result
	 *
	 * @param result result
	 * @return the decoded post, or null
	 */
	public static CreatePost decodeCreatePostResult(String result) {
		CreatePost mTips = null;
		if (!TextUtils.isEmpty(result)) {
			// mTips is created before the code check, so a non-200 reply returns an empty
			// CreatePost, not null; null comes only from an empty reply or a 200 reply without
			// data.
			mTips = new CreatePost();
			try {
				JSONObject mJsonObject = new JSONObject(result);
				if (mJsonObject.has("code") && mJsonObject.getInt("code") == 200) {
					if (mJsonObject.has("data")) {
						String mDataJsonStr = mJsonObject.getString("data");
						if (!TextUtils.isEmpty(mDataJsonStr)) {
							JSONObject mJson = new JSONObject(mDataJsonStr);
							if (mJson.has("status")) {
								// status must be a real object here, since getJSONObject throws on
								// a string value; the catch then returns mTips with whatever
								// fields were already set.
								JSONObject statusJson = mJson.getJSONObject("status");
								if (statusJson.has("msg")) {
									mTips.msg = statusJson.getString("msg");
								}
								if (statusJson.has("code")) {
									mTips.code = statusJson.getInt("code");
								}
							}
							if (mJson.has("result")) {
								JSONObject resultJSON = mJson.getJSONObject("result");
								if (resultJSON.has("thread_id")) {
									mTips.thread_id = resultJSON.getString("thread_id");
								}
							}
						}
					} else {
						mTips = null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mTips;
	}

	/**
	 * delete user post
	 *
	 * @param paramsJson
	 * @return result of json
	 */
	public static ResultMessage postDeletePost(JSONObject paramsJson) {
		String url = URL_DELETE_POST_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_DELETE_POST_WIFI[1]);
		// Decoding goes through decodeResultMessage, the same decoder postCreateReplyPost uses.
		return decodeResultMessage(result);
	}


	/**
	 * create user reply post
	 *
	 * @param paramsJson
	 * @return result of json
	 */
	public static ResultMessage postCreateReplyPost(JSONObject paramsJson) {
		String url = URL_CREATE_REPLY_POST_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_CREATE_REPLY_POST_WIFI[1]);
		return decodeResultMessage(result);
	}

	/**
	 * 拜访用户
	 * @param paramsJson
	 * @return
	 */
	public static boolean toVisitUser(JSONObject paramsJson) {
		String url = URL_TO_VISIT_USER_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_TO_VISIT_USER_WIFI[1]);
		// Only a successful visit yields true; an empty reply, a failed parse or any other result
		// value gives false.
		return decodeToVisitUserRes(result);
	}

	private static boolean decodeToVisitUserRes(String result) {
		if (null != result && !TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
					if (jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))) {
						JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
						if (jsonObject1.has("result")) {
							// getString coerces a JSON boolean, so both true and the string "true"
							// count as success; anything else, including "1", is false.
							return jsonObject1.getString("result").equals("true") ? true : false;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 获取访问总数
	 * @param paramsJson
	 * @return
	 */
	public static VisitSum getVisitSumStatistic(JSONObject paramsJson) {
		String url = URL_GET_VISIT_SUM_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_VISIT_SUM_WIFI[1]);
		return decodeGetVisitSumStatisticRes(result);
	}

	/**
	 * 獲取今日訪問 所有訪問
	 * @param result
	 * @return
	 */
	private static VisitSum decodeGetVisitSumStatisticRes(String result) {
		
		// Returns null on any failed check; a result object lacking today and all still yields a
		// VisitSum with both fields unset.
		if (null != result && !TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
					if (jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))) {
						JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
						if (jsonObject1.has("result") && !TextUtils.isEmpty(jsonObject1.getString("result"))) {
							VisitSum visitSum = new VisitSum();
							JSONObject jsonObject2 = new JSONObject(jsonObject1.getString("result"));
							if (jsonObject2.has("today")) {
								// today and all are kept as strings, so a numeric 5 becomes "5".
								visitSum.today = jsonObject2.getString("today");
							}
							if (jsonObject2.has("all")) {
								visitSum.all = jsonObject2.getString("all");
							}
							return visitSum;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;

	}

	/**
	 * Fetches the visitor list and returns whatever decodeGetVisitorListRes builds from the reply
	 * text.
	 */
	public static List<VisitorList> getVisitorList(JSONObject paramsJson) {
		String url = URL_GET_VISITOR_LIST_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_VISITOR_LIST_WIFI[1]);
		return decodeGetVisitorListRes(result);
	}
}
