/*
 * Static helpers that call server endpoints and turn their JSON replies into app data objects.
 * Each endpoint is a two-element array holding a URL and an HTTP method name, and a public getter
 * passes both, with the caller's parameters, to getServiceJSON or getLink before handing the raw
 * reply string to a decoder. Most decoders accept a reply only when its top-level "code" is 200,
 * then walk "data" and its "result", parsing each level again from its string form. On failure
 * most decoders return null instead of throwing, though the login decoder can return a partly
 * filled object. Small public holder classes for page, message, location and tag data sit
 * alongside.
 */
package com.gardenix.common.serverapi;

import android.text.TextUtils;
import android.util.Log;
import com.garnefen.circle.IsShowData;
import com.garnefen.circle.Link;
import com.garnefen.circle.PLog;
import com.gardenix.common.circle.CircleInfo;
import com.gardenix.common.friendbytag.CupidMatchListData;
import com.gardenix.common.statistics.TongjiModeInfo;
import com.gardenix.utils.JSONQuery;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceUtils {
	/**
	 * Every endpoint array keeps the URL at index 0 and the HTTP method name at index 1, and each
	 * getter reads both indexes, so a new entry must follow this same two-element order.
	 */
	private static final String[] URL_GET_SEARCH_THREAD_COUNT_WIFI = {
			"https://api.service.example/prod/public/index.php?r=search/thread",
			"POST"};
	
	private static final String[] URL_GET_HOT_OPUS_TOPIC_WIFI = {
			"https://api.service.example/prod/public/index.php?r=article/HotTags",
			"POST"};
	
	private static final String[] URL_GET_OPUS_BY_TOPIC_WIFI = {
			"https://api.service.example/prod/public/index.php?r=article/getListByTopic",
			"POST"};
	
	// 丘比特配对列表
	private static final String[] URL_MATCH_LIST_DATA_WIFI = {
			"https://api.service.example/prod/public/index.php?r=cupid/getEachLiker",
			"GET"};
		
		// 丘比特关注列表
		private static final String[] URL_LIKE_LIST_DATA_WIFI = {
				"https://api.service.example/prod/public/index.php?r=cupid/getMyLiker",
				"GET"};
		
		// 获取APP对外API接口是否展示状态获取地址
		private static final String[] URL_IS_SHOW_DATA_WIFI = {
				"https://api.service.example/prod/public/index.php?r=TPOAuth/IsShow",
				"GET"};
		
		// 获取APP相关互动表示
		private static final String[] URL_IS_SHOW_SOME_DATA_WIFI = {
				"https://api.service.example/prod/public/index.php?r=AppUiConfig/Params",
				"GET"};
		
		private static final String[] URL_GET_PAGE_STEP = {
				"https://api.service.example/prod/public/index.php?r=TPOAuth/FillInPageStep",
				"GET"};
		
		private static final String[] URL_GET_SETTING_PAGE_WIFI = {
				"https://api.service.example/prod/public/index.php?r=WebView/UserSettingPage",
				"GET",};
		
		private static final String[] URL_GET_AUDIO_CHAT_WEB_PAGE_WIFI = {
				"https://api.service.example/prod/public/index.php?r=WebView/GroupChat",
				"GET",};
		
		private static final String[] URL_GET_PERMISSION_LIST_WIFI = {
				"https://api.service.example/prod/public/index.php?r=User/RoleResource",
				"POST", };
		
		
	/**
	 * 解析新浪登录返回的结果
	 */
	public static PageDataInfo.WXLoginInfo decodeSinaLoginResult(String result) {
		// The result stays null only for empty input; once input is non-empty an object is created
		// before parsing, so a reply that throws midway still returns that partly filled object,
		// because the catch only prints the trace.
		PageDataInfo.WXLoginInfo mLoginInfo = null;
		if (!TextUtils.isEmpty(result)) {
			mLoginInfo = new PageDataInfo.WXLoginInfo();
			try {
				JSONObject mJsonObject = new JSONObject(result);
				// Without a top-level "code" nothing else is read, and the new object is returned
				// with none of its fields set here.
				if (mJsonObject.has("code")) {
					int resultCode = mJsonObject.getInt("code");
					
					// A non-200 reply also returns the unfilled object rather than null, so a null
					// check alone cannot tell this apart from success.
					if (resultCode != 200) { // 解析错误返回
						return mLoginInfo;
					}
					if (mJsonObject.has("data")) {
						// "data" is fetched as a string and parsed again, which works whether the
						// server sends a nested object or a JSON-encoded string.
						String mDataJsonStr = mJsonObject.getString("data");
						if (!TextUtils.isEmpty(mDataJsonStr)) {
							JSONObject mJson = new JSONObject(mDataJsonStr);
							
							if (mJson.has("status")) {
								JSONObject mStatusJson = mJson.getJSONObject("status");
								if (mStatusJson.has("msg")) {
									mLoginInfo.msg = mStatusJson.getString("msg");
								}
								
								if (mStatusJson.has("code")) {
									mLoginInfo.code = mStatusJson.getInt("code");
									// A nonzero status code stops parsing once msg and code are
									// set, so the caller gets the error text but no token or user
									// fields.
									if (mLoginInfo.code != 0) {
										return mLoginInfo;
									}
								}
							}
							
							// If "status" is absent, code keeps whatever value the object was
							// built with, and the result block runs only when that value is 0.
							if (mLoginInfo.code == 0) {
								if (mJson.has("result")) {
									JSONObject mResultJson = mJson.getJSONObject("result");
									if (mResultJson.has("user_id")) {
										mLoginInfo.user_id = mResultJson.getInt("user_id"); 
									}
									
									if (mResultJson.has("access_token")) {
										mLoginInfo.access_token = mResultJson.getString("access_token");
									}
									
									if (mResultJson.has("expire_time")) {
										mLoginInfo.expire_time = mResultJson.getInt("expire_time");
									}
									if (mResultJson.has("refresh_token")) {
										mLoginInfo.refresh_token = mResultJson.getString("refresh_token");
									}
									
									// Fields under "sub" are read through JSONQuery; user_info,
									// user_flags and bind_state are used as JSONObject with no has
									// check, so an exception there ends parsing and the fields
									// already set stay in place.
									if (mResultJson.has("sub")) {
										JSONQuery jq = new JSONQuery(mResultJson.getJSONObject("sub"));
										mLoginInfo.tencent =  jq.getString("tencent");
										mLoginInfo.sig =  jq.getString("sig");
										mLoginInfo.appid =  jq.getString("appid");
										mLoginInfo.acctype =  jq.getString("acctype");
										mLoginInfo.appid3rd =  jq.getString("appid3rd");
										// user_info is kept whole as text here and is also read
										// below for its individual fields.
										mLoginInfo.user_info =  jq.getString("user_info");
										JSONObject jsonObject = (JSONObject) jq.get("user_info");
										if (jsonObject.has("avatar")) {
											mLoginInfo.avatar =  jsonObject.getString("avatar");
										}
										if (jsonObject.has("nickname")) {
											mLoginInfo.nickname =  jsonObject.getString("nickname");
										}
										if (jsonObject.has("is_first_login")) {
											mLoginInfo.is_first_login =  jsonObject.getInt("is_first_login");
										}
										if (jsonObject.has("birthday_year")) {
											mLoginInfo.birthday_year =  jsonObject.getString("birthday_year");
										}
										if (jsonObject.has("birthday_month")) {
											mLoginInfo.birthday_month =  jsonObject.getString("birthday_month");
										}
										if (jsonObject.has("birthday_day")) {
											mLoginInfo.birthday_day =  jsonObject.getString("birthday_day");
										}
										if (jsonObject.has("sex")) {
											mLoginInfo.sex = jsonObject.getString("sex");
										}
										JSONObject jsonObject1 = (JSONObject) jq.get("user_flags");
										if (jsonObject1.has("p_flag")) {
											mLoginInfo.p_flag =  jsonObject1.getString("p_flag");
										}
										if (jsonObject1.has("t_flag")) {
											mLoginInfo.t_flag =  jsonObject1.getString("t_flag");
										}
										JSONObject jObject = (JSONObject) jq.get("bind_state");
										if (jObject.has("mobile")) {
											// Under bind_state.mobile both login_mobile and
											// zone_num are read with getString, so if either is
											// missing an exception ends parsing.
											jObject = jObject.getJSONObject("mobile");
											mLoginInfo.login_mobile =  jObject.getString("login_mobile");
											mLoginInfo.zone_num =  jObject.getString("zone_num");
										}
										
										mLoginInfo.rule = jq.getString("resource_auth.rule");
										// Each entry of resource_auth_list becomes one
										// UserPermissionInfo, appended in array order;
										// mPermissionList is added to without being created here,
										// so it must already exist on a new WXLoginInfo.
										JSONQuery[] list = jq.getJSONQueryArray("resource_auth.resource_auth_list");
										if (list != null) {
											int length = list.length;
											for (int i = 0; i < length; i++) {
												PageDataInfo.UserPermissionInfo info = 
														new PageDataInfo.UserPermissionInfo(
																list[i].getString("resource_id"), 
																list[i].getInt("allow"), 
																list[i].getString("deauth_text")
																);
												
												mLoginInfo.mPermissionList.add(info);
											}
										}								
									}
								}
							}
						}
					} else {
						// A 200 reply with no "data" key is the one case where the object already
						// built is dropped and null is returned.
						mLoginInfo = null; // 没有data返回值
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return mLoginInfo;
	}
	
public static ArrayList<CircleInfo.MyThreadInfomation> getthreadsdata(JSONObject paramsJson){
		
		final String url = URL_GET_SEARCH_THREAD_COUNT_WIFI[0];
		// The raw reply from the search/thread endpoint, sent with the method stored at index 1,
		// goes straight to the decoder.
		String result = getServiceJSON(url, paramsJson, URL_GET_SEARCH_THREAD_COUNT_WIFI[1]);
		return decodeGetthreadsdata(result);
	}
	
	
	/**
	 * Walks code 200, then data, result, thread and finally the inner data array, parsing each
	 * level from its string form; threads stays null unless that last array string is non-empty,
	 * and an empty array "[]" gives an empty list.
	 */
	private static ArrayList<CircleInfo.MyThreadInfomation> decodeGetthreadsdata(String result) {
		ArrayList<com.gardenix.common.circle.CircleInfo.MyThreadInfomation> threads = null;
		if (!TextUtils.isEmpty(result)) {
			
			try {
				JSONObject jsonObject = new JSONObject(result);	
				if (jsonObject.has("code") && jsonObject.getInt("code") == 200 && jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))) {
					JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
					if (jsonObject1.has("result")) {
						JSONObject jsonObject2 = new JSONObject(jsonObject1.getString("result"));	
						if (jsonObject2.has("thread")) {
							JSONObject tagobj = new JSONObject(jsonObject2.getString("thread"));
								if (tagobj.has("data")) {
									String mDataJsonStr = tagobj.getString("data");
									if (!TextUtils.isEmpty(mDataJsonStr)) {
										JSONArray jsonLocationArray = new JSONArray(mDataJsonStr);
										threads = new ArrayList<CircleInfo.MyThreadInfomation>();
										for (int j = 0; j < jsonLocationArray.length(); j++) {
											// Each element is cast to JSONObject; a non-object
											// element throws, and the catch below then returns
											// null for the whole reply, discarding threads already
											// read.
											JSONObject thread = (JSONObject) jsonLocationArray.opt(j);
											CircleInfo.MyThreadInfomation mthread = new CircleInfo.MyThreadInfomation();
											// Every key is optional and copied as a string, so
											// missing keys leave the MyThreadInfomation defaults
											// in place.
											if (thread.has("thread_id")) {
												mthread.thread_id = thread.getString("thread_id");
											}
											if (thread.has("quan_id")) {
												mthread.quan_id = thread.getString("quan_id");
											}
											if (thread.has("user_id")) {
												mthread.user_id = thread.getString("user_id");
											}
											if (thread.has("post_count")) {
												mthread.post_count = thread.getString("post_count");
											}
											if (thread.has("like_count")) {
												mthread.like_count = thread.getString("like_count");
											}
											if (thread.has("view_count")) {
												mthread.view_count = thread.getString("view_count");
											}
											if (thread.has("title")) {
												mthread.title = thread.getString("title");
											}
											if (thread.has("summary")) {
												mthread.summary = thread.getString("summary");
											}
											if (thread.has("content")) {
												mthread.content = thread.getString("content");
											}
											
											threads.add(mthread);
										}
									}
								}
							}
						}
					}
			} catch (Exception e ) {
				// Any parse error returns null, even when part of the list was built.
				return null;
			}
			
		}
		
		return threads;
	}

	public static CircleInfo.OpusTopic getHotOpusTopic(JSONObject paramsJson) {

		final String url = URL_GET_HOT_OPUS_TOPIC_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_HOT_OPUS_TOPIC_WIFI[1]);
		return decodeHotOpusTopicRes(result);
	}
	
	private static CircleInfo.OpusTopic decodeHotOpusTopicRes(String result) {
		try {
			JSONQuery query = new JSONQuery(result);
			// Any top-level code other than 200 gives null.
			if (query.getInt("code") != 200) {
				return null;
			}
			
			// A topic is returned whenever "data" is non-empty, even if data.status.code reports
			// an error; topics stays unset when data.result is empty, and a result of ["a","b"]
			// yields topics ["a","b"].
			if (!TextUtils.isEmpty(query.getString("data"))) {
				CircleInfo.OpusTopic topic = new CircleInfo.OpusTopic();
				topic.code = query.getInt("data.status.code");
				topic.msg = query.getString("data.status.msg");
				
				if (!TextUtils.isEmpty(query.getString("data.result"))) {
					JSONArray arr = new JSONArray(query.getString("data.result"));
					topic.topics = new ArrayList<String>();
					
					for (int i = 0; i < arr.length(); i++) {
						topic.topics.add(arr.getString(i));
					}
				}
				
				return topic;
			}
		} catch(Exception e) {
			// Exceptions are printed and fall through to the null return below.
			e.printStackTrace();
		}
		
		return null;
	}
	
		public static PageDataInfo.FriendsOpusListInfo getOpusListByTopic(JSONObject paramsJson) {
			final String url = URL_GET_OPUS_BY_TOPIC_WIFI[0];
			final String result = getServiceJSON(url, paramsJson, URL_GET_OPUS_BY_TOPIC_WIFI[1]);
			// The raw reply is logged before decoding, so it appears in the log even when decoding
			// fails.
			Log.i("lgh", "getOpusListByTopic-->"+result);
			return decodeOpusListData(result);
		}

		/**
		 * The match list and the like list share docodeMatchlistdata, so both endpoints must reply
		 * in the same shape.
		 */
		public static ArrayList<CupidMatchListData> getMatchlistdata(JSONObject paramsJson){
			
			final String url = URL_MATCH_LIST_DATA_WIFI[0];
			String result = getServiceJSON(url, paramsJson, URL_MATCH_LIST_DATA_WIFI[1]);
			return docodeMatchlistdata(result);
		}
		
		public static String getSettingPageUrl(JSONObject paramsJson) {
			String url = URL_GET_SETTING_PAGE_WIFI[0];
			// Uses getLink instead of getServiceJSON and returns its string unchanged, with no
			// decoding step.
			String result = getLink(url, paramsJson, URL_GET_SETTING_PAGE_WIFI[1]);
			Log.i("lgh", url + " settingpage result-->" + result);
			return result;
		}
		
		public static String getAudioChatPageUrl(JSONObject paramsJson) {
			String url = URL_GET_AUDIO_CHAT_WEB_PAGE_WIFI[0];
			String result = getLink(url, paramsJson, URL_GET_AUDIO_CHAT_WEB_PAGE_WIFI[1]);
			return result;
		}
		
		public static ArrayList<CupidMatchListData> getLikelistdata(JSONObject paramsJson){
			
			final String url = URL_LIKE_LIST_DATA_WIFI[0];
			String result = getServiceJSON(url, paramsJson, URL_LIKE_LIST_DATA_WIFI[1]);
			return docodeMatchlistdata(result);
		}

		/**
		 * Prints the raw reply, then returns null unless the reply has code 200 and a non-empty
		 * "data" containing "result"; that "result" must be a JSON array, and an empty array gives
		 * an empty list.
		 */
		private static ArrayList<CupidMatchListData> docodeMatchlistdata(String result) {
			System.out.println("match-result-"+result);
			ArrayList<CupidMatchListData> datas = null;
			
			if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject mJsonObject = new JSONObject(result); 
							
						if (mJsonObject.has("code") && mJsonObject.getInt("code") == 200) {
							if(mJsonObject.has("data")){
								String mDataJsonStr = mJsonObject.getString("data");
								if (!TextUtils.isEmpty(mDataJsonStr)) {
									JSONObject mDataJson = new JSONObject(mDataJsonStr);
									
									if (mDataJson.has("result")) {
										datas = new ArrayList<CupidMatchListData>();
										JSONArray mResultArray = mDataJson.getJSONArray("result");
										int len = mResultArray.length(); 
										for (int i = 0; i < len; i++) {
											CupidMatchListData data = new CupidMatchListData();
											// optJSONObject yields null for an element that is not
											// an object, and the has call on it then throws, so
											// the catch returns null for the whole list.
											JSONObject jsonObject = mResultArray.optJSONObject(i);
											if (jsonObject.has("user_id")) {
												data.user_id = jsonObject.getString("user_id");
											}
											if (jsonObject.has("nickname")) {
												data.nickname = jsonObject.getString("nickname");
											}
											if (jsonObject.has("sex")) {
												data.sex = jsonObject.getString("sex");
											}
											if (jsonObject.has("avatar")) {
												data.avatar = jsonObject.getString("avatar");
											}
											if (jsonObject.has("time")) {
												data.time = jsonObject.getString("time");
											}
											if (jsonObject.has("is_unread")) {
												data.is_unread = jsonObject.getString("is_unread");
											}
											datas.add(data);
										}
									}
								}
							}
						}
					} catch (Exception e) {
						return null;
					}
			}
			
			return datas;
		}


	

public static String getisshowstring(JSONObject paramsJson){
		
		final String url = URL_IS_SHOW_DATA_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_IS_SHOW_DATA_WIFI[1]);
		return decodeisshowstring(result);
	}
	
	
	/**
	 * Returns result.is_show as a string; empty input, a non-200 code, missing data or result, or
	 * a missing is_show all end in null, because exceptions are silently swallowed.
	 */
	private static String decodeisshowstring(String result) {
		String sResult = null;
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject mJsonObject = new JSONObject(result);	
				if (mJsonObject.has("code") && mJsonObject.getInt("code") == 200 && mJsonObject.has("data")) {
					String mDataJsonStr = mJsonObject.getString("data");
					if (!TextUtils.isEmpty(mDataJsonStr)) {
						JSONObject mDataJson = new JSONObject(mDataJsonStr);
						if (mDataJson.has("result")) {
							mDataJson = mDataJson.getJSONObject("result");
							sResult = mDataJson.getString("is_show");
						}
					}
				}
			} catch (Exception e ) {
				
			}
		}
		
		return sResult;
	}
	
public static IsShowData getisshowsomething(JSONObject paramsJson){
		
		final String url = URL_IS_SHOW_SOME_DATA_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_IS_SHOW_SOME_DATA_WIFI[1]);
		return decodegetisshowsomething(result);
	}
	
	
	/**
	 * The IsShowData object is created after the code check but returned only when "data" is
	 * non-empty and contains "result"; otherwise the method falls through to null.
	 */
	private static IsShowData decodegetisshowsomething(String result) {
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject mJsonObject = new JSONObject(result);	
				if (mJsonObject.has("code") && mJsonObject.getInt("code") == 200 && mJsonObject.has("data")) {
					IsShowData data = new IsShowData();
					String mDataJsonStr = mJsonObject.getString("data");
					if (!TextUtils.isEmpty(mDataJsonStr)) {
						JSONObject mDataJson = new JSONObject(mDataJsonStr);
						if (mDataJson.has("result")) {
							
							mDataJson = mDataJson.getJSONObject("result");
							JSONObject dataJson;
							// Each section is optional, but inside a present section every listed
							// key is read with getString, so one missing key makes the catch
							// return null for the whole reply.
							if(mDataJson.has("homeTopBar")){
								dataJson = mDataJson.getJSONObject("homeTopBar");
								data.Htype =  dataJson.getString("type");
								data.desone = dataJson.getString("des");
							}
							
							if(mDataJson.has("tpLoginDisplay")){
								dataJson = mDataJson.getJSONObject("tpLoginDisplay");
								data.TisShow = dataJson.getString("isShow");
								data.destwo = dataJson.getString("des");
							}
							
							if(mDataJson.has("autoRedrawTime")){
								dataJson = mDataJson.getJSONObject("autoRedrawTime");
								data.Atime = dataJson.getString("time");
								data.Atype = dataJson.getString("type");
								data.desthree = dataJson.getString("des");
							}
							

							if(mDataJson.has("appTongji")){
								dataJson = mDataJson.getJSONObject("appTongji");
								data.is_open_baidu_tj = dataJson.getString("is_open_baidu_tj");
								data.is_open_qq_bugly = dataJson.getString("is_open_qq_bugly");
								data.desfour = dataJson.getString("des");
							}
							
							if(mDataJson.has("homeHotIconDisplay")){
								dataJson = mDataJson.getJSONObject("homeHotIconDisplay");
								data.HIDisshow = dataJson.getString("isShow");
								data.desfive = dataJson.getString("des");
							}
							
							return data;
						}
					}
				}
			} catch (Exception e ) {
				return null;
			}
		}
		return null;
	}
	
	public static class PageShowConfig {
		/**
		 * Both page flags start true, so a config left unfilled shows both pages.
		 */
		public boolean showHotPage = true;
		public boolean showFindPage = true;
		
		public String curLocationId;
	}
	
	public static class PendingMsg {
		public String desc;
		/**
		 * The link is created with the message, so its fields can be set without first assigning a
		 * Link.
		 */
		public Link link = new Link();
	}
	
	public static class PendingMsgInfo {
		public String userId;
		public String title;
		public ArrayList<PendingMsg> pendingMsgs;
	}
	
	public static class LocationInfo {
		public int resultCode;
		public String LocationId;
		public String name;
	}
	
	public static class SearchTagInfo {
		public int totalPageNum;
		
		public ArrayList<StyleItemInfo> mStyleItems;
		public ArrayList<StyleItemInfo> mSellerTags;
		public ArrayList<StyleItemInfo> mGoodsTags;
		public TongjiModeInfo mTongjiInfo;
	}
	
	public static class StyleItemInfo {
		public String name;
		public String styleId;
		public Link mLink = new Link();
		public TongjiModeInfo mTongjiInfo;
	}
	
	public static class ChatPermissionInfo {
		public String tips;
		public boolean isPass;
	}
	
	public static String getFillInPageStep(JSONObject jsonObject) {
		final String url = URL_GET_PAGE_STEP[0];
		String result = getServiceJSON(url, jsonObject, URL_GET_PAGE_STEP[1]);
		return decodegetFillInPageStep(result);
	}
	
	/**
	 * Returns result.page_num as a string; a missing page_num simply leaves null, while a non-200
	 * code, absent data or result, or a parse error give null through the swallowed exception.
	 */
	private static String decodegetFillInPageStep(String result) {
		String pageNum = null;
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject mJsonObject = new JSONObject(result);	
				if (mJsonObject.has("code") && mJsonObject.getInt("code") == 200 && mJsonObject.has("data")) {
					String mDataJsonStr = mJsonObject.getString("data");
					if (!TextUtils.isEmpty(mDataJsonStr)) {
						JSONObject mDataJson = new JSONObject(mDataJsonStr);
						if (mDataJson.has("result")) {
							mDataJson = mDataJson.getJSONObject("result");
							if (mDataJson.has("page_num")) {
								pageNum = mDataJson.getString("page_num");
							}
						}
					}
				}
			} catch (Exception e ) {
				
			}
		}
		
		return pageNum;
	}

	public static PageDataInfo.PermissionListInfo getPermissionListInfo(JSONObject paramsJson) {
		final String url = URL_GET_PERMISSION_LIST_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_PERMISSION_LIST_WIFI[1]);
		// The raw reply is logged under the "permissionTag" tag before decoding.
		PLog.out("permissionTag", result);
		return decodePermissionListInfo(result);
	}
	
	/**
	 * Parses the same resource_auth structure as the login decoder, but at
	 * data.result.resource_auth; out is null for empty input or a non-200 code, and otherwise an
	 * object is returned even when data.status.code reports an error.
	 */
	public static PageDataInfo.PermissionListInfo decodePermissionListInfo(String result) {
		PageDataInfo.PermissionListInfo out = null;
		if (!TextUtils.isEmpty(result)) {
			JSONQuery jq = new JSONQuery(result);
			int resultCode = jq.getInt("code");
			if (resultCode == 200) {
				out = new PageDataInfo.PermissionListInfo();
				out.code = jq.getInt("data.status.code");
				out.msg = jq.getString("data.status.msg");
				out.rule = jq.getString("data.result.resource_auth.rule");
				JSONQuery[] list = jq.getJSONQueryArray("data.result.resource_auth.resource_auth_list");
				// A missing resource_auth_list leaves mPermissionList as it was built, adding no
				// entries.
				if (list != null) {
					int length = list.length;
					for (int i = 0; i < length; i++) {
						PageDataInfo.UserPermissionInfo info = 
								new PageDataInfo.UserPermissionInfo(
										list[i].getString("resource_id"), 
										list[i].getInt("allow"), 
										list[i].getString("deauth_text")
										);
						
						out.mPermissionList.add(info);
					}
				}
			}
		}
		
		return out;
	}
}
