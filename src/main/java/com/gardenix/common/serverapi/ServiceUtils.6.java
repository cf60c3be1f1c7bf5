/*
 * Wraps a set of server endpoints as static calls: each public method takes request parameters as
 * a JSONObject and passes them to getServiceJSON. The URL and HTTP method come from a two-element
 * constant. The response text then goes to a private decoder that builds model objects. The circle
 * join, quit and create decoders share one shape: they check the top-level code for 200 and copy
 * data.result and data.status into a YONSuccessInfo. decodeOpusListData turns a list of works with
 * nested user, stats, share and reply objects into OpusInfo items, and the login-user calls and
 * the cached copy read through getFileJson all end in decodeMyPageData.
 */
package com.gardenix.common.serverapi;

import android.text.TextUtils;
import android.util.Log;
import com.garnefen.circle.Configure;
import com.gardenix.common.circle.CircleInfo;
import com.gardenix.common.mypage.MyInfo;
import com.gardenix.common.mypage.ReqData;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceUtils {
	
	/**
	 * Name of the cached copy of the login user's page data that getCacheLoginUserInfo reads
	 * through getFileJson.
	 */
	private static String mLoginUserInfoCacheName = "mypage.json";
		
	/**
	 * Each endpoint constant holds the URL at index 0 and the HTTP method name at index 1, and
	 * both are passed straight to getServiceJSON.
	 */
	private static final String[] URL_GET_LOGIN_USER_WIFI = {"https://api.service.example/prod/public/index.php?r=User/LoginUserInfo", "GET"};
	
	private static final String[] URL_GET_MY_PAGE_WIFI = {"https://api.service.example/prod/public/index.php?r=User/UserInfoById",  "GET"};
		
	/**
	 * Turns a works-list response into a FriendsOpusListInfo with one OpusInfo per element of
	 * data.result, kept in array order.
	 */
	private static PageDataInfo.FriendsOpusListInfo decodeOpusListData(String result) {
		PageDataInfo.FriendsOpusListInfo mListInfo = null;
		if(result !=null && !TextUtils.isEmpty(result)) {
			// The list object is allocated before parsing, so a missing code or an exception
			// part-way still returns an object with the items added so far.
			mListInfo = new PageDataInfo.FriendsOpusListInfo();
			mListInfo.mFriendsOpusList = new ArrayList<PageDataInfo.OpusInfo>();
			try {
				JSONObject mJsonObject = new JSONObject(result);
				int resultCode = -1;
				// Outcomes differ by case: null or empty input gives null, no top-level code gives
				// an empty list, and a code other than 200 gives null.
				if(mJsonObject.has("code")) {
					resultCode = mJsonObject.getInt("code");
				} else {
					// no status code: hand back the empty list
					return mListInfo;
				}
				if(resultCode != 200) {
					return null;
				}
				if(mJsonObject.has("data")) {
					// data, status, result and the nested objects below are read as strings and
					// parsed again, so each may arrive as a nested JSON value or as JSON text.
					String mDataJsonStr = mJsonObject.getString("data");
					JSONObject mJsonObject1 = new JSONObject(mDataJsonStr);
					if(mJsonObject1.has("status")&& !TextUtils.isEmpty(mJsonObject1.getString("status"))) {
						JSONObject statusObj = new JSONObject(mJsonObject1.getString("status"));
						if(statusObj.has("code")) {
							// The inner status code and msg are stored on the list object; the
							// top-level code is only used as the 200 gate above.
							mListInfo.code = statusObj.getInt("code");
						}
						if(statusObj.has("msg")) {
							mListInfo.msg = statusObj.getString("msg");
						}
					}
					JSONArray jsonLocationArray;
					if(mJsonObject1.has("result") ) {
						mDataJsonStr = mJsonObject1.getString("result");
						if(!TextUtils.isEmpty(mDataJsonStr)) {
							jsonLocationArray = new JSONArray(mDataJsonStr);
							for(int j = 0; j < jsonLocationArray.length(); j++) {
								// Each element is cast to JSONObject; a non-object element throws
								// into the catch below and ends the loop, keeping the earlier
								// items.
								JSONObject mOpusJson = (JSONObject) jsonLocationArray.opt(j);
								PageDataInfo.OpusInfo mInfo = new PageDataInfo.OpusInfo();
								if(mOpusJson.has("user_id")) {
									mInfo.userId = mOpusJson.getString("user_id");
								}
								if(mOpusJson.has("art_id")) {
									mInfo.artId = mOpusJson.getString("art_id");
								}
								if(mOpusJson.has("content")) {
									// The same content string feeds both ReqData helpers, giving
									// linkMap and textContent.
									mInfo.linkMap = ReqData.getTopicListFromString(mOpusJson.getString("content"));
									mInfo.textContent = ReqData.getContentFromString(mOpusJson.getString("content"));
								}
								if(mOpusJson.has("cover_img_url")) {
									mInfo.bigImage = mOpusJson.getString("cover_img_url");
								}

								if(mOpusJson.has("source_img_url")) {
									mInfo.source_img_url = mOpusJson.getString("source_img_url");
								}

								if(mOpusJson.has("cover_img_url_145")) {
									mInfo.smallImage = mOpusJson.getString("cover_img_url_145");
								}
								
								if(mOpusJson.has("add_time")) {
									mInfo.releaseTime = mOpusJson.getString("add_time");
								}
								if(mOpusJson.has("title")) {
									mInfo.title =  mOpusJson.getString("title");
								}
								// tags is parsed only when its text is non-empty; otherwise
								// opusTag is not assigned here.
								if(mOpusJson.has("tags") && !TextUtils.isEmpty(mOpusJson.getString("tags"))) {
									mInfo.opusTag = new ArrayList<PageDataInfo.InterestTagInfo>();
									JSONArray tagArr = new JSONArray(mOpusJson.getString("tags"));
									for(int i=0; i<tagArr.length(); i++){
										PageDataInfo.InterestTagInfo tagInfo = new PageDataInfo.InterestTagInfo();
										JSONObject tagObj = (JSONObject)tagArr.opt(i);
										if(tagObj.has("id")) {
											tagInfo.tagId = tagObj.getString("id");
										}
										if(tagObj.has("name")) {
											tagInfo.tagName = tagObj.getString("name");
										}
										mInfo.opusTag.add(tagInfo);
									}
								}
								if(mOpusJson.has("user_info")) {
									// The poster's nickname and avatar are written both to flat
									// fields on OpusInfo and to the nested UserInfo.
									mInfo.userInfo = new PageDataInfo.UserInfo();
									JSONObject mUserInfoJson = new JSONObject(mOpusJson.getString("user_info"));
									if(mUserInfoJson.has("nickname")) {
										mInfo.username = mUserInfoJson.getString("nickname");
										mInfo.userInfo.nickName = mUserInfoJson.getString("nickname");
									}
									if(mUserInfoJson.has("avatar")) {
										mInfo.userImage = mUserInfoJson.getString("avatar");
										mInfo.userInfo.picture = mUserInfoJson.getString("avatar");
									}
									
									if(mUserInfoJson.has("realname")) {
										mInfo.userInfo.realName = mUserInfoJson.getString("realname");
									}
									if(mUserInfoJson.has("sex")) {
										mInfo.userInfo.gender = mUserInfoJson.getString("sex");
									}
									if(mUserInfoJson.has("user_name")) {
										mInfo.userInfo.userName = mUserInfoJson.getString("user_name");
									}
									
									if(mUserInfoJson.has("avatar")) {
										mInfo.userImage = mUserInfoJson.getString("avatar");
										mInfo.userInfo.picture = mUserInfoJson.getString("avatar");
									}
								}
								if(mOpusJson.has("stats")) {
									// The stats counts are kept as strings, exactly as the server
									// sent them.
									JSONObject mUserInfoJson = new JSONObject(mOpusJson.getString("stats"));
									if(mUserInfoJson.has("like_count")) {
										mInfo.likeCount = mUserInfoJson.getString("like_count");
									}
									
									if(mUserInfoJson.has("cmt_count")) {
										mInfo.commentCount = mUserInfoJson.getString("cmt_count");
									}
									if(mUserInfoJson.has("hit_count")) {
										mInfo.shareCount = mUserInfoJson.getString("hit_count");
									}
									
								}
								if(mOpusJson.has("actions")) {
									JSONObject mUserInfoJson = new JSONObject(mOpusJson.getString("actions"));
									if(mUserInfoJson.has("is_like")) {
										// is_like is read with getInt, so a value that cannot
										// become an int throws and stops parsing at this item.
										mInfo.isLike = mUserInfoJson.getInt("is_like");
									}
								}
								// share_info and its nested qr_code_info are built only when their
								// text is non-empty, so shareInfo and qr_code_info may stay
								// unassigned.
								if(mOpusJson.has("share_info") && !TextUtils.isEmpty(mOpusJson.getString("share_info"))) {
									mInfo.shareInfo = new PageDataInfo.ShareInfo2();
									JSONObject mShareInfoObj = new JSONObject(mOpusJson.getString("share_info"));
									if(mShareInfoObj.has("type")) {
										mInfo.shareInfo.type = mShareInfoObj.getString("type");
									}
									if(mShareInfoObj.has("share_img_url")) {
										mInfo.shareInfo.share_img_url = mShareInfoObj.getString("share_img_url");
									}
									if(mShareInfoObj.has("avatar")) {
										mInfo.shareInfo.avatar = mShareInfoObj.getString("avatar");
									}
									if(mShareInfoObj.has("nickname")) {
										mInfo.shareInfo.name = mShareInfoObj.getString("nickname");
									}
									if(mShareInfoObj.has("other_text")) {
										mInfo.shareInfo.other_text = mShareInfoObj.getString("other_text");
									}
									if(mShareInfoObj.has("other_title")) {
										mInfo.shareInfo.other_title = mShareInfoObj.getString("other_title");
									}
									if(mShareInfoObj.has("content")) {
										mInfo.shareInfo.content = mShareInfoObj.getString("content");
									}
									if(mShareInfoObj.has("qr_code_info") && !TextUtils.isEmpty(mShareInfoObj.getString("qr_code_info"))) {
										mInfo.shareInfo.qr_code_info = new PageDataInfo.QrCodeInfo1();
										JSONObject mQrObj = new JSONObject(mShareInfoObj.getString("qr_code_info"));
										if(mQrObj.has("version")) {
											mInfo.shareInfo.qr_code_info.version = mQrObj.getString("version");
										}
										if(mQrObj.has("qr_code_url")) {
											mInfo.shareInfo.qr_code_info.qr_code_url = mQrObj.getString("qr_code_url");
										}
										if(mQrObj.has("app_name")) {
											mInfo.shareInfo.qr_code_info.app_name = mQrObj.getString("app_name");
										}
										if(mQrObj.has("text1")) {
											mInfo.shareInfo.qr_code_info.text1 = mQrObj.getString("text1");
										}
										if(mQrObj.has("text2")) {
											mInfo.shareInfo.qr_code_info.text2 = mQrObj.getString("text2");
										}
									}
								}
								
								if(mOpusJson.has("reply") && !TextUtils.isEmpty(mOpusJson.getString("reply"))) {
									// Each reply becomes a CmtInfo in array order; avatar maps to
									// icon and background is read as an int.
									mInfo.cmtInfo = new ArrayList<PageDataInfo.CmtInfo>();
									JSONArray replyArr = new JSONArray(mOpusJson.getString("reply"));
									for(int i=0; i<replyArr.length(); i++){
										JSONObject replyObj = (JSONObject)replyArr.opt(i);
										PageDataInfo.CmtInfo cInfo = new PageDataInfo.CmtInfo();
										if(replyObj.has("art_id")) {
											cInfo.artId = replyObj.getString("art_id");
										}
										if(replyObj.has("user_id")) {
											cInfo.userId = replyObj.getString("user_id");
										}
										if(replyObj.has("cmt_id")) {
											cInfo.cmtId = replyObj.getString("cmt_id");
										}
										if(replyObj.has("nickname")) {
											cInfo.nickName = replyObj.getString("nickname");
										}
										if(replyObj.has("content")) {
											cInfo.content = replyObj.getString("content");
										}
										if(replyObj.has("type")) {
											cInfo.type = replyObj.getString("type");
										}
										if(replyObj.has("avatar")) {
											cInfo.icon = replyObj.getString("avatar");
										}
										if(replyObj.has("background")) {
											cInfo.background = replyObj.getInt("background");
										}
										mInfo.cmtInfo.add(cInfo);
									}
								}
								if(mOpusJson.has("user_info")) {
									// This second pass over user_info reuses the UserInfo created
									// above instead of replacing it, so realName and userName set
									// there survive and level is added.
									if(mInfo.userInfo == null) mInfo.userInfo = new PageDataInfo.UserInfo();
									JSONObject mUserInfoJson = new JSONObject(mOpusJson.getString("user_info"));
									if(mUserInfoJson.has("nickname")) {
										mInfo.username = mUserInfoJson.getString("nickname");
										mInfo.userInfo.nickName = mUserInfoJson.getString("nickname");
									}
									if(mUserInfoJson.has("avatar")) {
										mInfo.userInfo.picture = mUserInfoJson.getString("avatar");
									}
									
									if(mUserInfoJson.has("sex")) {
										mInfo.userInfo.gender = mUserInfoJson.getString("sex");
									}
									if(mUserInfoJson.has("level")) {
										mInfo.userInfo.level = mUserInfoJson.getString("level");
									}
									
								}
								// An item joins the list only after all its fields parse, so an
								// exception inside one item drops that item but keeps the earlier
								// ones.
								mListInfo.mFriendsOpusList.add(mInfo);
							}
						}
					}
				}
			} catch (Exception e) {
				// After a failure the method still returns mListInfo holding whatever was added
				// before it.
				e.printStackTrace();
			}
		}
		
		return mListInfo;
	}
	
	private static final String[] URL_GET_JION_CIRCLE = {"https://api.service.example/prod/public/index.php?r=quan/join", "GET"};
	
	/**
	 * 加入圈子
	 * @param paramsJson
	 * @return
	 */
	public static CircleInfo.YONSuccessInfo jionCircle(JSONObject paramsJson) {
		String url = URL_GET_JION_CIRCLE[0];
		// Sends the parameters to the join endpoint with GET and returns the decoded outcome.
		String result = getServiceJSON(url, paramsJson, URL_GET_JION_CIRCLE[1]);
		return decodeJionCircleData(result);
	}
	
	/**
	 * Null or empty input gives null; any other input gives a YONSuccessInfo. Because code starts
	 * at 0, a missing top-level code counts as not 200. Example: {"code":500} returns an info
	 * whose result, code and message this method never assigns.
	 */
	private static CircleInfo.YONSuccessInfo decodeJionCircleData(String result) {
		CircleInfo.YONSuccessInfo info = null;
		if (result != null && !TextUtils.isEmpty(result)) {
			try {
				info = new CircleInfo.YONSuccessInfo();
				JSONObject resultObject = new JSONObject(result);
				int code = 0;
				
				if (resultObject.has("code")) {
					code = resultObject.getInt("code");
				}
				
				if (code != 200) {
					return info;
				}
				
				if (resultObject.has("data")) {
					JSONObject dataObject = new JSONObject(resultObject.getString("data"));
					
					if (dataObject.has("result")) {
						// data.result is kept as raw text, while the nested status code and msg
						// describe the outcome of the request.
						info.result = dataObject.getString("result");
					}
					
					if (dataObject.has("status")) {
						JSONObject statusObject = new JSONObject(dataObject.getString("status"));
						
						if (statusObject.has("code")) {
							info.code = statusObject.getInt("code");
						}
						
						if (statusObject.has("msg")) {
							info.message = statusObject.getString("msg");
						}
					}
				}
			} catch (Exception e) {
				// On a parse error the info is still returned with whatever fields were set before
				// the failure.
				e.printStackTrace();
			}
		}
		
		return info;
	}
	
	private static final String[] URL_GET_QUIT_CIRCLE = {"https://api.service.example/prod/public/index.php?r=quan/quit", "GET"};
	
	/**
	 * 滚出
	 * @param paramsJson
	 * @return
	 */
	public static CircleInfo.YONSuccessInfo quitCircle(JSONObject paramsJson) {
		String url = URL_GET_QUIT_CIRCLE[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_QUIT_CIRCLE[1]);
		return decodeQuitCircleData(result);
	}
	
	/**
	 * Same parsing as decodeJionCircleData, applied to the quit response.
	 */
	private static CircleInfo.YONSuccessInfo decodeQuitCircleData(String result) {
		CircleInfo.YONSuccessInfo info = null;
		// TextUtils.isEmpty treats null as empty, so this single check covers null input as well.
		if (!TextUtils.isEmpty(result)) {
			try {
				info = new CircleInfo.YONSuccessInfo();
				JSONObject resultObject = new JSONObject(result);
				int code = 0;
				
				if (resultObject.has("code")) {
					code = resultObject.getInt("code");
				}
				
				if (code != 200) {
					return info;
				}
				
				if (resultObject.has("data")) {
					JSONObject dataObject = new JSONObject(resultObject.getString("data"));
					
					if (dataObject.has("result")) {
						info.result = dataObject.getString("result");
					}
					
					if (dataObject.has("status")) {
						JSONObject statusObject = new JSONObject(dataObject.getString("status"));
						
						if (statusObject.has("code")) {
							info.code = statusObject.getInt("code");
						}
						
						if (statusObject.has("msg")) {
							info.message = statusObject.getString("msg");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return info;
	}
	
	private static final String[] URL_GET_CIRCLE_TAGS = {"https://api.service.example/prod/public/index.php?r=quan/tags", "GET"};
	
	/**
	 * Fetches circle tags with GET and logs the raw response before decoding it.
	 */
	public static ArrayList<PageDataInfo.InterestTagInfo> getTags(JSONObject paramsJson) {
		String url = URL_GET_CIRCLE_TAGS[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_CIRCLE_TAGS[1]);
		Log.i("circletag", "tags--->" + result);
		return decodeCircleTagsData(result);
	}
	
	/**
	 * Unlike the other circle decoders, this one does not check the top-level code. It returns
	 * null when data or data.result is missing or empty, and otherwise a list with one
	 * InterestTagInfo per array element. Example: result "[]" yields an empty list, not null.
	 */
	private static ArrayList<PageDataInfo.InterestTagInfo> decodeCircleTagsData(String result) {
		ArrayList<PageDataInfo.InterestTagInfo> datas = null;
		int arrayLen = 0;
		
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject mJsonObject = new JSONObject(result);
				
				if(mJsonObject.has("data") && !TextUtils.isEmpty(mJsonObject.getString("data"))) {
					// data is taken with getJSONObject, so here it must be a JSON object rather
					// than text containing JSON, or the call throws.
					JSONObject dataJson = mJsonObject.getJSONObject("data");
					
					if(dataJson.has("result") && !TextUtils.isEmpty(dataJson.getString("result"))) {
						datas = new ArrayList<PageDataInfo.InterestTagInfo>();
						JSONArray tagJsonArray = new JSONArray(dataJson.getString("result"));
						arrayLen = tagJsonArray.length();
						
						for(int i = 0; i < arrayLen; i++) {
							JSONObject circleJson = (JSONObject)tagJsonArray.opt(i);
							PageDataInfo.InterestTagInfo info = new PageDataInfo.InterestTagInfo();
							// The tag is added before its fields are filled, so an element that
							// fails part-way stays in the list with the fields read so far.
							datas.add(info);
							
							// qtag_id and name are copied only when non-empty, while img_url and
							// logo are copied whenever present, even if empty.
							if(circleJson.has("qtag_id") && !TextUtils.isEmpty(circleJson.getString("qtag_id"))) {
								info.tagId = circleJson.getString("qtag_id");
							}
							
							if(circleJson.has("name") && !TextUtils.isEmpty(circleJson.getString("name"))) {
								info.tagName = circleJson.getString("name");
							}
							
							if(circleJson.has("img_url")) {
								info.bgIcon = circleJson.getString("img_url");
							}
							
							if(circleJson.has("logo")) {
								info.preIcon = circleJson.getString("logo");
							}
						}
					}
				}
			} catch (JSONException e) {
				// Only JSONException lands here; other exceptions, such as a ClassCastException
				// from a non-object element, reach the caller.
				e.printStackTrace();
			}
		}
		
		return datas;
	}
	
	private static final String[] URL_POSTS_ESTABLISH_CIRCLE = {"https://api.service.example/prod/public/index.php?r=quan/create", "POST"};
	
	/**
	 * Creates a circle and is the one call here sent with POST; the response is decoded in the
	 * same way as join and quit.
	 */
	public static CircleInfo.YONSuccessInfo establishCircle(JSONObject paramsJson) {
		String url = URL_POSTS_ESTABLISH_CIRCLE[0];
		String result = getServiceJSON(url, paramsJson, URL_POSTS_ESTABLISH_CIRCLE[1]);
		return decodeEstablishCircleData(result);
	}
	
	private static CircleInfo.YONSuccessInfo decodeEstablishCircleData(String result) {
		CircleInfo.YONSuccessInfo info = null;
		
		if (!TextUtils.isEmpty(result)) {
			try {
				info = new CircleInfo.YONSuccessInfo();
				JSONObject resultObject = new JSONObject(result);
				int code = 0;
				
				if (resultObject.has("code")) {
					code = resultObject.getInt("code");
				}
				
				if (code != 200) {
					return info;
				}
				
				if (resultObject.has("data")) {
					JSONObject dataObject = new JSONObject(resultObject.getString("data"));
					
					if (dataObject.has("result")) {
						info.result = dataObject.getString("result");
					}
					
					if (dataObject.has("status")) {
						JSONObject statusObject = new JSONObject(dataObject.getString("status"));
						
						if (statusObject.has("code")) {
							info.code = statusObject.getInt("code");
						}
						
						if (statusObject.has("msg")) {
							info.message = statusObject.getString("msg");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return info;
	}

	
	
	/**
	 * Returns the login user info from the cached file without any network call, or null when the
	 * file text is null or empty.
	 */
	public static MyInfo getCacheLoginUserInfo(){
		String json = getFileJson(mLoginUserInfoCacheName);
		if(json != null && json.length() > 0){
			return decodeMyPageData(json);
		}else{
			return null;
		}
	}
	
	/**
	 * Login user info and the page of a user by id are both decoded by decodeMyPageData; only the
	 * endpoint differs.
	 */
	public static MyInfo getLoginUserInfo(JSONObject paramsJson){
		String url = URL_GET_LOGIN_USER_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_LOGIN_USER_WIFI[1]);
		Log.d("lgh", "url-->" + url);
		return decodeMyPageData(result);
	}
	
	/**
	 * Same flow as getLoginUserInfo, against the UserInfoById endpoint.
	 */
	public static MyInfo getMyPageInfo(JSONObject paramsJson){
		String url = URL_GET_MY_PAGE_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_MY_PAGE_WIFI[1]);
		Log.d("lgh", "url-->" + url);
		return decodeMyPageData(result);
	}
}
