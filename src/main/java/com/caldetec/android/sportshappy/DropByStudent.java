/*
 * Lets the user record a note about one student and post it to the server, either as a plain
 * notice or as a phase summary that can carry picked images. onCreate reads the student id, builds
 * the views, wires the listeners and registers a receiver for the paths chosen in the media
 * picker. Notices, and summaries without images, go straight to submitDropBy. Summaries with
 * images first request an upload token, then upload the scaled copies one at a time through the
 * Qiniu UploadManager, and submit the joined keys after the last one. The selectedImagePaths list
 * is shared by the receiver, the thumbnail delete buttons and that upload chain, and the receiver
 * is unregistered in onDestroy.
 */
package com.caldetec.android.sportshappy;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.storage.StorageUtils;

import picker.ImagePicker;

import com.learnncode.mediachooser.activity.HomeFragmentActivity;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.caldetec.android.sportshappy.entry.BaseBean;
import com.caldetec.android.sportshappy.entry.QNToken;
import com.caldetec.android.sportshappy.utils.BitmapUtils2;
import com.caldetec.android.sportshappy.utils.Counter;
import com.caldetec.android.sportshappy.utils.HttpUtils;
import com.caldetec.android.sportshappy.utils.StringUtils;
import com.caldetec.android.sportshappy.utils.ToastUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util2.JsonUtils;

import org.json.JSONObject;

@SuppressLint("InflateParams")
public class DropByStudent extends BaseActivity {
    /**
     * These are the two values of notifyType, sent as the "type" field of the submission: 0 for a
     * notice and 1 for a phase summary.
     */
    public static final int TYPE_NOTICE = 0;
    private static final int TYPE_SUMMARY = 1;
    private static final String TAG = "DropByStudent";

    private View rootView;
    private EditText contentEdit;
    private ImageButton backButton;
    private Button commitButton;
    private ViewGroup uploadImgLayout;
    private View dropByOption;
    private View summaryOption;
    private TextView tipsView;

    private BroadcastReceiver imageSelectedReceiver;
    /**
     * Each broadcast replaces this list, and showSelectedImages then swaps its entries for the
     * paths of scaled cache copies. The upload chain reads it by index, so its order decides the
     * upload order.
     */
    private List<String> selectedImagePaths = new ArrayList<>();
    private View imgUploadButton;
    /**
     * Starts as a notice, which matches the option that initViews marks selected.
     */
    private int notifyType = TYPE_NOTICE;
    private String studentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The "uid" extra names the student, not the current user. It is sent as the studentID
        // field, while the user's own uid comes from UserUtils.
        studentId = getIntent().getStringExtra("uid");
        initViews();
        setListeners();

        // Must run after initViews, because initViews creates the receiver object that gets
        // registered here.
        registerImageReceiver();
    }

    private void registerImageReceiver() {
        // Only broadcasts with this action reach imageSelectedReceiver.
        IntentFilter imageFilter = new IntentFilter("lNc_imageSelectedAction");
        registerReceiver(imageSelectedReceiver, imageFilter);
    }

    private void initViews() {
        // The view is inflated without a parent and handed out through getContentView.
        rootView = getLayoutInflater().inflate(R.layout.dropby, null);
        backButton = (ImageButton) rootView.findViewById(R.id.dropby_back);
        commitButton = (Button) rootView.findViewById(R.id.dropby_commit);
        tipsView = (TextView) rootView.findViewById(R.id.dropby_tips);

        summaryOption = rootView.findViewById(R.id.dropby_summary);
        dropByOption = rootView.findViewById(R.id.dropby_dropby);
        uploadImgLayout = (ViewGroup) rootView.findViewById(R.id.dropby_uploadImgLayout);

        imgUploadButton = rootView.findViewById(R.id.dropby_imgUpload);

        contentEdit = (EditText) rootView.findViewById(R.id.dropby_edit);

        dropByOption.setSelected(true);

        imageSelectedReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // This replaces the list with the picker's "list" extra instead of appending to
                // it, so each pick supersedes the previous selection.
                selectedImagePaths = intent.getStringArrayListExtra("list");
                showSelectedImages();
            }
        };

    }

    private void showSelectedImages() {
        // Thumbnails are always inserted at index 0, so the fixed children sit at the end.
        // Removing every child except the last two clears the old thumbnails. For example, 5
        // children means 3 views are removed starting at index 0.
        if (uploadImgLayout.getChildCount() > 2) {
            uploadImgLayout.removeViews(0, uploadImgLayout.getChildCount() - 2);
        }

        // 先转换为本地缩略图文件，并更新uri
        List<String> scaledUris = new ArrayList<>();
        for (int i = 0; i < selectedImagePaths.size(); i++) {
            // Each copy is named by the current millisecond in the app cache directory.
            File outFile = new File(StorageUtils.getCacheDir(getApplicationContext()), "dropby_" + System.currentTimeMillis());
            try {
                BitmapUtils2.scaleImageFile(new File(selectedImagePaths.get(i)), outFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The output path is added even when scaling threw, so the list keeps one entry per
            // picked image.
            scaledUris.add(outFile.getAbsolutePath());
        }
        // The list now holds the scaled copies, so both the thumbnails and the uploads use the
        // smaller files.
        selectedImagePaths.clear();
        selectedImagePaths.addAll(scaledUris);

        for (int i = 0; i < selectedImagePaths.size(); i++){
            final String path = selectedImagePaths.get(i);

            final View itemView = getLayoutInflater().inflate(R.layout.item_media_select, null);
            ImageView thumbnailView = (ImageView)itemView.findViewById(R.id.item_media_select_thumbnailView);
            ImageView deleteView = (ImageView)itemView.findViewById(R.id.item_media_select_delView);

            thumbnailView.setImageURI(Uri.fromFile(new File(path)));
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    uploadImgLayout.removeView(itemView);
                    // Removes the first entry equal to this path, so the upload chain skips the
                    // deleted image.
                    selectedImagePaths.remove(path);
                }
            });
            // Adding at index 0 puts each new thumbnail before the earlier ones, so the thumbnails
            // appear in reverse list order, ahead of the two fixed children.
            uploadImgLayout.addView(itemView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public View getContentView() {
        return rootView;
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        dropByOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dropByOption.setSelected(true);
                summaryOption.setSelected(false);
                // Hides the image area but leaves selectedImagePaths untouched. A notice
                // submission never reads that list.
                uploadImgLayout.setVisibility(View.GONE);
                notifyType = TYPE_NOTICE;
                tipsView.setText("*不会发送通知到学员端");
            }
        });

        summaryOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dropByOption.setSelected(false);
                summaryOption.setSelected(true);
                uploadImgLayout.setVisibility(View.VISIBLE);
                notifyType = TYPE_SUMMARY;
                tipsView.setText("*阶段总结会发送通知到学员端");
            }
        });

        imgUploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets the picker's static options before launching it: images only, at most 9.
                // The chosen paths come back through the broadcast, not as an activity result.
                ImagePicker.showImagesOnly();
                ImagePicker.setMaxCount(9);
                ImagePicker.reset();
                Intent intent = new Intent(DropByStudent.this, HomeFragmentActivity.class);
                startActivity(intent);
            }
        });

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text that is empty after trimming is rejected before any request is made.
                if (contentEdit.getText().toString().trim().equals("")) {
                    showToast("请输入内容再点击提交");
                    return;
                }

                if (notifyType == TYPE_SUMMARY) {
                    uploadImagesAndSubmit();
                } else {
                    submitNotice();
                }
            }
        });
    }

    private void submitNotice() {
        Dialog dialog = showLoadingDialog(TAG, true, true);

        submitDropBy(dialog, "");
    }

    private void uploadImagesAndSubmit() {
        // A summary with no images skips the token request and submits with an empty imgs field.
        if (selectedImagePaths.size() == 0) {
            submitDropBy(showLoadingDialog(TAG, true, true), "");
            return;
        }

        // This one dialog stays up through the token request and every upload. It is then handed
        // to submitDropBy, whose onFinish dismisses it. Each failure branch dismisses it itself.
        final Dialog uploadImgDlg = showLoadingDialog(TAG, false, false);
        HttpUtils.request(this, 1, "http://api.sample.example/clientapi/requestToken.php", TAG, QNToken.class,
            new String[]{"uid"}, new String[]{UserUtils.getUid(this)}, new HttpUtils.ResponseCallback<QNToken>() {
                @Override
                public void onCancel() {
                    uploadImgDlg.dismiss();
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onFailure(String error) {
                    uploadImgDlg.dismiss();
                    showToast("上传图片失败，请检查网络后重试");
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onSuccess(QNToken token) {
                    if (token.isOK()) {
                        final String uploadToken = token.getData();

                        // Counts completed uploads, and that count is also the index of the next
                        // file. With 3 images: put(0), then a completion makes the count 1 and
                        // calls put(1), then 2 calls put(2), and at 3, which equals the size, the
                        // keys are joined and submitted.
                        final Counter counter = new Counter(0);
                        final UploadManager uploadManager = new UploadManager();
                        final List<String> urls = new ArrayList<>();
                        UpCompletionHandler upCompletionHandler = new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                // info 为上传结果的返回信息，response 为对应的 Json 信息
                                if (StringUtils.isEmpty(info.error)) {
                                    JsonUtils.getString(response, "bucket");
                                    String urlKey = JsonUtils.getString(response, "key");
                                    urls.add(urlKey);
                                    // Incremented before the size check, so the count reaching
                                    // size means every file has a key in urls.
                                    counter.increment();
                                    if (counter.getCount() == selectedImagePaths.size()) {
                                        submitDropBy(uploadImgDlg, joinImageUrls(urls));
                                    } else {
                                        // Passing this same handler makes each completion start
                                        // the next upload, which keeps the uploads in sequence.
                                        uploadManager.put(selectedImagePaths.get(counter.getCount()), null, uploadToken.trim(),
                                                this, null);
                                    }
                                } else {
                                    // Any failed upload ends the chain; the keys gathered so far
                                    // are dropped and nothing is submitted.
                                    ToastUtils.show(getApplicationContext(), "上传文件过程中失败，请重试...");
                                    uploadImgDlg.dismiss();
                                }
                            }
                        };

                        // Only the first upload is started here; the rest are chained from the
                        // completion handler.
                        uploadManager.put(selectedImagePaths.get(0), null, uploadToken.trim(), upCompletionHandler, null);
                    } else {
                        showToast("上传图片失败，请检查网络后重试");
                        uploadImgDlg.dismiss();
                    }
                }

            });
    }

    /**
     * Joins the keys with ';' and drops the trailing separator, so ["a","b"] becomes "a;b". It
     * needs a non-empty list, and it is only reached after at least one successful upload.
     */
    private String joinImageUrls(List<String> urls) {
        StringBuffer sb = new StringBuffer();
        for (String url : urls) {
            sb.append(url);
            sb.append(";");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Posts the note. bucket is always empty, imgs is either the joined keys or "", type is
     * notifyType and msg is the trimmed text. onFinish dismisses whichever dialog the caller
     * opened.
     */
    private void submitDropBy(final Dialog dialog, String imgUrls) {
        HttpUtils.request(this, 1, "http://api.sample.example/clientapi/addStudentPhaseinfo.php", TAG, BaseBean.class,
                new String[]{"bucket", "uid", "imgs", "studentID", "type", "msg"},
                new String[]{"", UserUtils.getUid(this), imgUrls, studentId, "" + notifyType, contentEdit.getText().toString().trim()},
                new HttpUtils.ResponseCallback<BaseBean>() {
                    @Override
                    public void onFinish() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFailure(String error) {
                        showToast("提交失败");
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onSuccess(BaseBean data) {
                        // On success the activity finishes, and the text, the paths and the
                        // thumbnails are reset the same way showSelectedImages clears them.
                        if (data.isOK()) {
                            showToast("提交成功");
                            finish();
                            contentEdit.setText("");
                            selectedImagePaths.clear();
                            if (uploadImgLayout.getChildCount() > 2) {
                                uploadImgLayout.removeViews(0, uploadImgLayout.getChildCount() - 2);
                            }
                        } else {
                            showToast("提交失败");
                        }
                    }
                });
    }

    private void unregisterImageReceiver() {
        unregisterReceiver(imageSelectedReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the requests issued under this activity's TAG before the receiver is
        // unregistered.
        HttpUtils.cancel(this, TAG);
        unregisterImageReceiver();
    }
}
