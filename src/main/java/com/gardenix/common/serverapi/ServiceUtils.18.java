/*
 * Calls the search, audio-chat, location-clearing and like endpoints and turns their JSON replies
 * into the app's data objects. Each public method passes its JSON parameter object to
 * getServiceJSON, together with the URL and HTTP method taken from one of the two-element endpoint
 * arrays. The reply text then goes to a private decoder or is parsed inline. The decoders go
 * through the envelope code, then data, then result. They accept only a top-level code of 200 and
 * return null when a needed level is missing or any parse step throws. All fields and methods are
 * static, and no state changes between calls.
 */
package com.gardenix.common.serverapi;

import android.text.TextUtils;
import com.garnefen.circle.Configure;
import com.gardenix.common.circle.CircleInfo;
import com.gardenix.common.friendbytag.CupidData;
import com.gardenix.common.friendbytag.SearchData;
import com.gardenix.common.meetpage.foodieData;
import com.gardenix.utils.JSONQuery;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceUtils {

	/**
	 * Each endpoint is a pair: index 0 holds the URL and index 1 holds the HTTP method string, and
	 * the public method that uses it reads the two separately.
	 */
	private static final String[] URL_GET_SEARCH_TAG_COUNT_WIFI = {"https://api.social.example/prod/public/index.php?r=search/tag", "POST"};
	private static final String[] URL_GET_SEARCH_USER_COUNT_WIFI = {"https://api.social.example/prod/public/index.php?r=search/user", "POST"};
	private static final String[] URL_GET_SEARCH_QUAN_COUNT_WIFI = {"https://api.social.example/prod/public/index.php?r=search/quan", "POST"};
	private static final String[] URL_GET_AUDIOCHAT_LOGIN = {"https://api.social.example/prod/public/index.php?r=groupchat/join", "GET"};
	private static final String[] URL_GET_AUDIOCHAT_CHANGETOPIC = {"https://api.social.example/prod/public/index.php?r=groupchat/changeTheme", "GET"};
	private static final String[] URL_CLEAR_USER_LOCATION_COUNT_WIFI = {"https://api.social.example/prod/public/index.php?r=Lbs/CleanUserLocation", "POST"};
	private static final String[] URL_GET_LIKE_COUNT_WIFI = {"https://api.social.example/prod/public/index.php?r=cupid/like", "POST"};

	/**
	 * Decodes a combined search reply into one SearchData with up to four sections: tag, user,
	 * quan and thread. Each section is read on its own, so a reply with only a user section gives
	 * a SearchData whose other lists are never assigned. In each section, a non-empty data array
	 * fills the list, and actions.more sets the matching more flag.
	 */
	private static SearchData decodeGetsearchdata(String result){
		if(!TextUtils.isEmpty(result)){
			try {
				JSONObject jsonObject = new JSONObject(result);
				if(jsonObject.has("code") && jsonObject.getInt("code") == 200) {
					if(jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))) {
						// Nested values are read with getString and parsed again, so either an
						// embedded JSON object or a string that holds JSON text is accepted.
						JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
						if(jsonObject1.has("result")){
							JSONObject jsonObject2 = new JSONObject(jsonObject1.getString("result"));
							// SearchData is only created once the result object exists, so an
							// envelope with code 200 but no result still returns null.
							SearchData searchData = new SearchData();
							if(jsonObject2.has("tag")){
								JSONObject tagobj = new JSONObject(jsonObject2.getString("tag"));
								if(tagobj.has("data")){
									String mDataJsonStr = tagobj.getString("data");
									if(!TextUtils.isEmpty(mDataJsonStr)) {
										JSONArray jsonLocationArray = new JSONArray(mDataJsonStr);
										JSONObject tag = null;
										searchData.tags = new ArrayList<PageDataInfo.UserTag>();
										for (int j = 0; j < jsonLocationArray.length(); j++) {
											// Each element is cast to JSONObject. An element that
											// is not an object throws, and the catch below then
											// makes the whole decode return null instead of
											// skipping that one item.
											tag = (JSONObject) jsonLocationArray.opt(j);
											PageDataInfo.UserTag userTag = new PageDataInfo.UserTag();
											// Every key is optional per item: a missing key leaves
											// that field at the value a new UserTag starts with.
											if (tag.has("utag_id"))
												userTag.tagId = tag.getString("utag_id");
											if (tag.has("name"))
												userTag.tagName = tag.getString("name");
											if(tag.has("tag_img"))
												userTag.tagimg =  tag.getString("tag_img");
											searchData.tags.add(userTag);
										}
									}
								}
								if(tagobj.has("actions")){
									JSONObject aCObject = new JSONObject(tagobj.getString("actions"));
									if(aCObject.has("more")){
										// Only the exact string "1" gives true. For example,
										// {"more":"1"} sets moretag to true, while "0" or any
										// other value gives false. If more is absent, the flag is
										// never assigned.
										if("1".equals(aCObject.getString("more")))
											searchData.moretag = true;
										else
											searchData.moretag = false;

									}
								}
							}
							// Same pattern as the tag section: nickname is stored as username and
							// signature as sign.
							if(jsonObject2.has("user")){
								JSONObject tagobj = new JSONObject(jsonObject2.getString("user"));
								if(tagobj.has("data")){
									String mDataJsonStr = tagobj.getString("data");
									if(!TextUtils.isEmpty(mDataJsonStr)) {
										JSONArray jsonLocationArray = new JSONArray(mDataJsonStr);
										JSONObject tag = null;
										searchData.users = new ArrayList<foodieData>();
										for (int j = 0; j < jsonLocationArray.length(); j++) {
											tag = (JSONObject) jsonLocationArray.opt(j);
											foodieData foodData = new foodieData();
											if (tag.has("user_id"))
												foodData.userId = tag.getString("user_id");
											if (tag.has("nickname"))
												foodData.username = tag.getString("nickname");
											if(tag.has("sex"))
												foodData.sex =  tag.getString("sex");
											if(tag.has("signature"))
												foodData.sign =  tag.getString("signature");
											if(tag.has("level"))
												foodData.level =  tag.getString("level");
											if(tag.has("avatar"))
												foodData.avatar =  tag.getString("avatar");
											searchData.users.add(foodData);
										}
									}
								}
								if(tagobj.has("actions")){
									JSONObject aCObject = new JSONObject(tagobj.getString("actions"));
									if(aCObject.has("more")){
										if("1".equals(aCObject.getString("more")))
											searchData.moreuser = true;
										else
											searchData.moreuser = false;

									}
								}
							}
							// The circle section copies the ids, name, summary, content and icon
							// as strings.
							if(jsonObject2.has("quan")){
								JSONObject tagobj = new JSONObject(jsonObject2.getString("quan"));
								if(tagobj.has("data")){
									String mDataJsonStr = tagobj.getString("data");
									if(!TextUtils.isEmpty(mDataJsonStr)) {
										JSONArray jsonLocationArray = new JSONArray(mDataJsonStr);
										JSONObject tag = null;
										searchData.quans = new ArrayList<CircleInfo.Circlemessage>();
										for (int j = 0; j < jsonLocationArray.length(); j++) {
											tag = (JSONObject) jsonLocationArray.opt(j);
											CircleInfo.Circlemessage circlemessage = new CircleInfo.Circlemessage();
											if (tag.has("quan_id"))
												circlemessage.quan_id = tag.getString("quan_id");
											if (tag.has("cat_id"))
												circlemessage.cat_id = tag.getString("cat_id");
											if(tag.has("name"))
												circlemessage.name =  tag.getString("name");
											if(tag.has("summary"))
												circlemessage.summary =  tag.getString("summary");
											if(tag.has("content"))
												circlemessage.content =  tag.getString("content");
											if(tag.has("quan_icon"))
												circlemessage.quan_icon =  tag.getString("quan_icon");
											searchData.quans.add(circlemessage);
										}
									}
								}
								if(tagobj.has("actions")){
									JSONObject aCObject = new JSONObject(tagobj.getString("actions"));
									if(aCObject.has("more")){
										if("1".equals(aCObject.getString("more")))
											searchData.morequan = true;
										else
											searchData.morequan = false;

									}
								}
							}
							// Thread counts such as post_count, like_count and view_count stay
							// strings as received. getString turns numeric JSON values into their
							// text form, and no numeric parsing happens here.
							if(jsonObject2.has("thread")){
								JSONObject tagobj = new JSONObject(jsonObject2.getString("thread"));
								if(tagobj.has("data")){
									String mDataJsonStr = tagobj.getString("data");
									if(!TextUtils.isEmpty(mDataJsonStr)) {
										JSONArray jsonLocationArray = new JSONArray(mDataJsonStr);
										JSONObject tag = null;
										searchData.threads = new ArrayList<CircleInfo.MyThreadInfomation>();
										for (int j = 0; j < jsonLocationArray.length(); j++) {
											tag = (JSONObject) jsonLocationArray.opt(j);
											CircleInfo.MyThreadInfomation mthread = new CircleInfo.MyThreadInfomation();
											if (tag.has("thread_id"))
												mthread.thread_id = tag.getString("thread_id");
											if (tag.has("quan_id"))
												mthread.quan_id = tag.getString("quan_id");
											if(tag.has("user_id"))
												mthread.user_id =  tag.getString("user_id");
											if(tag.has("post_count"))
												mthread.post_count =  tag.getString("post_count");
											if(tag.has("like_count"))
												mthread.like_count =  tag.getString("like_count");
											if(tag.has("view_count"))
												mthread.view_count =  tag.getString("view_count");
											if(tag.has("title"))
												mthread.title =  tag.getString("title");
											if(tag.has("summary"))
												mthread.summary =  tag.getString("summary");
											if(tag.has("content"))
												mthread.content =  tag.getString("content");
											searchData.threads.add(mthread);
										}
									}
								}
								if(tagobj.has("actions")){
									JSONObject aCObject = new JSONObject(tagobj.getString("actions"));
									if(aCObject.has("more")){
										if("1".equals(aCObject.getString("more")))
											searchData.morethread = true;
										else
											searchData.morethread = false;

									}
								}
							}
							// Reached whenever result exists, even if none of the four section
							// keys is present. In that case an empty SearchData comes back rather
							// than null.
							return searchData;
						}
					}
				}
			} catch (Exception e) {
				
			}
		}
		return null;	
	}

	/**
	 * Tag-only search: posts paramsJson to the tag search endpoint and returns the decoded tag
	 * list, or null on any failure.
	 */
	public static ArrayList<PageDataInfo.UserTag> getuserTagsdata(JSONObject paramsJson) {
		String url = URL_GET_SEARCH_TAG_COUNT_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_SEARCH_TAG_COUNT_WIFI[1]);
		return decodeGetuserTagsdata(result);
	}

	/**
	 * Reads only result.tag.data and ignores actions.more, so this path gives no way to learn
	 * whether more results exist. An empty JSON array such as "[]" gives an empty list. An absent
	 * or empty-string data gives null.
	 */
	private static ArrayList<PageDataInfo.UserTag> decodeGetuserTagsdata(String result){
		if(!TextUtils.isEmpty(result)){
			try {
				JSONObject jsonObject = new JSONObject(result);
				if(jsonObject.has("code") && jsonObject.getInt("code") == 200) {
					if(jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))) {
						JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
						if(jsonObject1.has("result")){
							JSONObject jsonObject2 = new JSONObject(jsonObject1.getString("result"));
							if(jsonObject2.has("tag")){
								JSONObject tagobj = new JSONObject(jsonObject2.getString("tag"));
								if(tagobj.has("data")){
									String mDataJsonStr = tagobj.getString("data");
									if(!TextUtils.isEmpty(mDataJsonStr)) {
										JSONArray jsonLocationArray = new JSONArray(mDataJsonStr);
										JSONObject tag = null;
										ArrayList<PageDataInfo.UserTag> tags = new ArrayList<PageDataInfo.UserTag>();
										for (int j = 0; j < jsonLocationArray.length(); j++) {
											tag = (JSONObject) jsonLocationArray.opt(j);
											PageDataInfo.UserTag userTag = new PageDataInfo.UserTag();
											if (tag.has("utag_id"))
												userTag.tagId = tag.getString("utag_id");
											if (tag.has("name"))
												userTag.tagName = tag.getString("name");
											if(tag.has("tag_img"))
												userTag.tagimg =  tag.getString("tag_img");
											tags.add(userTag);
										}
										return tags;
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {

			}
		}
		return null;
	}

	/**
	 * User-only search: posts paramsJson to the user search endpoint and returns the decoded user
	 * list, or null.
	 */
	public static ArrayList<foodieData> getuserdata(JSONObject paramsJson) {
		String url = URL_GET_SEARCH_USER_COUNT_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_SEARCH_USER_COUNT_WIFI[1]);
		return decodeGetuserdata(result);
	}

	/**
	 * Reads only result.user.data. Fields are mapped as in the combined decoder (nickname to
	 * username, signature to sign), and any item-level cast or parse error makes the whole result
	 * null.
	 */
	private static ArrayList<foodieData> decodeGetuserdata(String result){
		if(!TextUtils.isEmpty(result)){
			try {
				JSONObject jsonObject = new JSONObject(result);
				if(jsonObject.has("code") && jsonObject.getInt("code") == 200) {
					if(jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))) {
						JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
						if(jsonObject1.has("result")){
							JSONObject jsonObject2 = new JSONObject(jsonObject1.getString("result"));
							if(jsonObject2.has("user")){
								JSONObject tagobj = new JSONObject(jsonObject2.getString("user"));
								if(tagobj.has("data")){
									String mDataJsonStr = tagobj.getString("data");
									if(!TextUtils.isEmpty(mDataJsonStr)) {
										JSONArray jsonLocationArray = new JSONArray(mDataJsonStr);
										JSONObject tag = null;
										ArrayList<foodieData>  users = new ArrayList<foodieData>();
										for (int j = 0; j < jsonLocationArray.length(); j++) {
											tag = (JSONObject) jsonLocationArray.opt(j);
											foodieData foodData = new foodieData();
											if (tag.has("user_id"))
											 foodData.userId = tag.getString("user_id");
											if (tag.has("nickname"))
											  foodData.username = tag.getString("nickname");
											if(tag.has("sex"))
											 foodData.sex =  tag.getString("sex");
											if(tag.has("signature"))
											 foodData.sign =  tag.getString("signature");
											if(tag.has("level"))
											 foodData.level =  tag.getString("level");
											if(tag.has("avatar"))
											 foodData.avatar =  tag.getString("avatar");
											users.add(foodData);
										}
										return users;
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {

			}
		}
		return null;
	}

	/**
	 * Circle-only search: posts paramsJson to the quan search endpoint and returns the decoded
	 * circle list, or null.
	 */
	public static ArrayList<CircleInfo.Circlemessage> getquandata(JSONObject paramsJson) {
		String url = URL_GET_SEARCH_QUAN_COUNT_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_SEARCH_QUAN_COUNT_WIFI[1]);
		return decodeGetquandata(result);
	}

	/**
	 * Reads only result.quan.data. "[]" gives an empty list, while a missing quan or data key
	 * falls through to null.
	 */
	private static ArrayList<CircleInfo.Circlemessage> decodeGetquandata(String result){
		if(!TextUtils.isEmpty(result)){
			try {
				JSONObject jsonObject = new JSONObject(result);
				if(jsonObject.has("code") && jsonObject.getInt("code") == 200) {
					if(jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))) {
						JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
						if(jsonObject1.has("result")){
							JSONObject jsonObject2 = new JSONObject(jsonObject1.getString("result"));
							if(jsonObject2.has("quan")){
								JSONObject tagobj = new JSONObject(jsonObject2.getString("quan"));
								if(tagobj.has("data")){
									String mDataJsonStr = tagobj.getString("data");
									if(!TextUtils.isEmpty(mDataJsonStr)) {
										JSONArray jsonLocationArray = new JSONArray(mDataJsonStr);
										JSONObject tag = null;
										ArrayList<CircleInfo.Circlemessage> quans = new ArrayList<CircleInfo.Circlemessage>();
										for (int j = 0; j < jsonLocationArray.length(); j++) {
											tag = (JSONObject) jsonLocationArray.opt(j);
											CircleInfo.Circlemessage circlemessage = new CircleInfo.Circlemessage();
											if (tag.has("quan_id"))
												circlemessage.quan_id = tag.getString("quan_id");
											if (tag.has("cat_id"))
											  circlemessage.cat_id = tag.getString("cat_id");
											if(tag.has("name"))
											 circlemessage.name =  tag.getString("name");
											if(tag.has("summary"))
											 circlemessage.summary =  tag.getString("summary");
											if(tag.has("content"))
											 circlemessage.content =  tag.getString("content");
											if(tag.has("quan_icon"))
											 circlemessage.quan_icon =  tag.getString("quan_icon");
											quans.add(circlemessage);
										}
										return quans;
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {

			}
		}
		return null;
	}

	/**
	 * Joins an audio group chat and fills a login info object. Info is created as soon as reply
	 * text is non-null. A non-200 envelope therefore returns an info whose fields keep their
	 * starting values instead of null. Only a null reply returns null.
	 */
	public static PageDataInfo.AudioChatLoginInfo audioChatLogin(JSONObject paramsJson) {
		PageDataInfo.AudioChatLoginInfo info = null;
		String url = URL_GET_AUDIOCHAT_LOGIN[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_AUDIOCHAT_LOGIN[1]);
		if(result != null) {
			info = new PageDataInfo.AudioChatLoginInfo();
			JSONQuery jq = new JSONQuery(result);
			int jsonCode = jq.getInt("code");
			if(jsonCode == 200) {
				// The inner status code defaults to -1 when absent, and only 0 counts as success.
				// A reply with no data.status is handled as a failure but still carries msg and
				// the raw reply text.
				info.code = jq.getInt("data.status.code", -1);
				info.msg = jq.getString("data.status.msg");
				info.resultStr = result;
				if(info.code == 0) {
					// The logged-in user id from Configure decides which seated role belongs to
					// the caller.
					String myId = Configure.getLoginUid();
					info.countdownForChangeTopic = jq.getInt("data.result.countdown");
					info.roomId = jq.getString("data.result.room_id");
					// The credential strings under data.result.sub.tencent are copied as they are,
					// with no check that they are present.
					info.tencentSig = jq.getString("data.result.sub.tencent.sig");
					info.tencentAppId = jq.getString("data.result.sub.tencent.appid");
					info.tencentAppId3rd = jq.getString("data.result.sub.tencent.appid3rd");
					info.tencentAccType = jq.getString("data.result.sub.tencent.acctype");
					// Held only locally, to pick the current topic from the topic list below; it
					// is not stored on info.
					String topicId = jq.getString("data.result.curr_theme_id");
					JSONQuery[] roles = jq.getJSONQueryArray("data.result.userinfo");
					if(roles != null) {
						PageDataInfo.RoleInfo role;
						for (JSONQuery jsonRole : roles) {
							role = new PageDataInfo.RoleInfo();
							role.icon = jsonRole.getString("avatar");
							role.name = jsonRole.getString("role");
							// Seat defaults to -1, so roles with no seat or a negative seat are
							// dropped. Example: seats 0 and 2 with user_ids "5" and "9", and login
							// id "9", give myRoleInfo for seat 2 and one entry in otherRoles.
							role.site = jsonRole.getInt("seat", -1);
							role.id = jsonRole.getString("user_id");
							if(role.site >= 0) {
								// With no login id, every seated role goes to otherRoles. If
								// several seated roles match the login id, the last one wins.
								if(myId != null && myId.equals(role.id))
									info.myRoleInfo = role;
								else
									info.otherRoles.add(role);
							}
						}
					}
					JSONQuery[] topics = jq.getJSONQueryArray("data.result.topics");
					if(topics != null) {
						PageDataInfo.TopicInfo topic;
						for (JSONQuery jsonTopic : topics) {
							topic = new PageDataInfo.TopicInfo();
							topic.title = jsonTopic.getString("name");
							topic.id = jsonTopic.getString("theme_id");
							// Topics without a theme_id are skipped. info.topic becomes the entry
							// whose id equals curr_theme_id, and stays unset if none matches or
							// the current id is absent.
							if(topic.id != null) {
								info.topics.add(topic);
								if(topic.id.equals(topicId))
									info.topic = topic;
							}
						}
					}
					return info;
				}
			}
		}
		// Reached for a null reply, a non-200 envelope or a non-zero status. In the last case only
		// code, msg and the raw reply text are filled.
		return info;
	}

	/**
	 * Parses status, countdown, room id and seated roles the same way as audioChatLogin, but
	 * stores the current theme id directly and reads neither a topic list nor credentials. Info is
	 * only created for a top-level code of 200, so any other envelope code returns null.
	 */
	public static PageDataInfo.AudioChatChangeTopicInfo audioChatChangeTopic(JSONObject paramsJson) {
		PageDataInfo.AudioChatChangeTopicInfo info = null;
		String url = URL_GET_AUDIOCHAT_CHANGETOPIC[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_AUDIOCHAT_CHANGETOPIC[1]);
		if(result != null) {
			JSONQuery jq = new JSONQuery(result);
			int jsonCode = jq.getInt("code");
			if(jsonCode == 200) {
				info = new PageDataInfo.AudioChatChangeTopicInfo();
				info.code = jq.getInt("data.status.code", -1);
				info.msg = jq.getString("data.status.msg");
				info.resultStr = result;
				if(info.code == 0) {
					String myId = Configure.getLoginUid();
					info.countdownForChangeTopic = jq.getInt("data.result.countdown");
					info.roomId = jq.getString("data.result.room_id");
					info.topicId = jq.getString("data.result.curr_theme_id");
					JSONQuery[] roles = jq.getJSONQueryArray("data.result.userinfo");
					if(roles != null) {
						PageDataInfo.RoleInfo role;
						for (JSONQuery jsonRole : roles) {
							role = new PageDataInfo.RoleInfo();
							role.icon = jsonRole.getString("avatar");
							role.name = jsonRole.getString("role");
							role.site = jsonRole.getInt("seat", -1);
							role.id = jsonRole.getString("user_id");
							if(role.site >= 0) {
								if(myId != null && myId.equals(role.id))
									info.myRoleInfo = role;
								else
									info.otherRoles.add(role);
							}
						}
					}
					return info;
				}
			}
		}
		// Null for a null reply or a non-200 envelope. Otherwise this returns the info with only
		// status fields and raw text set, because the status code was not 0.
		return info;
	}

	/**
	 * Sends paramsJson to the location-clearing endpoint and returns the server's status message
	 * text, or null.
	 */
	public static String clearuserlocation(JSONObject paramsJson) {
		String url = URL_CLEAR_USER_LOCATION_COUNT_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_CLEAR_USER_LOCATION_COUNT_WIFI[1]);
		return decodeClearuserlocation(result);
	}

	/**
	 * Only the envelope code is checked. data.status.code is never read, so a 200 envelope with a
	 * failing inner status still returns its msg. A status object without msg makes getString
	 * throw, and the method returns null.
	 */
	private static String decodeClearuserlocation(String result){
		if(!TextUtils.isEmpty(result)){
			try {
				JSONObject jsonObject = new JSONObject(result);
				if(jsonObject.has("code") && jsonObject.getInt("code") == 200) {
					if(jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))) {
						JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
						if(jsonObject1.has("status")){
							JSONObject jsonObject2 = new JSONObject(jsonObject1.getString("status"));
							String msg = jsonObject2.getString("msg");
							return msg;
						}
					}
				}
			} catch (Exception e) {

			}
		}
		return null;
	}

	/**
	 * Sends paramsJson to the like endpoint and passes the reply text to decodeinterest, which
	 * turns it into a cupid state.
	 */
	public static CupidData.cupidstate interest(JSONObject paramsJson) {
		String url = URL_GET_LIKE_COUNT_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_LIKE_COUNT_WIFI[1]);
		return decodeinterest(result);
	}

}
