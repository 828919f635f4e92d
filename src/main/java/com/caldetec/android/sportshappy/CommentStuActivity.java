/*
 * Lets the user write a star rating and a text comment for one student in one course, with
 * optional images, and send it to the server. Tapping the add-image view opens an external picker,
 * which answers with a broadcast that the receiver registered in onCreate picks up. The chosen
 * images are scaled into the cache directory and shown as thumbnails. On submit, any images not
 * yet uploaded are uploaded first, and the comment is then posted over HTTP. On success a
 * CommentEvent is posted on EventBus and the activity finishes.
 */
package com.caldetec.android.sportshappy;

import android.app.Activity;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.learnncode.mediachooser.activity.HomeFragmentActivity;
import com.caldetec.android.sportshappy.utils.BitmapUtils2;
import com.caldetec.android.sportshappy.utils.ImageUploader;
import com.caldetec.android.sportshappy.utils.RequestParamsBuilder;
import com.caldetec.android.sportshappy.utils.StringUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util2.DeviceUtils;
import app.util2.HttpTask;
import app.util2.JsonUtils;
import app.util2.Logger;
import app.util2.ResponseCallback;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import picker.ImagePicker;

import app.storage.StorageUtils;

/**
 * The student and course ids come from the launching intent, so open this screen through start()
 * so that both extras are set.
 */
public class CommentStuActivity extends BaseActivity {
    private static final String TAG = "CommentStuActivity";

    @BindView(R.id.comment_ratingBar)
    RatingBar ratingBar;

    @BindView(R.id.comment_editText)
    EditText commentView;

    @BindView(R.id.comment_contentView)
    LinearLayout commentContentView;

    @BindView(R.id.comment_rootView)
    LinearLayout commentRootView;

    @BindView(R.id.comment_stu_imgLayout)
    LinearLayout imgLayout;

    @BindView(R.id.comment_stu_imgView)
    ImageView addImgView;

    private String stuId;
    private String courseId;

    /**
     * Created and registered in onCreate and unregistered in onDestroy, so it lives only as long
     * as the activity.
     */
    private BroadcastReceiver imageSelectReceiver;

    /**
     * Returned by a successful upload and sent with the comment; when it is null an empty string
     * is sent instead.
     */
    private String bucket;
    /**
     * After showSelectedImages these are paths of scaled copies in the cache directory, not the
     * picker's original files.
     */
    private List<String> selectedImagePaths = new ArrayList<>();
    /**
     * Uploads count as current only while this list has the same size as selectedImagePaths. A new
     * selection, a deletion or registering the receiver resets it, which forces a fresh upload on
     * the next submit.
     */
    private List<String> uploadedImagePaths = new ArrayList<>();

    private void initImageReceiver() {
        imageSelectReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each broadcast replaces the whole selection rather than adding to it, so the
                // upload state is reset as well.
                selectedImagePaths = intent.getStringArrayListExtra("list");
                uploadedImagePaths = new ArrayList<>();
                Logger.log(TAG, "选择的图片:" + selectedImagePaths);

                showSelectedImages();
            }
        };
    }

    private void showSelectedImages() {
        // Removes the thumbnails of the previous selection and keeps the layout's last two
        // children, because new thumbnails are inserted in front of them.
        if (imgLayout.getChildCount() > 2) {
            imgLayout.removeViews(0, imgLayout.getChildCount() - 2);
        }

        // 将选中的图片处理后存入缓存目录
        List<String> list = new ArrayList<>();
        for (int i = 0; i < selectedImagePaths.size(); i++) {
            // The timestamp is the same for a whole batch, so the index suffix keeps file names
            // distinct, e.g. feedback_<t>_0 and feedback_<t>_1.
            File dest = new File(StorageUtils.getCacheDir(getApplicationContext()), "feedback_" + System.currentTimeMillis() + "_" + i);
            try {
                BitmapUtils2.scaleImageFile(new File(selectedImagePaths.get(i)), dest);
            } catch (Exception e) {
                e.printStackTrace();
            }

            list.add(dest.getAbsolutePath());
        }
        // The list is refilled in place so that later uploads and previews use the scaled cache
        // copies.
        selectedImagePaths.clear();
        selectedImagePaths.addAll(list);

        // 添加已经选中的图片
        for (int i = selectedImagePaths.size() - 1; i >= 0; i--) {
            final String imagePath = selectedImagePaths.get(i);

            View itemView = getLayoutInflater().inflate(R.layout.item_media_select, null);
            ImageView thumbnailView = (ImageView) itemView.findViewById(R.id.item_media_select_thumbnailView);
            ImageView deleteView = (ImageView) itemView.findViewById(R.id.item_media_select_delView);

            thumbnailView.setImageURI(Uri.fromFile(new File(imagePath)));
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgLayout.removeView(itemView);
                    selectedImagePaths.remove(imagePath);
                    // Clearing the uploaded list makes the sizes differ, so the next submit
                    // uploads the reduced set again.
                    uploadedImagePaths.clear();
                }
            });
            thumbnailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is looked up at click time, so it stays correct after other
                    // thumbnails have been deleted.
                    MediaShowActvity.start(CommentStuActivity.this, getSelectedImagePaths(), selectedImagePaths.indexOf(imagePath));
                }
            });

            imgLayout.addView(itemView, 0, new ViewGroup.LayoutParams(-2, -2));
        }
    }

    private List<String> getSelectedImagePaths() {
        List<String> paths = new ArrayList<>();
        for (String path : selectedImagePaths) {
            paths.add("file://" + path); // 本地文件给 ImageLoader 要加 file://
        }
        return paths;
    }

    private void registerImageReceiver() {
        // The action must match the one the picker broadcasts. On API 33 and later the receiver is
        // registered as not exported, so only this app can reach it.
        IntentFilter filter = new IntentFilter("lNc_imageSelectedAction");
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(imageSelectReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(imageSelectReceiver, filter);
        }

        uploadedImagePaths.clear();
    }

    private void unregisterImageReceiver() {
        unregisterReceiver(imageSelectReceiver);
    }

    public static void start(Activity activity, String stuId, String courseId) {
        Intent intent = new Intent(activity, CommentStuActivity.class);
        // These extra keys must match the ones read in onCreate.
        intent.putExtra("stuID", stuId);
        intent.putExtra("courseID", courseId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_stu);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        stuId = intent.getStringExtra("stuID");
        courseId = intent.getStringExtra("courseID");

        setTitleText("写点评");

        showRightTextButton();
        setRightTextButton("完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitComment();
            }
        });
        initTitleBar();

        // The receiver must be built before it is registered, or a null receiver would be passed
        // to registerReceiver.
        initImageReceiver();
        registerImageReceiver();

        bindAddImageClick();
    }

    private void goHome() {
        // Resets the shared picker settings before each launch and limits it to at most 9 images
        // with no video. The selection comes back through imageSelectReceiver, not through an
        // activity result.
        ImagePicker.reset();
        ImagePicker.setMaxCount(9);
        ImagePicker.showImagesOnly();

        Intent intent = new Intent(this, HomeFragmentActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterImageReceiver();
    }

    @Override
    public View getContentView() {
        return null;
    }

    /**
     * Runs in at most two passes. Say three images are selected and none are uploaded: the sizes
     * differ, so it uploads and returns. The success callback stores three server paths and calls
     * this method again, and now the sizes match, so the request is sent.
     */
    private void submitComment() {
        // Whitespace-only text counts as empty, so nothing is uploaded or sent.
        if (StringUtils.isEmpty(commentView.getText().toString().trim())) {
            showToast("请填写内容之后再点击提交");
            return;
        }

        // 有未上传的图片时先上传，成功后再提交
        if (selectedImagePaths.size() != 0 && selectedImagePaths.size() != uploadedImagePaths.size()) {
            ImageUploader.uploadImages(this, getSelectedImageFiles(), new ImageUploader.UploadCallback() {
                @Override
                public void onUploadSuccess(String bu, List<String> pathList, Dialog parentDialog) {
                    bucket = bu;
                    uploadedImagePaths = pathList;

                    // Re-entering here sends the comment with the bucket and paths just stored.
                    submitComment();
                }

                @Override
                public void onUploadFailed() {
                    // The comment is not sent when the upload fails, and the upload state is left
                    // unchanged.
                    showToast("由于上传图片失败，评论失败");
                }
            });

            return;
        }

        new HttpTask(this, new ResponseCallback() {
            @Override
            public void onResponse(String data, String tips) {
                if (data == null) {
                    showMessage("由于网络原因，评论失败");
                } else {
                    JSONObject jsonObject = JsonUtils.parse(data);
                    String code = JsonUtils.getCode(jsonObject);
                    String message = JsonUtils.getMessage(jsonObject);

                    // Only code 1 counts as success. Every other code shows the server's message
                    // and keeps the screen open so the user can retry.
                    switch (JsonUtils.parseCode(code)) {
                        case 1:
                            CommentStuActivity.this.showToast("评论成功");
                            // Lets other screens learn which student and course were just
                            // commented on.
                            EventBus.getDefault().post(new CommentEvent(stuId, courseId));
                            finish();
                            break;
                        default:
                            showMessage(message);
                            break;
                    }
                }
            }

            private void showMessage(String message) {
                CommentStuActivity.this.showToast(message);
            }
        }, R.string.normal_net_handle, false, false)
                .execute(new Map[]{RequestParamsBuilder.buildRequestParams(this,
                        "https://www.coachapp.example/clientapi/commentTryStudent.php",
                        new String[]{"os", "deviceID", "coachID", "studentID", "comment", "star", "courseID", "bucket",
                                "imgs"},
                        new String[]{"1", DeviceUtils.getDeviceId(this), UserUtils.getUid(this), stuId,
                                commentView.getText().toString(), String.valueOf((int) ratingBar.getRating()), courseId,
                                bucket == null ? "" : bucket, joinUploadedImages()})});
    }

    /**
     * Joins the server paths with ";" and drops the trailing separator, e.g. ["a","b"] gives
     * "a;b". A null or empty list gives "".
     */
    private String joinUploadedImages() {
        if (uploadedImagePaths == null || uploadedImagePaths.size() == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < uploadedImagePaths.size(); i++) {
            sb.append(uploadedImagePaths.get(i));
            sb.append(";");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Builds the upload input from the current selection, in list order.
     */
    private File[] getSelectedImageFiles() {
        File[] files = new File[selectedImagePaths.size()];
        for (int i = 0; i < files.length; i++) {
            files[i] = new File(selectedImagePaths.get(i));
        }
        return files;
    }

    private void bindAddImageClick() {
        addImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHome();
            }
        });
    }

    /**
     * The EventBus payload sent after a successful comment, holding the ids this activity was
     * started with.
     */
    public static class CommentEvent {
        private String stuId;
        private String courseId;

        public CommentEvent(String stuId, String courseId) {
            this.stuId = stuId;
            this.courseId = courseId;
        }

        public String getStuId() {
            return stuId;
        }

        public String getCourseId() {
            return courseId;
        }
    }
}
