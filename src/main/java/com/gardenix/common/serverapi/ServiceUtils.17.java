/*
 * Wraps a set of server endpoints. Each public method takes the URL and HTTP method from a
 * two-element constant, passes them with the caller's JSON parameters to getServiceJSON, and hands
 * the response text to a matching private decoder. The decoders share no state. Every decoder
 * except docodeReplayMsgData requires a top-level code of 200, then walks nested objects under
 * data and copies a field only when its key is present. Every decoder returns null for a null
 * response, but several swallow parse errors, so callers can also receive null, empty or partly
 * filled results.
 */
package com.gardenix.common.serverapi;
import android.text.TextUtils;
import com.gardenix.common.circle.CircleInfo;
import com.gardenix.common.friendbytag.CupidData;
import com.gardenix.common.friendbytag.SearchData;
import com.gardenix.utils.JSONQuery;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members, so callers use it without an instance.
 */
public class ServiceUtils {

	// Each entry: {request url, http method}
	private static final String[] URL_GET_REPLAY_MSG_WIFI = {"https://api.sample-host.example/prod/public/index.php?r=Notice/getAllPostList", "GET"};
	private static final String[] URL_POST_SET_READ_WIFI = {"https://api.sample-host.example/prod/public/index.php?r=Notice/setRead", "POST"};
	private static final String[] URL_POST_SET_READ_BY_TYPE_WIFI = {"https://api.sample-host.example/prod/public/index.php?r=notice/setReadByType", "POST"};
	
	/**
	 * setReadByType and setRead share docodeSetReadData, so both endpoints must answer in the same
	 * data.status and data.result shape.
	 */
	public static PageDataInfo.ResultChangInfo setReadByType(JSONObject json){
		
		String url =  URL_POST_SET_READ_BY_TYPE_WIFI[0];
		String result = getServiceJSON(url,json,URL_POST_SET_READ_BY_TYPE_WIFI[1]);
		return docodeSetReadData(result);
	}
	public static PageDataInfo.ResultChangInfo setRead(JSONObject json){
		
		String url =  URL_POST_SET_READ_WIFI[0];
		String result = getServiceJSON(url,json,URL_POST_SET_READ_WIFI[1]);
		return docodeSetReadData(result);
	}

	/**
	 * Returns null unless the body parses and its top-level code is 200. Once the code matches, an
	 * object is always returned, even with no data key, and its code, message and result then keep
	 * their defaults. If a JSONException is thrown after the object is created, it is printed and
	 * the partly filled object is still returned.
	 */
	private static PageDataInfo.ResultChangInfo docodeSetReadData(String result) {
		PageDataInfo.ResultChangInfo changInfo = null;
		if(result != null){
			
			try {
				JSONObject json = new JSONObject(result);
				if(json.has("code") 
						&& json.getInt("code")==200){
					changInfo = new PageDataInfo.ResultChangInfo();
					if(json.has("data")){
						
						// data and status are read as strings and parsed again, so each may arrive
						// either as a nested object or as JSON text holding one.
						JSONObject data = new JSONObject(json.getString("data"));
						
						if(data.has("status")){
							
							JSONObject status = new JSONObject(data.getString("status"));
							if(status.has("code")){
								changInfo.code = status.getInt("code");
							}
							if(status.has("msg")){
								changInfo.message = status.getString("msg");
							}
						}
						
						if(data.has("result")){
							
							changInfo.result = data.getString("result");

						}
						
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return changInfo;
	}
	
	public static List<PageDataInfo.ReplayPageInfo> getReplayMsg(JSONObject json) {
		String url =  URL_GET_REPLAY_MSG_WIFI[0];
		String result = getServiceJSON(url,json,URL_GET_REPLAY_MSG_WIFI[1]);
		return docodeReplayMsgData(result);
	}

	/**
	 * Unlike the other decoders, this one ignores the top-level code: any body with a non-empty
	 * data.result yields a list. Any exception is dropped silently, and the list built up to that
	 * point is returned.
	 */
	private static List<PageDataInfo.ReplayPageInfo> docodeReplayMsgData(String result) {
		List<PageDataInfo.ReplayPageInfo> mDatas = null;
		if(result != null && !TextUtils.isEmpty(result)){
			try {
				JSONObject json = new JSONObject(result);
				if(json.has("data") && !TextUtils.isEmpty(json.getString("data"))){
					JSONObject data = new JSONObject(json.getString("data"));
					if(data.has("result") && !TextUtils.isEmpty(data.getString("result"))){
						mDatas = new ArrayList<PageDataInfo.ReplayPageInfo>();
						// The emptiness check uses the string form, but getJSONArray needs a real
						// array. For example, a result of [] passes the check as the non-empty
						// text "[]" and yields an empty list rather than null.
						JSONArray array = data.getJSONArray("result");
						int len = array.length();
						for(int i=0;i<len;i++){
							// Each entry is added before its fields are filled, so an error
							// partway through leaves that half-filled entry at the end of the
							// returned list.
							PageDataInfo.ReplayPageInfo info = new PageDataInfo.ReplayPageInfo();
							mDatas.add(info);
							// An entry that is not an object gives null here, and the has call
							// that follows then throws, which ends the loop through the catch
							// below.
							JSONObject notice = array.optJSONObject(i);
							if(notice.has("notice_id")){
								info.notice_id = notice.getString("notice_id");
							}
							if(notice.has("uid")){
								info.uid = notice.getString("uid");
							}
							if(notice.has("to_user_id")){
								info.to_user_id = notice.getString("to_user_id");
							}
							if(notice.has("send_user_id")){
								info.send_user_id = notice.getString("send_user_id");
							}
							if(notice.has("type")){
								info.type = notice.getString("type");
							}
							if(notice.has("title")){
								info.title = notice.getString("title");
							}
							if(notice.has("is_read")){
								info.is_read = notice.getString("is_read");
							}
							if(notice.has("source_exist")){
								info.source_exist = notice.getInt("source_exist");
							}
							
							if(notice.has("extra_data")){
								// extra_data and its main object are parsed again from their
								// string form, in the same way as data, and a missing key leaves
								// the matching field unset.
								JSONObject extra_data = new JSONObject(notice.getString("extra_data"));
								if(extra_data.has("comment")){
									info.re_content_str = extra_data.getString("comment");
								}
								
								if(extra_data.has("comment_type")){
									info.comment_type = extra_data.getString("comment_type");
								}
								
								if(extra_data.has("main")){
									
									JSONObject main = new JSONObject(extra_data.getString("main"));
									if(main.has("id")){
										info.content_id = main.getString("id");
									}
									
									if(main.has("content")){
										info.content_str = main.getString("content");
									}
									if(main.has("img")){
										info.content_url = main.getString("img");
									}
									if(main.has("assist_id")){
										info.assist_id = main.getString("assist_id");
									}
									
								}
								
							}
							
							if(notice.has("add_time")){
								info.add_time = notice.getString("add_time");
							}
							
							if(notice.has("userinfo")){
								JSONObject userinfo = new JSONObject(notice.getString("userinfo"));
								if(userinfo.has("nickname")){
									info.user_name = userinfo.getString("nickname");
								}
								
								if(userinfo.has("avatar")){
									info.user_img_url = userinfo.getString("avatar");
								}
							}
							
						}
					}
				}
			} catch (Exception e) {
			}
		}
		return mDatas;
	}

	/**
	 * Uses the same per-entry layout as docodeReplayMsgData, but the list is created before
	 * parsing. Any non-null body therefore yields a list: empty when the code is not 200 or the
	 * body fails to parse, and possibly partial after an error mid-array.
	 */
	private static List<PageDataInfo.ZanPageInfo> docodeZanMsgData(String result) {
		
		List<PageDataInfo.ZanPageInfo> mList = null;
		if(result != null){
			try {
				mList = new ArrayList<PageDataInfo.ZanPageInfo>();
				JSONObject json =  new JSONObject(result);
				if(json.has("code")  
						&& json.getInt("code") == 200
						&& json.has("data") ){
					JSONObject data =  new JSONObject(json.getString("data"));
					if(data.has("result") && !TextUtils.isEmpty(data.getString("result"))){
						// result is read as text and parsed again, so it may be an array or a
						// string holding one.
						JSONArray array = new JSONArray(data.getString("result"));
						for(int i=0;i<array.length();i++){
							// The cast throws for an entry that is not an object, and the catch
							// prints the error and keeps the entries gathered so far.
							JSONObject allnotice = (JSONObject) array.get(i);
							PageDataInfo.ZanPageInfo info = new PageDataInfo.ZanPageInfo();
							mList.add(info);
							if(allnotice.has("notice_id")){
								info.notice_id = allnotice.getString("notice_id");
							}else{
								// continue only skips field copying, so an entry with no notice_id
								// stays in the list with every field unset.
								continue;
							}
							if(allnotice.has("to_user_id")){
								info.to_user_id = allnotice.getString("to_user_id");
							}
							if(allnotice.has("send_user_id")){
								info.send_user_id = allnotice.getString("send_user_id");
							}
							if(allnotice.has("type")){
								info.type = allnotice.getString("type");
							}
							if(allnotice.has("title")){
								info.title = allnotice.getString("title");
							}
							if(allnotice.has("is_read")){
								info.is_read = allnotice.getString("is_read");
							}
							if(allnotice.has("source_exist")){
								info.source_exist = allnotice.getInt("source_exist");
							}
							
							if(allnotice.has("extra_data")){
								JSONObject extra_data = new JSONObject(allnotice.getString("extra_data"));
								if(extra_data.has("comment")){
									info.re_content_str = extra_data.getString("comment");
								}
								
								if(extra_data.has("comment_type")){
									info.comment_type = extra_data.getString("comment_type");
								}
								
								if(extra_data.has("main")){
									
									JSONObject main = new JSONObject(extra_data.getString("main"));
									if(main.has("id")){
										info.content_id = main.getString("id");
									}
									
									if(main.has("content")){
										info.content_str = main.getString("content");
									}
									if(main.has("img")){
										info.content_url = main.getString("img");
									}
									if(main.has("assist_id")){
										info.assist_id = main.getString("assist_id");
									}
									
								}
								
							}
							
							if(allnotice.has("add_time")){
								info.add_time = allnotice.getString("add_time");
							}
							
							if(allnotice.has("userinfo")){
								JSONObject userinfo = new JSONObject(allnotice.getString("userinfo"));
								if(userinfo.has("nickname")){
									info.user_name = userinfo.getString("nickname");
								}
								
								if(userinfo.has("avatar")){
									info.user_img_url = userinfo.getString("avatar");
								}
							}
							
						}
						
					}
				}
												
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mList;
	}
	private static final String[] URL_GET_NOTIC_COUNT_WIFI = {"https://api.sample-host.example/prod/public/index.php?r=notice/unreadCount", "GET"};
	public static PageDataInfo.NoticCountData getNoticCountService(JSONObject json) {
		String url =  URL_GET_NOTIC_COUNT_WIFI[0];
		String result = getServiceJSON(url,json,URL_GET_NOTIC_COUNT_WIFI[1]);
		return decodeNoticCount(result);
	}
	
	/**
	 * Reads values by dotted path through JSONQuery rather than walking nested objects, and
	 * catches nothing here. An object is built only when the code is 200 and data.result is
	 * non-empty.
	 */
	private static PageDataInfo.NoticCountData decodeNoticCount(String result) {
		PageDataInfo.NoticCountData list =  null;
		if(!TextUtils.isEmpty(result)){
			JSONQuery jq = new JSONQuery(result);
			if(jq.getInt("code") == 200	
					&& !TextUtils.isEmpty(jq.getString("data.result"))){
				list = new PageDataInfo.NoticCountData();
				list.uid = jq.getString("data.result.uid");
				list.like_unread = jq.getInt("data.result.like_unread");
				// Each new-flag is derived from its count; for example, like_unread 3 gives
				// like_new true, and 0 gives false. unread is copied without a flag.
				list.like_new = list.like_unread > 0;
				list.reply_unread = jq.getInt("data.result.reply_unread");
				list.reply_new = list.reply_unread > 0;
				list.system_unread = jq.getInt("data.result.system_unread");
				list.system_new = list.system_unread > 0;
				list.cupid = jq.getInt("data.result.cupid");
				list.cupid_new = list.cupid > 0;
				list.unread = jq.getInt("data.result.unread");
				
			}
		}
		
		return list;
	}
	private static final String[] URL_GET_CUPID_COUNT_WIFI = {"https://api.sample-host.example/prod/public/index.php?r=cupid/getUser", "GET"};
	
	public static ArrayList<CupidData> getcupiddata(JSONObject json) {
		String url = URL_GET_CUPID_COUNT_WIFI[0];
		String result = getServiceJSON(url,json,URL_GET_CUPID_COUNT_WIFI[1]);
		return decodecupiddata(result);
	}
	/**
	 * Besides null, there are two outcomes. A non-zero status code yields a one-item list whose
	 * entry has isgetinfo false and the server's msg. Otherwise a non-empty result yields one
	 * entry per user with isgetinfo true. With code 200 but neither branch taken, the list is
	 * never created and null is returned.
	 */
	private static ArrayList<CupidData> decodecupiddata(String result) {
		ArrayList<CupidData> cupidDatalist = null;
		// Prints the raw response before any check, including when it is null.
		System.out.println("v->"+result);
		if(!TextUtils.isEmpty(result)){
			try {
				JSONObject jsonObject = new JSONObject(result);
				if(jsonObject.has("code") && jsonObject.getInt("code") == 200 && jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))){
					JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
					if(jsonObject1.has("status")&& !TextUtils.isEmpty(jsonObject1.getString("status"))){
						// getJSONObject needs status to be a real object; a status sent as text
						// throws here, and the catch turns that into null.
						JSONObject sobject = jsonObject1.getJSONObject("status");
						if(sobject.has("code")){
							CupidData cupidData = new CupidData();
							// A status code of 0 falls through to result parsing, so only a
							// non-zero code short-circuits with the error entry.
							if(sobject.getInt("code") != 0){
								System.out.println("sobject.getInt(code)->"+sobject.getInt("code"));
								cupidDatalist = new ArrayList<CupidData>();
								cupidData.isgetinfo = false;
								cupidData.result_message = sobject.getString("msg");
								cupidDatalist.add(cupidData);
								return cupidDatalist;
							}
						}
					}
					
					if(jsonObject1.has("result") && !TextUtils.isEmpty(jsonObject1.getString("result"))){
						JSONArray jobjectarr = jsonObject1.getJSONArray("result");
						cupidDatalist = new ArrayList<CupidData>();

						int datalen = jobjectarr.length();
						for(int io=0;io<datalen;io++){
							CupidData cupidData = new CupidData();
							cupidData.isgetinfo = true;
							JSONObject job = jobjectarr.optJSONObject(io);
							if(job.has("uid")){
								cupidData.uid = job.getString("uid");
							}
							
							if(job.has("nickname")){
								cupidData.nickname = job.getString("nickname");
							}
							
							if(job.has("sex")){
								cupidData.sex = job.getString("sex");
							}
							
							if(job.has("location_id")){
								cupidData.location_id = job.getString("location_id");
							}
							
							if(job.has("location_name")){
								cupidData.location_name = job.getString("location_name");
							}
							
							if(job.has("signature")){
								cupidData.signature = job.getString("signature");
							}
							
							if(job.has("level")){
								cupidData.level = job.getString("level");
							}
							
							if(job.has("follow_state")){
								cupidData.follow_state = job.getString("follow_state");
							}
							
							if(job.has("state")){
								cupidData.state = job.getString("state");
							}
							
							if(job.has("operate")){
								cupidData.operate = job.getString("operate");
							}
							
							if(job.has("operate_text")){
								cupidData.operate_text = job.getString("operate_text");
							}
							
							if(job.has("img_show")){
								JSONArray mImgArray = job.getJSONArray("img_show");
								int imgLen = mImgArray.length();
								// The array is sized exactly to the JSON array, with one string
								// per position.
								cupidData.img_show = new String[imgLen];
								for(int i=0;i<imgLen;i++){
									cupidData.img_show[i] = mImgArray.optString(i);
								}
							}
							
							if(job.has("sametags")){
								JSONArray mTagsArray = job.getJSONArray("sametags");
								cupidData.sametags = new ArrayList<PageDataInfo.UserTag>();
								int tagsLen = mTagsArray.length();
								for(int i=0;i<tagsLen;i++){
									JSONObject tagJSONObject =mTagsArray.optJSONObject(i);
									PageDataInfo.UserTag userTag = new PageDataInfo.UserTag();
								
									// The three tag keys are read with getString, so a tag missing
									// any of them throws. The whole call then returns null, and
									// all users parsed so far are discarded.
									userTag.tagId = tagJSONObject.getString("id");
									userTag.tagName = tagJSONObject.getString("tag_name");
									userTag.tagimg = tagJSONObject.getString("tag_img");
									cupidData.sametags.add(userTag);
								}
							}

							cupidDatalist.add(cupidData);
						}
					}
					return cupidDatalist;
				}
			} catch (Exception e) {
				// Any parse error, including in a single entry, turns the whole result into null.
				return null;
			}
		}	
		return null;
		
	}
	private static final String[] URL_GET_DISLIKE_COUNT_WIFI = {"https://api.sample-host.example/prod/public/index.php?r=cupid/dislike", "POST"};
	public static String withoutinterest(JSONObject json) {
		String url =  URL_GET_DISLIKE_COUNT_WIFI[0];
		String result = getServiceJSON(url,json,URL_GET_DISLIKE_COUNT_WIFI[1]);
		return decodewithoutinterest(result);
	}
	
	/**
	 * Collapses the answer to a string. An is_hit of 1 returns the server's message, and 0 returns
	 * the literal "success". Any other is_hit value, a missing result, a non-200 code, an empty
	 * body or a parse error returns null.
	 */
	private static String decodewithoutinterest(String result) {
		try{
			if(!TextUtils.isEmpty(result)){
				JSONObject jsonObject = new JSONObject(result);
				if(jsonObject.has("code") && jsonObject.getInt("code") == 200 && jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))){
					JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
					if(jsonObject1.has("result")){
						// result is parsed again from text, and is_hit is read with getInt, so a
						// missing is_hit throws and ends in null.
						JSONObject jsonObject2 = new JSONObject(jsonObject1.getString("result"));
						int ishit = jsonObject2.getInt("is_hit");
						if(ishit == 1){
							return jsonObject2.getString("message");
						}else if(ishit == 0){
							return "success";
						}
						
					}
					
				}
			}
		}catch(Exception e){
			return null;
		}
		return null;
	}
	private static final String[] URL_DELETTE_CIRCLE_MEMBER_WIFI = {"https://api.sample-host.example/prod/public/index.php?r=quan/getOut", "POST"};

	public static CircleInfo.YONSuccessInfo toDeleteCircleMember(JSONObject json) {
		String url =  URL_DELETTE_CIRCLE_MEMBER_WIFI[0];
		String result = getServiceJSON(url,json,URL_DELETTE_CIRCLE_MEMBER_WIFI[1]);
		return decodeDeleteCircleMemberRes(result);
	}
	
	/**
	 * Any non-empty body gets an info object, even when the code is not 200 or parsing fails. A
	 * null return therefore means only a null or empty response, and other failures show up as
	 * fields left at their defaults.
	 */
	private static CircleInfo.YONSuccessInfo decodeDeleteCircleMemberRes(String result) {
		CircleInfo.YONSuccessInfo info = null;
		if(!TextUtils.isEmpty(result)){
			try{
				info = new CircleInfo.YONSuccessInfo();
				JSONObject json = new JSONObject(result);
				if(json.has("code") 
						&& json.getInt("code")==200
						&& json.has("data")
						&& !TextUtils.isEmpty(json.getString("data"))){
					JSONObject data = new JSONObject(json.getString("data"));
					if(data.has("result")){
						// result and status are filled independently, so a response may carry
						// either one, both or neither.
						info.result = data.getString("result");
					}
					
					if(data.has("status")){
						JSONObject status = new JSONObject(data.getString("status"));
						if(status.has("code")){
							info.code = status.getInt("code");
						}
						if(status.has("msg")){
							info.message = status.getString("msg");
						}
					}
					
				}
			}catch(Exception e){
				// An error is printed, and the object is returned with whatever fields were set
				// before the failure.
				e.printStackTrace();
			}
		}
		return info;
	}
	/**
	 * This lookup is declared GET, while the search constant below is declared POST in its second
	 * element.
	 */
	private static final String[] URL_GET_FOLLOW_COUNT_WIFI = {"https://api.sample-host.example/prod/public/index.php?r=Friend/GetFriendsNum", "GET"};
	public static String getFollowCount(JSONObject json) {
		String url =  URL_GET_FOLLOW_COUNT_WIFI[0];
		String result = getServiceJSON(url,json,URL_GET_FOLLOW_COUNT_WIFI[1]);
		return decodeGetFansCountRes(result);
	}
	private static final String[] URL_GET_SEARCH_DATA_COUNT_WIFI = {"https://api.sample-host.example/prod/public/index.php?r=search/all", "POST"};

	/**
	 * Sends the search parameters as POST and returns whatever decodeGetsearchdata builds from the
	 * response text.
	 */
	public static SearchData getsearchdata(JSONObject json) {
		String url =  URL_GET_SEARCH_DATA_COUNT_WIFI[0];
		String result = getServiceJSON(url,json,URL_GET_SEARCH_DATA_COUNT_WIFI[1]);
		return decodeGetsearchdata(result);
	}
}
