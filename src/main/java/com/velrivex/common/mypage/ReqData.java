/*
 * Wraps the app's server calls for profile, tag, follow, artwork, comment, album, visitor, coupon,
 * circle and account requests. Each network method builds a fresh JSONObject from its arguments,
 * passes it to one ServiceUtils method and returns that method's parsed result. Where a try block
 * surrounds the work, a failure is printed and the method returns its starting value, null or
 * false. A few methods read the logged-in user id from Configure, and a few return ServiceUtils's
 * cached objects without a request. The last helpers pull link text and href values out of anchor
 * markup with regular expressions and make no call.
 */
package com.velrivex.common.mypage;

import android.text.TextUtils;
import android.util.Log;

import com.velrivex.common.circle.CircleInfo;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.garnefen.circle.Configure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields; every method builds its own JSONObject, so calls share no state inside this
 * class.
 */
public class ReqData {

	/**
	 * 获取个人信息数据
	 * 
	 * @param my_userId
	 * @param userId
	 * @return
	 */
	public static MyInfo reqUserData(String my_userId, String userId) {
		// info starts null and is returned unchanged if building the JSON or the service call
		// throws, so a null result can mean either a failure here or a null from ServiceUtils.
		MyInfo info = null;
		JSONObject json = new JSONObject();
		try {
			// my_userId is sent as self_user_id and userId as user_id, so swapping the two
			// arguments swaps the keys sent.
			json.put("self_user_id", my_userId);
			json.put("user_id", userId);
			info = ServiceUtils.getMyPageInfo(json);
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 获取个人信息数据
	 * 
	 * @param userId
	 * @return
	 */
	public static MyInfo getSomeOneUserInfo(String userId) {
		MyInfo info = null;
		JSONObject json = new JSONObject();
		try {
			// Only target_user_id is sent; unlike reqUserData, no id of the requesting user is
			// added here.
			json.put("target_user_id", userId);
			info = ServiceUtils.getSomeOneInfo(json);
		} catch (Exception e) {
			// This catch only prints the stack trace and writes no Log.i line, unlike most methods
			// in this class.
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 获取本地缓存的登陆用户个人信息
	 * 
	 * @return
	 */
	public static MyInfo getCacheLoginUserInfo() {
		// No request body and no try block, so any unchecked exception from the cache read reaches
		// the caller.
		return ServiceUtils.getCacheLoginUserInfo();
	}

	/**
	 * 获取登陆用户个人信息数据
	 * 
	 * @return
	 */
	public static MyInfo reqLoginUserData() {
		MyInfo info = null;
		JSONObject json = new JSONObject();
		try {
			// The request body is empty; nothing identifying the user is put into it here.
			info = ServiceUtils.getLoginUserInfo(json);
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 获取登陆用户粉丝数
	 * 
	 * @return
	 */
	public static String getFansCount() {
		String info = null;
		JSONObject json = new JSONObject();
		try {
			// The user id comes from Configure.getLoginUid() rather than from a parameter, so the
			// request always names the logged-in user.
			json.put("user_id", Configure.getLoginUid());
			info = ServiceUtils.getFansCount(json);
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 查询正在关注标签列表
	 * 
	 * @param type
	 *            标签类型
	 * @return
	 */
	public static List<PageDataInfo.UserTag> reqTagListData(int type) {
		List<PageDataInfo.UserTag> tagList = null;
		JSONObject json = new JSONObject();
		try {
			// The int is sent as a string, e.g. type 2 goes out as "2".
			json.put("type", String.valueOf(type));

			PageDataInfo.TagList list = ServiceUtils.getTagList(json);
			// If getTagList returns null, reading mLikeTagList throws NullPointerException, which
			// the catch below absorbs, so the method returns null.
			tagList = list.mLikeTagList;
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return tagList;
	}

	/**
	 * 添加喜好标签
	 * 
	 * @param userId
	 * @param tagId
	 * @param type
	 * @return
	 */
	public static boolean reqAddTag(String userId, String tagId, String type) {
		boolean isSuccess = false;
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userId);
			json.put("tag_id", tagId);
			json.put("type", type);

			// isSuccess stays false if building the JSON or the call throws, so false covers both
			// a refused and a failed request.
			isSuccess = ServiceUtils.toAddTag(json);
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return isSuccess;
	}

	/**
	 * 隐藏个性标签
	 * 
	 * @param tagId
	 * @param type
	 * @return
	 */
	public static boolean reqAddGeXingTag(String tagId, String type) {
		boolean isSuccess = false;
		JSONObject json = new JSONObject();
		try {
			json.put("tag_id", tagId);
			json.put("type", type);

			// Sends only tag_id and type to openPrivateTagTask; no user id is included, unlike
			// reqAddTag.
			isSuccess = ServiceUtils.openPrivateTagTask(json);
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return isSuccess;
	}

	/**
	 * 删除标签
	 * 
	 * @param tagId
	 * @param type
	 * @return
	 */
	public static PageDataInfo.EditTagInfo toDeleteTag(String tagId, String type) {
		PageDataInfo.EditTagInfo editTagInfo = null;
		JSONObject json = new JSONObject();
		try {
			json.put("tag_id", tagId);
			json.put("type", type);

			// Returns the service's EditTagInfo object rather than a flag, or null when anything
			// in the try block throws.
			editTagInfo = ServiceUtils.toDeleteTag(json);
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return editTagInfo;
	}

	/**
	 * 显示个性标签
	 * 
	 * @param tagId
	 * @param type
	 * @return
	 */
	public static boolean toDeleteGeXingTag(String tagId, String type) {
		boolean isSuccess = false;
		JSONObject json = new JSONObject();
		try {
			json.put("tag_id", tagId);
			json.put("type", type);

			// Same two keys as reqAddGeXingTag, but sent to closePrivateTagTask, so the two
			// methods form a pair over one tag.
			isSuccess = ServiceUtils.closePrivateTagTask(json);
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return isSuccess;
	}

	/**
	 * 获取被访用户与访问用户之间的关注关系
	 * 
	 * @param userId
	 * @param fUserId
	 * @return
	 */
	public static PageDataInfo.FollowStateInfo getFollowState(String userId,
			String fUserId) {
		PageDataInfo.FollowStateInfo followStateInfo = null;
		JSONObject json = new JSONObject();
		try {
			// userId goes under user_id and fUserId under f_user_id; the result describes the
			// relation between these two ids.
			json.put("user_id", userId);
			json.put("f_user_id", fUserId);

			followStateInfo = ServiceUtils.getFollowState(json);
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return followStateInfo;
	}

	/**
	 * 添加关注
	 * 
	 * @param userId
	 * @param friendId
	 * @return
	 */
	public static PageDataInfo.ResultMessage reqAddFollow(String userId,
			String friendId) {
		PageDataInfo.ResultMessage resultMessage = null;
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userId);
			json.put("friend_id", friendId);

			// reqAddFollow and reqCancelCare build identical bodies; only the ServiceUtils call,
			// toAddCare or toCancelCare, differs.
			resultMessage = ServiceUtils.toAddCare(json);
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return resultMessage;
	}

	/**
	 * 取消关注
	 * 
	 * @param userId
	 * @param friendId
	 * @return
	 */
	public static PageDataInfo.ResultMessage reqCancelCare(String userId,
			String friendId) {
		PageDataInfo.ResultMessage resultMessage = null;
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userId);
			json.put("friend_id", friendId);

			resultMessage = ServiceUtils.toCancelCare(json);
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return resultMessage;
	}

	/**
	 * 查询粉丝列表
	 * 
	 * @param userId
	 * @param page
	 * @return
	 */
	public static List<PageDataInfo.FriendInfo> reqFansListData(String userId,
			int page) {
		List<PageDataInfo.FriendInfo> friendInfoList = null;
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userId);
			// page is passed through as an int and page_size is fixed at 10, so callers advance
			// page themselves to get further blocks of ten.
			json.put("page", page);
			json.put("page_size", 10);
			PageDataInfo.FansList fansList = ServiceUtils.getFansListInfo(json);
			// A null FansList from the service makes this line throw NullPointerException, caught
			// below, so the method returns null.
			friendInfoList = fansList.mFansList;
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return friendInfoList;
	}

	/**
	 * 查询关注列表
	 * 
	 * @param userId
	 * @param page
	 * @return
	 */
	public static List<PageDataInfo.FriendInfo> reqCareListData(String userId,
			int page) {
		List<PageDataInfo.FriendInfo> friendInfoList = null;
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userId);
			json.put("page", page);
			json.put("page_size", 10);

			PageDataInfo.CareList careList = ServiceUtils.getFriendCareListInfo(json);
			// Same null handling as the fans list: a null CareList ends in a caught exception and
			// a null return.
			friendInfoList = careList.mCareList;
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return friendInfoList;
	}

	/**
	 * 提交用户资料的修改
	 * 
	 * @param userId
	 * @param tag
	 *            要修改的字段名
	 * @param content
	 * @return
	 */
	public static PageDataInfo.ResultMessage reqEditData(String userId,
			String tag, String content) {
		PageDataInfo.ResultMessage resultMessage = null;
		JSONObject json = new JSONObject();
		try {
			// tag itself becomes the JSON key, so reqEditData(id, "field", "x") sends
			// {"field":"x"}; one field is changed per call.
			json.put(tag, content);

			resultMessage = ServiceUtils.reqEditUserInfo(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultMessage;
	}

	/**
	 * 提交生日信息
	 * 
	 * @param birthday_year
	 * @param birthday_month
	 * @param birthday_day
	 * @return
	 */
	public static PageDataInfo.ResultMessage reqEditBirthDayData(
			String birthday_year, String birthday_month, String birthday_day) {
		PageDataInfo.ResultMessage resultMessage = null;
		JSONObject json = new JSONObject();
		try {
			// All three date parts are sent as strings in a single request to the same
			// reqEditUserInfo call used by reqEditData.
			json.put("birthday_year", birthday_year);
			json.put("birthday_month", birthday_month);
			json.put("birthday_day", birthday_day);

			resultMessage = ServiceUtils.reqEditUserInfo(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultMessage;
	}

	/**
	 * 上传头像
	 * 
	 * @param userId
	 * @param picturePath
	 * @return
	 */
	public static PageDataInfo.UploadAvatar uploadImg(String userId,
			String picturePath) {
		PageDataInfo.UploadAvatar info = null;

		JSONObject json = new JSONObject();
		try {
			// Only this put is inside the try; the upload below runs even if it fails.
			json.put("user_id", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The content type is picked from the path suffix, e.g. "/sdcard/p.png" gives "image/png".
		// The check is case-sensitive, so "p.JPG" matches none and contetType stays null.
		String contetType = null;
		// picturePath must be non-null: endsWith runs outside any try block and a null path throws
		// before any upload.
		if (picturePath.endsWith(".jpg")) {
			contetType = "image/jpg";
		} else if (picturePath.endsWith(".jpeg")) {
			contetType = "image/jpeg";
		} else if (picturePath.endsWith(".gif")) {
			contetType = "image/gif";
		} else if (picturePath.endsWith(".png")) {
			contetType = "image/png";
		}

		// The upload is outside the try block, so unchecked exceptions from postUserIcon reach the
		// caller; the image is sent under the field name "user_icon".
		info = ServiceUtils.postUserIcon(json, "user_icon", picturePath,
				contetType, null);

		return info;
	}

	/**
	 * 上传头像
	 * 
	 * @param picturePath
	 * @return
	 */
	public static String uploadImgVerRuixin(String picturePath) {
		String info = null;
		// Sends an empty JSON body with the file under field name "key" and null for the content
		// type and last argument; no try block, so exceptions propagate.
		info = ServiceUtils.postUserIconVerRuixin(new JSONObject(), "key",
				picturePath, null, null);

		return info;
	}

	public static PageDataInfo.AliyunUploadPhotoResultInfo uploadImage(
			String userId, String picturePath) {
		// Uploads the file through uploadPhotoToAliyun and, only when a result comes back, stores
		// the local path in its imgPath, so the result carries both the local path and the
		// upload's own fields.
		PageDataInfo.AliyunUploadPhotoResultInfo info = ServiceUtils
				.uploadPhotoToAliyun(picturePath);
		if (info != null) {
			info.imgPath = picturePath;
		}
		return info;
	}

	/**
	 * 添加图片到默认相册中
	 * 
	 * @param userId
	 *            用户ID
	 * @param imgUrl
	 *            图片url
	 * @return
	 */
	public static PageDataInfo.ResultMessage addImageToAlbumImage(String userId,
			String imgUrl, int isShow, int width, int hight) {
		PageDataInfo.ResultMessage info = null;

		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userId);
			json.put("img_url", imgUrl);
			// isShow, width and hight are sent as ints under publish_show, cover_width and
			// cover_height.
			json.put("publish_show", isShow);
			json.put("cover_width", width);
			json.put("cover_height", hight);

			info = ServiceUtils.addImgToDefaultAlbum(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 删除相册图片
	 * 
	 * @param userId
	 *            用户ID
	 * @param imgUrl
	 *            图片url
	 * @return
	 */
	public static PageDataInfo.ResultMessage deleteImage(String userId,
			String imgUrl) {
		PageDataInfo.ResultMessage info = null;

		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userId);
			json.put("img_url", imgUrl);

			// As with addImageToAlbumImage, only JSONException is caught around this call.
			info = ServiceUtils.deleteImage(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 获取用户相册图片
	 * 
	 * @param userId
	 *            用户ID
	 * @return
	 */
	public static List<String> getImageList(String userId) {
		List<String> info = null;

		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userId);

			// Only JSONException is caught; a runtime exception from getUserAlbumImageList
			// propagates.
			info = ServiceUtils.getUserAlbumImageList(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 修改密码
	 * 
	 * @return
	 */
	public static PageDataInfo.ResultMessage toChangePwd(String oldPwd,
			String newPwd) {
		PageDataInfo.ResultMessage resultMessage = null;
		JSONObject json = new JSONObject();
		try {
			// The current and new passwords are sent as given under c_pwd and n_pwd; no comparison
			// or check happens here.
			json.put("c_pwd", oldPwd);
			json.put("n_pwd", newPwd);

			resultMessage = ServiceUtils.reqChangePassword(json);
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return resultMessage;
	}

	/**
	 * 提交新作品
	 * 
	 * @param tagIds
	 * @param content
	 * @param imgUrl
	 * @param width
	 * @param hight
	 * @return
	 */
	public static PageDataInfo.ResultMessage subNewOpus(String[] tagIds,
			String content, String imgUrl, int width, int hight) {
		PageDataInfo.ResultMessage resultMessage = null;
		try {
			// Delegates with come_from 0 and empty location strings; the full overload turns
			// come_from 0 into 1, so this form always submits come_from 1 and type 1.
			resultMessage = subNewOpus(tagIds, content, imgUrl, width, hight,
					0, "", "", "", "");
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return resultMessage;
	}

	/**
	 * 提交新作品
	 * 
	 * @param tagIds
	 * @param content
	 * @param imgUrl
	 * @param width
	 * @param hight
	 * @return
	 */
	public static PageDataInfo.ResultMessage subNewOpus(String[] tagIds,
			String content, String imgUrl, int width, int hight, int come_from,
			String loclat, String loclon, String locname, String locaddress) {
		PageDataInfo.ResultMessage resultMessage = null;
		JSONObject json = new JSONObject();
		JSONArray tagArr = new JSONArray();
		try {
			// A null tagIds leaves tagArr empty, and atag_ids is still sent as an empty array.
			if (tagIds != null) {
				for (int i = 0; i < tagIds.length; i++) {
					// put(i, …) fills the array by index, keeping the order of tagIds.
					tagArr.put(i, tagIds[i]);
				}
			}

			json.put("atag_ids", tagArr);
			json.put("type", 1);
			json.put("content", content);
			json.put("cover_img_url", imgUrl);
			json.put("cover_width", width);
			json.put("cover_height", hight);
			// 0 is replaced by 1 and any other value is sent unchanged, e.g. 0 sends 1 and 3 sends
			// 3.
			json.put("come_from", come_from == 0 ? 1 : come_from);
			json.put("loca_summary", locname);
			// The parameter order is latitude then longitude, while the keys are written longitude
			// then latitude; each value still lands under its own key.
			json.put("longitude", loclon);
			json.put("latitude", loclat);
			json.put("loca_description", locaddress);

			resultMessage = ServiceUtils.submitNewOpus(json);
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return resultMessage;
	}

	/**
	 * 提交新作品
	 * 
	 * @param tagIds
	 * @param content
	 * @param infos
	 * @return
	 */
	public static PageDataInfo.ResultMessage subNewOpus(String[] tagIds,
			String content, List<PageDataInfo.EditImageInfo> infos) {
		PageDataInfo.ResultMessage resultMessage = null;
		JSONObject json = new JSONObject();
		JSONArray tagArr = new JSONArray();
		JSONArray imgArr = new JSONArray();
		try {
			if (tagIds != null) {
				for (int i = 0; i < tagIds.length; i++) {
					tagArr.put(i, tagIds[i]);
				}
			}

			json.put("atag_ids", tagArr);
			json.put("type", 1);
			json.put("content", content);

			// The first entry supplies the cover fields and is also listed in multi_img, e.g.
			// three images give a cover from infos.get(0) and three objects in multi_img.
			if (null != infos && infos.size() > 0) {
				json.put("cover_img_url", infos.get(0).imgUrl);
				json.put("cover_width", infos.get(0).rect.width);
				json.put("cover_height", infos.get(0).rect.hight);

				for (int i = 0; i < infos.size(); i++) {
					JSONObject imgObj = new JSONObject();
					imgObj.put("url", infos.get(i).imgUrl);
					imgObj.put("width", infos.get(i).rect.width);
					// Per-image height is sent under the key "hight", while the cover uses
					// "cover_height".
					imgObj.put("hight", infos.get(i).rect.hight);

					imgArr.put(i, imgObj);
				}
			}
			// multi_img is always sent; it is an empty array when infos is null or empty, and then
			// no cover fields are present.
			json.put("multi_img", imgArr);
			resultMessage = ServiceUtils.submitNewOpus(json);
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return resultMessage;
	}

	/**
	 * 提交新作品
	 * 
	 * @param tagIds
	 * @param content
	 * @param infos
	 * @return
	 */
	public static PageDataInfo.ResultMessage subNewOpus1(String[] tagIds,
			String content, List<PageDataInfo.AliyunUploadPhotoResultInfo> infos,
			String loclat, String loclon, String locname, String locaddress, int type, String videoUrl) {
		PageDataInfo.ResultMessage resultMessage = null;
		JSONObject json = new JSONObject();
		JSONArray tagArr = new JSONArray();
		JSONArray imgArr = new JSONArray();
		try {
			if (tagIds != null) {
				for (int i = 0; i < tagIds.length; i++) {
					tagArr.put(i, tagIds[i]);
				}
			}

			json.put("atag_ids", tagArr);
			json.put("type", type); // 1 图片，2 视频（video_url，图片为它的封面）
			json.put("video_url", videoUrl);
			json.put("content", content);

			if (null != infos && infos.size() > 0) {
				// The URL comes from portfolioUrl, the value filled in by the upload result, not
				// from imgPath.
				json.put("cover_img_url", infos.get(0).portfolioUrl);
				// extObject must be a PageDataInfo.ImageRect; any other type throws
				// ClassCastException, which the catch absorbs, so nothing is submitted and null is
				// returned.
				json.put("cover_width",
						((PageDataInfo.ImageRect) infos.get(0).extObject).width);
				json.put("cover_height",
						((PageDataInfo.ImageRect) infos.get(0).extObject).hight);

				for (int i = 0; i < infos.size(); i++) {
					JSONObject imgObj = new JSONObject();
					imgObj.put("url", infos.get(i).portfolioUrl);
					imgObj.put("width",
							((PageDataInfo.ImageRect) infos.get(i).extObject).width);
					imgObj.put("hight",
							((PageDataInfo.ImageRect) infos.get(i).extObject).hight);

					imgArr.put(i, imgObj);
				}
			}
			json.put("multi_img", imgArr);

			// Location fields are sent after multi_img with the same keys as the single-image
			// subNewOpus.
			json.put("loca_summary", locname);
			json.put("longitude", loclon);
			json.put("latitude", loclat);
			json.put("loca_description", locaddress);
			resultMessage = ServiceUtils.submitNewOpus(json);
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return resultMessage;
	}

	/**
	 * 点赞
	 * 
	 * @param userId
	 * @param artId
	 * @return
	 */
	public static PageDataInfo.ResultMessage reqZan(String userId, String artId) {
		PageDataInfo.ResultMessage resultMessage = null;

		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userId);
			json.put("art_id", artId);

			// reqZan and reqDisZan build the same two-key body; only postLikeOpus versus
			// postDisLikeOpus differs.
			resultMessage = ServiceUtils.postLikeOpus(json);
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return resultMessage;
	}

	/**
	 * 取消赞
	 * 
	 * @param userId
	 * @param artId
	 * @return
	 */
	public static PageDataInfo.ResultMessage reqDisZan(String userId,
			String artId) {
		PageDataInfo.ResultMessage resultMessage = null;
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userId);
			json.put("art_id", artId);

			resultMessage = ServiceUtils.postDisLikeOpus(json);
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return resultMessage;
	}

	/**
	 * 获取我(对方)的作品
	 * 
	 * @return
	 */
	public static PageDataInfo.FriendsOpusListInfo reqMyOpusData(
			String userId, String artUserId, String lastId) {
		PageDataInfo.FriendsOpusListInfo info = null;
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userId);
			json.put("art_user_id", artUserId);

			// page_size is sent as the string "9". Paging is by cursor: an empty or null lastId
			// becomes "0", e.g. a first call with null sends last_id "0", and later calls pass the
			// last id from the previous page.
			json.put("page_size", "9");
			if (TextUtils.isEmpty(lastId)) {
				lastId = "0";
			}
			json.put("last_id", lastId);
			info = ServiceUtils.getMyOpusListInfo(json);
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 获取列表页面单个作品数据
	 * 
	 * @return
	 */
	public static List<PageDataInfo.OpusInfo> reqOneOpusData(String userId,
			String lastId) {
		List<PageDataInfo.OpusInfo> opusInfo = null;
		JSONObject json = new JSONObject();
		if (TextUtils.isEmpty(lastId)) {
		}
		try {
			// userId is sent only as art_user_id, the owner of the works; no user_id key is added.
			json.put("art_user_id", userId);

			// The request is fixed to the first block: limit "0,10", page_size 10 and first_id 0
			// on every call.
			json.put("limit", "0,10");
			json.put("page_size", 10);
			json.put("first_id", 0);

			PageDataInfo.FriendsOpusListInfo info = ServiceUtils.getMyOpusListInfo(json);
			// A null result from getMyOpusListInfo throws here, is caught, and the method returns
			// null.
			opusInfo = info.mFriendsOpusList;
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return opusInfo;
	}

	/**
	 * 获取本地作品数据
	 * 
	 * @return
	 */
	public static PageDataInfo.FriendsOpusListInfo reqCacheFriendOpusData() {
		PageDataInfo.FriendsOpusListInfo info = ServiceUtils.getCacheFriendsOpusData();
		// Returns whatever the cache holds; a null stays null.
		return info != null ? info : null;
	}

	/**
	 * 获取朋友圈数据
	 * 
	 * @return
	 */
	public static PageDataInfo.FriendsOpusListInfo reqFriendOpusData(
			String userId, String artId, String type) {
		JSONObject json = new JSONObject();
		try {
			// type picks the cursor key: "1" and "3" send artId as last_id, "2" sends it as
			// first_id, e.g. type "2" with artId "50" sends first_id "50".
			if ("1".equals(type) || "3".equals(type)) {
				json.put("last_id", artId);
			} else if ("2".equals(type)) {
				json.put("first_id", artId);
			}

			json.put("page_size", "10");
			json.put("user_id", userId);

			// The three accepted types call the same endpoint and differ only in the cursor key;
			// any other type sends nothing and falls through to return null.
			if ("2".equals(type) || "3".equals(type)) {
				return ServiceUtils.getFriendsOpusListInfo(json);
			} else if ("1".equals(type)) {
				return ServiceUtils.getFriendsOpusListInfo(json);
			}
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 删除某个作品
	 * 
	 * @return
	 */
	public static PageDataInfo.ResultMessage reqDeleteOpus(String userId,
			String artId) {
		PageDataInfo.ResultMessage resultMessage = null;
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userId);
			json.put("art_id", artId);

			resultMessage = ServiceUtils.deleteOpus(json);
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return resultMessage;
	}

	/**
	 * 删除某条评论
	 * 
	 * @param userId
	 * @param cmtId
	 * @param artId
	 * @return
	 */
	public static PageDataInfo.ResultMessage reqDeleteComment(String userId,
			String cmtId, String artId) {
		PageDataInfo.ResultMessage resultMessage = null;
		JSONObject json = new JSONObject();
		try {
			// The comment id, user id and artwork id are all sent together in one request to
			// deleteComment.
			json.put("cmt_id", cmtId);
			json.put("user_id", userId);
			json.put("art_id", artId);

			resultMessage = ServiceUtils.deleteComment(json);
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return resultMessage;
	}

	/**
	 * 创建评论
	 * 
	 * @param userId
	 * @param artId
	 * @param content
	 * @param type
	 * @param cmtInfo
	 * @return
	 */
	public static PageDataInfo.CreateCmtResult reqCreateComment(String userId,
			String artId, String content, String type, PageDataInfo.CmtInfo cmtInfo) {
		PageDataInfo.CreateCmtResult resultMessage = null;
		JSONObject json = new JSONObject();
		try {
			json.put("art_id", artId);
			json.put("content", content);
			json.put("type", type);
			// When cmtInfo is non-null its cmtId is sent as to_cmt_id; otherwise that key is left
			// out.
			if (null != cmtInfo) {
				json.put("to_cmt_id", cmtInfo.cmtId);
			}

			resultMessage = ServiceUtils.toCreateComment(json);
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return resultMessage;
	}

	/**
	 * 获取评论列表
	 * 
	 * @param userId
	 * @param artId
	 * @param page
	 */
	public static List<PageDataInfo.CmtInfo> getCommentList(String userId, String artId,
			String page) {
		List<PageDataInfo.CmtInfo> list = null;
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", userId);
			json.put("art_id", artId);

			// page is passed as a string, while page_size is the int 10.
			json.put("page", page);
			json.put("page_size", 10);

			PageDataInfo.CommentList commentList = ServiceUtils.getCommentList(json);
			// A null CommentList throws here, is caught, and null is returned.
			list = commentList.mCommentList;
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取评论列表
	 * 
	 * @param artId
	 * @param page
	 */
	public static List<PageDataInfo.CmtInfo> getOneComment(String artId, String page) {
		List<PageDataInfo.CmtInfo> list = null;
		JSONObject json = new JSONObject();
		try {
			json.put("art_id", artId);
			json.put("page", page);
			// page_size 1 makes each page hold at most one comment, so page selects a single
			// comment; no user_id is sent.
			json.put("page_size", 1);

			PageDataInfo.CommentList commentList = ServiceUtils.getCommentList(json);
			list = commentList.mCommentList;
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取作品详情页面数据
	 * 
	 * @param userId
	 * @param artId
	 * @return
	 */
	public static PageDataInfo.OpusInfo getOpusDetail(String userId,
			String artId) {
		PageDataInfo.OpusInfo info = null;
		JSONObject json = new JSONObject();
		try {
			json.put("art_id", artId);
			json.put("user_id", userId);

			info = ServiceUtils.getOpusDetail(json);
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 获取作品详情页面评论列表信息
	 * 
	 * @param artId
	 * @param page
	 * @return
	 */
	public static PageDataInfo.OpusDetailData getOpusDetailPageData(
			String artId, int page) {
		PageDataInfo.OpusDetailData info = null;
		JSONObject json = new JSONObject();
		try {
			json.put("art_id", artId);
			// Ten comments per page; page is sent as the int it was given.
			json.put("page_size", 10);
			json.put("page", page);

			info = ServiceUtils.getOpusDetailPageData(json);
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 获取作品评论数量
	 * 
	 * @param artId
	 * @return
	 */
	public static String getOpusCmtCount(String artId) {
		String info = null;
		JSONObject json = new JSONObject();
		try {
			json.put("art_id", artId);
			// The count is returned as the String ServiceUtils gives, not parsed to a number here.
			info = ServiceUtils.getOpusCmtCount(json);
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 获取用户的标签
	 * 
	 * @param userId
	 * @return
	 */
	public static PageDataInfo.TagList getUserTagNew(String userId) {
		PageDataInfo.TagList tlist = null;
		JSONObject json = new JSONObject();
		try {
			// Sends an empty body; no user id is put into the request here.
			tlist = ServiceUtils.getusertags(json);
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return tlist;
	}

	/**
	 * 访问用户
	 * 
	 * @return
	 */
	public static boolean toVisitUser(String target_user_id) {
		boolean isSuccess = false;
		JSONObject json = new JSONObject();
		try {
			// The visited user's id is the only key; success is the boolean from toVisitUser,
			// false on exception.
			json.put("target_user_id", target_user_id);

			isSuccess = ServiceUtils.toVisitUser(json);
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return isSuccess;
	}

	/**
	 * 获取最近访问列表
	 * 
	 * @return
	 */
	public static List<PageDataInfo.VisitorList> getVisitorList(int page) {
		List<PageDataInfo.VisitorList> visitorList = null;
		JSONObject json = new JSONObject();
		try {
			json.put("page", page);
			// page_size is sent as the string "10" here, while most other lists send the int 10.
			json.put("page_size", "10");

			visitorList = ServiceUtils.getVisitorList(json);
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return visitorList;
	}

	/**
	 * 获取访问总次数与总人数
	 * 
	 * @return
	 */
	public static PageDataInfo.VisitSum getVisitSumStatistic() {
		PageDataInfo.VisitSum visitSum = null;
		JSONObject json = new JSONObject();
		try {
			// No parameters are sent; the totals come from an empty request.
			visitSum = ServiceUtils.getVisitSumStatistic(json);
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return visitSum;
	}

	/**
	 * 获取标签详情
	 * 
	 * @return
	 */
	public static PageDataInfo.TagInfo gettaginfo(JSONObject json) {
		PageDataInfo.TagInfo info = null;
		try {

			// The caller builds the whole request; this method only adds the catch and passes json
			// through unchanged, including null.
			info = ServiceUtils.gettaginfo(json);
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 提交新作品 获取标签
	 * 
	 * @return
	 */
	public static ArrayList<PageDataInfo.InterestTagInfo> getOpusTagList() {
		ArrayList<PageDataInfo.InterestTagInfo> list = null;
		JSONObject json = new JSONObject();
		try {
			// Empty body; the returned list is ServiceUtils's ArrayList or null.
			list = ServiceUtils.getOpusTagsList(json);
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取关注个数
	 * 
	 * @return
	 */
	public static String getMyFollowCount() {
		String followCount = null;
		JSONObject json = new JSONObject();
		try {
			// Empty body; the count comes back as a String.
			followCount = ServiceUtils.getFollowCount(json);
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return followCount;
	}

	/**
	 * 获取城市列表
	 * 
	 * @return
	 */
	public static List<PageDataInfo.CityInfo> getCityList() {
		List<PageDataInfo.CityInfo> cityInfoList = null;
		JSONObject json = new JSONObject();
		try {
			// Empty body; the city list is returned as parsed, or null on exception.
			cityInfoList = ServiceUtils.getCityList(json);
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return cityInfoList;
	}

	/**
	 * 获取卡券列表
	 * 
	 * @param page
	 * @return
	 */
	public static List<PageDataInfo.CreditInfo> getCreditList(int page) {
		List<PageDataInfo.CreditInfo> cityInfoList = null;
		JSONObject json = new JSONObject();
		try {
			json.put("page", page);
			// Ten coupons per page, page sent as an int.
			json.put("page_size", 10);

			cityInfoList = ServiceUtils.getCreditList(json);
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return cityInfoList;
	}

	/**
	 * 抢券
	 * 
	 * @param rid
	 * @return
	 */
	public static PageDataInfo.ResultMessageV2 toReceiveCredit(String rid) {
		PageDataInfo.ResultMessageV2 resultMessage = null;

		JSONObject json = new JSONObject();
		try {
			// rid is the only key; the result uses ResultMessageV2 rather than ResultMessage.
			json.put("rid", rid);
			resultMessage = ServiceUtils.toReceiveCredit(json);
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return resultMessage;
	}

	/**
	 * 获取最新且可用的卡券
	 * 
	 * @return
	 */
	public static PageDataInfo.CreditInfo getUseableCredit() {
		PageDataInfo.CreditInfo txtDetailInfo = null;

		JSONObject json = new JSONObject();
		try {
			// Empty body; returns the single CreditInfo from the service, or null.
			txtDetailInfo = ServiceUtils.getUseableCredit(json);
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return txtDetailInfo;
	}

	/**
	 * 举报
	 * 
	 * @param cmp_type
	 * @param cmp_content_id
	 * @return
	 */
	public static String complain(String cmp_type, String cmp_content_id) {
		String resultMessage = null;
		JSONObject json = new JSONObject();
		try {
			json.put("cmp_type", cmp_type);
			json.put("cmp_content_id", cmp_content_id);

			// Both complain overloads send to the same ServiceUtils.complain; the three-argument
			// form only adds cmp_sub_id.
			resultMessage = ServiceUtils.complain(json);
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return resultMessage;
	}

	/**
	 * 举报
	 * 
	 * @param cmp_type
	 * @param cmp_content_id
	 * @param cmp_sub_id
	 * @return
	 */
	public static String complain(String cmp_type, String cmp_content_id,
			String cmp_sub_id) {
		String resultMessage = null;
		JSONObject json = new JSONObject();
		try {
			json.put("cmp_type", cmp_type);
			json.put("cmp_content_id", cmp_content_id);
			json.put("cmp_sub_id", cmp_sub_id);

			resultMessage = ServiceUtils.complain(json);
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return resultMessage;
	}

	/**
	 * 获取某个圈成员数据
	 * 
	 * @param circle_id
	 * @param page
	 * @return
	 */
	public static CircleInfo.CircleMemberContainer getCircleMemberData(String circle_id,
			String page) {
		Log.i("lgh", "::" + circle_id);
		CircleInfo.CircleMemberContainer memberlist = null;
		JSONObject postjson = new JSONObject();
		try {
			postjson.put("page", page);
			postjson.put("page_size", 10);
			// The circle id is sent as quan_id; page goes as a string and page_size is 10.
			postjson.put("quan_id", circle_id);
			memberlist = ServiceUtils.getMemberListInfo(postjson);
		} catch (Exception e) {
			// Failures here are only printed, with no Log.i line.
			e.printStackTrace();
		}
		return memberlist;
	}

	/**
	 * 绑定手机号
	 * 
	 * @param mobile
	 * @param password
	 * @param code
	 * @return
	 */
	public static PageDataInfo.ResultMessage bindPhone(String mobile,
			String password, String code) {
		PageDataInfo.ResultMessage resultMessage = null;
		JSONObject json = new JSONObject();
		try {
			json.put("mobile", mobile);
			json.put("password", password);
			// The mobile number, password and code are sent together, the code under the key
			// verify_code.
			json.put("verify_code", code);

			resultMessage = ServiceUtils.bindPhone(json);
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return resultMessage;
	}

	/**
	 * 获取绑定手机号验证码
	 * 
	 * @param mobile
	 * @return
	 */
	public static PageDataInfo.ResultMessage getBindVerifyCode(String mobile) {
		PageDataInfo.ResultMessage resultMessage = null;
		JSONObject json = new JSONObject();
		try {
			// Only the mobile number is sent; the result reports the outcome of the code request.
			json.put("mobile", mobile);
			resultMessage = ServiceUtils.getBindVerifyCode(json);
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return resultMessage;
	}

	/**
	 * 反馈
	 * 
	 * @param content
	 * @return
	 */
	public static PageDataInfo.ResultMessageV2 reqSuggest(String content) {
		PageDataInfo.ResultMessageV2 resultMessage = null;
		JSONObject json = new JSONObject();
		try {
			// The sender is taken from Configure.getLoginUid(), so feedback is always filed under
			// the logged-in user.
			json.put("user_id", Configure.getLoginUid());
			json.put("content", content);

			resultMessage = ServiceUtils.reqSuggest(json);
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return resultMessage;
	}

	/**
	 * 获取UI迷信息
	 * 
	 * @return
	 */
	public static MyInfo getUiMine() {
		MyInfo info = null;
		JSONObject json = new JSONObject();
		try {
			// Empty body; the result is parsed into the same MyInfo type used for profiles.
			info = ServiceUtils.getUiMine(json);
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 获取热门话题
	 * 
	 * @return
	 */
	public static CircleInfo.OpusTopic getHotOpusTopic() {
		CircleInfo.OpusTopic info = null;
		JSONObject json = new JSONObject();
		try {
			// Empty body; returns the parsed topic object or null.
			info = ServiceUtils.getHotOpusTopic(json);
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 根据标签获取作品列表
	 * 
	 * @param tagName
	 * @param page
	 * @return
	 */
	public static PageDataInfo.FriendsOpusListInfo getOpusListByTopic(String tagName,int page) {
		PageDataInfo.FriendsOpusListInfo info = null;
		JSONObject json = new JSONObject();
		try {
			// The logged-in user id is sent along with the tag name; ten works per page.
			json.put("user_id", Configure.getLoginUid());
			json.put("tag", tagName);
			json.put("page", page);
			json.put("page_size",10);
			
			info = ServiceUtils.getOpusListByTopic(json);
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 删除粉丝
	 * 
	 * @param user_id
	 * @return
	 */
	public static PageDataInfo.ResultMessage deleteFans(String user_id) {
		PageDataInfo.ResultMessage info = null;
		JSONObject json = new JSONObject();
		try {
			// The fan to remove is sent under fan_id; the logged-in side is not named in the body.
			json.put("fan_id", user_id);
			info = ServiceUtils.deleteFans(json);
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 获取黑名单列表
	 * 
	 * @return
	 */
	public static List<PageDataInfo.BlackListInfo> getBlackList() {
		List<PageDataInfo.BlackListInfo> info = null;
		JSONObject json = new JSONObject();
		try {
			info = ServiceUtils.getBlackList(json);
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 将用户拉入黑名单
	 * 
	 * @param tuserid
	 * @return
	 */
	public static PageDataInfo.ResultMessage pullToBlack(String tuserid) {
		PageDataInfo.ResultMessage info = null;
		JSONObject json = new JSONObject();
		try {
			// pullToBlack and removeBlack send the same single key tuid; only the ServiceUtils
			// call differs.
			json.put("tuid", tuserid);
			info = ServiceUtils.pullToBlack(json);
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 将用户移除黑名单
	 * 
	 * @param tuserid
	 * @return
	 */
	public static PageDataInfo.ResultMessage removeBlack(String tuserid) {
		PageDataInfo.ResultMessage info = null;
		JSONObject json = new JSONObject();
		try {
			json.put("tuid", tuserid);
			info = ServiceUtils.removeBlack(json);
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 获取圈圈数据
	 * 
	 * @param target_userId
	 * @param page
	 * @return
	 */
	public static CircleInfo.NCirclePageInfo getCircleData(String target_userId, int page) {
		CircleInfo.NCirclePageInfo info = null;
		JSONObject json = new JSONObject();
		try {
			// The owner's id goes under quan_user_id, with twenty circles per page.
			json.put("quan_user_id", target_userId);
			json.put("page", page);
			json.put("page_size", 20);

			info = ServiceUtils.getMyCircleListInfo(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 获取UI迷的本地信息
	 * 
	 * @return
	 */
	public static MyInfo getCacheUiMine() {
		// Reads the cached copy directly with no try block, so exceptions reach the caller.
		return ServiceUtils.getCacheUiMine();
	}

	/**
	 * 获取用户的圈子数据
	 * 
	 * @param user_id
	 * @param quan_user_id
	 * @param page
	 * @return
	 */
	public static PageDataInfo.MyCircleData getMyCircle(String user_id,
			String quan_user_id, int page) {
		PageDataInfo.MyCircleData data = null;
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", user_id);
			// quan_user_id is added only when non-empty; null or "" leaves the key out and only
			// user_id is sent.
			if (!TextUtils.isEmpty(quan_user_id)) {
				json.put("quan_user_id", quan_user_id);
			}
			json.put("page", page);
			json.put("page_size", 20);

			data = ServiceUtils.getMyCircle(json);
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * 从含有超链接的文本中，截取出超链接参数列表
	 * 
	 * @param content
	 * @return
	 */
	public static HashMap<String, String> getTopicListFromString(String content) {
		// Maps each anchor's text to its href. For "see <a href='u1'>t1</a> and <a
		// href='u2'>t2</a>" the result is {t1=u1, t2=u2}. A repeated link text keeps the last
		// href, and since "." skips line breaks an anchor split across lines is not matched.
		// content must be non-null, as there is no try block.
		HashMap<String, String> topicList = new HashMap<String, String>();
		List<String> l1 = new ArrayList<String>();
		Pattern p = Pattern.compile("<a[^>]*>(.*?)</a>");
		Matcher m = p.matcher(content);
		while (m.find()) {
			l1.add(m.group());

			// group(1) is the link text used as key; group(0), the whole anchor, is parsed again
			// by getUrlFromString for the value.
			topicList.put(m.group(1), getUrlFromString(m.group(0)));
		}

		return topicList;
	}

	/**
	 * 从含有超链接的文本中，截取出文本内容
	 * 
	 * @param content
	 * @return
	 */
	public static String getContentFromString(String content) {
		Pattern p = Pattern.compile("<a[^>]*>(.*?)</a>");
		Matcher m = p.matcher(content);
		// The matcher scans the original string while content is rewritten, so each anchor is
		// swapped for its text, e.g. "a <a href='x'>b</a> c" becomes "a b c"; String.replace
		// changes every copy of an identical anchor at once.
		while (m.find()) {
			content = content.replace(m.group(0), m.group(1));
		}

		return content;
	}

	/**
	 * 从含有超链接的文本中，截取出url值
	 * 
	 * @param result
	 * @return
	 */
	public static String getUrlFromString(String result) {
		String url = "";
		// Only single-quoted href values match, and only the first one is taken; no match leaves
		// url as "".
		Pattern pattern = Pattern.compile("href='(.*?)'");
		Matcher matcher = pattern.matcher(result);
		if (matcher.find()) {
			url = matcher.group(1);
		}

		return url;
	}

	/**
	 * 获取设置页面Url
	 * 
	 * @return
	 */
	public static String getSettingPageUrl() {
		String url = null;
		JSONObject json = new JSONObject();
		try {
			// Empty body; the URL string is returned as the service gives it, or null on
			// exception.
			url = ServiceUtils.getSettingPageUrl(json);
		} catch (Exception e) {
			Log.i("abc", "Exception:" + e);
			e.printStackTrace();
		}
		return url;
	}
}
