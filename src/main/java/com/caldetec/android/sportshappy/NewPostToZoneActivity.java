/*
 * Lets a user write a post for one class, attach images and videos, and send it to the server. The
 * picker activity's broadcasts replace the chosen image or video path list, which is then redrawn
 * as deletable thumbnails. A post with no media goes out as one sendPost request. With media, the
 * code first fetches an upload token, then uploads the files one at a time through a shared
 * completion handler that sorts the returned keys into image and video lists, and sends sendPost
 * with those keys after the last upload succeeds. Receivers registered in onCreate are
 * unregistered in onDestroy.
 */
package com.caldetec.android.sportshappy;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.storage.StorageUtils;

import com.learnncode.mediachooser.activity.HomeFragmentActivity;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.caldetec.android.sportshappy.ui.LoadingDialog;
import com.caldetec.android.sportshappy.utils.BitmapUtils2;
import com.caldetec.android.sportshappy.utils.Counter;
import com.caldetec.android.sportshappy.utils.RequestParamsBuilder;
import com.caldetec.android.sportshappy.utils.StringUtils;
import com.caldetec.android.sportshappy.utils.ToastUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util2.DensityUtils;
import app.util2.HttpTask;
import app.util2.DeviceUtils;
import app.util2.JsonUtils;
import app.util2.Logger;
import app.util2.ResponseCallback;

import org.json.JSONObject;

import picker.ImagePicker;

/**
 * 发帖
 */
public class NewPostToZoneActivity extends BaseActivity {
    // View 相关
    private View rootView; // 根视图
    private EditText contentEditText; // 输入框
    private ImageButton backButton, okButton; // 退出和确认按钮
    private TextView classNameView; // 班级
    // 图片相关UI
    private LinearLayout imageLayout;
    private ImageView imageUploadButton;
    // 视频相关UI
    private LinearLayout videoLayout;
    private ImageView videoUploadButton;
    // 媒体选择Receiver
    private BroadcastReceiver imageReceiver, videoReceiver;

    private String gradeId = null; // 班级Id
    /**
     * Paths of the chosen images. After refreshImageThumbnails these are the compressed cache
     * copies, and they are what gets uploaded. Thumbnail delete buttons remove entries from this
     * list.
     */
    private List<String> selectedImagePaths = new ArrayList<String>(); // 选择的图片

    /**
     * Paths of the chosen videos as received from the picker. They are uploaded unchanged, after
     * all images.
     */
    private List<String> selectedVideoPaths = new ArrayList<String>(); // 选择的视频
    /**
     * Bucket name read from each successful upload response; the last one received is sent with
     * the post. It stays empty for posts without media.
     */
    private String bucket = "";
    /**
     * Token from requestToken.php, kept so that every later upload in the chain reuses it.
     */
    private String uploadToken;
    /**
     * One handler is passed to every upload call, and it starts the next upload itself, so uploads
     * run strictly one after another.
     */
    private UpCompletionHandler completionHandler;
    /**
     * Keys returned by successful uploads, split by kind. Both lists are cleared at the start of
     * each submit, so a retry does not resend old keys.
     */
    private List<String> uploadedImageKeys = new ArrayList<String>();
    private List<String> uploadedVideoKeys = new ArrayList<String>();

    private static final String TAG = "NewPostToZoneActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: loadIntentExtras writes into classNameView, and bindClickListeners and
        // registerReceivers use the views and receivers that initViews creates.
        initViews();
        loadIntentExtras();
        bindClickListeners();
        registerReceivers();
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        // Inflated without a parent; getContentView returns this view.
        rootView = getLayoutInflater().inflate(R.layout.new_post, null);

        contentEditText = (EditText) rootView.findViewById(R.id.new_post_contentView);
        contentEditText.requestFocus();
        backButton = (ImageButton) rootView.findViewById(R.id.new_post_backBtn);
        okButton = (ImageButton) rootView.findViewById(R.id.new_post_okBtn);
        classNameView = (TextView) rootView.findViewById(R.id.new_post_classNameView);
        imageLayout = (LinearLayout) rootView.findViewById(R.id.new_post_imgLayout);
        imageUploadButton = (ImageView) rootView.findViewById(R.id.new_post_imgUpload);
        videoLayout = (LinearLayout) rootView.findViewById(R.id.new_post_videoLayout);
        videoUploadButton = (ImageView) rootView.findViewById(R.id.new_post_videoUpload);

        imageReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Replaces the whole list with the broadcast's "list" extra, so each broadcast is
                // a full new selection rather than an addition.
                selectedImagePaths = intent.getStringArrayListExtra("list");
                // 缩率图
                refreshImageThumbnails();
            }
        };

        videoReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Same as for images: the new list replaces the old one and the thumbnails are
                // rebuilt from it.
                selectedVideoPaths = intent.getStringArrayListExtra("list");
                refreshVideoThumbnails();
            }
        };
    }

    @SuppressLint("InflateParams")
    private void refreshImageThumbnails() {
        // Removes every child except the last two, which clears the thumbnails of an earlier
        // refresh. New thumbnails are inserted at index 0, so they stay ahead of the two kept
        // views.
        if(imageLayout.getChildCount()>2){
            imageLayout.removeViews(0, imageLayout.getChildCount()-2);
        }
        List<String> afterCompressPaths = new ArrayList<String>();
        for(int i = 0; i < selectedImagePaths.size(); i++){
            // Destination cache file for the compressed copy, named with the current time in
            // milliseconds.
            File dir = new File(StorageUtils.getCacheDir(getApplicationContext()), "summary_" + System.currentTimeMillis());
            // If compression throws, the error is only printed, and the cache path is still added
            // below.
            try {
                BitmapUtils2.compressImage(new File(selectedImagePaths.get(i)), dir);
            } catch (Exception e) {
                e.printStackTrace();
            }
            afterCompressPaths.add(dir.getAbsolutePath());
        }
        // Swaps in the compressed paths, so later uploads and deletes work on the copies.
        selectedImagePaths.clear();
        selectedImagePaths.addAll(afterCompressPaths);
        for(int i = 0; i < selectedImagePaths.size(); i++){
            final String imagePath = selectedImagePaths.get(i);
            final View a = getLayoutInflater().inflate(R.layout.item_media_select, null);

            ImageView thumbnailView = (ImageView) a.findViewById(R.id.item_media_select_thumbnailView);
            ImageView delView = (ImageView) a.findViewById(R.id.item_media_select_delView);

            thumbnailView.setImageURI(Uri.fromFile(new File(imagePath)));
            
            delView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    imageLayout.removeView(a);
                    // Drops the matching path, so a deleted thumbnail is no longer uploaded.
                    selectedImagePaths.remove(imagePath);
                }
            });
            // Inserting at index 0 shows the list in reverse: for paths A and B the layout order
            // is B, A, then the two kept views.
            imageLayout.addView(a, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    
    /**
     * The receivers match only these action strings, so the picker's broadcasts must use them.
     */
    private void registerReceivers() {
        IntentFilter imageSelectedFilter = new IntentFilter("lNc_imageSelectedAction");
        registerReceiver(imageReceiver, imageSelectedFilter);
        IntentFilter videoSelectedFilter = new IntentFilter("lNc_videoSelectedAction");
        registerReceiver(videoReceiver, videoSelectedFilter);
    }

    
    /**
     * Called from onDestroy. Each receiver must have been registered by registerReceivers, or
     * unregisterReceiver throws IllegalArgumentException.
     */
    private void unregisterReceivers() {
        unregisterReceiver(imageReceiver);
        unregisterReceiver(videoReceiver);
    }

    
    @SuppressLint("InflateParams")
    private void refreshVideoThumbnails() {
        // Same trimming as for images: only the last two children survive.
        if (videoLayout.getChildCount() > 2) {
            videoLayout.removeViews(0, videoLayout.getChildCount() - 2);
        }
        List<String> thumbnailPaths = new ArrayList<String>();
        for (int i = 0; i < selectedVideoPaths.size(); i++) {
            // 缓存路径
            File videoDir = new File(StorageUtils.getCacheDir(getApplicationContext()), "summary_"
                    + System.currentTimeMillis());

            // Takes a frame from the video, sized 80dp square and converted to pixels for the
            // device density. It is saved to a timestamped cache file only for display; the video
            // path list itself is not changed.
            Bitmap thumbnail = BitmapUtils2.createVideoThumbnail(
                    selectedVideoPaths.get(i),
                    DensityUtils.dip2px(getApplicationContext(),
                            80.0F),
                    DensityUtils.dip2px(getApplicationContext(),
                            80.0F),
                    3);
            BitmapUtils2.saveBitmapToFile(videoDir, thumbnail);
            thumbnailPaths.add(videoDir.getAbsolutePath());
        }
        for (int i = 0; i < thumbnailPaths.size(); i++) {
            final String imagePath = thumbnailPaths.get(i);
            final View a = getLayoutInflater().inflate(R.layout.item_media_select, null);

            ImageView thumbnailView = (ImageView) a.findViewById(R.id.item_media_select_thumbnailView);
            ImageView delView = (ImageView) a.findViewById(R.id.item_media_select_delView);

            thumbnailView.setImageURI(Uri.fromFile(new File(imagePath)));
            // Thumbnail i and video i share an index, so this delete button removes the matching
            // video path.
            final String videoPath = selectedVideoPaths.get(i);
            delView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    videoLayout.removeView(a);
                    selectedVideoPaths.remove(videoPath);
                }
            });
            videoLayout.addView(a, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    
    /**
     * 加载Intent中的参数
     */
    private void loadIntentExtras() {
        // gradeId stays null if the extra is missing, and submitPost then refuses to send.
        gradeId = getIntent().getStringExtra("gradeID");
        String className = getIntent().getStringExtra("gradeName");
        classNameView.setText(className);
    }
    
    /**
     * 绑定点击事件
     */
    private void bindClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                submitPost();
            }
        });
        imageUploadButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                openImagePicker();
            }
        });
        videoUploadButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                openVideoPicker();
            }
        });
    }
    
    
    /**
     * 打开图片选择器
     */
    private void openImagePicker() {
        // Before launching the picker, passes the number of videos currently chosen as the
        // selected count, with a maximum of 9.
        ImagePicker.setSelectedCount(selectedVideoPaths.size());
        ImagePicker.setMaxCount(9);
        ImagePicker.showImagesOnly();
        startActivity(new Intent(NewPostToZoneActivity.this, HomeFragmentActivity.class));
    }

    
    /**
     * 打开视频选择器
     */
    private void openVideoPicker() {
        // Mirror of openImagePicker: passes the number of images currently chosen, with a maximum
        // of 9.
        ImagePicker.setSelectedCount(selectedImagePaths.size());
        ImagePicker.setMaxCount(9);
        ImagePicker.showVideosOnly();
        startActivity(new Intent(NewPostToZoneActivity.this, HomeFragmentActivity.class));
    }

    
    /**
     * 发布功能
     */
    private void submitPost() {
        // The text is trimmed, so whitespace-only input counts as empty and blocks sending.
        final String content = contentEditText.getText().toString().trim();
        if(StringUtils.isEmpty(content) || gradeId == null){
            ToastUtils.show(getApplicationContext(), "请补全全部信息之后再点击发送");
        } else {
            // With no media there is nothing to upload, so imgs, videos and bucket are sent empty.
            if(selectedImagePaths.size() == 0 && selectedVideoPaths.size() == 0){
                // 无图片/视频，直接请求发送帖子API
                new HttpTask(NewPostToZoneActivity.this, new ResponseCallback() {
                    
                    @Override
                    public void onResponse(String json, String msg) {
                        // A null json is treated as a failed request. Status code 1 means success;
                        // any other code shows the server's message.
                        if (json == null) {
                            showError("发帖失败...");
                        } else {
                            JSONObject jObject = JsonUtils.parse(json);
                            String status = JsonUtils.getCode(jObject);
                            String statusMsg = JsonUtils.getMessage(jObject);
                            switch (JsonUtils.parseCode(status)) {
                                case 1:
                                    showSuccess(jObject);
                                    break;
                                default:
                                    showError(statusMsg);
                                    break;
                            }
                        }
                    }

                    private void showError(String errorMessage) {
                        ToastUtils.show(getApplicationContext(), errorMessage);
                    }

                    private void showSuccess(JSONObject jObject) {
                        ToastUtils.show(getApplicationContext(), "发帖成功...");
                        finish();
                    }
                }, true, true, null, R.string.new_post_sending, false, false).execute(RequestParamsBuilder.buildRequestParams(
                        NewPostToZoneActivity.this, "http://www.app-server.example/clientapi/sendPost.php", new String[] {
                                "os", "deviceID", "uid", "classID", "message", "imgs", "videos", "bucket"
                        }, new String[] { "1", DeviceUtils.getDeviceId(getApplicationContext()),
                                UserUtils.getUid(getApplicationContext()), String.valueOf(gradeId), content, "", "", "" }));
            } else {
                // 有图片/视频，需要先上传完成后才可以发布
                Logger.debug(TAG, "有图片/视频，需要进行上传...");
                Logger.debug(TAG, "img:" + selectedImagePaths + ",video:" + selectedVideoPaths);
                // The counter is both the index in uploadlist of the file being uploaded and the
                // number of uploads already finished.
                final Counter counter = new Counter(0);
                uploadedImageKeys.clear();
                uploadedVideoKeys.clear();

                final LoadingDialog loadingDialog = new LoadingDialog(NewPostToZoneActivity.this);
                // The dialog cannot be cancelled, so it stays until a token failure, an upload
                // failure or the post response dismisses it.
                loadingDialog.setCancelable(false);
                loadingDialog.show();
                
                final List<String> uploadlist = new ArrayList<String>();
                // Images come first, then videos; the handler relies on this order to tell the two
                // kinds apart by position.
                uploadlist.addAll(selectedImagePaths);
                uploadlist.addAll(selectedVideoPaths);
                // 上传完成回调
                final UploadManager uploadManager = new UploadManager();
                completionHandler = new UpCompletionHandler() {

                    @Override
                    public void complete(String key, ResponseInfo resInfo, JSONObject json) {
                        // No error text in the ResponseInfo is taken as a successful upload.
                        if (StringUtils.isEmpty(resInfo.error)) {
                            bucket = JsonUtils.getString(json, "bucket");
                            // Because images come first, the count before the increment classifies
                            // the file. With 2 images and 1 video, counts 0 and 1 go to image keys
                            // and count 2 goes to video keys.
                            if (counter.getCount() < selectedImagePaths.size()) {
                                Logger.debug(TAG, "上传成功的是图片，加入到uploadImgKey里边...");
                                uploadedImageKeys.add(JsonUtils.getString(json, "key"));
                            } else {
                                Logger.debug(TAG, "上传成功的是视频，加入到uploadVideoKey里边...");
                                uploadedVideoKeys.add(JsonUtils.getString(json, "key"));
                            }
                            counter.increment();
                            // After the increment, the count equals the list size only once the
                            // last file is done. In the example, the third success makes it 3 and
                            // the post is sent.
                            if (counter.getCount() == uploadlist.size()) {
                                Logger.debug(TAG, "上传完毕，请求发帖接口...");
                                // 全部上传完成，请求发帖接口
                                new HttpTask(NewPostToZoneActivity.this, new ResponseCallback() {

                                    @Override
                                    public void onResponse(String json, String msg) {
                                        if (json == null) {
                                            showError("发帖失败...");
                                        } else {
                                            JSONObject jObject = JsonUtils.parse(json);
                                            String status = JsonUtils.getCode(jObject);
                                            String statusMsg = JsonUtils.getMessage(jObject);
                                            switch (JsonUtils.parseCode(status)) {
                                                case 1:
                                                    showSuccess(jObject);
                                                    break;
                                                default:
                                                    showError(statusMsg);
                                                    break;
                                            }
                                        }
                                    }

                                    private void showError(String errorMessage) {
                                        ToastUtils.show(getApplicationContext(), errorMessage);
                                        loadingDialog.dismiss();
                                    }

                                    private void showSuccess(JSONObject jObject) {
                                        loadingDialog.dismiss();
                                        ToastUtils.show(getApplicationContext(), "发帖成功...");
                                        finish();
                                    }
                                }).execute(RequestParamsBuilder.buildRequestParams(NewPostToZoneActivity.this,
                                        "http://www.app-server.example/clientapi/sendPost.php", new String[] { "os", "deviceID", "uid", "classID",
                                                "message", "imgs", "videos", "bucket" }, new String[] {
                                                "1",
                                                DeviceUtils.getDeviceId(getApplicationContext()),
                                                UserUtils.getUid(getApplicationContext()),
                                                String.valueOf(gradeId),
                                                content,
                                                joinImageKeys(),
                                                joinVideoKeys(),
                                                bucket
                                        }));
                            } else {
                                Logger.debug(TAG, "还需要继续上传...");
                                Logger.debug(TAG,
                                        "上传文件：" + uploadlist.get(counter.getCount()));
                                // Otherwise uploads the next file with the stored token and this
                                // same handler. No key is passed; the key recorded is the one the
                                // response JSON reports.
                                uploadManager.put(uploadlist.get(counter.getCount()), null,
                                        uploadToken.trim(), completionHandler, null);
                            }
                        } else {
                            // Any failed upload stops the chain. Keys collected so far stay until
                            // the next submit clears them.
                            ToastUtils.show(getApplicationContext(), "上传文件过程中失败，请重试...");
                            loadingDialog.dismiss();
                        }
                        // Logged for every completion, whether it succeeded or failed.
                        Logger.debug(TAG, "key:" + key + ",resInfo:" + resInfo.toString() + ",json:"
                                + json);
                    }
                };

                // 获取上传token
                new HttpTask(getApplicationContext(), new ResponseCallback() {

                    @Override
                    public void onResponse(String json, String msg) {
                        if (json == null) {
                            showError("上传文件失败，请重试...");
                        } else {
                            JSONObject jObject = JsonUtils.parse(json);
                            String status = JsonUtils.getCode(jObject);
                            switch (JsonUtils.parseCode(status)) {
                                case 1:
                                    saveToken(JsonUtils.getString(jObject, "data"));
                                    break;
                                default:
                                    showError("上传文件失败，请重试...");
                                    break;
                            }
                        }
                    }

                    private void showError(String errorMessage) {
                        ToastUtils.show(getApplicationContext(), errorMessage);
                        loadingDialog.dismiss();
                    }

                    private void saveToken(String token) {
                        uploadToken = token;
                        // The first upload uses index 0, because the counter is new for this
                        // submit.
                        uploadManager.put(uploadlist.get(counter.getCount()), null,
                                token.trim(), completionHandler, null);
                    }
                }).execute(RequestParamsBuilder.buildRequestParams(NewPostToZoneActivity.this,
                        "http://www.app-server.example/clientapi/requestToken.php",
                        new String[] { "os", "deviceID", "uid" }, new String[] { "1",
                                DeviceUtils.getDeviceId(getApplicationContext()),
                                UserUtils.getUid(getApplicationContext()) }));
            }
        }
    }

    /**
     * 拼接图片包含的key
     * @return 以分号分割的key
     */
    private String joinImageKeys() {
        // Example: keys a and b give "a;b"; no keys give an empty string.
        StringBuilder sb = new StringBuilder();
        for(String key : uploadedImageKeys){
            sb.append(key);
            sb.append(";");
        }
        // Drops the trailing separator left by the loop.
        if(sb.length()>0){
            sb.deleteCharAt(sb.length()-1);
        }
        return sb.toString();
    }

    /**
     * 拼接视频包含的key
     * @return 以分号分割的key
     */
    private String joinVideoKeys() {
        // Same joining as joinImageKeys, but over the video keys.
        StringBuilder sb = new StringBuilder();
        for(String key : uploadedVideoKeys){
            sb.append(key);
            sb.append(";");
        }
        if(sb.length()>0){
            sb.deleteCharAt(sb.length()-1);
        }
        return sb.toString();
    }
    @Override
    public View getContentView() {
        // Returns the view built in initViews; it is null until onCreate has run initViews.
        return rootView;
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceivers in onCreate. Receivers left registered on a destroyed
        // activity are reported by Android as leaked.
        unregisterReceivers();
        super.onDestroy();
    }

    
}
