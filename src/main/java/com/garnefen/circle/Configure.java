/*
 * Keeps the app's settings in one shared ConfigInfo held statically, and moves it to and from an
 * XML file in the app's private "config" directory. readConfig pulls the file's elements into that
 * object section by section. It then decides whether to clear the web cache by comparing the
 * stored app version with the running one, and finally hands over to ConfigIni. The static getters
 * and setters, and the clear helpers built on them, change only the in-memory object; nothing
 * reaches disk until saveConfig writes the whole object out as a fresh file. getHomeUrl,
 * getSavePath and getMainFolder derive values from the stored settings, the network type and
 * external storage, and the last two write the default they choose back into the shared object.
 */
package com.garnefen.circle;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Xml;

import cn.garmevio.utils.JniUtils;

import com.velrivex.common.photopicker.ImageStore;
import com.velrivex.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class Configure {

	/**
	 * Name of the settings file; readConfig and saveConfig both place it in the private directory
	 * returned by getDir("config"), so they read and write the same file.
	 */
	protected static final String mXmlFile = "config.xml";
	/**
	 * The single settings object every accessor reads and writes. readConfig fills it in place,
	 * setConfigInfo replaces it, and getConfigInfo(false) hands out this same instance.
	 */
	protected static ConfigInfo mConfigInfo = new ConfigInfo();
	protected static String mIMEI = null;
	/**
	 * App version found in the file when readConfig last ran, or empty when the file or its
	 * app_ver tag is absent; it is captured before saveConfig overwrites app_ver with the running
	 * version.
	 */
	protected static String lastAppVer;

	/**
	 * Loads the stored values into the shared object, so the accessors only see saved settings
	 * after this has run; when there is no file, the ConfigInfo defaults stay in place. Any I/O,
	 * parse or number-format failure is thrown to the caller, and fields filled before the failure
	 * keep the values they were given.
	 */
	public static void readConfig(Context context) throws Exception {

		// Stays empty unless an app_ver tag is read, so a file without that tag never triggers the
		// version-change branch below.
		String configAppVer = "";
		File cacheDir = context.getDir("config", context.MODE_PRIVATE);
		String strCacheDir = cacheDir.getAbsolutePath();
		File file = new File(strCacheDir, mXmlFile);

		// Without a file, parsing is skipped, but lastAppVer, the cache check and ConfigIni still
		// run.
		if (file.exists()) {
			FileInputStream fis = new FileInputStream(file);
			// InputStreamReader without a charset uses the platform default, the same default
			// getBytes uses in saveConfig, so text written on a device reads back the same there.
			InputStreamReader isReader = new InputStreamReader(fis);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(isReader);

			int event = parser.getEventType();
			String currentTag = "";
			// Walks every event once; only START_TAG does work, and text, end tags and other
			// events just fall through to parser.next().
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					// A section tag sets currentTag. It changes only when another section starts,
					// never on an end tag, so each child element is routed to the most recently
					// opened section.
					if (name.equals("login_info")) {
						currentTag = name;
					} else if (name.equals("app_info")) {
						currentTag = name;
					} else if (name.equals("effect_infos")) {
						currentTag = name;
					} else if (name.equals("weibo_info")) {
						currentTag = name;
					} else if (name.equals("tencent_info")) {
						currentTag = name;
					} else if (name.equals("im_info")) {
						currentTag = name;
					}
					// The login_info tag itself matches none of these child names, so no nextText
					// is attempted on it; unknown child tags are ignored and their text is
					// consumed by the following next() calls.
					if (currentTag.equals("login_info")) {
						if (name.equals("uid")) {
							// nextText returns the element's text and leaves the parser on its
							// END_TAG, so the next() at the bottom of the loop moves past the
							// whole element.
							mConfigInfo.strUid = parser.nextText();
							// Values longer than 17 characters are treated as the form saveConfig
							// produces with JniUtils.encryptStr and are passed to decryptStr;
							// shorter values are kept exactly as read.
							if (mConfigInfo.strUid.length() > 17) {
								mConfigInfo.strUid = JniUtils.decryptStr(mConfigInfo.strUid);
							}
						} else if (name.equals("psw")) {
							mConfigInfo.strPwd = parser.nextText();
						} else if (name.equals("zone_num")) {
							mConfigInfo.StrZoneNum = parser.nextText();
						} else if (name.equals("user_role")) {
							mConfigInfo.strUserRule = parser.nextText();
						} else if (name.equals("attach")) {
							mConfigInfo.strAttach = parser.nextText();
						} else if (name.equals("choiceness_list")) {
							mConfigInfo.strChoicenessList = parser.nextText();
						} else if (name.equals("circle_notice")) {
							mConfigInfo.strCircleNotice = parser.nextText();
						} else if (name.equals("system_notice")) {
							mConfigInfo.strSystemNotice = parser.nextText();
						} else if (name.equals("main_page")) {
							mConfigInfo.strMainPage = parser.nextText();
						} else if (name.equals("circle_page_count")) {
							mConfigInfo.intCirclePageCount = parser.nextText();
						} else if (name.equals("login_phone")) {
							mConfigInfo.strLoginPhoneNum = parser.nextText();
						} else if (name.equals("nick")) {
							mConfigInfo.strNickname = parser.nextText();
						} else if (name.equals("strKOL")) {
							mConfigInfo.strKOL = parser.nextText();
						} else if (name.equals("icon")) {
							mConfigInfo.strUserIcon = parser.nextText();
						} else if (name.equals("logintarget")) {
							mConfigInfo.strLoginTarget = parser.nextText();
						} else if (name.equals("token")) {
							mConfigInfo.strToken = parser.nextText();
						} else if (name.equals("token_expirein")) {
							mConfigInfo.strTokenExpireIn = parser.nextText();
						} else if (name.equals("refresh_token")) {
							mConfigInfo.strRefreshToken = parser.nextText();
						} else if (name.equals("location_id")) {
							mConfigInfo.strLocationId = parser.nextText();
						} else if (name.equals("location_name")) {
							mConfigInfo.strLocationName = parser.nextText();
						}
					}
					// The section start tag is excluded because it contains child elements, and
					// nextText throws an XmlPullParserException when the next event is a start
					// tag.
					if (currentTag.equals("tencent_info") && !name.equals(currentTag)) {
						// The text is read before the names are compared, so the text of an
						// unrecognised child in this section is read and dropped.
						String temp = parser.nextText();
						if (name.equals("user_sig")) {
							mConfigInfo.strUserSig = temp;
						} else if (name.equals("app_id")) {
							mConfigInfo.strAppid = temp;
						} else if (name.equals("account_type")) {
							mConfigInfo.strAccountType = temp;
						} else if (name.equals("app_id_3rd")) {
							mConfigInfo.strAppid3rd = temp;
						}
					}
					// Same exclusion of the section tag as above; only one child name is
					// recognised here.
					if (currentTag.equals("im_info") && !name.equals(currentTag)) {
						String temp = parser.nextText();
						if (name.equals("im_token_all")) {
							mConfigInfo.strImTokenAll = temp;
						}
					}
					// app_info holds flags, endpoint strings and two numbers. saveConfig writes
					// the flags as 1 or 0, and the tests below compare against those exact
					// strings.
					if (currentTag.equals("app_info") && !name.equals(currentTag)) {
						String temp = parser.nextText();
						if (name.equals("first_run")) {
							// Any text other than exactly 0, including an empty element, counts as
							// first run. saveConfig always writes 0, so a file it has written
							// reads back as not first run.
							mConfigInfo.boolFirstRun = !(temp.equals("0"));
						} else if (name.equals("debug_mode")) {
							// Only the exact text 1 gives true; 0, an empty element or the word
							// true all give false.
							mConfigInfo.boolDebugMode = temp.equals("1");
						} else if (name.equals("thirdparty_stat")) {
							mConfigInfo.boolThirdPartyStatOn = temp.equals("1");
						} else if (name.equals("homeHotIconDisplay")) {
							mConfigInfo.boolhomeHotIconDisplay = temp.equals("1");
						} else if (name.equals("third_party_login")) {
							mConfigInfo.boolShowThirdPartyLogin = temp.equals("1");
						} else if (name.equals("strShowhomeTopBar")) {
							mConfigInfo.strShowhomeTopBar = temp;
						} else if (name.equals("strShowautoRedrawTimetime")) {
							mConfigInfo.strShowautoRedrawTimetime = temp;
						} else if (name.equals("strShowautoRedrawTimetype")) {
							mConfigInfo.strShowautoRedrawTimetype = temp;
						} else if (name.equals("strbase_api_wifi")) {
							mConfigInfo.strbase_api_wifi = temp;
						} else if (name.equals("strbase_api")) {
							mConfigInfo.strbase_api = temp;
						} else if (name.equals("strsend_api_wifi")) {
							mConfigInfo.strsend_api_wifi = temp;
						} else if (name.equals("strsend_api")) {
							mConfigInfo.strsend_api = temp;
						}

						else if (name.equals("stron_api_wifi")) {
							mConfigInfo.stron_api_wifi = temp;
						} else if (name.equals("stron_api")) {
							mConfigInfo.stron_api = temp;
						} else if (name.equals("stroff_api_wifi")) {
							mConfigInfo.stroff_api_wifi = temp;
						} else if (name.equals("stroff_api")) {
							mConfigInfo.stroff_api = temp;
						} else if (name.equals("strnonwifi")) {
							mConfigInfo.strnonwifi = temp;
						} else if (name.equals("strwifi")) {
							mConfigInfo.strwifi = temp;
						} else if (name.equals("strBtitle")) {
							mConfigInfo.strBtitle = temp;
						} else if (name.equals("strBtext")) {
							mConfigInfo.strBtext = temp;
						} else if (name.equals("strBcancel")) {
							mConfigInfo.strBcancel = temp;
						} else if (name.equals("strBsubmit")) {
							mConfigInfo.strBsubmit = temp;
						} else if (name.equals("strisUse")) {
							mConfigInfo.strisUse = temp;
						}

						else if (name.equals("strtipsText")) {
							mConfigInfo.strtipsText = temp;
						} else if (name.equals("UiId")) {
							// Integer.valueOf throws NumberFormatException on empty or non-numeric
							// text, and the exception leaves readConfig. saveConfig writes the int
							// in decimal, so its own output parses.
							mConfigInfo.UiId = Integer.valueOf(temp);
						} else if (name.equals("upload_image_url")) {
							mConfigInfo.upload_image_url = temp;
						} else if (name.equals("upload_file_url")) {
							mConfigInfo.upload_file_url = temp;
						} else if (name.equals("upload_user_icon_url")) {
							mConfigInfo.upload_user_icon_url = temp;
						} else if (name.equals("upload_user_icon_url_wifi")) {
							mConfigInfo.upload_user_icon_url_wifi = temp;
						} else if (name.equals("longShareTime")) {
							// Same rule with Long.valueOf: decimal text such as 1500 parses, while
							// an empty element throws out of readConfig.
							mConfigInfo.longShareTime = Long.valueOf(temp);
						}  else if (name.equals("strShowTagTips")) {
							mConfigInfo.strShowTagTips = temp;
						} else if (name.equals("is_has_popuped")) {
							mConfigInfo.is_has_popuped = temp.equals("1");
						}
						
						else if (name.equals("strFillInPageStep")) {
							mConfigInfo.strFillInPageStep = temp;
						}
						else if (name.equals("strLoginType")) {
							mConfigInfo.strLoginType = temp;
						}

						else if (name.equals("debug_cacheonoff")) {
							mConfigInfo.boolDebugCacheOnOff = temp.equals("1");
						} else if (name.equals("debug_appver")) {
							mConfigInfo.boolDebugAppVer = temp.equals("1");
						} else if (name.equals("msgsound")) {
							mConfigInfo.boolMsgSound = temp.equals("1");
						} else if (name.equals("msgvibrate")) {
							mConfigInfo.boolMsgVibrate = temp.equals("1");
						} else if (name.equals("debugurl")) {
							mConfigInfo.strDebugUrl = temp;
						} else if (name.equals("homeurl")) {
							mConfigInfo.strHomeUrl = temp;
						} else if (name.equals("homeurlwifi")) {
							mConfigInfo.strHomeUrlWifi = temp;
						} else if (name.equals("dontupdatever")) {
							mConfigInfo.strDontUpdateVer = temp;
						} else if (name.equals("helpflags")) {
							mConfigInfo.strHelpFlags = temp;
						} else if (name.equals("savepath")) {
							mConfigInfo.strSavePath = temp;
						} else if (name.equals("mainfolder")) {
							mConfigInfo.strMainFolder = temp;
						} else if (name.equals("show_findpage")) {
							mConfigInfo.boolShowFindPage = temp.equals("1");
						} else if (name.equals("api_environment")) {
							mConfigInfo.apiEnvironment = temp;
						} else if (name.equals("app_ver")) {
							// Not stored in ConfigInfo; it is kept in the local variable and used
							// only for the version check after parsing.
							configAppVer = temp;
						}
					}
					// Third-party account section: each recognised child is copied verbatim as a
					// string, with no decoding or number parsing.
					if (currentTag.equals("weibo_info") && !name.equals(currentTag)) {
						String temp = parser.nextText();
						if (name.equals("qq_token")) {
							mConfigInfo.strQQAccessToken = temp;
						} else if (name.equals("qq_tokensecret")) {
							mConfigInfo.strQQAccessTokenSecret = temp;
						} else if (name.equals("qq_username")) {
							mConfigInfo.strQQWeiboUserName = temp;
						} else if (name.equals("qq_usernick")) {
							mConfigInfo.strQQWeiboUserNick = temp;
						} else if (name.equals("sina_token2")) {
							mConfigInfo.strSinaAccessToken = temp;
						} else if (name.equals("sina_tokensecret2")) {
							mConfigInfo.strSinaAccessTokenSecret = temp;
						} else if (name.equals("sina_username2")) {
							mConfigInfo.strSinaWeiboUserName = temp;
						} else if (name.equals("sina_usernick2")) {
							mConfigInfo.strSinaWeiboUserNick = temp;
						} else if (name.equals("poco_account")) {
							mConfigInfo.strBindedPocoAccount = temp;
						} else if (name.equals("sina_id2")) {
							mConfigInfo.strSinaUserId = temp;
						} else if (name.equals("sina_savetime")) {
							mConfigInfo.strSinaSaveTime = temp;
						} else if (name.equals("sina_refreshtoken")) {
							mConfigInfo.strSinaRefreshToken = temp;
						} else if (name.equals("sina_expiresin")) {
							mConfigInfo.strSinaExpiresIn = temp;
						} else if (name.equals("sina_useraccount")) {
							mConfigInfo.strSinaUserAccount = temp;
						} else if (name.equals("sina_userpassword")) {
							mConfigInfo.strSinaUserPassword = temp;
						} else if (name.equals("sina_profileimageurl")) {
							mConfigInfo.strSinaProfileImageUrl = temp;
						} else if (name.equals("qzone_accesstoken")) {
							mConfigInfo.strQzoneAccessToken = temp;
						} else if (name.equals("qzone_expiresin")) {
							mConfigInfo.strQzoneExpiresIn = temp;
						} else if (name.equals("qzone_openid")) {
							mConfigInfo.strQzoneOpenId = temp;
						} else if (name.equals("qzone_savetime")) {
							mConfigInfo.strQzoneSaveTime = temp;
						} else if (name.equals("qzone_nickname")) {
							mConfigInfo.strQzoneNickName = temp;
						} else if (name.equals("facebook_accesstoken")) {
							mConfigInfo.strFaceBookAccessToken = temp;
						} else if (name.equals("facebook_expiresin")) {
							mConfigInfo.strFaceBookExpiresIn = temp;
						} else if (name.equals("facebook_userid")) {
							mConfigInfo.strFaceBookUserId = temp;
						} else if (name.equals("facebook_savetime")) {
							mConfigInfo.strFaceBookSaveTime = temp;
						} else if (name.equals("facebook_nickname")) {
							mConfigInfo.strFaceBookNickName = temp;
						} else if (name.equals("Twitter_token")) {
							mConfigInfo.strTwitterAccessToken = temp;
						} else if (name.equals("Twitter_tokensecret")) {
							mConfigInfo.strTwitterAccessTokenSecret = temp;
						} else if (name.equals("Twitter_username")) {
							mConfigInfo.strTwitterUserName = temp;
						} else if (name.equals("Twitter_id")) {
							mConfigInfo.strTwitterId = temp;
						}
					}
					break;
				}
				// After a nextText call the parser sits on that element's END_TAG, so this next()
				// continues with whatever follows the element.
				event = parser.next();
			}
			// The reader and stream are closed once the loop reaches END_DOCUMENT.
			isReader.close();
			fis.close();
		}
		// Set whether or not a file existed, so it is empty after a first install.
		lastAppVer = configAppVer;
		// The web cache folder is cleared on first run, or when a stored version exists and
		// differs from the running one. Example: stored 2.0.1 with the app at 2.1.0 clears it,
		// while an empty stored version together with first_run 0 leaves the cache alone.
		if (isFirstRun() || (configAppVer.length() > 0 && !configAppVer.equals(Utils.getAppVersionNoSuffix(context)))) {
			Utils.clearWebCacheFolder();
		}

		// ConfigIni loads its own settings only after this file has been parsed and the cache
		// check has run.
		ConfigIni.readConfig(context);
	}

	/**
	 * Serialises the persisted fields of the shared object into a new XML document and overwrites
	 * the file readConfig loads. It returns false only when opening, writing or closing the file
	 * throws; building the text itself cannot fail.
	 */
	public static boolean saveConfig(Context context) {
		boolean success = true;
		// save to *.xml
		StringBuffer strXml = new StringBuffer();

		// Sections are written in a fixed order, but readConfig routes each child by the section
		// opened before it, so section order has no effect on reading.
		strXml.append("<config>\n");
		strXml.append("\t<login_info>\n");
		// Free-form text goes inside CDATA, with cdata() splitting any ]]> so the section cannot
		// end early; the simpler values further down use escapeXml instead.
		strXml.append("\t\t<nick><![CDATA[" + cdata(mConfigInfo.strNickname) + "]]></nick>\n");
		// KOL
		strXml.append("\t\t<strKOL><![CDATA[" + cdata(mConfigInfo.strKOL) + "]]></strKOL>\n");
		strXml.append("\t\t<icon><![CDATA[" + cdata(mConfigInfo.strUserIcon) + "]]></icon>\n");
		strXml.append("\t\t<logintarget><![CDATA[" + cdata(mConfigInfo.strLoginTarget) + "]]></logintarget>\n");
		strXml.append("\t\t<login_phone><![CDATA[" + cdata(mConfigInfo.strLoginPhoneNum) + "]]></login_phone>\n");
		strXml.append("\t\t<token><![CDATA[" + cdata(mConfigInfo.strToken) + "]]></token>\n");
		strXml.append("\t\t<token_expirein><![CDATA[" + cdata(mConfigInfo.strTokenExpireIn) + "]]></token_expirein>\n");
		strXml.append("\t\t<refresh_token><![CDATA[" + cdata(mConfigInfo.strRefreshToken) + "]]></refresh_token>\n");
		strXml.append("\t\t<location_id><![CDATA[" + cdata(mConfigInfo.strLocationId) + "]]></location_id>\n");
		strXml.append("\t\t<location_name><![CDATA[" + cdata(mConfigInfo.strLocationName) + "]]></location_name>\n");

		// The uid is always written through JniUtils.encryptStr, while readConfig reverses this
		// only for values longer than 17 characters.
		strXml.append("\t\t<uid><![CDATA[" + cdata(JniUtils.encryptStr(mConfigInfo.strUid)) + "]]></uid>\n");
		strXml.append("\t\t<psw>" + escapeXml(mConfigInfo.strPwd) + "</psw>\n");
		strXml.append("\t\t<zone_num>" + escapeXml(mConfigInfo.StrZoneNum) + "</zone_num>\n");
		strXml.append("\t\t<user_role>" + escapeXml(mConfigInfo.strUserRule) + "</user_role>\n");
		strXml.append("\t\t<attach><![CDATA[" + cdata(mConfigInfo.strAttach) + "]]></attach>\n");
		strXml.append("\t\t<choiceness_list><![CDATA[" + cdata(mConfigInfo.strChoicenessList) + "]]></choiceness_list>\n");
		// 首页缓存数据
		strXml.append("\t\t<main_page>" + escapeXml(mConfigInfo.strMainPage) + "</main_page>\n");
		// The page count is held as a string; getCirclePageCount parses it and setCirclePageCount
		// formats it.
		strXml.append("\t\t<circle_page_count>" + escapeXml(mConfigInfo.intCirclePageCount) + "</circle_page_count>\n");
		strXml.append("\t\t<circle_notice><![CDATA[" + cdata(mConfigInfo.strCircleNotice) + "]]></circle_notice>\n");
		strXml.append("\t\t<system_notice><![CDATA[" + cdata(mConfigInfo.strSystemNotice) + "]]></system_notice>\n");
		strXml.append("\t</login_info>\n");
		strXml.append("\t<tencent_info>\n");
		strXml.append("\t\t<user_sig><![CDATA[" + cdata(mConfigInfo.strUserSig) + "]]></user_sig>\n");
		strXml.append("\t\t<app_id><![CDATA[" + cdata(mConfigInfo.strAppid) + "]]></app_id>\n");
		strXml.append("\t\t<account_type><![CDATA[" + cdata(mConfigInfo.strAccountType) + "]]></account_type>\n");
		strXml.append("\t\t<app_id_3rd><![CDATA[" + cdata(mConfigInfo.strAppid3rd) + "]]></app_id_3rd>\n");
		strXml.append("\t</tencent_info>\n");
		strXml.append("\t<im_info>\n");
		strXml.append("\t\t<im_token_all><![CDATA[" + cdata(mConfigInfo.strImTokenAll) + "]]></im_token_all>\n");
		strXml.append("\t</im_info>\n");
		strXml.append("\t<app_info>\n");
		// Written as 0 whatever the in-memory flag says, so the next readConfig after any
		// successful save reports not first run.
		strXml.append("\t\t<first_run>0</first_run>\n"); // restore it to 0
		// The running app version; the next readConfig compares it against the version it is then
		// running to decide whether to clear the web cache.
		strXml.append("\t\t<app_ver>" + Utils.getAppVersionNoSuffix(context) + "</app_ver>\n");
		// Booleans are written as 1 or 0, the form that readConfig's equals("1") tests expect.
		strXml.append("\t\t<debug_mode>" + (mConfigInfo.boolDebugMode ? 1 : 0) + "</debug_mode>\n");
		strXml.append("\t\t<debug_appver>" + (mConfigInfo.boolDebugAppVer ? 1 : 0) + "</debug_appver>\n");
		strXml.append("\t\t<debug_cacheonoff>" + (mConfigInfo.boolDebugCacheOnOff ? 1 : 0) + "</debug_cacheonoff>\n");
		strXml.append("\t\t<msgsound>" + (mConfigInfo.boolMsgSound ? 1 : 0) + "</msgsound>\n");
		strXml.append("\t\t<msgvibrate>" + (mConfigInfo.boolMsgVibrate ? 1 : 0) + "</msgvibrate>\n");
		strXml.append("\t\t<dontupdatever>" + escapeXml(mConfigInfo.strDontUpdateVer) + "</dontupdatever>\n");
		strXml.append("\t\t<helpflags>" + escapeXml(mConfigInfo.strHelpFlags) + "</helpflags>\n");
		strXml.append("\t\t<savepath>" + escapeXml(mConfigInfo.strSavePath) + "</savepath>\n");
		strXml.append("\t\t<mainfolder>" + escapeXml(mConfigInfo.strMainFolder) + "</mainfolder>\n");
		strXml.append("\t\t<debugurl>" + escapeXml(mConfigInfo.strDebugUrl) + "</debugurl>\n");
		strXml.append("\t\t<homeurl>" + escapeXml(mConfigInfo.strHomeUrl) + "</homeurl>\n");
		strXml.append("\t\t<homeurlwifi>" + escapeXml(mConfigInfo.strHomeUrlWifi) + "</homeurlwifi>\n");

		strXml.append("\t\t<thirdparty_stat>" + (mConfigInfo.boolThirdPartyStatOn ? 1 : 0) + "</thirdparty_stat>\n");
		strXml.append("\t\t<homeHotIconDisplay>" + (mConfigInfo.boolhomeHotIconDisplay ? 1 : 0) + "</homeHotIconDisplay>\n");
		strXml.append("\t\t<show_findpage>" + (mConfigInfo.boolShowFindPage ? 1 : 0) + "</show_findpage>\n");

		strXml.append("\t\t<api_environment>" + escapeXml(mConfigInfo.apiEnvironment) + "</api_environment>\n");
		strXml.append("\t\t<third_party_login>" + (mConfigInfo.boolShowThirdPartyLogin ? 1 : 0) + "</third_party_login>\n");

		strXml.append("\t\t<strShowhomeTopBar>" + escapeXml(mConfigInfo.strShowhomeTopBar) + "</strShowhomeTopBar>\n");
		strXml.append("\t\t<strShowautoRedrawTimetime>" + escapeXml(mConfigInfo.strShowautoRedrawTimetime) + "</strShowautoRedrawTimetime>\n");
		strXml.append("\t\t<strShowautoRedrawTimetype>" + escapeXml(mConfigInfo.strShowautoRedrawTimetype) + "</strShowautoRedrawTimetype>\n");
		strXml.append("\t\t<strFillInPageStep>" + escapeXml(mConfigInfo.strFillInPageStep) + "</strFillInPageStep>\n");
		strXml.append("\t\t<strLoginType>" + escapeXml(mConfigInfo.strLoginType) + "</strLoginType>\n");

		strXml.append("\t\t<strbase_api_wifi>" + escapeXml(mConfigInfo.strbase_api_wifi) + "</strbase_api_wifi>\n");
		strXml.append("\t\t<strbase_api>" + escapeXml(mConfigInfo.strbase_api) + "</strbase_api>\n");
		strXml.append("\t\t<strsend_api_wifi>" + escapeXml(mConfigInfo.strsend_api_wifi) + "</strsend_api_wifi>\n");
		strXml.append("\t\t<strsend_api>" + escapeXml(mConfigInfo.strsend_api) + "</strsend_api>\n");
		// stron_api
		strXml.append("\t\t<stron_api_wifi>" + escapeXml(mConfigInfo.stron_api_wifi) + "</stron_api_wifi>\n");
		strXml.append("\t\t<stron_api>" + escapeXml(mConfigInfo.stron_api) + "</stron_api>\n");
		// stroff_api
		strXml.append("\t\t<stroff_api_wifi>" + escapeXml(mConfigInfo.stroff_api_wifi) + "</stroff_api_wifi>\n");
		strXml.append("\t\t<stroff_api>" + escapeXml(mConfigInfo.stroff_api) + "</stroff_api>\n");
		// strnonwifi
		strXml.append("\t\t<strnonwifi>" + escapeXml(mConfigInfo.strnonwifi) + "</strnonwifi>\n");
		// strwifi
		strXml.append("\t\t<strwifi>" + escapeXml(mConfigInfo.strwifi) + "</strwifi>\n");
		strXml.append("\t\t<strBtitle>" + escapeXml(mConfigInfo.strBtitle) + "</strBtitle>\n");
		strXml.append("\t\t<strBtext>" + escapeXml(mConfigInfo.strBtext) + "</strBtext>\n");
		strXml.append("\t\t<strBcancel>" + escapeXml(mConfigInfo.strBcancel) + "</strBcancel>\n");
		strXml.append("\t\t<strBsubmit>" + escapeXml(mConfigInfo.strBsubmit) + "</strBsubmit>\n");
		strXml.append("\t\t<strisUse>" + escapeXml(mConfigInfo.strisUse) + "</strisUse>\n");

		strXml.append("\t\t<strtipsText>" + escapeXml(mConfigInfo.strtipsText) + "</strtipsText>\n");
		// The int and, below, the long are written with their default decimal text, which
		// Integer.valueOf and Long.valueOf read back.
		strXml.append("\t\t<UiId>" + mConfigInfo.UiId + "</UiId>\n");
		// longShareTime
		strXml.append("\t\t<longShareTime>" + mConfigInfo.longShareTime + "</longShareTime>\n");
		strXml.append("\t\t<strShowTagTips>" + escapeXml(mConfigInfo.strShowTagTips) + "</strShowTagTips>\n");
		strXml.append("\t\t<is_has_popuped>" + (mConfigInfo.is_has_popuped ? 1 : 0) + "</is_has_popuped>\n");

		strXml.append("\t\t<upload_image_url>" + escapeXml(mConfigInfo.upload_image_url) + "</upload_image_url>\n");
		strXml.append("\t\t<upload_file_url>" + escapeXml(mConfigInfo.upload_file_url) + "</upload_file_url>\n");
		strXml.append("\t\t<upload_user_icon_url>" + escapeXml(mConfigInfo.upload_user_icon_url) + "</upload_user_icon_url>\n");
		strXml.append("\t\t<upload_user_icon_url_wifi>" + escapeXml(mConfigInfo.upload_user_icon_url_wifi) + "</upload_user_icon_url_wifi>\n");
		strXml.append("\t</app_info>\n");
		// 分享配置
		strXml.append("\t<weibo_info>\n");
		strXml.append("\t\t<qq_token>" + escapeXml(mConfigInfo.strQQAccessToken) + "</qq_token>\n");
		strXml.append("\t\t<qq_tokensecret>" + escapeXml(mConfigInfo.strQQAccessTokenSecret) + "</qq_tokensecret>\n");
		strXml.append("\t\t<qq_username>" + escapeXml(mConfigInfo.strQQWeiboUserName) + "</qq_username>\n");
		strXml.append("\t\t<qq_usernick>" + escapeXml(mConfigInfo.strQQWeiboUserNick) + "</qq_usernick>\n");
		strXml.append("\t\t<sina_token2>" + escapeXml(mConfigInfo.strSinaAccessToken) + "</sina_token2>\n");
		strXml.append("\t\t<sina_tokensecret2>" + escapeXml(mConfigInfo.strSinaAccessTokenSecret) + "</sina_tokensecret2>\n");
		strXml.append("\t\t<sina_id2>" + escapeXml(mConfigInfo.strSinaUserId) + "</sina_id2>\n");
		strXml.append("\t\t<sina_savetime>" + escapeXml(mConfigInfo.strSinaSaveTime) + "</sina_savetime>\n");
		strXml.append("\t\t<sina_username2>" + escapeXml(mConfigInfo.strSinaWeiboUserName) + "</sina_username2>\n");
		strXml.append("\t\t<sina_usernick2>" + escapeXml(mConfigInfo.strSinaWeiboUserNick) + "</sina_usernick2>\n");
		strXml.append("\t\t<sina_refreshtoken>" + escapeXml(mConfigInfo.strSinaRefreshToken) + "</sina_refreshtoken>\n");
		strXml.append("\t\t<sina_expiresin>" + escapeXml(mConfigInfo.strSinaExpiresIn) + "</sina_expiresin>\n");
		strXml.append("\t\t<sina_useraccount>" + escapeXml(mConfigInfo.strSinaUserAccount) + "</sina_useraccount>\n");
		strXml.append("\t\t<sina_userpassword>" + escapeXml(mConfigInfo.strSinaUserPassword) + "</sina_userpassword>\n");
		strXml.append("\t\t<sina_profileimageurl>" + escapeXml(mConfigInfo.strSinaProfileImageUrl) + "</sina_profileimageurl>\n");

		strXml.append("\t\t<poco_account>" + escapeXml(mConfigInfo.strBindedPocoAccount) + "</poco_account>\n");

		strXml.append("\t\t<qzone_accesstoken>" + escapeXml(mConfigInfo.strQzoneAccessToken) + "</qzone_accesstoken>\n");
		strXml.append("\t\t<qzone_expiresin>" + escapeXml(mConfigInfo.strQzoneExpiresIn) + "</qzone_expiresin>\n");
		strXml.append("\t\t<qzone_openid>" + escapeXml(mConfigInfo.strQzoneOpenId) + "</qzone_openid>\n");
		strXml.append("\t\t<qzone_savetime>" + escapeXml(mConfigInfo.strQzoneSaveTime) + "</qzone_savetime>\n");
		strXml.append("\t\t<qzone_nickname>" + escapeXml(mConfigInfo.strQzoneNickName) + "</qzone_nickname>\n");

		strXml.append("\t\t<facebook_accesstoken>" + escapeXml(mConfigInfo.strFaceBookAccessToken) + "</facebook_accesstoken>\n");
		strXml.append("\t\t<facebook_expiresin>" + escapeXml(mConfigInfo.strFaceBookExpiresIn) + "</facebook_expiresin>\n");
		strXml.append("\t\t<facebook_userid>" + escapeXml(mConfigInfo.strFaceBookUserId) + "</facebook_userid>\n");
		strXml.append("\t\t<facebook_savetime>" + escapeXml(mConfigInfo.strFaceBookSaveTime) + "</facebook_savetime>\n");
		strXml.append("\t\t<facebook_nickname>" + escapeXml(mConfigInfo.strFaceBookNickName) + "</facebook_nickname>\n");

		strXml.append("\t\t<Twitter_token>" + escapeXml(mConfigInfo.strTwitterAccessToken) + "</Twitter_token>\n");
		strXml.append("\t\t<Twitter_tokensecret>" + escapeXml(mConfigInfo.strTwitterAccessTokenSecret) + "</Twitter_tokensecret>\n");
		strXml.append("\t\t<Twitter_username>" + escapeXml(mConfigInfo.strTwitterUserName) + "</Twitter_username>\n");
		strXml.append("\t\t<Twitter_id>" + escapeXml(mConfigInfo.strTwitterId) + "</Twitter_id>\n");
		strXml.append("\t</weibo_info>\n");
		strXml.append("</config>");

		// getBytes uses the platform default charset, matching the reader in readConfig.
		byte[] buffer = strXml.toString().getBytes();
		File cacheDir = context.getDir("config", context.MODE_PRIVATE);
		String strCacheDir = cacheDir.getAbsolutePath();
		// Same path that readConfig builds from getDir and mXmlFile.
		String strFileName = strCacheDir + "/" + mXmlFile;
		try {
			// FileOutputStream replaces any existing contents of the file when it is opened.
			FileOutputStream fos = new FileOutputStream(strFileName);
			fos.write(buffer);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			// Any exception only turns the result to false; the in-memory settings are not changed
			// either way.
			success = false;
		}

		return success;
	}

	/**
	 * "&" must be replaced first. Otherwise the "&" inside entities added by the later
	 * replacements would be escaped again, and "<" would end up as "&amp;lt;". Example: a<b&c
	 * becomes a&lt;b&amp;c.
	 */
	private static String escapeXml(Object value) {
		// String.valueOf turns non-string values into text first; quotes and apostrophes are
		// escaped as well, and the parser turns them back into the same characters.
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	private static String cdata(Object value) {
		// Example: a]]>b becomes a]]]]><![CDATA[>b. Wrapped in the caller's CDATA, this forms two
		// adjacent sections holding a]] and >b, which read back as a]]>b.
		return String.valueOf(value).replace("]]>", "]]]]><![CDATA[>");
	}

	public static void delaySaveConfig(int delay) {
	}

	/**
	 * Replaces the shared object with a new ConfigInfo constructed from info, rather than keeping
	 * the caller's instance itself.
	 */
	public static void setConfigInfo(ConfigInfo info) {
		mConfigInfo = new ConfigInfo(info);
	}

	/**
	 * Each call builds a new ConfigInfo from the shared one, so assigning fields on the result
	 * leaves the stored settings unchanged; use the setters or getConfigInfo(false) to change
	 * them.
	 */
	public static ConfigInfo getConfigInfo() {
		// @ return a new one;
		return new ConfigInfo(mConfigInfo);
	}

	/**
	 * With false, the live shared object is returned; assignments through it take effect at once
	 * and are written out by the next saveConfig.
	 */
	public static ConfigInfo getConfigInfo(boolean copy) {
		return copy ? new ConfigInfo(mConfigInfo) : mConfigInfo;
	}

	/**
	 * Null or empty arguments keep the current value, so either URL can be updated on its own.
	 */
	public static void setHomeUrl(String url, String urlForWifi) {
		if (url != null && url.length() > 0) {
			mConfigInfo.strHomeUrl = url;
		}
		if (urlForWifi != null && urlForWifi.length() > 0) {
			mConfigInfo.strHomeUrlWifi = urlForWifi;
		}
	}

	/**
	 * Picks the API address in four steps: start from the mobile URL; on wifi use the wifi URL if
	 * it is non-empty; in debug mode use the debug URL; and if the result is null or empty, fall
	 * back to a built-in address chosen by network type. Example: debug mode on, an empty debug
	 * URL and wifi end at the built-in wifi address.
	 */
	public static String getHomeUrl() {
		// Each getConfigInfo() call builds a fresh object, but only fields are read from it, so
		// the values equal those of the shared object.
		String urlForMobile = getConfigInfo().strHomeUrl;
		String urlForWifi = getConfigInfo().strHomeUrlWifi;

		String url = urlForMobile;
		if (Utils.isWifi()) {
			// 接入点是WIFI
			if (urlForWifi.length() > 0) {
				url = urlForWifi;
			}
		}

		// Debug mode overrides both network choices, even when the debug URL is empty; the empty
		// case is then caught by the fallback below.
		if (getConfigInfo().boolDebugMode) {
			// 调试模式
			url = getConfigInfo().strDebugUrl;
		}
		// Covers a null or empty value from any of the three sources above.
		if (url == null || url.length() == 0) {
			url = "http://api.example/mobile/app";
			if (Utils.isWifi()) {
				url = "http://api-wifi.example/mobile/app";
			}
		}
		return url;
	}

	/**
	 * True only when both debug mode and the debug cache switch are on.
	 */
	public static boolean isPreviewMode() {
		return (mConfigInfo.boolDebugMode && mConfigInfo.boolDebugCacheOnOff);
	}

	/**
	 * Returns the stored save path when that directory exists or can be created. Otherwise it
	 * returns the result of getDefaultSavePath and stores it back, so later calls and the next
	 * save use it; it returns null when neither works.
	 */
	public static String getSavePath() {
		String strPath = null;
		// check saved
		if (mConfigInfo.strSavePath != null && mConfigInfo.strSavePath.length() > 0) {
			File path = new File(mConfigInfo.strSavePath);
			if (!path.exists()) {
				// A failed mkdirs leaves strPath null, so the default path is tried next.
				if (true == path.mkdirs()) {
					strPath = mConfigInfo.strSavePath;
				}
			} else {
				strPath = mConfigInfo.strSavePath;
			}
		}

		// get a default path
		if (strPath == null) {
			strPath = getDefaultSavePath();
			if (strPath != null) {
				// A null default is not stored, so the configured path stays as it was.
				mConfigInfo.strSavePath = strPath;
			}
		}

		return strPath;
	}

	/**
	 * Returns the Camera folder under DCIM on mounted external storage, or a root-level Camera
	 * folder on devices from one manufacturer when that folder already exists. It creates the
	 * directory if needed, and returns null when storage is not mounted or the directory cannot be
	 * created.
	 */
	public static String getDefaultSavePath() {
		String strDir = null;
		// sdcard exists and is mounted
		File sdcard = Environment.getExternalStorageDirectory();
		if ((sdcard != null) && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			strDir = sdcard.getAbsolutePath() + "/DCIM/Camera";
			// on meizu devices prefer /Camera when it exists
			String manufacturer = android.os.Build.MANUFACTURER;
			// toLowerCase makes the manufacturer comparison case-insensitive.
			if (manufacturer != null && manufacturer.toLowerCase().contains("meizu")) {
				String temp = sdcard.getAbsolutePath() + "/Camera";
				File directory = new File(temp);
				if (directory.exists()) {
					strDir = temp;
				}
			}

			// make sure the dir exist
			File picdir = new File(strDir);
			// An existing directory is accepted without calling mkdirs; one that cannot be created
			// makes the whole result null.
			if (!picdir.exists() && !picdir.mkdirs()) {
				strDir = null;
			}
		}
		return strDir;
	}

	/**
	 * From here on, the setters and getters each read or write one field of the shared object
	 * directly, without copying and without writing to disk; saveConfig must follow a change for
	 * it to survive a restart.
	 */
	public static void setQQToken(String token) {
		mConfigInfo.strQQAccessToken = token;
	}

	public static String getQQToken() {
		return mConfigInfo.strQQAccessToken;
	}

	public static void setQQTokenSecret(String tokenSecret) {
		mConfigInfo.strQQAccessTokenSecret = tokenSecret;
	}

	public static String getQQTokenSecret() {
		return mConfigInfo.strQQAccessTokenSecret;
	}

	public static void setQQUserName(String name) {
		mConfigInfo.strQQWeiboUserName = name;
	}

	public static String getQQUserName() {
		return mConfigInfo.strQQWeiboUserName;
	}

	public static void setQQWeiboUserNick(String name) {
		mConfigInfo.strQQWeiboUserNick = name;
	}

	public static String getQQWeiboUserNick() {
		return mConfigInfo.strQQWeiboUserNick;
	}

	public static void setSinaId(String id) {
		mConfigInfo.strSinaUserId = id;
	}

	public static String getSinaId() {
		return mConfigInfo.strSinaUserId;
	}

	public static void setSinaProfileImageUrl(String imageUrl) {
		mConfigInfo.strSinaProfileImageUrl = imageUrl;
	}

	public static String getSinaProfileImageUrl() {
		return mConfigInfo.strSinaProfileImageUrl;
	}

	/**
	 * 获取sina授权保存时间
	 */
	public static String getSinaSaveTime() {
		return mConfigInfo.strSinaSaveTime;
	}

	/**
	 * 设置sina授权保存时间
	 */
	public static void setSinaSaveTime(String saveTime) {
		mConfigInfo.strSinaSaveTime = saveTime;
	}

	/**
	 * The account token fields in this group are stored in the third-party account section of the
	 * file, and clearSinaConfigure empties them.
	 */
	public static void setSinaToken(String token) {
		mConfigInfo.strSinaAccessToken = token;
	}

	public static String getSinaToken() {
		return mConfigInfo.strSinaAccessToken;
	}

	public static void setSinaTokenSecret(String token) {
		mConfigInfo.strSinaAccessTokenSecret = token;
	}

	public static String getSinaTokenSecret() {
		return mConfigInfo.strSinaAccessTokenSecret;
	}

	public static void setSinaUserName(String username) {
		mConfigInfo.strSinaWeiboUserName = username;
	}

	public static String getSinaUserName() {
		return mConfigInfo.strSinaWeiboUserName;
	}

	public static void setSinaWeiboUserNick(String nick) {
		mConfigInfo.strSinaWeiboUserNick = nick;
	}

	public static String getSinaWeiboUserNick() {
		return mConfigInfo.strSinaWeiboUserNick;
	}

	/**
	 * 获取sina授权中的refreshToken
	 */
	public static String getSinaRefreshToken() {
		return mConfigInfo.strSinaRefreshToken;
	}

	/**
	 * 设置sina授权中的refreshToken
	 */
	public static void setSinaRefreshToken(String refreshToken) {
		mConfigInfo.strSinaRefreshToken = refreshToken;
	}

	/**
	 * 获取sina授权中的有效时间
	 */
	public static String getSinaExpiresIn() {
		return mConfigInfo.strSinaExpiresIn;
	}

	/**
	 * 设置sina授权中的有效时间
	 */
	public static void setSinaExpiresIn(String expiresIn) {
		mConfigInfo.strSinaExpiresIn = expiresIn;
	}

	/**
	 * 获取sina用户名
	 */
	public static String getSinaUserAccount() {
		return mConfigInfo.strSinaUserAccount;
	}

	/**
	 * 设置sina用户名
	 */
	public static void setSinaUserAccount(String userAccount) {
		mConfigInfo.strSinaUserAccount = userAccount;
	}

	/**
	 * 获取sina用户密码
	 */
	public static String getSinaUserPassword() {
		return mConfigInfo.strSinaUserPassword;
	}

	/**
	 * 设置sina用户密码
	 */
	public static void setSinaUserPassword(String userPassword) {
		mConfigInfo.strSinaUserPassword = userPassword;
	}

	/**
	 * The plain uid is held in memory; it is transformed only when saveConfig writes it out.
	 */
	public static void setLoginUid(String uid) {
		mConfigInfo.strUid = uid;
	}

	public static final String getLoginUid() {
		return mConfigInfo.strUid;
	}

	public static void setLoginToken(String token) {
		mConfigInfo.strToken = token;
	}

	public static String getLoginToken() {
		return mConfigInfo.strToken;
	}

	public static void setLoginTokenExpireIn(String TokenExpireIn) {
		mConfigInfo.strTokenExpireIn = TokenExpireIn;
	}

	public static String getLoginTokenExpireIn() {
		return mConfigInfo.strTokenExpireIn;
	}

	public static void setRefreshToken(String RefreshToken) {
		mConfigInfo.strRefreshToken = RefreshToken;
	}

	public static String getRefreshToken() {
		return mConfigInfo.strRefreshToken;
	}

	public static void setLoginPhoneNum(String phone) {
		mConfigInfo.strLoginPhoneNum = phone;
	}

	public static String getLoginPhoneNum() {
		return mConfigInfo.strLoginPhoneNum;
	}

	/**
	 * Logged in means the uid, the token and the login target are all non-null and non-empty.
	 * After clearLoginInfo sets them to empty strings, this returns false.
	 */
	public static boolean isLogin() {
		String uid = Configure.getLoginUid();
		ConfigInfo config = Configure.getConfigInfo();
		String target = Configure.getLoginTarget();
		return uid != null && uid.length() > 0 && config.strToken != null && config.strToken.length() > 0 && target != null
				&& target.length() > 0;
	}

	public static void setNickname(String nick) {
		mConfigInfo.strNickname = nick;
	}

	public static String getNickname() {
		return mConfigInfo.strNickname;
	}

	public static void setKOL(String kol) {
		mConfigInfo.strKOL = kol;
	}

	public static String getKOL() {
		return mConfigInfo.strKOL;
	}
	
	/**
	 * Saved under the strShowTagTips tag; the pair below is saved as is_has_popuped, with 1 or 0.
	 */
	public static void setShowTagTips(String sst) {
		mConfigInfo.strShowTagTips = sst;
	}

	public static String getShowTagTips() {
		return mConfigInfo.strShowTagTips;
	}
	
	public static void setis_has_popuped(boolean sst) {
		mConfigInfo.is_has_popuped = sst;
	}

	public static boolean getis_has_popuped() {
		return mConfigInfo.is_has_popuped;
	}

	public static void setUserIcon(String userIcon) {
		mConfigInfo.strUserIcon = userIcon;
	}

	public static String getUserIcon() {
		return mConfigInfo.strUserIcon;
	}

	/**
	 * Stored as a long, saved as decimal text and parsed back with Long.valueOf.
	 */
	public static void setShareTime(long time) {
		mConfigInfo.longShareTime = time;
	}

	public static long getShareTime() {
		return mConfigInfo.longShareTime;
	}

	public static void setLoginTarget(String target) {
		mConfigInfo.strLoginTarget = target;
	}

	public static String getLoginTarget() {
		return mConfigInfo.strLoginTarget;
	}

	/**
	 * Backed by the StrZoneNum field and saved under the zone_num tag.
	 */
	public static void setZoneNum(String zoneNum) {
		mConfigInfo.StrZoneNum = zoneNum;
	}

	public static String getZoneNum() {
		return mConfigInfo.StrZoneNum;
	}

	/**
	 * Saved under the user_role tag; clearLoginInfo resets it to *.
	 */
	public static void setUserRule(String userRule) {
		mConfigInfo.strUserRule = userRule;
	}

	public static String getUserRule() {
		return mConfigInfo.strUserRule;
	}

	public static String getAttach() {
		return mConfigInfo.strAttach;
	}

	public static void setAttach(String attach) {
		mConfigInfo.strAttach = attach;
	}

	public static String getChoicenessList() {
		return mConfigInfo.strChoicenessList;
	}

	/**
	 * Backed by strChoicenessList and saved in CDATA under the choiceness_list tag.
	 */
	public static void setstrChoicenessList(String choicenessList) {
		mConfigInfo.strChoicenessList = choicenessList;
	}

	public static String getMainPage() {
		return mConfigInfo.strMainPage;
	}

	public static void setMainPage(String strMainPage) {
		mConfigInfo.strMainPage = strMainPage;
	}

	/**
	 * Integer.parseInt throws NumberFormatException when the stored text is empty or not a number.
	 */
	public static int getCirclePageCount() {
		return Integer.parseInt(mConfigInfo.intCirclePageCount);
	}

	/**
	 * Stored as decimal text, so getCirclePageCount returns the same int.
	 */
	public static void setCirclePageCount(int CirclePageCount) {
		mConfigInfo.intCirclePageCount = CirclePageCount + "";
	}

	public static String getCircleNotice() {
		return mConfigInfo.strCircleNotice;
	}

	public static void setCircleNotice(String systemNotice) {
		mConfigInfo.strCircleNotice = systemNotice;
	}

	public static String getSystemNotice() {
		return mConfigInfo.strSystemNotice;
	}

	public static void setSystemNotice(String systemNotice) {
		mConfigInfo.strSystemNotice = systemNotice;
	}

	/**
	 * The location id and name are saved in CDATA and are not reset by clearLoginInfo.
	 */
	public static void setLocationId(String locationId) {
		mConfigInfo.strLocationId = locationId;
	}

	public static String getLocationId() {
		return mConfigInfo.strLocationId;
	}

	public static void setLocationName(String locationName) {
		mConfigInfo.strLocationName = locationName;
	}

	public static String getLocationName() {
		return mConfigInfo.strLocationName;
	}

	/**
	 * These account fields live in the third-party account section; clearQzoneConfigure resets all
	 * five to empty strings.
	 */
	public static String getQzoneAccessToken() {
		return mConfigInfo.strQzoneAccessToken;
	}

	public static void setQzoneAccessToken(String accessToken) {
		mConfigInfo.strQzoneAccessToken = accessToken;
	}

	public static String getQzoneExpiresIn() {
		return mConfigInfo.strQzoneExpiresIn;
	}

	public static void setQzoneExpiresIn(String expiresIn) {
		mConfigInfo.strQzoneExpiresIn = expiresIn;
	}

	public static String getQzoneOpenId() {
		return mConfigInfo.strQzoneOpenId;
	}

	public static void setQzoneOpenId(String openId) {
		mConfigInfo.strQzoneOpenId = openId;
	}

	public static String getQzoneSaveTime() {
		return mConfigInfo.strQzoneSaveTime;
	}

	public static void setQzoneSaveTime(String saveTime) {
		mConfigInfo.strQzoneSaveTime = saveTime;
	}

	public static String getQzoneNickName() {
		return mConfigInfo.strQzoneNickName;
	}

	public static void setQzoneNickName(String nickName) {
		mConfigInfo.strQzoneNickName = nickName;
	}

	/**
	 * These five fields are reset together by clearFacebookConfigure.
	 */
	public static String getFaceBookAccessToken() {
		return mConfigInfo.strFaceBookAccessToken;
	}

	public static void setFaceBookAccessToken(String accessToken) {
		mConfigInfo.strFaceBookAccessToken = accessToken;
	}

	public static String getFaceBookExpiresIn() {
		return mConfigInfo.strFaceBookExpiresIn;
	}

	public static void setFaceBookExpiresIn(String expiresIn) {
		mConfigInfo.strFaceBookExpiresIn = expiresIn;
	}

	public static String getFaceBookUserId() {
		return mConfigInfo.strFaceBookUserId;
	}

	public static void setFaceBookUserId(String openId) {
		mConfigInfo.strFaceBookUserId = openId;
	}

	public static String getFaceBookSaveTime() {
		return mConfigInfo.strFaceBookSaveTime;
	}

	public static void setFaceBookSaveTime(String saveTime) {
		mConfigInfo.strFaceBookSaveTime = saveTime;
	}

	public static String getFaceBookNickName() {
		return mConfigInfo.strFaceBookNickName;
	}

	public static void setFaceBookNickName(String nickName) {
		mConfigInfo.strFaceBookNickName = nickName;
	}

	/**
	 * These four fields are reset together by clearTwitterConfigure.
	 */
	public static void setTwitterToken(String token) {
		mConfigInfo.strTwitterAccessToken = token;
	}

	public static String getTwitterToken() {
		// 获取
		return mConfigInfo.strTwitterAccessToken;
	}

	public static void setTwitterTokenSecret(String tokenSecret) {
		mConfigInfo.strTwitterAccessTokenSecret = tokenSecret;
	}

	public static String getTwitterTokenSecret() {
		return mConfigInfo.strTwitterAccessTokenSecret;
	}

	public static void setTwitterUserName(String name) {
		mConfigInfo.strTwitterUserName = name;
	}

	public static String getTwitterUserName() {
		return mConfigInfo.strTwitterUserName;
	}

	public static void setTwitterId(String name) {
		mConfigInfo.strTwitterId = name;
	}

	public static String getTwitterId() {
		return mConfigInfo.strTwitterId;
	}

	/**
	 * 判定程序是否第一次使用
	 */
	public final static boolean isFirstRun() {
		// Reflects the first_run tag from the last readConfig; saveConfig writes 0 to the file but
		// does not change this in-memory flag.
		return mConfigInfo.boolFirstRun;
	}

	/**
	 * Held as a string and saved under the dontupdatever tag.
	 */
	public final static void setDontUpdateVer(String ver) {
		mConfigInfo.strDontUpdateVer = ver;
	}

	public static String getDontUpdateVer() {
		return mConfigInfo.strDontUpdateVer;
	}

	/**
	 * Saved under the third_party_login tag as 1 or 0.
	 */
	public final static void setShowThirdPartyLogin(boolean ver) {
		mConfigInfo.boolShowThirdPartyLogin = ver;
	}

	public static boolean getShowThirdPartyLogin() {
		return mConfigInfo.boolShowThirdPartyLogin;
	}
	
	/**
	 * 查询某一个操作说明是否需要显示
	 */
	public static boolean queryHelpFlag(String flag) {
		// Flags are stored as a run of name: entries such as a:b:, and true means the flag is not
		// yet recorded. Matching is by substring, so with ab: stored, querying b finds b: and
		// returns false.
		return mConfigInfo.strHelpFlags.indexOf(flag + ":") == -1; // 没有找到
	}

	/**
	 * 清除帮助标志
	 */
	public static void clearHelpFlag(String flag) {
		// Appends only when the flag is absent: clearHelpFlag("c") on a:b: gives a:b:c:, and a
		// second call leaves the string unchanged.
		if (mConfigInfo.strHelpFlags.indexOf(flag + ":") == -1) { // 没有找到
			mConfigInfo.strHelpFlags += flag + ":";
		}
	}

	public static String get_machine_mode() {
		// Logs the model through PLog and returns Build.MODEL unchanged.
		PLog.out(Build.MODEL);
		return Build.MODEL;
	}

	/**
	 * Sets the fields to empty strings, not null, and only in memory.
	 */
	public static void clearSinaConfigure() {
		setSinaExpiresIn("");
		setSinaId("");
		setSinaRefreshToken("");
		setSinaToken("");
		setSinaTokenSecret("");
		setSinaUserName("");
		setSinaWeiboUserNick("");
		setSinaSaveTime("");
		setSinaProfileImageUrl("");
	}

	/**
	 * Resets the four token and name fields to empty strings, in memory only.
	 */
	public static void clearQQConfigure() {
		setQQToken("");
		setQQTokenSecret("");
		setQQUserName("");
		setQQWeiboUserNick("");
	}

	public static void clearQzoneConfigure() {
		setQzoneAccessToken("");
		setQzoneExpiresIn("");
		setQzoneOpenId("");
		setQzoneSaveTime("");
		setQzoneNickName("");
	}

	public static void clearFacebookConfigure() {
		setFaceBookAccessToken("");
		setFaceBookExpiresIn("");
		setFaceBookUserId("");
		setFaceBookSaveTime("");
		setFaceBookNickName("");
	}

	public static void clearTwitterConfigure() {

		// Order does not matter here; each setter writes a separate field.
		setTwitterId("");
		setTwitterToken("");
		setTwitterTokenSecret("");
		setTwitterUserName("");

	}

	/**
	 * Resets login state in memory: the identity and token fields become empty, the role becomes
	 * *, and the fill-in step and login type become 1. It also clears one provider's account
	 * fields and the signature and app-id fields. The phone number, icon, location, im_info token
	 * and other providers' tokens are kept, and saveConfig is needed to persist the change.
	 */
	public static void clearLoginInfo() {
		setLoginUid("");
		setLoginToken("");
		setLoginTokenExpireIn("");
		setNickname("");
		setRefreshToken("");
		setLoginTarget("");
		setUserRule("*");
		setstrFillInPageStep("1");
		setstrLoginType("1");
		clearSinaConfigure(); // 退出后，清除sina的设置
		setSystemNotice("");
		setCircleNotice("");
		clearTencentInfo();
	}

	public static void clearTencentInfo() {
		// Empties the signature, app id, account type and third-party app id fields stored in the
		// file's second section.
		setUserSig("");
		setAppid("");
		setAccountType("");
		setAppid3rd("");
	}

	/**
	 * Returns the folder name to show photos from: the stored folder if ImageStore finds images in
	 * it, otherwise a DCIM subfolder chosen by file count, with Camera as the fallback. The
	 * scanned choice is written back to the shared object.
	 */
	public static String getMainFolder() {
		String folder = "";
		if (mConfigInfo.strMainFolder != null && mConfigInfo.strMainFolder.length() > 0) {
			// make sure it exists
			ArrayList<ImageStore.ImageInfo> imgs = ImageStore.getImages(AppContext.activity(), mConfigInfo.strMainFolder, false);
			if (imgs != null && imgs.size() > 0) {
				folder = mConfigInfo.strMainFolder;
			}
		}
		if (folder.length() == 0) {
			folder = "Camera"; // default folder
			// pick the DCIM subfolder holding the most files
			File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			if (dcim != null) {
				// When the public DCIM directory is itself named Camera, Camera is returned
				// without scanning and nothing is stored.
				if (!dcim.getName().equals(folder)) {
					File sel = null;
					File[] files = dcim.listFiles();
					if (files != null) {
						// With several entries, the non-hidden one holding the most regular files
						// wins, and ties keep the earlier entry in listFiles order. Example:
						// Camera with 120 files, Screenshots with 30 and a skipped .thumbnails
						// gives Camera.
						if (files.length > 1) {
							int most = 0;
							for (int i = 0; i < files.length; i++) {
								File temp = files[i];
								String name = temp.getName();
								if (name != null && !name.startsWith(".")) {
									File[] list = temp.listFiles();
									// An entry whose full listing, files and subfolders together,
									// is no larger than the current best cannot beat it, so its
									// files are not counted; plain files give a null listing and
									// are skipped.
									if (list != null && list.length > most) {
										int count = 0;
										for (int j = 0; j < list.length; j++) {
											if (list[j].isFile()) {
												count++;
											}
										}
										if (count > most) {
											most = count;
											sel = temp;
										}
									}
								}
							}
						} else if (files.length == 1) {
							// A single entry is taken without checking that it is a directory or
							// that its name is not hidden.
							sel = files[0];
						}
					}
					// When nothing qualifies, for example because every subfolder is empty, Camera
					// is kept and stored.
					folder = sel != null ? sel.getName() : folder;
					mConfigInfo.strMainFolder = folder;
				}
			}
		}
		return folder;
	}

	/**
	 * These four fields are saved in CDATA and emptied together when clearLoginInfo runs.
	 */
	public static void setUserSig(String UserSig) {
		mConfigInfo.strUserSig = UserSig;
	}
	public static String getUserSig() {
		return mConfigInfo.strUserSig;
	}
	public static void setAppid(String Appid) {
		mConfigInfo.strAppid = Appid;
	}
	public static String getAppid() {
		return mConfigInfo.strAppid;
	}
	public static void setAccountType(String AccountType) {
		mConfigInfo.strAccountType = AccountType;
	}
	public static String getAccountType() {
		return mConfigInfo.strAccountType;
	}
	public static void setAppid3rd(String Appid3rd) {
		mConfigInfo.strAppid3rd = Appid3rd;
	}
	public static String getAppid3rd() {
		return mConfigInfo.strAppid3rd;
	}
	/**
	 * Saved in the im_info section and left untouched by clearLoginInfo.
	 */
	public static void setImTokenAll(String ImTokenAll) {
		mConfigInfo.strImTokenAll = ImTokenAll;
	}
	public static String getImTokenAll() {
		return mConfigInfo.strImTokenAll;
	}

	public final static void setShowhomeTopBar(String ver) {
		mConfigInfo.strShowhomeTopBar = ver;
	}

	public static String getShowhomeTopBar() {
		return mConfigInfo.strShowhomeTopBar;
	}

	/**
	 * Writes strShowautoRedrawTimetime; the type part has its own pair, setShowautoRedrawTimeType
	 * and getShowautoRedrawTimeType.
	 */
	public final static void setShowautoRedrawTime(String ver) {
		mConfigInfo.strShowautoRedrawTimetime = ver;
	}

	public static String getShowautoRedrawTime() {
		return mConfigInfo.strShowautoRedrawTimetime;
	}

	/**
	 * Each endpoint string has a _wifi twin. These accessors only store and return the values; no
	 * method of this class chooses between the two, unlike getHomeUrl.
	 */
	public final static void setbase_api_wifi(String ver) {
		mConfigInfo.strbase_api_wifi = ver;
	}

	public static String getbase_api_wifi() {
		return mConfigInfo.strbase_api_wifi;
	}

	public final static void setbase_api(String ver) {
		mConfigInfo.strbase_api = ver;
	}

	public static String getbase_api() {
		return mConfigInfo.strbase_api;
	}

	public final static void setsend_api_wifi(String ver) {
		mConfigInfo.strsend_api_wifi = ver;
	}

	public static String getsend_api_wifi() {
		return mConfigInfo.strsend_api_wifi;
	}

	public final static void setsend_api(String ver) {
		mConfigInfo.strsend_api = ver;
	}

	public static String getsend_api() {
		return mConfigInfo.strsend_api;
	}

	// property
	public final static void seton_api_wifi(String ver) {
		// Saved under the stron_api_wifi tag, and its non-wifi twin below under stron_api.
		mConfigInfo.stron_api_wifi = ver;
	}

	public static String geton_api_wifi() {
		return mConfigInfo.stron_api_wifi;
	}

	public final static void seton_api(String ver) {
		mConfigInfo.stron_api = ver;
	}

	public static String geton_api() {
		return mConfigInfo.stron_api;
	}

	// property
	public final static void setoff_api_wifi(String ver) {
		// Saved under the stroff_api_wifi and stroff_api tags, in the same way as the pair above.
		mConfigInfo.stroff_api_wifi = ver;
	}

	public static String getoff_api_wifi() {
		return mConfigInfo.stroff_api_wifi;
	}

	public final static void setoff_api(String ver) {
		mConfigInfo.stroff_api = ver;
	}

	public static String getoff_api() {
		return mConfigInfo.stroff_api;
	}

	// property
	public final static void setnonwifi(String ver) {
		mConfigInfo.strnonwifi = ver;
	}

	public static String getnonwifi() {
		return mConfigInfo.strnonwifi;
	}

	public final static void setwifi(String ver) {
		mConfigInfo.strwifi = ver;
	}

	public static String getwifi() {
		return mConfigInfo.strwifi;
	}

	// strBtitle
	public final static void setBtitle(String ver) {
		// The strB fields below are plain strings saved with escapeXml, each under a tag of the
		// same name.
		mConfigInfo.strBtitle = ver;
	}

	public static String getBtitle() {
		return mConfigInfo.strBtitle;
	}

	// strBtext
	public final static void setBtext(String ver) {
		mConfigInfo.strBtext = ver;
	}

	public static String getBtext() {
		return mConfigInfo.strBtext;
	}

	// strBcancel
	public final static void setBcancel(String ver) {
		mConfigInfo.strBcancel = ver;
	}

	public static String getBcancel() {
		return mConfigInfo.strBcancel;
	}

	// strBsubmit
	public final static void setBsubmit(String ver) {
		mConfigInfo.strBsubmit = ver;
	}

	public static String getBsubmit() {
		return mConfigInfo.strBsubmit;
	}

	// strisUse
	public final static void setBeautyCameraisUse(String ver) {
		// Backed by the strisUse field and saved under the strisUse tag.
		mConfigInfo.strisUse = ver;
	}

	public static String getBeautyCameraisUse() {
		return mConfigInfo.strisUse;
	}

	public final static void setUiId(int id) {
		// Saved as decimal text and read back with Integer.valueOf, which throws on an empty
		// element.
		mConfigInfo.UiId = id;
	}

	public static int getUiId() {
		return mConfigInfo.UiId;
	}

	public final static void setupload_image_url(String id) {
		// The four upload URL fields are saved with escapeXml under tags of the same name.
		mConfigInfo.upload_image_url = id;
	}

	public static String getupload_image_url() {
		return mConfigInfo.upload_image_url;
	}

	public final static void setupload_file_url(String id) {
		mConfigInfo.upload_file_url = id;
	}

	public static String getupload_file_url() {
		return mConfigInfo.upload_file_url;
	}

	public final static void setupload_user_icon_url(String id) {
		mConfigInfo.upload_user_icon_url = id;
	}

	public static String getupload_user_icon_url() {
		return mConfigInfo.upload_user_icon_url;
	}

	public final static void setupload_user_icon_url_wifi(String id) {
		mConfigInfo.upload_user_icon_url_wifi = id;
	}

	public static String getupload_user_icon_url_wifi() {
		return mConfigInfo.upload_user_icon_url_wifi;
	}

	// strtipsText
	public final static void setchooseTagsUI(String ver) {
		// Backed by the strtipsText field and saved under the strtipsText tag.
		mConfigInfo.strtipsText = ver;
	}

	public static String getchooseTagsUI() {
		return mConfigInfo.strtipsText;
	}

	public final static void setShowautoRedrawTimeType(String ver) {
		mConfigInfo.strShowautoRedrawTimetype = ver;
	}

	public static String getShowautoRedrawTimeType() {
		return mConfigInfo.strShowautoRedrawTimetype;
	}
	
	public final static void setstrFillInPageStep(String ver) {
		// clearLoginInfo resets this to 1.
		mConfigInfo.strFillInPageStep = ver;
	}

	public static String getstrFillInPageStep() {
		return mConfigInfo.strFillInPageStep;
	}
	
	public final static void setstrLoginType(String ver) {
		// clearLoginInfo also resets this to 1.
		mConfigInfo.strLoginType= ver;
	}

	public static String getstrLoginType() {
		return mConfigInfo.strLoginType;
	}

	public final static void setThirdPartyStatOn(boolean ver) {
		// Saved under the thirdparty_stat tag as 1 or 0.
		mConfigInfo.boolThirdPartyStatOn = ver;
	}

	public static boolean getThirdPartyStatOn() {
		return mConfigInfo.boolThirdPartyStatOn;
	}
	
	public final static void sethomeHotIconDisplay(boolean ver) {
		// Saved under the homeHotIconDisplay tag as 1 or 0.
		mConfigInfo.boolhomeHotIconDisplay = ver;
	}

	public static boolean gethomeHotIconDisplay() {
		return mConfigInfo.boolhomeHotIconDisplay;
	}
}
