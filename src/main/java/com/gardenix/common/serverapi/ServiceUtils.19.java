/*
 * Wraps a set of server endpoints for cities, credits, phone binding, suggestions, complaints and
 * the user page. Each public method takes a JSON parameter object and sends it through
 * getServiceJSON, or getLink for complaints, using the URL and HTTP method held in a two-element
 * constant array. It then passes the response text to a private decoder. Most decoders share one
 * envelope check: the top-level "code" must equal 200 and "data" must be a non-empty value holding
 * nested JSON, usually with a "result" or "status" member. Decoders catch every exception, so
 * callers get null, a "defeat" string or a partly filled object instead of a throw. getCacheUiMine
 * reads user-page data from a local file rather than the network.
 */
package com.gardenix.common.serverapi;

import android.text.TextUtils;
import com.gardenix.common.circle.CircleInfo;
import com.gardenix.common.friendbytag.CupidData;
import com.gardenix.common.mqtt_v2.entity.MQTTChatMsg;
import com.gardenix.common.mqtt_v2.entity.MQTTChatUser;
import com.gardenix.common.mypage.MyInfo;
import com.gardenix.utils.JSONQuery;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static; the only shared state is the endpoint table and the cache file name.
 */
public class ServiceUtils {

    /**
     * Each endpoint constant is a pair: index 0 is the full URL, and index 1 is the HTTP method
     * string passed as the third argument to the request helper.
     */
    private static final String[] URL_POST_COMPLAIN_CIRCLE = new String[] {
            "https://api.service.example/prod/public/index.php?r=WebView/Complain", "POST" };
    /**
     * 获取城市列表
     */
    private static final String[] URL_GET_CITY_LIST_WIFI = new String[] {
            "https://api.service.example/prod/public/index.php?r=common/getCityList", "GET" };
    
    /**
     * 获取C币 礼券规则 + 记录
     */
    private static final String[] URL_GET_CREDIT_LIST_WIFI = new String[] {
            "https://api.service.example/prod/public/index.php?r=Credit/CreditList", "GET" };
    
    /**
     * 领取C币 礼券
     */
    private static final String[] URL_GET_RECEIVE_CREDIT_WIFI = new String[] {
            "https://api.service.example/prod/public/index.php?r=Credit/GetCredit", "GET" };
    
    /**
     * 查询用户总的C币 礼券数
     */
    private static final String[] URL_GET_USEABLE_CREDIT_WIFI = new String[] {
            "https://api.service.example/prod/public/index.php?r=Credit/QueryCredit", "GET" };

    
    
    /**
     * 绑定手机号
     */
    private static final String[] URL_BIND_PHONE_WIFI = new String[] {
            "https://api.service.example/prod/public/index.php?r=User/BindMobile", "POST" };

    /**
     * 绑定手机获取短信验证码
     */
    private static final String[] URL_GET_BIND_PHONE_CODE_WIFI = new String[] {
            "https://api.service.example/prod/public/index.php?r=MessageVerify/SendBindMobileVerifyCode", "POST" };
    
    /**
     * 提交建议
     */
    private static final String[] URL_REQ_SUGGEST_WIFI = new String[] {
            "https://api.service.example/prod/public/index.php?r=complain/suggest", "POST" };
    
    /**
     * 用户页面信息
     */
    private static final String[] URL_GET_UIMINE_WIFI = new String[] {
            "https://api.service.example/prod/public/index.php?r=UiMine/Index", "GET" };
    
    
    /**
     * File name that getCacheUiMine reads through getFileJson; it is not final, so it can be
     * reassigned at run time.
     */
    private static String mLoginUserInfoCacheName = "mypage.json";

    /**
     * Reads a like/follow state from "data.result" into a new cupidstate. getString throws when
     * "state", "follow_state" or "avatar" is absent, and the catch turns that into null, so a
     * reply missing any one of the three yields no object at all.
     */
    private static CupidData.cupidstate decodeinterest(final String result) {
        if(!TextUtils.isEmpty(result)){
            try {
                JSONObject jsonObject = new JSONObject(result);
                // has() guards getInt, so a body such as {"msg":"x"} or {"code":500} falls through
                // to the null at the end of the try instead of throwing.
                if(jsonObject.has("code") && jsonObject.getInt("code") == 200){
                    if(!jsonObject.has("data") || TextUtils.isEmpty(jsonObject.getString("data"))){
                        return null;
                    }
                    // "data" is read with getString and parsed again; org.json coerces a nested
                    // object to its JSON text, so this accepts either an embedded object or a
                    // JSON-encoded string.
                    JSONObject dataObj = new JSONObject(jsonObject.getString("data"));
                    if(dataObj.has("result")){
                        CupidData.cupidstate cstate = new CupidData.cupidstate();
                        JSONObject dObj = new JSONObject(dataObj.getString("result"));
                        // Key mapping: "state" goes to like_state and "follow_state" goes to
                        // care_state.
                        cstate.like_state = dObj.getString("state");
                        cstate.care_state = dObj.getString("follow_state");
                        cstate.avatar = dObj.getString("avatar");
                        return cstate;
                        
                    }
                    
                }
                // Reached when code is not 200 or when data has no "result" member.
                return null;
            } catch (Exception e) {
            }
        }
        return null;
    }
    
    /**
     * 获取城市列表
     */
    public static List<PageDataInfo.CityInfo> getCityList(JSONObject paramsJson) {
        // The raw response goes straight to decodeCity, so an empty response and a parse error
        // both surface to the caller as null.
        String url = URL_GET_CITY_LIST_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_CITY_LIST_WIFI[1]);
        return decodeCity(result);
    }    
    
    /**
     * Builds a location tree at most three levels deep. Each entry of data.result becomes a
     * top-level CityInfo, its "child" array becomes childs, and each of those entries may carry
     * one more "child" array; anything nested deeper is not read. location_id, location_name,
     * parent_id and root_id are copied only when present, so absent keys leave CityInfo's
     * defaults.
     */
    private static List<PageDataInfo.CityInfo> decodeCity(final String result) {
        if(!TextUtils.isEmpty(result)){
            try {
                JSONObject jsonObject = new JSONObject(result);
                if(jsonObject.has("code") && jsonObject.getInt("code") == 200){
                    if(!jsonObject.has("data") || TextUtils.isEmpty(jsonObject.getString("data"))){
                        return null;
                    }
                    JSONObject dataObj = new JSONObject(jsonObject.getString("data"));
                    // Without "result" the method drops to the final null rather than returning an
                    // empty list.
                    if(dataObj.has("result")){
                        List<PageDataInfo.CityInfo> citys = new ArrayList<PageDataInfo.CityInfo>();

                        // An empty array "[]" gives an empty list, not null, so callers must
                        // handle both cases.
                        JSONArray citysArr = new JSONArray(dataObj.getString("result"));
                        for (int i = 0; i < citysArr.length(); i++) {
                            // opt returns Object and the cast expects every element to be an
                            // object; any other element type throws ClassCastException, the catch
                            // below swallows it, and the whole list is discarded as null.
                            JSONObject  cityObj = (JSONObject) citysArr.opt(i);
                            PageDataInfo.CityInfo cityInfo = new PageDataInfo.CityInfo();
                            
                            
                            if(cityObj.has("location_id")){
                                cityInfo.locationId = cityObj.getString("location_id");
                                
                            }
                            
                            if(cityObj.has("location_name")){
                                cityInfo.locationName = cityObj.getString("location_name");
                            }

                            if(cityObj.has("parent_id")){
                                cityInfo.parentId = cityObj.getString("parent_id");
                            }
                            
                            if(cityObj.has("root_id")){
                                cityInfo.rootId = cityObj.getString("root_id");
                            }
                            
                            // childs is assigned only here. An entry with no "child" key or an
                            // empty string keeps CityInfo's default. An entry with "child":[] gets
                            // an empty list, because TextUtils.isEmpty("[]") is false.
                            if(cityObj.has("child") && !TextUtils.isEmpty(cityObj.getString("child"))){
                                cityInfo.childs = new ArrayList<PageDataInfo.CityInfo>();
                                JSONArray provincesArr = new JSONArray(cityObj.getString("child"));
                                for (int j = 0; j < provincesArr.length(); j++) {
                                    JSONObject  provinceObj = (JSONObject) provincesArr.opt(j);
                                    PageDataInfo.CityInfo provinceInfo = new PageDataInfo.CityInfo();
                                    
                                    if(provinceObj.has("location_id")){
                                        provinceInfo.locationId = provinceObj.getString("location_id");
                                    }
                                    
                                    if(provinceObj.has("location_name")){
                                        provinceInfo.locationName = provinceObj.getString("location_name");
                                    }
                                    
                                    if(provinceObj.has("parent_id")){
                                        provinceInfo.parentId = provinceObj.getString("parent_id");
                                    }
                                    
                                    if(provinceObj.has("root_id")){
                                        provinceInfo.rootId = provinceObj.getString("root_id");
                                    }

                                    // The same rule applies one level down: a second-level entry
                                    // gets its own childs list only when its "child" value is
                                    // non-empty text.
                                    if(provinceObj.has("child") && !TextUtils.isEmpty(provinceObj.getString("child"))){
                                        provinceInfo.childs = new ArrayList<PageDataInfo.CityInfo>();
                                        JSONArray secondArr = new JSONArray(provinceObj.getString("child"));
                                        for (int k = 0; k < secondArr.length(); k++) {
                                            JSONObject  secondObj = (JSONObject) secondArr.opt(k);
                                            PageDataInfo.CityInfo secondInfo = new PageDataInfo.CityInfo();
                                            
                                            if(secondObj.has("location_id")){
                                                secondInfo.locationId = secondObj.getString("location_id");
                                            }
                                            
                                            if(secondObj.has("location_name")){
                                                secondInfo.locationName = secondObj.getString("location_name");
                                            }
                                            
                                            if(secondObj.has("parent_id")){
                                                secondInfo.parentId = secondObj.getString("parent_id");
                                            }
                                            
                                            if(secondObj.has("root_id")){
                                                secondInfo.rootId = secondObj.getString("root_id");
                                            }
                                            provinceInfo.childs.add(secondInfo);
                                        }
                                        
                                    }
                                   
                                    cityInfo.childs.add(provinceInfo);
                                }
                                
                            }
                            
                           
                            
                            // Top-level entries keep the server's order, so list position i
                            // matches index i of data.result; children keep their array order too.
                            citys.add(cityInfo);
                        }
                        
                        return citys;
                    }
                }
            } catch (Exception e) {
            }
        }
        return null;
    }
    
    

    public static ArrayList<MQTTChatUser> getChatUserInfos(JSONObject paramsJson) {
        return null;
    }
    

    public static ArrayList<MQTTChatMsg> getMsgHistory(JSONObject paramsJson) {
        return null;
    }
    
    
    
    /**
     * This endpoint goes through getLink instead of getServiceJSON, and the response body is
     * returned undecoded to the caller.
     */
    public static String complain(JSONObject paramsJson) {
        String url = URL_POST_COMPLAIN_CIRCLE[0];
        String result = getLink(url, paramsJson, URL_POST_COMPLAIN_CIRCLE[1]);
        return result;
    }
    
    /**
     * Creates the YONSuccessInfo before parsing, so any non-empty input returns a non-null object
     * even when parsing fails; only null or empty input returns null. With code 200 it copies
     * data.result as text and data.status code and msg when present. A reply without "data"
     * returns the still-empty object.
     */
    private static CircleInfo.YONSuccessInfo decodeComplainData(final String result) {
        CircleInfo.YONSuccessInfo successInfo = null;
        if (result != null && !TextUtils.isEmpty(result)) {
            try {
                successInfo = new CircleInfo.YONSuccessInfo();
                JSONObject jsonObject = new JSONObject(result);
                if(jsonObject.has("code") && jsonObject.getInt("code") == 200){
                    if(!jsonObject.has("data")){
                        return successInfo;
                    }
                    JSONObject jsonObject2 = new JSONObject(jsonObject.getString("data"));
                    if(jsonObject2.has("result")){
                        successInfo.result = jsonObject2.getString("result");
                    }
                    if(jsonObject2.has("status")){
                        JSONObject resultObject = new JSONObject(jsonObject2.getString("status"));
                        if(resultObject.has("code")){
                            successInfo.code = resultObject.getInt("code");
                        }
                        
                        if(resultObject.has("msg")){
                            successInfo.message = resultObject.getString("msg");
                        }
                    }
                }
            } catch (Exception e) {
                // This is the one decoder that prints its failure; the partly filled object is
                // still returned.
                e.printStackTrace();
            }
        }
        return successInfo;
    }
    
    
    /**
     * 获取C币 礼券规则 + 记录
     */
    public static List<PageDataInfo.CreditInfo> getCreditList(JSONObject paramsJson) {
        String url = URL_GET_CREDIT_LIST_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_CREDIT_LIST_WIFI[1]);
        return decodeCreditListRes(result);
    }    
    
    /**
     * Turns data.result, an array of credit records, into CreditInfo objects in array order. Each
     * listed key is copied only if present. Any failed envelope check returns null, while a result
     * of "[]" passes the isEmpty test and yields an empty list.
     */
    private static List<PageDataInfo.CreditInfo> decodeCreditListRes(final String result) {
        JSONObject jsonObject;
        if(result == null || TextUtils.isEmpty(result)){
            return null;
        }
        try {
            jsonObject = new JSONObject(result);
            // Evaluation order matters: has("code") runs before getInt, and has("data") runs
            // before getString. A missing key therefore returns null at this check instead of
            // throwing.
            if(!jsonObject.has("code") || jsonObject.getInt("code") != 200 || !jsonObject.has("data") || TextUtils.isEmpty(jsonObject.getString("data"))){
                return null;
            }
            
            JSONObject dataJson = new JSONObject(jsonObject.getString("data"));
            if(!dataJson.has("result") || TextUtils.isEmpty(dataJson.getString("result"))){
                return null;
            }
            
            List<PageDataInfo.CreditInfo> mCreditList = new ArrayList<PageDataInfo.CreditInfo>();
            JSONArray jsonArray = new JSONArray(dataJson.getString("result"));
            for(int i = 0; i < jsonArray.length(); i++){
                // The cast expects object elements; a non-object element throws, and the catch
                // returns null for the whole list.
                JSONObject mCreditJson = (JSONObject) jsonArray.opt(i);
                PageDataInfo.CreditInfo mCredit = new PageDataInfo.CreditInfo();
                if(mCreditJson.has("user_id")){
                    mCredit.userId = mCreditJson.getString("user_id");
                }
                if(mCreditJson.has("act_id")){
                    mCredit.actId = mCreditJson.getString("act_id");
                }
                if(mCreditJson.has("receive_id")){
                    mCredit.receive_id = mCreditJson.getString("receive_id");
                }
                if(mCreditJson.has("operator_id")){
                    mCredit.operatorId = mCreditJson.getString("operator_id");
                }
                if(mCreditJson.has("credit_value")){
                    mCredit.creditValue = mCreditJson.getString("credit_value");
                }
                if(mCreditJson.has("total_credit_value")){
                    mCredit.total_credit_value = mCreditJson.getString("total_credit_value");
                }
                if(mCreditJson.has("notice_content")){
                    mCredit.notice_content = mCreditJson.getString("notice_content");
                }
                if(mCreditJson.has("is_get")){
                    mCredit.is_get = mCreditJson.getString("is_get");
                }
                if(mCreditJson.has("add_time")){
                    mCredit.add_time = mCreditJson.getString("add_time");
                }
                mCreditList.add(mCredit);
            }
            return mCreditList;
            
        } catch (Exception e) {
        }
        return null;
    }
    
    
    /**
     * 领取C币 礼券
     */
    public static String toReceiveCredit(JSONObject paramsJson) {
        String url = URL_GET_RECEIVE_CREDIT_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_RECEIVE_CREDIT_WIFI[1]);
        return decodeReceiveCreditRes(result);
    }    
    
    /**
     * Encodes the claim outcome as a string. The result is "success" only when code is 200, data
     * is non-empty and data.result reads as the integer 1. Every other outcome, including a thrown
     * parse error, gives "defeat".
     */
    private static String decodeReceiveCreditRes(final String result) {
        JSONObject jsonObject;
        if(result == null || TextUtils.isEmpty(result)){
            return "defeat";
        }
        
        try {
            jsonObject = new JSONObject(result);
            if(!jsonObject.has("code") || jsonObject.getInt("code") != 200 || !jsonObject.has("data") || TextUtils.isEmpty(jsonObject.getString("data"))){
                return "defeat";
            }
            
            JSONObject dataJson = new JSONObject(jsonObject.getString("data"));
            // getInt coerces numeric strings, so "result":"1" also passes, while "result":0 or "2"
            // gives "defeat". A non-numeric value throws and is caught, which also ends in
            // "defeat".
            if(!dataJson.has("result") || dataJson.getInt("result") != 1){
                return "defeat";
            }
            
            return "success";
           
            
        } catch (Exception e) {
        }
        return "defeat";
    }
    
    

    /**
     * 查询用户总的C币 礼券数
     */
    public static PageDataInfo.CreditInfo getUseableCredit(JSONObject paramsJson) {
        String url = URL_GET_USEABLE_CREDIT_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_USEABLE_CREDIT_WIFI[1]);
        return decodeUseableCreditRes(result);
    }    
    
    /**
     * Reuses CreditInfo for the balance summary, and data.result must be a single object here. The
     * key "total_credit" is stored in total_credit_value, the same field the credit list fills
     * from "total_credit_value". "card_e_url" and "coin_e_url" go into cccardExplain and
     * cccoinExplain.
     */
    private static PageDataInfo.CreditInfo decodeUseableCreditRes(final String result) {
        JSONObject jsonObject;
        if(result == null || TextUtils.isEmpty(result)){
            return null;
        }
        try {
            jsonObject = new JSONObject(result);
            if(!jsonObject.has("code") || jsonObject.getInt("code") != 200 || !jsonObject.has("data") || TextUtils.isEmpty(jsonObject.getString("data"))){
                return null;
            }
            
            JSONObject dataJson = new JSONObject(jsonObject.getString("data"));
            if(!dataJson.has("result") || TextUtils.isEmpty(dataJson.getString("result"))){
                return null;
            }
            
            
            // A result that is an array rather than an object fails to parse here, and the catch
            // returns null.
            JSONObject resultJson = new JSONObject(dataJson.getString("result"));
            PageDataInfo.CreditInfo mCredit = new PageDataInfo.CreditInfo();
            if(resultJson.has("user_id")){
                mCredit.userId = resultJson.getString("user_id");
            }
            if(resultJson.has("useable_credit")){
                mCredit.useableCredit = resultJson.getString("useable_credit");
            }
            if(resultJson.has("total_credit")){
                mCredit.total_credit_value = resultJson.getString("total_credit");
            }
            if(resultJson.has("cc_level")){
                mCredit.ccLevel = resultJson.getString("cc_level");
            }
            if(resultJson.has("card_e_url")){
                mCredit.cccardExplain = resultJson.getString("card_e_url");
            }
            if(resultJson.has("coin_e_url")){
                mCredit.cccoinExplain = resultJson.getString("coin_e_url");
            }
            return mCredit;
            
        } catch (Exception e) {
        }
        return null;
    }
    
    /**
     * 绑定手机号
     */
    public static PageDataInfo.ResultMessage bindPhone(JSONObject paramsJson) {
        String url = URL_BIND_PHONE_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_BIND_PHONE_WIFI[1]);
        return decodebindPhoneRes(result);
    }    
    
    /**
     * An envelope failure gives null. A valid envelope whose data lacks "status" gives an empty
     * ResultMessage, so callers can tell a failed reply (null) from a code-200 reply that carried
     * no status.
     */
    private static PageDataInfo.ResultMessage decodebindPhoneRes(final String result) {
        JSONObject jsonObject;
        if(result == null || TextUtils.isEmpty(result)){
            return null;
        }
        try {
            jsonObject = new JSONObject(result);
            if(!jsonObject.has("code") || jsonObject.getInt("code") != 200 || !jsonObject.has("data") || TextUtils.isEmpty(jsonObject.getString("data"))){
                return null;
            }
            
            JSONObject dataJson = new JSONObject(jsonObject.getString("data"));
            PageDataInfo.ResultMessage mResultMessage = new PageDataInfo.ResultMessage();
            // The ResultMessage is created before this check, so the early return hands back an
            // object with only its default code and msg.
            if(!dataJson.has("status") || TextUtils.isEmpty(dataJson.getString("status"))){
                return mResultMessage;
            }
            
            // status must parse as an object; code and msg are each copied only when present,
            // otherwise they keep their defaults.
            JSONObject resultJson = new JSONObject(dataJson.getString("status"));
            if(resultJson.has("code")){
                mResultMessage.code = resultJson.getInt("code");
            }
            if(resultJson.has("msg")){
                mResultMessage.msg = resultJson.getString("msg");
            }
            
            return mResultMessage;
            
        } catch (Exception e) {
        }
        return null;
    }
    
    
    /**
     * 获取绑定手机的短信验证码
     */
    public static PageDataInfo.ResultMessage getBindVerifyCode(JSONObject paramsJson) {
        String url = URL_GET_BIND_PHONE_CODE_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_BIND_PHONE_CODE_WIFI[1]);
        return decodegetBindVerifyCodeRes(result);
    }    
    
    /**
     * Reads data through JSONQuery dotted paths instead of nested JSONObjects. "status.code" goes
     * to code, "status.msg" to msg, and "result" to text1. The envelope check is the same as in
     * the other decoders; anything JSONQuery throws is caught and returns null.
     */
    private static PageDataInfo.ResultMessage decodegetBindVerifyCodeRes(final String result) {
        if(result == null || TextUtils.isEmpty(result)){
            return null;
        }
        
        try {
            JSONObject jsonObject = new JSONObject(result);
            if(!jsonObject.has("code") || jsonObject.getInt("code") != 200 || !jsonObject.has("data") || TextUtils.isEmpty(jsonObject.getString("data"))){
                return null;
            }
            
            PageDataInfo.ResultMessage resultMessage = new PageDataInfo.ResultMessage();
            JSONQuery jsonQuery = new JSONQuery(jsonObject.getString("data"));
            resultMessage.code = jsonQuery.getInt("status.code");
            resultMessage.msg = jsonQuery.getString("status.msg");
            resultMessage.text1 = jsonQuery.getString("result");
            return resultMessage;
            
        } catch (Exception e) {
        }
        return null;
    }
    
    
    /**
     * 提交建议
     */
    public static PageDataInfo.ResultMessage reqSuggest(JSONObject paramsJson) {
        String url = URL_REQ_SUGGEST_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_REQ_SUGGEST_WIFI[1]);
        // Suggestion replies are decoded with the bind-phone decoder, so they follow its status
        // layout and its null-versus-empty rules. Any change to decodebindPhoneRes changes both
        // endpoints.
        return decodebindPhoneRes(result);
    }   
    
    
    /**
     * 获取用户页面缓存信息
     */
    public static MyInfo getCacheUiMine() {
        // Reads the file named by mLoginUserInfoCacheName and decodes it with decodegetUiMineRes,
        // the decoder used for the live reply. The cached text is therefore parsed as a server
        // response. A null or zero-length file result skips the decoder and returns null.
        MyInfo mUserInfo = null;
        String result = getFileJson(mLoginUserInfoCacheName);
        if (result != null && result.length() > 0) {
            mUserInfo = decodegetUiMineRes(result);
        }
        return mUserInfo;
    }
    
    
    /**
     * 获取用户页面信息
     */
    public static MyInfo getUiMine(JSONObject paramsJson) {
        // Decodes with the same method as getCacheUiMine; this path reads the network only and
        // writes nothing to the cache file.
        String url = URL_GET_UIMINE_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_UIMINE_WIFI[1]);
        return decodegetUiMineRes(result);
    }

}
