/*
 * Shows a student's view of one class: a coach contact card plus three lists, which are class
 * packages, purchase records and the timetable. readIntent runs first to get the class id and
 * name, then initViews, then bindListeners, and after 500 ms the refresh header is shown and
 * doRefresh sends the request; a later pull-down calls doRefresh again. The response callback
 * always closes the header, and on result code 1 it passes the JSON to fillData. fillData refills
 * the three backing lists, attaches a fresh adapter to each list view, and binds the call row to
 * the phone number it has just displayed.
 */
package com.caldetec.android.sportshappy;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.caldetec.android.sportshappy.ui.ScrollFitListView;
import com.caldetec.android.sportshappy.utils.GradeZoneNavigator;
import com.caldetec.android.sportshappy.utils.ImageDisplayHelper;
import com.caldetec.android.sportshappy.utils.ListItemBuilder;
import com.caldetec.android.sportshappy.utils.RequestParamsBuilder;
import com.caldetec.android.sportshappy.utils.ToastUtils;
import com.caldetec.android.sportshappy.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util2.DeviceUtils;
import app.util2.HttpTask;
import app.util2.JsonUtils;
import app.util2.Logger;
import app.util2.MapUtils;
import app.util2.PhoneCaller;
import app.util2.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 学员班级详情页、额度详情页
 *
 */
@SuppressLint({"InflateParams","CutPasteId" })
public class GradeDetailForStudentActivity extends BaseActivity {

    // Tag passed to Logger for this screen's debug output.
    private static final String TAG = "GradeDetailForStudentActivity";

    // Inflated once in initViews; every other view is looked up inside it, and getContentView
    // returns it.
    private View contentView;

    private ImageButton backButton;

    private Button zoneButton;

    private TextView titleView;

    private ImageView avatarView;

    private TextView nickNameView;

    private TextView phoneView;

    private View callLayout;

    private ScrollFitListView classListView;// 班级包

    private ScrollFitListView buyListView;// 购买记录

    private ScrollFitListView classListView2;// 课程表

    // Read from the "gradeID" extra, or null if absent; sent as the classID request parameter and
    // passed on to the zone screen.
    private String gradeId;

    // Read from the "gradeName" extra; shown as the title and passed on to the zone screen.
    private String gradeName;

    /**
     * 下拉刷新
     */
    private PullToRefreshScrollView scrollView;

    /**
     * 班级包
     */
    private List<Map<String, Object>> categoryList = new ArrayList<Map<String, Object>>();

    /**
     * 购买记录
     */
    private List<Map<String, Object>> buyCategoryList = new ArrayList<Map<String, Object>>();

    /**
     * 课程表
     */
    private List<Map<String, Object>> classHourList = new ArrayList<Map<String, Object>>();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readIntent must run before initViews, because initViews copies gradeName into the title;
        // in the other order the title would be set to null.
        readIntent();
        initViews();
        bindListeners();

        // 自动刷新
        getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // setRefreshing only displays the header, so doRefresh is called here as well; its
                // response callback ends the header with onRefreshComplete.
                scrollView.setRefreshing();
                doRefresh();
            }
        }, 500);
    }

    // Inflated with a null parent, so the layout's root view gets no parent layout params at this
    // point.
    private void initViews() {
        contentView = getLayoutInflater().inflate(R.layout.grade_detail_student, null);

        backButton = (ImageButton) contentView.findViewById(R.id.grade_detail_student_backBtn);

        zoneButton = (Button) contentView.findViewById(R.id.grade_detail_student_zoneBtn);

        titleView = (TextView) contentView.findViewById(R.id.grade_detail_student_titleView);

        avatarView = (ImageView) contentView.findViewById(R.id.grade_detail_student_avatarView);

        nickNameView = (TextView) contentView.findViewById(R.id.grade_detail_student_nickNameView);

        phoneView = (TextView) contentView.findViewById(R.id.grade_detail_student_phoneView);

        callLayout = contentView.findViewById(R.id.grade_detail_student_callLayout);

        classListView = (ScrollFitListView) contentView.findViewById(R.id.grade_detail_student_classListView);

        buyListView = (ScrollFitListView) contentView.findViewById(R.id.grade_detail_student_buyListView);

        classListView2 = (ScrollFitListView) contentView.findViewById(R.id.grade_detail_student_classListView2);

        titleView.setText(gradeName);

        scrollView = (PullToRefreshScrollView) contentView.findViewById(R.id.grade_detail_student_scrollView);
        // Only pull-down is enabled, so onPullUpToRefresh below is never reached.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        zoneButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Opens the class zone for the same id and name this screen was started with.
                GradeZoneNavigator.startGradeZone(GradeDetailForStudentActivity.this, gradeId, gradeName, 0);
            }
        });

        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                doRefresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Nothing to do
            }
        });
    }

    private void doRefresh() {
        // Each call sends a new request; nothing cancels one still in flight, so two quick pulls
        // produce two responses that both run fillData.
        Logger.debug(TAG, "doRefresh");
        new HttpTask(this, new ResponseCallback() {

            @Override
            public void onResponse(String response, String errorMsg) {
                // Called before any parsing, so the header closes on every path, including a null
                // response, a bad code and a parse failure.
                scrollView.onRefreshComplete();
                // A null response is treated as a failed request; errorMsg is not shown, only the
                // fixed text.
                if (response == null) {
                    showToast("获取用户信息失败...");
                } else {
                    JSONObject json = JsonUtils.parse(response);
                    String resultCode = JsonUtils.getCode(json);
                    String resultMsg = JsonUtils.getMessage(json);
                    // Integer.parseInt throws NumberFormatException if the code is null or not
                    // numeric. That case is reported as a failed request; the spinner has already
                    // been stopped on the line above before parsing starts.
                    int code;
                    try {
                        code = Integer.parseInt(resultCode);
                    } catch (NumberFormatException e) {
                        showToast("获取用户信息失败...");
                        return;
                    }
                    // Only code 1 counts as success; any other number, for example 0, shows the
                    // server's own message, and the screen keeps its current data.
                    switch (code) {
                    case 1:
                        handleData(json);
                        break;
                    default:
                        showToast(resultMsg);
                        break;
                    }
                }
            }

            private void showToast(final String text) {
                ToastUtils.show(GradeDetailForStudentActivity.this, text);
            }

            // Any exception from fillData is printed and swallowed. Changes already made before
            // the throw stay, so the coach card may update while the lists keep older rows.
            private void handleData(JSONObject json) {
                try {
                    fillData(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, true, false, null, -1, false, false).execute(RequestParamsBuilder.buildRequestParams(this,
                "https://www.sportsclub.example/clientapi/getClassDetailsForStudent.php",
                new String[] { "classID", "uid", "os", "deviceID" }, new String[] { gradeId,
                        UserUtils.getUid(this), "1", DeviceUtils.getDeviceId(this) }));
    }

    /**
     * fill data after json parse
     */
    private void fillData(final JSONObject json) {
        // Runs on the response callback and writes views and the backing lists directly.
        int len;
        // parse coachAndTech
        JSONObject root = JsonUtils.getData(json);
        // Only element 0 of coachAndTech is read; any further entries are ignored.
        JSONArray coachAndTech = JsonUtils.getArray(root, "coachAndTech");
        len = coachAndTech.length();
        // If the array is empty, the card keeps whatever it showed before.
        if (len > 0) {
            String[] fields = new String[] { "avatar", "name", "phone" };
            Map<String, String> coach = MapUtils.toStringMap(fields, JsonUtils.getValues(coachAndTech, fields, 0));
            ImageDisplayHelper.displayStretchedImage(this, avatarView, coach.get("avatar"));
            nickNameView.setText(coach.get("name"));
            phoneView.setText(coach.get("phone"));
        }

        // category
        JSONArray categoryArray = JsonUtils.getArray(root, "category");
        // The list is cleared only when the new array has entries. An empty array leaves the
        // previous rows in place, so after a response with 3 packages and then one with 0, the 3
        // rows are still shown.
        if (categoryArray.length() > 0) {
            categoryList.clear();
            // These names become the map keys of each row, and ListItemBuilder reads the rows by
            // them.
            String[] fields = new String[] { "category", "left", "expireAt", "leftMoney", "passed" };
            int n = categoryArray.length();
            for (int i = 0; i < n; ++i) {
                String[] categoryValues = JsonUtils.getValues(categoryArray, fields, i);
                Map<String, Object> categoryItem = MapUtils.toMap(fields, (Object[]) categoryValues);
                categoryList.add(categoryItem);
            }
        }

        // buy_category
        JSONArray buyCategoryArray = JsonUtils.getArray(root, "buy_category");
        // Same clear-only-when-non-empty rule as the packages; each purchase row carries the six
        // fields below.
        if (buyCategoryArray.length() > 0) {
            buyCategoryList.clear();
            String[] fields = new String[] { "name", "intime", "left", "expireAt", "fee", "recharge" };
            int n = buyCategoryArray.length();
            for (int i = 0; i < n; ++i) {
                String[] categoryValues = JsonUtils.getValues(buyCategoryArray, fields, i);
                Map<String, Object> categoryItem = MapUtils.toMap(fields, (Object[]) categoryValues);
                buyCategoryList.add(categoryItem);
            }
        }

        // class_hour
        JSONArray classHourArray = JsonUtils.getArray(root, "class_hour");
        // Same rule for the timetable; each row holds name, time and address.
        if (classHourArray.length() > 0) {
            classHourList.clear();
            String[] fields = new String[] { "name", "time", "address" };
            int n = classHourArray.length();
            for (int i = 0; i < n; ++i) {
                String[] classHourValues = JsonUtils.getValues(classHourArray, fields, i);
                Map<String, Object> classHourItem = MapUtils.toMap(fields, (Object[]) classHourValues);
                classHourList.add(classHourItem);
            }
        }

        // 班级购买记录
        buyListView.setAdapter(new BaseAdapter() {

            // Rows are built by ListItemBuilder from the list and position, with convertView
            // passed in so recycled views can be reused.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return ListItemBuilder.getItemView(GradeDetailForStudentActivity.this, convertView, buyCategoryList,
                        position, 23);
            }

            // Every row reports id 0; the adapter gives no stable ids.
            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return buyCategoryList.get(position);
            }

            // The count is read from the backing list on each call. A new adapter is still set on
            // every successful response, even when the lists did not change.
            @Override
            public int getCount() {
                return buyCategoryList.size();
            }
        });

        // 班级包 用户的所有的额度
        classListView.setAdapter(new BaseAdapter() {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Same row builder as the purchase list, over categoryList and with its own row
                // type argument.
                return ListItemBuilder.getItemView(GradeDetailForStudentActivity.this, convertView, categoryList,
                        position, 24);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return categoryList.get(position);
            }

            @Override
            public int getCount() {
                return categoryList.size();
            }
        });

        // 班级包 用户的课程表
        classListView2.setAdapter(new BaseAdapter() {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Timetable rows use the same builder over classHourList.
                return ListItemBuilder.getItemView(GradeDetailForStudentActivity.this, convertView, classHourList,
                        position, 25);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return classHourList.get(position);
            }

            @Override
            public int getCount() {
                return classHourList.size();
            }
        });

        // 拨打电话
        callLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                // The number is read from phoneView at tap time. The listener is bound only inside
                // fillData, so the call row does nothing until the first successful response.
                PhoneCaller.call(GradeDetailForStudentActivity.this.getApplicationContext(), phoneView.getText()
                        .toString());
            }
        });
    }

    /**
     * retrive data from intent
     */
    private void readIntent() {
        // getStringExtra returns null when the extra is missing, and a null id is then sent as the
        // classID parameter.
        gradeId = getIntent().getStringExtra("gradeID");
        gradeName = getIntent().getStringExtra("gradeName");
    }

    // Returns the view built in initViews; it is null before onCreate has run initViews.
    @Override
    public View getContentView() {
        return contentView;
    }
}
