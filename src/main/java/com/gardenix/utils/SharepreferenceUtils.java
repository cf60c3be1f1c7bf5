/*
 * Stores and reads per-user string values in SharedPreferences. The file name is the prefix plus
 * the login uid, and each key is prefixed by the uid again. The save and get methods use the same
 * prefixing, so values round-trip only while the login uid is unchanged. XAlien.main supplies the
 * Context; writes use commit.
 */
package com.gardenix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.garnefen.circle.Configure;
import com.garnefen.circle.XAlien;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class SharepreferenceUtils {
	/**
	 * The login uid is appended to form the file name.
	 */
	public static String sharepreferenceFileName = "yuepai_userdata_";
	
	public static String yueLatestTime = "yuepai_yue_latest_time";		//最新推荐日志最后一条时间戳
	public static String followLatestTime = "yuepai_follow_latest_time";		//关注日志最新条目时间戳
	public static String yueNum = "yuepai_yue_num";		//请求回来的yue列表个数
	public static String followNum = "yuepai_follow_num";	//请求回来的关注列表个数
	public static String role = "yuepai_role";	//当前用户角色
	
	

	public static String userInfoUrl = "user_info_url";
	public static String userInfoWifiUrl = "user_info_wifi_url";
	
	public static String searchHistory = "yuepai_search_history";	//存搜索的列表
	
	/**批量存储提示信息
	 */
	public static void saveInfo(HashMap<String, String> map){
		// A null map is a no-op and opens no file.
		if(null == map){
			return;
		}
		SharedPreferences sp = XAlien.main.getSharedPreferences(sharepreferenceFileName + Configure.getLoginUid(),Context.MODE_PRIVATE);		//存信息
		Editor editor = sp.edit();
		
		Iterator<Entry<String,String>> iter = map.entrySet().iterator(); 

		while (iter.hasNext()) { 
		    Map.Entry<String,String> entry = (Map.Entry<String,String>) iter .next(); 
		 
		    // Keys carry the uid prefix, and getStringInfo adds the same prefix when reading.
		    editor.putString(Configure.getLoginUid()+entry.getKey(), entry.getValue());
		}
		
		// commit writes synchronously and blocks the caller; its success result is ignored.
		editor.commit();
	}
	
	/**存储提示信息
	 */
	public static void saveInfo(String key,String value){
		// Null keys or values are ignored, so a stored value cannot be cleared through this
		// method.
		if(null == key || null == value){
			return;
		}
		//用户id + 键值key
		SharedPreferences sp = XAlien.main.getSharedPreferences(sharepreferenceFileName + Configure.getLoginUid(),Context.MODE_PRIVATE);		//存信息
		Editor editor = sp.edit();
		editor.putString(Configure.getLoginUid()+key, value);
		editor.commit();
	}

	
	/**获取字符串的提示信息
	 */
	public static String getStringInfo(String key){
		//用户id + 键值key		
		SharedPreferences sp = XAlien.main.getSharedPreferences(sharepreferenceFileName + Configure.getLoginUid(),Context.MODE_PRIVATE);
		// A missing key returns "", the same as a stored empty string.
		String stringInfo = sp.getString(Configure.getLoginUid()+key, "");
		return stringInfo;
	}


	

}
