package com.velrivex.common.serverapi;
import android.text.TextUtils;
import android.util.Log;
import com.velrivex.common.circle.CircleInfo;
import com.velrivex.utils.JSONQuery;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each URL_ array holds the request path at index 0 and the HTTP method at index 1, and both are
 * passed to getServiceJSON. The delete-reply and delete-note entries point at the same path.
 */
public class ServiceUtils {
	//删除回复
	private static final String URL_POST_DELETE_REPLAY_WIFI[] = {
		"/public/index.php?r=quanThread/destroy", "POST"
	};
	//修改圈子
	private static final String URL_POST_MODIFY_CIRCLE[] = {
		"/public/index.php?r=quan/edit", "POST"
	};
	//点赞记录
	private static final String URL_POST_Like_NOTE_WIFI[] = {
		"/public/index.php?r=quanThread/incrThreadLike", "POST"
	};
	//收藏
	private static final String URL_POST_COLLECT_THREAD_WIFI[] = {
		"/public/index.php?r=quanThread/CollectThread", "POST"
	};
	//取消收藏
	private static final String URL_POST_CANCEL_COLLECT_THREAD_WIFI[] = {
		"/public/index.php?r=quanThread/CancelCollect", "POST"
	};
	//置顶
	private static final String URL_POST_THREAD_TOP_WIFI[] = {
		"/public/index.php?r=quanThread/SetTop", "POST"
	};
	//取消置顶
	private static final String URL_POST_CANCEL_THREAD_TOP_WIFI[] = {
		"/public/index.php?r=quanThread/CancelTop", "POST"
	};
	//取消点赞记录
	private static final String URL_POST_DISLike_NOTE_WIFI[] = {
		"/public/index.php?r=quanThread/decrThreadLike", "POST"
	};
	//删除记录
	private static final String URL_POST_DELETE_NOTE_WIFI[] = {
		"/public/index.php?r=quanThread/destroy", "POST"
	};  
	/**
	 * Returns null for an empty response or a top-level code other than 200. Otherwise it returns
	 * an object whose mainInfo and rePlayInfos are never null, even when the thread data is
	 * absent.
	 */
	private static CircleInfo.MainAndReplayThread decodeMainAndReplayData(String result){
		CircleInfo.MainAndReplayThread info = null;
		if(!TextUtils.isEmpty(result)){
			JSONQuery jq = new JSONQuery(result);
			if(jq.getInt("code")== 200){
				// From here on info is non-null, even if every nested field below is missing. The
				// server status code and message are kept in codeInfo.
				info = new CircleInfo.MainAndReplayThread();
				info.codeInfo = new CircleInfo.YONSuccessInfo();
				info.codeInfo.code = jq.getInt("data.status.code");
				info.codeInfo.message = jq.getString("data.status.msg");
				info.htmlCss = jq.getString("data.result.css");
				info.js = jq.getString("data.result.js");
				info.mainInfo = new CircleInfo.CircleTopicInfo();
				// rePlayInfos starts empty, so an empty post_thread_list yields an empty list
				// rather than null.
				info.rePlayInfos = new ArrayList<CircleInfo.ReplyListInfo>();
				//小圈
				if(!TextUtils.isEmpty(jq.getString("data.result.quan_info"))){
					info.mainInfo.quan_id = jq.getString("data.result.quan_info.quan_id");
					info.mainInfo.quan_name = jq.getString("data.result.quan_info.name");
					info.mainInfo.quan_icon = jq.getString("data.result.quan_info.quan_icon");
				}
				//主贴
				String mainStr = jq.getString("data.result.main_thread");
				if(!TextUtils.isEmpty(mainStr) && mainStr.length() > 0){
					String useridStr = jq.getString("data.result.main_thread.user_info.user_id");
					if(!TextUtils.isEmpty(useridStr)){
						// Integer.valueOf throws NumberFormatException for a non-numeric user_id,
						// and nothing in this method catches it.
						info.mainInfo.user_id = Integer.valueOf(useridStr);
					}
					info.mainInfo.topic_nickname = jq.getString("data.result.main_thread.user_info.nickname");
					info.mainInfo.topic_user_img_url = jq.getString("data.result.main_thread.user_info.avatar");
					info.mainInfo.sex = jq.getString("data.result.main_thread.user_info.sex");
					info.mainInfo.topic_id = jq.getString("data.result.main_thread.thread_id");
					info.mainInfo.topic_title = jq.getString("data.result.main_thread.title");
					info.mainInfo.topic_relese_time = jq.getString("data.result.main_thread.add_time");
					info.mainInfo.post_count = jq.getString("data.result.main_thread.post_count");
					info.mainInfo.topic_praise_num = jq.getString("data.result.main_thread.like_count");
					info.mainInfo.kol = jq.getInt("data.result.main_thread.user_info.user_idents.kol");
					String top = jq.getString("data.result.main_thread.is_top");
					// Only "1" and "0" change is_top. Any other value, or a missing key, leaves
					// the default.
					if(top != null){
						//0:为不置顶，1：置顶
						if(top.equals("1")){
							info.mainInfo.is_top = true;
						} else if(top.equals("0")){
							info.mainInfo.is_top = false;
						}
					}
					info.mainInfo.topic_content = jq.getString("data.result.main_thread.content");
					//主贴图片
					JSONArray imgarr = jq.getJSONArray("data.result.main_thread.img_source");
					if(imgarr != null && imgarr.length() > 0){
						info.mainInfo.imgSource = new String[imgarr.length()];
						for(int i =0; i< imgarr.length(); i++){
							// The cast assumes every img_source element is a JSON string. Any
							// other element type throws ClassCastException.
							info.mainInfo.imgSource[i] = (String)imgarr.opt(i);
						}
					}
					info.mainInfo.more = jq.getInt("data.result.main_thread.reply_list.more");
					JSONQuery[] mainReJq = jq.getJSONQueryArray("data.result.main_thread.reply_list.data");
					if(mainReJq!= null && mainReJq.length > 0){
						// mainReplayInfos is only allocated when replies exist, so readers must
						// handle null.
						info.mainInfo.mainReplayInfos = new ArrayList<CircleInfo.ReplayNoteInfo>();
						for(JSONQuery mainJq: mainReJq){
							CircleInfo.ReplayNoteInfo mainReplayInfo = new CircleInfo.ReplayNoteInfo();
							info.mainInfo.mainReplayInfos.add(mainReplayInfo);
							mainReplayInfo.user_id = mainJq.getString("user_info.user_id");
							mainReplayInfo.re_user_sex = mainJq.getString("user_info.sex");
							mainReplayInfo.re_user_name = mainJq.getString("user_info.nickname");
							mainReplayInfo.re_user_img = mainJq.getString("user_info.avatar");
							mainReplayInfo.is_main_thread_user = mainJq.getInt("user_info.is_main_thread_user");
							mainReplayInfo.post_id = mainJq.getString("post_id");
							mainReplayInfo.re_content = mainJq.getString("content");
							// to_post_info is filled only when the reply targets another post.
							// Otherwise it stays null.
							if(!TextUtils.isEmpty(mainJq.getString("to_post_info"))){
								mainReplayInfo.to_post_info = new CircleInfo.ReplayNoteInfo();
								mainReplayInfo.to_post_info.user_id = mainJq.getString("to_post_info.user_id");
								mainReplayInfo.to_post_info.re_user_sex = mainJq.getString("to_post_info.sex");
								mainReplayInfo.to_post_info.re_user_name = mainJq.getString("to_post_info.nickname");
								mainReplayInfo.to_post_info.re_user_img = mainJq.getString("to_post_info.avatar");
								mainReplayInfo.to_post_info.is_main_thread_user = mainJq.getInt("to_post_info.is_main_thread_user");
							}
						}
					}
					int like = jq.getInt("data.result.main_thread.actions.is_like");
					//0: 未点赞 1: 已点赞
					if(like>=0){
						info.mainInfo.is_like = String.valueOf(like);
					}
					int collect = jq.getInt("data.result.main_thread.actions.is_collect");
					//0: 未收藏， 1：收藏
					if(collect == 1){
						info.mainInfo.is_collect = true;
					} else if(collect == 0){
						info.mainInfo.is_collect = false;
					}
					int cantop = jq.getInt("data.result.main_thread.actions.can_top");
					//0: 不能置顶，1：可以置顶
					if(cantop == 1){
						info.mainInfo.can_top = true;
					} else if(cantop == 0){
						info.mainInfo.can_top = false;
					}
					//0: 不能删除，1：可以删除
				
					info.mainInfo.is_del = jq.getInt("data.result.main_thread.actions.can_del");
					
					if(!TextUtils.isEmpty("data.result.main_thread.share_detail")){
						info.mainInfo.tDInfo = new CircleInfo.ThreadDetailInfo();
						info.mainInfo.tDInfo.td_type = jq.getString("data.result.main_thread.share_detail.type");
						info.mainInfo.tDInfo.td_title = jq.getString("data.result.main_thread.share_detail.title");
						info.mainInfo.tDInfo.td_content = jq.getString("data.result.main_thread.share_detail.content");
						info.mainInfo.tDInfo.td_other_title = jq.getString("data.result.main_thread.share_detail.other_title");
						info.mainInfo.tDInfo.td_other_text = jq.getString("data.result.main_thread.share_detail.other_text");
						info.mainInfo.tDInfo.td_share_url = jq.getString("data.result.main_thread.share_detail.share_url");
						info.mainInfo.tDInfo.td_share_img_url = jq.getString("data.result.main_thread.share_detail.share_img_url");
					}
					if(!TextUtils.isEmpty("data.result.main_thread.share_info_one")){
						info.mainInfo.oTInfo = new CircleInfo.OneThreadInfo();
						info.mainInfo.oTInfo.ot_type = jq.getString("data.result.main_thread.share_info_one.type");
						info.mainInfo.oTInfo.ot_title = jq.getString("data.result.main_thread.share_info_one.title");
						info.mainInfo.oTInfo.ot_content = jq.getString("data.result.main_thread.share_info_one.content");
						info.mainInfo.oTInfo.ot_other_title = jq.getString("data.result.main_thread.share_info_one.other_title");
						info.mainInfo.oTInfo.ot_other_text = jq.getString("data.result.main_thread.share_info_one.other_text");
						info.mainInfo.oTInfo.ot_share_url = jq.getString("data.result.main_thread.share_info_one.share_url");
						info.mainInfo.oTInfo.ot_share_img_url = jq.getString("data.result.main_thread.share_info_one.share_img_url");
					}
				}
				//回复列表
				JSONQuery[] postArr = jq.getJSONQueryArray("data.result.post_thread_list");
				if(postArr != null && postArr.length > 0){
					for(JSONQuery postJq:postArr){
						CircleInfo.ReplyListInfo replayInfo = new CircleInfo.ReplyListInfo();
						// Each entry is added to the list before it is filled, which is fine
						// because the list holds the same reference.
						info.rePlayInfos.add(replayInfo);
						replayInfo.user_id = postJq.getString("user_info.user_id");
						replayInfo.username = postJq.getString("user_info.nickname");
						replayInfo.topic_user_img_url = postJq.getString("user_info.avatar");
						replayInfo.sex = postJq.getString("user_info.sex");
						replayInfo.topic_id = postJq.getString("thread_id");
						replayInfo.topic_relese_time = postJq.getString("add_time");
						replayInfo.topic_content = postJq.getString("content_text");
						replayInfo.post_count = postJq.getString("post_count");
						replayInfo.topic_praise_num  = postJq.getString("like_count");
						replayInfo.kol = postJq.getInt("user_info.user_idents.kol");
						replayInfo.imgCount = postJq.getString("img_count");
						
						// firstImg is always created, even when the post has no first_img, so its
						// fields may be empty or default.
						replayInfo.firstImg = new CircleInfo.CircleImageInfo();
						replayInfo.firstImg.url = postJq.getString("first_img.l640");
						replayInfo.firstImg.width = postJq.getInt("first_img.width");
						replayInfo.firstImg.height = postJq.getInt("first_img.height");
						
						JSONQuery[] replayImageArr = postJq.getJSONQueryArray("img");
						if(replayImageArr != null && replayImageArr.length > 0){
							// imageSouce and re_img are index-aligned: slot i holds the "source"
							// URL and the "s260" URL of the same image. For three images both hold
							// three entries.
							replayInfo.imageSouce = new String[replayImageArr.length];
							replayInfo.re_img = new ArrayList<CircleInfo.CircleImageInfo>();
							for(int i = 0 ; i< replayImageArr.length; i++){
								JSONQuery imgjq = replayImageArr[i];
								replayInfo.imageSouce[i] = imgjq.getString("source");
								CircleInfo.CircleImageInfo circleImageInfo = new CircleInfo.CircleImageInfo();
								replayInfo.re_img.add(circleImageInfo);
								circleImageInfo.url = imgjq.getString("s260");
							}
						}
						replayInfo.more  = postJq.getInt("reply_list.more");
						JSONQuery[] replaydata = postJq.getJSONQueryArray("reply_list.data");
						if(replaydata != null && replaydata.length > 0){
							// postInfos stays null when the post has no nested replies.
							replayInfo.postInfos = new ArrayList<CircleInfo.ReplayNoteInfo>();
							for(JSONQuery replayJq : replaydata){
								CircleInfo.ReplayNoteInfo postInfo = new CircleInfo.ReplayNoteInfo();
								replayInfo.postInfos.add(postInfo);
								postInfo.user_id = replayJq.getString("user_info.user_id");
								postInfo.re_user_name = replayJq.getString("user_info.nickname");
								postInfo.re_user_sex = replayJq.getString("user_info.sex");
								postInfo.re_user_img = replayJq.getString("user_info.avatar");
								postInfo.is_main_thread_user = replayJq.getInt("user_info.is_main_thread_user");
								postInfo.post_id = replayJq.getString("post_id");
								postInfo.re_content = replayJq.getString("content");
								if(!TextUtils.isEmpty(replayJq.getString("to_post_info"))){
									postInfo.to_post_info = new CircleInfo.ReplayNoteInfo();
									postInfo.to_post_info.user_id = replayJq.getString("to_post_info.user_id");
									postInfo.to_post_info.re_user_sex = replayJq.getString("to_post_info.sex");
									postInfo.to_post_info.re_user_name = replayJq.getString("to_post_info.nickname");
									postInfo.to_post_info.re_user_img = replayJq.getString("to_post_info.avatar");
									postInfo.to_post_info.is_main_thread_user = replayJq.getInt("to_post_info.is_main_thread_user");
								}
							}
						}
						replayInfo.is_like = postJq.getInt("actions.is_like");
						replayInfo.is_del = postJq.getInt("actions.can_del");
						// otInfo is always created, whether or not share_info_one is present.
						replayInfo.otInfo = new CircleInfo.OneThreadInfo();
						replayInfo.otInfo.ot_type = postJq.getString("share_info_one.type");
						replayInfo.otInfo.ot_title = postJq.getString("share_info_one.title");
						replayInfo.otInfo.ot_content = postJq.getString("share_info_one.content");
						replayInfo.otInfo.ot_other_title = postJq.getString("share_info_one.other_title");
						replayInfo.otInfo.ot_other_text = postJq.getString("share_info_one.other_text");
						replayInfo.otInfo.ot_share_url = postJq.getString("share_info_one.share_url");
						replayInfo.otInfo.ot_share_img_url = postJq.getString("share_info_one.share_img_url");
					}
				}
			}
		}
		return info;
	}
	/**
	 *删除回复 
	 */
	public static CircleInfo.YONSuccessInfo deleteReplay(JSONObject paramsJson){
		String url = URL_POST_DELETE_REPLAY_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_POST_DELETE_REPLAY_WIFI[1]);
		// Logs the raw server response under "circletag".
		Log.i("circletag", "deleteReplay--->"+ result);
		return decodeYonResultInfo(result);
		 
	}
	/**
	 * 修改圈子
	 */
	public static CircleInfo.YONSuccessInfo modifyCircle(JSONObject paramsJson){
		String url = URL_POST_MODIFY_CIRCLE[0];
		String result = getServiceJSON(url, paramsJson, URL_POST_MODIFY_CIRCLE[1]);
		return decodeYonResultInfo(result);
	}
	/**
	 * 取消收藏
	 */
	public static CircleInfo.YONSuccessInfo cancelCollectThread(JSONObject paramsJson){
		String url = URL_POST_CANCEL_COLLECT_THREAD_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_POST_CANCEL_COLLECT_THREAD_WIFI[1]);
		return decodeYonResultInfo(result);
	}
	/**
	 * 收藏
	 */
	public static CircleInfo.YONSuccessInfo collectThread(JSONObject paramsJson){
		String url = URL_POST_COLLECT_THREAD_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_POST_COLLECT_THREAD_WIFI[1]);
		return decodeYonResultInfo(result);
	}
	/**
	 * 置顶
	 */
	public static CircleInfo.YONSuccessInfo setThreadTop(JSONObject paramsJson){
		String url = URL_POST_THREAD_TOP_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_POST_THREAD_TOP_WIFI[1]);
		return decodeYonResultInfo(result);
	}
	/**
	 * 取消置顶
	 */
	public static CircleInfo.YONSuccessInfo cancleThreadTop(JSONObject paramsJson){
		String url = URL_POST_CANCEL_THREAD_TOP_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_POST_CANCEL_THREAD_TOP_WIFI[1]);
		return decodeYonResultInfo(result);
	}
	/**
	 * yon 返回的结果解码
	 */
	private static CircleInfo.YONSuccessInfo decodeYonResultInfo(String result){
		CircleInfo.YONSuccessInfo info = null;
		// Returns null when result is null, is not JSON, or its top-level code is not 200.
		if(result !=null){
			try {
				JSONObject resultJson = new JSONObject(result);
				// JSON parse failures and missing keys are caught below and turn into a null or
				// partly filled result.
				if(resultJson.has("code") && resultJson.getInt("code") == 200){
					if(resultJson.has("data")){
						info = new CircleInfo.YONSuccessInfo();
						// info is created before "data" is parsed, so if "data" or "status" is not
						// a JSON object, the caught exception leaves a non-null info with default
						// code and message. Callers cannot tell this apart from a response that
						// had no status.
						JSONObject dataObject = new JSONObject(resultJson.getString("data"));
						if(dataObject.has("status")){
							JSONObject statusObject = new JSONObject(dataObject.getString("status"));
							if(statusObject.has("code")){
								info.code = statusObject.getInt("code");
							}
							if(statusObject.has("msg")){
								info.message = statusObject.getString("msg");
							}
						}
						if(dataObject.has("result")){
							// result is kept as a raw string, so a nested object arrives as JSON
							// text.
							info.result = dataObject.getString("result");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return info;
	}
	/**
	 * 点赞记录
	 */
	public static CircleInfo.YONSuccessInfo incrThreadLike(JSONObject paramsJson){
		String url = URL_POST_Like_NOTE_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_POST_Like_NOTE_WIFI[1]);
		return decodeYonResultInfo(result);
	}
	/**
	 * 取消点赞记录
	 */
	public static CircleInfo.YONSuccessInfo decrThreadLike(JSONObject paramsJson){
		String url = URL_POST_DISLike_NOTE_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_POST_DISLike_NOTE_WIFI[1]);
		return decodeYonResultInfo(result);
	}
	/**
	 * 删除记录
	 */
	public static CircleInfo.YONSuccessInfo deleteNote(JSONObject paramsJson){
		String url = URL_POST_DELETE_NOTE_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_POST_DELETE_NOTE_WIFI[1]);
		// Logs the raw server response under "circletag".
		Log.i("circletag", "deleteNoteInfo-------->"+ result);
		return decodeYonResultInfo(result);
	}
	private static final String[] URL_GET_OPUS_LIKE_WIFI = {
		"/public/index.php?r=article/like",
		"GET",
	};
	/**
	 * 点赞接口
	 */
	public static PageDataInfo.ResultMessage postLikeOpus(JSONObject paramsJson){
		String url = URL_GET_OPUS_LIKE_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_OPUS_LIKE_WIFI[1]);
		// Logs the raw server response under "abc".
		Log.i("abc","zan result-->"+ result);
		return decodeLikeAndDislikeResult(result);
	}
	/**
	 * Returns null unless the top-level code is 200 and "data" is non-empty. The status fields and
	 * result are then read through JSONQuery.
	 */
	public  static PageDataInfo.ResultMessage  decodeLikeAndDislikeResult(String result){
		PageDataInfo.ResultMessage info = null;
		if(result != null && !TextUtils.isEmpty(result)){
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				if(jsonObject.has("code") && jsonObject.getInt("code")== 200){
					if(jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))){
						info = new PageDataInfo.ResultMessage();
						JSONQuery query = new JSONQuery(jsonObject.getString("data"));
						info.code = query.getInt("status.code");
						info.msg = query.getString("status.msg");
						info.text1 = query.getString("result");
					}
				}
            } catch (JSONException e) {
	            e.printStackTrace();
            }
		}
		return info;
	}
	private static final String[] URL_GET_OPUS_DISLIKE_WIFI = {
		"/public/index.php?r=article/dislike",
		"GET",
	};
	/**
	 * 取消点赞接口
	 */
	public static PageDataInfo.ResultMessage postDisLikeOpus(JSONObject paramsJson){
		String url = URL_GET_OPUS_DISLIKE_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_OPUS_DISLIKE_WIFI[1]);
		return decodeLikeAndDislikeResult(result);
	}
	private static final String[] URL_GET_USER_EDIT_WIFI = {
		"/public/index.php?r=User/EditUserInfo",
		"GET",
	};
	public static PageDataInfo.ResultMessage reqEditUserInfo(JSONObject paramsJson){
		String url = URL_GET_USER_EDIT_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_USER_EDIT_WIFI[1]);
		return decodeEditUserResultData(result);
	}
	private static PageDataInfo.ResultMessage decodeEditUserResultData(String result){
		PageDataInfo.ResultMessage msg = null;
		if(result != null && !TextUtils.isEmpty(result)){
			   JSONObject jsonObject;
	            try {
		            jsonObject = new JSONObject(result);
		            if(jsonObject.has("code") && jsonObject.getInt("code") == 200
		            		&& jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))){
		            	JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
		            	// msg is only created when status is present and non-empty. Otherwise the
		            	// caller gets null even on code 200.
		            	if(jsonObject1.has("status") && !TextUtils.isEmpty(jsonObject1.getString("status"))){
		            		msg = new PageDataInfo.ResultMessage();
		            		 JSONObject jsonObject2 = new JSONObject(jsonObject1.getString("status"));
		            		 if(jsonObject2.has("code")){
		            			 msg.code = jsonObject2.getInt("code") ;
		            		 }
		            		 if(jsonObject2.has("msg")){
		            			 msg.msg = jsonObject2.getString("msg");
		            		 }
		            		 if(jsonObject2.has("dynamic")){
		            			 // msg already holds code and msg at this point. If "dynamic"
		            			 // lacks "attach" or "uri_of_auth_deny", getJSONObject or
		            			 // getString throws, the exception is caught, and msg is returned
		            			 // without attach.
		            			 msg.attach = jsonObject2.getJSONObject("dynamic").getJSONObject("attach").getString("uri_of_auth_deny");
		            		 }
		            	}
		            }
	            } catch (JSONException e) {
		            e.printStackTrace();
	            }
		 }
		return msg;
	}
private static final String[] URL_GET_TAG_LIST_WIFI = {
"/public/index.php?r=UserTags/TagsConfigListWithUser",
"GET",
};
public static PageDataInfo.TagList getTagList(JSONObject paramsJson){
	String url = URL_GET_TAG_LIST_WIFI[0];
	String result = getServiceJSON(url, paramsJson, URL_GET_TAG_LIST_WIFI[1]);
	return decodeTagListRes(result);
}
}
