/*
 * Plain holder of every configuration value, one public field per setting, which Configure fills
 * and writes. The field initializers set the defaults, so a fresh instance reads as a first run
 * with message sound and vibration on and API environment "prod". The copy constructor duplicates
 * an instance field by field through reflection, so newly added instance fields are copied without
 * changing it.
 */
package com.garnefen.circle;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 应用的配置项，Configure 读写 config.xml 时用它保存。字符串默认为空串（不为 null）。
 */
public class ConfigInfo {
	public String StrZoneNum = "";
	public int UiId = 0;
	public String apiEnvironment = "prod";
	public boolean boolDebugAppVer = false;
	public boolean boolDebugCacheOnOff = false;
	public boolean boolDebugMode = false;
	/**
	 * Starts true so that a configuration that was never saved counts as a first run.
	 */
	public boolean boolFirstRun = true;
	public boolean boolMsgSound = true;
	public boolean boolMsgVibrate = true;
	public boolean boolShowFindPage = false;
	public boolean boolShowThirdPartyLogin = true;
	public boolean boolThirdPartyStatOn = true;
	public boolean boolhomeHotIconDisplay = false;
	/**
	 * Kept as text even though it holds a count; the default is "0".
	 */
	public String intCirclePageCount = "0";
	public boolean is_has_popuped = false;
	public long longShareTime = 0;
	public String strAccountType = "";
	public String strAppid = "";
	public String strAppid3rd = "";
	public String strAttach = "";
	public String strBcancel = "";
	public String strBindedPocoAccount = "";
	public String strBsubmit = "";
	public String strBtext = "";
	public String strBtitle = "";
	public String strChoicenessList = "";
	public String strCircleNotice = "";
	public String strDebugUrl = "";
	public String strDontUpdateVer = "";
	public String strFaceBookAccessToken = "";
	public String strFaceBookExpiresIn = "";
	public String strFaceBookNickName = "";
	public String strFaceBookSaveTime = "";
	public String strFaceBookUserId = "";
	public String strFillInPageStep = "";
	public String strHelpFlags = "";
	public String strHomeUrl = "";
	public String strHomeUrlWifi = "";
	public String strImTokenAll = "";
	public String strKOL = "";
	public String strLocationId = "";
	public String strLocationName = "";
	public String strLoginPhoneNum = "";
	public String strLoginTarget = "";
	public String strLoginType = "";
	public String strMainFolder = "";
	public String strMainPage = "";
	public String strNickname = "";
	public String strPwd = "";
	public String strQQAccessToken = "";
	public String strQQAccessTokenSecret = "";
	public String strQQWeiboUserName = "";
	public String strQQWeiboUserNick = "";
	public String strQzoneAccessToken = "";
	public String strQzoneExpiresIn = "";
	public String strQzoneNickName = "";
	public String strQzoneOpenId = "";
	public String strQzoneSaveTime = "";
	public String strRefreshToken = "";
	public String strSavePath = "";
	public String strShowTagTips = "";
	public String strShowautoRedrawTimetime = "";
	public String strShowautoRedrawTimetype = "";
	public String strShowhomeTopBar = "";
	public String strSinaAccessToken = "";
	public String strSinaAccessTokenSecret = "";
	public String strSinaExpiresIn = "";
	public String strSinaProfileImageUrl = "";
	public String strSinaRefreshToken = "";
	public String strSinaSaveTime = "";
	public String strSinaUserAccount = "";
	public String strSinaUserId = "";
	public String strSinaUserPassword = "";
	public String strSinaWeiboUserName = "";
	public String strSinaWeiboUserNick = "";
	public String strSystemNotice = "";
	public String strToken = "";
	public String strTokenExpireIn = "";
	public String strTwitterAccessToken = "";
	public String strTwitterAccessTokenSecret = "";
	public String strTwitterId = "";
	public String strTwitterUserName = "";
	public String strUid = "";
	public String strUserIcon = "";
	public String strUserRule = "";
	public String strUserSig = "";
	public String strbase_api = "";
	public String strbase_api_wifi = "";
	public String strisUse = "";
	public String strnonwifi = "";
	public String stroff_api = "";
	public String stroff_api_wifi = "";
	public String stron_api = "";
	public String stron_api_wifi = "";
	public String strsend_api = "";
	public String strsend_api_wifi = "";
	public String strtipsText = "";
	public String strwifi = "";
	public String upload_file_url = "";
	public String upload_image_url = "";
	public String upload_user_icon_url = "";
	public String upload_user_icon_url_wifi = "";

	/**
	 * Leaves every field at its initializer default.
	 */
	public ConfigInfo() {
	}

	/**
	 * 复制一份配置
	 */
	public ConfigInfo(ConfigInfo src) {
		// A null source yields an object with only the initializer defaults, the same as the
		// no-argument constructor.
		if (src == null) {
			return;
		}
		// getDeclaredFields covers only fields declared in this class, not inherited ones, and in
		// no guaranteed order; order does not matter because each field is copied independently.
		for (Field f : ConfigInfo.class.getDeclaredFields()) {
			// Static fields are skipped so that making a copy never writes class-wide state.
			if (!Modifier.isStatic(f.getModifiers())) {
				try {
					// Every current field is a String or a primitive, so this field-by-field copy
					// leaves the two instances sharing no mutable state. The fields are public, so
					// access is allowed; a field that still fails is skipped and keeps its
					// initializer default.
					f.set(this, f.get(src));
				} catch (IllegalAccessException e) {
				}
			}
		}
	}
}
