package com.velrivex.common.serverapi;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.velrivex.common.aliyun.PutObjectSamples;
import com.velrivex.utils.HttpExecutor;
import com.velrivex.utils.JSONQuery;
import com.garnefen.circle.Configure;
import com.garnefen.circle.XAlien;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each URL_ constant is a pair: index 0 is the path and index 1 is the HTTP method passed to
 * getServiceJSON.
 */
public class ServiceUtils {
	//上传图片到阿里云
	private static final String[] URL_GET_ALIYUN_TOKEN = {"/public/index.php?r=Common/AliyunOSSToken", "GET"};
	private static final String[] URL_ALIYUN_UPLOAD_STATIS = {"/public/index.php?r=common/AliyunUploadStatus", "GET"};
	private static final String[] URL_GET_OPUS_TAGS_LIST_WIFI = {"/public/index.php?r=article/tags", "GET"};
	private static final String[] URL_GET_FRIEND_CARE_LIST_WIFI = {"/public/index.php?r=Friend/GetFriendList", "GET"};
	private static final String[] URL_ADD_FOLLOW_WIFI = {"/public/index.php?r=Friend/Follow", "GET"};
	private static final String[] URL_DELETE_FOLLOW_WIFI = {"/public/index.php?r=Friend/UnFollow", "GET"};
	private static final String[] URL_GET_FANS_LIST_WIFI = {"/public/index.php?r=Friend/GetFanList", "GET"};
	private static final String[] URL_ADD_USER_TAG_WIFI = {"/public/index.php?r=User/AddUserTag", "GET"};
	private static final String[] URL_DELETE_USER_TAG_WIFI = {"/public/index.php?r=User/DelUserTag", "GET"};
	/**
	 * 阿里云图片上传类
	 *
	 * @param files 图片路径
	 * @return AliyunUploadPhotoResultInfo
	 */
	public static PageDataInfo.AliyunUploadPhotoResultInfo uploadPhotoToAliyun(String files) {
		// The result has three states. Code 10 means the path was empty. A set portfolioUrl means
		// the upload succeeded. Null means the token was incomplete or the upload failed.
		PageDataInfo.AliyunUploadPhotoResultInfo resultUploadFire = null;
		if (TextUtils.isEmpty(files)) { // 文件不存在
			resultUploadFire = new PageDataInfo.AliyunUploadPhotoResultInfo();
			resultUploadFire.code = 10; //文件不存在或图片文件路径错误导致上传失败
		} else {
			String filePath = files;
			// lastIndexOf gives -1 when there is no dot, so the whole path becomes the "extension"
			// and then falls back to jpg. For example, "/sdcard/IMG.PNG" gives "png", while
			// "/sdcard/photo" and "/a.b/photo" both end up as "jpg".
			String fileExt = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length()).toLowerCase();
			//后缀名目前有jpg/jpeg/png/gif四种
			if (!fileExt.equals("jpg") && !fileExt.equals("jpeg") && !fileExt.equals("png") && !fileExt.equals("gif")) {
				fileExt = "jpg";
			}

			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("file_ext", fileExt);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			//获取阿里云参数数据
			final PageDataInfo.AliyunInfo aliyunInfo = getAliyunInfo(jsonObject);
			// All four credential fields must be non-empty before a client is built. Otherwise the
			// method returns null without reporting.
			if (aliyunInfo != null && !TextUtils.isEmpty(aliyunInfo.access_key_id) &&
					!TextUtils.isEmpty(aliyunInfo.access_key_secret) &&
					!TextUtils.isEmpty(aliyunInfo.security_token) &&
					!TextUtils.isEmpty(aliyunInfo.bucket_name)) { // aliyunInfo获取成功且返回Token相关信息完整
				OSSCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
					@Override
					public OSSFederationToken getFederationToken() {
						String expiration = "" + System.currentTimeMillis() / 1000;
						return new OSSFederationToken(aliyunInfo.access_key_id, aliyunInfo.access_key_secret, aliyunInfo.security_token, expiration);
					}
				};
				ClientConfiguration conf = new ClientConfiguration();
				conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
				conf.setSocketTimeout(15 * 1000); // socket超时15秒
				conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
				conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
				OSSLog.enableLog(); // enables OSS log
				// The server sends the endpoint as a bare host, and the scheme is added here.
				final OSSClient oss = new OSSClient(XAlien.main.getApplicationContext(), "https://" + aliyunInfo.endpoint, credentialProvider, conf);
				String fileName = aliyunInfo.file_name;
				// The fallback name is 14 timestamp digits, then 0 to 9999 with no zero padding,
				// then the original extension with its dot and case. For example, "x.PNG" with
				// random 42 gives the timestamp, then "42.PNG". This extension is not the
				// normalised fileExt sent to the server.
				if (TextUtils.isEmpty(fileName)) { // 没有指定图片名称，以时间戳和随机数组成图片名称
					SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
					String strDate = df.format(new Date());
					String strRand = String.format(Locale.CHINA, "%d", (int) (Math.random() * 10000));
					if (filePath.lastIndexOf(".") != -1) {
						fileName = strDate + strRand + filePath.substring(filePath.lastIndexOf("."), filePath.length());
					} else {
						fileName = strDate + strRand;
					}
				}
				PutObjectSamples.AliyunUploadStatisInfo statisInfo = new PutObjectSamples(oss, aliyunInfo.bucket_name, fileName, filePath).putObjectFromLocalFile();
				//图片上传成功或者上传失败都上报上传结果
				JSONObject aliyunStatisParams = new JSONObject();
				// The report is sent whether the upload succeeded or failed. State 1 means success
				// and 2 means failure. On failure, "common" joins both exception messages, and
				// string concatenation turns a null message into "null".
				try {
					aliyunStatisParams.put("state", statisInfo.success ? 1 : 2);
					aliyunStatisParams.put("url", aliyunInfo.file_url);
					aliyunStatisParams.put("user_id", Configure.getLoginUid());
					aliyunStatisParams.put("token", aliyunInfo.security_token);
					aliyunStatisParams.put("request_id", statisInfo.success ? statisInfo.requestId : "no request_id when upload failed");
					aliyunStatisParams.put("common", statisInfo.success ? "success" : statisInfo.clientExceptionMessage + " " + statisInfo.serviceExceptionMessage);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				sendAliyunUploadState(aliyunStatisParams);
				if (statisInfo.success) { //上传成功
					// The returned URL is the server's file_url, not anything built from the local
					// fileName.
					resultUploadFire = new PageDataInfo.AliyunUploadPhotoResultInfo();
					resultUploadFire.portfolioUrl = aliyunInfo.file_url;
				}
			}
		}
		return resultUploadFire;
	}

	/**
	 * 上报图片上传结果
	 */
	public static void sendAliyunUploadState(JSONObject params) {
		String url = URL_ALIYUN_UPLOAD_STATIS[0];
		String result = getServiceJSON(url, params, URL_ALIYUN_UPLOAD_STATIS[1]);
		Log.v("aliyunStatis", "aliyunStatis--->" + result);
	}
	/**
	 * 获取阿里云相关信息
	 *
	 * @param paramsJson 提交给服务器的参数
	 *                   例：{"file_ext":"jpg"}
	 * @return
	 */
	public static PageDataInfo.AliyunInfo getAliyunInfo(JSONObject paramsJson) {
		PageDataInfo.AliyunInfo aliyunInfo = null;
		String url = URL_GET_ALIYUN_TOKEN[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_ALIYUN_TOKEN[1]);
		// Returns null when the response is empty or its result field is empty.
		if (!TextUtils.isEmpty(result)) {
			aliyunInfo = new PageDataInfo.AliyunInfo(result);
			try {
				if (!TextUtils.isEmpty(aliyunInfo.result)) {
					JSONObject resultJSONObject = new JSONObject(aliyunInfo.result);
					if (resultJSONObject.has("access_key_id")) {
						aliyunInfo.access_key_id = resultJSONObject.getString("access_key_id");
					}
					if (resultJSONObject.has("access_key_secret")) {
						aliyunInfo.access_key_secret = resultJSONObject.getString("access_key_secret");
					}
					if (resultJSONObject.has("security_token")) {
						aliyunInfo.security_token = resultJSONObject.getString("security_token");
					}
					if (resultJSONObject.has("expire_in")) {
						aliyunInfo.expire_in = resultJSONObject.getString("expire_in");
					}
					if (resultJSONObject.has("bucket_name")) {
						aliyunInfo.bucket_name = resultJSONObject.getString("bucket_name");
					}
					if (resultJSONObject.has("file_name")) {
						aliyunInfo.file_name = resultJSONObject.getString("file_name");
					}
					if (resultJSONObject.has("endpoint")) {
						aliyunInfo.endpoint = resultJSONObject.getString("endpoint");
					}
					if (resultJSONObject.has("img_endpoint")) {
						aliyunInfo.img_endpoint = resultJSONObject.getString("img_endpoint");
					}
					if (resultJSONObject.has("file_url")) { // 图片url
						aliyunInfo.file_url = resultJSONObject.getString("file_url");
					}
					if (resultJSONObject.has("file_url_thumbnail")) { // 图片缩略图 wxh
						aliyunInfo.file_url_thumbnail = resultJSONObject.getString("file_url_thumbnail");
					}
					if (resultJSONObject.has("file_url_thumbnail_640")) {
						aliyunInfo.file_url_thumbnail_640 = resultJSONObject.getString("file_url_thumbnail_640");
					}
					if (resultJSONObject.has("file_base_name_arr")) {
						JSONArray jsonArray = resultJSONObject.getJSONArray("file_base_name_arr");
						// Reading stops at the first empty or missing entry, so ["a","","c"] keeps
						// only "a". The same rule applies to file_base_name_url_arr.
						for (int i = 0, length = jsonArray.length(); i < length; i++) {
							String name = jsonArray.optString(i);
							if (!TextUtils.isEmpty(name)) {
								aliyunInfo.file_base_name_arr.add(name);
							} else {
								break;
							}
						}
					}
					if (resultJSONObject.has("file_base_name_url_arr")) {
						JSONArray jsonArray = resultJSONObject.getJSONArray("file_base_name_url_arr");
						for (int i = 0, length = jsonArray.length(); i < length; i++) {
							String name = jsonArray.optString(i);
							if (!TextUtils.isEmpty(name)) {
								aliyunInfo.file_base_name_url_arr.add(name);
							} else {
								break;
							}
						}
					}
				} else {
					aliyunInfo = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return aliyunInfo;
	}

	@Deprecated
	public static PageDataInfo.UploadFile decodeUpPortfolioMessageV2(String result) {
		PageDataInfo.UploadFile resultPortfolioMessage = null;
		if (!TextUtils.isEmpty(result)){
			// A non-empty response always yields an object, even when parsing fails. Only the
			// first element of each URL array is kept.
			resultPortfolioMessage = new PageDataInfo.UploadFile();
			try {
				JSONObject mJsonObject = new JSONObject(result);
				if (mJsonObject.has("code")){
					resultPortfolioMessage.code = mJsonObject.getInt("code");
				}
				if(mJsonObject.has("message")){
					resultPortfolioMessage.msg = mJsonObject.getString("message");
				}
				if (mJsonObject.has("url")){  // 返回文件的服务器路径集合1
					resultPortfolioMessage.portfolioUrl = mJsonObject.getJSONArray("url").optString(0);
				}
				if (mJsonObject.has("url_nocdn")){ // 返回文件的服务器路径集合2
					resultPortfolioMessage.coverImgUrl = mJsonObject.getJSONArray("url_nocdn").optString(0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return resultPortfolioMessage;
	}

	@Deprecated
	public static String postFilesToServiceV2(String url, JSONObject paramsJson,
			ArrayList<HttpExecutor.PostFile> files, HttpExecutor.HttpProgressListener listener) {
		ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
		// All parameters travel as one form field, "params", holding the JSON text. paramsJson
		// must not be null.
		params.add(new Pair<String, String>("params", paramsJson.toString()));
		HttpExecutor httpExecutor = new HttpExecutor();
		return httpExecutor.openUrl2(url, "POST", params, files, null, listener);
	}

	// 领取/获取阿里云信息 结束

	/**
	 * 关心列表加载
	 *
	 * @param paramsJson
	 * @return
	 */
	public static PageDataInfo.CareList getFriendCareListInfo(JSONObject paramsJson) {
		String url = URL_GET_FRIEND_CARE_LIST_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_FRIEND_CARE_LIST_WIFI[1]);
		return decodeFriendCareListRes(result);
	}


	/**
	 * 获取兴趣标签列表
	 * @param paramsJson
	 * @return
	 */
	public static ArrayList<PageDataInfo.InterestTagInfo> getOpusTagsList(JSONObject paramsJson){
		String url = URL_GET_OPUS_TAGS_LIST_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_OPUS_TAGS_LIST_WIFI[1]);
		return decodeOpusTagsDatas(result);
	}

	/**
	 * 获取兴趣标签列表 数据解析
	 * @param result
	 * @return
	 */
	public static ArrayList<PageDataInfo.InterestTagInfo> decodeOpusTagsDatas(String result){
		ArrayList<PageDataInfo.InterestTagInfo> datas = null;
		if (!TextUtils.isEmpty(result)){
			try {
				JSONObject mJsonObject = new JSONObject(result);
				//假如有数据 继续
				if (mJsonObject.has("data") && !TextUtils.isEmpty(mJsonObject.getString("data"))) {
					// Here "data" must be a nested JSON object; a JSON-encoded string in its place
					// throws and the method returns null. The care list parser below accepts
					// either form.
					JSONObject dataJson = mJsonObject.getJSONObject("data");
					//假如有体 继续
					if (dataJson.has("result") && !TextUtils.isEmpty(dataJson.getString("result"))) {
						// The list is created before the loop. A present but empty result gives an
						// empty list, while a missing data or result gives null.
						datas = new ArrayList<PageDataInfo.InterestTagInfo>();
						JSONArray tagJsonArray = new JSONArray(dataJson.getString("result"));
						int arrayLen = tagJsonArray.length();
						for (int i = 0; i < arrayLen; i++){
							JSONObject circleJson = (JSONObject) tagJsonArray.opt(i);
							PageDataInfo.InterestTagInfo info = new PageDataInfo.InterestTagInfo();
							// Each entry is added before its fields are filled. A parse error
							// partway returns the entries read so far, including a partly filled
							// last one.
							datas.add(info);
							if (circleJson.has("atag_id") && !TextUtils.isEmpty(circleJson.getString("atag_id"))){
								info.tagId = circleJson.getString("atag_id");
							}
							if (circleJson.has("name") && !TextUtils.isEmpty(circleJson.getString("name"))){
								info.tagName = circleJson.getString("name");
							}
							if (circleJson.has("img_url")) {
								info.bgIcon = circleJson.getString("img_url");
							}
							if (circleJson.has("logo")) {
								info.preIcon = circleJson.getString("logo");
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return datas;
	}

	/**
	 * 关心列表数据解析
	 *
	 * @param result
	 * @return
	 */
	private static PageDataInfo.CareList decodeFriendCareListRes(String result) {
		if (!TextUtils.isEmpty(result)) {
			PageDataInfo.CareList mCareList = new PageDataInfo.CareList();
			try {
				JSONObject mJsonObject = new JSONObject(result);
				// Any code other than 200, or a missing data or result, returns a CareList whose
				// mCareList is still null. Only an empty input or a JSON error returns null.
				if (mJsonObject.has("code") && mJsonObject.getInt("code") == 200) {
					if (mJsonObject.has("data") && !TextUtils.isEmpty(mJsonObject.getString("data"))) {
						// Parsing getString output accepts "data" either as a nested object or as
						// a JSON-encoded string.
						JSONObject mJsonObject1 = new JSONObject(mJsonObject.getString("data"));
						if (mJsonObject1.has("result") && !TextUtils.isEmpty(mJsonObject1.getString("result"))) {
							JSONArray mLocationArr = new JSONArray(mJsonObject1.getString("result"));
							//假如数据部分存在并且不为空 继续
							mCareList.mCareList = new ArrayList<PageDataInfo.FriendInfo>();
							for (int i = 0; i < mLocationArr.length(); i++) {
								JSONObject mLocationJson = (JSONObject) mLocationArr.opt(i);
								PageDataInfo.FriendInfo mInfo = new PageDataInfo.FriendInfo();
								//uid
								if (mLocationJson.has("user_id")) {
									mInfo.userId = mLocationJson.getString("user_id");
								}
								//头像地址
								if (mLocationJson.has("avatar")) {
									mInfo.userIcon = mLocationJson.getString("avatar");
								}
								//用户昵称
								if (mLocationJson.has("nickname")) {
									mInfo.nickname = mLocationJson.getString("nickname");
								}
								//用户签名
								if (mLocationJson.has("signature")) {
									mInfo.signature = mLocationJson.getString("signature");
								}
								//用户性别
								if (mLocationJson.has("sex")) {
									mInfo.userSex = mLocationJson.getString("sex");
								}
								//用户等级
								if (mLocationJson.has("user_level")) {
									// user_level must be numeric. A non-numeric value throws, and
									// the whole list becomes null.
									mInfo.userLv = mLocationJson.getInt("user_level");
								}
								//关注状态
								if (mLocationJson.has("follow_state")) {
									mInfo.state = mLocationJson.getString("follow_state");
								}
								// ui is parsed the same way, so it may be an object or a
								// JSON-encoded string. Only its text field is read.
								if (mLocationJson.has("ui") && !TextUtils.isEmpty(mLocationJson.getString("ui"))) {
									JSONObject uiJson = new JSONObject(mLocationJson.getString("ui"));
									if (uiJson.has("text")) {
										mInfo.text = uiJson.getString("text");
									}
								}
								mCareList.mCareList.add(mInfo);
							}
						}
					}
				}

				return mCareList;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 取消关注
	 *
	 * @param paramsJson 参数Json string
	 * @return ResultMessage
	 */
	public static PageDataInfo.ResultMessage toCancelCare(JSONObject paramsJson) {

		String url = URL_DELETE_FOLLOW_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_DELETE_FOLLOW_WIFI[1]);
		return decodeAddCareRes(result);

	}


	/**
	 * 取消关心 数据解析
	 *
	 * @param result
	 * @return
	 */
	private static boolean decodeCancelCareRes(String result) {
		if (result != null && !TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
					if (jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))) {
						JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
						if (jsonObject1.has("result") && (jsonObject1.getString("result").equals("1"))) {
							return true;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/*添加关注API*/

	/**
	 * 添加关注
	 *
	 * @param paramsJson 参数Json string
	 * @return ResultMessage
	 */
	public static PageDataInfo.ResultMessage toAddCare(JSONObject paramsJson) {
		String url = URL_ADD_FOLLOW_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_ADD_FOLLOW_WIFI[1]);
		Log.i("lgh", "resultjijiajia1:" + result);
		return decodeAddCareRes(result);

	}

	/**
	 * 添加关心 数据解析
	 *
	 * @param result
	 * @return
	 */
	private static PageDataInfo.ResultMessage decodeAddCareRes(String result) {
		// Returns a message only when code is 200 and data is non-empty; every other outcome
		// returns null.
		if (result != null && !TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
					if (jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))) {
						PageDataInfo.ResultMessage msg = new PageDataInfo.ResultMessage();
						JSONQuery query = new JSONQuery(jsonObject.getString("data"));
						msg.code = query.getInt("status.code");
						msg.msg = query.getString("status.msg");
						msg.text1 = query.getString("result");
						return msg;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/*添加标签API*/

	/**
	 * 添加标签
	 *
	 * @param paramsJson 参数Json string
	 * @return boolean
	 */
	public static boolean toAddTag(JSONObject paramsJson) {
		String url = URL_ADD_USER_TAG_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_ADD_USER_TAG_WIFI[1]);
		return decodeAddTagRes(result);
	}

	/**
	 * 添加标签 数据解析
	 *
	 * @param result
	 * @return
	 */
	private static boolean decodeAddTagRes(String result) {
		System.out.println("添加tag-result->" + result);
		if (result != null && !TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
					if (jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))) {
						JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
						// org.json getString turns a numeric 1 into "1", so result may arrive as 1
						// or "1". Any other value counts as failure.
						if (jsonObject1.has("result") && (jsonObject1.getString("result").equals("1"))) {
							return true;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/*删除标签API*/

	/**
	 * 删除标签
	 *
	 * @param paramsJson 参数Json string
	 * @return EditTagInfo
	 */
	public static PageDataInfo.EditTagInfo toDeleteTag(JSONObject paramsJson) {
		String url = URL_DELETE_USER_TAG_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_DELETE_USER_TAG_WIFI[1]);
		return decodeDeleteTagRes(result);
	}

	/**
	 * 删除标签 数据解析
	 *
	 * @param result
	 * @return
	 */
	private static PageDataInfo.EditTagInfo decodeDeleteTagRes(String result) {
		System.out.println("删除标签->" + result);
		PageDataInfo.EditTagInfo out = null;
		if (result != null && !TextUtils.isEmpty(result)) {
			// An object is returned for any non-empty input. msg can be filled even when the
			// delete fails.
			out = new PageDataInfo.EditTagInfo();
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
					if (jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.getString("data"))) {
						JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
						if (jsonObject1.has("status")) {
							JSONObject object = new JSONObject(jsonObject1.getString("status"));
							if (object.has("msg")) {
								out.msg = object.getString("msg");
							}
						}
						if (jsonObject1.has("result") && (jsonObject1.getString("result").equals("1"))) {
							out.isSuccess = true;
							return out;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// This line is reached on every path except the "1" result, including a JSON error.
			out.isSuccess = false;
		}
		return out;
	}

	/*粉丝API*/

	/**
	 * 粉丝列表
	 *
	 * @param paramsJson 参数Json string
	 * @return FansList
	 */
	public static PageDataInfo.FansList getFansListInfo(JSONObject paramsJson) {
		String url = URL_GET_FANS_LIST_WIFI[0];
		String result = getServiceJSON(url, paramsJson, URL_GET_FANS_LIST_WIFI[1]);
		return decodeFansListRes(result);
	}


}
