package com.velrivex.common.serverapi;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import com.velrivex.common.mqtt_v2.utils.ProtocolFormatUtils;
import com.velrivex.utils.HttpExecutor;
import com.velrivex.utils.JSONQuery;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Configure;
import com.garnefen.circle.XAlien;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceUtils {

    /**
     * Each endpoint is a pair: element 0 is the path and element 1 is the HTTP method passed to
     * getServiceJSON.
     */
    private static final String[] URL_GET_STYLE_LIST_WIFI = {"/public/index.php?r=UserStyle/UserStyleList", "GET"};

    private static final String[] URL_CREATE_OUPS_WIFI = {"/public/index.php?r=article/create", "POST"};

    private static final String[] URL_GET_FRAMEWORK_UPLOAD_URL_WIFI = {"/public/index.php?r=common/getuploadurls", "GET"};

    /**
     * Returns null for an empty reply or malformed JSON, and an empty list for a reply without
     * code 200. Each top-level tag may carry its child tags in secondTags, which stay null when
     * there is no "items".
     */
    private static PageDataInfo.TagList decodeTagListRes(String result) {
        if (result == null || TextUtils.isEmpty(result))
            return null;
        PageDataInfo.TagList mList = new PageDataInfo.TagList();
        mList.mLikeTagList = new ArrayList<PageDataInfo.UserTag>();
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
                if (jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))) {
                    JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
                    if (jsonObject1.has("result") && !TextUtils.isEmpty(jsonObject1.getString("result"))) {
                        JSONArray firstTagArr = new JSONArray(jsonObject1.getString("result"));
                        for (int i = 0; i < firstTagArr.length(); i++) {
                            JSONObject mTagJson = (JSONObject) firstTagArr.opt(i);
                            PageDataInfo.UserTag mTag = new PageDataInfo.UserTag();
                            if (mTagJson.has("utag_id")) {
                                mTag.tagId = mTagJson.getString("utag_id");
                                Log.i("abc", "utag_id:" + mTagJson.getString("utag_id"));
                            }
                            if (mTagJson.has("name")) {
                                mTag.tagName = mTagJson.getString("name");
                            }
                            if (mTagJson.has("img")) {
                                mTag.tagimg = mTagJson.getString("img");
                            }
                            if (mTagJson.has("private")) {
                                mTag.isPrivate = mTagJson.getString("private");
                            }
                            // "items" is read as a string and parsed again, so it works whether
                            // the server sends a nested array or its text.
                            if (mTagJson.has("items") && !TextUtils.isEmpty(mTagJson.getString("items"))) {
                                mTag.secondTags = new ArrayList<PageDataInfo.UserTag>();
                                JSONArray secondTagArr = new JSONArray(mTagJson.getString("items"));
                                for (int j = 0; j < secondTagArr.length(); j++) {
                                    JSONObject mSecondTagJson = (JSONObject) secondTagArr.opt(j);
                                    PageDataInfo.UserTag mSecondTag = new PageDataInfo.UserTag();
                                    if (mSecondTagJson.has("utag_id")) {
                                        mSecondTag.tagId = mSecondTagJson.getString("utag_id");
                                    }
                                    if (mSecondTagJson.has("name")) {
                                        mSecondTag.tagName = mSecondTagJson.getString("name");
                                    }
                                    if (mSecondTagJson.has("img")) {
                                        mSecondTag.tagimg = mSecondTagJson.getString("img");
                                    }
                                    if (mSecondTagJson.has("private")) {
                                        mSecondTag.isPrivate = mSecondTagJson.getString("private");
                                    }
                                    mTag.secondTags.add(mSecondTag);
                                }
                            }
                            mList.mLikeTagList.add(mTag);
                        }
                    }
                }
            }
            return mList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static PageDataInfo.StyleList getStyleList() {
        JSONObject paramsJson = new JSONObject();
        String url = URL_GET_STYLE_LIST_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_STYLE_LIST_WIFI[1]);
        return decodeStyleListRes(result);
    }

    private static PageDataInfo.StyleList decodeStyleListRes(String result) {
        return null;
    }

    public static PageDataInfo.ResultMessage submitNewOpus(JSONObject paramsJson) {
        String url = URL_CREATE_OUPS_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_CREATE_OUPS_WIFI[1]);
        Log.i("lgh", "paramsJson:" + paramsJson + "    submitNewOpus result-->" + result);
        return decodeNuwOpusRes(result);
    }

    /**
     * Returns null unless the reply has code 200 and a non-empty "data". The result fields come
     * from nested paths inside "data".
     */
    private static PageDataInfo.ResultMessage decodeNuwOpusRes(String result) {
        PageDataInfo.ResultMessage rm = null;
        if (result != null && !TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
                    if (jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))) {
                        JSONQuery query = new JSONQuery(jsonObject.getString("data"));
                        rm = new PageDataInfo.ResultMessage();
                        rm.code = query.getInt("status.code");
                        rm.msg = query.getString("status.msg");
                        rm.text1 = query.getString("status.dynamic.attach.thapp_S2C_dialog.back_button_text");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return rm;
    }

    public static PageDataInfo.FrameWorkUploadUrls getFrameWorkUploadUrls(JSONObject paramsJson) {

        PageDataInfo.FrameWorkUploadUrls urls = null;
        String url = URL_GET_FRAMEWORK_UPLOAD_URL_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_FRAMEWORK_UPLOAD_URL_WIFI[1]);
        if (!TextUtils.isEmpty(result)) {
            urls = new PageDataInfo.FrameWorkUploadUrls();
            try {
                JSONObject mJsonObject = new JSONObject(result);
                // With a missing "code" or a code other than 200, an empty non-null object is
                // returned. Null comes back only for an empty reply or for code 200 without
                // "data". If parsing fails partway, the partly filled object is returned.
                if (mJsonObject.has("code")) {
                    if (mJsonObject.getInt("code") == 200) {
                        if (mJsonObject.has("data")) {
                            String mDataJsonStr = mJsonObject.getString("data");
                            if (!TextUtils.isEmpty(mDataJsonStr)) {
                                JSONObject mJson = new JSONObject(mDataJsonStr);
                                if (mJson.has("status")) {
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
                                    if (resultJSONObject.has("upload_user_icon_url_wifi")) {
                                        urls.upload_user_icon_url_wifi = resultJSONObject.getString("upload_user_icon_url_wifi");
                                    }

                                }
                            }

                        } else {
                            urls = null;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return urls;


    }


    @Deprecated
    public static PageDataInfo.UploadAvatar postUserIcon(JSONObject paramsJson, String uploadKey, String filePath, String contentType, HttpExecutor.HttpProgressListener listener) {
        JSONObject jsonObject = new JSONObject();
        // The URL lookup is sent an empty parameter object. The caller's paramsJson only goes with
        // the upload itself.
        PageDataInfo.FrameWorkUploadUrls frameWorkUploadUrls = getFrameWorkUploadUrls(jsonObject);
        String result = null;
        PageDataInfo.UploadAvatar avatar = null;
        if (frameWorkUploadUrls != null && !TextUtils.isEmpty(frameWorkUploadUrls.upload_user_icon_url)) {
            String url = frameWorkUploadUrls.upload_user_icon_url;
            ArrayList<HttpExecutor.PostFile> postFiles = new ArrayList<>();
            HttpExecutor.PostFile postFile = new HttpExecutor.PostFile();
            postFile.name = uploadKey;
            postFile.file = filePath;
            postFile.fileContentType = contentType;
            postFiles.add(postFile);
            result = postFilesToService(url, paramsJson, postFiles, listener);
            avatar = decodeUpIconResultMessage(result);
        }

        return avatar;
    }

    /**
     * Returns null only for an empty reply. A reply that is not code 200, or that fails to parse,
     * gives an UploadAvatar with its fields left at defaults.
     */
    public static PageDataInfo.UploadAvatar decodeUpIconResultMessage(String result) {

        PageDataInfo.UploadAvatar mTip = null;
        if (!TextUtils.isEmpty(result)) {
            mTip = new PageDataInfo.UploadAvatar();
            try {
                JSONObject mJsonObject = new JSONObject(result);
                if (mJsonObject.has("code") && mJsonObject.getInt("code") == 200 && mJsonObject.has("data")) {
                    String mDataJsonStr = mJsonObject.getString("data");
                    if (!TextUtils.isEmpty(mDataJsonStr)) {
                        JSONObject mJson = new JSONObject(mDataJsonStr);
                        if (mJson.has("ret_msg")) {
                            mTip.msg = mJson.getString("ret_msg");
                        }
                        if (mJson.has("ret_code")) {
                            mTip.code = mJson.getInt("ret_code");
                        }
                        if (mJson.has("ret_data")) {
                            JSONObject verifyCodeJs = mJson.getJSONObject("ret_data");
                            if (verifyCodeJs != null && verifyCodeJs.has("user_id")) {
                                mTip.userId = verifyCodeJs.getInt("user_id");
                            }
                            if (verifyCodeJs != null && verifyCodeJs.has("user_icon")) {
                                mTip.userIconUrl = verifyCodeJs.getString("user_icon");
                            }

                        }

                    }
                }
            } catch (JSONException e) {
            }

        }

        return mTip;
    }

    public static String postFilesToService(String url, JSONObject paramsJson, ArrayList<HttpExecutor.PostFile> files,
                                            HttpExecutor.HttpProgressListener listener) {
        JSONObject postJson = new JSONObject();
        try {
            // A null parameter object is replaced with an empty one, so the sign and the "param"
            // field are always built from a real object.
            if (paramsJson == null) {
                paramsJson = new JSONObject();
            }
            // The signature is an MD5 over the parameter JSON wrapped in fixed prefix and suffix
            // text. For a 32-character digest, the substring keeps characters 5 to 23, which is 19
            // characters. paramsJson must not change between signing here and being put under
            // "param" below, or the signed text and the sent text will differ.
            String param = "poco_" + paramsJson.toString() + "_app";
            String signStr = Utils.md5sum(param);
            String signCode = signStr.substring(5, signStr.length() - 8);

            postJson.put("version", Utils.getAppVersionNoSuffix(XAlien.main));
            postJson.put("os_type", "android");
            postJson.put("ctime", System.currentTimeMillis());
            postJson.put("app_name", "sns_xmen_app_android");
            postJson.put("is_enc", 0);
            postJson.put("sign_code", signCode);

            postJson.put("param", paramsJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String jsonString = postJson.toString();
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("req", jsonString));
        if (files != null && files.size() > 0) {
            for (int i = 0; i < files.size(); i++) {
                HttpExecutor.PostFile file = files.get(i);
            }
        }

        HttpExecutor httpExecutor = new HttpExecutor();

        // The request envelope goes in a single form field named "req", and the files are sent
        // alongside it in the same POST.
        return httpExecutor.openUrl2(url, "POST", params, files, null, listener);
    }

    /*
    * Uploads the user icon to the rui xun upload server and returns the file url on success.*/
    public static String postUserIconVerRuixin(JSONObject paramsJson, String uploadKey, String filePath, String contentType, HttpExecutor.HttpProgressListener listener) {
        String s = null;
        String url,url_normal = Configure.getupload_user_icon_url();
        String url_wifi = Configure.getupload_user_icon_url_wifi();
        // Both configured URLs are needed. If either is empty, both are taken from the server
        // lookup, and the method returns null when that lookup gives no pair.
        if (TextUtils.isEmpty(url_normal)||TextUtils.isEmpty(url_wifi)) {
            JSONObject jsonObject = new JSONObject();
            PageDataInfo.FrameWorkUploadUrls frameWorkUploadUrls = getFrameWorkUploadUrls(jsonObject);
            if (frameWorkUploadUrls != null &&
                    !TextUtils.isEmpty(frameWorkUploadUrls.upload_user_icon_url)&&
                    !TextUtils.isEmpty(frameWorkUploadUrls.upload_user_icon_url_wifi)) {
                url_normal = frameWorkUploadUrls.upload_user_icon_url;
                url_wifi = frameWorkUploadUrls.upload_user_icon_url_wifi;
            }else
                return s;
        }
        JSONObject tempjs = new JSONObject();
        // For "a/b.jpg" this gives "jpg". With no dot, lastIndexOf returns -1, the start index
        // becomes 0, and the whole path is used as the extension.
        try {tempjs.put("file_ext",filePath.substring(filePath.lastIndexOf(".")+1,filePath.length()));
        } catch (JSONException e) {e.printStackTrace();
        }
        PageDataInfo.IMTokenInfo info = getIMTokenInfo(tempjs);
        if (info==null||TextUtils.isEmpty(info.tokenAll)||TextUtils.isEmpty(info.file_name))
            return s;
        // The token is stored before the upload because postFilesToServiceVerRuixin reads its
        // credentials back from Configure.
        Configure.setImTokenAll(info.tokenAll);
        url = url_normal;
        if (Utils.isWifi())
            url = url_wifi;
        HttpExecutor.PostFile postFile = new HttpExecutor.PostFile();
        postFile.name = uploadKey;
        postFile.file = filePath;
        postFile.fileName = info.file_name;
        postFile.fileContentType = contentType;
        String result = postFilesToServiceVerRuixin(url,paramsJson, postFile, listener);
        PageDataInfo.UploadAvatar res = decodeUpIconResultMessageVerRuixin(result);
        if (res==null)
            return s;
        // A file URL is returned only when the upload reply has code 0. Every other path returns
        // null.
        if (res.code==0)
            s  = info.file_url;
        return s;
    }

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

    public static String postFilesToServiceVerRuixin(String urlStr, JSONObject paramsJson, HttpExecutor.PostFile file, HttpExecutor.HttpProgressListener listener) {
        String url;
        // The query string takes its credentials from the stored token, which may be refreshed
        // first. The caller has to have stored a token before this runs.
        JSONQuery jq = new JSONQuery(getIMTokenUsable());
        url = urlStr+"?identify="+jq.get("identify")+
                "&expire="+jq.get("expire")+
                "&access_key="+jq.getString("access_key")+
                "&access_token="+jq.getString("access_token");
        long time = System.currentTimeMillis()/1000;
        JSONObject requestJO = new JSONObject();
        JSONObject fileJsonObject = new JSONObject();
        try {
            fileJsonObject.put("key", file.fileName);
            requestJO.put("time",time);
            // The signed string is unescaped in the same way as the "data" field below, so the
            // signature covers the key text as it appears in the body. The same seconds value is
            // signed and sent as "time".
            String paramStr = StringEscapeUtils.unescapeJava(fileJsonObject.toString());
            requestJO.put("sign", ProtocolFormatUtils.getPocoUploadSHA1Str(time, paramStr));
            requestJO.put("params", fileJsonObject);
        } catch (JSONException e) { e.printStackTrace();}
        ArrayList<HttpExecutor.PostFile> postFiles = new ArrayList<>();
        postFiles.add(file);
        ArrayList<Pair<String,String>> params=new ArrayList<>();
        // Only "data" is sent as a form field. The file itself goes as the one multipart part,
        // named by uploadKey.
        params.add(new Pair<>("data",StringEscapeUtils.unescapeJava(requestJO.toString())));
        HttpExecutor httpExecutor = new HttpExecutor();
        String result = httpExecutor.openUrl2(url, "POST", params, postFiles, null, listener);
        return result;
    }

    private static String getIMTokenUsable() {
        String s = "";
        try {
            JSONObject authJson = new JSONObject(Configure.getImTokenAll());
            if (authJson != null) {
                long expire = 0;
                if (authJson.has("expire"))
                    expire = Long.valueOf(authJson.getString("expire"));
                long currentTime = System.currentTimeMillis()/1000;
                long timeLim = expire - currentTime;
                // refresh the token when it expires within an hour
                if (timeLim < 3600) {
                    JSONObject postJson = new JSONObject();
                    PageDataInfo.IMTokenInfo info = getIMTokenInfo(postJson);
                    if (info!=null)
                        Configure.setImTokenAll(info.tokenAll);
                }
                s=(Configure.getImTokenAll());
            }
        } catch (JSONException e) {e.printStackTrace();}
        return s;
    }

    @Deprecated
    public static PageDataInfo.UploadFile postUserPortfolioV2(JSONObject paramsJson,
                                                              ArrayList<String> files, HttpExecutor.HttpProgressListener listener) {
        return postFileToPoco(paramsJson, files, listener);
    }

    @Deprecated
    public static PageDataInfo.UploadFile postFileToPoco(JSONObject paramsJson,
                                                              ArrayList<String> files, HttpExecutor.HttpProgressListener listener) {
        PageDataInfo.UploadFile file;
        // An empty or null file list returns an UploadFile with code 10 and makes no network call.
        // When no image upload URL is available, the method returns null.
        if (files==null||files.size()<=0) {
            file = new PageDataInfo.UploadFile();
            file.code = 10;
        }else {
            JSONObject jsonObject = new JSONObject();
            PageDataInfo.FrameWorkUploadUrls frameWorkUploadUrls = getFrameWorkUploadUrls(jsonObject);
            if (frameWorkUploadUrls != null && !TextUtils.isEmpty(frameWorkUploadUrls.upload_image_url)) {
                String url = frameWorkUploadUrls.upload_image_url;

                // The time stamp and random number are shared by all files in one call, and the
                // index i tells them apart. For random 42, file 1 and path "/sdcard/x.jpg", the
                // name is the 14-digit time followed by "421x.jpg". The random part is not
                // zero-padded, so its length varies from 1 to 4 digits.
                SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
                String strDate = df.format(new Date());
                // A fixed locale keeps the digits in ASCII whatever the device locale is.
                String strRand = String.format(Locale.CHINA, "%d", ((int) (Math.random() * 10000)));

                ArrayList<HttpExecutor.PostFile> postFiles = new ArrayList<>();
                for (int i = 0; i < files.size(); i++) {
                    String filePath = files.get(i);
                    String strFileName;
                    if (filePath.lastIndexOf("/") != -1)
                        strFileName = strDate + strRand + i +
                                filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
                    else
                        strFileName = strDate + strRand + i;
                    HttpExecutor.PostFile postFile = new HttpExecutor.PostFile();
                    postFile.name = "upFile";
                    postFile.file = filePath;
                    postFile.fileName = strFileName;
                    postFiles.add(postFile);
                }
                String result = postFilesToServiceV2(url, paramsJson, postFiles, listener);
                file = decodeUpPortfolioMessageV2(result);
            } else {
                file = null;
            }
        }
        return file;

    }

}
