package com.velrivex.common.serverapi;
import android.text.TextUtils;
import android.util.Log;
import com.velrivex.common.meetpage.foodieData;
import com.velrivex.utils.JSONQuery;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceUtils {

	
	/**
	 * Returns null for null or empty input and for any exception, including a ClassCastException
	 * from a non-object tag or reply entry. One malformed field therefore discards every field
	 * already read. A well-formed reply whose envelope code is not 200 still returns an OpusInfo,
	 * with all fields left at their defaults.
	 */
	private static PageDataInfo.OpusInfo decodeOpusDetailRes(String result) {
		if (result != null && !TextUtils.isEmpty(result)) {
			PageDataInfo.OpusInfo mInfos = new PageDataInfo.OpusInfo();

			try {
				JSONObject mJsonObject = new JSONObject(result);
				if (mJsonObject.has("code")) {
					int resultCode = mJsonObject.getInt("code");
					if (resultCode == 200 && mJsonObject.has("data")) {
						// Nested sections are read with getString and parsed again. This accepts
						// both an embedded object and a string that holds JSON text, because
						// getString on an object yields its JSON text.
						String mDataJsonStr = mJsonObject.getString("data");
						JSONObject mJsonObject1 = new JSONObject(mDataJsonStr);

						// The envelope code of 200 only means the request reached the server. The
						// outcome of the operation itself is in data.status.code and
						// data.status.msg.
						if (mJsonObject1.has("status")
								&& !TextUtils.isEmpty(mJsonObject1.getString("status"))) {
							JSONObject statusObj = new JSONObject(mJsonObject1.getString("status"));

							if (statusObj.has("code")) {
								mInfos.code =  statusObj.getInt("code");
							}
							if (statusObj.has("msg")) {
								mInfos.msg =  statusObj.getString("msg");
							}
						}
						
						if (mJsonObject1.has("result")) {
							mDataJsonStr = mJsonObject1.getString("result");
							if (!TextUtils.isEmpty(mDataJsonStr)) {
								JSONObject jsonLocationObj = new JSONObject(mDataJsonStr);
								
								if (jsonLocationObj.has("art_id")) {
									mInfos.artId =  jsonLocationObj.getString("art_id");
								}
								if (jsonLocationObj.has("user_id")) {
									mInfos.userId =  jsonLocationObj.getString("user_id");
								}
								if (jsonLocationObj.has("content")) {
									mInfos.contentSource =  jsonLocationObj.getString("content");
								}
								if (jsonLocationObj.has("cover_img_url")) {
									mInfos.bigImage =  jsonLocationObj.getString("cover_img_url");
								}
								if (jsonLocationObj.has("source_img_url")) {
									// An absent key leaves imgUrls null, while an empty array
									// gives a zero-length array. toString keeps non-string entries
									// as their JSON text.
									JSONArray imgArr = new JSONArray(jsonLocationObj.getString("source_img_url"));
									mInfos.imgUrls = new String[imgArr.length()];
									for (int i = 0; i < imgArr.length(); i++) {
										mInfos.imgUrls[i] = imgArr.get(i).toString();
									}
								}
								if (jsonLocationObj.has("cover_img_height")) {
									mInfos.height =  jsonLocationObj.getInt("cover_img_height");
								}
								if (jsonLocationObj.has("cover_img_width")) {
									mInfos.width =  jsonLocationObj.getInt("cover_img_width");
								}
								if (jsonLocationObj.has("cover_img_islong")) {
									mInfos.isLongImage =  jsonLocationObj.getInt("cover_img_islong");
								}
								if (jsonLocationObj.has("img_url_640")) {
									JSONArray imgArr = new JSONArray(jsonLocationObj.getString("img_url_640"));
									mInfos.imgUrls_640s = new String[imgArr.length()];
									for (int i = 0; i < imgArr.length(); i++) {
										mInfos.imgUrls_640s[i] = imgArr.get(i).toString();
									}
								}
								if (jsonLocationObj.has("cover_img_url_145")) {
									mInfos.smallImage =  jsonLocationObj.getString("cover_img_url_145");
								}
								if (jsonLocationObj.has("add_time")) {
									mInfos.releaseTime =  jsonLocationObj.getString("add_time");
								}

								if (jsonLocationObj.has("come_from_id")) {
									// getInt also accepts a numeric string such as "3". A
									// non-numeric value throws and aborts the decode.
									mInfos.come_from_id =  jsonLocationObj.getInt("come_from_id");
								}

								if (jsonLocationObj.has("come_from_str")) {
									mInfos.come_from_str =  jsonLocationObj.getString("come_from_str");
								}

								if (jsonLocationObj.has("location_info")) {
									JSONQuery loc = new JSONQuery(jsonLocationObj.getString("location_info"));
									mInfos.loca_summary = loc.getString("loca_summary");
									mInfos.longitude = loc.getString("longitude");
									mInfos.latitude = loc.getString("latitude");
									mInfos.loca_description = loc.getString("loca_description");
								}


								if (jsonLocationObj.has("tags")
										&& !TextUtils.isEmpty(jsonLocationObj.getString("tags"))) {
									// The list exists, possibly empty, only when tags is present
									// and non-empty. Otherwise opusTag stays null.
									mInfos.opusTag = new ArrayList<PageDataInfo.InterestTagInfo>();
									
									JSONArray tagArr = new JSONArray(jsonLocationObj.getString("tags"));
									for (int i = 0; i< tagArr.length();i++) {
										PageDataInfo.InterestTagInfo tagInfo = new PageDataInfo.InterestTagInfo();
										
										JSONObject tagObj = (JSONObject)tagArr.opt(i);
										if (tagObj.has("id")) {
											tagInfo.tagId = tagObj.getString("id");
										}
										if (tagObj.has("name")) {
											tagInfo.tagName = tagObj.getString("name");
										}
										mInfos.opusTag.add(tagInfo);
									}	
								}
								if(jsonLocationObj.has("share_info") && !TextUtils.isEmpty(jsonLocationObj.getString("share_info"))){
									mInfos.shareInfo = new PageDataInfo.ShareInfo2();
									
									// shareInfo is created before its keys are read, so an empty
									// share_info object still yields a non-null shareInfo.
									JSONObject mShareInfoObj = new JSONObject(jsonLocationObj.getString("share_info"));
									if(mShareInfoObj.has("type"))
										mInfos.shareInfo.type = mShareInfoObj.getString("type");
									if(mShareInfoObj.has("share_img_url"))
										mInfos.shareInfo.share_img_url = mShareInfoObj.getString("share_img_url");
									if(mShareInfoObj.has("avatar"))
										mInfos.shareInfo.avatar = mShareInfoObj.getString("avatar");
									if(mShareInfoObj.has("nickname"))
										mInfos.shareInfo.name = mShareInfoObj.getString("nickname");
									if(mShareInfoObj.has("other_text"))
										mInfos.shareInfo.other_text = mShareInfoObj.getString("other_text");
									if(mShareInfoObj.has("other_title"))
										mInfos.shareInfo.other_title = mShareInfoObj.getString("other_title");
									if(mShareInfoObj.has("content"))
										mInfos.shareInfo.content = mShareInfoObj.getString("content");
									
									if(mShareInfoObj.has("qr_code_info") && !TextUtils.isEmpty(mShareInfoObj.getString("qr_code_info"))){
										mInfos.shareInfo.qr_code_info = new PageDataInfo.QrCodeInfo1();
										
										JSONObject mQrObj = new JSONObject(mShareInfoObj.getString("qr_code_info"));
										if(mQrObj.has("version"))
											mInfos.shareInfo.qr_code_info.version = mQrObj.getString("version");
										if(mQrObj.has("qr_code_url"))
											mInfos.shareInfo.qr_code_info.qr_code_url = mQrObj.getString("qr_code_url");
										if(mQrObj.has("app_name"))
											mInfos.shareInfo.qr_code_info.app_name = mQrObj.getString("app_name");
										if(mQrObj.has("text1"))
											mInfos.shareInfo.qr_code_info.text1 = mQrObj.getString("text1");
										if(mQrObj.has("text2"))
											mInfos.shareInfo.qr_code_info.text2 = mQrObj.getString("text2");
									}
								}
								if(jsonLocationObj.has("reply") && !TextUtils.isEmpty(jsonLocationObj.getString("reply"))){
									mInfos.cmtInfo = new ArrayList<PageDataInfo.CmtInfo>();
									
									JSONArray replyArr = new JSONArray(jsonLocationObj.getString("reply"));
									for (int i = 0; i< replyArr.length();i++) {
										JSONObject replyObj = (JSONObject)replyArr.opt(i);
										PageDataInfo.CmtInfo cInfo = new PageDataInfo.CmtInfo();
										if(replyObj.has("art_id"))
											cInfo.artId = replyObj.getString("art_id");
										if(replyObj.has("user_id"))
											cInfo.userId = replyObj.getString("user_id");
										if(replyObj.has("cmt_id"))
											cInfo.cmtId = replyObj.getString("cmt_id");
										// Keys missing from a reply leave those CmtInfo fields at
										// their defaults. The entry is still added, so list order
										// matches the server array.
										if(replyObj.has("nickname"))
											cInfo.nickName = replyObj.getString("nickname");
										if(replyObj.has("content"))
											cInfo.content = replyObj.getString("content");
										if(replyObj.has("type"))
											cInfo.type = replyObj.getString("type");
										if(replyObj.has("avatar"))
											cInfo.icon = replyObj.getString("avatar");
										if(replyObj.has("background"))
											cInfo.background = replyObj.getInt("background");
										mInfos.cmtInfo.add(cInfo);
									}
								}
								if(jsonLocationObj.has("user_info") && !TextUtils.isEmpty(jsonLocationObj.getString("user_info"))){
									JSONObject tagObj = new JSONObject(jsonLocationObj.getString("user_info"));
									// userInfo is created whenever user_info is non-empty.
									// nickname and avatar are stored on the opus itself, not in
									// userInfo.
									mInfos.userInfo = new PageDataInfo.UserInfo();
									if (tagObj.has("nickname")) {
										mInfos.username = tagObj.getString("nickname");
									}
									if (tagObj.has("avatar")) {
										mInfos.userImage = tagObj.getString("avatar");
									}
									if (tagObj.has("sex")) {
										mInfos.userInfo.gender = tagObj.getString("sex");
									}
									if (tagObj.has("level")) {
										mInfos.userInfo.level = tagObj.getString("level");
									}
									if (tagObj.has("user_idents")) {
										JSONQuery q = new JSONQuery(tagObj.getString("user_idents"));
										// If user_idents has no kol key, isKol receives whatever
										// JSONQuery.getInt returns for a missing path.
										mInfos.userInfo.isKol = q.getInt("kol");
									}
								}
								
								if(jsonLocationObj.has("stats") && !TextUtils.isEmpty(jsonLocationObj.getString("stats"))){
									JSONObject statsObj = new JSONObject(jsonLocationObj.getString("stats"));
									if(statsObj.has("like_count"))
										mInfos.likeCount = statsObj.getString("like_count");
									if(statsObj.has("cmt_count"))
										mInfos.commentCount = statsObj.getString("cmt_count");
									if(statsObj.has("hit_count"))
										mInfos.shareCount = statsObj.getString("hit_count");
								}
								
								if(jsonLocationObj.has("actions")){
									JSONObject mUserInfoJson = new JSONObject(jsonLocationObj.getString("actions"));
									if (mUserInfoJson.has("is_like")) {
										mInfos.isLike = mUserInfoJson.getInt("is_like");
									}
								}
								
								// uiCtl exists only when ui is non-empty. delBtn fields stay at
								// defaults unless del_btn is present and non-empty.
								if(jsonLocationObj.has("ui") && !TextUtils.isEmpty(jsonLocationObj.getString("ui"))){
									mInfos.uiCtl = new PageDataInfo.UiCtl();
									JSONObject uiObj = new JSONObject(jsonLocationObj.getString("ui"));
									if(uiObj.has("del_btn") && !TextUtils.isEmpty(uiObj.getString("del_btn"))){
										JSONObject btnObj = new JSONObject(uiObj.getString("del_btn"));
										if(btnObj.has("is_show_status"))
											mInfos.uiCtl.delBtnStatus = btnObj.getString("is_show_status");
										if(btnObj.has("name"))
											mInfos.uiCtl.delBtnName = btnObj.getString("name");
									}
								}
							}
						}
					}
				}
				// This line is reached only when no exception was thrown.
				return mInfos;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public static PageDataInfo.ResultMessage deleteComment(JSONObject paramsJson) {
		String url = URL_DELETE_COMMENT_WIFI[0];
		String result = getServiceJSON(url, paramsJson,	URL_DELETE_COMMENT_WIFI[1]);
		return decodeDeleteCommentRes(result);
	}

	/**
	 * Returns null unless the envelope code is 200 and data is non-empty. A missing status still
	 * yields a message with default code and msg. Only JSONException is caught.
	 */
	private static PageDataInfo.ResultMessage decodeDeleteCommentRes(String result) {
		if (result != null && !TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("code")
						&& jsonObject.getInt("code") == 200
						&& jsonObject.has("data")
						&& !TextUtils.isEmpty(jsonObject.getString("data"))) {
					jsonObject = new JSONObject(jsonObject.getString("data"));

					PageDataInfo.ResultMessage message = new PageDataInfo.ResultMessage();
					if (jsonObject.has("status")
							&& !TextUtils.isEmpty(jsonObject
									.getString("status"))) {
						JSONObject statusObject = new JSONObject(
								jsonObject.getString("status"));
						if (statusObject.has("code"))
							message.code = statusObject.getInt("code");
						if (statusObject.has("msg"))
							message.msg = statusObject.getString("msg");
					}

					return message;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public static PageDataInfo.ResultMessage addImgToDefaultAlbum(JSONObject paramsJson) {
		String url = URL_ADD_IMAGE_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_ADD_IMAGE_WIFI[1]);
		return decodeaddImgToDefaultAlbumRes(result);
	}

	/**
	 * This decoder is shared by addImgToDefaultAlbum and deleteImage, which return the same
	 * envelope. The dotted paths are resolved by JSONQuery. text1 carries the raw result value.
	 */
	private static PageDataInfo.ResultMessage decodeaddImgToDefaultAlbumRes(String result) {
		if (result != null && !TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("code")
						&& jsonObject.getInt("code") == 200
						&& jsonObject.has("data")
						&& !TextUtils.isEmpty(jsonObject.getString("data"))) {
					PageDataInfo.ResultMessage message = new PageDataInfo.ResultMessage();

					JSONQuery query = new JSONQuery(
							jsonObject.getString("data"));
					message.code = query.getInt("status.code");
					message.msg = query.getString("status.msg");
					message.text1 = query.getString("result");

					return message;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public static PageDataInfo.ResultMessage deleteImage(JSONObject paramsJson) {
		String url = URL_DELETE_IMAGE_WIFI[0];
		String result = getServiceJSON(url, paramsJson,	URL_DELETE_IMAGE_WIFI[1]);
		return decodeaddImgToDefaultAlbumRes(result);
	}
	
	public static List<String> getUserAlbumImageList(JSONObject paramsJson) {
		String url = URL_USER_IMAGE_LIST_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_USER_IMAGE_LIST_WIFI[1]);
		return decodeUserAlbumImageListRes(result);
	}
	
	/**
	 * Returns null when the code is not 200, data is empty, result is absent, or parsing fails. An
	 * empty result array gives an empty list.
	 */
	private static List<String> decodeUserAlbumImageListRes(String result) {
		
		List<String> imgs = null;
		
		if (result != null && !TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("code")
						&& jsonObject.getInt("code") == 200
						&& jsonObject.has("data")
						&& !TextUtils.isEmpty(jsonObject.getString("data"))) {

					jsonObject = new JSONObject(jsonObject.getString("data"));
					
					if (jsonObject.has("result")
							&& !TextUtils.isEmpty(jsonObject.getString("result"))) { 
						JSONArray resArr = new JSONArray(jsonObject.getString("result"));  
						imgs =  new ArrayList<String>();
						for(int i = 0; i < resArr.length(); i++) {
							// getString converts non-string elements to text rather than throwing.
							imgs.add(resArr.getString(i));
						}
					}
				}
				return imgs;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	private static boolean refreshingToken = false;

	/**
	 * refreshingToken is true only while this call runs. The finally block clears it on the
	 * non-200 early return and on exceptions. Line 383 clears it when the result is empty and the
	 * try block never runs.
	 */
	public static PageDataInfo.TokenInfo refreshToken(JSONObject paramsJson) {
		refreshingToken = true;
		PageDataInfo.TokenInfo mTokenInfo = null;
		String url = URL_REFRESH_TOKEN_WIFI[0];
		String result = getServiceJSON(url, paramsJson,URL_REFRESH_TOKEN_WIFI[1]);
		
		if(!TextUtils.isEmpty(result)){
			try {
				JSONQuery mJsonObject = new JSONQuery(result);
				// A non-200 code returns null before any TokenInfo is built. msg comes from the
				// top-level message key, not from data.status.
				if(mJsonObject.getInt("code") != 200) {
					return null;
				}
				mTokenInfo = new PageDataInfo.TokenInfo();
				mTokenInfo.code = mJsonObject.getInt("code");
				mTokenInfo.msg = mJsonObject.getString("message");
				// An empty access_token leaves token at its default. expire_time and refresh_token
				// are assigned regardless.
				if(!TextUtils.isEmpty(mJsonObject.getString("data.result.access_token")))
					mTokenInfo.token = mJsonObject.getString("data.result.access_token");
				mTokenInfo.tokenExpireIn = mJsonObject.getString("data.result.expire_time");
				mTokenInfo.refreshToken = mJsonObject.getString("data.result.refresh_token");
				
			} catch (Exception e) {
				e.printStackTrace();
				mTokenInfo = null;
			}finally{
				refreshingToken = false;
			}
		}
		refreshingToken = false;
		return mTokenInfo;
	}
	
	public static PageDataInfo.FollowStateInfo getFollowState(JSONObject paramsJson) {
		String url = URL_GET_FOLLOW_STATE_WIFI[0];
		String result = getServiceJSON(url, paramsJson,	URL_GET_FOLLOW_STATE_WIFI[1]);
		Log.i("lgh",result);
		return decodeFollowStateres(result);
	}

	/**
	 * info is built before the input check but is discarded for null or empty input, which returns
	 * null. Any other envelope code than 200 returns the empty info.
	 */
	private static PageDataInfo.FollowStateInfo decodeFollowStateres(String result) {
		PageDataInfo.FollowStateInfo info = new PageDataInfo.FollowStateInfo();
		if (result != null && !TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("code")
						&& jsonObject.getInt("code") == 200
						&& jsonObject.has("data")
						&& !TextUtils.isEmpty(jsonObject.getString("data"))) {
					
					jsonObject = new JSONObject(jsonObject.getString("data"));
					if (jsonObject.has("result")
							&& !TextUtils.isEmpty(jsonObject.getString("result"))) { 
						
						jsonObject = new JSONObject(jsonObject.getString("result"));
						if (jsonObject.has("follow_state")){
							info.status = jsonObject.getString("follow_state");
						}
						if(jsonObject.has("follow_state_detail")){
							// These six keys are read without has() checks. If any one is missing,
							// getString throws JSONException and the whole decode returns null.
							// Unlike the other sections, follow_state_detail must be a JSON
							// object, not JSON text in a string.
							JSONObject mFollowOBJ = jsonObject.getJSONObject("follow_state_detail");
							
							info.state_text = mFollowOBJ.getString("state_text");
							info.destate_text = mFollowOBJ.getString("destate_text");
							info.state_seq = mFollowOBJ.getString("state_seq");
							info.state = mFollowOBJ.getString("state");
							info.destate = mFollowOBJ.getString("destate");
							info.explain = mFollowOBJ.getString("explain");
						}
						
						if(jsonObject.has("ui") && !TextUtils.isEmpty(jsonObject.getString("ui"))){
							JSONObject jsonObject2 = new JSONObject(jsonObject.getString("ui"));
							if(jsonObject2.has("text")){
								info.uiText = jsonObject2.getString("text");
							}
							if(jsonObject2.has("text2")){
								info.uiFansText = jsonObject2.getString("text2");
							}
						}
					}
				}
				return info;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Element 0 is the request path and element 1 is the HTTP method string passed to
	 * getServiceJSON.
	 */
	private static final String[] URL_REFRESH_TOKEN_WIFI = {"/public/index.php?r=OAuth/RefreshToken", "POST"};
	private static final String[] URL_DELETE_COMMENT_WIFI = {"/public/index.php?r=articleCmt/destroy", "GET"};
	private static final String[] URL_ADD_IMAGE_WIFI = {"/public/index.php?r=UserDefaultAlbum/AddImg", "POST"};
	private static final String[] URL_DELETE_IMAGE_WIFI = {"/public/index.php?r=UserDefaultAlbum/DelImg", "GET"};
	private static final String[] URL_USER_IMAGE_LIST_WIFI = {"/public/index.php?r=UserDefaultAlbum/Imgs", "GET"};
	private static final String[] URL_GET_FOLLOW_STATE_WIFI = {"/public/index.php?r=Friend/FollowStateUI", "GET"};
	
	//user by tag
	private static final String[] URL_USER_BY_TAG_WIFI = {"/public/index.php?r=UserTags/GetUsersByTag", "GET"};
	public static ArrayList<foodieData> getUserByTag(JSONObject paramsJson) {
		String url = URL_USER_BY_TAG_WIFI[0];
		String result = getServiceJSON(url, paramsJson,	URL_USER_BY_TAG_WIFI[1]);
		return docodeUserDataByTag(result);
	}
	
	
}
