/*
 * Integer codes for an upload's state: waiting, uploading, failed, complete.
 */
package com.gardenix.common.aliyun;

public class UploadStatus {
    public final static int WAIT = 0;
    public final static int UPLOADING = 1;
    public final static int FAIL = 2;
    public final static int COMPLETE = 3;
}
