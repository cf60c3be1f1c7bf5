package com.velrivex.common.serverapi;
import android.text.TextUtils;
import android.util.Log;
import com.velrivex.common.circle.CircleInfo;
import com.velrivex.common.meetpage.CircleTopicListAdapter;
import com.velrivex.utils.JSONQuery;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Circle-related service calls that fetch, decode, cache and update circle, hot-post,
 * thread and circle message state data.
 */
public class ServiceUtils {
    /**
     * 圈子
     */
    private static final String[] URL_GET_MY_CIRCLE_LIST_WIFI = {
            "/public/index.php?r=quan/getMyList", "GET"
    };

    /**
     * 圈子收藏帖子
     */
    private static final String[] URL_GET_CIRCLE_COLLECT_THREAD = {
            "/public/index.php?r=quanThread/CollectList", "GET"
    };

    /**
     * 圈子我的帖子
     */
    private static final String[] URL_GET_CIRCLE_MY_THREAD = {
            "/public/index.php?r=quanThread/myThreads", "GET"
    };

    /**
     * 热帖列表
     */
    private static final String[] URL_GET_HOT_POSTS_LIST_WIFI = {
            "/public/index.php?r=quanThread/getHotList", "GET"
    };

    /**
     * 热帖
     */
    private static final String[] URL_GET_HOT_BY_TAG_WIFI = {
            "/public/index.php?r=quanThread/getHotListWithTag", "GET"
    };

    /**
     * 全部热帖
     */
    private static final String[] URL_GET_ALL_HOT_BY_TAG_WIFI = {
            "/public/index.php?r=quanThread/getHotListWithTags", "GET"
    };

    /**
     * 获取圈子接收消息状态
     */
    private static final String[] URL_GET_CIRCLE_STATE_WIFI = {
            "/public/index.php?r=quan/getJoinMsgState", "GET"
    };

    /**
     * 修改圈子接收消息状态
     */
    private static final String[] URL_SET_CIRCLE_STATE_WIFI = {
            "/public/index.php?r=quan/setJoinMsgState", "GET"
    };


    /**
     * 缓存的文件名称
     */
    private static String mHomePageHotPostCacheName = "hotPost.json";

    /**
     * banner 图
     */
    private static String mHomePageBannerCacheName = "Banner.json";

    /**
     * 我的圈子页
     */
    private static String mMyCirclepageCache = "myCirclepage.json";

    public static ArrayList<CircleTopicListAdapter.CircleTopicItemInfo> getHotPostsListInfo(final JSONObject paramsJson) {
        // Each endpoint array holds the path at index 0 and the HTTP method at index 1.
        String url = URL_GET_HOT_POSTS_LIST_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_HOT_POSTS_LIST_WIFI[1]);
        ArrayList<CircleTopicListAdapter.CircleTopicItemInfo> decodeHotPostsData = null;

        int page = 0;
        try {
            page = paramsJson.getInt("page");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (decodeHotPostsData != null && decodeHotPostsData.size() > 0 && page == 1) {
            saveJsonToFile(result, mHomePageHotPostCacheName);
        }
        return decodeHotPostsData;
    }

    /**
     * Reads only the local cache. Returns null when getFileJson gives null or an empty string, so
     * callers need a fallback until getMyCircleListInfo has cached a code-0 response.
     */
    public static CircleInfo.NCirclePageInfo getCacheMyCirclePageData() {
        String cacheJson = getFileJson(mMyCirclepageCache);
        CircleInfo.NCirclePageInfo info = null;
        if (cacheJson != null && cacheJson.length() > 0) {
            info = decodeMyCircleData(cacheJson);
        }
        return info;
    }

    /**
     * Fetches the user's circle list. Only when the decoded code is 0 does it overwrite
     * myCirclepage.json, the file getCacheMyCirclePageData reads; any other code returns the
     * decoded info and leaves the cache as it was.
     */
    public static CircleInfo.NCirclePageInfo getMyCircleListInfo(JSONObject paramsJson) {
        String url = URL_GET_MY_CIRCLE_LIST_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_MY_CIRCLE_LIST_WIFI[1]);

        CircleInfo.NCirclePageInfo info = decodeMyCircleData(result);
        if (info != null) {
            if (info.code == 0) {
                saveJsonToFile(result, mMyCirclepageCache);
            }
        }
        return info;
    }

    /**
     * Any exception is caught and the partly filled object is returned. info.infos then holds only
     * the entries read before the failure, and can_create, text and btn_text may keep their
     * defaults. The result is null only when the NCirclePageInfo constructor itself throws.
     */
    private static CircleInfo.NCirclePageInfo decodeMyCircleData(String result) {
        CircleInfo.NCirclePageInfo info = null;

        try {
            info = new CircleInfo.NCirclePageInfo(result);
            JSONQuery query = new JSONQuery(info.result);

            // The list items are re-read as strings one by one; a failure on any item ends the
            // loop for all the items after it.
            JSONArray arr = new JSONArray(query.getString("list"));
            info.infos = new ArrayList<>();
            for (int i = 0; i < arr.length(); i++) {
                JSONQuery q = new JSONQuery(arr.opt(i).toString());
                CircleInfo.CirclePageInfo cinfo = new CircleInfo.CirclePageInfo();
                cinfo.circle_page_id = q.getString("quan_id");
                cinfo.circleName = q.getString("name");
                cinfo.circle_img_path = q.getString("quan_icon");
                cinfo.post_count = q.getInt("thread_num");
                cinfo.post_count = q.getInt("thread_count");
                cinfo.user_count = q.getString("user_count");
                cinfo.thread_unread = q.getString("thread_unread");

                info.infos.add(cinfo);

            }

            info.can_create = query.getInt("can_create");
            info.text = query.getString("text");
            // A dotted path in the same form as the "data.result.list" keys read elsewhere in this
            // class.
            info.btn_text = query.getString("btn.text");


        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }


    /**
     * Only a non-empty first page (page == 1) is written to hotPost.json. A missing or non-integer
     * "page" leaves page at 0, so nothing is cached.
     */
    public static List<CircleInfo.ContainHotThreadInfo> getHotByTag(final JSONObject paramsJson) {
        String url = URL_GET_HOT_BY_TAG_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_HOT_BY_TAG_WIFI[1]);

        List<CircleInfo.ContainHotThreadInfo> decodeHotPostsData = decodeHotByTag(result);
        int page = 0;
        try {
            page = paramsJson.getInt("page");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (decodeHotPostsData != null && decodeHotPostsData.size() > 0 && page == 1) {
            saveJsonToFile(result, mHomePageHotPostCacheName);
        }

        return decodeHotPostsData;
    }

    /**
     * Returns null for an empty response, a code other than 200 or an empty data.result, and an
     * empty list when data.result has no list. A group's hotInfos stays null when hot_thread
     * yields no array or an empty one. Entries are added before their fields are set, so a parse
     * error returns the groups built so far, the last possibly partial.
     */
    private static List<CircleInfo.ContainHotThreadInfo> decodeHotByTag(final String result) {
        List<CircleInfo.ContainHotThreadInfo> infos = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONQuery jq = new JSONQuery(result);

                if (jq.getInt("code") == 200) {
                    if (!TextUtils.isEmpty(jq.getString("data.result"))) {


                        infos = new ArrayList<>();

                        JSONQuery[] arr = jq.getJSONQueryArray("data.result.list");

                        if (arr != null && arr.length > 0) {

                            for (JSONQuery hotJson : arr) {

                                CircleInfo.ContainHotThreadInfo info = new CircleInfo.ContainHotThreadInfo();
                                infos.add(info);
                                info.qtag_id = hotJson.getString("qtag_id");
                                info.tag_name = hotJson.getString("name");

                                JSONQuery[] arrJson = hotJson.getJSONQueryArray("hot_thread");
                                if (arrJson != null && arrJson.length > 0) {
                                    info.hotInfos = new ArrayList<>();
                                    for (JSONQuery jsonInfo : arrJson) {
                                        CircleInfo.HotThreadInfo hotInfo = new CircleInfo.HotThreadInfo();
                                        info.hotInfos.add(hotInfo);
                                        hotInfo.topic_id = jsonInfo.getString("thread_id");

                                        hotInfo.quan_id = jsonInfo.getString("quan_id");
                                        hotInfo.userId = jsonInfo.getString("user_id");
                                        hotInfo.followId = jsonInfo.getString("follow_id");
                                        hotInfo.postCount = jsonInfo.getString("post_count");
                                        hotInfo.likeCount = jsonInfo.getString("like_count");

                                        hotInfo.view_count = jsonInfo.getString("view_count");
                                        hotInfo.isTop = jsonInfo.getString("is_top");
                                        hotInfo.addTime = jsonInfo.getString("add_time");
                                        hotInfo.title = jsonInfo.getString("title");
                                        hotInfo.summary = jsonInfo.getString("summary");
                                        hotInfo.content = jsonInfo.getString("content");
                                        hotInfo.come_from = jsonInfo.getString("come_from");
                                        hotInfo.circleIcon = jsonInfo.getString("quan_icon");
                                        hotInfo.thread_img_url = jsonInfo.getString("thread_img_url");


                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return infos;
    }


    /**
     * Fetches the full tag list and keeps only the groups whose qtag_id matches id. Nothing is
     * cached here.
     */
    public static CircleInfo.ContainHotThreadInfo getSingleHotByTag(final JSONObject paramsJson, String id) {
        String url = URL_GET_ALL_HOT_BY_TAG_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_ALL_HOT_BY_TAG_WIFI[1]);

        CircleInfo.ContainHotThreadInfo decodeHotPostsData = decodeSingleHotByTag(result, id);

        return decodeHotPostsData;


    }

    /**
     * Never returns null: with no match, a failed request or a parse error, the result is an empty
     * ContainHotThreadInfo. Only tag_name and hotInfos are filled from a match, and qtag_id is
     * left unset. A later group with the same id overwrites tag_name, and also hotInfos when it
     * has threads.
     */
    private static CircleInfo.ContainHotThreadInfo decodeSingleHotByTag(final String result, String id) {
        CircleInfo.ContainHotThreadInfo infos = new CircleInfo.ContainHotThreadInfo();
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONQuery jq = new JSONQuery(result);
                Log.e("htpid", result);
                if (jq.getInt("code") == 200) {
                    if (!TextUtils.isEmpty(jq.getString("data.result"))) {

                        JSONQuery[] list = jq.getJSONQueryArray("data.result.list");

                        if (list != null && list.length > 0) {
                            for (JSONQuery hotJson : list) {

                                String qtag_id = hotJson.getString("qtag_id");
                                if (qtag_id.equals(id) || qtag_id == id) {

                                    infos.tag_name = hotJson.getString("name");

                                    JSONQuery[] arrJson = hotJson.getJSONQueryArray("hot_thread");
                                    if (arrJson != null && arrJson.length > 0) {
                                        infos.hotInfos = new ArrayList<>();
                                        for (JSONQuery jsonInfo : arrJson) {
                                            CircleInfo.HotThreadInfo hotInfo = new CircleInfo.HotThreadInfo();
                                            infos.hotInfos.add(hotInfo);
                                            hotInfo.topic_id = jsonInfo.getString("thread_id");

                                            hotInfo.quan_id = jsonInfo.getString("quan_id");
                                            hotInfo.userId = jsonInfo.getString("user_id");
                                            hotInfo.followId = jsonInfo.getString("follow_id");
                                            hotInfo.postCount = jsonInfo.getString("post_count");
                                            hotInfo.likeCount = jsonInfo.getString("like_count");

                                            hotInfo.view_count = jsonInfo.getString("view_count");
                                            hotInfo.isTop = jsonInfo.getString("is_top");
                                            hotInfo.addTime = jsonInfo.getString("add_time");
                                            hotInfo.title = jsonInfo.getString("title");
                                            hotInfo.summary = jsonInfo.getString("summary");
                                            hotInfo.content = jsonInfo.getString("content");
                                            hotInfo.come_from = jsonInfo.getString("come_from");
                                            hotInfo.circleIcon = jsonInfo.getString("quan_icon");
                                            hotInfo.thread_img_url = jsonInfo.getString("thread_img_url");


                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return infos;

    }


    /**
     * Same request as getSingleHotByTag, but this keeps every tag group. It writes the same
     * hotPost.json as getHotByTag, so whichever of the two last loaded a non-empty page 1 defines
     * the cache. getCacheHotPostsListInfo decodes that file with decodeHotByTag, which reads the
     * same data.result.list and hot_thread shape.
     */
    public static List<CircleInfo.ContainHotThreadInfo> getHotThreadPageTagList(final JSONObject paramsJson) {
        String url = URL_GET_ALL_HOT_BY_TAG_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_ALL_HOT_BY_TAG_WIFI[1]);

        List<CircleInfo.ContainHotThreadInfo> decodeHotPostsData = decodeHotThreadPageTagList(result);

        int page = 0;
        try {
            page = paramsJson.getInt("page");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (decodeHotPostsData != null && decodeHotPostsData.size() > 0 && page == 1) {
            saveJsonToFile(result, mHomePageHotPostCacheName);
        }

        return decodeHotPostsData;
    }


    /**
     * Unlike decodeHotByTag, this gives every group a non-null hotInfos, which is empty when
     * hot_thread has no entries. The null and empty-list returns follow the same rules as
     * decodeHotByTag.
     */
    private static List<CircleInfo.ContainHotThreadInfo> decodeHotThreadPageTagList(final String result) {
        List<CircleInfo.ContainHotThreadInfo> infos = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONQuery jq = new JSONQuery(result);

                if (jq.getInt("code") == 200) {
                    Log.e("result", result);
                    if (!TextUtils.isEmpty(jq.getString("data.result"))) {

                        infos = new ArrayList<>();

                        JSONQuery[] list = jq.getJSONQueryArray("data.result.list");
                        if (list != null && list.length > 0) {
                            for (JSONQuery l : list) {
                                CircleInfo.ContainHotThreadInfo info = new CircleInfo.ContainHotThreadInfo();
                                infos.add(info);
                                info.qtag_id = l.getString("qtag_id");
                                info.tag_name = l.getString("name");
                                info.hotInfos = new ArrayList<>();
                                JSONQuery[] hotThreadlist = l.getJSONQueryArray("hot_thread");
                                if (hotThreadlist != null && hotThreadlist.length > 0) {
                                    for (JSONQuery hl : hotThreadlist) {
                                        CircleInfo.HotThreadInfo hti = new CircleInfo.HotThreadInfo();
                                        info.hotInfos.add(hti);
                                        hti.topic_id = hl.getString("thread_id");

                                        hti.quan_id = hl.getString("quan_id");
                                        hti.userId = hl.getString("user_id");
                                        hti.followId = hl.getString("follow_id");
                                        hti.postCount = hl.getString("post_count");
                                        hti.likeCount = hl.getString("like_count");

                                        hti.view_count = hl.getString("view_count");
                                        hti.isTop = hl.getString("is_top");
                                        hti.addTime = hl.getString("add_time");
                                        hti.title = hl.getString("title");
                                        hti.summary = hl.getString("summary");
                                        hti.content = hl.getString("content");
                                        hti.come_from = hl.getString("come_from");
                                        hti.circleIcon = hl.getString("quan_icon");
                                        hti.thread_img_url = hl.getString("thread_img_url");

                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return infos;
    }

    //获取圈子接收消息状态
    public static int getCircleState(final JSONObject paramsJson) {
        // Returns -1 whenever the state cannot be read, including an empty response or a code
        // other than 200.
        String url = URL_GET_CIRCLE_STATE_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_CIRCLE_STATE_WIFI[1]);
        int state = -1;
        state = decodeCircleState(result);
        int s = state;
        return s;
    }

    private static int decodeCircleState(final String result) {
        int state = -1;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONQuery jq = new JSONQuery(result);

                if (jq.getInt("code") == 200) {
                    if (!TextUtils.isEmpty(jq.getString("data.result"))) {

                        state = jq.getInt("data.result.join_msg");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return state;
    }

    //修改圈子接收消息状态
    public static int setCircleState(final JSONObject paramsJson) {
        String url = URL_SET_CIRCLE_STATE_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_SET_CIRCLE_STATE_WIFI[1]);
        String state = "-1";
        state = decodeSetCircleState(result);
        // decodeSetCircleState yields "0" for an empty response, a code other than 200, an empty
        // data.result or a parse error. It yields "-1" when set_join_msg is empty, and otherwise
        // the server's string. So 0 can mean either a failure or a server value of 0. A
        // non-numeric string makes Integer.parseInt throw NumberFormatException out of this
        // method.
        int s = Integer.parseInt(state);

        Log.e("set", s + "");
        return s;
    }

    /**
     * The early returns inside the try bypass the "0" default; only the paths that fall through
     * reach it.
     */
    private static String decodeSetCircleState(final String result) {
        String state = "0";
        if (!TextUtils.isEmpty(result)) {

            try {
                JSONQuery jq = new JSONQuery(result);
                Log.e("setcirclestate", result);

                if (jq.getInt("code") == 200) {
                    if (!TextUtils.isEmpty(jq.getString("data.result"))) {

                        String setJoinMsg = jq.getString("data.result.set_join_msg");
                        Log.e("ss", setJoinMsg);
                        if (!setJoinMsg.isEmpty()) {
                            return setJoinMsg;
                        }
                        return "-1";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return state;
    }

    /**
     * An offline read of the hot-post cache. Null when getFileJson gives null or an empty string,
     * and otherwise the same null and empty rules as decodeHotByTag.
     */
    public static List<CircleInfo.ContainHotThreadInfo> getCacheHotPostsListInfo() {
        String fileJson = getFileJson(mHomePageHotPostCacheName);

        List<CircleInfo.ContainHotThreadInfo> decodeHotPostsData = null;
        if (fileJson != null && fileJson.length() > 0) {
            decodeHotPostsData = decodeHotByTag(fileJson);
        }

        return decodeHotPostsData;
    }

    /**
     * Reads the banner only from Banner.json and makes no request, so the result is whatever was
     * last saved under that name.
     */
    public static PageDataInfo.HomePageBanner getHomeTopicDatas() {
        String fileJson = getFileJson(mHomePageBannerCacheName);

        PageDataInfo.HomePageBanner decodeHomePageBanner = null;
        if (fileJson != null && fileJson.length() > 0) {
            decodeHomePageBanner = decodeHomePageBanner(fileJson);
        }

        return decodeHomePageBanner;
    }


    /**
     * Fetches the user's own threads; nothing is cached.
     */
    public static List<CircleInfo.MyThreadInfo> getMyThread(JSONObject paramsJson) {
        String url = URL_GET_CIRCLE_MY_THREAD[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_CIRCLE_MY_THREAD[1]);

        return decodeMyThreadData(result);
    }

    /**
     * Returns null when result is null, code is missing or not 200, or data or result is absent.
     * "data" and "result" are re-parsed from their string forms, and result must be a JSON array.
     * A parse error part way through returns the threads decoded so far.
     */
    private static List<CircleInfo.MyThreadInfo> decodeMyThreadData(String result) {
        List<CircleInfo.MyThreadInfo> infos = null;
        if (result != null) {
            try {
                JSONObject resultJson = new JSONObject(result);
                if (resultJson.has("code")) {
                    int code = resultJson.getInt("code");

                    if (code == 200) {
                        if (resultJson.has("data")) {
                            JSONObject dataJson = new JSONObject(resultJson.getString("data"));
                            if (dataJson.has("result")) {
                                infos = new ArrayList<>();


                                JSONArray threadJson = new JSONArray(dataJson.getString("result"));


                                for (int i = 0; i < threadJson.length(); i++) {

                                    // The cast expects every element to be an object. Anything
                                    // else throws ClassCastException, which the outer catch
                                    // swallows, ending the list at that element.
                                    JSONObject myJson = (JSONObject) threadJson.opt(i);
                                    CircleInfo.MyThreadInfo info = new CircleInfo.MyThreadInfo();
                                    infos.add(info);

                                    // Each field is set only when its key is present, so absent
                                    // keys keep MyThreadInfo's defaults.
                                    if (myJson.has("follow_id"))
                                        info.follow_id = myJson.getString("follow_id");
                                    if (myJson.has("thread_id"))
                                        info.thread_id = myJson.getString("thread_id");
                                    if (myJson.has("quan_id"))
                                        info.quan_id = myJson.getString("quan_id");
                                    if (myJson.has("user_id"))
                                        info.user_id = myJson.getString("user_id");
                                    if (myJson.has("title"))
                                        info.title = myJson.getString("title");
                                    if (myJson.has("content"))
                                        info.content = myJson.getString("content");
                                    if (myJson.has("come_from"))
                                        info.come_from = myJson.getString("come_from");

                                    // myImgInfos is non-null for every thread that gets this far,
                                    // even one without custom_data.
                                    info.myImgInfos = new ArrayList<>();
                                    if (myJson.has("custom_data")) {
                                        JSONObject customJson = new JSONObject(myJson.getString("custom_data"));
                                        if (customJson.has("img_info")) {

                                            JSONObject imgJson = new JSONObject(customJson.getString("img_info"));

                                            if (imgJson.has("data")) {
                                                JSONArray dataArr = new JSONArray(imgJson.getString("data"));
                                                for (int j = 0; j < dataArr.length(); j++) {

                                                    JSONObject imageJson = (JSONObject) dataArr.opt(j);
                                                    CircleInfo.CircleImageInfo info2 = new CircleInfo.CircleImageInfo();

                                                    // The image is added before size145 is checked, so
                                                    // an entry without size145 still appears, with url,
                                                    // width and height at their defaults.
                                                    info.myImgInfos.add(info2);
                                                    if (imageJson.has("size145")) {

                                                        JSONObject size145Json = new JSONObject(imageJson.getString("size145"));

                                                        if (size145Json.has("url"))
                                                            info2.url = size145Json.getString("url");
                                                        if (size145Json.has("width"))
                                                            info2.width = size145Json.getInt("width");
                                                        if (size145Json.has("height"))
                                                            info2.height = size145Json.getInt("height");

                                                    }


                                                }
                                            }
                                        }
                                    }
                                }
                            }

                        }


                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return infos;
    }

    /**
     * 圈子收藏帖子
     */
    public static List<CircleInfo.CollectThreadInfo> getCircleCollectThread(JSONObject paramsJson) {
        // Decoding is left to decodeCollectThreadData; nothing is cached here.
        String url = URL_GET_CIRCLE_COLLECT_THREAD[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_CIRCLE_COLLECT_THREAD[1]);

        return decodeCollectThreadData(result);
    }
}
