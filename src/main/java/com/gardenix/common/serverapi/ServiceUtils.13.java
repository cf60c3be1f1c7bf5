/*
 * Wraps calls to one remote JSON service and turns each reply into a PageDataInfo object. Each
 * public method takes the URL and HTTP method from a two-element constant, sends them with the
 * caller's parameter JSON through getServiceJSON, and passes the raw reply string to a matching
 * decoder. The decoders shown all read the same envelope: a top-level "code" that must be 200, and
 * a "data" value whose "result" or "status" field holds the payload. Everything is static and no
 * state is shared between calls, so the methods can be called in any order.
 */
package com.gardenix.common.serverapi;

import android.text.TextUtils;
import android.util.Log;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceUtils {
	/**
	 * Each endpoint constant is a pair: index 0 is the full request URL and index 1 is the HTTP
	 * method string handed to getServiceJSON alongside it.
	 */
	private static final String[] URL_GET_FANS_LIST_WIFI = {"https://api.service.example/prod/public/index.php?r=Friend/GetFanList", "GET"};
	private static final String[] URL_GET_VERIFY_CODE_WIFI = {"https://api.service.example/prod/public/index.php?r=MessageVerify/SendPhoneVerifyCode", "POST"};
	private static final String[] URL_GET_FIND_PASSWORD_VERIFY_CODE_WIFI = {"https://api.service.example/prod/public/index.php?r=MessageVerify/SendFindVerifyCode", "POST"};
	private static final String[] URL_GET_RESET_PASSWORD_WIFI = {"https://api.service.example/prod/public/index.php?r=OAuth/find", "POST"};
	private static final String[] URL_MOBILE_REGISTER_WIFI = {"https://api.service.example/prod/public/index.php?r=OAuth/Register", "POST"};
	private static final String[] URL_LOGIN_WIFI = {"https://api.service.example/prod/public/index.php?r=OAuth/Login", "POST"};
	private static final String[] URL_CREATE_COMMENT_WIFI = {"https://api.service.example/prod/public/index.php?r=articleCmt/create", "GET"};
	private static final String[] URL_GET_COMMENT_LIST_WIFI = {"https://api.service.example/prod/public/index.php?r=articleCmt/getList", "GET"};
	private static final String[] URL_GET_OPUS_DETAIL_WIFI = {"https://api.service.example/prod/public/index.php?r=article/details", "GET"};
	private static final String[] URL_DELETE_OPUS_WIFI = {"https://api.service.example/prod/public/index.php?r=article/destroy", "GET"};
	private static final String[] URL_GET_FANS_COUNT_WIFI = {"https://api.service.example/prod/public/index.php?r=Friend/GetFansNum", "GET"};

	/**
	 * Returns true only when code is 200, data is non-empty and data.result equals the string "1";
	 * for example {"code":200,"data":{"result":"0"}} gives false. Empty input, a missing key or a
	 * JSONException also give false, so false does not tell a refused request from a malformed
	 * reply.
	 */
	private static boolean decodeDeleteTagRes(String result){
		if (result != null && !TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				//code
				if (jsonObject.has("code")) {
					int code = jsonObject.getInt("code");
					if (code == 200) {
						// The data value is read as a string and parsed again as its own
						// JSONObject, and the same step is used for each nested value in the
						// decoders below.
						if (jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))) {
							JSONObject data = new JSONObject(jsonObject.getString("data"));
							if (data.has("result")) {
								if (data.getString("result").equals("1")) {
									return true;
								} else {
									return false;
								}
							}
						}
					}
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return false;
	}

	//关注我的
	public static PageDataInfo.FansList getFansListInfo(JSONObject paramsJson){
		// The network call and the decoding run in sequence on the calling thread, so the result
		// is ready when this returns.
		String url = URL_GET_FANS_LIST_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_FANS_LIST_WIFI[1]);
		return decodeFansListRes(result);
	}
	/**
	 * 关注我的数据解析
	 * @param result
	 * @return
	 */
	private static PageDataInfo.FansList decodeFansListRes(String result){
		// Returns null only for empty input or a JSONException. Any other parsed reply, including
		// one whose code is not 200 or that lacks data.result, still returns a FansList whose
		// mFansList was never set here, so callers must check both the object and its list.
		if(!TextUtils.isEmpty(result)){
			PageDataInfo.FansList mFansList = new PageDataInfo.FansList();
			try {
				JSONObject mJsonObject = new JSONObject(result);
				//----code----
				if (mJsonObject.has("code")) {
					int code = mJsonObject.getInt("code");
					if (code == 200) {
						//Data
						if (mJsonObject.has("data") && !TextUtils.isEmpty(mJsonObject.getString("data"))) {
							JSONObject mJsonObject1 = new JSONObject(mJsonObject.getString("data"));
							if (mJsonObject1.has("result") && !TextUtils.isEmpty(mJsonObject1.getString("result"))) {
								JSONArray mLocationArr = new JSONArray(mJsonObject1.getString("result"));
								// The list is created only once a result array is present, so an
								// empty array gives an empty list rather than an unset one.
								mFansList.mFansList = new ArrayList<PageDataInfo.FriendInfo>();
								for (int i = 0; i < mLocationArr.length(); i++) {
									// Every array element is read as a JSONObject, and each key
									// below is optional, so a missing key leaves that FriendInfo
									// field at whatever value the class gives it.
									JSONObject mLocationJson = (JSONObject) mLocationArr.opt(i);
									PageDataInfo.FriendInfo mInfo = new PageDataInfo.FriendInfo();
									if(mLocationJson.has("user_id")){
										mInfo.userId = mLocationJson.getString("user_id");
									}
									if(mLocationJson.has("avatar")){
										mInfo.userIcon = mLocationJson.getString("avatar");
									}
									if(mLocationJson.has("nickname")){
										mInfo.nickname = mLocationJson.getString("nickname");
									}
									if(mLocationJson.has("signature")){
										mInfo.signature = mLocationJson.getString("signature");
									}
									if(mLocationJson.has("sex")){
										mInfo.userSex = mLocationJson.getString("sex");
									}
									if(mLocationJson.has("user_level")){
										// user_level is read with getInt, so a value that cannot
										// be read as a number throws JSONException, which drops
										// the whole list and makes the method return null.
										mInfo.userLv = mLocationJson.getInt("user_level");
									}
									if(mLocationJson.has("follow_state")){
										mInfo.state = mLocationJson.getString("follow_state");
									}

									// Only the "text" entry of the nested ui object is kept; any
									// other keys inside it are ignored.
									if(mLocationJson.has("ui") && !TextUtils.isEmpty(mLocationJson.getString("ui"))){
										JSONObject uiJson = new JSONObject(mLocationJson.getString("ui"));
										if(uiJson.has("text")){
											mInfo.text = uiJson.getString("text");
										}
									}
									mFansList.mFansList.add(mInfo);
								}
							}
						}
					}
				}
				// Also reached when code is not 200, because the early checks only skip filling
				// the list.
				return mFansList;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	//我的粉丝数量
	public static String getFansCount(JSONObject paramsJson){
		String url = URL_GET_FANS_COUNT_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_FANS_COUNT_WIFI[1]);
		return decodeGetFansCountRes(result);
	}

	/**
	 * Returns data.result as a string; for example {"code":200,"data":{"result":"12"}} gives "12".
	 * A code other than 200, missing keys, empty input or a parse error all give null.
	 */
	private static String decodeGetFansCountRes(String result){
		String num = null;
		if(result != null && !TextUtils.isEmpty(result)){
			try{
				JSONObject jsonObject = new JSONObject(result);
				if(jsonObject.has("code")){
					int code = jsonObject.getInt("code");
					if(code == 200){
						if(jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))){
							JSONObject infoObj = new JSONObject(jsonObject.getString("data"));
							if(infoObj.has("result")){
								num = infoObj.getString("result");
								return num;
							}
						}
					}
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 获取验证码
	 * @param paramsJson
	 * @return
	 */
	public static PageDataInfo.ResultMessage getVerityCodeVerSns(JSONObject paramsJson) {
		String url = URL_GET_VERIFY_CODE_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_VERIFY_CODE_WIFI[1]);
		// Logs the raw reply under a debug tag before it is decoded.
		Log.d("cgfstag","result--->"+result);
		return decodeResultMessage(result);
	}
	/**
	 * 手机号注册
	 */
	public static PageDataInfo.LoginInfo mobileRegisterVerSns(JSONObject paramsJson) {
		// Registration, login and password reset all send their reply to decodeLoginResult, so
		// each returns the same LoginInfo shape.
		String url = URL_MOBILE_REGISTER_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_MOBILE_REGISTER_WIFI[1]);
		// Only whether a reply arrived is logged here, not its body.
		Log.d("cgfstag","result--->"+(result != null ? "received" : "null"));
		return decodeLoginResult(result);
	}

	/**
	 * 登录
	 */
	public static PageDataInfo.LoginInfo login(JSONObject paramsJson) {
		String url = URL_LOGIN_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_LOGIN_WIFI[1]);
		Log.d("cgfstag","result--->"+(result != null ? "received" : "null"));
		return decodeLoginResult(result);
	}

	/**
	 * 获取找回密码验证码
	 */
	public static PageDataInfo.ResultMessage getFindPasswordVerityCode(JSONObject paramsJson) {
		String url = URL_GET_FIND_PASSWORD_VERIFY_CODE_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_FIND_PASSWORD_VERIFY_CODE_WIFI[1]);
		return decodeResultMessage(result);
	}

	/**
	 * 重置密码
	 */
	public static PageDataInfo.LoginInfo getResetPassword(JSONObject paramsJson) {
		String url = URL_GET_RESET_PASSWORD_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_RESET_PASSWORD_WIFI[1]);
		return decodeLoginResult(result);
	}

	/**
	 * 发布评论
	 * @param paramsJson
	 * @return
	 */
	public static PageDataInfo.CreateCmtResult toCreateComment(JSONObject paramsJson){
		String url = URL_CREATE_COMMENT_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_CREATE_COMMENT_WIFI[1]);
		Log.i("lgh", "cmt result-->"+result);
		return decodeCreateCommentRes(result);
	}
	/**
	 * 解析发布评论返回数据
	 * @param result
	 * @return
	 */
	public static PageDataInfo.CreateCmtResult decodeCreateCommentRes(String result){
		// Returns null unless the code is 200 and data is non-empty. After that a CreateCmtResult
		// is always returned, with cmt_id taken from data.result and code/msg from data.status;
		// each part is filled only if its key is present.
		if(result != null && !TextUtils.isEmpty(result)){
			try{
				PageDataInfo.CreateCmtResult result1;
				JSONObject jsonObject = new JSONObject(result);
				if(jsonObject.has("code")){
					int code = jsonObject.getInt("code");
					if(code == 200){
						if(jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))){
							result1 = new PageDataInfo.CreateCmtResult();
							JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
							if(jsonObject1.has("result") && !TextUtils.isEmpty(jsonObject1.getString("result"))){
								JSONObject jsonObject11 = new JSONObject(jsonObject1.getString("result"));
								if(jsonObject11.has("cmt_id")){
									result1.cmtId = jsonObject11.getString("cmt_id");
								}
							}
							// This inner status code and message describe the outcome of the
							// comment request itself and are separate from the outer envelope code
							// that was already checked against 200.
							if(jsonObject1.has("status") && !TextUtils.isEmpty(jsonObject1.getString("status"))){
								JSONObject jsonObject2 = new JSONObject(jsonObject1.getString("status"));
								if(jsonObject2.has("code")){
									result1.code = jsonObject2.getInt("code");
								}
								if(jsonObject2.has("msg")){
									result1.msg = jsonObject2.getString("msg");
								}
							}
							return result1;
						}
					}
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return null;
	}
	/**
	 * 获取评论列表
	 * @param paramsJson
	 * @return
	 */
	public static PageDataInfo.CommentList getCommentList(JSONObject paramsJson){
		String url = URL_GET_COMMENT_LIST_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_COMMENT_LIST_WIFI[1]);
		return decodeCommentListRes(result);
	}
	/**
	 * 评论列表数据解析
	 * @param result
	 * @return
	 */
	private static PageDataInfo.CommentList decodeCommentListRes(String result){
		// Follows the same rules as the fans list decoder: null only for empty input or a parse
		// error, otherwise a CommentList whose list may be unset when the envelope checks fail.
		if(!TextUtils.isEmpty(result)){
			PageDataInfo.CommentList mCommentList = new PageDataInfo.CommentList();
			try {
				JSONObject mJsonObject = new JSONObject(result);
				//----code----
				if (mJsonObject.has("code")) {
					int code = mJsonObject.getInt("code");
					if (code == 200) {
						//Data
						if (mJsonObject.has("data") && !TextUtils.isEmpty(mJsonObject.getString("data"))) {
							JSONObject mJsonObject1 = new JSONObject(mJsonObject.getString("data"));
							if (mJsonObject1.has("result") && !TextUtils.isEmpty(mJsonObject1.getString("result"))) {
								JSONArray mLocationArr = new JSONArray(mJsonObject1.getString("result"));
								mCommentList.mCommentList = new ArrayList<PageDataInfo.CmtInfo>();
								for (int i = 0; i < mLocationArr.length(); i++) {
									// Any failure inside one element, such as a nested ui or
									// to_cmt_info value that is not valid JSON, throws
									// JSONException and makes the method return null instead of a
									// partial list.
									JSONObject mLocationJson = (JSONObject) mLocationArr.opt(i);
									PageDataInfo.CmtInfo mInfo = new PageDataInfo.CmtInfo();
									if(mLocationJson.has("user_id")){
										mInfo.userId = mLocationJson.getString("user_id");
									}
									if(mLocationJson.has("avatar")){
										mInfo.icon = mLocationJson.getString("avatar");
									}
									if(mLocationJson.has("art_id")){
										mInfo.artId = mLocationJson.getString("art_id");
									}
									if(mLocationJson.has("cmt_id")){
										mInfo.cmtId = mLocationJson.getString("cmt_id");
									}
									if(mLocationJson.has("content")){
										mInfo.content = mLocationJson.getString("content");
									}
									if(mLocationJson.has("add_time")){
										mInfo.cmtTime = mLocationJson.getString("add_time");
									}
									if(mLocationJson.has("nickname")){
										mInfo.nickName = mLocationJson.getString("nickname");
									}
									if(mLocationJson.has("type")){
										mInfo.type = mLocationJson.getString("type");
									}
									//评论删除按钮
									if(mLocationJson.has("ui") && !TextUtils.isEmpty(mLocationJson.getString("ui"))){
										JSONObject uiObj = new JSONObject(mLocationJson.getString("ui"));
										if(uiObj.has("del_btn") && !TextUtils.isEmpty(uiObj.getString("del_btn"))){
											mInfo.uiCtl = new PageDataInfo.UiCtl();
											JSONObject btnObj = new JSONObject(uiObj.getString("del_btn"));
											if(btnObj.has("is_show_status")){
												mInfo.uiCtl.delBtnStatus = btnObj.getString("is_show_status");
											}
											if(btnObj.has("name")){
												mInfo.uiCtl.delBtnName = btnObj.getString("name");
											}
										}
									}
									//评论列表二级评论
									if(mLocationJson.has("to_cmt_info") && !TextUtils.isEmpty(mLocationJson.getString("to_cmt_info"))){
										mInfo.toCmtInfo = new PageDataInfo.ReplyCmtInfo();
										JSONObject toCmtInfoObj = new JSONObject(mLocationJson.getString("to_cmt_info"));
										if(toCmtInfoObj.has("cmt_id")){
											mInfo.toCmtInfo.cmtId = toCmtInfoObj.getString("cmt_id");
										}
										if(toCmtInfoObj.has("user_id")){
											mInfo.toCmtInfo.userId = toCmtInfoObj.getString("user_id");
										}
										if(toCmtInfoObj.has("nickname")){
											mInfo.toCmtInfo.nickName = toCmtInfoObj.getString("nickname");
										}
										if(toCmtInfoObj.has("content")){
											mInfo.toCmtInfo.content = toCmtInfoObj.getString("content");
										}
										if(toCmtInfoObj.has("add_time")){
											mInfo.toCmtInfo.cmtTime = toCmtInfoObj.getString("add_time");
										}
									}

									// Elements are appended in array order, so the list keeps the
									// server's ordering.
									mCommentList.mCommentList.add(mInfo);
								}
							}
						}
					}
				}
				return mCommentList;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	//删除作品
	public static PageDataInfo.ResultMessage deleteOpus(JSONObject paramsJson) {
		String url = URL_DELETE_OPUS_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_DELETE_OPUS_WIFI[1]);
		return decodeDeleteOpusRes(result);
	}

	/**
	 * Returns null unless code is 200 and data is non-empty. Once those hold, a ResultMessage is
	 * returned even if data.status is absent, and in that case its code and msg keep the values
	 * the class gives them.
	 */
	private static PageDataInfo.ResultMessage decodeDeleteOpusRes(String result) {
		if (result != null && !TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("code")) {
					int code = jsonObject.getInt("code");
					if (code == 200) {
						if (jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))) {
							JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
							PageDataInfo.ResultMessage message = new PageDataInfo.ResultMessage();
							if (jsonObject1.has("status") && !TextUtils.isEmpty(jsonObject1.getString("status"))) {
								JSONObject jsonObject2 = new JSONObject(jsonObject1.getString("status"));
								if (jsonObject2.has("code")) {
									// The inner status code is read with getInt, so a value that
									// cannot be read as a number raises JSONException and the
									// method returns null.
									message.code = jsonObject2.getInt("code");
								}
								if (jsonObject2.has("msg")) {
									message.msg = jsonObject2.getString("msg");
								}
							}
							return message;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * 作品详情
	 * @param paramsJson
	 * @return
	 */
	public static PageDataInfo.OpusInfo getOpusDetail(JSONObject paramsJson){
		// Uses the same request-then-decode flow as the other endpoints, here with the opus detail
		// URL and method.
		String url = URL_GET_OPUS_DETAIL_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_OPUS_DETAIL_WIFI[1]);
		return decodeOpusDetailRes(result);
	}
}
