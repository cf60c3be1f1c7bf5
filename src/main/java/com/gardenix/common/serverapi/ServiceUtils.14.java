/*
 * Wraps several server endpoints: comment deletion, adding, deleting and listing a user's grid of
 * album images, token refresh, follow state and users by tag. Each public method reads a URL and
 * an HTTP verb from a two-element string array, passes them with the caller's JSON params to
 * getServiceJSON, and hands the raw response string to a private decoder. The decoders expect an
 * envelope whose top-level "code" is 200 and whose "data" is an object carrying "status" and
 * "result". They return null on empty input or on a parse error. refreshToken also sets the
 * class-wide static refreshingToken flag.
 */
package com.gardenix.common.serverapi;

import android.text.TextUtils;
import android.util.Log;
import com.gardenix.common.meetpage.foodieData;
import com.gardenix.common.mypage.ReqData;
import com.gardenix.utils.JSONQuery;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every endpoint constant is a pair: index 0 is the full request URL and index 1 is the HTTP
 * method string passed through to getServiceJSON.
 */
public class ServiceUtils {
	// 评论相关资料
		private static final String[] URL_DELETE_COMMENT_WIFI = {
			"https://api.service.example/prod/public/index.php?r=articleCmt/destroy",
		"GET"};
		
		// 添加16宫格
		private static final String[] URL_ADD_IMAGE_WIFI = {
			"https://api.service.example/prod/public/index.php?r=UserDefaultAlbum/AddImg",
		"POST"};
		
		// 删除16宫格
		private static final String[] URL_DELETE_IMAGE_WIFI = {
			"https://api.service.example/prod/public/index.php?r=UserDefaultAlbum/DelImg",
		"GET"};
		
		// 用户的16宫格
		private static final String[] URL_USER_IMAGE_LIST_WIFI = {
			"https://api.service.example/prod/public/index.php?r=UserDefaultAlbum/Imgs",
		"GET"};
		
		// 获取关注状态数据
		private static final String[] URL_GET_FOLLOW_STATE_WIFI = {
			"https://api.service.example/prod/public/index.php?r=Friend/FollowStateUI",
		"GET"};
		
		/**
		 * Endpoint used by getUserByTag; like the others, it is a GET pair read by index.
		 */
		private static final String[] URL_USER_BY_TAG_WIFI = {
			"https://api.service.example/prod/public/index.php?r=UserTags/GetUsersByTag",
		"GET"};
		
		/**
		 * Decodes a post detail response into an OpusInfo, one guarded block per optional key. If
		 * "code" is missing or not 200, or "data" is absent, the freshly built object comes back
		 * with only default fields rather than null. Null is returned only for empty input or for
		 * any exception thrown while parsing.
		 */
		private static PageDataInfo.OpusInfo decodeOpusDetailRes(String result) {
			if( result == null || TextUtils.isEmpty(result) ){
				return null;
			}
			PageDataInfo.OpusInfo mInfos = new PageDataInfo.OpusInfo();
			try {
				JSONObject mJsonObject = new JSONObject(result);
				if(mJsonObject.has("code")){
					int resultCode = mJsonObject.getInt("code");
					if(resultCode == 200 && mJsonObject.has("data")){
						// The "data" value is taken as text and reparsed; getString on a nested
						// object yields its JSON text, so this works for objects, but a non-object
						// value throws and the method returns null.
						String mDataJsonStr = mJsonObject.getString("data");
						JSONObject mJsonObject1 = new JSONObject(mDataJsonStr);
						
						// Status code and message are copied even when "result" is missing, so a
						// caller can still read the server's error text.
						if(mJsonObject1.has("status") && !TextUtils.isEmpty(mJsonObject1.getString("status"))){
							JSONObject statusObj = new JSONObject(mJsonObject1.getString("status"));
							if(statusObj.has("code")){
								mInfos.code = statusObj.getInt("code");
							}
							if(statusObj.has("msg")){
								mInfos.msg = statusObj.getString("msg");
							}
						}
						
						if(mJsonObject1.has("result")){
							mDataJsonStr = mJsonObject1.getString("result");
							if( mDataJsonStr != null && !TextUtils.isEmpty(mDataJsonStr) ){
								
								JSONObject jsonLocationObj = new JSONObject(mDataJsonStr);
								if( jsonLocationObj.has("art_id") ){
									mInfos.artId = jsonLocationObj.getString("art_id");
								}
								
								if( jsonLocationObj.has("user_id") ){
									mInfos.userId = jsonLocationObj.getString("user_id");
								}
								
								
								if( jsonLocationObj.has("content") ){
									
									// The same "content" string is fed to two ReqData helpers: one
									// builds the topic link map and the other extracts the display
									// text.
									mInfos.linkMap = ReqData.getTopicListFromString(jsonLocationObj.getString("content"));
									mInfos.textContent = ReqData.getContentFromString(jsonLocationObj.getString("content"));
								}
								
								if(jsonLocationObj.has("cover_img_url")){
									// The full cover goes to bigImage, while the "_145" variant
									// below fills smallImage.
									mInfos.bigImage = jsonLocationObj.getString("cover_img_url");
								}
								
								if(jsonLocationObj.has("source_img_url")){
									mInfos.source_img_url = jsonLocationObj.getString("source_img_url");
								}
								
								if(jsonLocationObj.has("cover_img_url_145")){
									mInfos.smallImage = jsonLocationObj.getString("cover_img_url_145");
								}
								
								if(jsonLocationObj.has("add_time")){
									mInfos.releaseTime = jsonLocationObj.getString("add_time");
								}
								
								if(jsonLocationObj.has("tags") && !TextUtils.isEmpty(jsonLocationObj.getString("tags"))){
									// The tag list is created only when "tags" is non-empty;
									// otherwise opusTag keeps whatever default the OpusInfo
									// constructor gives it.
									mInfos.opusTag = new ArrayList<PageDataInfo.InterestTagInfo>();
									JSONArray tagArr = new JSONArray(jsonLocationObj.getString("tags"));
									
									for(int i = 0; i < tagArr.length(); i ++){
										PageDataInfo.InterestTagInfo tagInfo = new PageDataInfo.InterestTagInfo();
										// Each entry is cast to JSONObject. A null or non-object
										// entry makes the cast or the has() call throw, and the
										// catch below then discards the whole result.
										JSONObject tagObj = (JSONObject)tagArr.opt(i);
										if(tagObj.has("id")){
											tagInfo.tagId = tagObj.getString("id");
										}
										if(tagObj.has("name")){
											tagInfo.tagName = tagObj.getString("name");
										}
										mInfos.opusTag.add(tagInfo);
									}
								}

								if(jsonLocationObj.has("share_info") && !TextUtils.isEmpty(jsonLocationObj.getString("share_info")) ){
									mInfos.shareInfo = new PageDataInfo.ShareInfo2();
									JSONObject mShareInfoObj = new JSONObject(jsonLocationObj.getString("share_info"));
									if(mShareInfoObj.has("type")){
										mInfos.shareInfo.type = mShareInfoObj.getString("type");
									}
									if(mShareInfoObj.has("share_img_url")){
										mInfos.shareInfo.share_img_url = mShareInfoObj.getString("share_img_url");
									}
									if(mShareInfoObj.has("avatar")){
										mInfos.shareInfo.avatar = mShareInfoObj.getString("avatar");
									}
									if(mShareInfoObj.has("nickname")){
										// The share payload's "nickname" is stored under
										// shareInfo.name, not under a nickname field.
										mInfos.shareInfo.name = mShareInfoObj.getString("nickname");
									}
									if(mShareInfoObj.has("other_text")){
										mInfos.shareInfo.other_text = mShareInfoObj.getString("other_text");
									}
									if(mShareInfoObj.has("other_title")){
										mInfos.shareInfo.other_title = mShareInfoObj.getString("other_title");
									}
									if(mShareInfoObj.has("content")){
										mInfos.shareInfo.content = mShareInfoObj.getString("content");
									}
									// QR data is parsed only inside share_info and only when its
									// text is non-empty, so qr_code_info stays unset otherwise.
									if( mShareInfoObj.has("qr_code_info")  && !TextUtils.isEmpty(mShareInfoObj.getString("qr_code_info")) ){
										mInfos.shareInfo.qr_code_info = new PageDataInfo.QrCodeInfo1();
									
										JSONObject mQrObj = new JSONObject(mShareInfoObj.getString("qr_code_info"));
										
										if( mQrObj.has("version") ){
											mInfos.shareInfo.qr_code_info.version = mQrObj.getString("version");
										}
										
										if( mQrObj.has("qr_code_url") ){
											mInfos.shareInfo.qr_code_info.qr_code_url = mQrObj.getString("qr_code_url");
										}
										
										if( mQrObj.has("app_name") ){
											mInfos.shareInfo.qr_code_info.app_name = mQrObj.getString("app_name");
										}
										
										if( mQrObj.has("text1") ){
											mInfos.shareInfo.qr_code_info.text1 = mQrObj.getString("text1");
										}
										
										if( mQrObj.has("text2") ){
											mInfos.shareInfo.qr_code_info.text2 = mQrObj.getString("text2");
										}
									}
								}
								
								
								if(jsonLocationObj.has("reply") && !TextUtils.isEmpty(jsonLocationObj.getString("reply")) ){
									// Replies are decoded in server order, one CmtInfo per array
									// element, with the same cast-or-fail rule as the tags.
									mInfos.cmtInfo = new ArrayList<PageDataInfo.CmtInfo>();
									JSONArray replyArr = new JSONArray(jsonLocationObj.getString("reply"));
									
									for( int i = 0; i < replyArr.length(); i++ ){
										JSONObject replyObj = (JSONObject)replyArr.opt(i);
										PageDataInfo.CmtInfo cInfo = new PageDataInfo.CmtInfo();
										
										if( replyObj.has("art_id") ){
											cInfo.artId = replyObj.getString("art_id");
										}
										
										if( replyObj.has("user_id") ){
											cInfo.userId = replyObj.getString("user_id");
										}
										
										if( replyObj.has("cmt_id") ){
											cInfo.cmtId = replyObj.getString("cmt_id");
										}
										
										if( replyObj.has("nickname") ){
											cInfo.nickName = replyObj.getString("nickname");
										}
										
										if( replyObj.has("content") ){
											cInfo.content = replyObj.getString("content");
										}
										
										if( replyObj.has("type") ){
											cInfo.type = replyObj.getString("type");
										}

										if(replyObj.has("avatar")){
											cInfo.icon = replyObj.getString("avatar");
										}
										
										if(replyObj.has("background")){
											// Background is read as an int, so a non-numeric value
											// throws and turns the entire decode into null.
											cInfo.background = replyObj.getInt("background");
										}
										mInfos.cmtInfo.add(cInfo);
									}
								}
								
								if(jsonLocationObj.has("user_info") && !TextUtils.isEmpty(jsonLocationObj.getString("user_info"))){
									JSONObject tagObj = new JSONObject(jsonLocationObj.getString("user_info"));

									// The userInfo object is created first, but nickname and
									// avatar are written onto mInfos itself; only sex and level
									// land in userInfo.
									mInfos.userInfo = new PageDataInfo.UserInfo();
									if(tagObj.has("nickname")){
										mInfos.username = tagObj.getString("nickname");
									}
									
									if(tagObj.has("avatar")){
										mInfos.userImage = tagObj.getString("avatar");
									}
									if(tagObj.has("sex")){
										mInfos.userInfo.gender = tagObj.getString("sex");
									}
									if(tagObj.has("level")){
										mInfos.userInfo.level = tagObj.getString("level");
									}
								}
								
								if(jsonLocationObj.has("stats") && !TextUtils.isEmpty(jsonLocationObj.getString("stats"))){
									JSONObject statsObj = new JSONObject(jsonLocationObj.getString("stats"));

									if(statsObj.has("like_count")){
										mInfos.likeCount = statsObj.getString("like_count");
									}
									if(statsObj.has("cmt_count")){
										mInfos.commentCount = statsObj.getString("cmt_count");
									}
									if(statsObj.has("hit_count")){
										// "hit_count" is stored in shareCount.
										mInfos.shareCount = statsObj.getString("hit_count");
									}
								}
								
								// Unlike the neighbouring blocks, "actions" has no emptiness
								// check, so an empty or non-object value throws and the method
								// returns null.
								if(jsonLocationObj.has("actions") ){
									JSONObject mUserInfoJson = new JSONObject(jsonLocationObj.getString("actions"));
									if(mUserInfoJson.has("is_like")){
										mInfos.isLike = mUserInfoJson.getInt("is_like");
									}
								}
								
								if(jsonLocationObj.has("ui") && !TextUtils.isEmpty(jsonLocationObj.getString("ui"))){
									
									mInfos.uiCtl = new PageDataInfo.UiCtl();
									JSONObject uiObj = new JSONObject(jsonLocationObj.getString("ui"));
									// Only the delete button is read from "ui": its visibility
									// status and label are kept as strings.
									if( uiObj.has("del_btn")  && !TextUtils.isEmpty(uiObj.getString("del_btn")) ){
										
										JSONObject btnObj = new JSONObject(uiObj.getString("del_btn"));
										if( btnObj.has("is_show_status") ){
											mInfos.uiCtl.delBtnStatus = btnObj.getString("is_show_status");
										}
										if( btnObj.has("name") ){
											mInfos.uiCtl.delBtnName = btnObj.getString("name");
										}
									}
								}
							}
						}
						
					}
				}
				
				// Reached on both the success and the non-200 paths; only exceptions fall through
				// to the null below.
				return mInfos;
			} catch (Exception e) {
				e.printStackTrace();
				
			}
			return null;
			
		}
		
		
		/**
		 * Sends the params to the comment-delete endpoint with GET and decodes the status reply.
		 */
		public static PageDataInfo.ResultMessage deleteComment(JSONObject paramsJson){
			String url = URL_DELETE_COMMENT_WIFI[0];
			String result = ServiceUtils.getServiceJSON(url, paramsJson, URL_DELETE_COMMENT_WIFI[1]);
			return decodeDeleteCommentRes(result);
		}
		
		
		/**
		 * Returns a message only when code is 200 and "data" is non-empty. If "status" is absent,
		 * the message keeps its default code and msg. Every other path, including malformed JSON,
		 * yields null.
		 */
		private static PageDataInfo.ResultMessage decodeDeleteCommentRes(String result){
			
			if(result == null || TextUtils.isEmpty(result)){
				return null;
			}
			
			try{
				JSONObject jsonObject = new JSONObject(result);
				if( jsonObject.has("code") && jsonObject.getInt("code") == 200 ){
				
					if( jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data")) ){
						JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
						PageDataInfo.ResultMessage message = new PageDataInfo.ResultMessage();
					
						if( jsonObject1.has("status") && !TextUtils.isEmpty(jsonObject1.getString("status")) ){
							JSONObject statusObject = new JSONObject(jsonObject1.getString("status"));
							if( statusObject.has("code") ){
								message.code = statusObject.getInt("code");
							}
							
							if( statusObject.has("msg") ){
								message.msg = statusObject.getString("msg");
							}
						}
					
						return message;
					}
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
			
			return null;
		}
		
		
		/**
		 * Posts an image to the user's default album and returns the server's status plus its raw
		 * "result".
		 */
		public static PageDataInfo.ResultMessage addImgToDefaultAlbum(JSONObject paramsJson){
			String url = URL_ADD_IMAGE_WIFI[0];
			String result = ServiceUtils.getServiceJSON(url, paramsJson, URL_ADD_IMAGE_WIFI[1]);
			return decodeaddImgToDefaultAlbumRes(result);
		}
		
		
		private static PageDataInfo.ResultMessage decodeaddImgToDefaultAlbumRes(String result){
			if( result == null || TextUtils.isEmpty(result) ){
				return null;
			}
			
			try {
				JSONObject jsonObject = new JSONObject(result);
				if( jsonObject.has("code") && jsonObject.getInt("code") == 200 ){
					if( jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data")) ){
						PageDataInfo.ResultMessage message = new PageDataInfo.ResultMessage();
						// JSONQuery resolves dotted paths inside the "data" text, so "status.code"
						// reads data.status.code without manual nesting. "result" is copied
						// verbatim into text1.
						JSONQuery query = new JSONQuery(jsonObject.getString("data"));
						message.code = query.getInt("status.code");
						message.msg = query.getString("status.msg");
						message.text1 = query.getString("result");
						return message;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		
		public static PageDataInfo.ResultMessage deleteImage(JSONObject paramsJson){
			String url = URL_DELETE_IMAGE_WIFI[0];
			String result = ServiceUtils.getServiceJSON(url, paramsJson, URL_DELETE_IMAGE_WIFI[1]);
			// Image deletion reuses the add decoder because both replies share the
			// status-and-result shape.
			return decodeaddImgToDefaultAlbumRes(result);
		}
		
		
		public static List<String> getUserAlbumImageList(JSONObject paramsJson){
			String url = URL_USER_IMAGE_LIST_WIFI[0];
			String result = ServiceUtils.getServiceJSON(url, paramsJson, URL_USER_IMAGE_LIST_WIFI[1]);
			return decodeUserAlbumImageListRes( result );
		}
		
		
		/**
		 * Returns the album's image entries as strings, read from data.result in array order. An
		 * empty array gives an empty list, not null. Any missing level, non-200 code or parse
		 * failure gives null.
		 */
		private static List<String> decodeUserAlbumImageListRes(String result){
			if( result == null || TextUtils.isEmpty(result) ){
				return null;
			}
			
			List<String> imgs = null;
			
			try {
				JSONObject jsonObject = new JSONObject(result);
				if( jsonObject.has("code") && jsonObject.getInt("code") == 200 ){
					if( jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data")) ){
						
						JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
						if( jsonObject1.has("result") && !TextUtils.isEmpty(jsonObject1.getString("result")) ){
							JSONArray resArr = new JSONArray(jsonObject1.getString("result"));
							
							imgs = new ArrayList<String>();
							
							for(int i = 0; i < resArr.length(); i++){
								// getString converts each element to text, so non-string entries
								// such as numbers still come back as strings.
								imgs.add(resArr.getString(i));
							}
							
							return imgs;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		private static final String[] URL_REFRESH_TOKEN_WIFI = {
			"https://api.service.example/prod/public/index.php?r=OAuth/RefreshToken",
			"POST"
		};
		/**
		 * Class-wide flag, set to true by refreshToken when a successful reply carries no access
		 * token.
		 */
		private static boolean refreshingToken = false;
		/**
		 * Refreshes the session token: a TokenInfo is returned only when the top-level code is
		 * 200. Its message comes from the top-level "message", while token, expiry and refresh
		 * token come from data.result. An empty response returns null without parsing.
		 */
		public static PageDataInfo.TokenInfo refreshToken(JSONObject paramsJson){
			PageDataInfo.TokenInfo mTokenInfo = null;
			String url = URL_REFRESH_TOKEN_WIFI[0];
			
			String result = ServiceUtils.getServiceJSON(url, paramsJson, URL_REFRESH_TOKEN_WIFI[1]);
			if(!TextUtils.isEmpty(result)){
				JSONQuery mJsonObject;
				try {
					mJsonObject = new JSONQuery(result);
					if(mJsonObject.getInt("code") == 200){
						mTokenInfo = new PageDataInfo.TokenInfo();
						mTokenInfo.code = mJsonObject.getInt("code");
						mTokenInfo.msg = mJsonObject.getString("message");
						// An empty access token still yields a TokenInfo with code 200; only the
						// static flag records that no token was issued.
						if(TextUtils.isEmpty(mJsonObject.getString("data.result.access_token"))){
							refreshingToken = true;
						}
						mTokenInfo.token = mJsonObject.getString("data.result.access_token");
						
						mTokenInfo.tokenExpireIn = mJsonObject.getString("data.result.expire_time");
						mTokenInfo.refreshToken = mJsonObject.getString("data.result.refresh_token");
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception while reading the reply, including a missing "code", discards
					// the partly built TokenInfo.
					mTokenInfo = null;
				}
				
			}
			
			return mTokenInfo;
		}
		
		
		public static PageDataInfo.FollowStateInfo getFollowState(JSONObject paramsJson){
			String url = URL_GET_FOLLOW_STATE_WIFI[0];
			
			String result = ServiceUtils.getServiceJSON(url, paramsJson, URL_GET_FOLLOW_STATE_WIFI[1]);
			// The raw response is logged at info level before decoding, and a null result logs as
			// the text "null".
			Log.i("ServiceUtils", "" + result);
			return decodeFollowStateres(result);
		}
		
		
		/**
		 * The info object is allocated before the null check. A reply with a non-200 code or
		 * missing levels returns it with default fields instead of null.
		 */
		private static PageDataInfo.FollowStateInfo decodeFollowStateres(String result){
			PageDataInfo.FollowStateInfo info = new PageDataInfo.FollowStateInfo();
			
			if( result == null || TextUtils.isEmpty(result) ){
				return null;
			}
			
			try {
				JSONObject jsonObject = new JSONObject(result);
				if( jsonObject.has("code") && jsonObject.getInt("code") == 200 ){
					if( jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data")) ){
						JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
						if( jsonObject1.has("result") && !TextUtils.isEmpty(jsonObject1.getString("result")) ){
							JSONObject jsonObject2 = new JSONObject(jsonObject1.getString("result"));
							if( jsonObject2.has("follow_state") ){
								info.status = jsonObject2.getString("follow_state");
							}
							if( jsonObject2.has("follow_state_detail") ){
								// Unlike the optional keys around it, all six detail keys are read
								// with getString unguarded, so if any one is absent the decode
								// throws and returns null.
								JSONObject mFollowOBJ = jsonObject2.getJSONObject("follow_state_detail");
								info.state_text = mFollowOBJ.getString("state_text");
								info.destate_text = mFollowOBJ.getString("destate_text");
								info.state_seq = mFollowOBJ.getString("state_seq");
								info.state = mFollowOBJ.getString("state");
								info.destate = mFollowOBJ.getString("destate");
								info.explain = mFollowOBJ.getString("explain");
							}
							// "text" fills uiText and "text2" fills uiFansText.
							if( jsonObject2.has("ui") && !TextUtils.isEmpty(jsonObject2.getString("ui")) ){
								JSONObject jsonObject3 = new JSONObject(jsonObject2.getString("ui"));
								if( jsonObject3.has("text") ){
									info.uiText = jsonObject3.getString("text");
								}
								if( jsonObject3.has("text2") ){
									info.uiFansText = jsonObject3.getString("text2");
								}
							}
						}
					}
				}
				return info;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		/**
		 * Fetches users linked to a tag and hands the raw response to docodeUserDataByTag, which
		 * builds the list of foodieData.
		 */
		public static ArrayList<foodieData>  getUserByTag(JSONObject paramsJson){
			String url = URL_USER_BY_TAG_WIFI[0];
			String result = ServiceUtils.getServiceJSON(url, paramsJson, URL_USER_BY_TAG_WIFI[1]);
			return docodeUserDataByTag(result);
		}

}
