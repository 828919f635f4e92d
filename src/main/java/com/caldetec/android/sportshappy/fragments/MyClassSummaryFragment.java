/*
 * Shows the summaries for one course in a pull-to-refresh list. initData reads a JSON string
 * argument, takes the course id from its data object, builds the adapter and fills rows from
 * data.summary. Each row holds uid, name and message, lists of image and video maps, and the
 * course id. Pulling down posts the course id to the server; a code of 1 rebuilds the rows from
 * the response's data array, while other results only stop the spinner.
 */
package com.caldetec.android.sportshappy.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldetec.android.sportshappy.R;
import com.caldetec.android.sportshappy.utils.EmptyViewHelper;
import com.caldetec.android.sportshappy.utils.ListItemBuilder;
import com.caldetec.android.sportshappy.utils.RequestParamsBuilder;
import com.caldetec.android.sportshappy.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util2.DeviceUtils;
import app.util2.HttpTask;
import app.util2.JsonUtils;
import app.util2.Logger;
import app.util2.MapUtils;
import app.util2.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的课程 - 课程总结界面
 */
public class MyClassSummaryFragment extends LazyLoadFragment {

    private static final String TAG = "MyClassSummaryView";
    //界面
    private View rootView;
    private PullToRefreshListView listView;
    //数据
    private BaseAdapter adapter;
    /**
     * Argument JSON; its data's "courseID" identifies the course for both the rows and the
     * reload request.
     */
    private String json;
    /**
     * Created with the field so getCount works before any summaries are parsed; parseSummaries
     * clears and refills this same list.
     */
    private List<Map<String, Object>> summaryList = new ArrayList<>();

    /**
     * Set in initData before parsing, because every parsed row copies it under "courseID".
     */
    private String courseId;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.my_class_details_summary, container, false);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.my_class_details_summary_summaryListView);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The empty view, with its picture and text, shows while summaryList has no rows.
        listView.setEmptyView(EmptyViewHelper.createEmptyView(getActivity(), listView, R.drawable.icon_techplan_empty, "还没有总结哟"));
        return rootView;
    }

    //初始化Adapter
    private void initAdapter() {
        // Reads the summary array nested under the argument's data object, unlike the reload
        // response, which carries the array as its data.
        JSONObject jsonObject = JsonUtils.getObject(JsonUtils.parse(json), "data");
        adapter = new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return ListItemBuilder.getItemView(getActivity(), convertView, summaryList, position, 11);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return summaryList.get(position);
            }

            @Override
            public int getCount() {
                return summaryList.size();
            }
        };
        // The adapter is attached before parsing because parseSummaries ends by notifying it.
        listView.setAdapter(adapter);
        parseSummaries(JsonUtils.getArray(jsonObject, "summary"));
    }

    /**
     * Rebuilds summaryList from scratch. The image and video loops read summaryImgs and videos
     * from every element, so each element needs both arrays.
     */
    private void parseSummaries(JSONArray jsonArray) {
        Logger.debug(TAG, "处理课程总结数据:" + jsonArray);
        summaryList.clear();
        String[] ks = new String[]{"uid", "name", "message"};
        for (int i = 0; i < jsonArray.length(); i++) {
            String[] values = JsonUtils.getValues(jsonArray, ks, i);
            Map<String, Object> map = MapUtils.toMap(ks, (Object[]) values);
            List<Map<String, Object>> imgs = new ArrayList<>();
            List<Map<String, Object>> videos = new ArrayList<>();
            JSONArray imgsArray = null;
            try {
                // getJSONObject throws JSONException when element i is not an object; the
                // exception is only printed.
                imgsArray = JsonUtils.getArray(jsonArray.getJSONObject(i), "summaryImgs");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONArray videosArray = null;
            try {
                videosArray = JsonUtils.getArray(jsonArray.getJSONObject(i), "videos");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Image maps hold thumbnail and original; video maps below hold thumbnail and video.
            String[] imgsKs = new String[]{"thumbnail", "original"};
            for (int j = 0; j < imgsArray.length(); j++) {
                String[] imgValues = JsonUtils.getValues(imgsArray, imgsKs, j);
                Map<String, Object> imgMap = MapUtils.toMap(imgsKs, (Object[]) imgValues);
                imgs.add(imgMap);
            }
            String[] videoKs = new String[]{"thumbnail", "video"};
            for (int j = 0; j < videosArray.length(); j++) {
                String[] videoValues = JsonUtils.getValues(videosArray, videoKs, j);
                Map<String, Object> videoMap = MapUtils.toMap(videoKs, (Object[]) videoValues);
                videos.add(videoMap);
            }
            map.put("imgs", imgs);
            map.put("videos", videos);
            // The course id is copied into every row so the row builder has it next to the summary
            // fields.
            map.put("courseID", courseId);
            summaryList.add(map);
        }
        Logger.debug(TAG, "处理之后的总结数据为：" + summaryList.size());
        adapter.notifyDataSetChanged();
    }

    private void initRefresh() {
        // A single-direction listener is enough because the list only allows pull-down.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadSummary();
            }
        });
    }

    private void loadSummary() {
        // The request sends os "1", the device id, the uid and the course id read again from the
        // argument JSON.
        new HttpTask(getActivity(), new ResponseCallback() {
            @Override
            public void onResponse(String resultString, String error) {
                // Stops the spinner first, whatever the outcome.
                listView.onRefreshComplete();
                if (resultString == null) {
                    showEmpty();
                } else {
                    JSONObject jsonObject = JsonUtils.parse(resultString);
                    String code = JsonUtils.getCode(jsonObject);
                    switch (JsonUtils.parseCode(code)) {
                        case 1:
                            // Only code 1 replaces the rows; a null result or any other code
                            // leaves the current rows in place.
                            parseSummaries(JsonUtils.getDataArray(jsonObject));
                            break;
                        default:
                            showEmpty();
                            break;
                    }
                }
            }

            private void showEmpty() {

            }
        }, true, false, null, -1, false, false).execute(RequestParamsBuilder.buildRequestParams(getContext(), "https://www.courses.example/clientapi/getCourseSummary.php",
                new String[]{"os", "deviceID", "uid", "courseID"},
                new String[]{"1", DeviceUtils.getDeviceId(getActivity()), UserUtils.getUid(getActivity()), JsonUtils.getString(JsonUtils.getData(JsonUtils.parse(json)), "courseID")}));
    }

    /**
     * Lets outside code end the refresh spinner; it needs onCreateView to have set listView.
     */
    public void stopRefresh() {
        listView.onRefreshComplete();
    }

    @Override
    public void initData() {
        // The argument "json" must be present, and courseId must be set before initAdapter parses
        // rows that copy it.
        json = getArguments().getString("json");
        courseId = JsonUtils.getString(JsonUtils.getData(JsonUtils.parse(json)), "courseID");
        initAdapter();
        initRefresh();
    }
}
