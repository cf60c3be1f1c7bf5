package com.velrivex.common.serverapi;

import android.text.TextUtils;
import com.velrivex.common.circle.CircleInfo;
import com.velrivex.common.friendbytag.SearchData;
import com.velrivex.common.meetpage.foodieData;
import com.velrivex.utils.JSONQuery;
import com.garnefen.circle.Configure;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Service request helpers for circle member removal, follow counts, search results
 * (tags, users, circles, threads) and audio chat login, with decoders for their JSON replies.
 */
public class ServiceUtils {

    /**
     * Each endpoint is a pair: index 0 is the path passed to getServiceJSON and index 1 is the
     * HTTP method. Keep both entries when editing a pair, because every caller reads them by
     * position.
     */
    private static final String[] URL_DELETTE_CIRCLE_MEMBER_WIFI = {
            "/public/index.php?r=quan/getOut","POST"};
    private static final String[] URL_GET_FOLLOW_COUNT_WIFI = {
        "/public/index.php?r=Friend/GetFriendsNum","GET"};
    private static final String[] URL_GET_SEARCH_DATA_COUNT_WIFI = {
        "/public/index.php?r=search/all","POST"};
     private static final String[] URL_GET_SEARCH_TAG_COUNT_WIFI = {
        "/public/index.php?r=search/tag","POST"};
     private static final String[] URL_GET_SEARCH_USER_COUNT_WIFI = {
        "/public/index.php?r=search/user","POST"};
     private static final String[] URL_GET_SEARCH_QUAN_COUNT_WIFI = {
        "/public/index.php?r=search/quan","POST"};
    private static final String[] URL_GET_AUDIOCHAT_LOGIN = {
            "/public/index.php?r=groupchat/join","GET"};


    /**
     * Reduces a reply to one string. It returns the "message" text when is_hit is 1, the literal
     * "success" when is_hit is 0, and null for any other is_hit value, an empty reply, a code
     * other than 200, a missing section or a parse error.
     */
    private static String decodewithoutinterest(String result){
        boolean empty = TextUtils.isEmpty(result);
        try{
            if(empty){
                return null;
            }else{
                JSONObject jsonObject = new JSONObject(result);
                if(jsonObject.has("code")){
                    int code = jsonObject.getInt("code");
                    if(code == 200){
                        if(jsonObject.has("data")
                                && !TextUtils.isEmpty(jsonObject.getString("data"))){
                            JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
                            if(jsonObject1.has("result")){
                                JSONObject jsonObject2 = new JSONObject(jsonObject1.getString("result"));
                                // getInt throws when is_hit is absent or not numeric, so such
                                // replies also end in the catch and return null.
                                int ishit = jsonObject2.getInt("is_hit");
                                if(ishit==1)
                                    return jsonObject2.getString("message");
                                if(ishit==0)
                                    return "success";
                            }
                        }
                    }
                }
            }
        }catch (Exception e){

        }
        return null;
    }

    /**
     * Sends the member-removal request. The reply is passed whole to decodeYonResultInfo, so any
     * status checking happens there.
     */
    public static CircleInfo.YONSuccessInfo toDeleteCircleMember(JSONObject paramsJson){
        String url = URL_DELETTE_CIRCLE_MEMBER_WIFI[0];
        String result = getServiceJSON(url,paramsJson,URL_DELETTE_CIRCLE_MEMBER_WIFI[1]);
        return decodeYonResultInfo(result);
    }

    /**
     * Fetches the follow count. The raw reply goes to decodeGetFansCountRes, which produces the
     * returned string.
     */
    public static String getFollowCount(JSONObject paramsJson){
        String url = URL_GET_FOLLOW_COUNT_WIFI[0];
        String result = getServiceJSON(url,paramsJson,URL_GET_FOLLOW_COUNT_WIFI[1]);
        return decodeGetFansCountRes(result);
    }

    /**
     * Runs a tag-only search and returns the decoded list. It returns null rather than an empty
     * list when the request or decoding fails.
     */
    public static ArrayList<PageDataInfo.UserTag> getuserTagsdata(JSONObject paramsJson){
        String url = URL_GET_SEARCH_TAG_COUNT_WIFI[0];
        String result = getServiceJSON(url,paramsJson,URL_GET_SEARCH_TAG_COUNT_WIFI[1]);
        return decodeGetuserTagsdata(result);
    }

    /**
     * Decodes the path code=200 -> data -> result -> tag -> data[] into UserTag entries. It
     * returns null for an empty reply, a non-200 code, a missing section or a parse error. It
     * returns an empty list only when tag.data is present and is an empty array.
     */
    private static ArrayList<PageDataInfo.UserTag>  decodeGetuserTagsdata(String result){
        boolean empty = TextUtils.isEmpty(result);
        ArrayList<PageDataInfo.UserTag> userTags = null;
        try{
            if(empty){
                return null;
            }else{
                JSONObject jsonObject = new JSONObject(result);
                if(jsonObject.has("code")){
                    int code = jsonObject.getInt("code");
                    if(code == 200){
                        // getString returns nested objects as their JSON text, and the next line
                        // parses that text again. This accepts "data" either as a real object or
                        // as a string that holds JSON.
                        if(jsonObject.has("data")
                                && !TextUtils.isEmpty(jsonObject.getString("data"))){
                            JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
                            if(jsonObject1.has("result")){
                                JSONObject jsonObject2 = new JSONObject(jsonObject1.getString("result"));
                                if(jsonObject2.has("tag")){
                                    JSONObject tagobj = new JSONObject(jsonObject2.getString("tag"));
                                    if(tagobj.has("data")){
                                        String mDataJsonStr = tagobj.getString("data");
                                        if(!TextUtils.isEmpty(mDataJsonStr)){
                                            // A non-empty tag.data that is not a JSON array throws
                                            // here. The whole call then returns null instead of an
                                            // empty list.
                                            JSONArray jsonLocationArray = new JSONArray(mDataJsonStr);
                                            userTags = new ArrayList<PageDataInfo.UserTag>();
                                            for( int j = 0; j < jsonLocationArray.length(); j++){
                                                // This cast assumes every element is an object. A
                                                // JSON null or a primitive element throws
                                                // ClassCastException, the catch swallows it, and
                                                // every tag parsed so far is lost.
                                                JSONObject tag = (JSONObject) jsonLocationArray.opt(j);
                                                PageDataInfo.UserTag usertag = new PageDataInfo.UserTag();
                                                // A missing key leaves the UserTag field at its
                                                // default. Entries are added even when they have no
                                                // id.
                                                if(tag.has("utag_id"))
                                                    usertag.tagId = tag.getString("utag_id");
                                                if(tag.has("name"))
                                                    usertag.tagName = tag.getString("name");
                                                if(tag.has("tag_img"))
                                                    usertag.tagimg = tag.getString("tag_img");
                                                userTags.add(usertag);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // This is still null whenever any required section was absent, so callers must
                // null-check before iterating.
                return userTags;
            }
        }catch (Exception e){
        }
        return null;
    }

    /**
     * Runs a user-only search. It uses the same null-on-failure rules as the tag search.
     */
    public static ArrayList<foodieData> getuserdata(JSONObject paramsJson){
        String url = URL_GET_SEARCH_USER_COUNT_WIFI[0];
        String result = getServiceJSON(url,paramsJson,URL_GET_SEARCH_USER_COUNT_WIFI[1]);
        return decodeGetuserdata(result);
    }

    /**
     * Same nesting and failure rules as the tag decoder, but it reads result.user.data into
     * foodieData. Unlike the combined search, it does not read user_idents.
     */
    private static ArrayList<foodieData>  decodeGetuserdata(String result){
        boolean empty = TextUtils.isEmpty(result);
        ArrayList<foodieData> users = null;
        try{
            if(empty){
                return null;
            }else{
                JSONObject jsonObject = new JSONObject(result);
                if(jsonObject.has("code")){
                    int code = jsonObject.getInt("code");
                    if(code == 200){
                        if(jsonObject.has("data")
                                && !TextUtils.isEmpty(jsonObject.getString("data"))){
                            JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
                            if(jsonObject1.has("result")){
                                JSONObject jsonObject2 = new JSONObject(jsonObject1.getString("result"));
                                if(jsonObject2.has("user")){
                                    JSONObject userobj = new JSONObject(jsonObject2.getString("user"));
                                    if(userobj.has("data")){
                                        String mDataJsonStr = userobj.getString("data");
                                        if(!TextUtils.isEmpty(mDataJsonStr)){
                                            JSONArray jsonLocationArray = new JSONArray(mDataJsonStr);
                                            users = new ArrayList<foodieData>();
                                            for( int j = 0; j < jsonLocationArray.length(); j++){
                                                JSONObject user = (JSONObject) jsonLocationArray.opt(j);
                                                foodieData users1 = new foodieData();
                                                if(user.has("user_id"))
                                                    users1.userId = user.getString("user_id");
                                                if(user.has("nickname"))
                                                    users1.username = user.getString("nickname");
                                                if(user.has("sex"))
                                                    users1.sex = user.getString("sex");
                                                if(user.has("signature"))
                                                    users1.sign = user.getString("signature");
                                                if(user.has("level"))
                                                    users1.level = user.getString("level");
                                                if(user.has("avatar"))
                                                    users1.avatar = user.getString("avatar");
                                                users.add(users1);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return users;
            }
        }catch (Exception e){
        }
        return null;
    }

    /**
     * Runs a circle-only search. It uses the same null-on-failure rules as the other single-type
     * searches.
     */
    public static ArrayList<CircleInfo.Circlemessage>getquandata(JSONObject paramsJson){
        String url = URL_GET_SEARCH_QUAN_COUNT_WIFI[0];
        String result = getServiceJSON(url,paramsJson,URL_GET_SEARCH_QUAN_COUNT_WIFI[1]);
        return decodeGetquandata(result);
    }

    /**
     * Same nesting and failure rules as the tag decoder, but it reads result.quan.data into
     * Circlemessage entries.
     */
    private static ArrayList<CircleInfo.Circlemessage>  decodeGetquandata(String result){
        boolean empty = TextUtils.isEmpty(result);
        ArrayList<CircleInfo.Circlemessage> quans = null;
        try{
            if(empty){
                return null;
            }else{
                JSONObject jsonObject = new JSONObject(result);
                if(jsonObject.has("code")){
                    int code = jsonObject.getInt("code");
                    if(code == 200){
                        if(jsonObject.has("data")
                                && !TextUtils.isEmpty(jsonObject.getString("data"))){
                            JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
                            if(jsonObject1.has("result")){
                                JSONObject jsonObject2 = new JSONObject(jsonObject1.getString("result"));
                                if(jsonObject2.has("quan")){
                                    JSONObject quanobj = new JSONObject(jsonObject2.getString("quan"));
                                    if(quanobj.has("data")){
                                        String mDataJsonStr = quanobj.getString("data");
                                        if(!TextUtils.isEmpty(mDataJsonStr)){
                                            JSONArray jsonLocationArray = new JSONArray(mDataJsonStr);
                                            quans = new ArrayList<CircleInfo.Circlemessage>();
                                            for( int j = 0; j < jsonLocationArray.length(); j++){
                                                JSONObject quan = (JSONObject) jsonLocationArray.opt(j);
                                                CircleInfo.Circlemessage circlemessage = new CircleInfo.Circlemessage();
                                                if(quan.has("quan_id"))
                                                    circlemessage.quan_id = quan.getString("quan_id");
                                                if(quan.has("cat_id"))
                                                    circlemessage.cat_id = quan.getString("cat_id");
                                                if(quan.has("name"))
                                                    circlemessage.name = quan.getString("name");
                                                if(quan.has("summary"))
                                                    circlemessage.summary = quan.getString("summary");
                                                if(quan.has("content"))
                                                    circlemessage.content = quan.getString("content");
                                                if(quan.has("quan_icon"))
                                                    circlemessage.quan_icon = quan.getString("quan_icon");
                                                quans.add(circlemessage);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return quans;
            }
        }catch (Exception e){
        }
        return null;
    }

    /**
     * Runs the combined search, which returns tags, users, circles and threads together in one
     * SearchData.
     */
    public static SearchData getsearchdata(JSONObject paramsJson){
        String url = URL_GET_SEARCH_DATA_COUNT_WIFI[0];
        String result = getServiceJSON(url,paramsJson,URL_GET_SEARCH_DATA_COUNT_WIFI[1]);
        return decodeGetsearchdata(result);
    }

    /**
     * Each section (tag, user, quan, thread) is optional. An exception in any section, even the
     * last one, makes the whole method return null, so sections decoded earlier are discarded too.
     */
    private static SearchData  decodeGetsearchdata(String result){
        boolean empty = TextUtils.isEmpty(result);
        SearchData users = null;
        try{
            if(empty){
                return null;
            }else{
                JSONObject jsonObject = new JSONObject(result);
                if(jsonObject.has("code")){
                    int code = jsonObject.getInt("code");
                    if(code == 200){
                        if(jsonObject.has("data")
                                && !TextUtils.isEmpty(jsonObject.getString("data"))){
                            JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
                            if(jsonObject1.has("result")){
                                JSONObject jsonObject2 = new JSONObject(jsonObject1.getString("result"));
                                // SearchData is created as soon as "result" exists. A result with
                                // none of the four sections therefore yields a non-null SearchData
                                // whose lists stay null, not empty.
                                users = new SearchData();
                                if(jsonObject2.has("tag")){
                                    JSONObject tagobj = new JSONObject(jsonObject2.getString("tag"));
                                    if(tagobj.has("data")) {
                                        String mDataJsonStr = tagobj.getString("data");
                                        if (!TextUtils.isEmpty(mDataJsonStr)) {
                                            JSONArray jsonLocationArray = new JSONArray(mDataJsonStr);
                                            users.tags = new ArrayList<PageDataInfo.UserTag>();
                                            for (int j = 0; j < jsonLocationArray.length(); j++) {
                                                JSONObject tag = (JSONObject) jsonLocationArray.opt(j);
                                                PageDataInfo.UserTag usertag = new PageDataInfo.UserTag();
                                                if (tag.has("utag_id"))
                                                    usertag.tagId = tag.getString("utag_id");
                                                if (tag.has("name"))
                                                    usertag.tagName = tag.getString("name");
                                                if (tag.has("tag_img"))
                                                    usertag.tagimg = tag.getString("tag_img");
                                                users.tags.add(usertag);
                                            }
                                        }
                                    }
                                    // The more-flag is only assigned when actions.more is present.
                                    // Otherwise moretag keeps whatever default SearchData gives
                                    // it.
                                    if(tagobj.has("actions")){
                                        JSONObject ACObject = new JSONObject(tagobj.getString("actions"));
                                        if(ACObject.has("more")){
                                            // Only the exact text "1" means more results exist. A
                                            // numeric 1 also passes because getString renders it
                                            // as "1", while values such as "true" or "2" count as
                                            // false.
                                            if("1".equals(ACObject.getString("more"))){
                                                users.moretag = true;
                                            }else{
                                                users.moretag = false;
                                            }
                                        }
                                    }
                                }
                                if(jsonObject2.has("user")){
                                    JSONObject tagobj = new JSONObject(jsonObject2.getString("user"));
                                    if(tagobj.has("data")) {
                                        String mDataJsonStr = tagobj.getString("data");
                                        if (!TextUtils.isEmpty(mDataJsonStr)) {
                                            JSONArray jsonLocationArray = new JSONArray(mDataJsonStr);
                                            users.users = new ArrayList<foodieData>();
                                            for (int j = 0; j < jsonLocationArray.length(); j++) {
                                                JSONObject user = (JSONObject) jsonLocationArray.opt(j);
                                                foodieData users1 = new foodieData();
                                                if (user.has("user_id"))
                                                    users1.userId = user.getString("user_id");
                                                // getJSONObject throws if user_idents is present but
                                                // is not an object, and that discards the entire
                                                // search result.
                                                if (user.has("user_idents")) {
                                                    JSONObject userIdents = user.getJSONObject("user_idents");
                                                    if (userIdents.has("kol")) {
                                                        // getInt accepts a number or a numeric string, so a
                                                        // "1" in the reply also becomes "1" here. A
                                                        // non-numeric kol throws and drops the whole result.
                                                        users1.kol = String.valueOf(userIdents.getInt("kol"));
                                                    }
                                                }
                                                if (user.has("nickname"))
                                                    users1.username = user.getString("nickname");
                                                if (user.has("sex"))
                                                    users1.sex = user.getString("sex");
                                                if (user.has("signature"))
                                                    users1.sign = user.getString("signature");
                                                if (user.has("level"))
                                                    users1.level = user.getString("level");
                                                if (user.has("avatar"))
                                                    users1.avatar = user.getString("avatar");
                                                users.users.add(users1);
                                            }
                                        }
                                    }
                                    // The user section reuses the same "more" rule: moreuser
                                    // becomes true only for "1".
                                    if(tagobj.has("actions")){
                                        JSONObject ACObject = new JSONObject(tagobj.getString("actions"));
                                        if(ACObject.has("more")){
                                            if("1".equals(ACObject.getString("more"))){
                                                users.moreuser = true;
                                            }else{
                                                users.moreuser = false;
                                            }
                                        }
                                    }
                                }
                                if(jsonObject2.has("quan")) {
                                    JSONObject quanobj = new JSONObject(jsonObject2.getString("quan"));
                                    if (quanobj.has("data")) {
                                        String mDataJsonStr = quanobj.getString("data");
                                        if (!TextUtils.isEmpty(mDataJsonStr)) {
                                            JSONArray jsonLocationArray = new JSONArray(mDataJsonStr);
                                            users.quans = new ArrayList<CircleInfo.Circlemessage>();
                                            for (int j = 0; j < jsonLocationArray.length(); j++) {
                                                JSONObject quan = (JSONObject) jsonLocationArray.opt(j);
                                                CircleInfo.Circlemessage circlemessage = new CircleInfo.Circlemessage();
                                                if (quan.has("quan_id"))
                                                    circlemessage.quan_id = quan.getString("quan_id");
                                                if (quan.has("cat_id"))
                                                    circlemessage.cat_id = quan.getString("cat_id");
                                                if (quan.has("name"))
                                                    circlemessage.name = quan.getString("name");
                                                if (quan.has("summary"))
                                                    circlemessage.summary = quan.getString("summary");
                                                if (quan.has("content"))
                                                    circlemessage.content = quan.getString("content");
                                                if (quan.has("quan_icon"))
                                                    circlemessage.quan_icon = quan.getString("quan_icon");
                                                users.quans.add(circlemessage);
                                            }
                                        }
                                    }
                                    // The circle section follows the same "more" rule for
                                    // morequan.
                                    if(quanobj.has("actions")){
                                        JSONObject ACObject = new JSONObject(quanobj.getString("actions"));
                                        if(ACObject.has("more")){
                                            if("1".equals(ACObject.getString("more"))){
                                                users.morequan = true;
                                            }else{
                                                users.morequan = false;
                                            }
                                        }
                                    }
                                }
                                // Thread counts such as post_count and view_count are kept as
                                // strings, so numeric values arrive in their JSON text form.
                                if(jsonObject2.has("thread")){
                                    JSONObject threadobj = new JSONObject(jsonObject2.getString("thread"));
                                    if(threadobj.has("data")){
                                        String mDataJsonStr = threadobj.getString("data");
                                        if(!TextUtils.isEmpty(mDataJsonStr)){
                                            JSONArray jsonLocationArray = new JSONArray(mDataJsonStr);
                                            users.threads = new ArrayList<CircleInfo.MyThreadInfomation>();
                                            for( int j = 0; j < jsonLocationArray.length(); j++){
                                                JSONObject thread = (JSONObject) jsonLocationArray.opt(j);
                                                CircleInfo.MyThreadInfomation mythread = new CircleInfo.MyThreadInfomation();
                                                if(thread.has("thread_id"))
                                                    mythread.thread_id = thread.getString("thread_id");
                                                if(thread.has("quan_id"))
                                                    mythread.quan_id = thread.getString("quan_id");
                                                if(thread.has("user_id"))
                                                    mythread.user_id = thread.getString("user_id");
                                                if(thread.has("post_count"))
                                                    mythread.post_count = thread.getString("post_count");
                                                if(thread.has("like_count"))
                                                    mythread.like_count = thread.getString("like_count");
                                                if(thread.has("view_count"))
                                                    mythread.view_count = thread.getString("view_count");
                                                if(thread.has("title"))
                                                    mythread.title = thread.getString("title");
                                                if(thread.has("summary"))
                                                    mythread.summary = thread.getString("summary");
                                                if(thread.has("content"))
                                                    mythread.content = thread.getString("content");
                                                users.threads.add(mythread);
                                            }
                                        }
                                    }
                                    // The thread section follows the same "more" rule for
                                    // morethread.
                                    if(threadobj.has("actions")){
                                        JSONObject ACObject = new JSONObject(threadobj.getString("actions"));
                                        if(ACObject.has("more")){
                                            if("1".equals(ACObject.getString("more"))){
                                                users.morethread = true;
                                            }else{
                                                users.morethread = false;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // On this path the result is null only when code is not 200 or "data" or "result"
                // is missing. A non-null result may still have null lists.
                return users;
            }
        }catch (Exception e){
        }
        return null;
    }

    /**
     * Joins an audio chat room. The result is null only when the reply is empty. Any non-empty
     * reply produces an info object, even one with a non-200 code, so callers must inspect
     * info.code before using other fields.
     */
    public static PageDataInfo.AudioChatLoginInfo audioChatLogin(JSONObject paramsJson) {
        PageDataInfo.AudioChatLoginInfo info = null;

        String url = URL_GET_AUDIOCHAT_LOGIN[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_AUDIOCHAT_LOGIN[1]);
        if (!TextUtils.isEmpty(result)) {
            // The constructor receives the raw reply, and resultStr is set again below only on the
            // 200 path.
            info = new PageDataInfo.AudioChatLoginInfo(result);
            JSONQuery jq = new JSONQuery(result);

            // For a non-200 outer code, info keeps the constructor's defaults and none of the
            // status fields below are set.
            if (jq.getInt("code") == 200) {
                // -1 is the fallback passed for a missing status code, and it keeps such a reply
                // off the success branch below.
                info.code = jq.getInt("data.status.code", -1);
                info.msg = jq.getString("data.status.msg");
                info.resultStr = result;

                // A status code of 0 is the only case in which room, cloud login, role and topic
                // data are read.
                if (info.code == 0) {
                    // The login uid is read once so that each role below can be compared with it.
                    // If it is null, every seated role, including the user's own, goes to
                    // otherRoles.
                    String myId = Configure.getLoginUid();

                    info.countdownForChangeTopic = jq.getInt("data.result.countdown");
                    info.roomId = jq.getString("data.result.room_id");
                    // 登入云相关
                    info.tencentSig = jq.getString("data.result.sub.tencent.sig");
                    info.tencentAppId = jq.getString("data.result.sub.tencent.appid");
                    info.tencentAppId3rd = jq.getString("data.result.sub.tencent.appid3rd");
                    info.tencentAccType = jq.getString("data.result.sub.tencent.acctype");

                    // This id picks the current topic out of the topics list below. If no topic
                    // matches, info.topic is left unassigned by this method.
                    String topicId = jq.getString("data.result.curr_theme_id");
                    JSONQuery[] roles = jq.getJSONQueryArray("data.result.userinfo");
                    if (roles != null) {
                        for (JSONQuery jsonRole : roles) {
                            PageDataInfo.RoleInfo roleInfo = new PageDataInfo.RoleInfo();

                            roleInfo.icon = jsonRole.getString("avatar");
                            roleInfo.name = jsonRole.getString("role");
                            // The -1 fallback for a missing seat means such roles are dropped by
                            // the seat check below.
                            roleInfo.site = jsonRole.getInt("seat", -1);
                            roleInfo.id = jsonRole.getString("user_id");
                            // Only a kol value of exactly 1 marks the role as a KOL. A missing
                            // value falls back to 0.
                            roleInfo.isKol = jsonRole.getInt("user_idents.kol", 0) == 1;

                            // Only seated roles are kept
                            if (roleInfo.site >= 0) {
                                // The user's own seated role is kept apart from the others. If the
                                // uid appears in more than one seated entry, the last one wins.
                                if (myId != null && myId.equals(roleInfo.id)) {
                                    info.myRoleInfo = roleInfo;
                                } else {
                                    info.otherRoles.add(roleInfo);
                                }
                            }
                        }
                    }

                    JSONQuery[] topics = jq.getJSONQueryArray("data.result.topics");
                    if (topics != null) {
                        for (JSONQuery jsonTopic : topics) {
                            PageDataInfo.TopicInfo topic = new PageDataInfo.TopicInfo();

                            topic.title = jsonTopic.getString("name");
                            topic.id = jsonTopic.getString("theme_id");

                            // Topics without a theme_id are neither listed nor eligible as the
                            // current topic.
                            if (topic.id != null) {
                                info.topics.add(topic);
                                // Should several topics share the current id, the last one in the
                                // array becomes info.topic.
                                if (topic.id.equals(topicId)) {
                                    info.topic = topic;
                                }
                            }
                        }
                    }

                }
            }
        }

        // Returning a partly filled info is intended: its code and msg carry the server's status
        // even when the room fields were not read.
        return info;
    }
}
