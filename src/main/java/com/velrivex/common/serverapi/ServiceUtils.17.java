package com.velrivex.common.serverapi;

import android.text.TextUtils;
import com.velrivex.common.friendbytag.CupidData;
import com.velrivex.common.serverapi.PageDataInfo.CupidDatas;
import com.velrivex.common.serverapi.PageDataInfo.NoticCountData;
import com.velrivex.common.serverapi.PageDataInfo.ReplayPageInfo;
import com.velrivex.common.serverapi.PageDataInfo.ResultChangInfo;
import com.velrivex.common.serverapi.PageDataInfo.SystemMsgInfo;
import com.velrivex.common.serverapi.PageDataInfo.UserTag;
import com.velrivex.common.serverapi.PageDataInfo.ZanPageInfo;
import com.velrivex.utils.JSONQuery;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceUtils {
	/**
	 * Each endpoint is a pair: index 0 is the path appended to the server, index 1 is the HTTP
	 * method passed to getServiceJSON.
	 */
	private static final String URL_GET_LIKE_WIFI[] = { "/public/index.php?r=Notice/getAllLikeList", "GET" };
	private static final String URL_GET_CIRCLE_NOTICE_WIFI[] = { "/public/index.php?r=notice/aboutQuanList", "GET" };
	private static final String URL_GET_REPLAY_MSG_WIFI[] = { "/public/index.php?r=Notice/getAllPostList", "GET" };
	private static final String URL_GET_SHOW_NOTICE_MSG_WIFI[] = { "/public/index.php?r=notice/aboutArtList", "GET" };
	private static final String URL_POST_SET_READ_WIFI[] = { "/public/index.php?r=Notice/setRead", "POST" };
	private static final String URL_POST_SET_READ_BY_TYPE_WIFI[] = { "/public/index.php?r=notice/setReadByType", "POST" };
	private static final String URL_GET_NOTIC_COUNT_WIFI[] = { "/public/index.php?r=notice/unreadCount", "GET" };
	private static final String URL_GET_CUPID_COUNT_WIFI[] = { "/public/index.php?r=cupid/getUser", "GET" };
	private static final String URL_GET_DISLIKE_COUNT_WIFI[] = {"/public/index.php?r=cupid/dislike", "POST"};

	/**
	 * Builds the list only when the top-level code is 200, so any other code or unparseable text
	 * returns null. An empty or missing result gives an empty list.
	 */
	private static List<SystemMsgInfo> docodeSystemMsgData(String jsondata) {
		List<SystemMsgInfo> infos = null;
		if (jsondata != null) {
			try {
				JSONObject jobject = new JSONObject(jsondata);
				if (jobject.has("code") && jobject.getInt("code") == 200) {
					infos = new ArrayList<SystemMsgInfo>();
					if (jobject.has("data")) {
						// Reading data as a string and re-parsing it accepts both a nested object
						// and a string that holds JSON, because Android's getString coerces
						// objects to text.
						jobject = new JSONObject(jobject.getString("data"));
						if (jobject.has("result")) {
							if (!TextUtils.isEmpty(jobject.getString("result"))) {
								JSONArray jobjectarr = new JSONArray(jobject.getString("result"));
								for (int i = 0; i < jobjectarr.length(); i++) {
									// A non-object entry throws ClassCastException. The catch
									// below then returns the entries already added.
									JSONObject jobject2 = (JSONObject) jobjectarr.get(i);
									SystemMsgInfo info = new SystemMsgInfo();
									// The item is added before its fields are read, so a failure
									// partway through leaves a partly filled last entry in the
									// list.
									infos.add(info);
									if (jobject2.has("notice_id")) {
										info.notice_id = jobject2.getString("notice_id");
									}
									if (jobject2.has("to_user_id")) {
										info.to_user_id = jobject2.getString("to_user_id");
									}
									if (jobject2.has("send_user_id")) {
										info.send_user_id = jobject2.getString("send_user_id");
									}
									if (jobject2.has("type")) {
										info.type = jobject2.getString("type");
									}
									if (jobject2.has("title")) {
										info.title = jobject2.getString("title");
									}
									if (jobject2.has("is_read")) {
										info.is_read = jobject2.getString("is_read");
									}
									if (jobject2.has("add_time")) {
										info.add_time = jobject2.getString("add_time");
									}

									if (jobject2.has("extra_data")) {
										JSONObject mJsonObject = new JSONObject(jobject2.getString("extra_data"));
										if (mJsonObject.has("comment")) {
											info.comment = mJsonObject.getString("comment");
										}
										if (mJsonObject.has("main")) {
											mJsonObject = new JSONObject(mJsonObject.getString("main"));
											if (mJsonObject.has("thread_id")) {
												info.thread_id = mJsonObject.getString("thread_id");
											}
											if (mJsonObject.has("user_id")) {
												info.user_id = mJsonObject.getString("user_id");
											}
											if (mJsonObject.has("title")) {
												info.mainTitle = mJsonObject.getString("title");
											}
											if (mJsonObject.has("content")) {
												info.content = mJsonObject.getString("content");
											}
											if (mJsonObject.has("img")) {
												info.img = mJsonObject.getString("img");
											}
										}
									}
									if (jobject2.has("userinfo")) {
										JSONObject mUserObject = new JSONObject(jobject2.getString("userinfo"));
										if (mUserObject.has("nickname")) {
											info.nickname = mUserObject.getString("nickname");
										}
										if (mUserObject.has("avatar")) {
											info.avatar = mUserObject.getString("avatar");
										}
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return infos;
	}
	
	/**
	 * Like notices come back in the ZanPageInfo shape. A null response gives null, and any other
	 * failure gives an empty or partial list.
	 */
	public static List<ZanPageInfo> getZanMsg(JSONObject param) {
		String url = URL_GET_LIKE_WIFI[0];
		String jsondata = getServiceJSON(url, param, URL_GET_LIKE_WIFI[1]);
		List<ZanPageInfo> info = docodeZanMsgData(jsondata);
		return info;
	}
	/**
	 * Circle notices use the same item shape as replies, so they share docodeReplayMsgData.
	 */
	public static List<ReplayPageInfo> getCircleNoticeMsg(JSONObject param) {
		String url = URL_GET_CIRCLE_NOTICE_WIFI[0];
		String jsondata = getServiceJSON(url, param, URL_GET_CIRCLE_NOTICE_WIFI[1]);
		List<ReplayPageInfo> info = docodeReplayMsgData(jsondata);
		return info;
	}

	private static List<ZanPageInfo> docodeZanMsgData(String jsondata) {
		List<ZanPageInfo> infos = null;
		if (jsondata != null) {
			try {
				// Unlike docodeSystemMsgData, the list is created before the code check, so a
				// non-200 response gives an empty list, not null.
				infos = new ArrayList<ZanPageInfo>();
				JSONObject jobject = new JSONObject(jsondata);
				if (jobject.has("code") && jobject.getInt("code") == 200) {
					if (jobject.has("data")) {
						jobject = new JSONObject(jobject.getString("data"));
						if (jobject.has("result")) {
							if (!TextUtils.isEmpty(jobject.getString("result"))) {
								JSONArray jobjectarr = new JSONArray(jobject.getString("result"));
								for (int i = 0; i < jobjectarr.length(); i++) {
									JSONObject jobject2 = (JSONObject) jobjectarr.get(i);
									ZanPageInfo info = new ZanPageInfo();
									infos.add(info);
									if (jobject2.has("notice_id")) {
										info.notice_id = jobject2.getString("notice_id");
									} else {
										// An entry without notice_id stays in the list with all
										// its other fields unset, because it was added before this
										// check.
										continue;
									}
									if (jobject2.has("to_user_id")) {
										info.to_user_id = jobject2.getString("to_user_id");
									}
									if (jobject2.has("send_user_id")) {
										info.send_user_id = jobject2.getString("send_user_id");
									}
									if (jobject2.has("type")) {
										info.type = jobject2.getString("type");
									}
									if (jobject2.has("title")) {
										info.title = jobject2.getString("title");
									}
									if (jobject2.has("is_read")) {
										info.is_read = jobject2.getString("is_read");
									}
                                    if (jobject2.has("source_exist")) {
                                        // getInt throws when source_exist is not numeric, which
                                        // ends parsing for the remaining entries.
                                        info.source_exist = jobject2.getInt("source_exist");
                                    }
									if (jobject2.has("extra_data")) {
										JSONObject mJsonObject = new JSONObject(jobject2.getString("extra_data"));
										if (mJsonObject.has("comment")) {
											info.re_content_str = mJsonObject.getString("comment");
										}
										if (mJsonObject.has("comment_type")) {
											info.comment_type = mJsonObject.getString("comment_type");
										}
										if (mJsonObject.has("main")) {
											mJsonObject = new JSONObject(mJsonObject.getString("main"));
											if (mJsonObject.has("id")) {
												info.content_id = mJsonObject.getString("id");
											}
											if (mJsonObject.has("content")) {
												info.content_str = mJsonObject.getString("content");
											}
											if (mJsonObject.has("img")) {
												info.content_url = mJsonObject.getString("img");
											}
											if (mJsonObject.has("assist_id")) {
												info.assist_id = mJsonObject.getString("assist_id");
											}
										}
									}
									if (jobject2.has("add_time")) {
										info.add_time = jobject2.getString("add_time");
									}
									if (jobject2.has("userinfo")) {
										JSONObject mUserObject = new JSONObject(jobject2.getString("userinfo"));
										if (mUserObject.has("nickname")) {
											info.user_name = mUserObject.getString("nickname");
										}
										if (mUserObject.has("avatar")) {
											info.user_img_url = mUserObject.getString("avatar");
										}
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return infos;
	}
	/**
	 * Both read-marking calls return the same response shape, so they share one decoder.
	 */
	public static ResultChangInfo setReadByType(JSONObject param) {
		String url = URL_POST_SET_READ_BY_TYPE_WIFI[0];
		String jsondata = getServiceJSON(url, param, URL_POST_SET_READ_BY_TYPE_WIFI[1]);
		ResultChangInfo info = docodeSetReadData(jsondata);
		return info;
	}
	public static ResultChangInfo setRead(JSONObject param) {
		String url = URL_POST_SET_READ_WIFI[0];
		String jsondata = getServiceJSON(url, param, URL_POST_SET_READ_WIFI[1]);
		ResultChangInfo info = docodeSetReadData(jsondata);
		return info;
	}
	private static ResultChangInfo docodeSetReadData(String jsondata) {
		ResultChangInfo info = null;
		if (jsondata != null) {
			try {
				JSONObject jobject = new JSONObject(jsondata);
				// The outer code is the response envelope. The status code inside data is stored
				// separately in info.code. The result is null unless the envelope code is 200.
				if (jobject.has("code") && jobject.getInt("code") == 200 ) {
					info = new ResultChangInfo();
					if(jobject.has("data")){
						jobject = new JSONObject(jobject.getString("data"));
						if(jobject.has("status")){
							JSONObject mState = new JSONObject(jobject.getString("status"));
							if(mState.has("code")){
								info.code = mState.getInt("code");
							}
							if(mState.has("msg")){
								info.message = mState.getString("msg");
							}
						}
						if(jobject.has("result")){
							info.result = jobject.getString("result");
						}
					}
				}
			}catch (JSONException e) {
				// Only JSONException is caught here. Any other exception reaches the caller.
				e.printStackTrace();
			}
		}
		return info;
	}
	public static List<ReplayPageInfo> getReplayMsg(JSONObject param) {
		String url = URL_GET_REPLAY_MSG_WIFI[0];
		String jsondata = getServiceJSON(url, param, URL_GET_REPLAY_MSG_WIFI[1]);
		List<ReplayPageInfo> info = docodeReplayMsgData(jsondata);
		return info;
	}
	/**
	 * Show notices share the reply item shape and decoder.
	 */
	public static List<ReplayPageInfo> getShowNoticeMsg(JSONObject param) {
		String url = URL_GET_SHOW_NOTICE_MSG_WIFI[0];
		String jsondata = getServiceJSON(url, param, URL_GET_SHOW_NOTICE_MSG_WIFI[1]);
		List<ReplayPageInfo> info = docodeReplayMsgData(jsondata);
		return info;
	}
	private static List<ReplayPageInfo> docodeReplayMsgData(String jsondata) {
		List<ReplayPageInfo> mDatas = null;
		if (null != jsondata && !TextUtils.isEmpty(jsondata)) {
			try {
				JSONObject jsonObject = new JSONObject(jsondata);
				// This decoder does not check the top-level code. Any response with a non-empty
				// data.result is decoded.
				if (jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))) {
					JSONObject jsonObject2 = new JSONObject(jsonObject.getString("data"));
					if (jsonObject2.has("result") && !TextUtils.isEmpty(jsonObject2.getString("result"))) {
						mDatas = new ArrayList<ReplayPageInfo>();

						// Here result must be a real JSON array, unlike the other decoders, which
						// re-parse it from a string.
						JSONArray array = jsonObject2.getJSONArray("result");
						final int len = array.length();
						for (int i = 0; i < len; i++) {
							ReplayPageInfo tagItemData = new ReplayPageInfo();
							mDatas.add(tagItemData);
							
							// optJSONObject yields null for a non-object entry. The exception that
							// follows is swallowed, and the entries before it are kept.
							JSONObject jsonObject3 = array.optJSONObject(i);
							if (jsonObject3.has("notice_id")) {
								tagItemData.notice_id = jsonObject3.getString("notice_id");
							}
							if (jsonObject3.has("uid")) {
								tagItemData.uid = jsonObject3.getString("uid");
							}
							if (jsonObject3.has("to_user_id")) {
								tagItemData.to_user_id = jsonObject3.getString("to_user_id");
							}
							if (jsonObject3.has("send_user_id")) {
								tagItemData.send_user_id = jsonObject3.getString("send_user_id");
							}
							if (jsonObject3.has("type")) {
								tagItemData.type = jsonObject3.getString("type");
							}
							if (jsonObject3.has("title")) {
								tagItemData.title = jsonObject3.getString("title");
							}
							if (jsonObject3.has("is_read")) {
								tagItemData.is_read = jsonObject3.getString("is_read");
							}
                            if (jsonObject3.has("source_exist")) {
                                tagItemData.source_exist = jsonObject3.getInt("source_exist");
                            }
							//主区域跳转时链接
							if (jsonObject3.has("main_area_link")) {
								tagItemData.main_link = jsonObject3.getString("main_area_link");
							}
							if (jsonObject3.has("extra_data")) {
								JSONObject mJsonObject = new JSONObject(jsonObject3.getString("extra_data"));
								if (mJsonObject.has("comment")) {
									tagItemData.re_content_str = mJsonObject.getString("comment");
								}
								if (mJsonObject.has("comment_url")) {
									tagItemData.comment_url = mJsonObject.getString("comment_url");
								}								
								if (mJsonObject.has("comment_type")) {
									tagItemData.comment_type = mJsonObject.getString("comment_type");
								}								
								if (mJsonObject.has("comment_area_link")) {
									tagItemData.comment_link = mJsonObject.getString("comment_area_link");
								}
								if (mJsonObject.has("main")) {
									mJsonObject = new JSONObject(mJsonObject.getString("main"));
									if (mJsonObject.has("id")) {
										tagItemData.content_id = mJsonObject.getString("id");
									}
									if (mJsonObject.has("content")) {
										tagItemData.content_str = mJsonObject.getString("content");
									}
									if (mJsonObject.has("img")) {
										tagItemData.content_url = mJsonObject.getString("img");
									}
									if (mJsonObject.has("assist_id")) {
										tagItemData.assist_id = mJsonObject.getString("assist_id");
									}
								}
							}
							
						
							if (jsonObject3.has("add_time")) {
								tagItemData.add_time = jsonObject3.getString("add_time");
							}
							if (jsonObject3.has("userinfo")) {
								JSONObject mUserObject = new JSONObject(jsonObject3.getString("userinfo"));
								if (mUserObject.has("nickname")) {
									tagItemData.user_name = mUserObject.getString("nickname");
								}
								if (mUserObject.has("avatar")) {
									tagItemData.user_img_url = mUserObject.getString("avatar");
								}
								if (mUserObject.has("user_idents")) {
									// kol is read from the nested user_idents object, and it must
									// be numeric.
									JSONObject uj = new JSONObject(mUserObject.getString("user_idents"));
									if(uj.has("kol")){
										tagItemData.kol = uj.getInt("kol");
									}
								}
							}
							
						}
						
					}
				}
			}catch (Exception e) {
			}
		}
		return mDatas;
	}



	public static NoticCountData getNoticCountService(JSONObject jsonObject) {
		String url = URL_GET_NOTIC_COUNT_WIFI[0];
		String jsondata = getServiceJSON(url, jsonObject, URL_GET_NOTIC_COUNT_WIFI[1]);
		NoticCountData data = decodeNoticCount(jsondata);
		return data;
	}
	
	private static NoticCountData decodeNoticCount(String jsondata) {
		NoticCountData mList = null;
		if(!TextUtils.isEmpty(jsondata)){
			JSONQuery jq = new JSONQuery(jsondata);
			// Counts are filled only for code 200 with a non-empty data.result. Otherwise the
			// result is null.
			if (jq.getInt("code") == 200 && !TextUtils.isEmpty((jq.getString(("data.result"))))) {
				mList = new NoticCountData();
				mList.uid = jq.getString("data.result.uid");
				mList.like_unread = jq.getInt("data.result.like_unread");
				// Each flag is true only for a positive count. For example, like_unread 3 gives
				// like_new true, and 0 gives false.
				mList.like_new = mList.like_unread > 0;
				mList.reply_unread = jq.getInt("data.result.reply_unread");
				mList.reply_new = mList.reply_unread > 0;
				mList.system_unread = jq.getInt("data.result.system_unread");
				mList.system_new = mList.system_unread > 0;
				mList.cupid = jq.getInt("data.result.cupid");
				mList.cupid_new = mList.cupid > 0;
				// The total unread count has no matching flag.
				mList.unread = jq.getInt("data.result.unread");
				// Several server keys differ from the field names: visitor, art_unread,
				// quan_unread and quan_msg_unread.
				mList.visitor_unread = jq.getInt("data.result.visitor");
				mList.visitor_new = mList.visitor_unread > 0;
				mList.show_unread = jq.getInt("data.result.art_unread");
				mList.show_new = mList.show_unread > 0;
				mList.circle_unread = jq.getInt("data.result.quan_unread");
				mList.circle_new = mList.circle_unread > 0;
				mList.circle_notice_unread = jq.getInt("data.result.quan_msg_unread");
				mList.circle_notic_new = mList.circle_notice_unread > 0;

				return mList;
			}
		}
		return mList;
	}
	public static CupidDatas getcupiddata(JSONObject jsonObject) {
		String url = URL_GET_CUPID_COUNT_WIFI[0];
		String jsondata = getServiceJSON(url, jsonObject, URL_GET_CUPID_COUNT_WIFI[1]);
		CupidDatas mList = decodecupiddata(jsondata);
		return mList;
	}
	
	/**
	 *  获取解析cubid的数据
	 */
	private static CupidDatas decodecupiddata(String jsondata) {
		CupidDatas mList = null;
		if(!TextUtils.isEmpty(jsondata)){
			try{
				JSONObject jsonObject = new JSONObject(jsondata);
				// The outcomes are: null for empty input, a non-200 code or a parse failure; a
				// single error entry for a non-zero status code; otherwise the list.
				if(jsonObject.has("code") && jsonObject.getInt("code") == 200){
					if(jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))){
						jsonObject = new JSONObject(jsonObject.getString("data"));
						if(jsonObject.has("status") && !TextUtils.isEmpty(jsonObject.getString("status"))){//错误码
							//成功后要进入详细解析
							JSONObject sobject = jsonObject.getJSONObject("status"); 
							if(sobject.has("code")){								
								//出错误时，交给提示信息
								CupidData cupidData = new CupidData();
								// A status code of 0 falls through to the result parsing below.
								if(sobject.getInt("code") != 0){
									System.out.println("sobject.getInt(code)->"+sobject.getInt("code"));
									// The error case returns one entry with isgetinfo false, so
									// callers can tell it apart from real users and show the
									// server message.
									mList = new CupidDatas();
									cupidData.isgetinfo =false;
									cupidData.result_message = sobject.getString("msg");
									mList.cupidDatalist.add(cupidData);
									return mList;
								}				
							}	
						}
						if(jsonObject.has("result") && !TextUtils.isEmpty(jsonObject.getString("result"))){
							jsonObject = jsonObject.getJSONObject("result");
							if(jsonObject.has("list") && !TextUtils.isEmpty(jsonObject.getString("list"))){								
								JSONArray jobjectarr = jsonObject.getJSONArray("list"); 
								// mList exists only from here. If result has no non-empty list,
								// mList stays null.
								mList = new CupidDatas();
								for(int i = 0; i < jobjectarr.length(); i ++){
									CupidData cupidData = new CupidData();//new是在这里进行的
									cupidData.isgetinfo = true;//接收信息成功....如果是没有查到数据，就不是true
									JSONObject jobject = jobjectarr.optJSONObject(i);
									if(jobject.has("uid")){
										cupidData.uid = jobject.getString("uid");
									}
									if (jobject.has("user_idents")) {
										JSONObject user_idents = jobject.getJSONObject("user_idents");
										if (user_idents.has("kol")) {
											// kol is stored as text, converted from the integer
											// the server sends.
											cupidData.kol = String.valueOf(user_idents.getInt("kol"));
										}
									}
									if(jobject.has("nickname")){
										cupidData.nickname = jobject.getString("nickname");
									}
									if(jobject.has("sex")){
										cupidData.sex = jobject.getString("sex");
									}
									if(jobject.has("location_id")){
										cupidData.location_id = jobject.getString("location_id");
									}
									if(jobject.has("location_name")){
										cupidData.location_name = jobject.getString("location_name");
									}
									if(jobject.has("signature")){
										cupidData.signature = jobject.getString("signature");
									}
									if(jobject.has("level")){
										cupidData.level = jobject.getString("level");
									}
									if(jobject.has("follow_state")){
										cupidData.follow_state = jobject.getString("follow_state");
									}
									if(jobject.has("state")){
										cupidData.state = jobject.getString("state");
									}
									if(jobject.has("operate")){
										cupidData.operate = jobject.getString("operate");
									}
									if(jobject.has("operate_text")){
										cupidData.operate_text = jobject.getString("operate_text");
									}
									//图片组
									if(jobject.has("img_show")){
										JSONArray mImgArray = jobject.getJSONArray("img_show");
										final int imgLen = mImgArray.length();
										// An empty img_show gives a zero-length array. An absent
										// key leaves the field unset.
										cupidData.img_show = new String[imgLen];
										for (int j = 0; j < imgLen; j++) {
											cupidData.img_show[j] = mImgArray.optString(j); 
										}
									}
									//相同标签组
									if(jobject.has("sametags")){
										JSONArray mTagsArray = jobject.getJSONArray("sametags");
										cupidData.sametags = new ArrayList<UserTag>();
										final int tagsLen = mTagsArray.length();
										for (int j = 0; j < tagsLen; j++) {
											JSONObject tagJSONObject = mTagsArray.optJSONObject(j);
											UserTag userTag = new UserTag();
											// Every tag needs id, tag_name and tag_img. A missing
											// key throws, the current user is not added, and the
											// users added before it are returned.
											userTag.tagId = tagJSONObject.getString("id");
											userTag.tagName = tagJSONObject.getString("tag_name");
											userTag.tagimg = tagJSONObject.getString("tag_img");
											cupidData.sametags.add(userTag);
										}
									}
									mList.cupidDatalist.add(cupidData);
								}									
							}
							if(jsonObject.has("text_show")){
								mList.text_show = jsonObject.getString("text_show");
							}
							if(jsonObject.has("text")){
								mList.text = jsonObject.getString("text");
							}
						}
					}
					
				}				
			}catch (Exception e) {
			}			
		}else{
			// Empty or null input returns null without attempting to parse.
			return mList;
		}
		return mList;
	}

	public static String withoutinterest(JSONObject jsonObject) {
		String url = URL_GET_DISLIKE_COUNT_WIFI[0];
		String jsondata = getServiceJSON(url, jsonObject, URL_GET_DISLIKE_COUNT_WIFI[1]);
		String mList = decodewithoutinterest(jsondata);
		return mList;
	}
}
