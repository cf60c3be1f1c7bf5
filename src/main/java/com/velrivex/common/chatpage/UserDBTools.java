/*
 * Keeps chat user and group display details (icon, name and shield, KOL and top flags) in a local
 * store that UserInfoDb reads and writes per login id. The store is filled from local data or from
 * server lookups. Each lookup or save recomputes the folder from the current login id, so
 * switching accounts switches stores. Server results are merged into the caller's object, keeping
 * its icon or name when the server sends none, and are then written back through setUserInfo.
 */
package com.velrivex.common.chatpage;

import android.text.TextUtils;

import com.velrivex.common.mqtt_v2.UserInfoDb;
import com.velrivex.common.mqtt_v2.entity.MQTTChatUser;
import com.velrivex.common.mypage.MyInfo;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.utils.Utils;
import com.garnefen.circle.Configure;
import com.garnefen.circle.GroupChatDBManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDBTools {
	
	/**
	 * Set when the class loads and refreshed with the current login id on each lookup or save in
	 * this class.
	 */
	public static String dataBaseDir = Utils.getSdcardPath()+"/XAlien/appdata/user/"+Configure.getLoginUid();

	private static String currentDataBaseDir() {
		dataBaseDir = Utils.getSdcardPath()+"/XAlien/appdata/user/"+Configure.getLoginUid();
		return dataBaseDir;
	}

	/**
	 * On a hit, copies the stored fields into user and returns true. On a miss, stores user's
	 * current values as a new record and returns false.
	 */
	public static boolean getUserInfoFormDataBase(MQTTChatUser user) {
		MQTTChatUser u = UserInfoDb.getUser(currentDataBaseDir(), user.id);
		if(u!=null){
			user.icon = u.icon;
			user.name = u.name;
			
			user.shielded = u.shielded;
			user.isKol = u.isKol;
			user.isTop = u.isTop;
			return true;
		}else{
			setUserInfo(user.id,user.icon,user.name,user.shielded,user.isKol,user.isTop);
		}
		return false;
	}
	
	/**
	 * Only an icon starting with "http" replaces the current one. shielded and isKol are always
	 * overwritten, while isTop keeps the caller's value. Returns false, leaving user unchanged,
	 * when the request yields null.
	 */
	public static boolean getUserInfoFormServer(MQTTChatUser user){
		MQTTChatUser u = requestUserDataService(user.id);
		if(u!=null){
			if(!TextUtils.isEmpty(u.icon) && u.icon.startsWith("http")){
				user.icon = u.icon;  //服务器返回空的时，不处理
			}
			if(!TextUtils.isEmpty(u.name)){
				user.name = u.name;  //服务器返回空的时，不处理
			}
			user.shielded = u.shielded;
			user.isKol = u.isKol;
			
			setUserInfo(user.id,user.icon,user.name,user.shielded,user.isKol,user.isTop);
			return true;
		}
		return false;
	}
	
	/**
	 * The same merge for a group, taking shielded and isKol from whatever the group lookup object
	 * holds.
	 */
	public static boolean getGroupInfoFormServer(MQTTChatUser user){
		MQTTChatUser u = requestGroupDataService(user.id);
		if(u!=null){
			if(!TextUtils.isEmpty(u.icon) && u.icon.startsWith("http")){
				user.icon = u.icon;  //服务器返回空的时，不处理
			}
			if(!TextUtils.isEmpty(u.name)){
				user.name = u.name;  //服务器返回空的时，不处理
			}
			user.shielded = u.shielded;
			user.isKol = u.isKol;
			
			setUserInfo(user.id,user.icon,user.name,user.shielded,user.isKol,user.isTop);
			return true;
		}
		return false;
	}
	
	/**
	 * Starts from the stored record if one exists. Empty strings and -1 mean keep the stored
	 * value, so setUserInfo(id, "", "abc", -1, 1, -1) changes only the name and isKol.
	 */
	public static void setUserInfo(String id,String icon,String nickname,int shielded,int isKol,int isTop){
		String dir = currentDataBaseDir();
		MQTTChatUser user = UserInfoDb.getUser(dir, id);
		if(user==null){
			user = new MQTTChatUser();
		}
		user.id = id;

		if(!TextUtils.isEmpty(icon)){
			user.icon = icon;
		}
		if(!TextUtils.isEmpty(nickname)){
			user.name = nickname;
		}

		// -1 表示不修改该字段
		if(shielded!=-1){
			user.shielded = shielded;
		}
		if(isKol!=-1){
			user.isKol = isKol;
		}
		if(isTop!=-1){
			user.isTop = isTop;
		}
		UserInfoDb.add(user, dir);
		
	}
	
	public static void setUserOnTop(String id){

	}
	

	private static MQTTChatUser requestUserDataService(String id) {
		
		MyInfo mReqUserData = ReqData.reqUserData(Configure.getLoginUid(), id);
		MQTTChatUser user = null;
		if(mReqUserData != null){
			user = new MQTTChatUser();
			user.id = mReqUserData.mInfo.userId;
			user.icon = mReqUserData.mInfo.picture;
			user.name = mReqUserData.mInfo.nickName;
			// isShield true becomes 1, otherwise 0.
			user.shielded = mReqUserData.isShield==true?1:0;
			user.isKol = mReqUserData.mInfo.isKol;
		}
		
		return user;
	}
	
	private static MQTTChatUser requestGroupDataService(String id) {
		
		// The server is queried by the group's code, found by matching the id in the local group
		// chat list. With no match, null is returned without a request.
		String unique_key = null;
		ArrayList<GroupChatDBManager.GroupChatInfo> list = GroupChatDBManager.getInstance().getGroupChatList();
		for(GroupChatDBManager.GroupChatInfo info : list){
			if(id.equals(info.groupChatId)){
				unique_key = info.groupChatCode;
				break;
			}
		}
		
		MQTTChatUser user = null;
		if(TextUtils.isEmpty(unique_key)){
			return user;
		}
		else {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("user_id", Configure.getLoginUid());
				jsonObject.put("unique_key", unique_key);
			} catch (JSONException e1) {
				// On a JSON error the request is still sent with whatever fields were set.
				e1.printStackTrace();
			}

			PageDataInfo.CircleChatInfo circleChatInfo = ServiceUtils.getGroupChatInfo(jsonObject);
			if(circleChatInfo != null){
				user = new MQTTChatUser();
				user.id = id;
				user.icon = circleChatInfo.quan_icon;
				user.name = circleChatInfo.title;
			}
		}
		
		return user;
		
	}
}
