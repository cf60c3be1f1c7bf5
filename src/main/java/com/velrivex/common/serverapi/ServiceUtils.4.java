package com.velrivex.common.serverapi;

import android.text.TextUtils;
import android.util.Log;
import com.velrivex.common.mypage.ReqData;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceUtils {
	
	/**
	 * Index 0 is the request path and index 1 the HTTP method passed to getServiceJSON.
	 */
	private static final String[] URL_GET_OPUS_WIFI = {
        "/public/index.php?r=article/friendsTimeline", "GET" };

	private static final String[] URL_GET_HOT_OPUS_WIFI = {
		"/public/index.php?r=article/userShow", "GET" };

	/**
	 * The cache files hold the raw server response, not a re-encoded model. Cached data must
	 * therefore stay decodable by decodeOpusListData.
	 */
	private static String mHomePageHotOpusCacheName = "hotOpus.json";

	private static String mFriendOpusCacheName = "friendpage.json";

	/**
    解析我发布的作品列表信息
     @param result：服务端返回的json数据
     */
    private static PageDataInfo.MyOpusListInfo docodeMyOpusListData(String result) {
        PageDataInfo.MyOpusListInfo mListInfo = null;

        if (!TextUtils.isEmpty(result)) {
            mListInfo = new PageDataInfo.MyOpusListInfo();
            mListInfo.mMyOpusList = new ArrayList<PageDataInfo.OpusInfo>();

            try {
                JSONObject mJsonObject = new JSONObject(result);

                if (mJsonObject.has("code")) {
                    int resultCode = mJsonObject.getInt("code");
                    // The top-level code must be 200 or the result is null. A response with no
                    // "code" key at all still yields a non-null info with an empty list.
                    if (resultCode == 200) {

                        if (mJsonObject.has("data")) {
                            // Nested values are read with getString and parsed again, so the
                            // server may send them either as JSON objects or as JSON-encoded
                            // strings.
                            String mDataJsonStr = mJsonObject.getString("data");
                            JSONObject mJsonObject1 = new JSONObject(mDataJsonStr);
                            if (mJsonObject1.has("status") && !TextUtils.isEmpty(mJsonObject1.getString("status"))) {
                                JSONObject statusObj = new JSONObject(mJsonObject1.getString("status"));

                                if (statusObj.has("code")) {
                                    // This inner status code is kept separate from the top-level
                                    // 200 check. A 200 response can still carry a non-success
                                    // status here.
                                    mListInfo.code = statusObj.getInt("code");
                                }
                                if (statusObj.has("msg")) {
                                    mListInfo.msg = statusObj.getString("msg");
                                }
                            }
                            
                            if (mJsonObject1.has("result")) {
                                mDataJsonStr = mJsonObject1.getString("result");
                                if (!TextUtils.isEmpty(mDataJsonStr)) {
                                    JSONArray jsonLocationArray = new JSONArray(mDataJsonStr);

                                    for (int j = 0; j < jsonLocationArray.length(); j++) {
                                        // Each element must be a JSON object. Anything else,
                                        // including JSON null, throws and ends parsing of the
                                        // remaining works.
                                        JSONObject mOpusJson = (JSONObject) jsonLocationArray.opt(j);
                                        PageDataInfo.OpusInfo mInfo = new PageDataInfo.OpusInfo();
                                        if (mOpusJson.has("art_id")) {
                                            mInfo.artId = mOpusJson.getString("art_id");
                                        }
                                        if (mOpusJson.has("user_id")) {
                                            mInfo.userId = mOpusJson.getString("user_id");
                                        }
                                        if (mOpusJson.has("content")) {
                                            // The same content string feeds both the topic links
                                            // and the plain text, so both stay in step with one
                                            // source value.
                                            mInfo.linkMap = ReqData.getTopicListFromString(mOpusJson.getString("content"));
                                            mInfo.textContent = ReqData.getContentFromString(mOpusJson.getString("content"));
                                        }

                                        if (mOpusJson.has("cover_img_url")) {                                            
                                        	mInfo.bigImage = mOpusJson.getString("cover_img_url");
                                        }

                                        if (mOpusJson.has("source_img_url")) {
                                            mInfo.source_img_url = mOpusJson.getString("source_img_url");
                                        }
                                        
                                        if (mOpusJson.has("cover_img_url_145")) {
                                            mInfo.smallImage = mOpusJson.getString("cover_img_url_145");
                                        }
                                        
                                        if (mOpusJson.has("add_time")) {
                                            mInfo.releaseTime = mOpusJson.getString("add_time");
                                        }
                                        
                                        if (mOpusJson.has("tags")) {
                                            if (!TextUtils.isEmpty(mOpusJson.getString("tags"))) {
                                                // The tag list is created only when "tags" is
                                                // non-empty. A missing or empty value leaves opusTag
                                                // unset instead of an empty list.
                                                mInfo.opusTag = new ArrayList<PageDataInfo.InterestTagInfo>();
                                                JSONArray tagArr = new JSONArray(mOpusJson.getString("tags"));
                                                
                                                for (int i = 0; i < tagArr.length(); i++) {
                                                    PageDataInfo.InterestTagInfo tagInfo = new PageDataInfo.InterestTagInfo();
                                                    JSONObject tagObj = (JSONObject) tagArr.opt(i);

                                                    if (tagObj.has("id")) {
                                                        tagInfo.tagId = tagObj.getString("id");
                                                    }
                                                    if (tagObj.has("name")) {
                                                        tagInfo.tagName = tagObj.getString("name");
                                                    }

                                                    mInfo.opusTag.add(tagInfo);
                                                }
                                            }
                                        }
                                        
                                        if (mOpusJson.has("user_info")) {
                                            JSONObject mUserInfoJson = new JSONObject(mOpusJson.getString("user_info"));
                                            mInfo.userInfo = new PageDataInfo.UserInfo();

                                            if (mUserInfoJson.has("nickname")) {
                                                mInfo.userInfo.userName = mUserInfoJson.getString("nickname");
                                            }
                                            if (mUserInfoJson.has("sex")) {
                                                mInfo.userInfo.gender = mUserInfoJson.getString("sex");
                                            }
                                            if (mUserInfoJson.has("level")) {
                                                mInfo.userInfo.level = mUserInfoJson.getString("level");
                                            }
                                            if (mUserInfoJson.has("avatar")) {
                                                mInfo.userInfo.picture = mUserInfoJson.getString("avatar");
                                            }
                                        }
                                        
                                        if (mOpusJson.has("share_info")) { //解析share_info对象
                                            // An empty share_info leaves shareInfo unset. This
                                            // lets readers tell "no share data" from a share
                                            // object with no fields.
                                            if (!TextUtils.isEmpty(mOpusJson.getString("share_info"))) {
                                                mInfo.shareInfo = new PageDataInfo.ShareInfo2();
                                                JSONObject mShareInfoObj = new JSONObject(mOpusJson.getString("share_info"));
                                                
                                                if (mShareInfoObj.has("type")) {
                                                    mInfo.shareInfo.type = mShareInfoObj.getString("type");
                                                }
                                                if (mShareInfoObj.has("share_img_url")) {
                                                    mInfo.shareInfo.share_img_url = mShareInfoObj.getString("share_img_url");
                                                }
                                                if (mShareInfoObj.has("avatar")) {
                                                    mInfo.shareInfo.avatar = mShareInfoObj.getString("avatar");
                                                }
                                                if (mShareInfoObj.has("other_text")) {
                                                    mInfo.shareInfo.other_text = mShareInfoObj.getString("other_text");
                                                }
                                                if (mShareInfoObj.has("other_title")) {
                                                    mInfo.shareInfo.other_title = mShareInfoObj.getString("other_title");
                                                }
                                                if (mShareInfoObj.has("nickname")) {
                                                    mInfo.shareInfo.name = mShareInfoObj.getString("nickname");
                                                }
                                                if (mShareInfoObj.has("content")) {
                                                    mInfo.shareInfo.content = mShareInfoObj.getString("content");
                                                }


                                                if (mShareInfoObj.has("qr_code_info")) {    //解析qrcode_info对象
                                                    // The QR block is nested inside share_info, so it is
                                                    // read only when share_info itself is non-empty.
                                                    if (!TextUtils.isEmpty(mShareInfoObj.getString("qr_code_info"))) {
                                                        mInfo.shareInfo.qr_code_info = new PageDataInfo.QrCodeInfo1();                                                        
                                                        JSONObject mQrObj = new JSONObject(mShareInfoObj.getString("qr_code_info"));
                                                        
                                                        if (mQrObj.has("version")) {
                                                            mInfo.shareInfo.qr_code_info.version = mQrObj.getString("version");
                                                        }
                                                        if (mQrObj.has("qr_code_url")) {
                                                            mInfo.shareInfo.qr_code_info.qr_code_url =  mQrObj.getString("qr_code_url");
                                                        }
                                                        if (mQrObj.has("app_name")) {
                                                            mInfo.shareInfo.qr_code_info.app_name = mQrObj.getString("app_name");
                                                        }
                                                        if (mQrObj.has("text1")) {
                                                            mInfo.shareInfo.qr_code_info.text1 = mQrObj.getString("text1");
                                                        }
                                                        if (mQrObj.has("text2")) {
                                                            mInfo.shareInfo.qr_code_info.text2 = mQrObj.getString("text2");
                                                        }
                                                    }                                                    
                                                }                                                
                                            }                                            
                                        }

                                        if (mOpusJson.has("reply")) {

                                            if (!TextUtils.isEmpty(mOpusJson.getString("reply"))) {
                                                // Comments follow the tag rule: a missing or empty
                                                // "reply" leaves cmtInfo unset.
                                                mInfo.cmtInfo = new ArrayList<PageDataInfo.CmtInfo>();
                                                JSONArray replyArr = new JSONArray(mOpusJson.getString("reply"));

                                                for (int i = 0; i < replyArr.length(); i++) {
                                                    JSONObject replyObj = (JSONObject) replyArr.opt(i);
                                                    PageDataInfo.CmtInfo cInfo = new PageDataInfo.CmtInfo();

                                                    if (replyObj.has("art_id")) {
                                                        cInfo.artId = replyObj.getString("art_id");
                                                    }
                                                    if (replyObj.has("user_id")) {
                                                        cInfo.userId = replyObj.getString("user_id");
                                                    }
                                                    if (replyObj.has("cmt_id")) {
                                                        cInfo.cmtId = replyObj.getString("cmt_id");
                                                    }
                                                    if (replyObj.has("nickname")) {
                                                        cInfo.nickName = replyObj.getString("nickname");
                                                    }
                                                    if (replyObj.has("content")) {
                                                        cInfo.content = replyObj.getString("content");
                                                    }
                                                    
                                                    if (replyObj.has("type")) {
                                                        cInfo.type = replyObj.getString("type");
                                                    }
                                                    if (replyObj.has("avatar")) {
                                                        cInfo.icon = replyObj.getString("avatar");
                                                    }
                                                    if (replyObj.has("url")) {
                                                        cInfo.url = replyObj.getString("url");
                                                    }
                                                    if (replyObj.has("background")) {
                                                        // This is the only reply field read as an int. A
                                                        // string value that is not numeric throws and aborts
                                                        // the whole list.
                                                        cInfo.background = replyObj.getInt("background");
                                                    }

                                                    mInfo.cmtInfo.add(cInfo);
                                                }
                                            }
                                        }

                                        if (mOpusJson.has("stats")) {
                                            JSONObject mUserInfoJson = new JSONObject(mOpusJson.getString("stats"));

                                            if (mUserInfoJson.has("like_count")) {
                                                mInfo.likeCount = mUserInfoJson.getString("like_count");
                                            }
                                            if (mUserInfoJson.has("cmt_count")) {
                                                mInfo.commentCount = mUserInfoJson.getString("cmt_count");
                                            }
                                            if (mUserInfoJson.has("hit_count")) {
                                                mInfo.shareCount = mUserInfoJson.getString("hit_count");
                                            }
                                        }

                                        if (mOpusJson.has("actions")) {
                                            JSONObject mUserInfoJson = new JSONObject(mOpusJson.getString("actions"));
                                            
                                            if (mUserInfoJson.has("is_like")) {
                                                // is_like is read as an int. A non-numeric value
                                                // aborts parsing the same way.
                                                mInfo.isLike = mUserInfoJson.getInt("is_like");
                                            }
                                        }

                                        mListInfo.mMyOpusList.add(mInfo);
                                    }
                                }
                            }
                        } 
                    } else {
                        // Dropping the object discards the empty list built above, so callers see
                        // null for any non-200 response.
                        mListInfo = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return mListInfo;
    }

	/**
	 * Returns null when the cache file is missing or empty; the decoder is only called on
	 * non-empty text.
	 */
	public static PageDataInfo.FriendsOpusListInfo getCacheFriendsOpusData() {
		String mJsonStr = getFileJson(mFriendOpusCacheName);
		PageDataInfo.FriendsOpusListInfo mFriendsOpusList = null;
		if (mJsonStr != null && mJsonStr.length() > 0) {
			mFriendsOpusList = decodeOpusListData(mJsonStr);
		}

		return mFriendsOpusList;
	}

    /**
     获取好友主页作品列表
     @param paramsJson 请求参数
     */
    public static PageDataInfo.FriendsOpusListInfo getFriendsOpusListInfo(JSONObject paramsJson) {
        String url = URL_GET_OPUS_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_OPUS_WIFI[1]);
        Log.i("lgh", "  url:  " + url + "   getFriendsOpusListInfo  result:" + result);
        
        // The raw result is decoded first and cached only after it proves valid. A failed or
        // malformed response never replaces the cached copy.
        PageDataInfo.FriendsOpusListInfo mFriendsOpusList = ServiceUtils.decodeOpusListData(result);
        if (mFriendsOpusList != null && mFriendsOpusList.code == 0) {
            // An empty page is not written, so the last non-empty friends timeline stays available
            // offline.
            if (mFriendsOpusList.mFriendsOpusList.size() > 0) {
                saveJsonToFile(result, mFriendOpusCacheName);
            }
        }

        return mFriendsOpusList;
    }

	/**
	 获取热门作品列表，第一页请求成功时写入缓存
	 */
	public static PageDataInfo.FriendsOpusListInfo getHotOpusListInfo(JSONObject paramsJson) {
        String url = URL_GET_HOT_OPUS_WIFI[0];
        String result = getServiceJSON(url, paramsJson, URL_GET_HOT_OPUS_WIFI[1]);

		PageDataInfo.FriendsOpusListInfo mHotOpusList = ServiceUtils.decodeOpusListData(result);
		// If "page" is missing or not an int, the index stays 0 and the response is not cached.
		int currentPageIndex = 0;
		try {
			currentPageIndex = paramsJson.getInt("page");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 只缓存第一页的数据
			if (mHotOpusList != null && mHotOpusList.code == 0) {
				// Only page 1 is cached, so later pages never overwrite the first screen's offline
				// data. Unlike the friends list, an empty first page is still written.
				if (currentPageIndex == 1) {
					saveJsonToFile(result, mHomePageHotOpusCacheName);
				}
			}

        return mHotOpusList;
	}

	/**
	 获取首页热门作品的缓存数据（仅第一页）
	 */
	public static PageDataInfo.FriendsOpusListInfo getCacheHotOpusListInfo() {
		// Returns null when nothing has been cached yet or the file is empty.
		String mJsonStr = getFileJson(mHomePageHotOpusCacheName);
		PageDataInfo.FriendsOpusListInfo mHotOpusList = null;
		if (mJsonStr != null && mJsonStr.length() > 0) {
			mHotOpusList = decodeOpusListData(mJsonStr);
        }
        return mHotOpusList;
    }
}
