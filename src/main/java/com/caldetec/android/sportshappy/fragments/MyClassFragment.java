/*
 * Lists the user's courses that are requested with isOver set to false, with pull-down refresh,
 * pull-up paging and a tap that opens MyClassDetailActivity for the row's courseID. initData
 * builds the list, adapter and listeners, then schedules a page-1 load half a second later on the
 * root view. Each successful response either replaces courseList or appends to it, and pageNo
 * tracks the next page to fetch. An EventBus subscriber patches a course's img value when its
 * image changes and redraws the rows.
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
public class MyClassFragment extends LazyLoadFragment {

    private static final String TAG = "MyClassListView";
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
     * 15 rows are asked for per page. pageNo starts at 1 and names the page that the next pull-up
     * will fetch.
     */
    private int pageSize = 15;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.myclass, container, false);
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subscription lasts from onCreate to onDestroy, which can be before or after the list
        // exists; the handler checks for that.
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

    //延时拉列表数据
    private void startRefreshDelayed() {
        // After 500 ms shows the refresh spinner and loads page 1.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setRefreshing(true);
                loadCourses(true);
            }
        }, 500);
    }

    //初始化数据
    private void initList() {
        courseList = new ArrayList<>();
    }

    //初始化列表
    private void initListView() {
        listView = (PullToRefreshListView) rootView.findViewById(R.id.myclass_listView);
        // Starts with pull-down only; pull-up is enabled once a page has loaded successfully.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        //Adapter
        adapter = new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are drawn by ListItemBuilder from courseList with 0 as its last argument,
                // where the finished-course list passes 1.
                return ListItemBuilder.getItemView(getActivity(), convertView, courseList, position, 0);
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
                // The count follows courseList; getItem and getItemId return fixed placeholders,
                // since clicks index courseList directly.
                return courseList.size();
            }
        };
        listView.setAdapter(adapter);
    }

    private void initListeners() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down asks for page 1 again; pull-up asks for the next page.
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
                // Subtracting one skips the header row that the pull-to-refresh list puts before
                // the courses.
                intent.putExtra("id", courseList.get(position - 1).get("courseID").toString());
                ActivityUtils.startActivity(getActivity(), intent);
            }
        });
    }

    private void loadCourses(final boolean refresh) {
        // Parameters are os "1", the device id, the uid, pageSize, the page ("1" on refresh, else
        // pageNo) and isOver "false".
        new HttpTask(getActivity(), new ResponseCallback() {
            @Override
            public void onResponse(String resultString, String error) {
                // Ending the refresh first means a failed request with a null result still hides
                // the spinner.
                listView.onRefreshComplete();
                if (resultString != null) {
                    Logger.debug(TAG, "获取到的我的课程列表数据：" + resultString);
                    JSONObject optJson = JsonUtils.parse(resultString);
                    String code = JsonUtils.getString(JsonUtils.getObject(optJson, "msg"), "code");
                    String text = JsonUtils.getString(JsonUtils.getObject(optJson, "msg"), "text");
                    // Code 1 carries data, -1 means no further pages, other codes show msg.text. A
                    // missing code counts as another code.
                    switch (JsonUtils.parseCode(code)) {
                        case 1://获取数据成功
                            // On refresh, page 1 has just been read, so pageNo becomes 2 and old
                            // rows are cleared. On load-more, pageNo moves, for example, from 2 to
                            // 3 after page 2 is appended.
                            if (refresh) {
                                pageNo = 2;
                                courseList.clear();
                            } else {
                                pageNo++;
                            }
                            JSONArray jsonArray = JsonUtils.getArray(optJson, "data");
                            // Same row keys as the finished-course list, except that "day"
                            // replaces the last two. The row builder and the click handler rely on
                            // these names.
                            String[] ks = {"courseID", "name", "time", "timeStamp", "place", "coachNum", "students", "isSummaryAdded", "img", "day"};
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String[] vs = JsonUtils.getValues(jsonArray, ks, i);
                                Map<String, Object> map = MapUtils.toMap(ks, (Object[]) vs);
                                courseList.add(map);
                            }
                            adapter.notifyDataSetChanged();
                            // Switching to BOTH after data arrives turns on pull-up loading.
                            listView.setMode(PullToRefreshBase.Mode.BOTH);
                            break;
                        case -1:
                            // A -1 code leaves pageNo unchanged, so the next pull-up requests the
                            // same page.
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
                new String[]{"1", DeviceUtils.getDeviceId(getActivity()), PrefUtils.getUid(getActivity()), String.valueOf(pageSize), refresh ? "1" : String.valueOf(pageNo), "false"}));
    }

    @Override
    public void initData() {
        // Order matters: the adapter counts courseList, and the listeners and delayed refresh use
        // listView.
        initList();
        initListView();
        initListeners();
        startRefreshDelayed();
    }

}
