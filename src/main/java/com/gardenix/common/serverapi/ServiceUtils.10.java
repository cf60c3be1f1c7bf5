/*
 * Sends circle thread requests (like, unlike, delete, post list, detail list) to the server and
 * turns each JSON reply into circle info objects. Each public method takes a two-element endpoint
 * array, passes its URL and HTTP method name with the caller's parameters to getServiceJSON, and
 * hands the returned text to a private decoder. Every decoder first requires a top-level code of
 * 200 before it reads the nested data object, and returns null when that check fails. The decoders
 * read only their input string, so the calls need no particular order.
 */
package com.gardenix.common.serverapi;
import android.text.TextUtils;
import android.util.Log;
import com.gardenix.common.circle.CircleInfo.CircleDetailReplayInfos;
import com.gardenix.common.circle.CircleInfo.CircleImageInfo;
import com.gardenix.common.circle.CircleInfo.DetailReplayInfo;
import com.gardenix.common.circle.CircleInfo.OneThreadInfo;
import com.gardenix.common.circle.CircleInfo.ReplyListInfo;
import com.gardenix.common.circle.CircleInfo.ReplyListInfos;
import com.gardenix.common.circle.CircleInfo.ThreadDetailInfo;
import com.gardenix.common.circle.CircleInfo.YONSuccessInfo;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器交互类
 */
public class ServiceUtils {

    /**
     * Each endpoint array holds the full URL at index 0 and the HTTP method name at index 1, and
     * the two are always read together. This one is used by getPostsReplylInfo.
     */
    private static final String[] URL_GET_REPLY_POST_LIST_WIFI = {"https://api.app.example/prod/public/index.php?r=quanThread/getPostList", "GET",};
    /**
     * Endpoint for GetDetailsList, read as URL at index 0 and method at index 1.
     */
    private static final String[] URL_GET_DETAIL_REPLY_LIST_WIFI = {"https://api.app.example/prod/public/index.php?r=quanThread/GetDetailsList", "GET",};
    /**
     * Endpoint for incrThreadLike, sent as POST.
     */
    private static final String[] URL_POST_Like_NOTE_WIFI = {"https://api.app.example/prod/public/index.php?r=quanThread/incrThreadLike", "POST",};
    /**
     * Endpoint for decrThreadLike, sent as POST.
     */
    private static final String[] URL_POST_DISLike_NOTE_WIFI = {"https://api.app.example/prod/public/index.php?r=quanThread/decrThreadLike", "POST",};
    /**
     * Endpoint for deleteNote, sent as POST.
     */
    private static final String[] URL_POST_DELETE_NOTE_WIFI = {"https://api.app.example/prod/public/index.php?r=quanThread/destroy", "POST",};

    /**
     * 解析话题置顶返回数据
     */
    private static YONSuccessInfo threadTopData(String json) {
        // Stays null unless the top-level code is 200 and a data key exists. A null json, a
        // non-200 code and a reply without data therefore all give the caller null.
        YONSuccessInfo mSuccessInfo = null;
        if (json != null) {
            // 如果网络访问成功
            try {
                // Malformed text throws here. The catch below swallows it and the method still
                // returns null.
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("code")
                        && jsonObject.getInt("code") == 200) {
                    if (jsonObject.has("data")) {
                        // The object is created before data is parsed. If data or status then
                        // fails to parse, the caller gets a non-null object with default fields
                        // rather than null.
                        mSuccessInfo = new YONSuccessInfo();
                        // getString turns a nested object into its JSON text, so data may arrive
                        // either as an object or as a string holding JSON. Both forms parse here.
                        JSONObject jsonObject2 = new JSONObject(jsonObject.getString("data"));
                        if (jsonObject2.has("status")) {
                            JSONObject jsonObject3 = new JSONObject(jsonObject2.getString("status"));
                            if (jsonObject3.has("code")) {
                                // This inner status code is separate from the top-level 200. For
                                // example, {"code":200,"data":{"status":{"code":1,"msg":"ok"}}}
                                // gives code 1 and message "ok".
                                mSuccessInfo.code = jsonObject3.getInt("code");
                            }
                            if (jsonObject3.has("msg")) {
                                mSuccessInfo.message = jsonObject3.getString("msg");
                            }
                        }
                        // result is kept as text, so an object or array here comes through as its
                        // JSON string.
                        if (jsonObject2.has("result"))
                            mSuccessInfo.result = jsonObject2.getString("result");
                    }
                }
            } catch (Exception e) {
                // The catch takes any Exception, so a failure part-way returns whatever fields
                // were already set.
                e.printStackTrace();
            }
        }
        return mSuccessInfo;
    }

    /**
     * 点赞
     */
    public static YONSuccessInfo incrThreadLike(JSONObject jsonParams) {
        // The caller's params go to getServiceJSON unchanged. Its reply, which may be null, goes
        // straight to the decoder.
        String result = getServiceJSON(URL_POST_Like_NOTE_WIFI[0], jsonParams, URL_POST_Like_NOTE_WIFI[1]);
        return incrThreadLikeData(result);
    }

    /**
     * Uses the same rules as threadTopData. It returns null unless the top-level code is 200 and
     * data is present. Once data exists, a non-null object is returned with code and message from
     * data.status and result as text.
     */
    private static YONSuccessInfo incrThreadLikeData(String result) {
        YONSuccessInfo mSuccessInfo = null;
        if (result != null) {
            // 如果网络访问成功
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("code")
                        && jsonObject.getInt("code") == 200) {
                    if (jsonObject.has("data")) {
                        // Created before the inner parse, so a malformed data value still yields
                        // an empty, non-null object.
                        mSuccessInfo = new YONSuccessInfo();
                        JSONObject jsonObject2 = new JSONObject(jsonObject.getString("data"));
                        if (jsonObject2.has("status")) {
                            JSONObject jsonObject3 = new JSONObject(jsonObject2.getString("status"));
                            if (jsonObject3.has("code")) {
                                // getInt also accepts a numeric string such as "0". Any other text
                                // throws, the catch below takes it, and code keeps its default.
                                mSuccessInfo.code = jsonObject3.getInt("code");
                            }
                            if (jsonObject3.has("msg")) {
                                mSuccessInfo.message = jsonObject3.getString("msg");
                            }
                        }
                        if (jsonObject2.has("result"))
                            mSuccessInfo.result = jsonObject2.getString("result");
                    }
                }
            } catch (Exception e) {
                // A failure here leaves code, message or result unset on the already-created
                // object.
                e.printStackTrace();
            }
        }
        return mSuccessInfo;
    }

    /**
     * 取消赞
     */
    public static YONSuccessInfo decrThreadLike(JSONObject jsonParams) {
        // Same flow as incrThreadLike but against the unlike endpoint. The reply is decoded by
        // decrThreadLikeData, which reads the same fields.
        String result = getServiceJSON(URL_POST_DISLike_NOTE_WIFI[0], jsonParams, URL_POST_DISLike_NOTE_WIFI[1]);
        return decrThreadLikeData(result);
    }

    /**
     * Decodes the unlike reply with the same field layout as the like reply. It returns null when
     * the input is null, the top-level code is not 200, or data is missing.
     */
    private static YONSuccessInfo decrThreadLikeData(String result) {
        YONSuccessInfo mSuccessInfo = null;
        if (result != null) {
            // 如果网络访问成功
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("code")
                        && jsonObject.getInt("code") == 200) {
                    if (jsonObject.has("data")) {
                        // As in the like decoder, the object exists before data is parsed, so
                        // inner parse failures return defaults rather than null.
                        mSuccessInfo = new YONSuccessInfo();
                        JSONObject jsonObject2 = new JSONObject(jsonObject.getString("data"));
                        if (jsonObject2.has("status")) {
                            JSONObject jsonObject3 = new JSONObject(jsonObject2.getString("status"));
                            if (jsonObject3.has("code")) {
                                mSuccessInfo.code = jsonObject3.getInt("code");
                            }
                            if (jsonObject3.has("msg")) {
                                mSuccessInfo.message = jsonObject3.getString("msg");
                            }
                        }
                        if (jsonObject2.has("result"))
                            mSuccessInfo.result = jsonObject2.getString("result");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mSuccessInfo;
    }

    /**
     * 删除话题
     */
    public static YONSuccessInfo deleteNote(JSONObject jsonParams) {
        // The delete request is built only from the caller's params. Identifying the thread is up
        // to them.
        String result = getServiceJSON(URL_POST_DELETE_NOTE_WIFI[0], jsonParams, URL_POST_DELETE_NOTE_WIFI[1]);

        // The raw reply is logged before decoding. When there is no reply, the log shows the text
        // null.
        Log.i("circletag", "deleteNoteInfo-------->" + result);
        return decodeDeleteData(result);
    }

    /**
     * Unlike the other YONSuccessInfo decoders, this one parses data before creating the result
     * object. A malformed data value therefore yields null here, not an empty object.
     */
    private static YONSuccessInfo decodeDeleteData(String json) {
        YONSuccessInfo mSuccessInfo = null;
        if (json != null) {
            // 如果网络访问成功
            try {
                JSONObject json_dataObject = new JSONObject(json);
                if (json_dataObject.has("code")
                        && json_dataObject.getInt("code") == 200) {
                    if (json_dataObject.has("data")) {
                        JSONObject data_resultObject = new JSONObject(json_dataObject.getString("data"));
                        // Only reached once data has parsed, so a non-null result means data was
                        // valid JSON.
                        mSuccessInfo = new YONSuccessInfo();
                        if (data_resultObject.has("status")) {

                            JSONObject status_resultObject = new JSONObject(data_resultObject.getString("status"));
                            if (status_resultObject.has("code")) {
                                // Reads the inner status code, e.g. data
                                // {"status":{"code":0,"msg":"x"}} gives code 0 and message "x".
                                mSuccessInfo.code = (status_resultObject.getInt("code"));
                            }
                            if (status_resultObject.has("msg")) {
                                mSuccessInfo.message = status_resultObject.getString("msg");
                            }
                        }
                        // result is copied as text whatever its JSON type.
                        if (data_resultObject.has("result"))
                            mSuccessInfo.result = (data_resultObject.getString("result"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mSuccessInfo;
    }

    /**
     * 获取帖子列表
     */
    public static ReplyListInfos getPostsReplylInfo(JSONObject jsonParams) {
        // Sends the list query with the GET method name from the endpoint array.
        String result = getServiceJSON(URL_GET_REPLY_POST_LIST_WIFI[0], jsonParams, URL_GET_REPLY_POST_LIST_WIFI[1]);

        // Logs the raw list reply before decoding.
        Log.i("lwjtag", "ReplylInfo-------->" + result);
        return decodeReplayListData(result);
    }

    /**
     * Builds a ReplyListInfos whose infos list has one entry per element of data.result, in the
     * same order. Only JSONException is caught, so the cast of each element to JSONObject must
     * hold. A failure part-way returns the object built so far, including a half-filled last
     * entry.
     */
    private static ReplyListInfos decodeReplayListData(String result) {
        ReplyListInfos mReplyListInfos = null;
        // TextUtils.isEmpty is true for null as well as "", so an empty reply returns null without
        // parsing.
        if (result != null && !TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // All four conditions must hold. A 200 reply whose data is an empty string returns
                // null.
                if (jsonObject.has("code") && jsonObject.getInt("code") == 200 && jsonObject.has("data")
                        && !TextUtils.isEmpty(jsonObject.getString("data"))) {
                    JSONObject jsonObject2 = new JSONObject(jsonObject.getString("data"));
                    // A missing or empty result also returns null, even though the top-level code
                    // was 200.
                    if (jsonObject2.has("result") && !TextUtils.isEmpty(jsonObject2.getString("result"))) {
                        mReplyListInfos = new ReplyListInfos();
                        // result must be JSON array text. If it is an object, the throw here
                        // returns the new ReplyListInfos with infos still unset.
                        JSONArray listArray = new JSONArray(jsonObject2.getString("result"));
                        mReplyListInfos.infos = new ArrayList<ReplyListInfo>();
                        for (int i = 0; i < listArray.length(); i++) {
                            ReplyListInfo mReplyListInfo = new ReplyListInfo();
                            // Each entry is added before it is filled, so list positions match
                            // array positions even if a later field fails.
                            mReplyListInfos.infos.add(mReplyListInfo);
                            JSONObject list_resultObject = (JSONObject) listArray.opt(i);
                            // css is taken only from the first element. If three items all carry
                            // css, only item 0's is kept. If item 0 lacks it, htmlCss stays unset
                            // even when later items have it.
                            if (list_resultObject.has("css") && i == 0) {
                                mReplyListInfos.htmlCss = list_resultObject.getString("css");
                            }
                            if (list_resultObject.has("thread_id")) {
                                // thread_id is stored as topic_id. getString turns a number into
                                // text, so 42 becomes "42".
                                mReplyListInfo.topic_id = (list_resultObject.getString("thread_id"));
                            }
                            if (list_resultObject.has("quan_id")) {
                                mReplyListInfo.quan_id = (list_resultObject.getString("quan_id"));
                            }
                            if (list_resultObject.has("user_id")) {
                                mReplyListInfo.user_id = (list_resultObject.getString("user_id"));
                            }
                            if (list_resultObject.has("follow_id")) {
                                mReplyListInfo.follow_id = (list_resultObject.getString("follow_id"));
                            }
                            if (list_resultObject.has("like_count")) {
                                // like_count is kept as text in topic_praise_num, not converted to
                                // a number.
                                mReplyListInfo.topic_praise_num = (list_resultObject.getString("like_count"));
                            }
                            if (list_resultObject.has("post_count")) {
                                mReplyListInfo.post_count = (list_resultObject.getString("post_count"));
                            }
                            if (list_resultObject.has("add_time")) {
                                // add_time is copied as given, with no date parsing.
                                mReplyListInfo.topic_relese_time = (list_resultObject.getString("add_time"));
                            }
                            if (list_resultObject.has("content")) {
                                mReplyListInfo.topic_content = (list_resultObject.getString("content"));
                            }

                            // custom_data is optional. When absent or empty, neither re_img nor
                            // imageSouce is touched for this item.
                            if (list_resultObject.has("custom_data")
                                    && !TextUtils.isEmpty(list_resultObject.getString("custom_data"))) {
                                JSONObject custom_dataObject = new JSONObject(
                                        list_resultObject.getString("custom_data"));
                                if (custom_dataObject.has("img_info")
                                        && !TextUtils.isEmpty(custom_dataObject.getString("img_info"))) {
                                    JSONObject data_object = new JSONObject(custom_dataObject.getString("img_info"));
                                    // img_info must wrap its images in a data array. Without that
                                    // key, re_img stays unset.
                                    if (data_object.has("data")) {
                                        JSONArray data_array = new JSONArray(data_object.getString("data"));
                                        List<CircleImageInfo> re_img = new ArrayList<CircleImageInfo>();
                                        // The list is attached before filling, so an empty data
                                        // array leaves a non-null, empty re_img.
                                        mReplyListInfo.re_img = re_img;
                                        for (int j = 0; j < data_array.length(); j++) {
                                            CircleImageInfo imageInfo = new CircleImageInfo();
                                            re_img.add(imageInfo);
                                            // Each image element is cast to JSONObject like the
                                            // outer items.
                                            JSONObject img_object = (JSONObject) data_array.opt(j);
                                            // Images without size440 stay in the list with default
                                            // fields, so re_img has as many entries as the data
                                            // array.
                                            if (img_object.has("size440")) {
                                                JSONObject size440_object = new JSONObject(
                                                        img_object.getString("size440"));
                                                if (size440_object.has("url_nocdn")) {
                                                    imageInfo.url = (size440_object.getString("url_nocdn"));
                                                }
                                                if (size440_object.has("width")) {
                                                    // width and height go through getInt, so numeric
                                                    // strings such as "440" are accepted.
                                                    imageInfo.width = (size440_object.getInt("width"));
                                                }
                                                if (size440_object.has("height")) {
                                                    imageInfo.height = (size440_object.getInt("height"));
                                                }
                                            }
                                        }
                                    }
                                }
                                // img_source is read whether or not img_info was present; the two
                                // are independent.
                                if (custom_dataObject.has("img_source")) {
                                    JSONArray data_array = new JSONArray(custom_dataObject.getString("img_source"));
                                    // An empty img_source array leaves imageSouce untouched.
                                    // Otherwise it gets one slot per element, filled by optString.
                                    if (data_array != null && data_array.length() > 0) {
                                        mReplyListInfo.imageSouce = new String[data_array.length()];
                                        for (int j = 0; j < data_array.length(); j++) {
                                            mReplyListInfo.imageSouce[j] = data_array.optString(j);
                                        }
                                    }
                                }
                            }

                            // User fields come from a nested userinfo object. An empty userinfo
                            // value skips them all.
                            if (list_resultObject.has("userinfo")
                                    && !TextUtils.isEmpty(list_resultObject.getString("userinfo"))) {
                                JSONObject userinfoObject = new JSONObject(list_resultObject.getString("userinfo"));
                                if (userinfoObject.has("avatar")) {
                                    mReplyListInfo.topic_user_img_url = (userinfoObject.getString("avatar"));
                                }
                                if (userinfoObject.has("nickname")) {
                                    mReplyListInfo.topic_nickname = (userinfoObject.getString("nickname"));
                                }
                                if (userinfoObject.has("level")) {
                                    mReplyListInfo.level = (userinfoObject.getString("level"));
                                }
                                if (userinfoObject.has("sex")) {
                                    mReplyListInfo.sex = (userinfoObject.getString("sex"));
                                }
                            }

                            if (list_resultObject.has("actions")) {
                                JSONObject actionsObject = new JSONObject(list_resultObject.getString("actions"));
                                if (actionsObject.has("is_like")) {
                                    // is_like is read with getInt, so 1 or "1" both give 1.
                                    mReplyListInfo.is_like = (actionsObject.getInt("is_like"));
                                }
                            }

                            if (list_resultObject.has("ui")) {
                                JSONObject uiObject = new JSONObject(list_resultObject.getString("ui"));
                                if (uiObject.has("del_btn")) {
                                    JSONObject del_btnObject = new JSONObject(uiObject.getString("del_btn"));
                                    if (del_btnObject.has("is_show_status")) {
                                        String show_status = del_btnObject.getString("is_show_status");
                                        // For example, "1", or the number 1 (which getString turns
                                        // into "1"), gives true. "0", "true" or "" give false. A
                                        // missing is_show_status leaves the field untouched.
                                        if (show_status.equals("1")) {
                                            mReplyListInfo.delete_is_show_status = true;
                                        } else {
                                            mReplyListInfo.delete_is_show_status = false;
                                        }
                                    }
                                    if (del_btnObject.has("name")) {
                                        // delete_name is read independently of is_show_status.
                                        mReplyListInfo.delete_name = del_btnObject.getString("name");
                                    }
                                }
                            }

                            if (list_resultObject.has("share")) {
                                JSONObject share_Object = new JSONObject(list_resultObject.getString("share"));
                                if (share_Object.has("one_thread")) {
                                    // share.one_thread is kept as raw text in re_one_thread, not
                                    // parsed further.
                                    mReplyListInfo.re_one_thread = (share_Object.getString("one_thread"));
                                }
                            }

                            if (list_resultObject.has("share_info")) {
                                // otInfo is created whenever share_info exists, even without
                                // one_thread. Callers can then see a non-null otInfo with default
                                // fields.
                                mReplyListInfo.otInfo = new OneThreadInfo();
                                JSONObject shareInfoObject = new JSONObject(list_resultObject.getString("share_info"));
                                if (shareInfoObject.has("one_thread")) {
                                    // The one_thread fields below are copied one by one. Each
                                    // missing key leaves its field unset.
                                    JSONObject oneThreadObject = new JSONObject(shareInfoObject.getString("one_thread"));

                                    if (oneThreadObject.has("type")) {
                                        mReplyListInfo.otInfo.ot_type = oneThreadObject.getString("type");
                                    }
                                    if (oneThreadObject.has("title")) {
                                        mReplyListInfo.otInfo.ot_title = oneThreadObject.getString("title");
                                    }
                                    if (oneThreadObject.has("content")) {
                                        mReplyListInfo.otInfo.ot_content = oneThreadObject.getString("content");
                                    }
                                    if (oneThreadObject.has("share_url")) {
                                        mReplyListInfo.otInfo.ot_share_url = oneThreadObject.getString("share_url");
                                    }
                                    if (oneThreadObject.has("share_img_url")) {
                                        mReplyListInfo.otInfo.ot_share_img_url = oneThreadObject.getString("share_img_url");
                                    }
                                    if (oneThreadObject.has("other_title")) {
                                        mReplyListInfo.otInfo.ot_other_title = oneThreadObject.getString("other_title");
                                    }
                                    if (oneThreadObject.has("other_text")) {
                                        mReplyListInfo.otInfo.ot_other_text = oneThreadObject.getString("other_text");
                                    }
                                }
                            }

                        }
                        // Returns after the loop. This is the same object the final return would
                        // give.
                        return mReplyListInfos;
                    }
                }
            } catch (JSONException e) {
                // Only JSONException is caught here. A partially built mReplyListInfos, if one
                // exists, falls through to the final return.
                e.printStackTrace();
            }

        }
        // Null unless data.result was present and non-empty.
        return mReplyListInfos;
    }

    /**
     * 获取帖子详情
     */
    public static CircleDetailReplayInfos GetDetailsList(JSONObject jsonParams) {
        // Sends the detail query and passes the raw reply, which may be null, to
        // decodeDetailsList.
        String result = getServiceJSON(URL_GET_DETAIL_REPLY_LIST_WIFI[0], jsonParams, URL_GET_DETAIL_REPLY_LIST_WIFI[1]);

        return decodeDetailsList(result);
    }

    /**
     * Builds a CircleDetailReplayInfos with a status code and one DetailReplayInfo per element of
     * data.result. Only JSONException is caught, and partial results are returned as they stand.
     */
    private static CircleDetailReplayInfos decodeDetailsList(String result) {
        CircleDetailReplayInfos mReplyListInfos = null;
        if (result != null && !TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("code") && jsonObject.getInt("code") == 200 && jsonObject.has("data")
                        && !TextUtils.isEmpty(jsonObject.getString("data"))) {
                    // Created as soon as the top-level checks pass. The caller therefore gets a
                    // non-null object, with code from status, even when result is missing or fails
                    // to parse.
                    mReplyListInfos = new CircleDetailReplayInfos();
                    JSONObject jsonObject2 = new JSONObject(jsonObject.getString("data"));
                    if (jsonObject2.has("status")) {
                        JSONObject statusObject = new JSONObject(jsonObject2.getString("status"));
                        // code comes from data.status.code, not from the top-level 200.
                        if (statusObject.has("code"))
                            mReplyListInfos.code = (statusObject.getInt("code"));
                    }
                    if (jsonObject2.has("result")) {
                        JSONArray ListArray = new JSONArray(jsonObject2.getString("result"));
                        // An empty result array leaves infos unset rather than empty, so callers
                        // must handle null infos on a 200 reply.
                        if (ListArray != null && ListArray.length() > 0) {

                            mReplyListInfos.infos = new ArrayList<DetailReplayInfo>();

                            for (int i = 0; i < ListArray.length(); i++) {
                                JSONObject resultObject = (JSONObject) ListArray.opt(i);
                                DetailReplayInfo mDetailReplayInfo = new DetailReplayInfo();
                                // Added before filling, so list order follows the array and a
                                // parse error leaves a partly filled last entry.
                                mReplyListInfos.infos.add(mDetailReplayInfo);

                                if (resultObject.has("quan_id"))
                                    mDetailReplayInfo.quan_id = (resultObject.getString("quan_id"));
                                if (resultObject.has("is_top"))
                                    mDetailReplayInfo.isTop = (resultObject.getString("is_top"));
                                if (resultObject.has("thread_id"))
                                    mDetailReplayInfo.topic_id = (resultObject.getString("thread_id"));
                                if (resultObject.has("user_id"))
                                    mDetailReplayInfo.userId = (resultObject.getString("user_id"));
                                if (resultObject.has("post_count"))
                                    mDetailReplayInfo.postCount = (resultObject.getString("post_count"));
                                if (resultObject.has("like_count"))
                                    mDetailReplayInfo.likeCount = (resultObject.getString("like_count"));
                                if (resultObject.has("follow_id"))
                                    mDetailReplayInfo.followId = (resultObject.getString("follow_id"));
                                if (resultObject.has("add_time"))
                                    mDetailReplayInfo.addTime = (resultObject.getString("add_time"));
                                if (resultObject.has("title"))
                                    mDetailReplayInfo.title = (resultObject.getString("title"));
                                if (resultObject.has("content"))
                                    mDetailReplayInfo.content = (resultObject.getString("content"));
                                if (resultObject.has("quan_name"))
                                    mDetailReplayInfo.circleName = (resultObject.getString("quan_name"));
                                if (resultObject.has("quan_icon"))
                                    mDetailReplayInfo.circleIcon = (resultObject.getString("quan_icon"));

                                // css must be non-empty and come from the first element. A css on
                                // any later element is ignored.
                                if (resultObject.has("css")
                                        && !TextUtils.isEmpty(resultObject.getString("css")) && i == 0) {
                                    mReplyListInfos.htmlCss = (resultObject.getString("css"));
                                }

                                if (resultObject.has("custom_data")
                                        && !TextUtils.isEmpty(resultObject.getString("custom_data"))) {
                                    // Only img_source is read from custom_data here. Other keys in
                                    // it are ignored.
                                    JSONObject data_object = new JSONObject(resultObject.getString("custom_data"));
                                    if (data_object.has("img_source")) {
                                        JSONArray img_sourceArray = new JSONArray(
                                                data_object.getString("img_source"));
                                        // An empty img_source leaves imgSource untouched.
                                        // Otherwise every slot is filled by optString.
                                        if (img_sourceArray != null && img_sourceArray.length() > 0) {
                                            mDetailReplayInfo.imgSource = new String[img_sourceArray.length()];
                                            for (int j = 0; j < img_sourceArray.length(); j++) {
                                                mDetailReplayInfo.imgSource[j] = img_sourceArray.optString(j);
                                            }
                                        }
                                    }
                                }

                                // User fields come from the nested userinfo object and are skipped
                                // when it is empty.
                                if (resultObject.has("userinfo")
                                        && !TextUtils.isEmpty(resultObject.getString("userinfo"))) {
                                    JSONObject userinfoObject = new JSONObject(resultObject.getString("userinfo"));
                                    if (userinfoObject.has("avatar")) {
                                        mDetailReplayInfo.avatar = (userinfoObject.getString("avatar"));
                                    }
                                    if (userinfoObject.has("nickname")) {
                                        mDetailReplayInfo.userName = (userinfoObject.getString("nickname"));
                                    }
                                    if (userinfoObject.has("level")) {
                                        mDetailReplayInfo.level = (userinfoObject.getString("level"));
                                    }
                                    if (userinfoObject.has("sex")) {
                                        mDetailReplayInfo.userSex = (userinfoObject.getString("sex"));
                                    }
                                }

                                if (resultObject.has("actions")) {
                                    JSONObject actionsObject = new JSONObject(resultObject.getString("actions"));
                                    // Each flag uses getInt, so 0/1 as a number or numeric string
                                    // both work. A missing key leaves the field at its default.
                                    if (actionsObject.has("is_like"))
                                        mDetailReplayInfo.islike = (actionsObject.getInt("is_like"));
                                    if (actionsObject.has("is_del"))
                                        mDetailReplayInfo.isDel = (actionsObject.getInt("is_del"));
                                    if (actionsObject.has("is_collect"))
                                        mDetailReplayInfo.isCollect = (actionsObject.getInt("is_collect"));
                                    if (actionsObject.has("can_top"))
                                        mDetailReplayInfo.canTop = (actionsObject.getInt("can_top"));
                                }
                                if (resultObject.has("share_info")) {
                                    JSONObject share_info = new JSONObject(resultObject.getString("share_info"));
                                    // Both share objects are created whenever share_info exists.
                                    // Missing one_thread or thread_detail leaves them non-null
                                    // with default fields.
                                    mDetailReplayInfo.oneThreadInfo = new OneThreadInfo();
                                    mDetailReplayInfo.threadDetailInfo = new ThreadDetailInfo();
                                    // one_thread must be present and non-empty before its fields
                                    // are read.
                                    if (share_info.has("one_thread")
                                            && !TextUtils.isEmpty(share_info.getString("one_thread"))) {
                                        JSONObject oneThreadObject = new JSONObject(share_info.getString("one_thread"));
                                        if (oneThreadObject.has("type")) {
                                            mDetailReplayInfo.oneThreadInfo.ot_type = oneThreadObject.getString("type");
                                        }
                                        if (oneThreadObject.has("title")) {
                                            mDetailReplayInfo.oneThreadInfo.ot_title = oneThreadObject.getString("title");
                                        }
                                        if (oneThreadObject.has("content")) {
                                            mDetailReplayInfo.oneThreadInfo.ot_content = oneThreadObject.getString("content");
                                        }
                                        if (oneThreadObject.has("other_title")) {
                                            mDetailReplayInfo.oneThreadInfo.ot_other_title = oneThreadObject.getString("other_title");
                                        }
                                        if (oneThreadObject.has("other_text")) {
                                            mDetailReplayInfo.oneThreadInfo.ot_other_text = oneThreadObject.getString("other_text");
                                        }
                                        if (oneThreadObject.has("share_url")) {
                                            mDetailReplayInfo.oneThreadInfo.ot_share_url = oneThreadObject.getString("share_url");
                                        }
                                        if (oneThreadObject.has("share_img_url")) {
                                            mDetailReplayInfo.oneThreadInfo.ot_share_img_url = oneThreadObject.getString("share_img_url");
                                        }
                                    }

                                    // thread_detail is read separately from one_thread, with the
                                    // same field names under a td_ prefix.
                                    if (share_info.has("thread_detail")
                                            && !TextUtils.isEmpty(share_info.getString("thread_detail"))) {
                                        JSONObject threaDetailObject = new JSONObject(share_info.getString("thread_detail"));
                                        if (threaDetailObject.has("type")) {
                                            mDetailReplayInfo.threadDetailInfo.td_type = threaDetailObject.getString("type");
                                        }
                                        if (threaDetailObject.has("title")) {
                                            mDetailReplayInfo.threadDetailInfo.td_title = threaDetailObject.getString("title");
                                        }
                                        if (threaDetailObject.has("content")) {
                                            mDetailReplayInfo.threadDetailInfo.td_content = threaDetailObject.getString("content");
                                        }
                                        if (threaDetailObject.has("other_title")) {
                                            mDetailReplayInfo.threadDetailInfo.td_other_title = threaDetailObject.getString("other_title");
                                        }
                                        if (threaDetailObject.has("other_text")) {
                                            mDetailReplayInfo.threadDetailInfo.td_other_text = threaDetailObject.getString("other_text");
                                        }
                                        if (threaDetailObject.has("share_url")) {
                                            mDetailReplayInfo.threadDetailInfo.td_share_url = threaDetailObject.getString("share_url");
                                        }
                                        if (threaDetailObject.has("share_img_url")) {
                                            mDetailReplayInfo.threadDetailInfo.td_share_img_url = threaDetailObject.getString("share_img_url");
                                        }
                                    }

                                }
                            }
                            // Returns once the array has been walked. This is the same object the
                            // final return would give.
                            return mReplyListInfos;
                        }
                    }
                }
            } catch (JSONException e) {
                // A JSONException here still leaves any already-created result to be returned
                // below.
                e.printStackTrace();
            }
        }
        // Null only when the reply was empty or failed the top-level code/data checks.
        return mReplyListInfos;
    }
}
