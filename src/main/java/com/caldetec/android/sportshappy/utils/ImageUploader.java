/*
 * Uploads local image files to Qiniu storage behind a loading dialog the user cannot cancel. A
 * token request through HttpUtils comes first. On success, upload() sends the files one at a time,
 * each completion starting the next, and reports the collected keys and the bucket once all are
 * done. Any failure dismisses the dialog and calls onUploadFailed.
 */
package com.caldetec.android.sportshappy.utils;

import android.app.Activity;
import android.app.Dialog;

import com.caldetec.android.sportshappy.entry.QNToken;
import com.caldetec.android.sportshappy.ui.LoadingDialog;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 先取七牛上传凭证，再逐个上传图片；全部成功后回调空间名和各文件的 key
 */
public class ImageUploader {
    /**
     * Also the HttpUtils request tag, so HttpUtils.cancel with this tag targets the token request;
     * its onCancel handler then only dismisses the dialog and calls neither result method.
     */
    private static final String TAG = "ImageUploader";

    public interface UploadCallback {
        void onUploadSuccess(String bucket, List<String> paths, Dialog parentDialog);

        void onUploadFailed();
    }

    public static void uploadImages(Activity activity, final File[] files, final UploadCallback callback) {
        final Dialog dialog = new LoadingDialog(activity);
        dialog.setCancelable(false);
        dialog.show();
        HttpUtils.request(activity, 1, "http://www.sportsclub.example/clientapi/requestToken.php", TAG, QNToken.class,
                new String[]{"uid"}, new String[]{UserUtils.getUid(activity)}, new HttpUtils.ResponseCallback<QNToken>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(QNToken token) {
                        if (token.isOK()) {
                            // Whitespace around the token is trimmed before it is used.
                            upload(token.getData().trim(), files, dialog, callback);
                        } else {
                            dialog.dismiss();
                            callback.onUploadFailed();
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        dialog.dismiss();
                        callback.onUploadFailed();
                    }

                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onFinish() {
                    }
                });
    }

    /**
     * files must contain at least one element, because files[0] is read unconditionally.
     */
    private static void upload(final String token, final File[] files, final Dialog dialog, final UploadCallback callback) {
        final UploadManager uploadManager = new UploadManager();
        final List<String> keys = new ArrayList<>();
        // Passing null as the key leaves naming to the storage service; the key reported in each
        // response is what gets collected.
        uploadManager.put(files[0], null, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (!StringUtils.isEmpty(info.error)) {
                    dialog.dismiss();
                    callback.onUploadFailed();
                } else {
                    keys.add(response.optString("key"));
                    // keys.size() doubles as the next file index. With three files, the size is 1
                    // after the first success, so files[1] goes next; after the third it equals 3
                    // and the batch ends.
                    if (keys.size() < files.length) {
                        // The same handler is reused for each file, so uploads stay sequential and
                        // stop at the first error; keys already collected are then not reported.
                        uploadManager.put(files[keys.size()], null, token, this, null);
                    } else {
                        dialog.dismiss();
                        // The bucket comes from the last response; the dialog is passed on after
                        // it has already been dismissed.
                        callback.onUploadSuccess(response.optString("bucket"), keys, dialog);
                    }
                }
            }
        }, null);
    }
}
