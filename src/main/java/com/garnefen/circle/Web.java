/*
 * Client calls to the app's HTTP backend: filing a report, fetching incomplete-order entries,
 * uploading image files and a signed GET call. report, getIncompleteOrder and uploadImages go
 * through HttpExecutor and read a JSON reply whose "code" of "0" means success, copying the server
 * "message" and other results into the caller's attribute map. call opens HttpURLConnection itself
 * on a URL built by getHashUrl, which sorts the parameters with sComparator, percent-encodes them
 * and appends an MD5 hash. JSON parse errors are caught and turned into the method's failure
 * value.
 */
package com.garnefen.circle;

import android.util.Pair;

import com.velrivex.utils.HttpExecutor;
import com.velrivex.utils.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Web {

    /**
     * One entry of the incomplete-order list: desc comes from the reply's "str" field, url from
     * "url" and wifiUrl from "wifi_url".
     */
    public static class IncompleteOrderInfo {
        public String desc;
        public String url;
        public String wifiUrl;
    }

    // 举报
    public static boolean report(String from_send_id, String to_send_id, String type, String cause, String remark
            , final HashMap<String, String> attribute) {
        // Posts a report; from_send_id goes out as "by_informer" and to_send_id as "to_informer".
        // Returns true only when the reply parses and its "code" is "0". When a reply arrives and
        // attribute is non-null, attribute gets "success" as "1" or "0" plus "message", which is
        // null if absent; with no reply attribute is left untouched.
        boolean success = false;
        String result = null;
        HttpExecutor http = new HttpExecutor();
        ArrayList<Pair<String, String>> param = new ArrayList<Pair<String, String>>();
        param.add(new Pair<String, String>("to_informer", to_send_id));
        param.add(new Pair<String, String>("by_informer", from_send_id));
        param.add(new Pair<String, String>("data", type));
        param.add(new Pair<String, String>("cause", cause));
        param.add(new Pair<String, String>("remark", remark));
        String url = "http://app.example/mobile_app/user/add_examine_report.php";
        result = http.openUrl(url, "POST", param, null, null);
        PLog.out("report:" + result);
        if (result != null) {
            String message = null;
            try {
                // A reply without "code" throws here before the message is read, so success stays
                // false and message null.
                JSONObject json = new JSONObject(result);
                String code = json.getString("code");
                if (code != null && code.equals("0")) {
                    success = true;
                }
                if (json.has("message")) {
                    message = json.getString("message");
                }
            } catch (JSONException e) {
            }

            if (attribute != null) {
                attribute.put("success", success ? "1" : "0");
                attribute.put("message", message);
            }
        }
        return success;
    }

    /**
     * Sends both ids as a GET and returns null when there is no reply, the code is not "0", or
     * data has no "value". The array has one slot per element of "value"; if parsing fails
     * partway, the array already built is returned with its remaining slots null. Only "message"
     * is written to attribute.
     */
    public static IncompleteOrderInfo[] getIncompleteOrder(String from_send_id, String to_send_id, final HashMap<String, String> attribute) {
        IncompleteOrderInfo[] ci = null;
        HttpExecutor http = new HttpExecutor();
        ArrayList<Pair<String, String>> param = new ArrayList<Pair<String, String>>();
        param.add(new Pair<String, String>("from_send_id", from_send_id));
        param.add(new Pair<String, String>("to_send_id", to_send_id));
        String url = "http://app.example/mobile_app/event/get_date_info.php";
        String result = http.openUrl(url, "GET", param, null, null);
        PLog.out("getIncompleteOrder:" + result);
        if (result != null) {
            String message = null;
            try {
                JSONObject json = new JSONObject(result);
                String code = json.getString("code");
                if (code != null && code.equals("0")) {
                    JSONObject jdata = json.getJSONObject("data");
                    if (jdata.has("value")) {
                        JSONArray arr = jdata.getJSONArray("value");
                        if (arr != null) {
                            ci = new IncompleteOrderInfo[arr.length()];
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject jo = arr.getJSONObject(i);
                                if (jo != null) {
                                    IncompleteOrderInfo _ci = new IncompleteOrderInfo();
                                    _ci.desc = jo.getString("str");
                                    _ci.url = jo.getString("url");
                                    _ci.wifiUrl = jo.getString("wifi_url");
                                    ci[i] = _ci;
                                }
                            }
                        }
                    }
                }
                if (json.has("message")) {
                    message = json.getString("message");
                }
            } catch (JSONException e) {
            }

            if (attribute != null) {
                attribute.put("message", message);
            }
        }
        return ci;
    }

    /**
     * Uploads each local path in fileUrl as a multipart file under the field "opus", with the
     * postValue entries as form fields, and reports progress through pListener. Returns false at
     * once for a null or empty list. On success attribute gets "urls" as a String[]; on a parsed
     * failure it gets "code" and "message"; nothing is written when there is no reply or it fails
     * to parse.
     */
    public static boolean uploadImages(String url, String[] fileUrl, HashMap<String, String> postValue, final HashMap<String, Object> attribute, HttpExecutor.HttpProgressListener pListener) {
        if (fileUrl == null || fileUrl.length == 0)
            return false;


        ArrayList<Pair<String, String>> param = new ArrayList<Pair<String, String>>();
        if (postValue != null) {
            for (Map.Entry<String, String> e : postValue.entrySet()) {
                param.add(new Pair<String, String>(e.getKey(), e.getValue()));
            }
        }

        // 生成图片名字互不重合
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        String strDate = df.format(new Date());
        String strRand = String.format(Locale.CHINA, "%d", (int) (Math.random() * 10000));

        ArrayList<HttpExecutor.PostFile> postFiles = new ArrayList<HttpExecutor.PostFile>();
        if (fileUrl != null) {
            int i = 1;
            for (String str : fileUrl) {
                String strIdx = strDate + strRand + i;

                String imgFullName;
                int posNo = str.lastIndexOf('.');
                if (posNo != -1) {
                    imgFullName = strIdx + str.substring(str.lastIndexOf('.'));
                } else {
                    imgFullName = strIdx + ".jpg";
                }
                postFiles.add(new HttpExecutor.PostFile("opus", str, imgFullName));
                i++;
            }
        }
        HttpExecutor http = new HttpExecutor();
        String result = http.openUrl2(url, "POST", param, postFiles, null, pListener);
        if (result != null) {
            PLog.out(result);
            try {
                JSONObject json = new JSONObject(result);
                String[] picUrl = null;
                // "url" may be a single string or an array; both become picUrl, and any other type
                // leaves it null, which counts as failure.
                if (json.has("url")) {
                    Object object = json.get("url");
                    if (object instanceof String) {
                        picUrl = new String[1];
                        picUrl[0] = json.getString("url");
                    } else if (object instanceof JSONArray) {
                        ArrayList<String> temp = new ArrayList<String>();
                        JSONArray arr = (JSONArray) object;
                        for (int i = 0; i < arr.length(); i++) {
                            temp.add(arr.getString(i));
                        }
                        picUrl = temp.toArray(new String[temp.size()]);
                    }
                }

                String code = null;
                if (json.has("code")) {
                    code = json.getString("code");
                }

                String message = null;
                if (json.has("message")) {
                    message = json.getString("message");
                }
                // json表示成功返回true
                if (code != null && code.equals("0") && picUrl != null && picUrl.length > 0) {
                    attribute.put("urls", picUrl);
                    return true;
                } else {
                    attribute.put("code", code);
                    attribute.put("message", message);
                }
            } catch (Exception e) {
            }
        }
        // 上传不成功
        return false;
    }

    /**
     * Sends a GET to the hashed URL from getHashUrl. If the JSON reply has code "0", it copies
     * every key of data.value into outValues as strings and returns true, even when value is
     * absent. A non-200 status, a non-"0" code or any exception returns false.
     */
    public static boolean call(final String url, final Pair<String, String>[] args
            , final HashMap<String, String> outValues) {
        String hurl = getHashUrl(url, args);
        try {
            URL u = new URL(hurl);
            System.out.println(hurl);
            HttpURLConnection conn = (HttpURLConnection) u.openConnection();
            // Redirects are handled by hand below so that a 302 can be followed with its
            // set-cookie value sent as Cookie. Only one hop is followed, and a 302 without
            // Location stays a non-OK status.
            conn.setInstanceFollowRedirects(false);
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(30000);
            conn.setDoInput(true);

            int code = conn.getResponseCode();

            if (code == HttpURLConnection.HTTP_MOVED_TEMP) {
                String location = conn.getHeaderField("Location");
                String cookie = conn.getHeaderField("set-cookie");
                if (location != null) {
                    System.out.println("Location:" + location);
                    conn.disconnect();
                    u = new URL(location);
                    conn = (HttpURLConnection) u.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(20000);
                    conn.setReadTimeout(30000);
                    conn.setDoInput(true);
                    if (cookie != null) {
                        System.out.println("Cookie: set");
                        conn.setRequestProperty("Cookie", cookie);
                    }
                    code = conn.getResponseCode();
                }
            }

            if (code == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                InputStreamReader isReader = new InputStreamReader(in);
                BufferedReader reader = new BufferedReader(isReader);
                StringBuffer sb = new StringBuffer();
                String line;
                // readLine strips line ends, so each line gets "\n" back before the body is parsed
                // as JSON.
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                reader.close();
                isReader.close();

                JSONObject json = new JSONObject(sb.toString());
                String rcode = json.getString("code");
                if (rcode != null && rcode.equals("0")) {
                    JSONObject data = json.getJSONObject("data");
                    if (data.has("value")) {
                        JSONObject value = data.getJSONObject("value");
                        if (value != null) {
                            JSONArray names = value.names();
                            if (names != null) {
                                for (int i = 0; i < names.length(); i++) {
                                    outValues.put(names.getString(i), value.getString(names.getString(i)));
                                }
                            }
                        }
                    }
                    return true;
                }
            } else {
                System.out.println("" + conn.getResponseMessage());
            }
        } catch (Exception e) {
            System.out.println("" + e.getMessage());
        }
        return false;
    }

    /**
     * Builds the signed URL. Example: url "U" with args ("b","2"),("A","1") sorts to A then b,
     * giving "U?A=1&b=2". The MD5 of that string plus a fixed suffix is then appended as
     * "&hash=…". With null or empty args the result is "U?hash=…". The sort reorders the caller's
     * array in place.
     */
    private static String getHashUrl(final String url, Pair<String, String>[] args) {
        String nurl = url;
        if (args != null) {
            // 参数排序
            Arrays.sort(args, sComparator);

            // 连接成字符串
            boolean and = url.contains("?");
            String param = "";
            for (int i = 0; i < args.length; i++) {
                if (i == 0 && !and) {
                    param += "?";
                } else {
                    param += "&";
                }
                param += encodeParam(args[i].first);
                param += "=";
                param += encodeParam(args[i].second);
            }
            nurl += param;
        }

        // 增入秘钥hash
        String t = nurl + "HASH_SALT_PLACEHOLDER";
        String hash = Utils.md5sum(t);
        if (args != null && args.length > 0) {
            nurl += "&hash=";
        } else {
            nurl += "?hash=";
        }
        nurl += hash;

        return nurl;
    }

    /**
     * Percent-encodes as UTF-8, so "a b" becomes "a+b"; null is returned as null, which string
     * concatenation in getHashUrl turns into the text "null".
     */
    private static String encodeParam(String s) {
        if (s == null) {
            return null;
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /**
     * Orders pairs by key only, ignoring ASCII letter case: lowercase 'a'–'z' (0x61–0x7A) are
     * shifted down by 0x20 to uppercase before comparing, so "ab" sorts before "AC". When one key
     * is a prefix of the other, the shorter one sorts first.
     */
    private static Comparator<Pair<String, String>> sComparator = new Comparator<Pair<String, String>>() {

        @Override
        public int compare(Pair<String, String> lhs, Pair<String, String> rhs) {
            if (lhs == null || rhs == null) {
                return 0;
            }
            int len1 = lhs.first.length();
            int len2 = rhs.first.length();
            for (int i = 0; i < len1 && i < len2; i++) {
                char c1 = lhs.first.charAt(i);
                char c2 = rhs.first.charAt(i);
                if (c1 > 0x60 && c1 < 0x7B) {
                    c1 -= 0x20;
                }
                if (c2 > 0x60 && c2 < 0x7B) {
                    c2 -= 0x20;
                }
                if (c1 > c2) {
                    return 1;
                } else if (c1 < c2) {
                    return -1;
                }
            }
            return len1 > len2 ? 1 : -1;
        }

    };
}
