/*
 * Calls a set of server endpoints and turns their JSON replies into page data objects. Each public
 * method takes a parameter JSONObject, reads a two-element endpoint array, passes the URL, the
 * parameters and the HTTP method name to getServiceJSON, and hands the returned string to a
 * private decoder. Most decoders first require a top-level "code" of 200. They then read a "data"
 * value holding "result" or "status". The class keeps no mutable state; the endpoint arrays are
 * constants read only at index 0 and 1.
 */
package com.gardenix.common.serverapi;
import android.text.TextUtils;
import com.gardenix.common.meetpage.foodieData;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceUtils {
	/**
	 * Each endpoint array holds the URL at index 0 and the HTTP method name at index 1; every
	 * caller reads them by these positions, so reordering an array swaps URL and method in the
	 * request.
	 */
	private static final String[] URL_GET_USER_TAG_LIST_WIFI = {"https://api.service.example/prod/public/index.php?r=User/GetUserTags", "GET"};
	
	/**
	 * The create, delete, like and unlike reply endpoints are all decoded by decodeCreateReplyRes,
	 * so their replies must share the same data.status shape.
	 */
	private static final String[] URL_CREATE_CIRCLE_REPLY_WIFI = {"https://api.service.example/prod/public/index.php?r=quanThread/createReply", "GET"};//发布回复接口
	private static final String[] URL_DELETE_CIRCLE_REPLY_WIFI = {"https://api.service.example/prod/public/index.php?r=quanThread/stopPost", "GET"};//删除回复接口
	private static final String[] URL_LIKE_CIRCLE_REPLY_WIFI = {"https://api.service.example/prod/public/index.php?r=quanThread/incrPostLike", "POST"};//点赞接口
	private static final String[] URL_DISLIKE_CIRCLE_REPLY_WIFI = {"https://api.service.example/prod/public/index.php?r=quanThread/decrPostLike", "POST"};//取消点赞接口
	
	
	private static final String[] URL_POST_LOCATION_WIFI = {"https://api.service.example/prod/public/index.php?r=Lbs/SubmitUserLocation", "POST"};
	private static final String[] URL_GET_TAG_INFO_LIST_WIFI = {"https://api.service.example/prod/public/index.php?r=UserTags/GetTagInfo", "GET"};
	
	private static final String[] URL_GET_USER_LOCATION_LIST_WIFI = {"https://api.service.example/prod/public/index.php?r=Lbs/NearUser", "GET"};
	private static final String[] URL_GET_LIKE_WIFI = {"https://api.service.example/prod/public/index.php?r=Notice/getAllLikeList", "GET"}; //获取用户赞内容
	private static final String[] URL_GET_SYSTEM_MSG_WIFI = {"https://api.service.example/prod/public/index.php?r=Notice/systemSmsList", "GET"}; //获取系统消息
	
	/** 服务器返回的访客信息数据 */
	private static List<PageDataInfo.VisitorList> decodeGetVisitorListRes(String res){
		if(res == null || TextUtils.isEmpty(res))
			return null;
		
		List<PageDataInfo.VisitorList> list = new ArrayList<PageDataInfo.VisitorList>();
		try {
			JSONObject jobj = new JSONObject(res);
			if(!jobj.has("code") || jobj.getInt("code") != 200)
				return list;
			
			if(!jobj.has("data") || TextUtils.isEmpty(jobj.getString("data")))
				return list;
			
			// The text of "data" is parsed again, so the server may send it either as a nested
			// object or as a JSON-encoded string; "result" below is handled the same way.
			JSONObject jobjData = new JSONObject(jobj.getString("data"));
			if(!jobjData.has("result") || TextUtils.isEmpty(jobjData.getString("result")))
				return list;
			
			JSONArray jary = new JSONArray(jobjData.getString("result"));
			for (int i = 0; i < jary.length(); i++) {
				PageDataInfo.VisitorList visitorList = new PageDataInfo.VisitorList();
				JSONObject map_obj = (JSONObject) jary.opt(i);

				if(map_obj.has("date_title"))
					visitorList.dataTitle = map_obj.getString("date_title");
				// When "visitor_list" is missing or empty, visitorList.list stays null rather than
				// empty, so readers must check it before iterating.
				if(map_obj.has("visitor_list") && !TextUtils.isEmpty(map_obj.getString("visitor_list"))){
					visitorList.list = new ArrayList<PageDataInfo.VisitorInfo>();
					JSONArray jaryList = new JSONArray(map_obj.getString("visitor_list"));
					for (int k = 0; k < jaryList.length(); k++) {
						PageDataInfo.VisitorInfo info = new PageDataInfo.VisitorInfo();
						JSONObject map_obj_list = (JSONObject) jaryList.opt(k);
						if(map_obj_list.has("guid"))
							info.userId = map_obj_list.getString("guid");
						if(map_obj_list.has("tl"))
							info.dateStr = map_obj_list.getString("tl");
						if(map_obj_list.has("nickname"))
							info.nickName = map_obj_list.getString("nickname");
						if(map_obj_list.has("signature"))
							info.sign = map_obj_list.getString("signature");
						if(map_obj_list.has("sex"))
							info.sex = map_obj_list.getString("sex");
						if(map_obj_list.has("user_level"))
							info.userLv = map_obj_list.getString("user_level");
						if(map_obj_list.has("avatar"))
							info.icon = map_obj_list.getString("avatar");
						if(map_obj_list.has("time_str"))
							info.timeStr = map_obj_list.getString("time_str");
						visitorList.list.add(info);
					}
				}
				// A group is added even when it has no visitors, keeping its date title in the
				// output.
				list.add(visitorList);
			}
			
			return list;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Reached only after a JSONException, so malformed JSON gives null while a failed envelope
		// gives an empty list.
		return null;
	}
	
	public static PageDataInfo.TagList getusertags(JSONObject paramsJson){
		String url = URL_GET_USER_TAG_LIST_WIFI[0];
		String result = getServiceJSON(url,paramsJson,URL_GET_USER_TAG_LIST_WIFI[1]);
		return decodeUserTagListRes(result);
	}
	
	/**
	 * Only null or empty input gives null. A non-200 code, a missing "data" or "result", or any
	 * exception gives a TagList whose mTagList is empty or partly filled. The catch swallows
	 * everything, so tags parsed before a failure are kept. For example, if the third element is
	 * bad, the first two tags are returned.
	 */
	private static PageDataInfo.TagList decodeUserTagListRes(String res) {
		if(res == null||TextUtils.isEmpty(res))
			return null;
		PageDataInfo.TagList mList = new PageDataInfo.TagList();
		mList.mTagList = new ArrayList<PageDataInfo.UserTag>();
		try {
			JSONObject jobj = new JSONObject(res);
			if(!jobj.has("code") || jobj.getInt("code") != 200)
				return mList;
			
			if(!jobj.has("data") || TextUtils.isEmpty(jobj.getString("data")))
				return mList;
			
			JSONObject jobjData = new JSONObject(jobj.getString("data"));
			if(!jobjData.has("result") || TextUtils.isEmpty(jobjData.getString("result")))
				return mList;
			
			JSONArray jsonArray = new JSONArray(jobjData.getString("result"));
			for(int i=0;i<jsonArray.length();i++){
				JSONObject mTagJson = (JSONObject) jsonArray.opt(i);
				PageDataInfo.UserTag userTag = new PageDataInfo.UserTag();
				// Absent keys leave the matching UserTag field at its default, so a tag can come
				// back with no id or name.
				if(mTagJson.has("id")){
					userTag.tagId = mTagJson.getString("id");
				}
				if(mTagJson.has("tag_name")){
					userTag.tagName = mTagJson.getString("tag_name");
				}
				if(mTagJson.has("tag_img")){
					userTag.tagimg = mTagJson.getString("tag_img");
				}
				mList.mTagList.add(userTag);
			}
				
				
		} catch (Exception e) {}
		return mList;
	}
	
	//发布回复接口
	public static PageDataInfo.ResultMessage createReply(JSONObject paramsJson){
		String url = URL_CREATE_CIRCLE_REPLY_WIFI[0];
		String result = getServiceJSON(url,paramsJson,URL_CREATE_CIRCLE_REPLY_WIFI[1]);
		return decodeCreateReplyRes(result);
	}
	
	/**
	 * Returns null for empty input, a non-200 code, a missing or empty "data", or malformed JSON.
	 * Otherwise it returns a ResultMessage filled from data.status. For example,
	 * {"code":200,"data":{"status":{"code":0,"msg":"ok"}}} yields code 0 and msg "ok". If "status"
	 * is absent, the message keeps its default fields.
	 */
	private static PageDataInfo.ResultMessage decodeCreateReplyRes(String res) {
		if(res == null || TextUtils.isEmpty(res))
			return null;
		
		try {
			JSONObject jobj = new JSONObject(res);
			if(!jobj.has("code") || jobj.getInt("code") != 200)
				return null;
			
			if(!jobj.has("data") || TextUtils.isEmpty(jobj.getString("data")))
				return  null;
			
			JSONObject jobjData = new JSONObject(jobj.getString("data"));
			PageDataInfo.ResultMessage mesg = new PageDataInfo.ResultMessage();
			if(jobjData.has("status") && !TextUtils.isEmpty(jobjData.getString("status"))){
				// "status" is parsed from its text, so either a nested object or an encoded string
				// is accepted.
				JSONObject statusObject = new JSONObject(jobjData.getString("status"));
				if(statusObject.has("code"))
					mesg.code = statusObject.getInt("code");
				
				if(statusObject.has("msg"))
					mesg.msg = statusObject.getString("msg");
			}	
			return mesg;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	//删除回复接口
	public static PageDataInfo.ResultMessage deleteReply(JSONObject paramsJson){
		String url = URL_DELETE_CIRCLE_REPLY_WIFI[0];
		String result = getServiceJSON(url,paramsJson,URL_DELETE_CIRCLE_REPLY_WIFI[1]);
		return decodeCreateReplyRes(result);
	}
	
	//赞接口
	public static PageDataInfo.ResultMessage postLikeReply(JSONObject paramsJson){
		String url = URL_LIKE_CIRCLE_REPLY_WIFI[0];
		String result = getServiceJSON(url,paramsJson,URL_LIKE_CIRCLE_REPLY_WIFI[1]);
		return decodeCreateReplyRes(result);
	}
	
	//取消赞接口
	public static PageDataInfo.ResultMessage postDisLikeReply(JSONObject paramsJson){
		String url = URL_DISLIKE_CIRCLE_REPLY_WIFI[0];
		String result = getServiceJSON(url,paramsJson,URL_DISLIKE_CIRCLE_REPLY_WIFI[1]);
		return decodeCreateReplyRes(result);
	}
	
	//位置上传接口
	public static PageDataInfo.ResultMessage postLocationService(JSONObject paramsJson){
		String url = URL_POST_LOCATION_WIFI[0];
		String result = getServiceJSON(url,paramsJson,URL_POST_LOCATION_WIFI[1]);
		return decodeResultMessage(result);
	}
	
	//获取标签信息
	public static PageDataInfo.TagInfo gettaginfo(JSONObject paramsJson){
		String url = URL_GET_TAG_INFO_LIST_WIFI[0];
		String result = getServiceJSON(url,paramsJson,URL_GET_TAG_INFO_LIST_WIFI[1]);
		return decodeTagInfoListRes(result);
	}
	
	/**
	 * This decoder does not check the top-level "code"; it reads data.result whatever the code is.
	 * Only empty input gives null. A missing "data" or "result", or any exception, returns a
	 * TagInfo with default fields, or with whatever was set before the failure.
	 */
	private static PageDataInfo.TagInfo decodeTagInfoListRes(String res){
		if(res == null || TextUtils.isEmpty(res))
			return  null;
		
		PageDataInfo.TagInfo tagInfo = new PageDataInfo.TagInfo();
		try {
			JSONObject jobj = new JSONObject(res);
			
			if(!jobj.has("data") || TextUtils.isEmpty(jobj.getString("data")))
				return  tagInfo;
	
			JSONObject json = new JSONObject(jobj.getString("data"));
			if(!json.has("result") || TextUtils.isEmpty(json.getString("result")))
				return tagInfo;
				
			JSONObject jsonTAg = new JSONObject(json.getString("result"));
			if(jsonTAg.has("tag_follow_num")){
				tagInfo.carenum = jsonTAg.getString("tag_follow_num");
			}
			
			if(jsonTAg.has("tag_img")){
				tagInfo.tagimg = jsonTAg.getString("tag_img");
			}
		}catch (Exception e) {}
		return tagInfo;
	}
	
	//获取身边用户
	public static ArrayList<foodieData> getUserByLocation(JSONObject paramsJson){
		String url = URL_GET_USER_LOCATION_LIST_WIFI[0];
		String result = getServiceJSON(url,paramsJson,URL_GET_USER_LOCATION_LIST_WIFI[1]);
		return docodeUserDataByLocation(result);
	}
	
	/**
	 * The returned list takes one of two shapes. It is either a single error entry whose code is
	 * the nonzero status code, or one entry per nearby user with code 0. For example, status
	 * {"code":3,"msg":"x"} gives a one-element list with code 3 and msg "x". Null comes back for
	 * empty input, a missing or non-200 code, a missing or empty "data", no "result" key, or any
	 * exception.
	 */
	private static ArrayList<foodieData> docodeUserDataByLocation(String result) {
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject mJsonObject = new JSONObject(result);
				if (mJsonObject.has("code")) {
					int resultCode = mJsonObject.getInt("code");
					if (resultCode == 200) {
						if (mJsonObject.has("data")) {
							ArrayList<foodieData> out = new ArrayList<foodieData>();
							String mDataJsonStr = mJsonObject.getString("data");
							if (TextUtils.isEmpty(mDataJsonStr)) {
								return null;
							}

							JSONObject mDataJson = new JSONObject(mDataJsonStr);

							//返回的状态码
							if (mDataJson.has("status")) {
								// Unlike the other decoders, "status" is read with getJSONObject,
								// so it must be a real nested object; an encoded string throws,
								// and the method then returns null.
								JSONObject mstatus = mDataJson.getJSONObject("status");
								if (mstatus.has("code")) {
									int mcode = mstatus.getInt("code");
									if (mcode != 0) { //错误信息
										foodieData data = new foodieData();
										data.code = mcode;
										// "msg" is required on the error path; if it is missing
										// the exception discards the error entry and the method
										// returns null.
										data.msg = mstatus.getString("msg");
										out.add(data);
										return out;
									}
								}
							}

							//结果
							if (mDataJson.has("result")) {

								JSONArray mResultArray = mDataJson.getJSONArray("result");
								int len = mResultArray.length();
								for (int i = 0; i < len; i++) {
									foodieData data = new foodieData();
									// Code 0 marks a user entry. It is added to out before its
									// fields are set, and is filled afterwards through the same
									// reference.
									data.code = 0;
									out.add(data);
									JSONObject dataJSONObject = mResultArray.optJSONObject(i);

									//距离
									if (dataJSONObject.has("xy_distance")) {
										data.distance = dataJSONObject.getString("xy_distance");
									}
									//ID
									if (dataJSONObject.has("uid")) {
										data.userId = dataJSONObject.getString("uid");
									}
									//性别
									if (dataJSONObject.has("sex")) {
										data.sex = dataJSONObject.getString("sex");
									}

									//用户名
									if (dataJSONObject.has("nickname")) {
										data.username = dataJSONObject.getString("nickname");
									}
									
									//签名
									if (dataJSONObject.has("signature")) {
										data.sign = dataJSONObject.getString("signature");
									}
									
									//等级
									if (dataJSONObject.has("user_level")) {
										data.level = dataJSONObject.getString("user_level");
									}
									
									//字段，用于判断是否要弹出关注
									if (dataJSONObject.has("is_popup")) {
										data.is_popup = dataJSONObject.getString("is_popup");
									}
									//字段，用于判断是否关注
									if (dataJSONObject.has("follow_state")) {
										// "follow" and "both" set attention_state true, while
										// "fans" and "none" set it false. Any other value is still
										// stored in follow_state but leaves attention_state at its
										// default.
										String status = dataJSONObject.getString("follow_state");
										data.follow_state = status;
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

									// content : text; images: 图片
									if (dataJSONObject.has("ui")) {
										// "ui" must be an object with a "text" key; a missing
										// "text" throws and the whole call returns null.
										JSONObject jsonObject = (JSONObject) dataJSONObject.get("ui");
										data.text = jsonObject.getString("text");
									}

									if (dataJSONObject.has("img_show")) {
										JSONArray mImgArray = dataJSONObject.getJSONArray("img_show");
										int imgLen = mImgArray.length();
										// imagedata gets exactly one slot per "img_show" entry; an
										// empty array gives a zero-length array, while a missing
										// key leaves imagedata unset.
										data.imagedata = new String[imgLen];
										for (int j = 0; j < imgLen; j++) {
											data.imagedata[j] = mImgArray.optString(j);
										}
									}
									
									if(dataJSONObject.has("follow_state_detail")){
										// All six keys of "follow_state_detail" are read with
										// getString, so any one missing throws and discards the
										// entire result list.
										JSONObject mFollowOBJ = dataJSONObject.getJSONObject("follow_state_detail");
										data.follow_state_detail = new PageDataInfo.FollowDetail();
										data.follow_state_detail.state_text = mFollowOBJ.getString("state_text");
										data.follow_state_detail.destate_text = mFollowOBJ.getString("destate_text");
										data.follow_state_detail.state_seq = mFollowOBJ.getString("state_seq");
										data.follow_state_detail.state = mFollowOBJ.getString("state");
										data.follow_state_detail.destate = mFollowOBJ.getString("destate");
										data.follow_state_detail.explain = mFollowOBJ.getString("explain");
									}
									
									//获取标签数据
									if (dataJSONObject.has("tags")) {
										// Each tag must carry "id" and "tag_name"; "tag_img" is
										// not read here, unlike in decodeUserTagListRes.
										JSONArray mTagsArray = dataJSONObject.getJSONArray("tags");
										data.tags = new ArrayList<PageDataInfo.UserTag>();
										int tagsLen = mTagsArray.length();
										for (int j = 0; j < tagsLen; j++) {
											JSONObject tagJSONObject = mTagsArray.optJSONObject(j);
											PageDataInfo.UserTag userTag = new PageDataInfo.UserTag();
											userTag.tagId = tagJSONObject.getString("id");
											userTag.tagName = tagJSONObject.getString("tag_name");
											data.tags.add(userTag);
										}
									}
								}
								// An empty "result" array reaches this line with no entries and
								// yields an empty list, not null.
								return out;
							}
						}
					}
				}
				// Reached when "code" is missing or not 200, "data" is absent, or "status" reports
				// code 0 but no "result" key follows.
				return null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	
	}
	
	//获取系统消息
	public static List<PageDataInfo.SystemMsgInfo> getSystemMsg(JSONObject paramsJson){
		String url = URL_GET_SYSTEM_MSG_WIFI[0];
		String result = getServiceJSON(url,paramsJson,URL_GET_SYSTEM_MSG_WIFI[1]);
		return docodeSystemMsgData(result);
	}
	
	/**
	 * Returns null for null input, a non-200 code, or a parse failure before infos is created.
	 * Empty input also gives null, because parsing an empty string throws before infos is
	 * assigned. A missing "data" gives an empty list. Any exception after infos exists returns the
	 * partly filled list.
	 */
	private static List<PageDataInfo.SystemMsgInfo> docodeSystemMsgData(String res){
		List<PageDataInfo.SystemMsgInfo> infos = null;
		if(res != null){
			try {
				 JSONObject resultJson= new JSONObject(res);
				 if(!resultJson.has("code") || resultJson.getInt("code") != 200)
					 return null;
				
				 infos = new ArrayList<PageDataInfo.SystemMsgInfo>();
				 if(resultJson.has("data")){
					 JSONObject dataJson= new JSONObject(resultJson.getString("data"));
					 if(!dataJson.has("result") || TextUtils.isEmpty(dataJson.getString("result")))
						 return infos;
					
					 JSONArray circleJson = new JSONArray(dataJson.getString("result"));
					 for(int i=0;i<circleJson.length();i++){
						 JSONObject systemJson = (JSONObject) circleJson.get(i);
						 PageDataInfo.SystemMsgInfo info = new PageDataInfo.SystemMsgInfo();
						 // Each entry is added before its fields are read, so on a later exception
						 // it stays in the returned list with only the fields set so far.
						 infos.add(info);
						 
						 if(systemJson.has("notice_id"))
							 info.notice_id = systemJson.getString("notice_id");
						 
						 if(systemJson.has("to_user_id"))
							 info.to_user_id = systemJson.getString("to_user_id");
						 
						 if(systemJson.has("send_user_id"))
							 info.send_user_id = systemJson.getString("send_user_id");
						 
						 if(systemJson.has("type"))
							 info.type = systemJson.getString("type");
						 
						 if(systemJson.has("title"))
							 info.title = systemJson.getString("title");
						 
						 if(systemJson.has("is_read"))
							 info.is_read = systemJson.getString("is_read");
						 
						 if(systemJson.has("add_time"))
							 info.add_time = systemJson.getString("add_time");
						 
						 if(systemJson.has("extra_data")){
							 // "extra_data", "main" and "userinfo" are each parsed again from
							 // their text, so nested objects or encoded strings both work.
							 JSONObject extraJson = new JSONObject(systemJson.getString("extra_data"));
							 if(extraJson.has("comment")){
								 info.comment = extraJson.getString("comment");
							 }
						
							 if(extraJson.has("main")){
								 JSONObject mainJson = new JSONObject(extraJson.getString("main"));
								 if(mainJson.has("thread_id"))
									 info.thread_id = mainJson.getString("thread_id");
								 
								 if(mainJson.has("user_id"))
									 info.user_id = mainJson.getString("user_id");
								 
								 // The main post's title goes into mainTitle so it does not
								 // overwrite the notice's own title stored in info.title.
								 if(mainJson.has("title"))
									 info.mainTitle = mainJson.getString("title");
								 
								 if(mainJson.has("content"))
									 info.content = mainJson.getString("content");
								 
								 if(mainJson.has("img"))
									 info.img = mainJson.getString("img");
							 }
							 
						 }
						 
						 if(systemJson.has("userinfo")){
							 JSONObject userJson = new JSONObject(systemJson.getString("userinfo"));
							 if(userJson.has("nickname"))
								 info.nickname = userJson.getString("nickname");
							 if(userJson.has("avatar"))
								 info.avatar = userJson.getString("avatar");
						 }
					 }
					return infos;	 
				 }
				
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return infos;
	}
	
	//获取赞
	public static List<PageDataInfo.ZanPageInfo> getZanMsg(JSONObject paramsJson){
		String url = URL_GET_LIKE_WIFI[0];
		String result = getServiceJSON(url,paramsJson,URL_GET_LIKE_WIFI[1]);
		return docodeZanMsgData(result);
	}

}
