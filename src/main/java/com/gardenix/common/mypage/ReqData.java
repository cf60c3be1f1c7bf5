/*
 * Wraps each profile, social, artwork, comment, credit and account request in one static call.
 * Each call fills a fresh JSONObject with the request's keys and passes it to the matching
 * ServiceUtils method, which sends it and parses the reply. Most methods run this inside a try
 * block that logs and swallows any exception, so callers get null, or false for boolean results,
 * instead of an error. The class keeps no state between calls: the cache readers return whatever
 * ServiceUtils holds, and paged list methods leave the page number or last item id to the caller.
 * A few helpers at the end use regular expressions to pull topic anchors out of HTML-like post
 * text.
 */
package com.gardenix.common.mypage;

import android.text.TextUtils;
import android.util.Log;

import com.garnefen.circle.Configure;
import com.gardenix.common.circle.CircleInfo;
import com.gardenix.common.serverapi.PageDataInfo;
import com.gardenix.common.serverapi.ServiceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields; every method builds its own request object, so calls never affect one another
 * through this class.
 */
public class ReqData {
    /**
     * Sends both the viewer's id as self_user_id and the profile owner's id as user_id, so one
     * request can describe another user's page as seen by the current one. Returns null if
     * building the request or the call fails.
     */
    public static MyInfo reqUserData(String my_userId, String userId) {
        JSONObject jsonObject = new JSONObject();
        MyInfo info = null;
        try {
            jsonObject.put("self_user_id", my_userId);
            jsonObject.put("user_id", userId);
            info = ServiceUtils.getMyPageInfo(jsonObject);
        } catch (Exception e) {
            Log.i("abc", "Exception:" + e);
            e.printStackTrace();
        }
        return info;
    }
    /**
     * Reads the cached login user directly with no request and no try block, so anything
     * ServiceUtils throws here reaches the caller.
     */
    public static MyInfo getCacheLoginUserInfo (){
        return ServiceUtils.getCacheLoginUserInfo();
    }
    /**
     * Sends an empty JSON object, which leaves ServiceUtils to know which user is logged in; any
     * failure yields null.
     */
    public static MyInfo reqLoginUserData() {
        JSONObject jsonObject = new JSONObject();
        MyInfo info = null;
        try {
            info = ServiceUtils.getLoginUserInfo(jsonObject);
        } catch (Exception e) {
            Log.i("abc", "Exception:" + e);
            e.printStackTrace();
        }
        return info;
    }


    /**
     * Takes no id argument; the user id comes from Configure.getLoginUid(), so this always counts
     * fans of the logged-in user. The count comes back as a String, or null on failure.
     */
    public static String getFansCount (){
        String fansCount = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", Configure.getLoginUid());
            fansCount = ServiceUtils.getFansCount(jsonObject);
        } catch (Exception e) {
            Log.i("abc", "Exception:" + e);
            e.printStackTrace();
        }
        return fansCount;
    }
    /**
     * Sends an empty request. If ServiceUtils returns a null container, reading mTagList throws
     * NullPointerException; the catch turns that into a null list, so null means either a failed
     * call or no container.
     */
    public static List<PageDataInfo.UserTag> reqTagListData() {
        JSONObject jsonObject = new JSONObject();
        List<PageDataInfo.UserTag> tagList = null;
        try {
            PageDataInfo.TagList info = ServiceUtils.getTagList(jsonObject);
            tagList = info.mTagList;
        } catch (Exception e) {
            Log.i("abc", "Exception:" + e);
            e.printStackTrace();
        }
        return tagList;
    }
    /**
     * Returns the boolean from ServiceUtils, and false whenever an exception is caught, so false
     * cannot tell a refusal from a failed call.
     */
    public static boolean reqAddTag(String userId, String tagId) {
        JSONObject jsonObject = new JSONObject();
        boolean result = false ;
        try {
            jsonObject.put("user_id", userId);
            jsonObject.put("tag_id", tagId);
            result = ServiceUtils.toAddTag(jsonObject);
        } catch (Exception e) {
            Log.i("abc", "Exception:" + e);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends only tag_id, so the server decides whose tag is removed; false on any exception.
     */
    public static boolean toDeleteTag (String tagId){
        JSONObject jsonObject = new JSONObject();
        boolean result = false ;
        try {
            jsonObject.put("tag_id", tagId);
            result = ServiceUtils.toDeleteTag(jsonObject);
        } catch (Exception e) {
            Log.i("abc", "Exception:" + e);
            e.printStackTrace();
        }
        return result;
    }
    /**
     * The two ids go out as user_id and f_user_id; the FollowStateInfo is returned as parsed, or
     * null on failure.
     */
    public static PageDataInfo.FollowStateInfo getFollowState(String userId, String fUserId) {
        JSONObject jsonObject = new JSONObject();
        PageDataInfo.FollowStateInfo info = null;
        try {
            jsonObject.put("user_id", userId);
            jsonObject.put("f_user_id", fUserId);
            info = ServiceUtils.getFollowState(jsonObject);
        } catch (Exception e) {
            Log.i("abc", "Exception:" + e);
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Sends user_id and friend_id to the add-follow endpoint; reqCancelCare below sends the same
     * two keys to the cancel endpoint, so the pair works as a toggle.
     */
    public static PageDataInfo.ResultMessage reqAddFollow (String userId, String friendId){
        JSONObject jsonObject = new JSONObject();
        PageDataInfo.ResultMessage info = null;
        try {
            jsonObject.put("user_id", userId);
            jsonObject.put("friend_id", friendId);
            info = ServiceUtils.toAddCare(jsonObject);
        } catch (Exception e) {
            Log.i("abc", "Exception:" + e);
            e.printStackTrace();
        }
        return info;
    }
	
    /**
     * Same request shape as reqAddFollow; a null result means the request did not complete, not
     * that the follow stayed.
     */
    public static PageDataInfo.ResultMessage reqCancelCare(String userId,String friendId){
        JSONObject jsonObject = new JSONObject();
        PageDataInfo.ResultMessage info = null;
        try {
            jsonObject.put("user_id", userId);
            jsonObject.put("friend_id", friendId);
            info = ServiceUtils.toCancelCare(jsonObject);
        } catch (Exception e) {
            Log.i("abc", "Exception:" + e);
            e.printStackTrace();
        }
        return info;
    }
    /**
     * Pages are fixed at 10 entries, and the caller picks the page number. A null container or any
     * exception gives null, so callers should treat null separately from an empty last page.
     */
    public static List<PageDataInfo.FriendInfo> reqFansListData(String userId, int page) {
        JSONObject jsonObject = new JSONObject();
        List<PageDataInfo.FriendInfo> fansList = null;
        try {
            jsonObject.put("user_id", userId);
            jsonObject.put("page", page);
            jsonObject.put("page_size", 10);
            PageDataInfo.FansList fansListInfo = ServiceUtils.getFansListInfo(jsonObject);
            fansList = fansListInfo.mFansList;
        } catch (Exception e) {
            Log.i("abc", "Exception:" + e);
            e.printStackTrace();
        }
        return fansList;
    }
	
    /**
     * Same paging scheme as reqFansListData (page plus page_size 10), but reads mCareList from the
     * follow-list endpoint.
     */
    public static List<PageDataInfo.FriendInfo> reqCareListData (String userId,int page){
        JSONObject jsonObject = new JSONObject();
        List<PageDataInfo.FriendInfo> careList = null;
		try {
            jsonObject.put("user_id", userId);
            jsonObject.put("page", page);
            jsonObject.put("page_size", 10);
            PageDataInfo.CareList careListInfo = ServiceUtils.getFriendCareListInfo(jsonObject);
            careList = careListInfo.mCareList;
        }catch (Exception e){
            Log.i("abc", "Exception:" + e);
            e.printStackTrace();
        }
        return careList;
    }
    /**
     * The caller chooses the field name: tag becomes the JSON key and content its value, so tag
     * "x" with content "y" sends {"x":"y"}. The userId parameter goes into no request field.
     * Unlike most methods here, it only prints the stack trace and logs nothing.
     */
    public static PageDataInfo.ResultMessage reqEditData(String userId, String tag, String content) {
        JSONObject jsonObject = new JSONObject();
        PageDataInfo.ResultMessage info = null;
        try {
            jsonObject.put(tag, content);
            info = ServiceUtils.reqEditUserInfo(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }
    /**
     * Sends all three birthday parts in one request to the same edit endpoint as reqEditData, so
     * the server receives them together instead of as three separate edits.
     */
    public static PageDataInfo.ResultMessage reqEditBirthDayData(String birthday_year,String birthday_month,String birthday_day) {
        JSONObject jsonObject = new JSONObject();
        PageDataInfo.ResultMessage info = null;
        try {
            jsonObject.put("birthday_year", birthday_year);
            jsonObject.put("birthday_month", birthday_month);
            jsonObject.put("birthday_day", birthday_day);
            info = ServiceUtils.reqEditUserInfo(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }


    /**
     * Only the user_id put is inside the try block, so an exception thrown by postUserIcon reaches
     * the caller. The content type comes from the file suffix.
     */
    public static PageDataInfo.UploadAvatar uploadImg(String userId, String picturePath) {
        PageDataInfo.UploadAvatar info = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String contetType = null;
        // The suffix test is case-sensitive, so "photo.PNG" or any unlisted extension leaves
        // contetType null, and postUserIcon is called with a null type.
        if (picturePath.endsWith(".jpg")) {
            contetType = "image/jpg";
        } else if (picturePath.endsWith(".jpeg")) {
            contetType = "image/jpeg";
        } else if (picturePath.endsWith(".gif")) {
            contetType = "image/gif";
        } else if (picturePath.endsWith(".png")) {
            contetType = "image/png";
        }
        info = ServiceUtils.postUserIcon(jsonObject, "user_icon", picturePath, contetType, null);
        return info;
    }

    /**
     * Sends an empty JSON object and uploads the file under the form name "key", with no content
     * type. It returns the image URL String as given, with no try block around the call.
     */
    public static String uploadImgVerRuixin(String picturePath) {
        String imgURL = null;
        JSONObject jsonObject = new JSONObject();
        imgURL = ServiceUtils.postUserIconVerRuixin(jsonObject, "key", picturePath, null, null);
        return imgURL;
    }

    /**
     * Wraps the single path in a list because postUserPortfolioV2 takes several files; the id goes
     * out as uid rather than user_id.
     */
    public static PageDataInfo.UploadFile uploadImage(String userId, String picturePath) {
        PageDataInfo.UploadFile result = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<String> mFiles = new ArrayList<String>();
        mFiles.add(picturePath);
        result = ServiceUtils.postUserPortfolioV2(jsonObject, mFiles, null);
        // Writes the local path back into the result so the caller can match the uploaded entry to
        // the file it picked; a null result is passed through untouched.
        if (result != null) {
            result.imgPath = picturePath;
        }
        return result;
    }

    /**
     * Catches only JSONException, so a runtime exception thrown inside
     * ServiceUtils.addImgToDefaultAlbum propagates to the caller instead of becoming null.
     */
    public static PageDataInfo.ResultMessage addImageToAlbumImage(String userId, String imgUrl) {
        PageDataInfo.ResultMessage mResultMessage = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", userId);
            jsonObject.put("img_url", imgUrl);
            mResultMessage = ServiceUtils.addImgToDefaultAlbum(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mResultMessage;
    }

    /**
     * Identifies the image by its URL together with the user id, and catches only JSONException as
     * addImageToAlbumImage does.
     */
    public static PageDataInfo.ResultMessage deleteImage(String userId, String imgUrl) {
        PageDataInfo.ResultMessage mResultMessage = null;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", userId);
            jsonObject.put("img_url", imgUrl);
            mResultMessage = ServiceUtils.deleteImage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mResultMessage;
    }

    /**
     * Returns the album as a list of Strings straight from ServiceUtils; only JSONException is
     * caught, so other exceptions propagate.
     */
    public static List<String> getImageList(String userId) {
        List<String> imgList = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", userId);
            imgList = ServiceUtils.getUserAlbumImageList(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return imgList;
    }

    /**
     * Old and new passwords go out as c_pwd and n_pwd. The method is handed no user id, so the
     * logged-in session presumably identifies the account; it returns null on failure.
     */
    public static PageDataInfo.ResultMessage toChangePwd(String oldPwd, String newPwd) {
        PageDataInfo.ResultMessage info = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("c_pwd", oldPwd);

            jsonObject.put("n_pwd", newPwd);
            info = ServiceUtils.reqChangePassword(jsonObject);
        } catch (Exception e) {
            Log.i("abc", "Exception:" + e);
            e.printStackTrace();
        }
        return info;
    }

    /**
     * When tagIds is null the request still carries an empty atag_ids array. Each tag lands at the
     * same index it had in the input, and type is always sent as 1.
     */
    public static PageDataInfo.ResultMessage subNewOpus(String[] tagIds, String content,
                                                        String imgUrl, int width, int hight) {
        PageDataInfo.ResultMessage info = null;
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            if (tagIds != null) {
                // JSONArray.put(int, Object) places each element at index i, so order is kept:
                // {"a","b"} becomes ["a","b"].
                for (int i = 0; i < tagIds.length; i++) {
                    jsonArray.put(i, tagIds[i]);
                }
            }
            jsonObject.put("atag_ids", jsonArray);
            jsonObject.put("type", 1);
            jsonObject.put("content", content);
            jsonObject.put("cover_img_url", imgUrl);
            jsonObject.put("cover_width", width);
            jsonObject.put("cover_height", hight);
            info = ServiceUtils.submitNewOpus(jsonObject);
        } catch (Exception e) {
            Log.i("abc", "Exception:" + e);
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Sends user_id and art_id to the like endpoint; reqDisZan sends the identical pair to the
     * unlike endpoint.
     */
    public static PageDataInfo.ResultMessage reqZan(String userId, String artId) {
        JSONObject jsonObject = new JSONObject();
        PageDataInfo.ResultMessage info = null;
        try {
            jsonObject.put("user_id", userId);
            jsonObject.put("art_id", artId);
            info = ServiceUtils.postLikeOpus(jsonObject);
        } catch (Exception e) {
            Log.i("abc", "Exception:" + e);
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Mirror of reqZan using postDisLikeOpus; null means the call failed, not that nothing
     * changed.
     */
    public static PageDataInfo.ResultMessage reqDisZan(String userId, String artId) {
        JSONObject jsonObject = new JSONObject();
        PageDataInfo.ResultMessage info = null;
        try {
            jsonObject.put("user_id", userId);
            jsonObject.put("art_id", artId);
            info = ServiceUtils.postDisLikeOpus(jsonObject);
        } catch (Exception e) {
            Log.i("abc", "Exception:" + e);
            e.printStackTrace();
        }
        return info;
    }


    /**
     * Cursor paging: max_id carries the last loaded item's id, and a null or empty lastId becomes
     * "0" for the first page. Page size is the string "9", not a number.
     */
    public static List<PageDataInfo.OpusInfo> reqMyOpusData(String userId, String artUserId, String lastId) {
        JSONObject jsonObject = new JSONObject();
        List<PageDataInfo.OpusInfo> mMyOpusList = null;
        if (TextUtils.isEmpty(lastId)) {
            lastId = "0";
        }
        try {
            jsonObject.put("user_id", userId);
            jsonObject.put("art_user_id", artUserId);
            jsonObject.put("page_size", "9");
            jsonObject.put("max_id", lastId);
            PageDataInfo.MyOpusListInfo myOpusListInfo = ServiceUtils.getMyOpusListInfo(jsonObject);
            // This logs the two ids under an "Exception:" prefix even on success, so that text in
            // the log does not by itself mean an error.
            Log.i("abc", "Exception:" + userId + " " + artUserId);
            mMyOpusList = myOpusListInfo.mMyOpusList;
        } catch (Exception e) {
            Log.i("abc", "Exception:" + e);
            e.printStackTrace();
        }
        return mMyOpusList;
    }

    /**
     * Always asks for the first page: limit "0,10", page_size 10 and since_id 0 are fixed. The
     * given userId is sent as art_user_id.
     */
    public static List<PageDataInfo.OpusInfo> reqOneOpusData(String userId, String lastId) {
        JSONObject jsonObject = new JSONObject();
        List<PageDataInfo.OpusInfo> mMyOpusList = null;
        if (TextUtils.isEmpty(lastId)) {
            lastId = "0";
        }
        try {
            jsonObject.put("art_user_id", userId);
            jsonObject.put("limit", "0,10");
            jsonObject.put("page_size", 10);
            jsonObject.put("since_id", 0);
            PageDataInfo.MyOpusListInfo myOpusListInfo = ServiceUtils.getMyOpusListInfo(jsonObject);
            mMyOpusList = myOpusListInfo.mMyOpusList;
        } catch (Exception e) {
            Log.i("abc", "Exception:" + e);
            e.printStackTrace();
        }
        return mMyOpusList;
    }

    /**
     * Returns the cached friends feed with no request. The null test returns the same value either
     * way, so the result is null exactly when ServiceUtils has no cache.
     */
    public static PageDataInfo.FriendsOpusListInfo reqCacheFriendOpusData() {
        PageDataInfo.FriendsOpusListInfo mFriendsOpusListInfo = null;
        mFriendsOpusListInfo = ServiceUtils.getCacheFriendsOpusData();
        if (mFriendsOpusListInfo == null) {
            return null;
        }
        return mFriendsOpusListInfo;
    }

    /**
     * type picks the cursor key: "1" and "3" send lastId as max_id, "2" sends it as since_id.
     * Every branch calls the same ServiceUtils method.
     */
    public static PageDataInfo.FriendsOpusListInfo reqFriendOpusData(String userId, String lastId, String type) {
        JSONObject jsonObject = new JSONObject();
        try {
            if ("1".equals(type) || "3".equals(type)) {
                jsonObject.put("max_id", lastId);
            } else if ("2".equals(type)) {
                jsonObject.put("since_id", lastId);
            }
            jsonObject.put("page_size", "10");
            jsonObject.put("user_id", userId);
            // Any type other than "1", "2" or "3" skips the request and falls through to return
            // null, as does any caught exception.
            if ("2".equals(type) || "3".equals(type)) {
                return ServiceUtils.getFriendsOpusListInfo(jsonObject);
            } else if ("1".equals(type)) {
                return ServiceUtils.getFriendsOpusListInfo(jsonObject);
            }
        } catch (Exception e) {
            Log.i("abc", "Exception:" + e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes an artwork identified by user_id and art_id; null on failure.
     */
    public static PageDataInfo.ResultMessage reqDeleteOpus(String userId, String artId) {
        JSONObject jsonObject = new JSONObject();
        PageDataInfo.ResultMessage info = null;
        try {
            jsonObject.put("user_id", userId);
            jsonObject.put("art_id", artId);
            info = ServiceUtils.deleteOpus(jsonObject);
        } catch (Exception e) {
            Log.i("abc", "Exception:" + e);
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Sends the comment id along with its artwork and user so the server can check the comment
     * belongs to that artwork.
     */
    public static PageDataInfo.ResultMessage reqDeleteComment(String userId, String cmtId, String artId) {
        JSONObject jsonObject = new JSONObject();
        PageDataInfo.ResultMessage info = null;
        try {
            jsonObject.put("cmt_id", cmtId);
            jsonObject.put("user_id", userId);
            jsonObject.put("art_id", artId);
            info = ServiceUtils.deleteComment(jsonObject);
        } catch (Exception e) {
            Log.i("abc", "Exception:" + e);
            e.printStackTrace();
        }
        return info;
    }

    /**
     * type is sent as a String as given. A reply only adds to_cmt_id when cmtInfo is not null; a
     * top-level comment passes null.
     */
    public static PageDataInfo.CreateCmtResult reqCreateComment(String userId, String artId, String content
            , String type, PageDataInfo.CmtInfo cmtInfo) {
        JSONObject jsonObject = new JSONObject();
        PageDataInfo.CreateCmtResult info = null;
        try {
            jsonObject.put("art_id", artId);
            jsonObject.put("content", content);
            jsonObject.put("type", type);
            if (cmtInfo != null) {
                jsonObject.put("to_cmt_id", cmtInfo.cmtId);
            }
            info = ServiceUtils.toCreateComment(jsonObject);
        } catch (Exception e) {
            Log.i("abc", "Exception:" + e);
            e.printStackTrace();
        }
        return info;
    }

    /**
     * The page arrives as a String and goes out as a string value, while page_size goes out as the
     * number 10. A null container or exception yields a null list.
     */
    public static List<PageDataInfo.CmtInfo> getCommentList(String userId, String artId, String page) {
        JSONObject jsonObject = new JSONObject();
        List<PageDataInfo.CmtInfo> mCommentList = null;
        try {
            jsonObject.put("user_id", userId);
            jsonObject.put("art_id", artId);
            jsonObject.put("page", page);
            jsonObject.put("page_size", 10);
            PageDataInfo.CommentList commentList = ServiceUtils.getCommentList(jsonObject);
            mCommentList = commentList.mCommentList;
        } catch (Exception e) {
            Log.i("abc", "Exception:" + e);
            e.printStackTrace();
        }
        return mCommentList;
    }


    /**
     * With page_size 1, page n fetches the single comment at position n, so page "1" gives the
     * first comment in the server's order.
     */
    public static List<PageDataInfo.CmtInfo> getOneComment(String artId, String page) {
        JSONObject jsonObject = new JSONObject();
        List<PageDataInfo.CmtInfo> mCommentList = null;
        try {
            jsonObject.put("art_id", artId);
            jsonObject.put("page", page);
            jsonObject.put("page_size", 1);
            PageDataInfo.CommentList commentList = ServiceUtils.getCommentList(jsonObject);
            mCommentList = commentList.mCommentList;
        } catch (Exception e) {
            Log.i("abc", "Exception:" + e);
            e.printStackTrace();
        }
        return mCommentList;
    }

    /**
     * Returns one artwork's details for the given user, or null if the request fails.
     */
    public static PageDataInfo.OpusInfo getOpusDetail(String userId, String artId) {
        JSONObject jsonObject = new JSONObject();
        PageDataInfo.OpusInfo info = null;
        try {
            jsonObject.put("art_id", artId);
            jsonObject.put("user_id", userId);
            info = ServiceUtils.getOpusDetail(jsonObject);
        } catch (Exception e) {
            Log.i("abc", "Exception:" + e);
            e.printStackTrace();
        }
        return info;
    }

    /**
     * The count comes back as a String from ServiceUtils, or null on failure; callers parsing it
     * as a number need to handle null.
     */
    public static String getOpusCmtCount(String artId) {
        JSONObject jsonObject = new JSONObject();
        String count = null;
        try {
            jsonObject.put("art_id", artId);
            count = ServiceUtils.getOpusCmtCount(jsonObject);
        } catch (Exception e) {
            Log.i("abc", "Exception:" + e);
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Sends an empty request to the same getusertags endpoint as getusertags() below, so both
     * return the same list for a session; userId is not placed in the request.
     */
    public static List<PageDataInfo.UserTag> getUserTag(String userId) {
        JSONObject jsonObject = new JSONObject();
        List<PageDataInfo.UserTag> tagList = null;
        try {
            PageDataInfo.TagList userTags = ServiceUtils.getusertags(jsonObject);
            tagList = userTags.mTagList;

        } catch (Exception e) {
            Log.i("abc", "Exception:" + e);
            e.printStackTrace();
        }
        return tagList;
    }
    /**
     * Sends only target_user_id; false covers both a refused visit and a caught exception.
     */
    public static boolean toVisitUser (String target_user_id){
        JSONObject jsonObject = new JSONObject();
        boolean result = false ;
        try {
            jsonObject.put("target_user_id", target_user_id);
            result = ServiceUtils.toVisitUser (jsonObject);
        }catch (Exception e){
            Log.i("abc", "Exception:" + e);
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Here page is a number but page_size is the string "10", unlike the numeric 10 sent by most
     * other paged methods in this class.
     */
    public static List<PageDataInfo.VisitorList> getVisitorList (int page){
        JSONObject jsonObject = new JSONObject();
        List<PageDataInfo.VisitorList> result = null ;
        try {
            jsonObject.put("page", page);
            jsonObject.put("page_size","10");
            result = ServiceUtils.getVisitorList(jsonObject);
        }catch (Exception e){
            Log.i("abc", "Exception:" + e);
            e.printStackTrace();
        }
        return result;
    }
    /**
     * No-argument form of getUserTag: the same endpoint, the same empty request and the same
     * null-on-failure result.
     */
    public static List<PageDataInfo.UserTag> getusertags() {
        JSONObject jsonObject = new JSONObject();
        List<PageDataInfo.UserTag> tagList = null;
        try {
            PageDataInfo.TagList info = ServiceUtils.getusertags(jsonObject);
            tagList = info.mTagList;

        } catch (Exception e) {
            Log.i("abc", "Exception:" + e);
            e.printStackTrace();
        }
        return tagList;
    }
    /**
     * Sends an empty request and returns the visit statistics object, or null on failure.
     */
    public static PageDataInfo.VisitSum getVisitSumStatistic(){
        JSONObject jsonObject = new JSONObject();
        PageDataInfo.VisitSum visitSum =null;
        try {
            visitSum = ServiceUtils.getVisitSumStatistic(jsonObject);
        }catch (Exception e){
            Log.i("abc", "Exception:" + e);
            e.printStackTrace();
        }
        return visitSum;
    }
    /**
     * Passes the caller's JSONObject through unchanged, so the caller must supply every key the
     * tag endpoint needs.
     */
    public static PageDataInfo.TagInfo gettaginfo(JSONObject jsonObject) {
        PageDataInfo.TagInfo tagInfo = null;
        try {
            tagInfo = ServiceUtils.gettaginfo(jsonObject);
        } catch (Exception e) {
            Log.i("abc", "Exception:" + e);
            e.printStackTrace();
        }
        return tagInfo;
    }

    /**
     * Returns an ArrayList, not a List, straight from ServiceUtils, or null on failure.
     */
    public static ArrayList<PageDataInfo.InterestTagInfo> getOpusTagList() {
        JSONObject jsonObject = new JSONObject();
        ArrayList<PageDataInfo.InterestTagInfo> mOpusTags = null;
        try {
            mOpusTags = ServiceUtils.getOpusTagsList(jsonObject);
        } catch (Exception e) {
            Log.i("abc", "Exception:" + e);
            e.printStackTrace();
        }
        return mOpusTags;
    }

    /**
     * Takes no id and sends an empty request, so the count is the logged-in user's as far as the
     * request shows; null on failure.
     */
    public static String getMyFollowCount(){
        String followCount = null ;
        JSONObject jsonObject = new JSONObject();
        try {
            followCount = ServiceUtils.getFollowCount(jsonObject);
        } catch (Exception e) {
            Log.i("abc", "Exception:" + e);
            e.printStackTrace();
        }
        return followCount;
    }
    /**
     * Fetches the full city list with no paging keys.
     */
    public static List<PageDataInfo.CityInfo> getCityList (){
        JSONObject jsonObject = new JSONObject();
        List<PageDataInfo.CityInfo> cityList = null;
        try {
            cityList= ServiceUtils.getCityList(jsonObject);
        } catch (Exception e) {
            Log.i("abc", "Exception:" + e);
            e.printStackTrace();
        }
        return cityList;
    }
    /**
     * Pages of 10 credit entries; the caller tracks the page number.
     */
    public static List<PageDataInfo.CreditInfo> getCreditList (int page) {
        JSONObject jsonObject = new JSONObject();
        List<PageDataInfo.CreditInfo> creditList = null;
        try {
            jsonObject.put("page", page);
            jsonObject.put("page_size", 10);
            creditList = ServiceUtils.getCreditList(jsonObject);
        } catch (Exception e) {
            Log.i("abc", "Exception:" + e);
            e.printStackTrace();
        }
        return creditList;
    }
    /**
     * Sends the record id as rid and returns the credit value as a String, or null on failure.
     */
    public static String toReceiveCredit(String rid) {
        JSONObject jsonObject = new JSONObject();
        String credit = null;
        try {
            jsonObject.put("rid", rid);
            credit = ServiceUtils.toReceiveCredit(jsonObject);
        } catch (Exception e) {
            Log.i("abc", "Exception:" + e);
            e.printStackTrace();
        }
        return credit;
    }
    /**
     * Two-key form of complain; the overload below adds cmp_sub_id for a complaint about one part
     * of a content item.
     */
    public static String complain (String cmp_type, String cmp_content_id){
        JSONObject jsonObject = new JSONObject();
        String resultMessage = null;
        try {
            jsonObject.put("cmp_type", cmp_type);
            jsonObject.put("cmp_content_id",cmp_content_id);
            resultMessage =  ServiceUtils.complain(jsonObject);
        } catch (Exception e) {
            Log.i("abc", "Exception:" + e);
            e.printStackTrace();
        }
        return resultMessage;
    }

    /**
     * Same endpoint and reply handling as the two-argument complain, with cmp_sub_id added as a
     * third key.
     */
    public static String complain (String cmp_type, String cmp_content_id, String cmp_sub_id){
        JSONObject jsonObject = new JSONObject();
        String resultMessage = null;
        try {
            jsonObject.put("cmp_type", cmp_type);
            jsonObject.put("cmp_content_id",cmp_content_id);
            jsonObject.put("cmp_sub_id", cmp_sub_id);
            resultMessage =  ServiceUtils.complain(jsonObject);
        } catch (Exception e) {
            Log.i("abc", "Exception:" + e);
            e.printStackTrace();
        }
        return resultMessage;
    }
    /**
     * Sends an empty request and returns one CreditInfo, or null on failure.
     */
    public static PageDataInfo.CreditInfo getUseableCredit () {
        JSONObject jsonObject = new JSONObject();
        PageDataInfo.CreditInfo creditInfo = null ;
        try {
            creditInfo = ServiceUtils.getUseableCredit(jsonObject);
        } catch (Exception e) {
            Log.i("abc", "Exception:" + e);
            e.printStackTrace();
        }
        return creditInfo;
    }
    /**
     * The circle id is sent as quan_id along with page and page_size 10. The catch only prints the
     * stack trace, so failures show no log line under the usual tag.
     */
    public static CircleInfo.CircleMemberContainer getCircleMemberData(String circle_id, String page) {
        Log.i("lgh", "::" + circle_id);
        JSONObject postjson = new JSONObject();
        CircleInfo.CircleMemberContainer circleMemeberInfo = null;
        try {
            postjson.put("page", page);
            postjson.put("page_size", 10);
            postjson.put("quan_id", circle_id);
            circleMemeberInfo = ServiceUtils.getMemberListInfo(postjson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return circleMemeberInfo;
    }

    /**
     * Sends mobile, password and the verification code as verify_code in one request; null on any
     * exception.
     */
    public static PageDataInfo.ResultMessage bindPhone(String mobile, String password, String code) {
        PageDataInfo.ResultMessage resultMessage = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", mobile);
            jsonObject.put("password", password);
            jsonObject.put("verify_code", code);
            resultMessage = ServiceUtils.bindPhone(jsonObject);
        } catch (Exception e) {
            Log.i("abc", "Exception:" + e);
            e.printStackTrace();
        }
        return resultMessage;
    }

    /**
     * Sends only the mobile number; the code it triggers is what bindPhone expects as its code
     * argument.
     */
    public static PageDataInfo.ResultMessage getBindVerifyCode(String mobile) {
        JSONObject jsonObject = new JSONObject();
        PageDataInfo.ResultMessage info = null;
        try {
            jsonObject.put("mobile", mobile);
            info = ServiceUtils.getBindVerifyCode(jsonObject);
        } catch (Exception e) {
            Log.i("abc", "Exception:" + e);
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Like getFansCount, takes the sender's id from Configure.getLoginUid() rather than from a
     * parameter.
     */
    public static PageDataInfo.ResultMessage reqSuggest(String content) {
        JSONObject jsonObject = new JSONObject();
        PageDataInfo.ResultMessage info = null;
        try {
            jsonObject.put("user_id", Configure.getLoginUid());
            jsonObject.put("content", content);
            info = ServiceUtils.reqSuggest(jsonObject);
        } catch (Exception e) {
            Log.i("abc", "Exception:" + e);
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Live counterpart of getCacheUiMine: sends an empty request, and ServiceUtils may refresh its
     * cache from the reply.
     */
    public static MyInfo getUiMine() {
        JSONObject jsonObject = new JSONObject();
        MyInfo myInfo = null;
        try {
            myInfo = ServiceUtils.getUiMine(jsonObject);
        } catch (Exception e) {
            Log.i("abc", "Exception:" + e);
            e.printStackTrace();
        }
        return myInfo;
    }

    /**
     * Sends an empty request and returns the hot topic object, or null on failure.
     */
    public static CircleInfo.OpusTopic getHotOpusTopic() {
        JSONObject jsonObject = new JSONObject();
        CircleInfo.OpusTopic opusTopic = null;
        try {
            opusTopic = ServiceUtils.getHotOpusTopic(jsonObject);
        } catch (Exception e) {
            Log.i("abc", "Exception:" + e);
            e.printStackTrace();
        }
        return opusTopic;
    }

    /**
     * The topic is sent by name under the key tag, together with the login uid and page size 10.
     */
    public static PageDataInfo.FriendsOpusListInfo getOpusListByTopic(String tagName, int page) {
        JSONObject jsonObject = new JSONObject();
        PageDataInfo.FriendsOpusListInfo opusListInfo = null;
        try {
            jsonObject.put("user_id", Configure.getLoginUid());
            jsonObject.put("tag", tagName);
            jsonObject.put("page", page);
            jsonObject.put("page_size", 10);
            opusListInfo = ServiceUtils.getOpusListByTopic(jsonObject);
        } catch (Exception e) {
            Log.i("abc", "Exception:" + e);
            e.printStackTrace();
        }
        return opusListInfo;
    }

    /**
     * Cache-only read with no try block, so exceptions from ServiceUtils reach the caller.
     */
    public static MyInfo getCacheUiMine() {
        return ServiceUtils.getCacheUiMine();
    }

    /**
     * Works in two passes: first it collects every "<a ...</a>" span, then it keys each span's
     * first "#...#" text to its href. For "<a href='u1'>#cat#</a>" the entry is "#cat#" mapped to
     * "u1"; the key keeps the hash marks.
     */
    public static HashMap<String, String> getTopicListFromString(String content){
        HashMap<String, String> topicList = new HashMap<>();
        List<String> topicSizeList = new ArrayList<>();
        // ".*?" is non-greedy, so each match stops at the nearest "</a>". "." does not match line
        // breaks, so an anchor split across lines is not collected.
        Pattern p =Pattern.compile("<a.*?</a>");
        Pattern p1 = Pattern.compile("#([^#]+)#");
        Matcher m = p.matcher(content);
        Matcher  m1;

        while (m.find()){
            topicSizeList.add(m.group());
        }
        for (int i = 0 ; i<topicSizeList.size();i++){
            m1 = p1.matcher(topicSizeList.get(i));
            // Anchors without a "#...#" run are dropped. Two anchors with the same topic text
            // share a key, so the later href replaces the earlier one in the map.
            if(m1.find()) {
                topicList.put(m1.group(),ReqData.getUrlFromString(topicSizeList.get(i)));
            }
        }
        return topicList ;
    }

    /**
     * Returns "" rather than null when no match is found. Only single-quoted href values match, so
     * href="u1" also yields "".
     */
    public static String getUrlFromString(String result){
        String url = "";
        Pattern p = Pattern.compile("href='(.*?)'");
        Matcher m = p.matcher(result);
        if(m.find()){
            url = m.group(1);
        }
        return url;
    }

    /**
     * Uses the same two patterns as getTopicListFromString but rewrites the text: "see <a
     * href='u1'>#cat#</a>" becomes "see #cat#". Anchors with no "#...#" run stay as they are.
     */
    public static String getContentFromString(String content){
        List<String> topicSizeList = new ArrayList<>();
        Pattern p =Pattern.compile("<a.*?</a>");
        Pattern p1 = Pattern.compile("#([^#]+)#");
        Matcher m = p.matcher(content);
        Matcher  m1;

        while (m.find()){
            topicSizeList.add(m.group());
        }
        for (int i = 0 ; i<topicSizeList.size();i++){
            m1 = p1.matcher(topicSizeList.get(i));
            if(m1.find()){
                // String.replace replaces every occurrence, so a repeated identical anchor is
                // fully rewritten on its first pass, and later passes for the same span find
                // nothing left to change.
                content = content.replace(topicSizeList.get(i),m1.group());
            }
        }
        return content;
    }

    /**
     * Sends an empty request and returns the settings page URL as a String, or null on failure.
     */
    public static String getSettingPageUrl (){
        JSONObject jsonObject = new JSONObject();
        String settingPageUrl = null;
        try {
            settingPageUrl = ServiceUtils.getSettingPageUrl(jsonObject);
        } catch (Exception e) {
            Log.i("abc", "Exception:" + e);
            e.printStackTrace();
        }
        return settingPageUrl;
    }
}
