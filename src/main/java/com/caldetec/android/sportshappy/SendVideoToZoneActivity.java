/*
 * Lets the user pick videos, attach a written message and publish them to the class zone named by
 * the launching intent. Picker results arrive through two broadcast receivers that replace the
 * image and video path lists and rebuild the thumbnails. On send, the activity fetches an upload
 * token from the server and uploads every image and video one after another through a Qiniu
 * UploadManager, each completion callback starting the next upload. Once the count of successful
 * uploads equals the file count, it posts the message, the joined video keys and the bucket, then
 * returns the created ids to the caller.
 */
package com.caldetec.android.sportshappy;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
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
import app.util2.DeviceUtils;
import app.util2.HttpTask;
import app.util2.JsonUtils;
import app.util2.Logger;
import app.util2.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import picker.ImagePicker;

/**
 * The shared state for one send attempt (token, handler, bucket and the key lists) lives in
 * fields, because it is filled in by asynchronous callbacks long after submitPost returns.
 */
public class SendVideoToZoneActivity extends BaseActivity {

    private View rootView;
    private EditText contentEditText;
    private ImageButton backButton, okButton;
    private TextView classNameView;
    private ImageView videoUploadView;
    private LinearLayout videoLayout;
    /**
     * Class id taken from the "gradeID" extra; submitPost refuses to send while it is null.
     */
    private String gradeId = null;
    /**
     * Replaced wholesale by imageSelectedReceiver, then rewritten by showImageThumbnails to hold
     * compressed cache copies instead of the picked originals.
     */
    private List<String> imagePaths = new ArrayList<>();
    /**
     * Replaced wholesale by videoSelectedReceiver; these original paths, not the thumbnail files,
     * are what gets uploaded.
     */
    private List<String> videoPaths = new ArrayList<>();
    private static final String TAG = "SendVideoToZoneActivity";
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired, since
     * unregistering a receiver that was never registered throws IllegalArgumentException.
     */
    private BroadcastReceiver imageSelectedReceiver, videoSelectedReceiver;
    /**
     * Kept after the token request so that each chained upload in the completion handler can reuse
     * it.
     */
    private String uploadToken;
    /**
     * One handler serves every upload; it passes itself to the next put call, which is how the
     * sequential chain continues.
     */
    private UpCompletionHandler uploadCompletionHandler;
    /**
     * Overwritten with the "bucket" value of each successful upload response, so the post carries
     * the bucket from the last one.
     */
    private String bucket = "";
    /**
     * Keys returned by the upload service, sorted by upload position; both lists are cleared at
     * the start of each send.
     */
    private List<String> uploadedImageKeys = new ArrayList<>();
    private List<String> uploadedVideoKeys = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before loadIntentExtras, setListeners and registerReceivers, because
        // each of them uses views or receiver objects that initViews creates.
        super.onCreate(savedInstanceState);
        initViews();
        loadIntentExtras();
        setListeners();
        registerReceivers();
    }

    /**
     * Inflates the layout without a parent and creates both receivers; each receiver replaces its
     * path list with the broadcast "list" extra and redraws the matching thumbnails.
     */
    @SuppressLint("InflateParams")
    private void initViews() {
        rootView = getLayoutInflater().inflate(R.layout.send_video_to_zone, null);
        contentEditText = (EditText) rootView.findViewById(R.id.new_post_contentView);
        contentEditText.requestFocus();
        backButton = (ImageButton) rootView.findViewById(R.id.new_post_backBtn);
        okButton = (ImageButton) rootView.findViewById(R.id.new_post_okBtn);
        classNameView = (TextView) rootView.findViewById(R.id.new_post_classNameView);
        videoLayout = (LinearLayout) rootView.findViewById(R.id.new_post_videoLayout);
        videoUploadView = (ImageView) rootView.findViewById(R.id.new_post_videoUpload);
        imageSelectedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The list from the intent becomes imagePaths itself, so the clear and addAll in
                // showImageThumbnails act on this list.
                imagePaths = intent.getStringArrayListExtra("list");
                showImageThumbnails();
            }
        };
        videoSelectedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                videoPaths = intent.getStringArrayListExtra("list");
                showVideoThumbnails();
            }
        };
    }

    /**
     * Compresses every selected image into the cache directory, then swaps the originals in
     * imagePaths for the compressed copies and builds a thumbnail item for each one.
     */
    @SuppressLint("InflateParams")
    private void showImageThumbnails() {
        List<String> compressedList = new ArrayList<>();
        for (int i = 0; i < imagePaths.size(); i++) {
            // The name depends on the current millisecond, so each call of this loop yields a new
            // "summary_" file name unless two iterations land in the same millisecond.
            File file = new File(StorageUtils.getCacheDir(getApplicationContext()), "summary_" + System.currentTimeMillis());
            try {
                BitmapUtils2.compressImage(new File(imagePaths.get(i)), file);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The cache path is recorded even when compression threw, so imagePaths keeps one
            // entry for each picked image.
            compressedList.add(file.getAbsolutePath());
        }
        // Clearing before addAll makes the list hold only the compressed paths, e.g. two picks
        // become two "summary_" paths, not four entries.
        imagePaths.clear();
        imagePaths.addAll(compressedList);
        for (int i = 0; i < imagePaths.size(); i++) {
            final String path = imagePaths.get(i);
            View view = getLayoutInflater().inflate(R.layout.item_media_select, null);
            ImageView thumbnailView = (ImageView) view.findViewById(R.id.item_media_select_thumbnailView);
            ImageView delView = (ImageView) view.findViewById(R.id.item_media_select_delView);
            thumbnailView.setImageURI(Uri.fromFile(new File(path)));
            // Removes by value, so the matching path goes even if earlier deletions shifted the
            // indexes.
            delView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    imagePaths.remove(path);
                }
            });
        }
    }

    private void registerReceivers() {
        // The action strings must match the ones the picker broadcasts; each receiver listens only
        // for its own action.
        IntentFilter filter = new IntentFilter("lNc_imageSelectedAction");
        registerAppReceiver(imageSelectedReceiver, filter);
        IntentFilter filter2 = new IntentFilter("lNc_videoSelectedAction");
        registerAppReceiver(videoSelectedReceiver, filter2);
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // RECEIVER_NOT_EXPORTED exists from TIRAMISU on and keeps other apps' broadcasts out;
        // earlier versions use the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    private void unregisterReceivers() {
        unregisterReceiver(imageSelectedReceiver);
        unregisterReceiver(videoSelectedReceiver);
    }

    /**
     * Rebuilds the video strip: drops earlier thumbnails, makes an 80dp micro thumbnail for each
     * picked video, saves it to the cache and inserts an item with a delete button.
     */
    @SuppressLint("InflateParams")
    private void showVideoThumbnails() {
        // Thumbnails are inserted at index 0, so the last two children are the fixed views; only
        // the children before them are removed, e.g. 5 children lose the first 3.
        if (videoLayout.getChildCount() > 2) {
            videoLayout.removeViews(0, videoLayout.getChildCount() - 2);
        }
        List<String> compressedList = new ArrayList<>();
        for (int i = 0; i < videoPaths.size(); i++) {
            File file = new File(StorageUtils.getCacheDir(getApplicationContext()), "summary_" + System.currentTimeMillis());
            // The dip2px conversion keeps the thumbnail at 80dp on every screen density; the micro
            // kind asks for the small thumbnail.
            Bitmap bitmap = BitmapUtils2.createVideoThumbnail(videoPaths.get(i), DensityUtils.dip2px(getApplicationContext(), 80.0F), DensityUtils.dip2px(getApplicationContext(), 80.0F), MediaStore.Video.Thumbnails.MICRO_KIND);
            BitmapUtils2.saveBitmapToFile(file, bitmap);
            compressedList.add(file.getAbsolutePath());
        }
        for (int i = 0; i < compressedList.size(); i++) {
            final String path = compressedList.get(i);
            final View itemView = getLayoutInflater().inflate(R.layout.item_media_select, null);
            final ImageView thumbnailView = (ImageView) itemView.findViewById(R.id.item_media_select_thumbnailView);
            ImageView delView = (ImageView) itemView.findViewById(R.id.item_media_select_delView);
            thumbnailView.setImageURI(Uri.fromFile(new File(path)));
            // remove by value so earlier deletions do not shift the target
            final String videoPath = videoPaths.get(i);
            delView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deleting a video removes both its strip item and its upload path, so the
                    // send check and the upload list stay in step with what is shown.
                    videoLayout.removeView(itemView);
                    videoPaths.remove(videoPath);
                }
            });
            // Inserting at 0 places each new thumbnail ahead of the fixed trailing views, so the
            // last video in the list ends up first.
            videoLayout.addView(itemView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void loadIntentExtras() {
        // The class name is shown as given; a missing "gradeName" extra leaves the view empty,
        // while a missing "gradeID" blocks sending.
        gradeId = getIntent().getStringExtra("gradeID");
        classNameView.setText(getIntent().getStringExtra("gradeName"));
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitPost();
            }
        });
        videoUploadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMediaChooser();
            }
        });
    }

    /**
     * Configures the picker for videos with a limit of 9, passing the current image count as
     * already selected, and opens it; the chosen paths reach this activity through the receivers.
     */
    private void openMediaChooser() {
        ImagePicker.setSelectedCount(imagePaths.size());
        ImagePicker.setMaxCount(9);
        ImagePicker.reset();
        ImagePicker.showVideosOnly();
        startActivity(new Intent(this, HomeFragmentActivity.class));
    }

    /**
     * Validates the input, shows a non-cancelable loading dialog, requests an upload token, then
     * starts the upload chain at index 0 of allPaths.
     */
    private void submitPost() {
        final String message = contentEditText.getText().toString().trim();
        // Sending needs non-blank trimmed text, a class id and at least one video; otherwise only
        // a toast is shown and nothing is uploaded.
        if (StringUtils.isEmpty(message) || gradeId == null || videoPaths.size() == 0) {
            ToastUtils.show(getApplicationContext(), "请补全全部信息之后再点击发送");
        } else {
            if (imagePaths.size() != 0 || videoPaths.size() != 0) {
                Logger.debug(TAG, "有图片/视频，需要进行上传...");
                String imagesAndVideos = "img:" + imagePaths + ",video:" + videoPaths;
                Logger.debug(TAG, imagesAndVideos);
                // Holds the number of files uploaded so far and doubles as the index of the next
                // file in allPaths.
                final Counter counter = new Counter(0);
                uploadedImageKeys.clear();
                uploadedVideoKeys.clear();
                final LoadingDialog loadingDialog = new LoadingDialog(this);
                // The dialog cannot be cancelled, so it stays until a failure toast or the publish
                // result dismisses it.
                loadingDialog.setCancelable(false);
                loadingDialog.show();
                // Images come first, then videos; the handler relies on this order to tell image
                // keys from video keys.
                final List<String> allPaths = new ArrayList<>();
                allPaths.addAll(imagePaths);
                allPaths.addAll(videoPaths);
                final UploadManager uploadManager = new UploadManager();
                // Runs after each upload: on success it files the key, advances the counter, and
                // either posts once every file is done or uploads the next one.
                uploadCompletionHandler = new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject json) {
                        if (StringUtils.isEmpty(info.error)) { // 上传文件成功
                            bucket = JsonUtils.getString(json, "bucket");
                            // With 1 image and 2 videos, counter value 0 marks an image key and
                            // values 1 and 2 mark video keys.
                            if (counter.getCount() < imagePaths.size()) { // 图片的 key
                                Logger.debug(TAG, "上传成功的是图片，加入到uploadImgKey里边...");
                                uploadedImageKeys.add(JsonUtils.getString(json, "key"));
                            } else { // 视频的 key
                                Logger.debug(TAG, "上传成功的是视频，加入到uploadVideoKey里边...");
                                uploadedVideoKeys.add(JsonUtils.getString(json, "key"));
                            }
                            counter.increment();
                            // Example with no images and 2 videos: the first success makes the
                            // count 1, which is not 2, so the second video is uploaded; the second
                            // success makes it 2 and the post is sent.
                            if (counter.getCount() == allPaths.size()) { // 上传完毕，请求接口
                                Logger.debug(TAG, "上传完毕，请求发帖接口...");
                                new HttpTask(SendVideoToZoneActivity.this, new ResponseCallback() {
                                    @Override
                                    public void onResponse(String resp, String job) {
                                        if (resp == null) {
                                            showToastAndDismiss("发布失败...");
                                        } else {
                                            JSONObject json = JsonUtils.parse(resp);
                                            String code = JsonUtils.getCode(json);
                                            String msg = JsonUtils.getMessage(json);
                                            // Only code 1 counts as success; any other code shows
                                            // the server message and closes the dialog, leaving
                                            // the activity open for another try.
                                            switch (JsonUtils.parseCode(code)) {
                                                case 1:
                                                    onPublishSuccess(json);
                                                    break;
                                                default:
                                                    showToastAndDismiss(msg);
                                                    break;
                                            }
                                        }
                                    }

                                    private void showToastAndDismiss(String msg) {
                                        ToastUtils.show(getApplicationContext(), msg);
                                        loadingDialog.dismiss();
                                    }

                                    private void onPublishSuccess(JSONObject json) {
                                        loadingDialog.dismiss();
                                        // Both arrays come from the response "data" object; the
                                        // loop pairs each id with the video entry at the same
                                        // index.
                                        JSONArray messages = JsonUtils.getArray(JsonUtils.getData(json), "id");
                                        JSONArray videos = JsonUtils.getArray(JsonUtils.getData(json), "video");
                                        List<String> messageIdList = new ArrayList<String>();
                                        List<String> videoList = new ArrayList<String>();
                                        for (int i = 0; i < messages.length(); i++) {
                                            messageIdList.add(JsonUtils.getStringAt(messages, i));
                                            videoList.add(JsonUtils.getStringAt(videos, i));
                                        }
                                        Intent intent = new Intent();
                                        intent.putStringArrayListExtra("id", (ArrayList<String>) messageIdList);
                                        intent.putStringArrayListExtra("video", (ArrayList<String>) videoList);
                                        intent.putExtra("message", message);
                                        // The caller receives the ids, the videos and the trimmed
                                        // message through RESULT_OK, then the activity closes.
                                        setResult(RESULT_OK, intent);
                                        ToastUtils.show(getApplicationContext(), "发布成功...");
                                        finish();
                                    }
                                }).execute(
// @formatter:off
                                        RequestParamsBuilder.buildRequestParams(SendVideoToZoneActivity.this,
                                                "http://www.zone-server.example/clientapi/postToZoneVideo.php",
                                                new String[] {
                                                        "os",
                                                        "deviceID",
                                                        "uid",
                                                        "classID",
                                                        "message",
                                                        "videos",
                                                        "bucket"
                                                },
                                                new String[] {
                                                        "1",
                                                        DeviceUtils.getDeviceId(getApplicationContext()),
                                                        UserUtils.getUid(getApplicationContext()),
                                                        String.valueOf(gradeId),
                                                        message,
                                                        joinUploadedVideoKeys(),
                                                        bucket
                                                }
                                        )
// @formatter:on
                                );
                            } else {
                                Logger.debug(TAG, "还需要继续上传...");
                                Logger.debug(TAG, "上传文件：" + allPaths.get(counter.getCount()));
                                // Uploads the file at the current count with no explicit key; the
                                // stored token is trimmed just as on the first upload.
                                uploadManager.put(allPaths.get(counter.getCount()), null, uploadToken.trim(), uploadCompletionHandler, null);
                            }
                        } else {
                            // A failed upload stops the chain, because no further put is made; the
                            // next send starts over with a new counter and empty key lists.
                            ToastUtils.show(getApplicationContext(), "上传文件过程中失败，请重试...");
                            loadingDialog.dismiss();
                        }
                        Logger.debug(TAG, "key:" + key + ",resInfo:" + info.toString() + ",json:" + json);
                    }
                };
                // Token request; only code 1 starts the first upload, and a null response or any
                // other code closes the dialog after a toast.
                new HttpTask(getApplicationContext(), new ResponseCallback() {
                    @Override
                    public void onResponse(String resp, String job) {
                        if (resp == null) {
                            showToastAndDismiss("上传文件失败，请重试...");
                        } else {
                            JSONObject json = JsonUtils.parse(resp);
                            String code = JsonUtils.getCode(json);
                            switch (JsonUtils.parseCode(code)) {
                                case 1:
                                    onTokenReceived(JsonUtils.getString(json, "data"));
                                    break;
                                default:
                                    showToastAndDismiss("上传文件失败，请重试...");
                                    break;
                            }
                        }
                    }

                    private void showToastAndDismiss(String msg) {
                        ToastUtils.show(getApplicationContext(), msg);
                        loadingDialog.dismiss();
                    }

                    // The "data" string is both stored for later uploads and used for the first
                    // put, which uploads allPaths[0] since the counter is still 0.
                    private void onTokenReceived(String token) {
                        uploadToken = token;
                        uploadManager.put(allPaths.get(counter.getCount()), null, token.trim(), uploadCompletionHandler, null);
                    }
                }).execute(
// @formatter:off
                        RequestParamsBuilder.buildRequestParams(SendVideoToZoneActivity.this,
                                "http://www.zone-server.example/clientapi/requestToken.php",
                                new String[] {
                                        "os",
                                        "deviceID",
                                        "uid"
                                },
                                new String[] {
                                        "1",
                                        DeviceUtils.getDeviceId(getApplicationContext()),
                                        UserUtils.getUid(getApplicationContext())
                                }
                        )
// @formatter:on
                );
            }
        }
    }

    private String joinUploadedImageKeys() {
        StringBuilder sb = new StringBuilder();
        for (String item : uploadedImageKeys) {
            sb.append(item).append(";");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Joins the video keys with ";" and drops the trailing separator, e.g. ["a","b"] gives "a;b;"
     * and then "a;b"; an empty list gives "".
     */
    private String joinUploadedVideoKeys() {
        StringBuilder sb = new StringBuilder();
        for (String item : uploadedVideoKeys) {
            sb.append(item).append(";");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Supplies the view inflated in initViews; it is null before initViews runs.
     */
    @Override
    public View getContentView() {
        return rootView;
    }

    @Override
    protected void onDestroy() {
        // Receivers are unregistered before the base teardown so no picker broadcast reaches an
        // activity that is being destroyed.
        unregisterReceivers();
        super.onDestroy();
    }

}
