package com.velrivex.common.serverapi;
import android.text.TextUtils;
import android.util.Pair;
import com.velrivex.utils.HttpExecutor;
import com.velrivex.utils.JSONQuery;
import com.velrivex.utils.Utils;
import com.garnefen.circle.ConfigInfo;
import com.garnefen.circle.Configure;
import com.garnefen.circle.Link;
import com.garnefen.circle.PLog;
import com.garnefen.circle.XAlien;
import java.util.ArrayList;
import org.json.JSONObject;

public class ServiceUtils {
    private static final String[] URL_LIKE_LIST_DATA_WIFI = {"/public/index.php?r=cupid/getMyLiker", "GET"};
    private static final String[] URL_IS_SHOW_DATA_WIFI = {"/public/index.php?r=TPOAuth/IsShow", "GET"};
    private static final String[] URL_IS_SHOW_SOME_DATA_WIFI = {"/public/index.php?r=AppUiConfig/Params", "GET"};
    private static final String[] URL_GET_PAGE_STEP = {"/public/index.php?r=TPOAuth/FillInPageStep", "GET"};
    private static final String[] URL_REQ_SUGGEST_WIFI = {"/public/index.php?r=complain/suggest", "POST"};
    private static final String[] URL_GET_UIMINE_WIFI = {"/public/index.php?r=UiMine/Index", "GET"};
    private static final String[] URL_GET_SETTING_PAGE_WIFI = {"/public/index.php?r=WebView/UserSettingPage", "GET"};
    private static final String[] URL_GET_AUDIO_CHAT_WEB_PAGE_WIFI = {"/public/index.php?r=WebView/GroupChat", "GET"};
    private static final String[] URL_GET_PERMISSION_LIST_WIFI = {"/public/index.php?r=User/RoleResource", "POST"};
    private static final String[] URL_GET_GROUPCHAT_LIST_WIFI = {"/public/index.php?r=quanChat/getQuanChatIDByUser",
            "GET"};
    private static final String[] URL_GET_GROUPCHAT_INFO_WIFI = {"/public/index.php?r=quanChat/getQuanChatInfo", "GET"};
    private static final String[] URL_GET_ALL_CIRCLE_LIST_WITH_TAG_WIFI = {"/public/index.php?r=quan/getAllListWithTag",
            "GET"};
    private static final String[] URL_GET_ALL_CIRCLE_LIST_BY_TAG_WIFI = {"/public/index.php?r=quan/getListByTag", "GET"};
    private static final String[] URL_EXIT_QUAN_NAME_WIFI = {"/public/index.php?r=quan/existQuanName", "POST"};
    private static final String[] URL_CUPID_CLEAN_LIST_COUNT_WIFI = {"/public/index.php?r=cupid/cleanList", "POST"};
    private static final String[] URL_GET_MY_CIRCLE_WIFI = {"/public/index.php?r=quan/getMyListOrderByType", "GET"};
    private static final String[] URL_POST_JION_CHECK_CHAT_WIFI = {"/public/index.php?r=quanChat/setChatCheck", "POST"};
    private static final String[] URL_GET_INVITE_MEMBER_WIFI = {"/public/index.php?r=quanChat/getInviteMemberList",
            "GET"};
    private static final String[] URL_POST_CREATE_CIRCLE_CHAT_WIFI = {"/public/index.php?r=quanChat/createQuanChat",
            "POST"};
    private static final String[] URL_GET_QUAN_SNS_LIST_WIFI = {"/public/index.php?r=notice/quanSmsList", "GET"};
    private static final String[] URL_POST_REMOVE_QUAN_CHAT_WIFI = {"/public/index.php?r=quanChat/removeQuanChat",
            "POST"};
    private static final String[] URL_GET_INVITED_MEMBER_LIST_WIFI = {"/public/index.php?r=quanChat/getInvitedMemberList",
            "GET"};
    private static final String[] URL_POST_REMOVE_QUAN_CHAT_MEMBER_WIFI = {"/public/index.php?r=quanChat/tickQuanChatMember",
            "POST"};
    private static final String[] URL_POST_REQ_JION_CIRCLE_CHAT_WIFI = {"/public/index.php?r=quanChat/applyJoinQuanChat",
            "POST"};
    private static final String[] URL_POST_QUIT_CIRCLE_CHAT_WIFI = {"/public/index.php?r=quanChat/setJoinQuanChatStatus",
            "POST"};
    private static final String[] URL_POST_MEMBER_QUIT_CIRCLE_CHAT_WIFI = {"/public/index.php?r=quanChat/memberQuitQuanChat",
            "POST"};
    private static final String[] URL_POST_SET_INDEXT = {"/public/index.php?r=UserOption/SetDefHome", "POST"};
    private static final String[] URL_GET_CIRCLE_QA = {"/public/index.php?r=lts/web/Feedback/Index", "GET"};
    private static final String[] URL_POST_DEL_NOTICE = {"/public/index.php?r=notice/delNotice", "POST"};
    private static final String[] URL_POST_CLEAN_SUMMARY_CAUTION = {"/public/index.php?r=quan/cleanSummaryCaution",
            "POST"};
    private static final String[] URL_POST_INVITE_CHAT_MEMBER = {"/public/index.php?r=quanChat/inviteChatMember",
            "POST"};
    private static final String[] URL_POST_APPLY_CIRCLE_CHAT_STATE_WIFI = {"/public/index.php?r=quanChat/setApplyQuanChatStatus",
            "POST"};
    private static final String[] URL_GET_SEARCH_INVITE_MEMBER_WIFI = {"/public/index.php?r=quanChat/searchInviteMemberList",
            "GET"};
    private static final String[] URL_GET_MARKET_URL_WIFI = {"http://cdn.example/myapp/mtmpfile/MobileAPI/Recommend/app_list.php?ctype=beautycamera_android&os=android&id=000000000000000&version=3.1.7",
            "GET"};
    private static String mHomePageHotOpusCacheName = "hotOpus.json";
    private static String mHomePageHotPostCacheName = "hotPost.json";
    private static String mHomePageBannerCacheName = "Banner.json";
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
    private static boolean refreshingToken = false;
    public static String CLOUD_BASE_URL = "http://cdn.example/myapp/mtmpfile/MobileAPI/Recommend/app_list.php";

    @Deprecated
    private static String getServiceJson(String url, JSONObject paramJson) {
        JSONObject postJson = new JSONObject();
        try {
            if (paramJson == null) {
                paramJson = new JSONObject();
            }
            if (!paramJson.has("user_id")) {
                paramJson.put("user_id", Configure.getLoginUid());
            }
            if (!paramJson.has("location_id")) {
                paramJson.put("location_id", Configure.getLocationId());
            }
            if (!paramJson.has("access_token")) {
                paramJson.put("access_token", Configure.getLoginToken());
            }
            // sign code is a slice of the MD5 of the salted parameters
            String param = "SIGN_PREFIX_" + paramJson.toString() + "_SIGN_SUFFIX";
            String signStr = Utils.md5sum(param);
            String signCode = signStr.substring(5, signStr.length() - 8);
            postJson.put("version", Utils.getAppVersionNoSuffix(XAlien.main));
            postJson.put("os_type", "android");
            postJson.put("ctime", System.currentTimeMillis());
            postJson.put("app_name", "your_app_name");
            postJson.put("is_enc", 0);
            postJson.put("sign_code", signCode);
            postJson.put("param", paramJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String jsonString = postJson.toString();
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("req", jsonString));
        PLog.out("dev", "发送参数    url--" + url);
        HttpExecutor httpExecutor = new HttpExecutor();
        String result = httpExecutor.openUrl2(url, "POST", params, null, null, null);
        PLog.out("dev", "返回--url " + url + ":" + result);
        if (result != null && result.length() > 3409) {
            PLog.out("dev", result.substring(3409));
        }
        if (result != null) {
            result = checkResult(result, url, null, paramJson);
        }
        return result;
    }

    private static String checkResult(String result, String url, String mon, JSONObject paramJson) {
        String mResult = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject mJsonObject = new JSONObject(result);
                if (mJsonObject.has("code")) {

                    int resultCode = mJsonObject.getInt("code");
                    switch (resultCode) {
                        case 205:
                            PLog.out("dev", "token 过期");
                            if (refreshingToken == false) {
                                PLog.out("dev", "更新token");
                                mResult = refreshTokenAndRetry(url, mon, paramJson);
                            } else {
                                mResult = result;
                            }
                            break;
                        case 200:
                            JSONQuery jq = new JSONQuery(result);
                            int code = jq.getInt("data.status.code");
                            final String msg = jq.getString("data.status.msg");
                            if (code == 700) {
                                XAlien.main.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        XAlien.main.serverShutdown(msg);
                                    }
                                });
                            } else {
                                mResult = result;
                            }
                            break;
                        case 216:
                        case 217:
                            if (Configure.isLogin()) {
                                XAlien.main.logout(Configure.getLoginUid(), "", "", 2, null);
                            }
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

    public static boolean sendAppKeepalive(JSONObject paramsJson) {
        boolean z = false;
        String url = "http://api.example/mobile_app/customer/mobile_switch.php";
        if (Utils.isWifi()) {
            url = "http://api-wifi.example/mobile_app/customer/mobile_switch.php";
        }
        String result = getServiceJson(url, paramsJson);
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject mJsonObject = new JSONObject(result);
                if (mJsonObject.has("code") && mJsonObject.getInt("code") == 200) {
                    if (mJsonObject.has("data")) {
                        String mDataJsonStr = mJsonObject.getString("data");
                        if (!TextUtils.isEmpty(mDataJsonStr)) {
                            JSONObject mJson = new JSONObject(mDataJsonStr);
                            if (mJson.has("result")) {
                                z = mJson.getString("result").equalsIgnoreCase("OK") ? true : false;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return z;
    }

    public synchronized static String refreshTokenAndRetry(String url, String mon, JSONObject paramJson) {
        ConfigInfo configInfo = Configure.getConfigInfo(false);
        if (configInfo != null) {
            String token = configInfo.strToken;
            String refreshToken = configInfo.strRefreshToken;

            String mTokenExpirein = configInfo.strTokenExpireIn;

            Long curTime = System.currentTimeMillis() / 1000;
            PLog.out("dev", "更新mTokenExpirein:" + mTokenExpirein + "--curTime:" + curTime);
            boolean isOutTime = true;
            if (mTokenExpirein != null && mTokenExpirein.length() > 0) {
                Long mTokenExpireinlong = 0L;
                try {
                    mTokenExpireinlong = Long.valueOf(mTokenExpirein);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return null;
                }
                isOutTime = mTokenExpireinlong < curTime ? true : false;
            }
            if (isOutTime == false && refreshingToken == true) {
                if (paramJson != null) {
                    try {
                        paramJson.put("access_token", Configure.getConfigInfo(false).strToken);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return getServiceJSON(url, paramJson, mon);
            }

            if (token != null && token.length() > 0 && Configure.getLoginUid() != null && Configure.getLoginUid().length() > 0) {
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
                    if (mToken.code == 200) {//成功
                        ConfigInfo mconfigInfo = Configure.getConfigInfo(false);
                        mconfigInfo.strToken = mToken.token;
                        mconfigInfo.strTokenExpireIn = mToken.tokenExpireIn;
                        mconfigInfo.strRefreshToken = mToken.refreshToken;
                        Configure.saveConfig(XAlien.main);
                        if (paramJson != null) {
                            try {
                                paramJson.put("access_token", mToken.token);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return getServiceJSON(url, paramJson, mon);
                    }
                }
            }
        }

        return null;
    }

    public static PageDataInfo.ResultMessage decodeResultMessage(String result) {
        PageDataInfo.ResultMessage mTips = null;
        if (!TextUtils.isEmpty(result)) {
            mTips = new PageDataInfo.ResultMessage();
            try {
                JSONObject mJsonObject = new JSONObject(result);
                if (mJsonObject.has("code") && mJsonObject.getInt("code") == 200) {
                    if (mJsonObject.has("data")) {
                        String mDataJsonStr = mJsonObject.getString("data");
                        if (!TextUtils.isEmpty(mDataJsonStr)) {
                            JSONObject mJson = new JSONObject(mDataJsonStr);
                            if (mJson.has("status")) {
                                JSONObject statusJson = mJson.getJSONObject("status");
                                if (statusJson.has("msg")) {
                                    mTips.msg = statusJson.getString("msg");
                                }

                                if (statusJson.has("code")) {
                                    mTips.code = statusJson.getInt("code");
                                }
                            }
                            if (mJson.has("result")) {
                                mTips.result = mJson.getInt("result");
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

    public static PageDataInfo.LoginInfo decodeLoginResult(String result) {
        PageDataInfo.LoginInfo mLoginInfo = null;
        if (!TextUtils.isEmpty(result)) {
            mLoginInfo = new PageDataInfo.LoginInfo();
            try {
                JSONObject mJsonObject = new JSONObject(result);
                if (mJsonObject.has("code")) {
                    int resultCode = mJsonObject.getInt("code");
                    if (resultCode == 200) {
                        if (mJsonObject.has("data")) {
                            JSONQuery jsonQuery = new JSONQuery(mJsonObject);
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
                                        if (mLoginInfo.code != 0) {
                                            return mLoginInfo;
                                        }
                                    }


                                    mLoginInfo.attach = jsonQuery.getString("data.status.dynamic.attach.uri_of_auth_deny");

                                }

                                if (mLoginInfo.code == 0 && mJson.has("result")) {
                                    JSONObject mResultJson = mJson.getJSONObject("result");

                                    if (mResultJson.has("access_token")) {
                                        mLoginInfo.token = mResultJson.getString("access_token");
                                    }

                                    if (mResultJson.has("expire_time")) {
                                        mLoginInfo.tokenExp = mResultJson.getString("expire_time");
                                    }

                                    if (mResultJson.has("refresh_token")) {
                                        mLoginInfo.refreshToken = mResultJson.getString("refresh_token");
                                    }

                                    if (mResultJson.has("user_id")) {
                                        mLoginInfo.userId = mResultJson.getString("user_id");
                                    }

                                    if (mResultJson.has("sub")) {
                                        final JSONQuery jq = new JSONQuery(mResultJson.getJSONObject("sub"));
                                        mLoginInfo.sig = jq.getString("tencent_token.sig");
                                        mLoginInfo.appid = jq.getString("tencent_token.appid");
                                        mLoginInfo.acctype = jq.getString("tencent_token.acctype");
                                        mLoginInfo.appid3rd = jq.getString("tencent_token.appid3rd");
                                        mLoginInfo.icon = jq.getString("tencent_token.user_info.avatar");
                                        mLoginInfo.sex = jq.getString("tencent_token.user_info.sex");
                                        mLoginInfo.birthday_year = jq.getString("tencent_token.user_info.birthday_year");
                                        mLoginInfo.birthday_month = jq.getString("tencent_token.user_info.birthday_month");
                                        mLoginInfo.birthday_day = jq.getString("tencent_token.user_info.birthday_day");
                                        mLoginInfo.nickname = jq.getString("tencent_token.user_info.nickname");
                                        mLoginInfo.is_bind_qq = jq.getString("tencent_token.bind_state.tp.is_bind_qq");
                                        mLoginInfo.is_bind_weixin_open = jq.getString("tencent_token.bind_state.tp.is_bind_weixin_open");
                                        mLoginInfo.is_bind_sina = jq.getString("tencent_token.bind_state.tp.is_bind_sina");
                                        mLoginInfo.mobile = jq.getString("tencent_token.bind_state.mobile.login_mobile");
                                        mLoginInfo.zone_num = jq.getString("tencent_token.bind_state.mobile.zone_num");
                                        mLoginInfo.defhome = jq.getString("options.defhome");

                                        JSONObject jsonObject = (JSONObject) jq.get("user_info");
                                        if (jsonObject.has("user_idents")) {
                                            JSONObject user_idents = jsonObject.getJSONObject("user_idents");
                                            if (user_idents.has("kol")) {
                                                mLoginInfo.kol = String.valueOf(user_idents.getInt("kol"));
                                            }
                                        }
                                        JSONObject jsonObject1 = (JSONObject) jq.get("user_flags");
                                        if (jsonObject1.has("p_flag")) {
                                            mLoginInfo.p_flag = jsonObject1.getString("p_flag");
                                        }
                                        if (jsonObject1.has("t_flag")) {
                                            mLoginInfo.t_flag = jsonObject1.getString("t_flag");
                                        }
                                        if (jsonObject1.has("m_flag")) {
                                            mLoginInfo.m_flag = jsonObject1.getString("m_flag");
                                        }
                                        if (jsonObject1.has("add_tag_popup_flag")) {
                                            mLoginInfo.add_tag_popup_flag = jsonObject1.getString("add_tag_popup_flag");
                                        }

                                        mLoginInfo.rule = jq.getString("resource_auth.rule");
                                        JSONQuery[] list = jq.getJSONQueryArray("resource_auth.resource_auth_list");
                                        if (list != null) {
                                            int length = list.length;
                                            for (int i = 0; i < length; i++) {
                                                PageDataInfo.UserPermissionInfo info = new PageDataInfo.UserPermissionInfo(list[i].getString("resource_id"), list[i].getInt("allow"), list[i].getString("deauth_text"));
                                                mLoginInfo.mPermissionList.add(info);
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            System.out.println("11111112");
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


    public static PageDataInfo.QRCodeInfo getQRcodeParser(JSONObject paramsJson) {
        String url = "http://api.example/mobile_app/customer/code_processing.php";
        if (Utils.isWifi()) {
            url = "http://api-wifi.example/mobile_app/customer/code_processing.php";
        }
        String result = getServiceJson(url, paramsJson);
        return decodeQRCodeInfo(result);
    }

    /**
     * 二维码详情解析。
     */
    private static PageDataInfo.QRCodeInfo decodeQRCodeInfo(String result) {
        PageDataInfo.QRCodeInfo mInfo = null;
        if (!TextUtils.isEmpty(result)) {
            mInfo = new PageDataInfo.QRCodeInfo();
            JSONQuery mReqQuery = new JSONQuery(result);
            if (mReqQuery.getInt("code") == 200) {
                mInfo.code = mReqQuery.getInt("data.code");
                mInfo.msg = mReqQuery.getString("data.msg");
                String url = mReqQuery.getString("data.url");
                mInfo.mLink = Link.parseUrl(url);
            }
        }
        return mInfo;
    }


    public static PageDataInfo.QRCodePageInfo getQRCodePageInfo(JSONObject paramsJson) {
        String url = "http://api.example/mobile_app/customer/get_qrcode_list.php";
        if (Utils.isWifi()) {
            url = "http://api-wifi.example/mobile_app/customer/get_qrcode_list.php";
        }
        String result = getServiceJson(url, paramsJson);
        return decodeQRCodePageInfo(result);
    }

}
