/*
 * Shows one class's details from a JSON string passed in the "json" argument, rather than fetching
 * them. initData parses the data object, fills the text views, adds one clickable name per coach,
 * and seeds the comment list. Pulling up (the only enabled gesture) requests further comment pages
 * and appends them to the shared comments list that the adapter reads. Outside code can change the
 * teaching plan and add comments through the public methods. Those methods rely on initData having
 * run, because they use planView and commentAdapter.
 */
package com.caldetec.android.sportshappy.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.caldetec.android.sportshappy.R;
import com.caldetec.android.sportshappy.ui.ScrollFitListView;
import com.caldetec.android.sportshappy.utils.ListItemBuilder;
import com.caldetec.android.sportshappy.utils.RequestParamsBuilder;
import com.caldetec.android.sportshappy.utils.ToastUtils;
import com.caldetec.android.sportshappy.utils.UserProfileNavigator;
import com.caldetec.android.sportshappy.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util2.DensityUtils;
import app.util2.DeviceUtils;
import app.util2.ColorUtil;
import app.util2.HttpTask;
import app.util2.JsonUtils;
import app.util2.MapUtils;
import app.util2.PhoneCaller;
import app.util2.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class MyClassDetailsFragment extends LazyLoadFragment {
    private static final String TAG = "MyClassDetailsView";
    private View rootView;
    private TextView teacherView;
    private TextView timeView;
    private TextView placeView;
    private ImageButton locateButton;
    private LinearLayout coachLayout;
    private TextView studentsView;
    private TextView signNumView;
    private TextView askForLeaveView;
    private TextView planView;
    private ScrollFitListView commentListView;
    private BaseAdapter commentAdapter;
    private PullToRefreshScrollView scrollView;

    /**
     * Set to the number of embedded comments and sent as pageSize on every later request.
     */
    private int commentCount = 0;
    /**
     * Starts at 2 and rises only after a successful response. With 5 embedded comments, the first
     * pull sends pageSize 5 and pageNo 2, and a success moves pageNo to 3.
     */
    private int pageNo = 2;

    private String dataJson;
    /**
     * The parsed data object. It is kept so that loadComments can read courseID and the locate
     * button can read lat and lon.
     */
    private JSONObject data;
    /**
     * Backs the adapter. Embedded comments come first, fetched pages are appended, and addComment
     * inserts at the front.
     */
    private List<Map<String, Object>> comments = new ArrayList<>();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.my_class_details_details, container, false);
        return rootView;
    }

    @Override
    public void initData() {
        // The class details arrive in the arguments, so nothing is fetched before the view is
        // filled.
        dataJson = getArguments().getString("json");
        bindViews();
        fillDetails();
        setListeners();
    }

    private void bindViews() {
        teacherView = (TextView) rootView.findViewById(R.id.my_class_details_details_teacherView);
        timeView = (TextView) rootView.findViewById(R.id.my_class_details_details_timeView);
        placeView = (TextView) rootView.findViewById(
                R.id.my_class_details_details_placeView);
        locateButton = (ImageButton) rootView.findViewById(
                R.id.my_class_details_details_btnLocate);
        coachLayout = (LinearLayout) rootView.findViewById(
                R.id.my_class_details_details_coachView);
        studentsView = (TextView) rootView.findViewById(
                R.id.my_class_details_details_studentsView);
        signNumView = (TextView) rootView.findViewById(
                R.id.my_class_details_details_signNum);
        askForLeaveView = (TextView) rootView.findViewById(
                R.id.my_class_details_details_askForLeaveView);
        planView = (TextView) rootView.findViewById(R.id.my_class_details_details_planView);
        commentListView = (ScrollFitListView) rootView.findViewById(
                R.id.my_class_details_details_commentListView);
        scrollView = (PullToRefreshScrollView) rootView.findViewById(
                R.id.my_class_details_details_scrollView);
    }

    private void fillDetails() {
        data = JsonUtils.getObject(JsonUtils.parse(
                dataJson), "data");
        teacherView.setText(JsonUtils.getString(data, "teacher"));
        timeView.setText(JsonUtils.getString(data, "time"));
        placeView.setText(JsonUtils.getString(data, "place"));
        studentsView.setText("总共" + JsonUtils.getString(data, "students") + "人");
        signNumView.setText(JsonUtils.getString(data, "signed") + "人");
        askForLeaveView.setText(
                JsonUtils.getString(data, "askForLeaveStudents") + "人");
        // An empty plan shows the placeholder text, and getTeachingPlan maps that placeholder back
        // to "".
        planView.setText(JsonUtils.getString(data, "teachingPlan").equals("") ? "未添加" :
                JsonUtils.getString(data, "teachingPlan"));

        JSONArray coachArray = JsonUtils.getArray(data, "coach");
        StringBuilder coachBuilder = new StringBuilder();
        for (int i = 0; i < coachArray.length(); i++) {
            coachBuilder.append(JsonUtils.getStringAt(coachArray, "name", i)).
                    append("　　");

            // Each coach gets its own TextView (blue, 13sp, 5dp right padding) appended to
            // coachLayout. Clicking one opens that coach's profile through the id captured in
            // coachId for that iteration.
            TextView coachView = new TextView(getActivity());
            coachView.setText(JsonUtils.getStringAt(coachArray, "name", i));
            coachView.setTextColor(ColorUtil.getColor(getActivity(), R.color.blue));
            coachView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            coachView.setPadding(0, 0, DensityUtils.dip2px(getActivity(), 5), 0);
            coachLayout.addView(coachView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            final String coachId = JsonUtils.getStringAt(coachArray, "id", i);
            coachView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserProfileNavigator.open(getActivity(), coachId);
                }
            });
        }

        JSONArray commentArray = JsonUtils.getArray(data, "comments");
        // The number of embedded comments also becomes the page size of every later comment
        // request.
        commentCount = commentArray.length();
        String[] fields = {"rank", "message", "studentName"};
        for (int i = 0; i < commentArray.length(); i++) {
            String[] commentInfo = JsonUtils.getValues(commentArray, fields, i);
            comments.add(MapUtils.toMap(fields, (Object[]) commentInfo));
        }
        // getView delegates to ListItemBuilder with the shared list and the position, and the row
        // count follows comments.size(). Any change to comments therefore needs
        // notifyDataSetChanged.
        commentAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return comments.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return ListItemBuilder.getItemView(getActivity(), convertView, comments, position, 3);
            }

        };
        commentListView.setAdapter(commentAdapter);
        // Only pull-up is enabled, and it triggers loadComments through the listener set in
        // setListeners.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    private void loadComments() {
        Log.v(TAG, "加载更多评论...");
        // Requests one comment page for this course. The parameters are os "1", the device id, the
        // uid from UserUtils, the courseID from data, pageSize commentCount and the current
        // pageNo.
        new HttpTask(getActivity(), new ResponseCallback() {
            private void handleSuccess(JSONObject jsonObject) {
                // pageNo advances before the array is read, so a success with an empty page still
                // moves to the next page.
                pageNo++;
                JSONArray data = JsonUtils.getDataArray(jsonObject);
                String[] fields = {"rank", "message", "studentName"};
                for (int i = 0; i < data.length(); i++) {
                    String[] commentInfo = JsonUtils.getValues(data, fields, i);
                    comments.add(MapUtils.toMap(fields, (Object[]) commentInfo));
                }
                commentAdapter.notifyDataSetChanged();
            }


            @Override
            public void onResponse(String response, String apiName) {
                // The pull footer is collapsed before any branching, so it closes on failures too.
                scrollView.onRefreshComplete();
                if (response == null) {
                    showMessage("由于网络原因，加载评论列表失败.");
                    return;
                }
                JSONObject jsonObject = JsonUtils.parse(response);
                String respCode = JsonUtils.getCode(jsonObject);
                String message = JsonUtils.getMessage(jsonObject);
                // Only code 1 appends comments; a non-numeric or missing code counts as failure.
                switch (JsonUtils.parseCode(respCode)) {
                    case 1:
                        handleSuccess(jsonObject);
                        break;
                    default:
                        showMessage(message);
                        break;
                }
            }

            private void showMessage(String message) {
                ToastUtils.show(getActivity(), message);
            }
        }, true, false, null, -1, false, false).execute(RequestParamsBuilder.buildRequestParams(
                getContext(), "https://www.clubapp.example/clientapi/getMyCoursesComment.php",
                new String[]{"os", "deviceID", "uid", "courseID", "pageSize", "pageNo"},
                new String[]{"1", DeviceUtils.getDeviceId(getActivity()),
                        UserUtils.getUid(getActivity()), JsonUtils.getString(data, "courseID"),
                        String.valueOf(commentCount), String.valueOf(pageNo)}));
    }

    private void setListeners() {
        locateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the class's lat and lon strings, as stored in data, to
                // PhoneCaller.openMap.
                PhoneCaller.openMap(getActivity(),
                        JsonUtils.getString(data, "lat"),
                        JsonUtils.getString(data, "lon")
                );
            }
        });

        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadComments();
            }
        });
    }

    /**
     * Setting "" leaves the view blank instead of showing the placeholder, and getTeachingPlan
     * returns "" in both cases.
     */
    public void setTeachingPlan(String plan) {
        planView.setText(plan);
    }

    public String getTeachingPlan() {
        // The placeholder counts as no plan: a view showing "未添加" returns "", and any other text
        // is returned as is.
        return planView.getText().toString().equals("未添加") ? "" :
                planView.getText().toString();
    }

    public void addComment(Map<String, Object> comment) {
        // The comment is inserted at index 0 so it appears at the top. commentCount and pageNo are
        // not changed, so later pages use the same size and number.
        comments.add(0, comment);
        commentAdapter.notifyDataSetChanged();
    }

}
