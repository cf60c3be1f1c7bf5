/*
 * Reads fields from a result string held in the static sResult, which must be set before any
 * getter runs, and maps its status codes to display messages. Braces are stripped first, then
 * getContent cuts out the text between a start tag and an end tag, so resultStatus is read up to
 * ";memo" and memo up to ";result".
 */
package com.velrivex.utils;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Result extends Activity {
    private static final Map<String, String> sError = new HashMap<String, String>();
    public static String sResult;

    public Result() {
    }

    public static String getActionResult() {
        return getContent(sResult.replace("{", "").replace("}", ""), "memo=",
                ";result");
    }

    public static String getResultCode() {
        return getContent(sResult.replace("{", "").replace("}", ""),
                "resultStatus=", ";memo");
    }

    /**
     * Uses the memo text when present, otherwise the message for the status code, with a generic
     * failure message for unknown codes; an exception leaves the empty string.
     */
    public static String getResultString() {
        String result = "";
        try {
            String src = sResult.replace("{", "").replace("}", "");
            result = getContent(src, "memo=", ";result");
            if (result == null || result.length() <= 0) {
                String rs = getContent(src, "resultStatus=", ";memo");
                if (sError.containsKey(rs)) {
                    result = sError.get(rs);
                } else {
                    result = "支付失败";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    static {
        // Status code to message table, read only by getResultString.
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

    public static JSONObject string2JSON(String src, String split) {
        JSONObject json = new JSONObject();
        try {
            // split is treated as a regex; each part's key is the text before its first '=' and
            // its value is everything after, so values may contain '='. A part with no '=' throws,
            // which stops filling and keeps only the keys added so far.
            String[] arr = src.split(split);
            for (int i = 0; i < arr.length; ++i) {
                String[] arrKey = arr[i].split("=");
                json.put(arrKey[0], arr[i].substring(arrKey[0].length() + 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public static String getContent(String src, String startTag, String endTag) {
        String content = src;
        // A missing startTag gives start = tag length - 1; if the end tag is missing or comes
        // before start, substring throws and the whole src is returned. For example,
        // getContent("a=1;b=2", "a=", ";b") gives start 2 and end 3, so the result is "1".
        int start = src.indexOf(startTag) + startTag.length();
        try {
            if (endTag != null) {
                int end = src.indexOf(endTag);
                content = src.substring(start, end);
            } else {
                content = src.substring(start);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }
}
