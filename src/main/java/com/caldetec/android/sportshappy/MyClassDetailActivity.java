/*
 * Shows one course in three swipeable pages: details, summary and teaching plan. onCreate reads
 * the course id and the summary flag from the intent. It wires three tab buttons to pager
 * positions 0, 1 and 2, adds a roll-call button for any role other than 1, then calls
 * fetchDetails. Only a successful server reply reaches showPages, which attaches the adapter, so
 * the pager stays empty after any failure. The tab buttons and the adapter share one position
 * order, and the summary flag jumps to position 1 once the pages exist.
 */
package com.caldetec.android.sportshappy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.caldetec.android.sportshappy.fragments.ClassTechPlanFragment;
import com.caldetec.android.sportshappy.fragments.MyClassDetailsFragment;
import com.caldetec.android.sportshappy.fragments.MyClassSummaryFragment;
import com.caldetec.android.sportshappy.utils.PrefUtils;
import com.caldetec.android.sportshappy.utils.RequestParamsBuilder;
import com.caldetec.android.sportshappy.utils.UserUtils;

import app.util2.DeviceUtils;
import app.util2.HttpTask;
import app.util2.JsonUtils;
import app.util2.ResponseCallback;

/**
 * 我的课程详情：课程详情、课程总结、课程教案三页，extra "id" 为课程 id，"summary" 为 true 时先显示总结页；
 * 教练/管理员可从右上角进入点名
 */
public class MyClassDetailActivity extends BaseActivity {

    /**
     * Has no adapter until showPages runs, so before the details load the tab buttons have no
     * pages to switch to.
     */
    private ViewPager pager;
    /**
     * Course id from extra "id". It is sent with the details request and passed on to the
     * roll-call screen and to every page.
     */
    private String courseId;
    /**
     * Read from extra "summary". It defaults to false, and then the pager opens on the details
     * page at position 0.
     */
    private boolean showSummary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_class_detail);
        setTitleText("课程详情");
        initTitleBar();

        courseId = getIntent().getStringExtra("id");
        showSummary = getIntent().getBooleanExtra("summary", false);
        pager = (ViewPager) findViewById(R.id.my_class_detail_viewPager);
        findViewById(R.id.my_class_detail_detailsBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Positions must match the order in getItem: 0 is details, 1 is summary and 2 is
                // the plan.
                pager.setCurrentItem(0);
            }
        });
        findViewById(R.id.my_class_detail_summaryBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(1);
            }
        });
        findViewById(R.id.my_class_detail_planBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(2);
            }
        });
        // Any stored role value other than 1 gets the roll-call button; for role 1 it is never set
        // or shown.
        if (PrefUtils.getRole(this) != 1) {
            setRightTextButton("点名", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyClassDetailActivity.this, SignActivity.class);
                    // The roll-call screen takes the id under the key "courseID", not under "id"
                    // as this screen does.
                    intent.putExtra("courseID", courseId);
                    startActivity(intent);
                }
            });
            showRightTextButton();
        }
        fetchDetails();
    }

    private void fetchDetails() {
        new HttpTask(this, new ResponseCallback() {
            @Override
            public void onResponse(String response, String error) {
                // A null response is treated as a network failure: only the toast appears and the
                // pager stays without an adapter.
                if (response == null) {
                    showToast("由于网络原因，获取课程详情失败，请重试...");
                } else if (JsonUtils.isSuccess(response)) {
                    showPages(response);
                } else {
                    // On a non-success reply the server's own message is shown instead of the
                    // generic one.
                    showToast(JsonUtils.getMessage(JsonUtils.parse(response)));
                }
            }
        }, true, true, null, R.string.class_details_request, true, false).execute(
                RequestParamsBuilder.buildRequestParams(this, "http://www.classhub.example/clientapi/getMyCourseDetails.php",
                        new String[]{"uid", "courseID", "os", "deviceID"},
                        new String[]{UserUtils.getUid(this), courseId, "1", DeviceUtils.getDeviceId(this)}));
    }

    // 详情、总结两页以整个返回内容作为参数 "json"，教案页以教案地址 "url" 和 "courseID" 为参数
    private void showPages(final String json) {
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 or 1 yields the plan page; getCount limits positions
                // to 0, 1 and 2.
                Fragment fragment = position == 0 ? new MyClassDetailsFragment()
                        : position == 1 ? new MyClassSummaryFragment() : new ClassTechPlanFragment();
                Bundle arguments = new Bundle();
                arguments.putString("json", json);
                // Every page receives all three arguments. The plan address is read from the
                // techPlan value of the response data, parsed again each time a page is created.
                arguments.putString("url", JsonUtils.getString(JsonUtils.getData(JsonUtils.parse(json)), "techPlan"));
                arguments.putString("courseID", courseId);
                fragment.setArguments(arguments);
                return fragment;
            }

            @Override
            public int getCount() {
                return 3;
            }
        });
        // Runs after setAdapter so the jump to the summary page has a page to land on.
        if (showSummary) {
            pager.setCurrentItem(1);
        }
    }

    @Override
    public View getContentView() {
        return null;
    }

    /**
     * 课程图片变更，课程列表据此更新该课程的图片
     */
    public static class CourseImageEvent {
        private String courseId;
        private String imageUrl;

        /**
         * Both values are set only here and have no setters, so an event stays fixed once built.
         */
        public CourseImageEvent(String courseId, String imageUrl) {
            this.courseId = courseId;
            this.imageUrl = imageUrl;
        }

        public String getCourseId() {
            return courseId;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
