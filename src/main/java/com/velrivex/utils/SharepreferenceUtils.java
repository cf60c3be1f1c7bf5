/*
 * Stores and reads per-user string settings in Android SharedPreferences. Each call opens a
 * private preferences file named by the prefix plus the current login uid, and it also prefixes
 * every key with that uid. Saves and reads therefore only see each other under the same login.
 */
package com.velrivex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.garnefen.circle.Configure;
import com.garnefen.circle.AppContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SharepreferenceUtils {
    /**
     * File-name prefix; the login uid is appended, e.g. uid 42 gives the file yuepai_userdata_42.
     */
    public static String sharepreferenceFileName = "yuepai_userdata_";

    /**
     * Key names for saveInfo and getStringInfo; they are stored as uid plus key, e.g.
     * 42yuepai_yue_num.
     */
    public static String yueLatestTime = "yuepai_yue_latest_time";
    public static String followLatestTime = "yuepai_follow_latest_time";
    public static String yueNum = "yuepai_yue_num";
    public static String followNum = "yuepai_follow_num";
    public static String role = "yuepai_role";
    public static String userInfoUrl = "user_info_url";
    public static String userInfoWifiUrl = "user_info_wifi_url";
    public static String searchHistory = "yuepai_search_history";

    /**
     * Writes all map entries through one editor and one synchronous commit; a null map writes
     * nothing.
     */
    public static void saveInfo(HashMap<String, String> map) {
        if (map != null) {
            SharedPreferences preference = AppContext.activity().getSharedPreferences(sharepreferenceFileName + Configure.getLoginUid(), Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = preference.edit();
            Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                ed.putString(Configure.getLoginUid() + entry.getKey(), entry.getValue());
            }
            ed.commit();
        }
    }

    /**
     * A null key or value is ignored rather than stored.
     */
    public static void saveInfo(String key, String value) {
        if (key != null && value != null) {
            SharedPreferences preference = AppContext.activity().getSharedPreferences(sharepreferenceFileName + Configure.getLoginUid(), Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = preference.edit();
            ed.putString(Configure.getLoginUid() + key, value);
            ed.commit();
        }
    }

    /**
     * Returns the empty string when nothing is stored for this uid and key, so a missing entry
     * looks the same as a saved empty value.
     */
    public static String getStringInfo(String key) {
        SharedPreferences preference = AppContext.activity().getSharedPreferences(sharepreferenceFileName + Configure.getLoginUid(), Context.MODE_PRIVATE);
        return preference.getString(Configure.getLoginUid() + key, "");
    }

}
