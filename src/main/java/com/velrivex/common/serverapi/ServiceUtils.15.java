package com.velrivex.common.serverapi;

import android.text.TextUtils;
import android.util.Log;
import com.velrivex.common.meetpage.foodieData;
import com.velrivex.utils.JSONQuery;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static request helpers. Each pairs a path constant with a response decoder, and each decoder
 * reports failure as null or false instead of throwing.
 */
public class ServiceUtils {

    /**
     * Each endpoint array holds the path at index 0 and the HTTP method at index 1. Both are
     * passed to getServiceJSON in that order.
     */
    private final static String URL_ADD_TAGS_NEW_WIFI[] = { "/public/index.php?r=User/AddUserTagWithBoth"/*添加用户标签*/,
            "GET" };

    private final static String URL_ADD_TAGS_WIFI[] = { "/public/index.php?r=User/BulkAddUserTag"/*添加用户标签*/, "GET" };
    private final static String URL_GET_HOME_TAGS_WIFI[] = { "/public/index.php?r=UserTags/GetTagsOnHome"/*首页获取标签*/,
            "GET" };
    private final static String URL_GET_REGISTER_TAG_LIST_WIFI[] = {"/public/index.php?r=UserTags/GetTagsOnReg"/*注册时获取标签*/,
            "GET" };
    private final static String URL_GET_REGISTER_TAG_LIST_NEW_WIFI[] = {"/public/index.php?r=UserTags/GetTagsOnRegWithBoth"/*注册时获取标签*/,
            "GET" };

    private final static String URL_REQ_CHANGE_PWD_WIFI[] = { "/public/index.php?r=OAuth/ChangePasswd"/*密码修改*/,
            "GET" };

    private static final String URL_GET_OPUS_CMT_COUNT_WIFI[] = { "/public/index.php?r=articleCmt/stat"/*获取作品评论数量*/,
            "GET" };

    private static final String URL_CREATE_POST_WIFI[] = { "/public/index.php?r=quanThread/create"/*发微薄*/, "POST" };

    private static final String URL_DELETE_POST_WIFI[] = { "/public/index.php?r=quanThread/destroy"/*删除微薄 */, "POST" };

    private static final String URL_CREATE_REPLY_POST_WIFI[] = { "/public/index.php?r=quanThread/createPost"/*回复微薄*/,
            "POST" };

    private static final String URL_TO_VISIT_USER_WIFI[] = {
            "/public/index.php?r=UserVisitor/VisitorAct"/*访客统计*/, "GET" };

    private static final String URL_GET_VISIT_SUM_WIFI[] = {
            "/public/index.php?r=UserVisitor/VisitStat"/*获取访问量*/, "GET" };


    /**
     * Parses a user list out of the response. Returns null when the body is empty, "code" is
     * missing or not 200, "data" is missing or empty, or any step throws. Returns an empty list
     * when "data" has no "result" key, and otherwise one entry per array element, in array order.
     */
    private static ArrayList<foodieData> docodeUserDataByTag(String result) {

        ArrayList<foodieData> out = null;
        // The full response body is written to stdout.
        System.out.println("GetOneTag-result->" + result);
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject mJsonObject = new JSONObject(result);
                if (mJsonObject.has("code")) {
                    int resultCode = mJsonObject.getInt("code");

                    if (resultCode == 200) {
                        if (mJsonObject.has("data")) {
                            String mDataJsonStr = mJsonObject.getString("data");
                            if (TextUtils.isEmpty(mDataJsonStr)) {
                                return null;
                            }

                            JSONObject mDataJson = new JSONObject(mDataJsonStr);

                            if (mDataJson.has("result")) {
                                out = new ArrayList<foodieData>();
                                JSONArray mResultArray = mDataJson
                                        .getJSONArray("result");
                                int len = mResultArray.length();
                                for (int i = 0; i < len; i++) {

                                    foodieData data = new foodieData();
                                    // The entry is added before its fields are filled, so if
                                    // parsing stops part way the entry is already in the list. The
                                    // catch below then drops the whole list anyway.
                                    out.add(data);
                                    // optJSONObject yields null for a non-object element, and the
                                    // has() call below then throws. The catch turns that into a
                                    // null result for the whole list.
                                    JSONObject dataJSONObject = mResultArray
                                            .optJSONObject(i);

                                    if (dataJSONObject.has("uid")) {
                                        data.userId = dataJSONObject.getString("uid");
                                    }
                                    if (dataJSONObject.has("user_idents")){
                                        JSONObject user_idents = dataJSONObject.getJSONObject("user_idents");
                                        if (user_idents.has("kol")){
                                            // "kol" must be numeric. It is read as an int and then
                                            // stored as its decimal string, so 1 becomes "1".
                                            data.kol = String.valueOf(user_idents.getInt("kol"));
                                        }
                                    }
                                    if (dataJSONObject.has("nickname")) {
                                        data.username = dataJSONObject
                                                .getString("nickname");
                                    }
                                    if (dataJSONObject.has("sex")) {
                                        data.sex = dataJSONObject.getString("sex");
                                    }
                                    if (dataJSONObject.has("signature")) {
                                        data.sign = dataJSONObject
                                                .getString("signature");
                                    }
                                    if (dataJSONObject.has("username")){
                                        // This runs after "nickname", so when both keys are
                                        // present "username" ends up in data.username.
                                        data.username = dataJSONObject.getString("username");
                                    }
                                    if (dataJSONObject.has("user_level")){
                                        data.level = dataJSONObject.getString("user_level");
                                    }
                                    if (dataJSONObject.has("location_name")){
                                        data.location_name = dataJSONObject.getString("location_name");
                                    }
                                    if (dataJSONObject.has("is_popup")){
                                        data.is_popup = dataJSONObject.getString("is_popup");
                                    }
                                    if(dataJSONObject.has("follow_state")){
                                        String status = dataJSONObject.getString("follow_state");
                                        data.follow_state = status;
                                        // "follow" and "both" set attention_state to true, and
                                        // "fans" and "none" set it to false. Any other value
                                        // leaves attention_state at the default of the new object.
                                        if("follow".equals(status)){
                                            data.attention_state = true;
                                        }
                                        if("both".equals(status)){
                                            data.attention_state = true;
                                        }
                                        if("fans".equals(status)){
                                            data.attention_state = false;
                                        }
                                        if("none".equals(status)){
                                            data.attention_state = false;
                                        }
                                    }
                                    if (dataJSONObject.has("ui")){
                                        // The cast throws if "ui" is not an object, and "text"
                                        // must exist inside it. Either failure makes the whole
                                        // result null.
                                        JSONObject jsonObject = (JSONObject) dataJSONObject.get("ui");
                                        data.text = jsonObject.getString("text");
                                    }
                                    if (dataJSONObject.has("img_show")) {
                                        JSONArray mImgArray = dataJSONObject
                                                .getJSONArray("img_show");
                                        int imgLen = mImgArray.length();
                                        data.imagedata = new String[imgLen];
                                        for (int j = 0; j < imgLen; j++) {
                                            data.imagedata[j] = mImgArray
                                                    .optString(j);
                                        }
                                    }
                                    // All six keys are read with getString, so an object that
                                    // lacks any of them makes the whole list null rather than a
                                    // partly filled detail.
                                    if (dataJSONObject
                                            .has("follow_state_detail")) {
                                        JSONObject mFollowOBJ = dataJSONObject
                                                .getJSONObject("follow_state_detail");
                                        data.follow_state_detail = new PageDataInfo.FollowDetail();
                                        data.follow_state_detail.state_text = mFollowOBJ
                                                .getString("state_text");
                                        data.follow_state_detail.destate_text = mFollowOBJ
                                                .getString("destate_text");
                                        data.follow_state_detail.state_seq = mFollowOBJ
                                                .getString("state_seq");
                                        data.follow_state_detail.state = mFollowOBJ
                                                .getString("state");
                                        data.follow_state_detail.destate = mFollowOBJ
                                                .getString("destate");
                                        data.follow_state_detail.explain = mFollowOBJ
                                                .getString("explain");
                                    }
                                    if (dataJSONObject.has("tags")) {
                                        JSONArray mTagsArray = dataJSONObject
                                                .getJSONArray("tags");
                                        data.tags = new ArrayList<PageDataInfo.UserTag>();
                                        int tagsLen = mTagsArray.length();
                                        // Each tag needs both "id" and "tag_name"; a missing one
                                        // throws and voids the whole list.
                                        for (int j = 0; j < tagsLen; j++) {
                                            JSONObject tagJSONObject = mTagsArray
                                                    .optJSONObject(j);
                                            PageDataInfo.UserTag userTag = new PageDataInfo.UserTag();
                                            userTag.tagId = tagJSONObject
                                                    .getString("id");
                                            userTag.tagName = tagJSONObject
                                                    .getString("tag_name");
                                            data.tags.add(userTag);
                                        }
                                    }

                                }
                            }

                        } else {
                            return null;
                        }
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any exception discards the entries already built, so callers never get a partial
                // list.
                out = null;
            }
        }
        return out;
    }

	/**
	 * 添加用户标签
	 */
    public static PageDataInfo.ResultMessage addTagsNew(JSONObject paramsJson){

        String url = URL_ADD_TAGS_NEW_WIFI[0];
        String result = getServiceJSON(url,paramsJson,URL_ADD_TAGS_NEW_WIFI[1]);
        Log.d("abcstag","result--->" + result);
        return docodeAddTagsResult(result);
    }

    public static PageDataInfo.ResultMessage addTags(JSONObject paramsJson) {

		String url = URL_ADD_TAGS_WIFI[0];
		String result = getServiceJSON(url,paramsJson,URL_ADD_TAGS_WIFI[1]);
        Log.d("abcstag","result--->" + result);
		return docodeAddTagsResult(result);
	}

    /**
     * Returns null for an empty body, a non-200 code, a missing or empty "data", or any exception.
     * When "code" is missing entirely, or 200 comes with no "data", the result is also null
     * because out is never assigned.
     */
    private static PageDataInfo.ResultMessage docodeAddTagsResult(String result) {
        PageDataInfo.ResultMessage out = null;
        if (!TextUtils.isEmpty(result)) {
            try {

                JSONObject mJsonObject = new JSONObject(result);
                if (mJsonObject.has("code")) {
                    int code = mJsonObject.getInt("code");

                    if (code == 200) {
                        if (mJsonObject.has("data")) {
                            String mDataJsonStr = mJsonObject
                                    .getString("data");
                            if (TextUtils.isEmpty(mDataJsonStr)) {
                                return null;
                            }

                            JSONObject mDataJson = new JSONObject(
                                    mDataJsonStr);
                            out = new PageDataInfo.ResultMessage();
                            // "status" is required here and is read as a string, then parsed
                            // again. This accepts a nested object as well as a JSON text string,
                            // but a missing key throws and yields null.
                            JSONObject jsonObject =  new JSONObject(mDataJson.getString("status"));
                            if (jsonObject.has("code")) {
                                out.code = jsonObject.getInt("code");
                            }
                            if (jsonObject.has("msg")) {
                                out.msg = jsonObject.getString("msg");
                            }
                            // Only the deny URI is pulled from dynamic.attach; other keys in that
                            // object are ignored.
                            if (jsonObject.has("dynamic")) {
                                jsonObject = jsonObject.getJSONObject("dynamic");
                                if (jsonObject.has("attach")) {
                                    jsonObject = jsonObject.getJSONObject("attach");
                                    if (jsonObject.has("uri_of_auth_deny")) {
                                        out.attach = jsonObject.getString("uri_of_auth_deny");
                                    }
                                }
                            }

                        }

                    } else {
                        System.out.println("2");
                        // out is still null at this point, so a non-200 code returns null.
                        return out;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("1");
                return null;
            }
        }
        return out;
    }
	
	/**
	 * 首页获取标签
	 */
	public static ArrayList<PageDataInfo.HomePageTagData> getHomePageTagsService(JSONObject paramsJson) {

		String url = URL_GET_HOME_TAGS_WIFI[0];
		String result = getServiceJSON(url,paramsJson,URL_GET_HOME_TAGS_WIFI[1]);
		return docodeHomePageTagsResult(result);
	}

	/**
	 * Returns null on an empty body, a non-200 or missing code, an empty "data", or an exception.
	 * Returns an empty list when "data" has no "result", and returns null when 200 comes with no
	 * "data".
	 */
	private static ArrayList<PageDataInfo.HomePageTagData> docodeHomePageTagsResult(String result) {
		ArrayList<PageDataInfo.HomePageTagData> out = null;
		if (!TextUtils.isEmpty(result)) {
			try {
				
				JSONObject mJsonObject = new JSONObject(result);
				if (mJsonObject.has("code")) {
					int code = mJsonObject.getInt("code");

					if (code == 200) {
						if (mJsonObject.has("data")) {
							String mDataJsonStr = mJsonObject
									.getString("data");
							if (TextUtils.isEmpty(mDataJsonStr)) {
								return null;
							}

							JSONObject mDataJson = new JSONObject(
									mDataJsonStr);
							if (mDataJson.has("result")) {
								out = new ArrayList<PageDataInfo.HomePageTagData>();
								JSONArray resultJSONArray = mDataJson
										.getJSONArray("result");
								int len = resultJSONArray.length();
								for (int i = 0; i < len; i++) {
									// A non-object element gives null here and makes has() throw.
									// The catch then returns null for the whole call.
									JSONObject tagJSONObject = resultJSONArray.optJSONObject(i);
									PageDataInfo.HomePageTagData tagData = new PageDataInfo.HomePageTagData();
									out.add(tagData);
									if (tagJSONObject.has("utag_id")) {
										tagData.tagId = tagJSONObject
												.getString("utag_id");
									}

									if (tagJSONObject.has("name")) {
										tagData.tagName = tagJSONObject
												.getString("name");
									}

									if (tagJSONObject.has("tag_img")) {
										tagData.tag_img = tagJSONObject
												.getString("tag_img");
									}
									
								}
							}

						}

					} else {
						return out;
					}

				} else {
					return out;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return out;
	}

	
	/**
	 * 注册时获取标签
	 */
	public static PageDataInfo.RegisterPageTagInfo getRegisterTagList(JSONObject paramsJson) {

		String url = URL_GET_REGISTER_TAG_LIST_WIFI[0];
		String result = getServiceJSON(url,paramsJson,URL_GET_REGISTER_TAG_LIST_WIFI[1]);
		Log.i("abcstag","result--->"+result);

		System.out.println("获取注册标签->" + result );

		return decodeResisterTagList(result);
	}

	/**
	 * Returns null unless the top-level code is 200. The tag list and UI fields are filled only
	 * when data.status.code is 0, so callers must check code before reading RegisterTags.
	 */
	private static PageDataInfo.RegisterPageTagInfo decodeResisterTagList(String result) {
		PageDataInfo.RegisterPageTagInfo mList = null;
		if (!TextUtils.isEmpty(result)) {
			JSONQuery jsonQuery = new JSONQuery(result);

			if (jsonQuery.getInt("code") == 200) {
				mList = new PageDataInfo.RegisterPageTagInfo();
				mList.code = jsonQuery.getInt("data.status.code");
				mList.msg = jsonQuery.getString("data.status.msg");
				
				if (mList.code == 0) {
					
					//"data.result.ui"
					mList.title = jsonQuery.getString("data.result.ui.title");
					mList.select = jsonQuery.getInt("data.result.ui.rules.select");
					
					//"data.result.tags"
					JSONQuery[] tagsJsonQuery = jsonQuery.getJSONQueryArray("data.result.tags");
					// A new list is created even if the tags array is empty, so on status code 0
					// RegisterTags is never null.
					mList.RegisterTags = new ArrayList<PageDataInfo.RegisterPageTagData>();
					for(JSONQuery itemJsonQuery : tagsJsonQuery){
						PageDataInfo.RegisterPageTagData tagData = new PageDataInfo.RegisterPageTagData();
						mList.RegisterTags.add(tagData);
						//"data.result.tags.name", "data.result.tags.utag_id","data.result.tags.tag_img","data.result.tags.style.id"
						tagData.name = itemJsonQuery.getString("name");
						tagData.utag_id = itemJsonQuery.getString("utag_id");
                        tagData.style_id = itemJsonQuery.getString("utag_id");
                        tagData.tag_img = itemJsonQuery.getString("tag_img");
						tagData.style_id = itemJsonQuery.getString("style.id");
					}
				}
				
			}
			
		}
		return mList;
	}

	public static PageDataInfo.RegisterPageTagInfoNew getRegisterTagListnew(JSONObject paramsJson) {

		String url = URL_GET_REGISTER_TAG_LIST_NEW_WIFI[0];
		String result = getServiceJSON(url,paramsJson,URL_GET_REGISTER_TAG_LIST_NEW_WIFI[1]);
		Log.i("abcstag","result--->"+result);

		System.out.println("获取注册标签->" + result );

		return decodeResisterTagListnew(result);
	}

	/**
	 * Same rules as the single-list decoder, except that tags are split into the "like" and "im"
	 * arrays. Both lists are built only when data.status.code is 0.
	 */
	private static PageDataInfo.RegisterPageTagInfoNew decodeResisterTagListnew(String result) {
		PageDataInfo.RegisterPageTagInfoNew mList = null;
		if (!TextUtils.isEmpty(result)) {
			JSONQuery jsonQuery = new JSONQuery(result);

			if (jsonQuery.getInt("code") == 200) {
				mList = new PageDataInfo.RegisterPageTagInfoNew();
				mList.code = jsonQuery.getInt("data.status.code");
				mList.msg = jsonQuery.getString("data.status.msg");

				if (mList.code == 0) {

					//"data.result.ui"
					mList.title = jsonQuery.getString("data.result.ui.title");
					mList.select = jsonQuery.getInt("data.result.ui.rules.select");

					//"data.result.tags.like"
					JSONQuery[] tagsJsonQuery = jsonQuery.getJSONQueryArray("data.result.tags.like");
					mList.mIlike = new ArrayList<PageDataInfo.RegisterPageTagData>();
					for(JSONQuery itemJsonQuery : tagsJsonQuery){
						PageDataInfo.RegisterPageTagData tagData = new PageDataInfo.RegisterPageTagData();
						mList.mIlike.add(tagData);
						tagData.name = itemJsonQuery.getString("name");
						tagData.utag_id = itemJsonQuery.getString("utag_id");
						tagData.tag_img = itemJsonQuery.getString("tag_img");
					}

					//"data.result.tags.im"
					tagsJsonQuery = jsonQuery.getJSONQueryArray("data.result.tags.im");
					mList.mIam = new ArrayList<PageDataInfo.RegisterPageTagData>();
					for(JSONQuery itemJsonQuery : tagsJsonQuery){
						PageDataInfo.RegisterPageTagData tagData = new PageDataInfo.RegisterPageTagData();
						mList.mIam.add(tagData);
						tagData.name = itemJsonQuery.getString("name");
						tagData.utag_id = itemJsonQuery.getString("utag_id");
						tagData.tag_img = itemJsonQuery.getString("tag_img");
					}
				}

			}

		}
		return mList;
	}


	public static PageDataInfo.ResultMessage reqChangePassword(JSONObject paramsJson) {
		String url = URL_REQ_CHANGE_PWD_WIFI[0];
		String result = getServiceJSON(url,paramsJson,URL_REQ_CHANGE_PWD_WIFI[1]);

		return decodeChangePasswordRes(result);
	}

	/**
	 * Returns null on an empty body, a non-200 code, or a missing or empty "data". Only
	 * JSONException is caught here, and a parse failure after the message is created still returns
	 * that partly filled message.
	 */
	private static PageDataInfo.ResultMessage decodeChangePasswordRes(String result) {
		PageDataInfo.ResultMessage mResultMessage = null;

		if (null == result || TextUtils.isEmpty(result)) {
			return null;
		}

		try {
			JSONObject jsonObject = new JSONObject(result);

			if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {

				if (jsonObject.has("data")
						&& !TextUtils.isEmpty(jsonObject.getString("data"))) {
					JSONQuery jQuery = new JSONQuery(
							jsonObject.getString("data"));

					mResultMessage = new PageDataInfo.ResultMessage();

					mResultMessage.code = jQuery.getInt("status.code");

					mResultMessage.msg = jQuery.getString("status.msg");

					// The popup text sits under status.dynamic.attach and is copied into text1.
					mResultMessage.text1 = jQuery
							.getString("status.dynamic.attach.req_after_popup_msg");

				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mResultMessage;
	}


	/**
	 * 获取作品评论数量
	 */
	public static String getOpusCmtCount(JSONObject paramsJson) {
		String url = URL_GET_OPUS_CMT_COUNT_WIFI[0];
		String result = getServiceJSON(url,paramsJson,URL_GET_OPUS_CMT_COUNT_WIFI[1]);
		return decodeOpusCmtCountRes(result);
	}

	/**
	 * Returns the count as the server's string, or null whenever any level is missing or empty, or
	 * parsing fails. "data" and "result" are each read as strings and parsed again.
	 */
	private static String decodeOpusCmtCountRes(String result) {
		String opusCmtCount = null;

		if (null == result || TextUtils.isEmpty(result)) {
			return opusCmtCount;
		}

		try {
			JSONObject jsonObject = new JSONObject(result);
			if (!jsonObject.has("code") || jsonObject.getInt("code") != 200) {
				return opusCmtCount;
			}

			if (!jsonObject.has("data") || TextUtils.isEmpty(jsonObject.getString("data"))) {
				return opusCmtCount;
			}

			JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));

			if (!jsonObject1.has("result") || TextUtils.isEmpty(jsonObject1.getString("result"))) {
				return opusCmtCount;
			}

			// "result" must itself be a JSON object text; a plain value throws and the method
			// returns null.
			JSONObject jsonObject2 = new JSONObject(jsonObject1.getString("result"));

			if (!jsonObject2.has("count")) {
				return opusCmtCount;
			}

			opusCmtCount = jsonObject2.getString("count");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return  opusCmtCount;
	}


	/**
	 * 发微薄
	 */
	public static PageDataInfo.CreatePost postCreatePost(JSONObject paramsJson) {
		String url = URL_CREATE_POST_WIFI[0];
		String result = getServiceJSON(url,paramsJson,URL_CREATE_POST_WIFI[1]);
		Log.i("xyztag","postCreatePost--------------------->"+result);
		return decodeCreatePostResult(result);
	}

	/**
	 * Unlike the other decoders, this returns a non-null CreatePost with default fields on a
	 * missing or non-200 code, an empty "data", or an exception. It returns null only for an empty
	 * body, or for a 200 response with no "data" key.
	 */
	public static PageDataInfo.CreatePost decodeCreatePostResult(String result){
		PageDataInfo.CreatePost mTips = null;
		if (!TextUtils.isEmpty(result)) {
			mTips = new PageDataInfo.CreatePost();
			try {
				JSONObject mJsonObject = new JSONObject(result);
				if (mJsonObject.has("code")
						&& mJsonObject.getInt("code") == 200) {
					if (mJsonObject.has("data")) {
						String mDataJsonStr = mJsonObject.getString("data");
						if (TextUtils.isEmpty(mDataJsonStr)) {
							// An empty "data" gives back the empty object, not null.
							return mTips;
						}
						JSONObject mJson= new JSONObject(mDataJsonStr);

						if (mJson.has("status")){

							JSONObject statusJson = mJson.getJSONObject("status");
							if (statusJson.has("msg")){
								mTips.msg = statusJson.getString("msg");
							}
							if (statusJson.has("code")){
								mTips.code = statusJson.getInt("code");
							}
						}

						if (mJson.has("result")){
							JSONObject resultJSON = mJson.getJSONObject("result");
							if (resultJSON.has("thread_id")){
								mTips.thread_id = resultJSON.getString("thread_id");
							}
						}
					}else{
						// A 200 response with no "data" key gives null, so callers can tell it
						// apart from a failed code.
						mTips = null;
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mTips;
	}



	public static PageDataInfo.ResultMessage postDeletePost(JSONObject paramsJson) {
		String url = URL_DELETE_POST_WIFI[0];
		String result = getServiceJSON(url,paramsJson,URL_DELETE_POST_WIFI[1]);
		return decodeResultMessage(result);
	}

	/**
	 * 回复微薄
	 */
	public static PageDataInfo.ResultMessage postCreateReplyPost(JSONObject paramsJson) {
		String url = URL_CREATE_REPLY_POST_WIFI[0];
		String result = getServiceJSON(url,paramsJson,URL_CREATE_REPLY_POST_WIFI[1]);
		return decodeResultMessage(result);
	}

	/**
	 * 访客统计，浏览个人主页
	 */
	public static boolean toVisitUser(JSONObject paramsJson) {
		String url = URL_TO_VISIT_USER_WIFI[0];
		String result = getServiceJSON(url,paramsJson,URL_TO_VISIT_USER_WIFI[1]);

		return decodeToVisitUserRes(result);
	}

	/**
	 * Returns true only for code 200 and a data.result that reads as the string "true". A JSON
	 * boolean true also passes, since getString converts it to "true". Everything else, including
	 * parse errors, returns false.
	 */
	private static boolean decodeToVisitUserRes(String result) {

		if (null == result || TextUtils.isEmpty(result)) {
			return false;
		}

		try {
			JSONObject jsonObject = new JSONObject(result);

			if (!jsonObject.has("code") || jsonObject.getInt("code") != 200) {
				return false;
			}

			if (!jsonObject.has("data") || TextUtils.isEmpty(jsonObject.getString("data"))) {
				return false;
			}

			JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
			if (!jsonObject1.has("result") || !jsonObject1.getString("result").equals("true")) {
				return false;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}

		return true;

	}

	/**
	 * 获取浏览我的访客量统计
	 */
	public static PageDataInfo.VisitSum getVisitSumStatistic(JSONObject paramsJson){
		String url = URL_GET_VISIT_SUM_WIFI[0];
		String result = getServiceJSON(url,paramsJson,URL_GET_VISIT_SUM_WIFI[1]);

		return decodeGetVisitSumStatisticRes(result);
	}

}
