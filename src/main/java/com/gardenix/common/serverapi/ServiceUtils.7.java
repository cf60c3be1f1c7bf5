/*
 * Fetches profile, circle-list and reply-list data from the server's JSON endpoints and turns each
 * response into model objects from CircleInfo, MyInfo and PageDataInfo. Each public getter sends
 * its parameters to one URL through getServiceJSON, then hands the raw text to a matching decode
 * method. Every decoder expects an envelope whose "code" is 200 and whose "data" holds a "result"
 * value. Raw responses for the logged-in user's page and for circle lists are written to named
 * files with saveJsonToFile, and the cache getters read those files back through the same
 * decoders, so a cache entry is the server text, not a serialized object.
 */
package com.gardenix.common.serverapi;

import android.text.TextUtils;
import android.util.Log;
import com.garnefen.circle.Configure;
import com.gardenix.common.circle.CircleInfo;
import com.gardenix.common.mypage.MyInfo;
import com.gardenix.utils.JSONQuery;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceUtils {
	/**
	 * The cache file names are shared between the writers and the readers below, so renaming one
	 * makes the readers miss files already written under the old name.
	 */
	private static String mLoginUserInfoCacheName = "mypage.json";
	private static String mAllCirclepageCache = "allCirclepage.json";
	private static String mMyCirclepageCache = "myCirclepage.json";
	/**
	 * Each endpoint array pairs a URL with a method string; the getters read only index 0 and pass
	 * the literal "GET" separately.
	 */
	private static final String[] URL_GET_REPLAY_LIST_WIFI = { "https://api.service.example/prod/public/index.php?r=quanThread/getReplyList", "GET" };
	private static final String[] URL_GET_ALL_CIRCLE_LIST_WIFI = { "https://api.service.example/prod/public/index.php?r=quan/getAllList", "GET" };//圈子列表接口
	private static final String[] URL_GET_MY_CIRCLE_LIST_WIFI = { "https://api.service.example/prod/public/index.php?r=quan/getMyList", "GET" };//获取我的圈子列表
	private static final String[] URL_GET_LIST_WIFI = { "https://api.service.example/prod/public/index.php?r=quanThread/getList", "GET" };//获取圈子内post列表

	/**
	 * Walks code, then data, then result, re-parsing each level from getString, so a level works
	 * whether the server sends a nested object or a JSON-encoded string. An empty MyInfo, not
	 * null, comes back when code is missing or not 200, or when data or result is absent; null
	 * comes only for null or empty input or for any exception thrown while parsing.
	 */
	private static MyInfo decodeMyPageData(String result){
		if (result == null || TextUtils.isEmpty(result)) {
			return null;
		}
		MyInfo mInfos = new MyInfo();
		try {
			JSONObject mJsonObject = new JSONObject(result);
			if (mJsonObject.has("code")) {
				int resultCode = mJsonObject.getInt("code");
				if (resultCode == 200) {
					if (mJsonObject.has("data")) {
						String mDataJsonStr = mJsonObject.getString("data");

						mJsonObject = new JSONObject(mDataJsonStr);
						if (mJsonObject.has("result")) {
							mDataJsonStr = mJsonObject.getString("result");
							if (!TextUtils.isEmpty(mDataJsonStr)) {
								mJsonObject = new JSONObject(mDataJsonStr);

								if (mJsonObject.has("my_show_num"))
									mInfos.mShowCount = mJsonObject
									.getString("my_show_num");
								if (mJsonObject.has("friend_num"))
									mInfos.mCareCount = mJsonObject
									.getString("friend_num");
								if (mJsonObject.has("fans_num"))
									mInfos.mFansCount = mJsonObject
									.getString("fans_num");
								if (mJsonObject.has("new_fans_num"))
									mInfos.newFansCount = mJsonObject
									.getInt("new_fans_num");

								if (mJsonObject.has("is_popup"))
									mInfos.is_popup = mJsonObject
									.getInt("is_popup");
								if (mJsonObject.has("state_with_me"))
								{
									// The relation block is read through JSONQuery, and only its
									// "im_shield_state" flag is kept.
									JSONQuery staQuery = new JSONQuery(mJsonObject.getString("state_with_me"));
									mInfos.isShield = staQuery.getBoolean("im_shield_state");
								}
								
								if(mJsonObject.has("tags") && !TextUtils.isEmpty(mJsonObject.getString("tags")))
								{
									JSONArray tagArr = new JSONArray(mJsonObject.getString("tags"));
									
									
									for(int i = 0; i < tagArr.length(); i++)
									{
										// Each tag element is turned back into text and parsed
										// again, so an element that is not a JSON object throws
										// and the whole decode returns null.
										JSONObject tagObj = new JSONObject(tagArr.opt(i).toString());
										
										PageDataInfo.UserTag userTag = new PageDataInfo.UserTag();
										if(tagObj.has("id"))
											userTag.tagId = tagObj.getString("id");
										if(tagObj.has("tag_name"))
											userTag.tagName = tagObj.getString("tag_name");
										if(tagObj.has("tag_img"))
											userTag.tagimg = tagObj.getString("tag_img");
										
										mInfos.mTags.add(userTag);
									}
								}
								
								// mInfo is created before user_id is checked, so it is non-null
								// whenever the result level parsed, even if user_id is absent.
								mInfos.mInfo = new PageDataInfo.UserInfo();
								if (mJsonObject.has("user_id"))
									mInfos.mInfo.userId = mJsonObject
									.getString("user_id");

								// The untouched response is cached only when the page belongs to
								// the logged-in user, so viewing another profile leaves the login
								// user's file alone. The save runs before the remaining fields are
								// parsed, so a later exception still leaves the file written while
								// the method returns null.
								if (result != null && result.length() > 0 && mInfos.mInfo.userId.equals(Configure.getLoginUid())) {
									saveJsonToFile(result, mLoginUserInfoCacheName);
								}
								if (mJsonObject.has("user_name"))
									mInfos.mInfo.userName = mJsonObject
									.getString("user_name");
								if (mJsonObject.has("nickname"))
									mInfos.mInfo.nickName = mJsonObject
									.getString("nickname");
								if (mJsonObject.has("realname"))
									mInfos.mInfo.realName = mJsonObject
									.getString("realname");
								if (mJsonObject.has("mobile"))
									mInfos.mInfo.mobile = mJsonObject
									.getString("mobile");
								if (mJsonObject.has("sex"))
									mInfos.mInfo.gender = mJsonObject
									.getString("sex");
								if (mJsonObject.has("user_level"))
									mInfos.mInfo.level = mJsonObject
									.getString("user_level");
								if (mJsonObject.has("location_id"))
									mInfos.mInfo.locationId = mJsonObject
									.getString("location_id");
								if (mJsonObject.has("location_name"))
									mInfos.mInfo.locationName = mJsonObject
									.getString("location_name");
								// Hyphens follow the year and month only when those keys exist.
								// For example, year "A", month "B" and day "C" give "A-B-C", year
								// and day alone give "A-C", and no keys give an empty string.
								String birthDate = "";
								if (mJsonObject.has("birthday_year"))
									birthDate += mJsonObject
											.getString("birthday_year") + "-";
								if (mJsonObject.has("birthday_month"))
									birthDate += mJsonObject
											.getString("birthday_month") + "-";
								if (mJsonObject.has("birthday_day"))
									birthDate += mJsonObject
											.getString("birthday_day");
								mInfos.mInfo.birthday = birthDate;
								if (mJsonObject.has("signature"))
									mInfos.mInfo.motto = mJsonObject
									.getString("signature");
								if (mJsonObject.has("blood_type"))
									mInfos.mInfo.bloodType = mJsonObject
									.getString("blood_type");
								if (mJsonObject.has("dream"))
									mInfos.mInfo.wish = mJsonObject
									.getString("dream");
								if (mJsonObject.has("style"))
									mInfos.mInfo.style = mJsonObject
									.getString("style");
								if (mJsonObject.has("job"))
									mInfos.mInfo.job = mJsonObject
									.getString("job");

								if (mJsonObject.has("credit") && !TextUtils.isEmpty(mJsonObject.getString("credit"))) {
									JSONObject creObj = new JSONObject(mJsonObject.getString("credit"));

									mInfos.ccInfo = new PageDataInfo.CreditInfo();
									if(creObj.has("user_id"))
										mInfos.ccInfo.userId = creObj.getString("user_id");
									if(creObj.has("useable_credit"))
										mInfos.ccInfo.useableCredit = creObj.getString("useable_credit");
									if(creObj.has("total_credit"))
										mInfos.ccInfo.total_credit_value = creObj.getString("total_credit");
									if(creObj.has("cc_level"))
										mInfos.ccInfo.ccLevel = creObj.getString("cc_level");
								}

								// Style entries go through toString, so numeric entries become
								// their text; the styles list is appended to, not replaced.
								if (mJsonObject.has("my_styles")) {
									String styles = mJsonObject
											.getString("my_styles");
									if (!TextUtils.isEmpty(styles)) {
										JSONArray subJsonArray = new JSONArray(
												styles);
										int count = subJsonArray.length();
										for (int i = 0; i < count; i++) {
											mInfos.styles.add(subJsonArray
													.opt(i).toString());
										}
									}										
								}
								
								// imgPagers is replaced with a new list only for a non-empty
								// value, and each element is cast to String, so a number or object
								// in the array throws and the decode returns null.
								if (mJsonObject.has("img_shows")) {
									String imgs = mJsonObject
											.getString("img_shows");
									if (!TextUtils.isEmpty(imgs)) {
										mInfos.imgPagers = new ArrayList<String>();
										JSONArray subJsonArray = new JSONArray(
												imgs);
										int count = subJsonArray.length();
										for (int i = 0; i < count; i++) {
											mInfos.imgPagers
											.add((String) subJsonArray
													.opt(i));
										}
									}
								}
								// Same handling as img_shows: a new list only for a non-empty
								// value, and string elements only.
								if(mJsonObject.has("imgs"))
						    	{
						    		String imgs = mJsonObject.getString("imgs");

						    		if(!TextUtils.isEmpty(imgs))
						    		{
						    			mInfos.imgs = new ArrayList<String>();
										JSONArray subJsonArray = new JSONArray(imgs);
										int count = subJsonArray.length();
										
										for(int i = 0; i < count; i++)
										{
											mInfos.imgs.add((String)subJsonArray.opt(i));
										}
						    		}
						    	}
								
								if (mJsonObject.has("avatar"))
									mInfos.mInfo.picture = mJsonObject
											.getString("avatar");

								if (mJsonObject.has("background"))
									mInfos.mInfo.background = mJsonObject
											.getString("background");
								// Each visitor entry must be a JSON object, since it is cast
								// directly; the keys guid, avatar and update_at map to userId,
								// icon and accessTime.
								if (mJsonObject.has("visitor_list")) {
									String imgs = mJsonObject
											.getString("visitor_list");
									if (!TextUtils.isEmpty(imgs)) {
										mInfos.mVisitors = new ArrayList<PageDataInfo.VisitorInfo>();
										JSONArray subJsonArray = new JSONArray(
												imgs);
										int count = subJsonArray.length();
										for (int i = 0; i < count; i++) {
											JSONObject mOpusJson = (JSONObject) subJsonArray
													.opt(i);
											PageDataInfo.VisitorInfo userInfo = new PageDataInfo.VisitorInfo();
											if (mOpusJson.has("guid"))
												userInfo.userId = mOpusJson
														.getString("guid");
											if (mOpusJson.has("avatar"))
												userInfo.icon = mOpusJson
														.getString("avatar");
											if (mOpusJson.has("update_at"))
												userInfo.accessTime = mOpusJson
														.getString("update_at");
											mInfos.mVisitors.add(userInfo);
										}
									}
								}
							}

						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure discards everything parsed so far, so callers see either a full MyInfo
			// or null.
			e.printStackTrace();
			return null;
		}
		
		return mInfos;
	}
	//获取回复列表信息
	public static ArrayList<CircleInfo.ReplayNoteInfo> getRepalyListInfo(JSONObject paramsJson){
		// The result is null when the response is null or empty, otherwise whatever
		// decodeRepalyListInfo builds from it.
		String mon = "GET";
		String url = URL_GET_REPLAY_LIST_WIFI[0];
		String result = getServiceJSON(url, paramsJson, mon);

		ArrayList<CircleInfo.ReplayNoteInfo> replayNoteInfoList = decodeRepalyListInfo(result);

		return replayNoteInfoList;
	}
	//解析回复列表信息
	public static ArrayList<CircleInfo.ReplayNoteInfo> decodeRepalyListInfo(String result){
		// Returns null for empty input, for a non-200 or empty envelope, and on JSONException. An
		// empty list comes back only when result is an empty array.
		if(result == null || TextUtils.isEmpty(result))
			return null;
		
		ArrayList<CircleInfo.ReplayNoteInfo> datas = null;
		
		try
		{
			JSONObject jsonObject = new JSONObject(result);
			
			if(jsonObject.has("code") && jsonObject.getInt("code") == 200 && jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data")))
			{
				JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));

				if(jsonObject1.has("result") && !TextUtils.isEmpty(jsonObject1.getString("result")))
				{
					datas = new ArrayList<CircleInfo.ReplayNoteInfo>();
					JSONArray circleJsonArray = new JSONArray(jsonObject1.getString("result"));
					int arrayLen = circleJsonArray.length();
					
					for(int i = 0; i < arrayLen; i++)
					{
						JSONObject circleJson = (JSONObject)circleJsonArray.opt(i);
						
						CircleInfo.ReplayNoteInfo info = new CircleInfo.ReplayNoteInfo();
						
						if(circleJson.has("post_id"))
							info.post_id = circleJson.getString("post_id");
						if(circleJson.has("thread_id"))
							info.thread_id = circleJson.getString("thread_id");
						if(circleJson.has("quan_id"))
							info.circle_id = circleJson.getString("quan_id");
						if(circleJson.has("user_id"))
							info.user_id = circleJson.getString("user_id");
						if(circleJson.has("status"))
							info.status = circleJson.getString("status");
						if(circleJson.has("to_post_id"))
							info.to_post_id = circleJson.getString("to_post_id");
						if(circleJson.has("group_id"))
							info.group_id = circleJson.getString("group_id");
						if(circleJson.has("floor"))
							info.floor = circleJson.getString("floor");
						if(circleJson.has("add_time"))
							info.re_time = circleJson.getString("add_time");
						if(circleJson.has("like_count"))
							info.re_zan = circleJson.getString("like_count");
						if(circleJson.has("content"))
							info.re_content = circleJson.getString("content");
						// The delete-button settings are kept as raw strings, and uiCtl stays
						// unset when ui or del_btn is missing or empty.
						if(circleJson.has("ui") && !TextUtils.isEmpty(circleJson.getString("ui")))
						{
							JSONObject uiObj = new JSONObject(circleJson.getString("ui"));
							
							if(uiObj.has("del_btn") && !TextUtils.isEmpty(uiObj.getString("del_btn")))
							{
								info.uiCtl = new PageDataInfo.UiCtl();
								JSONObject btnObj = new JSONObject(uiObj.getString("del_btn"));
								
								if(btnObj.has("is_show_status"))
									info.uiCtl.delBtnStatus = btnObj.getString("is_show_status");
								if(btnObj.has("name"))
									info.uiCtl.delBtnName = btnObj.getString("name");
							}
						}
						if(circleJson.has("userinfo") && !TextUtils.isEmpty(circleJson.getString("userinfo")))
						{
							JSONObject userObj = new JSONObject(circleJson.getString("userinfo"));
							
							if(userObj.has("nickname"))
								info.re_user_name = userObj.getString("nickname");
							if(userObj.has("avatar"))
								info.re_user_img = userObj.getString("avatar");
						}
						// is_like is read as an int, so a non-numeric value throws and the whole
						// list is dropped.
						if(circleJson.has("actions") && !TextUtils.isEmpty(circleJson.getString("actions")))
						{
							JSONObject likeObj = new JSONObject(circleJson.getString("actions"));
							
							if(likeObj.has("is_like"))
								info.isLike = likeObj.getInt("is_like");
						}
						// The quoted post is parsed into a nested ReplayNoteInfo with the same
						// keys, minus ui and actions, and only the nickname of its userinfo is
						// read.
						if(circleJson.has("to_post_info") && !TextUtils.isEmpty(circleJson.getString("to_post_info")))
						{
							info.to_post_info = new CircleInfo.ReplayNoteInfo();
							JSONObject postObj = new JSONObject(circleJson.getString("to_post_info"));
							
							if(postObj.has("post_id"))
								info.to_post_info.post_id = postObj.getString("post_id");
							if(postObj.has("thread_id"))
								info.to_post_info.thread_id = postObj.getString("thread_id");
							if(postObj.has("quan_id"))
								info.to_post_info.circle_id = postObj.getString("quan_id");
							if(postObj.has("user_id"))
								info.to_post_info.user_id = postObj.getString("user_id");
							if(postObj.has("status"))
								info.to_post_info.status = postObj.getString("status");
							if(postObj.has("to_post_id"))
								info.to_post_info.to_post_id = postObj.getString("to_post_id");
							if(postObj.has("group_id"))
								info.to_post_info.group_id = postObj.getString("group_id");
							if(postObj.has("floor"))
								info.to_post_info.floor = postObj.getString("floor");
							if(postObj.has("add_time"))
								info.to_post_info.re_time = postObj.getString("add_time");
							if(postObj.has("like_count"))
								info.to_post_info.re_zan = postObj.getString("like_count");
							if(postObj.has("content"))
								info.to_post_info.re_content = postObj.getString("content");
							if(postObj.has("userinfo") && !TextUtils.isEmpty(postObj.getString("userinfo")))
							{
								JSONObject postUserInfoObj = new JSONObject(postObj.getString("userinfo"));
								
								if(postUserInfoObj.has("nickname"))
									info.to_post_info.re_user_name = postUserInfoObj.getString("nickname");
							}
						}
						
						// Replies are added in array order, so the list keeps the server's
						// ordering.
						datas.add(info);
					}
				}
			}
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
			return null;
		}
	
	return datas;
	}
	
	//从缓存中获取圈子列表信息
	public static CircleInfo.NCirclePageInfo getCacheAllCirclePageData() {
		// Returns null when the file is missing or empty or when the cached text no longer
		// decodes, so callers must fall back to a network fetch.
		String cacheJson = getFileJson(mAllCirclepageCache);
			if (cacheJson != null && cacheJson.length() > 0) {
				CircleInfo.NCirclePageInfo cacheInfo = decodeCircleData(cacheJson);
				if(cacheInfo != null)
				{
					return cacheInfo;
				}
			}
		return null;
	}
	//获取所有圈子 首页
	public static CircleInfo.NCirclePageInfo getAllCircleListInfo(JSONObject paramsJson, int page){
		String mon = "GET";
		String url = URL_GET_ALL_CIRCLE_LIST_WIFI[0];
		String result = getServiceJSON(url, paramsJson, mon);
		
		// A decode that yields null, such as a non-200 envelope, is never written to the cache.
		CircleInfo.NCirclePageInfo allinfo = null;
		allinfo = decodeCircleData(result);
		
		// only the first page is cached
		if(allinfo != null && page == 1)
			saveJsonToFile(result, mAllCirclepageCache);
		
		return allinfo;
	}
	//从缓存中获取自己加入的圈子列表
	public static CircleInfo.NCirclePageInfo getCacheMyCirclePageData() {
		// Unlike the all-circles reader, the decoded value is returned directly, which may be
		// null.
		String cacheJson = getFileJson(mMyCirclepageCache);
			if (cacheJson != null && cacheJson.length() > 0) {
				return decodeCircleData(cacheJson);
			}
		return null;
	}
	//获取我加入的圈子列表
	public static CircleInfo.NCirclePageInfo getMyCircleListInfo(JSONObject paramsJson){
		String mon = "GET";
		String url = URL_GET_MY_CIRCLE_LIST_WIFI[0];
		// The fetch has no page argument, so every successful decode overwrites the cached list.
		String result = getServiceJSON(url, paramsJson, mon);
		
		CircleInfo.NCirclePageInfo info = decodeCircleData(result);
		
		if(info != null)
			saveJsonToFile(result, mMyCirclepageCache);
		
		return info;
	}
	//解析圈子列表信息
	private static CircleInfo.NCirclePageInfo decodeCircleData(String result){
		// Returns null unless the envelope is code 200 with non-empty data and result. On
		// JSONException it returns what was built so far, because each entry is added to the list
		// before its fields are filled. For example, a failure in the third entry's tags leaves
		// two full entries plus a partial third.
		CircleInfo.NCirclePageInfo circlePageInfo = null;
		if(result == null || TextUtils.isEmpty(result))
			return circlePageInfo;
		
		try
		{
			JSONObject jsonObject = new JSONObject(result);
			
			if(jsonObject.has("code") && jsonObject.getInt("code") == 200 && jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data")))
			{
				JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
				
				if(jsonObject1.has("result") && !TextUtils.isEmpty(jsonObject1.getString("result")))
				{
					circlePageInfo = new CircleInfo.NCirclePageInfo();
					circlePageInfo.infos = new ArrayList<CircleInfo.CirclePageInfo>();
					JSONArray circleJsonArray = new JSONArray(jsonObject1.getString("result"));
					int arrayLen = circleJsonArray.length();
					
					for(int i = 0; i < arrayLen; i++)
					{
						JSONObject jsonObj = (JSONObject)circleJsonArray.opt(i);
						
						CircleInfo.CirclePageInfo info = new CircleInfo.CirclePageInfo();
						circlePageInfo.infos.add(info);
						
						if(jsonObj.has("quan_id"))
							info.circle_page_id = jsonObj.getInt("quan_id");
						jsonObj.has("type");
						if(jsonObj.has("name"))
							info.circleName = jsonObj.getString("name");
						jsonObj.has("summary");
						if(jsonObj.has("quan_icon"))
							info.circle_img_path = jsonObj.getString("quan_icon");
						if(jsonObj.has("user_count"))
							info.user_count = jsonObj.getString("user_count");
						if(jsonObj.has("quan_tags"))
						{
							// quan_tags must be a real JSON array here, unlike the other lists
							// that are re-parsed from strings, so a string-encoded array throws
							// JSONException.
							JSONArray tags = jsonObj.getJSONArray("quan_tags");
							int len = tags.length();
							info.tags = new ArrayList<String>();
							
							for(int j = 0; j < len; j++)
							{
								info.tags.add(tags.opt(j).toString());
							}
						}
					}
				}
			
			}
		}
			catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
	return circlePageInfo;
	}
	//获取帖子列表
	public static ArrayList<CircleInfo.CircleNoteInfo> getPostsListInfo(JSONObject paramsJson){
		String mon = "GET";
		String url = URL_GET_LIST_WIFI[0];
		String result = getServiceJSON(url, paramsJson, mon);
		// The full raw response is logged at info level under the tag "circletag" before decoding.
		Log.i("circletag","note_list--->"+result);	
		// Parsing of the returned posts is left to decodePostsData, and its result is passed back
		// unchanged.
		ArrayList<CircleInfo.CircleNoteInfo> circleNoteInfoList = decodePostsData(result);
		return circleNoteInfoList;
		}
}
