/*
 * Shows a paged, pull-to-refresh list of the user's courses, requested with isOver set to true,
 * and starts MyClassDetailActivity with the tapped row's courseID. initData creates the row list,
 * adapter and listeners, then loads page 1. loadCourses posts the request, and its callback either
 * replaces courseList (refresh) or appends to it (load more) while advancing pageNo. Course image
 * events from the default EventBus rewrite the img value of matching rows in place and redraw the
 * list. Views and data live in shared fields, so the setup order in initData matters.
 */
package com.caldetec.android.sportshappy.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldetec.android.sportshappy.MyClassDetailActivity;
import com.caldetec.android.sportshappy.R;
import com.caldetec.android.sportshappy.utils.ActivityUtils;
import com.caldetec.android.sportshappy.utils.ListItemBuilder;
import com.caldetec.android.sportshappy.utils.PrefUtils;
import com.caldetec.android.sportshappy.utils.RequestParamsBuilder;
import com.caldetec.android.sportshappy.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util2.DeviceUtils;
import app.util2.HttpTask;
import app.util2.JsonUtils;
import app.util2.Logger;
import app.util2.MapUtils;
import app.util2.ResponseCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class MyClassFinishedFragment extends LazyLoadFragment {

    private static final String TAG = "MyClassFinishedListView";
    //界面
    private View rootView;
    private PullToRefreshListView listView;
    //适配器
    private BaseAdapter adapter;
    //数据
    private List<Map<String, Object>> courseList;
    //翻页
    private int pageNo = 1;
    /**
     * Each request asks for 15 rows. pageNo is the page that the next pull-up will request, and it
     * only moves after a successful response.
     */
    private int pageSize = 15;
    private boolean loaded = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.myclass_finished, container, false);
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration spans onCreate to onDestroy, so events can arrive before initData has built
        // the list; onClassImgUpdate guards against that.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onClassImgUpdate(MyClassDetailActivity.CourseImageEvent event) {
        String courseId = event.getCourseId();
        String imageUrl = event.getImageUrl();
        if (courseList == null || adapter == null) {
            return;
        }
        for (Map<String, Object> course : courseList) {
            if (course.get("courseID").equals(courseId)) {
                course.put("img", imageUrl);
            }
        }
        adapter.notifyDataSetChanged();
    }

    //拉列表数据
    private void startRefresh() {
        // Shows the refresh spinner and loads page 1.
        listView.setRefreshing(true);
        loadCourses(true);
    }

    //初始化数据
    private void initList() {
        courseList = new ArrayList<>();
    }

    //初始化列表
    private void initListView() {
        listView = (PullToRefreshListView) rootView.findViewById(R.id.myclass_finished_listView);
        // Only pull-down is allowed until the first page arrives; a successful load switches the
        // mode to BOTH.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        //Adapter
        adapter = new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return ListItemBuilder.getItemView(getActivity(), convertView, courseList, position, 1);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public int getCount() {
                // Rows come straight from courseList; getItem and getItemId return placeholders,
                // and the click handler reads courseList itself.
                return courseList.size();
            }
        };
        listView.setAdapter(adapter);
    }

    private void initListeners() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down reloads from page 1, and pull-up requests the page held in pageNo.
                loadCourses(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadCourses(false);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), MyClassDetailActivity.class);
                // The click position is one ahead of the courseList index, because the
                // pull-to-refresh list places a header row before the items.
                intent.putExtra("id", courseList.get(position - 1).get("courseID").toString());
                ActivityUtils.startActivity(getActivity(), intent);
            }
        });
    }

    private void loadCourses(final boolean refresh) {
        // The request sends os "1", the device id, the uid, pageSize, the page (always "1" on
        // refresh, otherwise pageNo) and isOver "true".
        new HttpTask(getActivity(), new ResponseCallback() {
            @Override
            public void onResponse(String resultString, String error) {
                // The spinner is stopped before anything else, so it also ends when resultString
                // is null and the callback does nothing further.
                listView.onRefreshComplete();
                if (resultString != null) {
                    Logger.debug(TAG, "获取到的我的课程列表数据：" + resultString);
                    JSONObject optJson = JsonUtils.parse(resultString);
                    String code = JsonUtils.getString(JsonUtils.getObject(optJson, "msg"), "code");
                    String text = JsonUtils.getString(JsonUtils.getObject(optJson, "msg"), "text");
                    // The response code under msg: 1 means data, -1 means no more pages, anything
                    // else shows the server's text. A missing or non-numeric code counts as
                    // anything else.
                    switch (JsonUtils.parseCode(code)) {
                        case 1://获取数据成功
                            // Refresh example: page 1 is requested, pageNo becomes 2 and the old
                            // rows are dropped. A following pull-up asks for page 2 and, on
                            // success, sets pageNo to 3.
                            if (refresh) {
                                pageNo = 2;
                                courseList.clear();
                            } else {
                                pageNo++;
                            }
                            JSONArray jsonArray = JsonUtils.getArray(optJson, "data");
                            // Each array element becomes a map with these keys, holding the
                            // strings JsonUtils.getValues reads for them. The row builder and the
                            // click handler read these keys, courseID included.
                            String[] ks = {"courseID", "name", "time", "timeStamp", "place", "coachNum", "students", "isSummaryAdded", "img", "isSummaryEditable", "favoriteRate"};
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String[] vs = JsonUtils.getValues(jsonArray, ks, i);
                                Map<String, Object> map = MapUtils.toMap(ks, (Object[]) vs);
                                courseList.add(map);
                            }
                            adapter.notifyDataSetChanged();
                            // Enabling both directions after data arrives is what turns on pull-up
                            // paging.
                            listView.setMode(PullToRefreshBase.Mode.BOTH);
                            break;
                        // On -1 pageNo is not advanced, so another pull-up requests the same page
                        // again.
                        case -1:
                            ToastUtils.show(getActivity(), R.string.no_more_data_tips);
                            break;
                        default:
                            ToastUtils.show(getActivity(), text);
                            break;
                    }
                }
            }
        }, true, false, null, -1, false, false).execute(RequestParamsBuilder.buildRequestParams(getContext(), "https://www.courses.example/clientapi/getMyCourses.php",
                new String[]{"os", "deviceID", "uid", "pageSize", "pageNo", "isOver"},
                new String[]{"1", DeviceUtils.getDeviceId(getActivity()), PrefUtils.getUid(getActivity()), String.valueOf(pageSize), refresh ? String.valueOf(1) : String.valueOf(pageNo), String.valueOf(true)}));
    }

    @Override
    public void initData() {
        // courseList must exist before the adapter counts it, and listView must exist before
        // listeners attach and the first load starts.
        initList();
        initListView();
        initListeners();
        startRefresh();
    }

}
