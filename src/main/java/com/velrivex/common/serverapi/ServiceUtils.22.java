package com.velrivex.common.serverapi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import com.velrivex.utils.HttpExecutor;
import com.velrivex.utils.JSONQuery;
import com.velrivex.utils.Utils;
import com.garnefen.circle.PLog;
import java.util.ArrayList;
import java.util.Date;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceUtils {
	private static final String[] URL_WX_LOGIN_WIFI = {"/public/index.php?r=TPOAuth/WeiXinLogin", "POST"};
	private static final String[] URL_GET_IM_TOKEN_WIFI = {"/public/index.php?r=common/getImToken", "GET"};
	private static final String[] URL_QQ_LOGIN_WIFI = {"/public/index.php?r=TPOAuth/QQLogin", "POST"};
	private static final String[] URL_SINA_LOGIN_WIFI = {"/public/index.php?r=TPOAuth/SinaLogin", "POST"};

	public static PageDataInfo.TengxunLoginInfo postLogin(JSONObject paramsJson)
	{
		String url = "http://203.0.113.9:19100/login";
		final String result = getResult(url, paramsJson);

		return decodeLoginInfo(result);
	}
	
	/**
	 * 	"tencent":{"code":0,"msg":"","sig":"","acctype":"","appid3rd":"","appid":"","accid":""}
		accid 设备制定的不用解析
	 */
	private static PageDataInfo.TengxunLoginInfo decodeLoginInfo(String result)
	{
		PageDataInfo.TengxunLoginInfo mLoginInfo = null;
		if (!TextUtils.isEmpty(result)) {
			final JSONQuery mReqQuery = new JSONQuery(result);
			mReqQuery.getJSONArray("tencent");
			final JSONQuery mJSONQuery = mReqQuery.getJSONQuery("tencent");
			if(mJSONQuery==null){
				mLoginInfo = null;
			}else{
				mLoginInfo = new PageDataInfo.TengxunLoginInfo();		
				mLoginInfo.code = mJSONQuery.getInt("code");
				mLoginInfo.userSig = mJSONQuery.getString("sig");
				mLoginInfo.accounttype = mJSONQuery.getInt("acctype");
				mLoginInfo.appid3rd = mJSONQuery.getInt("appid3rd");
				mLoginInfo.appid = mJSONQuery.getInt("appid");
				PLog.out("aa", "mLoginInfo.code===" + mLoginInfo.code + "-----------mLoginInfo.accounttype==" +
							   mLoginInfo.accounttype + "--------------mLoginInfo.appid3rd==" +
							   mLoginInfo.appid3rd);
			}
		}		

		return mLoginInfo;
	}
	
	
	// Posts {"ctime", "sign_code", "param"} where sign_code is cut from the md5 of the salted params and time
	private static String getResult(String url, JSONObject paramJson)
	{
		if(paramJson==null)
			paramJson= new JSONObject();

		long ctime = (new Date()).getTime()/1000;
		
		String param = "yueyue_" + paramJson.toString() + "_chatroom_" + ctime ;
		
		String signStr = Utils.md5sum(param);
		String signCode = signStr.substring(5, signStr.length()-8);
		
		JSONObject postJson = new JSONObject();
		HttpExecutor http = new HttpExecutor();
		try {
			postJson.put("ctime", ctime);
			postJson.put("sign_code", signCode);
			postJson.put("param", paramJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		PLog.out("dev_chat", "url:" + url + ":\n" + postJson.toString());
		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.add(new Pair("req", postJson.toString()));
		String result = http.openUrl(url, "POST", params, null, false, null);
		PLog.out("dev_chat", "url:" + url + ":\n" + result);
		return result;
	}
	
	public static PageDataInfo.WXLoginInfo WXlogin(JSONObject paramsJson){
		String url = URL_WX_LOGIN_WIFI[0];

		final String result = getServiceJSON(url, paramsJson, URL_WX_LOGIN_WIFI[1], false);

		return ServiceUtils.decodeWXLoginResult(result);
	}

  		public static PageDataInfo.WXLoginInfo decodeWXLoginResult(String result) {
			PageDataInfo.WXLoginInfo mLoginInfo = null;
			if (!TextUtils.isEmpty(result)) {
				mLoginInfo = new PageDataInfo.WXLoginInfo();
				JSONObject mJsonObject;
				try {
					mJsonObject = new JSONObject(result);
					if(mJsonObject.has("code")){
					int resultCode = mJsonObject.getInt("code");
					if(resultCode == 200){
						if(mJsonObject.has("data")){

							    JSONQuery jsonQuery = new JSONQuery(mJsonObject);

								String mDataJsonStr = mJsonObject.getString("data");
								if (!TextUtils.isEmpty(mDataJsonStr)) {

									JSONObject mJson = new JSONObject(mDataJsonStr);
									if(mJson.has("status")){
										JSONObject mStatusJson = mJson.getJSONObject("status");
										if(mStatusJson.has("msg")){
											mLoginInfo.msg = mStatusJson.getString("msg");
										}
										if(mStatusJson.has("code")){
											mLoginInfo.code = mStatusJson.getInt("code");

											if(mLoginInfo.code!=0)
												return mLoginInfo;
										}
										mLoginInfo.attach = jsonQuery.getString("data.status.dynamic.attach.uri_of_auth_deny");

									}
									if(mLoginInfo.code == 0&&mJson.has("result")){
										JSONObject mResultJson = mJson.getJSONObject("result");
										if(mResultJson.has("user_id")){
											mLoginInfo.user_id = mResultJson.getInt("user_id");
										}
										if(mResultJson.has("access_token")){
											mLoginInfo.access_token =  mResultJson.getString("access_token");
										}
										if(mResultJson.has("expire_time")){
											mLoginInfo.expire_time =  mResultJson.getInt("expire_time");
										}
										if(mResultJson.has("refresh_token")){
											mLoginInfo.refresh_token =  mResultJson.getString("refresh_token");
										}
										if(mResultJson.has("sub")){
											JSONQuery jq = new JSONQuery(mResultJson.getJSONObject("sub"));
											mLoginInfo.tencent = jq.getString("tencent");
											mLoginInfo.sig = jq.getString("sig");
											mLoginInfo.appid = jq.getString("appid");
											mLoginInfo.acctype = jq.getString("acctype");
											mLoginInfo.appid3rd = jq.getString("appid3rd");

											mLoginInfo.user_info = jq.getString("user_info");
											mLoginInfo.defhome = jq.getString("options.defhome");

											JSONObject jsonObject = (JSONObject) jq.get("user_info");
											if(jsonObject.has("avatar")){
												mLoginInfo.avatar = jsonObject.getString("avatar");
											}
											if (jsonObject.has("user_idents")) {
												JSONObject user_idents = jsonObject.getJSONObject("user_idents");
												if (user_idents.has("kol")) {
													mLoginInfo.kol = String.valueOf(user_idents.getInt("kol"));
												}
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
											if (jsonObject1.has("p_flag")) {
												mLoginInfo.p_flag = jsonObject1.getString("p_flag");
											}
											if (jsonObject1.has("t_flag")) {
												mLoginInfo.t_flag = jsonObject1.getString("t_flag");
											}
											if (jsonObject1.has("add_tag_popup_flag")) {
												mLoginInfo.add_tag_popup_flag = jsonObject1.getString("add_tag_popup_flag");
											}

											JSONObject jObject = (JSONObject) jq.get("bind_state");
											if (jObject.has("mobile")) {
												jObject = jObject.getJSONObject("mobile");
												mLoginInfo.login_mobile = jObject.getString("login_mobile");
												mLoginInfo.zone_num = jObject.getString("zone_num");
											}

											mLoginInfo.rule = jq.getString("resource_auth.rule");
											JSONQuery[] list = jq.getJSONQueryArray("resource_auth.resource_auth_list");
											if(list!=null){
												int length = list.length;
												for(int i=0;i<length;i++){
													PageDataInfo.UserPermissionInfo info = new PageDataInfo.UserPermissionInfo(list[i].getString("resource_id"), list[i].getInt("allow"), list[i].getString("deauth_text"));
													mLoginInfo.mPermissionList.add(info);
												}
											}
										}
									}
								}
						} else {
							mLoginInfo = null;
						}
					}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			return mLoginInfo;
		}

	
	public static PageDataInfo.IMTokenInfo getIMTokenInfo(JSONObject paramsJson){
		PageDataInfo.IMTokenInfo imTokenInfo = null;
		String url = URL_GET_IM_TOKEN_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_IM_TOKEN_WIFI[1]);
		Log.d("imToken", "result--->"+ result);
		if (!TextUtils.isEmpty(result)) {
			JSONQuery mJsonObject;
			try {
				mJsonObject = new JSONQuery(result);
				int resultCode = mJsonObject.getInt("code");
				if(resultCode == 200){
					imTokenInfo = new PageDataInfo.IMTokenInfo();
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

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return imTokenInfo;
	}
	
	public static PageDataInfo.IMTokenInfo getIMTokenInfo(Context context, JSONObject paramsJson){
		PageDataInfo.IMTokenInfo imTokenInfo = null;
		String url = URL_GET_IM_TOKEN_WIFI[0];
		String result = getServiceJSON(context, url, paramsJson, URL_GET_IM_TOKEN_WIFI[1]);
		Log.d("imToken", "result--->"+ result);
		if (!TextUtils.isEmpty(result)) {
			JSONQuery mJsonObject;
			try {
				mJsonObject = new JSONQuery(result);
				int resultCode = mJsonObject.getInt("code");
				if(resultCode == 200){
					imTokenInfo = new PageDataInfo.IMTokenInfo();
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

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return imTokenInfo;
	}
			
	public static PageDataInfo.WXLoginInfo QQlogin(JSONObject paramsJson){
		String url = URL_QQ_LOGIN_WIFI[0];

		final String result = getServiceJSON(url, paramsJson, URL_QQ_LOGIN_WIFI[1], false);

		return ServiceUtils.decodeQQLoginResult(result);
	}
	public static PageDataInfo.WXLoginInfo decodeQQLoginResult(String result) {
		System.out.println("result--->"+result);
		PageDataInfo.WXLoginInfo mLoginInfo = null;
		if (!TextUtils.isEmpty(result)) {
			mLoginInfo = new PageDataInfo.WXLoginInfo();
			JSONObject mJsonObject;
			try {
				mJsonObject = new JSONObject(result);
				if(mJsonObject.has("code")){
				int resultCode = mJsonObject.getInt("code");
				if(resultCode == 200){
					if(mJsonObject.has("data")){

						JSONQuery jsonQuery = new JSONQuery(mJsonObject);

							String mDataJsonStr = mJsonObject.getString("data");
							if (!TextUtils.isEmpty(mDataJsonStr)) {

								JSONObject mJson = new JSONObject(mDataJsonStr);
								if(mJson.has("status")){
									JSONObject mStatusJson = mJson.getJSONObject("status");
									if(mStatusJson.has("msg")){
										mLoginInfo.msg = mStatusJson.getString("msg");
									}
									if(mStatusJson.has("code")){
										mLoginInfo.code = mStatusJson.getInt("code");

										if(mLoginInfo.code!=0)
											return mLoginInfo;
									}
									mLoginInfo.attach = jsonQuery.getString("data.status.dynamic.attach.uri_of_auth_deny");

								}
								if(mLoginInfo.code == 0&&mJson.has("result")){
									JSONObject mResultJson = mJson.getJSONObject("result");
									if(mResultJson.has("user_id")){
										mLoginInfo.user_id = mResultJson.getInt("user_id");
									}
									if(mResultJson.has("access_token")){
										mLoginInfo.access_token =  mResultJson.getString("access_token");
									}
									if(mResultJson.has("expire_time")){
										mLoginInfo.expire_time =  mResultJson.getInt("expire_time");
									}
									if(mResultJson.has("refresh_token")){
										mLoginInfo.refresh_token =  mResultJson.getString("refresh_token");
									}
									if(mResultJson.has("sub")){
										JSONQuery jq = new JSONQuery(mResultJson.getJSONObject("sub"));
										mLoginInfo.tencent = jq.getString("tencent");
										mLoginInfo.sig = jq.getString("sig");
										mLoginInfo.appid = jq.getString("appid");
										mLoginInfo.acctype = jq.getString("acctype");
										mLoginInfo.appid3rd = jq.getString("appid3rd");

										mLoginInfo.user_info = jq.getString("user_info");
										mLoginInfo.defhome = jq.getString("options.defhome");

										JSONObject jsonObject = (JSONObject) jq.get("user_info");
										if(jsonObject.has("avatar")){
											mLoginInfo.avatar = jsonObject.getString("avatar");
										}
										if (jsonObject.has("user_idents")) {
											JSONObject user_idents = jsonObject.getJSONObject("user_idents");
											if (user_idents.has("kol")) {
												mLoginInfo.kol = String.valueOf(user_idents.getInt("kol"));
											}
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
										if (jsonObject1.has("p_flag")) {
											mLoginInfo.p_flag = jsonObject1.getString("p_flag");
										}
										if (jsonObject1.has("t_flag")) {
											mLoginInfo.t_flag = jsonObject1.getString("t_flag");
										}
										if (jsonObject1.has("add_tag_popup_flag")) {
											mLoginInfo.add_tag_popup_flag = jsonObject1.getString("add_tag_popup_flag");
										}

										JSONObject jObject = (JSONObject) jq.get("bind_state");
										if (jObject.has("mobile")) {
											jObject = jObject.getJSONObject("mobile");
											mLoginInfo.login_mobile = jObject.getString("login_mobile");
											mLoginInfo.zone_num = jObject.getString("zone_num");
										}

										mLoginInfo.rule = jq.getString("resource_auth.rule");
										JSONQuery[] list = jq.getJSONQueryArray("resource_auth.resource_auth_list");
										if(list!=null){
											int length = list.length;
											for(int i=0;i<length;i++){
												PageDataInfo.UserPermissionInfo info = new PageDataInfo.UserPermissionInfo(list[i].getString("resource_id"), list[i].getInt("allow"), list[i].getString("deauth_text"));
												mLoginInfo.mPermissionList.add(info);
											}
										}
									}
								}
							}
					} else {
						mLoginInfo = null;
					}
				}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return mLoginInfo;
	}
			
	public static PageDataInfo.WXLoginInfo Sinalogin(JSONObject paramsJson){
		String url = URL_SINA_LOGIN_WIFI[0];

		final String result = getServiceJSON(url, paramsJson, URL_SINA_LOGIN_WIFI[1], false);

		return ServiceUtils.decodeSinaLoginResult(result);
	}
			
}
