/*
 * Typed callbacks that PutObjectSamples uses to report byte progress, success with the SDK result,
 * or failure with the client and service exceptions.
 */
package com.velrivex.common.aliyun;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;

public interface UploadCallback<T1 extends OSSRequest, T2 extends OSSResult> {
	public void onProgress(PutObjectSamples samples, T1 request, long currentSize, long totalSize);
    public void onSuccess(PutObjectSamples samples, T1 request, T2 result);
    public void onFailure(PutObjectSamples samples, T1 request, ClientException clientException, ServiceException serviceException);
}
