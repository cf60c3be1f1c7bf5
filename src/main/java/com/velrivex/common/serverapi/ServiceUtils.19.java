package com.velrivex.common.serverapi;

import android.text.TextUtils;
import android.util.Log;
import com.velrivex.common.mqtt_v2.entity.MQTTChatMsg;
import com.velrivex.common.mqtt_v2.entity.MQTTChatUser;
import com.velrivex.common.mypage.MyInfo;
import com.velrivex.common.serverapi.PageDataInfo.AudioChatChangeTopicInfo;
import com.velrivex.common.serverapi.PageDataInfo.CityInfo;
import com.velrivex.common.serverapi.PageDataInfo.CreditInfo;
import com.velrivex.common.serverapi.PageDataInfo.MyCircleData;
import com.velrivex.common.serverapi.PageDataInfo.MyCircleInfo;
import com.velrivex.common.serverapi.PageDataInfo.ResultMessage;
import com.velrivex.common.serverapi.PageDataInfo.ResultMessageV2;
import com.velrivex.common.serverapi.PageDataInfo.RoleInfo;
import com.velrivex.utils.JSONQuery;
import com.garnefen.circle.Configure;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceUtils {
	
	
    /**
     * Each endpoint is a pair: index 0 is the path handed to the request helper, and index 1 is
     * the HTTP method.
     */
    private static final String[] URL_POST_COMPLAIN_CIRCLE = new String[]{"/public/index.php?r=WebView/Complain", "POST"};

	private static final String[] URL_GET_AUDIOCHAT_CHANGETOPIC = new String[] { "/public/index.php?r=groupchat/changeTheme", "GET" };
	private static final String[] URL_GET_AUDIOCHAT_EXIT = new String[] { "/public/index.php?r=groupchat/logout", "GET" };
	/*清除定位次数*/
	private static final String[] URL_CLEAR_USER_LOCATION_COUNT_WIFI = new String[] { "/public/index.php?r=Lbs/CleanUserLocation", "POST" };
	/*取消或者膜拜*/
	private static final String[] URL_GET_LIKE_COUNT_WIFI = new String[] { "/public/index.php?r=cupid/like", "POST" };
	/*获取区域码*/
	private static final String[] URL_GET_CITY_LIST_WIFI = new String[] { "/public/index.php?r=common/getCityList", "GET" };
	/*获取金币列表*/
	private static final String[] URL_GET_CREDIT_LIST_WIFI = new String[] { "/public/index.php?r=Credit/CreditList", "GET" };
	/*领取金币*/
	private static final String[] URL_GET_RECEIVE_CREDIT_WIFI = new String[] { "/public/index.php?r=Credit/GetCredit", "GET" };
	/*查询金币余额*/
	private static final String[] URL_GET_USEABLE_CREDIT_WIFI = new String[] { "/public/index.php?r=Credit/QueryCredit", "GET" };
	/*绑定手机*/
	private static final String[] URL_BIND_PHONE_WIFI = new String[] { "/public/index.php?r=User/BindMobile", "POST" };
	/*获取手机绑定验证码*/
	private static final String[] URL_GET_BIND_PHONE_CODE_WIFI = new String[] { "/public/index.php?r=MessageVerify/SendBindMobileVerifyCode", "POST" };
	/*提建议*/
	private static final String[] URL_REQ_SUGGEST_WIFI = new String[] { "/public/index.php?r=complain/suggest", "POST" };
	/*获取个人页信息*/
	private static final String[] URL_GET_UIMINE_WIFI = new String[] { "/public/index.php?r=UiMine/Index", "GET" };
	/*获取我的圈子*/
	private static final String[] URL_GET_MY_CIRCLE_WIFI = new String[] { "/public/index.php?r=quan/getMyListOrderByType", "GET" };

	/*
	 *我的缓存信息文件名
	 */
	private static String mLoginUserInfoCacheName = "mypage.json";

	/**
	 * Returns null when the request yields nothing or the top-level code is not 200. Otherwise an
	 * object is always returned, with code taken from data.status.code, or -1 if absent. The
	 * countdown, room, topic and role fields are filled only when that inner code is 0.
	 */
	public static AudioChatChangeTopicInfo audioChatChangeTopic(JSONObject paramsJson){
		AudioChatChangeTopicInfo chatInfo = null;
		String url = URL_GET_AUDIOCHAT_CHANGETOPIC[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_AUDIOCHAT_CHANGETOPIC[1]);
		if (result != null) {
			JSONQuery jq = new JSONQuery(result);
			if (jq.getInt("code") == 200) {
				chatInfo = new AudioChatChangeTopicInfo();
				chatInfo.code = jq.getInt("data.status.code", -1);
				chatInfo.msg = jq.getString("data.status.msg");
				chatInfo.resultStr = result;
				if (chatInfo.code == 0) {
					RoleInfo info;
					String myId = Configure.getLoginUid();
					chatInfo.countdownForChangeTopic = jq.getInt("data.result.countdown");
					chatInfo.roomId = jq.getString("data.result.room_id");
					chatInfo.topicId = jq.getString("data.result.curr_theme_id");
					JSONQuery[] jsonRoles = jq.getJSONQueryArray("data.result.userinfo");
					if (jsonRoles != null) {
						for (JSONQuery jsonRole : jsonRoles) {
							info = new RoleInfo();
							info.icon = jsonRole.getString("avatar");
							info.name = jsonRole.getString("role");
							info.site = jsonRole.getInt("seat", -1);
							info.id = jsonRole.getString("user_id");
							info.isKol = jsonRole.getInt("user_idents.kol", 0) == 1;
							// A missing seat reads as -1, so roles without a seat are dropped
							// before they can be matched to the logged-in user.
							if (info.site < 0)
								continue;
							// Without a login uid, every seated role goes to otherRoles. If
							// several entries carry the user's uid, the last one ends up in
							// myRoleInfo.
							if (myId != null && myId.equals(info.id)) {
								chatInfo.myRoleInfo = info;
							} else {
								chatInfo.otherRoles.add(info);
							}
						}
					}
				}
			}
		}
		return chatInfo;
	}

    /**
     * 语音群聊安全退出
     */
    public static ResultMessage audioChatLogOut(JSONObject paramsJson) {
        String url = URL_GET_AUDIOCHAT_EXIT[0];
        // This is the only request here that passes the extra true argument to getServiceJSON.
        String result = getServiceJSON(url, paramsJson, URL_GET_AUDIOCHAT_EXIT[1], true);
        return decodeResultMessage(result);
    }

    /**
     * 清除一次定位
     */
    public static String clearuserlocation(JSONObject paramsJson) {
        String url = URL_CLEAR_USER_LOCATION_COUNT_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_CLEAR_USER_LOCATION_COUNT_WIFI[1]);
        return decodeClearuserlocation(result);
    }

    /**
     * Returns only data.status.msg. The result is null on empty input, a top-level code other than
     * 200, a missing data or status entry, or any parse error, since exceptions are swallowed.
     */
    private static String decodeClearuserlocation(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
                    if (jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))) {
                        // Reading data with getString and parsing it again accepts data both as a
                        // nested object and as a JSON-encoded string, because getString on an
                        // object yields its JSON text. The other decoders here follow the same
                        // pattern.
                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
                        if (jsonObject1.has("status")) {
                            JSONObject jsonObject2 = new JSONObject(jsonObject1.getString("status"));
                            String mResult = jsonObject2.getString("msg");
                            return mResult;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
        return null;
    }
	public static com.velrivex.common.friendbytag.CupidData.cupidstate interest(JSONObject paramsJson){
		String url = URL_GET_LIKE_COUNT_WIFI [0];
		String result = getServiceJSON(url, paramsJson, URL_GET_LIKE_COUNT_WIFI[1]);
		return decodeinterest(result);
	}

	/**
	 * state, text_show and text are all required. If any is missing, getString throws and the
	 * method returns null rather than a partly filled cupidstate.
	 */
	private static com.velrivex.common.friendbytag.CupidData.cupidstate decodeinterest(String result) {
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
					if (jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))) {
						JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
						if (jsonObject1.has("result")) {
							com.velrivex.common.friendbytag.CupidData.cupidstate cstate= new com.velrivex.common.friendbytag.CupidData.cupidstate();
							JSONObject jsonObject2 = new JSONObject(jsonObject1.getString("result"));
							cstate.state=jsonObject2.getString("state");
							cstate.text_show=jsonObject2.getString("text_show");
							cstate.text=jsonObject2.getString("text");
							return cstate;
						}
					}
				}
			} catch (Exception e) {
				Log.i("wxf","exception");
			}
		}
		return null;
	}

    /**
     * 获取地区码
     */
    public static List<CityInfo> getCityList(JSONObject paramsJson) {
        String url = URL_GET_CITY_LIST_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_CITY_LIST_WIFI[1]);
        return decodeCity(result);
    }

    /**
     * Decodes at most three levels of regions; a child array below the third level is ignored. An
     * empty result array gives an empty list. Any malformed element, such as one that is not an
     * object, discards the whole list and returns null.
     */
    private static List<CityInfo> decodeCity(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
                    if (jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))) {
                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
                        if (jsonObject1.has("result")) {
                            List<CityInfo> list = new ArrayList<CityInfo>();
                            JSONArray cityArray = new JSONArray(jsonObject1.getString("result"));
                            CityInfo Info = null;
                            for (int i = 0; i < cityArray.length(); i++) {
                                JSONObject mCityJson = (JSONObject) cityArray.opt(i);
                                Info = new CityInfo();
                                if (mCityJson.has("location_id"))
                                    Info.locationId = mCityJson.getString("location_id");
                                if (mCityJson.has("location_name"))
                                    Info.locationName = mCityJson.getString("location_name");
                                if (mCityJson.has("parent_id"))
                                    Info.parentId = mCityJson.getString("parent_id");
                                if (mCityJson.has("root_id"))
                                    Info.rootId = mCityJson.getString("root_id");
                                if (mCityJson.has("child")) {
                                    // An empty child value leaves childs null rather than an empty
                                    // list, so code reading childs has to handle null.
                                    if (!TextUtils.isEmpty(mCityJson.getString("child"))) {
                                        Info.childs = new ArrayList<>();
                                        JSONArray mCityChildArray = new JSONArray(mCityJson.getString("child"));
                                        CityInfo Info2 = null;
                                        for (int j = 0; j < mCityChildArray.length(); j++) {
                                            JSONObject mChildCityJson = (JSONObject) mCityChildArray.opt(j);
                                            Info2 = new CityInfo();
                                            if (mChildCityJson.has("location_id"))
                                                Info2.locationId = mChildCityJson.getString("location_id");
                                            if (mChildCityJson.has("location_name"))
                                                Info2.locationName = mChildCityJson.getString("location_name");
                                            if (mChildCityJson.has("parent_id"))
                                                Info2.parentId = mChildCityJson.getString("parent_id");
                                            if (mChildCityJson.has("root_id"))
                                                Info2.rootId = mChildCityJson.getString("root_id");
                                            if (mChildCityJson.has("child")) {
                                                if (!TextUtils.isEmpty(mChildCityJson.getString("child"))) {
                                                    Info2.childs = new ArrayList<>();
                                                    JSONArray mChildCityChildArray = new JSONArray(mChildCityJson.getString("child"));
                                                    CityInfo Info3 = null;
                                                    for (int k = 0; k < mChildCityChildArray.length(); k++) {
                                                        JSONObject mChildCityChildCityJson = (JSONObject) mChildCityChildArray.opt(k);
                                                        Info3 = new CityInfo();
                                                        if (mChildCityChildCityJson.has("location_id"))
                                                            Info3.locationId = mChildCityChildCityJson.getString("location_id");
                                                        if (mChildCityChildCityJson.has("location_name"))
                                                            Info3.locationName = mChildCityChildCityJson.getString("location_name");
                                                        if (mChildCityChildCityJson.has("parent_id"))
                                                            Info3.parentId = mChildCityChildCityJson.getString("parent_id");
                                                        if (mChildCityChildCityJson.has("root_id"))
                                                            Info3.rootId = mChildCityChildCityJson.getString("root_id");
                                                        Info2.childs.add(Info3);
                                                    }
                                                }
                                            }
                                            Info.childs.add(Info2);
                                        }
                                    }
                                }
                                list.add(Info);
                            }
                            return list;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
        return null;
    }

	
	public static ArrayList<MQTTChatUser> getChatUserInfos(JSONObject paramsJson){
		return null;
	}
	
	public static ArrayList<MQTTChatMsg> getMsgHistory(JSONObject paramsJson){
		return null;
	}
	
	/**
     * 投诉
     */
    public static String complain(JSONObject paramsJson) {
        // Uses getLink instead of getServiceJSON and returns the raw response without decoding.
        String url = URL_POST_COMPLAIN_CIRCLE[0];
        String result = getLink(url, paramsJson, URL_POST_COMPLAIN_CIRCLE[1]);
        return result;
    }
    
    /**
     * 获取我的圈子
     */
    public static MyCircleData getMyCircle(JSONObject paramsJson) {
        String url = URL_GET_MY_CIRCLE_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_MY_CIRCLE_WIFI[1]);
        return decodeGetMyCircleRes(result);
    }

    /**
     * Builds MyCircleData from the raw response first, then fills circleDatas from list.create and
     * then list.join. Exceptions are caught only after construction, so a caller can get a partly
     * filled result: if the join array fails to parse, only the created circles remain. Null comes
     * back only when the constructor itself throws.
     */
    public static MyCircleData decodeGetMyCircleRes(String result) {

        MyCircleData data = null;
        try {
            data = new MyCircleData(result);
            JSONQuery query = new JSONQuery(data.result);

            // list.create and list.join are read as JSON text and parsed again; if either is
            // missing or not an array, the exception ends decoding at that point.
            JSONArray arr = new JSONArray(query.getString("list.create"));
            data.circleDatas = new ArrayList<>();
            int i = 0;
            for (i = 0; i < arr.length(); i++) {
                JSONQuery q = new JSONQuery(arr.opt(i).toString());
                MyCircleInfo cinfo = new MyCircleInfo();
                cinfo.quan_id = q.getString("quan_id");
                cinfo.name = q.getString("name");

                cinfo.summary = q.getString("summary");
              
                cinfo.quan_icon = q.getString("quan_icon");
                cinfo.cover_img_url = q.getString("cover_img_url");
                cinfo.thread_count = q.getInt("thread_count");
                cinfo.user_count = q.getInt("user_count");
                cinfo.is_creater = q.getInt("is_creater");
                // isMaster records which list the entry came from, true for list.create. It is set
                // independently of the is_creater value sent by the server.
                cinfo.isMaster = true;
                data.circleDatas.add(cinfo);
            }

            JSONArray arr1 = new JSONArray(query.getString("list.join"));
            for (i = 0; i < arr1.length(); i++) {
                JSONQuery q = new JSONQuery(arr1.opt(i).toString());
                MyCircleInfo cinfo = new MyCircleInfo();
                cinfo.quan_id = q.getString("quan_id");
                cinfo.name = q.getString("name");
                cinfo.summary = q.getString("summary");
                cinfo.quan_icon = q.getString("quan_icon");
                cinfo.cover_img_url = q.getString("cover_img_url");
                cinfo.thread_count = q.getInt("thread_count");
                cinfo.user_count = q.getInt("user_count");
                cinfo.is_creater = q.getInt("is_creater");
                // Joined circles are appended after all created ones and marked false.
                cinfo.isMaster = false;
                data.circleDatas.add(cinfo);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        return data;
    }

    /**
     * 获取金币列表
     */
    public static List<CreditInfo> getCreditList(JSONObject paramsJson) {
        String url = URL_GET_CREDIT_LIST_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_CREDIT_LIST_WIFI[1]);
        return decodeCreditListRes(result);
    }

    /**
     * Every field is optional, and absent keys keep the CreditInfo defaults. A missing or empty
     * result gives null, while an empty array gives an empty list.
     */
    private static List<CreditInfo> decodeCreditListRes(String result) {
        if (result != null && !TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
                    if (jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))) {
                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
                        if (jsonObject1.has("result") && !TextUtils.isEmpty(jsonObject1.getString("result"))) {
                            List<CreditInfo> list = new ArrayList<CreditInfo>();
                            JSONArray jsonArray = new JSONArray(jsonObject1.getString("result"));
                            CreditInfo info = null;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject mCreditJson = (JSONObject) jsonArray.opt(i);
                                info = new CreditInfo();
                                if (mCreditJson.has("user_id")) {
                                    info.userId = mCreditJson.getString("user_id");
                                }
                                if (mCreditJson.has("act_id")) {
                                    info.actId = mCreditJson.getString("act_id");
                                }
                                if (mCreditJson.has("receive_id")) {
                                    info.receive_id = mCreditJson.getString("receive_id");
                                }
                                if (mCreditJson.has("operator_id")) {
                                    info.operatorId = mCreditJson.getString("operator_id");
                                }
                                if (mCreditJson.has("credit_value")) {
                                    info.creditValue = mCreditJson.getString("credit_value");
                                }
                                if (mCreditJson.has("total_credit_value")) {
                                    info.total_credit_value = mCreditJson.getString("total_credit_value");
                                }
                                if (mCreditJson.has("notice_content")) {
                                    info.notice_content = mCreditJson.getString("notice_content");
                                }
                                if (mCreditJson.has("is_get")) {
                                    info.is_get = mCreditJson.getString("is_get");
                                }
                                if (mCreditJson.has("add_time")) {
                                    info.add_time = mCreditJson.getString("add_time");
                                }
                                list.add(info);
                            }
                            return list;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
        return null;
    }

    /**
     * 领取金币
     */
    public static ResultMessageV2 toReceiveCredit(JSONObject paramsJson) {
        String url = URL_GET_RECEIVE_CREDIT_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_RECEIVE_CREDIT_WIFI[1]);
        return decodeReceiveCreditRes(result);
    }

    /**
     * An empty response skips construction and returns null. A parse failure inside the
     * constructor is logged and also yields null.
     */
    private static ResultMessageV2 decodeReceiveCreditRes(String result) {
        ResultMessageV2 res = null;
        try {
            if (!TextUtils.isEmpty(result)) {
                res = new ResultMessageV2(result);

            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        return res;
    }

    /**
     * 查询金币余额
     */
    public static CreditInfo getUseableCredit(JSONObject paramsJson) {
        String url = URL_GET_USEABLE_CREDIT_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_USEABLE_CREDIT_WIFI[1]);
        return decodeUseableCreditRes(result);
    }

    /**
     * Reads the balance object from data.result. total_credit is stored in total_credit_value, the
     * same field the credit list fills from its own total_credit_value key.
     */
    private static CreditInfo decodeUseableCreditRes(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
                    if (jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))) {
                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
                        if (jsonObject1.has("result") && !TextUtils.isEmpty(jsonObject1.getString("result"))) {
                            JSONObject jsonObject2 = new JSONObject(jsonObject1.getString("result"));
                            CreditInfo info = new CreditInfo();
                            if (jsonObject2.has("user_id")) {
                                info.userId = jsonObject2.getString("user_id");
                            }
                            if (jsonObject2.has("useable_credit")) {
                                info.useableCredit = jsonObject2.getString("useable_credit");
                            }
                            if (jsonObject2.has("total_credit")) {
                                info.total_credit_value = jsonObject2.getString("total_credit");
                            }
                            if (jsonObject2.has("cc_level")) {
                                info.ccLevel = jsonObject2.getString("cc_level");
                            }
                            if (jsonObject2.has("card_e_url")) {
                                info.cccardExplain = jsonObject2.getString("card_e_url");
                            }
                            if (jsonObject2.has("coin_e_url")) {
                                info.cccoinExplain = jsonObject2.getString("coin_e_url");
                            }
                            return info;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
        return null;
    }

	/**
	 * 提交手机号和验证码进行绑定
	 */
	public static ResultMessage bindPhone(JSONObject paramsJson) {
		String url = URL_BIND_PHONE_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_BIND_PHONE_WIFI[1]);
		return decodebindPhoneRes(result);
	}

	/**
	 * A message is returned whenever data is present, even if status is missing; code and msg then
	 * keep their defaults. An empty response, a top-level code other than 200, or any parse error
	 * gives null.
	 */
	private static ResultMessage decodebindPhoneRes(String result) {
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
					if (jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))) {
						JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
						ResultMessage message = new ResultMessage();
						if (jsonObject1.has("status") && !TextUtils.isEmpty(jsonObject1.getString("status"))) {
							JSONObject jsonObject2 = new JSONObject(jsonObject1.getString("status"));
							if (jsonObject2.has("code")) {
								message.code = jsonObject2.getInt("code");
							}
							if (jsonObject2.has("msg")) {
								message.msg = jsonObject2.getString("msg");
							}
							// When dynamic is present, it must contain attach.uri_of_auth_deny.
							// Otherwise the exception discards the code and msg already read, and
							// the method returns null.
							if (jsonObject2.has("dynamic")) {
								JSONObject fast=jsonObject2.getJSONObject("dynamic");
								message.attach = fast.getJSONObject("attach").getString("uri_of_auth_deny");
							}
						}
						return message;
					}
				}
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * 获取绑定手机验证码
	 */
	public static ResultMessage getBindVerifyCode(JSONObject paramsJson) {
		String url = URL_GET_BIND_PHONE_CODE_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_BIND_PHONE_CODE_WIFI[1]);
		return decodegetBindVerifyCodeRes(result);
	}

	/**
	 * Paths are relative to data. code and msg come from data.status, text2 from the popup message
	 * under status.dynamic.attach, and text1 from data.result.
	 */
	private static ResultMessage decodegetBindVerifyCodeRes(String result) {
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
					if (jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))) {
						ResultMessage message = new ResultMessage();
						JSONQuery query = new JSONQuery(jsonObject.getString("data"));
						message.code = query.getInt("status.code");
						message.msg = query.getString("status.msg");
						message.text2 = query.getString("status.dynamic.attach.req_after_popup_msg");
						message.text1 = query.getString("result");
						return message;
					}
				}
			} catch (Exception e) {

			}
		}
		return null;
	}
    /**
     * 提建议
     */
    public static ResultMessageV2 reqSuggest(JSONObject paramsJson) {
        String url = URL_REQ_SUGGEST_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_REQ_SUGGEST_WIFI[1]);
        return decodeResultNoraml(result);
    }

    /**
     * Unlike decodeReceiveCreditRes, the response goes to the constructor even when null or empty,
     * so the outcome for those inputs depends on ResultMessageV2.
     */
    public static ResultMessageV2 decodeResultNoraml(String result) {
        ResultMessageV2 rm = null;
        try {
            rm = new ResultMessageV2(result);

        } catch (Exception e) {
            e.printStackTrace();

        }

        return rm;
    }
    
    /**
     * Decodes the cached copy in mypage.json with the same decoder as the network call. Null or
     * empty file content returns null without decoding.
     */
    public static MyInfo getCacheUiMine() {
        MyInfo mine = null;
        String data = getFileJson(mLoginUserInfoCacheName);
        if (data != null && data.length() > 0) {
            mine = decodeUiMineRes(data);
        }
        return mine;
    }

    /**
     * 获取个人页信息
     */
    public static MyInfo getUiMine(JSONObject paramsJson) {
        // The response is decoded as is; this method does not write the cache read by
        // getCacheUiMine.
        String url = URL_GET_UIMINE_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_UIMINE_WIFI[1]);
        return decodeUiMineRes(result);
    }

}
