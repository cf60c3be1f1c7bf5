/*
 * Keeps chat users' icon, name and shielded flag in a local UserInfoDb store inside a folder named
 * after the logged-in uid, and refreshes them from the server through ReqData. Each method
 * recomputes that folder from the current login uid, so a change of account reads and writes the
 * new user's store.
 */
package com.gardenix.common.chatpage;

import android.text.TextUtils;

import com.garnefen.circle.Configure;
import com.gardenix.common.mqtt_v2.UserInfoDb;
import com.gardenix.common.mqtt_v2.entity.MQTTChatUser;
import com.gardenix.common.mypage.MyInfo;
import com.gardenix.common.mypage.ReqData;
import com.gardenix.utils.Utils;

public class UserDBTools {
	
	/**
	 * Set at class load and refreshed with the current login uid on each lookup or save in this
	 * class.
	 */
	public static String dataBaseDir = Utils.getSdcardPath() + "/XAlien/appdata/user" + "/" + Configure.getLoginUid();

	private static String currentDataBaseDir() {
		dataBaseDir = Utils.getSdcardPath() + "/XAlien/appdata/user" + "/" + Configure.getLoginUid();
		return dataBaseDir;
	}
	/**
	 * On a hit the stored icon, name and shielded flag are copied into the passed object and true
	 * is returned; on a miss the caller's own values are saved and false is returned, so the next
	 * lookup for that id finds a record.
	 */
	public static boolean getUserInfoFormDataBase(MQTTChatUser appUserInfo) {
		boolean isInSD = false;
		MQTTChatUser temp = UserInfoDb.getUser(currentDataBaseDir(), appUserInfo.id);
		if (temp != null) {
			appUserInfo.icon = temp.icon;
			appUserInfo.name = temp.name;
			appUserInfo.shielded = temp.shielded;
			isInSD = true;
		} else {
			setUserInfo(appUserInfo.id, appUserInfo.icon, appUserInfo.name, appUserInfo.shielded);
		}
		return isInSD;
	}
	
	public static boolean getUserInfoFormServer(MQTTChatUser appUserInfo) {
		boolean isSuccess = false;
		MQTTChatUser temp = requestUserDataService(appUserInfo.id);
		if (temp != null) {
			// An empty icon or name from the server keeps the caller's value, while the shielded
			// flag is always replaced; the merged result is then stored locally.
			appUserInfo.icon = TextUtils.isEmpty(temp.icon) ? appUserInfo.icon : temp.icon;
			appUserInfo.name = TextUtils.isEmpty(temp.name) ? appUserInfo.name : temp.name;
			appUserInfo.shielded = temp.shielded;
			setUserInfo(appUserInfo.id, appUserInfo.icon, appUserInfo.name, appUserInfo.shielded);
			isSuccess = true;
		}
		return isSuccess;
	}
	
	public static void setUserInfo(String uid, String icon, String nickname, int shielded){
		String dir = currentDataBaseDir();
		// An existing record is reused, so any fields other than these four go to add as they were
		// read.
		MQTTChatUser appUserInfo = UserInfoDb.getUser(dir, uid);
		if (appUserInfo == null) 
			appUserInfo = new MQTTChatUser();
		
		appUserInfo.id = uid;
		appUserInfo.icon = icon;
		appUserInfo.name = nickname;
		appUserInfo.shielded = shielded;
		UserInfoDb.add(appUserInfo, dir);
	}
	

	/**
	 * Queries on behalf of the login uid; returns null when ReqData returns null, and maps
	 * isShield to 1 or 0.
	 */
	private static MQTTChatUser requestUserDataService(String uid){
		MQTTChatUser appUserInfo = null;
		MyInfo mReqUserData = ReqData.reqUserData(Configure.getLoginUid(), uid);
		
		if (mReqUserData != null) {
			appUserInfo = new MQTTChatUser();
			appUserInfo.id = mReqUserData.mInfo.userId;
			appUserInfo.icon = mReqUserData.mInfo.picture;
			appUserInfo.name = mReqUserData.mInfo.nickName;
			appUserInfo.shielded = (mReqUserData.isShield) ? 1 : 0;
		}
		
		return appUserInfo;
	}
	
}
