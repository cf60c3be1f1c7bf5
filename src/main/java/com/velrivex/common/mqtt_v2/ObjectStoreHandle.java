/*
 * Uploads a local file to OSS through the Alibaba Cloud OSS Android SDK and reports the outcome to
 * a listener. Before any upload starts it asks ServiceUtils.getAliyunInfo, with the file
 * extension, for the endpoint, bucket, object name, temporary credentials and final URLs. The
 * upload runs asynchronously: progress goes to a static listener field, and the end result goes to
 * the listener passed in. After either outcome, a state report is sent through
 * ServiceUtils.sendAliyunUploadState.
 */
package com.velrivex.common.mqtt_v2;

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
import com.velrivex.common.mqtt_v2.utils.StrUtils;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.garnefen.circle.Configure;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ObjectStoreHandle {

    /**
     * Every early failure calls onEnd(false, null, null) synchronously before returning. Later
     * results come from SDK callbacks. The listener must not be null.
     */
    public void uploadFile(final Context context, final String filePath, final AliyunUploadListener listener) {
        if (StrUtils.isEnpty(filePath)) {
            listener.onEnd(false, null, null);
            return;
        }
        // Takes the text after the last dot and lowercases it. Example: "/a/b.PNG" gives "png",
        // and "/a/b" has no dot, so lastIndexOf gives -1 and the whole path is taken, which is not
        // in the list and becomes "jpg".
        String postFix = filePath.substring(filePath.lastIndexOf(".") + 1,
                filePath.length()).toLowerCase();// 获取原图文件名后缀
        if (!(postFix.equals("jpg") || postFix.equals("jpeg")
                || postFix.equals("png") || postFix.equals("gif") || postFix
                .equals("spx"))) {
            postFix = "jpg";
        }
        JSONObject paramsJson = new JSONObject();
        try {
            paramsJson.put("file_ext", postFix);
            paramsJson.put("force_https", 1);
        } catch (JSONException e1) {
            listener.onEnd(false, null, null);
            return;
        }
        // A null result means no upload target or credentials, so the upload fails without
        // contacting OSS.
        final PageDataInfo.AliyunInfo aliyunInfo = ServiceUtils.getAliyunInfo(paramsJson);
        if (aliyunInfo == null) {
            listener.onEnd(false, null, null);
            return;
        }

        // The field is static, so progress from any upload goes to the listener of the most recent
        // call that got this far.
        aliyunUploadListener = listener;

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(1000 * 30); // 连接超时
        conf.setSocketTimeout(1000 * 30); // socket超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数
        OSSLog.enableLog(); // 开启OSS日志
        // The provider always returns a token built from the same server-issued fields, so no new
        // credentials are fetched during the upload.
        OSS oss = new OSSClient(context, aliyunInfo.endpoint, new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                return new OSSFederationToken(aliyunInfo.access_key_id, aliyunInfo.access_key_secret,
                        aliyunInfo.security_token, aliyunInfo.expire_in);
            }
        }, conf);
        File file = new File(filePath);
        // The client is created before this check, and a missing file still ends with a
        // synchronous failure.
        if (file.exists()) {
            // Both the bucket and the object name come from the server, not from the local file
            // name.
            PutObjectRequest put = new PutObjectRequest(aliyunInfo.bucket_name, aliyunInfo.file_name, filePath);

            // 异步上传时可以设置进度回调
            put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest request, long currentSize,
                                       long totalSize) {
                    aliyunUploadListener.onProgress(currentSize, totalSize);
                }
            });

            oss.asyncPutObject(put,
                    new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                        @Override
                        public void onSuccess(PutObjectRequest request,
                                              PutObjectResult result) {
                            request.getObjectKey();
                            // The returned URLs are the ones the server issued beforehand. result
                            // supplies only the request id for the report.
                            String url = aliyunInfo.file_url;
                            String url_thumb = aliyunInfo.file_url_thumbnail;
                            listener.onEnd(true, url, url_thumb);

                            // The listener is told first, and the state report is sent afterwards,
                            // even if filling the JSON failed.
                            JSONObject aliyunStatisParams = new JSONObject();
                            try {
                                aliyunStatisParams.put("state", 1);
                                aliyunStatisParams.put("url", aliyunInfo.file_url);  // * 表示文件放置到阿里云上的路径
                                aliyunStatisParams.put("user_id", Configure.getLoginUid());
                                aliyunStatisParams.put("token", aliyunInfo.security_token); //* 表 示上传上去文件的security_token
                                aliyunStatisParams.put("request_id", result.getRequestId());//* 表示阿里云文件上传结束时的request_id
                                aliyunStatisParams.put("common", "success");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            ServiceUtils.sendAliyunUploadState(aliyunStatisParams);

                        }

                        @Override
                        public void onFailure(PutObjectRequest request,
                                              ClientException clientExcepion, ServiceException serviceException) {
                            listener.onEnd(false, null, null);

                            JSONObject aliyunStatisParams = new JSONObject();
                            try {
                                aliyunStatisParams.put("state", 2);
                                aliyunStatisParams.put("url", aliyunInfo.file_url);  // * 表示文件放置到阿里云上的路径
                                aliyunStatisParams.put("user_id", Configure.getLoginUid());
                                aliyunStatisParams.put("token", aliyunInfo.security_token); //* 表 示上传上去文件的security_token
                                aliyunStatisParams.put("request_id", "no request_id when upload failed");
                                String common = "error";
                                if (clientExcepion != null) {
                                    common = clientExcepion.getMessage();
                                }
                                // When both exceptions are present, the service message overwrites
                                // the client message. With neither present, common stays "error".
                                if (serviceException != null) {
                                    common = serviceException.getMessage();
                                }
                                aliyunStatisParams.put("common", common);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            ServiceUtils.sendAliyunUploadState(aliyunStatisParams);
                        }

                    });
        } else {
            listener.onEnd(false, null, null);
        }
    }

    /**
     * Static and shared by all instances. It is written only in uploadFile and read only by the
     * progress callback.
     */
    private static AliyunUploadListener aliyunUploadListener;

    /**
     * 上传到阿里云监听器
     */
    public interface AliyunUploadListener {
        /**
         * 上传结束
         * @param isSuccess true上传成功，false上传不成功
         */
         void onEnd(boolean isSuccess, String url, String urlThumb);
        void onProgress(long offset, long size);
    }
}
