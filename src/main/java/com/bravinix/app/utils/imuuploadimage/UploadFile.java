/*
 * Wraps one progress-reporting upload of a local image and retries it when ImuUploadImage returns
 * null, returning the remote path or null.
 */
package com.bravinix.app.utils.imuuploadimage;

import java.io.IOException;

public class UploadFile {
    private final int MAX_RETRY_COUNT = 1; //最大重试次数
    private String dirRoot;
    private String picUrl;
    private String key;
    private UploadListener listener;
    private int mCurrentRetryCount;

    public UploadFile(String picUrl,String dirRoot,String key,UploadListener listener){
        this.dirRoot = dirRoot;
        this.picUrl = picUrl;
        this.key = key;
        this.listener = listener;
        mCurrentRetryCount = 0;
    }

    public String run() throws IOException {
        String path = null;
        // With MAX_RETRY_COUNT 1 and "<=", there are at most two attempts: the counter goes from 0
        // to 1 after the first failure and from 1 to 2 after the second, and the loop ends with
        // null. An IOException leaves at once without a retry. The counter is never reset, so
        // calling run again after two failures makes no attempt.
        while(mCurrentRetryCount <= MAX_RETRY_COUNT){
            path =ImuUploadImage.uploadFile(picUrl, dirRoot, key, listener);
            if(path != null){
                break;
            } else {
                mCurrentRetryCount++;
            }
        }
        return path;
    }

}
