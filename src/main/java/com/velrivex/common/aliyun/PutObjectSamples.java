/*
 * Uploads one local file to a fixed bucket and object key through an OSS client supplied by the
 * caller. The sync path blocks and folds success, or either kind of exception, into a stats
 * object. The async path forwards progress, success and failure to an UploadCallback, passing this
 * instance so that one callback can serve several uploads.
 */
package com.velrivex.common.aliyun;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

/**
 * 把一个本地文件上传到 OSS 的 bucket/objectKey：同步（putObjectFromLocalFile，返回统计信息）
 * 或异步（asyncPutObjectFromLocalFile，经 UploadCallback 回调）
 */
public class PutObjectSamples {

	/** 一次同步上传的结果，用于上传统计 */
	public static class AliyunUploadStatisInfo {
		/**
		 * Starts false, so any caught exception leaves it false.
		 */
		public boolean success;
		public String requestId;
		/**
		 * Both messages start empty and are filled only by the matching exception, whose message
		 * may itself be null.
		 */
		public String clientExceptionMessage = "";
		public String serviceExceptionMessage = "";
	}

	private final OSS oss;
	private final String testBucket;
	private final String testObject;
	private final String uploadFilePath;

	public PutObjectSamples(OSS client, String testBucket, String testObject, String uploadFilePath) {
		this.oss = client;
		this.testBucket = testBucket;
		this.testObject = testObject;
		this.uploadFilePath = uploadFilePath;
	}

	/** 在当前线程上传，完成后返回 */
	public AliyunUploadStatisInfo putObjectFromLocalFile() {
		AliyunUploadStatisInfo info = new AliyunUploadStatisInfo();
		PutObjectRequest put = new PutObjectRequest(testBucket, testObject, uploadFilePath);
		try {
			PutObjectResult result = oss.putObject(put);
			info.success = true;
			info.requestId = result.getRequestId();
		} catch (ClientException e) {
			info.clientExceptionMessage = e.getMessage();
		} catch (ServiceException e) {
			info.serviceExceptionMessage = e.getMessage();
		}
		return info;
	}

	/** 异步上传，返回的任务可取消 */
	public OSSAsyncTask asyncPutObjectFromLocalFile(final UploadCallback<PutObjectRequest, PutObjectResult> callback) {
		// A new request is built on every call, so the same instance can start the upload again.
		PutObjectRequest put = new PutObjectRequest(testBucket, testObject, uploadFilePath);
		put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
			@Override
			public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
				callback.onProgress(PutObjectSamples.this, request, currentSize, totalSize);
			}
		});
		return oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				callback.onSuccess(PutObjectSamples.this, request, result);
			}

			@Override
			public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
				callback.onFailure(PutObjectSamples.this, request, clientException, serviceException);
			}
		});
	}
}
