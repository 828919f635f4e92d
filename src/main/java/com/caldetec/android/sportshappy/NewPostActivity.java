/*
 * Lets the user write a post, pick a class, attach images and videos, and send it. Media choices
 * arrive through two broadcast receivers that are registered in onCreate and unregistered in
 * onDestroy; each receiver replaces its path list and rebuilds its row of thumbnails. On send, a
 * post without media goes straight to the post endpoint. With media, an upload token is requested
 * first, and then the files are uploaded one after another through a shared completion handler
 * that sorts the returned keys into image and video lists; after the last file it sends the post
 * with the joined keys and the bucket. The class list comes from the launching intent and is
 * fetched from the server only when that list is empty.
 */
package com.caldetec.android.sportshappy;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.storage.StorageUtils;

import picker.ImagePicker;

import com.learnncode.mediachooser.activity.HomeFragmentActivity;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.caldetec.android.sportshappy.ui.LoadingDialog;
import com.caldetec.android.sportshappy.utils.BitmapUtils2;
import com.caldetec.android.sportshappy.utils.Counter;
import com.caldetec.android.sportshappy.utils.ListSelectDialog;
import com.caldetec.android.sportshappy.utils.RequestParamsBuilder;
import com.caldetec.android.sportshappy.utils.StringUtils;
import com.caldetec.android.sportshappy.utils.ToastUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util2.DensityUtils;
import app.util2.DeviceUtils;
import app.util2.HttpTask;
import app.util2.JsonUtils;
import app.util2.Logger;
import app.util2.MapUtils;
import app.util2.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewPostActivity extends BaseActivity {

    private static final String TAG = "NewPostActivity";

    private View contentView;

    private EditText contentEditText;

    private ImageButton backButton;
    private ImageButton okButton;

    private TextView classNameView;

    private View classNameLayout;
    private List<Map<String, Object>> classList;
    /**
     * -1 means no class has been chosen yet. submitPost refuses to send while it stays -1, and
     * showClassDialog sets it from the chosen entry's id.
     */
    private int classId = -1;

    private LinearLayout imgLayout;
    private ImageView imgUploadView;
    private LinearLayout videoLayout;
    private ImageView videoUploadView;

    private BroadcastReceiver imageSelectedReceiver;
    private BroadcastReceiver videoSelectedReceiver;
    /**
     * Replaced by the list in each selection broadcast, then refilled with scaled cache copies by
     * refreshImageViews. The upload sends these copies, images before videos.
     */
    private List<String> imagePaths = new ArrayList<String>();
    /**
     * Holds the original video paths from the last selection broadcast, minus any deleted items;
     * only their thumbnails are written to the cache.
     */
    private List<String> videoPaths = new ArrayList<String>();

    /**
     * Saved from the token response so that later puts in the completion handler can reuse it.
     */
    private String uploadToken;
    /**
     * Overwritten by every successful upload response, so the post carries the bucket from the
     * last file uploaded.
     */
    private String bucket = "";
    private List<String> uploadImgKeys = new ArrayList<String>();
    private List<String> uploadVideoKeys = new ArrayList<String>();
    /**
     * Kept in a field so that each completion can pass this same handler to the next put, which
     * chains the uploads one at a time.
     */
    private UpCompletionHandler uploadCompletionHandler;

    private Dialog classDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run first, because the click bindings and the receiver registration below
        // use the views and receivers it creates.
        initViews();
        loadClassDataFromIntent();
        bindClickListeners();
        registerReceivers();
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        // Inflated without a parent and handed out through getContentView instead of being set
        // here.
        contentView = getLayoutInflater().inflate(R.layout.new_post, null);
        contentEditText = (EditText) contentView.findViewById(R.id.new_post_contentView);
        contentEditText.requestFocus();
        backButton = (ImageButton) contentView.findViewById(R.id.new_post_backBtn);
        okButton = (ImageButton) contentView.findViewById(R.id.new_post_okBtn);
        classNameView = (TextView) contentView.findViewById(R.id.new_post_classNameView);
        classNameLayout = contentView.findViewById(R.id.new_post_classNameLayout);
        imgLayout = (LinearLayout) contentView.findViewById(R.id.new_post_imgLayout);
        imgUploadView = (ImageView) contentView.findViewById(R.id.new_post_imgUpload);
        videoLayout = (LinearLayout) contentView.findViewById(R.id.new_post_videoLayout);
        videoUploadView = (ImageView) contentView.findViewById(R.id.new_post_videoUpload);
        // Each selection broadcast carries the full chosen list under "list", so it replaces the
        // previous selection instead of adding to it.
        imageSelectedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                imagePaths = intent.getStringArrayListExtra("list");
                refreshImageViews();
            }
        };
        videoSelectedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                videoPaths = intent.getStringArrayListExtra("list");
                refreshVideoViews();
            }
        };
    }

    @SuppressLint("InflateParams")
    private void refreshImageViews() {
        // Keeps the last two children, which are not item views added here, and drops every
        // earlier one; for example, with 5 children it removes indices 0 to 2. New items are
        // inserted at index 0, so they always sit before those two.
        if (imgLayout.getChildCount() > 2) {
            imgLayout.removeViews(0, imgLayout.getChildCount() - 2);
        }

        List<String> temp = new ArrayList<String>();
        for (int i = 0; i < imagePaths.size(); i++) {
            // Each selected image is scaled into a new cache file named after the current time.
            // The cache path is added whether or not scaling threw, so imagePaths ends up listing
            // the cache copies, not the originals.
            File cache = new File(StorageUtils.getCacheDir(getApplicationContext()),
                    "summary_" + System.currentTimeMillis());
            try {
                BitmapUtils2.scaleImageFile(new File(imagePaths.get(i)), cache);
            } catch (Exception e) {
                e.printStackTrace();
            }
            temp.add(cache.getAbsolutePath());
        }
        imagePaths.clear();
        imagePaths.addAll(temp);


        // Each item is inserted at index 0, so the items appear in reverse order and the last path
        // ends up in the first position.
        for (int i = 0; i < imagePaths.size(); i++) {
            final String path = imagePaths.get(i);
            final View itemView = getLayoutInflater().inflate(R.layout.item_media_select, null);
            ImageView thumbnailView = (ImageView) itemView.findViewById(R.id.item_media_select_thumbnailView);
            ImageView delView = (ImageView) itemView.findViewById(R.id.item_media_select_delView);
            thumbnailView.setImageURI(Uri.fromFile(new File(path)));
            // Deleting removes both the row and the matching path, so a later submit no longer
            // uploads that image.
            delView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgLayout.removeView(itemView);
                    imagePaths.remove(path);
                }
            });
            imgLayout.addView(itemView, 0, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void registerReceivers() {
        IntentFilter imgFilter = new IntentFilter("lNc_imageSelectedAction");
        registerAppReceiver(imageSelectedReceiver, imgFilter);
        IntentFilter videoFilter = new IntentFilter("lNc_videoSelectedAction");
        registerAppReceiver(videoSelectedReceiver, videoFilter);
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 on, the receiver is registered as not exported, so only broadcasts sent from
        // within this app reach it. Older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    private void unregisterReceivers() {
        // Pairs with registerReceivers in onCreate. Both receivers must still be registered here,
        // because unregisterReceiver throws IllegalArgumentException for an unknown receiver.
        unregisterReceiver(imageSelectedReceiver);
        unregisterReceiver(videoSelectedReceiver);
    }

    @SuppressLint("InflateParams")
    private void refreshVideoViews() {
        // Same trimming as in refreshImageViews: the last two children stay, and new items go in
        // front of them.
        if (videoLayout.getChildCount() > 2) {
            videoLayout.removeViews(0, videoLayout.getChildCount() - 2);
        }

        // 生成每个视频预览图
        List<String> thumbnailList = new ArrayList<String>();
        // Each thumbnail is 80 dp square, converted to pixels for the device density and saved to
        // the cache; videoPaths itself is left unchanged.
        for (int i = 0; i < videoPaths.size(); i++) {
            File cache = new File(StorageUtils.getCacheDir(getApplicationContext()),
                    "summary_" + System.currentTimeMillis());
            BitmapUtils2.saveBitmapToFile(cache,
                    BitmapUtils2.createVideoThumbnail(videoPaths.get(i),
                            DensityUtils.dip2px(getApplicationContext(), 80f),
                            DensityUtils.dip2px(getApplicationContext(), 80f),
                            3));
            thumbnailList.add(cache.getAbsolutePath());
        }

        for (int i = 0; i < thumbnailList.size(); i++) {
            final String path = thumbnailList.get(i);
            final View itemView = getLayoutInflater().inflate(R.layout.item_media_select, null);
            ImageView thumbnailView = (ImageView) itemView.findViewById(R.id.item_media_select_thumbnailView);
            ImageView delView = (ImageView) itemView.findViewById(R.id.item_media_select_delView);
            thumbnailView.setImageURI(Uri.fromFile(new File(path)));
            // The thumbnail at index i belongs to videoPaths at index i, so deleting removes the
            // original video path, not the thumbnail path.
            final String videoPath = videoPaths.get(i);
            delView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    videoLayout.removeView(itemView);
                    videoPaths.remove(videoPath);
                }
            });
            videoLayout.addView(itemView, 0, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @SuppressWarnings("unchecked")
    private void loadClassDataFromIntent() {
        // The list may be empty; chooseClass then fetches the classes and appends them to this
        // same list.
        classList = (List<Map<String, Object>>) getIntent().getSerializableExtra("classData");
    }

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
        classNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseClass();
            }
        });
        imgUploadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImagePicker();
            }
        });
        videoUploadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVideoPicker();
            }
        });
    }

    private void openImagePicker() {
        // Each picker is told how many items of the other media kind are already chosen, with a
        // cap of 9, and then the shared picker activity opens. Its results come back through the
        // broadcasts registered in onCreate.
        ImagePicker.setSelectedCount(videoPaths.size());
        ImagePicker.setMaxCount(9);
        ImagePicker.showImagesOnly();
        Intent intent = new Intent(this, HomeFragmentActivity.class);
        startActivity(intent);
    }

    private void openVideoPicker() {
        // Mirrors openImagePicker with the counts swapped and only videos shown.
        ImagePicker.setSelectedCount(imagePaths.size());
        ImagePicker.setMaxCount(9);
        ImagePicker.showVideosOnly();
        Intent intent = new Intent(this, HomeFragmentActivity.class);
        startActivity(intent);
    }

    private void submitPost() {
        final String message = contentEditText.getText().toString().trim();
        // Both a non-blank message and a chosen class are required; otherwise a toast asks for
        // complete input and nothing is sent.
        if (StringUtils.isEmpty(message) || classId == -1) {
            ToastUtils.show(getApplicationContext(), "请补全全部信息之后再点击发送");
            return;
        }

        // With no media, a single post request is sent with empty imgs, videos and bucket fields.
        if (imagePaths.size() == 0 && videoPaths.size() == 0) {
            new HttpTask(NewPostActivity.this, new ResponseCallback() {
                @Override
                public void onResponse(String result, String errorCode) {
                    if (result == null) {
                        showToast("发帖失败...");
                    } else {
                        JSONObject jsonObj = JsonUtils.parse(result);
                        String code = JsonUtils.getCode(jsonObj);
                        String msg = JsonUtils.getMessage(jsonObj);

                        // A parsed code of 1 counts as success, which shows a toast and closes the
                        // activity; any other code shows the server's message.
                        switch (JsonUtils.parseCode(code)) {
                            case 1:
                                showSuccess(jsonObj);
                                break;
                            default:
                                showToast(msg);
                        }
                    }
                }

                private void showToast(String message) {
                    ToastUtils.show(getApplicationContext(), message);
                }

                private void showSuccess(JSONObject jsonObj) {
                    ToastUtils.show(getApplicationContext(), "发帖成功...");
                    finish();
                }
            }, true, true, null, R.string.new_post_sending, false, false).execute(
                    RequestParamsBuilder.buildRequestParams(NewPostActivity.this,
                            "http://www.sportsclub.example/clientapi/sendPost.php",
                            new String[]{"os", "deviceID", "uid", "classID", "message", "imgs", "videos", "bucket"},
                            new String[]{"1", DeviceUtils.getDeviceId(getApplicationContext()),
                                    UserUtils.getUid(getApplicationContext()), String.valueOf(classId), message, "", "", ""})
            );
        } else {
            Logger.debug(TAG, "有图片/视频，需要进行上传...");
            Logger.debug(TAG, "img:" + imagePaths + ",video:" + videoPaths);
            // Counts completed uploads and doubles as the index of the next file in allPaths.
            final Counter counter = new Counter(0);

            // Keys from an earlier failed attempt are cleared so that a retry does not send them
            // twice.
            uploadImgKeys.clear();
            uploadVideoKeys.clear();

            final LoadingDialog loadingDialog = new LoadingDialog(NewPostActivity.this);
            // The dialog cannot be cancelled; it is dismissed only on an upload error, a failed
            // token request or the post's response.
            loadingDialog.setCancelable(false);
            loadingDialog.show();

            // Images come first, then videos. The completion handler relies on this order to tell
            // which kind of file each finished upload was.
            final List<String> allPaths = new ArrayList<String>();
            allPaths.addAll(imagePaths);
            allPaths.addAll(videoPaths);

            final UploadManager uploadManager = new UploadManager();

            uploadCompletionHandler = new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo resInfo, JSONObject json) {
                    // Any upload error stops the chain: the dialog closes and no further put or
                    // post is made, so the user must press send again.
                    if (!StringUtils.isEmpty(resInfo.error)) {
                        ToastUtils.show(getApplicationContext(),
                                "上传文件过程中失败，请重试...");
                        loadingDialog.dismiss();
                    } else {
                        bucket = JsonUtils.getString(json, "bucket");
                        // 上传成功之后，counter加1
                        if (counter.getCount() < imagePaths.size()) {
                            Logger.debug(TAG, "上传成功的是图片，加入到uploadImgKey里边...");
                            uploadImgKeys.add(JsonUtils.getString(json, "key"));
                        } else {
                            Logger.debug(TAG, "上传成功的是视频，加入到uploadVideoKey里边...");
                            uploadVideoKeys.add(JsonUtils.getString(json, "key"));
                        }

                        counter.increment();

                        // After the last file, the post request carries the joined image keys, the
                        // joined video keys and the bucket.
                        if (counter.getCount() == allPaths.size()) {
                            Logger.debug(TAG, "上传完毕，请求发帖接口...");
                            new HttpTask(NewPostActivity.this, new ResponseCallback() {
                                @Override
                                public void onResponse(String result, String errorCode) {
                                    if (result == null) {
                                        showToast("发帖失败...");
                                    } else {
                                        JSONObject jsonObj = JsonUtils.parse(result);
                                        String code = JsonUtils.getCode(jsonObj);
                                        String msg = JsonUtils.getMessage(jsonObj);

                                        switch (JsonUtils.parseCode(code)) {
                                            case 1:
                                                showSuccess(jsonObj);
                                                break;
                                            default:
                                                showToast(msg);
                                        }
                                    }
                                }

                                // Both the failure path and the success path of this callback
                                // close the loading dialog that was opened before the token
                                // request.
                                private void showToast(String message) {
                                    ToastUtils.show(getApplicationContext(), message);
                                    loadingDialog.dismiss();
                                }

                                private void showSuccess(JSONObject jsonObj) {
                                    loadingDialog.dismiss();
                                    ToastUtils.show(getApplicationContext(), "发帖成功...");
                                    finish();
                                }
                            }).execute(RequestParamsBuilder.buildRequestParams(NewPostActivity.this,
                                    "http://www.sportsclub.example/clientapi/sendPost.php",
                                    new String[]{"os", "deviceID", "uid", "classID", "message", "imgs", "videos", "bucket"},
                                    new String[]{"1", DeviceUtils.getDeviceId(getApplicationContext()),
                                            UserUtils.getUid(getApplicationContext()), String.valueOf(classId), message,
                                            joinImageKeys(), joinVideoKeys(), bucket}));
                        } else {
                            Logger.debug(TAG, "还需要继续上传...");
                            Logger.debug(TAG, "上传文件：" + allPaths.get(counter.getCount()));
                            // Otherwise the file at index count is uploaded next, with the saved
                            // token and this same handler.
                            uploadManager.put(allPaths.get(counter.getCount()), null, uploadToken.trim(), uploadCompletionHandler, null);
                        }
                    }
                    // This runs after either branch, so failed uploads are logged as well.
                    Logger.debug(TAG, "key:" + key + ",resInfo:" + resInfo.toString() + ",json:" + json);
                }
            };

            // 先获取七牛的token，然后在onResponse里面对图片进行上传
            new HttpTask(getApplicationContext(), new ResponseCallback() {
                @Override
                public void onResponse(String result, String errorCode) {
                    // A null result or a non-success code ends the attempt with a toast and closes
                    // the loading dialog.
                    if (result == null) {
                        showToast("上传文件失败，请重试...");
                    } else {
                        JSONObject jsonObj = JsonUtils.parse(result);
                        String code = JsonUtils.getCode(jsonObj);

                        switch (JsonUtils.parseCode(code)) {
                            case 1:
                                onTokenReceived(JsonUtils.getString(jsonObj, "data"));
                                break;
                            default:
                                showToast("上传文件失败，请重试...");
                        }
                    }
                }

                private void showToast(String message) {
                    ToastUtils.show(getApplicationContext(), message);
                    loadingDialog.dismiss();
                }

                // Stores the token and starts the chain with the file at index 0, since counter is
                // still 0 here. Every later file is started from the completion handler.
                private void onTokenReceived(String token) {
                    uploadToken = token;
                    uploadManager.put(allPaths.get(counter.getCount()), null, token.trim(), uploadCompletionHandler, null);
                }
            }).execute(RequestParamsBuilder.buildRequestParams(this,
                    "http://www.sportsclub.example/clientapi/requestToken.php",
                    new String[]{"os", "deviceID", "uid"}, new String[]{"1",
                            DeviceUtils.getDeviceId(getApplicationContext()), UserUtils.getUid(getApplicationContext())}));

        }
    }

    private String joinImageKeys() {
        StringBuilder keyBuilder = new StringBuilder();
        for (String key : uploadImgKeys) {
            keyBuilder.append(key).append(";");
        }
        // Joins the keys with ";" in upload order; for example, [a, b] gives "a;b". An empty list
        // gives an empty string, because removing the trailing separator is skipped.
        if (keyBuilder.length() > 0) {
            keyBuilder.deleteCharAt(keyBuilder.length() - 1);
        }
        return keyBuilder.toString();
    }

    /**
     * Joins the video keys the same way joinImageKeys joins the image keys.
     */
    private String joinVideoKeys() {
        StringBuilder keyBuilder = new StringBuilder();
        for (String key : uploadVideoKeys) {
            keyBuilder.append(key).append(";");
        }
        if (keyBuilder.length() > 0) {
            keyBuilder.deleteCharAt(keyBuilder.length() - 1);
        }
        return keyBuilder.toString();
    }

    private void chooseClass() {
        // Uses the list passed in by the intent when it has entries. Otherwise it fetches the
        // user's classes and shows the dialog once they arrive.
        if (classList.size() != 0) {
            showClassDialog();
        } else {
            new HttpTask(NewPostActivity.this, new ResponseCallback() {
                @Override
                public void onResponse(String result, String errorCode) {
                    if (result == null) {
                        showToast("获取班级列表失败，请重试...");
                    } else {
                        JSONObject jsonObj = JsonUtils.parse(result);
                        String code = JsonUtils.getCode(jsonObj);
                        String msg = JsonUtils.getMessage(jsonObj);

                        switch (JsonUtils.parseCode(code)) {
                            case 1:
                                showSuccess(jsonObj);
                                break;
                            default:
                                showToast(msg);
                        }
                    }
                }

                private void showToast(String message) {
                    ToastUtils.show(getApplicationContext(), message);
                }

                private void showSuccess(JSONObject jsonObj) {
                    JSONArray jsonArray = JsonUtils.getArray(jsonObj, "data");
                    // A missing data array means the user has no classes, so the dialog is not
                    // shown.
                    if (jsonArray == null) {
                        ToastUtils.show(getApplicationContext(), "您还未加入任何班级");
                        return;
                    }

                    String[] infoStrs = new String[]{"name", "id"};
                    // Each entry becomes a map with "name" and "id" keys and is appended to
                    // classList, which the dialog indexes by position.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String[] itemValues = JsonUtils.getValues(jsonArray, infoStrs, i);
                        classList.add(MapUtils.toMap(infoStrs, (Object[]) itemValues));
                    }

                    showClassDialog();
                }
            }, true, true, null, R.string.class_info_get, true, true)
                    .execute(RequestParamsBuilder.buildRequestParams(this,
                            "http://www.sportsclub.example/clientapi/getClassListForShort.php",
                            new String[]{"os", "deviceID", "uid"},
                            new String[]{"1", DeviceUtils.getDeviceId(getApplicationContext()),
                                    UserUtils.getUid(getApplicationContext())}));
        }
    }

    private void showClassDialog() {
        if (classList.size() == 0) {
            ToastUtils.show(getApplicationContext(), "您还未加入任何班级哦");
        } else {
            // Names are built in list order, so a dialog position equals the matching index into
            // classList.
            String[] classNames = new String[classList.size()];
            for (int i = 0; i < classNames.length; i++) {
                classNames[i] = classList.get(i).get("name").toString();
            }

            classDialog = ListSelectDialog.showListSelectDialog(NewPostActivity.this, classNames,
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            classNameView.setText(classList.get(position).get("name").toString());
                            // The id value must be an integer string, since parseInt throws
                            // otherwise. Setting classId lifts the block in submitPost.
                            classId = Integer.parseInt(classList.get(position).get("id").toString());
                            classDialog.dismiss();
                        }
                    });
            classDialog.show();
        }
    }

    @Override
    public View getContentView() {
        // Returns the view inflated in initViews.
        return contentView;
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the superclass teardown, matching the registration done in onCreate.
        unregisterReceivers();
        super.onDestroy();
    }
}
