package com.velrivex.common.serverapi;

import android.text.TextUtils;
import android.util.Log;
import com.velrivex.common.circle.CircleInfo;
import com.velrivex.utils.JSONQuery;
import com.garnefen.circle.GroupChatDBManager;
import com.garnefen.circle.IsShowData;
import com.garnefen.circle.PLog;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each endpoint is a two-element array of relative path then HTTP method, passed to
 * getServiceJSON. Most decoders return null when the body is empty, does not parse, or has a
 * top-level code other than 200.
 */
public class ServiceUtils {

	// 是否显示修改某地方的提示
	private static IsShowData decodegetisshowsomething(String result) {
		// Each block under "result" is optional, but once a block is present every key in it is
		// required. One missing key throws, and the catch below discards all blocks already read.
		String mDataJsonStr = "";
		if (!TextUtils.isEmpty(result))
			try {
				JSONObject mJsonObject = new JSONObject(result);
				if (mJsonObject.has("code")) {
					int resultCode = mJsonObject.getInt("code");
					if (resultCode == 200 && mJsonObject.has("data")) {
						IsShowData data = new IsShowData();
						// "data" is read as a string and parsed again, so it works whether the
						// server sends it as a nested object or as a JSON-encoded string.
						mDataJsonStr = mJsonObject.getString("data");
						
						if(!TextUtils.isEmpty(mDataJsonStr))
						{
							JSONObject mDataJson = new JSONObject(mDataJsonStr);
							// Without "result" the method falls through and returns null, not an
							// empty IsShowData.
							if (mDataJson.has("result")) {
								mDataJson = mDataJson.getJSONObject("result");
								JSONObject dataJson;
								
								if(mDataJson.has("homeTopBar"))
								{
									dataJson = mDataJson.getJSONObject("homeTopBar");
									data.Htype = dataJson.getString("type");
									data.desone = dataJson.getString("des");
								}
								
								if(mDataJson.has("tpLoginDisplay"))
								{
									dataJson = mDataJson.getJSONObject("tpLoginDisplay");
									data.TisShow = dataJson.getString("isShow");
									data.destwo = dataJson.getString("des");
								}
								
								if (mDataJson.has("autoRedrawTime")) {
									dataJson = mDataJson.getJSONObject("autoRedrawTime");
									data.Atime = dataJson.getString("time");
									data.Atype = dataJson.getString("type");
									data.desthree = dataJson.getString("des");
								}
								
								if(mDataJson.has("appTongji"))
								{
									dataJson = mDataJson.getJSONObject("appTongji");
									data.is_open_baidu_tj = dataJson.getString("is_open_baidu_tj");
									data.is_open_qq_bugly = dataJson.getString("is_open_qq_bugly");
									data.desfour = dataJson.getString("des");
								}
								
								if(mDataJson.has("homeHotIconDisplay"))
								{
									dataJson = mDataJson.getJSONObject("homeHotIconDisplay");
									data.HIDisshow = dataJson.getString("isShow");
									data.desfive = dataJson.getString("des");
								}
								
								if(mDataJson.has("imAddress"))
								{
									dataJson = mDataJson.getJSONObject("imAddress");
									data.base_api_wifi = dataJson.getString("base_api_wifi");
									data.base_api = dataJson.getString("base_api");
									data.send_api_wifi = dataJson.getString("send_api_wifi");
									data.send_api = dataJson.getString("send_api");
									data.on_api_wifi = dataJson.getString("on_api_wifi");
									data.on_api = dataJson.getString("on_api");
									data.off_api_wifi = dataJson.getString("off_api_wifi");
									data.off_api = dataJson.getString("off_api");
									data.wifi = dataJson.getString("wifi");
									data.nonwifi = dataJson.getString("nonwifi");
								}
								
								if(mDataJson.has("atBlock"))
								{
									dataJson = mDataJson.getJSONObject("atBlock");
									data.title = dataJson.getString("title");
									data.text = dataJson.getString("text");
									data.cancel = dataJson.getString("cancel");
									data.submit = dataJson.getString("submit");
								}
								
								if(mDataJson.has("beautyCamera"))
								{
									dataJson = mDataJson.getJSONObject("beautyCamera");
									data.isUse = dataJson.getString("isUse");
								}
								
								if(mDataJson.has("chooseTagsUI"))
								{
									dataJson = mDataJson.getJSONObject("chooseTagsUI");
									data.tipsText = dataJson.getString("tipsText");
								}
								
								if(mDataJson.has("appUi"))
								{
									dataJson = mDataJson.getJSONObject("appUi");
									// This is the only numeric field here. A non-integer "id"
									// throws, and the whole object is lost.
									data.UiId = dataJson.getInt("id");
								}
								
								if(mDataJson.has("uploadUrls"))
								{
									dataJson = mDataJson.getJSONObject("uploadUrls");
									// A "uploadUrls" block without "config" is accepted and leaves
									// the four upload URLs unset.
									if(dataJson.has("config")) {
										dataJson = dataJson.getJSONObject("config");
										data.upload_image_url = dataJson.getString("upload_image_url");
										data.upload_file_url = dataJson.getString("upload_file_url");
										data.upload_user_icon_url = dataJson.getString("upload_user_icon_url");
										data.upload_user_icon_url_wifi = dataJson.getString("upload_user_icon_url_wifi");
									}
								}
								
								return data;
							}
						}
					}
				}
			} catch (Exception e) {
				return null;
			}
		return null;
	}
	
	/**
	 * 获取权限列表
	 */
	// 权限相关
	private static final String[] URL_GET_PERMISSION_LIST_WIFI = { "/public/index.php?r=User/RoleResource", "POST" };
	public static PageDataInfo.PermissionListInfo getPermissionListInfo(JSONObject paramsJson) {
		String url = URL_GET_PERMISSION_LIST_WIFI[0];
		String result=getServiceJSON(url, paramsJson, URL_GET_PERMISSION_LIST_WIFI[1]);
		PLog.out("permissionTag", result);
		PageDataInfo.PermissionListInfo info = decodePermissionListInfo(result);
		return info;
	}
	public static PageDataInfo.PermissionListInfo decodePermissionListInfo(String result) {
		PageDataInfo.PermissionListInfo out = null;
		if (!TextUtils.isEmpty(result)) {
			JSONQuery jq = new JSONQuery(result);
			// The inner "data.status.code" is copied into out.code but does not decide success.
			// Only the top-level code 200 does.
			if (jq.getInt("code") == 200) {
				out = new PageDataInfo.PermissionListInfo();
				out.code = jq.getInt("data.status.code");
				out.msg = jq.getString("data.status.msg");
				out.attach = jq.getString("data.status.dynamic.attach.uri_of_auth_deny");

				out.rule = jq.getString("data.result.resource_auth.rule");

				JSONQuery[] list = jq.getJSONQueryArray("data.result.resource_auth.resource_auth_list");
				// A missing resource_auth_list still returns a non-null info with no entries
				// added.
				if (list != null) {
					int length = list.length;
					for (int i = 0; i < length; i++) {
						PageDataInfo.UserPermissionInfo info = new PageDataInfo.UserPermissionInfo(list[i].getString("resource_id"), list[i]
								.getInt("allow"),
								list[i].getString("deauth_text"));
						out.mPermissionList.add(info);
					}
				}
			}
		}
		return out;
	}
	/**
	 * 获得群聊列表
	 */
	private static final String[] URL_GET_GROUPCHAT_LIST_WIFI = { "/public/index.php?r=quanChat/getQuanChatIDByUser", "GET" };
	public static PageDataInfo.GroupChatListInfo getGroupChatListInfo(JSONObject paramsJson) {
		String url = URL_GET_GROUPCHAT_LIST_WIFI[0];
		String result=getServiceJSON(url, paramsJson, URL_GET_GROUPCHAT_LIST_WIFI[1]);
		PLog.out("apitag", result);
		PageDataInfo.GroupChatListInfo info = decodeGroupChatListInfo(result);
		return info;
	}
	public static PageDataInfo.GroupChatListInfo decodeGroupChatListInfo(String result) {
		PageDataInfo.GroupChatListInfo out = null;
		if (!TextUtils.isEmpty(result)) {
			JSONQuery jq = new JSONQuery(result);
			if (jq.getInt("code") == 200) {
				out = new PageDataInfo.GroupChatListInfo(result);

				// Each element needs chat_id, quan_id and unique_key to build a GroupChatInfo. How
				// missing keys read is left to JSONQuery.
				JSONQuery[] list = jq.getJSONQueryArray("data.result");
				if (list != null) {
					int length = list.length;
					for (int i = 0; i < length; i++) {
						GroupChatDBManager.GroupChatInfo info = new GroupChatDBManager.GroupChatInfo(list[i].getString("chat_id"), list[i].getString("quan_id"), list[i].getString("unique_key"));
						out.mGroupChatList.add(info);
					}
				}
			}
		}
		return out;
	}
	
	/**
	 * 获得群聊信息
	 */
	// 群聊
	private static final String[] URL_GET_GROUPCHAT_INFO_WIFI = { "/public/index.php?r=quanChat/getQuanChatInfo", "GET" };
	public static PageDataInfo.CircleChatInfo getGroupChatInfo(JSONObject paramsJson) {
		String url = URL_GET_GROUPCHAT_INFO_WIFI[0];
		String result=getServiceJSON(url, paramsJson, URL_GET_GROUPCHAT_INFO_WIFI[1]);
		PLog.out("apitag", result);
		PageDataInfo.CircleChatInfo out = decodeGroupChatInfo(result);
		return out;
	}
	public static PageDataInfo.CircleChatInfo decodeGroupChatInfo(String result) {
		PageDataInfo.CircleChatInfo out = null;
		if (!TextUtils.isEmpty(result)) {
			JSONQuery jq = new JSONQuery(result);
			if (jq.getInt("code") == 200) {
				out = new PageDataInfo.CircleChatInfo(result);
				out.title = jq.getString("data.result.title");
				out.quan_icon = jq.getString("data.result.quan_icon");
			}
		}
		return out;
	}
	
	/**
	 * 新手必填条项
	 */
	private static final String[] URL_GET_PAGE_STEP = { "/public/index.php?r=TPOAuth/FillInPageStep", "GET" };
	public static String getFillInPageStep(JSONObject jsonObject) {
		String url = URL_GET_PAGE_STEP[0];
		String result = getServiceJSON(url, jsonObject, URL_GET_PAGE_STEP[1]);
		return decodegetFillInPageStep(result);
	}
	private static String decodegetFillInPageStep(String result) {
		// Returns null on an empty body, a non-200 code, or a missing "page_num". Any parse error
		// is swallowed, so callers cannot tell these cases apart.
		String pageNum = null;
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject mJsonObject = new JSONObject(result);
				if (mJsonObject.has("code")) {
					int resultCode = mJsonObject.getInt("code");
					if (resultCode == 200 && mJsonObject.has("data")) {
						String mDataJsonStr = mJsonObject.getString("data");
						if(!TextUtils.isEmpty(mDataJsonStr))
						{
							JSONObject mDataJson = new JSONObject(mDataJsonStr);
							if (mDataJson.has("result")) {
								mDataJson = mDataJson.getJSONObject("result");
								if(mDataJson.has("page_num")) {
									pageNum = mDataJson.getString("page_num");
								}
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}
		return pageNum;
	}
	
	/**
	 * 创建隐私标签任务
	 */
	private static final String[] URL_CREATE_PRIVATE_TAG_WIFI = { "/public/index.php?r=User/CreatePrivateUserTag", "POST" };
	public static PageDataInfo.ResultMessage createPrivateTagTask(JSONObject resObj) {
		String url = URL_CREATE_PRIVATE_TAG_WIFI[0];
		String result=getServiceJSON(url, resObj, URL_CREATE_PRIVATE_TAG_WIFI[1]);
		return decodecreatePrivateTagTask(result);
	}
	private static PageDataInfo.ResultMessage decodecreatePrivateTagTask(String result) {
		PageDataInfo.ResultMessage info = null;
		if (!TextUtils.isEmpty(result))
			try {
				JSONObject mJsonObject = new JSONObject(result);
				// Created before the code check, so a body that parses but has a non-200 code
				// yields a ResultMessage with default fields. Null comes only from an empty or
				// unparseable body.
				info = new PageDataInfo.ResultMessage();
				if (mJsonObject.has("code")) {
					int resultCode = mJsonObject.getInt("code");
					if (resultCode == 200 && mJsonObject.has("data")) {
						JSONQuery jsonQuery = new JSONQuery(mJsonObject);
						
						info.msg = jsonQuery.getString("data.status.msg");
						info.code = jsonQuery.getInt("data.status.code");
						// A non-numeric id throws NumberFormatException. It is caught after msg
						// and code were set, so those two survive while result keeps its default.
						info.result = Integer.valueOf(jsonQuery.getString("data.result.id"));
					}
				}
			} catch (Exception e) {
			}
		return info;
	}
	
	/**
	 * 开启隐私标签任务
	 */
	private static final String[] URL_OPEN_PRIVATE_TAG_WIFI = { "/public/index.php?r=User/OpenUserPrivateTag", "POST" };
	public static boolean openPrivateTagTask(JSONObject resObj) {
		String url = URL_OPEN_PRIVATE_TAG_WIFI[0];
		String result=getServiceJSON(url, resObj, URL_OPEN_PRIVATE_TAG_WIFI[1]);
		return decodeopenPrivateTagTask(result);
	}
	private static boolean decodeopenPrivateTagTask(String result) {
		if (!TextUtils.isEmpty(result))
			try {
				JSONObject mJsonObject = new JSONObject(result);
				if (mJsonObject.has("code")) {
					int resultCode = mJsonObject.getInt("code");
					if (resultCode == 200 && mJsonObject.has("data")) {
						JSONQuery jsonQuery = new JSONQuery(mJsonObject);
						// Success needs both the top-level code 200 and an inner status code of 0.
						// Any other inner code returns false even when the request itself
						// succeeded.
						if (0 == jsonQuery.getInt("data.status.code")) {
							return true;
						}
					}
				}
			} catch (Exception e) {
			}
		return false;
	}
	
	/**
	 * 关闭隐私标签任务
	 *    用开启的方法解析
	 */
	private static final String[] URL_CLOSE_PRIVATE_TAG_WIFI = { "/public/index.php?r=User/CloseUserPrivateTag", "POST" };
	public static boolean closePrivateTagTask(JSONObject resObj) {
		String url = URL_CLOSE_PRIVATE_TAG_WIFI[0];
		String result=getServiceJSON(url, resObj, URL_CLOSE_PRIVATE_TAG_WIFI[1]);
		// The close endpoint answers in the same shape as open, so both share one decoder and the
		// same success rule.
		return decodeopenPrivateTagTask(result);
	}
	
	/*
	 * 信号和标签的下拉列表
	 */
	private static final String[] URL_GET_ALL_SIGNAL_TAG_LIST_WIFI = { "/public/index.php?r=UserTags/TagsConfigListWithUser", "GET" };
	public static PageDataInfo.TagList getSignalTagList(JSONObject paramsJson) {
		String url = URL_GET_ALL_SIGNAL_TAG_LIST_WIFI[0];
		String result=getServiceJSON(url, paramsJson, URL_GET_ALL_SIGNAL_TAG_LIST_WIFI[1]);
		Log.i("svc","用户tag  result-->" + result);
		return decodeUserTagListRes(result);
	}
	
	/**
	 * 获取首页轮播图
	 */
	private static String mHomePageBannerCacheName = "Banner.json";
	private static final String[] URL_GET_HOMEPAGE_BANNER_WIFI = {"/public/index.php?r=homePage/getBanner", "GET"};
	public static PageDataInfo.HomePageBanner getHomePageBanner(JSONObject paramsJson){
		String url = URL_GET_HOMEPAGE_BANNER_WIFI[0];
		String result=getServiceJSON(url, paramsJson, URL_GET_HOMEPAGE_BANNER_WIFI[1]);
		PageDataInfo.HomePageBanner data = decodeHomePageBanner(result);
		Log.i("svc","首页轮播图  result-->" + result);
		// The cache file is written only when decoding produced an object. A 200 response with
		// non-empty "data" but no "result" still produces an empty banner and overwrites the
		// cache.
		if (data != null) {
			saveJsonToFile(result, mHomePageBannerCacheName);
		}
		return data;
	}
	private static PageDataInfo.HomePageBanner decodeHomePageBanner(String result){
		PageDataInfo.HomePageBanner info = null;
		String mDataJsonStr = "";
		if (!TextUtils.isEmpty(result))
			try {
				JSONObject mJsonObject = new JSONObject(result);
				if (mJsonObject.has("code")) {
					int resultCode = mJsonObject.getInt("code");
					if (resultCode == 200 && mJsonObject.has("data")) {
						mDataJsonStr = mJsonObject.getString("data");
						
						if(!TextUtils.isEmpty(mDataJsonStr))
						{
							JSONObject mDataJson = new JSONObject(mDataJsonStr);
							// Assigned before the arrays are read. An exception partway through a
							// loop is caught and this partly filled banner is returned and cached.
							info = new PageDataInfo.HomePageBanner();
							if (mDataJson.has("result")) {
								mDataJson = mDataJson.getJSONObject("result");
								if (mDataJson.has("ad")) {
									JSONArray array = mDataJson.getJSONArray("ad");
									info.adList = new ArrayList<PageDataInfo.ADInfo>();
									int tagsLen = array.length();
									for (int j = 0; j< tagsLen;j++) {
										// optJSONObject gives null for a non-object element. The
										// next getString then throws, which ends decoding at that
										// element.
										JSONObject tagJSONObject = array.optJSONObject(j);
										PageDataInfo.ADInfo data = new PageDataInfo.ADInfo();
										data.Atitle = tagJSONObject.getString("title");
										data.Aimg_url = tagJSONObject.getString("img_url");
										data.Alink_url = tagJSONObject.getString("link_url");
										data.Apoint_num = tagJSONObject.getString("point_num");
										
										info.adList.add(data);
									}
								}
								if (mDataJson.has("topic")) {
									JSONArray array = mDataJson.getJSONArray("topic");
									info.topicList = new ArrayList<PageDataInfo.MeetTopicInfo>();
									int tagsLen = array.length();
									for (int j = 0; j< tagsLen;j++) {
										JSONObject tagJSONObject = array.optJSONObject(j);
										PageDataInfo.MeetTopicInfo data = new PageDataInfo.MeetTopicInfo();
										data.Ttitle = tagJSONObject.getString("title");
										data.Timg_url = tagJSONObject.getString("img_url");
										data.Tlink_url = tagJSONObject.getString("link_url");
										data.Tpoint_num = tagJSONObject.getString("point_num");
										
										info.topicList.add(data);
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				
			}
		return info;
	}
	
	/**  按标签分组的一级页圈子 */
	private static final String[] URL_GET_ALL_CIRCLE_LIST_WITH_TAG_WIFI = {"/public/index.php?r=quan/getAllListWithTag", "GET"}; 
	public static CircleInfo.AllCirclePageInfo getAllTagCircleListInfo(JSONObject paramsJson){
		String url = URL_GET_ALL_CIRCLE_LIST_WITH_TAG_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_ALL_CIRCLE_LIST_WITH_TAG_WIFI[1]);
		return decodeGetListWithTag(result);
	}

	private static CircleInfo.AllCirclePageInfo decodeGetListWithTag(String result) {
		CircleInfo.AllCirclePageInfo allcircleInfo = null;
		// The TextUtils check already covers null. The explicit check only makes the rule visible.
		if(result != null && !TextUtils.isEmpty(result)){
			try {
				JSONQuery jq = new JSONQuery(result);
				if (jq.getInt("code") == 200) {
					jq.getInt("data.status.code", -1);
					String resultInfos = jq.getString("data.result");
					if (!TextUtils.isEmpty(resultInfos)) {
						// Both the page object and every per-tag entry keep the full raw response,
						// not just their own slice.
						allcircleInfo = new CircleInfo.AllCirclePageInfo(result);
						allcircleInfo.can_create = jq.getInt("data.result.can_create");

						JSONQuery[] arr = jq.getJSONQueryArray("data.result.list");
						// The list is always created once "data.result" is non-empty, so callers
						// get an empty list rather than null when "list" is missing.
						allcircleInfo.circleInfos = new ArrayList<CircleInfo.NCirclePageInfo>();
						if (arr != null && arr.length > 0) {
							for(JSONQuery jsoninfo: arr) {
								CircleInfo.NCirclePageInfo info = new CircleInfo.NCirclePageInfo(result);
								// The entry is added before its fields are read. If a later key
								// throws, a partly filled entry stays in the list.
								allcircleInfo.circleInfos.add(info);	
								info.qtagId = jsoninfo.getString("qtag_id");
								info.tagName = jsoninfo.getString("name");
								info.point_num= jsoninfo.getString("point_num");
							}
						}
						
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return allcircleInfo ;
	}
	
	/**  某标签下的圈子列表 */
	private static final String[] URL_GET_ALL_CIRCLE_LIST_BY_TAG_WIFI = {"/public/index.php?r=quan/getListByTag", "GET"}; 
	public static CircleInfo.NCirclePageInfo getAllCircleListByTag(JSONObject paramsJson){
		String url = URL_GET_ALL_CIRCLE_LIST_BY_TAG_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_ALL_CIRCLE_LIST_BY_TAG_WIFI[1]);
		return decodeGetCircleListByTag(result);
	}

	private static CircleInfo.NCirclePageInfo decodeGetCircleListByTag(String result) {
		CircleInfo.NCirclePageInfo infos = null;
		if (result != null && !TextUtils.isEmpty(result)) {
			try {
				JSONQuery jq = new JSONQuery(result);
				if(jq.getInt("code") == 200 ){
					jq.getInt("data.status.code", -1);
					String resultInfo = jq.getString("data.result");
					if (!TextUtils.isEmpty(resultInfo)) {
						infos = new CircleInfo.NCirclePageInfo(result);
						infos.qtagId = jq.getString("data.result.qtag_id");

						JSONQuery[] arr = jq.getJSONQueryArray("data.result.quan");

						// infos.infos is assigned only when "quan" is non-empty. With no circles
						// it is not set here at all, unlike circleInfos above.
						if (arr != null && arr.length > 0) {
							infos.infos = new ArrayList<CircleInfo.CirclePageInfo>();
							for (JSONQuery circleJson : arr) {
								CircleInfo.CirclePageInfo circleInfo = new CircleInfo.CirclePageInfo();
								// The entry is added before its fields are read. A key that throws
								// leaves a partly filled entry behind, and the rest of the array
								// is skipped.
								infos.infos.add(circleInfo);

								circleInfo.circle_page_id = circleJson.getString("quan_id");
								circleInfo.tag = circleJson.getString("tag_id");
								circleInfo.circleName = circleJson.getString("name");
								circleInfo.circle_img_path = circleJson.getString("quan_icon");
								circleInfo.join_quan_status = circleJson.getString("status");
								circleInfo.user_id = circleJson.getString("user_id");
								circleInfo.is_top = circleJson.getString("is_top");
								circleInfo.user_count = circleJson.getString("user_count");
								// thread_count and name_edit arrive as strings and go through
								// Integer.valueOf. A non-numeric value such as "" throws and ends
								// the loop.
								circleInfo.thread_count =Integer.valueOf(circleJson.getString("thread_count"));
								circleInfo.add_time = circleJson.getString("add_time");
								circleInfo.update_time = circleJson.getString("update_time");
								circleInfo.can_name_edit = Integer.valueOf(circleJson.getString("name_edit"));
								circleInfo.is_creater = circleJson.getInt("is_creater");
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
	 *  检查圈子名是否已存在
	 */
	private static final String[] URL_EXIT_QUAN_NAME_WIFI = {"/public/index.php?r=quan/existQuanName", "POST"};
	public static CircleInfo.YONSuccessInfo getExitQuanName(JSONObject paramsJson){
		String url = URL_EXIT_QUAN_NAME_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_EXIT_QUAN_NAME_WIFI[1]);
		return decodeQuanNameInfo(result);
	}
	
	private static CircleInfo.YONSuccessInfo decodeQuanNameInfo(String result) {
		CircleInfo.YONSuccessInfo info = null;
		// Only null is checked here. An empty string fails in the JSONObject constructor, is
		// caught, and returns null.
		if (result != null) {
			try {
				JSONObject resultJson = new JSONObject(result);
				if (resultJson.has("code")&&resultJson.getInt("code")==200 && resultJson.has("data")) {
					info = new CircleInfo.YONSuccessInfo();
					// "data" and "status" are re-parsed from their string form, as in the first
					// decoder.
					JSONObject dataObject = new JSONObject(resultJson.getString("data"));
					if (dataObject.has("status")) {
						JSONObject statusObject = new JSONObject(dataObject.getString("status"));
						if (statusObject.has("code")) {
							info.code = statusObject.getInt("code");
						}
						
						if (statusObject.has("msg")) {
							info.message = statusObject.getString("msg");
						}
					}
					
					if (dataObject.has("result")) {
						// The server's true means the name is free. Here it maps to "notExit", and
						// false maps to "exit".
						boolean bl = dataObject.getBoolean("result");
						if (bl) {
							info.result = "notExit";
						}else {
							info.result = "exit";
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return info;
	}
	
	
	private static final String[] URL_CUPID_CLEAN_LIST_COUNT_WIFI={"/public/index.php?r=cupid/cleanList","POST"};
	public static PageDataInfo.EditTagInfo deleteListPerson(JSONObject paramsJson){
		String url = URL_CUPID_CLEAN_LIST_COUNT_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_CUPID_CLEAN_LIST_COUNT_WIFI[1]);
		return decodedeleteListPerson(result);
	}

}
