/*
 * Uploads one local file to Aliyun OSS and reports the outcome through UploadListener.
 * asyncPostFileToAliyun checks the path and picks an extension. It then asks ServiceUtils for
 * temporary credentials and bucket details, builds an OSSClient and chooses an object name.
 * PutObjectSamples runs the upload, and its UploadCallback events are passed on to the listener.
 * The listener may be null, and each early validation failure calls onFail synchronously before
 * returning.
 */
package com.gardenix.common.aliyun;

import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.garnefen.circle.XAlien;
import com.gardenix.common.serverapi.PageDataInfo;
import com.gardenix.common.serverapi.ServiceUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AliyunUploadManager {
	
	public static void asyncPostFilesToAliyun(ArrayList<String> paths, UploadListener lis) {

	}
	
	public interface UploadListener {
		void onFail();
		void onSuccess(String url);
		void onPargress(long currentSize, long total);
	}
	
	public static void asyncPostFileToAliyun(String path, final UploadListener listener) {
		if (TextUtils.isEmpty(path)) {
			if (listener != null) listener.onFail();
			return;
		}
		
		// With no dot, lastIndexOf gives -1, so the whole lowercased path is taken; it matches no
		// allowed type and falls back to jpg. For example, "a/B.PNG" yields "png".
		String file_ext = path.substring(path.lastIndexOf(".")+1, path.length()).toLowerCase();
		if(!file_ext.equals("jpg") && !file_ext.equals("jpeg") && !file_ext.equals("png") && !file_ext.equals("gif") ) {
			file_ext = "jpg";
		}
		
		// The normalized extension goes only into this request to ServiceUtils. The object name
		// built below keeps the path's original extension.
		JSONObject jo = new JSONObject();
		try {
			jo.put("file_ext", file_ext);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		
		final String filePath = path;
		final PageDataInfo.AliyunInfo aliyunInfo = ServiceUtils.getAliyunInfo(jo);

		// All four credential and bucket fields must be non-empty before a client is built;
		// otherwise the caller gets onFail.
		if (aliyunInfo == null || TextUtils.isEmpty(aliyunInfo.access_key_id) || 
				TextUtils.isEmpty(aliyunInfo.access_key_secret) || TextUtils.isEmpty(aliyunInfo.security_token) || 
				TextUtils.isEmpty(aliyunInfo.bucket_name)) {
			if (listener != null) listener.onFail();
			return ;
		}
		
		// Each time the SDK asks for a token, one is built from the same fetched credentials, with
		// the current epoch seconds as its time field.
		OSSCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
            	String sts_time = System.currentTimeMillis()/1000 + "";
        		return new OSSFederationToken(aliyunInfo.access_key_id,aliyunInfo.access_key_secret,aliyunInfo.security_token,sts_time);    
            }
        };

		ClientConfiguration conf = new ClientConfiguration();
		conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
		conf.setSocketTimeout(15 * 1000); // socket超时15秒
		conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
		conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
		OSSLog.enableLog();
		// The endpoint from the service info is used as a host and always gets an https scheme.
		OSSClient oss = new OSSClient(XAlien.main.getApplicationContext(), "https://" + aliyunInfo.endpoint, credentialProvider, conf);

        // The server-supplied file name wins; a generated name is used only when it is empty.
        String object = aliyunInfo.file_name;
        if (TextUtils.isEmpty(object)) {
        	SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
    		String data = formatter.format(new Date());
    		// The random part ranges from 0 to 9999 and is not zero-padded, so the name's length
    		// varies. For example, rand 42 with "x.png" gives the 14-digit time followed by
    		// "42.png".
    		int rand = (int)(Math.random() * 10000);
    		String randstr = String.format(Locale.CHINA, "%d", rand);
    		if (filePath.lastIndexOf(".") != -1) {
    			object = data + randstr + filePath.substring(filePath.lastIndexOf("."), filePath.length());
    		} else {
    			object = data + randstr;
    		}
        }
		PutObjectSamples samples = new PutObjectSamples(oss, aliyunInfo.bucket_name, object, filePath);
		samples.asyncPutObjectFromLocalFile(new UploadCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(PutObjectSamples putObjectSamples, PutObjectRequest request, PutObjectResult result) {
				// The reported URL comes from the service info fetched before the upload, not from
				// the PutObjectResult.
				String url = aliyunInfo.file_url;
				if (listener != null) listener.onSuccess(url);
			}
			
			@Override
			public void onProgress(PutObjectSamples putObjectSamples, PutObjectRequest request, long currentSize, long totalSize) {
				if (listener != null) listener.onPargress(currentSize, totalSize);
			}
			
			@Override
			public void onFailure(PutObjectSamples samples, PutObjectRequest request,
					ClientException clientException, ServiceException serviceException) {
				if (listener != null) listener.onFail();
			}
		});
	}
}
