package com.velrivex.common.serverapi;
import android.text.TextUtils;
import android.util.Log;
import com.velrivex.common.meetpage.foodieData;
import com.velrivex.utils.JSONQuery;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each URL_ constant is a two-element array: index 0 is the request path and index 1 is the HTTP
 * method. The public methods pass both to getServiceJSON and then hand the raw text to a matching
 * decoder.
 */
public class ServiceUtils
{

	// 访客api
	private static final String URL_GET_VISITOR_LIST_WIFI[] = { "/public/index.php?r=UserVisitor/VisitsDetail", "GET" };
	private static final String URL_GET_USER_TAG_LIST_WIFI[] = { "/public/index.php?r=User/GetUserTags", "GET" };
	private static final String URL_CREATE_CIRCLE_REPLY_WIFI[] = { "/public/index.php?r=quanThread/createReply", "POST" };
	private static final String URL_DELETE_CIRCLE_REPLY_WIFI[] = { "/public/index.php?r=quanThread/stopPost", "GET" };
	private static final String[] URL_LIKE_CIRCLE_REPLY_WIFI = { "/public/index.php?r=quanThread/incrPostLike", "POST" };
	private static final String[] URL_DISLIKE_CIRCLE_REPLY_WIFI = { "/public/index.php?r=quanThread/decrPostLike", "POST" };
	private static final String URL_POST_LOCATION_WIFI[] = { "/public/index.php?r=Lbs/SubmitUserLocation", "POST" };// 地址提交
    private static final String URL_GET_TAG_INFO_LIST_WIFI[]= { "/public/index.php?r=UserTags/GetTagInfo", "GET" };//获取话题详情
    private static final String URL_GET_USER_LOCATION_LIST_WIFI[]= { "/public/index.php?r=Lbs/NearUser", "GET" };//附近的人
	private final static String[] URL_GET_SYSTEM_MSG_WIFI = { "/public/index.php?r=Notice/systemSmsList", "GET" };

	/**
	 * Returns null when the input is empty, the outer code is not 200, "data" is missing or empty,
	 * or parsing fails. The visit counts sit under "result" and the status under "status", both
	 * inside "data".
	 */
	private static PageDataInfo.VisitSum decodeGetVisitSumStatisticRes(String result)
	{
		if (null == result || TextUtils.isEmpty(result))
			return null;
		try
		{
			JSONObject jsonObject = new JSONObject(result);

			// getString coerces a nested object to its JSON text, so reparsing it works whether
			// "data" arrives as an object or as a JSON-encoded string. The same pattern is used in
			// every decoder below.
			if (jsonObject.has("code") && jsonObject.getInt("code") == 200 && jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data")))
			{
				jsonObject = new JSONObject(jsonObject.getString("data"));
				JSONQuery query = new JSONQuery(jsonObject);
				PageDataInfo.VisitSum visitSum = new PageDataInfo.VisitSum();
				visitSum.code = query.getInt("status.code");
				visitSum.msg = query.getString("status.msg");
				visitSum.today = query.getString("result.today");
				visitSum.all = query.getString("result.all");
				return visitSum;
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public static List<PageDataInfo.VisitorList> getVisitorList(JSONObject paramsJson)
	{
		String url = URL_GET_VISITOR_LIST_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_VISITOR_LIST_WIFI[1]);
		return decodeGetVisitorListRes(result);
	}

	/**
	 * The result is null only for empty input or a JSONException. A non-200 code or a missing
	 * "result" gives an empty list, so callers can tell a failed parse from a reply with no
	 * visitors.
	 */
	private static List<PageDataInfo.VisitorList> decodeGetVisitorListRes(String result)
	{
		if (null == result || TextUtils.isEmpty(result))
			return null;

		List<PageDataInfo.VisitorList> list = new ArrayList<PageDataInfo.VisitorList>();

		try
		{
			JSONObject jsonObject = new JSONObject(result);

			if (jsonObject.has("code") && jsonObject.getInt("code") == 200 && jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data")))
			{
				jsonObject = new JSONObject(jsonObject.getString("data"));

				if (jsonObject.has("result") && !TextUtils.isEmpty(jsonObject.getString("result")))
				{
					JSONArray resArr = new JSONArray(jsonObject.getString("result"));
					for (int i = 0; i < resArr.length(); i++)
					{
						PageDataInfo.VisitorList visitorList = new PageDataInfo.VisitorList();
						// The cast assumes every entry is an object. A non-object entry throws
						// ClassCastException, which is not caught by the JSONException handler.
						JSONObject listObj = (JSONObject) resArr.opt(i);

						if (listObj.has("date_title"))
							visitorList.dataTitle = listObj.getString("date_title");
						if (listObj.has("visitor_list") && !TextUtils.isEmpty(listObj.getString("visitor_list")))
						{
							visitorList.list = new ArrayList<PageDataInfo.VisitorInfo>();
							JSONArray visitorArr = new JSONArray(listObj.getString("visitor_list"));
							for (int j = 0; j < visitorArr.length(); j++)
							{
								PageDataInfo.VisitorInfo visitorInfo = new PageDataInfo.VisitorInfo();

								JSONObject visitorObj = (JSONObject) visitorArr.opt(j);

								if (visitorObj.has("guid")) {
									visitorInfo.userId = visitorObj.getString("guid");
								}

								if (visitorObj.has("tl"))
									visitorInfo.dateStr = visitorObj.getString("tl");
								if (visitorObj.has("nickname"))
									visitorInfo.nickName = visitorObj.getString("nickname");
								if (visitorObj.has("signature"))
									visitorInfo.sign = visitorObj.getString("signature");
								if (visitorObj.has("sex"))
									visitorInfo.sex = visitorObj.getString("sex");
								if (visitorObj.has("user_level"))
									visitorInfo.userLv = visitorObj.getString("user_level");
								if (visitorObj.has("avatar"))
									visitorInfo.icon = visitorObj.getString("avatar");//头像
								// Unlike the fields around it, user_idents is read without a has()
								// check. A visitor without it throws, and the whole call then
								// returns null instead of a partial list.
								JSONQuery query = new JSONQuery(visitorObj.getString("user_idents"));//kol身份
								visitorInfo.kol = query.getInt("kol");
								if (visitorObj.has("time_str"))
									visitorInfo.timeStr = visitorObj.getString("time_str");
								visitorList.list.add(visitorInfo);
							}
						}
						// A day group is added even when it has no "visitor_list". In that case
						// its list field stays unset rather than empty.
						list.add(visitorList);
					}
					return list;
				}
			}
			return list;
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public static PageDataInfo.TagList getusertags(JSONObject paramsJson)
	{
		String url = URL_GET_USER_TAG_LIST_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_USER_TAG_LIST_WIFI[1]);
		Log.i("wxf", "用户tag  result-->" + result);
		return decodeUserTagListRes(result);
	}

	/**
	 * 用户标签
	 * **/
	private static PageDataInfo.TagList decodeUserTagListRes(String result)
	{
		if (null == result || TextUtils.isEmpty(result))
			return null;

		// All four lists are created before parsing. The result is therefore never null for
		// non-empty input, and its lists are never null, even on a bad code or a parse error.
		PageDataInfo.TagList mList = new PageDataInfo.TagList();
		mList.mLikeTagList = new ArrayList<PageDataInfo.UserTag>();
		mList.mImTagList = new ArrayList<PageDataInfo.UserTag>();
		mList.mDIYImTagList = new ArrayList<PageDataInfo.UserTag>();
		mList.mDIYLikeTagList = new ArrayList<PageDataInfo.UserTag>();
		try
		{
			JSONObject jsonObject = new JSONObject(result);

			if (jsonObject.has("code") && jsonObject.getInt("code") == 200 && jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data")))
			{
				jsonObject = new JSONObject(jsonObject.getString("data"));

				if (jsonObject.has("result") && !TextUtils.isEmpty(jsonObject.getString("result")))
				{
					jsonObject = new JSONObject(jsonObject.getString("result"));
					// "like" is read without a has() check, while "im" and "private_create" are
					// optional. If "like" is missing, parsing stops here and every later list and
					// count stays empty or unset.
					JSONArray jsonArray = new JSONArray(jsonObject.getString("like"));
					for (int i = 0; i < jsonArray.length(); i++)
					{
						JSONObject mTagJson = (JSONObject) jsonArray.opt(i);
						PageDataInfo.UserTag userTag = new PageDataInfo.UserTag();
						if (mTagJson.has("id"))
							userTag.tagId = mTagJson.getString("id");
						if (mTagJson.has("tag_name"))
							userTag.tagName = mTagJson.getString("tag_name");
						if (mTagJson.has("tag_img"))
							userTag.tagimg = mTagJson.getString("tag_img");
						if (mTagJson.has("type"))
							userTag.type = mTagJson.getString("type");
						if (mTagJson.has("private"))
							userTag.isPrivate = mTagJson.getString("private");
						mList.mLikeTagList.add(userTag);// 用户标签数据
					}
					if (jsonObject.has("im")) {
						jsonArray = new JSONArray(jsonObject.getString("im"));
						for(int i = 0; i < jsonArray.length(); i++){
							JSONObject mTagJson = (JSONObject) jsonArray.opt(i);
							PageDataInfo.UserTag userTag = new PageDataInfo.UserTag();
							if (mTagJson.has("id"))
								userTag.tagId = mTagJson.getString("id");
							if (mTagJson.has("tag_name"))
								userTag.tagName = mTagJson.getString("tag_name");
							if (mTagJson.has("tag_img"))
								userTag.tagimg = mTagJson.getString("tag_img");
							if (mTagJson.has("type"))
								userTag.type = mTagJson.getString("type");
							if (mTagJson.has("private"))
								userTag.isPrivate = mTagJson.getString("private");
							mList.mImTagList.add(userTag);
						}
					}
					if (jsonObject.has("private_create")) {
						// Inside "private_create", "like" is likewise required and "im" optional.
						JSONObject obj = jsonObject.getJSONObject("private_create");
						//私有 like数组
						jsonArray = new JSONArray(obj.getString("like"));
						for(int i = 0; i < jsonArray.length(); i++){
							JSONObject mTagJson = (JSONObject) jsonArray.opt(i);
							PageDataInfo.UserTag userTag = new PageDataInfo.UserTag();
							if (mTagJson.has("id"))
								userTag.tagId = mTagJson.getString("id");
							if (mTagJson.has("tag_name"))
								userTag.tagName = mTagJson.getString("tag_name");
							if (mTagJson.has("tag_img"))
								userTag.tagimg = mTagJson.getString("tag_img");
							if (mTagJson.has("type"))
								userTag.type = mTagJson.getString("type");
							if (mTagJson.has("private"))
								userTag.isPrivate = mTagJson.getString("private");
							mList.mDIYLikeTagList.add(userTag);
						}
						//私有 im数组
						if (obj.has("im")) {
							jsonArray = new JSONArray(obj.getString("im"));
							for(int i = 0; i < jsonArray.length(); i++){
								JSONObject mTagJson = (JSONObject) jsonArray.opt(i);
								PageDataInfo.UserTag userTag = new PageDataInfo.UserTag();
								if (mTagJson.has("id"))
									userTag.tagId = mTagJson.getString("id");
								if (mTagJson.has("tag_name"))
									userTag.tagName = mTagJson.getString("tag_name");
								if (mTagJson.has("tag_img"))
									userTag.tagimg = mTagJson.getString("tag_img");
								if (mTagJson.has("type"))
									userTag.type = mTagJson.getString("type");
								if (mTagJson.has("private"))
									userTag.isPrivate = mTagJson.getString("private");
								mList.mDIYImTagList.add(userTag);
							}
						}

					}
					// The counts are read after all lists, so any exception while filling the
					// lists leaves them at their defaults. The catch block swallows the error and
					// returns whatever was filled so far.
					if(jsonObject.has("like_more_num_txt")){
						mList.like_more_num_txt = jsonObject.getString("like_more_num_txt");
					}
					if(jsonObject.has("im_more_num_txt")){
						mList.im_more_num_txt = jsonObject.getString("im_more_num_txt");
					}
					if(jsonObject.has("like_more_num")){
						mList.like_more_num = jsonObject.getInt("like_more_num");
					}
					if(jsonObject.has("im_more_num")){

						mList.im_more_num = jsonObject.getInt("im_more_num");
					}
				}
			}
		}catch (Exception e){

		}
		return mList;
	}

	public static PageDataInfo.ResultMessage createReply(JSONObject paramsJson)
	{
		String url = URL_CREATE_CIRCLE_REPLY_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_CREATE_CIRCLE_REPLY_WIFI[1]);
		return decodeCreateReplyRes(result);
	}

	/**
	 * This decoder is shared by create, delete, like and dislike. It returns null on empty input,
	 * a non-200 code or a parse error. A message whose fields keep their defaults means "status"
	 * was absent.
	 */
	private static PageDataInfo.ResultMessage decodeCreateReplyRes(String result)
	{
		if (null == result || TextUtils.isEmpty(result))
			return null;
		try
		{
			JSONObject jsonObject = new JSONObject(result);

			if (jsonObject.has("code") && jsonObject.getInt("code") == 200 && jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data")))
			{
				jsonObject = new JSONObject(jsonObject.getString("data"));
				PageDataInfo.ResultMessage message = new PageDataInfo.ResultMessage();

				if (jsonObject.has("status") && !TextUtils.isEmpty(jsonObject.getString("status")))
				{
					jsonObject = new JSONObject(jsonObject.getString("status"));
					if (jsonObject.has("code"))
						message.code = jsonObject.getInt("code");
					if (jsonObject.has("msg"))
						message.msg = jsonObject.getString("msg");
				}
				return message;
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public static PageDataInfo.ResultMessage deleteReply(JSONObject paramsJson)
	{
		String url = URL_DELETE_CIRCLE_REPLY_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_DELETE_CIRCLE_REPLY_WIFI[1]);
		// Delete reuses the create-reply decoder because both replies carry the same status block.
		return decodeCreateReplyRes(result);
	}

	/**
	 * 点赞
	 * **/
	public static PageDataInfo.ResultMessage postLikeReply(JSONObject paramsJson)
	{
		String url = URL_LIKE_CIRCLE_REPLY_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_LIKE_CIRCLE_REPLY_WIFI[1]);
		return decodeCreateReplyRes(result);
	}

	/**
	 * 取消点赞
	 * **/
	public static PageDataInfo.ResultMessage postDisLikeReply(JSONObject paramsJson)
	{
		String url = URL_DISLIKE_CIRCLE_REPLY_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_DISLIKE_CIRCLE_REPLY_WIFI[1]);
		return decodeCreateReplyRes(result);
	}

	/**
	 * 地址信息提交
	 * **/
	public static PageDataInfo.ResultMessage postLocationService(JSONObject paramsJson)
	{
		String url = URL_POST_LOCATION_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_POST_LOCATION_WIFI[1]);
		return decodeResultMessage(result);
	}


    /** 
     * 获取tag详情
     * **/
    public static PageDataInfo.TagInfo gettaginfo(JSONObject paramsJson)
    {
        String url = URL_GET_TAG_INFO_LIST_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_TAG_INFO_LIST_WIFI[1]);
        return decodeTagInfoListRes(result);
    }
    /**
     * 获取话题详情
     * **/
    private static PageDataInfo.TagInfo decodeTagInfoListRes(String result)
    {
        if (null == result || TextUtils.isEmpty(result))
            return null;

        PageDataInfo.TagInfo tagInfo = new PageDataInfo.TagInfo();
        try
        {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data")))
            {
                jsonObject = new JSONObject(jsonObject.getString("data"));

                if (jsonObject.has("result") && !TextUtils.isEmpty(jsonObject.getString("result")))
                {
                    jsonObject = new JSONObject(jsonObject.getString("result"));
                    if (jsonObject.has("tag_follow_num"))
                        tagInfo.carenum = jsonObject.getString("tag_follow_num");
                    if (jsonObject.has("tag_img"))
                        tagInfo.tagimg = jsonObject.getString("tag_img");
                }
            }
        }catch (Exception e){

        }
        return tagInfo;
    }

    /**
	 * 获取附近的人
	 * **/
	public static ArrayList<foodieData> getUserByLocation(JSONObject paramsJson){
		String url = URL_GET_USER_LOCATION_LIST_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_USER_LOCATION_LIST_WIFI[1]);
		return docodeUserDataByLocation(result);
	}

	/**
	 * 解晰附近的人数据
	 * **/
	private static ArrayList<foodieData> docodeUserDataByLocation(String result)
	{
		if (!TextUtils.isEmpty(result))
		{
			try
			{
				JSONObject mJsonObject = new JSONObject(result);
				if(mJsonObject.has("code")){
					int resultCode = mJsonObject.getInt("code");
					if(resultCode != 200) {
						return null;
					}else if(mJsonObject.has("data")){
						ArrayList<foodieData> out=new ArrayList<foodieData>();
						String mDataJsonStr = mJsonObject.getString("data");
						if(TextUtils.isEmpty(mDataJsonStr))return null;
						JSONObject mDataJson = new JSONObject(mDataJsonStr);
                        if(mDataJson.has("status")){
                            JSONObject mstatus = mDataJson.getJSONObject("status");
                            if(mstatus.has("code")){
                                int mcode = mstatus.getInt("code");
                                // A non-zero status code is returned as a one-element list holding
                                // only code and msg. Real entries always carry code 0, which is
                                // how callers can tell the two apart.
                                if(mcode!=0){
                                	foodieData data=new foodieData();
                                	data.code=mcode;
                                    data.msg=mstatus.getString("msg");
                                    out.add(data);
                                	return out;
                                }

                            }
                        }
						if(mDataJson.has("result")){
							JSONArray mResultArray = mDataJson.getJSONArray("result");
							int j=mResultArray.length();


							for(int i=0;i<j;i++){
								foodieData data=new foodieData();
								// The entry is added before its fields are filled. This is
								// harmless because any exception while filling it discards the
								// whole list and returns null.
								data.code=0;
								out.add(data);
								JSONObject dataJSONObject = mResultArray.optJSONObject(i);
								if(dataJSONObject.has("xy_distance")){
									data.distance=dataJSONObject.getString("xy_distance");
								}
								if(dataJSONObject.has("uid")){
									data.userId=dataJSONObject.getString("uid");
								}
								if(dataJSONObject.has("user_idents")){
									// user_idents is optional here, but when present it must be an
									// object, and "kol" must be numeric. The number is stored as a
									// string, for example 1 becomes "1".
									JSONObject user_idents = dataJSONObject.getJSONObject("user_idents");
									if(user_idents.has("kol")){
										data.kol=String.valueOf(user_idents.getInt("kol"));
									}
								}
								if(dataJSONObject.has("sex")){
									data.sex=dataJSONObject.getString("sex");
								}
								if(dataJSONObject.has("nickname")){
									data.username=dataJSONObject.getString("nickname");
								}
								if(dataJSONObject.has("signature")){
									data.sign=dataJSONObject.getString("signature");
								}
								if(dataJSONObject.has("user_level")){
									data.level=dataJSONObject.getString("user_level");
								}
								if(dataJSONObject.has("is_popup")){
									data.is_popup=dataJSONObject.getString("is_popup");
								}
								if(dataJSONObject.has("follow_state")){
									String status=dataJSONObject.getString("follow_state");
									data.follow_state=status;
									// "follow" and "both" mark the user as followed; "fans" and
									// "none" do not. Any other value keeps the follow_state text
									// and leaves attention_state at its default.
									if("follow".equals(status)){
										data.attention_state=true;
									}
									if("both".equals(status)){
										data.attention_state=true;
									}
									if("fans".equals(status)){
										data.attention_state=false;
									}
									if("none".equals(status)){
										data.attention_state=false;
									}
								}
								if(dataJSONObject.has("ui")){
									// When "ui" is present it must be an object with a "text" key,
									// or the whole call returns null.
									JSONObject jsonObject = (JSONObject) dataJSONObject.get("ui");
									data.text=jsonObject.getString("text");
								}
								if(dataJSONObject.has("img_show")){
									JSONArray mImgArray = dataJSONObject.getJSONArray("img_show");
									int imgLen = mImgArray.length();
									// The array is sized to the JSON array, so an empty "img_show"
									// yields a zero-length array, not null.
									data.imagedata=new String[imgLen];
									for(int j2=0;j2<imgLen;j2++){
										data.imagedata[j2] = mImgArray.optString(j2);
									}
								}
								if(dataJSONObject.has("follow_state_detail")){
									JSONObject mFollowOBJ = dataJSONObject.getJSONObject("follow_state_detail");
									data.follow_state_detail=new PageDataInfo.FollowDetail();
									// Every field of follow_state_detail is required once the
									// object is present. A missing key aborts the whole list.
									data.follow_state_detail.state_text=mFollowOBJ.getString("state_text");
									data.follow_state_detail.destate_text=mFollowOBJ.getString("destate_text");
									data.follow_state_detail.state_seq=mFollowOBJ.getString("state_seq");
									data.follow_state_detail.state=mFollowOBJ.getString("state");
									data.follow_state_detail.destate=mFollowOBJ.getString("destate");
									data.follow_state_detail.explain=mFollowOBJ.getString("explain");

								}
                                if(dataJSONObject.has("tags")){
                                    JSONArray mTagsArray = dataJSONObject.getJSONArray("tags");
                                    data.tags = new ArrayList<PageDataInfo.UserTag>();
                                    int tagsLen = mTagsArray.length();
                                    for(int j2=0;j2<tagsLen;j2++){
                                        JSONObject tagJSONObject = mTagsArray.optJSONObject(j2);
                                        PageDataInfo.UserTag userTag = new PageDataInfo.UserTag();
                                        // Each tag must have both "id" and "tag_name". Only those
                                        // two fields are kept.
                                        userTag.tagId = tagJSONObject.getString("id");
                                        userTag.tagName = tagJSONObject.getString("tag_name");
                                        data.tags.add(userTag);
                                    }

                                }
							}
							return out;
						}
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	/**获取系统通知数据*/
	public static List<PageDataInfo.SystemMsgInfo> getSystemMsg(JSONObject paramsJson)
	{
		String url = URL_GET_SYSTEM_MSG_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_SYSTEM_MSG_WIFI[1]);
		return docodeSystemMsgData(result);
	}




}
