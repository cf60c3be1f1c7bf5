/*
 * Uploads a local file to object storage in a few steps. It sends the file extension to
 * ServiceUtils.getAliyunInfo to get temporary credentials, endpoint, bucket and object name, then
 * builds an OSS client with them and starts an asynchronous put. Progress goes to the static
 * listener, completion goes to the listener passed in, and each outcome is also reported with
 * ServiceUtils.sendAliyunUploadState. Every early failure (empty path, no server info, missing
 * file) calls onEnd(false, null, null) on the caller's thread.
 */
package com.gardenix.common.mqtt_v2;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.garnefen.circle.Configure;
import com.gardenix.common.mqtt_v2.utils.StrUtils;
import com.gardenix.common.serverapi.PageDataInfo;
import com.gardenix.common.serverapi.ServiceUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ObjectStoreHandle {
    /**
     * Static and overwritten by each uploadFile call, so an earlier upload's progress is delivered
     * to the most recent listener.
     */
    private static AliyunUploadListener aliyunUploadListener;
    public static interface AliyunUploadListener {
    	/*
    	 * @param state true: success false: failure 
    	 */
        void onEnd(boolean state, String url, String url_thumb);
        void onProgress(long currentSize, long totalSize);

    }
    public void uploadFile(final Context context, String path, AliyunUploadListener listener) {
        if(StrUtils.isEnpty(path)) {
            listener.onEnd(false, null, null);
        } else {
        	JSONObject params = new JSONObject();
            try {
                // The text after the last dot is sent, so "/sdcard/a.photo.jpg" gives "jpg"; with
                // no dot, lastIndexOf returns -1 and the whole path is sent.
                params.put("file_ext", path.substring(path.lastIndexOf(".")+1, path.length()));
            } catch (JSONException e1) {
            	/*
            	 * can't obtain file extension
            	 */
            	listener.onEnd(false, null, null);
            	return ;
            }
            final PageDataInfo.AliyunInfo aliyunInfo = ServiceUtils.getAliyunInfo(params);
            if(aliyunInfo == null) {
                listener.onEnd(false, null, null);
                return;
            }
            aliyunUploadListener = listener;
            ClientConfiguration conf = new ClientConfiguration();
            conf.setConnectionTimeout(15 * 1000); // 连接超时
            conf.setSocketTimeout(15 * 1000); // socket超时
            conf.setMaxConcurrentRequest(5); // 最大并发请求数
            conf.setMaxErrorRetry(20); // 失败后最大重试次数
            OSSLog.enableLog();
            // The endpoint is always reached over https. The token's expiration is the current
            // time in seconds, as a decimal string.
            OSS  oss = new OSSClient(context, "https://" + aliyunInfo.endpoint, new OSSFederationCredentialProvider() {
                @Override
                public OSSFederationToken getFederationToken() {
                    String expiration = System.currentTimeMillis()/1000 + "";
                    return new OSSFederationToken (aliyunInfo.access_key_id, aliyunInfo.access_key_secret, aliyunInfo.security_token, expiration);
                }
            }, conf);
            
            File file = new File(path);
            // After reporting a missing file, the exists check below skips the upload, so onEnd is
            // not called twice.
            if(!file.exists()) {
                listener.onEnd(false, null, null);
            }
            if(file.exists()) {
                // 构造上传请求
                PutObjectRequest put = new PutObjectRequest(aliyunInfo.bucket_name, aliyunInfo.file_name, path);
                put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                    @Override
                    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                        // Uses the static listener, not the one passed to this call.
                        aliyunUploadListener.onProgress(currentSize, totalSize);
                    }
                });
                
                // The result callbacks come from the SDK and not from this method's thread, so
                // onEnd may run off the main thread.
                oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        request.getObjectKey();
                        String file_url = aliyunInfo.file_url;
                        String file_url_thumb = aliyunInfo.file_url_thumbnail;
                        // State 1 marks success; the request id is taken from the SDK result,
                        // which only a successful put provides.
                        JSONObject params_statis = new JSONObject();
                        try {
							params_statis.put("state", 1);//success
							params_statis.put("url", aliyunInfo.file_url);
							params_statis.put("user_id", Configure.getLoginUid());
							params_statis.put("token", aliyunInfo.security_token);
							params_statis.put("request_id", result.getRequestId());//success时存在
							params_statis.put("common", "success");
						} catch (JSONException e) {
							e.printStackTrace();
						} 
                        ServiceUtils.sendAliyunUploadState(params_statis);
                        // The returned URLs come from the server-supplied info, not from the put
                        // result.
                        listener.onEnd(true, file_url, file_url_thumb);
                        
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                        JSONObject params_statis = new JSONObject();
                        try {
							params_statis.put("state", 2);//failure
							params_statis.put("url", aliyunInfo.file_url);
							params_statis.put("user_id", Configure.getLoginUid());
							params_statis.put("token", aliyunInfo.security_token);
							params_statis.put("request_id", "no request_id when upload failed");//failure时不存在
							// If both exceptions are present, the service exception's message
							// wins; with neither, "error" is sent.
							String msg = "error";
							if (clientExcepion != null){
								msg = clientExcepion.getMessage();
							}
							if (serviceException != null){
								msg = serviceException.getMessage();
							}
							params_statis.put("common", msg);
						} catch (JSONException e) {
							e.printStackTrace();
						} 
                        ServiceUtils.sendAliyunUploadState(params_statis);
                        
                        listener.onEnd(false, null, null);
                    }
                });                
            }
        }
    }
}
