package com.velrivex.common.serverapi;

import android.text.TextUtils;
import android.util.Log;
import com.velrivex.common.circle.CircleInfo;
import com.velrivex.common.friendbytag.CupidMatchListData;
import com.velrivex.utils.JSONQuery;
import com.garnefen.circle.IsShowData;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceUtils {

    /**
     * Each endpoint is a pair: index 0 is the path and query, index 1 is the HTTP method. Callers
     * pass both to the request helper, so the order of the two entries must not change.
     */
    private static final String[] URL_GET_SEARCH_THREAD_COUNT_WIFI = {"/public/index.php?r=search/thread", "POST"};//查看帖子Search
	private static final String[] URL_GET_HOT_OPUS_TOPIC_WIFI = {"/public/index.php?r=article/HotTags", "POST"};//热门话题
	private static final String[] URL_GET_OPUS_BY_TOPIC_WIFI = {"/public/index.php?r=article/getListByTopic", "POST"};//话题下的帖子
	
	private static final String[] URL_DELETE_FANS_WIFI = {"/public/index.php?r=Friend/RmFan", "POST"}; //删除已关注的粉丝
	private static final String[] URL_GET_BLACKLIST_WIFI = {"/public/index.php?r=User/BlockList", "POST"}; //获取黑名单列表
    private static final String[] URL_PULL_TO_BLACK_WIFI = {"/public/index.php?r=User/AtBlock", "POST"}; //拉某人至黑名单
    private static final String[] URL_REMOVE_BLACKLIST_WIFI = {"/public/index.php?r=User/UnBlock", "POST"}; //移除黑名单
    private static final String[] URL_MATCH_LIST_DATA_WIFI = {"/public/index.php?r=cupid/getEachLiker", "GET"}; //双方匹配
    private static final String[] URL_LIKE_LIST_DATA_WIFI = {"/public/index.php?r=cupid/getMyLiker", "GET"}; //我喜欢的
    
    
    private static final String[] URL_IS_SHOW_DATA_WIFI = {"/public/index.php?r=TPOAuth/IsShow", "GET"}; //获取能兼容第三方登录的开关
    
    private static final String[] URL_IS_SHOW_SOME_DATA_WIFI = {"/public/index.php?r=AppUiConfig/Params", "GET"}; //获取app界面配置参数

    private static final String[] URL_GET_SETTING_PAGE_WIFI = {"/public/index.php?r=WebView/UserSettingPage", "GET"}; //获取app设置页
    
    private static final String[] URL_GET_AUDIO_CHAT_WEB_PAGE_WIFI = {"/public/index.php?r=WebView/GroupChat", "GET"}; //获取app 语音群聊
    
    /**
     * 新浪微博登陆
     *
     * @param jsonString 服务端返回的结果
     */
    public static PageDataInfo.WXLoginInfo decodeSinaLoginResult(String jsonString) {
        // Returns null for an empty response or for a code-200 response without "data". For any
        // other top-level code, the object from line 47 comes back with default fields, so callers
        // must check more than non-null.
        PageDataInfo.WXLoginInfo mLoginInfo = null;

        if (!TextUtils.isEmpty(jsonString)) {
            // Created before parsing. If an exception is thrown part way through, the catch keeps
            // this object, and whatever fields were already filled are returned.
            mLoginInfo = new PageDataInfo.WXLoginInfo();
            try {
                JSONObject mJsonObject = new JSONObject(jsonString);
                if (mJsonObject.has("code")) {
                    int resultCode = mJsonObject.getInt("code");

                    if (resultCode == 200) {
                        if (mJsonObject.has("data")) {
                            // Built over the outer object, so paths given to it start with
                            // "data.", unlike the lookups on mJson below.
                            JSONQuery jsonQuery = new JSONQuery(mJsonObject);
                            String mDataJsonStr = mJsonObject.getString("data");

                            if (!TextUtils.isEmpty(mDataJsonStr)) {
                                JSONObject mJson = new JSONObject(mDataJsonStr);
                                if (mJson.has("status")) {
                                    JSONObject mStatusJson = mJson.getJSONObject("status");
                                    if (mStatusJson.has("msg"))
                                        mLoginInfo.msg = (mStatusJson.getString("msg"));
                                    if (mStatusJson.has("code")) {
                                        mLoginInfo.code = (mStatusJson.getInt("code"));
                                        // A non-zero status code returns early with only msg and
                                        // code set. The token and user fields stay unfilled.
                                        if (mLoginInfo.code != 0) {
                                            return mLoginInfo;
                                        }
                                    }
                                    mLoginInfo.attach = (jsonQuery.getString("data.status.dynamic.attach.uri_of_auth_deny"));
                                }
                                // The result block is read only while code is still 0. If "status"
                                // is absent, code keeps its initial value.
                                if (mLoginInfo.code == 0 && mJson.has("result")) {
                                    JSONObject mResultJson = mJson.getJSONObject("result");
                                    if (mResultJson.has("user_id"))
                                        mLoginInfo.user_id = (mResultJson.getInt("user_id"));
                                    if (mResultJson.has("access_token"))
                                        mLoginInfo.access_token = (mResultJson.getString("access_token"));
                                    if (mResultJson.has("expire_time"))
                                        mLoginInfo.expire_time = (mResultJson.getInt("expire_time"));
                                    if (mResultJson.has("refresh_token"))
                                        mLoginInfo.refresh_token = (mResultJson.getString("refresh_token"));
                                    if (mResultJson.has("sub")) {
                                        JSONQuery jq = new JSONQuery(mResultJson.getJSONObject("sub"));
                                        mLoginInfo.tencent = (jq.getString("tencent"));
                                        mLoginInfo.sig = (jq.getString("sig"));
                                        mLoginInfo.appid = (jq.getString("appid"));
                                        mLoginInfo.acctype = (jq.getString("acctype"));
                                        mLoginInfo.appid3rd = (jq.getString("appid3rd"));
                                        // user_info is kept both as raw text here and as an object
                                        // read field by field below.
                                        mLoginInfo.user_info = (jq.getString("user_info"));
                                        mLoginInfo.defhome = (jq.getString("options.defhome"));
                                        // The cast throws if user_info is not a JSON object. The
                                        // outer catch then stops all parsing, so user_flags,
                                        // bind_state and the permission list are left unset.
                                        JSONObject jsonObject = (JSONObject) jq.get("user_info");
                                        if (jsonObject.has("avatar"))
                                            mLoginInfo.avatar = jsonObject.getString("avatar");
                                        if (jsonObject.has("user_idents")) {
                                            JSONObject user_idents = jsonObject.getJSONObject("user_idents");
                                            if (user_idents.has("kol"))
                                                mLoginInfo.kol = String.valueOf(user_idents.getInt("kol"));
                                        }
                                        if (jsonObject.has("nickname"))
                                            mLoginInfo.nickname = jsonObject.getString("nickname");
                                        if (jsonObject.has("is_first_login"))
                                            mLoginInfo.is_first_login = jsonObject.getInt("is_first_login");
                                        if (jsonObject.has("birthday_year"))
                                            mLoginInfo.birthday_year = jsonObject.getString("birthday_year");
                                        if (jsonObject.has("birthday_month"))
                                            mLoginInfo.birthday_month = jsonObject.getString("birthday_month");
                                        if (jsonObject.has("birthday_day"))
                                            mLoginInfo.birthday_day = jsonObject.getString("birthday_day");
                                        if (jsonObject.has("sex"))
                                            mLoginInfo.sex = jsonObject.getString("sex");

                                        // Same rule as user_info: a missing or non-object
                                        // user_flags ends parsing through the outer catch.
                                        JSONObject jsonObject1 = (JSONObject) jq.get("user_flags");
                                        if (jsonObject1.has("p_flag"))
                                            mLoginInfo.p_flag = jsonObject1.getString("p_flag");
                                        if (jsonObject1.has("t_flag"))
                                            mLoginInfo.t_flag = jsonObject1.getString("t_flag");
                                        if (jsonObject1.has("add_tag_popup_flag"))
                                            mLoginInfo.add_tag_popup_flag = jsonObject1.getString("add_tag_popup_flag");

                                        JSONObject jObject = (JSONObject) jq.get("bind_state");
                                        if (jObject.has("mobile")) {
                                            // jObject is reassigned to the nested mobile object.
                                            // Both keys below must exist, or getString throws and
                                            // parsing stops.
                                            jObject = jObject.getJSONObject("mobile");
                                            mLoginInfo.login_mobile = jObject.getString("login_mobile");
                                            mLoginInfo.zone_num = (jObject.getString("zone_num"));
                                        }
                                        //授权列表解析
                                        mLoginInfo.rule = jq.getString("resource_auth.rule");

                                        final JSONQuery[] list = jq.getJSONQueryArray("resource_auth.resource_auth_list");

                                        if (list != null) {
                                            int length = list.length;
                                            for (int i = 0; i < length; i++) {
                                                // Permissions are appended in server order. The list
                                                // is not cleared first, so entries add to whatever
                                                // mPermissionList already holds.
                                                PageDataInfo.UserPermissionInfo info = new PageDataInfo.UserPermissionInfo(list[i].getString("resource_id"), list[i].getInt("allow"), list[i].getString("deauth_text"));
                                                mLoginInfo.mPermissionList.add(info);
                                            }
                                        }

                                    }
                                }
                            }
                        } else {
                            mLoginInfo = null;
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mLoginInfo;
    }


    /**
     * 查找帖子数据
     *
     * @Title: getthreadsdata
     */
    public static ArrayList<CircleInfo.MyThreadInfomation> getthreadsdata(JSONObject paramsJson) {
        String url = URL_GET_SEARCH_THREAD_COUNT_WIFI[0];
        String resT = getServiceJSON(url, paramsJson, URL_GET_SEARCH_THREAD_COUNT_WIFI[1]);
        return decodeGetthreadsdata(resT);

    }

    /**
     * 得到查找帖子数据
     *
     * @Title: decodeGetthreadsdata
     */
    private static ArrayList<CircleInfo.MyThreadInfomation> decodeGetthreadsdata(String result) {
        // Returns null for an empty response, a non-200 code, missing or empty "data", or any
        // parse error.
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("code")) {
                    int resultCode = jsonObject.getInt("code");

                    // Past this check the result can still be null, since threads is only created
                    // when result.thread.data is present and non-empty.
                    if (resultCode == 200 && jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))) {
                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
                        ArrayList<CircleInfo.MyThreadInfomation> threads = null;
                        if (jsonObject1.has("result")) {
                            // Each level is fetched as a string and parsed again, so it is
                            // accepted whether the server nests it as an object or as JSON text.
                            JSONObject jsonObject2 = new JSONObject(jsonObject1.getString("result"));
                            if (jsonObject2.has("thread")) {
                                JSONObject tagobj = new JSONObject(jsonObject2.getString("thread"));
                                if (tagobj.has("data")) {
                                    String mDataJsonStr = tagobj.getString("data");
                                    if (!TextUtils.isEmpty(mDataJsonStr)) {
                                        JSONArray jsonLocationArray = new JSONArray(mDataJsonStr);
                                        threads = new ArrayList<CircleInfo.MyThreadInfomation>();
                                        for (int j = 0; j < jsonLocationArray.length(); j++) {
                                            // A non-object element makes the cast throw. The catch
                                            // then returns null, dropping the threads already
                                            // parsed.
                                            JSONObject thread = (JSONObject) jsonLocationArray.opt(j);
                                            CircleInfo.MyThreadInfomation mthread = new CircleInfo.MyThreadInfomation();
                                            // Every field is kept as a string, even counts and
                                            // ids. Absent keys leave the field at its default.
                                            if (thread.has("thread_id"))
                                                mthread.thread_id = thread.getString("thread_id");
                                            if (thread.has("quan_id"))
                                                mthread.quan_id = thread.getString("quan_id");
                                            if (thread.has("user_id"))
                                                mthread.user_id = thread.getString("user_id");
                                            if (thread.has("post_count"))
                                                mthread.post_count = thread.getString("post_count");
                                            if (thread.has("like_count"))
                                                mthread.like_count = thread.getString("like_count");
                                            if (thread.has("view_count"))
                                                mthread.view_count = thread.getString("view_count");
                                            if (thread.has("title"))
                                                mthread.title = thread.getString("title");
                                            if (thread.has("summary"))
                                                mthread.summary = thread.getString("summary");
                                            if (thread.has("content"))
                                                mthread.content = thread.getString("content");
                                            threads.add(mthread);

                                        }
                                    }
                                }
                            }
                        }
                        return threads;
                    }
                }
            } catch (Exception e) {
                // Any parse failure gives null, the same as a missing result.
                return null;
            }
        }
        return null;
    }

    
	/**
	 * 获取热门话题
	 * */
	public static CircleInfo.OpusTopic getHotOpusTopic(JSONObject params) {
		String url = URL_GET_HOT_OPUS_TOPIC_WIFI[0];
		String result = getServiceJSON(url, params, URL_GET_HOT_OPUS_TOPIC_WIFI[1]);
		return decodeHotOpusTopicRes(result);
	}

	/**
	 * 解析热门话题
	 * */
	private static CircleInfo.OpusTopic decodeHotOpusTopicRes(String res) {
		try {
	        JSONQuery query = new JSONQuery(res);
	        // Any code other than 200 yields null before "data" is looked at.
	        if (query.getInt("code")!=200)
	        	return null;
	        if(!TextUtils.isEmpty(query.getString("data"))) {
	        	CircleInfo.OpusTopic topic = new CircleInfo.OpusTopic();
	        	// The inner status code and message are copied without being checked. The caller
	        	// decides what a non-zero code means.
	        	topic.code = query.getInt("data.status.code");
	        	topic.msg = query.getString("data.status.msg");
	        	// When data.result is empty, topics stays unset rather than becoming an empty
	        	// list.
	        	if (!TextUtils.isEmpty(query.getString("data.result"))) {
	        		JSONArray arr = new JSONArray(query.getString("data.result"));	        		
	        		topic.topics = new ArrayList<String>();
	        		for (int i = 0; i < arr.length(); i++) {
	        			topic.topics.add(arr.getString(i));
	        		}
	        	}
	        	return topic;
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached on an exception or on empty "data".
		return null;
	}
	
	/**
	 * 话题下的帖子
	 * */
	public static PageDataInfo.FriendsOpusListInfo getOpusListByTopic(JSONObject params) {
		String url = URL_GET_OPUS_BY_TOPIC_WIFI[0];
		String result = getServiceJSON(url, params, URL_GET_OPUS_BY_TOPIC_WIFI[1]);
		// Logs the full raw response at info level under the "lgh" tag. The other "lgh" log calls
		// below do the same.
		Log.i("lgh", "getOpusListByTopic-->"+result);
		return decodeOpusListData(result);
	}
	
	/**
     * 解析匹配数据
     */
    private static ArrayList<CupidMatchListData> docodeMatchlistdata(String paramsJson) {
        // Prints the raw server response to standard output.
        System.out.println("match-result-" + paramsJson);
        ArrayList<CupidMatchListData> datas = null;
        if (!TextUtils.isEmpty(paramsJson)) {
            try {
                JSONObject mJsonObject = new JSONObject(paramsJson);
                if (mJsonObject.has("code")) {
                    int resulCode = mJsonObject.getInt("code");
                    if (resulCode == 200 && mJsonObject.has("data")) {
                        String mDataJsonStr = mJsonObject.getString("data");
                        if (!TextUtils.isEmpty(mDataJsonStr)) {
                            JSONObject mDataJson = new JSONObject(mDataJsonStr);
                            if (mDataJson.has("result")) {
                                // The list exists before the loop. If an entry throws, the empty
                                // catch falls through to line 329, which returns the entries
                                // parsed so far instead of null.
                                datas = new ArrayList<>();
                                JSONArray mResultArray = mDataJson.getJSONArray("result");
                                int len = mResultArray.length();

                                //解析各项数据
                                for (int i = 0; i < len; i++) {
                                    CupidMatchListData data = new CupidMatchListData();
                                    // optJSONObject gives null for a non-object entry. The has()
                                    // call on it then throws, which cuts the list short as
                                    // described above.
                                    JSONObject jsonObject = mResultArray.optJSONObject(i);
                                    if (jsonObject.has("user_id"))
                                        data.user_id = jsonObject.getString("user_id");
                                    if (jsonObject.has("user_idents")) {
                                        JSONObject user_idents = jsonObject.getJSONObject("user_idents");
                                        if (user_idents.has("kol"))
                                            data.kol = String.valueOf(user_idents.getInt("kol"));
                                    }
                                    if (jsonObject.has("nickname"))
                                        data.nickname = jsonObject.getString("nickname");
                                    if (jsonObject.has("sex"))
                                        data.sex = jsonObject.getString("sex");
                                    if (jsonObject.has("avatar"))
                                        data.avatar = jsonObject.getString("avatar");
                                    if (jsonObject.has("time"))
                                        data.time = jsonObject.getString("time");
                                    if (jsonObject.has("is_unread"))
                                        data.is_unread = jsonObject.getString("is_unread");
                                    datas.add(data);
                                }
                                return datas;
                            }
                        }
                    }

                }
            } catch (Exception e) {
            }
        }
        // Null unless "result" was reached. Otherwise a possibly partial list.
        return datas;
    }
    
    /**
     * 双向喜欢获取
     */
    public static ArrayList<CupidMatchListData> getMatchlistdata(JSONObject paramsJson) {
        String url = URL_MATCH_LIST_DATA_WIFI[0];
        String resT = getServiceJSON(url, paramsJson, URL_MATCH_LIST_DATA_WIFI[1]);
        return docodeMatchlistdata(resT);
    }
    
    /**
     * 拉某人至黑名单
     */
    public static PageDataInfo.ResultMessage pullToBlack(JSONObject paramsJson) {
        String url = URL_PULL_TO_BLACK_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_PULL_TO_BLACK_WIFI[1]);
        Log.i("lgh", "pullToBlack-->"+result);
        return decodeMessageResult(result);
    }

    /**
     * Does not check the top-level code. Any response that parses gives a message, and code falls
     * back to -1 when data.status.code is absent.
     */
    public static PageDataInfo.ResultMessage decodeMessageResult(String res) {
    	PageDataInfo.ResultMessage message = null;
        try {
            JSONQuery query = new JSONQuery(res);
            message = new PageDataInfo.ResultMessage();
            message.code = query.getInt("data.status.code", -1);
            message.msg = query.getString("data.status.msg");
            message.text1 = query.getString("data.result");
        } catch (Exception e) {
            // Only an exception from the query makes the result null.
            message = null;
        }
        return message;
    }
    
    /**
     * 移除黑名单
     */
    public static PageDataInfo.ResultMessage removeBlack(JSONObject paramsJson) {
        String url = URL_REMOVE_BLACKLIST_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_REMOVE_BLACKLIST_WIFI[1]);
        Log.i("lgh", "removeBlack-->"+result);
        return decodeMessageResult(result);
    }
    
    /**
     * 我喜欢的获取
     */
    public static ArrayList<CupidMatchListData> getLikelistdata(JSONObject paramsJson) {
        String url = URL_LIKE_LIST_DATA_WIFI[0];
        String resT = getServiceJSON(url, paramsJson, URL_LIKE_LIST_DATA_WIFI[1]);
        return docodeMatchlistdata(resT);
    }

    /**
     * 获取黑名单列表
     */
    public static List<PageDataInfo.BlackListInfo> getBlackList(JSONObject paramsJson) {
        String url = URL_GET_BLACKLIST_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_BLACKLIST_WIFI[1]);
        Log.i("lgh", "getBlackList-->"+result);
        return decodeBlickListRes(result);
    }
    
    /**
     * Returns null for an empty response, a non-200 code, a non-zero data.status.code, or a JSON
     * error while reading the array. An empty imshield array gives an empty list.
     */
    public static List<PageDataInfo.BlackListInfo> decodeBlickListRes(String res) {
		if (!TextUtils.isEmpty(res)) {
			JSONQuery query = new JSONQuery(res);
			if (query.getInt("code") == 200) {
				int code = query.getInt("data.status.code");
				// A non-zero inner status code means failure here, so no partial list is returned.
				if(code != 0) return null;
				List<PageDataInfo.BlackListInfo> list = new ArrayList<PageDataInfo.BlackListInfo>();
				String liststr = query.getString("data.result.imshield");
				try {
			        JSONArray jsonArr = new JSONArray(liststr);
			        for(int i = 0; i < jsonArr.length(); i++) {
			        	// Each element is turned back into text so it can be wrapped in its own
			        	// query object.
			        	JSONQuery q = new JSONQuery(jsonArr.opt(i).toString());
			        	PageDataInfo.BlackListInfo info = new PageDataInfo.BlackListInfo();
			        	info.user_id = q.getString("user_id");
			        	info.nickname = q.getString("nickname");
			        	info.sex = q.getString("sex");
			        	info.user_icon = q.getString("user_icon");
			        	info.location_name = q.getString("location_name");
		        		info.signature = q.getString("signature");
		        		list.add(info);
			        }
			        return list;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}		
		return null;
    }
    
    
    /**
     * 删除已关注的粉丝
     */
    public static PageDataInfo.ResultMessage deleteFans(JSONObject paramsJson) {
        String url = URL_DELETE_FANS_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_DELETE_FANS_WIFI[1]);
        Log.i("lgh", "deleteFans-->"+result);
        return decodeDeleteFansRes(result);
    }

    /**
     * 解析删除粉丝的结果
     */
	public static PageDataInfo.ResultMessage decodeDeleteFansRes(String res) {
		// Returns null only for an empty response or a non-200 code. A failed delete still returns
		// a message, so callers must check its code.
		if (!TextUtils.isEmpty(res)) {
			JSONQuery query = new JSONQuery(res);
			if (query.getInt("code") == 200) {
				PageDataInfo.ResultMessage message = new PageDataInfo.ResultMessage();
				message.code = query.getInt("data.status.code");
				message.msg = query.getString("data.status.msg");
				return message;
			}
		}		
		return null;
	}
	
	/** 
     * getisshowstring(获取第三方登录的开关数据) 
     * @param paramsJson 请求参数
     * @return 开关值
     */  
    public static String getisshowstring(JSONObject paramsJson){
        String url = URL_IS_SHOW_DATA_WIFI[0];
        String resT = getServiceJSON(url, paramsJson, URL_IS_SHOW_DATA_WIFI[1]);
        return decodeisshowstring(resT);
               
    }
    /** 
     * decodeisshowstring(解析第三方登录的开关) 
     * @param paramsJson 服务端返回的结果
     * @return 开关值
     */  
    private static String decodeisshowstring(String paramsJson){
        // Stays null unless data.result.is_show is found. The switch value is returned as the raw
        // string.
        String sResult = null;
        if (!TextUtils.isEmpty(paramsJson)) {
            try {
                JSONObject mJsonObject = new JSONObject(paramsJson);
                if (mJsonObject.has("code")) {
                    int resulCode = mJsonObject.getInt("code");
                    if(resulCode == 200 && mJsonObject.has("data")){
                        String mDataJsonStr = mJsonObject.getString("data");
                        if(!TextUtils.isEmpty(mDataJsonStr)){
                            JSONObject mDataJson = new JSONObject(mDataJsonStr);
                            if(mDataJson.has("result")){
                                sResult =  mDataJson.getJSONObject("result").getString("is_show");
                                
                            }
                        }
                    }
                   
                }
            } catch (Exception e) {
                // Parse errors and a non-object "result" both end up as null.
                return null;
            }
        }
        return sResult;
    }
    
    /** 
     * getisshowsomething(获取app界面配置参数) 
     * @param paramsJson 请求参数
     * @return IsShowData
     */  
    public static IsShowData getisshowsomething(JSONObject paramsJson){
        String url = URL_IS_SHOW_SOME_DATA_WIFI[0];
        String resT = getServiceJSON(url, paramsJson, URL_IS_SHOW_SOME_DATA_WIFI[1]);
        return decodegetisshowsomething(resT);
               
    }
    
    /** 
     * getSettingPageUrl(获取app设置页地址) 
     * @param paramsJson 请求参数
     * @return 设置页链接
     */  
    public static String getSettingPageUrl(JSONObject paramsJson){
        String url = URL_GET_SETTING_PAGE_WIFI[0];
        // Fetched through getLink rather than getServiceJSON, and returned as is without parsing.
        String resT = getLink(url, paramsJson, URL_GET_SETTING_PAGE_WIFI[1]);
		Log.i("lgh", url+" settingpage result-->"+resT);
        return resT;               
    }

	public static String getAudioChatPageUrl(JSONObject paramsJson) {
		String url = URL_GET_AUDIO_CHAT_WEB_PAGE_WIFI[0];
		// Fetched through getLink, like the settings page, and returned without parsing.
		String resT = getLink(url, paramsJson, URL_GET_AUDIO_CHAT_WEB_PAGE_WIFI[1]);
		return resT;               
		    }
}
