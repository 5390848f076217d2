/*
 * Wraps one UploadFileManager for a single file, user id and callback fixed at construction.
 * upload2CMS starts a multipart POST to HttpActions.UPLOAD_CMS. cancelUpload flags every upload
 * this instance started, so calling upload2CMS twice and then cancelling stops both.
 */
package net.cylalix.app.eyu.manager;

import com.lidroid.xutils.http.callback.RequestCallBack;

import net.cylalix.app.eyu.utils.HttpActions;

import java.io.File;

/**
 * Sends one file to the CMS, the same way UploadFileManager sends it to the cloud.
 */
public class CmsUploadFileManager {
    private final UploadFileManager mManager = new UploadFileManager();
    private final File mFile;
    private final String mUserId;
    private final RequestCallBack<String> mCallBack;

    public CmsUploadFileManager(File file, String userId, RequestCallBack<String> callBack) {
        mFile = file;
        mUserId = userId;
        mCallBack = callBack;
    }

    public void upload2CMS() {
        mManager.upload(HttpActions.UPLOAD_CMS, mFile, mUserId, mCallBack);
    }

    public void cancelUpload() {
        mManager.cancelBaiduCloudMultipartUpload();
    }
}
