/*
 * Wraps calls to a JSON-over-HTTP backend. Each request builds a parameter object, fills in the
 * login identity and token from Configure, signs it, and posts it as a single req form field, then
 * checkResult screens the reply by its code field. A reply with code 205 leads to
 * refreshTokenAndRetry, which stores fresh credentials and resends, while 216 or 217 logs the user
 * out; the static refreshingToken flag is the state these steps share. The public fetchers pick a
 * host by Wi-Fi state, go through getServiceJson and decode the data field into LocationInfo,
 * ChatPermissionInfo or a balance string, and location lists are also cached to a file.
 */
package com.gardenix.common.serverapi;

import android.text.TextUtils;
import android.util.Pair;
import com.garnefen.circle.ConfigInfo;
import com.garnefen.circle.Configure;
import com.garnefen.circle.PLog;
import com.garnefen.circle.XAlien;
import com.gardenix.utils.HttpExecutor;
import com.gardenix.utils.Utils;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceUtils {

    /**
     * Each endpoint constant is a two-element array: element 0 is the full request URL and element
     * 1 is the HTTP method name.
     */
    private static final String[] URL_POST_LOCATION_WIFI = new String[]{"https://api.social-app.example/prod/public/index.php?r=Lbs/SubmitUserLocation", "POST"};
    private static final String[] URL_GET_TAG_INFO_LIST_WIFI = new String[]{"https://api.social-app.example/prod/public/index.php?r=UserTags/GetTagInfo", "GET"};
    private static final String[] URL_GET_USER_LOCATION_LIST_WIFI = new String[]{"https://api.social-app.example/prod/public/index.php?r=Lbs/NearUser", "GET"};
    private static final String[] URL_GET_LIKE_WIFI = new String[]{"https://api.social-app.example/prod/public/index.php?r=Notice/getAllLikeList", "GET"};
    private static final String[] URL_GET_SYSTEM_MSG_WIFI = new String[]{"https://api.social-app.example/prod/public/index.php?r=Notice/systemSmsList", "GET"};
    private static final String[] URL_GET_REPLAY_MSG_WIFI = new String[]{"https://api.social-app.example/prod/public/index.php?r=Notice/getAllPostList", "GET"};
    private static final String[] URL_POST_SET_READ_WIFI = new String[]{"https://api.social-app.example/prod/public/index.php?r=Notice/setRead", "POST"};
    private static final String[] URL_POST_SET_READ_BY_TYPE_WIFI = new String[]{"https://api.social-app.example/prod/public/index.php?r=notice/setReadByType", "POST"};
    private static final String[] URL_GET_NOTIC_COUNT_WIFI = new String[]{"https://api.social-app.example/prod/public/index.php?r=notice/unreadCount", "GET"};

    private static final String[] URL_GET_CUPID_COUNT_WIFI = new String[]{"https://api.social-app.example/prod/public/index.php?r=cupid/getUser", "GET"};
    private static final String[] URL_GET_DISLIKE_COUNT_WIFI = new String[]{"https://api.social-app.example/prod/public/index.php?r=cupid/dislike", "POST"};
    private static final String[] URL_DELETTE_CIRCLE_MEMBER_WIFI = new String[]{"https://api.social-app.example/prod/public/index.php?r=quan/getOut", "POST"};
    private static final String[] URL_GET_FOLLOW_COUNT_WIFI = new String[]{"https://api.social-app.example/prod/public/index.php?r=Friend/GetFriendsNum", "GET"};

    private static final String[] URL_GET_SEARCH_DATA_COUNT_WIFI = new String[]{"https://api.social-app.example/prod/public/index.php?r=search/all", "POST"};

    private static final String[] URL_GET_SEARCH_TAG_COUNT_WIFI = new String[]{"https://api.social-app.example/prod/public/index.php?r=search/tag", "POST"};

    private static final String[] URL_GET_SEARCH_USER_COUNT_WIFI = new String[]{"https://api.social-app.example/prod/public/index.php?r=search/user", "POST"};

    private static final String[] URL_GET_SEARCH_QUAN_COUNT_WIFI = new String[]{"https://api.social-app.example/prod/public/index.php?r=search/quan", "POST"};

    private static final String[] URL_GET_AUDIOCHAT_LOGIN = new String[]{"https://api.social-app.example/prod/public/index.php?r=groupchat/join", "GET"};
    private static final String[] URL_GET_AUDIOCHAT_CHANGETOPIC = new String[]{"https://api.social-app.example/prod/public/index.php?r=groupchat/changeTheme", "GET"};

    private static final String[] URL_CLEAR_USER_LOCATION_COUNT_WIFI = new String[]{"https://api.social-app.example/prod/public/index.php?r=Lbs/CleanUserLocation", "POST"};
    private static final String[] URL_GET_LIKE_COUNT_WIFI = new String[]{"https://api.social-app.example/prod/public/index.php?r=cupid/like", "POST"};

    private static final String[] URL_GET_CITY_LIST_WIFI = new String[]{"https://api.social-app.example/prod/public/index.php?r=common/getCityList", "GET"};

    private static final String[] URL_GET_CREDIT_LIST_WIFI = new String[]{"https://api.social-app.example/prod/public/index.php?r=Credit/CreditList", "GET"};
    private static final String[] URL_GET_RECEIVE_CREDIT_WIFI = new String[]{"https://api.social-app.example/prod/public/index.php?r=Credit/GetCredit", "GET"};
    private static final String[] URL_GET_USEABLE_CREDIT_WIFI = new String[]{"https://api.social-app.example/prod/public/index.php?r=Credit/QueryCredit", "GET"};

    private static final String[] URL_WX_LOGIN_WIFI = new String[]{"https://api.social-app.example/prod/public/index.php?r=TPOAuth/WeiXinLogin", "POST"};
    private static final String[] URL_GET_IM_TOKEN_WIFI = new String[]{"https://api.social-app.example/prod/public/index.php?r=common/getImToken", "GET"};
    private static final String[] URL_QQ_LOGIN_WIFI = new String[]{"https://api.social-app.example/prod/public/index.php?r=TPOAuth/QQLogin", "POST"};
    private static final String[] URL_SINA_LOGIN_WIFI = new String[]{"https://api.social-app.example/prod/public/index.php?r=TPOAuth/SinaLogin", "POST"};

    private static final String[] URL_GET_SEARCH_THREAD_COUNT_WIFI = new String[]{"https://api.social-app.example/prod/public/index.php?r=search/thread", "POST"};

    private static final String[] URL_GET_HOT_OPUS_TOPIC_WIFI = new String[]{"https://api.social-app.example/prod/public/index.php?r=article/HotTags", "POST"};

    private static final String[] URL_GET_OPUS_BY_TOPIC_WIFI = new String[]{"https://api.social-app.example/prod/public/index.php?r=article/getListByTopic", "POST"};


    private static final String[] URL_BIND_PHONE_WIFI = new String[]{"https://api.social-app.example/prod/public/index.php?r=User/BindMobile", "POST"};
    private static final String[] URL_GET_BIND_PHONE_CODE_WIFI = new String[]{"https://api.social-app.example/prod/public/index.php?r=MessageVerify/SendBindMobileVerifyCode", "POST"};

    private static final String[] URL_MATCH_LIST_DATA_WIFI = new String[]{"https://api.social-app.example/prod/public/index.php?r=cupid/getEachLiker", "GET"};
    private static final String[] URL_LIKE_LIST_DATA_WIFI = new String[]{"https://api.social-app.example/prod/public/index.php?r=cupid/getMyLiker", "GET"};

    private static final String[] URL_IS_SHOW_DATA_WIFI = new String[]{"https://api.social-app.example/prod/public/index.php?r=TPOAuth/IsShow", "GET"};
    private static final String[] URL_IS_SHOW_SOME_DATA_WIFI = new String[]{"https://api.social-app.example/prod/public/index.php?r=AppUiConfig/Params", "GET"};
    private static final String[] URL_GET_PAGE_STEP = new String[]{"https://api.social-app.example/prod/public/index.php?r=TPOAuth/FillInPageStep", "GET"};

    private static final String[] URL_REQ_SUGGEST_WIFI = new String[]{"https://api.social-app.example/prod/public/index.php?r=complain/suggest", "POST"};

    private static final String[] URL_GET_UIMINE_WIFI = new String[]{"https://api.social-app.example/prod/public/index.php?r=UiMine/Index", "GET"};

    private static final String[] URL_GET_SETTING_PAGE_WIFI = new String[]{"https://api.social-app.example/prod/public/index.php?r=WebView/UserSettingPage", "GET"};
    private static final String[] URL_GET_AUDIO_CHAT_WEB_PAGE_WIFI = new String[]{"https://api.social-app.example/prod/public/index.php?r=WebView/GroupChat", "GET"};

    private static final String[] URL_GET_PERMISSION_LIST_WIFI = new String[]{"https://api.social-app.example/prod/public/index.php?r=User/RoleResource", "POST"};


    /**
     * File names for locally cached JSON replies; getLocationList and getLocationListCache write
     * and read mLocationCacheName through saveJsonToFile and getFileJson.
     */
    private static String mHomePageHotOpusCacheName = "hotOpus.json";
    private static String mHomePageHotPostCacheName = "hotPost.json";
    private static String mLoginUserInfoCacheName = "mypage.json";
    private static String mFriendOpusCacheName = "friendpage.json";

    private static String mHotpageCacheName = "hotpage.json";
    private static String mFindPageCacheName = "findPage.json";
    private static String mLocationCacheName = "location.json";
    private static String mHotBannerCacheName = "banner.json";
    private static String mMyPageCacheName = "mypage.json";
    private static String mEditPageCacheName = "edituser.json";
    private static String mIndexPageCacheName = "indexpage.json";
    private static String mPaiIndexPageCacheName = "paiindex.json";
    private static String mPaiBannerCacheName = "paibanner.json";
    private static String mIndexpageInfo311 = "indexPage310.json";
    private static String mSearchClassify = "searchcalssify.json";
    private static String mAllCirclepageCache = "allCirclepage.json";
    private static String mMyCirclepageCache = "myCirclepage.json";


    /**
     * Shared between checkResult and refreshTokenAndRetry: while it is false, a 205 reply triggers
     * a refresh; while it is true, checkResult passes the 205 reply back unchanged, and
     * refreshTokenAndRetry resends with the stored token if that token has not expired.
     */
    private static boolean refreshingToken = false;

    @Deprecated
    private static String getServiceJson(String url, JSONObject paramJson) {
        JSONObject postJson = new JSONObject();
        try {
            // A null paramJson is replaced by a fresh object, so the identity fields are still
            // sent; the has checks keep any caller-supplied user_id, location_id or access_token
            // instead of overwriting it.
            if (paramJson == null)
                paramJson = new JSONObject();
            if (!paramJson.has("user_id"))
                paramJson.put("user_id", Configure.getLoginUid());
            if (!paramJson.has("location_id"))
                paramJson.put("location_id", Configure.getLocationId());
            if (!paramJson.has("access_token")) {
                paramJson.put("access_token", Configure.getLoginToken());
            }

            // the sign code is a slice of the md5 of the wrapped parameters
            String param = "sample_" + paramJson.toString() + "_app";
            String signStr = Utils.md5sum(param);
            String signCode = signStr.substring(5, (signStr.length() - 8));

            // If any put throws, the stack trace is printed and whatever postJson already holds is
            // still sent.
            postJson.put("version", Utils.getAppVersionNoSuffix(XAlien.main));
            postJson.put("os_type", "android");
            postJson.put("ctime", System.currentTimeMillis());
            postJson.put("app_name", "sample_app_android");
            postJson.put("is_enc", 0);
            postJson.put("sign_code", signCode);
            postJson.put("param", paramJson);

        } catch (Exception e) {
            e.printStackTrace();
        }

        String jsonString = postJson.toString();
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        // The whole envelope travels as one form field named req, not as separate parameters.
        params.add(new Pair<String, String>("req", jsonString));
        PLog.out("dev", "发送参数    url--" + url);
        HttpExecutor httpExecutor = new HttpExecutor();
        String result = httpExecutor.openUrl2(url, "POST", params, null, null, null);
        PLog.out("dev", "返回--url " + url + ":" + result);
        // A reply longer than 3409 characters also has its tail, from index 3409 on, logged as a
        // separate line.
        if (result != null && result.length() > 3409)
            PLog.out("dev", result.substring(3409));

        if (result != null)
            result = checkResult(result, url, null, paramJson);
        return result;
    }

    /**
     * Maps the reply's code: 200 and any unlisted code return the raw text, 205 hands off to
     * refreshTokenAndRetry, and 216 or 217 log the user out and return null. Empty text, a missing
     * code field or unparsable JSON also give null.
     */
    private static String checkResult(String result, String url, String mon, JSONObject paramJson) {
        String mResult = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject mJsonObject = new JSONObject(result);
                if (mJsonObject.has("code")) {
                    int resultCode = mJsonObject.getInt("code");
                    switch (resultCode) {
                        case 200:
                            mResult = result;
                            break;
                        case 205:
                            PLog.out("dev", "token 过期");
                            // Only the first 205 seen while no refresh is flagged starts a
                            // refresh; otherwise the expired-token reply is returned to the caller
                            // as it is.
                            if (!refreshingToken) {
                                PLog.out("dev", "更新token");
                                mResult = refreshTokenAndRetry(url, mon, paramJson);
                            } else {
                                mResult = result;
                            }
                            break;
                        case 216:
                        case 217:
                            // The logout runs only when a user is logged in, but null is returned
                            // either way.
                            if (Configure.isLogin())
                                XAlien.main.logout(Configure.getLoginUid(), "", "", 2, null);
                            mResult = null;
                            break;
                        default:
                            mResult = result;
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mResult;
    }

    /**
     * Synchronized on the class, so concurrent expired-token replies refresh one at a time. It
     * returns null when there is no config, the stored expiry is not a number, the token or user
     * id is empty, or the refresh reply is missing or not 200; otherwise it returns whatever
     * getServiceJSON gives for the same url, parameters and mon.
     */
    public synchronized static String refreshTokenAndRetry(String url, String mon, JSONObject paramJson) {
        ConfigInfo configInfo = Configure.getConfigInfo(false);
        if (configInfo != null) {
            String token = configInfo.strToken;
            String refreshToken = configInfo.strRefreshToken;
            String mTokenExpirein = configInfo.strTokenExpireIn;
            // The stored expiry is compared in whole seconds since the epoch, so milliseconds are
            // divided down here.
            Long curTime = System.currentTimeMillis() / 1000;
            PLog.out("dev", "更新mTokenExpirein:" + mTokenExpirein + "--curTime:" + curTime);
            boolean isOutTime = false;

            // A missing or empty expiry counts as expired. For example, expiry "100" with curTime
            // 200 is expired, and "300" with curTime 200 is not.
            if (mTokenExpirein == null || (mTokenExpirein != null && mTokenExpirein.length() <= 0)) {
                isOutTime = true;
            } else {
                Long l1 = 0L;
                try {
                    l1 = Long.valueOf(mTokenExpirein);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    // An expiry that does not parse as a long aborts with null rather than
                    // guessing a state.
                    return null;
                }

                if (l1 < curTime) {
                    isOutTime = true;
                }
            }

            // With refreshingToken false this branch is always taken, so the else branch runs only
            // while a refresh is flagged and the stored token has not yet expired.
            if (isOutTime || !refreshingToken) {
                // A refresh is tried only when there is both a current token and a logged-in user
                // id; if either is missing, control falls through to return null.
                if ((token != null && token.length() > 0) && (Configure.getLoginUid() != null && Configure.getLoginUid().length() > 0)) {
                    PLog.out("dev", "更新Token");
                    JSONObject postJson = new JSONObject();
                    try {
                        postJson.put("refresh_token", refreshToken);
                        postJson.put("user_id", Configure.getLoginUid());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    PageDataInfo.TokenInfo mToken = refreshToken(postJson);
                    if (mToken != null) {
                        if (mToken.code == 200) {
                            // All three new values are written to the config and saved before the
                            // retry, so later requests pick up the fresh token.
                            ConfigInfo mconfigInfo = Configure.getConfigInfo(false);
                            mconfigInfo.strToken = mToken.token;
                            mconfigInfo.strTokenExpireIn = mToken.tokenExpireIn;
                            mconfigInfo.strRefreshToken = mToken.refreshToken;
                            Configure.saveConfig(XAlien.main);
                            if (paramJson != null)
                                try {
                                    // getServiceJson adds access_token only when it is absent, so
                                    // the stale token already in paramJson has to be overwritten
                                    // here or the retry would resend it.
                                    paramJson.put("access_token", mToken.token);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            return getServiceJSON(url, paramJson, mon);
                        }
                    }
                }
            } else {
                // The current stored token replaces the one in paramJson before resending without
                // a refresh.
                if (paramJson != null)
                    try {
                        paramJson.put("access_token", Configure.getConfigInfo(false).strToken);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                return getServiceJSON(url, paramJson, mon);
            }
        }
        return null;
    }

    /**
     * Returns the balance field of the reply's data as a string, or null when the code is not 200,
     * data or balance is missing, data is empty, or parsing fails.
     */
    public static String getBalance(JSONObject paramsJson) {
        String url = "http://m.booking-app.example/mobile_app/user/get_balance.php";
        // On Wi-Fi the request goes to a separate host with the same path.
        if (Utils.isWifi()) {
            url = "http://m-wifi.booking-app.example/mobile_app/user/get_balance.php";
        }

        String result = getServiceJson(url, paramsJson);

        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject mJsonObject = new JSONObject(result);
                if (mJsonObject.has("code")) {
                    if (mJsonObject.getInt("code") != 200) {
                        return null;
                    }

                    if (mJsonObject.has("data")) {
                        // getString yields the data value as text even when it is an object, which
                        // is then parsed again as its own JSON object.
                        String mDataJsonStr = mJsonObject.getString("data");
                        if (TextUtils.isEmpty(mDataJsonStr))
                            return null;
                        JSONObject mDataJson = new JSONObject(mDataJsonStr);
                        if (mDataJson.has("balance"))
                            return mDataJson.getString("balance");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static ArrayList<LocationInfo> getLocationList() {

        String url = "http://m.booking-app.example/mobile_app/event/get_location.php";
        if (Utils.isWifi()) {
            url = "http://m-wifi.booking-app.example/mobile_app/event/get_location.php";
        }

        // Sends no caller parameters, so only the identity fields added by getServiceJson go out.
        String result = getServiceJson(url, null);
        // Any reply that passed checkResult is cached, including one whose code is not 200;
        // decodeLocationInfo then turns that cached text into null.
        if (result != null) {
            saveJsonToFile(result, mLocationCacheName);
        }
        return decodeLocationInfo(result);
    }

    public static ArrayList<LocationInfo> getLocationListCache() {
        // Decodes the last saved reply without a network call; the result depends on what
        // getFileJson returns for the cache name.
        String result = getFileJson(mLocationCacheName);
        PLog.out("dev", "缓存返回：" + result);
        return decodeLocationInfo(result);
    }

    /**
     * Returns null for empty input or a code other than 200, and an empty list when the code or
     * data field is missing or data is empty. A parse error partway through keeps the entries
     * built before it.
     */
    private static ArrayList<LocationInfo> decodeLocationInfo(String resultJson) {
        ArrayList<LocationInfo> mLocationInfos = null;
        if (!TextUtils.isEmpty(resultJson)) {
            mLocationInfos = new ArrayList<LocationInfo>();
            try {
                JSONObject mJsonObject = new JSONObject(resultJson);
                if (mJsonObject.has("code")) {
                    if (mJsonObject.getInt("code") != 200) {
                        return null;
                    }

                    if (mJsonObject.has("data")) {
                        String mDataJsonStr = mJsonObject.getString("data");
                        if (!TextUtils.isEmpty(mDataJsonStr)) {
                            LocationInfo mLocation;
                            JSONObject mLocationJson;
                            JSONArray jsonLocationArray = new JSONArray(mDataJsonStr);
                            for (int j = 0; j < jsonLocationArray.length(); j++) {
                                // Each array element is cast to an object; a non-object entry
                                // throws, and the catch below stops the loop with the list built
                                // so far.
                                mLocationJson = (JSONObject) jsonLocationArray.opt(j);
                                mLocation = new LocationInfo();
                                // Fields absent from an entry stay null in its LocationInfo
                                // instead of failing the entry.
                                if (mLocationJson.has("location_id"))
                                    mLocation.LocationId = mLocationJson.getString("location_id");
                                if (mLocationJson.has("name"))
                                    mLocation.name = mLocationJson.getString("name");
                                mLocationInfos.add(mLocation);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mLocationInfos;
    }

    public static LocationInfo getLocationByGPS(JSONObject paramsJson) {
        String url = "http://m.booking-app.example/mobile_app/event/get_location_by_gps.php";
        if (Utils.isWifi()) {
            url = "http://m-wifi.booking-app.example/mobile_app/event/get_location_by_gps.php";
        }
        String result = getServiceJson(url, paramsJson);
        // Uses the same signed request path as the other fetchers and decodes a single location
        // from the reply.
        return decodeLocationInfoGPS(result);
    }

    private static LocationInfo decodeLocationInfoGPS(String resultJson) {
        LocationInfo mLocationInfo = null;
        if (!TextUtils.isEmpty(resultJson)) {
            try {
                JSONObject mJsonObject = new JSONObject(resultJson);
                if (mJsonObject.has("code")) {
                    if (mJsonObject.getInt("code") != 200) {
                        return null;
                    }

                    if (mJsonObject.has("data")) {
                        String mDataJsonStr = mJsonObject.getString("data");
                        if (TextUtils.isEmpty(mDataJsonStr))
                            return null;

                        JSONObject mLocationJson;
                        JSONObject jsonLocationObj = new JSONObject(mDataJsonStr);
                        // The data object's location_id field itself holds JSON text for a nested
                        // object; that nested object's location_id and city fill LocationId and
                        // name.
                        if (jsonLocationObj.has("location_id")) {
                            String locationStr = jsonLocationObj.getString("location_id");
                            if (!TextUtils.isEmpty(locationStr)) {
                                mLocationJson = new JSONObject(locationStr);
                                mLocationInfo = new LocationInfo();
                                if (mLocationJson.has("location_id"))
                                    mLocationInfo.LocationId = mLocationJson.getString("location_id");
                                if (mLocationJson.has("city"))
                                    mLocationInfo.name = mLocationJson.getString("city");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Stays null unless the nested location object was found and parsed, even when the code
        // was 200.
        return mLocationInfo;
    }

    /**
     * Plain result holder filled by the decoders.
     */
    public static class LocationInfo {
        public String LocationId;
        public String name;
        public int resultCode;
    }

    /**
     * isPass defaults to false, so a reply that omits is_pass reads as not passed.
     */
    public static class ChatPermissionInfo {
        public boolean isPass;
        public String tips;
    }

    public static ChatPermissionInfo checkChatPermission(String toUserId) {
        String url = "http://m.booking-app.example/mobile_app/user/check_chat_pass.php";
        if (Utils.isWifi()) {
            url = "http://m-wifi.booking-app.example/mobile_app/user/check_chat_pass.php";
        }
        JSONObject postJson = new JSONObject();
        try {
            // Token and user id are put in explicitly, so getServiceJson's has checks leave them
            // as they are; with no config, getServiceJson fills them from Configure instead.
            ConfigInfo configInfo = Configure.getConfigInfo(false);
            if (configInfo != null) {
                postJson.put("access_token", configInfo.strToken);
                postJson.put("user_id", Configure.getLoginUid());
            }
            // String.valueOf turns a null toUserId into the text "null" rather than omitting the
            // field.
            postJson.put("to_user_id", String.valueOf(toUserId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String result = getServiceJson(url, postJson);
        // decodeChatPermission is reached only for a non-null screened reply.
        return result != null ? decodeChatPermission(result) : null;
    }

    /**
     * Returns null on a code other than 200 or a missing data field; an empty data value gives an
     * object with isPass false and no tips.
     */
    private static ChatPermissionInfo decodeChatPermission(String resultJson) {
        ChatPermissionInfo mInfo = null;
        if (!TextUtils.isEmpty(resultJson)) {
            try {
                JSONObject mJsonObject = new JSONObject(resultJson);
                if (mJsonObject.has("code")) {
                    if (mJsonObject.getInt("code") != 200) {
                        return null;
                    }

                    if (mJsonObject.has("data")) {
                        mInfo = new ChatPermissionInfo();
                        String mDataJsonStr = mJsonObject.getString("data");
                        if (TextUtils.isEmpty(mDataJsonStr))
                            return mInfo;

                        JSONObject jsonPermissionObj = new JSONObject(mDataJsonStr);
                        if (jsonPermissionObj.has("is_pass")) {
                            String pass = jsonPermissionObj.getString("is_pass");
                            // Only the exact text "no" denies. For example, "no" gives false,
                            // while "yes" or any other non-empty value gives true, and an empty
                            // value leaves the default false.
                            if (!TextUtils.isEmpty(pass))
                                mInfo.isPass = !pass.equals("no");
                        }
                        if (jsonPermissionObj.has("tips")) {
                            mInfo.tips = jsonPermissionObj.getString("tips");
                        }
                    }else
                        return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mInfo;
    }
}
