/*
 * Uploads local files to Alibaba Cloud OSS with credentials fetched from
 * ServiceUtils.getAliyunInfo, which is asked for them by the lowercased extension of the first
 * file. Each entry point checks the returned keys, token and bucket, builds an OSSClient with
 * fixed timeouts and retry limits, and passes each file to a PutObjectSamples instance. The
 * single-file path reports the server-supplied file_url. The two batch paths write each object's
 * public URL into the caller's portfolioUrl fields, report progress as file counts, and send
 * upload-state JSON records through ServiceUtils.sendAliyunUploadState. A shared MultiUploadData
 * carries the caller's cancel flag and an internal flag for tasks already cancelled.
 */
package com.velrivex.common.aliyun;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.garnefen.circle.Configure;
import com.velrivex.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AliyunUploadManager {
	/**
	 * Shared by the caller and the batch uploads. files is read, and its portfolioUrl fields are
	 * filled in as uploads finish. canceled is set by the caller through setCanceled and polled
	 * during uploads. taskCanceled is reset and set only by asyncPostMultiFilesToAliyunVer2, once
	 * it has cancelled its started OSS tasks.
	 */
	public static class MultiUploadData{
		public ArrayList<PageDataInfo.AliyunUploadPhotoResultInfo> files;
		public boolean canceled = false;
		public boolean taskCanceled = false;
		
		public void setCanceled(boolean cancel) {
			this.canceled = cancel;
		}
	}
	
	/**
	 * Callbacks for the single-file upload: onPargress gets byte counts, and onSuccess gets the
	 * file_url from the credential response, not a URL built from the object name.
	 */
	public interface UploadListener{
		public void onPargress(long current, long total);
		public void onFail();
		public void onSuccess(String url); 
	}
	
	/**
	 * Callbacks for the batch uploads; onPargress reports file counts rather than bytes.
	 */
	public interface MutliUploadListener{
		public void onPargress(long current, long total);
		public void onFail();
		public void onSuccess(); 
	}
	
	/**
	 * Hands one file to PutObjectSamples.asyncPutObjectFromLocalFile and relays its progress,
	 * success and failure to listener, which may be null. An empty path or incomplete credentials
	 * call onFail at once.
	 */
	public static void asyncPostFileToAliyun(String file, final UploadListener listener) {
		if (TextUtils.isEmpty(file)) {
			if (listener != null)
				listener.onFail();
			return;
		}
		String filePath = file;
		// Takes the text after the last dot, lowercased: "/sd/IMG.PNG" gives "png", and "a.webp"
		// falls back to "jpg". This value is only sent in the credential request; the object name
		// below uses the path's own extension.
		String fileExt = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length()).toLowerCase();
		if (!fileExt.equals("jpg") && !fileExt.equals("jpeg") && !fileExt.equals("png") && !fileExt.equals("gif")) 
			fileExt = "jpg";
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("file_ext", fileExt);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		final PageDataInfo.AliyunInfo aliyunInfo = ServiceUtils.getAliyunInfo(jsonObject);
		// Any missing key, secret, token or bucket ends with onFail before a client is built;
		// endpoint and file_url are not checked here.
		if (aliyunInfo == null || TextUtils.isEmpty(aliyunInfo.access_key_id) || TextUtils.isEmpty(aliyunInfo.access_key_secret) 
				|| TextUtils.isEmpty(aliyunInfo.security_token) || TextUtils.isEmpty(aliyunInfo.bucket_name)) {
			if (listener != null)
				listener.onFail();
			return;
		}
		
		// The provider builds its token from the values fetched above each time it is asked, so no
		// new credentials are requested during the upload.
		OSSCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
		    @Override
		    public OSSFederationToken getFederationToken() {
		        return new OSSFederationToken(aliyunInfo.access_key_id, aliyunInfo.access_key_secret, aliyunInfo.security_token, aliyunInfo.expire_in);
		    }
		};
		
		ClientConfiguration conf = new ClientConfiguration();
		conf.setConnectionTimeout(15 * 1000); // 连接超时
		conf.setSocketTimeout(15 * 1000); // socket超时
		conf.setMaxConcurrentRequest(5); // 最大并发请求数
		conf.setMaxErrorRetry(2); // 失败后最大重试次数
		OSSLog.enableLog();

		final OSSClient oss = new OSSClient(Utils.getAppContext(), aliyunInfo.endpoint, credentialProvider, conf);
		String fileName = aliyunInfo.file_name;
		// Without a server-given name, one is built from the timestamp digits, a random number
		// from 0 to 9999 and the path's extension. For example, "a.png" with random 4821 gives the
		// timestamp followed by "4821.png".
		if (TextUtils.isEmpty(fileName)) {
			// 产生随机文件名
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
			String strDate = df.format(new Date());
			String strRand = String.format(Locale.CHINA, "%d", (int)(Math.random() * 10000));
			if (filePath.lastIndexOf(".") != -1)
				fileName = strDate + strRand + filePath.substring(filePath.lastIndexOf("."), filePath.length());
			else
				fileName = strDate + strRand;
		}
		
		PutObjectSamples putObjectSamples = new PutObjectSamples(oss, aliyunInfo.bucket_name, fileName, filePath);
		putObjectSamples.asyncPutObjectFromLocalFile(new UploadCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onProgress(PutObjectSamples putObjectSamples, PutObjectRequest request, long currentSize, long totalSize) {
				if (listener != null) {
        			listener.onPargress(currentSize, totalSize);
        		}
			}

			@Override
			public void onSuccess(PutObjectSamples putObjectSamples, PutObjectRequest request, PutObjectResult result) {
				// The URL reported is the one that came with the credentials, whatever object name
				// was used.
				String fileUrl = aliyunInfo.file_url;
				if (listener != null) {
        			listener.onSuccess(fileUrl);
        		}
			}

			@Override
			public void onFailure(PutObjectSamples putObjectSamples, PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
				if (listener != null) {
        			listener.onFail();
        		}
			}
		});
	}
	
	// 在当前线程依次同步上传多张图片
	public static void asyncPostMultiFilesToAliyun(MultiUploadData multiUploadData, MutliUploadListener listener) {
		// The whole loop runs on the calling thread, and each upload blocks until it finishes, so
		// this method should not be called on the UI thread.
		ArrayList<PageDataInfo.AliyunUploadPhotoResultInfo> files = multiUploadData.files;
		if (files == null || files.size() <= 0){
			if (listener != null) {
    			listener.onFail();
    		}
			return;
		}
		int size = files.size();
		// Only the first file's extension is used to request credentials for the whole batch.
		String firstFilePath = files.get(0).imgPath;
		String fileExt = firstFilePath.substring(firstFilePath.lastIndexOf(".") + 1, firstFilePath.length()).toLowerCase();
		if (!fileExt.equals("jpg") && !fileExt.equals("jpeg") && !fileExt.equals("png") && !fileExt.equals("gif")) 
			fileExt = "jpg";
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("file_ext", fileExt);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		final PageDataInfo.AliyunInfo aliyunInfo = ServiceUtils.getAliyunInfo(jsonObject);
		// The response must also give at least one base name and one base URL per file, because
		// both arrays are read by the file's position i.
		if (aliyunInfo == null || TextUtils.isEmpty(aliyunInfo.access_key_id) || TextUtils.isEmpty(aliyunInfo.access_key_secret) 
				|| TextUtils.isEmpty(aliyunInfo.security_token) || TextUtils.isEmpty(aliyunInfo.bucket_name) 
				|| aliyunInfo.file_base_name_arr.size() < size || aliyunInfo.file_base_name_url_arr.size() < size) {
			if (listener != null && !multiUploadData.canceled) {
    			listener.onFail();
    		}
			return;
		}
		
		OSSCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
		    @Override
		    public OSSFederationToken getFederationToken() {
		        return new OSSFederationToken(aliyunInfo.access_key_id, aliyunInfo.access_key_secret, aliyunInfo.security_token, aliyunInfo.expire_in);
		    }
		};
		
		ClientConfiguration conf = new ClientConfiguration();
		conf.setConnectionTimeout(15 * 1000); // 连接超时
		conf.setSocketTimeout(15 * 1000); // socket超时
		conf.setMaxConcurrentRequest(5); // 最大并发请求数
		conf.setMaxErrorRetry(2); // 失败后最大重试次数
		OSSLog.enableLog();

		OSSClient oss = new OSSClient(Utils.getAppContext(), aliyunInfo.endpoint, credentialProvider, conf);
		// Holds one statistics record per attempted upload; the records are sent only after the
		// listener has been told the outcome.
		ArrayList<JSONObject> aliyunStatisParamsList = new ArrayList<>();
		boolean isFailed = false;
		for (int i = 0; i < size; ++i) {
			// Cancellation is checked only between files; an upload that is already running
			// finishes first.
			if (multiUploadData.canceled) {
				break;
			}
			PageDataInfo.AliyunUploadPhotoResultInfo info = files.get(i);
			// Files that already hold an http URL from an earlier run are skipped, so calling
			// again with the same MultiUploadData uploads only what is missing.
			if (!TextUtils.isEmpty(info.portfolioUrl) && info.portfolioUrl.startsWith("http")) {
				continue;
			}
			String filePath = info.imgPath;
			// This value keeps the leading dot. A path with no dot, or with an unsupported
			// extension such as "clip.heic", gets ".jpg".
			String currentFileExt = filePath.lastIndexOf(".") != -1 ? filePath.substring(filePath.lastIndexOf("."), filePath.length()).toLowerCase() : "";
			if (!currentFileExt.equals(".jpg") && !currentFileExt.equals(".jpeg") && !currentFileExt.equals(".png") && !currentFileExt.equals(".gif")) 
				currentFileExt = ".jpg";

			String fileName = aliyunInfo.file_base_name_arr.get(i) + currentFileExt;
			if (TextUtils.isEmpty(fileName)) {
				// 产生随机文件名
				SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
				String strDate = df.format(new Date());
				String strRand = String.format(Locale.CHINA, "%d", (int)(Math.random() * 10000));
				if (filePath.lastIndexOf(".") != -1)
					fileName = strDate + strRand + currentFileExt;
				else
					fileName = strDate + strRand;
			}

			// A blocking upload; its result fills both the statistics record and the failure check
			// below.
			PutObjectSamples.AliyunUploadStatisInfo statisInfo = new PutObjectSamples(oss, aliyunInfo.bucket_name, fileName, filePath).putObjectFromLocalFile();
			JSONObject aliyunStatisParams = new JSONObject();
			try {
				// state is 1 for success and 2 for failure. On failure, common joins the client
				// and service exception messages with a space.
				aliyunStatisParams.put("state", statisInfo.success ? 1 : 2);
				aliyunStatisParams.put("url", aliyunInfo.file_url);
				aliyunStatisParams.put("user_id", Configure.getLoginUid());
				aliyunStatisParams.put("token", aliyunInfo.security_token);
				aliyunStatisParams.put("request_id", statisInfo.success ? statisInfo.requestId : "no request_id when upload failed");
				aliyunStatisParams.put("common", statisInfo.success ? "success" : (statisInfo.clientExceptionMessage + " " + statisInfo.serviceExceptionMessage));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			aliyunStatisParamsList.add(aliyunStatisParams);

			// If listener is null or the caller has cancelled, this block is skipped: a failed
			// upload does not stop the loop and portfolioUrl stays unset.
			if (listener != null && !multiUploadData.canceled) {
				if (!statisInfo.success) {
					Log.v("aliyunuploadtag", "index failure--->" + i);
					isFailed = true;
					break;
				}
				// Progress counts positions, not completed uploads: the third of five files
				// reports 3 of 5 even if an earlier file was skipped.
				info.portfolioUrl = aliyunInfo.file_base_name_url_arr.get(i) + currentFileExt;
				listener.onPargress(i + 1, size);
				Log.v("aliyunuploadtag", "index success--->" + i);
			}
		}

		// onSuccess is also reported when every file was skipped because it already had a URL.
		if (!multiUploadData.canceled && listener != null) {
			if (isFailed)
				listener.onFail();
			else
				listener.onSuccess();
		}
		// Records are sent even after cancellation, once the loop has ended.
		int aliyunStatisListSize = aliyunStatisParamsList.size();
		for (int i = 0; i < aliyunStatisListSize; ++i) {
			ServiceUtils.sendAliyunUploadState(aliyunStatisParamsList.get(i));
		}
	}
	
	// 并行上传多张图片
	public static void asyncPostMultiFilesToAliyunVer2(final MultiUploadData multiUploadData, final MutliUploadListener listener){
		// Starts one OSS task per pending file without waiting. The callbacks decide together,
		// under a lock on oss, when the batch has succeeded, failed or been cancelled.
		final ArrayList<PageDataInfo.AliyunUploadPhotoResultInfo> files = multiUploadData.files;
		if (files == null || files.size() <= 0){
			if (listener != null) {
    			listener.onFail();
    		}
			return;
		}
		
		// 验证是否都传完了
		boolean uploaded = true;
		// Any non-empty portfolioUrl counts as done here, unlike the http check in the loop below.
		// A fully filled batch succeeds without fetching credentials.
		for(PageDataInfo.AliyunUploadPhotoResultInfo info : files){
			if(TextUtils.isEmpty(info.portfolioUrl)) {
				uploaded = false;
				break;
			}
		}
		if(uploaded) {
			if (listener != null) {
    			listener.onSuccess();
    		}
			return;
		}
		
		final int size = files.size();
		String firstFilePath = files.get(0).imgPath;
		String fileExt = firstFilePath.substring(firstFilePath.lastIndexOf(".") + 1, firstFilePath.length()).toLowerCase();
		if (!fileExt.equals("jpg") && !fileExt.equals("jpeg") && !fileExt.equals("png") && !fileExt.equals("gif")) 
			fileExt = "jpg";
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("file_ext", fileExt);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		final PageDataInfo.AliyunInfo aliyunInfo = ServiceUtils.getAliyunInfo(jsonObject);
		if (aliyunInfo == null || TextUtils.isEmpty(aliyunInfo.access_key_id) || TextUtils.isEmpty(aliyunInfo.access_key_secret) 
				|| TextUtils.isEmpty(aliyunInfo.security_token) || TextUtils.isEmpty(aliyunInfo.bucket_name) 
				|| aliyunInfo.file_base_name_arr.size() < size || aliyunInfo.file_base_name_url_arr.size() < size) {
			if (listener != null && !multiUploadData.canceled) {
    			listener.onFail();
    		}
			return;
		}
		
		OSSCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
		    @Override
		    public OSSFederationToken getFederationToken() {
		        return new OSSFederationToken(aliyunInfo.access_key_id, aliyunInfo.access_key_secret, aliyunInfo.security_token, aliyunInfo.expire_in);
		    }
		};
		
		ClientConfiguration conf = new ClientConfiguration();
		// Timeouts here are 60 seconds, longer than the 15 seconds used by the other two paths.
		conf.setConnectionTimeout(60 * 1000); // 连接超时
		conf.setSocketTimeout(60 * 1000); // socket超时
		conf.setMaxConcurrentRequest(5); // 最大并发请求数
		conf.setMaxErrorRetry(2); // 失败后最大重试次数
		OSSLog.enableLog();

		final OSSClient oss = new OSSClient(Utils.getAppContext(), aliyunInfo.endpoint, credentialProvider, conf);
		final ArrayList<JSONObject> aliyunStatisParamsList = new ArrayList<>();
		// Every started task is kept so that a failure or a cancellation can cancel the rest. It
		// is only touched while holding the oss lock.
		final ArrayList<OSSAsyncTask> tasks = new ArrayList<OSSAsyncTask>();
		// Reset so that a cancellation from an earlier run does not block this one.
		multiUploadData.taskCanceled = false;
		for (int i = 0; i < size; ++i) {
			if (multiUploadData.canceled) {
				break;
			}
			PageDataInfo.AliyunUploadPhotoResultInfo info = files.get(i);
			if (!TextUtils.isEmpty(info.portfolioUrl) && info.portfolioUrl.startsWith("http")) {
				continue;
			}
			String filePath = files.get(i).imgPath;
			String currentFileExt = filePath.lastIndexOf(".") != -1 ? filePath.substring(filePath.lastIndexOf("."), filePath.length()).toLowerCase() : "";
			// This path also accepts .mp4 files, which the other two turn into .jpg.
			if (!currentFileExt.equals(".jpg") && !currentFileExt.equals(".jpeg") && !currentFileExt.equals(".png") && !currentFileExt.equals(".gif") && !currentFileExt.equals(".mp4")) 
				currentFileExt = ".jpg";

			String fileName = aliyunInfo.file_base_name_arr.get(i) + currentFileExt;
			if (TextUtils.isEmpty(fileName)) {
				// 产生随机文件名
				SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
				String strDate = df.format(new Date());
				String strRand = String.format(Locale.CHINA, "%d", (int)(Math.random() * 10000));
				if (filePath.lastIndexOf(".") != -1)
					fileName = strDate + strRand + currentFileExt;
				else
					fileName = strDate + strRand;
			}

			// Copies of the loop values for the callbacks, which run after the loop has moved on.
			final int finalI = i;
			final String finalCurrentFileExt = currentFileExt;
			PutObjectSamples putObjectSamples = new PutObjectSamples(oss, aliyunInfo.bucket_name, fileName, filePath);
			OSSAsyncTask task = putObjectSamples.asyncPutObjectFromLocalFile(new UploadCallback<PutObjectRequest, PutObjectResult>() {
				@Override
				public void onProgress(PutObjectSamples putObjectSamples, PutObjectRequest request, long currentSize, long totalSize) {
					// Progress is used only to notice a cancellation by the caller. The first
					// callback after canceled is set cancels every task, and taskCanceled keeps
					// this from running twice.
					synchronized (oss) {
						if (multiUploadData.canceled && !multiUploadData.taskCanceled) {
							multiUploadData.taskCanceled = true;
							for (OSSAsyncTask tempTask : tasks) {
								if (!tempTask.isCanceled()) {
									tempTask.cancel();
								}
							}
						}
					}
				}
	
				@Override
				public void onSuccess(PutObjectSamples putObjectSamples, PutObjectRequest request, PutObjectResult result) {
					// All callbacks lock the shared client, so the task list, the statistics list
					// and the portfolioUrl fields are updated by one callback at a time.
					synchronized (oss) {
						Log.v("aliyunuploadtag", "index success--->" + finalI );
						JSONObject aliyunStatisParams = new JSONObject();
						try {
							aliyunStatisParams.put("state", 1);
							aliyunStatisParams.put("url", aliyunInfo.file_url);
							aliyunStatisParams.put("user_id", Configure.getLoginUid());
							aliyunStatisParams.put("token", aliyunInfo.security_token);
							aliyunStatisParams.put("request_id", result.getRequestId());
							aliyunStatisParams.put("common", "success");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						aliyunStatisParamsList.add(aliyunStatisParams);
						
						if (multiUploadData.canceled && !multiUploadData.taskCanceled) {
							multiUploadData.taskCanceled = true;
							for (OSSAsyncTask tempTask : tasks) {
								if (!tempTask.isCanceled()) {
									tempTask.cancel();
								}
							}
						}
						
						// This file is marked done before the count, so the count includes it.
						files.get(finalI).portfolioUrl = aliyunInfo.file_base_name_url_arr.get(finalI) + finalCurrentFileExt;
						if (listener != null && !multiUploadData.canceled) {
							int finishedFileNum = 0;
							boolean allFinished = true;
							// Files pre-filled from earlier runs count as finished. For example,
							// with 5 files, 2 pre-filled and 1 just done, the listener gets 3 of
							// 5.
							for (PageDataInfo.AliyunUploadPhotoResultInfo file : files) {
								if (TextUtils.isEmpty(file.portfolioUrl)) {
									allFinished = false;
									continue;
								}
								++finishedFileNum;
							}
							
							// Statistics are held until the last success, and that callback sends
							// all of them.
							if (allFinished){
								listener.onSuccess();
								int aliyunStatisListSize = aliyunStatisParamsList.size();
					    		for (int i = 0; i < aliyunStatisListSize; ++i) {
					    			ServiceUtils.sendAliyunUploadState(aliyunStatisParamsList.get(i));
					    		}
							}	
			        		else if(listener != null)
			        			listener.onPargress(finishedFileNum, files.size());
			        	}
					}
				}
	
				@Override
				public void onFailure(PutObjectSamples putObjectSamples, PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
					synchronized (oss) {
						// After the tasks have been cancelled, further failures, including those
						// caused by the cancellation itself, are only logged, so onFail is
						// reported at most once per run.
						if (multiUploadData.taskCanceled) {
							Log.v("aliyunuploadtag", "on failure after task canceled");
						} else {
							Log.v("aliyunuploadtag", "index failure--->" + finalI);
							JSONObject aliyunStatisParams = new JSONObject();
							try {
								aliyunStatisParams.put("state", 2);
								aliyunStatisParams.put("url", aliyunInfo.file_url);
								aliyunStatisParams.put("user_id", Configure.getLoginUid());
								aliyunStatisParams.put("token", aliyunInfo.security_token);
								aliyunStatisParams.put("request_id", "no request_id when upload failed");
								Log.d("aliyuntag", "failed--->"+(clientException!=null?clientException.getMessage():"")+" "+(serviceException!=null?serviceException.getMessage():""));
								aliyunStatisParams.put("common", ((clientException!=null?clientException.getMessage():"")+" "+(serviceException!=null?serviceException.getMessage():"")));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							aliyunStatisParamsList.add(aliyunStatisParams);
							
							// The first real failure cancels every other started task. Tasks
							// started later are cancelled as they are added.
							multiUploadData.taskCanceled = true;
							for (OSSAsyncTask tempTask : tasks) {
								if (!tempTask.isCanceled()) {
									tempTask.cancel();
								}
							}
							if (listener != null && !multiUploadData.canceled) {
			        			listener.onFail();
			        			int aliyunStatisListSize = aliyunStatisParamsList.size();
					    		for (int i = 0; i < aliyunStatisListSize; ++i) {
					    			ServiceUtils.sendAliyunUploadState(aliyunStatisParamsList.get(i));
					    		}
			        		}
							
						}
					} 
				}
			});
			// Adding under the lock and then checking taskCanceled means a task started after a
			// failure or cancellation is cancelled at once.
			synchronized (oss) {
				tasks.add(task);
				if (multiUploadData.taskCanceled && !task.isCanceled()) {
					task.cancel();
				}
			}
		}

	}
	
}
