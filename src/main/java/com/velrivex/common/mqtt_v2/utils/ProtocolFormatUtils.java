/*
 * Builds request signatures: a module/service/method path, the body as text, a timestamp and the
 * suffix "bodyauth" are concatenated and hashed by getSHA1 into lowercase hex. Any change to field
 * order, separators or escaping changes the digest.
 */
package com.velrivex.common.mqtt_v2.utils;

import android.text.TextUtils;
import android.util.Log;

import com.velrivex.common.mqtt_v2.MQTTChat;
import com.velrivex.common.mqtt_v2.entity.MQTTChatMsg;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolFormatUtils {
	
	/**
	 * 服务器身份校验所需
	 * @param msg
	 * @return
	 */
	public static String getSenderSHA1Str(MQTTChatMsg msg) {
		//格式：模块名 + 服务名 + 方法名 + 协议内容 + 时间戳 + "bodyauth"
        String sign = "imcore" + "/" + "imcore" + "/" + "sender" + MQTTChat.msgToJsonStr(msg)+ msg.time + "bodyauth";
        // Nothing separates the path from the JSON or the JSON from msg.time, which is appended in
        // its string form.
        return getSHA1(sign);
	}
	
	/**
	 * 老版本的封装问题处理
	 * @param msg
	 * @return
	 */
	public static String getSenderSHA1StrOldedVersion (MQTTChatMsg msg) {
		//格式：模块名 + 服务名 + 方法名 + 协议内容 + 时间戳 + "bodyauth"
		String items = "";
		if (msg.type.equals("text")) {
			// For text, org.json builds items so txt_content gets JSON escaping, and escaped
			// forward slashes are then turned back into plain slashes.
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("txt_content", msg.txt_content);
				items =items+jsonObject.toString();
				items = items.replace("\\/", "/");
				JSONObject extrajson = new JSONObject();
				try {
					extrajson.put("extra", msg.extra);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String extra= extrajson.toString();
				if(TextUtils.isEmpty(extra)&&extra.length()>2){
					extra="";	
				}else {
					// Stripping the outer braces turns {"extra":...} into "extra":..., which is
					// spliced as the first member of the hand-built object.
					extra = extra.substring(1, extrajson.toString().length()-1);	
				}
				extra = extra.replace("\\/", "/");
				// items 已是完整的 JSON 对象，不再加花括号
				String sign = "imcore" + "/" + "imcore" + "/" + "sender" + "{"
						+ extra 
						+",\"from\":"+"\""+msg.from+"\""+","
						+ "\"items\":" 
						+ items+","
						+"\"peer\":"+"\""+msg.peer+"\""+","
						+ "\"sender\":" +"\""+msg.sender+"\""+"," 
						+ "\"to\":" +"\""+msg.to+"\""+","
						+ "\"type\":"+"\""+msg.type+"\""
						+"}" +msg.time + "bodyauth";
				Log.i("send", "sign--->"+sign);
				return getSHA1(sign);
			} catch (JSONException e) {
				// If building the JSON fails, control falls through to the generic path with
				// txt_content quoted by hand and no escaping.
				items =items+"\"txt_content\":"+"\""+msg.txt_content+"\"";
			}
		}
		// Media items are quoted by hand without escaping and wrapped in braces below; any other
		// type yields "items":{}.
		if (msg.type.equals("image")) {
			items =items+"\"img_thumb\":"+"\""+msg.img_thumb+"\",";
			items =items+"\"img_url\":"+"\""+msg.img_url+"\"";
		}

		if (msg.type.equals("sound")) {
			items =items+"\"sound_url\":"+"\""+msg.sound_url+"\"";
		}
		if (msg.type.equals("video")) {
			items =items+"\"video_url\":"+"\""+msg.video_url+"\"";
		}
		JSONObject extrajson = new JSONObject();
		try {
			extrajson.put("extra", msg.extra);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String extra= extrajson.toString();
		if(TextUtils.isEmpty(extra)&&extra.length()>2){
			extra="";	
		}else {
			extra = extra.substring(1, extrajson.toString().length()-1);	
		}
		extra = extra.replace("\\/", "/");
		// Keys follow a fixed alphabetical order: extra, from, items, peer, sender, to, type.
		String sign = "imcore" + "/" + "imcore" + "/" + "sender" + "{"
				+ extra 
				+",\"from\":"+"\""+msg.from+"\""+","
				+ "\"items\":" 
				+ "{" +items+"}"+","
				+"\"peer\":"+"\""+msg.peer+"\""+","
				+ "\"sender\":" +"\""+msg.sender+"\""+"," 
				+ "\"to\":" +"\""+msg.to+"\""+","
				+ "\"type\":"+"\""+msg.type+"\""
				+"}" +msg.time + "bodyauth";
		Log.i("send", "sign--->"+sign);
        return getSHA1(sign);
	}

    /*
     * 获取上传token的sign
     * */
    public static String getGetUploadTokenSHA1Str(long time) {
        // The body is always the literal "{}".
        String sign = "object_store" + "/" + "alioss" + "/" + "getUploadToken" + "{}" + time + "bodyauth";
        return getSHA1(sign);
    }

    /*
     * 上传的sign
     * */
    public static String getPocoUploadSHA1Str(long time,String upload_oss_folder) {
        // The folder string takes the body position as-is, not as JSON.
        String sign = "object_store" + "/" + "poco" + "/" + "upload" + upload_oss_folder + time + "bodyauth";
        return getSHA1(sign);
    }
	
	/**
	 * The digest covers jsonObject.toString() exactly, so the body sent must serialize identically
	 * for the signature to correspond.
	 */
	public static String getSetBaseInfoSHA1Str(JSONObject jsonObject,long time){
		 String sign = "imcore" + "/" + "client" + "/" + "setBaseInfo"  +jsonObject.toString()+ time +  "bodyauth";
		 return getSHA1(sign);
	}
	public static String getLogoutSHA1Str(JSONObject jsonObject,long time){
		 String sign = "imcore" + "/" + "client" + "/" + "logout"  +jsonObject.toString()+ time +  "bodyauth";
		 return getSHA1(sign);
	}
	public static String getHistorySHA1Str(JSONObject jsonObject,long time){
		
		 String sign = "imcore" + "/" + "chatlog" + "/" + "getChatlog"  +jsonObject.toString()+ time +  "bodyauth";
		return getSHA1(sign);
	}
	public static String getAddShieldSHA1Str(JSONObject jsonObject,long time){
		 String sign = "imcore" + "/" + "client" + "/" + "addShield"  +jsonObject.toString()+ time +  "bodyauth";
		 return getSHA1(sign);
	}
	public static String getRemoveShieldSHA1Str(JSONObject jsonObject,long time){
		 String sign = "imcore" + "/" + "client" + "/" + "removeShield"  +jsonObject.toString()+ time +  "bodyauth";
		return getSHA1(sign); 
	}
	
	public static String getAddGroupNotifySHA1Str(JSONObject jsonObject,long time){
		String sign = "imcore" + "/" + "group" + "/" + "addGroupNotify"+ jsonObject.toString()+ time+ "bodyauth";
		return getSHA1(sign); 
	}
	public static String getRemoveGroupNotifySHA1Str(JSONObject jsonObject,long time){
		String sign = "imcore" + "/" + "group" + "/" + "removeGroupNotify"+ jsonObject.toString()+ time+ "bodyauth";
		return getSHA1(sign); 
	}
	
	/**
	 * SHA1算法，返回十六进制字符串，失败时返回空串
	 * 
	 * @param decript
	 * @return
	 */
	public static String getSHA1(String decript) {
		String sha1 = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			// getBytes uses the platform default charset.
			digest.update(decript.getBytes());
			byte messageDigest[] = digest.digest();
			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			// 字节数组转换为 十六进制 数
			for (int i = 0; i < messageDigest.length; i++) {
				// A byte such as 0x0A gives "a" and is padded to "0a", so the result is always 40
				// hex characters; "" is returned only if SHA-1 is unavailable.
				String shaHex = Integer.toHexString(messageDigest[i] & 0xFF);
				if (shaHex.length() < 2) {
					hexString.append(0);
				}
				hexString.append(shaHex);
			}
			sha1 = hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return sha1;
	}

}
