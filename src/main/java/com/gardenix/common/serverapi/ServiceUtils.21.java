/*
 * Builds login and token requests for a backend and turns the JSON replies into info objects.
 * postLogin signs its parameters in getResult, posts them, and decodeLoginInfo reads the nested
 * tencent object from the reply. The WX, QQ and Sina login methods and both getIMTokenInfo
 * overloads instead take a URL and an HTTP method from a two-element constant, pass them to
 * getServiceJSON and decode the reply. The WX and QQ decoders walk the same nesting: an outer code
 * of 200, then data.status, then data.result with its sub object. Every method is static, and the
 * only fields are constants, so calls share no state.
 */
package com.gardenix.common.serverapi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import com.garnefen.circle.PLog;
import com.gardenix.common.serverapi.PageDataInfo.IMTokenInfo;
import com.gardenix.common.serverapi.PageDataInfo.TengxunLoginInfo;
import com.gardenix.common.serverapi.PageDataInfo.UserPermissionInfo;
import com.gardenix.common.serverapi.PageDataInfo.WXLoginInfo;
import com.gardenix.utils.HttpExecutor;
import com.gardenix.utils.JSONQuery;
import com.gardenix.utils.Utils;
import java.util.ArrayList;
import java.util.Date;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceUtils {

	/**
	 * Each endpoint constant holds two elements: index 0 is the URL and index 1 is the HTTP method
	 * string that is passed to getServiceJSON.
	 */
	private static final String[] URL_WX_LOGIN_WIFI = {"https://api.app.example/prod/public/index.php?r=TPOAuth/WeiXinLogin","POST"};
	private static final String[] URL_GET_IM_TOKEN_WIFI = {"https://api.app.example/prod/public/index.php?r=common/getImToken","GET"};
	private static final String[] URL_QQ_LOGIN_WIFI = {"https://api.app.example/prod/public/index.php?r=TPOAuth/QQLogin", "POST"};
	private static final String[] URL_SINA_LOGIN_WIFI = {"https://api.app.example/prod/public/index.php?r=TPOAuth/SinaLogin", "POST"};

	public static TengxunLoginInfo  postLogin(JSONObject paramsJson)
	{
		// This endpoint goes through getResult rather than getServiceJSON, so the request carries
		// the ctime and sign_code wrapper that getResult builds.
		String url = "http://203.0.113.9:19100/login";
		String result = getResult(url,paramsJson);
		return decodeLoginInfo(result);
	}
	private static TengxunLoginInfo decodeLoginInfo(String result){
		// Returns null when the reply is empty or has no tencent object. Otherwise the five fields
		// are copied straight from that object, using the reply's short keys: sig, acctype,
		// appid3rd and appid.
		TengxunLoginInfo mLoginInfo = null;
		if(!TextUtils.isEmpty(result)){

			JSONQuery mReqQuery = new JSONQuery(result);
			mReqQuery.getJSONArray("tencent");
			mReqQuery = mReqQuery.getJSONQuery("tencent");

			if(mReqQuery == null){
				mLoginInfo = null;
			}else {
				mLoginInfo = new TengxunLoginInfo();
				mLoginInfo.code = mReqQuery.getInt("code");
				mLoginInfo.userSig = mReqQuery.getString("sig");
				mLoginInfo.accounttype = mReqQuery.getInt("acctype");
				mLoginInfo.appid3rd = mReqQuery.getInt("appid3rd");
				mLoginInfo.appid = mReqQuery.getInt("appid");

				PLog.out("aa","mLoginInfo.code==="+mLoginInfo.code+"--------mLoginInfo.userSig=="+mLoginInfo.userSig
					+"-----------mLoginInfo.accounttype=="+mLoginInfo.accounttype+"--------------mLoginInfo.appid3rd=="+mLoginInfo.appid3rd);

			}
		}
		return mLoginInfo;
	}

	private static String  getResult(String url,JSONObject paramJson){

		// A null argument becomes an empty object, so the signature input and the param field
		// always contain valid JSON, never the text null.
		if(paramJson == null){
			paramJson = new JSONObject();
		}

		// The time is in whole seconds, not milliseconds. For example, 1234567 ms becomes 1234.
		// The same ctime goes into both the signed string and the posted body, so the receiver can
		// rebuild the signature from the body alone.
		long ctime = new Date().getTime()/1000;
		// signature: md5 of the wrapped params, trimmed at both ends
		String param = "yueyue_"+paramJson.toString()+"_chatroom_"+ctime;
		String signStr = Utils.md5sum(param);
		// Drops the first 5 and the last 8 characters of the digest. For a 32-character hex digest
		// this keeps indices 5 to 23, which is 19 characters. A digest shorter than 13 characters
		// would make substring throw.
		String signCode = signStr.substring(5, signStr.length()-8);

		JSONObject postJson = new JSONObject();
		HttpExecutor http = new HttpExecutor();

		// If a put fails, the exception is only printed, and the request is still sent with
		// whichever fields were added.
		try {
			postJson.put("ctime", ctime);
			postJson.put("sign_code",signCode);
			postJson.put("param", paramJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PLog.out("dev_chat","url:"+url+":\n"+postJson.toString());

		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String,String>>();
		// The whole signed object travels as a single form value named req, always sent with POST,
		// whatever method the caller might expect.
		params.add(new Pair<String, String>("req", postJson.toString()));
		String result = http.openUrl(url, "POST", params, null, false, null);
		PLog.out("dev_chat","url:"+url+":\n"+result);

		return  result;
	}

	public static WXLoginInfo WXlogin(JSONObject paramsJson){
		String url = URL_WX_LOGIN_WIFI[0];
		String result = getServiceJSON(url,paramsJson,URL_WX_LOGIN_WIFI[1]);		
		return  decodeWXLoginResult(result);
	}
	/**
	 * 解析微信登录返回
	 */
	public static WXLoginInfo decodeWXLoginResult(String result){
		// Returns null when the reply is empty, when the outer code is not 200, or when code is
		// 200 but there is no data key. If code is missing or data is empty, it returns an info
		// object with no fields set. Because the object is created before the try block, any parse
		// or cast error returns the object with whatever fields were filled before the failure.
		WXLoginInfo mLoginInfo = null;
		if(!TextUtils.isEmpty(result)){
			mLoginInfo = new WXLoginInfo();
			try {
				JSONObject mJsonObject = new JSONObject(result);
				if(mJsonObject.has("code")){
					int resultCode = mJsonObject.getInt("code");
					if(resultCode == 200){
						if(mJsonObject.has("data")){
							// data is read as a string and parsed again. This accepts both a
							// nested object and a JSON-encoded string, because getString turns a
							// nested object into its JSON text.
							String mDataJsonStr = mJsonObject.getString("data");
							if(!TextUtils.isEmpty(mDataJsonStr)){
								JSONObject mJson = new JSONObject(mDataJsonStr);
								if(mJson.has("status")){
									JSONObject mStatusJson = mJson.getJSONObject("status");
									if(mStatusJson.has("msg")){
										mLoginInfo.msg = mStatusJson.getString("msg");
									}
									if(mStatusJson.has("code")){
										mLoginInfo.code = mStatusJson.getInt("code");
										// A nonzero status code ends parsing early and hands back
										// only msg and code. The caller must check code before
										// trusting any other field.
										if(mLoginInfo.code != 0){
											return mLoginInfo;
										}
									}
								}
								// This branch runs only when code is 0: either it was read as 0,
								// or status did not set it and the field still holds the value
								// given by the WXLoginInfo constructor.
								if(mLoginInfo.code == 0){
									if(mJson.has("result")){
										JSONObject mResultJson = mJson.getJSONObject("result");
										if(mResultJson.has("user_id")){
											mLoginInfo.user_id = mResultJson.getInt("user_id");
										}
										if(mResultJson.has("access_token")){
											mLoginInfo.access_token = mResultJson.getString("access_token");
										}
										if(mResultJson.has("expire_time")){
											mLoginInfo.expire_time = mResultJson.getInt("expire_time");
										}
										if(mResultJson.has("refresh_token")){
											mLoginInfo.refresh_token = mResultJson.getString("refresh_token");
										}
										if(mResultJson.has("sub")){
											JSONQuery jq= new JSONQuery(mResultJson.getJSONObject("sub"));
											mLoginInfo.tencent = jq.getString("tencent");
											mLoginInfo.sig = jq.getString("sig");
											mLoginInfo.appid = jq.getString("appid");
											mLoginInfo.acctype = jq.getString("acctype");
											mLoginInfo.appid3rd = jq.getString("appid3rd");
											
											// user_info is stored as raw text, then read again as
											// an object to pull out single fields. If it is not a
											// JSON object, the cast throws, and the outer catch
											// returns the fields read so far.
											mLoginInfo.user_info = jq.getString("user_info");
											JSONObject jsonObject = (JSONObject) jq.get("user_info");
											if(jsonObject.has("avatar")){
												mLoginInfo.avatar = jsonObject.getString("avatar");
											}
											if(jsonObject.has("nickname")){
												mLoginInfo.nickname = jsonObject.getString("nickname");
											}
											if(jsonObject.has("is_first_login")){
												mLoginInfo.is_first_login = jsonObject.getInt("is_first_login");
											}
											
											if(jsonObject.has("birthday_year")){
												mLoginInfo.birthday_year = jsonObject.getString("birthday_year");
											}
											if(jsonObject.has("birthday_month")){
												mLoginInfo.birthday_month = jsonObject.getString("birthday_month");
											}
											if(jsonObject.has("birthday_day")){
												mLoginInfo.birthday_day = jsonObject.getString("birthday_day");
											}
											if(jsonObject.has("sex")){
												mLoginInfo.sex = jsonObject.getString("sex");
											}
											
											// user_flags and bind_state are cast the same way, so
											// the same partial-result rule applies. A mobile entry
											// must have both login_mobile and zone_num, or
											// getString throws.
											JSONObject jsonObject1 = (JSONObject) jq.get("user_flags");
											if(jsonObject1.has("p_flag")){
												mLoginInfo.p_flag = jsonObject1.getString("p_flag");
											}
											if(jsonObject1.has("t_flag")){
												mLoginInfo.t_flag = jsonObject1.getString("t_flag");
											}
											JSONObject jObject = (JSONObject) jq.get("bind_state");
											if(jObject.has("mobile")){
												jObject = jObject.getJSONObject("mobile");
												mLoginInfo.login_mobile = jObject.getString("login_mobile");
												mLoginInfo.zone_num = jObject.getString("zone_num");
											}
											
											// Dotted keys reach into the nested resource_auth
											// object. A null list adds no permissions. Otherwise
											// each entry adds one UserPermissionInfo in array
											// order.
											mLoginInfo.rule = jq.getString("resource_auth.rule");
											JSONQuery[] list = jq.getJSONQueryArray("resource_auth.resource_auth_list");
											if(list != null){
												int length = list.length;
												for(int i = 0 ; i < length; i++){
													UserPermissionInfo info = new UserPermissionInfo(
															list[i].getString("resource_id"),
															list[i].getInt("allow"),
															list[i].getString("deauth_text")
														);
													mLoginInfo.mPermissionList.add(info);
												}
											}
										}
									}
								}
							}
						}else{
							mLoginInfo = null;
						}
					}else{
						mLoginInfo = null;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mLoginInfo;
	}

	/**
	 * 获取IM服务器Token
	 */
	public static IMTokenInfo getIMTokenInfo(JSONObject paramsJson){
		// Returns null unless the reply is non-empty and its outer code is 200. Once the info
		// object exists, a failure on any later read is caught, and the partly filled object is
		// returned.
		IMTokenInfo imTokenInfo = null;
		
		String url = URL_GET_IM_TOKEN_WIFI[0];
		String result = getServiceJSON(url,paramsJson,URL_GET_IM_TOKEN_WIFI[1]);
		// Logs only the length of the reply, not its text. A null reply is logged as 0.
		Log.d("imToken", "result--->"+(result == null ? 0 : result.length())+" chars");
		
		if(!TextUtils.isEmpty(result)){
			try {
				JSONQuery mJsonObject = new JSONQuery(result);
				int resultCode = mJsonObject.getInt("code");
				if(resultCode == 200){
					imTokenInfo = new IMTokenInfo();
					
					// The dotted keys name nested fields under data.status and data.result.data.
					imTokenInfo.code = mJsonObject.getInt("data.status.code");
					imTokenInfo.msg = mJsonObject.getString("data.status.msg");
					// Four token values are packed into one JSON string in tokenAll. Note that
					// expire_in is stored under the key expire.
					JSONObject tokenJsonObject = new JSONObject();
					tokenJsonObject.put("access_token", mJsonObject.getString("data.result.data.access_token"));
					tokenJsonObject.put("expire", mJsonObject.getString("data.result.data.expire_in"));
					tokenJsonObject.put("identify", mJsonObject.getString("data.result.data.identify"));
					tokenJsonObject.put("access_key", mJsonObject.getString("data.result.data.access_key"));
					imTokenInfo.tokenAll = tokenJsonObject.toString();
					
					
					imTokenInfo.file_name = mJsonObject.getString("data.result.data.file_name");
					imTokenInfo.file_url = mJsonObject.getString("data.result.data.file_url");
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return imTokenInfo;
	}
	
	/**
	 * Does the same as the overload above, except that the Context is passed on to getServiceJSON.
	 * Any change to the parsing must be made in both overloads.
	 */
	public static IMTokenInfo getIMTokenInfo(Context context, JSONObject paramsJson){
		IMTokenInfo imTokenInfo = null;
		
		String url = URL_GET_IM_TOKEN_WIFI[0];
		String result = getServiceJSON(context, url,paramsJson,URL_GET_IM_TOKEN_WIFI[1]);
		Log.d("imToken", "result--->"+(result == null ? 0 : result.length())+" chars");
		
		if(!TextUtils.isEmpty(result)){
			try {
				JSONQuery mJsonObject = new JSONQuery(result);
				int resultCode = mJsonObject.getInt("code");
				if(resultCode == 200){
					imTokenInfo = new IMTokenInfo();
					
					imTokenInfo.code = mJsonObject.getInt("data.status.code");
					imTokenInfo.msg = mJsonObject.getString("data.status.msg");
					JSONObject tokenJsonObject = new JSONObject();
					tokenJsonObject.put("access_token", mJsonObject.getString("data.result.data.access_token"));
					tokenJsonObject.put("expire", mJsonObject.getString("data.result.data.expire_in"));
					tokenJsonObject.put("identify", mJsonObject.getString("data.result.data.identify"));
					tokenJsonObject.put("access_key", mJsonObject.getString("data.result.data.access_key"));
					imTokenInfo.tokenAll = tokenJsonObject.toString();
					
					
					imTokenInfo.file_name = mJsonObject.getString("data.result.data.file_name");
					imTokenInfo.file_url = mJsonObject.getString("data.result.data.file_url");
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return imTokenInfo;
	}
	
	/**
	 * QQ登录
	 */
	public static WXLoginInfo QQlogin(JSONObject paramsJson){
		String url = URL_QQ_LOGIN_WIFI[0];
		String result = getServiceJSON(url,paramsJson,URL_QQ_LOGIN_WIFI[1]);
		
		return decodeQQLoginResult(result);
	}
	/**
	 * 解析QQ登录返回
	 */
	public static WXLoginInfo decodeQQLoginResult(String result){
		// Uses the same decoding steps as decodeWXLoginResult and returns the same WXLoginInfo
		// type, including the null, empty-object and partial-object cases. Only the reply length
		// is printed to standard output.
		System.out.println("result--->"+(result == null ? 0 : result.length())+" chars");
		WXLoginInfo mLoginInfo = null;
		if(!TextUtils.isEmpty(result)){
			mLoginInfo = new WXLoginInfo();
			try {
				JSONObject mJsonObject = new JSONObject(result);
				if(mJsonObject.has("code")){
					int resultCode = mJsonObject.getInt("code");
					if(resultCode == 200){
						if(mJsonObject.has("data")){
							String mDataJsonStr = mJsonObject.getString("data");
							if(!TextUtils.isEmpty(mDataJsonStr)){
								JSONObject mJson = new JSONObject(mDataJsonStr);
								if(mJson.has("status")){
									JSONObject mStatusJson = mJson.getJSONObject("status");
									if(mStatusJson.has("msg")){
										mLoginInfo.msg = mStatusJson.getString("msg");
									}
									if(mStatusJson.has("code")){
										mLoginInfo.code = mStatusJson.getInt("code");
										// As in the WX decoder, a nonzero status code returns only
										// msg and code.
										if(mLoginInfo.code != 0){
											return mLoginInfo;
										}
									}
								}
								if(mLoginInfo.code == 0){
									if(mJson.has("result")){
										JSONObject mResultJson = mJson.getJSONObject("result");
										if(mResultJson.has("user_id")){
											mLoginInfo.user_id = mResultJson.getInt("user_id");
										}
										if(mResultJson.has("access_token")){
											mLoginInfo.access_token = mResultJson.getString("access_token");
										}
										if(mResultJson.has("expire_time")){
											mLoginInfo.expire_time = mResultJson.getInt("expire_time");
										}
										if(mResultJson.has("refresh_token")){
											mLoginInfo.refresh_token = mResultJson.getString("refresh_token");
										}
										if(mResultJson.has("sub")){
											JSONQuery jq= new JSONQuery(mResultJson.getJSONObject("sub"));
											mLoginInfo.tencent = jq.getString("tencent");
											mLoginInfo.sig = jq.getString("sig");
											mLoginInfo.appid = jq.getString("appid");
											mLoginInfo.acctype = jq.getString("acctype");
											mLoginInfo.appid3rd = jq.getString("appid3rd");
											
											mLoginInfo.user_info = jq.getString("user_info");
											JSONObject jsonObject = (JSONObject) jq.get("user_info");
											if(jsonObject.has("avatar")){
												mLoginInfo.avatar = jsonObject.getString("avatar");
											}
											if(jsonObject.has("nickname")){
												mLoginInfo.nickname = jsonObject.getString("nickname");
											}
											if(jsonObject.has("is_first_login")){
												mLoginInfo.is_first_login = jsonObject.getInt("is_first_login");
											}
											
											if(jsonObject.has("birthday_year")){
												mLoginInfo.birthday_year = jsonObject.getString("birthday_year");
											}
											if(jsonObject.has("birthday_month")){
												mLoginInfo.birthday_month = jsonObject.getString("birthday_month");
											}
											if(jsonObject.has("birthday_day")){
												mLoginInfo.birthday_day = jsonObject.getString("birthday_day");
											}
											if(jsonObject.has("sex")){
												mLoginInfo.sex = jsonObject.getString("sex");
											}
											
											JSONObject jsonObject1 = (JSONObject) jq.get("user_flags");
											if(jsonObject1.has("p_flag")){
												mLoginInfo.p_flag = jsonObject1.getString("p_flag");
											}
											if(jsonObject1.has("t_flag")){
												mLoginInfo.t_flag = jsonObject1.getString("t_flag");
											}
											JSONObject jObject = (JSONObject) jq.get("bind_state");
											if(jObject.has("mobile")){
												jObject = jObject.getJSONObject("mobile");
												mLoginInfo.login_mobile = jObject.getString("login_mobile");
												mLoginInfo.zone_num = jObject.getString("zone_num");
											}
											
											// resource_auth is handled as in the WX decoder: the
											// rule text, then one permission per list entry, kept
											// in order.
											mLoginInfo.rule = jq.getString("resource_auth.rule");
											JSONQuery[] list = jq.getJSONQueryArray("resource_auth.resource_auth_list");
											if(list != null){
												int length = list.length;
												for(int i = 0 ; i < length; i++){
													UserPermissionInfo info = new UserPermissionInfo(
															list[i].getString("resource_id"),
															list[i].getInt("allow"),
															list[i].getString("deauth_text")
														);
													mLoginInfo.mPermissionList.add(info);
												}
											}
										}
									}
								}
							}
						}else{
							mLoginInfo = null;
						}
					}else{
						mLoginInfo = null;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mLoginInfo;
	}
	
	/**
	 * sina 登录
	 */
	public static WXLoginInfo Sinalogin(JSONObject paramsJson){
		// Sends the request with the Sina constant's URL and method, then hands the raw reply to
		// decodeSinaLoginResult, which also returns a WXLoginInfo.
		String url = URL_SINA_LOGIN_WIFI[0];
		String result = getServiceJSON(url,paramsJson,URL_SINA_LOGIN_WIFI[1]);
		
		return decodeSinaLoginResult(result);
	}
	
}
