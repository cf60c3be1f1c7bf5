/*
 * Defines the callback contract for PutObjectSamples uploads: progress updates plus a success or
 * failure outcome. Each call passes the PutObjectSamples instance and the originating request, and
 * failures carry the client-side and service exceptions.
 */
package com.gardenix.common.aliyun;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;

public interface UploadCallback<T1 extends OSSRequest, T2 extends OSSResult> {
    void onSuccess(PutObjectSamples putObjectSamples, T1 request, T2 result);
    void onProgress(PutObjectSamples putObjectSamples, T1 request, long currentSize, long totalSize);
    void onFailure(PutObjectSamples putObjectSamples, T1 request, ClientException clientException, ServiceException serviceException);
}
