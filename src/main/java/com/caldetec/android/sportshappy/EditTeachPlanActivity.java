/*
 * Lets the user write teaching-plan text for a course and post it to the server. start() builds
 * the intent that carries the course id. onCreate binds the views with ButterKnife, reads that id
 * and wires the confirm button. On success a TechPlanEvent carrying the plan returned by the
 * server is posted to the default EventBus before the activity finishes, so a subscriber elsewhere
 * can refresh its copy.
 */
package com.caldetec.android.sportshappy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldetec.android.sportshappy.entry.EditTeachPlanResult;
import com.caldetec.android.sportshappy.utils.HttpUtils;
import com.caldetec.android.sportshappy.utils.PrefUtils;

import org.greenrobot.eventbus.EventBus;

public class EditTeachPlanActivity extends BaseActivity {
    private static final String TAG = "EditTeachPlanActivity";

    /**
     * Shared by start() and onCreate, so the course id written by one is read by the other.
     */
    public static final String COURSE_ID_EXTRA = "KEY_COURSEID";
    @BindView(R.id.edit_teach_plan_editText) EditText editText;
    @BindView(R.id.edit_teach_plan_okBtn) Button okBtn;

    private String courseId;

    public static void start(Activity activity, String courseId) {
        Intent intent = new Intent(activity, EditTeachPlanActivity.class);
        intent.putExtra(COURSE_ID_EXTRA, courseId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_teach_plan);
        // Must follow setContentView, because binding looks the fields up in the layout just set.
        ButterKnife.bind(this);

        setTitleText("编辑教案");
        initTitleBar();

        courseId = getIntent().getStringExtra(COURSE_ID_EXTRA);

        setupSubmit();
    }

    private void setupSubmit() {
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String content = editText.getText().toString().trim();
                // Content that is empty after trimming only shows a toast, and no request is sent.
                if (content.equals("")) {
                    showToast("请输入内容后再点击确认进行提交");
                } else {
                    HttpUtils.request(EditTeachPlanActivity.this, 1,
                            "http://api.sample.example/clientapi/postWriteTeachingPlan.php", TAG, EditTeachPlanResult.class,
                            new String[]{"uid", "con", "courseid"},
                            new String[]{PrefUtils.getUid(EditTeachPlanActivity.this), content, courseId},
                            new HttpUtils.ResponseCallback<EditTeachPlanResult>() {
                                // Created in onStart and dismissed in onFinish, so this relies on
                                // the request calling onStart before onFinish.
                                private Dialog dialog;
                                @Override
                                public void onStart() {
                                    dialog = showLoadingDialog(TAG);
                                }

                                @Override
                                public void onFailure(String error) {
                                    showToast("编辑教案失败");
                                }

                                @Override
                                public void onFinish() {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onSuccess(EditTeachPlanResult data) {
                                    if (data.isOK()) {
                                        // The event carries the plan text from the server's
                                        // response, not the local editText contents.
                                        EventBus.getDefault().post(new TechPlanEvent(data.getData().getTechPlan()));
                                        showToast("教案更新成功");
                                        finish();
                                    } else {
                                        // On a server-side error the message it returns is shown
                                        // and the activity stays open so the user can retry.
                                        showToast(data.getMsg().getText());
                                    }
                                }

                            });
                }
            }
        });
    }

    /**
     * The layout is set with setContentView in onCreate, so no content view is supplied here.
     */
    @Override
    public View getContentView() {
        return null;
    }


    /**
     * Payload posted on the EventBus after a successful edit. It holds the updated plan text.
     */
    public static class TechPlanEvent {
        private String techPlan;

        public TechPlanEvent(String techPlan) {
            this.techPlan = techPlan;
        }

        public String getTechPlan() {
            return techPlan;
        }
    }
}
