/*
 * Turns JSON replies from the circle service into CircleInfo model objects, and wraps thread
 * actions such as detail, delete, like, unlike, collect, uncollect, set top and cancel top. Each
 * action method takes a request JSONObject, reads a {url, method} pair from the static tables,
 * passes both with the params to getServiceJSON, and hands the returned text to a decoder. The
 * decoders share one envelope rule: the reply must carry code 200 and a data member before
 * anything is read. Nested keys are read behind has() checks, so absent keys leave model fields
 * unchanged. JSON parse failures are caught and printed, so callers get a partly filled object or
 * null.
 */
package com.gardenix.common.serverapi;
import android.text.TextUtils;
import android.util.Log;
import com.gardenix.common.circle.CircleInfo;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members and is used without creating instances.
 */
public class ServiceUtils {
	/**
	 * Each endpoint table holds two strings: index 0 is the request URL and index 1 the HTTP
	 * method, which callers pass to getServiceJSON as url and type. This pair is read with GET;
	 * the pairs below use POST.
	 */
	private final static String[] URL_POSTS_DETAIL_WIFI = {"https://api.service.example/prod/public/index.php?r=quanThread/details","GET"};

	/**
	 * Endpoint pair used by deleteReplay.
	 */
	private final static String[] URL_POST_DELETE_REPLAY_WIFI = {"https://api.service.example/prod/public/index.php?r=quanThread/destroy","POST"};

	/**
	 * Endpoint pair used by incrReThreadLike.
	 */
	private final static String[] URL_POST_LIKE_RETHREAD_WIFI = {"https://api.service.example/prod/public/index.php?r=quanThread/incrThreadLike","POST"};

	/**
	 * Endpoint pair used by decrCancelPostLike.
	 */
	private final static String[] URL_POST_LIKE_CANCEL_RETHREAD_WIFI = {"https://api.service.example/prod/public/index.php?r=quanThread/decrThreadLike","POST"};

	/**
	 * Endpoint pair used by collectThread.
	 */
	private final static String[] URL_POST_COLLECT_THREAD_WIFI = {"https://api.service.example/prod/public/index.php?r=quanThread/CollectThread","POST"};

	/**
	 * Endpoint pair used by cancelCollectThread.
	 */
	private final static String[] URL_POST_CANCEL_COLLECT_THREAD_WIFI = {"https://api.service.example/prod/public/index.php?r=quanThread/CancelCollect","POST"};

	/**
	 * Endpoint pair used by setThreadTop.
	 */
	private final static String[] URL_POST_THREAD_TOP_WIFI = {"https://api.service.example/prod/public/index.php?r=quanThread/SetTop","POST"};

	/**
	 * Endpoint pair used by cancleThreadTop.
	 */
	private final static String[] URL_POST_CANCEL_THREAD_TOP_WIFI = {"https://api.service.example/prod/public/index.php?r=quanThread/CancelTop","POST"};

	/**
	 * Decodes a member-list reply along data.result, then count, list, actions and share_info. The
	 * container is returned even after a JSONException, with whatever fields were filled before
	 * parsing stopped. Each level is re-parsed from getString, which returns a nested object's
	 * JSON text, so it accepts either a nested object or a JSON-encoded string.
	 */
	public static CircleInfo.CircleMemberContainer decodeCircleMemberData(String result){
		CircleInfo.CircleMemberContainer cmc = new CircleInfo.CircleMemberContainer();
		// isEmpty also rejects the empty string, which would make the JSONObject constructor
		// throw.
		if(result != null && !TextUtils.isEmpty(result)){
			try {
				JSONObject jsonObject = new JSONObject(result);
			
				// getInt accepts 200 as a number or as the string "200". Any other code, for
				// example 500, skips all parsing and returns the empty container.
				if(jsonObject.has("code") && jsonObject.getInt("code") == 200){
					if(jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))){
						JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
						if(jsonObject1.has("result") && !TextUtils.isEmpty(jsonObject1.getString("result"))){
							JSONObject jsonObject2 = new JSONObject(jsonObject1.getString("result"));
							// count is kept as text, so a numeric 12 is stored as "12".
							if(jsonObject2.has("count"))
								cmc.count = jsonObject2.getString("count");
							
							if(jsonObject2.has("list") && !TextUtils.isEmpty(jsonObject2.getString("list"))){
								// The list is created only when a non-empty list member exists. An
								// empty array "[]" still yields an empty list, because its text is
								// not empty.
								cmc.infos = new ArrayList<CircleInfo.CircleMemberInfo>();
								JSONArray circleJsonArray = new JSONArray(jsonObject2.getString("list"));
								int arrayLen = circleJsonArray.length();
								for(int i = 0; i < arrayLen; i++){
									// The cast needs each element to be an object. A string or
									// null element throws ClassCastException, which the
									// JSONException handler below does not catch.
									JSONObject circleJson = (JSONObject) circleJsonArray.opt(i);
									CircleInfo.CircleMemberInfo info = new CircleInfo.CircleMemberInfo();
									// The member is added before its fields are read, so a
									// JSONException on a later key still leaves it in the list
									// with the fields set so far.
									cmc.infos.add(info);

									if(circleJson.has("quan_id"));
									
									// user_id and identity are read as integers. A non-numeric
									// value throws and ends parsing of the whole reply.
									if(circleJson.has("user_id"))
										info.id = circleJson.getInt("user_id");
									
									if(circleJson.has("identity"))
										info.type = circleJson.getInt("identity");
									
									if(circleJson.has("nikename"))
										info.name = circleJson.getString("nikename");
									
									if(circleJson.has("avatar"))
										info.img_url = circleJson.getString("avatar");
								}
							}
			
							// ui is created only when actions is present and not empty. Its add
							// and sub flags are read as integers.
							if(jsonObject2.has("actions") && !TextUtils.isEmpty(jsonObject2.getString("actions"))){
								cmc.ui = new CircleInfo.CirCleMemberUi();
								JSONObject uiObj = new JSONObject(jsonObject2.getString("actions"));
								if(uiObj.has("add"))
									cmc.ui.add = uiObj.getInt("add");
								
								if(uiObj.has("sub"))
									cmc.ui.sub = uiObj.getInt("sub");
							}
						
							// share_info fills a ShareInfo3. Its optional qr_code_info is built
							// the same way one level deeper.
							if(jsonObject2.has("share_info") && !TextUtils.isEmpty(jsonObject2.getString("share_info"))){
								cmc.shareInfo = new PageDataInfo.ShareInfo3();
								JSONObject mShareInfoObj = new JSONObject(jsonObject2.getString("share_info"));
							
								if(mShareInfoObj.has("type"))
									cmc.shareInfo.type = mShareInfoObj.getString("type");
							
								if(mShareInfoObj.has("share_img_url"))
									cmc.shareInfo.share_img_url = mShareInfoObj.getString("share_img_url");
							
								if(mShareInfoObj.has("title"))
									cmc.shareInfo.title = mShareInfoObj.getString("title");
							
								if(mShareInfoObj.has("other_text"))
									cmc.shareInfo.other_text = mShareInfoObj.getString("other_text");
							
								if(mShareInfoObj.has("other_title"))
									cmc.shareInfo.other_title = mShareInfoObj.getString("other_title");
							
								if(mShareInfoObj.has("quan_name"))
									cmc.shareInfo.quan_name = mShareInfoObj.getString("quan_name");
							
								if(mShareInfoObj.has("content"))
									cmc.shareInfo.content = mShareInfoObj.getString("content");
							
								if(mShareInfoObj.has("qr_code_info") && !TextUtils.isEmpty(mShareInfoObj.getString("qr_code_info"))){
									cmc.shareInfo.qr_code_info = new PageDataInfo.QrCodeInfo1();
									JSONObject mQrObj = new JSONObject(mShareInfoObj.getString("qr_code_info"));
									if(mQrObj.has("qr_code_url"))
										cmc.shareInfo.qr_code_info.qr_code_url = mQrObj.getString("qr_code_url");
								
									if(mQrObj.has("app_name"))
										cmc.shareInfo.qr_code_info.app_name = mQrObj.getString("app_name");
								
									if(mQrObj.has("text1"))
										cmc.shareInfo.qr_code_info.text1 = mQrObj.getString("text1");
								
									if(mQrObj.has("text2"))
										cmc.shareInfo.qr_code_info.text2 = mQrObj.getString("text2");
								}
								
							}
						}
					}
				}
			} catch (JSONException e) {
				// The failure is only printed, and the container is still returned.
				e.printStackTrace();
			}
		}
		return cmc;
	}

	/**
	 * Fetches one thread's detail with the GET pair and decodes it. The result is null when the
	 * reply is null or empty, or lacks code 200 and a non-empty data member.
	 */
	public static CircleInfo.CircleTopicInfo getPostsDetailInfo(JSONObject paramsJson){
		String url = URL_POSTS_DETAIL_WIFI[0];
		String type = URL_POSTS_DETAIL_WIFI[1];
		String result = getServiceJSON(url, paramsJson, type);
		return decodePostsDetailData(result);
	}

	/**
	 * Builds a CircleTopicInfo from data.status and data.result. The object is created as soon as
	 * the envelope passes, so a later JSONException returns it partly filled rather than null.
	 */
	private static CircleInfo.CircleTopicInfo decodePostsDetailData(String result){
		CircleInfo.CircleTopicInfo info = null;
		if(result != null && !TextUtils.isEmpty(result)){
			try {
				JSONObject jsonObject = new JSONObject(result);
				if(jsonObject.has("code") && 
								jsonObject.getInt("code") == 200 &&
								jsonObject.has("data") &&
								!TextUtils.isEmpty(jsonObject.getString("data"))){
					info = new CircleInfo.CircleTopicInfo();
					JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
					// status has no emptiness check, so a status that is not a JSON object throws
					// and ends parsing with every result field unset. status.code is the service's
					// own code, separate from the 200 envelope code.
					if(dataObject.has("status")){
						JSONObject statusJson = new JSONObject(dataObject.getString("status"));
						if(statusJson.has("code"))
							info.code = statusJson.getInt("code");
					}
					if(dataObject.has("result") && !TextUtils.isEmpty(dataObject.getString("result"))){
						JSONObject resultJson = new JSONObject(dataObject.getString("result"));
						if(resultJson.has("thread_id")){
							info.topic_id = resultJson.getString("thread_id");
							// post_id mirrors topic_id, so both hold the same thread_id string.
							info.post_id = info.topic_id;
						}
						
						if(resultJson.has("css")){
							info.htmlCss = resultJson.getString("css");
						}
						
						if(resultJson.has("quan_id"))
							info.quan_id = resultJson.getString("quan_id");
						
						if(resultJson.has("quan_icon"))
							info.quan_icon = resultJson.getString("quan_icon");
						
						// user_id is read as an integer, while quan_id and thread_id are kept as
						// strings.
						if(resultJson.has("user_id"))
							info.user_id = resultJson.getInt("user_id");
						
						if(resultJson.has("status"))
							info.status = resultJson.getString("status");
						
						if(resultJson.has("add_time"))
							info.topic_relese_time = resultJson.getString("add_time");
						
						if(resultJson.has("post_count"))
							info.post_count = resultJson.getString("post_count");
						
						if(resultJson.has("like_count"))
							info.topic_praise_num = resultJson.getString("like_count");
						
						if(resultJson.has("title"))
							info.topic_title = resultJson.getString("title");
						
						// Only the text "1" sets is_top. getString turns a numeric 1 into "1", so
						// either form works. "0", "true" or a missing key leave the field
						// unchanged.
						if(resultJson.has("is_top")){
							String isTop = resultJson.getString("is_top");
							if("1".equals(isTop))
								info.is_top = true;
						}
						if(resultJson.has("content"))
							info.topic_content = resultJson.getString("content");
						
						if(resultJson.has("summary"));
						
						if(resultJson.has("quan_name"))
							info.quan_name = resultJson.getString("quan_name");
						
						// share carries thread_detail and one_thread as plain strings. The
						// share_info block further down fills tDInfo and oTInfo separately.
						if(resultJson.has("share")){
							JSONObject shareJson = new JSONObject(resultJson.getString("share"));
							if(shareJson.has("thread_detail"))
								info.thread_detail = shareJson.getString("thread_detail");
							
							if(shareJson.has("one_thread"))
								info.one_thread = shareJson.getString("one_thread");
						}
						
						if(resultJson.has("custom_data") && !TextUtils.isEmpty(resultJson.getString("custom_data"))){
							// Unlike the other nested members, custom_data is taken with
							// getJSONObject, which needs a real nested object. A JSON-encoded
							// string here throws and stops parsing.
							JSONObject customJson = resultJson.getJSONObject("custom_data");
						
							if(customJson.has("img_info") && !TextUtils.isEmpty(customJson.getString("img_info"))){
								JSONObject imgUrlJson = new JSONObject(customJson.getString("img_info"));
								if(imgUrlJson.has("data")){
									JSONArray imgDatas = new JSONArray(imgUrlJson.getString("data"));
									
									// A fresh list replaces content_img_data whenever
									// img_info.data exists. It gets one entry per array element,
									// in order, even for elements without size440.
									info.content_img_data = new ArrayList<CircleInfo.CircleImageInfo>();
									for(int j = 0; j < imgDatas.length(); j++){
										JSONObject imgData = (JSONObject) imgDatas.opt(j);
										CircleInfo.CircleImageInfo data = new CircleInfo.CircleImageInfo();
										info.content_img_data.add(data);
										
										// Only the size440 variant is read. For example,
										// {"size440":{"url_nocdn":"u","width":440,"height":300}}
										// gives url "u", width 440 and height 300.
										if(imgData.has("size440")){
											JSONObject size440Object = new JSONObject(imgData.getString("size440"));
											if(size440Object.has("url_nocdn"))
												data.url = size440Object.getString("url_nocdn");
										
											if(size440Object.has("width"))
												data.width = size440Object.getInt("width");
										
											if(size440Object.has("height"))
												data.height = size440Object.getInt("height");
										}
									}
								}
									if(imgUrlJson.has("count"));
								}
						
								if(customJson.has("img_source")){
									JSONArray imgsourceJson = new JSONArray(customJson.getString("img_source"));
									if(imgsourceJson != null){
										int arrayLen = imgsourceJson.length();
										// An empty img_source array leaves imgSource unchanged
										// rather than setting a zero-length array. ["a","b"]
										// becomes a two-element array, and optString converts
										// non-string entries to their text.
										if(arrayLen > 0){
											info.imgSource = new String[arrayLen];
											for(int k = 0; k < arrayLen; k++){
												info.imgSource[k] = imgsourceJson.optString(k);
											}
										}
									}
								} 
							}
							
							// userinfo supplies avatar, nickname, level and sex, all kept as
							// strings.
							if(resultJson.has("userinfo") && !TextUtils.isEmpty(resultJson.getString("userinfo"))){
								JSONObject userJson = new JSONObject(resultJson.getString("userinfo"));
								
								if(userJson.has("avatar"))
									info.topic_user_img_url = userJson.getString("avatar");
								
								if(userJson.has("nickname"))
									info.topic_nickname = userJson.getString("nickname");
								
								if(userJson.has("level"))
									info.level = userJson.getString("level");
								
								if(userJson.has("sex"))
									info.sex = userJson.getString("sex");
							}
							
							// is_like is stored as raw text, while can_top and is_collect below
							// are read as integers.
							if(resultJson.has("actions")){
								JSONObject actionsObject = new JSONObject(resultJson.getString("actions"));
								if(actionsObject.has("is_like"))
									info.is_like = actionsObject.getString("is_like");
							
								// can_top and is_collect become true only for the value 1, given
								// as a number or as the string "1". Other numbers leave the field
								// unchanged, and a non-numeric value throws.
								if(actionsObject.has("can_top")){
									int canTop = actionsObject.getInt("can_top");
									if(canTop == 1)
										info.can_top = true;
								}
									
								if(actionsObject.has("is_collect")){
									int collect = actionsObject.getInt("is_collect");
									if(collect == 1)
										info.is_collect = true;							
								}
							}
							
							if(resultJson.has("share_info")){
								// Both share holders are created whenever share_info exists, so
								// they are non-null even if thread_detail or one_thread is absent.
								info.tDInfo = new CircleInfo.ThreadDetailInfo();
								info.oTInfo = new CircleInfo.OneThreadInfo();
								JSONObject shareJson = new JSONObject(resultJson.getString("share_info"));
								if(shareJson.has("thread_detail")){
									JSONObject tdJson = new JSONObject(shareJson.getString("thread_detail"));
									if(tdJson.has("type"))
										info.tDInfo.td_type = tdJson.getString("type");
									
									if(tdJson.has("title"))
										info.tDInfo.td_title = tdJson.getString("title");
									
									if(tdJson.has("content"))
										info.tDInfo.td_content = tdJson.getString("content");
									
									if(tdJson.has("share_url"))
										info.tDInfo.td_share_url = tdJson.getString("share_url");
									
									if(tdJson.has("share_img_url"))
										info.tDInfo.td_share_img_url = tdJson.getString("share_img_url");
									
									if(tdJson.has("other_title"))
										info.tDInfo.td_other_title = tdJson.getString("other_title");
									
									if(tdJson.has("other_text"))
										info.tDInfo.td_other_text = tdJson.getString("other_text");
								}
								
								if(shareJson.has("one_thread")){
									JSONObject otJson = new JSONObject(shareJson.getString("one_thread"));
									if(otJson.has("type"))
										info.oTInfo.ot_type = otJson.getString("type");
									
									if(otJson.has("title"))
										info.oTInfo.ot_title = otJson.getString("title");
									
									if(otJson.has("content"))
										info.oTInfo.ot_content = otJson.getString("content");
									
									if(otJson.has("share_url"))
										info.oTInfo.ot_share_url = otJson.getString("share_url");
									
									if(otJson.has("share_img_url"))
										info.oTInfo.ot_share_img_url = otJson.getString("share_img_url");
									
									if(otJson.has("other_title"))
										info.oTInfo.ot_other_title = otJson.getString("other_title");
									
									if(otJson.has("other_text"))
										info.oTInfo.ot_other_text = otJson.getString("other_text");
								}
							}
						}
					}
			} catch (JSONException e) {
				// The exception is only printed, and info is still returned if it was already
				// created.
				e.printStackTrace();
			}
		}
		return info;
	}

	/**
	 * Posts the delete-reply request, logs the raw reply under the circletag tag, and decodes it
	 * into code, message and result.
	 */
	public static CircleInfo.YONSuccessInfo deleteReplay(JSONObject paramsJson){
		String url = URL_POST_DELETE_REPLAY_WIFI[0];
		String type = URL_POST_DELETE_REPLAY_WIFI[1];
		String result = getServiceJSON(url, paramsJson, type);
		Log.i("circletag", "deleteReplay--->" + result);
		return deleteReplayData(result);
	}

	/**
	 * Returns null unless the reply parses with code 200 and a data member. info is created only
	 * after data parses, so an unparseable data member also gives null. status.code and status.msg
	 * go to code and message, and result is kept as raw text.
	 */
	private static CircleInfo.YONSuccessInfo deleteReplayData(String result){
		CircleInfo.YONSuccessInfo info = null;
		if(result != null){
			try {
				JSONObject resultJson = new JSONObject(result);
				if(resultJson.has("code")
						&& resultJson.getInt("code") == 200
						&& resultJson.has("data")){
					JSONObject dataJson = new JSONObject(resultJson.getString("data"));
					info = new CircleInfo.YONSuccessInfo();
					if(dataJson.has("status")){
						JSONObject statusJson = new JSONObject(dataJson.getString("status"));
						if(statusJson.has("code"))
							info.code = statusJson.getInt("code");
						if(statusJson.has("msg"))
							info.message = statusJson.getString("msg");
					}
					if(dataJson.has("result"))
						info.result = dataJson.getString("result");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return info;
	}

	/**
	 * Like deleteReplay, this logs the raw reply before decoding it.
	 */
	public static CircleInfo.YONSuccessInfo incrReThreadLike(JSONObject paramsJson){
		String url = URL_POST_LIKE_RETHREAD_WIFI[0];
		String type = URL_POST_LIKE_RETHREAD_WIFI[1];
		String result = getServiceJSON(url, paramsJson, type);
			Log.i("circletag", "incrReThreadLike--->" + result);
		return incrReThreadLikeData(result);
	}

	/**
	 * Decodes the same way as deleteReplayData. It gives null on a null reply, a non-200 code or
	 * bad data, and otherwise reads code and message from status and result as text.
	 */
	private static CircleInfo.YONSuccessInfo incrReThreadLikeData(String result){
		CircleInfo.YONSuccessInfo info = null;
		if(result != null){
			try {
				JSONObject resultJson = new JSONObject(result);
				if(resultJson.has("code")
						&& resultJson.getInt("code") == 200
						&& resultJson.has("data")){
					JSONObject dataJson = new JSONObject(resultJson.getString("data"));
					info = new CircleInfo.YONSuccessInfo();
					if(dataJson.has("status")){
						JSONObject statusJson = new JSONObject(dataJson.getString("status"));
						if(statusJson.has("code"))
							info.code = statusJson.getInt("code");
						if(statusJson.has("msg"))
							info.message = statusJson.getString("msg");
					}
					if(dataJson.has("result"))
						info.result = dataJson.getString("result");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return info;
	}

	/**
	 * Removes a like through its own POST pair. The reply is decoded by incrCanCelReThreadLikeData
	 * and is not logged.
	 */
	public static CircleInfo.YONSuccessInfo decrCancelPostLike(JSONObject paramsJson){
		String url = URL_POST_LIKE_CANCEL_RETHREAD_WIFI[0];
		String type = URL_POST_LIKE_CANCEL_RETHREAD_WIFI[1];
		String result = getServiceJSON(url, paramsJson, type);
		return incrCanCelReThreadLikeData(result);
	}

	/**
	 * Decodes the same way as incrReThreadLikeData. For example,
	 * {"code":200,"data":{"status":{"code":1,"msg":"ok"},"result":"3"}} yields code 1, message
	 * "ok" and result "3".
	 */
	private static CircleInfo.YONSuccessInfo incrCanCelReThreadLikeData(String result){
		CircleInfo.YONSuccessInfo info = null;
		if(result != null){
			try {
				JSONObject resultJson = new JSONObject(result);
				if(resultJson.has("code")
						&& resultJson.getInt("code") == 200
						&& resultJson.has("data")){
					JSONObject dataJson = new JSONObject(resultJson.getString("data"));
					info = new CircleInfo.YONSuccessInfo();
					if(dataJson.has("status")){
						JSONObject statusJson = new JSONObject(dataJson.getString("status"));
						if(statusJson.has("code"))
							info.code = statusJson.getInt("code");
						if(statusJson.has("msg"))
							info.message = statusJson.getString("msg");
					}
					if(dataJson.has("result"))
						info.result = dataJson.getString("result");
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return info;
	}

	/**
	 * Collecting and cancelling both decode with collectThreadData, since the two replies share
	 * one shape. Only the endpoint pair differs.
	 */
	public static CircleInfo.YONSuccessInfo cancelCollectThread(JSONObject paramsJson){
		String url = URL_POST_CANCEL_COLLECT_THREAD_WIFI[0];
		String type = URL_POST_CANCEL_COLLECT_THREAD_WIFI[1];
		String result = getServiceJSON(url, paramsJson, type);
		return collectThreadData(result);
	}

	public static CircleInfo.YONSuccessInfo collectThread(JSONObject paramsJson){
		String url = URL_POST_COLLECT_THREAD_WIFI[0];
		String type = URL_POST_COLLECT_THREAD_WIFI[1];
		String result = getServiceJSON(url, paramsJson, type);
		return collectThreadData(result);
	}

	/**
	 * info is created before data is parsed. Once the envelope passes, an unparseable data member
	 * yields an empty non-null info rather than null, unlike deleteReplayData and the like
	 * decoders.
	 */
	private static CircleInfo.YONSuccessInfo collectThreadData(String result){
		CircleInfo.YONSuccessInfo info = null;
		if(result != null){
			try {
				JSONObject resultJson = new JSONObject(result);
				if(resultJson.has("code")
						&& resultJson.getInt("code") == 200
						&& resultJson.has("data")){
					info = new CircleInfo.YONSuccessInfo();
					JSONObject dataObject = new JSONObject(resultJson.getString("data"));
				
					if(dataObject.has("status")){
						JSONObject statusObject = new JSONObject(dataObject.getString("status"));
						if(statusObject.has("code"))
							info.code = statusObject.getInt("code");
						
						if(statusObject.has("msg"))
							info.message = statusObject.getString("msg");
					}
						
					// result is kept as raw text, so a nested object arrives as its JSON string.
					if(dataObject.has("result"))
						info.result = dataObject.getString("result");
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return info;
	}

	/**
	 * setThreadTop and cancleThreadTop share the threadTopData decoder and differ only in their
	 * endpoint pair.
	 */
	public static CircleInfo.YONSuccessInfo setThreadTop(JSONObject paramsJson){
		String url = URL_POST_THREAD_TOP_WIFI[0];
		String type = URL_POST_THREAD_TOP_WIFI[1];
		String result = getServiceJSON(url, paramsJson, type);
		return threadTopData(result);
	}

	public static CircleInfo.YONSuccessInfo cancleThreadTop(JSONObject paramsJson){
		String url = URL_POST_CANCEL_THREAD_TOP_WIFI[0];
		String type = URL_POST_CANCEL_THREAD_TOP_WIFI[1];
		String result = getServiceJSON(url, paramsJson, type);
		return threadTopData(result);
	}

}
