package com.velrivex.common.serverapi;
import android.text.TextUtils;
import android.util.Log;
import com.velrivex.common.circle.CircleInfo;
import com.velrivex.utils.JSONQuery;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each URL constant is a pair: index 0 is the request path and index 1 is the HTTP method passed
 * to getServiceJSON. The decoders accept a response only when its top-level "code" is 200.
 */
public class ServiceUtils {

	// 查询圈子成员url
	private static final String[] URL_GET_CIRCLE_MEMBER_LIST_WIFI = new String[] {
			"/public/index.php?r=quan/getMember", "GET" };
	
	// 设置圈子管理员url
	private static final String[] URL_SET_CIRCLE_MANAGER_WIFI = new String[] {
			"/public/index.php?r=quan/setManager", "GET" }; 

	// 圈子详情URl
	private static final String[] URL_GET_CIRCLE_DETAIL_WIFI = new String[] {
			"/public/index.php?r=quan/details", "GET" };
	// 圈子 列表
	private static final String[] URL_GET_CIRCLE_AND_THREAD_LIST_WIFI = 
		new String[] {"/public/index.php?r=quan/detailPages", "GET" 
				};
	
	// 圈子 圈子资料
	private static final String[] URL_GET_CIRCLE_INFOMATION_WIFI = 
		new String[] {"/public/index.php?r=quan/moreData", "GET" 
				};

	// 解析收藏帖子列表
	private static List<CircleInfo.CollectThreadInfo> decodeCollectThreadData(
			String result) {
		// Stays null unless the response has code 200 and a data.result entry. An empty result
		// array gives an empty list, not null.
		List<CircleInfo.CollectThreadInfo > infos = null;
		try {
			if(result!=null){
				JSONObject resultJson = new JSONObject(result);
				if (resultJson.has("code") && resultJson.getInt("code") == 200) {
					if(resultJson.has("data")){
						// Nested values are read with getString and parsed again, so each level
						// may arrive either as a JSON object or array, or as a string holding one.
						JSONObject dataJson = new JSONObject(resultJson.getString("data"));
						if(dataJson.has("result")){
							infos = new ArrayList<CircleInfo.CollectThreadInfo>();
							JSONArray arrJson = new JSONArray(dataJson.getString("result"));
							for (int i = 0; i < arrJson.length(); i++) {
								CircleInfo.CollectThreadInfo info = new CircleInfo.CollectThreadInfo();
								// The item is added before its fields are read. If parsing fails
								// part-way, the returned list still holds this partly filled entry
								// and every earlier one.
								infos.add(info);
								// A non-object element, including JSON null, fails the cast, and
								// the ClassCastException ends decoding through the catch below.
								JSONObject collectJson = (JSONObject) arrJson.opt(i);
								if(collectJson.has("thread_id")){
									info.thread_id = collectJson.getString("thread_id");
								}
								if(collectJson.has("quan_id")){
									info.quan_id = collectJson.getString("quan_id");
								}
								if(collectJson.has("user_id")){
									info.user_id = collectJson.getString("user_id");
								}
								if(collectJson.has("status")){
									info.status = collectJson.getInt("status");
								}
								if(collectJson.has("type")){
								}
								if(collectJson.has("post_count")){
									info.post_count = collectJson.getString("post_count");
								}
								if(collectJson.has("like_count")){
									info.like_count = collectJson.getString("like_count");
								}
								if(collectJson.has("view_count")){
									info.view_count = collectJson.getString("view_count");
								}
								// Any is_top value other than 1 leaves is_top at its default.
								if(collectJson.has("is_top")){
									int top = collectJson.getInt("is_top");
									if(top == 1){
										info.is_top = true;
									}
								}
								if(collectJson.has("add_time")){
									info.add_time = collectJson.getString("add_time");
								}
								if(collectJson.has("title")){
									info.title = collectJson.getString("title");
								}
								if(collectJson.has("content")){
									info.content = collectJson.getString("content");
								}
								if(collectJson.has("come_from")){
									info.come_from = collectJson.getString("come_from");
								}
								// Always set, so callers get an empty image list rather than null
								// when custom_data or its images are missing.
								info.imgInfos = new ArrayList<CircleInfo.CircleImageInfo>();
								if(collectJson.has("custom_data")){
									JSONObject customJson = new JSONObject(collectJson.getString("custom_data"));
									if(customJson.has("img_info")){
										JSONObject imgJson = new JSONObject(customJson.getString("img_info"));
										if(imgJson.has("data")){
											JSONArray imgArrJson = new JSONArray(imgJson.getString("data"));
											for(int j=0;j<imgArrJson.length();j++){
												JSONObject imageJson = (JSONObject) imgArrJson.opt(j);
												CircleInfo.CircleImageInfo imageInfo = new CircleInfo.CircleImageInfo();
												info.imgInfos.add(imageInfo);
												// Only the size145 variant is read. An image without
												// it stays in the list with no url or size.
												if(imageJson.has("size145")){
													JSONObject size145Json = new JSONObject(imageJson.getString("size145"));
													if(size145Json.has("url")){
														imageInfo.url = size145Json.getString("url");
													}
													if(size145Json.has("width")){
														imageInfo.width = size145Json.getInt("width");
													}
													if(size145Json.has("height")){
														imageInfo.height = size145Json.getInt("height");
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure is swallowed, and the method returns whatever was built so far, which
			// may be null or a partial list.
			e.printStackTrace();
		} 
		return infos;
	}
	
	
	private static  CircleInfo.CirclePageInfo  decodeCircleDetailData(String result) {
		// Null unless code is 200 and data.result exists. Missing keys leave their fields at
		// defaults.
		CircleInfo.CirclePageInfo info = null;
		try {
			if(result!=null){
				JSONObject resultObject = new JSONObject(result);
				if (resultObject.has("code") && resultObject.getInt("code") == 200) {
					if(resultObject.has("data")){
						JSONObject dataObject = new JSONObject(resultObject.getString("data"));
						if(dataObject.has("result")){
							info = new CircleInfo.CirclePageInfo();
							JSONObject jsonObject = new JSONObject(dataObject.getString("result"));
							if(jsonObject.has("name")){
								info.circleName = jsonObject.getString("name");
							}
							if(jsonObject.has("quan_icon")){
								info.circle_img_path = jsonObject.getString("quan_icon");
							}
							if(jsonObject.has("join_quan_status")){
								info.join_quan_status = jsonObject.getString("join_quan_status");
							}
							if(jsonObject.has("tag")){
								info.tag = jsonObject.getString("tag");
							}
							if(jsonObject.has("user_count")){
								// user_count must be numeric in the response and is stored as
								// text, e.g. 12 becomes "12".
								info.user_count=String.valueOf(jsonObject.getInt("user_count"));
							}
							if(jsonObject.has("thread_count")){
								info.thread_count=jsonObject.getInt("thread_count");
							}
							if(jsonObject.has("join_check")){
								info.join_check=jsonObject.getInt("join_check");
							}
							if(jsonObject.has("add_time")){
								info.add_time = jsonObject.getString("add_time");
							}
							if(jsonObject.has("update_time")){
								info.update_time = jsonObject.getString("update_time");
							}
							if(jsonObject.has("main_thread_count")){
								info.main_thread_count = jsonObject.getInt("main_thread_count");
							}
							if(jsonObject.has("follow_thread_count")){
								info.follow_thread_count = jsonObject.getInt("follow_thread_count");
							}
							if(jsonObject.has("post_count")){
								info.post_count = jsonObject.getInt("post_count");
							}
							if(jsonObject.has("can_name_edit")){
								info.can_name_edit = jsonObject.getInt("can_name_edit");
							}
							if(jsonObject.has("is_creater")){
								info.is_creater = jsonObject.getInt("is_creater");
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Errors are swallowed, and the partly filled info, or null, is returned.
			e.printStackTrace();
		} 
		return info;
	}
	
	// 圈子 圈子
	public static CircleInfo.CircleInfoAndList getCircleInfoAndList(JSONObject paramsJson) {
		String url = URL_GET_CIRCLE_AND_THREAD_LIST_WIFI[0];
		String result = getServiceJSON(url, paramsJson,
				URL_GET_CIRCLE_AND_THREAD_LIST_WIFI[1]);
		return decodeCircleAndList(result);
	}

	private static CircleInfo.CircleInfoAndList decodeCircleAndList(
			String result) {
		
		// Null only for an empty response. Any other response yields an object that keeps the raw
		// text, and circleInfo stays null unless code is 200 and data.status.code is 0.
		CircleInfo.CircleInfoAndList mCircleInfos = null;
		if (!TextUtils.isEmpty(result)) {
			
			mCircleInfos = new CircleInfo.CircleInfoAndList(result);
			
			JSONQuery jq = new JSONQuery(result);
			int code = jq.getInt("code");
			
			if (code == 200) {
				int code_other = jq.getInt("data.status.code");
				if (code_other == 0) {// 正确
					
					mCircleInfos.circleInfo = new CircleInfo.CirclePageInfo();
					
					// 圈子信息
					mCircleInfos.circleInfo.circle_page_id = jq.getString("data.result.quan_info.quan_id");
					mCircleInfos.circleInfo.summary_caution = jq.getInt("data.result.quan_info.summary_caution");	
					mCircleInfos.circleInfo.user_id = jq.getString("data.result.quan_info.user_id");
					mCircleInfos.circleInfo.circleName = jq.getString("data.result.quan_info.name");
					mCircleInfos.circleInfo.summary = jq.getString("data.result.quan_info.summary");
					mCircleInfos.circleInfo.qtag_id = jq.getString("data.result.quan_info.qtag_id");
					mCircleInfos.circleInfo.tag = jq.getString("data.result.quan_info.tag_name");
					mCircleInfos.circleInfo.cover_img_url = jq.getString("data.result.quan_info.cover_img_url");
					mCircleInfos.circleInfo.circle_img_path = jq.getString("data.result.quan_info.quan_icon");
					
					// 圈子人数
					mCircleInfos.circleInfo.user_count = jq.getString("data.result.quan_info.user_count");
					mCircleInfos.circleInfo.createrInfo = new CircleInfo.CircleMemberInfo();
					// 圈主名
					mCircleInfos.circleInfo.createrInfo.name = jq.getString("data.result.quan_info.nickname");
					// 贴子数
					String threadCount = jq.getString("data.result.quan_info.thread_count");
					// Empty text leaves thread_count unchanged. Non-numeric text throws
					// NumberFormatException, which is not caught here.
					if (!TextUtils.isEmpty(threadCount))
						mCircleInfos.circleInfo.thread_count = Integer.valueOf(threadCount);
					//是否要审核
					mCircleInfos.circleInfo.join_check = jq.getInt("data.result.quan_info.b_join_check");
					//加入圈子状态,小于0时不设置
					int quanStatus = jq.getInt("data.result.quan_info.join_quan_status");
					if (quanStatus >= 0) {
						mCircleInfos.circleInfo.join_quan_status = String.valueOf(quanStatus);
					}
					//身份
					mCircleInfos.circleInfo.identity = jq.getInt("data.result.quan_info.identity");
					
					
					// chat_info is only read on the success path, so mChatInfo is null whenever
					// circleInfo is.
					mCircleInfos.mChatInfo = new PageDataInfo.CircleChatInfo(result);
					mCircleInfos.mChatInfo.unique_key = jq.getString("data.result.chat_info.unique_key");
					mCircleInfos.mChatInfo.in_chat = jq.getInt("data.result.chat_info.in_chat");
					mCircleInfos.mChatInfo.can_apply = jq.getInt("data.result.chat_info.can_apply");
					mCircleInfos.mChatInfo.b_ban = jq.getInt("data.result.chat_info.b_ban");
					// The chat identity is copied from quan_info, not chat_info, so both objects
					// carry the same value.
					mCircleInfos.mChatInfo.identity = jq.getInt("data.result.quan_info.identity");
					//是否要审核
					mCircleInfos.mChatInfo.join_check = jq.getInt("data.result.chat_info.join_check");
					mCircleInfos.mChatInfo.applyTime = jq.getInt("data.result.chat_info.ap_times");
					
					// 帖子列表
					JSONQuery[] arr = jq.getJSONQueryArray("data.result.thread_list");
					// threadInfos stays null, not empty, when the list is missing or has no
					// entries.
					if (arr != null && arr.length > 0) {
						mCircleInfos.threadInfos = new ArrayList<CircleInfo.CircleNoteInfo>();
						for (JSONQuery arrJson : arr) {
							CircleInfo.CircleNoteInfo threadInfo = new CircleInfo.CircleNoteInfo();
							// thread_id and user_info.user_id go through Integer.valueOf. A
							// non-numeric value throws out of this method, and the partly decoded
							// result is lost.
							mCircleInfos.threadInfos.add(threadInfo);
							// thread id
							threadInfo.thread_id = Integer.valueOf(arrJson.getString("thread_id"));
							// 帖子名称
							threadInfo.circleNote_title = arrJson.getString("title");
							// 发表人id
							threadInfo.user_id = Integer.valueOf(arrJson.getString("user_info.user_id"));
							// 发表人名字
							threadInfo.user_name = arrJson.getString("user_info.nickname");
							//性别
							threadInfo.user_sex = arrJson.getString("user_info.sex");
							// 发表人头像
							threadInfo.user_avatar = arrJson.getString("user_info.avatar");
							//是不是KOL
							threadInfo.kol = arrJson.getInt("user_info.user_idents.kol");
							// 评论数
							threadInfo.follow_count = arrJson.getString("follow_count");
							// 浏览数
							threadInfo.view_count = arrJson.getString("view_count");
							// 是否顶部
							String is_top = arrJson.getString("is_top");
							// Only the exact text "1" marks a thread as top.
							if ("1".equals(is_top)) {
								threadInfo.mIstop = true;
							}
							// 时间
							threadInfo.add_time = arrJson.getString("add_time");
							
							// 帖子图片
							JSONArray imgarr = arrJson.getJSONArray("img_array");
							// content_img stays null when a thread has no images.
							if (imgarr != null && imgarr.length() > 0) {
								threadInfo.content_img = new ArrayList<CircleInfo.CircleImageInfo>();
								for (int i = 0; i < imgarr.length(); i++) {
									CircleInfo.CircleImageInfo imgInfo = new CircleInfo.CircleImageInfo();
									// Each img_array element must be a string URL. Any other
									// element type fails the cast and throws out of this method.
									threadInfo.content_img.add(imgInfo);
									// 图片url
									imgInfo.url = (String) imgarr.opt(i);
								}
							}
						}
					}
					
					mCircleInfos.circleInfo.hasShop = jq.getInt("data.result.store.have_store");
				}
			}
		}
		return mCircleInfos;
	}
	
	// 圈子 圈子
	public static  CircleInfo.CirclePageInfo getCircleInfo(JSONObject paramsJson) {
		String url = URL_GET_CIRCLE_DETAIL_WIFI[0];
		String result = getServiceJSON(url, paramsJson,
				URL_GET_CIRCLE_DETAIL_WIFI[1]);
		return decodeCircleDetailData(result);
	}
	
	// 圈子 圈子详情
	public static  CircleInfo.CirclePageInfo getCircleInfomation(JSONObject paramsJson) {
		String url = URL_GET_CIRCLE_INFOMATION_WIFI[0];
		String result = getServiceJSON(url, paramsJson,
				URL_GET_CIRCLE_INFOMATION_WIFI[1]);
		return decodeCircleInfomation(result);
	}
	
	private static CircleInfo.CirclePageInfo decodeCircleInfomation(String result) {
		CircleInfo.CirclePageInfo info = null;
		if (!TextUtils.isEmpty(result)) {
			
			// The whole response body goes to the log at info level.
			Log.i("circletag", "CirclePageInfo----->" + result);
			
			JSONQuery jq = new JSONQuery(result);
			//圈子信息
			int code = jq.getInt("code");
			
			if (code == 200) {// 正确
				int code_other = jq.getInt("data.status.code");
				if (code_other == 0) {
					
					// Null unless code is 200 and data.status.code is 0.
					info = new CircleInfo.CirclePageInfo();
					
					//圈子信息
					info.circle_page_id = jq.getString("data.result.quan_info.quan_id");
					info.user_id = jq.getString("data.result.quan_info.user_id");
					info.circleName = jq.getString("data.result.quan_info.name");
					info.qtag_id = jq.getString("data.result.quan_info.qtag_id");
					info.tag = jq.getString("data.result.quan_info.tag_name");
					info.cover_img_url = jq.getString("data.result.quan_info.cover_img_url");
					info.circle_img_path = jq.getString("data.result.quan_info.quan_icon");
					info.user_count = jq.getString("data.result.quan_info.user_count");
					// The counts here and the creater user_id below are converted with
					// Integer.valueOf without an emptiness check. Empty or non-numeric text throws
					// NumberFormatException to the caller.
					info.thread_count = Integer.valueOf(jq.getString("data.result.quan_info.thread_count"));
					info.follow_thread_count =  Integer.valueOf(jq.getString("data.result.quan_info.follow_thread_count"));
					info.post_count =  Integer.valueOf(jq.getString("data.result.quan_info.post_count"));
					info.join_check = jq.getInt("data.result.quan_info.b_join_check");
					info.name_edit = jq.getInt("data.result.quan_info.name_edit");
					info.tag_edit = jq.getInt("data.result.quan_info.tag_edit");
					info.add_time = jq.getString("data.result.quan_info.add_time");
					info.summary = jq.getString("data.result.quan_info.summary");
					
					CircleInfo.CircleMemberInfo createrInfo = new CircleInfo.CircleMemberInfo();
					info.createrInfo = createrInfo;
					createrInfo.id = Integer.valueOf(jq.getString("data.result.creater_info.user_id"));
					
					// 圈主信息
					createrInfo.name = jq.getString("data.result.creater_info.nickname");
					createrInfo.img_url = jq.getString("data.result.creater_info.user_icon");
					
					// 店铺信息
					info.storeName = jq.getString("data.result.store.store_name");
					info.address = jq.getString("data.result.store.address");
					info.longitude = jq.getString("data.result.store.longitude");
					info.latitude = jq.getString("data.result.store.latitude");
					info.tel = jq.getString("data.result.store.tel");
				}
			}
		}
		return info;
	}
	
	// 获取圈子成员列表信息
	public static CircleInfo.CircleMemberContainer getMemberListInfo(
			JSONObject paramsJson) {
		String url = URL_GET_CIRCLE_MEMBER_LIST_WIFI[0];
		String result = getServiceJSON(url, paramsJson,
				URL_GET_CIRCLE_MEMBER_LIST_WIFI[1]);
		return decodeCircleMemberData(result);
	}

	public static CircleInfo.CircleMemberContainer decodeCircleMemberData(String result) {
		// Never returns null. On a missing, empty or failed response the caller gets an empty
		// container with null fields.
		CircleInfo.CircleMemberContainer cmc = new CircleInfo.CircleMemberContainer();
		try {
			if (result != null && !TextUtils.isEmpty(result)) {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("code")) {
					if (jsonObject.getInt("code") == 200) {
						if (jsonObject.has("data")
								&& !TextUtils
										.isEmpty(jsonObject.getString("data"))) {
							JSONObject jsonObject1 = new JSONObject(
									jsonObject.getString("data"));
							if (jsonObject1.has("result")
									&& !TextUtils.isEmpty(jsonObject1
											.getString("result"))) {
								JSONObject jsonObject2 = new JSONObject(
										jsonObject1.getString("result"));
								if (jsonObject2.has("count")) {
									cmc.count = jsonObject2.getString("count");
								}
								if(jsonObject2.has("manager_count")){
									// managerNum is static, so it is shared by every container. A
									// response without manager_count keeps the value from the
									// previous response.
									CircleInfo.CircleMemberContainer.managerNum = jsonObject2.getInt("manager_count");
								}
								
								if (jsonObject2.has("list")
										&& !TextUtils.isEmpty(jsonObject2
												.getString("list"))) {
									cmc.infos = new ArrayList<CircleInfo.CircleMemberInfo>();
									JSONArray circleJsonArray = new JSONArray(
											jsonObject2.getString("list"));
									int arrayLen = circleJsonArray.length();
									for (int i = 0; i < arrayLen; i++) {
										// A non-object element throws ClassCastException, which
										// the JSONException catch below does not handle, so it
										// reaches the caller.
										JSONObject circleJson = (JSONObject) circleJsonArray
												.opt(i);
										CircleInfo.CircleMemberInfo info = new CircleInfo.CircleMemberInfo();
										cmc.infos.add(info);
										if (circleJson.has("user_id")) {
											info.id = circleJson
													.getInt("user_id");
										}
										if (circleJson.has("identity")) {
											info.type = circleJson
													.getInt("identity");
										}
										if (circleJson.has("nickname")) {
											info.name = circleJson
													.getString("nickname");
										}
										if (circleJson.has("sex")) {
											info.user_sex = circleJson
													.getString("sex");
										}
										if (circleJson.has("avatar")) {
											info.img_url = circleJson
													.getString("avatar");
										}
										if (circleJson.has("add_time")) {
											info.add_time = circleJson
													.getString("add_time");
										}
										if (circleJson
												.has("main_thread_count")) {
											info.main_thread_count = circleJson
													.getString("main_thread_count");
										}
										if (circleJson
												.has("follow_thread_count")) {
											info.follow_thread_count = circleJson
													.getString("follow_thread_count");
										}
										if (circleJson.has("post_count")) {
											info.post_count = circleJson
													.getString("post_count");
										}

										if (circleJson.has("user_idents")) {
											JSONObject user_idents = new JSONObject(
													circleJson.getString("user_idents"));
											// If user_idents exists without kol, getInt throws
											// JSONException. Decoding then stops, and the
											// container is returned with the members read so far.
											info.kol = user_idents.getInt("kol");
										}
										
										// UI 增加、移除管理员的信息
										if (circleJson.has("actions")
												&& !TextUtils
														.isEmpty(circleJson
																.getString("actions"))) {
											// ui stays null when actions is missing or empty.
											// "manager" maps to ui.add and "sub" maps to ui.sub.
											info.ui = new CircleInfo.CirCleMemberUi();
											JSONObject uiObj = new JSONObject(
													circleJson.getString("actions"));
											if (uiObj.has("manager"))
												info.ui.add = uiObj
														.getInt("manager");
											if (uiObj.has("sub"))
												info.ui.sub = uiObj
														.getInt("sub");
										}
									}
								}

								if (jsonObject2.has("share_info")
										&& !TextUtils
												.isEmpty(jsonObject2
														.getString("share_info"))) {
									cmc.shareInfo = new PageDataInfo.ShareInfo3();
									JSONObject mShareInfoObj = new JSONObject(
											jsonObject2
													.getString("share_info"));
									if (mShareInfoObj.has("type")) {
										cmc.shareInfo.type = mShareInfoObj
												.getString("type");
									}
									// creater, avatar and summary are stored on the container
									// itself, not on shareInfo.
									if (mShareInfoObj.has("creater")) {
										cmc.creater = mShareInfoObj
												.getString("creater");
									}
									if (mShareInfoObj.has("avatar")) {
										cmc.creatrAvatar = mShareInfoObj
												.getString("avatar");
									}
									if (mShareInfoObj.has("summary")) {
										cmc.summary = mShareInfoObj
												.getString("summary");
									}
									if (mShareInfoObj.has("share_img_url")) {
										cmc.shareInfo.share_img_url = mShareInfoObj
												.getString("share_img_url");
									}
									if (mShareInfoObj.has("title")) {
										cmc.shareInfo.title = mShareInfoObj
												.getString("title");
									}
									if (mShareInfoObj.has("other_text")) {
										cmc.shareInfo.other_text = mShareInfoObj
												.getString("other_text");
									}
									if (mShareInfoObj.has("other_title")) {
										cmc.shareInfo.other_title = mShareInfoObj
												.getString("other_title");
									}
									if (mShareInfoObj.has("quan_name")) {
										cmc.shareInfo.quan_name = mShareInfoObj
												.getString("quan_name");
									}
									if (mShareInfoObj.has("content")) {
										cmc.shareInfo.content = mShareInfoObj
												.getString("content");
									}
									if (mShareInfoObj.has("qr_code_info")
											&& !TextUtils
													.isEmpty(mShareInfoObj
															.getString("qr_code_info"))) {
										cmc.shareInfo.qr_code_info = new PageDataInfo.QrCodeInfo1();
										JSONObject mQrObj = new JSONObject(
												mShareInfoObj
														.getString("qr_code_info"));
										if (mQrObj.has("qr_code_url")) {
											cmc.shareInfo.qr_code_info.qr_code_url = mQrObj
													.getString("qr_code_url");
										}
										if (mQrObj.has("app_name")) {
											cmc.shareInfo.qr_code_info.app_name = mQrObj
													.getString("app_name");
										}
										if (mQrObj.has("text1")) {
											cmc.shareInfo.qr_code_info.text1 = mQrObj
													.getString("text1");
										}
										if (mQrObj.has("text2")) {
											cmc.shareInfo.qr_code_info.text2 = mQrObj
													.getString("text2");
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			// Only JSONException is caught here. The container is returned with whatever was
			// filled before the failure.
			e.printStackTrace();
		}
		return cmc;
	}
	
	public static String setCircleManager(JSONObject paramsJson) {
		String result = getServiceJSON(URL_SET_CIRCLE_MANAGER_WIFI[0], paramsJson, URL_SET_CIRCLE_MANAGER_WIFI[1]);
		return decodeSetCircle(result);
	}
}
