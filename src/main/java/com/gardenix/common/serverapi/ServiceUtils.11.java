/*
 * Wraps a set of server endpoints. Each request method picks a URL and method pair from a constant
 * array, sends its JSON parameters through getServiceJSON, and passes the raw reply to a decoder.
 * Most decoders expect an outer object with code 200 and a "data" string that holds the real
 * payload, and they fill a PageDataInfo result object or return null. Avatar uploads first ask
 * getFrameWorkUploadUrls for the upload addresses. They then post a multipart form, either with an
 * md5sum-based sign_code (postFilesToService) or with token info kept in Configure and a signature
 * from ProtocolFormatUtils (the VerRuixin path). The VerRuixin path must store the token before
 * uploading, because the upload step reads it back from Configure.
 */
package com.gardenix.common.serverapi;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import com.garnefen.circle.Configure;
import com.garnefen.circle.XAlien;
import com.gardenix.common.mqtt_v2.utils.ProtocolFormatUtils;
import com.gardenix.utils.HttpExecutor;
import com.gardenix.utils.JSONQuery;
import com.gardenix.utils.Utils;
import java.util.ArrayList;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// ●--------------------------通用信息----------------------------------
public class ServiceUtils {

    //获取点赞
    private static final String[] URL_GET_OPUS_LIKE_WIFI = new String[] {
            "https://api.service.example/prod/public/index.php?r=article/like",	//0
            "GET"	//1
    };

    //获取取消点赞
    private static final String[] URL_GET_OPUS_DISLIKE_WIFI = new String[] {
            "https://api.service.example/prod/public/index.php?r=article/dislike",	//0
            "GET"	//1
    };

    //获取用户信息编辑
    private static final String[] URL_GET_USER_EDIT_WIFI = new String[] {
            "https://api.service.example/prod/public/index.php?r=User/EditUserInfo",	//0
            "GET"	//1
    };

    //获取标签配置列表
    private static final String[] URL_GET_TAG_LIST_WIFI = new String[] {
            "https://api.service.example/prod/public/index.php?r=UserTags/TagsConfigList",	//0
            "GET"	//1
    };

    //获取款式列表
    private static final String[] URL_GET_STYLE_LIST_WIFI = new String[] {
            "https://api.service.example/prod/public/index.php?r=UserStyle/UserStyleList",	//0
            "GET"	//1
    };

    //创建作品
    private static final String[] URL_CREATE_OUPS_WIFI = new String[] {
            "https://api.service.example/prod/public/index.php?r=article/create",	//0
            "GET"	//1
    };

    /**
     * Like the other endpoint arrays, this one holds the URL at index 0 and the HTTP method at
     * index 1. Its reply lists the upload addresses that getFrameWorkUploadUrls parses and both
     * avatar upload paths depend on.
     */
    private static final String[] URL_GET_FRAMEWORK_UPLOAD_URL_WIFI = new String[] {
            "https://api.service.example/prod/public/index.php?r=common/getuploadurls",	//0
            "GET"	//1
    };
    //点赞
    public static PageDataInfo.ResultMessage postLikeOpus(JSONObject paramsJson) {
        // Shares decodeLikeAndDislikeResult with postDisLikeOpus, so like and dislike callers get
        // the same ResultMessage shape.
        String url = URL_GET_OPUS_LIKE_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_OPUS_LIKE_WIFI[1]);
        Log.i("abc","zan result-->"+result);
        return decodeLikeAndDislikeResult(result);
    }

    /**
     * Expects a reply such as {"code":200,"data":"..."} in which data is itself JSON text. Reads
     * status.code and status.msg, and the top-level result, from data through JSONQuery dotted
     * paths. Returns null when the reply is empty, the outer code is not 200, data is missing or
     * empty, or any parse step throws a JSONException.
     */
    public static PageDataInfo.ResultMessage decodeLikeAndDislikeResult(String result) {
        if (result != null && !TextUtils.isEmpty(result)) {
            JSONObject json;
            try {
                json = new JSONObject(result);
                // A non-numeric code makes getInt throw, and the catch below turns that into a
                // null result.
                if(json.has("code") && json.getInt("code") == 200){
                    if(json.has("data") && !TextUtils.isEmpty(json.getString("data"))){
                        PageDataInfo.ResultMessage mResultMessage = new PageDataInfo.ResultMessage();
                        JSONQuery jd = new JSONQuery((String) json.getString("data"));
                        mResultMessage.code = jd.getInt("status.code"); //数据返回状态
                        mResultMessage.msg = jd.getString("status.msg");
                        // text1 carries the server's result field through unchanged for the caller
                        // to interpret.
                        mResultMessage.text1 = jd.getString("result");
                        return mResultMessage;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }


    //取消点赞
    public static PageDataInfo.ResultMessage postDisLikeOpus(JSONObject paramsJson) {
        // Same flow as the like request. Only the endpoint differs, so the decoded result has the
        // same fields.
        String url = URL_GET_OPUS_DISLIKE_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_OPUS_DISLIKE_WIFI[1]);
        return decodeLikeAndDislikeResult(result);
    }

    public static PageDataInfo.ResultMessage reqEditUserInfo(JSONObject paramsJson){
        String url = URL_GET_USER_EDIT_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_USER_EDIT_WIFI[1]);
        return decodeEditUserResultData(result);
    }

    /**
     * Unlike the like decoder, this one reparses data and then status as JSONObjects. It sets code
     * and msg only when each key exists, so a status without code leaves code at the ResultMessage
     * default. Returns null when the outer code is not 200, when data or status is missing or
     * empty, or on a parse error.
     */
    private static PageDataInfo.ResultMessage decodeEditUserResultData(String result){
        if(!TextUtils.isEmpty(result)){
            JSONObject json;
            try {
                json = new JSONObject(result);
                if(json.has("code") && json.getInt("code") == 200){
                    if(json.has("data") && !TextUtils.isEmpty(json.getString("data"))){
                        JSONObject jData = new JSONObject(json.getString("data"));
                        if(jData.has("status") && !TextUtils.isEmpty(jData.getString("status"))){
                            PageDataInfo.ResultMessage mResultMessage = new PageDataInfo.ResultMessage();
                            // status is read as text and parsed again, so it must be a JSON object
                            // in string or object form.
                            JSONObject jStatus = new JSONObject((String) jData.getString("status"));
                            if(jStatus.has("code")){
                                mResultMessage.code = jStatus.getInt("code");
                            }
                            if(jStatus.has("msg")){
                                mResultMessage.msg = jStatus.getString("msg");
                            }
                            return mResultMessage;
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    //获取标签
    public static PageDataInfo.TagList getTagList(JSONObject paramsJson){
        String url = URL_GET_TAG_LIST_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_TAG_LIST_WIFI[1]);
        return decodeTagListRes(result);
    }

    /**
     * Builds a two-level tag tree. Each element of data.result becomes a UserTag, and the
     * element's items array becomes that tag's secondTags. Items nested below the second level are
     * not read. Returns null for an empty reply or a JSONException, and an empty list when the
     * outer code is not 200 or data or result is missing.
     */
    private static PageDataInfo.TagList decodeTagListRes(String result) {
        if(!TextUtils.isEmpty(result)){
            // The list is created before parsing so that non-200 replies can still return it empty
            // rather than null.
            PageDataInfo.TagList mList = new PageDataInfo.TagList();
            mList.mTagList = new ArrayList<PageDataInfo.UserTag>();
            JSONObject json;
            try {
                json = new JSONObject(result);
                if(json.has("code") && json.getInt("code") == 200){
                    if(json.has("data") && !TextUtils.isEmpty(json.getString("data"))){
                        JSONObject jResult = new JSONObject(json.getString("data"));
                        if(jResult.has("result") && !TextUtils.isEmpty(jResult.getString("result"))){
                            // result is read as text and reparsed as an array, so a result that is
                            // not an array throws and the method returns null.
                            JSONArray firstTagArr = new JSONArray(jResult.getString("result"));
                            for (int i = 0;i < firstTagArr.length();i++) {
                                // Each array element is cast to JSONObject, so the loop expects
                                // every tag entry to be an object.
                                JSONObject mTagJson = (JSONObject) firstTagArr.opt(i);
                                PageDataInfo.UserTag mTag = new PageDataInfo.UserTag();
                                if(mTagJson.has("utag_id")){
                                    mTag.tagId = mTagJson.getString("utag_id");
                                    Log.i("abc","utag_id:"+mTagJson.getString("utag_id"));
                                }
                                if(mTagJson.has("name")){
                                    mTag.tagName = mTagJson.getString("name");
                                }
                                if(mTagJson.has("img")){
                                    mTag.tagimg = mTagJson.getString("img");
                                }


                                // secondTags is assigned only when items exists and is non-empty.
                                // Callers therefore see it unset for leaf tags, not as an empty
                                // list.
                                if(mTagJson.has("items") && !TextUtils.isEmpty(mTagJson.getString("items"))){
                                    mTag.secondTags = new ArrayList<PageDataInfo.UserTag>();
                                    JSONArray secondTagArr = new JSONArray(mTagJson.getString("items"));
                                    for (int j = 0;j < secondTagArr.length();j++) {
                                        JSONObject mSecondTagJson = (JSONObject) secondTagArr.opt(j);
                                        PageDataInfo.UserTag mSecondTag = new PageDataInfo.UserTag();
                                        if(mSecondTagJson.has("utag_id")){
                                            mSecondTag.tagId = mSecondTagJson.getString("utag_id");
                                        }
                                        if(mSecondTagJson.has("name")){
                                            mSecondTag.tagName = mSecondTagJson.getString("name");
                                        }
                                        if(mSecondTagJson.has("img")){
                                            mSecondTag.tagimg = mSecondTagJson.getString("img");
                                        }
                                        // Children keep the server's order because they are
                                        // appended in array order.
                                        mTag.secondTags.add(mSecondTag);
                                    }
                                }
                                mList.mTagList.add(mTag);
                            }
                            return mList;
                        }
                    }
                }
                // Reached when the code is not 200 or data or result is missing. The caller gets a
                // list with no tags, which it can tell apart from the null returned on a parse
                // error.
                return mList;
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    //获取款式列表
    public static PageDataInfo.StyleList getStyleList(){
        // The style list request sends an empty parameter object, so no filter or paging fields go
        // to the server.
        JSONObject paramsJson = new JSONObject();
        String url = URL_GET_STYLE_LIST_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_STYLE_LIST_WIFI[1]);
        return decodeStyleListRes(result);
    }

    private static PageDataInfo.StyleList decodeStyleListRes(String result) {

        return  null;
    }

    //发布作品
    public static PageDataInfo.ResultMessage submitNewOpus(JSONObject paramsJson){
        String url = URL_CREATE_OUPS_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_CREATE_OUPS_WIFI[1]);
        // Logs both the submitted parameters and the raw reply for this request.
        Log.i("lgh", "paramsJson:"+paramsJson+"    submitNewOpus result-->"+result);
        return decodeNuwOpusRes(result);
    }

    /**
     * Returns a ResultMessage whenever the outer code is 200 and data is non-empty, even if data
     * has no status. In that case code and msg keep their defaults. Returns null for an empty
     * reply, a non-200 code or a parse error.
     */
    private static PageDataInfo.ResultMessage decodeNuwOpusRes(String result) {
        if (result != null && !TextUtils.isEmpty(result)) {
            JSONObject json;
            try {
                json = new JSONObject(result);
                if(json.has("code") && json.getInt("code") == 200){
                    if(json.has("data") && !TextUtils.isEmpty(json.getString("data"))){
                        JSONObject jData= new JSONObject(json.getString("data"));
                        PageDataInfo.ResultMessage mResult = new PageDataInfo.ResultMessage();
                        if(jData.has("status") && !TextUtils.isEmpty(jData.getString("status"))){
                            JSONObject jStatus = new JSONObject(jData.getString("status"));
                            if(jStatus.has("code")){
                                mResult.code = jStatus.getInt("code");
                            }
                            if(jStatus.has("msg")){
                                mResult.msg = jStatus.getString("msg");
                            }
                        }
                        return mResult;
                    }
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Has three result states. It returns null when the reply is empty, or when the outer code is
     * 200 but the data key is absent. It returns an empty FrameWorkUploadUrls when the outer code
     * is not 200. It returns a partly filled object when parsing throws midway, because fields are
     * set as they are read and every Exception is caught.
     */
    public static PageDataInfo.FrameWorkUploadUrls getFrameWorkUploadUrls(JSONObject paramsJson){
        PageDataInfo.FrameWorkUploadUrls urls = null;
        String url = URL_GET_FRAMEWORK_UPLOAD_URL_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_FRAMEWORK_UPLOAD_URL_WIFI[1]);

        if (!TextUtils.isEmpty(result)) {
            // Created before any parsing, so a later exception still returns this object with
            // whatever fields were already set.
            urls = new PageDataInfo.FrameWorkUploadUrls();
            JSONObject mJsonObject = null;
            try {
                mJsonObject = new JSONObject(result);

                if(mJsonObject.has("code") && mJsonObject.getInt("code") == 200){
                    if(mJsonObject.has("data")) {
                        String mDataJsonStr = mJsonObject.getString("data");
                        if (!TextUtils.isEmpty(mDataJsonStr)) {
                            JSONObject mJson = new JSONObject(mDataJsonStr);
                            if (mJson.has("status")) {
                                // Here status and result are read as nested JSON objects, not as
                                // JSON text like the other decoders, so a string-encoded status
                                // throws and stops the parse.
                                JSONObject statusJson = mJson.getJSONObject("status");
                                if (statusJson.has("msg")) {
                                    urls.msg = statusJson.getString("msg");
                                }
                                if (statusJson.has("code")) {
                                    urls.code = statusJson.getInt("code");
                                }
                            }
                            if (mJson.has("result")) {
                                JSONObject resultJSONObject = mJson.getJSONObject("result");
                                if (resultJSONObject.has("upload_file_url")) {
                                    urls.upload_file_url = resultJSONObject.getString("upload_file_url");
                                }
                                if (resultJSONObject.has("upload_image_url")) {
                                    urls.upload_image_url = resultJSONObject.getString("upload_image_url");
                                }
                                if (resultJSONObject.has("upload_user_icon_url")) {
                                    urls.upload_user_icon_url = resultJSONObject.getString("upload_user_icon_url");
                                }
                                // postUserIconVerRuixin uses the _wifi address when Utils.isWifi()
                                // reports Wi-Fi, and upload_user_icon_url otherwise.
                                if (resultJSONObject.has("upload_user_icon_url_wifi")) {
                                    urls.upload_user_icon_url_wifi = resultJSONObject.getString("upload_user_icon_url_wifi");
                                }
                            }
                        }
                    }else{
                        urls = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return urls;
    }

    //上传头像
    public static PageDataInfo.UploadAvatar postUserIcon(JSONObject paramsJson, String uploadKey, String filePath, String contentType, HttpExecutor.HttpProgressListener listener){
        // The endpoint lookup gets a fresh empty object, so the caller's paramsJson is sent only
        // with the upload itself.
        JSONObject jsonObject = new JSONObject();
        PageDataInfo.FrameWorkUploadUrls frameWorkUploadUrls = getFrameWorkUploadUrls(jsonObject);
        // Skips the upload and returns null when the lookup failed or gave no avatar address. This
        // includes the empty object returned for a non-200 code.
        if (frameWorkUploadUrls != null && !TextUtils.isEmpty(frameWorkUploadUrls.upload_user_icon_url)) {
            String url = frameWorkUploadUrls.upload_user_icon_url;
            ArrayList<HttpExecutor.PostFile> postFiles = new ArrayList<HttpExecutor.PostFile>();
            // Builds one PostFile: uploadKey becomes the form field name, filePath the source
            // file, and contentType the part's content type.
            HttpExecutor.PostFile postFile = new HttpExecutor.PostFile();
            postFile.name = uploadKey;
            postFile.file = filePath;
            postFile.fileContentType = contentType;
            postFiles.add(postFile);
            String result = postFilesToService(url, paramsJson, postFiles, listener);
            return decodeUpIconResultMessage(result);
        }
        return null;
    }

    /**
     * Reads ret_code, ret_msg and ret_data.user_id / user_icon from the data text. JSON errors are
     * caught without logging, so a malformed reply yields an UploadAvatar holding whatever fields
     * were set before the error. Only an empty reply yields null.
     */
    public static PageDataInfo.UploadAvatar decodeUpIconResultMessage(String result) {
        PageDataInfo.UploadAvatar mTip = null;
        if (!TextUtils.isEmpty(result)) {
            mTip = new PageDataInfo.UploadAvatar();
            JSONObject mJsonObject = null;
            try {
                mJsonObject = new JSONObject(result);
                if(mJsonObject.has("code") && mJsonObject.getInt("code") == 200){
                    if(mJsonObject.has("data")) {
                        String mDataJsonStr = mJsonObject.getString("data");
                        if (!TextUtils.isEmpty(mDataJsonStr)) {
                            JSONObject mJson = new JSONObject(mDataJsonStr);
                            if(mJson.has("ret_msg")){
                                mTip.msg = mJson.getString("ret_msg");
                            }
                            if(mJson.has("ret_code")){
                                mTip.code = mJson.getInt("ret_code");
                            }
                            if(mJson.has("ret_data")){
                                JSONObject verifyCodeJs = mJson.getJSONObject("ret_data");
                                if (verifyCodeJs != null) {
                                    if (verifyCodeJs.has("user_id")) {
                                        mTip.userId = verifyCodeJs.getInt("user_id");
                                    }
                                    if (verifyCodeJs.has("user_icon")) {
                                        mTip.userIconUrl = verifyCodeJs.getString("user_icon");
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }
        return mTip;
    }

    /*
     *  以表单方式上传文件，参数带签名
     */
    public static String postFilesToService(String url, JSONObject paramsJson, ArrayList<HttpExecutor.PostFile> files, HttpExecutor.HttpProgressListener listener) {
        // Wraps the parameters in an envelope with app version, OS, creation time, app name, an
        // is_enc flag of 0, the signature and the parameters themselves. The whole envelope is
        // then sent as the single form field "req".
        JSONObject postJson = new JSONObject();
        try {
            if(paramsJson == null) {
                // A null paramsJson is replaced with an empty object, so the signature and the
                // param field are still built.
                paramsJson = new JSONObject();
            }
            //签名：取参数md5的中间一段
            String param = "poco_"+paramsJson.toString()+"_app";
            String signStr = Utils.md5sum(param);
            String signCode = signStr.substring(5, signStr.length() - 8);
            postJson.put("version", Utils.getAppVersionNoSuffix(XAlien.main));
            postJson.put("os_type", "android");
            // ctime is in milliseconds here, while the VerRuixin upload uses seconds.
            postJson.put("ctime", System.currentTimeMillis());
            postJson.put("app_name", "sns_xmen_app_android");
            postJson.put("is_enc", 0);
            postJson.put("sign_code", signCode);
            postJson.put("param", paramsJson);
        } catch (Exception e) {
            // A failure while building the envelope is only logged, and whatever was put so far is
            // still sent.
            e.printStackTrace();
        }
        String jsonString = postJson.toString();

        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair("req", jsonString));
        if(files != null && files.size() > 0) {
            for(int i = 0; i < files.size(); i++) {
                HttpExecutor.PostFile file = files.get(i);
            }
        }

        HttpExecutor httpExecutor = new HttpExecutor();
        // Posts the req field together with the files through openUrl2 and returns its raw reply
        // text for the caller to decode.
        return httpExecutor.openUrl2(url, "POST", params, files, null, listener);
    }


    //上传头像，成功时返回文件地址
    public static String postUserIconVerRuixin(JSONObject paramsJson, String uploadKey, String filePath, String contentType, HttpExecutor.HttpProgressListener listener){
        // Runs four steps in order: fetch upload addresses, request token info for the file's
        // extension, store that token in Configure, then upload. It returns the file_url from the
        // token info only when the upload reply's code is 0, and null at any failed step.
        JSONObject jsonObject = new JSONObject();
        PageDataInfo.FrameWorkUploadUrls frameWorkUploadUrls = getFrameWorkUploadUrls(jsonObject);
        if (frameWorkUploadUrls != null && !TextUtils.isEmpty(frameWorkUploadUrls.upload_user_icon_url)) {
            JSONObject postJson = new JSONObject();
            try {
                // The extension is the text after the last dot, so "/sd/icon.jpg" gives "jpg".
                // With no dot, lastIndexOf returns -1 and the whole path is used.
                String fileExt = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length());
                postJson.put("file_ext", fileExt);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PageDataInfo.IMTokenInfo info = getIMTokenInfo(postJson);
            // Stops without uploading unless the token info has both the full token text and a
            // file name, because the upload needs both.
            if(info == null || TextUtils.isEmpty(info.tokenAll) || TextUtils.isEmpty(info.file_name)){
                return null;
            }
            // Must be stored before the upload call, because postFilesToServiceVerRuixin reads the
            // token back from Configure through getIMTokenUsable instead of taking it as an
            // argument.
            Configure.setImTokenAll(info.tokenAll);
            String url;
            url = frameWorkUploadUrls.upload_user_icon_url;
            if(Utils.isWifi()){
                url = frameWorkUploadUrls.upload_user_icon_url_wifi;
            }

            HttpExecutor.PostFile postFile = new HttpExecutor.PostFile();
            postFile.name = uploadKey;
            postFile.file = filePath;
            // The server-assigned file_name replaces the local name; it is also the key signed in
            // postFilesToServiceVerRuixin.
            postFile.fileName = info.file_name;
            postFile.fileContentType = contentType;
            String result = postFilesToServiceVerRuixin(url, paramsJson, postFile, listener);
            PageDataInfo.UploadAvatar res = decodeUpIconResultMessageVerRuixin(result);
            // On this path success is upload code 0, not the 200 used by the JSON endpoints.
            if(res == null || res.code != 0){
                return null;
            }
            // The returned address comes from the token info obtained before uploading, not from
            // the upload reply.
            return info.file_url;
        }
        return null;
    }

    /**
     * Reads top-level code and message through JSONQuery with no 200/data envelope. Returns null
     * only for an empty reply.
     */
    public static PageDataInfo.UploadAvatar decodeUpIconResultMessageVerRuixin(String result) {
        PageDataInfo.UploadAvatar mTip = null;
        if (!TextUtils.isEmpty(result)) {
            mTip = new PageDataInfo.UploadAvatar();
            JSONQuery mJsonObject = new JSONQuery(result);
            mTip.code = mJsonObject.getInt("code");
            mTip.msg = mJsonObject.getString("message");
        }
        return mTip;
    }

    /*
     *   带IM令牌和签名的上传接口
     */
    public static String postFilesToServiceVerRuixin(String urlStr, JSONObject paramsJson, HttpExecutor.PostFile file, HttpExecutor.HttpProgressListener listener) {
        // The token text comes from getIMTokenUsable, which may refresh it first. Its identify,
        // expire, access_key and access_token values are appended directly to the query string.
        JSONQuery jq = new JSONQuery(getIMTokenUsable());
        String url = urlStr+"?"+"identify="+jq.get("identify")+"&"
                +"expire="+jq.get("expire")+"&"
                +"access_key="+jq.getString("access_key")+"&"
                +"access_token="+jq.getString("access_token");
        // The signature time is in whole seconds, e.g. 1700000000123 ms becomes 1700000000.
        long time = System.currentTimeMillis() / 1000L;
        JSONObject requestJO = new JSONObject();
        JSONObject fileJsonObject = new JSONObject();
        try {
            // The signed params hold only the file's server name under "key".
            fileJsonObject.put("key", file.fileName);
            requestJO.put("time", time);
            // unescapeJava removes backslash escapes that JSONObject.toString can add, e.g. "\/"
            // becomes "/". The same unescaping is applied to the data field below, so the signed
            // text matches the sent text.
            String paramStr = StringEscapeUtils.unescapeJava(fileJsonObject.toString());
            requestJO.put("sign", ProtocolFormatUtils.getPocoUploadSHA1Str(time, paramStr));
            requestJO.put("params", fileJsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<HttpExecutor.PostFile> postFiles = new ArrayList<HttpExecutor.PostFile>();
        postFiles.add(file);

        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        // The whole request object, holding time, sign and params, travels as the single form
        // field "data" next to the file part.
        params.add(new Pair("data", StringEscapeUtils.unescapeJava(requestJO.toString())));
        HttpExecutor httpExecutor = new HttpExecutor();
        String result = httpExecutor.openUrl2(url, "POST", params, postFiles, null, listener);
        return result;
    }

    /**
     * Returns the stored token JSON, refreshing it first when it expires within an hour. Expire is
     * in seconds: with expire = now + 1800, diff is 1800 < 3600 and a refresh runs. A missing
     * expire leaves l at 0, so diff is negative and every call refreshes. If the refresh returns
     * null, the old token is kept. If the stored text is not valid JSON, "" is returned.
     */
    private static String getIMTokenUsable(){
        String token = "";
        try {
            JSONObject authJson = new JSONObject(Configure.getImTokenAll());
            if(authJson != null){
                long l = 0;
                if(authJson.has("expire")){
                    l = Long.valueOf(authJson.getString("expire"));
                }
                long currentTime = System.currentTimeMillis()/1000;
                long diff = l - currentTime;
                if(diff < (60*60)){//一小时内过期则重新获取
                    JSONObject postJson = new JSONObject();
                    PageDataInfo.IMTokenInfo mToken = getIMTokenInfo(postJson);
                    if(mToken != null){
                        Configure.setImTokenAll(mToken.tokenAll);
                    }
                }
                // Read again after the possible refresh, so the caller gets the newer token when
                // one was stored.
                token = Configure.getImTokenAll();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return token;
    }


    public static PageDataInfo.UploadFile postUserPortfolioV2(JSONObject paramsJson, ArrayList<String> files, HttpExecutor.HttpProgressListener listener){
        return postFileToAliyun(files);
    }
}
