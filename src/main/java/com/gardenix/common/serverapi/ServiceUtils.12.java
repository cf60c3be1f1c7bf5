/*
 * Wraps the app's server endpoints and its image uploads. Most public methods take an endpoint
 * pair, send a caller-built JSON parameter object through getServiceJSON, and pass the raw
 * response string to a matching decode method that returns a PageDataInfo bean, a list or a
 * boolean. There are two upload paths. postFileToPoco asks getFrameWorkUploadUrls for an upload
 * address and posts the files as multipart parts. postFileToAliyun first fetches temporary OSS
 * credentials with getAliyunInfo, then uploads one file with PutObjectSamples, then reports the
 * outcome through sendAliyunUploadState. The class keeps no mutable state: every field is a static
 * final endpoint, and each call builds its own request objects.
 */
package com.gardenix.common.serverapi;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.garnefen.circle.Configure;
import com.garnefen.circle.XAlien;
import com.gardenix.common.aliyun.PutObjectSamples;
import com.gardenix.utils.HttpExecutor;
import com.gardenix.utils.JSONQuery;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class ServiceUtils {
	//与服务器交互的链接地址
	private static final String[] URL_ADD_USER_TAG_WIFI = {"https://api.service.example/prod/public/index.php?r=User/AddUserTag", "GET"};
	// Each endpoint is a two-element array: index 0 is the request URL and index 1 is the HTTP
	// method string passed to getServiceJSON.
	private static final String[] URL_DELETE_USER_TAG_WIFI = {"https://api.service.example/prod/public/index.php?r=User/DelUserTag", "GET"};
	private static final String[] URL_GET_ALIYUN_TOKEN = {"https://api.service.example/prod/public/index.php?r=Common/AliyunOSSToken", "GET"};
	// Endpoint for the upload report that postFileToAliyun sends after every OSS upload attempt,
	// whether the upload succeeded or failed.
	private static final String[] URL_ALIYUN_UPLOAD_STATIS = {"https://api.service.example/prod/public/index.php?r=common/AliyunUploadStatus", "GET"};
	/**兴趣标签列表*/
	private static final String[] URL_GET_OPUS_TAGS_LIST_WIFI = {"https://api.service.example/prod/public/index.php?r=article/tags", "GET"};//手机wifi
	private static final String[] URL_GET_FRIEND_CARE_LIST_WIFI = {"https://api.service.example/prod/public/index.php?r=Friend/GetFriendList", "GET"};//手机wifi
	private static final String[] URL_ADD_FOLLOW_WIFI = {"https://api.service.example/prod/public/index.php?r=Friend/Follow", "GET"};//手机wifi
	private static final String[] URL_DELETE_FOLLOW_WIFI = {"https://api.service.example/prod/public/index.php?r=Friend/UnFollow", "GET"};//手机wifi


	/**发布作品的时候向服务器上传图片
	 * 返回对象,提供服务器给此图片的地址用于发布作品
	 * @param paramsJSONObject 提交给服务器的参数
	 * @param logoPaths 图片文件路径
	 * @param listener 上传进度监听
	 * @return 文件列表为空时返回code为10的对象,获取不到上传地址时返回null
	 */
	@Deprecated
	public static PageDataInfo.UploadFile postFileToPoco(JSONObject paramsJSONObject, ArrayList<String> logoPaths, HttpExecutor.HttpProgressListener listener) {
		// Stays null when no usable upload address comes back; for a non-empty list the result is
		// whatever decodeUpPortfolioMessageV2 makes of the server reply, which is also null for an
		// empty reply.
		PageDataInfo.UploadFile uploadFile = null;
		if(logoPaths != null && logoPaths.size() > 0) {
			/*去获取地址*/
			JSONObject paramsJson = new JSONObject();
			// The address request sends an empty object; the caller's paramsJSONObject is only
			// sent later, together with the files.
			PageDataInfo.FrameWorkUploadUrls uploadUrls = getFrameWorkUploadUrls(paramsJson);
			if(uploadUrls != null && !TextUtils.isEmpty(uploadUrls.upload_image_url)) {
				//请求上传图片
				String postUrl = uploadUrls.upload_image_url;
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
				String currentDateStr = sdf.format(new Date());
				// (int)(Math.random() * 10000) gives 0 to 9999 with no zero padding, so the prefix
				// length varies: a 14-digit timestamp followed by 1 to 4 random digits.
				String randFlag = String.format(Locale.CHINA, "%d", (int)(Math.random() * 10000));
				// 文件列表
				ArrayList<HttpExecutor.PostFile> files = new ArrayList<HttpExecutor.PostFile>();
				//遍历图片文件的集合,组装要上传的文件
				for(int i = 0; i < logoPaths.size(); i++){
					// The loop index i is appended after the shared prefix so files in one batch
					// get different names; for example "/sdcard/a.jpg" at i = 2 becomes prefix +
					// "2" + "a.jpg".
					String logoPath = logoPaths.get(i);
					
					/*上传用的文件名字*/
					String logoFileName = null;
					
					if(logoPath.lastIndexOf("/") != -1){
						//文件路径中包含/符号,取出其后的文件名字拼接在后面
						logoFileName = currentDateStr + randFlag + i + 
								logoPath.substring(logoPath.lastIndexOf("/") + 1, logoPath.length());
					}
					else{
						// A path with no slash yields a name made only of prefix and index, with
						// no extension.
						logoFileName = currentDateStr + randFlag + i;
					}
					
					// 图片文件
					HttpExecutor.PostFile poster = new HttpExecutor.PostFile();
					// Every file is sent under the same form field name "upFile"; only fileName
					// differs between parts.
					poster.name = "upFile";
					poster.file = logoPath;
					poster.fileName = logoFileName;
					files.add(poster);
				} /*end for*/
				
				//提交参数信息到服务器上
				String result = postFilesToServiceV2(postUrl, paramsJSONObject, files, listener);
				// The reply is decoded as the older portfolio format, which reads code, message
				// and the first entries of the url and url_nocdn arrays.
				uploadFile = decodeUpPortfolioMessageV2(result);
			}
		}
		else{
			uploadFile = new PageDataInfo.UploadFile();
			// Code 10 marks a null or empty path list, so callers can tell "nothing to upload"
			// apart from a failed upload, which returns null.
			uploadFile.code = 10;
		}
		return uploadFile;
	}
	
	/**获取Aliyun中的字段,将第一个文件上传到Aliyun,并将结果赋值给我们自定义的Bean
	 * 文件路径中应含有后缀名(如:abc.jpg)
	 * @param logoPaths 文件地址
	 * @return 文件列表为空时返回code为10的对象,上传失败时返回null
	 */
	public static PageDataInfo.UploadFile postFileToAliyun(ArrayList<String> logoPaths){
		PageDataInfo.UploadFile uploadFile = null;

		if(logoPaths != null && logoPaths.size() > 0) {

			// Only the first path is uploaded; any later entries in the list are ignored.
			String logoPath = logoPaths.get(0);
			/*获取文件后缀,请求上传配置时需要后缀名*/
			String fileExt = logoPath.substring(logoPath.lastIndexOf(".") + 1, logoPath.length()).toLowerCase();
			/*文件后缀默认是jpg*/
			if(!fileExt.equals("jpg") && !fileExt.equals("jpeg") && !fileExt.equals("png") && !fileExt.equals("gif")){
				fileExt = "jpg";
			}

            //请求上传图片

			JSONObject paramsJSONObject = new JSONObject();
			try {
				// The extension is the only parameter sent when requesting the upload
				// configuration; a JSONException here is only printed and the request still goes
				// out.
				paramsJSONObject.put("file_ext", fileExt);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			/*获取Aliyun的配置*/
			final PageDataInfo.AliyunInfo aliyunInfo = getAliyunInfo(paramsJSONObject);

			// The upload runs only when all four credential fields are non-empty. A non-200 reply
			// from getAliyunInfo leaves them unset, so it ends here with a null result.
			if(aliyunInfo != null && !TextUtils.isEmpty(aliyunInfo.access_key_id)
					&& !TextUtils.isEmpty(aliyunInfo.access_key_secret)
					&& !TextUtils.isEmpty(aliyunInfo.security_token)
					&& !TextUtils.isEmpty(aliyunInfo.bucket_name)){
				// The provider rebuilds the token from the same three values fetched once above;
				// no new credentials are requested from the server during this upload.
				OSSCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
					@Override
					public OSSFederationToken getFederationToken() {
						//以当前时间(秒)作为过期时间
						String currentTime = "" + System.currentTimeMillis() / 1000;
						return new OSSFederationToken(aliyunInfo.access_key_id, aliyunInfo.access_key_secret,
								aliyunInfo.security_token, currentTime);
					}
				};

				ClientConfiguration conf = new ClientConfiguration();
				conf.setConnectionTimeout(15 * 1000);// 连接超时15秒
				conf.setSocketTimeout(15 * 1000);// socket超时15秒
				conf.setMaxConcurrentRequest(5);// 同时最大并发请求数5个
				conf.setMaxErrorRetry(2);// 失败后最大重试次数2次
				/*开启阿里云的log*/
				OSSLog.enableLog();
				// endpoint是一个OSS区域地址
				OSSClient oss = new OSSClient(XAlien.main.getApplicationContext(),
						"http://" + aliyunInfo.endpoint, credentialProvider, conf);

				// A server-supplied file_name is used as the object key when present; otherwise a
				// local name is built below.
				String fileName = aliyunInfo.file_name;
				/*如果图片的名字为空,那么就为其设定一个规则的名字*/
				if(TextUtils.isEmpty(fileName)){
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
					String currentDateStr = sdf.format(new Date());
					String randFlag = String.format(Locale.CHINA, "%d", (int)(Math.random() * 10000));

					/*文件路径有后缀时,名字带上后缀*/
					if(logoPath.lastIndexOf(".") != -1){
						// Here the extension is kept with its dot and its original case; for
						// example, "/x/a.PNG" becomes prefix + ".PNG", unlike the lowercased
						// fileExt sent to the server.
						fileName = currentDateStr + randFlag +
								logoPath.substring(logoPath.lastIndexOf("."), logoPath.length());
					}
					else{
						fileName = currentDateStr + randFlag;
					}
				}

				PutObjectSamples samples = new PutObjectSamples(oss, aliyunInfo.bucket_name, fileName, logoPath);
				// putObjectFromLocalFile returns a status object whose success flag, request id
				// and exception messages drive both the report and the return value.
				PutObjectSamples.AliyunUploadStatisInfo statusInfo = samples.putObjectFromLocalFile();
				JSONObject postParams = new JSONObject();
				try {
					// State 1 means success and 2 means failure. On failure the report carries a
					// placeholder request id and the client and service exception messages joined
					// by a space.
					postParams.put("state", statusInfo.success?1:2);
					postParams.put("url", aliyunInfo.file_url);
					postParams.put("user_id", Configure.getLoginUid());
					postParams.put("token", aliyunInfo.security_token);
					postParams.put("request_id", statusInfo.success?statusInfo.requestId:"no request_id when upload failed");
					postParams.put("common", statusInfo.success?"success":statusInfo.clientExceptionMessage + " " + statusInfo.serviceExceptionMessage);
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
				// The report is sent whether or not the upload succeeded, before the result is
				// built.
				sendAliyunUploadState(postParams);

				// On failure uploadFile stays null, the same value returned when the credentials
				// could not be obtained.
				if(statusInfo.success){
					uploadFile = new PageDataInfo.UploadFile();
					uploadFile.portfolioUrl = aliyunInfo.file_url;
					// The thumbnail comes from the 640 variant; file_url_thumbnail and
					// img_endpoint are parsed but not used in this method.
					uploadFile.portfolioThumbUrl = aliyunInfo.file_url_thumbnail_640;
					Log.d("cgfstag", "aliyun url--->" + uploadFile.portfolioUrl);
				}
			}
		}
		else{
			uploadFile = new PageDataInfo.UploadFile();
			uploadFile.code = 10;
		}
		return uploadFile;
	}

	public static void sendAliyunUploadState(JSONObject postParams){
		String baseUrl = URL_ALIYUN_UPLOAD_STATIS[0];
		// The report's response is only logged, never checked or returned, so a failed report does
		// not affect the upload result.
		String resultStr = getServiceJSON(baseUrl, postParams, URL_ALIYUN_UPLOAD_STATIS[1]);
		Log.v("aliyunStatis", "aliyunStatis--->" + resultStr);
	}

	/**获取aliyun中与图片上传相关的参数,其中包括
	 * key的id,
	 * secret,
	 * token,
	 * bucketName,
	 * endpoint,
	 * 文件名字和文件地址
	 * @param paramsJSONObject 上传图片类型的参数 jpg,png,gif,jpeg等
	 * @return
	 */
	public static PageDataInfo.AliyunInfo getAliyunInfo(JSONObject paramsJSONObject){
		// Four outcomes are possible. An empty response returns null. A code other than 200
		// returns an empty bean. Code 200 without data returns null. A parse error after the bean
		// is created returns a partly filled bean.
		PageDataInfo.AliyunInfo info = null;
		String baseUrl = URL_GET_ALIYUN_TOKEN[0];
		String result = getServiceJSON(baseUrl, paramsJSONObject, URL_GET_ALIYUN_TOKEN[1]);
		if(!TextUtils.isEmpty(result)){
			info = new PageDataInfo.AliyunInfo();
			try {
				JSONObject mJsonObject = new JSONObject(result);
				// When code is missing or not 200, info stays non-null but all its fields keep
				// their defaults.
				if(mJsonObject.has("code") && mJsonObject.getInt("code")==200){
					if(mJsonObject.has("data")){
						// data is read as a string and parsed again, so it works whether the
						// server sends a nested object or a JSON-encoded string.
						String mDataJsonStr = mJsonObject.getString("data");
						if(!TextUtils.isEmpty(mDataJsonStr)){
							JSONObject mJson = new JSONObject(mDataJsonStr);
							if(mJson.has("status")){
								// getJSONObject throws if status is not an object; the broad catch
								// below then returns whatever fields were filled before the throw.
								JSONObject statusJson = mJson.getJSONObject("status");
								if(statusJson.has("msg")){
									info.msg = statusJson.getString("msg");
								}
								if(statusJson.has("code")){
									info.code= statusJson.getInt("code");
								}
							}
							
							if(mJson.has("result")){
								JSONObject resultJSONObject = mJson.getJSONObject("result");
								if(resultJSONObject.has("access_key_id")){
									info.access_key_id = resultJSONObject.getString("access_key_id");
								}
								if(resultJSONObject.has("access_key_secret")){
									info.access_key_secret = resultJSONObject.getString("access_key_secret");
								}
								if(resultJSONObject.has("security_token")){
									info.security_token = resultJSONObject.getString("security_token");
								}
								if(resultJSONObject.has("bucket_name")){
									info.bucket_name = resultJSONObject.getString("bucket_name");
								}
								if(resultJSONObject.has("file_name")){
									info.file_name = resultJSONObject.getString("file_name");
								}
								
								if(resultJSONObject.has("endpoint")){
									info.endpoint = resultJSONObject.getString("endpoint");
								}
								
								if(resultJSONObject.has("img_endpoint")){
									info.img_endpoint = resultJSONObject.getString("img_endpoint");
								}
								
								if(resultJSONObject.has("file_url")){
									info.file_url = resultJSONObject.getString("file_url");
								}
								if(resultJSONObject.has("file_url_thumbnail")){
									info.file_url_thumbnail = resultJSONObject.getString("file_url_thumbnail");
								}
								if(resultJSONObject.has("file_url_thumbnail_640")){
									info.file_url_thumbnail_640 = resultJSONObject.getString("file_url_thumbnail_640");
								}
							}
						}
					}else{
						// A 200 reply without data is treated as no configuration at all.
						info = null;
					}
				}
				

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return info;
	}
	
	@Deprecated
	public static PageDataInfo.UploadFile decodeUpPortfolioMessageV2(String res){
		// Null only for an empty response; otherwise a bean is returned even if parsing stops
		// early, holding the fields read before the JSONException.
		PageDataInfo.UploadFile resultPortfolioMessage = null;
		if(!TextUtils.isEmpty(res)){
			resultPortfolioMessage  = new PageDataInfo.UploadFile();
			try {
				JSONObject mJsonObject = new JSONObject(res);
				
				if(mJsonObject.has("code")) resultPortfolioMessage.code = mJsonObject.getInt("code");
				if(mJsonObject.has("message")) resultPortfolioMessage.msg = mJsonObject.getString("message");
				if(mJsonObject.has("url")) {
					JSONArray photoLargeJsonArray = mJsonObject.getJSONArray("url");
					// optString(0) yields an empty string for an empty array, so portfolioUrl
					// becomes "" rather than staying null.
					resultPortfolioMessage.portfolioUrl = photoLargeJsonArray.optString(0);
				}
				if(mJsonObject.has("url_nocdn")) {
					JSONArray urlNoCdnJsonArray = mJsonObject.getJSONArray("url_nocdn");
					// The first non-CDN url is stored as the cover image address.
					resultPortfolioMessage.coverImgUrl = urlNoCdnJsonArray.optString(0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return resultPortfolioMessage;
	}

	@Deprecated
	public static String postFilesToServiceV2(String url, JSONObject params, ArrayList<HttpExecutor.PostFile> files, HttpExecutor.HttpProgressListener listener) {
		String retStr = null;
		ArrayList<Pair<String, String>> parameters = new ArrayList<Pair<String, String>>();
		// The whole parameter object is serialized into one form field named "params", sent
		// alongside the file parts.
		parameters.add(new Pair<String, String>("params", params.toString()));

		HttpExecutor httpExecutor = new HttpExecutor();
		// The response body string from openUrl2 is returned unchanged; the progress listener is
		// passed straight through.
		retStr =  httpExecutor.openUrl2(url, "POST", parameters, files, null, listener);

		return retStr;
	}

	/**获取兴趣标签数据
	 * @param paramsJSONObject 参数
	 * @return
	 */
	public static ArrayList<PageDataInfo.InterestTagInfo> getOpusTagsList(JSONObject paramsJSONObject){
		String postUrl = URL_GET_OPUS_TAGS_LIST_WIFI[0];
		String result = getServiceJSON(postUrl, paramsJSONObject, URL_GET_OPUS_TAGS_LIST_WIFI[1]);
		// Decoding needs the tag array under data.result; see decodeOpusTagsDatas for the null
		// cases.
		return decodeOpusTagsDatas(result);
	}
	public static ArrayList<PageDataInfo.InterestTagInfo> decodeOpusTagsDatas(String res){
		// Stays null for an empty response, a missing or empty data or result, or a parse error
		// before the list is created; a later JSONException returns the list filled so far.
		ArrayList<PageDataInfo.InterestTagInfo> datas = null;
		if(!TextUtils.isEmpty(res)){

			try {
				JSONObject mJsonObject = new JSONObject(res);
				if(mJsonObject.has("data") && !TextUtils.isEmpty(mJsonObject.getString("data"))){
					// The emptiness check reads data as a string, but getJSONObject then requires
					// an object; an encoded string here throws and leaves datas null.
					JSONObject dataJson = mJsonObject.getJSONObject("data");
					if(dataJson.has("result") && !TextUtils.isEmpty(dataJson.getString("result"))){

						datas = new ArrayList<PageDataInfo.InterestTagInfo>();

						/*创建服务器提供的标签数组*/
						JSONArray tagJsonArray = new JSONArray(dataJson.getString("result"));

						/*遍历数组,取出标签数据*/
						int arrayLen = tagJsonArray.length();

						for (int i = 0; i < arrayLen; i++) {
							JSONObject circleJson = (JSONObject) tagJsonArray.opt(i);
							PageDataInfo.InterestTagInfo info = new PageDataInfo.InterestTagInfo();
							// Each entry is added before its fields are set, so a tag missing some
							// keys still appears with default values.
							datas.add(info);
							// Empty atag_id and name values are skipped and keep their defaults,
							// while img_url and logo are copied even when empty.
							if(circleJson.has("atag_id") && !TextUtils.isEmpty(circleJson.getString("atag_id")))
								info.tagId = circleJson.getString("atag_id");
							
							if(circleJson.has("name") && !TextUtils.isEmpty(circleJson.getString("name")))
								info.tagName = circleJson.getString("name");
							
							if(circleJson.has("img_url"))
								info.bgIcon = circleJson.getString("img_url");
							
							if(circleJson.has("logo"))
								info.preIcon = circleJson.getString("logo");
							
						}
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return datas;
	}
	/**获取关注列表*/
	public static PageDataInfo.CareList getFriendCareListInfo(JSONObject paramsJson)  {
		String searchUrl = URL_GET_FRIEND_CARE_LIST_WIFI[0];
		String result = getServiceJSON(searchUrl, paramsJson, URL_GET_FRIEND_CARE_LIST_WIFI[1]);
		return decodeFriendCareListRes(result);
	}
	private static PageDataInfo.CareList decodeFriendCareListRes(String res){
		// Returns null for an empty response or any JSONException. A non-200 code or a missing
		// data or result gives a CareList whose mCareList was never assigned; otherwise the filled
		// list is returned.
		if(!TextUtils.isEmpty(res)){
			PageDataInfo.CareList mCareList = new PageDataInfo.CareList();
			try {
				JSONObject mJsonObject = new JSONObject(res);
				if(mJsonObject.has("code") && mJsonObject.getInt("code") == 200){
					if(mJsonObject.has("data") && !TextUtils.isEmpty(mJsonObject.getString("data"))){
						// data and result are read as strings and parsed again, as in the other
						// decoders.
						JSONObject mJsonObject1 = new JSONObject(mJsonObject.getString("data"));
						if(mJsonObject1.has("result") && !TextUtils.isEmpty(mJsonObject1.getString("result"))){
							JSONArray mLocationArr = new JSONArray(mJsonObject1.getString("result"));
							mCareList.mCareList = new ArrayList<PageDataInfo.FriendInfo>();
							for(int i = 0; i < mLocationArr.length(); ++i){
								JSONObject mLocationJson = (JSONObject) mLocationArr.opt(i);
								PageDataInfo.FriendInfo mInfo = new PageDataInfo.FriendInfo();
								if(mLocationJson.has("user_id")) mInfo.userId = mLocationJson.getString("user_id"); //用户id
								if(mLocationJson.has("avatar")) mInfo.userIcon = mLocationJson.getString("avatar");//用户头像
								if(mLocationJson.has("nickname")) mInfo.nickname = mLocationJson.getString("nickname");//昵称
								if(mLocationJson.has("signature")) mInfo.signature = mLocationJson.getString("signature");//个性签名
								if(mLocationJson.has("sex")) mInfo.userSex = mLocationJson.getString("sex");//性别
								// user_level is read with getInt, so a non-numeric level throws
								// and the whole decode returns null.
								if(mLocationJson.has("user_level")) mInfo.userLv = mLocationJson.getInt("user_level");//等级
								if(mLocationJson.has("follow_state")) mInfo.state = mLocationJson.getString("follow_state");//关注状态
								// The nested ui object is parsed from its string form, and only
								// its text field is kept.
								if(mLocationJson.has("ui") && !TextUtils.isEmpty(mLocationJson.getString("ui"))){
									JSONObject uiJson = new JSONObject(mLocationJson.getString("ui"));
									if(uiJson.has("text")) mInfo.text = uiJson.getString("text");
								}
								mCareList.mCareList.add(mInfo);
							}
							return mCareList;
						}
					}
				}
				// Reached when the code, data or result checks fail, returning the bean without an
				// assigned list.
				return mCareList;
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**取消关注人*/
	public static PageDataInfo.ResultMessage toCancelCare(JSONObject paramsJson)  {
		String searchUrl = URL_DELETE_FOLLOW_WIFI[0];
		String result = getServiceJSON(searchUrl, paramsJson, URL_DELETE_FOLLOW_WIFI[1]);
		// The response is decoded with decodeAddCareRes, so cancelling returns the same
		// ResultMessage shape as following.
		return decodeAddCareRes(result);
	}
	/**取消关注解析*/
	private static boolean decodeCancelCareRes(String res){
		// True only when the top-level code is 200 and data.result is exactly the string "1"; any
		// other result value, including numeric 1 read as "1" via getString, follows that rule.
		if(res == null || TextUtils.isEmpty(res)){
			return false;
		}
		else{
			try {
				JSONObject jsonObject = new JSONObject(res);
				if(jsonObject.has("code")&&jsonObject.getInt("code")==200){
					if(jsonObject.has("data")&&!TextUtils.isEmpty(jsonObject.getString("data"))){
						JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
						if(jsonObject1.has("result")&&jsonObject1.getString("result").equals("1")){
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
	/**加关注人*/
	public static PageDataInfo.ResultMessage toAddCare(JSONObject paramsJson)  {
		String searchUrl = URL_ADD_FOLLOW_WIFI[0];
		String result = getServiceJSON(searchUrl, paramsJson, URL_ADD_FOLLOW_WIFI[1]);
		// The raw follow response is logged before decoding.
		Log.i("lgh", "resultjijiajia1:" + result);
		return decodeAddCareRes(result);
	}
	/**加关注解析*/
	private static PageDataInfo.ResultMessage decodeAddCareRes(String res){
		// Null for an empty response, a code other than 200, an empty data field or a
		// JSONException; otherwise a ResultMessage built from data.
		if(res == null || TextUtils.isEmpty(res)){
			return null;
		}
		else{
			try {
				JSONObject jsonObject = new JSONObject(res);

				if(jsonObject.has("code")&&jsonObject.getInt("code")==200){
					if(jsonObject.has("data")&&!TextUtils.isEmpty(jsonObject.getString("data"))){
						PageDataInfo.ResultMessage msg = new PageDataInfo.ResultMessage();
						JSONQuery jq = new JSONQuery(jsonObject.getString("data"));
						// JSONQuery is built from the data string; status.code, status.msg and
						// result fill code, msg and text1.
						msg.code = jq.getInt("status.code");
						msg.msg = jq.getString("status.msg");
						msg.text1 = jq.getString("result");
						return msg;
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**添加兴趣标签*/
	public static boolean toAddTag(JSONObject paramsJson)  {
		String searchUrl = URL_ADD_USER_TAG_WIFI[0];
		String result = getServiceJSON(searchUrl, paramsJson, URL_ADD_USER_TAG_WIFI[1]);
		// The boolean comes from decodeAddTagRes, which uses the same rule as cancel-follow: code
		// 200 and data.result equal to "1".
		return decodeAddTagRes(result);
	}
	/**添加兴趣标签解析*/
	private static boolean decodeAddTagRes(String res){
		if(res == null || TextUtils.isEmpty(res)){
			return false;
		}
		else{
			try {
				JSONObject jsonObject = new JSONObject(res);
				if(jsonObject.has("code")&&jsonObject.getInt("code")==200){
					if(jsonObject.has("data")&&!TextUtils.isEmpty(jsonObject.getString("data"))){
						JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
						if(jsonObject1.has("result")&&jsonObject1.getString("result").equals("1")){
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
	/**删除兴趣标签*/
	public static boolean toDeleteTag(JSONObject paramsJson)  {
		String searchUrl = URL_DELETE_USER_TAG_WIFI[0];
		// Same request pattern as toAddTag against the delete-tag endpoint; decodeDeleteTagRes
		// turns the response into the boolean.
		String result = getServiceJSON(searchUrl, paramsJson, URL_DELETE_USER_TAG_WIFI[1]);
		return decodeDeleteTagRes(result);
	}
}
