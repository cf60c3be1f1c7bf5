/*
 * Extracts fields from the payment result text in sResult after removing all braces.
 * getActionResult takes the text between "memo=" and ";result", and getResultCode the text between
 * "resultStatus=" and ";memo". getResultString falls back from the memo to a message looked up by
 * status code, or a generic failure text. sResult must be set first; only getResultString catches
 * the error a null value causes.
 */
package com.gardenix.utils;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支付宝返回信息处理类
 *
 */
public class Result extends Activity {

	/**
	 * Raw result text set by the caller before any getter runs.
	 */
	public static String sResult;
	/**
	 * Maps result status codes to user-facing messages.
	 */
	private static final Map<String, String> sError = new HashMap<String, String>();
	
	static {
		sError.put("9000", "订单支付成功");
		sError.put("4000", "系统异常");
		sError.put("4001", "参数错误");
		sError.put("4003", "该用户绑定的支付宝账户被冻结或不允许支付");
		sError.put("4004", "该用户已解除绑定");
		sError.put("4005", "绑定失败或没有绑定");
		sError.put("4006", "订单支付失败");
		sError.put("4010", "重新绑定账户");
		sError.put("6000", "支付服务正在进行升级操作");
		sError.put("6001", "用户中途取消支付操作");
		sError.put("7001", "网页支付失败");
	}
	
	/**
	 * 获取response中的返回信息
	 */
	public static String getActionResult() {
		// Example: "resultStatus={9000};memo={};result={x}" becomes
		// "resultStatus=9000;memo=;result=x", so this returns "".
		return getContent(sResult.replace("{", "").replace("}", ""), "memo=", ";result");
	}
	
	public static String getResultCode() {
		// The same example returns "9000".
		return getContent(sResult.replace("{", "").replace("}", ""), "resultStatus=", ";memo");
	}
	
	/** 
	 * 获取response
	 */
	public static String getResultString() {
		String resultSrc = "";
		try {
			String src = sResult.replace("{", "").replace("}", "");
			resultSrc = getContent(src, "memo=", ";result");
			// An empty memo triggers the lookup by status code.
			if(null == resultSrc || resultSrc.length() <= 0){
				String rs = getContent(src, "resultStatus=", ";memo");
				if(sError.containsKey(rs)) {
					resultSrc = sError.get(rs);
				} else {
					resultSrc = "支付失败";
				}
			}

			
		} catch (Exception e) {
			// Any exception, including a null sResult, returns "" because resultSrc is unchanged.
			e.printStackTrace();
		}
		return resultSrc;
	}
	
	
	/**
	 * 将String转化为JSON串
	 */
	public static JSONObject string2JSON(String src, String split) {
	    // split is a regular expression. Example: "a=1&b=x=y" with "&" gives a=1 and b=x=y. A
	    // piece without '=' throws, so the pieces after it are left out.
	    JSONObject json = new JSONObject();
	    try {
	    	String[] arr = src.split(split);
		    for (int i = 0; i < arr.length; i++) {
		        String[] arrKey = arr[i].split("=");
		        json.put(arrKey[0], arr[i].substring(arrKey[0].length() + 1));
		    }
	    } catch(Exception e) {
	    	e.printStackTrace();
	    }
	    
	    return json;
	}

	/**
	 * 过滤字符串
	 */
	public static String getContent(String src, String startTag, String endTag) {
		String content = src;
		
		int start = src.indexOf(startTag);
		start += startTag.length();
		try {
			if(endTag != null) {
				int end = src.indexOf(endTag);
				// A missing endTag gives -1 and substring throws, so the whole src comes back
				// unchanged.
				content = src.substring(start, end);
			} else {
				content = src.substring(start);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return content;
	}
	
}
