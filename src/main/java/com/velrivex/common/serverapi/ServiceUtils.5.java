package com.velrivex.common.serverapi;

import android.text.TextUtils;
import android.util.Log;
import com.velrivex.common.circle.CircleInfo;
import com.velrivex.common.mypage.MyInfo;
import com.velrivex.utils.JSONQuery;
import com.garnefen.circle.Configure;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * These are static helpers. Each public call sends paramsJson to one endpoint and turns the JSON
 * reply into model objects, and the private decoders hold the parsing rules.
 */
public class ServiceUtils {
    // My page process (我的页面流程)
    private static final String[] URL_GET_LOGIN_USER_WIFI = {"/public/index.php?r=User/LoginUserInfo","GET"};
    private static final String[] URL_GET_MY_PAGE_WIFI = {"/public/index.php?r=User/UserInfoById","GET"};
  
    // --------------------jionCircle----------------------------
    private static final String[] URL_GET_JION_CIRCLE = {"/public/index.php?r=quan/join","GET"};
    
    // --------------------QuitCircle----------------------------
    private static final String[] URL_GET_QUIT_CIRCLE = {"/public/index.php?r=quan/quit","GET"};
    
    // --------------------Establish circle----------------------------
    private static final String[] URL_POSTS_ESTABLISH_CIRCLE = {"/public/index.php?r=quan/create","POST"};
    
    // ----------------------getCircleTags--------------------------
    private static final String[] URL_GET_CIRCLE_TAGS = {"/public/index.php?r=quan/tags","GET"};
    
    /**
     * This is the file name getCacheLoginUserInfo reads the cached login-user JSON from.
     */
    private static String mLoginUserInfoCacheName = "mypage.json";
    
    /**
     * Parse opus list data
     */
    private static PageDataInfo.FriendsOpusListInfo decodeOpusListData(
            String result){
        PageDataInfo.FriendsOpusListInfo mListInfo = null;
        // Null or empty input returns null without parsing.
        if(result != null && !TextUtils.isEmpty(result)){
            // The list exists before parsing starts, so any parse failure after this point still
            // returns this object, possibly with some items, rather than null.
            mListInfo = new PageDataInfo.FriendsOpusListInfo();
            mListInfo.mFriendsOpusList = new ArrayList<PageDataInfo.OpusInfo>();
            try {
                JSONObject mJsonObject = new JSONObject(result);
                String mDataJsonStr;
                if(mJsonObject.has("code")) {
                    int resultCode = mJsonObject.getInt("code");
                    if (resultCode == 200) {
                        
                        // With a 200 code but no "data", the list comes back empty and code and
                        // msg are not set.
                        if (mJsonObject.has("data")) {
                            // "data" is read as text and parsed again. This accepts it either as a
                            // nested object or as a string holding JSON.
                            mDataJsonStr = mJsonObject.getString("data");
                            JSONObject mJsonObject1 = new JSONObject(mDataJsonStr);
                            if (mJsonObject1.has("status")
                                    && !TextUtils.isEmpty(mJsonObject1
                                            .getString("status"))) {
                                JSONObject statusObj = new JSONObject(
                                        mJsonObject1.getString("status"));
                                if (statusObj.has("code")) {
                                    // The list's code and msg come only from data.status, not from
                                    // the top-level code checked above.
                                    mListInfo.code = statusObj.getInt("code");
                                }
                                if (statusObj.has("msg")) {
                                    mListInfo.msg = statusObj.getString("msg");
                                }
                            }
                            if (mJsonObject1.has("result")) {
                                mDataJsonStr = mJsonObject1.getString("result");
                                // An empty "result" still returns the status fields with an empty
                                // opus list.
                                if (TextUtils.isEmpty(mDataJsonStr)) {
                                    return mListInfo;
                                }
                                JSONArray jsonLocationArray = new JSONArray(
                                        mDataJsonStr);
                                // Fields read with getInt (come_from_id, cover_img_islong,
                                // is_like, background) throw on non-numeric text. That drops the
                                // current item and every item after it.
                                for (int j = 0; j < jsonLocationArray.length(); j++) {
                                    // The cast assumes every element is an object. A JSON null or
                                    // a scalar element throws ClassCastException, which the outer
                                    // catch swallows, ending the loop with only the earlier items
                                    // kept.
                                    JSONObject mOpusJson = (JSONObject) jsonLocationArray
                                            .opt(j);
                                    PageDataInfo.OpusInfo mInfo = new PageDataInfo.OpusInfo();
                                    if (mOpusJson.has("user_id")) {
                                        mInfo.userId = mOpusJson
                                                .getString("user_id");
                                    }
                                    if (mOpusJson.has("art_id")) {
                                        mInfo.artId = mOpusJson
                                                .getString("art_id");
                                    }
                                    if (mOpusJson.has("content")) {
                                        mInfo.contentSource = mOpusJson
                                                .getString("content");
                                    }
                                    if (mOpusJson.has("cover_img_url")) {
                                        mInfo.bigImage = mOpusJson
                                                .getString("cover_img_url");
                                    }
                                    if (mOpusJson.has("source_img_url")) {
                                        // This inner catch confines a malformed image array to
                                        // this one field. imgUrls stays unset and the rest of the
                                        // item still parses.
                                        try {
                                            JSONArray imgArr = new JSONArray(
                                                    mOpusJson.getString("source_img_url"));
                                            mInfo.imgUrls = new String[imgArr
                                                    .length()];
                                            for (int i = 0; i < imgArr.length(); i++) {
                                                // Each entry is stored as its text form, so a nested
                                                // object becomes its JSON text and a JSON null
                                                // becomes "null".
                                                mInfo.imgUrls[i] = imgArr.get(i).toString();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (mOpusJson.has("cover_img_url_145")) {
                                        mInfo.smallImage = mOpusJson
                                                .getString("cover_img_url_145");
                                    }
                                    if (mOpusJson.has("add_time")) {
                                        mInfo.releaseTime = mOpusJson
                                                .getString("add_time");
                                    }
                                    if (mOpusJson.has("come_from_id")) {
                                        mInfo.come_from_id = mOpusJson
                                                .getInt("come_from_id");
                                    }
                                    if (mOpusJson.has("come_from_str")) {
                                        mInfo.come_from_str = mOpusJson
                                                .getString("come_from_str");
                                    }
                                    if (mOpusJson.has("title")) {
                                        mInfo.title = mOpusJson.getString("title");
                                    }
                                    // Android's getString returns the text "null" for a JSON null.
                                    // getInt would throw on it and abort the rest of the list, so
                                    // a null height or width is skipped and the field keeps its
                                    // default.
                                    if (mOpusJson.has("cover_img_height") && !"null".equals(mOpusJson.getString("cover_img_height"))) {
                                        mInfo.height = mOpusJson.getInt("cover_img_height");
                                    }
                                    if (mOpusJson.has("cover_img_width") && !"null".equals(mOpusJson.getString("cover_img_width"))) {
                                        mInfo.width = mOpusJson.getInt("cover_img_width");
                                    }
                                    if (mOpusJson.has("cover_img_islong")) {
                                        mInfo.isLongImage = mOpusJson.getInt("cover_img_islong");   
                                    }
                                    if (mOpusJson.has("location_info")) {
                                        JSONQuery loc = new JSONQuery(mOpusJson.getString("location_info"));
                                        mInfo.loca_summary = loc.getString("loca_summary");
                                        mInfo.longitude = loc.getString("longitude");
                                        mInfo.latitude = loc.getString("latitude");
                                        mInfo.loca_description = loc.getString("loca_description");
                                    }
                                    // The tags, reply and share blocks skip an empty string value.
                                    // When they are absent or empty, opusTag, cmtInfo and
                                    // shareInfo stay null rather than empty.
                                    if (mOpusJson.has("tags")
                                            && !TextUtils
                                                    .isEmpty(mOpusJson
                                                            .getString("tags"))) {
                                        // The tag list is created before the array is parsed, so a
                                        // malformed "tags" value leaves opusTag empty and non-null
                                        // when the item itself is lost.
                                        mInfo.opusTag = new ArrayList<PageDataInfo.InterestTagInfo>();

                                        JSONArray tagArr = new JSONArray(
                                                mOpusJson.getString("tags"));
                                        for (int i = 0; i < tagArr.length(); i++) {
                                            PageDataInfo.InterestTagInfo tagInfo = new PageDataInfo.InterestTagInfo();
                                            JSONObject tagObj = (JSONObject) tagArr
                                                    .opt(i);
                                            if (tagObj.has("id")) {
                                                tagInfo.tagId = tagObj
                                                        .getString("id");
                                            }
                                            if (tagObj.has("name")) {
                                                tagInfo.tagName = tagObj
                                                        .getString("name");
                                            }

                                            mInfo.opusTag.add(tagInfo);
                                        }
                                    }
                                    if (mOpusJson.has("user_info")) {
                                        mInfo.userInfo = new PageDataInfo.UserInfo();
                                        JSONObject mUserInfoJson = new JSONObject(
                                                mOpusJson.getString("user_info"));
                                        // The nickname and avatar are copied both to the flat item
                                        // fields and to userInfo, so both places must be kept in
                                        // step.
                                        if (mUserInfoJson.has("nickname")) {
                                            mInfo.username = mUserInfoJson
                                                    .getString("nickname");
                                            mInfo.userInfo.nickName = mUserInfoJson
                                                    .getString("nickname");
                                        }
                                        if (mUserInfoJson.has("avatar")) {
                                            mInfo.userImage = mUserInfoJson
                                                    .getString("avatar");
                                            mInfo.userInfo.picture = mUserInfoJson
                                                    .getString("avatar");
                                        }
                                        if (mUserInfoJson.has("realname")) {
                                            mInfo.userInfo.realName = mUserInfoJson
                                                    .getString("realname");
                                        }
                                        if (mUserInfoJson.has("sex")) {
                                            mInfo.userInfo.gender = mUserInfoJson
                                                .getString("sex");
                                        }
                                        if (mUserInfoJson.has("user_name")) {
                                            mInfo.userInfo.userName = mUserInfoJson
                                                    .getString("user_name");
                                        }
                                        if (mUserInfoJson.has("avatar")) {
                                            mInfo.userImage = mUserInfoJson
                                                    .getString("avatar");
                                            mInfo.userInfo.picture = mUserInfoJson
                                                    .getString("avatar");
                                        }
                                        
                                        if (mUserInfoJson.has("user_idents")) {
                                            JSONQuery qkol = new JSONQuery(mUserInfoJson.getString("user_idents"));
                                            mInfo.userInfo.isKol = qkol.getInt("kol");
                                        }
                                    }
                                    // The counts are kept as strings, exactly as sent, and
                                    // hit_count is what fills shareCount.
                                    if (mOpusJson.has("stats")) {
                                        JSONObject mUserInfoJson = new JSONObject(
                                                mOpusJson.getString("stats"));
                                        if (mUserInfoJson.has("like_count")) {
                                            mInfo.likeCount = mUserInfoJson
                                                    .getString("like_count");
                                        }
                                        if (mUserInfoJson.has("cmt_count")) {
                                            mInfo.commentCount = mUserInfoJson
                                                    .getString("cmt_count");
                                        }
                                        if (mUserInfoJson.has("hit_count")) {
                                            mInfo.shareCount = mUserInfoJson
                                                    .getString("hit_count");
                                        }
                                    }
                                    if (mOpusJson.has("actions")) {
                                        JSONObject mUserInfoJson = new JSONObject(
                                                mOpusJson.getString("actions"));
                                        if (mUserInfoJson.has("is_like")) {
                                            mInfo.isLike = mUserInfoJson
                                                    .getInt("is_like");
                                        }
                                    }
                                    if (mOpusJson.has("share_info")
                                            && !TextUtils
                                                    .isEmpty(mOpusJson
                                                            .getString("share_info"))) {
                                        mInfo.shareInfo = new PageDataInfo.ShareInfo2();
                                        JSONObject mShareInfoObj = new JSONObject(
                                                mOpusJson.getString("share_info"));
                                        if (mShareInfoObj.has("type")) {
                                            mInfo.shareInfo.type = mShareInfoObj
                                                    .getString("type");
                                        }
                                        if (mShareInfoObj.has("share_img_url")) {
                                            mInfo.shareInfo.share_img_url = mShareInfoObj
                                                    .getString("share_img_url");
                                        }
                                        if (mShareInfoObj.has("avatar")) {
                                            mInfo.shareInfo.avatar = mShareInfoObj
                                                    .getString("avatar");
                                        }
                                        if (mShareInfoObj.has("nickname")) {
                                            mInfo.shareInfo.name = mShareInfoObj
                                                    .getString("nickname");
                                        }
                                        if (mShareInfoObj.has("other_text")) {
                                            mInfo.shareInfo.other_text = mShareInfoObj
                                                    .getString("other_text");
                                        }
                                        if (mShareInfoObj.has("other_title")) {
                                            mInfo.shareInfo.other_title = mShareInfoObj
                                                    .getString("other_title");
                                        }
                                        if (mShareInfoObj.has("content")) {
                                            mInfo.shareInfo.content = mShareInfoObj
                                                    .getString("content");
                                        }
                                        // The QR block is only built when qr_code_info is present
                                        // and non-empty; otherwise qr_code_info stays null.
                                        if (mShareInfoObj.has("qr_code_info")
                                                && !TextUtils
                                                        .isEmpty(mShareInfoObj
                                                                .getString("qr_code_info"))) {
                                            mInfo.shareInfo.qr_code_info = new PageDataInfo.QrCodeInfo1();
                                            JSONObject mQrObj = new JSONObject(
                                                    mShareInfoObj.getString("qr_code_info"));
                                            if (mQrObj.has("version")) {
                                                mInfo.shareInfo.qr_code_info.version = mQrObj
                                                        .getString("version");
                                            }
                                            if (mQrObj.has("qr_code_url")) {
                                                mInfo.shareInfo.qr_code_info.qr_code_url = mQrObj
                                                        .getString("qr_code_url");
                                            }
                                            
                                            if (mQrObj.has("app_name")) {
                                                mInfo.shareInfo.qr_code_info.app_name = mQrObj
                                                        .getString("app_name");
                                            }
                                            if (mQrObj.has("text1")) {
                                                mInfo.shareInfo.qr_code_info.text1 = mQrObj
                                                        .getString("text1");
                                            }
                                            if (mQrObj.has("text2")) {
                                                mInfo.shareInfo.qr_code_info.text2 = mQrObj
                                                        .getString("text2");
                                            }
                                        }
                                    }
                                    if (mOpusJson.has("reply")
                                            && !TextUtils
                                                    .isEmpty(mOpusJson
                                                            .getString("reply"))) {
                                        // As with tags, cmtInfo is allocated before "reply" is
                                        // parsed as an array.
                                        mInfo.cmtInfo = new ArrayList<PageDataInfo.CmtInfo>();

                                        JSONArray replyArr = new JSONArray(
                                                mOpusJson.getString("reply"));
                                        // The replies use the same cast as the opus loop, so a
                                        // non-object reply aborts the whole list through the outer
                                        // catch.
                                        for (int i = 0; i < replyArr.length(); i++) {
                                            JSONObject replyObj = (JSONObject) replyArr
                                                    .opt(i);
                                            PageDataInfo.CmtInfo cInfo = new PageDataInfo.CmtInfo();
                                            if (replyObj.has("art_id")) {
                                                cInfo.artId = replyObj
                                                        .getString("art_id");
                                            }
                                            if (replyObj.has("user_id")) {
                                                cInfo.userId = replyObj
                                                        .getString("user_id");
                                            }
                                            if (replyObj.has("cmt_id")) {
                                                cInfo.cmtId = replyObj
                                                        .getString("cmt_id");
                                            }
                                            if (replyObj.has("nickname")) {
                                                cInfo.nickName = replyObj
                                                        .getString("nickname");
                                            }
                                            if (replyObj.has("content")) {
                                                cInfo.content = replyObj
                                                        .getString("content");
                                            }
                                            if (replyObj.has("type")) {
                                                cInfo.type = replyObj
                                                    .getString("type");
                                            }
                                            if (replyObj.has("avatar")) {
                                                cInfo.icon = replyObj
                                                        .getString("avatar");
                                            }
                                            if (replyObj.has("background")) {
                                                cInfo.background = replyObj
                                                .getInt("background");
                                            }
                                            if (replyObj.has("url")) {
                                                cInfo.url = replyObj
                                                .getString("url");
                                            }
                                            if (replyObj.has("from_control_num")) {
                                         cInfo.from_control_num = replyObj
                                        .getString("from_control_num");  
                                            }
                                            
                                            mInfo.cmtInfo.add(cInfo);
                                        }
                                    }
                                    // The item is appended only after every field has parsed, so
                                    // an exception anywhere inside it drops that item entirely.
                                    // The outer catch then stops the loop, and the items appended
                                    // before it are still returned.
                                    mListInfo.mFriendsOpusList.add(mInfo);
                                }
                            }
                        }
                    }else{
                        // A response whose top-level code is not 200 yields null. A response with
                        // no "code" key at all yields an empty, non-null list, so callers can tell
                        // these two cases apart.
                        mListInfo = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return mListInfo;
    }

    // Join Circle
    public static CircleInfo.YONSuccessInfo jionCircle(JSONObject paramsJson) {
        // Join, quit and establish share one pattern: send the params to the endpoint's path with
        // its method, then decode the yes/no result.
        String url = URL_GET_JION_CIRCLE[0];
        String result = ServiceUtils.getServiceJSON(url, paramsJson,
                URL_GET_JION_CIRCLE[1]);
        return decodeYonResultInfo(result);
    }

    // Quit Circle
    public static CircleInfo.YONSuccessInfo quitCircle(JSONObject paramsJson) {
        String url = URL_GET_QUIT_CIRCLE[0];
        String result = ServiceUtils.getServiceJSON(url, paramsJson,
                URL_GET_QUIT_CIRCLE[1]);
        return decodeYonResultInfo(result);
    }
    
    /**
     * To search tag
     */
    public static ArrayList<PageDataInfo.InterestTagInfo> getTags(JSONObject paramsJson) {
        String url = URL_GET_CIRCLE_TAGS[0];
        String result = ServiceUtils.getServiceJSON(url, paramsJson,
                URL_GET_CIRCLE_TAGS[1]);
        
        // The full raw response is logged at info level under the "circletag" tag before it is
        // decoded.
        Log.i("circletag", "tags--->" + result);
        return decodeCircleTagsData(result);
    }
    
   
    /**
     * To parse tag datas
     */
    private static ArrayList<PageDataInfo.InterestTagInfo> decodeCircleTagsData(
            String result){
        // Null means the body, "data" or "result" was missing or empty. A "result" of "[]" gives
        // an empty, non-null list.
        ArrayList<PageDataInfo.InterestTagInfo> datas = null;
        if(!TextUtils.isEmpty(result)){
            try {
                JSONObject mJsonObject = new JSONObject(result);
                    // No "code" check is made here, so any response carrying data.result is parsed
                    // whatever its status.
                    if (mJsonObject.has("data") && !TextUtils.isEmpty(mJsonObject.getString("data"))){
                        // Unlike the opus parser, which re-parses "data" from its string form,
                        // getJSONObject requires "data" to be a real object. A string value
                        // throws, and null is returned.
                        JSONObject dataJson = mJsonObject.getJSONObject("data");
                        if (dataJson.has("result") && !TextUtils.isEmpty(dataJson.getString("result"))){
                            datas = new ArrayList<PageDataInfo.InterestTagInfo>();
                            JSONArray tagJsonArray =new JSONArray(dataJson.getString("result"));
                            int arrayLen = tagJsonArray.length();
                            for(int i = 0; i < arrayLen;i++){
                                // Only JSONException is caught below. A non-object element here
                                // raises ClassCastException, which escapes this method and getTags
                                // to the caller.
                                JSONObject circleJson = (JSONObject)tagJsonArray.opt(i);
                                PageDataInfo.InterestTagInfo info = new PageDataInfo.InterestTagInfo();
                                // The tag is added before its fields are read. If a later read
                                // throws, the partly filled tag stays in the list that is returned
                                // after the catch.
                                datas.add(info);
                                
                                // Circle tags carry their id in "qtag_id". Opus tags use "id" for
                                // the same tagId field.
                                if(circleJson.has("qtag_id") && !TextUtils.isEmpty(circleJson.getString("qtag_id"))){
                                    info.tagId = circleJson.getString("qtag_id");
                                }
                                
                                if(circleJson.has("name") && !TextUtils.isEmpty(circleJson.getString("name"))){
                                    info.tagName = circleJson.getString("name");
                                }
                                // img_url and logo are copied even when empty, unlike the id and
                                // name above them.
                                if(circleJson.has("img_url")){
                                    info.bgIcon = circleJson.getString("img_url");
                                }
                                if(circleJson.has("logo")){
                                    info.preIcon = circleJson.getString("logo");
                                }
                                
                            }
                  
                        }
                            
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    
       return datas;
        
    }
    
    // Establish Circle
    public static CircleInfo.YONSuccessInfo establishCircle(JSONObject paramsJson) {
        String url = URL_POSTS_ESTABLISH_CIRCLE[0];
        String result = ServiceUtils.getServiceJSON(url, paramsJson,
                URL_POSTS_ESTABLISH_CIRCLE[1]);
        return decodeYonResultInfo(result);
    }
    
    

    /**
     * Get cache user info
     */
    public static MyInfo getCacheLoginUserInfo() {
        String fileJson = ServiceUtils.getFileJson(mLoginUserInfoCacheName);
        MyInfo info = null;
        // A missing or empty cache file gives null without calling the decoder.
        if (fileJson != null && fileJson.length() > 0){
            info = decodeMyPageData(fileJson);
        }
        return info;
    }
    
    /**
     * Get Login user info or user-friends info
     */
    public static MyInfo getLoginUserInfo(JSONObject paramsJson) {
        String url = URL_GET_LOGIN_USER_WIFI[0];
        String result = ServiceUtils.getServiceJSON(url, paramsJson,
                URL_GET_LOGIN_USER_WIFI[1]);
        // The full response body and the login uid are written to the debug log.
        Log.d("lgh","url-->" + url + "  userid:" + Configure.getLoginUid() + "result--->" + result);
        return decodeMyPageData(result);
    }
    
    /**
     * This uses the same decoder as getLoginUserInfo, so both return the same MyInfo shape. Only
     * the endpoint differs.
     */
    public static MyInfo getMyPageInfo(JSONObject paramsJson){
        String url = URL_GET_MY_PAGE_WIFI[0];
        String result = ServiceUtils.getServiceJSON(url, paramsJson,
                URL_GET_MY_PAGE_WIFI[1]);
        Log.d("lgh","url-->" + url + " userid:" + Configure.getLoginUid() + "  result-->" + result);
        return decodeMyPageData(result);
    }
}
