/*
 * Builds signed requests for the article timeline API, sends them or turns them into links, and
 * decodes the JSON replies into PageDataInfo objects. The request builders add the login user id
 * and token to the caller's parameters and wrap them in an envelope with a sign code, app version,
 * OS type and time. They also rewrite the URL for the configured environment. The two
 * getServiceJSON overloads send that envelope and pass any reply through checkResult, while
 * getLink puts it into the URL instead. The friends and hot feed getters also write the raw reply
 * to a named cache file, which the getCache methods read back and decode without a network call.
 */
package com.gardenix.common.serverapi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import com.garnefen.circle.Configure;
import com.garnefen.circle.PLog;
import com.garnefen.circle.XAlien;
import com.gardenix.common.mypage.ReqData;
import com.gardenix.utils.Base64;
import com.gardenix.utils.HttpExecutor;
import com.gardenix.utils.Utils;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceUtils {

    /**
     * Each endpoint array holds the URL at index 0 and the HTTP method at index 1, and callers
     * pass both to getServiceJSON. The URLs are written for prod and are rewritten by
     * getUrlByEnvironment on every request.
     */
    private static final String[] URL_GET_OPUS_WIFI = {"https://api.sample-host.example/prod/public/index.php?r=article/friendsTimeline", "GET"};
    private static final String[] URL_GET_MY_OPUS_WIFI = {"https://api.sample-host.example/prod/public/index.php?r=article/myTimeline", "GET"};
    private static final String[] URL_GET_HOT_OPUS_WIFI = {"https://api.sample-host.example/prod/public/index.php?r=article/userShow", "GET"};

    /**
     * Cache file names shared by writer and reader: getHotOpusListInfo writes this one and
     * getCacheHotOpusListInfo reads it. Changing a value leaves any file already saved under the
     * old name unread.
     */
    private static String mHomePageHotOpusCacheName = "hotOpus.json";
    /**
     * Written by getFriendsOpusListInfo and read back by getCacheFriendsOpusData.
     */
    private static String mFriendOpusCacheName = "friendpage.json";

    /**
     * Maps a prod URL to the configured environment. With "beta", ".../prod/public/index.php?..."
     * becomes ".../beta/public/index.php?..."; any value other than "beta" or "devl" returns the
     * URL unchanged. apiEnvironment must be non-null, because equals is called on it.
     */
    public static String getUrlByEnvironment(String orgUrl) {
        String url = orgUrl;
        String currentEnviroment = Configure.getConfigInfo().apiEnvironment;
        if (currentEnviroment.equals("beta")) {
            // String.replace swaps every occurrence of "prod", not just the path segment, so
            // "prod" appearing anywhere else in the URL is rewritten too.
            url = orgUrl.replace("prod", "beta");
        } else if (currentEnviroment.equals("devl")) {
            url = orgUrl.replace("prod", "devl");
        }
        return url;
    }


    /**
     * Sends a signed request and returns the reply text as rewritten by checkResult, or null when
     * openUrl2 returns null. The app version is read through XAlien.main. paramJson is modified in
     * place, so the caller's object keeps the added keys afterwards.
     */
    public static String getServiceJSON(String url, JSONObject paramJson, String mon) {
        JSONObject postJson = new JSONObject();
        try {
            // user_id and access_token are filled from the login state only when absent, so values
            // the caller has already set win. They are added before signing, so the sign code
            // covers them.
            if (!paramJson.has("user_id")) {
                paramJson.put("user_id", Configure.getLoginUid());
            }

            if (!paramJson.has("access_token")) {
                paramJson.put("access_token", Configure.getLoginToken());
            }
            // The sign code is the md5 of the serialized params placed between a fixed prefix and
            // suffix, with the first 5 and last 8 characters dropped. For a 32-character hex
            // digest this keeps characters 5 to 23, 19 in all. The envelope holds this same
            // paramJson object, so it serializes the same way later, as long as nothing changes it
            // in between.
            String param = ("poco_" + paramJson.toString()) + "_app";
            String signStr = Utils.md5sum(param);
            String signCode = signStr.substring(5, signStr.length() - 8);
            postJson.put("version", Utils.getAppVersionNoSuffix(XAlien.main));
            postJson.put("os_type", "android");
            postJson.put("ctime", System.currentTimeMillis());
            postJson.put("app_name", "x_star_app_android");
            postJson.put("is_enc", 0);
            postJson.put("sign_code", signCode);
            postJson.put("param", paramJson);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String jsonString = postJson.toString();
        // The whole envelope travels as a single form parameter named req.
        java.util.ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair("req", jsonString));
        String urlByEnvironment = getUrlByEnvironment(url);
        Log.d("cgfstag", "url--->"+urlByEnvironment);
        PLog.out("request", "发送参数    url--" + urlByEnvironment);
        HttpExecutor httpExecutor = new HttpExecutor();
        String result = httpExecutor.openUrl2(urlByEnvironment, mon, params, null, null, null);
        PLog.out("anson", "返回--url " + url + ":" + result);
        // Replies longer than 3409 characters get their remainder, from index 3409 onward, logged
        // as a separate entry.
        if (result != null && result.length() > 3409) {
            PLog.out("anson", result.substring(3409));
        }
        // checkResult receives the original, unrewritten url together with the method and the
        // already augmented paramJson, and its return value replaces the reply.
        if (result != null) {
            result = checkResult(result, url, mon, paramJson);
        }
        return result;
    }


    /**
     * Builds the same signed envelope as getServiceJSON but sends nothing. It returns the
     * environment URL with req set to the project Base64 encoding of the envelope JSON. paramJson
     * is augmented in place here as well.
     */
    public static String getLink(String url, JSONObject paramJson, String mon){
        JSONObject postJson = new JSONObject();
        try {
            if (!paramJson.has("user_id")) {
                paramJson.put("user_id", Configure.getLoginUid());
            }

            if (!paramJson.has("access_token")) {
                paramJson.put("access_token", Configure.getLoginToken());
            }
            String param = ("poco_" + paramJson.toString()) + "_app";
            String signStr = Utils.md5sum(param);
            String signCode = signStr.substring(5, signStr.length() - 8);
            postJson.put("version", Utils.getAppVersionNoSuffix(XAlien.main));
            postJson.put("os_type", "android");
            postJson.put("ctime", System.currentTimeMillis());
            postJson.put("app_name", "x_star_app_android");
            postJson.put("is_enc", 0);
            postJson.put("sign_code", signCode);
            postJson.put("param", paramJson);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String jsonString = postJson.toString();
        java.util.ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair("req", jsonString));
        String urlByEnvironment = getUrlByEnvironment(url);
        Log.d("cgfstag", "url--->"+urlByEnvironment);
        PLog.out("request", "发送参数    url--" + urlByEnvironment);
        // Append the parameters to the query string, each value Base64-encoded
        if (params != null) {
            // Chooses the separator: "?" when the URL has no query yet, "&" when it has one that
            // does not already end in "&". For the timeline constants this gives
            // "...?r=article/myTimeline&req=<encoded>".
            if (!urlByEnvironment.contains("?")) {
                urlByEnvironment = new StringBuilder(String.valueOf(urlByEnvironment)).append("?").toString();
            } else if (!urlByEnvironment.substring(urlByEnvironment.length() - 1).equals("&")) {
                urlByEnvironment = new StringBuilder(String.valueOf(urlByEnvironment)).append("&").toString();
            }
            int i = 0;
            try {
                for (; i < params.size(); i++) {
                    Pair<String, String> pair = params.get(i);
                    // "&" goes only between pairs, from the second one on. With the single req
                    // pair the loop runs once and adds no extra separator.
                    if (i != 0) {
                        urlByEnvironment = new StringBuilder(String.valueOf(urlByEnvironment)).append("&").toString();
                    }
                    // getBytes uses the platform default charset, so the encoded bytes depend on
                    // it for any non-ASCII parameter text.
                    urlByEnvironment = new StringBuilder(String.valueOf(urlByEnvironment)).append(pair.first)
                            .append("=").append(Base64.encode(pair.second.getBytes())).toString();
                }
                // If an exception occurs inside the loop, the empty catch falls through to the
                // final return. That returns the URL as built up to that point.
                return urlByEnvironment;
            } catch (Exception e) {}
        }
        return urlByEnvironment;
    }

    /**
     * Same as the other getServiceJSON, except that the app version is read through the given
     * context instead of XAlien.main.
     */
    public static String getServiceJSON(Context context, String url, JSONObject paramJson, String mon) {
        JSONObject postJson = new JSONObject();
        try {
            if (!paramJson.has("user_id")) {
                paramJson.put("user_id", Configure.getLoginUid());
            }

            if (!paramJson.has("access_token")) {
                paramJson.put("access_token", Configure.getLoginToken());
            }
            String param = ("poco_" + paramJson.toString()) + "_app";
            String signStr = Utils.md5sum(param);
            String signCode = signStr.substring(5, signStr.length() - 8);
            postJson.put("version", Utils.getAppVersionNoSuffix(context));
            postJson.put("os_type", "android");
            postJson.put("ctime", System.currentTimeMillis());
            postJson.put("app_name", "x_star_app_android");
            postJson.put("is_enc", 0);
            postJson.put("sign_code", signCode);
            postJson.put("param", paramJson);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String jsonString = postJson.toString();
        java.util.ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair("req", jsonString));
        String urlByEnvironment = getUrlByEnvironment(url);
        Log.d("cgfstag", "url--->"+urlByEnvironment);
        PLog.out("request", "发送参数    url--" + urlByEnvironment);
        HttpExecutor httpExecutor = new HttpExecutor();
        String result = httpExecutor.openUrl2(urlByEnvironment, mon, params, null, null, null);
        PLog.out("anson", "返回--url " + url + ":" + result);
        if (result != null && result.length() > 3409) {
            PLog.out("anson", result.substring(3409));
        }
        if (result != null) {
            result = checkResult(result, url, mon, paramJson);
        }
        return result;
    }

    /**
     * Fetches the current user's own timeline and decodes it. Nothing is cached. The result is
     * null when the reply is empty or its code is not 200.
     */
    public static PageDataInfo.MyOpusListInfo getMyOpusListInfo(JSONObject paramsJson) {
        String url = URL_GET_MY_OPUS_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_MY_OPUS_WIFI[1]);
        Log.i("lgh", "myopus result--> " + result);
        return docodeMyOpusListData(result);
    }

    /**
     * Decodes a timeline reply into MyOpusListInfo. An empty reply or a code other than 200 gives
     * null. A missing code, data or result key, or an empty result, gives an object with an empty
     * list. A parse error part way through gives an object holding the items decoded before the
     * failing one.
     */
    private static PageDataInfo.MyOpusListInfo docodeMyOpusListData(String result) {
        PageDataInfo.MyOpusListInfo mListInfo = null;
        if (!TextUtils.isEmpty(result)) {
            mListInfo = new PageDataInfo.MyOpusListInfo();
            mListInfo.mMyOpusList = new ArrayList();
            try {
                String mDataJsonStr;
                JSONObject mJsonObject = new JSONObject(result);
                if (mJsonObject.has("code")) {
                    int result_code = mJsonObject.getInt("code");
                    if (result_code == 200) {
                        if (mJsonObject.has("data")) {
                            // data and result are read with getString and parsed again. This works
                            // whether the server sends nested JSON or JSON text, because Android's
                            // org.json getString turns a non-string value into its JSON text.
                            mDataJsonStr = mJsonObject.getString("data");
                            JSONObject mJsonObject1 = new JSONObject(mDataJsonStr);
                            if (mJsonObject1.has("result")) {
                                mDataJsonStr = mJsonObject1.getString("result");
                                if (!TextUtils.isEmpty(mDataJsonStr)) {
                                    JSONObject mOpusJson;
                                    PageDataInfo.OpusInfo mInfo;
                                    JSONArray jsonLocationArray = new JSONArray(mDataJsonStr);
                                    for (int j = 0; j < jsonLocationArray.length(); j++) {
                                        // Each element is cast to JSONObject. A non-object element
                                        // throws ClassCastException, which the outer catch takes,
                                        // and that ends the whole decode.
                                        mOpusJson = (JSONObject) jsonLocationArray.opt(j);
                                        mInfo = new PageDataInfo.OpusInfo();
                                        // Every item field is optional: a missing key leaves the
                                        // matching OpusInfo field at its default.
                                        if (mOpusJson.has("art_id")) {
                                            mInfo.artId = mOpusJson.getString("art_id");
                                        }
                                        if (mOpusJson.has("user_id")) {
                                            mInfo.userId = mOpusJson.getString("user_id");
                                        }
                                        if (mOpusJson.has("content")) {
                                            // The same content string is parsed twice through
                                            // ReqData, once into the topic link map and once into
                                            // the plain text.
                                            mInfo.linkMap = ReqData.getTopicListFromString(mOpusJson.getString("content"));
                                            mInfo.textContent = ReqData.getContentFromString(mOpusJson.getString("content"));
                                        }
                                        if (mOpusJson.has("cover_img_url")) {
                                            mInfo.bigImage = mOpusJson.getString("cover_img_url");
                                        }
                                        if (mOpusJson.has("source_img_url")) {
                                            mInfo.source_img_url = mOpusJson.getString("source_img_url");
                                        }
                                        if (mOpusJson.has("cover_img_url_145")) {
                                            mInfo.smallImage = mOpusJson.getString("cover_img_url_145");
                                        }
                                        if (mOpusJson.has("add_time")) {
                                            mInfo.releaseTime = mOpusJson.getString("add_time");
                                        }
                                        if (mOpusJson.has("tags")) {
                                            // An empty tags string skips the tag list, so opusTag
                                            // is not created here. Each tag element must be a JSON
                                            // object, as in the outer loop.
                                            if (!TextUtils.isEmpty(mOpusJson.getString("tags"))) {
                                                JSONArray tagArr;
                                                mInfo.opusTag = new ArrayList();
                                                tagArr = new JSONArray(mOpusJson.getString("tags"));
                                                for (int i = 0; i < tagArr.length(); i++) {
                                                    PageDataInfo.InterestTagInfo tagInfo = new PageDataInfo.InterestTagInfo();
                                                    JSONObject tagObj = (JSONObject) tagArr.opt(i);
                                                    if (tagObj.has("id")) {
                                                        tagInfo.tagId = tagObj.getString("id");
                                                    }
                                                    if (tagObj.has("name")) {
                                                        tagInfo.tagName = tagObj.getString("name");
                                                    }
                                                    mInfo.opusTag.add(tagInfo);
                                                }
                                            }
                                        }
                                        if (mOpusJson.has("user_info")) {
                                            // UserInfo is created whenever the key is present,
                                            // even if none of its fields are. Unlike tags,
                                            // share_info and reply, no empty-string check comes
                                            // first, so an empty value makes new JSONObject throw
                                            // and aborts the decode.
                                            JSONObject mUserInfoJson = new JSONObject(mOpusJson.getString("user_info"));
                                            mInfo.userInfo = new PageDataInfo.UserInfo();
                                            if (mUserInfoJson.has("nickname")) {
                                                mInfo.userInfo.userName = mUserInfoJson.getString("nickname");
                                            }
                                            if (mUserInfoJson.has("sex")) {
                                                mInfo.userInfo.gender = mUserInfoJson.getString("sex");
                                            }

                                            if (mUserInfoJson.has("level")) {
                                                mInfo.userInfo.level = mUserInfoJson.getString("level");
                                            }
                                            if (mUserInfoJson.has("avatar")) {
                                                mInfo.userInfo.picture = mUserInfoJson.getString("avatar");
                                            }
                                        }
                                        if (mOpusJson.has("share_info")) {
                                            // share_info and its nested qr_code_info are parsed
                                            // only when their text is non-empty. Each sub-field is
                                            // copied only if present.
                                            if (!TextUtils.isEmpty(mOpusJson.getString("share_info"))) {
                                                mInfo.shareInfo = new PageDataInfo.ShareInfo2();
                                                JSONObject mShareInfoObj = new JSONObject(mOpusJson.getString("share_info"));
                                                if (mShareInfoObj.has("type")) {
                                                    mInfo.shareInfo.type = mShareInfoObj.getString("type");
                                                }
                                                if (mShareInfoObj.has("share_img_url")) {
                                                    mInfo.shareInfo.share_img_url = mShareInfoObj.getString("share_img_url");
                                                }
                                                if (mShareInfoObj.has("avatar")) {
                                                    mInfo.shareInfo.avatar = mShareInfoObj.getString("avatar");
                                                }
                                                if (mShareInfoObj.has("other_text")) {
                                                    mInfo.shareInfo.other_text = mShareInfoObj.getString("other_text");
                                                }
                                                if (mShareInfoObj.has("other_title")) {
                                                    mInfo.shareInfo.other_title = mShareInfoObj.getString("other_title");
                                                }
                                                if (mShareInfoObj.has("nickname")) {
                                                    mInfo.shareInfo.name = mShareInfoObj.getString("nickname");
                                                }
                                                if (mShareInfoObj.has("content")) {
                                                    mInfo.shareInfo.content = mShareInfoObj.getString("content");
                                                }

                                                if (mShareInfoObj.has("qr_code_info")) {
                                                    if (!TextUtils.isEmpty(mShareInfoObj.getString("qr_code_info"))) {
                                                        mInfo.shareInfo.qr_code_info = new PageDataInfo.QrCodeInfo1();
                                                        JSONObject mQrObj = new JSONObject(mShareInfoObj.getString("qr_code_info"));
                                                        if (mQrObj.has("version")) {
                                                            mInfo.shareInfo.qr_code_info.version = mQrObj.getString("version");
                                                        }
                                                        if (mQrObj.has("qr_code_url")) {
                                                            mInfo.shareInfo.qr_code_info.qr_code_url = mQrObj.getString("qr_code_url");
                                                        }
                                                        if (mQrObj.has("app_name")) {
                                                            mInfo.shareInfo.qr_code_info.app_name = mQrObj.getString("app_name");
                                                        }
                                                        if (mQrObj.has("text1")) {
                                                            mInfo.shareInfo.qr_code_info.text1 = mQrObj.getString("text1");
                                                        }
                                                        if (mQrObj.has("text2")) {
                                                            mInfo.shareInfo.qr_code_info.text2 = mQrObj.getString("text2");
                                                        }
                                                    }
                                                }
                                            }
                                        }


                                        if (mOpusJson.has("reply")) {
                                            // Each reply element becomes one CmtInfo, kept in
                                            // server order. An empty reply string leaves cmtInfo
                                            // not created here.
                                            if (!TextUtils.isEmpty(mOpusJson.getString("reply"))) {
                                                JSONArray replyArr;
                                                mInfo.cmtInfo = new ArrayList();
                                                replyArr = new JSONArray(mOpusJson.getString("reply"));
                                                for (int i = 0; i < replyArr.length(); i++) {
                                                    JSONObject replyObj = (JSONObject) replyArr.opt(i);
                                                    PageDataInfo.CmtInfo cInfo = new PageDataInfo.CmtInfo();
                                                    if (replyObj.has("art_id")) {
                                                        cInfo.artId = replyObj.getString("art_id");
                                                    }
                                                    if (replyObj.has("user_id")) {
                                                        cInfo.userId = replyObj.getString("user_id");
                                                    }
                                                    if (replyObj.has("cmt_id")) {
                                                        cInfo.cmtId = replyObj.getString("cmt_id");
                                                    }
                                                    if (replyObj.has("nickname")) {
                                                        cInfo.nickName = replyObj.getString("nickname");
                                                    }
                                                    if (replyObj.has("content")) {
                                                        cInfo.content = replyObj.getString("content");
                                                    }
                                                    if (replyObj.has("type")) {
                                                        cInfo.type = replyObj.getString("type");
                                                    }
                                                    if (replyObj.has("avatar")) {
                                                        cInfo.icon = replyObj.getString("avatar");
                                                    }
                                                    if (replyObj.has("background")) {
                                                        // background is read with getInt, so a non-numeric
                                                        // value throws and ends the decode. The other reply
                                                        // fields are read as strings.
                                                        cInfo.background = replyObj.getInt("background");
                                                    }

                                                    mInfo.cmtInfo.add(cInfo);
                                                }
                                            }
                                        }
                                        if (mOpusJson.has("stats")) {
                                            // The stats counts are kept as strings, and hit_count
                                            // is stored in shareCount.
                                            JSONObject mUserInfoJson = new JSONObject(mOpusJson.getString("stats"));
                                            if (mUserInfoJson.has("like_count")) {
                                                mInfo.likeCount = mUserInfoJson.getString("like_count");
                                            }
                                            if (mUserInfoJson.has("cmt_count")) {
                                                mInfo.commentCount = mUserInfoJson.getString("cmt_count");
                                            }
                                            if (mUserInfoJson.has("hit_count")) {
                                                mInfo.shareCount = mUserInfoJson.getString("hit_count");
                                            }
                                        }
                                        if (mOpusJson.has("actions")) {
                                            JSONObject mUserInfoJson = new JSONObject(mOpusJson.getString("actions"));
                                            if (mUserInfoJson.has("is_like")) {
                                                // is_like is read with getInt, so a non-numeric
                                                // value ends the decode like background does.
                                                mInfo.isLike = mUserInfoJson.getInt("is_like");
                                            }

                                        }
                                        // An item is added only after all of its sections have
                                        // parsed, so a failure part way through an item drops that
                                        // item entirely.
                                        mListInfo.mMyOpusList.add(mInfo);
                                    }
                                    return mListInfo;
                                }
                            }
                        }
                    } else {
                        // A non-200 code discards the empty list object created above, so the
                        // caller gets null rather than an empty list.
                        mListInfo = null;
                    }
                }
            } catch (Exception e) {
                // The catch only prints, so the method then returns mListInfo with whatever items
                // were added before the failure.
                e.printStackTrace();
            }
        }
        return mListInfo;
    }


    /**
     * Returns the last saved friends reply, decoded. It returns null when getFileJson yields null
     * or empty text.
     */
    public static PageDataInfo.FriendsOpusListInfo getCacheFriendsOpusData(){
        String fileJson = ServiceUtils.getFileJson(mFriendOpusCacheName);
        if (fileJson != null && fileJson.length() > 0){
            return decodeOpusListData(fileJson);
        }
        return null;
    }
    /**
     * Fetches the friends timeline and returns the decoded result in every case. The raw reply is
     * cached only when decoding gives code 0 and a non-empty list, so an error or an empty page
     * never overwrites the cached copy.
     */
    public static PageDataInfo.FriendsOpusListInfo getFriendsOpusListInfo(JSONObject paramsJson) {
        String url = URL_GET_OPUS_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_OPUS_WIFI[1]);
        Log.i("lgh", "  url:  " + url + "   getFriendsOpusListInfo  result:" + result);
        PageDataInfo.FriendsOpusListInfo decodeOpusListData = decodeOpusListData(result);
        if (decodeOpusListData != null && decodeOpusListData.code == 0) {
            if (decodeOpusListData.mFriendsOpusList.size() > 0){
                saveJsonToFile(result, mFriendOpusCacheName);
            }
        }

        return decodeOpusListData;
    }
    /**
     * Fetches the hot timeline, and caches the raw reply only for page 1 with decoded code 0, so
     * the cache holds the first page. page is read after the request. A missing or non-integer
     * page only prints the JSONException and leaves page at 0, so nothing is cached.
     */
    public static PageDataInfo.FriendsOpusListInfo getHotOpusListInfo(JSONObject paramsJson) {
        String url = URL_GET_HOT_OPUS_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_HOT_OPUS_WIFI[1]);
        PageDataInfo.FriendsOpusListInfo decodeOpusListData = decodeOpusListData(result);
        int page = 0;
        try {
            page = paramsJson.getInt("page");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (decodeOpusListData != null && decodeOpusListData.code == 0){
            if (page == 1){
                saveJsonToFile(result, mHomePageHotOpusCacheName);
            }
        }
        return decodeOpusListData;
    }
    /**
     * Returns the cached first hot page, decoded. It returns null when no cached text exists or it
     * is empty.
     */
    public static PageDataInfo.FriendsOpusListInfo getCacheHotOpusListInfo() {
        String fileJson = ServiceUtils.getFileJson(mHomePageHotOpusCacheName);
        if (fileJson != null && fileJson.length() > 0) {
            return decodeOpusListData(fileJson);
        }
        return null;
    }
}
