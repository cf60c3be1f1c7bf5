/*
 * Wraps the app's server endpoints: each public method picks the wifi or regular host through
 * Utils.isWifi(), posts a JSONObject of parameters via getServiceJson, and hands the raw response
 * text to a decoder that turns the code/data envelope into plain holder objects. The decoders
 * share one convention: empty text gives null, a code of 200 unlocks reading data, and any
 * exception is printed and swallowed, so callers get whatever was filled before it. Search tags
 * are also written to a file named after a type key, so getSearchTagCache can later decode the
 * same text without a request; no other state is shared between calls.
 */
package com.gardenix.common.serverapi;

import android.text.TextUtils;
import com.garnefen.circle.ConfigInfo;
import com.garnefen.circle.Configure;
import com.garnefen.circle.Link;
import com.garnefen.circle.PLog;
import com.gardenix.common.statistics.TongjiModeInfo;
import com.gardenix.utils.JSONQuery;
import com.gardenix.utils.Utils;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceUtils {
	/**
	 * Result of decodeSearchTag, which fills only mStyleItems, mTongjiInfo and totalPageNum, from
	 * data.tag_list, the data object itself and data.tag_num.
	 */
	public static class SearchTagInfo{
		public ArrayList<StyleItemInfo> mStyleItems;
		public ArrayList<StyleItemInfo> mSellerTags;
		public ArrayList<StyleItemInfo> mGoodsTags;
		public TongjiModeInfo mTongjiInfo;
		/**
		 * Taken from data.tag_num; stays 0 when that key is absent.
		 */
		public int totalPageNum;
	}
	
	/**
	 * One tag entry; decodeSearchTag sets only name, from the tag key, and leaves it null when the
	 * key is missing.
	 */
	public static class StyleItemInfo{
		public String styleId;
		public String name;
		public Link mLink = new Link();
		public TongjiModeInfo mTongjiInfo;
	}
	/**
	 * 读取tag_list标签特征信息
	 * 
	 */
	public static SearchTagInfo getSearchTag(JSONObject paramsJson, String type) {
		/*
		 * 读取最新数据，如有网络则返回解析后的特征数据，如无网络则返回null
		 */

		String url = "http://api.app.example/mobile_app/event/search_tag.php";
		// The host is chosen on every call, so a connection change between calls switches hosts;
		// every endpoint method below repeats this choice.
		if (Utils.isWifi()) {
			url = "http://api-wifi.app.example/mobile_app/event/search_tag.php";
		}

		String result = getServiceJson(url, paramsJson);
		SearchTagInfo info = null;
		// A null response skips both caching and decoding, so the caller gets null and the file
		// written by an earlier call is left as it was.
		if (result != null) {
			// A null or empty type falls back to searchtag, the same default getSearchTagCache
			// uses, so both sides agree on the file name; for example type home gives home.json.
			if (type == null || type.length() <= 0) {
				type = "searchtag";
			}

			String fileName = type + ".json";
			// The raw text is cached before decoding, even when its code is not 200 or it fails to
			// parse, so the file mirrors the last response received rather than the last one that
			// decoded well.
			saveJsonToFile(result, fileName);
			
			info = decodeSearchTag(result);
		}
		
		return info;
	}
	

	/**
	 * 读取tag_list标签特征信息（获取缓存数据）
	 * 
	 */
	public static SearchTagInfo getSearchTagCache(String type) {
		if (type == null || type.length() <= 0) {
			type = "searchtag";
		}
		String fileName = type + ".json";
		
		// The cached text goes through the same decoder as a live response; empty or absent text
		// yields null.
		String result = getFileJson(fileName);
		PLog.out("devlog", "缓存返回： " + result);
		return decodeSearchTag(result);
	}
	
	/**
	 * Outcomes: empty text gives null, no code key or a code other than 200 gives an empty
	 * SearchTagInfo, a 200 without data gives null, and a 200 with empty data gives an empty
	 * SearchTagInfo.
	 */
	private static SearchTagInfo decodeSearchTag(String resultJson){
		SearchTagInfo mSearchTagInfo = null;
		if(!TextUtils.isEmpty(resultJson)){
			mSearchTagInfo = new SearchTagInfo();
			try {
				JSONObject mJsonObject = new JSONObject(resultJson);
				if( !mJsonObject.has("code")){
					return mSearchTagInfo;
				}
				int resultCode = mJsonObject.getInt("code");
				switch(resultCode){
					case 200:
						// Unlike the missing-code case, a 200 reply without data returns null
						// rather than an empty object.
						if(!mJsonObject.has("data")){
							mSearchTagInfo = null;
							break;
						}
						
						// getString yields the text of data whether it arrived as a nested object
						// or as a JSON string, and that text is parsed again below.
						String mDataJsonStr2 = mJsonObject.getString("data");
						if(TextUtils.isEmpty(mDataJsonStr2)){
							break;
						}	
						
						JSONObject jsonTagObj = new JSONObject(mDataJsonStr2);
						// Statistics info is decoded from the data object itself before the tag
						// list is read.
						mSearchTagInfo.mTongjiInfo = decodeTongjiInfo(jsonTagObj);
						if (jsonTagObj.has("tag_list")) {
							ArrayList<StyleItemInfo> mTags = new ArrayList<StyleItemInfo>();
							String tagStr = jsonTagObj.getString("tag_list");

							if (!TextUtils.isEmpty(tagStr)) {
								JSONArray mTagArray = new JSONArray(tagStr);
								
								// Each element is cast to JSONObject; an element that is not an
								// object throws, the catch below ends decoding, and mStyleItems
								// stays unset because it is assigned only after the loop.
								for (int i = 0; i < mTagArray.length(); ++i) {
									JSONObject mTagJson = (JSONObject)mTagArray.opt(i);
									StyleItemInfo mTagInfo = new StyleItemInfo();
									if (mTagJson.has("tag")) {
										mTagInfo.name = mTagJson.getString("tag");										
									}

									mTags.add(mTagInfo);
								}
								// An empty tag_list string skips this assignment, leaving
								// mStyleItems null rather than an empty list.
								mSearchTagInfo.mStyleItems = mTags;
							}
						}
						
						if (jsonTagObj.has("tag_num")) {
							mSearchTagInfo.totalPageNum = jsonTagObj.getInt("tag_num");
						}
						
						jsonTagObj.has("template");
						break;
					default:
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return mSearchTagInfo;
	}
	
	/**
	 * One entry per element of data.list in the pending message reply, holding that user's id and
	 * messages.
	 */
	public static class PendingMsgInfo{
		public String userId;
		public String title;
		public ArrayList<PendingMsg> pendingMsgs;
	}
	
	public static class PendingMsg{
		public String desc;
		public Link link;
		
		/**
		 * Starts with an empty Link so link is non-null even when a message carries no url.
		 */
		public PendingMsg(){
			link = new Link();
		}
	}
	/**
	 * 获取当前登陆用户的消息数目和消息文字
	 */
	public static ArrayList<PendingMsgInfo> getPendingMsg() {
		String url = "http://api.app.example/mobile_app/customer/trade_point.php";
		if (Utils.isWifi()) {
			url = "http://api-wifi.app.example/mobile_app/customer/trade_point.php";
		}
		
		JSONObject paramsJson = new JSONObject();
		try {
			// Token and user id are sent only when config info exists; otherwise the request goes
			// out with empty parameters, and an exception from put is printed while the request is
			// still sent.
			ConfigInfo configInfo =  Configure.getConfigInfo(false);
			if (configInfo != null) {
				paramsJson.put("access_token", configInfo.strToken);
				paramsJson.put("user_id", Configure.getLoginUid());
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		String result = getServiceJson(url, paramsJson);
		return decodePendingMsgData(result);
	}
	
	private static ArrayList<PendingMsgInfo> decodePendingMsgData(String result){
		ArrayList<PendingMsgInfo> mPendingMsginfos = null;
		if(!TextUtils.isEmpty(result)){
			// Non-empty text always yields a list; it stays empty when code is not 200 or
			// data.list is missing.
			mPendingMsginfos = new ArrayList<PendingMsgInfo>();
			JSONQuery mReqQuery = new JSONQuery(result);
			if(mReqQuery.getInt("code") == 200){
				// JSONQuery takes dotted paths, so data.list reaches the nested array in one call.
				JSONQuery[] mPending = mReqQuery.getJSONQueryArray("data.list");
				if(mPending != null){
					for(JSONQuery mUserQuery : mPending){
						PendingMsgInfo mPendingMsgInfo = new PendingMsgInfo();
						mPendingMsgInfo.userId = mUserQuery.getString("user_id");
						JSONQuery[] mMsgQuery = mUserQuery.getJSONQueryArray("msg_list");
						// A user entry without msg_list keeps pendingMsgs null.
						if(mMsgQuery != null){
							ArrayList<PendingMsg> mPendingMsgs = new ArrayList<ServiceUtils.PendingMsg>();
							for(JSONQuery query : mMsgQuery){
								PendingMsg mPendingMsg = new PendingMsg();
								mPendingMsg.desc = query.getString("str");
								String linkStr = query.getString("url");
								// A null or empty url keeps the default Link created by the
								// constructor.
								if(linkStr != null && linkStr.length() >0){
									mPendingMsg.link = Link.parseUrl(linkStr);
								}
								mPendingMsgs.add(mPendingMsg);
							}
							mPendingMsgInfo.pendingMsgs = mPendingMsgs;
						}
						mPendingMsginfos.add(mPendingMsgInfo);
					}
				}
			}
		}
		return mPendingMsginfos;
	}	
	
	public static class PageShowConfig{
		/**
		 * Both flags default to true, so a page is shown unless the server sends false for it.
		 */
		public boolean showHotPage = true;
		public boolean showFindPage = true;
		public String curLocationId;
	}
	
	/**
	 * 获取热门标签和发现两个栏目是否要出现的配置
	 */
	public static PageShowConfig getPageShowConfig() {
		String url = "http://api.app.example/mobile_app/event/check_page_show.php";
		if (Utils.isWifi()) {
			url = "http://api-wifi.app.example/mobile_app/event/check_page_show.php";
		}
		
		JSONObject paramsJson = new JSONObject();
		try {
			paramsJson.put("location_id", Configure.getLocationId());
			paramsJson.put("user_id", Configure.getLoginUid());
		} catch (Exception e) {
			e.printStackTrace();
		}

		String result = getServiceJson(url, paramsJson);
		return decodeShowPageData(result);
	}
	
	/**
	 * Example: code 200 with data {hot_page:false} gives showHotPage false, showFindPage true and
	 * curLocationId null.
	 */
	private static PageShowConfig decodeShowPageData(String result){
		PageShowConfig mPageShowConfig = null;
		if(!TextUtils.isEmpty(result)){
			JSONObject mJsonObject;
			JSONObject jsonDataObj;
			try {
				// Created before parsing, so text that is not valid JSON still returns a config
				// with default values after the catch.
				mPageShowConfig = new PageShowConfig();
				mJsonObject = new JSONObject(result);
				if(mJsonObject.has("code")){
					int resultCode = mJsonObject.getInt("code");
					switch(resultCode){
						case 200:
						{
							String mDataJsonStr;
							if(mJsonObject.has("data")){
								mDataJsonStr = mJsonObject.getString("data");
							}else{
								// A 200 reply with no data keeps the defaults, while an empty data
								// value returns null.
								break;
							}
							if(TextUtils.isEmpty(mDataJsonStr)){
								return null;
							}
							jsonDataObj = new JSONObject(mDataJsonStr);
							if(jsonDataObj.has("location_id")){
								mPageShowConfig.curLocationId = jsonDataObj.getString("location_id");
							}
							if(jsonDataObj.has("hot_page")){
								mPageShowConfig.showHotPage = jsonDataObj.getBoolean("hot_page");
							}
							if(jsonDataObj.has("find_page")){
								mPageShowConfig.showFindPage = jsonDataObj.getBoolean("find_page");							
							}
						}
							break;
						default:
							// Any code other than 200 returns null; a response with no code at all
							// keeps the defaults.
							return null;
					}
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return mPageShowConfig;
	}	
	
	/**分享成功后回调
	 */
	public static boolean shareCallback(JSONObject paramsJson) {
		String url = "http://api.app.example/mobile_app/share/share_callback.php";
		if (Utils.isWifi()) {
			url = "http://api-wifi.app.example/mobile_app/share/share_callback.php";
		}
		
		String result = getServiceJson(url, paramsJson);
		// True for any response text, whatever its code or content; only a null response gives
		// false.
		return result != null;
	}
	/**关注用户
	 * @return	关注用户结果
	 */
	public static String setFollow(JSONObject paramsJson) {
		// Returns data.result as text only for code 200; a missing code, another code, missing
		// data or result, or a parse error all give null.
		String url = "http://api.app.example/mobile_app/user/set_user_follow.php";
		if (Utils.isWifi()) {
			url = "http://api-wifi.app.example/mobile_app/user/set_user_follow.php";
		}
		
		String result = getServiceJson(url, paramsJson);
		if(!TextUtils.isEmpty(result)){
			try {
				JSONObject mJsonObject = new JSONObject(result);
				if( !mJsonObject.has("code")){
					return null;
				}
				int resultCode = mJsonObject.getInt("code");
				switch(resultCode){
					case 200:
						if(mJsonObject.has("data")){
							String mDataJsonStr0 = mJsonObject.getString("data");
							if(!TextUtils.isEmpty(mDataJsonStr0)){
								JSONObject mJson = new JSONObject(mDataJsonStr0);
								if(mJson.has("result")){
									return mJson.getString("result");
								}
							}
						}
						break;
					default:
						break;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	private static int StringToHex(String intStr){
		int color = -1;
		if(intStr != null){
			try {
				if (intStr.indexOf("0x") != -1) {
					color = (int) Long.parseLong(intStr.substring(2), 16);
				}else {
					color = (int) Long.parseLong(intStr, 10);
				}
				color |= 0xff000000;
			} catch (Exception e) {
				
			}
		}
		return color;
	}
	/**
	 * 修改用户信息
	 * @param paramsJson：参数
	 * @return 是否修改成功
	 */
	public static boolean postUserInfo(JSONObject paramsJson){
		// Success needs code 200 and data.result equal to 1; for example result 0, or a 200 reply
		// without data, gives false.
		String url = "http://api.app.example/mobile_app/customer/buyer_user_edit.php";
		if (Utils.isWifi()) {
			url = "http://api-wifi.app.example/mobile_app/customer/buyer_user_edit.php";
		}
		
		String result = getServiceJson(url, paramsJson);
		if(!TextUtils.isEmpty(result)){
			try {
				JSONObject mJsonObject = new JSONObject(result);
				if( !mJsonObject.has("code")){
					return false;
				}
				int resultCode = mJsonObject.getInt("code");
				switch(resultCode){
					case 200:
						if(mJsonObject.has("data")){
							String mDataJsonStr0 = mJsonObject.getString("data");
							if(!TextUtils.isEmpty(mDataJsonStr0)){
								JSONObject mJson = new JSONObject(mDataJsonStr0);
								if(mJson.has("result")){
									int code = mJson.getInt("result");
									if(code == 1){
										return true;
									}
								}
							}
						}
						break;
					default:
						break;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * 获取手机验证码
	 * @param paramsJson：手机号码信息
	 * @return 结果集合
	 */
	public static PageDataInfo.ResultMessage getVerityCode(JSONObject paramsJson){
		// The reply is decoded by decodeResultMessage, the same path checkVerityCode uses.
		String url = "http://api.app.example/mobile_app/merchant/sent_verify_code.php";
		if (Utils.isWifi()) {
			url = "http://api-wifi.app.example/mobile_app/merchant/sent_verify_code.php";
		}
		
		String result = getServiceJson(url, paramsJson);
		return decodeResultMessage(result);
	}
	
	/**
	 * 检查手机验证码是否正确
	 * @param paramsJson：手机号码信息
	 * @return 结果集合
	 */
	public static PageDataInfo.ResultMessage checkVerityCode(JSONObject paramsJson){
		String url = "http://api.app.example/mobile_app/merchant/verify_phone_code.php";
		if (Utils.isWifi()) {
			url = "http://api-wifi.app.example/mobile_app/merchant/verify_phone_code.php";
		}
		
		String result = getServiceJson(url, paramsJson);
		return decodeResultMessage(result);
	}
	
	/**
	 * Same envelope rules as decodeSearchTag: empty text gives null, a missing code or non-200
	 * code gives an empty ResultMessage, and a 200 without data gives null. status must be a JSON
	 * object, unlike data, so any other value throws and leaves mTips with only what was set
	 * before.
	 */
	public static PageDataInfo.ResultMessage decodeResultMessage(String result){
		PageDataInfo.ResultMessage mTips = null;
		if(!TextUtils.isEmpty(result)){
			JSONObject mJsonObject;
			
			try {
				mTips = new PageDataInfo.ResultMessage();
				mJsonObject = new JSONObject(result);
				if( !mJsonObject.has("code")){
					return mTips;
				}
				
				int resultCode2 = mJsonObject.getInt("code");
				switch(resultCode2){
					case 200:
						if(!mJsonObject.has("data")){
							mTips = null;
							break;
						}
						
						String mDataJsonStr0 = mJsonObject.getString("data");
						if(TextUtils.isEmpty(mDataJsonStr0)){
							break;
						}	
						JSONObject mJson = new JSONObject(mDataJsonStr0);
						if(mJson.has("status")){
							JSONObject statusJson = mJson.getJSONObject("status");
							if(statusJson.has("msg")){
								mTips.msg = statusJson.getString("msg");
							}
							if(statusJson.has("code")){
								mTips.code = statusJson.getInt("code");
							}
						}
						if(mJson.has("result")){
							mTips.result = mJson.getInt("result");
						}						
						break;
					default:
						break;
				}		
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mTips;
	}	

	/**
	 * 解析登陆或注册结果信息
	 */
	public static PageDataInfo.LoginInfo decodeLoginResult(String result){
		// Empty text or a 200 reply without data gives null, a missing code gives an unfilled
		// LoginInfo, and otherwise status msg and code are read first.
		PageDataInfo.LoginInfo mLoginInfo = null;
		if(!TextUtils.isEmpty(result)){
			mLoginInfo = new PageDataInfo.LoginInfo();
			JSONObject mJsonObject;
			
			try {
				mJsonObject = new JSONObject(result);
				if( !mJsonObject.has("code")){
					return mLoginInfo;
				}
				
				int resultCode = mJsonObject.getInt("code");
				String mDataJsonStr = "";
				switch(resultCode){
					case 200:
						if(mJsonObject.has("data")){
							mDataJsonStr = mJsonObject.getString("data");
						}else{
							mLoginInfo = null;
							break;
						}
						if(!TextUtils.isEmpty(mDataJsonStr)){
							JSONObject mJson = new JSONObject(mDataJsonStr);
							if(mJson.has("status")){
								JSONObject mStatusJson = mJson.getJSONObject("status");
								if(mStatusJson.has("msg")){
									mLoginInfo.msg = mStatusJson.getString("msg");
								}
								if(mStatusJson.has("code")){
									mLoginInfo.code = mStatusJson.getInt("code");
									// A nonzero status code leaves the switch at once, so only msg
									// and code reach the caller and no token fields are set.
									if(mLoginInfo.code != 0){
										break;
									}
								}
							}
							// Tokens and user data are read only when the code is 0 at this point.
							if(mLoginInfo.code == 0){
								if(mJson.has("result")){
									JSONObject mResultJson = mJson.getJSONObject("result");
									if(mResultJson.has("access_token")){
										mLoginInfo.token = mResultJson.getString("access_token");
									}
									if(mResultJson.has("expire_time")){
										mLoginInfo.tokenExp = mResultJson.getString("expire_time");
									}
									if(mResultJson.has("refresh_token")){
										mLoginInfo.refreshToken = mResultJson.getString("refresh_token");
									}
									if(mResultJson.has("user_id")){
										mLoginInfo.userId = mResultJson.getString("user_id");
									}
									if(mResultJson.has("sub")){
										JSONObject sub = mResultJson.getJSONObject("sub");
										// JSONQuery lets dotted paths reach fields nested several
										// levels inside sub in a single call each.
										JSONQuery jq = new JSONQuery(sub);
										mLoginInfo.sig = jq.getString("tencent_token.sig");
										mLoginInfo.appid = jq.getString("tencent_token.appid");
										mLoginInfo.acctype = jq.getString("tencent_token.acctype");
										mLoginInfo.appid3rd = jq.getString("tencent_token.appid3rd");
										mLoginInfo.icon = jq.getString("tencent_token.user_info.avatar");
										mLoginInfo.nickname = jq.getString("tencent_token.user_info.nickname");										
										
										mLoginInfo.is_bind_qq = jq.getString("tencent_token.bind_state.tp.is_bind_qq");
										mLoginInfo.is_bind_weixin_open = jq.getString("tencent_token.bind_state.tp.is_bind_weixin_open");
										mLoginInfo.is_bind_sina = jq.getString("tencent_token.bind_state.tp.is_bind_sina");
										mLoginInfo.mobile = jq.getString("tencent_token.bind_state.mobile.login_mobile");
										mLoginInfo.zone_num = jq.getString("tencent_token.bind_state.mobile.zone_num");
										
										// user_flags is cast to JSONObject, and each flag is read
										// only when that object is present and holds the key.
										JSONObject jsonObject = (JSONObject) jq.get("user_flags");
										if (jsonObject != null && jsonObject.has("p_flag")) {
											mLoginInfo.p_flag = jsonObject.getString("p_flag");
										}
										if (jsonObject != null && jsonObject.has("t_flag")) {
											mLoginInfo.t_flag = jsonObject.getString("t_flag");
										}
	
										mLoginInfo.rule = jq.getString("resource_auth.rule");
										// Each resource_auth_list entry becomes a
										// UserPermissionInfo of resource id, allow value and
										// deauth text, appended to mPermissionList in server
										// order.
										JSONQuery[] list = jq.getJSONQueryArray("resource_auth.resource_auth_list");
										if (list != null) {
											int length = list.length;
											for (int i = 0; i < length; ++i) {
												PageDataInfo.UserPermissionInfo mUserPermissionInfo = new PageDataInfo.UserPermissionInfo(
														list[i].getString("resource_id"),
														list[i].getInt("allow"),
														list[i].getString("deauth_text"));
												mLoginInfo.mPermissionList.add(mUserPermissionInfo);
											}
										}
									}
								}
							}
						}
						break;
					default:
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mLoginInfo;
	}	
	
	/**
	 * 注册
	 * @param paramsJson：注册参数
	 * @return 注册结果
	 */
	@Deprecated
	public static PageDataInfo.LoginInfo register(JSONObject paramsJson){
		// Uses a fixed secure host with no wifi switch, and the reply goes through
		// decodeLoginResult just like a login.
		String url = "https://pay.app.example/customer/reg.php";
		
		String result = getServiceJson(url, paramsJson);
		return decodeLoginResult(result);
	}	
	
	/**
	 * 重置密码
	 * @param paramsJson：重置参数
	 * @return 重置结果
	 */
	@Deprecated
	public static PageDataInfo.LoginInfo resetPWD(JSONObject paramsJson){
		// Same fixed host and login decoding as register.
		String url = "https://pay.app.example/customer/reset.php";
		
		String result = getServiceJson(url, paramsJson);
		return decodeLoginResult(result);
	}		

	public static boolean sendAppKeepalive(JSONObject paramsJson){
		// Starts false and becomes true only when code is 200 and data holds a result key.
		boolean status = false;
		String url = "http://api.app.example/mobile_app/customer/mobile_switch.php";
		if (Utils.isWifi()) {
			url = "http://api-wifi.app.example/mobile_app/customer/mobile_switch.php";
		}
		
		String result = getServiceJson(url, paramsJson);
		if(!TextUtils.isEmpty(result)){
			try {
				JSONObject mJsonObject = new JSONObject(result);
				if( !mJsonObject.has("code")){
					return status;
				}
				int resultCode = mJsonObject.getInt("code");
				switch(resultCode){
					case 200:
						if(mJsonObject.has("data")){
							String mDataJsonStr0 = mJsonObject.getString("data");
							if(!TextUtils.isEmpty(mDataJsonStr0)){
								JSONObject mJson = new JSONObject(mDataJsonStr0);
								if(mJson.has("result")){
									String str = mJson.getString("result");
									// 只要返回了 result 即视为成功，不区分其取值
									str.equalsIgnoreCase("OK");
									status = true;
								}
							}
						}
						break;
					default:
						break;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return status;		

	}
	
	/**
	 * 扫一扫使用，url解析返回的信息
	 */
	public static PageDataInfo.QRCodeInfo getQRcodeParser(JSONObject paramsJson) {
		String url = "http://api.app.example/mobile_app/customer/code_processing.php";
		if (Utils.isWifi()) {
			url = "http://api-wifi.app.example/mobile_app/customer/code_processing.php";
		}
		
		String result = getServiceJson(url, paramsJson);
		return decodeQRCodeInfo(result);
	}	
	
	/**
	 * 解析扫一扫结果
	 */
	private static PageDataInfo.QRCodeInfo decodeQRCodeInfo(String result) {
		// Non-empty text always gives a QRCodeInfo; code, msg and mLink are set only when the
		// envelope code is 200, from data.code, data.msg and data.url.
		PageDataInfo.QRCodeInfo mInfo = null;
		if(!TextUtils.isEmpty(result)){
			mInfo = new PageDataInfo.QRCodeInfo();
			JSONQuery mReqQuery = new JSONQuery(result);
			if(mReqQuery.getInt("code") == 200){
				mInfo.code = mReqQuery.getInt("data.code");
				mInfo.msg = mReqQuery.getString("data.msg");
				String url = mReqQuery.getString("data.url");
				mInfo.mLink = Link.parseUrl(url);
			}
		}
		return mInfo;
	}



	/**
	 * 获取二维码列表页面数据
	 */
	public static PageDataInfo.QRCodePageInfo getQRCodePageInfo(JSONObject paramsJson) {
		// Same host choice and request as the other endpoints, with the reply handed to
		// decodeQRCodePageInfo.
		String url = "http://api.app.example/mobile_app/customer/get_qrcode_list.php";
		if (Utils.isWifi()) {
			url = "http://api-wifi.app.example/mobile_app/customer/get_qrcode_list.php";
		}
		
		String result = getServiceJson(url, paramsJson);
		return decodeQRCodePageInfo(result);
	}
}
