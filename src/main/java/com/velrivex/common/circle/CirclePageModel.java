/*
 * Static helpers for a circle feature. They build JSON request bodies and send them through
 * ServiceUtils, and they attach listeners to the ThreadReleaseManager and SpeakThreadManager
 * singletons so that progress and finish callbacks update drafts, show toasts and broadcast
 * Events. For a post, uploadThread or reUploadThread registers a DraftsInfo. onReleaseProgress
 * then stores the joined uploaded URLs from buidImgPath in the drafts database, and
 * onReleaseFinish records the server code and message. Stored drafts come back through
 * getReleaInfo and getMultiUploadData, which split the semicolon-joined strings again. The static
 * isNeedRest flag is shared by speakThread and reSpeakThread, and database writes run on new
 * background threads.
 */
package com.velrivex.common.circle;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.velrivex.common.TextPicView.MixItem;
import com.velrivex.common.aliyun.AliyunUploadManager;
import com.velrivex.common.friendpage.DialogUtils;
import com.velrivex.common.mqtt_v2.utils.StrUtils;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;
import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.TongJi;
import com.garnefen.circle.AppContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CirclePageModel {
    /**
     * Gate read by speakThread and reSpeakThread: while it is true, neither one registers a speak
     * or a listener. Each speakFinish callback sets it back to false. It is package-private, so
     * other classes in this package can change it.
     */
    static boolean isNeedRest = false;

    /**
     * 对帖子发表评论
     */
    public static PageDataInfo.ResultMessage circleSpeaking(int cirecleId,int mThreadId,String content,JSONArray jsImgs) {
        // Stays null if building the JSON throws; otherwise holds whatever
        // ServiceUtils.postCreateReplyPost returns, so callers must handle a null result.
        PageDataInfo.ResultMessage rm = null;
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("user_id", Configure.getLoginUid());
            jsonObject.put("quan_id", cirecleId);
            jsonObject.put("thread_id", mThreadId);
            jsonObject.put("content", content);
            // With org.json, putting a null value removes the key, so a null jsImgs sends a body
            // with no "imgs" field at all.
            jsonObject.put("imgs", jsImgs);
            rm = ServiceUtils.postCreateReplyPost(jsonObject);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rm;


    }

    /**
     * Runs translationY through 10, 0, 10 pixels over 1000 ms and repeats indefinitely. The view
     * therefore bobs between 10 px below its layout position and that position, until the animator
     * is cancelled or the view is gone.
     */
    public static void translateUpAnimationView(ImageView pupImageView){
        ObjectAnimator scaleXOA = ObjectAnimator.ofFloat(pupImageView,"translationY",new float[] { 10, 0, 10});
        scaleXOA.setDuration(1000);
        scaleXOA.setRepeatCount(ObjectAnimator.INFINITE);
        scaleXOA.start();

    }
    /**
     * Mirror of translateUpAnimationView: the values -10, 0, -10 make the view bob between 10 px
     * above its layout position and that position, with the same 1000 ms infinite loop.
     */
    public static void translateDownAnimationView(ImageView pupImageView){
        ObjectAnimator scaleXOA = ObjectAnimator.ofFloat(pupImageView,"translationY",new float[] { -10, 0, -10});
        scaleXOA.setDuration(1000);
        scaleXOA.setRepeatCount(ObjectAnimator.INFINITE);
        scaleXOA.start();

    }


    /**
     * Unlike circleSpeaking, the circle id arrives here as a String, and "type" is always sent as
     * "1". Returns null when building the JSON throws; otherwise it returns
     * ServiceUtils.postCreatePost's result.
     */
    public  static PageDataInfo.CreatePost releaseThread(String title,String content,String cirecleId,JSONArray arr) {
        PageDataInfo.CreatePost rm = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", Configure.getLoginUid());
            jsonObject.put("quan_id", cirecleId);
            jsonObject.put("title", title);
            jsonObject.put("content", content);
            jsonObject.put("type", "1");
            jsonObject.put("imgs", arr);

            rm = ServiceUtils.postCreatePost(jsonObject);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rm;

    }


    /**
     * Joins every non-empty portfolioUrl with ';' and strips the one trailing separator. Example:
     * URLs "a", "" and "b" give "a;b;" and then "a;b". A null or empty list gives "". Empty URLs
     * are skipped, so the result holds only uploaded URLs, in list order, which getMultiUploadData
     * later pairs with paths by position.
     */
    private static String buidImgPath(ArrayList<PageDataInfo.AliyunUploadPhotoResultInfo> files){
        String imgstr = "";
        if(files != null && files.size() > 0){
            for (int i = 0; i < files.size(); i++) {
                if(!TextUtils.isEmpty(files.get(i).portfolioUrl)) {
                    imgstr += files.get(i).portfolioUrl + ";";
                }
            }
            if(imgstr.endsWith(";")){
                imgstr = imgstr.substring(0,imgstr.length()-1);
            }
        }
        return imgstr;
    }


    /**
     * 发布帖子
     */
    public static void uploadThread(final Context context,CircleInfo.DraftsInfo releaseInfo, AliyunUploadManager.MultiUploadData imgs){
        // imgData must be set before addReleaseInfo so the manager receives the images to upload
        // along with the draft.
        releaseInfo.imgData = imgs;
        ThreadReleaseManager releaseManager = ThreadReleaseManager.getInstance();
        releaseManager.addReleaseInfo(releaseInfo);
        // The listener is bound to the instance the manager returns for this tagId, and the
        // callbacks receive their own DraftsInfo argument.
        final CircleInfo.DraftsInfo info = releaseManager.getReleasingInfo(releaseInfo.tagId);
        releaseManager.setOnReleaseListener(info, new ThreadReleaseManager.ReleaseListener() {

            @Override
            public void onReleaseProgress(int releSize, final CircleInfo.DraftsInfo releaseInfo) {
                synchronized (this) {
                    // On a background thread, rebuilds portfoliourl from the files uploaded so far
                    // and saves the draft. A draft restored later through getReleaInfo can then
                    // pair each image path with its uploaded URL.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            releaseInfo.portfoliourl = buidImgPath(releaseInfo.imgData.files);
                            DraftsDatabaseHelper.updateByTagId(releaseInfo, DraftsDatabaseHelper.DATABASE_PATH);
                        }
                    }).start();
                }
                // Sent right away on the callback's thread, so listeners may see the progress
                // before the background database write has finished.
                Event.sendEvent(EventId.THREAD_SEND_LOADING, releSize,releaseInfo);
            }

            @Override
            public void onReleaseFinish(PageDataInfo.CreatePost result, final CircleInfo.DraftsInfo releaseInfo) {
                // Three outcomes. Code 0: the draft is marked not in progress, a success toast is
                // shown and REFRESH_CIRCLE_NOTE_LIST is sent, with no database write on this path.
                // Another code: isFailImg is set, the server's msg is shown, the draft is saved
                // and THREAD_SEND_FINISH_FAIL is sent. A null result is handled below with a local
                // code of -1.
                if(result != null){
                    releaseInfo.code = result.code;
                    releaseInfo.msg = result.msg;
                    if(result.code == 0){
                        releaseInfo.isProgress = 0;
                        TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_发帖帖子成功);
                        DialogUtils.showToast(context,"发布成功", 0, 1);
                        Event.sendEvent(EventId.REFRESH_CIRCLE_NOTE_LIST, releaseInfo);
                    }else{
                        releaseInfo.isFailImg = 1;
                        TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_发帖帖子失败);
                        DialogUtils.showToast(context,result.msg, 0, 0);
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                DraftsDatabaseHelper.updateByTagId(releaseInfo, DraftsDatabaseHelper.DATABASE_PATH);
                            }
                        }).start();
                        Event.sendEvent(EventId.THREAD_SEND_FINISH_FAIL, releaseInfo);
                    }
                }else{//失败
                    TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_发帖帖子失败);
                    DialogUtils.showToast(context,"发布失败", 0, 0);
                    releaseInfo.code = -1;
                    releaseInfo.msg = "发布失败";
                    releaseInfo.isFailImg = 1;
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            DraftsDatabaseHelper.updateByTagId(releaseInfo, DraftsDatabaseHelper.DATABASE_PATH);
                        }
                    }).start();
                    Event.sendEvent(EventId.THREAD_SEND_FINISH_FAIL, releaseInfo);
                }
            }
        });
    }

    /**
     * Retries a failed post. The listener body copies uploadThread's, so a change to the result
     * handling must be made in both places.
     */
    public static void reUploadThread(final Context context,final CircleInfo.DraftsInfo failInfo){
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Saves failInfo as it was passed in. This runs before, and separately from, the
                // flag changes made below on the manager's copy.
                DraftsDatabaseHelper.updateByTagId(failInfo, DraftsDatabaseHelper.DATABASE_PATH);
            }
        }).start();
        ThreadReleaseManager releaseManager = ThreadReleaseManager.getInstance();

        CircleInfo.DraftsInfo releaseManagerInfo = releaseManager.getReleasingInfo(failInfo.tagId);
        // If the manager no longer holds a release with this tagId, failInfo itself is registered.
        // Otherwise the held copy is reused with its flags reset: code 0, isReReleaseThread 1,
        // isCancle 1, isFailImg 0. failInfo's own fields are left unchanged in that case.
        if(releaseManagerInfo == null){
            releaseManagerInfo = failInfo;
            releaseManager.addReleaseInfo(failInfo);
        }else{
            releaseManagerInfo.code = 0;
            releaseManagerInfo.isReReleaseThread = 1;
            releaseManagerInfo.isCancle = 1;
            releaseManagerInfo.isFailImg = 0;
        }
        final CircleInfo.DraftsInfo info = releaseManagerInfo;
        releaseManager.setOnReleaseListener(info, new ThreadReleaseManager.ReleaseListener() {

            @Override
            public void onReleaseProgress(int releSize,final CircleInfo.DraftsInfo releaseInfo) {
                synchronized (this) {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            releaseInfo.portfoliourl = buidImgPath(releaseInfo.imgData.files);
                            DraftsDatabaseHelper.updateByTagId(releaseInfo, DraftsDatabaseHelper.DATABASE_PATH);
                        }
                    }).start();
                }
                Event.sendEvent(EventId.THREAD_SEND_LOADING, releSize,releaseInfo);
            }

            @Override
            public void onReleaseFinish(PageDataInfo.CreatePost result, final CircleInfo.DraftsInfo releaseInfo) {
                if(result != null){
                    releaseInfo.code = result.code;
                    releaseInfo.msg = result.msg;
                    if(result.code == 0){
                        releaseInfo.isProgress = 0;
                        TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_发帖帖子成功);
                        DialogUtils.showToast(context,"发布成功", 0, 1);
                        Event.sendEvent(EventId.REFRESH_CIRCLE_NOTE_LIST, releaseInfo);
                    }else{
                        releaseInfo.isFailImg = 1;
                        TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_发帖帖子失败);
                        DialogUtils.showToast(context,result.msg, 0, 0);
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                DraftsDatabaseHelper.updateByTagId(releaseInfo, DraftsDatabaseHelper.DATABASE_PATH);
                            }
                        }).start();
                        Event.sendEvent(EventId.THREAD_SEND_FINISH_FAIL, releaseInfo);
                        Log.i("lwjtag", "DraftsDatabaseHelper.updateByTagId");
                    }
                }else{//失败
                    TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_发帖帖子失败);
                    DialogUtils.showToast(context,"发布失败", 0, 0);
                    releaseInfo.code = -1;
                    releaseInfo.msg = "发布失败";
                    releaseInfo.isFailImg = 1;
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            DraftsDatabaseHelper.updateByTagId(releaseInfo, DraftsDatabaseHelper.DATABASE_PATH);
                        }
                    }).start();
                    Event.sendEvent(EventId.THREAD_SEND_FINISH_FAIL, releaseInfo);
                }
            }
        });
    }

    /**
     * Does nothing while isNeedRest is true. Otherwise it builds a fresh SpeakInfo and passes it
     * to the manager. The listener is attached only when the manager's list is non-empty
     * afterwards. Unlike posts, speaks are not written to the drafts database.
     */
    public static void speakThread(final Context context,int threadId,int cirecleId,String content, AliyunUploadManager.MultiUploadData imgs){
        if(!isNeedRest){
            final SpeakThreadManager.SpeakInfo speakInfo = new SpeakThreadManager.SpeakInfo();
            speakInfo.mThreadId = threadId;
            speakInfo.mCircleId = cirecleId;
            speakInfo.content = content;
            speakInfo.imgData = imgs;
            SpeakThreadManager speakMar = SpeakThreadManager.getInstance();
            speakMar.setSpeakInfos(speakInfo);

            ArrayList<SpeakThreadManager.SpeakInfo> mInfos = speakMar.getSpeakInfos();
            if(mInfos!=null&&mInfos.size()>0){
                speakMar.setSpeakThreadManagerListener(speakInfo,new SpeakThreadManager.SpeakThreadManagerListener(){
                    @Override
                    public void speakOnprogress(int size, int progress,SpeakThreadManager.SpeakInfo progressInfo) {
                        // Forwards progress, not the size argument, together with the info, so
                        // listeners receive a progress value for this speak.
                        Event.sendEvent(EventId.SPEAK_LOADING, progress,progressInfo);
                    }

                    @Override
                    public void speakFinish(PageDataInfo.ResultMessage result,SpeakThreadManager.SpeakInfo speakInfo) {
                        // Same three-way outcome as posts. Code 0 clears isprogress and sends
                        // REFRESH_CIRCLE_SPEAKING. A server error sets isFail and sends
                        // SPEAK_FINISH with the server message. A null result is filled in with
                        // code -1 and a fixed message before SPEAK_FINISH.
                        if(result != null){
                            speakInfo.code = result.code;
                            speakInfo.message = result.msg;
                            if(result.code == 0){
                                speakInfo.isprogress = false;
                                TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_发言页_发布成功);
                                DialogUtils.showToast(context,"发布成功", 0, 1);
                                Event.sendEvent(EventId.REFRESH_CIRCLE_SPEAKING, speakInfo);
                            }else{
                                speakInfo.isFail = true;
                                TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_发言页_发布失败);
                                DialogUtils.showToast(context,result.msg, 0, 0);
                                Event.sendEvent(EventId.SPEAK_FINISH, speakInfo);
                            }
                        }else{//失败
                            TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_发言页_发布失败);
                            DialogUtils.showToast(context,"发布失败", 0, 0);
                            speakInfo.code = -1;
                            speakInfo.message = "发布失败";
                            speakInfo.isFail = true;
                            Event.sendEvent(EventId.SPEAK_FINISH, speakInfo);
                        }
                        // Runs on every outcome, so a finished speak, whether it succeeded or
                        // failed, reopens the isNeedRest gate for the next call.
                        isNeedRest = false;
                    }
                });
            }


        }


    }

    /**
     * Retries a failed speak by reusing the same SpeakInfo object instead of building a new one.
     * Its failure and stop flags are cleared and it is marked as a re-speak before it is handed to
     * the manager again. The listener body copies speakThread's.
     */
    public static void reSpeakThread(final Context context,SpeakThreadManager.SpeakInfo failInfo){
        if(!isNeedRest) {
            failInfo.isReSpeakThread = true;
            failInfo.istop = false;
            failInfo.isFail = false;
            SpeakThreadManager speakThreadManager = SpeakThreadManager.getInstance();
            speakThreadManager.setSpeakInfos(failInfo);
            ArrayList<SpeakThreadManager.SpeakInfo> mInfos = speakThreadManager.getSpeakInfos();
            if (mInfos != null && mInfos.size() > 0) {
                speakThreadManager.setSpeakThreadManagerListener(failInfo, new SpeakThreadManager.SpeakThreadManagerListener() {
                    @Override
                    public void speakOnprogress(int size, int progress, SpeakThreadManager.SpeakInfo progressInfo) {
                        Event.sendEvent(EventId.SPEAK_LOADING, progress, progressInfo);
                    }

                    @Override
                    public void speakFinish(PageDataInfo.ResultMessage result, SpeakThreadManager.SpeakInfo speakInfo) {
                        if (result != null) {
                            speakInfo.code = result.code;
                            speakInfo.message = result.msg;
                            if (result.code == 0) {
                                speakInfo.isprogress = false;
                                TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_发言页_发布成功);
                                DialogUtils.showToast(context, "发布成功", 0, 1);
                                Event.sendEvent(EventId.REFRESH_CIRCLE_SPEAKING, speakInfo);
                            } else {
                                speakInfo.isFail = true;
                                TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_发言页_发布失败);
                                DialogUtils.showToast(context, result.msg, 0, 0);
                                Event.sendEvent(EventId.SPEAK_FINISH, speakInfo);
                            }
                        } else {//失败
                            TongJi.add_using_count_id(R.integer.圈子首页_圈子主页_帖子主页_发言页_发布失败);
                            DialogUtils.showToast(context, "发布失败", 0, 0);
                            speakInfo.code = -1;
                            speakInfo.message = "发布失败";
                            speakInfo.isFail = true;
                            Event.sendEvent(EventId.SPEAK_FINISH, speakInfo);
                        }
                        isNeedRest = false;
                    }
                });
            }

        }
    }

    /**
     * Returns at once. On a background thread it loads every release record matched by the "1"
     * argument and marks each one failed (code -1, a failure message, isFailImg 1), saving each
     * record by its tagId. Nothing is reported back to the caller.
     */
    public static void setThreadFail(){
        new Thread(new Runnable() {

            @Override
            public void run() {
                ArrayList<CircleInfo.DraftsInfo> infos = DraftsDatabaseHelper.queryAllReleaseData(DraftsDatabaseHelper.DATABASE_PATH,"1");
                if(infos != null && infos.size() > 0){
                    for (int i = 0; i < infos.size(); i++) {
                        CircleInfo.DraftsInfo info = infos.get(i);
                        info.code = -1;
                        info.msg = "发布失败";
                        info.isFailImg = 1;
                        DraftsDatabaseHelper.updateByTagId(info, DraftsDatabaseHelper.DATABASE_PATH);
                        Log.i("lwjtag", "setThreadFail()");
                    }
                }
            }
        }).start();
    }


    /**
     * Mutates and returns the same object: imgData is rebuilt from the stored drafts_imgpath and
     * portfoliourl strings. A null argument is returned unchanged as null.
     */
    public static CircleInfo.DraftsInfo getReleaInfo(CircleInfo.DraftsInfo info){
        if(info == null){
            info = null;
        }else{
            info.imgData = getMultiUploadData(info.drafts_imgpath,info.portfoliourl);
        }

        return info;
    }

    /**
     * Splits imgpath on ';' into one entry per path and fills portfolioUrl by position. Example:
     * "p1;p2;p3" with "u1;u2" gives three entries, and p3 gets no URL. When portfoliourl holds no
     * ';', only the first entry gets it. An empty imgpath leaves files unassigned. String.split
     * drops trailing empties, so "p1;p2;" yields two entries.
     */
    public static AliyunUploadManager.MultiUploadData getMultiUploadData(String imgpath,String portfoliourl){

        AliyunUploadManager.MultiUploadData dict = new AliyunUploadManager.MultiUploadData();

        if(!StrUtils.isEnpty(imgpath)){
            dict.files = new ArrayList<>();
            if(imgpath.contains(";")){
                String[] imgpaths = imgpath.split(";");

                if(!StrUtils.isEnpty(portfoliourl)){
                    if(portfoliourl.contains(";")){
                        String[] portfoliourls = portfoliourl.split(";");
                        for (int i = 0; i < imgpaths.length; i++) {
                            PageDataInfo.AliyunUploadPhotoResultInfo info = new PageDataInfo.AliyunUploadPhotoResultInfo();
                            dict.files.add(info);
                            info.imgPath = imgpaths[i];
                            if(portfoliourls.length > i){//imgs = 3， portfoliourl = 2,所以这里要判断
                                info.portfolioUrl = portfoliourls[i];
                            }
                        }
                    }else{
                        for (int i = 0; i < imgpaths.length; i++) {
                            PageDataInfo.AliyunUploadPhotoResultInfo info = new PageDataInfo.AliyunUploadPhotoResultInfo();
                            dict.files.add(info);
                            info.imgPath = imgpaths[i];
                            if(i == 0){
                                info.portfolioUrl = portfoliourl;
                            }
                        }
                    }
                }else{
                    for (int i = 0; i < imgpaths.length; i++) {
                        PageDataInfo.AliyunUploadPhotoResultInfo info = new PageDataInfo.AliyunUploadPhotoResultInfo();
                        dict.files.add(info);
                        info.imgPath = imgpaths[i];
                    }
                }
            }else{
                PageDataInfo.AliyunUploadPhotoResultInfo info = new PageDataInfo.AliyunUploadPhotoResultInfo();
                dict.files.add(info);
                info.imgPath = imgpath;
                if(!StrUtils.isEnpty(portfoliourl)){
                    info.portfolioUrl = portfoliourl;
                }
            }
        }
        return dict;
    }

    /**
     * Splits imgpath on ';' into image entries with only url set. Each entry is created as a
     * CollectThreadInfo but returned typed as CircleImageInfo. An empty or null-like path, as
     * judged by StrUtils.isEnpty, gives an empty list rather than null.
     */
    public static List<CircleInfo.CircleImageInfo> getUploadData(String imgpath){

        List<CircleInfo.CircleImageInfo> data = new ArrayList<>();
        if(!StrUtils.isEnpty(imgpath)){
            if(imgpath.contains(";")){
                String[] imgpaths = imgpath.split(";");
                for (int i = 0; i < imgpaths.length; i++) {
                    CircleInfo.CircleImageInfo info = new CircleInfo.CollectThreadInfo();
                    info.url = imgpaths[i];
                    data.add(info);
                }
            }else{
                CircleInfo.CircleImageInfo info = new CircleInfo.CollectThreadInfo();
                info.url = imgpath;
                data.add(info);
            }
        }
        return data;

    }

    /**
     * Sends the complaint body with the current login uid, then opens a web page through
     * PageLoader and shows it with AppContext.popup. The string returned by ServiceUtils.complain
     * is passed to that page's "loadUrl" method. The complaint result is therefore shown as a
     * loaded page.
     */
    public static void complain(String complainId,String complainType,Context context) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("user_id", Configure.getLoginUid());
            jo.put("cmp_type", complainType);
            jo.put("cmp_content_id", complainId);

        } catch (Exception e) {
            e.printStackTrace();
        }
        String result = ServiceUtils.complain(jo);
        IPage dianPage = PageLoader.loadPage(PageLoader.PAGE_WEB, context);
        AppContext.popup(dianPage, true);
        dianPage.callMethod("loadUrl", result);

    }

    /**
     * Parsed post body: title and contents stay null when the JSON lacks them or when content is
     * an empty array.
     */
    public static  class ContentInfo{
        public String title;
        public List<MixItem> contents;
    }

    /**
     *从json解析
     */
    public static ContentInfo decodeContent(String json){
        // A null json returns an empty ContentInfo. Each content element must hold "src", "text"
        // and "type", since getString and getInt throw when a key is missing. The item is added to
        // the list before its fields are read, so a parse failure keeps the items parsed so far
        // plus one partly filled item, and returns without an error.
        ContentInfo info = new ContentInfo();
        if(json != null){
            try {
                JSONObject mobj = new JSONObject(json.toString());
                if(mobj.has("title")){
                    info.title = mobj.getString("title");
                }
                if(mobj.has("content")){
                    JSONArray mcontent = mobj.getJSONArray("content");
                    if(mcontent.length() > 0){
                        info.contents = new  ArrayList<>();
                        for (int i = 0; i < mcontent.length(); i++) {
                            JSONObject object = mcontent.getJSONObject(i);
                            MixItem mixItem = new MixItem();
                            info.contents.add(mixItem);
                            mixItem.src = object.getString("src");
                            mixItem.text = object.getString("text");
                            mixItem.type = object.getInt("type");
                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return info;
    }
    /**
     * Scans content items in order and returns the first non-empty "text". Example: texts "", "",
     * "hi" give "hi". If every text is empty, the last one read is returned. When there is no
     * content key, the array is empty or parsing throws, the result stays at its initial value.
     */
    public static String getPromptFormJson(String json){
        String string = "";
        if(json.length() > 0){

            try {
                JSONObject jsonObject = new JSONObject(json);
                if(jsonObject.has("content")){
                    JSONArray mcontent = jsonObject.getJSONArray("content");
                    if(mcontent.length() > 0){
                        for (int i = 0; i < mcontent.length(); i++) {
                            JSONObject object = mcontent.getJSONObject(i);
                            string = object.getString("text");
                            if(!TextUtils.isEmpty(string)){
                                break;
                            }
                        }
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return string;
    }
}
