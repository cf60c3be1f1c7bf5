package com.velrivex.common.serverapi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import com.velrivex.common.mqtt_v2.MQTTChat;
import com.velrivex.common.statistics.TongjiModeInfo;
import com.velrivex.utils.Base64;
import com.velrivex.utils.HttpExecutor;
import com.velrivex.utils.JSONQuery;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Configure;
import com.garnefen.circle.Link;
import com.garnefen.circle.PLog;
import com.garnefen.circle.XAlien;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import org.json.JSONObject;

public class ServiceUtils {

	/**
	 * 我的作品列表
	 */
	private static final String[] URL_GET_MY_OPUS_WIFI = {"/public/index.php?r=article/myTimeline", "GET"};



	private static PageDataInfo.QRCodePageInfo decodeQRCodePageInfo(String result) {
		PageDataInfo.QRCodePageInfo mPageInfo = null;
		if(!TextUtils.isEmpty(result)) {
			mPageInfo = new PageDataInfo.QRCodePageInfo();
			try {
				JSONQuery mReqQuery = new JSONQuery(result);
				if(mReqQuery.getInt("code") == 200) {
					mPageInfo.mTongjiInfo = decodeTongjiInfo(mReqQuery.getJSONQuery("data"));
					mPageInfo.nickname = mReqQuery.getString("data.nickname");
					mPageInfo.icon = mReqQuery.getString("data.icon");
					mPageInfo.userId = mReqQuery.getString("data.user_id");
					mPageInfo.tilte = mReqQuery.getString("data.title");
					JSONQuery[] mItemQuerys  = mReqQuery.getJSONQueryArray("data.list");
					if(mItemQuerys != null) {
						ArrayList<PageDataInfo.QRCodeItemInfo> mItems = new ArrayList<PageDataInfo.QRCodeItemInfo>();
						for(JSONQuery mItemQuery: mItemQuerys) {
							PageDataInfo.QRCodeItemInfo mItemInfo = new PageDataInfo.QRCodeItemInfo();
							mItemInfo.name = mItemQuery.getString("name");
							mItemInfo.type = mItemQuery.getInt("type");
							mItemInfo.time = mItemQuery.getString("time");
							JSONQuery[] mTicketQuerys = mItemQuery.getJSONQueryArray("tickets");
							if(mTicketQuerys != null) {
								ArrayList<PageDataInfo.QRCodeTicket> mTickets = new ArrayList<PageDataInfo.QRCodeTicket>();
								for(JSONQuery mTicketQuery:mTicketQuerys) {
									PageDataInfo.QRCodeTicket mTicket = new PageDataInfo.QRCodeTicket();
									mTicket.name = mTicketQuery.getString("name");
									mTicket.numberCode = mTicketQuery.getString("number_code");
									mTicket.QRCodeUrl = mTicketQuery.getString("qrcode");
									mTickets.add(mTicket);
								}
								mItemInfo.mQRCodeTickets = mTickets;
							}
							mItems.add(mItemInfo);
						}
						mPageInfo.mQRCodeItemInfos = mItems;
					}
				}
				
			} catch (Exception e) {}
		}
		return mPageInfo;
	}

	/**
	 * 获取TT服务列表
	 */
	public static PageDataInfo.ServicePageInfo getTTServiceList(JSONObject paramsJson) {
		String url = "http://yp.vendor-two.example/mobile_app/task/get_service_list.php";
		if(Utils.isWifi()) {
			url = "http://yp-wifi.vendor-two.example/mobile_app/task/get_service_list.php";
		}
		String result = getServiceJson(url, paramsJson);
		return decodeServiceData(result);
	}

	private static PageDataInfo.ServicePageInfo decodeServiceData(String result) {
		PageDataInfo.ServicePageInfo mPageInfo = null;
		if(!TextUtils.isEmpty(result)) {
			mPageInfo = new PageDataInfo.ServicePageInfo();
			JSONQuery mReqJson = new JSONQuery(result);
			if(mReqJson.getInt("code") == 200) {
				mPageInfo.mTongjiInfo = decodeTongjiInfo(mReqJson.getJSONQuery("data"));
				JSONQuery[] mListJson = mReqJson.getJSONQueryArray("data.service_list");
				if(mListJson != null) {
					ArrayList<PageDataInfo.ServiceItem> mServiceItems = new ArrayList<PageDataInfo.ServiceItem>();
					for(JSONQuery mItem:mListJson) {
						PageDataInfo.ServiceItem mServItem = new PageDataInfo.ServiceItem();
						mServItem.serviceId = mItem.getString("service_id");
						mServItem.title = mItem.getString("service_name");
						mServItem.describe = mItem.getString("service_desc");
						mServItem.icon = mItem.getString("cover_img");
						mServItem.canPublish = mItem.getInt("is_submit") == 1;
						String linkStr = mItem.getString("url");
						if(linkStr != null && linkStr.length() > 0) {
							mServItem.link = Link.parseUrl(linkStr);
						}
						mServiceItems.add(mServItem);
					}
					mPageInfo.mServiceItems = mServiceItems;
				}
			}
		}
		return mPageInfo;
	}
	
	private static TongjiModeInfo decodeTongjiInfo(JSONQuery jsonObj)
	{
		if(jsonObj != null)
		{
			return decodeTongjiInfo(jsonObj.mJson);
		}
		return null;
	}


	
	private static TongjiModeInfo decodeTongjiInfo(JSONObject jsonObj)
	{
		TongjiModeInfo mTJInfo = null;
		
		if(jsonObj != null)
		{
			try {
				
				if(jsonObj.has("mid") || jsonObj.has("pid") ||
						jsonObj.has("dmid") || jsonObj.has("vid") || jsonObj.has("jid") || jsonObj.has("rm"))
				{
					mTJInfo = new TongjiModeInfo();
				}
				
				if(jsonObj.has("mid")){
					mTJInfo.mid = jsonObj.getString("mid");
				}
				if(jsonObj.has("pid")){
					mTJInfo.pid = jsonObj.getString("pid");
				}
				if(jsonObj.has("dmid")){
					mTJInfo.did = jsonObj.getString("dmid");
				}
				if(jsonObj.has("vid")){
					mTJInfo.vid = jsonObj.getString("vid");
				}
				if(jsonObj.has("jid")){
					mTJInfo.jid = jsonObj.getString("jid");
				}
				if(jsonObj.has("rm")) {
					mTJInfo.rm = jsonObj.getString("rm");
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				mTJInfo = null;
			}
		}
		
		return mTJInfo;
	}
	

	
	public static void saveJsonToFile(String jsonStr, String cacheName)
	{
		String dir = Utils.getSdcardPath() + "/XAlien/local/pagecache" + File.separator + Configure.getConfigInfo().apiEnvironment + File.separator + Configure.getLoginUid();

		System.out.println("dir->"+dir);
		File fDir = new File(dir);
		if(!fDir.exists())
			fDir.mkdirs();

		String file = dir + "/" + cacheName;
		try {
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(jsonStr.getBytes());
			fos.close();
		} catch (Exception e) {
		}
	}
	
	public static String getFileJson(String cacheName)
	{
		String dir = Utils.getSdcardPath() + "/XAlien/local/pagecache" + File.separator + Configure.getConfigInfo().apiEnvironment+ File.separator + Configure.getLoginUid();

		File fDir = new File(dir);
		if(!fDir.exists())
			fDir.mkdirs();
		
		String file = dir + "/"+cacheName;
		try {
			byte[] buffer = new byte[10240];
			FileInputStream fis = new FileInputStream(file);
			int len = 0;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while((len = fis.read(buffer))!=-1){
				bos.write(buffer, 0, len);
			}
			
			String result = new String(bos.toByteArray());
			
			try{
				bos.close();
				fis.close();
			}catch(Exception e){}
			
			return result;
		} catch (Exception e) {
		}
		
		return null;
	}

	public static String getUrlByEnvironment(String orgUrl) {
		String url = "http://api.vendor-one.example/circle/api/prod" + orgUrl;
		String currentEnviroment = Configure.getConfigInfo().apiEnvironment;
		if(currentEnviroment.equals("beta")) {
			url = "http://tw.vendor-one.example/garnefen/circle/api/beta" + orgUrl;
		}
		else if(currentEnviroment.equals("devl")) {
			url = "http://tw.vendor-one.example/garnefen/circle/api/devl" + orgUrl;
		}
		return url;
	}

	@Deprecated
	public static String getUrlByEnvironmentV120(String orgUrl) {
		String url = orgUrl;
		String currentEnviroment = Configure.getConfigInfo().apiEnvironment;
		if(currentEnviroment.equals("beta")) {
			url = orgUrl.replace("prod", "beta");
		}
		else if(currentEnviroment.equals("devl")) {
			url = orgUrl.replace("prod", "devl");
		}
		return url;
	}
	
	public static String getServiceJSON(String url, JSONObject paramJson, String mon) {
		return getServiceJSON(url, paramJson, mon, true);
	}
	
	public static String getServiceJSON(String url, JSONObject paramJson, String mon, boolean needLogin) {

		JSONObject postJson = new JSONObject();
		try {
			if(needLogin)
			{
				if(!paramJson.has("user_id")) {
					paramJson.put("user_id", Configure.getLoginUid());
				}
				
				if(!paramJson.has("access_token")) {
					paramJson.put("access_token", Configure.getLoginToken());
				}
				
			}
			String param = "poco_"+paramJson.toString()+"_app";
			String signStr = Utils.md5sum(param);
			String signCode = signStr.substring(5, signStr.length()-8);
			postJson.put("version", Utils.getAppVersionNoSuffix(XAlien.main));
			postJson.put("os_type", "android");
			postJson.put("ctime", System.currentTimeMillis());
			postJson.put("app_name", "x_star_app_android");
			postJson.put("is_enc", 0);
			postJson.put("sign_code", signCode);
			postJson.put("param", paramJson);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String jsonString = postJson.toString();

		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.add(new Pair<String, String>("req", jsonString));
		
		String urlByEnvironment = getUrlByEnvironment(url);
		Log.d("urlTag","url--->"+urlByEnvironment);
		PLog.out("request", "发送参数    url--"+urlByEnvironment);
		
		HttpExecutor httpExecutor = new HttpExecutor();
		String result = httpExecutor.openUrl2(urlByEnvironment, mon, params, null, null, null);
		PLog.out("respLog", "返回--url "+urlByEnvironment+":"+result);
		if(result!=null && result.length()>3409) {
			PLog.out("respLog", result.substring(3409));
		}
		if(result != null) {
			result = checkResult(result, url, mon, paramJson);
			if(needLogin && Configure.isLogin()) {
				// 检查连接
				MQTTChat.getInstance().checkAndConnectServer();
			}
		}

		return result;
	}
	public static  String getLink(String url, JSONObject paramJson, String mon){
		JSONObject postJson = new JSONObject();
		try {
				if(!paramJson.has("user_id")) {
					paramJson.put("user_id", Configure.getLoginUid());
				}
				
				if(!paramJson.has("access_token")) {
					paramJson.put("access_token", Configure.getLoginToken());
				}
			String param = "poco_"+paramJson.toString()+"_app";
			String signStr = Utils.md5sum(param);
			String signCode = signStr.substring(5, signStr.length()-8);
			postJson.put("version", Utils.getAppVersionNoSuffix(XAlien.main));
			postJson.put("os_type", "android");
			postJson.put("ctime", System.currentTimeMillis());
			postJson.put("app_name", "x_star_app_android");
			postJson.put("is_enc", 0);
			postJson.put("sign_code", signCode);
			postJson.put("param", paramJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String jsonString = postJson.toString();
		
		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.add(new Pair<String, String>("req", jsonString));
		
		url = getUrlByEnvironment(url);
		Log.d("urlTag","url--->"+url);
		PLog.out("request", "发送参数    url--"+url);
		if(params!=null)
		{
			if (!url.contains("?")) {  
				url += "?";  
         } else {  
        	 if(!url.endsWith("&"))  
         		url += "&";  
         }  
			try {
				
				for(int i=0; i<params.size(); i++)
				{
					Pair<String, String> pair = params.get(i); 
					if(i != 0)
						url += "&";

					url += pair.first + "=" + Base64.encode(pair.second.getBytes());
				}
			} catch (Exception e) {}
			}
		return url;
	}
	
	public static String getServiceJSON(Context context, String url, JSONObject paramJson, String mon) {

		JSONObject postJson = new JSONObject();
		try {
			if(!paramJson.has("user_id")) {
				paramJson.put("user_id", Configure.getLoginUid());
			}
			
			if(!paramJson.has("access_token")) {
				paramJson.put("access_token", Configure.getLoginToken());
			}
			
			String param = "poco_"+paramJson.toString()+"_app";
			String signStr = Utils.md5sum(param);
			String signCode = signStr.substring(5, signStr.length()-8);
			postJson.put("version", Utils.getAppVersionNoSuffix(context));
			postJson.put("os_type", "android");
			postJson.put("ctime", System.currentTimeMillis());
			postJson.put("app_name", "x_star_app_android");
			postJson.put("is_enc", 0);
			postJson.put("sign_code", signCode);
			postJson.put("param", paramJson);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String jsonString = postJson.toString();

		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		params.add(new Pair<String, String>("req", jsonString));
		
		String urlByEnvironment = getUrlByEnvironment(url);
		Log.d("urlTag","url--->"+urlByEnvironment);
		PLog.out("request", "发送参数    url--"+urlByEnvironment);
		HttpExecutor httpExecutor = new HttpExecutor();
		String result = httpExecutor.openUrl2(urlByEnvironment, mon, params, null, null, null);
		PLog.out("respLog", "返回--url "+url+":"+result);
		if(result!=null && result.length()>3409) {
			PLog.out("respLog", result.substring(3409));
		}
		if(result != null)
			result = checkResult(result, url, mon, paramJson);

		return result;
	}

	/**
	 * 我的作品
	 */
	public static PageDataInfo.FriendsOpusListInfo getMyOpusListInfo(JSONObject paramsJson){
		String url = URL_GET_MY_OPUS_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_MY_OPUS_WIFI[1]);
		Log.i("opusLog", "myopus result--> " + result);
		return decodeOpusListData(result);

	}

}
