/*
 * Builds request signatures: each method joins a route string, a body text and a timestamp, ends
 * with the literal bodyauth, and passes the result to getSHA1 for a 40-character lowercase hex
 * digest. getSenderSHA1Str assembles a chat message body by hand with keys in a fixed order
 * (extra, from, items, peer, sender, to, type). Any change to that order, to quoting or to slash
 * escaping changes the digest.
 */
package com.gardenix.common.mqtt_v2.utils;

import android.text.TextUtils;
import android.util.Log;

import com.gardenix.common.mqtt_v2.entity.MQTTChatMsg;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolFormatUtils {

	public static String getSenderSHA1Str(MQTTChatMsg msg){	
		String sign2 = "";
		
		if (msg.type.equals("text")) {
			org.json.JSONObject obj2 = new org.json.JSONObject();
			try {
				obj2.put("txt_content", msg.txt_content);
				sign2 += obj2.toString();
				// Turns any \/ escape in the JSON text back into a plain slash before hashing.
				sign2 = sign2.replace("\\/", "/");
				
				obj2 = new org.json.JSONObject();
				try {
					obj2.put("extra", msg.extra);
				} catch (JSONException e1) {
					
					e1.printStackTrace();
				}
				
				String newsign = obj2.toString();
				
				if (TextUtils.isEmpty(newsign) && newsign.length() > 2) {
					newsign = "";
				} else {
					// Drops the outer braces of {"extra":...}, leaving a bare "extra":... pair
					// that is spliced in as the body's first key; with msg.extra null, put stores
					// nothing, so newsign ends up empty.
					newsign = newsign.substring(1, obj2.toString().length() -1);
				}
				newsign =newsign.replace("\\/", "/");
				
				// Example: with from a and text hi, the body reads
				// {"extra":...,"from":"a","items":{"txt_content":"hi"},...,"type":"text"},
				// followed directly by msg.time and bodyauth.
				sign2 = "imcore/imcore/sender{" + newsign + ",\"from\":\"" + msg.from + "\",\"items\":" + sign2 + ",\"peer\":\"" + msg.peer + "\",\"sender\":\"" + msg.sender + "\",\"to\":\"" + msg.to + "\",\"type\":\"" + msg.type + "\"}" + msg.time + "bodyauth";
				Log.i("send", "sign--->" + sign2);
				
				return getSHA1(sign2);
				
			} catch (JSONException e) {
				// If building the JSON fails, the text joins the hand-built items string and
				// control falls through to the shared path below, which wraps items in braces.
				sign2 += "\"txt_content\":" + "\"" + msg.txt_content + "\"";
			}
		}
		
		
		if (msg.type.equals("image")) {
			sign2 += "\"img_thumb\":\"" + msg.img_thumb + "\",";
			sign2 += "\"img_url\":\"" + msg.img_url + "\"";
		}
		
		if (msg.type.equals("sound")) {
			sign2 += "\"sound_url\":\"" + msg.sound_url + "\"";
		}
		
		if (msg.type.equals("video")) {
			sign2 += "\"video_url\":\"" + msg.video_url + "\"";
		}
		
		org.json.JSONObject obj2 = new org.json.JSONObject();
		try {
			obj2.put("extra", msg.extra);
		} catch (JSONException e1) {
			
			e1.printStackTrace();
		}
		
		String newsign = obj2.toString();
		
		if (TextUtils.isEmpty(newsign) && newsign.length() > 2) {
			newsign = "";
		} else {
			newsign = newsign.substring(1, obj2.toString().length() -1);
		}
		newsign =newsign.replace("\\/", "/");
		
		sign2 = "imcore/imcore/sender{" + newsign + ",\"from\":\"" + msg.from + "\",\"items\":{" + sign2 + "},\"peer\":\"" + msg.peer + "\",\"sender\":\"" + msg.sender + "\",\"to\":\"" + msg.to + "\",\"type\":\"" + msg.type + "\"}" + msg.time + "bodyauth";
		Log.i("send", "sign--->" + sign2);
		
		return getSHA1(sign2);
		
	}
	
	/**
	 * The body is empty, so the hashed text is the route, then {}, then the time, then bodyauth.
	 */
	public static String getGetUploadTokenSHA1Str(long time){
		String sign2 = "";
		sign2 = "object_store/alioss/getUploadToken{}" + time +"bodyauth";
		
		return getSHA1(sign2);
	}
	
	public static String getPocoUploadSHA1Str(long time, String fileName){
		String sign2 = "";
		sign2 = "object_store/poco/upload" + fileName + time + "bodyauth";
		
		return getSHA1(sign2);
	}
	
	public static String getSetBaseInfoSHA1Str(org.json.JSONObject json, long time){
		String sign2 = "";
		sign2 = "imcore/client/setBaseInfo" + json.toString() + time+"bodyauth";
		
		return getSHA1(sign2);
	}
	
	public static String getLogoutSHA1Str(org.json.JSONObject json, long time){
		String sign2 = "";
		sign2 = "imcore/client/logout" + json.toString() + time+"bodyauth";
		
		return getSHA1(sign2);
	}
	
	public static String getAddShieldSHA1Str(org.json.JSONObject json, long time){
		String sign2 = "";
		sign2 = "imcore/client/addShield" + json.toString() + time + "bodyauth";
		
		return getSHA1(sign2);
	}
	
	public static String getRemoveShieldSHA1Str(org.json.JSONObject json, long time){
		String sign2 = "";
		sign2 = "imcore/client/removeShield" + json.toString() + time + "bodyauth";
		
		return getSHA1(sign2);
	}
	

	/**
	 * Hashes the input's default-charset bytes and returns an empty string if SHA-1 is
	 * unavailable.
	 */
	public static String getSHA1(String decript) {
		try {
			MessageDigest digest = MessageDigest
					.getInstance("SHA-1");
			digest.update(decript.getBytes());
			byte messageDigest[] = digest.digest();
			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			// 字节数组转换为 十六进制 数
			for (int i = 0; i < messageDigest.length; i++) {
				// Masking with 0xFF stops a negative byte from sign-extending: byte -1 gives ff,
				// not ffffffff.
				String shaHex = Integer.toHexString(messageDigest[i] & 0xFF);
				// Pads single digits so each byte takes two characters: byte 10 gives 0a.
				if (shaHex.length() < 2) {
					hexString.append(0);
				}
				hexString.append(shaHex);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}
	
}
