package com.velrivex.common.serverapi;

import android.text.TextUtils;
import android.util.Log;
import com.velrivex.utils.JSONQuery;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls the server APIs and decodes the JSON replies into data objects.
 */
public class ServiceUtils {
	
	
	/** {url,method} 获取验证码 */
	private static final String[] URL_GET_VERIFY_CODE_WIFI = { "/public/index.php?r=MessageVerify/SendPhoneVerifyCode",
			"POST" };
	
	/** {url,method} 获取找回密码验证码 */
	private static final String[] URL_GET_FIND_PASSWORD_VERIFY_CODE_WIFI = { "/public/index.php?r=MessageVerify/SendFindVerifyCode",
			"POST" };
	
	/** {url,method} 重置密码 */
	private static final String[] URL_GET_RESET_PASSWORD_WIFI = { "/public/index.php?r=OAuth/find",
			"POST" };
	
	/** {url,method} 注册 */
	private static final String[] URL_MOBILE_REGISTER_WIFI = { "/public/index.php?r=OAuth/Register", "POST" };
	
	/** {url,method} 登录 */
	private static final String[] URL_LOGIN_WIFI = { "/public/index.php?r=OAuth/Login", "POST" };
	
	/** {url,method} 发表评论 */
	private static final String[] URL_CREATE_COMMENT_WIFI = { "/public/index.php?r=articleCmt/create", "POST" };
	/** {url,method} 获取评论列表 */
	private static final String[] URL_GET_COMMENT_LIST_WIFI = { "/public/index.php?r=articleCmt/getList", "GET" };
	/** {url,method} 获取创作详情 */
	private static final String[] URL_GET_OPUS_DETAIL_WIFI = { "/public/index.php?r=article/details", "GET" };
	/** {url,method} 获取创作页详情 */
	private static final String[] URL_GET_OPUS_DETAIL_PAGE_WIFI = { "/public/index.php?r=article/detailPage", "POST" };
	/** {url,method} 删除创作 */
	private static final String[] URL_DELETE_OPUS_WIFI = { "/public/index.php?r=article/destroy", "GET" };
	/** {url,method} 获取粉丝数 */
	private static final String[] URL_GET_FANS_COUNT_WIFI = { "/public/index.php?r=Friend/GetFansNum", "GET" };

    /**
     * Returns null only for an empty reply or a JSONException. A reply whose code is not 200, or
     * that lacks data or result, still yields a FansList, but its mFansList stays null, so callers
     * must check both.
     */
    private static PageDataInfo.FansList decodeFansListRes(String result) {
        if (TextUtils.isEmpty(result) == false) {
            PageDataInfo.FansList mFansList = new PageDataInfo.FansList();

            try {
                JSONObject mJsonObject = new JSONObject(result);

                if (mJsonObject.has("code") && mJsonObject.getInt("code") == 200) {
                    if (mJsonObject.has("data") && (TextUtils.isEmpty(mJsonObject.getString("data")) == false)) {
                        // getString turns a nested object back into its JSON text, so data parses
                        // the same whether the server sends an object or a string holding one.
                        JSONObject mJsonObject1 = new JSONObject(mJsonObject.getString("data"));

                        if (mJsonObject1.has("result") && (TextUtils.isEmpty(mJsonObject1.getString("result")) == false)) {
                            JSONArray mLocationArr = new JSONArray(mJsonObject1.getString("result"));

                            mFansList.mFansList = new ArrayList<PageDataInfo.FriendInfo>();

                            for (int i = 0; i < mLocationArr.length(); i++) {
                                // Each element is expected to be a JSON object; the cast does not
                                // check this.
                                JSONObject mLocationJson = (JSONObject) mLocationArr.opt(i);
                                PageDataInfo.FriendInfo mInfo = new PageDataInfo.FriendInfo();

                                if (mLocationJson.has("user_id")) {
                                    mInfo.userId = mLocationJson.getString("user_id");
                                }
                                if (mLocationJson.has("avatar")) {
                                    mInfo.userIcon = mLocationJson.getString("avatar");
                                }
                                if (mLocationJson.has("nickname")) {
                                    mInfo.nickname = mLocationJson.getString("nickname");
                                }
                                if (mLocationJson.has("signature")) {
                                    mInfo.signature = mLocationJson.getString("signature");
                                }
                                if (mLocationJson.has("sex")) {
                                    mInfo.userSex = mLocationJson.getString("sex");
                                }
                                if (mLocationJson.has("user_level")) {
                                    // getInt also accepts a numeric string such as "3". Any other
                                    // value throws, and the catch below then drops the whole list,
                                    // not just this entry.
                                    mInfo.userLv = mLocationJson.getInt("user_level");
                                }
                                
                                if (mLocationJson.has("follow_state")) {
                                    mInfo.state = mLocationJson.getString("follow_state");
                                }
                                
                                // Only the text field of ui is kept; text stays unset when ui is
                                // absent or empty.
                                if (mLocationJson.has("ui") && (TextUtils.isEmpty(mLocationJson.getString("ui")) == false)) {
                                    JSONObject uiJson = new JSONObject(mLocationJson.getString("ui"));
                                    
                                    if(uiJson.has("text")){
                                        mInfo.text = uiJson.getString("text");
                                    }
                                }
                                
                                mFansList.mFansList.add(mInfo);
                            }
                        }
                    }
                }

                // Reached even when the code is not 200, so a failed request still returns a
                // non-null list object.
                return mFansList;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns the count as a string, exactly as the server sent it, or null on any failure;
     * callers convert it themselves.
     */
    public static String getFansCount(JSONObject paramsJson) {
        String url = URL_GET_FANS_COUNT_WIFI[0];

        String result = getServiceJSON(url, paramsJson, URL_GET_FANS_COUNT_WIFI[1]);

        return decodeGetFansCountRes(result);
    }
    
    private static String decodeGetFansCountRes(String result) {
        if ((result != null) && (TextUtils.isEmpty(result) == false)) {
            try {
                JSONObject jsonObject = new JSONObject(result);

                if (jsonObject.has("code") && jsonObject.getInt("code")==200) {
                    if (jsonObject.has("data") && (TextUtils.isEmpty(jsonObject.getString("data")) == false)) {
                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));

                        // getString coerces the value, so a numeric result such as 12 comes back
                        // as "12".
                        if (jsonObject1.has("result")) {
                            return jsonObject1.getString("result");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
	
	public static PageDataInfo.ResultMessage getVerityCodeVerSns(JSONObject paramsJson) {
		String url = URL_GET_VERIFY_CODE_WIFI[0];

		String result = getServiceJSON(url, paramsJson, URL_GET_VERIFY_CODE_WIFI[1], false);
		
		Log.d("cgfstag", "result--->" + result);

		return decodeResultMessage(result);
	}
	
	/**
	 * 注册，返回sns数据
	 */
	public static PageDataInfo.LoginInfo mobileRegisterVerSns(JSONObject paramsJson) {
		String url = URL_MOBILE_REGISTER_WIFI[0];

		String result = getServiceJSON(url, paramsJson, URL_MOBILE_REGISTER_WIFI[1], false);
		
		// the reply holds login data, so only its length is logged
		Log.d("cgfstag", "result--->" + (result != null ? result.length() : 0));

		return ServiceUtils.decodeLoginResult(result);
	}
	
	/**
	 * 登录接口，返回sns数据
	 */
	public static PageDataInfo.LoginInfo login(JSONObject paramsJson) {
		String url = URL_LOGIN_WIFI[0];

		String result = getServiceJSON(url, paramsJson, URL_LOGIN_WIFI[1], false);
		
		// the reply holds login data, so only its length is logged
		Log.d("cgfstag", "loginresult--->" + (result != null ? result.length() : 0));

		return ServiceUtils.decodeLoginResult(result);
	}
	
	public static PageDataInfo.ResultMessage getFindPasswordVerityCode(JSONObject paramsJson) {
		String url = URL_GET_FIND_PASSWORD_VERIFY_CODE_WIFI[0];

		String result = getServiceJSON(url, paramsJson, URL_GET_FIND_PASSWORD_VERIFY_CODE_WIFI[1]);

		return decodeResultMessage(result);
	}	
	
	/**
	 * The reset-password reply goes through the same decoder as register and login, so it must
	 * share their reply layout.
	 */
	public static PageDataInfo.LoginInfo getResetPassword(JSONObject paramsJson) {
		String url = URL_GET_RESET_PASSWORD_WIFI[0];

		String result = getServiceJSON(url, paramsJson, URL_GET_RESET_PASSWORD_WIFI[1]);

		return decodeLoginResult(result);
	}
	
	
	/** 发表评论 */
	public static PageDataInfo.CreateCmtResult toCreateComment(JSONObject paramsJson) {
		String url = URL_CREATE_COMMENT_WIFI[0];

		String result = getServiceJSON(url, paramsJson, URL_CREATE_COMMENT_WIFI[1]);

		Log.i("lgh", "cmt result-->" + result);
		return decodeCreateCommentRes(result);
	}
	
	/**
	 * Returns null for an empty reply or when the constructor throws. Every Exception is caught,
	 * so if a later read fails, the object comes back holding only the fields set before that
	 * read.
	 */
	public static PageDataInfo.CreateCmtResult decodeCreateCommentRes(String result) {
		PageDataInfo.CreateCmtResult cmtres = null;
		if ((result != null) && (TextUtils.isEmpty(result) == false)) {
			try {
				cmtres = new PageDataInfo.CreateCmtResult(result);
				// cmtId and background are read only when the constructor leaves a non-empty
				// result; otherwise they keep their defaults.
				if (TextUtils.isEmpty(cmtres.result) == false) {
					JSONQuery query = new JSONQuery(cmtres.result);
					cmtres.cmtId = query.getString("cmt_id");
                    cmtres.background = query.getInt("background");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return cmtres;
	}
	
	public static PageDataInfo.CommentList getCommentList(JSONObject paramsJson) {
		String url = URL_GET_COMMENT_LIST_WIFI[0];

		String result = getServiceJSON(url, paramsJson, URL_GET_COMMENT_LIST_WIFI[1]);

		return decodeCommentListRes(result);
	}
	

	
	/**
	 * Follows the same null rules as decodeFansListRes. It returns null only for empty input or a
	 * JSONException. Otherwise it returns a CommentList whose mCommentList stays null unless code
	 * is 200 and data.result is non-empty.
	 */
	private static PageDataInfo.CommentList decodeCommentListRes(String result) {
		
		if (TextUtils.isEmpty(result) == false) {
			PageDataInfo.CommentList mCommentList = new PageDataInfo.CommentList();

			try {
				JSONObject mJsonObject = new JSONObject(result);

				if (mJsonObject.has("code") && mJsonObject.getInt("code") == 200) {
					if (mJsonObject.has("data") && (TextUtils.isEmpty(mJsonObject.getString("data")) == false )) {
						// As in decodeFansListRes, data may arrive as a nested object or as a
						// string holding one; both parse here.
						JSONObject mJsonObject1 = new JSONObject(mJsonObject.getString("data"));

						if (mJsonObject1.has("result") && (TextUtils.isEmpty(mJsonObject1.getString("result")) == false)) {
							JSONArray mLocationArr = new JSONArray(mJsonObject1.getString("result"));

							mCommentList.mCommentList = new ArrayList<PageDataInfo.CmtInfo>();

							for (int i = 0; i < mLocationArr.length(); i++) {
								JSONObject mLocationJson = (JSONObject) mLocationArr.opt(i);
								PageDataInfo.CmtInfo mInfo = new PageDataInfo.CmtInfo();

								if (mLocationJson.has("user_id")) {
									mInfo.userId = mLocationJson.getString("user_id");
								}
								if (mLocationJson.has("avatar")) {
									mInfo.icon = mLocationJson.getString("avatar");
								}
								if (mLocationJson.has("art_id")) {
									mInfo.artId = mLocationJson.getString("art_id");
								}
								if (mLocationJson.has("cmt_id")) {
									mInfo.cmtId = mLocationJson.getString("cmt_id");
								}
								if (mLocationJson.has("content")) {
									mInfo.content = mLocationJson.getString("content");
								}
								if (mLocationJson.has("url")) {
									mInfo.url = mLocationJson.getString("url");
								}
								if (mLocationJson.has("add_time")) {
									mInfo.cmtTime = mLocationJson.getString("add_time");
								}
								
								if (mLocationJson.has("nickname")) {
									mInfo.nickName = mLocationJson.getString("nickname");
								}
								
								// Unlike ui and to_cmt_info, this key is not tested for an empty
								// value before it is parsed.
								if(mLocationJson.has("user_idents")){							
									JSONQuery iconFlagQuery = new JSONQuery(mLocationJson.getString("user_idents"));
									mInfo.kol = iconFlagQuery.getInt("kol");
								}
								
								if(mLocationJson.has("type")){
									mInfo.type = mLocationJson.getString("type");
								}
								
								//根据ui对象，构建界面的布局
								if (mLocationJson.has("ui") && (TextUtils.isEmpty(mLocationJson.getString("ui")) == false)) {
		                            JSONObject uiObj = new JSONObject(mLocationJson.getString("ui"));
		                            
		                            if(uiObj.has("del_btn") && (TextUtils.isEmpty(uiObj.getString("del_btn")) == false)){
                                        // uiCtl stays null for comments without a non-empty
                                        // del_btn, so readers of delBtnStatus must check it first.
                                        mInfo.uiCtl = new PageDataInfo.UiCtl();
		                                JSONObject btnObj = new JSONObject(uiObj.getString("del_btn"));
		                                
		                                if(btnObj.has("is_show_status")){
		                                    mInfo.uiCtl.delBtnStatus = btnObj.getString("is_show_status");
		                                }
                                        
                                        if(btnObj.has("name")){
                                            mInfo.uiCtl.delBtnName = btnObj.getString("name");
                                        }
		                            }
		                        }
								
								//解析to_cmt_info
                                if(mLocationJson.has("to_cmt_info") && (TextUtils.isEmpty(mLocationJson.getString("to_cmt_info")) == false)){
                                    // toCmtInfo is set only when to_cmt_info is present and
                                    // non-empty; otherwise it stays null.
                                    mInfo.toCmtInfo = new PageDataInfo.ReplyCmtInfo();
                                    
                                    JSONObject toCmtInfoObj = new JSONObject(mLocationJson.getString("to_cmt_info"));
                                    if(toCmtInfoObj.has("cmt_id")){
                                        mInfo.toCmtInfo.cmtId = toCmtInfoObj.getString("cmt_id");
                                    }
                                    
                                    if(toCmtInfoObj.has("user_id")){
                                        mInfo.toCmtInfo.userId = toCmtInfoObj.getString("user_id");
                                    }
                                    
                                    if(toCmtInfoObj.has("nickname")){
                                        mInfo.toCmtInfo.nickName = toCmtInfoObj.getString("nickname");
                                    }
                                    
                                    if(toCmtInfoObj.has("content")){
                                        mInfo.toCmtInfo.content = toCmtInfoObj.getString("content");
                                    }
                                    
                                    if(toCmtInfoObj.has("add_time")){
                                        mInfo.toCmtInfo.cmtTime = toCmtInfoObj.getString("add_time");
                                    }
                                }
								
								mCommentList.mCommentList.add(mInfo);

							}
						}
					}
				}

				return mCommentList;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public static PageDataInfo.ResultMessage deleteOpus(JSONObject paramsJson) {
		String url = URL_DELETE_OPUS_WIFI[0];

		String result = getServiceJSON(url, paramsJson, URL_DELETE_OPUS_WIFI[1]);

		return decodeDeleteOpusRes(result);
	}
	
	/**
	 * Returns null unless the outer code is 200. On success, code and msg come from data.status,
	 * so a 200 reply can still carry a failing inner code. No empty check is made, so an empty
	 * reply ends up in the catch and yields null.
	 */
	private static PageDataInfo.ResultMessage decodeDeleteOpusRes(String result) {
		PageDataInfo.ResultMessage rm = null;
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
				JSONQuery query = new JSONQuery(jsonObject.getString("data"));
				rm = new PageDataInfo.ResultMessage();
				rm.code = query.getInt("status.code");
				rm.msg = query.getString("status.msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rm;
	}
	
	
	public static PageDataInfo.OpusDetailData getOpusDetailPageData(JSONObject paramsJson) {
		String url = URL_GET_OPUS_DETAIL_PAGE_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_OPUS_DETAIL_PAGE_WIFI[1]);
		return decodeOpusDetailPageDataRes(result);
	}
	
	/**
	 * Catches every Exception and returns whatever was filled before the failure. An error while
	 * reading article can leave opusInfo half set and cmtInfos null, even when cmt_list was
	 * present.
	 */
	private static PageDataInfo.OpusDetailData decodeOpusDetailPageDataRes(String result) {
		PageDataInfo.OpusDetailData data = null;
		
		try{
			if(TextUtils.isEmpty(result)){
				data = null;
			}else{
				data = new PageDataInfo.OpusDetailData(result);
				// data.result must hold the JSON text of an object; its article and cmt_list keys
				// are both optional.
				JSONObject artObj = new JSONObject(data.result);
				if (artObj.has("article") && (TextUtils.isEmpty(artObj.getString("article")) == false)) {
					data.opusInfo = new PageDataInfo.OpusInfo();
					JSONQuery aq = new JSONQuery(artObj.getString("article"));
                    data.opusInfo.artId = aq.getString("art_id");
                    data.opusInfo.userId = aq.getString("user_id");
                    data.opusInfo.releaseTime = aq.getString("add_time");
                    data.opusInfo.bigImage = aq.getString("cover_img_url");
                    data.opusInfo.smallImage = aq.getString("cover_img_url_145");
                    data.opusInfo.come_from_str = aq.getString("come_from_str");
                    data.opusInfo.come_from_id = aq.getInt("come_from_id");
                    data.opusInfo.isLongImage = aq.getInt("cover_img_islong");
                    data.opusInfo.width = aq.getInt("cover_img_width");
                    data.opusInfo.height = aq.getInt("cover_img_height");
                    data.opusInfo.textContent = aq.getString("content");
                    data.opusInfo.likeCount = aq.getString("stats.like_count");
                    data.opusInfo.commentCount = aq.getString("stats.cmt_count");
                    data.opusInfo.shareCount = aq.getString("stats.hit_count");
                    data.opusInfo.isLike = aq.getInt("actions.is_like");
                    
					// Unlike the comment lists, the opus always gets a UiCtl, with delBtnStatus
					// taken from actions.is_del.
					data.opusInfo.uiCtl = new PageDataInfo.UiCtl();
					data.opusInfo.uiCtl.delBtnStatus = aq.getString("actions.is_del");
                    
                    // user_info is only tested for emptiness here; each of its fields is then read
                    // by its own path.
                    if(TextUtils.isEmpty(aq.getString("user_info")) == false){
                        data.opusInfo.userInfo = new PageDataInfo.UserInfo();
                        data.opusInfo.userInfo.userName = aq.getString("user_info.nickname");
                        data.opusInfo.userInfo.nickName = aq.getString("user_info.nickname");
                        data.opusInfo.userInfo.gender = aq.getString("user_info.sex");
                        data.opusInfo.userInfo.picture = aq.getString("user_info.avatar");
                        data.opusInfo.userInfo.isKol = aq.getInt("user_info.user_idents.kol");
                        
                        data.opusInfo.userImage = aq.getString("user_info.avatar");
                        data.opusInfo.username = aq.getString("user_info.nickname");
                    }
                    
                    if(TextUtils.isEmpty(aq.getString("source_img_url")) == false){
                        JSONArray imgArr = new JSONArray(aq.getString("source_img_url"));
                        // The array is sized to the JSON array, so "[]" gives a zero-length
                        // imgUrls. It stays null only when the string itself is empty.
                        data.opusInfo.imgUrls = new String[imgArr.length()];
                        for(int i=0; i<imgArr.length(); i++){
                            // toString keeps non-string entries as their JSON text; for example, a
                            // number 5 becomes "5".
                            data.opusInfo.imgUrls[i] = imgArr.get(i).toString();
                        }
                    }
                    
                    if(TextUtils.isEmpty(aq.getString("img_url_640")) == false){
                        JSONArray imgArr = new JSONArray(aq.getString("img_url_640"));
                        // Same sizing rule as imgUrls: "[]" gives a zero-length array, and an
                        // empty string leaves it null.
                        data.opusInfo.imgUrls_640s = new String[imgArr.length()];
                        for(int i=0; i<imgArr.length(); i++){
                            data.opusInfo.imgUrls_640s[i] = imgArr.get(i).toString();
                        }
                    }
                    
                    if(TextUtils.isEmpty(aq.getString("location_info")) == false){
                        data.opusInfo.loca_summary = aq.getString("location_info.loca_summary");
                        data.opusInfo.longitude = aq.getString("location_info.longitude");
                        data.opusInfo.latitude = aq.getString("location_info.latitude");
                        data.opusInfo.loca_description = aq.getString("location_info.loca_description");
                    }
					
					if(TextUtils.isEmpty(aq.getString("share_info")) == false){
						data.opusInfo.shareInfo = new PageDataInfo.ShareInfo2();
						data.opusInfo.shareInfo.type = aq.getString("share_info.type");
						data.opusInfo.shareInfo.other_title = aq.getString("share_info.other_title");
						data.opusInfo.shareInfo.other_text = aq.getString("share_info.other_text");
						data.opusInfo.shareInfo.share_img_url = aq.getString("share_info.share_img_url");
						data.opusInfo.shareInfo.avatar = aq.getString("share_info.avatar");
						data.opusInfo.shareInfo.name = aq.getString("share_info.nickname");
						data.opusInfo.shareInfo.content = aq.getString("share_info.content");
						
						if(TextUtils.isEmpty(aq.getString("share_info.qr_code_info")) == false){
							data.opusInfo.shareInfo.qr_code_info = new PageDataInfo.QrCodeInfo1();
							data.opusInfo.shareInfo.qr_code_info.qr_code_url = aq.getString("share_info.qr_code_info.qr_code_url");
							data.opusInfo.shareInfo.qr_code_info.app_name = aq.getString("share_info.qr_code_info.app_name");
							data.opusInfo.shareInfo.qr_code_info.text1 = aq.getString("share_info.qr_code_info.text1");
							data.opusInfo.shareInfo.qr_code_info.text2 = aq.getString("share_info.qr_code_info.text2");
						}
					}
                    
                    if(TextUtils.isEmpty(aq.getString("reply")) == false){
                        
                        // A reply that is not a JSON array throws here and lands in the outer
                        // catch, which also skips cmt_list below.
                        JSONArray replyArr = new JSONArray(aq.getString("reply"));
                        data.opusInfo.cmtInfo = new ArrayList<PageDataInfo.CmtInfo>();
                        
                        for(int i=0; i<replyArr.length(); i++){
                            // Each reply entry is turned back into text so JSONQuery can read it
                            // by path. Reply entries set no cmtTime, kol, uiCtl or toCmtInfo,
                            // unlike cmt_list entries.
                            JSONQuery repQuery = new JSONQuery(replyArr.opt(i).toString());
                            PageDataInfo.CmtInfo info = new PageDataInfo.CmtInfo();
                            
                            info.artId = repQuery.getString("art_id");
                            info.userId = repQuery.getString("user_id");
                            info.nickName = repQuery.getString("nickname");
                            info.cmtId = repQuery.getString("cmt_id");
                            info.content = repQuery.getString("content");
                            info.url = repQuery.getString("url");
                            info.type = repQuery.getString("type");
                            info.icon = repQuery.getString("avatar");
                            info.background = repQuery.getInt("background");
                            data.opusInfo.cmtInfo.add(info);
                        }
                    }
				}
				
				// cmt_list is read whether or not article was present, so comments can be returned
				// without opusInfo.
				if (artObj.has("cmt_list") && (TextUtils.isEmpty(artObj.getString("cmt_list")) == false)) {
					data.cmtInfos = new ArrayList<PageDataInfo.CmtInfo>();
					JSONArray cmtArrs = new JSONArray(artObj.getString("cmt_list"));
					for(int i=0; i<cmtArrs.length(); i++){
						PageDataInfo.CmtInfo info = new PageDataInfo.CmtInfo();
						JSONQuery cmtq = new JSONQuery(cmtArrs.opt(i).toString());
						info.artId = cmtq.getString("art_id");
						info.userId = cmtq.getString("user_id");
						info.nickName = cmtq.getString("nickname");
						info.cmtId = cmtq.getString("cmt_id");
						info.content = cmtq.getString("content");
						info.cmtTime = cmtq.getString("add_time");
						info.url = cmtq.getString("url");
						info.type = cmtq.getString("type");
						info.icon = cmtq.getString("avatar");
						info.background = cmtq.getInt("background");
						// Read as an int; a non-numeric kol stops the loop through the outer catch
						// and leaves the list holding only earlier entries.
						info.kol = cmtq.getInt("user_idents.kol");
						
                        //根据ui对象，构建界面的布局
						if(TextUtils.isEmpty(cmtq.getString("action")) == false){
                            info.uiCtl = new PageDataInfo.UiCtl();
                            info.uiCtl.delBtnStatus = cmtq.getString("action.del");
                        }
                        
                        if(TextUtils.isEmpty(cmtq.getString("to_cmt_info")) == false){
                            info.toCmtInfo = new PageDataInfo.ReplyCmtInfo();
                            
                            info.toCmtInfo.userId = cmtq.getString("to_cmt_info.user_id");
                            info.toCmtInfo.cmtId = cmtq.getString("to_cmt_info.cmt_id");
                            info.toCmtInfo.nickName = cmtq.getString("to_cmt_info.nickname");
                            info.toCmtInfo.content = cmtq.getString("to_cmt_info.content");
                            info.toCmtInfo.cmtTime = cmtq.getString("to_cmt_info.add_time");
                        }

						data.cmtInfos.add(info);
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	
	public static PageDataInfo.OpusInfo getOpusDetail(JSONObject paramsJson) {
		String url = URL_GET_OPUS_DETAIL_WIFI[0];

		String result = getServiceJSON(url, paramsJson, URL_GET_OPUS_DETAIL_WIFI[1]);

		return decodeOpusDetailRes(result);
	}
	
}
